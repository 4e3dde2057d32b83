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
    return -(left + width);
  }

  public int getY(int flags)
  {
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

  public void draw(Graphics g, int x, int y, int anchor)
  {
    owner.drawFrame(g, frameIndex, x, y, anchor);
  }

  public int collide(int mode, int[] results, int offset)
  {
    return owner.collideFrame(frameIndex, mode, results, offset);
  }

  public int collideList(int d, Hitbox[] hitboxesList, int initCount)
  {
    return owner.collideFrameList(frameIndex, d, hitboxesList, initCount);
  }
  
  public int hasArea()
  {
    return frameIndex < 0 ? 0 : owner.frameArea(frameIndex);
  }

  private final FrameSet owner;
  private final short frameIndex;
  public final short left;
  public final short top;
  public final short width;
  public final short height;
}
