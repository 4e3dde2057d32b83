/*
 * Runs one interactive game screen. It builds the screen's sprite layers and text panels, then
 * each frame turns cursor clicks, shared save progress and timers into sprite frames, popups,
 * inventory changes and scene switches. buildMainLayout and buildContent must run after the
 * constructor and before update, because update and its helpers use the layers and panels those
 * two create. update is the per-frame entry point. It re-derives sprite frames from SaveData,
 * advances the reveal animation chosen by state, runs scripted dialogs through handleStory, and
 * resolves a click through a first-match chain guarded by a local flag. It then gives the rest of
 * the frame to the dialog, item popup, info timer or slot grid helper; the inventory lives in
 * SaveData.stateCounters and is shown three entries per page.
 */
package main;

import javax.microedition.lcdui.Graphics;

public class GameScene extends WidgetScreen
{
	/**
	 * Accumulates tickDelta while the info popup is up. tickTimer closes the popup once this
	 * passes 3000, and every path that shows infoBox zeroes it first, so each message gets the
	 * full span.
	 */
	public int timer;
	/**
	 * Tab state: 0 means no tab is active (the slot grid can still be shown while an item is
	 * held). 1 and 3 are the slot grid and menu panel sliding in, and they move on to 2 and 4 by
	 * themselves when fully revealed.
	 */
	int state;
	/**
	 * Index in SaveData.stateCounters of the first of the three slots on screen. The arrow clicks
	 * step it by 3 between 0 and 12.
	 */
	int pageIndex;
	/**
	 * Accumulates tickDelta in updateSlots. Once it passes 600, the two arrow sprites are put back
	 * on their rects and it restarts.
	 */
	int animTimer;
	/**
	 * Page position, 0 to 2, of the entry picked up; slot grid sprite 3 + heldSlot follows the
	 * cursor.
	 */
	int heldSlot;
	/**
	 * Id of the item on the cursor, or 0 when nothing is held; most click targets in update test
	 * it.
	 */
	int heldItem;
	int pendingItem;
	int panelScroll;
	int panelOffset;
	int scrollPos;
	int scrollOffset;
	/**
	 * Set once the current dialog step has applied its text and frames, so handleStory sets each
	 * step up once and then only waits for input.
	 */
	boolean stepDone;
	StatusPanel messageBox;
	SpriteLayer itemIcon;
	/**
	 * Position in the active scripted dialog, starting at 1. It advances on input 18 when sayBox
	 * is at its bottom and goes back to 1 when a dialog closes.
	 */
	int step;
	/**
	 * Clicks are processed only while this is 0. A value of 3 makes tickTimer grant item 13 when
	 * the info popup expires, and tickTimer returns both 1 and 3 to 0.
	 */
	int phase;
	/**
	 * Set by animateSlots from the highest occupied entry among 3, 6, 9 and 12, giving 1 to 4, or
	 * 0 if none is occupied. A value of at least 1 enables the page arrows.
	 */
	int tier;
	/**
	 * Scratch array replaced by each getPixelRects or getBoundsRect call. Rect lists use five ints
	 * per rect, with x, y, width and height first, so rect n starts at index n*5.
	 */
	int[] coords= new int[5];
	SpriteLayer tabs;
	SpriteLayer slotGrid;
	SpriteLayer menuPanel;
	SpriteLayer dialogLine;
	SpriteLayer portrait;
	TextPanel infoBox;
	TextPanel itemMenu;
	TextPanel sayBox;
	TextPanel hintBox;

	/**
	 * Starts with nothing held, page 0, dialog step 1 and phase 0. Loads fonts 0 and 1 and creates
	 * messageBox, whose rect buildContent reads later.
	 */
	public GameScene()
	{
		heldItem= 0;
		heldSlot= 0;
		pendingItem= 0;
		pageIndex= 0;
		animTimer= 0;
		step= 1;
		stepDone= false;
		phase= 0;
		tier= 0;
		Game.instance.loadFont(0);
		Game.instance.loadFont(1);
		if (messageBox==null)
		{
			messageBox= new StatusPanel();
		}
	}

