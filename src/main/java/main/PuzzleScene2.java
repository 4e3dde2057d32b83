package main;

import javax.microedition.lcdui.Graphics;

/**
 * Game logic pauses whenever the menu or the info panel is shown, because update only dispatches
 * to a stage while both are hidden. updateMenu still runs every frame, so the overlays can still
 * be opened and closed.
 */
public class PuzzleScene2 extends WidgetScreen {
    /**
     * Selects the game, 0 to 5. It is static and set only by the constructor, so it carries into
     * later instances until another listed scene id replaces it.
     */
    static int stage;

    /**
     * 0 or 1, choosing between two setups of the same stage, such as four goals against five in
     * stage 0 or 12 guesses against 16 in stage 3. After a result, variant 1 starts a new game,
     * while variant 0 checks SaveData to change scene.
     */
    static int variant;

    /**
     * Game step shared by update and the game methods. 0, set right after buildMainLayout, matches
     * no case, so nothing runs until buildContent sets 1. 1 starts a game, 2 plays it, 3 follows a
     * solve and 4 a loss where one is detected (stages 3 and 4).
     */
    static int phase;

    /**
     * Scratch reference reassigned by nearly every method to the latest getPixelRects or
     * getBoundsRect result; read it only right after the assignment that fills it.
     */
    int[] bounds;

    /**
     * Stage 0 layer; sprites 67 to 130 are the tiles, 141 the cursor and 142 the pick marker, in
     * the order buildMainLayout adds them.
     */
    SpriteLayer board;

    /**
     * Stage 0 tiles indexed [x][y]. Each holds a sprite frame number 0, 2, 3, 5 or 7 from mapTile,
     * or 10 for a cleared cell that dropTiles still has to fill.
     */
    int[][] grid;

    /**
     * Cells marked by markHorizontal and markVertical. clearMarked turns each into 10 and resets
     * every flag, so marks only last between a scan and its clear.
     */
    boolean[][] clearMask;

    /**
     * Tiles still to clear per kind. deductGoal maps tile frames 0, 2, 3, 5 and 7 to goalA through
     * goalE, and goalE stays 0 in variant 0, so only four goals count there.
     */
    int goalA;

    int goalB;

    int goalC;

    int goalD;

    int goalE;

    /**
     * labelA to labelE show goalA to goalE; each sits on the bounds of one of sprites 131 to 135.
     */
    TextPanel labelA;

    TextPanel labelB;

    TextPanel labelC;

    TextPanel labelD;

    TextPanel labelE;

    /**
     * Set when any run is marked during resolveMatches; pickOrSwap reads it right after to decide
     * whether a swap stays.
     */
    boolean cleared;

    /**
     * Adds tickDelta during stage 0 play; each time it reaches 100, one dropTiles step runs and it
     * restarts at 0.
     */
    int timer;

    /**
     * Stage 1 sequence of button numbers 0 to 4. Only the first roundLength entries are used, at
     * most 8, which matches the array size.
     */
    int[] pattern;

    /**
     * Stage 1 round, starting at 1. Each correctly repeated sequence adds one, and update ends the
     * game at 6, that is, after five rounds.
     */
    int round;

    /**
     * Entries in this round's sequence. While step is below this value the sequence is being
     * shown; once step equals it, key presses are checked.
     */
    int roundLength;

    int step;

    /**
     * Entries already repeated correctly this round; reaching roundLength completes the round.
     */
    int inputIndex;

    /**
     * Set on a wrong press; switches handleGuessInput from reading keys to the timed flash that
     * ends in a restart.
     */
    boolean wrong;

    /**
     * Stage 1 timer driving both the one-entry-per-cycle sequence display and the miss flash;
     * reset to 0 whenever either of them starts over.
     */
    int animTimer;

    /**
     * Stage 2 layer: 2 to 50 the holes, 51 to 99 the pegs, 100 the restart control, 101 the cursor
     * and 102 the pick marker.
     */
    SpriteLayer board2;

    /**
     * Stage 2 board indexed [x][y]: -1 for the sixteen cut-off corner cells, 0 for an empty hole,
     * 1 for a peg.
     */
    int[][] shapeGrid;

    /**
     * Peg frame for each cell, filled once in buildMainLayout, so a peg's look depends on the cell
     * it stands on, not on which peg moved there.
     */
    int[][] tileIndex;
    
    /**
     * Selected cell. Stage 0 uses 10 for none. Stage 2 uses (0,0) for none, which works there
     * because (0,0) is a corner cell that never holds a peg.
     */
    int pickX;

    int pickY;

    /**
     * Stage 3 guesses as colour numbers, indexed [row][slot]; rows are filled in order through
     * rowIndex and colIndex.
     */
    int[][] answerGrid;

    /**
     * Per guess row, 1 for each exact match followed by 2 for each partial match, packed from slot
     * 0 by scoreGuess.
     */
    int[][] answerState;

    /**
     * Stage 3 code to guess; each slot is rolled on its own, so colours can repeat.
     */
    int[] secretCode;

    /**
     * Guesses remaining. startCodeEntry sets 12 or 16 by variant, and scoreGuess ends the game
     * when it reaches 0 without a full match.
     */
    int guessesLeft;

    /**
     * Current guess row and slot in stage 3. colIndex runs 0 to 3, and scoreGuess moves on to the
     * next row.
     */
    int rowIndex;

    int colIndex;

    /**
     * Scratch rect references like bounds, holding different sprites' rects in each stage.
     * handlePlacement refreshes originRect to sprite 1's rects every frame, and commitShip and
     * drawShots then use it for the cell step.
     */
    int[] originRect;

    int[] cellRect;

    /**
     * Stage 4 square being placed or marked, as row and column. canPlaceShip and
     * markShipNeighbours read these fields instead of taking parameters, so callers must set them
     * first.
     */
    int shotRow;

    int shotCol;

    /**
     * Stage 4 board indexed [row][col]: 0 free, 1 a piece, 2 a square sharing a row, column or
     * diagonal with some piece.
     */
    int[][] shipGrid;

    /**
     * Pieces the player still has to place: 4 in variant 0 after the four preset ones, 8 in
     * variant 1. drawShots declares the solve when this reaches 0.
     */
    int shipsLeft;

    /**
     * Sprite index 140 to 147 of the piece being carried, or 0 for none. While it is non-zero, the
     * tray does not hand out another piece.
     */
    int placing;

    Dice random;

    /**
     * Tray slots already taken, indexed by carried sprite minus 140; a slot is marked taken as
     * soon as its piece is picked up.
     */
    boolean[] placed;

    /**
     * Preset layout chosen by startShipPlacement in variant 0, reused by restartShips so a restart
     * brings back the same four preset pieces.
     */
    int layoutIndex;

    /**
     * Stage 5 layer: 11 to 18 the eight buttons, 19 the clear control, 21 the carrier animation,
     * 22 the digit riding on it, and 23 to 27 the five stored digits.
     */
    SpriteLayer board3;

    /**
     * Stage 5 button waiting to be carried to its slot, 0 to 7. 9 at start and 10 after a store or
     * clear both mean none, and only then is a new button press accepted.
     */
    int selected;

    /**
     * Digits stored so far, 0 to 5. It also picks the slot sprite (23 + selectStage) and the
     * carrier frame at which the next digit is stored.
     */
    int selectStage;

    int[] patternA;

    /**
     * Button numbers entered, indexed by selectStage; compared with lockCode in a permuted order
     * once five are in.
     */
    int[] enteredCode;

    int[] lockCode;

    /**
     * Cursor cell shared by stages 0 to 4; its range and reachable cells differ per stage and are
     * enforced in each movement method.
     */
    int cursorX;

    int cursorY;

    /**
     * Two corner sprites, one at the bottom-left and one at the bottom-right.
     */
    SpriteLayer bannerSprite;

    /**
     * Menu panel (sprite 0) with two entries (sprites 1 and 2); hidden until key 13 opens it.
     */
    SpriteLayer menuSprite;

    /**
     * infoLabel shows help text with a scrollbar and is closed with key 18. messageLabel shows
     * short messages and is hidden by update once idleTime passes 3000.
     */
    TextPanel infoLabel;

    TextPanel messageLabel;

    int idleTime;

    int lastIndex;

    /**
     * 3 while the menu slides in through scrollBanner, 4 once it is fully revealed; updateMenu
     * only closes the menu in state 4.
     */
    int bannerState;

    /**
     * How far the menu has been revealed, in pixels of panel height; grows by a tenth of that
     * height per scrollBanner call.
     */
    int scrollOffset;

    int scrollBase;

    /**
     * Limits the stage's help message to the first start in this instance; restarts after a result
     * do not show it again.
     */
    boolean firstVisit = true;
    /**
     * Counts tickDelta through result phases 3 and 4, whose displays change at 1000, 2000, 3000
     * and 4000. startMatchGame, showShapes, startPuzzle, startCodeEntry and startShipPlacement
     * reset it.
     */
    int stateTimer = 0;

    /**
     * Maps scene ids to a stage and variant: 26 + 2k gives stage k with variant 0, 27 + 2k gives
     * stage k with variant 1, and 36 gives stage 5. For example, id 31 gives stage 2, variant 1.
     * An id outside 26 to 36 leaves both statics at their previous values.
     */
    public PuzzleScene2(short sceneId) {
        // Array sizes match the boards: 8 by 8 for match-three and piece placement, 7 by 7 for
        // pegs, and 16 rows of four for the larger code game.
        this.bounds = new int[5];
        this.grid = new int[8][8];
        this.clearMask = new boolean[8][8];
        this.cleared = false;
        this.pattern = new int[8];
        this.round = 0;
        this.roundLength = 0;
        this.step = 0;
        this.inputIndex = 0;
        this.wrong = false;
        this.animTimer = 0;
        this.shapeGrid = new int[7][7];
        this.tileIndex = new int[7][7];
        this.answerGrid = new int[16][4];
        this.answerState = new int[16][4];
        this.secretCode = new int[4];
        this.guessesLeft = 16;
        this.rowIndex = 0;
        this.colIndex = 0;
        this.shotRow = 0;
        this.shotCol = 0;
        this.shipGrid = new int[8][8];
        this.shipsLeft = 8;
        this.placing = 0;
        this.random = new Dice();
        this.placed = new boolean[8];
        this.layoutIndex = -1;
        // 9 means no digit pending, so the first stage 5 press is accepted.
        this.selected = 9;
        this.selectStage = 0;
        this.patternA = new int[5];
        this.enteredCode = new int[5];
        this.lockCode = new int[5];
        this.cursorX = 0;
        this.cursorY = 0;
        this.firstVisit = true;
        this.stateTimer = 0;
        Game.instance.loadFont(0);
        Game.instance.loadFont(1);
        // Only scene 36 (stage 5) starts in full-screen mode; updateMenu later keeps stage 5 full
        // screen when the menu closes.
        if (sceneId != 36)
        	Game.canvas.setFullScreenMode(false);
        else
        	Game.canvas.setFullScreenMode(true);
        switch (sceneId) {
            case 26:
                variant = 0;
                stage = 0;
                return;

            case 27:
                variant = 1;
                stage = 0;
                return;

            case 28:
                variant = 0;
                stage = 1;
                return;

            case 29:
                variant = 1;
                stage = 1;
                return;

            case 30:
                variant = 0;
                stage = 2;
                return;

            case 31:
                variant = 1;
                stage = 2;
                return;

            case 32:
                variant = 0;
                stage = 3;
                return;

            case 33:
                variant = 1;
                stage = 3;
                return;

            case 34:
                variant = 0;
                stage = 4;
                return;

            case 35:
                variant = 1;
                stage = 4;
                return;

            case 36:
                variant = 0;
                stage = 5;
                return;
        }
    }

