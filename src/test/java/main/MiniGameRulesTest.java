/*
 * Plays the mini-games of scenes 27 to 36 through MiniGameTest's static helpers, fixing outcomes
 * by writing PuzzleScene2 fields such as random, secretCode, rowIndex or guessesLeft before
 * playing. Results are read from sprite frames on the scene's layers and from the static
 * PuzzleScene2.phase, which these tests expect at 2 during play, 3 after a win and 4 after a loss.
 * The tests of 32 to 35 loop over scene ids to check both variants of a game, and the lock tests
 * use LOCK_CODE with tapLockKey.
 */
package main;

import static main.MiniGameTest.FOUR_IN_A_ROW;
import static main.MiniGameTest.PAD_KEY;
import static main.MiniGameTest.firstPeg;
import static main.MiniGameTest.firstPin;
import static main.MiniGameTest.goal;
import static main.MiniGameTest.guess;
import static main.MiniGameTest.jump;
import static main.MiniGameTest.matchBoard;
import static main.MiniGameTest.pegCount;
import static main.MiniGameTest.pegs;
import static main.MiniGameTest.place;
import static main.MiniGameTest.play;
import static main.MiniGameTest.repeat;
import static main.MiniGameTest.steer;
import static main.MiniGameTest.swapDown;
import static main.MiniGameTest.watch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The rules of the six mini-games of scenes 26-36, played through the keys and the pointer. */
public class MiniGameRulesTest extends GameRun
{
	@Before
	public void newGame()
	{
		newSlot();
	}


	/** The gem sprite of cell (x, y) of the colour match. */
	static int gem(PuzzleScene2 game, int x, int y)
	{
		// Gems sit in an 8-wide grid from sprite 67: cell (5, 2) is sprite 67 + 16 + 5 = 88.
		return game.board.getFrame(67 + y * 8 + x);
	}


	/** The peg sprite of hole (x, y) shows a peg. */
	static boolean peg(PuzzleScene2 game, int x, int y)
	{
		// Holes sit in a 7-wide grid from sprite 51, and frame 18 marks an empty hole: (3, 3) is
		// sprite 75.
		return game.board2.getFrame(51 + y * 7 + x) != 18;
	}


	// ---- colour match ----

	@Test
	public void swapThatMakesNoRunIsTakenBack() throws Exception
	{
		PuzzleScene2 game = play(27);
		matchBoard(game, FOUR_IN_A_ROW);
		frames(6);
		int left = gem(game, 5, 2);
		int right = gem(game, 6, 2);
		// Swapping (5, 2) with its right neighbour forms no run on this board, so both gems return
		// and goals A and B stay at 12.
		steer(game, 5, 2);
		press(18);
		press(16);
		press(18);
		frames(6);
		assertEquals(left, gem(game, 5, 2));
		assertEquals(right, gem(game, 6, 2));
		assertEquals("12", goal(game.labelA));
		assertEquals("12", goal(game.labelB));
	}


	@Test
	public void runOfFourClearsAndCountsTwoThenTheFallMakesARunOfThreeThatCountsOne() throws Exception
	{
		PuzzleScene2 game = play(27);
		// Rolls 0, 1, 2, ... modulo n, so the gems that fall in are fixed and the cascade plays
		// the same each run.
		game.random = new Dice()
		{
			int next;


			public int roll(int n)
			{
				return next++ % n;
			}
		};
		matchBoard(game, FOUR_IN_A_ROW);
		frames(6);
		assertEquals("12", goal(game.labelA));
		// The swap makes a run of four that takes goal A from 12 to 10; 60 frames later the fall
		// makes a run of three that takes C to 11 and leaves B, D and E at 12.
		swapDown(game, 2, 6);
		assertEquals("10", goal(game.labelA));
		assertEquals("12", goal(game.labelC));
		frames(60);
		assertEquals("10", goal(game.labelA));
		assertEquals("11", goal(game.labelC));
		assertEquals("12", goal(game.labelB));
		assertEquals("12", goal(game.labelD));
		assertEquals("12", goal(game.labelE));
		for (int x = 0; x < 5; x++)
		{
			assertTrue(gem(game, x, 7) != 0 && gem(game, x, 7) != 3);
		}
	}


	// ---- pattern ----

