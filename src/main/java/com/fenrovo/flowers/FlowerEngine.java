/*
 * Draws a field of swaying flower planes, drifting particles, a grass strip, a tilted ground plane
 * and an optional far backdrop on top of the inherited landscape scene. init loads every texture
 * into the drawables registry, keyed by sprite class. initSprites, which does nothing until init
 * has run, resets the scroll and fills the shared sprites list. tick animates sway and particle
 * drift and re-sorts the list; draw places each sprite relative to realOffsetX and moves grid
 * flowers that scroll out of frame to the far end of their row. Most reads and rebuilds of sprites
 * lock on the engine instance, because tick, draw and setting changes all touch the same list.
 */
package com.fenrovo.flowers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.fenrovo.landscapewallpaper.LandscapeEngine;
import com.fenrovo.opengl.Image;
import com.fenrovo.opengl.OpenGLEngine;
import com.fenrovo.opengl.Plane;
import com.fenrovo.opengl.Settings;
import com.fenrovo.opengl.Sprite;
import com.zenmevia.game.Util;

import java.util.ArrayList;
import java.util.Collections;

import javax.microedition.khronos.opengles.GL10;

public class FlowerEngine extends LandscapeEngine {

    /**
     * Holds the engine's settings cast to FlowerSettings; setSettings reassigns it after each base
     * update.
     */
    public FlowerSettings fs;

    public Image imgBackground;
    /**
     * When imgFlowers is set, init copies it into both orientation arrays; setSize then picks one
     * of the two by screen shape.
     */
    public Image[] imgFlowers;
    public Image[] imgFlowersPortrait;
    public Image[] imgFlowersLandscape;
    public Image[] imgParticles;
    public Image imgGrassPlane;
    /**
     * Scale factor for particle planes; zero counts as unset, and init then uses .14.
     */
    public float particleSize;
    public Plane ground;

    /**
     * Column spacing per unit of depth; multiplying by -z gives the world spacing at a row's
     * depth.
     */
    public float plantXDistance;
    public float startZ = 4f;
    /**
     * Counts the sprites were last built with; initSprites compares them with the settings to skip
     * needless rebuilds.
     */
    public int flowerCount;
    public int particleCount;

    /**
     * Layout mode the flowers were last planted with; applySettings replants when the setting no
     * longer matches.
     */
    public boolean randomFlowerOrder;
    /**
     * realOffsetX as it was before super.tick, so particles can tell how far and in which
     * direction the view scrolled this frame.
     */
    public float lastOffsetX;

    /**
     * row and col are meaningful only in grid layout; sway is recomputed each tick as a sine in
     * [-1, 1].
     */
    public class Flower extends Sprite {
        public int row;
        public int col;
        public float swayOffset;
        public float swaySpeed;
        public float sway;
        public Flower(OpenGLEngine ogle) {
            super(ogle);
        }
    }

    /**
     * xDir, yDir and zDir are per-tick drift steps, scaled by cloudSpeed/100 before use.
     */
    public class Particle extends Sprite {
        int swayOffset;
        float sway;
        float swaySpeed;
        float xDir;
        float yDir;
        float zDir;
        public Particle(OpenGLEngine ogle) {
            super(ogle);
        }
    }

    public class Background extends Sprite {
        public Background(OpenGLEngine ogle) {
            super(ogle);
        }
    }

    public class Grass extends Sprite {
        public Grass(OpenGLEngine ogle) {
            super(ogle);
        }
        /**
         * Shares this sprite's plane and shifts x by whole plane widths, e.g. offsetX -1 with a
         * plane width of 3 moves the copy 3 units left.
         */
        public Grass copyAndOffsetX(int offsetX) {
            Grass g = new Grass(engine);
            g.x = this.x;
            g.y = this.y;
            g.z = this.z;
            g.plane = this.plane;
            g.x += offsetX * g.plane.width;
            return g;
        }
    }

    /**
     * With imgBackground left null, init registers no Background plane.
     */
    public FlowerEngine() {
        imgGrassPlane = new Image(0,0,R.drawable.grassplane,1,.125f);
        imgBackground = null;
    }

