/*
 * Keeps a header record and three game-slot records in the store of Game.canvas, and encodes them
 * through BaseCanvas's static read and write cursors. The constructor loads the header, which
 * holds the current slot, three slot-empty flags and five option flags; if record 4 is missing, it
 * writes defaults instead. Game progress lives in static fields. init clears it, and writeState
 * and readState stream it in one fixed order. The saveSlotN and loadSlotN methods tie that stream
 * to record 0, 1 or 2, chosen by currentSlot.
 */
package main;

public class SaveData
{
	/**
	 * Every record read and write goes through this store, which is taken from Game.canvas when
	 * the instance is built.
	 */
	public BaseCanvas		store			= Game.canvas;
	public static byte[]	slot0;
	public static byte[]	slot1;
	public static byte[]	slot2;
	public static byte[]	header;
	public static boolean[]	slotEmpty;
	public static int		currentSlot;
	public static int		stateCounter;
	public static int[]		stateCounters;
	public static int		stateA;
	public static int		stateB;
	public static boolean[]	flagsA;
	public static boolean	flagB;
	public static boolean[]	flagsB;
	public static int		newItem;
	public static int		scoreA;
	public static int		scoreB;
	public static int		scoreC;
	public static int		scoreD;
	public static int		scoreE;
	public static int		scoreF;
	public static boolean	flagC;
	public static boolean[]	unlocks;
	public static boolean[]	achievements;
	public static int		finalCount;
	public static boolean[]	options;


	public SaveData()
	{
		load();
	}


	/**
	 * Arrays are allocated on first use and after that only cleared, so their lengths stay fixed;
	 * slotEmpty, options and currentSlot are left untouched.
	 */
	private static void init()
	{
		stateCounter = 0;
		if (stateCounters == null)
		{
			stateCounters = new int[15];
		}
		for (int j = 0; j < stateCounters.length; j++)
		{
			stateCounters[j] = 0;
		}
		stateA = 0;
		stateB = 0;
		if (flagsA == null)
		{
			flagsA = new boolean[5];
		}
		for (int j = 0; j < flagsA.length; j++)
		{
			flagsA[j] = false;
		}
		flagB = false;
		if (flagsB == null)
		{
			flagsB = new boolean[4];
		}
		for (int j = 0; j < flagsB.length; j++)
		{
			flagsB[j] = false;
		}
		newItem = 0;
		scoreA = 0;
		scoreB = 0;
		scoreC = 0;
		scoreD = 0;
		scoreE = 0;
		scoreF = 0;
		flagC = false;
		if (unlocks == null)
		{
			unlocks = new boolean[10];
		}
		for (int j = 0; j < unlocks.length; j++)
		{
			unlocks[j] = false;
		}
		if (achievements == null)
		{
			achievements = new boolean[12];
		}
		for (int j = 0; j < achievements.length; j++)
		{
			achievements[j] = false;
		}
		finalCount = 0;
	}


	/**
	 * The order here must match readState exactly, because records carry no field names; a field
	 * added to one method must be added to the other at the same position.
	 */
	public void writeState()
	{
		BaseCanvas.writeInt(stateCounter);
		for (int j = 0; j < stateCounters.length; j++)
		{
			BaseCanvas.writeInt(stateCounters[j]);
		}
		BaseCanvas.writeInt(stateA);
		BaseCanvas.writeInt(stateB);
		for (int j = 0; j < flagsA.length; j++)
		{
			BaseCanvas.writeBoolean(flagsA[j]);
		}
		BaseCanvas.writeBoolean(flagB);
		for (int j = 0; j < flagsB.length; j++)
		{
			BaseCanvas.writeBoolean(flagsB[j]);
		}
		BaseCanvas.writeInt(newItem);
		BaseCanvas.writeInt(scoreA);
		BaseCanvas.writeInt(scoreB);
		BaseCanvas.writeInt(scoreC);
		BaseCanvas.writeInt(scoreD);
		BaseCanvas.writeInt(scoreE);
		BaseCanvas.writeInt(scoreF);
		BaseCanvas.writeBoolean(flagC);
		for (int j = 0; j < unlocks.length; j++)
		{
			BaseCanvas.writeBoolean(unlocks[j]);
		}
		for (int j = 0; j < achievements.length; j++)
		{
			BaseCanvas.writeBoolean(achievements[j]);
		}
		BaseCanvas.writeInt(finalCount);
	}


	/**
	 * Reads from wherever BaseCanvas.readBuffer and readPos point, so the caller must set both
	 * first.
	 */
	public void readState()
	{
		stateCounter = BaseCanvas.readInt();
		if (stateCounters == null)
		{
			stateCounters = new int[15];
		}
		for (int j = 0; j < stateCounters.length; j++)
		{
			stateCounters[j] = BaseCanvas.readInt();
		}
		stateA = BaseCanvas.readInt();
		stateB = BaseCanvas.readInt();
		if (flagsA == null)
		{
			flagsA = new boolean[5];
		}
		for (int j = 0; j < flagsA.length; j++)
		{
			flagsA[j] = BaseCanvas.readBoolean();
		}
		flagB = BaseCanvas.readBoolean();
		if (flagsB == null)
		{
			flagsB = new boolean[4];
		}
		for (int j = 0; j < flagsB.length; j++)
		{
			flagsB[j] = BaseCanvas.readBoolean();
		}
		newItem = BaseCanvas.readInt();
		scoreA = BaseCanvas.readInt();
		scoreB = BaseCanvas.readInt();
		scoreC = BaseCanvas.readInt();
		scoreD = BaseCanvas.readInt();
		scoreE = BaseCanvas.readInt();
		scoreF = BaseCanvas.readInt();
		flagC = BaseCanvas.readBoolean();
		if (unlocks == null)
		{
			unlocks = new boolean[10];
		}
		for (int j = 0; j < unlocks.length; j++)
		{
			unlocks[j] = BaseCanvas.readBoolean();
		}
		if (achievements == null)
		{
			achievements = new boolean[12];
		}
		for (int j = 0; j < achievements.length; j++)
		{
			achievements[j] = BaseCanvas.readBoolean();
		}
		finalCount = BaseCanvas.readInt();
	}