	@Test
	public void patternGrowsByOnePadEachRoundAndFiveRoundsWin()
	{
		PuzzleScene2 game = play(29);
		for (int round = 1; round <= 5; round++)
		{
			int[] pads = watch(game);
			// Round r shows 3 + r pads, 4 in round 1 and 8 in round 5; lights 7 to 6 + r show
			// frame 4, and light 11 lights only after round 5, which wins with phase 3.
			assertEquals(3 + round, pads.length);
			repeat(pads);
			for (int light = 0; light < round; light++)
			{
				assertEquals(4, game.rootSprite.getFrame(7 + light));
			}
			assertEquals(round < 5 ? 18 : 4, game.rootSprite.getFrame(11));
		}
		assertEquals(3, PuzzleScene2.phase);
	}


	@Test
	public void wrongPadFlashesTheLightsAndStartsAgainFromTheFirstRound()
	{
		PuzzleScene2 game = play(29);
		repeat(watch(game));
		assertEquals(4, game.rootSprite.getFrame(7));
		int[] pads = watch(game);
		// (pads[0] + 1) % 5 is always a different pad from the first one shown, so this press is a
		// sure miss.
		press(PAD_KEY[(pads[0] + 1) % 5]);
		for (int light = 7; light < 12; light++)
		{
			assertEquals(1, game.rootSprite.getFrame(light));
		}
		frames(65);
		assertEquals(18, game.rootSprite.getFrame(7));
		assertEquals(4, watch(game).length);
	}


	// ---- pegs ----

	@Test
	public void pegJumpsOnlyOverAPegIntoAHoleInEachDirection()
	{
		PuzzleScene2 game = play(31);
		// For each direction the peg at (3, 3) meets three boards: a hole between (refused, and
		// sprite 102 parked at x -500), a peg on the target (refused, four pegs stay), then a peg
		// between and a hole beyond (the jump leaves two). Direction 0 jumps from (3, 3) over (4,
		// 3) to (5, 3).
		int[][] step = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
		for (int d = 0; d < 4; d++)
		{
			int midX = 3 + step[d][0];
			int midY = 3 + step[d][1];
			int toX = 3 + 2 * step[d][0];
			int toY = 3 + 2 * step[d][1];
			pegs(game, new int[] { 3, 3, 0, 2 });
			jump(game, 3, 3, toX, toY);
			assertTrue("over a hole, direction " + d, pegCount(game) == 2 && peg(game, 3, 3));
			assertEquals(-500, game.board2.getOffsetX(102));
			pegs(game, new int[] { 3, 3, midX, midY, toX, toY, 0, 2 });
			jump(game, 3, 3, toX, toY);
			assertEquals("onto a peg, direction " + d, 4, pegCount(game));
			pegs(game, new int[] { 3, 3, midX, midY, 0, 2 });
			jump(game, 3, 3, toX, toY);
			assertTrue("jump, direction " + d, pegCount(game) == 2 && !peg(game, 3, 3) && !peg(game, midX, midY) && peg(game, toX, toY));
		}
		assertEquals(2, PuzzleScene2.phase);
	}


	@Test
	public void buttonSetsANewShape()
	{
		PuzzleScene2 game = play(31);
		// Pressing the button at (5, 5) replaces the three-peg board with a new shape of at least
		// 12 pegs.
		pegs(game, new int[] { 2, 2, 3, 2, 3, 3 });
		frames(1);
		assertEquals(3, pegCount(game));
		steer(game, 5, 5);
		press(18);
		frames(1);
		assertTrue(pegCount(game) >= 12);
		assertEquals(2, PuzzleScene2.phase);
	}


	// ---- code breaker ----

	@Test
	public void pinsShowExactPlacesFirstThenColoursInTheWrongPlaceEachPegCountedOnce()
	{
		for (int id = 32; id <= 33; id++)
		{
			PuzzleScene2 game = play(id);
			// Secret 0,1,2,2 against guess 2,1,0,0: position 1 is exact (frames 10 to 13); the 2
			// and one 0 match colours elsewhere (frames 6 to 9); the second 0 has no unused 0 in
			// the secret, so the last pin stays frame 14.
			game.secretCode = new int[] { 0, 1, 2, 2 };
			guess(game, new int[] { 2, 1, 0, 0 });
			int pin = firstPin();
			assertTrue("exact, " + id, game.rootSprite.getFrame(pin) >= 10 && game.rootSprite.getFrame(pin) <= 13);
			for (int i = 1; i < 3; i++)
			{
				assertTrue("colour only, " + id, game.rootSprite.getFrame(pin + i) >= 6 && game.rootSprite.getFrame(pin + i) <= 9);
			}
			assertEquals(14, game.rootSprite.getFrame(pin + 3));
			assertEquals(game.mapTile(2), game.rootSprite.getFrame(firstPeg()));
			assertEquals(2, PuzzleScene2.phase);
		}
	}


