/*
 * Runs an interactive scene: it builds layered sprite widgets and text panels, then on each update
 * it routes a press of key code 18 through scripted dialogues, a sliding three-slot item grid with
 * drag and drop, a sliding tray menu and clickable hotspots. State is shared through static
 * SaveData fields. stateCounters holds stored item ids, newItem drives the item book, and stateA,
 * stateB, flagB and the achievement flags choose which dialogue runs and which hotspots respond.
 * buildMainLayout and buildContent must both run before update, because update and its helpers use
 * every widget those two create. The phase field sequences the menus: 0 idle, 1 and 3 slide the
 * grid or the tray in over several updates, and 2 and 4 mean the grid or the tray is open.
 */
package main;

import javax.microedition.lcdui.Graphics;

/**
 * Widgets are created by buildMainLayout and buildContent, not by the constructor, so the layer
 * and panel fields stay null until both have run.
 */
public class QuestScene extends WidgetScreen {
  /**
   * Scratch array reused for whichever rectangle list a layer returns. Entries come in groups of
   * five per rectangle: offsets 0 and 1 are used as a position and 2 and 3 as a size, so rectangle
   * k starts at index 5k.
   */
  int[] spriteBounds;
  /**
   * Created in the constructor so that buildContent can read its rectangles. Its visibility also
   * decides whether spareSprite shows and whether most hotspots respond.
   */
  StatusPanel hud;
  TextPanel infoBox;
  TextPanel itemBook;
  TextPanel dialogBox;
  TextPanel shopBox;
  SpriteLayer slotLayer;
  SpriteLayer pointerLayer;
  SpriteLayer dialogLine;
  SpriteLayer menuLayer;
  SpriteLayer gridLayer;
  SpriteLayer trayLayer;
  /**
   * Item id being dragged out of the grid, or 0 when nothing is dragged; most hotspots ignore
   * clicks while it is nonzero.
   */
  int dragItem;
  /**
   * Grid position 0 to 2 the dragged item came from; its icon is gridLayer slot 3 + dragSlot.
   */
  int dragSlot;
  int pendingItem;
  /**
   * Pixels of the grid panel revealed so far during the slide-in; gridPad is subtracted from the
   * clip height.
   */
  int gridScroll;
  int gridPad;
  /**
   * 0 idle, 1 grid sliding in, 2 grid open, 3 tray sliding in, 4 tray open.
   */
  int phase;
  int trayScroll;
  int trayPad;
  /**
   * Index in SaveData.stateCounters of the first of the three shown grid slots. It moves in steps
   * of 3, so it only takes the values 0, 3, 6, 9 and 12.
   */
  int rowOffset;
  /**
   * Time summed by updateGrid; the scroll sprites are repositioned each time it passes 600.
   */
  int animTimer;
  /**
   * Step of whichever scripted dialogue is running. It starts at 1 because every dialogue switch
   * begins at case 1, and each dialogue's final case resets it to 1.
   */
  int dialogStep;
  /**
   * True once the current step's text and frames have been set, so they are assigned once per step
   * rather than on every update; cleared whenever dialogStep advances.
   */
  boolean stepDone;
  /**
   * Set to 1 when the stateA 26 dialogue finishes. While it is nonzero, click handling in update
   * is skipped, and tickInfoBox changes to scene 34 when the info box times out.
   */
  int endFlag;
  /**
   * Index of the last filled row of three, computed in slideGridIn; 0 blocks grid scrolling in
   * both directions.
   */
  int tier;
  /**
   * Time summed from tickDelta in update; it is read only to trigger the three re-placement
   * windows.
   */
  int timer;
  Dice rng;
  /**
   * How long infoBox has been showing; set back to 0 every time new info text is shown.
   */
  public int infoTimer;

  /**
   * Only scalar defaults are set here. The fonts are loaded before any text panel is built, and
   * hud is created early because buildContent reads its rectangles.
   */
  public QuestScene() {
    dragItem = 0;
    dragSlot = 0;
    rowOffset = 0;
    animTimer = 0;
    dialogStep = 1;
    stepDone = false;
    pendingItem = 0;
    timer = 0;
    rng = new Dice();
    spriteBounds = new int[5];
    endFlag = 0;
    tier = 0;
    Game.instance.loadFont(0);
    Game.instance.loadFont(1);
    if (hud == null) {
      hud = new StatusPanel();
    }
  }

