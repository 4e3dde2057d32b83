package main;

/**
 * The key state of one frame and the pending scene change.
 *
 * <p>Codes: 0-9 digit keys, 12 right soft key (back), 13 left soft key (menu),
 * 14 up, 15 left, 16 right, 17 down, 18 fire. The canvas reports presses and
 * releases as they come; {@link #poll()} latches them once a frame, so
 * {@link #isPressed} is true in one frame for each press.
 */
public class Director
{
	public static Director	instance;
	private final boolean[]	down		= new boolean[19];
	private final boolean[]	arrived		= new boolean[19];
	private final boolean[]	left		= new boolean[19];
	private final boolean[]	held		= new boolean[19];
	private final boolean[]	pressed		= new boolean[19];
	private final boolean[]	released	= new boolean[19];
	private short			nextScene	= -1;


	public Director()
	{
		instance = this;
	}


	public synchronized void keyDown(int code)
	{
		if (code >= 0)
		{
			down[code] = true;
			arrived[code] = true;
		}
	}


	public synchronized void keyUp(int code)
	{
		if (code >= 0)
		{
			down[code] = false;
			left[code] = true;
		}
	}


	/** Takes the presses and releases that came since the last frame. */
	public synchronized void poll()
	{
		for (int j = 0; j < held.length; j++)
		{
			pressed[j] = arrived[j];
			released[j] = left[j];
			held[j] = down[j] || arrived[j];
			arrived[j] = false;
			left[j] = false;
		}
	}


	public boolean isPressed(int code)
	{
		return pressed[code];
	}


	public boolean isHeld(int code)
	{
		return held[code];
	}


	public boolean wasReleased(int code)
	{
		return released[code];
	}


	/** Asks for scene {@code id}; the engine opens it before the next frame. */
	public void changeScene(short id)
	{
		nextScene = id;
	}


	/** Returns the scene asked for since the last call, or -1. */
	public short takeScene()
	{
		short id = nextScene;
		nextScene = -1;
		return id;
	}
}
