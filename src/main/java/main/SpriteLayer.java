/*
 * Draws an ordered list of slots held in parallel arrays, with per-slot offsets, clip rectangles
 * and frame indices. A slot holds an image frame (type 0), a sprite-set frame (type 1) or an
 * animated ItemMarker (type 2). allocate sizes the arrays; the place methods then fill a given
 * slot and the add methods append at spriteCount. Resources are loaded through resources and
 * released again by removeAt and release. draw paints the background, the fill rectangles and then
 * the slots, tick advances animated slots, and the hit methods convert frame rectangles to screen
 * coordinates for collision tests.
 */
package main;

import javax.microedition.lcdui.Graphics;

public class SpriteLayer extends Widget
{
	/**
	 * When true, draw first covers the 320 by 240 screen with backColor or a gradient.
	 */
	protected boolean				fillBackground;
	/**
	 * draw and tick visit only the slots below this count; the place methods leave it unchanged.
	 */
	protected int					spriteCount			= 0;
	protected int					capacity			= 0;
	/**
	 * Per-slot x and y, added when painting and when reporting rectangles. Animated slots keep
	 * their position in the marker instead, and placeAnimation sets these to zero.
	 */
	protected int[][]				offsets;
	protected int[]					frameIndex;
	protected int					backColor			= 0xE3CA83;
	protected int					backColorTarget		= 0xE3CA83;
	/**
	 * Each slot's index into resources.imageFrames and its sprite-set index, both set to -1 once
	 * the slot is cleared.
	 */
	protected int[]					resourceIndex;
	protected int[]					resourceGroup;
	protected ItemMarker[]			animSprites;
	protected Entity[]				nodes;
	protected int[][]				fillRects;
	protected int[]					fillColors;
	/**
	 * Per-slot clip as x, y, width and height; a zero width or height means the slot is drawn
	 * without clipping.
	 */
	protected int[][]				clipRects;
	/**
	 * Holds rectangles as groups of five ints: x, y, width, height and a fifth value that hitTest
	 * returns on a hit. getPixelRects replaces it for every occupied slot of type 0, 1 or 2.
	 */
	protected int[]					scratchBuffer		= new int[5];
	protected int[]					savedClip			= new int[4];


	public SpriteLayer()
	{
	}


	/**
	 * Must run before setFillRect; unset entries stay null and draw skips them.
	 */
	public void allocateFills(int count)
	{
		fillRects = new int[count][];
		fillColors = new int[count];
	}


	/**
	 * Copies rect so that later changes to the caller's array do not move the fill; draw uses only
	 * the first four values.
	 */
	public void setFillRect(int index, int[] rect, int color)
	{
		fillRects[index] = new int[rect.length];
		for (int j = 0; j < fillRects[index].length; j++)
		{
			fillRects[index][j] = rect[j];
		}
		fillColors[index] = color;
	}


	/**
	 * Copies only the first four values into the array that allocate created, so allocate must run
	 * first.
	 */
	public void setClipRect(int index, int[] rect)
	{
		for (int j = 0; j < 4; j++)
		{
			clipRects[index][j] = rect[j];
		}
	}


	/**
	 * Must run before any slot is placed. It replaces earlier arrays without releasing their
	 * resources, and every clip starts as the full 320 by 240 screen.
	 */
	public void allocate(int count)
	{
		capacity = count;
		nodes = new Entity[capacity];
		resourceIndex = new int[capacity];
		resourceGroup = new int[capacity];
		animSprites = new ItemMarker[capacity];
		offsets = new int[capacity][2];
		frameIndex = new int[capacity];
		clipRects = new int[capacity][5];
		for (int j = 0; j < capacity; j++)
		{
			clipRects[j][0] = 0;
			clipRects[j][1] = 0;
			clipRects[j][2] = 320;
			clipRects[j][3] = 240;
		}
	}


	public void placeTile(int slot, int tileIndex)
	{
		// The previous occupant's resource is released before the new one is loaded.
		removeAt(slot);
		resources.loadResource(tileIndex, -1);
		resourceIndex[slot] = resources.getLoadedImage();
		resourceGroup[slot] = resources.getLoadedSpriteSet();
		nodes[slot] = resources.imageFrames[resourceIndex[slot]][0];
		offsets[slot][0] = 0;
		offsets[slot][1] = 0;
		frameIndex[slot] = 0;
	}


