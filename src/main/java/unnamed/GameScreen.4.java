/*
 * Handles input for several menu screens: a free screen for picking a stage and options, a ready
 * screen, two layouts of a game menu, and a tool menu with a scrolling slot list. Each handler
 * reads key bitmasks through isKeyPressed and pointer areas through hitTest or inRect, moves the
 * shared cursor selected, refreshes the matching widgets, and leaves the screen by passing a state
 * code to a hide method. While the "mb" dialog widget is active, most navigation is blocked or
 * redirected to the dialog. The tool menu sets configChanged, and leaving either game menu with
 * back then saves once.
 */
package unnamed;

public final class GameScreen extends RaceScreen {

      /**
       * Cursor shared by every handler, so its range depends on the current screen: 0–4 in the
       * free screen, 0–3 or 0–4 in the ready screen, 0–2 in the game menu, 0 or 3 in the level
       * menu, and 0 to slotTotal-1 in the tool menu.
       */
      private byte selected;

   /**
    * Set to -1 or -2 when the game menu opens state 8. The ready screen's back action only reacts
    * to 1 or 2, and the level menu returns to state 14 only when this is positive.
    */
   public byte menuState2;
   /**Choices made in the free screen; worldIndex and stageIndex index the track data of RaceGame.*/
   public byte worldIndex, stageIndex, offsetX, offsetY, maxMenuIndex, bestScore, level, speed;

   private Animator animator;
   /**
    * Fed to animator on every ready screen call; the speed given is speed2 times
    * MathUtil.scale(frame).
    */
   private byte speed2, frame;
   private Engine menuPanel;

   /**Button areas in the game menu: x, y, width, height.*/
   public int[][] buttonRects={{88,85,150,85},{245,85,145,85},{408,85,142,85},{88,190,142,85},{245,190,145,85},{408,190,142,85}};

   /**Set when the save data is to be written on leaving the menu.*/
   private boolean configChanged;
   /**
    * auxState is loaded from saveData.lastPick just before states 8 and 10 are entered.
    */
   private byte itemCount, itemIndex, auxState;
   /**Clickable areas of the free screen, four values per area.*/
   private short[] buttonRects2={18,42,142,28,446,98,128,22,446,144,128,22,446,196,128,22,446,244,128,22};

   /**Used in the ready screen; row 3 holds the text ids of its entries.*/
   public short[][] levelTable={
   {144,143,142,141,140},
   {149,148,147,146,145},
   {169,168,173,167,14},
   {106,107,105,59,61}};

   /**Clickable areas in the game menu, four values per area.*/
   private short[] gameMenuRects={88,88,142,82,88,194,142,82};
   /**Scroll offset of the slot list in the tool menu.*/
   private int scrollOffset;
   public int counter = 0;