	@Test
	public void lastGuessWinsWhenRightAndLosesWhenWrong() throws Exception
	{
		for (int id = 32; id <= 33; id++)
		{
			for (int right = 1; right >= 0; right--)
			{
				PuzzleScene2 game = play(id);
				game.secretCode = new int[] { 1, 0, 2, 1 };
				// Setting rowIndex and one guess left makes the next guess the last: right gives
				// phase 3 and message 44, wrong gives phase 4 and message 8, and 100 frames later
				// play is back at phase 2.
				game.rowIndex = id == 32 ? 11 : 15;
				game.guessesLeft = 1;
				guess(game, right == 1 ? game.secretCode : new int[] { 0, 1, 2, 1 });
				frames(3);
				assertEquals("scene " + id, right == 1 ? 3 : 4, PuzzleScene2.phase);
				assertTrue(says(game.messageLabel, right == 1 ? 44 : 8));
			}
		}
		frames(100);
		assertEquals(2, PuzzleScene2.phase);
	}


	// ---- eight pieces ----

	@Test
	public void pieceGoesOnlyOnASquareNoOtherPieceTakesAlongARowColumnOrDiagonal()
	{
		PuzzleScene2 game = play(35);
		// After a piece at (3, 3), every refused square shares its row, column or a diagonal, and
		// a refusal keeps the piece held (placing 141) and the cursor where it is; (4, 5) is free,
		// so the piece lands and the cursor returns to tray column 8.
		place(game, 8, 1, 3, 3);
		assertEquals(7, game.shipsLeft);
		steer(game, 8, 2);
		press(18);
		int[][] refused = { { 3, 3 }, { 6, 3 }, { 0, 3 }, { 3, 6 }, { 3, 0 }, { 5, 5 }, { 1, 1 }, { 1, 5 }, { 5, 1 } };
		for (int i = 0; i < refused.length; i++)
		{
			steer(game, refused[i][0], refused[i][1]);
			press(18);
			assertEquals(141, game.placing);
			assertEquals(refused[i][0], game.cursorX);
		}
		steer(game, 4, 5);
		press(18);
		assertEquals(0, game.placing);
		assertEquals(6, game.shipsLeft);
		assertEquals(8, game.cursorX);
	}


	@Test
	public void boardLeftWithoutAFreeSquareIsLostAndStartsEmptyAgain() throws Exception
	{
		PuzzleScene2 game = play(35);
		int[][] pieces = { { 0, 0 }, { 2, 1 }, { 4, 2 }, { 1, 3 }, { 3, 4 } };
		for (int i = 0; i < pieces.length; i++)
		{
			// Tray slots run down column 8 rows 1 to 4, then column 9 row 1 for the fifth piece;
			// after four pieces play goes on, and the fifth leaves no free square, which loses
			// with message 8 and then starts empty with 8 pieces.
			place(game, 8 + i / 4, 1 + i % 4, pieces[i][0], pieces[i][1]);
			if (i == 3)
			{
				assertEquals(2, PuzzleScene2.phase);
			}
		}
		frames(3);
		assertEquals(4, PuzzleScene2.phase);
		assertTrue(says(game.messageLabel, 8));
		frames(100);
		assertEquals(2, PuzzleScene2.phase);
		assertEquals(8, game.shipsLeft);
	}


