package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The mini-games played as a player would, in free play from the mini-game
 * menu (27, 29, 31, 33, 35): each game, the menu and back keys, and free play
 * kept out of the story. The story versions are played from their rooms.
 */
public class MiniGameTest extends GameRun
{
	/** Keys of the five pattern pads: up, left, fire (centre), right, down. */
	static final int[]		PAD_KEY		= { 14, 15, 18, 16, 17 };
	/** The buttons of the mini-game menu (scene 23), from the top: the free-play scenes they start. */
	static final int[]		MENU_ORDER	= { 27, 33, 29, 31, 35 };


	@Before
	public void newGame()
	{
		newSlot();
	}


	/**
	 * Opens mini-game {@code id} and runs frames until its board is up: a
	 * free-play game from its button in the mini-game menu, a story game as
	 * its room does.
	 */
	static PuzzleScene2 play(int id)
	{
		// Odd ids below 36 are free play, started from the mini-game menu; the rest are opened as
		// their rooms open them.
		if (id % 2 == 1 && id < 36)
		{
			open(23);
			int button = 0;
			while (MENU_ORDER[button] != id)
			{
				button++;
			}
			// The menu's buttons start at rect 1, in MENU_ORDER order.
			clickRect(Engine.screen.rootSprite.getBoundsRect(0, button + 1));
			// Waits at most 50 frames for the puzzle screen to be up and finished loading.
			for (int i = 0; i < 50 && (!(Engine.screen instanceof PuzzleScene2) || Engine.screen.loading); i++)
			{
				frames(1);
			}
		}
		else
		{
			open(id);
		}
		PuzzleScene2 game = (PuzzleScene2) Engine.screen;
		frames(2);
		// The lock (36) starts in phase 1, the others in phase 2.
		assertEquals(id == 36 ? 1 : 2, PuzzleScene2.phase);
		return game;
	}


	/** The count a goal box of the colour match shows. */
	static String goal(TextPanel label)
	{
		return caption(label, 0);
	}


	/** Presses the arrows until the game's cursor is at (x, y). */
	static void steer(PuzzleScene2 game, int x, int y)
	{
		// At most 12 presses per axis; a cursor that stops short fails the asserts instead of
		// looping.
		for (int i = 0; i < 12 && game.cursorX != x; i++)
		{
			press(game.cursorX < x ? 16 : 15);
		}
		for (int i = 0; i < 12 && game.cursorY != y; i++)
		{
			press(game.cursorY < y ? 17 : 14);
		}
		assertEquals(x, game.cursorX);
		assertEquals(y, game.cursorY);
	}


	// ---- colour match ----

	/**
	 * Lays a board without a run on the colour match, rows from the top, one
	 * letter a colour (A-E = frames 0, 2, 3, 5, 7); '.' keeps the background.
	 * The background repeats B, D, E so that no three meet, even after a fall.
	 */
	static void matchBoard(PuzzleScene2 game, String[] rows)
	{
		int[] colour = { 0, 2, 3, 5, 7 };
		for (int y = 0; y < 8; y++)
		{
			for (int x = 0; x < 8; x++)
			{
				char c = y < rows.length && x < rows[y].length() ? rows[y].charAt(x) : '.';
				// Cell (0, 0) with '.' takes "BDE".charAt(0) = 'B', which is frame 2; along a row
				// the background runs B D E B D E.
				game.grid[x][y] = c == '.' ? colour["BDE".charAt((x + y) % 3) - 'A'] : colour[c - 'A'];
			}
		}
	}


	/** The bottom rows: swapping (2,6) down makes A A A A on the last row. */
	static final String[]	FOUR_IN_A_ROW	= { "", "", "", "", "", "", "..AC", "AACAC" };


	/** Picks gem (x, y) and swaps it with the one below, with the keys. */
	static void swapDown(PuzzleScene2 game, int x, int y)
	{
		steer(game, x, y);
		press(18);
		press(17);
		press(18);
	}


