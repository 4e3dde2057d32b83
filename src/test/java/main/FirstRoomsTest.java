package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Rooms 11-16, the first half of the adventure: their exits, "continue", the
 * bag, the menu, the story from a new game to item 8 with the mini-games it
 * starts, and the Guide's quest. Played through the screens with clicks and
 * keys; positions are read from the running screen.
 */
public class FirstRoomsTest extends GameRun
{
	/** A spot with no hotspot in any of rooms 11-15 (under the dialogue box). */
	static final int	NEUTRAL_X	= 240;
	static final int	NEUTRAL_Y	= 190;


	@Before
	public void newGame()
	{
		newSlot();
	}


	/** The parts every room of rooms 11-15 has, under the names its file gives them. */
	static class Room
	{
		WidgetScreen	screen;
		/** The two corner buttons: slot 0 the bag, slot 1 the menu. */
		SpriteLayer		buttons;
		SpriteLayer		bag;
		SpriteLayer		menu;
		StatusPanel		help;
		TextPanel		message;
		TextPanel		talk;
		TextPanel		popup;
		TextPanel		hint;
		/** The rootSprite slot of the Guide. */
		int				guide;


		Room()
		{
			screen = Engine.timing;
			if (screen instanceof ItemShopScreen)
			{
				ItemShopScreen s = (ItemShopScreen) screen;
				set(s.slotLayer, s.inventoryLayer, s.combineLayer, s.helpPanel, s.infoBox, s.dialogBox, s.itemMenu, s.confirmBox, 9);
			}
			else if (screen instanceof GameScene2)
			{
				GameScene2 s = (GameScene2) screen;
				set(s.mapLayer, s.bagLayer, s.puzzleLayer, s.hud, s.infoBox, s.dialogBox, s.itemBox, s.shopBox, 11);
			}
			else if (screen instanceof CardGameScreen)
			{
				CardGameScreen s = (CardGameScreen) screen;
				set(s.slotLayer, s.cardLayer, s.pointerLayer, s.infoPanel, s.infoBox, s.sayBox, s.itemBox, s.bookBox, 8);
			}
			else if (screen instanceof InventoryScreen)
			{
				InventoryScreen s = (InventoryScreen) screen;
				set(s.slotSprites, s.itemSprites, s.tileSprites, s.tutorial, s.infoBox, s.sayBox, s.menuBox, s.itemBox, 14);
			}
			else
			{
				InventoryScreen2 s = (InventoryScreen2) screen;
				set(s.navLayer, s.inventoryLayer, s.scrollLayer, s.hud, s.infoBox, s.sayBox, s.talkBox, s.hintBox, 16);
			}
		}


		void set(SpriteLayer buttons, SpriteLayer bag, SpriteLayer menu, StatusPanel help, TextPanel message, TextPanel talk, TextPanel popup, TextPanel hint, int guide)
		{
			this.buttons = buttons;
			this.bag = bag;
			this.menu = menu;
			this.help = help;
			this.message = message;
			this.talk = talk;
			this.popup = popup;
			this.hint = hint;
			this.guide = guide;
		}


		/** The first page of the bag shown (the room's own counter). */
		int page()
		{
			if (screen instanceof ItemShopScreen)
			{
				return ((ItemShopScreen) screen).pageIndex;
			}
			if (screen instanceof GameScene2)
			{
				return ((GameScene2) screen).slotBase;
			}
			if (screen instanceof CardGameScreen)
			{
				return ((CardGameScreen) screen).rowOffset;
			}
			if (screen instanceof InventoryScreen)
			{
				return ((InventoryScreen) screen).rowOffset;
			}
			return ((InventoryScreen2) screen).slotOffset;
		}

	}


	static Room room()
	{
		return new Room();
	}


	/** A story state in which rooms 11-15 open with no dialogue and no gift: the way up from room 14 is open. */
	static void quietState()
	{
		SaveData.stateA = 20;
		SaveData.flagsA[2] = true;
	}


	/** Runs frames until the screen is a {@code type}, at most {@code max} frames. */
	static void waitFor(Class type, int max)
	{
		for (int i = 0; i < max && !type.isInstance(Engine.timing); i++)
		{
			frames(1);
		}
		assertTrue("expected " + type.getSimpleName() + ", got " + Engine.timing.getClass().getSimpleName(), type.isInstance(Engine.timing));
		arrive();
	}


