/*
 * Runs one interactive scene: a layered sprite backdrop with clickable spots, a sliding item row,
 * a sliding action panel, and text panels for info messages, dialogue, orders and prompts. The
 * constructor loads fonts and the status panel. buildMainLayout then creates the sprite layers and
 * buildContent the text panels, and both register them with addWidget. update runs once per frame
 * and reads and writes SaveData fields (stateA, stateB, flagB, unlocks, stateCounters, newItem).
 * Those fields drive scripted dialogue sequences and item drops, while the phase field steps the
 * two sliding panels through their states. Each update ends by handing the frame to one helper,
 * chosen by which panel is visible.
 */
package main;

import javax.microedition.lcdui.Graphics;

public class GameScreen extends WidgetScreen {
	/**
	 * Scratch array that takes the result of the most recent getPixelRects or getBoundsRect call.
	 * Rect n sits at index 5*n, and its first four entries are used as x, y, width and height.
	 * Every fetch overwrites the array, so each method reads what it needs before fetching again.
	 */
	int[] rects;
	/**
	 * Status panel that paint draws directly; it is not passed to addWidget in this class. The
	 * first action-panel button opens it, and the next click with no panel active closes it.
	 */
	StatusPanel menu;
	TextPanel infoText;
	TextPanel orderBox;
	TextPanel dialogText;
	TextPanel itemText;
	/**
	 * While visible, this panel makes the end of update hide the dialogue text, portrait and
	 * dialogue line. A button-18 press while it shows moves a sequence on at once, without any
	 * scrolling.
	 */
	TextPanel prompt;
	/**
	 * Shows the icon of SaveData.newItem beside orderBox. handleOrderMenu makes it visible and
	 * updateQuestSprite picks its sprite.
	 */
	SpriteLayer questBox;
	SpriteLayer portrait;
	SpriteLayer dialogLine;
	/**
	 * Two corner buttons. Sprite 0 opens and closes the item row (slotMenu) and sprite 1 the
	 * action panel (scrollBar), depending on phase.
	 */
	SpriteLayer selectBar;
	/**
	 * Item row. Sprite 0 is the background, 1 and 2 are the paging arrows, and 3 to 5 are the
	 * three visible slots. The slots show stateCounters entries bankOffset to bankOffset+2.
	 */
	SpriteLayer slotMenu;
	/**
	 * Action panel. Sprite 0 is the background, and sprites 1 to 3 are the buttons tested in phase
	 * 4: status panel, item text, and save-and-leave.
	 */
	SpriteLayer scrollBar;
	/**
	 * Item id currently carried, taken from a stateCounters entry; 0 means nothing is carried.
	 * Picking an item up does not remove it from stateCounters. Only a successful use at an unlock
	 * spot or the delivery spot clears its entry.
	 */
	int dragItem;
	/**
	 * Visible slot (0 to 2) the carried item came from. Its sprite in slotMenu is 3 + dragSlot,
	 * which follows the cursor while the item is carried.
	 */
	int dragSlot;
	int questStage;
	/**
	 * Slide progress of the item row in pixels. It grows by a tenth of the row height per frame.
	 * bagOffset is subtracted from the clip height and is only ever set to 0 here.
	 */
	int bagScroll;
	int bagOffset;
	/**
	 * Panel state: 0 idle, 1 item row sliding in, 2 item row open, 3 action panel sliding in, 4
	 * action panel open. A click in phase 2 or 4 can return it to 0.
	 */
	int phase;
	/**
	 * Slide progress of the action panel, handled the same way as bagScroll; menuOffset plays the
	 * role of bagOffset.
	 */
	int menuScroll;
	int menuOffset;
	/**
	 * Index of the first stateCounters entry shown in the item row. It moves in steps of 3 between
	 * 0 and 12, so up to five pages of three slots are reachable.
	 */
	int bankOffset;
	/**
	 * Milliseconds gathered from tickDelta while the item row is open. Each time it passes 600,
	 * the arrow sprites snap back to their base positions.
	 */
	int animTimer;
	/**
	 * 1-based position within whichever scripted sequence is running. All sequences share it, and
	 * each one resets it to 1 when it ends.
	 */
	int step;
	/**
	 * True once the current step's text and sprites have been set up, so the setup runs once per
	 * step. A button-18 press that advances the step clears it again.
	 */
	boolean stepStarted;
	/**
	 * Highest filled quarter of the compacted item list (indices 3, 6, 9, 12 map to tiers 1 to 4).
	 * Tier 0 blocks paging; any tier of 1 or more allows paging up to offset 12.
	 */
	int tier;
	/**
	 * Milliseconds the info text has been visible. updateInfoBox hides the text once this exceeds
	 * 3000, and each new message resets it to 0.
	 */
	public int infoTimer;

	/**
	 * Sets the counters to their start values, with step at 1 so the first sequence begins at its
	 * first step. phase, bagScroll, menuScroll and the other unset ints keep Java's default of 0.
	 * Fonts 0 and 1 are loaded before any text panel is built. menu must exist before
	 * buildContent, which reads its rects.
	 */
	public GameScreen() {
		this.dragItem = 0;
		this.dragSlot = 0;
		this.questStage = 0;
		this.bankOffset = 0;
		this.animTimer = 0;
		this.step = 1;
		this.stepStarted = false;
		this.tier = 0;
		// Placeholder only; the first getPixelRects call in buildMainLayout replaces this array.
		this.rects = new int[5];
		Game.instance.loadFont(0);
		Game.instance.loadFont(1);
		if (this.menu == null) {
			this.menu = new StatusPanel();
		}
	}