	/**
	 * Appends without a bounds check, so spriteCount must stay below capacity.
	 */
	public void addTile(int tileIndex)
	{
		placeTile(spriteCount, tileIndex);
		spriteCount++;
	}


	public void placeSprite(int slot, int group, int imageId, int frame, int ox, int oy)
	{
		removeAt(slot);
		resources.loadResource(group, imageId);
		resourceIndex[slot] = resources.getLoadedImage();
		resourceGroup[slot] = resources.getLoadedSpriteSet();
		nodes[slot] = resources.spriteSets[resourceGroup[slot]].getFrame(frame);
		offsets[slot][0] = ox;
		offsets[slot][1] = oy;
		frameIndex[slot] = frame;
	}


	public void addSprite(int group, int imageId, int frame, int ox, int oy)
	{
		placeSprite(spriteCount, group, imageId, frame, ox, oy);
		spriteCount++;
	}


	public void placeAnimation(int slot, int group, int imageId, int startFrame, int ox, int oy)
	{
		removeAt(slot);
		resources.loadResource(group, imageId);
		resourceIndex[slot] = resources.getLoadedImage();
		resourceGroup[slot] = resources.getLoadedSpriteSet();
		// A new marker is made for each placement and carries ox and oy as its position, which is
		// why the slot's own offsets are zeroed.
		animSprites[slot] = new ItemMarker();
		animSprites[slot].setSpriteSet(resources.spriteSets[resourceGroup[slot]]);
		animSprites[slot].setAnimFrame(startFrame);
		animSprites[slot].setPosX(ox);
		animSprites[slot].setPosY(oy);
		nodes[slot] = animSprites[slot];
		offsets[slot][0] = 0;
		offsets[slot][1] = 0;
		frameIndex[slot] = startFrame;
	}


	public void addAnimation(int group, int imageId, int startFrame, int ox, int oy)
	{
		placeAnimation(spriteCount, group, imageId, startFrame, ox, oy);
		spriteCount++;
	}


	/**
	 * Ignores out-of-range or empty slots; an animated slot moves its marker, and any other slot
	 * changes its offsets.
	 */
	public void setOffset(int slot, int dx, int dy)
	{
		if (nodes.length > slot && nodes[slot] != null)
		{
			if (nodes[slot].getType() == 2)
			{
				animSprites[slot].setPosX(dx);
				animSprites[slot].setPosY(dy);
			}
			else
			{
				offsets[slot][0] = dx;
				offsets[slot][1] = dy;
			}
		}
	}


	public void setFrame(int slot, int frame)
	{
		// Does nothing when the slot already shows this frame. Otherwise it swaps the node to the
		// new frame for types 0 and 1, or tells the marker to play from that frame.
		if (nodes.length > slot && nodes[slot] != null && frameIndex[slot] != frame)
		{
			switch (nodes[slot].getType())
			{
				case 0:
					nodes[slot] = resources.imageFrames[resourceIndex[slot]][frame];
					frameIndex[slot] = frame;
					break;
				case 1:
					nodes[slot] = resources.spriteSets[resourceGroup[slot]].getFrame(frame);
					frameIndex[slot] = frame;
					break;
				case 2:
					animSprites[slot].setAnimFrame(frame);
					frameIndex[slot] = frame;
					break;
			}
		}
	}


	public int getOffsetX(int slot)
	{
		if (nodes.length > slot && nodes[slot] != null)
		{
			if (nodes[slot].getType() == 2)
			{
				return animSprites[slot].getPosX();
			}
			return offsets[slot][0];
		}
		return 0;
	}


	public int getOffsetY(int slot)
	{
		if (nodes.length > slot && nodes[slot] != null)
		{
			if (nodes[slot].getType() == 2)
			{
				return animSprites[slot].getPosY();
			}
			return offsets[slot][1];
		}
		return 0;
	}