    @Override
    public void start(Context c) {
        super.start(c);
        // Set after super.start, so this far clip distance replaces whatever the base start chose.
        this.farZ = 1000f;
        setSettings(new FlowerSettings(context));
    }

    @Override
    public void setSettings(Settings s) {
        super.setSettings(s);
        fs = (FlowerSettings) settings;
    }

    @Override
    public void init(GL10 gl) {
        // Makes init idempotent; later surface callbacks reach the texture reload in setSize
        // instead.
        if (initialized) {
            return;
        }
        super.init(gl);

        if (particleSize == 0)
            particleSize = .14f;

        if (imgFlowers!=null) {
            imgFlowersLandscape = imgFlowers;
            imgFlowersPortrait = imgFlowers;
        }

        if (imgBackground != null) {
            Bitmap bmp = loadBitmap(imgBackground.resourceId, -2, Bitmap.Config.ARGB_4444);
            // The backdrop plane is 100 times the image size; its bitmap, like every other one
            // here, is recycled right after its Plane is built.
            drawables.add(Background.class, new Plane(gl, bmp, imgBackground.width*100, imgBackground.height*100,1,1));
            bmp.recycle();
        }

        // Clearing each class first keeps repeated loads from stacking duplicate planes in that
        // class's list.
        drawables.clear(gl, Flower.class);
        for (int i=0; i<imgFlowersPortrait.length; i++) {
            Bitmap bmp = loadBitmap(imgFlowersPortrait[i].resourceId, -2, Bitmap.Config.ARGB_4444);
            drawables.add(Flower.class, new Plane(gl, bmp, imgFlowersPortrait[i].width*.7f, imgFlowersPortrait[i].height*.7f,1,1));
            bmp.recycle();
        }

        drawables.clear(gl, Particle.class);
        for (int i = 0; i < imgParticles.length; i++) {
            Bitmap bmp = loadBitmap(imgParticles[i].resourceId, -2, Bitmap.Config.ARGB_4444);
            drawables.add(Particle.class, new Plane(gl, bmp, imgParticles[i].width*particleSize, imgParticles[i].height*particleSize,1,1));
            bmp.recycle();
        }

        drawables.clear(gl, Grass.class);
        Bitmap bmp = loadBitmap(R.drawable.grassplane, -2, Bitmap.Config.ARGB_4444);
        // The grass plane is 3.6 times its image size, and the ground is built at 10 by 10; draw
        // resizes the ground every frame.
        drawables.add(Grass.class, new Plane(gl, bmp, imgGrassPlane.width*3.6f,imgGrassPlane.height*3.6f,1,1));
        bmp.recycle();

        bmp = loadBitmap(R.drawable.ground, -2);
        ground = new Plane(gl, bmp,10,10,1,1);
        bmp.recycle();

        sunHighOffset = 250f;
        initialized = true;

        // Runs after each init, overwriting whatever sway level the settings held.
        fs.swayLevel = 80;
    }

