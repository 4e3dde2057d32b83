/*
 * Runs a menu screen whose integer mode picks one of several layouts: 1 is the title, 7 a language
 * list, 4 an about page, 5 a quit prompt, 6 a sound prompt, 23 a grid of five buttons plus a back
 * button, 24 a save-slot picker and 25 an action list for the chosen slot. Most modes build their
 * layers step by step: buildMainLayout runs one step per call, counting phaseOnePending down.
 * buildContent then adds the list or text widget held in spareSprite. update sends each tick to
 * the handler for the current mode. A handler either changes scene through input.changeScene or
 * calls setMode then restart, which clears every widget and rebuilds through init.
 */
package main;

import javax.microedition.lcdui.Graphics;

public class MenuScreen extends WidgetScreen 
{
	/**
	 * Selects both the layout built and the input handler that update calls; it changes only
	 * through setMode or the constructor.
	 */
	private int mode;
	private int previousMode;
	/**
	 * Milliseconds counted from tickDelta in mode 1; it drives the frame cycling of layer 2 and is
	 * reset to 0 on any hit.
	 */
	private int timer;
	/**
	 * Scratch rectangle refilled from getBoundsRect; the input code reads it as x, y, width,
	 * height.
	 */
	int cells[] = new int[5];
	/**
	 * Only mode 23 creates this; its hit test assumes setOffset has placed its centre.
	 */
	SpriteLayer backButton;
	boolean pressed = false;

	
	public MenuScreen(int p_mode)
	{
		this.mode = p_mode;
		this.previousMode = -1;
		Game.instance.selectFont(0);
		Game.instance.releaseFont(1);
	}
	
