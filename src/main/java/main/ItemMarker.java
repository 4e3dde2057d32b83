package main;

import javax.microedition.lcdui.Graphics;

/** An animation of a sprite definition at a position: the type 2 node of a {@link SpriteLayer}. */
public class ItemMarker extends Entity
{
	private FrameSet	spriteSet;
	private int			animation;
	private int			elapsed;
	private int			posX;
	private int			posY;


	public int getType()
	{
		return 2;
	}


	public void setSpriteSet(FrameSet spriteSet)
	{
		this.spriteSet = spriteSet;
	}


	/** Starts animation {@code animation} from its beginning. */
	public void setAnimFrame(int animation)
	{
		this.animation = animation;
		elapsed = 0;
	}


	public int getAnimation()
	{
		return animation;
	}


	/** Holds the animation for {@code delay} ms before it plays. */
	public void setDelay(int delay)
	{
		// Negative until the delay has passed; frame() clamps to 0, so the first frame shows
		// during the delay.
		elapsed = -delay;
	}


	public void update(int millis)
	{
		elapsed += millis;
	}


	/** The ms left until the animation ends: 0 once it has, -1 if it loops. */
	public int getTimeLeft()
	{
		int length = spriteSet.animationLength(animation);
		// A negative length marks a loop. The delay adds to the time left: length 500 and delay
		// 200 give 700.
		return length < 0 ? -1 : Math.max(0, length - elapsed);
	}


	private int frame()
	{
		return spriteSet.animationFrame(animation, Math.max(0, elapsed));
	}


	public void setPosX(int x)
	{
		posX = x;
	}


	public void setPosY(int y)
	{
		posY = y;
	}


	public int getPosX()
	{
		return posX;
	}


	public int getPosY()
	{
		return posY;
	}


	public int getWidth(int flags)
	{
		return spriteSet.getFrame(frame()).getWidth(flags);
	}


	public int getHeight(int flags)
	{
		return spriteSet.getFrame(frame()).getHeight(flags);
	}


	public void paintAt(Graphics g, int x, int y, int flags)
	{
		spriteSet.drawFrame(g, frame(), posX + x, posY + y, flags);
	}


	public int getHitCount()
	{
		return spriteSet.getRectCount(frame());
	}


	/** Copies the rectangles of the shown frame, relative to the position. */
	public void copyRects(int[] out)
	{
		spriteSet.copyRects(frame(), 0, out);
	}


	public void getRect(int[] out, int index)
	{
		spriteSet.collideFrame(frame(), 0, out, index);
	}


	public void getHitboxes(Hitbox[] out, int index)
	{
		spriteSet.collideFrameList(frame(), 0, out, index);
	}


	/** True if a rectangle of the shown frame meets {@code collider}; that rectangle is left in {@link Hitbox#lastHit}. */
	public boolean collides(Hitbox collider)
	{
		// A new Hitbox each call, so the one left in lastHit is not changed by a later call.
		Hitbox[] box = { new Hitbox() };
		for (int j = 0; j < getHitCount(); j++)
		{
			getHitboxes(box, j);
			// The frame's rects are relative to the position, so posX and posY are added;
			// paintAt's offsets are not.
			if (collider.intersectsRect(box[0].x + posX, box[0].y + posY, box[0].w, box[0].h))
			{
				Hitbox.lastHit = box[0];
				return true;
			}
		}
		return false;
	}
}