	// ---- pattern ----

	/** Watches the demonstration and returns the pads that lit, in order. */
	static int[] watch(PuzzleScene2 game)
	{
		int[] seen = new int[20];
		int count = 0;
		int before = -1;
		// Stops once the demonstration step reaches the round's length, or after 1000 frames.
		for (int i = 0; i < 1000 && game.step < game.roundLength; i++)
		{
			frames(1);
			int lit = -1;
			for (int pad = 0; pad < 5; pad++)
			{
				// A pad frame of 10 or more means the pad is lit.
				if (game.rootSprite.getFrame(17 + pad) >= 10)
				{
					lit = pad;
				}
			}
			// A pad counts only when it lights after a frame with none lit, so the same pad twice,
			// as 4, 4, is seen twice because the pads go dark between flashes.
			if (lit != -1 && before == -1)
			{
				seen[count++] = lit;
			}
			before = lit;
		}
		int[] pads = new int[count];
		System.arraycopy(seen, 0, pads, 0, count);
		return pads;
	}


	static void repeat(int[] pads)
	{
		for (int i = 0; i < pads.length; i++)
		{
			press(PAD_KEY[pads[i]]);
		}
	}


	/** Makes the next round the last one, with pattern {@code pads}, shown from its start. */
	static void lastRound(PuzzleScene2 game, int[] pads)
	{
		// Round 5 makes the next round won the last one; step, timer and input index at 0 replay
		// the demonstration from its start.
		game.round = 5;
		game.roundLength = pads.length;
		System.arraycopy(pads, 0, game.pattern, 0, pads.length);
		game.step = 0;
		game.animTimer = 0;
		game.inputIndex = 0;
	}


	// ---- pegs ----

	/** Leaves pegs only at the given (x, y) pairs. */
	static void pegs(PuzzleScene2 game, int[] xy)
	{
		for (int x = 0; x < 7; x++)
		{
			for (int y = 0; y < 7; y++)
			{
				// Cells marked -1 are off the board and stay so.
				if (game.shapeGrid[x][y] != -1)
				{
					game.shapeGrid[x][y] = 0;
				}
			}
		}
		for (int i = 0; i < xy.length; i += 2)
		{
			game.shapeGrid[xy[i]][xy[i + 1]] = 1;
		}
	}


	/** Picks peg (x, y) and jumps it to (toX, toY), with the keys. */
	static void jump(PuzzleScene2 game, int x, int y, int toX, int toY)
	{
		steer(game, x, y);
		press(18);
		steer(game, toX, toY);
		press(18);
	}


	static int pegCount(PuzzleScene2 game)
	{
		int count = 0;
		// Sprites 51 to 99 are the 7 by 7 holes; -1 is off the board and 18 an empty hole.
		for (int slot = 51; slot < 100; slot++)
		{
			count += game.board2.getFrame(slot) != 18 && game.board2.getFrame(slot) != -1 ? 1 : 0;
		}
		return count;
	}


	// ---- code breaker ----

	/** Puts the colours of {@code codes} in the next row, with the keys. */
	static void guess(PuzzleScene2 game, int[] codes)
	{
		for (int i = 0; i < codes.length; i++)
		{
			// Variant 0 has a one-column palette; the other lays the colours three to a column:
			// colour 5 is at (1, 2).
			if (PuzzleScene2.variant == 0)
			{
				steer(game, 0, codes[i]);
			}
			else
			{
				steer(game, codes[i] / 3, codes[i] % 3);
			}
			press(18);
		}
	}


	/** The first peg slot of the rows: one set of 4 per row. */
	static int firstPeg()
	{
		return PuzzleScene2.variant == 0 ? 25 : 33;
	}


	/** The first pin slot of the rows. */
	static int firstPin()
	{
		return PuzzleScene2.variant == 0 ? 73 : 97;
	}


	// ---- eight pieces ----

