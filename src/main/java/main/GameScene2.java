/*
 * Runs one interactive scene. It builds layered sprite and text widgets, and on each update it
 * turns saved progress in SaveData into sprite frames. It also plays opening slides for two pop-up
 * panels, runs scripted dialog sequences and dispatches presses of input 18 by cursor position.
 * The phase field steps the bag panel through opening (1) and open (2), and the second panel
 * through opening (3) and open (4); phase 0 is the normal scene. Picking an item from the bag
 * stores its code in heldItem, and later presses test that code against scene hotspots, which
 * remove items from SaveData.stateCounters, add new ones, or advance stateA and stateB.
 * buildMainLayout and buildContent must run before update, because update reads every widget they
 * create.
 */
package main;

import javax.microedition.lcdui.Graphics;

public class GameScene2 extends WidgetScreen {
	/**
	 * Set once the current dialog page's text and frames have been applied, so handleScriptSteps
	 * does not reapply them every frame; it is cleared whenever the page index advances.
	 */
	boolean choiceDone;

	/**
	 * While 1, update ignores presses of input 18. It is set when the stateA 12–13 hotspot message
	 * is shown and cleared by updateInfoTimer when that message times out.
	 */
	int busy;
	/**
	 * Scratch array shared by most methods for whatever getBoundsRect or getPixelRects returned
	 * last; a value read from it is only valid until the next such call.
	 */
	int[] coords;
	/**
	 * Page number of the active scripted dialog, starting from case 1. Input 18 at the bottom of a
	 * page increments it, and the closing case of each sequence resets it.
	 */
	int choiceIndex;
	int counter;
	/**
	 * Item code picked from the bag, 0 meaning none. Picking only copies the code; the entry stays
	 * in SaveData.stateCounters until a hotspot clears it.
	 */
	int heldItem;
	/**
	 * Visible slot 0–2 the held item came from; bag element 3 + heldSlot is the sprite moved to
	 * the cursor.
	 */
	int heldSlot;
	public int infoTimer;
	int pendingItem;
	/**
	 * 0 normal scene, 1 bag sliding open, 2 bag open, 3 second panel sliding open, 4 second panel
	 * open.
	 */
	int phase;
	/**
	 * Slide progress of the bag panel in pixels, grown by updateDrop; scrollOffset is subtracted
	 * from the clip height and is reset to 0 when the bag opens.
	 */
	int scrollOffset;
	int scrollY;
	int slideLimit;
	/**
	 * slideY and slideLimit play the same roles for the second panel in updateSlide.
	 */
	int slideY;
	/**
	 * Index in SaveData.stateCounters of the first of the three visible bag slots, moved in steps
	 * of 3 between 0 and 12.
	 */
	int slotBase;
	/**
	 * Highest page holding an item, computed when the bag finishes opening: 4 if stateCounters[12]
	 * is set, down to 1 for [3], else 0. Paging forward needs tier >= 1.
	 */
	int tier;
	/**
	 * tickDelta accumulated since updateBag last put the paging sprites back on their rects.
	 */
	int bagTimer;

	/**
	 * Drawn directly by paint and never added as a widget in this class; its first pixel rect
	 * sizes spareSprite.
	 */
	StatusPanel hud;

	//controls
	SpriteLayer arrowLayer;
	TextPanel dialogBox;//dialog/talking details
	SpriteLayer bagLayer;//the main bag thing
	SpriteLayer dialogLine;
	SpriteLayer mapLayer;
	SpriteLayer notePanel;
	SpriteLayer puzzleLayer;
	TextPanel infoBox;//info/hint text
	TextPanel itemBox;//item perspective
	TextPanel shopBox;

	/**
	 * choiceIndex starts at 1 so the first scripted dialog opens on its case 1 page. Fonts 0 and 1
	 * are loaded here, before buildContent builds any TextPanel.
	 */
	public GameScene2() {
		this.choiceDone = false;
		this.busy = 0;
		this.heldItem = 0;
		this.heldSlot = 0;
		this.pendingItem = 0;
		this.phase = 0;
		this.slotBase = 0;
		this.choiceIndex = 1;
		this.counter = 0;
		this.tier = 0;
		this.bagTimer = 0;
		this.coords = new int[5];
		Game.instance.loadFont(0);
		Game.instance.loadFont(1);
		if (this.hud == null) {
			this.hud = new StatusPanel();
		}
	}

