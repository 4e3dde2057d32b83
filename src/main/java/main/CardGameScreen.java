/*
 * Runs one interactive scene: a sprite backdrop, a card tray and a three-button menu tray that
 * slide up from two bottom corner slots, and text panels for short messages, paged dialog and
 * newly gained items. Each update refreshes backdrop frames from SaveData, steps any tray slide,
 * pages dialog in handleStepDialog, then passes a press of key 18 down a chain of checks in which
 * the first match sets handled and the rest do nothing. SaveData.stateCounters is the card
 * inventory that the tray pages through three at a time and that the checks take cards from and
 * add cards to.
 */
package main;

import javax.microedition.lcdui.Graphics;

public class CardGameScreen extends WidgetScreen {

    /**
     * Scratch array reassigned to whatever rectangle list the latest getBoundsRect or
     * getPixelRects call returned; every read in this class follows such a call in the same
     * method, so its initial size is never used.
     */
    int[] bounds = new int[5];
    /**
     * Never passed to addWidget, so paint draws it; spareSprite is shown and hidden together with
     * it.
     */
    StatusPanel infoPanel;
    TextPanel infoBox;
    TextPanel itemBox;
    TextPanel sayBox;
    TextPanel bookBox;
    /**
     * Shows the icon of the pending item while itemBox is open; showPromptForState replaces its
     * sprite 0 and centers it.
     */
    SpriteLayer iconLayer;
    /**
     * Single sprite shown beside the dialog box; each dialog page in handleStepDialog sets its
     * frame or replaces its sprite.
     */
    SpriteLayer hintLayer;
    SpriteLayer dialogLine;
    /**
     * Two corner buttons: slot 0 opens and closes the card tray (cardLayer), slot 1 the menu tray
     * (pointerLayer).
     */
    SpriteLayer slotLayer;
    /**
     * Card tray: sprite 0 is the panel, sprites 1 and 2 the row-scroll buttons, sprites 3 to 5 the
     * three visible cards.
     */
    SpriteLayer cardLayer;
    /**
     * Menu tray: sprite 0 is the panel and sprites 1 to 3 the buttons that open the status panel,
     * open bookBox, or save and change scene.
     */
    SpriteLayer pointerLayer;
    /**
     * Value of the card being dragged, 0 when the hand is empty; values come from the nonzero
     * entries of SaveData.stateCounters.
     */
    int heldCard = 0;
    /**
     * Visible position (0 to 2) the held card was picked from; its sprite is cardLayer sprite 3 +
     * heldSlot, which follows the cursor.
     */
    int heldSlot = 0;
    int spareCounter = 0;
    /**
     * How far the card tray panel has been revealed; animateCardReturn turns it and slideBottom
     * into the panel's clip rectangle.
     */
    int slideOffset;
    int slideBottom;
    /**
     * Tray state: 0 idle, 1 card tray sliding in, 2 card tray open, 3 menu tray sliding in, 4 menu
     * tray open. Phases 1 and 3 advance on their own each frame; 2 and 4 wait for a press.
     */
    int phase = 0;
    /**
     * Reveal progress for the menu tray, the pointerLayer counterpart of slideOffset and
     * slideBottom.
     */
    int slideOffsetV;
    int slideBottomV;
    /**
     * Inventory index of the first visible card; it moves in steps of 3 between 0 and 12, so
     * layoutCards reads indices up to 14.
     */
    int rowOffset = 0;
    /**
     * Time summed from tickDelta since the scroll buttons were last put back at their layout
     * rectangles.
     */
    int hintTimer = 0;
    /**
     * 1-based page of the current dialog sequence; every sequence in handleStepDialog shares it
     * and each closing page resets it to 1.
     */
    int stepIndex = 1;
    /**
     * Set to 1 by the stateA 101 click; while set, update ignores presses, and tickMessage changes
     * to scene 30 when the following message expires.
     */
    int miniGamePending = 0;
    /**
     * True once the current page's text and frames are loaded, so they are not reloaded every
     * frame; a press at the bottom of the text clears it so the next page loads.
     */
    boolean stepBusy = false;
    /**
     * 1 to 4 for the highest of inventory indices 3, 6, 9, 12 that holds a card, else 0; set when
     * the card tray finishes opening. Any value from 1 up enables row scrolling.
     */
    int tier = 0;
    /**
     * Time the current infoBox message has been shown; every path that shows a message resets it
     * to 0.
     */
    public int messageTimer;

    public CardGameScreen() {
        Game.instance.loadFont(0);
        Game.instance.loadFont(1);
        // infoPanel has no initializer, so this normally creates it; buildContent reads its
        // rectangles to place spareSprite.
        if (infoPanel == null) {
            infoPanel = new StatusPanel();
        }
    }
    
