package main;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite definition: frames with their boxes and rectangles, and
 * animations over the frames (see {@link Resources} for the format). A frame
 * past the last is the last one; an animation that the data does not name
 * shows the frame of its number and loops.
 */
public class FrameSet
{
	private final short[][]	boxes;
	private final int[][]	rects;
	private final int[][]	animations;
	private final Image2[]	frames;
	private boolean			outlined;


	public FrameSet(int id)
	{
		Vector lines = Resources.readLines(id);
		boxes = Resources.frameBoxes(lines);
		frames = new Image2[boxes.length];
		rects = new int[boxes.length][0];
		Vector anims = new Vector();
		int frame = -1;
		for (int j = 0; lines != null && j < lines.size(); j++)
		{
			String[] w = Resources.words((String) lines.elementAt(j));
			int[] values = new int[w.length - 1];
			for (int k = 1; k < w.length; k++)
			{
				values[k - 1] = w[0].equals("anim") && k == 2 ? (w[k].equals("once") ? 1 : 0) : Integer.parseInt(w[k]);
			}
			if (w[0].equals("frame"))
			{
				frame++;
			}
			else if (w[0].equals("rect"))
			{
				int[] list = new int[rects[frame].length + 5];
				System.arraycopy(rects[frame], 0, list, 0, rects[frame].length);
				System.arraycopy(values, 0, list, rects[frame].length, 5);
				rects[frame] = list;
			}
			else if (w[0].equals("anim"))
			{
				anims.addElement(values);
			}
			else if (w[0].equals("outline"))
			{
				outlined = true;
			}
		}
		animations = new int[anims.size()][];
		anims.copyInto(animations);
	}


	private int clamp(int frame)
	{
		return Math.max(0, Math.min(frame, boxes.length - 1));
	}


	public Image2 getFrame(int frame)
	{
		frame = clamp(frame);
		if (frames[frame] == null)
		{
			short[] b = boxes[frame];
			frames[frame] = new Image2(this, frame, new int[] { b[0], b[1], b[2], b[3] });
		}
		return frames[frame];
	}


	/** Draws the blank placeholder of a frame: the outline of its box, and dimmer of its rectangles where the bank asks for it. */
	public void drawFrame(Graphics g, int frame, int x, int y, int flags)
	{
		Image2 image = getFrame(frame);
		if (image.width > 0 && image.height > 0)
		{
			int color = g.getColor();
			g.setColor(0x808080);
			g.drawRect(x + image.getX(flags), y + image.getY(flags), image.width - 1, image.height - 1);
			g.setColor(color);
		}
		if (outlined)
		{
			int[] r = rects[clamp(frame)];
			int color = g.getColor();
			g.setColor(0x484848);
			for (int i = 0; i < r.length; i += 5)
			{
				g.drawRect(x + r[i], y + r[i + 1], r[i + 2] - 1, r[i + 3] - 1);
			}
			g.setColor(color);
		}
	}


	public int frameArea(int frame)
	{
		Image2 image = getFrame(frame);
		return image.width > 0 && image.height > 0 ? 1 : 0;
	}


	public int getRectCount(int frame)
	{
		return rects[clamp(frame)].length / 5;
	}


	/** Copies all rectangles of a frame, five ints each: x, y, w, h, tag. */
	public void copyRects(int frame, int flags, int[] out)
	{
		System.arraycopy(rects[clamp(frame)], 0, out, 0, rects[clamp(frame)].length);
	}


	/** Copies rectangle {@code index} of a frame into out; returns 0 if it has none. */
	public int collideFrame(int frame, int flags, int[] out, int index)
	{
		if (index >= getRectCount(frame))
		{
			return 0;
		}
		System.arraycopy(rects[clamp(frame)], index * 5, out, 0, 5);
		return 1;
	}


	/** Copies rectangle {@code index} of a frame into out[0]; returns 0 if it has none. */
	public int collideFrameList(int frame, int flags, Hitbox[] out, int index)
	{
		int[] rect = new int[5];
		if (collideFrame(frame, flags, rect, index) == 0)
		{
			return 0;
		}
		out[0].x = rect[0];
		out[0].y = rect[1];
		out[0].w = rect[2];
		out[0].h = rect[3];
		out[0].tag = rect[4];
		out[0].type = 3;
		return 1;
	}


	/** The frame that animation {@code anim} shows {@code elapsed} ms after it started. */
	public int animationFrame(int anim, int elapsed)
	{
		if (anim < 0 || anim >= animations.length)
		{
			return anim;
		}
		int[] a = animations[anim];
		int step = elapsed / Math.max(1, a[0]);
		int count = a.length - 2;
		return a[2 + (a[1] == 1 ? Math.min(step, count - 1) : step % count)];
	}


	/** How long animation {@code anim} plays, in ms, or -1 if it loops. */
	public int animationLength(int anim)
	{
		if (anim < 0 || anim >= animations.length || animations[anim][1] == 0)
		{
			return -1;
		}
		return animations[anim][0] * (animations[anim].length - 2);
	}
}
