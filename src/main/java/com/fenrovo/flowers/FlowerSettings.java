/*
 * Holds the flower wallpaper's tunable values on top of the base landscape settings, loading them
 * from SharedPreferences and writing them back. Each lockable value has a boolean resource that,
 * when true, pins it to its resource default: loadCustom then ignores any stored value and
 * saveCustom skips the key. Flower size, flower count and particle size have no lock and are
 * always read and written. Both loadCustom and saveCustom call the superclass first, so base
 * settings are handled before the flower ones.
 */
package com.fenrovo.flowers;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrovo.landscapewallpaper.LandscapeSettings;

public class FlowerSettings
extends LandscapeSettings
{
    /**
     * Each locked flag is refreshed from resources on every loadCustom, so it follows the resource
     * value rather than anything stored in preferences.
     */
    public boolean lockedShowGrass;
    /**
     * Read and saved on every pass with no lock check, unlike the lockable values below.
     */
    public int flowerSize;
    public int flowerCount;    
    public boolean randomFlowerOrder;
    public int groundLevel;
    public int swayLevel;
    public boolean showGrass;
    public boolean lockedRandomFlowerOrder;
    public boolean lockedGroundLevel;

    public int backgroundDistance;
    public boolean lockedMaxDistance;
    public boolean lockedGroundAngle;
    public int maxDistance;
    public int groundAngle;

    public boolean lockedParticleCount;
    public int particleSize;
    public int particleCount;
    public boolean showBackground;

	public boolean lockedBackgroundDistance;

	public boolean lockedShowBackground;
    
    public FlowerSettings(Context c)
	{
		super(c);
	}
    
	@Override
	public void loadCustom(SharedPreferences sp)
    {
		// Runs the base loading first; the context used for the resource lookups below is
		// inherited from LandscapeSettings.
		super.loadCustom(sp);
		
        //locked settings always take the resource defaults, so read the locked values first
        lockedMaxDistance = context.getResources().getBoolean(R.bool.LockedMaxDistance);
        lockedGroundAngle = context.getResources().getBoolean(R.bool.LockedGroundAngle);
        lockedGroundLevel = context.getResources().getBoolean(R.bool.LockedGroundLevel);
        
        lockedShowGrass = context.getResources().getBoolean(R.bool.LockedShowGrass);
        lockedShowBackground= context.getResources().getBoolean(R.bool.LockedShowBackground);
        lockedBackgroundDistance = context.getResources().getBoolean(R.bool.LockedBackgroundDistance);
        lockedRandomFlowerOrder = context.getResources().getBoolean(R.bool.LockedRandomFlowerOrder);
        lockedParticleCount = context.getResources().getBoolean(R.bool.LockedParticleCount);
        
        flowerSize = sp.getInt("flower_size", context.getResources().getInteger(R.integer.FlowerSizeDefault));
        // Unlike its neighbours, this falls back to a fixed 30 rather than a resource default when
        // the key is absent.
        particleSize = sp.getInt("particle_size", 30);
        flowerCount = sp.getInt("flower_count", context.getResources().getInteger(R.integer.FlowerCountDefault)); 
        
        // Every lockable value follows this pattern: if the resource lock is off, the stored key
        // wins and the resource value is only the fallback. If the lock is on, a stored
        // max_distance of, say, 80 is ignored and MaxDistanceDefault is used every time.
        if (!lockedRandomFlowerOrder)
        	randomFlowerOrder = sp.getBoolean("random_flower_order", context.getResources().getBoolean(R.bool.RandomFlowerOrderDefault));
        else
        	randomFlowerOrder = context.getResources().getBoolean(R.bool.RandomFlowerOrderDefault);
        
        if (!lockedMaxDistance)
        	maxDistance = sp.getInt("max_distance", context.getResources().getInteger(R.integer.MaxDistanceDefault));
        else
        	maxDistance = context.getResources().getInteger(R.integer.MaxDistanceDefault);
        
        if (!lockedGroundLevel)
        	groundLevel = sp.getInt("ground_level", context.getResources().getInteger(R.integer.GroundLevelDefault));
        else
        	groundLevel = context.getResources().getInteger(R.integer.GroundLevelDefault);
        
        if (!lockedGroundAngle)
        	groundAngle = sp.getInt("ground_angle", context.getResources().getInteger(R.integer.GroundAngleDefault));
        else
        	groundAngle = context.getResources().getInteger(R.integer.GroundAngleDefault);
        
        if (!lockedShowGrass)
        	showGrass = sp.getBoolean("show_grass", context.getResources().getBoolean(R.bool.ShowGrassDefault));
        else
        	showGrass = context.getResources().getBoolean(R.bool.ShowGrassDefault);
        
        if (!lockedShowBackground)
        	showBackground = sp.getBoolean("show_background",context.getResources().getBoolean(R.bool.ShowBackgroundDefault));
        else
        	showBackground = context.getResources().getBoolean(R.bool.ShowBackgroundDefault);
        
        if (!lockedBackgroundDistance)
        	backgroundDistance = sp.getInt("background_distance", context.getResources().getInteger(R.integer.BackgroundDistanceDefault));
        else
        	backgroundDistance = context.getResources().getInteger(R.integer.BackgroundDistanceDefault);
        
        if (!lockedParticleCount)
        	particleCount = sp.getInt("particle_count", context.getResources().getInteger(R.integer.ParticleCountDefault));
        else
        	particleCount = context.getResources().getInteger(R.integer.ParticleCountDefault);
        }

    
    @Override
    public void saveCustom(SharedPreferences.Editor e)
    {
    	// Lets the base class write its own keys into the same editor; committing the editor is
    	// left to the caller.
    	super.saveCustom(e);
    	
		e.putInt("flower_count", flowerCount);
		e.putInt("particle_size", particleSize);
		e.putInt("flower_size", flowerSize);
		
		//locked settings are not saved
		if (!lockedGroundLevel)
			e.putInt("ground_level", groundLevel);
        if (!lockedRandomFlowerOrder)
        	e.putBoolean("random_flower_order", randomFlowerOrder);
        
        if (!lockedShowGrass)
        	e.putBoolean("show_grass", showGrass);
        
        if (!lockedShowBackground)
        	e.putBoolean("show_background",showBackground);
        
        if (!lockedGroundAngle)
        	e.putInt("ground_angle", groundAngle);
        
        if (!lockedMaxDistance)
        	e.putInt("max_distance", maxDistance);
        
        if (!lockedBackgroundDistance)
        	e.putInt("background_distance", backgroundDistance);
                
        if (!lockedParticleCount)
        	e.putInt("particle_count", particleCount);
    }

	@Override
	public void loadDefaults() {
		// Only delegates, so no flower field is reset here; the flower values change only through
		// loadCustom or direct assignment.
		super.loadDefaults();
	}    
}
