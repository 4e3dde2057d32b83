package main;

import javax.microedition.lcdui.Graphics;

/**
 * A panel widget that renders a wrapped text block and/or a list of
 * positioned text items, optionally on top of a background image.
 *
 * <p>The text block can be scrolled line by line. When one of the selection
 * modes is set, the up/down handlers move a selection cursor over
 * {@link #itemIds} instead.
 *
 * <p>After setting up the panel with one of the {@code layoutAt},
 * {@code layoutCentered}, {@code setTextAndBounds}, or {@code setText}
 * methods, {@link #paintContents} draws the background, clips to the
 * content area and paints the text and items.
 */
public class TextPanel extends Widget {

    /** Set by the constructor. */
    private boolean created;
    /** Maximum number of items tracked by this panel's parallel arrays. */
    private int itemCapacity = 0;
    /** Number of items currently populated. */
    private int itemCount = 0;
    /** Per-item position array: {@code [itemCapacity][2]} for (x, y). */
    private int[][] itemPositions;
    /** Per-item bounding box widths, parallel to {@link #itemPositions}. */
    private int[] itemWidths;
    /** Per-item bounding box heights. */
    private int[] itemHeights;
    /** Per-item font slot indices, selected before each item is drawn. */
    private int[] itemStyles;
    /** Per-item text strings. */
    private String[] itemTexts;

    /** True after {@link #layoutAt} or {@link #layoutCentered} positions content. */
    protected boolean laidOut = false;
    protected boolean active = false;
    /** X offset applied to image-based layout positions. */
    protected int originX;
    /** Y offset applied to image-based layout positions. */
    protected int originY;

    /** Cached width of the background image/sprite. */
    protected int imageWidth;
    /** Cached height of the background image/sprite. */
    protected int imageHeight;

    /** Left edge of the content clipping region. */
    protected int contentX;
    /** Top edge of the content clipping region. */
    protected int contentY;
    /** Width of the content clipping region. */
    protected int contentWidth;
    /** Height of the content clipping region. */
    protected int contentHeight;

    /** Currently active wrapped-text block, or null. */
    protected WrappedText textBlock;
    /** Font slot index selected before the text block is laid out and painted. */
    protected int fontId;
    /** Total number of laid-out lines in the current text block. */
    private int lineCount;
    /** Number of lines visible within the content area at once. */
    private int visibleLines;
    /** Current scroll offset in lines (0 = top). */
    private int scrollOffset;
    /** Text insertion X position. */
    protected int textX;
    /** Text insertion Y position. */
    protected int textY;
    /** Loader bank index of the primary background image (-1 if none). */
    private int primaryBank;
    /** Image index of the primary background image. */
    private int primaryIndex;
    /** Reference to the primary background image. */
    protected Image2 primaryImage;

    /** Selection mode flag: up/down move the selection instead of scrolling. */
    protected boolean listMode = false;
    /** Selection mode flag: up/down move the selection instead of scrolling. */
    protected boolean gridMode = false;
    /** True when a scrollbar should be drawn alongside the text. */
    protected boolean showScrollbar = false;

    /** Clip rectangle left edge. */
    protected int clipX = 0;
    /** Clip rectangle top edge. */
    protected int clipY = 0;
    /** Clip rectangle width. */
    protected int clipWidth = 320;
    /** Clip rectangle height. */
    protected int clipHeight = 240;
    /** Drawing offset X. */
    protected int offsetX = 0;
    /** Drawing offset Y. */
    protected int offsetY = 0;
    /** Total number of selectable items. */
    protected int itemTotal;

    /** Loader bank index of the secondary image. */
    protected int secondaryBank;
    /** Image index of the secondary image. */
    protected int secondaryIndex;
    /** Reference to the secondary image. */
    protected Image2 secondaryImage;

    /** Definition id of the ListMenu selector markers once loaded, else 0. */
    protected int selectorSetId;
    /** Ids returned for each selectable entry. */
    protected int[] itemIds;
    /** Index of the top visible item in the viewport. */
    protected int viewStart;
    /** Number of visible rows in grid mode. */
    protected int viewRows;
    /** Number of visible columns in grid mode. */
    protected int viewCols;
    /** Key repeat counter, reset on each up/down key. */
    protected int keyRepeat;
    /** Number of items visible in the viewport at once. */
    protected int viewSize;
    /** Index of the currently selected item. */
    protected int selectedIndex;

    /**
     * Creates a new TextPanel with the default font slot (0).
     */
    public TextPanel() {
        created = true;
        selectorSetId = 0;
        fontId = 0;
    }

