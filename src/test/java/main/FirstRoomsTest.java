/*
 * Each test runs on a new slot from the @Before method. The loops over rooms 11-15 make another
 * new slot with quietState for each room, so items and flags never carry from one room to the
 * next. Every click position is read from the running screen's root SpriteLayer or the room's
 * layers, so the clicks follow the layout. Progress is read from SaveData: stateCounter + 10 is
 * the room that is up, stateA the story step, stateCounters the bag, and newItem the item a popup
 * offers.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Rooms 11-16, the first half of the adventure: their exits, the bag, the
 * menu, the story from a new game to item 8 with the mini-games it
 * starts, and the Guide's quest. Played through the screens with clicks and
 * keys; positions are read from the running screen.
 */
public class FirstRoomsTest extends GameRun
{
	@Before
	public void newGame()
	{
		newSlot();
	}


	@Test
	public void exitArrowsLeadEachRoomToItsNeighbours()
	{
		// A first open of room 14 under quietState is used only to read the rect of its up arrow,
		// slot 13.
		quietState();
		open(14);
		frames(1);
		SpriteLayer root = Engine.screen.rootSprite;
		int[] up = { root.getOffsetX(13), root.getOffsetY(13), root.getWidth(13), root.getHeight(13) };
		SaveData.stateA = 19;
		open(14);
		clickRect(up);
		assertTrue("the way up is shut before stateA 20", Engine.screen instanceof InventoryScreen);
		SaveData.stateA = 20;
		// the room, the slot of its exit arrow, the room it leads to
		int[][] walk = { { 11, 11, 12 }, { 12, 8, 11 }, { 11, 11, 12 }, { 12, 7, 13 }, { 13, 6, 12 }, { 12, 12, 14 }, { 14, 12, 12 }, { 12, 12, 14 },
				{ 14, 17, 15 }, { 15, 15, 14 }, { 14, 13, 17 } };
		// Each step taps the exit of the room it is in and checks that stateCounter + 10 is the
		// target. For example, from 11, slot 11 leads to 12, and the last step, slot 13 of room
		// 14, reaches 17.
		open(11);
		for (int i = 0; i < walk.length; i++)
		{
			assertEquals(walk[i][0], SaveData.stateCounter + 10);
			tapSprite(walk[i][1]);
			assertEquals("from room " + walk[i][0], walk[i][2], SaveData.stateCounter + 10);
		}
		assertTrue(Engine.screen instanceof TutorialScene);
		// Room 17 is a TutorialScene; in room 15, slot 17 leads to the BoardGameScreen.
		open(15);
		tapSprite(17);
		assertTrue(Engine.screen instanceof BoardGameScreen);
	}


	@Test
	public void bagOpensFromItsCornerButtonAndPagesOnlyWithMoreThanThreeItemsUpToTheLastPage()
	{
		for (int id = 11; id <= 15; id++)
		{
			newSlot();
			quietState();
			putInBag(1, 2, 3);
			open(id);
			Room r = room();
			openBag();
			assertEquals(4, r.bag.getFrame(0));
			assertEquals(2, r.bag.getFrame(1));
			assertEquals(2, r.bag.getFrame(2));
			// With three items, the forward arrow in bag rect 0 leaves the page at 0.
			clickRect(r.bag.getPixelRects(0), 0);
			assertEquals("room " + id + " three items, one page", 0, r.page());
			clickRect(r.buttons.getPixelRects(0), 0);
			assertFalse("room " + id + " bag closed", r.bag.isVisible());
			// Five items make a second page. page() counts cells, so one forward click moves it
			// from 0 to 3, and rect 1 brings it back to 0.
			putInBag(1, 2, 3, 4, 5);
			openBag();
			assertEquals("room " + id + " next page shown", 0, r.bag.getFrame(1));
			assertEquals(2, r.bag.getFrame(2));
			assertEquals(0, r.bag.getFrame(5));
			clickRect(r.bag.getPixelRects(0), 0);
			assertEquals("room " + id, 3, r.page());
			assertEquals(0, r.bag.getFrame(4));
			assertEquals(1, r.bag.getFrame(5));
			assertEquals(1, r.bag.getFrame(2));
			clickRect(r.bag.getPixelRects(0), 1);
			assertEquals(0, r.page());
			assertEquals(0, r.bag.getFrame(5));
			clickRect(r.buttons.getPixelRects(0), 0);
			putInBag(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15);
			openBag();
			// With 15 items, five forward clicks go 3, 6, 9, 12 and then stay at 12, the first
			// cell of the last page (cells 12-14).
			for (int i = 0; i < 5; i++)
			{
				clickRect(r.bag.getPixelRects(0), 0);
			}
			assertEquals("room " + id + " last page", 12, r.page());
			assertEquals(2, r.bag.getFrame(1));
			assertEquals(1, r.bag.getFrame(2));
		}
	}


