/*
 * Runs the racing game's menu screens between races. A single byte, menuState, picks both the show
 * routine that setMenuState runs and the handler that onKey calls for each key event. onPacket
 * builds the camera and the effect model, then either starts at state 0 or restores states from a
 * byte array, moving saved cup progress forward when a race result comes back. setMenuState pushes
 * the cursor onto stateStack when moving to a higher-numbered state and pops it when coming back.
 * paintScene draws the car image, the 3D pass and the widgets each frame, and collectGarbage drops
 * the 3D objects when the screen is left.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Transform;

public final class GameScreen extends RaceScreen {

   // 状态与选择
   private byte selected;
   /**
    * Mode chosen from the game menu. Entries 0 and 1 set it to 1 and 2, entry 2 sets -1, and the
    * new-game gift flow sets -2. onPacket reads it back from data[1] and branches on it.
    */
   public byte menuState2;
   /**
    * First index into RaceGame.raceTable when onPacket builds the cup info text. The game menu
    * resets it to 0 before opening the area screen.
    */
   public byte worldIndex;
   /**
    * Index into RaceGame.cupData, whose row length is the number of races that onPacket compares
    * raceIndex against.
    */
   public byte equippedType;
   public byte stageIndex;
   public byte offsetX;
   public byte offsetY;
   public byte maxMenuIndex;
   public byte bestScore;
   public byte level;
   public byte speed;

   // 字符串编号数组
   private short[] difficultyLabels = new short[]{16, 53, 52, 51};
   /**
    * Indexed directly by musicSetting, soundSetting, vibrationSetting and hintSetting, so those
    * settings must stay 0 or 1 to avoid an out-of-range index.
    */
   private short[] cellSizes = new short[]{16, 15};
   /**
    * Indexed by volumeSetting, so that setting must stay within 0..2.
    */
   private short[] audioLabels = new short[]{50, 52, 49};

   // 状态字段
   private Animator animator;
   /**
    * Distance of the camera along Z, set to 10 in onPacket before the camera is positioned.
    */
   private byte speed2;
   private byte frame;
   private Car garageCar;
   private short[] availableItems;
   private Engine menuPanel;
   private boolean hasSave;
   private Image coverImage;

   /**
    * Element 0 is the current depth. Elements 1..7 hold the saved selections, so at most seven
    * nested levels fit.
    */
   public byte[] stateStack = new byte[8];
   /**
    * Touch rectangles as x, y, width, height for the six game-menu entries, laid out in two rows
    * of three. The last entry is only tested when configVersion is 1.
    */
   public int[][] buttonRects = new int[][]{
      {88, 85, 150, 85},
      {245, 85, 145, 85},
      {408, 85, 142, 85},
      {88, 190, 142, 85},
      {245, 190, 145, 85},
      {408, 190, 142, 85}
   };
   /**
    * Set by left/right changes in the config screen so that saveConfig runs only once, on leaving
    * the screen, and only if something changed.
    */
   private boolean configChanged;
   private byte itemCount;
   private byte itemIndex;
   private byte auxState;
   private byte category;
   private short[] itemIds;
   private short[] buttonRects2 = new short[]{18, 42, 142, 28, 446, 98, 128, 22, 446, 144, 128, 22, 446, 196, 128, 22, 446, 244, 128, 22};
   public short[][] levelTable = new short[][]{
      {144, 143, 142, 141, 140},
      {149, 148, 147, 146, 145},
      {169, 168, 173, 167, 14},
      {106, 107, 105, 59, 61}
   };
   private short[] gameMenuRects = new short[]{88, 88, 142, 82, 88, 194, 142, 82};
   private int scrollOffset;
   private byte flag;
   private short[] matchIndices;

   // 其他字段
   public short[] coverIds = null;
   private boolean allUnlocked;
   private short[] bonusTable = new short[]{169, 168, 173, 167, 14};
   private boolean enabled;
   private short[][] itemTable;
   public int frameCounter = 0;

   /**
    * Detaches the camera node from the scene, drops the references this screen holds and releases
    * the effect data before asking for a collection. onPacket recreates the animator and calls
    * prepare, so it must run again before this screen is shown.
    */
   public final void collectGarbage() {
      availableItems = null;
      removeNode(animator);
      animator = null;
      garageCar = null;
      RaceGame.getInstance().effectData.release();
      System.gc();
   }

   /**
    * Sets up the screen and picks the first menu state. With null data it starts at state 0.
    * Otherwise data[0] is the state, data[1] the mode, and, in mode 1, data[2] the world, data[3]
    * the cup type and data[4] the race result check. It always returns true.
    */
   public final boolean onPacket(byte[] data) {
      // 初始化比赛场景相机
      maxMenuIndex = 3;
      bestScore = 5;
      speed2 = 10;
      frame = 2;
      animator = new Animator((byte)0);
      // A 60 degree field of view with near plane 1 and far plane 500. The camera is then placed 2
      // up and speed2 back along Z, and update applies the new position.
      animator.setPerspective(60.0F, 1.7326733F, 1.0F, 500.0F);
      animator.position.set(0.0F, 2.0F, speed2);
      animator.update();
      menuPanel = RaceGame.getInstance().menuPanels[11];
      // A single row of three strings (ids 160 to 162) for menu panel 11, passed together with the
      // value 68.
      String[][] labels = new String[][]{{RaceGame.getInstance().getString(160), RaceGame.getInstance().getString(161), RaceGame.getInstance().getString(162)}};
      menuPanel.setItems(labels, 68);
      // The camera node is added to the scene before it is made the active camera, so the world
      // renders from this animator.
      addNode((Node)this.animator);
      world.setActiveCamera(this.animator.getCamera());
      // Paired with the release call in collectGarbage.
      RaceGame.getInstance().effectData.prepare();
      if (data == null) {
         setMenuState((byte)0);
      } else {
         // menuState is written directly here, so the later setMenuState(menuState) call sees
         // equal states. It neither pushes nor pops, and only resets selected to 0 before running
         // the show routine.
         menuState = data[0];
         menuState2 = data[1];
         if (menuState2 == 1) {
            hasSave = true;
            worldIndex = data[2];
            equippedType = data[3];
            // The finished race only moves the cup forward when data[4] is 3 or less. Otherwise
            // the stored state is simply restored.
            if (data[4] <= 3) {
               RaceGame.getInstance().saveData.raceIndex++;
               // For example, with cupData[equippedType] of length 3, raceIndex going from 2 to 3
               // means every race of the cup has been run.
               if (RaceGame.getInstance().saveData.raceIndex == RaceGame.getInstance().cupData[equippedType].length) {
                  // Both of the first two outcomes clear cupIndex and raceIndex to -1 and return
                  // to the game menu. Only a promptState of -1 or above 0 on an unfinished cup
                  // reopens the cup screen.
                  if (RaceGame.getInstance().saveData.isCupFinished()) {
                     RaceGame.getInstance().saveData.cupIndex = -1;
                     RaceGame.getInstance().saveData.raceIndex = -1;
                     setMenuState((byte)1);
                  } else if (RaceGame.getInstance().saveData.promptState <= 0 && RaceGame.getInstance().saveData.promptState != -1) {
                     RaceGame.getInstance().saveData.cupIndex = -1;
                     RaceGame.getInstance().saveData.raceIndex = -1;
                     setMenuState((byte)1);
                  } else {
                     // The offset is added after setMenuState because setMenuState overwrites
                     // selected with 0 or a popped value. Adding it first would be lost.
                     byte offset = findSelectedItem();
                     setMenuState((byte)11);
                     selected += offset;
                     // Cup tabs are numbered from 1, so the tab index is one more than the
                     // zero-based selection.
                     selectTab("cup", selected + 1);
                     String info;
                     short raceType;
                     // Element 0 of the race row below 15 chooses text 66 plus that value as the
                     // heading. Higher values use the world name (218 plus worldIndex) followed by
                     // text 244. Elements 8 and 1 are multiplied by 100 before formatting, so a
                     // stored 3 shows as 300.
                     if ((raceType = RaceGame.getInstance().raceTable[worldIndex][selected][0]) < 15) {
                        // When element 8 is zero, the text-261 part is left out, giving two
                        // backslash-joined parts instead of three.
                        if (RaceGame.getInstance().raceTable[worldIndex][selected][8] != 0) {
                           info = (new StringBuffer())
                              .append(this.getText(66 + RaceGame.getInstance().raceTable[worldIndex][selected][0]))
                              .append("\\")
                              .append(this.getTextWithNumber(261, RaceGame.getInstance().raceTable[worldIndex][selected][8] * 100))
                              .append("\\")
                              .append(this.getTextWithNumber(55, RaceGame.getInstance().raceTable[worldIndex][selected][1] * 100))
                              .toString();
                        } else {
                           info = (new StringBuffer())
                              .append(this.getText(66 + RaceGame.getInstance().raceTable[worldIndex][selected][0]))
                              .append('\\')
                              .append(this.getTextWithNumber(55, RaceGame.getInstance().raceTable[worldIndex][selected][1] * 100))
                              .toString();
                        }
                     } else {
                        info = (new StringBuffer())
                           .append(this.getText(218 + worldIndex))
                           .append(this.getText(244))
                           .append("\\")
                           .append(this.getTextWithNumber(261, RaceGame.getInstance().raceTable[worldIndex][selected][8] * 100))
                           .append("\\")
                           .append(this.getTextWithNumber(55, RaceGame.getInstance().raceTable[worldIndex][selected][1] * 100))
                           .toString();
                     }
                     this.findWidget("cup").getChild("ta0").setText(info);
                  }
               } else {
                  // The cup still has races left, so the track screen opens for the next race.
                  setMenuState((byte)12);
               }
            } else {
               setMenuState(menuState);
            }
         } else if (menuState2 == 2) {
            // Mode 2 only flags the save. setMenuState is not called, so menuState stays as
            // data[0] and no show routine runs here.
            hasSave = true;
         } else {
            setMenuState(menuState);
         }
      }

      // Refreshes upgrade, money and gauge displays from the save data on every entry, whichever
      // branch ran above.
      this.showUpgradeInfo(RaceGame.getInstance().saveData.upgradeLevel);
      this.setMoneyText(RaceGame.getInstance().saveData.money);
      this.setGaugeValue(RaceGame.getInstance().saveData.gaugeValue, RaceGame.getInstance().saveData.getGaugeMax());
      findWidget("help").getChild("st2").visible = false;
      // Sets the view rectangle fields inherited from RaceScreen: origin 53,80 and size 350 by
      // 204.
      viewX = 53;
      viewY = 80;
      viewWidth = 350;
      viewHeight = 204;
      System.gc();
      return true;
   }

   /**
    * Draws the world and then the effect model, using the model's own composite transform. The 3D
    * target must already be bound, which paintScene does through bindViewport. Any exception skips
    * the rest of the 3D pass, and the finally block releases the target in every case.
    */
   public final void renderScene(Graphics graphics) {
      try {
         this.graphics3D.render(world);
         Transform transform = new Transform();
         RaceGame.getInstance().effectData.model.getCompositeTransform(transform);
         this.graphics3D.render(RaceGame.getInstance().effectData.model, transform);
      } catch (Exception e) {
         return;
      } finally {
         this.graphics3D.releaseTarget();
      }

   }

   /**
    * Drawing order sets the layering: car image first, then the 3D pass, then the cover image in
    * state 0, and the widgets from drawScene last, on top.
    */
   public final void paintScene(Graphics graphics) {
      bindViewport(graphics);
      drawCarImage(graphics);
      this.renderScene(graphics);

      switch(menuState) {
      case 0:
         // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the cover is drawn from the top-left
         // corner of the screen.
         graphics.drawImage(this.coverImage, 0, 0, 20);
         break;
      default:
         break;
      }

      this.drawScene(graphics);
   }

   /**
    * Key state and the screen are updated before dispatch so that the handlers' isKeyPressed and
    * isTouched checks see this event. The purchase and key-monitor steps after the switch run for
    * every state.
    */
   public final void onKey(int key) {
      updateKeys();
      updateScreen();
      switch(menuState) {
      case 0:
         this.handleMainMenu(key);
         break;
      case 1:
         this.handleGameMenu(key);
         break;
      case 2:
         this.handleConfigMenu(key);
         break;
      case 3:
         this.handleWaitInput(key);
         break;
      case 4:
         this.handleSelectInput(key);
         break;
      case 5:
         this.handleAreaNav(key);
         break;
      case 6:
         this.updateGameMenu(key);
         break;
      case 7:
         this.handleGameMenu2(key);
         break;
      case 8:
         this.updateGarage(key);
         break;
      case 9:
         this.handleToolMenu(key);
         break;
      case 10:
         this.updateUpgrade(key);
         break;
      case 11:
         this.handleCupNav(key);
         break;
      case 12:
         this.handleTrackNav(key);
         break;
      case 13:
         this.handleGameInput(key);
         break;
      case 14:
         this.handleReadyScreen(key);
         break;
      case 15:
         this.handleLevelMenu(key);
         break;
      case 16:
         this.handleVehicleNav(key);
         break;
      case 17:
         this.handleKey(key);
         break;
      case 18:
         this.updateMachineRecord(key);
         break;
      case 19:
         this.updateTrackRecord(key);
         break;
      case 20:
         // New-game gift sequence driven by selected. Steps 0 to 3 grant the starter car and tools
         // 28, 33 and 38, each with a dialog. Step 4 asks a two-choice question (text 171). Each
         // confirm moves selected on by one.
         if (!this.findWidget("mb").visible) {
            switch(selected) {
            case 0:
               RaceGame.getInstance().saveData.setCurrentCar((byte)0);
               RaceGame.getInstance().saveData.addCar((byte)1);
               showDialog(
                  getTextWithArg(
                     145,
                     getText(RaceGame.getInstance().carData[1][1])
                  ),
                  (byte) 0
               );
               break;
            case 1:
               RaceGame.getInstance().saveData.addTool((short)28);
               showDialog(
                  getTextWithArg(
                     145,
                     getText(RaceGame.getInstance().toolData[28][1])
                  ),
                  (byte) 0
               );
               break;
            case 2:
               RaceGame.getInstance().saveData.addTool((short)33);
               showDialog(
                  getTextWithArg(
                     145,
                     getText(RaceGame.getInstance().toolData[33][1])
                  ),
                  (byte) 0
               );
               break;
            case 3:
               RaceGame.getInstance().saveData.addTool((short)38);
               showDialog(
                  getTextWithArg(
                     145,
                     getText(RaceGame.getInstance().toolData[38][1])
                  ),
                  (byte) 0
               );
               break;
            case 4:
               showDialog(getText(171), (byte)1);
               break;
            }
         } else if (!isKeyPressed(196640) && !isTouched(0, 330, 55, 30)) {
            if (isKeyPressed(16400) && getDialogState() == 1) {
               selectTab("mb", 0);
            } else if (isKeyPressed(32832) && getDialogState() == 1) {
               selectTab("mb", 1);
            }
         } else {
            ++selected;
            if (selected < 5) {
               // Progress is saved after each gift so that the grants persist before the next step
               // is shown.
               RaceGame.getInstance().saveData.save();
               hideDialog();
            } else if (selected == 5) {
               RaceGame.getInstance().saveData.newGame = false;
               if (isChoiceSelected()) {
                  this.menuState2 = -2;
                  this.auxState = RaceGame.getInstance().saveData.savedState;
                  hideGameMenu((byte)10);
               } else {
                  this.setMenuState((byte)1);
               }

               hideDialog();
            }
         }
         break;
      case 21:
         this.scrollTrophyList(key);
         break;
      case 100:
      case 102:
      case 103:
         this.handleInput(key);
         break;
      case 101:
         this.handleInput2(key);
      }

      // Runs for every state. When a purchase is handled, the money label is refreshed and the
      // save is written at once.
      if (PurchaseManager.getInstance().processKey(key)) {
         this.setMoneyText(RaceGame.getInstance().saveData.money);
         RaceGame.getInstance().saveData.save();
      }

      KeyMonitor.getInstance().update(key);
   }

   /**
    * Switches to a new menu state. Moving to a higher number pushes selected onto stateStack,
    * except from 14 to 15 or to 101. Moving to a lower number with a non-empty stack pops the
    * saved cursor, except from 15 back to 14, which resets it to 0. For example, leaving state 1
    * with selected 3 for state 5 stores 3 at depth 1; returning to 1 restores 3 and the depth goes
    * back to 0.
    */
   public final void setMenuState(byte state) {
      // 进入更深一层菜单时保存当前选项，返回时恢复
      if (this.menuState < state && (this.menuState != 14 || state != 15 && state != 101)) {
         this.stateStack[this.stateStack[0] + 1] = this.selected;
         this.stateStack[0]++;
      }

      if (this.stateStack[0] == 0 || this.menuState <= state || this.menuState == 15 && state == 14) {
         this.selected = 0;
      } else {
         this.selected = this.stateStack[this.stateStack[0]];
         this.stateStack[0]--;
      }

      // The show routine runs while menuState still holds the previous state, because the field is
      // only updated after the switch. State 20 has no show routine.
      switch(state) {
      case 0:
         loadCover();
         break;
      case 1:
         showGameMenu();
         break;
      case 2:
         initConfigScreen();
         break;
      case 3:
         showHelpIntro();
         break;
      case 4:
         showCredits();
         break;
      case 5:
         showArea();
         break;
      case 6:
         showGameMenu2();
         break;
      case 7:
         showGameMenuAlt();
         break;
      case 8:
         showGarage2();
         break;
      case 9:
         showToolSlots();
         break;
      case 10:
         showUpgrade();
         break;
      case 11:
         showCup();
         break;
      case 12:
         showTrack();
         break;
      case 13:
         this.showFree();
         break;
      case 14:
         this.showReady();
         break;
      case 15:
         this.showGameMenu3();
         break;
      case 16:
         this.showGarage();
         break;
      case 17:
         this.showToolList();
         break;
      case 18:
         this.showMrCard();
         break;
      case 19:
         this.showTrCard();
         break;
      case 20:
      default:
         break;
      case 21:
         this.showTrophy();
         break;
      case 100:
         this.setupHelpPage();
         break;
      case 101:
         this.setupToolPanel();
         break;
      case 103:
         this.setupTutorialHelp();
      }

      this.menuState = state;
      System.gc();
   }

   // 处理主菜单的按键事件和交互
   private void handleMainMenu(int key) {
      // The checks are nested in reverse: the outermost else handles the left input and the inner
      // else handles the right input. Only when neither matches is the confirm input checked.
      if (!isKeyPressed(20500) && !isTouched(490, 310, 30, 40)) {
         if (!isKeyPressed(41280) && !isTouched(610, 310, 30, 40)) {
            if (isKeyPressed(196640) || isTouched(530, 310, 75, 40)) {
               switch(this.selected) {
               case 0:
                  // Entry 0 on a new save hides the cover and switches the game to state 13. An
                  // existing save opens the game menu.
                  if (RaceGame.getInstance().saveData.newGame) {
                     setWidgetVisible("cover", false);
                     RaceGame.getInstance().changeState((byte)13);
                  } else {
                     this.hideCover((byte)1);
                  }
                  break;
               case 1:
                  this.hideCover((byte)2);
                  break;
               case 2:
                  this.hideCover((byte)3);
                  break;
               case 3:
                  this.hideCover((byte)4);
                  break;
               case 4:
                  // Entry 4 opens the audio manager with the session id from RaceScreen.
                  AudioManager.getInstance().open(RaceScreen.getSessionId());
                  break;
               case 5:
                  RaceGame.getInstance().changeState((byte)4);
               }
            }
         } else {
            // Cycles through the cover images, wrapping at both ends. coverIds must be set before
            // this screen takes input.
            ++this.selected;
            if (this.selected >= this.coverIds.length) {
               this.selected = 0;
            }

            this.findWidget("cover").getChild("st1").setImage(0, this.coverIds[this.selected]);
         }
      } else {
         --this.selected;
         if (this.selected < 0) {
            this.selected = (byte)(this.coverIds.length - 1);
         }

         this.findWidget("cover").getChild("st1").setImage(0, this.coverIds[this.selected]);
      }

   }

   private void handleGameMenu(int key) {
      // While newGame is set, every key in this state redirects to the gift sequence in state 20.
      if (RaceGame.getInstance().saveData.newGame) {
         setMenuState((byte)20);
         return;
      }

      // Shows at most one pending prompt per key event. promptState steps from 0 to -2 and then to
      // -1, while -3 goes straight to -1. The save notice (text 256) appears once, since hasSave
      // is cleared.
      if (RaceGame.getInstance().saveData.promptState == 0 && !this.findWidget("mb").visible) {
         RaceGame.getInstance().saveData.promptState = -2;
         this.showDialog(getText(173), (byte)0);
      } else if (RaceGame.getInstance().saveData.promptState == -2 && !this.findWidget("mb").visible) {
         RaceGame.getInstance().saveData.promptState = -1;
         this.showDialog(getText(172), (byte)0);
      } else if (RaceGame.getInstance().saveData.promptState == -3 && !this.findWidget("mb").visible) {
         RaceGame.getInstance().saveData.promptState = -1;
         this.showDialog(getText(246), (byte)0);
      } else if (this.hasSave && RaceGame.getInstance().saveData.isUnlocked(0) && !this.findWidget("mb").visible) {
         this.hasSave = false;
         this.showDialog(getText(256), (byte)0);
      }

      Widget menu = findWidget("gameMenu");
      // The number of entries is the widget's size along axis 1, minus the last one unless
      // configVersion is 1.
      int count = RaceGame.getInstance().configVersion == 1 ? (int)menu.getSize(1) : menu.getSize(1) - 1;
      int index;
      // The per-button tests only run when the touch falls inside the whole grid area.
      if (isTouchInRegion(88, 85, 470, 190, 8)) {
         for(index = 0; index < (RaceGame.getInstance().configVersion == 1 ? this.buttonRects.length : this.buttonRects.length - 1); ++index) {
            if (isTouched(this.buttonRects[index][0], this.buttonRects[index][1], this.buttonRects[index][2], this.buttonRects[index][3])) {
               this.selected = (byte)index;
               this.selectTab("gameMenu", this.selected);
               // The description text follows the selection: text 56 plus the entry index.
               menu.getChild("ta0").setText(this.getText(56 + this.selected));
               break;
            }
         }
      }

      // When a two-choice dialog is open, left/right pick the dialog choice instead of moving the
      // menu cursor.
      if (isKeyPressed(16400) && (!this.findWidget("mb").visible || this.getDialogState() == 1)) {
         if (this.findWidget("mb").visible && this.getDialogState() == 1) {
            this.selectTab("mb", 0);
            return;
         }

         --this.selected;
         if (this.selected < 0) {
            this.selected = (byte)(count - 1);
         }

         this.selectTab("gameMenu", this.selected);
         menu.getChild("ta0").setText(this.getText(56 + this.selected));
      } else if (isKeyPressed(32832) && (!this.findWidget("mb").visible || this.getDialogState() == 1)) {
         if (this.findWidget("mb").visible && this.getDialogState() == 1) {
            this.selectTab("mb", 1);
            return;
         }

         ++this.selected;
         if (this.selected == count) {
            this.selected = 0;
         }

         this.selectTab("gameMenu", this.selected);
         menu.getChild("ta0").setText(this.getText(56 + this.selected));
      } else if (isKeyPressed(4100) && !this.findWidget("mb").visible) {
         if (this.findWidget("mb").visible && this.getDialogState() == 1) {
            this.selectTab("mb", 1);
            return;
         }

         // Up moves back one row of three. From the top row it jumps to the same column in the
         // last row if that cell exists. For example, with 5 entries, selected 1 goes to 4, while
         // selected 2 would give 5, which is not below the count, so it stays at 2.
         if (this.selected > 2) {
            this.selected = (byte)(this.selected - 3);
         } else if ((index = (byte)((count - 1) / 3 * 3 + this.selected)) < count) {
            this.selected = (byte)index;
         }

         this.selectTab("gameMenu", this.selected);
         menu.getChild("ta0").setText(this.getText(56 + this.selected));
      } else if (isKeyPressed(8448) && !this.findWidget("mb").visible) {
         if (this.findWidget("mb").visible && this.getDialogState() == 1) {
            this.selectTab("mb", 1);
            return;
         }

         // Down moves forward one row. Going past the end wraps to the same column of the top row,
         // so with 5 entries, 4 + 3 = 7 becomes 7 % 3 = 1.
         this.selected = (byte)(this.selected + 3);
         if (this.selected >= count) {
            this.selected %= 3;
         }

         this.selectTab("gameMenu", this.selected);
         menu.getChild("ta0").setText(this.getText(56 + this.selected));
      } else if (!isKeyPressed(786432) && !isTouched(585, 330, 55, 30) || this.findWidget("mb").visible && this.getDialogState() != 1) {
         if (isKeyPressed(196640) || isTouched(0, 330, 55, 30)) {
            if (this.findWidget("mb").visible) {
               if (this.getDialogState() == 0) {
                  this.hideDialog();
               } else {
                  // Only a yes answer to the return prompt leaves for state 0. The dialog is
                  // closed either way.
                  if (this.isChoiceSelected()) {
                     this.hideGameMenu((byte)0);
                  }

                  this.hideDialog();
               }
            } else {
               switch(this.selected) {
               case 0:
                  this.menuState2 = 1;
                  this.worldIndex = 0;
                  this.hideGameMenu((byte)5);
                  break;
               case 1:
                  this.menuState2 = 2;
                  this.worldIndex = 0;
                  this.hideGameMenu((byte)5);
                  break;
               case 2:
                  this.menuState2 = -1;
                  this.hideGameMenu((byte)7);
                  break;
               case 3:
                  // Entry 3 needs isUnlocked(0). Otherwise a notice (text 248) is shown and the
                  // state does not change.
                  if (RaceGame.getInstance().saveData.isUnlocked(0)) {
                     this.hideGameMenu((byte)15);
                  } else {
                     this.showDialog(getText(248), (byte)0);
                  }
                  break;
               case 4:
                  this.hideGameMenu((byte)6);
                  break;
               case 5:
                  this.hideGameMenu((byte)101);
               }
            }
         }
      } else if (this.findWidget("mb").visible) {
         this.hideDialog();
      } else {
         this.showDialog("是否返回主菜单？", (byte)1);
      }

   }

   private void handleConfigMenu(int key) {
      // Six setting rows 30 pixels apart, from y 70 to y 220. A first tap selects a row and a
      // second tap on the selected row changes its value and its label.
      if (isTouchInRegion(70, 70, 470, 170, 8)) {
         if (isTouched(70, 70, 470, 20)) {
            if (this.selected != 0) {
               this.selected = 0;
               this.selectTab("config", this.selected);
               this.highlightSlot("config", this.selected, 12423528, 16711680);
            } else {
               this.configChanged = true;
               RaceGame.getInstance().nextDifficulty();
               this.findWidget("config").getChild("st8").setLabel(this.getText(this.difficultyLabels[RaceGame.getInstance().difficulty]));
            }
         } else if (isTouched(70, 100, 470, 20)) {
            if (this.selected != 1) {
               this.selected = 1;
               this.selectTab("config", this.selected);
               this.highlightSlot("config", this.selected, 12423528, 16711680);
            } else {
               this.configChanged = true;
               RaceGame.getInstance().toggleMusic();
               this.findWidget("config").getChild("st9").setLabel(this.getText(this.cellSizes[RaceGame.getInstance().musicSetting]));
            }
         } else if (isTouched(70, 130, 470, 20)) {
            if (this.selected != 2) {
               this.selected = 2;
               this.selectTab("config", this.selected);
               this.highlightSlot("config", this.selected, 12423528, 16711680);
            } else {
               this.configChanged = true;
               RaceGame.getInstance().toggleSound();
               this.findWidget("config").getChild("st10").setLabel(this.getText(this.cellSizes[RaceGame.getInstance().soundSetting]));
            }
         } else if (isTouched(70, 160, 470, 20)) {
            if (this.selected != 3) {
               this.selected = 3;
               this.selectTab("config", this.selected);
               this.highlightSlot("config", this.selected, 12423528, 16711680);
            } else {
               this.configChanged = true;
               RaceGame.getInstance().nextVolume();
               this.findWidget("config").getChild("st11").setLabel(this.getText(this.audioLabels[RaceGame.getInstance().volumeSetting]));
            }
         } else if (isTouched(70, 190, 470, 20)) {
            if (this.selected != 4) {
               this.selected = 4;
               this.selectTab("config", this.selected);
               this.highlightSlot("config", this.selected, 12423528, 16711680);
            } else {
               this.configChanged = true;
               RaceGame.getInstance().toggleVibration();
               this.findWidget("config").getChild("st12").setLabel(this.getText(this.cellSizes[RaceGame.getInstance().vibrationSetting]));
            }
         } else if (isTouched(70, 220, 470, 20)) {
            if (this.selected != 5) {
               this.selected = 5;
               this.selectTab("config", this.selected);
               this.highlightSlot("config", this.selected, 12423528, 16711680);
            } else {
               this.configChanged = true;
               RaceGame.getInstance().toggleHints();
               this.findWidget("config").getChild("st13").setLabel(this.getText(this.cellSizes[RaceGame.getInstance().hintSetting]));
            }
         }
      }

      // Up and down wrap over the row count taken from the config widget's size along axis 1.
      if (isKeyPressed(4100)) {
         --this.selected;
         if (this.selected < 0) {
            this.selected = (byte)(this.findWidget("config").getSize(1) - 1);
         }

         this.selectTab("config", this.selected);
         this.highlightSlot("config", this.selected, 12423528, 16711680);
      } else if (isKeyPressed(8448)) {
         ++this.selected;
         if (this.selected == this.findWidget("config").getSize(1)) {
            this.selected = 0;
         }

         this.selectTab("config", this.selected);
         this.highlightSlot("config", this.selected, 12423528, 16711680);
      } else if (isKeyPressed(16400)) {
         // configChanged is set before the switch and cleared again in the default case, so a row
         // with no setting does not trigger a save.
         this.configChanged = true;
         switch(this.selected) {
         case 0:
            RaceGame.getInstance().prevDifficulty();
            this.findWidget("config").getChild("st8").setLabel(this.getText(this.difficultyLabels[RaceGame.getInstance().difficulty]));
            break;
         case 1:
            RaceGame.getInstance().toggleMusic();
            this.findWidget("config").getChild("st9").setLabel(this.getText(this.cellSizes[RaceGame.getInstance().musicSetting]));
            break;
         case 2:
            RaceGame.getInstance().toggleSound();
            this.findWidget("config").getChild("st10").setLabel(this.getText(this.cellSizes[RaceGame.getInstance().soundSetting]));
            break;
         case 3:
            RaceGame.getInstance().prevVolume();
            this.findWidget("config").getChild("st11").setLabel(this.getText(this.audioLabels[RaceGame.getInstance().volumeSetting]));
            break;
         case 4:
            RaceGame.getInstance().toggleVibration();
            this.findWidget("config").getChild("st12").setLabel(this.getText(this.cellSizes[RaceGame.getInstance().vibrationSetting]));
            break;
         case 5:
            RaceGame.getInstance().toggleHints();
            this.findWidget("config").getChild("st13").setLabel(this.getText(this.cellSizes[RaceGame.getInstance().hintSetting]));
            break;
         default:
            this.configChanged = false;
         }
      } else if (isKeyPressed(32832)) {
         this.configChanged = true;
         switch(this.selected) {
         case 0:
            RaceGame.getInstance().nextDifficulty();
            this.findWidget("config").getChild("st8").setLabel(this.getText(this.difficultyLabels[RaceGame.getInstance().difficulty]));
            break;
         case 1:
            RaceGame.getInstance().toggleMusic();
            this.findWidget("config").getChild("st9").setLabel(this.getText(this.cellSizes[RaceGame.getInstance().musicSetting]));
            break;
         case 2:
            RaceGame.getInstance().toggleSound();
            this.findWidget("config").getChild("st10").setLabel(this.getText(this.cellSizes[RaceGame.getInstance().soundSetting]));
            break;
         case 3:
            RaceGame.getInstance().nextVolume();
            this.findWidget("config").getChild("st11").setLabel(this.getText(this.audioLabels[RaceGame.getInstance().volumeSetting]));
            break;
         case 4:
            RaceGame.getInstance().toggleVibration();
            this.findWidget("config").getChild("st12").setLabel(this.getText(this.cellSizes[RaceGame.getInstance().vibrationSetting]));
            break;
         case 5:
            RaceGame.getInstance().toggleHints();
            this.findWidget("config").getChild("st13").setLabel(this.getText(this.cellSizes[RaceGame.getInstance().hintSetting]));
            break;
         default:
            this.configChanged = false;
         }
      } else if (isKeyPressed(786432) || isTouched(580, 330, 60, 30)) {
         // Unsaved changes are written once here, then the screen returns to state 0.
         if (this.configChanged) {
            this.configChanged = false;
            RaceGame.getInstance().saveConfig();
         }

         this.hideConfig((byte)0);
      }

   }

   /**
    * This state ignores every input except back (key or touch), which closes the screen and
    * returns to state 0.
    */
   private void handleWaitInput(int key) {
      if (isKeyPressed(786432) || isTouched(580, 330, 60, 30)) {
         this.hideHelp((byte)0);
      }
   }

   /**
    * Like the wait state, only the back input is handled, closing the screen and returning to
    * state 0.
    */
   private void handleSelectInput(int key) {
      if (isKeyPressed(786432) || isTouched(580, 330, 60, 30)) {
         this.hideHelp((byte)0);
      }
   }
}
