/*
 * Runs one interactive scene screen: buildMainLayout and buildContent create the sprite layers and
 * text panels, and update, called once per frame, drives everything after that. Scene progress
 * lives in static SaveData fields: stateA and stateB select scripted multi-page dialogs, and
 * stateCounters is the item list, shown three slots at a time in a panel that slides in from the
 * bottom-left corner. The state field runs a small machine for the two corner panels: 0 idle, 1
 * and 3 while the inventory or the second panel slides open, 2 and 4 while each one is open. A
 * press of key 18 is resolved by a fixed chain of hotspot checks gated on a handled flag. The end
 * of update then passes the frame to at most one of the dialog, item-preview, message or inventory
 * helpers.
 */
package main;

import javax.microedition.lcdui.Graphics;

public class ItemShopScreen extends WidgetScreen
{
  /**
   * Scratch array reused by every rect query. getPixelRects results hold five ints per rect, with
   * x, y, width and height at offsets 0 to 3, so rect k starts at index 5k; for example, rect 3 is
   * bounds[15..18]. The first query replaces the initial array.
   */
  int[] bounds = new int[5];
  /**
   * Never passed to addWidget, so paint draws it. It is shown together with the spareSprite label
   * by the first button of combineLayer, and hidden by the next press that reaches the close
   * checks in update.
   */
  StatusPanel helpPanel;

  TextPanel infoBox;
  TextPanel itemMenu;
  TextPanel dialogBox;
  TextPanel confirmBox;
  SpriteLayer tipLayer;
  SpriteLayer markerLayer;
  SpriteLayer arrowLayer;
  SpriteLayer slotLayer;
  SpriteLayer inventoryLayer;
  SpriteLayer combineLayer;
  /**
   * Id of the item being dragged out of the inventory, or 0 when nothing is held. Picking an item
   * up only copies its id, so the item stays in SaveData.stateCounters until a use removes it.
   */
  int heldItem = 0;
  /**
   * Visible slot, 0 to 2, that the held item came from. inventoryLayer sprite 3 + heldSlot is the
   * sprite moved to the cursor.
   */
  int heldSlot = 0;
  int pendingSlot = 0;
  /**
   * Pixels of the inventory panel revealed so far during the slide-in. It grows by a tenth of the
   * panel height per frame.
   */
  int inventoryScroll;
  /**
   * Subtracted from the clip height. It is reset to 0 and changed nowhere else in this class.
   */
  int inventoryPad;
  /**
   * 0 idle, 1 inventory opening, 2 inventory open, 3 second panel opening, 4 second panel open.
   * update animates states 1 and 3, and ends a press early whenever this is non-zero.
   */
  int state;
  /**
   * combineScroll and combinePad do for combineLayer what inventoryScroll and inventoryPad do for
   * the inventory.
   */
  int combineScroll;
  int combinePad;
  /**
   * Index in SaveData.stateCounters of the first of the three visible slots. Paging keeps it at 0,
   * 3, 6, 9 or 12.
   */
  int pageIndex = 0;
  /**
   * Time summed from tickDelta, but only while updateInventory runs. Once it passes 600, the arrow
   * sprites are snapped back to their rects and the count restarts.
   */
  int animTimer = 0;
  /**
   * 1-based page of the scripted dialog now running. The last case of each script resets it to 1.
   */
  int stepIndex = 1;
  /**
   * Set once the current step's text and sprites have been applied. This makes them apply once per
   * step rather than on every frame.
   */
  boolean stepStarted = false;
  /**
   * 0 means nothing is pending. 1 makes the next expiry of infoBox switch to scene 26, and 2 makes
   * the next update show string 0xB9. Presses are ignored while this is non-zero.
   */
  int pendingEvent = 0;
  /**
   * Highest extra page holding an item after compaction: 4 when slot 12 is filled, down to 1 for
   * slot 3, and 0 when only the first page has items. Paging works only when this is at least 1.
   */
  int tier = 0;
  /**
   * Time infoBox has been shown. updateMessage hides the box once this passes 3000.
   */
  public int messageTimer;

  /**
   * Loads fonts 0 and 1 through Game.instance. helpPanel is created here because buildContent
   * reads its pixel rects, and paint and update read its visibility.
   */
  public ItemShopScreen()
  {
    Game.instance.loadFont(0);
    Game.instance.loadFont(1);
    if (helpPanel == null)
    {
      helpPanel = new StatusPanel();
    }
  }