    @Override
    public void buildMainLayout() {
        // White, filled backdrop with room for 9 sprites; the calls below fill slots 0 to 8 in
        // order, which is how later setFrame calls address sprites 4 to 8.
        rootSprite = new SpriteLayer();
        rootSprite.setBackColor(0xFFFFFF);
        rootSprite.setFillBackground(true);
        rootSprite.allocate(9);
        rootSprite.addSprite(4300, 4186, 0, 160, 120);
        rootSprite.addSprite(4300, 4186, 4, 160, 120);
        // Each getBoundsRect call reads an anchor from sprites already added so the next sprite is
        // placed relative to them, so the order of adds and reads matters.
        bounds = rootSprite.getBoundsRect(1, 0);
        rootSprite.addSprite(4214, 4104, 0, 160, 120);
        bounds = rootSprite.getBoundsRect(1, 1);
        rootSprite.addSprite(4299, 4185, 10, 160, 120);
        bounds = rootSprite.getBoundsRect(2, 5);
        rootSprite.addSprite(4214, 4104, 2, bounds[0], bounds[1]);
        bounds = rootSprite.getBoundsRect(2, 6);
        rootSprite.addSprite(4213, 4103, 0, bounds[0], bounds[1]);
        // Sprite 6 is bottom-anchored at x 160; update uses the rectangle at 160, 240 minus its
        // height, with its width and height, both for hover and for the scene-12 click.
        rootSprite.addAnimation(4249, 4139, 7, 160, 240 - rootSprite.getHeight(6));
        bounds = rootSprite.getBoundsRect(2, 7);
        rootSprite.addSprite(4214, 4104, 4, bounds[0], bounds[1]);
        bounds = rootSprite.getBoundsRect(1, 15);
        // Sprite 8 is placed at the anchor from getBoundsRect(1, 15); update reuses that anchor to
        // build a hit rectangle of this sprite's size that ends at the anchor's y.
        rootSprite.addAnimation(4308, 4194, 0, bounds[0], bounds[1]);
        addWidget(rootSprite);
        iconLayer = new SpriteLayer();
        iconLayer.allocate(2);
        iconLayer.addSprite(4260, 4150, 0, 160, 120);
        iconLayer.addSprite(3075, 3072, 13, 160, 120);
        iconLayer.setDepth(60);
        iconLayer.setVisible(false);
        addWidget(iconLayer);
        hintLayer = new SpriteLayer();
        hintLayer.allocate(1);
        hintLayer.addSprite(4313, 4199, 4, 0, 0);
        hintLayer.setDepth(60);
        hintLayer.setVisible(false);
        addWidget(hintLayer);
        dialogLine = new SpriteLayer();
        dialogLine.allocate(1);
        dialogLine.addSprite(3075, 3072, 14, 160, 0);
        dialogLine.setDepth(61);
        dialogLine.setVisible(false);
        addWidget(dialogLine);
        slotLayer = new SpriteLayer();
        slotLayer.allocate(2);
        slotLayer.addSprite(4306, 4192, 0, 0, 0);
        slotLayer.addSprite(4306, 4192, 1, 0, 0);
        // Taking the offset as the sprite's center, as layoutCards also does, half the width and
        // height put slot 0 flush with the bottom-left corner; a 40 by 30 sprite gets (20, 225).
        slotLayer.setOffset(0, slotLayer.getWidth(0) / 2, 240 - slotLayer.getHeight(0) / 2);
        // Mirror of slot 0 at the right edge: the same 40-pixel width gives x = 320 - 20 = 300.
        slotLayer.setOffset(1, 320 - slotLayer.getWidth(1) / 2, 240 - slotLayer.getHeight(1) / 2);
        cardLayer = new SpriteLayer();
        cardLayer.allocate(13);
        // The tray panel starts at slot 0's position; animateCardReturn clips it so it is revealed
        // upward from there.
        cardLayer.addSprite(4306, 4192, 4, slotLayer.getOffsetX(0), slotLayer.getOffsetY(0));
        // Rectangle list with five ints per entry: entry k starts at index 5k, and its first four
        // values are used as x, y, width and height.
        bounds = cardLayer.getPixelRects(0);
        // Sprites 1 and 2 sit at entries 0 and 1, the same rectangles that update hit-tests to
        // scroll rows forward and back.
        cardLayer.addAnimation(4306, 4192, 2, bounds[0], bounds[1]);
        cardLayer.addAnimation(4306, 4192, 2, bounds[5], bounds[6]);
        // Sprites 3 to 5 are the three visible card positions at entries 3 to 5, shifted right by
        // a sixth of the width; layoutCards re-centers the occupied ones.
        cardLayer.addSprite(4260, 4150, 1, bounds[15] + bounds[17] / 6, bounds[16]);
        cardLayer.addSprite(4260, 4150, 1, bounds[20] + bounds[22] / 6, bounds[21]);
        cardLayer.addSprite(4260, 4150, 1, bounds[25] + bounds[27] / 6, bounds[26]);
        cardLayer.setVisible(false);
        addWidget(cardLayer);
        pointerLayer = new SpriteLayer();
        pointerLayer.allocate(20);
        // Menu panel starts at slot 1's position and is revealed by animateSlide.
        pointerLayer.addSprite(4306, 4192, 4, slotLayer.getOffsetX(1), slotLayer.getOffsetY(1));
        bounds = pointerLayer.getPixelRects(0);
        // Buttons are centered on entries 3 to 5, the same entries that update case 4 hit-tests.
        pointerLayer.addSprite(4301, 4187, 0, bounds[15] + bounds[17] / 2, bounds[16] + bounds[18] / 2);
        pointerLayer.addSprite(4302, 4188, 0, bounds[20] + bounds[22] / 2, bounds[21] + bounds[23] / 2);
        pointerLayer.addSprite(4303, 4189, 0, bounds[25] + bounds[27] / 2, bounds[26] + bounds[28] / 2);
        pointerLayer.setVisible(false);
        addWidget(pointerLayer);
        addWidget(slotLayer);
    }
    
    @Override
    public void paint(Graphics g) {
        // The status panel is drawn only here, since it is never added as a widget.
        if (infoPanel != null && infoPanel.isVisible()) {
            infoPanel.draw(g);
        }
    }

    @Override
    public void buildSecondaryLayout() {
    }

    @Override
    public void buildContent() {
        // Single-item text overlay placed on the status panel's first rectangle; it is shown and
        // hidden together with infoPanel.
        spareSprite = new TextPanel();
        tempBounds = infoPanel.getPixelRects(0);
        spareSprite.setItemCapacity(1);
        spareSprite.setItemStyle(0, 0);
        spareSprite.addItemWithSize(strings.get(36), tempBounds[0], tempBounds[1], tempBounds[2], tempBounds[3]);
        spareSprite.setDepth(61);
        spareSprite.setVisible(false);
        addWidget(spareSprite);
        infoBox = new TextPanel();  
        infoBox.layoutAt(9, 160, 0);  
        // Placeholder text; every path that shows infoBox sets its message first and resets
        // messageTimer.
        infoBox.setText("This is Info Box.");
        infoBox.setVisible(false);  
        addWidget(infoBox);
        sayBox = new TextPanel();
        sayBox.layoutAt(10, 160, 0);
        sayBox.setText("Say it!");
        sayBox.setShowScrollbar(true);
        sayBox.setVisible(false);
        addWidget(sayBox);
        itemBox = new TextPanel();  
        itemBox.setItemCapacity(2);  
        itemBox.layoutCentered(11);  
        // showPromptForState replaces item 0's text with the pending item's name; item 1 keeps
        // this fixed text.
        itemBox.setItemText(0, "Item Book1");
        itemBox.setItemText(1, strings.get(148));
        itemBox.setItemCount(2);  
        itemBox.setVisible(false);  
        addWidget(itemBox);
        bookBox = new TextPanel();  
        bookBox.setItemCapacity(1);  
        bookBox.layoutCentered(0);  
        bookBox.setItemText(0, strings.get(27));
        bookBox.setText(strings.get(261));
        bookBox.setItemCount(1);  
        bookBox.setShowScrollbar(true);  
        bookBox.setVisible(false);
        addWidget(bookBox);
        Engine.cursor.setVisible(true);
    }
    
