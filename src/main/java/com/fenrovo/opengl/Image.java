package com.fenrovo.opengl;

/**
 * An image resource with the size its plane is made with.
 */
public class Image
{
	public float x;
	public float y;
	public int resourceId;
	public float width;
	public float height;

	/**
	 * Stores values as given; width and height are what its plane is built with.
	 */
	public Image(float x, float y, int resourceId, float width, float height)
	{
		this.x = x;
		this.y = y;
		this.resourceId = resourceId;
		this.width = width;
		this.height = height;
	}
}
