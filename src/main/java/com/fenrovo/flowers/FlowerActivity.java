/*
 * Extends the landscape wallpaper settings screen with flower controls: six seek bars and three
 * check boxes that edit a FlowerSettings object. onCreate supplies the engine class and settings
 * before the base class runs, and initRenderer captures the running engine as fe. populateSpinners
 * finds the widgets, attaches seek bar listeners once and hides controls whose setting is locked;
 * setValues then loads the stored values into those widgets. Each change writes the value into fs
 * and usually into the engine's fe.fs as well, sometimes asks the engine to rebuild, and then
 * calls saveSettings.
 */
package com.fenrovo.flowers;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.fenrovo.landscapewallpaper.LandscapeActivity;

public class FlowerActivity extends LandscapeActivity {
    /**
     * The same object as the inherited settings field, cast once in onCreate so the flower fields
     * can be used without repeated casts.
     */
    public FlowerSettings fs;
    /**
     * Null until initRenderer runs; every listener and click handler except the particle count one
     * dereferences it, so they assume the renderer is already set up.
     */
    public FlowerEngine fe;

    public Button btnFlowerSettings;
    public LinearLayout llFlowerSettings;
    public CheckBox cbShowGrass, cbShowBackground, cbRandomFlowerOrder;

    public TextView txtFlowerCount, txtFlowerSize, txtGroundAngle, txtGroundLevel, txtBackgroundDistance, txtParticleCount;
    public SeekBar sbFlowerCount, sbFlowerSize, sbGroundAngle, sbGroundLevel, sbBackgroundDistance, sbParticleCount;

    public void onCreate(Bundle savedInstanceState) {
        // The null checks let a subclass assign its own engine class or settings before calling
        // this method without being overwritten.
        if (engineClass == null)
          engineClass = FlowerEngine.class;
        if (settings == null)
          settings = new FlowerSettings(this);
        fs = (FlowerSettings) settings;
        // Called last so that the base setup already sees engineClass and settings.
        super.onCreate(savedInstanceState);
    }

    public void initRenderer () {
        super.initRenderer();
        // Taken after super.initRenderer, which is what assigns renderer, so the engine exists by
        // this point.
        fe = (FlowerEngine) renderer.engine;
    }