	/**
	 * Must run before update, because update indexes these layers by position. In rootSprite, the
	 * three background sprites are 0 to 2, the fourteen placed sprites are 3 to 16, and the four
	 * animations are 17 to 20. Adding, removing or reordering any call shifts the indices that
	 * update, the unlock frames and the hit tests rely on.
	 */
	public void buildMainLayout() {
		(this.rootSprite = new SpriteLayer()).setBackColor(16777215);
		this.rootSprite.setFillBackground(true);
		// The 21 slots are exactly 3 backgrounds plus 14 sprites plus 4 animations.
		this.rootSprite.allocate(21);
		this.rootSprite.addSprite(4259, 4149, 13, 160, 120);
		this.rootSprite.addSprite(4259, 4149, 14, 160, 120);
		this.rootSprite.addSprite(4319, 4205, 5, 160, 120);
		// Five fill rectangles, one for each of the first five rects of sprite 0. The inner loop
		// copies x, y, width and height of rect i (stride 5) into tempBounds. The colour depends
		// on i: rects 0 and 3 share one colour, 1 and 2 another, and 4 a third.
		this.rootSprite.allocateFills(5);
		this.rects = this.rootSprite.getPixelRects(0);
		for (int i = 0; i < 5; ++i) {
			for (int k = 0; k < 4; ++k) {
				this.tempBounds[k] = this.rects[k + i * 5];
			}
			switch (i) {
			case 0:
			case 3: {
				this.rootSprite.setFillRect(i, this.tempBounds, 13016173);
				break;
			}
			case 1:
			case 2: {
				this.rootSprite.setFillRect(i, this.tempBounds, 16773068);
				break;
			}
			default: {
				this.rootSprite.setFillRect(i, this.tempBounds, 15128760);
				break;
			}
			}
		}
		// The fourteen sprites below are placed at the x,y of rects 0 to 13 of sprite 1. For
		// example, rects[65] and rects[66] are rect 13. update's info hit tests reuse rects 1 and
		// 2 of this same sprite.
		this.rects = this.rootSprite.getPixelRects(1);
		this.rootSprite.addSprite(4247, 4137, 0, this.rects[0], this.rects[1]);
		this.rootSprite.addSprite(4320, 4206, 0, this.rects[5], this.rects[6]);
		this.rootSprite.addSprite(4246, 4136, 0, this.rects[10], this.rects[11]);
		this.rootSprite.addSprite(4248, 4138, 0, this.rects[15], this.rects[16]);
		this.rootSprite.addSprite(4242, 4132, 3, this.rects[20], this.rects[21]);
		this.rootSprite.addSprite(4229, 4119, 3, this.rects[25], this.rects[26]);
		this.rootSprite.addSprite(4207, 4097, 1, this.rects[30], this.rects[31]);
		this.rootSprite.addSprite(4210, 4100, 2, this.rects[35], this.rects[36]);
		this.rootSprite.addSprite(4213, 4103, 2, this.rects[40], this.rects[41]);
		this.rootSprite.addSprite(4238, 4128, 1, this.rects[45], this.rects[46]);
		this.rootSprite.addSprite(4226, 4116, 2, this.rects[50], this.rects[51]);
		this.rootSprite.addSprite(4225, 4115, 1, this.rects[55], this.rects[56]);
		this.rootSprite.addSprite(4233, 4123, 3, this.rects[60], this.rects[61]);
		this.rootSprite.addSprite(4216, 4106, 2, this.rects[65], this.rects[66]);
		// Animation 17 is the exit spot. Its top is 240 minus its height, so its bottom edge sits
		// at y 240, and its x is 160. update recomputes this rect every frame for hovering and for
		// the scene change.
		this.rootSprite.addAnimation(4249, 4139, 7, 160,
				240 - this.rootSprite.getHeight(17));
		// Animation 18 sits at rect 15 of sprite 1 and animation 19 at rect 14. The delivery spot
		// in update is the area of animation 18's size above rect 15.
		this.rects = this.rootSprite.getBoundsRect(1, 15);
		this.rootSprite.addAnimation(4308, 4194, 0, this.rects[0],
				this.rects[1]);
		this.rects = this.rootSprite.getBoundsRect(1, 14);
		this.rootSprite.addAnimation(4309, 4195, 0, this.rects[0],
				this.rects[1]);
		// Animation 20 waits off-screen until step 2 of the stateA 32 sequence moves it beside
		// rect 14.
		this.rootSprite.addAnimation(4310, 4196, 0, -1000, -1000);
		this.addWidget(this.rootSprite);
		(this.questBox = new SpriteLayer()).allocate(2);
		this.questBox.addSprite(4260, 4150, 0, 160, 120);
		this.questBox.addSprite(3075, 3072, 13, 160, 120);
		this.questBox.setDepth(60);
		this.questBox.setVisible(false);
		this.addWidget(this.questBox);
		(this.portrait = new SpriteLayer()).allocate(1);
		this.portrait.addSprite(4313, 4199, 0, 0, 0);
		this.portrait.setDepth(60);
		this.portrait.setVisible(false);
		this.addWidget(this.portrait);
		(this.dialogLine = new SpriteLayer()).allocate(1);
		this.dialogLine.addSprite(3075, 3072, 14, 160, 0);
		this.dialogLine.setDepth(61);
		this.dialogLine.setVisible(false);
		this.addWidget(this.dialogLine);
		(this.selectBar = new SpriteLayer()).allocate(2);
		this.selectBar.addSprite(4306, 4192, 0, 0, 0);
		this.selectBar.addSprite(4306, 4192, 1, 0, 0);
		// The positions use half width and half height, which places each button flush with a
		// bottom corner of the 320 by 240 area, with the offset as the sprite centre. For example,
		// a 40 by 30 button lands at (20, 225) on the left and at (300, 225) on the right.
		this.selectBar.setOffset(0, this.selectBar.getWidth(0) / 2,
				240 - this.selectBar.getHeight(0) / 2);
		this.selectBar.setOffset(1, 320 - this.selectBar.getWidth(1) / 2,
				240 - this.selectBar.getHeight(1) / 2);
		(this.slotMenu = new SpriteLayer()).allocate(13);
		this.slotMenu.addSprite(4306, 4192, 4, this.selectBar.getOffsetX(0),
				this.selectBar.getOffsetY(0));
		this.rects = this.slotMenu.getPixelRects(0);
		this.slotMenu.addAnimation(4306, 4192, 2, this.rects[0], this.rects[1]);
		this.slotMenu.addAnimation(4306, 4192, 2, this.rects[5], this.rects[6]);
		this.slotMenu.addSprite(4260, 4150, 1,
				this.rects[15] + this.rects[17] / 6, this.rects[16]);
		this.slotMenu.addSprite(4260, 4150, 1,
				this.rects[20] + this.rects[22] / 6, this.rects[21]);
		this.slotMenu.addSprite(4260, 4150, 1,
				this.rects[25] + this.rects[27] / 6, this.rects[26]);
		this.slotMenu.setVisible(false);
		this.addWidget(this.slotMenu);
		(this.scrollBar = new SpriteLayer()).allocate(20);
		this.scrollBar.addSprite(4306, 4192, 4, this.selectBar.getOffsetX(1),
				this.selectBar.getOffsetY(1));
		this.rects = this.scrollBar.getPixelRects(0);
		this.scrollBar.addSprite(4301, 4187, 0,
				this.rects[15] + this.rects[17] / 2, this.rects[16]
						+ this.rects[18] / 2);
		this.scrollBar.addSprite(4302, 4188, 0,
				this.rects[20] + this.rects[22] / 2, this.rects[21]
						+ this.rects[23] / 2);
		this.scrollBar.addSprite(4303, 4189, 0,
				this.rects[25] + this.rects[27] / 2, this.rects[26]
						+ this.rects[28] / 2);
		this.scrollBar.setVisible(false);
		this.addWidget(this.scrollBar);
		this.addWidget(this.selectBar);
	}

	/**
	 * Draws only the status panel, and only while it is visible.
	 */
	public void paint(Graphics g) {
		if (this.menu != null && this.menu.isVisible()) {
			this.menu.draw(g);
		}
	}

	public void buildSecondaryLayout() {
	}

	/**
	 * buildContent reads menu's rects, so the constructor's StatusPanel must already exist. Java
	 * evaluates arguments left to right, so tempBounds is assigned from menu rect 0 before
	 * tempBounds[1] to [3] are read. spareSprite therefore covers the status panel, and update
	 * shows and hides the two together.
	 */
	public void buildContent() {
		(this.spareSprite = new TextPanel()).setTextAndBounds(
				strings.get(36),
				(this.tempBounds = this.menu.getPixelRects(0))[0],
				this.tempBounds[1], this.tempBounds[2],
				this.tempBounds[3]);
		this.spareSprite.setDepth(61);
		this.spareSprite.setVisible(false);
		this.addWidget(this.spareSprite);
		(this.infoText = new TextPanel()).layoutAt(9, 160, 0);
		this.infoText.setText("This is Info Box.");
		this.infoText.setVisible(false);
		this.infoTimer = 0;
		this.addWidget(this.infoText);
		(this.dialogText = new TextPanel()).layoutAt(10, 160, 0);
		this.dialogText.setText("And that, friend, is why we seek your help.");
		this.dialogText.setShowScrollbar(true);
		this.dialogText.setVisible(false);
		this.addWidget(this.dialogText);
		(this.orderBox = new TextPanel()).setItemCapacity(2);
		this.orderBox.layoutCentered(11);
		this.orderBox.setItemText(0, "Item Book1");
		this.orderBox.setItemText(1,
				strings.get(148));
		this.orderBox.setItemCount(2);
		this.orderBox.setVisible(false);
		this.addWidget(this.orderBox);
		(this.itemText = new TextPanel()).setItemCapacity(1);
		this.itemText.layoutCentered(0);
		this.itemText.setItemText(0, strings.get(27));
		this.itemText.setText(strings.get(261));
		this.itemText.setItemCount(1);
		this.itemText.setShowScrollbar(true);
		this.itemText.setVisible(false);
		this.addWidget(this.itemText);
		(this.prompt = new TextPanel()).layoutAt(9, 160, 0);
		this.prompt.setText("");
		this.prompt.setVisible(false);
		this.addWidget(this.prompt);
		Engine.cursor.setVisible(true);
	}