	/** Takes the tray piece at tray cell (trayX, trayY) and puts it at (col, row), with the keys. */
	static void place(PuzzleScene2 game, int trayX, int trayY, int col, int row)
	{
		steer(game, trayX, trayY);
		press(18);
		steer(game, col, row);
		press(18);
	}


	/** The free squares' completion of the board: one column per row, -1 for the rows that have a piece. */
	static int[] solve(int[][] board, int row, int[] cols)
	{
		// Backtracking over the rows; cols is filled in place and returned, or null when no column
		// fits a row.
		if (row == 8)
		{
			return cols;
		}
		if (rowHasPiece(board, row))
		{
			cols[row] = -1;
			return solve(board, row + 1, cols);
		}
		for (int col = 0; col < 8; col++)
		{
			boolean free = board[row][col] == 0;
			for (int r = 0; r < row && free; r++)
			{
				// A column is free when no column chosen above shares it or a diagonal with it;
				// rows marked -1 are skipped.
				free = cols[r] == -1 || (cols[r] != col && Math.abs(cols[r] - col) != row - r);
			}
			if (free)
			{
				cols[row] = col;
				if (solve(board, row + 1, cols) != null)
				{
					return cols;
				}
			}
		}
		return null;
	}


	static boolean rowHasPiece(int[][] board, int row)
	{
		for (int col = 0; col < 8; col++)
		{
			if (board[row][col] == 1)
			{
				return true;
			}
		}
		return false;
	}


	/**
	 * Wins the game on the screen: the board is set one move from the end
	 * through the screen's fields, and that move is played with the keys.
	 */
	static void win(PuzzleScene2 game)
	{
		switch (PuzzleScene2.stage)
		{
			case 0:
				matchBoard(game, FOUR_IN_A_ROW);
				game.goalA = 2;
				// With the other goals at 0, the 2 taken off goal A by the run of four are all
				// that is left.
				game.goalB = game.goalC = game.goalD = game.goalE = 0;
				swapDown(game, 2, 6);
				break;
			case 1:
				lastRound(game, new int[] { 4, 0, 3, 1, 2, 2, 1, 4 });
				repeat(watch(game));
				break;
			case 2:
				// Two pegs and one jump leave a single peg, which wins.
				pegs(game, new int[] { 3, 3, 3, 4 });
				jump(game, 3, 3, 3, 5);
				break;
			case 3:
				game.secretCode = new int[] { 2, 0, 3, 1 };
				guess(game, game.secretCode);
				break;
			case 4:
				int[] cols = solve(game.shipGrid, 0, new int[8]);
				int piece = 0;
				for (int row = 0; row < 8; row++)
				{
					if (cols[row] != -1)
					{
						place(game, 8 + piece / 4, 1 + piece % 4, cols[row], row);
						piece++;
					}
				}
				break;
		}
	}


	// =====================================================================
	// free play

	@Test
	public void colourMatchIsPlayedWithTheKeysAndStartsAgainOnceWon() throws Exception
	{
		PuzzleScene2 game = play(27);
		assertTrue(says(game.messageLabel, 262));
		int[] cell = game.board.getPixelRects(1);
		// Right moves the cursor sprite 141 one cell width; fire puts the pick marker 142 on it,
		// and fire again parks it at -500.
		int x = game.board.getOffsetX(141);
		press(16);
		assertEquals(x + cell[2], game.board.getOffsetX(141));
		press(18);
		assertEquals(game.board.getOffsetX(141), game.board.getOffsetX(142));
		press(18);
		assertEquals(-500, game.board.getOffsetX(142));
		// a board dealt from a fixed seed, so that no run left on it by chance counts after the win
		game.random = new Dice(1);
		win(game);
		frames(3);
		assertEquals(3, PuzzleScene2.phase);
		assertTrue(says(game.messageLabel, 44));
		assertEquals("0", goal(game.labelA));
		frames(100);
		assertEquals(2, PuzzleScene2.phase);
		assertEquals("12", goal(game.labelA));
		assertEquals("12", goal(game.labelE));
	}