	/**
	 * Every slot starts empty and every option starts off.
	 */
	public static void initDefaults()
	{
		currentSlot = 0;
		slotEmpty = new boolean[3];
		for (int j = 0; j < slotEmpty.length; j++)
		{
			slotEmpty[j] = true;
		}
		options = new boolean[5];
		for (int j = 0; j < options.length; j++)
		{
			options[j] = false;
		}
	}


	public void load()
	{
		// A null result means no header record exists yet, as on a first run.
		header = store.readRecord(4);
		if (header != null)
		{
			BaseCanvas.readBuffer = header;
			BaseCanvas.readPos = 0;
			currentSlot = BaseCanvas.readInt();
			slotEmpty = new boolean[3];
			for (int j = 0; j < slotEmpty.length; j++)
			{
				slotEmpty[j] = BaseCanvas.readBoolean();
			}
			options = new boolean[5];
			for (int j = 0; j < options.length; j++)
			{
				options[j] = BaseCanvas.readBoolean();
			}
		}
		else
		{
			initDefaults();
			save();
		}
	}


	public void save()
	{
		// The header is rebuilt from scratch on each save and written whole to record 4.
		header = new byte[20];
		BaseCanvas.writeBuffer = header;
		BaseCanvas.writePos = 0;
		BaseCanvas.writeInt(currentSlot);
		for (int j = 0; j < slotEmpty.length; j++)
		{
			BaseCanvas.writeBoolean(slotEmpty[j]);
		}
		for (int j = 0; j < options.length; j++)
		{
			BaseCanvas.writeBoolean(options[j]);
		}
		store.writeRecord(4, header);
	}


	/**
	 * Clears game progress in memory only; nothing is written to the store.
	 */
	public void resetState()
	{
		init();
	}


	/** Starts a new game in the current slot. */
	public void createSlot()
	{
		init();
		updateSlot();
	}


	/** Keeps the chosen slot in the header before it is loaded. */
	public void prepareSlot()
	{
		save();
	}


	public void updateSlot()
	{
		// The first save into a slot also rewrites the header so the slot stops counting as empty.
		// currentSlot must be 0, 1 or 2, or indexing slotEmpty fails.
		if (slotEmpty[currentSlot])
		{
			slotEmpty[currentSlot] = false;
			save();
		}
		switch (currentSlot)
		{
			case 0:
				saveSlot0();
				break;
			case 1:
				saveSlot1();
				break;
			case 2:
				saveSlot2();
				break;
		}
	}


	public void loadSlot()
	{
		// A currentSlot outside 0 to 2 loads nothing and leaves the current state as it is.
		switch (currentSlot)
		{
			case 0:
				loadSlot0();
				break;
			case 1:
				loadSlot1();
				break;
			case 2:
				loadSlot2();
				break;
		}
	}


	/**
	 * Marks the slot empty and clears the game state, but does not rewrite the header.
	 */
	public static void markSlot0New()
	{
		slotEmpty[0] = true;
		init();
	}


	public void loadSlot0()
	{
		slot0 = store.readRecord(0);
		// A missing record is replaced by a freshly cleared state that is written back, and the
		// slot stays marked empty.
		if (slot0 == null)
		{
			markSlot0New();
			saveSlot0();
		}
		else
		{
			BaseCanvas.readBuffer = slot0;
			BaseCanvas.readPos = 0;
			readState();
		}
	}


	public void saveSlot0()
	{
		// Each save allocates a new 170-byte buffer, so the output of writeState must fit within
		// it.
		slot0 = new byte[170];
		BaseCanvas.writeBuffer = slot0;
		BaseCanvas.writePos = 0;
		writeState();
		store.writeRecord(0, slot0);
	}


	public static void markSlot1New()
	{
		slotEmpty[1] = true;
		init();
	}


	public void loadSlot1()
	{
		slot1 = store.readRecord(1);
		if (slot1 == null)
		{
			markSlot1New();
			saveSlot1();
		}
		else
		{
			BaseCanvas.readBuffer = slot1;
			BaseCanvas.readPos = 0;
			readState();
		}
	}


	public void saveSlot1()
	{
		slot1 = new byte[170];
		BaseCanvas.writeBuffer = slot1;
		BaseCanvas.writePos = 0;
		writeState();
		store.writeRecord(1, slot1);
	}


	public static void markSlot2New()
	{
		slotEmpty[2] = true;
		init();
	}


	public void loadSlot2()
	{
		slot2 = store.readRecord(2);
		if (slot2 == null)
		{
			markSlot2New();
			saveSlot2();
		}
		else
		{
			BaseCanvas.readBuffer = slot2;
			BaseCanvas.readPos = 0;
			readState();
		}
	}


	public void saveSlot2()
	{
		slot2 = new byte[170];
		BaseCanvas.writeBuffer = slot2;
		BaseCanvas.writePos = 0;
		writeState();
		store.writeRecord(2, slot2);
	}
}