	/**
	 * Builds and registers the sprite layers. Positions come from rect lists of sprites already
	 * added, so the order of the calls matters. Later code addresses rootSprite's sprites by the
	 * order they are added here, up to the 14 allocated: 8 is the one at (0, 120), 11 sits at
	 * bounds rect 15 of sprite 1, 12 at the center of that sprite's bounds rect 0, and 13 at x =
	 * 320 minus its width.
	 */
	public void buildMainLayout()  // 加载主界面各种Layer
	{
		rootSprite=new SpriteLayer();
		rootSprite.setBackColor(0xffffff);
		rootSprite.setFillBackground(true);
		rootSprite.allocate(14);
		rootSprite.addSprite(4259, 4149, 9, 160, 120);
		rootSprite.addSprite(4259, 4149, 10, 160, 120);
		// Seven fill rects copy the first four ints of each of sprite 0's five-int rects into
		// tempBounds. Fills 0 to 3, fills 4 and 5, and fill 6 each get their own color.
		rootSprite.allocateFills(7);
		coords=rootSprite.getPixelRects(0);
		for (int i = 0; i < 7; i++)
		{
			for (int j = 0; j < 4; j++)
			{
				tempBounds[j]= coords[j + i * 5];
 			}
 			switch (i) 
 			{
 				case 0: 
 				case 1:
 				case 2:
 				case 3:
 				rootSprite.setFillRect(i, tempBounds, 0xc69c6d);
 				break;
 				case 4: 
 				case 5:
 				rootSprite.setFillRect(i, tempBounds, 0xffefcc);
 				break;
 				default:
 				rootSprite.setFillRect(i, tempBounds, 0xe6d8b8);
 				break;
 			}
 		}
 		// Sprites 2 to 6 are anchored at the x, y of sprite 1's rects 0, 1, 3, 4 and 5 (ints 0, 5,
 		// 15, 20 and 25).
 		coords=rootSprite.getPixelRects(1);
 		rootSprite.addSprite(4255, 4145, 2, coords[0], coords[1]);
 		rootSprite.addSprite(4253, 4143, 0, coords[5], coords[6]);
 		rootSprite.addSprite(4231, 4121, 0, coords[15], coords[16]);
 		rootSprite.addSprite(4230, 4120, 0, coords[20], coords[21]);
 		rootSprite.addSprite(4232, 4122, 0, coords[25], coords[26]);
 		// Sprite 7 goes to rect 0 of sprite 4; update later tests clicks on that same rect to
 		// drive sprite 7's frames.
 		coords=rootSprite.getPixelRects(4);
 		rootSprite.addAnimation(4231, 4121, 0, coords[0], coords[1]);
 		rootSprite.addAnimation(4249, 4139, 4, 0, 120);  
 		rootSprite.addSprite(4319, 4205, 3, 160, 120);
 		coords=rootSprite.getPixelRects(2);
 		rootSprite.addSprite(4255, 4145, 4, coords[0], coords[1]);
 		coords=rootSprite.getBoundsRect(1, 15);
 		rootSprite.addAnimation(4308, 4194, 0, coords[0], coords[1]);
 		coords=rootSprite.getBoundsRect(1, 0);
 		rootSprite.addAnimation(4249, 4139, 1, coords[0] + coords[2]/2, coords[1] + coords[3]/2);
 		// Centered on bounds rect 0; for example, a rect at (100, 40) sized 60 by 20 gives (130,
 		// 50). update recomputes this same point for hover and clicks.
 		rootSprite.setOffset(12, coords[0] + coords[2]/2, coords[1] + coords[3]/2);
 		rootSprite.setFrame(12, 8);
 		// update tests hover and clicks on sprite 13 against the rectangle (320 - width, 120,
 		// width, height), so the sprite and its hit area share this x.
 		rootSprite.addAnimation(4249, 4139, 6, 320-rootSprite.getWidth(13), 120);
 		rootSprite.setOffset(13, 320-rootSprite.getWidth(13), 120);
 		rootSprite.setFrame(13, 8);
 		addWidget(rootSprite);
 		
 		// Icon for a newly gained item, hidden until handleItemMenu shows it. refreshItemInfo
 		// swaps its sprite 0 and centers it in bounds rect 2 of sprite 1.
 		itemIcon= new SpriteLayer();
 		itemIcon.allocate(2);
 		itemIcon.addSprite(4260, 4150, 0, 160, 120);
 		itemIcon.addSprite(3075, 3072, 13, 160, 120);
 		itemIcon.setDepth(60);
 		itemIcon.setVisible(false);
 		addWidget(itemIcon);
 		
 		// portrait and dialogLine are shown by handleDialogInput and hidden by update whenever
 		// sayBox is not visible.
 		portrait= new SpriteLayer();
 		portrait.allocate(1);
 		portrait.addSprite(4313, 4199, 0, 0, 0);
 		portrait.setDepth(60);
 		portrait.setVisible(false);
 		addWidget(portrait);
 		
 		dialogLine= new SpriteLayer();
 		dialogLine.allocate(1);
 		dialogLine.addSprite(3075, 3072, 14, 160, 0);
 		dialogLine.setDepth(61);
 		dialogLine.setVisible(false);
 		addWidget(dialogLine);
 		
 		tabs= new SpriteLayer();
 		tabs.allocate(2);
 		tabs.addSprite(4306, 4192, 0, 0, 0);
 		tabs.addSprite(4306, 4192, 1, 0, 0);
 		// Tab 0 sits half its size in from the bottom-left of the 320 by 240 coordinates, and tab
 		// 1 likewise from the bottom-right. The slot grid and menu panel take their offsets from
 		// these, so tabs must be positioned before those two are built.
 		tabs.setOffset(0, (tabs.getWidth(0))/2, 240-(tabs.getHeight(0))/2);  // 设置位置
 		tabs.setOffset(1, 320-(tabs.getWidth(1))/2, 240-(tabs.getHeight(1))/2);
 		
 		slotGrid= new SpriteLayer();
 		slotGrid.allocate(13);
 		// Sprite 0 of the grid is its frame at tab 0. Sprites 1 and 2 are the page arrows on rects
 		// 0 and 1, and sprites 3 to 5 are the item slots on rects 3 to 5, offset by a sixth of
 		// each rect's width until refreshSlotSprites centers the occupied ones.
 		slotGrid.addSprite(4306, 4192, 4, tabs.getOffsetX(0), tabs.getOffsetY(0));  // 创建slot框
 		coords= slotGrid.getPixelRects(0);
 		slotGrid.addAnimation(4306, 4192, 2, coords[0], coords[1]);
 		slotGrid.addAnimation(4306, 4192, 2, coords[5], coords[6]);
 		slotGrid.addSprite(4260, 4150, 1, coords[15] + coords[17]/6, coords[16]);  // slot0
 		slotGrid.addSprite(4260, 4150, 1, coords[20] + coords[22]/6, coords[21]);  // slot1
 		slotGrid.addSprite(4260, 4150, 1, coords[25] + coords[27]/6, coords[26]);  // slot2
 		slotGrid.setVisible(false);
 		addWidget(slotGrid);
 		
 		menuPanel=new SpriteLayer();
 		menuPanel.allocate(20);
 		menuPanel.addSprite(4306, 4192, 4, tabs.getOffsetX(1), tabs.getOffsetY(1));  // 创建menuPanel框
 		coords= menuPanel.getPixelRects(0);
 		// The three buttons are centered in rects 3, 4 and 5, the same rects that update's state 4
 		// case tests for clicks.
 		menuPanel.addSprite(4301, 4187, 0,  coords[15] + coords[17]/2, coords[16] + coords[18]/2);
 		menuPanel.addSprite(4302, 4188, 0,  coords[20] + coords[22]/2, coords[21] + coords[23]/2);
 		menuPanel.addSprite(4303, 4189, 0,  coords[25] + coords[27]/2, coords[26] + coords[28]/2);
 		menuPanel.setVisible(false);
 		addWidget(menuPanel);
 		addWidget(tabs);
 	}
 	
 	public void paint(Graphics g)
 	{
		// messageBox is the only thing drawn here, and only while it is visible.
		if (messageBox != null && messageBox.isVisible())
		{
			messageBox.draw(g);
		}
 	}
 	
 	public void buildSecondaryLayout()
 	{
 		// Nothing Here
 	}
 	
 	/**
 	 * Creates the text panels and leaves them all hidden with the cursor shown, so update decides
 	 * what appears. It needs messageBox from the constructor and the strings table.
 	 */
 	public void buildContent()
 	{
		spareSprite = new TextPanel();
		// spareSprite is the text overlay for messageBox and uses its rect 0 as x, y, width and
		// height; update shows and hides it together with messageBox.
		tempBounds = messageBox.getPixelRects(0);
		spareSprite.setTextAndBounds(strings.get(36),
			tempBounds[0], tempBounds[1], tempBounds[2], tempBounds[3]);
		spareSprite.setDepth(61);
		spareSprite.setVisible(false);
		addWidget(spareSprite);
		
		infoBox= new TextPanel();
		infoBox.layoutAt(9, 160, 0);  // Info Popup
		infoBox.setText("This is Info Box.");
		infoBox.setVisible(false);
		timer= 0;
		addWidget(infoBox);
		
		sayBox= new TextPanel();
		sayBox.layoutAt(10, 160, 0);  // Dialog Popup
		sayBox.setText("Say it!");
		sayBox.setShowScrollbar(true);
		sayBox.setVisible(false);  // Dialogue widget hidden at start
		addWidget(sayBox);
		
		itemMenu= new TextPanel();
		itemMenu.setItemCapacity(2);  // Item Panel 2 items
		itemMenu.layoutCentered(11);
		itemMenu.setItemText(0, "Item Book1");
		itemMenu.setItemText(1, strings.get(148));
		itemMenu.setItemCount(2);
		itemMenu.setVisible(false);  // Item Panel widget hidden at start
		addWidget(itemMenu);
		
 		hintBox= new TextPanel();
		hintBox.setItemCapacity(1);  // Hint Panel 1 item
		hintBox.layoutCentered(0);
		hintBox.setItemText(0, strings.get(27));
 		hintBox.setText(strings.get(261));  // Hint
 		hintBox.setItemCount(1);
 		hintBox.setShowScrollbar(true);
 		hintBox.setVisible(false);  // Hint widget hidden at start
 		addWidget(hintBox);
 		Engine.cursor.setVisible(true);
 	}
 	