    /**
     * Pre-allocates the parallel item arrays.
     *
     * <p>Call once before adding any items via {@link #addItem} or
     * {@link #addItemById}.  All widths and heights are
     * zeroed; styles default to 1.
     *
     * @param capacity maximum number of items to track
     */
    public void setItemCapacity(int capacity) {
        // Must run before layoutAt or layoutCentered when item positions are wanted, since those
        // write into these arrays for capacities 1 and 2. Calling it again discards all items.
        itemCapacity = capacity;
        itemPositions = new int[itemCapacity][2];
        itemTexts = new String[itemCapacity];
        itemWidths = new int[itemCapacity];
        itemHeights = new int[itemCapacity];
        itemStyles = new int[itemCapacity];

        for (int i = 0; i < itemCapacity; i++) {
            itemWidths[i] = 0;
            itemHeights[i] = 0;
            // Widths and heights are already 0 from allocation. Style 1 is the font slot items use
            // unless setItemStyle changes it.
            itemStyles[i] = 1;
        }

        itemCount = 0;
    }

    /**
     * Adds a text item at the given position, using a string-table ID.
     *
     * @param stringId string table index for the item text
     * @param x left edge position
     * @param y top edge position
     */
    public void addItemById(int stringId, int x, int y) {
        // A full panel drops the item silently. itemCapacity is 0 until setItemCapacity runs, so
        // nothing is added before that.
        if (itemCount < itemCapacity) {
            itemTexts[itemCount] = Game.strings.get(stringId);
            itemPositions[itemCount][0] = x;
            itemPositions[itemCount][1] = y;
            itemCount++;
        }
    }

    /**
     * Adds a text item at the given position.
     *
     * @param text literal string to display
     * @param x left edge position
     * @param y top edge position
     */
    public void addItem(String text, int x, int y) {
        // Width and height of the slot are left as they are, so a slot refilled after setItemCount
        // lowered the count keeps its earlier centring.
        if (itemCount < itemCapacity) {
            itemTexts[itemCount] = text;
            itemPositions[itemCount][0] = x;
            itemPositions[itemCount][1] = y;
            itemCount++;
        }
    }

    /**
     * Adds a text item with horizontal centering within a given width,
     * using a string-table ID.
     *
     * <p>When {@code width > 0}, the text is horizontally centred
     * inside that width at the item's X position.
     *
     * @param stringId string table index
     * @param x left edge of the centering region
     * @param y top edge position
     * @param width width available for centering (0 = no centering)
     */
    public void addItemByIdWithWidth(int stringId, int x, int y, int width) {
        if (itemCount < itemCapacity) {
            // The width goes into the slot that addItemById is about to fill, so it must be
            // written before the call that advances itemCount.
            itemWidths[itemCount] = width;
            addItemById(stringId, x, y);
        }
    }

    /**
     * Adds a text item with horizontal centering within a given width,
     * using literal text.
     *
     * @param text literal string
     * @param x left edge of the centering region
     * @param y top edge position
     * @param width width available for centering (0 = no centering)
     */
    public void addItemWithWidth(String text, int x, int y, int width) {
        if (itemCount < itemCapacity) {
            itemWidths[itemCount] = width;
            addItem(text, x, y);
        }
    }

    /**
     * Adds a text item with both horizontal and vertical centering,
     * using a string-table ID.
     *
     * <p>Text is horizontally centred within {@code width} and vertically
     * centred within {@code height}.
     *
     * @param stringId string table index
     * @param x left edge of the centering region
     * @param y top edge of the centering region
     * @param width width available for horizontal centering
     * @param height height available for vertical centering
     */
    public void addItemByIdWithSize(int stringId, int x, int y,
            int width, int height) {
        if (itemCount < itemCapacity) {
            // Height is written first for the same slot; the chained calls then set width, text
            // and position.
            itemHeights[itemCount] = height;
            addItemByIdWithWidth(stringId, x, y, width);
        }
    }

    /**
     * Adds a text item with both horizontal and vertical centering,
     * using literal text.
     *
     * @param text literal string
     * @param x left edge of the centering region
     * @param y top edge of the centering region
     * @param width width available for horizontal centering
     * @param height height available for vertical centering
     */
    public void addItemWithSize(String text, int x, int y,
            int width, int height) {
        if (itemCount < itemCapacity) {
            itemHeights[itemCount] = height;
            addItemWithWidth(text, x, y, width);
        }
    }

