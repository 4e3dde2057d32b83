/*
 * Describes one frame of a FrameSet together with its bounding box, and hands drawing, collision
 * and area queries to the owning FrameSet by frame index.
 */
package main;

import javax.microedition.lcdui.Graphics;

public class Image2 extends Entity
{
  Image2(FrameSet frames, int frame, int[] bounds)
  {
    owner = frames;
    frameIndex = (short) frame;
    left = (short) bounds[0];
    top = (short) bounds[1];
    width = (short) bounds[2];
    height = (short) bounds[3];
  }
  
  public int getX(int flags)
  {
    if ((flags & 0x2) == 0) return left;
    // Bit 0x2 mirrors horizontally: the box's far edge becomes the new left, e.g. left -5 and
    // width 20 give -15.
    return -(left + width);
  }

  public int getY(int flags)
  {
    // Bit 0x1 mirrors vertically in the same way.
    if ((flags & 0x1) == 0) return top;
    return -(top + height);
  }

  public int getWidth(int flags)
  {
    return width;
  }

  public int getHeight(int flags)
  {
    return height;
  }

  public int getType()
  {
    return 1;
  }

  public void draw(Graphics g, int x, int y, int flags)
  {
    owner.drawFrame(g, frameIndex, x, y, flags);
  }

  public int collide(int flags, int[] results, int index)
  {
    return owner.collideFrame(frameIndex, flags, results, index);
  }

  public int collideList(int flags, Hitbox[] out, int index)
  {
    return owner.collideFrameList(frameIndex, flags, out, index);
  }
  
  public int hasArea()
  {
    // A negative frame index reports no area instead of querying the owner.
    return frameIndex < 0 ? 0 : owner.frameArea(frameIndex);
  }

  private final FrameSet owner;
  private final short frameIndex;
  public final short left;
  public final short top;
  public final short width;
  public final short height;
}