	@Test
	public void carriedItemFollowsThePointerAndStaysInTheBagWhereItIsNotUsed() throws Exception
	{
		for (int id = 11; id <= 15; id++)
		{
			newSlot();
			quietState();
			putInBag(1, 2);
			open(id);
			Room r = room();
			// pick hides the cursor and puts item 2 in bag slot 4. The slot then follows the
			// pointer, so after key 17 is held five frames the offsets still match the cursor's.
			pick(2);
			assertEquals(8, r.bag.getFrame(0));
			assertEquals(1, r.bag.getFrame(3));
			Director.instance.keyDown(17);
			frames(5);
			Director.instance.keyUp(17);
			frames(1);
			assertEquals(Engine.cursor.getOffsetX(0), r.bag.getOffsetX(4));
			assertEquals(Engine.cursor.getOffsetY(0), r.bag.getOffsetY(4));
			// A click where the item has no use shows 178, closes the bag and keeps the item, so
			// there is still one item 2.
			clickNeutral();
			assertMessage(178);
			assertFalse(r.bag.isVisible());
			assertEquals("room " + id, 1, count(2));
			// Once the message has had 80 frames, a second click shows nothing, so the item is no
			// longer carried.
			frames(80);
			clickNeutral();
			assertFalse("room " + id + " nothing carried any more", r.message.isVisible());
		}
	}


	@Test
	public void menuShowsHelpAndHintAndSaveAndQuitIsResumedByContinue() throws Exception
	{
		for (int id = 11; id <= 15; id++)
		{
			newSlot();
			quietState();
			putInBag(id);
			open(id);
			Room r = room();
			openMenu();
			// Menu rect 3 opens help: the StatusPanel plus the screen's spare sprite, captioned
			// with string 36. Rect 4 opens the hint box with caption 27 and text 261, and rect 5
			// saves and quits to MenuScreen.
			clickRect(r.menu.getPixelRects(0), 3);
			assertTrue(r.help.isVisible() && Engine.screen.spareSprite.isVisible());
			assertEquals(Game.strings.get(36), caption(Engine.screen.spareSprite, 0));
			clickNeutral();
			assertFalse(r.help.isVisible());
			openMenu();
			clickRect(r.menu.getPixelRects(0), 4);
			assertTrue(r.hint.isVisible());
			assertEquals(Game.strings.get(27), caption(r.hint, 0));
			assertTrue(says(r.hint, 261));
			clickNeutral();
			assertFalse(r.hint.isVisible());
			openMenu();
			clickRect(r.menu.getPixelRects(0), 5);
			arrive();
			assertTrue(Engine.screen instanceof MenuScreen);
			// Clearing stateA and the first bag cell before continuing proves that all three
			// values come back from the save: the room, stateA 20, and item id in cell 0.
			SaveData.stateA = 0;
			SaveData.stateCounters[0] = 0;
			continueSlot();
			arrive();
			assertEquals(id, SaveData.stateCounter + 10);
			assertEquals(20, SaveData.stateA);
			assertEquals(id, SaveData.stateCounters[0]);
		}
	}