    /**
     * Sets the font style for a specific item.
     *
     * @param index item index (0-based)
     * @param style font slot index
     */
    public void setItemStyle(int index, int style) {
        // There is no bounds check: an index outside the arrays throws
        // ArrayIndexOutOfBoundsException, and the arrays are null before setItemCapacity.
        itemStyles[index] = style;
    }

    /**
     * Replaces the text of an existing item.
     *
     * @param index item index
     * @param text new text string
     */
    public void setItemText(int index, String text) {
        // Only the upper bound is checked; a negative index throws.
        if (index < itemCapacity) itemTexts[index] = text;
    }

    /**
     * Sets the active item count (used to limit painting to a subset
     * of the allocated items).
     *
     * @param count number of items to paint
     */
    public void setItemCount(int count) {
        // Raising the count again repaints slots that still hold older texts. A slot that was
        // never filled has null text.
        if (count <= itemCapacity && count >= 0) itemCount = count;
    }

    /**
     * Positions the panel at a fixed origin using an image from the
     * main loader bank.
     *
     * <p>Loads the image at index {@code imageId} from bank 3075/3072,
     * calls {@link Image2#collide} to get content bounds, and
     * stores them in the panel fields.  If {@code itemCapacity} is
     * 1 or 2, also extracts item positions from the collide region.
     *
     * @param imageId image index in the loader bank
     * @param originX X offset for content positioning
     * @param originY Y offset for content positioning
     */
    public void layoutAt(int imageId, int originX, int originY) {
        // Ensure bank is open
        if (primaryImage == null) {
            // The bank is opened only on the first layout call. Later calls reuse the same sprite
            // set and only pick a new frame.
            Navigator.loadResource(3075, 3072);
            primaryBank = Navigator.getLoadedImage();
            primaryIndex = Navigator.getLoadedSpriteSet();
            primaryImage = Navigator.spriteSets[primaryIndex].getFrame(imageId);
        }

        // Read again so that a later call with another imageId switches the frame.
        primaryImage = Navigator.spriteSets[primaryIndex].getFrame(imageId);
        int[] bounds = new int[5];
        // bounds[0..3] are used as x, y, width and height of the content area, with x and y
        // relative to the origin. For example, bounds (8, 6, 140, 48) with origin (160, 0) give a
        // content area at (168, 6), 140 by 48.
        primaryImage.collide(0, bounds, 1);

        imageWidth = primaryImage.getWidth(0);
        imageHeight = primaryImage.getHeight(0);
        this.originX = originX;
        this.originY = originY;
        laidOut = true;

        contentX = bounds[0] + this.originX;
        contentY = bounds[1] + this.originY;
        contentWidth = bounds[2];
        contentHeight = bounds[3];
        setClipRect(contentX, contentY, contentWidth, contentHeight);

        // Only capacities 1 and 2 take item positions from the image. Item 0 comes from the
        // collide call with last argument 0; item 1 comes from the same call as the content area.
        // For those slots, whichever of this method and addItem runs last sets the position.
        if (itemCapacity == 1) {
            primaryImage.collide(0, bounds, 0);
            itemPositions[0][0] = this.originX + bounds[0];
            itemPositions[0][1] = this.originY + bounds[1];
            itemWidths[0] = bounds[2];
            itemHeights[0] = bounds[3];
        } else if (itemCapacity == 2) {
            primaryImage.collide(0, bounds, 0);
            itemPositions[0][0] = this.originX + bounds[0];
            itemPositions[0][1] = this.originY + bounds[1];
            itemWidths[0] = bounds[2];
            itemHeights[0] = bounds[3];

            primaryImage.collide(0, bounds, 1);
            itemPositions[1][0] = this.originX + bounds[0];
            itemPositions[1][1] = this.originY + bounds[1];
            itemWidths[1] = bounds[2];
            itemHeights[1] = bounds[3];
        }
    }

