package main;

import javax.microedition.lcdui.Graphics;

/**
 * A linear dialogue screen driven by a state index.
 *
 * <p>States:
 * <ul>
 *   <li>{@code -2, -1, 0} -- prompt panel shows strings 49, 50, 51</li>
 *   <li>{@code 1} -- prompt panel hidden; both sprite layers and the
 *       answer panel shown with string 52</li>
 *   <li>{@code 2-14} -- answer panel shows strings 53-65 while the root
 *       sprite and the left sprite layer change frames</li>
 *   <li>{@code 15} -- change to scene 11.</li>
 * </ul>
 *
 * <p>Layout: a root sprite layer (bank 4289/4179) as background, a centred
 * prompt panel, an answer panel, and two sprite layers that become
 * visible at state 1.
 *
 * <p>Navigation: pressing key 18 scrolls the visible panel; once its text
 * is at the bottom, the state advances.
 *
 * @see WidgetScreen#buildContent()
 */
public class DialogScreen extends WidgetScreen {

    /** The centred text panel shown for the first states. */
    TextPanel promptPanel;
    /** The text panel shown from state 1 on. */
    TextPanel answerPanel;

    /** Left sprite layer. */
    SpriteLayer portrait;
    /** Right sprite layer. */
    SpriteLayer dialogLine;
    /** Current state index (-2 = first prompt, 15 = scene change). */
    int stateIndex = -2;
    /** Set to true when {@link #stateIndex} changes so the next update applies the new state. */
    boolean stateChanged = false;
    int[] buffer = new int[5];

    @Override
    public void buildMainLayout() {
        rootSprite = new SpriteLayer();
        rootSprite.setBackColor(6645093);
        rootSprite.setFillBackground(true);
        rootSprite.allocate(2);
        rootSprite.addSprite(4289, 4179, 0, 160, 120);
        rootSprite.addSprite(3075, 3072, 14, 0, 0);
        // The y offset is 120 plus half of getHeight(1), so a height of 40 gives an anchor at
        // (160, 140).
        rootSprite.setOffset(0, 160, 120 + (rootSprite.getHeight(1) / 2));
        addWidget(rootSprite);

        portrait = new SpriteLayer();
        portrait.allocate(1);
        portrait.addSprite(4313, 4199, 5, 0, 0);
        portrait.setDepth(60);
        // Both extra layers stay hidden until state 1 makes them visible.
        portrait.setVisible(false);
        addWidget(portrait);

        dialogLine = new SpriteLayer();
        dialogLine.allocate(1);
        dialogLine.addSprite(3075, 3072, 14, 160, 0);
        dialogLine.setDepth(61);
        dialogLine.setVisible(false);
        addWidget(dialogLine);
    }

    @Override
    public void paint(Graphics g) {
    }

    @Override
    public void buildSecondaryLayout() {
    }

    @Override
    public void buildContent() {
        promptPanel = new TextPanel();
        // Frame 0 of the shared panel bank, anchored at the screen centre. The setText call below
        // relies on the content bounds this sets.
        promptPanel.layoutCentered(0);
        promptPanel.setText(strings.get(49));
        promptPanel.setFocus(true);
        promptPanel.setShowScrollbar(true);
        promptPanel.setVisible(true);
        addWidget(promptPanel);

        answerPanel = new TextPanel();
        // Frame 10, anchored at (160, 0). Its text is first set at state 1, after these bounds
        // exist.
        answerPanel.layoutAt(10, 160, 0);
        answerPanel.setFocus(true);
        answerPanel.setShowScrollbar(true);
        answerPanel.setVisible(false);
        addWidget(answerPanel);

        Engine.cursor.setVisible(false);
    }

