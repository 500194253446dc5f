/*
 * Drives the main menu screen. init either starts at the cover with a new forum object, or
 * restores a saved menu state and race outcome from a byte array. handleKey sends each key event
 * to a handler chosen by menuState. paint draws the panels, the showroom 3D scene and the
 * foreground. Every screen change goes through setState, which pushes or pops the highlighted
 * index on selectionStack, so going back to a shallower menu brings back its old highlight.
 * release undoes what init attached.
 */
package unnamed;

import QQForum.QQForum_2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Transform;

// 主菜单控制器，负责菜单界面的交互和渲染
// 继承自BaseScreen，按当前菜单状态分发按键处理和界面切换
public final class MenuController extends BaseScreen {
    /** 当前选中项 */
    private byte selectedIndex;
    /**
     * The game menu sets this to 1 (entry 0) or 2 (entry 1) before the series screen, to -1 before
     * state 7, and to -2 when the tutorial flow ends. init reads values 1 and 2 back from the
     * restore array to decide where to land.
     */
    public byte raceMode;
    public byte seriesIndex;
    public byte cupIndex;
    public byte selectedTrack;
    public byte selectedCar;
    public byte selectedColor;
    public byte lapSetting = 3;
    public byte rivalCount = 5;
    public byte selectedLevel;
    public byte selectedOption;
    /**
     * Text ids for the volume row, indexed by Game.soundVolume, so the volume must stay within
     * 0..3 for the lookups in handleConfigKeys.
     */
    public static short[] configLabelIds = {16, 53, 52, 51};
    /**
     * Text ids indexed by the on/off settings (vibration, tips, auto save, fps), so each of those
     * values must be 0 or 1.
     */
    public static short[] configOptionIds = {16, 15};
    /**
     * Text ids indexed by Game.controlMode, so the control mode must stay within 0..2.
     */
    public static short[] configIconIds = {50, 52, 49};
    /** 相机 */
    private Camera camera;
    /** 相机距离 */
    private byte cameraDistance;
    private byte viewMode;
    private Car car;
    private short[] listData;
    private CarRenderer carRenderer;
    private boolean showUnlockNotice;
    private Image vipImage1;
    private Image vipImage2;
    /** [0] 为栈深度，其后依次保存各级菜单的选中项 */
    public byte[] selectionStack = new byte[8];
    /** 设置是否被修改过 */
    private boolean configChanged;
    private byte scrollOffset;
    private byte visibleRows = 3;
    private byte listTop;
    private byte pendingCar;
    private byte listCount;
    private short[] itemIds;
    public short[] menuIconIds = {106, 107, 105, 59, 61};
    private int layoutX = 0;
    private int layoutY = 18;
    private int layoutRows = 6;
    private int layoutColumns = 3;
    private int layoutGap = 8;
    private int layoutRowHeight = 22;
    private byte animFrame;
    private short[] rewardIds;
    /** 封面菜单各项对应的图片帧 */
    public short[] coverItems = null;
    private boolean listDirty;
    private byte pageSize = 4;
    private boolean confirmPending;
    private short[][] tableData;
    public int scoreValue = 0;
    private byte textLines = 17;
    public int timer;

    /**
     * Drops the references init set up. The camera node is removed from the scene before it is
     * nulled, and the showroom that init attached is detached. In online mode the resource manager
     * is also emptied, its cache cleared and the overlays reset.
     */
    public final void release() {
        listData = null;
        removeNode(camera);
        camera = null;
        car = null;
        carRenderer = null;
        Game.getInstance().showroom.detach();
        if (Game.onlineMode) {
            ResourceManager.getInstance().releaseAll();
            ResourceManager.getInstance().clearCache();
            OverlayManager.reset();
        }
    }

