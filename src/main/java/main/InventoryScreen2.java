/*
 * Runs one point-and-click scene: a root layer of scene sprites and coloured fill rectangles, an
 * item bag and a menu panel that slide in from buttons in the bottom corners, and several pop-up
 * text panels. Each frame, update first sets scene sprite frames from SaveData progress values,
 * then advances a sliding panel according to phase and runs the scripted dialogs. It then resolves
 * one press of input 18 through a priority chain of hit areas, where the first match sets
 * leftPressHandled and blocks the rest. An item taken from the bag is stored in heldItem and
 * follows the cursor, so the next press tries to use it on a scene hotspot. Finally it hands the
 * frame to at most one of the say, added-item, info-timer or bag handlers, picked by which panel
 * is visible; SaveData.stateCounters is the shared item array, where 0 marks an empty slot.
 */
package main;

import javax.microedition.lcdui.Graphics;

/**
 * A WidgetScreen subclass that also relies on rootSprite, spareSprite, tempBounds, strings, input,
 * tickDelta and loading, none of which it declares itself.
 */
public class InventoryScreen2 extends WidgetScreen
{
    /**
     * Scratch array, reassigned from getPixelRects or getBoundsRect before almost every read. It
     * is read as rectangles of five ints each, with x, y, width and height at offsets 0 to 3, so
     * rectangle k starts at bounds[k * 5].
     */
    int[] bounds = new int[5];

    /**
     * Status panel, drawn by paint only while visible; every change to its visibility in update is
     * mirrored onto spareSprite.
     */
    StatusPanel hud;
    /**
     * One-line message panel; each place that shows it also resets timer, and tickTimer hides it
     * again once timer passes 3000.
     */
    TextPanel infoBox;
    /**
     * Shown whenever SaveData.newItem is nonzero; its first text item is rewritten by
     * updateAddedItem with the name of the new item.
     */
    TextPanel talkBox;
    /**
     * Dialog panel used by handleStoryDialog; while it is visible, handleSayInput takes over the
     * frame and the press chain in update is skipped.
     */
    TextPanel sayBox;
    TextPanel hintBox;

    /**
     * Holds the icon of the newly added item in element 0; it is shown only while talkBox is up.
     */
    SpriteLayer questSprite;
    /**
     * Pointer sprite whose frame is chosen per dialog step in handleStoryDialog, shown only while
     * sayBox is visible.
     */
    SpriteLayer arrowSprite;
    SpriteLayer highlightSprite;
    /**
     * Two corner buttons: element 0 opens and closes the bag, element 1 opens and closes the menu
     * panel.
     */
    SpriteLayer navLayer;
    /**
     * Bag panel: element 0 is the backdrop, elements 1 and 2 the page arrows, and elements 3 to 5
     * the three visible item slots.
     */
    SpriteLayer inventoryLayer;
    /**
     * Menu panel: element 0 is the backdrop and elements 1 to 3 are its three buttons, hit-tested
     * through rectangles 3 to 5 of the backdrop.
     */
    SpriteLayer scrollLayer;

    /**
     * Id of the item carried on the cursor, 0 when the hand is empty; most scene hotspots check it
     * to choose between using an item and showing a description.
     */
    int heldItem = 0;
    /**
     * Visible slot, 0 to 2, that heldItem came from, so bag element 3 + heldSlot is the sprite
     * that follows the cursor.
     */
    int heldSlot = 0;
    int lastItem = 0;
    /**
     * Slide progress of the bag; scrollPos grows by a tenth of the panel height per frame, and
     * scrollEnd is subtracted from the clip height and is set to 0 when a slide starts.
     */
    int scrollPos, scrollEnd;

    /**
     * Full cycle: 0 idle scene, 1 bag sliding in, 2 bag open, 3 menu sliding in, 4 menu open;
     * update returns early from the press chain whenever phase is not 0.
     */
    int phase; // 0 - main screen, 1 - items
    /**
     * Slide progress of the menu panel, used by scrollPanel in the same way scrollPos is used for
     * the bag.
     */
    int panelScroll, panelScrollEnd;
    /**
     * Index into SaveData.stateCounters of the first visible slot; it moves in steps of 3 between
     * 0 and 12, so up to index 14 is read.
     */
    int slotOffset = 0;

    /**
     * Accumulates tickDelta; when it exceeds 600, tickInventory snaps the page arrows back to
     * their home positions.
     */
    int arrowTimer = 0;

    /**
     * Current step of the running dialog script, starting at 1 and reset to 1 when a script's
     * final step closes the dialog.
     */
    int stepIndex = 1;

    /**
     * Set to 1 by one hotspot; when the info box next times out, tickTimer clears it and switches
     * to scene 32. While it is 1, update ignores presses.
     */
    int lockGamePending = 0;
    /**
     * True once the current step has set its text and frames, so the step's setup runs once; a
     * press that reaches the end of the text clears it so the next step sets up on the following
     * frame.
     */
    boolean dialogBusy = false;
    /**
     * Set in scrollInventory from the highest filled slot among indices 3, 6, 9 and 12: 12 gives
     * 4, 9 gives 3, 6 gives 2, 3 gives 1, none gives 0.
     */
    int tier = 0; // depends on how many inventory slots are filled

    /**
     * Info box display time in tickDelta units, advanced only by tickTimer.
     */
    public int timer;

    /**
     * Loads fonts 0 and 1 and creates the status panel, but no widgets; buildMainLayout and
     * buildContent create every layer and panel that update reads, so both must run before update.
     */
    public InventoryScreen2()
    {
        Game instance = Game.instance;
        instance.loadFont(0);
        instance.loadFont(1);

        if (hud == null)
        {
            hud = new StatusPanel();
        }
    }