  /**
   * Builds the scene layer and the overlay layers. Sprite indexes follow add order, and later code
   * relies on them: on rootSprite, sprite 4 changes frame once achievements[0] is set, sprites 9
   * and 10 change frame during dialogs, and sprite 11 is the button that leads to scene 12.
   */
  public void buildMainLayout()
  {
    // Main scene layer with its hotspots.
    rootSprite = new SpriteLayer();
    rootSprite.setBackColor(0x2D53);
    rootSprite.setFillBackground(true);
    // Twelve slots, matching the twelve sprites and animations added below at indexes 0 to 11.
    rootSprite.allocate(12);

    // Uses the screen centre. The layout assumes a 320 by 240 screen, as do the corner slot
    // offsets and the 320-wide clip rects further on.
    rootSprite.addSprite(0x10CC, 0x105A, 0, 160, 120);
    rootSprite.addSprite(0x10CC, 0x105A, 1, 160, 120);
    rootSprite.addSprite(0x1070, 0x1002, 0, 160, 120);
    rootSprite.addSprite(0x10CC, 0x105A, 2, 160, 120);

    // Sprite 4 is anchored at the first rect of sprite 2. A press on that same rect in update
    // either gives item 0x1D or shows string 0xB4.
    bounds = rootSprite.getPixelRects(2);
    rootSprite.addSprite(0x106F, 0x1001, 0, bounds[0], bounds[1]);
    // Sprite 5 sits at getBoundsRect(1, 1), the hotspot that leads to scene 26 while stateA is 1.
    bounds = rootSprite.getBoundsRect(1, 1);
    rootSprite.addSprite(0x1071, 0x1003, 0, bounds[0], bounds[1]);
    // Sprite 6 is placed at the screen centre, not at the rect read here.
    bounds = rootSprite.getBoundsRect(3, 0);

    rootSprite.addSprite(0x10CB, 0x1059, 8, 160, 120);
    // Animations 7 and 8 go to the second and third rects of sprite 2, at bounds[5..6] and
    // bounds[10..11].
    bounds = rootSprite.getPixelRects(2);
    rootSprite.addAnimation(0x10CA, 0x1058, 0, bounds[5], bounds[6]);
    rootSprite.addAnimation(0x10CA, 0x1058, 1, bounds[10], bounds[11]);
    // Animation 9 is anchored at the top-left of getBoundsRect(1, 15). In update, the hit box for
    // handing items over spans sprite 9's own width and height and ends at that y.
    bounds = rootSprite.getBoundsRect(1, 15);
    rootSprite.addAnimation(0x10D4, 0x1062, 0, bounds[0], bounds[1]);
    // Animation 10 is moved to (-500, -500) by update once stateA is non-zero.
    bounds = rootSprite.getBoundsRect(1, 14);
    rootSprite.addAnimation(0x10D5, 0x1063, 0, bounds[0], bounds[1]);
    bounds = rootSprite.getBoundsRect(1, 0);
    // Animation 11 is centred horizontally just below getBoundsRect(1, 0). The next line pushes it
    // down by its own height and gives it frame 8. From stateA 5 on, update snaps it back up and
    // switches it between frames 5 and 1 on hover.
    rootSprite.addAnimation(0x1099, 0x102B, 5, 160 - rootSprite.getWidth(11) / 2, bounds[1] + bounds[3]);
    rootSprite.setOffset(11, 160 - rootSprite.getWidth(11) / 2, bounds[1] + bounds[3] + rootSprite.getHeight(11));
    rootSprite.setFrame(11, 8);
    addWidget(rootSprite);

    // Preview of the selected item.
    tipLayer = new SpriteLayer();
    // Sprite 0 is the preview that updateSelectedItem swaps for each item id and centres on
    // getBoundsRect(1, 2).
    tipLayer.allocate(2);
    tipLayer.addSprite(0x10A4, 0x1036, 0, 160, 120);
    tipLayer.addSprite(0xC03, 0xC00, 13, 160, 120);
    tipLayer.setDepth(60);
    tipLayer.setVisible(false);
    addWidget(tipLayer);

    // The marker sprite is swapped and reframed by each dialog step. handleDialog shows it, and
    // the end of update hides it whenever the dialog is closed.
    markerLayer = new SpriteLayer();
    markerLayer.allocate(1);
    markerLayer.addSprite(0x10DB, 0x1069, 2, 0, 0);
    markerLayer.setDepth(60);
    markerLayer.setVisible(false);
    addWidget(markerLayer);

    // Like the marker, this arrow is visible only while handleDialog runs.
    arrowLayer = new SpriteLayer();
    arrowLayer.allocate(1);
    arrowLayer.addSprite(0xC03, 0xC00, 14, 160, 0);
    arrowLayer.setDepth(61);
    arrowLayer.setVisible(false);
    addWidget(arrowLayer);

    // Action slots in the bottom corners of the screen.
    slotLayer = new SpriteLayer();
    slotLayer.allocate(2);
    slotLayer.addSprite(0x10D2, 0x1060, 0, 0, 0);
    slotLayer.addSprite(0x10D2, 0x1060, 1, 0, 0);
    // Each slot sits half its own size in from a bottom corner: x is width/2 or 320 - width/2, and
    // y is 240 - height/2. The left slot opens and closes the inventory, and the right slot opens
    // and closes combineLayer.
    slotLayer.setOffset(0, slotLayer.getWidth(0) / 2, 240 - slotLayer.getHeight(0) / 2);
    slotLayer.setOffset(1, 320 - slotLayer.getWidth(1) / 2, 240 - slotLayer.getHeight(1) / 2);

    // Inventory panel, opened from the left slot.
    inventoryLayer = new SpriteLayer();
    // Sprite 0 is the panel over the left slot. Sprites 1 and 2 are the page arrows at its rects 0
    // and 1. Sprites 3 to 5 are the item sprites for rects 3 to 5, which placeItems replaces and
    // recentres.
    inventoryLayer.allocate(13);
    inventoryLayer.addSprite(0x10D2, 0x1060, 4, slotLayer.getOffsetX(0), slotLayer.getOffsetY(0));
    bounds = inventoryLayer.getPixelRects(0);
    inventoryLayer.addAnimation(0x10D2, 0x1060, 2, bounds[0], bounds[1]);
    inventoryLayer.addAnimation(0x10D2, 0x1060, 2, bounds[5], bounds[6]);
    // Starts a sixth of the rect width in. placeItems later centres each filled slot.
    inventoryLayer.addSprite(0x10A4, 0x1036, 1, bounds[15] + bounds[17] / 6, bounds[16]);
    inventoryLayer.addSprite(0x10A4, 0x1036, 1, bounds[20] + bounds[22] / 6, bounds[21]);
    inventoryLayer.addSprite(0x10A4, 0x1036, 1, bounds[25] + bounds[27] / 6, bounds[26]);
    inventoryLayer.setVisible(false);
    addWidget(inventoryLayer);

    combineLayer = new SpriteLayer();
    combineLayer.allocate(20);
    // The panel over the right slot. Its three buttons are centred in rects 3, 4 and 5: the first
    // opens the help panel, the second opens the confirm box, and the third saves and goes to
    // scene 1.
    combineLayer.addSprite(0x10D2, 0x1060, 4, slotLayer.getOffsetX(1), slotLayer.getOffsetY(1));
    bounds = combineLayer.getPixelRects(0);
    combineLayer.addSprite(0x10CD, 0x105B, 0, bounds[15] + bounds[17] / 2, bounds[16] + bounds[18] / 2);
    combineLayer.addSprite(0x10CE, 0x105C, 0, bounds[20] + bounds[22] / 2, bounds[21] + bounds[23] / 2);
    combineLayer.addSprite(0x10CF, 0x105D, 0, bounds[25] + bounds[27] / 2, bounds[26] + bounds[28] / 2);
    combineLayer.setVisible(false);
    addWidget(combineLayer);
    // slotLayer is added after both panels that open over its slots.
    addWidget(slotLayer);
  }

  /**
   * Draws only helpPanel, and only while it is visible, because helpPanel was never passed to
   * addWidget.
   */
  public void paint(Graphics g)
  {
    if (helpPanel != null && helpPanel.isVisible())
    {
      helpPanel.draw(g);
    }
  }

  public void buildSecondaryLayout()
  {
  }

  /**
   * Creates the text panels. It reads helpPanel's rects, so it relies on the constructor having
   * created helpPanel.
   */
  public void buildContent()
  {
    // spareSprite is a one-item label sized to helpPanel's first rect. It is shown and hidden
    // together with helpPanel.
    spareSprite = new TextPanel();
    tempBounds = helpPanel.getPixelRects(0);
    spareSprite.setItemCapacity(1);
    spareSprite.setItemStyle(0, 0);
    spareSprite.addItemWithSize(strings.get(0x24), tempBounds[0], tempBounds[1], tempBounds[2], tempBounds[3]);
    spareSprite.setDepth(61);
    spareSprite.setVisible(false);
    addWidget(spareSprite);

    // Holds the short hotspot messages. In this class every show first sets new text, and
    // updateMessage hides the box after 3000.
    infoBox = new TextPanel();
    infoBox.layoutAt(9, 160, 0);
    infoBox.setText("This is Info Box.");
    infoBox.setVisible(false);
    messageTimer = 0;
    addWidget(infoBox);

    // Each scripted step replaces this text. handleDialog scrolls the box with keys 17 and 14, and
    // update scrolls it with key 18.
    dialogBox = new TextPanel();
    dialogBox.layoutAt(10, 160, 0);
    dialogBox.setText("And that, friend, is why we seek your help.");
    dialogBox.setShowScrollbar(true);
    dialogBox.setVisible(false);
    addWidget(dialogBox);

    // updateSelectedItem overwrites item 0 with the name of SaveData.newItem. Item 1 keeps a fixed
    // string.
    itemMenu = new TextPanel();
    itemMenu.setItemCapacity(2);
    itemMenu.layoutCentered(11);
    itemMenu.setItemText(0, "Item Book1");
    itemMenu.setItemText(1, strings.get(0x94));
    itemMenu.setItemCount(2);
    itemMenu.setVisible(false);
    addWidget(itemMenu);

    // Opened by the second button of combineLayer and closed by the next press that reaches the
    // close checks.
    confirmBox = new TextPanel();
    confirmBox.setItemCapacity(1);
    confirmBox.layoutCentered(0);
    confirmBox.setItemText(0, strings.get(0x1B));
    confirmBox.setText(strings.get(0x105));
    confirmBox.setItemCount(1);
    confirmBox.setShowScrollbar(true);
    confirmBox.setVisible(false);
    addWidget(confirmBox);

    Engine.cursor.setVisible(true);
  }

