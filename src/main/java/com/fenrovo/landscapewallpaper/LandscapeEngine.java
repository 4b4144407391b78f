package com.fenrovo.landscapewallpaper;

import android.graphics.Bitmap;

import com.fenrovo.opengl.OpenGLEngine;
import com.fenrovo.opengl.Plane;
import com.fenrovo.opengl.Settings;
import com.fenrovo.opengl.Sprite;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * A landscape's sky: its colour follows the time of day, with the sun by day, the moon by night,
 * birds and two layers of drifting clouds. Subclasses draw the ground and their sprites over it.
 */
public class LandscapeEngine extends OpenGLEngine {

    public static final int HOUR = 3600000;
    /**
     * Frames in playback order. tick moves every bird one frame on, wrapping to the first.
     */
    public static final int[] CROWS = {R.drawable.crow1, R.drawable.crow2, R.drawable.crow3, R.drawable.crow4,
            R.drawable.crow5, R.drawable.crow6, R.drawable.crow7, R.drawable.crow8, R.drawable.crow9,
            R.drawable.crow10, R.drawable.crow11, R.drawable.crow12, R.drawable.crow13, R.drawable.crow14,
            R.drawable.crow15, R.drawable.crow16, R.drawable.crow17, R.drawable.crow18, R.drawable.crow19,
            R.drawable.crow20};
    /** Depth of the sun, the moon and the birds, just in front of the sky. */
    public static final float SKY_Z = -9.5f;

    public LandscapeSettings ls;
    public ArrayList<Sprite> sprites;
    public Plane square;

    // key colours: night, dawn, day, dusk
    public ColorFader skyFader = new ColorFader(0xff0b1030, 0xffe0906c, 0xff6aa6e6, 0xffc8604a);
    /**
     * Tints both the sun and its shine.
     */
    public ColorFader dayFader2 = new ColorFader(0xff2c3450, 0xffd8a888, 0xffffffff, 0xffd89070);
    public ColorFader highCloudFader = new ColorFader(0x50404860, 0xb0f0b0a0, 0xe0ffffff, 0xb0f0a070);
    public ColorFader lowCloudFader = new ColorFader(0x70303850, 0xd0e0a090, 0xf0f0f0f0, 0xd0e09060);

    public Plane highClouds, lowClouds;
    public Sprite highClouds1, highClouds2, lowClouds1, lowClouds2;

    public Plane sun, sunshine, moon;
    public float sunHighOffset;
    public float sunAngle;

    public Plane[] crows;
    public ArrayList<Bird> birds = new ArrayList<Bird>();

    public class Bird extends Sprite {
        public int frame;
        public float speed;
        public Bird(OpenGLEngine ogle) {
            super(ogle);
        }
    }

    @Override
    public void setSettings(Settings s) {
        super.setSettings(s);
        // ls is settings itself, cast once. Any settings object that is not a LandscapeSettings
        // throws ClassCastException here.
        ls = (LandscapeSettings) settings;
    }

    @Override
    public void init(GL10 gl) {
        super.init(gl);
        sprites = new ArrayList<Sprite>();
        // Untextured; setSize gives it the view's size.
        square = new Plane(gl, null, 1, 1, 1, 1);
        highClouds = loadPlane(gl, R.drawable.clouds2, 100, 100);
        lowClouds = loadPlane(gl, R.drawable.c3, 100, 100);
        highClouds1 = new Sprite(this);
        highClouds2 = new Sprite(this);
        highClouds1.y = highClouds2.y = -50;
        lowClouds1 = new Sprite(this);
        lowClouds2 = new Sprite(this);
        sun = loadPlane(gl, R.drawable.sun, 1.2f, 1.2f);
        sunshine = loadPlane(gl, R.drawable.sunshine, 3, 3);
        moon = loadPlane(gl, R.drawable.moon, 1, 1);
        crows = new Plane[CROWS.length];
        for (int i = 0; i < CROWS.length; i++) {
            crows[i] = loadPlane(gl, CROWS[i], .4f, .2f);
        }
    }

    public Plane loadPlane(GL10 gl, int resourceId, float w, float h) {
        Bitmap bmp = loadBitmap(resourceId, -2);
        Plane p = new Plane(gl, bmp, w, h, 1, 1);
        // Plane has already uploaded the pixels, so the bitmap is no longer needed.
        bmp.recycle();
        return p;
    }