   /**
    * Free screen: up and down cycle the five rows, left changes the selected row's value one way,
    * and right or a click on that row's area changes it the other way. Back leaves with state 5,
    * and confirm checks the stage's unlock flag before leaving with state 14.
    */
   private void handleGameInput(int k){
      if (isKeyPressed(0x1004)&&!findWidget("mb").active){
         selected--; if (selected<0) selected=4;
         selectTab("free", selected);
      } else if (isKeyPressed(0x2100)&&!findWidget("mb").active){
         selected++; if (selected>4) selected=0;
         selectTab("free", selected);
      } else if (isKeyPressed(0x4010)&&!findWidget("mb").active){
         switch (selected){
          case 0:
            // Wraps to the last stage of the current world. The widgets below show element 1 of
            // the stage record on both bt0 children and element 4 on st13, and st15 gets
            // 256-(worldIndex*3+stageIndex); for example, world 1 stage 2 gives 251.
            stageIndex--; if (stageIndex<0) stageIndex=(byte)(RaceGame.getInstance().trackData[worldIndex].length-1);
            setWidgetValue(findWidget("free").getChild("bt0").getChild(0), RaceGame.getInstance().trackData[worldIndex][stageIndex][1]);
            setWidgetValue(findWidget("free").getChild("bt0").getChild(1), RaceGame.getInstance().trackData[worldIndex][stageIndex][1]);
            findWidget("free").getChild("st13").setLabel(13, RaceGame.getInstance().trackData[worldIndex][stageIndex][4]+"", 12, 16);
            findWidget("free").getChild("st15").setValue(0, (256-(worldIndex*3+stageIndex)));
            break;
          // Only two values, so both directions toggle between 0 and 1, and st7 shows 166 or 165.
          case 1: offsetX=(byte)((offsetX+1)%2);
            findWidget("free").getChild("st7").setValue(0, 166-offsetX);
            break;
          // Cycles 0..2, and st8 shows 164 minus the value.
          case 2: offsetY--; if (offsetY<0) offsetY=2;
            findWidget("free").getChild("st8").setValue(0, 164-offsetY);
            break;
          // maxMenuIndex cycles 1..6 and bestScore cycles 1..5, each shown as a label on its own
          // row.
          case 3: maxMenuIndex--; if (maxMenuIndex<1) maxMenuIndex=6;
            findWidget("free").getChild("st9").setLabel(13, ""+maxMenuIndex, 12, 16);
            break;
          case 4: bestScore--; if (bestScore<1) bestScore=5;
            findWidget("free").getChild("st10").setLabel(13, ""+bestScore, 12, 16);
            break;
         }
       } else if ((isKeyPressed(0x8040)||hitTest(buttonRects2[selected*4], buttonRects2[selected*4+1], buttonRects2[selected*4+2], buttonRects2[selected*4+3]))&&!findWidget("mb").active){
         switch (selected){
          case 0:
            stageIndex++;
            if (stageIndex==RaceGame.getInstance().trackData[worldIndex].length) stageIndex=0;
            setWidgetValue(findWidget("free").getChild("bt0").getChild(0), RaceGame.getInstance().trackData[worldIndex][stageIndex][1]);
            setWidgetValue(findWidget("free").getChild("bt0").getChild(1), RaceGame.getInstance().trackData[worldIndex][stageIndex][1]);
            findWidget("free").getChild("st13").setLabel(13, RaceGame.getInstance().trackData[worldIndex][stageIndex][4]+"", 12, 16);
            findWidget("free").getChild("st15").setValue(0, (256-(worldIndex*3+stageIndex)));
            break;
          case 1:
            offsetX=(byte)((offsetX+1)%2);
            findWidget("free").getChild("st7").setValue(0, 166-offsetX);
            break;
          case 2:
            offsetY++; if (offsetY>2) offsetY=0;
            findWidget("free").getChild("st8").setValue(0, 164-offsetY);
            break;
          case 3: maxMenuIndex++; if (maxMenuIndex>6) maxMenuIndex=1;
            findWidget("free").getChild("st9").setLabel(13, maxMenuIndex+"", 12, 16);
            break;
          case 4: bestScore++; if (bestScore>5) bestScore=1;
            findWidget("free").getChild("st10").setLabel(13, bestScore+"", 12, 16);
            break;
         }
       } else if ((isKeyPressed(0xC0000)||hitTest(580,330,60,30))&&!findWidget("mb").active){
         hideFree((byte)5);
       } else if ((isKeyPressed(0x30020)||hitTest(0,330,55,30))&&!findWidget("mb").active){
         // Element 6 of the stage record is a flag id that must be set in the save data. Without
         // it, text 149 is composed with text 66 plus that id. With it, offsetY 2 also needs flag
         // 12; otherwise elements 2 and 3 become level and speed.
         if (RaceGame.getInstance().saveData.hasFlag(RaceGame.getInstance().trackData[worldIndex][stageIndex][6])){
          if (!RaceGame.getInstance().saveData.hasFlag(12)&&offsetY>=2){
            showDialog(getText(150), (byte)0);
          } else {
            level=(byte)RaceGame.getInstance().trackData[worldIndex][stageIndex][2];
            speed=(byte)RaceGame.getInstance().trackData[worldIndex][stageIndex][3];
            hideFree((byte)14);
          }
         } else showDialog(composeText(149,getText(66+RaceGame.getInstance().trackData[worldIndex][stageIndex][6])),(byte)0);
       } else if (isKeyPressed(0x30020)||hitTest(0,330,55,30)){
         hideDialog();
       }
       // Runs after the key branches on every call: buttonRects2 holds 20 values, which gives five
       // areas, one per row, and a hit moves the cursor to that row.
       for (int i = 0; i<buttonRects2.length/4; i++){
         if (hitTest(buttonRects2[i*4],buttonRects2[i*4+1],buttonRects2[i*4+2],buttonRects2[i*4+3])){
           selected=(byte)i;
           selectTab("free", (int)selected);
         }
       }
  }