	/**
	 * Builds every sprite layer. Many elements are positioned from rects of elements already
	 * added, so the add order fixes the element indexes used elsewhere: rootSprite element 3 and
	 * element 6 change frame with saved progress, elements 7 and 8 react to hover, element 11
	 * changes frame with the dialog, and element 12 is the hotspot enabled from stateA 14.
	 */
	public void buildMainLayout() {
		this.rootSprite = new SpriteLayer();
		this.rootSprite.setBackColor(0xE6D8B8);
		this.rootSprite.setFillBackground(true);
		this.rootSprite.allocate(13);
		this.rootSprite.addSprite(4300, 4186, 0, 160, 120);
		this.rootSprite.addSprite(4300, 4186, 3, 160, 120);
		this.coords = this.rootSprite.getBoundsRect(1, 0);
		this.rootSprite.addSprite(4211, 4101, 0, 160, 120);
		this.coords = this.rootSprite.getBoundsRect(2, 0);
		this.rootSprite.addSprite(4211, 4101, 1, this.coords[0], this.coords[1]);
		this.coords = this.rootSprite.getBoundsRect(1, 1);
		this.rootSprite.addSprite(4212, 4102, 0, this.coords[0], this.coords[1]);
		this.coords = this.rootSprite.getBoundsRect(1, 2);
		this.rootSprite.addSprite(4299, 4185, 9, 160, 120);
		this.coords = this.rootSprite.getPixelRects(4);
		this.rootSprite.addSprite(4210, 4100, 0, this.coords[0], this.coords[1]);
		// Element 7 goes at (0,160) and element 8 at x 160 with y 240 minus its height; update
		// re-applies these same offsets on every hover change.
		this.rootSprite.addAnimation(4249, 4139, 4, 0, 160);
		this.rootSprite.addAnimation(4249, 4139, 7, 160,
				240 - this.rootSprite.getHeight(8));
		this.coords = this.rootSprite.getPixelRects(2);
		this.rootSprite.addAnimation(4298, 4184, 0, this.coords[5], this.coords[6]);
		this.rootSprite.addAnimation(4298, 4184, 1, this.coords[10],
				this.coords[11]);
		this.coords = this.rootSprite.getBoundsRect(1, 15);
		this.rootSprite.addAnimation(4308, 4194, 0, this.coords[0], this.coords[1]);
		// Element 12 is first added a quarter of the way across element 2. It is then moved by
		// setOffset to one third of the way across bounds rect 0 of element 1, the same point
		// update uses for its hover and hit tests. Frame 8 stays until stateA reaches 14 and
		// update starts switching it.
		this.rootSprite.addAnimation(4249, 4139, 5,
				this.rootSprite.getOffsetX(2) + this.rootSprite.getWidth(2) / 4
						- this.rootSprite.getWidth(12) / 2,
				this.rootSprite.getOffsetY(2) + this.rootSprite.getHeight(12));
		this.coords = this.rootSprite.getBoundsRect(1, 0);
		this.rootSprite.setOffset(12, this.coords[0] + this.coords[2] / 3,
				this.rootSprite.getOffsetY(2) + this.rootSprite.getHeight(12));
		this.rootSprite.setFrame(12, 8);
		this.addWidget(this.rootSprite);
		// The overlays at depth 60–61 start hidden; refreshNoteText replaces notePanel element 0
		// for each item code.
		this.notePanel = new SpriteLayer();
		this.notePanel.allocate(2);
		this.notePanel.addSprite(4260, 4150, 0, 160, 120);
		this.notePanel.addSprite(3075, 3072, 13, 160, 120);
		this.notePanel.setDepth(60);
		this.notePanel.setVisible(false);
		this.addWidget(this.notePanel);
		this.arrowLayer = new SpriteLayer();
		this.arrowLayer.allocate(1);
		this.arrowLayer.addSprite(4313, 4199, 1, 0, 0);
		this.arrowLayer.setDepth(60);
		this.arrowLayer.setVisible(false);
		this.addWidget(this.arrowLayer);
		this.dialogLine = new SpriteLayer();
		this.dialogLine.allocate(1);
		this.dialogLine.addSprite(3075, 3072, 14, 160, 0);
		this.dialogLine.setDepth(61);
		this.dialogLine.setVisible(false);
		this.addWidget(this.dialogLine);
		// The two map elements get x equal to half their width (element 0) or 320 minus half their
		// width (element 1), and y 240 minus half their height. The bag and second panels are
		// placed at these same offsets, and update hit-tests the map elements to open and close
		// those panels.
		this.mapLayer = new SpriteLayer();
		this.mapLayer.allocate(2);
		this.mapLayer.addSprite(4306, 4192, 0, 0, 0);
		this.mapLayer.addSprite(4306, 4192, 1, 0, 0);
		this.mapLayer.setOffset(0, this.mapLayer.getWidth(0) / 2,
				240 - this.mapLayer.getHeight(0) / 2);
		this.mapLayer.setOffset(1, 320 - this.mapLayer.getWidth(1) / 2,
				240 - this.mapLayer.getHeight(1) / 2);
		// Element 0 is the panel, and elements 1 and 2 are the paging sprites placed on the
		// panel's rects 0 and 1. Elements 3 to 5 are the three slots placed on rects 3 to 5, each
		// a sixth of the rect width in. getPixelRects yields five ints per rect, and the first
		// four are passed to intersectsRect as x, y, width and height.
		this.bagLayer = new SpriteLayer();
		this.bagLayer.allocate(13);
		this.bagLayer.addSprite(4306, 4192, 4, this.mapLayer.getOffsetX(0),
				this.mapLayer.getOffsetY(0));
		this.coords = this.bagLayer.getPixelRects(0);
		this.bagLayer.addAnimation(4306, 4192, 2, this.coords[0], this.coords[1]);
		this.bagLayer.addAnimation(4306, 4192, 2, this.coords[5], this.coords[6]);
		this.bagLayer.addSprite(4260, 4150, 1,
				this.coords[15] + this.coords[17] / 6, this.coords[16]);
		this.bagLayer.addSprite(4260, 4150, 1,
				this.coords[20] + this.coords[22] / 6, this.coords[21]);
		this.bagLayer.addSprite(4260, 4150, 1,
				this.coords[25] + this.coords[27] / 6, this.coords[26]);
		this.bagLayer.setVisible(false);
		this.addWidget(this.bagLayer);
		// Element 0 is the panel placed at map element 1; elements 1 to 3 are centred in the
		// panel's rects 3 to 5 and are hit-tested in phase 4.
		this.puzzleLayer = new SpriteLayer();
		this.puzzleLayer.allocate(20);
		this.puzzleLayer.addSprite(4306, 4192, 4,
				this.mapLayer.getOffsetX(1), this.mapLayer.getOffsetY(1));
		this.coords = this.puzzleLayer.getPixelRects(0);
		this.puzzleLayer.addSprite(4301, 4187, 0, this.coords[15]
				+ this.coords[17] / 2, this.coords[16] + this.coords[18] / 2);
		this.puzzleLayer.addSprite(4302, 4188, 0, this.coords[20]
				+ this.coords[22] / 2, this.coords[21] + this.coords[23] / 2);
		this.puzzleLayer.addSprite(4303, 4189, 0, this.coords[25]
				+ this.coords[27] / 2, this.coords[26] + this.coords[28] / 2);
		this.puzzleLayer.setVisible(false);
		this.addWidget(this.puzzleLayer);
		// mapLayer is added as a widget last, after the layers that copied its offsets during the
		// build.
		this.addWidget(this.mapLayer);
	}

	/**
	 * Only the hud is painted here, and only while it is visible.
	 */
	public void paint(Graphics g) {
		if (this.hud != null && this.hud.isVisible()) {
			this.hud.draw(g);
		}
	}

	public void buildSecondaryLayout() {}

	/**
	 * Creates the text panels; the hud built in the constructor must exist, because its pixel rect
	 * 0 gives spareSprite's position and size. All panels start hidden, and update and the press
	 * handling show them.
	 */
	public void buildContent() {
		this.spareSprite = new TextPanel();
		this.tempBounds = this.hud.getPixelRects(0);
		this.spareSprite.setItemCapacity(1);
		this.spareSprite.setItemStyle(0, 0);
		this.spareSprite.addItemWithSize(this.strings.get(36), this.tempBounds[0],
				this.tempBounds[1], this.tempBounds[2], this.tempBounds[3]);
		this.spareSprite.setDepth(61);
		this.spareSprite.setVisible(false);
		this.addWidget(this.spareSprite);
		this.infoBox = new TextPanel();
		this.infoBox.layoutAt(9, 160, 0);
		this.infoBox.setText("This is Info Box.");
		this.infoBox.setVisible(false);
		this.infoTimer = 0;
		this.addWidget(this.infoBox);
		// handleScriptSteps replaces this text before the dialog is shown; the scrollbar supports
		// scrolling with inputs 17 and 14 or input 18.
		this.dialogBox = new TextPanel();
		this.dialogBox.layoutAt(10, 160, 0);
		this.dialogBox.setText("Fresh water below, and no way to reach it.");
		this.dialogBox.setShowScrollbar(true);
		this.dialogBox.setVisible(false);
		this.addWidget(this.dialogBox);
		// update shows this box whenever SaveData.newItem is nonzero and no dialog is up;
		// refreshNoteText overwrites entry 0 with the item's text.
		this.itemBox = new TextPanel();
		this.itemBox.setItemCapacity(2);
		this.itemBox.layoutCentered(11);
		this.itemBox.setItemText(0, "Item Book1");
		this.itemBox.setItemText(1, this.strings.get(148));
		this.itemBox.setItemCount(2);
		this.itemBox.setVisible(false);
		this.addWidget(this.itemBox);
		this.shopBox = new TextPanel();
		this.shopBox.setItemCapacity(1);
		this.shopBox.layoutCentered(0);
		this.shopBox.setItemText(0, this.strings.get(27));
		this.shopBox.setText(this.strings.get(261));
		this.shopBox.setItemCount(1);
		this.shopBox.setShowScrollbar(true);
		this.shopBox.setVisible(false);
		this.addWidget(this.shopBox);
		Engine.cursor.setVisible(true);
	}