	/**
	 * Called once per build step. The first call (phaseOnePending 0) makes the layer, allocates
	 * slots and sets the countdown; each later call runs the case for the current value and
	 * decrements it. Cases run from the highest value down, so the highest case adds layer index 0
	 * and later cases fill the next indexes, which the setOffset and setFrame indexes here rely
	 * on.
	 */
	public void buildMainLayout() 
	{
		switch(this.mode)
		{
			case 1:
				switch (phaseOnePending)
				{
					case 0:
						this.timer = 0;
						rootSprite = new SpriteLayer();
						rootSprite.setFillBackground(false);
						// Counts down 4, 3, 2, 1: layer 0 is added, then the tile at index 1, then
						// the animation at index 2 that update cycles, and the widget is added
						// last.
						phaseOnePending = 4;
						rootSprite.allocate(3);
					break;
					
					case 1:
						addWidget(this.rootSprite);
						phaseOnePending -= 1;
					break;
					
					case 2:
						this.rootSprite.addAnimation(2050, 2048, 0, 160, 120);
						phaseOnePending -= 1;
					break;
					
					case 3:
						this.rootSprite.addTile(2051);
						this.rootSprite.setOffset(1, 160, 120);
						
						// Picks the tile frame for Game.language with the same value-to-frame
						// mapping that handleMainInput uses when it cycles; a value with no case
						// here leaves the frame untouched.
						switch(Game.language)
	            		{
	            			case 0x5001:
	            				this.rootSprite.setFrame(1, 1);
	            			break;
	            			case 0x5002:
	            				this.rootSprite.setFrame(1, 3);
	            			break;
	            			case 0x5003:
	            				this.rootSprite.setFrame(1, 2); 
	            			break;
	            			case 0x5004:
	            				this.rootSprite.setFrame(1, 4);
	            			break;
	            		}
						phaseOnePending -= 1;
					break;
					
					case 4:
						rootSprite.addSprite(2050, 2048, 0, 160, 120);
						phaseOnePending -= 1;
					break;
					
					default:
					break;
				}
			break;
			
			// Two layers (indexes 0 and 1) and then the widget; the cursor is hidden because this
			// list is driven by keys.
			case 7:
				switch (phaseOnePending)
				{
					case 0:
						Engine.cursor.setVisible(false);
						rootSprite = new SpriteLayer();
						rootSprite.setFillBackground(false);
						phaseOnePending = 3;
						rootSprite.allocate(2);
					break;
					
					case 1:
						addWidget(this.rootSprite);
						
						phaseOnePending -= 1;
					break;
					
					case 2:
						rootSprite.addSprite(3075, 3072, 4, 160, 120);
						phaseOnePending -= 1;
					break;
					
					case 3:
						rootSprite.addSprite(2050, 2048, 0, 160, 120);
						phaseOnePending -= 1;
					break;
					
					default:
					break;
				}
			break;
			
			// The about, quit, sound and slot-action modes share one backdrop: two sprites at
			// indexes 0 and 1, then the tile at index 2 set to Game.language.
			case 4:
			case 5:
			case 6:
			case 25:
				switch (phaseOnePending)
				{
					case 0:
						Engine.cursor.setVisible(false);
						rootSprite = new SpriteLayer();
						rootSprite.setFillBackground(false);
						phaseOnePending = 4;
						rootSprite.allocate(3);
					break;
					
					case 1:
						addWidget(this.rootSprite);
						
						phaseOnePending -= 1;
					break;
					
					case 2:
						this.rootSprite.addTile(2051);
						this.rootSprite.setOffset(2, 160, 120);
						
						switch(Game.language)
	            		{
	            			case 0x5001:
	            				this.rootSprite.setFrame(2, 1);
	            			break;
	            			case 0x5002:
	            				this.rootSprite.setFrame(2, 3);
	            			break;
	            			case 0x5003:
	            				this.rootSprite.setFrame(2, 2); 
	            			break;
	            			case 0x5004:
	            				this.rootSprite.setFrame(2, 4);
	            			break;
	            		}
						
						phaseOnePending -= 1;
					break;
					
					case 3:
						rootSprite.addSprite(3075, 3072, 4, 160, 120);
						phaseOnePending -= 1;
					break;
					
					case 4:
						rootSprite.addSprite(2050, 2048, 0, 160, 120);
						phaseOnePending -= 1;
					break;
					
					default:
					break;
				}
			break;
			
			// Built in a single call with no countdown. Each button sprite is placed at the x, y
			// of an area of layer 0 (areas 1 to 5), so the artwork lines up with the rectangles
			// that handleMiniGameInput hit-tests.
			case 23:
				rootSprite = new SpriteLayer();
				rootSprite.setBackColor(0x2d53);
				rootSprite.setFillBackground(true);

				rootSprite.allocate(7);

				rootSprite.addSprite(4304, 4190, 0, 160, 120);
				cells = rootSprite.getBoundsRect(0, 1);
				rootSprite.addSprite(3077, 3074, 0, cells[0], cells[1]);
				cells = rootSprite.getBoundsRect(0, 2);
				rootSprite.addSprite(3077, 3074, 0, cells[0], cells[1]);
				cells = rootSprite.getBoundsRect(0, 3);
				rootSprite.addSprite(3077, 3074, 0, cells[0], cells[1]);
				cells = rootSprite.getBoundsRect(0, 4);
				rootSprite.addSprite(3077, 3074, 0, cells[0], cells[1]);
				cells = rootSprite.getBoundsRect(0, 5);
				rootSprite.addSprite(3077, 3074, 0, cells[0], cells[1]);
				cells = rootSprite.getBoundsRect(0, 4);

				addWidget(rootSprite);

				backButton = new  SpriteLayer();;
				backButton.allocate(1);
				backButton.addSprite(4306, 4192, 2, backButton.getWidth(0), 240 - backButton.getHeight(0));
				addWidget(backButton);
				// Moves the button so its centre sits half its size from the left edge and from y
				// 240. For a 40×30 image that is (20, 225), and the hit test then checks the
				// rectangle (0, 210, 40, 30).
				backButton.setOffset(0, backButton.getWidth(0) / 2, 240 - backButton.getHeight(0) / 2);
			break;
			
			case 24:
				switch (phaseOnePending)
				{
					case 0:
						Engine.cursor.setVisible(false);
						rootSprite = new SpriteLayer();
						rootSprite.setFillBackground(false);
						// Seven steps fill layer indexes 0 to 5: background, tile, an overlay,
						// then slots 0, 1 and 2 at indexes 3, 4 and 5.
						phaseOnePending = 7;
						rootSprite.allocate(6);
					break;
					
					case 1:
						addWidget(this.rootSprite);
						
						phaseOnePending -= 1;
					break;
					
					case 2:
						// The third arguments 8, 7 and 6 for slots 2, 1 and 0 equal the frame
						// values handleSelectInput gives the current slot (slot + 6). A slot other
						// than the current one shows frame slot if it is empty and slot + 3 if it
						// holds data; slot 2 empty gives frame 2, filled gives 5.
						rootSprite.addSprite(2052, 2049, 8, 160, 120);
						
							if(SaveData.currentSlot != 2)
								if(SaveData.slotEmpty[2])
									rootSprite.setFrame(5, 2);
								else
									rootSprite.setFrame(5, 5);
						
						phaseOnePending -= 1;
					break;
					
					case 3:
						rootSprite.addSprite(2052, 2049, 7, 160, 120);
						
							if(SaveData.currentSlot != 1)
								if(SaveData.slotEmpty[1])
									rootSprite.setFrame(4, 1);
								else
									rootSprite.setFrame(4, 4);
						
						phaseOnePending -= 1;
					break;
					
					case 4:
						rootSprite.addSprite(2052, 2049, 6, 160, 120);
						
							if(SaveData.currentSlot != 0)
								if(SaveData.slotEmpty[0])
									rootSprite.setFrame(3, 0);
								else
									rootSprite.setFrame(3, 3);
						
						phaseOnePending -= 1;
					break;
					
					case 5:
						rootSprite.addSprite(3075, 3072, 3, 160, 120);
						phaseOnePending -= 1;
					break;
					
					case 6:
						this.rootSprite.addTile(2051);
						this.rootSprite.setOffset(1, 160, 120);
						
						switch(Game.language)
	            		{
	            			case 0x5001:
	            				this.rootSprite.setFrame(1, 1);
	            			break;
	            			case 0x5002:
	            				this.rootSprite.setFrame(1, 3);
	            			break;
	            			case 0x5003:
	            				this.rootSprite.setFrame(1, 2); 
	            			break;
	            			case 0x5004:
	            				this.rootSprite.setFrame(1, 4);
	            			break;
	            		}
						
						phaseOnePending -= 1;
					break;
					
					case 7:
						rootSprite.addSprite(2050, 2048, 0, 160, 120);
						phaseOnePending -= 1;
					break;
					
					default:
					break;
				}
			break;
		}
		
	}