  /**
   * Runs each frame while the dialog is visible. It hides the other overlays, gives the dialog
   * focus and shows the marker and arrow. The handled flag lets only the first of keys 17 and 14
   * act in one frame.
   */
  public void handleDialog()
  {
    infoBox.setVisible(false);
    helpPanel.setVisible(false);
    spareSprite.setVisible(false);
    inventoryLayer.setVisible(false);
    dialogBox.setFocus(true);
    markerLayer.setVisible(true);
    arrowLayer.setVisible(true);
    tipLayer.setVisible(false);
    int handled = 0;
    if (handled == 0 && input.isPressed(17))
    {
      dialogBox.scrollDown();
      handled = 1;
    }
    if (handled == 0 && input.isPressed(14))
    {
      dialogBox.scrollUp();
      handled = 1;
    }
  }

  /**
   * While itemMenu is up, shows the preview for SaveData.newItem, and key 18 dismisses the menu.
   */
  public void handleItemMenu()
  {
    if (itemMenu.isVisible())
    {
      infoBox.setVisible(false);
      helpPanel.setVisible(false);
      inventoryLayer.setVisible(false);
      tipLayer.setVisible(true);
      updateSelectedItem();
      if (input.isPressed(18))
      {
        itemMenu.setVisible(false);
        tipLayer.setVisible(false);
        // Only item id 1 is stored here, into the first empty slot. Storing it sets flagsA[0],
        // saves the slot and queues pendingEvent 2, so the next update shows string 0xB9. With no
        // empty slot, nothing is stored. Other ids, such as 0x1D, which update stores before
        // setting newItem, are only acknowledged.
        if (SaveData.newItem == 1)
        {
          for (int i = 0; i < SaveData.stateCounters.length; ++i)
          {
            if (SaveData.stateCounters[i] == 0)
            {
              SaveData.stateCounters[i] = 1;
              SaveData.flagsA[0] = true;
              SaveData.newItem = 0;
              Game.saveData.updateSlot();
              if (pendingEvent != 2)
              {
                pendingEvent = 2;
              }
              break;
            }
          }
        }
        // Cleared for every id, so that update stops reopening the menu.
        SaveData.newItem = 0;
        Engine.cursor.setVisible(true);
      }
    }
    else
    {
      itemMenu.setVisible(false);
    }
  }

  /**
   * Adds tickDelta while infoBox is shown. Once the total passes 3000, it hides the box, resets
   * the timer and, if pendingEvent is 1, clears it and switches to scene 26. For example, with
   * tickDelta 50 the box closes on the 61st call, because 3050 > 3000.
   */
  public void updateMessage()
  {
    messageTimer += tickDelta;
    if (messageTimer > 3000)
    {
      infoBox.setVisible(false);
      messageTimer = 0;
      if (pendingEvent == 1)
      {
        pendingEvent = 0;
        input.changeScene((short) 26);
      }
    }
  }