    @Override
    public void update() {
        super.update();
        // During loading the panels may not exist yet. buildContent creates them in phase 2, and
        // loading stays true until phase 3 ends.
        if (loading) return;

        // stateChanged starts false, so state -2 is never applied here at start; buildContent
        // already shows string 49. Each state is applied once, on the update after the key press
        // that reached it.
        if (stateChanged) {
            // States 4, 5, 10 and 12 leave one layer on the frame set by an earlier state, so
            // reordering states changes what is shown.
            switch (stateIndex) {
                case -2:
                    promptPanel.setText(strings.get(49));
                    promptPanel.setFocus(true);
                    break;
                case -1:
                    promptPanel.setText(strings.get(50));
                    promptPanel.setFocus(true);
                    break;
                case 0:
                    promptPanel.setText(strings.get(51));
                    promptPanel.setFocus(true);
                    break;
                case 1:
                    promptPanel.setVisible(false);
                    portrait.setVisible(true);
                    dialogLine.setVisible(true);
                    rootSprite.setFrame(0, 0);
                    portrait.setFrame(0, 5);
                    answerPanel.setText(strings.get(52));
                    answerPanel.setFocus(true);
                    answerPanel.setVisible(true);
                    break;
                case 2:
                    rootSprite.setFrame(0, 0);
                    portrait.placeSprite(0, 4315, 4201, 2, 0, 0);
                    answerPanel.setText(strings.get(53));
                    break;
                case 3:
                    rootSprite.setFrame(0, 1);
                    portrait.placeSprite(0, 4313, 4199, 3, 0, 0);
                    answerPanel.setText(strings.get(54));
                    break;
                case 4:
                    rootSprite.setFrame(0, 2);
                    answerPanel.setText(strings.get(55));
                    break;
                case 5:
                    portrait.placeSprite(0, 4315, 4201, 1, 0, 0);
                    answerPanel.setText(strings.get(56));
                    break;
                case 6:
                    rootSprite.setFrame(0, 3);
                    portrait.placeSprite(0, 4313, 4199, 2, 0, 0);
                    answerPanel.setText(strings.get(57));
                    break;
                case 7:
                    rootSprite.setFrame(0, 4);
                    portrait.placeSprite(0, 4315, 4201, 1, 0, 0);
                    answerPanel.setText(strings.get(58));
                    break;
                case 8:
                    rootSprite.setFrame(0, 5);
                    portrait.placeSprite(0, 4313, 4199, 6, 0, 0);
                    answerPanel.setText(strings.get(59));
                    break;
                case 9:
                    rootSprite.setFrame(0, 6);
                    portrait.placeSprite(0, 4315, 4201, 1, 0, 0);
                    answerPanel.setText(strings.get(60));
                    break;
                case 10:
                    portrait.setFrame(0, 2);
                    answerPanel.setText(strings.get(61));
                    break;
                case 11:
                    rootSprite.setFrame(0, 7);
                    portrait.placeSprite(0, 4318, 4204, 0, 0, 0);
                    answerPanel.setText(strings.get(62));
                    break;
                case 12:
                    portrait.placeSprite(0, 4313, 4199, 7, 0, 0);
                    answerPanel.setText(strings.get(63));
                    break;
                case 13:
                    rootSprite.setFrame(0, 8);
                    portrait.placeSprite(0, 4315, 4201, 1, 0, 0);
                    answerPanel.setText(strings.get(64));
                    break;
                case 14:
                    rootSprite.setFrame(0, 9);
                    portrait.placeSprite(0, 4313, 4199, 4, 0, 0);
                    answerPanel.setText(strings.get(65));
                    break;
                case 15:
                    // Returning here leaves stateChanged true, so every later update of this
                    // screen requests scene 11 again.
                    input.changeScene((short) 11);
                    return;
            }
            stateChanged = false;
        }
        // Only one panel is visible at a time, so one press advances at most one state. When the
        // prompt moves to state 1, the answer panel stays hidden until the next update shows it.
        if (input.isPressed(18)) {
            // Text that fits the panel is already at the bottom, so a single press advances.
            // Longer text first scrolls one line per press.
            if (promptPanel.isVisible() && promptPanel.atBottom()) {
                stateIndex++;
                stateChanged = true;
            } else if (promptPanel.isVisible()) {
                promptPanel.scrollDown();
            }
            if (answerPanel.isVisible() && answerPanel.atBottom()) {
                stateIndex++;
                stateChanged = true;
            } else if (answerPanel.isVisible()) {
                answerPanel.scrollDown();
            }
        }
    }
}
