package main;

import javax.microedition.lcdui.Graphics;

/**
 * A node that a {@link SpriteLayer} holds: an image frame ({@link Sprite},
 * type 0), a frame of a sprite definition ({@link Image2}, type 1), an
 * animation ({@link ItemMarker}, type 2) or a shape ({@link Hitbox}).
 */
public abstract class Entity
{
	public abstract int getType();


	public abstract int getWidth(int flags);


	public abstract int getHeight(int flags);


	public void draw(Graphics g, int x, int y, int flags)
	{
	}


	public void paintAt(Graphics g, int x, int y, int flags)
	{
		draw(g, x, y, flags);
	}
}
