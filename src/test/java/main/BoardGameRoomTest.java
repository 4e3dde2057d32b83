package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Room 16: the board game that gives item 6, the shelf with item 7, the case with item 26. */
public class BoardGameRoomTest extends GameRun
{
	@Before
	public void newGame()
	{
		newSlot();
	}


	/** Clicks the middle of rect {@code index} of the room's first layout frame (slot 0). */
	static void clickRect(int index)
	{
		clickRect(Engine.timing.rootSprite.getBoundsRect(0, index));
	}


	@Test
	public void tableStartsTheEightPiecesUntilItemSixIsWonAndStoredFromThePopup()
	{
		open(16);
		clickRect(0);
		frames(100);
		assertTrue(Engine.timing instanceof PuzzleScene2);
		SaveData.scoreCount = 6;
		open(16);
		assertTrue(((BoardGameScreen) Engine.timing).talkBox.isVisible());
		press(18);
		assertTrue(inBag(6) && SaveData.flagsA[1]);
		assertEquals(0, SaveData.scoreCount);
		SaveData.flagsA[1] = false;
		Game.resources.loadSlot();
		assertTrue(SaveData.flagsA[1]);
		frames(100);
		clickRect(0);
		frames(100);
		assertTrue(Engine.timing instanceof BoardGameScreen);
	}


	@Test
	public void shelfGivesItemSevenOnce()
	{
		open(16);
		clickRect(1);
		assertTrue(inBag(7));
		assertEquals(7, SaveData.scoreCount);
		press(18);
		clickRect(1);
		assertEquals(1, count(7));
		assertEquals(0, SaveData.scoreCount);
	}


	@Test
	public void glassCaseGivesItemTwentySixOnlyOnceTheGuideHasItsFourItems()
	{
		open(16);
		clickRect(2);
		assertFalse(inBag(26));
		frames(100);
		SaveData.stateB = 5;
		clickRect(2);
		assertTrue(inBag(26) && SaveData.achievements[6]);
		press(18);
		clickRect(2);
		assertEquals(0, SaveData.scoreCount);
	}


	@Test
	public void leftArrowLeadsBackToRoomFifteen()
	{
		open(16);
		click(4, 124);
		frames(2);
		assertTrue(Engine.timing instanceof InventoryScreen2);
	}
}
