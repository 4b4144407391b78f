/*
 * Base engine for an OpenGL ES 1.x live wallpaper that subclasses extend through init, draw,
 * applySettings and the empty input hooks. start stores the Context and registers for preference
 * changes, and each change reloads and reapplies settings. setSize tracks orientation and sets up
 * the viewport and a 45-degree perspective projection; while initialized is false it first runs
 * init, loadSettings and applySettings. draw calls tick for frame timing and benchmark output.
 * Further helpers decode bitmaps into square power-of-two textures, map screen fractions to world
 * coordinates at a given depth, cull sprites, and keep a registry of model planes per sprite
 * class.
 */
package com.fenrovo.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLU;
import android.os.SystemClock;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLEngine implements SharedPreferences.OnSharedPreferenceChangeListener { 
	
	public Drawables drawables;
	public Context context;
    public Random rand = new Random();
    
    public Settings settings;
    public int type;
    public int width, height;
	public float aspect;

    public boolean initialized;
    public long counter;
    public long lastUpdate = SystemClock.uptimeMillis();
    public int timer;
    public float offsetX, offsetY, realOffsetX, realOffsetY;
    public float density;
    public int accDelay;
    public float tf;
    public float farZ = 500f;
    
    public BackgroundThread bt;
    
    public boolean orientationChanged, landscapeMode;
    public boolean orientationLockedPortraitMode;
    
    /**
     * Must run before any resource-based loadBitmap call, because decoding resources goes through
     * context.
     */
    public void start(Context c) { 
    	context = c;
    	bt = new BackgroundThread(context);
    	density = c.getResources().getDisplayMetrics().density;
    	Log.i("wallpaper", "density: " + density);
    	
   		SharedPreferences prefs = c.getSharedPreferences(context.getString(R.string.sharedPrefs), Context.MODE_PRIVATE);
   		prefs.registerOnSharedPreferenceChangeListener(this);
    }
    
    public void setSettings(Settings newSettings) {    	   	
    	settings = newSettings;
    }
    
    public void init(GL10 gl) {
    	// override this    	
    	drawables = new Drawables();
    }
    
    public void tick() {
		counter++;
		// accDelay adds up the elapsed milliseconds for the benchmark average.
		accDelay += (SystemClock.uptimeMillis() - lastUpdate);
		// tf is the elapsed time measured in 17 ms frames, roughly one frame at 60 fps, so 34 ms
		// gives a tf of 2.
		tf = (float)(SystemClock.uptimeMillis() - lastUpdate) / 17f;
		lastUpdate = SystemClock.uptimeMillis();
		benchmarkCounter++;
		// Every maxBenchmarks ticks the average delay becomes fps; for example, an accDelay of 600
		// over 30 ticks is a 20 ms average, or 50 fps. Both counters reset even when benchmark
		// logging is off.
		if (benchmarkCounter == maxBenchmarks) {
			if (benchmark) {
				Log.d("glwallpaper", "benchmark fps: " + (1000f / ((float)accDelay / (float)benchmarkCounter)));
			}
			benchmarkCounter = 0;
			accDelay = 0;
		}
    }
    
    public void draw(GL10 gl) {
    	tick();
    }
    
    public void setOffset(float offsetx, float offsety) {
    	
    }
    
    public void swipe(float swipeX, float swipeY) {
    	
    }
    
    public void touch(float x, float y) {
    	
    }
    
    public void setSize(GL10 gl, int w, int h) {
		// A width of 0 means this is the first size callback, so it is treated as an orientation
		// change.
		if (width == 0) {
			orientationChanged = true;
		}
		width = w;
		height = h;		
		aspect = (float) width / (float) height;				
		
		// landscapeMode flips only when the aspect crosses portrait/landscape, and
		// orientationChanged is set but not cleared here.
		if (width <= height && landscapeMode) {
			orientationChanged = true;
			landscapeMode = false;
		} else if (width > height && !landscapeMode) {
			orientationChanged = true;
			landscapeMode = true;
		}
		
		// setSettings must have been called by now, because loadSettings dereferences settings.
		if (!initialized) {
			init(gl);
			loadSettings();
			applySettings();
		}
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		// farZ is read here, so a change to it takes effect on the next setSize.
		GLU.gluPerspective(gl, 45.0f, (float) width / (float) height, 1.0f,
				farZ);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
    }
    
    // load settings into settings object
    public void loadSettings() {    	    	
        settings.load();
        
        // When settings are locked, the defaults overwrite the values that were just loaded.
        if (!settings.unlockSettings) {
        	settings.loadDefaults();        
        }                 
    }
    
    // apply settings to the object
    public void applySettings() {
    	
    }
    
    @Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
    	// Any key change reloads and reapplies the whole settings object.
    	loadSettings();
    	applySettings();
	}

    public int maxBenchmarks = 30;
    public int benchmarkCounter;
    public boolean benchmark;
    
	/**
	 * t must be non-null; Drawables.clear passes each plane's texture here.
	 */
	public void clearTexture(GL10 gl, Texture t) {
		clearTexture(gl, t.textureId);
	}	
	
	public void clearTextureIfPresent(GL10 gl, Plane p) {
		if (p != null && p.texture != null)
			clearTexture(gl, p.texture.textureId);
	}
	
	public void clearTexture(GL10 gl, int textureId) {
    	// glDeleteTextures takes a direct, native-order buffer holding one texture name.
    	IntBuffer tmp = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder()).asIntBuffer();
    	tmp.put(0, textureId);    	
    	gl.glDeleteTextures(1, tmp);
    	tmp.clear();
	}
	
	public Bitmap loadBitmap(int resourceId) {
		return loadBitmap(resourceId, -1);
	}
	
	public Bitmap loadBitmap(String path) {
		return loadBitmap(path, -1);
	}
		
	public Bitmap loadBitmap(int resourceId, int maxSize) {
		return loadBitmap(null, resourceId, maxSize);
	}
	
	public Bitmap loadBitmap(int resourceId, int maxSize, Bitmap.Config bmpConfig) {
		return loadBitmap(null, resourceId, maxSize, bmpConfig);
	}
	
	public Bitmap loadBitmap(String path, int maxSize) {
		return loadBitmap(path, -1, maxSize);
	}
	
	public Bitmap loadBitmap(String path, int maxSize, Bitmap.Config bmpConfig) {
		return loadBitmap(path, -1, maxSize, bmpConfig);
	}
	
	// maxSize -1 uses next POT
	public Bitmap loadBitmap(String path, int resourceId, int maxSize) {
		return loadBitmap(path, resourceId, maxSize, null);
	}
	
	/**
	 * Returns null when decoding fails or throws. The resource id is used only when path is null.
	 * The result is square, maxSize by maxSize, whatever the source aspect.
	 */
	public Bitmap loadBitmap(String path, int resourceId, int maxSize, Bitmap.Config bmpConfig) {
		try {
			BitmapFactory.Options o = getOptions(path, resourceId, maxSize);
			if (bmpConfig != null) {
				o.inPreferredConfig = bmpConfig;
			}
			Bitmap tmp, bitmap = null;
			if (path != null) {
				Log.i("wallpaper", "loading bmp: " + path);
				tmp = BitmapFactory.decodeFile(path, o);
			} else {
				tmp = BitmapFactory.decodeResource(context.getResources(), resourceId, o);
			}
			if (tmp == null) {
				bitmap = null;
			}
			else {
				// With -1 the size is the next power of two of the decoded width, capped for large
				// images; for example, width 1500 gives 2048, which becomes 1280 on a 1080x1920
				// screen and 1024 on smaller ones.
				if (maxSize == -1) {
					maxSize = getNextPOT(tmp.getWidth());
					if (maxSize > 1024) {
						if (Math.max(width, height) >= 1280)
							maxSize = 1280;
						else
							maxSize = 1024;
					}
				}
				// maxSize -2 or lower keeps the decoded size
				if (maxSize <= -2) {
					bitmap = tmp;
				}
				else if (tmp.getWidth() > maxSize || tmp.getWidth() < maxSize) {
					bitmap = Bitmap.createScaledBitmap(tmp, maxSize, maxSize, true);
				}
				else {
					bitmap = tmp;
				}
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return null;
	}
	
	public BitmapFactory.Options getOptions(String path, int maxSize) {
		return getOptions(path, -1, maxSize);
	}
	
	public BitmapFactory.Options getOptions(int resourceId, int maxSize) {
		return getOptions(null, resourceId, maxSize);
	}
	
	/**
	 * The first pass decodes only the bounds to read outWidth without allocating pixels.
	 */
	public BitmapFactory.Options getOptions(String path, int resourceId, int maxSize) {
		BitmapFactory.Options o = new BitmapFactory.Options();				
		o.inJustDecodeBounds = true;
		
		o.inScaled = false;
		
		if (path != null) {
			BitmapFactory.decodeFile(path, o);
		} else {
			if (resourceId > -1)
				BitmapFactory.decodeResource(context.getResources(), resourceId, o);
		}
		
		// A non-positive maxSize means the next power of two of the source width.
		if (maxSize < 1)
			maxSize = getNextPOT(o.outWidth);
				
		if (o.outWidth <= maxSize) {
			o.inSampleSize = 1;
		}
		else {
			// The sample size is the truncated width ratio; for example, 3000 over 1024 gives 2.
			o.inSampleSize = (int)((float)o.outWidth / maxSize);
		}
		
		// check if there is enough memory		
		long bmpSize = maxSize * maxSize * 32;
		// The estimate maxSize squared times 32 is compared with the heap limit, and when it is
		// larger the options are rebuilt at half maxSize, re-reading bounds each time until the
		// estimate fits.
		long maxMem = Runtime.getRuntime().maxMemory();
		Log.d("glwallpaper", "max memory:   " + maxMem);
		Log.d("glwallpaper", "estimate bmp: " + bmpSize);					
		if (bmpSize > maxMem) {
			Log.d("glwallpaper", "too large for memory - trying to reduce");
			// try to reduce the size and load again
			o = getOptions(path, resourceId, maxSize/2);					
		}
		else {
			// load bitmap
			o.inJustDecodeBounds = false;
		}
		return o;
	}	
	
	/**
	 * Inputs below 2 give 1, 2 through 4 give 4, and anything above 2048 gives 4096; for example,
	 * 600 gives 1024.
	 */
	public int getNextPOT(int number) {
		return number < 2 ? 1 : 
			   number <= 4 ? 4 : 
			   number <= 8 ? 8 : 
			   number <= 16 ? 16 : 
			   number <= 32 ? 32 : 
			   number <= 64 ? 64 : 
			   number <= 128 ? 128 : 
			   number <= 256 ? 256 : 
			   number <= 512 ? 512 : 
			   number <= 1024 ? 1024 : 
			   number <= 2048 ? 2048 : 4096;		
	}

	/**
	 * Picks the smallest of 512, 1024, 2048 or 4096 that covers the longer screen side, capped at
	 * 4096.
	 */
	public int getMaxSize() {
		int max = Math.max(width, height);
		return (max <= 512 ? 512 : max <= 1024 ? 1024 : max <= 2048 ? 2048 : 4096);
	}
	
	public float getY(float percent, float z, Plane plane) {
		return getY(percent, z, plane.height);
	}
	
	/**
	 * 0.415 is about tan 22.5 degrees, half the 45-degree field of view, so the visible
	 * half-height at depth z is |z| times 0.415. Percent 0 maps to the bottom edge and 1 to the
	 * top; for example, z -10 and percent 0.5 give 0, plus half the plane height.
	 */
	public float getY(float percent, float z, float height) {
        return -Math.abs(z) * 0.415f + Math.abs(z) * percent * 2f * 0.415f + (height / 2);
	}
	
	public float getX(float percent, float z, Plane plane) {        
        return getX(percent, z, plane.width);        
	}
	
	/**
	 * Same mapping as getY, with the half-extent widened by aspect for the horizontal axis.
	 */
	public float getX(float percent, float z, float width) {
        return aspect * -(Math.abs(z) * 0.415f) + Math.abs(z) * percent * 2f * 0.415f * aspect + (width / 2);
	}
            
    public boolean isVisible(float x, float y, float z, float width, float height) {
    	return isVisible(x, y, z, width, height, realOffsetX, realOffsetY);
    }

    /**
     * True only for z below 0, in front of the camera, when the offset-shifted rectangle overlaps
     * the frustum cross-section; for example, at z -10 and aspect 0.5 the half-width is 2.075, so
     * a sprite at x 3 and width 2 has its left edge at 2 and is visible.
     */
    public boolean isVisible(float x, float y, float z, float width, float height, float offsx, float offsy) {    	
    	return (z < 0 && x - offsx + (width * 0.5f) > aspect * (z) * 0.415f && x - offsx - (width * 0.5f)  < -(z) * aspect * 0.415f &&              
                y - offsy - (height * 0.5f) < -(z) * 0.415f && y - offsy + (height * 0.5f) > (z) * 0.415f);
    }
    
    public boolean isVisible(Sprite sprite) {
    	return isVisible(sprite.x, sprite.y, sprite.z, sprite.plane.width, sprite.plane.height);
    }
                    
    /**
     * Registry of sprite class and model plane pairs, both compared by identity, so add ignores an
     * exact duplicate pair.
     */
    public class Drawables { 
    	public ArrayList<ClassPlane> classPlanes;
    	
    	public Drawables() {
    		classPlanes = new ArrayList<ClassPlane>();
    	}
    	
    	public void add(Class<? extends Sprite> c, Plane p) {
    		if (!exists(c, p)) {
	    		ClassPlane cp = new ClassPlane();
	    		cp.c = c;
	    		cp.p = p;
	    		
	    		classPlanes.add(cp);
    		}
    	}
    	
    	public Plane[] getPlanes(Class<? extends Sprite> c) {
    		// Counting first sizes the array exactly, and planes come back in registration order.
    		int modelCount = getModelCount(c);
    		Plane[] planes = new Plane[modelCount];
    		int pos = 0;
    		for (ClassPlane cp : classPlanes) { 
    			if (cp.c == c) {
    				planes[pos] = cp.p;
    				pos++;
    			}
    		}
    		return planes;
    	}
        
        public int getModelCount(Class<? extends Sprite> c) {
        	int k = 0; 
        	for (ClassPlane cp : classPlanes) { 
        		if (cp.c == c)
        			k++;
        	}
        	return k;
        }
        
        // get a random model plane by sprite class
        public Plane getRandom(Class<? extends Sprite> c) {
        	int modelCount = getModelCount(c);        	
        			
        	// Random.nextInt throws when the class has no registered planes; otherwise the loop
        	// returns the rand-th matching entry.
        	int rand = OpenGLEngine.this.rand.nextInt(modelCount);
        	int k = 0;
        	for (ClassPlane cp : classPlanes) { 
        		if (cp.c == c) {
        			if (k == rand)
        				return cp.p;
        			k++;
        		}
        	}
        	return null;
    	}
        
        public boolean exists(Class<? extends Sprite> c, Plane p) {    		
    		for (ClassPlane cp : classPlanes) {
    			if (cp.c == c && cp.p == p)
    				return true;    				
    		}
    		return false;
    	}
        
        public void clear(GL10 gl, Class<? extends Sprite> c) {
        	// Locks on the engine, and matches are gathered into removeList so classPlanes is not
        	// modified while being iterated.
        	synchronized (OpenGLEngine.this) {
	    		// unload the textures of all planes registered for the class
	    		ArrayList<ClassPlane> removeList = new ArrayList<ClassPlane>();
	    		for (ClassPlane cp : classPlanes) { 
	    			if (cp.c == c) {
	    				clearTexture(gl, cp.p.texture);
	    				removeList.add(cp);	    				
	    			}
	    		}    		
	    		classPlanes.removeAll(removeList);
	    		removeList.clear();
        	}
        }
    }
    
    /**
     * One registry entry pairing a sprite class with a model plane.
     */
    public class ClassPlane { 
    	Class<? extends Sprite> c;
    	Plane p;
    }

}
