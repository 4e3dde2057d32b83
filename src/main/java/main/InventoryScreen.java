/*
 * Runs one scene that holds a paged inventory row, two slide-in panels, scripted dialogue and
 * several click targets that read and write SaveData progress. buildMainLayout and buildContent
 * create sprite layers and text panels and register them as widgets; update, run each tick, does
 * the rest. update mirrors SaveData state into sprite frames, advances whichever slide animation
 * phase selects and runs handleDialogSteps. It then handles input 18 through a chain of targets
 * that share a handled flag, so one press acts at most once. Which overlay is visible decides
 * which per-tick helper runs at the end of update.
 */
package main;

import javax.microedition.lcdui.Graphics;

/**
 * Relies on fields inherited from WidgetScreen (rootSprite, spareSprite, tempBounds, strings,
 * input, tickDelta, loading), which every method here reads or replaces.
 */
public class InventoryScreen extends WidgetScreen {

    /**
     * Scratch array that is reassigned from each getPixelRects or getBoundsRect call. Results are
     * read in groups of five ints per sub-rect, where offsets 0 to 3 of a group are passed as x,
     * y, width and height; for example, group 3 is layout[15..18].
     */
    int[] layout = new int[5];
    /**
     * The only widget that paint draws itself; buildContent sizes spareSprite from its first rect,
     * and update shows spareSprite exactly while this is visible.
     */
    StatusPanel tutorial;
    TextPanel infoBox;
    TextPanel menuBox;
    TextPanel sayBox;
    TextPanel itemBox;
    SpriteLayer headerSprite;
    SpriteLayer portrait;
    SpriteLayer dialogLine;
    SpriteLayer slotSprites;
    SpriteLayer itemSprites;
    SpriteLayer tileSprites;
    /**
     * Value copied from the SaveData.stateCounters entry picked up, with 0 meaning nothing is
     * held; every drop target compares against it and clears it.
     */
    int heldItem = 0;
    /**
     * Visible slot (0 to 2) the held entry came from; itemSprites sprite 3 + heldIndex follows the
     * cursor while an item is held.
     */
    int heldIndex = 0;
    int spareCount = 0;
    /**
     * Pixels of the items panel revealed so far; slideItems grows it by a tenth of the panel
     * height per tick until it reaches the full height.
     */
    int slideY;
    int slideOffset;
    /**
     * Drives the panel state machine: 0 idle, 1 items panel sliding, 2 items panel open, 3 tile
     * panel sliding, 4 tile panel open. While it is non-zero, update handles only panel clicks.
     */
    int phase;
    /**
     * Reveal progress and height reduction for the tile panel, used by slideHint in the same way
     * as slideY and slideOffset.
     */
    int panelSlideY;
    int slideBase;
    /**
     * Index in SaveData.stateCounters of the first of the three shown entries. Paging moves it in
     * steps of 3 between 0 and 12, so it can read up to index 14.
     */
    int rowOffset = 0;
    /**
     * Accumulates tickDelta in updateSlots; once it exceeds 600 the two arrow sprites are
     * re-pinned and it restarts from 0.
     */
    int tickTimer = 0;
    /**
     * 1-based page of the running dialogue sequence. stepBusy turns true once a page's text is
     * applied, so the page is set once, and a press at the bottom of sayBox clears it to apply the
     * next page.
     */
    int step = 1;
    boolean stepBusy = false;
    /**
     * Set by slideItems from the highest index among 3, 6, 9 and 12 whose entry is non-empty (1 to
     * 4, or 0). Paging is only allowed when it is at least 1.
     */
    int tier = 0;
    /**
     * Accumulated tickDelta since infoBox was last given text; every message resets it to 0, and
     * updateInfoTimer hides the box once it passes 3000.
     */
    public int infoTimer;

    /**
     * Loads fonts 0 and 1 before any panel is built, and creates the tutorial panel here because
     * buildContent reads its rects.
     */
    public InventoryScreen() {
        Game.instance.loadFont(0);
        Game.instance.loadFont(1);
        if (tutorial == null) {
            tutorial = new StatusPanel();
        }
    }

