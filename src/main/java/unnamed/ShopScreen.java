/*
 * Runs a shop screen on top of RaceScene. handleInput reads input flags through isSet and, while
 * garageSlot is 1, hands control to updateSmsPanel. Otherwise it moves selectedIndex over a
 * 20-cell grid of five columns and redraws the "tool" panel for that cell: cells below
 * itemIds.length show single items through fillToolPanel, and higher cells show itemTable rows as
 * packs. Buying takes two presses: the first opens a prompt with showMenu, and the second, while
 * "mb" is selected, checks isConfirmed, money and level before charging and adding items.
 * GameEngine's singleton supplies itemData, the player and the game mode; the small setters at the
 * end write into the "g2" panel.
 */
package unnamed;

public final class ShopScreen extends RaceScene
{
  public byte mode2;
  public byte repeatRate = 5;
  public byte difficultyLevel;
  public byte gear;
  /**
   * In grid mode this is the cell, 0 to 19 with wrapping; in list mode it is the entry position, 0
   * to entryIds.length-1. Both modes share this one field.
   */
  private byte selectedIndex;
  private byte fadeLevel;
  /**
   * Row of itemTable whose column 3 (4 or 5) decides how updateSmsPanel colours and words its
   * entries.
   */
  private byte category;
  /**
   * One itemData id per grid cell; a bought cell is set to -1, so the buy branch treats it as a
   * pack cell afterwards.
   */
  private short[] itemIds;
  /**
   * Indices into itemData listed by updateSmsPanel, three visible at a time starting at
   * scrollOffset.
   */
  private short[] entryIds;
  /**
   * Set when a purchase fails for lack of money in game mode 1; closing a prompt afterwards then
   * calls closeToolScreen(103).
   */
  private boolean active2;
  /**
   * Set to true after each successful purchase of an item or a pack.
   */
  private boolean dirty;
  /**
   * When 1, handleInput sends every input after the toggle check to updateSmsPanel and skips grid
   * navigation.
   */
  private byte garageSlot;
  /**
   * First visible list entry, kept so that scrollOffset <= selectedIndex < scrollOffset + 3.
   */
  private int scrollOffset = 0;
  /**
   * Rows indexed by cell or category; columns read here are 1 and 6 as text ids, 2 as a value or
   * text id, 3 as a kind (1..3 numeric, 4 or 5 text), and 4 and 5.
   */
  private short[][] itemTable;
  /**
   * Must be 0 for navigation, back and the toggle to act; the purchase branch does not test it.
   */
  public int busy = 0;
  /**
   * Moves the list selection one step per flag, scrolls when it would leave the three visible
   * rows, then redraws all three rows, the detail text ta0, the scroll bar sb0 of g21 and the
   * highlighted button. At either end selectedIndex stays put but the panel is still redrawn.
   * Needs at least three entries in entryIds, since the rows read entryIds[scrollOffset] through
   * entryIds[scrollOffset+2].
   */
  private void updateSmsPanel()
  {
    int i;
    if(isSet(4100))
    {
      if(selectedIndex > 0)
      {
        selectedIndex--;
       // Example: selectedIndex drops to 2 with scrollOffset 3, so scrollOffset becomes 2 and the
       // selection sits in the top row.
       if(selectedIndex < scrollOffset)
           scrollOffset--;
      }
      short[][]table =GameEngine.getInstance().itemData;
      // Kind 4 entries index this by itemData column 4 minus 5, so that column must lie in 5..9;
      // for example 7 picks a[2]. Kind 5 always uses a[4].
      int[] a=new int[]{0xD1C0A5,0xB28850,0xDE6A08,0xFABE00,0xFFF100}; 
      Panel form=this.getWidget("smsinf");
      for(i=0;i<3;i++)
      {
        // Rows st4..st6 show column 8 of each visible entry.
        form.getChild("st"+(4+i)).setValue(0, table[entryIds[i+scrollOffset]][8]);
       ((AnimatedSprite)form.getChild("bt"+i)).setColor(14, 14, 14);
      if(itemTable[category][3]==4)
      {
         ((AnimatedSprite)form.getChild("bt"+i)).color2=a[table[entryIds[i+scrollOffset]][4]-5];
         form.getChild("bt"+i).color= a[table[entryIds[i+scrollOffset]][4]-5];
      }
      else
      if(itemTable[category][3]==5)
      {
         ((AnimatedSprite)form.getChild("bt"+i)).color2=a[4];
         form.getChild("bt"+i).color= a[4];
      }
        form.getChild("bt"+i).setText(getText(table[entryIds[i+scrollOffset]][1]));
      }
      String s=null;
      // Kind 4 detail: the name, then text 85 filled with text id 17 plus column 2 between the %cg
      // and %c markers, a backslash separator, then number text 86 with column 4 minus 4 (7 gives
      // 3).
      if(itemTable[category][3]==4)
      {
        form.getChild("ta0").color= a[table[entryIds[selectedIndex]][4]-5];
        s=getText(table[entryIds[selectedIndex]][1])+"%cg"+formatText(85,getText(17+table[entryIds[selectedIndex]][2]))+"%c"+"\\"+formatNumber(86,(int)(table[entryIds[selectedIndex]][4]-4));
      }
      else if(itemTable[category][3]==5)
      {
         form.getChild("ta0").color= a[4];
        String s3=null;
        // Column 3 picks which pair of number texts frames columns 7 and 6; values outside 1..3
        // leave s3 null.
        switch(table[entryIds[selectedIndex]][3])
        {
                case 1:s3="%cg"+formatNumber(83,table[entryIds[selectedIndex]][7])+"%c\\%cg"+formatNumber(81,table[entryIds[selectedIndex]][6])+"%c";break;
                case 2:s3="%cg"+formatNumber(82,table[entryIds[selectedIndex]][7])+"%c\\%cg"+formatNumber(81,table[entryIds[selectedIndex]][6])+"%c";break;
                case 3:s3="%cg"+formatNumber(84,table[entryIds[selectedIndex]][7])+"%c\\%cg"+formatNumber(87,table[entryIds[selectedIndex]][6])+"%c";break;
        }
        s=getText(table[entryIds[selectedIndex]][1])+"%cg"+formatText(85,getText(17+table[entryIds[selectedIndex]][2]))+"%c"+"\\"+s3;
      }
      form.getChild("ta0").setText(s);
      ((ScrollBar)getWidget("g21").getChild("sb0")).position=selectedIndex;
      // The button index is relative to the visible window, so it stays in 0..2.
      selectButton("smsinf",selectedIndex-scrollOffset);
    }
    else if(isSet(8448))
    {
      // The upper limit is the last entry; scrolling starts once the selection is three rows past
      // scrollOffset, e.g. selectedIndex 3 with scrollOffset 0 moves scrollOffset to 1.
      if(selectedIndex < entryIds.length - 1)
      {
        selectedIndex++;
       if(selectedIndex - scrollOffset >= 3)
           scrollOffset++;
      }  
      // Same three-row and detail redraw as the branch above, run after the downward step.
      short[][]table=GameEngine.getInstance().itemData;
      int[] a=new int[]{0xD1C0A5,0xB28850,0xDE6A08,0xFABE00,0xFFF100}; 
      Panel form=this.getWidget("smsinf");
      for(i=0;i<3;i++)
      {
        form.getChild("st"+(4+i)).setValue(0, table[entryIds[i+scrollOffset]][8]);
       ((AnimatedSprite)form.getChild("bt"+i)).setColor(14, 14, 14);
      if(itemTable[category][3]==4)
      {
         ((AnimatedSprite)form.getChild("bt"+i)).color2=a[table[entryIds[i+scrollOffset]][4]-5];
         form.getChild("bt"+i).color= a[table[entryIds[i+scrollOffset]][4]-5];
      }
      else if(itemTable[category][3]==5)
      {
         ((AnimatedSprite)form.getChild("bt"+i)).color2=a[4];
         form.getChild("bt"+i).color= a[4];
      }
        form.getChild("bt"+i).setText(getText(table[entryIds[i+scrollOffset]][1]));
      }
      String s=null;
      if(itemTable[category][3]==4)
      {
         form.getChild("ta0").color= a[table[entryIds[selectedIndex]][4]-5];
        s=getText(table[entryIds[selectedIndex]][1])+"%cg"+formatText(85,getText(17+table[entryIds[selectedIndex]][2]))+"%c"+"\\"+formatNumber(86,(int)(table[entryIds[selectedIndex]][4]-4));
      }
      else if(itemTable[category][3]==5)
      {
         form.getChild("ta0").color= a[4];
        String s3=null;
        switch(table[entryIds[selectedIndex]][3])
        {
                case 1:s3="%cg"+formatNumber(83,table[entryIds[selectedIndex]][7])+"%c\\%cg"+formatNumber(81,table[entryIds[selectedIndex]][6])+"%c";break;
                case 2:s3="%cg"+formatNumber(82,table[entryIds[selectedIndex]][7])+"%c\\%cg"+formatNumber(81,table[entryIds[selectedIndex]][6])+"%c";break;
                case 3:s3="%cg"+formatNumber(84,table[entryIds[selectedIndex]][7])+"%c\\%cg"+formatNumber(87,table[entryIds[selectedIndex]][6])+"%c";break;
        }
        s=getText(table[entryIds[selectedIndex]][1])+"%cg"+formatText(85,getText(17+table[entryIds[selectedIndex]][2]))+"%c"+"\\"+s3;
      }
      form.getChild("ta0").setText(s);
      ((ScrollBar)getWidget("g21").getChild("sb0")).position=selectedIndex;
      selectButton("smsinf",selectedIndex-scrollOffset);
    }
  }
  
