/*
 * Runs one game scene built from sprite layers and text panels. The scene has a backdrop with
 * clickable hotspots, and a board panel that shows the SaveData.stateCounters inventory three
 * slots at a time and lets one item be picked up and dragged. It also has a stock panel whose
 * three buttons open the status panel or the item box, or save and leave. update() drives each
 * tick: it syncs overlay visibility with SaveData, advances any slide-in for the current phase,
 * runs the runStoryStep dialog for the current SaveData.scoreE, routes a key-18 press through the
 * phase switch and then the hotspot chain, and finally hands the tick to at most one of
 * handleHelpBox, handlePrompt, tickInfoTimeout or updateBoardFocus. Those methods call the layers
 * and panels made in buildMainLayout and buildContent directly, so both builders must run before
 * the first update. Inventory slots hold item ids with 0 meaning empty, and the same id picks the
 * sprite resources in placeBoardItems and updateQuestIcon.
 */
package main;

import javax.microedition.lcdui.Graphics;

public class PuzzleScene extends WidgetScreen {

   /**
    * Scratch array, replaced by every getPixelRects or getBoundsRect call. A getPixelRects result
    * holds five ints per rectangle, with x, y, width and height at offsets 0 to 3, so rectangle n
    * starts at index 5n (rectangle 3 at bounds[15]).
    */
   int bounds[] = new int[5];
   /**
    * Drawn directly in paint rather than as a widget; spareSprite is shown and hidden along with
    * it on every update.
    */
   StatusPanel helpPanel; 
   /**
    * infoBox shows short timed messages, helpBox the scrolling story dialogs, promptBox the
    * new-item prompt and itemBox the page opened from the stock's middle button.
    */
   TextPanel infoBox, promptBox, helpBox, itemBox;
   
   /**
    * questLayer shows the icon of SaveData.newItem while the prompt is open, hintLayer and
    * dialogLine appear only while helpBox is visible, and panelLayer holds the two bottom-corner
    * buttons that open the board and the stock.
    */
   SpriteLayer questLayer, hintLayer, dialogLine, panelLayer;
   /**
    * Sprite 0 of each is the panel background. boardLayer sprites 1 and 2 are the paging controls
    * and 3 to 5 the three visible inventory slots; stockLayer sprites 1 to 3 are the three
    * buttons.
    */
   SpriteLayer boardLayer, stockLayer;
   
   /**
    * dragIndex is the visible slot 0 to 2 the dragged item came from, so its sprite is 3 +
    * dragIndex. The id is only copied into dragItem and the inventory slot keeps it, so ending a
    * drag needs no restore.
    */
   int dragItem=0, dragIndex=0, pickedIndex = 0;		//dragItem: id of the item being dragged, 0 = none
   
   /**
    * boardSlide grows by a tenth of the board height per animateBoard call; boardSlideBase stays 0
    * and is subtracted from the clip height.
    */
   int boardSlide, boardSlideBase;
   /**
    * Phases 1 and 3 are advanced by update each tick and step to 2 and 4 by themselves; the input
    * code returns whenever phase is not 0 after its switch, so clicks during a slide do nothing.
    */
   int phase;		//0 = land, 1 = board sliding in, 2 = board open, 3 = stock sliding in, 4 = stock open
   int stockSlide, stockSlideBase;
   
   /**
    * rowOffset is the inventory index shown in the first board slot, a multiple of 3 from 0 to 12.
    * refreshTimer sums tickDelta in updateBoardFocus and triggers a re-snap of the paging controls
    * once it passes 600.
    */
   int rowOffset = 0, refreshTimer = 0;
   /**
    * stepIndex 1 loads a dialog page and 2 closes it; stepStarted keeps case 1 from running again
    * on every tick while the page stays open.
    */
   int stepIndex = 1;
   boolean stepStarted = false;
   /**
    * Set by animateBoard to 0 to 4 from the highest filled inventory index among 3, 6, 9 and 12;
    * any value of 1 or more allows paging.
    */
   int tier = 0;
   /**
    * Becomes 1 after the hotspot-1 click; click handling in update is then blocked until the info
    * message times out, when tickInfoTimeout switches to scene 28.
    */
   int alertState = 0;
   /**
    * Sum of tickDelta since infoBox was last shown; every place that shows a message resets it to
    * 0 so each message gets the full 3000 before it hides.
    */
   public int timeout;
   
   public PuzzleScene() { 
	   
      Game.instance.loadFont(0);
      Game.instance.loadFont(1);
      
      // helpPanel must exist before buildContent, which reads its first rectangle to size
      // spareSprite.
      if (helpPanel == null) helpPanel = new StatusPanel();
   }
   
