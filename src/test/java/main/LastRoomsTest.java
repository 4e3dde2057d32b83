/*
 * Drives rooms 17 to 22 through GameRun's input helpers and checks the screen class, the SaveData
 * statics and the bag after each step. Each test starts from a new slot and writes SaveData fields
 * such as stateA, scoreF, scoreD or stateB directly, so a room opens at a chosen story point
 * without replaying earlier rooms. Where a test clears a flag or step and then calls loadSlot,
 * finding the value again shows it had been written to the slot and not only held in memory.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Rooms 17-22, the second half of the adventure: each room's exits, "continue" into it, its story steps
 * (STORY.md walkthrough 32-60) with the mini-games it starts, the Guide's four deliveries and the rewards
 * they free. The static helpers play a room as a player does and are shared with {@link EndingTest}.
 */
public class LastRoomsTest extends GameRun
{
	/**
	 * Runs before every test; SaveData's fields are static, so each test gets a new slot here and
	 * then seeds only the fields it needs.
	 */
	@Before
	public void newGame()
	{
		newSlot();
	}


	// ---------------------------------------------------------------- helpers

	/** Picks {@code item} from the bag and drops it at (x, y). */
	static void drop(int item, int x, int y)
	{
		pick(item);
		click(x, y);
		settle();
	}


	/**
	 * Drops on the centre of r, read as {x, y, width, height}: for r = {100, 40, 20, 10} the drop
	 * lands at (110, 45).
	 */
	static void dropOn(int item, int[] r)
	{
		drop(item, r[0] + r[2] / 2, r[1] + r[3] / 2);
	}


	/**
	 * Works like drop but targets the Guide instead of a point; the tests then read
	 * SaveData.stateB to count deliveries.
	 */
	static void dropOnGuide(int item)
	{
		pick(item);
		clickGuide();
		settle();
	}


	/** Saves from the room's menu (its third button) and returns to the main menu. */
	static void saveFromMenu()
	{
		openMenu();
		clickRect(room().menu.getPixelRects(0), 5);
		settle();
		// Fails the calling test when the save did not end on the MenuScreen, so a later continue
		// never starts from inside a room.
		assertTrue(Engine.screen instanceof MenuScreen);
	}


	/** Clicks the keys of the symbol lock (mini-game 36) in order. */
	static void enterLock(int... keys)
	{
		// The cast means this may only be called while the lock scene is up; any other screen
		// throws ClassCastException.
		PuzzleScene2 lock = (PuzzleScene2) settle();
		for (int i = 0; i < keys.length; i++)
		{
			// The key rect is read again for each key and gives the first cell of a 4-wide grid;
			// key k sits in column k % 4, row k / 4, so key 6 is clicked at r[0] + 2 * r[2] + r[2]
			// / 2, r[1] + r[3] + r[3] / 2.
			int[] r = lock.board3.getPixelRects(2);
			click(r[0] + (keys[i] % 4) * r[2] + r[2] / 2, r[1] + (keys[i] / 4) * r[3] + r[3] / 2);
			// Ticks until selected reaches 9, the point where the symbol has landed, capped at 100
			// ticks so a stuck animation cannot hang the test.
			for (int j = 0; j < 100 && lock.selected < 9; j++)
			{
				timed(1);
			}
		}
		settle();
	}


	/** Clicks exit {@code slot} of the room (an arrow sprite, or with {@code slot < 0} layout rect {@code -slot - 1}). */
	static void leave(int slot, Class room, int id)
	{
		// A negative slot stands for a layout rect: -1 taps rect 0 and -2 taps rect 1.
		if (slot < 0)
		{
			tap(1, -slot - 1);
		}
		else
		{
			tapSprite(slot);
		}
		assertEquals(room, Engine.screen.getClass());
		// The room id and stateCounter differ by 10, so room 17 must leave 7 and room 22 must
		// leave 12.
		assertEquals(id - 10, SaveData.stateCounter);
	}


	/** The prompt line of the hall (room 22). */
	static TextPanel prompt()
	{
		return (TextPanel) field("prompt");
	}