	public void paint(Graphics p_g) 
	{
		
	}

	/**
	 * Sets the second-phase countdown to zero at once, so this screen adds no second-phase work.
	 */
	public void buildSecondaryLayout() 
	{
		phaseTwoPending = 0;
	}

	/**
	 * Makes the foreground widget for the current mode in spareSprite. Modes not listed, such as
	 * 1, create nothing. Modes 7 uses the shared block after the switch to set items and clip; the
	 * other modes configure their widget themselves.
	 */
	public void buildContent() 
	{
		boolean v_vertical = false;
		int[] v_list = new int[0];
		
		switch(this.mode)
		{
			case 23:
				spareSprite = new TextPanel();
				spareSprite.setItemCapacity(7);
				spareSprite.setItemStyle(1, 0);
				spareSprite.setItemStyle(2, 0);
				spareSprite.setItemStyle(3, 0);
				spareSprite.setItemStyle(4, 0);
				spareSprite.setItemStyle(5, 0);
				spareSprite.setItemStyle(6, 0);
				cells = rootSprite.getBoundsRect(0, 0);
				// Area 0 gets a width only, and areas 1 to 5 get full rectangles. The same area
				// rectangles position the button sprites in buildMainLayout.
				spareSprite.addItemByIdWithWidth(268, cells[0], cells[1], cells[2]);
				cells = rootSprite.getBoundsRect(0, 1);
				spareSprite.addItemByIdWithSize(269, cells[0], cells[1], cells[2], cells[3]);
				cells = rootSprite.getBoundsRect(0, 2);
				spareSprite.addItemByIdWithSize(272, cells[0], cells[1], cells[2], cells[3]);
				cells = rootSprite.getBoundsRect(0, 3);
				spareSprite.addItemByIdWithSize(270, cells[0], cells[1], cells[2], cells[3]);
				cells = rootSprite.getBoundsRect(0, 4);
				spareSprite.addItemByIdWithSize(271, cells[0], cells[1], cells[2], cells[3]);
				cells = rootSprite.getBoundsRect(0, 5);
				spareSprite.addItemByIdWithSize(273, cells[0], cells[1], cells[2], cells[3]);
				cells = rootSprite.getBoundsRect(0, 4);
				spareSprite.setShowScrollbar(true);
				spareSprite.setDepth(60);
			break;
			
			case 25:
				spareSprite = new ItemListScreen();
				spareSprite.setItemCapacity(1);
				// Shows the chosen slot number counted from 1 with a leading zero: currentSlot 0
				// shows " 01".
				spareSprite.addItem(strings.get(46) + " 0" + (SaveData.currentSlot + 1), 0, 0);
				spareSprite.layoutCentered(2);
				spareSprite.setText(strings.get(0));
				
				// An empty slot offers ids 22 and 18; a slot with data also offers 24 first.
				// handleSlotMenuInput maps 24 to createSlot, 22 to prepareSlot plus loadSlot, and
				// 18 back to mode 1.
				if(SaveData.slotEmpty[SaveData.currentSlot])
				{
					int[] temp_list = {22, 18};
					spareSprite.setItemTotal(temp_list.length);
					spareSprite.setItemIds(temp_list);
				}
				else
				{
					int[] temp_list = {24, 22, 18};
					spareSprite.setItemTotal(temp_list.length);
					spareSprite.setItemIds(temp_list);
				}
				
				spareSprite.onShow();
			break;
			
			case 24:
				spareSprite = new TextPanel();
				spareSprite.setItemCapacity(1);
				
				// Both text areas are rectangles of layer 2, the overlay added in build step 5.
				tempBounds = this.rootSprite.getBoundsRect(2, 0);
				spareSprite.addItemWithSize(strings.get(46), tempBounds[0], tempBounds[1], 
						tempBounds[2], tempBounds[3]);
				
				tempBounds = this.rootSprite.getBoundsRect(2, 4);
				spareSprite.setTextAndBounds(strings.get(47), tempBounds[0], tempBounds[1],
						tempBounds[2], tempBounds[3]);
				
				spareSprite.setShowScrollbar(true);
			break;
			
			
			
			case 7:
				// Only fills v_list here; the block after the switch applies it, because
				// v_vertical is true.
				spareSprite 	= new ListMenu();
				v_vertical		= true;
    			int[] itemList 	= new int[5];
    			
    			// Ids 3 to 7 map in handleLanguageInput to 0x5000, 0x5001, 0x5003, 0x5002 and
    			// 0x5004, in the same order the title tile cycles.
    			itemList[0] = 3;
    			itemList[1] = 4;
    			itemList[2] = 5;
    			itemList[3] = 6;
    			itemList[4] = 7;
    			v_list = itemList;
			break;
			
			case 4:
				spareSprite = new ItemListScreen();
				spareSprite.setItemCapacity(1);
				spareSprite.addItemById(26, 0, 0);
				spareSprite.layoutCentered(0);
				spareSprite.setText(strings.get(1) + "\n" + strings.get(33) + "1.0.11" + "\n\n" 
									+ strings.get(48));
				
				int[] temp = new int[1];
				
				// A single option with id 18, which handleAboutInput treats as going back to mode
				// 1.
				temp[0] = 18;
				
				spareSprite.setItemTotal(temp.length);
				spareSprite.setItemIds(temp);
				spareSprite.onShow();
				spareSprite.setShowScrollbar(true);
			break;
			
			case 5:
				spareSprite = new ItemListScreen();
				spareSprite.setItemCapacity(1);
				spareSprite.addItemById(28, 0, 0);
				spareSprite.layoutCentered(1);
				spareSprite.setText(strings.get(28) + ". " + strings.get(9));
				
				int[] temp2 = new int[2];
				
				// Ids 16 and 17 are the two answers read by handleQuitInput, and by
				// handleSoundInput in mode 6.
				temp2[0] = 16;
				temp2[1] = 17;
				
				spareSprite.setItemTotal(temp2.length);
				spareSprite.setItemIds(temp2);
				spareSprite.onShow();
			break;
			
			case 6:
				spareSprite = new ItemListScreen();
				spareSprite.layoutCentered(1);
				spareSprite.setText(strings.get(10));
				
				int[] temp3 = new int[2];
				
				temp3[0] = 16;
				temp3[1] = 17;
				
				spareSprite.setItemTotal(temp3.length);
				spareSprite.setItemIds(temp3);
				spareSprite.onShow();
			break;
		}
		// Limits the list to the strip from x 80 to 240 over the full 240 height. The total is set
		// before the ids, as in the other modes.
		if (v_vertical) 
		{
			spareSprite.setItemTotal(v_list.length);
			
			int[] bounds = new int[4];
			
			bounds[0] = 80;
			bounds[1]  = 0;
			bounds[2] = 160;
			bounds[3] = 240;
			
			spareSprite.setClipRect(bounds[0],
								bounds[1],
								bounds[2],
								bounds[3]);
			spareSprite.setItemIds(v_list);
			spareSprite.onShow();
		}
		// After restart, spareSprite is null for a mode that creates none, such as 1, so this
		// block is skipped there.
		if (spareSprite != null) 
		{
			spareSprite.setDepth(50);
			spareSprite.setFocus(true);
			addWidget(spareSprite);
		}
		// The cursor is hidden in the other phased layouts and shown only on the title, where
		// input is by hit test.
		if(mode == 1)
			Engine.cursor.setVisible(true);
	}
    