    /**
     * Returns true on every path. A null array means a fresh start at the cover. Otherwise bs[0]
     * is the menu state to return to and bs[1] the race mode; for race mode 1, bs[2], bs[3] and
     * bs[4] give the series, the cup and a result value compared against 3.
     */
    public final boolean init(byte[] bs) {
        cameraDistance = 10;
        viewMode = 2;
        camera = new Camera((byte) 0);
        // The aspect ratio 1.4173913 equals 163 / 115, the width and height of the viewport set
        // next, so the 3D view is not stretched.
        camera.setPerspective(60.0F, 1.4173913F, 1.0F, 500.0F);
        setViewport(18, 75, 163, 115);
        // The camera sits 2 units up and cameraDistance (10) units back along z, looking at the
        // showroom.
        camera.position.set(0.0F, 2.0F, cameraDistance);
        camera.update();
        carRenderer = Game.getInstance().renderers[11];
        String[][] ss = {{Game.getInstance().getString(160), Game.getInstance().getString(161), Game.getInstance().getString(162)}};
        carRenderer.setLabels(ss, 68);
        addNode((SceneNode) camera);
        // The camera must already be added as a node before it becomes the world's active camera.
        world.setActiveCamera(camera.getCamera());
        Game.getInstance().showroom.attach();
        if (bs == null) {
            // Only a fresh start creates the forum object and registers this screen as its
            // listener, then opens the cover state.
            forum = new QQForum_2(AppContext.getInstance().midlet, AppContext.getInstance().midlet.getDisp(), AppContext.getInstance(), -6, -7, screenWidth(), screenHeight(), 74, 58, "");
            forumListener = this;
            setState((byte) 0);
        } else {
            // menuState is written directly rather than through setState, so the setState calls
            // below compare against the saved state when deciding whether to push or pop the
            // selection stack.
            menuState = bs[0];
            raceMode = bs[1];
            if (raceMode == 1) {
                showUnlockNotice = true;
                seriesIndex = bs[2];
                cupIndex = bs[3];
                // When bs[4] is 3 or less, the profile's race counter advances. When the counter
                // reaches the number of races in the cup, the cup is over; otherwise the cup
                // progress screen (state 12) follows.
                if (bs[4] <= 3) {
                    Game.getInstance().profile.currentRace++;
                    // Example: with a four-race cup and currentRace 3 before the increment, the
                    // counter becomes 4 and the cup ends. The game menu (state 1) opens if
                    // isCupFinished() is true, or if unlockState is 0 or below but not -1.
                    // Otherwise the cup screen (state 11) opens. Both game menu paths reset the
                    // current cup and race to -1.
                    if (Game.getInstance().profile.currentRace == Game.getInstance().cupRaces[cupIndex].length) {
                        if (Game.getInstance().profile.isCupFinished()) {
                            Game.getInstance().profile.currentCup = -1;
                            Game.getInstance().profile.currentRace = -1;
                            setState((byte) 1);
                        } else if (Game.getInstance().profile.unlockState <= 0 && Game.getInstance().profile.unlockState != -1) {
                            Game.getInstance().profile.currentCup = -1;
                            Game.getInstance().profile.currentRace = -1;
                            setState((byte) 1);
                        } else {
                            // With an empty selection stack, setState leaves selectedIndex at 0.
                            // Adding the cup's race offset then makes the highlighted entry and
                            // the raceData row read below refer to the same race.
                            byte raceOffset = getCupRaceOffset();
                            setState((byte) 11);
                            selectedIndex += raceOffset;
                            // The widget item index is one past selectedIndex.
                            selectItem("cup", selectedIndex + 1);
                            short raceType;
                            String description;
                            // Column 0 of a raceData row is the race type. Types below 15 use text
                            // 66 plus the type as the heading; types 15 and up use series text 218
                            // + seriesIndex followed by text 244. Column 8 (shown only when
                            // nonzero, or always for types 15 and up) and column 1 are multiplied
                            // by 100 for display, so a stored 12 shows as 1200. The parts are
                            // joined by backslash characters.
                            if ((raceType = Game.getInstance().raceData[seriesIndex][selectedIndex][0]) < 15) {
                                if (Game.getInstance().raceData[seriesIndex][selectedIndex][8] != 0) {
                                    description = new StringBuffer().append(text(66 + Game.getInstance().raceData[seriesIndex][selectedIndex][0])).append("\\")
                                            .append(textWithValue(261, Game.getInstance().raceData[seriesIndex][selectedIndex][8] * 100)).append("\\")
                                            .append(textWithValue(55, Game.getInstance().raceData[seriesIndex][selectedIndex][1] * 100)).toString();
                                } else {
                                    description = new StringBuffer().append(text(66 + Game.getInstance().raceData[seriesIndex][selectedIndex][0])).append('\\')
                                            .append(textWithValue(55, Game.getInstance().raceData[seriesIndex][selectedIndex][1] * 100)).toString();
                                }
                            } else {
                                description = new StringBuffer().append(text(218 + seriesIndex)).append(text(244)).append("\\")
                                        .append(textWithValue(261, Game.getInstance().raceData[seriesIndex][selectedIndex][8] * 100)).append("\\")
                                        .append(textWithValue(55, Game.getInstance().raceData[seriesIndex][selectedIndex][1] * 100)).toString();
                            }
                            // The assembled description goes into the ta0 text area of the cup
                            // panel.
                            findWidget("cup").findWidget("ta0").setText(description);
                        }
                    } else {
                        setState((byte) 12);
                    }
                } else {
                    // A result value above 3 leaves the race counter untouched and returns
                    // straight to the saved menu state.
                    setState(menuState);
                }
            } else if (raceMode == 2) {
                // Both race modes 1 and 2 arm the one-time notice that handleGameMenuKeys shows
                // once series 0 is completed.
                showUnlockNotice = true;
                setState(menuState);
            } else {
                setState(menuState);
            }
            // In online mode the level, money and points are drawn only on this restore path. The
            // offline block below draws them for both the fresh and the restore path.
            if (Game.onlineMode) {
                showLevel(Game.getInstance().profile.level);
                showMoney(Game.getInstance().profile.money);
                showPoints(Game.getInstance().profile.points, Game.getInstance().profile.getMaxPoints());
            }
        }
        if (!Game.onlineMode) {
            showLevel(Game.getInstance().profile.level);
            showMoney(Game.getInstance().profile.money);
            showPoints(Game.getInstance().profile.points, Game.getInstance().profile.getMaxPoints());
        }
        findWidget("help").findWidget("st2").visible = false;
        // 加载VIP图片
        vipImage1 = ResourceManager.loadImage("vip1");
        vipImage2 = ResourceManager.loadImage("vip2");
        return true;
    }

