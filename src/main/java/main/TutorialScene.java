/*
 * Runs one interactive room: it builds layered sprites and text panels, and update() then drives
 * them every frame from SaveData progress values and the cursor. The phase field sequences an item
 * board and a menu. A corner button starts a slide-in (phase 1 or 3). The slide sets the open
 * phase (2 or 4), and a close or a selection returns to 0. Picking an item from the board sets
 * dragItem, and the next press is tested against drop areas whose outcomes edit
 * SaveData.stateCounters and progress counters. Scripted dialogues in handleTutorial take over the
 * say box when SaveData.stateA or stateB reach their trigger values.
 */
package main;

import javax.microedition.lcdui.Graphics;

public class TutorialScene extends WidgetScreen {
  /**
   * Scratch buffer that every getPixelRects or getBoundsRect call in this class overwrites, so it
   * holds only the rectangles last fetched. Pixel-rect results are read as records of five ints,
   * and the first four are used as x, y, width and height. Record k starts at k * 5, so record 3
   * is rects[15] to rects[18].
   */
  int[] rects = new int[5];
  /**
   * Never passed to addWidget: paint() draws it and update() ticks it, and spareSprite is shown
   * and hidden in step with it.
   */
  StatusPanel infoPanel;
  TextPanel infoBox;
  TextPanel itemBox;
  TextPanel sayBox;
  TextPanel shopBox;
  /**
   * Sprite 0 shows the icon of a newly added item and is replaced by refreshAddedItem; the layer
   * is made visible only by handleAddedItem.
   */
  SpriteLayer slotSprites;
  /**
   * One pointer sprite whose frame each dialogue step picks; update hides it whenever sayBox is
   * closed.
   */
  SpriteLayer arrowLayer;
  SpriteLayer dialogLine;
  SpriteLayer buttons;
  /**
   * Item board: sprite 0 is the panel, and sprites 1 and 2 are scroll controls placed at records 0
   * and 1 of its pixel rects, which update hit-tests. Sprites 3 to 5 show the three stateCounters
   * entries starting at rowOffset.
   */
  SpriteLayer boardSprites;
  /**
   * Menu anchored on button 1: sprite 0 is the panel, and sprites 1 to 3 are entries centred in
   * its pixel records 3 to 5.
   */
  SpriteLayer lowerSprites;

  /**
   * Value of the stateCounters entry carried by the cursor, or 0 when nothing is dragged. Most
   * click targets in update require 0, and drop targets compare it with specific item values.
   */
  int dragItem = 0;
  /**
   * Visible slot (0 to 2) that the dragged item came from; tickBoard moves sprite 3 + dragSlot
   * with the cursor.
   */
  int dragSlot = 0;
  int pendingItem = 0;
  /**
   * Height revealed so far by slideBoardIn; slideTrim is subtracted from the clip height and reset
   * to 0 at each slide start.
   */
  int slideOffset;
  int slideTrim;
  /**
   * 0 idle, 1 board sliding in, 2 board open, 3 menu sliding in, 4 menu open; update calls the
   * slide methods for 1 and 3, and those set 2 and 4 when done.
   */
  int phase = 0;
  /**
   * Menu counterparts of slideOffset and slideTrim, used by slideMenuIn.
   */
  int menuSlideOffset;
  int menuSlideTrim;
  /**
   * Index of the stateCounters entry shown in the first board slot. It moves in steps of 3 between
   * 0 and 12, so slot reads reach index 14 at rowOffset 12.
   */
  int rowOffset = 0;
  /**
   * Time summed from tickDelta in tickBoard; once past 600, the scroll sprites return to their
   * anchors and the count restarts.
   */
  int boardTimer = 0;
  /**
   * 1-based position in the running dialogue script; each script's last case resets it to 1.
   */
  int step = 1;
  /**
   * Set once a step's text and frames are applied, so each step's switch case runs once rather
   * than every frame. A press of input 18 at the bottom of the text clears it while advancing
   * step.
   */
  boolean stepBusy = false;
  /**
   * A click on pixel record 1 of getPixelRects(1) sets this to 1 while SaveData.stateA is 244,
   * which starts the matching script in handleTutorial; that script ends by setting 2.
   */
  int doorTalkStage = 0;
  /**
   * 1 while a notice counts down before scene 36 is entered. update ignores presses meanwhile, and
   * tickNotice clears it when it switches scene.
   */
  int lockGamePending = 0;
  /**
   * Computed when the board finishes sliding in, from stateCounters entries 3, 6, 9 and 12;
   * scrolling the board needs at least 1.
   */
  int tier = 0;

  /**
   * Time since infoBox last got text, summed from tickDelta by tickNotice. Every place that shows
   * a notice resets it to 0, so each notice gets the full period.
   */
  public int timeout;

  /**
   * Loads fonts 0 and 1 and creates the status panel; buildContent reads pixel rects from that
   * panel, so it has to exist first.
   */
  public TutorialScene() {
    Game.instance.loadFont(0);
    Game.instance.loadFont(1);
    if (infoPanel == null) {
      infoPanel = new StatusPanel();
    }
  }

