/*
 * Drives a set of menu pages built from named widgets. handleKey reads a key press or a touch area
 * and moves a slot cursor through 24 positions. For each slot it refreshes the "tool" panel and
 * runs purchases through a confirm dialog against the saved money. The small setters write values,
 * lengths and visibility into children of the "g2" widget group. The page methods combine those
 * setters to lay out the cover, config, help, credits and menu pages. The slot cursor, the
 * availableItems and itemTable arrays, and frameCounter are shared across all of this, and
 * frameCounter must be zero for most touch areas to act.
 */
package unnamed;
import javax.microedition.lcdui.Image;

public final class GameScreen extends RaceScreen
{
	  /**
	   * Set to true after every successful purchase in handleKey.
	   */
	  private boolean indexChanged;
	  /**
	   * Cursor over 24 positions (0 to 23) that wraps in handleKey. The page methods also reuse
	   * it: as an index into coverIds, as the offset in textOf(56+slot), and for the highlighted
	   * config row.
	   */
	  private byte slot;  
	  public byte menuState2;
	  public byte level;
		/**
		 * One toolData row index per slot, or -1 once that slot has been bought. Slots at or past
		 * its length are described from itemTable instead.
		 */
		private short[] availableItems;
	  private Image coverImage;
	  /**
	   * When 1, the first check in handleKey toggles the panel for any slot, and all further input
	   * goes to scrollList.
	   */
	  private byte itemIndex;
	  private byte pendingState;
	  private byte pendingIndex;
	  private int tickCount;
	  private byte pageState;
	  /**
	   * Set only in configVersion 1 when a purchase fails for lack of money. While set, closing
	   * the dialog also calls hideTool(103).
	   */
	  private boolean enabled;
	  /**
	   * Per-slot rows. Columns 1 and 6 are text ids passed to buildLabel, column 2 is a level or
	   * amount, and column 3 is a kind that picks how column 2 is formatted.
	   */
	  private short[][] itemTable;
	  /**
	   * Touch areas act only while this is 0. Closing the dialog resets it to 0.
	   */
	  public int frameCounter = 0;

