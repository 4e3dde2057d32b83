/*
 * Each frame, update routes by what is showing: a pending item (SaveData.newItem not 0) goes to
 * handleItemReceived, a visible info box to tickTimer, and otherwise a fire press is tested
 * against the room's rectangles. The room's state lives in SaveData's static fields, so it
 * survives leaving and re-entering the scene. A click on the table sets questState, and tickTimer
 * then opens the mini-game once the message times out.
 */
package main;

import javax.microedition.lcdui.Graphics;

/**
 * Room 16, off room 15: the board game room. Its table starts mini-game 34
 * until item 6 is won there; its shelf gives item 7 once; its glass case
 * gives item 26 once the Guide has had all four of its items (stateB 5).
 * The left arrow leads back to room 15.
 */
public class BoardGameScreen extends WidgetScreen
{
    /**
     * Reused for two results: the room's pixel rectangles, read in steps of five (table 0-3, shelf
     * 5-8, case 10-13), and the item box in handleItemReceived.
     */
    int[] bounds = new int[5];

    TextPanel infoBox;
    TextPanel talkBox;
    SpriteLayer itemSprite;

    /**
     * 1 while the table's message shows; tickTimer then opens scene 34.
     */
    int questState = 0;
    public int timer;

    public BoardGameScreen()
    {
        Game.instance.loadFont(0);
        Game.instance.loadFont(1);
    }

    public void buildMainLayout()
    {
        rootSprite = new SpriteLayer();
        rootSprite.setBackColor(0xFFFFFF);
        rootSprite.setFillBackground(true);
        rootSprite.allocate(7);

        rootSprite.addSprite(0x1083, 0x1015, 0, 160, 120); // the room: rect 0 table, 1 shelf, 2 glass case
        bounds = rootSprite.getPixelRects(0);
        // Frame follows scoreC, so item 7 shows as taken (frame 1) after a reload.
        rootSprite.addSprite(0x1084, 0x1016, SaveData.scoreC, bounds[5], bounds[6]); // item 7 on the shelf
        rootSprite.addSprite(0x1082, 0x1014, SaveData.achievements[6] ? 2 : 1, bounds[10], bounds[11]); // item 26 in the case
        // Layer 3; update switches it between frames 0 and 4 as the pointer hovers.
        rootSprite.addAnimation(0x1099, 0x102B, 4, 0, 120); // LEFT arrow
        // Added after the items, so layers 1-3 stay the items and arrow that update changes by
        // index.
        for (int i = 1; i < 4; i++)
        {
            rootSprite.addSprite(0x1083, 0x1015, i, 160, 120); // the table, the shelf, the glass case
        }
        addWidget(rootSprite);

        itemSprite = new SpriteLayer();
        itemSprite.allocate(2);
        itemSprite.addSprite(0x10A4, 0x1036, 0, 160, 120);
        // Layer 1 only gives the box that layer 0 is centred in.
        itemSprite.addSprite(0x0C03, 0x0C00, 13, 160, 120);
        itemSprite.setDepth(60);
        itemSprite.setVisible(false);
        addWidget(itemSprite);
    }

    public void paint(Graphics g)
    {
    }

    public void buildSecondaryLayout()
    {
    }

    public void buildContent()
    {
        infoBox = new TextPanel();
        infoBox.layoutAt(9, 160, 0);
        infoBox.setVisible(false);
        timer = 0;
        addWidget(infoBox);

        talkBox = new TextPanel();
        talkBox.setItemCapacity(2);
        talkBox.layoutCentered(11); // item received
        // Item 0 is set to string 148 + newItem when an item arrives, e.g. 155 for item 7.
        talkBox.setItemText(1, strings.get(148));
        talkBox.setItemCount(2);
        talkBox.setVisible(false);
        addWidget(talkBox);

        Engine.cursor.setVisible(true);
    }

    void showInfo(int id)
    {
        infoBox.setText(strings.get(id));
        timer = 0;
        infoBox.setVisible(true);
    }