	public void setMode(int p_menuMode) 
	{
		this.mode = p_menuMode;
	}
	
	/**
	 * Sets Game.needsLayout, drops both layer references and resets and nulls each widgets entry,
	 * so that init rebuilds the screen for the current mode from scratch. Callers call setMode
	 * first, so the rebuild uses the new mode.
	 */
	public void restart()
	{
		Game.needsLayout = true;

		if(rootSprite != null)
		{
			rootSprite.reset();
			rootSprite = null;
		}
		
		if(spareSprite != null)
		{
			spareSprite.releaseResources();
			spareSprite = null;
		}
		for(int i = 0;i < widgets.length;i++)
		{
			widgets[i].reset();
			widgets[i] = null;
		}
		
		this.init();
	}
	
	public void update()
	{
		// The superclass update runs first; no handler runs while loading is set, so input never
		// reaches a half-built layout.
		super.update();
		
		if(!loading)
		{
			switch(mode)
			{
			
				case 1:
					this.timer += tickDelta;
					handleMainInput();
					
					if(this.timer > 3000)
					{
						// Waits 3000 ms, then steps through frames 1 to 6, one every 5000 ms.
						// Timer 13000 gives (13000-3000)/5000+1 = 3; timer 33000 gives 7, which
						// wraps to frame 1 with the timer set back to 3000.
						int frame = (this.timer - 3000) / 5000 + 1;
						
						if(frame > 6)
						{
							frame = 1;
							this.timer = 3000;
						}
						// setFrame is called only when the frame differs, so most ticks change
						// nothing.
						if(this.rootSprite.getFrame(2) != frame)
							this.rootSprite.setFrame(2, frame);
					}
				break;
				
				case 23:
					handleMiniGameInput();
				break;
				
				case 24:
					handleSelectInput();
				break;
				
				case 6:
					handleSoundInput();
				break;
				
				case 5:
					handleQuitInput();
				break;
				
				case 4:
					handleAboutInput();
				break;
				
				case 7:
					handleLanguageInput();
				break;
				
				case 25:
					handleSlotMenuInput();
				break;
			}
		}
	}
	