    /**
     * Builds the scene and overlay layers. rootSprite elements take indices in the order they are
     * added, so the indices 9 to 17 used in update and handleStoryDialog refer to sprites added
     * here; index 15 is the left arrow, 16 the sprite set by the dialogs and 17 the right arrow.
     * The layers are also positioned against rectangles read back from sprites that were already
     * added, so the order of the calls matters.
     */
    public void buildMainLayout()
    {
        rootSprite = new SpriteLayer();  // create root sprite.
        rootSprite.setBackColor(0xFFFFFF);
        rootSprite.setFillBackground(true);
        // Reserves room for exactly the eighteen elements added below.
        rootSprite.allocate(18);

        rootSprite.addSprite(0x10A3, 0x1035, 5, 160, 120);
        rootSprite.addSprite(0x10A3, 0x1035, 6, 160, 120);

        rootSprite.addSprite(0x10DF, 0x106D, 1, 160, 120);
        // Six fill rectangles, each taken from the rectangle list of element 0; the loop copies x,
        // y, width and height of rectangle i into tempBounds, so for example i = 2 copies
        // bounds[10] to bounds[13].
        rootSprite.allocateFills(6);
        bounds = rootSprite.getPixelRects(0);
        for (int i = 0; i < 6; i++)
        {
            for (int j = 0; j < 4; j++) tempBounds[j] = bounds[j + i * 5];
            // Rectangles 0 and 1 get one tone, 2 to 4 a second and 5 a third.
            switch (i)
            {
                case 0:
                case 1:
                    rootSprite.setFillRect(i, tempBounds, 0xC69C6D);
                    break;
                case 2:
                case 3:
                case 4:
                    rootSprite.setFillRect(i, tempBounds, 0xFFEFCC);
                    break;
                default:
                    rootSprite.setFillRect(i, tempBounds, 0xE6D8B8);
                    break;
            }
        }
        rootSprite.addSprite(0x10A0, 0x1032, 1, 160, 120);
        // Rectangles of element 1 anchor the next sprites: bounds[15] and bounds[16] are the x and
        // y of rectangle 3, bounds[20] and bounds[21] those of rectangle 4, and so on.
        bounds = rootSprite.getPixelRects(1);
        rootSprite.addSprite(0x1080, 0x1012, 0, bounds[15], bounds[16]);
        rootSprite.addSprite(0x107B, 0x100D, 0, bounds[20], bounds[21]);
        rootSprite.addSprite(0x107E, 0x1010, 0, bounds[25], bounds[26]);
        rootSprite.addSprite(0x109E, 0x1030, 1, 160, 120);
        rootSprite.addSprite(0x107C, 0x100E, 0, bounds[5], bounds[6]);
        // Element 9, an animation placed at rectangle 2 of element 1; update moves it again each
        // frame according to SaveData.scoreB.
        rootSprite.addAnimation(0x107C, 0x100E, 0, bounds[10], bounds[11]);
        rootSprite.addSprite(0x10D8, 0x1066, 0, bounds[35], bounds[36]);
        rootSprite.addSprite(0x107D, 0x100F, 0, bounds[40], bounds[41]);
        // From here on, placements are anchored to rectangles of elements 9, 4 and 5, which must
        // already have been added above.
        bounds = rootSprite.getPixelRects(9);
        rootSprite.addSprite(0x107C, 0x100E, 1, bounds[0], bounds[1]);
        bounds = rootSprite.getPixelRects(4);
        rootSprite.addSprite(0x107F, 0x1011, 0, bounds[0], bounds[1]);
        bounds = rootSprite.getPixelRects(5);
        rootSprite.addSprite(0x107B, 0x100D, 1, bounds[0], bounds[1]);
        // Placed at x 0, y 120, the same area that update hit-tests for hovering and clicking the
        // left arrow.
        rootSprite.addAnimation(0x1099, 0x102B, 4, 0, 120); // LEFT arrow
        bounds = rootSprite.getBoundsRect(1, 15);
        // Element 16 sits at the first corner of the area from getBoundsRect(1, 15); the dialogs
        // switch its frame, and its height shifts the hotspot that accepts items 7, 10, 15 and 17.
        rootSprite.addAnimation(0x10D4, 0x1062, 0, bounds[0], bounds[1]);
        rootSprite.addAnimation(0x1099, 0x102B, 6, 320 - rootSprite.getWidth(17), 120); // RIGHT arrow
        // Re-anchored at y 160 so its position matches the rectangle update uses for hovering and
        // clicking, with its right edge at x 320.
        rootSprite.setOffset(17, 320 - rootSprite.getWidth(17), 160);
        addWidget(rootSprite);

        // Overlay for the item-added notice; element 0 is replaced with the item icon by
        // updateAddedItem, and depth 60 puts it with the other overlays.
        questSprite = new SpriteLayer();
        questSprite.allocate(2);
        questSprite.addSprite(0x10A4, 0x1036, 0, 160, 120);
        questSprite.addSprite(0x0C03, 0x0C00, 13, 160, 120);
        questSprite.setDepth(60);
        questSprite.setVisible(false);
        addWidget(questSprite);

        arrowSprite = new SpriteLayer();
        arrowSprite.allocate(1);
        arrowSprite.addSprite(0x10D9, 0x1067, 0, 0, 0);
        arrowSprite.setDepth(60);
        arrowSprite.setVisible(false);
        addWidget(arrowSprite);

        // Depth 61 places it with spareSprite, one above the quest and arrow overlays at 60.
        highlightSprite = new SpriteLayer();
        highlightSprite.allocate(1);
        highlightSprite.addSprite(0x0C03, 0x0C00, 14, 160, 0);
        highlightSprite.setDepth(61);
        highlightSprite.setVisible(false);
        addWidget(highlightSprite);

        navLayer = new SpriteLayer();
        navLayer.allocate(2);
        navLayer.addSprite(0x10D2, 0x1060, 0, 0, 0); // inventory panel button
        navLayer.addSprite(0x10D2, 0x1060, 1, 0, 0); // menu panel button
        // Each button sits half its own size in from a bottom corner, e.g. a 40 by 40 button gets
        // offset (20, 220) on the left and (300, 220) on the right.
        navLayer.setOffset(0, navLayer.getWidth(0) / 2, 240 - navLayer.getHeight(0) / 2);
        navLayer.setOffset(1, 320 - navLayer.getWidth(1) / 2, 240 - navLayer.getHeight(1) / 2);

        inventoryLayer = new SpriteLayer();
        inventoryLayer.allocate(13);
        // The bag backdrop is anchored at the bag button's offset, and its rectangles then
        // position the arrows and slots.
        inventoryLayer.addSprite(0x10D2, 0x1060, 4, navLayer.getOffsetX(0), navLayer.getOffsetY(0));
        bounds = inventoryLayer.getPixelRects(0);
        inventoryLayer.addAnimation(0x10D2, 0x1060, 2, bounds[0], bounds[1]);  // next page
        inventoryLayer.addAnimation(0x10D2, 0x1060, 2, bounds[5], bounds[6]);  // previous page
        // Each slot sits a sixth of its rectangle's width in from the left edge, e.g. rectangle 3
        // at x 30 with width 60 gives x 40.
        inventoryLayer.addSprite(0x10A4, 0x1036, 1, bounds[15] + bounds[17] / 6, bounds[16]);  // item slots
        inventoryLayer.addSprite(0x10A4, 0x1036, 1, bounds[20] + bounds[22] / 6, bounds[21]);
        inventoryLayer.addSprite(0x10A4, 0x1036, 1, bounds[25] + bounds[27] / 6, bounds[26]);
        inventoryLayer.setVisible(false);
        addWidget(inventoryLayer);

        scrollLayer = new SpriteLayer();
        scrollLayer.allocate(20);
        scrollLayer.addSprite(0x10D2, 0x1060, 4, navLayer.getOffsetX(1), navLayer.getOffsetY(1));
        bounds = scrollLayer.getPixelRects(0);
        // Each menu button is centred in its backdrop rectangle: x + width / 2 and y + height / 2,
        // e.g. a rectangle at (100, 50) of size 40 by 20 gives (120, 60).
        scrollLayer.addSprite(0x10CD, 0x105B, 0, bounds[15] + bounds[17] / 2, bounds[16] + bounds[18] / 2);
        scrollLayer.addSprite(0x10CE, 0x105C, 0, bounds[20] + bounds[22] / 2, bounds[21] + bounds[23] / 2);
        scrollLayer.addSprite(0x10CF, 0x105D, 0, bounds[25] + bounds[27] / 2, bounds[26] + bounds[28] / 2);

        scrollLayer.setVisible(false);
        addWidget(scrollLayer);

        addWidget(navLayer);
    }

    /**
     * Draws only the status panel, and only while it is visible; the widgets registered with
     * addWidget are not drawn here.
     */
    public void paint(Graphics g)
    {
        if (hud != null && hud.isVisible())
        {
            hud.draw(g);
        }
    }

    public void buildSecondaryLayout()
    {

    }

    /**
     * Creates the text panels, all hidden; update later routes each frame by which of them is
     * visible. It reads hud's rectangles, so it needs the panel made in the constructor.
     */
    public void buildContent()
    {
        spareSprite = new TextPanel();
        // spareSprite's single item gets the x, y, width and height of hud's first rectangle, so
        // the two line up whenever update shows them together.
        tempBounds = hud.getPixelRects(0);
        spareSprite.setItemCapacity(1);
        spareSprite.setItemStyle(0, 0);
        spareSprite.addItemWithSize(strings.get(36), tempBounds[0], tempBounds[1], tempBounds[2], tempBounds[3]);
        spareSprite.setDepth(61);
        spareSprite.setVisible(false);
        addWidget(spareSprite);

        infoBox = new TextPanel();
        infoBox.layoutAt(9, 160, 0); // text dialog
        infoBox.setText("This is Info Box.");
        infoBox.setVisible(false);
        // Starts the display clock from zero for the first message shown.
        timer = 0;
        addWidget(infoBox);

        sayBox = new TextPanel();
        sayBox.layoutAt(10, 160, 0); // text dialog
        sayBox.setText("Say it!");
        sayBox.setShowScrollbar(true);
        sayBox.setVisible(false);
        addWidget(sayBox);

        hintBox = new TextPanel();
        hintBox.setItemCapacity(1);
        hintBox.layoutCentered(0);
        hintBox.setItemText(0, strings.get(27));
        hintBox.setText(strings.get(261));
        hintBox.setItemCount(1);
        hintBox.setShowScrollbar(true);
        hintBox.setVisible(false);
        addWidget(hintBox);

        // Two items: the first is placeholder text that updateAddedItem overwrites before the
        // panel is shown, the second a fixed string.
        talkBox = new TextPanel();
        talkBox.setItemCapacity(2);
        talkBox.layoutCentered(11); // item added box
        talkBox.setItemText(0, "Item Book1");
        talkBox.setItemText(1, strings.get(148));
        talkBox.setItemCount(2);
        talkBox.setVisible(false);
        addWidget(talkBox);

        // Leaves the cursor visible as the default; picking up an item, dialogs and one hotspot
        // hide it for a while.
        Engine.cursor.setVisible(true);
    }