  /**
   * Builds rootSprite, whose twelve sprites are indexed 0 to 11 in add order, and the popup
   * layers. Later code addresses root sprites by index: 5, 6, 7, 9, 10 and 11 are read or changed
   * in update. Positions use a 320 by 240 area, and update repeats the same coordinates for its
   * hit tests, so moving a sprite here needs the matching change there.
   */
  public void buildMainLayout() {

    rootSprite = new SpriteLayer();
    rootSprite.setBackColor(0xffffff);
    rootSprite.setFillBackground(true);

    rootSprite.allocate(12);
    rootSprite.addSprite(4259, 4149, 7, 160, 120);
    rootSprite.addSprite(4259, 4149, 8, 160, 120);
    // Seven colour fills come from the pixel rects of getPixelRects(0): fills 0 to 3 get 0xc69c6d,
    // 4 and 5 get 0xffefcc, and 6 gets 0xe6d8b8, as RGB values. Only the first four ints of each
    // five-int record are copied into tempBounds.
    rootSprite.allocateFills(7);
    rects = rootSprite.getPixelRects(0);
    for (int i = 0; i < 7; i++) {
      for (int j = 0; j < 4; j++) {
        tempBounds[j] = rects[j + i * 5];
      }
      switch (i) {
        case 0:
        case 1:
        case 2:
        case 3:
          rootSprite.setFillRect(i, tempBounds, 0xc69c6d);
          break;
        case 4:
        case 5:
          rootSprite.setFillRect(i, tempBounds, 0xffefcc);
          break;
        default:
          rootSprite.setFillRect(i, tempBounds, 0xe6d8b8);
          break;
      }
    }
    // Records 1, 2 and 3 of getPixelRects(1) anchor sprites 3, 4 and 5. update also hit-tests
    // records 0, 1 and 3 of this same list for drops and notices.
    rects = rootSprite.getPixelRects(1);

    rootSprite.addSprite(4256, 4146, 2, 160, 120);

    rootSprite.addSprite(4255, 4145, 0, rects[5], rects[6]);
    rootSprite.addSprite(4253, 4143, 0, rects[10], rects[11]);

    rootSprite.addSprite(4229, 4119, 1, rects[15], rects[16]);

    // Sprite 6 ends at y 240 and sprite 7 at x 320; update tests both at these spots, with sprite
    // 7 at the y 180 set further down.
    rootSprite.addAnimation(4249, 4139, 7, 160, 240 - rootSprite.getHeight(6));
    rootSprite.addAnimation(4249, 4139, 6, 320 - rootSprite.getWidth(7), 160);

    rootSprite.addSprite(4319, 4205, 2, 160, 120);

    rects = rootSprite.getBoundsRect(1, 15);
    rootSprite.addAnimation(4308, 4194, 0, rects[0], rects[1]);

    rootSprite.addAnimation(4249, 4139, 4, 0, 120);
    // Sprite 10 starts on frame 8, and update switches it to 0 or 4 only once SaveData.stateA
    // reaches 30.
    rootSprite.setOffset(10, 0, 120);
    rootSprite.setFrame(10, 8);
    rects = rootSprite.getBoundsRect(1, 1);
    // Sprite 11 sits at the centre of getBoundsRect(1, 1) and stays on frame 8 until stateA
    // reaches 22; after that, update alternates it between frames 1 and 5.
    rootSprite.addAnimation(4249, 4139, 1, rects[0] + rects[2] / 2, rects[1] + rects[3] / 2);
    rootSprite.setOffset(11, rects[0] + rects[2] / 2, rects[1] + rects[3] / 2);
    rootSprite.setFrame(11, 8);
    // Replaces the y of 160 given when sprite 7 was added, so the sprite matches the y 180 used in
    // update's hover and click tests.
    rootSprite.setOffset(7, 320 - rootSprite.getWidth(7), 180);

    addWidget(rootSprite);

    slotSprites = new SpriteLayer();
    slotSprites.allocate(2);
    slotSprites.addSprite(4260, 4150, 0, 160, 120);
    slotSprites.addSprite(3075, 3072, 13, 160, 120);
    slotSprites.setDepth(60);
    slotSprites.setVisible(false);

    addWidget(slotSprites);

    arrowLayer = new SpriteLayer();
    arrowLayer.allocate(1);
    arrowLayer.addSprite(4313, 4199, 0, 0, 0);
    arrowLayer.setDepth(60);
    arrowLayer.setVisible(false);

    addWidget(arrowLayer);

    dialogLine = new SpriteLayer();
    dialogLine.allocate(1);
    dialogLine.addSprite(3075, 3072, 14, 160, 0);
    dialogLine.setDepth(61);
    dialogLine.setVisible(false);

    addWidget(dialogLine);

    // Two corner buttons, each offset by half its own size from the bottom corners (x 0 or 320, y
    // 240); the board and menu panels take their positions from these offsets.
    buttons = new SpriteLayer();
    buttons.allocate(2);
    buttons.addSprite(4306, 4192, 0, 0, 0);
    buttons.addSprite(4306, 4192, 1, 0, 0);
    buttons.setOffset(0, buttons.getWidth(0) / 2, 240 - buttons.getHeight(0) / 2);
    buttons.setOffset(1, 320 - buttons.getWidth(1) / 2, 240 - buttons.getHeight(1) / 2);

    // Thirteen entries are allocated. Sprites 3 to 5 start at records 3 to 5 of the panel's pixel
    // rects, shifted right by a sixth of each rect's width, until refreshSlots centres them.
    boardSprites = new SpriteLayer();
    boardSprites.allocate(13);
    boardSprites.addSprite(4306, 4192, 4, buttons.getOffsetX(0), buttons.getOffsetY(0));
    rects = boardSprites.getPixelRects(0);
    boardSprites.addAnimation(4306, 4192, 2, rects[0], rects[1]);
    boardSprites.addAnimation(4306, 4192, 2, rects[5], rects[6]);
    boardSprites.addSprite(4260, 4150, 1, rects[15] + rects[17] / 6, rects[16]);
    boardSprites.addSprite(4260, 4150, 1, rects[20] + rects[22] / 6, rects[21]);
    boardSprites.addSprite(4260, 4150, 1, rects[25] + rects[27] / 6, rects[26]);
    boardSprites.setVisible(false);

    addWidget(boardSprites);

    lowerSprites = new SpriteLayer();
    lowerSprites.allocate(20);
    lowerSprites.addSprite(4306, 4192, 4, buttons.getOffsetX(1), buttons.getOffsetY(1));
    rects = lowerSprites.getPixelRects(0);

    // Each entry is centred in its record: x = rect x + width / 2, so a rect at x 40 with width 30
    // gives 55.
    lowerSprites.addSprite(4301, 4187, 0, rects[15] + rects[17] / 2, rects[16] + rects[18] / 2);
    lowerSprites.addSprite(4302, 4188, 0, rects[20] + rects[22] / 2, rects[21] + rects[23] / 2);
    lowerSprites.addSprite(4303, 4189, 0, rects[25] + rects[27] / 2, rects[26] + rects[28] / 2);

    lowerSprites.setVisible(false);

    addWidget(lowerSprites);

    addWidget(buttons);
  }

  @Override
  public void paint(Graphics g) {
    if (infoPanel != null) {
      if (infoPanel.isVisible())
        infoPanel.draw(g);
    }
  }

  @Override
  public void buildSecondaryLayout() {
  }

  @Override
  public void buildContent() {
    // Creates the text panels, each hidden at first: update shows itemBox from SaveData.newItem
    // and infoBox for timed notices, handleTutorial shows sayBox, and the menu shows shopBox.
    // spareSprite fills pixel record 0 of infoPanel and is kept visible only alongside it.
    spareSprite = new TextPanel();
    tempBounds = infoPanel.getPixelRects(0);
    spareSprite.setItemCapacity(1);
    spareSprite.setItemStyle(0, 0);
    spareSprite.addItemWithSize(strings.get(36),
        tempBounds[0], tempBounds[1], tempBounds[2], tempBounds[3]);
    spareSprite.setDepth(61);
    spareSprite.setVisible(false);
    addWidget(spareSprite);
    infoBox = new TextPanel();
    infoBox.layoutAt(9, 160, 0);
    infoBox.setText("This is Info Box.");
    infoBox.setVisible(false);
    timeout = 0;
    addWidget(infoBox);
    sayBox = new TextPanel();
    sayBox.layoutAt(10, 160, 0);
    sayBox.setText("Say it!");
    sayBox.setShowScrollbar(true);
    sayBox.setVisible(false);
    addWidget(sayBox);
    // Item 0's text is replaced by refreshAddedItem for each new item, while item 1 keeps string
    // 148.
    itemBox = new TextPanel();
    itemBox.setItemCapacity(2);
    itemBox.layoutCentered(11);
    itemBox.setItemText(0, "Item Book1");
    itemBox.setItemText(1, strings.get(148));
    itemBox.setItemCount(2);
    itemBox.setVisible(false);
    addWidget(itemBox);
    shopBox = new TextPanel();
    shopBox.setItemCapacity(1);
    shopBox.layoutCentered(0);
    shopBox.setItemText(0, strings.get(27));
    shopBox.setText(strings.get(261));
    shopBox.setItemCount(1);
    shopBox.setShowScrollbar(true);
    shopBox.setVisible(false);
    addWidget(shopBox);

    Engine.cursor.setVisible(true);
  }

  /**
   * Runs every frame that sayBox is visible. It closes the other popups, shows the pointer and
   * line sprites, and scrolls on input 17 (down) or 14 (up). The handled flag allows only one
   * scroll per frame when both are pressed; input 18 is left to handleTutorial.
   */
  public void handleSayInput() {
    infoBox.setVisible(false);
    infoPanel.setVisible(false);
    spareSprite.setVisible(false);
    boardSprites.setVisible(false);

    sayBox.setFocus(true);
    arrowLayer.setVisible(true);
    dialogLine.setVisible(true);
    boolean handled = false;

    if (!handled && input.isPressed(17)) {
      sayBox.scrollDown();
      handled = true;
    }
    if (!handled && input.isPressed(14)) {
      sayBox.scrollUp();
      handled = true;
    }
  }

  /**
   * Runs every frame while itemBox is up. It keeps the board and notices hidden, shows the icon
   * for SaveData.newItem, and closes on input 18. Clearing SaveData.newItem matters because update
   * reopens itemBox on every frame while it is nonzero. If slotSprites sprite 0 is on frame 9 at
   * closing, notice 225 follows.
   */
  public void handleAddedItem() {
    if (itemBox.isVisible()) {
      infoBox.setVisible(false);
      infoPanel.setVisible(false);
      boardSprites.setVisible(false);
      slotSprites.setVisible(true);

      refreshAddedItem();

      if (input.isPressed(18)) {
        itemBox.setVisible(false);
        slotSprites.setVisible(false);
        if (slotSprites.getFrame(0) == 9) {
          infoBox.setText(strings.get(225));
          timeout = 0;
          infoBox.setVisible(true);
        }
        SaveData.newItem = 0;
        Engine.cursor.setVisible(true);
      }
    } else {
      itemBox.setVisible(false);
    }
  }