	/**
	 * Called from the end of update while dialogText is visible and prompt is not. In stateA 33
	 * the text is shown alone and unfocused, and the portrait and dialogue line are hidden.
	 * Otherwise the overlapping panels are hidden and the portrait and line shown. Button 17
	 * scrolls down and otherwise button 14 scrolls up, so at most one scroll happens per frame and
	 * down wins.
	 */
	public void handleDialogInput() {
		if (SaveData.stateA == 33) {
			this.dialogText.setFocus(false);
			this.portrait.setVisible(false);
			this.dialogLine.setVisible(false);
		} else {
			this.infoText.setVisible(false);
			this.menu.setVisible(false);
			this.spareSprite.setVisible(false);
			this.slotMenu.setVisible(false);
			this.dialogText.setFocus(true);
			this.portrait.setVisible(true);
			this.dialogLine.setVisible(true);
		}
		int scrolled = 0;
		if (scrolled == 0 && input.isPressed(17)) {
			this.dialogText.scrollDown();
			scrolled = 1;
		}
		if (scrolled == 0 && input.isPressed(14)) {
			this.dialogText.scrollUp();
			scrolled = 1;
		}
	}

	/**
	 * Only called by update while orderBox is visible. Every frame it hides the other panels,
	 * shows questBox and re-picks the icon and text from SaveData.newItem. Button 18 closes both
	 * boxes and sets newItem to 0. Because update copies newItem into orderBox visibility, the box
	 * then stays closed.
	 */
	public void handleOrderMenu() {
		if (this.orderBox.isVisible()) {
			this.infoText.setVisible(false);
			this.menu.setVisible(false);
			this.slotMenu.setVisible(false);
			this.questBox.setVisible(true);
			this.updateQuestSprite();
			if (input.isPressed(18)) {
				this.orderBox.setVisible(false);
				this.questBox.setVisible(false);
				SaveData.newItem = 0;
				Engine.cursor.setVisible(true);
			}
		} else {
			this.orderBox.setVisible(false);
		}
	}

	/**
	 * Elapsed time comes from tickDelta. With 50 ms ticks, the total is 3000 after 60 ticks, which
	 * is not over the limit. On the 61st tick it reaches 3050 and the text is hidden.
	 */
	public void updateInfoBox() {
		this.infoTimer += this.tickDelta;
		if (this.infoTimer > 3000) {
			this.infoText.setVisible(false);
			this.infoTimer = 0;
		}
	}

	/**
	 * Runs while the item row is open and nothing else has priority. While an item is carried, the
	 * system cursor is hidden and the carried slot sprite follows the cursor's position. Otherwise
	 * the arrow frames follow the page: frame 2 marks the arrow whose paging would do nothing.
	 * That is the back arrow on page 0 and the forward arrow on page 12; on pages 3 to 9 with tier
	 * 1 or more, both arrows are active.
	 */
	public void updateCursor() {
		if (this.dragItem != 0) {
			Engine.cursor.setVisible(false);
			this.slotMenu.setOffset(3 + this.dragSlot, Engine.cursor.getOffsetX(0),
					Engine.cursor.getOffsetY(0));
		} else if (this.bankOffset == 0) {
			if (this.tier == 0) {
				this.slotMenu.setFrame(1, 2);
				this.slotMenu.setFrame(2, 2);
			} else {
				this.slotMenu.setFrame(1, 0);
				this.slotMenu.setFrame(2, 2);
			}
		} else if (this.bankOffset >= 3 && this.bankOffset < 12) {
			if (this.tier >= 1) {
				this.slotMenu.setFrame(1, 0);
				this.slotMenu.setFrame(2, 1);
			}
		} else if (this.bankOffset == 12 && this.tier >= 1) {
			this.slotMenu.setFrame(2, 1);
			this.slotMenu.setFrame(1, 2);
		}
		// Every 600 ms of open row, arrows 1 and 2 return to rects 0 and 1 of the background. The
		// timer resets before tickDelta is added again.
		if (this.animTimer > 600) {
			this.rects = this.slotMenu.getPixelRects(0);
			this.slotMenu.setOffset(1, this.rects[0], this.rects[1]);
			this.slotMenu.setOffset(2, this.rects[5], this.rects[6]);
			this.animTimer = 0;
		}
		this.animTimer += this.tickDelta;
	}

	/**
	 * Called each frame in phase 1. On the first frame (row still hidden) it prepares the row, and
	 * every frame it widens the clip. When fully open it computes tier and switches to phase 2.
	 */
	void scrollItemRow() {
		if (!this.slotMenu.isVisible()) {
			// move held items towards the front of the list
			int i = SaveData.stateCounters.length - 1;
			do {
				if (SaveData.stateCounters[i] != 0) {
					for (int k = 0; k < i; k++) {
						if (SaveData.stateCounters[k] == 0) {
							SaveData.stateCounters[k] = SaveData.stateCounters[i];
							SaveData.stateCounters[i] = 0;
							break;
						}
					}
				}
			} while (--i >= 0);
			// Opening the row always starts with nothing carried, no slide progress, background
			// frame 4 and all slot sprites on frame 1.
			bagScroll = bagOffset = 0;
			this.dragItem = 0;
			this.dragSlot = 0;
			this.slotMenu.setFrame(0, 4);
			for (int k = 0; k < SaveData.stateCounters.length; ++k) {
				this.slotMenu.setFrame(k + 3, 1);
			}
			this.slotMenu.setVisible(true);
		}
		// Each frame adds a tenth of the background height, so a height of 60 gives 6, 12, ... 60
		// and the slide ends on frame ten. The clip top moves up by bagScroll from the row's y,
		// and the clip spans the full 320 width.
		bagScroll += this.slotMenu.getHeight(0) / 10;
		int[] clip = new int[4];
		clip[0] = 0;
		clip[1] = this.slotMenu.getOffsetY(0) - bagScroll;
		clip[2] = 320;
		clip[3] = this.slotMenu.getHeight(0) - bagOffset;
		this.slotMenu.setClipRect(0, clip);
		// Once the slide is complete, the row shows page 0. The tier is the highest filled
		// checkpoint in the compacted list. For example, five items fill indices 0 to 4, so index
		// 3 is set, index 6 is not, and the tier is 1.
		if (bagScroll >= this.slotMenu.getHeight(0)) {
			this.bankOffset = 0;
			this.refreshSlots();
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
			this.dragItem = 0;
			phase = 2;
		}
	}

	/**
	 * Called each frame in phase 3, using the same slide as scrollItemRow with scrollBar and
	 * menuScroll. On the first frame the three buttons get frame 1. When the slide ends they get
	 * frame 0 and phase becomes 4, where update hit-tests them.
	 */
	void scrollMenuPanel() {
		if (!scrollBar.isVisible()) {
			menuScroll = 0;
			menuOffset = 0;
			for (int i = 1; i < 4; i++)
				scrollBar.setFrame(i, 1);
			scrollBar.setVisible(true);
		}
		menuScroll += scrollBar.getHeight(0) / 10;
		int[] clip = new int[4];
		clip[0] = 0;
		clip[1] = scrollBar.getOffsetY(0) - menuScroll;
		clip[2] = 320;
		clip[3] = scrollBar.getHeight(0) - menuOffset;
		scrollBar.setClipRect(0, clip);
		if (menuScroll >= scrollBar.getHeight(0)) {
			for (int i = 1; i < 4; i++) {
				scrollBar.setFrame(i, 0);
			}
			phase = 4;
		}
	}

