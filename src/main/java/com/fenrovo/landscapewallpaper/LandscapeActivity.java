/*
 * Settings screen that edits a LandscapeSettings object while a preview renders the engine.
 * onCreate loads the settings, lets the free edition fall back to defaults, starts the preview,
 * binds every control, copies the values into them and finally rearranges the screen for the
 * edition; each step needs the ones before it. Seek bars and check boxes write straight into
 * settings and save the whole object at once. The click handlers toggle three collapsible panels,
 * open the live wallpaper chooser for serviceName or open fullVersionURL.
 */
package com.fenrovo.landscapewallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.fenrovo.opengl.OpenGLEngine;
import com.fenrovo.opengl.OpenGLRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntConsumer;

/**
 * Settings screen with a preview of the engine. Subclasses set engineClass, settings, serviceName
 * and fullVersionURL before onCreate runs.
 */
public class LandscapeActivity extends Activity {
    public Class<? extends OpenGLEngine> engineClass;
    public LandscapeSettings settings;
    /**
     * Class name of the wallpaper service, resolved in this app's package; null hides the
     * set-wallpaper button.
     */
    public String serviceName;
    public String fullVersionURL;
    public OpenGLRenderer renderer;
    public GLSurfaceView glView;

    public Button btnSkyTimeLightSettings, btnMoonSunSettings, btnWallpaperSettings, btnSetWallpaper, btnUnlockSettings;
    public LinearLayout llSkyTimeLightSettings, llMoonSunSettings, llWallpaperSettings;
    public TextView txtTimeOfDay, txtBirdCount, txtCloudSpeed, txtMoonSize, txtMoonHorizontal, txtMoonVertical,
            txtSunSpinSpeed, txtScrollSpeed, txtScrollDelay, txtWallpaperPerformance, txtPremiumSettings, txtUnlockSettings;
    public SeekBar sbTimeOfDay, sbBirdCount, sbCloudSpeed, sbMoonSize, sbMoonHorizontal, sbMoonVertical,
            sbSunSpinSpeed, sbScrollSpeed, sbScrollDelay, sbWallpaperPerformance;
    public CheckBox cbSilhouette, cbHighClouds, cbLowClouds, cbSun, cbSwipeScroll, cbTrueColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before any findViewById below.
        setContentView(R.layout.main);
        // loaded as the engine loads them
        settings.load();
        // Only the free edition passes its loaded values through loadDefaults, and it does so
        // before any control reads them.
        if (!settings.unlockSettings)
            settings.loadDefaults();
        initRenderer();
        populateSpinners();
        // A setProgress that moves a bar calls its onProgressChanged, which writes the label;
        // nothing is saved here, as values reach settings only when a touch ends.
        setValues();
        showEdition();
    }

    public void initRenderer() {
        // A new renderer makes a new engine instance of engineClass, so the preview never shares
        // an engine with a running wallpaper.
        renderer = new OpenGLRenderer(engineClass, this);
        glView = (GLSurfaceView) findViewById(R.id.glview);
        glView.setRenderer(renderer);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview's GL thread pauses and resumes with the activity.
        glView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        glView.onResume();
    }

    public void populateSpinners() {
        btnSkyTimeLightSettings = (Button) findViewById(R.id.btnSkyTimeLightSettings);
        btnMoonSunSettings = (Button) findViewById(R.id.btnMoonSunSettings);
        btnWallpaperSettings = (Button) findViewById(R.id.btnWallpaperSettings);
        btnSetWallpaper = (Button) findViewById(R.id.btnSetWallpaper);
        btnUnlockSettings = (Button) findViewById(R.id.btnUnlockSettings);
        llSkyTimeLightSettings = (LinearLayout) findViewById(R.id.llSkyTimeLightSettings);
        llMoonSunSettings = (LinearLayout) findViewById(R.id.llMoonSunSettings);
        llWallpaperSettings = (LinearLayout) findViewById(R.id.llWallpaperSettings);
        txtPremiumSettings = (TextView) findViewById(R.id.txtPremiumSettings);
        txtUnlockSettings = (TextView) findViewById(R.id.txtUnlockSettings);
        cbSilhouette = (CheckBox) findViewById(R.id.cbSilhouette);
        cbHighClouds = (CheckBox) findViewById(R.id.cbHighClouds);
        cbLowClouds = (CheckBox) findViewById(R.id.cbLowClouds);
        cbSun = (CheckBox) findViewById(R.id.cbSun);
        cbSwipeScroll = (CheckBox) findViewById(R.id.cbSwipeScroll);
        cbTrueColor = (CheckBox) findViewById(R.id.cbTrueColor);

        txtTimeOfDay = (TextView) findViewById(R.id.txtTimeOfDay);
        // Each lambda is the apply step: it copies the bar's progress into one settings field when
        // a touch ends.
        sbTimeOfDay = seekBar(R.id.sbTimeOfDay, txtTimeOfDay, R.string.staticTime, v -> settings.timeOfDay = v);
        txtBirdCount = (TextView) findViewById(R.id.txtBirdCount);
        sbBirdCount = seekBar(R.id.sbBirdCount, txtBirdCount, R.string.birdCount, v -> settings.birdCount = v);
        txtCloudSpeed = (TextView) findViewById(R.id.txtCloudSpeed);
        sbCloudSpeed = seekBar(R.id.sbCloudSpeed, txtCloudSpeed, R.string.cloudSpeed, v -> settings.cloudSpeed = v);
        txtMoonSize = (TextView) findViewById(R.id.txtMoonSize);
        sbMoonSize = seekBar(R.id.sbMoonSize, txtMoonSize, R.string.moonSize, v -> settings.moonSize = v);
        txtMoonHorizontal = (TextView) findViewById(R.id.txtMoonHorizontal);
        sbMoonHorizontal = seekBar(R.id.sbMoonHorizontal, txtMoonHorizontal, R.string.horizontalPlacement,
                v -> settings.moonHorizontal = v);
        txtMoonVertical = (TextView) findViewById(R.id.txtMoonVertical);
        sbMoonVertical = seekBar(R.id.sbMoonVertical, txtMoonVertical, R.string.verticalPlacement,
                v -> settings.moonVertical = v);
        txtSunSpinSpeed = (TextView) findViewById(R.id.txtSunSpinSpeed);
        sbSunSpinSpeed = seekBar(R.id.sbSunSpinSpeed, txtSunSpinSpeed, R.string.sunSpinSpeed, v -> settings.sunSpinSpeed = v);
        txtScrollSpeed = (TextView) findViewById(R.id.txtScrollSpeed);
        sbScrollSpeed = seekBar(R.id.sbScrollSpeed, txtScrollSpeed, R.string.scrollSpeed, v -> settings.scrollSpeed = v);
        txtScrollDelay = (TextView) findViewById(R.id.txtScrollDelay);
        sbScrollDelay = seekBar(R.id.sbScrollDelay, txtScrollDelay, R.string.scrollDelay, v -> settings.scrollDelay = v);
        txtWallpaperPerformance = (TextView) findViewById(R.id.txtWallpaperPerformance);
        sbWallpaperPerformance = seekBar(R.id.sbWallpaperPerformance, txtWallpaperPerformance,
                R.string.wallpaperPerformance, v -> settings.wallpaperPerformance = v);

        // hide the controls of locked settings
        hide(settings.lockedBirdCount, txtBirdCount, sbBirdCount);
        // The other controls have no lock test here and stay as the layout sets them.
        hide(settings.lockedCloudSpeed, txtCloudSpeed, sbCloudSpeed);
        hide(settings.lockedSilhouette, cbSilhouette);
        hide(settings.lockedScrollSpeed, txtScrollSpeed, sbScrollSpeed);
        hide(settings.lockedScrollDelay, txtScrollDelay, sbScrollDelay);
        hide(settings.lockedSwipeScroll, cbSwipeScroll);
        hide(settings.lockedWallpaperPerformance, txtWallpaperPerformance, sbWallpaperPerformance);
    }

    /**
     * Binds a seek bar: its label follows the thumb, and on release the value is set and saved.
     */
    public SeekBar seekBar(int id, final TextView label, final int labelText, final IntConsumer apply) {
        SeekBar sb = (SeekBar) findViewById(id);
        sb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the final position is applied and saved, so a drag writes preferences once;
                // progress set from code never reaches settings.
                apply.accept(seekBar.getProgress());
                saveSettings();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // The time-of-day bar, told apart by its label string id, shows minutes as hours and
            // minutes: progress 605 gives 10:05; every other bar shows the raw number.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String value = labelText == R.string.staticTime
                        ? String.format("%d:%02d", progress / 60, progress % 60) : String.valueOf(progress);
                label.setText(getString(labelText) + ": " + value);
            }
        });
        return sb;
    }

    /**
     * With locked false nothing changes, so the layout's own visibility stands.
     */
    public void hide(boolean locked, View... views) {
        if (locked) {
            for (View v : views)
                v.setVisibility(View.GONE);
        }
    }

    public void setValues() {
        sbTimeOfDay.setProgress(settings.timeOfDay);
        sbBirdCount.setProgress(settings.birdCount);
        sbCloudSpeed.setProgress(settings.cloudSpeed);
        sbMoonSize.setProgress(settings.moonSize);
        sbMoonHorizontal.setProgress(settings.moonHorizontal);
        sbMoonVertical.setProgress(settings.moonVertical);
        sbSunSpinSpeed.setProgress(settings.sunSpinSpeed);
        sbScrollSpeed.setProgress(settings.scrollSpeed);
        sbScrollDelay.setProgress(settings.scrollDelay);
        sbWallpaperPerformance.setProgress(settings.wallpaperPerformance);
        cbSilhouette.setChecked(settings.silhouette);
        cbHighClouds.setChecked(settings.highClouds);
        cbLowClouds.setChecked(settings.lowClouds);
        cbSun.setChecked(settings.sun);
        cbSwipeScroll.setChecked(settings.swipeScroll);
        cbTrueColor.setChecked(settings.trueColor);
    }

    /**
     * The full edition (unlockSettings) hides the offer of the full version. The free edition moves
     * each control whose id is not in R.string.freeControls, with its label, under the premium
     * settings heading and disables it.
     */
    public void showEdition() {
        // The set-wallpaper button needs a service to name, so it shows only when serviceName is
        // set.
        btnSetWallpaper.setVisibility(serviceName != null ? View.VISIBLE : View.GONE);
        if (settings.unlockSettings) {
            hide(true, txtPremiumSettings, txtUnlockSettings, btnUnlockSettings);
            return;
        }
        // Entries must match id entry names exactly: split keeps spaces, so "sbBirdCount, cbSun"
        // would not free cbSun because of its leading space.
        List<String> freeControls = Arrays.asList(getString(R.string.freeControls).split(","));
        List<View> premium = new ArrayList<View>();
        // Views are collected first and moved afterwards, since moving them while walking the tree
        // would shift the child indexes being iterated.
        collectPremium(findViewById(android.R.id.content), freeControls, premium);
        ViewGroup parent = (ViewGroup) txtPremiumSettings.getParent();
        // Insertion starts just below the heading and advances, so moved views keep the order they
        // were collected in, each label above its control.
        int at = parent.indexOfChild(txtPremiumSettings) + 1;
        for (View v : premium) {
            ((ViewGroup) v.getParent()).removeView(v);
            parent.addView(v, at++);
            // Disabled views stay visible; the moved labels are disabled too.
            v.setEnabled(false);
        }
    }

    /**
     * Walks the tree depth first; only seek bars and check boxes count, and any other leaf is
     * ignored.
     */
    private void collectPremium(View v, List<String> freeControls, List<View> premium) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++)
                collectPremium(g.getChildAt(i), freeControls, premium);
        } else if (v instanceof SeekBar || v instanceof CheckBox) {
            // Each seek bar and check box needs an id here, as getResourceEntryName throws for a
            // view without one.
            String name = getResources().getResourceEntryName(v.getId());
            if (!freeControls.contains(name)) {
                // A control's label is the txt id with the two-letter prefix dropped, so
                // sbBirdCount gives txtBirdCount; when the lookup finds no view, only the control
                // moves.
                View label = findViewById(getResources().getIdentifier("txt" + name.substring(2), "id", getPackageName()));
                if (label != null)
                    premium.add(label);
                premium.add(v);
            }
        }
    }

    public void expandCollapse(Button button, LinearLayout panel) {
        // Any visibility but VISIBLE counts as collapsed, so the first tap on a GONE or INVISIBLE
        // panel opens it.
        boolean expand = panel.getVisibility() != View.VISIBLE;
        panel.setVisibility(expand ? View.VISIBLE : View.GONE);
        // The left drawable shows the new state.
        button.setCompoundDrawablesWithIntrinsicBounds(expand ? R.drawable.expanded : R.drawable.collapsed, 0, 0, 0);
    }

    public void saveSettings() {
        // Every control saves the whole settings object after changing one field.
        settings.save();
    }

    // onclick
    public void btnSkyTimeLightSettingsClick(View v) {
        expandCollapse(btnSkyTimeLightSettings, llSkyTimeLightSettings);
    }

    public void btnMoonSunSettingsClick(View v) {
        expandCollapse(btnMoonSunSettings, llMoonSunSettings);
    }

    public void btnWallpaperSettingsClick(View v) {
        expandCollapse(btnWallpaperSettings, llWallpaperSettings);
    }

    public void btnSetWallpaperClick(View v) {
        // The chooser preselects this app's service named by serviceName.
        Intent i = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, serviceName));
        startActivity(i);
    }

    public void btnUnlockSettingsClick(View v) {
        // Any app that handles viewing that address may open it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fullVersionURL)));
    }

    /**
     * Check box handlers read isChecked after the click has toggled it and save at once.
     */
    public void cbSilhouetteClick(View v) {
        settings.silhouette = cbSilhouette.isChecked();
        saveSettings();
    }

    public void cbHighCloudsClick(View v) {
        settings.highClouds = cbHighClouds.isChecked();
        saveSettings();
    }

    public void cbLowCloudsClick(View v) {
        settings.lowClouds = cbLowClouds.isChecked();
        saveSettings();
    }

    public void cbSunClick(View v) {
        settings.sun = cbSun.isChecked();
        saveSettings();
    }

    public void cbSwipeScrollClick(View v) {
        settings.swipeScroll = cbSwipeScroll.isChecked();
        saveSettings();
    }

    /**
     * The wallpaper reads trueColor only when it creates its GL view, so a new colour depth shows
     * from its next engine.
     */
    public void cbTrueColorClick(View v) {
        settings.trueColor = cbTrueColor.isChecked();
        saveSettings();
    }
}
