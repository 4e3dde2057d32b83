package main;

import javax.microedition.lcdui.Graphics;

/**
 * Abstract base for full-screen scenes.
 *
 * <p>A WidgetScreen manages a list of {@link Widget} children, handles
 * paint ordering by priority, runs the scene-load state machine, and
 * forwards the {@link #paint} and {@code build*} callbacks that
 * subclasses must implement.
 *
 * <p>The scene lifecycle runs through {@link #init()},
 * {@link #update()}, and {@link #paintWidgets(Graphics)}.
 */
public abstract class WidgetScreen {

    /** The hosting canvas engine ({@link Game#canvas}). */
    public BaseCanvas canvas;
    /** The application director (singleton instance). */
    public Director input;
    /** True while the scene is in the process of loading/building layouts. */
    public boolean loading = false;
    /** Current state machine phase during loading (0-4). */
    public int loadPhase;
    /** Total elapsed game ticks since scene init. */
    public int totalTicks = 0;
    /** Number of ticks elapsed since the last frame. */
    public int tickDelta;
    /** System time (ms) captured at the most recent {@link #update()} call. */
    public long lastMillis = System.currentTimeMillis();
    /** Accumulated frame time in milliseconds. */
    public int totalMillis = 0;
    /** Duration of the last frame in milliseconds. */
    public int frameMillis;
    /** Current capacity of the {@link #widgets} array. */
    public int capacity = 20;
    /** Growth increment used when {@link #widgets} must be extended. */
    public int growStep = capacity;
    /** Primary widget container; the list may have null gaps at tail. */
    public Widget[] widgets = null;
    /** Sorted index order for paint priority (parallel to {@link #widgets}). */
    public int[] widgetOrder;
    /** Game string table for text lookups. */
    public StringTable strings = null;
    public boolean running = true;
    /** Scratch buffer. */
    public int[] tempBounds = new int[5];
    protected SpriteLayer rootSprite;
    protected TextPanel spareSprite;
    /**
     * buildMainLayout sets this non-zero to be called again, in the next phase-0 step or in the
     * init loop.
     */
    public int phaseOnePending;
    /**
     * buildSecondaryLayout sets this non-zero to be called again in the same way.
     */
    public int phaseTwoPending;

    /**
     * Constructs a WidgetScreen with the default widget capacity (20).
     */
    public WidgetScreen() {
        canvas = Game.canvas;
        input = Director.instance;
        strings = Game.strings;

        widgets = new Widget[capacity];
        widgetOrder = new int[capacity];
        tempBounds = new int[5];
    }

    /**
     * Constructs a WidgetScreen with a custom initial widget capacity.
     *
     * @param initialCapacity pre-allocated size of the {@link #widgets} array
     */
    public WidgetScreen(int initialCapacity) {
        canvas = Game.canvas;
        input = Director.instance;
        strings = Game.strings;
        // growStep stays 20 here, because its initialiser ran before this body while capacity was
        // still 20.
        capacity = initialCapacity;

        widgets = new Widget[capacity];
        widgetOrder = new int[capacity];
        tempBounds = new int[5];
    }

    /**
     * Adds a widget to the first available empty slot in {@link #widgets},
     * growing the list when it is full.
     */
    public void addWidget(Widget w) {
        boolean inserted = false;
        int slot = 0;
        do {
            // Freed slots are reused before the array grows.
            if (widgets[slot] == null) {
                widgets[slot] = w;
                inserted = true;
            } else {
                slot++;
                if (slot == widgets.length) {
                    // Widgets added after the last sortWidgets are missing from widgetOrder until
                    // it runs again; new order slots hold 0.
                    growWidgetList();
                }
            }
        } while (!inserted);
    }

    /**
     * Rebuilds {@link #widgetOrder} using a simple bubble-sort on
     * {@link Widget#getPriority()}.
     *
     * <p>After sorting, the paint loop in {@link #paintWidgets} iterates
     * {@code widgetOrder} and calls {@code paintContents} on each widget in
     * priority order (lowest first).
     */
    public void sortWidgets() {
        int i;
        for (i = 0; i < widgets.length; i++) {
            widgetOrder[i] = i;
        }

        for (i = 0; i < widgets.length - 1; i++) {
            // Every entry must be non-null, and trimWidgetList removes only trailing nulls.
            // Swapping only on a strict greater-than keeps widgets of equal priority in insertion
            // order.
            if (widgets[widgetOrder[i]].getPriority() > widgets[widgetOrder[i + 1]].getPriority()) {
                int save = widgetOrder[i];
                widgetOrder[i] = widgetOrder[i + 1];
                widgetOrder[i + 1] = save;
                // restart the pass from the first pair
                i = -1;
            }
        }
    }