    /**
     * 设置边框范围
     * @param x 左上角X
     * @param y 左上角Y
     * @param width 宽度
     * @param height 高度
     */
    public final void setViewport(int x, int y, int width, int height) {
        // The viewport is stored in the BaseScreen fields narrowed to short.
        viewX = (short) x;
        viewY = (short) y;
        viewWidth = (short) width;
        viewHeight = (short) height;
    }

    /**
     * 渲染3D场景和车辆
     */
    public final void render3D(Graphics graphics) {
        // The world is rendered first, then the showroom root with its own composite transform, so
        // the car draws over the backdrop. An exception drops the rest of this frame's 3D. The
        // finally block still releases the Graphics3D target that paint bound, so the next frame's
        // bind does not fail.
        try {
            graphics3D.render(world);
            // A fresh Transform is filled each frame with the showroom root's current composite
            // transform.
            Transform transform = new Transform();
            Game.getInstance().showroom.root.getCompositeTransform(transform);
            graphics3D.render(Game.getInstance().showroom.root, transform);
        } catch (Exception e) {
            return;
        } finally {
            graphics3D.releaseTarget();
        }
    }

    /**
     * 绘制菜单界面
     */
    public final void paint(Graphics graphics) {
        // Drawing order matters: the 3D target is bound first, then panels, then the 3D scene, then
        // the title image on the cover only, then foreground on top.
        bindViewport(graphics);
        drawPanels(graphics);
        render3D(graphics);
        switch (menuState) {
            case 0:
                // Anchor 20 is TOP | LEFT in Graphics. The title image covers the screen from its
                // corner, and only in the cover state, before the foreground is drawn over it.
                graphics.drawImage(Game.titleImage, 0, 0, 20);
                break;
            default:
                break;
        }
        drawForeground(graphics);
    }

