package com.fenrovo.opengl;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A quad of width x height centred on the current origin, textured with a bitmap when it has one
 * and drawn in its colour.
 */
public class Plane
{
	public Texture texture;
	public float width, height;
	public float origWidth, origHeight;
	public float y, z;
	public float red = 1, green = 1, blue = 1, alpha = 1;

	/**
	 * Direct buffers in native byte order, as GL reads them outside the Java heap.
	 */
	private final FloatBuffer vertices = floatBuffer(12);
	private final FloatBuffer texCoords = floatBuffer(8);

	/**
	 * Uploads the bitmap as a texture at once, so the caller may recycle it afterwards; a null
	 * bitmap gives a plane without texture. repeatX and repeatY tell how often the texture repeats
	 * across and down.
	 */
	public Plane(GL10 gl, Bitmap bitmap, float width, float height, int repeatX, int repeatY)
	{
		origWidth = width;
		origHeight = height;
		setSize(width, height);
		// Bitmaps load top row first, so the bottom vertices take t = repeatY and the image comes
		// out upright.
		texCoords.put(new float[] {0, repeatY, repeatX, repeatY, 0, 0, repeatX, 0}).position(0);
		if (bitmap != null) {
			int[] ids = new int[1];
			gl.glGenTextures(1, ids, 0);
			texture = new Texture(ids[0]);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			// REPEAT only when the texture tiles. Otherwise clamping stops linear filtering from
			// blending in texels from the opposite edge.
			int wrap = repeatX > 1 || repeatY > 1 ? GL10.GL_REPEAT : GL10.GL_CLAMP_TO_EDGE;
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrap);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrap);
			// Uploads into the texture just bound. This needs a current GL context, so planes must
			// be built on the GL thread.
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		}
	}

	private static FloatBuffer floatBuffer(int floats)
	{
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public void setSize(float w, float h)
	{
		// Only width and height change; origWidth and origHeight keep the constructor's size.
		width = w;
		height = h;
		float x = w / 2, y = h / 2;
		// Vertex order bottom-left, bottom-right, top-left, top-right gives the strip's two
		// triangles.
		vertices.put(new float[] {-x, -y, 0, x, -y, 0, -x, y, 0, x, y, 0}).position(0);
	}

	public void setColor(int argb)
	{
		setColor(((argb >> 16) & 0xff) / 255f, ((argb >> 8) & 0xff) / 255f, (argb & 0xff) / 255f,
				((argb >>> 24) & 0xff) / 255f);
	}

	public void setColor(float r, float g, float b, float a)
	{
		red = r;
		green = g;
		blue = b;
		alpha = a;
	}

	public void draw(GL10 gl)
	{
		// The blend function expects colours premultiplied by alpha, as textures of Android bitmaps
		// are.
		gl.glColor4f(red * alpha, green * alpha, blue * alpha, alpha);
		if (texture == null) {
			// Untextured planes draw flat colour. Texturing is switched back on afterwards, since
			// onSurfaceCreated leaves it on for every other plane.
			gl.glDisable(GL10.GL_TEXTURE_2D);
		} else {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.textureId);
		}
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		if (texture == null) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
		}
	}
}