	/**
	 * Called on each update while dialogBox is visible. It hides the other overlays, keeps focus
	 * on the dialog and shows the arrow and line sprites, which update hides again once the dialog
	 * closes. The handled flag allows only one scroll per call, with input 17 taking priority over
	 * input 14.
	 */
	public void handleDialogInput() {
		this.infoBox.setVisible(false);
		this.hud.setVisible(false);
		this.spareSprite.setVisible(false);
		this.bagLayer.setVisible(false);
		this.dialogBox.setFocus(true);
		this.arrowLayer.setVisible(true);
		this.dialogLine.setVisible(true);
		boolean handled = false;
		if (!handled && input.isPressed(17)) {
			this.dialogBox.scrollDown();
			handled = true;
		}
		if (!handled && input.isPressed(14)) {
			this.dialogBox.scrollUp();
			handled = true;
		}
	}

	/**
	 * update only calls this while itemBox is visible. It keeps notePanel showing the current new
	 * item. Input 18 closes both panels and clears SaveData.newItem; without that clear, update
	 * would show itemBox again on the next frame.
	 */
	public void handleNoteInput() {
		if (!this.itemBox.isVisible()) {
			this.itemBox.setVisible(false);
			return;
		}
		this.infoBox.setVisible(false);
		this.hud.setVisible(false);
		this.bagLayer.setVisible(false);
		this.notePanel.setVisible(true);
		this.refreshNoteText();
		if (this.input.isPressed(18)) {
			this.itemBox.setVisible(false);
			this.notePanel.setVisible(false);
			SaveData.newItem = 0;
			Engine.cursor.setVisible(true);
		}
	}

	/**
	 * Hides infoBox once more than 3000 units of tickDelta have accumulated since a message reset
	 * infoTimer to 0. If the message set busy, the timeout also clears busy and switches to scene
	 * 28, so that hotspot's message always stays up for the full time before the scene changes.
	 */
	public void updateInfoTimer() {
		this.infoTimer += this.tickDelta;
		if (this.infoTimer > 3000) {
			this.infoBox.setVisible(false);
			this.infoTimer = 0;
			if (this.busy == 1) {
				this.busy = 0;
				input.changeScene((short) 28);
			}
		}
	}

	/**
	 * Runs on each update while the bag is visible and no higher-priority overlay is. With an item
	 * held, the held slot sprite tracks the cursor. Otherwise the paging sprites get frames by
	 * page: at slotBase 0, element 1 shows frame 2 if tier is 0 and frame 0 otherwise, with
	 * element 2 at frame 2. From 3 to 11 with tier >= 1 they show frames 0 and 1, and at 12 with
	 * tier >= 1 they show 2 and 1. Frame 2 appears on a sprite exactly when the press handler
	 * cannot page in that direction.
	 */
	public void updateBag() {
		if (this.heldItem != 0) {
			Engine.cursor.setVisible(false);
			this.bagLayer.setOffset(3 + this.heldSlot, Engine.cursor.getOffsetX(0),
					Engine.cursor.getOffsetY(0));
		} else if (this.slotBase == 0) {
			if (this.tier == 0) {
				this.bagLayer.setFrame(1, 2);
				this.bagLayer.setFrame(2, 2);
			} else {
				this.bagLayer.setFrame(1, 0);
				this.bagLayer.setFrame(2, 2);
			}
		} else if (this.slotBase >= 3 && this.slotBase < 12) {
			if (this.tier >= 1) {
				this.bagLayer.setFrame(1, 0);
				this.bagLayer.setFrame(2, 1);
			}
		} else if (this.slotBase == 12 && this.tier >= 1) {
			this.bagLayer.setFrame(2, 1);
			this.bagLayer.setFrame(1, 2);
		}
		// The increment comes after the check, so the reset happens on the first call after the
		// total has passed 600, and the paging sprites return to rects 0 and 1.
		if (this.bagTimer > 600) {
			this.coords = this.bagLayer.getPixelRects(0);
			this.bagLayer.setOffset(1, this.coords[0], this.coords[1]);
			this.bagLayer.setOffset(2, this.coords[5], this.coords[6]);
			this.bagTimer = 0;
		}
		this.bagTimer += this.tickDelta;
	}

