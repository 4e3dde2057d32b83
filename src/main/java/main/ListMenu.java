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
    if (animationTick != 3077)
    {
      animationTick = 3077;
      Navigator.loadBank(animationTick, 3074);
      secondaryBank = Navigator.getBankId();
      secondaryIndex = Navigator.getBankIndex();
      selectorA = new ItemMarker();
      selectorA.setBank(Navigator.banks[secondaryIndex]);
      selectorA.setAnimation(0);
      selectorB = new ItemMarker();
      selectorB.setBank(Navigator.banks[secondaryIndex]);
      selectorB.setAnimation(3);
      selectorC = new ItemMarker();
      selectorC.setBank(Navigator.banks[secondaryIndex]);
      selectorC.setAnimation(3);
      secondaryImage = Navigator.banks[secondaryIndex].getFrame(0);
    }
    setOffset(secondaryImage.getWidth(0), secondaryImage.getHeight(0));
    viewSize = (clipHeight / offsetY);
    if (viewSize > itemIds.length)
      viewSize = itemIds.length;
    selectedIndex = viewStart = 0;
    viewRows = ((clipWidth - offsetX) / 2);
    viewCols = ((clipHeight - offsetY * viewSize) / (viewSize + 1));
    keyRepeat = itemWidth = itemHeight = 0;
  }
  
  public void onHide()
  {
    Engine scene = Game.scene;
    int elapsed = Engine.timing.frameMillis;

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
          if ((viewStart == 0) && (selectorB.getAnimation() != 1))
          {
            selectorB.setAnimation(1);
            selectorB.setX(clipX + viewRows);
            selectorB.setY(clipY + viewCols + (viewCols + offsetY) * (viewSize - 1));
            selectorC.setAnimation(3);
          }
          else if ((viewStart + viewSize == itemIds.length) && (selectorC.getAnimation() != 2))
          {
            selectorC.setAnimation(2);
            selectorC.setX(clipX + viewRows);
            selectorC.setY(clipY + viewCols);
            selectorB.setAnimation(3);
          }
          else
          {
            if (selectorB.getAnimation() != 1)
            {
              selectorB.setAnimation(1);
              selectorB.setX(clipX + viewRows);
              selectorB.setY(clipY + viewCols + (viewCols + offsetY) * (viewSize - 1));
            }
            if (selectorC.getAnimation() != 2)
            {
              selectorC.setAnimation(2);
              selectorC.setX(clipX + viewRows);
              selectorC.setY(clipY + viewCols);
            }
          }
          selectorB.paint(g);
          selectorC.paint(g);
        }
      }
      Game.instance.selectSlot(0);
      for (int i = 0; i < viewSize; i++)
      {
        if (i < itemTotal)
        {
          if (viewStart + i == selectedIndex)
          {
            secondaryImage = Navigator.banks[secondaryIndex].getFrame(1);
            secondaryImage.draw(g, clipX, clipY + viewCols + (viewCols + offsetY) * i, 0);
            secondaryImage = Navigator.banks[secondaryIndex].getFrame(0);
            selectorA.setX(clipX);
            selectorA.setY(clipY + viewCols + (viewCols + offsetY) * i);
            selectorA.paint(g);
          }
          else
          {
            secondaryImage.draw(g, clipX, clipY + viewCols + (viewCols + offsetY) * i, 0);
          }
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
