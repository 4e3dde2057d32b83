package main;

import static org.junit.Assert.assertTrue;

/**
 * Starts the game in MicroEmulator's headless mode, then stops its frame loop
 * so that a test runs the frames itself, 40 ms each: {@link #frames} calls
 * the engine's tick as the canvas does, {@link #press} sends a key as the
 * canvas does.
 */
public class GameRun
{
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


	static void frames(int count)
	{
		for (int i = 0; i < count; i++)
		{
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
		frames(1);
		for (int i = 0; i < 50 && Engine.timing.loading; i++)
		{
			frames(1);
		}
		assertTrue(!Engine.timing.loading);
		return Engine.timing;
	}


	/** Puts the pointer at (x, y) and clicks there. */
	static void click(int x, int y)
	{
		Engine.moveCursor(x, y);
		press(18);
	}
}