	/**
	 * Called on each update in phase 1. The first call, while the bag is still hidden, compacts
	 * the inventory, clears any hold and shows the bag. Each call then widens the panel's clip by
	 * a tenth of its height. Once the slide covers the full height, it draws the slots for page 0,
	 * computes tier and moves to phase 2.
	 */
	void updateDrop() {
		if (!this.bagLayer.isVisible()) {
			// compact the inventory so that occupied slots come first
			int j = SaveData.stateCounters.length - 1;
			while (true) {
				if (SaveData.stateCounters[j] != 0) {
					for (int k = 0; k < j; ++k) {
						if (SaveData.stateCounters[k] == 0) {
							SaveData.stateCounters[k] = SaveData.stateCounters[j];
							SaveData.stateCounters[j] = 0;
							break;
						}
					}
				}
				if (--j < 0) {
					break;
				}
			}
			this.scrollY = 0;
			this.scrollOffset = 0;
			this.heldItem = 0;
			this.heldSlot = 0;
			// Before the bag is shown, the panel is set to frame 4 and every sprite from element 3
			// onward, one per inventory entry, to frame 1.
			this.bagLayer.setFrame(0, 4);
			int k = 0;
			while (k < SaveData.stateCounters.length) {
				this.bagLayer.setFrame(k + 3, 1);
				++k;
			}
			this.bagLayer.setVisible(true);
		}
		// For a panel height of 200, scrollY grows by 20 per call, so the tenth call reaches 200
		// and finishes. clip[0] stays 0 and the clip width is 320.
		this.scrollY += this.bagLayer.getHeight(0) / 10;
		int[] clip = new int[4];
		clip[1] = this.bagLayer.getOffsetY(0) - this.scrollY;
		clip[2] = 320;
		clip[3] = this.bagLayer.getHeight(0) - this.scrollOffset;
		this.bagLayer.setClipRect(0, clip);
		// tier takes the highest of indexes 12, 9, 6 and 3 that holds an item, which relies on the
		// compaction above having packed the items to the front.
		if (this.scrollY >= this.bagLayer.getHeight(0)) {
			this.slotBase = 0;
			this.refreshBagSlots();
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
	 * Performs the same slide as updateDrop for the second panel, without inventory work. On the
	 * first call its three sprites get frame 1, and once slideY reaches the panel height they get
	 * frame 0 and phase becomes 4.
	 */
	void updateSlide() {
		int j;
		if (!this.puzzleLayer.isVisible()) {
			this.slideY = 0;
			this.slideLimit = 0;
			j = 1;
			while (j < 4) {
				this.puzzleLayer.setFrame(j, 1);
				++j;
			}
			this.puzzleLayer.setVisible(true);
		}
		this.slideY += this.puzzleLayer.getHeight(0) / 10;
		int[] clip = new int[4];
		clip[1] = this.puzzleLayer.getOffsetY(0) - this.slideY;
		clip[2] = 320;
		clip[3] = this.puzzleLayer.getHeight(0) - this.slideLimit;
		this.puzzleLayer.setClipRect(0, clip);
		if (this.slideY < this.puzzleLayer.getHeight(0)) {
			return;
		}
		j = 1;
		while (true) {
			if (j < 4) {
				this.puzzleLayer.setFrame(j, 0);
				++j;
				continue;
			}
			this.phase = 4;
			break;
		}
	}

	/**
	 * Plays scripted dialog pages chosen by SaveData.stateA (5 or 13) and, separately, by
	 * SaveData.flagB with stateB 1 to 4. In each sequence choiceIndex selects a page, whose case
	 * sets the text, arrow frame and element 11 frame once, guarded by choiceDone. Input 18
	 * scrolls the dialog, or at its bottom advances choiceIndex. The next call then runs the
	 * closing case, which hides the dialog and changes the saved state so the sequence does not
	 * play again.
	 */
	public void handleScriptSteps() {
		if (SaveData.stateA == 5) {
			Engine.cursor.setVisible(false);
			this.dialogBox.setVisible(true);
			if (!this.choiceDone) {
				switch (this.choiceIndex) {
				case 1: {
					this.dialogBox.setText(this.strings.get(76));
					this.arrowLayer.setFrame(0, 2);
					this.rootSprite.setFrame(11, 2);
					this.choiceDone = true;
					break;
				}
				case 2: {
					this.dialogBox.setText(this.strings.get(77));
					this.arrowLayer.setFrame(0, 4);
					this.rootSprite.setFrame(11, 7);
					this.choiceDone = true;
					break;
				}
				case 3: {
					this.dialogBox.setVisible(false);
					this.choiceIndex = 0;
					this.choiceDone = false;
					this.infoBox.setText(this.strings.get(78));
					this.infoTimer = 0;
					this.infoBox.setVisible(true);
					this.rootSprite.setFrame(11, 0);
					this.rootSprite.setFrame(11, 8);
					// stateA 6 ends this sequence. choiceIndex is left at 0 here, while the flagB
					// sequences reset it to 1.
					SaveData.stateA = 6;
					Engine.cursor.setVisible(true);
				}
				}
			}
			if (this.input.isPressed(18)) {
				if (this.dialogBox.atBottom()) {
					++this.choiceIndex;
					this.choiceDone = false;
				} else {
					this.dialogBox.scrollDown();
				}
				return;
			}
		} else if (SaveData.stateA == 13) {
			Engine.cursor.setVisible(false);
			this.dialogBox.setVisible(true);
			if (!this.choiceDone) {
				switch (this.choiceIndex) {
				case 1: {
					this.dialogBox.setText(this.strings.get(89));
					this.arrowLayer.setFrame(0, 2);
					this.rootSprite.setFrame(11, 1);
					this.choiceDone = true;
					break;
				}
				case 2: {
					this.dialogBox.setVisible(false);
					this.choiceIndex = 0;
					this.choiceDone = false;
					this.rootSprite.setFrame(11, 0);
					// Finishing this sequence sets stateA 14, which update uses to enable element
					// 12 and its scene change; updateSlot then stores the slot.
					SaveData.stateA = 14;
					Engine.cursor.setVisible(true);
					this.infoBox.setText(this.strings.get(191));
					this.infoBox.setVisible(true);
					Game.saveData.updateSlot();
				}
				}
			}
			if (this.input.isPressed(18)) {
				if (this.dialogBox.atBottom()) {
					++this.choiceIndex;
					this.choiceDone = false;
				} else {
					this.dialogBox.scrollDown();
				}
				return;
			}
		}
		// flagB is set by the item hand-in in update, which also increments stateB, so each
		// hand-in plays the matching page set once and then clears flagB.
		if (SaveData.flagB && SaveData.stateB == 1) {
			Engine.cursor.setVisible(false);
			this.dialogBox.setVisible(true);
			if (!this.choiceDone) {
				switch (this.choiceIndex) {
				case 1: {
					this.dialogBox.setText(this.strings.get(101));
					this.arrowLayer.setFrame(0, 4);
					this.rootSprite.setFrame(11, 5);
					this.choiceDone = true;
					break;
				}
				case 2: {
					this.dialogBox.setVisible(false);
					this.choiceIndex = 1;
					this.choiceDone = false;
					this.rootSprite.setFrame(11, 0);
					SaveData.flagB = false;
					Engine.cursor.setVisible(true);
				}
				}
			}
			if (this.input.isPressed(18)) {
				if (this.dialogBox.atBottom()) {
					++this.choiceIndex;
					this.choiceDone = false;
				} else {
					this.dialogBox.scrollDown();
				}
				return;
			}
		} else if (SaveData.flagB && SaveData.stateB == 2) {
			Engine.cursor.setVisible(false);
			this.dialogBox.setVisible(true);
			if (!this.choiceDone) {
				switch (this.choiceIndex) {
				case 1: {
					this.dialogBox.setText(this.strings.get(128));
					this.arrowLayer.setFrame(0, 2);
					this.rootSprite.setFrame(11, 0);
					this.choiceDone = true;
					break;
				}
				case 2: {
					this.dialogBox.setVisible(false);
					this.choiceIndex = 1;
					this.choiceDone = false;
					this.rootSprite.setFrame(11, 0);
					SaveData.flagB = false;
					Engine.cursor.setVisible(true);
				}
				}
			}
			if (this.input.isPressed(18)) {
				if (this.dialogBox.atBottom()) {
					++this.choiceIndex;
					this.choiceDone = false;
				} else {
					this.dialogBox.scrollDown();
				}
				return;
			}
		} else if (SaveData.flagB && SaveData.stateB == 3) {
			Engine.cursor.setVisible(false);
			this.dialogBox.setVisible(true);
			if (!this.choiceDone) {
				switch (this.choiceIndex) {
				case 1: {
					this.dialogBox.setText(this.strings.get(116));
					this.arrowLayer.setFrame(0, 7);
					this.rootSprite.setFrame(11, 1);
					this.choiceDone = true;
					break;
				}
				case 2: {
					this.dialogBox.setVisible(false);
					this.choiceIndex = 1;
					this.choiceDone = false;
					this.rootSprite.setFrame(11, 0);
					SaveData.flagB = false;
					Engine.cursor.setVisible(true);
				}
				}
			}
			if (this.input.isPressed(18)) {
				if (this.dialogBox.atBottom()) {
					++this.choiceIndex;
					this.choiceDone = false;
				} else {
					this.dialogBox.scrollDown();
				}
				return;
			}
		} else if (SaveData.flagB && SaveData.stateB == 4) {
			Engine.cursor.setVisible(false);
			this.dialogBox.setVisible(true);
			if (!this.choiceDone) {
				switch (this.choiceIndex) {
				case 1: {
					this.dialogBox.setText(this.strings.get(125));
					this.arrowLayer.setFrame(0, 7);
					this.rootSprite.setFrame(11, 1);
					this.choiceDone = true;
					break;
				}
				case 2: {
					this.dialogBox.setText(this.strings.get(126));
					this.arrowLayer.setFrame(0, 0);
					this.rootSprite.setFrame(11, 1);
					this.choiceDone = true;
					break;
				}
				case 3: {
					this.dialogBox.setText(this.strings.get(127));
					this.arrowLayer.setFrame(0, 2);
					this.rootSprite.setFrame(11, 1);
					this.choiceDone = true;
					break;
				}
				case 4: {
					this.dialogBox.setVisible(false);
					this.choiceIndex = 1;
					this.choiceDone = false;
					this.rootSprite.setFrame(11, 0);
					// At stateB 5 the element 4 hotspot in update grants item 27.
					SaveData.stateB = 5;
					SaveData.flagB = false;
					Engine.cursor.setVisible(true);
				}
				}
			}
			if (this.input.isPressed(18)) {
				if (this.dialogBox.atBottom()) {
					++this.choiceIndex;
					this.choiceDone = false;
				} else {
					this.dialogBox.scrollDown();
				}
				return;
			}
		}
	}

	/**
	 * Per-frame logic in a fixed order: frames from saved state, slide animations, hover frames,
	 * scripted dialogs, presses of input 18, and then the handler for whichever overlay is on top.
	 * Nothing runs while the base screen reports loading.
	 */
	public void update() {
		super.update();
		if (this.loading) {
			return;
		}
		// itemBox follows SaveData.newItem, so any code that sets newItem opens the new-item note
		// on the next frame unless a dialog is showing.
		if (!this.dialogBox.isVisible() && SaveData.newItem != 0) {
			this.itemBox.setVisible(true);
		} else {
			this.itemBox.setVisible(false);
		}
		if (SaveData.achievements[1]) {
			this.rootSprite.setFrame(6, 2);
		}
		// stateA 101 is excluded from the stateA >= 12 checks here and in the press handling
		// below.
		if (SaveData.stateA >= 12 && SaveData.stateA != 101) {
			this.rootSprite.setFrame(3, 2);
		}
		if (SaveData.stateA == 21) {
			this.rootSprite.setFrame(11, 8);
		}
		switch (this.phase) {
		case 1: {
			this.updateDrop();
			break;
		}
		case 3: {
			this.updateSlide();
		}
		}
		// With nothing held, entering element 7's rect at (0,160) switches it from frame 4 to 0,
		// and leaving restores frame 4 whether or not an item is held. Element 8 uses frames 7 and
		// 3 the same way, and both offsets are re-applied on each change.
		Hitbox hitbox = Engine.cursor.getHitbox();
		if (this.heldItem == 0 && this.rootSprite.getFrame(7) == 4
				&& hitbox.intersectsRect(0, 160, this.rootSprite.getWidth(7),
						this.rootSprite.getHeight(7))) {
			this.rootSprite.setOffset(7, 0, 160);
			this.rootSprite.setFrame(7, 0);
		} else if (!hitbox.intersectsRect(0, 160, this.rootSprite.getWidth(7),
				this.rootSprite.getHeight(7))) {
			this.rootSprite.setFrame(7, 4);
			this.rootSprite.setOffset(7, 0, 160);
		}
		if (this.heldItem == 0 && this.rootSprite.getFrame(8) == 7
				&& hitbox.intersectsRect(160, 240 - this.rootSprite.getHeight(8),
						this.rootSprite.getWidth(8),
						this.rootSprite.getHeight(8))) {
			this.rootSprite.setOffset(8, 160, 240 - this.rootSprite.getHeight(8));
			this.rootSprite.setFrame(8, 3);
		} else if (!hitbox.intersectsRect(160, 240 - this.rootSprite.getHeight(8),
				this.rootSprite.getWidth(8), this.rootSprite.getHeight(8))) {
			this.rootSprite.setOffset(8, 160, 240 - this.rootSprite.getHeight(8));
			this.rootSprite.setFrame(8, 7);
		}
		// Element 12's hover only applies from stateA 14, at the same point buildMainLayout moved
		// it to.
		if (SaveData.stateA >= 14) {
			this.coords = this.rootSprite.getBoundsRect(1, 0);
			if (this.heldItem == 0 && this.rootSprite.getFrame(12) == 5
					&& hitbox.intersectsRect(this.coords[0] + this.coords[2] / 3,
							this.rootSprite.getOffsetY(2)
									+ this.rootSprite.getHeight(12),
							this.rootSprite.getWidth(12),
							this.rootSprite.getHeight(12))) {
				this.rootSprite.setOffset(12, this.coords[0] + this.coords[2] / 3,
						this.rootSprite.getOffsetY(2)
								+ this.rootSprite.getHeight(12));
				this.rootSprite.setFrame(12, 1);
			} else if (!hitbox.intersectsRect(this.coords[0] + this.coords[2] / 3,
					this.rootSprite.getOffsetY(2)
							+ this.rootSprite.getHeight(12),
					this.rootSprite.getWidth(12),
					this.rootSprite.getHeight(12))) {
				this.rootSprite.setOffset(12, this.coords[0] + this.coords[2] / 3,
						this.rootSprite.getOffsetY(2)
								+ this.rootSprite.getHeight(12));
				this.rootSprite.setFrame(12, 5);
			}
		}
		this.handleScriptSteps();
		// Presses of input 18 are handled only outside stateA 5, with no item box or dialog up and
		// busy at 0. The phase switch runs first; afterwards any phase other than 0 ends the
		// update, so presses while a panel is opening or open never reach the scene hotspots.
		// Later blocks are skipped once handled is set, so earlier hotspots take priority.
		if (SaveData.stateA != 5 && !this.itemBox.isVisible() && !this.dialogBox.isVisible() && this.busy == 0
				&& this.input.isPressed(18)) {
			boolean handled = false;
			switch (this.phase) {
			// In phase 0 with nothing held, map element 0 starts the bag slide (phase 1) and map
			// element 1 starts the second panel's slide (phase 3).
			case 0: {
				if (this.heldItem == 0) {
					this.coords = this.mapLayer.getPixelRects(0);
					if (hitbox.intersectsRect(this.coords[0], this.coords[1], this.coords[2],
							this.coords[3])) {
						this.phase = 1;
						break;
					}
					this.coords = this.mapLayer.getPixelRects(1);
					if (hitbox.intersectsRect(this.coords[0], this.coords[1], this.coords[2],
							this.coords[3])) {
						this.phase = 3;
					}
				}
				break;
			}
			// In phase 2, map element 0 closes the bag. With an item held nothing else reacts.
			// Otherwise rect 0 pages forward and rect 1 back by three slots (slotBase 12 with tier
			// >= 1 goes back to 9), and rects 3 to 5 pick up a slot's item.
			case 2: {
				this.coords = this.mapLayer.getPixelRects(0);
				if (hitbox.intersectsRect(this.coords[0], this.coords[1], this.coords[2],
						this.coords[3])) {
					this.phase = 0;
					handled = true;
					this.bagLayer.setVisible(false);
					break;
				}
				if (this.heldItem != 0)
					break;
				this.coords = this.bagLayer.getPixelRects(0);
				if (hitbox.intersectsRect(this.coords[0], this.coords[1], this.coords[2],
						this.coords[3])) {
					if (this.tier >= 1 && this.slotBase < 12) {
						this.slotBase += 3;
					}
					this.refreshBagSlots();
					break;
				}
				if (hitbox.intersectsRect(this.coords[5], this.coords[6], this.coords[7],
						this.coords[8])) {
					if (this.tier >= 1 && this.slotBase > 0
							&& this.slotBase < 12) {
						this.slotBase -= 3;
					} else if (this.tier >= 1 && this.slotBase > 0
							&& this.slotBase == 12) {
						this.slotBase = 9;
					}
					this.refreshBagSlots();
					break;
				}
				// The loop does not stop at a match, so if slot rects overlap, the last matching
				// nonempty slot wins.
				for (int j = 0; j < 3; ++j) {
					if (!hitbox.intersectsRect(this.coords[15 + j * 5],
							this.coords[16 + j * 5], this.coords[17 + j * 5],
							this.coords[18 + j * 5]) || SaveData.stateCounters[j
									+ this.slotBase] == 0)
						continue;
					this.heldItem = SaveData.stateCounters[j + this.slotBase];
					this.heldSlot = j;
					this.bagLayer.setOffset(3 + this.heldSlot,
							Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
					Engine.cursor.setVisible(false);
				}
				// A pick returns to phase 0 with the bag still visible. The other slot sprites get
				// frame 1, the panel frame 8 and both paging sprites frame 2, and updateBag then
				// moves the held sprite with the cursor.
				if (this.heldItem == 0)
					break;
				this.phase = 0;
				handled = true;
				for (int j = 0; j < 3; ++j) {
					if (j == this.heldSlot)
						continue;
					this.bagLayer.setFrame(j + 3, 1);
				}
				this.bagLayer.setFrame(0, 8);
				this.bagLayer.setFrame(1, 2);
				this.bagLayer.setFrame(2, 2);
				this.bagLayer.setOffset(3 + this.heldSlot, Engine.cursor.getOffsetX(0),
						Engine.cursor.getOffsetY(0));
				break;
			}
			// In phase 4, map element 1 closes the panel, sprite 1 opens the hud with spareSprite,
			// sprite 2 opens shopBox, and sprite 3 stores the slot and switches to scene 1.
			case 4: {
				this.coords = this.mapLayer.getPixelRects(1);
				if (hitbox.intersectsRect(this.coords[0], this.coords[1], this.coords[2],
						this.coords[3])) {
					this.phase = 0;
					handled = true;
					this.puzzleLayer.setVisible(false);
					break;
				}
				this.coords = this.puzzleLayer.getPixelRects(0);
				if (hitbox.intersectsRect(this.coords[15], this.coords[16], this.coords[17],
						this.coords[18])) {
					this.puzzleLayer.setVisible(false);
					this.hud.setVisible(true);
					this.spareSprite.setVisible(true);
					handled = true;
					this.phase = 0;
					break;
				}
				if (hitbox.intersectsRect(this.coords[20], this.coords[21], this.coords[22],
						this.coords[23])) {
					this.puzzleLayer.setVisible(false);
					this.shopBox.setVisible(true);
					handled = true;
					this.phase = 0;
					break;
				}
				if (!hitbox.intersectsRect(this.coords[25], this.coords[26],
						this.coords[27], this.coords[28]))
					break;
				Game.saveData.updateSlot();
				this.input.changeScene((short) 1);
				break;
			}
			}
			if (this.phase != 0)
				return;
			// A press anywhere while the hud or shopBox is up only closes it.
			if (!handled && this.hud != null && this.hud.isVisible()) {
				this.hud.setVisible(false);
				this.spareSprite.setVisible(false);
				handled = true;
			}
			if (!handled && this.shopBox.isVisible()) {
				this.shopBox.setVisible(false);
				handled = true;
			}
			if (!handled) {
				// The hotspot is a box the size of element 11 whose bottom edge is at the y of
				// bounds rect 15 of element 1. Holding item 7, 10, 15 or 17 there clears every
				// matching entry, drops the hold and sets flagB, and stateB is incremented once
				// per such press, which makes handleScriptSteps play the next page set. With any
				// other hold or none, the press shows string 247.
				this.coords = this.rootSprite.getBoundsRect(1, 15);
				if ((this.heldItem == 7 || this.heldItem == 10
						|| this.heldItem == 15 || this.heldItem == 17)
						&& hitbox.intersectsRect(this.coords[0],
								this.coords[1] - this.rootSprite.getHeight(11),
								this.rootSprite.getWidth(11),
								this.rootSprite.getHeight(11))) {
					for (int j = 0; j < SaveData.stateCounters.length; ++j) {
						if (this.heldItem != SaveData.stateCounters[j])
							continue;
						SaveData.stateCounters[j] = 0;
						this.heldItem = 0;
						this.bagLayer.setVisible(false);
						Engine.cursor.setVisible(true);
						SaveData.flagB = true;
						handled = true;
					}
					++SaveData.stateB;
					Engine.cursor.setVisible(true);
				} else if (hitbox.intersectsRect(this.coords[0], this.coords[1]
						- this.rootSprite.getHeight(11), this.rootSprite.getWidth(11),
						this.rootSprite.getHeight(11))) {
					handled = true;
					this.infoBox.setText(this.strings.get(247));
					this.infoTimer = 0;
					this.infoBox.setVisible(true);
				}
			}
			if (!handled) {
				// In element 4's rect, once stateB is 5 and achievements[1] is unset, item 27 goes
				// into the first empty entry, becomes newItem and sets the achievement. If every
				// entry is full, nothing is granted and the achievement stays unset. Before stateB
				// 5 the press shows string 189.
				this.coords = this.rootSprite.getPixelRects(4);
				if (this.heldItem == 0 && !this.shopBox.isVisible() && !this.hud.isVisible()
						&& !this.itemBox.isVisible() && SaveData.stateB == 5
						&& !SaveData.achievements[1]
						&& hitbox.intersectsRect(this.coords[0], this.coords[1], this.coords[2],
								this.coords[3])) {
					handled = true;
					for (int j = 0; j < SaveData.stateCounters.length; ++j) {
						if (SaveData.stateCounters[j] != 0)
							continue;
						SaveData.stateCounters[j] = 27;
						SaveData.newItem = 27;
						SaveData.achievements[1] = true;
						break;
					}
				} else if (this.heldItem == 0 && !this.shopBox.isVisible() && !this.hud.isVisible()
						&& !this.itemBox.isVisible() && SaveData.stateB != 5
						&& hitbox.intersectsRect(this.coords[0], this.coords[1], this.coords[2],
								this.coords[3])) {
					handled = true;
					this.infoBox.setText(this.strings.get(189));
					this.infoTimer = 0;
					this.infoBox.setVisible(true);
				}
			}
			if (!handled) {
				// In bounds rect 1 of element 1 at stateA 9, holding item 2 swaps it for item 3:
				// every entry equal to 2 is cleared, then 3 goes into the first empty entry and
				// into newItem. With nothing held, stateA 9 shows string 188 and stateA below 9
				// shows string 187.
				this.coords = this.rootSprite.getBoundsRect(1, 1);
				if (!this.dialogBox.isVisible() && SaveData.stateA == 9
						&& hitbox.intersectsRect(this.coords[0], this.coords[1], this.coords[2],
								this.coords[3])) {
					if (this.heldItem == 2) {
						for (int j = 0; j < SaveData.stateCounters.length; ++j) {
							if (this.heldItem != SaveData.stateCounters[j])
								continue;
							SaveData.stateCounters[j] = 0;
							Engine.cursor.setVisible(true);
							this.bagLayer.setVisible(false);
							this.heldItem = 0;
							this.heldSlot = 0;
							handled = true;
						}
						for (int j = 0; j < SaveData.stateCounters.length; ++j) {
							if (SaveData.stateCounters[j] != 0)
								continue;
							SaveData.stateCounters[j] = 3;
							SaveData.newItem = 3;
							break;
						}
						Engine.cursor.setVisible(true);
					} else if (this.heldItem == 0 && SaveData.stateA == 9) {
						this.infoBox.setText(this.strings.get(188));
						this.infoTimer = 0;
						this.infoBox.setVisible(true);
					}
				} else if (this.heldItem == 0 && !this.dialogBox.isVisible()
						&& SaveData.stateA <= 9 && hitbox.intersectsRect(this.coords[0],
								this.coords[1], this.coords[2], this.coords[3])) {
					handled = true;
					this.infoBox.setText(this.strings.get(187));
					this.infoTimer = 0;
					this.infoBox.setVisible(true);
				}
			}
			if (!handled) {
				// From stateA 14, except 101, pressing element 12's spot switches to scene 14.
				this.coords = this.rootSprite.getBoundsRect(1, 0);
				if (SaveData.stateA >= 14 && SaveData.stateA != 101
						&& hitbox.intersectsRect(this.coords[0] + this.coords[2] / 3,
								this.rootSprite.getOffsetY(2)
										+ this.rootSprite.getHeight(12),
								this.rootSprite.getWidth(12),
								this.rootSprite.getHeight(12))) {
					input.changeScene((short) 14);
					handled = true;
				}
			}
			if (!handled) {
				// In bounds rect 3 of element 1 with no panel up, holding item 4 sets stateA 12
				// and removes that item. At stateA 12 or 13 the press shows string 190 and sets
				// busy, which blocks presses until updateInfoTimer switches to scene 28. Below 12
				// it only shows string 190.
				this.coords = this.rootSprite.getBoundsRect(1, 3);
				if (!this.shopBox.isVisible() && !this.hud.isVisible() && !this.itemBox.isVisible()
						&& !this.puzzleLayer.isVisible()
						&& !this.dialogBox.isVisible()) {
					if (hitbox.intersectsRect(this.coords[0], this.coords[1], this.coords[2],
							this.coords[3])) {
						if (this.heldItem == 4) {
							SaveData.stateA = 12;
							for (int j = 0; j < SaveData.stateCounters.length; ++j) {
								if (this.heldItem != SaveData.stateCounters[j])
									continue;
								SaveData.stateCounters[j] = 0;
								this.heldItem = 0;
								Engine.cursor.setVisible(true);
								this.bagLayer.setVisible(false);
								handled = true;
							}
							Engine.cursor.setVisible(true);
						} else if (SaveData.stateA >= 12 && SaveData.stateA < 14
								&& SaveData.stateA != 101 && hitbox.intersectsRect(
										this.coords[0], this.coords[1],
										this.coords[2], this.coords[3])) {
							this.infoBox.setText(this.strings.get(190));
							this.infoTimer = 0;
							this.infoBox.setVisible(true);
							if (this.busy != 1) {
								this.busy = 1;
							}
							Engine.cursor.setVisible(false);
							handled = true;
						} else if (SaveData.stateA < 12 && hitbox.intersectsRect(
								this.coords[0], this.coords[1], this.coords[2],
								this.coords[3])) {
							this.infoBox.setText(this.strings.get(190));
							this.infoTimer = 0;
							this.infoBox.setVisible(true);
							handled = true;
						}
					}
				}
			}
			// Element 8's spot switches to scene 11 and element 7's to scene 13, both only with
			// nothing held and no panel up; element 7 also needs the bag hidden.
			if (!handled && this.heldItem == 0 && !this.shopBox.isVisible()
					&& !this.hud.isVisible() && !this.itemBox.isVisible()
					&& !this.dialogBox.isVisible()
					&& hitbox.intersectsRect(160, 240 - this.rootSprite.getHeight(8),
							this.rootSprite.getWidth(8),
							this.rootSprite.getHeight(8))) {
				input.changeScene((short) 11);
				handled = true;
			}
			if (!handled && this.heldItem == 0 && !this.shopBox.isVisible()
					&& !this.hud.isVisible() && !this.itemBox.isVisible()
					&& !this.dialogBox.isVisible() && !this.bagLayer.isVisible()
					&& hitbox.intersectsRect(0, 160, this.rootSprite.getWidth(7),
							this.rootSprite.getHeight(7))) {
				input.changeScene((short) 13);
				handled = true;
			}
			// A press that no hotspot took cancels the hold. The item stays in
			// SaveData.stateCounters, string 178 is shown and the bag closes.
			if (!handled && this.heldItem != 0) {
				this.heldItem = 0;
				this.infoBox.setText(this.strings.get(178));
				this.infoTimer = 0;
				this.infoBox.setVisible(true);
				this.bagLayer.setVisible(false);
				Engine.cursor.setVisible(true);
				handled = true;
			}
		}
		// Only one follow-up handler runs per frame, in the priority dialog, item note, info
		// timer, bag. So the info timeout pauses while the item note is up, and the held sprite
		// stops following the cursor while an info message shows.
		if (this.dialogBox.isVisible()) {
			this.handleDialogInput();
		} else {
			this.arrowLayer.setVisible(false);
			this.dialogLine.setVisible(false);
			if (this.itemBox.isVisible()) {
				this.handleNoteInput();
			} else if (this.infoBox.isVisible()) {
				this.updateInfoTimer();
			} else if (this.bagLayer.isVisible()) {
				this.updateBag();
			}
		}
	}

	/**
	 * Redraws the three visible slots from stateCounters[slotBase] to [slotBase + 2], so slotBase
	 * 12 needs at least 15 entries. Each code from 1 to 29 selects its own sprite source, with
	 * both ids rising by one per code. Code 0 reuses code 1's source with 1 instead of 0 as the
	 * fourth argument, and any other code leaves the slot sprite unchanged.
	 */
	public void refreshBagSlots() {
		for (int j = 0; j < 3; ++j) {
			switch (SaveData.stateCounters[j + this.slotBase]) {
			case 0: {
				this.bagLayer.placeSprite(j + 3, 4260, 4150, 1, 0, 0);
				break;
			}
			case 1: {
				this.bagLayer.placeSprite(j + 3, 4260, 4150, 0, 0, 0);
				break;
			}
			case 2: {
				this.bagLayer.placeSprite(j + 3, 4261, 4151, 0, 0, 0);
				break;
			}
			case 3: {
				this.bagLayer.placeSprite(j + 3, 4262, 4152, 0, 0, 0);
				break;
			}
			case 4: {
				this.bagLayer.placeSprite(j + 3, 4263, 4153, 0, 0, 0);
				break;
			}
			case 5: {
				this.bagLayer.placeSprite(j + 3, 4264, 4154, 0, 0, 0);
				break;
			}
			case 6: {
				this.bagLayer.placeSprite(j + 3, 4265, 4155, 0, 0, 0);
				break;
			}
			case 7: {
				this.bagLayer.placeSprite(j + 3, 4266, 4156, 0, 0, 0);
				break;
			}
			case 8: {
				this.bagLayer.placeSprite(j + 3, 4267, 4157, 0, 0, 0);
				break;
			}
			case 9: {
				this.bagLayer.placeSprite(j + 3, 4268, 4158, 0, 0, 0);
				break;
			}
			case 10: {
				this.bagLayer.placeSprite(j + 3, 4269, 4159, 0, 0, 0);
				break;
			}
			case 11: {
				this.bagLayer.placeSprite(j + 3, 4270, 4160, 0, 0, 0);
				break;
			}
			case 12: {
				this.bagLayer.placeSprite(j + 3, 4271, 4161, 0, 0, 0);
				break;
			}
			case 13: {
				this.bagLayer.placeSprite(j + 3, 4272, 4162, 0, 0, 0);
				break;
			}
			case 14: {
				this.bagLayer.placeSprite(j + 3, 4273, 4163, 0, 0, 0);
				break;
			}
			case 15: {
				this.bagLayer.placeSprite(j + 3, 4274, 4164, 0, 0, 0);
				break;
			}
			case 16: {
				this.bagLayer.placeSprite(j + 3, 4275, 4165, 0, 0, 0);
				break;
			}
			case 17: {
				this.bagLayer.placeSprite(j + 3, 4276, 4166, 0, 0, 0);
				break;
			}
			case 18: {
				this.bagLayer.placeSprite(j + 3, 4277, 4167, 0, 0, 0);
				break;
			}
			case 19: {
				this.bagLayer.placeSprite(j + 3, 4278, 4168, 0, 0, 0);
				break;
			}
			case 20: {
				this.bagLayer.placeSprite(j + 3, 4279, 4169, 0, 0, 0);
				break;
			}
			case 21: {
				this.bagLayer.placeSprite(j + 3, 4280, 4170, 0, 0, 0);
				break;
			}
			case 22: {
				this.bagLayer.placeSprite(j + 3, 4281, 4171, 0, 0, 0);
				break;
			}
			case 23: {
				this.bagLayer.placeSprite(j + 3, 4282, 4172, 0, 0, 0);
				break;
			}
			case 24: {
				this.bagLayer.placeSprite(j + 3, 4283, 4173, 0, 0, 0);
				break;
			}
			case 25: {
				this.bagLayer.placeSprite(j + 3, 4284, 4174, 0, 0, 0);
				break;
			}
			case 26: {
				this.bagLayer.placeSprite(j + 3, 4285, 4175, 0, 0, 0);
				break;
			}
			case 27: {
				this.bagLayer.placeSprite(j + 3, 4286, 4176, 0, 0, 0);
				break;
			}
			case 28: {
				this.bagLayer.placeSprite(j + 3, 4287, 4177, 0, 0, 0);
				break;
			}
			case 29: {
				this.bagLayer.placeSprite(j + 3, 4288, 4178, 0, 0, 0);
			}
			}
		}
		// Nonempty slots are then centred in their rect and set to frame 0. For example, slot j =
		// 1 reads rect 4 at coords[20] to coords[23] and lands at x coords[20] + coords[22] / 2.
		// Empty slots keep their earlier offset and frame.
		this.coords = this.bagLayer.getPixelRects(0);
		for (int j = 0; j < 3; ++j) {
			if (SaveData.stateCounters[j + this.slotBase] == 0)
				continue;
			this.bagLayer.setOffset(j + 3,
					this.coords[(j + 3) * 5] + this.coords[(j + 3) * 5 + 2] / 2,
					this.coords[(j + 3) * 5 + 1]
							+ this.coords[(j + 3) * 5 + 3] / 2);
			this.bagLayer.setFrame(j + 3, 0);
		}
	}

	/**
	 * Sets notePanel element 0 and itemBox entry 0 from SaveData.newItem. Code n from 1 to 29 uses
	 * the same sprite source as refreshBagSlots and string 148 + n, so code 27 gives string 175,
	 * and code 0 is treated like code 1. The sprite is then centred in bounds rect 2 of element 1.
	 */
	public void refreshNoteText() {
		switch (SaveData.newItem) {
		case 0: {
			this.notePanel.placeSprite(0, 4260, 4150, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(149));
			break;
		}
		case 1: {
			this.notePanel.placeSprite(0, 4260, 4150, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(149));
			break;
		}
		case 2: {
			this.notePanel.placeSprite(0, 4261, 4151, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(150));
			break;
		}
		case 3: {
			this.notePanel.placeSprite(0, 4262, 4152, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(151));
			break;
		}
		case 4: {
			this.notePanel.placeSprite(0, 4263, 4153, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(152));
			break;
		}
		case 5: {
			this.notePanel.placeSprite(0, 4264, 4154, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(153));
			break;
		}
		case 6: {
			this.notePanel.placeSprite(0, 4265, 4155, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(154));
			break;
		}
		case 7: {
			this.notePanel.placeSprite(0, 4266, 4156, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(155));
			break;
		}
		case 8: {
			this.notePanel.placeSprite(0, 4267, 4157, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(156));
			break;
		}
		case 9: {
			this.notePanel.placeSprite(0, 4268, 4158, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(157));
			break;
		}
		case 10: {
			this.notePanel.placeSprite(0, 4269, 4159, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(158));
			break;
		}
		case 11: {
			this.notePanel.placeSprite(0, 4270, 4160, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(159));
			break;
		}
		case 12: {
			this.notePanel.placeSprite(0, 4271, 4161, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(160));
			break;
		}
		case 13: {
			this.notePanel.placeSprite(0, 4272, 4162, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(161));
			break;
		}
		case 14: {
			this.notePanel.placeSprite(0, 4273, 4163, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(162));
			break;
		}
		case 15: {
			this.notePanel.placeSprite(0, 4274, 4164, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(163));
			break;
		}
		case 16: {
			this.notePanel.placeSprite(0, 4275, 4165, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(164));
			break;
		}
		case 17: {
			this.notePanel.placeSprite(0, 4276, 4166, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(165));
			break;
		}
		case 18: {
			this.notePanel.placeSprite(0, 4277, 4167, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(166));
			break;
		}
		case 19: {
			this.notePanel.placeSprite(0, 4278, 4168, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(167));
			break;
		}
		case 20: {
			this.notePanel.placeSprite(0, 4279, 4169, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(168));
			break;
		}
		case 21: {
			this.notePanel.placeSprite(0, 4280, 4170, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(169));
			break;
		}
		case 22: {
			this.notePanel.placeSprite(0, 4281, 4171, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(170));
			break;
		}
		case 23: {
			this.notePanel.placeSprite(0, 4282, 4172, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(171));
			break;
		}
		case 24: {
			this.notePanel.placeSprite(0, 4283, 4173, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(172));
			break;
		}
		case 25: {
			this.notePanel.placeSprite(0, 4284, 4174, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(173));
			break;
		}
		case 26: {
			this.notePanel.placeSprite(0, 4285, 4175, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(174));
			break;
		}
		case 27: {
			this.notePanel.placeSprite(0, 4286, 4176, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(175));
			break;
		}
		case 28: {
			this.notePanel.placeSprite(0, 4287, 4177, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(176));
			break;
		}
		case 29: {
			this.notePanel.placeSprite(0, 4288, 4178, 0, 0, 0);
			this.itemBox.setItemText(0, this.strings.get(177));
		}
		}
		this.coords = this.notePanel.getBoundsRect(1, 2);
		this.notePanel.setOffset(0, this.coords[0] + this.coords[2] / 2,
				this.coords[1] + this.coords[3] / 2);
	}
}
