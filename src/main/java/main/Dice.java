package main;

import java.util.Random;

/** The game's random numbers. */
public class Dice
{
	private final Random	random;


	public Dice()
	{
		this(System.currentTimeMillis());
	}


	public Dice(long seed)
	{
		random = new Random(seed);
	}


	/** A number from 0 to n - 1. */
	public int roll(int n)
	{
		return random.nextInt(n);
	}
}
