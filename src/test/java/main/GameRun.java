package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;

/**
 * Starts the game in MicroEmulator's headless mode, then stops its frame loop
 * so that a test runs the frames itself, 40 ms each: {@link #frames} calls
 * the engine's tick as the canvas does, {@link #press} sends a key as the
 * canvas does. Also the helpers the test classes share: a new slot, the bag,
 * clicks, the panels' texts, the main menu, the rooms' parts and the end of a
 * mini-game.
 */
public class GameRun
{
	/** JUnit runs this before the tests of each test class. */
	@BeforeClass
	public static void startGame() throws Exception
	{
		start();
	}


	static synchronized void start() throws Exception
	{
		// Starts the emulator once for the whole run, however many test classes call this.
		if (Game.engine == null)
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					// RMS in memory keeps saves within this run.
					org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "main.GameMIDlet" });
				}
			}).start();
			// Waits at most 200 × 50 ms = 10 s for the first screen to load.
			for (int i = 0; i < 200 && (Engine.screen == null || Engine.screen.loading); i++)
			{
				Thread.sleep(50);
			}
			// With running false the canvas loop stops, so only the test ticks the engine; the
			// sleep lets a frame in progress finish.
			java.lang.reflect.Field running = BaseCanvas.class.getDeclaredField("running");
			running.setAccessible(true);
			running.setBoolean(Game.canvas, false);
			Thread.sleep(100);
			java.lang.reflect.Field tick = BaseCanvas.class.getDeclaredField("tickDelta");
			tick.setAccessible(true);
			// Each tick is then one frame of 40 ms.
			tick.setInt(Game.canvas, 40);
		}
	}


	/** A new game in the first slot: the state of a fresh start. */
	static void newSlot()
	{
		SaveData.currentSlot = 0;
		Game.saveData.createSlot();
	}


	static void frames(int count)
	{
		for (int i = 0; i < count; i++)
		{
			Game.engine.tick();
		}
	}


	/** Frames of 40 ms of the clock too, which times the sprite animations. */
	static void timed(int count)
	{
		for (int i = 0; i < count; i++)
		{
			// Backdating lastMillis makes each tick see 40 ms pass; with plain frames only the
			// real, near-zero time passes and animations hardly move.
			Engine.screen.lastMillis = System.currentTimeMillis() - 40;
			Game.engine.tick();
		}
	}


	static void press(int code)
	{
		Director.instance.keyDown(code);
		// Key down and key up fall in separate frames, as on the canvas.
		frames(1);
		Director.instance.keyUp(code);
		frames(1);
	}


	/** Opens scene {@code id} and runs frames until it has loaded. */
	static WidgetScreen open(int id)
	{
		Director.instance.changeScene((short) id);
		return arrive();
	}


	/** Runs frames until the scene that was asked for has loaded. */
	static WidgetScreen arrive()
	{
		// One frame first so the asked-for scene replaces the old one before loading is checked;
		// after 50 frames the assert fails instead of hanging.
		frames(1);
		for (int i = 0; i < 50 && Engine.screen.loading; i++)
		{
			frames(1);
		}
		assertFalse(Engine.screen.loading);
		return Engine.screen;
	}


	/** Puts the pointer at (x, y) and clicks there. */
	static void click(int x, int y)
	{
		Engine.moveCursor(x, y);
		press(18);
	}


	/** Clicks the middle of rect {@code index} of a list of rects (x, y, w, h and a tag each). */
	static void clickRect(int[] rects, int index)
	{
		// Five ints per rect: rect 2 starts at 10; {10, 20, 30, 40, tag} is clicked at (25, 40).
		click(rects[index * 5] + rects[index * 5 + 2] / 2, rects[index * 5 + 1] + rects[index * 5 + 3] / 2);
	}


	/** Clicks the middle of rect {x, y, w, h}. */
	static void clickRect(int[] rect)
	{
		// A four-int rect works since index 0 reads only the first four.
		clickRect(rect, 0);
	}


	/** Clicks the middle of the sprite in root slot {@code slot}, drawn from its top-left corner (an exit arrow, a prop). */
	static void clickSprite(int slot)
	{
		SpriteLayer root = Engine.screen.rootSprite;
		click(root.getOffsetX(slot) + root.getWidth(slot) / 2, root.getOffsetY(slot) + root.getHeight(slot) / 2);
	}


	/** The centre of the Guide, root slot {@code slot}: the area of its sprite standing on rect 15 of the layout. */
	static int[] guideCentre(int slot)
	{
		SpriteLayer root = Engine.screen.rootSprite;
		int[] feet = root.getBoundsRect(1, 15);
		// The sprite stands on the rect's corner, so its centre is half its height above: feet
		// (100, 150), 20 × 40 gives (110, 130).
		return new int[] { feet[0] + root.getWidth(slot) / 2, feet[1] - root.getHeight(slot) / 2 };
	}


	/** Opens the main menu and clicks the button of tag {@code tag}. */
	static void mainMenuButton(int tag)
	{
		open(1);
		int[] rect = Engine.screen.rootSprite.getBoundsRect(0, tag);
		// A point 4 pixels inside the corner of the button.
		click(rect[0] + 4, rect[1] + 4);
	}


	/** From the main menu: play, the first slot, continue; the caller waits for the room to load. */
	static void continueSlot()
	{
		mainMenuButton(0);
		press(15);
		press(15);
		// Two presses must land on the first slot before it is chosen.
		assertEquals(0, SaveData.currentSlot);
		press(18);
		press(17);
		press(18);
	}


	// ---- the bag ----

	static int count(int item)
	{
		// Counts every cell holding item, so count(0) is the number of empty cells.
		int n = 0;
		for (int i = 0; i < SaveData.stateCounters.length; i++)
		{
			n += SaveData.stateCounters[i] == item ? 1 : 0;
		}
		return n;
	}


	static boolean inBag(int item)
	{
		return count(item) > 0;
	}


	/** The first cell of the bag that holds {@code item}, or -1. */
	static int indexOf(int item)
	{
		for (int i = 0; i < SaveData.stateCounters.length; i++)
		{
			if (SaveData.stateCounters[i] == item)
			{
				return i;
			}
		}
		return -1;
	}


	/** Puts {@code items} in the first cells of the bag, in order; a 0 leaves its cell empty. */
	static void putInBag(int... items)
	{
		for (int i = 0; i < items.length; i++)
		{
			// Cells past items.length keep what they held, and more items than cells throws.
			SaveData.stateCounters[i] = items[i];
		}
	}


	/** Opens the bag from the room's corner button and waits until it has slid in. */
	static void openBag()
	{
		Room r = room();
		clickRect(r.buttons.getPixelRects(0), 0);
		// 12 timed frames give the slide 480 ms of clock.
		timed(12);
		assertTrue(r.bag.isVisible());
	}


	/** Opens the menu from the room's corner button and waits until it has slid in. */
	static void openMenu()
	{
		Room r = room();
		clickRect(r.buttons.getPixelRects(1), 0);
		timed(12);
		assertTrue(r.menu.isVisible());
	}


	/** Opens the bag, turns its pages to {@code item} and picks it up. */
	static void pick(int item)
	{
		openBag();
		int index = indexOf(item);
		assertTrue("item " + item + " in the bag", index >= 0);
		int[] r = room().bag.getPixelRects(0);
		// Three cells a page: index 7 takes two page turns, then cell rect 3 + 1 = 4.
		for (int page = 0; page < index / 3; page++)
		{
			clickRect(r, 0);
		}
		clickRect(r, 3 + index % 3);
		// While an item is carried the pointer sprite is hidden.
		assertFalse(Engine.cursor.isVisible());
	}


	/** Closes the room's popup of {@code item} with fire, once it is up: up before, down after, and nothing left to take. */
	static void closePopup(int item)
	{
		// One frame so the popup is up before it is checked.
		frames(1);
		assertEquals(item, SaveData.newItem);
		TextPanel popup = room().popup;
		assertTrue(popup.isVisible());
		press(18);
		assertFalse(popup.isVisible());
		assertEquals(0, SaveData.newItem);
	}


	// ---- the rooms ----

	/**
	 * The names a room gives its dialogue box, message box, item popup, corner buttons, bag column and menu
	 * column; rooms 11-15 also their help panel, hint box and the counter of the first bag page shown.
	 */
	static String[] names()
	{
		// The first matching type wins. Each list is in the order the Room constructor reads:
		// talk, message, popup, buttons, bag, menu, then help, hint, page counter.
		WidgetScreen s = Engine.screen;
		if (s instanceof ItemShopScreen)
		{
			return new String[] { "dialogBox", "infoBox", "itemMenu", "slotLayer", "inventoryLayer", "combineLayer", "helpPanel", "confirmBox", "pageIndex" };
		}
		if (s instanceof GameScene2)
		{
			return new String[] { "dialogBox", "infoBox", "itemBox", "mapLayer", "bagLayer", "puzzleLayer", "hud", "shopBox", "slotBase" };
		}
		if (s instanceof CardGameScreen)
		{
			return new String[] { "sayBox", "infoBox", "itemBox", "slotLayer", "cardLayer", "pointerLayer", "infoPanel", "bookBox", "rowOffset" };
		}
		if (s instanceof InventoryScreen)
		{
			return new String[] { "sayBox", "infoBox", "menuBox", "slotSprites", "itemSprites", "tileSprites", "tutorial", "itemBox", "rowOffset" };
		}
		if (s instanceof InventoryScreen2)
		{
			return new String[] { "sayBox", "infoBox", "talkBox", "navLayer", "inventoryLayer", "scrollLayer", "hud", "hintBox", "slotOffset" };
		}
		if (s instanceof TutorialScene)
		{
			return new String[] { "sayBox", "infoBox", "itemBox", "buttons", "boardSprites", "lowerSprites" };
		}
		if (s instanceof GameScene)
		{
			return new String[] { "sayBox", "infoBox", "itemMenu", "tabs", "slotGrid", "menuPanel" };
		}
		if (s instanceof PuzzleScene)
		{
			return new String[] { "helpBox", "infoBox", "promptBox", "panelLayer", "boardLayer", "stockLayer" };
		}
		if (s instanceof GameScreen2)
		{
			return new String[] { "messageBox", "infoBox", "promptBox", "buttonLayer", "slotLayer", "panelLayer" };
		}
		if (s instanceof QuestScene)
		{
			return new String[] { "dialogBox", "infoBox", "itemBook", "menuLayer", "gridLayer", "trayLayer" };
		}
		if (s instanceof GameScreen)
		{
			return new String[] { "dialogText", "infoText", "orderBox", "selectBar", "slotMenu", "scrollBar" };
		}
		throw new AssertionError("not a room: " + s);
	}


	/** The parts of the room that is up, under the names its file gives them. */
	static class Room
	{
		final TextPanel		talk;
		final TextPanel		message;
		final TextPanel		popup;
		/** The two corner buttons: slot 0 the bag, slot 1 the menu. */
		final SpriteLayer	buttons;
		final SpriteLayer	bag;
		final SpriteLayer	menu;
		/** Rooms 11-15 only. */
		StatusPanel			help;
		TextPanel			hint;


		Room()
		{
			String[] n = names();
			talk = (TextPanel) field(n[0]);
			message = (TextPanel) field(n[1]);
			popup = (TextPanel) field(n[2]);
			buttons = (SpriteLayer) field(n[3]);
			bag = (SpriteLayer) field(n[4]);
			menu = (SpriteLayer) field(n[5]);
			// Six-name rooms leave help and hint null.
			if (n.length > 6)
			{
				help = (StatusPanel) field(n[6]);
				hint = (TextPanel) field(n[7]);
			}
		}


		/** The first page of the bag shown (rooms 11-15). */
		int page()
		{
			// Only for nine-name rooms; on others index 8 is out of range.
			return ((Integer) field(names()[8])).intValue();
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


	/** True while a scene has been asked for and not opened yet. */
	static boolean changing()
	{
		// -1 means no scene is waiting.
		return ((Short) fieldOf(Director.class, "nextScene", Director.instance)).shortValue() != -1;
	}


	/** Runs frames until a scene asked for has opened and loaded. */
	static WidgetScreen settle()
	{
		// At most 60 timed frames, 2.4 s.
		for (int i = 0; i < 60 && (changing() || Engine.screen.loading); i++)
		{
			timed(1);
		}
		assertFalse(Engine.screen.loading);
		return Engine.screen;
	}


	static WidgetScreen enter(int id)
	{
		open(id);
		return settle();
	}


	/** Clicks the centre of rect {@code index} of root slot {@code slot}, then lets a scene it asks for load. */
	static void tap(int slot, int index)
	{
		clickRect(Engine.screen.rootSprite.getBoundsRect(slot, index));
		settle();
	}


	/** Clicks the centre of the sprite in root slot {@code slot} (an exit arrow, a prop) once the room has placed it, then lets a scene it asks for load. */
	static void tapSprite(int slot)
	{
		// Two frames let the room place its sprites before their positions are read.
		frames(2);
		clickSprite(slot);
		settle();
	}


	/** Clicks a spot with no hotspot in any of rooms 11-15 (under the dialogue box). */
	static void clickNeutral()
	{
		click(240, 190);
	}


	/** The root slot of the Guide: the sprite standing on rect 15 of the layout. */
	static int guideSlot()
	{
		SpriteLayer root = Engine.screen.rootSprite;
		int[] feet = root.getBoundsRect(1, 15);
		// Slots 0 and 1 are skipped; a slot of height 0 holds no sprite.
		for (int i = 2; i < 24; i++)
		{
			if (root.getHeight(i) > 0 && root.getOffsetX(i) == feet[0] && root.getOffsetY(i) == feet[1])
			{
				return i;
			}
		}
		throw new AssertionError("no Guide");
	}


	static void clickGuide()
	{
		int[] c = guideCentre(guideSlot());
		click(c[0], c[1]);
	}


	static void assertMessage(int id)
	{
		assertTrue("message " + id + " shown", says(room().message, id));
	}


	/** Reads the dialogue through: each string of {@code ids} shows in turn, fire goes on, then the box closes. */
	static void talk(int... ids)
	{
		TextPanel box = room().talk;
		for (int i = 0; i < ids.length; i++)
		{
			assertTrue("dialogue " + ids[i], says(box, ids[i]));
			// Fire pages the text down, at most 20 times; one more fire moves past this string.
			for (int j = 0; j < 20 && !box.atBottom(); j++)
			{
				press(18);
			}
			press(18);
		}
		// After the last string the box must be closed.
		assertFalse(box.isVisible());
	}


	// ---- mini-games ----

	/** Runs frames (with the clock too when {@code timed}) while a mini-game is up, at most {@code max}; returns the screen then. */
	static WidgetScreen leaveMiniGame(int max, boolean timed)
	{
		for (int i = 0; i < max && Engine.screen instanceof PuzzleScene2; i++)
		{
			if (timed)
			{
				timed(1);
			}
			else
			{
				frames(1);
			}
		}
		return Engine.screen;
	}


	/** Lets the mini-game that is up end as a win (phase 3) and runs frames until it has handed over to its room. */
	static void endAsWon(boolean timed)
	{
		// phase is static, so setting it reaches the running mini-game.
		PuzzleScene2.phase = 3;
		leaveMiniGame(200, timed);
	}


	/** Waits for the room to start the story version of mini-game {@code id}, lets it win, and returns the room it goes back to. */
	static WidgetScreen winMiniGame(int id)
	{
		// At most 100 timed frames, 4 s, for the room to start it.
		for (int i = 0; i < 100 && !(Engine.screen instanceof PuzzleScene2); i++)
		{
			timed(1);
		}
		settle();
		assertTrue(Engine.screen instanceof PuzzleScene2);
		// Story mini-games are even ids from 26: 26 is stage 0, 34 stage 4.
		assertEquals((id - 26) / 2, PuzzleScene2.stage);
		assertEquals(0, PuzzleScene2.variant);
		timed(3);
		// The game must have reached phase 2 before the win is forced.
		assertEquals(2, PuzzleScene2.phase);
		endAsWon(true);
		return settle();
	}


	// ---- what the screens show ----

	/** Field {@code name} of class {@code type} in {@code owner}, read past its access. */
	static Object fieldOf(Class type, String name, Object owner)
	{
		try
		{
			java.lang.reflect.Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		}
		catch (Exception e)
		{
			// A missing field or failed read fails the test.
			throw new AssertionError(e);
		}
	}


	/** Field {@code name} of the screen that is up. */
	static Object field(String name)
	{
		return fieldOf(Engine.screen.getClass(), name, Engine.screen);
	}


	/** The text a panel shows, its lines joined and its runs of spaces made one. */
	static String shown(TextPanel panel)
	{
		String[] lines = (String[]) fieldOf(WrappedText.class, "lines", panel.textBlock);
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.length; i++)
		{
			text.append(lines[i]).append(' ');
		}
		return text.toString().replaceAll("\\s+", " ").trim();
	}


	/** True when {@code panel} is up and shows string {@code id}, spaces and line breaks aside. */
	static boolean says(TextPanel panel, int id)
	{
		// All whitespace is dropped on both sides, so wrapping never decides the match.
		return panel.isVisible() && shown(panel).replaceAll("\\s", "").equals(Game.strings.get(id).replaceAll("\\s", ""));
	}


	/** The first line a panel shows. */
	static int scrolled(TextPanel panel)
	{
		return ((Integer) fieldOf(TextPanel.class, "scrollOffset", panel)).intValue();
	}


	/** The caption {@code index} of a panel. */
	static String caption(TextPanel panel, int index)
	{
		return ((String[]) fieldOf(TextPanel.class, "itemTexts", panel))[index];
	}
}