   /**
    * Ready screen: the last selectable entry depends on configVersion. levelTable[1] has five
    * entries, so version 1 allows 0..4 and any other version allows 0..3. Each move shows the text
    * id from levelTable[3] for the new entry.
    */
   private void handleReadyScreen(int k){
      if ((isKeyPressed(0x1004)||hitTest(482,54,39,39))&&!findWidget("mb").active){
         Widget ready=findWidget("ready");
         selected--;
         if (selected<0){
          if (RaceGame.getInstance().configVersion==1)
            selected=(byte)(levelTable[1].length-1);
         else selected=(byte)(levelTable[1].length-2);
          }
         ready.getChild("ta0").setText(getText(levelTable[3][selected]));
         selectTab("ready", selected);
       } else if ((isKeyPressed(0x2100)||hitTest(482,279,39,39))&&!findWidget("mb").active){
         Widget ready=findWidget("ready");
         selected++;
         int i=(RaceGame.getInstance().configVersion==1)?levelTable[1].length-1:levelTable[1].length-2;
         if (selected>i) selected=0;
         ready.getChild("ta0").setText(getText(levelTable[3][selected]));
         selectTab("ready", selected);
       } else if ((isKeyPressed(0xC0000)||hitTest(580,330,60,30))&&!findWidget("mb").active){
         // Back goes to state 12 or 13 by menuState2; any other value leaves the screen unchanged.
         if (menuState2==1){
          hideReady((byte)12);
         } else if (menuState2==2){
          hideReady((byte)13);
         }
       } else if (isKeyPressed(0x30020)||hitTest(0,330,55,30)){
         // Confirm while the dialog is open closes it and redraws the money text from the save
         // data.
         if (findWidget("mb").active){
          hideDialog();
          setMoneyText(RaceGame.getInstance().saveData.money);
         } else {
         switch (selected){
          case 0:
            setWidgetVisible("ready", false);
            showPanel(menuPanel);
            // The ready widget is already hidden and menuPanel shown. With flag 0 set and
            // configVersion not 1, the highlight is cleared and the screen leaves with 100;
            // otherwise the game state switches straight to 11.
            if (RaceGame.getInstance().saveData.hasFlag(0)&&RaceGame.getInstance().configVersion!=1){
             setHighlight(false);
             hideReady((byte)100);
            } else
             RaceGame.getInstance().setState((byte)11);
            break;
          case 1:
            this.auxState=RaceGame.getInstance().saveData.lastPick;
            hideReady((byte)8);
            break;
          case 2:
            this.auxState=RaceGame.getInstance().saveData.lastPick;
            hideReady((byte)10);
            break;
          case 3:
            // Entry 3 needs save flag 0; without it, text 248 is shown in a dialog instead.
            if (RaceGame.getInstance().saveData.hasFlag(0))
             hideReady((byte)15);
            else
            showDialog(getText(248),(byte)0);
            break;
          case 4:
            hideReady((byte)101);
            break;
         }
         }
       }
       // Done on every call, whatever the input, so the animation follows frame and speed2 even
       // while idle.
       animator.setFrame(frame);
       animator.setSpeed(speed2*MathUtil.scale(frame));
  }

   /**
    * Three-item game menu. Hovering inside the 88..550 band of the top row selects one of the
    * first three buttonRects, and each selection shows text 103+selected. Left and right wrap over
    * 0..2, while up and down jump between 0 and 2.
    */
   private void handleGameMenu2(int k){
      Widget menu=findWidget("gameMenu");
      if (inRect(88, 85, 462, 85)){
         for (int i = 0; i<3; i++)
            if (inRect(buttonRects[i][0], buttonRects[i][1], buttonRects[i][2], buttonRects[i][3])){
          selected=(byte)i;
          selectTab("gameMenu", (int)selected);
          menu.getChild("ta0").setText(getText(103+selected));
          break;
         }
       }
       if (isKeyPressed(0x4010)){
         selected--; if (selected<0) selected=2;
         selectTab("gameMenu", (int)selected);
         menu.getChild("ta0").setText(getText(103+selected));
       } else if (isKeyPressed(0x8040)){
         selected++; if (selected==3) selected=0;
         selectTab("gameMenu", (int)selected);
         menu.getChild("ta0").setText(getText(103+selected));
       } else if (isKeyPressed(0x1004)){
         if (selected==0) selected=2; else selected=0;
         selectTab("gameMenu", (int)selected);
         menu.getChild("ta0").setText(getText(103+selected));
       } else if (isKeyPressed(0x2100)){
         if (selected==2) selected=0; else selected=2;
         selectTab("gameMenu", (int)selected);
         menu.getChild("ta0").setText(getText(103+selected));
       } else if (isKeyPressed(0xC0000)||hitTest(580,330,60,30)||hitTest(580,330,60,30)){
         hideGameMenu((byte)1);
         if (configChanged){
          configChanged=false;
            RaceGame.getInstance().saveData.save();
         }
       } else if (isKeyPressed(0x30020)||hitTest(0,330,55,30)){
         // Items 0 and 2 both open state 8; menuState2 records which one was picked, as -1 or -2.
         switch (selected){
          case 0:
            menuState2=-1;
            auxState=RaceGame.getInstance().saveData.lastPick;
            hideGameMenu((byte)8);
            break;
          case 1:
            hideGameMenu((byte)9);
            break;
          case 2:
           menuState2=-2;
           auxState=RaceGame.getInstance().saveData.lastPick;
            hideGameMenu((byte)8);
            break;
         }
       }
  }

