/*
 * Runs the front-end menus of a racing game as a state machine. update passes its argument to one
 * handler chosen by stateCode. A handler leaves its screen through a close* helper, which hides
 * that screen's widget group and calls setState. setState saves or restores selectedIndex on
 * stateStack and then runs the show* method that fills the next screen. Flow between screens is
 * carried in shared fields such as pendingAction, mode, cupSlot, garageIndex, scrollOffset and
 * menuCursor, and several screens give these fields different meanings. loadData builds the 3D
 * view and must run before update or paint; release takes it down again.
 */
package unnamed;

import QQForum.QQForum_2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Transform;

/**
 * Widget groups are looked up by name through findWidget each time they are used, so handlers and
 * show methods always work on the live widgets. The only scene objects kept in fields are camera,
 * car and menuList.
 */
public final class CupMenu extends BaseScreen {
    /**
     * Cursor of the active screen. Its range depends on the screen; on the cup screen it runs from
     * -1 to 5, where -1 is the area header. setState pushes it onto stateStack when moving to a
     * higher-numbered state and restores it when moving back down, so a menu reopens with the
     * cursor where it was left.
     */
    private byte selectedIndex;
    /**
     * Records which path led into the shared screens. It is 1 for the cup entry and 2 for the
     * free-race entry of the main menu, -1 and -2 for the two garage entries of state 7, and 3 for
     * the online list; showGameMenu2 resets it to 0. The garage, upgrade, ready and shop screens
     * read it to decide where Back and Confirm lead, and loadData restores it from data[1].
     */
    public byte pendingAction;
    /**
     * Area index chosen on the area screen. It indexes areaData and trackData, and the cup
     * screen's header steps it through 0..3 with wrap-around.
     */
    public byte mode;
    /**
     * Row of RaceGame.cupData for the cup being played. It is copied from areaData[mode][slot][0]
     * when a cup is started or resumed, and it is read together with options.cupRound by
     * fillTrackStats and loadData.
     */
    public byte cupSlot;
    /**
     * Track index into trackData[mode] for the next race. It is picked on the free-race screen,
     * read from the cup round by fillTrackStats, or fixed to 2 by showTrackScreen.
     */
    public byte carId;
    /**
     * Race setting toggled between 0 and 1 on the free-race screen and shown as frame 166 - value.
     * Changing area resets it to 0.
     */
    public byte engineLevel;
    /**
     * Race setting cycled through 0..2 and shown as frame 164 - value. handleOptionKey accepts the
     * value 2 only once unlock 12 is set.
     */
    public byte brakeLevel;
    /**
     * Race setting cycled through 1..6. It returns to 3 whenever the area changes or the online
     * track screen opens.
     */
    public byte damperB = 3;
    /**
     * Race setting cycled through 1..5. It is reset to 5 before every cup race and when the area
     * changes.
     */
    public byte initialGrip = 5;
    /**
     * Copied from column 2 of trackData[mode][carId] just before the menus hand over to a race, on
     * both the cup path and the free-race path.
     */
    public byte carIndex;
    /**
     * Filled at the same moment as carIndex, from column 3 of the same trackData row.
     */
    public byte itemCost;
    /**
     * Text ids indexed by RaceGame.volume, so the volume must stay within 0..3 while the config
     * screen shows it.
     */
    public static short[] configLabelsA = new short[]{16, 53, 52, 51};
    /**
     * Text ids indexed by soundFx, vibrate, autoSave and skipIntro, so each of these settings must
     * be 0 or 1.
     */
    public static short[] choiceTextIds = new short[]{16, 15};
    /**
     * Text ids indexed by graphicsLevel, so that level must stay within 0..2.
     */
    public static short[] categoryCodes = new short[]{50, 52, 49};
    /**
     * Scene camera. loadData creates it and adds it to the scene, and release removes it. Screens
     * that show a car reapply its tilt and distance on every update call.
     */
    private GameScene camera;
    /**
     * barStep and barMode are set in loadData to 10 and 2. Handlers set the camera tilt to barMode
     * and its distance to barStep * MathUtil.cos(barMode), and barStep is also the camera's
     * starting z.
     */
    private byte barStep;
    private byte barMode;
    /**
     * Car shown on the dealer screen (state 16) or as the preview for the selected online entry.
     * Each replacement releases the previous model first, so at most one such model is kept.
     */
    private Car car;
    /**
     * Shop offers for the tool picker. showToolPicker builds them only while the array is null,
     * and release clears it. A bought offer is set to -1, so its cell stays empty on later visits.
     */
    private short[] itemIds;
    /**
     * Scene node taken from partModels[11]. Show methods add it to the scene and close methods
     * remove it. Its labels switch between resource strings 160..162 for the owned-car garage and
     * 163..165 for the dealer.
     */
    private Actor menuList;
    /**
     * Set by loadData when it restores pendingAction 1 or 2. handleMenuKeys consumes it to show
     * prompt 256 once, and only after unlock 0 is set.
     */
    private boolean hasPendingAction;
    // Selection saved for each nested screen; element 0 holds the depth.
    public byte[] stateStack = new byte[8];
    /**
     * Dirty flag for options or settings changed on the current screen. The Back handlers save
     * once and clear it, instead of saving after each change.
     */
    private boolean actionPending;
    /**
     * Number of rows in the upgrade list: 4 while a category is being chosen, otherwise
     * slotIds.length, or 0 when the category is empty.
     */
    private byte count;
    /**
     * Sub-mode of the upgrade screen: 0 is the category list, 1 the item list and 2 the install
     * progress. On the tool picker and the tool shop it records the pack panel instead: 1 means
     * open, and 2 (or 0 before first use) means closed.
     */
    private byte menuCursor;
    /**
     * Index of the owned car that the garage opens on and that the upgrade screen modifies. It is
     * set from options.currentCar or from the garage cursor before state 10 opens.
     */
    private byte garageIndex;
    /**
     * Upgrade category chosen on the category list, 0..3. It decides which car field an installed
     * item replaces and whether row 0 of the list is pinned to the installed part.
     */
    private byte pageCursor;
    /**
     * Rows of the current upgrade list, from options.getItems. When pageCursor > 0, element 0 is a
     * toolSprites row (the installed part) and the later elements are inventory indices read
     * through getItemData.
     */
    private short[] slotIds;
    /**
     * First visible row of whichever list is on screen. Each screen resets it when it opens.
     */
    private int scrollOffset = 0;
    /**
     * listTop, visibleRows, columnGap, rowGap and rowHeight act as list bounds, not pixel sizes.
     * The tool list keeps the cursor within listTop (20) cells, scrolls by visibleRows (5), uses
     * columnGap (4) in its wrap formula and fills widgets st4..st23 up to rowHeight (24). The tool
     * shop fills st4..st7 up to rowGap (8).
     */
    private int listTop = 20;
    private int visibleRows = 5;
    private int columnGap = 4;
    private int rowGap = 8;
    private int rowHeight = 24;
    /**
     * Shop cursor saved when the pack panel opens, so that closing the panel can put it back.
     */
    private byte lastCommand;
    /**
     * Item ids listed in the pack panel, collected by toggleSmsInfo for the pack under the cursor.
     */
    private short[] rewardIds;
    /**
     * Frame ids of the cover entries in on-screen order. Their count (9 in RaceGame mode 1,
     * otherwise 6) sets the wrap range of the cover cursor.
     */
    public short[] coverIds = null;
    /**
     * Read together with options.isCompleted(). When both are false, the last cup of each area is
     * left out of the cup screen and skipped by its cursor.
     */
    private boolean garageOpen;
    /**
     * Number of trophy rows shown at once. Scrolling keeps scrollOffset + row inside
     * UnlockManager.rules.
     */
    private byte pageSize = 6;
    /**
     * Set in RaceGame mode 1 when a purchase fails for lack of gold. The next cancel or Back then
     * leaves for state 103 instead of staying on the screen. showIntroPage clears it.
     */
    private boolean alertShown;
    /**
     * Shop table loaded once from the "sms" resource. The code reads these columns per row: [0] a
     * flag for extra frames, [1] and [6] format ids, [2] an amount or pack key, [3] the kind
     * (1..5), [4] and [5] two price factors, and [7] a frame id.
     */
    private short[][] cupTable;
    /**
     * 0 in normal use. It is 1 between the first and second purchase press in the tool shop, and
     * while it is 1 cursor moves and Back are blocked.
     */
    public int actionLock = 0;
    /**
     * Last cell index of the 20-cell shop grid; cursor arithmetic wraps at barWidth + 1.
     */
    private byte barWidth = 19;
    /**
     * Accumulator fed with the argument that update passes to the loading and score handlers. On
     * those screens Back works only after it passes 5000 while the waiting widget is shown.
     */
    public int hoverIndex;
    /**
     * Pack key taken from cupTable column 2. Items match a pack when their toolSprites column 2
     * plus 17 equals this key, and levelCaps is indexed with cupId - 17, so keys run from 17 to
     * 23.
     */
    private byte cupId;

    /**
     * Drops the list and scene references, detaches the camera and switches off the effect layer.
     * With RaceGame.smallModelSet it also clears the sprite and image caches and resets
     * UnlockManager. Because itemIds is cleared here, the next visit to the tool picker draws new
     * offers.
     */
    public final void release() {
        this.itemIds = null;
        this.removeNode(this.camera);
        this.camera = null;
        this.car = null;
        this.menuList = null;
        RaceGame.getInstance().effectLayer.disable();
        if (RaceGame.smallModelSet) {
            SpriteCache.getInstance().clearSprites();
            SpriteCache.getInstance().clearImages();
            UnlockManager.reset();
        }

    }

    /**
     * Builds the 3D view and restores where the menus left off. A null data opens the cover
     * screen. Otherwise data[0] is the state to resume and data[1] the pendingAction; for a cup
     * (pendingAction 1), data[2] and data[3] also give mode and cupSlot. Every path returns true.
     */
    public final boolean loadData(byte[] data) {
        // The camera sits barStep units back at height 2, looking through a 60-degree perspective.
        this.barStep = 10;
        this.barMode = 2;
        this.camera = new GameScene((byte) 0);
        this.camera.setPerspective2(60.0F, 1.7F, 1.0F, 500.0F);
        // 3D viewport rectangle. showGarage, showGarageScreen and onPlayersLoaded apply the same
        // rectangle again.
        this.setBounds(18, 54, 204, 120);
        this.camera.position.set(0.0F, 2.0F, this.barStep);
        this.camera.updateTransform();
        this.menuList = RaceGame.getInstance().partModels[11];
        // Labels for the owned-car garage. showGarageScreen replaces them with the dealer labels,
        // and handleGarageInput puts these back on exit.
        String[][] menuItems = new String[][]{{RaceGame.getInstance().getResourceString(160), RaceGame.getInstance().getResourceString(161), RaceGame.getInstance().getResourceString(162)}};
        this.menuList.setLabels(menuItems, 68);
        this.addNode(this.camera);
        this.world.setActiveCamera(this.camera.getCamera());
        RaceGame.getInstance().effectLayer.enable();
        if (data == null) {
            // Fresh start: create the online helper used by the cover and score screens, assign
            // this screen to infoListener, and open the cover (state 0).
            this.qqForum = new QQForum_2(GameCanvas.getInstance().midlet, GameCanvas.getInstance().midlet.getDisp(), GameCanvas.getInstance(), -6, -7, this.getScreenWidth(), this.getScreenHeight(), 74, 58, "");
            this.infoListener = this;
            this.setState((byte) 0);
        } else {
            // data[0] is stored in stateCode before any setState call, so the push and pop tests
            // in setState compare against the state being resumed.
            this.stateCode = data[0];
            this.pendingAction = data[1];
            if (this.pendingAction == 1) {
                this.hasPendingAction = true;
                this.mode = data[2];
                this.cupSlot = data[3];
                // The cup advances only when data[4] is 3 or less; a larger value resumes state
                // data[0] without touching the cup progress.
                if (data[4] <= 3) {
                    ++RaceGame.getInstance().options.cupRound;
                    // The cup is over once cupRound equals the number of rounds in
                    // cupData[cupSlot]. For a 4-round cup started at round 0, this happens on the
                    // fourth advance.
                    if (RaceGame.getInstance().options.cupRound == RaceGame.getInstance().cupData[this.cupSlot].length) {
                        // A failed cup clears the cup progress (-1 means no cup in progress) and
                        // returns to the main menu.
                        if (RaceGame.getInstance().options.cupFailed()) {
                            RaceGame.getInstance().options.currentCup = -1;
                            RaceGame.getInstance().options.cupRound = -1;
                            this.setState((byte) 1);
                        } else if (RaceGame.getInstance().options.progressFlag > 0 || RaceGame.getInstance().options.progressFlag == -1) {
                            // findBestItem writes mode and clears currentCup and cupRound when it
                            // finds a cup, so it must run before setState(11) draws that area.
                            byte fillType = this.findBestItem();
                            this.setState((byte) 11);
                            // showCupScreen ran inside setState with the cursor that setState
                            // left. The cursor is then moved to the chosen slot, and the highlight
                            // and description are redone below for that slot.
                            this.selectedIndex += fillType;
                            this.selectButton("cup", this.selectedIndex + 1);
                            String details;
                            // Same text that showCupScreen builds for an open cup. Cup ids below
                            // 15 use name string 66 + id, while higher ids use area name 218 +
                            // mode followed by string 244. The entry fee (column 8) appears only
                            // when nonzero, then the reward (column 1); both are multiplied by
                            // 100.
                            if (RaceGame.getInstance().areaData[this.mode][this.selectedIndex][0] < 15) {
                                if (RaceGame.getInstance().areaData[this.mode][this.selectedIndex][8] != 0) {
                                    details = String.valueOf(getString(66 + RaceGame.getInstance().areaData[this.mode][this.selectedIndex][0])) + "\\" + this.formatString(261, RaceGame.getInstance().areaData[this.mode][this.selectedIndex][8] * 100) + "\\" + this.formatString(55, RaceGame.getInstance().areaData[this.mode][this.selectedIndex][1] * 100);
                                } else {
                                    details = String.valueOf(getString(66 + RaceGame.getInstance().areaData[this.mode][this.selectedIndex][0])) + '\\' + this.formatString(55, RaceGame.getInstance().areaData[this.mode][this.selectedIndex][1] * 100);
                                }
                            } else {
                                details = String.valueOf(getString(218 + this.mode)) + getString(244) + "\\" + this.formatString(261, RaceGame.getInstance().areaData[this.mode][this.selectedIndex][8] * 100) + "\\" + this.formatString(55, RaceGame.getInstance().areaData[this.mode][this.selectedIndex][1] * 100);
                            }

                            this.findWidget("cup").getChild("ta0").updateText(details);
                        } else {
                            RaceGame.getInstance().options.currentCup = -1;
                            RaceGame.getInstance().options.cupRound = -1;
                            this.setState((byte) 1);
                        }
                    } else {
                        // Rounds remain, so the track-stats screen opens for the round that was
                        // just reached.
                        this.setState((byte) 12);
                    }
                } else {
                    this.setState(this.stateCode);
                }
            } else if (this.pendingAction == 2) {
                this.hasPendingAction = true;
            } else {
                this.setState(this.stateCode);
            }

            // With smallModelSet the status labels are refreshed only in this restore branch.
            // Without it, the block after the if-else refreshes them on every path, including a
            // fresh start.
            if (RaceGame.smallModelSet) {
                this.setCountText((byte) RaceGame.getInstance().options.level);
                this.setGoldText(RaceGame.getInstance().options.gold);
                this.setGaugeProgress(RaceGame.getInstance().options.progress, RaceGame.getInstance().options.progressMax());
            }
        }

        if (!RaceGame.smallModelSet) {
            this.setCountText((byte) RaceGame.getInstance().options.level);
            this.setGoldText(RaceGame.getInstance().options.gold);
            this.setGaugeProgress(RaceGame.getInstance().options.progress, RaceGame.getInstance().options.progressMax());
        }

        // Keeps help's st2 hidden; only showCreditsScreen turns it on.
        this.findWidget("help").getChild("st2").selected = false;
        return true;
    }

    /**
     * Stores the 3D viewport; each value is truncated to short.
     */
    public final void setBounds(int x, int y, int w, int h) {
        this.viewX = (short) x;
        this.viewY = (short) y;
        this.viewWidth = (short) w;
        this.viewHeight = (short) h;
    }

    /**
     * Draws the world, then the effect-layer root with its own composite transform. Any exception
     * is caught and dropped, and releaseTarget runs in finally, so the target is released even
     * when rendering throws. paint calls bindViewport before this method.
     */
    public final void renderScene(Graphics g) {
        try {
            this.graphics3D.render(this.world);
            Transform transform = new Transform();
            RaceGame.getInstance().effectLayer.root.getCompositeTransform(transform);
            this.graphics3D.render(RaceGame.getInstance().effectLayer.root, transform);
        } catch (Exception e) {
        } finally {
            this.graphics3D.releaseTarget();
        }
    }

    /**
     * Fixed drawing order: viewport binding, 2D background, 3D scene, then sprites on top.
     */
    public final void paint(Graphics g) {
        this.bindViewport(g);
        this.drawImage(g);
        this.renderScene(g);
        switch (this.stateCode) {
            // The cover state falls through to default. It draws the shared cover image at the
            // top-left corner (anchor 20 is Graphics.TOP | Graphics.LEFT) and then the sprites
            // like every other state.
            case 0:
                g.drawImage(RaceGame.sharedImage, 0, 0, 20);
            default:
                this.drawSprites(g);
        }
    }

    /**
     * commitFlags runs before any handler tests isSet. Exactly one handler then runs for
     * stateCode, and UnlockManager and SpriteCache receive the same argument afterwards. States
     * 100, 102 and 103 share handleKeyInput, and state 20 is handled inline below.
     */
    public final void update(int keys) {
        this.commitFlags();
        switch (this.stateCode) {
            case 0:
                this.handleCoverKeys(keys);
                break;
            case 1:
                this.handleMenuKeys(keys);
                break;
            case 2:
                this.handleConfigKeys(keys);
                break;
            case 3:
                this.handleStateSeven(keys);
                break;
            case 4:
                this.handleStateEight(keys);
                break;
            case 5:
                this.handleAreaInput(keys);
                break;
            case 6:
                this.handleGameMenu(keys);
                break;
            case 7:
                this.navigateGameMenu(keys);
                break;
            case 8:
                this.handleGarageKeys(keys);
                break;
            case 9:
                this.navigateToolList(keys);
                break;
            case 10:
                this.handleUpgradeInput(keys);
                break;
            case 11:
                this.handleNavigationKey(keys);
                break;
            case 12:
                this.handleStartKey(keys);
                break;
            case 13:
                this.handleOptionKey(keys);
                break;
            case 14:
                this.navigateReady(keys);
                break;
            case 15:
                this.navigateGameMenuPaged(keys);
                break;
            case 16:
                this.handleGarageInput(keys);
                break;
            case 17:
                this.onKeyPressed(keys);
                break;
            case 18:
                this.handleRecordMenu(keys);
                break;
            case 19:
                this.handleTuneSelect(keys);
                break;
            // State 20 is the first-run gift sequence, and selectedIndex counts its steps. Step 0
            // grants catalogue car 1, steps 1..3 grant items 28, 33 and 38, and step 4 asks a
            // yes/no question. A step shows its prompt only while no prompt is open, and each
            // confirm advances one step, so one gift is granted per confirmation.
            case 20:
                if (!this.findWidget("mb").selected) {
                    switch (this.selectedIndex) {
                        case 0:
                            // The starting car slot is chosen before the granted car is added;
                            // prompt 145 then names the gift through its catalogue text id.
                            RaceGame.getInstance().options.currentCar = 0;
                            RaceGame.getInstance().options.addCar((byte) 1);
                            this.showPrompt(this.formatString(145, getString(RaceGame.getInstance().carSprites[1][1])), (byte) 0);
                            break;
                        case 1:
                            RaceGame.getInstance().options.addItem((short) 28);
                            this.showPrompt(this.formatString(145, getString(RaceGame.getInstance().toolSprites[28][1])), (byte) 0);
                            break;
                        case 2:
                            RaceGame.getInstance().options.addItem((short) 33);
                            this.showPrompt(this.formatString(145, getString(RaceGame.getInstance().toolSprites[33][1])), (byte) 0);
                            break;
                        case 3:
                            RaceGame.getInstance().options.addItem((short) 38);
                            this.showPrompt(this.formatString(145, getString(RaceGame.getInstance().toolSprites[38][1])), (byte) 0);
                            break;
                        case 4:
                            this.showPrompt(getString(171), (byte) 1);
                    }
                } else if ((this.isSet(196640))) {
                    ++this.selectedIndex;
                    if (this.selectedIndex < 5) {
                        RaceGame.getInstance().options.save();
                        this.hidePrompt();
                    } else if (this.selectedIndex == 5) {
                        RaceGame.getInstance().options.firstRun = false;
                        RaceGame.getInstance().options.save();
                        if (this.isPromptConfirmed()) {
                            this.pendingAction = -2;
                            this.garageIndex = RaceGame.getInstance().options.currentCar;
                            this.closeGameMenu((byte) 10);
                        } else {
                            this.setState((byte) 1);
                        }

                        this.hidePrompt();
                    }
                } else if (this.isSet(16400) && this.promptType == 1) {
                    this.selectButton("mb", 0);
                } else if (this.isSet(32832) && this.promptType == 1) {
                    this.selectButton("mb", 1);
                }
                break;
            case 21:
                this.scrollTrophies(keys);
                break;
            case 22:
                this.updateLoading(keys);
                break;
            case 23:
                this.updateSelection(keys);
                break;
            case 24:
                this.updateScore(keys);
                break;
            case 100:
            case 102:
            case 103:
                this.handleKeyInput(keys);
                break;
            case 101:
                this.updateToolShop(keys);
                break;
            default:
                break;
        }

        // When UnlockManager.update reports a change, the gold label is refreshed and the options
        // are saved at once.
        if (UnlockManager.getInstance().update(keys)) {
            this.setGoldText(RaceGame.getInstance().options.gold);
            RaceGame.getInstance().options.save();
        }

        SpriteCache.getInstance().update(keys);
    }

    /**
     * Switches screens. The old screen's cursor is pushed when moving to a higher-numbered state
     * and popped when moving back to a lower one; any other move starts the new screen at 0. For
     * example, the main menu (1) with cursor 3 moving to state 15 pushes 3, and Back from 15 to 1
     * pops it, so the cursor is on 3 again.
     */
    public final void setState(byte newState) {
        // Moves from the ready screen (14) to 15 or 101 push nothing, so those screens start at 0
        // and leave the stack unchanged.
        if (this.stateCode < newState && (this.stateCode != 14 || newState != 15 && newState != 101)) {
            this.stateStack[this.stateStack[0] + 1] = this.selectedIndex;
            ++this.stateStack[0];
        }

        // The cursor is reset instead of popped when the stack is empty, when the move is not
        // downward, or on the 15 → 14 return, which matches the 14 → 15 move that pushed nothing.
        if (this.stateStack[0] == 0 || this.stateCode <= newState || this.stateCode == 15 && newState == 14) {
            this.selectedIndex = 0;
        } else {
            // stateStack[0] holds the depth and the saved cursors sit at indices 1..depth, so the
            // 8-byte array can hold up to seven of them.
            this.selectedIndex = this.stateStack[this.stateStack[0]];
            --this.stateStack[0];
        }

        // States without a case, such as 20, 102, and the -1 used by handleGameMenu, change
        // stateCode without drawing a screen.
        switch (newState) {
            case 0:
                this.showCoverItem();
                break;
            case 1:
                this.showGameMenu2();
                break;
            case 2:
                this.showConfigScreen();
                break;
            case 3:
                this.showHelpScreen();
                break;
            case 4:
                this.showCreditsScreen();
                break;
            case 5:
                this.showAreaScreen();
                break;
            case 6:
                this.showShopMenu();
                break;
            case 7:
                this.showArmorMenu();
                break;
            case 8:
                this.showGarage();
                break;
            case 9:
                this.showToolScreen();
                break;
            case 10:
                this.showUpScreen();
                break;
            case 11:
                this.showCupScreen();
                break;
            case 12:
                this.fillTrackStats();
                break;
            case 13:
                this.showFreeScreen();
                break;
            case 14:
                this.showReadyScreen();
                break;
            case 15:
                this.showGameMenu();
                break;
            case 16:
                this.showGarageScreen();
                break;
            case 17:
                this.showToolPicker();
                break;
            case 18:
                this.showMRcdScreen();
                break;
            case 19:
                this.showTRcdScreen();
                break;
            default:
                break;
            case 21:
                this.showTrophyScreen();
                break;
            case 22:
                this.showTrackScreen();
                break;
            case 23:
                this.showStartScreen();
                break;
            case 24:
                this.showLoadingScore();
                break;
            case 100:
                this.showHelpPage();
                break;
            case 101:
                this.showToolShop();
                break;
            case 103:
                this.showIntroPage();
        }

        // Assigned last, so the show method and the stack tests above still see the previous
        // state.
        this.stateCode = newState;
    }