 	/**
 	 * Runs each frame while sayBox is visible. It hides the other popups and the slot grid so only
 	 * the dialog, portrait and dialog line show. Input 17 scrolls down and input 14 scrolls up;
 	 * the flag allows one scroll per frame, with 17 checked first.
 	 */
 	public void handleDialogInput()
 	{
		infoBox.setVisible(false);
		messageBox.setVisible(false);
		spareSprite.setVisible(false);
		slotGrid.setVisible(false);	
		sayBox.setFocus(true);
		portrait.setVisible(true);
		dialogLine.setVisible(true);
		boolean flag= false;
		if (!flag && input.isPressed(17))
		{
			sayBox.scrollDown();
			flag= true;			
		}
		if (!flag && input.isPressed(14))
		{
			sayBox.scrollUp();
			flag= true;			
		}
	}
 		
	/**
	 * Shows the new-item popup with the icon and text from refreshItemInfo. Input 18 closes it by
	 * zeroing SaveData.newItem, which is what keeps it closed, because update re-opens itemMenu
	 * every frame while newItem is nonzero.
	 */
	public void handleItemMenu()
 	{
		if (itemMenu.isVisible())  // Items
 		{
 			infoBox.setVisible(false);
			messageBox.setVisible(false);
			slotGrid.setVisible(false);
 			itemIcon.setVisible(true);
			refreshItemInfo();
 			if (input.isPressed(18))
 			{
 				itemMenu.setVisible(false);
 				itemIcon.setVisible(false);
 				SaveData.newItem= 0;
 				Engine.cursor.setVisible(true);
 			}
 		}
 		else
 		{
			itemMenu.setVisible(false);
 		}
 	}
 	
 	/**
 	 * Runs only while infoBox is visible and no dialog or item popup is. After more than 3000
 	 * accumulated, the popup closes and a pending phase 3 pays out item 13.
 	 */
 	public void tickTimer()
 	{
		timer+= tickDelta;
		if (timer>3000)
		{
			infoBox.setVisible(false);
			timer= 0;
			if (phase==1)
			{
				phase= 0;
			}
			
			if (phase==3)
			{
				phase= 0;
				// Item 13 goes into the first empty entry, newItem announces it, and flagsB[1]
				// blocks the trigger in update from firing again. With no empty entry nothing is
				// stored and flagsB[1] stays false, so the trigger can fire again.
				loop: for (int i = 0; i < SaveData.stateCounters.length; i++)  // 放入第一个空slot
				{
					if (SaveData.stateCounters[i] == 0)
					{
						SaveData.stateCounters[i]= 13;
						SaveData.newItem= 13;
						SaveData.flagsB[1]= true;
					break loop;
					}
				}
			}
		}
	}
 	