    /**
     * Builds the main sprite layer and the four sub-layers. The 18 add calls on rootSprite fill
     * its 18 allocated slots in order, and later code refers to them by position: 12 is the
     * bottom-edge animation, 13 the one at (240, 0), 14 the animation placed from sprite 1's
     * bounds, and 17 the right-edge one.
     */
    public void buildMainLayout() {
        rootSprite = new SpriteLayer();
        rootSprite.setBackColor(0xFFFFFF);
        rootSprite.setFillBackground(true);
        rootSprite.allocate(18);
        rootSprite.addSprite(4259, 4149, 0, 160, 120);
        // Five solid fills are laid over sprite 0's sub-rects, using the first four ints of each
        // five-int group as the fill rectangle.
        rootSprite.allocateFills(5);
        layout = rootSprite.getPixelRects(0);
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 4; j++) {
                tempBounds[j] = layout[j + i * 5];
            }
            // Fills 0 and 1 share one colour, fills 2 and 3 another, and fill 4 a third.
            switch (i) {
                case 0:
                case 1:
                    rootSprite.setFillRect(i, tempBounds, 0xC69C6D);
                    break;
                case 2:
                case 3:
                    rootSprite.setFillRect(i, tempBounds, 0xFFEFCC);
                    break;
                default:
                    rootSprite.setFillRect(i, tempBounds, 0xE6D8B8);
            }
        }
        rootSprite.addSprite(4259, 4149, 1, 160, 120);
        rootSprite.addSprite(4319, 4205, 0, 160, 120);
        // Sprites 4, 5 and 8 are placed at the origins of sub-rects 1, 2 and 5 of sprite 1, taken
        // from groups at offsets 5, 10 and 25.
        layout = rootSprite.getPixelRects(1);
        rootSprite.addSprite(4256, 4146, 0, 160, 120);
        rootSprite.addSprite(4217, 4107, 0, layout[5], layout[6]);
        rootSprite.addSprite(4215, 4105, 0, layout[10], layout[11]);
        rootSprite.addSprite(4218, 4108, 0, 160, 120);
        rootSprite.addSprite(4254, 4144, 0, 160, 120);
        rootSprite.addSprite(4216, 4106, 0, layout[25], layout[26]);
        // Sprite 9 is positioned at the origin of sprite 8's first sub-rect, so sprite 8 must
        // already be added.
        layout = rootSprite.getPixelRects(8);
        rootSprite.addSprite(4216, 4106, 1, layout[0], layout[1]);
        rootSprite.addSprite(4259, 4149, 3, 160, 120);
        rootSprite.addSprite(4259, 4149, 4, 160, 120);
        // The y value is 240 minus the sprite's own height so that its bottom edge sits at 240;
        // update recomputes the same position every tick.
        rootSprite.addAnimation(4249, 4139, 7, 160, 240 - rootSprite.getHeight(12));
        rootSprite.addAnimation(4249, 4139, 5, 240, 0);
        // Sprite 14 is anchored at the origin of the bounds rect of sprite 15 within sprite 1. The
        // give-item target in update is built from that same rect.
        layout = rootSprite.getBoundsRect(1, 15);
        rootSprite.addAnimation(4308, 4194, 0, layout[0], layout[1]);
        layout = rootSprite.getPixelRects(6);
        rootSprite.addSprite(4218, 4108, 3, 160, 120);
        rootSprite.addSprite(4218, 4108, 3, 160, 120);
        // x is 320 minus the width, so the right edge sits at 320; for example, a width of 48
        // gives x 272.
        rootSprite.addAnimation(4249, 4139, 6, 320 - rootSprite.getWidth(17), 120);
        rootSprite.setOffset(17, 320 - rootSprite.getWidth(17), 120);

        addWidget(rootSprite);

        // Hidden until onActionPrompt shows it. Its sprite 0 is swapped by showStatusText to match
        // SaveData.newItem and is then centred in a bounds rect of sprite 1.
        headerSprite = new SpriteLayer();
        headerSprite.allocate(2);
        headerSprite.addSprite(4260, 4150, 0, 160, 120);
        headerSprite.addSprite(3075, 3072, 13, 160, 120);
        headerSprite.setDepth(60);
        headerSprite.setVisible(false);
        addWidget(headerSprite);

        // Hidden portrait whose frame each dialogue page sets; update hides it whenever sayBox is
        // hidden.
        portrait = new SpriteLayer();
        portrait.allocate(1);
        portrait.addSprite(4313, 4199, 0, 0, 0);
        portrait.setDepth(60);
        portrait.setVisible(false);
        addWidget(portrait);

        dialogLine = new SpriteLayer();
        dialogLine.allocate(1);
        dialogLine.addSprite(3075, 3072, 14, 160, 0);
        dialogLine.setDepth(61);
        dialogLine.setVisible(false);
        addWidget(dialogLine);

        // Two corner buttons, each centred on a bottom corner by subtracting half of its size. For
        // example, a 40 by 30 sprite 0 lands at (20, 225). Clicks on them open or close the two
        // panels.
        slotSprites = new SpriteLayer();
        slotSprites.allocate(2);
        slotSprites.addSprite(4306, 4192, 0, 0, 0);
        slotSprites.addSprite(4306, 4192, 1, 0, 0);
        slotSprites.setOffset(0, slotSprites.getWidth(0) / 2, 240 - slotSprites.getHeight(0) / 2);
        slotSprites.setOffset(1, 320 - slotSprites.getWidth(1) / 2, 240 - slotSprites.getHeight(1) / 2);

        // Items panel laid over button 0. Sprites 1 and 2 are the paging arrows at panel sub-rects
        // 0 and 1. Sprites 3 to 5 are the three slot icons, which refreshSlots replaces and
        // recentres.
        itemSprites = new SpriteLayer();
        itemSprites.allocate(13);
        itemSprites.addSprite(4306, 4192, 4, slotSprites.getOffsetX(0), slotSprites.getOffsetY(0));
        layout = itemSprites.getPixelRects(0);
        itemSprites.addAnimation(4306, 4192, 2, layout[0], layout[1]);
        itemSprites.addAnimation(4306, 4192, 2, layout[5], layout[6]);
        // The icon starts one sixth of the sub-rect width inside its left edge; for example, x 100
        // and width 60 give 110.
        itemSprites.addSprite(4260, 4150, 1, layout[15] + layout[17] / 6, layout[16]);
        itemSprites.addSprite(4260, 4150, 1, layout[20] + layout[22] / 6, layout[21]);
        itemSprites.addSprite(4260, 4150, 1, layout[25] + layout[27] / 6, layout[26]);
        itemSprites.setVisible(false);
        addWidget(itemSprites);

        // Tile panel laid over button 1; its sprites 1 to 3 are centred in panel sub-rects 3 to 5,
        // which case 4 of update's click handling tests.
        tileSprites = new SpriteLayer();
        tileSprites.allocate(20);
        tileSprites.addSprite(4306, 4192, 4, slotSprites.getOffsetX(1), slotSprites.getOffsetY(1));

        layout = tileSprites.getPixelRects(0);
        // Centred by adding half the width and height; for example, a rect at (200, 40) of size 40
        // by 20 gives (220, 50).
        tileSprites.addSprite(4301, 4187, 0, layout[15] + layout[17] / 2, layout[16] + layout[18] / 2);
        tileSprites.addSprite(4302, 4188, 0, layout[20] + layout[22] / 2, layout[21] + layout[23] / 2);
        tileSprites.addSprite(4303, 4189, 0, layout[25] + layout[27] / 2, layout[26] + layout[28] / 2);
        tileSprites.setVisible(false);
        addWidget(tileSprites);

        addWidget(slotSprites);
    }

    /**
     * Draws only the tutorial panel, and only while it is visible.
     */
    public void paint(Graphics g) {
        if (tutorial != null && tutorial.isVisible()) {
            tutorial.draw(g);
        }
    }

    public void buildSecondaryLayout() {

    }

    /**
     * Creates the text overlays, all hidden at first. Each is added as a widget after the sprite
     * layers built in buildMainLayout.
     */
    public void buildContent() {
        // spareSprite takes its single item's bounds from the tutorial's first rect, and update
        // keeps its visibility equal to the tutorial's.
        spareSprite = new TextPanel();
        tempBounds = tutorial.getPixelRects(0);
        spareSprite.setItemCapacity(1);
        spareSprite.setItemStyle(0, 0);
        spareSprite.addItemWithSize(strings.get(36), tempBounds[0], tempBounds[1], tempBounds[2], tempBounds[3]);
        spareSprite.setDepth(61);
        spareSprite.setVisible(false);
        addWidget(spareSprite);

        infoBox = new TextPanel();
        infoBox.layoutAt(9, 160, 0);
        infoBox.setText("This is Info Box.");
        infoBox.setVisible(false);
        // Starts the auto-hide countdown at zero; every later message resets it the same way.
        infoTimer = 0;
        addWidget(infoBox);

        sayBox = new TextPanel();
        sayBox.layoutAt(10, 160, 0);
        sayBox.setText("Say it!");
        // Dialogue text box with a scrollbar; handleDialogSteps pages through it and
        // handleSayInput scrolls it.
        sayBox.setShowScrollbar(true);
        sayBox.setVisible(false);
        addWidget(sayBox);

        // Two-item prompt that update shows while SaveData.newItem is non-zero; showStatusText
        // rewrites item 0 to match the new item.
        menuBox = new TextPanel();
        menuBox.setItemCapacity(2);
        menuBox.layoutCentered(11);
        menuBox.setItemText(0, "Item Book1");
        menuBox.setItemText(1, strings.get(148));
        menuBox.setItemCount(2);
        menuBox.setVisible(false);
        addWidget(menuBox);

        // Shown from the tile panel's second tile and closed by the next unhandled press.
        itemBox = new TextPanel();
        itemBox.setItemCapacity(1);
        itemBox.layoutCentered(0);
        itemBox.setItemText(0, strings.get(27));
        itemBox.setText(strings.get(261));
        itemBox.setItemCount(1);
        itemBox.setShowScrollbar(true);
        itemBox.setVisible(false);
        addWidget(itemBox);

        Engine.cursor.setVisible(true);
    }

    /**
     * Runs every tick while sayBox is visible. It hides the other overlays and the items panel and
     * shows the portrait and dialogue line. At most one scroll happens per tick, with input 17
     * taking priority over input 14.
     */
    public void handleSayInput() {
        infoBox.setVisible(false);
        tutorial.setVisible(false);
        spareSprite.setVisible(false);
        itemSprites.setVisible(false);
        sayBox.setFocus(true);
        portrait.setVisible(true);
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
     * Runs only while the prompt is visible. It keeps the header shown with text for the current
     * SaveData.newItem, and on input 18 closes the prompt and clears newItem, so update keeps the
     * prompt hidden from then on.
     */
    public void onActionPrompt() {
        if (menuBox.isVisible()) {
            infoBox.setVisible(false);
            tutorial.setVisible(false);
            itemSprites.setVisible(false);
            headerSprite.setVisible(true);
            showStatusText();

            if (input.isPressed(18)) {
                menuBox.setVisible(false);
                headerSprite.setVisible(false);

                // Only item 10, which update grants once SaveData.stateA reaches 20, triggers a
                // save when acknowledged. newItem is then cleared in both cases.
                if (SaveData.newItem == 10) {
                    SaveData.newItem = 0;
                    Game.saveData.updateSlot();
                }

                SaveData.newItem = 0;
                Engine.cursor.setVisible(true);
            }
        } else {
            menuBox.setVisible(false);
        }
    }

    /**
     * With a tickDelta of 50, infoTimer reaches 3050 after 61 calls, and the box hides on that
     * call. Because update calls this only while no dialogue or prompt is visible, the countdown
     * pauses while those are open.
     */
    public void updateInfoTimer() {
        infoTimer += tickDelta;

        if (infoTimer > 3000) {
            infoBox.setVisible(false);
            infoTimer = 0;
        }
    }

    /**
     * While an item is held, its icon tracks the cursor. Otherwise the arrow frames follow paging:
     * frame 2 marks an arrow whose direction cannot page. For example, at rowOffset 0 the back
     * arrow (sprite 2) shows frame 2, and at 12 the forward arrow (sprite 1) does.
     */
    public void updateSlots() {
        if (heldItem != 0) {
            Engine.cursor.setVisible(false);
            itemSprites.setOffset(3 + heldIndex, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
        } else if (rowOffset == 0) {
            // With tier 0 there is no second row, so both arrows get frame 2.
            if (tier == 0) {
                itemSprites.setFrame(1, 2);
                itemSprites.setFrame(2, 2);
            } else {
                itemSprites.setFrame(1, 0);
                itemSprites.setFrame(2, 2);
            }
        } else if (rowOffset >= 3 && rowOffset < 12) {
            if (tier >= 1) {
                itemSprites.setFrame(1, 0);
                itemSprites.setFrame(2, 1);
            }
        } else if (rowOffset == 12) {
            if (tier >= 1) {
                itemSprites.setFrame(2, 1);
                itemSprites.setFrame(1, 2);
            }
        }

        // Roughly every 600 units of tickDelta, the two arrow animations are put back at the
        // origins of panel sub-rects 0 and 1.
        if (tickTimer > 600) {
            layout = itemSprites.getPixelRects(0);
            itemSprites.setOffset(1, layout[0], layout[1]);
            itemSprites.setOffset(2, layout[5], layout[6]);
            tickTimer = 0;
        }

        // The timer is added after the check, so a tick that resets it starts the next interval
        // from 0.
        tickTimer = tickTimer + tickDelta;
    }

    /**
     * Phase 1 handler. The first call, made while the panel is still hidden, packs entries and
     * resets state. Each call then reveals a tenth of the panel height through a clip rect; for
     * example, a height of 95 grows by 9 per tick and finishes on the 11th call (99 ≥ 95).
     */
    void slideItems() {
        if (!itemSprites.isVisible()) {
            // move items from the back of the list into empty slots in front
            for (int i = SaveData.stateCounters.length - 1; i >= 0; --i) {
                if (SaveData.stateCounters[i] != 0) {
                    for (int j = 0; j < i; ++j) {
                        if (SaveData.stateCounters[j] == 0) {
                            SaveData.stateCounters[j] = SaveData.stateCounters[i];
                            SaveData.stateCounters[i] = 0;
                            break;
                        }
                    }
                }
            }

            slideY = 0;
            slideOffset = 0;
            heldItem = 0;
            heldIndex = 0;
            // Frame 1 is set on icons 3 to 3 + length − 1 while the panel slides in; non-empty
            // visible icons are switched to frame 0 when it finishes.
            itemSprites.setFrame(0, 4);

            for (int j = 0; j < SaveData.stateCounters.length; ++j) {
                itemSprites.setFrame(3 + j, 1);
            }

            itemSprites.setVisible(true);
        }
        slideY += itemSprites.getHeight(0) / 10;
        int[] clip = new int[4];
        // The clip rect's x stays 0 and its y rises by slideY from the panel's top offset, so more
        // of the panel shows each tick.
        clip[1] = itemSprites.getOffsetY(0) - slideY;
        clip[2] = 320;
        clip[3] = itemSprites.getHeight(0) - slideOffset;
        itemSprites.setClipRect(0, clip);
        // Once fully revealed, the view restarts at row 0, icons are rebuilt and phase becomes 2,
        // which makes the panel clickable.
        if (slideY >= itemSprites.getHeight(0)) {
            rowOffset = 0;
            refreshSlots();
            layout = itemSprites.getPixelRects(0);
            for (int i = 0; i < 3; ++i) {
                if (SaveData.stateCounters[i + rowOffset] != 0) {
                    itemSprites.setOffset(3 + i, layout[(3 + i) * 5] + layout[(3 + i) * 5 + 2] / 2, layout[(3 + i) * 5 + 1] + layout[(3 + i) * 5 + 3] / 2);
                    itemSprites.setFrame(3 + i, 0);
                }
            }
            // Because entries were just packed to the front, a non-empty entry at index 3k means
            // at least k + 1 rows exist. tier records the highest such k + 1, and 0 means one row.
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

            heldItem = 0;
            phase = 2;
        }
    }

    /**
     * Phase 3 handler and the same reveal as slideItems for the tile panel. The three tiles show
     * frame 1 while sliding and frame 0 once fully shown, and then phase becomes 4.
     */
    void slideHint() {
        if (!tileSprites.isVisible()) {
            panelSlideY = 0;
            slideBase = 0;

            for (int i = 1; i < 4; ++i) {
                tileSprites.setFrame(i, 1);
            }
            tileSprites.setVisible(true);
        }
        panelSlideY += tileSprites.getHeight(0) / 10;
        int[] clip = new int[4];
        clip[1] = tileSprites.getOffsetY(0) - panelSlideY;
        clip[2] = 320;
        clip[3] = tileSprites.getHeight(0) - slideBase;
        tileSprites.setClipRect(0, clip);
        if (panelSlideY >= tileSprites.getHeight(0)) {
            for (int i = 1; i < 4; ++i) {
                tileSprites.setFrame(i, 0);
            }
            phase = 4;
        }
    }

    /**
     * Plays scripted dialogue sequences selected by SaveData.stateA and SaveData.stateB. Each page
     * is applied once, a press of 18 either scrolls sayBox or advances step, and the last step
     * hides the box, resets step to 1 and changes SaveData so the sequence does not start again.
     */
    public void handleDialogSteps() {
        if (SaveData.stateA == 14) {
            Engine.cursor.setVisible(false);
            sayBox.setVisible(true);
            if (!stepBusy) {
                switch (step) {
                    case 1:
                        sayBox.setText(strings.get(93));
                        portrait.setFrame(0, 2);
                        rootSprite.setFrame(14, 2);
                        stepBusy = true;
                        break;
                    case 2:
                        sayBox.setText(strings.get(94));
                        portrait.setFrame(0, 4);
                        rootSprite.setFrame(14, 7);
                        stepBusy = true;
                        break;
                    case 3:
                        sayBox.setVisible(false);
                        step = 1;
                        stepBusy = false;
                        infoBox.setText(strings.get(95));
                        infoTimer = 0;
                        infoBox.setVisible(true);
                        rootSprite.setFrame(14, 0);
                        // Moving stateA to 15 ends this sequence for good, and the infoBox message
                        // set just before outlives it.
                        SaveData.stateA = 15;
                        Engine.cursor.setVisible(true);
                        break;
                    default:
                        break;
                }
            }

            // The return keeps one press from also advancing a stateB sequence in the same tick.
            if (input.isPressed(18)) {
                if (sayBox.atBottom()) {
                    step++;
                    stepBusy = false;
                } else {
                    sayBox.scrollDown();
                }
                return;
            }
        }

        // Each stateB sequence runs while flagB is set. flagB is raised when a held item is given
        // to the sprite-15 target, which also raises stateB by one, so the new value picks the
        // branch; for example, stateB going from 0 to 1 plays the single page of this branch.
        if (SaveData.flagB && SaveData.stateB == 1) {
            Engine.cursor.setVisible(false);
            sayBox.setVisible(true);
            if (!stepBusy) {
                switch (step) {
                    case 1:
                        sayBox.setText(strings.get(101));
                        portrait.setFrame(0, 4);
                        rootSprite.setFrame(14, 5);
                        stepBusy = true;
                        break;
                    case 2:
                        sayBox.setVisible(false);
                        step = 1;
                        stepBusy = false;

                        rootSprite.setFrame(14, 0);
                        SaveData.flagB = false;
                        Engine.cursor.setVisible(true);
                        break;
                    default:
                        break;
                }
            }

            if (input.isPressed(18)) {
                if (sayBox.atBottom()) {
                    step++;
                    stepBusy = false;
                } else {
                    sayBox.scrollDown();
                }
            }
        } else if (SaveData.flagB && SaveData.stateB == 2) {
            Engine.cursor.setVisible(false);
            sayBox.setVisible(true);
            if (!stepBusy) {
                switch (step) {
                    case 1:
                        sayBox.setText(strings.get(128));
                        portrait.setFrame(0, 2);
                        rootSprite.setFrame(14, 0);
                        stepBusy = true;
                        break;
                    case 2:
                        sayBox.setVisible(false);
                        step = 1;
                        stepBusy = false;

                        rootSprite.setFrame(14, 0);
                        SaveData.flagB = false;
                        Engine.cursor.setVisible(true);
                        break;
                    default:
                        break;
                }
            }

            if (input.isPressed(18)) {
                if (sayBox.atBottom()) {
                    step++;
                    stepBusy = false;
                } else {
                    sayBox.scrollDown();
                }
            }
        } else if (SaveData.flagB && SaveData.stateB == 3) {
            Engine.cursor.setVisible(false);
            sayBox.setVisible(true);
            if (!stepBusy) {
                switch (step) {
                    case 1:
                        sayBox.setText(strings.get(116));
                        portrait.setFrame(0, 7);
                        rootSprite.setFrame(14, 1);
                        stepBusy = true;
                        break;
                    case 2:
                        sayBox.setVisible(false);
                        step = 1;
                        stepBusy = false;

                        rootSprite.setFrame(14, 0);
                        SaveData.flagB = false;
                        Engine.cursor.setVisible(true);
                        break;
                    default:
                        break;
                }
            }

            if (input.isPressed(18)) {
                if (sayBox.atBottom()) {
                    step++;
                    stepBusy = false;
                } else {
                    sayBox.scrollDown();
                }
            }
        } else if (SaveData.flagB && SaveData.stateB == 4) {
            Engine.cursor.setVisible(false);
            sayBox.setVisible(true);
            if (!stepBusy) {
                switch (step) {
                    case 1:
                        sayBox.setText(strings.get(125));
                        portrait.setFrame(0, 7);
                        rootSprite.setFrame(14, 1);
                        stepBusy = true;
                        break;
                    case 2:
                        sayBox.setText(strings.get(126));
                        portrait.setFrame(0, 0);
                        rootSprite.setFrame(14, 1);
                        stepBusy = true;
                        break;
                    case 3:
                        sayBox.setText(strings.get(127));
                        portrait.setFrame(0, 2);
                        rootSprite.setFrame(14, 1);
                        stepBusy = true;
                        break;
                    case 4:
                        sayBox.setVisible(false);
                        step = 1;
                        stepBusy = false;
                        rootSprite.setFrame(14, 0);
                        // Ending with stateB 5 is the condition that enables the item-23 reward
                        // click in update.
                        SaveData.stateB = 5;
                        SaveData.flagB = false;
                        Engine.cursor.setVisible(true);
                        break;
                    default:
                        break;
                }
            }

            if (input.isPressed(18)) {
                if (sayBox.atBottom()) {
                    step++;
                    stepBusy = false;
                } else {
                    sayBox.scrollDown();
                }
            }
        }
    }

    /**
     * Per-tick driver, run after the base update and skipped entirely while loading. The order of
     * its steps matters: state-to-frame sync, panel animation, dialogue, hover frames, click
     * handling and finally one overlay helper.
     */
    public void update() {
        super.update();
        if (loading) {
            return;
        }

        // The prompt's visibility follows SaveData.newItem each tick, so setting newItem anywhere
        // opens it on the next tick.
        if (SaveData.newItem != 0) {
            menuBox.setVisible(true);
        } else {
            menuBox.setVisible(false);
        }

        if (SaveData.achievements[3]) {
            rootSprite.setFrame(9, 2);
        }

        // Below stateA 20 sprite 13 shows frame 8, and the hover and click code for it is skipped.
        if (SaveData.stateA < 20) {
            rootSprite.setFrame(13, 8);
        }

        if (SaveData.stateA == 18) {
            rootSprite.setFrame(15, 1);
        } else if (SaveData.stateA == 19) {
            rootSprite.setFrame(16, 2);
        } else if (SaveData.stateA >= 20) {
            rootSprite.setFrame(10, 2);
            rootSprite.setFrame(13, 1);
            rootSprite.setFrame(15, 1);
            rootSprite.setFrame(16, 2);
            if (!SaveData.flagsA[2]) {
                infoBox.setText(strings.get(203));
                infoTimer = 0;
                infoBox.setVisible(true);
                for (int i = 0; i < SaveData.stateCounters.length; ++i) {
                    if (SaveData.stateCounters[i] == 0) {
                        SaveData.stateCounters[i] = 10;
                        SaveData.newItem = 10;
                        SaveData.flagsA[2] = true;
                        break;
                    }
                }
            }
        }

        // Ticks the tutorial panel and keeps spareSprite's visibility equal to the tutorial's.
        if (tutorial != null) {
            tutorial.tick();
            if (tutorial.isVisible()) {
                spareSprite.setVisible(true);
            } else {
                spareSprite.setVisible(false);
            }
        }

        if (SaveData.stateA == 21) {
            rootSprite.setFrame(14, 8);

        }

        // Holding item 23 in any entry gives sprite 9 the same frame as achievements[3].
        for (int i = 0; i < SaveData.stateCounters.length; ++i) {
            if (SaveData.stateCounters[i] == 23) {
                rootSprite.setFrame(9, 2);
            }
        }

        // Only phases 1 and 3 animate; phases 2 and 4 wait for clicks in the switch below.
        switch (phase) {
            case 1:
                slideItems();
                break;
            case 3:
                slideHint();
                break;
            default:
                break;
        }

        boolean handled;
        Hitbox cursorRegion = Engine.cursor.getHitbox();
        layout = rootSprite.getPixelRects(0);
        handleDialogSteps();

        // Hover for sprite 12: frame 7 when idle and frame 3 under the cursor, but hover is only
        // entered while nothing is held. The offset is recomputed from the current height so the
        // bottom edge stays at 240.
        if (heldItem == 0 && rootSprite.getFrame(12) == 7 && cursorRegion.intersectsRect(160, 240 - rootSprite.getHeight(12), rootSprite.getWidth(12), rootSprite.getHeight(12))) {
            rootSprite.setOffset(12, 160, 240 - rootSprite.getHeight(12));
            rootSprite.setFrame(12, 3);
        } else if (!cursorRegion.intersectsRect(160, 240 - rootSprite.getHeight(12), rootSprite.getWidth(12), rootSprite.getHeight(12))) {
            rootSprite.setOffset(12, 160, 240 - rootSprite.getHeight(12));
            rootSprite.setFrame(12, 7);
        }

        if (SaveData.stateA >= 20) {
            if (heldItem == 0 && rootSprite.getFrame(13) == 5 && cursorRegion.intersectsRect(240, 0, rootSprite.getWidth(13), rootSprite.getHeight(13))) {
                rootSprite.setOffset(13, 240, 0);
                rootSprite.setFrame(13, 1);
            } else if (!cursorRegion.intersectsRect(240, 0, rootSprite.getWidth(13), rootSprite.getHeight(13))) {
                rootSprite.setOffset(13, 240, 0);
                rootSprite.setFrame(13, 5);
            }
        }

        // Hover for sprite 17 on the right edge: frame 6 idle and frame 2 under the cursor.
        if (heldItem == 0 && rootSprite.getFrame(17) == 6 && cursorRegion.intersectsRect(320 - rootSprite.getWidth(17), 120, rootSprite.getWidth(17), rootSprite.getHeight(17))) {
            rootSprite.setOffset(17, 320 - rootSprite.getWidth(17), 120);
            rootSprite.setFrame(17, 2);
        } else if (!cursorRegion.intersectsRect(320 - rootSprite.getWidth(17), 120, rootSprite.getWidth(17), rootSprite.getHeight(17))) {
            rootSprite.setOffset(17, 320 - rootSprite.getWidth(17), 120);
            rootSprite.setFrame(17, 6);
        }

        // Clicks are handled only when neither the prompt nor the dialogue is open. Each step
        // below runs only if no earlier one set handled, so a single press triggers at most one
        // action.
        if (!menuBox.isVisible() && !sayBox.isVisible() && input.isPressed(18)) {
            handled = false;

            switch (phase) {
                case 0:
                    // In phase 0 with empty hands, a press on a corner button starts that panel's
                    // slide; break leaves the switch and the phase check then ends the tick.
                    if (heldItem == 0) {
                        layout = slotSprites.getPixelRects(0);
                        if (cursorRegion.intersectsRect(layout[0], layout[1], layout[2], layout[3])) {
                            phase = 1;
                            break;
                        }

                        layout = slotSprites.getPixelRects(1);
                        if (cursorRegion.intersectsRect(layout[0], layout[1], layout[2], layout[3])) {
                            phase = 3;
                            break;
                        }
                    }
                    break;
                case 2:
                    // Pressing button 0 again closes the items panel and returns to phase 0.
                    layout = slotSprites.getPixelRects(0);
                    if (cursorRegion.intersectsRect(layout[0], layout[1], layout[2], layout[3])) {
                        phase = 0;
                        handled = true;
                        itemSprites.setVisible(false);
                        break;
                    }

                    if (heldItem == 0) {
                        layout = itemSprites.getPixelRects(0);
                        if (cursorRegion.intersectsRect(layout[0], layout[1], layout[2], layout[3])) {
                            // Only tier ≥ 1 is checked, so any non-zero tier allows paging forward
                            // until offset 12.
                            if ((tier >= 1) && (rowOffset < 12)) {
                                rowOffset += 3;
                            }
                            refreshSlots();
                            break;
                        }

                        if (cursorRegion.intersectsRect(layout[5], layout[6], layout[7], layout[8])) {
                            // Backward paging: offsets 3 to 9 drop by 3, and 12 goes to 9, so the
                            // full trace is 12, 9, 6, 3, 0.
                            if ((tier >= 1) && (rowOffset > 0) && (rowOffset < 12)) {
                                rowOffset -= 3;
                            } else if ((tier >= 1) && (rowOffset > 0) && (rowOffset == 12)) {
                                rowOffset = 9;
                            }
                            refreshSlots();
                            break;
                        }

                        // A press on a visible non-empty icon copies its entry into heldItem. The
                        // entry itself stays in SaveData.stateCounters until a drop target clears
                        // it.
                        for (int i = 0; i < 3; i++) {
                            if (cursorRegion.intersectsRect(layout[15 + i * 5], layout[16 + i * 5], layout[17 + i * 5], layout[18 + i * 5])
                                    && SaveData.stateCounters[i + rowOffset] != 0) {

                                heldItem = SaveData.stateCounters[i + rowOffset];
                                heldIndex = i;
                                itemSprites.setOffset(3 + heldIndex, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
                                Engine.cursor.setVisible(false);
                            }
                        }

                        // Picking up returns to phase 0 while leaving the panel visible, so
                        // updateSlots keeps moving the icon. The other icons and the arrows are
                        // greyed out, and handled stops this press from also acting as a drop.
                        if (heldItem != 0) {
                            phase = 0;
                            handled = true;
                            for (int i = 0; i < 3; i++) {
                                if (i != heldIndex) {
                                    itemSprites.setFrame(3 + i, 1);
                                }
                            }

                            itemSprites.setFrame(0, 8);
                            itemSprites.setFrame(1, 2);
                            itemSprites.setFrame(2, 2);
                            itemSprites.setOffset(3 + heldIndex, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
                        }
                    }
                    break;
                case 4:
                    // In phase 4, button 1 closes the tile panel and each of the three tiles has
                    // its own action. The third tile saves and then changes scene.
                    layout = slotSprites.getPixelRects(1);
                    if (cursorRegion.intersectsRect(layout[0], layout[1], layout[2], layout[3])) {
                        phase = 0;
                        handled = true;
                        tileSprites.setVisible(false);
                        break;
                    }

                    layout = tileSprites.getPixelRects(0);
                    if (cursorRegion.intersectsRect(layout[15], layout[16], layout[17], layout[18])) {
                        tileSprites.setVisible(false);
                        tutorial.setVisible(true);
                        spareSprite.setVisible(true);
                        handled = true;
                        phase = 0;
                        break;
                    }

                    if (cursorRegion.intersectsRect(layout[20], layout[21], layout[22], layout[23])) {
                        tileSprites.setVisible(false);
                        itemBox.setVisible(true);
                        handled = true;
                        phase = 0;
                        break;
                    }

                    if (cursorRegion.intersectsRect(layout[25], layout[26], layout[27], layout[28])) {
                        Game.saveData.updateSlot();
                        input.changeScene((short) 1);
                    }
                    break;
                default:
                    break;
            }

            // While a panel is sliding or open, only the panel clicks above are considered.
            if (phase != 0) {
                return;
            }

            // An open tutorial or itemBox absorbs the next press that nothing else handled and
            // closes.
            if (!handled && tutorial != null && tutorial.isVisible()) {
                tutorial.setVisible(false);
                spareSprite.setVisible(false);
                handled = true;
            }

            if (!handled && itemBox.isVisible()) {
                itemBox.setVisible(false);
                handled = true;
            }

            if (!handled) {
                layout = rootSprite.getPixelRects(8);
                // Reward target at sprite 8's first sub-rect. It works once the stateB dialogues
                // reach 5, and puts item 23 in the first empty entry, which opens the prompt next
                // tick. If no entry is empty, nothing is granted but the press still counts as
                // handled.
                if (heldItem == 0 && !SaveData.achievements[3]
                        && !itemBox.isVisible()
                        && !tutorial.isVisible()
                        && !menuBox.isVisible()
                        && SaveData.stateB == 5
                        && cursorRegion.intersectsRect(layout[0], layout[1], layout[2], layout[3])) {
                    handled = true;
                    for (int i = 0; i < SaveData.stateCounters.length; i++) {
                        if (SaveData.stateCounters[i] == 0) {
                            SaveData.stateCounters[i] = 23;
                            SaveData.newItem = 23;
                            SaveData.achievements[3] = true;
                            break;
                        }
                    }
                } else if (cursorRegion.intersectsRect(layout[0], layout[1], layout[2], layout[3])) {
                    handled = true;
                    infoBox.setText(strings.get(205));
                    infoTimer = 0;
                    infoBox.setVisible(true);
                }
            }

            if (!handled) {
                // Giving held item 9 or 8 at sprite 1's sub-rect 3 removes every entry with that
                // value and returns the cursor. It sets stateA to 18 or 19 and the frame of sprite
                // 15 or 16.
                layout = rootSprite.getPixelRects(1);
                if (heldItem == 9
                        && !itemBox.isVisible()
                        && !tutorial.isVisible()
                        && !menuBox.isVisible()
                        && !sayBox.isVisible()
                        && cursorRegion.intersectsRect(layout[15], layout[16], layout[17], layout[18])) {
                    handled = true;
                    for (int i = 0; i < SaveData.stateCounters.length; i++) {
                        if (heldItem == SaveData.stateCounters[i]) {
                            SaveData.stateCounters[i] = 0;
                            itemSprites.setVisible(false);
                            heldItem = 0;
                            heldIndex = 0;
                            Engine.cursor.setVisible(true);
                            SaveData.stateA = 18;
                        }
                    }
                    rootSprite.setFrame(15, 1);
                }

                if (heldItem == 8
                        && !itemBox.isVisible()
                        && !tutorial.isVisible()
                        && !menuBox.isVisible()
                        && !sayBox.isVisible()
                        && cursorRegion.intersectsRect(layout[15], layout[16], layout[17], layout[18])) {
                    handled = true;
                    for (int i = 0; i < SaveData.stateCounters.length; i++) {
                        if (heldItem == SaveData.stateCounters[i]) {
                            SaveData.stateCounters[i] = 0;
                            itemSprites.setVisible(false);
                            heldItem = 0;
                            heldIndex = 0;
                            Engine.cursor.setVisible(true);
                            SaveData.stateA = 19;
                        }
                    }
                    rootSprite.setFrame(16, 2);
                }

                // Once both frames are set, stateA becomes 20. For example, giving 9 sets stateA
                // 18 and frame 15 to 1, and a later 8 sets stateA 19 and frame 16 to 2, so this
                // moves it to 20. The ≤ 20 test keeps higher values from being lowered.
                if (SaveData.stateA <= 20 && rootSprite.getFrame(15) == 1 && rootSprite.getFrame(16) == 2) {
                    SaveData.stateA = 20;
                }
            }

            if (!handled) {
                // The target is a box of sprite 14's size whose bottom edge lies on the top of
                // sprite 15's bounds rect. Giving item 7, 10, 15 or 17 there raises flagB and
                // bumps stateB, which starts the matching dialogue next tick.
                layout = rootSprite.getBoundsRect(1, 15);
                if ((heldItem == 7 || heldItem == 10 || heldItem == 15 || heldItem == 17)
                        && cursorRegion.intersectsRect(layout[0], layout[1] - rootSprite.getHeight(14), rootSprite.getWidth(14), rootSprite.getHeight(14))) {
                    for (int i = 0; i < SaveData.stateCounters.length; i++) {
                        if (heldItem == SaveData.stateCounters[i]) {
                            SaveData.stateCounters[i] = 0;
                            heldItem = 0;
                            itemSprites.setVisible(false);
                            Engine.cursor.setVisible(true);
                            SaveData.flagB = true;
                            handled = true;
                        }
                    }
                    SaveData.stateB++;
                    Engine.cursor.setVisible(true);
                } else if (cursorRegion.intersectsRect(layout[0], layout[1] - rootSprite.getHeight(14), rootSprite.getWidth(14), rootSprite.getHeight(14))) {
                    handled = true;
                    infoBox.setText(strings.get(247));
                    infoTimer = 0;
                    infoBox.setVisible(true);
                }
            }

            if (!handled) {
                // Sprite 1's first sub-rect changes to scene 15 when no overlay is open.
                layout = rootSprite.getPixelRects(1);
                if (!itemBox.isVisible()
                        && !tutorial.isVisible()
                        && !menuBox.isVisible()
                        && !sayBox.isVisible()
                        && cursorRegion.intersectsRect(layout[0], layout[1], layout[2], layout[3])) {
                    handled = true;

                    input.changeScene((short) 15);
                }
            }

            // Sprite 13 at (240, 0) works as a scene change only from stateA 20, matching its
            // hover handling.
            if (!handled && !itemBox.isVisible()
                    && !tutorial.isVisible()
                    && !menuBox.isVisible()
                    && SaveData.stateA >= 20
                    && cursorRegion.intersectsRect(240, 0, rootSprite.getWidth(13), rootSprite.getHeight(13))) {
                handled = true;
                input.changeScene((short) 17);
            }

            if (!handled && !itemBox.isVisible()
                    && !tutorial.isVisible()
                    && !menuBox.isVisible()
                    && !sayBox.isVisible()
                    && cursorRegion.intersectsRect(160, 240 - rootSprite.getHeight(12), rootSprite.getWidth(12), rootSprite.getHeight(12))) {
                handled = true;
                input.changeScene((short) 12);
            }

            // Fallback hints for sprite 1's sub-rects 2 and 3 and for a fixed area starting at (0,
            // 160). They apply only while the items panel is hidden, and sub-rect 3 gets here only
            // when no item-8 or item-9 give took the press.
            if (!handled) {
                layout = rootSprite.getPixelRects(1);
                if (!itemSprites.isVisible() && cursorRegion.intersectsRect(layout[10], layout[11], layout[12], layout[13])) {
                    handled = true;
                    infoBox.setText(strings.get(201));
                    infoTimer = 0;
                    infoBox.setVisible(true);
                } else if (!itemSprites.isVisible() && cursorRegion.intersectsRect(layout[15], layout[16], layout[17], layout[18])) {
                    handled = true;
                    infoBox.setText(strings.get(202));
                    infoTimer = 0;
                    infoBox.setVisible(true);
                } else if (!itemSprites.isVisible() && cursorRegion.intersectsRect(0, 160, 200, 200)) {
                    handled = true;
                    infoBox.setText(strings.get(204));
                    infoTimer = 0;
                    infoBox.setVisible(true);
                }

            }

            // A press that nothing took while holding drops the item. heldItem is cleared and a
            // message shown, and the entry stays in SaveData.stateCounters.
            if (!handled && heldItem != 0) {
                heldItem = 0;
                handled = true;
                infoBox.setText(strings.get(178));
                infoTimer = 0;
                infoBox.setVisible(true);

                itemSprites.setVisible(false);
                Engine.cursor.setVisible(true);
            }

        }

        // Exactly one per-tick helper runs, in priority order: dialogue, prompt, info timer, items
        // panel. While the info box is up, updateSlots does not run, so a held icon stops
        // following the cursor.
        if (sayBox.isVisible()) {
            handleSayInput();
        } else {
            portrait.setVisible(false);
            dialogLine.setVisible(false);
            if (menuBox.isVisible()) {
                onActionPrompt();
            } else if (infoBox.isVisible()) {
                updateInfoTimer();
            } else if (itemSprites.isVisible()) {
                updateSlots();
            }
        }

    }

    /**
     * Rebuilds icons 3 to 5 from the three entries starting at rowOffset. For values 1 to 29 the
     * ids are 4259 + value and 4149 + value; for example, value 5 gives 4264 and 4154. Value 0
     * uses the same ids as 1 with frame 1, and any other value leaves the icon as it was.
     */
    public void refreshSlots() {
        for (int i = 0; i < 3; i++) {
            switch (SaveData.stateCounters[i + rowOffset]) {
                case 0:
                    itemSprites.placeSprite(3 + i, 4260, 4150, 1, 0, 0);
                    break;
                case 1:
                    itemSprites.placeSprite(3 + i, 4260, 4150, 0, 0, 0);
                    break;
                case 2:
                    itemSprites.placeSprite(3 + i, 4261, 4151, 0, 0, 0);
                    break;
                case 3:
                    itemSprites.placeSprite(3 + i, 4262, 4152, 0, 0, 0);
                    break;
                case 4:
                    itemSprites.placeSprite(3 + i, 4263, 4153, 0, 0, 0);
                    break;
                case 5:
                    itemSprites.placeSprite(3 + i, 4264, 4154, 0, 0, 0);
                    break;
                case 6:
                    itemSprites.placeSprite(3 + i, 4265, 4155, 0, 0, 0);
                    break;
                case 7:
                    itemSprites.placeSprite(3 + i, 4266, 4156, 0, 0, 0);
                    break;
                case 8:
                    itemSprites.placeSprite(3 + i, 4267, 4157, 0, 0, 0);
                    break;
                case 9:
                    itemSprites.placeSprite(3 + i, 4268, 4158, 0, 0, 0);
                    break;
                case 10:
                    itemSprites.placeSprite(3 + i, 4269, 4159, 0, 0, 0);
                    break;
                case 11:
                    itemSprites.placeSprite(3 + i, 4270, 4160, 0, 0, 0);
                    break;
                case 12:
                    itemSprites.placeSprite(3 + i, 4271, 4161, 0, 0, 0);
                    break;
                case 13:
                    itemSprites.placeSprite(3 + i, 4272, 4162, 0, 0, 0);
                    break;
                case 14:
                    itemSprites.placeSprite(3 + i, 4273, 4163, 0, 0, 0);
                    break;
                case 15:
                    itemSprites.placeSprite(3 + i, 4274, 4164, 0, 0, 0);
                    break;
                case 16:
                    itemSprites.placeSprite(3 + i, 4275, 4165, 0, 0, 0);
                    break;
                case 17:
                    itemSprites.placeSprite(3 + i, 4276, 4166, 0, 0, 0);
                    break;
                case 18:
                    itemSprites.placeSprite(3 + i, 4277, 4167, 0, 0, 0);
                    break;
                case 19:
                    itemSprites.placeSprite(3 + i, 4278, 4168, 0, 0, 0);
                    break;
                case 20:
                    itemSprites.placeSprite(3 + i, 4279, 4169, 0, 0, 0);
                    break;
                case 21:
                    itemSprites.placeSprite(3 + i, 4280, 4170, 0, 0, 0);
                    break;
                case 22:
                    itemSprites.placeSprite(3 + i, 4281, 4171, 0, 0, 0);
                    break;
                case 23:
                    itemSprites.placeSprite(3 + i, 4282, 4172, 0, 0, 0);
                    break;
                case 24:
                    itemSprites.placeSprite(3 + i, 4283, 4173, 0, 0, 0);
                    break;
                case 25:
                    itemSprites.placeSprite(3 + i, 4284, 4174, 0, 0, 0);
                    break;
                case 26:
                    itemSprites.placeSprite(3 + i, 4285, 4175, 0, 0, 0);
                    break;
                case 27:
                    itemSprites.placeSprite(3 + i, 4286, 4176, 0, 0, 0);
                    break;
                case 28:
                    itemSprites.placeSprite(3 + i, 4287, 4177, 0, 0, 0);
                    break;
                case 29:
                    itemSprites.placeSprite(3 + i, 4288, 4178, 0, 0, 0);
                    break;
                default:
                    break;
            }
        }

        // Non-empty icons are centred in panel sub-rects 3 to 5 and set to frame 0; for example, a
        // sub-rect x of 200 with width 40 gives 220. Empty slots keep their previous offset and
        // frame.
        layout = itemSprites.getPixelRects(0);
        for (int i = 0; i < 3; i++) {
            if (SaveData.stateCounters[i + rowOffset] != 0) {
                itemSprites.setOffset(3 + i, layout[(3 + i) * 5] + layout[(3 + i) * 5 + 2] / 2, layout[(3 + i) * 5 + 1] + layout[(3 + i) * 5 + 3] / 2);
                itemSprites.setFrame(3 + i, 0);
            }
        }
    }

    /**
     * Sets the prompt's header sprite and first item text for SaveData.newItem. For values 1 to 29
     * the ids are 4259 + value and 4149 + value and the string index is 148 + value; for example,
     * 2 gives 4261 and 150. Value 0 is shown like 1, and other values keep the previous content.
     */
    public void showStatusText() {
        switch (SaveData.newItem) {
            case 0:
                headerSprite.placeSprite(0, 4260, 4150, 0, 0, 0);
                menuBox.setItemText(0, strings.get(149));
                break;
            case 1:
                headerSprite.placeSprite(0, 4260, 4150, 0, 0, 0);
                menuBox.setItemText(0, strings.get(149));
                break;
            case 2:
                headerSprite.placeSprite(0, 4261, 4151, 0, 0, 0);
                menuBox.setItemText(0, strings.get(150));
                break;
            case 3:
                headerSprite.placeSprite(0, 4262, 4152, 0, 0, 0);
                menuBox.setItemText(0, strings.get(151));
                break;
            case 4:
                headerSprite.placeSprite(0, 4263, 4153, 0, 0, 0);
                menuBox.setItemText(0, strings.get(152));
                break;
            case 5:
                headerSprite.placeSprite(0, 4264, 4154, 0, 0, 0);
                menuBox.setItemText(0, strings.get(153));
                break;
            case 6:
                headerSprite.placeSprite(0, 4265, 4155, 0, 0, 0);
                menuBox.setItemText(0, strings.get(154));
                break;
            case 7:
                headerSprite.placeSprite(0, 4266, 4156, 0, 0, 0);
                menuBox.setItemText(0, strings.get(155));
                break;
            case 8:
                headerSprite.placeSprite(0, 4267, 4157, 0, 0, 0);
                menuBox.setItemText(0, strings.get(156));
                break;
            case 9:
                headerSprite.placeSprite(0, 4268, 4158, 0, 0, 0);
                menuBox.setItemText(0, strings.get(157));
                break;
            case 10:
                headerSprite.placeSprite(0, 4269, 4159, 0, 0, 0);
                menuBox.setItemText(0, strings.get(158));
                break;
            case 11:
                headerSprite.placeSprite(0, 4270, 4160, 0, 0, 0);
                menuBox.setItemText(0, strings.get(159));
                break;
            case 12:
                headerSprite.placeSprite(0, 4271, 4161, 0, 0, 0);
                menuBox.setItemText(0, strings.get(160));
                break;
            case 13:
                headerSprite.placeSprite(0, 4272, 4162, 0, 0, 0);
                menuBox.setItemText(0, strings.get(161));
                break;
            case 14:
                headerSprite.placeSprite(0, 4273, 4163, 0, 0, 0);
                menuBox.setItemText(0, strings.get(162));
                break;
            case 15:
                headerSprite.placeSprite(0, 4274, 4164, 0, 0, 0);
                menuBox.setItemText(0, strings.get(163));
                break;
            case 16:
                headerSprite.placeSprite(0, 4275, 4165, 0, 0, 0);
                menuBox.setItemText(0, strings.get(164));
                break;
            case 17:
                headerSprite.placeSprite(0, 4276, 4166, 0, 0, 0);
                menuBox.setItemText(0, strings.get(165));
                break;
            case 18:
                headerSprite.placeSprite(0, 4277, 4167, 0, 0, 0);
                menuBox.setItemText(0, strings.get(166));
                break;
            case 19:
                headerSprite.placeSprite(0, 4278, 4168, 0, 0, 0);
                menuBox.setItemText(0, strings.get(167));
                break;
            case 20:
                headerSprite.placeSprite(0, 4279, 4169, 0, 0, 0);
                menuBox.setItemText(0, strings.get(168));
                break;
            case 21:
                headerSprite.placeSprite(0, 4280, 4170, 0, 0, 0);
                menuBox.setItemText(0, strings.get(169));
                break;
            case 22:
                headerSprite.placeSprite(0, 4281, 4171, 0, 0, 0);
                menuBox.setItemText(0, strings.get(170));
                break;
            case 23:
                headerSprite.placeSprite(0, 4282, 4172, 0, 0, 0);
                menuBox.setItemText(0, strings.get(171));
                break;
            case 24:
                headerSprite.placeSprite(0, 4283, 4173, 0, 0, 0);
                menuBox.setItemText(0, strings.get(172));
                break;
            case 25:
                headerSprite.placeSprite(0, 4284, 4174, 0, 0, 0);
                menuBox.setItemText(0, strings.get(173));
                break;
            case 26:
                headerSprite.placeSprite(0, 4285, 4175, 0, 0, 0);
                menuBox.setItemText(0, strings.get(174));
                break;
            case 27:
                headerSprite.placeSprite(0, 4286, 4176, 0, 0, 0);
                menuBox.setItemText(0, strings.get(175));
                break;
            case 28:
                headerSprite.placeSprite(0, 4287, 4177, 0, 0, 0);
                menuBox.setItemText(0, strings.get(176));
                break;
            case 29:
                headerSprite.placeSprite(0, 4288, 4178, 0, 0, 0);
                menuBox.setItemText(0, strings.get(177));
                break;
            default:
                break;
        }

        // Centres the header sprite in the rect from getBoundsRect(1, 2) by adding half its width
        // and height; this runs whatever the switch chose.
        layout = headerSprite.getBoundsRect(1, 2);
        headerSprite.setOffset(0, layout[0] + layout[2] / 2, layout[1] + layout[3] / 2);
    }

}