    @Override
    public void setSize(GL10 gl, int w, int h) {
        super.setSize(gl, w, h);
        // fills the view at the sky's depth
        square.z = -10;
        square.y = 0;
        // At depth 10 the view is 2 * 10 * .415 = 8.3 units high and 8.3 * aspect wide. fillDraw
        // uses the same .415 factor.
        square.setSize(20 * .415f * aspect, 20 * .415f);
    }

    @Override
    public void applySettings() {
        super.applySettings();
        // Trims from the end, so the earliest birds keep flying.
        while (birds.size() > ls.birdCount) {
            birds.remove(birds.size() - 1);
        }
        while (birds.size() < ls.birdCount) {
            Bird b = new Bird(this);
            seedBird(b);
            // the first birds are spread over the whole sky
            b.x = getX(rand.nextFloat(), b.z, 0);
            birds.add(b);
        }
    }

    /**
     * Puts a bird just beyond the left edge of the view, at a random height in the upper sky.
     */
    public void seedBird(Bird b) {
        b.z = SKY_Z;
        // Starts one crow width left of the view's edge, so the bird flies in instead of popping
        // up.
        b.x = getX(0, b.z, -crows[0].width);
        // Between .55 and .90 of the view's height.
        b.y = getY(.55f + rand.nextFloat() * .35f, b.z, 0);
        // .01 to .03 units per tick.
        b.speed = .01f + rand.nextFloat() * .02f;
        b.frame = rand.nextInt(crows.length);
    }

    @Override
    public void setOffset(float x, float y) {
        // Only the target is stored; tick eases realOffsetX and realOffsetY toward it.
        offsetX = x;
        offsetY = y;
    }

    @Override
    public void tick() {
        super.tick();
        // timeOfDay is in minutes of the day
        timer = ls.timeOfDay * 60000;
        // The time comes from the settings on every tick, not the clock: 600 minutes gives
        // 36,000,000 ms, 10:00.
        skyFader.setValue(timer);
        dayFader2.setValue(timer);
        highCloudFader.setValue(timer);

        // At cloudSpeed 100, high clouds move .05 and low clouds .08 units per tick.
        float cloudStep = ls.cloudSpeed / 100f;
        highClouds1.x = wrap(highClouds1.x - .05f * cloudStep, highClouds.width);
        // The second copy sits one size past the first, so the layer repeats without a gap.
        highClouds2.x = highClouds1.x + highClouds.width;
        lowClouds1.y = wrap(lowClouds1.y - .08f * cloudStep, lowClouds.height);
        lowClouds2.y = lowClouds1.y + lowClouds.height;

        // At sunSpinSpeed 100, the shine turns one degree per tick.
        sunAngle = (sunAngle + ls.sunSpinSpeed / 100f) % 360;

        for (Bird b : birds) {
            b.x += b.speed;
            b.frame = (b.frame + 1) % crows.length;
            // Reseeded once a full crow width past the right edge, with a new height, speed and
            // frame.
            if (b.x > getX(1, b.z, crows[0].width)) {
                seedBird(b);
            }
        }

        // the view trails the offset, slower the larger the scroll delay, and never lands on it in
        // one tick, as FlowerEngine moves lupins to the far end of their rows only while it trails
        float follow = 1f / (2 + ls.scrollDelay / 10f);
        // scrollDelay 0 gives follow 1/2, so half the gap closes each tick; scrollDelay 30 gives
        // 1/5.
        realOffsetX += (offsetX - realOffsetX) * follow;
        realOffsetY += (offsetY - realOffsetY) * follow;
    }

    /**
     * Keeps a layer's first copy within one size left of the origin, so its two copies always
     * cover the view.
     */
    public float wrap(float position, float size) {
        // Moves back by exactly one size, so the pattern continues where it was: -100.03 becomes
        // -0.03 for size 100.
        return position < -size ? position + size : position;
    }

    public boolean isDay() {
        // The bounds are strict, so 6:00 and 18:00 themselves count as night and show the moon.
        return timer > 6 * HOUR && timer < 18 * HOUR;
    }