	// ---------------------------------------------------------------- tests

	@Test
	public void eachRoomLeadsToItsNeighboursByItsOpenExits()
	{
		// With scoreF 4 and scoreD 2, the exits of rooms 17 and 18 tapped here leave the same
		// screen up; raising scoreF to 6 and scoreD to 4 and setting flagsA[2] then opens them.
		SaveData.stateA = 30;
		SaveData.scoreF = 4;
		SaveData.scoreD = 2;
		enter(17);
		tapSprite(10);
		assertTrue(Engine.screen instanceof TutorialScene);
		enter(18);
		tap(1, 0);
		assertTrue(Engine.screen instanceof GameScene);
		SaveData.scoreF = 6;
		SaveData.scoreD = 4;
		SaveData.flagsA[2] = true;
		enter(17);
		// Sprite 6 leads out of this group of rooms, to room 14 (stateCounter 4).
		leave(6, InventoryScreen.class, 14);
		enter(17);
		// Each leave starts in the room the previous one opened, so these lines trace one route:
		// 17, 18, 17, 19, 17, 22, 17, 18, 20, 18, 21, 18.
		leave(7, GameScene.class, 18);
		leave(8, TutorialScene.class, 17);
		leave(11, PuzzleScene.class, 19);
		leave(9, TutorialScene.class, 17);
		leave(10, GameScreen.class, 22);
		leave(17, TutorialScene.class, 17);
		leave(7, GameScene.class, 18);
		leave(-1, GameScreen2.class, 20);
		leave(11, GameScene.class, 18);
		leave(13, QuestScene.class, 21);
		leave(15, GameScene.class, 18);
	}


	@Test
	public void continueReturnsToTheRoomTheGameWasSavedIn()
	{
		// Indexed by id - 17: room 20 gives rooms[3], GameScreen2.
		Class[] rooms = { TutorialScene.class, GameScene.class, PuzzleScene.class, GameScreen2.class, QuestScene.class, GameScreen.class };
		for (int id = 17; id <= 22; id++)
		{
			Game.saveData.createSlot();
			SaveData.stateA = 30;
			enter(id);
			saveFromMenu();
			// Zeroing these before continuing means the asserts below can only pass on values read
			// back from the slot.
			SaveData.stateCounter = 0;
			SaveData.stateA = 0;
			continueSlot();
			settle();
			assertEquals(rooms[id - 17], Engine.screen.getClass());
			assertEquals(id - 10, SaveData.stateCounter);
			assertEquals(30, SaveData.stateA);
		}
	}


	@Test
	public void room17PlaysItsDialoguesThenTheFourTilesAndTheSymbolLockOpenTheWayToTheHall()
	{
		SaveData.stateA = 20;
		enter(17);
		talk(102, 103);
		assertEquals(21, SaveData.stateA);
		leave(7, GameScene.class, 18);
		assertEquals(22, SaveData.stateA);
		leave(8, TutorialScene.class, 17);
		talk(104);
		assertEquals(24, SaveData.stateA);
		leave(11, PuzzleScene.class, 19);
		assertEquals(23, SaveData.stateA);
		leave(9, TutorialScene.class, 17);
		talk(117);
		assertEquals(25, SaveData.stateA);
		// The lock is bounds rect 0 of layer 1; each tile is dropped on its centre and must leave
		// the bag, and four drops give scoreF 4.
		int[] lock = Engine.screen.rootSprite.getBoundsRect(1, 0);
		int[] tiles = { 11, 13, 14, 16 };
		for (int i = 0; i < tiles.length; i++)
		{
			putInBag(tiles[i]);
			dropOn(tiles[i], lock);
			assertFalse(inBag(tiles[i]));
		}
		assertEquals(4, SaveData.scoreF);
		tap(1, 0);
		assertMessage(229);
		// After message 229 runs out the lock scene opens at stage 5.
		timed(76);
		settle();
		assertTrue(Engine.screen instanceof PuzzleScene2);
		assertEquals(5, PuzzleScene2.stage);
		// Solving the lock returns to room 17 at step 30; one tick later message 230 shows and
		// scoreF becomes 6, which opens the way to room 22.
		enterLock(7, 3, 6, 2, 4);
		assertTrue(Engine.screen instanceof TutorialScene);
		assertEquals(30, SaveData.stateA);
		timed(1);
		assertMessage(230);
		assertEquals(6, SaveData.scoreF);
		leave(10, GameScreen.class, 22);
	}