	  /**
	   * Handles one input per call. The first toggle check stands alone. After it, the else-if
	   * chain lets at most one action run: list scrolling, four cursor moves, close, or buy. Every
	   * cursor move ends by refreshing the tool panel and calling selectTab for the new slot.
	   */
	  private void handleKey(int key)
	  {
		  // This check is separate from the chain below, so one input can both toggle the panel
		  // and then fall into navigation.
		  if(isPressed(1)||inArea(394, 289, 85, 22))
		  {
			// The toggle happens only when itemIndex is 1, or when mb is hidden and slot is 5 to
			// 18, and only while frameCounter is zero.
			if((itemIndex==1)||(!findWidget("mb").visible&&slot>=5&&slot<=18))
			{
				if(frameCounter==0)
				{
					togglePanel();
					
				}
			}
			
		  }
		  // While itemIndex is 1, every other input is handed to scrollList and the cursor never
		  // moves.
		  if(itemIndex==1)
		  {
			  scrollList();
		  }
		  else
		  if(isPressed(16400)||(inArea(85, 145, 75, 85)&&frameCounter==0))
		  {
			   // While mb is visible, this input selects mb tab 0 instead of moving the cursor,
			   // and returns early.
			   if(findWidget("mb").visible)
			   {
				   selectTab("mb",0);
				   return;
				   
			   }
			   else 
			   {
					// Step back one slot with wrap-around: slot 0 becomes -1 and then 23.
					slot--;
					 if(slot<0)
					  {
						  slot=23;
					  }
					  // Slots past availableItems are described from itemTable. First the colours
					  // are reset and st29, st30, st31 and st33 are hidden, then the texts are
					  // filled below.
					  if(slot >= availableItems.length ) {
		                    Widget c = findWidget("tool");

		                    c.getChild("st32").color = 0xffff00;
		                    c.getChild("st34").color = 0xffff00;
		                    c.getChild("ta0").color = 0xbd9168;
		                    c.getChild("st29").visible = false;
		                    c.getChild("st30").visible = false;
		                    c.getChild("st31").visible = false;
		                    c.getChild("st33").visible = false;
		                    c.getChild("ta0").visible = true;
		                    // Slots 3 and 4, slots past itemTable, and slot 1 when premium get
		                    // textOf(0) placeholders instead of itemTable details.
		                    if( !( slot >= itemTable.length ||
		                        slot == 4 ||
		                        (slot == 1 && RaceGame.getInstance().saveData.isPremium()) ||
		                        slot == 3 )) {
		                        String sLevelUpSkin = null;
		                        // Kinds 1 to 3 show column 2 times 10000 as digits, so 15 gives
		                        // "150000". Kinds 4 and 5 use column 2 as a text id. Any other
		                        // kind passes null to buildLabel.
		                        if( itemTable[slot][3] >=1 && itemTable[slot][3] <= 3) {
		                            sLevelUpSkin = "" + itemTable[slot][2]*10000;

		                        } else if( itemTable[slot][3] == 4 || itemTable[slot][3] == 5) {
		                            sLevelUpSkin = textOf(itemTable[slot][2]);

		                        }
		                        c.getChild("st32").setText(buildLabel(itemTable[slot][1], sLevelUpSkin));
		                        // st30 gets price text by slot band: 5 to 11 get the lower pair,
		                        // 12 and up the higher pair, and each is the smaller figure when
		                        // premium. Slots below 5 keep the earlier text, and st30 was
		                        // hidden just above.
		                        if( slot < 12 && slot > 4) {
			                        if( RaceGame.getInstance().saveData.isPremium() ) {

			                            c.getChild("st30").setText("70万");
			                        }else{
			                            c.getChild("st30").setText("100万");
			                        }
			                    }else if( slot > 11) {
			                        if( RaceGame.getInstance().saveData.isPremium() ) {

			                            c.getChild("st30").setText("140万");
			                        }else{

			                            c.getChild("st30").setText("200万");
			                        }
			                    }


		                        final int[] nFigure = new int[]{
		                        		itemTable[slot][4],
		                        		itemTable[slot][5]
		                        };

		                        Object baseInfo = null;
		                    
		                        // The ta0 detail comes from column 6 with the same value string
		                        // that was built for the st32 title.
		                        c.getChild("ta0").setDetail(buildLabel(itemTable[slot][6], sLevelUpSkin));

		                        // st35 is shown only for slots 5 to 18, the same range the first
		                        // toggle check accepts.
		                        if( slot < 5 || slot > 18 ) {

		                            c.getChild("st35").visible = false ;
		                        }else{

		                            c.getChild("st35").visible = true ;      
		                        }
		                    }else{

		                        c.getChild("st32").setText( textOf(0) );
		                        c.getChild("st34").setText( textOf(0) );
		                        c.getChild("ta0").setDetail( textOf(0) );
		                        c.getChild("st35").visible = false ;
		                    }
		                }else{

		                    // Slots covered by availableItems are filled by fillToolPanel in mode
		                    // 1, and st35 is always hidden for them.
		                    fillToolPanel(availableItems[slot], (byte) 1);
		                    findWidget("tool").getChild("st35").visible = false ;
		                }
		                // Runs on every path, after the panel contents are set.
		                selectTab("tool", slot);
			   }
		  }
		  else if(isPressed(32832)||(inArea(480, 145, 80, 85)&&frameCounter==0))
		  {
			   // While mb is visible, this input selects mb tab 1 instead of moving the cursor.
			   if(findWidget("mb").visible)
			   {
				   selectTab("mb",1);
				   return;
				   
			   }
			   else 
			   {
				   // Step forward one slot: slot 23 becomes 24 and wraps to 0.
				   slot++;       
				   if(slot==24)
					   slot=0;
				   // Same panel refresh as the backward step, applied to the new slot.
				   if(slot >= availableItems.length ) {
		                    Widget c = findWidget("tool");

		                    c.getChild("st32").color = 0xffff00;
		                    c.getChild("st34").color = 0xffff00;
		                    c.getChild("ta0").color = 0xbd9168;
		                    c.getChild("st29").visible = false;
		                    c.getChild("st30").visible = false;
		                    c.getChild("st31").visible = false;
		                    c.getChild("st33").visible = false;
		                    c.getChild("ta0").visible = true;
		                    if( !( slot >= itemTable.length ||
		                        slot == 4 ||
		                        (slot == 1 && RaceGame.getInstance().saveData.isPremium()) ||
		                        slot == 3 )) {
		                        String sLevelUpSkin = null;
		                        if( itemTable[slot][3] >=1 && itemTable[slot][3] <= 3) {
		                            sLevelUpSkin = "" + itemTable[slot][2]*10000;

		                        } else if( itemTable[slot][3] == 4 || itemTable[slot][3] == 5) {
		                            sLevelUpSkin = textOf(itemTable[slot][2]);

		                        }
		                        c.getChild("st32").setText(buildLabel(itemTable[slot][1], sLevelUpSkin));
		                        // Same price bands as the backward step: 5 to 11 low pair, 12 and
		                        // up high pair.
		                        if( slot < 12 && slot > 4) {
			                        if( RaceGame.getInstance().saveData.isPremium() ) {

			                            c.getChild("st30").setText("70万");
			                        }else{
			                            c.getChild("st30").setText("100万");

			                        }
			                    }else if( slot > 11) {
			                        if( RaceGame.getInstance().saveData.isPremium() ) {

			                            c.getChild("st30").setText("140万");

			                        }else{
			                            c.getChild("st30").setText("200万");
			                        }
			                    }


		                        final int[] nFigure = new int[]{
		                        		itemTable[slot][4],
		                        		itemTable[slot][5]
		                        };

		                        Object baseInfo = null;
		                        c.getChild("ta0").setDetail(buildLabel(itemTable[slot][6], sLevelUpSkin));

		                        // st35 visibility again follows the 5 to 18 range.
		                        if( slot < 5 || slot > 18 ) {

		                            c.getChild("st35").visible = false ;
		                        }else{

		                            c.getChild("st35").visible = true ;      
		                        }
		                    }else{
		                        c.getChild("st32").setText( textOf(0) );
		                        c.getChild("st34").setText( textOf(0) );
		                        c.getChild("ta0").setDetail( textOf(0) );
		                        c.getChild("st35").visible = false ;
		                    }
		                }else{

		                    fillToolPanel(availableItems[slot], (byte) 1);
		                    findWidget("tool").getChild("st35").visible = false ;
		                }
		                selectTab("tool", slot);
			   }
		  }
		  else if((isPressed(4100)||inArea(300, 30, 50, 55))&&!findWidget("mb").visible&&frameCounter==0)
		  {
			   // Jump back six slots with wrap-around: slot 2 becomes -4 and then 20.
			   slot-=6;
			   if(slot<0)
				   slot+=24;
			   // Same refresh as the one-step moves, applied to the slot after the jump.
			   if(slot >= availableItems.length ) {
		                    Widget c = findWidget("tool");

		                    c.getChild("st32").color = 0xffff00;
		                    c.getChild("st34").color = 0xffff00;
		                    c.getChild("ta0").color = 0xbd9168;
		                    c.getChild("st29").visible = false;
		                    c.getChild("st30").visible = false;
		                    c.getChild("st31").visible = false;
		                    c.getChild("st33").visible = false;
		                    c.getChild("ta0").visible = true;
		                    if( !( slot >= itemTable.length ||
		                        slot == 4 ||
		                        (slot == 1 && RaceGame.getInstance().saveData.isPremium()) ||
		                        slot == 3 )) {
		                        String sLevelUpSkin = null;
		                        if( itemTable[slot][3] >=1 && itemTable[slot][3] <= 3) {
		                            sLevelUpSkin = "" + itemTable[slot][2]*10000;

		                        } else if( itemTable[slot][3] == 4 || itemTable[slot][3] == 5) {
		                            sLevelUpSkin = textOf(itemTable[slot][2]);

		                        }
		                        c.getChild("st32").setText(buildLabel(itemTable[slot][1], sLevelUpSkin));
		                        if( slot < 12 && slot > 4) {
			                        if( RaceGame.getInstance().saveData.isPremium() ) {

			                            c.getChild("st30").setText("70万");
			                        }else{
			                            c.getChild("st30").setText("100万");
			                        }
			                    }else if( slot > 11) {
			                        if( RaceGame.getInstance().saveData.isPremium() ) {

			                            c.getChild("st30").setText("140万");
			                        }else{
			                            c.getChild("st30").setText("200万");
			                        }
			                    }


		                        final int[] nFigure = new int[]{
		                        		itemTable[slot][4],
		                        		itemTable[slot][5]
		                        };

		                        Object baseInfo = null;
		                        c.getChild("ta0").setDetail(buildLabel(itemTable[slot][6], sLevelUpSkin));

		                        if( slot < 5 || slot > 18 ) {

		                            c.getChild("st35").visible = false ;
		                        }else{

		                            c.getChild("st35").visible = true ;      
		                        }
		                    }else{
		                        c.getChild("st32").setText( textOf(0) );
		                        c.getChild("st34").setText( textOf(0) );
		                        c.getChild("ta0").setDetail( textOf(0) );
		                        c.getChild("st35").visible = false ;
		                    }
		                }else{

		                    fillToolPanel(availableItems[slot], (byte) 1);
		                    findWidget("tool").getChild("st35").visible = false ;
		                }
		                selectTab("tool", slot);
		  }
		  else if((isPressed(8448)||inArea(295, 260, 55, 55))&&!findWidget("mb").visible&&frameCounter==0)
		  {
			   // Jump forward six with wrap-around: slot 20 becomes 26 and then 2.
			   slot+=6;
			   if(slot>=24)
				   slot-=24;
			   // Same refresh for the slot after the jump.
			   if(slot >= availableItems.length ) {
		                    Widget c = findWidget("tool");

		                    c.getChild("st32").color = 0xffff00;
		                    c.getChild("st34").color = 0xffff00;
		                    c.getChild("ta0").color = 0xbd9168;
		                    c.getChild("st29").visible = false;
		                    c.getChild("st30").visible = false;
		                    c.getChild("st31").visible = false;
		                    c.getChild("st33").visible = false;
		                    c.getChild("ta0").visible = true;
		                    if( !( slot >= itemTable.length ||
		                        slot == 4 ||
		                        (slot == 1 && RaceGame.getInstance().saveData.isPremium()) ||
		                        slot == 3 )) {
		                        String sLevelUpSkin = null;
		                        if( itemTable[slot][3] >=1 && itemTable[slot][3] <= 3) {
		                            sLevelUpSkin = "" + itemTable[slot][2]*10000;

		                        } else if( itemTable[slot][3] == 4 || itemTable[slot][3] == 5) {
		                            sLevelUpSkin = textOf(itemTable[slot][2]);

		                        }
		                        c.getChild("st32").setText(buildLabel(itemTable[slot][1], sLevelUpSkin));
		                        if( slot < 12 && slot > 4) {
			                        if( RaceGame.getInstance().saveData.isPremium() ) {

			                            c.getChild("st30").setText("70万");
			                        }else{
			                            c.getChild("st30").setText("100万");
			                        }
			                    }else if( slot > 11) {
			                        if( RaceGame.getInstance().saveData.isPremium() ) {

			                            c.getChild("st30").setText("140万");
			                        }else{
			                            c.getChild("st30").setText("200万");
			                        }
			                    }


		                        final int[] nFigure = new int[]{
		                        		itemTable[slot][4],
		                        		itemTable[slot][5]
		                        };

		                        Object baseInfo = null;
		                        c.getChild("ta0").setDetail(buildLabel(itemTable[slot][6], sLevelUpSkin));

		                        if( slot < 5 || slot > 18 ) {

		                            c.getChild("st35").visible = false ;
		                        }else{

		                            c.getChild("st35").visible = true ;      
		                        }
		                    }else{
		                        c.getChild("st32").setText( textOf(0) );
		                        c.getChild("st34").setText( textOf(0) );
		                        c.getChild("ta0").setDetail( textOf(0) );
		                        c.getChild("st35").visible = false ;
		                    }
		                }else{

		                    fillToolPanel(availableItems[slot], (byte) 1);
		                    findWidget("tool").getChild("st35").visible = false ;
		                }
		                selectTab("tool", slot);
		  }
		  else if(isPressed(786432)||(inArea(580, 330, 60, 30)&&frameCounter==0))
		  {
			  // With mb hidden, this closes via hideTool(15). With mb shown, it closes the dialog,
			  // clears frameCounter, and after a money shortfall in configVersion 1 also calls
			  // hideTool(103).
			  if(!findWidget("mb").visible)
			  {
				  
				  hideTool((byte)15);
				  
				  
			  }
			  else{
				  hideDialog();
				  frameCounter=0;
					 if(RaceGame.getInstance().configVersion == 1 && enabled){
						 hideTool((byte)103);
					 }
				     			  
			  }
		  }
		  else if((isPressed(196640)||inArea(0, 330, 55, 30))&&slot<19)
		  {
				  
			  // Buying takes two inputs: the first opens a question dialog, and the second, with
			  // mb visible, acts on isConfirmed. Slots 19 and up never reach this branch.
			  if(findWidget("mb").visible)
			  {
				  if(isConfirmed())
				  {
						  hideDialog();

		                  int nToolPrice;

		                  // Bought-out or itemTable slots have a fixed price of 1000000, or
		                  // 2000000 from slot 12 up, scaled by getPriceScale. Other slots price
		                  // toolData column 9 times 100, scaled. For example 500 at scale 0.7
		                  // gives 35000, and the cast truncates.
		                  if( slot >= availableItems.length ||
		                      availableItems[slot] == -1) {

		                      if( slot >= 12 ) {

		                          nToolPrice = (int)(2000000 * RaceGame.getInstance().saveData.getPriceScale());
		                      }else{
		                          nToolPrice = (int)(1000000 * RaceGame.getInstance().saveData.getPriceScale());
		                      }
		                  }else{
		                      nToolPrice = (int)(RaceGame.getInstance().toolData[availableItems[slot]][9] * 100 * RaceGame.getInstance().saveData.getPriceScale());
		                  }

		                  if( RaceGame.getInstance().saveData.money >= nToolPrice ) {
		                      // carLevel comes from itemTable column 2, and nPreLevel is indexed
		                      // by carLevel-17. So column 2 must be 17 to 23, or the array access
		                      // throws.
		                      if(slot >= availableItems.length || availableItems[slot] == -1 ) {
		              
		                          carLevel = itemTable[slot][2] ;
		                 
		                          
							final int[] nPreLevel = new int[]{
		                              35,
		                              33,
		                              34,
		                              35,
		                              34,
		                              34,
		                              34

		                          };

		                          // The purchase goes ahead only when saveData.points is at most
		                          // the threshold for this carLevel. Otherwise dialog 140 is shown
		                          // and no money is spent.
		                          if( RaceGame.getInstance().saveData.points <= nPreLevel[carLevel-17] ) 
		                          
		                          {

		                              // spend receives the negated price. The money label is
		                              // redrawn from saveData.money after the change.
		                              RaceGame.getInstance().saveData.spend(-nToolPrice);
		                              setMoneyText(RaceGame.getInstance().saveData.money);

		                              // Slots below 12 call owns for every toolData row whose
		                              // column 2 plus 17 equals carLevel and whose column 3 is 0.
		                              // Slots 12 and up match column 4 equal to 5 instead. refresh
		                              // runs after either loop.
		                              if( slot < 12 ) {
		                                 
		                                  final  short[][] advSkin = RaceGame.getInstance().toolData;

		                                  for(int i=0; i<advSkin.length; i++) {
		                                      if( advSkin[i][2] + 17 == carLevel && advSkin[i][3] == 0 ) {

		                                          RaceGame.getInstance().saveData.owns( advSkin[i][0] );
		                                      }
		                                  }
		                                  RaceGame.getInstance().saveData.refresh();

		                              }else{
		                                 
		                                  final  short[][] boosSkin = RaceGame.getInstance().toolData;

		                                  for(int i=0; i<boosSkin.length; i++) {
		                                      if( boosSkin[i][2] + 17 == carLevel && boosSkin[i][4] == 5) {
		                                          RaceGame.getInstance().saveData.owns( boosSkin[i][0] );
		                                      }
		                                  }
		                                  RaceGame.getInstance().saveData.refresh();
		                              }
		                              showDialog(textOf(137), (byte)0);
		                              indexChanged=true;
		                          }else{

		                              showDialog(textOf(140), (byte)0);
		                          }
		                      }else{

		                          // Here the return value of owns decides success. Only on true is
		                          // money spent and the slot changed.
		                          if( RaceGame.getInstance().saveData.owns( availableItems[slot] ) ) {
		                              RaceGame.getInstance().saveData.spend(-nToolPrice);
		                              setMoneyText(RaceGame.getInstance().saveData.money);

		                              // Marking the slot -1 sends later price and dialog logic
		                              // down the fixed-price path. st(4+slot) is reset to -1
		                              // before the panel is refilled.
		                              availableItems[slot] = -1;
		                              Widget c = findWidget("tool");
		                              c.getChild("st" + (4+slot)).setValue(0, -1);
		                              fillToolPanel(availableItems[slot], (byte) 1);
		                              showDialog(textOf(137), (byte)0);
		                              indexChanged=true;
		                          }else{

		                              showDialog(textOf(140), (byte)0);
		                          }
		                      }

		                  }else{

		                      // Remembers the shortfall so the next close also calls
		                      // hideTool(103).
		                      if(RaceGame.getInstance().configVersion == 1){
		                    	  enabled=true;
		                      }

		                      showDialog(textOf(138), (byte)0);
		                  }
		                  // The return keeps the not-confirmed cleanup below from closing the
		                  // result dialog that was just opened.
		                  return;
				  }
				  // Not confirmed: the dialog closes. In configVersion 1 after a shortfall, the
				  // tool page closes as well.
				  hideDialog();
				  if(RaceGame.getInstance().configVersion == 1 && enabled){
					  hideTool((byte)103);
					  return;
				  }
			 }
			  else{
				
					  // First press: item slots ask using buildLabel(135, item name). Other slots
					  // 5 to 11 and 12 to 18 use fixed question texts. Remaining slots 0 to 4 open
					  // no dialog.
					  if(slot < availableItems.length && availableItems[slot] != -1 ) {
	                      showDialog(buildLabel(135, textOf(RaceGame.getInstance().toolData[availableItems[slot]][1])), (byte)1);

	                      return;
	                  }
	                  if(slot < 12&& slot > 4) {
	                      showDialog( "是否购买此涂装包？", (byte)1);

	                      return;
	                  }
	                  if( slot > 11) {                            
	                      showDialog( "是否购买此零件包？", (byte)1);

	                      return;
	                  }
				
			  }
			 
		  }
		  
		  
	  }
	 