    @Override
    public void draw(GL10 gl) {
        super.draw(gl);
        gl.glLoadIdentity();
        // x stays 0, so the sky does not follow the scroll offset.
        gl.glTranslatef(0, square.y, square.z);
        square.setColor(skyFader.interval.getColor());
        square.draw(gl);

        if (isDay()) {
            if (ls.sun)
                drawSun(gl);
        } else {
            drawMoon(gl);
        }
        drawBirds(gl);
        drawClouds(gl);
    }

    /**
     * The sun rises at 6:00 on the left and sets at 18:00 on the right; sunHighOffset, in
     * thousandths of the view's height, raises its path.
     */
    public void drawSun(GL10 gl) {
        // progress runs from 0 at 6:00 to 1 at 18:00. At noon it is .5, placing the sun at .5
        // across and .6 up, plus sunHighOffset.
        float progress = (timer - 6f * HOUR) / (12f * HOUR);
        float x = getX(.1f + .8f * progress, SKY_Z, 0);
        float y = getY(.3f + .3f * (float) Math.sin(Math.PI * progress) + sunHighOffset / 1000f, SKY_Z, 0);
        int light = dayFader2.interval.getColor();
        gl.glLoadIdentity();
        gl.glTranslatef(x, y, SKY_Z);
        gl.glRotatef(sunAngle, 0, 0, 1);
        sunshine.setColor(light);
        sunshine.draw(gl);
        // The matrix is reset so only the shine is rotated, not the sun.
        gl.glLoadIdentity();
        gl.glTranslatef(x, y, SKY_Z);
        sun.setColor(light);
        sun.draw(gl);
    }

    public void drawMoon(GL10 gl) {
        // moonSize 0 to 100 gives a side of .2 to 2.0 units.
        float size = .2f + 1.8f * ls.moonSize / 100f;
        moon.setSize(size, size);
        gl.glLoadIdentity();
        gl.glTranslatef(getX(ls.moonHorizontal / 100f, SKY_Z, 0), getY(ls.moonVertical / 100f, SKY_Z, 0), SKY_Z);
        // -1 is 0xffffffff, opaque white, which leaves the texture's colours unchanged.
        moon.setColor(-1);
        moon.draw(gl);
    }

    public void drawBirds(GL10 gl) {
        for (Bird b : birds) {
            gl.glLoadIdentity();
            gl.glTranslatef(b.x, b.y, b.z);
            Plane p = crows[b.frame];
            p.setColor(-1);
            p.draw(gl);
        }
    }

    /**
     * Draws each cloud layer that the settings switch on, twice, on a plane tilted like a ceiling.
     */
    public void drawClouds(GL10 gl) {
        if (ls.highClouds)
            drawCloudLayer(gl, highClouds, highCloudFader, 25, highClouds1, highClouds2);
        if (ls.lowClouds) {
            // Unlike the faders tick sets, this one updates only while low clouds are drawn.
            lowCloudFader.setValue(timer);
            drawCloudLayer(gl, lowClouds, lowCloudFader, 7, lowClouds1, lowClouds2);
        }
    }

    public void drawCloudLayer(GL10 gl, Plane layer, ColorFader fader, float height, Sprite... copies) {
        layer.setColor(fader.interval.red, fader.interval.green, fader.interval.blue, fader.interval.alpha);
        for (Sprite s : copies) {
            gl.glLoadIdentity();
            // GL applies these in reverse: each copy is shifted within the plane, then tilted 65
            // degrees about x, then placed at depth 30 and lifted.
            gl.glTranslatef(0, height, -30);
            gl.glRotatef(65, 1, 0, 0);
            gl.glTranslatef(s.x, s.y, 0);
            layer.draw(gl);
        }
    }

    /**
     * Draws a sprite's plane at (x - realOffsetX, y, z), side by side as often as it takes to fill
     * the view's width at that depth.
     */
    public void fillDraw(GL10 gl, Sprite s) {
        float w = s.plane.width;
        // Half the view's width at depth z, with the factor setSize uses.
        float halfView = Math.abs(s.z) * .415f * aspect;
        float x = s.x - realOffsetX;
        // the leftmost copy whose right edge reaches the view's left edge
        x -= (float) Math.floor((x + w / 2 + halfView) / w) * w;
        // Stops once a copy's left edge reaches the view's right edge.
        for (; x - w / 2 < halfView; x += w) {
            gl.glLoadIdentity();
            gl.glTranslatef(x, s.y, s.z);
            s.plane.draw(gl);
        }
    }
}