    /**
     * Runs every frame while sayBox is visible: hides the info box, status panel, spareSprite and
     * bag, gives sayBox focus and shows the pointer overlays. At most one scroll happens per
     * frame, and input 17 wins over 14 because pressHandled blocks the second check.
     */
    public void handleSayInput()
    {
        infoBox.setVisible(false);
        hud.setVisible(false);
        spareSprite.setVisible(false);
        inventoryLayer.setVisible(false);
        sayBox.setFocus(true);
        arrowSprite.setVisible(true);
        highlightSprite.setVisible(true);
        boolean pressHandled = false;
        if (!pressHandled && input.isPressed(17))
        {
            sayBox.scrollDown();
            pressHandled = true;
        }
        if (!pressHandled && input.isPressed(14))
        {
            sayBox.scrollUp();
            pressHandled = true;
        }
    }

    /**
     * Runs while talkBox is visible: hides the other panels, shows the icon overlay and refreshes
     * it from SaveData.newItem, and on press 18 dismisses the notice. Item 11 is the one case this
     * method stores itself: it goes into the first empty slot of stateCounters, sets flagsB[0],
     * saves the slot and shows a message. If no slot is empty, the loop stores nothing and only
     * newItem is cleared below.
     */
    public void handleAddedItem()
    {
        if (talkBox.isVisible())
        {
            infoBox.setVisible(false);
            hud.setVisible(false);
            inventoryLayer.setVisible(false);
            questSprite.setVisible(true);
            // Called every frame, so a change of newItem while the notice is up switches its icon
            // and text at once.
            updateAddedItem();
            if (input.isPressed(18))
            {
                talkBox.setVisible(false);
                questSprite.setVisible(false);

                if (SaveData.newItem == 11)
                {
                    for (int i = 0; i < SaveData.stateCounters.length; i++)
                    {
                        if (SaveData.stateCounters[i] == 0)
                        {
                            SaveData.stateCounters[i] = 11;
                            SaveData.flagsB[0] = true;
                            SaveData.newItem = 0;
                            // Persists the stored item and flag right away, before the notice
                            // closes.
                            Game.saveData.updateSlot();
                            infoBox.setText(strings.get(216));
                            timer = 0;
                            infoBox.setVisible(true);
                            break;
                        }
                    }
                }


                Engine.cursor.setVisible(true);
                // Clearing newItem makes update hide talkBox on the next frame, even when the
                // item-11 branch did not run.
                SaveData.newItem = 0;
            }
        } else
        {
            talkBox.setVisible(false);
        }
    }

    /**
     * Runs only while the info box is visible and neither the say nor the talk panel is, so the
     * clock pauses behind those panels. With tickDelta 50, 61 frames bring timer to 3050, which
     * passes the strict > 3000 test.
     */
    public void tickTimer()
    {
        // hide the info box once its display time runs out
        timer += tickDelta;
        if (timer > 3000)
        {
            infoBox.setVisible(false);
            timer = 0;
            // A pending scene switch waits until the message has been on screen for its full time.
            if (lockGamePending == 1)
            {
                lockGamePending = 0;
                input.changeScene((short) 32);
            }
        }
    }