	@Test
	public void roomElevenFromTheIntroToTheOpenDoor() throws Exception
	{
		open(11);
		talk(66, 67, 68, 69, 70, 71);
		assertEquals(1, SaveData.stateA);
		// Rect 1 of slot 1 shows 184 and starts mini-game 26, stage (26 - 26) / 2 = 0, which
		// returns to ItemShopScreen.
		tap(1, 1);
		assertMessage(184);
		assertTrue(winMiniGame(26) instanceof ItemShopScreen);
		talk(72, 73);
		closePopup(1);
		assertEquals(1, count(1));
		assertTrue(SaveData.flagsA[0]);
		frames(1);
		assertMessage(185);
		pick(1);
		clickGuide();
		assertEquals(0, count(1));
		talk(74, 75);
		assertEquals(5, SaveData.stateA);
		tapSprite(11);
		assertTrue(Engine.screen instanceof GameScene2);
	}


	@Test
	public void roomsTwelveAndThirteenFromTheBucketToTheWayUp() throws Exception
	{
		// These values are the state room 11 left: stateA 5 and flagsA[0] set.
		SaveData.stateA = 5;
		SaveData.flagsA[0] = true;
		open(12);
		talk(76, 77);
		assertMessage(78);
		tapSprite(7);
		talk(79);
		clickRect(Engine.screen.rootSprite.getPixelRects(2), 0);
		closePopup(2);
		assertEquals(1, count(2));
		talk(80, 81, 82, 83, 84, 85, 86, 87);
		assertMessage(88);
		tapSprite(6);
		pick(2);
		// Item 2 used on rect 1 of slot 1 is taken, and item 3 comes out of the popup.
		tap(1, 1);
		closePopup(3);
		assertEquals(0, count(2));
		assertEquals(1, count(3));
		tapSprite(7);
		pick(3);
		clickRect(Engine.screen.rootSprite.getPixelRects(2), 0);
		assertEquals(0, count(3));
		talk(90, 91);
		assertEquals(101, SaveData.stateA);
		clickRect(Engine.screen.rootSprite.getPixelRects(2), 0);
		assertMessage(198);
		// Mini-game 30 is stage 2. It returns to CardGameScreen, where item 4 comes from the
		// popup.
		assertTrue(winMiniGame(30) instanceof CardGameScreen);
		closePopup(4);
		assertEquals(1, count(4));
		assertMessage(199);
		tapSprite(6);
		pick(4);
		// Item 4 on rect 3 sets stateA to 12. A second tap there starts mini-game 28, after which
		// stateA is 14 and slot 12 opens InventoryScreen.
		tap(1, 3);
		assertEquals(0, count(4));
		assertEquals(12, SaveData.stateA);
		tap(1, 3);
		assertMessage(190);
		assertTrue(winMiniGame(28) instanceof GameScene2);
		talk(89);
		assertMessage(191);
		assertEquals(14, SaveData.stateA);
		tapSprite(12);
		assertTrue(Engine.screen instanceof InventoryScreen);
	}