    /**
     * Runs each frame while sayBox is visible: hides the other panels, gives sayBox focus and
     * shows the dialog sprites, then handles scrolling.
     */
    public void handleSayInput() {
        infoBox.setVisible(false);  
        infoPanel.setVisible(false);
        spareSprite.setVisible(false);
        cardLayer.setVisible(false);  
        sayBox.setFocus(true);
        hintLayer.setVisible(true);
        dialogLine.setVisible(true);
        boolean handled = false;
        // handled allows at most one scroll per frame; key 17 is tested first, so it wins when
        // both keys are pressed.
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
     * Runs each frame while itemBox is visible, refreshing the icon and name for SaveData.newItem;
     * key 18 closes the prompt and clears newItem.
     */
    public void handleItemInput() {
        if (itemBox.isVisible()) {
            infoBox.setVisible(false);
            infoPanel.setVisible(false);
            cardLayer.setVisible(false);
            iconLayer.setVisible(true);
            showPromptForState();
            if (input.isPressed(18)) {
                infoBox.setVisible(false);
                itemBox.setVisible(false);
                iconLayer.setVisible(false);
                // Item 4 is stored only on confirmation, in the first empty inventory slot, then
                // saved. If no slot is empty nothing is stored, yet newItem is still cleared
                // below.
                if (SaveData.newItem == 4) {
                    for (int i = 0; i < SaveData.stateCounters.length; i++) {
                        if (SaveData.stateCounters[i] == 0) {
                            SaveData.stateCounters[i] = 4;
                            SaveData.newItem = 0;
                            Game.saveData.updateSlot();
                            infoBox.setText(strings.get(199));
                            messageTimer = 0;
                            infoBox.setVisible(true);
                            Engine.cursor.setVisible(true);  
                            break;
                        }
                    }
                } else if (SaveData.newItem == 2) {
                    // Confirming item 2 moves stateA to 8, which starts the eight-page dialog in
                    // handleStepDialog.
                    SaveData.stateA = 8;
                }
                SaveData.newItem = 0;
                Engine.cursor.setVisible(true);
            }
        } else {
            itemBox.setVisible(false);
        }
    }
    
    /**
     * Hides the message once more than 3000 units of tickDelta have built up; at 50 per frame that
     * is the 61st frame, since 60 x 50 = 3000 is not over the limit.
     */
    public void tickMessage() {
        messageTimer += tickDelta;
        if (messageTimer > 3000) {
            infoBox.setVisible(false);
            messageTimer = 0;
            // The message shown after the stateA 101 click leads into scene 30 when it closes.
            if (miniGamePending == 1) {
                miniGamePending = 0;
                input.changeScene((short) 30);
            }
        }
    }
    
    /**
     * Runs each frame while the card tray is visible and no dialog, item prompt or message is
     * showing.
     */
    public void tickCards() {
        // A held card's sprite follows the cursor position every frame, with the cursor hidden in
        // its place.
        if (heldCard != 0) {
            Engine.cursor.setVisible(false);  
            cardLayer.setOffset(3 + heldSlot, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));  
        } else {  
            // Frame 2 marks a scroll button whose press changes nothing under update's rules: both
            // buttons at tier 0, the back button (sprite 2) at row 0, and the forward button
            // (sprite 1) at row 12.
            if (rowOffset == 0) {
                if (tier == 0) {
                    cardLayer.setFrame(1, 2);
                    cardLayer.setFrame(2, 2);
                } else {
                    cardLayer.setFrame(1, 0);
                    cardLayer.setFrame(2, 2);
                }
            } else if (rowOffset >= 3 && rowOffset < 12) {
                if (tier >= 1) {  
                    cardLayer.setFrame(1, 0);
                    cardLayer.setFrame(2, 1);
                }
            } else if (rowOffset == 12) {
                if (tier >= 1) {
                    cardLayer.setFrame(2, 1);
                    cardLayer.setFrame(1, 2);
                }
            }
        }
        // Every 600 units the scroll buttons are put back at their layout rectangles, entries 0
        // and 1.
        if (hintTimer > 600) {
            bounds = cardLayer.getPixelRects(0);
            cardLayer.setOffset(1, bounds[0], bounds[1]);
            cardLayer.setOffset(2, bounds[5], bounds[6]);
            hintTimer = 0;
        }
        // The time is added after the check, so the first reset comes only after more than 600
        // have built up.
        hintTimer += tickDelta;
    }
    