	/**
	 * Every tick first clears the pressed frame of all five buttons. While key 18 is held, only
	 * the first button (area 1 to 5) under the cursor gets frame 1. On release, the back button is
	 * tested before the areas, and each match returns at once.
	 */
	private void handleMiniGameInput()
	{
		Engine.cursor.setVisible(true);

		Hitbox hb = Engine.cursor.getHitbox();
		rootSprite.setFrame(1, 0);
		rootSprite.setFrame(2, 0);
		rootSprite.setFrame(3, 0);
		rootSprite.setFrame(4, 0);
		rootSprite.setFrame(5, 0);
		if (input.isHeld(18))
		{
			boolean found = false;
			SaveData.finalCount = 2;
			cells = rootSprite.getBoundsRect(0, 1);
			if ((!found) && (hb.intersectsRect(cells[0], cells[1], cells[2], cells[3])))
			{
				rootSprite.setFrame(1, 1);
				found = true;
			}
			cells = rootSprite.getBoundsRect(0, 2);
			if ((!found) && (hb.intersectsRect(cells[0], cells[1], cells[2], cells[3])))
			{
				rootSprite.setFrame(2, 1);
				found = true;
			}
			cells = rootSprite.getBoundsRect(0, 3);
			if ((!found) && (hb.intersectsRect(cells[0], cells[1], cells[2], cells[3])))
			{
				rootSprite.setFrame(3, 1);
				found = true;
			}
			cells = rootSprite.getBoundsRect(0, 4);
			if ((!found) && (hb.intersectsRect(cells[0], cells[1], cells[2], cells[3])))
			{
				rootSprite.setFrame(4, 1);
				found = true;
			}
			cells = rootSprite.getBoundsRect(0, 5);
			if ((!found) && (hb.intersectsRect(cells[0], cells[1], cells[2], cells[3])))
			{
				rootSprite.setFrame(5, 1);
				found = true;
			}
		}
		// Key 12 is checked only on ticks when key 18 was not released, and both paths lead to
		// scene 1.
		if (input.wasReleased(18))
		{
			boolean found = false;
			if ((!found) && (hb.intersectsRect(backButton.getOffsetX(0) - backButton.getWidth(0) / 2, backButton.getOffsetY(0) - backButton.getHeight(0) / 2, backButton.getWidth(0), backButton.getHeight(0))))
			{
				input.changeScene((short) 1);
				return;
			}
			cells = rootSprite.getBoundsRect(0, 1);
			if ((!found) && (hb.intersectsRect(cells[0], cells[1], cells[2], cells[3])))
			{
				input.changeScene((short) 27);
				return;
			}
			cells = rootSprite.getBoundsRect(0, 2);
			if ((!found) && (hb.intersectsRect(cells[0], cells[1], cells[2], cells[3])))
			{
				input.changeScene((short) 33);
				return;
			}
			cells = rootSprite.getBoundsRect(0, 3);
			if ((!found) && (hb.intersectsRect(cells[0], cells[1], cells[2], cells[3])))
			{
				input.changeScene((short) 29);
				return;
			}
			cells = rootSprite.getBoundsRect(0, 4);
			if ((!found) && (hb.intersectsRect(cells[0], cells[1], cells[2], cells[3])))
			{
				input.changeScene((short) 31);
				return;
			}
			cells = rootSprite.getBoundsRect(0, 5);
			if ((!found) && (hb.intersectsRect(cells[0], cells[1], cells[2], cells[3])))
			{
				input.changeScene((short) 35);
				return;
			}
		}
		else
		{
			if (input.wasReleased(12))
			{
				input.changeScene((short) 1);
				return;
			}
		}
	}
	