    /**
     * Positions the panel at a centred anchor (origin = 160/120).
     *
     * <p>Loads the image at {@code imageId}, positions it at the
     * screen centre (160, 120), and extracts item bounds if
     * {@link #itemCapacity} is 1 or 2.
     *
     * @param imageId image index in the loader bank
     */
    public void layoutCentered(int imageId) {
        if (primaryImage == null) {
            Navigator.loadResource(3075, 3072);
            primaryBank = Navigator.getLoadedImage();
            primaryIndex = Navigator.getLoadedSpriteSet();
            primaryImage = Navigator.spriteSets[primaryIndex].getFrame(imageId);
        }

        primaryImage = Navigator.spriteSets[primaryIndex].getFrame(imageId);
        int[] bounds = new int[5];
        primaryImage.collide(0, bounds, 1);

        imageWidth = primaryImage.getWidth(0);
        imageHeight = primaryImage.getHeight(0);
        // Fixed at the centre of the 320x240 screen.
        originX = 160;
        originY = 120;
        laidOut = true;

        contentX = bounds[0] + originX;
        contentY = bounds[1] + originY;
        contentWidth = bounds[2];
        contentHeight = bounds[3];
        setClipRect(contentX, contentY, contentWidth, contentHeight);

        if (itemCapacity == 1) {
            primaryImage.collide(0, bounds, 0);
            itemPositions[0][0] = originX + bounds[0];
            itemPositions[0][1] = originY + bounds[1];
            itemWidths[0] = bounds[2];
            itemHeights[0] = bounds[3];
        } else if (itemCapacity == 2) {
            primaryImage.collide(0, bounds, 0);
            itemPositions[0][0] = originX + bounds[0];
            itemPositions[0][1] = originY + bounds[1];
            itemWidths[0] = bounds[2];
            itemHeights[0] = bounds[3];

            primaryImage.collide(0, bounds, 1);
            itemPositions[1][0] = originX + bounds[0];
            itemPositions[1][1] = originY + bounds[1];
            itemWidths[1] = bounds[2];
            itemHeights[1] = bounds[3];
        }
    }

    /**
     * Sets the text contents (single-argument overload).
     *
     * <p>Builds a new {@link WrappedText} block using the current
     * font slot {@link #fontId} and the current content bounds.
     *
     * @param text the text to wrap and display
     */
    public void setText(String text) {
        // Uses the current content bounds, so a layout call or setTextAndBounds must run first;
        // otherwise the wrap width is 0.
        textX = contentX;
        textY = contentY;
        // A new text always starts scrolled to the top.
        scrollOffset = 0;
        // The font must be selected before layout, because the wrap measures with Game.font.
        Game.instance.selectFont(fontId);
        textBlock = new WrappedText(owner);
        textBlock.layout(Game.font, text, contentWidth);
        lineCount = textBlock.lineCount();
        // visibleLines is the smaller of lineCount and the number of whole lines that fit. With
        // contentHeight 60 and stride 12, 5 lines fit, so an 8-line text shows 5 and a 3-line text
        // shows 3. A zero stride throws ArithmeticException.
        visibleLines = textBlock.lineCount() >= contentHeight
                / textBlock.lineStride() ? contentHeight
                / textBlock.lineStride() : lineCount;
    }

    /**
     * Sets the text contents along with custom content bounds.
     *
     * <p>Builds a new {@link WrappedText} block.
     *
     * @param text the text to wrap and display
     * @param contentX left edge of the content area
     * @param contentY top edge of the content area
     * @param contentWidth content width, also used as the wrap width
     * @param contentHeight content height, limits the visible lines
     */
    public void setTextAndBounds(String text, int contentX, int contentY,
            int contentWidth, int contentHeight) {
        this.contentX = contentX;
        this.contentY = contentY;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;

        // From here on this is the same as setText, using the bounds just stored.
        textX = contentX;
        textY = contentY;
        scrollOffset = 0;
        Game.instance.selectFont(fontId);
        textBlock = new WrappedText(owner);
        textBlock.layout(Game.font, text, this.contentWidth);
        lineCount = textBlock.lineCount();
        visibleLines = textBlock.lineCount() >= this.contentHeight
                / textBlock.lineStride() ? this.contentHeight
                / textBlock.lineStride() : lineCount;
    }

    /** Paints the text block, shifted by the scroll offset when the scrollbar is shown. */
    public void paintText(Graphics g) {
        Game.instance.selectFont(fontId);
        if (textBlock != null) {
            // Without the scrollbar the scroll offset is ignored and the text is always drawn from
            // its first line.
            if (showScrollbar) {
                textBlock.paint(g, contentX, contentY - scrollOffset
                        * Game.font.getHeight(), 4);
            } else {
                textBlock.paint(g, contentX, contentY, 4);
            }
        }
    }

    /**
     * Sets the total number of selectable items, allocating the
     * {@code itemIds} array.
     *
     * @param total total item count
     */
    public void setItemTotal(int total) {
        itemTotal = total;
        itemIds = new int[itemTotal];
    }