   /**
    * Level menu with two pointer areas that map to selections 0 and 3 (area 1 adds 2). The text id
    * is 94+(selected>>1), so 0 shows 94 and 3 shows 95.
    */
   private void handleLevelMenu(int k){
      Widget menu=findWidget("gameMenu");
      for (int i = 0; i<gameMenuRects.length/4; i++)
         if (hitTest(gameMenuRects[i*4],gameMenuRects[i*4+1],gameMenuRects[i*4+2],gameMenuRects[i*4+3])){
        selected=(byte)i;
        if (i==1) selected+=2;
        selectTab("gameMenu", (int)selected);
        menu.getChild("ta0").setText(getText(94+(selected>>1)));
       }
       // Steps of 3 with these wraps keep the cursor on 0 or 3: 0-3 is below 0 and becomes 3, and
       // 3+3=6 is above 3 and becomes 0.
       if (isKeyPressed(0x5014)){
         selected-=3; if (selected<0) selected=3;
         selectTab("gameMenu", (int)selected);
         menu.getChild("ta0").setText(getText(94+(selected>>1)));
       } else if (isKeyPressed(0xA140)){
         selected+=3; if (selected>3) selected=0;
         selectTab("gameMenu", (int)selected);
         menu.getChild("ta0").setText(getText(94+(selected>>1)));
       } else if (isKeyPressed(0xC0000)||hitTest(580,330,60,30)){
         if (menuState2>0)
          hideGameMenu((byte)14);
         else hideGameMenu((byte)1);
         if (configChanged){
          configChanged=false;
            RaceGame.getInstance().saveData.save();
         }
       } else if (isKeyPressed(0x30020)||hitTest(0,330,55,30)){
         switch (selected){
          case 0:
            hideGameMenu((byte)16);
            break;
          case 3:
            hideGameMenu((byte)17);
            break;
         }
       }
  }