    /**
     * Subclass-implemented scene paint hook.
     *
     * <p>Called by {@link #paintWidgets} between the widgets with a
     * priority below 40 and the rest.
     *
     * @param g the graphics context
     */
    protected abstract void paint(Graphics g);

    /**
     * Subclass-implemented first-phase layout builder.
     * Called during loading phase 0, repeated while {@link #phaseOnePending} is not 0.
     */
    protected abstract void buildMainLayout();

    /**
     * Subclass-implemented second-phase layout builder.
     * Called during loading phase 1, repeated while {@link #phaseTwoPending} is not 0.
     */
    protected abstract void buildSecondaryLayout();

    /**
     * Subclass-implemented content builder (text panels, sprite layers, etc.).
     * Called during loading phase 2.
     */
    protected abstract void buildContent();

    /**
     * Grows the {@link #widgets} array by half the previous growth step
     * (at least 5 slots).
     *
     * <p>Parallel arrays {@link #widgetOrder} are grown identically.
     */
    public void growWidgetList() {
        // Growth halves each time, down to 5: from 20 the list grows to 30, 35, 40. After a trim
        // to 7 widgets, the next growth adds 5.
        growStep = (growStep / 2) > 5 ? growStep / 2 : 5;

        Widget[] newList = new Widget[capacity + growStep];
        // Copies capacity entries, so capacity must equal widgets.length; the constructors and
        // trimWidgetList keep them equal.
        System.arraycopy(widgets, 0, newList, 0, capacity);
        widgets = newList;

        int[] newOrder = new int[capacity + growStep];
        System.arraycopy(widgetOrder, 0, newOrder, 0, capacity);
        widgetOrder = newOrder;

        capacity += growStep;
    }

    /**
     * Shrinks widget arrays to the exact index of the last non-null entry.
     *
     * <p>Makes iteration in {@link #sortWidgets}, paint, and update loops
     * stop at the end of actual widgets rather than skipping over null tail.
     */
    public void trimWidgetList() {


        // end is one past the last non-null entry; null gaps before it are kept.
        int end = 0;
        for (int i = 0; i < widgets.length; i++) {
            if (widgets[i] != null) {
                end = i + 1;
            }
        }

        Widget[] newList = new Widget[end];
        System.arraycopy(widgets, 0, newList, 0, end);
        widgets = newList;

        int[] newOrder = new int[end];
        System.arraycopy(widgetOrder, 0, newOrder, 0, end);
        widgetOrder = newOrder;

        growStep = end;
        capacity = end;
    }

    /**
     * Empty hook; the base implementation does nothing.
     */
    public void onLoadComplete() {
    }

    /**
     * Advances the scene state each frame.
     *
     * <p>Updates the tick and frame-time counters. While loading, runs one
     * step of the loading state machine ([0] main layout until
     * {@link #phaseOnePending} is 0, [1] secondary layout until
     * {@link #phaseTwoPending} is 0, [2] {@link #buildContent},
     * [3] trim and sort, [4] done); otherwise updates all widgets.
     */
    public void update() {
        tickDelta = canvas.getTickDelta();
        totalTicks += tickDelta;

        frameMillis =BaseCanvas.parseInt(Long.toString(System.currentTimeMillis()
                - lastMillis), 0);

        totalMillis += frameMillis;
        lastMillis = System.currentTimeMillis();
        // Each call runs one step, so loading spans several frames. Phases 0 to 2 return with
        // loading still true.
        if (loading) {
            switch (loadPhase) {
                case 0:
                    buildMainLayout();
                    // A builder that never clears phaseOnePending keeps the scene in phase 0.
                    if (phaseOnePending == 0) {
                        loadPhase++;
                    }
                    return;
                case 1:
                    buildSecondaryLayout();
                    if (phaseTwoPending == 0) {
                        loadPhase++;
                    }
                    return;
                case 2:
                    buildContent();
                    loadPhase++;
                    return;
                // Phase 3 trims, sorts and ends loading in the same call; widget updates start on
                // the next call.
                case 3:
                    trimWidgetList();
                    sortWidgets();
                    loadPhase++;
                    break;
                case 4:
                    break;
                // An out-of-range phase leaves loading set permanently.
                default:
                    return;
            }
            loading = false;
            Game.needsLayout = true;
            return;
        }
        if (widgets == null) {
            return;
        }

        for (int i = 0; i < widgets.length; i++) {
            // Slots cleared by releaseWidgets are skipped.
            if (widgets[i] == null) continue;

            if (widgets[i].isVisible()) {
                widgets[i].onVisibleFrame();
            }
            // Visible and started are checked separately, so a widget can get both callbacks in
            // one frame.
            if (widgets[i].started) {
                widgets[i].onFocusedFrame();
            }
        }
    }

