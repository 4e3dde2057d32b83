/*
 * Runs one interactive scene. It builds a layered sprite scene with hotspots, a slide-in item
 * strip, a slide-in options panel and several text boxes, and each update() frame answers presses
 * of key code 18 by testing the pointer's hit box against them. Items live in
 * SaveData.stateCounters and dialog progress in SaveData.stateB and flagB, so picks, drops and
 * dialog endings stay in shared static state. The phase field sequences the two menus, and tap
 * handling stops for the frame while a menu is sliding in or open. update() reads widgets made in
 * buildMainLayout and buildContent, so both must run before it.
 */
package main;

import javax.microedition.lcdui.Graphics;

public class GameScreen2 extends WidgetScreen {

  /**
   * Scratch rect buffer, replaced by each getPixelRects or getBoundsRect call. Rect k sits at
   * indices k*5 to k*5+4, and the code reads the first four as x, y, width and height, so
   * bounds[15..18] is rect 3. Read what you need before the next lookup overwrites it.
   */
  int[] bounds;

  StatusPanel overlay;

  SpriteLayer itemGrid;

  TextPanel saveBox;

  TextPanel infoBox;

  TextPanel promptBox;

  TextPanel messageBox;

  TextPanel itemBox;

  SpriteLayer statusIcon;

  SpriteLayer portrait;

  SpriteLayer dialogLine;

  SpriteLayer buttonLayer;

  SpriteLayer slotLayer;

  SpriteLayer panelLayer;

  /**
   * Stored value of the item being dragged, 0 when nothing is held. Picking up copies it out of
   * SaveData.stateCounters without clearing the counter. Only a drop on the entry-13 target zeroes
   * a counter, and any other drop just clears this field.
   */
  int heldItem;

  /**
   * Visible slot (0 to 2) the held item came from; slotLayer entry 3 + heldSlot is the sprite that
   * tracks the cursor.
   */
  int heldSlot;

  int selectedIndex;

  /**
   * How far the item strip has been revealed, grown by a tenth of the strip height per frame in
   * slideInSlots. It and slideBaseY are zeroed when a slide starts.
   */
  int slideY;

  int slideBaseY;

  /**
   * Menu state read by update(): 0 idle, 1 strip sliding in, 2 strip open, 3 panel sliding in, 4
   * panel open. Taps on the corner buttons move 0 to 1 or 3, the slides finish into 2 or 4, and
   * closing or picking up returns to 0.
   */
  int phase;

  /**
   * Panel counterpart of slideY, advanced by slideInPanel.
   */
  int panelSlideY;

  int panelSlideBaseY;

  /**
   * Index of the first stored counter shown in the three visible slots. The strip arrows move it
   * in steps of 3 between 0 and 12, so page 12 shows counters 12, 13 and 14.
   */
  int slotPage;

  /**
   * Accumulated tickDelta since the strip arrows were last snapped back to their rects in
   * updateHeldItem.
   */
  int idleTimer;

  /**
   * Set to 1 by a tap on the save spot while SaveData.flagC is false. updateMessageTimer then
   * switches to scene 32 once the info message expires, and update() ignores taps while this is
   * non-zero.
   */
  int miniGamePending;

  /**
   * Highest storage row in use, 0 to 4. It is recomputed when the strip finishes sliding in, from
   * the first non-empty counter among 12, 9, 6 and 3, and the forward arrow pages only when it is
   * at least 1.
   */
  int tier;

  /**
   * 1-based step of the current scripted dialog; reset to 1 when a dialog ends.
   */
  int dialogStep;

  /**
   * True once the current step's text and frames have been applied, so they are set once per step
   * rather than every frame; advancing a step clears it.
   */
  boolean dialogStepDone;

  /**
   * Time the info box has been shown, in tickDelta units. It is zeroed each time a message is
   * posted, so a new message gets the full display time.
   */
  public int messageTimer;

  /**
   * Loads fonts 0 and 1, shows the cursor and creates the status overlay; the other widgets come
   * from buildMainLayout and buildContent.
   */
  public GameScreen2() {
    this.bounds = new int[5];
    this.heldItem = 0;
    this.heldSlot = 0;
    this.selectedIndex = 0;
    this.slotPage = 0;
    this.idleTimer = 0;
    this.miniGamePending = 0;
    this.tier = 0;
    this.dialogStep = 1;
    this.dialogStepDone = false;
    Game.instance.loadFont(0);
    Game.instance.loadFont(1);
    Engine.cursor.setVisible(true);
    if (this.overlay == null) {
      this.overlay = new StatusPanel();
    }
  }