    /**
     * Sets the clip rectangle for this panel.
     *
     * @param x left edge
     * @param y top edge
     * @param w width
     * @param h height
     */
    public void setClipRect(int x, int y, int w, int h) {
        clipX = x;
        clipY = y;
        clipWidth = w;
        clipHeight = h;
    }

    /**
     * Assigns the item ID array directly.
     *
     * @param ids ids returned for each selectable entry
     */
    public void setItemIds(int[] ids) {
        itemIds = ids;
    }

    /**
     * Sets the drawing offsets.
     *
     * @param x horizontal offset
     * @param y vertical offset
     */
    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * Enables or disables the scrollbar overlay.
     *
     * @param visible true to show a scroll thumb and track
     */
    public void setShowScrollbar(boolean visible) {
        showScrollbar = visible;
    }

    public void onShow() {
    }

    /**
     * Handles the up key.
     *
     * <p>In a selection mode, moves the cursor selection.  Otherwise
     * scrolls the text block.
     */
    public void onKeyUp() {
        // Ignored until the widget is started; keyRepeat restarts on every press.
        if (started) {
            keyRepeat = 0;
            // Selection modes take precedence over text scrolling.
            if (listMode || gridMode) {
                selectPrevious();
            } else if (laidOut || textBlock != null) {
                scrollUp();
            }
        }
    }

    public void onKeyDown() {
        if (started) {
            keyRepeat = 0;
            if (listMode || gridMode) {
                selectNext();
            } else if (laidOut || textBlock != null) {
                scrollDown();
            }
        }
    }

    public void scrollUp() {
        if (started) {
            if (scrollOffset > 0) scrollOffset--;
        }
    }

    public void scrollDown() {
        if (started) {
            // The offset stops at lineCount - visibleLines. With 8 lines and 5 visible it goes
            // from 0 to 3, since 3 + 5 + 1 > 8.
            if (scrollOffset + visibleLines + 1 <= lineCount) scrollOffset++;
        }
    }

    /**
     * Checks whether the text has been scrolled to the bottom.
     *
     * @return true if there are no more lines below the visible area
     */
    public boolean atBottom() {
        // This is the same test as scrollDown, so it is true exactly when scrollDown would do
        // nothing. Unlike scrollDown, it does not check started.
        if (scrollOffset + visibleLines + 1 <= lineCount) {
            return false;
        }
        return true;
    }

    /**
     * Advances the viewport selection to the next item (wrapping to the
     * first item at the end of the list).
     *
     * <p>Scrolls the viewport down if the new selection is at or below
     * the end of the visible range.
     */
    public void selectNext() {
        if (started) {
            selectedIndex++;
            // With itemTotal 0 the selection stays at 0.
            if (selectedIndex >= itemTotal) {
                selectedIndex = 0;
                viewStart = 0;
            } else if (selectedIndex - viewStart >= viewSize) {
                viewStart++;
            }
        }
    }

    /**
     * Moves the selection to the previous item, wrapping to the last item
     * and scrolling the viewport as needed.
     */
    public void selectPrevious() {
        if (started) {
            int previous = selectedIndex - 1;
            if (previous < 0) {
                // Wrapping puts the last item at the bottom of the window. With 10 items and
                // viewSize 4, it selects 9 and sets viewStart to 6; when all items fit, viewStart
                // becomes 0.
                selectedIndex = itemTotal - 1;
                if (viewSize >= itemTotal) {
                    viewStart = selectedIndex - (itemTotal - 1);
                } else {
                    viewStart = selectedIndex - (viewSize - 1);
                }
            } else if (selectedIndex == viewStart) {
                selectedIndex = previous;
                viewStart = previous;
            } else {
                selectedIndex = previous;
            }
        }
    }

    public void onFocusedFrame() {
    }

    @Override
    public void onVisibleFrame() {
    }

    /**
     * Returns the id of the currently selected item.
     *
     * @return the selected entry's id, or -1 if not started or no ids are set
     */
    public int getSelectedItemId() {
        // itemIds must hold more than selectedIndex entries. setItemIds can supply an array
        // shorter than itemTotal.
        return (started && itemIds != null) ? itemIds[selectedIndex] : -1;
    }