  /**
   * Runs per frame while the inventory is visible and no dialog, item menu or message is showing.
   * A held item's sprite tracks the cursor, which stays hidden.
   */
  public void updateInventory()
  {
    if (heldItem != 0)
    {
      Engine.cursor.setVisible(false);
      inventoryLayer.setOffset(3 + heldSlot, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
    }
    else
    {
      // Frame 2 marks each arrow that cannot page. At page 0, the back arrow (sprite 2) gets frame
      // 2, and so does the forward arrow (sprite 1) when tier is 0. At page 12, the forward arrow
      // gets frame 2. On pages 3 to 9, sprite 1 takes frame 0 and sprite 2 takes frame 1.
      if (pageIndex == 0)
      {
        if (tier == 0)
        {
          inventoryLayer.setFrame(1, 2);
          inventoryLayer.setFrame(2, 2);
        }
        else
        {
          inventoryLayer.setFrame(1, 0);
          inventoryLayer.setFrame(2, 2);
        }
      }
      else if (pageIndex >= 3 && pageIndex < 12)
      {
        if (tier >= 1)
        {
          inventoryLayer.setFrame(1, 0);
          inventoryLayer.setFrame(2, 1);
        }
      }
      else if (pageIndex == 12 && tier >= 1)
      {
        inventoryLayer.setFrame(2, 1);
        inventoryLayer.setFrame(1, 2);
      }
    }

    // Each time animTimer passes 600, the arrows are put back at the panel's rects 0 and 1.
    if (animTimer > 600)
    {
      bounds = inventoryLayer.getPixelRects(0);
      inventoryLayer.setOffset(1, bounds[0], bounds[1]);
      inventoryLayer.setOffset(2, bounds[5], bounds[6]);
      animTimer = 0;
    }
    animTimer += tickDelta;
  }

  /**
   * Performs one step of the inventory slide-in. The first call, made while the panel is still
   * hidden, compacts the items and resets the drag and scroll state.
   */
  void animateInventory()
  {
    if (!inventoryLayer.isVisible())
    {
      // Walks from the last slot down and moves each filled slot into the first empty slot before
      // it, so order is not kept. Example: [0, 5, 0, 7] becomes [7, 5, 0, 0], because 7 moves to
      // index 0 and 5 has no empty slot before it.
      int i = SaveData.stateCounters.length - 1;
      do
      {
        if (SaveData.stateCounters[i] != 0)
        {
          for (int j = 0; j < i; ++j)
          {
            if (SaveData.stateCounters[j] == 0)
            {
              SaveData.stateCounters[j] = SaveData.stateCounters[i];
              SaveData.stateCounters[i] = 0;
              break;
            }
          }
        }
      } while (--i >= 0);
      inventoryScroll = 0;
      inventoryPad = 0;
      heldItem = 0;
      heldSlot = 0;
      // Sets the panel to frame 4 and every item sprite to frame 1 while opening. placeItems sets
      // the filled slots back to frame 0 at the end.
      inventoryLayer.setFrame(0, 4);
      for (int j = 0; j < SaveData.stateCounters.length; ++j)
      {
        inventoryLayer.setFrame(j + 3, 1);
      }
      inventoryLayer.setVisible(true);
    }
    // Each call reveals a tenth of the panel height by moving the clip top up from the panel's y.
    // With height 120, the scroll goes 12, 24, and so on, and reaches 120 on the tenth call.
    // clip[0] stays 0 and the width is 320.
    inventoryScroll += inventoryLayer.getHeight(0) / 10;
    int[] clip = new int[4];
    clip[1] = inventoryLayer.getOffsetY(0) - inventoryScroll;
    clip[2] = 320;
    clip[3] = inventoryLayer.getHeight(0) - inventoryPad;
    inventoryLayer.setClipRect(0, clip);
    // Once the panel is fully revealed, shows page 0, derives tier and moves to state 2. Because
    // compaction packs the items to the front, tier 1 means at least 4 items and tier 4 means at
    // least 13.
    if (inventoryScroll >= inventoryLayer.getHeight(0))
    {
      pageIndex = 0;
      placeItems();
      if (SaveData.stateCounters[12] != 0)
      {
        tier = 4;
      }
      else if (SaveData.stateCounters[9] != 0)
      {
        tier = 3;
      }
      else if (SaveData.stateCounters[6] != 0)
      {
        tier = 2;
      }
      else if (SaveData.stateCounters[3] != 0)
      {
        tier = 1;
      }
      else
      {
        tier = 0;
      }
      heldItem = 0;
      state = 2;
    }
  }

  /**
   * Slides in combineLayer the same way, with no compaction. Its buttons keep frame 1 while
   * opening, then switch to frame 0 when the panel reaches state 4.
   */
  void animateCombine()
  {
    if (!combineLayer.isVisible())
    {
      combineScroll = 0;
      combinePad = 0;
      for (int i = 1; i < 4; ++i)
      {
        combineLayer.setFrame(i, 1);
      }
      combineLayer.setVisible(true);
    }

    combineScroll += combineLayer.getHeight(0) / 10;
    int[] clip = new int[4];
    clip[1] = combineLayer.getOffsetY(0) - combineScroll;
    clip[2] = 320;
    clip[3] = combineLayer.getHeight(0) - combinePad;
    combineLayer.setClipRect(0, clip);
    if (combineScroll >= combineLayer.getHeight(0))
    {
      for (int i = 1; i < 4; ++i)
      {
        combineLayer.setFrame(i, 0);
      }
      state = 4;
      return;
    }
  }

  /**
   * Runs once per frame and returns at once while loading. In order, it handles the queued
   * message, scene frames, item menu visibility, panel animations, scripted dialogs, the hover on
   * button 11, the key 18 press, and finally the hand-off to one helper.
   */
  public void update()
  {
    super.update();
    if (loading)
    {
      return;
    }

    // Event 2 is queued by handleItemMenu and shown here, so the message starts after the menu has
    // closed.
    if (pendingEvent == 2)
    {
      infoBox.setText(strings.get(0xB9));
      messageTimer = 0;
      infoBox.setVisible(true);
      pendingEvent = 0;
    }

    if (SaveData.stateA == 21)
    {
      rootSprite.setFrame(9, 8);
    }

    // The item menu reopens on every frame that newItem is non-zero, unless the dialog is up.
    // handleItemMenu clears newItem to close it.
    if (!dialogBox.isVisible() && SaveData.newItem != 0)
    {
      itemMenu.setVisible(true);
    }
    else
    {
      itemMenu.setVisible(false);
    }

    if (SaveData.achievements[0])
    {
      rootSprite.setFrame(4, 1);
    }

    // The opening animations advance one step per frame. States 0, 2 and 4 have nothing to
    // animate.
    switch (state)
    {
    case 1:
      animateInventory();
      break;
    case 3:
      animateCombine();
    }

    // The hitbox is read once, so every hover and press check below uses this frame's cursor.
    Hitbox hitbox = Engine.cursor.getHitbox();
    if (SaveData.stateA != 0)
    {
      rootSprite.setOffset(10, -500, -500);
    }

    // The scripted dialogs for stateA 0, 2 and 4 share one pattern. Each hides the cursor and
    // shows the dialog, and on the first frame of each step sets the text, the marker and the
    // frames of rootSprite 9 or 10. The last case closes the dialog, resets stepIndex and moves
    // stateA on by one. For example, stateA 0 runs six pages, then case 7 sets stateA to 1.
    if (SaveData.stateA == 0)
    {
      Engine.cursor.setVisible(false);
      dialogBox.setVisible(true);
      if (!stepStarted)
      {
        switch (stepIndex)
        {
        case 1:
          dialogBox.setText(strings.get(0x42));
          markerLayer.placeSprite(0, 0x10DB, 0x1069, 2, 0, 0);
          rootSprite.setFrame(10, 5);
          stepStarted = true;
          break;
        case 2:
          dialogBox.setText(strings.get(0x43));
          markerLayer.setFrame(0, 1);
          rootSprite.setFrame(10, 3);
          stepStarted = true;
          break;
        case 3:
          dialogBox.setText(strings.get(0x44));
          markerLayer.setFrame(0, 0);
          rootSprite.setFrame(10, 1);
          stepStarted = true;
          break;
        case 4:
          dialogBox.setText(strings.get(0x45));
          markerLayer.setFrame(0, 0);
          rootSprite.setFrame(10, 0);
          stepStarted = true;
          break;
        case 5:
          dialogBox.setText(strings.get(0x46));
          markerLayer.placeSprite(0, 0x10D9, 0x1067, 1, 0, 0);
          rootSprite.setFrame(9, 6);
          rootSprite.setOffset(10, -1000, -1000);
          stepStarted = true;
          break;
        case 6:
          dialogBox.setText(strings.get(0x47));
          markerLayer.setFrame(0, 4);
          rootSprite.setFrame(9, 7);
          stepStarted = true;
          break;
        case 7:
          dialogBox.setVisible(false);
          stepIndex = 1;
          SaveData.stateA = 1;
          rootSprite.setFrame(9, 6);
          stepStarted = false;
          Engine.cursor.setVisible(true);
        }
      }

      // Key 18 scrolls the dialog until atBottom, then advances to the next step. Either way the
      // rest of update is skipped this frame, so the press cannot also hit a hotspot.
      if (input.isPressed(18))
      {
        if (dialogBox.atBottom())
        {
          stepIndex += 1;
          stepStarted = false;
          return;
        }
        else
        {
          dialogBox.scrollDown();
          return;
        }
      }
    }
    else if (SaveData.stateA == 2)
    {
      // stateA 2 runs two pages, then moves to stateA 3.
      Engine.cursor.setVisible(false);
      dialogBox.setVisible(true);
      if (!stepStarted)
      {
        switch (stepIndex)
        {
        case 1:
          dialogBox.setText(strings.get(0x48));
          markerLayer.placeSprite(0, 0x10D9, 0x1067, 4, 0, 0);
          rootSprite.setFrame(9, 4);
          stepStarted = true;
          break;
        case 2:
          dialogBox.setText(strings.get(0x49));
          markerLayer.setFrame(0, 6);
          rootSprite.setFrame(9, 6);
          stepStarted = true;
          break;
        case 3:
          dialogBox.setVisible(false);
          stepIndex = 1;
          SaveData.stateA = 3;
          rootSprite.setFrame(9, 6);
          stepStarted = false;
          Engine.cursor.setVisible(true);
        }
      }

      if (input.isPressed(18))
      {
        if (dialogBox.atBottom())
        {
          stepIndex += 1;
          stepStarted = false;
          return;
        }
        else
        {
          dialogBox.scrollDown();
          return;
        }
      }
    }
    else if (SaveData.stateA == 4)
    {
      // stateA 4 runs two pages, then moves to stateA 5, which enables the hover and press on
      // button 11.
      Engine.cursor.setVisible(false);
      dialogBox.setVisible(true);
      if (!stepStarted)
      {
        switch (stepIndex)
        {
        case 1:
          dialogBox.setText(strings.get(0x4A));
          markerLayer.placeSprite(0, 0x10D9, 0x1067, 7, 0, 0);
          rootSprite.setFrame(9, 6);
          stepStarted = true;
          break;
        case 2:
          dialogBox.setText(strings.get(0x4B));
          markerLayer.setFrame(0, 1);
          rootSprite.setFrame(9, 2);
          stepStarted = true;
          break;
        case 3:
          dialogBox.setVisible(false);
          stepIndex = 1;
          SaveData.stateA = 5;
          rootSprite.setFrame(9, 0);
          stepStarted = false;
          Engine.cursor.setVisible(true);
        }
      }

      if (input.isPressed(18))
      {
        if (dialogBox.atBottom())
        {
          stepIndex += 1;
          stepStarted = false;
          return;
        }
        else
        {
          dialogBox.scrollDown();
          return;
        }
      }
    }

    // These dialogs run after an item handover sets flagB and raises stateB. Each one ends by
    // clearing flagB. Only the stateB 4 dialog also moves stateB on, to 5, and that unlocks item
    // 0x1D at sprite 2's rect.
    if (SaveData.flagB && SaveData.stateB == 1)
    {
      Engine.cursor.setVisible(false);
      dialogBox.setVisible(true);
      if (!stepStarted)
      {
        switch (stepIndex)
        {
        case 1:
          dialogBox.setText(strings.get(0x65));
          markerLayer.placeSprite(0, 0x10D9, 0x1067, 4, 0, 0);
          rootSprite.setFrame(9, 5);
          stepStarted = true;
          break;
        case 2:
          dialogBox.setVisible(false);
          stepIndex = 1;
          stepStarted = false;
          rootSprite.setFrame(9, 0);
          SaveData.flagB = false;
          Engine.cursor.setVisible(true);
        }
      }

      if (input.isPressed(18))
      {
        if (dialogBox.atBottom())
        {
          stepIndex += 1;
          stepStarted = false;
          return;
        }
        else
        {
          dialogBox.scrollDown();
          return;
        }
      }
    }
    else if (SaveData.flagB && SaveData.stateB == 2)
    {
      Engine.cursor.setVisible(false);
      dialogBox.setVisible(true);
      if (!stepStarted)
      {
        switch (stepIndex)
        {
        case 1:
          dialogBox.setText(strings.get(0x80));
          markerLayer.placeSprite(0, 0x10D9, 0x1067, 2, 0, 0);
          rootSprite.setFrame(9, 0);
          stepStarted = true;
          break;
        case 2:
          dialogBox.setVisible(false);
          stepIndex = 1;
          stepStarted = false;
          rootSprite.setFrame(9, 0);
          SaveData.flagB = false;
          Engine.cursor.setVisible(true);
        }
      }

      if (input.isPressed(18))
      {
        if (dialogBox.atBottom())
        {
          stepIndex += 1;
          stepStarted = false;
          return;
        }
        else
        {
          dialogBox.scrollDown();
          return;
        }
      }
    }
    else if (SaveData.flagB && SaveData.stateB == 3)
    {
      Engine.cursor.setVisible(false);
      dialogBox.setVisible(true);
      if (!stepStarted)
      {
        switch (stepIndex)
        {
        case 1:
          dialogBox.setText(strings.get(0x74));
          markerLayer.placeSprite(0, 0x10D9, 0x1067, 7, 0, 0);
          rootSprite.setFrame(9, 1);
          stepStarted = true;
          break;
        case 2:
          dialogBox.setVisible(false);
          stepIndex = 1;
          stepStarted = false;
          rootSprite.setFrame(9, 0);
          SaveData.flagB = false;
          Engine.cursor.setVisible(true);
        }
      }

      if (input.isPressed(18))
      {
        if (dialogBox.atBottom())
        {
          stepIndex += 1;
          stepStarted = false;
          return;
        }
        else
        {
          dialogBox.scrollDown();
          return;
        }
      }
    }
    else if (SaveData.flagB && SaveData.stateB == 4)
    {
      Engine.cursor.setVisible(false);
      dialogBox.setVisible(true);
      if (!stepStarted)
      {
        switch (stepIndex)
        {
        case 1:
          dialogBox.setText(strings.get(0x7D));
          markerLayer.placeSprite(0, 0x10D9, 0x1067, 7, 0, 0);
          rootSprite.setFrame(9, 1);
          stepStarted = true;
          break;
        case 2:
          dialogBox.setText(strings.get(0x7E));
          markerLayer.setFrame(0, 0);
          rootSprite.setFrame(9, 1);
          stepStarted = true;
          break;
        case 3:
          dialogBox.setText(strings.get(0x7F));
          markerLayer.setFrame(0, 2);
          rootSprite.setFrame(9, 1);
          stepStarted = true;
          break;
        case 4:
          dialogBox.setVisible(false);
          stepIndex = 1;
          stepStarted = false;
          rootSprite.setFrame(9, 0);
          SaveData.stateB = 5;
          SaveData.flagB = false;
          Engine.cursor.setVisible(true);
        }
      }

      if (input.isPressed(18))
      {
        if (dialogBox.atBottom())
        {
          stepIndex += 1;
          stepStarted = false;
          return;
        }
        else
        {
          dialogBox.scrollDown();
          return;
        }
      }
    }

    // From stateA 5 on, button 11 sits just below the y taken from getPixelRects(1). With nothing
    // held, frame 5 becomes frame 1 while the button is hovered, and any frame becomes 5 again
    // when it is not.
    if (SaveData.stateA >= 5)
    {
      bounds = rootSprite.getPixelRects(1);
      if (heldItem == 0 && rootSprite.getFrame(11) == 5 && hitbox.intersectsRect(160 - rootSprite.getWidth(11) / 2, bounds[1] + bounds[3], rootSprite.getWidth(11), rootSprite.getHeight(11)))
      {
        rootSprite.setOffset(11, 160 - rootSprite.getWidth(11) / 2, bounds[1] + bounds[3]);
        rootSprite.setFrame(11, 1);
      }
      else if (!hitbox.intersectsRect(160 - rootSprite.getWidth(11) / 2, bounds[1] + bounds[3], rootSprite.getWidth(11), rootSprite.getHeight(11)))
      {
        rootSprite.setOffset(11, 160 - rootSprite.getWidth(11) / 2, bounds[1] + bounds[3]);
        rootSprite.setFrame(11, 5);
      }
    }

    // A press is handled only once stateA is past 0, with no item menu, no pending event, and key
    // 18 pressed this frame.
    if (SaveData.stateA != 0 && !itemMenu.isVisible() && pendingEvent == 0 && input.isPressed(18))
    {
      int handled = 0;
      switch (state)
      {
      case 0:
        // In the idle state, the left slot starts the inventory opening and the right slot starts
        // combineLayer opening. Both are ignored while an item is held.
        if (heldItem == 0)
        {
          bounds = slotLayer.getPixelRects(0);
          if (hitbox.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]))
          {
            state = 1;
            break;
          }
          bounds = slotLayer.getPixelRects(1);
          if (hitbox.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]))
          {
            state = 3;
          }
        }
        break;
      case 2:
        // While the inventory is open, the left slot closes it. The arrows page by 3 between 0 and
        // 12 and re-place the items; going back from 12 jumps straight to 9.
        bounds = slotLayer.getPixelRects(0);
        if (hitbox.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]))
        {
          state = 0;
          handled = 1;
          inventoryLayer.setVisible(false);
          break;
        }

        if (heldItem == 0)
        {
          bounds = inventoryLayer.getPixelRects(0);
          if (hitbox.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]))
          {
            if (tier >= 1 && pageIndex < 12)
            {
              pageIndex += 3;
            }
            placeItems();
            break;
          }
          if (hitbox.intersectsRect(bounds[5], bounds[6], bounds[7], bounds[8]))
          {
            if (tier >= 1 && pageIndex > 0 && pageIndex < 12)
            {
              pageIndex -= 3;
            }
            else if (tier >= 1 && pageIndex == 12)
            {
              pageIndex = 9;
            }
            placeItems();
            break;
          }
          // A filled visible slot under the cursor becomes the held item, and its sprite jumps to
          // the cursor.
          for (int k = 0; k < 3; ++k)
          {
            if (hitbox.intersectsRect(bounds[15 + k * 5], bounds[16 + k * 5], bounds[17 + k * 5], bounds[18 + k * 5]) && SaveData.stateCounters[k + pageIndex] != 0)
            {
              heldItem = SaveData.stateCounters[k + pageIndex];
              heldSlot = k;
              inventoryLayer.setOffset(3 + heldSlot, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
              Engine.cursor.setVisible(false);
              handled = 1;
            }
          }
          // After a pick-up, state returns to 0 with the panel still visible, so later presses run
          // the scene checks with the item in hand. The other item sprites get frame 1, the panel
          // gets frame 8 and both arrows get frame 2.
          if (heldItem != 0)
          {
            state = 0;
            handled = 1;
            for (int k = 0; k < 3; ++k)
            {
              if (k != heldSlot)
              {
                inventoryLayer.setFrame(k + 3, 1);
              }
            }
            inventoryLayer.setFrame(0, 8);
            inventoryLayer.setFrame(1, 2);
            inventoryLayer.setFrame(2, 2);
            inventoryLayer.setOffset(3 + heldSlot, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
          }
        }
        break;
      case 4:
        // While combineLayer is open, the right slot closes it. The three buttons open the help
        // panel, open the confirm box, or save and go to scene 1.
        bounds = slotLayer.getPixelRects(1);
        if (hitbox.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]))
        {
          state = 0;
          handled = 1;
          combineLayer.setVisible(false);
          break;
        }

        bounds = combineLayer.getPixelRects(0);
        if (hitbox.intersectsRect(bounds[15], bounds[16], bounds[17], bounds[18]))
        {
          combineLayer.setVisible(false);
          helpPanel.setVisible(true);
          spareSprite.setVisible(true);
          handled = 1;
          state = 0;
          break;
        }
        else if (hitbox.intersectsRect(bounds[20], bounds[21], bounds[22], bounds[23]))
        {
          combineLayer.setVisible(false);
          confirmBox.setVisible(true);
          handled = 1;
          state = 0;
          break;
        }
        else if (hitbox.intersectsRect(bounds[25], bounds[26], bounds[27], bounds[28]))
        {
          // Saves, then changes to scene 1. state stays 4, so the return below ends the frame.
          Game.saveData.updateSlot();
          input.changeScene((short) 1);
        }
        break;
      }
      // Any state other than 0 ends the frame here, so the scene hotspots below react only when
      // neither panel is open or opening.
      if (state != 0)
      {
        return;
      }

      // Each check from here on runs only when nothing earlier has handled the press. Closing the
      // help panel comes first, then closing the confirm box.
      if (handled == 0 && helpPanel != null && helpPanel.isVisible())
      {
        helpPanel.setVisible(false);
        spareSprite.setVisible(false);
        handled = 1;
      }
      if (handled == 0 && confirmBox.isVisible())
      {
        confirmBox.setVisible(false);
        handled = 1;
      }
      if (handled == 0)
      {
        // Sprite 2's first rect: once stateB is 5 and achievements[0] is unset, this puts item
        // 0x1D in the first empty slot and sets newItem so that the item menu previews it.
        // Otherwise, while stateA is below 0x1E, it shows a message. The press counts as handled
        // even when no slot is empty.
        bounds = rootSprite.getPixelRects(2);
        if (heldItem == 0 && !confirmBox.isVisible() && !helpPanel.isVisible() && !combineLayer.isVisible() && SaveData.stateB == 5 && !SaveData.achievements[0] && hitbox.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]))
        {
          handled = 1;
          for (int k = 0; k < SaveData.stateCounters.length; ++k)
          {
            if (SaveData.stateCounters[k] == 0)
            {
              SaveData.stateCounters[k] = 0x1D;
              SaveData.newItem = 0x1D;
              SaveData.achievements[0] = true;
              break;
            }
          }
        }
        else if (heldItem == 0 && SaveData.stateA < 0x1E && hitbox.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]))
        {
          handled = 1;
          infoBox.setText(strings.get(0xB4));
          messageTimer = 0;
          infoBox.setVisible(true);
        }
      }
      if (handled == 0)
      {
        // The area above getBoundsRect(1, 15) reacts only while stateA is at most 3. Holding item
        // 1 removes it and sets stateA to 4, which starts the next scripted dialog on the
        // following frame. Any other held item is dropped with message 0xB2, and an empty hand
        // gets message 0xB3.
        bounds = rootSprite.getBoundsRect(1, 15);
        if (!combineLayer.isVisible() && SaveData.stateA <= 3 && !tipLayer.isVisible() && !dialogBox.isVisible() && hitbox.intersectsRect(bounds[0], bounds[1] - rootSprite.getHeight(9), rootSprite.getWidth(9), rootSprite.getHeight(9)))
        {
          if (heldItem == 1)
          {
            SaveData.stateA = 4;
            for (int k = 0; k < SaveData.stateCounters.length; ++k)
            {
              if (heldItem == SaveData.stateCounters[k])
              {
                SaveData.stateCounters[k] = 0;
                heldItem = 0;
                inventoryLayer.setVisible(false);
                Engine.cursor.setVisible(true);
                handled = 1;
              }
            }
            Engine.cursor.setVisible(true);
          }
          else
          {
            handled = 1;
            if (heldItem != 0)
            {
              heldItem = 0;
              infoBox.setText(strings.get(0xB2));
              messageTimer = 0;
              infoBox.setVisible(true);
              inventoryLayer.setVisible(false);
              Engine.cursor.setVisible(true);
            }
            else
            {
              infoBox.setText(strings.get(0xB3));
              messageTimer = 0;
              infoBox.setVisible(true);
            }
          }
        }
      }
      // A press that nothing else used closes the dialog, along with its marker and arrow.
      if (handled == 0 && dialogBox.isVisible())
      {
        handled = 1;
        dialogBox.setVisible(false);
        markerLayer.setVisible(false);
        arrowLayer.setVisible(false);
      }
      if (handled == 0)
      {
        // At stateA 1, this rect shows a message, hides the cursor and sets pendingEvent to 1.
        // updateMessage switches to scene 26 when the message expires, and further presses are
        // ignored until then.
        bounds = rootSprite.getBoundsRect(1, 1);
        if (heldItem == 0 && !itemMenu.isVisible() && !confirmBox.isVisible() && !helpPanel.isVisible() && !combineLayer.isVisible() && hitbox.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]) && SaveData.stateA == 1)
        {
          handled = 1;
          infoBox.setText(strings.get(0xB8));
          messageTimer = 0;
          infoBox.setVisible(true);
          if (pendingEvent != 1)
          {
            pendingEvent = 1;
          }
          Engine.cursor.setVisible(false);
        }
      }
      if (handled == 0)
      {
        // Button 11 leads to scene 12 from stateA 5 on, using the same hit box as the hover check
        // above.
        bounds = rootSprite.getPixelRects(1);
        if (heldItem == 0 && hitbox.intersectsRect(160 - rootSprite.getWidth(11) / 2, bounds[1] + bounds[3], rootSprite.getWidth(11), rootSprite.getHeight(11)) && SaveData.stateA >= 5)
        {
          handled = 1;
          input.changeScene((short) 12);
        }
      }
      if (handled == 0)
      {
        // Before stateA 5, this rect shows message 0xB7 only when every overlay is closed.
        bounds = rootSprite.getPixelRects(1);
        if (heldItem == 0 && !confirmBox.isVisible() && !helpPanel.isVisible() && !itemMenu.isVisible() && !combineLayer.isVisible() && !tipLayer.isVisible() && !inventoryLayer.isVisible() && hitbox.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]) && SaveData.stateA < 5)
        {
          handled = 1;
          infoBox.setText(strings.get(0xB7));
          messageTimer = 0;
          infoBox.setVisible(true);
        }
      }
      if (handled == 0)
      {
        // Items 7, 10, 0xF and 0x11 are handed over at the same area as item 1. Each is removed
        // from the inventory, sets flagB and raises stateB by one, which selects the next flagB
        // dialog. Any other press on the area shows message 0xF7.
        bounds = rootSprite.getBoundsRect(1, 15);
        if ((heldItem == 7 || heldItem == 10 || heldItem == 0xF || heldItem == 0x11) && hitbox.intersectsRect(bounds[0], bounds[1] - rootSprite.getHeight(9), rootSprite.getWidth(9), rootSprite.getHeight(9)))
        {
          for (int k = 0; k < SaveData.stateCounters.length; ++k)
          {
            if (heldItem == SaveData.stateCounters[k])
            {
              SaveData.stateCounters[k] = 0;
              heldItem = 0;
              inventoryLayer.setVisible(false);
              Engine.cursor.setVisible(true);
              SaveData.flagB = true;
              handled = 1;
            }
          }
          SaveData.stateB += 1;
          Engine.cursor.setVisible(true);
        }
        else if (hitbox.intersectsRect(bounds[0], bounds[1] - rootSprite.getHeight(9), rootSprite.getWidth(9), rootSprite.getHeight(9)))
        {
          handled = 1;
          infoBox.setText(strings.get(0xF7));
          messageTimer = 0;
          infoBox.setVisible(true);
        }
      }
      if (handled == 0)
      {
        // Two message hotspots are checked one after the other. If both rects contain the cursor,
        // the second message replaces the first.
        bounds = rootSprite.getBoundsRect(1, 3);
        if (heldItem == 0 && !helpPanel.isVisible() && !confirmBox.isVisible() && !itemMenu.isVisible() && hitbox.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]))
        {
          handled = 1;
          infoBox.setText(strings.get(0xB5));
          messageTimer = 0;
          infoBox.setVisible(true);
        }

        bounds = rootSprite.getBoundsRect(1, 4);
        if (heldItem == 0 && !helpPanel.isVisible() && !confirmBox.isVisible() && !itemMenu.isVisible() && hitbox.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]))
        {
          handled = 1;
          infoBox.setText(strings.get(0xB6));
          messageTimer = 0;
          infoBox.setVisible(true);
        }
      }
      // As a last resort, a held item that was not used anywhere is dropped with message 0xB2 and
      // the inventory closes. Its slot in stateCounters stays filled.
      if (handled == 0 && heldItem != 0)
      {
        heldItem = 0;
        infoBox.setText(strings.get(0xB2));
        messageTimer = 0;
        infoBox.setVisible(true);
        inventoryLayer.setVisible(false);
        Engine.cursor.setVisible(true);
        handled = 1;
      }
    }

    // The dialog gets the frame first. Otherwise the marker and arrow are hidden, and at most one
    // of the item menu, the message timer and the inventory update runs, in that order. While a
    // message is showing, a held sprite does not follow the cursor.
    if (dialogBox.isVisible())
    {
      handleDialog();
    }
    else
    {
      markerLayer.setVisible(false);
      arrowLayer.setVisible(false);
      if (itemMenu.isVisible())
      {
        handleItemMenu();
      }
      else if (infoBox.isVisible())
      {
        updateMessage();
      }
      else if (inventoryLayer.isVisible())
      {
        updateInventory();
      }
    }
  }

  /**
   * Loads inventory sprites 3 to 5 from stateCounters[pageIndex] to stateCounters[pageIndex + 2].
   * Ids 0 and 1 share a resource pair and differ only in the third argument. From id 1 to 0x1D,
   * both resource numbers rise by one per id, matching updateSelectedItem. An id outside 0 to 0x1D
   * leaves the slot's sprite unchanged.
   */
  public void placeItems()
  {
    for (int i = 0; i < 3; ++i)
    {
      switch (SaveData.stateCounters[i + pageIndex])
      {
      case 0x00:
        inventoryLayer.placeSprite(i + 3, 0x10A4, 0x1036, 1, 0, 0);
        break;
      case 0x01:
        inventoryLayer.placeSprite(i + 3, 0x10A4, 0x1036, 0, 0, 0);
        break;
      case 0x02:
        inventoryLayer.placeSprite(i + 3, 0x10A5, 0x1037, 0, 0, 0);
        break;
      case 0x03:
        inventoryLayer.placeSprite(i + 3, 0x10A6, 0x1038, 0, 0, 0);
        break;
      case 0x04:
        inventoryLayer.placeSprite(i + 3, 0x10A7, 0x1039, 0, 0, 0);
        break;
      case 0x05:
        inventoryLayer.placeSprite(i + 3, 0x10A8, 0x103A, 0, 0, 0);
        break;
      case 0x06:
        inventoryLayer.placeSprite(i + 3, 0x10A9, 0x103B, 0, 0, 0);
        break;
      case 0x07:
        inventoryLayer.placeSprite(i + 3, 0x10AA, 0x103C, 0, 0, 0);
        break;
      case 0x08:
        inventoryLayer.placeSprite(i + 3, 0x10AB, 0x103D, 0, 0, 0);
        break;
      case 0x09:
        inventoryLayer.placeSprite(i + 3, 0x10AC, 0x103E, 0, 0, 0);
        break;
      case 0x0A:
        inventoryLayer.placeSprite(i + 3, 0x10AD, 0x103F, 0, 0, 0);
        break;
      case 0x0B:
        inventoryLayer.placeSprite(i + 3, 0x10AE, 0x1040, 0, 0, 0);
        break;
      case 0x0C:
        inventoryLayer.placeSprite(i + 3, 0x10AF, 0x1041, 0, 0, 0);
        break;
      case 0x0D:
        inventoryLayer.placeSprite(i + 3, 0x10B0, 0x1042, 0, 0, 0);
        break;
      case 0x0E:
        inventoryLayer.placeSprite(i + 3, 0x10B1, 0x1043, 0, 0, 0);
        break;
      case 0x0F:
        inventoryLayer.placeSprite(i + 3, 0x10B2, 0x1044, 0, 0, 0);
        break;
      case 0x10:
        inventoryLayer.placeSprite(i + 3, 0x10B3, 0x1045, 0, 0, 0);
        break;
      case 0x11:
        inventoryLayer.placeSprite(i + 3, 0x10B4, 0x1046, 0, 0, 0);
        break;
      case 0x12:
        inventoryLayer.placeSprite(i + 3, 0x10B5, 0x1047, 0, 0, 0);
        break;
      case 0x13:
        inventoryLayer.placeSprite(i + 3, 0x10B6, 0x1048, 0, 0, 0);
        break;
      case 0x14:
        inventoryLayer.placeSprite(i + 3, 0x10B7, 0x1049, 0, 0, 0);
        break;
      case 0x15:
        inventoryLayer.placeSprite(i + 3, 0x10B8, 0x104A, 0, 0, 0);
        break;
      case 0x16:
        inventoryLayer.placeSprite(i + 3, 0x10B9, 0x104B, 0, 0, 0);
        break;
      case 0x17:
        inventoryLayer.placeSprite(i + 3, 0x10BA, 0x104C, 0, 0, 0);
        break;
      case 0x18:
        inventoryLayer.placeSprite(i + 3, 0x10BB, 0x104D, 0, 0, 0);
        break;
      case 0x19:
        inventoryLayer.placeSprite(i + 3, 0x10BC, 0x104E, 0, 0, 0);
        break;
      case 0x1A:
        inventoryLayer.placeSprite(i + 3, 0x10BD, 0x104F, 0, 0, 0);
        break;
      case 0x1B:
        inventoryLayer.placeSprite(i + 3, 0x10BE, 0x1050, 0, 0, 0);
        break;
      case 0x1C:
        inventoryLayer.placeSprite(i + 3, 0x10BF, 0x1051, 0, 0, 0);
        break;
      case 0x1D:
        inventoryLayer.placeSprite(i + 3, 0x10C0, 0x1052, 0, 0, 0);
        break;
      }
    }
    // Centres each filled slot's sprite in its rect and sets it to frame 0. Slot i uses rect i +
    // 3, which starts at bounds[(i + 3) * 5]. For example, i = 1 gives x = bounds[20] + bounds[22]
    // / 2 and y = bounds[21] + bounds[23] / 2. Empty slots keep their previous position and frame.
    bounds = inventoryLayer.getPixelRects(0);
    for (int i = 0; i < 3; ++i)
    {
      if (SaveData.stateCounters[i + pageIndex] != 0)
      {
        inventoryLayer.setOffset(i + 3, bounds[(i + 3) * 5] + bounds[(i + 3) * 5 + 2] / 2, bounds[(i + 3) * 5 + 1] + bounds[(i + 3) * 5 + 3] / 2);
        inventoryLayer.setFrame(i + 3, 0);
      }
    }
  }

  /**
   * Runs per frame while the item menu shows, and sets the preview sprite and name for
   * SaveData.newItem. For ids 1 to 0x1D, the string is 0x95 + id - 1, so 0x1D gives 0xB1. Id 0
   * reuses the entries of id 1, and an unknown id keeps the previous sprite and name.
   */
  public void updateSelectedItem()
  {
    switch (SaveData.newItem)
    {
    case 0x00:
      tipLayer.placeSprite(0, 0x10A4, 0x1036, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0x95));
      break;
    case 0x01:
      tipLayer.placeSprite(0, 0x10A4, 0x1036, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0x95));
      break;
    case 0x02:
      tipLayer.placeSprite(0, 0x10A5, 0x1037, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0x96));
      break;
    case 0x03:
      tipLayer.placeSprite(0, 0x10A6, 0x1038, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0x97));
      break;
    case 0x04:
      tipLayer.placeSprite(0, 0x10A7, 0x1039, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0x98));
      break;
    case 0x05:
      tipLayer.placeSprite(0, 0x10A8, 0x103A, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0x99));
      break;
    case 0x06:
      tipLayer.placeSprite(0, 0x10A9, 0x103B, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0x9A));
      break;
    case 0x07:
      tipLayer.placeSprite(0, 0x10AA, 0x103C, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0x9B));
      break;
    case 0x08:
      tipLayer.placeSprite(0, 0x10AB, 0x103D, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0x9C));
      break;
    case 0x09:
      tipLayer.placeSprite(0, 0x10AC, 0x103E, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0x9D));
      break;
    case 0x0A:
      tipLayer.placeSprite(0, 0x10AD, 0x103F, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0x9E));
      break;
    case 0x0B:
      tipLayer.placeSprite(0, 0x10AE, 0x1040, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0x9F));
      break;
    case 0x0C:
      tipLayer.placeSprite(0, 0x10AF, 0x1041, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0xA0));
      break;
    case 0x0D:
      tipLayer.placeSprite(0, 0x10B0, 0x1042, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0xA1));
      break;
    case 0x0E:
      tipLayer.placeSprite(0, 0x10B1, 0x1043, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0xA2));
      break;
    case 0x0F:
      tipLayer.placeSprite(0, 0x10B2, 0x1044, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0xA3));
      break;
    case 0x10:
      tipLayer.placeSprite(0, 0x10B3, 0x1045, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0xA4));
      break;
    case 0x11:
      tipLayer.placeSprite(0, 0x10B4, 0x1046, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0xA5));
      break;
    case 0x12:
      tipLayer.placeSprite(0, 0x10B5, 0x1047, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0xA6));
      break;
    case 0x13:
      tipLayer.placeSprite(0, 0x10B6, 0x1048, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0xA7));
      break;
    case 0x14:
      tipLayer.placeSprite(0, 0x10B7, 0x1049, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0xA8));
      break;
    case 0x15:
      tipLayer.placeSprite(0, 0x10B8, 0x104A, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0xA9));
      break;
    case 0x16:
      tipLayer.placeSprite(0, 0x10B9, 0x104B, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0xAA));
      break;
    case 0x17:
      tipLayer.placeSprite(0, 0x10BA, 0x104C, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0xAB));
      break;
    case 0x18:
      tipLayer.placeSprite(0, 0x10BB, 0x104D, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0xAC));
      break;
    case 0x19:
      tipLayer.placeSprite(0, 0x10BC, 0x104E, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0xAD));
      break;
    case 0x1A:
      tipLayer.placeSprite(0, 0x10BD, 0x104F, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0xAE));
      break;
    case 0x1B:
      tipLayer.placeSprite(0, 0x10BE, 0x1050, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0xAF));
      break;
    case 0x1C:
      tipLayer.placeSprite(0, 0x10BF, 0x1051, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0xB0));
      break;
    case 0x1D:
      tipLayer.placeSprite(0, 0x10C0, 0x1052, 0, 0, 0);
      itemMenu.setItemText(0, strings.get(0xB1));
      break;
    }
    // Centres the preview on getBoundsRect(1, 2): x is left plus half the width, and y is top plus
    // half the height.
    bounds = tipLayer.getBoundsRect(1, 2);
    tipLayer.setOffset(0, bounds[0] + bounds[2] / 2, bounds[1] + bounds[3] / 2);
  }
}