	@Test
	public void trayCursorStopsAtItsEndsAndItsButtonStartsTheBoardAgainFromThePresetInTheStoryAndEmptyInFreePlay()
	{
		for (int id = 34; id <= 35; id++)
		{
			PuzzleScene2 game = play(id);
			// Key 14 at the tray's top leaves cursorY at 1, and two downs from row 4 stop at 5,
			// the button.
			press(14);
			assertEquals(1, game.cursorY);
			int[][] start = new int[8][];
			for (int row = 0; row < 8; row++)
			{
				start[row] = (int[]) game.shipGrid[row].clone();
			}
			// solve gives a column per row; -1 for row 0 means it has no free square, so row 1 is
			// used instead.
			int[] cols = MiniGameTest.solve(game.shipGrid, 0, new int[8]);
			int row = cols[0] != -1 ? 0 : 1;
			place(game, 8, 1, cols[row], row);
			assertEquals(id == 34 ? 3 : 7, game.shipsLeft);
			steer(game, 8, 4);
			press(17);
			press(17);
			assertEquals(5, game.cursorY);
			int[] button = game.rootSprite.getPixelRects(2);
			assertEquals(button[5], game.rootSprite.getOffsetX(149));
			assertEquals(button[6], game.rootSprite.getOffsetY(149));
			press(18);
			frames(1);
			// The button restores the starting grid: 4 pieces left in story scene 34, 8 in free
			// play 35, with sprite 140 back on the first cell.
			assertEquals(id == 34 ? 4 : 8, game.shipsLeft);
			for (int r = 0; r < 8; r++)
			{
				assertArrayEquals(start[r], game.shipGrid[r]);
			}
			int[] firstCell = game.rootSprite.getPixelRects(3);
			assertEquals(firstCell[0], game.rootSprite.getOffsetX(140));
			assertEquals(firstCell[1], game.rootSprite.getOffsetY(140));
		}
	}


	@Test
	public void buttonPressedWhileHoldingAPiecePutsItBackInTheTray()
	{
		PuzzleScene2 game = play(34);
		// The first press picks up a piece (placing 140); pressing on the button at (8, 5) puts it
		// back, and picking from (8, 1) again moves the cursor to x 3.
		press(18);
		assertEquals(140, game.placing);
		steer(game, 7, 5);
		steer(game, 8, 5);
		press(18);
		assertEquals(0, game.placing);
		steer(game, 8, 1);
		press(18);
		assertEquals(140, game.placing);
		assertEquals(3, game.cursorX);
	}


	// ---- lock ----

	/** The symbols of the lock, in the order they are tapped. */
	static final int[]	LOCK_CODE	= { 7, 3, 6, 2, 4 };


	/** Taps key {@code key} with the pointer and waits until its symbol has landed. */
	static void tapLockKey(PuzzleScene2 game, int key)
	{
		// Key k's bounds rect is layer 3 + k of board3; selected takes the key at once, then
		// reaches 9 or more when the symbol has landed.
		clickRect(game.board3.getBoundsRect(3 + key, 0));
		assertEquals(key, game.selected);
		for (int i = 0; i < 100 && game.selected < 9; i++)
		{
			timed(1);
		}
		assertTrue(game.selected >= 9);
	}


	@Test
	public void lockRefusesEveryCodeWithOneSymbolWrongAndResetEmptiesTheSlots()
	{
		SaveData.stateCounter = 7;
		SaveData.scoreF = 4;
		PuzzleScene2 game = play(36);
		// Five passes, each with key 0 in a different position; after each full entry all slots 23
		// to 27 are blank again, the scene stays up and scoreF stays 4.
		for (int wrong = 0; wrong < 5; wrong++)
		{
			for (int i = 0; i < 5; i++)
			{
				tapLockKey(game, i == wrong ? 0 : LOCK_CODE[i]);
			}
			for (int slot = 23; slot < 28; slot++)
			{
				assertEquals("symbol " + wrong + " wrong", 18, game.board3.getFrame(slot));
			}
		}
		frames(2);
		assertTrue(Engine.screen == game);
		assertEquals(4, SaveData.scoreF);

		tapLockKey(game, LOCK_CODE[0]);
		tapLockKey(game, LOCK_CODE[1]);
		assertEquals(LOCK_CODE[1], game.board3.getFrame(24));
		// Rect 1 of layer 2 is reset: it clears two entered symbols, and the next key lands in
		// slot 23.
		clickRect(game.board3.getBoundsRect(2, 1));
		for (int slot = 23; slot < 28; slot++)
		{
			assertEquals(18, game.board3.getFrame(slot));
		}
		tapLockKey(game, 5);
		assertEquals(5, game.board3.getFrame(23));
	}
}
