/*
 * Each test starts from a new slot, sets SaveData directly, opens room 16 and drives it with
 * GameRun's clicks and key presses, then checks the bag, the flags and the screen.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Room 16's rules: item 6 is saved and ends the board game, the shelf and the glass case give their items once. */
public class BoardGameRoomTest extends GameRun
{
	@Before
	public void newGame()
	{
		newSlot();
	}


	@Test
	public void itemSixStoredFromThePopupIsSavedAndTheTableStartsNoMoreGames()
	{
		SaveData.newItem = 6;
		open(16);
		press(18);
		// Clearing flagsA[1] before loadSlot means it can only come back true from the saved slot,
		// so this proves the fire press that took item 6 also saved the game.
		SaveData.flagsA[1] = false;
		Game.saveData.loadSlot();
		assertTrue(SaveData.flagsA[1]);
		frames(100);
		tap(0, 0);
		frames(100);
		// Room 16 is itself a BoardGameScreen, so still finding that screen 100 frames after
		// tapping the table means the tap started no mini-game.
		assertTrue(Engine.screen instanceof BoardGameScreen);
	}


	@Test
	public void shelfGivesItemSevenOnce()
	{
		open(16);
		tap(0, 1);
		press(18);
		tap(0, 1);
		assertEquals(1, count(7));
		assertEquals(0, SaveData.newItem);
	}


	@Test
	public void glassCaseGivesItemTwentySixOnlyOnceTheGuideHasItsFourItems()
	{
		open(16);
		tap(0, 2);
		assertFalse(inBag(26));
		frames(100);
		SaveData.stateB = 5;
		tap(0, 2);
		assertTrue(inBag(26) && SaveData.achievements[6]);
		press(18);
		tap(0, 2);
		assertEquals(0, SaveData.newItem);
	}
}