	  /*设置g2面板st1、st2可视*/
	  private void setPanelVisible(boolean visible)
	  {
		   // Both labels share the one flag, so they always appear together.
		   findWidget("g2").getChild("st1").visible = visible;
	       findWidget("g2").getChild("st2").visible = visible;
	      
	  }
	  /**
	   * Callers pass a different value per page: 190 for credits, 191 for help, 192 for config and
	   * 200 for the menu.
	   */
	  private void setLevelValue(int i)
	  { 
		  findWidget("g2").getChild("st2").setValue(0, i);
	  }
	  
	  /**
	   * st3 and st4 always get the same length: 28 on sub-pages and 72 on the menu.
	   */
	  private void setBarLevel(int i)
	  { 
		  findWidget("g2").getChild("st3").setLength((short) i);
		  findWidget("g2").getChild("st4").setLength((short) i);
	  }
	  /*设置排名*/
	  private void setRankText(byte rank)
	  {		   
		  // The rank is turned into decimal text before drawing.
		  findWidget("g2").getChild("st10").drawText(12, rank+"", 12, 16);
	  }
	  /*设置钱*/
	  private void setMoneyText(int money)
	  {
		  findWidget("g2").getChild("st13").drawText(13, money+"", 12, 16);
	  }
	  private void setGaugeValue(int i,int j)
	  {
		  ((Gauge)findWidget("g2").getChild("gu0")).gaugeLevel=j;
		  ((Gauge)findWidget("g2").getChild("gu0")).setProgress(i);
	  }
	  /*设置group可视*/
	  private void setGroupVisible(boolean visible)
	  {
		  // Hides or shows the whole score group together, including the gauge.
		  Widget widget=findWidget("g2");
		  widget.getChild("st9").visible = visible;
		  widget.getChild("st10").visible = visible;
		  widget.getChild("st11").visible = visible;
		  widget.getChild("st12").visible = visible;
		  widget.getChild("st13").visible = visible;
		  widget.getChild("gu0").visible = visible;  
	  }
	  /*设置时间*/
	  private void setTimerValue(int time)
	  {
		  // Writes the time into value slot 0 of st7, which setHudVisible toggles together with
		  // st5.
		  findWidget("g2").getChild("st7").setValue(0, time);
		  
	  }
	  /*设置分数*/
	  private void setScoreValue(int score)
	  {
		  findWidget("g2").getChild("st8").setValue(0, score);
	  }
	  /*设置有关时间可视*/
	  private void setHudVisible(boolean display)
	  {
		  findWidget("g2").getChild("st5").visible = display;
		 findWidget("g2").getChild("st7").visible =display;
	  }
	  private void setWidgetValue(Widget widget,int i)
	  {
		  widget.getChild("st1").setValue(0, i);
	  }
	  /*封面*/
	  public short[] coverIds = null;
	  /**
	   * The cover image is loaded before the cover widget is shown. coverIds is rebuilt on every
	   * call and indexed by slot, so slot must be 0 to 5 here.
	   */
	  private void loadCover()
	  {
		  coverIds = new short[] { 
            333,  
            334,  
            335,  
            336, 
            401,

            337, 
          };
		   coverImage = ResourceLoader.loadImage("cover");
		   findWidget("cover").getChild("st1").setValue(0, coverIds[slot]);
		   setWidgetVisible("cover", true);
		   
		   
	  }
	  /*配置页*/
	  private short[] difficultyLabels = { 16, 53, 52, 51 };
	  /**
	   * Text ids indexed directly by option values. Options C, D, F and G must be 0 or 1, optionE
	   * 0 to 2, and musicLevel 0 to 3 for difficultyLabels.
	   */
	  private short[] cellSizes = { 16, 15 };
	  private short[] audioLabels = { 50, 52, 49 };
	  /**
	   * Sets the shared g2 bar and hides the HUD and score group before filling and showing the
	   * config widget.
	   */
	  private void initConfigScreen()
	  {
		  setLevelValue(192);
		  setBarLevel(28);
		  setHudVisible(false);
		  setGroupVisible(false);
		  Widget widget=findWidget("config");
		  // Hides buttons bt0 onward, as many as childCount(1) reports.
		  for(int i=0;i<widget.childCount(1);i++)
		  {
			  widget.getChild("bt"+i).visible=false;
		  }
		  // st2 to st13 go back to the base colour first, so highlightSlot's red marks only the
		  // current slot.
		  for (int i = 2; i < 14; i++) {
		      widget.getChild("st"+(i)).color = 0xbd9168;
		  }
		  highlightSlot("config", slot, 0xbd9168, 0xff0000);
		  // st8 to st13 each show the label for one stored option value.
		  widget.getChild("st"+(8)).setText(textOf(difficultyLabels[ RaceGame.getInstance().musicLevel]));
		  widget.getChild("st"+(9)).setText(textOf(cellSizes[ RaceGame.getInstance().optionC]));
		  widget.getChild("st"+(10)).setText(textOf(cellSizes[ RaceGame.getInstance().optionD]));
		  widget.getChild("st"+(11)).setText(textOf(audioLabels[ RaceGame.getInstance().optionE]));
		  widget.getChild("st"+(12)).setText(textOf(cellSizes[ RaceGame.getInstance().optionF]));
		  widget.getChild("st"+(13)).setText(textOf(cellSizes[ RaceGame.getInstance().optionG]));
		  selectTab("config", 0);
		  setWidgetVisible("config", true);
		  
		  
	  }
	  /*帮助页*/
	  private void showHelpIntro()
	  {
		  // Uses the same help widget as showCredits, with detail text 225.
		  Widget widget=findWidget("help");
		  widget.getChild("ta0").color = 0xbd9168;
		  widget.getChild("ta0").setDetail(textOf(225));
		  setLevelValue(191);
		  setBarLevel(28);
		  setHudVisible(false);
		  setGroupVisible(false);
		  setWidgetVisible("help", true);
		  
	  }
	  /*制作人员页*/
	  private void showCredits()
	  {
		  // Shares the help widget with showHelpIntro but writes fixed detail text. It also forces
		  // ta0 and st2 visible, which showHelpIntro leaves as they are.
		  Widget widget=findWidget("help");
		 widget.getChild("ta0").color = 0xbd9168;
		 widget.getChild("ta0").setDetail("游戏名称：极速天堂\\发行商：示例发行\\内容提供：示例工作室\\客服电话：000-00000000\\客服EMAIL：\\support@studio.example");
		 widget.getChild("ta0").visible=true;
		 widget.getChild("st2").visible=true;
		  setLevelValue(190);
		  setBarLevel(28);
		  setHudVisible(false);
		  setGroupVisible(false);
		  setWidgetVisible("help", true);
		  
		  
	  }
	  /*菜单页*/
	  private void showGameMenu()
	  {
		 // Fills each menu button's two children with value ids through st1 and st3. bt0 to bt4
		 // are always shown, and bt5 only in configVersion 1. ta0 shows textOf(56+slot) for the
		 // current entry. menuState2 is reset before the widget is made visible.
		 Widget widget=findWidget("gameMenu");
		 widget.getChild("bt0").visible = true;
		 widget.getChild("bt0").getChildAt(0).getChild("st1").setValue(0, 4);
		 widget.getChild("bt0").getChildAt(0).getChild("st3").setValue(0, 23);
		 widget.getChild("bt0").getChildAt(1).getChild("st1").setValue(0, 9);
		 widget.getChild("bt0").getChildAt(1).getChild("st1").setValue(1, 4);
		 widget.getChild("bt0").getChildAt(1).getChild("st3").setValue(0, 18);
		 widget.getChild("bt1").visible = true;
		 widget.getChild("bt1").getChildAt(0).getChild("st1").setValue(0, 3);
		 widget.getChild("bt1").getChildAt(0).getChild("st3").setValue(0, 22);
		 widget.getChild("bt1").getChildAt(1).getChild("st1").setValue(0, 8);
		 widget.getChild("bt1").getChildAt(1).getChild("st1").setValue(1, 3);
		 widget.getChild("bt1").getChildAt(1).getChild("st3").setValue(0, 17);
		 widget.getChild("bt2").visible = true;
		 widget.getChild("bt2").getChildAt(0).getChild("st1").setValue(0, 1);
		 widget.getChild("bt2").getChildAt(0).getChild("st3").setValue(0, 20);
		 widget.getChild("bt2").getChildAt(1).getChild("st1").setValue(0, 6);
		 widget.getChild("bt2").getChildAt(1).getChild("st1").setValue(1, 1);
		 widget.getChild("bt2").getChildAt(1).getChild("st3").setValue(0, 15);
		 widget.getChild("bt3").visible = true;
		 widget.getChild("bt3").getChildAt(0).getChild("st1").setValue(0, 341);
		 widget.getChild("bt3").getChildAt(0).getChild("st3").setValue(0, 343);
		 widget.getChild("bt3").getChildAt(1).getChild("st1").setValue(0, 342);
		 widget.getChild("bt3").getChildAt(1).getChild("st1").setValue(1, 341);
		 widget.getChild("bt3").getChildAt(1).getChild("st3").setValue(0, 167);
		 widget.getChild("bt4").visible = true;
		 widget.getChild("bt4").getChildAt(0).getChild("st1").setValue(0, 2);
		 widget.getChild("bt4").getChildAt(0).getChild("st3").setValue(0, 21);
		 widget.getChild("bt4").getChildAt(1).getChild("st1").setValue(0, 7);
		 widget.getChild("bt4").getChildAt(1).getChild("st1").setValue(1, 2);
		 widget.getChild("bt4").getChildAt(1).getChild("st3").setValue(0, 16);
		 
		 // Outside configVersion 1, bt5 is hidden, leaving five entries.
		 if(RaceGame.getInstance().configVersion == 1){
			 widget.getChild("bt5").visible = true;
			 widget.getChild("bt5").getChildAt(0).getChild("st1").setValue(0, 0);
			 widget.getChild("bt5").getChildAt(0).getChild("st3").setValue(0, 19);
			 widget.getChild("bt5").getChildAt(1).getChild("st1").setValue(0, 5);
			 widget.getChild("bt5").getChildAt(1).getChild("st1").setValue(1, 0);
			 widget.getChild("bt5").getChildAt(1).getChild("st3").setValue(0, 14);
		   }
		   else{
			   widget.getChild("bt5").visible = false;
		   }
		 selectTab("gameMenu",slot);
		 widget.getChild("ta0").color = 0xbd9168;
		 widget.getChild("ta0").setDetail(textOf(56+slot));       
		 widget.getChild("st2").visible=false;
		 setHighlight(false);
		 // The menu uses its own bar size and length 72, unlike the 28 used by the sub-pages.
		 setBarSize((short)78,(short)270);
		 setLevelValue(200);
		 setBarLevel(72);
		 setPanelVisible(true);
		 setHudVisible(true);
		 setGroupVisible(true);
		  menuState2=0;
		 setWidgetVisible("gameMenu", true);
		  
		  
	  }
	  

}