    /**
     * Runs while the bag is visible and no other panel takes the frame. With an item in hand, the
     * item's slot sprite follows the cursor. Otherwise it picks frames for the page arrows,
     * elements 1 and 2, from slotOffset and tier: on the first page element 1 gets frame 2 at tier
     * 0 and 0 at higher tiers; pages 3 to 9 get 0 and 1 when tier is at least 1; page 12 gets 2
     * and 1. At tier 0 away from the first page the frames are left as they are.
     */
    public void tickInventory()
    {
        if (heldItem != 0)
        {
            // the held item follows the cursor
            Engine.cursor.setVisible(false);
            // Hiding the system cursor makes the item sprite act as the pointer until the item is
            // used or dropped.
            inventoryLayer.setOffset(3 + heldSlot, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
        } else
        {
            if (slotOffset == 0)
            {
                if (tier == 0)
                {
                    inventoryLayer.setFrame(1, 2);
                    inventoryLayer.setFrame(2, 2);
                } else
                {
                    inventoryLayer.setFrame(1, 0);
                    inventoryLayer.setFrame(2, 2);
                }
            } else
            {
                if (slotOffset >= 3 && slotOffset < 12)
                {
                    if (tier >= 1)
                    {
                        inventoryLayer.setFrame(1, 0);
                        inventoryLayer.setFrame(2, 1);
                    }
                } else
                {
                    if (slotOffset == 12 && tier >= 1)
                    {
                        inventoryLayer.setFrame(2, 1);
                        inventoryLayer.setFrame(1, 2);
                    }
                }
            }
        }
        // Every time more than 600 ticks have passed, the arrows are put back at the positions of
        // rectangles 0 and 1 of the backdrop; the counter resets before this frame's delta is
        // added below.
        if (arrowTimer > 600)
        {
            bounds = inventoryLayer.getPixelRects(0);
            inventoryLayer.setOffset(1, bounds[0], bounds[1]);
            inventoryLayer.setOffset(2, bounds[5], bounds[6]);
            arrowTimer = 0;
        }

        arrowTimer += tickDelta;
    }

    /**
     * Runs every frame of phase 1. On the first frame (bag still hidden) it packs the items to the
     * front, empties the hand and shows the bag. Each frame the clip origin then moves up by a
     * tenth of the panel height, so a 95-pixel panel moves 9 per frame and opens on the 11th
     * frame, when 99 reaches 95. Once open, it fills the slots from page 0, derives tier and moves
     * to phase 2.
     */
    void scrollInventory()
    {
        if (!inventoryLayer.isVisible())
        {
            // move all items to the front of the inventory
            int currentPos = SaveData.stateCounters.length - 1;
            do {
                if (SaveData.stateCounters[currentPos] != 0)
                {
                    int i = 0;
                    do 
                    {
                        if (SaveData.stateCounters[i] == 0)
                        {
                            SaveData.stateCounters[i] = SaveData.stateCounters[currentPos];
                            SaveData.stateCounters[currentPos] = 0;
                            break;
                        }
                    } while (++i < currentPos);
                }
            } while (--currentPos >= 0);

            scrollPos = 0;
            scrollEnd = 0;
            heldItem = 0;
            heldSlot = 0;
            inventoryLayer.setFrame(0, 4);
            for (int i = 0; i < SaveData.stateCounters.length; i++)
            {
                inventoryLayer.setFrame(i + 3, 1);
            }
            inventoryLayer.setVisible(true);
        }
        // Integer division, so a panel shorter than 10 pixels would never advance the slide.
        scrollPos += inventoryLayer.getHeight(0) / 10;
        int[] clip = new int[4];
        // clip[0] stays 0 and the width is 320; only the top edge moves as the slide advances.
        clip[1] = inventoryLayer.getOffsetY(0) - scrollPos;
        clip[2] = 320;
        clip[3] = inventoryLayer.getHeight(0) - scrollEnd;
        inventoryLayer.setClipRect(0, clip);
        if (scrollPos >= inventoryLayer.getHeight(0))
        {
            slotOffset = 0;
            refreshItemSlots();

            // Packing has put every item at the front, so a nonzero entry at index 3k means at
            // least 3k + 1 items; e.g. 7 items fill index 6 but not 9, giving tier 2.
            if (SaveData.stateCounters[12] != 0)
            {
                tier = 4;
            }
            else if (SaveData.stateCounters[9] != 0)
            {
                tier = 3;
            } else if (SaveData.stateCounters[6] != 0)
            {
                tier = 2;
            } else if (SaveData.stateCounters[3] != 0)
            {
                tier = 1;
            } else
            {
                tier = 0;
            }
            heldItem = 0;

            phase = 2;
        }
    }

    /**
     * Slides the menu panel in the same way scrollInventory slides the bag, showing its three
     * buttons in frame 1 during the slide and frame 0 once fully open, then enters phase 4.
     */
    void scrollPanel()
    {
        if (!scrollLayer.isVisible())
        {
            panelScroll = 0;
            panelScrollEnd = 0;
            for (int i = 1; i < 4; i++)
            {
                scrollLayer.setFrame(i, 1);
            }
            scrollLayer.setVisible(true);
        }
        panelScroll += scrollLayer.getHeight(0) / 10;
        int[] clip = new int[4];
        clip[1] = scrollLayer.getOffsetY(0) - panelScroll;
        clip[2] = 320;
        clip[3] = scrollLayer.getHeight(0) - panelScrollEnd;
        scrollLayer.setClipRect(0, clip);
        if (panelScroll >= scrollLayer.getHeight(0))
        {
            for (int i = 1; i < 4; i++)
            {
                scrollLayer.setFrame(i, 0);
            }
            phase = 4;
        }
    }

    /**
     * Runs every frame from update and plays at most one step per script. It holds one script for
     * SaveData.stateA 15, and a chain of scripts for flagB with stateB 1 to 4, which all share
     * stepIndex and dialogBusy. For each step, when dialogBusy is false, the step sets the dialog
     * text and the frames of arrowSprite and rootSprite element 16. A press then either scrolls
     * the text or, at the bottom, advances to the next step. The final step of each script hides
     * the dialog, resets stepIndex to 1 and changes SaveData so the script does not start again.
     */
    public void handleStoryDialog()
    {
        if (SaveData.stateA == 15)
        {
            Engine.cursor.setVisible(false);
            sayBox.setVisible(true);
            // Sets up the current step once; dialogBusy stays true until a press at the end of the
            // text clears it.
            if (!dialogBusy)
            {
                switch (stepIndex)
                {
                    case 1:
                    {
                        sayBox.setText(strings.get(96));
                        arrowSprite.setFrame(0, 6);
                        rootSprite.setFrame(16, 6);
                        dialogBusy = true;
                    }
                    break;
                    case 2:
                    {
                        sayBox.setVisible(false);
                        stepIndex = 1;
                        dialogBusy = false;
                        rootSprite.setFrame(16, 0);
                        SaveData.stateA = 16;

                        Engine.cursor.setVisible(true);
                    }
                    break;
                }
            }
            // At the bottom of the text a press advances the step, and the next frame's switch
            // then sets it up; otherwise the press only scrolls.
            if (input.isPressed(18))
            {
                if (sayBox.atBottom())
                {
                    stepIndex++;
                    dialogBusy = false;
                } else
                {
                    sayBox.scrollDown();
                }
                // Ends the method so one press is not also applied to the flagB scripts below in
                // the same frame.
                return;
            }
        }
        // Separate from the stateA block above, so with no press both blocks can run in one frame
        // and share stepIndex.
        if (SaveData.flagB && SaveData.stateB == 1)
        {
            Engine.cursor.setVisible(false);
            sayBox.setVisible(true);
            if (!dialogBusy)
            {
                switch (stepIndex)
                {
                    case 1:
                    {
                        sayBox.setText(strings.get(101));
                        arrowSprite.setFrame(0, 4);
                        rootSprite.setFrame(16, 5);
                        dialogBusy = true;
                    }
                    break;
                    case 2:
                    {
                        sayBox.setVisible(false);
                        stepIndex = 1;
                        dialogBusy = false;
                        rootSprite.setFrame(16, 0);
                        // Clearing flagB ends this script; stateB keeps its value until the next
                        // use of an item at the hotspot in update raises it.
                        SaveData.flagB = false;

                        Engine.cursor.setVisible(true);
                    }
                    break;
                }
            }
            if (input.isPressed(18))
            {
                if (sayBox.atBottom())
                {
                    stepIndex++;
                    dialogBusy = false;
                } else
                {
                    sayBox.scrollDown();
                }
                return;
            }
        } else if (SaveData.flagB && SaveData.stateB == 2)
        {
            Engine.cursor.setVisible(false);
            sayBox.setVisible(true);
            if (!dialogBusy)
            {
                switch (stepIndex)
                {
                    case 1:
                    {
                        sayBox.setText(strings.get(128));
                        arrowSprite.setFrame(0, 2);
                        rootSprite.setFrame(16, 0);
                        dialogBusy = true;
                    }
                    break;
                    case 2:
                    {
                        sayBox.setVisible(false);
                        stepIndex = 1;
                        dialogBusy = false;
                        rootSprite.setFrame(16, 0);
                        SaveData.flagB = false;

                        Engine.cursor.setVisible(true);
                    }
                    break;
                }
            }
            if (input.isPressed(18))
            {
                if (sayBox.atBottom())
                {
                    stepIndex++;
                    dialogBusy = false;
                } else
                {
                    sayBox.scrollDown();
                }
                return;
            }
        } else if (SaveData.flagB && SaveData.stateB == 3)
        {
            Engine.cursor.setVisible(false);
            sayBox.setVisible(true);
            if (!dialogBusy)
            {
                switch (stepIndex)
                {
                    case 1:
                    {
                        sayBox.setText(strings.get(116));
                        arrowSprite.setFrame(0, 7);
                        rootSprite.setFrame(16, 1);
                        dialogBusy = true;
                    }
                    break;
                    case 2:
                    {
                        sayBox.setVisible(false);
                        stepIndex = 1;
                        dialogBusy = false;
                        rootSprite.setFrame(16, 0);
                        SaveData.flagB = false;

                        Engine.cursor.setVisible(true);
                    }
                    break;
                }
            }
            if (input.isPressed(18))
            {
                if (sayBox.atBottom())
                {
                    stepIndex++;
                    dialogBusy = false;
                } else
                {
                    sayBox.scrollDown();
                }
                return;
            }
        } else if (SaveData.flagB && SaveData.stateB == 4)
        {
            Engine.cursor.setVisible(false);
            sayBox.setVisible(true);
            if (!dialogBusy)
            {
                switch (stepIndex)
                {
                    // The only script with three text steps; stepIndex runs from 1 to 4 before the
                    // dialog closes.
                    case 1:
                    {
                        sayBox.setText(strings.get(125));
                        arrowSprite.setFrame(0, 7);
                        rootSprite.setFrame(16, 1);
                        dialogBusy = true;
                    }
                    break;
                    case 2:
                    {
                        sayBox.setText(strings.get(126));
                        arrowSprite.setFrame(0, 0);
                        rootSprite.setFrame(16, 1);
                        dialogBusy = true;
                    }
                    break;
                    case 3:
                    {
                        sayBox.setText(strings.get(127));
                        arrowSprite.setFrame(0, 2);
                        rootSprite.setFrame(16, 1);
                        dialogBusy = true;
                    }
                    break;
                    case 4:
                    {
                        sayBox.setVisible(false);
                        stepIndex = 1;
                        dialogBusy = false;
                        rootSprite.setFrame(16, 0);
                        // Setting stateB to 5 enables the hotspots in update that require stateB
                        // 5.
                        SaveData.stateB = 5;
                        SaveData.flagB = false;

                        Engine.cursor.setVisible(true);
                    }
                    break;
                }
            }
            if (input.isPressed(18))
            {
                if (sayBox.atBottom())
                {
                    stepIndex++;
                    dialogBusy = false;
                } else
                {
                    sayBox.scrollDown();
                }
                return;
            }
        }

    }

    /**
     * Per-frame logic, skipped while loading. Order: show or hide talkBox from newItem, restore
     * scene frames from SaveData, move element 9 according to scoreB, advance any panel slide, run
     * dialogs and arrow hover, then handle press 18 by phase and through the hotspot chain, and
     * last route the frame to one panel handler. The hotspot chain tries areas in a fixed order,
     * and each match sets leftPressHandled so later areas are skipped; areas with an item in hand
     * come before the plain description areas.
     */
    public void update()
    {
        super.update();
        if (loading) return;

        // Any code that sets SaveData.newItem, such as a hotspot giving an item, makes the notice
        // appear on the next frame.
        if (SaveData.newItem != 0)
        {
            talkBox.setVisible(true);
        } else
        {
            talkBox.setVisible(false);
        }

        // These frames are rebuilt from saved progress each frame, so the scene shows earlier
        // actions when it is entered again.
        if (SaveData.achievements[4])
        {
            rootSprite.setFrame(14, 2);
        }
        if (SaveData.scoreA >= 1)
        {
            rootSprite.setFrame(13, 1);
        }
        if (SaveData.stateA == 21)
        {
            rootSprite.setFrame(16, 8);
        }
        // Element 9 follows rectangle 2 of element 1 (bounds[10] and bounds[11]); for scoreB 0 to
        // 2 it is raised by half its own height, and for 3 and 4 it sits on the corner itself.
        // Values above 4 leave it in place.
        switch (SaveData.scoreB)
        {
            case 0:
            case 1:
            {
                bounds = rootSprite.getPixelRects(1);
                rootSprite.setFrame(9, 0);
                rootSprite.setOffset(9, bounds[10], bounds[11] - rootSprite.getHeight(9) / 2);
            }
            break;
            case 2:
            {
                rootSprite.setFrame(11, 1);
                bounds = rootSprite.getPixelRects(1);
                rootSprite.setOffset(9, bounds[10], bounds[11] - rootSprite.getHeight(9) / 2);
            }
            break;
            case 3:
            {
                bounds = rootSprite.getPixelRects(1);
                rootSprite.setOffset(9, bounds[10], bounds[11]);
                rootSprite.setFrame(9, 1);
                rootSprite.setFrame(11, 2);
            }
            break;
            case 4:
            {
                bounds = rootSprite.getPixelRects(1);
                rootSprite.setOffset(9, bounds[10], bounds[11]);
                rootSprite.setFrame(9, 1);
                rootSprite.setFrame(11, 2);
                rootSprite.setFrame(12, 2);
            }
            break;
        }
        // spareSprite follows hud's visibility every frame, so code elsewhere only needs to toggle
        // hud.
        if (hud != null)
        {
            hud.tick();
            if (hud.isVisible())
            {
                spareSprite.setVisible(true);
            } else
            {
                spareSprite.setVisible(false);
            }
        }

        // Only the sliding phases 1 and 3 need per-frame work; 0, 2 and 4 wait for presses.
        switch (phase)
        {
            case 1:
            {
                scrollInventory();
            }
            break;
            case 3:
            {
                scrollPanel();
            }
            break;
        }

        Hitbox hb = Engine.cursor.getHitbox();

        handleStoryDialog();

        // highlight the arrows under the cursor
        if (heldItem == 0 && rootSprite.getFrame(15) == 4 && hb.intersectsRect(0, 120, rootSprite.getWidth(15), rootSprite.getHeight(15)))
        {
            // Left arrow: frame 4 at rest, frame 0 while hovered with an empty hand; with an item
            // in hand over the arrow, neither branch runs and the frame stays as it was.
            rootSprite.setOffset(15, 0, 120);
            rootSprite.setFrame(15, 0);
        } else if (!hb.intersectsRect(0, 120, rootSprite.getWidth(15), rootSprite.getHeight(15)))
        {
            rootSprite.setOffset(15, 0, 120);
            rootSprite.setFrame(15, 4);
        }

        if (heldItem == 0 && rootSprite.getFrame(17) == 6 && hb.intersectsRect(320 - rootSprite.getWidth(17), 160, rootSprite.getWidth(17), rootSprite.getHeight(17)))
        {
            // Right arrow: frame 6 at rest, frame 2 while hovered with an empty hand, using the
            // same rectangle as its click test below.
            rootSprite.setOffset(17, 320 - rootSprite.getWidth(17), 160);
            rootSprite.setFrame(17, 2);
        } else if (!hb.intersectsRect(320 - rootSprite.getWidth(17), 160, rootSprite.getWidth(17), rootSprite.getHeight(17)))
        {
            rootSprite.setOffset(17, 320 - rootSprite.getWidth(17), 160);
            rootSprite.setFrame(17, 6);
        }

        // Element 12 is moved to element 9's first rectangle each frame, because the scoreB switch
        // above may have moved element 9.
        bounds = rootSprite.getPixelRects(9);
        rootSprite.setOffset(12, bounds[0], bounds[1]);

        boolean leftPressHandled = false;
        // Presses are ignored while a talk or say panel is open or while a locked scene switch is
        // waiting for its message to time out.
        if (!talkBox.isVisible() && !sayBox.isVisible() && lockGamePending == 0 && input.isPressed(18))
        {
            switch (phase)
            {
                case 0:
                {
                    if (heldItem == 0)
                    {
                        // The bag button is tested first; its break leaves the switch so the menu
                        // button is not also tested.
                        bounds = navLayer.getPixelRects(0);
                        if (hb.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]))
                        {
                            phase = 1; // open the inventory panel
                            break;
                        }
                        bounds = navLayer.getPixelRects(1);
                        if (hb.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]))
                        {
                            phase = 3; // open the menu panel
                        }
                    }
                }
                break;
                case 2:
                {
                    // In phase 2 the bag button closes the bag; the page arrows and slots are
                    // tested only with an empty hand.
                    bounds = navLayer.getPixelRects(0);
                    if (hb.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]))
                    {
                        phase = 0;
                        leftPressHandled = true;
                        inventoryLayer.setVisible(false);
                        break;
                    }

                    if (heldItem == 0)
                    {
                        bounds = inventoryLayer.getPixelRects(0);

                        if (hb.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]))
                        {
                            // Forward paging moves three slots at a time up to 12, e.g. 9 becomes
                            // 12 and 12 stays; tier 0 blocks paging.
                            if (tier >= 1 && slotOffset < 12)
                            {
                                slotOffset += 3;
                            }
                            refreshItemSlots();
                        } else
                        {
                            if (hb.intersectsRect(bounds[5], bounds[6], bounds[7], bounds[8]))
                            {
                                // Backward paging: 3 to 9 step back by 3 and 12 goes to 9; 0
                                // stays.
                                if (tier >= 1 && slotOffset > 0 && slotOffset < 12)
                                {
                                    slotOffset -= 3;
                                } else
                                {
                                    if (tier >= 1 && slotOffset > 0 && slotOffset == 12)
                                    {
                                        slotOffset = 9;
                                    }
                                }
                                refreshItemSlots();
                            } else
                            {
                                for (int i = 0; i < 3; i++)
                                {
                                    // Slot i uses backdrop rectangle 3 + i; e.g. with slotOffset
                                    // 6, slot 1 reads stateCounters[7]. Empty slots cannot be
                                    // picked up.
                                    if (hb.intersectsRect(bounds[15 + i * 5], bounds[16 + i * 5], bounds[17 + i * 5], bounds[18 + i * 5]))
                                    {
                                        if (SaveData.stateCounters[i + slotOffset] != 0)
                                        {
                                            heldItem = SaveData.stateCounters[i + slotOffset];
                                            heldSlot = i;
                                            inventoryLayer.setOffset(3 + heldSlot, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
                                            Engine.cursor.setVisible(false);
                                        }
                                    }
                                }
                                // After a pickup, phase returns to 0 so the bag stays drawn but
                                // stops taking bag presses; the other slots, backdrop and arrows
                                // switch frames, and tickInventory keeps the item on the cursor.
                                if (heldItem != 0)
                                {
                                    phase = 0;
                                    leftPressHandled = true;
                                    for (int i = 0; i < 3; i++)
                                    {
                                        if (i != heldSlot) inventoryLayer.setFrame(i + 3, 1);
                                    }
                                    inventoryLayer.setFrame(0, 8);
                                    inventoryLayer.setFrame(1, 2);
                                    inventoryLayer.setFrame(2, 2);

                                    inventoryLayer.setOffset(3 + heldSlot, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
                                }
                            }
                        }
                    }
                }
                break;
                case 4:
                {
                    // In phase 4 the menu button closes the panel; otherwise the three buttons are
                    // tested through backdrop rectangles 3, 4 and 5.
                    bounds = navLayer.getPixelRects(1);
                    if (hb.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]))
                    {
                        phase = 0;
                        leftPressHandled = true;
                        scrollLayer.setVisible(false);
                        break;
                    }
                    bounds = scrollLayer.getPixelRects(0);
                    if (hb.intersectsRect(bounds[15], bounds[16], bounds[17], bounds[18])) // status panel
                    {
                        scrollLayer.setVisible(false);
                        hud.setVisible(true);
                        spareSprite.setVisible(true);
                        leftPressHandled = true;
                        phase = 0;
                        break;
                    }
                    if (hb.intersectsRect(bounds[20], bounds[21], bounds[22], bounds[23])) // hint box
                    {
                        scrollLayer.setVisible(false);
                        hintBox.setVisible(true);
                        leftPressHandled = true;
                        phase = 0;
                        break;
                    }
                    if (hb.intersectsRect(bounds[25], bounds[26], bounds[27], bounds[28]))
                    {
                        // Saves before leaving for scene 1; phase stays 4, so the early return
                        // below skips the hotspot chain.
                        Game.saveData.updateSlot();
                        input.changeScene((short) 1);
                    }
                }
                break;
            }
            // Scene hotspots respond only in phase 0; a press that just started a slide or hit an
            // open panel ends here.
            if (phase != 0)
            {
                return;
            }

            // With the status panel or hint box open, a press anywhere only closes it.
            if (!leftPressHandled && hud != null && hud.isVisible())
            {
                hud.setVisible(false);
                spareSprite.setVisible(false);
                leftPressHandled = true;
            }
            if (!leftPressHandled && hintBox.isVisible())
            {
                hintBox.setVisible(false);
                leftPressHandled = true;
            }
            if (!leftPressHandled)
            {
                bounds = rootSprite.getPixelRects(5);
                // One-time item grant from element 5: needs stateB 5, achievements[4] unset and
                // element 14 still in frame 1. Item 24 goes into the first empty slot.
                if (heldItem == 0 && !hintBox.isVisible() && !hud.isVisible() && !talkBox.isVisible() && SaveData.stateB == 5 && !sayBox.isVisible() && !SaveData.achievements[4]
                        && rootSprite.getFrame(14) == 1)
                {
                    if (hb.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]))
                    {
                        leftPressHandled = true;
                        for (int i = 0; i < SaveData.stateCounters.length; i++)
                        {
                            if (SaveData.stateCounters[i] == 0)
                            {
                                SaveData.stateCounters[i] = 24;
                                SaveData.newItem = 24;
                                SaveData.achievements[4] = true;
                                break;
                            }
                        }
                        rootSprite.setFrame(14, 2);
                    }
                }
            }
            if (!leftPressHandled)
            {
                // Area of element 1 from getBoundsRect(1, 8). Using item 24 here once stateB is 5
                // removes it from the bag and adds item 25 in the first empty slot; otherwise an
                // empty hand gets a description message.
                bounds = rootSprite.getBoundsRect(1, 8);
                if (!hintBox.isVisible() && !hud.isVisible() && !talkBox.isVisible() && !sayBox.isVisible() && !SaveData.achievements[5] && heldItem == 24
                        && SaveData.stateB == 5 && !SaveData.achievements[5])
                {
                    if (hb.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]))
                    {
                        // swap the held item for item 25
                        for (int i = 0; i < SaveData.stateCounters.length; i++)
                        {
                            if (heldItem == SaveData.stateCounters[i])
                            {
                                heldItem = 0;
                                SaveData.stateCounters[i] = 0;
                                inventoryLayer.setVisible(false);
                            }
                            Engine.cursor.setVisible(true);
                            SaveData.achievements[5] = true;
                        }
                        for (int i = 0; i < SaveData.stateCounters.length; i++)
                        {
                            if (SaveData.stateCounters[i] == 0)
                            {
                                SaveData.stateCounters[i] = 25;
                                SaveData.newItem = 25;
                                break;
                            }
                        }
                    }
                } else
                {
                    if (heldItem == 0 && hb.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]))
                    {
                        leftPressHandled = true;
                        infoBox.setText(strings.get(214));
                        timer = 0;
                        infoBox.setVisible(true);
                    }
                }
            }
            if (!leftPressHandled)
            {
                // One-time grant of item 5 from element 4 while element 13 is in frame 0; setting
                // scoreA to 1 makes update keep element 13 in frame 1 from then on.
                bounds = rootSprite.getPixelRects(4);
                if (!hintBox.isVisible() && !hud.isVisible() && !talkBox.isVisible() && !sayBox.isVisible() && rootSprite.getFrame(13) == 0)
                {
                    if (hb.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]))
                    {
                        leftPressHandled = true;
                        for (int i = 0; i < SaveData.stateCounters.length; i++)
                        {
                            if (SaveData.stateCounters[i] == 0)
                            {
                                SaveData.stateCounters[i] = 5;
                                SaveData.newItem = 5;
                                SaveData.scoreA = 1;
                                break;
                            }
                        }
                        rootSprite.setFrame(13, 1);
                    }
                }
            }
            if (!leftPressHandled)
            {
                // Element 9 area: with scoreB 3 it grants item 8 and raises scoreB to 4; in any
                // other case a click shows a description.
                bounds = rootSprite.getBoundsRect(9, 0);
                if (!hintBox.isVisible() && !hud.isVisible() && !talkBox.isVisible() && !sayBox.isVisible() && SaveData.scoreB == 3)
                {
                    bounds = rootSprite.getPixelRects(9);
                    if (hb.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]))
                    {
                        leftPressHandled = true;
                        for (int i = 0; i < SaveData.stateCounters.length; i++)
                        {
                            if (SaveData.stateCounters[i] == 0)
                            {
                                SaveData.stateCounters[i] = 8;
                                SaveData.newItem = 8;
                                SaveData.scoreB = 4;
                                infoBox.setText(strings.get(209));
                                timer = 0;
                                infoBox.setVisible(true);
                                break;
                            }
                        }
                        rootSprite.setFrame(12, 2);
                    }
                } else
                {
                    if (hb.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]))
                    {
                        leftPressHandled = true;
                        infoBox.setText(strings.get(208));
                        timer = 0;
                        infoBox.setVisible(true);
                    }
                }
            }

            if (!leftPressHandled)
            {
                bounds = rootSprite.getPixelRects(1);
                // Rectangle 5 of element 1, active until flagsB[0] is set by storing item 11. The
                // click shows a message, hides the cursor and sets lockGamePending, so tickTimer
                // switches to scene 32 once the message times out.
                if (!hintBox.isVisible() && !hud.isVisible() && !talkBox.isVisible() && !SaveData.flagsB[0] && !sayBox.isVisible() && !inventoryLayer.isVisible())
                {
                    if (hb.intersectsRect(bounds[25], bounds[26], bounds[27], bounds[28]))
                    {
                        leftPressHandled = true;
                        infoBox.setText(strings.get(215));
                        if (lockGamePending != 1)
                        {
                            lockGamePending = 1;
                        }
                        timer = 0;
                        infoBox.setVisible(true);

                        Engine.cursor.setVisible(false);
                    }
                }
            }

            if (!leftPressHandled)
            {
                // The area sits directly above the anchor from getBoundsRect(1, 15), sized like
                // element 16. Giving item 7, 10, 15 or 17 here removes it, sets flagB and raises
                // stateB. The new stateB picks which handleStoryDialog script plays next, e.g.
                // stateB 1 becomes 2 and the stateB 2 text starts on the following frame.
                bounds = rootSprite.getBoundsRect(1, 15);
                if ((heldItem == 7 || heldItem == 10 || heldItem == 15 || heldItem == 17) && hb.intersectsRect(bounds[0], bounds[1] - rootSprite.getHeight(16), rootSprite.getWidth(16), rootSprite.getHeight(16)))
                {
                    for (int i = 0; i < SaveData.stateCounters.length; i++)
                    {
                        if (heldItem == SaveData.stateCounters[i])
                        {
                            SaveData.stateCounters[i] = 0;
                            heldItem = 0;
                            inventoryLayer.setVisible(false);
                            Engine.cursor.setVisible(true);
                            SaveData.flagB = true; // dialogs
                            leftPressHandled = true;
                        }
                    }
                    SaveData.stateB++;
                    Engine.cursor.setVisible(true);
                } else
                {
                    if (hb.intersectsRect(bounds[0], bounds[1] - rootSprite.getHeight(16), rootSprite.getWidth(16), rootSprite.getHeight(16)))
                    {
                        leftPressHandled = true;
                        infoBox.setText(strings.get(247));
                        timer = 0;
                        infoBox.setVisible(true);
                    }
                }
            }

            if (!leftPressHandled) // click on the right arrow
            {
                // Right arrow click leaves for scene 16; unlike the left arrow, it does not
                // require the bag to be hidden.
                if (!hintBox.isVisible() && !hud.isVisible() && !talkBox.isVisible() && !sayBox.isVisible() && hb.intersectsRect(320 - rootSprite.getWidth(17), 160, rootSprite.getWidth(17), rootSprite.getHeight(17)))
                {
                    leftPressHandled = true;
                    input.changeScene((short) 16);
                }
            }

            if (!leftPressHandled) // click on the left arrow
            {
                if (!hintBox.isVisible() && !hud.isVisible() && !talkBox.isVisible() && !sayBox.isVisible() && !inventoryLayer.isVisible()
                        && hb.intersectsRect(0, 120, rootSprite.getWidth(15), rootSprite.getHeight(15)))
                {
                    leftPressHandled = true;
                    input.changeScene((short) 14);
                }
            }

            if (!leftPressHandled)
            {
                // Element 7 area, used in two stages: giving item 6 while element 11 is in frame 0
                // sets scoreB 2 and frame 1. A later click while it is in frame 1 sets scoreB 3,
                // which the scoreB switch then draws as frames 9 = 1 and 11 = 2. The second stage
                // runs whenever the first stage's conditions fail, including with another item in
                // hand.
                bounds = rootSprite.getBoundsRect(1, 7);
                if (!hintBox.isVisible() && !hud.isVisible() && !talkBox.isVisible() && !sayBox.isVisible() && heldItem == 6)
                {
                    if (rootSprite.getFrame(11) == 0 && hb.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]))
                    {
                        leftPressHandled = true;
                        for (int i = 0; i < SaveData.stateCounters.length; i++)
                        {
                            if (heldItem == SaveData.stateCounters[i])
                            {
                                SaveData.stateCounters[i] = 0;
                                Engine.cursor.setVisible(true);
                                inventoryLayer.setVisible(false);
                                heldItem = 0;
                                heldSlot = 0;
                                leftPressHandled = true;
                            }
                        }
                        SaveData.scoreB = 2;
                        rootSprite.setFrame(11, 1);
                    }
                } else
                {
                    if (rootSprite.getFrame(11) == 1 && !hintBox.isVisible() && !hud.isVisible() && !talkBox.isVisible() && hb.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]))
                    {
                        leftPressHandled = true;
                        rootSprite.setFrame(9, 0);
                        SaveData.scoreB = 3;
                    }
                }
            }

            if (!leftPressHandled)
            {
                // Description messages for element 7 in frames 0 and 2, then for the areas of
                // elements 2 and 6. These checks are not gated by leftPressHandled between them,
                // so where areas overlap the later message replaces the earlier one.
                bounds = rootSprite.getBoundsRect(1, 7);
                if (heldItem == 0 && !hintBox.isVisible() && !hud.isVisible() && !talkBox.isVisible() && rootSprite.getFrame(11) == 0) {
                    if (hb.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]))
                    {
                        leftPressHandled = true;
                        infoBox.setText(strings.get(212));
                        timer = 0;
                        infoBox.setVisible(true);
                    }
                }

                if (heldItem == 0 && !hintBox.isVisible() && !hud.isVisible() && !talkBox.isVisible() && rootSprite.getFrame(11) == 2) {
                    if (hb.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]))
                    {
                        leftPressHandled = true;
                        infoBox.setText(strings.get(213));
                        timer = 0;
                        infoBox.setVisible(true);
                    }
                }

                bounds = rootSprite.getBoundsRect(1, 2);
                if (heldItem == 0 && !hintBox.isVisible() && !hud.isVisible() && !talkBox.isVisible() && !scrollLayer.isVisible() && !talkBox.isVisible()) {
                    if (hb.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]))
                    {
                        leftPressHandled = true;
                        infoBox.setText(strings.get(207));
                        timer = 0;
                        infoBox.setVisible(true);
                    }
                }

                bounds = rootSprite.getBoundsRect(1, 6);
                if (heldItem == 0 && !hintBox.isVisible() && !hud.isVisible() && !talkBox.isVisible() && !scrollLayer.isVisible() && !talkBox.isVisible()) {
                    if (hb.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]))
                    {
                        leftPressHandled = true;
                        infoBox.setText(strings.get(210));
                        timer = 0;
                        infoBox.setVisible(true);
                    }
                }
            }

            // the held item was used nowhere: drop it
            if (!leftPressHandled && heldItem != 0) {
                // The item stays in its stateCounters slot; only the hand is emptied, the bag
                // closed and the cursor shown again.
                heldItem = 0;

                infoBox.setText(strings.get(178));
                timer = 0;
                infoBox.setVisible(true);
                inventoryLayer.setVisible(false);
                Engine.cursor.setVisible(true);
                leftPressHandled = true;
            }
        }

        // At most one handler runs per frame, in priority order: dialog, item notice, info timer,
        // then bag; the bag stops ticking while a message is up.
        if (sayBox.isVisible()) // dialog
        {
            handleSayInput();
        } else {
            arrowSprite.setVisible(false);
            highlightSprite.setVisible(false);

            if (talkBox.isVisible()) // an item was added to the bag
            {
                handleAddedItem();
            } else { // basic interface state
                if (infoBox.isVisible())
                {
                    tickTimer();
                } else {
                    if (inventoryLayer.isVisible())
                    {
                        tickInventory();
                    }
                }
            }
        }
    }

    /**
     * Puts sprites into visible slots 0 to 2 from stateCounters[slotOffset + i]. Ids 1 to 29 each
     * have their own sprite pair, 0 gets the empty-slot frame, and higher ids leave the element
     * unchanged. Filled slots are then centred in backdrop rectangles 3 to 5 and set to frame 0.
     */
    public void refreshItemSlots()
    {
        for (int i = 0; i < 3; i++)
        {
            switch (SaveData.stateCounters[i + slotOffset])
            {
                case 0:
                    inventoryLayer.placeSprite(i + 3, 0x10A4, 0x1036, 1, 0, 0); // empty slot
                    break;
                case 1:
                    inventoryLayer.placeSprite(i + 3, 0x10A4, 0x1036, 0, 0, 0);
                    break;
                case 2:
                    inventoryLayer.placeSprite(i + 3, 0x10A5, 0x1037, 0, 0, 0);
                    break;
                case 3:
                    inventoryLayer.placeSprite(i + 3, 0x10A6, 0x1038, 0, 0, 0);
                    break;
                case 4:
                    inventoryLayer.placeSprite(i + 3, 0x10A7, 0x1039, 0, 0, 0);
                    break;
                case 5:
                    inventoryLayer.placeSprite(i + 3, 0x10A8, 0x103A, 0, 0, 0);
                    break;
                case 6:
                    inventoryLayer.placeSprite(i + 3, 0x10A9, 0x103B, 0, 0, 0);
                    break;
                case 7:
                    inventoryLayer.placeSprite(i + 3, 0x10AA, 0x103C, 0, 0, 0);
                    break;
                case 8:
                    inventoryLayer.placeSprite(i + 3, 0x10AB, 0x103D, 0, 0, 0);
                    break;
                case 9:
                    inventoryLayer.placeSprite(i + 3, 0x10AC, 0x103E, 0, 0, 0);
                    break;
                case 10:
                    inventoryLayer.placeSprite(i + 3, 0x10AD, 0x103F, 0, 0, 0);
                    break;
                case 11:
                    inventoryLayer.placeSprite(i + 3, 0x10AE, 0x1040, 0, 0, 0);
                    break;
                case 12:
                    inventoryLayer.placeSprite(i + 3, 0x10AF, 0x1041, 0, 0, 0);
                    break;
                case 13:
                    inventoryLayer.placeSprite(i + 3, 0x10B0, 0x1042, 0, 0, 0);
                    break;
                case 14:
                    inventoryLayer.placeSprite(i + 3, 0x10B1, 0x1043, 0, 0, 0);
                    break;
                case 15:
                    inventoryLayer.placeSprite(i + 3, 0x10B2, 0x1044, 0, 0, 0);
                    break;
                case 16:
                    inventoryLayer.placeSprite(i + 3, 0x10B3, 0x1045, 0, 0, 0);
                    break;
                case 17:
                    inventoryLayer.placeSprite(i + 3, 0x10B4, 0x1046, 0, 0, 0);
                    break;
                case 18:
                    inventoryLayer.placeSprite(i + 3, 0x10B5, 0x1047, 0, 0, 0);
                    break;
                case 19:
                    inventoryLayer.placeSprite(i + 3, 0x10B6, 0x1048, 0, 0, 0);
                    break;
                case 20:
                    inventoryLayer.placeSprite(i + 3, 0x10B7, 0x1049, 0, 0, 0);
                    break;
                case 21:
                    inventoryLayer.placeSprite(i + 3, 0x10B8, 0x104A, 0, 0, 0);
                    break;
                case 22:
                    inventoryLayer.placeSprite(i + 3, 0x10B9, 0x104B, 0, 0, 0);
                    break;
                case 23:
                    inventoryLayer.placeSprite(i + 3, 0x10BA, 0x104C, 0, 0, 0);
                    break;
                case 24:
                    inventoryLayer.placeSprite(i + 3, 0x10BB, 0x104D, 0, 0, 0);
                    break;
                case 25:
                    inventoryLayer.placeSprite(i + 3, 0x10BC, 0x104E, 0, 0, 0);
                    break;
                case 26:
                    inventoryLayer.placeSprite(i + 3, 0x10BD, 0x104F, 0, 0, 0);
                    break;
                case 27:
                    inventoryLayer.placeSprite(i + 3, 0x10BE, 0x1050, 0, 0, 0);
                    break;
                case 28:
                    inventoryLayer.placeSprite(i + 3, 0x10BF, 0x1051, 0, 0, 0);
                    break;
                case 29:
                    inventoryLayer.placeSprite(i + 3, 0x10C0, 0x1052, 0, 0, 0);
                    break;
            }
        }
        // Slot i reads rectangle i + 3 at bounds[(i + 3) * 5], e.g. slot 0 uses bounds[15] to
        // bounds[18] and is centred at x + width / 2, y + height / 2.
        bounds = inventoryLayer.getPixelRects(0);
        for (int i = 0; i < 3; i++)
        {
            if (SaveData.stateCounters[i + slotOffset] != 0)
            {
                inventoryLayer.setOffset(i + 3, bounds[(i + 3) * 5] + bounds[(i + 3) * 5 + 2] / 2, bounds[(i + 3) * 5 + 1] + bounds[(i + 3) * 5 + 3] / 2);
                inventoryLayer.setFrame(i + 3, 0);
            }
        }
    }

    /**
     * Sets the icon and name for SaveData.newItem; the name string index is 148 plus the id for
     * ids 1 to 29, and id 0 reuses id 1's icon and name. Ids outside 0 to 29 keep the previous
     * icon and text. The icon is then centred in the area from getBoundsRect(1, 2), and update and
     * handleAddedItem call this every frame while the notice is up.
     */
    public void updateAddedItem()
    {
		switch (SaveData.newItem)
        {
            case 0:
                questSprite.placeSprite(0, 0x10A4, 0x1036, 0, 0, 0);
                talkBox.setItemText(0, strings.get(149));
                break;
            case 1:
                questSprite.placeSprite(0, 0x10A4, 0x1036, 0, 0, 0);
                talkBox.setItemText(0, strings.get(149));
                break;
            case 2:
                questSprite.placeSprite(0, 0x10A5, 0x1037, 0, 0, 0);
                talkBox.setItemText(0, strings.get(150));
                break;
            case 3:
                questSprite.placeSprite(0, 0x10A6, 0x1038, 0, 0, 0);
                talkBox.setItemText(0, strings.get(151));
                break;
            case 4:
                questSprite.placeSprite(0, 0x10A7, 0x1039, 0, 0, 0);
                talkBox.setItemText(0, strings.get(152));
                break;
            case 5:
                questSprite.placeSprite(0, 0x10A8, 0x103A, 0, 0, 0);
                talkBox.setItemText(0, strings.get(153));
                break;
            case 6:
                questSprite.placeSprite(0, 0x10A9, 0x103B, 0, 0, 0);
                talkBox.setItemText(0, strings.get(154));
                break;
            case 7:
                questSprite.placeSprite(0, 0x10AA, 0x103C, 0, 0, 0);
                talkBox.setItemText(0, strings.get(155));
                break;
            case 8:
                questSprite.placeSprite(0, 0x10AB, 0x103D, 0, 0, 0);
                talkBox.setItemText(0, strings.get(156));
                break;
            case 9:
                questSprite.placeSprite(0, 0x10AC, 0x103E, 0, 0, 0);
                talkBox.setItemText(0, strings.get(157));
                break;
            case 10:
                questSprite.placeSprite(0, 0x10AD, 0x103F, 0, 0, 0);
                talkBox.setItemText(0, strings.get(158));
                break;
            case 11:
                questSprite.placeSprite(0, 0x10AE, 0x1040, 0, 0, 0);
                talkBox.setItemText(0, strings.get(159));
                break;
            case 12:
                questSprite.placeSprite(0, 0x10AF, 0x1041, 0, 0, 0);
                talkBox.setItemText(0, strings.get(160));
                break;
            case 13:
                questSprite.placeSprite(0, 0x10B0, 0x1042, 0, 0, 0);
                talkBox.setItemText(0, strings.get(161));
                break;
            case 14:
                questSprite.placeSprite(0, 0x10B1, 0x1043, 0, 0, 0);
                talkBox.setItemText(0, strings.get(162));
                break;
            case 15:
                questSprite.placeSprite(0, 0x10B2, 0x1044, 0, 0, 0);
                talkBox.setItemText(0, strings.get(163));
                break;
            case 16:
                questSprite.placeSprite(0, 0x10B3, 0x1045, 0, 0, 0);
                talkBox.setItemText(0, strings.get(164));
                break;
            case 17:
                questSprite.placeSprite(0, 0x10B4, 0x1046, 0, 0, 0);
                talkBox.setItemText(0, strings.get(165));
                break;
            case 18:
                questSprite.placeSprite(0, 0x10B5, 0x1047, 0, 0, 0);
                talkBox.setItemText(0, strings.get(166));
                break;
            case 19:
                questSprite.placeSprite(0, 0x10B6, 0x1048, 0, 0, 0);
                talkBox.setItemText(0, strings.get(167));
                break;
            case 20:
                questSprite.placeSprite(0, 0x10B7, 0x1049, 0, 0, 0);
                talkBox.setItemText(0, strings.get(168));
                break;
            case 21:
                questSprite.placeSprite(0, 0x10B8, 0x104A, 0, 0, 0);
                talkBox.setItemText(0, strings.get(169));
                break;
            case 22:
                questSprite.placeSprite(0, 0x10B9, 0x104B, 0, 0, 0);
                talkBox.setItemText(0, strings.get(170));
                break;
            case 23:
                questSprite.placeSprite(0, 0x10BA, 0x104C, 0, 0, 0);
                talkBox.setItemText(0, strings.get(171));
                break;
            case 24:
                questSprite.placeSprite(0, 0x10BB, 0x104D, 0, 0, 0);
                talkBox.setItemText(0, strings.get(172));
                break;
            case 25:
                questSprite.placeSprite(0, 0x10BC, 0x104E, 0, 0, 0);
                talkBox.setItemText(0, strings.get(173));
                break;
            case 26:
                questSprite.placeSprite(0, 0x10BD, 0x104F, 0, 0, 0);
                talkBox.setItemText(0, strings.get(174));
                break;
            case 27:
                questSprite.placeSprite(0, 0x10BE, 0x1050, 0, 0, 0);
                talkBox.setItemText(0, strings.get(175));
                break;
            case 28:
                questSprite.placeSprite(0, 0x10BF, 0x1051, 0, 0, 0);
                talkBox.setItemText(0, strings.get(176));
                break;
            case 29:
                questSprite.placeSprite(0, 0x10C0, 0x1052, 0, 0, 0);
                talkBox.setItemText(0, strings.get(177));
                break;
        }
        // Centring uses the same x + width / 2, y + height / 2 rule as the bag slots.
        bounds = questSprite.getBoundsRect(1, 2);
        questSprite.setOffset(0, bounds[0] + bounds[2] / 2, bounds[1] + bounds[3] / 2);
    }
}