   /**
    * Creates every sprite layer and registers it as a widget. Coordinates are in a 320 by 240
    * space: (160, 120) is its centre and the corner panels sit against x 0, x 320 and y 240.
    * Several sprites take their positions from rectangles of sprites already added, so the order
    * of the adds matters.
    */
   public void buildMainLayout() {
      rootSprite = new SpriteLayer();
      rootSprite.setBackColor(0x6DB4C6);
      rootSprite.setFillBackground(true);
      // Ten slots, filled by sprites 0 to 9 below; update and runStoryStep address sprites 6, 8
      // and 9 and the hotspot rectangles of sprite 1 by these indexes.
      rootSprite.allocate(10);
      rootSprite.addSprite(4257, 4147, 0, 160, 120);
      rootSprite.addSprite(4257, 4147, 1, 160, 120);
      
      // Sprites 2, 3, 4, 6 and 8 are placed at the origins of sprite 1's rectangles 0, 1, 2, 4 and
      // 6 (indexes 0, 5, 10, 20 and 30).
      bounds = rootSprite.getPixelRects(1);
      rootSprite.addSprite(4234, 4124, 0, bounds[0], bounds[1]);
      rootSprite.addSprite(4234, 4124, 0, bounds[5], bounds[6]);
      rootSprite.addSprite(4234, 4124, 0, bounds[10], bounds[11]);
      rootSprite.addSprite(4254, 4144, 2, 160, 120);
      rootSprite.addSprite(4233, 4123, 0, bounds[20], bounds[21]);
      rootSprite.addSprite(4236, 4126, 0, 160, 120);
      
      rootSprite.addSprite(4235, 4125, 0, bounds[30], bounds[31]);
      // Offsets are sprite centres, so adding half of sprite 8's own size aligns its top-left
      // corner with the rectangle origin: for an origin of (50, 40) and a 20 by 10 sprite the
      // offset becomes (60, 45).
      rootSprite.setOffset(8, bounds[30] + rootSprite.getWidth(8)/2, bounds[31] + rootSprite.getHeight(8)/2);
      
      // Sprite 9 sits at the bottom centre; update re-applies this offset every tick and uses the
      // rectangle at (160, 240 minus its height) as its hover and click area.
      rootSprite.addAnimation(4249, 4139, 7, 160, 240-rootSprite.getHeight(9));
      
      addWidget(rootSprite);
      
      questLayer = new SpriteLayer();
      questLayer.allocate(2);
      questLayer.addSprite(4260, 4150, 0, 160, 120);
      questLayer.addSprite(3075, 3072, 13,160, 120 );
      questLayer.setDepth(60);
      questLayer.setVisible(false);
      
      addWidget(questLayer);
      
      hintLayer = new SpriteLayer();
      hintLayer.allocate(1);
      
      hintLayer.addSprite(4314, 4200, 0, 0, 0);
         
      hintLayer.setDepth(60);
      hintLayer.setVisible(false);
      addWidget(hintLayer);
      
      dialogLine = new SpriteLayer();
      dialogLine.allocate(1);
      
      dialogLine.addSprite(3075, 3072, 14, 160, 0);
      
      dialogLine.setDepth(61);
      dialogLine.setVisible(false);
      addWidget(dialogLine);
      
      panelLayer = new SpriteLayer();    //panels
      panelLayer.allocate(2);
      
      panelLayer.addSprite(4306, 4192,  0, 0, 0 );
      panelLayer.addSprite(4306, 4192, 1, 0, 0 );
         
      // Half the panel size keeps panel 0 flush in the bottom-left corner and panel 1 in the
      // bottom-right: a 40 by 30 panel 0 gets (20, 225).
      panelLayer.setOffset(0, panelLayer.getWidth(0)/2, 240 - panelLayer.getHeight(0)/2);
      panelLayer.setOffset(1, 320 - panelLayer.getWidth(1)/2, 240 - panelLayer.getHeight(1)/2);
      
      boardLayer = new SpriteLayer();
      boardLayer.allocate(13);
      
      // The board background takes panel 0's centre; its rectangles 0 and 1 place the paging
      // controls and rectangles 3 to 5 the slots.
      boardLayer.addSprite(4306, 4192, 4, panelLayer.getOffsetX(0), panelLayer.getOffsetY(0));
      bounds = boardLayer.getPixelRects(0);
      
      boardLayer.addAnimation(4306, 4192, 2, bounds[0], bounds[1]);
      boardLayer.addAnimation(4306, 4192, 2, bounds[5], bounds[6]);
      // Slots start on the empty-card frame 1, shifted right by a sixth of their rectangle width;
      // placeBoardItems re-centres the filled slots once the board opens.
      boardLayer.addSprite(4260, 4150, 1, bounds[15] + bounds[17]/6, bounds[16]);    //card 1
      boardLayer.addSprite(4260, 4150, 1, bounds[20] + bounds[22]/6, bounds[21]);    //card 2
      boardLayer.addSprite(4260, 4150, 1, bounds[25] + bounds[27]/6, bounds[26]);    //card 3

      boardLayer.setVisible(false);
      addWidget(boardLayer);
      
      stockLayer = new SpriteLayer();    //panel
      stockLayer.allocate(20);
      
      // The stock background shares panel 1's centre. Its rectangles 3, 4 and 5 hold the three
      // buttons, centred by adding half the width and height, and are also the click areas checked
      // in phase 4.
      stockLayer.addSprite(4306, 4192,  4, panelLayer.getOffsetX(1), panelLayer.getOffsetY(1) );

      bounds = stockLayer.getPixelRects(0);
      
      stockLayer.addSprite(4301, 4187, 0, bounds[15] + bounds[17]/2, bounds[16] + bounds[18]/2 );
      stockLayer.addSprite(4302, 4188, 0, bounds[20] + bounds[22]/2, bounds[21] + bounds[23]/2 );
      stockLayer.addSprite(4303, 4189, 0, bounds[25] + bounds[27]/2, bounds[26] + bounds[28]/2 );
      stockLayer.setVisible(false);
      addWidget(stockLayer);

      
      addWidget(panelLayer);
      
   }
   
   
   
   @Override
   public void paint(Graphics graphics) {
      // Only the status panel is painted here, and only while it is visible.
      if (helpPanel != null && helpPanel.isVisible()) helpPanel.draw(graphics);	    	  
   }

   
   
   @Override
   public void buildSecondaryLayout() {
     
   }
   
   /**
    * Creates the text panels and registers them as widgets; the cursor is made visible once they
    * exist.
    */
   public void buildContent() {
      spareSprite = new TextPanel();
      
      // Uses helpPanel's first rectangle (x, y, width, height) so spareSprite's text lies over the
      // status panel.
      tempBounds = helpPanel.getPixelRects(0);
      
      spareSprite.setTextAndBounds(strings.get(36), tempBounds[0], tempBounds[1], tempBounds[2], tempBounds[3]);
      spareSprite.setDepth(61);
      spareSprite.setVisible(false);
      
      addWidget(spareSprite);
      
      infoBox = new TextPanel();
      // infoBox is hidden by tickInfoTimeout once timeout passes 3000, which is why timeout is
      // zeroed whenever it is shown.
      infoBox.layoutAt(9,160,0);
            
      infoBox.setText("This is Info Box.");
      infoBox.setVisible(false);
      timeout = 0; 
      
      addWidget(infoBox);
      
      helpBox = new TextPanel();
      // helpBox holds the dialogs from runStoryStep; key 18 scrolls it down until atBottom reports
      // the end.
      helpBox.layoutAt(10,160,0);
      
      helpBox.setText("And that, friend, is why we seek your help.");
      helpBox.setShowScrollbar(true);
      helpBox.setVisible(false);

      
      addWidget(helpBox);
      
      promptBox = new TextPanel();
      // Two items: updateQuestIcon rewrites item 0 with the new item's name, while item 1 keeps
      // strings 148.
      promptBox.setItemCapacity(2);
      promptBox.layoutCentered(11);
      promptBox.setItemText(0, "Item Book1");
      promptBox.setItemText(1, strings.get(148));
      promptBox.setItemCount(2);
      promptBox.setVisible(false);                 
      
      addWidget(promptBox);
      
      itemBox = new TextPanel();
      itemBox.setItemCapacity(1);
      itemBox.layoutCentered(0);
      itemBox.setItemText(0, strings.get(27));
      // Closed by the next key-18 press that reaches the overlay checks in phase 0.
      itemBox.setText(strings.get(261));
      itemBox.setItemCount(1);
      itemBox.setShowScrollbar(true);
      itemBox.setVisible(false);                 
      
      addWidget(itemBox);
            
      Engine.cursor.setVisible(true);
   }
   
   
   
   /**
    * Runs every update while helpBox is visible. It hides the info box, the status panel with its
    * text and the board so only the dialog and its hint remain, then scrolls on key 17 (down) or
    * key 14 (up).
    */
   public void handleHelpBox() {
      infoBox.setVisible(false);
      helpPanel.setVisible(false);
      spareSprite.setVisible(false);
      boardLayer.setVisible(false);
      
      helpBox.setFocus(true);
      hintLayer.setVisible(true);
      dialogLine.setVisible(true);
    
      // handled makes the two keys exclusive within one tick: if both are pressed, only the
      // downward scroll happens.
      boolean handled = false;

      if (!handled && input.isPressed(17)) {
         helpBox.scrollDown();
         handled = true;
      } 
      if (!handled && input.isPressed(14)) {
    	  helpBox.scrollUp();
         handled = true;
      }    	  
   }    //END HELPBOX    
   
   
   /**
    * Called by update only while promptBox is visible, which update ties to SaveData.newItem being
    * non-zero.
    */
   public void handlePrompt() {
      if (promptBox.isVisible()) { 
    	  infoBox.setVisible(false);
    	  helpPanel.setVisible(false);   	  
    	  boardLayer.setVisible(false);
    	  
    	  questLayer.setVisible(true);
    	  // The icon and item 0 text are refreshed on every tick from SaveData.newItem.
    	  updateQuestIcon();

   			if (input.isPressed(18)) {
   			   promptBox.setVisible(false);
   			   questLayer.setVisible(false);
   			   
   			   // Item 15 is the only id stored here; the items from runStoryStep and hotspot 2 are
   			   // stored before newItem is set, so for them the prompt only has to be closed.
   			   // Example: with stateCounters starting [3, 0, 7], item 15 goes to index 1, and
   			   // flagsA[3] then turns off the hotspot-1 alert in update.
   			   if (SaveData.newItem == 15)
   			   {
   				for (int i=0;i<SaveData.stateCounters.length;i++ ) {
   					if (SaveData.stateCounters[i] == 0) {
   						SaveData.stateCounters[i] = 15;
   						SaveData.flagsA[3] = true;				
   						SaveData.newItem = 0;
   						
   						// The save slot is written right after the item is stored.
   						Game.saveData.updateSlot();
   						
   						infoBox.setText(strings.get(241));
   						timeout = 0;
   						infoBox.setVisible(true);
   				      break;
   				      }
   				   }
   			   }
   			   
   			   // Cleared whether or not a slot was free, so with no empty slot item 15 is not
   			   // stored. With newItem at 0, the next update keeps promptBox hidden.
   			   SaveData.newItem = 0;
   			   Engine.cursor.setVisible(true);
   			}    
      }
      else promptBox.setVisible(false);
   }
   
