package com.fenrovo.opengl;

/**
 * A GL texture name.
 */
public class Texture
{
	/**
	 * Matched against the texture bound at each recorded draw.
	 */
	public int textureId;

	public Texture(int textureId)
	{
		this.textureId = textureId;
	}
}
