package main;

import javax.microedition.lcdui.Graphics;

public class MenuScreen extends WidgetScreen
{
  int cells[] = new int[5];
  SpriteLayer cursor;
  boolean pressed = false;

  public MenuScreen()
  {
    Game.instance.loadSlot(0);
    Game.instance.releaseSlot(1);
  }
  
  public void buildMainLayout()
  {
    rootSprite = new SpriteLayer();
    rootSprite.setBackColor(0x2d53);
    rootSprite.setFillBackground(true);

    rootSprite.allocate(7);

    rootSprite.addSprite(4304, 4190, 0, 160, 120);
    cells = rootSprite.getBoundsRect(0, 1);
    rootSprite.addSprite(3077, 3074, 0, cells[0], cells[1]);
    cells = rootSprite.getBoundsRect(0, 2);
    rootSprite.addSprite(3077, 3074, 0, cells[0], cells[1]);
    cells = rootSprite.getBoundsRect(0, 3);
    rootSprite.addSprite(3077, 3074, 0, cells[0], cells[1]);
    cells = rootSprite.getBoundsRect(0, 4);
    rootSprite.addSprite(3077, 3074, 0, cells[0], cells[1]);
    cells = rootSprite.getBoundsRect(0, 5);
    rootSprite.addSprite(3077, 3074, 0, cells[0], cells[1]);
    cells = rootSprite.getBoundsRect(0, 4);

    addWidget(rootSprite);
    
    cursor = new  SpriteLayer();;
    cursor.allocate(1);
    cursor.addSprite(4306, 4192, 2, cursor.getWidth(0), 240 - cursor.getHeight(0));
    addWidget(cursor);
    cursor.setOffset(0, cursor.getWidth(0) / 2, 240 - cursor.getHeight(0) / 2);

  }

  public void paint(Graphics graphics)
  {
  }
  
  public void buildSecondaryLayout()
  {
  }
  
  public void buildContent()
  {
    spareSprite = new TextPanel();
    spareSprite.setItemCapacity(7);
    spareSprite.setItemStyle(1, 0);
    spareSprite.setItemStyle(2, 0);
    spareSprite.setItemStyle(3, 0);
    spareSprite.setItemStyle(4, 0);
    spareSprite.setItemStyle(5, 0);
    spareSprite.setItemStyle(6, 0);
    cells = rootSprite.getBoundsRect(0, 0);
    spareSprite.addItemByIdWithWidth(268, cells[0], cells[1], cells[2]);
    cells = rootSprite.getBoundsRect(0, 1);
    spareSprite.addItemByIdWithSize(269, cells[0], cells[1], cells[2], cells[3]);
    cells = rootSprite.getBoundsRect(0, 2);
    spareSprite.addItemByIdWithSize(272, cells[0], cells[1], cells[2], cells[3]);
    cells = rootSprite.getBoundsRect(0, 3);
    spareSprite.addItemByIdWithSize(270, cells[0], cells[1], cells[2], cells[3]);
    cells = rootSprite.getBoundsRect(0, 4);
    spareSprite.addItemByIdWithSize(271, cells[0], cells[1], cells[2], cells[3]);
    cells = rootSprite.getBoundsRect(0, 5);
    spareSprite.addItemByIdWithSize(273, cells[0], cells[1], cells[2], cells[3]);
    cells = rootSprite.getBoundsRect(0, 4);
    spareSprite.setShowScrollbar(true);
    spareSprite.setInterval(60);
    addWidget(spareSprite);
  }

  public void update()
  {
    super.update();
    
    if (loading) return;

    Engine.touch.setEnabled(true);
    
    Hitbox hb = Engine.touch.getHitbox();
    rootSprite.setFrame(1, 0);
    rootSprite.setFrame(2, 0);
    rootSprite.setFrame(3, 0);
    rootSprite.setFrame(4, 0);
    rootSprite.setFrame(5, 0);
    if (input.isHeld(18))
    {
      boolean found = false;
      SaveData.finalCount = 2;
      cells = rootSprite.getBoundsRect(0, 1);
      if ((!found) && (hb.intersectsRect(cells[0], cells[1], cells[2], cells[3])))
      {
        rootSprite.setFrame(1, 1);
        found = true;
      }
      cells = rootSprite.getBoundsRect(0, 2);
      if ((!found) && (hb.intersectsRect(cells[0], cells[1], cells[2], cells[3])))
      {
        rootSprite.setFrame(2, 1);
        found = true;
      }
      cells = rootSprite.getBoundsRect(0, 3);
      if ((!found) && (hb.intersectsRect(cells[0], cells[1], cells[2], cells[3])))
      {
        rootSprite.setFrame(3, 1);
        found = true;
      }
      cells = rootSprite.getBoundsRect(0, 4);
      if ((!found) && (hb.intersectsRect(cells[0], cells[1], cells[2], cells[3])))
      {
        rootSprite.setFrame(4, 1);
        found = true;
      }
      cells = rootSprite.getBoundsRect(0, 5);
      if ((!found) && (hb.intersectsRect(cells[0], cells[1], cells[2], cells[3])))
      {
        rootSprite.setFrame(5, 1);
        found = true;
      }
    }
    if (input.wasReleased(18))
    {
      boolean found = false;
      if ((!found) && (hb.intersectsRect(cursor.getX(0), cursor.getY(0), cursor.getWidth(0), cursor.getHeight(0))))
      {
        Engine.screens.show((short) 1);
        return;
      }
      cells = rootSprite.getBoundsRect(0, 1);
      if ((!found) && (hb.intersectsRect(cells[0], cells[1], cells[2], cells[3])))
      {
        Engine.screens.show((short) 27);
        return;
      }
      cells = rootSprite.getBoundsRect(0, 2);
      if ((!found) && (hb.intersectsRect(cells[0], cells[1], cells[2], cells[3])))
      {
        Engine.screens.show((short) 33);
        return;
      }
      cells = rootSprite.getBoundsRect(0, 3);
      if ((!found) && (hb.intersectsRect(cells[0], cells[1], cells[2], cells[3])))
      {
        Engine.screens.show((short) 29);
        return;
      }
      cells = rootSprite.getBoundsRect(0, 4);
      if ((!found) && (hb.intersectsRect(cells[0], cells[1], cells[2], cells[3])))
      {
        Engine.screens.show((short) 31);
        return;
      }
      cells = rootSprite.getBoundsRect(0, 5);
      if ((!found) && (hb.intersectsRect(cells[0], cells[1], cells[2], cells[3])))
      {
        Engine.screens.show((short) 35);
        return;
      }
    }
    else
    {
      if (input.wasReleased(12))
      {
        Engine.screens.show((short) 1);
        return;
      }
    }
  }
}