	/**
	 * Keys 15 and 16 move currentSlot down or up, clamped to 0 to 2; at a limit the value is
	 * restored and no frame changes. On a move, the new slot gets highlight frame slot + 6 and the
	 * slot just left gets slot if empty or slot + 3 if filled. From slot 1, key 15 sets layer 3 to
	 * frame 6 and layer 4 to 1 or 4.
	 */
	private void handleSelectInput()
	{
		if(input.isPressed(15))
		{
			if(--SaveData.currentSlot < 0)
				SaveData.currentSlot = 0;
			else
				switch(SaveData.currentSlot)
				{
					case 0:
					{
						this.rootSprite.setFrame(3, 6);
						
						if(SaveData.slotEmpty[1])
							this.rootSprite.setFrame(4, 1);
						else
							this.rootSprite.setFrame(4, 4);
					}
					break;
					
					case 1:
					{
						this.rootSprite.setFrame(4, 7);
						
						if(SaveData.slotEmpty[2])
							this.rootSprite.setFrame(5, 2);
						else
							this.rootSprite.setFrame(5, 5);
					}
					break;
				}
		}
		else if(input.isPressed(16))
		{
			if(++SaveData.currentSlot > 2)
				SaveData.currentSlot = 2;
			else
				switch(SaveData.currentSlot)
				{
					case 1:
					{
						this.rootSprite.setFrame(4, 7);
					
						if(SaveData.slotEmpty[0])
							this.rootSprite.setFrame(3, 0);
						else
							this.rootSprite.setFrame(3, 3);
					}
					break;
					
					case 2:
					{
						this.rootSprite.setFrame(5, 8);
					
						if(SaveData.slotEmpty[1])
							this.rootSprite.setFrame(4, 1);
						else
							this.rootSprite.setFrame(4, 4);
					}
					break;
				}
		}
		else if(input.isPressed(17))
		{
			spareSprite.scrollDown();
		}
		else if(input.isPressed(14))
		{
			spareSprite.scrollUp();
		}
			
		
		// Checked apart from the movement keys, so the same tick can move the slot and still
		// confirm it.
		if(input.isPressed(18))
		{
			setMode(25);
			this.restart();
		}
	}
	