  /**
   * Creates the sprite layers and registers them with addWidget. Later code refers back to entries
   * by their add position, counting addSprite and addAnimation calls together; for example, entry
   * 11 is the bottom-centre animation and entry 13 the drop-off sprite. Inserting a call shifts
   * every later index.
   */
  public void buildMainLayout() {
    this.rootSprite = new SpriteLayer();
    this.rootSprite.setBackColor(0xFFFFFF);
    this.rootSprite.setFillBackground(true);
    this.rootSprite.allocate(14);
    this.rootSprite.addSprite(4259, 4149, 11, 160, 120);
    this.rootSprite.addSprite(4259, 4149, 12, 160, 120);
    this.rootSprite.allocateFills(6);
    // Entry 0's rects define the six background fills allocated above; rect r is read from
    // bounds[r*5].
    this.bounds = this.rootSprite.getPixelRects(0);
    for (int row = 0; row < 6; ++row) {
      // Copy the first four values of this rect
      for (int column = 0; column < 4; ++column) {
        this.tempBounds[column] = this.bounds[column + row * 5];
      }
      // Rects 0 to 3 share one colour, rect 4 gets its own, and rect 5 falls to the default
      // colour.
      switch (row) {
      case 0:
      case 1:
      case 2:
      case 3:
        this.rootSprite.setFillRect(row, this.tempBounds, 0xC69C6D);
        break;
      case 4:
        this.rootSprite.setFillRect(row, this.tempBounds, 0xFFEFCC);
        break;
      default:
        this.rootSprite.setFillRect(row, this.tempBounds, 0xE6D8B8);
      }
    }

    // Entry 1's rects place the hotspot sprites, and update() hit-tests the same rects: rect 2
    // (bounds[10..13]) is the item spot and rect 7 (bounds[35..38]) the save spot.
    this.bounds = this.rootSprite.getPixelRects(1);
    this.rootSprite.addSprite(4253, 4143, 0, this.bounds[0], this.bounds[1]);
    this.rootSprite.addSprite(4253, 4143, 0, this.bounds[5], this.bounds[6]);
    // Entry 4, switched to frame 1 once SaveData.achievements[10] is set.
    this.rootSprite.addSprite(4238, 4128, 0, this.bounds[10], this.bounds[11]);
    this.rootSprite.addSprite(4312, 4198, 1, 160, 120);
    this.rootSprite.addSprite(4239, 4129, 0, this.bounds[20], this.bounds[21]);
    this.rootSprite.addSprite(4320, 4206, 0, this.bounds[25], this.bounds[26]);
    this.rootSprite.addSprite(4320, 4206, 0, this.bounds[30], this.bounds[31]);
    // Entries 9 and 10 both sit on rect 7; entry 10 goes to frame 1 when SaveData.flagC is set.
    this.rootSprite.addSprite(4237, 4127, 0, this.bounds[35], this.bounds[36]);
    this.rootSprite.addAnimation(4237, 4127, 0, this.bounds[35], this.bounds[36]);
    // Entry 11, the bottom-centre button. A y of 240 minus its height puts it on the bottom edge,
    // and update() hit-tests the same box for hover frames and the scene-18 tap.
    this.rootSprite.addAnimation(4249, 4139, 7, 160, 240 - this.rootSprite.getHeight(11));
    this.rootSprite.addSprite(4319, 4205, 4, 160, 120);
    // Entry 13 is anchored at rect 15 of entry 1. update() treats an area of entry 13's size just
    // above this point as the drop-off target, and dialog steps change entry 13's frame.
    this.bounds = this.rootSprite.getBoundsRect(1, 15);
    this.rootSprite.addAnimation(4308, 4194, 0, this.bounds[0], this.bounds[1]);
    this.addWidget(this.rootSprite);
    // Six-entry layer for the save box: entry 0 is centred and entries 1 to 5 sit on sub-rects 0
    // to 4 of entry 0. Frames and positions are rewritten when the save box opens, and all frames
    // go back to 9 when it closes.
    this.itemGrid = new SpriteLayer();
    this.itemGrid.allocate(6);
    this.itemGrid.addSprite(4252, 4142, 9, 160, 120);
    this.bounds = this.itemGrid.getBoundsRect(0, 0);
    this.itemGrid.addSprite(4252, 4142, 9, this.bounds[0], this.bounds[1]);
    this.bounds = this.itemGrid.getBoundsRect(0, 1);
    this.itemGrid.addSprite(4252, 4142, 9, this.bounds[0], this.bounds[1]);
    this.bounds = this.itemGrid.getBoundsRect(0, 2);
    this.itemGrid.addSprite(4252, 4142, 9, this.bounds[0], this.bounds[1]);
    this.bounds = this.itemGrid.getBoundsRect(0, 3);
    this.itemGrid.addSprite(4252, 4142, 9, this.bounds[0], this.bounds[1]);
    this.bounds = this.itemGrid.getBoundsRect(0, 4);
    this.itemGrid.addSprite(4252, 4142, 9, this.bounds[0], this.bounds[1]);
    this.itemGrid.setDepth(70);
    this.addWidget(this.itemGrid);
    // Icon shown while the item prompt is open; handlePrompt makes it visible, and
    // updatePromptIcon swaps entry 0's image and recentres it.
    this.statusIcon = new SpriteLayer();
    this.statusIcon.allocate(2);
    this.statusIcon.addSprite(4260, 4150, 0, 160, 120);
    this.statusIcon.addSprite(3075, 3072, 13, 160, 120);
    this.statusIcon.setDepth(60);
    this.statusIcon.setVisible(false);
    this.addWidget(this.statusIcon);
    // Portrait and dialogLine are visible only while messageBox is; update() manages them each
    // frame.
    this.portrait = new SpriteLayer();
    this.portrait.allocate(1);
    this.portrait.addSprite(4313, 4199, 0, 0, 0);
    this.portrait.setDepth(60);
    this.portrait.setVisible(false);
    this.addWidget(this.portrait);
    this.dialogLine = new SpriteLayer();
    this.dialogLine.allocate(1);
    this.dialogLine.addSprite(3075, 3072, 14, 160, 0);
    this.dialogLine.setDepth(61);
    this.dialogLine.setVisible(false);
    this.addWidget(this.dialogLine);
    // Two corner buttons. Tapping entry 0 opens the item strip and entry 1 the options panel, and
    // the same buttons close them.
    this.buttonLayer = new SpriteLayer();
    this.buttonLayer.allocate(2);
    this.buttonLayer.addSprite(4306, 4192, 0, 0, 0);
    this.buttonLayer.addSprite(4306, 4192, 1, 0, 0);
    // Each button is offset by half its size from its bottom corner; a 40x30 image would get (20,
    // 225) on the left and (300, 225) on the right.
    this.buttonLayer.setOffset(0, this.buttonLayer.getWidth(0) / 2, 240 - this.buttonLayer.getHeight(0) / 2);
    this.buttonLayer.setOffset(1, 320 - this.buttonLayer.getWidth(1) / 2, 240 - this.buttonLayer.getHeight(1) / 2);
    // Item strip layout. Entry 0 is the background anchored on the left button, entries 1 and 2
    // are the forward and back arrows on rects 0 and 1, and entries 3 to 5 are the three item
    // slots on rects 3 to 5. Slots start shifted right by a sixth of their rect width (10 pixels
    // for a 60-wide rect) until placeStoredItems recentres occupied ones.
    this.slotLayer = new SpriteLayer();
    this.slotLayer.allocate(13);
    this.slotLayer.addSprite(4306, 4192, 4, this.buttonLayer.getOffsetX(0), this.buttonLayer.getOffsetY(0));
    this.bounds = this.slotLayer.getPixelRects(0);
    this.slotLayer.addAnimation(4306, 4192, 2, this.bounds[0], this.bounds[1]);
    this.slotLayer.addAnimation(4306, 4192, 2, this.bounds[5], this.bounds[6]);
    this.slotLayer.addSprite(4260, 4150, 1, this.bounds[15] + this.bounds[17] / 6, this.bounds[16]);
    this.slotLayer.addSprite(4260, 4150, 1, this.bounds[20] + this.bounds[22] / 6, this.bounds[21]);
    this.slotLayer.addSprite(4260, 4150, 1, this.bounds[25] + this.bounds[27] / 6, this.bounds[26]);
    this.slotLayer.setVisible(false);
    this.addWidget(this.slotLayer);
    // Options panel: entry 0 is anchored on the right button and entries 1 to 3 are centred in
    // entry 0's rects 3 to 5. update() maps taps on those rects to the status overlay, the item
    // box, and save-then-scene-1.
    this.panelLayer = new SpriteLayer();
    this.panelLayer.allocate(20);
    this.panelLayer.addSprite(4306, 4192, 4, this.buttonLayer.getOffsetX(1), this.buttonLayer.getOffsetY(1));
    this.bounds = this.panelLayer.getPixelRects(0);
    this.panelLayer.addSprite(4301, 4187, 0, this.bounds[15] + this.bounds[17] / 2, this.bounds[16] + this.bounds[18] / 2);
    this.panelLayer.addSprite(4302, 4188, 0, this.bounds[20] + this.bounds[22] / 2, this.bounds[21] + this.bounds[23] / 2);
    this.panelLayer.addSprite(4303, 4189, 0, this.bounds[25] + this.bounds[27] / 2, this.bounds[26] + this.bounds[28] / 2);
    this.panelLayer.setVisible(false);
    this.addWidget(this.panelLayer);
    this.addWidget(this.buttonLayer);
  }