    /**
     * Exceptions are only printed, so a failure partway leaves some sprite kinds rebuilt and
     * others not. Scroll offsets are zeroed first, so randomSeed, which places particles around x
     * 0, puts them in the current view.
     */
    public void initSprites() {
        Log.d("flowers", "init sprites");
        if (!initialized)
            return;
        if (particleCount == fs.particleCount && flowerCount == fs.flowerCount)
            return;

        synchronized (this) {
            try {
                offsetX = 0;
                offsetY = 0;
                realOffsetX = 0;
                flowerCount = fs.flowerCount;
                particleCount = fs.particleCount;
                plantGrass();
                plantFlowers();
                emitParticles();
                initBackground();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Random layout plants flowerCount flowers at depths between -startZ and -startZ -
     * maxDistance, spread across a width proportional to depth. Grid layout plants sqr*sqr
     * flowers, so 30 requested gives sqr 5 and 25 flowers in 5 rows.
     */
    public void plantFlowers() {
        synchronized (this) {
            removeSprites(Flower.class);
            int row = 0;
            int col = 0;
            int sqr = (int)Math.sqrt(fs.flowerCount);
            // Example: sqr 5 and aspect .5625 give .2 * .5625 * 1.8 = .2025 per unit of depth.
            // With fewer than one flower, sqr is 0, the float division yields infinity, and the
            // grid loop plants nothing.
            plantXDistance = (1f/sqr) * aspect * 1.8f;
            float offsx = 0;
            randomFlowerOrder = fs.randomFlowerOrder;
            Log.d("flowers", "planting...");
            if (fs.randomFlowerOrder) {
                for (int i=0; i < fs.flowerCount; i++) {
                    Flower f = new Flower(this);
                    f.generateRandomPlane();
                    f.z = -startZ - rand.nextFloat() * Math.abs(fs.maxDistance);
                    f.x = (rand.nextFloat() - .5f) * -f.z * aspect;
                    f.y = getY(.09f, f.z, f.plane.height);
                    f.swayOffset = rand.nextInt(1000);
                    f.swaySpeed = .005f + rand.nextFloat() * .02f;
                    f.active = true;
                    sprites.add(f);
                }
            } else {
                for (int i=0; i < sqr*sqr; i++) {
                    Flower f = new Flower(this);
                    f.generateRandomPlane();
                    // Example: row 2 of 5 with maxDistance 20 and startZ 4 sits at z = .4 * -20 -
                    // 4 = -12.
                    f.z = (row/(float)sqr) * -Math.abs(fs.maxDistance) - startZ;
                    f.x = plantXDistance * -f.z * ((col - (sqr/2f)));
                    // offsx shifts a whole row by up to a quarter column either way; row 0 keeps
                    // 0, because a new value is drawn only when a row completes.
                    f.x += plantXDistance * -f.z * offsx;
                    f.y = getY(.09f, f.z, f.plane.height);
                    f.row = row;
                    f.col = col;
                    f.swayOffset = rand.nextInt(1000);
                    f.swaySpeed = .005f + rand.nextFloat() * .02f;
                    f.active = true;
                    sprites.add(f);
                    if (++col == sqr) {
                        col = 0;
                        row++;
                        offsx = (rand.nextFloat() - .5f) * .5f;
                    }
                }
            }
        }
    }

    /**
     * A single centred grass strip at a fixed depth. Example for y: z -3.6 gives h/2 - .54 - .95 =
     * h/2 - 1.49.
     */
    public void plantGrass() {
        removeSprites(Grass.class);
        Grass g = new Grass(this);
        g.generateRandomPlane();
        g.z = -3.6f;
        g.x = 0;
        g.y = g.plane.height*.5f + g.z * .15f - .95f;
        sprites.add(g);
    }

    public void emitParticles() {
        removeSprites(Particle.class);
        // Spawns nothing when no Particle planes are registered.
        if (drawables.getModelCount(Particle.class) > 0) {
            for (int i = 0; i < fs.particleCount; i++) {
                Particle s = new Particle(this);
                randomSeed(s);
                sprites.add(s);
            }
        }
    }

    /**
     * The depth set here is provisional; draw pushes the backdrop back by backgroundDistance and
     * recomputes y every frame.
     */
    public void initBackground() {
        removeSprites(Background.class);
        Background background = new Background(this);
        background.generateRandomPlane();
        background.z = -Math.abs(fs.maxDistance);
        background.x = 0;
        background.y = 0;
        sprites.add(background);
    }

    @Override
    public void setSize(GL10 gl, int w, int h) {

        farZ = 1000f;
        offsetX = 0;
        realOffsetX = 0;
        // Scroll is reset before the base resize, and the square is then cut to 90% of its height
        // and raised by 10% of that height.
        super.setSize(gl, w, h);
        square.setSize(square.width,square.height * .9f);
        square.y = square.height*.1f;

        // Flower planes are reloaded on every resize, landscape when width exceeds height, and the
        // sprites are replanted afterwards, which draws new random positions.
        drawables.clear(gl, Flower.class);
        if (width>height) { //landscape mode
            for (int i=0; i<imgFlowersLandscape.length; i++) {
                Bitmap bmp = loadBitmap(imgFlowersLandscape[i].resourceId, -2, Bitmap.Config.ARGB_4444);
                drawables.add(Flower.class, new Plane(gl, bmp,imgFlowersLandscape[i].width*.7f,imgFlowersLandscape[i].height*.7f, 1,1));
                bmp.recycle();
                // setFlowerSize scales from origWidth and origHeight, so calling it once per
                // loaded plane does not compound the scaling.
                setFlowerSize();
            }
        } else { //portrait mode
            for (int i=0; i<imgFlowersPortrait.length; i++) {
                Bitmap bmp = loadBitmap(imgFlowersPortrait[i].resourceId, -2, Bitmap.Config.ARGB_4444);
                drawables.add(Flower.class, new Plane(gl, bmp,imgFlowersLandscape[i].width*.7f,imgFlowersLandscape[i].height*.7f, 1,1));
                bmp.recycle();
                setFlowerSize();
            }
        }

        if (sprites!=null) {
            //create grass
            plantGrass();
            plantFlowers();
        }
    }

    @Override
    public void tick() {
        lastOffsetX = realOffsetX;
        super.tick();

        if (sprites!=null) {
            synchronized (this) {
                for (Sprite sprite : sprites) {
                    if (sprite != null) {
                        if (sprite instanceof Flower) {
                            Flower f = (Flower)sprite;
                            // Random swayOffset and swaySpeed put each flower at its own phase and
                            // rate.
                            f.sway = (float)Math.sin((counter + f.swayOffset) * f.swaySpeed);
                        }

                        if (sprite instanceof Particle) {
                            Particle s = (Particle)sprite;
                            // cloudSpeed is a percentage: at 50, sway frequency and all three
                            // drift steps are halved.
                            s.sway = (float)Math.sin((counter + s.swayOffset) * (s.swaySpeed*(fs.cloudSpeed/100f)));
                            s.x += s.xDir*(fs.cloudSpeed/100f);
                            s.y += s.yDir*(fs.cloudSpeed/100f);
                            s.z += s.zDir*(fs.cloudSpeed/100f);

                            // visible at the previous offset but not at the current one: shift along with the scroll
                            if (s.z < -3 && isVisible(s.x, s.y, s.z, 0, 0, lastOffsetX, 0) &&
                                    !isVisible(s.x, s.y, s.z, 0, 0)) {
                                // The division is the sign of the scroll delta, and z*aspect is
                                // minus one view width at that depth, so scrolling right moves the
                                // particle a full view width left. The delta cannot be zero here,
                                // because both visibility tests would then agree.
                                s.x -= Math.abs(realOffsetX-lastOffsetX)/(realOffsetX-lastOffsetX) * (s.z*aspect);
                                continue;
                            }

                            // out of frame: respawn far away until the new position is in frame
                            while (s.z >= 0 ||
                                    s.y < s.z *.15f - 2.43f ||
                                    s.x - realOffsetX < s.z*aspect*.5f ||
                                    s.x - realOffsetX > -s.z*aspect*.5f ||
                                    s.y > -s.z*.4f) {
                                // zDir is positive, so particles approach the camera until z
                                // reaches 0. Each retry reseeds and forces z to -35, and the loop
                                // repeats until the ground, top and side bounds all pass at that
                                // depth.
                                newSeed(s);
                                s.z = -35f;
                            }
                        }
                    }
                }
            }

            synchronized (this) {
                try {
                    // Uses Sprite's own ordering; a failed sort is printed and the list keeps its
                    // previous order.
                    Collections.sort(sprites);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * z lies in (-23, -3], x spreads up to 2.5|z| either side of realOffsetX, and y lies in (1.2z,
     * 0], so -10 gives y in (-12, 0]. The final yDir is always .04.
     */
    public void newSeed(Particle s) {
        s.generateRandomPlane();
        s.z = -3 - rand.nextFloat() * 20f;
        s.x = realOffsetX + (rand.nextFloat() - .5f) * -s.z * 5f;
        s.y = rand.nextFloat() * -s.z * -1.2f;
        s.swayOffset = rand.nextInt(100);
        s.swaySpeed = .05f + rand.nextFloat() * .2f;
        s.xDir = -.05f + rand.nextFloat() * .1f;
        s.yDir = .04f + rand.nextFloat() * .08f;
        s.yDir = .04f;
        s.zDir = .19f + rand.nextFloat() * .3f;
    }

    /**
     * Used at first spawn: x within |z|/2 of 0, and y in [0, |z|), above the horizon instead of
     * below it.
     */
    public void randomSeed(Particle s) {
        newSeed(s);
        s.x = (rand.nextFloat() - .5f) * -s.z;
        s.y = rand.nextFloat() * -s.z;
    }

    @Override
    public void draw(GL10 gl) {

        //ground angle
        float groundAngle = fs.groundAngle/100f*.008f*fs.flowerSize;
        float groundHeight = (100 - fs.groundLevel) / 100f * 10f * .3f;

        ground.setSize(10*aspect, 10 * groundAngle);

        square.z = -10;
        // The square is stretched down until it overlaps 60% of the ground height, with no gap
        // above the tilted ground.
        square.setSize(10*aspect, 10 + groundHeight - (ground.height*.6f));
        square.y = getY(0, square.z, square.height) + ground.height * .6f - groundHeight;

        benchmark = true;
        maxBenchmarks = 100;
        super.draw(gl);

        int color = dayFader2.interval.getColor();
        float y;

        if (fs.silhouette) {
            color = 0xff000000;
        } else {
            if (timer > 3600000*6 && timer < 3600000*18) { //roughly daytime
                int offset = Math.abs(timer - 3600000*12);
                // timer is read as milliseconds into the day; at 9:00 the offset from noon is 3
                // hours, so percent is .25.
                float percent = offset / (3600000.f*12);
                color = Util.colorTransition(Color.WHITE,color,percent);
            }
            // Both paths blend the result once more with white at .7; silhouette mode skips all
            // tinting.
            color = Util.colorTransition(Color.WHITE,color,.7f);
        }

        y = getY(0, 10, ground.height) - groundHeight;
        gl.glLoadIdentity();
        gl.glTranslatef(0,y,-10);
        ground.setColor(color);
        ground.draw(gl);

        if (sprites!=null) {
            synchronized (this) {
                for (Sprite s : sprites) {
                    if (s == null || s.active == false)
                        continue;

                    gl.glLoadIdentity();

                    //get must left/right flower, depending on swipe direction
                    //and move that to left/right side of screen
                    if (s instanceof Flower) {
                        Flower f = (Flower)s;
                        // Deeper flowers rise by groundAngle per unit of depth beyond startZ and
                        // drop with ground level. Example: z -12, groundAngle .4 and groundLevel
                        // 40 give 3.2 - 2.16 = 1.04.
                        y = (Math.abs(s.z) - Math.abs(startZ)) * groundAngle;
                        y -= ((100 - fs.groundLevel)/100f) * Math.abs(s.z) * .3f;
                        gl.glTranslatef(0, y, 0);

                        // Moving half a plane height down, rotating, then moving back up makes the
                        // sway pivot below the plane's centre.
                        gl.glTranslatef(s.x - realOffsetX,
                                getY(.05f, s.z, s.plane.height) - (groundAngle) - (s.plane.height*.5f),
                                s.z);

                        if (width > height) {
                            // At swayLevel 100 the tilt peaks at 8 degrees in landscape and 18 in
                            // portrait; the 80 forced in init gives 6.4 and 14.4.
                            gl.glRotatef(f.sway * 8f * (fs.swayLevel/100f), 0, 0, 1);
                        } else {
                            gl.glRotatef(f.sway * 18f * (fs.swayLevel/100f), 0, 0, 1);
                        }
                        gl.glTranslatef(0, s.plane.height*.5f, 0);

                        //send flowers to other side if out of frame
                        if (!fs.randomFlowerOrder) {
                            if (isVisible(s.x, s.y, s.z, s.plane.width, s.plane.height)) {
                                s.visible = true;
                                s.plane.setColor(color);
                                s.plane.draw(gl);
                            } else {
                                // A flower that left the frame on the side it is leaving moves one
                                // column spacing past the opposite end of its row. The row's end
                                // flower is skipped, so a row never wraps onto itself.
                                if (realOffsetX < offsetX) {
                                    if (f.x - realOffsetX < 0) {
                                        Flower mostRight = getMostRight(f.row);
                                        if (mostRight == f)
                                            continue;
                                        f.x = mostRight.x + plantXDistance * -f.z;
                                    }
                                } else if (realOffsetX > offsetX) {
                                    if (f.x - realOffsetX > 0) {
                                        Flower mostLeft = getMostLeft(f.row);
                                        if (mostLeft == f)
                                            continue;
                                        f.x = mostLeft.x - plantXDistance * -f.z;
                                    }
                                }
                            }
                        } else {
                            if (isVisible(s.x, s.y, s.z, s.plane.width, s.plane.height)) {
                                s.visible = true;
                                s.plane.setColor(color);
                                s.plane.draw(gl);
                            } else {
                                if (realOffsetX < offsetX) {
                                    // Random layout has no rows, so a hidden flower is moved near
                                    // the screen edge at its own depth, on the side chosen by how
                                    // realOffsetX compares with offsetX.
                                    s.x = realOffsetX + Math.abs(s.z) * aspect * .415f + s.plane.width * .5f;
                                } else {
                                    s.x = realOffsetX - Math.abs(s.z) * aspect * .415f - s.plane.width * .7f;
                                }
                            }
                        }
                        continue;
                    }


                    if (s instanceof Particle) {
                        gl.glTranslatef(s.x - realOffsetX, s.y, s.z);
                        // Particles tilt up to 30 degrees each way, pivoting .2 units above the
                        // drawn plane.
                        gl.glRotatef(((Particle)s).sway * 30, 0, 0, 1);
                        gl.glTranslatef(0,-.2f,0);
                        s.plane.setColor(color);
                        s.plane.draw(gl);
                        continue;
                    }



                    if (s instanceof Grass) {
                        if (fs.showGrass) {
                            s.plane.setColor(color);
                            fillDraw(gl,s);
                        }
                        continue;
                    }


                    if (s instanceof Background) {
                        if (fs.showBackground) {
                            // Depth and height are recomputed every frame with the flower ground
                            // formula, so changes to backgroundDistance or groundLevel apply
                            // without replanting.
                            s.z = -Math.abs(fs.maxDistance) - Math.abs(fs.backgroundDistance);
                            float cameraY = .05f;
                            y = groundAngle * (Math.abs(s.z) - Math.abs(startZ));
                            y -= ((100 - fs.groundLevel)/100f) * Math.abs(s.z) * .3f;
                            y = getY(cameraY,s.z,s.plane.height) + y - (groundAngle);
                            s.y = y;
                            s.plane.setColor(color);
                            fillDraw(gl, s);
                        }
                        continue;
                    }
                }
            }
        }

        gl.glLoadIdentity();
        // Leaves the modelview at a plain -5 z translation for whatever draws next.
        gl.glTranslatef(0, 0, -5);
    }

    /**
     * Scans active flowers in the given row; on equal x the first one found is kept, and it
     * returns null when the row has none.
     */
    public Flower getMostRight(int row) {
        Flower mostRight = null;
        for (Sprite sprite : sprites) {
            if (sprite == null || sprite.active==false)
                continue;
            if (!(sprite instanceof Flower))
                continue;
            Flower f = (Flower)sprite;
            if (f.row == row) {
                if (mostRight == null) {
                    mostRight = f;
                }
                if (f.x > mostRight.x) {
                    mostRight = f;
                }
            }
        }
        return mostRight;
    }

    public Flower getMostLeft(int row) {
        Flower mostLeft = null;
        for (Sprite sprite : sprites) {
            if (sprite == null || sprite.active==false)
                continue;
            if (!(sprite instanceof Flower))
                continue;
            Flower f = (Flower)sprite;
            if (f.row == row) {
                if (mostLeft == null) {
                    mostLeft = f;
                }
                if (f.x < mostLeft.x) {
                    mostLeft = f;
                }
            }
        }
        return mostLeft;
    }

    /**
     * Picks the rightmost flower for a positive direction and the leftmost otherwise; unlike the
     * two methods above, it also counts inactive flowers.
     */
    public Flower getFarthest(int row, int direction) {
        Flower f = null;
        for (Sprite s : sprites) {
            if (s instanceof Flower && ((Flower)s).row == row) {
                if (f == null)
                    f = (Flower) s;

                if (direction > 0) {
                    if (s.x > f.x)
                        f = (Flower)s;
                } else {
                    if (s.x < f.x)
                        f = (Flower)s;
                }
            }
        }
        return f;
    }

    @Override
    public void loadSettings() {
        Log.d("dandelions", "load settings");
        super.loadSettings();
    }

    /**
     * Ignored before init. Otherwise it rebuilds sprites only when counts changed, rescales
     * flowers, and replants when the layout mode was toggled.
     */
    @Override
    public void applySettings() {
        if (!initialized)
            return;
        super.applySettings();
        initSprites();
        setFlowerSize();
        if (randomFlowerOrder != fs.randomFlowerOrder)
            plantFlowers();
    }

    @Override
    public void setOffset(float x, float y) {
        // Offset-based scrolling is ignored while swipe scrolling is on. Example: x .5 at
        // scrollSpeed 100 passes 2.5.
        if (fs.swipeScroll)
            return;
        super.setOffset(x * 5 * (fs.scrollSpeed/100f), y * 5 * (fs.scrollSpeed/100f));
    }

    @Override
    public void swipe(float x, float y) {
        if (!fs.swipeScroll)
            return;
        // Swipes are clamped to 300 either way, so a full-strength swipe at scrollSpeed 100 moves
        // offsetX by at most 2.5, opposite to the swipe direction.
        if (x > 300)
            x = 300;
        if (x < -300)
            x = -300;
        offsetX -= (x / 600) * 5 * (fs.scrollSpeed/100f);
        offsetY -= (y / 600) * 5 * (fs.scrollSpeed/100f);
    }

    @Override
    public boolean isVisible(float x, float y, float z, float w, float h) {
        // Checks against realOffsetX, the offset the frame is drawn with.
        return isVisible(x,y,z,w,h,realOffsetX,0);
    }

    @Override
    public boolean isVisible(float x, float y, float z, float w, float h, float offsx, float offsy) {
        // Horizontal half-width is .5|z|*aspect, widened by half the sprite width; only a top
        // limit of .4|z| is tested, and h is unused. Example: z -10 and aspect .5625 give x within
        // 2.81 of offsx.
        return z < 0 && x - offsx + w*.5f > aspect*z*.5f && x - offsx - w*.5f < -z*aspect*.5f && y < -z*.4f;
    }

    public void setFlowerSize() {
        Plane p[] = drawables.getPlanes(Flower.class);
        for (Plane f : p) {
            // Example: flowerSize 50 makes each plane twice its original size; flower y values are
            // then recomputed so bases stay on the ground.
            f.setSize(f.origWidth * 4.f * (fs.flowerSize/100f), f.origHeight * 4.f * (fs.flowerSize/100f));
        }
        if (sprites!=null) {
            for (Sprite s : sprites) {
                if (s instanceof Flower) {
                    s.y = getY(.09f, s.z, s.plane);
                }
            }
        }
    }

    /**
     * Removal is collected first and applied with removeAll, since removing inside the for-each
     * would throw ConcurrentModificationException; the method takes no lock of its own.
     */
    public void removeSprites(Class spriteClass) {
        ArrayList<Sprite> removeList = new ArrayList<Sprite>();
        for (Sprite sprite : sprites) {
            if (spriteClass.isInstance(sprite)) {
                removeList.add(sprite);
            }
        }
        sprites.removeAll(removeList);
        removeList.clear();
    }
}