	/** Clicks the middle of a sprite slot of the room (an exit arrow, a prop) once the room has placed it. */
	static void clickSlot(int slot)
	{
		frames(2);
		clickSprite(slot);
	}


	/** Clicks the middle of rect {@code index} of the room's layout frame (slot 1). */
	static void clickLayout(int index)
	{
		clickRect(Engine.timing.rootSprite.getBoundsRect(1, index));
	}


	static void clickGuide()
	{
		int[] c = guideCentre(room().guide);
		click(c[0], c[1]);
	}


	static void clickNeutral()
	{
		click(NEUTRAL_X, NEUTRAL_Y);
	}


	/** Opens the bag from its corner button and waits until it has slid in. */
	static void openBag()
	{
		Room r = room();
		clickRect(r.buttons.getPixelRects(0), 0);
		frames(12);
		assertTrue(r.bag.isVisible());
	}


	/** Opens the menu from its corner button and waits until it has slid in. */
	static void openMenu()
	{
		Room r = room();
		clickRect(r.buttons.getPixelRects(1), 0);
		frames(12);
		assertTrue(r.menu.isVisible());
	}


	/** Opens the bag, pages to {@code item} and picks it up. */
	static void pick(int item)
	{
		openBag();
		SpriteLayer bag = room().bag;
		int index = indexOf(item);
		assertTrue("item " + item + " in the bag", index >= 0);
		for (int i = 0; i < index / 3; i++)
		{
			clickRect(bag.getPixelRects(0), 0);
		}
		clickRect(bag.getPixelRects(0), 3 + index % 3);
	}


	static void putInBag(int... items)
	{
		for (int i = 0; i < items.length; i++)
		{
			SaveData.stateCounters[i] = items[i];
		}
	}


	/** The string id of the text a panel shows, or -1. */
	static int shownId(TextPanel panel) throws Exception
	{
		String text = shown(panel);
		for (int id = 0; id < 300; id++)
		{
			if (text.length() > 0 && text.equals(Game.strings.get(id).replaceAll("\\s+", " ").trim()))
			{
				return id;
			}
		}
		return -1;
	}


	static void assertMessage(int id) throws Exception
	{
		TextPanel message = room().message;
		assertTrue("message " + id + " shown", message.isVisible());
		assertEquals(id, shownId(message));
	}