   /**
    * Called each update while infoBox is the top overlay, meaning no dialog or prompt is open;
    * tickDelta accumulates until the total passes 3000.
    */
   public void tickInfoTimeout() {
      timeout += tickDelta;
         
      if (timeout > 3000) {         
         infoBox.setVisible(false);
         timeout = 0;
         
         // alertState 1 is set only by the hotspot-1 click, so the change to scene 28 waits until
         // that message has shown for the full timeout.
         if (alertState == 1) {
               alertState = 0;
             input.changeScene((short) 28);
         }
      }
   }

   
   /**
    * Runs each update while the board is visible and no dialog, prompt or message is; while
    * infoBox shows, tickInfoTimeout runs instead, so a dragged item stops following the cursor
    * until the message hides.
    */
   public void updateBoardFocus()
   {
	  if (dragItem != 0)
	  { 	  
		  Engine.cursor.setVisible(false);
		  // The dragged slot sprite tracks the cursor position while the cursor itself stays
		  // hidden.
		  boardLayer.setOffset(3+dragIndex, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
	  }
	  else if (rowOffset == 0 )
	  { 
		  // Frame 2 marks a paging control whose click does nothing in the current state: the back
		  // control (sprite 2) at row 0, the forward control (sprite 1) at row 0 when tier is 0,
		  // and the forward control at row 12. Rows 3 to 9 show forward on frame 0 and back on
		  // frame 1.
		  if (tier == 0) {boardLayer.setFrame(1, 2); boardLayer.setFrame(2,2);}
		  else      {boardLayer.setFrame(1, 0);boardLayer.setFrame(2, 2);}
	  }
	  else if (rowOffset >= 3 && rowOffset < 12) {
		  if (tier >= 1) {  boardLayer.setFrame(1, 0);	 boardLayer.setFrame(2,1);
		 	}
	  }
	  else if (rowOffset == 12 ) {
		  if (tier >= 1) {  boardLayer.setFrame(2, 1); boardLayer.setFrame(1,2); 
		  	}
	  }
	  
	  // When the sum passes 600, the controls are snapped back to board rectangles 0 and 1. The
	  // check runs before this tick's tickDelta is added, so it only sees the earlier ticks.
	  if (refreshTimer > 600) {
		  bounds = boardLayer.getPixelRects(0);
		  
		  boardLayer.setOffset(1, bounds[0], bounds[1]);
		  boardLayer.setOffset(2, bounds[5], bounds[6]);
		   refreshTimer = 0;
	  }
	  refreshTimer+=tickDelta;
	  	  
   }
   
   //slides the board panel into view, then opens it
   void animateBoard()
   {
      // On the first call of a slide the board is still hidden, so this block compacts the
      // inventory and resets the slide and drag state before showing the board; later calls skip
      // it.
      if (!boardLayer.isVisible()) 
      {
         // Compaction walks from the last slot down and moves each filled slot into the first
         // empty slot before it, which can change the order: [0, 3, 0, 4] becomes [4, 3, 0, 0].
         int k;      
    	 //move items forward into empty slots
    	  
    	  for (k=SaveData.stateCounters.length-1;k >= 0;k--){
    		  if (SaveData.stateCounters[k] != 0) {
    			  for (int j=0;j<k;j++)
    			  {
    				  if (SaveData.stateCounters[j] == 0)
    				  {
    					  SaveData.stateCounters[j] = SaveData.stateCounters[k];
    					  SaveData.stateCounters[k] = 0;
    					  break;
    				  }
    			  }
    		  }
    	  }

         boardSlide = 0;
         boardSlideBase = 0;
         dragItem=0;
         dragIndex=0;
         // Background frame 4 and frame 1 on the slots during the slide; placeBoardItems switches
         // the filled slots to frame 0 when it ends.
         boardLayer.setFrame(0, 4);
         
         
         for (k=0;k<SaveData.stateCounters.length;k++){
        	 boardLayer.setFrame(k + 3, 1);         
         }
         boardLayer.setVisible(true);
      }
      
      // Each call reveals another tenth of the board height, so the slide ends after about ten
      // calls, once boardSlide reaches the full height.
      boardSlide+=boardLayer.getHeight(0)/10;

      // clips[0] stays 0 and clips[2] spans the 320-pixel width, while the top edge in clips[1]
      // rises by boardSlide above the board's offsetY: with offsetY 190 and height 100, the first
      // call gives 180 and the tenth gives 90.
      int clips[] = new int[4];
      
      clips[1] = boardLayer.getOffsetY(0) - boardSlide;
      clips[2] = 320;
      clips[3] = boardLayer.getHeight(0) - boardSlideBase;
      
      boardLayer.setClipRect(0, clips);
      
      if (boardSlide >= boardLayer.getHeight(0))
      {
      		// The board always opens on the first row.
      		rowOffset = 0;
      		placeBoardItems();
            bounds = boardLayer.getPixelRects(0);

            int c;
            
      		for (c=0;c<3;c++) {
      			if (SaveData.stateCounters[c+rowOffset] == 0) {}
      			else
      			{
      				boardLayer.setOffset(c+3, bounds[((c+3)*5)] + bounds[((c+3)*5)+2]/2, bounds[((c+3)*5)+1] + bounds[((c+3)*5)+3]/2);
      				boardLayer.setFrame(c+3, 0);
      			}
      			
      		}
      		
    		// tier counts the extra rows in use after compaction: 7 items fill indexes 0 to 6, so
    		// stateCounters[6] is the highest non-zero of indexes 3, 6, 9 and 12 and tier is 2.
    		// Forward paging checks only tier ≥ 1 and rowOffset < 12.
    		if (SaveData.stateCounters[12] != 0 ) tier = 4;
    		else if (SaveData.stateCounters[9] != 0 ) tier = 3;
    		else if (SaveData.stateCounters[6] != 0) tier = 2;
    		else if (SaveData.stateCounters[3] != 0) tier = 1;
    		else tier = 0;
    		dragItem = 0;
    		
      // Phase 2 hands paging, picking and closing over to update's input switch.
      phase = 2;
      }   //board finished
   }
   
   //slides the stock panel into view, then opens it
   void animateStock()
   {
      // Same slide as animateBoard but for the stock panel and without inventory work; the buttons
      // stay on frame 1 during the slide and switch to frame 0 when it completes.
      if (!stockLayer.isVisible()) 
      {
         int k;      
    	  
    	  stockSlide = 0;
         stockSlideBase = 0;
         for (k=1;k<4;k++){
        	 stockLayer.setFrame(k, 1);         
         }
         stockLayer.setVisible(true);
      }
      
      stockSlide+=stockLayer.getHeight(0)/10;

      int clips[] = new int[4];
      
      clips[1] = stockLayer.getOffsetY(0) - stockSlide;
      clips[2] = 320;
      clips[3] = stockLayer.getHeight(0) - stockSlideBase;
      
      stockLayer.setClipRect(0, clips);
      
      if (stockSlide >= stockLayer.getHeight(0))
      {
    	  for (int k=1;k<4;k++){
    		  stockLayer.setFrame(k, 0);
    	  }
      // Phase 4 enables the three button clicks in update.
      phase = 4;
      }   //stock finished
   }

   /**
    * Called on every update before input. scoreE 1 shows one message and moves to 2; each odd
    * value from 3 to 21 plays a one-page dialog and then moves to the next even value; even values
    * do nothing here and are raised to the next odd value by the hotspot-4 click in update.
    * Example: scoreE 2, click hotspot 4, so 3; on the next tick strings 105 shows; key 18 at the
    * bottom ends it and scoreE becomes 4.
    */
   public void runStoryStep() {
	   		
 		  		// stateA 24 is changed to 23 and nothing else in the chain runs on that tick.
 		  		if (SaveData.stateA == 24) {
 		  			SaveData.stateA = 23;
 		  		}
	   		  	
 		  		
 		  		else if (SaveData.scoreE == 1) {
 		  			// Message 237 shows once; moving scoreE to 2 stops it repeating, and infoBox
 		  			// times out on its own.
 		  			infoBox.setText(strings.get(237));
 		           timeout = 0;
 		           infoBox.setVisible(true);
 		           SaveData.scoreE = 2;
 		  		}
 		  		    else if ( SaveData.scoreE == 3 ) {
 		             // Each dialog block hides the cursor and shows helpBox on every tick. On the
 		             // first tick of the step it loads the text and sets hintLayer sprite 0 and
 		             // rootSprite sprite 8 to the same frame number. With helpBox visible,
 		             // update's key-18 block is skipped, so the press here only scrolls or ends
 		             // the page.
 		             Engine.cursor.setVisible(false);
 		               helpBox.setVisible(true);
 		               if (!stepStarted) {
 		                  switch (stepIndex) {
                        case 1: 
                           helpBox.setText(strings.get(105));
                           hintLayer.setFrame(0, 1);
                           rootSprite.setFrame( 8, 1 );
                           stepStarted = true;
                           break;
                        
 		                  // Resetting stepIndex to 1 and stepStarted to false prepares the next
 		                  // dialog; raising scoreE to an even value ends this one.
 		                  case 2:
                           helpBox.setVisible(false);
                           stepIndex = 1;
                           stepStarted = false;
                           SaveData.scoreE++;
                           
                           Engine.cursor.setVisible(true);
                           break;
 		                  }
 		               }
 		               
 		               // Key 18 scrolls one step; at the bottom it sets stepIndex to 2, and on the
 		               // next tick case 2 closes the dialog.
 		               if (input.isPressed(18)) {
 		                  if (helpBox.atBottom()) {
 		                     stepIndex++;
 		                     stepStarted = false;
 		                     return;
 		                  }
 		                  
 		                  helpBox.scrollDown(); 
 		                  return;
 		               }
 		  		}
 		  		
    		    else if ( SaveData.scoreE == 5 ) {
	             Engine.cursor.setVisible(false);
	               helpBox.setVisible(true);
	               if (!stepStarted) {
	                  switch (stepIndex) {
                     case 1: 
                        helpBox.setText(strings.get(106));
                        hintLayer.setFrame(0, 2);
                        rootSprite.setFrame( 8, 2 );
                        stepStarted = true;
                        break;
                     
	                  case 2:
                        helpBox.setVisible(false);
                        stepIndex = 1;
                        stepStarted = false;
                        SaveData.scoreE++;
                        
                        Engine.cursor.setVisible(true);
                        break;
	                  }
	               }
	               
	               if (input.isPressed(18)) {
	                  if (helpBox.atBottom()) {
	                     stepIndex++;
	                     stepStarted = false;
	                     return;
	                  }
	                  
	                  helpBox.scrollDown(); 
	                  return;
	               }
	  		}
	  		else if ( SaveData.scoreE == 7 ) {
             Engine.cursor.setVisible(false);
               helpBox.setVisible(true);
               if (!stepStarted) {
                  switch (stepIndex) {
                  case 1: 
                     helpBox.setText(strings.get(107));
                     hintLayer.setFrame(0, 3);
                     rootSprite.setFrame(   8, 3 );
                     stepStarted = true;
                     break;
                  
                  case 2:
                     helpBox.setVisible(false);
                     stepIndex = 1;
                     stepStarted = false;
                     if (SaveData.scoreE < 20 )	SaveData.scoreE++;
                     
                     Engine.cursor.setVisible(true);
                     break;
                  }
               }
               
               if (input.isPressed(18)) {
                  if (helpBox.atBottom()) {
                     stepIndex++;
                     stepStarted = false;
                     return;
                  }
                  
                  helpBox.scrollDown(); 
                  return;
               }
	  		}
	  		else if ( SaveData.scoreE == 9 ) {
             Engine.cursor.setVisible(false);
               helpBox.setVisible(true);
               if (!stepStarted) {
                  switch (stepIndex) {
                  case 1: 
                     helpBox.setText(strings.get(108));
                     hintLayer.setFrame(0, 4);
                     rootSprite.setFrame(   8, 4 );
                     stepStarted = true;
                     break;
                  
                  case 2:
                     helpBox.setVisible(false);
                     stepIndex = 1;
                     stepStarted = false;
                     SaveData.scoreE++;
                     
                     Engine.cursor.setVisible(true);
                     break;
                  }
               }
               
               if (input.isPressed(18)) {
                  if (helpBox.atBottom()) {
                     stepIndex++;
                     stepStarted = false;
                     return;
                  }
                  
                  helpBox.scrollDown(); 
                  return;
               }
	  		}
	  		else if ( SaveData.scoreE == 11 ) {
             Engine.cursor.setVisible(false);
               helpBox.setVisible(true);
               if (!stepStarted) {
                  switch (stepIndex) {
                  case 1: 
                     helpBox.setText(strings.get(109));
                     hintLayer.setFrame(0, 5);
                     rootSprite.setFrame(8, 5);
                     stepStarted = true;
                     break;
                  
                  case 2:
                     helpBox.setVisible(false);
                     stepIndex = 1;
                     stepStarted = false;
                     SaveData.scoreE++;
                     
                     Engine.cursor.setVisible(true);
                     break;
                  }
               }
               
               if (input.isPressed(18)) {
                  if (helpBox.atBottom()) {
                     stepIndex++;
                     stepStarted = false;
                     return;
                  }
                  
                  helpBox.scrollDown(); 
                  return;
               }
	  		}
	  		else if ( SaveData.scoreE == 13 ) {
             Engine.cursor.setVisible(false);
               helpBox.setVisible(true);
               if (!stepStarted) {
                  switch (stepIndex) {
                  case 1: 
                     helpBox.setText(strings.get(110));
                     hintLayer.setFrame(0, 6);
                     rootSprite.setFrame(    8, 6 );
                     stepStarted = true;
                     break;
                  
                  case 2:
                     helpBox.setVisible(false);
                     stepIndex = 1;
                     stepStarted = false;
                     SaveData.scoreE++;
                     
                     Engine.cursor.setVisible(true);
                     break;
                  }
               }
               
               if (input.isPressed(18)) {
                  if (helpBox.atBottom()) {
                     stepIndex++;
                     stepStarted = false;
                     return;
                  }
                  
                  helpBox.scrollDown(); 
                  return;
               }
	  		}
	  		else if ( SaveData.scoreE == 15 ) {
             Engine.cursor.setVisible(false);
               helpBox.setVisible(true);
               if (!stepStarted) {
                  switch (stepIndex) {
                  case 1: 
                     helpBox.setText(strings.get(111));
                     hintLayer.setFrame(0, 7);
                     rootSprite.setFrame( 8, 7 );
                     stepStarted = true;
                     break;
                  
                  case 2:
                     helpBox.setVisible(false);
                     stepIndex = 1;
                     stepStarted = false;
                     
                     // Finishing the scoreE 15 dialog stores item 14 in the first empty slot and
                     // sets newItem to 14, which opens the prompt on the next update. With no
                     // empty slot, neither newItem nor flagsB[2] is set, but scoreE still
                     // advances.
                     for (int i = 0; i < SaveData.stateCounters.length; i++)
                     {
                    	 if (SaveData.stateCounters[i] == 0) {
                    		 SaveData.stateCounters[i] = 14;
                    		 SaveData.newItem = 14;
             				 SaveData.flagsB[2] = true;
                    		 break;
                    		 }
                     }
                     
                     SaveData.scoreE++;
                     
                     Engine.cursor.setVisible(true);
                     break;
                  }
               }
               
               if (input.isPressed(18)) {
                  if (helpBox.atBottom()) {
                     stepIndex++;
                     stepStarted = false;
                     return;
                  }
                  
                  helpBox.scrollDown(); 
                  return;
               }
	  		}
	  		else if ( SaveData.scoreE == 17 ) {
             Engine.cursor.setVisible(false);
               helpBox.setVisible(true);
               if (!stepStarted) {
                  switch (stepIndex) {
                  case 1: 
                     helpBox.setText(strings.get(112));
                     // From scoreE 17 on, update sets sprite 8 back to frame 0 at the start of
                     // every tick, so the frame set here lasts only until the next update.
                     hintLayer.setFrame(0, 2);
                     rootSprite.setFrame(  8, 2 );
                     stepStarted = true;
                     break;
                  
                  case 2:
                     helpBox.setVisible(false);
                     stepIndex = 1;
                     stepStarted = false;
                     SaveData.scoreE++;
                     
                     Engine.cursor.setVisible(true);
                     break;
                  }
               }
               
               if (input.isPressed(18)) {
                  if (helpBox.atBottom()) {
                     stepIndex++;
                     stepStarted = false;
                     return;
                  }
                  
                  helpBox.scrollDown(); 
                  return;
               }
	  		}
	  		else if ( SaveData.scoreE == 19 ) {
             Engine.cursor.setVisible(false);
               helpBox.setVisible(true);
               if (!stepStarted) {
                  switch (stepIndex) {
                  case 1: 
                     helpBox.setText(strings.get(113));
                     hintLayer.setFrame(0, 6);
                     rootSprite.setFrame(   8, 6 );
                     stepStarted = true;
                     break;
                  
                  case 2:
                     helpBox.setVisible(false);
                     stepIndex = 1;
                     stepStarted = false;
                     SaveData.scoreE++;
                     
                     Engine.cursor.setVisible(true);
                     break;
                  }
               }
               
               if (input.isPressed(18)) {
                  if (helpBox.atBottom()) {
                     stepIndex++;
                     stepStarted = false;
                     return;
                  }
                  
                  helpBox.scrollDown(); 
                  return;
               }
	  		}
	  		else if ( SaveData.scoreE == 21 ) {
             Engine.cursor.setVisible(false);
               helpBox.setVisible(true);
               if (!stepStarted) {
                  switch (stepIndex) {
                  case 1: 
                     helpBox.setText(strings.get(114));
                     hintLayer.setFrame(0, 7);
                     rootSprite.setFrame( 8, 7 );
                     stepStarted = true;
                     break;
                  
                  case 2:
                     helpBox.setVisible(false);
                     stepIndex = 1;
                     stepStarted = false;
                     SaveData.scoreE++;
                     
                     Engine.cursor.setVisible(true);
                     break;
                  }
               }
               
               if (input.isPressed(18)) {
                  if (helpBox.atBottom()) {
                     stepIndex++;
                     stepStarted = false;
                     return;
                  }
                  
                  helpBox.scrollDown(); 
                  return;
               }
	  		}
  	}   //END RUNSTORY
   
   /**
    * The order matters: the visibility syncs and the slide run first, runStoryStep may open
    * helpBox before the input block checks it, and the overlay dispatcher runs last so it sees the
    * state left by this tick's click.
    */
   public void update() {
      super.update();

      // While loading, neither the story nor input nor the overlays run.
      if (loading) return;
      
      // promptBox visibility follows SaveData.newItem on every tick: any code that sets newItem
      // opens the prompt on the next update, and clearing it closes the prompt.
      if (SaveData.newItem !=0)  promptBox.setVisible(true);
      else promptBox.setVisible(false);

      if (SaveData.scoreE>= 17) rootSprite.setFrame( 8, 0 );
      // Sprite 6 is held on frame 1 on every tick once achievements[9] is set.
      if (SaveData.achievements[9]) rootSprite.setFrame( 6, 1 );
      
      if (helpPanel != null) {
    	  helpPanel.tick(); 
    	  
    	  if (helpPanel.isVisible() ) spareSprite.setVisible(true);    	  	  
    	  else spareSprite.setVisible(false);
      }
      
      switch (phase)
      {
      
      case 1:
    	  animateBoard();
    	  break;
      case 3: 
    	  animateStock();
    	  break;
      default: 
    	  break;
      }
      
      // pointer is read once per tick and shared by the hover test and all the click tests.
      Hitbox pointer = Engine.cursor.getHitbox();
                  
      runStoryStep();
      
  	  // Frame 7 is sprite 9's idle frame and 3 its hover frame. The first branch only fires from
  	  // frame 7 and the second restores 7 once the pointer leaves, so frame 3 holds while the
  	  // pointer stays over it; during a drag it does not switch to 3.
  	  if (dragItem == 0 && rootSprite.getFrame(9) == 7 && pointer.intersectsRect(160, 240 - rootSprite.getHeight(9), rootSprite.getWidth(9), rootSprite.getHeight(9)))
  		 {
  		 rootSprite.setOffset(9, 160, 240 - rootSprite.getHeight(9));
  		 rootSprite.setFrame( 9, 3);
  		 }
  	  else if (!pointer.intersectsRect(160, 240 - rootSprite.getHeight(9), rootSprite.getWidth(9), rootSprite.getHeight(9)))
  	  {
  		 rootSprite.setOffset(9, 160, 240 - rootSprite.getHeight(9));
	  	  rootSprite.setFrame( 9, 7 );
  	  }
      
      // Clicks are handled only when no dialog or prompt is open, no alert is pending (alertState
      // 0) and key 18 is pressed on this tick.
      if (!helpBox.isVisible() && !promptBox.isVisible()) {
	      if (alertState == 0 && input.isPressed(18) ) {	    	  
	         // handled stops later stages from acting on the same press; each stage below runs
	         // only while it is false.
	         boolean handled = false;
	    	  
	    	  switch (phase)  
	    	  {
	    	  // Land view: panel 0 starts the board slide and panel 1 the stock slide. Both are
	    	  // ignored during a drag, so that click falls through to the hotspot checks.
	    	  case 0: 
	       		if (dragItem == 0)		       		 
       		 {
	       		 bounds = panelLayer.getPixelRects(0);	       
		   		 if (pointer.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3])) {
		   			 phase = 1;
		   			 break;
		   		 }
		   		 
		   		 bounds = panelLayer.getPixelRects(1);		   		 
		   		 if (pointer.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3])) {
		   			 phase = 3;
		   		 }       		 
       		 }	    		
	    		    		
	    		 break;    		      
	    	  // Board open: panel 0 closes it. Otherwise, with nothing dragged, rectangle 0 pages
	    	  // forward, rectangle 1 pages back, and rectangles 3 to 5 pick up the item in that
	    	  // slot.
	    	  case 2:
		    	  //board to land
		    	  bounds = panelLayer.getPixelRects(0);      		            		    
			   	  if (pointer.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3])) {	
			   		  phase = 0;			   			
			   			handled = true;
			   		boardLayer.setVisible(false);			   			
			   	  }
			   	  else {		
		   			if (dragItem == 0)		       		 
			       	{                 		                   	  
			    		bounds = boardLayer.getPixelRects(0);                     	   			    	
			    		  if (pointer.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3])) {
			    			  // Forward paging stops at 12, and with tier 0 it never moves.
			    			  if (tier >= 1 && rowOffset < 12) rowOffset+=3;			    				 
			    			  
			    			  placeBoardItems();
			    		   }
			    		  
			    		else if (pointer.intersectsRect(bounds[5], bounds[6], bounds[7], bounds[8])) {
				    			  // Back paging: rows 3 to 9 step back by 3 and row 12 goes to 9,
				    			  // so rowOffset stays a multiple of 3 and never drops below 0.
				    			  if (tier >= 1 && rowOffset > 0 && rowOffset < 12) rowOffset-=3;
				    			  else if (tier >= 1 && rowOffset > 0 && rowOffset == 12) rowOffset=9;
				    			  
				    			  placeBoardItems();
				    		   }
		    			  
		    			else {
		    				for (int k=0;k<3;k++)
		  			   	  {
			    			  // Rectangle 3 + k is at index 15 + 5k; a slot holding id 0 cannot be
			    			  // picked.
			    			  if (pointer.intersectsRect(bounds[15 + k*5], bounds[16 + k*5], bounds[17 + k*5], bounds[18 + k*5]))
			    			  {
			    				  		if (SaveData.stateCounters[k+rowOffset] != 0) {
			    				  			dragItem = SaveData.stateCounters[k+rowOffset];
			    				  			dragIndex = k;
			    				  			boardLayer.setOffset(3+dragIndex, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));			    				  			
			    				  			Engine.cursor.setVisible(false);
			    				  		}
			    				  		
			    				  }
		  			   	  }
		    			  
		    			  // A pick switches to phase 0 with the board still visible. The other two
		    			  // slots drop to frame 1, the board to frame 8 and both controls to frame
		    			  // 2, and updateBoardFocus then moves the slot sprite with the cursor;
		    			  // the next unclaimed key-18 press ends the drag at the bottom of this
		    			  // block.
		    			  if (dragItem != 0)
		    			  {
		    				  phase = 0;
		    				  handled = true;
		    				  
	    				  	for (int k=0;k<3;k++)
	    				  	{
	    				  		if (k!=dragIndex)
	    				  			boardLayer.setFrame(k+3, 1);
	    				  	}
	    				  	
			    				  boardLayer.setFrame(0, 8);
			    				  boardLayer.setFrame(1, 2);
			    				  boardLayer.setFrame(2, 2);
			    				  boardLayer.setOffset(3+dragIndex, Engine.cursor.getOffsetX(0), Engine.cursor.getOffsetY(0));
		    				  }
		    			  	}
			       		 }
	    		  }	    		  
       	  
       	  	break;
	    	  // Stock open: panel 1 closes it. Rectangle 3 opens the status panel, rectangle 4 the
	    	  // item box, and rectangle 5 saves the slot and changes to scene 1; the first two
	    	  // also close the stock and return to phase 0.
	    	  case 4:
	    		  bounds = panelLayer.getPixelRects(1);   
	    		  
		    	  if (pointer.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3])) {
				   		  phase = 0;
			   		  handled = true; 
			   		stockLayer.setVisible(false);
			   	  }
		    	  else {
		     		  bounds = stockLayer.getPixelRects(0); 	 
		    		  if (pointer.intersectsRect(bounds[15], bounds[16], bounds[17], bounds[18])) {
			 				 stockLayer.setVisible(false);
				   		  helpPanel.setVisible(true);
				   		  spareSprite.setVisible(true);
			 				 handled = true;
			 				 phase = 0;
		    		  }
		    		  
		    		  else  if (pointer.intersectsRect(bounds[20], bounds[21], bounds[22], bounds[23])) {
		    				 stockLayer.setVisible(false);
		    				 itemBox.setVisible(true);
		    				 handled = true;
		    				 phase = 0;
		       		  }
		    		  else if (pointer.intersectsRect(bounds[25], bounds[26], bounds[27], bounds[28])) {
			    		  	// The save button leaves phase at 4, so the return just below skips
			    		  	// the rest of the click handling.
			    		  	Game.saveData.updateSlot();
			    		  	input.changeScene((short) 1);
		    		  }
		    	  }
		    	  break;
	    	  }
	      	// Only phase 0 goes on to the overlay and hotspot checks.
	      	if (phase !=0) return;
	         // A press while the status panel or the item box is open only closes it.
	         if (!handled && helpPanel != null) {
	       	  if (helpPanel.isVisible()) 
	       	  {
		       	  helpPanel.setVisible(false);
		       	  spareSprite.setVisible(false);
		       	  handled = true;
	       	  }
	         }
	      	if (!handled && itemBox.isVisible()) {
	      		itemBox.setVisible(false);
	      		handled = true;
	      	}
	    	
    		  if (!handled) {
	    		// Hotspot rectangles come from sprite 1 through getBoundsRect, with x, y, width
	    		// and height at indexes 0 to 3.
	    		bounds=rootSprite.getBoundsRect(1, 2);
	    		
	    	 	   		// Rectangle 2 grants item 22 once, when stateB is 5 and achievements[9] is
	    	 	   		// unset. The item goes into the first empty slot, newItem 22 opens the
	    	 	   		// prompt on the next update, and achievements[9] blocks a repeat; with no
	    	 	   		// empty slot neither flag changes, so the click still works later. Any
	    	 	   		// other stateB shows message 238, and stateB 5 after the grant leaves the
	    	 	   		// press unhandled.
	    	 	   		if (dragItem == 0 && !itemBox.isVisible() && !helpPanel.isVisible() && !promptBox.isVisible()
	    	 	   				&& SaveData.stateB == 5 && !SaveData.achievements[9] && pointer.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]) ) {
	    		 		handled = true;
	    		 		
	    		 		for (int i=0; i < SaveData.stateCounters.length; i++) {
	    		 			if (SaveData.stateCounters[i] == 0) {
		    		 			SaveData.stateCounters[i] = 22;
		    					SaveData.newItem = 22;
		    		 			SaveData.achievements[9] = true;
		    		 			break;
		    	    		}
	    		 		}
	    		 		
	    		 		rootSprite.setFrame( 6, 1 );
	    	    	} 
	    	    	
	    	    	else if (!itemBox.isVisible() && !helpPanel.isVisible() && !promptBox.isVisible() && SaveData.stateB != 5
	    	    			&& pointer.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]) ) {
	    		    		handled = true;
	    		    		
	    		       infoBox.setText(strings.get(238));
	    		       timeout = 0;
	    		       infoBox.setVisible(true);
	    	    }
	    	}
	    	
	    	if (!handled) {
    	    	bounds=rootSprite.getBoundsRect(1, 4);
    	    	// timeout is zeroed on every unhandled press that gets here, hit or not, so a
    	    	// message already showing gets its full time again.
    	    	timeout = 0;
    	    	
    	    	// Rectangle 4 raises scoreE by one, which is how an even scoreE reaches the next
    	    	// dialog in runStoryStep.
    	    	if (dragItem == 0 && !itemBox.isVisible() && !helpPanel.isVisible() && !promptBox.isVisible() && !helpBox.isVisible()  
    	    			&& pointer.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]) ) {
    	    		handled = true;
    	    		SaveData.scoreE++;
    	    	}
	    	}
	    	
	    	if (!handled) {
        	    	bounds=rootSprite.getBoundsRect(1, 1);    		    	
        	    	
        	    	// Rectangle 1 stays active until handlePrompt stores item 15 and sets
        	    	// flagsA[3]. It shows message 240, hides the cursor and sets alertState 1,
        	    	// which blocks clicks until tickInfoTimeout hides the message and switches to
        	    	// scene 28.
        	    	if (dragItem == 0 && !itemBox.isVisible() && !helpPanel.isVisible() && !promptBox.isVisible()  
        	    			&& !SaveData.flagsA[3] && !helpBox.isVisible() && pointer.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]) ) {
        	    		handled = true;
        	    		if (alertState != 1) {
        		             alertState = 1;
        	    		}
        	   
        	       infoBox.setText(strings.get(240));
        	       timeout = 0;
        	       infoBox.setVisible(true);
        	        Engine.cursor.setVisible(false);
        	    	}
        	    }
	    	
	    	// The sprite 9 area at the bottom centre changes to scene 17.
	    	if (!handled && dragItem == 0 && !itemBox.isVisible() && !helpPanel.isVisible() && !promptBox.isVisible() && !helpBox.isVisible()
	    			&& pointer.intersectsRect(160, 240 - rootSprite.getHeight(9), rootSprite.getWidth(9), rootSprite.getHeight(9))) {
	    		handled = true;
	    		input.changeScene((short) 17);
	    	}
	    	
	    	if (!handled) {
	        	    	bounds=rootSprite.getBoundsRect(1, 3);    		    	
	        	    	
	        	    	// Rectangle 3 only shows message 239.
	        	    	if (dragItem == 0 && !itemBox.isVisible() && !helpPanel.isVisible() && !promptBox.isVisible()  
	        	    			&& pointer.intersectsRect(bounds[0], bounds[1], bounds[2], bounds[3]) ) {
	        	    		handled = true;
	        	    		
	        	           infoBox.setText(strings.get(239));
	        	           timeout = 0;
	        	           infoBox.setVisible(true);        	            
	        	    	}
	        	    }
	    	
	    	// A press that nothing above handled during a drag ends it: the item is still in its
	    	// slot, message 178 shows, and the board is hidden with phase already 0, so reopening
	    	// it runs animateBoard's setup again.
	    	if ( !handled && dragItem != 0) {
	    		dragItem = 0;
		           
	    		infoBox.setText(strings.get(178));
		           timeout = 0;
		           infoBox.setVisible(true);  
		           
		           boardLayer.setVisible(false); 
		           Engine.cursor.setVisible(true);
		          
		           handled = true;
	    	}
	    }//END RELEVANT INPUT
      }
      
      // At most one overlay handler runs per tick, in the priority order dialog, prompt, message,
      // board; hintLayer and dialogLine are hidden whenever helpBox is not visible.
      if (helpBox.isVisible()) handleHelpBox();
      else {
    	  hintLayer.setVisible(false);
    	  dialogLine.setVisible(false);
    	  
    	  if (promptBox.isVisible()) handlePrompt();
    	  else if (infoBox.isVisible()) tickInfoTimeout();
    	  else if (boardLayer.isVisible()) updateBoardFocus();
      }
   }   //END UPDATE
   
   /**
    * Fills the three visible slot sprites (3 to 5) from stateCounters[rowOffset] to
    * stateCounters[rowOffset + 2], so with rowOffset up to 12 the array needs at least 15 entries.
    * Id 0 gets the empty card on frame 1, and id n from 1 to 29 gets the resource pair 4259 + n
    * and 4149 + n on frame 0 (id 14 uses 4273 and 4163); any other id leaves the sprite unchanged.
    */
   public void placeBoardItems() {
   	int k;
   	for (k = 0; k < 3; k++) {	   		
   		switch (SaveData.stateCounters[k + rowOffset])
   		{
   	    	case 0: boardLayer.placeSprite(k + 3, 4260, 4150, 1, 0, 0);
   	    		break;
   			case 1: boardLayer.placeSprite(k+3, 4260, 4150, 0, 0, 0);
   				break;
   			case 2:boardLayer.placeSprite(k+3, 4261, 4151, 0, 0, 0);
   				break;
   			case 3: boardLayer.placeSprite(k+3, 4262, 4152, 0, 0, 0);
   				break;
   			case 4: boardLayer.placeSprite(k+3, 4263, 4153, 0, 0, 0);
   				break;
   			case 5:boardLayer.placeSprite(k+3, 4264, 4154, 0, 0, 0);
   				break;
   			case 6: boardLayer.placeSprite(k+3, 4265, 4155, 0, 0, 0);
   				break;
   			case 7: boardLayer.placeSprite(k+3, 4266, 4156, 0, 0, 0);
   				break;
   			case 8: boardLayer.placeSprite(k+3, 4267, 4157, 0, 0, 0);
   				break;
   			case 9: boardLayer.placeSprite(k+3, 4268, 4158, 0, 0, 0);
   				break;
   			case 10: boardLayer.placeSprite(k+3, 4269, 4159, 0, 0, 0);
   				break;
   			case 11: boardLayer.placeSprite(k+3, 4270, 4160, 0, 0, 0);
   				break;
   			case 12: boardLayer.placeSprite(k+3, 4271, 4161, 0, 0, 0);
   				break;
   			case 13: boardLayer.placeSprite(k+3, 4272, 4162, 0, 0, 0);
   				break;
   			case 14: boardLayer.placeSprite(k+3, 4273, 4163, 0, 0, 0);
   				break;
   			case 15: boardLayer.placeSprite(k+3, 4274, 4164, 0, 0, 0);
   				break;
   			case 16: boardLayer.placeSprite(k+3, 4275, 4165, 0, 0, 0);
   				break;
   			case 17: boardLayer.placeSprite(k+3, 4276, 4166, 0, 0, 0);
   				break;
   			case 18: boardLayer.placeSprite(k+3, 4277, 4167, 0, 0, 0);
   				break;   			
   			case 19: boardLayer.placeSprite(k+3, 4278, 4168, 0, 0, 0);
   				break;
   			case 20: boardLayer.placeSprite(k+3, 4279, 4169, 0, 0, 0);
   				break;
   			case 21: boardLayer.placeSprite(k+3, 4280, 4170, 0, 0, 0);
   				break;
   			case 22: boardLayer.placeSprite(k+3, 4281, 4171, 0, 0, 0);
   				break;
   			case 23: boardLayer.placeSprite(k+3, 4282, 4172, 0, 0, 0);
   				break;
   			case 24: boardLayer.placeSprite(k+3, 4283, 4173, 0, 0, 0);
   				break;   			
   			case 25: boardLayer.placeSprite(k+3, 4284, 4174, 0, 0, 0);
			break;		
   			case 26: boardLayer.placeSprite(k+3, 4285, 4175, 0, 0, 0);
				break;
			case 27: boardLayer.placeSprite(k+3, 4286, 4176, 0, 0, 0);
				break;
			case 28: boardLayer.placeSprite(k+3, 4287, 4177, 0, 0, 0);
				break;
			case 29: boardLayer.placeSprite(k+3, 4288, 4178, 0, 0, 0);
			break;
			}    		
   		} 
   	// Filled slots are then centred in board rectangles 3 to 5, so a rectangle at (100, 50) sized
   	// 40 by 60 gives offset (120, 80); empty slots keep their earlier offset.
   	bounds = boardLayer.getPixelRects(0);   	   		
   	
   	for (int c=0;c<3;c++) {
		if (SaveData.stateCounters[c+rowOffset] == 0) {}
		else
		{
			boardLayer.setOffset(c+3, bounds[((c+3)*5)] + bounds[((c+3)*5)+2]/2, bounds[((c+3)*5)+1] + bounds[((c+3)*5)+3]/2);
			boardLayer.setFrame(c+3, 0);
		}
	}
   	
}
   
   /**
    * Sets the prompt icon and item 0 text for SaveData.newItem with the same resource pairs as
    * placeBoardItems. Ids 0 and 1 share the first icon and strings 149, and id n from 2 to 29 uses
    * strings 148 + n (id 29 gives 177); other ids keep the previous icon and text.
    */
   public void updateQuestIcon() {
	   switch (SaveData.newItem)
	   { 
	   
	   case 0: {questLayer.placeSprite(0, 4260, 4150, 0, 0, 0); 
	   promptBox.setItemText(0, strings.get(149)); }
	   	   
	   		break;
   case 1: {questLayer.placeSprite(0, 4260, 4150, 0, 0, 0);
   promptBox.setItemText(0, strings.get(149)); }
	   		break;
	   	case 2: {questLayer.placeSprite(0, 4261, 4151, 0, 0, 0); 
	   promptBox.setItemText(0, strings.get(150)); }
	   		break;
	   case 3: {questLayer.placeSprite(0, 4262, 4152, 0, 0, 0);	   	
	   promptBox.setItemText(0, strings.get(151)); }
	   		break;
	   	case 4: {questLayer.placeSprite(0, 4263, 4153, 0, 0, 0);	   	
	   promptBox.setItemText(0, strings.get(152)); }
	   		break;
	   	case 5: {questLayer.placeSprite(0, 4264, 4154, 0, 0, 0);
	   promptBox.setItemText(0, strings.get(153)); }
	   		break;
	   	case 6: {questLayer.placeSprite(0, 4265, 4155, 0, 0, 0);
	   promptBox.setItemText(0, strings.get(154)); }
	   		break;
	   	case 7: {questLayer.placeSprite(0, 4266, 4156, 0, 0, 0);
	   promptBox.setItemText(0, strings.get(155)); }
	   		break;
	   	case 8:  {questLayer.placeSprite(0, 4267, 4157, 0, 0, 0);
	   promptBox.setItemText(0, strings.get(156)); }
	   			break;
	   	case 9:  {questLayer.placeSprite(0, 4268, 4158, 0, 0, 0);	   	
	   promptBox.setItemText(0, strings.get(157)); }
	   			break;
	   	case 10:  {questLayer.placeSprite(0, 4269, 4159, 0, 0, 0);
	   promptBox.setItemText(0, strings.get(158)); }
	   			break;
	   	case 11:  {questLayer.placeSprite(0, 4270, 4160, 0, 0, 0);	   	
	   promptBox.setItemText(0, strings.get(159)); }
	   			break;
	   	case 12:  {questLayer.placeSprite(0, 4271, 4161, 0, 0, 0);	   	
	   promptBox.setItemText(0, strings.get(160)); }
	   			break;
	   	case 13:  {questLayer.placeSprite(0, 4272, 4162, 0, 0, 0);	   	
	   promptBox.setItemText(0, strings.get(161)); }
	   			break;
	   	case 14:  {questLayer.placeSprite(0, 4273, 4163, 0, 0, 0);
	   promptBox.setItemText(0, strings.get(162)); }
	   			break;
	   	case 15:  {questLayer.placeSprite(0, 4274, 4164, 0, 0, 0);
	   promptBox.setItemText(0, strings.get(163)); }
	   			break;
	   	case 16:  {questLayer.placeSprite(0, 4275, 4165, 0, 0, 0);
	   promptBox.setItemText(0, strings.get(164)); }
	   			break;
	   	case 17: {questLayer.placeSprite(0, 4276, 4166, 0, 0, 0);	   	
	   promptBox.setItemText(0, strings.get(165)); }
	   			break;
	   	case 18: {questLayer.placeSprite(0, 4277, 4167, 0, 0, 0);
	   promptBox.setItemText(0, strings.get(166)); }
	   			break;
	   	case 19: {questLayer.placeSprite(0, 4278, 4168, 0, 0, 0);
	   promptBox.setItemText(0, strings.get(167)); }
	   			break;
	   	case 20: {questLayer.placeSprite(0, 4279, 4169, 0, 0, 0);
	   promptBox.setItemText(0, strings.get(168)); }
	   			break;
	   	case 21: {questLayer.placeSprite(0, 4280, 4170, 0, 0, 0);	   	
	   promptBox.setItemText(0, strings.get(169)); }
	   			break;
	   	case 22: {questLayer.placeSprite(0, 4281, 4171, 0, 0, 0);	   	
	   promptBox.setItemText(0, strings.get(170)); }
	   			break;
	   	case 23: {questLayer.placeSprite(0, 4282, 4172, 0, 0, 0);
	   promptBox.setItemText(0, strings.get(171)); }
	   			break;
	   	case 24: {questLayer.placeSprite(0, 4283, 4173, 0, 0, 0);
	   promptBox.setItemText(0, strings.get(172)); }
	   			break;
	   	case 25: {questLayer.placeSprite(0, 4284, 4174, 0, 0, 0);
	   		promptBox.setItemText(0, strings.get(173)); }
				break;
	   	case 26: {questLayer.placeSprite(0, 4285, 4175, 0, 0, 0);	   	
	   		promptBox.setItemText(0, strings.get(174)); }
				break;
	   	case 27: {questLayer.placeSprite(0, 4286, 4176, 0, 0, 0);
	   		promptBox.setItemText(0, strings.get(175)); }
				break;
	   	case 28: {questLayer.placeSprite(0, 4287, 4177, 0, 0, 0);
	   		promptBox.setItemText(0, strings.get(176)); }
				break;
	   	case 29: {questLayer.placeSprite(0, 4288, 4178, 0, 0, 0);
		   promptBox.setItemText(0, strings.get(177)); }
				break;
	   	}
	   
	   // The icon is centred in rectangle 2 of questLayer sprite 1.
	   bounds = questLayer.getBoundsRect(1, 2);
	   questLayer.setOffset(0, bounds[0] + bounds[2]/2, bounds[1] + bounds[3]/2);        	   
   }
}