    /**
     * Renders the panel contents.
     *
     * <p>Paints the background image (or a plain frame when no image is
     * loaded), clips to the content area, paints the text block and an
     * optional scrollbar, then draws each item with its font slot at its
     * position, centred within its width and height where these are set.
     */
    @Override
    public void paintContents(Graphics g) {
        g.setColor(8537370);
        if (laidOut) {
            // The image is null here only after clearResources or releaseResources. laidOut stays
            // true, so a filled rectangle of the cached image size takes its place.
            if (primaryImage == null) {
                g.setColor(8537370);
                g.fillRect(originX, originY, imageWidth, imageHeight);
                g.setColor(14928515);
                g.drawRect(originX, originY, imageWidth, imageHeight);
            } else {
                primaryImage.draw(g, originX, originY, 0);
            }
            // The clip is not reset afterwards, so the items below are painted under it.
            applyClip(g, contentX, contentY, contentWidth, contentHeight);
            g.setColor(8537370);
            paintText(g);
            paintScrollbar(g);
            // The lineCount > visibleLines test also keeps lineCount above 0 for the division.
            // With contentHeight 60 and 8 lines, the step is 7 and the track 56; with 5 visible
            // lines and offset 3, the thumb is 35 high and starts 21 below contentY. More lines
            // than pixels give a step of 0 and a thumb of zero height.
            if (showScrollbar && lineCount > visibleLines) {
                g.setColor(8537370);
                int scrollStep = contentHeight / lineCount;
                g.drawRect(contentX + contentWidth, contentY, 5, scrollStep
                        * lineCount);
                g.fillRect(contentX + contentWidth, contentY + scrollStep
                        * scrollOffset, 5, scrollStep * visibleLines);
            }
        } else if (textBlock != null) {
            applyClip(g, contentX, contentY, contentWidth, contentHeight);
            g.setColor(8537370);
            paintText(g);
            paintScrollbar(g);
            if (showScrollbar && lineCount > visibleLines) {
                g.setColor(8537370);
                int scrollStep = contentHeight / lineCount;
                g.drawRect(contentX + contentWidth, contentY, 5, scrollStep
                        * lineCount);
                g.fillRect(contentX + contentWidth, contentY + scrollStep
                        * scrollOffset, 5, scrollStep * visibleLines);
            }
        }

        for (int i = 0; i < itemCount; i++) {
            Game.instance.selectFont(itemStyles[i]);
            g.setColor(8537370);
            // Centring offsets: a width of 100 with a 60-pixel string adds 20 to x, and a height
            // of 20 with a 12-pixel font adds 4 to y. Text wider than the width starts left of the
            // item's x.
            if (itemHeights[i] > 0) {
                if (itemWidths[i] > 0) {
                    Game.font.drawString(g, itemTexts[i],
                            itemPositions[i][0]
                                    + (itemWidths[i] - Game.font
                                            .stringWidth(itemTexts[i])) / 2,
                            itemPositions[i][1]
                                    + (itemHeights[i] - Game.font.getHeight())
                                    / 2, 20);
                } else {
                    Game.font.drawString(g, itemTexts[i],
                            itemPositions[i][0],
                            itemPositions[i][1]
                                    + (itemHeights[i] - Game.font.getHeight())
                                    / 2, 20);
                }
            } else if (itemWidths[i] > 0) {
                Game.font.drawString(g, itemTexts[i], itemPositions[i][0]
                        + (itemWidths[i] - Game.font.stringWidth(itemTexts[i]))
                        / 2, itemPositions[i][1], 20);
            } else {
                Game.font.drawString(g, itemTexts[i], itemPositions[i][0],
                        itemPositions[i][1], 20);
            }
        }
    }

    /**
     * Sets the graphics clip region.
     *
     * @param g target graphics context
     * @param x clip left edge
     * @param y clip top edge
     * @param w clip width
     * @param h clip height
     */
    public void applyClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    /** Lets the owning canvas draw its frame over the panel. */
    public void paintScrollbar(Graphics g) {
        owner.drawFrame(g);
    }

    /** Drops the images and closes their loader banks. */
    public void releaseResources() {
        // Only a non-null image triggers the release, so after clearResources this panel never
        // gives the banks back.
        if (primaryImage != null) {
            primaryImage = null;
            Navigator.releaseResource(primaryBank, primaryIndex);
            primaryBank = -1;
            primaryIndex = -1;
        }
        if (secondaryImage != null) {
            secondaryImage = null;
            Navigator.releaseResource(secondaryBank, secondaryIndex);
            secondaryBank = -1;
            secondaryIndex = -1;
        }
    }

    /** Drops the images without closing their loader banks. */
    public void clearResources() {
        if (primaryImage != null) {
            primaryImage = null;
            primaryBank = -1;
            primaryIndex = -1;
        }
        if (secondaryImage != null) {
            secondaryImage = null;
            secondaryBank = -1;
            secondaryIndex = -1;
        }
    }
}