    /** Puts item {@code id} in the first free bag slot; returns false when the bag is full. */
    boolean storeItem(int id)
    {
        for (int i = 0; i < SaveData.stateCounters.length; i++)
        {
            if (SaveData.stateCounters[i] == 0)
            {
                SaveData.stateCounters[i] = id;
                return true;
            }
        }
        return false;
    }

    public void handleItemReceived()
    {
        itemSprite.setVisible(true);
        // Centres the item on layer 1's box: a box at (100, 80) sized 120x60 puts it at (160,
        // 110).
        itemSprite.placeSprite(0, 0x10A3 + SaveData.newItem, 0x1035 + SaveData.newItem, 0, 0, 0);
        talkBox.setItemText(0, strings.get(148 + SaveData.newItem));
        bounds = itemSprite.getBoundsRect(1, 2);
        itemSprite.setOffset(0, bounds[0] + bounds[2] / 2, bounds[1] + bounds[3] / 2);
        if (input.isPressed(18))
        {
            talkBox.setVisible(false);
            itemSprite.setVisible(false);
            // Items 7 and 26 are already in the bag when newItem is set; item 6 is stored only
            // here. If the bag is full, flagsA[1] stays false, so the table offers the game again.
            if (SaveData.newItem == 6 && storeItem(6))
            {
                SaveData.flagsA[1] = true;
                SaveData.newItem = 0;
                Game.saveData.updateSlot();
                showInfo(218);
            }
            SaveData.newItem = 0;
            Engine.cursor.setVisible(true);
        }
    }

    public void tickTimer()
    {
        timer += tickDelta;
        // The message stays up for just over 3000 ms of summed tickDelta.
        if (timer > 3000)
        {
            infoBox.setVisible(false);
            timer = 0;
            if (questState == 1)
            {
                questState = 0;
                input.changeScene((short) 34);
            }
        }
    }

    public void update()
    {
        super.update();
        if (loading) return;

        // Set from newItem, so a branch below that sets newItem shows the box on the next frame.
        talkBox.setVisible(SaveData.newItem != 0);

        Hitbox hb = Engine.cursor.getHitbox();
        // Checked before the branches, so the arrow's hover frame updates even while a box is
        // showing.
        boolean onArrow = hb.intersectsRect(0, 120, rootSprite.getWidth(3), rootSprite.getHeight(3));
        rootSprite.setFrame(3, onArrow ? 0 : 4);

        if (talkBox.isVisible())
        {
            handleItemReceived();
        }
        else if (infoBox.isVisible())
        {
            tickTimer();
        }
        else if (input.isPressed(18))
        {
            bounds = rootSprite.getPixelRects(0);
            if (onArrow)
            {
                input.changeScene((short) 15);
            }
            else if (hb.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3])) // the table
            {
                // The pointer stays hidden until scene 34 opens, so no other click lands
                // meanwhile.
                if (!SaveData.flagsA[1])
                {
                    showInfo(217);
                    questState = 1;
                    Engine.cursor.setVisible(false);
                }
                else
                {
                    showInfo(219);
                }
            }
            else if (hb.intersectsRect(bounds[5], bounds[6], bounds[7], bounds[8])) // the shelf
            {
                // storeItem runs only while scoreC is 0; a full bag shows 220 and leaves the item
                // to try again.
                if (SaveData.scoreC == 0 && storeItem(7))
                {
                    SaveData.scoreC = 1;
                    SaveData.newItem = 7;
                    rootSprite.setFrame(1, 1);
                }
                else
                {
                    showInfo(220);
                }
            }
            else if (hb.intersectsRect(bounds[10], bounds[11], bounds[12], bounds[13])) // the glass case
            {
                // The checks before storeItem keep a bag slot from being used unless the item is
                // actually given.
                if (SaveData.stateB == 5 && !SaveData.achievements[6] && storeItem(26))
                {
                    SaveData.achievements[6] = true;
                    SaveData.newItem = 26;
                    rootSprite.setFrame(2, 2);
                }
                else
                {
                    showInfo(SaveData.achievements[6] ? 222 : 221);
                }
            }
        }
    }
}