	/**
	 * Per-frame logic, in this order: sync the overlays with SaveData, run any scripted sequence,
	 * handle exit-spot hovering, advance the panel slides, then handle a button-18 click. Last
	 * comes the helper chosen by which panel is visible. A button-18 press during a sequence
	 * returns early, so the click handling below never sees it.
	 */
	public void update() {
		super.update();
		if (loading)
			return;
		// orderBox mirrors newItem every frame. Whatever sets newItem opens the box, and clearing
		// it (handleOrderMenu) closes it.
		if (SaveData.newItem != 0) {
			this.orderBox.setVisible(true);
		} else {
			this.orderBox.setVisible(false);
		}
		// Each unlock flag puts one placed sprite (7 to 16) on a fixed frame. Nothing in this
		// class clears the flags, so the frames are re-applied every frame once set.
		if (SaveData.unlocks[0]) {
			this.rootSprite.setFrame(9, 0);
		}
		if (SaveData.unlocks[1]) {
			this.rootSprite.setFrame(10, 1);
		}
		if (SaveData.unlocks[2]) {
			this.rootSprite.setFrame(11, 1);
		}
		if (SaveData.unlocks[3]) {
			this.rootSprite.setFrame(16, 1);
		}
		if (SaveData.unlocks[4]) {
			this.rootSprite.setFrame(14, 0);
		}
		if (SaveData.unlocks[5]) {
			this.rootSprite.setFrame(13, 1);
		}
		if (SaveData.unlocks[6]) {
			this.rootSprite.setFrame(8, 2);
		}
		if (SaveData.unlocks[7]) {
			this.rootSprite.setFrame(15, 2);
		}
		if (SaveData.unlocks[8]) {
			this.rootSprite.setFrame(12, 0);
		}
		if (SaveData.unlocks[9]) {
			this.rootSprite.setFrame(7, 2);
		}
		// Before stateA 31, animation 19 is parked off-screen at (-500, -500).
		if (SaveData.stateA < 31) {
			this.rootSprite.setOffset(19, -500, -500);
		}
		// When all ten unlocks are set and stateA is below 32, the first sequence runs. Steps 1 to
		// 5 show dialogue with portrait and sprite 18/19 frames, and steps 6 and 7 show prompts.
		// Step 8 hides everything and moves to scene 26. Animation 19 is moved back to rect 14
		// each frame.
		if (SaveData.stateA < 32 && SaveData.unlocks[0] && SaveData.unlocks[1] && SaveData.unlocks[2] && SaveData.unlocks[3] && SaveData.unlocks[4] && SaveData.unlocks[5] && SaveData.unlocks[6] && SaveData.unlocks[7] && SaveData.unlocks[8] && SaveData.unlocks[9]) {
			this.rects = this.rootSprite.getBoundsRect(1, 14);
			this.rootSprite.setOffset(19, this.rects[0], this.rects[1]);
			Engine.cursor.setVisible(false);
			if (!this.prompt.isVisible()) {
				this.dialogText.setVisible(true);
			}
			if (!this.stepStarted) {
				switch (this.step) {
				case 1: {
					this.dialogText.setText(strings.get(129));
					this.portrait.setFrame(0, 6);
					this.rootSprite.setFrame(18, 2);
					this.stepStarted = true;
					break;
				}
				case 2: {
					this.dialogText.setText(strings.get(130));
					this.portrait.placeSprite(0, 4315, 4201, 0, 0, 0);
					this.rootSprite.setFrame(19, 0);
					this.stepStarted = true;
					break;
				}
				case 3: {
					this.dialogText.setText(strings.get(131));
					this.portrait.placeSprite(0, 4313, 4199, 2, 0, 0);
					this.rootSprite.setFrame(18, 2);
					this.stepStarted = true;
					break;
				}
				case 4: {
					this.dialogText.setText(strings.get(132));
					this.portrait.setFrame(0, 5);
					this.rootSprite.setFrame(18, 5);
					this.stepStarted = true;
					break;
				}
				case 5: {
					this.dialogText.setText(strings.get(133));
					this.portrait.setFrame(0, 3);
					this.rootSprite.setFrame(18, 7);
					this.stepStarted = true;
					break;
				}
				case 6: {
					this.dialogText.setVisible(false);
					this.portrait.setVisible(false);
					this.dialogLine.setVisible(false);
					this.prompt.setText(strings.get(134));
					this.prompt.setVisible(true);
					this.stepStarted = true;
					break;
				}
				// Leaves stepStarted false, so this setup repeats every frame until button 18
				// advances past it.
				case 7: {
					this.stepStarted = false;
					this.prompt.setText(strings.get(259));
					this.prompt.setVisible(true);
					break;
				}
				case 8: {
					this.prompt.setVisible(false);
					this.dialogText.setVisible(false);
					this.portrait.setVisible(false);
					this.dialogLine.setVisible(false);;
					// The step is reset before leaving, so the next visit starts at step 1.
					this.step = 1;
					this.stepStarted = false;
					this.step = 1;
					input.changeScene((short) 26);
					return;
				}
				}
			}
			// Every sequence advances the same way. With a prompt showing, the press moves to the
			// next step. With dialogue fully scrolled (atBottom), it also moves on; otherwise it
			// scrolls one page. Returning skips the rest of update, so the press cannot also act
			// as a scene click.
			if (input.isPressed(18)) {
				if (this.prompt.isVisible()) {
					this.step++;
					this.stepStarted = false;
					return;
				}
				if (this.dialogText.atBottom()) {
					this.step++;
					this.stepStarted = false;
					return;
				}
				this.dialogText.scrollDown();
				return;
			}
		} else if (SaveData.stateA == 32) {
			Engine.cursor.setVisible(false);
			if (!this.prompt.isVisible()) {
				this.dialogText.setVisible(true);
			}
			if (!this.stepStarted) {
				switch (this.step) {
				case 1: {
					this.dialogText.setVisible(false);
					this.portrait.setVisible(false);
					this.dialogLine.setVisible(false);
					this.prompt.setText(strings.get(260));
					this.prompt.setVisible(true);
					this.stepStarted = true;
					break;
				}
				case 2: {
					this.prompt.setVisible(false);
					this.dialogText.setText(strings.get(135));
					this.portrait.placeSprite(0, 4316, 4202, 0, 0, 0);
					this.rects = this.rootSprite.getBoundsRect(1, 14);
					this.rootSprite.setOffset(20, this.rects[0] + this.rects[2],
							this.rects[1]);
					this.stepStarted = true;
					break;
				}
				case 3: {
					this.dialogText.setText(strings.get(136));
					this.portrait.placeSprite(0, 4313, 4199, 0, 0, 0);
					this.portrait.setFrame(0, 2);
					this.rootSprite.setFrame(18, 5);
					this.stepStarted = true;
					break;
				}
				case 4: {
					this.dialogText.setText(strings.get(137));
					this.portrait.placeSprite(0, 4316, 4202, 1, 0, 0);
					this.rootSprite.setFrame(19, 1);
					this.stepStarted = true;
					break;
				}
				case 5: {
					this.dialogText.setText(strings.get(138));
					this.portrait.setFrame(0, 1);
					this.rootSprite.setFrame(19, 1);
					this.stepStarted = true;
					break;
				}
				case 6: {
					this.dialogText.setText(strings.get(139));
					this.portrait.placeSprite(0, 4315, 4201, 0, 0, 0);
					this.rootSprite.setFrame(18, 0);
					this.stepStarted = true;
					break;
				}
				case 7: {
					this.dialogText.setVisible(false);
					this.portrait.setVisible(false);
					this.dialogLine.setVisible(false);
					this.prompt.setText(strings.get(140));
					this.prompt.setVisible(true);
					this.stepStarted = true;
					break;
				}
				case 8: {
					this.prompt.setVisible(false);
					this.dialogText.setText(strings.get(141));
					this.portrait.placeSprite(0, 4313, 4199, 4, 0, 0);
					this.rootSprite.setFrame(18, 7);
					this.stepStarted = true;
					break;
				}
				case 9: {
					this.dialogText.setText(strings.get(142));
					this.portrait.placeSprite(0, 4316, 4202, 1, 0, 0);
					this.rootSprite.setFrame(19, 1);
					this.stepStarted = true;
					break;
				}
				case 10: {
					this.dialogText.setVisible(false);
					this.portrait.setVisible(false);
					this.dialogLine.setVisible(false);
					this.prompt.setText(strings.get(143));
					this.prompt.setVisible(true);
					this.stepStarted = true;
					break;
				}
				case 11: {
					this.prompt.setVisible(false);
					this.dialogText.setText(strings.get(144));
					this.portrait.setFrame(0, 1);
					this.rootSprite.setFrame(19, 1);
					this.stepStarted = true;
					break;
				}
				case 12: {
					this.dialogText.setVisible(false);
					this.portrait.setVisible(false);
					this.dialogLine.setVisible(false);
					this.prompt.setText(strings.get(145));
					this.prompt.setVisible(true);

					this.stepStarted = true;
					break;
				}
				case 13: {
					this.prompt.setVisible(false);
					this.dialogText.setText(strings.get(146));
					this.portrait.placeSprite(0, 4313, 4199, 7, 0, 0);
					this.rootSprite.setFrame(18, 6);
					this.stepStarted = true;
					break;
				}
				case 14: {
					this.prompt.setVisible(false);
					this.dialogText.setVisible(false);
					this.portrait.setVisible(false);
					this.dialogLine.setVisible(false);;
					this.step = 1;
					this.stepStarted = false;
					SaveData.stateA = 33;
					Engine.cursor.setVisible(true);
					break;
				}
				}
			}
			if (input.isPressed(18)) {
				if (this.prompt.isVisible()) {
					++this.step;
					this.stepStarted = false;
					return;
				}
				if (this.dialogText.atBottom()) {
					++this.step;
					this.stepStarted = false;
					return;
				}
				this.dialogText.scrollDown();
				return;
			}
		} else if (SaveData.stateA == 33) {
			Engine.cursor.setVisible(false);
			this.prompt.setVisible(false);
			this.dialogText.setVisible(false);
			this.portrait.setVisible(false);
			this.dialogLine.setVisible(false);
			this.dialogText.setVisible(true);
			if (!this.stepStarted) {
				switch (this.step) {
				case 1: {
					this.dialogText.layoutCentered(0);
					this.dialogText.setText(strings.get(147));
					this.stepStarted = true;
					break;
				}
				case 2: {
					this.dialogText.setVisible(false);
					this.step = 1;
					this.stepStarted = false;
					SaveData.stateA = 33;
					Engine.cursor.setVisible(true);
					input.changeScene((short) 1);
					return;
				}
				}
			}
			if (input.isPressed(18)) {
				if (this.dialogText.atBottom()) {
					++this.step;
					this.stepStarted = false;
					return;
				}
				this.dialogText.scrollDown();
				return;
			}
		}
		// Reply sequences after a delivery. flagB is set when an item reaches the delivery spot,
		// and stateB counts deliveries, choosing one reply for counts 1 to 4. These sequences
		// share step and stepStarted with the stateA sequences above. Each clears flagB when done;
		// the fourth also sets stateB to 5, which no branch here matches.
		if (SaveData.flagB && SaveData.stateB == 1) {
			Engine.cursor.setVisible(false);
			this.dialogText.setVisible(true);
			if (!this.stepStarted) {
				switch (this.step) {
				case 1: {
					this.dialogText.setText(strings.get(101));
					this.portrait.setFrame(0, 4);
					this.rootSprite.setFrame(18, 5);
					this.stepStarted = true;
					break;
				}
				case 2: {
					this.dialogText.setVisible(false);
					this.step = 1;
					this.stepStarted = false;
					this.rootSprite.setFrame(18, 0);
					SaveData.flagB = false;
					Engine.cursor.setVisible(true);
					break;
				}
				}
			}
			if (input.isPressed(18)) {
				if (this.dialogText.atBottom()) {
					++this.step;
					this.stepStarted = false;
					return;
				}
				this.dialogText.scrollDown();
				return;
			}
		} else if (SaveData.flagB && SaveData.stateB == 2) {
			Engine.cursor.setVisible(false);
			this.dialogText.setVisible(true);
			if (!this.stepStarted) {
				switch (this.step) {
				case 1: {
					this.dialogText.setText(strings.get(128));
					this.portrait.setFrame(0, 2);
					this.rootSprite.setFrame(18, 0);
					this.stepStarted = true;
					break;
				}
				case 2: {
					this.dialogText.setVisible(false);
					this.step = 1;
					this.stepStarted = false;
					this.rootSprite.setFrame(18, 0);
					SaveData.flagB = false;
					Engine.cursor.setVisible(true);
					break;
				}
				}
			}
			if (input.isPressed(18)) {
				if (this.dialogText.atBottom()) {
					++this.step;
					this.stepStarted = false;
					return;
				}
				this.dialogText.scrollDown();
				return;
			}
		} else if (SaveData.flagB && SaveData.stateB == 3) {
			Engine.cursor.setVisible(false);
			this.dialogText.setVisible(true);
			if (!this.stepStarted) {
				switch (this.step) {
				case 1: {
					this.dialogText.setText(strings.get(116));
					this.portrait.setFrame(0, 7);
					this.rootSprite.setFrame(18, 1);
					this.stepStarted = true;
					break;
				}
				case 2: {
					this.dialogText.setVisible(false);
					this.step = 1;
					this.stepStarted = false;
					this.rootSprite.setFrame(18, 0);
					SaveData.flagB = false;
					Engine.cursor.setVisible(true);
					break;
				}
				}
			}
			if (input.isPressed(18)) {
				if (this.dialogText.atBottom()) {
					++this.step;
					this.stepStarted = false;
					return;
				}
				this.dialogText.scrollDown();
				return;
			}
		} else if (SaveData.flagB && SaveData.stateB == 4) {
			Engine.cursor.setVisible(false);
			this.dialogText.setVisible(true);
			if (!this.stepStarted) {
				switch (this.step) {
				case 1: {
					this.dialogText.setText(strings.get(125));
					this.portrait.setFrame(0, 7);
					this.rootSprite.setFrame(18, 1);
					this.stepStarted = true;
					break;
				}
				case 2: {
					this.dialogText.setText(strings.get(126));
					this.portrait.setFrame(0, 0);
					this.rootSprite.setFrame(18, 1);
					this.stepStarted = true;
					break;
				}
				case 3: {
					this.dialogText.setText(strings.get(127));
					this.portrait.setFrame(0, 2);
					this.rootSprite.setFrame(18, 1);
					this.stepStarted = true;
					break;
				}
				case 4: {
					this.dialogText.setVisible(false);
					this.step = 1;
					this.stepStarted = false;
					this.rootSprite.setFrame(18, 0);
					SaveData.stateB = 5;
					SaveData.flagB = false;
					Engine.cursor.setVisible(true);
					break;
				}
				}
			}
			if (input.isPressed(18)) {
				if (this.dialogText.atBottom()) {
					++this.step;
					this.stepStarted = false;
					return;
				}
				this.dialogText.scrollDown();
				return;
			}
		}
		// Exit-spot hover for animation 17. While nothing is carried and it shows frame 7,
		// hovering switches it to frame 3. Moving off it restores frame 7. While hovering with
		// frame 3 already set, neither branch runs. Its offset is recomputed from its current
		// height whenever it changes frame.
		final Hitbox cursor = Engine.cursor.getHitbox();
		if (this.dragItem == 0 && this.rootSprite.getFrame(17) == 7 && cursor.intersectsRect(160,
				240 - this.rootSprite.getHeight(17), this.rootSprite.getWidth(17), this.rootSprite.getHeight(17))) {
			this.rootSprite.setOffset(17, 160, 240 - this.rootSprite.getHeight(17));
			this.rootSprite.setFrame(17, 3);
		} else if (!cursor.intersectsRect(160, 240 - this.rootSprite.getHeight(17), this.rootSprite.getWidth(17),
				this.rootSprite.getHeight(17))) {
			this.rootSprite.setOffset(17, 160, 240 - this.rootSprite.getHeight(17));
			this.rootSprite.setFrame(17, 7);
		}
		// phase 1 slides the item row in, phase 3 slides the action panel in
		switch (this.phase) {
		case 1: {
			scrollItemRow();
			break;
		}
		case 3: {
			scrollMenuPanel();
			break;
		}
		default:
			break;
		}
		// Click handling, run only on a button-18 press with no dialogue or order box showing. f
		// records that the click has been used, so each later hit test is skipped once an earlier
		// one matched.
		if (!this.dialogText.isVisible() && !this.orderBox.isVisible() && input.isPressed(18)) {
			boolean f = false;
			switch (this.phase) {
			// Opening a panel is refused while an item is carried.
			case 0: {
				if (this.dragItem == 0) {
					this.rects = this.selectBar.getPixelRects(0);
					if (cursor.intersectsRect(this.rects[0], this.rects[1], this.rects[2], this.rects[3])) {
						this.phase = 1; // start sliding the item row in
						break;
					}
					this.rects = this.selectBar.getPixelRects(1);
					if (cursor.intersectsRect(this.rects[0], this.rects[1], this.rects[2], this.rects[3])) {
						this.phase = 3; // start sliding the action panel in
					}
					break;
				}
				break;
			}
			// Phase 2: the left button closes the row. Arrow rect 0 pages forward by 3 while the
			// tier is at least 1 and the offset is below 12. Arrow rect 1 pages back, so from 12
			// or 9 one back press gives 9 or 6. Each arrow click redraws the slots.
			case 2: {
				this.rects = this.selectBar.getPixelRects(0);
				if (cursor.intersectsRect(this.rects[0], this.rects[1], this.rects[2], this.rects[3])) {
					this.phase = 0;
					f = true;
					this.slotMenu.setVisible(false);
					break;
				}
				if (this.dragItem == 0) {
					this.rects = this.slotMenu.getPixelRects(0);
					if (cursor.intersectsRect(this.rects[0], this.rects[1], this.rects[2], this.rects[3])) {
						if (this.tier >= 1 && this.bankOffset < 12) {
							this.bankOffset += 3;
						}
						this.refreshSlots();
						break;
					}
					if (cursor.intersectsRect(this.rects[5], this.rects[6], this.rects[7], this.rects[8])) {
						if (this.tier >= 1 && this.bankOffset > 0 && this.bankOffset < 12) {
							this.bankOffset -= 3;
						} else if (this.tier >= 1 && this.bankOffset > 0 && this.bankOffset == 12) {
							this.bankOffset = 9;
						}
						this.refreshSlots();
						break;
					}
					// Slot k shows stateCounters[bankOffset + k], so with offset 6 the middle slot
					// holds entry 7. Clicking a filled slot picks up that item id and hides the
					// system cursor.
					for (int k = 0; k < 3; ++k) {
						if (cursor.intersectsRect(this.rects[15 + k * 5], this.rects[16 + k * 5],
								this.rects[17 + k * 5], this.rects[18 + k * 5])
								&& SaveData.stateCounters[k + this.bankOffset] != 0) {
							this.dragItem = SaveData.stateCounters[k + this.bankOffset];
							this.dragSlot = k;
							this.slotMenu.setOffset(3 + this.dragSlot, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
							Engine.cursor.setVisible(false);
						}
					}
					// After a pickup, phase drops to 0 while the row stays open as the carrying
					// display. The other slots get frame 1, the background frame 8 and both arrows
					// frame 2. Setting f stops this same click from counting as a drop.
					if (this.dragItem != 0) {
						this.phase = 0;
						f = true;
						for (int k = 0; k < 3; ++k) {
							if (k != this.dragSlot) {
								this.slotMenu.setFrame(k + 3, 1);
							}
						}
						this.slotMenu.setFrame(0, 8);
						this.slotMenu.setFrame(1, 2);
						this.slotMenu.setFrame(2, 2);
						this.slotMenu.setOffset(3 + this.dragSlot, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
					}
				}
				break;
			}
			// Phase 4: the right button closes the panel. Button 1 opens the status panel with its
			// overlay, and button 2 opens the item text. Button 3 saves through Game.saveData and
			// moves to scene 1. Only the first rect that contains the cursor acts.
			case 4: {
				this.rects = this.selectBar.getPixelRects(1);
				if (cursor.intersectsRect(this.rects[0], this.rects[1], this.rects[2], this.rects[3])) {
					this.phase = 0;
					f = true;
					this.scrollBar.setVisible(false);
					break;
				}
				this.rects = this.scrollBar.getPixelRects(0);
				if (cursor.intersectsRect(this.rects[15], this.rects[16], this.rects[17], this.rects[18])) {
					this.scrollBar.setVisible(false);
					this.menu.setVisible(true);
					this.spareSprite.setVisible(true);
					f = true;
					this.phase = 0;
					break;
				}
				if (cursor.intersectsRect(this.rects[20], this.rects[21], this.rects[22], this.rects[23])) {
					this.scrollBar.setVisible(false);
					this.itemText.setVisible(true);
					f = true;
					this.phase = 0;
					break;
				}
				if (cursor.intersectsRect(this.rects[25], this.rects[26], this.rects[27], this.rects[28])) {
					Game.saveData.updateSlot();
					input.changeScene((short) 1);
					break;
				}
				break;
			}
			default: {
				break;
			}
			}
			// Phases 1 to 4 stop here. The checks below run only when idle, or when this click
			// just closed a panel or picked up an item.
			if (this.phase != 0)
				return;
			// A click while the status panel or the item text is open only closes it.
			if (!f && this.menu != null && this.menu.isVisible()) {
				this.menu.setVisible(false);
				this.spareSprite.setVisible(false);
				f = true;
			}
			if (!f && this.itemText.isVisible()) {
				this.itemText.setVisible(false);
				f = true;
			}
			// Mapping of dropped item to unlock flag: 29→0, 27→1, 28→2, 23→3, 25→4, 26→5, 20→6,
			// 22→7, 21→8, 19→9. The drop counts only in the area 0,0 to 320,180 with no panel
			// open. It then clears the item's entry, hides the row, shows the cursor and sets the
			// flag. Outside that area f is still set, so the item stays carried. Other ids, such
			// as 24, go on to the checks below.
			if (!f) {
				// dropping a carried item on the scene unlocks its spot
				switch (this.dragItem) {
				case 19: {
					f = true;
					if (!this.itemText.isVisible() && !this.menu.isVisible() && !this.orderBox.isVisible()
							&& cursor.intersectsRect(0, 0, 320, 180)) {
						for (int k = 0; k < SaveData.stateCounters.length; ++k) {
							if (this.dragItem == SaveData.stateCounters[k]) {
								this.dragItem = 0;
								SaveData.stateCounters[k] = 0;
								this.slotMenu.setVisible(false);
							}
							Engine.cursor.setVisible(true);
							SaveData.unlocks[9] = true;
						}
						break;
					}
					break;
				}
				case 20: {
					f = true;
					if (!this.itemText.isVisible() && !this.menu.isVisible() && !this.orderBox.isVisible()
							&& cursor.intersectsRect(0, 0, 320, 180)) {
						for (int k = 0; k < SaveData.stateCounters.length; ++k) {
							if (this.dragItem == SaveData.stateCounters[k]) {
								this.dragItem = 0;
								SaveData.stateCounters[k] = 0;
								this.slotMenu.setVisible(false);
							}
							Engine.cursor.setVisible(true);
							SaveData.unlocks[6] = true;
						}
						break;
					}
					break;
				}
				case 21: {
					f = true;
					if (!this.itemText.isVisible() && !this.menu.isVisible() && !this.orderBox.isVisible()
							&& cursor.intersectsRect(0, 0, 320, 180)) {
						for (int k = 0; k < SaveData.stateCounters.length; ++k) {
							if (this.dragItem == SaveData.stateCounters[k]) {
								this.dragItem = 0;
								SaveData.stateCounters[k] = 0;
								this.slotMenu.setVisible(false);
							}
							Engine.cursor.setVisible(true);
							SaveData.unlocks[8] = true;
						}
						break;
					}
					break;
				}
				case 22: {
					f = true;
					if (!this.itemText.isVisible() && !this.menu.isVisible() && !this.orderBox.isVisible()
							&& cursor.intersectsRect(0, 0, 320, 180)) {
						for (int k = 0; k < SaveData.stateCounters.length; ++k) {
							if (this.dragItem == SaveData.stateCounters[k]) {
								this.dragItem = 0;
								SaveData.stateCounters[k] = 0;
								this.slotMenu.setVisible(false);
							}
							Engine.cursor.setVisible(true);
							SaveData.unlocks[7] = true;
						}
						break;
					}
					break;
				}
				case 23: {
					f = true;
					if (!this.itemText.isVisible() && !this.menu.isVisible() && !this.orderBox.isVisible()
							&& cursor.intersectsRect(0, 0, 320, 180)) {
						for (int k = 0; k < SaveData.stateCounters.length; ++k) {
							if (this.dragItem == SaveData.stateCounters[k]) {
								this.dragItem = 0;
								SaveData.stateCounters[k] = 0;
								this.slotMenu.setVisible(false);
							}
							Engine.cursor.setVisible(true);
							SaveData.unlocks[3] = true;
						}
						break;
					}
					break;
				}
				case 25: {
					f = true;
					if (!this.itemText.isVisible() && !this.menu.isVisible() && !this.orderBox.isVisible()
							&& cursor.intersectsRect(0, 0, 320, 180)) {
						for (int k = 0; k < SaveData.stateCounters.length; ++k) {
							if (this.dragItem == SaveData.stateCounters[k]) {
								this.dragItem = 0;
								SaveData.stateCounters[k] = 0;
								this.slotMenu.setVisible(false);
							}
							Engine.cursor.setVisible(true);
							SaveData.unlocks[4] = true;
						}
						break;
					}
					break;
				}
				case 26: {
					f = true;
					if (!this.itemText.isVisible() && !this.menu.isVisible() && !this.orderBox.isVisible()
							&& cursor.intersectsRect(0, 0, 320, 180)) {
						for (int k = 0; k < SaveData.stateCounters.length; ++k) {
							if (this.dragItem == SaveData.stateCounters[k]) {
								this.dragItem = 0;
								SaveData.stateCounters[k] = 0;
								this.slotMenu.setVisible(false);
							}
							Engine.cursor.setVisible(true);
							SaveData.unlocks[5] = true;
						}
						break;
					}
					break;
				}
				case 27: {
					f = true;
					if (!this.itemText.isVisible() && !this.menu.isVisible() && !this.orderBox.isVisible()
							&& cursor.intersectsRect(0, 0, 320, 180)) {
						for (int k = 0; k < SaveData.stateCounters.length; ++k) {
							if (this.dragItem == SaveData.stateCounters[k]) {
								this.dragItem = 0;
								SaveData.stateCounters[k] = 0;
								this.slotMenu.setVisible(false);
							}
							Engine.cursor.setVisible(true);
							SaveData.unlocks[1] = true;
						}
						break;
					}
					break;
				}
				case 28: {
					f = true;
					if (!this.itemText.isVisible() && !this.menu.isVisible() && !this.orderBox.isVisible()
							&& cursor.intersectsRect(0, 0, 320, 180)) {
						for (int k = 0; k < SaveData.stateCounters.length; ++k) {
							if (this.dragItem == SaveData.stateCounters[k]) {
								this.dragItem = 0;
								SaveData.stateCounters[k] = 0;
								this.slotMenu.setVisible(false);
							}
							Engine.cursor.setVisible(true);
							SaveData.unlocks[2] = true;
						}
						break;
					}
					break;
				}
				case 29: {
					f = true;
					if (!this.itemText.isVisible() && !this.menu.isVisible() && !this.orderBox.isVisible()
							&& cursor.intersectsRect(0, 0, 320, 180)) {
						for (int k = 0; k < SaveData.stateCounters.length; ++k) {
							if (this.dragItem == SaveData.stateCounters[k]) {
								this.dragItem = 0;
								SaveData.stateCounters[k] = 0;
								this.slotMenu.setVisible(false);
							}
							Engine.cursor.setVisible(true);
							SaveData.unlocks[0] = true;
						}
						break;
					}
					break;
				}
				default:
					break;
				}
			}
			// Delivery spot: an area the size of animation 18, sitting just above the y of rect 15
			// of sprite 1. Items 7, 10, 15 and 17 are taken: the entry is cleared, flagB set and
			// stateB raised by one, so the next frame runs the matching reply. Clicking the spot
			// with nothing carried, or with another item, shows info message 247.
			if (!f) {
				this.rects = this.rootSprite.getBoundsRect(1, 15);
				if ((this.dragItem == 7 || this.dragItem == 10 || this.dragItem == 15 || this.dragItem == 17)
						&& cursor.intersectsRect(this.rects[0],
								this.rects[1] - this.rootSprite.getHeight(18), this.rootSprite.getWidth(18),
								this.rootSprite.getHeight(18))) {
					for (int k = 0; k < SaveData.stateCounters.length; ++k) {
						if (this.dragItem == SaveData.stateCounters[k]) {
							SaveData.stateCounters[k] = 0;
							this.dragItem = 0;
							this.slotMenu.setVisible(false);
							Engine.cursor.setVisible(true);
							f = true;
							SaveData.flagB = true;
						}
					}
					++SaveData.stateB;
					Engine.cursor.setVisible(true);
				} else if (cursor.intersectsRect(this.rects[0], this.rects[1] - this.rootSprite.getHeight(18),
						this.rootSprite.getWidth(18), this.rootSprite.getHeight(18))) {
					f = true;
					this.infoText.setText(strings.get(247));
					this.infoTimer = 0;
					this.infoText.setVisible(true);
				}
			}
			// Exit spot: with nothing carried and no panel open, a click leaves for scene 17. It
			// uses the same rect as the hover check above.
			if (!f && this.dragItem == 0 && !this.dialogText.isVisible() && !this.itemText.isVisible() && !this.menu.isVisible()
					&& !this.orderBox.isVisible() && cursor.intersectsRect(160, 240 - this.rootSprite.getHeight(17),
							this.rootSprite.getWidth(17), this.rootSprite.getHeight(17))) {
				f = true;
				input.changeScene((short) 17);
			}
			// Info spots, checked only while the row is hidden and nothing is carried. The fixed
			// area at (160, 44) comes first, then rect 2 and then rect 1 of sprite 1. Each shows
			// its own message and restarts the info timer.
			if (!f && !this.slotMenu.isVisible()) {
				this.rects = this.rootSprite.getPixelRects(1);
				if (this.dragItem == 0 && !this.itemText.isVisible() && !this.menu.isVisible() && !this.orderBox.isVisible()
						&& cursor.intersectsRect(160, 44, 111, 136)) {
					f = true;
					this.infoText.setText(strings.get(256));
					this.infoTimer = 0;
					this.infoText.setVisible(true);
				} else if (this.dragItem == 0 && !this.itemText.isVisible() && !this.menu.isVisible() && !this.orderBox.isVisible()
						&& cursor.intersectsRect(this.rects[10], this.rects[11], this.rects[12], this.rects[13])) {
					f = true;
					this.infoText.setText(strings.get(257));
					this.infoTimer = 0;
					this.infoText.setVisible(true);
				} else if (this.dragItem == 0 && !this.itemText.isVisible() && !this.menu.isVisible() && !this.orderBox.isVisible()
						&& cursor.intersectsRect(this.rects[5], this.rects[6], this.rects[7], this.rects[8])) {
					f = true;
					this.infoText.setText(strings.get(258));
					this.infoTimer = 0;
					this.infoText.setVisible(true);
				}
			}
			// Any other click while carrying puts the item back. Its entry was never removed, so
			// clearing dragItem is enough. Message 178 is shown and the row is hidden.
			if (!f && this.dragItem != 0) {
				this.dragItem = 0;
				this.infoText.setText(strings.get(178));
				this.infoTimer = 0;
				this.infoText.setVisible(true);
				this.slotMenu.setVisible(false);
				Engine.cursor.setVisible(true);
				f = true;
			}
		}
		// The end-of-frame helper is chosen by priority: prompt, then dialogue, then order box,
		// then info text, then item row. Only one runs per frame. While info text is showing,
		// updateCursor does not run, so a carried item's sprite stops following the cursor until
		// the message expires.
		if (this.prompt.isVisible()) {
			this.dialogText.setVisible(false);
			this.portrait.setVisible(false);
			this.dialogLine.setVisible(false);
		} else if (this.dialogText.isVisible()) {
			this.handleDialogInput();
		} else {
			this.portrait.setVisible(false);
			this.dialogLine.setVisible(false);
			if (this.orderBox.isVisible()) {
				this.handleOrderMenu();
			} else if (this.infoText.isVisible()) {
				this.updateInfoBox();
			} else if (this.slotMenu.isVisible()) {
				this.updateCursor();
			}
		}
	}

	/**
	 * Draws the three visible slots from stateCounters[bankOffset] to [bankOffset + 2]. At offset
	 * 12 this reads indices 12 to 14. Ids 1 to 29 use the sprite pair (4259 + id, 4149 + id) on
	 * frame 0; id 0 uses id 1's pair on frame 1. Any other id leaves the slot's sprite as it was.
	 */
	public void refreshSlots() {
		for (int i = 0; i < 3; ++i) {
			switch (SaveData.stateCounters[i + this.bankOffset]) {
			case 0: {
				this.slotMenu.placeSprite(i + 3, 4260, 4150, 1, 0, 0);
				break;
			}
			case 1: {
				this.slotMenu.placeSprite(i + 3, 4260, 4150, 0, 0, 0);
				break;
			}
			case 2: {
				this.slotMenu.placeSprite(i + 3, 4261, 4151, 0, 0, 0);
				break;
			}
			case 3: {
				this.slotMenu.placeSprite(i + 3, 4262, 4152, 0, 0, 0);
				break;
			}
			case 4: {
				this.slotMenu.placeSprite(i + 3, 4263, 4153, 0, 0, 0);
				break;
			}
			case 5: {
				this.slotMenu.placeSprite(i + 3, 4264, 4154, 0, 0, 0);
				break;
			}
			case 6: {
				this.slotMenu.placeSprite(i + 3, 4265, 4155, 0, 0, 0);
				break;
			}
			case 7: {
				this.slotMenu.placeSprite(i + 3, 4266, 4156, 0, 0, 0);
				break;
			}
			case 8: {
				this.slotMenu.placeSprite(i + 3, 4267, 4157, 0, 0, 0);
				break;
			}
			case 9: {
				this.slotMenu.placeSprite(i + 3, 4268, 4158, 0, 0, 0);
				break;
			}
			case 10: {
				this.slotMenu.placeSprite(i + 3, 4269, 4159, 0, 0, 0);
				break;
			}
			case 11: {
				this.slotMenu.placeSprite(i + 3, 4270, 4160, 0, 0, 0);
				break;
			}
			case 12: {
				this.slotMenu.placeSprite(i + 3, 4271, 4161, 0, 0, 0);
				break;
			}
			case 13: {
				this.slotMenu.placeSprite(i + 3, 4272, 4162, 0, 0, 0);
				break;
			}
			case 14: {
				this.slotMenu.placeSprite(i + 3, 4273, 4163, 0, 0, 0);
				break;
			}
			case 15: {
				this.slotMenu.placeSprite(i + 3, 4274, 4164, 0, 0, 0);
				break;
			}
			case 16: {
				this.slotMenu.placeSprite(i + 3, 4275, 4165, 0, 0, 0);
				break;
			}
			case 17: {
				this.slotMenu.placeSprite(i + 3, 4276, 4166, 0, 0, 0);
				break;
			}
			case 18: {
				this.slotMenu.placeSprite(i + 3, 4277, 4167, 0, 0, 0);
				break;
			}
			case 19: {
				this.slotMenu.placeSprite(i + 3, 4278, 4168, 0, 0, 0);
				break;
			}
			case 20: {
				this.slotMenu.placeSprite(i + 3, 4279, 4169, 0, 0, 0);
				break;
			}
			case 21: {
				this.slotMenu.placeSprite(i + 3, 4280, 4170, 0, 0, 0);
				break;
			}
			case 22: {
				this.slotMenu.placeSprite(i + 3, 4281, 4171, 0, 0, 0);
				break;
			}
			case 23: {
				this.slotMenu.placeSprite(i + 3, 4282, 4172, 0, 0, 0);
				break;
			}
			case 24: {
				this.slotMenu.placeSprite(i + 3, 4283, 4173, 0, 0, 0);
				break;
			}
			case 25: {
				this.slotMenu.placeSprite(i + 3, 4284, 4174, 0, 0, 0);
				break;
			}
			case 26: {
				this.slotMenu.placeSprite(i + 3, 4285, 4175, 0, 0, 0);
				break;
			}
			case 27: {
				this.slotMenu.placeSprite(i + 3, 4286, 4176, 0, 0, 0);
				break;
			}
			case 28: {
				this.slotMenu.placeSprite(i + 3, 4287, 4177, 0, 0, 0);
				break;
			}
			case 29: {
				this.slotMenu.placeSprite(i + 3, 4288, 4178, 0, 0, 0);
				break;
			}
			}
		}
		// Filled slots are centred in rects 3 to 5 of the background and set to frame 0. For slot
		// 0 that is x = rects[15] + rects[17]/2 and y = rects[16] + rects[18]/2. Empty slots keep
		// their previous position and frame.
		this.rects = this.slotMenu.getPixelRects(0);
		for (int i = 0; i < 3; ++i) {
			if (SaveData.stateCounters[i + this.bankOffset] != 0) {
				this.slotMenu.setOffset(i + 3,
						this.rects[(i + 3) * 5] + this.rects[(i + 3) * 5 + 2] / 2,
						this.rects[(i + 3) * 5 + 1] + this.rects[(i + 3) * 5 + 3] / 2);
				this.slotMenu.setFrame(i + 3, 0);
			}
		}
	}

	/**
	 * Called every frame while orderBox is open. It picks the questBox icon and order line for
	 * SaveData.newItem: ids 1 to 29 use sprite pair (4259 + id, 4149 + id) and string 148 + id. Id
	 * 0 shares id 1's sprite and string 149. Any other id keeps the previous icon and text.
	 */
	public void updateQuestSprite() {
		switch (SaveData.newItem) {
		case 0: {
			this.questBox.placeSprite(0, 4260, 4150, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(149));
			break;
		}
		case 1: {
			this.questBox.placeSprite(0, 4260, 4150, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(149));
			break;
		}
		case 2: {
			this.questBox.placeSprite(0, 4261, 4151, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(150));
			break;
		}
		case 3: {
			this.questBox.placeSprite(0, 4262, 4152, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(151));
			break;
		}
		case 4: {
			this.questBox.placeSprite(0, 4263, 4153, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(152));
			break;
		}
		case 5: {
			this.questBox.placeSprite(0, 4264, 4154, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(153));
			break;
		}
		case 6: {
			this.questBox.placeSprite(0, 4265, 4155, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(154));
			break;
		}
		case 7: {
			this.questBox.placeSprite(0, 4266, 4156, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(155));
			break;
		}
		case 8: {
			this.questBox.placeSprite(0, 4267, 4157, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(156));
			break;
		}
		case 9: {
			this.questBox.placeSprite(0, 4268, 4158, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(157));
			break;
		}
		case 10: {
			this.questBox.placeSprite(0, 4269, 4159, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(158));
			break;
		}
		case 11: {
			this.questBox.placeSprite(0, 4270, 4160, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(159));
			break;
		}
		case 12: {
			this.questBox.placeSprite(0, 4271, 4161, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(160));
			break;
		}
		case 13: {
			this.questBox.placeSprite(0, 4272, 4162, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(161));
			break;
		}
		case 14: {
			this.questBox.placeSprite(0, 4273, 4163, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(162));
			break;
		}
		case 15: {
			this.questBox.placeSprite(0, 4274, 4164, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(163));
			break;
		}
		case 16: {
			this.questBox.placeSprite(0, 4275, 4165, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(164));
			break;
		}
		case 17: {
			this.questBox.placeSprite(0, 4276, 4166, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(165));
			break;
		}
		case 18: {
			this.questBox.placeSprite(0, 4277, 4167, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(166));
			break;
		}
		case 19: {
			this.questBox.placeSprite(0, 4278, 4168, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(167));
			break;
		}
		case 20: {
			this.questBox.placeSprite(0, 4279, 4169, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(168));
			break;
		}
		case 21: {
			this.questBox.placeSprite(0, 4280, 4170, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(169));
			break;
		}
		case 22: {
			this.questBox.placeSprite(0, 4281, 4171, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(170));
			break;
		}
		case 23: {
			this.questBox.placeSprite(0, 4282, 4172, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(171));
			break;
		}
		case 24: {
			this.questBox.placeSprite(0, 4283, 4173, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(172));
			break;
		}
		case 25: {
			this.questBox.placeSprite(0, 4284, 4174, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(173));
			break;
		}
		case 26: {
			this.questBox.placeSprite(0, 4285, 4175, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(174));
			break;
		}
		case 27: {
			this.questBox.placeSprite(0, 4286, 4176, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(175));
			break;
		}
		case 28: {
			this.questBox.placeSprite(0, 4287, 4177, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(176));
			break;
		}
		case 29: {
			this.questBox.placeSprite(0, 4288, 4178, 0, 0, 0);
			this.orderBox.setItemText(0,
					strings.get(177));
			break;
		}
		}
		// Centres the icon in rect 2 of questBox sprite 1's bounds: x + w/2 and y + h/2.
		this.rects = this.questBox.getBoundsRect(1, 2);
		this.questBox.setOffset(0, this.rects[0] + this.rects[2] / 2, this.rects[1] + this.rects[3] / 2);
	}
}
