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
 * clicks, the panels' texts, the main menu and the end of a mini-game.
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
		if (Game.scene == null)
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "main.GameMIDlet" });
				}
			}).start();
			for (int i = 0; i < 200 && (Engine.timing == null || Engine.timing.loading); i++)
			{
				Thread.sleep(50);
			}
			java.lang.reflect.Field running = BaseCanvas.class.getDeclaredField("running");
			running.setAccessible(true);
			running.setBoolean(Game.canvas2, false);
			Thread.sleep(100);
			java.lang.reflect.Field tick = BaseCanvas.class.getDeclaredField("tickDelta");
			tick.setAccessible(true);
			tick.setInt(Game.canvas2, 40);
		}
	}


	/** A new game in the first slot: the state of a fresh start. */
	static void newSlot()
	{
		SaveData.currentSlot = 0;
		Game.resources.createSlot();
	}


	static void frames(int count)
	{
		for (int i = 0; i < count; i++)
		{
			Game.scene.tick();
		}
	}


	/** Frames of 40 ms of the clock too, which times the sprite animations. */
	static void timed(int count)
	{
		for (int i = 0; i < count; i++)
		{
			Engine.timing.lastMillis = System.currentTimeMillis() - 40;
			Game.scene.tick();
		}
	}


	static void press(int code)
	{
		Director.instance.keyDown(code);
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
		frames(1);
		for (int i = 0; i < 50 && Engine.timing.loading; i++)
		{
			frames(1);
		}
		assertFalse(Engine.timing.loading);
		return Engine.timing;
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
		click(rects[index * 5] + rects[index * 5 + 2] / 2, rects[index * 5 + 1] + rects[index * 5 + 3] / 2);
	}


	/** Clicks the middle of rect {x, y, w, h}. */
	static void clickRect(int[] rect)
	{
		clickRect(rect, 0);
	}


	/** Clicks the middle of the sprite in root slot {@code slot}, drawn from its top-left corner (an exit arrow, a prop). */
	static void clickSprite(int slot)
	{
		SpriteLayer root = Engine.timing.rootSprite;
		click(root.getOffsetX(slot) + root.getWidth(slot) / 2, root.getOffsetY(slot) + root.getHeight(slot) / 2);
	}


	/** The centre of the Guide, root slot {@code slot}: the area of its sprite standing on rect 15 of the layout. */
	static int[] guideCentre(int slot)
	{
		SpriteLayer root = Engine.timing.rootSprite;
		int[] feet = root.getBoundsRect(1, 15);
		return new int[] { feet[0] + root.getWidth(slot) / 2, feet[1] - root.getHeight(slot) / 2 };
	}


	/** Opens the main menu and clicks the button of tag {@code tag}. */
	static void mainMenuButton(int tag)
	{
		open(1);
		int[] rect = Engine.timing.rootSprite.getBoundsRect(0, tag);
		click(rect[0] + 4, rect[1] + 4);
	}


	/** From the main menu: play, the first slot, continue; the caller waits for the room to load. */
	static void continueSlot()
	{
		mainMenuButton(0);
		press(15);
		press(15);
		assertEquals(0, SaveData.currentSlot);
		press(18);
		press(17);
		press(18);
	}


	// ---- the bag ----

	static int count(int item)
	{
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


	/** Closes the item-received popup with fire: up before, down after, and nothing left to take. */
	static void closeItemPopup(TextPanel popup)
	{
		assertTrue(popup.isVisible());
		press(18);
		assertFalse(popup.isVisible());
		assertEquals(0, SaveData.scoreCount);
	}


	// ---- mini-games ----

	/** Runs frames (with the clock too when {@code timed}) while a mini-game is up, at most {@code max}; returns the screen then. */
	static WidgetScreen leaveMiniGame(int max, boolean timed)
	{
		for (int i = 0; i < max && Engine.timing instanceof PuzzleScene2; i++)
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
		return Engine.timing;
	}


	/** Lets the mini-game that is up end as a win (phase 3) and runs frames until it has handed over to its room. */
	static void endAsWon(boolean timed)
	{
		PuzzleScene2.phase = 3;
		leaveMiniGame(200, timed);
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
			throw new AssertionError(e);
		}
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


	/** The caption {@code index} of a panel. */
	static String caption(TextPanel panel, int index)
	{
		return ((String[]) fieldOf(TextPanel.class, "itemTexts", panel))[index];
	}
}