	@Test
	public void room18GivesTheTileAndTheKeyOpensTheDoorByThePegGameAndSendsTheGuideOn()
	{
		SaveData.stateA = 21;
		enter(18);
		assertEquals(22, SaveData.stateA);
		tap(1, 4);
		assertMessage(232);
		timed(76);
		closePopup(13);
		assertTrue(inBag(13) && SaveData.flagsB[1]);
		// The first tap on rect 0 of layer 4 shows message 233 and after 20 ticks sets scoreD 1;
		// the second hands over item 12.
		tap(4, 0);
		assertMessage(233);
		timed(20);
		assertEquals(1, SaveData.scoreD);
		tap(4, 0);
		closePopup(12);
		assertTrue(inBag(12));
		// The key dropped on the door consumes it and makes scoreD 3; winning mini-game 30 brings
		// it to 4.
		dropOn(12, Engine.screen.rootSprite.getBoundsRect(1, 0));
		assertMessage(236);
		assertFalse(inBag(12));
		assertEquals(3, SaveData.scoreD);
		tap(1, 0);
		winMiniGame(30);
		assertTrue(Engine.screen instanceof GameScene);
		assertEquals(4, SaveData.scoreD);
		// Forcing step 25 reaches the Guide's lines without playing room 17; zeroing it and
		// reloading shows 26 had been saved.
		SaveData.stateA = 25;
		timed(1);
		talk(118, 119);
		assertMessage(120);
		assertEquals(26, SaveData.stateA);
		SaveData.stateA = 0;
		Game.saveData.loadSlot();
		assertEquals(26, SaveData.stateA);
		leave(13, QuestScene.class, 21);
	}


	@Test
	public void room19TellsTheLoreForTheStoneThenTheMusicBoxGameGivesItem15()
	{
		SaveData.stateA = 24;
		enter(19);
		assertEquals(23, SaveData.stateA);
		int[] lore = { 105, 106, 107, 108, 109, 110, 111 };
		int heard = 0;
		boolean greeted = false;
		// Up to 80 ticks, stopping when the popup shows; while the talk panel is up it presses key
		// 18 to advance, otherwise it taps rect 4 and notes whether message 237 appeared.
		for (int i = 0; i < 80 && !room().popup.isVisible(); i++)
		{
			timed(1);
			if (room().popup.isVisible())
			{
				break;
			}
			if (room().talk.isVisible())
			{
				// heard grows only when the panel shows the next expected line, so a skipped or
				// out-of-order lore line leaves it under 7 and fails the assert.
				heard += heard < lore.length && says(room().talk, lore[heard]) ? 1 : 0;
				press(18);
			}
			else
			{
				tap(1, 4);
				greeted |= says(room().message, 237);
			}
		}
		assertTrue(greeted);
		assertEquals(lore.length, heard);
		closePopup(14);
		assertTrue(inBag(14) && SaveData.flagsB[2]);
		tap(1, 1);
		assertMessage(240);
		timed(76);
		winMiniGame(28);
		assertTrue(Engine.screen instanceof PuzzleScene);
		closePopup(15);
		assertTrue(inBag(15) && SaveData.flagsA[3]);
		assertMessage(241);
		// Clearing the flag and reloading; finding it set again shows the music box reward was
		// saved.
		SaveData.flagsA[3] = false;
		Game.saveData.loadSlot();
		assertTrue(SaveData.flagsA[3]);
	}