	public int getWidth(int slot)
	{
		if (nodes.length > slot && nodes[slot] != null)
		{
			return nodes[slot].getWidth(0);
		}
		return 0;
	}


	public int getHeight(int slot)
	{
		if (nodes.length > slot && nodes[slot] != null)
		{
			return nodes[slot].getHeight(0);
		}
		return 0;
	}


	public int getFrame(int slot)
	{
		if (nodes.length > slot && nodes[slot] != null)
		{
			switch (nodes[slot].getType())
			{
				case 0:
					return frameIndex[slot];
				case 1:
					return frameIndex[slot];
				case 2:
					return frameIndex[slot];
			}
		}
		// -1 stands for an empty or out-of-range slot, or a node of some other type.
		return -1;
	}


	public void setAnimDelay(int slot, int delay)
	{
		if (nodes.length > slot && nodes[slot] != null)
		{
			switch (nodes[slot].getType())
			{
				case 2:
					animSprites[slot].setDelay(delay);
					break;
			}
		}
	}


	public int getGroup(int slot)
	{
		if (resourceGroup.length > slot)
		{
			return resourceGroup[slot];
		}
		return -1;
	}


	/**
	 * Builds screen-space rectangles for the slot's current frame: type 0 gives one rectangle from
	 * the image's hit size, and types 1 and 2 give the frame's rectangle list. Each is shifted by
	 * the slot offset, and animated slots also by the marker position. An empty or unknown slot
	 * returns the previous buffer unchanged.
	 */
	public int[] getPixelRects(int slot)
	{
		if (nodes.length > slot && nodes[slot] != null)
		{
			switch (nodes[slot].getType())
			{
				case 0:
					// Only four values are set, so the fifth stays 0.
					scratchBuffer = new int[5];
					scratchBuffer[0] = resources.imageFrames[resourceIndex[slot]][0].x + offsets[slot][0];
					scratchBuffer[1] = resources.imageFrames[resourceIndex[slot]][0].y + offsets[slot][1];
					scratchBuffer[2] = resources.imageFrames[resourceIndex[slot]][0].hitWidth;
					scratchBuffer[3] = resources.imageFrames[resourceIndex[slot]][0].hitHeight;
					break;
				case 1:
					scratchBuffer = new int[resources.spriteSets[resourceGroup[slot]].getRectCount(frameIndex[slot]) * 5];
					resources.spriteSets[resourceGroup[slot]].copyRects(frameIndex[slot], 0, scratchBuffer);
					for (int j = 0; j < resources.spriteSets[resourceGroup[slot]].getRectCount(frameIndex[slot]); j++)
					{
						// Example: a frame rectangle at (3, 4) in a slot offset by (10, 20) is
						// reported at (13, 24).
						scratchBuffer[j * 5] += offsets[slot][0];
						scratchBuffer[j * 5 + 1] += offsets[slot][1];
					}
					break;
				case 2:
					scratchBuffer = new int[animSprites[slot].getHitCount() * 5];
					animSprites[slot].copyRects(scratchBuffer);
					for (int j = 0; j < animSprites[slot].getHitCount(); j++)
					{
						scratchBuffer[j * 5] += animSprites[slot].getPosX() + offsets[slot][0];
						scratchBuffer[j * 5 + 1] += animSprites[slot].getPosY() + offsets[slot][1];
					}
					break;
			}
		}
		return scratchBuffer;
	}


	/**
	 * Returns the fifth value of the first rectangle that overlaps collider, or, for animated
	 * slots, the tag of the colliding Hitbox; otherwise it returns -1. Image slots (type 0) never
	 * report a hit.
	 */
	public int hitTest(int slot, Hitbox collider)
	{
		if (nodes.length > slot && nodes[slot] != null)
		{
			switch (nodes[slot].getType())
			{
				case 0:
					break;
				case 1:
					getPixelRects(slot);
					for (int j = 0; j < scratchBuffer.length / 5; j++)
					{
						if (collider.intersectsRect(scratchBuffer[j * 5], scratchBuffer[j * 5 + 1], scratchBuffer[j * 5 + 2], scratchBuffer[j * 5 + 3]))
						{
							return scratchBuffer[j * 5 + 4];
						}
					}
					break;
				case 2:
					if (animSprites[slot].collides(collider))
					{
						return Hitbox.lastHit.tag;
					}
					break;
				default:
					return -1;
			}
		}
		return -1;
	}