  /**
   * Builds the five sprite layers. rootSprite slot order matters to update: 0-1 backdrop, 2-4
   * scenery, 5-9 animations that update re-places, 10-14 sprites of which 13 and 14 mark
   * achievements, 15 the bottom-centre button, and 16 the sprite whose frame each dialogue step
   * sets.
   */
  public void buildMainLayout() {
    rootSprite = new SpriteLayer();
    rootSprite.setBackColor(0xffffff);
    rootSprite.setFillBackground(true);
    // Room for 17 slots, one for each add call below (slots 0 to 16).
    rootSprite.allocate(17);
    //----------backdrop----------------
    rootSprite.addSprite(4258, 4148, 0, 160, 120);
    rootSprite.addSprite(4258, 4148, 1, 160, 120);
    // Two fill rectangles, each copied from the matching rectangle in getPixelRects(0) using the
    // stride of five; tempBounds is reused for both calls.
    rootSprite.allocateFills(2);
    spriteBounds = rootSprite.getPixelRects(0);
    for (int fillIndex = 0; fillIndex < 2; ++fillIndex) {
      for (int i = 0; i < 4; ++i) {
        tempBounds[i] = spriteBounds[i + fillIndex * 5];
      }
      tempBounds[fillIndex] = spriteBounds[fillIndex + fillIndex * 5];
      // Pass by reference
      rootSprite.setFillRect(fillIndex, tempBounds, 0xe345d75);
    }
    // Rectangles 0 to 9 of this list position slots 2 to 11 in order. For example, rectangle 3
    // starts at spriteBounds[15], which is where slot 5 goes.
    spriteBounds = rootSprite.getPixelRects(1);
    rootSprite.addSprite(4241, 4131, 0, spriteBounds[0], spriteBounds[1]);
    rootSprite.addSprite(4243, 4133, 0, spriteBounds[5], spriteBounds[6]);
    rootSprite.addSprite(4320, 4206, 1, spriteBounds[10], spriteBounds[11]);
    // Slots 5 to 9 share one animation. update later re-places one of them at these same
    // rectangles 3 to 7.
    rootSprite.addAnimation(4244, 4134, 0, spriteBounds[15], spriteBounds[16]);
    rootSprite.addAnimation(4244, 4134, 0, spriteBounds[20], spriteBounds[21]);
    rootSprite.addAnimation(4244, 4134, 0, spriteBounds[25], spriteBounds[26]);
    rootSprite.addAnimation(4244, 4134, 0, spriteBounds[30], spriteBounds[31]);
    rootSprite.addAnimation(4244, 4134, 0, spriteBounds[35], spriteBounds[36]);
    rootSprite.addSprite(4245, 4135, 0, spriteBounds[40], spriteBounds[41]);
    rootSprite.addSprite(4240, 4130, 0, spriteBounds[45], spriteBounds[46]);
    rootSprite.addSprite(4242, 4132, 0, 160, 120);
    // Slot 13 shows frame 1 of slot 10's image at the first rectangle of getPixelRects(10). update
    // sets it to frame 2 once achievements[7] is true, and the same rectangle is the click area
    // that earns that achievement.
    spriteBounds = rootSprite.getPixelRects(10);
    rootSprite.addSprite(4245, 4135, 1, spriteBounds[0], spriteBounds[1]);
    // Slot 14 works the same way for achievements[11], using the first rectangle of
    // getPixelRects(12) and frame 3.
    spriteBounds = rootSprite.getPixelRects(12);
    rootSprite.addSprite(4242, 4132, 1, spriteBounds[0], spriteBounds[1]);
    // Slot 15 is placed at x 160 with y equal to 240 minus its height. update swaps its frames 7
    // and 3 on hover, and clicking it changes to scene 18.
    rootSprite.addAnimation(4249, 4139, 7, 160, 240 - rootSprite.getHeight(15));
    // Slot 16 is positioned from getBoundsRect(1, 15); the drop target in update is a box of slot
    // 16's size just above this point.
    spriteBounds = rootSprite.getBoundsRect(1, 15);
    rootSprite.addAnimation(4308, 4194, 0, spriteBounds[0], spriteBounds[1]);
    addWidget(rootSprite);
    // ----------slot highlight layer----------------
    slotLayer = new SpriteLayer();
    slotLayer.allocate(2);
    slotLayer.addSprite(4260, 4150, 0, 160, 120);
    slotLayer.addSprite(3075, 3072, 13, 160, 120);
    // Depth 60, one less than dialogLine and spareSprite, which use 61.
    slotLayer.setDepth(60);
    slotLayer.setVisible(false);
    addWidget(slotLayer);
    // ----------pointer overlay----------------
    pointerLayer = new SpriteLayer();
    pointerLayer.allocate(1);
    pointerLayer.addSprite(4313, 4199, 0, 0, 0);
    pointerLayer.setDepth(60);
    pointerLayer.setVisible(false);
    addWidget(pointerLayer);
    // ----------confirm overlay----------------
    dialogLine = new SpriteLayer();
    dialogLine.allocate(1);
    dialogLine.addSprite(3075, 3072, 14, 160, 0);
    dialogLine.setDepth(61);
    dialogLine.setVisible(false);
    addWidget(dialogLine);
    // ----------menu buttons----------------
    menuLayer = new SpriteLayer();
    menuLayer.allocate(2);
    menuLayer.addSprite(4306, 4192, 0, 0, 0);
    menuLayer.addSprite(4306, 4192, 1, 0, 0);
    // Offsets use half the button size from the edges. A 40 by 20 button 0 gets (20, 230), and
    // button 1 of the same size gets (300, 230).
    menuLayer.setOffset(0, (menuLayer.getWidth(0) / 2), 240 - (menuLayer.getHeight(0) / 2));
    menuLayer.setOffset(1, 320 - (menuLayer.getWidth(1) / 2), 240 - (menuLayer.getHeight(1) / 2));
    // ----------item grid----------------
    gridLayer = new SpriteLayer();
    gridLayer.allocate(13);
    gridLayer.addSprite(
        4306, 4192, 4, menuLayer.getOffsetX(0), menuLayer.getOffsetY(0));
    spriteBounds = gridLayer.getPixelRects(0);
    gridLayer.addAnimation(4306, 4192, 2, spriteBounds[0], spriteBounds[1]);
    gridLayer.addAnimation(4306, 4192, 2, spriteBounds[5], spriteBounds[6]);
    // Icons start one sixth of the rectangle width in from its left edge. For a rectangle at x 40
    // and width 60 that gives 50; refreshGridSlots later moves filled icons to the centre, 70.
    gridLayer.addSprite(
        4260, 4150, 1, spriteBounds[15] + (spriteBounds[17] / 6), spriteBounds[16]);
    gridLayer.addSprite(
        4260, 4150, 1, spriteBounds[20] + (spriteBounds[22] / 6), spriteBounds[21]);
    gridLayer.addSprite(
        4260, 4150, 1, spriteBounds[25] + (spriteBounds[27] / 6), spriteBounds[26]);
    gridLayer.setVisible(false);
    addWidget(gridLayer);
    // ----------tray graphic----------------
    trayLayer = new SpriteLayer();
    trayLayer.allocate(20);
    trayLayer.addSprite(
        4306, 4192, 4, menuLayer.getOffsetX(1), menuLayer.getOffsetY(1));
    spriteBounds = trayLayer.getPixelRects(0);
    trayLayer.addSprite(
        4301, 4187, 0, spriteBounds[15] + (spriteBounds[17] / 2), spriteBounds[16] + (spriteBounds[18] / 2));
    trayLayer.addSprite(
        4302, 4188, 0, spriteBounds[20] + (spriteBounds[22] / 2), spriteBounds[21] + (spriteBounds[23] / 2));
    trayLayer.addSprite(
        4303, 4189, 0, spriteBounds[25] + (spriteBounds[27] / 2), spriteBounds[26] + (spriteBounds[28] / 2));
    trayLayer.setVisible(false);
    addWidget(trayLayer);
    // menuLayer is registered after the grid and tray panels, so it comes later in the widget
    // list.
    addWidget(menuLayer);
  }

  /**
   * Only the hud is drawn here, and only while it is visible.
   */
  public void paint(Graphics g) {
    if (hud != null && hud.isVisible()) {
      hud.draw(g);
    }
  }

  /**
   * Nothing to build; all widgets come from buildMainLayout and buildContent.
   */
  public void buildSecondaryLayout() {}

