/*
 * Holds a drawable's position, rotation and plane, and orders sprites by ascending z so they can
 * be sorted by depth.
 */
package com.fenrovo.opengl;

public class Sprite implements Comparable<Sprite>
{
	public OpenGLEngine engine;
	public Image image;
	public Plane plane;
	public boolean active;
	public float z;
	public float x;
	public float y;
	public float xRot;
	public float yRot;
	public float zRot;
	public boolean visible;

	public Sprite(OpenGLEngine ogle)
	{
		engine = ogle;
		active = true;
	}

	public Sprite(OpenGLEngine ogle, Plane p)
	{
		this(ogle);
		// The plane is keyed by the runtime class, the same key generateRandomPlane passes to
		// getRandom.
		engine.drawables.add(this.getClass(), p);
		plane = p;
	}

	public void tick() {}
	
	public void move(float direction)
	{
		// The shift scales with depth, so with aspect 1.5, direction 1 and z 2, x drops by 1.5.
		x -= engine.aspect * direction * 0.5f * z;
	}
	
	@Override
	public int compareTo(Sprite another)
	{
		if (z < another.z) return -1;
		if (z > another.z) return 1;
		return 0;
	}

	/**
	 * Copies position, plane and visibility only, leaving rotations, image and active unchanged.
	 */
	public void copy(Sprite s)
	{
		s.x = x;
		s.y = y;
		s.z = z;
		s.plane = plane;
		s.visible = visible;
	}

	public void generateRandomPlane()
	{
		plane = engine.drawables.getRandom(getClass());
	}
}