   /**
    * Tool menu: st4..st27 show 24 slots in rows of 6 starting at scrollOffset, which stays a
    * multiple of 6. Each move wraps selected over slotTotal, then scrolls until selected lies in
    * [scrollOffset, scrollOffset+24). After that it refreshes the list, the item view, the tab
    * highlight and the slider row.
    */
   private void handleToolMenu(int k){
      Widget menu=findWidget("tool");
      if (isKeyPressed(0x4010)||hitTest(85,145,75,85)){
         // While the dialog is open, left and right choose dialog option 0 or 1 instead of moving
         // the cursor.
         if (findWidget("mb").active){
          selectTab("mb", 0);
            return;
         }
         selected--;
         if (selected<0) selected=(byte)(RaceGame.getInstance().saveData.slotTotal-1);
         while ((selected-scrollOffset>=24)||(selected<scrollOffset)){
          // Scrolling back past 0 wraps to (countSlots()-4)*6; if countSlots() returns 6, the
          // offset becomes 12 and slots 12..35 are shown.
          scrollOffset-=6; if (scrollOffset<0) scrollOffset=(RaceGame.getInstance().saveData.countSlots()-4)*6;
         }
         // Each list cell gets field 8 of its slot, the item view gets field 0 of the selected
         // slot, and the tab index is relative to the visible window.
         for (int i = 4; i<28; i++)
          menu.getChild("st"+i).setValue(0, RaceGame.getInstance().saveData.getSlotValue(scrollOffset+i-4, 8));
         setItemSlot(RaceGame.getInstance().saveData.getSlotValue(selected, 0), (byte)3);
         selectTab("tool", selected-scrollOffset);
         ((SliderWidget)menu.getChild("sb0")).scrollIndex=scrollOffset/6;
       } else if (isKeyPressed(0x8040)||hitTest(480,145,80,85)){
         if (findWidget("mb").active){
          selectTab("mb", 1);
            return;
         }
         selected++;
         if (selected==RaceGame.getInstance().saveData.slotTotal) selected=0;
         while ((selected-scrollOffset>=24)||(selected<scrollOffset)){
          // Scrolling forward wraps to 0 once the offset reaches slotTotal.
          scrollOffset+=6; if (scrollOffset>=RaceGame.getInstance().saveData.slotTotal) scrollOffset=0;
         }
         for (int i = 4; i<28; i++)
          menu.getChild("st"+i).setValue(0, RaceGame.getInstance().saveData.getSlotValue(scrollOffset+i-4, 8));
         setItemSlot(RaceGame.getInstance().saveData.getSlotValue(selected, 0), (byte)3);
         selectTab("tool", selected-scrollOffset);
         ((SliderWidget)menu.getChild("sb0")).scrollIndex=scrollOffset/6;
       } else if ((isKeyPressed(0x1004)||hitTest(300,30,50,55))&&!findWidget("mb").active){
         selected-=6;
         // Moving up a row wraps around the end; with slotTotal 30, slot 2 gives -4 and becomes
         // 26.
         if (selected<0) selected+=RaceGame.getInstance().saveData.slotTotal;
         while ((selected-scrollOffset>=24)||(selected<scrollOffset)){
          scrollOffset-=6; if (scrollOffset<0) scrollOffset=(RaceGame.getInstance().saveData.countSlots()-4)*6;
         }
         for (int i = 4; i<28; i++)
          menu.getChild("st"+i).setValue(0, RaceGame.getInstance().saveData.getSlotValue(scrollOffset+i-4, 8));
         setItemSlot(RaceGame.getInstance().saveData.getSlotValue(selected, 0), (byte)3);
         selectTab("tool", selected-scrollOffset);
         ((SliderWidget)menu.getChild("sb0")).scrollIndex=scrollOffset/6;
       } else if ((isKeyPressed(0x2100)||hitTest(295,260,55,55))&&!findWidget("mb").active){
         selected+=6;
         if (selected>=RaceGame.getInstance().saveData.slotTotal) selected-=RaceGame.getInstance().saveData.slotTotal;
         while ((selected-scrollOffset>=24)||(selected<scrollOffset)){
          scrollOffset+=6; if (scrollOffset>=RaceGame.getInstance().saveData.slotTotal) scrollOffset=0;
         }
         for (int i = 4; i<28; i++)
          menu.getChild("st"+i).setValue(0, RaceGame.getInstance().saveData.getSlotValue(scrollOffset+i-4, 8));
         setItemSlot(RaceGame.getInstance().saveData.getSlotValue(selected, 0), (byte)3);
         selectTab("tool", selected-scrollOffset);
         ((SliderWidget)menu.getChild("sb0")).scrollIndex=scrollOffset/6;
       } else if (isKeyPressed(0xC0000)||hitTest(580,330,60,30)){
         // The last four list cells are deactivated before either closing the dialog or leaving
         // with state 7.
         menu.getChild("st24").active=false; menu.getChild("st25").active=false;
         menu.getChild("st26").active=false; menu.getChild("st27").active=false;
         if (findWidget("mb").active){
          hideDialog();
         } else hideTool((byte)7);
       } else if (isKeyPressed(0x20000)||hitTest(0,330,60,30)){
         if (findWidget("mb").active){
          // A confirmed choice calls setScore with field 9 times 100/3 (integer division, so 6
          // gives 200) and then setSlot. After that it redraws the money and the list and sets
          // configChanged so the game menu saves on exit.
          if (isChoiceSelected()!=true) hideDialog(); else{
          hideDialog();
            RaceGame.getInstance().saveData.setScore(RaceGame.getInstance().saveData.getSlotValue(selected, 9)*100/3);
            RaceGame.getInstance().saveData.setSlot(selected);
            setMoneyText(RaceGame.getInstance().saveData.money);
            for (int i = 4; i<28; i++)
               menu.getChild("st"+i).setValue(0, RaceGame.getInstance().saveData.getSlotValue(scrollOffset+i-4, 8));
            setItemSlot(RaceGame.getInstance().saveData.getSlotValue(selected, 0), (byte)3);
            configChanged=true;
          }
         } else if (RaceGame.getInstance().saveData.getSlotValue(selected, 0)!=-1)
            showDialog(composeText(136, getText(RaceGame.getInstance().saveData.getSlotValue(selected, 1))), (byte)1);
       }
  }

}
