/*
 * Each rule test sets the story state in SaveData, enters one room and checks what a drop, tap or
 * key press changes. The long test plays instead from the main menu's new game, with only the
 * middle of the story set by hand. Drops, prompts and saving come from LastRoomsTest's helpers.
 * Because longText swaps Game.strings for a changed table, setLanguage runs after every test.
 */
package main;

import static main.LastRoomsTest.drop;
import static main.LastRoomsTest.dropOn;
import static main.LastRoomsTest.dropOnGuide;
import static main.LastRoomsTest.leave;
import static main.LastRoomsTest.prompt;
import static main.LastRoomsTest.saveFromMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The ending (the hall's finale, its mini-game 26, the ending text 147, the main menu) played from a new
 * slot, and the rules it rests on: the exhibits' unlocks, the gate lock's tile count, GameScreen's story
 * counter and Guide count, room 18's bag page and shelf, and room 21's dialogue.
 */
public class EndingTest extends GameRun
{
	/**
	 * EXHIBITS and UNLOCKS run in parallel, ten each: dropping EXHIBITS[i] in the hall sets
	 * SaveData.unlocks[UNLOCKS[i]]. For example, item 22 at index 3 sets unlock 7. Unlocks 0-9
	 * each appear once.
	 */
	static final int[]	EXHIBITS	= { 19, 20, 21, 22, 23, 25, 26, 27, 28, 29 };
	static final int[]	UNLOCKS		= { 9, 6, 8, 7, 3, 4, 5, 1, 2, 0 };


	@Before
	public void newGame()
	{
		newSlot();
	}


	@After
	public void englishTexts()
	{
		// This runs even after a failed test, so a table changed by longText does not reach the
		// next test.
		Game.instance.setLanguage(20480);
	}


	/** The language's texts with string {@code id} made long enough to need scrolling. */
	static void longText(int id)
	{
		// The lines are read again from the language file, so the table built here holds every
		// other text unchanged.
		Vector lines = Resources.readLines(Game.language);
		String text = Game.strings.get(id);
		StringBuffer line = new StringBuffer(id + " " + text);
		for (int i = 0; i < 8; i++)
		{
			line.append(' ').append(text);
		}
		// The new line "id text text ..." (the text nine times) is added after the original one;
		// StringTable fills its array in line order, so this later line replaces string id.
		lines.addElement(line.toString());
		Game.strings = new StringTable(lines);
	}


	/** Reads the hall's lines in turn, each in the prompt or the dialogue box, going on with fire. */
	static void read(int... ids)
	{
		for (int i = 0; i < ids.length; i++)
		{
			// One frame with the clock moving lets the next line come up before the box is
			// checked.
			timed(1);
			// A hall line shows either in the prompt, while it is visible, or in the room's
			// dialogue box.
			TextPanel box = prompt().isVisible() ? prompt() : room().talk;
			assertTrue("line " + ids[i], says(box, ids[i]));
			// Up to 40 fire presses scroll a long line to its bottom; the extra press after the
			// loop goes on to the next line.
			for (int j = 0; j < 40 && !box.atBottom(); j++)
			{
				press(18);
			}
			press(18);
		}
	}


	@Test
	public void newGameIsPlayedThroughSaveAndContinueToTheHallsFinaleTheEndingTextAndTheMainMenu()
	{
		// These are the same first steps as continueSlot, but two fire presses follow instead,
		// which start a new game in slot 0 and open a DialogScreen.
		mainMenuButton(0);
		press(15);
		press(15);
		press(18);
		press(18);
		settle();
		assertTrue(Engine.screen instanceof DialogScreen);
		// Fire is pressed until the dialogue hands over to ItemShopScreen. The bound of 100 tries
		// makes a stuck story fail at the assertions instead of looping forever.
		for (int i = 0; i < 100 && !(Engine.screen instanceof ItemShopScreen); i++)
		{
			press(18);
			settle();
		}
		for (int i = 0; i < 40 && SaveData.stateA == 0; i++)
		{
			press(18);
		}
		assertEquals(1, SaveData.stateA);
		// the state just before the finale: the gate open, the Guide served, the ten exhibits in the bag, in room 17
		SaveData.stateCounter = 7;
		SaveData.stateA = 30;
		SaveData.scoreF = 6;
		SaveData.stateB = 5;
		putInBag(EXHIBITS);
		// The state is saved through the menu. stateA and the first bag cell are then cleared, so
		// only the reload by continueSlot can bring them back.
		saveFromMenu();
		SaveData.stateA = 0;
		SaveData.stateCounters[0] = 0;
		continueSlot();
		settle();
		// Continuing opens TutorialScene with stateA 30 again, which shows that the save kept the
		// set state.
		assertTrue(Engine.screen instanceof TutorialScene);
		assertEquals(30, SaveData.stateA);
		leave(10, GameScreen.class, 22);
		for (int i = 0; i < EXHIBITS.length; i++)
		{
			// Dropping all ten exhibits sets every unlock, and that starts the finale's lines.
			drop(EXHIBITS[i], 200, 100);
		}
		read(129, 130, 131, 132, 133, 134, 259);
		settle();
		// Mini-game 26 is stage (26 - 26) / 2 = 0. After it is won, the hall comes back as
		// GameScreen with stateA 32.
		winMiniGame(26);
		assertTrue(Engine.screen instanceof GameScreen);
		assertEquals(32, SaveData.stateA);
		timed(1);
		read(260, 135, 136, 137, 138, 139, 140, 141, 142, 143, 144, 145, 146);
		assertEquals(33, SaveData.stateA);
		// String 147 is the ending text. Going on from it returns to MenuScreen, whose private
		// mode field must then read 1.
		read(147);
		settle();
		assertTrue(Engine.screen instanceof MenuScreen);
		assertEquals(1, ((Integer) field("mode")).intValue());
	}


	@Test
	public void eachExhibitDroppedInTheHallSetsItsOwnUnlockAndLeavesTheBagAndAnyOtherItemIsRefused()
	{
		SaveData.stateA = 30;
		putInBag(EXHIBITS);
		// stateCounters is the bag. Cell 10, just past the ten exhibits, holds item 24, which is
		// not an exhibit.
		SaveData.stateCounters[EXHIBITS.length] = 24;
		enter(22);
		drop(24, 200, 100);
		assertMessage(178);
		assertTrue(inBag(24));
		for (int i = 0; i < EXHIBITS.length; i++)
		{
			drop(EXHIBITS[i], 200, 100);
			assertFalse(inBag(EXHIBITS[i]));
			// After drop i, unlock k must be set exactly when k is among UNLOCKS[0..i]. For
			// example, after the second drop (i = 1) only unlocks 9 and 6 are set.
			for (int k = 0; k < SaveData.unlocks.length; k++)
			{
				boolean placed = false;
				for (int j = 0; j <= i; j++)
				{
					placed |= UNLOCKS[j] == k;
				}
				assertEquals("item " + EXHIBITS[i] + ", unlock " + k, placed, SaveData.unlocks[k]);
			}
		}
	}


	@Test
	public void gateLockCountsEachTileOnceAndStartsItsGameOnlyAtFour()
	{
		SaveData.stateA = 25;
		int[] tiles = { 11, 13, 14 };
		putInBag(12, 11, 13, 14);
		enter(17);
		// Rect 0 of root slot 1 is the lock, as x, y, w, h.
		int[] lock = Engine.screen.rootSprite.getBoundsRect(1, 0);
		dropOn(12, lock);
		assertMessage(178);
		assertTrue(inBag(12));
		assertEquals(0, SaveData.scoreF);
		// Tiles 11, 13 and 14 each raise scoreF by one (1, 2, 3) and leave the bag.
		for (int i = 0; i < tiles.length; i++)
		{
			dropOn(tiles[i], lock);
			assertEquals(i + 1, SaveData.scoreF);
			assertFalse(inBag(tiles[i]));
		}
		// With only three tiles, the tap shows message 229. Eighty timed frames later the room is
		// TutorialScene again with scoreF still 3, so no mini-game began.
		tap(1, 0);
		assertMessage(229);
		timed(80);
		settle();
		assertTrue(Engine.screen instanceof TutorialScene);
		assertEquals(3, SaveData.scoreF);
	}


	@Test
	public void hallFinaleFollowsTheStoryCounterWhileTheGuidesDeliveriesRaiseItsOwnCount()
	{
		SaveData.stateA = 30;
		putInBag(7);
		enter(22);
		// Giving item 7 to the Guide raises stateB to 1 but leaves stateA at 30, so the Guide's
		// count and the story step stay apart.
		dropOnGuide(7);
		assertEquals(1, SaveData.stateB);
		assertEquals(30, SaveData.stateA);
		talk(101);
		for (int i = 0; i < SaveData.unlocks.length; i++)
		{
			SaveData.unlocks[i] = true;
		}
		SaveData.stateA = 32;
		enter(22);
		timed(1);
		assertTrue(says(prompt(), 260));
		assertFalse(room().talk.isVisible());
		read(260, 135);
	}


	@Test
	public void finalesLastLineScrollsAndThenLetsTheEndingCome() throws Exception
	{
		longText(146);
		SaveData.stateA = 32;
		for (int i = 0; i < SaveData.unlocks.length; i++)
		{
			SaveData.unlocks[i] = true;
		}
		enter(22);
		timed(1);
		for (int i = 0; i < 40 && !says(room().talk, 146); i++)
		{
			press(18);
			timed(1);
		}
		// The last line is not yet at its bottom, so the next fire press scrolls it by one line
		// instead of ending the finale.
		assertFalse(room().talk.atBottom());
		press(18);
		assertEquals(1, scrolled(room().talk));
		// read scrolls the rest and then goes on; only after that does stateA reach 33.
		read(146);
		assertEquals(33, SaveData.stateA);
	}


	@Test
	public void room18TakesTheItemShownOnItsFourthBagPage()
	{
		SaveData.stateA = 30;
		// Twelve items make four pages of three. Item 7 sits in cell 10, which is page 10 / 3 = 3
		// (the fourth) and place 10 % 3 = 1 on it.
		int[] bag = { 1, 2, 3, 4, 5, 6, 8, 9, 11, 12, 7, 14 };
		putInBag(bag);
		enter(18);
		dropOnGuide(7);
		assertEquals(1, SaveData.stateB);
		assertFalse(inBag(7));
		// Only item 7 leaves the bag; every other item is still there once.
		for (int i = 0; i < bag.length; i++)
		{
			assertEquals(bag[i] == 7 ? 0 : 1, count(bag[i]));
		}
	}


	@Test
	public void room18ShowsTheShelfMessageOnlyOnTheShelf()
	{
		SaveData.stateA = 30;
		enter(18);
		// (100, 150) is off the shelf and shows no message; rect 4 of slot 1, the shelf, shows
		// 232.
		click(100, 150);
		assertFalse(room().message.isVisible());
		tap(1, 4);
		assertMessage(232);
	}


	@Test
	public void room21sDialogueScrollsOneLineAPress() throws Exception
	{
		longText(121);
		SaveData.stateA = 26;
		enter(21);
		assertTrue(says(room().talk, 121));
		// Key 17 scrolls down one line and key 14 scrolls up one. Fire also scrolls down while the
		// line is not at its bottom.
		press(17);
		assertEquals(1, scrolled(room().talk));
		press(17);
		assertEquals(2, scrolled(room().talk));
		press(14);
		assertEquals(1, scrolled(room().talk));
		press(18);
		assertEquals(2, scrolled(room().talk));
	}


	@Test
	public void room21ReadsTheGuidesLineWithoutTappingTheRoomUnderIt()
	{
		SaveData.stateA = 27;
		putInBag(10);
		enter(21);
		dropOnGuide(10);
		assertTrue(says(room().talk, 101));
		press(18);
		settle();
		assertTrue(Engine.screen instanceof QuestScene);
		assertFalse(room().talk.isVisible());
		assertFalse(SaveData.flagB);
	}
}