	private void handleSlotMenuInput()
	{
		if(input.isPressed(14))
        {
            spareSprite.onKeyUp();
        }
        if(input.isPressed(17))
        {
            spareSprite.onKeyDown();
        }
        
        if(input.isPressed(18))
        {
        	switch(spareSprite.getSelectedItemId())
        	{
        		case 24:
        			Game.saveData.createSlot();
        			// Both data actions go to scene SaveData.stateCounter + 10.
        			input.changeScene((short) (SaveData.stateCounter + 10));
        		break;
        		
        		case 22:
        			Game.saveData.prepareSlot();
        			Game.saveData.loadSlot();
        			input.changeScene((short) (SaveData.stateCounter + 10));
        		break;
        		
        		case 18:
        			setMode(1);
        			this.restart();
        		break;
        	}
        }
	}
	
	/**
	 * Both answers clear askSound and go back to mode 1; id 16 starts music 5 and plays it, and id
	 * 17 ends the music.
	 */
	private void handleSoundInput()
	{
		if(input.isPressed(14))
          spareSprite.onKeyUp();
      
        if(input.isPressed(17))
          spareSprite.onKeyDown();
      
        if(input.isPressed(18))
        {
        	switch(spareSprite.getSelectedItemId())
        	{
        		case 16:
        			Game.instance.startMusic(5);
        			Game.instance.playMusic();
        			
        			if(Game.askSound)
        				Game.askSound = false;
        			
        			setMode(1);
        			this.restart();
        		break;
        		
        		case 17:
        			Game.instance.endMusic();
        			
        			if(Game.askSound)
        				Game.askSound = false;
        			
        			setMode(1);
        			this.restart();
        		break;
        	}
        }
	}
	