	@Test
	public void patternIsWatchedThenRepeatedWithTheArrowsAndFireAndStartsAgainOnceWon() throws Exception
	{
		PuzzleScene2 game = play(29);
		assertTrue(says(game.messageLabel, 263));
		int[] pads = { 0, 1, 2, 3, 4, 4, 2, 0 };
		lastRound(game, pads);
		assertArrayEquals(pads, watch(game));
		for (int i = 0; i < 5; i++)
		{
			// pads[i] is i for the first five, so pad i must light (sprite 17 + i) while its key
			// is held.
			Director.instance.keyDown(PAD_KEY[pads[i]]);
			frames(1);
			assertTrue(game.rootSprite.getFrame(17 + i) >= 10);
			Director.instance.keyUp(PAD_KEY[pads[i]]);
			frames(1);
		}
		// The last three pads 4, 2, 0 pressed with down, fire and up, the keys of PAD_KEY.
		press(17);
		press(18);
		press(14);
		frames(3);
		assertEquals(3, PuzzleScene2.phase);
		assertTrue(says(game.messageLabel, 44));
		assertEquals(4, game.rootSprite.getFrame(11));
		frames(50);
		assertEquals(2, PuzzleScene2.phase);
		// A win starts the pattern again from round 1 with no round light on.
		assertEquals(1, game.round);
		assertEquals(18, game.rootSprite.getFrame(11));
	}


	@Test
	public void pegsJumpWithTheKeysAndANewShapeComesOnceOnePegIsLeft() throws Exception
	{
		PuzzleScene2 game = play(31);
		assertTrue(says(game.messageLabel, 264));
		int[] hole = game.board2.getPixelRects(1);
		int x = game.board2.getOffsetX(101);
		press(16);
		assertEquals(x + hole[2], game.board2.getOffsetX(101));

		pegs(game, new int[] { 3, 3, 3, 4 });
		steer(game, 3, 3);
		press(18);
		assertEquals(game.board2.getOffsetX(101), game.board2.getOffsetX(102));
		assertEquals(game.board2.getOffsetY(101), game.board2.getOffsetY(102));
		steer(game, 3, 5);
		press(18);
		frames(3);
		assertEquals(1, pegCount(game));
		assertEquals(3, PuzzleScene2.phase);
		assertTrue(says(game.messageLabel, 44));
		frames(100);
		assertEquals(2, PuzzleScene2.phase);
		frames(1);
		assertTrue(pegCount(game) >= 12);
	}


	@Test
	public void codeIsEnteredWithThePaletteAndANewCodeComesOnceFound() throws Exception
	{
		PuzzleScene2 game = play(33);
		assertTrue(says(game.messageLabel, 265));
		int[] cell = game.rootSprite.getPixelRects(2);
		int y = game.rootSprite.getOffsetY(161);
		// Down then fire enters colour 1, the first of the code; guess enters the other three.
		game.secretCode = new int[] { 1, 3, 5, 0 };
		press(17);
		assertEquals(y + cell[3], game.rootSprite.getOffsetY(161));
		press(18);
		assertEquals(game.mapTile(1), game.rootSprite.getFrame(33));
		guess(game, new int[] { 3, 5, 0 });
		frames(3);
		for (int pin = 0; pin < 4; pin++)
		{
			assertTrue(game.rootSprite.getFrame(97 + pin) >= 10 && game.rootSprite.getFrame(97 + pin) <= 13);
		}
		assertEquals(3, PuzzleScene2.phase);
		assertTrue(says(game.messageLabel, 44));
		frames(100);
		assertEquals(2, PuzzleScene2.phase);
		assertEquals(18, game.rootSprite.getFrame(33));
		assertEquals(14, game.rootSprite.getFrame(97));
	}


