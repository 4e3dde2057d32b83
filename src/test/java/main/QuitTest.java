package main;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Quitting from the main menu ends the game. */
public class QuitTest extends GameRun
{
	@Test
	public void yesToTheQuitQuestionEndsTheGame() throws Exception
	{
		mainMenuButton(5);
		// Fire answers the first choice, yes; quitting clears both the engine and the canvas.
		press(18);
		assertNull(Game.engine);
		assertNull(Game.canvas);
	}
}