	@Test
	public void room20BoxShowsItsMessageThreeSecondsThenStartsTheCodeGameWhoseWinShowsTheLockCode()
	{
		SaveData.stateA = 24;
		SaveData.scoreD = 4;
		enter(20);
		int[] box = Engine.screen.rootSprite.getBoundsRect(1, 7);
		// The box is bounds rect 7 of layer 1; after 70 ticks room 20 is still up with message
		// 245, and winning mini-game 32 sets flagC.
		clickRect(box);
		timed(70);
		assertTrue(Engine.screen instanceof GameScreen2);
		assertMessage(245);
		winMiniGame(32);
		assertTrue(Engine.screen instanceof GameScreen2);
		assertTrue(SaveData.flagC);
		clickRect(box);
		// Clicking the box after the win shows the clue: cell i + 1 of itemGrid holds symbol + 1,
		// so the first cell must show frame 3 for symbol 2.
		SpriteLayer clue = (SpriteLayer) field("itemGrid");
		int[] symbols = { 2, 4, 6, 7, 3 };
		for (int i = 0; i < symbols.length; i++)
		{
			assertEquals(symbols[i] + 1, clue.getFrame(i + 1));
		}
	}


	@Test
	public void room21TalksThenTheQueensGameGivesItem17AndTheChestItem16()
	{
		SaveData.stateA = 26;
		enter(21);
		talk(121, 122);
		assertMessage(254);
		assertEquals(27, SaveData.stateA);
		timed(76);
		winMiniGame(34);
		assertTrue(Engine.screen instanceof QuestScene);
		closePopup(17);
		assertTrue(inBag(17) && SaveData.flagsA[4]);
		// Cleared and reloaded to show the queens reward flag was saved.
		SaveData.flagsA[4] = false;
		Game.saveData.loadSlot();
		assertTrue(SaveData.flagsA[4]);
		tap(1, 1);
		closePopup(16);
		assertTrue(inBag(16) && SaveData.flagsB[3]);
	}


	@Test
	public void guideTakesItsFourThingsInAnyRoomAndEachDeliveryPlaysItsLine()
	{
		SaveData.stateA = 30;
		SaveData.flagsA[4] = true;
		int[] things = { 7, 10, 15, 17 };
		putInBag(things);
		enter(17);
		dropOnGuide(7);
		assertEquals(1, SaveData.stateB);
		talk(101);
		enter(18);
		dropOnGuide(10);
		talk(128);
		enter(20);
		dropOnGuide(15);
		talk(116);
		enter(21);
		dropOnGuide(17);
		assertEquals(4, SaveData.stateB);
		talk(125, 126, 127);
		assertEquals(5, SaveData.stateB);
		assertFalse(SaveData.flagB);
		for (int i = 0; i < things.length; i++)
		{
			assertFalse(inBag(things[i]));
		}
	}


	@Test
	public void onceTheGuideHasItsThingsEachRoomGivesItsRewardOnce()
	{
		SaveData.stateA = 30;
		// Starting at stateB 5; each reward is taken, then its spot is tapped again, and the
		// counts must stay at one each, with item 18 used up on rect 3 of room 17.
		SaveData.stateB = 5;
		enter(21);
		tap(12, 0);
		closePopup(19);
		tap(10, 0);
		closePopup(18);
		tap(12, 0);
		tap(10, 0);
		enter(17);
		dropOn(18, Engine.screen.rootSprite.getBoundsRect(1, 3));
		closePopup(20);
		enter(19);
		tap(1, 2);
		closePopup(22);
		tap(1, 2);
		enter(20);
		tap(1, 2);
		closePopup(21);
		tap(1, 2);
		assertEquals(0, SaveData.newItem);
		assertEquals(0, count(18));
		int[] rewards = { 19, 20, 21, 22 };
		for (int i = 0; i < rewards.length; i++)
		{
			assertEquals(1, count(rewards[i]));
		}
		// Achievements 7 to 11 must all be set once the four rewards are in.
		for (int i = 7; i <= 11; i++)
		{
			assertTrue(SaveData.achievements[i]);
		}
	}
}
