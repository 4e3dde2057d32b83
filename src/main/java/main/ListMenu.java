/*
 * Paints a vertical list of string-table items on shared row images, with a highlight marker on
 * the selected row and two scroll markers when not all items fit. onShow loads the marker sprite
 * set once, builds three ItemMarker animations and computes the row layout. onVisibleFrame
 * advances those animations each frame, and paintContents places and draws everything before the
 * parent paints.
 */
package main;

import javax.microedition.lcdui.Graphics;

public class ListMenu extends TextPanel
{
  private ItemMarker selectorA;
  private ItemMarker selectorB;
  private ItemMarker selectorC;
  
  public void onShow()
  {
    listMode = true;
    if (selectorSetId != 3077)
    {
      selectorSetId = 3077;
      Navigator.loadResource(selectorSetId, 3074);
      secondaryBank = Navigator.getLoadedImage();
      secondaryIndex = Navigator.getLoadedSpriteSet();
      selectorA = new ItemMarker();
      selectorA.setSpriteSet(Navigator.spriteSets[secondaryIndex]);
      selectorA.setAnimFrame(0);
      selectorB = new ItemMarker();
      selectorB.setSpriteSet(Navigator.spriteSets[secondaryIndex]);
      selectorB.setAnimFrame(3);
      selectorC = new ItemMarker();
      selectorC.setSpriteSet(Navigator.spriteSets[secondaryIndex]);
      selectorC.setAnimFrame(3);
      secondaryImage = Navigator.spriteSets[secondaryIndex].getFrame(0);
    }
    setOffset(secondaryImage.getWidth(0), secondaryImage.getHeight(0));
    // Rows take their size from frame 0 of the row image; viewSize is how many whole rows fit,
    // capped at the item count.
    viewSize = (clipHeight / offsetY);
    if (viewSize > itemIds.length)
      viewSize = itemIds.length;
    selectedIndex = viewStart = 0;
    // viewRows keeps half the spare width and viewCols the vertical gap shared by viewSize+1 gaps.
    // For example, clipHeight 200 and row height 40 fit five rows, but with three items viewSize
    // is 3 and viewCols is (200-120)/4 = 20, so rows start at y 20, 80 and 140.
    viewRows = ((clipWidth - offsetX) / 2);
    viewCols = ((clipHeight - offsetY * viewSize) / (viewSize + 1));
    keyRepeat = imageWidth = imageHeight = 0;
  }
  
  public void onVisibleFrame()
  {
    int elapsed = Engine.screen.frameMillis;

    if (selectorA != null) selectorA.update(elapsed);
    if (selectorB != null) selectorB.update(elapsed);
    if (selectorC != null) selectorC.update(elapsed);
  }
  
  public void paintContents(Graphics g)
  {
    g.setColor(0x82451a);
    if (listMode)
    {
      if (viewSize < itemIds.length)
      {
        if ((selectorB != null) && (selectorC != null))
        {
          // At the top only the lower marker is placed, on the last row; the animation checks keep
          // it from restarting every frame.
          if ((viewStart == 0) && (selectorB.getAnimation() != 1 || selectorC.getAnimation() != 3))
          {
            selectorB.setAnimFrame(1);
            selectorB.setPosX(clipX + viewRows);
            selectorB.setPosY(clipY + viewCols + (viewCols + offsetY) * (viewSize - 1));
            selectorC.setAnimFrame(3);
          }
          else if ((viewStart + viewSize == itemIds.length) && (selectorC.getAnimation() != 2 || selectorB.getAnimation() != 3))
          {
            // At the bottom the upper marker sits on the first row and the lower one is switched
            // to frame 3.
            selectorC.setAnimFrame(2);
            selectorC.setPosX(clipX + viewRows);
            selectorC.setPosY(clipY + viewCols);
            selectorB.setAnimFrame(3);
          }
          else if ((viewStart != 0) && (viewStart + viewSize != itemIds.length))
          {
            if (selectorB.getAnimation() != 1)
            {
              selectorB.setAnimFrame(1);
              selectorB.setPosX(clipX + viewRows);
              selectorB.setPosY(clipY + viewCols + (viewCols + offsetY) * (viewSize - 1));
            }
            if (selectorC.getAnimation() != 2)
            {
              selectorC.setAnimFrame(2);
              selectorC.setPosX(clipX + viewRows);
              selectorC.setPosY(clipY + viewCols);
            }
          }
          selectorB.paintAt(g, 0, 0, 0);
          selectorC.paintAt(g, 0, 0, 0);
        }
      }
      Game.instance.selectFont(0);
      for (int i = 0; i < viewSize; i++)
      {
        if (i < itemTotal)
        {
          if (viewStart + i == selectedIndex)
          {
            // The selected row draws frame 1, then secondaryImage is reset to frame 0 because the
            // other rows and onShow measure with it.
            secondaryImage = Navigator.spriteSets[secondaryIndex].getFrame(1);
            secondaryImage.draw(g, clipX, clipY + viewCols + (viewCols + offsetY) * i, 0);
            secondaryImage = Navigator.spriteSets[secondaryIndex].getFrame(0);
            selectorA.setPosX(clipX);
            selectorA.setPosY(clipY + viewCols + (viewCols + offsetY) * i);
            selectorA.paintAt(g, 0, 0, 0);
          }
          else
          {
            secondaryImage.draw(g, clipX, clipY + viewCols + (viewCols + offsetY) * i, 0);
          }
          // Text is centered within its row; anchor 20 is TOP|LEFT.
          Game.font.drawString(g, Game.strings.get(itemIds[(viewStart + i)]), clipX + (offsetX - Game.font.stringWidth(Game.strings.get(itemIds[(viewStart + i)]))) / 2, clipY + viewCols + (offsetY - Game.font.getHeight()) / 2 + (viewCols + offsetY) * i, 20);
        }
      }
      paintScrollbar(g);
    }
    super.paintContents(g);
  }

  public void clearResources()
  {
    super.clearResources();
    secondaryBank = -1;
    secondaryIndex = -1;
    if (selectorA != null)
      selectorA = null;
    if (selectorB != null)
      selectorB = null;
    if (selectorC != null)
      selectorC = null;
  }
}