  /**
   * Creates the text panels. It reads hud's rectangles, so the constructor must already have made
   * hud. Every panel starts hidden, and update decides when each one shows.
   */
  public void buildContent() {
    // ----------tiny message----------------
    spareSprite = new TextPanel();
    // spareSprite covers hud's first rectangle with string 36, and update keeps its visibility
    // equal to hud's.
    tempBounds = hud.getPixelRects(0);
    spareSprite.setTextAndBounds(strings.get(36), tempBounds[0], tempBounds[1], tempBounds[2], tempBounds[3]);
    spareSprite.setDepth(61);
    spareSprite.setVisible(false);
    addWidget(spareSprite);
    // ----------info message----------------
    infoBox = new TextPanel();
    infoBox.layoutAt(9, 160, 0);
    // Placeholder only: every path in update that shows infoBox sets a strings entry first.
    infoBox.setText("This is Info Box.");
    infoBox.setVisible(false);
    infoTimer = 0;
    addWidget(infoBox);
    // ----------dialog message----------------
    dialogBox = new TextPanel();
    dialogBox.layoutAt(10, 160, 0);
    // Placeholder only: each dialogue sets its text in the same update that makes the box visible.
    dialogBox.setText("And that, friend, is why we seek your help.");
    dialogBox.setShowScrollbar(true);
    dialogBox.setVisible(false);
    addWidget(dialogBox);
    // ----------item list----------------
    itemBook = new TextPanel();
    // Item 0 is overwritten by showSlotLabel with the name for SaveData.newItem; item 1 stays
    // fixed text.
    itemBook.setItemCapacity(2);
    itemBook.layoutCentered(11);
    itemBook.setItemText(0, "Item Book1");
    itemBook.setItemText(1, strings.get(148));
    itemBook.setItemCount(2);
    itemBook.setVisible(false);
    addWidget(itemBook);
    // ----------shop list----------------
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
   * Called from update on each tick while dialogBox is visible. It hides the panels that compete
   * with the dialogue and shows its two overlays. Key code 17 scrolls down, otherwise key code 14
   * scrolls up; skip allows at most one scroll per call. Moving to the next step with key 18 is
   * handled by the dialogue code in update and handleTutorialSteps.
   */
  public void handleDialog() {
    infoBox.setVisible(false);
    hud.setVisible(false);
    spareSprite.setVisible(false);
    gridLayer.setVisible(false);
    dialogBox.setFocus(true);
    pointerLayer.setVisible(true);
    dialogLine.setVisible(true);
    boolean skip = false;
    if (!skip && input.isPressed(17)) {
      dialogBox.scrollDown();
      skip = true;
    }
    if (!skip && input.isPressed(14)) {
      dialogBox.scrollUp();
      skip = true;
    }
  }

  /**
   * Runs each tick while the item book shows SaveData.newItem. Pressing key 18 closes it, and
   * because newItem is set to 0 on every close, update's newItem check keeps it hidden afterwards.
   */
  public void handleItemList() {
    if (itemBook.isVisible()) {
      infoBox.setVisible(false);
      hud.setVisible(false);
      gridLayer.setVisible(false);
      slotLayer.setVisible(true);
      showSlotLabel();
      if (input.isPressed(18)) {
        itemBook.setVisible(false);
        slotLayer.setVisible(false);
        // Item 17 is the only id stored here, into the first empty stateCounters entry. Storing it
        // also sets flagsA[4] and saves; if no entry is empty, nothing is stored and newItem is
        // still cleared below.
        if (SaveData.newItem == 17) {
          for (int i = 0; i < SaveData.stateCounters.length; ++i) {
            if (SaveData.stateCounters[i] == 0) {
              SaveData.stateCounters[i] = 17;
              SaveData.newItem = 0;
              // flagsA[4] changes what the drop target in update does: before it is set, clicking
              // the target changes scene; after, it only shows string 247.
              SaveData.flagsA[4] = true;
              dialogBox.setVisible(false);
              itemBook.setVisible(false);
              slotLayer.setVisible(false);
              endFlag = 0;
              Engine.cursor.setVisible(true);
              Game.saveData.updateSlot();
              break;
            }
          }
        }
        SaveData.newItem = 0;
        Engine.cursor.setVisible(true);
      }
    } else {
      itemBook.setVisible(false);
    }
  }

  /**
   * update calls this only when no dialogue or item book is visible, so the 3000 limit counts only
   * those ticks. When endFlag is 1, the timeout also moves to scene 34, which ends the stateA 26
   * sequence.
   */
  public void tickInfoBox() {
    infoTimer += tickDelta;
    // hide the info box once it has been shown long enough
    if (infoTimer > 3000) {
      infoBox.setVisible(false);
      infoTimer = 0;
      if (endFlag == 1) {
        input.changeScene((short) 34);
      }
    }
  }

  /**
   * Runs while the grid is visible and no dialogue, item book or info box is. While dragging, the
   * held icon follows the cursor. Otherwise frame 2 goes on each scroll sprite whose click would
   * not move rowOffset: at rowOffset 0 with tier 1, slot 1 gets frame 0 and slot 2 gets frame 2,
   * because a back click needs rowOffset > 0.
   */
  public void updateGrid() {
    if (dragItem != 0) {
      Engine.cursor.setVisible(false);
      gridLayer.setOffset(3 + dragSlot, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
    } else {
      // With tier 0 neither click moves the rows, so both scroll sprites get frame 2.
      if (rowOffset == 0) {
        if (tier == 0) {
          gridLayer.setFrame(1, 2);
          gridLayer.setFrame(2, 2);
        } else {
          gridLayer.setFrame(1, 0);
          gridLayer.setFrame(2, 2);
        }
      } else if (rowOffset >= 3 && rowOffset < 12) {
        if (tier >= 1) {
          gridLayer.setFrame(1, 0);
          gridLayer.setFrame(2, 1);
        }
      } else if (rowOffset == 12) {
        if (tier >= 1) {
          gridLayer.setFrame(2, 1);
          gridLayer.setFrame(1, 2);
        }
      }
    }
    // Every time more than 600 units have accumulated, both scroll sprites are put back on the
    // panel's rectangles 0 and 1.
    if (animTimer > 600) {
      spriteBounds = gridLayer.getPixelRects(0);
      gridLayer.setOffset(1, spriteBounds[0], spriteBounds[1]);
      gridLayer.setOffset(2, spriteBounds[5], spriteBounds[6]);
      animTimer = 0;
    }
    animTimer += tickDelta;
  }

  /**
   * Called once per update while phase is 1. The first call, made while the grid is still hidden,
   * compacts the stored items and resets the drag and scroll state. Each call then reveals another
   * tenth of the panel height through a clip rectangle. When the panel is fully revealed, it loads
   * the first three slots, computes tier and sets phase 2.
   */
  void slideGridIn() {
    if (!gridLayer.isVisible()) {
      // compact the stored items towards the front
      int i = SaveData.stateCounters.length - 1;
      do {
        if (SaveData.stateCounters[i] != 0) {
          for (int j = 0; j < i; ++j) {
            if (SaveData.stateCounters[j] == 0) {
              SaveData.stateCounters[j] = SaveData.stateCounters[i];
              SaveData.stateCounters[i] = 0;
              break;
            }
          }
        }
      } while (--i >= 0);
      gridScroll = 0;
      gridPad = 0;
      dragItem = 0;
      dragSlot = 0;
      gridLayer.setFrame(0, 4);
      // Every icon slot starts on frame 1 while sliding; filled ones are switched to frame 0 when
      // the slide finishes.
      for (int j = 0; j < SaveData.stateCounters.length; ++j) {
        gridLayer.setFrame(j + 3, 1);
      }
      gridLayer.setVisible(true);
    }
    // The step is a tenth of the panel height, using integer division. A 120-pixel panel grows by
    // 12 per call and is fully shown after ten calls; with an offset y of 200, the first clip
    // starts at y 188.
    gridScroll += gridLayer.getHeight(0) / 10;
    int[] clipRect = new int[4];
    clipRect[1] = gridLayer.getOffsetY(0) - gridScroll;
    clipRect[2] = 320;
    clipRect[3] = gridLayer.getHeight(0) - gridPad;
    gridLayer.setClipRect(0, clipRect);
    if (gridScroll >= gridLayer.getHeight(0)) {
      rowOffset = 0;
      refreshGridSlots();
      spriteBounds = gridLayer.getPixelRects(0);
      for (int i = 0; i < 3; ++i) {
        if (SaveData.stateCounters[i + rowOffset] != 0) {
          gridLayer.setOffset(
              i + 3,
              spriteBounds[(i + 3) * 5]
                  + (spriteBounds[((i + 3) * 5) + 2] / 2),
              spriteBounds[((i + 3) * 5) + 1]
                  + (spriteBounds[((i + 3) * 5) + 3] / 2));
          gridLayer.setFrame(i + 3, 0);
        }
      }
      // This relies on the compaction above. With seven items in indexes 0 to 6, [6] is set and
      // [9] is empty, so tier is 2.
      if (SaveData.stateCounters[12] != 0) {
        tier = 4;
      } else if (SaveData.stateCounters[9] != 0) {
        tier = 3;
      } else if (SaveData.stateCounters[6] != 0) {
        tier = 2;
      } else if (SaveData.stateCounters[3] != 0) {
        tier = 1;
      } else {
        tier = 0;
      }
      dragItem = 0;
      phase = 2;
    }
  }

  /**
   * The same reveal as slideGridIn, applied to the tray: a tenth of the height per call, icons on
   * frame 1 while sliding and frame 0 once fully shown, then phase 4.
   */
  void slideTrayIn() {
    if (!trayLayer.isVisible()) {
      trayScroll = 0;
      trayPad = 0;
      for (int i = 1; i < 4; ++i) {
        trayLayer.setFrame(i, 1);
      }
      trayLayer.setVisible(true);
    }
    trayScroll += trayLayer.getHeight(0) / 10;
    int[] clipRect = new int[4];
    clipRect[1] = trayLayer.getOffsetY(0) - trayScroll;
    clipRect[2] = 320;
    clipRect[3] = trayLayer.getHeight(0) - trayPad;
    trayLayer.setClipRect(0, clipRect);
    if (trayScroll >= trayLayer.getHeight(0)) {
      for (int i = 1; i < 4; ++i) {
        trayLayer.setFrame(i, 0);
      }
      phase = 4;
    }
  }

  /**
   * Each block shows dialogBox and, once per step, sets the text and overlay frames for
   * dialogStep. On key 18 it scrolls down, or advances dialogStep if the text is already at the
   * bottom. The final case hides the box, resets dialogStep to 1 and clears the trigger. The
   * stateA 28 block returns only on a press; the flagB blocks return on every call.
   */
  public void handleTutorialSteps() {
    // stateA 28 has two text steps; case 3 sets stateA to 29, so this block does not run again.
    if (SaveData.stateA == 28) {
      Engine.cursor.setVisible(false);
      dialogBox.setVisible(true);
      if (!stepDone) {
        switch (dialogStep) {
          case 1:
            itemBook.setVisible(false);
            dialogBox.setText(strings.get(123));
            pointerLayer.setFrame(0, 7);
            rootSprite.setFrame(16, 6);
            stepDone = true;
            break;
          case 2:
            itemBook.setVisible(false);
            dialogBox.setText(strings.get(124));
            pointerLayer.setFrame(0, 2);
            rootSprite.setFrame(16, 5);
            stepDone = true;
            break;
          case 3:
            dialogBox.setVisible(false);
            dialogStep = 1;
            stepDone = false;
            SaveData.stateA = 29;
            Engine.cursor.setVisible(true);
            break;
        }
      }
      if (input.isPressed(18)) {
        if (dialogBox.atBottom()) {
          ++dialogStep;
          stepDone = false;
        } else {
          dialogBox.scrollDown();
        }
        return;
      }
    }
    // update raises flagB and increments stateB when an accepted item is dropped on the target. So
    // stateB 1 to 4 choose the dialogue after the first to fourth drop, and each block clears
    // flagB when it ends.
    if (SaveData.flagB && SaveData.stateB == 1) {
      Engine.cursor.setVisible(false);
      dialogBox.setVisible(true);
      if (!stepDone) {
        switch (dialogStep) {
          case 1:
            dialogBox.setText(strings.get(101));
            pointerLayer.setFrame(0, 4);
            rootSprite.setFrame(16, 5);
            stepDone = true;
            break;
          case 2:
            dialogBox.setVisible(false);
            dialogStep = 1;
            stepDone = false;
            rootSprite.setFrame(16, 0);
            SaveData.flagB = false;
            Engine.cursor.setVisible(true);
            break;
        }
      }
      if (input.isPressed(18)) {
        if (dialogBox.atBottom()) {
          ++dialogStep;
          stepDone = false;
        } else {
          dialogBox.scrollDown();
        }
      }
      return;
    }
    if (SaveData.flagB && SaveData.stateB == 2) {
      Engine.cursor.setVisible(false);
      dialogBox.setVisible(true);
      if (!stepDone) {
        switch (dialogStep) {
          case 1:
            dialogBox.setText(strings.get(128));
            pointerLayer.setFrame(0, 2);
            rootSprite.setFrame(16, 0);
            stepDone = true;
            break;
          case 2:
            dialogBox.setVisible(false);
            dialogStep = 1;
            stepDone = false;
            rootSprite.setFrame(16, 0);
            SaveData.flagB = false;
            Engine.cursor.setVisible(true);
            break;
        }
      }
      if (input.isPressed(18)) {
        if (dialogBox.atBottom()) {
          ++dialogStep;
          stepDone = false;
        } else {
          dialogBox.scrollDown();
        }
      }
      return;
    }
    if (SaveData.flagB && SaveData.stateB == 3) {
      Engine.cursor.setVisible(false);
      dialogBox.setVisible(true);
      if (!stepDone) {
        switch (dialogStep) {
          case 1:
            dialogBox.setText(strings.get(116));
            pointerLayer.setFrame(0, 7);
            rootSprite.setFrame(16, 1);
            stepDone = true;
            break;
          case 2:
            dialogBox.setVisible(false);
            dialogStep = 1;
            stepDone = false;
            rootSprite.setFrame(16, 0);
            SaveData.flagB = false;
            Engine.cursor.setVisible(true);
            break;
        }
      }
      if (input.isPressed(18)) {
        if (dialogBox.atBottom()) {
          ++dialogStep;
          stepDone = false;
        } else {
          dialogBox.scrollDown();
        }
      }
      return;
    }
    // After the fourth drop there are three text steps. The end sets stateB to 5, which unlocks
    // the two achievement hotspots in update.
    if (SaveData.flagB && SaveData.stateB == 4) {
      Engine.cursor.setVisible(false);
      dialogBox.setVisible(true);
      if (!stepDone) {
        switch (dialogStep) {
          case 1:
            dialogBox.setText(strings.get(125));
            pointerLayer.setFrame(0, 7);
            rootSprite.setFrame(16, 1);
            stepDone = true;
            break;
          case 2:
            dialogBox.setText(strings.get(126));
            pointerLayer.setFrame(0, 0);
            rootSprite.setFrame(16, 1);
            stepDone = true;
            break;
          case 3:
            dialogBox.setText(strings.get(127));
            pointerLayer.setFrame(0, 2);
            rootSprite.setFrame(16, 1);
            stepDone = true;
            break;
          case 4:
            dialogBox.setVisible(false);
            dialogStep = 1;
            stepDone = false;
            rootSprite.setFrame(16, 0);
            SaveData.stateB = 5;
            SaveData.flagB = false;
            Engine.cursor.setVisible(true);
            break;
        }
      }
      if (input.isPressed(18)) {
        if (dialogBox.atBottom()) {
          ++dialogStep;
          stepDone = false;
        } else {
          dialogBox.scrollDown();
        }
      }
      return;
    }
  }

  /**
   * Order matters on each tick: random re-placement, item book visibility, achievement frames, hud
   * tick, menu slide, dialogues, hover, one click dispatch, and finally exactly one per-panel
   * handler.
   */
  public void update() {
    super.update();
    // While loading, only the superclass update runs.
    if (loading) {
      return;
    }
    timer += tickDelta;
    // Nothing in this class resets timer, so each window is hit for the 100 units after 1000, 2000
    // and 3000. Every update inside a window re-places the animation in slot 5 + k at rectangle 3
    // + k, where k comes from rng.roll(4).
    if (timer > 1000 && timer < 1100) {
      int id = rng.roll(4);
      spriteBounds = rootSprite.getPixelRects(1);
      switch (id) {
        case 0:
          rootSprite.placeAnimation(
              5, 4244, 4134, 0, spriteBounds[15], spriteBounds[16]);
          break;
        case 1:
          rootSprite.placeAnimation(
              6, 4244, 4134, 0, spriteBounds[20], spriteBounds[21]);
          break;
        case 2:
          rootSprite.placeAnimation(
              7, 4244, 4134, 0, spriteBounds[25], spriteBounds[26]);
          break;
        case 3:
          rootSprite.placeAnimation(
              8, 4244, 4134, 0, spriteBounds[30], spriteBounds[31]);
          break;
        case 4:
          rootSprite.placeAnimation(
              9, 4244, 4134, 0, spriteBounds[35], spriteBounds[36]);
          break;
      }
    } else if (timer > 2000 && timer < 2100) {
      int id = rng.roll(4);
      spriteBounds = rootSprite.getPixelRects(1);
      switch (id) {
        case 0:
          rootSprite.placeAnimation(
              5, 4244, 4134, 0, spriteBounds[15], spriteBounds[16]);
          break;
        case 1:
          rootSprite.placeAnimation(
              6, 4244, 4134, 0, spriteBounds[20], spriteBounds[21]);
          break;
        case 2:
          rootSprite.placeAnimation(
              7, 4244, 4134, 0, spriteBounds[25], spriteBounds[26]);
          break;
        case 3:
          rootSprite.placeAnimation(
              8, 4244, 4134, 0, spriteBounds[30], spriteBounds[31]);
          break;
        case 4:
          rootSprite.placeAnimation(
              9, 4244, 4134, 0, spriteBounds[35], spriteBounds[36]);
          break;
      }
    } else if (timer > 3000 && timer < 3100) {
      int id = rng.roll(4);
      spriteBounds = rootSprite.getPixelRects(1);
      switch (id) {
        case 0:
          rootSprite.placeAnimation(
              5, 4244, 4134, 0, spriteBounds[15], spriteBounds[16]);
          break;
        case 1:
          rootSprite.placeAnimation(
              6, 4244, 4134, 0, spriteBounds[20], spriteBounds[21]);
          break;
        case 2:
          rootSprite.placeAnimation(
              7, 4244, 4134, 0, spriteBounds[25], spriteBounds[26]);
          break;
        case 3:
          rootSprite.placeAnimation(
              8, 4244, 4134, 0, spriteBounds[30], spriteBounds[31]);
          break;
        case 4:
          rootSprite.placeAnimation(
              9, 4244, 4134, 0, spriteBounds[35], spriteBounds[36]);
          break;
      }
    }

    // The item book's visibility follows SaveData.newItem on every update. Setting newItem
    // anywhere opens the book on the next tick, and handleItemList closes it by clearing newItem.
    if (SaveData.newItem != 0) {
      itemBook.setVisible(true);
    } else {
      itemBook.setVisible(false);
    }

    // These frames are reapplied on each update, so the marks show whenever the flags are set, not
    // only after the click that sets them.
    if (SaveData.achievements[11]) {
      rootSprite.setFrame(14, 3);
    }
    if (SaveData.achievements[7]) {
      rootSprite.setFrame(13, 2);
    }
    // spareSprite is kept equal to hud's visibility after each hud tick.
    if (hud != null) {
      hud.tick();
      if (hud.isVisible()) {
        spareSprite.setVisible(true);
      } else {
        spareSprite.setVisible(false);
      }
    }
    switch (phase) {
      case 1:
        slideGridIn();
        break;
      case 3:
        slideTrayIn();
        break;
    }
    // A return inside handleTutorialSteps only leaves that method; update continues below.
    handleTutorialSteps();
    // stateA 26 dialogue. Case 3 sets stateA to 27, shows string 254, sets endFlag to 1 and hides
    // the cursor. The info box timeout then changes to scene 34.
    if (SaveData.stateA == 26) {
      Engine.cursor.setVisible(false);
      dialogBox.setVisible(true);
      if (!stepDone) {
        switch (dialogStep) {
          case 1:
            dialogBox.setText(strings.get(121));
            pointerLayer.setFrame(0, 0);
            rootSprite.setFrame(16, 0);
            stepDone = true;
            break;
          case 3:
            SaveData.stateA = 27;
            Engine.cursor.setVisible(true);
            dialogBox.setVisible(false);
            dialogStep = 1;
            stepDone = false;
            rootSprite.setFrame(16, 6);
            infoBox.setText(strings.get(254));
            infoTimer = 0;
            infoBox.setVisible(true);
            if (endFlag != 1) {
              endFlag = 1;
            }
            Engine.cursor.setVisible(false);
            break;
          case 2:
            dialogBox.setText(strings.get(122));
            pointerLayer.setFrame(0, 4);
            rootSprite.setFrame(16, 7);
            stepDone = true;
            break;
        }
      }
      if (input.isPressed(18)) {
        if (dialogBox.atBottom()) {
          ++dialogStep;
          stepDone = false;
        } else {
          dialogBox.scrollDown();
        }
        // A key 18 press that drives this dialogue ends update here, so it is not also handled as
        // a click below.
        return;
      }
    }
    // Slot 15's rectangle is (160, 240 minus its height, its width, its height). When not
    // dragging, hovering turns frame 7 into 3, and moving off restores 7. So while an item is
    // dragged over it, the frame stays as it was.
    Hitbox hitbox = Engine.cursor.getHitbox();
    if (dragItem == 0
        && rootSprite.getFrame(15) == 7
        && hitbox.intersectsRect(
            160,
            240 - rootSprite.getHeight(15),
            rootSprite.getWidth(15),
            rootSprite.getHeight(15))) {
      rootSprite.setOffset(15, 160, 240 - rootSprite.getHeight(15));
      rootSprite.setFrame(15, 3);
    } else if (!hitbox.intersectsRect(
        160,
        240 - rootSprite.getHeight(15),
        rootSprite.getWidth(15),
        rootSprite.getHeight(15))) {
      rootSprite.setOffset(15, 160, 240 - rootSprite.getHeight(15));
      rootSprite.setFrame(15, 7);
    }
    // Clicks are handled only when no dialogue or item book is visible and endFlag is 0. Each
    // handler below sets consumed so that later handlers skip the same press.
    if (!dialogBox.isVisible() && !itemBook.isVisible() && endFlag == 0) {
      if (input.isPressed(18)) {
        boolean consumed = false;
        switch (phase) {
          case 0:
            if (dragItem == 0) {
              spriteBounds = menuLayer.getPixelRects(0);
              if (hitbox.intersectsRect(
                  spriteBounds[0],
                  spriteBounds[1],
                  spriteBounds[2],
                  spriteBounds[3])) {
                // break leaves the switch with phase 1, and the phase check further down ends
                // update, so the slide starts on the next tick.
                phase = 1;
                break;
              }
              spriteBounds = menuLayer.getPixelRects(1);
              if (hitbox.intersectsRect(
                  spriteBounds[0],
                  spriteBounds[1],
                  spriteBounds[2],
                  spriteBounds[3])) {
                phase = 3;
              }
            }
            break;
          case 2:
            spriteBounds = menuLayer.getPixelRects(0);
            if (hitbox.intersectsRect(
                spriteBounds[0],
                spriteBounds[1],
                spriteBounds[2],
                spriteBounds[3])) {
              phase = 0;
              consumed = true;
              gridLayer.setVisible(false);
              break;
            }
            if (dragItem == 0) {
              spriteBounds = gridLayer.getPixelRects(0);
              if (hitbox.intersectsRect(
                  spriteBounds[0],
                  spriteBounds[1],
                  spriteBounds[2],
                  spriteBounds[3])) {
                // Moves three slots forward, for example from 9 to 12, but only when tier is at
                // least 1. refreshGridSlots then reads stateCounters up to index rowOffset + 2,
                // which is 14 at rowOffset 12.
                if (tier >= 1 && rowOffset < 12) {
                  rowOffset += 3;
                }
                refreshGridSlots();
                break;
              }
              if (hitbox.intersectsRect(
                  spriteBounds[5],
                  spriteBounds[6],
                  spriteBounds[7],
                  spriteBounds[8])) {
                // Moves back three slots, for example from 3 to 0; from 12 it goes straight to 9.
                if (tier >= 1 && rowOffset > 0 && rowOffset < 12) {
                  rowOffset -= 3;
                } else if (tier >= 1 && rowOffset > 0 && rowOffset == 12) {
                  rowOffset = 9;
                }
                refreshGridSlots();
                break;
              }
              for (int i = 0; i < 3; ++i) {
                if (hitbox.intersectsRect(
                        spriteBounds[15 + i * 5],
                        spriteBounds[16 + i * 5],
                        spriteBounds[17 + i * 5],
                        spriteBounds[18 + i * 5])
                    && SaveData.stateCounters[i + rowOffset] != 0) {
                  // Picking icon i drags stateCounters[i + rowOffset]; the id stays stored until
                  // an accepted drop clears it.
                  dragItem = SaveData.stateCounters[i + rowOffset];
                  dragSlot = i;
                  gridLayer.setOffset(
                      3 + dragSlot, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
                  Engine.cursor.setVisible(false);
                }
              }
              // Starting a drag returns to phase 0 with the grid still visible, so updateGrid
              // keeps moving the icon. consumed stops the hotspots below from acting on this same
              // press.
              if (dragItem != 0) {
                phase = 0;
                consumed = true;
                for (int i = 0; i < 3; ++i) {
                  if (i != dragSlot) {
                    gridLayer.setFrame(i + 3, 1);
                  }
                }
                gridLayer.setFrame(0, 8);
                gridLayer.setFrame(1, 2);
                gridLayer.setFrame(2, 2);
                gridLayer.setOffset(
                    3 + dragSlot, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
              }
            }
            break;
          case 4:
            spriteBounds = menuLayer.getPixelRects(1);
            if (hitbox.intersectsRect(
                spriteBounds[0],
                spriteBounds[1],
                spriteBounds[2],
                spriteBounds[3])) {
              phase = 0;
              consumed = true;
              trayLayer.setVisible(false);
              break;
            }
            spriteBounds = trayLayer.getPixelRects(0);
            if (hitbox.intersectsRect(
                spriteBounds[15],
                spriteBounds[16],
                spriteBounds[17],
                spriteBounds[18])) {
              trayLayer.setVisible(false);
              hud.setVisible(true);
              spareSprite.setVisible(true);
              consumed = true;
              phase = 0;
              break;
            }
            if (hitbox.intersectsRect(
                spriteBounds[20],
                spriteBounds[21],
                spriteBounds[22],
                spriteBounds[23])) {
              trayLayer.setVisible(false);
              shopBox.setVisible(true);
              consumed = true;
              phase = 0;
              break;
            }
            // Saves, then changes to scene 1. phase stays 4, so update returns right after the
            // switch.
            if (hitbox.intersectsRect(
                spriteBounds[25],
                spriteBounds[26],
                spriteBounds[27],
                spriteBounds[28])) {
              Game.saveData.updateSlot();
              input.changeScene((short) 1);
            }
            break;
        }
        // Any phase other than 0 ends update here, so hotspots respond only while no menu is open
        // or sliding.
        if (phase != 0) {
          return;
        }
        // While hud is open, a click anywhere closes it, together with spareSprite.
        if (!consumed) {
          if (hud != null && hud.isVisible()) {
            hud.setVisible(false);
            spareSprite.setVisible(false);
            consumed = true;
          }
        }
        if (!consumed) {
          if (shopBox.isVisible()) {
            shopBox.setVisible(false);
            consumed = true;
          }
        }
        // Achievement 11 hotspot, active only once stateB is 5. The click area is the first
        // rectangle of getPixelRects(12), where slot 14 was placed.
        if (!consumed) {
          spriteBounds = rootSprite.getPixelRects(12);
          if (dragItem == 0
              && !shopBox.isVisible()
              && !hud.isVisible()
              && !itemBook.isVisible()) {
            if (SaveData.stateB == 5) {
              if (!SaveData.achievements[11]) {
                if (hitbox.intersectsRect(
                    spriteBounds[0],
                    spriteBounds[1],
                    spriteBounds[2],
                    spriteBounds[3])) {
                  consumed = true;
                  infoBox.setText(strings.get(250));
                  infoTimer = 0;
                  infoBox.setVisible(true);
                  // Item 19 goes into the first empty entry. achievements[11] is set only if an
                  // entry is found, and newItem 19 opens the item book on the next tick.
                  for (int i = 0; i < SaveData.stateCounters.length; ++i) {
                    if (SaveData.stateCounters[i] == 0) {
                      SaveData.stateCounters[i] = 19;
                      SaveData.newItem = 19;
                      SaveData.achievements[11] = true;
                      break;
                    }
                  }
                  rootSprite.setFrame(14, 3);
                }
              }
            }
          }
        }
        // Achievement 7 hotspot: the same pattern with getPixelRects(10), item 18 and slot 13.
        if (!consumed) {
          spriteBounds = rootSprite.getPixelRects(10);
          if (dragItem == 0
              && !shopBox.isVisible()
              && !hud.isVisible()
              && !itemBook.isVisible()) {
            if (SaveData.stateB == 5) {
              if (!dialogBox.isVisible()) {
                if (!SaveData.achievements[7]) {
                  if (hitbox.intersectsRect(
                      spriteBounds[0],
                      spriteBounds[1],
                      spriteBounds[2],
                      spriteBounds[3])) {
                    consumed = true;
                    infoBox.setText(strings.get(253));
                    infoTimer = 0;
                    infoBox.setVisible(true);
                    for (int i = 0; i < SaveData.stateCounters.length; ++i) {
                      if (SaveData.stateCounters[i] == 0) {
                        SaveData.stateCounters[i] = 18;
                        SaveData.newItem = 18;
                        SaveData.achievements[7] = true;
                        break;
                      }
                    }
                    rootSprite.setFrame(13, 2);
                  }
                }
              }
            }
          }
        }
        // Gives item 16 once, guarded by flagsB[3]. Unlike the two hotspots above, it does not
        // wait for stateB 5.
        if (!consumed) {
          spriteBounds = rootSprite.getBoundsRect(1, 1);
          if (dragItem == 0
              && !shopBox.isVisible()
              && !hud.isVisible()
              && !itemBook.isVisible()) {
            if (!SaveData.flagsB[3]) {
              if (!dialogBox.isVisible()) {
                if (hitbox.intersectsRect(
                    spriteBounds[0],
                    spriteBounds[1],
                    spriteBounds[2],
                    spriteBounds[3])) {
                  infoBox.setText(strings.get(252));
                  infoTimer = 0;
                  infoBox.setVisible(true);
                  consumed = true;
                  for (int i = 0; i < SaveData.stateCounters.length; ++i) {
                    if (SaveData.stateCounters[i] == 0) {
                      SaveData.stateCounters[i] = 16;
                      SaveData.newItem = 16;
                      SaveData.flagsB[3] = true;
                      break;
                    }
                  }
                }
              }
            }
          }
        }
        // The drop target is a box of slot 16's size whose bottom edge is at the y of
        // getBoundsRect(1, 15). Only item ids 7, 10, 15 and 17 are accepted.
        if (!consumed) {
          spriteBounds = rootSprite.getBoundsRect(1, 15);
          if ((dragItem == 7
                  || dragItem == 10
                  || dragItem == 15
                  || dragItem == 17)
              && hitbox.intersectsRect(
                  spriteBounds[0],
                  (spriteBounds[1] - rootSprite.getHeight(16)),
                  rootSprite.getWidth(16),
                  rootSprite.getHeight(16))) {
            // After the first match sets dragItem to 0, later iterations match only empty entries
            // and rewrite them as 0, so only the first entry holding the id is cleared.
            for (int i = 0; i < SaveData.stateCounters.length; ++i) {
              if (dragItem == SaveData.stateCounters[i]) {
                SaveData.stateCounters[i] = 0;
                dragItem = 0;
                gridLayer.setVisible(false);
                Engine.cursor.setVisible(true);
                SaveData.flagB = true;
                consumed = true;
              }
            }
            // Incrementing stateB while flagB is set makes handleTutorialSteps play that drop's
            // dialogue on the next update.
            SaveData.stateB += 1;
            Engine.cursor.setVisible(true);
          } else {
            // Any other click on the target, including one while dragging an id that is not
            // accepted: before flagsA[4] is set, finalCount 0 or 1 chooses scene 34 or 35, and
            // other values do nothing; after it is set, string 247 is shown.
            if (!SaveData.flagsA[4]
                && hitbox.intersectsRect(
                    spriteBounds[0],
                    (spriteBounds[1] - rootSprite.getHeight(16)),
                    rootSprite.getWidth(16),
                    rootSprite.getHeight(16))) {
              switch (SaveData.finalCount) {
                case 0:
                  input.changeScene((short) 34);
                  return;
                case 1:
                  input.changeScene((short) 35);
                  return;
              }
            } else {
              if (hitbox.intersectsRect(
                  spriteBounds[0],
                  (spriteBounds[1] - rootSprite.getHeight(16)),
                  rootSprite.getWidth(16),
                  rootSprite.getHeight(16))) {
                consumed = true;
                infoBox.setText(strings.get(247));
                infoTimer = 0;
                infoBox.setVisible(true);
              }
            }
          }
        }
        // A click on slot 15's button, when not dragging, changes to scene 18.
        if (!consumed) {
          if (dragItem == 0
              && !shopBox.isVisible()
              && !hud.isVisible()
              && !itemBook.isVisible()) {
            if (hitbox.intersectsRect(
                160,
                240 - rootSprite.getHeight(15),
                rootSprite.getWidth(15),
                rootSprite.getHeight(15))) {
              consumed = true;
              input.changeScene((short) 18);
            }
          }
        }
        // Info hotspots on rectangles 9, 2 and 10 of getPixelRects(1) show strings 248, 249 and
        // 251. They do not set consumed.
        if (!consumed) {
          spriteBounds = rootSprite.getPixelRects(1);
          if (dragItem == 0
              && !shopBox.isVisible()
              && !hud.isVisible()
              && !itemBook.isVisible()) {
            if (hitbox.intersectsRect(
                spriteBounds[45],
                spriteBounds[46],
                spriteBounds[47],
                spriteBounds[48])) {
              infoBox.setText(strings.get(248));
              infoTimer = 0;
              infoBox.setVisible(true);
            } else if (dragItem == 0
                && !shopBox.isVisible()
                && !hud.isVisible()
                && !itemBook.isVisible()) {
              if (hitbox.intersectsRect(
                  spriteBounds[10],
                  spriteBounds[11],
                  spriteBounds[12],
                  spriteBounds[13])) {
                infoBox.setText(strings.get(249));
                infoTimer = 0;
                infoBox.setVisible(true);
              } else if (dragItem == 0
                  && !shopBox.isVisible()
                  && !hud.isVisible()
                  && !itemBook.isVisible()) {
                if (hitbox.intersectsRect(
                    spriteBounds[50],
                    spriteBounds[51],
                    spriteBounds[52],
                    spriteBounds[53])) {
                  infoBox.setText(strings.get(251));
                  infoTimer = 0;
                  infoBox.setVisible(true);
                }
              }
            }
          }
          // A drag released anywhere else is cancelled. The id stays in stateCounters, the grid
          // closes, and string 178 is shown.
          if (!consumed && dragItem != 0) {
            consumed = true;
            dragItem = 0;
            infoBox.setText(strings.get(178));
            infoTimer = 0;
            infoBox.setVisible(true);
            gridLayer.setVisible(false);
            Engine.cursor.setVisible(true);
          }
        }
      }
    }

    // Only one panel handler runs per tick, in the priority order dialogue, item book, info box,
    // grid. So the info box timer pauses under the item book, and a dragged icon stops following
    // the cursor while an info box shows.
    if (dialogBox.isVisible()) {
      handleDialog();
    } else {
      pointerLayer.setVisible(false);
      dialogLine.setVisible(false);
      if (itemBook.isVisible()) {
        handleItemList();
      } else if (infoBox.isVisible()) {
        tickInfoBox();
      } else if (gridLayer.isVisible()) {
        updateGrid();
      }
    }
  }

  /**
   * Maps each shown entry to an icon: ids 1 to 29 use the image pair 4259 + id and 4149 + id; id 0
   * uses id 1's pair with frame argument 1; any other value leaves the slot unchanged. At
   * rowOffset 3, i = 1 reads stateCounters[4].
   */
  public void refreshGridSlots() {
    for (int i = 0; i < 3; ++i) {
      switch (SaveData.stateCounters[i + rowOffset]) {
        case 0:
          gridLayer.placeSprite(i + 3, 4260, 4150, 1, 0, 0);
          break;
        case 1:
          gridLayer.placeSprite(i + 3, 4260, 4150, 0, 0, 0);
          break;
        case 2:
          gridLayer.placeSprite(i + 3, 4261, 4151, 0, 0, 0);
          break;
        case 3:
          gridLayer.placeSprite(i + 3, 4262, 4152, 0, 0, 0);
          break;
        case 4:
          gridLayer.placeSprite(i + 3, 4263, 4153, 0, 0, 0);
          break;
        case 5:
          gridLayer.placeSprite(i + 3, 4264, 4154, 0, 0, 0);
          break;
        case 6:
          gridLayer.placeSprite(i + 3, 4265, 4155, 0, 0, 0);
          break;
        case 7:
          gridLayer.placeSprite(i + 3, 4266, 4156, 0, 0, 0);
          break;
        case 8:
          gridLayer.placeSprite(i + 3, 4267, 4157, 0, 0, 0);
          break;
        case 9:
          gridLayer.placeSprite(i + 3, 4268, 4158, 0, 0, 0);
          break;
        case 10:
          gridLayer.placeSprite(i + 3, 4269, 4159, 0, 0, 0);
          break;
        case 11:
          gridLayer.placeSprite(i + 3, 4270, 4160, 0, 0, 0);
          break;
        case 12:
          gridLayer.placeSprite(i + 3, 4271, 4161, 0, 0, 0);
          break;
        case 13:
          gridLayer.placeSprite(i + 3, 4272, 4162, 0, 0, 0);
          break;
        case 14:
          gridLayer.placeSprite(i + 3, 4273, 4163, 0, 0, 0);
          break;
        case 15:
          gridLayer.placeSprite(i + 3, 4274, 4164, 0, 0, 0);
          break;
        case 16:
          gridLayer.placeSprite(i + 3, 4275, 4165, 0, 0, 0);
          break;
        case 17:
          gridLayer.placeSprite(i + 3, 4276, 4166, 0, 0, 0);
          break;
        case 18:
          gridLayer.placeSprite(i + 3, 4277, 4167, 0, 0, 0);
          break;
        case 19:
          gridLayer.placeSprite(i + 3, 4278, 4168, 0, 0, 0);
          break;
        case 20:
          gridLayer.placeSprite(i + 3, 4279, 4169, 0, 0, 0);
          break;
        case 21:
          gridLayer.placeSprite(i + 3, 4280, 4170, 0, 0, 0);
          break;
        case 22:
          gridLayer.placeSprite(i + 3, 4281, 4171, 0, 0, 0);
          break;
        case 23:
          gridLayer.placeSprite(i + 3, 4282, 4172, 0, 0, 0);
          break;
        case 24:
          gridLayer.placeSprite(i + 3, 4283, 4173, 0, 0, 0);
          break;
        case 25:
          gridLayer.placeSprite(i + 3, 4284, 4174, 0, 0, 0);
          break;
        case 26:
          gridLayer.placeSprite(i + 3, 4285, 4175, 0, 0, 0);
          break;
        case 27:
          gridLayer.placeSprite(i + 3, 4286, 4176, 0, 0, 0);
          break;
        case 28:
          gridLayer.placeSprite(i + 3, 4287, 4177, 0, 0, 0);
          break;
        case 29:
          gridLayer.placeSprite(i + 3, 4288, 4178, 0, 0, 0);
          break;
      }
    }

    // Filled icons are centred in grid rectangles 3 to 5. For i = 1 the group starts at 20, so x =
    // spriteBounds[20] + spriteBounds[22] / 2. Empty slots keep the position placeSprite gave
    // them.
    spriteBounds = gridLayer.getPixelRects(0);
    for (int i = 0; i < 3; ++i) {
      if (SaveData.stateCounters[i + rowOffset] != 0) {
        gridLayer.setOffset(
            i + 3,
            spriteBounds[((i + 3) * 5)]
                + (spriteBounds[((i + 3) * 5) + 2] / 2),
            spriteBounds[((i + 3) * 5) + 1]
                + (spriteBounds[((i + 3) * 5) + 3] / 2));
        gridLayer.setFrame(i + 3, 0);
      }
    }
  }

  /**
   * Puts the new item's image and name into the item book. Ids 1 to 29 use image 4259 + id and
   * strings entry 148 + id, so 17 gives 4276 and 165; id 0 shows the same as id 1, and other
   * values keep the previous content.
   */
  public void showSlotLabel() {
    switch (SaveData.newItem) {
      case 0:
        slotLayer.placeSprite(0, 4260, 4150, 0, 0, 0);
        itemBook.setItemText(0, strings.get(149));
        break;
      case 1:
        slotLayer.placeSprite(0, 4260, 4150, 0, 0, 0);
        itemBook.setItemText(0, strings.get(149));
        break;
      case 2:
        slotLayer.placeSprite(0, 4261, 4151, 0, 0, 0);
        itemBook.setItemText(0, strings.get(150));
        break;
      case 3:
        slotLayer.placeSprite(0, 4262, 4152, 0, 0, 0);
        itemBook.setItemText(0, strings.get(151));
        break;
      case 4:
        slotLayer.placeSprite(0, 4263, 4153, 0, 0, 0);
        itemBook.setItemText(0, strings.get(152));
        break;
      case 5:
        slotLayer.placeSprite(0, 4264, 4154, 0, 0, 0);
        itemBook.setItemText(0, strings.get(153));
        break;
      case 6:
        slotLayer.placeSprite(0, 4265, 4155, 0, 0, 0);
        itemBook.setItemText(0, strings.get(154));
        break;
      case 7:
        slotLayer.placeSprite(0, 4266, 4156, 0, 0, 0);
        itemBook.setItemText(0, strings.get(155));
        break;
      case 8:
        slotLayer.placeSprite(0, 4267, 4157, 0, 0, 0);
        itemBook.setItemText(0, strings.get(156));
        break;
      case 9:
        slotLayer.placeSprite(0, 4268, 4158, 0, 0, 0);
        itemBook.setItemText(0, strings.get(157));
        break;
      case 10:
        slotLayer.placeSprite(0, 4269, 4159, 0, 0, 0);
        itemBook.setItemText(0, strings.get(158));
        break;
      case 11:
        slotLayer.placeSprite(0, 4270, 4160, 0, 0, 0);
        itemBook.setItemText(0, strings.get(159));
        break;
      case 12:
        slotLayer.placeSprite(0, 4271, 4161, 0, 0, 0);
        itemBook.setItemText(0, strings.get(160));
        break;
      case 13:
        slotLayer.placeSprite(0, 4272, 4162, 0, 0, 0);
        itemBook.setItemText(0, strings.get(161));
        break;
      case 14:
        slotLayer.placeSprite(0, 4273, 4163, 0, 0, 0);
        itemBook.setItemText(0, strings.get(162));
        break;
      case 15:
        slotLayer.placeSprite(0, 4274, 4164, 0, 0, 0);
        itemBook.setItemText(0, strings.get(163));
        break;
      case 16:
        slotLayer.placeSprite(0, 4275, 4165, 0, 0, 0);
        itemBook.setItemText(0, strings.get(164));
        break;
      case 17:
        slotLayer.placeSprite(0, 4276, 4166, 0, 0, 0);
        itemBook.setItemText(0, strings.get(165));
        break;
      case 18:
        slotLayer.placeSprite(0, 4277, 4167, 0, 0, 0);
        itemBook.setItemText(0, strings.get(166));
        break;
      case 19:
        slotLayer.placeSprite(0, 4278, 4168, 0, 0, 0);
        itemBook.setItemText(0, strings.get(167));
        break;
      case 20:
        slotLayer.placeSprite(0, 4279, 4169, 0, 0, 0);
        itemBook.setItemText(0, strings.get(168));
        break;
      case 21:
        slotLayer.placeSprite(0, 4280, 4170, 0, 0, 0);
        itemBook.setItemText(0, strings.get(169));
        break;
      case 22:
        slotLayer.placeSprite(0, 4281, 4171, 0, 0, 0);
        itemBook.setItemText(0, strings.get(170));
        break;
      case 23:
        slotLayer.placeSprite(0, 4282, 4172, 0, 0, 0);
        itemBook.setItemText(0, strings.get(171));
        break;
      case 24:
        slotLayer.placeSprite(0, 4283, 4173, 0, 0, 0);
        itemBook.setItemText(0, strings.get(172));
        break;
      case 25:
        slotLayer.placeSprite(0, 4284, 4174, 0, 0, 0);
        itemBook.setItemText(0, strings.get(173));
        break;
      case 26:
        slotLayer.placeSprite(0, 4285, 4175, 0, 0, 0);
        itemBook.setItemText(0, strings.get(174));
        break;
      case 27:
        slotLayer.placeSprite(0, 4286, 4176, 0, 0, 0);
        itemBook.setItemText(0, strings.get(175));
        break;
      case 28:
        slotLayer.placeSprite(0, 4287, 4177, 0, 0, 0);
        itemBook.setItemText(0, strings.get(176));
        break;
      case 29:
        slotLayer.placeSprite(0, 4288, 4178, 0, 0, 0);
        itemBook.setItemText(0, strings.get(177));
        break;
    }
    // Centres slot 0 in the rectangle from getBoundsRect(1, 2): a rectangle at x 100 with width 40
    // puts the icon at x 120.
    spriteBounds = slotLayer.getBoundsRect(1, 2);
    slotLayer.setOffset(
        0,
        spriteBounds[0] + (spriteBounds[2] / 2),
        spriteBounds[1] + (spriteBounds[3] / 2));
  }
}
