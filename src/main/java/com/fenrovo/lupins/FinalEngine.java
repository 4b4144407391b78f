/*
 * Sets up the shared flower renderer with lupin, grass-plane and mountain images and redraws its
 * cloud layers. init fills the image fields once, then calls the base init and sets the sway
 * level. drawClouds positions two copies of each enabled cloud layer using offsets and faders held
 * by the base class.
 */
package com.fenrovo.lupins;

import com.fenrovo.flowers.FlowerEngine;
import com.fenrovo.opengl.Image;

import javax.microedition.khronos.opengles.GL10;

/**
 * Engine for the lupins wallpaper and application.
 *
 */
public class FinalEngine extends FlowerEngine {
	
	public void init(GL10 gl) {
		// Setup runs only while initialized is false, so repeated init calls leave the images
		// alone.
		if (!initialized) {
			imgFlowers = new Image[1];
			imgFlowers[0] = new Image(0, 0, com.fenrovo.flowers.R.drawable.lupin, 0.25f, 1.0f);
			imgParticles = new Image[0];
			imgGrassPlane = new Image(0, 0, com.fenrovo.flowers.R.drawable.grassplane, 1.0f, 0.25f);
			imgBackground = new Image(0, 0, com.fenrovo.flowers.R.drawable.mountains, 1.0f, 0.5f);
			super.init(gl);
			// Set after super.init(gl), so any sway value that call assigns is replaced.
			fs.swayLevel = 50;
		}
	}

	/**
	 * Draws the high and low cloud layers.
	 */
	@Override
	public void drawClouds(GL10 gl) {
		if (ls.highClouds) {
			// Source colour is added unscaled and the existing pixels are scaled by one minus the
			// source alpha.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glLoadIdentity();
			gl.glTranslatef(0, 25, -30);
			gl.glRotatef(65, 1, 0, 0);
			gl.glTranslatef(highClouds1.x, -50, 0);
			highClouds.setColor(highCloudFader.interval.red, highCloudFader.interval.green,
					highCloudFader.interval.blue, highCloudFader.interval.alpha);
			highClouds.draw(gl);
			
			// Same transform as above apart from the x offset; the colour set above still applies.
			gl.glLoadIdentity();
			gl.glTranslatef(0, 25, -30);
			gl.glRotatef(65, 1, 0, 0);
			gl.glTranslatef(highClouds2.x, -50, 0);
			highClouds.draw(gl);
		}
		
		if (ls.lowClouds) {
				gl.glLoadIdentity();
				gl.glTranslatef(0, 7, -30);
				gl.glRotatef(65, 1, 0, 0);
				gl.glRotatef(-20, 0, 0, 1);
				gl.glTranslatef(0, lowClouds1.y, 0);
				// The low-cloud fader is updated from timer every frame before its colour is read;
				// the high-cloud fader is only read here.
				lowCloudFader.setValue(timer);
				lowClouds.setColor(lowCloudFader.interval.red, lowCloudFader.interval.green,
						lowCloudFader.interval.blue, lowCloudFader.interval.alpha);
				lowClouds.draw(gl);
				
				gl.glLoadIdentity();
				gl.glTranslatef(0, 7, -30);
				gl.glRotatef(65, 1, 0, 0);
				gl.glRotatef(-20, 0, 0, 1);
				gl.glTranslatef(0, lowClouds2.y, 0);			
				lowClouds.draw(gl);
				
		}
	}
	
	/**
	 * Paint a frame
	 */
	public void draw(GL10 gl) {
		// Only passes the frame through to the base engine.
		super.draw(gl);
	}
}