  /**
   * Draws only the status overlay, and only while it is visible.
   */
  public void paint(Graphics graphics) {
    if (this.overlay != null && this.overlay.isVisible()) {
      this.overlay.draw(graphics);
    }
  }

  public void buildSecondaryLayout() {
  }

  /**
   * Creates the text boxes, all hidden at first.
   */
  public void buildContent() {
    this.spareSprite = new TextPanel();
    // spareSprite shows string 36 inside the overlay's rect 0; update() shows and hides it
    // together with the overlay.
    this.tempBounds = this.overlay.getPixelRects(0);
    this.spareSprite.setTextAndBounds(this.strings.get(36), this.tempBounds[0], this.tempBounds[1], this.tempBounds[2], this.tempBounds[3]);
    this.spareSprite.setDepth(61);
    this.addWidget(this.spareSprite);
    this.saveBox = new TextPanel();
    this.saveBox.layoutCentered(12);
    this.saveBox.setVisible(false);
    this.saveBox.setDepth(61);
    this.spareSprite.setVisible(false);
    this.addWidget(this.saveBox);
    this.infoBox = new TextPanel();
    // Short-lived message box. Each post sets its text, zeroes messageTimer and shows it, and
    // updateMessageTimer hides it again.
    this.infoBox.layoutAt(9, 160, 0);
    this.infoBox.setText("This is Info Box.");
    this.infoBox.setVisible(false);
    this.messageTimer = 0;
    this.addWidget(this.infoBox);
    this.messageBox = new TextPanel();
    // Scrolling box for scripted dialog. While it is visible, handleMessageInput scrolls it and
    // update() advances dialog steps from it.
    this.messageBox.layoutAt(10, 160, 0);
    this.messageBox.setText("Fresh water below, and no way to reach it.");
    this.messageBox.setShowScrollbar(true);
    this.messageBox.setVisible(false);
    this.addWidget(this.messageBox);
    this.promptBox = new TextPanel();
    this.promptBox.setItemCapacity(2);
    this.promptBox.layoutCentered(11);
    this.promptBox.setItemText(0, "Item Book1");
    this.promptBox.setItemText(1, this.strings.get(148));
    this.promptBox.setItemCount(2);
    this.promptBox.setVisible(false);
    this.addWidget(this.promptBox);
    // Opened from the panel's second option and closed by the next tap that nothing earlier
    // handles.
    this.itemBox = new TextPanel();
    this.itemBox.setItemCapacity(1);
    this.itemBox.layoutCentered(0);
    this.itemBox.setItemText(0, this.strings.get(27));
    this.itemBox.setText(this.strings.get(261));
    this.itemBox.setItemCount(1);
    this.itemBox.setShowScrollbar(true);
    this.itemBox.setVisible(false);
    this.addWidget(this.itemBox);
    Engine.cursor.setVisible(true);
  }

  /**
   * Runs every frame the dialog box is shown. It hides the info box, overlay and item strip, shows
   * the portrait and dialog line, and scrolls at most one step per frame. Key 17 scrolls down and
   * takes precedence over key 14, which scrolls up.
   */
  public void handleMessageInput() {
    this.infoBox.setVisible(false);
    this.overlay.setVisible(false);
    this.spareSprite.setVisible(false);
    this.slotLayer.setVisible(false);
    this.messageBox.setFocus(true);
    this.portrait.setVisible(true);
    this.dialogLine.setVisible(true);
    boolean handled = false;
    if (!handled && this.input.isPressed(17)) {
      this.messageBox.scrollDown();
      handled = true;
    }

    if (!handled && this.input.isPressed(14)) {
      this.messageBox.scrollUp();
      boolean scrolled = true;
    }

  }

  /**
   * Runs while the item prompt is shown, keeping competing panels hidden and the icon matched to
   * SaveData.newItem.
   */
  public void handlePrompt() {
    if (this.promptBox.isVisible()) {
      this.infoBox.setVisible(false);
      this.overlay.setVisible(false);
      this.slotLayer.setVisible(false);
      this.statusIcon.setVisible(true);
      this.updatePromptIcon();
      if (this.input.isPressed(18)) {
        this.promptBox.setVisible(false);
        this.statusIcon.setVisible(false);
        // Clearing newItem keeps the prompt closed, because update() reopens it on any frame where
        // newItem is non-zero.
        SaveData.newItem = 0;
        Engine.cursor.setVisible(true);
      }
    } else {
      this.promptBox.setVisible(false);
    }

  }

  /**
   * Accumulates frame time and hides the info box once more than 3000 units pass. With a tickDelta
   * of 50 that happens on the 61st call, since 60 calls reach exactly 3000.
   */
  public void updateMessageTimer() {
    this.messageTimer += this.tickDelta;
    if (this.messageTimer > 3000) {
      this.infoBox.setVisible(false);
      this.messageTimer = 0;
      // A pending save-spot tap leaves for scene 32 only after its message has been shown for the
      // full time.
      if (this.miniGamePending == 1) {
        this.miniGamePending = 0;
        input.changeScene((short) 32);
      }
    }

  }