  /**
   * Handles one round of input. After the toggle check, only the first matching flag acts. A
   * selected "mb" widget means a prompt is open, and several branches then steer the prompt
   * instead of the grid.
   */
  private void handleInput()
  {
    // The toggle needs busy 0 and either list mode or a grid cell in 5..18 with no prompt open.
    if(isSet(1)&&(garageSlot==1||(!((UiElement)getWidget("mb")).selected&&selectedIndex>=5&&selectedIndex<=18))&&busy==0)
    {
      this.toggleSmsInfo();
    }
    if(garageSlot==1)
      {
        this.updateSmsPanel();
        return;
      }
      // With a prompt open, this input only moves the prompt focus to button 0.
      if(isSet(16400)&&busy==0)
      {
        if(((UiElement)getWidget("mb")).selected)
          {
            selectButton("mb",0);
            return;
          }
      selectedIndex--;
      // Wraps left past 0 to 19, the last of the 20 cells.
      if(selectedIndex<0) 	selectedIndex= 19;
     // Cells past itemIds show itemTable rows; the highlight flags are cleared so that only ta0 is
     // marked.
     if(selectedIndex>=itemIds.length)
     {
       Panel form=this.getWidget("tool");
       form.getChild("st28").color= 0xFFFF00;
        form.getChild("st30").color= 0xFFFF00;
        form.getChild("ta0").color=0xBD9168;
        ((UiElement)form.getChild("st25")).selected=false;
        ((UiElement)form.getChild("st26")).selected=false;
        ((UiElement)form.getChild("st27")).selected=false;
        ((UiElement)form.getChild("st29")).selected=false;
        ((UiElement)form.getChild("ta0")).selected=true;
       // Row 3, row 4, row 1 when the player has a discount, and any cell beyond itemTable all get
       // blank text id 0 instead.
       if(selectedIndex<itemTable.length && selectedIndex!=4&& !(selectedIndex==1&&GameEngine.getInstance().player.hasDiscount())&&selectedIndex!=3)
        {
            String s=null;
            // Kinds 1..3 format column 2 times 10000, e.g. 12 gives "120000"; kinds 4 and 5 look
            // it up as a text id.
            if(itemTable[selectedIndex][3]>=1&&itemTable[selectedIndex][3]<=3) s=(itemTable[selectedIndex][2]*10000)+"";
            else if(itemTable[selectedIndex][3]==4||itemTable[selectedIndex][3]==5)s=getText(itemTable[selectedIndex][2]);
            form.getChild("st28").setText(formatText(itemTable[selectedIndex][1],s));
            // Cells 5..11 get the lower fixed price label and 12 and up the higher one, each with
            // its own discounted label.
            if(selectedIndex<12&&selectedIndex>4)
            {
               if(GameEngine.getInstance().player.hasDiscount()) form.getChild("st30").setText("70万");
               else form.getChild("st30").setText("100万");
            }
            else if(selectedIndex>11)
            {
              if(GameEngine.getInstance().player.hasDiscount()) form.getChild("st30").setText("140万");
              else  form.getChild("st30").setText("200万");
            }
            int[] a={itemTable[selectedIndex][4],itemTable[selectedIndex][5]};
            form.getChild("ta0").setLongText(formatText(itemTable[selectedIndex][6],s));
           // st31 marks cells 5..18, the same range that allows the toggle in grid mode.
           if(selectedIndex>=5&&selectedIndex<=18) ((UiElement)form.getChild("st31")).selected=true;
           else ((UiElement)form.getChild("st31")).selected=false;
        }
        else
        {
            form.getChild("st28").setText(getText(0));
            form.getChild("st30").setText(getText(0));
            form.getChild("ta0").setLongText(getText(0));
            ((UiElement)form.getChild("st31")).selected=false;
        }
     }
     else
     {
        // Item cell: fillToolPanel draws it and st31 is cleared.
        this.fillToolPanel(itemIds[selectedIndex],(byte)1);
        ((UiElement)this.getWidget("tool").getChild("st31")).selected=false;
     }
     selectButton("tool",selectedIndex);
    }
    else if(isSet(32832)&&busy==0)
    {
        if(((UiElement)getWidget("mb")).selected)
          {
             selectButton("mb",1);
             return;
          }
        selectedIndex++;
      // Wraps right from 19 back to 0.
      if(selectedIndex==20)
      {
        selectedIndex=0;
      }
     // Same pack or item refresh as the branch above, for the new cell.
     if(selectedIndex>=itemIds.length)
     {
      Panel form=this.getWidget("tool");
       form.getChild("st28").color= 0xFFFF00;
        form.getChild("st30").color= 0xFFFF00;
        form.getChild("ta0").color=0xBD9168;
       ((UiElement)form.getChild("st25")).selected=false;
        ((UiElement)form.getChild("st26")).selected=false;
        ((UiElement)form.getChild("st27")).selected=false;
        ((UiElement)form.getChild("st29")).selected=false;
        ((UiElement)form.getChild("ta0")).selected=true;
        if(selectedIndex<itemTable.length&& selectedIndex!=4&&!(selectedIndex==1&&GameEngine.getInstance().player.hasDiscount())&&selectedIndex!=3)
        {
            String s=null;
            if(itemTable[selectedIndex][3]>=1&&itemTable[selectedIndex][3]<=3) s=(itemTable[selectedIndex][2]*10000)+"";
            else if(itemTable[selectedIndex][3]==4||itemTable[selectedIndex][3]==5)s=getText(itemTable[selectedIndex][2]);
            form.getChild("st28").setText(formatText(itemTable[selectedIndex][1],s));
            if(selectedIndex<12&&selectedIndex>4)
            {
               if(GameEngine.getInstance().player.hasDiscount()) form.getChild("st30").setText("70万");
               else form.getChild("st30").setText("100万");
            }
            else if(selectedIndex>11)
            {
              if(GameEngine.getInstance().player.hasDiscount()) form.getChild("st30").setText("140万");
              else  form.getChild("st30").setText("200万");
            }
            int[] a={itemTable[selectedIndex][4],itemTable[selectedIndex][5]};
            form.getChild("ta0").setLongText(formatText(itemTable[selectedIndex][6],s));
            if(selectedIndex>=5&&selectedIndex<=18) ((UiElement)form.getChild("st31")).selected=true;
            else ((UiElement)form.getChild("st31")).selected=false;
        }
        else
        {
            form.getChild("st28").setText(getText(0));
            form.getChild("st30").setText(getText(0));
            form.getChild("ta0").setLongText(getText(0));
            ((UiElement)form.getChild("st31")).selected=false;
        }
     }
     else
     {
       this.fillToolPanel(itemIds[selectedIndex],(byte)1);
        ((UiElement)this.getWidget("tool").getChild("st31")).selected=false;
     }
   this.selectButton("tool",this.selectedIndex);
    }
    else if(isSet(4100)&&!((UiElement)getWidget("mb")).selected&&busy==0)
    {
      // Moves up a row of five with wraparound, e.g. 2 - 5 = -3 becomes 17.
      selectedIndex-=5;
     if(selectedIndex<0)   	 selectedIndex+=20;
    // Same refresh as the horizontal branches.
    if(selectedIndex>=itemIds.length)
    {
     Panel form=this.getWidget("tool");
      form.getChild("st28").color= 0xFFFF00;
       form.getChild("st30").color= 0xFFFF00;
        form.getChild("ta0").color=0xBD9168;
       ((UiElement)form.getChild("st25")).selected=false;
        ((UiElement)form.getChild("st26")).selected=false;
        ((UiElement)form.getChild("st27")).selected=false;
        ((UiElement)form.getChild("st29")).selected=false;
        ((UiElement)form.getChild("ta0")).selected=true;
      	if(selectedIndex<itemTable.length&& selectedIndex!=4&&!(selectedIndex==1&&GameEngine.getInstance().player.hasDiscount())&&selectedIndex!=3)
    {
            String s=null;
            if(itemTable[selectedIndex][3]>=1&&itemTable[selectedIndex][3]<=3) s=(itemTable[selectedIndex][2]*10000)+"";
            else if(itemTable[selectedIndex][3]==4||itemTable[selectedIndex][3]==5)s=getText(itemTable[selectedIndex][2]);
            form.getChild("st28").setText(formatText(itemTable[selectedIndex][1],s));
            if(selectedIndex<12&&selectedIndex>4)
            {
               if(GameEngine.getInstance().player.hasDiscount()) form.getChild("st30").setText("70万");
               else form.getChild("st30").setText("100万");
            }
            else if(selectedIndex>11)
            {
              if(GameEngine.getInstance().player.hasDiscount()) form.getChild("st30").setText("140万");
              else  form.getChild("st30").setText("200万");
            }
            int[] a={itemTable[selectedIndex][4],itemTable[selectedIndex][5]};
           form.getChild("ta0").setLongText(formatText(itemTable[selectedIndex][6],s));
           if(selectedIndex>=5&&selectedIndex<=18) ((UiElement)form.getChild("st31")).selected=true;
           else ((UiElement)form.getChild("st31")).selected=false;
    }
    else
    {
        form.getChild("st28").setText(getText(0));
        form.getChild("st30").setText(getText(0));
        form.getChild("ta0").setLongText(getText(0));
        ((UiElement)form.getChild("st31")).selected=false;
    }
    }
    else
    {
       this.fillToolPanel(itemIds[selectedIndex],(byte)1);
        ((UiElement)this.getWidget("tool").getChild("st31")).selected=false;
    }
   this.selectButton("tool",this.selectedIndex);
    }
    else if(isSet(8448)&&!((UiElement)getWidget("mb")).selected&&busy==0)
    {
        selectedIndex += 5;
      // Moves down a row of five with wraparound, e.g. 17 + 5 = 22 becomes 2.
      if(selectedIndex>=20)   selectedIndex-=20;
      if(selectedIndex>=itemIds.length)
   {
     Panel form=this.getWidget("tool");
       form.getChild("st28").color= 0xFFFF00;
       form.getChild("st30").color= 0xFFFF00;
      form.getChild("ta0").color=0xBD9168;
       ((UiElement)form.getChild("st25")).selected=false;
        ((UiElement)form.getChild("st26")).selected=false;
        ((UiElement)form.getChild("st27")).selected=false;
        ((UiElement)form.getChild("st29")).selected=false;
        ((UiElement)form.getChild("ta0")).selected=true;
      	if(selectedIndex<itemTable.length&& selectedIndex!=4&&!(selectedIndex==1&&GameEngine.getInstance().player.hasDiscount())&&selectedIndex!=3)
      	{
            String s=null;
            if(itemTable[selectedIndex][3]>=1&&itemTable[selectedIndex][3]<=3) s=(itemTable[selectedIndex][2]*10000)+"";
            else if(itemTable[selectedIndex][3]==4||itemTable[selectedIndex][3]==5)s=getText(itemTable[selectedIndex][2]);
            form.getChild("st28").setText(formatText(itemTable[selectedIndex][1],s));
            if(selectedIndex<12&&selectedIndex>4)
            {
               if(GameEngine.getInstance().player.hasDiscount()) form.getChild("st30").setText("70万");
               else form.getChild("st30").setText("100万");
            }
            else if(selectedIndex>11)
            {
              if(GameEngine.getInstance().player.hasDiscount()) form.getChild("st30").setText("140万");
              else  form.getChild("st30").setText("200万");
            }
            int[] a={itemTable[selectedIndex][4],itemTable[selectedIndex][5]};
          form.getChild("ta0").setLongText(formatText(itemTable[selectedIndex][6],s));
          if(selectedIndex>=5&&selectedIndex<=18) ((UiElement)form.getChild("st31")).selected=true;
           else ((UiElement)form.getChild("st31")).selected=false;
      	}
      	else
    {
        form.getChild("st28").setText(getText(0));
        form.getChild("st30").setText(getText(0));
        form.getChild("ta0").setLongText(getText(0));
        ((UiElement)form.getChild("st31")).selected=false;
    }
   }
   else
   {
        this.fillToolPanel(itemIds[selectedIndex],(byte)1);
        ((UiElement)this.getWidget("tool").getChild("st31")).selected=false;
   }
    this.selectButton("tool",this.selectedIndex);
    }
    else if(isSet(786432)&&busy==0)
    {
      // Back: with a prompt open it only closes it, and after a money failure in game mode 1 it
      // also leaves with code 103. Without a prompt it leaves with code 15.
      if(((UiElement)getWidget("mb")).selected)
      {
        this.hideMenu();
        busy=0;	 
      if(GameEngine.getInstance().gameMode==1&&active2)this.closeToolScreen((byte)103);
      }
      else
      {
        busy = 0;
        // Values 1 and 2 of st7 are set to -1 and refreshed before the screen closes.
        this.getWidget("tool").getChild("st7").setValue(1,-1);
        this.getWidget("tool").getChild("st7").setValue(2,-1);
        this.getWidget("tool").getChild("st7").refresh();
        this.closeToolScreen((byte)15);
      }
    }
    else if(isSet(196640)&&selectedIndex<19)
    {
     // Purchase, which cell 19 can never reach. Without a prompt, the first press opens a yes/no
     // prompt (showMenu mode 1); with it open, isConfirmed decides.
     if(((UiElement)getWidget("mb")).selected)
     {
      if(this.isConfirmed())
      {
        this.hideMenu();
        int n2;
        // price of a single item, or of a paint pack / parts pack
       if(selectedIndex<itemIds.length&&itemIds[selectedIndex]!=-1)  n2=(int)(100*GameEngine.getInstance().itemData[itemIds[selectedIndex]][9]*GameEngine.getInstance().player.getPriceFactor());
       else if(selectedIndex<12) n2=(int)(1000000*GameEngine.getInstance().player.getPriceFactor());
       else n2=(int)(2000000*GameEngine.getInstance().player.getPriceFactor());
       // Price example: itemData column 9 of 30 with factor 1.0 gives n2 = 3000; a pack at cell 12
       // with factor 0.7 gives 1400000. Money is checked before any item is added.
       if(GameEngine.getInstance().player.money>=n2)
       {
        if(selectedIndex<itemIds.length&&itemIds[selectedIndex]!=-1) 
         {
          // addItem's result decides the charge: money is taken only on true, otherwise text 140
          // is shown.
          boolean flag=GameEngine.getInstance().player.addItem(itemIds[selectedIndex]);
          if(flag)
          {
            GameEngine.getInstance().player.addMoney(-n2);
            setGoldLabel(GameEngine.getInstance().player.money); 
            // Marks the cell as bought; the panel then redraws for id -1.
            this.itemIds[selectedIndex]=-1;
            this.getWidget("tool").getChild("st"+(4+selectedIndex)).setValue(0,-1);
            this.fillToolPanel(itemIds[selectedIndex],(byte)1);
            this.showMenu(getText(100+37),(byte)0);
            this.dirty=true;
          }
          else
          {
              this.showMenu(getText(140),(byte)0);
          }
         }
        else
        {
          // The pack id comes from column 2, and i0 is indexed by pack minus 17, so packs must be
          // 17..23. A player whose level is above the listed value gets text 140 before any
          // charge.
          currentPack=itemTable[selectedIndex][2];
          int[] i0={35,33,34,35,34,34,34};
          if(GameEngine.getInstance().player.level>i0[currentPack-17])
          {
            this.showMenu(getText(140),(byte)0);
            return;    
          }
           // Money is taken before the items are added, and each addItem result is ignored.
           GameEngine.getInstance().player.addMoney(-n2);
            setGoldLabel(GameEngine.getInstance().player.money);
           // Cells below 12 add every itemData row of this pack with column 3 equal to 0; later
           // cells add those with column 4 equal to 5. Column 0 serves as the id, and player.save
           // follows.
           if(selectedIndex<12)
           {
             short[][]m=GameEngine.getInstance().itemData;
             for(int i=0;i<m.length;i++)
             {
               if(m[i][2]+17==currentPack&&m[i][3]==0)
               {
                 GameEngine.getInstance().player.addItem(m[i][0]);
               }
             }
             GameEngine.getInstance().player.save();
           }
           else
           {
              short[][]m=GameEngine.getInstance().itemData;
             for(int i=0;i<m.length;i++)
             {
               if(m[i][2]+17==currentPack&&m[i][4]==5)
               {
                 GameEngine.getInstance().player.addItem(m[i][0]);
               }
             }
             GameEngine.getInstance().player.save();
           }
            this.showMenu(getText(100+37),(byte)0);
            this.dirty=true;
        }
       }
       else
       {
      // Remembered so that closing this message in game mode 1 leaves the screen with code 103.
      if(GameEngine.getInstance().gameMode==1) active2=true;
        this.showMenu(getText(100+38),(byte)0);
       }
      }
      else
      {
        // A declined prompt closes; after an earlier money failure in mode 1 the screen closes
        // too.
        this.hideMenu();
       if(GameEngine.getInstance().gameMode==1&&active2)this.closeToolScreen((byte)103);
      }
     }
     else
     {
      // First press: item cells fill text 135 with the item's name, and pack cells use a fixed
      // prompt chosen by range.
      if(selectedIndex<itemIds.length&&itemIds[selectedIndex]!=-1)
      {
        this.showMenu(formatText(100+35,getText(GameEngine.getInstance().itemData[itemIds[selectedIndex]][1])),(byte)1);
      }
      else if(selectedIndex<12&&selectedIndex>4)
      {
        this.showMenu("是否购买此涂装包？",(byte)1);
      }
      else if(selectedIndex>11)
      {
        this.showMenu("是否购买此零件包？",(byte)1);
      }
     }
   } 
  }
  /**
   * Sets st1 and st2 of g2 to the same selected state.
   */
  private void setStatusEnabled(boolean flag)
  {
     Panel form=this.getWidget("g2");
      ((UiElement)form.getChild("st1")).selected=flag;
      ((UiElement)form.getChild("st2")).selected=flag;
  }
  private void setStat2Value(int art)
  {
     this.getWidget("g2").getChild("st2").setValue(0,art);
  }
  /**
   * Applies one image id, narrowed to short, to both st3 and st4.
   */
  private void setStat34Value(int art)
  {
    this.getWidget("g2").getChild("st3").setImage((short)art);
    this.getWidget("g2").getChild("st4").setImage((short)art);
  }
  /**
   * Draws n as decimal text on st10 through drawNumber with arguments 12, 6 and 8.
   */
  private void setValueLabel(byte n)
  {
   this.getWidget("g2").getChild("st10").drawNumber(12,""+n,6,8);
  } 
  /**
   * Called after each charge with the player's current money, drawn on st13 with argument 13.
   */
  private void setGoldLabel(int n)
  {
    this.getWidget("g2").getChild("st13").drawNumber(13,""+n,6,8);
  }
  /**
   * The meter value on gu0 is written before setItem is called.
   */
  private void setGuiItem(int id,int v)
  {
       ((Meter)this.getWidget("g2").getChild("gu0")).value=v;
        ((Meter)this.getWidget("g2").getChild("gu0")).setItem(id);
  } 
}