	/**
	 * Only a press of key 18 is handled. hitTest on layer 0 gives the index of the area under the
	 * cursor, or -1 for none. Any hit resets timer, so the frame cycling starts again from its
	 * 3000 ms wait.
	 */
	private void handleMainInput()
	{
		if(input.isPressed(18))
		{
			Hitbox hb = Engine.cursor.getHitbox();
			
			int hit = this.rootSprite.hitTest(0, hb);
			
			if(hit != -1)
				this.timer = 0;
			
			switch(hit)
			{
				case 0:
					setMode(24);
					this.restart();
				break;
				
				case 1:
					input.changeScene((short)23);
				break;

				case 2:
					// Cycles 0x5000 → 0x5001 → 0x5003 → 0x5002 → 0x5004 → 0x5000 and sets the tile
					// frame to 0, 1, 2, 3 or 4 to match. strings is then read again from
					// Game.strings, so later text uses the new table.
					switch(Game.language)
					{
						case 0x5000:
							Game.instance.setLanguage(0x5001);
							this.rootSprite.setFrame(1, 1);
						break;

						case 0x5001:
							Game.instance.setLanguage(0x5003);
							this.rootSprite.setFrame(1, 2);
						break;
						
						case 0x5002:
							Game.instance.setLanguage(0x5004);
							this.rootSprite.setFrame(1, 4);
						break;
						
						case 0x5003:
							Game.instance.setLanguage(0x5002);
							this.rootSprite.setFrame(1, 3);
						break;
						
						case 0x5004:
							Game.instance.setLanguage(0x5000);
							this.rootSprite.setFrame(1, 0);
						break;
					}
					strings = Game.strings;
				break;

				case 3:
					setMode(6);
					this.restart();
				break;

				case 4:
					setMode(4);
					this.restart();
				break;
				
				case 5:
		            setMode(5);
		            this.restart();
		        break;
			}
		}
	}
	
	private void handleLanguageInput()
    {
        if(input.isPressed(14))
            spareSprite.onKeyUp();
      
        if(input.isPressed(17))
            spareSprite.onKeyDown();
      
        // Key 13 confirms as well as key 18. An id with no case leaves Game.language as it was,
        // but it is still applied. The sound prompt (mode 6) follows only while Game.askSound is
        // set.
        if(input.isPressed(18) || input.isPressed(13))
        {
            switch(spareSprite.getSelectedItemId())
            {
                case 3:
                    Game.language = 0x5000;
                break;

                case 4:
                    Game.language = 0x5001;
                break;

                case 5:
                    Game.language = 0x5003;
                break;
                
                case 6:
                	Game.language = 0x5002;
                break;
                
                case 7:
                	Game.language = 0x5004;
                break;
            }
          Game.instance.setLanguage(Game.language);
          strings = Game.strings;
          Game.instance.selectFont(0);
          if (Game.askSound) 
          {
        	  this.setMode(6);
          }
          else
          {
        	  this.setMode(1);
          }
          this.restart();
        }
    }
	
	/**
	 * Scroll keys move the text; key 18 acts only when the selected id is 18, which is the only id
	 * mode 4 offers.
	 */
	private void handleAboutInput()
    {
		if(input.isPressed(17))
			spareSprite.scrollDown();
		else if(input.isPressed(14))
			spareSprite.scrollUp();
		
		if(input.isPressed(18))
		{
			switch(spareSprite.getSelectedItemId())
			{
				case 18:
					setMode(1);
					this.restart();
				break;
			}
		}
    }
	
	/**
	 * Id 16 leaves for scene 3, and id 17 goes back to mode 1.
	 */
	private void handleQuitInput()
    {
        if(input.isPressed(14))
            spareSprite.onKeyUp();

        if(input.isPressed(17))
            spareSprite.onKeyDown();

        if(input.isPressed(18))
        {
            switch(spareSprite.getSelectedItemId())
            {
                case 16:
                    input.changeScene((short) 3);
                break;

                case 17:
                    setMode(1);
                    restart();
                break;
            }
        }
    }
}