  /**
   * Runs each frame the strip is open and no higher-priority box is shown. A held item's slot
   * sprite follows the cursor. Otherwise each arrow gets frame 2 exactly where update() refuses
   * its page move.
   */
  public void updateHeldItem() {
    if (this.heldItem != 0) {
      Engine.cursor.setVisible(false);
      this.slotLayer.setOffset(3 + this.heldSlot, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
    } else if (this.slotPage == 0) {
      if (this.tier == 0) {
        this.slotLayer.setFrame(1, 2);
        this.slotLayer.setFrame(2, 2);
      } else {
        this.slotLayer.setFrame(1, 0);
        this.slotLayer.setFrame(2, 2);
      }
    } else if (this.slotPage >= 3 && this.slotPage < 12) {
      if (this.tier >= 1) {
        this.slotLayer.setFrame(1, 0);
        this.slotLayer.setFrame(2, 1);
      }
    } else if (this.slotPage == 12 && this.tier >= 1) {
      this.slotLayer.setFrame(2, 1);
      this.slotLayer.setFrame(1, 2);
    }

    // After more than 600 units the arrow entries are put back on rects 0 and 1. With tickDelta
    // 50, the counter reads 650 after the 13th call and the snap happens on the 14th.
    if (this.idleTimer > 600) {
      this.bounds = this.slotLayer.getPixelRects(0);
      this.slotLayer.setOffset(1, this.bounds[0], this.bounds[1]);
      this.slotLayer.setOffset(2, this.bounds[5], this.bounds[6]);
      this.idleTimer = 0;
    }

    this.idleTimer += this.tickDelta;
  }

  /**
   * Phase 1 step, called once per frame. The first call, made while the strip is still hidden,
   * compacts storage and resets state. Every call then reveals a tenth more of the strip until it
   * is fully open and phase 2 begins.
   */
  void slideInSlots() {
    if (!this.slotLayer.isVisible()) {
      int slot;
      // Compaction walks from the last counter down and moves each non-zero value into the first
      // empty counter before it. For example, [5, 0, 7, 0, 9] becomes [5, 9, 7, 0, 0]: 9 takes
      // index 1, and 7 has no empty counter before it.
      int source = SaveData.stateCounters.length - 1;
      // Move stored items towards the front so there are no empty gaps
      do {
        if (SaveData.stateCounters[source] != 0) {
          for (slot = 0; slot < source; ++slot) {
            if (SaveData.stateCounters[slot] == 0) {
              SaveData.stateCounters[slot] = SaveData.stateCounters[source];
              SaveData.stateCounters[source] = 0;
              break;
            }
          }
        }
      } while (--source >= 0);
      this.slideY = 0;
      this.slideBaseY = 0;
      this.heldItem = 0;
      this.heldSlot = 0;
      // Slot entries start on frame 1 and get frame 0 only once filled after the slide; entry 0
      // gets frame 4.
      this.slotLayer.setFrame(0, 4);
      for (slot = 0; slot < SaveData.stateCounters.length; ++slot) {
        this.slotLayer.setFrame(slot + 3, 1);
      }
      this.slotLayer.setVisible(true);
    }

    // The clip window over entry 0 grows by a tenth of its height per frame, and its top edge
    // rises from the entry's y offset. clip[0] stays 0 and the width covers 320. For a height of
    // 95 the step is 9 (integer division), so the 11th call reaches 99 and ends the slide.
    this.slideY += this.slotLayer.getHeight(0) / 10;
    int[] clip = new int[4];
    clip[1] = this.slotLayer.getOffsetY(0) - this.slideY;
    clip[2] = 320;
    clip[3] = this.slotLayer.getHeight(0) - this.slideBaseY;
    this.slotLayer.setClipRect(0, clip);
    // Finish: show page 0 with occupied slots centred, then switch to phase 2, where taps work the
    // strip.
    if (this.slideY >= this.slotLayer.getHeight(0)) {
      this.slotPage = 0;
      this.placeStoredItems();
      this.bounds = this.slotLayer.getPixelRects(0);
      for (int i = 0; i < 3; ++i) {
        if (SaveData.stateCounters[i + this.slotPage] != 0) {
          this.slotLayer.setOffset(i + 3, this.bounds[(i + 3) * 5] + this.bounds[(i + 3) * 5 + 2] / 2, this.bounds[(i + 3) * 5 + 1] + this.bounds[(i + 3) * 5 + 3] / 2);
          this.slotLayer.setFrame(i + 3, 0);
        }
      }

      // Tier is the row of the last filled page start, checked from counter 12 down. For example,
      // counter 6 filled with 9 and 12 empty gives tier 2.
      if (SaveData.stateCounters[12] != 0) {
        this.tier = 4;
      } else if (SaveData.stateCounters[9] != 0) {
        this.tier = 3;
      } else if (SaveData.stateCounters[6] != 0) {
        this.tier = 2;
      } else if (SaveData.stateCounters[3] != 0) {
        this.tier = 1;
      } else {
        this.tier = 0;
      }

      this.heldItem = 0;
      this.phase = 2;
    }

  }

  /**
   * Phase 3 counterpart of slideInSlots for the options panel. The options show frame 1 while
   * sliding and frame 0 once phase 4 begins.
   */
  void slideInPanel() {
    if (!this.panelLayer.isVisible()) {
      this.panelSlideY = 0;
      this.panelSlideBaseY = 0;

      for (int i = 1; i < 4; ++i) {
        this.panelLayer.setFrame(i, 1);
      }

      this.panelLayer.setVisible(true);
    }

    // Same reveal step as the strip: a tenth of entry 0's height per frame.
    this.panelSlideY += this.panelLayer.getHeight(0) / 10;
    int[] clip = new int[4];
    clip[1] = this.panelLayer.getOffsetY(0) - this.panelSlideY;
    clip[2] = 320;
    clip[3] = this.panelLayer.getHeight(0) - this.panelSlideBaseY;
    this.panelLayer.setClipRect(0, clip);
    if (this.panelSlideY >= this.panelLayer.getHeight(0)) {
      for (int i = 1; i < 4; ++i) {
        this.panelLayer.setFrame(i, 0);
      }

      this.phase = 4;
    }

  }

  /**
   * Per-frame logic, skipped entirely while loading. Save-state frames and slides run first. Then
   * comes any active scripted dialog, which returns on a key-18 press. Tap handling follows, where
   * the first matching branch sets handled and blocks the rest. Last, the topmost shown box gets
   * its handler.
   */
  public void update() {
    super.update();
    if (!this.loading) {
      // The prompt's visibility follows SaveData.newItem every frame.
      if (SaveData.newItem != 0) {
        this.promptBox.setVisible(true);
      } else {
        this.promptBox.setVisible(false);
      }

      if (SaveData.achievements[10]) {
        this.rootSprite.setFrame(4, 1);
      }

      // Of these checks on entry 13, the stateA 21/22 one runs last and wins. Dialog steps below
      // can set entry 13's frame again in the same frame.
      if (SaveData.stateA >= 30) {
        this.rootSprite.setFrame(13, 0);
      }

      if (SaveData.stateA == 21 || SaveData.stateA == 22) {
        this.rootSprite.setFrame(13, 8);
      }

      if (SaveData.flagC) {
        this.rootSprite.setFrame(10, 1);
      }

      // Ticks the overlay and keeps spareSprite's visibility equal to the overlay's.
      if (this.overlay != null) {
        this.overlay.tick();
        if (this.overlay.isVisible()) {
          this.spareSprite.setVisible(true);
        } else {
          this.spareSprite.setVisible(false);
        }
      }

      // Slide phases advance one step per frame here; phases 0, 2 and 4 only react to taps.
      switch (this.phase) {
      case 1:
        this.slideInSlots();
        break;
      case 3:
        this.slideInPanel();
      }

      // Hover state for the bottom button. It shows frame 3 while the pointer is over it with
      // nothing held, switching only from frame 7, and frame 7 once the pointer leaves. With an
      // item held, the pointer over it leaves the frame as it is.
      Hitbox pointer = Engine.cursor.getHitbox();
      if (this.heldItem == 0 && this.rootSprite.getFrame(11) == 7 && pointer.intersectsRect(160, 240 - this.rootSprite.getHeight(11), this.rootSprite.getWidth(11), this.rootSprite.getHeight(11))) {
        this.rootSprite.setOffset(11, 160, 240 - this.rootSprite.getHeight(11));
        this.rootSprite.setFrame(11, 3);
      } else if (!pointer.intersectsRect(160, 240 - this.rootSprite.getHeight(11), this.rootSprite.getWidth(11), this.rootSprite.getHeight(11))) {
        this.rootSprite.setOffset(11, 160, 240 - this.rootSprite.getHeight(11));
        this.rootSprite.setFrame(11, 7);
      }

      // Scripted dialogs chosen by SaveData.stateB while flagB is set. Each one hides the cursor
      // and shows the dialog box. The final step hides the box, resets dialogStep to 1, clears
      // flagB and restores the cursor.
      if (SaveData.flagB && SaveData.stateB == 1) {
        Engine.cursor.setVisible(false);
        this.messageBox.setVisible(true);
        if (!this.dialogStepDone) {
          switch (this.dialogStep) {
          case 1:
            this.messageBox.setText(this.strings.get(101));
            this.portrait.setFrame(0, 4);
            this.rootSprite.setFrame(13, 5);
            this.dialogStepDone = true;
            break;
          case 2:
            this.messageBox.setVisible(false);
            this.dialogStep = 1;
            this.dialogStepDone = false;
            this.rootSprite.setFrame(13, 0);
            SaveData.flagB = false;
            Engine.cursor.setVisible(true);
          }
        }

        // Key 18 scrolls until the box is at its bottom, then advances a step. Either way the rest
        // of the frame is skipped, so the same press is not also handled as a tap.
        if (this.input.isPressed(18)) {
          if (this.messageBox.atBottom()) {
            ++this.dialogStep;
            this.dialogStepDone = false;
          } else {
            this.messageBox.scrollDown();
          }

          return;
        }
      } else if (SaveData.flagB && SaveData.stateB == 2) {
        Engine.cursor.setVisible(false);
        this.messageBox.setVisible(true);
        if (!this.dialogStepDone) {
          switch (this.dialogStep) {
          case 1:
            this.messageBox.setText(this.strings.get(128));
            this.portrait.setFrame(0, 2);
            this.rootSprite.setFrame(13, 0);
            this.dialogStepDone = true;
            break;
          case 2:
            this.messageBox.setVisible(false);
            this.dialogStep = 1;
            this.dialogStepDone = false;
            this.rootSprite.setFrame(13, 0);
            SaveData.flagB = false;
            Engine.cursor.setVisible(true);
          }
        }

        if (this.input.isPressed(18)) {
          if (this.messageBox.atBottom()) {
            ++this.dialogStep;
            this.dialogStepDone = false;
          } else {
            this.messageBox.scrollDown();
          }

          return;
        }
      } else if (SaveData.flagB && SaveData.stateB == 3) {
        Engine.cursor.setVisible(false);
        this.messageBox.setVisible(true);
        if (!this.dialogStepDone) {
          switch (this.dialogStep) {
          case 1:
            this.messageBox.setText(this.strings.get(116));
            this.portrait.setFrame(0, 7);
            this.rootSprite.setFrame(13, 1);
            this.dialogStepDone = true;
            break;
          case 2:
            this.messageBox.setVisible(false);
            this.dialogStep = 1;
            this.dialogStepDone = false;
            this.rootSprite.setFrame(13, 0);
            SaveData.flagB = false;
            Engine.cursor.setVisible(true);
          }
        }

        if (this.input.isPressed(18)) {
          if (this.messageBox.atBottom()) {
            ++this.dialogStep;
            this.dialogStepDone = false;
          } else {
            this.messageBox.scrollDown();
          }

          return;
        }
      } else if (SaveData.flagB && SaveData.stateB == 4) {
        Engine.cursor.setVisible(false);
        this.messageBox.setVisible(true);
        if (!this.dialogStepDone) {
          switch (this.dialogStep) {
          case 1:
            this.messageBox.setText(this.strings.get(125));
            this.portrait.setFrame(0, 7);
            this.rootSprite.setFrame(13, 1);
            this.dialogStepDone = true;
            break;
          case 2:
            this.messageBox.setText(this.strings.get(126));
            this.portrait.setFrame(0, 0);
            this.rootSprite.setFrame(13, 1);
            this.dialogStepDone = true;
            break;
          case 3:
            this.messageBox.setText(this.strings.get(127));
            this.portrait.setFrame(0, 2);
            this.rootSprite.setFrame(13, 1);
            this.dialogStepDone = true;
            break;
          case 4:
            this.messageBox.setVisible(false);
            this.dialogStep = 1;
            this.dialogStepDone = false;
            this.rootSprite.setFrame(13, 0);
            SaveData.stateB = 5;
            SaveData.flagB = false;
            Engine.cursor.setVisible(true);
          }
        }

        if (this.input.isPressed(18)) {
          if (this.messageBox.atBottom()) {
            ++this.dialogStep;
            this.dialogStepDone = false;
          } else {
            this.messageBox.scrollDown();
          }

          return;
        }
      }

      // Tap handling needs key 18 with no dialog, no prompt and no pending scene change.
      if (!this.messageBox.isVisible() && !this.promptBox.isVisible() && this.miniGamePending == 0 && this.input.isPressed(18)) {
        boolean handled = false;
        switch (this.phase) {
        // Idle phase: with nothing held, the left button starts the strip slide and the right one
        // the panel slide.
        case 0:
          if (this.heldItem == 0) {
            this.bounds = this.buttonLayer.getPixelRects(0);
            if (pointer.intersectsRect(this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3])) {
              this.phase = 1;
              break;
            }

            this.bounds = this.buttonLayer.getPixelRects(1);
            if (pointer.intersectsRect(this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3])) {
              this.phase = 3;
            }
          }

          break;
        case 1:
        case 3:
        default:
          break;
        // Strip open: the left button closes it. Otherwise, with nothing held, the arrows change
        // page and a slot tap picks up its item.
        case 2:
          this.bounds = this.buttonLayer.getPixelRects(0);
          if (pointer.intersectsRect(this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3])) {
            this.phase = 0;
            handled = true;
            this.slotLayer.setVisible(false);
            break;
          }

          if (this.heldItem == 0) {
            this.bounds = this.slotLayer.getPixelRects(0);
            if (pointer.intersectsRect(this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3])) {
              // Forward arrow: pages 0 to 9 step up by 3 when tier is at least 1. The slots are
              // redrawn even when the page does not move.
              if (this.tier >= 1 && this.slotPage < 12) {
                this.slotPage += 3;
              }

              this.placeStoredItems();
              break;
            }

            if (pointer.intersectsRect(this.bounds[5], this.bounds[6], this.bounds[7], this.bounds[8])) {
              // Back arrow: pages 3 to 9 step back by 3, and page 12 goes to 9.
              if (this.tier >= 1 && this.slotPage > 0 && this.slotPage < 12) {
                this.slotPage -= 3;
              } else if (this.tier >= 1 && this.slotPage > 0 && this.slotPage == 12) {
                this.slotPage = 9;
              }

              this.placeStoredItems();
              break;
            }

            // A tap on an occupied slot copies its counter into heldItem and starts dragging that
            // slot's sprite.
            for (int i = 0; i < 3; ++i) {
              if (pointer.intersectsRect(this.bounds[15 + i * 5], this.bounds[16 + i * 5], this.bounds[17 + i * 5], this.bounds[18 + i * 5]) && SaveData.stateCounters[i + this.slotPage] != 0) {
                this.heldItem = SaveData.stateCounters[i + this.slotPage];
                this.heldSlot = i;
                this.slotLayer.setOffset(3 + this.heldSlot, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
                Engine.cursor.setVisible(false);
              }
            }

            // Picking up returns to phase 0, so the world can be tapped while the strip stays
            // visible. The other slots, the background and the arrows switch to the frames used
            // while dragging.
            if (this.heldItem != 0) {
              this.phase = 0;
              handled = true;

              for (int i = 0; i < 3; ++i) {
                if (i != this.heldSlot) {
                  this.slotLayer.setFrame(i + 3, 1);
                }
              }

              this.slotLayer.setFrame(0, 8);
              this.slotLayer.setFrame(1, 2);
              this.slotLayer.setFrame(2, 2);
              this.slotLayer.setOffset(3 + this.heldSlot, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
            }
          }
          break;
        // Panel open: the right button closes it. Option rects 3, 4 and 5 open the status overlay,
        // open the item box, or save and change to scene 1.
        case 4:
          this.bounds = this.buttonLayer.getPixelRects(1);
          if (pointer.intersectsRect(this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3])) {
            this.phase = 0;
            handled = true;
            this.panelLayer.setVisible(false);
            break;
          }

          this.bounds = this.panelLayer.getPixelRects(0);
          if (pointer.intersectsRect(this.bounds[15], this.bounds[16], this.bounds[17], this.bounds[18])) {
            this.panelLayer.setVisible(false);
            this.overlay.setVisible(true);
            this.spareSprite.setVisible(true);
            handled = true;
            this.phase = 0;
            break;
          }

          if (pointer.intersectsRect(this.bounds[20], this.bounds[21], this.bounds[22], this.bounds[23])) {
            this.panelLayer.setVisible(false);
            this.itemBox.setVisible(true);
            handled = true;
            this.phase = 0;
            break;
          }

          if (pointer.intersectsRect(this.bounds[25], this.bounds[26], this.bounds[27], this.bounds[28])) {
            Game.saveData.updateSlot();
            this.input.changeScene((short) 1);
          }
        }

        // Any phase other than 0 ends the frame here, so world hotspots respond only in the idle
        // phase, including right after a pickup.
        if (this.phase != 0) {
          return;
        }

        // With the strip and panel closed, a tap first dismisses the overlay or the item box
        // before anything else.
        if (!handled && this.overlay != null && this.overlay.isVisible()) {
          this.overlay.setVisible(false);
          this.spareSprite.setVisible(false);
          handled = true;
        }

        if (!handled && this.itemBox.isVisible()) {
          this.itemBox.setVisible(false);
          handled = true;
        }

        // Tapping the item spot
        if (!handled) {
          this.bounds = this.rootSprite.getPixelRects(1);
          // Item spot on rect 2. Once stateB is 5 and achievement 10 is unset, a tap with
          // everything closed posts string 244 and stores item 21 in the first empty counter.
          // Storing it also sets newItem, which opens the prompt next frame, and sets achievement
          // 10.
          if (this.heldItem == 0 && !this.itemBox.isVisible() && !this.overlay.isVisible() && !this.promptBox.isVisible() && SaveData.stateB == 5 && !this.saveBox.isVisible() && !this.slotLayer.isVisible() && !SaveData.achievements[10] && pointer.intersectsRect(this.bounds[10], this.bounds[11], this.bounds[12], this.bounds[13])) {
            handled = true;
            this.infoBox.setText(this.strings.get(244));
            this.messageTimer = 0;
            this.infoBox.setVisible(true);

            // With storage full, the message and frame change still happen but no item, newItem or
            // achievement is set, so the spot can be tapped again.
            for (int i = 0; i < SaveData.stateCounters.length; ++i) {
              if (SaveData.stateCounters[i] == 0) {
                SaveData.stateCounters[i] = 21;
                SaveData.newItem = 21;
                SaveData.achievements[10] = true;
                break;
              }
            }

            Engine.cursor.setVisible(true);
            this.rootSprite.setFrame(4, 1);
          } else if (!this.itemBox.isVisible() && !this.overlay.isVisible() && !this.promptBox.isVisible() && !SaveData.flagsA[4] && !this.saveBox.isVisible() && !this.slotLayer.isVisible() && !SaveData.achievements[10] && pointer.intersectsRect(this.bounds[10], this.bounds[11], this.bounds[12], this.bounds[13])) {
            this.infoBox.setText(this.strings.get(244));
            this.messageTimer = 0;
            this.infoBox.setVisible(true);
          }
        }

        if (!handled) {
          this.bounds = this.rootSprite.getBoundsRect(1, 15);
          // Drop-off: holding item 7, 10, 15 or 17 over the entry-13 area clears the first counter
          // holding that value, ends the drag and sets flagB. stateB then rises by one, so the
          // next frame plays that stateB's dialog; for example, 3 becomes 4 and runs the
          // three-page dialog.
          if ((this.heldItem == 7 || this.heldItem == 10 || this.heldItem == 15 || this.heldItem == 17) && pointer.intersectsRect(this.bounds[0], this.bounds[1] - this.rootSprite.getHeight(13), this.rootSprite.getWidth(13), this.rootSprite.getHeight(13))) {
            for (int i = 0; i < SaveData.stateCounters.length; ++i) {
              if (this.heldItem == SaveData.stateCounters[i]) {
                SaveData.stateCounters[i] = 0;
                this.heldItem = 0;
                this.slotLayer.setVisible(false);
                Engine.cursor.setVisible(true);
                SaveData.flagB = true;
                handled = true;
              }
            }

            SaveData.stateB++;
            Engine.cursor.setVisible(true);
          } else if (pointer.intersectsRect(this.bounds[0], this.bounds[1] - this.rootSprite.getHeight(13), this.rootSprite.getWidth(13), this.rootSprite.getHeight(13))) {
            handled = true;
            this.infoBox.setText(this.strings.get(247));
            this.messageTimer = 0;
            this.infoBox.setVisible(true);
          }
        }

        // The bottom button changes to scene 18 when nothing is held and no box is open.
        if (!handled && this.heldItem == 0 && !this.itemBox.isVisible() && !this.overlay.isVisible() && !this.promptBox.isVisible() && pointer.intersectsRect(160, 240 - this.rootSprite.getHeight(11), this.rootSprite.getWidth(11), this.rootSprite.getHeight(11))) {
          handled = true;
          input.changeScene((short) 18);
        }

        // This close check runs before the save-spot check, so while the save box is open any
        // remaining tap closes it. Closing resets all six grid frames to 9 and posts string 246.
        if (!handled && this.saveBox.isVisible()) {
          handled = true;
          this.saveBox.setVisible(false);
          this.itemGrid.setFrame(0, 9);
          this.itemGrid.setFrame(1, 9);
          this.itemGrid.setFrame(2, 9);
          this.itemGrid.setFrame(3, 9);
          this.itemGrid.setFrame(4, 9);
          this.itemGrid.setFrame(5, 9);
          this.infoBox.setText(this.strings.get(246));
          this.messageTimer = 0;
          this.infoBox.setVisible(true);
          Engine.cursor.setVisible(true);
        }

        // Save box
        if (!handled) {
          this.bounds = this.rootSprite.getPixelRects(1);
          // With flagC set, the save spot opens the save box and lays grid entries 1 to 5 over
          // sub-rects 0 to 4 of entry 0, each with its own frame.
          if (SaveData.flagC) {
            if (this.heldItem == 0 && !this.itemBox.isVisible() && !this.overlay.isVisible() && !this.promptBox.isVisible() && pointer.intersectsRect(this.bounds[35], this.bounds[36], this.bounds[37], this.bounds[38])) {
              handled = true;
              if (!this.saveBox.isVisible()) {
                this.saveBox.setVisible(true);
                this.itemGrid.setFrame(0, 0);
                this.bounds = this.itemGrid.getBoundsRect(0, 0);
                this.itemGrid.setFrame(1, 3);
                this.itemGrid.setOffset(1, this.bounds[0], this.bounds[1]);
                this.bounds = this.itemGrid.getBoundsRect(0, 1);
                this.itemGrid.setFrame(2, 5);
                this.itemGrid.setOffset(2, this.bounds[0], this.bounds[1]);
                this.bounds = this.itemGrid.getBoundsRect(0, 2);
                this.itemGrid.setFrame(3, 7);
                this.itemGrid.setOffset(3, this.bounds[0], this.bounds[1]);
                this.bounds = this.itemGrid.getBoundsRect(0, 3);
                this.itemGrid.setFrame(4, 8);
                this.itemGrid.setOffset(4, this.bounds[0], this.bounds[1]);
                this.bounds = this.itemGrid.getBoundsRect(0, 4);
                this.itemGrid.setFrame(5, 4);
                this.itemGrid.setOffset(5, this.bounds[0], this.bounds[1]);
              }
            }
          } else if (this.heldItem == 0 && !this.itemBox.isVisible() && !this.overlay.isVisible() && !this.promptBox.isVisible() && !SaveData.flagC && pointer.intersectsRect(this.bounds[35], this.bounds[36], this.bounds[37], this.bounds[38])) {
            handled = true;
            if (this.miniGamePending != 1) {
              this.miniGamePending = 1;
            }

            this.infoBox.setText(this.strings.get(245));
            this.messageTimer = 0;
            this.infoBox.setVisible(true);
            Engine.cursor.setVisible(false);
          }
        }

        if (!handled) {
          // A tap on rect 2 of entry 1's bounds posts string 243.
          this.bounds = this.rootSprite.getBoundsRect(1, 2);
          if (this.heldItem == 0 && !this.itemBox.isVisible() && !this.overlay.isVisible() && !this.promptBox.isVisible() && pointer.intersectsRect(this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3])) {
            this.infoBox.setText(this.strings.get(243));
            this.messageTimer = 0;
            this.infoBox.setVisible(true);
            handled = true;
          }
        }