	@Test
	public void roomsFourteenToSixteenUpToItemEight() throws Exception
	{
		SaveData.stateA = 14;
		SaveData.flagsA[0] = true;
		open(14);
		talk(93, 94);
		assertMessage(95);
		tap(1, 0);
		talk(96);
		clickRect(Engine.screen.rootSprite.getPixelRects(4), 0);
		closePopup(5);
		assertEquals(1, count(5));
		// Item 5 is not taken here: rect 5 of slot 1 shows 215 and starts mini-game 32 (stage 3),
		// which returns to InventoryScreen2 with item 11 and flagsB[0] set.
		clickRect(Engine.screen.rootSprite.getPixelRects(1), 5);
		assertMessage(215);
		assertTrue(winMiniGame(32) instanceof InventoryScreen2);
		closePopup(11);
		assertEquals(1, count(11));
		assertTrue(SaveData.flagsB[0]);
		assertMessage(216);
		tapSprite(17);
		// things are rect 0 and rect 1 of the next room's slot 0: rect 0 starts mini-game 34, and
		// rect 1, after fire, gives item 7.
		int[] things = Engine.screen.rootSprite.getPixelRects(0);
		clickRect(things, 0);
		assertTrue(winMiniGame(34) instanceof BoardGameScreen);
		assertEquals(6, SaveData.newItem);
		// The mini-game leaves newItem at 6; fire takes the item and sets flagsA[1].
		press(18);
		assertEquals(1, count(6));
		assertTrue(SaveData.flagsA[1]);
		// room 16 takes no click while its message shows
		frames(80);
		clickRect(things, 1);
		press(18);
		assertEquals(1, count(7));
		tapSprite(3);
		assertTrue(Engine.screen instanceof InventoryScreen2);
		pick(6);
		// Item 6 on rect 7 of slot 1 raises scoreB to 2, a second tap raises it to 3, and the item
		// from slot 9's rect raises it to 4.
		tap(1, 7);
		assertEquals(0, count(6));
		assertEquals(2, SaveData.scoreB);
		tap(1, 7);
		assertEquals(3, SaveData.scoreB);
		clickRect(Engine.screen.rootSprite.getPixelRects(9), 0);
		closePopup(8);
		assertEquals(1, count(8));
		assertEquals(4, SaveData.scoreB);
	}


	@Test
	public void guideTakesItemsSevenAndTenWithTheirDialoguesAndOtherwiseSays247() throws Exception
	{
		for (int id = 11; id <= 15; id++)
		{
			newSlot();
			quietState();
			putInBag(7, 10);
			open(id);
			pick(7);
			clickGuide();
			assertEquals("room " + id, 1, SaveData.stateB);
			assertEquals(0, count(7));
			talk(101);
			assertFalse(SaveData.flagB);
			pick(10);
			clickGuide();
			assertEquals(2, SaveData.stateB);
			talk(128);
			clickGuide();
			assertMessage(247);
			assertEquals(2, SaveData.stateB);
		}
	}


	@Test
	public void guidesRewardsAreTakenOnceInEachRoomWhenItHasAllFourItems() throws Exception
	{
		// room, the slot whose rect is the spot, the rect, the item, the achievement
		int[][] rewards = { { 11, 2, 0, 29, 0 }, { 12, 4, 0, 27, 1 }, { 13, 2, 6, 28, 2 }, { 14, 8, 0, 23, 3 }, { 15, 5, 0, 24, 4 } };
		for (int i = 0; i < rewards.length; i++)
		{
			int[] reward = rewards[i];
			newSlot();
			quietState();
			// With stateB 4 the spot gives nothing. With 5 it gives the item and its achievement,
			// and a third click after 80 frames leaves the count at 1.
			SaveData.stateB = 4;
			open(reward[0]);
			int[] spot = Engine.screen.rootSprite.getPixelRects(reward[1]);
			clickRect(spot, reward[2]);
			assertEquals("room " + reward[0] + " before stateB 5", 0, count(reward[3]));
			frames(80);
			SaveData.stateB = 5;
			clickRect(spot, reward[2]);
			closePopup(reward[3]);
			frames(80);
			clickRect(spot, reward[2]);
			assertEquals("room " + reward[0], 1, count(reward[3]));
			assertTrue(SaveData.achievements[reward[4]]);
		}
		frames(80);
		// The loop ends in room 15 holding item 24. Used on rect 8 of slot 1, it is taken, and the
		// popup gives item 25 and sets achievement 5.
		pick(24);
		tap(1, 8);
		assertEquals(0, count(24));
		closePopup(25);
		assertEquals(1, count(25));
		assertTrue(SaveData.achievements[5]);
	}
}