	@Test
	public void eightPiecesArePlacedFromTheTrayAndTheBoardEmptiesOnceWon() throws Exception
	{
		PuzzleScene2 game = play(35);
		assertTrue(says(game.messageLabel, 266));
		int[] tray = game.rootSprite.getPixelRects(2);
		int y = game.rootSprite.getOffsetY(149);
		press(17);
		assertEquals(y + tray[3], game.rootSprite.getOffsetY(149));
		press(14);
		press(18);
		assertEquals(140, game.placing);
		int[] square = game.rootSprite.getPixelRects(1);
		int x = game.rootSprite.getOffsetX(140);
		press(16);
		assertEquals(x + square[2], game.rootSprite.getOffsetX(140));

		int[] cols = { 0, 4, 7, 5, 2, 6, 1, 3 };
		// The piece is already held from the fire press above, so only the square is chosen.
		steer(game, cols[0], 0);
		press(18);
		for (int i = 1; i < 8; i++)
		{
			place(game, 8 + i / 4, 1 + i % 4, cols[i], i);
		}
		frames(3);
		assertEquals(3, PuzzleScene2.phase);
		assertTrue(says(game.messageLabel, 44));
		frames(100);
		assertEquals(2, PuzzleScene2.phase);
		assertEquals(8, game.shipsLeft);
		int[] firstCell = game.rootSprite.getPixelRects(3);
		assertEquals(firstCell[0], game.rootSprite.getOffsetX(140));
		assertEquals(firstCell[1], game.rootSprite.getOffsetY(140));
	}


	@Test
	public void backKeyLeavesFreePlayForTheMiniGameMenuAndAStoryGameForItsRoom() throws Exception
	{
		play(27);
		press(12);
		assertEquals(23, MenuTest.mode());
		// Set before the lock opens; its back key returns to the story room, not the menu.
		SaveData.stateCounter = 7;
		play(36);
		press(12);
		assertTrue(Engine.screen instanceof TutorialScene);
	}


	@Test
	public void menuKeyOpensTheMenuWhoseHelpExplainsTheGameAndWhoseExitLeadsToTheMainMenu() throws Exception
	{
		PuzzleScene2 game = null;
		for (int stage = 0; stage < 5; stage++)
		{
			// Stages 0 to 4 are scenes 27, 29, 31, 33, 35; the help of stage s is text 262 + s.
			game = play(27 + 2 * stage);
			press(13);
			frames(12);
			assertTrue(game.menuSprite.isVisible());
			clickRect(game.menuSprite.getBoundsRect(0, 4));
			assertFalse(game.menuSprite.isVisible());
			assertTrue("help of stage " + stage, says(game.infoLabel, 262 + stage));
			press(18);
			assertFalse(game.infoLabel.isVisible());
		}
		press(13);
		frames(12);
		// Rect 5 of the game menu is the exit.
		clickRect(game.menuSprite.getBoundsRect(0, 5));
		frames(1);
		assertEquals(1, MenuTest.mode());
	}


	// =====================================================================
	// free play keeps out of the story

	@Test
	public void freePlayWinStartsANewGameWhateverStoryIsInMemory()
	{
		// the story state each game's story version rewards
		int[][] story = { { 1, 1 }, { 12, 9 }, { 101, 8 }, { 16, 5 }, { 16, 6 } };
		for (int stage = 0; stage < 5; stage++)
		{
			SaveData.stateA = story[stage][0];
			SaveData.stateCounter = story[stage][1];
			// Checked through newItem and stateA: a free-play win changes neither.
			SaveData.scoreD = 3;
			PuzzleScene2 game = play(27 + 2 * stage);
			win(game);
			// Longer than the 100 frames the win message takes, so the game is back in play.
			frames(110);
			assertTrue("stage " + stage, Engine.screen == game);
			assertEquals(2, PuzzleScene2.phase);
			assertEquals(0, SaveData.newItem);
			assertEquals(story[stage][0], SaveData.stateA);
		}
	}
}
