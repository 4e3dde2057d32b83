/*
 * Each test starts from a fresh save slot, writes the static SaveData fields it needs, enters a
 * room, drives it with the inherited click, tap and frame helpers, and then checks SaveData or the
 * room's sprites. Tests that loop over several rooms call newSlot again for each room, because
 * SaveData is static and one room's changes would otherwise carry into the next.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules rooms 11-16 share: the bag's compaction, where a new item goes,
 * the Guide's count, room 14's bag and menu, room 11's last bag page, and the
 * message box and dialogue box.
 */
public class RoomRulesTest extends GameRun
{
	@Before
	public void newGame()
	{
		newSlot();
	}


	@Test
	public void openingTheBagMovesItemsDownToFillEmptyCells()
	{
		for (int id = 11; id <= 15; id++)
		{
			newSlot();
			quietState();
			// Items sit in cells 1, 3 and 14, leaving gaps at 0, 2 and elsewhere. After compaction
			// all three must be in cells 0-2. The array is sorted because their order there is not
			// checked.
			SaveData.stateCounters[1] = 5;
			SaveData.stateCounters[3] = 9;
			SaveData.stateCounters[14] = 14;
			enter(id);
			openBag();
			int[] first = { SaveData.stateCounters[0], SaveData.stateCounters[1], SaveData.stateCounters[2] };
			Arrays.sort(first);
			assertArrayEquals("room " + id, new int[] { 5, 9, 14 }, first);
			// Every cell from 3 to the end of the array must be empty once the bag has been
			// opened.
			for (int i = 3; i < SaveData.stateCounters.length; i++)
			{
				assertEquals("room " + id + " cell " + i, 0, SaveData.stateCounters[i]);
			}
			for (int cell = 3; cell < 6; cell++)
			{
				assertEquals("room " + id + " shows the item", 0, room().bag.getFrame(cell));
			}
		}
	}


	@Test
	public void newItemsGoToTheFirstFreeCellOfTheBag() throws Exception
	{
		// The bag fills cells 0 and 2, so cell 1 is the first free one even though later cells are
		// also empty. Each block below expects its room's new item (1, 2, 10, 5, 7) in cell 1.
		putInBag(4, 0, 6);
		SaveData.stateA = 3;
		SaveData.newItem = 1;
		enter(11);
		closePopup(1);
		assertEquals(1, SaveData.stateCounters[1]);

		newSlot();
		SaveData.stateA = 9;
		putInBag(2, 0, 0, 1);
		enter(12);
		// Here the bag is (2, 0, 0, 1) and the expected free cell is 0, so item 3 must land there
		// after item 2 is used.
		pick(2);
		tap(1, 1);
		assertEquals(3, SaveData.stateCounters[0]);

		newSlot();
		SaveData.stateA = 7;
		putInBag(4, 0, 6);
		enter(13);
		clickRect(Engine.screen.rootSprite.getPixelRects(2), 0);
		assertEquals(2, SaveData.stateCounters[1]);

		newSlot();
		SaveData.stateA = 20;
		putInBag(4, 0, 6);
		enter(14);
		assertEquals(10, SaveData.stateCounters[1]);
		assertTrue(SaveData.flagsA[2]);

		newSlot();
		SaveData.stateA = 16;
		putInBag(4, 0, 6);
		enter(15);
		clickRect(Engine.screen.rootSprite.getPixelRects(4), 0);
		assertEquals(5, SaveData.stateCounters[1]);

		newSlot();
		putInBag(4, 0, 6);
		enter(16);
		clickRect(Engine.screen.rootSprite.getPixelRects(0), 1);
		assertEquals(7, SaveData.stateCounters[1]);
	}


	@Test
	public void guideCountsOnlyItsOwnItemsAndTheFourthEndsItsQuest() throws Exception
	{
		for (int id = 11; id <= 15; id++)
		{
			newSlot();
			quietState();
			SaveData.stateB = 3;
			putInBag(17, 2);
			enter(id);
			pick(2);
			clickGuide();
			assertMessage(247);
			assertEquals("room " + id, 3, SaveData.stateB);
			assertFalse(SaveData.flagB);
			clickNeutral();
			assertEquals(1, count(2));
			pick(17);
			clickGuide();
			assertEquals(4, SaveData.stateB);
			assertEquals(-1, indexOf(17));
			talk(125, 126, 127);
			assertEquals("room " + id, 5, SaveData.stateB);
			assertFalse(SaveData.flagB);
		}
	}