    /**
     * Phase 1 step, called once per frame. The first call, while the tray is still hidden, packs
     * the inventory and resets the tray; each call then reveals a tenth more of the panel until it
     * is fully shown.
     */
    void animateCardReturn() {
        if (!cardLayer.isVisible()) {
            // move every card into the lowest free slot before it
            for (int i = SaveData.stateCounters.length - 1; i >= 0; i--) {
                // Working from the end downward packs every card to the front, but moved cards can
                // change order: [0, 0, 3, 4] becomes [4, 3, 0, 0].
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
            slideBottom = 0;
            heldCard = 0;
            heldSlot = 0;
            cardLayer.setFrame(0, 4);
            // Sets frame 1 on card sprites from index 3 on, one per inventory entry; layoutCards
            // switches the occupied visible ones to frame 0.
            for (int i = 0; i < SaveData.stateCounters.length; i++) {
                cardLayer.setFrame(i + 3, 1);
            }
            cardLayer.setVisible(true);
        }
        // Integer step of height / 10: a 95-pixel panel rises 9 pixels per call and is fully shown
        // on the 11th call, when 99 >= 95.
        slideOffset += cardLayer.getHeight(0) / 10;
        int[] clip = new int[4];
        // clip[0] stays 0; the top edge moves up by slideOffset and the height stays the full
        // panel height minus slideBottom, which stays 0 here.
        clip[1] = cardLayer.getOffsetY(0) - slideOffset;
        clip[2] = 320;
        clip[3] = cardLayer.getHeight(0) - slideBottom;
        cardLayer.setClipRect(0, clip);
        // Once the panel is fully shown: first row, tier from how far the packed inventory
        // reaches, empty hand, open phase.
        if (slideOffset >= cardLayer.getHeight(0)) {
            rowOffset = 0;
            layoutCards();  
            // Because cards are packed, a card at index 3, 6, 9 or 12 means more than that many
            // cards; 7 cards fill indices 0 to 6 and give tier 2.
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
            heldCard = 0;
            phase = 2;
        }
    }
    
    /**
     * Phase 3 counterpart of animateCardReturn for the menu tray: same reveal using slideOffsetV,
     * with the three buttons on frame 1 during the slide and frame 0 at the end, then phase 4.
     */
    void animateSlide() {
        if (!pointerLayer.isVisible()) {
            slideOffsetV = 0;
            slideBottomV = 0;
            for (int i = 1; i < 4; i++) {
                pointerLayer.setFrame(i, 1);
            }
            pointerLayer.setVisible(true);
        }
        slideOffsetV += pointerLayer.getHeight(0) / 10;  
        int[] clip = new int[4];
        clip[1] = pointerLayer.getOffsetY(0) - slideOffsetV;  
        clip[2] = 320;
        clip[3] = pointerLayer.getHeight(0) - slideBottomV;
        pointerLayer.setClipRect(0, clip);
        if (slideOffsetV >= pointerLayer.getHeight(0)) {  
            for (int i = 1; i < 4; i++) {  
                pointerLayer.setFrame(i, 0);  
            }
            phase = 4;  
        }
    }

    /**
     * Two chains of paged dialog: the first is chosen by stateA 6, 8 or 10, or else scoreA 1; the
     * second by stateB 1 to 4 while flagB is set. Each page loads when stepBusy is false, and key
     * 18 scrolls or, at the bottom, advances stepIndex. The closing step hides sayBox, resets
     * stepIndex and moves the story value on. The return after a press skips the second chain for
     * that frame.
     */
    public void handleStepDialog() {
        // stateA 6: one page, then stateA 7, at which backdrop entry 0 hands out item 2.
        if (SaveData.stateA == 6) {
            Engine.cursor.setVisible(false);
            sayBox.setVisible(true);
            if (!stepBusy) {
                switch (stepIndex) {
                    case 1:
                        sayBox.setText(strings.get(79));
                        hintLayer.setFrame(0, 4);
                        rootSprite.setFrame(8, 2);
                        stepBusy = true;
                        break;
                    case 2:
                        sayBox.setVisible(false);
                        stepIndex = 1;
                        stepBusy = false;
                        Engine.cursor.setVisible(true);
                        SaveData.stateA = 7;
                        break;
                }
            }
            // sayBox is visible here, so update's press chain ignores this same press.
            if (input.isPressed(18)) {
                // A page longer than the box takes several presses: each one scrolls until
                // atBottom, and the next press advances.
                if (sayBox.atBottom()) {
                    stepIndex++;
                    stepBusy = false;
                } else {
                    sayBox.scrollDown();
                }
                return;
            }
        } else if (SaveData.stateA == 8) {
            // stateA 8, set when item 2 is confirmed: eight pages, then stateA 9 and a closing
            // infoBox message.
            Engine.cursor.setVisible(false);
            sayBox.setVisible(true);
            if (!stepBusy) {
                switch (stepIndex) {
                    case 1: 
                        sayBox.setText(strings.get(80));
                        hintLayer.placeSprite(0, 4317, 4203, 2, 0, 0);
                        rootSprite.setFrame(7, 6);
                        stepBusy = true;
                        break;
                    case 2: {
                        sayBox.setText(strings.get(81));
                        hintLayer.placeSprite(0, 4313, 4199, 2, 0, 0);
                        rootSprite.setFrame(8, 2);
                        stepBusy = true;
                        break;
                    }
                    case 3: {
                        sayBox.setText(strings.get(82));
                        hintLayer.placeSprite(0, 4317, 4203, 5, 0, 0);
                        rootSprite.setFrame(7, 9);
                        stepBusy = true;
                        break;
                    }
                    case 4: {
                        sayBox.setText(strings.get(83));
                        hintLayer.setFrame(0, 3);
                        rootSprite.setFrame(7, 7);
                        stepBusy = true;
                        break;
                    }
                    case 5:  {
                        sayBox.setText(strings.get(84));
                        hintLayer.placeSprite(0, 4313, 4199, 2, 0, 0);
                        rootSprite.setFrame(8, 3);
                        stepBusy = true;
                        break;
                    }
                    case 6:  {
                        sayBox.setText(strings.get(85));
                        hintLayer.setFrame(0, 4);
                        rootSprite.setFrame(8, 3);
                        stepBusy = true;
                        break;
                    }
                    case 7: {
                        sayBox.setText(strings.get(86));
                        hintLayer.placeSprite(0, 4317, 4203, 4, 0, 0);
                        rootSprite.setFrame(7, 8);
                        stepBusy = true;
                        break;
                    }
                    case 8: {
                        sayBox.setText(strings.get(87));
                        hintLayer.placeSprite(0, 4313, 4199, 3, 0, 0);
                        rootSprite.setFrame(8, 2);
                        stepBusy = true;
                        break;
                    }
                    case 9: {
                        // The ninth step only closes the dialog; messageTimer restarts so the
                        // closing message lasts its full time.
                        sayBox.setVisible(false);
                        stepIndex = 1;
                        stepBusy = false;
                        SaveData.stateA = 9;
                        Engine.cursor.setVisible(true);
                        infoBox.setText(strings.get(88));
                        messageTimer = 0;
                        infoBox.setVisible(true);
                        break;
                    }
                }
            }
            if (input.isPressed(18)) {
                if (sayBox.atBottom()) {
                    stepIndex++;
                    stepBusy = false;
                } else {
                    sayBox.scrollDown();
                }
                return;
            }
        } else if (SaveData.stateA == 10) {
            // stateA 10, set when card 3 is used on backdrop entry 0: two pages, then stateA 101,
            // which arms the scene-30 click.
            Engine.cursor.setVisible(false);
            sayBox.setVisible(true);
            if (!stepBusy) {
                switch (stepIndex) {
                    case 1: {
                        sayBox.setText(strings.get(90));
                        hintLayer.placeSprite(0, 4317, 4203, 5, 0, 0);
                        rootSprite.setFrame(7, 9);
                        stepBusy = true;
                        break;
                    }
                    case 2: {
                        sayBox.setText(strings.get(91));
                        hintLayer.setFrame(0, 4);
                        rootSprite.setFrame(7, 8);
                        stepBusy = true;
                        break;
                    }
                    case 3: {
                        sayBox.setVisible(false);
                        stepIndex = 1;
                        stepBusy = false;
                        SaveData.stateA = 101;
                        Engine.cursor.setVisible(true);
                        break;
                    }
                }
            }
            if (input.isPressed(18)) {
                if (sayBox.atBottom()) {
                    stepIndex++;
                    stepBusy = false;
                } else {
                    sayBox.scrollDown();
                }
                return;
            }
        } else if (SaveData.scoreA == 1) {
            // Reached only when stateA is none of 6, 8 or 10: one page, then scoreA 2, which
            // enables the card-5 trade.
            Engine.cursor.setVisible(false);
            sayBox.setVisible(true);
            if (!stepBusy) {
                switch (stepIndex) {
                    case 1: {
                        sayBox.setText(strings.get(92));
                        hintLayer.placeSprite(0, 4317, 4203, 3, 0, 0);
                        rootSprite.setFrame(8, 3);
                        stepBusy = true;
                        break;
                    }
                    case 2: {
                        sayBox.setVisible(false);
                        stepIndex = 1;
                        stepBusy = false;
                        SaveData.scoreA = 2;
                        Engine.cursor.setVisible(true);
                        break;
                    }
                }
            }
            if (input.isPressed(18)) {
                if (sayBox.atBottom()) {
                    stepIndex++;
                    stepBusy = false;
                } else {
                    sayBox.scrollDown();
                }
                return;
            }
        }
        // Second chain, reached in any frame without a press in the first chain; flagB is set when
        // card 7, 10, 15 or 17 is handed in, and stateB counts those hand-ins.
        if (SaveData.flagB && SaveData.stateB == 1) {
            Engine.cursor.setVisible(false);
            sayBox.setVisible(true);
            if (!stepBusy) {
                switch (stepIndex) {
                    case 1: {
                        sayBox.setText(strings.get(101));
                        hintLayer.setFrame(0, 4);
                        rootSprite.setFrame(8, 5);
                        stepBusy = true;
                        break;
                    }
                    case 2: {
                        sayBox.setVisible(false);
                        stepIndex = 1;
                        stepBusy = false;
                        rootSprite.setFrame(8, 0);
                        // Clearing flagB ends the sequence without changing stateB; the next
                        // hand-in raises stateB and selects the next sequence.
                        SaveData.flagB = false;
                        Engine.cursor.setVisible(true);
                        break;
                    }
                }
            }
            if (input.isPressed(18)) {
                if (sayBox.atBottom()) {
                    stepIndex++;
                    stepBusy = false;
                } else {
                    sayBox.scrollDown();
                }
                return;
            }
        } else if (SaveData.flagB && SaveData.stateB == 2) {
            Engine.cursor.setVisible(false);
            sayBox.setVisible(true);
            if (!stepBusy) {
                switch (stepIndex) {
                    case 1: {
                        sayBox.setText(strings.get(128));
                        hintLayer.setFrame(0, 2);
                        rootSprite.setFrame(8, 0);
                        stepBusy = true;
                        break;
                    }
                    case 2: {
                        sayBox.setVisible(false);
                        stepIndex = 1;
                        stepBusy = false;
                        rootSprite.setFrame(8, 0);
                        SaveData.flagB = false;
                        Engine.cursor.setVisible(true);
                        break;
                    }
                }
            }
            if (input.isPressed(18)) {
                if (sayBox.atBottom()) {
                    stepIndex++;
                    stepBusy = false;
                } else {
                    sayBox.scrollDown();
                }
                return;
            }
        } else if (SaveData.flagB && SaveData.stateB == 3) {
            Engine.cursor.setVisible(false);
            sayBox.setVisible(true);
            if (!stepBusy) {
                switch (stepIndex) {
                    case 1: {
                        sayBox.setText(strings.get(116));
                        hintLayer.setFrame(0, 7);
                        rootSprite.setFrame(8, 1);
                        stepBusy = true;
                        break;
                    }
                    case 2: {
                        sayBox.setVisible(false);
                        stepIndex = 1;
                        stepBusy = false;
                        rootSprite.setFrame(8, 0);
                        SaveData.flagB = false;
                        Engine.cursor.setVisible(true);
                        break;
                    }
                }
            }
            if (input.isPressed(18)) {
                if (sayBox.atBottom()) {
                    stepIndex++;
                    stepBusy = false;
                } else {
                    sayBox.scrollDown();
                }
                return;
            }
        } else if (SaveData.flagB && SaveData.stateB == 4) {
            // stateB 4: three pages, then stateB 5, at which backdrop rectangle (2, 6) hands out
            // card 28 once.
            Engine.cursor.setVisible(false);
            sayBox.setVisible(true);
            if (!stepBusy) {
                switch (stepIndex) {
                    case 1: {
                        sayBox.setText(strings.get(125));
                        hintLayer.setFrame(0, 7);
                        rootSprite.setFrame(8, 1);
                        stepBusy = true;
                        break;
                    }
                    case 2: {
                        sayBox.setText(strings.get(126));
                        hintLayer.setFrame(0, 0);
                        rootSprite.setFrame(8, 1);
                        stepBusy = true;
                        break;
                    }
                    case 3: {
                        sayBox.setText(strings.get(127));
                        hintLayer.setFrame(0, 2);
                        rootSprite.setFrame(8, 1);
                        stepBusy = true;
                        break;
                    }
                    case 4: {
                        sayBox.setVisible(false);
                        stepIndex = 1;
                        stepBusy = false;
                        rootSprite.setFrame(8, 0);
                        SaveData.stateB = 5;
                        SaveData.flagB = false;
                        Engine.cursor.setVisible(true);
                        break;
                    }
                }
            }
            if (input.isPressed(18)) {
                if (sayBox.atBottom()) {
                    stepIndex++;
                    stepBusy = false;
                } else {
                    sayBox.scrollDown();
                }
                return;
            }
        }
    }

    /**
     * Advances the screen state for one frame.
     */
    @Override
    public void update() {
        // super.update runs first, and nothing below it runs while loading.
        super.update();
        if (loading) {
            return;
        }
        // stateA 9 is the only integer in this range; it and stateA 21 below both put sprite 8 on
        // frame 8.
        if (SaveData.stateA >= 9 && SaveData.stateA < 10) {
            rootSprite.setFrame(8, 8);
        }
        // Any inventory entry equal to 3 sets sprite 8 to frame 6; later setFrame calls on sprite
        // 8 in this method and in handleStepDialog override it within the same frame.
        for (int i = 0; i < SaveData.stateCounters.length; i++) {
            if (SaveData.stateCounters[i] == 3) {
                rootSprite.setFrame(8, 6);
            }
        }
        // itemBox shows whenever an item is pending and no dialog is open, and stays until
        // handleItemInput clears newItem.
        if (!sayBox.isVisible() && SaveData.newItem != 0) {
            itemBox.setVisible(true);
        } else {
            itemBox.setVisible(false);
        }
        // These frames follow from SaveData values, so they are reapplied every frame.
        if (SaveData.achievements[2]) {
            rootSprite.setFrame(5, 2);
        }
        if (SaveData.scoreA == 3) {
            rootSprite.setFrame(4, 1);
        }
        if (SaveData.stateA == 21) {
            rootSprite.setFrame(8, 8);
        }
        // Slide phases advance here whether or not a key is pressed.
        switch (phase) {
            case 1: {
                animateCardReturn();
                break;
            } 
            case 3: {
                animateSlide();
                break;
            }
        }
        Hitbox hitbox = Engine.cursor.getHitbox();
        handleStepDialog();
        // Hover on sprite 6: frame 3 while the empty-handed cursor is over it, frame 7 once the
        // cursor leaves. While a card is held the hover frame is not applied, and a sprite already
        // on frame 3 keeps it.
        if (heldCard == 0 && rootSprite.getFrame(6) == 7 && hitbox.intersectsRect(160, 240 - rootSprite.getHeight(6),
            rootSprite.getWidth(6), rootSprite.getHeight(6))) {
                rootSprite.setOffset(6, 160, 240 - rootSprite.getHeight(6));
                rootSprite.setFrame(6, 3);
        } else if (!hitbox.intersectsRect(160, 240 - rootSprite.getHeight(6), rootSprite.getWidth(6), rootSprite.getHeight(6))) {
            rootSprite.setOffset(6, 160, 240 - rootSprite.getHeight(6));
            rootSprite.setFrame(6, 7);
        }
        // Presses count only when no item prompt, no dialog and no scene change is pending; key 18
        // is also the key that pages dialog and confirms items.
        if (!itemBox.isVisible() && !sayBox.isVisible() && miniGamePending == 0) {
            if (input.isPressed(18)) {
            // handled marks this press as used, so later checks skip it; the order of the checks
            // sets their priority.
            boolean handled = false;
        switch (phase) {
            // Idle: slot 0 starts the card tray slide and slot 1 the menu tray slide. A break
            // inside an if leaves the whole switch.
            case 0: {
                if (heldCard == 0) {
                    bounds = slotLayer.getPixelRects(0);
                    if (hitbox.intersectsRect (bounds[0], bounds[1], bounds[2], bounds[3])) {
                        phase = 1;
                        break;
                    }
                    bounds = slotLayer.getPixelRects(1);
                    if (hitbox.intersectsRect (bounds[0], bounds[1], bounds[2], bounds[3])) {
                        phase = 3;
                        break;
                    }
                }
                break;
            }
            case 2: {
                // Slot 0 closes the open tray; phase 0 with handled set makes the rest of the
                // chain skip this press.
                bounds = slotLayer.getPixelRects(0);
                if (hitbox.intersectsRect (bounds[0], bounds[1], bounds[2], bounds[3])) {
                    phase = 0;
                    handled = true;
                    cardLayer.setVisible(false);
                    break;
                }
                // Entry 0 moves the window forward by 3 and entry 1 back by 3, only at tier 1 or
                // above and within 0 to 12; layoutCards redraws the window either way.
                if (heldCard == 0) {
                    bounds = cardLayer.getPixelRects(0);
                    if (hitbox.intersectsRect (bounds[0], bounds[1], bounds[2], bounds[3])) {
                        if (tier >= 1) {
                            if (rowOffset < 12) {
                                rowOffset += 3;
                            }
                        }
                        layoutCards();
                        break;
                    }
                    if (hitbox.intersectsRect (bounds[5], bounds[6], bounds[7], bounds[8])) {
                        // From 12 the back button goes to 9, the same result as subtracting 3.
                        if (tier >= 1 && rowOffset > 0 && rowOffset < 12) {
                            rowOffset -= 3;
                        } else if (tier >= 1 && rowOffset > 0 && rowOffset == 12) {
                            rowOffset = 9;
                        }
                        layoutCards();
                        break;
                    }
                    // Picks up a card from a visible position that holds one and ignores empty
                    // positions; the card stays in stateCounters while it is held.
                    for (int i = 0; i < 3; i++) {
                        if (hitbox.intersectsRect (bounds[15 + i * 5], bounds[16 + i * 5], bounds[17 + i * 5], bounds[18 + i * 5])) {
                            if (SaveData.stateCounters[i + rowOffset] != 0) {
                                heldCard = SaveData.stateCounters[i + rowOffset];
                                heldSlot = i;
                                cardLayer.setOffset(3 + heldSlot, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
                                Engine.cursor.setVisible(false);  
                            }
                        }
                    }
                    // Holding a card returns to phase 0 with the tray still visible, so the drop
                    // targets below get the next press; handled stops this same press from
                    // dropping the card at once.
                    if (heldCard != 0) {
                        phase = 0;
                        handled = true;
                        for (int i = 0; i < 3; i++) {
                            if (i != heldSlot) {
                                cardLayer.setFrame(i + 3, 1);  
                            }
                        }
                        cardLayer.setFrame(0, 8);
                        cardLayer.setFrame(1, 2);
                        cardLayer.setFrame(2, 2);
                        cardLayer.setOffset(3 + heldSlot, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
                    }
                }
                break;
            }
            // Menu tray: slot 1 closes it, and entries 3, 4 and 5 open the status panel, open
            // bookBox, or save and change to scene 1. Phases 1 and 3 have no case, so a press
            // during a slide only reaches the return below.
            case 4: {
                bounds = slotLayer.getPixelRects(1);
                if (hitbox.intersectsRect (bounds[0], bounds[1], bounds[2], bounds[3])) {
                    phase = 0;
                    handled = true;
                    pointerLayer.setVisible(false);  
                    break;
                }
                bounds = pointerLayer.getPixelRects(0);
                if (hitbox.intersectsRect (bounds[15], bounds[16], bounds[17], bounds[18])) {
                    pointerLayer.setVisible(false);  
                    infoPanel.setVisible(true);
                    spareSprite.setVisible(true);
                    handled = true;
                    phase = 0;  
                    break;
                }
                if (hitbox.intersectsRect (bounds[20], bounds[21], bounds[22], bounds[23])) {
                    pointerLayer.setVisible(false);  
                    bookBox.setVisible(true);
                    handled = true;
                    phase = 0;  
                    break;
                }
                if (hitbox.intersectsRect (bounds[25], bounds[26], bounds[27], bounds[28])) {
                    // phase stays 4, so the return below ends this frame's work after the scene
                    // change is requested.
                    Game.saveData.updateSlot();
                    input.changeScene((short) 1);
                }
                break;
            }
        }
        // Any phase other than 0 ends the frame here, skipping both the drop targets and the
        // per-frame panel handlers at the end.
        if (phase != 0) {
            return;
        }
        // A press while the status panel or bookBox is open only closes it.
        if (!handled && infoPanel != null && infoPanel.isVisible()) {
            infoPanel.setVisible(false);
            spareSprite.setVisible(false);
            handled = true;
        }
        if (!handled && bookBox.isVisible()) {
            bookBox.setVisible(false);
            handled = true;
        }
        if (!handled) {
            // Entry 12, indices 60 to 63, of the backdrop's rectangle list is the target for the
            // card-5 trade and an empty-hand message.
            bounds = rootSprite.getPixelRects(2);
            // While card 5 is held and no panel is open, this takes every press, so the drop at
            // the end never applies to card 5; it leaves the hand only through the trade, at
            // scoreA 2 on entry 12.
            if (!bookBox.isVisible() && !infoPanel.isVisible() && !itemBox.isVisible() && heldCard == 5) {  
                handled = true;
                if (SaveData.scoreA == 2) {
                    if (hitbox.intersectsRect(bounds[60], bounds[61], bounds[62], bounds[63])) {
                        // heldCard becomes 0 at the first match, so only the first entry equal to
                        // it is cleared; later comparisons match only empty entries, which stay 0.
                        // Clearing it frees a slot for card 9 below.
                        for (int i = 0; i < SaveData.stateCounters.length; i++) {
                            if (heldCard == SaveData.stateCounters[i]) {
                                heldCard = 0;
                                SaveData.stateCounters[i] = 0;  
                                cardLayer.setVisible(false);
                            }
                            Engine.cursor.setVisible(true);  
                        }
                        // Card 9 takes the first free slot and is announced as newItem 9; scoreA 3
                        // stops the trade from repeating and sets sprite 4's frame in later frames
                        // too.
                        for (int i = 0; i < SaveData.stateCounters.length; i++) {
                            if (SaveData.stateCounters[i] == 0) {
                                SaveData.stateCounters[i] = 9; 
                                SaveData.newItem = 9; 
                                SaveData.scoreA = 3;
                                break;
                            }
                        }
                        rootSprite.setFrame(4, 1);
                    }
                }
            } else if (heldCard == 0) {  
                // Empty-handed press on entry 12 shows message 193.
                if (hitbox.intersectsRect(bounds[60], bounds[61], bounds[62], bounds[63])) {
                    handled = true;
                    infoBox.setText(strings.get(193));
                    messageTimer = 0;
                    infoBox.setVisible(true);
                }
            }
        }
        if (!handled) {
            // Backdrop rectangle (2, 6): once stateB reaches 5 it gives card 28 a single time,
            // guarded by achievements[2]; before that it only shows message 197. At stateB 5 with
            // the achievement already set, the press falls through.
            bounds = rootSprite.getBoundsRect(2, 6);
            if (heldCard == 0 && !itemBox.isVisible() && !bookBox.isVisible() && !infoPanel.isVisible() && !pointerLayer.isVisible() && !sayBox.isVisible()
                    && SaveData.stateB == 5 && !SaveData.achievements[2]
                    && hitbox.intersectsRect (bounds[0], bounds[1], bounds[2], bounds[3])) {
                handled = true;
                // With no free slot the press is used but no card, item or achievement is
                // recorded, so a later press can try again.
                for (int i = 0; i < SaveData.stateCounters.length; i++) {
                    if (SaveData.stateCounters[i] == 0) {
                        SaveData.stateCounters[i] = 28;
                        SaveData.newItem = 28;
                        SaveData.achievements[2] = true;
                        break;
                    }
                }
            } else if (heldCard == 0 && !bookBox.isVisible() && !infoPanel.isVisible() && !itemBox.isVisible()
                    && SaveData.stateB != 5 && hitbox.intersectsRect (bounds[0], bounds[1], bounds[2], bounds[3])) {
                handled = true;
                infoBox.setText(strings.get(197));
                messageTimer = 0;
                infoBox.setVisible(true);
            }
        }
        if (!handled) {
            // Entry 0 of the backdrop's rectangle list: using card 3 here moves stateA to 10
            // whatever stateA was; otherwise, at stateA 7, it hands out item 2 with any hand.
            bounds = rootSprite.getPixelRects(2);
            if (!bookBox.isVisible() && !infoPanel.isVisible() && !itemBox.isVisible() && !sayBox.isVisible()) {
                if (!sayBox.isVisible()) {
                    if (hitbox.intersectsRect (bounds[0], bounds[1], bounds[2], bounds[3])) {
                        if (heldCard == 3) {
                            for (int i = 0; i < SaveData.stateCounters.length; i++) {
                                if (heldCard == SaveData.stateCounters[i]) {
                                    SaveData.stateCounters[i] = 0;  
                                    cardLayer.setVisible(false);
                                    heldCard = 0;
                                    heldSlot = 0;
                                    Engine.cursor.setVisible(true);  
                                    handled = true;
                                    SaveData.stateA = 10;
                                }
                            }                            
                            Engine.cursor.setVisible(true);
                        } else if (SaveData.stateA == 7) {
                            handled = true;
                            for (int i = 0; i < SaveData.stateCounters.length; i++) {
                                // The item prompt opens on the next frame and blocks presses until
                                // confirming it moves stateA to 8.
                                if (SaveData.stateCounters[i] == 0) {
                                    SaveData.stateCounters[i] = 2;
                                    SaveData.newItem = 2;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // bounds still holds the list loaded at the previous check, which always ran whenever this
        // one can, because handled never goes back to false, so this also tests entry 0.
        if (!handled && SaveData.stateA == 101 && heldCard == 0 && !itemBox.isVisible() && !bookBox.isVisible() && !infoPanel.isVisible()
            && !pointerLayer.isVisible() && !sayBox.isVisible() && !sayBox.isVisible()) {
                if (hitbox.intersectsRect (bounds[0], bounds[1], bounds[2], bounds[3])) {
                    handled = true;
                    // Arms the scene change, which tickMessage performs when message 198 expires;
                    // until then update ignores presses.
                    if (miniGamePending != 1) {
                        miniGamePending = 1;
                    }
                    infoBox.setText(strings.get(198));
                    messageTimer = 0;
                    infoBox.setVisible(true);
                    Engine.cursor.setVisible(false);
                }
        }
        if (!handled) {
            // Hit rectangle the size of sprite 8 whose bottom edge lies at the anchor's y; anchor
            // (100, 150) and a 40 by 60 sprite give x 100, y 90, width 40, height 60.
            bounds = rootSprite.getBoundsRect(1, 15);
            // Handing in card 7, 10, 15 or 17 clears its first inventory entry, sets flagB and
            // raises stateB, which selects the next sequence in handleStepDialog's second chain.
            if ((heldCard == 7 || heldCard == 10 || heldCard == 15 || heldCard == 17)
                    && hitbox.intersectsRect (bounds[0], bounds[1] - rootSprite.getHeight(8), rootSprite.getWidth(8), rootSprite.getHeight(8))) {
                for (int i = 0; i < SaveData.stateCounters.length; i++) {
                    if (heldCard == SaveData.stateCounters[i]) {
                        SaveData.stateCounters[i] = 0;
                        heldCard = 0;
                        cardLayer.setVisible(false);
                        Engine.cursor.setVisible(true);  
                        SaveData.flagB = true;
                        handled = true;
                    }
                }
                SaveData.stateB++;
                Engine.cursor.setVisible(true);  
            } else if (hitbox.intersectsRect (bounds[0], bounds[1] - rootSprite.getHeight(8), rootSprite.getWidth(8), rootSprite.getHeight(8))) {
                handled = true;
                infoBox.setText(strings.get(247));
                messageTimer = 0;
                infoBox.setVisible(true);
            }
        }
        // An empty-handed press on sprite 6's rectangle, the same one used for hover, switches to
        // scene 12.
        if (!handled && heldCard == 0 && !bookBox.isVisible() && !infoPanel.isVisible() && !itemBox.isVisible() && !sayBox.isVisible()) {
            if (hitbox.intersectsRect (160, 240 - rootSprite.getHeight(6), rootSprite.getWidth(6), rootSprite.getHeight(6))) {
                handled = true;
                input.changeScene((short) 12);
            }
        }
        if (!handled) {
            bounds = rootSprite.getPixelRects(2);
            int[] rect = rootSprite.getBoundsRect(1, 15);
            if (heldCard == 0 && rootSprite.getFrame(8) != 8 && !bookBox.isVisible() && !infoPanel.isVisible() && !itemBox.isVisible()
                    && hitbox.intersectsRect (rect[0], rect[1] - rootSprite.getHeight(8), rootSprite.getWidth(8), rootSprite.getHeight(8))) {
                handled = true;
                infoBox.setText(strings.get(192));
                messageTimer = 0;
                infoBox.setVisible(true);
            } else if (heldCard == 0 && !itemBox.isVisible() && !infoPanel.isVisible() && !bookBox.isVisible() && !pointerLayer.isVisible()
                    && hitbox.intersectsRect (bounds[0], bounds[1], bounds[2], bounds[3])) {
                // An empty-handed press on entry 0 that no check above used, for example at a
                // stateA other than 7 or 101, shows message 196.
                handled = true;
                infoBox.setText(strings.get(196));
                messageTimer = 0;
                infoBox.setVisible(true);
            }
        }
        // Last resort while holding a card: the press drops it with message 178 and hides the
        // tray; the card stays in its inventory slot.
        if (!handled && heldCard != 0) {
            heldCard = 0;
            handled = true;
            infoBox.setText(strings.get(178));
            messageTimer = 0;
            infoBox.setVisible(true);
            cardLayer.setVisible(false);
            Engine.cursor.setVisible(true);
        }
        }
        }
        // Per-frame panel handlers, run with or without a press: dialog first, otherwise one of
        // item prompt, message timer or card tray, in that priority. messageTimer therefore does
        // not advance while the item prompt is open.
        if (sayBox.isVisible()) {
            handleSayInput();
        } else {
            hintLayer.setVisible(false);
            dialogLine.setVisible(false);
            if (itemBox.isVisible()) {
                handleItemInput();
            } else if (infoBox.isVisible()) {
                tickMessage();
            } else if (cardLayer.isVisible()) {
                tickCards();
            }
        }
    }

/**
 * Loads card sprites 3 to 5 for inventory indices rowOffset to rowOffset + 2. Card n from 1 to 29
 * uses ids 4259 + n and 4149 + n (card 7 gives 4266 and 4156); an empty entry reuses card 1's ids
 * with 1 instead of 0 as the next argument. Values outside 0 to 29 leave the sprite as it was.
 */
public void layoutCards() {
        for (int i = 0; i < 3; i++) {
            switch (SaveData.stateCounters[i + rowOffset]) {
                case 0: cardLayer.placeSprite(i + 3, 4260, 4150, 1, 0, 0); break;
                case 1: cardLayer.placeSprite(i + 3, 4260, 4150, 0, 0, 0); break;
                case 2: cardLayer.placeSprite(i + 3, 4261, 4151, 0, 0, 0); break;
                case 3: cardLayer.placeSprite(i + 3, 4262, 4152, 0, 0, 0); break;
                case 4: cardLayer.placeSprite(i + 3, 4263, 4153, 0, 0, 0); break;
                case 5: cardLayer.placeSprite(i + 3, 4264, 4154, 0, 0, 0); break;
                case 6: cardLayer.placeSprite(i + 3, 4265, 4155, 0, 0, 0); break;
                case 7: cardLayer.placeSprite(i + 3, 4266, 4156, 0, 0, 0); break;
                case 8: cardLayer.placeSprite(i + 3, 4267, 4157, 0, 0, 0); break;
                case 9: cardLayer.placeSprite(i + 3, 4268, 4158, 0, 0, 0); break;
                case 10: cardLayer.placeSprite(i + 3, 4269, 4159, 0, 0, 0); break;
                case 11: cardLayer.placeSprite(i + 3, 4270, 4160, 0, 0, 0); break;
                case 12: cardLayer.placeSprite(i + 3, 4271, 4161, 0, 0, 0); break;
                case 13: cardLayer.placeSprite(i + 3, 4272, 4162, 0, 0, 0); break;
                case 14: cardLayer.placeSprite(i + 3, 4273, 4163, 0, 0, 0); break;
                case 15: cardLayer.placeSprite(i + 3, 4274, 4164, 0, 0, 0); break;
                case 16: cardLayer.placeSprite(i + 3, 4275, 4165, 0, 0, 0); break;
                case 17: cardLayer.placeSprite(i + 3, 4276, 4166, 0, 0, 0); break;
                case 18: cardLayer.placeSprite(i + 3, 4277, 4167, 0, 0, 0); break;
                case 19: cardLayer.placeSprite(i + 3, 4278, 4168, 0, 0, 0); break;
                case 20: cardLayer.placeSprite(i + 3, 4279, 4169, 0, 0, 0); break;
                case 21: cardLayer.placeSprite(i + 3, 4280, 4170, 0, 0, 0); break;
                case 22: cardLayer.placeSprite(i + 3, 4281, 4171, 0, 0, 0); break;
                case 23: cardLayer.placeSprite(i + 3, 4282, 4172, 0, 0, 0); break;
                case 24: cardLayer.placeSprite(i + 3, 4283, 4173, 0, 0, 0); break;
                case 25: cardLayer.placeSprite(i + 3, 4284, 4174, 0, 0, 0); break;
                case 26: cardLayer.placeSprite(i + 3, 4285, 4175, 0, 0, 0); break;
                case 27: cardLayer.placeSprite(i + 3, 4286, 4176, 0, 0, 0); break;
                case 28: cardLayer.placeSprite(i + 3, 4287, 4177, 0, 0, 0); break;
                case 29: cardLayer.placeSprite(i + 3, 4288, 4178, 0, 0, 0); break;
            }
        }
        bounds = cardLayer.getPixelRects(0);
        // Occupied positions are centered on rectangle entries 3 to 5 and set to frame 0; x 40, y
        // 60, width 50, height 70 gives (65, 95). Empty positions keep their previous offset and
        // frame.
        for (int i = 0; i < 3; i++) {
            if (SaveData.stateCounters[i + rowOffset] != 0) { 
                cardLayer.setOffset(i + 3, bounds[(i + 3) * 5] + bounds[(i + 3) * 5 + 2] / 2, bounds[(i + 3) * 5 + 1] + bounds[(i + 3) * 5 + 3] / 2);
                cardLayer.setFrame(i + 3, 0); 
            }
        }
    }

    /**
     * Shows the icon and name of the item given by SaveData.newItem.
     */
    public void showPromptForState() {
        // Icon ids follow the same mapping as layoutCards, and the name is string 148 + n for n
        // from 1 to 29 (item 7 uses string 155); 0 shares item 1's icon and name, and other values
        // keep the previous icon and name.
        switch (SaveData.newItem) {
            case 0: {
                iconLayer.placeSprite(0, 4260, 4150, 0, 0, 0);
                itemBox.setItemText(0, strings.get(149));
                break;
            }
            case 1: {
                iconLayer.placeSprite(0, 4260, 4150, 0, 0, 0);
                itemBox.setItemText(0, strings.get(149));
                break;
            }
            case 2: {
                iconLayer.placeSprite(0, 4261, 4151, 0, 0, 0);
                itemBox.setItemText(0, strings.get(150));
                break;
            }
            case 3: {
                iconLayer.placeSprite(0, 4262, 4152, 0, 0, 0);
                itemBox.setItemText(0, strings.get(151));
                break;
            }
            case 4: {
                iconLayer.placeSprite(0, 4263, 4153, 0, 0, 0);
                itemBox.setItemText(0, strings.get(152));
                break;
            }
            case 5: {
                iconLayer.placeSprite(0, 4264, 4154, 0, 0, 0);
                itemBox.setItemText(0, strings.get(153));
                break;
            }
            case 6: {
                iconLayer.placeSprite(0, 4265, 4155, 0, 0, 0);
                itemBox.setItemText(0, strings.get(154));
                break;
            }
            case 7: {
                iconLayer.placeSprite(0, 4266, 4156, 0, 0, 0);
                itemBox.setItemText(0, strings.get(155));
                break;
            }
            case 8: {
                iconLayer.placeSprite(0, 4267, 4157, 0, 0, 0);
                itemBox.setItemText(0, strings.get(156));
                break;
            }
            case 9: {
                iconLayer.placeSprite(0, 4268, 4158, 0, 0, 0);
                itemBox.setItemText(0, strings.get(157));
                break;
            }
            case 10: {
                iconLayer.placeSprite(0, 4269, 4159, 0, 0, 0);
                itemBox.setItemText(0, strings.get(158));
                break;
            }
            case 11: {
                iconLayer.placeSprite(0, 4270, 4160, 0, 0, 0);
                itemBox.setItemText(0, strings.get(159));
                break;
            }
            case 12: {
                iconLayer.placeSprite(0, 4271, 4161, 0, 0, 0);
                itemBox.setItemText(0, strings.get(160));
                break;
            }
            case 13: {
                iconLayer.placeSprite(0, 4272, 4162, 0, 0, 0);
                itemBox.setItemText(0, strings.get(161));
                break;
            }
            case 14: {
                iconLayer.placeSprite(0, 4273, 4163, 0, 0, 0);
                itemBox.setItemText(0, strings.get(162));
                break;
            }
            case 15: {
                iconLayer.placeSprite(0, 4274, 4164, 0, 0, 0);
                itemBox.setItemText(0, strings.get(163));
                break;
            }
            case 16: {
                iconLayer.placeSprite(0, 4275, 4165, 0, 0, 0);
                itemBox.setItemText(0, strings.get(164));
                break;
            }
            case 17: {
                iconLayer.placeSprite(0, 4276, 4166, 0, 0, 0);
                itemBox.setItemText(0, strings.get(165));
                break;
            }
            case 18: {
                iconLayer.placeSprite(0, 4277, 4167, 0, 0, 0);
                itemBox.setItemText(0, strings.get(166));
                break;
            }
            case 19: {
                iconLayer.placeSprite(0, 4278, 4168, 0, 0, 0);
                itemBox.setItemText(0, strings.get(167));
                break;
            }
            case 20: {
                iconLayer.placeSprite(0, 4279, 4169, 0, 0, 0);
                itemBox.setItemText(0, strings.get(168));
                break;
            }
            case 21: {
                iconLayer.placeSprite(0, 4280, 4170, 0, 0, 0);
                itemBox.setItemText(0, strings.get(169));
                break;
            }
            case 22: {
                iconLayer.placeSprite(0, 4281, 4171, 0, 0, 0);
                itemBox.setItemText(0, strings.get(170));
                break;
            }
            case 23: {
                iconLayer.placeSprite(0, 4282, 4172, 0, 0, 0);
                itemBox.setItemText(0, strings.get(171));
                break;
            }
            case 24: {
                iconLayer.placeSprite(0, 4283, 4173, 0, 0, 0);
                itemBox.setItemText(0, strings.get(172));
                break;
            }
            case 25: {
                iconLayer.placeSprite(0, 4284, 4174, 0, 0, 0);
                itemBox.setItemText(0, strings.get(173));
                break;
            }
            case 26: {
                iconLayer.placeSprite(0, 4285, 4175, 0, 0, 0);
                itemBox.setItemText(0, strings.get(174));
                break;
            }
            case 27: {
                iconLayer.placeSprite(0, 4286, 4176, 0, 0, 0);
                itemBox.setItemText(0, strings.get(175));
                break;
            }
            case 28: {
                iconLayer.placeSprite(0, 4287, 4177, 0, 0, 0);
                itemBox.setItemText(0, strings.get(176));
                break;
            }
            case 29: {
                iconLayer.placeSprite(0, 4288, 4178, 0, 0, 0);
                itemBox.setItemText(0, strings.get(177));
                break;
            }
        }
        // Centers icon sprite 0 on iconLayer's rectangle (1, 2), whatever the size of the new
        // icon.
        bounds = iconLayer.getBoundsRect(1, 2);
        iconLayer.setOffset(0, bounds[0] + bounds[2] / 2, bounds[1] + bounds[3] / 2);
    }
}
