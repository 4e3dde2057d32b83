/*
 * Stores an axis-aligned box and tests overlap as a rectangle when type is 3, or otherwise as a
 * circle inscribed at (x, y) with diameter w. intersects and intersectsRect choose one of three
 * static tests from the shape types, and intersectsRect passes its bare rectangle through the
 * shared scratch instance. paint draws the shape, and fillHits and ensureCapacity let callers
 * collect copies into reusable arrays.
 */
package main;

import javax.microedition.lcdui.Graphics;

//A collision shape: a rectangle (type 3) or a circle, with a tag for identification.
public class Hitbox extends Entity
{
	public int		x;
	public int		y;
	public int		w;
	public int		h;
	public int		type		= 3;
	public int		tag;
	public boolean	filled;
	public boolean	hasColor;
	public int		color;

	/**
	 * intersectsRect overwrites this on every circle test, so a caller holding it sees its fields
	 * change.
	 */
	public static final Hitbox scratch = new Hitbox();
	/**
	 * SpriteLayer.hitTest reads the tag from here when an animated slot reports a collision.
	 */
	public static Hitbox lastHit;
	public static Hitbox spareHit;


	/**
	 * Copies the geometry, the tag and the type only, so the target keeps its own filled, hasColor
	 * and color.
	 */
	public void copyTo(Hitbox target)
	{
		target.x = x;
		target.y = y;
		target.w = w;
		target.h = h;
		target.tag = tag;
		target.type = type;
	}


	public boolean intersects(Hitbox other) //Shape-aware overlap test against another Hitbox
	{
		if (type == 3)
		{
			if (other.type == 3)
			{
				// The comparisons are strict, so boxes that only share an edge do not overlap, and
				// a box with zero or negative size never overlaps anything.
				return other.w + other.x > x && other.h + other.y > y && x + w > other.x && y + h > other.y && other.w > 0 && other.h > 0 && w > 0 && h > 0;
			}
			// A circle's radius is half its width, rounded down, and its centre lies r in from the
			// top-left corner; w = 9 gives r = 4 and a centre at (x + 4, y + 4).
			int r = other.w >> 1;
			return circleRectOverlap(other.x + r, other.y + r, r, this);
		}
		if (other.type == 3)
		{
			int r = w >> 1;
			return circleRectOverlap(x + r, y + r, r, other);
		}
		int r = w >> 1;
		int cx = x + r;
		int cy = y + r;
		int or = other.w >> 1;
		return circlesOverlap(cx, cy, r, other.x + or, other.y + or, or);
	}


	public boolean intersectsRect(int rx, int ry, int rw, int rh) //Shape-aware overlap test against a bare rectangle
	{
		if (type == 3)
		{
			return rw + rx > x && rh + ry > y && x + w > rx && y + h > ry && rw > 0 && rh > 0 && w > 0 && h > 0;
		}
		int r = w >> 1;
		int cx = x + r;
		int cy = y + r;
		scratch.x = rx;
		scratch.y = ry;
		scratch.w = rw;
		scratch.h = rh;
		return circleRectOverlap(cx, cy, r, scratch);
	}


	public boolean isEmpty()
	{
		return w > 0 && h > 0 ? false : true;
	}


	public String toString()
	{
		return new StringBuffer("x,y:").append(x).append(",").append(y).append(", WxH:").append(w).append(",").append(h).toString();
	}


	/**
	 * Moves the box by (dx, dy) only while paint runs, then puts x and y back.
	 */
	public void paintAt(Graphics g, int dx, int dy, int index)
	{
		x += dx;
		y += dy;
		paint(g);
		x -= dx;
		y -= dy;
	}


	public void paint(Graphics g)
	{
		// Outlines use w - 1 and h - 1 because MIDP draw calls cover one pixel more than the size
		// they are given; the caller's colour is restored afterwards.
		if (w > 0 && h > 0)
		{
			int tmp = 0;
			if (hasColor)
			{
				tmp = g.getColor();
				g.setColor(color);
			}
			if (type == 4)
			{
				if (filled)
				{
					g.fillArc(x, y, w - 1, h - 1, 0, 360);
				}
				else
				{
					g.drawArc(x, y, w - 1, h - 1, 0, 360);
				}
			}
			else if (filled)
			{
				g.fillRect(x, y, w, h);
			}
			else
			{
				g.drawRect(x, y, w - 1, h - 1);
			}
			if (hasColor)
			{
				g.setColor(tmp);
			}
		}
	}


	public int getWidth(int index)
	{
		return w;
	}


	public int getHeight(int index)
	{
		return h;
	}


	public int getType()
	{
		return type;
	}


	public static boolean circlesOverlap(int x1, int y1, int r1, int x2, int y2, int r2)
	{
		int dx = x1 - x2;
		int dy = y1 - y2;
		int d2 = dx * dx + dy * dy;
		int r = r1 + r2;
		return d2 <= r * r;
	}


	/**
	 * Compares the circle centre with the rectangle centre on each axis. Example: rect (0, 0, 10,
	 * 10) and circle centre (14, 5) with r 5 give halfW 5, dx 9 and dy 0; neither axis rejects, dx
	 * is more than 5, but dy ≤ 5, so the result is true.
	 */
	public static boolean circleRectOverlap(int cx, int cy, int r, Hitbox rc)
	{
		int halfW = rc.w >> 1;
		int halfH = rc.h >> 1;
		int dx = Math.abs(cx - rc.x - halfW);
		int dy = Math.abs(cy - rc.y - halfH);
		if (dx > halfW + r)
		{
			return false;
		}
		if (dy > halfH + r)
		{
			return false;
		}
		if (dx <= halfW)
		{
			return true;
		}
		if (dy <= halfH)
		{
			return true;
		}
		int cornerX = dx - halfW;
		int cornerY = dy - halfH;
		int cornerDist = cornerX * cornerX + cornerY * cornerY;
		return cornerDist <= r * r;
	}


	/**
	 * Replaces a null or too-small array with a new one of at least four fresh Hitboxes and drops
	 * the old contents; a null array with count 2 gives length 4.
	 */
	public static Hitbox[] ensureCapacity(Hitbox[] buffer, int count)
	{
		if (buffer == null || buffer.length < count)
		{
			buffer = new Hitbox[Math.max(4, count)];
			for (int j = 0; j < buffer.length; j++)
			{
				buffer[j] = new Hitbox();
			}
			return buffer;
		}
		return buffer;
	}


	public int hasArea()
	{
		return w > 0 && h > 0 ? 1 : 0;
	}


	/**
	 * A negative tag matches any tag. Only a non-empty match is copied into buffer[0], so
	 * buffer[0] must already hold a Hitbox.
	 */
	public int fillHits(int index, Hitbox[] buffer, int tag)
	{
		int matches = w > 0 && h > 0 && (tag < 0 || tag == this.tag) ? 1 : 0;
		if (matches == 1 && buffer.length >= 1)
		{
			copyTo(buffer[0]);
		}
		return matches;
	}
}