	@Test
	public void roomFourteensBagAndMenuOpenFullyAndClicksWorkAfterThem() throws Exception
	{
		quietState();
		putInBag(1);
		enter(14);
		InventoryScreen screen = (InventoryScreen) Engine.screen;
		openBag();
		assertEquals(2, screen.phase);
		clickRect(screen.itemSprites.getPixelRects(0), 3);
		assertEquals(1, screen.heldItem);
		clickNeutral();
		assertMessage(178);
		tap(1, 2);
		assertMessage(201);
		openMenu();
		assertEquals(4, screen.phase);
		clickRect(screen.tileSprites.getPixelRects(0), 4);
		assertTrue(screen.itemBox.isVisible());
		clickNeutral();
		assertFalse(screen.itemBox.isVisible());
		openMenu();
		clickRect(screen.slotSprites.getPixelRects(1), 0);
		assertFalse(screen.tileSprites.isVisible());
		tap(1, 0);
		assertTrue(Engine.screen instanceof InventoryScreen2);
	}


	@Test
	public void roomElevensPreviousPageButtonWorksOnTheLastPage()
	{
		quietState();
		putInBag(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15);
		enter(11);
		openBag();
		ItemShopScreen screen = (ItemShopScreen) Engine.screen;
		// With 15 items the page index moves in steps of 3: 0, 3, 6, 9, 12. One click back gives
		// 9.
		for (int i = 0; i < 4; i++)
		{
			clickRect(screen.inventoryLayer.getPixelRects(0), 0);
		}
		assertEquals(12, screen.pageIndex);
		clickRect(screen.inventoryLayer.getPixelRects(0), 1);
		assertEquals(9, screen.pageIndex);
		// On page 9, rect 3 holds the item at index 9, which is item 10 because items 1-15 fill
		// indices 0-14.
		clickRect(screen.inventoryLayer.getPixelRects(0), 3);
		assertEquals(10, screen.heldItem);
	}


	@Test
	public void messageBoxHidesAfterThreeSeconds() throws Exception
	{
		for (int id = 11; id <= 15; id++)
		{
			newSlot();
			quietState();
			enter(id);
			clickGuide();
			assertMessage(247);
			// Seventy frames are taken as 2.8 s, so 25 frames a second. Seventy-eight frames (3.12
			// s) must hide the box.
			frames(70);
			assertTrue("room " + id + " still shown at 2.8 s", room().message.isVisible());
			frames(8);
			assertFalse("room " + id + " hidden after 3 s", room().message.isVisible());
		}
	}


	@Test
	public void roomElevensCabinetMessageShowsThreeSecondsEvenAfterAnotherMessage() throws Exception
	{
		SaveData.stateA = 1;
		enter(11);
		tap(1, 3);
		assertMessage(181);
		// The second message comes 2 s after the first. Seventy more frames put the first at 4.8 s
		// and the second at 2.8 s, so message 184 must still be showing.
		frames(50);
		tap(1, 1);
		assertMessage(184);
		frames(70);
		assertTrue(Engine.screen instanceof ItemShopScreen);
		assertMessage(184);
	}


	/** The state of each of rooms 11-15 in which its first dialogue plays. */
	static final int[][] DIALOGUES = { { 11, 4 }, { 12, 13 }, { 13, 6 }, { 14, 14 }, { 15, 15 } };


	@Test
	public void tapOnTheDialogueBoxOnlyMovesTheDialogueOn() throws Exception
	{
		for (int i = 0; i < DIALOGUES.length; i++)
		{
			newSlot();
			SaveData.stateA = DIALOGUES[i][1];
			enter(DIALOGUES[i][0]);
			Room r = room();
			assertTrue(r.talk.isVisible());
			int[] button = r.buttons.getPixelRects(1);
			// These four values are the overlap of the dialogue's content area and button 1's
			// rect. The assert requires that overlap to be non-empty. A click at its centre must
			// only advance the dialogue, leaving the menu hidden after 12 frames.
			int left = Math.max(r.talk.contentX, button[0]);
			int right = Math.min(r.talk.contentX + r.talk.contentWidth, button[0] + button[2]);
			int top = Math.max(r.talk.contentY, button[1]);
			int bottom = Math.min(r.talk.contentY + r.talk.contentHeight, button[1] + button[3]);
			assertTrue(left < right && top < bottom);
			click((left + right) / 2, (top + bottom) / 2);
			frames(12);
			assertFalse("room " + DIALOGUES[i][0] + " menu opened by a tap on the dialogue", r.menu.isVisible());
		}
	}
}