 	/**
 	 * Per-frame upkeep while the grid is visible and no popup is open. While an item is held, its
 	 * slot sprite follows the cursor; otherwise the arrow frames reflect page and tier.
 	 */
 	public void updateSlots()
	{
		if (heldItem!=0)
		{
			Engine.cursor.setVisible(false);  // 手上拿东西时，鼠标隐藏
			slotGrid.setOffset(3+heldSlot, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
		}
		else
		{
			// Frame 2 marks an arrow whose click does nothing: arrow 1 (next page) with tier 0 or
			// on page 12, and arrow 2 (previous page) on page 0. Open arrows use frame 0 for arrow
			// 1 and frame 1 for arrow 2.
			if (pageIndex==0)
			{
				if (tier==0)
				{
					slotGrid.setFrame(1, 2);
					slotGrid.setFrame(2, 2);
					
				}
				else
				{
					slotGrid.setFrame(1, 0);
					slotGrid.setFrame(2, 2);
				}
			}
			else if (pageIndex>=3 && pageIndex<12)
			{
				if (tier>=1)
				{
					slotGrid.setFrame(1, 0);
					slotGrid.setFrame(2, 1);
				}
			}
			else if (pageIndex==12)
			{
				if (tier>=1)
				{
					slotGrid.setFrame(2, 1);
					slotGrid.setFrame(1, 2);
				}
			}
		}
		// The count is added after this check, so the first reset of the arrows to their rect
		// origins (ints 0-1 and 5-6) needs more than 600 accumulated.
		if (animTimer>600)
		{
			coords= slotGrid.getPixelRects(0);
			slotGrid.setOffset(1, coords[0], coords[1]);
			slotGrid.setOffset(2, coords[5], coords[6]);
			animTimer= 0;
		}
		animTimer+= tickDelta;
	}
	
 	/**
 	 * Runs each frame while state is 1. The first call, while the grid is still hidden, packs the
 	 * inventory and resets the grid. Every call reveals another tenth of the grid's height, and
 	 * when the grid is fully shown this fills page 0, computes tier and sets state 2.
 	 */
 	void animateSlots()
 	{
 		if (!slotGrid.isVisible())
		{
			// 把物品往前移到空位
			for (int i = SaveData.stateCounters.length-1; i >= 0 ; i--) 
			{
				if (SaveData.stateCounters[i]!=0)
				{
					for (int j = 0; j < i; j++)
					{
						if (SaveData.stateCounters[j]==0)
						{
							SaveData.stateCounters[j]= SaveData.stateCounters[i];
							SaveData.stateCounters[i]= 0;
							break;
						}
					}
				}
			}
			scrollPos= 0;
			scrollOffset= 0;
			heldItem= 0;
			heldSlot= 0;
			slotGrid.setFrame(0, 4);
			for (int i = 0; i < SaveData.stateCounters.length; i++) 
			{
				slotGrid.setFrame(i+3, 1);
			}
			slotGrid.setVisible(true);
		}
		// With a grid height of 120, scrollPos grows by 12 per frame and the reveal finishes after
		// 10 frames.
		scrollPos+= slotGrid.getHeight(0)/10;
		// The clip spans the full 320 width and starts scrollPos above the grid's offset. Its
		// height is the grid height minus scrollOffset, which stays 0 here.
		final int[] bar= {
		0,
		slotGrid.getOffsetY(0)-scrollPos,
		320,
		slotGrid.getHeight(0)-scrollOffset};
		slotGrid.setClipRect(0, bar);
		if (scrollPos>=slotGrid.getHeight(0))
		{
			pageIndex= 0;
			refreshSlotSprites();
			coords= slotGrid.getPixelRects(0);
			for (int i = 0; i < 3; i++) 
			{
				if (SaveData.stateCounters[i+pageIndex]!=0)
				{
					slotGrid.setOffset(i+3, coords[(i+3)*5]+coords[(i+3)*5+2]/2, coords[(i+3)*5+1]+coords[(i+3)*5+3]/2);
					slotGrid.setFrame(i+3, 0);
				}
				
			}
			// The entries are packed, so seven items fill 0 to 6. Entry 6 is then the highest
			// checked entry that is occupied, tier becomes 2, and pages 3 and 6 can be reached.
			if (SaveData.stateCounters[12]!=0)
			{
				tier= 4;
			}
			else if (SaveData.stateCounters[9]!=0)
			{
				tier= 3;
			}
			else if (SaveData.stateCounters[6]!=0)
			{
				tier= 2;
			}
			else if (SaveData.stateCounters[3]!=0)
			{
				tier= 1;
			}
			else
			{
				tier= 0;
			}
			heldItem= 0;
			state= 2;
			return;
		}
 	}
 	
 	/**
 	 * Same reveal as animateSlots, for the menu panel. The first call sets the three buttons to
 	 * frame 1, and when fully revealed they go to frame 0 and state becomes 4, which enables their
 	 * clicks.
 	 */
 	void animatePanel()
	{
		if (!menuPanel.isVisible())
		{
			panelScroll= 0;
			panelOffset= 0;
			for (int j = 1; j < 4; j++) 
			{
				menuPanel.setFrame(j, 1);
			}
			menuPanel.setVisible(true);
		}
		panelScroll+= menuPanel.getHeight(0)/10;
		final int[] bar= {
		0,
		menuPanel.getOffsetY(0)-panelScroll,
		320,
		menuPanel.getHeight(0)-panelOffset};
		menuPanel.setClipRect(0, bar);
		if (panelScroll>=menuPanel.getHeight(0))
		{
			for (int i = 1; i < 4; i++) 
			{
				menuPanel.setFrame(i, 0);
			}
			state= 4;
			return;
		}
	}
	
	/**
	 * Runs scripted dialogs each frame. Each script is a switch on step whose cases set sayBox
	 * text and the portrait and sprite 11 frames once (guarded by stepDone); its last case hides
	 * sayBox, resets step and applies the script's outcome. Input 18 scrolls sayBox until atBottom
	 * reports true, then advances step.
	 */
	public void handleStory()
	{
		// Script for stateA 25: two pages, then it shows info text 120, moves stateA to 26 and
		// stores progress through updateSlot. From 26 on, update switches sprites 6 and 13 and
		// enables the sprite 13 scene exit.
		if (SaveData.stateA==25)
		{
			Engine.cursor.setVisible(false);
			sayBox.setVisible(true);  // Dialog Popup
			if (!stepDone)
			{
				switch (step) 
				{
					case 1:
					sayBox.setText(strings.get(118));
					portrait.setFrame(0, 3);
					rootSprite.setFrame(11, 7);
					stepDone= true;
					break;
					
					case 2:
					sayBox.setText(strings.get(119));
					portrait.setFrame(0, 6);
					rootSprite.setFrame(11, 3);
					stepDone= true;
					break;
					
					case 3:
					sayBox.setVisible(false);  // Dialog Popup
					step= 1;
					stepDone= false;
					infoBox.setText(strings.get(120));
					timer= 0;
					infoBox.setVisible(true);
					rootSprite.setFrame(11, 8);
					SaveData.stateA= 26;
					Game.saveData.updateSlot();
					Engine.cursor.setVisible(true);
					break;
					
					default:
					break;
				}
			}
			if (input.isPressed(18))
			{
				if (sayBox.atBottom())
				{
					step++;
					stepDone= false;
				}
				else
				{
					sayBox.scrollDown();
				}
				// Returning here keeps the stateB scripts below from acting on the same press.
				return;
			}
		}
		
		// These scripts are started by placing an item, which sets flagB and increments stateB in
		// update. Each script ends by clearing flagB, so it does not replay until the next
		// placement; stateB 1 to 3 show one page each.
		if (SaveData.flagB && SaveData.stateB==1)
 		{
			Engine.cursor.setVisible(false);
			sayBox.setVisible(true);  // Dialog Popup
			if (!stepDone)
			{
				switch (step) 
				{
					case 1:
					sayBox.setText(strings.get(101));
					portrait.setFrame(0, 4);
					rootSprite.setFrame(11, 5);
					stepDone= true;
					break;
					
					case 2:
					sayBox.setVisible(false);  // Dialog Popup
					step= 1;
					stepDone= false;
					rootSprite.setFrame(11, 0);
					SaveData.flagB= false;
					Engine.cursor.setVisible(true);
					break;
					
					default:
					break;
				}
			}
			if (input.isPressed(18))
			{
				if (sayBox.atBottom())
				{
					step++;
					stepDone= false;
				}
				else
				{
					sayBox.scrollDown();
				}
			}
		}
		else if (SaveData.flagB && SaveData.stateB==2)
 		{
			Engine.cursor.setVisible(false);
			sayBox.setVisible(true);  // Dialog Popup
			if (!stepDone)
			{
				switch (step) 
				{
					case 1:
					sayBox.setText(strings.get(128));
					portrait.setFrame(0, 2);
					rootSprite.setFrame(11, 0);
					stepDone= true;
					break;
					
					case 2:
					sayBox.setVisible(false);  // Dialog Popup
					step= 1;
					stepDone= false;
					rootSprite.setFrame(11, 0);
					SaveData.flagB= false;
					Engine.cursor.setVisible(true);
					break;
					
					default:
					break;
				}
			}
			if (input.isPressed(18))
			{
				if (sayBox.atBottom())
				{
					step++;
					stepDone= false;
				}
				else
				{
					sayBox.scrollDown();
				}
			}
		}
		else if (SaveData.flagB && SaveData.stateB==3)
 		{
			Engine.cursor.setVisible(false);
			sayBox.setVisible(true);  // Dialog Popup
			if (!stepDone)
			{
				switch (step) 
				{
					case 1:
					sayBox.setText(strings.get(116));
					portrait.setFrame(0, 7);
					rootSprite.setFrame(11, 1);
					stepDone= true;
					break;
					
					case 2:
					sayBox.setVisible(false);  // Dialog Popup
					step= 1;
					stepDone= false;
					rootSprite.setFrame(11, 0);
					SaveData.flagB= false;
					Engine.cursor.setVisible(true);
					break;
					
					default:
					break;
				}
			}
			if (input.isPressed(18))
			{
				if (sayBox.atBottom())
				{
					step++;
					stepDone= false;
				}
				else
				{
					sayBox.scrollDown();
				}
			}
		}
		else if (SaveData.flagB && SaveData.stateB==4)
 		{
			Engine.cursor.setVisible(false);
			sayBox.setVisible(true);  // Dialog Popup
			if (!stepDone)
			{
				switch (step) 
				{
					case 1:
					sayBox.setText(strings.get(125));
					portrait.setFrame(0, 7);
					rootSprite.setFrame(11, 1);
					stepDone= true;
					break;
					
					case 2:
					sayBox.setText(strings.get(126));
					portrait.setFrame(0, 0);
					rootSprite.setFrame(11, 1);
					stepDone= true;
					break;
					
					case 3:
					sayBox.setText(strings.get(127));
					portrait.setFrame(0, 2);
					rootSprite.setFrame(11, 1);
					stepDone= true;
					break;
					
					case 4:
					sayBox.setVisible(false);  // Dialog Popup
					step= 1;
					stepDone= false;
					rootSprite.setFrame(11, 0);
					SaveData.stateB= 5;
					SaveData.flagB= false;
					Engine.cursor.setVisible(true);
					break;
					
					default:
					break;
				}
			}
			if (input.isPressed(18))
			{
				if (sayBox.atBottom())
				{
					step++;
					stepDone= false;
				}
				else
				{
					sayBox.scrollDown();
				}
			}
		}	
	 }
 	
 	/**
 	 * Per-frame entry point: frames from progress, reveal animations, story, hover, one click,
 	 * then one helper for the rest of the frame.
 	 */
 	public void update()
 	{
		super.update();
		if (loading)
 		{
			return;
 		}
		// Frames are re-derived from progress every frame, and later checks override earlier ones:
		// for stateA 27 to 29, sprite 11 is first set to 8 and then to 6 below.
		if (SaveData.stateA!=25 && SaveData.stateA<30)
		{
			rootSprite.setFrame(11, 8);
		}
		
		if (SaveData.stateA>=26)
		{
			rootSprite.setFrame(6, 1);
			rootSprite.setFrame(13, 2);
		}
		if (SaveData.stateA>=27)
		{
			rootSprite.setFrame(11, 6);
		}
		
		if (SaveData.scoreD==4)
		{
			rootSprite.setFrame(12, 1);
		}
		
		// itemMenu visibility follows SaveData.newItem every frame; handleItemMenu closes it by
		// zeroing newItem.
		if (SaveData.newItem!=0)
		{
			itemMenu.setVisible(true);  // Items
		}
		else
		{
			itemMenu.setVisible(false);
		}
		
		if (SaveData.stateA==21)
		{
			SaveData.stateA= 22;
		}
		
		if (SaveData.scoreD>=3)
		{
			rootSprite.setFrame(10, 3);
		}
		
		// messageBox is ticked every frame, and spareSprite copies its visibility so the overlay
		// text appears only with it.
		if (messageBox != null)
		{
			messageBox.tick();
			if (messageBox.isVisible())
				spareSprite.setVisible(true);
			else
				spareSprite.setVisible(false);
		}
 		
		// Sprite 7 reaching frame 2 sets scoreD to 1. The block below then keeps sprite 7's frame
		// in step with scoreD: 1 gives frame 2, and 2 or more gives frame 3.
		if(rootSprite.getFrame(7)==2)
		{
			SaveData.scoreD= 1;
		}
		
		if (SaveData.scoreD==1)
		{
			rootSprite.setFrame(7, 2);
		}
		else if (SaveData.scoreD==2)
		{
			rootSprite.setFrame(7, 3);
		}
		else if (SaveData.scoreD>=3)
		{
			rootSprite.setFrame(7, 3);
			rootSprite.setFrame(10, 3);
		}
		
		switch (state) 
 		{	
			case 1:  // slot页展开中
			animateSlots();
			break;
			
			case 3:  // menuPanel展开中
			animatePanel();
			break;
 			
 			default:
			break;
 		}
		// One cursor hitbox serves every hover and click test below.
		final Hitbox cursorBox= Engine.cursor.getHitbox();
		handleStory();
 		coords= rootSprite.getPixelRects(0);
 		// Hover for sprite 8 uses frame 0 while the cursor is over it with nothing held and frame
 		// 4 once the cursor leaves. Holding an item over it leaves the frame unchanged.
 		if (heldItem==0 && rootSprite.getFrame(8)==4 && cursorBox.intersectsRect(0, 120, rootSprite.getWidth(8), rootSprite.getHeight(8)))
 		{
			rootSprite.setOffset(8, 0, 120);
			rootSprite.setFrame(8, 0);
 		}
 		else if (!cursorBox.intersectsRect(0, 120, rootSprite.getWidth(8), rootSprite.getHeight(8)))
 		{
			rootSprite.setOffset(8, 0, 120); 
			rootSprite.setFrame(8, 4);
 		}
 		// Sprite 12 hover uses the same scheme (frames 1 and 5), only at scoreD 4.
 		if (SaveData.scoreD==4)
 		{
			coords= rootSprite.getBoundsRect(1, 0);
 			if (heldItem==0 && rootSprite.getFrame(12)==5 && cursorBox.intersectsRect(coords[0] + coords[2]/2, coords[1] + coords[3]/2, rootSprite.getWidth(12), rootSprite.getHeight(12)))
 			{
				rootSprite.setOffset(12, coords[0] + coords[2]/2, coords[1] + coords[3]/2);
				rootSprite.setFrame(12, 1);
 			}
 			else if (!cursorBox.intersectsRect(coords[0] + coords[2]/2, coords[1] + coords[3]/2, rootSprite.getWidth(12), rootSprite.getHeight(12)))
 			{
				rootSprite.setOffset(12, coords[0] + coords[2]/2, coords[1] + coords[3]/2);
				rootSprite.setFrame(12, 5);
 			}
 		}
 		
 		// Sprite 13 hover uses frames 2 and 6, from stateA 26 on.
 		if (SaveData.stateA>=26)
 		{
			if (heldItem==0 && rootSprite.getFrame(13)==6 && cursorBox.intersectsRect(320-rootSprite.getWidth(13), 120, rootSprite.getWidth(13), rootSprite.getHeight(13)))
			{
				rootSprite.setOffset(13, 320-rootSprite.getWidth(13), 120);
				rootSprite.setFrame(13, 2);
				
			}
			else if(!cursorBox.intersectsRect(320-rootSprite.getWidth(13), 120, rootSprite.getWidth(13), rootSprite.getHeight(13)))
			{
				rootSprite.setOffset(13, 320-rootSprite.getWidth(13), 120);
				rootSprite.setFrame(13, 6);
			}
 		}
 		
 		// Clicks are handled only with no dialog or item popup open and phase 0, so a pending
 		// item-13 reward blocks every click until tickTimer clears it.
 		if (!sayBox.isVisible() && !itemMenu.isVisible() && phase==0)
 		{
			if (input.isPressed(18))
 			{
				boolean flag= false;
 				switch (state) 
 				{
 					// Clicking tab 0 starts the slot grid reveal (state 1) and clicking tab 1
 					// starts the panel reveal (state 3); both are ignored while an item is held.
 					case 0: // 显示菜单
 					if (heldItem==0)
 					{
 						coords= tabs.getPixelRects(0);
 						if (cursorBox.intersectsRect(coords[0], coords[1], coords[2], coords[3]))
 						{
 							state= 1;
 							break;
 						}
 						coords= tabs.getPixelRects(1);
 						if (cursorBox.intersectsRect(coords[0], coords[1], coords[2], coords[3]))
 						{
 							state= 3;
 						}
 					}
 					break;
 					
 					// Tab 1 closes the panel. Buttons in rects 3, 4 and 5 open messageBox with its
 					// overlay, open the hint, or store progress and switch to scene 1.
 					case 4: // 显示panel
 					coords= tabs.getPixelRects(1);
 					if (cursorBox.intersectsRect(coords[0], coords[1], coords[2], coords[3]))
 					{
 						state= 0;
 						flag= true;
 						menuPanel.setVisible(false);
 						break;
 					}
 					coords= menuPanel.getPixelRects(0);
 					if (cursorBox.intersectsRect(coords[15], coords[16], coords[17], coords[18]))
 					{
 						menuPanel.setVisible(false);
 					 	messageBox.setVisible(true);
 					 	spareSprite.setVisible(true);
 					 	flag= true;
 					 	state= 0;
 						break;
 					}
 					if (cursorBox.intersectsRect(coords[20], coords[21], coords[22], coords[23]))
 					{
 						menuPanel.setVisible(false);
 					 	hintBox.setVisible(true);  // Hint
 					 	flag= true;
 					 	state= 0;
 						break;
 					}
 					if (cursorBox.intersectsRect(coords[25], coords[26], coords[27], coords[28]))
 					{
 					 	Game.saveData.updateSlot();
 					 	input.changeScene((short)1);
 					}
 					break;
 					
 					// Tab 0 closes the slot grid; with nothing held, the grid's arrows and slots
 					// take the click.
 					case 2: 
 					coords= tabs.getPixelRects(0);
 					if (cursorBox.intersectsRect(coords[0], coords[1], coords[2], coords[3]))
 					{
 						state= 0;
 						flag= true;
 						slotGrid.setVisible(false);  // 隐藏slots
 						break;
 					}
 					else if (heldItem==0)
 					{
						coords= slotGrid.getPixelRects(0);
 	 					// Next page adds 3 while tier is at least 1 and the page is below 12, so
 	 					// page 12 is the last one reachable.
 	 					if (cursorBox.intersectsRect(coords[0], coords[1], coords[2], coords[3]))  // 切换物品页
 	 					{
 	 						if (tier>=1 && pageIndex<12)
 	 						{
 	 							pageIndex+= 3;
 	 						}
							refreshSlotSprites();
 	 					}
 	 					else if (cursorBox.intersectsRect(coords[5], coords[6], coords[7], coords[8])) // 切换物品页
 	 					{
 	 						if (tier>=1 && (pageIndex>0) && pageIndex<12)
 	 						{
 	 							pageIndex-= 3;
 	 						}
 	 						else if (tier>=1 && (pageIndex>0) && pageIndex==12)
 	 						{
 	 							pageIndex= 9;
 	 						}
							refreshSlotSprites();
 	 					}
 	 					else
 	 					{
 	 						// A click on an occupied slot rect (rects 3 to 5) copies that entry's
 	 						// id into heldItem and moves its sprite to the cursor. The entry stays
 	 						// in stateCounters until a target uses it.
 	 						for (int j = 0; j < 3; j++) 
 	 						{
 								if (cursorBox.intersectsRect(coords[15+j*5], coords[16+j*5], coords[17+j*5], coords[18+j*5]) && SaveData.stateCounters[j+pageIndex]!=0)  // 捡起物品
 								{
									if (pageIndex==9)
									{
										heldItem=SaveData.stateCounters[j+pageIndex];
										heldSlot= j;
										slotGrid.setOffset(3+heldSlot, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
										Engine.cursor.setVisible(false);
									}
									else
									{
										heldItem= SaveData.stateCounters[j+pageIndex];
										heldSlot= j;
										slotGrid.setOffset(3+heldSlot, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
										Engine.cursor.setVisible(false);
									}
 								}
 							}
 							// After a pick-up, state drops to 0 with the grid still visible. The
 							// other two slots and both arrows change frame, and later clicks reach
 							// the use targets below while updateSlots drags the item.
 							if (heldItem!=0)  // 拿着物品时隐藏其他slot
 							{
 								state= 0;
 								flag= true;
 								for (int j = 0; j < 3; j++) 
 								{
 									if (j!=heldSlot)
 									{
 										slotGrid.setFrame(j+3, 1);
 									}
 								}
 								slotGrid.setFrame(0, 8);
 								slotGrid.setFrame(1, 2);
								slotGrid.setFrame(2, 2);
 								slotGrid.setOffset(3+heldSlot, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
 								break;
 							}
 	 					}
 					}
 					break;
 					
 					default:
 					break;
 				}
 				// A state other than 0 means a tab or reveal is active, so the world click targets
 				// below are skipped.
 				if (state!=0)
 				{
 				 	return;
 				}
	 			// From here on, flag marks the click as consumed, so at most one consuming block
	 			// below acts. An open messageBox or hint is closed first.
	 			if(!flag && messageBox != null && messageBox.isVisible())
	 			{
	 				messageBox.setVisible(false);
					spareSprite.setVisible(false);
	 				flag= true;
	 			}
				if(!flag && hintBox.isVisible())
	 			{
	 				hintBox.setVisible(false);  //  hint return
	 				flag= true;
	 			}
	 			if (!flag)
 				{
					// Rect 0 of sprite 1: using held item 12 here removes every entry holding 12,
					// drops it, shows text 236 and sets scoreD to 3. At scoreD 3 with nothing
					// held, the same rect switches to scene 30 instead.
					coords= rootSprite.getPixelRects(1);
 					if (heldItem==12)
 					{
 						if (!hintBox.isVisible() && !messageBox.isVisible() && !itemMenu.isVisible())
 						{
 							if (cursorBox.intersectsRect(coords[0], coords[1], coords[2], coords[3]))
 							{
 								flag= true;
 								for (int j = 0; j < SaveData.stateCounters.length; j++) 
 								{
 									if (heldItem==SaveData.stateCounters[j])
 									{
 										SaveData.stateCounters[j]= 0;
 										slotGrid.setVisible(false);
 										heldItem= 0;
 										heldSlot= 0;
										Engine.cursor.setVisible(true);
										rootSprite.setFrame(10, 3);
 									}
 								}
 								infoBox.setText(strings.get(236));
								timer= 0;
								infoBox.setVisible(true);
								SaveData.scoreD= 3;
 							}
 						}
 					}
					else if (heldItem==0 && SaveData.scoreD<=2 && rootSprite.getGroup(10)==2 && !hintBox.isVisible() && !messageBox.isVisible()&& !itemMenu.isVisible())
					{
						if (cursorBox.intersectsRect(coords[0], coords[1], coords[2], coords[3]))
						{		
							flag= true;
							infoBox.setText(strings.get(235));
							timer= 0;
							infoBox.setVisible(true);
						}
					}
					else if (heldItem==0 && SaveData.scoreD==3 && !hintBox.isVisible() && !messageBox.isVisible()&& !itemMenu.isVisible())
					{
						if (cursorBox.intersectsRect(coords[0], coords[1], coords[2], coords[3]))
						{
							flag= true;
							input.changeScene((short)30);
						}
					}
 				}
 				if (!flag)
 				{
					// Rect 0 of sprite 4, where sprite 7 sits: the first click shows text 233 and
					// sets sprite 7 to frame 1. Once sprite 7 is at frame 2, a click puts item 12
					// in the first empty entry, sets scoreD to 2 and shows text 234; with no empty
					// entry, scoreD is left as it was.
					coords= rootSprite.getPixelRects(4);
 					if (heldItem==0 && !hintBox.isVisible() && !messageBox.isVisible()&& !itemMenu.isVisible())
 					{
 						if (cursorBox.intersectsRect(coords[0], coords[1], coords[2], coords[3]))
 						{
 							flag= true;
 							if (rootSprite.getFrame(7)==0)
 							{
								infoBox.setText(strings.get(233));
								timer= 0;
								infoBox.setVisible(true);
								rootSprite.setFrame(7, 1);
 							}
 							else if (rootSprite.getFrame(7)==2)
 							{
 								rootSprite.setFrame(7, 3);
 								for (int j = 0; j < SaveData.stateCounters.length; j++) 
 								{
 									if (SaveData.stateCounters[j]==0)
 									{
 										SaveData.stateCounters[j]= 12;
										SaveData.newItem= 12;
										SaveData.scoreD= 2;
										infoBox.setText(strings.get(234));
										timer= 0;
										infoBox.setVisible(true);
										break;
 									}
 								}
 							}
 						}
 					}
 				}
 				if (!flag)
 				{
					// Bounds rect 4 of sprite 1: until flagsB[1] is set, a click shows text 232
					// and sets phase 3, and tickTimer grants item 13 when that message expires.
					// flag is not set here, so the targets below still see this click.
					coords= rootSprite.getBoundsRect(1, 4);
 					if (heldItem==0 && !hintBox.isVisible() && !messageBox.isVisible()&& !itemMenu.isVisible())
 					{
 						if (!SaveData.flagsB[1] && !sayBox.isVisible())
 						{
 							if (cursorBox.intersectsRect(coords[0], coords[1], coords[2], coords[3]))
 							{
 								if (phase!=1)
 								{
 									if (phase!=3)
 									{
 										phase= 3;
 									}
 								}
								infoBox.setText(strings.get(232));
 								timer= 0;
 								infoBox.setVisible(true);
 							}
 						}
 					}
 				}
 				if (!flag)  // Placer
 				{
					// The target is the area of sprite 11's size directly above bounds rect 15.
					// Holding item 7, 10, 15 or 17 there removes every matching entry, sets flagB
					// and adds one to stateB, which starts the matching handleStory script. stateB
					// rises once per such click even if no entry matched, and any other held item,
					// or none, gets text 247.
					coords= rootSprite.getBoundsRect(1, 15);
 					if ((heldItem==7 || heldItem==10 || heldItem==15 || heldItem==17))
 					{
 						if (cursorBox.intersectsRect(coords[0], coords[1]-rootSprite.getHeight(11), rootSprite.getWidth(11), rootSprite.getHeight(11)))
 						{
 							for (int j = 0; j < SaveData.stateCounters.length; j++)
 							{
 								if (heldItem==SaveData.stateCounters[j])
 								{
 									SaveData.stateCounters[j]= 0;
 									heldItem= 0;
 									slotGrid.setVisible(false);
 									Engine.cursor.setVisible(true);
 									SaveData.flagB= true;
 									flag= true;
 								}
 							}
 							SaveData.stateB++;
	 						Engine.cursor.setVisible(true);
 						}
 					}
 					else
 					{
						if (cursorBox.intersectsRect(coords[0], coords[1]-rootSprite.getHeight(11), rootSprite.getWidth(11), rootSprite.getHeight(11)))
						{
							flag= true;
							infoBox.setText(strings.get(247));
							timer= 0;
							infoBox.setVisible(true);
						}
					}
 				}
 				if (!flag)
 				{
					// At scoreD 4 with nothing held or open, rect 0 of sprite 1 switches to scene
					// 20.
					coords= rootSprite.getPixelRects(1);
 					if (SaveData.scoreD==4 && heldItem==0 && !hintBox.isVisible() && !messageBox.isVisible() && !itemMenu.isVisible() && !sayBox.isVisible())
 					{
 						if (cursorBox.intersectsRect(coords[0], coords[1], coords[2], coords[3]))
 						{
 							flag= true;
 							input.changeScene((short)20);
 						}
 					}
 				}
 				if (!flag)
				{
					// Sprite 8's area switches to scene 17, but only while the slot grid is
					// hidden.
					if (heldItem==0 && !hintBox.isVisible() && !messageBox.isVisible() && !itemMenu.isVisible() && !sayBox.isVisible() && !slotGrid.isVisible() && cursorBox.intersectsRect(0, 120, rootSprite.getWidth(8), rootSprite.getHeight(8)))
 					{
 						flag= true;
						input.changeScene((short)17);
 					}
				}
 					
 				if (!flag)
 				{
 					// From stateA 26 on, sprite 13's right-edge area switches to scene 21.
 					if (heldItem==0 && !hintBox.isVisible() && !messageBox.isVisible() && !itemMenu.isVisible() && !sayBox.isVisible() && SaveData.stateA>=26)
 					{
 						if (cursorBox.intersectsRect(320-rootSprite.getWidth(13), 120, rootSprite.getWidth(13), rootSprite.getHeight(13)))
 						{
 							flag= true;
 							input.changeScene((short)21);
 						}
 					}
 				}
 				// An item still held when no target took the click is let go: heldItem clears and
 				// text 178 shows, but its entry stays in stateCounters.
 				if (!flag && heldItem!=0)  // throwing things
 				{
					heldItem= 0;
					infoBox.setText(strings.get(178)); 
					timer= 0;
					infoBox.setVisible(true);
					slotGrid.setVisible(false);
					Engine.cursor.setVisible(true);
					flag= true;
 				}
 			}
 		}
 		
 		// Exactly one helper runs per frame, in priority order: dialog, item popup, info timer,
 		// slot grid. So the info timer pauses while the item popup is open, and dragging a held
 		// item pauses while the info popup shows.
 		if (sayBox.isVisible())
 		{ 
 			handleDialogInput();
 		}
 		else
 		{
			portrait.setVisible(false);
			dialogLine.setVisible(false);
 			if (itemMenu.isVisible())
 			{
 				handleItemMenu();
 			}
 			else if (infoBox.isVisible())  // 定时关闭infobox
 			{
				tickTimer();
			}
			else if(slotGrid.isVisible())
 			{
				updateSlots();
 			}
 		}
 	}
 	
 	/**
 	 * Sets slot sprites 3 to 5 for entries pageIndex to pageIndex+2, so page 12 reads entries 12
 	 * to 14. Item ids 1 to 29 each get a resource pair that rises by one per id, and 0 reuses id
 	 * 1's pair with the frame argument 1. Ids outside 0 to 29 leave that sprite as it was.
 	 */
 	public void refreshSlotSprites()
 	{
 		for (int i = 0; i < 3; i++) 
 		{
 			switch (SaveData.stateCounters[i+pageIndex]) 
 			{
 				case 0:
				slotGrid.placeSprite(i+3, 4260, 4150, 1, 0, 0);
 				break;
 				
 				case 1:
				slotGrid.placeSprite(i+3, 4260, 4150, 0, 0, 0);
 				break;
 				
 				case 2:
				slotGrid.placeSprite(i+3, 4261, 4151, 0, 0, 0);
 				break;
 				
 				case 3:
				slotGrid.placeSprite(i+3, 4262, 4152, 0, 0, 0);
 				break;
 				
 				case 4:
				slotGrid.placeSprite(i+3, 4263, 4153, 0, 0, 0);
 				break;
 				
 				case 5:
				slotGrid.placeSprite(i+3, 4264, 4154, 0, 0, 0);
 				break;
 				
 				case 6:
				slotGrid.placeSprite(i+3, 4265, 4155, 0, 0, 0);
 				break;
 				
 				case 7:
				slotGrid.placeSprite(i+3, 4266, 4156, 0, 0, 0);
 				break;
 				
 				case 8:
				slotGrid.placeSprite(i+3, 4267, 4157, 0, 0, 0);
 				break;
 				
 				case 9:
				slotGrid.placeSprite(i+3, 4268, 4158, 0, 0, 0);
 				break;
 				
 				case 10:
				slotGrid.placeSprite(i+3, 4269, 4159, 0, 0, 0);
 				break;
 				
 				case 11:
				slotGrid.placeSprite(i+3, 4270, 4160, 0, 0, 0);
 				break;
 				
 				case 12:
				slotGrid.placeSprite(i+3, 4271, 4161, 0, 0, 0);
 				break;
 				
 				case 13:
				slotGrid.placeSprite(i+3, 4272, 4162, 0, 0, 0);
 				break;
 				
 				case 14:
				slotGrid.placeSprite(i+3, 4273, 4163, 0, 0, 0);
 				break;
 				
 				case 15:
				slotGrid.placeSprite(i+3, 4274, 4164, 0, 0, 0);
 				break;
 				
 				case 16:
				slotGrid.placeSprite(i+3, 4275, 4165, 0, 0, 0);
 				break;
 				
 				case 17:
				slotGrid.placeSprite(i+3, 4276, 4166, 0, 0, 0);
 				break;
 				
 				case 18:
				slotGrid.placeSprite(i+3, 4277, 4167, 0, 0, 0);
 				break;
 				
 				case 19:
				slotGrid.placeSprite(i+3, 4278, 4168, 0, 0, 0);
 				break;
 				
 				case 20:
				slotGrid.placeSprite(i+3, 4279, 4169, 0, 0, 0);
 				break;
 				
 				case 21:
				slotGrid.placeSprite(i+3, 4280, 4170, 0, 0, 0);
 				break;
 				
 				case 22:
				slotGrid.placeSprite(i+3, 4281, 4171, 0, 0, 0);
 				break;
 				
 				case 23:
				slotGrid.placeSprite(i+3, 4282, 4172, 0, 0, 0);
 				break;
 				
 				case 24:
				slotGrid.placeSprite(i+3, 4283, 4173, 0, 0, 0);
 				break;
 				
 				case 25:
				slotGrid.placeSprite(i+3, 4284, 4174, 0, 0, 0);
 				break;
 				
 				case 26:
				slotGrid.placeSprite(i+3, 4285, 4175, 0, 0, 0);
 				break;
 				
 				case 27:
				slotGrid.placeSprite(i+3, 4286, 4176, 0, 0, 0);
 				break;
 				
 				case 28:
				slotGrid.placeSprite(i+3, 4287, 4177, 0, 0, 0);
 				break;
 				
 				case 29:
				slotGrid.placeSprite(i+3, 4288, 4178, 0, 0, 0);
 				break;

 				default:
 				break;
 			}
 		}
 		// Occupied slots are centered in their rect and set to frame 0. For example, if rect 3
 		// (ints 15 to 18) is (40, 50, 60, 30), slot sprite 3 goes to (70, 65).
 		coords= slotGrid.getPixelRects(0);
 		for (int i = 0; i < 3; i++) 
 		{
 			if (SaveData.stateCounters[i+pageIndex]!=0)
 			{
 				slotGrid.setOffset(i+3, coords[(i+3)*5]+coords[(i+3)*5+2]/2, coords[(i+3)*5+1]+coords[(i+3)*5+3]/2);
 				slotGrid.setFrame(i+3, 0);
 			}
 		}
 	}
 	
 	/**
 	 * Ids 1 to 29 set the icon's resource pair, rising with the id, and name string 148 + id; for
 	 * example, 13 gives string 161. Id 0 shows the same as id 1, and any other id keeps the
 	 * previous icon and text.
 	 */
 	public void refreshItemInfo()
 	{
		switch (SaveData.newItem) 
 		{
 			case 0:
			itemIcon.placeSprite(0, 4260, 4150, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(149));
 			break;
 			
 			case 1:
			itemIcon.placeSprite(0, 4260, 4150, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(149));
 			break;
 			
 			case 2:
			itemIcon.placeSprite(0, 4261, 4151, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(150));
 			break;
 			
 			case 3:
			itemIcon.placeSprite(0, 4262, 4152, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(151));
 			break;
 			
 			case 4:
			itemIcon.placeSprite(0, 4263, 4153, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(152));
 			break;
 			
 			case 5:
			itemIcon.placeSprite(0, 4264, 4154, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(153));
 			break;
 			
 			case 6:
			itemIcon.placeSprite(0, 4265, 4155, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(154));
 			break;
 			
 			case 7:
			itemIcon.placeSprite(0, 4266, 4156, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(155));
 			break;
 			
 			case 8:
			itemIcon.placeSprite(0, 4267, 4157, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(156));
 			break;
 			
 			case 9:
			itemIcon.placeSprite(0, 4268, 4158, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(157));
 			break;
 			
 			case 10:
			itemIcon.placeSprite(0, 4269, 4159, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(158));
 			break;
 			
 			case 11:
			itemIcon.placeSprite(0, 4270, 4160, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(159));
 			break;
 			
 			case 12:
			itemIcon.placeSprite(0, 4271, 4161, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(160));
 			break;
 			
 			case 13:
			itemIcon.placeSprite(0, 4272, 4162, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(161));
 			break;
 			
 			case 14:
			itemIcon.placeSprite(0, 4273, 4163, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(162));
 			break;
 			
 			case 15:
			itemIcon.placeSprite(0, 4274, 4164, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(163));
 			break;
 			
 			case 16:
			itemIcon.placeSprite(0, 4275, 4165, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(164));
 			break;
 			
 			case 17:
			itemIcon.placeSprite(0, 4276, 4166, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(165));
 			break;
 			
 			case 18:
			itemIcon.placeSprite(0, 4277, 4167, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(166));
 			break;
 			
 			case 19:
			itemIcon.placeSprite(0, 4278, 4168, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(167));
 			break;
 			
 			case 20:
			itemIcon.placeSprite(0, 4279, 4169, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(168));
 			break;
 			
 			case 21:
			itemIcon.placeSprite(0, 4280, 4170, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(169));
 			break;
 			
 			case 22:
			itemIcon.placeSprite(0, 4281, 4171, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(170));
 			break;
 			
 			case 23:
			itemIcon.placeSprite(0, 4282, 4172, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(171));
 			break;
 			
 			case 24:
			itemIcon.placeSprite(0, 4283, 4173, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(172));
 			break;
 			
 			case 25:
			itemIcon.placeSprite(0, 4284, 4174, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(173));
 			break;
 			
 			case 26:
			itemIcon.placeSprite(0, 4285, 4175, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(174));
 			break;
 			
 			case 27:
			itemIcon.placeSprite(0, 4286, 4176, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(175));
 			break;
 			
 			case 28:
			itemIcon.placeSprite(0, 4287, 4177, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(176));
 			break;
 			
 			case 29:
			itemIcon.placeSprite(0, 4288, 4178, 0, 0, 0);
 			itemMenu.setItemText(0, strings.get(177));
 			break;

 			default:
 			break;
 		}
		// Centers the icon in bounds rect 2 of sprite 1 after each refresh, so a new sprite of a
		// different size still lands on the same center.
		coords= itemIcon.getBoundsRect(1, 2);
		itemIcon.setOffset(0, coords[0] + coords[2]/2, coords[1] + coords[3]/2);
 	}
 }