	/**
	 * Returns a new Hitbox on every call, and index is passed on to the sprite set or the marker.
	 * An empty or out-of-range slot yields an all-zero box, which isEmpty reports as empty.
	 */
	public Hitbox getHitbox(int slot, int index)
	{
		Hitbox[] hbBuffer = new Hitbox[1];
		hbBuffer[0] = new Hitbox();
		if (nodes.length > slot && nodes[slot] != null)
		{
			switch (nodes[slot].getType())
			{
				case 0:
					hbBuffer[0].x = resources.imageFrames[resourceIndex[slot]][0].x + resources.imageFrames[resourceIndex[slot]][0].offsetX;
					hbBuffer[0].y = resources.imageFrames[resourceIndex[slot]][0].y + resources.imageFrames[resourceIndex[slot]][0].offsetY;
					hbBuffer[0].w = resources.imageFrames[resourceIndex[slot]][0].hitWidth;
					hbBuffer[0].h = resources.imageFrames[resourceIndex[slot]][0].hitHeight;
					hbBuffer[0].tag = 0;
					break;
				case 1:
					resources.spriteSets[resourceGroup[slot]].collideFrameList(frameIndex[slot], 0, hbBuffer, index);
					break;
				case 2:
					animSprites[slot].getHitboxes(hbBuffer, index);
					hbBuffer[0].x += animSprites[slot].getPosX();
					hbBuffer[0].y += animSprites[slot].getPosY();
					break;
			}
			// The slot offset is added last, whatever the node type.
			hbBuffer[0].x += offsets[slot][0];
			hbBuffer[0].y += offsets[slot][1];
		}
		return hbBuffer[0];
	}


	/**
	 * Performs the same lookup as getHitbox, but writes into a fresh five-int array.
	 */
	public int[] getBoundsRect(int slot, int index)
	{
		int[] rect = new int[5];
		if (nodes.length > slot && nodes[slot] != null)
		{
			switch (nodes[slot].getType())
			{
				case 0:
					rect[0] = resources.imageFrames[resourceIndex[slot]][0].x + resources.imageFrames[resourceIndex[slot]][0].offsetX;
					rect[1] = resources.imageFrames[resourceIndex[slot]][0].y + resources.imageFrames[resourceIndex[slot]][0].offsetY;
					rect[2] = resources.imageFrames[resourceIndex[slot]][0].hitWidth;
					rect[3] = resources.imageFrames[resourceIndex[slot]][0].hitHeight;
					break;
				case 1:
					resources.spriteSets[resourceGroup[slot]].collideFrame(frameIndex[slot], 0, rect, index);
					break;
				case 2:
					animSprites[slot].getRect(rect, index);
					rect[0] += animSprites[slot].getPosX();
					rect[1] += animSprites[slot].getPosY();
					break;
			}
			rect[0] += offsets[slot][0];
			rect[1] += offsets[slot][1];
		}
		return rect;
	}


	public void setFillBackground(boolean fill)
	{
		fillBackground = fill;
	}


	/**
	 * Setting both ends to the same colour makes draw fill a solid colour instead of a gradient.
	 */
	public void setBackColor(int color)
	{
		backColor = color;
		backColorTarget = color;
	}