    /**
     * Sets the scene into loading mode, resetting the phase to 0.
     *
     * @param loading true to begin the loading state machine
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        loadPhase = 0;
    }

    /**
     * Initialises the scene synchronously (not in loading mode).
     *
     * <p>Resets tick/frame counters, calls all three build methods directly,
     * trims the widget list, and performs the initial widget sort.
     */
    public void init() {
        totalTicks = 0;
        totalMillis = 0;
        lastMillis = System.currentTimeMillis();

        // In loading mode only the counters are reset; the state machine in update does the
        // building.
        if (!loading) {
            phaseOnePending = 0;
            // The do-while calls each builder at least once, even when the pending flag stays 0.
            do {
                buildMainLayout();
            } while (phaseOnePending !=0);

            phaseTwoPending = 0;
            do {
                buildSecondaryLayout();
            } while (phaseTwoPending != 0);

            
            buildContent();
            trimWidgetList();
            sortWidgets();
        }
    }

    /**
     * Releases all widget resources and re-initialises the scene.
     */
    public void restart() {
        // The widget array keeps its length with all slots null, so init refills it from slot 0.
        releaseWidgets();
        init();
    }

    /**
     * Applies a rectangular clip to the graphics context.
     *
     * @param g the graphics context
     * @param clipX left edge of the clip rectangle
     * @param clipY top edge of the clip rectangle
     * @param w clip width
     * @param h clip height
     */
    public void applyClip(Graphics g, int clipX, int clipY, int w, int h) {
        g.setClip(clipX, clipY, w, h);
    }

    /**
     * Top-level paint dispatcher for this scene.
     *
     * <p>Resets the clip to full screen (320x240), then iterates
     * {@link #widgetOrder} in priority-sorted sequence calling
     * {@link Widget#paintContents} on each visible widget and invoking
     * {@link #paint(Graphics)} once, before the first widget with
     * priority 40 or more. Finally calls {@link BaseCanvas#drawFrame}.
     *
     * @param g the graphics context
     */
    public void paintWidgets(Graphics g) {
        applyClip(g, 0, 0, 320, 240);
        boolean scenePainted = false;
        if (!loading) {
            if (widgets != null) {
                // The priority checks dereference every ordered entry, so no slot may be null here
                // even though the paintContents call is guarded.
                for (int i = 0; i < widgetOrder.length; i++) {
                    // paint(g) runs exactly once: before the first widget when that one already
                    // has priority 40 or more, after the last widget below 40, or else after the
                    // last widget. Priorities 10, 30, 50 paint 10, 30, the scene, then 50.
                    if (!scenePainted && i == 0 && widgets[widgetOrder[i]].getPriority() >= 40) {
                        paint(g);
                        scenePainted = true;
                    }
                    if (widgets[widgetOrder[i]] != null && widgets[widgetOrder[i]].isVisible()) {
                        widgets[widgetOrder[i]].paintContents(g);
                    }
                    if (!scenePainted && (i + 1 >= widgetOrder.length || (widgets[widgetOrder[i]].getPriority() < 40
                            && widgets[widgetOrder[i + 1]].getPriority() >= 40))) {
                        paint(g);
                        scenePainted = true;
                    }
                }
            }

            // Covers an empty list, where the loop never runs.
            if (!scenePainted) {
                paint(g);
            }
        }

        // Runs even while loading, when nothing else is painted.
        canvas.drawFrame(g);
    }


    /**
     * Releases all widget resources by calling {@link Widget#releaseResources}
     * on each non-null entry and nulling out the array slots.
     * Also releases and clears the root sprite.
     */
    public void releaseWidgets() {
        if (widgets != null) {
            for (int i = 0; i < widgets.length; i++) {
                if (widgets[i] != null) {
                    widgets[i].releaseResources();
                    widgets[i] = null;
                }
            }
        }
        
        if(rootSprite !=null){
	       	rootSprite.releaseResources();
	        rootSprite = null;
        }

    }
}
