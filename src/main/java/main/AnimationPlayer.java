/*
 * Each slot holds at most one prefetched player for the WAV resource /data/<id>.wav. load fills a
 * slot, advance starts its player, stop halts players without freeing them, unload closes and
 * empties a slot, and release unloads every slot. Any exception while loading or starting leaves
 * the slot null, so advance, stop and unload then skip it.
 */
package main;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's music and sounds on the device's media players. The music
 * (21504) is missing: it is a silent placeholder. A device that cannot play
 * it stays silent.
 */
public class AnimationPlayer implements Animation
{
	private final Player[]	players;


	public AnimationPlayer(BaseCanvas canvas, int slots)
	{
		players = new Player[slots];
	}


	public void load(int slot, int id, int loops, int start)
	{
		// The slot's earlier player is closed first, so replacing a sound never leaves the old
		// player open.
		unload(slot);
		try
		{
			InputStream in = getClass().getResourceAsStream("/data/" + id + ".wav");
			players[slot] = Manager.createPlayer(in, "audio/x-wav");
			players[slot].setLoopCount(loops);
			players[slot].prefetch();
		}
		catch (Exception e)
		{
			players[slot] = null;
		}
	}


	public void advance(int level, int slot)
	{
		try
		{
			// This is cheap to call every frame, because start is called only when the player is
			// not already STARTED.
			if (players[slot] != null && players[slot].getState() != Player.STARTED)
			{
				players[slot].start();
			}
		}
		catch (Exception e)
		{
			players[slot] = null;
		}
	}


	public void stop(int slot)
	{
		for (int j = 0; j < players.length; j++)
		{
			if ((slot == -1 || slot == j) && players[j] != null)
			{
				try
				{
					players[j].stop();
				}
				catch (Exception e)
				{
				}
			}
		}
	}


	public void unload(int slot)
	{
		if (players[slot] != null)
		{
			players[slot].close();
			players[slot] = null;
		}
	}


	public void release()
	{
		for (int j = 0; j < players.length; j++)
		{
			unload(j);
		}
	}
}
