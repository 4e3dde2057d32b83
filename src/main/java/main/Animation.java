package main;

/** A set of sound slots, each holding one loaded sound. */
public interface Animation
{
	/** Loads sound {@code id} into {@code slot}, to play {@code loops} times (-1: for ever). */
	void load(int slot, int id, int loops, int start);


	/** Keeps the sound of {@code slot} playing. */
	void advance(int level, int slot);


	/** Stops the sound of {@code slot}, or of every slot for -1. */
	void stop(int slot);


	void unload(int slot);


	void release();
}