	/** Fire through the dialogue box until it closes; returns the string ids it showed. */
	static List<Integer> talk() throws Exception
	{
		TextPanel box = room().talk;
		Engine.moveCursor(NEUTRAL_X, NEUTRAL_Y);
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < 40 && box.isVisible(); i++)
		{
			Integer id = Integer.valueOf(shownId(box));
			if (ids.isEmpty() || !ids.get(ids.size() - 1).equals(id))
			{
				ids.add(id);
			}
			press(18);
		}
		assertFalse(box.isVisible());
		return ids;
	}


	static List<Integer> ids(int... ids)
	{
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < ids.length; i++)
		{
			list.add(Integer.valueOf(ids[i]));
		}
		return list;
	}


	/** Closes the item-received popup with fire, the pointer off every hotspot. */
	static void closePopup()
	{
		frames(1);
		Engine.moveCursor(NEUTRAL_X, NEUTRAL_Y);
		closeItemPopup(room().popup);
	}


	/** Checks the room started the mini-game {@code stage}, then lets it finish as a win. */
	static void winMiniGame(int stage)
	{
		waitFor(PuzzleScene2.class, 100);
		assertEquals(stage, PuzzleScene2.stage);
		assertEquals(0, PuzzleScene2.variant);
		frames(5);
		endAsWon(false);
		arrive();
	}


	@Test
	public void exitArrowsLeadEachRoomToItsNeighbours()
	{
		quietState();
		open(14);
		frames(1);
		SpriteLayer root = Engine.timing.rootSprite;
		int[] up = { root.getOffsetX(13), root.getOffsetY(13), root.getWidth(13), root.getHeight(13) };
		SaveData.stateA = 19;
		open(14);
		clickRect(up);
		assertTrue("the way up is shut before stateA 20", Engine.timing instanceof InventoryScreen);
		SaveData.stateA = 20;
		// the room, the slot of its exit arrow, the room it leads to
		int[][] walk = { { 11, 11, 12 }, { 12, 8, 11 }, { 11, 11, 12 }, { 12, 7, 13 }, { 13, 6, 12 }, { 12, 12, 14 }, { 14, 12, 12 }, { 12, 12, 14 },
				{ 14, 17, 15 }, { 15, 15, 14 }, { 14, 13, 17 } };
		open(11);
		for (int i = 0; i < walk.length; i++)
		{
			assertEquals(walk[i][0], SaveData.stateCounter + 10);
			clickSlot(walk[i][1]);
			arrive();
			assertEquals("from room " + walk[i][0], walk[i][2], SaveData.stateCounter + 10);
		}
		assertTrue(Engine.timing instanceof TutorialScene);
		open(15);
		clickSlot(17);
		arrive();
		assertTrue(Engine.timing instanceof BoardGameScreen);
	}


	@Test
	public void continueOpensTheRoomTheGameWasSavedIn()
	{
		Class[] rooms = { ItemShopScreen.class, GameScene2.class, CardGameScreen.class, InventoryScreen.class, InventoryScreen2.class, BoardGameScreen.class };
		for (int i = 0; i < rooms.length; i++)
		{
			newSlot();
			SaveData.stateA = 20;
			SaveData.stateCounter = i + 1;
			Game.resources.updateSlot();
			SaveData.stateCounter = 0;
			continueSlot();
			arrive();
			assertTrue(rooms[i].getSimpleName(), rooms[i].isInstance(Engine.timing));
			assertEquals(20, SaveData.stateA);
		}
	}


	@Test
	public void bagOpensAndPagesFromItsCornerButton()
	{
		for (int id = 11; id <= 15; id++)
		{
			newSlot();
			quietState();
			putInBag(1, 2, 3, 4, 5);
			open(id);
			Room r = room();
			openBag();
			assertEquals(4, r.bag.getFrame(0));
			frames(1);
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
			assertFalse("room " + id + " bag closed", r.bag.isVisible());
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
			pick(2);
			assertEquals(8, r.bag.getFrame(0));
			assertEquals(1, r.bag.getFrame(3));
			Director.instance.keyDown(17);
			frames(5);
			Director.instance.keyUp(17);
			frames(1);
			assertEquals(Engine.cursor.getOffsetX(0), r.bag.getOffsetX(4));
			assertEquals(Engine.cursor.getOffsetY(0), r.bag.getOffsetY(4));
			clickNeutral();
			assertMessage(178);
			assertFalse(r.bag.isVisible());
			assertEquals("room " + id, 1, count(2));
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
			clickRect(r.menu.getPixelRects(0), 3);
			assertTrue(r.help.isVisible() && r.screen.spareSprite.isVisible());
			assertEquals(Game.strings.get(36), caption(r.screen.spareSprite, 0));
			clickNeutral();
			assertFalse(r.help.isVisible());
			openMenu();
			clickRect(r.menu.getPixelRects(0), 4);
			assertTrue(r.hint.isVisible());
			assertEquals(Game.strings.get(27), caption(r.hint, 0));
			assertEquals(261, shownId(r.hint));
			clickNeutral();
			assertFalse(r.hint.isVisible());
			openMenu();
			clickRect(r.menu.getPixelRects(0), 5);
			arrive();
			assertTrue(Engine.timing instanceof MenuScreen);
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
		assertEquals(ids(66, 67, 68, 69, 70, 71), talk());
		assertEquals(1, SaveData.stateA);
		clickLayout(1);
		assertMessage(184);
		winMiniGame(0);
		assertTrue(Engine.timing instanceof ItemShopScreen);
		assertEquals(1, SaveData.scoreCount);
		assertEquals(ids(72, 73), talk());
		closePopup();
		assertEquals(1, count(1));
		assertTrue(SaveData.flagsA[0]);
		frames(1);
		assertMessage(185);
		pick(1);
		clickGuide();
		assertEquals(0, count(1));
		assertEquals(ids(74, 75), talk());
		assertEquals(5, SaveData.stateA);
		clickSlot(11);
		arrive();
		assertTrue(Engine.timing instanceof GameScene2);
	}


	@Test
	public void roomsTwelveAndThirteenFromTheBucketToTheWayUp() throws Exception
	{
		SaveData.stateA = 5;
		SaveData.flagsA[0] = true;
		open(12);
		assertEquals(ids(76, 77), talk());
		assertMessage(78);
		clickSlot(7);
		arrive();
		assertEquals(ids(79), talk());
		clickRect(Engine.timing.rootSprite.getPixelRects(2), 0);
		closePopup();
		assertEquals(1, count(2));
		assertEquals(ids(80, 81, 82, 83, 84, 85, 86, 87), talk());
		assertMessage(88);
		clickSlot(6);
		arrive();
		pick(2);
		clickLayout(1);
		closePopup();
		assertEquals(0, count(2));
		assertEquals(1, count(3));
		clickSlot(7);
		arrive();
		pick(3);
		clickRect(Engine.timing.rootSprite.getPixelRects(2), 0);
		assertEquals(0, count(3));
		talk();
		assertEquals(101, SaveData.stateA);
		clickRect(Engine.timing.rootSprite.getPixelRects(2), 0);
		assertMessage(198);
		winMiniGame(2);
		assertTrue(Engine.timing instanceof CardGameScreen);
		assertEquals(4, SaveData.scoreCount);
		closePopup();
		assertEquals(1, count(4));
		assertMessage(199);
		clickSlot(6);
		arrive();
		pick(4);
		clickLayout(3);
		assertEquals(0, count(4));
		assertEquals(12, SaveData.stateA);
		clickLayout(3);
		assertMessage(190);
		winMiniGame(1);
		assertTrue(Engine.timing instanceof GameScene2);
		assertEquals(ids(89), talk());
		assertMessage(191);
		assertEquals(14, SaveData.stateA);
		clickSlot(12);
		arrive();
		assertTrue(Engine.timing instanceof InventoryScreen);
	}


	@Test
	public void roomsFourteenToSixteenUpToItemEight() throws Exception
	{
		SaveData.stateA = 14;
		SaveData.flagsA[0] = true;
		open(14);
		assertEquals(ids(93, 94), talk());
		assertMessage(95);
		clickLayout(0);
		arrive();
		assertEquals(ids(96), talk());
		clickRect(Engine.timing.rootSprite.getPixelRects(4), 0);
		closePopup();
		assertEquals(1, count(5));
		clickRect(Engine.timing.rootSprite.getPixelRects(1), 5);
		assertMessage(215);
		winMiniGame(3);
		assertTrue(Engine.timing instanceof InventoryScreen2);
		assertEquals(11, SaveData.scoreCount);
		closePopup();
		assertEquals(1, count(11));
		assertTrue(SaveData.flagsB[0]);
		assertMessage(216);
		clickSlot(17);
		arrive();
		int[] things = Engine.timing.rootSprite.getPixelRects(0);
		clickRect(things, 0);
		winMiniGame(4);
		assertTrue(Engine.timing instanceof BoardGameScreen);
		assertEquals(6, SaveData.scoreCount);
		press(18);
		assertEquals(1, count(6));
		assertTrue(SaveData.flagsA[1]);
		// room 16 takes no click while its message shows
		frames(80);
		clickRect(things, 1);
		press(18);
		assertEquals(1, count(7));
		clickSlot(3);
		arrive();
		assertTrue(Engine.timing instanceof InventoryScreen2);
		pick(6);
		clickLayout(7);
		assertEquals(0, count(6));
		assertEquals(2, SaveData.scoreB);
		clickLayout(7);
		assertEquals(3, SaveData.scoreB);
		clickRect(Engine.timing.rootSprite.getPixelRects(9), 0);
		closePopup();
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
			assertEquals(ids(101), talk());
			assertFalse(SaveData.flagB);
			pick(10);
			clickGuide();
			assertEquals(2, SaveData.stateB);
			assertEquals(ids(128), talk());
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
			SaveData.stateB = 4;
			open(reward[0]);
			int[] spot = Engine.timing.rootSprite.getPixelRects(reward[1]);
			clickRect(spot, reward[2]);
			assertEquals("room " + reward[0] + " before stateB 5", 0, count(reward[3]));
			frames(80);
			SaveData.stateB = 5;
			clickRect(spot, reward[2]);
			assertEquals(reward[3], SaveData.scoreCount);
			closePopup();
			frames(80);
			clickRect(spot, reward[2]);
			assertEquals("room " + reward[0], 1, count(reward[3]));
			assertTrue(SaveData.achievements[reward[4]]);
		}
		frames(80);
		pick(24);
		clickLayout(8);
		assertEquals(0, count(24));
		assertEquals(25, SaveData.scoreCount);
		closePopup();
		assertEquals(1, count(25));
		assertTrue(SaveData.achievements[5]);
	}
}