  /**
   * Counts notice time and hides infoBox once the count passes 3000; with a tickDelta of 50, that
   * happens on the 61st call, at 3050. If update armed lockGamePending with the scoreF 4 click,
   * the scene changes to 36 at that moment.
   */
  public void tickNotice() {
    timeout += tickDelta;
    if (timeout > 3000) {
      infoBox.setVisible(false);

      timeout = 0;

      if (lockGamePending == 1) {
        lockGamePending = 0;
        input.changeScene((short) 36);
      }
    }
  }

  /**
   * During a drag, the item sprite tracks the cursor sprite's offset. Otherwise the scroll sprites
   * get frame 2 on any side that cannot move: both sides at tier 0, sprite 2 (which lowers
   * rowOffset) at rowOffset 0, and sprite 1 (which raises it) at 12. They get frames 0 and 1 in
   * between.
   */
  public void tickBoard() {
    if (dragItem != 0) {
      // the dragged item follows the cursor
      Engine.cursor.setVisible(false);
      boardSprites.setOffset(3 + dragSlot, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
    } else {
      if (rowOffset == 0) {
        if (tier == 0) {
          boardSprites.setFrame(1, 2);
          boardSprites.setFrame(2, 2);
        } else {
          boardSprites.setFrame(1, 0);
          boardSprites.setFrame(2, 2);
        }
      } else {
        if (rowOffset >= 3 && rowOffset < 12) {
          if (tier >= 1) {
            boardSprites.setFrame(1, 0);
            boardSprites.setFrame(2, 1);
          }
        } else if (rowOffset == 12) {
          if (tier >= 1) {
            boardSprites.setFrame(2, 1);
            boardSprites.setFrame(1, 2);
          }
        }
      }
    }

    // The check comes before the increment, so with tickDelta 50 the reset happens on the 14th
    // call (650 > 600), and the next call starts again from 50.
    if (boardTimer > 600) {
      rects = boardSprites.getPixelRects(0);
      boardSprites.setOffset(1, rects[0], rects[1]);
      boardSprites.setOffset(2, rects[5], rects[6]);
      boardTimer = 0;
    }
    boardTimer += tickDelta;
  }

  /**
   * Called each frame in phase 1. The first call, while the board is still hidden, packs
   * stateCounters and resets drag and slide state. Every call widens the clip by a tenth of the
   * panel height, so a height of 100 takes 10 calls, while 95 steps by 9 and needs 11. When fully
   * shown, it fills the slots from index 0, computes tier and sets phase 2.
   */
  void slideBoardIn() {
    if (!boardSprites.isVisible()) {
      // move stored items into the free slots at the front
      for (int i = SaveData.stateCounters.length - 1; i >= 0; i--) {
        if (SaveData.stateCounters[i] != 0) {
          for (int j = 0; j < i; j++) {
            if (SaveData.stateCounters[j] == 0) {
              SaveData.stateCounters[j] = SaveData.stateCounters[i];
              SaveData.stateCounters[i] = 0;
              break;
            }
          }
        }
      }

      slideOffset = 0;
      slideTrim = 0;
      dragItem = 0;
      dragSlot = 0;

      // The panel goes to frame 4 and the slot sprites to frame 1 while sliding; filled slots
      // return to frame 0 when the slide completes.
      boardSprites.setFrame(0, 4);
      for (int i = 0; i < SaveData.stateCounters.length; i++) {
        boardSprites.setFrame(i + 3, 1);
      }
      boardSprites.setVisible(true);
    }

    slideOffset += boardSprites.getHeight(0) / 10;

    // Clip rect: x 0, a y that rises above the panel's y offset by slideOffset, width 320, and
    // height equal to the panel height minus slideTrim.
    int rect[] = new int[4];
    rect[1] = boardSprites.getOffsetY(0) - slideOffset;
    rect[2] = 320;
    rect[3] = boardSprites.getHeight(0) - slideTrim;
    boardSprites.setClipRect(0, rect);

    if (slideOffset >= boardSprites.getHeight(0)) {
      rowOffset = 0;

      refreshSlots();

      // Repeats the centring that refreshSlots does, for rowOffset 0.
      rects = boardSprites.getPixelRects(0);
      for (int i = 0; i < 3; i++) {
        if (SaveData.stateCounters[i + rowOffset] != 0) {
          boardSprites.setOffset(i + 3, rects[(i + 3) * 5] + rects[(i + 3) * 5 + 2] / 2,
              rects[(i + 3) * 5 + 1] + rects[(i + 3) * 5 + 3] / 2);
          boardSprites.setFrame(3 + i, 0);
        }
      }

      // Because packing made filled entries contiguous, tier counts filled entries: 4 or more give
      // tier 1, 7 give 2, 10 give 3, and 13 give 4.
      if (SaveData.stateCounters[12] != 0) {
        tier = 4;
      } else if (SaveData.stateCounters[9] != 0) {
        tier = 3;
      } else {

        if (SaveData.stateCounters[6] != 0) {
          tier = 2;
        } else {

          if (SaveData.stateCounters[3] != 0) {
            tier = 1;
          } else {
            tier = 0;
          }
        }
      }
      dragItem = 0;
      phase = 2;
    }
  }

  /**
   * Phase 3 counterpart of slideBoardIn, without packing. Entries stay on frame 1 while the clip
   * grows by a tenth of the panel height per call, then switch to frame 0; phase 4 opens the menu
   * to clicks.
   */
  void slideMenuIn() {
    if (!lowerSprites.isVisible()) {
      menuSlideOffset = 0;
      menuSlideTrim = 0;
      for (int i = 1; i < 4; i++)
        lowerSprites.setFrame(i, 1);
      lowerSprites.setVisible(true);
    }

    menuSlideOffset += lowerSprites.getHeight(0) / 10;
    int rect[] = new int[4];
    rect[1] = lowerSprites.getOffsetY(0) - menuSlideOffset;
    rect[2] = 320;
    rect[3] = lowerSprites.getHeight(0) - menuSlideTrim;
    lowerSprites.setClipRect(0, rect);
    if (menuSlideOffset >= lowerSprites.getHeight(0)) {
      for (int i = 1; i < 4; i++)
        lowerSprites.setFrame(i, 0);
      phase = 4;
    }
  }

  /**
   * Plays at most one script from each of two if/else chains per call: one chosen by
   * SaveData.stateA, the other by flagB with stateB. Within a script, step picks the text, the
   * pointer frame and the frame of root sprite 9 once. Input 18 scrolls until atBottom and then
   * advances step, and the last case hides the box, resets step and writes the next state. A
   * handled press returns at once, so the second chain never sees that press.
   */
  public void handleTutorial() {

    if (SaveData.stateA == 20) {
      Engine.cursor.setVisible(false);
      sayBox.setVisible(true);
      if (!stepBusy) {
        switch (step) {
          case 1:
            sayBox.setText(strings.get(102));
            arrowLayer.setFrame(0, 2);
            rootSprite.setFrame(9, 2);
            stepBusy = true;
            break;
          case 2:
            sayBox.setText(strings.get(103));
            arrowLayer.setFrame(0, 3);
            rootSprite.setFrame(9, 3);
            stepBusy = true;
            break;
          case 3:
            sayBox.setVisible(false);
            step = 1;
            stepBusy = false;
            rootSprite.setFrame(9, 8);
            // Writing 21 ends this script; update then holds sprite 9 on frame 8 for as long as
            // stateA is 21.
            SaveData.stateA = 21;
            Engine.cursor.setVisible(true);
            break;
        }
      }
      // Clearing stepBusy together with step++ makes the next call apply the new step's case.
      if (input.isPressed(18)) {
        if (sayBox.atBottom()) {
          step++;
          stepBusy = false;
          return;
        } else {
          sayBox.scrollDown();
          return;
        }
      }
    } else if (SaveData.stateA == 22) {
      Engine.cursor.setVisible(false);
      sayBox.setVisible(true);
      if (!stepBusy) {
        switch (step) {
          case 1:
            sayBox.setText(strings.get(104));
            arrowLayer.setFrame(0, 2);
            rootSprite.setFrame(9, 2);
            stepBusy = true;
            break;
          case 2:
            sayBox.setVisible(false);
            step = 1;
            stepBusy = false;
            rootSprite.setFrame(9, 6);
            // This script and the stateA 23 one both finish by moving stateA past 22, to 24 and
            // 25, which update's stateA >= 22 and >= 24 checks then see.
            SaveData.stateA = 24;
            Engine.cursor.setVisible(true);
            break;
        }
      }
      if (input.isPressed(18)) {
        if (sayBox.atBottom()) {
          step++;
          stepBusy = false;
          return;
        } else {
          sayBox.scrollDown();
          return;
        }
      }
    } else if (SaveData.stateA == 23) {
      Engine.cursor.setVisible(false);
      sayBox.setVisible(true);
      if (!stepBusy) {
        switch (step) {
          case 1:
            sayBox.setText(strings.get(117));
            arrowLayer.setFrame(0, 1);
            rootSprite.setFrame(9, 1);
            stepBusy = true;
            break;
          case 2:
            sayBox.setVisible(false);
            step = 1;
            stepBusy = false;
            rootSprite.setFrame(9, 6);
            SaveData.stateA = 25;
            Engine.cursor.setVisible(true);
            break;
        }
      }
      if (input.isPressed(18)) {
        if (sayBox.atBottom()) {
          step++;
          stepBusy = false;
          return;
        } else {
          sayBox.scrollDown();
          return;
        }
      }
    } else if (SaveData.stateA == 244 && doorTalkStage == 1) {
      Engine.cursor.setVisible(false);
      sayBox.setVisible(true);
      if (!stepBusy) {
        switch (step) {
          case 1:
            sayBox.setText(strings.get(115));
            arrowLayer.setFrame(0, 2);
            rootSprite.setFrame(9, 2);
            stepBusy = true;
            break;
          case 2:
            sayBox.setVisible(false);
            step = 1;
            stepBusy = false;
            rootSprite.setFrame(9, 8);
            SaveData.stateA = 24;
            doorTalkStage = 2;
            Engine.cursor.setVisible(true);
            break;
        }
      }
      if (input.isPressed(18)) {
        if (sayBox.atBottom()) {
          step++;
          stepBusy = false;
          return;
        } else {
          sayBox.scrollDown();
          return;
        }
      }
    }

    // This chain is independent of the stateA one: update sets flagB and raises stateB when item
    // 7, 10, 15 or 17 is dropped above sprite 9. Each script clears flagB, and the stateB 4 script
    // also sets stateB to 5, which the item 18 drop requires.
    if (SaveData.flagB && SaveData.stateB == 1) {
      Engine.cursor.setVisible(false);
      sayBox.setVisible(true);
      if (!stepBusy) {
        switch (step) {
          case 1:
            sayBox.setText(strings.get(101));
            arrowLayer.setFrame(0, 4);
            rootSprite.setFrame(9, 5);
            stepBusy = true;
            break;
          case 2:
            sayBox.setVisible(false);
            step = 1;
            stepBusy = false;
            rootSprite.setFrame(9, 0);
            SaveData.flagB = false;
            Engine.cursor.setVisible(true);
            break;
        }
      }
      if (input.isPressed(18)) {
        if (sayBox.atBottom()) {
          step++;
          stepBusy = false;
          return;
        } else {
          sayBox.scrollDown();
          return;
        }
      }
    } else if (SaveData.flagB && SaveData.stateB == 2) {
      Engine.cursor.setVisible(false);
      sayBox.setVisible(true);
      if (!stepBusy) {
        switch (step) {
          case 1:
            sayBox.setText(strings.get(128));
            arrowLayer.setFrame(0, 2);
            rootSprite.setFrame(9, 0);
            stepBusy = true;
            break;
          case 2:
            sayBox.setVisible(false);
            step = 1;
            stepBusy = false;
            rootSprite.setFrame(9, 0);
            SaveData.flagB = false;
            Engine.cursor.setVisible(true);
            break;
        }
      }
      if (input.isPressed(18)) {
        if (sayBox.atBottom()) {
          step++;
          stepBusy = false;
          return;
        } else {
          sayBox.scrollDown();
          return;
        }
      }
    } else if (SaveData.flagB && SaveData.stateB == 3) {
      Engine.cursor.setVisible(false);
      sayBox.setVisible(true);
      if (!stepBusy) {
        switch (step) {
          case 1:
            sayBox.setText(strings.get(116));
            arrowLayer.setFrame(0, 7);
            rootSprite.setFrame(9, 1);
            stepBusy = true;
            break;
          case 2:
            sayBox.setVisible(false);
            step = 1;
            stepBusy = false;
            rootSprite.setFrame(9, 0);
            SaveData.flagB = false;
            Engine.cursor.setVisible(true);
            break;
        }
      }
      if (input.isPressed(18)) {
        if (sayBox.atBottom()) {
          step++;
          stepBusy = false;
          return;
        } else {
          sayBox.scrollDown();
          return;
        }
      }
    } else if (SaveData.flagB && SaveData.stateB == 4) {
      Engine.cursor.setVisible(false);
      sayBox.setVisible(true);
      if (!stepBusy) {
        // Three texts in a row; as in the shorter scripts, the case after the last text closes the
        // box.
        switch (step) {
          case 1:
            sayBox.setText(strings.get(125));
            arrowLayer.setFrame(0, 7);
            rootSprite.setFrame(9, 1);
            stepBusy = true;
            break;
          case 2:
            sayBox.setText(strings.get(126));
            arrowLayer.setFrame(0, 0);
            rootSprite.setFrame(9, 1);
            stepBusy = true;
            break;
          case 3:
            sayBox.setText(strings.get(127));
            arrowLayer.setFrame(0, 2);
            rootSprite.setFrame(9, 1);
            stepBusy = true;
            break;
          case 4:
            sayBox.setVisible(false);
            step = 1;
            stepBusy = false;
            rootSprite.setFrame(9, 0);
            SaveData.stateB = 5;
            SaveData.flagB = false;
            Engine.cursor.setVisible(true);
            break;
        }
      }
      if (input.isPressed(18)) {
        if (sayBox.atBottom()) {
          step++;
          stepBusy = false;
          return;
        } else {
          sayBox.scrollDown();
          return;
        }
      }
    }
  }

  /**
   * Per-frame driver. In order, it syncs itemBox and root frames with SaveData, advances a slide,
   * runs dialogue, updates hover frames, handles a press of input 18, and then runs one popup
   * handler. The press handling can return early, which skips that final handler for the frame.
   */
  public void update() {
    super.update();
    if (loading)
      return;

    // Shown for as long as SaveData.newItem is nonzero; handleAddedItem clears the value when the
    // box is dismissed.
    if (SaveData.newItem != 0) {
      itemBox.setVisible(true);
    } else {
      itemBox.setVisible(false);
    }

    // Once achievements[8] is set, sprite 5 stays on frame 0. That switches the empty-cursor click
    // on record 3 of getPixelRects(1) from notice 224 to notice 225 below.
    if (SaveData.achievements[8] == true) {
      rootSprite.setFrame(5, 0);
    }

    // The frames set here are refined by the hover code below, so sprite 10 ends on 0 under the
    // cursor and on 4 elsewhere, and sprite 11 ends on 1 or 5.
    if (SaveData.stateA >= 30) {
      rootSprite.setFrame(10, 0);
    }
    if (SaveData.stateA >= 22) {
      rootSprite.setFrame(11, 1);
    }

    // One-shot: moving scoreF from 5 to 6 stops the notice from repeating, and 6 is the value that
    // the sprite 10 click below requires.
    if (SaveData.scoreF == 5) {
      infoBox.setText(strings.get(230));
      timeout = 0;
      infoBox.setVisible(true);
      SaveData.scoreF = 6;
    }

    if (SaveData.stateA == 21) {
      rootSprite.setFrame(9, 8);
    }

    // The mirror runs after the tick, so spareSprite follows any visibility change the tick makes.
    if (infoPanel != null) {
      infoPanel.tick();
      if (infoPanel.isVisible())
        spareSprite.setVisible(true);
      else
        spareSprite.setVisible(false);
    }

    // Only the slide phases animate; phases 0, 2 and 4 wait for the presses handled below.
    switch (phase) {
      case 1:
        slideBoardIn();
        break;
      case 3:
        slideMenuIn();
        break;
    }

    Hitbox cursorBox = Engine.cursor.getHitbox();

    handleTutorial();

    // hover highlighting of the scene buttons
    if (dragItem == 0 && rootSprite.getFrame(6) == 7 && cursorBox.intersectsRect(160, 240 - rootSprite.getHeight(6),
        rootSprite.getWidth(6),
        rootSprite.getHeight(6))) {
      // Frame 3 is entered only from frame 7, while hovering without a drag, and the else branch
      // returns the sprite to 7 only after the cursor leaves the area.
      rootSprite.setOffset(6, 160, 240 - rootSprite.getHeight(6));
      rootSprite.setFrame(6, 3);
    } else {
      if (!cursorBox.intersectsRect(160, 240 - (rootSprite.getHeight(6)),
          (rootSprite.getWidth(6)),
          (rootSprite.getHeight(6)))) {
        rootSprite.setOffset(6, 160, 240 - rootSprite.getHeight(6));
        rootSprite.setFrame(6, 7);
      }
    }

    // Same latch for sprite 7 with frames 6 and 2, at the y 180 set in buildMainLayout.
    if (dragItem == 0 && rootSprite.getFrame(7) == 6 && cursorBox.intersectsRect(320 - rootSprite.getWidth(7), 180,
        rootSprite.getWidth(7),
        rootSprite.getHeight(7))) {
      rootSprite.setOffset(7, 320 - rootSprite.getWidth(7), 180);
      rootSprite.setFrame(7, 2);
    } else {
      if (!cursorBox.intersectsRect(320 - rootSprite.getWidth(7), 180, rootSprite.getWidth(7),
          rootSprite.getHeight(7))) {
        rootSprite.setOffset(7, 320 - rootSprite.getWidth(7), 180);
        rootSprite.setFrame(7, 6);
      }
    }

    if (SaveData.stateA >= 30) {
      if (dragItem == 0 && rootSprite.getFrame(10) == 4 && cursorBox.intersectsRect(0, 120,
          rootSprite.getWidth(10),
          rootSprite.getHeight(10))) {
        rootSprite.setOffset(10, 0, 120);
        rootSprite.setFrame(10, 0);
      } else {
        if (!cursorBox.intersectsRect(0, 120, rootSprite.getWidth(10),
            rootSprite.getHeight(10))) {
          rootSprite.setOffset(10, 0, 120);
          rootSprite.setFrame(10, 4);
        }
      }
    }

    if (SaveData.stateA >= 22) {
      // This area starts at the centre of getBoundsRect(1, 1) and takes sprite 11's own size,
      // matching where buildMainLayout placed it.
      rects = rootSprite.getBoundsRect(1, 1);
      if (dragItem == 0 && rootSprite.getFrame(11) == 5 && cursorBox.intersectsRect(rects[0] + rects[2] / 2,
          rects[1] + rects[3] / 2,
          rootSprite.getWidth(11),
          rootSprite.getHeight(11))) {
        rootSprite.setOffset(11, rects[0] + rects[2] / 2, rects[1] + rects[3] / 2);
        rootSprite.setFrame(11, 1);
      } else {
        if (!cursorBox.intersectsRect(rects[0] + rects[2] / 2, rects[1] + rects[3] / 2,
            rootSprite.getWidth(11),
            rootSprite.getHeight(11))) {
          rootSprite.setOffset(11, rects[0] + rects[2] / 2, rects[1] + rects[3] / 2);
          rootSprite.setFrame(11, 5);
        }
      }
    }

    // Clicks are handled only with no dialogue or new-item box open and no scene lock pending.
    // flag marks the press as used, and every later block checks it, so the first matching target
    // in this order wins.
    if (!sayBox.isVisible() && !itemBox.isVisible() && lockGamePending == 0 && input.isPressed(18)) {
      boolean flag = false;

      // Phase-specific targets come first. If phase is left nonzero afterwards, the method
      // returns, so while the board or menu is open every scene target behind it is ignored.
      switch (phase) {

        default:
          break;

        case 0:
          // In phase 0, only the two corner buttons respond here; a break inside an if leaves the
          // switch.
          if (dragItem == 0) {
            rects = buttons.getPixelRects(0);
            if (cursorBox.intersectsRect(rects[0], rects[1], rects[2], rects[3])) {
              phase = 1;
              break;
            }

            rects = buttons.getPixelRects(1);
            if (cursorBox.intersectsRect(rects[0], rects[1], rects[2], rects[3])) {
              phase = 3;
              break;
            }
          }
          break;

        // Button 0 closes the board. Otherwise pixel record 0 raises rowOffset by 3 and record 1
        // lowers it, both only from tier 1.
        case 2:
          rects = buttons.getPixelRects(0);
          if (cursorBox.intersectsRect(rects[0], rects[1], rects[2], rects[3])) {
            phase = 0;
            flag = true;
            boardSprites.setVisible(false);
            break;
          }
          if (dragItem == 0) {
            rects = boardSprites.getPixelRects(0);
            if (cursorBox.intersectsRect(rects[0], rects[1], rects[2], rects[3])) {
              if (tier >= 1 && !(rowOffset >= 12)) {
                rowOffset += 3;
              }
              refreshSlots();
            } else if (cursorBox.intersectsRect(rects[5], rects[6], rects[7], rects[8])) {
              // From 3, 6 or 9 this subtracts 3, and the separate branch takes 12 to 9, so both
              // cases step back by one row.
              if (tier >= 1 && rowOffset > 0 && !(rowOffset >= 12)) {
                rowOffset -= 3;
              } else {
                if (tier >= 1 && rowOffset > 0 && rowOffset == 12) {
                  rowOffset = 9;
                }
              }
              refreshSlots();
            } else {
              // A filled slot under the cursor starts a drag of its entry's value; the entry stays
              // in stateCounters until a drop target clears it.
              for (int i = 0; i < 3; i++) {
                if (cursorBox.intersectsRect(rects[15 + i * 5],
                    rects[16 + i * 5],
                    rects[17 + i * 5],
                    rects[18 + i * 5]) && SaveData.stateCounters[i + rowOffset] != 0) {
                  dragItem = SaveData.stateCounters[i + rowOffset];
                  dragSlot = i;
                  boardSprites.setOffset(3 + dragSlot, Engine.cursor.getOffsetX(0),
                      Engine.cursor.getOffsetY(0));
                  Engine.cursor.setVisible(false);
                }
              }
              // Starting a drag returns phase to 0 but leaves the board visible, so tickBoard can
              // move the item sprite; flag keeps this same press from counting as a drop.
              if (dragItem != 0) {
                phase = 0;
                flag = true;
                for (int i = 0; i < 3; i++) {
                  if (i != dragSlot) {
                    boardSprites.setFrame(3 + i, 1);
                  }
                }
                boardSprites.setFrame(0, 8);
                boardSprites.setFrame(1, 2);
                boardSprites.setFrame(2, 2);
                boardSprites.setOffset(3 + dragSlot, Engine.cursor.getOffsetX(0),
                    Engine.cursor.getOffsetY(0));
              }
            }
          }
          break;

        // Button 1 closes the menu. Entries at pixel records 3, 4 and 5 open infoPanel, open
        // shopBox, or save through updateSlot and change to scene 1. The save entry leaves phase
        // at 4, so the return below follows.
        case 4:
          rects = buttons.getPixelRects(1);
          if (cursorBox.intersectsRect(rects[0], rects[1], rects[2], rects[3])) {
            phase = 0;
            flag = true;
            lowerSprites.setVisible(false);
            break;
          }
          rects = lowerSprites.getPixelRects(0);
          if (cursorBox.intersectsRect(rects[15], rects[16], rects[17], rects[18])) {
            lowerSprites.setVisible(false);
            infoPanel.setVisible(true);
            spareSprite.setVisible(true);
            flag = true;
            phase = 0;
            break;
          }
          if (cursorBox.intersectsRect(rects[20], rects[21], rects[22], rects[23])) {
            lowerSprites.setVisible(false);
            shopBox.setVisible(true);
            flag = true;
            phase = 0;
            break;
          }
          if (cursorBox.intersectsRect(rects[25], rects[26], rects[27], rects[28])) {
            Game.saveData.updateSlot();
            input.changeScene((short) 1);
          }
          break;
      }

      if (phase != 0) {
        return;
      }

      // While infoPanel or shopBox is open, a click that no phase target took only closes the
      // panel.
      if (flag == false && infoPanel != null && infoPanel.isVisible()) {
        infoPanel.setVisible(false);
        spareSprite.setVisible(false);
        flag = true;
      }

      if (flag == false && shopBox.isVisible()) {
        shopBox.setVisible(false);
        flag = true;
      }

      // Drop area above sprite 9: its x comes from getBoundsRect(1, 15), its top is raised by
      // sprite 9's height, and it has sprite 9's size. Items 7, 10, 15 and 17 dropped here leave
      // stateCounters, set flagB and raise stateB, which starts the next script in handleTutorial.
      if (flag == false) {
        rects = rootSprite.getBoundsRect(1, 15);
        if ((dragItem == 7 || dragItem == 10 || dragItem == 15 || dragItem == 17)
            && (cursorBox.intersectsRect(rects[0],
                rects[1] - (rootSprite.getHeight(9)),
                rootSprite.getWidth(9),
                rootSprite.getHeight(9)))) {
          for (int i = 0; i < SaveData.stateCounters.length; i++) {
            if (dragItem == SaveData.stateCounters[i]) {
              SaveData.stateCounters[i] = 0;
              dragItem = 0;
              boardSprites.setVisible(false);
              Engine.cursor.setVisible(true);
              SaveData.flagB = true;
              flag = true;
            }
          }
          SaveData.stateB++;
          Engine.cursor.setVisible(true);
        } else if (cursorBox.intersectsRect(rects[0],
            rects[1] - (rootSprite.getHeight(9)),
            rootSprite.getWidth(9),
            rootSprite.getHeight(9))) {
          // Any other press on this area, including one carrying a different item, only shows
          // notice 247 and leaves dragItem set, so the drag continues.
          flag = true;
          infoBox.setText(strings.get(247));
          timeout = 0;
          infoBox.setVisible(true);
        }
      }

      if (flag == false) {
        rects = rootSprite.getPixelRects(1);

        // Item 18 dropped on record 3 once stateB is 5 is exchanged for item 20. Item 18 is
        // removed, achievements[8] is set, and 20 goes into the first empty entry and into
        // SaveData.newItem, which opens itemBox on the next frame. Removing 18 first ensures that
        // an empty entry exists.
        if (!itemBox.isVisible() && SaveData.stateB == 5 && dragItem == 18) {
          rects = rootSprite.getPixelRects(1);
          if (cursorBox.intersectsRect(rects[15], rects[16], rects[17], rects[18])) {
            flag = true;

            for (int i = 0; i < SaveData.stateCounters.length; i++) {
              if (dragItem == SaveData.stateCounters[i]) {
                dragItem = 0;
                SaveData.stateCounters[i] = 0;
                boardSprites.setVisible(false);
              }
              Engine.cursor.setVisible(true);

              SaveData.achievements[8] = true;
            }
            for (int i = 0; i < SaveData.stateCounters.length; i++) {
              if (SaveData.stateCounters[i] == 0) {
                SaveData.stateCounters[i] = 20;
                SaveData.newItem = 20;
                break;
              }
            }
            rootSprite.setFrame(5, 0);
          }
        } else if (sayBox.isVisible()) {
          if (sayBox.isVisible()) {
            flag = true;
            sayBox.setVisible(false);
          }
        } else if (dragItem == 0 && SaveData.stateA == 30 && rootSprite.getFrame(5) != 0 &&
            cursorBox.intersectsRect(rects[15],
                rects[16],
                rects[17],
                rects[18])) {
          // With an empty cursor, the same record shows notice 224 while stateA is 30 and sprite 5
          // is not on frame 0, and notice 225 once sprite 5 is on frame 0.
          if (!(infoBox.isVisible())) {
            flag = true;
            infoBox.setText(strings.get(224));
            timeout = 0;
            infoBox.setVisible(true);
          }
        } else if (dragItem == 0 && rootSprite.getFrame(5) == 0 && cursorBox.intersectsRect(rects[15],
            rects[16],
            rects[17],
            rects[18])) {
          if (sayBox.isVisible()) {
            flag = true;
            sayBox.setVisible(false);
          } else {
            flag = true;
            infoBox.setText(strings.get(225));
            timeout = 0;
            infoBox.setVisible(true);

          }
        }
      }

      // Items 11, 13, 14 and 16 are accepted on record 0 of getPixelRects(1). Each is removed from
      // stateCounters and raises scoreF by one, which the scoreF 4, 5 and 6 checks follow.
      rects = rootSprite.getPixelRects(1);

      if (flag == false) {
        if (dragItem == 11) {
          if (!sayBox.isVisible()) {
            if (cursorBox.intersectsRect(rects[0], rects[1], rects[2], rects[3])) {
              flag = true;
              for (int i = 0; i < SaveData.stateCounters.length; i++) {
                if (dragItem == SaveData.stateCounters[i]) {
                  SaveData.stateCounters[i] = 0;
                  boardSprites.setVisible(false);
                  dragItem = 0;
                  dragSlot = 0;
                  Engine.cursor.setVisible(true);
                }
              }
              SaveData.scoreF++;
            }
          }
        } else if (dragItem == 13) {
          if (!sayBox.isVisible()) {
            if (cursorBox.intersectsRect(rects[0], rects[1], rects[2], rects[3])) {
              flag = true;
              for (int i = 0; i < SaveData.stateCounters.length; i++) {
                if (dragItem == SaveData.stateCounters[i]) {
                  SaveData.stateCounters[i] = 0;
                  boardSprites.setVisible(false);
                  dragItem = 0;
                  dragSlot = 0;
                  Engine.cursor.setVisible(true);
                }
              }
              SaveData.scoreF++;
            }
          }
        } else if (dragItem == 14) {
          if (!sayBox.isVisible()) {
            if (cursorBox.intersectsRect(rects[0], rects[1], rects[2], rects[3])) {
              flag = true;
              for (int i = 0; i < SaveData.stateCounters.length; i++) {
                if (dragItem == SaveData.stateCounters[i]) {
                  SaveData.stateCounters[i] = 0;
                  boardSprites.setVisible(false);
                  dragItem = 0;
                  dragSlot = 0;
                  Engine.cursor.setVisible(true);
                }
              }
              SaveData.scoreF++;
            }
          }
        } else {
          if (dragItem == 16) {
            if (!sayBox.isVisible()) {
              if (cursorBox.intersectsRect(rects[0], rects[1], rects[2], rects[3])) {
                flag = true;
                for (int i = 0; i < SaveData.stateCounters.length; i++) {
                  if (dragItem == SaveData.stateCounters[i]) {
                    SaveData.stateCounters[i] = 0;
                    boardSprites.setVisible(false);
                    dragItem = 0;
                    dragSlot = 0;
                    Engine.cursor.setVisible(true);
                  }
                }
                SaveData.scoreF++;
              }
            }
          }
        }
      }

      rects = rootSprite.getPixelRects(1);
      if (flag == false) {
        // 244 is tested before the stateA >= 24 branch because it also passes that test. At 244, a
        // click on record 1 sets doorTalkStage to 1, and handleTutorial plays its script from the
        // next call.
        if (SaveData.stateA == 244) {
          if (dragItem == 0 && !shopBox.isVisible() && !infoPanel.isVisible() && !itemBox.isVisible()
              && !sayBox.isVisible() && cursorBox.intersectsRect(rects[5],
                  rects[6],
                  rects[7],
                  rects[8])) {
            flag = true;
            this.doorTalkStage = 1;
          }

        } else if (SaveData.stateA >= 24) {
          // From stateA 24, the sprite 11 area leads to scene 19; below 24, record 1 shows notice
          // 227 instead.
          rects = rootSprite.getBoundsRect(1, 1);
          if (dragItem == 0 && !shopBox.isVisible() && !infoPanel.isVisible()
              && !itemBox.isVisible() && !sayBox.isVisible() && cursorBox.intersectsRect(rects[0] + rects[2] / 2,
                  rects[1] + rects[3] / 2,
                  rootSprite.getWidth(11),
                  rootSprite.getHeight(11))) {
            flag = true;
            input.changeScene((short) 19);
          }
        } else if (SaveData.stateA < 24) {
          if (dragItem == 0 && !shopBox.isVisible() && !infoPanel.isVisible() && !itemBox.isVisible()
              && cursorBox.intersectsRect(rects[5], rects[6], rects[7], rects[8])) {
            flag = true;
            infoBox.setText(strings.get(227));
            timeout = 0;
            infoBox.setVisible(true);
          }
        }
      }

      if (flag == false) {
        rects = rootSprite.getPixelRects(1);
        // Sprite 10's area leads to scene 22 only with scoreF 6 and stateA at least 30. With
        // scoreF 4, a click on record 0 arms lockGamePending and hides the cursor, so scene 36
        // follows when tickNotice ends notice 229. Any other empty-cursor click there shows notice
        // 229 alone.
        if (dragItem == 0 && !shopBox.isVisible() && !infoPanel.isVisible()
            && !itemBox.isVisible() && SaveData.scoreF == 6 && !sayBox.isVisible() && !boardSprites.isVisible()
            && cursorBox.intersectsRect(0, 120, rootSprite.getWidth(10),
                rootSprite.getHeight(10))) {
          if (SaveData.stateA >= 30) {
            flag = true;
            input.changeScene((short) 22);
          }

        } else if (dragItem == 0 && !shopBox.isVisible() && !infoPanel.isVisible()
            && !itemBox.isVisible() && SaveData.scoreF == 4 && !sayBox.isVisible() && !boardSprites.isVisible()) {
          if (cursorBox.intersectsRect(rects[0],
              rects[1],
              rects[2],
              rects[3])) {
            flag = true;
            if (lockGamePending != 1) {
              lockGamePending = 1;
            }
            infoBox.setText(strings.get(229));
            timeout = 0;
            infoBox.setVisible(true);
            Engine.cursor.setVisible(false);
          }
        } else if (dragItem == 0 && !sayBox.isVisible()) {
          if (cursorBox.intersectsRect(rects[0],
              rects[1],
              rects[2],
              rects[3])) {
            flag = true;
            infoBox.setText(strings.get(229));
            timeout = 0;
            infoBox.setVisible(true);
          }
        }
      }

      // Sprite 7's area leads to scene 18 and sprite 6's to scene 14, tested at the same rects as
      // their hover frames.
      if (flag == false && dragItem == 0 && !shopBox.isVisible() && !infoPanel.isVisible() && !itemBox.isVisible()) {
        if (cursorBox.intersectsRect(320 - rootSprite.getWidth(7), 180, rootSprite.getWidth(7),
            rootSprite.getHeight(7))) {
          flag = true;
          input.changeScene((short) 18);
        }
      }

      if (flag == false && dragItem == 0 && !shopBox.isVisible() && !infoPanel.isVisible() && !itemBox.isVisible()) {
        if (cursorBox.intersectsRect(160, 240 - rootSprite.getHeight(6),
            rootSprite.getWidth(6),
            rootSprite.getHeight(6))) {
          flag = true;
          input.changeScene((short) 14);
        }
      }

      if (flag == false) {
        rects = rootSprite.getBoundsRect(1, 15);
        if (dragItem == 0 && !shopBox.isVisible() && !infoPanel.isVisible() && !itemBox.isVisible()) {
          if ((cursorBox.intersectsRect(rects[0],
              rects[1] - (rootSprite.getHeight(9)),
              rootSprite.getWidth(9),
              rootSprite.getHeight(9)))) {
            flag = true;
            infoBox.setText(strings.get(223));
            timeout = 0;
            infoBox.setVisible(true);
          }
        }
      }

      // a dragged item released on nothing goes back
      if (flag == false && dragItem != 0) {
        // Cancelling clears only dragItem, so the value stays in stateCounters, and the board is
        // hidden until the next slide-in refills it.
        dragItem = 0;
        flag = true;
        infoBox.setText(strings.get(178));
        timeout = 0;
        infoBox.setVisible(true);
        boardSprites.setVisible(false);
        Engine.cursor.setVisible(true);
      }
    }

    // At most one per-frame handler runs, in priority order: dialogue, new item, notice, then
    // board. The pointer and line sprites are hidden whenever the say box is closed.
    if (sayBox.isVisible()) {
      handleSayInput();
    } else {
      arrowLayer.setVisible(false);
      dialogLine.setVisible(false);
      if (itemBox.isVisible()) {
        handleAddedItem();
      } else if (infoBox.isVisible()) {
        tickNotice();
      } else if (boardSprites.isVisible()) {
        tickBoard();
      }
    }

  }

  /**
   * Shows entries rowOffset to rowOffset + 2 in board sprites 3 to 5. Value n from 1 to 29 uses
   * the pair 4259 + n and 4149 + n, so 7 gives 4266 and 4156. Value 0 uses value 1's pair with a 1
   * where filled values pass 0, and values outside 0 to 29 leave the sprite unchanged.
   */
  public void refreshSlots() {
    for (int i = 0; i < 3; i++) {
      switch (SaveData.stateCounters[i + rowOffset]) {
        default:
          break;
        case 0:
          boardSprites.placeSprite(3 + i, 4260, 4150, 1, 0, 0);
          break;
        case 1:
          boardSprites.placeSprite(3 + i, 4260, 4150, 0, 0, 0);
          break;
        case 2:
          boardSprites.placeSprite(3 + i, 4261, 4151, 0, 0, 0);
          break;
        case 3:
          boardSprites.placeSprite(3 + i, 4262, 4152, 0, 0, 0);
          break;
        case 4:
          boardSprites.placeSprite(3 + i, 4263, 4153, 0, 0, 0);
          break;
        case 5:
          boardSprites.placeSprite(3 + i, 4264, 4154, 0, 0, 0);
          break;
        case 6:
          boardSprites.placeSprite(3 + i, 4265, 4155, 0, 0, 0);
          break;
        case 7:
          boardSprites.placeSprite(3 + i, 4266, 4156, 0, 0, 0);
          break;
        case 8:
          boardSprites.placeSprite(3 + i, 4267, 4157, 0, 0, 0);
          break;
        case 9:
          boardSprites.placeSprite(3 + i, 4268, 4158, 0, 0, 0);
          break;
        case 10:
          boardSprites.placeSprite(3 + i, 4269, 4159, 0, 0, 0);
          break;
        case 11:
          boardSprites.placeSprite(3 + i, 4270, 4160, 0, 0, 0);
          break;
        case 12:
          boardSprites.placeSprite(3 + i, 4271, 4161, 0, 0, 0);
          break;
        case 13:
          boardSprites.placeSprite(3 + i, 4272, 4162, 0, 0, 0);
          break;
        case 14:
          boardSprites.placeSprite(3 + i, 4273, 4163, 0, 0, 0);
          break;
        case 15:
          boardSprites.placeSprite(3 + i, 4274, 4164, 0, 0, 0);
          break;
        case 16:
          boardSprites.placeSprite(3 + i, 4275, 4165, 0, 0, 0);
          break;
        case 17:
          boardSprites.placeSprite(3 + i, 4276, 4166, 0, 0, 0);
          break;
        case 18:
          boardSprites.placeSprite(3 + i, 4277, 4167, 0, 0, 0);
          break;
        case 19:
          boardSprites.placeSprite(3 + i, 4278, 4168, 0, 0, 0);
          break;
        case 20:
          boardSprites.placeSprite(3 + i, 4279, 4169, 0, 0, 0);
          break;
        case 21:
          boardSprites.placeSprite(3 + i, 4280, 4170, 0, 0, 0);
          break;
        case 22:
          boardSprites.placeSprite(3 + i, 4281, 4171, 0, 0, 0);
          break;
        case 23:
          boardSprites.placeSprite(3 + i, 4282, 4172, 0, 0, 0);
          break;
        case 24:
          boardSprites.placeSprite(3 + i, 4283, 4173, 0, 0, 0);
          break;
        case 25:
          boardSprites.placeSprite(3 + i, 4284, 4174, 0, 0, 0);
          break;
        case 26:
          boardSprites.placeSprite(3 + i, 4285, 4175, 0, 0, 0);
          break;
        case 27:
          boardSprites.placeSprite(3 + i, 4286, 4176, 0, 0, 0);
          break;
        case 28:
          boardSprites.placeSprite(3 + i, 4287, 4177, 0, 0, 0);
          break;
        case 29:
          boardSprites.placeSprite(3 + i, 4288, 4178, 0, 0, 0);
          break;

      }
    }
    rects = boardSprites.getPixelRects(0);
    // Filled slots are centred in pixel record 3 + i. For slot 1 that is record 4, ints 20 to 23,
    // so a rect at x 100 with width 24 gives x 112.
    for (int i = 0; i < 3; i++) {
      if (SaveData.stateCounters[i + rowOffset] != 0) {
        boardSprites.setOffset(3 + i,
            rects[(3 + i) * 5] + rects[(3 + i) * 5 + 2] / 2,
            rects[(3 + i) * 5 + 1] + rects[(3 + i) * 5 + 3] / 2);
        boardSprites.setFrame(3 + i, 0);
      }
    }
  }

  /**
   * Sets the new-item icon and caption from SaveData.newItem. The icon uses the same pairs as
   * refreshSlots, and the caption is string 148 + n. Value 0 shares value 1's icon and string 149,
   * and values above 29 keep the previous icon and text. The icon is then centred in
   * getBoundsRect(1, 2) of slotSprites.
   */
  public void refreshAddedItem() {

    switch (SaveData.newItem) {
      default:
        break;

      case 0:
        slotSprites.placeSprite(0, 4260, 4150, 0, 0, 0);
        itemBox.setItemText(0, strings.get(149));
        break;

      case 1:
        slotSprites.placeSprite(0, 4260, 4150, 0, 0, 0);
        itemBox.setItemText(0, strings.get(149));
        break;

      case 2:
        slotSprites.placeSprite(0, 4261, 4151, 0, 0, 0);
        itemBox.setItemText(0, strings.get(150));
        break;

      case 3:
        slotSprites.placeSprite(0, 4262, 4152, 0, 0, 0);
        itemBox.setItemText(0, strings.get(151));
        break;
      case 4:
        slotSprites.placeSprite(0, 4263, 4153, 0, 0, 0);
        itemBox.setItemText(0, strings.get(152));
        break;
      case 5:
        slotSprites.placeSprite(0, 4264, 4154, 0, 0, 0);
        itemBox.setItemText(0, strings.get(153));
        break;
      case 6:
        slotSprites.placeSprite(0, 4265, 4155, 0, 0, 0);
        itemBox.setItemText(0, strings.get(154));
        break;
      case 7:
        slotSprites.placeSprite(0, 4266, 4156, 0, 0, 0);
        itemBox.setItemText(0, strings.get(155));
        break;
      case 8:
        slotSprites.placeSprite(0, 4267, 4157, 0, 0, 0);
        itemBox.setItemText(0, strings.get(156));
        break;
      case 9:
        slotSprites.placeSprite(0, 4268, 4158, 0, 0, 0);
        itemBox.setItemText(0, strings.get(157));
        break;
      case 10:
        slotSprites.placeSprite(0, 4269, 4159, 0, 0, 0);
        itemBox.setItemText(0, strings.get(158));
        break;
      case 11:
        slotSprites.placeSprite(0, 4270, 4160, 0, 0, 0);
        itemBox.setItemText(0, strings.get(159));
        break;
      case 12:
        slotSprites.placeSprite(0, 4271, 4161, 0, 0, 0);
        itemBox.setItemText(0, strings.get(160));
        break;
      case 13:
        slotSprites.placeSprite(0, 4272, 4162, 0, 0, 0);
        itemBox.setItemText(0, strings.get(161));
        break;
      case 14:
        slotSprites.placeSprite(0, 4273, 4163, 0, 0, 0);
        itemBox.setItemText(0, strings.get(162));
        break;
      case 15:
        slotSprites.placeSprite(0, 4274, 4164, 0, 0, 0);
        itemBox.setItemText(0, strings.get(163));
        break;
      case 16:
        slotSprites.placeSprite(0, 4275, 4165, 0, 0, 0);
        itemBox.setItemText(0, strings.get(164));
        break;
      case 17:
        slotSprites.placeSprite(0, 4276, 4166, 0, 0, 0);
        itemBox.setItemText(0, strings.get(165));
        break;
      case 18:
        slotSprites.placeSprite(0, 4277, 4167, 0, 0, 0);
        itemBox.setItemText(0, strings.get(166));
        break;
      case 19:
        slotSprites.placeSprite(0, 4278, 4168, 0, 0, 0);
        itemBox.setItemText(0, strings.get(167));
        break;
      case 20:
        slotSprites.placeSprite(0, 4279, 4169, 0, 0, 0);
        itemBox.setItemText(0, strings.get(168));
        break;
      case 21:
        slotSprites.placeSprite(0, 4280, 4170, 0, 0, 0);
        itemBox.setItemText(0, strings.get(169));
        break;
      case 22:
        slotSprites.placeSprite(0, 4281, 4171, 0, 0, 0);
        itemBox.setItemText(0, strings.get(170));
        break;
      case 23:
        slotSprites.placeSprite(0, 4282, 4172, 0, 0, 0);
        itemBox.setItemText(0, strings.get(171));
        break;
      case 24:
        slotSprites.placeSprite(0, 4283, 4173, 0, 0, 0);
        itemBox.setItemText(0, strings.get(172));
        break;
      case 25:
        slotSprites.placeSprite(0, 4284, 4174, 0, 0, 0);
        itemBox.setItemText(0, strings.get(173));
        break;
      case 26:
        slotSprites.placeSprite(0, 4285, 4175, 0, 0, 0);
        itemBox.setItemText(0, strings.get(174));
        break;
      case 27:
        slotSprites.placeSprite(0, 4286, 4176, 0, 0, 0);
        itemBox.setItemText(0, strings.get(175));
        break;
      case 28:
        slotSprites.placeSprite(0, 4287, 4177, 0, 0, 0);
        itemBox.setItemText(0, strings.get(176));
        break;
      case 29:
        slotSprites.placeSprite(0, 4288, 4178, 0, 0, 0);
        itemBox.setItemText(0, strings.get(177));
        break;

    }

    rects = slotSprites.getBoundsRect(1, 2);
    slotSprites.setOffset(0, rects[0] + rects[2] / 2, rects[1] + rects[3] / 2);
  }
}