    /**
     * Cover menu. The 20500 and 41280 keys step through coverIds with wrap-around and swap the st1
     * picture; confirm runs the entry's action. RaceGame mode 1 inserts three online entries at
     * positions 1..3, so each later action sits three positions higher than in the other layout.
     */
    private void handleCoverKeys(int keys) {
        if ((this.isSet(20500))) {
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = (byte) (this.coverIds.length - 1);
            }

            // The st1 frame is the entry's id from coverIds, so the picture follows the cursor.
            this.findWidget("cover").getChild("st1").setFrame(0, this.coverIds[this.selectedIndex]);
        } else if ((this.isSet(41280))) {
            ++this.selectedIndex;
            if (this.selectedIndex >= this.coverIds.length) {
                this.selectedIndex = 0;
            }

            this.findWidget("cover").getChild("st1").setFrame(0, this.coverIds[this.selectedIndex]);
        } else if ((this.isSet(196640))) {
            // Both switch layouts must stay in step with the two coverIds lists in showCoverItem:
            // nine entries in mode 1, six otherwise.
            if (RaceGame.getInstance().mode == 1) {
                switch (this.selectedIndex) {
                    case 0:
                        // On a first run the menus hand over to RaceGame state 13 instead of
                        // opening the main menu.
                        if (RaceGame.getInstance().options.firstRun) {
                            this.setSpriteActive("cover", false);
                            RaceGame.getInstance().setState((byte) 13);
                        } else {
                            this.closeCover((byte) 1);
                        }
                        break;
                    case 1:
                        this.closeCover((byte) 22);
                        break;
                    case 2:
                        // Opens forum page 10 through the online helper and stays on the cover.
                        this.qqForum.enterPage(10);
                        break;
                    case 3:
                        // Opens the waiting score screen (state 24) and requests rank data with
                        // this screen as the callback; updateScore fills the list once busy is
                        // set.
                        this.closeCover((byte) 24);
                        this.qqForum.getRankData(3, this);
                        break;
                    case 4:
                        this.closeCover((byte) 2);
                        break;
                    case 5:
                        this.closeCover((byte) 3);
                        break;
                    case 6:
                        this.closeCover((byte) 4);
                        break;
                    case 7:
                        // Opens the URL returned by BaseScreen.getToken().
                        GameCanvas.getInstance().openUrl(BaseScreen.getToken());
                        break;
                    case 8:
                        // Leaves the menus through RaceGame state 4.
                        RaceGame.getInstance().setState((byte) 4);
                }
            } else {
                switch (this.selectedIndex) {
                    case 0:
                        if (RaceGame.getInstance().options.firstRun) {
                            this.setSpriteActive("cover", false);
                            RaceGame.getInstance().setState((byte) 13);
                        } else {
                            this.closeCover((byte) 1);
                        }
                        break;
                    case 1:
                        this.closeCover((byte) 2);
                        break;
                    case 2:
                        this.closeCover((byte) 3);
                        break;
                    case 3:
                        this.closeCover((byte) 4);
                        break;
                    case 4:
                        GameCanvas.getInstance().openUrl(BaseScreen.getToken());
                        break;
                    case 5:
                        RaceGame.getInstance().setState((byte) 4);
                }
            }
        }

    }

    /**
     * Main menu. On a first run it jumps to the gift sequence. Otherwise it shows at most one
     * queued notice per call and then handles the button grid. 16400 and 32832 step by one with
     * wrap, 4100 and 8448 jump by two within the same column, Back asks before returning to the
     * cover, and confirm opens the chosen flow.
     */
    private void handleMenuKeys(int keys) {
        if (RaceGame.getInstance().options.firstRun) {
            this.setState((byte) 20);
        } else {
            // progressFlag drives a chain of notices, one per dismissal: 0 shows 173 and becomes
            // -2, -2 shows 172 and becomes -1, and -3 shows 246 and becomes -1. Each test requires
            // that no prompt is open, so each notice waits until the previous one closes.
            if (RaceGame.getInstance().options.progressFlag == 0 && !this.findWidget("mb").selected) {
                RaceGame.getInstance().options.progressFlag = -2;
                this.showPrompt(getString(173), (byte) 0);
            } else if (RaceGame.getInstance().options.progressFlag == -2 && !this.findWidget("mb").selected) {
                RaceGame.getInstance().options.progressFlag = -1;
                this.showPrompt(getString(172), (byte) 0);
            } else if (RaceGame.getInstance().options.progressFlag == -3 && !this.findWidget("mb").selected) {
                RaceGame.getInstance().options.progressFlag = -1;
                this.showPrompt(getString(246), (byte) 0);
            } else if (this.hasPendingAction && RaceGame.getInstance().options.isUnlocked(0) && !this.findWidget("mb").selected) {
                this.hasPendingAction = false;
                this.showPrompt(getString(256), (byte) 0);
            }

            ElementGroup menu = this.findWidget("gameMenu");
            // Counts the buttons of type 1. Outside RaceGame mode 1, showGameMenu2 hides bt5, so
            // one button fewer is in the cursor range.
            int itemCount = RaceGame.getInstance().mode == 1 ? (int) menu.getTypeCount(1) : menu.getTypeCount(1) - 1;
            // While a plain notice (promptType 0) is open these keys are ignored; with a yes/no
            // prompt they pick one of its buttons.
            if ((this.isSet(16400)) && (!this.findWidget("mb").selected || this.promptType != 0)) {
                if (this.findWidget("mb").selected && this.promptType == 1) {
                    this.selectButton("mb", 0);
                } else {
                    --this.selectedIndex;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = (byte) (itemCount - 1);
                    }

                    this.selectButton("gameMenu", this.selectedIndex);
                    // Each menu entry's description is string 56 + index.
                    menu.getChild("ta0").updateText(getString(56 + this.selectedIndex));
                }
            } else if ((this.isSet(32832)) && (!this.findWidget("mb").selected || this.promptType != 0)) {
                if (this.findWidget("mb").selected && this.promptType == 1) {
                    this.selectButton("mb", 1);
                } else {
                    ++this.selectedIndex;
                    if (this.selectedIndex == itemCount) {
                        this.selectedIndex = 0;
                    }

                    this.selectButton("gameMenu", this.selectedIndex);
                    menu.getChild("ta0").updateText(getString(56 + this.selectedIndex));
                }
            } else if ((this.isSet(4100)) && !this.findWidget("mb").selected) {
                if (this.findWidget("mb").selected && this.promptType == 1) {
                    this.selectButton("mb", 1);
                } else {
                    // Column jump back. From index 2 or more, subtract 2. From 1, go to 5 when the
                    // count is even or 3 when it is odd. From 0, go to the last index of the same
                    // column. With 5 items: 0 → 4, 1 → 3, 4 → 2.
                    if (this.selectedIndex > 1) {
                        this.selectedIndex -= 2;
                    } else if (this.selectedIndex == 1) {
                        this.selectedIndex += 2;
                        this.selectedIndex = (byte) (itemCount % 2 == 0 ? 5 : 3);
                    } else if (this.selectedIndex == 0) {
                        this.selectedIndex = (byte) (itemCount % 2 == 0 ? itemCount - 2 : itemCount - 1);
                    }

                    this.selectButton("gameMenu", this.selectedIndex);
                    menu.getChild("ta0").updateText(getString(56 + this.selectedIndex));
                }
            } else if ((this.isSet(8448)) && !this.findWidget("mb").selected) {
                if (this.findWidget("mb").selected && this.promptType == 1) {
                    this.selectButton("mb", 1);
                } else {
                    // Column jump forward. Adding 2 past the end falls back to index % 2, the top
                    // of the same column; with 5 items, 3 → 5 → 1.
                    this.selectedIndex += 2;
                    if (((int) this.selectedIndex) >= itemCount) {
                        this.selectedIndex %= 2;
                    }

                    this.selectButton("gameMenu", this.selectedIndex);
                    menu.getChild("ta0").updateText(getString(56 + this.selectedIndex));
                }
            } else {
                // Back toggles the return question. It closes an open yes/no prompt, and otherwise
                // opens that question as a yes/no prompt; the return stops any other key handling
                // for this call.
                if ((this.isSet(786432)) && (!this.findWidget("mb").selected || this.promptType != 0)) {
                    if (this.findWidget("mb").selected) {
                        this.hidePrompt();
                    } else {
                        // The question is a literal text rather than a resource string.
                        this.showPrompt("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", (byte) 1);
                    }

                    return;
                }

                // Confirm on a plain notice only closes it. On the return question, a yes closes
                // the menu to the cover (state 0), and either answer hides the prompt.
                if ((this.isSet(196640))) {
                    if (this.findWidget("mb").selected) {
                        if (this.promptType == 0) {
                            this.hidePrompt();
                        } else {
                            if (this.isPromptConfirmed()) {
                                this.closeGameMenu((byte) 0);
                            }

                            this.hidePrompt();
                        }
                    } else {
                        // Each entry sets the flow value that its later screens rely on. Entry 0
                        // is the cup race through the area screen (pendingAction 1, area 0). Entry
                        // 1 is the free race (pendingAction 2, needs unlock 0). Entry 2 is the
                        // garage menu (pendingAction -1). Entry 3 is state 15 (needs unlock 0),
                        // entry 4 is state 6, and entry 5 is the shop (101), present only in mode
                        // 1.
                        switch (this.selectedIndex) {
                            case 0:
                                this.pendingAction = 1;
                                this.mode = 0;
                                this.closeGameMenu((byte) 5);
                                break;
                            case 1:
                                if (RaceGame.getInstance().options.isUnlocked(0)) {
                                    this.pendingAction = 2;
                                    this.mode = 0;
                                    this.closeGameMenu((byte) 5);
                                } else {
                                    this.showPrompt(getString(174), (byte) 0);
                                }
                                break;
                            case 2:
                                this.pendingAction = -1;
                                this.closeGameMenu((byte) 7);
                                break;
                            case 3:
                                if (RaceGame.getInstance().options.isUnlocked(0)) {
                                    this.closeGameMenu((byte) 15);
                                } else {
                                    this.showPrompt(getString(248), (byte) 0);
                                }
                                break;
                            case 4:
                                this.closeGameMenu((byte) 6);
                                break;
                            case 5:
                                this.closeGameMenu((byte) 101);
                        }
                    }
                }
            }
        }

    }

    /**
     * Settings screen. Here 4100 and 8448 move between rows with wrap, and 16400 and 32832 change
     * the row's value: volume and graphics level move down or up, and the two-state rows toggle
     * with either key. Each change relabels its row from the static text tables and marks the
     * settings dirty; Back saves once and returns to the cover.
     */
    private void handleConfigKeys(int keys) {
        if ((this.isSet(4100))) {
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = (byte) (this.findWidget("config").getTypeCount(1) - 1);
            }

            this.selectButton("config", this.selectedIndex);
        } else if ((this.isSet(8448))) {
            ++this.selectedIndex;
            if (this.selectedIndex == this.findWidget("config").getTypeCount(1)) {
                this.selectedIndex = 0;
            }

            this.selectButton("config", this.selectedIndex);
        } else if ((this.isSet(16400))) {
            this.actionPending = true;
            switch (this.selectedIndex) {
                case 0:
                    RaceGame.getInstance().decreaseVolume();
                    // The label is read back from RaceGame after the call, so it shows the value
                    // RaceGame now holds.
                    this.findWidget("config").getChild("st8").setText(getString(configLabelsA[RaceGame.getInstance().volume]));
                    break;
                case 1:
                    RaceGame.getInstance().toggleSoundFx();
                    this.findWidget("config").getChild("st9").setText(getString(choiceTextIds[RaceGame.getInstance().soundFx]));
                    break;
                case 2:
                    RaceGame.getInstance().toggleVibrate();
                    this.findWidget("config").getChild("st10").setText(getString(choiceTextIds[RaceGame.getInstance().vibrate]));
                    break;
                case 3:
                    RaceGame.getInstance().previousGraphicsLevel();
                    this.findWidget("config").getChild("st11").setText(getString(categoryCodes[RaceGame.getInstance().graphicsLevel]));
                    break;
                case 4:
                    RaceGame.getInstance().toggleAutoSave();
                    this.findWidget("config").getChild("st12").setText(getString(choiceTextIds[RaceGame.getInstance().autoSave]));
                    break;
                case 5:
                    RaceGame.getInstance().toggleSkipIntro();
                    this.findWidget("config").getChild("st13").setText(getString(choiceTextIds[RaceGame.getInstance().skipIntro]));
                    break;
                // Rows past 5 hold no setting, and pressing a value key on them clears the dirty
                // flag.
                default:
                    this.actionPending = false;
            }
        } else if ((this.isSet(32832))) {
            this.actionPending = true;
            switch (this.selectedIndex) {
                case 0:
                    RaceGame.getInstance().increaseVolume();
                    this.findWidget("config").getChild("st8").setText(getString(configLabelsA[RaceGame.getInstance().volume]));
                    break;
                case 1:
                    RaceGame.getInstance().toggleSoundFx();
                    this.findWidget("config").getChild("st9").setText(getString(choiceTextIds[RaceGame.getInstance().soundFx]));
                    break;
                case 2:
                    RaceGame.getInstance().toggleVibrate();
                    this.findWidget("config").getChild("st10").setText(getString(choiceTextIds[RaceGame.getInstance().vibrate]));
                    break;
                case 3:
                    RaceGame.getInstance().cycleGraphicsLevel();
                    this.findWidget("config").getChild("st11").setText(getString(categoryCodes[RaceGame.getInstance().graphicsLevel]));
                    break;
                case 4:
                    RaceGame.getInstance().toggleAutoSave();
                    this.findWidget("config").getChild("st12").setText(getString(choiceTextIds[RaceGame.getInstance().autoSave]));
                    break;
                case 5:
                    RaceGame.getInstance().toggleSkipIntro();
                    this.findWidget("config").getChild("st13").setText(getString(choiceTextIds[RaceGame.getInstance().skipIntro]));
                    break;
                default:
                    this.actionPending = false;
            }
        } else if ((this.isSet(786432))) {
            // Settings are saved only when a change is pending.
            if (this.actionPending) {
                this.actionPending = false;
                RaceGame.getInstance().saveSettings();
            }

            this.closeConfig((byte) 0);
        }

    }

    /**
     * Help screen (state 3): only Back is handled, and it returns to the cover.
     */
    private void handleStateSeven(int keys) {
        if ((this.isSet(786432))) {
            this.closeHelp((byte) 0);
        }

    }

    /**
     * Credits screen (state 4): Back returns to the cover, the same as state 3.
     */
    private void handleStateEight(int keys) {
        if ((this.isSet(786432))) {
            this.closeHelp((byte) 0);
        }

    }

    /**
     * Owned-car garage (state 8). Stepping the cursor stops the old model, then refreshes the
     * name, price, position label and four gauges from options.getCar(index) and places the new
     * model for the effect layer to follow. Confirm makes the car current for flows 1..3 or opens
     * its upgrades for flow -2. Back goes to the garage menu (7) for negative flows, otherwise to
     * the ready screen.
     */
    private void handleGarageKeys(int keys) {
        if ((this.isSet(20500))) {
            // The model being left is stopped before the index changes.
            RaceGame.getInstance().options.getCar(this.selectedIndex).stop();
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = (byte) (RaceGame.getInstance().options.carCount - 1);
            }

            ElementGroup garage = this.findWidget("garage");
            // st21 marks the owned car that is currently selected for racing.
            if (this.selectedIndex == RaceGame.getInstance().options.currentCar) {
                garage.getChild("st21").selected = true;
            } else {
                garage.getChild("st21").selected = false;
            }

            // The name row frame is 94 - modelId, the formula every car screen here uses.
            this.setRowValue(garage.getChild("st2").getChild(0), 94 - RaceGame.getInstance().options.getCar(this.selectedIndex).modelId);
            garage.getChild("st18").setLabel(13, "" + RaceGame.getInstance().options.getCar(this.selectedIndex).price, 6, 8);
            // Position label, such as 2/5 when the cursor is on the second of five owned cars.
            garage.getChild("st20").setLabel(13, this.selectedIndex + 1 + "/" + RaceGame.getInstance().options.carCount, 6, 8);
            ((Gauge) garage.getChild("gu0")).setValue(RaceGame.getInstance().options.getCar(this.selectedIndex).getTopSpeed());
            ((Gauge) garage.getChild("gu1")).setValue(RaceGame.getInstance().options.getCar(this.selectedIndex).getAcceleration());
            ((Gauge) garage.getChild("gu2")).setValue(RaceGame.getInstance().options.getCar(this.selectedIndex).getHandling());
            ((Gauge) garage.getChild("gu3")).setValue(RaceGame.getInstance().options.getCar(this.selectedIndex).getBraking());
            CarModel2 vehicle = RaceGame.getInstance().options.getCar(this.selectedIndex);
            // Every car shown here goes through prepare, placement at z -2.5, updateTransform and
            // applyTurn, in that order, before the effect layer follows it.
            vehicle.prepare();
            vehicle.actor.position.set(0.0F, 0.0F, -2.5F);
            vehicle.actor.updateTransform();
            vehicle.applyTurn();
            RaceGame.getInstance().effectLayer.follow(vehicle);
        } else if ((this.isSet(41280))) {
            RaceGame.getInstance().options.getCar(this.selectedIndex).stop();
            ++this.selectedIndex;
            if (this.selectedIndex >= RaceGame.getInstance().options.carCount) {
                this.selectedIndex = 0;
            }

            ElementGroup garage = this.findWidget("garage");
            if (this.selectedIndex == RaceGame.getInstance().options.currentCar) {
                garage.getChild("st21").selected = true;
            } else {
                garage.getChild("st21").selected = false;
            }

            this.setRowValue(garage.getChild("st2").getChild(0), 94 - RaceGame.getInstance().options.getCar(this.selectedIndex).modelId);
            garage.getChild("st18").setLabel(13, "" + RaceGame.getInstance().options.getCar(this.selectedIndex).price, 6, 8);
            garage.getChild("st20").setLabel(13, this.selectedIndex + 1 + "/" + RaceGame.getInstance().options.carCount, 6, 8);
            ((Gauge) garage.getChild("gu0")).setValue(RaceGame.getInstance().options.getCar(this.selectedIndex).getTopSpeed());
            ((Gauge) garage.getChild("gu1")).setValue(RaceGame.getInstance().options.getCar(this.selectedIndex).getAcceleration());
            ((Gauge) garage.getChild("gu2")).setValue(RaceGame.getInstance().options.getCar(this.selectedIndex).getHandling());
            ((Gauge) garage.getChild("gu3")).setValue(RaceGame.getInstance().options.getCar(this.selectedIndex).getBraking());
            CarModel2 vehicle = RaceGame.getInstance().options.getCar(this.selectedIndex);
            vehicle.prepare();
            vehicle.actor.position.set(0.0F, 0.0F, -2.5F);
            vehicle.actor.updateTransform();
            vehicle.applyTurn();
            RaceGame.getInstance().effectLayer.follow(vehicle);
        } else if ((this.isSet(786432))) {
            RaceGame.getInstance().options.getCar(this.selectedIndex).stop();
            // Negative flows came from the garage menu and return to it; positive flows came from
            // the ready screen and return there.
            if (this.pendingAction < 0) {
                this.setScoreValue(68);
                this.closeGarage((byte) 7);
            } else {
                this.setScoreValue(68);
                this.closeGarage((byte) 14);
            }
        } else if ((this.isSet(196640))) {
            // Makes this car the racing car and saves the choice at once.
            if (this.pendingAction > 0) {
                RaceGame.getInstance().options.currentCar = this.selectedIndex;
                this.findWidget("garage").getChild("st21").selected = true;
                RaceGame.getInstance().options.save();
            } else if (this.pendingAction == -2) {
                RaceGame.getInstance().options.getCar(this.selectedIndex).stop();
                this.garageIndex = this.selectedIndex;
                this.closeGarage((byte) 10);
            }
        }

        // Camera tilt and distance are reapplied on every call, whichever key was handled.
        this.camera.setTilt(this.barMode);
        this.camera.setDistance(this.barStep * MathUtil.cos(this.barMode));
    }

    /**
     * Handles upgrade menu input and scrolling functionality.
     * Manages item selection, list scrolling and part installation.
     */
    private void handleUpgradeInput(int delta) {
        // The argument is added to the inherited extent counter while a part installs (menuCursor
        // 2). The gauge runs to 3000; then the finish prompt opens, and confirming it applies the
        // item.
        ElementGroup root = findWidget("up");
        // Move up
        if (isSet(16400) && selectedIndex > 0
                && menuCursor != 2 && !findWidget("mb").selected) {
            // Moving up is refused at row 0, while a part installs, and while a prompt is open.
            selectedIndex--;

            // Scroll view up if cursor is at top
            if (selectedIndex < scrollOffset)
                scrollOffset--;

            // On the category list only the category name (string 90 + index) changes; the rows
            // stay as they are.
            if (menuCursor == 0)
                root.getChild("st15").setText(getString(90 + selectedIndex));
            else if (pageCursor > 0) {
                // With row 0 pinned to the installed part, the cursor is kept off visible row 0
                // while the list is scrolled, because that row always shows slotIds[0] rather than
                // slotIds[scrollOffset].
                if (selectedIndex - scrollOffset == 0 && scrollOffset >= 1) {
                    scrollOffset--;
                }
                int i = 0;
                // Row 0 (st5) shows the installed part straight from toolSprites. Rows 1..4
                // (st6..st9) show inventory entries slotIds[i + scrollOffset] through getItemData,
                // and rows past count are blanked with -1.
                root.getChild("st5").setFrame(0,
                        RaceGame.getInstance().toolSprites[slotIds[0]][8]);
                for (i++; i < count && i != 5; i++) {
                    root.getChild("st" + (i + 5)).setFrame(0,
                            RaceGame.getInstance().options.getItemData(slotIds[i + scrollOffset], 8));
                }
                for (; i < 5; i++)
                    root.getChild("st" + (i + 5)).setFrame(0, -1);
                // Index 0 is the installed part and is shown without comparison; other rows are
                // compared against it by showItemStats.
                if (selectedIndex == 0)
                    showSlotPanel(slotIds[selectedIndex]);
                else
                    showItemStats(slotIds[selectedIndex]);
            } else {
                // Grip category: there is no pinned row, so all five rows scroll.
                int i = 0;
                root.getChild("st5").setFrame(0,
                        RaceGame.getInstance().options.getItemData(slotIds[0 + scrollOffset], 8));
                for (i++; i < count && i != 5; i++) {
                    root.getChild("st" + (i + 5)).setFrame(0,
                            RaceGame.getInstance().options.getItemData(slotIds[i + scrollOffset], 8));
                }
                for (; i < 5; i++)
                    root.getChild("st" + (i + 5)).setFrame(0, -1);
                showItemStats(slotIds[selectedIndex]);
            }
            // The highlight index is relative to the scroll window.
            selectButton("up", selectedIndex - scrollOffset);
        }
        // Move down
        else if (isSet(32832)
                && selectedIndex < count - 1 && menuCursor != 2
                && !findWidget("mb").selected) {
            // Down stops at the last row. The window scrolls when the cursor would land on visible
            // row 5, one past the five rows; with count 8 and scrollOffset 0, moving the cursor
            // from 4 to 5 makes scrollOffset 1.
            selectedIndex++;

            // Scroll view down if cursor is at bottom
            if (selectedIndex - scrollOffset == 5)
                scrollOffset++;

            selectButton("up", selectedIndex - scrollOffset);
            if (menuCursor == 0)
                root.getChild("st15").setText(getString(90 + selectedIndex));
            else if (pageCursor > 0) {
                int i = 0;
                root.getChild("st5").setFrame(0,
                        RaceGame.getInstance().toolSprites[slotIds[0]][8]);
                for (i++; i < count && i != 5; i++) {
                    root.getChild("st" + (i + 5)).setFrame(0,
                            RaceGame.getInstance().options.getItemData(slotIds[i + scrollOffset], 8));
                }
                for (; i < 5; i++)
                    root.getChild("st" + (i + 5)).setFrame(0, -1);
                if (selectedIndex == 0)
                    showSlotPanel(slotIds[selectedIndex]);
                else
                    showItemStats(slotIds[selectedIndex]);
            } else {
                int i = 0;
                root.getChild("st5").setFrame(0,
                        RaceGame.getInstance().options.getItemData(slotIds[0 + scrollOffset], 8));
                for (i++; i < count && i != 5; i++) {
                    root.getChild("st" + (i + 5)).setFrame(0,
                            RaceGame.getInstance().options.getItemData(slotIds[i + scrollOffset], 8));
                }
                for (; i < 5; i++)
                    root.getChild("st" + (i + 5)).setFrame(0, -1);
                showItemStats(slotIds[selectedIndex]);
            }
        }

        // Back
        else if (isSet(786432) && !findWidget("mb").selected) {
            // Leave the upgrade screen
            if (menuCursor == 0) {
                // Leaving the upgrade screen releases the model shown for garageIndex.
                CarModel2 model;
                (model = RaceGame.getInstance().options.getCar(garageIndex)).release();

                // Flows 1..3 return to the ready screen and flow -2 to the garage; the options are
                // saved once if an item was installed.
                if (pendingAction > 0)
                    closeUp((byte) 14);
                else if (pendingAction == -2)
                    closeUp((byte) 8);

                if (actionPending) {
                    actionPending = false;
                    RaceGame.getInstance().options.save();
                }
            }
            // Item list -> category list
            else if (menuCursor == 1) {
                // Back from an item list restores the four category rows (frames 201..204), clears
                // the stats, and resets count, cursor, scroll and pageCursor to the category view.
                for (int i = 5; i < 9; i++)
                    root.getChild("st" + i).setFrame(0, 196 + i);
                root.getChild("st9").setFrame(0, -1);
                showItemStats((short) -1);

                root.getChild("ta0").updateText(getString(0));
                root.getChild("st15").color = 0xBD9168;
                root.getChild("st15").setText(getString(90));
                root.getChild("st23").selected = false;

                count = 4;
                menuCursor = 0;
                selectedIndex = 0;
                scrollOffset = 0;
                pageCursor = 0;
                selectButton("up", (int) selectedIndex);
            }
        }

        // Confirm
        else if (isSet(196640)) {
            // Category list -> item list
            if (menuCursor == 0 && !findWidget("mb").selected) {
                // Opens the item list of the chosen category. populateList resets the cursor and
                // scroll, and the install gauge is prepared with range 3000 and value 0.
                menuCursor = 1;
                pageCursor = selectedIndex;
                populateList();
                ((Gauge) root.getChild("gu0")).maxValue = 3000;
                ((Gauge) root.getChild("gu0")).setValue(0);
            }

            // Item list -> start installing
            else if (menuCursor == 1 && !findWidget("mb").selected) {

                // Nothing to select
                if (slotIds == null)
                    return;

                // Row 0 of a part category is the part already installed, so selecting it shows
                // prompt 257 instead of installing.
                if (pageCursor > 0 && selectedIndex == 0) {
                    showPrompt(getString(257), (byte) 0);
                    return;
                }

                // Shows the install widgets and starts the timed install: extent restarts at 0,
                // and menuCursor 2 disables the cursor keys.
                root.getChild("st17").selected = true;
                root.getChild("st18").selected = true;
                root.getChild("st19").selected = true;
                root.getChild("st20").selected = true;
                root.getChild("st21").selected = true;
                root.getChild("st22").selected = true;
                root.getChild("gu0").selected = true;

                extent = 0;
                menuCursor = 2;
                actionPending = true;
            }

            // Close the message box and apply the item
            else if (findWidget("mb").selected) {
                // Reached when the install-finished prompt, or the row-0 notice, is confirmed. For
                // row 0 of a part category nothing is applied.
                hidePrompt();

                if (pageCursor > 0 && selectedIndex == 0)
                    return;
                root.getChild("st17").selected = false;
                root.getChild("st18").selected = false;
                root.getChild("st19").selected = false;
                root.getChild("st20").selected = false;

                CarModel2 model = RaceGame.getInstance().options.getCar(garageIndex);

                // Installs by category. Grip items are consumed: gripRow takes the item's row id
                // and the item leaves the inventory. Part categories swap: the new row replaces
                // frontRow, frontLeftRow or rearRow, and the old row goes back into the inventory,
                // so the item count stays the same.
                switch (pageCursor) {
                case 0:
                    model.gripRow = RaceGame.getInstance().options.getItemData(slotIds[selectedIndex], 0);
                    model.refreshGrip();
                    RaceGame.getInstance().options.removeItem(slotIds[selectedIndex]);
                    break;
                case 1: {
                    short oldSusp = model.frontRow;
                    model.frontRow = RaceGame.getInstance().options.getItemData(slotIds[selectedIndex], 0);
                    RaceGame.getInstance().options.removeItem(slotIds[selectedIndex]);
                    RaceGame.getInstance().options.addItem(oldSusp);
                    break;
                }
                case 2: {
                    short oldBrakes = model.frontLeftRow;
                    model.frontLeftRow = RaceGame.getInstance().options.getItemData(slotIds[selectedIndex], 0);
                    RaceGame.getInstance().options.removeItem(slotIds[selectedIndex]);
                    RaceGame.getInstance().options.addItem(oldBrakes);
                    break;
                }
                case 3: {
                    short oldTires = model.rearRow;
                    model.rearRow = RaceGame.getInstance().options.getItemData(slotIds[selectedIndex], 0);
                    RaceGame.getInstance().options.removeItem(slotIds[selectedIndex]);
                    RaceGame.getInstance().options.addItem(oldTires);
                    break;
                }
                default:
                    break;
                }
                // Rebuilds the list so the swapped part and the changed inventory are shown, with
                // the cursor back at 0.
                populateList();
            }
        }

        // The gauge shows extent before this call's addition, the end test uses that same value,
        // and only then is the argument added.
        if (menuCursor == 2) {
            // Set progress bar value
            ((Gauge) root.getChild("gu0")).setValue((int) extent);
            // Passing 3000 ends the install: the cursor keys work again, the install widgets hide,
            // and prompt 247 opens.
            if (extent > 3000) {
                menuCursor = 1;

                root.getChild("st21").selected = false;
                root.getChild("st22").selected = false;
                root.getChild("gu0").selected = false;
                showPrompt(getString(247), (byte) 0);
            }
            // extent is inherited; this method is what advances it while menuCursor is 2.
            extent += delta;
        }

        // Camera tilt and distance are reapplied on every call.
        camera.setTilt(barMode);
        camera.setDistance(barStep * MathUtil.cos(barMode));
    }

    /**
     * Handles input for the main game menu.
     * Manages navigation between the four menu options.
     */
    private void handleGameMenu(int delta) {
        // Description text ids of the menu items
        short[] options = { 100, 101, 102, 255 };

        // Reference to the main menu UI
        ElementGroup root = findWidget("gameMenu");

        // Move to previous option (wrap to end if at top)
        if (isSet(16400)) {
            // Up and down walk all four entries in order with wrap; going up from 0 gives 3.
            selectedIndex--;
            if (selectedIndex < 0)
                selectedIndex = 3;

            // Update selection highlight
            selectButton("gameMenu", (int) selectedIndex);

            // Update description text
            root.getChild("ta0").updateText(getString(options[selectedIndex]));
        }

        // Move to next option (wrap to beginning if at end)
        else if (isSet(32832)) {
            selectedIndex++;
            if (selectedIndex == 4)
                selectedIndex = 0;

            // Update selection highlight
            selectButton("gameMenu", (int) selectedIndex);

            // Update description text
            root.getChild("ta0").updateText(getString(options[selectedIndex]));
        }

        // Move to previous column with wrapping
        else if (isSet(4100)) {
            // Column jumps of two wrap modulo 4: 1 - 2 = -1 becomes 3, and 3 + 2 = 5 becomes 1.
            selectedIndex -= 2;
            if (selectedIndex < 0)
                selectedIndex += 4;

            // Update selection highlight
            selectButton("gameMenu", (int) selectedIndex);

            // Update description text
            root.getChild("ta0").updateText(getString(options[selectedIndex]));
        }
        // Move to next column with wrapping
        else if (isSet(8448)) {
            selectedIndex += 2;
            if (selectedIndex > 3)
                selectedIndex -= 4;

            // Update selection highlight
            selectButton("gameMenu", (int) selectedIndex);

            // Update description text
            root.getChild("ta0").updateText(getString(options[selectedIndex]));
        }

        // Back button - close main menu
        else if (isSet(786432))
            closeGameMenu((byte) 1);

        else if (isSet(196640))
            switch (selectedIndex) {
            // Entries 0..2 open the cup records (18), the track records (19) and the trophies
            // (21). Entry 3 hides the menu through setState(-1), which shows no screen, and then
            // hands over to RaceGame state 13.
            case 0:
                closeGameMenu((byte) 18);
                break;
            case 1:
                closeGameMenu((byte) 19);
                break;
            case 2:
                closeGameMenu((byte) 21);
                break;
            case 3:
                closeGameMenu((byte) -1);
                RaceGame.getInstance().setState((byte) 13);
                break;
            default:
                break;
            }
    }

    /**
     * Handles input for race records menu.
     * Allows viewing records for different modes and tracks.
     */
    private void handleRecordMenu(int delta) {
        // Move up (with wrapping)
        if (isSet(16400)) {
            // One entry per row of cupData, wrapping at both ends.
            selectedIndex--;
            if (selectedIndex < 0)
                selectedIndex = (byte) (RaceGame.getInstance().cupData.length - 1);

            // Update record display
            ElementGroup root = findWidget("MRcd");
            // Ids below 15 are regular cups, shown with frame 109 - id and name string 66 + id.
            // Higher ids use frame 374 and name 203 + id followed by string 244.
            if (selectedIndex < 15) {
                // Update mode indicator
                root.getChild("st9").setFrame(0, 109 - selectedIndex);

                // Update all tier times (indices 4-6)
                for (int i = 4; i < 7; i++) {
                    // Rows st4..st6 show cupResults[id][1..3] through format 169.
                    root.getChild("st" + i)
                            .setText(formatString(169,
                                    RaceGame.getInstance().options.cupResults[selectedIndex][i - 3]));
                }

                // Update mode name and reward
                String[] args = new String[] { getString(66 + selectedIndex),
                        "" + RaceGame.getInstance().options.prizes[selectedIndex] };
                // Format 170 takes the cup name and prizes[id].
                root.getChild("ta0").setText(formatString(170, args));
            } else {
                // Update track icon indicator
                root.getChild("st9").setFrame(0, 374);

                // Update all tier times (indices 4-6)
                for (int i = 4; i < 7; i++) {
                    root.getChild("st" + i)
                            .setText(formatString(169,
                                    RaceGame.getInstance().options.cupResults[selectedIndex][i - 3]));
                }

                // Update track name and reward
                String[] args = new String[] {
                        new StringBuffer()
                                .append(getString(203 + selectedIndex))
                                .append(getString(244)).toString(),
                        "" + RaceGame.getInstance().options.prizes[selectedIndex] };
                // The same format 170 is used for ids from 15 up, with the longer two-string name.
                root.getChild("ta0").updateText(formatString(170, args));
            }
        }
        // Move down (with wrapping)
        else if (isSet(32832)) {
            selectedIndex++;
            if (selectedIndex == RaceGame.getInstance().cupData.length)
                selectedIndex = 0;

            // Update record display
            ElementGroup root = findWidget("MRcd");
            if (selectedIndex < 15) {
                // Update mode indicator
                root.getChild("st9").setFrame(0, 109 - selectedIndex);

                // Update all tier times (indices 4-6)
                for (int i = 4; i < 7; i++) {
                    root.getChild("st" + i)
                            .setText(formatString(169,
                                    RaceGame.getInstance().options.cupResults[selectedIndex][i - 3]));
                }

                // Update mode name and reward
                String[] args = new String[] { getString(66 + selectedIndex),
                        "" + RaceGame.getInstance().options.prizes[selectedIndex] };
                root.getChild("ta0").setText(formatString(170, args));
            } else {
                // Update track icon indicator
                root.getChild("st9").setFrame(0, 374);

                // Update all tier times (indices 4-6)
                for (int i = 4; i < 7; i++) {
                    root.getChild("st" + i)
                            .setText(formatString(169,
                                    RaceGame.getInstance().options.cupResults[selectedIndex][i - 3]));
                }

                // Update track name and reward
                String[] args = new String[] {
                        new StringBuffer()
                                .append(getString(203 + selectedIndex))
                                .append(getString(244)).toString(),
                        "" + RaceGame.getInstance().options.prizes[selectedIndex] };
                root.getChild("ta0").updateText(formatString(170, args));
            }
        }

        // Back button
        else if (isSet(786432)) {
            // Back returns to the game menu (state 6).
            closeMRcd((byte) 6);
        }
    }

    /**
     * Updates track details view with current track information.
     * Shows track stats and leaderboard data.
     */
    private void refreshTrackDetails() {
        // Fills the track-record rows for area selectedIndex. bestTimes[area] holds four blocks of
        // n = trackData[area].length entries: [i] and [i + n] are two times, and [i + 2n] and [i +
        // 3n] are car model ids drawn as frame 94 - id, or left hidden when -1. For example, with
        // n = 3, track 1 uses indices 1, 4, 7 and 10.
        ElementGroup root = findWidget("TRcd");
        // The area header frame is 87 - area, the same formula as on the area screen.
        setRowValue(root.getChild("st6").getChild(0), 87 - selectedIndex);

        // Update all visible track detail rows
        int i;
        // One visible row per track, st1..stN; each row's icon frame is 73 - track.
        for (i = 0; i < RaceGame.getInstance().trackData[selectedIndex].length; i++) {
            root.getChild("st" + (i + 1)).selected = true;
            ElementGroup row;
            (row = root.getChild("st" + (i + 1)).getChild(0)).getChild("st1")
                    .setFrame(0, 73 - (i + scrollOffset));

            row.getChild("st3").setLabel(289,
                    formatTime(RaceGame.getInstance().options.bestTimes[selectedIndex][i + scrollOffset]),
                    10, 13);
            int enemy;
            if ((enemy = RaceGame.getInstance().options.bestTimes[selectedIndex][i + scrollOffset
                    + RaceGame.getInstance().trackData[selectedIndex].length * 2]) != -1)
                row.getChild("st4").setFrame(0, 94 - enemy);
            else
                row.getChild("st4").setFrame(0, enemy);

            row.getChild("st7").setLabel(289,
                    formatTime(RaceGame.getInstance().options.bestTimes[selectedIndex][i + scrollOffset
                            + RaceGame.getInstance().trackData[selectedIndex].length]),
                    10, 13);
            int car;
            if ((car = RaceGame.getInstance().options.bestTimes[selectedIndex][i + scrollOffset
                    + RaceGame.getInstance().trackData[selectedIndex].length * 3]) != -1)
                row.getChild("st8").setFrame(0, 94 - car);
            else
                row.getChild("st8").setFrame(0, car);
        }

        // Hide the unused fourth row
        if (i == 3)
            root.getChild("st" + (i + 1)).selected = false;
    }

    /**
     * Handles selection of tracks for record viewing.
     * Allows switching between available tracks.
     */
    private void handleTuneSelect(int delta) {
        // Move to previous track (wrap around if needed)
        if (isSet(16400)) {
            // The area cursor wraps over trackData, and the scroll is reset before each redraw.
            selectedIndex--;
            if (selectedIndex < 0)
                selectedIndex = (byte) (RaceGame.getInstance().trackData.length - 1);
            scrollOffset = 0;
            refreshTrackDetails();
        }

        // Move to next track (wrap around if needed)
        else if (isSet(32832)) {
            selectedIndex++;
            if (selectedIndex == RaceGame.getInstance().trackData.length)
                selectedIndex = 0;
            scrollOffset = 0;
            refreshTrackDetails();
        }

        // Back button
        else if (isSet(786432)) {
            closeTRcd((byte) 6);
        }
    }

    /**
     * Handles input for the garage/car management screen.
     * Allows browsing, selecting and purchasing cars.
     */
    private void handleGarageInput(int delta) {
        // Navigate to previous car
        if (isSet(16400)) {
            // With a yes/no prompt open, these keys pick its button instead of changing the car.
            if (findWidget("mb").selected) {
                selectButton("mb", 0);

            } else {
                // The old model is released before a new Car is built for the next catalogue
                // index; the cursor wraps over carSprites.
                car.release();
                car = null;
                selectedIndex--;
                if (selectedIndex < 0)
                    selectedIndex = (byte) (RaceGame.getInstance().carSprites.length - 1);

                car = new Car();
                car.prepare(selectedIndex);
                car.actor.position.set(0.0F, 0.0F, -2.5F);
                car.actor.updateTransform();
                car.applyTurn();
                RaceGame.getInstance().effectLayer.follow(car);
                ElementGroup root = findWidget("garage");
                setRowValue(root.getChild("st2").getChild(0), 94 - car.modelId);
                ((Gauge) root.getChild("gu0")).setValue(car.getTopSpeed());
                ((Gauge) root.getChild("gu1")).setValue(car.getAcceleration());
                ((Gauge) root.getChild("gu2")).setValue(car.getHandling());
                ((Gauge) root.getChild("gu3")).setValue(car.getBraking());
                // The shown price is the catalogue price times options.getMultiplier(), truncated
                // to int, and the purchase charges the same value; for example, 5000 × 0.8 shows
                // 4000.
                root.getChild("st24")
                        .setLabel(
                                26,
                                ""
                                        + ((int) (((Car) car).price * RaceGame.getInstance().options
                                        .getMultiplier())),
                                7,
                                9);

            }
        } else if (isSet(32832)) {
            if (findWidget("mb").selected) {
                selectButton("mb", 1);

            } else {
                // Move to next car
                car.release();
                car = null;
                selectedIndex++;
                if (selectedIndex == RaceGame.getInstance().carSprites.length)
                    selectedIndex = 0;

                car = new Car();
                car.prepare(selectedIndex);
                car.actor.position.set(0.0F, 0.0F, -2.5F);
                car.actor.updateTransform();
                car.applyTurn();
                RaceGame.getInstance().effectLayer.follow(car);
                ElementGroup root = findWidget("garage");
                setRowValue(root.getChild("st2").getChild(0), 94 - car.modelId);
                ((Gauge) root.getChild("gu0")).setValue(car.getTopSpeed());
                ((Gauge) root.getChild("gu1")).setValue(car.getAcceleration());
                ((Gauge) root.getChild("gu2")).setValue(car.getHandling());
                ((Gauge) root.getChild("gu3")).setValue(car.getBraking());
                root.getChild("st24")
                        .setLabel(
                                26,
                                ""
                                        + ((int) (((Car) car).price * RaceGame.getInstance().options
                                        .getMultiplier())),
                                7,
                                9);

            }
        }

        // Exit garage
        else if (isSet(786432)) {
            // Back with a prompt open just closes it, unless a failed purchase in mode 1 set
            // alertShown, which leaves for state 103.
            if (findWidget("mb").selected) {
                hidePrompt();
                if (alertShown) {
                    car.release();
                    car = null;
                    closeGarage((byte) 103);
                }

            } else {
                // Restores the owned-garage labels (160..162) that showGarageScreen replaced, then
                // releases the dealer car and returns to state 15.
                String[][] messages = new String[1][];
                String[] entries = new String[3];
                entries[0] = RaceGame.getInstance().getResourceString(160);
                entries[1] = RaceGame.getInstance().getResourceString(161);
                entries[2] = RaceGame.getInstance().getResourceString(162);

                messages[0] = entries;
                menuList.setLabels(messages, 68);

                car.release();
                car = null;
                closeGarage((byte) 15);

            }
        }
        // Purchase car
        else if (isSet(196640)) {
            if (findWidget("mb").selected) {
                // A confirmed purchase needs gold that covers the multiplied price, and
                // tryPurchase may still refuse it (prompt 139). On success the money is taken, the
                // last owned slot (carCount - 1) becomes current, and the options are marked
                // dirty.
                if (isPromptConfirmed()) {
                    hidePrompt();
                    if (RaceGame.getInstance().options.gold >= (int) (((Car) car).price * RaceGame.getInstance().options
                            .getMultiplier())) {
                        if (RaceGame.getInstance().options.tryPurchase(selectedIndex)) {
                            RaceGame.getInstance().options
                                    .addMoney((int) (-((Car) car).price * RaceGame.getInstance().options
                                            .getMultiplier()));
                            RaceGame.getInstance().options.currentCar = (byte) (RaceGame.getInstance().options.carCount - 1);
                            setGoldText(RaceGame.getInstance().options.gold);

                            showPrompt(getString(137), (byte) 0);
                            actionPending = true;
                        } else
                            showPrompt(getString(139), (byte) 0);

                    } else {
                        // Lack of gold in mode 1 sets alertShown, so the next cancel or Back goes
                        // to state 103.
                        if (RaceGame.getInstance().mode == 1)
                            alertShown = true;

                        showPrompt(getString(138), (byte) 0);
                    }
                } else {
                    // Declined: the prompt closes and the gold label is redrawn.
                    hidePrompt();
                    setGoldText(RaceGame.getInstance().options.gold);

                    if (alertShown) {
                        car.release();
                        car = null;
                        closeGarage((byte) 103);
                    }

                }
            } else {
                // hasTier gates the catalogue. Entries 0..2 are always offered; a later entry
                // needs an owned car of the previous catalogue index, which prompt 258 names.
                if (!hasTier(selectedIndex))
                    showPrompt(formatString(258, getString(RaceGame.getInstance().carSprites[selectedIndex - 1][1])),
                            (byte) 0);

                else
                    showPrompt(formatString(135, car.getName()), (byte) 1);
            }
        }

        // Camera tilt and distance are reapplied on every call.
        camera.setTilt(barMode);
        camera.setDistance(barStep * MathUtil.cos(barMode));
    }

    /**
     * Handles input for area selection screen.
     * Allows navigation between different areas in the game.
     */
    private void handleAreaInput(int delta) {
        // Navigate to previous area
        if (isSet(20500)) {

            // The cursor wraps over areaData. Frames 87 - area, 219 + area and 226 - area, and
            // text 62 + area, show the area.
            selectedIndex--;
            if (selectedIndex < 0)
                selectedIndex = (byte) (RaceGame.getInstance().areaData.length - 1);

            // Update area display
            ElementGroup root = findWidget("area");
            setRowValue(root.getChild("st3").getChild(0), 87 - selectedIndex);
            root.getChild("st1").setFrame(0, 219 + selectedIndex);
            root.getChild("st4").setFrame(0, 226 - selectedIndex);
            root.getChild("ta0").updateText(getString(62 + selectedIndex));
        }

        // Navigate to next area
        else if (isSet(41280)) {
            // Increment selected area with wrap-around
            selectedIndex++;
            if (selectedIndex >= RaceGame.getInstance().areaData.length)
                selectedIndex = 0;

            // Update area display
            ElementGroup root = findWidget("area");
            setRowValue(root.getChild("st3").getChild(0), 87 - selectedIndex);
            root.getChild("st1").setFrame(0, 219 + selectedIndex);
            root.getChild("st4").setFrame(0, 226 - selectedIndex);
            root.getChild("ta0").updateText(getString(62 + selectedIndex)); // description
        }

        // Go back to previous screen
        else if (isSet(786432)) {
            // Back clears the flow and returns to the main menu.
            pendingAction = 0;
            closeArea((byte) 1);
        }

        // Select current area
        else if (isSet(196640)) {
            // The cup flow stores the area and opens its cups (state 11); the free-race flow opens
            // the free-race setup (state 13).
            if (pendingAction == 1) {
                mode = selectedIndex;
                closeArea((byte) 11);

            } else if (pendingAction == 2) {
                // Switching to another area resets the saved progress values
                if (mode != selectedIndex) {
                    mode = selectedIndex;
                    carId = 0;
                    engineLevel = 0;
                    brakeLevel = 0;
                    damperB = 3;
                    initialGrip = 5;
                }
                closeArea((byte) 13);
            }
        }
    }

    /**
     * Cup screen (state 11). selectedIndex -1 is the area header (button 0), and cups 0..5 are
     * buttons 1..6, three per row, so the highlight is always selectedIndex + 1. 0x4010 (16400)
     * and 0x8040 (32832) step one cup, or change the area while the header is selected; 0x1004
     * (4100) and 0x2100 (8448) move a row. Confirm enters, resumes or explains a cup.
     */
    private void handleNavigationKey(int key) {
        if (isSet(0x1004) && !findWidget("mb").selected) {
            // A row up is three cups back, and anything below 0 lands on the header: cup 4 → cup
            // 1, and cup 1 → header.
            selectedIndex -= 3;
            if (selectedIndex < 0) {
                selectedIndex = -1;
            } else {
                short cupType = RaceGame.getInstance().areaData[mode][selectedIndex][0];
                String info;
                // A cup is open when the player level reaches column 2 and the unlock in column 7
                // is set. Open cups show the fee and reward; locked cups show the required level
                // and cup through format 54, after string 99.
                if (RaceGame.getInstance().options.level >= RaceGame.getInstance().areaData[mode][selectedIndex][2] && RaceGame.getInstance().options.isUnlocked(RaceGame.getInstance().areaData[mode][selectedIndex][7])) {
                    if (cupType < 15) {
                        if (RaceGame.getInstance().areaData[mode][selectedIndex][8] != 0) {
                            info = (new StringBuffer()).append(getString(66 + RaceGame.getInstance().areaData[mode][selectedIndex][0])).append("\\").append(formatString(261, RaceGame.getInstance().areaData[mode][selectedIndex][8] * 100)).append("\\").append(formatString(55, RaceGame.getInstance().areaData[mode][selectedIndex][1] * 100)).toString();
                        } else {
                            info = (new StringBuffer()).append(getString(66 + RaceGame.getInstance().areaData[mode][selectedIndex][0])).append('\\').append(formatString(55, RaceGame.getInstance().areaData[mode][selectedIndex][1] * 100)).toString();
                        }
                    } else {
                        info = (new StringBuffer()).append(getString(218 + mode)).append(getString(244)).append("\\").append(formatString(261, RaceGame.getInstance().areaData[mode][selectedIndex][8] * 100)).append("\\").append(formatString(55, RaceGame.getInstance().areaData[mode][selectedIndex][1] * 100)).toString();
                    }
                } else if (cupType < 15) {
                    String args[] = new String[2];
                    args[0] = (new StringBuffer()).append("").append(RaceGame.getInstance().areaData[mode][selectedIndex][2]).toString();
                    args[1] = getString(66 + RaceGame.getInstance().areaData[mode][selectedIndex][7]);
                    info = (new StringBuffer()).append(getString(66 + RaceGame.getInstance().areaData[mode][selectedIndex][0])).append(getString(99)).append('\\').append(formatString(54, args)).toString();
                } else {
                    String args[] = new String[2];
                    args[0] = (new StringBuffer()).append("").append(RaceGame.getInstance().areaData[mode][selectedIndex][2]).toString();
                    // Required cups with ids from 15 up take their names from string 218 + id -
                    // 15.
                    args[1] = getString(218 + RaceGame.getInstance().areaData[mode][selectedIndex][7] - 15);
                    info = (new StringBuffer()).append(getString(218 + mode)).append(getString(244)).append(getString(99)).append('\\').append(formatString(54, args)).toString();
                }
                findWidget("cup").getChild("ta0").updateText(info);
            }
            // The highlight is refreshed even when the cursor moved onto the header.
            selectButton("cup", selectedIndex + 1);
        } else if (isSet(0x2100) && !findWidget("mb").selected) {
            // A row down from the header goes to cup 0. Otherwise the cursor moves three ahead,
            // and the move is undone if it passes the last listed cup; the last cup of the area is
            // unlisted while the area is incomplete and garageOpen is false.
            if (selectedIndex < 0) {
                selectedIndex = 0;
            } else {
                selectedIndex += 3;
                if (!RaceGame.getInstance().options.isCompleted() && !garageOpen) {
                    if (selectedIndex >= RaceGame.getInstance().areaData[mode].length - 1) {
                        selectedIndex -= 3;
                    }
                } else if (selectedIndex >= RaceGame.getInstance().areaData[mode].length) {
                    selectedIndex -= 3;
                }
                short cupType = RaceGame.getInstance().areaData[mode][selectedIndex][0];
                String info;
                if (RaceGame.getInstance().options.level >= RaceGame.getInstance().areaData[mode][selectedIndex][2] && RaceGame.getInstance().options.isUnlocked(RaceGame.getInstance().areaData[mode][selectedIndex][7])) {
                    if (cupType < 15) {
                        if (RaceGame.getInstance().areaData[mode][selectedIndex][8] != 0) {
                            info = (new StringBuffer()).append(getString(66 + RaceGame.getInstance().areaData[mode][selectedIndex][0])).append("\\").append(formatString(261, RaceGame.getInstance().areaData[mode][selectedIndex][8] * 100)).append("\\").append(formatString(55, RaceGame.getInstance().areaData[mode][selectedIndex][1] * 100)).toString();
                        } else {
                            info = (new StringBuffer()).append(getString(66 + RaceGame.getInstance().areaData[mode][selectedIndex][0])).append('\\').append(formatString(55, RaceGame.getInstance().areaData[mode][selectedIndex][1] * 100)).toString();
                        }
                    } else {
                        info = (new StringBuffer()).append(getString(218 + mode)).append(getString(244)).append("\\").append(formatString(261, RaceGame.getInstance().areaData[mode][selectedIndex][8] * 100)).append("\\").append(formatString(55, RaceGame.getInstance().areaData[mode][selectedIndex][1] * 100)).toString();
                    }
                } else if (cupType < 15) {
                    String args[] = new String[2];
                    args[0] = (new StringBuffer()).append("").append(RaceGame.getInstance().areaData[mode][selectedIndex][2]).toString();
                    args[1] = getString(66 + RaceGame.getInstance().areaData[mode][selectedIndex][7]);
                    info = (new StringBuffer()).append(getString(66 + RaceGame.getInstance().areaData[mode][selectedIndex][0])).append(getString(99)).append('\\').append(formatString(54, args)).toString();
                } else {
                    String args[] = new String[2];
                    args[0] = (new StringBuffer()).append("").append(RaceGame.getInstance().areaData[mode][selectedIndex][2]).toString();
                    args[1] = getString(218 + RaceGame.getInstance().areaData[mode][selectedIndex][7] - 15);
                    info = (new StringBuffer()).append(getString(218 + mode)).append(getString(244)).append(getString(99)).append('\\').append(formatString(54, args)).toString();
                }
                findWidget("cup").getChild("ta0").updateText(info);
            }
            selectButton("cup", selectedIndex + 1);
        } else if (isSet(0x4010) && !findWidget("mb").selected) {
            // On the header, the area itself changes with wrap over 0..3. showCupScreen runs with
            // cursor 0, because it reads that cup's data, and the cursor then returns to the
            // header.
            if (selectedIndex < 0) {
                mode--;
                if (mode < 0) {
                    mode = 3;
                }
                selectedIndex = 0;
                showCupScreen();
                selectedIndex = -1;
                selectButton("cup", selectedIndex + 1);
                return;
            }
            selectedIndex--;
            if (selectedIndex < 0) {
                // Wrapping backwards lands on the last listed cup: length - 2 when the last cup is
                // hidden, length - 1 otherwise. Six cups with the last one hidden give 4.
                if (!RaceGame.getInstance().options.isCompleted() && !garageOpen) {
                    selectedIndex = (byte) (RaceGame.getInstance().areaData[mode].length - 1);
                } else {
                    selectedIndex = (byte) RaceGame.getInstance().areaData[mode].length;
                }
                selectedIndex--;
            }
            selectButton("cup", selectedIndex + 1);
            short cupType = RaceGame.getInstance().areaData[mode][selectedIndex][0];
            String info;
            if (RaceGame.getInstance().options.level >= RaceGame.getInstance().areaData[mode][selectedIndex][2] && RaceGame.getInstance().options.isUnlocked(RaceGame.getInstance().areaData[mode][selectedIndex][7])) {
                if (cupType < 15) {
                    if (RaceGame.getInstance().areaData[mode][selectedIndex][8] != 0) {
                        info = (new StringBuffer()).append(getString(66 + RaceGame.getInstance().areaData[mode][selectedIndex][0])).append("\\").append(formatString(261, RaceGame.getInstance().areaData[mode][selectedIndex][8] * 100)).append("\\").append(formatString(55, RaceGame.getInstance().areaData[mode][selectedIndex][1] * 100)).toString();
                    } else {
                        info = (new StringBuffer()).append(getString(66 + RaceGame.getInstance().areaData[mode][selectedIndex][0])).append('\\').append(formatString(55, RaceGame.getInstance().areaData[mode][selectedIndex][1] * 100)).toString();
                    }
                } else {
                    info = (new StringBuffer()).append(getString(218 + mode)).append(getString(244)).append("\\").append(formatString(261, RaceGame.getInstance().areaData[mode][selectedIndex][8] * 100)).append("\\").append(formatString(55, RaceGame.getInstance().areaData[mode][selectedIndex][1] * 100)).toString();
                }
            } else if (cupType < 15) {
                String args[] = new String[2];
                args[0] = (new StringBuffer()).append("").append(RaceGame.getInstance().areaData[mode][selectedIndex][2]).toString();
                args[1] = getString(66 + RaceGame.getInstance().areaData[mode][selectedIndex][7]);
                info = (new StringBuffer()).append(getString(66 + RaceGame.getInstance().areaData[mode][selectedIndex][0])).append(getString(99)).append('\\').append(formatString(54, args)).toString();
            } else {
                String args[] = new String[2];
                args[0] = (new StringBuffer()).append("").append(RaceGame.getInstance().areaData[mode][selectedIndex][2]).toString();
                args[1] = getString(218 + RaceGame.getInstance().areaData[mode][selectedIndex][7] - 15);
                info = (new StringBuffer()).append(getString(218 + mode)).append(getString(244)).append(getString(99)).append('\\').append(formatString(54, args)).toString();
            }
            findWidget("cup").getChild("ta0").updateText(info);
        } else if (isSet(0x8040) && !findWidget("mb").selected) {
            if (selectedIndex < 0) {
                mode++;
                if (mode > 3) {
                    mode = 0;
                }
                selectedIndex = 0;
                showCupScreen();
                selectedIndex = -1;
                selectButton("cup", selectedIndex + 1);
                return;
            }
            // Stepping past the last listed cup wraps to cup 0.
            selectedIndex++;
            if (!RaceGame.getInstance().options.isCompleted() && !garageOpen) {
                if (selectedIndex >= RaceGame.getInstance().areaData[mode].length - 1) {
                    selectedIndex = 0;
                }
            } else if (selectedIndex >= RaceGame.getInstance().areaData[mode].length) {
                selectedIndex = 0;
            }
            selectButton("cup", selectedIndex + 1);
            short cupType = RaceGame.getInstance().areaData[mode][selectedIndex][0];
            String info;
            if (RaceGame.getInstance().options.level >= RaceGame.getInstance().areaData[mode][selectedIndex][2] && RaceGame.getInstance().options.isUnlocked(RaceGame.getInstance().areaData[mode][selectedIndex][7])) {
                if (cupType < 15) {
                    if (RaceGame.getInstance().areaData[mode][selectedIndex][8] != 0) {
                        info = (new StringBuffer()).append(getString(66 + RaceGame.getInstance().areaData[mode][selectedIndex][0])).append("\\").append(formatString(261, RaceGame.getInstance().areaData[mode][selectedIndex][8] * 100)).append("\\").append(formatString(55, RaceGame.getInstance().areaData[mode][selectedIndex][1] * 100)).toString();
                    } else {
                        info = (new StringBuffer()).append(getString(66 + RaceGame.getInstance().areaData[mode][selectedIndex][0])).append('\\').append(formatString(55, RaceGame.getInstance().areaData[mode][selectedIndex][1] * 100)).toString();
                    }
                } else {
                    info = (new StringBuffer()).append(getString(218 + mode)).append(getString(244)).append("\\").append(formatString(261, RaceGame.getInstance().areaData[mode][selectedIndex][8] * 100)).append("\\").append(formatString(55, RaceGame.getInstance().areaData[mode][selectedIndex][1] * 100)).toString();
                }
            } else if (cupType < 15) {
                String args[] = new String[2];
                args[0] = (new StringBuffer()).append("").append(RaceGame.getInstance().areaData[mode][selectedIndex][2]).toString();
                args[1] = getString(66 + RaceGame.getInstance().areaData[mode][selectedIndex][7]);
                info = (new StringBuffer()).append(getString(66 + RaceGame.getInstance().areaData[mode][selectedIndex][0])).append(getString(99)).append('\\').append(formatString(54, args)).toString();
            } else {
                String args[] = new String[2];
                args[0] = (new StringBuffer()).append("").append(RaceGame.getInstance().areaData[mode][selectedIndex][2]).toString();
                args[1] = getString(218 + RaceGame.getInstance().areaData[mode][selectedIndex][7] - 15);
                info = (new StringBuffer()).append(getString(218 + mode)).append(getString(244)).append(getString(99)).append('\\').append(formatString(54, args)).toString();
            }
            findWidget("cup").getChild("ta0").updateText(info);
        } else if (isSet(0x4010) && promptType == 1) {
            // Reached only with a prompt open; these keys pick one of the yes/no buttons.
            selectButton("mb", 0);
        } else if (isSet(0x8040) && promptType == 1) {
            selectButton("mb", 1);
        } else if (isSet(0xc0000)) {
            // Back returns to the area screen, or just closes an open prompt.
            if (!findWidget("mb").selected) {
                closeCup((byte) 5);
            } else {
                hidePrompt();
            }
        } else if (isSet(0x30020) && selectedIndex != -1) {
            // Confirm is ignored on the header (-1).
            if (RaceGame.getInstance().options.level >= RaceGame.getInstance().areaData[mode][selectedIndex][2] && RaceGame.getInstance().options.isUnlocked(RaceGame.getInstance().areaData[mode][selectedIndex][7])) {
                // The first press on an open cup with no cup in progress asks to enter it, showing
                // the fee (column 8 × 100) when there is one.
                if ((RaceGame.getInstance().options.currentCup == -1 || RaceGame.getInstance().options.cupRound == -1) && !findWidget("mb").selected) {
                    if (RaceGame.getInstance().areaData[mode][selectedIndex][8] == 0) {
                        showPrompt(getString(259), (byte) 1);
                    } else {
                        showPrompt(formatString(263, RaceGame.getInstance().areaData[mode][selectedIndex][8] * 100), (byte) 1);
                    }
                    return;
                }
                // The cup already in progress resumes without paying again.
                if (RaceGame.getInstance().options.currentCup == RaceGame.getInstance().areaData[mode][selectedIndex][0]) {
                    cupSlot = RaceGame.getInstance().options.currentCup;
                    closeCup((byte) 12);
                    return;
                }
                // Another cup is in progress: prompt 89 names it (string 244 for ids from 15 up)
                // before a confirm can replace it.
                if (!findWidget("mb").selected) {
                    if (RaceGame.getInstance().options.currentCup < 15) {
                        showPrompt(formatString(89, getString(66 + RaceGame.getInstance().options.currentCup)), (byte) 1);
                    } else {
                        showPrompt(formatString(89, getString(244)), (byte) 1);
                    }
                    return;
                }
                // Accepted: gold must cover the fee. Starting a cup resets the round and best
                // position, sets cash to column 1 × 100 and rank to column 6, takes the fee, and
                // opens the track-stats screen. A column 8 value of 5 costs 500.
                if (isPromptConfirmed()) {
                    hidePrompt();
                    if (RaceGame.getInstance().options.gold < RaceGame.getInstance().areaData[mode][selectedIndex][8] * 100) {
                        if (RaceGame.getInstance().mode == 1) {
                            alertShown = true;
                        }
                        showPrompt(getString(260), (byte) 0);
                        return;
                    }
                    cupSlot = (byte) RaceGame.getInstance().areaData[mode][selectedIndex][0];
                    RaceGame.getInstance().options.currentCup = cupSlot;
                    RaceGame.getInstance().options.cupRound = 0;
                    RaceGame.getInstance().options.bestPosition = 0;
                    RaceGame.getInstance().options.cash = RaceGame.getInstance().areaData[mode][selectedIndex][1] * 100;
                    RaceGame.getInstance().options.rank = (byte) RaceGame.getInstance().areaData[mode][selectedIndex][6];
                    RaceGame.getInstance().options.addMoney(-RaceGame.getInstance().areaData[mode][selectedIndex][8] * 100);
                    setGoldText(RaceGame.getInstance().options.gold);
                    closeCup((byte) 12);
                    return;
                }
                // Declined: the prompt closes, and after a failed purchase in mode 1 the screen
                // leaves for state 103.
                if (!isPromptConfirmed()) {
                    hidePrompt();
                    if (alertShown) {
                        closeCup((byte) 103);
                    }
                }
            } else {
                // Locked cup, first press: prompt 13 explains the level requirement, or prompt 14
                // names the cup that must be won first.
                if (!findWidget("mb").selected) {
                    if (RaceGame.getInstance().options.level < RaceGame.getInstance().areaData[mode][selectedIndex][2]) {
                        showPrompt(getString(13), (byte) 0);
                        return;
                    }
                    short cupType;
                    if ((cupType = RaceGame.getInstance().areaData[mode][selectedIndex][0]) < 15) {
                        showPrompt(formatString(14, getString(66 + RaceGame.getInstance().areaData[mode][selectedIndex][7])), (byte) 0);
                    } else {
                        showPrompt(formatString(14, getString(218 + RaceGame.getInstance().areaData[mode][selectedIndex][7] - 15)), (byte) 0);
                    }
                    return;
                }
                // Second press: when only the unlock is missing, the screen moves to the cup that
                // grants it.
                hidePrompt();
                if (RaceGame.getInstance().options.level >= RaceGame.getInstance().areaData[mode][selectedIndex][2] && !RaceGame.getInstance().options.isUnlocked(RaceGame.getInstance().areaData[mode][selectedIndex][7])) {
                    // jump to the cup that has to be won first
                    short requiredCup = RaceGame.getInstance().areaData[mode][selectedIndex][7];
                    // The break leaves only the inner loop, so the scan goes on through later
                    // areas, and the last matching area and slot are what remain shown.
                    // showCupScreen does not change stateCode, so the screen stays in state 11.
                    for (byte modeIndex = 0; modeIndex < RaceGame.getInstance().areaData.length; modeIndex = (byte) (modeIndex + 1)) {
                        for (byte slotIndex = 0; slotIndex < RaceGame.getInstance().areaData[modeIndex].length; slotIndex = (byte) (slotIndex + 1)) {
                            if (RaceGame.getInstance().areaData[modeIndex][slotIndex][0] != requiredCup) {
                                continue;
                            }
                            mode = modeIndex;
                            selectedIndex = slotIndex;
                            showCupScreen();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Track-stats screen (state 12) for the coming cup round. Back returns to the cup list.
     * Confirm stores the track's race values, then opens the ready screen for round 0 or hands
     * straight over to RaceGame state 11 for later rounds.
     */
    private void handleStartKey(int key) {
        if (isSet(0xc0000)) {
            closeTrack((byte) 11);
        } else if (isSet(0x30020)) {
            // The grip setting is reset for every cup race; the other settings came from cupData
            // in fillTrackStats.
            initialGrip = 5;
            carIndex = (byte) RaceGame.getInstance().trackData[mode][carId][2];
            itemCost = (byte) RaceGame.getInstance().trackData[mode][carId][3];
            if (RaceGame.getInstance().options.cupRound == 0) {
                closeTrack((byte) 14);
                return;
            }
            // Later rounds skip the ready screen, so the track panel is hidden and g3's alignment
            // restored here, as closeTrack would do.
            setSpriteActive("track", false);
            findWidget("g3").getChild("st4").setAlign((short) 0);
            RaceGame.getInstance().setState((byte) 11);
        }
    }

    /**
     * Free-race setup (state 13) with five rows: the track and four settings. 0x1004 and 0x2100
     * move between rows with wrap over 0..4; 0x4010 and 0x8040 change the row's value down or up
     * with wrap.
     */
    private void handleOptionKey(int key) {
        if (isSet(0x1004) && !findWidget("mb").selected) {
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = 4;
            }
            selectButton("free", (int) selectedIndex);
        } else if (isSet(0x2100) && !findWidget("mb").selected) {
            selectedIndex++;
            if (selectedIndex > 4) {
                selectedIndex = 0;
            }
            selectButton("free", (int) selectedIndex);
        } else if (isSet(0x4010) && !findWidget("mb").selected) {
            switch (selectedIndex) {
                case 0:
                    // The track wraps over trackData[mode]. The preview frame is 256 - (mode * 3 +
                    // track); mode 1 with track 2 gives 251.
                    carId--;
                    if (carId < 0) {
                        carId = (byte) (RaceGame.getInstance().trackData[mode].length - 1);
                    }
                    setRowValue(findWidget("free").getChild("bt0").getChild(0), RaceGame.getInstance().trackData[mode][carId][1]);
                    setRowValue(findWidget("free").getChild("bt0").getChild(1), RaceGame.getInstance().trackData[mode][carId][1]);
                    // Column 4 of the track row is shown as a number label; column 1 is the frame
                    // of both children of bt0.
                    findWidget("free").getChild("st13").setLabel(13, (new StringBuffer()).append(RaceGame.getInstance().trackData[mode][carId][4]).append("").toString(), 6, 8);
                    findWidget("free").getChild("st15").setFrame(0, 256 - (mode * 3 + carId));
                    break;

                case 1:
                    // Two-state setting: both keys toggle it, between frames 166 and 165.
                    engineLevel = (byte) ((engineLevel + 1) % 2);
                    findWidget("free").getChild("st7").setFrame(0, 166 - engineLevel);
                    break;

                case 2:
                    // Range 0..2, shown as frame 164 - value.
                    brakeLevel--;
                    if (brakeLevel < 0) {
                        brakeLevel = 2;
                    }
                    findWidget("free").getChild("st8").setFrame(0, 164 - brakeLevel);
                    break;

                case 3:
                    // Range 1..6.
                    damperB--;
                    if (damperB < 1) {
                        damperB = 6;
                    }
                    findWidget("free").getChild("st9").setLabel(13, (new StringBuffer()).append("").append(damperB).toString(), 6, 8);
                    break;

                case 4:
                    // Range 1..5.
                    initialGrip--;
                    if (initialGrip < 1) {
                        initialGrip = 5;
                    }
                    findWidget("free").getChild("st10").setLabel(13, (new StringBuffer()).append("").append(initialGrip).toString(), 6, 8);
                    break;
            }
        } else if (isSet(0x8040) && !findWidget("mb").selected) {
            switch (selectedIndex) {
                case 0:
                    carId++;
                    if (carId == RaceGame.getInstance().trackData[mode].length) {
                        carId = 0;
                    }
                    setRowValue(findWidget("free").getChild("bt0").getChild(0), RaceGame.getInstance().trackData[mode][carId][1]);
                    setRowValue(findWidget("free").getChild("bt0").getChild(1), RaceGame.getInstance().trackData[mode][carId][1]);
                    findWidget("free").getChild("st13").setLabel(13, (new StringBuffer()).append(RaceGame.getInstance().trackData[mode][carId][4]).append("").toString(), 6, 8);
                    findWidget("free").getChild("st15").setFrame(0, 256 - (mode * 3 + carId));
                    break;

                case 1:
                    engineLevel = (byte) ((engineLevel + 1) % 2);
                    findWidget("free").getChild("st7").setFrame(0, 166 - engineLevel);
                    break;

                case 2:
                    brakeLevel++;
                    if (brakeLevel > 2) {
                        brakeLevel = 0;
                    }
                    findWidget("free").getChild("st8").setFrame(0, 164 - brakeLevel);
                    break;

                case 3:
                    damperB++;
                    if (damperB > 6) {
                        damperB = 1;
                    }
                    findWidget("free").getChild("st9").setLabel(13, (new StringBuffer()).append("").append(damperB).toString(), 6, 8);
                    break;

                case 4:
                    initialGrip++;
                    if (initialGrip > 5) {
                        initialGrip = 1;
                    }
                    findWidget("free").getChild("st10").setLabel(13, (new StringBuffer()).append("").append(initialGrip).toString(), 6, 8);
                    break;
            }
        } else if (isSet(0xc0000) && !findWidget("mb").selected) {
            // Back returns to the area screen.
            closeFree((byte) 5);
        } else if (isSet(0x30020) && !findWidget("mb").selected) {
            // Starting needs the track's unlock (column 6), and for the value 2 of the brakeLevel
            // row also unlock 12; otherwise a prompt names what is missing.
            if (RaceGame.getInstance().options.isUnlocked(RaceGame.getInstance().trackData[mode][carId][6])) {
                if (RaceGame.getInstance().options.isUnlocked(12) || brakeLevel < 2) {
                    // The race values are copied before the ready screen opens, the same as on the
                    // cup path.
                    carIndex = (byte) RaceGame.getInstance().trackData[mode][carId][2];
                    itemCost = (byte) RaceGame.getInstance().trackData[mode][carId][3];
                    closeFree((byte) 14);
                } else {
                    showPrompt(getString(150), (byte) 0);
                }
            } else {
                showPrompt(formatString(149, getString(66 + RaceGame.getInstance().trackData[mode][carId][6])), (byte) 0);
            }
        } else if (isSet(0x30020)) {
            // Confirm with a prompt open only closes it.
            hidePrompt();
        }
    }

	/**
	 * Ready screen (state 14): a carousel of actions. Mode 1 offers five (start, garage, upgrade,
	 * state 15, shop), other modes the first four. Each move redraws the selected entry from
	 * column selectedIndex of the four tables rows and fills the side slots st11..st14 with
	 * neighbouring entries.
	 */
	private void navigateReady(int keys) {
		// Row 0 holds carousel frames, row 1 highlighted frames, row 2 the st4 frame and row 3
		// description text ids; each row has one column per entry.
		short[][] tables = new short[][] { new short[] { 144, 143, 142, 141, 140 }, new short[] { 149, 148, 147, 146, 145 }, new short[] { 169, 168, 173, 167, 14 }, new short[] { 106, 107, 105, 59, 61 } };
		int offset = 0;

		if (isSet(16400) && !findWidget("mb").selected) {
			--selectedIndex;
			if (selectedIndex < 0) {
				// Wraps to the last usable entry: 4 in mode 1, 3 otherwise.
				if (RaceGame.getInstance().mode == 1) {
					selectedIndex = (byte) (tables[1].length - 1);
				} else {
					selectedIndex = (byte) (tables[1].length - 2);
				}
			}
			ElementGroup readyPanel = findWidget("ready");
			readyPanel.getChild("st10").getChild(0).getChild("st0").setFrame(0, tables[0][selectedIndex]);
			readyPanel.getChild("st10").getChild(1).getChild("st0").setFrame(0, tables[1][selectedIndex]);
			// st7 and st10 animations are restarted so the selected entry's change plays from the
			// start.
			readyPanel.getChild("st7").resetFrame();
			readyPanel.getChild("st10").resetFrame();
			readyPanel.getChild("st4").setFrame(0, tables[2][selectedIndex]);
			readyPanel.getChild("ta0").updateText(getString(tables[3][selectedIndex]));
			// Mode 1: the four side slots show the next four entries modulo 5, so cursor 3 gives
			// entries 4, 0, 1, 2.
			if (RaceGame.getInstance().mode == 1) {
				for (offset = 1; offset < 5; ++offset) {
					if (selectedIndex + offset < 5) {
						readyPanel.getChild("st" + (10 + offset)).setFrame(0, tables[0][selectedIndex + offset]);
					} else {
						readyPanel.getChild("st" + (10 + offset)).setFrame(0, tables[0][selectedIndex + offset - 5]);
					}
				}
			} else {
				// Other modes have four entries. st11 and st12 show the next two and st13 and st14
				// the previous two, modulo 4, so the opposite entry appears twice; cursor 0 gives
				// 1, 2, 2, 3.
				if (selectedIndex + 1 < 4) {
					readyPanel.getChild("st11").setFrame(0, tables[0][selectedIndex + 1]);
				} else {
					readyPanel.getChild("st11").setFrame(0, tables[0][selectedIndex - 3]);
				}

				if (selectedIndex + 2 < 4) {
					readyPanel.getChild("st12").setFrame(0, tables[0][selectedIndex + 2]);
				} else {
					readyPanel.getChild("st12").setFrame(0, tables[0][selectedIndex - 2]);
				}

				if (selectedIndex - 2 >= 0) {
					readyPanel.getChild("st13").setFrame(0, tables[0][selectedIndex - 2]);
				} else {
					readyPanel.getChild("st13").setFrame(0, tables[0][selectedIndex + 2]);
				}

				if (selectedIndex - 1 >= 0) {
					readyPanel.getChild("st14").setFrame(0, tables[0][selectedIndex - 1]);
				} else {
					readyPanel.getChild("st14").setFrame(0, tables[0][selectedIndex + 3]);
				}
			}
		} else if (isSet(32832) && !findWidget("mb").selected) {
			++selectedIndex;
			int lastIndex = RaceGame.getInstance().mode == 1 ? tables[1].length - 1 : tables[1].length - 2;
			if (selectedIndex > lastIndex) {
				selectedIndex = 0;
			}
			ElementGroup readyPanel = findWidget("ready");
			readyPanel.getChild("st10").getChild(0).getChild("st0").setFrame(0, tables[0][selectedIndex]);
			readyPanel.getChild("st10").getChild(1).getChild("st0").setFrame(0, tables[1][selectedIndex]);
			readyPanel.getChild("st7").resetFrame();
			readyPanel.getChild("st10").resetFrame();
			readyPanel.getChild("st4").setFrame(0, tables[2][selectedIndex]);
			readyPanel.getChild("ta0").updateText(getString(tables[3][selectedIndex]));
			if (RaceGame.getInstance().mode == 1) {
				for (offset = 1; offset < 5; ++offset) {
					if (selectedIndex + offset < 5) {
						readyPanel.getChild("st" + (10 + offset)).setFrame(0, tables[0][selectedIndex + offset]);
					} else {
						readyPanel.getChild("st" + (10 + offset)).setFrame(0, tables[0][selectedIndex + offset - 5]);
					}
				}
			} else {
				if (selectedIndex + 1 < 4) {
					readyPanel.getChild("st11").setFrame(0, tables[0][selectedIndex + 1]);
				} else {
					readyPanel.getChild("st11").setFrame(0, tables[0][selectedIndex - 3]);
				}

				if (selectedIndex + 2 < 4) {
					readyPanel.getChild("st12").setFrame(0, tables[0][selectedIndex + 2]);
				} else {
					readyPanel.getChild("st12").setFrame(0, tables[0][selectedIndex - 2]);
				}

				if (selectedIndex - 2 >= 0) {
					readyPanel.getChild("st13").setFrame(0, tables[0][selectedIndex - 2]);
				} else {
					readyPanel.getChild("st13").setFrame(0, tables[0][selectedIndex + 2]);
				}

				if (selectedIndex - 1 >= 0) {
					readyPanel.getChild("st14").setFrame(0, tables[0][selectedIndex - 1]);
				} else {
					readyPanel.getChild("st14").setFrame(0, tables[0][selectedIndex + 3]);
				}
			}
		} else if (isSet(786432) && !findWidget("mb").selected) {
			// Back returns to the screen that led here: cup track stats (flow 1), free-race setup
			// (flow 2) or the online list (flow 3).
			if (pendingAction == 1) {
				closeReady((byte) 12);
			} else if (pendingAction == 2) {
				closeReady((byte) 13);
			} else if (pendingAction == 3) {
				closeReady((byte) 23);
			}
		} else if (isSet(196640)) {
			// With a prompt open, confirm closes it and redraws the gold label.
			if (findWidget("mb").selected) {
				hidePrompt();
				setGoldText(RaceGame.getInstance().options.gold);
			} else {
				switch (selectedIndex) {
					case 0:
						// Start hides the ready screen and detaches the scene node first.
						setSpriteActive("ready", false);
						removeNode(menuList);
						// Before unlock 0 is set, or in mode 1, the race starts directly: RaceGame
						// state 11 for the cup and free-race flows, 16 for the online flow.
						// Otherwise state 100 is shown first.
						if (!RaceGame.getInstance().options.isUnlocked(0) || RaceGame.getInstance().mode == 1) {
							if (pendingAction != 1 && pendingAction != 2) {
								if (pendingAction == 3) {
									RaceGame.getInstance().setState((byte) 16);
								}
							} else {
								RaceGame.getInstance().setState((byte) 11);
							}
							break;
						}

						closeReady((byte) 100);
						break;
					case 1:
						// The garage and the upgrade screen open on the current car. pendingAction
						// stays positive, so both return here.
						garageIndex = RaceGame.getInstance().options.currentCar;
						closeReady((byte) 8);
						break;
					case 2:
						garageIndex = RaceGame.getInstance().options.currentCar;
						closeReady((byte) 10);
						break;
					case 3:
						if (RaceGame.getInstance().options.isUnlocked(0)) {
							closeReady((byte) 15);
						} else {
							showPrompt(getString(248), (byte) 0);
						}
						break;
					// Shop entry, reachable only in mode 1, because other modes wrap at index 3.
					case 4:
						closeReady((byte) 101);
				}
			}
		}

		// Camera tilt and distance are reapplied on every call.
		camera.setTilt(barMode);
		camera.setDistance(barStep * MathUtil.cos(barMode));
	}
	 /*遊戲選單*/
	private void navigateGameMenu(int i) {
		// Garage menu (state 7) with three entries. Up and down step with wrap, while 4100 and
		// 8448 jump between entries 0 and 2 (from 1 they go to 0 or 2). Descriptions are 103 +
		// index.
		ElementGroup menuPanel = findWidget("gameMenu");
		if (isSet(16400)) {
			--selectedIndex;
			if (selectedIndex < 0) {
				selectedIndex = 2;
			}

			selectButton("gameMenu", (int) selectedIndex);
			menuPanel.getChild("ta0").updateText(getString(103 + selectedIndex));
		} else if (isSet(32832)) {
			++selectedIndex;
			if (selectedIndex == 3) {
				selectedIndex = 0;
			}

			selectButton("gameMenu", (int) selectedIndex);
			menuPanel.getChild("ta0").updateText(getString(103 + selectedIndex));
		} else if (isSet(4100)) {
			if (selectedIndex == 0) {
				selectedIndex = 2;
			} else {
				selectedIndex = 0;
			}

			selectButton("gameMenu", (int) selectedIndex);
			menuPanel.getChild("ta0").updateText(getString(103 + selectedIndex));
		} else if (isSet(8448)) {
			if (selectedIndex == 2) {
				selectedIndex = 0;
			} else {
				selectedIndex = 2;
			}

			selectButton("gameMenu", (int) selectedIndex);
			menuPanel.getChild("ta0").updateText(getString(103 + selectedIndex));
		} else if (isSet(786432)) {
			// Back returns to the main menu and saves the options once if a sale on the item list
			// marked them dirty.
			closeGameMenu((byte) 1);
			if (actionPending) {
				actionPending = false;
				RaceGame.getInstance().options.save();
				return;
			}
		} else if (isSet(196640)) {
			// Entry 0 browses owned cars (flow -1, where confirm does nothing), entry 1 opens the
			// item list (state 9), and entry 2 picks a car to upgrade (flow -2).
			switch (selectedIndex) {
				case 0:
					pendingAction = -1;
					garageIndex = RaceGame.getInstance().options.currentCar;
					closeGameMenu((byte) 8);
					break;
				case 1:
					closeGameMenu((byte) 9);
					break;
				case 2:
					pendingAction = -2;
					garageIndex = RaceGame.getInstance().options.currentCar;
					closeGameMenu((byte) 8);
			}
		}

	}
	/**
	 * State 15 has two entries at button indices 0 and 2, because showGameMenu sets up only bt0
	 * and bt2. The cursor therefore steps by 2, and text 94 + index / 2 gives 94 or 95.
	 */
	private void navigateGameMenuPaged(int i) {
		ElementGroup menuPanel = findWidget("gameMenu");
		if (isSet(20500)) {
			selectedIndex -= 2;
			if (selectedIndex < 0) {
				selectedIndex = 2;
			}

			selectButton("gameMenu", (int) selectedIndex);
			menuPanel.getChild("ta0").updateText(getString(94 + (selectedIndex >> 1)));
		} else if (isSet(41280)) {
			selectedIndex += 2;
			if (selectedIndex > 2) {
				selectedIndex = 0;
			}

			selectButton("gameMenu", (int) selectedIndex);
			menuPanel.getChild("ta0").updateText(getString(94 + (selectedIndex >> 1)));
		} else if (isSet(786432)) {
			// Back returns to the ready screen in a race flow, otherwise to the main menu; a
			// pending change is saved once.
			if (pendingAction > 0) {
				closeGameMenu((byte) 14);
			} else {
				closeGameMenu((byte) 1);
			}

			if (actionPending) {
				actionPending = false;
				RaceGame.getInstance().options.save();
				return;
			}
		} else if (isSet(196640)) {
			// Entry 0 opens the car dealer (16) and entry 2 the tool picker (17).
			switch (selectedIndex) {
				case 0:
					closeGameMenu((byte) 16);
					break;
				case 2:
					closeGameMenu((byte) 17);
			}
		}
	}
	/**
	 * Owned-item list (state 9): a grid of 20 cells (st4..st23), five per row, starting at
	 * scrollOffset. Moves wrap over options.itemCount, and the window shifts by whole rows until
	 * the cursor is inside it. The details panel shows the sell price, and the 131072 key sells
	 * after a yes/no prompt.
	 */
	private void navigateToolList(int i) {
		ElementGroup toolPanel = findWidget("tool");
		int row = 0;
		if (isSet(16400)) {
			if (findWidget("mb").selected) {
				selectButton("mb", 0);
			} else {
				--selectedIndex;
				if (selectedIndex < 0) {
					selectedIndex = (byte) (RaceGame.getInstance().options.itemCount - 1);
				}
				// an empty list has no last part: stay on cell 0
				if (selectedIndex < 0) {
					selectedIndex = 0;
				}

				// Scrolls up by rows until selectedIndex lies in [scrollOffset, scrollOffset +
				// 20). Below 0, the window jumps to (getItemCount() - 4) × 5; getItemCount() = 6
				// gives 10.
				while (selectedIndex - scrollOffset >= listTop || selectedIndex < scrollOffset) {
					scrollOffset -= visibleRows;
					if (scrollOffset < 0) {
						scrollOffset = (RaceGame.getInstance().options.getItemCount() - columnGap) * visibleRows;
					}
				}

				// Cell st(4 + k) shows getItemData(scrollOffset + k, 8).
				for (row = 4; row < rowHeight; ++row) {
					toolPanel.getChild("st" + row).setFrame(0, RaceGame.getInstance().options.getItemData(scrollOffset + row - 4, 8));
				}

				// Mode 3 makes the panel print the sell price.
				showToolPanel(RaceGame.getInstance().options.getItemData(selectedIndex, 0), (byte) 3);
				// The highlight index is relative to the window, and the scroll bar moves one step
				// per row of five.
				selectButton("tool", selectedIndex - scrollOffset);
				((FrameStrip) toolPanel.getChild("sb0")).index = scrollOffset / 5;
			}
		} else if (isSet(32832)) {
			if (findWidget("mb").selected) {
				selectButton("mb", 1);
			} else {
				++selectedIndex;
				if (selectedIndex == RaceGame.getInstance().options.itemCount) {
					selectedIndex = 0;
				}

				// Scrolls down by rows, wrapping to 0 once the window would start at or past the
				// item count. With 27 items, moving the cursor from 19 to 20 with scroll 0 moves
				// scroll to 5.
				while (selectedIndex - scrollOffset >= listTop || selectedIndex < scrollOffset) {
					scrollOffset += visibleRows;
					if (scrollOffset >= RaceGame.getInstance().options.itemCount) {
						scrollOffset = 0;
					}
				}

				for (row = 4; row < rowHeight; ++row) {
					toolPanel.getChild("st" + row).setFrame(0, RaceGame.getInstance().options.getItemData(scrollOffset + row - 4, 8));
				}

				showToolPanel(RaceGame.getInstance().options.getItemData(selectedIndex, 0), (byte) 3);
				selectButton("tool", selectedIndex - scrollOffset);
				((FrameStrip) toolPanel.getChild("sb0")).index = scrollOffset / 5;
			}
		} else if (isSet(4100) && !findWidget("mb").selected) {
			// Left and right move by five, one grid row.
			selectedIndex -= 5;
			if (selectedIndex < 0) {
				selectedIndex = (byte) (selectedIndex + RaceGame.getInstance().options.itemCount);
			}
			// fewer than 5 parts: the wrap stays below 0, so keep to cell 0 as above
			if (selectedIndex < 0) {
				selectedIndex = 0;
			}

			while (selectedIndex - scrollOffset >= listTop || selectedIndex < scrollOffset) {
				scrollOffset -= visibleRows;
				if (scrollOffset < 0) {
					scrollOffset = (RaceGame.getInstance().options.getItemCount() - columnGap) * visibleRows;
				}
			}

			for (row = 4; row < rowHeight; ++row) {
				toolPanel.getChild("st" + row).setFrame(0, RaceGame.getInstance().options.getItemData(scrollOffset + row - 4, 8));
			}

			showToolPanel(RaceGame.getInstance().options.getItemData(selectedIndex, 0), (byte) 3);
			selectButton("tool", selectedIndex - scrollOffset);
			((FrameStrip) toolPanel.getChild("sb0")).index = scrollOffset / 5;
		} else if (isSet(8448) && !findWidget("mb").selected) {
			// Wraps by subtracting the item count; with 27 items, cursor 24 + 5 = 29 becomes 2.
			selectedIndex += 5;
			if (selectedIndex >= RaceGame.getInstance().options.itemCount) {
				selectedIndex = (byte) (selectedIndex - RaceGame.getInstance().options.itemCount);
			}

			while (selectedIndex - scrollOffset >= listTop || selectedIndex < scrollOffset) {
				scrollOffset += visibleRows;
				if (scrollOffset >= RaceGame.getInstance().options.itemCount) {
					scrollOffset = 0;
				}
			}

			for (row = 4; row < rowHeight; ++row) {
				toolPanel.getChild("st" + row).setFrame(0, RaceGame.getInstance().options.getItemData(scrollOffset + row - 4, 8));
			}

			showToolPanel(RaceGame.getInstance().options.getItemData(selectedIndex, 0), (byte) 3);
			selectButton("tool", selectedIndex - scrollOffset);
			((FrameStrip) toolPanel.getChild("sb0")).index = scrollOffset / 5;
		} else if (isSet(786432)) {
			// Back closes an open prompt, otherwise returns to the garage menu.
			if (findWidget("mb").selected) {
				hidePrompt();
			} else {
				closeTool((byte) 7);
			}
		} else if (isSet(131072)) {
			// A confirmed sale credits the item's column 9 × 100 / 3, truncated; a value of 30
			// gives 1000, the amount showToolPanel prints in mode 3.
			if (findWidget("mb").selected) {
				if (isPromptConfirmed()) {
					hidePrompt();
					int price = RaceGame.getInstance().options.getItemData(selectedIndex, 9);
					RaceGame.getInstance().options.addMoney(price * 100 / 3);
					RaceGame.getInstance().options.removeItem(selectedIndex);
					setGoldText(RaceGame.getInstance().options.gold);

					for (row = 4; row < rowHeight; ++row) {
						toolPanel.getChild("st" + row).setFrame(0, RaceGame.getInstance().options.getItemData(scrollOffset + row - 4, 8));
					}

					showToolPanel(RaceGame.getInstance().options.getItemData(selectedIndex, 0), (byte) 3);
					// Marks the options dirty; navigateGameMenu saves them on Back.
					actionPending = true;
				} else {
					hidePrompt();
				}
			} else if (RaceGame.getInstance().options.getItemData(selectedIndex, 0) != -1) {
				// The sale question is asked only for a cell that holds an item, that is, one
				// whose row id is not -1.
				showPrompt(formatString(136, getString(RaceGame.getInstance().options.getItemData(selectedIndex, 1))), (byte) 1);
			}
		}
	}

	/**
	 * Opens or closes the pack panel. Opening saves the shop cursor, collects the items of the
	 * pack under it into rewardIds, and fills three rows and a description. Closing restores the
	 * cursor and the hint text. In both cases the panel's visibility is flipped at the end.
	 */
	private void toggleSmsInfo() {
		 // Cycles 0 or 2 → 1 (open) and 1 → 2 (closed).
		 menuCursor = (byte) (menuCursor % 2 + 1);
		 if (menuCursor == 1) {
			  // Literal hint text while the panel is open.
			  findWidget("tool").getChild("st31").setText("按0键关闭");
			 lastCommand = selectedIndex;
			 // cupTable column 2 is the pack key and column 3 its kind. Kind 4 selects items whose
			 // toolSprites column 2 + 17 equals the key and whose column 3 is 0. Kind 5 selects
			 // items with the same key whose column 4 is 5. The purchase in onKeyPressed adds
			 // items chosen by the same filters.
			 short val = cupTable[lastCommand][2];
			 short lv = cupTable[lastCommand][3];
			 byte cnt = 0;
			 rewardIds = null;
			 short[][] tools = RaceGame.getInstance().toolSprites;
			 int i;
			byte fk = 0;
			 // collect the ids of the matching entries, counting them first to size the array
			 if (lv == 4) {
				 for(i =0;i<tools.length;i++) {
					 if (tools[i][2] + 17 == val) {
							if (tools[i][3] == 0) {
							 cnt = ( byte ) ( cnt + 1 );
							}
					 }
				 }
				 rewardIds = new short[cnt];
				  fk = 0;
				 for(i =0;i<tools.length;i++) {
					 if (tools[i][2] + 17 == val) {
							if (tools[i][3] == 0) {
								rewardIds[fk] = tools[i][0];
								 fk = ( byte ) ( fk + 1 );
							}
					 }
				 }
			 } else if (lv == 5) {
				 for(i =0;i<tools.length;i++) {
					 if (tools[i][2] + 17 == val) {
							if (tools[i][4] == 5) {
							 cnt = ( byte ) ( cnt + 1 );
							}
					 }
				 }
				 rewardIds = new short[cnt];
				  fk = 0;
				 for(i =0;i<tools.length;i++) {
					 if (tools[i][2] + 17 == val) {
							if (tools[i][4] == 5) {
								rewardIds[fk] = tools[i][0];
								 fk = ( byte ) ( fk + 1 );
							}
					 }
				 }
			 }

			// Five tier colours. Kind-4 items index them with column 4 - 5, and kind-5 items
			// always take the last one.
			int[] colorTable = new int[] {13746341,11700304,14576136,16432640,16773376};
			// The panel cursor starts on the first item; the saved shop cursor is in lastCommand.
			selectedIndex = 0;

			ElementGroup panel = findWidget("smsinf");
			// Draws rewardIds[0..2] into rows st4..st6 and their buttons.
			for (i = 0; i < 3; i++) {
				panel.getChild("st" + (i + 4)).setFrame(0, tools[rewardIds[i]][8]);
				((AnimatedSprite) panel.getChild("bt" + i)).setColor(14, 14, 14);
				if (lv == 4) {
					((AnimatedSprite) panel.getChild("bt" + i)).color2 = colorTable[tools[rewardIds[i]][4] - 5];
					panel.getChild("bt" + i).color = colorTable[tools[rewardIds[i]][4] - 5];
				} else if (lv == 5) {
					((AnimatedSprite) panel.getChild("bt" + i)).color2 = colorTable[4];
					panel.getChild("bt" + i).color = colorTable[4];
				}
				panel.getChild("bt" + i).setText(getString(tools[rewardIds[i]][1]));
			}

			scrollOffset = 0;
			String desc = null;
			if (lv == 4) {
				panel.getChild("ta0").color
						= colorTable[tools[rewardIds[selectedIndex]][4]
								- 5];
				// Description: the item name, the fitting-car line (format 85 with car string 17 +
				// column 2) and, for kind 4, the grade from format 86 with column 4 - 4. The
				// coloured parts are wrapped in %cg ... %c markers.
				desc = getString(tools[rewardIds[selectedIndex]][1])
						+ "%cg"
						+ formatString(85,
								getString(17 + tools[rewardIds[selectedIndex]][2]))
						+ "%c" + "\\"
						+ formatString(86,
								tools[rewardIds[selectedIndex]][4] - 4);
			} else if (lv == 5) {
				panel.getChild("ta0").color = colorTable[4];
				String mobility = null;
				// Kind 5 adds two stat lines chosen by part type (column 3): formats 83/81, 82/81
				// or 84/87 with columns 7 and 6, the same pairs showToolPanel uses.
				switch(tools[rewardIds[selectedIndex]][3]) {
				case 1:
					  mobility = "%cg"
							+ formatString(83, tools[rewardIds[selectedIndex]][7])
							+ "%c" + "\\%cg"
							+ formatString(81,
									tools[rewardIds[selectedIndex]][6])
							+ "%c";
					break;
					
				case 2:
					mobility = "%cg"
							+ formatString(82, tools[rewardIds[selectedIndex]][7])
							+ "%c" + "\\%cg"
							+ formatString(81,
									tools[rewardIds[selectedIndex]][6])
							+ "%c";
					break;
					
				case 3:
					mobility = "%cg"
							+ formatString(84, tools[rewardIds[selectedIndex]][7])
							+ "%c" + "\\%cg"
							+ formatString(87,
									tools[rewardIds[selectedIndex]][6])
							+ "%c";
				}


				desc = getString(tools[rewardIds[selectedIndex]][1])
						+ "%cg"
						+ formatString(85,
								getString(17 + tools[rewardIds[selectedIndex]][2]))
						+ "%c" + "\\" + mobility;
			}

			// The scroll bar gets one frame per item and starts on the first.
			panel.getChild("ta0").setText(desc);
			((FrameStrip)this.findWidget("g21").getChild("sb0")).setFrameCount(rewardIds.length);
			((FrameStrip)this.findWidget("g21").getChild("sb0")).index = selectedIndex;
			this.selectButton("smsinf", (int)selectedIndex);
		} else {
			// Closing restores the cursor saved on open and hint text 262.
			selectedIndex = lastCommand;
			findWidget("tool").getChild("st31").setText(getString(262));
		}

		// Visibility is flipped from its current value, so open and close must alternate together
		// with menuCursor.
		this.setSpriteActive("smsinf", !this.findWidget("smsinf").selected);
	}

	/**
	 * Scrolls the pack panel. 4100 and 8448 move the cursor through rewardIds, and a three-row
	 * window follows it; both branches redraw the three rows and the description of the item under
	 * the cursor. Other keys change nothing, and the method runs on every call while the panel is
	 * open.
	 */
	private void showSmsInfo() {
		if (isSet(4100) ) {
			// The cursor stops at the first item, and the window moves up when the cursor leaves
			// its top row.
			if (selectedIndex > 0) {
				selectedIndex--;
				if (selectedIndex < scrollOffset) {
					scrollOffset--;
				}
			}
			short[][] sprites = RaceGame.getInstance().toolSprites;
			int[] colors = new int[] { 13746341, 11700304, 14576136, 16432640, 16773376 };
			ElementGroup panel = findWidget("smsinf");
			for (int row = 0; row < 3; ++row) {
				// Row k of the window shows rewardIds[scrollOffset + k].
				panel.getChild(new StringBuffer().append("st").append(row + 4).toString()).setFrame(0, sprites[rewardIds[scrollOffset + row]][8]);
				((AnimatedSprite) panel.getChild(new StringBuffer().append("bt").append(row).toString())).setColor(14, 14, 14);
				if (cupTable[lastCommand][3] == 4) {
					((AnimatedSprite) panel.getChild(new StringBuffer().append("bt").append(row).toString())).color2 = colors[sprites[rewardIds[scrollOffset + row]][4] - 5];
					panel.getChild(new StringBuffer().append("bt").append(row).toString()).color = colors[sprites[rewardIds[scrollOffset + row]][4] - 5];
				}
				else if (cupTable[lastCommand][3] == 5) {
					((AnimatedSprite) panel.getChild(new StringBuffer().append("bt").append(row).toString())).color2 = colors[4];
					panel.getChild(new StringBuffer().append("bt").append(row).toString()).color = colors[4];

				}
				panel.getChild(new StringBuffer().append("bt").append(row).toString()).setText(getString(sprites[rewardIds[scrollOffset + row]][1]));
			}
			String info = null;
			String stats;
			// Kind 4 colours the description by the item's tier and adds the grade line; kind 5
			// uses the fixed colour and two stat lines.
			if (cupTable[lastCommand][3] == 4) {
				panel.getChild("ta0").color = colors[sprites[rewardIds[selectedIndex]][4] - 5];
				info = new StringBuffer().append(getString(sprites[rewardIds[selectedIndex]][1])).append("%cg")
					.append(formatString(85, getString(17 + sprites[rewardIds[selectedIndex]][2]))).append("%c")
					.append("\\").append(formatString(86, sprites[rewardIds[selectedIndex]][4] - 4)).toString();
			}
			else if (cupTable[lastCommand][3] == 5) {
				panel.getChild("ta0").color = colors[4];

				stats = null;

				switch (sprites[rewardIds[selectedIndex]][3]) {
					case 1:
						stats = new StringBuffer().append("%cg").append(formatString( 83, sprites[rewardIds[selectedIndex]][7]))
							.append("%c\\%cg").append(formatString( 81, sprites[rewardIds[selectedIndex]][6])).append("%c").toString();
						break;
					case 2:
						stats = new StringBuffer().append("%cg").append(formatString(82, sprites[rewardIds[selectedIndex]][7]))
							.append("%c\\%cg").append(formatString(81, sprites[rewardIds[selectedIndex]][6])).append("%c").toString();
						break;
					case 3:
						stats = new StringBuffer().append("%cg").append(formatString(84, sprites[rewardIds[selectedIndex]][7]))
							.append("%c\\%cg").append(formatString(87, sprites[rewardIds[selectedIndex]][6])).append("%c").toString();
						break;
					default:
						break;
				}

				info = new StringBuffer().append(getString(sprites[rewardIds[selectedIndex]][1])).append("%cg")
					.append(formatString(85, getString(17 + sprites[rewardIds[selectedIndex]][2]))).append("%c")
					.append("\\").append(stats).toString();
			}

			panel.getChild("ta0").setText(info);
			((FrameStrip) findWidget("g21").getChild("sb0")).index = selectedIndex;
			// The highlight is relative to the window, while the scroll bar follows the absolute
			// index.
			selectButton("smsinf", selectedIndex -  scrollOffset);
		}
		else {
			if (isSet(8448)) {
				// The cursor stops at the last item, and the window moves down when the cursor
				// would reach row 3; with 5 items, moving from 2 to 3 scrolls to 1 and shows items
				// 1..3.
				if (selectedIndex < rewardIds.length - 1) {
					selectedIndex++;
					if (selectedIndex - scrollOffset >= 3) {
						scrollOffset++;
					}
				}

				short[][] sprites = RaceGame.getInstance().toolSprites;
				int[] colors = new int[] { 13746341, 11700304, 14576136, 16432640, 16773376 };
				ElementGroup panel = findWidget("smsinf");
				for (int row = 0; row < 3; ++row) {
					panel.getChild(new StringBuffer().append("st").append(row + 4).toString()).setFrame(0, sprites[rewardIds[scrollOffset + row]][8]);
					((AnimatedSprite) panel.getChild(new StringBuffer().append("bt").append(row).toString())).setColor(14, 14, 14);
					if (cupTable[lastCommand][3] == 4) {
						((AnimatedSprite) panel.getChild(new StringBuffer().append("bt").append(row).toString())).color2 = colors[sprites[rewardIds[
										 scrollOffset + row]][4] - 5];
						panel.getChild(new StringBuffer().append("bt").append(row).toString()).color = colors[sprites[rewardIds[scrollOffset + row]][4] - 5];
					}
					else if (cupTable[lastCommand][3] == 5) {
						((AnimatedSprite) panel.getChild(new StringBuffer().append("bt").append(row).toString())).color2 = colors[4];
						panel.getChild(new StringBuffer().append("bt").append(row).toString()).color = colors[4];

					}

					panel.getChild(new StringBuffer().append("bt").append(row).toString()).setText(getString(sprites[rewardIds[scrollOffset + row]][1]));
				}

				String info = null;
				String stats;
				if (cupTable[lastCommand][3] == 4) {
					panel.getChild("ta0").color = colors[sprites[rewardIds[selectedIndex]][4] - 5];
					info = new StringBuffer().append(getString(sprites[rewardIds[selectedIndex]][1])).append("%cg")
						.append(formatString(85, getString(17 + sprites[rewardIds[selectedIndex]][2]))).append("%c")
						.append("\\").append(formatString(86, sprites[rewardIds[selectedIndex]][4] - 4)).toString();
				}
				else if (cupTable[lastCommand][3] == 5) {
					panel.getChild("ta0").color = colors[4];

					stats = null;

					switch (sprites[rewardIds[selectedIndex]][3]) {
						case 1:
							stats = new StringBuffer().append("%cg").append(formatString( 83, sprites[rewardIds[selectedIndex]][7]))
								.append("%c\\%cg").append(formatString(81, sprites[rewardIds[selectedIndex]][6])).append("%c").toString();
							break;
						case 2:
							stats = new StringBuffer().append("%cg").append(formatString(82, sprites[rewardIds[selectedIndex]][7]))
								.append("%c\\%cg").append(formatString(81, sprites[rewardIds[selectedIndex]][6])).append("%c").toString();
							break;
						case 3:
							stats = new StringBuffer().append("%cg").append(formatString( 84, sprites[rewardIds[selectedIndex]][7]))
									.append("%c\\%cg").append(formatString( 87, sprites[rewardIds[selectedIndex]][6])).append("%c").toString();
							break;
						default:
							break;
					}

					info = new StringBuffer().append(getString(sprites[rewardIds[selectedIndex]][1])).append("%cg")
						.append(formatString(85, getString(17 + sprites[rewardIds[selectedIndex]][2]))).append("%c")
						.append("\\").append(stats).toString();
				}

				panel.getChild("ta0").setText(info);
				((FrameStrip) findWidget("g21").getChild("sb0")).index = (byte) selectedIndex;
				selectButton("smsinf", selectedIndex - scrollOffset);
			}
		}
	}

	/**
	 * Tool picker (state 17): a 20-cell grid whose first cells are random offers (itemIds) and
	 * whose later cells are shop packs from cupTable. Key mask 1 toggles the pack panel, which
	 * then takes the keys. Otherwise cursor moves update the panel, Back returns to state 15, and
	 * confirm buys after a yes/no prompt. Nothing happens while actionLock is nonzero.
	 */
	private void onKeyPressed(int key) {
		// The panel opens only on pack rows 5..18 with no prompt open, and closes from any row.
		if (isSet(1) && (menuCursor == 1 || !findWidget("mb").selected && selectedIndex >= 5 && selectedIndex <= 18) && actionLock == 0) {
			toggleSmsInfo();
		}
		// Runs in the same call as a toggle, so a press that opens the panel also gets one pass of
		// showSmsInfo.
		if (menuCursor == 1) {
			showSmsInfo();
		}
		else {
			if (isSet(16400) && actionLock == 0) {
				if (findWidget("mb").selected) {
					selectButton("mb", 0);
				}
				else {
					selectedIndex--;
					if (selectedIndex < 0) {
						// The cursor wraps over 20 cells, however many cupTable rows exist.
						selectedIndex = 19;
					}
					ElementGroup toolPanel;
					String priceText;
					// Past the offers, a cell is a pack. The panel switches to the pack layout:
					// st28, st30 and ta0 stay, and the item fields are hidden.
					if (selectedIndex >= itemIds.length) {
						(toolPanel = findWidget("tool")).getChild("st28").color = 16776960;
						toolPanel.getChild("st30").color = 16776960;
						toolPanel.getChild("ta0").color = 12423528;
						toolPanel.getChild("st25").selected = false;
						toolPanel.getChild("st26").selected = false;
						toolPanel.getChild("st27").selected = false;
						toolPanel.getChild("st29").selected = false;
						toolPanel.getChild("ta0").selected = true;

						// Rows 3 and 4, row 1 for premium players, and rows beyond cupTable have
						// no pack text, so their fields are blanked.
						if (selectedIndex < cupTable.length && selectedIndex != 4 && (selectedIndex != 1 || !RaceGame.getInstance().options.isPremium()) && selectedIndex != 3){

							priceText = null;

							// Kinds 1..3 print column 2 × 10000 as the amount; kinds 4 and 5 use
							// string id column 2.
							if (cupTable[selectedIndex][3] >= 1 && cupTable[selectedIndex][3] <= 3) {
								priceText = new StringBuffer().append(cupTable[selectedIndex][2] * 10000).append("").toString();
							} else if (cupTable[selectedIndex][3] == 4 || cupTable[selectedIndex][3] == 5){
								priceText = getString(cupTable[selectedIndex][2]);
							}

							toolPanel.getChild("st28").setText(formatString(cupTable[selectedIndex][1], priceText));

							// Fixed price labels: one pair for rows 5..11 and another for rows
							// from 12, with the lower label when options.isPremium().
							if (selectedIndex < 12 && selectedIndex > 4){
								if (RaceGame.getInstance().options.isPremium()){
									toolPanel.getChild("st30").setText("70万");
								}else{
									toolPanel.getChild("st30").setText("100万");
								}
							}
							else if (selectedIndex > 11){
								if (RaceGame.getInstance().options.isPremium()){
									toolPanel.getChild("st30").setText("140万");
								}else{
									toolPanel.getChild("st30").setText("200万");
								}
							}

							int[] bounds = new int[]{cupTable[selectedIndex][4], cupTable[selectedIndex][5]};
							Object extra = null;

							toolPanel.getChild("ta0").updateText(formatString(cupTable[selectedIndex][6], priceText));

							// The pack hint st31 is shown only on rows 5..18, the same rows where
							// key mask 1 can open the panel.
							if (selectedIndex >= 5 && selectedIndex <= 18) {
								toolPanel.getChild("st31").selected = true;
							} else {
								toolPanel.getChild("st31").selected = false;
							}
						}else {
							toolPanel.getChild("st28").setText(getString(0));
							toolPanel.getChild("st30").setText(getString(0));
							toolPanel.getChild("ta0").updateText(getString(0));
							toolPanel.getChild("st31").selected = false;
						}

					}
					else {
						// Offer cells show the item details in shop mode 1, with the price
						// multiplied; the pack hint is hidden.
						showToolPanel(itemIds[selectedIndex], (byte) 1);
						findWidget("tool").getChild("st31").selected = false;
					}
					selectButton("tool", (int) selectedIndex);
				}
			}
			else {
				String priceText;
				ElementGroup toolPanel;
				if (isSet(32832) && actionLock == 0) {
					if (findWidget("mb").selected) {
						selectButton("mb", 1);
					}
					else {
						selectedIndex++;
						// Going down from 19 wraps to 0.
						if (selectedIndex == 20) {
							selectedIndex = 0;
						}
						if (selectedIndex >= itemIds.length) {
							(toolPanel = findWidget("tool")).getChild("st28").color = 16776960;
							toolPanel.getChild("st30").color = 16776960;
							toolPanel.getChild("ta0").color = 12423528;
							toolPanel.getChild("st25").selected = false;
							toolPanel.getChild("st26").selected = false;
							toolPanel.getChild("st27").selected = false;
							toolPanel.getChild("st29").selected = false;
							toolPanel.getChild("ta0").selected = true;

							if (selectedIndex < cupTable.length && selectedIndex != 4 && (selectedIndex != 1 || !RaceGame.getInstance().options.isPremium()) && selectedIndex != 3){

								priceText = null;

								if (cupTable[selectedIndex][3] >= 1 && cupTable[selectedIndex][3] <= 3) {
									priceText = new StringBuffer().append(cupTable[selectedIndex][2] * 10000).append("").toString();
								} else if (cupTable[selectedIndex][3] == 4 || cupTable[selectedIndex][3] == 5){
									priceText = getString(cupTable[selectedIndex][2]);
								}

								toolPanel.getChild("st28").setText(formatString(cupTable[selectedIndex][1], priceText));

								if (selectedIndex < 12 && selectedIndex > 4){
									if (RaceGame.getInstance().options.isPremium()){
										toolPanel.getChild("st30").setText("70万");
									}else{
										toolPanel.getChild("st30").setText("100万");
									}
								}
								else if (selectedIndex > 11){
									if (RaceGame.getInstance().options.isPremium()){
										toolPanel.getChild("st30").setText("140万");
									}else{
										toolPanel.getChild("st30").setText("200万");
									}
								}

								int[] bounds = new int[]{cupTable[selectedIndex][4], cupTable[selectedIndex][5]};
								Object extra = null;

								toolPanel.getChild("ta0").updateText(formatString(cupTable[selectedIndex][6], priceText));

								if (selectedIndex >= 5 && selectedIndex <= 18) {
									toolPanel.getChild("st31").selected = true;
								} else {
									toolPanel.getChild("st31").selected = false;
								}
							}else {
								toolPanel.getChild("st28").setText(getString(0));
								toolPanel.getChild("st30").setText(getString(0));
								toolPanel.getChild("ta0").updateText(getString(0));
								toolPanel.getChild("st31").selected = false;
							}

						}
						else {
							showToolPanel(itemIds[selectedIndex], (byte) 1);
							findWidget("tool").getChild("st31").selected = false;
						}
						selectButton("tool", (int) selectedIndex);
					}
				}
				else if (isSet(4100) && !findWidget("mb").selected && actionLock == 0) {
					// Left and right move by five and wrap modulo 20: 2 - 5 becomes 17.
					selectedIndex -= 5;
					if (selectedIndex < 0) {
						selectedIndex += 20;
					}

					if (selectedIndex >= itemIds.length) {
						(toolPanel = findWidget("tool")).getChild("st28").color = 16776960;
						toolPanel.getChild("st30").color = 16776960;
						toolPanel.getChild("ta0").color = 12423528;
						toolPanel.getChild("st25").selected = false;
						toolPanel.getChild("st26").selected = false;
						toolPanel.getChild("st27").selected = false;
						toolPanel.getChild("st29").selected = false;
						toolPanel.getChild("ta0").selected = true;

						if (selectedIndex < cupTable.length && selectedIndex != 4 && (selectedIndex != 1 || !RaceGame.getInstance().options.isPremium()) && selectedIndex != 3){

							priceText = null;

							if (cupTable[selectedIndex][3] >= 1 && cupTable[selectedIndex][3] <= 3) {
								priceText = new StringBuffer().append(cupTable[selectedIndex][2] * 10000).append("").toString();
							} else if (cupTable[selectedIndex][3] == 4 || cupTable[selectedIndex][3] == 5){
								priceText = getString(cupTable[selectedIndex][2]);
							}

							toolPanel.getChild("st28").setText(formatString(cupTable[selectedIndex][1], priceText));

							if (selectedIndex < 12 && selectedIndex > 4){
								if (RaceGame.getInstance().options.isPremium()){
									toolPanel.getChild("st30").setText("70万");
								}else{
									toolPanel.getChild("st30").setText("100万");
								}
							}
							else if (selectedIndex > 11){
								if (RaceGame.getInstance().options.isPremium()){
									toolPanel.getChild("st30").setText("140万");
								}else{
									toolPanel.getChild("st30").setText("200万");
								}
							}

							int[] bounds = new int[]{cupTable[selectedIndex][4], cupTable[selectedIndex][5]};
							Object extra = null;

							toolPanel.getChild("ta0").updateText(formatString(cupTable[selectedIndex][6], priceText));

							if (selectedIndex >= 5 && selectedIndex <= 18) {
								toolPanel.getChild("st31").selected = true;
							} else {
								toolPanel.getChild("st31").selected = false;
							}
						}else {
							toolPanel.getChild("st28").setText(getString(0));
							toolPanel.getChild("st30").setText(getString(0));
							toolPanel.getChild("ta0").updateText(getString(0));
							toolPanel.getChild("st31").selected = false;
						}

					}
					else {
						showToolPanel(itemIds[selectedIndex], (byte) 1);
						findWidget("tool").getChild("st31").selected = false;
					}
					selectButton("tool", (int) selectedIndex);
				}
				else if (isSet(8448) && !findWidget("mb").selected && actionLock == 0) {
					selectedIndex += 5;
					if (selectedIndex >= 20) {
						selectedIndex -= 20;
					}
					if (selectedIndex >= itemIds.length) {
						(toolPanel = findWidget("tool")).getChild("st28").color = 16776960;
						toolPanel.getChild("st30").color = 16776960;
						toolPanel.getChild("ta0").color = 12423528;
						toolPanel.getChild("st25").selected = false;
						toolPanel.getChild("st26").selected = false;
						toolPanel.getChild("st27").selected = false;
						toolPanel.getChild("st29").selected = false;
						toolPanel.getChild("ta0").selected = true;

						if (selectedIndex < cupTable.length && selectedIndex != 4 && (selectedIndex != 1 || !RaceGame.getInstance().options.isPremium()) && selectedIndex != 3){

							priceText = null;

							if (cupTable[selectedIndex][3] >= 1 && cupTable[selectedIndex][3] <= 3) {
								priceText = new StringBuffer().append(cupTable[selectedIndex][2] * 10000).append("").toString();
							} else if (cupTable[selectedIndex][3] == 4 || cupTable[selectedIndex][3] == 5){
								priceText = getString(cupTable[selectedIndex][2]);
							}

							toolPanel.getChild("st28").setText(formatString(cupTable[selectedIndex][1], priceText));

							if (selectedIndex < 12 && selectedIndex > 4){
								if (RaceGame.getInstance().options.isPremium()){
									toolPanel.getChild("st30").setText("70万");
								}else{
									toolPanel.getChild("st30").setText("100万");
								}
							}
							else if (selectedIndex > 11){
								if (RaceGame.getInstance().options.isPremium()){
									toolPanel.getChild("st30").setText("140万");
								}else{
									toolPanel.getChild("st30").setText("200万");
								}
							}

							int[] bounds = new int[]{cupTable[selectedIndex][4], cupTable[selectedIndex][5]};
							Object extra = null;

							toolPanel.getChild("ta0").updateText(formatString(cupTable[selectedIndex][6], priceText));

							if (selectedIndex >= 5 && selectedIndex <= 18) {
								toolPanel.getChild("st31").selected = true;
							} else {
								toolPanel.getChild("st31").selected = false;
							}
						}else {
							toolPanel.getChild("st28").setText(getString(0));
							toolPanel.getChild("st30").setText(getString(0));
							toolPanel.getChild("ta0").updateText(getString(0));
							toolPanel.getChild("st31").selected = false;
						}
					}
					else {
						showToolPanel(itemIds[selectedIndex], (byte) 1);
						findWidget("tool").getChild("st31").selected = false;
					}
					selectButton("tool", (int) selectedIndex);
				}
				else if (isSet(786432) && actionLock == 0) {
					if (!findWidget("mb").selected) {
						// Back without a prompt clears the extra frames on st7 and goes to state
						// 15.
						actionLock = 0;
						findWidget("tool").getChild("st7").setFrame(1, -1);
						findWidget("tool").getChild("st7").setFrame(2, -1);
						findWidget("tool").getChild("st7").resetFrame();
						closeTool((byte) 15);
					}
					else {
						// Back with a prompt closes it, and in mode 1 after a failed purchase
						// leaves for state 103.
						hidePrompt();
						actionLock = 0;
						if (RaceGame.getInstance().mode == 1 && alertShown) {
							closeTool((byte) 103);
						}
					}
				}
				else if (isSet(196640) && selectedIndex < 19) {
					// Confirm works on cells 0..18 only.
					int price;
					if (findWidget("mb").selected) {
						// Declined: the prompt closes, and after a failed purchase in mode 1 the
						// screen leaves for 103.
						if (!isPromptConfirmed()) {
							hidePrompt();
							if (RaceGame.getInstance().mode == 1 && alertShown) {
								closeTool((byte) 103);
							}
							return;
						}
						hidePrompt();
						// a single item still in its slot, otherwise the whole pack of the cup
						if (selectedIndex < itemIds.length && itemIds[selectedIndex] != -1) {
							// An offer costs its column 9 × 100 × multiplier; a pack costs 1000000
							// (rows below 12) or 2000000 (rows from 12) × multiplier. Column 9 =
							// 50 with multiplier 1.0 costs 5000.
							price = (int) ((float) (RaceGame.getInstance().toolSprites[itemIds[selectedIndex]][9] * 100) * RaceGame.getInstance().options.getMultiplier());
						}
						else if (selectedIndex < 12){
							price = (int) ((float) 1000000 * RaceGame.getInstance().options.getMultiplier());
						}
						else{
							price = (int) ((float) 2000000 * RaceGame.getInstance().options.getMultiplier());
						}

						if (RaceGame.getInstance().options.gold >= price) {
							if (selectedIndex < itemIds.length && itemIds[selectedIndex] != -1) {
								// When addItem returns false, prompt 140 shows and nothing is
								// charged. On success the offer slot becomes -1 and its cell is
								// blanked, so the offer cannot be bought twice.
								if (RaceGame.getInstance().options.addItem(itemIds[selectedIndex])) {
									RaceGame.getInstance().options.addMoney(-price);
									setGoldText(RaceGame.getInstance().options.gold);
									itemIds[selectedIndex] = -1;
									(toolPanel = findWidget("tool")).getChild(new StringBuffer().append("st").append(4 + selectedIndex).toString()).setFrame(0, -1);
									showToolPanel(itemIds[selectedIndex], (byte) 1);
									showPrompt(getString(137), (byte) 0);
									actionPending = true;
								}
								else {
									showPrompt(getString(140), (byte) 0);
								}
							}
							else {
								// A pack is refused when itemCount is already above the cap for
								// its key, levelCaps[cupId - 17]. Otherwise it is paid first, then
								// every matching item is added (column 3 = 0 for rows below 12,
								// column 4 = 5 from 12), and options.refresh runs once afterwards.
								cupId = (byte) cupTable[selectedIndex][2];
								int[] levelCaps = new int[]{35, 33, 34, 35, 34, 34, 34};
								if (RaceGame.getInstance().options.itemCount > levelCaps[cupId - 17]) {
									showPrompt(getString(140), (byte) 0);
								}
								else{
									RaceGame.getInstance().options.addMoney(-price);
									setGoldText(RaceGame.getInstance().options.gold);
									int k;
									if (selectedIndex < 12) {
										short[][] sprites = RaceGame.getInstance().toolSprites;

										for (k = 0; k < sprites.length; ++k) {
											if (sprites[k][2] + 17 == cupId && sprites[k][3] == 0) {
												RaceGame.getInstance().options.addItem(sprites[k][0]);
											}
										}
										RaceGame.getInstance().options.refresh();
									}
									else {
										short[][] sprites = RaceGame.getInstance().toolSprites;

										for (k = 0; k < sprites.length; ++k) {
											if (sprites[k][2] + 17 == cupId && sprites[k][4] == 0x5) {
												RaceGame.getInstance().options.addItem(sprites[k][0]);
											}
										}
										RaceGame.getInstance().options.refresh();
									}
									showPrompt(getString(137), (byte) 0);
									actionPending = true;
								}
							}
						}
						else {
							// Not enough gold: prompt 138 opens, and alertShown is set in mode 1.
							if (RaceGame.getInstance().mode == 1) {
								alertShown = true;
							}
							showPrompt(getString(138), (byte) 0);
						}
					}
					else if (selectedIndex < itemIds.length && itemIds[selectedIndex] != -1) {
						// The first confirm opens a yes/no prompt: the offer's name in format 135,
						// or a fixed question for rows 5..11 and another for rows from 12.
						showPrompt(formatString(135, getString(RaceGame.getInstance().toolSprites[itemIds[selectedIndex]][1])), (byte) 1);
					}
					else if (selectedIndex < 12 && selectedIndex > 4){
						showPrompt("是否购买此涂装包？", (byte) 1);
					}else if (selectedIndex > 11) {
						showPrompt("是否购买此零件包？", (byte) 1);
					}
				}
			}
		}
	}


	/**
	 * The helpers below write to fixed children of the g2 group; this one shows or hides st1 and
	 * st2 together.
	 */
	private void setButtonsEnabled(boolean visible) {
		ElementGroup group;
		(group = findWidget("g2")).getChild("st1").selected = visible;
		group.getChild("st2").selected = visible;
	}

	/**
	 * Sets the g2 st2 frame; each show method passes its own frame id.
	 */
	private void setStatusValue(int value) {
		findWidget("g2").getChild("st2").setFrame(0, value);
	}

	/**
	 * The value is a y position applied to both g2 st3 and g2 st4.
	 */
	private void setLevelLabels(int frame) {
		findWidget("g2").getChild("st3").setY((short) frame);
		findWidget("g2").getChild("st4").setY((short) frame);
	}

	/**
	 * Callers pass options.level; it is drawn in g2 st10 with label font 12.
	 */
	private void setCountText(byte count) {
		findWidget("g2").getChild("st10").setLabel(12, new StringBuffer().append("").append(count).toString(), 6, 8);
	}

	/**
	 * Callers pass options.gold; it is drawn in g2 st13.
	 */
	private void setGoldText(int gold) {
		findWidget("g2").getChild("st13").setLabel(13, new StringBuffer().append("").append(gold).toString(), 6, 8);
	}

	/**
	 * The gauge maximum is assigned before the value.
	 */
	private void setGaugeProgress(int progress, int value) {
		((Gauge) findWidget("g2").getChild("gu0")).maxValue = value;
		((Gauge) findWidget("g2").getChild("gu0")).setValue(progress);
	}

	/**
	 * Shows or hides the g2 level, gold and progress widgets together.
	 */
	private void setSlotsVisible(boolean visible) {
		ElementGroup group;
		(group = findWidget("g2")).getChild("st9").selected = visible;
		group.getChild("st10").selected = visible;
		group.getChild("st11").selected = visible;
		group.getChild("st12").selected = visible;
		group.getChild("st13").selected = visible;
		group.getChild("gu0").selected = visible;
	}

	/**
	 * Frame of g2 st7; 68 is the value most close methods restore.
	 */
	private void setScoreValue(int value) {
		findWidget("g2").getChild("st7").setFrame(0, value);
	}

	/**
	 * Shows or hides g2 st5 and st7 together.
	 */
	private void setPanelEnabled(boolean visible) {
		findWidget("g2").getChild("st5").selected = visible;
		findWidget("g2").getChild("st7").selected = visible;
	}

	/**
	 * Template rows expose their picture as child st1, and every row value in this class is a
	 * frame id.
	 */
	private void setRowValue(ElementGroup row, int value) {
		row.getChild("st1").setFrame(0, value);
	}

	/**
	 * Builds the cover entry list for the current mode, loads the cover image into
	 * RaceGame.sharedImage if none is loaded (closeCover drops it), and shows the entry under the
	 * cursor.
	 */
	private void showCoverItem() {
		// Mode 1 inserts frames 408, 407 and 406 as entries 1..3, and handleCoverKeys relies on
		// this order.
		if (RaceGame.getInstance().mode == 1) {
			coverIds = new short[] { 333, 408, 407, 406, 334, 335, 336, 401, 337 };
		}
		else {
			coverIds = new short[] { 333, 334, 335, 336, 401, 337 };
		}

		if (RaceGame.sharedImage == null) {
			RaceGame.sharedImage = SpriteCache.loadImageFile("cover");
		}

		findWidget("cover").getChild("st1").setFrame(0, (int) coverIds[selectedIndex]);
		setSpriteActive("cover", true);
	}

    /**
     * Resets the row colours of st2..st13, fills each value label from the current settings, and
     * starts on row 0; the status-bar widgets are hidden.
     */
    private void showConfigScreen(){
        setStatusValue(192);
        setLevelLabels(28);
        setPanelEnabled(false);
        setSlotsVisible(false);
        ElementGroup menu=findWidget("config");
        for(int i=2;i<14;i++){
            menu.getChild("st"+i).color=0xbd9168;
        }
        menu.getChild("st8").setText(getString(configLabelsA[RaceGame.getInstance().volume]));
        menu.getChild("st9").setText(getString(choiceTextIds[RaceGame.getInstance().soundFx]));
        menu.getChild("st10").setText(getString(choiceTextIds[RaceGame.getInstance().vibrate]));
        menu.getChild("st11").setText(getString(categoryCodes[RaceGame.getInstance().graphicsLevel]));
        menu.getChild("st12").setText(getString(choiceTextIds[RaceGame.getInstance().autoSave]));
        menu.getChild("st13").setText(getString(choiceTextIds[RaceGame.getInstance().skipIntro]));
        selectButton("config",0);
        setSpriteActive("config",true);
    }

    /**
     * Help text is string 225, and st2 stays hidden.
     */
    private void showHelpScreen() {

           ElementGroup   menu =findWidget("help");
           menu.getChild("st2").selected = false;
           menu.getChild("ta0").color = 0xbd9168;
           menu.getChild("ta0").updateText(getString(225));
           setStatusValue(191);
           setLevelLabels(28);
           setPanelEnabled(false);
           setSlotsVisible(false);
           setSpriteActive("help",true);
        }

    private void showCreditsScreen () {

         // Shares the help panel but writes a literal text and shows st2; closeHelp hides st2
         // again.
         ElementGroup   menu =findWidget("help");
        menu.getChild("ta0").color = 0xbd9168;
        menu.getChild("ta0").updateText("游戏名称:极速天堂\\发行商：星河互动\\内容提供：青木软件\\客服电话：010-55550123\\客服EMAIL：\\service@studio.example");
        menu.getChild("st2").selected = true;
                setStatusValue(190);
                setLevelLabels(28);
                setPanelEnabled(false);
                setSlotsVisible(false);
                setSpriteActive("help",true);
        }

       /**
        * Sets up the six main-menu buttons; each has a normal child 0 and a highlighted child 1
        * with their own frames. bt5 is enabled only in RaceGame mode 1, which is why
        * handleMenuKeys counts one item fewer otherwise.
        */
       private void showGameMenu2 (){

           ElementGroup   menu =findWidget("gameMenu");

           menu.getChild("bt0").selected = true;

           menu.getChild("bt0").getChild(0).getChild("st0").setFrame(0,4);
           menu.getChild("bt0").getChild(0).getChild("st2").setFrame(0,23);

           menu.getChild("bt0").getChild(1).getChild("st0").setFrame(0,9);
           menu.getChild("bt0").getChild(1).getChild("st0").setFrame(1,4);
           menu.getChild("bt0").getChild(1).getChild("st2").setFrame(0,18);

           menu.getChild("bt1").selected = true;

           menu.getChild("bt1").getChild(0).getChild("st0").setFrame(0,3);
           menu.getChild("bt1").getChild(0).getChild("st2").setFrame(0,22);

           menu.getChild("bt1").getChild(1).getChild("st0").setFrame(0,8);
           menu.getChild("bt1").getChild(1).getChild("st0").setFrame(1,3);
           menu.getChild("bt1").getChild(1).getChild("st2").setFrame(0,17);

           menu.getChild("bt2").selected = true;

           menu.getChild("bt2").getChild(0).getChild("st0").setFrame(0,1);
           menu.getChild("bt2").getChild(0).getChild("st2").setFrame(0,20);

           menu.getChild("bt2").getChild(1).getChild("st0").setFrame(0,6);
           menu.getChild("bt2").getChild(1).getChild("st0").setFrame(1,1);
           menu.getChild("bt2").getChild(1).getChild("st2").setFrame(0,15);

           menu.getChild("bt3").selected = true;

           menu.getChild("bt3").getChild(0).getChild("st0").setFrame(0,341);
           menu.getChild("bt3").getChild(0).getChild("st2").setFrame(0,343);

           menu.getChild("bt3").getChild(1).getChild("st0").setFrame(0,342);
           menu.getChild("bt3").getChild(1).getChild("st0").setFrame(1,341);
           menu.getChild("bt3").getChild(1).getChild("st2").setFrame(0,167);

           menu.getChild("bt4").selected = true;

           menu.getChild("bt4").getChild(0).getChild("st0").setFrame(0,2);
           menu.getChild("bt4").getChild(0).getChild("st2").setFrame(0,21);

           menu.getChild("bt4").getChild(1).getChild("st0").setFrame(0,7);
           menu.getChild("bt4").getChild(1).getChild("st0").setFrame(1,2);
           menu.getChild("bt4").getChild(1).getChild("st2").setFrame(0,16);

           if (RaceGame.getInstance().mode == 1) {
               menu.getChild("bt5").selected = true;

               menu.getChild("bt5").getChild(0).getChild("st0").setFrame(0,0);
               menu.getChild("bt5").getChild(0).getChild("st2").setFrame(0,19);

               menu.getChild("bt5").getChild(1).getChild("st0").setFrame(0,5);
               menu.getChild("bt5").getChild(1).getChild("st0").setFrame(1,0);
               menu.getChild("bt5").getChild(1).getChild("st2").setFrame(0,14);

            }
            else {
               menu.getChild("bt5").selected = false;
            }

            // The highlight and description follow the cursor that setState restored.
            selectButton("gameMenu",selectedIndex);
            menu.getChild("ta0").color = 0xbd9168;
            menu.getChild("ta0").updateText(getString(56 + selectedIndex));
            menu.getChild("st1").selected = false;

            setStatusValue(200);
            setLevelLabels(72);
            setButtonsEnabled(true);
            setPanelEnabled(true);
            setSlotsVisible(true);

            // With smallModelSet the level, gold and progress labels are redrawn every time the
            // main menu opens.
            if (RaceGame.smallModelSet) {
                setCountText((byte) RaceGame.getInstance().options.level);
                setGoldText(RaceGame.getInstance().options.gold);

                setGaugeProgress(RaceGame.getInstance().options.progress, RaceGame.getInstance().options.progressMax());
            }

            // Clears the flow, so every path starts fresh from the main menu.
            pendingAction = 0;
            setSpriteActive("gameMenu",true);

        }

    /**
     * Opens on the current area rather than on 0, overriding the cursor setState chose.
     */
    private void showAreaScreen() {
        selectedIndex = mode;
        ElementGroup   menu =findWidget("area");
        setRowValue(menu.getChild("st3").getChild(0), 87 - selectedIndex);
        menu.getChild("st1").setFrame(0,219 + selectedIndex);
        menu.getChild("st4").setFrame(0,226 - selectedIndex);
        menu.getChild("ta0").color = 0xbd9168;
        menu.getChild("ta0").updateText(getString(62 + selectedIndex));
        setStatusValue(199);
        setLevelLabels(27);
        setSpriteActive("area",true);
    }

    /**
     * Game menu (state 6) with four buttons matching handleGameMenu. With smallModelSet, bt4, bt5
     * and st1 are hidden explicitly.
     */
    private void showShopMenu() {

        ElementGroup   menu =findWidget("gameMenu");

        menu.getChild("bt0").selected =true;

        menu.getChild("bt0").getChild(0).getChild("st0").setFrame(0,155);
        menu.getChild("bt0").getChild(0).getChild("st2").setFrame(0,178);

        menu.getChild("bt0").getChild(1).getChild("st0").setFrame(0,161);
        menu.getChild("bt0").getChild(1).getChild("st0").setFrame(1,155);
        menu.getChild("bt0").getChild(1).getChild("st2").setFrame(0,181);

        menu.getChild("bt1").selected =true;

        menu.getChild("bt1").getChild(0).getChild("st0").setFrame(0,154);
        menu.getChild("bt1").getChild(0).getChild("st2").setFrame(0,177);

        menu.getChild("bt1").getChild(1).getChild("st0").setFrame(0,160);
        menu.getChild("bt1").getChild(1).getChild("st0").setFrame(1,154);
        menu.getChild("bt1").getChild(1).getChild("st2").setFrame(0,180);

        menu.getChild("bt2").selected =true;

        menu.getChild("bt2").getChild(0).getChild("st0").setFrame(0,153);
        menu.getChild("bt2").getChild(0).getChild("st2").setFrame(0,176);

        menu.getChild("bt2").getChild(1).getChild("st0").setFrame(0,159);
        menu.getChild("bt2").getChild(1).getChild("st0").setFrame(1,153);
        menu.getChild("bt2").getChild(1).getChild("st2").setFrame(0,179);

        menu.getChild("bt3").selected =true;

        menu.getChild("bt3").getChild(0).getChild("st0").setFrame(0,386);
        menu.getChild("bt3").getChild(0).getChild("st2").setFrame(0,391);

        menu.getChild("bt3").getChild(1).getChild("st0").setFrame(0,386);
        menu.getChild("bt3").getChild(1).getChild("st0").setFrame(1,387);
        menu.getChild("bt3").getChild(1).getChild("st2").setFrame(0,390);

        if(RaceGame.smallModelSet){
            menu.getChild("bt4").selected =false;
            menu.getChild("bt5").selected =false;

            menu.getChild("st1").selected =false;
        }
        menu.getChild("ta0").color = 0xbd9168;
        menu.getChild("ta0").updateText(getString(100));
        setStatusValue(198);
        setLevelLabels(72);
        setPanelEnabled(true);
        setSpriteActive("gameMenu",true);
        selectButton("gameMenu",selectedIndex);
    }

    /**
     * Garage menu (state 7): three buttons whose descriptions 103..105 match navigateGameMenu.
     */
    private void showArmorMenu() {

        ElementGroup   menu =findWidget("gameMenu");
        menu.getChild("bt0").selected =true;

        menu.getChild("bt0").getChild(0).getChild("st0").setFrame(0,152);
        menu.getChild("bt0").getChild(0).getChild("st2").setFrame(0,172);

        menu.getChild("bt0").getChild(1).getChild("st0").setFrame(0,158);
        menu.getChild("bt0").getChild(1).getChild("st0").setFrame(1,152);
        menu.getChild("bt0").getChild(1).getChild("st2").setFrame(0,175);

        menu.getChild("bt1").selected =true;

        menu.getChild("bt1").getChild(0).getChild("st0").setFrame(0,151);
        menu.getChild("bt1").getChild(0).getChild("st2").setFrame(0,171);

        menu.getChild("bt1").getChild(1).getChild("st0").setFrame(0,157);
        menu.getChild("bt1").getChild(1).getChild("st0").setFrame(1,151);
        menu.getChild("bt1").getChild(1).getChild("st2").setFrame(0,174);

        menu.getChild("bt2").selected =true;

        menu.getChild("bt2").getChild(0).getChild("st0").setFrame(0,150);
        menu.getChild("bt2").getChild(0).getChild("st2").setFrame(0,170);

        menu.getChild("bt2").getChild(1).getChild("st0").setFrame(0,156);
        menu.getChild("bt2").getChild(1).getChild("st0").setFrame(1,150);
        menu.getChild("bt2").getChild(1).getChild("st2").setFrame(0,173);

        menu.getChild("ta0").color = 0xbd9168;
        menu.getChild("ta0").updateText(getString(103));
        setStatusValue(197);
        setLevelLabels(72);
        setPanelEnabled(true);
        setSpriteActive("gameMenu",true);
        selectButton("gameMenu",selectedIndex);

        }

    /**
     * Owned-car garage. It opens on garageIndex and picks the title and score frames by flow (-1
     * browse, -2 upgrade pick, otherwise a race flow). It shows the car's stats on gauges with
     * fixed ranges and puts the car and the scene node into the 3D view.
     */
    private void showGarage() {
            ElementGroup menu=findWidget("garage");
            selectedIndex = garageIndex;
            if(selectedIndex ==RaceGame.getInstance().options.currentCar){
                menu.getChild("st21").selected = true;
            }
            else{
                menu.getChild("st21").selected=false;
            }
            // g3 st4 uses alignment 3 while this screen is shown; closeGarage sets it back to 0.
            findWidget("g3").getChild("st4").setAlign((short)3);
            if(pendingAction ==-1)
            {
               setStatusValue(186);
               setPanelEnabled(false);
            }
            else if(pendingAction ==-2){
                setStatusValue(184);
                setScoreValue(69);
            }
            else
            {
               setStatusValue(183);
               setScoreValue(66);
            }
            camera.setPerspective2(60.0F, 1.7F, 1.0F, 500.0F);
            setBounds(18,54,204,120);

            CarModel2 carModel;
            carModel =RaceGame.getInstance().options.getCar(selectedIndex);
            setRowValue(menu.getChild("st2").getChild(0), 94- carModel.modelId);
            menu.getChild("st18").setLabel(13,""+carModel.price,6,8);
            menu.getChild("st20").setLabel(13,"" + (selectedIndex + 1)+"/"+RaceGame.getInstance().options.carCount,6,8);

            ((Gauge)menu.getChild("gu0")).maxValue = 500;
            ((Gauge)menu.getChild("gu1")).maxValue = 250;
            ((Gauge)menu.getChild("gu2")).maxValue = 40;
            ((Gauge)menu.getChild("gu3")).maxValue = 250;

            ((Gauge)menu.getChild("gu0")).setValue(carModel.getTopSpeed());
            ((Gauge)menu.getChild("gu1")).setValue(carModel.getAcceleration());
            ((Gauge)menu.getChild("gu2")).setValue(carModel.getHandling());
            ((Gauge)menu.getChild("gu3")).setValue(carModel.getBraking());

            // Owned-garage rows st16..st20 are shown and the dealer rows st22..st24 hidden;
            // showGarageScreen does the reverse.
            for(int i=16;i<21;i++) {
                menu.getChild("st"+i).selected = true;
            }

            for(int i=22;i<25;i++) {
                menu.getChild("st" + i).selected=false;
            }

            setLevelLabels (28);

            carModel.prepare();
            carModel.actor.position.set(0.0F, 0.0F, -2.5F);
            carModel.actor.updateTransform();
            carModel.applyTurn();

            addNode(menuList);

            RaceGame.getInstance().effectLayer.follow(carModel);
            // Effect 0 is on while a car is shown; the close methods switch it off again.
            RaceGame.getInstance().effectLayer.setEffect((byte)0, -1, true);
            setSpriteActive("garage",true);
        }

    /**
     * Owned-item list: the scroll bar starts at 0 with getItemCount() - 3 frames, the panel shows
     * the item under the cursor in sell mode, and cells st4..st23 show the first items with their
     * extra frames cleared.
     */
    private void showToolScreen() {
        ElementGroup menu =findWidget("tool");
        ((FrameStrip)menu.getChild("sb0")).index = 0;
        menu.getChild("st31").selected = false;
        ((FrameStrip)menu.getChild("sb0")).setFrameCount(RaceGame.getInstance().options.getItemCount() - 3);
        menu.getChild("st3").selected= true;
        showToolPanel(RaceGame.getInstance().options.getItemData(selectedIndex,0),(byte)3);
        selectButton("tool",selectedIndex);
        findWidget("g3").getChild("st4").selected = false;
        setStatusValue(185);
        setLevelLabels(94);
        setScoreValue(206);
        // scrollOffset is reset after the first panel draw, so the cells are drawn from item 0.
        scrollOffset=0;
        for(int i=4;i<rowHeight;i++){
            menu.getChild("st"+i).setFrame(0, RaceGame.getInstance().options.getItemData(scrollOffset+i-4,8));
            menu.getChild("st"+i).setFrame(1,-1);
            menu.getChild("st"+i).setFrame(2,-1);
        }
        for(int i=8;i<25;i++) {
            menu.getChild("st" + i).selected = true;
        }
        setSpriteActive("tool",true);
    }

   // Next upgrade row for the given part type of the current car, or -1 when there is none.
   private short findNextUpgrade (int entryIndex, int typeCode) {

       // For part type 1, 2 or 3, returns the row after the installed one (frontRow, frontLeftRow
       // or rearRow) when that next row has the same part type and the installed row's column 4 is
       // below 4. frontRow 10, with row 11 of type 1 and column 4 of row 10 equal to 2, returns
       // 11. Any other type returns -1.
       short[][] data = RaceGame.getInstance().toolSprites;
       short index = -1;

       switch (typeCode) {

           case 1:
               if (typeCode == data[RaceGame.getInstance().options.getCar().frontRow + 1][3] &&
                    data[RaceGame.getInstance().options.getCar().frontRow][4] < 4) {
                   index = (short)(RaceGame.getInstance().options.getCar().frontRow + 1);
               }

               break;

           case 2:
               if (typeCode == data[RaceGame.getInstance().options.getCar().frontLeftRow + 1][3] &&
                       data[RaceGame.getInstance().options.getCar().frontLeftRow][4] < 4) {
                   index = (short)(RaceGame.getInstance().options.getCar().frontLeftRow + 1);
               }

               break;

           case 3:
               // Only part type 3 checks that a next row exists before reading it.
               if ((index = RaceGame.getInstance().options.getCar().rearRow) < (data.length - 1) &&
                       typeCode == data[RaceGame.getInstance().options.getCar().rearRow + 1][3] &&
                       data[RaceGame.getInstance().options.getCar().rearRow][4] < 4) {
                   index = (short)(RaceGame.getInstance().options.getCar().rearRow + 1);
               } else {
                   index = -1;
               }

               break;

           default:
               index = -1;

               break;
       }

       return index;
   }

    /**
     * Builds the random offers if they do not exist yet, fills the first cells from them and the
     * later cells from cupTable, and shows the picker with the gold and status labels.
     */
    private void showToolPicker() {
        DataLoader loader;
        ElementGroup menu =findWidget("tool");
        menu.getChild("st3").selected= false;
        menu.getChild("sb0").selected= false;
        menu.getChild("st31").color= 0xffffff;
        menu.getChild("st31").selected=false;
        if (itemIds == null) {
            itemIds = new short[RaceGame.getInstance().shopSprites.length];

            // Fills slots 0..2. Slot 0 prefers the next upgrade of a random part type of the
            // current car; any slot without one takes a weighted random item from its shopSprites
            // thresholds.
            for (int i = 0; i < 3; ++i) {
                if(i==0){
                    // the first slot offers the next upgrade of a randomly chosen part, if there is one
                    byte carType = (byte) RaceGame.getInstance().options.getCar().modelId;
                    // randomInt(4) values other than 1..3 make findNextUpgrade return -1, which
                    // falls back to the weighted pick.
                    int partType = randomInt(4);
                    itemIds[i] = findNextUpgrade(carType, partType);

                    if (itemIds[i] == -1) {
                        itemIds[i] = pickWeightedCar(RaceGame.getInstance().shopSprites[i]);

                    }
                }
                else{
                    itemIds[i] = pickWeightedCar(RaceGame.getInstance().shopSprites[i]);
                }
            }
        }
        selectedIndex = 0;
        showToolPanel(itemIds[selectedIndex],(byte)1);
        selectButton("tool",selectedIndex);
        findWidget("g3").getChild("st4").selected = false;
        setGoldText(RaceGame.getInstance().options.gold);
        setScoreValue(65);
        setStatusValue(185);
        setLevelLabels(94);
        setButtonsEnabled(true);
        setSlotsVisible(true);
        scrollOffset=0;
        // Cell st(4 + k) shows offer k, or nothing when the offer was bought (-1) or lies beyond
        // itemIds.
        for(int i=4;i<rowHeight;i++){
            if(scrollOffset+i-4>=itemIds.length){
                menu.getChild("st"+i).setFrame(0, -1);
            }
            else if(itemIds[scrollOffset+i-4]!=-1) {
                menu.getChild("st" + i).setFrame(0, RaceGame.getInstance().toolSprites[itemIds[scrollOffset + i - 4]][8]);
            }
            else{
                menu.getChild("st"+i).setFrame(0,-1);
            }
            menu.getChild("st"+i).setFrame(1,-1);
            menu.getChild("st"+i).setFrame(2,-1);
        }

        // cupTable is loaded on first need and shared with the tool shop.
        if (cupTable == null && (loader =  DataLoader.getInstance()).load(CupMenu.resourcePaths[3] + "sms", "2d")) {
                    cupTable = loader.twoD;
                    loader.reset();
         }

         scrollOffset=0;
         // From st7 on, cell st(4 + k) shows pack row k of cupTable, replacing what the offer loop
         // drew there; rows past the table are blanked.
         for(int i=7;i<rowHeight;i++){
                  if(scrollOffset+i-4>=cupTable.length){
                    menu.getChild("st"+i).setFrame(0, -1);
                  }
                  else{
                    menu.getChild("st"+i).setFrame(0, cupTable[i-4][7]);
                  }
         }
        for(int i=8;i<25;i++) {
            menu.getChild("st" + i).selected = true;
        }
        setSpriteActive("tool",true);
}

    /**
     * Upgrade screen in category view: four category rows (frames 201..204), install widgets
     * hidden, count 4, and the car from garageIndex placed in the 3D view.
     */
    private void showUpScreen() {
        selectedIndex = 0;
        ElementGroup menu =findWidget("up");
        for(int i=5;i<9;i++){
            menu.getChild("st"+i).setFrame(0, 196+i);
        }

        menu.getChild("st9").setFrame(0,-1);

        menu.getChild("st15").color =0xbd9168;

        menu.getChild("st15").setText(getString(90));

        menu.getChild("st17").selected=false;

        menu.getChild("st18").selected=false;

        menu.getChild("st19").selected=false;

        menu.getChild("st20").selected=false;

        menu.getChild("st21").selected=false;

        menu.getChild("st22").selected=false;
        menu.getChild("st22").frameInterval=100;

        menu.getChild("gu0").selected=false;

        menu.getChild("st23").selected=false;

        // The category view always has four rows.
        count = 4;

        menuCursor = 0;

        scrollOffset=0;

        selectButton("up",selectedIndex);

        setStatusValue(184);
        setLevelLabels(94);
        setScoreValue(69);

        CarModel2 carModel =RaceGame.getInstance().options.getCar(garageIndex);
        setRowValue(menu.getChild("st3").getChild(0), 94- carModel.modelId);

        carModel.prepare();
        carModel.actor.position.set(0.0F, 0.0F, -2.5F);
        carModel.actor.updateTransform();
        carModel.applyTurn();

        addNode(menuList);

        RaceGame.getInstance().effectLayer.follow(carModel);
        RaceGame.getInstance().effectLayer.setEffect((byte)0, -1, true);
        setSpriteActive("up",true);
    }

    /**
     * Fills the cup list of area mode: up to six cups, each with an icon, button frames and a
     * medal frame from cupResults. Unused slots are hidden, button selectedIndex + 1 is
     * highlighted, and the description of the cup under the cursor is written. selectedIndex must
     * be on a listed cup, not -1, because the description reads areaData[mode][selectedIndex].
     */
    private void showCupScreen() {

           ElementGroup menu =findWidget("cup");
           // the last cup of the area is listed only once it is unlocked
           int length = !RaceGame.getInstance().options.isCompleted() && !garageOpen ?
               (RaceGame.getInstance().areaData[mode].length - 1) :
                   RaceGame.getInstance().areaData[mode].length;
           // Animation interval of the header button.
           menu.getChild("bt0").frameInterval = 500;
           for (int i = 0; i < 6; i++) {
               if(i < length){

               menu.getChild("st"+(5+i)).setFrame(0,RaceGame.getInstance().areaData[mode][i][3]);

               menu.getChild("bt"+(1+i)).setFrame(0,RaceGame.getInstance().areaData[mode][i][4]);

               menu.getChild("bt"+(1+i)).setFrame(1,RaceGame.getInstance().areaData[mode][i][4]);

               menu.getChild("bt"+(1+i)).setFrame(2,RaceGame.getInstance().areaData[mode][i][5]);

               menu.getChild("st"+(5+i)).selected = true;


               menu.getChild("bt"+(1+i)).selected = true;

               short carIndex=RaceGame.getInstance().areaData[mode][i][0];
               // Medal by best result: a nonzero column 1 gives frame 377, else column 2 gives
               // 376, else column 3 gives 375, else no medal.
               if(RaceGame.getInstance().options.cupResults[carIndex][1] !=0){
                   menu.getChild("st"+(11+i)).setFrame(0,377);
               }
               else if(RaceGame.getInstance().options.cupResults[carIndex][2] !=0){
                   menu.getChild("st"+(11+i)).setFrame(0,376);
               }
               else if(RaceGame.getInstance().options.cupResults[carIndex][3] !=0){
                   menu.getChild("st"+(11+i)).setFrame(0,375);
               }
               else{
                   menu.getChild("st"+(11+i)).setFrame(0,-1);
               }
               menu.getChild("st"+(11+i)).selected=true;

               }
               else{
                   menu.getChild("st"+(5+i)).selected=false;
                   menu.getChild("bt"+(1+i)).selected=false;
                   menu.getChild("st"+(11+i)).selected=false;
               }
           }

          selectButton("cup",selectedIndex+1);

          menu.getChild("st1").setFrame(0, 219 + mode);

          short carIndex = RaceGame.getInstance().areaData[mode][selectedIndex][0];
          String label;
          String[] args;

          // Locked cups show the requirement text; open cups show the fee, when nonzero, and the
          // reward. This is the same text handleNavigationKey builds.
          if (RaceGame.getInstance().options.level < RaceGame.getInstance().areaData[mode][selectedIndex][2] ||
                  !RaceGame.getInstance().options.isUnlocked(RaceGame.getInstance().areaData[mode][selectedIndex][7])) {
               if (carIndex < 15) {
                   args = new String[] {
                           "" + RaceGame.getInstance().areaData[mode][selectedIndex][2],
                           getString(66 + RaceGame.getInstance().areaData[mode][selectedIndex][7])
                   };
                   label = getString(66 + RaceGame.getInstance().areaData[mode][selectedIndex][0]) + getString(99) + '\\' +
                           formatString(54,args);
               } else {
                   args = new String[] {
                           "" + RaceGame.getInstance().areaData[mode][selectedIndex][2],
                           getString(218 + RaceGame.getInstance().areaData[mode][selectedIndex][7] - 15)
                   };
                   label = getString(218 + this.mode) + getString(244) + getString(99) + '\\' +
                           formatString(54, args);
               }
           } else if (carIndex < 15) {
                   String cupName = getString(66 + RaceGame.getInstance().areaData[mode][selectedIndex][0]);
                   if (RaceGame.getInstance().areaData[mode][selectedIndex][8] != 0) {
                       label = cupName + "\\" +
                               formatString(261, RaceGame.getInstance().areaData[mode][selectedIndex][8] * 100) + "\\" +
                               formatString(55, RaceGame.getInstance().areaData[mode][selectedIndex][1] * 100);
                   } else {
                       label = cupName + '\\' +
                               formatString(55, RaceGame.getInstance().areaData[mode][selectedIndex][1] * 100);
                   }
               } else {
                   label = getString(218 + this.mode) + getString(244) + "\\" +
                           formatString(261, RaceGame.getInstance().areaData[mode][selectedIndex][8] * 100) + "\\" +
                           formatString(55, RaceGame.getInstance().areaData[mode][selectedIndex][1] * 100);
               }



          menu.getChild("ta0").color = 0xbd9168;
          menu.getChild("ta0").updateText(label);

          // All three children of the header button show the area frame 87 - mode.
          setRowValue(menu.getChild("bt0").getChild(0), 87-mode);
          setRowValue(menu.getChild("bt0").getChild(1), 87-mode);
          setRowValue(menu.getChild("bt0").getChild(2), 87-mode);

          setStatusValue(195);
          setLevelLabels(94);
          setScoreValue(68);
          setButtonsEnabled(true);
          setSlotsVisible(true);
          setSpriteActive("cup",true);
      }

    /**
     * Track-stats screen for the current cup round. It reads the track, two settings and damperB
     * from cupData[cupSlot][cupRound] into the shared race fields, then shows them with the same
     * frame formulas as the free-race screen.
     */
    private void fillTrackStats() {
        ElementGroup panel = this.findWidget("track");
        this.carId = (byte) RaceGame.getInstance().cupData[cupSlot][RaceGame.getInstance().options.cupRound][0];
        this.engineLevel = (byte) RaceGame.getInstance().cupData[cupSlot][RaceGame.getInstance().options.cupRound][1];
        this.brakeLevel = (byte) RaceGame.getInstance().cupData[cupSlot][RaceGame.getInstance().options.cupRound][2];
        this.damperB = (byte) RaceGame.getInstance().cupData[cupSlot][RaceGame.getInstance().options.cupRound][3];
        this.findWidget("g3").getChild("st4").setAlign((short) 3);
        panel.getChild("st1").setFrame(0, 215 + this.mode);
        panel.getChild("st13").setLabel(13, new StringBuffer().append(RaceGame.getInstance().trackData[this.mode][this.carId][4]).append("").toString(), 6, 8);
        panel.getChild("st14").setFrame(0, 166 - this.engineLevel);
        panel.getChild("st15").setFrame(0, 164 - this.brakeLevel);
        panel.getChild("st16").setLabel(13, new StringBuffer().append("").append(this.damperB).toString(), 6, 8);
        ElementGroup item = panel.getChild("st3").getChild(0);
        this.setRowValue(item, 228);
        // Round marker: the st4 region moves 15 per round, so round 2 starts at x 30.
        panel.getChild("st4").setRegionOrigin(RaceGame.getInstance().options.cupRound * 15, 0);
        // Track preview frame 256 - (mode * 3 + track), as on the free-race screen.
        panel.getChild("st18").setFrame(0, 256 - (this.mode * 3 + this.carId));
        this.setStatusValue(194);
        this.setLevelLabels(27);
        this.setButtonsEnabled(true);
        this.setSlotsVisible(true);
        this.setSpriteActive("track", true);
    }
    /**
     * Redraws the online list: up to four rows (st7..st10) from playersInfo starting at
     * scrollOffset. It then builds a Car from the entry at pageIndex for the 3D preview.
     * showStartScreen and the paging keys of updateSelection call it.
     */
    public final void onPlayersLoaded() {
        ElementGroup panel = this.findWidget("info");
        this.camera.setPerspective2(60.0F, 1.7F, 1.0F, 500.0F);
        this.setBounds(18, 54, 204, 120);
        ElementGroup item = panel.getChild("st2").getChild(0);
        // The category header frame is 413 - category.
        this.setRowValue(item, 413 - this.selectedIndex);
        panel.getChild("st4").color = 16746496;
        panel.getChild("st5").color = 16746496;
        panel.getChild("st6").color = 16746496;
        this.selectButton("info", 0);
        ((AnimatedSprite) panel.getChild("bt0")).setColor(50, 248, 11);
        int i;
        if (this.playersInfo != null && this.playersInfo.length > 0) {
            for (i = 7; i < 11; ++i) {
                if (i - 7 + this.scrollOffset < this.playersInfo.length) {
                    panel.getChild(new StringBuffer().append("st").append(i).toString()).getChild(0).getChild("st1").color = 14679808;
                    int length = this.playersInfo[i - 7 + this.scrollOffset].nickName.length();
                    // Nicknames are cut to six characters.
                    panel.getChild(new StringBuffer().append("st").append(i).toString()).getChild(0).getChild("st1").setText(this.playersInfo[i - 7 + this.scrollOffset].nickName.substring(0, length >= 6 ? 6 : length));
                    panel.getChild(new StringBuffer().append("st").append(i).toString()).getChild(0).getChild("st2").setLabel(13, new StringBuffer().append("").append(this.playersInfo[i - 7 + this.scrollOffset].score).toString(), 6, 8);
                    // The time column shows formatTime(500000 - score); a score of 380000 is shown
                    // as formatTime(120000).
                    panel.getChild(new StringBuffer().append("st").append(i).toString()).getChild(0).getChild("st3").setLabel(419, new StringBuffer().append("").append(this.formatTime(500000 - this.playersInfo[i - 7 + this.scrollOffset].score)).toString(), 7, 11);
                } else {
                    panel.getChild(new StringBuffer().append("st").append(i).toString()).getChild(0).getChild("st1").color = 14679808;
                    panel.getChild(new StringBuffer().append("st").append(i).toString()).getChild(0).getChild("st1").setText("");
                    panel.getChild(new StringBuffer().append("st").append(i).toString()).getChild(0).getChild("st2").setImage((Image) null);
                    panel.getChild(new StringBuffer().append("st").append(i).toString()).getChild(0).getChild("st3").setImage((Image) null);
                }
            }
        } else {
            // With no entries, all four rows are cleared.
            for (i = 7; i < 11; ++i) {
                panel.getChild(new StringBuffer().append("st").append(i).toString()).getChild(0).getChild("st1").color = 14679808;
                panel.getChild(new StringBuffer().append("st").append(i).toString()).getChild(0).getChild("st1").setText("");
                panel.getChild(new StringBuffer().append("st").append(i).toString()).getChild(0).getChild("st2").setImage((Image) null);
                panel.getChild(new StringBuffer().append("st").append(i).toString()).getChild(0).getChild("st3").setImage((Image) null);
            }
        }

        if (this.playersInfo != null && this.playersInfo.length > 0) {
            // dataValue is split on the pipe. Part 0 is the catalogue index passed to prepare, and
            // part 1 is the model id set just before it.
            String[] s = this.splitPipe(this.playersInfo[this.pageIndex].dataValue);
            // Any previous preview is released before the new Car replaces it.
            if (this.car != null) {
                this.car.release();
                this.car = null;
            }

            this.car = new Car();
            this.car.modelId = (short)Integer.parseInt(s[1]);
            this.car.prepare(Integer.parseInt(s[0]));
            this.car.actor.position.set(0.0F, 0.0F, -2.5F);
            this.car.actor.updateTransform();
            this.car.applyTurn();
            RaceGame.getInstance().effectLayer.follow(this.car);
            RaceGame.getInstance().effectLayer.setEffect((byte)0, -1, true);
        } else {
            if (this.car != null) {
                this.car.release();
                this.car = null;
            }

            // With no entries, no car is shown and effect 0 is switched off.
            RaceGame.getInstance().effectLayer.setEffect((byte)0, -1, false);
        }

        this.addNode(this.menuList);
    }

    /**
     * Online list (state 23): starts on category 4 and entry 0, then draws the rows and the
     * preview through onPlayersLoaded.
     */
    private void showStartScreen() {
        ElementGroup panel = this.findWidget("info");
        this.selectedIndex = 4;
        this.lastPlayerId = 4;
        this.pageIndex = 0;
        this.findWidget("g3").getChild("st4").setAlign((short) 3);
        this.setScoreValue(416);
        this.setScoreValue(416);
        this.setPanelEnabled(true);
        this.setLevelLabels(28);
        ElementGroup item = panel.getChild("st2").getChild(0);
        this.setRowValue(item, 413 - this.selectedIndex);
        panel.getChild("st11").color = 16777215;
        // Literal hint text; the refresh itself is the key mask 1 branch of updateSelection.
        panel.getChild("st11").setText("按0键刷新");
        this.selectButton("info", this.pageIndex);
        ((AnimatedSprite) panel.getChild(new StringBuffer().append("bt").append(this.pageIndex).toString())).setColor(50, 248, 11);
        this.onPlayersLoaded();
        this.setStatusValue(414);
        this.setSpriteActive("info", true);
    }

    /**
     * Online track screen (state 22): fixes the race settings to area 2, track 2 and the default
     * setting values before showing them.
     */
    private void showTrackScreen() {
        if (RaceGame.smallModelSet) {
            this.setCountText((byte) RaceGame.getInstance().options.level);
            this.setGoldText(RaceGame.getInstance().options.gold);
            this.setGaugeProgress(RaceGame.getInstance().options.progress, RaceGame.getInstance().options.progressMax());
        }

        ElementGroup panel = this.findWidget("track");
        this.mode = 2;
        this.carId = 2;
        this.engineLevel = 0;
        this.brakeLevel = 0;
        this.damperB = 3;
        this.initialGrip = 5;
        this.findWidget("g3").getChild("st4").setAlign((short) 3);
        panel.getChild("st1").setFrame(0, 215 + this.mode);
        panel.getChild("st13").setLabel(13, new StringBuffer().append(RaceGame.getInstance().trackData[this.mode][this.carId][4]).append("").toString(), 6, 8);
        panel.getChild("st14").setFrame(0, 166 - this.engineLevel);
        panel.getChild("st15").setFrame(0, 417);
        panel.getChild("st16").setLabel(13, new StringBuffer().append("").append(this.damperB).toString(), 6, 8);
        ElementGroup item = panel.getChild("st3").getChild(0);
        this.setRowValue(item, 415);
        panel.getChild("st4").selected = false;
        panel.getChild("st18").setFrame(0, 256 - (this.mode * 3 + this.carId));
        panel.getChild("st19").selected = false;
        this.setStatusValue(414);
        this.setLevelLabels(27);
        this.setScoreValue(68);
        this.setPanelEnabled(true);
        this.setButtonsEnabled(true);
        this.setSlotsVisible(true);
        this.setSpriteActive("track", true);
    }

    /**
     * Parses serverMessage into rank rows. splitAll with "|#|" and "|" yields pairs, parts[2j] and
     * parts[2j + 1], and up to nine rows st5..st13 are shown; 10 parts give 5 rows.
     */
    private void showScoreList() {
        ElementGroup panel = this.findWidget("score");
        String[] parts = this.splitAll(serverMessage, "|#|", "|");

        int count = parts.length / 2;
        // At most nine rows are shown, however many pairs arrive.
        int show = count > 9 ? 9 : count;

        int j;
        for (j = 0; j < show; ++j) {
            panel.getChild(new StringBuffer().append("st").append(j + 5).toString()).selected = true;
        }

        for (j = 0; j < show; ++j) {
            int i = j * 2;
            // The rank label is "0" followed by j + 1, giving 01 to 09.
            panel.getChild(new StringBuffer().append("st").append(j + 5).toString()).getChild(0).getChild("st0").setLabel(13, new StringBuffer().append("0").append(j + 1).toString(), 6, 8);
            panel.getChild(new StringBuffer().append("st").append(j + 5).toString()).getChild(0).getChild("st1").setLabel(13, parts[i], 6, 8);
            panel.getChild(new StringBuffer().append("st").append(j + 5).toString()).getChild(0).getChild("st2").color = 16711935;
            panel.getChild(new StringBuffer().append("st").append(j + 5).toString()).getChild(0).getChild("st2").setText(parts[i + 1]);
        }
    }

    /**
     * Waiting view of the score screen: the rows are hidden and st14 shows the loading text.
     * updateScore swaps in the list once busy is set.
     */
    private void showLoadingScore() {
        ElementGroup panel;
        (panel = this.findWidget("score")).getChild("st2").color = 16711680;
        panel.getChild("st3").color = 16711680;
        panel.getChild("st4").color = 16711680;
        panel.getChild("st14").setText("数据加载中。。。");
        panel.getChild("st14").color = 16711680;

        int j;
        for (j = 0; j < 9; ++j) {
            panel.getChild(new StringBuffer().append("st").append(j + 5).toString()).selected = false;
        }

        this.setStatusValue(418);
        this.setStatusValue(418);
        this.setLevelLabels(28);
        this.setPanelEnabled(false);
        this.setSlotsVisible(false);
        this.setSpriteActive("score", true);
    }
    /**
     * Shows the current free-race values using the formulas that handleOptionKey applies on each
     * change.
     */
    private void showFreeScreen() {
        ElementGroup panel = this.findWidget("free");
        this.findWidget("g3").getChild("st4").setAlign((short) 3);
        panel.getChild("st1").setFrame(0, 215 + this.mode);
        panel.getChild("st7").setFrame(0, 166 - this.engineLevel);
        panel.getChild("st8").setFrame(0, 164 - this.brakeLevel);
        panel.getChild("st9").setLabel(13, new StringBuffer().append("").append(this.damperB).toString(), 6, 8);
        panel.getChild("st10").setLabel(13, new StringBuffer().append("").append(this.initialGrip).toString(), 6, 8);
        panel.getChild("st13").setLabel(13, new StringBuffer().append(RaceGame.getInstance().trackData[this.mode][this.carId][4]).append("").toString(), 6, 8);
        ElementGroup item = panel.getChild("bt0").getChild(0);
        this.setRowValue(item, RaceGame.getInstance().trackData[this.mode][this.carId][1]);
        item = panel.getChild("bt0").getChild(1);
        this.setRowValue(item, RaceGame.getInstance().trackData[this.mode][this.carId][1]);
        this.setStatusValue(194);
        this.setLevelLabels(27);
        panel.getChild("st15").setFrame(0, 256 - (this.mode * 3 + this.carId));
        this.selectButton("free", (int) this.selectedIndex);
        this.setSpriteActive("free", true);
    }

    /**
     * Resets the carousel to entry 0. The frames match column 0 of tables in navigateReady, and
     * the side slots are preset for the five-entry (mode 1) or four-entry layout.
     */
    private void showReadyScreen() {
        ElementGroup panel = this.findWidget("ready");
        if (RaceGame.getInstance().mode == 1) {
            panel.getChild("st10").getChild(0).getChild("st0").setFrame(0, 144);
            panel.getChild("st10").getChild(1).getChild("st0").setFrame(0, 149);
            panel.getChild("st7").resetFrame();
            panel.getChild("st10").resetFrame();
            panel.getChild("st11").setFrame(0, 143);
            panel.getChild("st12").setFrame(0, 142);
            panel.getChild("st13").setFrame(0, 141);
            panel.getChild("st14").setFrame(0, 140);
        } else {
            panel.getChild("st10").getChild(0).getChild("st0").setFrame(0, 144);
            panel.getChild("st10").getChild(1).getChild("st0").setFrame(0, 149);
            panel.getChild("st7").resetFrame();
            panel.getChild("st10").resetFrame();
            panel.getChild("st11").setFrame(0, 143);
            panel.getChild("st12").setFrame(0, 142);
            // With four entries, st12 and st13 both show the opposite entry, as navigateReady
            // does.
            panel.getChild("st13").setFrame(0, 142);
            panel.getChild("st14").setFrame(0, 141);
        }

        panel.getChild("ta0").color = 12423528;
        panel.getChild("ta0").updateText(this.getString(106));
        ElementGroup item = panel.getChild("st2").getChild(0);
        this.setRowValue(item, 94 - RaceGame.getInstance().options.getCar().modelId);
        panel.getChild("st4").setFrame(0, 169);
        this.setStatusValue(193);
        this.setLevelLabels(72);
        this.setButtonsEnabled(true);
        this.setSlotsVisible(true);
        // The cursor is reset again after setState, so it is on entry 0 even when setState popped
        // a saved value, for example on a return from 101.
        this.selectedIndex = 0;
        Car s;
        (s = RaceGame.getInstance().options.getCar()).prepare();
        s.actor.position.set(0.0F, 0.0F, -2.5F);
        s.actor.updateTransform();
        s.applyTurn();
        // The scene node and the current car model are added here; closeReady removes and releases
        // them.
        this.addNode(this.menuList);
        RaceGame.getInstance().effectLayer.follow(s);
        RaceGame.getInstance().effectLayer.setEffect((byte) 0, -1, true);
        this.setSpriteActive("ready", true);
    }

    /**
     * State 15 menu: only bt0 and bt2 are set up, matching navigateGameMenuPaged's step of two.
     * st1 shows the area frame 226 - mode.
     */
    private void showGameMenu() {
        ElementGroup panel;
        (panel = this.findWidget("gameMenu")).getChild("bt0").selected = true;
        panel.getChild("bt0").getChild(0).getChild("st0").setFrame(0, 152);
        panel.getChild("bt0").getChild(0).getChild("st2").setFrame(0, 172);
        panel.getChild("bt0").getChild(1).getChild("st0").setFrame(0, 158);
        panel.getChild("bt0").getChild(1).getChild("st0").setFrame(1, 152);
        panel.getChild("bt0").getChild(1).getChild("st2").setFrame(0, 175);
        panel.getChild("bt2").selected = true;
        panel.getChild("bt2").getChild(0).getChild("st0").setFrame(0, 151);
        panel.getChild("bt2").getChild(0).getChild("st2").setFrame(0, 171);
        panel.getChild("bt2").getChild(1).getChild("st0").setFrame(0, 157);
        panel.getChild("bt2").getChild(1).getChild("st0").setFrame(1, 151);
        panel.getChild("bt2").getChild(1).getChild("st2").setFrame(0, 174);
        if (RaceGame.smallModelSet) {
            panel.getChild("bt1").selected = false;
            panel.getChild("bt3").selected = false;
            panel.getChild("bt4").selected = false;
            panel.getChild("bt5").selected = false;
        }

        panel.getChild("ta0").color = 12423528;
        panel.getChild("ta0").updateText(this.getString(94));
        panel.getChild("st1").setFrame(0, 226 - this.mode);
        panel.getChild("st1").selected = true;
        this.setStatusValue(182);
        this.setLevelLabels(72);
        this.setScoreValue(68);
        this.setPanelEnabled(true);
        this.setSpriteActive("gameMenu", true);
        this.selectButton("gameMenu", (int) this.selectedIndex);
    }

    /**
     * Dealer screen (state 16): starts on catalogue car 0 built as a new Car, switches the
     * scene-node labels to 163..165, and shows the dealer price row instead of the owned-car rows.
     */
    private void showGarageScreen() {
        ElementGroup panel;
        (panel = this.findWidget("garage")).getChild("st21").selected = true;
        this.findWidget("g3").getChild("st4").setAlign((short) 3);
        this.camera.setPerspective2(60.0F, 1.7F, 1.0F, 500.0F);
        this.setBounds(18, 54, 204, 120);
        this.selectedIndex = 0;
        this.car = new Car();
        this.car.prepare(this.selectedIndex);
        this.car.actor.position.set(0.0F, 0.0F, -2.5F);
        this.car.actor.updateTransform();
        this.car.applyTurn();
        String[][] labels = new String[][]{{RaceGame.getInstance().getResourceString(163), RaceGame.getInstance().getResourceString(164), RaceGame.getInstance().getResourceString(165)}};
        this.menuList.setLabels(labels, 68);
        this.addNode(this.menuList);
        RaceGame.getInstance().effectLayer.follow(this.car);
        RaceGame.getInstance().effectLayer.setEffect((byte) 0, -1, true);
        ElementGroup item = panel.getChild("st2").getChild(0);
        this.setRowValue(item, 94 - this.car.modelId);
        ((Gauge) panel.getChild("gu0")).maxValue = 500;
        ((Gauge) panel.getChild("gu1")).maxValue = 250;
        ((Gauge) panel.getChild("gu2")).maxValue = 40;
        ((Gauge) panel.getChild("gu3")).maxValue = 250;
        ((Gauge) panel.getChild("gu0")).setValue(this.car.getTopSpeed());
        ((Gauge) panel.getChild("gu1")).setValue(this.car.getAcceleration());
        ((Gauge) panel.getChild("gu2")).setValue(this.car.getHandling());
        ((Gauge) panel.getChild("gu3")).setValue(this.car.getBraking());
        // The price is the catalogue price × multiplier, truncated, the same value
        // handleGarageInput charges.
        panel.getChild("st24").setLabel(26, new StringBuffer().append("").append((int) (this.car.price * RaceGame.getInstance().options.getMultiplier())).toString(), 7, 9);

        int i;
        for (i = 16; i < 22; ++i) {
            panel.getChild(new StringBuffer().append("st").append(i).toString()).selected = false;
        }

        for (i = 22; i < 25; ++i) {
            panel.getChild(new StringBuffer().append("st").append(i).toString()).selected = true;
        }

        this.setGoldText(RaceGame.getInstance().options.gold);
        this.setStatusValue(186);
        this.setLevelLabels(27);
        this.setScoreValue(65);
        this.setButtonsEnabled(true);
        this.setSlotsVisible(true);
        this.setSpriteActive("garage", true);
    }

    /**
     * The cup records open on entry 0; frame 109 and name 66 are the values handleRecordMenu
     * computes for index 0.
     */
    private void showMRcdScreen() {
        ElementGroup panel;
        ElementGroup item = (panel = this.findWidget("MRcd")).getChild("st8").getChild(0);
        this.setRowValue(item, -1);
        panel.getChild("st9").setFrame(0, 109);

        int i;
        for (i = 4; i < 7; ++i) {
            panel.getChild(new StringBuffer().append("st").append(i).toString()).color = 12423528;
            panel.getChild(new StringBuffer().append("st").append(i).toString()).setText(this.formatString(169, RaceGame.getInstance().options.cupResults[this.selectedIndex][i - 3]));
        }

        String[] args = new String[]{this.getString(66), new StringBuffer().append("").append(RaceGame.getInstance().options.prizes[this.selectedIndex]).toString()};
        panel.getChild("ta0").color = 12423528;
        panel.getChild("ta0").setText(this.formatString(170, args));
        this.setStatusValue(189);
        this.setLevelLabels(28);
        this.setPanelEnabled(false);
        this.setSpriteActive("MRcd", true);
    }

    /**
     * Track records open on area selectedIndex with the scroll at 0.
     */
    private void showTRcdScreen() {
        this.scrollOffset = 0;
        this.refreshTrackDetails();
        this.setStatusValue(188);
        this.setLevelLabels(28);
        this.setPanelEnabled(false);
        this.setSpriteActive("TRcd", true);
    }

    /**
     * Trophy list: rows st1..st6 show rules from scrollOffset, in yellow with name and reward when
     * done and with a generic locked text otherwise. It also writes the description of the rule
     * under the cursor and the earned/total count, both divided by 10.
     */
    private void showTrophyScreen() {
        UnlockManager achievements = UnlockManager.getInstance();
        this.scrollOffset = 0;
        ElementGroup panel;
        ((FrameStrip) (panel = this.findWidget("trophy")).getChild("sb0")).index = 0;
        ((FrameStrip) panel.getChild("sb0")).setFrameCount(achievements.rules.length - 5);
        panel.getChild("ta0").color = 12423528;
        // Reward colour marker: %cg when done, %cr when not, around rules[r][3] × 100.
        if (achievements.done[this.scrollOffset + this.selectedIndex] == 1) {
            panel.getChild("ta0").updateText(new StringBuffer().append(this.formatString(205 + achievements.rules[this.scrollOffset + this.selectedIndex][1], achievements.rules[this.scrollOffset + this.selectedIndex][2])).append("\\").append(this.formatString(224, new StringBuffer().append("%cg").append(achievements.rules[this.scrollOffset + this.selectedIndex][3] * 100).append("%c").toString())).toString());
        } else {
            panel.getChild("ta0").updateText(new StringBuffer().append(this.formatString(205 + achievements.rules[this.scrollOffset + this.selectedIndex][1], achievements.rules[this.scrollOffset + this.selectedIndex][2])).append("\\").append(this.formatString(224, new StringBuffer().append("%cr").append(achievements.rules[this.scrollOffset + this.selectedIndex][3] * 100).append("%c").toString())).toString());
        }

        panel.getChild("st10").setLabel(13, new StringBuffer().append(achievements.getEarnedTotal() / 10).append("/").append(achievements.getTotal() / 10).toString(), 6, 8);

        int i;
        UiElement node;
        // Reads pageSize rules, so rules must hold at least six entries.
        for (i = 0; i < this.pageSize; ++i) {
            node = panel.getChild(new StringBuffer().append("st").append(i + 1).toString());
            ElementGroup item = node.getChild(0);
            if (achievements.done[this.scrollOffset + i] == 1) {
                item.getChild("st0").setFrame(0, 356);
                item.getChild("st1").color = 16776960;
                item.getChild("st1").setText(this.getString(achievements.rules[this.scrollOffset + i][0]));
                item.getChild("st2").color = 16776960;
                item.getChild("st2").setText(this.formatString(222, achievements.rules[this.scrollOffset + i][4]));
            } else {
                item.getChild("st0").setFrame(0, 355);
                item.getChild("st1").color = 0;
                item.getChild("st1").setText(this.getString(223));
                item.getChild("st2").color = 0;
                item.getChild("st2").setText(this.formatString(222, achievements.rules[this.scrollOffset + i][4]));
            }
        }

        this.selectButton("trophy", (int) this.selectedIndex);
        this.setStatusValue(187);
        this.setLevelLabels(94);
        this.setPanelEnabled(false);
        this.setSpriteActive("trophy", true);
    }

    /**
     * Hides the cover, clears the help text, and drops the cover image so that showCoverItem
     * reloads it next time.
     */
    private void closeCover(byte nextState) {
        this.setSpriteActive("cover", false);
        this.findWidget("help").getChild("ta0").updateText(this.getString(0));
        RaceGame.sharedImage = null;
        this.setState(nextState);
    }

    private void closeConfig(byte nextState) {
        this.setSpriteActive("config", false);
        this.setState(nextState);
    }

    private void closeHelp(byte nextState) {
        this.findWidget("help").getChild("st2").selected = false;
        this.setSpriteActive("help", false);
        this.setState(nextState);
    }

    /**
     * The three menu states share the gameMenu group, so all six buttons and st1 are hidden before
     * the next state sets up its own.
     */
    private void closeGameMenu(byte nextState) {
        ElementGroup panel = this.findWidget("gameMenu");
        int i;
        for (i = 0; i < 6; ++i) {
            panel.getChild(new StringBuffer().append("bt").append(i).toString()).selected = false;
        }

        panel.getChild("st1").selected = false;
        this.setSpriteActive("gameMenu", false);
        this.setState(nextState);
    }

    private void closeArea(byte nextState) {
        this.setSpriteActive("area", false);
        this.setState(nextState);
    }

    private void closeCup(byte nextState) {
        this.setSpriteActive("cup", false);
        this.setState(nextState);
    }

    private void closeTrack(byte nextState) {
        this.setSpriteActive("track", false);
        this.findWidget("g3").getChild("st4").setAlign((short) 0);
        this.setState(nextState);
    }

    private void closeFree(byte nextState) {
        this.setSpriteActive("free", false);
        this.findWidget("g3").getChild("st4").setAlign((short) 0);
        this.findWidget("g3").resetFrame();
        this.setState(nextState);
    }

    /**
     * Releases the current car model and the scene node and switches off effect 0 before changing
     * state. For state 23 the online list is drawn first.
     */
    private void closeReady(byte nextState) {
        if (nextState == 23) {
            this.showStartScreen();
        }

        this.setSpriteActive("ready", false);
        Car playerCar;
        (playerCar = RaceGame.getInstance().options.getCar()).release();
        this.removeNode(this.menuList);
        RaceGame.getInstance().effectLayer.setEffect((byte) 0, -1, false);
        this.setState(nextState);
    }

    /**
     * Restores g3's alignment and animation and the panel, removes the scene node, and switches
     * off effect 0.
     */
    private void closeGarage(byte nextState) {
        this.setSpriteActive("garage", false);
        this.findWidget("g3").getChild("st4").setAlign((short) 0);
        this.findWidget("g3").resetFrame();
        this.setPanelEnabled(true);
        this.removeNode(this.menuList);
        RaceGame.getInstance().effectLayer.setEffect((byte) 0, -1, false);
        this.setState(nextState);
    }

    /**
     * Restores the item fields that the pack layout hid, and the g3 st4 widget that the tool
     * screens hide.
     */
    private void closeTool(byte nextState) {
        this.findWidget("g3").getChild("st4").selected = true;
        ElementGroup panel;
        (panel = this.findWidget("tool")).getChild("st25").selected = true;
        panel.getChild("st26").selected = true;
        panel.getChild("st27").selected = true;
        panel.getChild("st29").selected = true;
        panel.getChild("ta0").selected = false;
        this.setScoreValue(68);
        this.setSpriteActive("tool", false);
        this.setState(nextState);
    }

    private void closeUp(byte nextState) {
        this.setSpriteActive("up", false);
        this.setScoreValue(68);
        this.setState(nextState);
    }

    private void closeMRcd(byte nextState) {
        this.setSpriteActive("MRcd", false);
        this.setState(nextState);
    }

    private void closeTRcd(byte nextState) {
        this.setSpriteActive("TRcd", false);
        // Track records always reopen at the top.
        this.scrollOffset = 0;
        this.setState(nextState);
    }

    private void closeTrophy(byte nextState) {
        this.setSpriteActive("trophy", false);
        this.setState(nextState);
    }

    // Rolls 0..99 against the thresholds; the first threshold above the roll picks tier i + 2,
    // then one entry of that tier is chosen at random. Returns -1 if no threshold matches.
    private short pickWeightedCar(short[] probabilities) {
        // With thresholds {50, 80, 100}, a roll of 65 picks i = 1, so an entry whose column 4 is 3
        // is drawn.
        int roll = this.randomInt(100);

        for (int i = 0; i < probabilities.length; ++i) {
            if (roll < probabilities[i]) {
                int count = 0;

                int chosen;
                // The first pass counts the entries of the tier; the second returns the chosen one
                // in table order.
                for (chosen = 0; chosen < RaceGame.getInstance().toolSprites.length; ++chosen) {
                    if (RaceGame.getInstance().toolSprites[chosen][4] == i + 2) {
                        ++count;
                    }
                }

                chosen = this.randomInt(count);
                int idx = 0;

                for (short j = 0; j < RaceGame.getInstance().toolSprites.length; ++j) {
                    if (RaceGame.getInstance().toolSprites[j][4] == i + 2) {
                        if (idx == chosen) {
                            return j;
                        }

                        ++idx;
                    }
                }
                // Only the first matching threshold is used.
                break;
            }
        }

        return -1;

    }

	/**
	 * Loads the items of category pageCursor for car garageIndex and redraws the five rows
	 * (st5..st9), the stats panel and the pinned-row marker st23, with the cursor and scroll back
	 * at 0.
	 */
	private void populateList()
	{
		ElementGroup panel = this.findWidget("up");
		this.slotIds = null;
		this.slotIds = RaceGame.getInstance().options.getItems(this.pageCursor, this.garageIndex);

		// Reset both the selected index and scroll offset
		this.selectedIndex = 0;
		this.scrollOffset = 0;
		
		// Nothing to list: count 0 keeps the cursor keys inert, and text 108 is shown.
		if (this.slotIds == null)
		{
			this.count = 0;

			for (int slot = 0; slot < 5; ++slot)
			{
				panel.getChild("st" + (slot + 5)).setFrame(0, -1);
			}

			this.showItemStats((short) (-1));
			panel.getChild("ta0").color = 12423528;
			panel.getChild("ta0").updateText(this.getString(108));
		}
		else
		{
			panel.getChild("ta0").updateText(this.getString(0));
			this.count = (byte) this.slotIds.length;
			int slot;

			// Part categories pin row 0 to the installed part, a toolSprites row drawn and
			// described directly, and st23 is shown with it.
			if (this.pageCursor > 0)
			{
				slot = 0;
				panel.getChild("st" + (0 + 5)).setFrame(0,
						RaceGame.getInstance().toolSprites[this.slotIds[0]][8]);
				++slot;

				for (; slot < this.count && slot != 5; ++slot)
				{
					panel.getChild("st" + (slot + 5)).setFrame(0,
							RaceGame.getInstance().options.getItemData(this.slotIds[slot], 8));
				}

				for (; slot < 5; ++slot)
				{
					panel.getChild("st" + (slot + 5)).setFrame(0, -1);
				}

				this.showSlotPanel(this.slotIds[this.selectedIndex]);
				panel.getChild("st23").selected = true;
			}
			else
			{
				slot = 0;
				int index;

				// Grip category: every row is an inventory index, and st23 is hidden.
				for (index = 0; index < this.count && index != 5; ++index)
				{
					panel.getChild("st" + (index + 5)).setFrame(0,
							RaceGame.getInstance().options.getItemData(this.slotIds[index], 8));
				}

				for (; index < 5; ++index)
				{
					panel.getChild("st" + (index + 5)).setFrame(0, -1);
				}

				this.showItemStats(this.slotIds[this.selectedIndex]);
				panel.getChild("st23").selected = false;
			}
		}

		this.selectButton("up", this.selectedIndex);
	}

	/**
	 * Fills the item detail fields of the tool panel for toolSprites row item, or leaves them
	 * blank for -1. shopMode 1 prints the buying price (column 9 × 100 × multiplier, truncated);
	 * shopMode 3 prints the sell price (column 9 × 100 / 3). Column 3 picks the layout: 0 for grip
	 * items, 1..3 for parts with their own stat formats.
	 */
	private void showToolPanel(short item, byte shopMode)
	{
		ElementGroup panel = this.findWidget("tool");
		panel.getChild("st25").selected = true;
		panel.getChild("st26").selected = true;
		panel.getChild("st27").selected = true;
		panel.getChild("st29").selected = true;
		panel.getChild("ta0").selected = false;
		panel.getChild("st25").setText(this.getString(0));
		panel.getChild("st26").setText(this.getString(0));
		panel.getChild("st27").setText(this.getString(0));
		panel.getChild("st28").setText(this.getString(0));
		panel.getChild("st29").setText(this.getString(0));
		panel.getChild("st30").setText(this.getString(0));

		if (item == -1)
		{
			;
		}
		else
		{
			short[] stats = RaceGame.getInstance().toolSprites[item];
			panel.getChild("st25").color = 16777215;
			panel.getChild("st26").color = 16777215;
			panel.getChild("st27").color = 16777215;

			// Green when column 2 matches the current car's carIndex, red otherwise.
			if (stats[2] == RaceGame.getInstance().options.getCar().carIndex)
			{
				panel.getChild("st29").color = 65280;
			}
			else
			{
				panel.getChild("st29").color = 16711680;
			}

			panel.getChild("st29").setText(this.formatString(85, this.getString(17 + stats[2])));
			int[] tierColors = new int[] {13746341, 11700304, 14576136, 16432640, 16773376};
			switch (stats[3])
			{
			case 0:
				// Grip items index the colour table with column 4 - 5 and show grade column 4 - 4;
				// parts use column 4 - 1 and column 4.
				panel.getChild("st28").color = tierColors[stats[4] - 5];
				panel.getChild("st30").color = tierColors[stats[4] - 5];
				panel.getChild("st30").setText(this.formatString(86, stats[4] - 4));
				panel.getChild("st25").setText(this.getString(0));

				if (shopMode == 1)
				{
					panel.getChild("st26").setText(
							(int) (stats[9]
									* 100 * RaceGame.getInstance().options.getMultiplier())
							+ "\u5143");
				}
				else if (shopMode == 3)
				{
					// Column 9 = 30 shows 1000, the amount navigateToolList credits on a sale.
					panel.getChild("st26").setText(this.formatString(168, stats[9] * 100 / shopMode));
				}

				panel.getChild("st27").setText(this.getString(0));
				break;
			case 1:
				panel.getChild("st28").color = tierColors[stats[4] - 1];
				panel.getChild("st30").color = tierColors[stats[4] - 1];
				panel.getChild("st30").setText(this.formatString(86, stats[4]));
				panel.getChild("st25").setText(this.formatString(83, stats[7]));

				if (shopMode == 1)
				{
					panel.getChild("st26").setText(
							(int) (stats[9]
									* 100 * RaceGame.getInstance().options.getMultiplier())
							+ "\u5143");
				}
				else if (shopMode == 3)
				{
					panel.getChild("st26").setText(this.formatString(168, stats[9] * 100 / shopMode));
				}

				panel.getChild("st27").setText(this.formatString(81, stats[6]));
				break;
			case 2:
				panel.getChild("st28").color = tierColors[stats[4] - 1];
				panel.getChild("st30").color = tierColors[stats[4] - 1];
				panel.getChild("st30").setText(this.formatString(86, stats[4]));
				panel.getChild("st25").setText(this.formatString(82, stats[7]));

				if (shopMode == 1)
				{
					panel.getChild("st26").setText(
							(int) (stats[9]
									* 100 * RaceGame.getInstance().options.getMultiplier())
							+ "\u5143");
				}
				else if (shopMode == 3)
				{
					panel.getChild("st26").setText(this.formatString(168, stats[9] * 100 / shopMode));
				}

				panel.getChild("st27").setText(this.formatString(81, stats[6]));
				break;
			case 3:
				panel.getChild("st28").color = tierColors[stats[4] - 1];
				panel.getChild("st30").color = tierColors[stats[4] - 1];
				panel.getChild("st30").setText(this.formatString(86, stats[4]));
				panel.getChild("st25").setText(this.formatString(84, stats[7]));

				if (shopMode == 1)
				{
					panel.getChild("st26").setText(
							(int) (stats[9]
									* 100 * RaceGame.getInstance().options.getMultiplier())
							+ "\u5143");
				}
				else if (shopMode == 3)
				{
					panel.getChild("st26").setText(this.formatString(168, stats[9] * 100 / shopMode));
				}

				panel.getChild("st27").setText(this.formatString(87, stats[6]));
			}

			panel.getChild("st28").setText(this.getString(stats[1]));
		}
	}

	/**
	 * Stats of the installed part, read straight from toolSprites row item. Part categories 1..3
	 * get a tier colour, a grade and two stats with the category's formats; every category gets
	 * the name in st15. populateList and the upgrade cursor call it only when pageCursor > 0.
	 */
	private void showSlotPanel(short item)
	{
		ElementGroup panel = this.findWidget("up");
		panel.getChild("st11").setText(this.getString(0));
		panel.getChild("st12").setText(this.getString(0));
		panel.getChild("st13").setText(this.getString(0));
		panel.getChild("st14").setText(this.getString(0));
		panel.getChild("st15").setText(this.getString(0));
		panel.getChild("st16").setText(this.getString(0));
		int[] tierColors = new int[] {13746341, 11700304, 14576136, 16432640, 16773376};
		RaceGame.getInstance();
		short subStat;
		short mainStat;
		Object none = null;
		short[] stats = RaceGame.getInstance().toolSprites[item];
		switch (this.pageCursor)
		{
		case 1:
			panel.getChild("st15").color = tierColors[stats[4] - 1];
			panel.getChild("st16").color = tierColors[stats[4] - 1];
			panel.getChild("st16").setText(this.formatString(86, stats[4]));
			panel.getChild("st11").color = 65280;
			panel.getChild("st13").color = 65280;
			subStat = stats[6];
			mainStat = stats[7];
			panel.getChild("st11").setText(this.formatString(83, mainStat));
			panel.getChild("st13").setText(this.formatString(81, subStat));
			break;
		case 2:
			panel.getChild("st15").color = tierColors[stats[4] - 1];
			panel.getChild("st16").color = tierColors[stats[4] - 1];
			panel.getChild("st16").setText(this.formatString(86, stats[4]));
			panel.getChild("st11").color = 65280;
			panel.getChild("st13").color = 65280;
			subStat = stats[6];
			mainStat = stats[7];
			panel.getChild("st11").setText(this.formatString(82, mainStat));
			panel.getChild("st13").setText(this.formatString(81, subStat));
			break;
		case 3:
			panel.getChild("st15").color = tierColors[stats[4] - 1];
			panel.getChild("st16").color = tierColors[stats[4] - 1];
			panel.getChild("st16").setText(this.formatString(86, stats[4]));
			panel.getChild("st11").color = 65280;
			panel.getChild("st13").color = 65280;
			subStat = stats[6];
			mainStat = stats[7];
			panel.getChild("st11").setText(this.formatString(84, mainStat));
			panel.getChild("st13").setText(this.formatString(87, subStat));
		}

		panel.getChild("st15").setText(this.getString(stats[1]));
	}

	private void showItemStats(short item)
	{
		ElementGroup panel = this.findWidget("up");
		panel.getChild("st11").setText(this.getString(0));
		panel.getChild("st12").setText(this.getString(0));
		panel.getChild("st13").setText(this.getString(0));
		panel.getChild("st14").setText(this.getString(0));
		panel.getChild("st15").setText(this.getString(0));
		panel.getChild("st16").setText(this.getString(0));

		if (item == -1)
		{
			;
		}
		else
		{
			short baseSubStat = 0;
			short baseMainStat = 0;
			short tierSubStat = 0;
			short tierMainStat = 0;
			short itemSubStat = 0;
			short itemMainStat = 0;
			int[] tierColors = new int[] {13746341, 11700304, 14576136, 16432640, 16773376};
			// Comparisons use the car being upgraded (garageIndex), not the current racing car.
			Car car = RaceGame.getInstance().options.getCar(this.garageIndex);
			// Stats of inventory entry item. For part categories each stat is followed by its
			// difference from the installed part: 12 against 9 shows (+3) in blue, and 7 against 9
			// shows (-2) in red.
			switch (this.pageCursor)
			{
			case 0:
				panel.getChild("st15").color = tierColors[RaceGame.getInstance().options
						.getItemData(item, 4) - 5];
				panel.getChild("st16").color = tierColors[RaceGame.getInstance().options
						.getItemData(item, 4) - 5];
				panel.getChild("st16").setText(this.formatString(86, RaceGame.getInstance()
						.options.getItemData(item, 4) - 4));
				panel.getChild("st13").color = 16777215;
				// Grip items show text 88 instead of stat lines.
				panel.getChild("st13").setText(this.getString(88));
				break;
			case 1:
				panel.getChild("st15").color = tierColors[RaceGame.getInstance().options
						.getItemData(item, 4) - 1];
				panel.getChild("st16").color = tierColors[RaceGame.getInstance().options
						.getItemData(item, 4) - 1];
				panel.getChild("st16").setText(this.formatString(86, RaceGame.getInstance()
						.options.getItemData(item, 4)));
				panel.getChild("st11").color = 65280;
				panel.getChild("st13").color = 65280;
				itemSubStat = RaceGame.getInstance().options.getItemData(item, 6);
				itemMainStat = RaceGame.getInstance().options.getItemData(item, 7);
				baseSubStat = RaceGame.getInstance().toolSprites[car.frontRow][6];
				baseMainStat = RaceGame.getInstance().toolSprites[car.frontRow][7];
				panel.getChild("st11").setText(this.formatString(83, itemMainStat));
				panel.getChild("st13").setText(this.formatString(81, itemSubStat));

				if (itemMainStat >= baseMainStat)
				{
					panel.getChild("st12").color = 33023;
					panel.getChild("st12").setText("(+" + (itemMainStat - baseMainStat) + ")");
				}
				else
				{
					panel.getChild("st12").color = 16711680;
					panel.getChild("st12").setText("(" + (itemMainStat - baseMainStat) + ")");
				}

				if (itemSubStat >= baseSubStat)
				{
					panel.getChild("st14").color = 33023;
					panel.getChild("st14").setText("(+" + (itemSubStat - baseSubStat) + ")");
				}
				else
				{
					panel.getChild("st14").color = 16711680;
					panel.getChild("st14").setText("(" + (itemSubStat - baseSubStat) + ")");
				}
				break;
			case 2:
				panel.getChild("st15").color = tierColors[RaceGame.getInstance().options
						.getItemData(item, 4) - 1];
				panel.getChild("st16").color = tierColors[RaceGame.getInstance().options
						.getItemData(item, 4) - 1];
				panel.getChild("st16").setText(this.formatString(86, RaceGame.getInstance()
						.options.getItemData(item, 4)));
				panel.getChild("st11").color = 65280;
				panel.getChild("st13").color = 65280;
				itemSubStat = RaceGame.getInstance().options.getItemData(item, 6);
				itemMainStat = RaceGame.getInstance().options.getItemData(item, 7);
				tierSubStat = RaceGame.getInstance().toolSprites[car.frontLeftRow][6];
				tierMainStat = RaceGame.getInstance().toolSprites[car.frontLeftRow][7];
				panel.getChild("st11").setText(this.formatString(82, itemMainStat));
				panel.getChild("st13").setText(this.formatString(81, itemSubStat));

				if (itemMainStat >= tierMainStat)
				{
					panel.getChild("st12").color = 33023;
					panel.getChild("st12").setText("(+" + (itemMainStat - tierMainStat) + ")");
				}
				else
				{
					panel.getChild("st12").color = 16711680;
					panel.getChild("st12").setText("(" + (itemMainStat - tierMainStat) + ")");
				}

				if (itemSubStat >= tierSubStat)
				{
					panel.getChild("st14").color = 33023;
					panel.getChild("st14").setText("(+" + (itemSubStat - tierSubStat) + ")");
				}
				else
				{
					panel.getChild("st14").color = 16711680;
					panel.getChild("st14").setText("(" + (itemSubStat - tierSubStat) + ")");
				}
				break;
			case 3:
				panel.getChild("st15").color = tierColors[RaceGame.getInstance().options
						.getItemData(item, 4) - 1];
				panel.getChild("st16").color = tierColors[RaceGame.getInstance().options
						.getItemData(item, 4) - 1];
				panel.getChild("st16").setText(this.formatString(86, RaceGame.getInstance()
						.options.getItemData(item, 4)));
				panel.getChild("st11").color = 65280;
				panel.getChild("st13").color = 65280;
				itemSubStat = RaceGame.getInstance().options.getItemData(item, 6);
				itemMainStat = RaceGame.getInstance().options.getItemData(item, 7);
				tierSubStat = RaceGame.getInstance().toolSprites[car.rearRow][6];
				tierMainStat = RaceGame.getInstance().toolSprites[car.rearRow][7];
				panel.getChild("st11").setText(this.formatString(84, itemMainStat));
				panel.getChild("st13").setText(this.formatString(87, itemSubStat));

				if (itemMainStat >= tierMainStat)
				{
					panel.getChild("st12").color = 33023;
					panel.getChild("st12").setText("(+" + (itemMainStat - tierMainStat) + ")");
				}
				else
				{
					panel.getChild("st12").color = 16711680;
					panel.getChild("st12").setText("(" + (itemMainStat - tierMainStat) + ")");
				}

				if (itemSubStat >= tierSubStat)
				{
					panel.getChild("st14").color = 33023;
					panel.getChild("st14").setText("(+" + (itemSubStat - tierSubStat) + ")");
				}
				else
				{
					panel.getChild("st14").color = 16711680;
					panel.getChild("st14").setText("(" + (itemSubStat - tierSubStat) + ")");
				}
			}

			panel.getChild("st15").setText(this.getString(RaceGame.getInstance().options
					.getItemData(item, 1)));
		}
	}

	/**
	 * Finds the open cup with the highest level requirement in all areas. The player must meet a
	 * requirement of at least 1 and have its unlock; the last cup of an area counts only after
	 * isCompleted(). Ties go to the later cup because of <=. The winner's area goes to mode, cup
	 * progress is cleared, and the slot index is returned, or 0 when nothing qualifies.
	 */
	private byte findBestItem()
	{
		short bestRequirement = 1;
		byte bestIndex = 0;
		Options player = RaceGame.getInstance().options;

		for (byte area = 0; area < RaceGame.getInstance().areaData.length; ++area)
		{
			for (byte index = 0; index < RaceGame.getInstance().areaData[area].length; ++index)
			{
				if (player.level >= RaceGame.getInstance().areaData[area][index][2]
						&& bestRequirement <= RaceGame.getInstance().areaData[area][index][2]
						&& player
								.isUnlocked(RaceGame.getInstance().areaData[area][index][7]))
				{
					if (index != RaceGame.getInstance().areaData[area].length - 1
							|| RaceGame.getInstance().options.isCompleted())
					{
						this.mode = area;
						bestIndex = index;
						bestRequirement = RaceGame.getInstance().areaData[area][index][2];
						// Cup progress is cleared each time a candidate is found.
						RaceGame.getInstance().options.currentCup = -1;
						RaceGame.getInstance().options.cupRound = -1;
					}
				}
			}
		}

		return bestIndex;
	}

	/**
	 * Moves the trophy cursor within the six visible rows and scrolls the window at the edges,
	 * wrapping at both ends, then rewrites the description of the rule under the cursor.
	 */
	private void scrollTrophies(int input)
	{
		if (this.isSet(4100))
		{
			ElementGroup trophyPanel = this.findWidget("trophy");
			UnlockManager unlocks = UnlockManager.getInstance();
			if (this.selectedIndex > 0)
			{
				--this.selectedIndex;
			}
			else
			{
				// At the top row the window moves up. Before the first rule it wraps to the last
				// page, with the cursor on its last row.
				--this.scrollOffset;
				if (this.scrollOffset < 0)
				{
					this.scrollOffset = unlocks.rules.length - this.pageSize;
					this.selectedIndex = (byte) (this.pageSize - 1);
				}
				
				for (int row = 0; row < this.pageSize; ++row)
				{
					ElementGroup rowWidget = trophyPanel.getChild("st" + (row + 1)).getChild(0);
					if (unlocks.done[this.scrollOffset + row] == 1)
					{
						rowWidget.getChild("st0").setFrame(0, 356);
						rowWidget.getChild("st1").color = 16776960;
						rowWidget.getChild("st1").setText(
								this.getString(unlocks.rules[this.scrollOffset + row][0]));
						rowWidget.getChild("st2").color = 16776960;
						rowWidget.getChild("st2").setText(
								this.formatString(222, unlocks.rules[this.scrollOffset + row][4]));
					}
					else
					{
						rowWidget.getChild("st0").setFrame(0, 355);
						rowWidget.getChild("st1").color = 0;
						rowWidget.getChild("st1").setText(this.getString(223));
						rowWidget.getChild("st2").color = 0;
						rowWidget.getChild("st2").setText(
								this.formatString(222, unlocks.rules[this.scrollOffset + row][4]));
					}
				}

				((FrameStrip) trophyPanel.getChild("sb0")).previous();
			}

			// Rule type 1 names a car (string 17 + value), type 6 an area (218 + value), and any
			// other type shows the value itself.
			String target = (unlocks.rules[this.scrollOffset + this.selectedIndex][1] == 1 ? this
					.getString(17 + unlocks.rules[this.scrollOffset + this.selectedIndex][2])
					: (unlocks.rules[this.scrollOffset + this.selectedIndex][1] == 6 ? this
							.getString(218 + unlocks.rules[this.scrollOffset + this.selectedIndex][2]) : ""
							+ unlocks.rules[this.scrollOffset + this.selectedIndex][2]));

			if (unlocks.done[this.scrollOffset + this.selectedIndex] == 1)
			{
				trophyPanel.getChild("ta0").updateText(
						this.formatString(205 + unlocks.rules[this.scrollOffset + this.selectedIndex][1],
								target)
								+ "\\"
								+ this.formatString(
										224,
										"%cg"
												+ (unlocks.rules[this.scrollOffset
														+ this.selectedIndex][3] * 100) + "%c"));
			}
			else
			{
				trophyPanel.getChild("ta0").updateText(
						this.formatString(205 + unlocks.rules[this.scrollOffset + this.selectedIndex][1],
								target)
								+ "\\"
								+ this.formatString(
										224,
										"%cr"
												+ (unlocks.rules[this.scrollOffset
														+ this.selectedIndex][3] * 100) + "%c"));
			}

			this.selectButton("trophy", this.selectedIndex);
		}
		else if (this.isSet(8448))
		{
			ElementGroup trophyPanel = this.findWidget("trophy");
			UnlockManager unlocks = UnlockManager.getInstance();
			if (this.selectedIndex < this.pageSize - 1)
			{
				++this.selectedIndex;
			}
			else
			{
				++this.scrollOffset;
				// Wraps when the window passes the end: with 20 rules the last page starts at 14,
				// and one more step gives 15 + 5 = 20, so the list restarts at 0.
				if (this.scrollOffset + this.pageSize - 1 == unlocks.rules.length)
				{
					this.scrollOffset = 0;
					this.selectedIndex = 0;
				}
				
				for (int row = 0; row < this.pageSize; ++row)
				{
					ElementGroup rowWidget = trophyPanel.getChild("st" + (row + 1)).getChild(0);
					if (unlocks.done[this.scrollOffset + row] == 1)
					{
						rowWidget.getChild("st0").setFrame(0, 356);
						rowWidget.getChild("st1").color = 16776960;
						rowWidget.getChild("st1").setText(
								this.getString(unlocks.rules[this.scrollOffset + row][0]));
						rowWidget.getChild("st2").color = 16776960;
						rowWidget.getChild("st2").setText(
								this.formatString(222, unlocks.rules[this.scrollOffset + row][4]));
					}
					else
					{
						rowWidget.getChild("st0").setFrame(0, 355);
						rowWidget.getChild("st1").color = 0;
						rowWidget.getChild("st1").setText(this.getString(223));
						rowWidget.getChild("st2").color = 0;
						rowWidget.getChild("st2").setText(
								this.formatString(222, unlocks.rules[this.scrollOffset + row][4]));
					}
				}

				((FrameStrip) trophyPanel.getChild("sb0")).next();
			}

			String target = (unlocks.rules[this.scrollOffset + this.selectedIndex][1] == 1 ? this
					.getString(17 + unlocks.rules[this.scrollOffset + this.selectedIndex][2])
					: (unlocks.rules[this.scrollOffset + this.selectedIndex][1] == 6 ? this
							.getString(218 + unlocks.rules[this.scrollOffset + this.selectedIndex][2]) : ""
							+ unlocks.rules[this.scrollOffset + this.selectedIndex][2]));

			if (unlocks.done[this.scrollOffset + this.selectedIndex] == 1)
			{
				trophyPanel.getChild("ta0").updateText(
						this.formatString(205 + unlocks.rules[this.scrollOffset + this.selectedIndex][1],
								target)
								+ "\\"
								+ this.formatString(
										224,
										"%cg"
												+ (unlocks.rules[this.scrollOffset + this.selectedIndex][3] * 100)
												+ "%c"));
			}
			else
			{
				trophyPanel.getChild("ta0").updateText(
						this.formatString(205 + unlocks.rules[this.scrollOffset + this.selectedIndex][1],
								target)
								+ "\\"
								+ this.formatString(
										224,
										"%cr"
												+ (unlocks.rules[this.scrollOffset + this.selectedIndex][3] * 100)
												+ "%c"));
			}

			this.selectButton("trophy", this.selectedIndex);
		}
		else if (this.isSet(786432))
		{
			this.closeTrophy((byte) 6);
		}
	}

	/**
	 * Catalogue entries 0..2 are always available, since tier - 1 is below 2. Entry n from 3 up
	 * needs an owned car whose carIndex is n - 1.
	 */
	private boolean hasTier(byte tier)
	{
		int wanted;
		if ((wanted = tier - 1) < 2)
		{
			return true;
		}
		else
		{
			for (int index = 0; index < RaceGame.getInstance().options.carCount; ++index)
			{
				Car car;
				if ((car = RaceGame.getInstance().options.getCar(index)).carIndex == wanted)
				{
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * Sets up state 100 for handleKeyInput: returnState keeps the state to return to, and
	 * actionType becomes 0. BaseScreen.getConfigType() selects pendingFlag and targetCount (4 and
	 * 1 for type 1, 2 and 2 for type 0). The help panel then shows string 230 with format 240 when
	 * count is at least 1, otherwise format 239.
	 */
	private void showHelpPage()
	{
		this.returnState = this.stateCode;
		this.actionType = 0;
		if (BaseScreen.getConfigType() == 1)
		{
			this.pendingFlag = 4;
			this.targetCount = 1;
			super.count = 0;
		}
		else if (BaseScreen.getConfigType() == 0)
		{
			this.pendingFlag = 2;
			this.targetCount = 2;
			// count starts at settings[0] modulo 2, so an odd stored value starts at 1.
			super.count = (byte) (RaceGame.getInstance().settings[this.actionType]
					% this.targetCount);
		}
		this.smsStep = 0;
		ElementGroup panel;
		(panel = this.findWidget("help")).getChild("ta0").color = 12423528;
		int[] values = new int[] { this.pendingFlag, this.targetCount };
		if (super.count >= 1)
		{
			panel.getChild("ta0").updateText(
					this.getString(230) + this.formatString(240, values));
		}
		else
		{
			panel.getChild("ta0").updateText(
					this.getString(230) + this.formatString(239, values));
		}
		this.setScoreValue(68);
		this.setLevelLabels(27);
		this.setButtonsEnabled(false);
		this.setSlotsVisible(false);
		this.setSpriteActive("help", true);
	}

	/**
	 * The same setup for state 103, with fixed values (actionType 2, pendingFlag 2, targetCount 1,
	 * slotIndex 200) and string 234. alertShown is cleared because failed purchases in mode 1 lead
	 * here.
	 */
	private void showIntroPage()
	{
		this.alertShown = false;
		this.returnState = this.stateCode;
		this.pendingFlag = 2;
		this.targetCount = 1;
		this.actionType = 2;
		this.slotIndex = 200;
		super.count = 0;
		this.smsStep = 0;
		ElementGroup widget;
		(widget = this.findWidget("help")).getChild("ta0").color = 12423528;
		int[] stepArray = new int[] { this.pendingFlag, this.targetCount };
		widget.getChild("ta0").updateText(
				this.getString(234) + this.formatString(239, stepArray));
		this.setScoreValue(68);
		this.setLevelLabels(27);
		this.setButtonsEnabled(false);
		this.setSlotsVisible(false);
		this.setSpriteActive("help", true);
	}

    /**
     * Shop state 101: loads cupTable if needed and shows row 0's name, price (column 4 × column 5
     * with a fixed suffix) and description. It hides the item-list cells st8..st24 and the item
     * fields, and fills cells st4..st7 from cupTable rows 0..3, with banner st32 at frame 420.
     */
    private void showToolShop() {
        ElementGroup tool;
        (tool = findWidget("tool")).getChild("st3").selected = false;
        tool.getChild("sb0").selected = false;
        DataLoader loader;
        // The price table is loaded only once
        if (cupTable == null && (loader = DataLoader.getInstance()).load(new StringBuffer().append(resourcePaths[3]).append("sms").toString(), "2d")) {
            cupTable = loader.twoD;
            loader.reset();
        }
        tool.getChild("st28").color = 16776960;
        tool.getChild("st30").color = 16776960;
        tool.getChild("st28").setText(formatString(cupTable[0][1], cupTable[0][2] * 10000));
        tool.getChild("st30").setText(new StringBuffer().append(cupTable[0][4] * cupTable[0][5]).append("元").toString());
        tool.getChild("st31").color = 16777215;
        tool.getChild("st31").selected = false;
        tool.getChild("ta0").selected = true;
        tool.getChild("ta0").color = 12423528;
        int[] priceArgs = {cupTable[0][4], cupTable[0][5]};
        // Format 239 gets columns 4 and 5, the same pair a purchase later stores as pendingFlag
        // and targetCount.
        tool.getChild("ta0")
                .updateText(new StringBuffer()
                .append(formatString(cupTable[0][6], new StringBuffer().append(cupTable[0][2] * 10000).append("").toString()))
                .append(formatString(239, priceArgs)).toString());
        for (int i = 8; i < 25; i++) {
            tool.getChild(new StringBuffer().append("st").append(i).toString()).selected = false;
        }
        tool.getChild("st25").selected = false;
        tool.getChild("st26").selected = false;
        tool.getChild("st27").selected = false;
        tool.getChild("st29").selected = false;
        selectedIndex = 0;
        selectButton("tool", (int) selectedIndex);
        findWidget("g3").getChild("st4").selected = false;
        setScoreValue(65);
        setStatusValue(196);
        setLevelLabels(94);
        scrollOffset = 0;
        for (int i = 4; i < rowGap; i++) {
            if (scrollOffset + i - 4 >= cupTable.length) {
                tool.getChild(new StringBuffer().append("st").append(i).toString()).setFrame(0, -1);
            } else if (cupTable[i - 4][0] == 1 && RaceGame.getInstance().options.isPremium()) {
                tool.getChild(new StringBuffer().append("st").append(i).toString()).setFrame(0, -1);
                tool.getChild(new StringBuffer().append("st").append(i).toString()).setFrame(1, -1);
                tool.getChild(new StringBuffer().append("st").append(i).toString()).setFrame(2, -1);
            } else {
                tool.getChild(new StringBuffer().append("st").append(i).toString()).setFrame(0, cupTable[i - 4][7]);
                if (cupTable[i - 4][0] == 1) {
                    tool.getChild(new StringBuffer().append("st").append(i).toString()).setFrame(1, cupTable[i - 4][7] + 1);
                    tool.getChild(new StringBuffer().append("st").append(i).toString()).setFrame(2, cupTable[i - 4][7] + 2);
                }
            }
        }
        tool.getChild("st32").setFrame(0, 420);
        tool.getChild("st32").setY((short) 252);
        tool.getChild("ta0").selected = false;
        tool.getChild("st32").selected = true;
        setSpriteActive("tool", true);
    }

    private void updateToolShop(int elapsed) {
        if (menuCursor == 1) {
            showSmsInfo();
            return;
        }
        if (isSet(16400) && actionLock == 0) {
            if (findWidget("mb").selected) {
                selectButton("mb", 0);
                return;
            }
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = barWidth;
            }
            ElementGroup tool;
            (tool = findWidget("tool")).getChild("st32").selected = false;
            if (selectedIndex < cupTable.length && selectedIndex <= 1 && (selectedIndex != 1 || !RaceGame.getInstance().options.isPremium())) {
                String text = null;
                if (cupTable[selectedIndex][3] >= 1 && cupTable[selectedIndex][3] <= 3) {
                    text = new StringBuffer().append(cupTable[selectedIndex][2] * 10000).append("").toString();
                } else if (cupTable[selectedIndex][3] == 4 || cupTable[selectedIndex][3] == 5) {
                    text = getString(cupTable[selectedIndex][2]);
                }
                tool.getChild("st28").setText(formatString(cupTable[selectedIndex][1], text));
                tool.getChild("st30").setText(new StringBuffer().append(cupTable[selectedIndex][4] * cupTable[selectedIndex][5]).append("元").toString());
                int[] priceArgs = {cupTable[selectedIndex][4], cupTable[selectedIndex][5]};
                Object o = null;
                tool.getChild("ta0").updateText(formatString(cupTable[selectedIndex][6], text));
                if (selectedIndex == 0) {
                    tool.getChild("st32").setFrame(0, 420);
                    tool.getChild("st32").setY((short) 252);
                    tool.getChild("ta0").selected = false;
                    tool.getChild("st32").selected = true;
                } else if (selectedIndex == 1 && !RaceGame.getInstance().options.isPremium()) {
                    tool.getChild("st32").setFrame(0, 421);
                    tool.getChild("st32").setY((short) 252);
                    tool.getChild("ta0").selected = false;
                    tool.getChild("st32").selected = true;
                } else {
                    tool.getChild("ta0").selected = false;
                    tool.getChild("st32").selected = false;
                }
                if (selectedIndex >= 5 && selectedIndex <= 18) {
                    tool.getChild("st31").selected = true;
                } else {
                    tool.getChild("st31").selected = false;
                }
            } else {
                tool.getChild("st28").setText(getString(0));
                tool.getChild("st30").setText(getString(0));
                tool.getChild("st31").selected = false;
                tool.getChild("ta0").updateText(getString(0));
            }
            selectButton("tool", (int) selectedIndex);
            return;
        }
        if (isSet(32832) && actionLock == 0) {
            if (findWidget("mb").selected) {
                selectButton("mb", 1);
                return;
            }
            selectedIndex++;
            if (selectedIndex == barWidth + 1) {
                selectedIndex = 0;
            }
            ElementGroup tool;
            (tool = findWidget("tool")).getChild("st32").selected = false;
            if (selectedIndex < cupTable.length && selectedIndex <= 1 && (selectedIndex != 1 || !RaceGame.getInstance().options.isPremium())) {
                String text = null;
                if (cupTable[selectedIndex][3] >= 1 && cupTable[selectedIndex][3] <= 3) {
                    text = new StringBuffer().append(cupTable[selectedIndex][2] * 10000).append("").toString();
                } else if (cupTable[selectedIndex][3] == 4 || cupTable[selectedIndex][3] == 5) {
                    text = getString(cupTable[selectedIndex][2]);
                }
                tool.getChild("st28").setText(formatString(cupTable[selectedIndex][1], text));
                tool.getChild("st30").setText(new StringBuffer().append(cupTable[selectedIndex][4] * cupTable[selectedIndex][5]).append("元").toString());
                int[] priceArgs = {cupTable[selectedIndex][4], cupTable[selectedIndex][5]};
                Object o = null;
                tool.getChild("ta0").updateText(formatString(cupTable[selectedIndex][6], text));
                if (selectedIndex == 0) {
                    tool.getChild("st32").setFrame(0, 420);
                    tool.getChild("st32").setY((short) 252);
                    tool.getChild("ta0").selected = false;
                    tool.getChild("st32").selected = true;
                } else if (selectedIndex == 1 && !RaceGame.getInstance().options.isPremium()) {
                    tool.getChild("st32").setFrame(0, 421);
                    tool.getChild("st32").setY((short) 252);
                    tool.getChild("ta0").selected = false;
                    tool.getChild("st32").selected = true;
                } else {
                    tool.getChild("ta0").selected = false;
                    tool.getChild("st32").selected = false;
                }
                if (selectedIndex >= 5 && selectedIndex <= 18) {
                    tool.getChild("st31").selected = true;
                } else {
                    tool.getChild("st31").selected = false;
                }
            } else {
                tool.getChild("st28").setText(getString(0));
                tool.getChild("st30").setText(getString(0));
                tool.getChild("st31").selected = false;
                tool.getChild("ta0").updateText(getString(0));
            }
            selectButton("tool", (int) selectedIndex);
            return;
        }
        if (isSet(4100) && !findWidget("mb").selected && actionLock == 0) {
            selectedIndex -= 5;
            if (selectedIndex < 0) {
                selectedIndex += barWidth + 1;
            }
            ElementGroup tool;
            (tool = findWidget("tool")).getChild("st32").selected = false;
            if (selectedIndex < cupTable.length && selectedIndex <= 1 && (selectedIndex != 1 || !RaceGame.getInstance().options.isPremium())) {
                String text = null;
                if (cupTable[selectedIndex][3] >= 1 && cupTable[selectedIndex][3] <= 3) {
                    text = new StringBuffer().append(cupTable[selectedIndex][2] * 10000).append("").toString();
                } else if (cupTable[selectedIndex][3] == 4 || cupTable[selectedIndex][3] == 5) {
                    text = getString(cupTable[selectedIndex][2]);
                }
                tool.getChild("st28").setText(formatString(cupTable[selectedIndex][1], text));
                tool.getChild("st30").setText(new StringBuffer().append(cupTable[selectedIndex][4] * cupTable[selectedIndex][5]).append("元").toString());
                int[] priceArgs = {cupTable[selectedIndex][4], cupTable[selectedIndex][5]};
                Object o = null;
                tool.getChild("ta0").updateText(formatString(cupTable[selectedIndex][6], text));
                if (selectedIndex == 0) {
                    tool.getChild("st32").setFrame(0, 420);
                    tool.getChild("st32").setY((short) 252);
                    tool.getChild("ta0").selected = false;
                    tool.getChild("st32").selected = true;
                } else if (selectedIndex == 1 && !RaceGame.getInstance().options.isPremium()) {
                    tool.getChild("st32").setFrame(0, 421);
                    tool.getChild("st32").setY((short) 252);
                    tool.getChild("ta0").selected = false;
                    tool.getChild("st32").selected = true;
                } else {
                    tool.getChild("ta0").selected = false;
                    tool.getChild("st32").selected = false;
                }
                if (selectedIndex >= 5 && selectedIndex <= 18) {
                    tool.getChild("st31").selected = true;
                } else {
                    tool.getChild("st31").selected = false;
                }
            } else {
                tool.getChild("st28").setText(getString(0));
                tool.getChild("st30").setText(getString(0));
                tool.getChild("st31").selected = false;
                tool.getChild("ta0").updateText(getString(0));
            }
            selectButton("tool", (int) selectedIndex);
            return;
        }
        if (isSet(8448) && !findWidget("mb").selected && actionLock == 0) {
            selectedIndex += 5;
            if (selectedIndex >= barWidth + 1) {
                selectedIndex -= barWidth + 1;
            }
            ElementGroup tool;
            (tool = findWidget("tool")).getChild("st32").selected = false;
            if (selectedIndex < cupTable.length && selectedIndex <= 1 && (selectedIndex != 1 || !RaceGame.getInstance().options.isPremium())) {
                String text = null;
                if (cupTable[selectedIndex][3] >= 1 && cupTable[selectedIndex][3] <= 3) {
                    text = new StringBuffer().append(cupTable[selectedIndex][2] * 10000).append("").toString();
                } else if (cupTable[selectedIndex][3] == 4 || cupTable[selectedIndex][3] == 5) {
                    text = getString(cupTable[selectedIndex][2]);
                }
                tool.getChild("st28").setText(formatString(cupTable[selectedIndex][1], text));
                tool.getChild("st30").setText(new StringBuffer().append(cupTable[selectedIndex][4] * cupTable[selectedIndex][5]).append("元").toString());
                int[] priceArgs = {cupTable[selectedIndex][4], cupTable[selectedIndex][5]};
                Object o = null;
                tool.getChild("ta0").updateText(formatString(cupTable[selectedIndex][6], text));
                if (selectedIndex == 0) {
                    tool.getChild("st32").setFrame(0, 420);
                    tool.getChild("st32").setY((short) 252);
                    tool.getChild("ta0").selected = false;
                    tool.getChild("st32").selected = true;
                } else if (selectedIndex == 1 && !RaceGame.getInstance().options.isPremium()) {
                    tool.getChild("st32").setFrame(0, 421);
                    tool.getChild("st32").setY((short) 252);
                    tool.getChild("ta0").selected = false;
                    tool.getChild("st32").selected = true;
                } else {
                    tool.getChild("ta0").selected = false;
                    tool.getChild("st32").selected = false;
                }
                if (selectedIndex >= 5 && selectedIndex <= 18) {
                    tool.getChild("st31").selected = true;
                } else {
                    tool.getChild("st31").selected = false;
                }
            } else {
                tool.getChild("st28").setText(getString(0));
                tool.getChild("st30").setText(getString(0));
                tool.getChild("st31").selected = false;
                tool.getChild("ta0").updateText(getString(0));
            }
            selectButton("tool", (int) selectedIndex);
            return;
        }
        if (isSet(786432) && actionLock == 0) {
            findWidget("tool").getChild("st32").selected = false;
            if (findWidget("mb").selected) {
                return;
            }
            if (pendingAction == 0) {
                closeTool((byte) 1);
            } else {
                closeTool((byte) 14);
            }
            ElementGroup tool;
            (tool = findWidget("tool")).getChild("st6").setFrame(1, -1);
            tool.getChild("st6").setFrame(2, -1);
            tool.getChild("st5").setFrame(1, -1);
            tool.getChild("st5").setFrame(2, -1);
            tool.getChild("st21").setFrame(1, -1);
            tool.getChild("st21").setFrame(2, -1);
            tool.getChild("st6").resetFrame();
            tool.getChild("st5").resetFrame();
            tool.getChild("st21").resetFrame();
            actionLock = 0;
            return;
        }
        if (isSet(131072) && selectedIndex < 2) {
            if (findWidget("mb").selected) {
                hidePrompt();
                actionLock = 0;
                setGoldText(RaceGame.getInstance().options.gold);
                return;
            }
            if (selectedIndex >= cupTable.length || selectedIndex > 1) {
                return;
            }
            if (selectedIndex == 1 && RaceGame.getInstance().options.isPremium()) {
                if (actionLock == 0) {
                    return;
                }
                findWidget("tool").getChild("st5").setFrame(0, -1);
                findWidget("tool").getChild("st5").setFrame(1, -1);
                findWidget("tool").getChild("st5").setFrame(2, -1);
                findWidget("g2").getChild("st7").setFrame(0, 65);
                ElementGroup tool;
                (tool = findWidget("tool")).getChild("st26").setText(getString(0));
                tool.getChild("st28").setText(getString(0));
                tool.getChild("st29").selected = false;
                tool.getChild("ta0").updateText(getString(0));
                tool.getChild("ta0").selected = false;
                findWidget("tool").getChild("st32").selected = false;
                actionLock = 0;
                setSpriteActive("sms", false);
                showPrompt(getString(137), (byte) 0);
                return;
            }
            returnState = stateCode;
            actionType = (byte) cupTable[selectedIndex][3];
            pendingFlag = (byte) cupTable[selectedIndex][4];
            targetCount = (byte) cupTable[selectedIndex][5];
            slotIndex = cupTable[selectedIndex][2];
            // Refuse the purchase when the item bar has no room left
            if (actionType == 4) {
                int[] maxItems = {35, 33, 34, 35, 34, 34, 34};
                if (RaceGame.getInstance().options.itemCount > maxItems[slotIndex - 17]) {
                    if (findWidget("sms").selected) {
                        findWidget("g2").getChild("st7").setFrame(0, 65);
                        actionLock = 0;
                        setSpriteActive("sms", false);
                        showPrompt(getString(137), (byte) 0);
                        return;
                    }
                    showPrompt("道具栏空间不足！", (byte) 0);
                    return;
                }
            } else if (actionType == 5 && RaceGame.getInstance().options.itemCount > 37) {
                if (findWidget("sms").selected) {
                    findWidget("g2").getChild("st7").setFrame(0, 65);
                    actionLock = 0;
                    setSpriteActive("sms", false);
                    showPrompt(getString(137), (byte) 0);
                    return;
                }
                showPrompt("道具栏空间不足！", (byte) 0);
                return;
            }
            // The first press prepares the purchase, the second one completes it
            if (actionLock == 0) {
                smsStep = 0;
                super.count = (byte) (RaceGame.getInstance().settings[actionType] % targetCount);
                actionLock = 1;
                handleKeyInput(elapsed);
                findWidget("g2").getChild("st7").setFrame(0, -1);
                return;
            }
            handleKeyInput(elapsed);
            actionLock = 0;
        }
    }

    private void startTrack(byte nextState) {
        setSpriteActive("track", false);
        setState(nextState);
    }

    private void updateLoading(int elapsed) {
        if (findWidget("load").selected) {
            hoverIndex += elapsed;
            if (hoverIndex > 5000 && isSet(786432)) {
                hoverIndex = 0;
                setSpriteActive("load", false);
            }
        } else {
            if (isSet(786432)) {
                setSpriteActive("load", false);
                startTrack((byte) 0);
            } else if (isSet(131072)) {
                refreshPlayers(4, true, "数据加载中……");
            }
        }
        if (busy) {
            startTrack((byte) 23);
            busy = false;
            return;
        }
    }

    private void updateSelection(int elapsed) {
        camera.setTilt(barMode);
        camera.setDistance(barStep * MathUtil.cos(barMode));
        if (findWidget("load").selected) {
            return;
        }
        if (isSet(16400)) {
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            scrollOffset = 0;
            pageIndex = 0;
            refreshPlayers(selectedIndex, false, "数据更新中……");
        } else {
            if (isSet(32832)) {
                selectedIndex++;
                if (selectedIndex > 4) {
                    selectedIndex = 4;
                }
                scrollOffset = 0;
                pageIndex = 0;
                refreshPlayers(selectedIndex, false, "数据更新中……");
            }
        }
        if (isSet(4100)) {
            if (playersInfo != null && playersInfo.length > 0) {
                pageIndex--;
                if (pageIndex < 0) {
                    pageIndex = 0;
                }
                if (pageIndex < scrollOffset) {
                    scrollOffset--;
                }
                onPlayersLoaded();
                selectButton("info", pageIndex - scrollOffset);
                ((AnimatedSprite) findWidget("info").getChild(new StringBuffer().append("bt").append(pageIndex - scrollOffset).toString())).setColor(50, 248, 11);
            }
            return;
        }
        if (isSet(8448)) {
            if (playersInfo != null && playersInfo.length > 0) {
                pageIndex++;
                if (pageIndex > playersInfo.length - 1) {
                    pageIndex = playersInfo.length - 1;
                }
                if (pageIndex - scrollOffset >= 4) {
                    scrollOffset++;
                }
                onPlayersLoaded();
                selectButton("info", pageIndex - scrollOffset);
                ((AnimatedSprite) findWidget("info").getChild(new StringBuffer().append("bt").append(pageIndex - scrollOffset).toString())).setColor(50, 248, 11);
            }
            return;
        }
        if (isSet(1)) {
            refreshPlayers(selectedIndex, true, "数据更新中……");
            return;
        }
        if (isSet(786432)) {
            if (car != null) {
                car.release();
                car = null;
            }
            openInfo((byte) 22);
        } else if (isSet(131072) && playersInfo != null && playersInfo.length > 0) {
            if (car != null) {
                car.release();
                car = null;
            }
            openInfo((byte) 14);
        }
    }

    private void gotoScore(byte nextState) {
        setSpriteActive("score", false);
        setState(nextState);
    }

    private void openInfo(byte nextState) {
        pendingAction = 3;
        scrollOffset = 0;
        busy = false;
        Car playerCar;
        (playerCar = RaceGame.getInstance().options.getCar()).release();
        removeNode(menuList);
        RaceGame.getInstance().effectLayer.setEffect((byte) 0, -1, false);
        setSpriteActive("info", false);
        setState(nextState);
    }

    private void updateScore(int elapsed) {
        if (findWidget("score").getChild("st14").selected) {
            hoverIndex += elapsed;
            if (hoverIndex > 5000 && isSet(786432)) {
                hoverIndex = 0;
                gotoScore((byte) 0);
            }
        }
        if (busy) {
            showScoreList();
            findWidget("score").getChild("st14").selected = false;
            busy = false;
            return;
        }
        if (!findWidget("score").getChild("st14").selected) {
            if (isSet(786432)) {
                gotoScore((byte) 0);
            } else if (isSet(131072)) {
                qqForum.enterPage(10);
            }
        }
    }

}