        // A tap that nothing else handles while an item is held drops it: heldItem is cleared and
        // the strip hidden, but the counter keeps its value, so the item stays stored.
        if (!handled && this.heldItem != 0) {
          this.heldItem = 0;
          this.infoBox.setText(this.strings.get(178));
          this.messageTimer = 0;
          this.infoBox.setVisible(true);
          this.slotLayer.setVisible(false);
          Engine.cursor.setVisible(true);
          boolean dropped = true;
        }
      }

      // Only the first shown of dialog, prompt, info box and strip gets its per-frame handler. For
      // example, a held item stops following the cursor while an info message is up.
      if (this.messageBox.isVisible()) {
        this.handleMessageInput();
      } else {
        this.portrait.setVisible(false);
        this.dialogLine.setVisible(false);
        if (this.promptBox.isVisible()) {
          this.handlePrompt();
        } else if (this.infoBox.isVisible()) {
          this.updateMessageTimer();
        } else if (this.slotLayer.isVisible()) {
          this.updateHeldItem();
        }
      }

    }
  }

  /**
   * Fills the three visible slots from counters slotPage to slotPage+2. Value 0 shows frame 1 of
   * the pair used for value 1. Values 1 to 29 use resource pair 4259 + value and 4149 + value at
   * frame 0. Any other value leaves the slot as it was.
   */
  public void placeStoredItems() {
    for (int i = 0; i < 3; ++i) {
      switch (SaveData.stateCounters[i + this.slotPage]) {
      case 0:
        this.slotLayer.placeSprite(i + 3, 4260, 4150, 1, 0, 0);
        break;
      case 1:
        this.slotLayer.placeSprite(i + 3, 4260, 4150, 0, 0, 0);
        break;
      case 2:
        this.slotLayer.placeSprite(i + 3, 4261, 4151, 0, 0, 0);
        break;
      case 3:
        this.slotLayer.placeSprite(i + 3, 4262, 4152, 0, 0, 0);
        break;
      case 4:
        this.slotLayer.placeSprite(i + 3, 4263, 4153, 0, 0, 0);
        break;
      case 5:
        this.slotLayer.placeSprite(i + 3, 4264, 4154, 0, 0, 0);
        break;
      case 6:
        this.slotLayer.placeSprite(i + 3, 4265, 4155, 0, 0, 0);
        break;
      case 7:
        this.slotLayer.placeSprite(i + 3, 4266, 4156, 0, 0, 0);
        break;
      case 8:
        this.slotLayer.placeSprite(i + 3, 4267, 4157, 0, 0, 0);
        break;
      case 9:
        this.slotLayer.placeSprite(i + 3, 4268, 4158, 0, 0, 0);
        break;
      case 10:
        this.slotLayer.placeSprite(i + 3, 4269, 4159, 0, 0, 0);
        break;
      case 11:
        this.slotLayer.placeSprite(i + 3, 4270, 4160, 0, 0, 0);
        break;
      case 12:
        this.slotLayer.placeSprite(i + 3, 4271, 4161, 0, 0, 0);
        break;
      case 13:
        this.slotLayer.placeSprite(i + 3, 4272, 4162, 0, 0, 0);
        break;
      case 14:
        this.slotLayer.placeSprite(i + 3, 4273, 4163, 0, 0, 0);
        break;
      case 15:
        this.slotLayer.placeSprite(i + 3, 4274, 4164, 0, 0, 0);
        break;
      case 16:
        this.slotLayer.placeSprite(i + 3, 4275, 4165, 0, 0, 0);
        break;
      case 17:
        this.slotLayer.placeSprite(i + 3, 4276, 4166, 0, 0, 0);
        break;
      case 18:
        this.slotLayer.placeSprite(i + 3, 4277, 4167, 0, 0, 0);
        break;
      case 19:
        this.slotLayer.placeSprite(i + 3, 4278, 4168, 0, 0, 0);
        break;
      case 20:
        this.slotLayer.placeSprite(i + 3, 4279, 4169, 0, 0, 0);
        break;
      case 21:
        this.slotLayer.placeSprite(i + 3, 4280, 4170, 0, 0, 0);
        break;
      case 22:
        this.slotLayer.placeSprite(i + 3, 4281, 4171, 0, 0, 0);
        break;
      case 23:
        this.slotLayer.placeSprite(i + 3, 4282, 4172, 0, 0, 0);
        break;
      case 24:
        this.slotLayer.placeSprite(i + 3, 4283, 4173, 0, 0, 0);
        break;
      case 25:
        this.slotLayer.placeSprite(i + 3, 4284, 4174, 0, 0, 0);
        break;
      case 26:
        this.slotLayer.placeSprite(i + 3, 4285, 4175, 0, 0, 0);
        break;
      case 27:
        this.slotLayer.placeSprite(i + 3, 4286, 4176, 0, 0, 0);
        break;
      case 28:
        this.slotLayer.placeSprite(i + 3, 4287, 4177, 0, 0, 0);
        break;
      case 29:
        this.slotLayer.placeSprite(i + 3, 4288, 4178, 0, 0, 0);
      }
    }

    // Occupied slots are centred in rects 3 to 5 of entry 0; a rect at x 40, y 100, 60 wide and 50
    // high gives (70, 125). Empty slots keep the position placeSprite gave them.
    this.bounds = this.slotLayer.getPixelRects(0);

    for (int i = 0; i < 3; ++i) {
      if (SaveData.stateCounters[i + this.slotPage] != 0) {
        this.slotLayer.setOffset(i + 3, this.bounds[(i + 3) * 5] + this.bounds[(i + 3) * 5 + 2] / 2, this.bounds[(i + 3) * 5 + 1] + this.bounds[(i + 3) * 5 + 3] / 2);
        this.slotLayer.setFrame(i + 3, 0);
      }
    }

  }

  /**
   * Sets the prompt icon and text for SaveData.newItem. Values 1 to 29 use the same resource pairs
   * as placeStoredItems and string 148 + value. Value 0 reuses value 1's entries, and other values
   * leave both unchanged.
   */
  public void updatePromptIcon() {
    switch (SaveData.newItem) {
    case 0:
      this.statusIcon.placeSprite(0, 4260, 4150, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(149));
      break;
    case 1:
      this.statusIcon.placeSprite(0, 4260, 4150, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(149));
      break;
    case 2:
      this.statusIcon.placeSprite(0, 4261, 4151, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(150));
      break;
    case 3:
      this.statusIcon.placeSprite(0, 4262, 4152, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(151));
      break;
    case 4:
      this.statusIcon.placeSprite(0, 4263, 4153, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(152));
      break;
    case 5:
      this.statusIcon.placeSprite(0, 4264, 4154, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(153));
      break;
    case 6:
      this.statusIcon.placeSprite(0, 4265, 4155, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(154));
      break;
    case 7:
      this.statusIcon.placeSprite(0, 4266, 4156, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(155));
      break;
    case 8:
      this.statusIcon.placeSprite(0, 4267, 4157, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(156));
      break;
    case 9:
      this.statusIcon.placeSprite(0, 4268, 4158, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(157));
      break;
    case 10:
      this.statusIcon.placeSprite(0, 4269, 4159, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(158));
      break;
    case 11:
      this.statusIcon.placeSprite(0, 4270, 4160, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(159));
      break;
    case 12:
      this.statusIcon.placeSprite(0, 4271, 4161, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(160));
      break;
    case 13:
      this.statusIcon.placeSprite(0, 4272, 4162, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(161));
      break;
    case 14:
      this.statusIcon.placeSprite(0, 4273, 4163, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(162));
      break;
    case 15:
      this.statusIcon.placeSprite(0, 4274, 4164, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(163));
      break;
    case 16:
      this.statusIcon.placeSprite(0, 4275, 4165, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(164));
      break;
    case 17:
      this.statusIcon.placeSprite(0, 4276, 4166, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(165));
      break;
    case 18:
      this.statusIcon.placeSprite(0, 4277, 4167, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(166));
      break;
    case 19:
      this.statusIcon.placeSprite(0, 4278, 4168, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(167));
      break;
    case 20:
      this.statusIcon.placeSprite(0, 4279, 4169, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(168));
      break;
    case 21:
      this.statusIcon.placeSprite(0, 4280, 4170, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(169));
      break;
    case 22:
      this.statusIcon.placeSprite(0, 4281, 4171, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(170));
      break;
    case 23:
      this.statusIcon.placeSprite(0, 4282, 4172, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(171));
      break;
    case 24:
      this.statusIcon.placeSprite(0, 4283, 4173, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(172));
      break;
    case 25:
      this.statusIcon.placeSprite(0, 4284, 4174, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(173));
      break;
    case 26:
      this.statusIcon.placeSprite(0, 4285, 4175, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(174));
      break;
    case 27:
      this.statusIcon.placeSprite(0, 4286, 4176, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(175));
      break;
    case 28:
      this.statusIcon.placeSprite(0, 4287, 4177, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(176));
      break;
    case 29:
      this.statusIcon.placeSprite(0, 4288, 4178, 0, 0, 0);
      this.promptBox.setItemText(0, this.strings.get(177));
    }

    // Centres icon entry 0 in rect 2 of this layer's entry 1 bounds, at x + width/2 and y +
    // height/2.
    this.bounds = this.statusIcon.getBoundsRect(1, 2);
    this.statusIcon.setOffset(0, this.bounds[0] + this.bounds[2] / 2, this.bounds[1] + this.bounds[3] / 2);
  }
}
