/*
 * Plays the menus with key codes and pointer clicks and reads MenuScreen's mode field by
 * reflection to tell which menu is up. The tests walk the language list, the sound question, the
 * main menu buttons, slot choice, the intro, the mini-game menu and scene loading, and one builds
 * a new SaveData to show slots persist. From these tests mode 7 is the language list, 6 the sound
 * question, 1 the main menu and 23 the mini-game menu.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The start, the menus, the save slots and the intro, played with keys. */
public class MenuTest extends GameRun
{
	/** The mode of the menu screen that is up. */
	static int mode()
	{
		// mode is read from the current screen by field name and unboxed from Integer.
		return ((Integer) fieldOf(MenuScreen.class, "mode", Engine.screen)).intValue();
	}


	@Test
	public void startsOnTheLanguageListAndEachLanguageShowsItsTexts() throws Exception
	{
		// Clearing Game.engine before a tick starts the game as on first launch, at the language
		// list.
		Game.engine = null;
		Game.instance.tick();
		arrive();
		assertEquals(7, mode());
		// List order is not code order: the third entry sets 20483 and the fourth 20482; string 16
		// is the word for yes in each.
		int[] modes = { 20480, 20481, 20483, 20482, 20484 };
		String[] yes = { "Yes", "Oui", "Sì", "Ja", "Sí" };
		for (int i = 0; i < modes.length; i++)
		{
			open(7);
			for (int j = 0; j < i; j++)
			{
				press(17);
			}
			press(18);
			assertEquals(modes[i], Game.language);
			assertEquals(yes[i], Game.strings.get(16));
		}
		// Puts back the first language so later tests read its texts.
		Game.instance.setLanguage(20480);
	}


	@Test
	public void soundQuestionStartsOrStopsTheMusicThenOpensTheMainMenu() throws Exception
	{
		// Confirming the first answer turns music on, moving once then confirming turns it off;
		// both return to the main menu.
		mainMenuButton(3);
		assertEquals(6, mode());
		press(18);
		assertTrue(Game.musicActive);
		assertEquals(1, mode());
		mainMenuButton(3);
		press(17);
		press(18);
		assertFalse(Game.musicActive);
		assertEquals(1, mode());
	}


	@Test
	public void pointerMovesWithTheArrowsInsideTheScreen()
	{
		open(1);
		// Holding key 16 five frames moves the pointer right past x 110; moving it to (-50, 400)
		// clamps it to (0, 239).
		Engine.moveCursor(100, 100);
		Director.instance.keyDown(16);
		frames(5);
		Director.instance.keyUp(16);
		frames(1);
		assertTrue(Engine.cursor.getOffsetX(0) > 110);
		Engine.moveCursor(-50, 400);
		assertEquals(0, Engine.cursor.getOffsetX(0));
		assertEquals(239, Engine.cursor.getOffsetY(0));
	}


	@Test
	public void mainMenuButtonsDoTheirJobs() throws Exception
	{
		mainMenuButton(0);
		assertEquals(24, mode());
		mainMenuButton(1);
		frames(2);
		assertEquals(23, mode());
		// Button 2 switches to 20481, and four more clicks at the pointer's spot bring it back to
		// 20480.
		mainMenuButton(2);
		assertEquals(20481, Game.language);
		for (int i = 0; i < 4; i++)
		{
			click(Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
		}
		assertEquals(20480, Game.language);
		mainMenuButton(4);
		assertEquals(4, mode());
		press(17);
		press(18);
		assertEquals(1, mode());
		mainMenuButton(5);
		assertEquals(5, mode());
		press(17);
		press(18);
		assertEquals(1, mode());
	}


	@Test
	public void newGameInASlotPlaysTheIntroThenOpensTheFirstRoom() throws Exception
	{
		mainMenuButton(0);
		// Key 16 picks slot 1; two confirms pass mode 25 and start the intro, then up to 100
		// confirms reach the first room at stateCounter 1.
		press(16);
		assertEquals(1, SaveData.currentSlot);
		press(18);
		assertEquals(25, mode());
		press(18);
		assertTrue(Engine.screen instanceof DialogScreen);
		for (int i = 0; i < 100 && !(Engine.screen instanceof ItemShopScreen); i++)
		{
			press(18);
		}
		assertTrue(Engine.screen instanceof ItemShopScreen);
		assertEquals(1, SaveData.stateCounter);
	}


	@Test
	public void usedSlotOffersNewGameAndContinueReturnsToTheSavedRoom() throws Exception
	{
		// Slot 2 is saved with stateCounter 5 and stateA 16, and stateA is zeroed in memory so the
		// continue must read 16 back.
		SaveData.currentSlot = 2;
		Game.saveData.createSlot();
		SaveData.stateCounter = 5;
		SaveData.stateA = 16;
		Game.saveData.updateSlot();
		SaveData.stateA = 0;
		mainMenuButton(0);
		press(15);
		press(16);
		press(16);
		assertEquals(2, SaveData.currentSlot);
		press(18);
		// A used slot offers three choices; moving once and confirming continues into the saved
		// room.
		assertEquals(3, Engine.screen.spareSprite.itemTotal);
		press(17);
		press(18);
		frames(5);
		assertTrue(Engine.screen instanceof InventoryScreen2);
		assertEquals(16, SaveData.stateA);
	}


	@Test
	public void slotsAndHeaderSurviveARestart() throws Exception
	{
		newSlot();
		SaveData.stateA = 7;
		SaveData.stateCounters[0] = 2;
		Game.saveData.updateSlot();
		SaveData.stateA = 0;
		SaveData.stateCounters[0] = 0;
		// With slotEmpty nulled, the new SaveData must rebuild it from storage, and slot 0 must
		// read as used.
		SaveData.slotEmpty = null;
		SaveData restarted = new SaveData();
		assertFalse(SaveData.slotEmpty[0]);
		restarted.loadSlot();
		assertEquals(7, SaveData.stateA);
		assertEquals(2, SaveData.stateCounters[0]);
	}


	@Test
	public void miniGameMenuHighlightsOnHoldStartsOnReleaseAndItsCornerButtonAndBackKeyGoBack() throws Exception
	{
		WidgetScreen menu = open(23);
		int[] rect = menu.rootSprite.getBoundsRect(0, 2);
		// Holding key 18 on rect 2 shows frame 1 on it; only the release starts the mini-game.
		Engine.moveCursor(rect[0] + 2, rect[1] + 2);
		Director.instance.keyDown(18);
		frames(2);
		assertEquals(1, menu.rootSprite.getFrame(2));
		Director.instance.keyUp(18);
		frames(3);
		assertTrue(Engine.screen instanceof PuzzleScene2);
		open(23);
		// A click at (48, 227) stays on the mini-game menu; (8, 208) and key 12 both go back to
		// mode 1.
		click(48, 227);
		frames(3);
		assertEquals(23, mode());
		click(8, 208);
		frames(3);
		assertEquals(1, mode());
		open(23);
		press(12);
		frames(3);
		assertEquals(1, mode());
	}


	@Test
	public void sceneChangeShowsTheSplashWhileTheScreenLoads()
	{
		open(1);
		// Right after a scene change the screen is loading and needsLayout is set; one render onto
		// a 320 x 240 image clears it.
		Director.instance.changeScene((short) 4);
		frames(1);
		assertTrue(Engine.screen.loading);
		assertTrue(Game.needsLayout);
		Game.instance.render(Image.createImage(320, 240).getGraphics());
		assertFalse(Game.needsLayout);
	}
}