    public void populateSpinners () {
        super.populateSpinners();

        // Text views and check boxes are looked up again on every call, while each seek bar is
        // fetched and wired only while its field is still null.
        btnFlowerSettings = (Button)this.findViewById(R.id.btnFlowerSettings);
        llFlowerSettings = (LinearLayout)this.findViewById(R.id.llFlowerSettings);
        cbShowGrass = (CheckBox)this.findViewById(R.id.cbShowGrass);
        cbShowBackground = (CheckBox)this.findViewById(R.id.cbShowBackground);
        cbRandomFlowerOrder = (CheckBox)this.findViewById(R.id.cbRandomFlowerOrder);

        txtFlowerCount = (TextView)this.findViewById(R.id.txtFlowerCount);
        // The null guard attaches each listener only once, even if populateSpinners runs again.
        if (sbFlowerCount == null) {
            sbFlowerCount = (SeekBar) this.findViewById(R.id.sbFlowerCount);
            sbFlowerCount.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Changes are committed only when the drag ends, while onProgressChanged just
                    // relabels; dragging from 10 to 25 updates the label at every step but
                    // rebuilds and saves once, with 25.
                    fs.flowerCount = seekBar.getProgress();
                    fe.fs.flowerCount = fs.flowerCount;
                    // The flower count changed, so the engine rebuilds its sprites from fe.fs; the
                    // value must be set there first.
                    fe.initSprites();
                    saveSettings();
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    txtFlowerCount.setText(getString(R.string.flowerCount) + ": " + progress);
                }
            });
        }

        txtFlowerSize = (TextView)this.findViewById(R.id.txtFlowerSize);
        if (sbFlowerSize == null) {
            sbFlowerSize = (SeekBar) this.findViewById(R.id.sbFlowerSize);
            sbFlowerSize.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {
                    fs.flowerSize = seekBar.getProgress();
                    fe.fs.flowerSize = fs.flowerSize;
                    // Unlike the count, a size change only needs the engine to rescale, so it
                    // calls setFlowerSize instead of initSprites.
                    fe.setFlowerSize();
                    saveSettings();
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    txtFlowerSize.setText(getString(R.string.flowerSize) + ": " + progress);
                }
            });
        }

        txtGroundAngle = (TextView)this.findViewById(R.id.txtGroundAngle);
        if (sbGroundAngle == null) {
            sbGroundAngle = (SeekBar) this.findViewById(R.id.sbGroundAngle);
            sbGroundAngle.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {
                    fs.groundAngle = seekBar.getProgress();
                    // No engine method is called here; the new angle reaches the engine only
                    // through the fe.fs field.
                    fe.fs.groundAngle = fs.groundAngle;
                    saveSettings();
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    txtGroundAngle.setText(getString(R.string.groundAngle) + ": " + progress);
                }
            });
        }

        txtGroundLevel = (TextView)this.findViewById(R.id.txtGroundLevel);
        if (sbGroundLevel == null) {
            sbGroundLevel = (SeekBar) this.findViewById(R.id.sbGroundLevel);
            sbGroundLevel.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {
                    fs.groundLevel = seekBar.getProgress();
                    fe.fs.groundLevel = fs.groundLevel;
                    saveSettings();
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    txtGroundLevel.setText(getString(R.string.groundLevel) + ": " + progress);
                }
            });
        }

        txtBackgroundDistance = (TextView)this.findViewById(R.id.txtBackgroundDistance);
        if (sbBackgroundDistance == null) {
            sbBackgroundDistance = (SeekBar) this.findViewById(R.id.sbBackgroundDistance);
            sbBackgroundDistance.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Like the ground settings, this is only copied into fields and saved, with no
                    // engine call.
                    fs.backgroundDistance = seekBar.getProgress();
                    fe.fs.backgroundDistance = fs.backgroundDistance;
                    saveSettings();
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    txtBackgroundDistance.setText(getString(R.string.backgroundDistance) + ": " + progress);
                }
            });
        }

        txtParticleCount = (TextView)this.findViewById(R.id.txtParticleCount);
        if (sbParticleCount == null) {
            sbParticleCount = (SeekBar) this.findViewById(R.id.sbParticleCount);
            sbParticleCount.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Only fs is updated and saved here; nothing is written to fe.fs and no engine
                    // method is called.
                    fs.particleCount = seekBar.getProgress();
                    saveSettings();
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    txtParticleCount.setText(getString(R.string.particleCount) + ": " + progress);
                }
            });
        }

        // hide the controls of locked settings
        if (fs.lockedGroundAngle) {
            txtGroundAngle.setVisibility(View.GONE);
            sbGroundAngle.setVisibility(View.GONE);
        }
        if (fs.lockedGroundLevel) {
            txtGroundLevel.setVisibility(View.GONE);
            sbGroundLevel.setVisibility(View.GONE);
        }
        if (fs.lockedBackgroundDistance) {
            txtBackgroundDistance.setVisibility(View.GONE);
            sbBackgroundDistance.setVisibility(View.GONE);
        }
        if (fs.lockedParticleCount) {
            txtParticleCount.setVisibility(View.GONE);
            sbParticleCount.setVisibility(View.GONE);
        }
        // Hidden check boxes still receive their stored state in setValues; only their visibility
        // changes.
        if (fs.lockedShowGrass)
            cbShowGrass.setVisibility(View.GONE);
        if (fs.lockedShowBackground)
            cbShowBackground.setVisibility(View.GONE);
        if (fs.lockedRandomFlowerOrder)
            cbRandomFlowerOrder.setVisibility(View.GONE);
    }

    public void setValues () {
        // Needs populateSpinners to have assigned every widget field first, or these calls fail
        // with a NullPointerException.
        super.setValues();
        // setProgress fires onProgressChanged with fromUser false, so the labels refresh too, but
        // only when the value differs from the bar's current progress.
        sbFlowerCount.setProgress(fs.flowerCount);
        sbFlowerSize.setProgress(fs.flowerSize);
        sbGroundAngle.setProgress(fs.groundAngle);
        sbGroundLevel.setProgress(fs.groundLevel);
        sbBackgroundDistance.setProgress(fs.backgroundDistance);
        sbParticleCount.setProgress(fs.particleCount);
        cbShowGrass.setChecked(fs.showGrass);
        cbShowBackground.setChecked(fs.showBackground);
        cbRandomFlowerOrder.setChecked(fs.randomFlowerOrder);
    }

    // onclick
    public void btnFlowerSettingsClick (View v) {
        // The button and its panel are passed to the inherited expandCollapse helper.
        expandCollapse(btnFlowerSettings, llFlowerSettings);
    }

    public void cbShowGrassClick (View v) {
        // The click listener runs after the box has toggled, so isChecked already gives the new
        // state.
        fs.showGrass = cbShowGrass.isChecked();
        fe.fs.showGrass = fs.showGrass;
        saveSettings();
    }

    public void cbShowBackgroundClick (View v) {
        fs.showBackground = cbShowBackground.isChecked();
        fe.fs.showBackground = fs.showBackground;
        saveSettings();
    }

    public void cbRandomFlowerOrderClick (View v) {
        fs.randomFlowerOrder = cbRandomFlowerOrder.isChecked();
        fe.fs.randomFlowerOrder = fs.randomFlowerOrder;
        saveSettings();
    }

    public void setBackground (int bg) {
        // The settings are saved only when the drawable lookup for bg returns zero or more; bg
        // itself is not stored by this method.
        if (Helper.getDrawableResource(bg) > -1)
            saveSettings();
    }
}