	/**
	 * Paints the background, then the fill rectangles, then the slots by index, so higher slots
	 * appear on top.
	 */
	public void draw(Graphics g)
	{
		if (fillBackground)
		{
			if (backColor == backColorTarget)
			{
				g.setColor(backColor);
				g.fillRect(0, 0, 320, 240);
			}
			else
			{
				// When the two colours differ, the gradient spans the screen starting from the
				// current translation.
				GraphicsUtil.fillGradient(g, g.getTranslateX(), g.getTranslateY(), 320, 240, backColor, backColorTarget);
			}
		}
		if (fillRects != null)
		{
			for (int j = 0; j < fillRects.length; j++)
			{
				if (fillRects[j] != null)
				{
					g.setColor(fillColors[j]);
					g.fillRect(fillRects[j][0], fillRects[j][1], fillRects[j][2], fillRects[j][3]);
				}
			}
		}
		int j = 0;
		while (j < spriteCount)
		{
			if (nodes[j] != null)
			{
				if (clipRects[j][2] != 0 && clipRects[j][3] != 0)
				{
					// save the current clip, draw clipped, then restore it
					savedClip[0] = g.getClipX();
					savedClip[1] = g.getClipY();
					savedClip[2] = g.getClipWidth();
					savedClip[3] = g.getClipHeight();
					g.setClip(clipRects[j][0], clipRects[j][1], clipRects[j][2], clipRects[j][3]);
					nodes[j].paintAt(g, offsets[j][0], offsets[j][1], 0);
					g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
				}
				else
				{
					nodes[j].paintAt(g, offsets[j][0], offsets[j][1], 0);
				}
			}
			j++;
		}
		// Leaves the clip at the full screen, whatever it was before draw was called.
		g.setClip(0, 0, 320, 240);
	}


	public void onShow()
	{
	}


	/**
	 * Does nothing while paused. Otherwise each animated slot advances by the frame time, and when
	 * its time runs out the slot steps to the next frame index.
	 */
	public void tick()
	{
		if (isPaused())
		{
			return;
		}
		for (int j = 0; j < spriteCount; j++)
		{
			if (nodes[j] != null && nodes[j].getType() == 2)
			{
				animSprites[j].update(Engine.screen.frameMillis);
				if (animSprites[j].getTimeLeft() == 0)
				{
					frameIndex[j]++;
					animSprites[j].setAnimFrame(frameIndex[j]);
				}
			}
		}
	}


	/**
	 * Unlike reset, calls releaseResource for every slot up to capacity, not just spriteCount, and
	 * marks the indices -1; spriteCount itself is kept.
	 */
	public void release()
	{
		if (nodes != null)
		{
			for (int j = 0; j < nodes.length; j++)
			{
				nodes[j] = null;
			}
		}
		if (animSprites != null)
		{
			for (int j = 0; j < animSprites.length; j++)
			{
				animSprites[j] = null;
			}
		}
		if (resourceGroup != null && resourceIndex != null)
		{
			for (int j = 0; j < resourceIndex.length; j++)
			{
				resources.releaseResource(resourceIndex[j], resourceGroup[j]);
				resourceGroup[j] = -1;
				resourceIndex[j] = -1;
			}
		}
	}


	/**
	 * Releases the slot's resource before clearing its references; an empty slot is left alone.
	 */
	public void removeAt(int slot)
	{
		if (nodes[slot] != null)
		{
			resources.releaseResource(resourceIndex[slot], resourceGroup[slot]);
			switch (nodes[slot].getType())
			{
				case 2:
					// animated slots also drop their marker, then fall through
					animSprites[slot] = null;
				case 0:
				case 1:
					resourceGroup[slot] = -1;
					resourceIndex[slot] = -1;
					break;
			}
			nodes[slot] = null;
		}
	}


	/**
	 * Clears every slot and spriteCount without calling releaseResource.
	 */
	public void reset()
	{
		spriteCount = 0;
		if (nodes != null)
		{
			for (int j = 0; j < nodes.length; j++)
			{
				nodes[j] = null;
			}
		}
		if (animSprites != null)
		{
			for (int j = 0; j < animSprites.length; j++)
			{
				animSprites[j] = null;
			}
		}
		if (resourceGroup != null && resourceIndex != null)
		{
			for (int j = 0; j < resourceIndex.length; j++)
			{
				resourceGroup[j] = -1;
				resourceIndex[j] = -1;
			}
		}
	}


	public void paintContents(Graphics g)
	{
		draw(g);
	}


	public void onVisibleFrame()
	{
		tick();
	}


	public void releaseResources()
	{
		release();
	}


	/** The first rectangle of the first slot: the tip of a pointer. */
	public Hitbox getHitbox()
	{
		// Reads slot 0 with index 0, so an empty slot 0 gives an all-zero box.
		return getHitbox(0, 0);
	}
}