    /**
     * 按键处理入口
     */
    public final void handleKey(int keyPressed) {
        // pollKeys runs before any handler, so every isKeyDown check in the dispatch reads state
        // from this call.
        pollKeys();
        switch (menuState) {
            case 0:
                handleCoverKeys(keyPressed);
                break;
            case 1:
                handleGameMenuKeys(keyPressed);
                break;
            case 2:
                handleConfigKeys(keyPressed);
                break;
            case 3:
                handleHelpKeys(keyPressed);
                break;
            case 4:
                handleAboutKeys(keyPressed);
                break;
            case 5:
                handleSeriesKeys(keyPressed);
                break;
            case 6:
                handleGarageKeys(keyPressed);
                break;
            case 7:
                handleCarSelectKeys(keyPressed);
                break;
            case 8:
                handleCarDetailKeys(keyPressed);
                break;
            case 9:
                handleUpgradeKeys(keyPressed);
                break;
            case 10:
                handlePrizeKeys(keyPressed);
                break;
            case 11:
                handleCupKeys(keyPressed);
                break;
            case 12:
                handleCupProgressKeys(keyPressed);
                break;
            case 13:
                handleResultKeys(keyPressed);
                break;
            case 14:
                handleRecordKeys(keyPressed);
                break;
            case 15:
                handleFreeRaceKeys(keyPressed);
                break;
            case 16:
                handlePurchaseKeys(keyPressed);
                break;
            case 17:
                handleTrackSelectKeys(keyPressed);
                break;
            case 18:
                handlePaintKeys(keyPressed);
                break;
            case 19:
                handleTuningKeys(keyPressed);
                break;
            case 20:
                // State 20 hands out tutorial rewards one message at a time. While the message box
                // is hidden, the reward for selectedIndex is granted and announced. The key for
                // mask 196640 then advances selectedIndex, saves and closes the box, so the next
                // event grants the next reward. Index 4 grants nothing and shows a type 1 message,
                // whose answer isConfirmed reads later.
                if (!findWidget("mb").visible) {
                    switch (selectedIndex) {
                        case 0:
                            {
                                // Reward 0 sets the profile's car to 0, unlocks car 1 and names
                                // car 1 (carData[1][1]) in the message.
                                Game.getInstance().profile.setCar((byte) 0);
                                Game.getInstance().profile.unlockCar((byte) 1);
                                showMessage(formatText(145, text(Game.getInstance().carData[1][1])), (byte) 0);
                                break;
                            }
                        case 1:
                            {
                                // Rewards 1 to 3 unlock parts 28, 33 and 38 in turn, naming each
                                // from column 1 of its partData row.
                                Game.getInstance().profile.unlockItem((short) 28);
                                showMessage(formatText(145, text(Game.getInstance().partData[28][1])), (byte) 0);
                                break;
                            }
                        case 2:
                            {
                                Game.getInstance().profile.unlockItem((short) 33);
                                showMessage(formatText(145, text(Game.getInstance().partData[33][1])), (byte) 0);
                                break;
                            }
                        case 3:
                            {
                                Game.getInstance().profile.unlockItem((short) 38);
                                showMessage(formatText(145, text(Game.getInstance().partData[38][1])), (byte) 0);
                                break;
                            }
                        case 4:
                            showMessage(text(171), (byte) 1);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                // Example: after index 4's message, the key makes selectedIndex 5. tutorialPending
                // is cleared. If the dialog was confirmed, raceMode becomes -2 and pendingCar
                // takes the profile's last car before fading to state 10; otherwise the game menu
                // opens. Index 5 does not save the profile.
                if (isKeyDown(196640)) {
                    selectedIndex++;
                    if (selectedIndex < 5) {
                        Game.getInstance().profile.save();
                        closeMessage();
                        break;
                    }
                    if (selectedIndex == 5) {
                        Game.getInstance().profile.tutorialPending = false;
                        if (isConfirmed()) {
                            raceMode = -2;
                            pendingCar = Game.getInstance().profile.lastCar;
                            fadeTo((byte) 10);
                        } else {
                            setState((byte) 1);
                        }
                        closeMessage();
                    }
                    break;
                }
                // With dialogChoice 1, masks 16400 and 32832 move the dialog selection to button 0
                // or 1.
                if (isKeyDown(16400) && dialogChoice == 1) {
                    selectItem("mb", 0);
                    break;
                }
                if (isKeyDown(32832) && dialogChoice == 1) {
                    selectItem("mb", 1);
                }
                break;
            case 21:
                handleLeagueKeys(keyPressed);
                break;
            case 22:
                handleOnlineKeys(keyPressed);
                break;
            case 23:
                handleUploadKeys(keyPressed);
                break;
            case 24:
                handleRankKeys(keyPressed);
                break;
            case 100:
            case 102:
            case 103:
                handleNoticeKeys(keyPressed);
                break;
            case 101:
                handleExtrasKeys(keyPressed);
                break;
            default:
                break;
        }
        // Runs after every state handler. When the overlay consumes the key, the money display is
        // redrawn and the profile saved.
        if (OverlayManager.getInstance().handleKey(keyPressed)) {
            showMoney(Game.getInstance().profile.money);
            Game.getInstance().profile.save();
        }
        // The resource manager also receives every key, whatever the menu state.
        ResourceManager.getInstance().update(keyPressed);
    }

    /**
     * 切换菜单状态：进入更深层菜单时保存当前选中项，返回时恢复
     */
    public final void setState(byte newState) {
        // A move to a higher state number counts as going deeper and pushes selectedIndex, except
        // from 14 to 15 or 101. A move to a lower number pops it back, except from 15 to 14.
        // Example: from state 1 with selectedIndex 3 to state 5, selectionStack becomes {1, 3,
        // ...} and selectedIndex 0; going back from 5 to 1 restores 3 and the depth returns to 0.
        if (this.menuState < newState && (this.menuState != 14 || newState != 15 && newState != 101)) {
            // Element 0 is the depth, so the pushed index lands one slot above it; the 8-element
            // array has slots 1 to 7 for indices.
            selectionStack[selectionStack[0] + 1] = selectedIndex;
            selectionStack[0]++;
        }
        // When nothing is popped, including moves to the same state and the excepted moves, the
        // highlight restarts at 0.
        if (selectionStack[0] != 0 && this.menuState > newState && (this.menuState != 15 || newState != 14)) {
            selectedIndex = selectionStack[selectionStack[0]];
            selectionStack[0]--;
        } else {
            selectedIndex = 0;
        }
        // Each show method runs while menuState still holds the old state; menuState changes only
        // after this switch. States 20 and 102 have no show call here.
        switch (newState) {
            case 0:
                showCover();
                break;
            case 1:
                showGameMenu();
                break;
            case 2:
                showConfig();
                break;
            case 3:
                showHelp();
                break;
            case 4:
                showAbout();
                break;
            case 5:
                showSeriesSelect();
                break;
            case 6:
                showGarage();
                break;
            case 7:
                showCarSelect();
                break;
            case 8:
                showCarDetail();
                break;
            case 9:
                showUpgrade();
                break;
            case 10:
                showPrize();
                break;
            case 11:
                showCup();
                break;
            case 12:
                showCupProgress();
                break;
            case 13:
                showResult();
                break;
            case 14:
                showRecords();
                break;
            case 15:
                showFreeRace();
                break;
            case 16:
                showPurchase();
                break;
            case 17:
                showTrackSelect();
                break;
            case 18:
                showPaint();
                break;
            case 19:
                showTuning();
                break;
            case 21:
                showLeague();
                break;
            case 22:
                showOnline();
                break;
            case 23:
                showUpload();
                break;
            case 24:
                showRank();
                break;
            case 100:
                showNotice();
                break;
            case 101:
                showExtras();
                break;
            case 103:
                showNoticeList();
                break;
            default:
                break;
        }
        this.menuState = newState;
    }

    /**
     * 封面菜单按键处理
     */
    private void handleCoverKeys(int keyPressed) {
        // Up and down wrap around coverItems, so coverItems must be set before cover keys arrive,
        // and its length must match the entries handled under the confirm key below.
        if (isKeyDown(20500)) {
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = (byte) (coverItems.length - 1);
            }
            // Frame 0 of the st1 widget shows the picture for the newly selected entry.
            findWidget("cover").findWidget("st1").setFrame(0, coverItems[selectedIndex]);
            return;
        }
        if (isKeyDown(41280)) {
            selectedIndex++;
            if (selectedIndex >= coverItems.length) {
                selectedIndex = 0;
            }
            findWidget("cover").findWidget("st1").setFrame(0, coverItems[selectedIndex]);
            return;
        }
        if (isKeyDown(196640)) {
            // Game mode 1 handles nine entries (0 to 8), which add the online menu (22), forum
            // page 10 and the rank screen (24, which also requests rank data with this screen as
            // listener). Other modes handle six entries. In both, entry 0 hides the cover and
            // switches to screen 13 while tutorialPending is set; otherwise it opens the game
            // menu.
            if (Game.getInstance().gameMode == 1) {
                switch (selectedIndex) {
                    case 0:
                        if (Game.getInstance().profile.tutorialPending) {
                            setPanelVisible("cover", false);
                            Game.getInstance().setScreen((byte) 13);
                            return;
                        }
                        hideCover((byte) 1);
                        return;
                    case 1:
                        hideCover((byte) 22);
                        return;
                    case 2:
                        forum.enterPage(10);
                        return;
                    case 3:
                        hideCover((byte) 24);
                        forum.getRankData(3, this);
                        return;
                    case 4:
                        hideCover((byte) 2);
                        return;
                    case 5:
                        hideCover((byte) 3);
                        return;
                    case 6:
                        hideCover((byte) 4);
                        return;
                    case 7:
                        // Opens the page whose id BaseScreen.getPageId returns, through the
                        // application context.
                        AppContext.getInstance().openPage(BaseScreen.getPageId());
                        return;
                    case 8:
                        Game.getInstance().setScreen((byte) 4);
                        return;
                    default:
                        return;
                }
            }
            switch (selectedIndex) {
                case 0:
                    if (Game.getInstance().profile.tutorialPending) {
                        setPanelVisible("cover", false);
                        Game.getInstance().setScreen((byte) 13);
                        return;
                    }
                    hideCover((byte) 1);
                    return;
                case 1:
                    hideCover((byte) 2);
                    return;
                case 2:
                    hideCover((byte) 3);
                    return;
                case 3:
                    hideCover((byte) 4);
                    return;
                case 4:
                    AppContext.getInstance().openPage(BaseScreen.getPageId());
                    return;
                case 5:
                    Game.getInstance().setScreen((byte) 4);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 游戏菜单按键处理
     */
    private void handleGameMenuKeys(int keyPressed) {
        // While tutorialPending is set, any key in the game menu moves straight to the tutorial
        // reward state 20.
        if (Game.getInstance().profile.tutorialPending) {
            setState((byte) 20);
            return;
        }
        // Each call shows at most one unlock message, and only when no message box is open.
        // unlockState 0 steps to -2, then to -1 on a later key once the box is closed, so two
        // messages appear in turn. -3 goes straight to -1. showUnlockNotice adds one more message
        // once series 0 is completed.
        if (Game.getInstance().profile.unlockState == 0 && !findWidget("mb").visible) {
            Game.getInstance().profile.unlockState = -2;
            showMessage(text(173), (byte) 0);
        } else if (Game.getInstance().profile.unlockState == -2 && !findWidget("mb").visible) {
            Game.getInstance().profile.unlockState = -1;
            showMessage(text(172), (byte) 0);
        } else if (Game.getInstance().profile.unlockState == -3 && !findWidget("mb").visible) {
            Game.getInstance().profile.unlockState = -1;
            showMessage(text(246), (byte) 0);
        } else if (showUnlockNotice && Game.getInstance().profile.hasCompleted(0) && !findWidget("mb").visible) {
            showUnlockNotice = false;
            showMessage(text(256), (byte) 0);
        }
        Widget menu = findWidget("gameMenu");
        // Game mode 1 allows every item in the menu; other modes leave out the last item, so it
        // can never be highlighted.
        int itemCount = Game.getInstance().gameMode == 1 ? (int) menu.getCount(1) : menu.getCount(1) - 1;
        // Masks 16400 and 32832 step through the items in list order and wrap at both ends. With
        // the dialog open and dialogChoice 1, they move between the dialog buttons instead.
        if (isKeyDown(16400) && (!findWidget("mb").visible || dialogChoice != 0)) {
            if (findWidget("mb").visible && dialogChoice == 1) {
                selectItem("mb", 0);
                return;
            }
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = (byte) (itemCount - 1);
            }
            selectItem("gameMenu", (int) selectedIndex);
            // The description area shows text 56 plus the highlighted index, so item texts must be
            // consecutive from 56.
            menu.findWidget("ta0").setText(text(56 + selectedIndex));
            return;
        }
        if (isKeyDown(32832) && (!findWidget("mb").visible || dialogChoice != 0)) {
            if (findWidget("mb").visible && dialogChoice == 1) {
                selectItem("mb", 1);
                return;
            }
            selectedIndex++;
            if (selectedIndex == itemCount) {
                selectedIndex = 0;
            }
            selectItem("gameMenu", (int) selectedIndex);
            menu.findWidget("ta0").setText(text(56 + selectedIndex));
            return;
        }
        // Masks 4100 and 8448 move by a row in a three-column grid. The dialog checks inside these
        // branches never pass, because the branch already requires the message box to be hidden.
        if (isKeyDown(4100) && !findWidget("mb").visible) {
            if (findWidget("mb").visible && dialogChoice == 1) {
                selectItem("mb", 1);
                return;
            }
            // Example: with 6 items, index 1 jumps to (5 / 3) * 3 + 1 = 4, the same column in the
            // last row. With 5 items, index 2 would map to 5, past the end, so the highlight stays
            // put.
            if (selectedIndex > 2) {
                selectedIndex -= 3;
            } else if ((byte) ((itemCount - 1) / 3 * 3 + selectedIndex) < itemCount) {
                selectedIndex = (byte) ((itemCount - 1) / 3 * 3 + selectedIndex);
            }
            selectItem("gameMenu", (int) selectedIndex);
            menu.findWidget("ta0").setText(text(56 + selectedIndex));
            return;
        }
        if (isKeyDown(8448) && !findWidget("mb").visible) {
            if (findWidget("mb").visible && dialogChoice == 1) {
                selectItem("mb", 1);
                return;
            }
            // Example: with 6 items, index 4 becomes 7, past the end, and 7 % 3 = 1 wraps to the
            // top of the same column.
            selectedIndex += 3;
            if (selectedIndex >= itemCount) {
                selectedIndex %= 3;
            }
            selectItem("gameMenu", (int) selectedIndex);
            menu.findWidget("ta0").setText(text(56 + selectedIndex));
            return;
        }
        // Back closes an open message box; otherwise it opens a type 1 prompt, whose confirmation
        // fades to the cover below.
        if (isKeyDown(786432) && (!findWidget("mb").visible || dialogChoice != 0)) {
            if (findWidget("mb").visible) {
                closeMessage();
                return;
            }
            showMessage("是否返回主菜单？", (byte) 1);
            return;
        }
        // With the box open, dialogChoice 0 only closes it. Otherwise a confirmed answer fades to
        // the cover, and the box is closed either way.
        if (isKeyDown(196640)) {
            if (findWidget("mb").visible) {
                if (dialogChoice == 0) {
                    closeMessage();
                    return;
                }
                if (isConfirmed()) {
                    fadeTo((byte) 0);
                }
                closeMessage();
                return;
            }
            // Entries 0 and 1 choose race mode 1 or 2 and start at series 0. Entry 2 goes to state
            // 7 with race mode -1. Entries 3 to 5 go to states 15, 6 and 101.
            switch (selectedIndex) {
                case 0:
                    raceMode = 1;
                    seriesIndex = 0;
                    fadeTo((byte) 5);
                    return;
                case 1:
                    // Entries 1 and 3 need series 0 completed; otherwise text 174 or 248 explains
                    // why they stay locked.
                    if (Game.getInstance().profile.hasCompleted(0)) {
                        raceMode = 2;
                        seriesIndex = 0;
                        fadeTo((byte) 5);
                        return;
                    }
                    showMessage(text(174), (byte) 0);
                    return;
                case 2:
                    raceMode = -1;
                    fadeTo((byte) 7);
                    return;
                case 3:
                    if (Game.getInstance().profile.hasCompleted(0)) {
                        fadeTo((byte) 15);
                        return;
                    }
                    showMessage(text(248), (byte) 0);
                    return;
                case 4:
                    fadeTo((byte) 6);
                    return;
                case 5:
                    fadeTo((byte) 101);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 设置界面按键处理
     */
    private void handleConfigKeys(int keyPressed) {
        // Up and down wrap over the rows of the config panel, then setItemColors recolors the row
        // now highlighted.
        if (isKeyDown(4100)) {
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = (byte) (findWidget("config").getCount(1) - 1);
            }
            selectItem("config", (int) selectedIndex);
            setItemColors("config", selectedIndex, 12423528, 16711680);
            return;
        }
        if (isKeyDown(8448)) {
            selectedIndex++;
            if (selectedIndex == findWidget("config").getCount(1)) {
                selectedIndex = 0;
            }
            selectItem("config", (int) selectedIndex);
            setItemColors("config", selectedIndex, 12423528, 16711680);
            return;
        }
        // Left and right change the setting on the current row and mark the settings dirty. Rows
        // beyond 5 change nothing, so the flag keeps its earlier value.
        if (isKeyDown(16400)) {
            boolean wasChanged = configChanged;
            configChanged = true;
            switch (selectedIndex) {
                case 0:
                    Game.getInstance().decreaseVolume();
                    // The label lookup indexes configLabelIds with the value after the change, so
                    // volume changes must keep it within the array's four entries.
                    findWidget("config").findWidget("st8").findWidget(text(configLabelIds[Game.getInstance().soundVolume]));
                    return;
                case 1:
                    Game.getInstance().toggleVibration();
                    findWidget("config").findWidget("st9").findWidget(text(configOptionIds[Game.getInstance().vibration]));
                    return;
                case 2:
                    Game.getInstance().toggleTips();
                    findWidget("config").findWidget("st10").findWidget(text(configOptionIds[Game.getInstance().showTips]));
                    return;
                case 3:
                    // Left steps the control mode back and right steps it forward; each result
                    // indexes configIconIds, which has three entries.
                    Game.getInstance().previousControlMode();
                    findWidget("config").findWidget("st11").findWidget(text(configIconIds[Game.getInstance().controlMode]));
                    return;
                case 4:
                    Game.getInstance().toggleAutoSave();
                    findWidget("config").findWidget("st12").findWidget(text(configOptionIds[Game.getInstance().autoSave]));
                    return;
                case 5:
                    Game.getInstance().toggleFps();
                    findWidget("config").findWidget("st13").findWidget(text(configOptionIds[Game.getInstance().showFps]));
                    return;
                default:
                    configChanged = wasChanged;
                    return;
            }
        }
        if (isKeyDown(32832)) {
            boolean wasChanged = configChanged;
            configChanged = true;
            switch (selectedIndex) {
                case 0:
                    Game.getInstance().increaseVolume();
                    findWidget("config").findWidget("st8").findWidget(text(configLabelIds[Game.getInstance().soundVolume]));
                    return;
                case 1:
                    Game.getInstance().toggleVibration();
                    findWidget("config").findWidget("st9").findWidget(text(configOptionIds[Game.getInstance().vibration]));
                    return;
                case 2:
                    Game.getInstance().toggleTips();
                    findWidget("config").findWidget("st10").findWidget(text(configOptionIds[Game.getInstance().showTips]));
                    return;
                case 3:
                    Game.getInstance().nextControlMode();
                    findWidget("config").findWidget("st11").findWidget(text(configIconIds[Game.getInstance().controlMode]));
                    return;
                case 4:
                    Game.getInstance().toggleAutoSave();
                    findWidget("config").findWidget("st12").findWidget(text(configOptionIds[Game.getInstance().autoSave]));
                    return;
                case 5:
                    Game.getInstance().toggleFps();
                    findWidget("config").findWidget("st13").findWidget(text(configOptionIds[Game.getInstance().showFps]));
                    return;
                default:
                    configChanged = wasChanged;
                    return;
            }
        }
        // Back saves the settings only if a row changed since the last save. It clears the flag
        // first, so leaving again without changes does not save again.
        if (isKeyDown(786432)) {
            if (configChanged) {
                configChanged = false;
                Game.getInstance().saveSettings();
            }
            hideConfig((byte) 0);
        }
    }

    /**
     * 帮助界面按键处理
     */
    private void handleHelpKeys(int keyPressed) {
        // Back from help returns to the cover, state 0.
        if (isKeyDown(786432)) {
            hideHelp((byte) 0);
        }
    }

    /**
     * 关于界面按键处理
     */
    private void handleAboutKeys(int keyPressed) {
        // The about screen shares the help panel's close path and also returns to state 0.
        if (isKeyDown(786432)) {
            hideHelp((byte) 0);
        }
    }
}