    /**
     * Builds the current stage's sprite layer, then the banner and menu shared by all stages, and
     * sets phase 0. Game methods address sprites only by their position in each layer's add order,
     * so adding, removing or reordering an addSprite or addAnimation call shifts the indices they
     * use.
     */
    public void buildMainLayout() {
        // Phase 0 matches no case in update, so game logic waits for buildContent.
        phase = 0;
        switch (stage) {
            case 0:
                // Stage 0 order: 0 to 2 backdrop and frames, 3 to 66 cell backs, 67 to 130 tiles,
                // 131 to 135 goal slots, 136 to 140 goal icons, 141 cursor, 142 pick marker.
                this.board = new SpriteLayer();
                this.board.allocate(300);
                this.board.addSprite(4304, 4190, 0, 160, 120);
                this.board.addSprite(4250, 4140, 0, 160, 85);
                this.board.addSprite(4250, 4140, 7, 320, 120);
                // Centres sprite 1 in the width left after sprite 2's width is taken from 320; for
                // example, a 60-wide sprite 2 puts sprite 1 at x 130.
                this.board.setOffset(1, (320 - this.board.getWidth(2)) / 2, 120);
                // In each rect array read this way, entries 0 and 1 act as the grid origin and
                // entries 2 and 3 as the step to the next column and row.
                this.bounds = this.board.getPixelRects(1);
                for (int row = 0; row < 8; row++) {
                    for (int col = 0; col < 8; col++) {
                        this.board.addSprite(4296, 4182, 0, this.bounds[0] + col * this.bounds[2],
                                this.bounds[1] + row * this.bounds[3]);
                    }
                }
                // Tiles start at sprite 3's origin but step by sprite 1's cell size, so they line
                // up one-to-one with the 64 cell backs; refreshGrid addresses them as 67 + 8y + x.
                this.bounds = this.board.getPixelRects(3);
                this.cellRect = this.board.getPixelRects(1);
                for (int row = 0; row < 8; row++) {
                    for (int col = 0; col < 8; col++) {
                        this.board.addSprite(4297, 4183, 0, this.bounds[0] + col * this.cellRect[2],
                                this.bounds[1] + row * this.cellRect[3]);
                    }
                }
                this.bounds = this.board.getPixelRects(2);
                for (int row = 0; row < 5; row++) {
                    this.board.addSprite(4296, 4182, 3, this.bounds[0], this.bounds[1] + row * this.bounds[3]);
                }
                this.bounds = this.board.getPixelRects(131);
                this.cellRect = this.board.getPixelRects(1);
                // mapTile(row) gives frames 0, 2, 3, 5 and 7, the same order in which deductGoal
                // credits goalA to goalE.
                for (int row = 0; row < 5; row++) {
                    this.bounds = this.board.getPixelRects(131 + row);
                    this.board.addSprite(4297, 4183, mapTile(row), this.bounds[0], this.bounds[1]);
                }
                this.bounds = this.board.getPixelRects(3);
                // Cursor animation, index 141; moveCursor repositions it every frame.
                this.board.addAnimation(4296, 4182, 0, this.bounds[0] + this.bounds[2] / 2 + this.cursorX * this.bounds[2],
                        this.bounds[1] + this.bounds[3] / 2 + this.cursorY * this.bounds[3]);
                // Pick marker, index 142, parked at -500, outside the layout, until pickOrSwap
                // places it.
                this.board.addSprite(4296, 4182, 1, -500, -500);
                addWidget(this.board);
                this.labelA = new TextPanel();
                this.labelA.setItemCapacity(1);
                this.labelA.setItemStyle(0, 0);
                this.bounds = this.board.getBoundsRect(131, 2);
                // Placeholder text; startMatchGame writes the real goal counts.
                this.labelA.addItemWithSize("12", this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]);
                this.labelA.setVisible(true);
                this.labelA.setDepth(60);
                addWidget(this.labelA);
                this.labelB = new TextPanel();
                this.labelB.setItemCapacity(1);
                this.labelB.setItemStyle(0, 0);
                this.bounds = this.board.getBoundsRect(132, 2);
                this.labelB.addItemWithSize("12", this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]);
                this.labelB.setVisible(true);
                this.labelB.setDepth(60);
                addWidget(this.labelB);
                this.labelC = new TextPanel();
                this.labelC.setItemCapacity(1);
                this.labelC.setItemStyle(0, 0);
                this.bounds = this.board.getBoundsRect(133, 2);
                this.labelC.addItemWithSize("12", this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]);
                this.labelC.setVisible(true);
                this.labelC.setDepth(60);
                addWidget(this.labelC);
                this.labelD = new TextPanel();
                this.labelD.setItemCapacity(1);
                this.labelD.setItemStyle(0, 0);
                this.bounds = this.board.getBoundsRect(134, 2);
                this.labelD.addItemWithSize("12", this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]);
                this.labelD.setVisible(true);
                this.labelD.setDepth(60);
                addWidget(this.labelD);
                this.labelE = new TextPanel();
                this.labelE.setItemCapacity(1);
                this.labelE.setItemStyle(0, 0);
                this.bounds = this.board.getBoundsRect(135, 2);
                // Left blank because the fifth goal only exists in variant 1.
                this.labelE.addItemWithSize("", this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]);
                this.labelE.setVisible(true);
                this.labelE.setDepth(60);
                addWidget(this.labelE);
                break;
            case 1:
                // Stage 1 order: 2 to 6, then 7 to 11, five sprites each, with 7 to 11 serving as
                // the round markers; 12 to 16 are the button bases, and 17 to 21 the five buttons,
                // whose rest frames 5, 0, 2, 7 and 3 are the values restored elsewhere.
                this.rootSprite = new SpriteLayer();
                this.rootSprite.setFillBackground(true);
                this.rootSprite.allocate(23);
                this.rootSprite.addSprite(4304, 4190, 0, 160, 120);
                this.rootSprite.addSprite(4250, 4140, 1, 160, 120);
                this.bounds = this.rootSprite.getPixelRects(1);
                for (int row = 0; row < 5; row++) {
                    this.rootSprite.addSprite(4296, 4182, 0, this.bounds[0] + row * this.bounds[2],
                            this.bounds[1]);
                }
                this.cellRect = this.rootSprite.getPixelRects(2);
                for (int row = 0; row < 5; row++) {
                    this.rootSprite.addSprite(4297, 4183, 4, this.cellRect[0] + row * this.bounds[2],
                            this.cellRect[1]);
                }
                // x and y come from entries 5 and 6, then 10 and 11, and so on: the rect array is
                // read in groups of five, one group per position.
                this.rootSprite.addSprite(4295, 4181, 19, this.bounds[5], this.bounds[6]);
                this.rootSprite.addSprite(4295, 4181, 19, this.bounds[10], this.bounds[11]);
                this.rootSprite.addSprite(4295, 4181, 19, this.bounds[15], this.bounds[16]);
                this.rootSprite.addSprite(4295, 4181, 19, this.bounds[20], this.bounds[21]);
                this.rootSprite.addSprite(4295, 4181, 19, this.bounds[25], this.bounds[26]);
                this.bounds = this.rootSprite.getPixelRects(12);
                // Sequence buttons 0 to 4 are sprites 17 to 21, each starting on its rest frame at
                // the rect of sprites 12 to 16.
                this.rootSprite.addAnimation(4295, 4181, 5, this.bounds[0], this.bounds[1]);
                this.bounds = this.rootSprite.getPixelRects(13);
                this.rootSprite.addAnimation(4295, 4181, 0, this.bounds[0], this.bounds[1]);
                this.bounds = this.rootSprite.getPixelRects(14);
                this.rootSprite.addAnimation(4295, 4181, 2, this.bounds[0], this.bounds[1]);
                this.bounds = this.rootSprite.getPixelRects(15);
                this.rootSprite.addAnimation(4295, 4181, 7, this.bounds[0], this.bounds[1]);
                this.bounds = this.rootSprite.getPixelRects(16);
                this.rootSprite.addAnimation(4295, 4181, 3, this.bounds[0], this.bounds[1]);
                this.bounds = this.rootSprite.getPixelRects(1);
                break;
            case 2: {
                this.board2 = new SpriteLayer();
                this.board2.allocate(300);
                this.board2.addSprite(4304, 4190, 0, 160, 120);
                this.board2.addSprite(4250, 4140, 2, 160, 120);
                this.bounds = this.board2.getPixelRects(1);
                for (int row = 0; row < 7; row++) {
                    for (int col = 0; col < 7; col++) {
                        this.board2.addSprite(4296, 4182, 0,
                                this.bounds[0] + col * this.bounds[2], this.bounds[1] + row * this.bounds[3]);
                    }
                }
                // Switches the sixteen corner holes, index 2 + x + 7y, to frame 14. These are the
                // cells startPuzzle sets to -1; for example, 9 is (0,1) and 49 is (5,6).
                this.board2.setFrame(2, 14);
                this.board2.setFrame(3, 14);
                this.board2.setFrame(7, 14);
                this.board2.setFrame(8, 14);
                this.board2.setFrame(9, 14);
                this.board2.setFrame(10, 14);
                this.board2.setFrame(14, 14);
                this.board2.setFrame(15, 14);
                this.board2.setFrame(37, 14);
                this.board2.setFrame(38, 14);
                this.board2.setFrame(42, 14);
                this.board2.setFrame(43, 14);
                this.board2.setFrame(44, 14);
                this.board2.setFrame(45, 14);
                this.board2.setFrame(49, 14);
                this.board2.setFrame(50, 14);
                this.bounds = this.board2.getPixelRects(1);
                this.originRect = this.board2.getPixelRects(2);
                for (int row = 0; row < 7; row++) {
                    for (int col = 0; col < 7; col++) {
                        this.board2.addSprite(4297, 4183, 18,
                                this.originRect[0] + col * this.bounds[2], this.originRect[1] + row * this.bounds[3]);
                    }
                }
                // Gives each cell a peg frame cycling 0 to 7 in row order: (0,0)=0 through
                // (6,0)=6, then (0,1)=7 and (1,1)=0.
                int tile = 0;
                for (int row = 0; row < 7; row++) {
                    for (int col = 0; col < 7; col++) {
                        if (tile > 7)
                            tile = 0;
                        this.tileIndex[col][row] = tile++;
                    }
                }
                // Restart control, index 100, at cell (6,6); moveTileCursor shows the cursor here
                // and restarts the board on select.
                this.board2.addSprite(4305, 4191, 0, this.originRect[0] + 6 * this.bounds[2],
                        this.originRect[1] + 6 * this.bounds[3]);
                // Start cursor; startPuzzle does not move it, so a restart keeps the cursor where
                // it was.
                this.cursorX = 3;
                this.cursorY = 2;
                this.bounds = this.board2.getPixelRects(1);
                this.board2.addAnimation(4296, 4182, 0, this.bounds[0] + this.cursorX * this.bounds[2],
                        this.bounds[1] + this.cursorY * this.bounds[3]);
                // Pick marker, index 102, parked off the layout until trySelectTile uses it.
                this.board2.addSprite(4296, 4182, 1, -500, -500);
                addWidget(this.board2);
                break;
            }
            case 3:
                switch (variant) {
                    case 0: {
                        // Variant 0 order: 3 to 6 colour backs, 7 to 10 the four colours, 11 and
                        // 12 the restart control, 13 to 24 row backs, 25 to 72 guess pegs (25 +
                        // slot + 4 × row), 73 to 120 feedback pegs, and 121 the cursor added after
                        // this switch.
                        this.rootSprite = new SpriteLayer();
                        this.rootSprite.setFillBackground(true);
                        this.rootSprite.allocate(122);
                        this.rootSprite.addSprite(4304, 4190, 0, 160, 120);
                        this.rootSprite.addSprite(4250, 4140, 3, 160, 180);
                        this.rootSprite.addSprite(4250, 4140, 9, 320, 120);
                        this.rootSprite.setOffset(1, (320 - this.rootSprite.getWidth(2)) / 2, 120);
                        this.originRect = this.rootSprite.getPixelRects(1);
                        this.cellRect = this.rootSprite.getPixelRects(2);
                        int counter = 0;
                        for (int col = 0; col < 4; col++) {
                            this.rootSprite.addSprite(4296, 4182, 0, this.cellRect[5],
                                    this.cellRect[1] + col * this.cellRect[3]);
                        }
                        this.bounds = this.rootSprite.getPixelRects(3);
                        for (int col = 0; col < 4; col++) {
                            this.rootSprite.addSprite(4297, 4183, mapTile(counter++), this.bounds[0],
                                    this.bounds[1] + col * this.cellRect[3]);
                        }
                        // Sprites 11 and 12 both sit at group 1 of sprite 2's bounds, forming the
                        // restart control that cursor row 4 selects.
                        this.bounds = this.rootSprite.getBoundsRect(2, 1);
                        this.rootSprite.addSprite(4296, 4182, 0, this.bounds[0], this.bounds[1]);
                        this.bounds = this.rootSprite.getBoundsRect(2, 1);
                        this.rootSprite.addSprite(4305, 4191, 0, this.bounds[0], this.bounds[1]);
                        for (int col = 0; col < 6; col++) {
                            for (int sub = 0; sub < 2; sub++) {
                                this.rootSprite.addSprite(4296, 4182, 4,
                                        this.originRect[0] + sub * this.originRect[2],
                                        this.originRect[1] + col * this.originRect[3]);
                            }
                        }
                        // The four passes below each add 24 sprites, covering 12 rows of four. The
                        // first two passes add guess pegs from the odd, then the even, rects 13 to
                        // 24; the last two add feedback pegs placed from later entries of the same
                        // rects.
                        this.originRect = this.rootSprite.getPixelRects(12);
                        int frame = 13;
                        for (int sub = 0; sub < 6; sub++) {
                            for (int sub2 = 0; sub2 < 4; sub2++) {
                                this.originRect = this.rootSprite.getPixelRects(frame);
                                this.rootSprite.addSprite(4297, 4183, 0,
                                        this.originRect[0] + sub2 * this.originRect[2],
                                        this.originRect[1] + this.originRect[4] / 2);
                            }
                            frame += 2;
                        }
                        int frame2 = 14;
                        for (int sub2 = 0; sub2 < 6; sub2++) {
                            for (int sub3 = 0; sub3 < 4; sub3++) {
                                this.originRect = this.rootSprite.getPixelRects(frame2);
                                this.rootSprite.addSprite(4297, 4183, 0,
                                        this.originRect[0] + sub3 * this.originRect[2],
                                        this.originRect[1] + this.originRect[4] / 2);
                            }
                            frame2 += 2;
                        }
                        int frame3 = 13;
                        for (int sub3 = 0; sub3 < 6; sub3++) {
                            for (int sub4 = 0; sub4 < 4; sub4++) {
                                this.originRect = this.rootSprite.getPixelRects(frame3);
                                this.rootSprite.addSprite(4296, 4182, 7 + sub4,
                                        this.originRect[15] + (this.originRect[35] - this.originRect[15] + this.originRect[17] / 2),
                                        this.originRect[16] + this.originRect[18] / 2);
                            }
                            frame3 += 2;
                        }
                        int frame4 = 14;
                        for (int sub4 = 0; sub4 < 6; sub4++) {
                            for (int sub5 = 0; sub5 < 4; sub5++) {
                                this.originRect = this.rootSprite.getPixelRects(frame4);
                                this.rootSprite.addSprite(4296, 4182, 7 + sub5,
                                        this.originRect[15] + (this.originRect[35] - this.originRect[15] + this.originRect[17] / 2),
                                        this.originRect[16] + this.originRect[18] / 2);
                            }
                            frame4 += 2;
                        }
                        break;
                    }
                    case 1:
                    case 2: {
                        // Variant 1 follows the same plan for six colours and 16 rows: 3 to 8
                        // colour backs, 9 to 14 colours, 15 and 16 restart control, 17 to 32 row
                        // backs, 33 to 96 guess pegs, 97 to 160 feedback, 161 cursor.
                        this.rootSprite = new SpriteLayer();
                        this.rootSprite.setFillBackground(true);
                        this.rootSprite.allocate(162);
                        this.rootSprite.addSprite(4304, 4190, 0, 160, 120);
                        this.rootSprite.addSprite(4250, 4140, 4, 160, 180);
                        this.rootSprite.addSprite(4250, 4140, 9, 320, 120);
                        this.rootSprite.setOffset(1, (320 - this.rootSprite.getWidth(2)) / 2, 120);
                        this.originRect = this.rootSprite.getPixelRects(1);
                        this.cellRect = this.rootSprite.getPixelRects(2);
                        int counter = 0;
                        this.bounds = this.rootSprite.getPixelRects(2);
                        for (int col = 0; col < 2; col++) {
                            for (int sub = 0; sub < 3; sub++) {
                                this.rootSprite.addSprite(4296, 4182, 0,
                                        this.bounds[0] + col * this.bounds[2],
                                        this.bounds[1] + sub * this.bounds[3]);
                            }
                        }
                        // Colours form two columns of three, so colour number = 3 × column + row,
                        // the same mapping placeGuess uses.
                        this.originRect = this.rootSprite.getPixelRects(2);
                        this.bounds = this.rootSprite.getPixelRects(3);
                        for (int col = 0; col < 2; col++) {
                            for (int sub = 0; sub < 3; sub++) {
                                this.rootSprite.addSprite(4297, 4183, mapTile(counter),
                                        this.bounds[0] + col * this.originRect[2],
                                        this.bounds[1] + sub * this.originRect[3]);
                                counter++;
                            }
                        }
                        // The restart control sits at group 1 of sprite 2's rects, where
                        // moveSelector puts the cursor on row 3.
                        this.bounds = this.rootSprite.getPixelRects(2);
                        this.rootSprite.addSprite(4296, 4182, 0, this.bounds[5], this.bounds[6]);
                        this.rootSprite.addSprite(4305, 4191, 0, this.bounds[5], this.bounds[6]);
                        this.bounds = this.rootSprite.getPixelRects(1);
                        for (int col = 0; col < 8; col++) {
                            for (int sub = 0; sub < 2; sub++) {
                                this.rootSprite.addSprite(4296, 4182, 4,
                                        this.bounds[0] + sub * this.bounds[2],
                                        this.bounds[1] + col * this.bounds[3]);
                            }
                        }
                        this.originRect = this.rootSprite.getPixelRects(13);
                        this.bounds = this.rootSprite.getPixelRects(1);
                        int frame = 17;
                        for (int sub = 0; sub < 8; sub++) {
                            for (int sub2 = 0; sub2 < 4; sub2++) {
                                this.originRect = this.rootSprite.getPixelRects(frame);
                                this.bounds = this.rootSprite.getPixelRects(14 + sub2 * 5);
                                this.rootSprite.addSprite(4297, 4183, 0,
                                        this.originRect[0] + sub2 * this.originRect[2],
                                        this.originRect[1] + this.originRect[4] / 2);
                            }
                            frame += 2;
                        }
                        int frame2 = 18;
                        for (int sub2 = 0; sub2 < 8; sub2++) {
                            for (int sub3 = 0; sub3 < 4; sub3++) {
                                this.originRect = this.rootSprite.getPixelRects(frame2);
                                this.rootSprite.addSprite(4297, 4183, 0,
                                        this.originRect[0] + sub3 * this.originRect[2],
                                        this.originRect[1] + this.originRect[4] / 2);
                            }
                            frame2 += 2;
                        }
                        int frame3 = 17;
                        for (int sub3 = 0; sub3 < 8; sub3++) {
                            for (int sub4 = 0; sub4 < 4; sub4++) {
                                this.originRect = this.rootSprite.getPixelRects(frame3);
                                this.rootSprite.addSprite(4296, 4182, 7 + sub4,
                                        this.originRect[15] + (this.originRect[35] - this.originRect[15] + this.originRect[17] / 2),
                                        this.originRect[16] + this.originRect[18] / 2);
                            }
                            frame3 += 2;
                        }
                        int frame4 = 18;
                        for (int sub4 = 0; sub4 < 8; sub4++) {
                            for (int sub5 = 0; sub5 < 4; sub5++) {
                                this.originRect = this.rootSprite.getPixelRects(frame4);
                                this.rootSprite.addSprite(4296, 4182, 7 + sub5,
                                        this.originRect[15] + (this.originRect[35] - this.originRect[15] + this.originRect[17] / 2),
                                        this.originRect[16] + this.originRect[18] / 2);
                            }
                            frame4 += 2;
                        }
                        break;
                    }
                }
                // The cursor is added last, so it is index 121 in variant 0 and 161 in variant 1,
                // the indices moveSelector moves.
                this.cellRect = this.rootSprite.getPixelRects(3);
                this.rootSprite.addAnimation(4296, 4182, 0, this.cellRect[0], this.cellRect[1]);
                break;
            case 4: {
                // Stage 4 order: 3 to 10 tray slot backs, 11 control back, 12 to 75 board squares,
                // 76 to 139 blocked-square markers used by drawShots, 140 to 147 the eight pieces,
                // 148 the restart control, 149 the cursor.
                this.rootSprite = new SpriteLayer();
                this.rootSprite.setFillBackground(true);
                this.rootSprite.allocate(150);
                this.rootSprite.addSprite(4304, 4190, 0, 160, 120);
                this.rootSprite.addSprite(4250, 4140, 0, 160, 180);
                this.rootSprite.addSprite(4250, 4140, 9, 320, 120);
                this.rootSprite.setOffset(1, (320 - this.rootSprite.getWidth(2)) / 2, 120);
                this.originRect = this.rootSprite.getPixelRects(1);
                this.cellRect = this.rootSprite.getPixelRects(2);
                this.cellRect = this.rootSprite.getPixelRects(2);
                // Slot backs are laid out two columns by four rows from sprite 2's rects;
                // handlePlacement puts the cursor on them while it is in the tray.
                for (int row = 0; row < 2; row++) {
                    for (int col = 0; col < 4; col++) {
                        this.rootSprite.addSprite(4296, 4182, 0, this.cellRect[0] + row * this.cellRect[2],
                                this.cellRect[1] + col * this.cellRect[3]);
                    }
                }
                this.rootSprite.addSprite(4296, 4182, 0, this.cellRect[5], this.cellRect[6]);
                this.bounds = this.rootSprite.getPixelRects(1);
                for (int row = 0; row < 8; row++) {
                    for (int col = 0; col < 8; col++) {
                        this.rootSprite.addSprite(4296, 4182, 0,
                                this.originRect[0] + col * this.originRect[2],
                                this.originRect[1] + row * this.originRect[3]);
                    }
                }
                // Markers start on frame 18 at the squares; drawShots moves them and sets their
                // frames.
                this.bounds = this.rootSprite.getPixelRects(12);
                this.cellRect = this.rootSprite.getPixelRects(1);
                for (int row = 0; row < 8; row++) {
                    for (int col = 0; col < 8; col++) {
                        this.rootSprite.addSprite(4297, 4183, 18, this.bounds[0] + col * this.cellRect[2],
                                this.bounds[1] + row * this.cellRect[3]);
                    }
                }
                this.cellRect = this.rootSprite.getPixelRects(2);
                int counter = 0;
                this.bounds = this.rootSprite.getPixelRects(3);
                // Pieces 140 to 147 fill the tray two columns by four rows, column first, each
                // with its own frame 0 to 7: 140 to 143 form tray column x 8 and 144 to 147 tray
                // column x 9.
                for (int col = 0; col < 2; col++) {
                    for (int sub = 0; sub < 4; sub++) {
                        this.rootSprite.addSprite(4297, 4183, counter++, this.bounds[0] + col * this.cellRect[2],
                                this.bounds[1] + sub * this.cellRect[3]);
                    }
                }
                // Restart control 148 at group 1 of sprite 2's rects, selected from tray row 5.
                this.rootSprite.addSprite(4305, 4191, 0, this.cellRect[5], this.cellRect[6]);
                this.bounds = this.rootSprite.getPixelRects(12);
                this.rootSprite.addAnimation(4296, 4182, 0, this.bounds[0], this.bounds[1]);
                break;
            }
            case 5: {
                // Stage 5 order: 3 to 10 button backs, 11 to 18 buttons on frames 0 to 7, 19 clear
                // control, 20 a base sprite, 21 the carrier, 22 the carried digit, 23 to 27 the
                // digit slots.
                this.board3 = new SpriteLayer();
                this.board3.allocate(99);
                this.board3.addSprite(4304, 4190, 0, 160, 120);
                this.board3.addSprite(4250, 4140, 5, 160, 120);
                this.bounds = this.board3.getPixelRects(1);
                this.board3.addSprite(4251, 4141, 0, this.bounds[0], this.bounds[1]);
                this.bounds = this.board3.getPixelRects(2);
                for (int row = 0; row < 2; row++) {
                    for (int col = 0; col < 4; col++) {
                        this.board3.addSprite(4295, 4181, 19, this.bounds[0] + col * this.bounds[2],
                                this.bounds[1] + row * this.bounds[3]);
                    }
                }
                this.bounds = this.board3.getPixelRects(3);
                int[] unused = new int[5];
                int[] slots = this.board3.getPixelRects(2);
                int counter = 0;
                // Button number = 4 × row + column, the same count update uses when hit-testing
                // the pointer.
                for (int col = 0; col < 2; col++) {
                    for (int sub = 0; sub < 4; sub++) {
                        this.board3.addAnimation(4295, 4181, counter++, this.bounds[0] + sub * slots[2],
                                this.bounds[1] + col * slots[3]);
                    }
                }
                this.bounds = this.board3.getPixelRects(2);
                // Clear control 19 at group 1 of sprite 2's rects, the area update hit-tests for
                // clearing.
                this.board3.addSprite(4305, 4191, 0, this.bounds[5], this.bounds[6]);
                this.board3.addSprite(4296, 4182, 5, 160, 120);
                // The carrier starts at group 6 of sprite 20's bounds, and the five slots sit at
                // groups 1 to 5.
                this.bounds = this.board3.getBoundsRect(20, 6);
                this.board3.addAnimation(4295, 4181, 18, this.bounds[0], this.bounds[1]);
                this.bounds = this.board3.getPixelRects(21);
                this.board3.addSprite(4295, 4181, 18, this.bounds[0], this.bounds[1]);
                this.bounds = this.board3.getBoundsRect(20, 1);
                this.board3.addSprite(4295, 4181, 18, this.bounds[0], this.bounds[1]);
                this.bounds = this.board3.getBoundsRect(20, 2);
                this.board3.addSprite(4295, 4181, 18, this.bounds[0], this.bounds[1]);
                this.bounds = this.board3.getBoundsRect(20, 3);
                this.board3.addSprite(4295, 4181, 18, this.bounds[0], this.bounds[1]);
                this.bounds = this.board3.getBoundsRect(20, 4);
                this.board3.addSprite(4295, 4181, 18, this.bounds[0], this.bounds[1]);
                this.bounds = this.board3.getBoundsRect(20, 5);
                this.board3.addSprite(4295, 4181, 18, this.bounds[0], this.bounds[1]);
                addWidget(this.board3);
                // Target digits; update compares them with the entered ones in a permuted order,
                // not slot by slot.
                this.lockCode[0] = 2;
                this.lockCode[1] = 4;
                this.lockCode[2] = 6;
                this.lockCode[3] = 7;
                this.lockCode[4] = 3;
                break;
            }
        }
        addWidget(this.rootSprite);
        // Each banner sprite is placed half its width and height in from a bottom corner: sprite 0
        // from the bottom-left, sprite 1 from the bottom-right of the 320-by-240 area.
        this.bannerSprite = new SpriteLayer();
        this.bannerSprite.allocate(2);
        this.bannerSprite.addSprite(4306, 4192, 2, 0, 0);
        this.bannerSprite.addSprite(4306, 4192, 1, 0, 0);
        this.bannerSprite.setOffset(0, this.bannerSprite.getWidth(0) / 2,
                240 - this.bannerSprite.getHeight(0) / 2);
        this.bannerSprite.setOffset(1, 320 - this.bannerSprite.getWidth(1) / 2,
                240 - this.bannerSprite.getHeight(1) / 2);
        // The menu panel appears at banner sprite 1. Its two entries are centred on groups 4 and 5
        // of the panel's rects (entries 20 to 23 and 25 to 28 as x, y, width, height), the same
        // areas handleMenuInput hit-tests.
        this.menuSprite = new SpriteLayer();
        this.menuSprite.allocate(20);
        this.menuSprite.addSprite(4306, 4192, 4, this.bannerSprite.getOffsetX(1),
                this.bannerSprite.getOffsetY(1));
        this.bounds = this.menuSprite.getPixelRects(0);
        this.menuSprite.addSprite(4302, 4188, 0, this.bounds[20] + this.bounds[22] / 2,
                this.bounds[21] + this.bounds[23] / 2);
        this.menuSprite.addSprite(4303, 4189, 0, this.bounds[25] + this.bounds[27] / 2,
                this.bounds[26] + this.bounds[28] / 2);
        this.menuSprite.setVisible(false);
        addWidget(this.menuSprite);
        addWidget(this.bannerSprite);
        this.bannerSprite.setOffset(0, this.bannerSprite.getWidth(0) / 2,
                240 - this.bannerSprite.getHeight(0) / 2);
        this.bannerSprite.setOffset(1, 320 - this.bannerSprite.getWidth(1) / 2,
                240 - this.bannerSprite.getHeight(1) / 2);
    }

    public void paint(Graphics g) {
    }

    @Override
    public void buildSecondaryLayout() {
    }

    /**
     * Adds the message panel and the info panel, then sets phase 1 so the next update starts the
     * current stage's game.
     */
    @Override
    public void buildContent() {
        this.messageLabel = new TextPanel();
        this.messageLabel.layoutAt(9, 160, 0);
        this.messageLabel.setText("This is Info Box.");
        this.messageLabel.setVisible(false);
        this.messageLabel.setDepth(99);
        addWidget(this.messageLabel);
        this.infoLabel = new TextPanel();
        this.infoLabel.setItemCapacity(1);
        // The info panel first shows entry 261; a key 18 press closes it and swaps in the stage's
        // own entry, 262 to 266.
        this.infoLabel.layoutCentered(0);
        this.infoLabel.setItemText(0, this.strings.get(27));
        this.infoLabel.setText(this.strings.get(261));
        this.infoLabel.setItemCount(1);
        this.infoLabel.setShowScrollbar(true);
        this.infoLabel.setVisible(false);
        addWidget(this.infoLabel);
        phase = 1;
    }

    /**
     * On key 18, hit-tests the pointer against the two entries of the menu panel: the first closes
     * the menu and opens the info panel with focus, the second changes to scene 1. Called only
     * from updateMenu while the menu is visible.
     */
    public void handleMenuInput() {
    	Hitbox pointer = Engine.cursor.getHitbox();
    	this.bounds = this.menuSprite.getPixelRects(0);
        if (this.input.isPressed(18))
            if (pointer.intersectsRect(this.bounds[20], this.bounds[21], this.bounds[22], this.bounds[23])) {
                this.menuSprite.setVisible(false);
                this.infoLabel.setVisible(true);
                this.infoLabel.setFocus(true);
            } else if (pointer.intersectsRect(this.bounds[25], this.bounds[26], this.bounds[27], this.bounds[28])) {
    			input.changeScene((short)1);
            }
    }

    /**
     * Handles the overlay keys every frame: 13 toggles the menu, 12 leaves the scene, and 18
     * closes the info panel. It then routes pointer input to the menu and advances the slide-in.
     */
    public void updateMenu() {
        // Key 13 only acts while the info panel is hidden. The menu closes only once bannerState
        // is 4, so a press during the slide-in restarts it from the top.
        if (!this.infoLabel.isVisible() &&
            this.input.isPressed(13))
            if (this.menuSprite.isVisible() && this.bannerState == 4) {
                this.menuSprite.setVisible(false);
            } else {
                this.menuSprite.setVisible(true);
                this.bannerState = 3;
                this.scrollOffset = 0;
                this.scrollBase = 0;
            }
        // Key 12 leaves the scene: variant 1 goes to scene 23, variant 0 to scene stateCounter +
        // 10 (for example, stateCounter 5 gives scene 15). The return skips the rest of the
        // frame's menu handling.
        if (!this.infoLabel.isVisible() &&
            this.input.isPressed(12)) {
            if (variant == 1) {
                input.changeScene((short)23);
            } else {
                input.changeScene((short)(SaveData.stateCounter + 10));
            }
            return;
        }
        // Key 18 always closes the info panel and loads the stage's help text. This runs before
        // handleMenuInput, so a press on the first menu entry closes and then reopens the panel in
        // the same frame, leaving it shown.
        if (this.input.isPressed(18)) {
            this.infoLabel.setVisible(false);
            this.infoLabel.setFocus(false);
            switch (stage) {
                case 0:
                    this.infoLabel.setText(this.strings.get(262));
                    break;

                case 1:
                    this.infoLabel.setText(this.strings.get(263));
                    break;

                case 2:
                    this.infoLabel.setText(this.strings.get(264));
                    break;

                case 3:
                    this.infoLabel.setText(this.strings.get(265));
                    break;

                case 4:
                    this.infoLabel.setText(this.strings.get(266));
                    break;
            }
        }
        // Full screen stays on while the menu is open. When the menu is closed it is turned off,
        // except in stage 5, which stays full screen as set by the constructor.
        if (this.menuSprite.isVisible()) {
        	Game.canvas.setFullScreenMode(true);
            handleMenuInput();
        } else {
        	if (stage!=5)
        		Game.canvas.setFullScreenMode(false);
        }
        if (this.bannerState == 3)
            scrollBanner();
    }

    /**
     * Reveals the menu panel in ten steps. Each call adds a tenth of panel 0's height to
     * scrollOffset and moves the clip's top up by the same amount, while the clip height stays at
     * the panel height. For example, a 120-high panel grows by 12 per call and is fully revealed
     * after 10 calls, when bannerState becomes 4 and the entry frames return to 0.
     */
    void scrollBanner() {
        // If called while the menu is hidden, it starts the reveal itself: it resets the offsets,
        // puts the entries on frame 1 and shows the panel.
        if (!this.menuSprite.isVisible()) {
            this.scrollOffset = this.scrollBase = 0;
            for (int i = 1; i < 4; i++)
                this.menuSprite.setFrame(i, 1);
            this.menuSprite.setVisible(true);
        }
        this.scrollOffset += this.menuSprite.getHeight(0) / 10;
        int[] clip = new int[4];
        clip[1] = this.menuSprite.getOffsetY(0) - this.scrollOffset;
        clip[2] = 320;
        clip[3] = this.menuSprite.getHeight(0) - this.scrollBase;
        this.menuSprite.setClipRect(0, clip);
        if (this.scrollOffset >= this.menuSprite.getHeight(0)) {
            for (int i = 1; i < 4; i++)
                this.menuSprite.setFrame(i, 0);
            this.bannerState = 4;
        }
    }

    /**
     * Per-frame entry: runs the stage's game only while neither the menu nor the info panel is
     * visible, then always runs updateMenu and the message timeout.
     */
    public void update() {
        super.update();
        // Nothing runs while the screen is still loading.
        if (this.loading)
            return;
        if (!this.menuSprite.isVisible() && !this.infoLabel.isVisible()) {
            // idleTime is only reset when a message is hidden, so it measures time since the last
            // hide rather than since the current message appeared.
            this.idleTime += this.tickDelta;
            switch (stage) {
            case 0:
                switch (phase) {
                    case 1:
                        startMatchGame();
                        break;
                    case 2:
                        refreshGrid();
                        moveCursor();
                        this.timer += this.tickDelta;
                        if (this.timer >= 100) {
                            dropTiles();
                            this.timer = 0;
                        }
                        break;
                    // Solved. During the first 4000 of stateTimer this shows entry 44 and blinks
                    // goal icons 136 to 140 between frame + 10 and their base frame every 1000.
                    // After that, variant 1 deals a new board and variant 0 changes scene if a
                    // SaveData condition matches.
                    case 3:
                    	stateTimer += tickDelta;
                    	if (stateTimer >=0 && stateTimer < 1000) { 
                    		messageLabel.setText(strings.get(44));
                    		messageLabel.setVisible(true);
                    		for (int i = 0; i < 5; i++) {
                    			board.setFrame(136 + i, mapTile(i) + 10);
                    		}
	                    }
	                    else if (stateTimer >=1000 && stateTimer < 2000) {
	                    	for (int i = 0; i < 5; i++) {
	                    		board.setFrame(136 + i, mapTile(i));
	                    	}
	                    }else if (stateTimer >=2000 && stateTimer < 3000) {
	                    	for (int i = 0; i < 5; i++) {
	                    		board.setFrame(136 + i, mapTile(i) + 10);
	                    	}
	                    }else if (stateTimer >=3000 && stateTimer < 4000) {
	                    	for (int i = 0; i < 5; i++) {
	                    		board.setFrame(136 + i, mapTile(i));
	                    	}
	                    } else {
	                    	if (variant==1)
	                    			startMatchGame();
	                    	else if (SaveData.stateA==1) {
	                    		SaveData.stateA=2;
	                    		SaveData.newItem=1;
	                    		input.changeScene((short)11);
	                    	}else if (SaveData.stateCounter==12) {  
		                    	SaveData.stateA = 32;
		                    	input.changeScene((short)22);
	                    	}
	                    }
	                break;
                    // Phase 4 in stage 0 shows entry 8 during the first 1000, waits until 4000,
                    // then restarts in variant 1 or changes scene by SaveData in variant 0.
                    case 4:
                    	stateTimer += tickDelta;
                    	if (stateTimer >=0 && stateTimer < 1000) { 
                    		messageLabel.setText(strings.get(8));
                    		messageLabel.setVisible(true);
						}
	                    else if ((stateTimer >=1000 && stateTimer < 2000) || (stateTimer >=2000) && (stateTimer < 3000) || 
	                    		(stateTimer >=3000 && stateTimer < 4000)) {
	                    } else {
	                    	if (variant==1)
	                    		startMatchGame();
	                    	else if (SaveData.stateA==1) {
	                    		input.changeScene((short)11);
	                    	}
	                    	else if (SaveData.stateCounter==12)
		                    	input.changeScene((short)22);
	                    } 
	                 break;
                        }
                        break;
            case 1:
                    switch (phase) {
                        case 1:
                            showShapes();
                            break;
                        case 2:
                            this.animTimer += this.tickDelta;
                            if (this.menuSprite.isVisible()) {
                                this.bounds = this.rootSprite.getPixelRects(12);
                                this.rootSprite.setOffset(17, this.bounds[0], this.bounds[1]);
                                this.bounds = this.rootSprite.getPixelRects(13);
                                this.rootSprite.setOffset(18, this.bounds[0], this.bounds[1]);
                                this.bounds = this.rootSprite.getPixelRects(14);
                                this.rootSprite.setOffset(19, this.bounds[0], this.bounds[1]);
                                this.bounds = this.rootSprite.getPixelRects(15);
                                this.rootSprite.setOffset(20, this.bounds[0], this.bounds[1]);
                                this.bounds = this.rootSprite.getPixelRects(16);
                                this.rootSprite.setOffset(21, this.bounds[0], this.bounds[1]);
                                if (this.rootSprite.getFrame(17) >= 16)
                                    this.rootSprite.setFrame(17, 5);
                                if (this.rootSprite.getFrame(18) >= 11)
                                    this.rootSprite.setFrame(18, 0);
                                if (this.rootSprite.getFrame(19) >= 13)
                                    this.rootSprite.setFrame(19, 2);
                                if (this.rootSprite.getFrame(20) >= 18)
                                    this.rootSprite.setFrame(20, 7);
                                if (this.rootSprite.getFrame(21) >= 14)
                                    this.rootSprite.setFrame(21, 3);
                            }
                            // The sequence is shown until step reaches roundLength; only after
                            // that are key presses checked and the menu keys handled here.
                            if (this.step < this.roundLength) {
                                showPattern();
                            } else {
                                handleGuessInput();
                                updateMenu();
                            }
                            // Round 6 is only reached after round 5 is repeated, so the game ends
                            // after five rounds.
                            if (this.round == 6)
                                phase = 3;
                            break;
                        // Solved: the buttons are held at rest frames and entry 44 is shown during
                        // the first 1000. After 2000, variant 1 restarts with showShapes and
                        // variant 0 checks SaveData. The two SaveData tests are separate ifs, so
                        // both may call changeScene.
                        case 3:
                        	stateTimer += tickDelta;
                            this.rootSprite.setFrame(17, 5);
                            this.rootSprite.setFrame(18, 0);
                            this.rootSprite.setFrame(19, 2);
                            this.rootSprite.setFrame(20, 7);
                            this.rootSprite.setFrame(21, 3);
                            if (stateTimer >=0 && stateTimer < 1000) { 
                        		messageLabel.setText(strings.get(44));
                        		messageLabel.setVisible(true);
	                            }
	                        else if (stateTimer >=1000 && stateTimer < 2000) {
	                        } else {
	                        	if (variant==1) 
	                        		showShapes();
	                        	else if (SaveData.stateA==12) {
									SaveData.stateA = 13;
	                    			input.changeScene((short)12);
								}
	                        	if (variant == 0 && SaveData.stateCounter==9) {
	                        		SaveData.newItem=15;
		                    		input.changeScene((short)19);
	                        	}
	                        }
                        	break;
                        // Phase 4 here only holds the buttons at rest and shows entry 8 during the
                        // first 1000 of stateTimer.
                        case 4:
                        	stateTimer += tickDelta;
                            this.rootSprite.setFrame(17, 5);
                            this.rootSprite.setFrame(18, 0);
                            this.rootSprite.setFrame(19, 2);
                            this.rootSprite.setFrame(20, 7);
                            this.rootSprite.setFrame(21, 3);
                            if (stateTimer >=0 && stateTimer < 1000) { 
                        		messageLabel.setText(strings.get(8));
                        		messageLabel.setVisible(true);
                        	}
                        	else if (stateTimer >=1000 && stateTimer < 2000) {
                            } 
                        	else if (stateTimer >=2000 && stateTimer < 3000) {
                            }
	                        else if (stateTimer < 3000) {
	                        } 
						break;
                    }
                    break;
                case 2:
                    switch (phase) {
                        case 1:
                            startPuzzle();
                            break;
                        case 2:
                            renderShapes();
                            moveTileCursor();
                            break;
                        // Solved (one peg left): entry 44 for the first 1000, then a wait until
                        // 4000, after which variant 1 deals a new shape and variant 0 changes
                        // scene by SaveData.
                        case 3:
                        	stateTimer += tickDelta;
                       	 	if (stateTimer >=0 && stateTimer < 1000) { 
                       	 		messageLabel.setText(strings.get(44));
                        		messageLabel.setVisible(true);
                       	 	}
                       	 	else if ((stateTimer >=1000 && stateTimer < 2000) || (stateTimer >=2000 && stateTimer < 3000) ||
                       			 (stateTimer >=3000 && stateTimer < 4000)) {
                       	 	} 
                       	 	else {
                       	 		if (variant==1)
                       	 			startPuzzle();
                       	 		else if (SaveData.stateA==101) {
                       	 			SaveData.stateA = 11;
                       	 			SaveData.newItem=4;
       	                    		input.changeScene((short)13);
                       	 		}else if (SaveData.scoreD!=4 && SaveData.stateCounter==8 ) {
                       	 			SaveData.scoreD = 4;
                       	 			input.changeScene((short)18);
                       	 		}
                       	 	}
                       	 	break;
						// Phase 4 shows entry 8; after 4000, variant 1 returns to phase 1, which
						// deals a new shape through startPuzzle.
						case 4:
							stateTimer += tickDelta;
                       	 	if (stateTimer >=0 && stateTimer < 1000) {
                       	 		messageLabel.setText(strings.get(8));
		                    	messageLabel.setVisible(true);
                      	 	}
                       	 	else if ((stateTimer >=1000 && stateTimer < 2000) || (stateTimer >=2000 && stateTimer < 3000) ||
                      			 (stateTimer >=3000 && stateTimer < 4000)) {
                       	 	}
		                    else {
		                    	if (variant==1)
		                    		phase = 1;
		                    	else if (SaveData.stateA==101) { 
		                    		input.changeScene((short)13);
		                    	}else if (SaveData.scoreD==3) {
		                    		input.changeScene((short)18);
		                    	}
		                    }
                       	 	break;
                    }
                    break;
                case 3:
                    switch (phase) {
                        case 1:
                            startCodeEntry();
                            break;
                        case 2:
                            moveSelector();
                            break;
                        // Code guessed: entry 44 is shown; after 4000, variant 1 deals a new code
                        // and variant 0 changes scene when stateCounter is 5 or 10.
                        case 3:
                        	stateTimer += tickDelta;
                       	 	if (stateTimer >=0 && stateTimer < 1000) { 
                       	 		messageLabel.setText(strings.get(44));
                        		messageLabel.setVisible(true);
                       	 	}
                       	 	else if ((stateTimer >=1000 && stateTimer < 2000) || (stateTimer >=2000 && stateTimer < 3000) ||
                       			 (stateTimer >=3000 && stateTimer < 4000)) {
                       	 	} 
                       	 	else {
                       	 		if (variant==1)
                       	 			startCodeEntry();
                       	 		else if (SaveData.stateCounter==5) {
       	                    		SaveData.newItem=11;
                       	 			input.changeScene((short)15);
                       	 		}else if (SaveData.stateCounter==10) {
                       	 			SaveData.flagC = true;
                       	 			input.changeScene((short)20);
                       	 		}
                       	 	}
                       	 	break;
						// Out of guesses: entry 8 is shown; after 4000, variant 1 returns to phase
						// 1 for a new code, and variant 0 changes scene by stateCounter.
						case 4:
							stateTimer += tickDelta;
                       	 	if (stateTimer >=0 && stateTimer < 1000) {
                       	 		messageLabel.setText(strings.get(8));
		                    	messageLabel.setVisible(true);
                      	 	}
                       	 	else if ((stateTimer >=1000 && stateTimer < 2000) || (stateTimer >=2000 && stateTimer < 3000) ||
                      			 (stateTimer >=3000 && stateTimer < 4000)) {
                       	 	}
		                    else {
		                    	if (variant==1)
		                    		phase = 1;
	                    		else if (SaveData.stateCounter==5) {
	                    			input.changeScene((short)15);
	                    		}else if (SaveData.stateCounter==10) {
	                    			input.changeScene((short)20);
	                    		}
		                    }
                       	 	break;
                    }
                    break;
                case 4:
                    switch (phase) {
                        case 1:
                            startShipPlacement();
                            break;
                        case 2:
                            handlePlacement();
                            break;
                        // All pieces placed: entry 44 is shown; after 4000, variant 1 returns to
                        // phase 1, and variant 0 updates SaveData and may change scene.
                        case 3:
                        	stateTimer += tickDelta;
                       	 	if (stateTimer >=0 && stateTimer < 1000) { 
                       	 		messageLabel.setText(strings.get(44));
                        		messageLabel.setVisible(true);
                       	 	}
                       	 	else if ((stateTimer >=1000 && stateTimer < 2000) || (stateTimer >=2000 && stateTimer < 3000) ||
                       			 (stateTimer >=3000 && stateTimer < 4000)) {
                       	 	} 
                       	 	else {
                       	 		if (variant==1)
                       	 			phase = 1;
	                    		else if (SaveData.finalCount!=2) {
			                    	// With stateA 0, the first zero entry of stateCounters is set
			                    	// to 1, along with stateA 2 and newItem 1. The break leaves
			                    	// only the for loop, so scene 11 is requested whether or not a
			                    	// zero entry was found.
			                    	switch (SaveData.stateA) {
			                    		case 0: for (int i = 0; i < SaveData.stateCounters.length; i++) {
				                    			if (SaveData.stateCounters[i]==0) {
						                    		 SaveData.stateA = 2;
						                    		 SaveData.stateCounters[i] = 1;
						                    		 SaveData.newItem=1;
						                    		 this.rootSprite.setFrame(4, 1);
						                    		 break;
				                    			}
				                    		}
				                    		input.changeScene((short)11);
				                    		
			                    		 break;
			                    	} 
	                    		}
	                    		// These tests run after the SaveData branch above, not instead of
	                    		// it, so a later changeScene call may follow an earlier one.
	                    		if (variant == 0 && SaveData.stateCounter==6) {
	                    			SaveData.newItem=6;
	                    			input.changeScene((short)16);
	                    		}
	                    		if (variant == 0 && SaveData.stateCounter==11) {
	                    			SaveData.newItem=17;
	                    			input.changeScene((short)21);
	                    		}
		                    }
                       	 	break;
						// No free square left while pieces remain: entry 8 is shown; after 4000,
						// variant 1 returns to phase 1 and variant 0 changes scene when
						// stateCounter is 6 or 11.
						case 4:
							stateTimer += tickDelta;
                       	 	if (stateTimer >=0 && stateTimer < 1000) {
                       	 		messageLabel.setText(strings.get(8));
		                    	messageLabel.setVisible(true);
                       	 	}
                      	 	else if ((stateTimer >=1000 && stateTimer < 2000) || (stateTimer >=2000 && stateTimer < 3000) ||
                      			 (stateTimer >=3000 && stateTimer < 4000)) {
                       	 	}
		                    else {
		                    	if (variant==1)
		                    		phase = 1;
		                    	else if (SaveData.stateCounter==6)
		                    			input.changeScene((short)16);
		                    	if (variant == 0 && SaveData.stateCounter==11)
	                    			input.changeScene((short)21);
		                    }
                       	 	break;
                    }
                    break;
                // Stage 5 has no phases. Each frame it takes a button press, carries the chosen
                // digit to its slot, checks five stored digits against lockCode, and releases
                // pressed buttons.
                case 5:
                	Hitbox pointer = Engine.cursor.getHitbox();
                    // A button press is only taken when no digit is in flight (selected 9 or
                    // more). Buttons are hit-tested in two rows of four from sprite 2's rects and
                    // numbered 4 × row + column.
                    if (this.input.isPressed(18) && this.selected >= 9) {
                        this.bounds = this.board3.getPixelRects(2);
                        int counter = 0;
                        for (int row = 0; row < 2; row++) {
                            for (int col = 0; col < 4; col++) {
                                if (pointer.intersectsRect(this.bounds[0] + col * this.bounds[2], this.bounds[1] + row * this.bounds[3],
                                    this.bounds[2], this.bounds[3])) {
                                    // Shows the button's pressed frame (its number + 10), rewinds
                                    // the carrier to frame 18 at its start rect, and puts the
                                    // digit on sprite 22.
                                    this.board3.setFrame(counter + 11, counter + 10);
                                    this.board3.setFrame(21, 18);
                                    this.bounds = this.board3.getBoundsRect(20, 6);
                                    this.board3.setOffset(21, this.bounds[0], this.bounds[1]);
                                    this.board3.setFrame(22, counter);
                                    this.selected = counter;
                                    // The digit is recorded at once; the carrying below only
                                    // affects the display.
                                    this.enteredCode[this.selectStage] = this.selected;
                                }
                                counter++;
                            }
                        }
                    }
                    if (this.input.isPressed(18)) {
                        this.bounds = this.board3.getPixelRects(2);
                        // The clear control is group 1 of sprite 2's rects (entries 5 to 8). It
                        // drops any digit in flight, resets selectStage, and empties the carrier
                        // and all five slots.
                        if (pointer.intersectsRect(this.bounds[5], this.bounds[6], this.bounds[7], this.bounds[8])) {
                            this.selected = 10;
                            this.selectStage = 0;
                            this.board3.setFrame(21, 18);
                            this.board3.setFrame(22, 18);
                            this.board3.setFrame(23, 18);
                            this.board3.setFrame(24, 18);
                            this.board3.setFrame(25, 18);
                            this.board3.setFrame(26, 18);
                            this.board3.setFrame(27, 18);
                        }
                    }
                    // While a digit is in flight, sprite 22 follows the carrier's rect until the
                    // carrier's frame reaches a limit that drops by one per stored digit (23, 22,
                    // 21, 20, 19). Then the digit is stored in slot 23 + selectStage and
                    // selectStage advances.
                    if (this.selected < 9) {
                        if (this.selectStage == 0) {
                            this.board3.setFrame(22, this.selected);
                            this.bounds = this.board3.getPixelRects(21);
                            if (this.selectStage == 0 && this.board3.getFrame(21) < 23) {
                                this.board3.setOffset(22, this.bounds[0], this.bounds[1]);
                            } else {
                                this.board3.setFrame(23, this.selected);
                                this.selected = 10;
                                this.selectStage = 1;
                            }
                        } else if (this.selectStage == 1) {
                            this.board3.setFrame(22, this.selected);
                            this.bounds = this.board3.getPixelRects(21);
                            if (this.selectStage == 1 && this.board3.getFrame(21) < 22) {
                                this.board3.setOffset(22, this.bounds[0], this.bounds[1]);
                            } else {
                                this.board3.setFrame(24, this.selected);
                                this.selected = 10;
                                this.selectStage = 2;
                            }
                        } else if (this.selectStage == 2) {
                            this.board3.setFrame(22, this.selected);
                            this.bounds = this.board3.getPixelRects(21);
                            if (this.selectStage == 2 && this.board3.getFrame(21) < 21) {
                                this.board3.setOffset(22, this.bounds[0], this.bounds[1]);
                            } else {
                                this.board3.setFrame(25, this.selected);
                                this.selected = 10;
                                this.selectStage = 3;
                            }
                        } else if (this.selectStage == 3) {
                            this.board3.setFrame(22, this.selected);
                            this.bounds = this.board3.getPixelRects(21);
                            if (this.selectStage == 3 && this.board3.getFrame(21) < 20) {
                                this.board3.setOffset(22, this.bounds[0], this.bounds[1]);
                            } else {
                                this.board3.setFrame(26, this.selected);
                                this.selected = 10;
                                this.selectStage = 4;
                            }
                        } else if (this.selectStage == 4) {
                            this.board3.setFrame(22, this.selected);
                            this.bounds = this.board3.getPixelRects(21);
                            if (this.selectStage == 4 && this.board3.getFrame(21) < 19) {
                                this.board3.setOffset(22, this.bounds[0], this.bounds[1]);
                            } else {
                                this.board3.setFrame(27, this.selected);
                                this.selected = 10;
                                this.selectStage = 5;
                            }
                        }
                        // Five digits in: enteredCode[3] must equal lockCode[0], [4] lockCode[1],
                        // [2] lockCode[2], [0] lockCode[3] and [1] lockCode[4]. All five matching
                        // changes to scene 17; any miss clears the slots to start over.
                        if (this.selectStage == 5) {
                            int hits = 0;
                            if (this.enteredCode[3] == this.lockCode[0])
                                hits++;
                            if (this.enteredCode[4] == this.lockCode[1])
                                hits++;
                            if (this.enteredCode[2] == this.lockCode[2])
                                hits++;
                            if (this.enteredCode[0] == this.lockCode[3])
                                hits++;
                            if (this.enteredCode[1] == this.lockCode[4])
                                hits++;
                            if (hits == 5) {
                                SaveData.stateA = 30;
                                SaveData.scoreF = 5;
                                input.changeScene((short)17);
                            } else {
                                // enteredCode keeps the old digits; each is overwritten as the
                                // next attempt enters it.
                                this.selectStage = 0;
                                this.board3.setFrame(22, 18);
                                this.board3.setFrame(23, 18);
                                this.board3.setFrame(24, 18);
                                this.board3.setFrame(25, 18);
                                this.board3.setFrame(26, 18);
                                this.board3.setFrame(27, 18);
                            }
                        }
                    }
                    // Button sprite 11 + i was set to frame i + 10 when pressed; once its frame
                    // reads i + 11, it is put back on rest frame i.
                    for (int i = 0; i < 8; i++) {
                        if (this.board3.getFrame(i + 11) == i + 10 + 1)
                            this.board3.setFrame(i + 11, i);
                    }
                    break;
            }
        }
        // Runs even while the game is paused, so the menu and info panel can be closed.
        updateMenu();
        if (this.messageLabel.isVisible() && this.idleTime > 3000) {
        	this.messageLabel.setVisible(false);
            this.idleTime = 0;
        }
    }

    /**
     * Moves the stage 0 cursor one cell per press within 0 to 7 (2 or 14 up, 8 or 17 down, 4 or 15
     * left, 6 or 16 right), hands key 18 to pickOrSwap, then puts cursor sprite 141 on the cell.
     */
    public void moveCursor() {
        if ((this.input.isPressed(2) || this.input.isPressed(14)) && this.cursorY > 0)
            this.cursorY--;
        if ((this.input.isPressed(8) || this.input.isPressed(17)) && this.cursorY < 7)
            this.cursorY++;
        if ((this.input.isPressed(4) || this.input.isPressed(15)) && this.cursorX > 0)
            this.cursorX--;
        if ((this.input.isPressed(6) || this.input.isPressed(16)) && this.cursorX < 7)
            this.cursorX++;
        if (this.input.isPressed(18))
            pickOrSwap();
        this.bounds = this.board.getPixelRects(1);
        this.board.setOffset(141, this.bounds[0] + this.cursorX * this.bounds[2], this.bounds[1] + this.cursorY * this.bounds[3]);
    }

    /**
     * Deals a new stage 0 board. It fills grid with random tiles, rerolls equal neighbours, runs
     * six settling passes, then sets the goals and labels and enters phase 2. Variant 0 rolls with
     * 4 and hides the fifth goal slot; variant 1 rolls with 5, matching its fifth goal.
     */
    public void startMatchGame() {
    	stateTimer = 0;
    	if (firstVisit) {
    		this.messageLabel.setText(strings.get(262));
    		this.messageLabel.setVisible(true);
    		firstVisit = false;
    	}
        this.cursorX = 4;
        this.cursorY = 4;
        // 10 marks no tile selected for pickOrSwap.
        this.pickX = this.pickY = 10;
        // Sprites 135 and 140 are the fifth goal's slot and icon.
        if (variant == 0) {
            this.board.setOffset(135, -500, -500);
            this.board.setOffset(140, -500, -500);
        }
        int row, col;
        for (row = 0; row < this.grid.length; row++) {
            for (col = 0; col < this.grid.length; col++) {
                if (variant == 0) {
                    this.grid[row][col] = mapTile(this.random.roll(4));
                } else {
                    this.grid[row][col] = mapTile(this.random.roll(5));
                }
            }
        }
        // For each cell, rerolls any of its four neighbours that equals it until they differ. This
        // breaks equal pairs but can form new runs further on, which the settling passes below
        // clear.
        for (row = 0; row < 8; row++) {
            for (col = 0; col < 8; col++) {
                if (col - 1 >= 0 && this.grid[col][row] == this.grid[col - 1][row])
                    do {
                        if (variant == 0) {
                            this.grid[col - 1][row] = mapTile(this.random.roll(4));
                        } else {
                            this.grid[col - 1][row] = mapTile(this.random.roll(5));
                        }
                    } while (this.grid[col][row] == this.grid[col - 1][row]);
                if (col + 1 <= 7 && this.grid[col][row] == this.grid[col + 1][row])
                    do {
                        if (variant == 0) {
                            this.grid[col + 1][row] = mapTile(this.random.roll(4));
                        } else {
                            this.grid[col + 1][row] = mapTile(this.random.roll(5));
                        }
                    } while (this.grid[col][row] == this.grid[col + 1][row]);
                if (row - 1 >= 0 && this.grid[col][row] == this.grid[col][row - 1])
                    do {
                        if (variant == 0) {
                            this.grid[col][row - 1] = mapTile(this.random.roll(4));
                        } else {
                            this.grid[col][row - 1] = mapTile(this.random.roll(5));
                        }
                    } while (this.grid[col][row] == this.grid[col][row - 1]);
                if (row + 1 <= 7 && this.grid[col][row] == this.grid[col][row + 1])
                    do {
                        if (variant == 0) {
                            this.grid[col][row + 1] = mapTile(this.random.roll(4));
                        } else {
                            this.grid[col][row + 1] = mapTile(this.random.roll(5));
                        }
                    } while (this.grid[col][row] == this.grid[col][row + 1]);
            }
        }
        // Clears any runs left after the rerolls and lets tiles fall. dropTiles moves each gap up
        // only one row per call, so gaps can remain and keep falling once play starts.
        for (int sub = 0; sub < 6; sub++) {
            resolveMatches();
            clearMarked();
            dropTiles();
        }
        // Goals are set after the settling passes, which overwrites any deductions those passes
        // made.
        switch (variant) {
            case 0:
                this.goalA = 12;
                this.goalB = 12;
                this.goalC = 12;
                this.goalD = 12;
                this.goalE = 0;
                break;
            case 1:
            case 2:
                this.goalA = 12;
                this.goalB = 12;
                this.goalC = 12;
                this.goalD = 12;
                this.goalE = 12;
                break;
        }
        // Labels show the new goals; labelE only in variant 1, since variant 0 has hidden its
        // slot.
        this.labelA.setItemText(0, String.valueOf(this.goalA));
        this.labelB.setItemText(0, String.valueOf(this.goalB));
        this.labelC.setItemText(0, String.valueOf(this.goalC));
        this.labelD.setItemText(0, String.valueOf(this.goalD));
        if (variant != 0)
            this.labelE.setItemText(0, String.valueOf(this.goalE));
        phase = 2;
    }

    // Maps a tile index to its sprite frame
    public int mapTile(int value) {
        // Maps 0 to 0, 1 to 2, 2 to 3, 3 to 5, 4 to 7 and 5 to 6; any other value is returned
        // unchanged. Inputs 0 to 3 thus give frames 0, 2, 3 and 5, and input 4 adds frame 7: the
        // five tiles deductGoal counts.
        switch (value) {
            case 0:
                value = 0;
                break;
            case 1:
                value = 2;
                break;
            case 2:
                value = 3;
                break;
            case 3:
                value = 5;
                break;
            case 4:
                value = 7;
                break;
            case 5:
                value = 6;
                break;
        }
        return value;
    }

    /**
     * The first select stores the cursor cell and shows marker 142 there. A second select on an
     * orthogonal neighbour swaps the two tiles and keeps the swap only if resolveMatches marked a
     * run. Any second select, adjacent or not, then clears the selection.
     */
    public void pickOrSwap() {
        if (this.pickX != 10 && this.pickY != 10) {
            if ((this.pickX - 1 == this.cursorX && this.pickY == this.cursorY) ||
                (this.pickX + 1 == this.cursorX && this.pickY == this.cursorY) ||
                (this.pickX == this.cursorX && this.pickY - 1 == this.cursorY) ||
                (this.pickX == this.cursorX && this.pickY + 1 == this.cursorY)) {
                int t = this.grid[this.pickX][this.pickY];
                this.grid[this.pickX][this.pickY] = this.grid[this.cursorX][this.cursorY];
                this.grid[this.cursorX][this.cursorY] = t;
                // The swapped tiles are drawn before scanning; resolveMatches then clears any runs
                // the swap formed.
                refreshGrid();
                resolveMatches();
                // No run was formed, so the swap is undone in grid; the next refreshGrid in update
                // redraws it.
                if (!this.cleared) {
                    t = this.grid[this.pickX][this.pickY];
                    this.grid[this.pickX][this.pickY] = this.grid[this.cursorX][this.cursorY];
                    this.grid[this.cursorX][this.cursorY] = t;
                }
            }
            this.pickX = this.pickY = 10;
            this.board.setOffset(142, -500, -500);
            this.board.setOffset(141, this.bounds[0] + this.cursorX * this.bounds[2], this.bounds[1] + this.cursorY * this.bounds[3]);
        } else {
            this.pickX = this.cursorX;
            this.pickY = this.cursorY;
            this.bounds = this.board.getPixelRects(1);
            this.board.setOffset(142, this.bounds[0] + this.pickX * this.bounds[2], this.bounds[1] + this.pickY * this.bounds[3]);
        }
    }

    /**
     * Draws grid onto tile sprites 67 + 8y + x: values below 8 are used as frames, 10 (empty)
     * becomes frame 18, and any other value leaves the sprite unchanged.
     */
    public void refreshGrid() {
        int sprite = 67;
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                if (this.grid[col][row] < 8) {
                    this.board.setFrame(sprite, this.grid[col][row]);
                } else if (this.grid[col][row] == 10) {
                    this.board.setFrame(sprite, 18);
                }
                sprite++;
            }
        }
    }

    /**
     * Scans every row left to right and every column top to bottom for runs of three or more equal
     * tiles. Each run is credited to its goal and its cells are marked; finally all marked cells
     * are cleared to 10. Example: a row starting 3, 3, 3, 5 counts run 2 at x 0 and run 3 at x 1,
     * so at x 2 the mismatch with 5 credits tile 3 for a run of 3 and marks x 0 to 2.
     */
    public void resolveMatches() {
        int run = 1;
        this.cleared = false;
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                // At the last column any open run is closed and run resets, so each row and column
                // starts counting from 1.
                if (col + 1 == 8) {
                    if (run >= 3) {
                        // grid[col - 1] holds the run's tile: with run at least 3, both col - 1
                        // and col belong to the run.
                        deductGoal(this.grid[col - 1][row], run);
                        markHorizontal(col, row, run);
                        run = 1;
                    } else {
                        run = 1;
                    }
                    continue;
                }
                if (this.grid[col][row] == this.grid[col + 1][row]) {
                    run++;
                } else if (run >= 3) {
                    deductGoal(this.grid[col - 1][row], run);
                    markHorizontal(col, row, run);
                    run = 1;
                } else {
                    run = 1;
                }
            }
        }
        // Vertical runs are scanned separately, so a tile in both a row run and a column run is
        // credited to its goal twice.
        for (int col = 0; col < 8; col++) {
            for (int row = 0; row < 8; row++) {
                if (row + 1 == 8) {
                    if (run >= 3) {
                        deductGoal(this.grid[col][row - 1], run);
                        markVertical(col, row, run);
                        run = 1;
                    } else {
                        run = 1;
                    }
                    continue;
                }
                if (this.grid[col][row] == this.grid[col][row + 1]) {
                    run++;
                } else if (run >= 3) {
                    deductGoal(this.grid[col][row - 1], run);
                    markVertical(col, row, run);
                    run = 1;
                } else {
                    run = 1;
                }
            }
        }
        clearMarked();
    }

    /**
     * Marks count cells ending at x; for example, x 4 and count 3 mark x 2, 3 and 4 in row y.
     */
    public void markHorizontal(int x, int y, int count) {
        int stop = x - count;
        for (int col = x; col > stop; col--)
            this.clearMask[col][y] = true;
        this.cleared = true;
    }

    /**
     * Marks count cells ending at y in column x, the vertical counterpart of markHorizontal.
     */
    public void markVertical(int x, int y, int count) {
        int stop = y - count;
        for (int row = y; row > stop; row--)
            this.clearMask[x][row] = true;
        this.cleared = true;
    }

    /**
     * Turns every marked cell into 10 (empty), clears all marks, and redraws.
     */
    public void clearMarked() {
        int row;
        for (row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                if (this.clearMask[row][col])
                    this.grid[row][col] = 10;
            }
        }
        for (row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++)
                this.clearMask[row][col] = false;
        }
        refreshGrid();
    }

    /**
     * Lets stage 0 tiles fall one row at a time. In each column, the topmost gap below row 0 takes
     * the tile above it and the gap moves up one row; that column then stops for this call. Gaps
     * in row 0 are refilled at random. Only when no column moved anything is the board scanned
     * again for runs formed by the falls.
     */
    public void dropTiles() {
        int settled = 0;
        for (int col = 0; col < 8; col++) {
            int row = 0;
            while (row < 8) {
                // The break limits each column to one move per call, so a gap needs one call per
                // row to rise to the top.
                if (this.grid[col][row] == 10 && row - 1 != -1) {
                    refreshGrid();
                    this.grid[col][row] = this.grid[col][row - 1];
                    refreshGrid();
                    this.grid[col][row - 1] = 10;
                    refreshGrid();
                    // settled gains one for each row passed and loses one per move. A column
                    // without a move passes all 8 rows, so settled reaches 64 only when no column
                    // moved. For example, a column whose topmost gap below row 0 is at row 3
                    // contributes 3 - 1 = 2.
                    settled--;
                    break;
                }
                settled++;
                row++;
            }
        }
        // Row 0 gaps are refilled the same way startMatchGame fills the board, rolling with 4 in
        // variant 0 and 5 in variant 1.
        for (int col = 0; col < 8; col++) {
            if (this.grid[col][0] == 10)
                if (variant == 0) {
                    this.grid[col][0] = mapTile(this.random.roll(4));
                } else {
                    this.grid[col][0] = mapTile(this.random.roll(5));
                }
        }
        if (settled == 64)
            resolveMatches();
    }

    /**
     * Credits a run to its goal: lengths 3, 4 and 5 count 1, 2 and 3, and any other length counts
     * itself. Tile frames 0, 2, 3, 5 and 7 select goalA to goalE; other tiles credit nothing.
     * Example: a run of four frame-3 tiles lowers goalC by 2.
     */
    public void deductGoal(int tile, int count) {
        switch (count) {
            case 3:
                count = 1;
                break;
            case 4:
                count = 2;
                break;
            case 5:
                count = 3;
                break;
        }
        switch (tile) {
            case 0:
                this.goalA -= count;
                break;
            case 2:
                this.goalB -= count;
                break;
            case 3:
                this.goalC -= count;
                break;
            case 5:
                this.goalD -= count;
                break;
            case 7:
                this.goalE -= count;
                break;
        }
        // Goals never go below 0, so extra matches of a finished kind change nothing.
        if (this.goalA <= 0)
            this.goalA = 0;
        if (this.goalB <= 0)
            this.goalB = 0;
        if (this.goalC <= 0)
            this.goalC = 0;
        if (this.goalD <= 0)
            this.goalD = 0;
        if (this.goalE <= 0)
            this.goalE = 0;
        this.labelA.setItemText(0, String.valueOf(this.goalA));
        this.labelB.setItemText(0, String.valueOf(this.goalB));
        this.labelC.setItemText(0, String.valueOf(this.goalC));
        this.labelD.setItemText(0, String.valueOf(this.goalD));
        if (variant != 0)
            this.labelE.setItemText(0, String.valueOf(this.goalE));
        // All five goals at 0 ends the board; goalE is already 0 in variant 0, so there four goals
        // decide it.
        if (this.goalA == 0 && this.goalB == 0 && this.goalC == 0 && this.goalD == 0 && this.goalE == 0)
            phase = 3;
    }

    /**
     * Starts stage 1: clears the round markers, returns the five buttons to rest, sets the round
     * to 1 and zeroes the counters. planPattern then rolls the first sequence and enters phase 2.
     */
    public void showShapes() {
    	if (firstVisit) {
    		this.messageLabel.setText(strings.get(263));
    		this.messageLabel.setVisible(true);
    		firstVisit = false;
    	}
        stateTimer = 0;
        phase = 1;
        this.rootSprite.setFrame(7, 18);
        this.rootSprite.setFrame(8, 18);
        this.rootSprite.setFrame(9, 18);
        this.rootSprite.setFrame(10, 18);
        this.rootSprite.setFrame(11, 18);
        this.rootSprite.setFrame(17, 5);
        this.rootSprite.setFrame(18, 0);
        this.rootSprite.setFrame(19, 2);
        this.rootSprite.setFrame(20, 7);
        this.rootSprite.setFrame(21, 3);
        this.bounds = this.rootSprite.getPixelRects(12);
        this.rootSprite.setOffset(17, this.bounds[0], this.bounds[1]);
        this.bounds = this.rootSprite.getPixelRects(13);
        this.rootSprite.setOffset(18, this.bounds[0], this.bounds[1]);
        this.bounds = this.rootSprite.getPixelRects(14);
        this.rootSprite.setOffset(19, this.bounds[0], this.bounds[1]);
        this.bounds = this.rootSprite.getPixelRects(15);
        this.rootSprite.setOffset(20, this.bounds[0], this.bounds[1]);
        this.bounds = this.rootSprite.getPixelRects(16);
        this.rootSprite.setOffset(21, this.bounds[0], this.bounds[1]);
        this.roundLength = 0;
        this.inputIndex = 0;
        this.wrong = false;
        this.round = 1;
        this.step = 0;
        this.animTimer = 0;
        planPattern();
    }

    /**
     * Sets this round's length and rolls a fresh random sequence of button numbers. Variant 0 uses
     * 2 to 6 entries for rounds 1 to 5 and variant 1 uses 4 to 8; for example, variant 1 round 3
     * gives 6. For round 6 no case matches, so the previous length is kept.
     */
    public void planPattern() {
        switch (variant) {
            case 0:
                switch (this.round) {
                    case 1:
                        this.roundLength = 2;
                        break;
                    case 2:
                        this.roundLength = 3;
                        break;
                    case 3:
                        this.roundLength = 4;
                        break;
                    case 4:
                        this.roundLength = 5;
                        break;
                    case 5:
                        this.roundLength = 6;
                        break;
                }
                break;
            case 1:
            case 2:
                switch (this.round) {
                    case 1:
                        this.roundLength = 4;
                        break;
                    case 2:
                        this.roundLength = 5;
                        break;
                    case 3:
                        this.roundLength = 6;
                        break;
                    case 4:
                        this.roundLength = 7;
                        break;
                    case 5:
                        this.roundLength = 8;
                        break;
                }
                break;
        }
        for (int sub = 0; sub < this.roundLength; sub++)
            this.pattern[sub] = this.random.roll(5);
        phase = 2;
    }

    /**
     * Shows one sequence entry per cycle of animTimer: between 1000 and 2000 the button for
     * pattern[step] is lit, otherwise all buttons are put back at rest. Once animTimer passes 2000
     * it restarts and step advances, so each entry takes just over 2000 and a six-entry sequence
     * over 12000.
     */
    public void showPattern() {
        if (this.menuSprite.isVisible())
            this.menuSprite.setVisible(false);
        if (this.animTimer >= 1000 && this.animTimer <= 2000) {
            switch (this.pattern[this.step]) {
                case 0:
                    this.rootSprite.setFrame(17, 15);
                    break;
                case 1:
                    this.rootSprite.setFrame(18, 10);
                    break;
                case 2:
                    this.rootSprite.setFrame(19, 12);
                    break;
                case 3:
                    this.rootSprite.setFrame(20, 17);
                    break;
                case 4:
                    this.rootSprite.setFrame(21, 13);
                    break;
            }
        } else {
            this.bounds = this.rootSprite.getPixelRects(12);
            this.rootSprite.setOffset(17, this.bounds[0], this.bounds[1]);
            this.bounds = this.rootSprite.getPixelRects(13);
            this.rootSprite.setOffset(18, this.bounds[0], this.bounds[1]);
            this.bounds = this.rootSprite.getPixelRects(14);
            this.rootSprite.setOffset(19, this.bounds[0], this.bounds[1]);
            this.bounds = this.rootSprite.getPixelRects(15);
            this.rootSprite.setOffset(20, this.bounds[0], this.bounds[1]);
            this.bounds = this.rootSprite.getPixelRects(16);
            this.rootSprite.setOffset(21, this.bounds[0], this.bounds[1]);
            this.rootSprite.setFrame(17, 5);
            this.rootSprite.setFrame(18, 0);
            this.rootSprite.setFrame(19, 2);
            this.rootSprite.setFrame(20, 7);
            this.rootSprite.setFrame(21, 3);
            if (this.animTimer > 2000) {
                this.animTimer = 0;
                if (this.step != this.roundLength)
                    this.step++;
            }
        }
    }

    /**
     * Checks presses against the sequence: 2 or 14 is button 0, 4 or 15 button 1, 5 or 18 button
     * 2, 6 or 16 button 3, and 8 or 17 button 4. A right press lights the button and advances
     * inputIndex; a wrong one sets wrong and restarts animTimer for the flash.
     */
    public void handleGuessInput() {
        if (!this.wrong) {
            if (this.input.isPressed(2) || this.input.isPressed(14))
                if (this.pattern[this.inputIndex] == 0) {
                    this.inputIndex++;
                    this.rootSprite.setFrame(17, 15);
                } else {
                    this.wrong = true;
                    this.animTimer = 0;
                }
            if (this.input.isPressed(8) || this.input.isPressed(17))
                if (this.pattern[this.inputIndex] == 4) {
                    this.inputIndex++;
                    this.rootSprite.setFrame(21, 13);
                } else {
                    this.wrong = true;
                    this.animTimer = 0;
                }
            if (this.input.isPressed(4) || this.input.isPressed(15))
                if (this.pattern[this.inputIndex] == 1) {
                    this.inputIndex++;
                    this.rootSprite.setFrame(18, 10);
                } else {
                    this.wrong = true;
                    this.animTimer = 0;
                }
            if (this.input.isPressed(6) || this.input.isPressed(16))
                if (this.pattern[this.inputIndex] == 3) {
                    this.inputIndex++;
                    this.rootSprite.setFrame(20, 17);
                } else {
                    this.wrong = true;
                    this.animTimer = 0;
                }
            if (this.input.isPressed(5) || this.input.isPressed(18))
                if (this.pattern[this.inputIndex] == 2) {
                    this.inputIndex++;
                    this.rootSprite.setFrame(19, 12);
                } else {
                    this.wrong = true;
                    this.animTimer = 0;
                }
            // A lit button returns to its rest frame once its animation moves past the lit frame.
            if (this.rootSprite.getFrame(17) >= 16)
                this.rootSprite.setFrame(17, 5);
            if (this.rootSprite.getFrame(18) >= 11)
                this.rootSprite.setFrame(18, 0);
            if (this.rootSprite.getFrame(19) >= 13)
                this.rootSprite.setFrame(19, 2);
            if (this.rootSprite.getFrame(20) >= 18)
                this.rootSprite.setFrame(20, 7);
            if (this.rootSprite.getFrame(21) >= 14)
                this.rootSprite.setFrame(21, 3);
        } else if (this.animTimer > 0 && this.animTimer < 500) {
            this.rootSprite.setFrame(7, 1);
            this.rootSprite.setFrame(8, 1);
            this.rootSprite.setFrame(9, 1);
            this.rootSprite.setFrame(10, 1);
            this.rootSprite.setFrame(11, 1);
        } else if (this.animTimer >= 500 && this.animTimer < 1000) {
            this.rootSprite.setFrame(7, 18);
            this.rootSprite.setFrame(8, 18);
            this.rootSprite.setFrame(9, 18);
            this.rootSprite.setFrame(10, 18);
            this.rootSprite.setFrame(11, 18);
        } else if (this.animTimer >= 1000 && this.animTimer < 1500) {
            this.rootSprite.setFrame(7, 1);
            this.rootSprite.setFrame(8, 1);
            this.rootSprite.setFrame(9, 1);
            this.rootSprite.setFrame(10, 1);
            this.rootSprite.setFrame(11, 1);
        } else if (this.animTimer >= 1500 && this.animTimer < 2000) {
            this.rootSprite.setFrame(7, 18);
            this.rootSprite.setFrame(8, 18);
            this.rootSprite.setFrame(9, 18);
            this.rootSprite.setFrame(10, 18);
            this.rootSprite.setFrame(11, 18);
        } else if (this.animTimer >= 2000 && this.animTimer < 2500) {
            this.rootSprite.setFrame(7, 1);
            this.rootSprite.setFrame(8, 1);
            this.rootSprite.setFrame(9, 1);
            this.rootSprite.setFrame(10, 1);
            this.rootSprite.setFrame(11, 1);
        } else {
            this.rootSprite.setFrame(7, 18);
            this.rootSprite.setFrame(8, 18);
            this.rootSprite.setFrame(9, 18);
            this.rootSprite.setFrame(10, 18);
            this.rootSprite.setFrame(11, 18);
            phase = 1;
        }
        // Round complete: markers 7 up to 6 + round take frame 4 (after round 2, markers 7 and 8),
        // then the next round's sequence is rolled.
        if (this.inputIndex == this.roundLength) {
            for (int sub = 7; sub < 7 + this.round; sub++)
                this.rootSprite.setFrame(sub, 4);
            this.round++;
            this.animTimer = 0;
            this.step = 0;
            this.inputIndex = 0;
            planPattern();
        }
    }

    /**
     * Moves the stage 3 cursor and handles select. In variant 0 the four colours form one column,
     * rows 0 to 3, with the restart control at row 4. In variant 1 the six colours form two
     * columns of three, with the control at row 3.
     */
    public void moveSelector() {
        switch (variant) {
            case 0:
                if ((this.input.isPressed(2) || this.input.isPressed(14)) && this.cursorY > 0)
                    this.cursorY--;
                if ((this.input.isPressed(8) || this.input.isPressed(17)) && this.cursorY < 4)
                    this.cursorY++;
                if (this.input.isPressed(5) || this.input.isPressed(18))
                    if (this.cursorY < 4) {
                        placeGuess();
                    } else if (this.cursorY == 4) {
                        startCodeEntry();
                    }
                this.originRect = this.rootSprite.getPixelRects(1);
                this.cellRect = this.rootSprite.getPixelRects(2);
                this.bounds = this.rootSprite.getPixelRects(3);
                // Variant 0's cursor is sprite 121; its x is fixed at the colour column.
                this.rootSprite.setOffset(121, this.cellRect[5], this.cellRect[1] + this.cursorY * this.cellRect[3]);
                break;
            case 1:
            case 2:
                if ((this.input.isPressed(2) || this.input.isPressed(14)) && this.cursorY > 0)
                    this.cursorY--;
                if ((this.input.isPressed(8) || this.input.isPressed(17)) && this.cursorY < 3)
                    this.cursorY++;
                if ((this.input.isPressed(4) || this.input.isPressed(15)) && this.cursorX > 0)
                    this.cursorX--;
                if ((this.input.isPressed(6) || this.input.isPressed(16)) && this.cursorX < 1)
                    this.cursorX++;
                // In variant 1, cursorX is always below 2 here, so the first test only depends on
                // cursorY.
                if (this.input.isPressed(5) || this.input.isPressed(18))
                    if (this.cursorX < 2 && this.cursorY < 3) {
                        placeGuess();
                    } else if (this.cursorY == 3) {
                        startCodeEntry();
                    }
                this.cellRect = this.rootSprite.getPixelRects(2);
                // Row 3 is the restart control, so the cursor goes to its rect whatever the
                // column.
                if (this.cursorY == 3) {
                    this.rootSprite.setOffset(161, this.cellRect[5], this.cellRect[6]);
                    break;
                }
                this.rootSprite.setOffset(161, this.cellRect[0] + this.cursorX * this.cellRect[2], this.cellRect[1] + this.cursorY * this.cellRect[3]);
                break;
        }
    }

    /**
     * Starts a stage 3 game. It blanks the guess pegs (frame 18) and feedback pegs (frame 14),
     * rolls a secret with 4 in variant 0 and 6 in variant 1, sets 12 or 16 guesses, and enters
     * phase 2. Each secret digit is also printed to standard output.
     */
    public void startCodeEntry() {
    	stateTimer = 0;
        this.rowIndex = this.colIndex = 0;
    	if (firstVisit) {
    		this.messageLabel.setText(strings.get(265));
    		this.messageLabel.setVisible(true);
    		firstVisit = false;
    	}
        switch (variant) {
            case 0:
                int i;
                for (i = 25; i < 73; i++)
                    this.rootSprite.setFrame(i, 18);
                for (i = 73; i < 121; i++)
                    this.rootSprite.setFrame(i, 14);
                this.cursorX = 0;
                this.cursorY = 0;
                for (i = 0; i < this.secretCode.length; i++) {
                    this.secretCode[i] = this.random.roll(4);
                    System.out.print(new StringBuffer(String.valueOf(this.secretCode[i]))
                            .append(" ").toString());
                }
                this.guessesLeft = 12;
                phase = 2;
                break;
            case 1:
            case 2:
                for (i = 33; i < 97; i++)
                    this.rootSprite.setFrame(i, 18);
                for (i = 97; i < 161; i++)
                    this.rootSprite.setFrame(i, 14);
                this.cursorX = 0;
                this.cursorY = 0;
                for (i = 0; i < this.secretCode.length; i++) {
                    this.secretCode[i] = this.random.roll(6);
                    System.out.print(new StringBuffer(String.valueOf(this.secretCode[i]))
                            .append(" ").toString());
                }
                this.guessesLeft = 16;
                phase = 2;
                break;
        }
    }

    /**
     * Writes the colour under the cursor into the current slot and shows it on guess peg (25 or
     * 33) + slot + 4 × row. The fourth slot scores the row instead of advancing colIndex.
     */
    public void placeGuess() {
        switch (variant) {
            case 0:
                this.answerGrid[this.rowIndex][this.colIndex] = this.cursorY;
                this.rootSprite.setFrame(25 + this.colIndex + this.rowIndex * 4, mapTile(this.cursorY));
                if (this.colIndex == 3) {
                    scoreGuess();
                    break;
                }
                this.colIndex++;
                break;
            case 1:
            case 2:
                // Variant 1 colours: column 0 rows 0 to 2 are 0 to 2, and column 1 rows 0 to 2 are
                // 3 to 5, that is, 3 × cursorX + cursorY.
                int code = 0;
                if (this.cursorX == 0 && this.cursorY == 0) {
                    code = 0;
                } else if (this.cursorX == 0 && this.cursorY == 1) {
                    code = 1;
                } else if (this.cursorX == 0 && this.cursorY == 2) {
                    code = 2;
                } else if (this.cursorX == 1 && this.cursorY == 0) {
                    code = 3;
                } else if (this.cursorX == 1 && this.cursorY == 1) {
                    code = 4;
                } else if (this.cursorX == 1 && this.cursorY == 2) {
                    code = 5;
                }
                this.answerGrid[this.rowIndex][this.colIndex] = code;
                this.rootSprite.setFrame(33 + this.colIndex + this.rowIndex * 4, mapTile(code));
                if (this.colIndex == 3) {
                    scoreGuess();
                    break;
                }
                this.colIndex++;
                break;
        }
    }

    /**
     * Scores the current row, the same way in both variants. The first pass counts exact matches
     * and flags those positions in both arrays. The second pass pairs each unflagged guess slot
     * with the first unflagged secret slot of the same colour. Example: secret 1 2 2 3 and guess 2
     * 1 2 0 give exact 1 (slot 2) and partial 2 (guess slot 0 with secret slot 1, guess slot 1
     * with secret slot 0).
     */
    public void scoreGuess() {
        switch (variant) {
            case 0:
                int exact = 0, partial = 0;
                // exactFlags marks guess slots and partialFlags marks secret slots already used,
                // so no colour is counted twice.
                int[] exactFlags = new int[4];
                int[] partialFlags = new int[4];
                int sub;
                for (sub = 0; sub < 4; sub++) {
                    if (this.answerGrid[this.rowIndex][sub] == this.secretCode[sub]) {
                        exact++;
                        exactFlags[sub] = 1;
                        partialFlags[sub] = 1;
                    }
                }
                for (sub = 0; sub < 4; sub++)
                    System.out.print(exactFlags[sub]);
                for (sub = 0; sub < 4; sub++)
                    System.out.print(partialFlags[sub]);
                for (sub = 0; sub < 4; sub++) {
                    for (int sub2 = 0; sub2 < 4; sub2++) {
                        if (this.answerGrid[this.rowIndex][sub] == this.secretCode[sub2] &&
                            exactFlags[sub] == 0 && partialFlags[sub2] == 0) {
                            partial++;
                            exactFlags[sub] = 1;
                            partialFlags[sub2] = 1;
                        }
                    }
                }
                // Feedback pegs are filled from the row's first slot: exact results first, with
                // frames 11, 13, 12, 10 by slot, then partial results with 7, 9, 8, 6; stepIndex
                // gives the next free slot.
                int stepIndex = 0;
                int exactLeft = exact;
                int partialLeft = partial;
                for (sub = 0; sub < 4; sub++) {
                    if (exactLeft >= 1)
                        if (stepIndex == 0) {
                            this.rootSprite.setFrame(73 + this.rowIndex * 4, 11);
                            exactLeft--;
                            stepIndex++;
                        } else if (stepIndex == 1) {
                            this.rootSprite.setFrame(74 + this.rowIndex * 4, 13);
                            exactLeft--;
                            stepIndex++;
                        } else if (stepIndex == 2) {
                            this.rootSprite.setFrame(75 + this.rowIndex * 4, 12);
                            exactLeft--;
                            stepIndex++;
                        } else if (stepIndex == 3) {
                            this.rootSprite.setFrame(76 + this.rowIndex * 4, 10);
                            exactLeft--;
                            stepIndex++;
                        }
                }
                System.out.print(stepIndex);
                for (sub = 0; sub < 4; sub++) {
                    if (partialLeft >= 1)
                        if (stepIndex == 0) {
                            this.rootSprite.setFrame(73 + this.rowIndex * 4, 7);
                            partialLeft--;
                            stepIndex++;
                        } else if (stepIndex == 1) {
                            this.rootSprite.setFrame(74 + this.rowIndex * 4, 9);
                            partialLeft--;
                            stepIndex++;
                        } else if (stepIndex == 2) {
                            this.rootSprite.setFrame(75 + this.rowIndex * 4, 8);
                            partialLeft--;
                            stepIndex++;
                        } else if (stepIndex == 3) {
                            this.rootSprite.setFrame(76 + this.rowIndex * 4, 6);
                            partialLeft--;
                            stepIndex++;
                        }
                }
                for (sub = 0; sub < exact; sub++)
                    this.answerState[this.rowIndex][sub] = 1;
                for (sub = exact; sub < exact + partial; sub++)
                    this.answerState[this.rowIndex][sub] = 2;
                // A full match is checked before the guess count, so solving with the last guess
                // still wins.
                this.guessesLeft--;
                this.rowIndex++;
                this.colIndex = 0;
                if (exact == 4)
                    phase = 3;
                else if (this.guessesLeft == 0)
                    phase = 4;
                break;
            // Same scoring as variant 0; only the feedback sprites start at 97 instead of 73.
            case 1:
            case 2:
                exact = 0;
                partial = 0;
                exactFlags = new int[4];
                partialFlags = new int[4];
                for (sub = 0; sub < 4; sub++) {
                    if (this.answerGrid[this.rowIndex][sub] == this.secretCode[sub]) {
                        exact++;
                        exactFlags[sub] = 1;
                        partialFlags[sub] = 1;
                    }
                }
                for (sub = 0; sub < 4; sub++)
                    System.out.print(exactFlags[sub]);
                for (sub = 0; sub < 4; sub++)
                    System.out.print(partialFlags[sub]);
                for (sub = 0; sub < 4; sub++) {
                    for (int sub2 = 0; sub2 < 4; sub2++) {
                        if (this.answerGrid[this.rowIndex][sub] == this.secretCode[sub2] && exactFlags[sub] == 0 && partialFlags[sub2] == 0) {
                            partial++;
                            exactFlags[sub] = 1;
                            partialFlags[sub2] = 1;
                        }
                    }
                }
                exactLeft = exact;
                partialLeft = partial;
                stepIndex = 0;
                for (sub = 0; sub < 4; sub++) {
                    if (exactLeft >= 1)
                        if (stepIndex == 0) {
                            this.rootSprite.setFrame(97 + this.rowIndex * 4, 11);
                            exactLeft--;
                            stepIndex++;
                        } else if (stepIndex == 1) {
                            this.rootSprite.setFrame(98 + this.rowIndex * 4, 13);
                            exactLeft--;
                            stepIndex++;
                        } else if (stepIndex == 2) {
                            this.rootSprite.setFrame(99 + this.rowIndex * 4, 12);
                            exactLeft--;
                            stepIndex++;
                        } else if (stepIndex == 3) {
                            this.rootSprite.setFrame(100 + this.rowIndex * 4, 10);
                            exactLeft--;
                            stepIndex++;
                        }
                }
                System.out.print(stepIndex);
                for (sub = 0; sub < 4; sub++) {
                    if (partialLeft >= 1)
                        if (stepIndex == 0) {
                            this.rootSprite.setFrame(97 + this.rowIndex * 4, 7);
                            partialLeft--;
                            stepIndex++;
                        } else if (stepIndex == 1) {
                            this.rootSprite.setFrame(98 + this.rowIndex * 4, 9);
                            partialLeft--;
                            stepIndex++;
                        } else if (stepIndex == 2) {
                            this.rootSprite.setFrame(99 + this.rowIndex * 4, 8);
                            partialLeft--;
                            stepIndex++;
                        } else if (stepIndex == 3) {
                            this.rootSprite.setFrame(100 + this.rowIndex * 4, 6);
                            partialLeft--;
                            stepIndex++;
                        }
                }
                for (sub = 0; sub < exact; sub++)
                    this.answerState[this.rowIndex][sub] = 1;
                for (sub = exact; sub < exact + partial; sub++)
                    this.answerState[this.rowIndex][sub] = 2;
                this.guessesLeft--;
                this.rowIndex++;
                this.colIndex = 0;
                if (exact == 4)
                    phase = 3;
                else if (this.guessesLeft == 0)
                    phase = 4;
                break;
        }
    }

    /**
     * Moves the stage 2 cursor within the cross-shaped board. In columns 0, 1, 5 and 6 only rows 2
     * to 4 are open, and in rows 0, 1, 5 and 6 only columns 2 to 4. The extra step at x or y 5
     * lets the cursor reach (5,5), (6,5) and (5,6), which all stand for the restart control at
     * (6,6).
     */
    public void moveTileCursor() {
        if (this.input.isPressed(2) || this.input.isPressed(14))
            if (this.cursorX == 0 || this.cursorX == 1 || this.cursorX == 5 || this.cursorX == 6) {
                if (this.cursorY > 2)
                    this.cursorY--;
            } else if (this.cursorY > 0) {
                this.cursorY--;
            }
        if (this.input.isPressed(8) || this.input.isPressed(17)) {
            if (this.cursorX == 0 || this.cursorX == 1 || this.cursorX == 5 || this.cursorX == 6) {
                if (this.cursorY < 4) {
                    this.cursorY++;
                } else if ((this.cursorX == 5 || this.cursorX == 6) && this.cursorY < 5) {
                    this.cursorY++;
                }
            } else if (this.cursorY < 6) {
                this.cursorY++;
            }
        }
        if (this.input.isPressed(4) || this.input.isPressed(15))
            if (this.cursorY == 0 || this.cursorY == 1 || this.cursorY == 5 || this.cursorY == 6) {
                if (this.cursorX > 2)
                    this.cursorX--;
            } else if (this.cursorX > 0) {
                this.cursorX--;
            }
        if (this.input.isPressed(6) || this.input.isPressed(16))
            if (this.cursorY == 0 || this.cursorY == 1 || this.cursorY == 5 || this.cursorY == 6) {
                if (this.cursorX < 4) {
                    this.cursorX++;
                } else if ((this.cursorY == 5 || this.cursorY == 6) && this.cursorX < 5) {
                    this.cursorX++;
                }
            } else if (this.cursorX < 6) {
                this.cursorX++;
            }
        // Select first tries a pick or jump, then restarts the board if the cursor is on the
        // restart cells (x and y both above 4).
        if (this.input.isPressed(18)) {
            trySelectTile();
            if (this.cursorY > 4 && this.cursorX > 4)
                startPuzzle();
        }
        // On any of the restart cells, the cursor is drawn on the control at (6,6) instead of on
        // its own cell.
        this.bounds = this.board2.getPixelRects(1);
        if ((this.cursorY == 5 && this.cursorX == 5) || (this.cursorY == 6 && this.cursorX == 5) ||
            (this.cursorY == 5 && this.cursorX == 6) || (this.cursorY == 6 && this.cursorX == 6)) {
            this.board2.setOffset(101, this.originRect[0] + 6 * this.bounds[2], this.originRect[1] + 6 * this.bounds[3]);
        } else {
            this.board2.setOffset(101, this.bounds[0] + this.cursorX * this.bounds[2], this.bounds[1] + this.cursorY * this.bounds[3]);
        }
    }

    /**
     * Deals a stage 2 board: clears shapeGrid, marks the sixteen corner cells -1, fills in one of
     * the shape cases with pegs (1), and enters phase 2. Variant 0 uses the roll as the shape
     * number directly, and variant 1 adds 3 to it.
     */
    public void startPuzzle() {
    	if (firstVisit) {
    		this.messageLabel.setText(strings.get(264));
    		this.messageLabel.setVisible(true);
    		firstVisit = false;
    	}
    	stateTimer = 0;
        // 6 is used only if variant is neither 0 nor 1.
        int shape = 6;
        this.lastIndex = -1;
        this.board2.setOffset(101, -500, -500);
        this.board2.setOffset(102, -500, -500);
        for (int col = 0; col < 7; col++) {
            for (int row = 0; row < 7; row++)
                this.shapeGrid[col][row] = 0;
        }
        switch (variant) {
            case 0:
                shape = this.random.roll(3);
                break;
            case 1:
                shape = this.random.roll(4) + 3;
                break;
        }
        this.shapeGrid[0][0] = -1;
        this.shapeGrid[0][1] = -1;
        this.shapeGrid[1][0] = -1;
        this.shapeGrid[1][1] = -1;
        this.shapeGrid[5][0] = -1;
        this.shapeGrid[6][0] = -1;
        this.shapeGrid[5][1] = -1;
        this.shapeGrid[6][1] = -1;
        this.shapeGrid[0][5] = -1;
        this.shapeGrid[0][6] = -1;
        this.shapeGrid[1][5] = -1;
        this.shapeGrid[1][6] = -1;
        this.shapeGrid[5][5] = -1;
        this.shapeGrid[5][6] = -1;
        this.shapeGrid[6][5] = -1;
        this.shapeGrid[6][6] = -1;
        // Peg counts per shape are 6, 9, 11, 21, 12, 16 and 32; shape 6 fills every board cell
        // except the centre (3,3).
        switch (shape) {
            case 0:
                this.shapeGrid[3][1] = 1;
                this.shapeGrid[2][2] = 1;
                this.shapeGrid[3][2] = 1;
                this.shapeGrid[4][2] = 1;
                this.shapeGrid[3][3] = 1;
                this.shapeGrid[3][4] = 1;
                break;
            case 1:
                this.shapeGrid[3][1] = 1;
                this.shapeGrid[3][2] = 1;
                this.shapeGrid[3][3] = 1;
                this.shapeGrid[3][4] = 1;
                this.shapeGrid[3][5] = 1;
                this.shapeGrid[1][3] = 1;
                this.shapeGrid[2][3] = 1;
                this.shapeGrid[4][3] = 1;
                this.shapeGrid[5][3] = 1;
                break;
            case 2:
                this.shapeGrid[2][0] = 1;
                this.shapeGrid[3][0] = 1;
                this.shapeGrid[4][0] = 1;
                this.shapeGrid[2][1] = 1;
                this.shapeGrid[3][1] = 1;
                this.shapeGrid[4][1] = 1;
                this.shapeGrid[2][2] = 1;
                this.shapeGrid[3][2] = 1;
                this.shapeGrid[4][2] = 1;
                this.shapeGrid[2][3] = 1;
                this.shapeGrid[4][3] = 1;
                break;
            case 3:
                this.shapeGrid[3][0] = 1;
                this.shapeGrid[2][1] = 1;
                this.shapeGrid[3][1] = 1;
                this.shapeGrid[4][1] = 1;
                this.shapeGrid[1][2] = 1;
                this.shapeGrid[2][2] = 1;
                this.shapeGrid[3][2] = 1;
                this.shapeGrid[4][2] = 1;
                this.shapeGrid[5][2] = 1;
                this.shapeGrid[2][3] = 1;
                this.shapeGrid[3][3] = 1;
                this.shapeGrid[4][3] = 1;
                this.shapeGrid[1][4] = 1;
                this.shapeGrid[2][4] = 1;
                this.shapeGrid[3][4] = 1;
                this.shapeGrid[4][4] = 1;
                this.shapeGrid[5][4] = 1;
                this.shapeGrid[2][5] = 1;
                this.shapeGrid[3][5] = 1;
                this.shapeGrid[4][5] = 1;
                this.shapeGrid[3][6] = 1;
                break;
            case 4:
                this.shapeGrid[3][1] = 1;
                this.shapeGrid[2][2] = 1;
                this.shapeGrid[3][2] = 1;
                this.shapeGrid[4][2] = 1;
                this.shapeGrid[1][3] = 1;
                this.shapeGrid[2][3] = 1;
                this.shapeGrid[4][3] = 1;
                this.shapeGrid[5][3] = 1;
                this.shapeGrid[2][4] = 1;
                this.shapeGrid[3][4] = 1;
                this.shapeGrid[4][4] = 1;
                this.shapeGrid[3][5] = 1;
                break;
            case 5:
                this.shapeGrid[3][1] = 1;
                this.shapeGrid[2][2] = 1;
                this.shapeGrid[3][2] = 1;
                this.shapeGrid[4][2] = 1;
                this.shapeGrid[1][3] = 1;
                this.shapeGrid[2][3] = 1;
                this.shapeGrid[3][3] = 1;
                this.shapeGrid[4][3] = 1;
                this.shapeGrid[5][3] = 1;
                this.shapeGrid[0][4] = 1;
                this.shapeGrid[1][4] = 1;
                this.shapeGrid[2][4] = 1;
                this.shapeGrid[3][4] = 1;
                this.shapeGrid[4][4] = 1;
                this.shapeGrid[5][4] = 1;
                this.shapeGrid[6][4] = 1;
                break;
            case 6:
                this.shapeGrid[2][0] = 1;
                this.shapeGrid[3][0] = 1;
                this.shapeGrid[4][0] = 1;
                this.shapeGrid[2][1] = 1;
                this.shapeGrid[3][1] = 1;
                this.shapeGrid[4][1] = 1;
                this.shapeGrid[0][2] = 1;
                this.shapeGrid[1][2] = 1;
                this.shapeGrid[2][2] = 1;
                this.shapeGrid[3][2] = 1;
                this.shapeGrid[4][2] = 1;
                this.shapeGrid[5][2] = 1;
                this.shapeGrid[6][2] = 1;
                this.shapeGrid[0][3] = 1;
                this.shapeGrid[1][3] = 1;
                this.shapeGrid[2][3] = 1;
                this.shapeGrid[4][3] = 1;
                this.shapeGrid[5][3] = 1;
                this.shapeGrid[6][3] = 1;
                this.shapeGrid[0][4] = 1;
                this.shapeGrid[1][4] = 1;
                this.shapeGrid[2][4] = 1;
                this.shapeGrid[3][4] = 1;
                this.shapeGrid[4][4] = 1;
                this.shapeGrid[5][4] = 1;
                this.shapeGrid[6][4] = 1;
                this.shapeGrid[2][5] = 1;
                this.shapeGrid[3][5] = 1;
                this.shapeGrid[4][5] = 1;
                this.shapeGrid[2][6] = 1;
                this.shapeGrid[3][6] = 1;
                this.shapeGrid[4][6] = 1;
                break;
        }
        phase = 2;
    }

    /**
     * Draws shapeGrid onto peg sprites 51 + 7y + x: a peg takes its cell's frame from tileIndex,
     * an empty hole gets frame 18, and corner cells (-1) are left alone.
     */
    public void renderShapes() {
        int sprite = 51;
        for (int row = 0; row < 7; row++) {
            for (int col = 0; col < 7; col++) {
                if (this.shapeGrid[col][row] == 1) {
                    this.board2.setFrame(sprite, this.tileIndex[col][row]);
                } else if (this.shapeGrid[col][row] == 0) {
                    this.board2.setFrame(sprite, 18);
                }
                sprite++;
            }
        }
    }

    /**
     * With nothing picked, select picks a cell holding a peg and shows marker 102 there. With a
     * pick, select jumps when the cursor is two cells away in the same row or column, the cell
     * between holds a peg, and the cursor cell is empty: the middle peg and the picked peg are
     * removed and a peg appears at the cursor. Either way the pick is then dropped.
     */
    public void trySelectTile() {
        if (this.pickX == 0 && this.pickY == 0 && this.shapeGrid[this.cursorX][this.cursorY] == 1) {
            this.pickX = this.cursorX;
            this.pickY = this.cursorY;
            this.bounds = this.board2.getPixelRects(1);
            this.board2.setOffset(102, this.bounds[0] + this.pickX * this.bounds[2], this.bounds[1] + this.pickY * this.bounds[3]);
        } else {
            // Example: a pick at (1,3) and the cursor at (3,3) need a peg at (2,3) and an empty
            // (3,3). The distance test comes first, so the neighbour index stays inside the board.
            if (this.cursorX - this.pickX == 2 && this.shapeGrid[this.cursorX - 1][this.cursorY] == 1 &&
                this.shapeGrid[this.cursorX][this.cursorY] == 0 && this.cursorY == this.pickY) {
                this.shapeGrid[this.cursorX - 1][this.cursorY] = 0;
                this.shapeGrid[this.pickX][this.pickY] = 0;
                this.shapeGrid[this.cursorX][this.cursorY] = 1;
            } else if (this.pickX - this.cursorX == 2 && this.shapeGrid[this.cursorX + 1][this.cursorY] == 1 &&
                this.shapeGrid[this.cursorX][this.cursorY] == 0 && this.cursorY == this.pickY) {
                this.shapeGrid[this.cursorX + 1][this.cursorY] = 0;
                this.shapeGrid[this.pickX][this.pickY] = 0;
                this.shapeGrid[this.cursorX][this.cursorY] = 1;
            } else if (this.cursorY - this.pickY == 2 && this.shapeGrid[this.cursorX][this.cursorY - 1] == 1 &&
                this.shapeGrid[this.cursorX][this.cursorY] == 0 && this.cursorX == this.pickX) {
                this.shapeGrid[this.cursorX][this.cursorY - 1] = 0;
                this.shapeGrid[this.pickX][this.pickY] = 0;
                this.shapeGrid[this.cursorX][this.cursorY] = 1;
            } else if (this.pickY - this.cursorY == 2 && this.shapeGrid[this.cursorX][this.cursorY + 1] == 1 &&
                this.shapeGrid[this.cursorX][this.cursorY] == 0 && this.cursorX == this.pickX) {
                this.shapeGrid[this.cursorX][this.cursorY + 1] = 0;
                this.shapeGrid[this.pickX][this.pickY] = 0;
                this.shapeGrid[this.cursorX][this.cursorY] = 1;
            }
            this.board2.setOffset(101, -500, -500);
            this.bounds = this.board2.getPixelRects(1);
            this.board2.setOffset(102, -500, -500);
            this.pickX = this.pickY = 0;
        }
        // One peg left solves the board: it is drawn once more and phase 3 starts.
        int count = 0;
        for (int col = 0; col < 7; col++) {
            for (int row = 0; row < 7; row++) {
                if (this.shapeGrid[row][col] == 1)
                    count++;
            }
        }
        if (count == 1) {
            renderShapes();
            phase = 3;
        }
    }

    /**
     * Stage 4 input. The board is x 0 to 7, y 0 to 7; the tray is x 8 and 9 at y 1 to 4, with the
     * restart control at y 5. Select on a tray slot picks its piece up, select on the board with a
     * piece in hand tries to place it, and select on the control restarts. Unless a piece was just
     * picked up, the method ends by drawing the cursor (149) and the carried piece.
     */
    public void handlePlacement() {
        // In the tray the cursor cannot go above row 1, and it can only step down to the control
        // row when no piece is carried.
        if (this.input.isPressed(2) || this.input.isPressed(14)) {
            if (this.cursorX < 8 && this.cursorY > 0) {
                this.cursorY--;
            } else if (this.cursorX > 7 && this.cursorY > 1) {
                this.cursorY--;
            }
        }
        if (this.input.isPressed(8) || this.input.isPressed(17)) {
            if (this.cursorX < 8 && this.cursorY < 7) {
                this.cursorY++;
            } else if (this.cursorX > 7 && this.cursorY < 5 && this.placing == 0) {
                this.cursorY++;
            }
        }
        if ((this.input.isPressed(4) || this.input.isPressed(15)) && this.cursorX > 0 && this.cursorY < 8)
            this.cursorX--;
        // From x 7 the cursor enters the tray only on rows 1 to 5.
        if (this.input.isPressed(6) || this.input.isPressed(16)) {
            if (this.cursorX < 7) {
                this.cursorX++;
            } else if (this.cursorX < 9 && this.cursorY > 0 && this.cursorY < 6) {
                this.cursorX++;
            }
        }
        if (this.input.isPressed(5) || this.input.isPressed(18)) {
            if (this.placing == 0) {
                // Picking up marks the slot taken at once and moves the cursor to board cell
                // (3,3). Column 9 slots are only available in variant 1; in variant 0, pieces 144
                // to 147 are the preset ones.
                if (this.cursorX == 8 && this.cursorY == 1 && !this.placed[0]) {
                    this.placing = 140;
                    this.placed[0] = true;
                    this.cursorX = 3;
                    this.cursorY = 3;
                    return;
                }
                if (this.cursorX == 8 && this.cursorY == 2 && !this.placed[1]) {
                    this.placing = 141;
                    this.placed[1] = true;
                    this.cursorX = 3;
                    this.cursorY = 3;
                    return;
                }
                if (this.cursorX == 8 && this.cursorY == 3 && !this.placed[2]) {
                    this.placing = 142;
                    this.placed[2] = true;
                    this.cursorX = 3;
                    this.cursorY = 3;
                    return;
                }
                if (this.cursorX == 8 && this.cursorY == 4 && !this.placed[3]) {
                    this.placing = 143;
                    this.placed[3] = true;
                    this.cursorX = 3;
                    this.cursorY = 3;
                    return;
                }
                if (this.cursorX == 9 && this.cursorY == 1 && !this.placed[4] && variant == 1) {
                    this.placing = 144;
                    this.placed[4] = true;
                    this.cursorX = 3;
                    this.cursorY = 3;
                    return;
                } else if (this.cursorX == 9 && this.cursorY == 2 && !this.placed[5] && variant == 1) {
                    this.placing = 145;
                    this.placed[5] = true;
                    this.cursorX = 3;
                    this.cursorY = 3;
                    return;
                } else if (this.cursorX == 9 && this.cursorY == 3 && !this.placed[6] && variant == 1) {
                    this.placing = 146;
                    this.placed[6] = true;
                    this.cursorX = 3;
                    this.cursorY = 3;
                    return;
                } else if (this.cursorX == 9 && this.cursorY == 4 && !this.placed[7] && variant == 1) {
                    this.placing = 147;
                    this.placed[7] = true;
                    this.cursorX = 3;
                    this.cursorY = 3;
                    return;
                }
            }
            // Placing is attempted only on a board cell with a piece in hand; a refused placement
            // keeps the piece in hand.
            if (this.cursorY < 8 && this.cursorX < 8 && this.placing != 0)
                commitShip();
            // Restart: variant 0 restores its preset layout through restartShips, while variant 1
            // returns to phase 1 and startShipPlacement.
            if ((this.cursorY == 5 && this.cursorX == 9) || (this.cursorY == 5 && this.cursorX == 8))
                if (variant == 0) {
                    restartShips();
                } else {
                    phase = 1;
                }
        }
        // In the tray, the cursor sits on the slot back (sprite 2's rects) while a carried piece
        // is shown on the slot's piece spot (sprite 3's rects). Column 8 or 9 gives 0 or 1 steps
        // across, and rows 1 to 4 give 0 to 3 steps down.
        this.originRect = this.rootSprite.getPixelRects(1);
        this.cellRect = this.rootSprite.getPixelRects(2);
        this.bounds = this.rootSprite.getPixelRects(3);
        if (this.cursorX == 8 && this.cursorY == 1) {
            if (this.placing != 0)
                this.rootSprite.setOffset(this.placing, this.bounds[0] + 0 * this.cellRect[2], this.bounds[1] + 0 * this.cellRect[3]);
            this.rootSprite.setOffset(149, this.cellRect[0] + 0 * this.cellRect[2],
                    this.cellRect[1] + 0 * this.cellRect[3]);
        }
        if (this.cursorX == 8 && this.cursorY == 2) {
            if (this.placing != 0)
                this.rootSprite.setOffset(this.placing, this.bounds[0] + 0 * this.cellRect[2], this.bounds[1] + 1 * this.cellRect[3]);
            this.rootSprite.setOffset(149, this.cellRect[0] + 0 * this.cellRect[2],
                    this.cellRect[1] + 1 * this.cellRect[3]);
        }
        if (this.cursorX == 8 && this.cursorY == 3) {
            if (this.placing != 0)
                this.rootSprite.setOffset(this.placing, this.bounds[0] + 0 * this.cellRect[2], this.bounds[1] + 2 * this.cellRect[3]);
            this.rootSprite.setOffset(149, this.cellRect[0] + 0 * this.cellRect[2],
                    this.cellRect[1] + 2 * this.cellRect[3]);
        }
        if (this.cursorX == 8 && this.cursorY == 4) {
            if (this.placing != 0)
                this.rootSprite.setOffset(this.placing, this.bounds[0] + 0 * this.cellRect[2], this.bounds[1] + 3 * this.cellRect[3]);
            this.rootSprite.setOffset(149, this.cellRect[0] + 0 * this.cellRect[2],
                    this.cellRect[1] + 3 * this.cellRect[3]);
        }
        if (this.cursorX == 9 && this.cursorY == 1) {
            if (this.placing != 0)
                this.rootSprite.setOffset(this.placing, this.bounds[0] + 1 * this.cellRect[2], this.bounds[1] + 0 * this.cellRect[3]);
            this.rootSprite.setOffset(149, this.cellRect[0] + 1 * this.cellRect[2],
                    this.cellRect[1] + 0 * this.cellRect[3]);
        }
        if (this.cursorX == 9 && this.cursorY == 2) {
            if (this.placing != 0)
                this.rootSprite.setOffset(this.placing, this.bounds[0] + 1 * this.cellRect[2], this.bounds[1] + 1 * this.cellRect[3]);
            this.rootSprite.setOffset(149, this.cellRect[0] + 1 * this.cellRect[2],
                    this.cellRect[1] + 1 * this.cellRect[3]);
        }
        if (this.cursorX == 9 && this.cursorY == 3) {
            if (this.placing != 0)
                this.rootSprite.setOffset(this.placing, this.bounds[0] + 1 * this.cellRect[2], this.bounds[1] + 2 * this.cellRect[3]);
            this.rootSprite.setOffset(149, this.cellRect[0] + 1 * this.cellRect[2],
                    this.cellRect[1] + 2 * this.cellRect[3]);
        }
        if (this.cursorX == 9 && this.cursorY == 4) {
            if (this.placing != 0)
                this.rootSprite.setOffset(this.placing, this.bounds[0] + 1 * this.cellRect[2], this.bounds[1] + 3 * this.cellRect[3]);
            this.rootSprite.setOffset(149, this.cellRect[0] + 1 * this.cellRect[2],
                    this.cellRect[1] + 3 * this.cellRect[3]);
        }
        if (this.cursorX >= 8 && this.cursorY >= 5)
            if (this.placing != 0) {
                this.rootSprite.setOffset(this.placing, this.bounds[5], this.bounds[6]);
            } else {
                this.rootSprite.setOffset(149, this.cellRect[5], this.cellRect[6]);
            }
        this.bounds = this.rootSprite.getPixelRects(12);
        // On the board, a carried piece follows the cursor, placed from sprite 12's rect (the
        // first square) by the cell step.
        if (this.cursorX < 8) {
            this.rootSprite.setOffset(149, this.originRect[0] + this.cursorX * this.originRect[2], this.originRect[1] + this.cursorY * this.originRect[3]);
            if (this.placing != 0)
                this.rootSprite.setOffset(this.placing, this.bounds[0] + this.cursorX * this.originRect[2],
                        this.bounds[1] + this.cursorY * this.originRect[3]);
        }
    }

    /**
     * Starts stage 4 with the cursor on the first tray slot and all slots free. Variant 0 clears
     * the board, picks one of the preset layouts and places its four pieces (sprites 144 to 147),
     * leaving four to place. Variant 1 clears the board and puts all eight pieces in the tray.
     */
    public void startShipPlacement() {
    	if (firstVisit) {
    		this.messageLabel.setText(strings.get(266));
    		this.messageLabel.setVisible(true);
    		firstVisit = false;
    	}
    	stateTimer = 0;
        this.cursorX = 8;
        this.cursorY = 1;
        int i;
        for (i = 0; i < 8; i++)
            this.placed[i] = false;
        switch (variant) {
            case 0:
                for (i = 0; i < this.shipGrid.length; i++) {
                    for (int sub = 0; sub < this.shipGrid.length; sub++)
                        this.shipGrid[i][sub] = 0;
                }
                for (i = 76; i < 140; i++)
                    this.rootSprite.setFrame(i, 18);
                int choice = this.random.roll(5);
                this.layoutIndex = choice;
                // Five preset layouts of four (row, column) pairs each
                int[] coords = { 
                    1, 6, 3, 7, 5, 
                    3, 7, 2, 2, 4, 
                    7, 2, 6, 5, 3, 
                    7, 0, 5, 3, 4, 
                    6, 6, 2, 0, 3, 
                    5, 4, 2, 6, 3, 
                    7, 7, 1, 1, 3, 
                    2, 5, 6, 7, 5 };
                // The chosen layout selects 8 entries, or four (row, column) pairs; for example,
                // layout 0 takes entries 0 to 7 and places pieces at (1,6), (3,7), (5,3) and
                // (7,2).
                int from = 0, to = 0;
                if (choice == 0) {
                    from = 0;
                    to = 8;
                } else if (choice == 1) {
                    from = 8;
                    to = 16;
                } else if (choice == 2) {
                    from = 16;
                    to = 24;
                } else if (choice == 3) {
                    from = 24;
                    to = 32;
                } else if (choice == 4) {
                    from = 32;
                    to = 40;
                }
                int shipCount = 4, spriteId = 144;
                // Each preset piece is entered and marked like a placed one, so the board shows
                // its blocked squares from the start.
                for (int sub = from; sub < to; sub += 2) {
                    this.shotRow = coords[sub];
                    this.shotCol = coords[sub + 1];
                    this.shipGrid[this.shotRow][this.shotCol] = 1;
                    this.bounds = this.rootSprite.getPixelRects(12);
                    this.cellRect = this.rootSprite.getPixelRects(0);
                    this.rootSprite.setOffset(spriteId, this.bounds[0] + this.shotCol * this.originRect[2], this.bounds[1] + this.shotRow * this.originRect[3]);
                    markShipNeighbours();
                    shipCount++;
                    spriteId++;
                }
                int left = 4;
                this.shipsLeft = 4;
                break;
            case 1:
            case 2:
                for (i = 0; i < this.shipGrid.length; i++) {
                    for (int sub = 0; sub < this.shipGrid.length; sub++)
                        this.shipGrid[i][sub] = 0;
                }
                for (i = 76; i < 140; i++)
                    this.rootSprite.setFrame(i, 18);
                this.placing = 0;
                this.shipsLeft = 8;
                this.originRect = this.rootSprite.getPixelRects(2);
                this.bounds = this.rootSprite.getPixelRects(3);
                // Tray: pieces 140 to 143 go in slot column 0 and 144 to 147 in column 1, one per
                // row.
                for (i = 0; i < 4; i++)
                    this.rootSprite.setOffset(140 + i, this.bounds[0], this.bounds[1] + i * this.originRect[3]);
        	
                for (i = 0; i < 4; i++)
                    this.rootSprite.setOffset(144 + i, this.bounds[0] + 1 * this.originRect[2], this.bounds[1] + i * this.originRect[3]);
        	
                break;
        }
        // In variant 0, drawShots may have set phase 3 or 4 while the presets were marked, before
        // shipsLeft was set; this assignment overrides it.
        phase = 2;
    }

    /**
     * Variant 0 restart: frees the tray, drops any piece in hand, returns pieces 140 to 143 to the
     * tray, clears the board and places the same preset layout that startShipPlacement chose, then
     * resumes phase 2.
     */
    public void restartShips() {
        int i;
        for (i = 0; i < 8; i++)
            this.placed[i] = false;
        this.placing = 0;
        this.cellRect = this.rootSprite.getPixelRects(2);
        this.bounds = this.rootSprite.getPixelRects(3);
        for (i = 0; i < 4; i++)
            this.rootSprite.setOffset(140 + i, this.bounds[0], this.bounds[1] + i * this.cellRect[3]);
        for (i = 0; i < this.shipGrid.length; i++) {
            for (int sub = 0; sub < this.shipGrid.length; sub++)
                this.shipGrid[i][sub] = 0;
        }
        for (i = 76; i < 140; i++)
            this.rootSprite.setFrame(i, 18);
        int layout = this.layoutIndex;
        // Five preset layouts of four (row, column) pairs each
        int[] coords = { 
            1, 6, 3, 7, 5, 
            3, 7, 2, 2, 4, 
            7, 2, 6, 5, 3, 
            7, 0, 5, 3, 4, 
            6, 6, 2, 0, 3, 
            5, 4, 2, 6, 3, 
            7, 7, 1, 1, 3, 
            2, 5, 6, 7, 5 };
        int from = 0, to = 0;
        if (layout == 0) {
            from = 0;
            to = 8;
        } else if (layout == 1) {
            from = 8;
            to = 16;
        } else if (layout == 2) {
            from = 16;
            to = 24;
        } else if (layout == 3) {
            from = 24;
            to = 32;
        } else if (layout == 4) {
            from = 32;
            to = 40;
        }
        int shipCount = 4, spriteId = 144;
        for (int sub = from; sub < to; sub += 2) {
            this.shotRow = coords[sub];
            this.shotCol = coords[sub + 1];
            this.shipGrid[this.shotRow][this.shotCol] = 1;
            this.bounds = this.rootSprite.getPixelRects(12);
            this.cellRect = this.rootSprite.getPixelRects(0);
            this.rootSprite.setOffset(spriteId, this.bounds[0] + this.shotCol * this.originRect[2], this.bounds[1] + this.shotRow * this.originRect[3]);
            markShipNeighbours();
            shipCount++;
            spriteId++;
        }
        int left = 4;
        this.shipsLeft = 4;
        // As in startShipPlacement, phase 2 overrides any result drawShots set while the presets
        // were marked.
        phase = 2;
    }

    /**
     * Places the carried piece on the cursor cell if canPlaceShip allows: records it, counts it,
     * moves its sprite to the cell, marks the squares it blocks, and sends the cursor back to the
     * first tray slot. On refusal nothing changes.
     */
    public void commitShip() {
        this.shotRow = this.cursorY;
        this.shotCol = this.cursorX;
        if (canPlaceShip()) {
            this.shipGrid[this.shotRow][this.shotCol] = 1;
            this.shipsLeft--;
            this.bounds = this.rootSprite.getPixelRects(12);
            this.rootSprite.setOffset(this.placing, this.bounds[0] + this.cursorX * this.originRect[2], this.bounds[1] + this.cursorY * this.originRect[3]);
            // markShipNeighbours ends in drawShots, which may set phase 3 or 4 after this
            // placement.
            markShipNeighbours();
            this.placing = 0;
            this.cursorX = 8;
            this.cursorY = 1;
        }
    }

    /**
     * Allows a square only if it is free (0) and no piece (1) lies on its row, its column or
     * either diagonal. Since markShipNeighbours already sets every such square to 2, a free square
     * normally passes; the scans check the same rule against the pieces directly. Example: with a
     * piece at (2,3), square (4,5) lies on its down-right diagonal and is refused.
     */
    public boolean canPlaceShip() {
        int sub;
        if (this.shipGrid[this.shotRow][this.shotCol] == 0) {
            for (sub = this.shotCol; sub < this.shipGrid.length; sub++) {
                if (this.shipGrid[this.shotRow][sub] == 1)
                    return false;
            }
            for (sub = this.shotCol; sub >= 0; sub--) {
                if (this.shipGrid[this.shotRow][sub] == 1)
                    return false;
            }
            for (sub = this.shotRow; sub < this.shipGrid.length; sub++) {
                if (this.shipGrid[sub][this.shotCol] == 1)
                    return false;
            }
            for (sub = this.shotRow; sub >= 0; sub--) {
                if (this.shipGrid[sub][this.shotCol] == 1)
                    return false;
            }
            // Each diagonal is walked outward from the square in one direction, stopping at the
            // board edge; the four loops cover both diagonals in both directions.
            for (sub = 0; sub < this.shipGrid.length && this.shotRow + sub < this.shipGrid.length && this.shotCol + sub < this.shipGrid.length; sub++) {
                if (this.shipGrid[this.shotRow + sub][this.shotCol + sub] == 1)
                    return false;
            }
            for (sub = 0; sub < this.shipGrid.length && this.shotRow - sub >= 0 && this.shotCol - sub >= 0; sub++) {
                if (this.shipGrid[this.shotRow - sub][this.shotCol - sub] == 1)
                    return false;
            }
            for (sub = 0; sub < this.shipGrid.length && this.shotRow + sub < this.shipGrid.length && this.shotCol - sub >= 0; sub++) {
                if (this.shipGrid[this.shotRow + sub][this.shotCol - sub] == 1)
                    return false;
            }
            for (sub = 0; sub < this.shipGrid.length && this.shotRow - sub >= 0 && this.shotCol + sub < this.shipGrid.length; sub++) {
                if (this.shipGrid[this.shotRow - sub][this.shotCol + sub] == 1)
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Marks every free square on the row, column and both diagonals of (shotRow, shotCol) as 2,
     * leaving pieces as they are, then redraws the markers and checks for an end. Example: on an
     * empty board, a piece at (0,0) blocks row 0, column 0 and the diagonal to (7,7), 21 squares
     * besides its own.
     */
    public void markShipNeighbours() {
        int sub;
        for (sub = this.shotCol; sub < this.shipGrid.length; sub++) {
            if (this.shipGrid[this.shotRow][sub] == 0)
                this.shipGrid[this.shotRow][sub] = 2;
        }
        for (sub = this.shotCol; sub >= 0; sub--) {
            if (this.shipGrid[this.shotRow][sub] == 0)
                this.shipGrid[this.shotRow][sub] = 2;
        }
        for (sub = this.shotRow; sub < this.shipGrid.length; sub++) {
            if (this.shipGrid[sub][this.shotCol] == 0)
                this.shipGrid[sub][this.shotCol] = 2;
        }
        for (sub = this.shotRow; sub >= 0; sub--) {
            if (this.shipGrid[sub][this.shotCol] == 0)
                this.shipGrid[sub][this.shotCol] = 2;
        }
        for (sub = 0; sub < this.shipGrid.length && this.shotRow + sub < this.shipGrid.length && this.shotCol + sub < this.shipGrid.length; sub++) {
            if (this.shipGrid[this.shotRow + sub][this.shotCol + sub] == 0)
                this.shipGrid[this.shotRow + sub][this.shotCol + sub] = 2;
        }
        for (sub = 0; sub < this.shipGrid.length && this.shotRow - sub >= 0 && this.shotCol - sub >= 0; sub++) {
            if (this.shipGrid[this.shotRow - sub][this.shotCol - sub] == 0)
                this.shipGrid[this.shotRow - sub][this.shotCol - sub] = 2;
        }
        for (sub = 0; sub < this.shipGrid.length && this.shotRow + sub < this.shipGrid.length && this.shotCol - sub >= 0; sub++) {
            if (this.shipGrid[this.shotRow + sub][this.shotCol - sub] == 0)
                this.shipGrid[this.shotRow + sub][this.shotCol - sub] = 2;
        }
        for (sub = 0; sub < this.shipGrid.length && this.shotRow - sub >= 0 && this.shotCol + sub < this.shipGrid.length; sub++) {
            if (this.shipGrid[this.shotRow - sub][this.shotCol + sub] == 0)
                this.shipGrid[this.shotRow - sub][this.shotCol + sub] = 2;
        }
        drawShots();
    }

    /**
     * Gives one marker sprite, from 76 upward, to each blocked square in row order, with frame 8
     * at that square. Each call re-places every marker from 76 up; blocked squares only accumulate
     * until a restart, so the markers in use match the blocked squares.
     */
    public void drawShots() {
        int spriteId = 76;
        for (int row = 0; row < this.shipGrid.length; row++) {
            for (int col = 0; col < this.shipGrid.length; col++) {
                if (this.shipGrid[row][col] == 2) {
                    this.rootSprite.setFrame(spriteId, 8);
                    this.bounds = this.rootSprite.getPixelRects(12);
                    this.rootSprite.setOffset(spriteId, this.bounds[0] + col * this.originRect[2], this.bounds[1] + row * this.originRect[3]);
                    spriteId++;
                }
            }
        }
        // The out-of-squares case is checked first and ends the game as a loss (phase 4);
        // otherwise shipsLeft reaching 0 is the solve (phase 3).
        if (isStuck()) {
            phase = 4;
        } else if (this.shipsLeft == 0) {
            phase = 3;
        }
    }

    /**
     * True when no square is free (0) while pieces remain; a piece can only go on a free square,
     * so no move is left.
     */
    public boolean isStuck() {
        for (int row = 0; row < this.shipGrid.length; row++) {
            for (int col = 0; col < this.shipGrid.length; col++) {
                if (this.shipGrid[row][col] == 0)
                    return false;
            }
        }
        if (this.shipsLeft != 0)
            return true;
        return false;
    }
}
