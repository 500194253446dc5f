package unnamed;

import QQForum.QQForum_2;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Transform;

public final class CupMenu extends BaseScreen {
    private byte selectedIndex;
    public byte pendingAction;
    public byte mode;
    public byte cupSlot;
    public byte carId;
    public byte engineLevel;
    public byte brakeLevel;
    public byte damperB = 3;
    public byte initialGrip = 5;
    public byte carIndex;
    public byte itemCost;
    public static short[] configLabelsA = new short[]{16, 53, 52, 51};
    public static short[] choiceTextIds = new short[]{16, 15};
    public static short[] categoryCodes = new short[]{50, 52, 49};
    private CameraRig camera;
    private byte barStep;
    private byte barMode;
    private CarModel car;
    private short[] itemIds;
    private Actor menuList;
    private boolean hasPendingAction;
    // Selection saved for each nested screen; element 0 holds the depth.
    public byte[] stateStack = new byte[8];
    private boolean actionPending;
    private byte count;
    private byte menuCursor;
    private byte garageIndex;
    private byte pageCursor;
    private short[] slotIds;
    private int scrollOffset = 0;
    private int listTop = 20;
    private int visibleRows = 5;
    private int columnGap = 4;
    private int rowGap = 8;
    private int rowHeight = 24;
    private byte lastCommand;
    private short[] rewardIds;
    public short[] coverIds = null;
    private boolean garageOpen;
    private byte pageSize = 6;
    private boolean alertShown;
    private short[][] cupTable;
    public int actionLock = 0;
    private byte barWidth = 19;
    public int hoverIndex;

    public final void releaseScene() {
        this.itemIds = null;
        this.removeItem(this.camera);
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

    public final boolean loadState(byte[] data) {
        this.barStep = 10;
        this.barMode = 2;
        this.camera = new CameraRig((byte) 0);
        this.camera.setPerspective(60.0F, 1.7F, 1.0F, 500.0F);
        this.setBounds(18, 54, 204, 120);
        this.camera.position.set(0.0F, 2.0F, this.barStep);
        this.camera.applyTransform();
        this.menuList = RaceGame.getInstance().partModels[11];
        String[][] menuItems = new String[][]{{RaceGame.getInstance().getResourceString(160), RaceGame.getInstance().getResourceString(161), RaceGame.getInstance().getResourceString(162)}};
        this.menuList.setLabels(menuItems, 68);
        this.addItem(this.camera);
        this.world.setActiveCamera(this.camera.getCamera());
        RaceGame.getInstance().effectLayer.enable();
        if (data == null) {
            this.form = new QQForum_2(AppHost.getInstance().midlet, AppHost.getInstance().midlet.getDisp(), AppHost.getInstance(), -6, -7, this.getScreenWidth(), this.getScreenHeight(), 74, 58, "");
            this.listener = this;
            this.setState((byte) 0);
        } else {
            this.state = data[0];
            this.pendingAction = data[1];
            if (this.pendingAction == 1) {
                this.hasPendingAction = true;
                this.mode = data[2];
                this.cupSlot = data[3];
                if (data[4] <= 3) {
                    ++RaceGame.getInstance().options.cupRound;
                    if (RaceGame.getInstance().options.cupRound == RaceGame.getInstance().cupData[this.cupSlot].length) {
                        if (RaceGame.getInstance().options.cupFailed()) {
                            RaceGame.getInstance().options.currentCup = -1;
                            RaceGame.getInstance().options.cupRound = -1;
                            this.setState((byte) 1);
                        } else if (RaceGame.getInstance().options.progressFlag > 0 || RaceGame.getInstance().options.progressFlag == -1) {
                            byte fillType = this.findBestItem();
                            this.setState((byte) 11);
                            this.selectedIndex += fillType;
                            this.setWidgetValue("cup", this.selectedIndex + 1);
                            String details;
                            if (RaceGame.getInstance().areaData[this.mode][this.selectedIndex][0] < 15) {
                                if (RaceGame.getInstance().areaData[this.mode][this.selectedIndex][8] != 0) {
                                    details = String.valueOf(getText(66 + RaceGame.getInstance().areaData[this.mode][this.selectedIndex][0])) + "\\" + this.formatValue(261, RaceGame.getInstance().areaData[this.mode][this.selectedIndex][8] * 100) + "\\" + this.formatValue(55, RaceGame.getInstance().areaData[this.mode][this.selectedIndex][1] * 100);
                                } else {
                                    details = String.valueOf(getText(66 + RaceGame.getInstance().areaData[this.mode][this.selectedIndex][0])) + '\\' + this.formatValue(55, RaceGame.getInstance().areaData[this.mode][this.selectedIndex][1] * 100);
                                }
                            } else {
                                details = String.valueOf(getText(218 + this.mode)) + getText(244) + "\\" + this.formatValue(261, RaceGame.getInstance().areaData[this.mode][this.selectedIndex][8] * 100) + "\\" + this.formatValue(55, RaceGame.getInstance().areaData[this.mode][this.selectedIndex][1] * 100);
                            }

                            this.findWidget("cup").findWidget("ta0").setText(details);
                        } else {
                            RaceGame.getInstance().options.currentCup = -1;
                            RaceGame.getInstance().options.cupRound = -1;
                            this.setState((byte) 1);
                        }
                    } else {
                        this.setState((byte) 12);
                    }
                } else {
                    this.setState(this.state);
                }
            } else if (this.pendingAction == 2) {
                this.hasPendingAction = true;
            } else {
                this.setState(this.state);
            }

            if (RaceGame.smallModelSet) {
                this.setCountText(RaceGame.getInstance().options.itemCount);
                this.setGoldText(RaceGame.getInstance().options.gold);
                this.setGaugeProgress(RaceGame.getInstance().options.progress, RaceGame.getInstance().options.progressMax());
            }
        }

        if (!RaceGame.smallModelSet) {
            this.setCountText(RaceGame.getInstance().options.itemCount);
            this.setGoldText(RaceGame.getInstance().options.gold);
            this.setGaugeProgress(RaceGame.getInstance().options.progress, RaceGame.getInstance().options.progressMax());
        }

        this.findWidget("help").findWidget("st2").visible = false;
        return true;
    }

    public final void setBounds(int x, int y, int w, int h) {
        this.posX = (short) x;
        this.posY = (short) y;
        this.width = (short) w;
        this.height = (short) h;
    }

    public final void renderScene(Graphics g) {
        try {
            this.graphics3D.render(this.world);
            Transform transform = new Transform();
            RaceGame.getInstance().effectLayer.rootNode.getCompositeTransform(transform);
            this.graphics3D.render(RaceGame.getInstance().effectLayer.rootNode, transform);
        } catch (Exception e) {
        } finally {
            this.graphics3D.releaseTarget();
        }
    }

    public final void paint(Graphics g) {
        this.drawBackground(g);
        this.drawForeground(g);
        this.renderScene(g);
        switch (this.state) {
            case 0:
                g.drawImage(RaceGame.sharedImage, 0, 0, 20);
            default:
                this.drawFrame(g);
        }
    }

    public final void handleKeyInput(int keys) {
        this.refreshView();
        switch (this.state) {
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
            case 20:
                if (!this.findWidget("mb").visible) {
                    switch (this.selectedIndex) {
                        case 0:
                            RaceGame.getInstance().options.selectCar((byte) 0);
                            RaceGame.getInstance().options.addCar((byte) 1);
                            this.showMessage(this.buildLabel(145, getText(RaceGame.getInstance().carSprites[1][1])), (byte) 0);
                            break;
                        case 1:
                            RaceGame.getInstance().options.addTool((short) 28);
                            this.showMessage(this.buildLabel(145, getText(RaceGame.getInstance().toolSprites[28][1])), (byte) 0);
                            break;
                        case 2:
                            RaceGame.getInstance().options.addTool((short) 33);
                            this.showMessage(this.buildLabel(145, getText(RaceGame.getInstance().toolSprites[33][1])), (byte) 0);
                            break;
                        case 3:
                            RaceGame.getInstance().options.addTool((short) 38);
                            this.showMessage(this.buildLabel(145, getText(RaceGame.getInstance().toolSprites[38][1])), (byte) 0);
                            break;
                        case 4:
                            this.showMessage(getText(171), (byte) 1);
                    }
                } else if ((this.isKeyHeld(196640))) {
                    ++this.selectedIndex;
                    if (this.selectedIndex < 5) {
                        RaceGame.getInstance().options.save();
                        this.closeMenu();
                    } else if (this.selectedIndex == 5) {
                        RaceGame.getInstance().options.firstRun = false;
                        if (this.hasPendingChanges()) {
                            this.pendingAction = -2;
                            this.garageIndex = RaceGame.getInstance().options.currentCar;
                            this.closeGameMenu((byte) 10);
                        } else {
                            this.setState((byte) 1);
                        }

                        this.closeMenu();
                    }
                } else if (this.isKeyHeld(16400) && this.pressState == 1) {
                    this.setWidgetValue("mb", 0);
                } else if (this.isKeyHeld(32832) && this.pressState == 1) {
                    this.setWidgetValue("mb", 1);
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
                this.handleCreditsKey(keys);
                break;
            case 101:
                this.handleToolKey(keys);
                break;
            default:
                break;
        }

        if (UnlockManager.getInstance().update(keys)) {
            this.setGoldText(RaceGame.getInstance().options.gold);
            RaceGame.getInstance().options.save();
        }

        SpriteCache.getInstance().update(keys);
    }

    public final void setState(byte newState) {
        if (this.state < newState && (this.state != 14 || newState != 15 && newState != 101)) {
            this.stateStack[this.stateStack[0] + 1] = this.selectedIndex;
            ++this.stateStack[0];
        }

        if (this.stateStack[0] == 0 || this.state <= newState || this.state == 15 && newState == 14) {
            this.selectedIndex = 0;
        } else {
            this.selectedIndex = this.stateStack[this.stateStack[0]];
            --this.stateStack[0];
        }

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
                this.showSelectionScreen();
                break;
            case 24:
                this.showRankScreen();
                break;
            case 100:
                this.showHelpPage();
                break;
            case 101:
                this.initToolPage();
                break;
            case 103:
                this.showIntroPage();
        }

        this.state = newState;
    }

    private void handleCoverKeys(int keys) {
        if ((this.isKeyHeld(20500))) {
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = (byte) (this.coverIds.length - 1);
            }

            this.findWidget("cover").findWidget("st1").setFrame(0, this.coverIds[this.selectedIndex]);
        } else if ((this.isKeyHeld(41280))) {
            ++this.selectedIndex;
            if (this.selectedIndex >= this.coverIds.length) {
                this.selectedIndex = 0;
            }

            this.findWidget("cover").findWidget("st1").setFrame(0, this.coverIds[this.selectedIndex]);
        } else if ((this.isKeyHeld(196640))) {
            if (RaceGame.getInstance().mode == 1) {
                switch (this.selectedIndex) {
                    case 0:
                        if (RaceGame.getInstance().options.firstRun) {
                            this.setWidgetActive("cover", false);
                            RaceGame.getInstance().setState((byte) 13);
                        } else {
                            this.closeCover((byte) 1);
                        }
                        break;
                    case 1:
                        this.closeCover((byte) 22);
                        break;
                    case 2:
                        this.form.enterPage(10);
                        break;
                    case 3:
                        this.closeCover((byte) 24);
                        this.form.getRankData(3, this);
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
                        AppHost.getInstance().openLink(BaseScreen.getLinkTarget());
                        break;
                    case 8:
                        RaceGame.getInstance().setState((byte) 4);
                }
            } else {
                switch (this.selectedIndex) {
                    case 0:
                        if (RaceGame.getInstance().options.firstRun) {
                            this.setWidgetActive("cover", false);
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
                        AppHost.getInstance().openLink(BaseScreen.getLinkTarget());
                        break;
                    case 5:
                        RaceGame.getInstance().setState((byte) 4);
                }
            }
        }

    }

    private void handleMenuKeys(int keys) {
        if (RaceGame.getInstance().options.firstRun) {
            this.setState((byte) 20);
        } else {
            if (RaceGame.getInstance().options.progressFlag == 0 && !this.findWidget("mb").visible) {
                RaceGame.getInstance().options.progressFlag = -2;
                this.showMessage(getText(173), (byte) 0);
            } else if (RaceGame.getInstance().options.progressFlag == -2 && !this.findWidget("mb").visible) {
                RaceGame.getInstance().options.progressFlag = -1;
                this.showMessage(getText(172), (byte) 0);
            } else if (RaceGame.getInstance().options.progressFlag == -3 && !this.findWidget("mb").visible) {
                RaceGame.getInstance().options.progressFlag = -1;
                this.showMessage(getText(246), (byte) 0);
            } else if (this.hasPendingAction && RaceGame.getInstance().options.isUnlocked(0) && !this.findWidget("mb").visible) {
                this.hasPendingAction = false;
                this.showMessage(getText(256), (byte) 0);
            }

            Widget menu = this.findWidget("gameMenu");
            int itemCount = RaceGame.getInstance().mode == 1 ? (int) menu.getAttribute(1) : menu.getAttribute(1) - 1;
            if ((this.isKeyHeld(16400)) && (!this.findWidget("mb").visible || this.pressState != 0)) {
                if (this.findWidget("mb").visible && this.pressState == 1) {
                    this.setWidgetValue("mb", 0);
                } else {
                    --this.selectedIndex;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = (byte) (itemCount - 1);
                    }

                    this.setWidgetValue("gameMenu", this.selectedIndex);
                    menu.findWidget("ta0").setText(getText(56 + this.selectedIndex));
                }
            } else if ((this.isKeyHeld(32832)) && (!this.findWidget("mb").visible || this.pressState != 0)) {
                if (this.findWidget("mb").visible && this.pressState == 1) {
                    this.setWidgetValue("mb", 1);
                } else {
                    ++this.selectedIndex;
                    if (this.selectedIndex == itemCount) {
                        this.selectedIndex = 0;
                    }

                    this.setWidgetValue("gameMenu", this.selectedIndex);
                    menu.findWidget("ta0").setText(getText(56 + this.selectedIndex));
                }
            } else if ((this.isKeyHeld(4100)) && !this.findWidget("mb").visible) {
                if (this.findWidget("mb").visible && this.pressState == 1) {
                    this.setWidgetValue("mb", 1);
                } else {
                    if (this.selectedIndex > 1) {
                        this.selectedIndex -= 2;
                    } else if (this.selectedIndex == 1) {
                        this.selectedIndex += 2;
                        this.selectedIndex = (byte) (itemCount % 2 == 0 ? 5 : 3);
                    } else if (this.selectedIndex == 0) {
                        this.selectedIndex = (byte) (itemCount % 2 == 0 ? itemCount - 2 : itemCount - 1);
                    }

                    this.setWidgetValue("gameMenu", this.selectedIndex);
                    menu.findWidget("ta0").setText(getText(56 + this.selectedIndex));
                }
            } else if ((this.isKeyHeld(8448)) && !this.findWidget("mb").visible) {
                if (this.findWidget("mb").visible && this.pressState == 1) {
                    this.setWidgetValue("mb", 1);
                } else {
                    this.selectedIndex += 2;
                    if (((int) this.selectedIndex) >= itemCount) {
                        this.selectedIndex %= 2;
                    }

                    this.setWidgetValue("gameMenu", this.selectedIndex);
                    menu.findWidget("ta0").setText(getText(56 + this.selectedIndex));
                }
            } else {
                if ((this.isKeyHeld(786432)) && (!this.findWidget("mb").visible || this.pressState != 0)) {
                    if (this.findWidget("mb").visible) {
                        this.closeMenu();
                    } else {
                        this.showMessage("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", (byte) 1);
                    }

                    return;
                }

                if ((this.isKeyHeld(196640))) {
                    if (this.findWidget("mb").visible) {
                        if (this.pressState == 0) {
                            this.closeMenu();
                        } else {
                            if (this.hasPendingChanges()) {
                                this.closeGameMenu((byte) 0);
                            }

                            this.closeMenu();
                        }
                    } else {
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
                                    this.showMessage(getText(174), (byte) 0);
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
                                    this.showMessage(getText(248), (byte) 0);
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

    private void handleConfigKeys(int keys) {
        if ((this.isKeyHeld(4100))) {
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = (byte) (this.findWidget("config").getAttribute(1) - 1);
            }

            this.setWidgetValue("config", this.selectedIndex);
        } else if ((this.isKeyHeld(8448))) {
            ++this.selectedIndex;
            if (this.selectedIndex == this.findWidget("config").getAttribute(1)) {
                this.selectedIndex = 0;
            }

            this.setWidgetValue("config", this.selectedIndex);
        } else if ((this.isKeyHeld(16400))) {
            this.actionPending = true;
            switch (this.selectedIndex) {
                case 0:
                    RaceGame.getInstance().prevDifficulty();
                    this.findWidget("config").findWidget("st8").findWidget(getText(configLabelsA[RaceGame.getInstance().difficulty]));
                    break;
                case 1:
                    RaceGame.getInstance().toggleSound();
                    this.findWidget("config").findWidget("st9").findWidget(getText(choiceTextIds[RaceGame.getInstance().soundMode]));
                    break;
                case 2:
                    RaceGame.getInstance().toggleMusic();
                    this.findWidget("config").findWidget("st10").findWidget(getText(choiceTextIds[RaceGame.getInstance().musicMode]));
                    break;
                case 3:
                    RaceGame.getInstance().prevSpeed();
                    this.findWidget("config").findWidget("st11").findWidget(getText(categoryCodes[RaceGame.getInstance().speedMode]));
                    break;
                case 4:
                    RaceGame.getInstance().toggleVibration();
                    this.findWidget("config").findWidget("st12").findWidget(getText(choiceTextIds[RaceGame.getInstance().vibrationMode]));
                    break;
                case 5:
                    RaceGame.getInstance().toggleBacklight();
                    this.findWidget("config").findWidget("st13").findWidget(getText(choiceTextIds[RaceGame.getInstance().backlightMode]));
                    break;
                default:
                    this.actionPending = false;
            }
        } else if ((this.isKeyHeld(32832))) {
            this.actionPending = true;
            switch (this.selectedIndex) {
                case 0:
                    RaceGame.getInstance().nextDifficulty();
                    this.findWidget("config").findWidget("st8").findWidget(getText(configLabelsA[RaceGame.getInstance().difficulty]));
                    break;
                case 1:
                    RaceGame.getInstance().toggleSound();
                    this.findWidget("config").findWidget("st9").findWidget(getText(choiceTextIds[RaceGame.getInstance().soundMode]));
                    break;
                case 2:
                    RaceGame.getInstance().toggleMusic();
                    this.findWidget("config").findWidget("st10").findWidget(getText(choiceTextIds[RaceGame.getInstance().musicMode]));
                    break;
                case 3:
                    RaceGame.getInstance().nextSpeed();
                    this.findWidget("config").findWidget("st11").findWidget(getText(categoryCodes[RaceGame.getInstance().speedMode]));
                    break;
                case 4:
                    RaceGame.getInstance().toggleVibration();
                    this.findWidget("config").findWidget("st12").findWidget(getText(choiceTextIds[RaceGame.getInstance().vibrationMode]));
                    break;
                case 5:
                    RaceGame.getInstance().toggleBacklight();
                    this.findWidget("config").findWidget("st13").findWidget(getText(choiceTextIds[RaceGame.getInstance().backlightMode]));
                    break;
                default:
                    this.actionPending = false;
            }
        } else if ((this.isKeyHeld(786432))) {
            if (this.actionPending) {
                this.actionPending = false;
                RaceGame.getInstance().saveSettings();
            }

            this.closeConfig((byte) 0);
        }

    }

    private void handleStateSeven(int keys) {
        if ((this.isKeyHeld(786432))) {
            this.closeHelp((byte) 0);
        }

    }

    private void handleStateEight(int keys) {
        if ((this.isKeyHeld(786432))) {
            this.closeHelp((byte) 0);
        }

    }

    private void handleGarageKeys(int keys) {
        if ((this.isKeyHeld(20500))) {
            RaceGame.getInstance().options.getCar(this.selectedIndex).detach();
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = (byte) (RaceGame.getInstance().options.carCount - 1);
            }

            Widget garage = this.findWidget("garage");
            if (this.selectedIndex == RaceGame.getInstance().options.currentCar) {
                garage.findWidget("st21").visible = true;
            } else {
                garage.findWidget("st21").visible = false;
            }

            this.setRowValue(garage.findWidget("st2").getChild(0), 94 - RaceGame.getInstance().options.getCar(this.selectedIndex).imageIndex);
            garage.findWidget("st18").setLabel(13, "" + RaceGame.getInstance().options.getCar(this.selectedIndex).level, 6, 8);
            garage.findWidget("st20").setLabel(13, this.selectedIndex + 1 + "/" + RaceGame.getInstance().options.carCount, 6, 8);
            ((Gauge) garage.findWidget("gu0")).setValue(RaceGame.getInstance().options.getCar(this.selectedIndex).getSpeed());
            ((Gauge) garage.findWidget("gu1")).setValue(RaceGame.getInstance().options.getCar(this.selectedIndex).getAcceleration());
            ((Gauge) garage.findWidget("gu2")).setValue(RaceGame.getInstance().options.getCar(this.selectedIndex).getHandling());
            ((Gauge) garage.findWidget("gu3")).setValue(RaceGame.getInstance().options.getCar(this.selectedIndex).getDurability());
            Vehicle vehicle = RaceGame.getInstance().options.getCar(this.selectedIndex);
            vehicle.prepare();
            vehicle.node.position.set(0.0F, 0.0F, -2.5F);
            vehicle.node.applyTransform();
            vehicle.refresh();
            RaceGame.getInstance().effectLayer.attach(vehicle);
        } else if ((this.isKeyHeld(41280))) {
            RaceGame.getInstance().options.getCar(this.selectedIndex).detach();
            ++this.selectedIndex;
            if (this.selectedIndex >= RaceGame.getInstance().options.carCount) {
                this.selectedIndex = 0;
            }

            Widget garage = this.findWidget("garage");
            if (this.selectedIndex == RaceGame.getInstance().options.currentCar) {
                garage.findWidget("st21").visible = true;
            } else {
                garage.findWidget("st21").visible = false;
            }

            this.setRowValue(garage.findWidget("st2").getChild(0), 94 - RaceGame.getInstance().options.getCar(this.selectedIndex).imageIndex);
            garage.findWidget("st18").setLabel(13, "" + RaceGame.getInstance().options.getCar(this.selectedIndex).level, 6, 8);
            garage.findWidget("st20").setLabel(13, this.selectedIndex + 1 + "/" + RaceGame.getInstance().options.carCount, 6, 8);
            ((Gauge) garage.findWidget("gu0")).setValue(RaceGame.getInstance().options.getCar(this.selectedIndex).getSpeed());
            ((Gauge) garage.findWidget("gu1")).setValue(RaceGame.getInstance().options.getCar(this.selectedIndex).getAcceleration());
            ((Gauge) garage.findWidget("gu2")).setValue(RaceGame.getInstance().options.getCar(this.selectedIndex).getHandling());
            ((Gauge) garage.findWidget("gu3")).setValue(RaceGame.getInstance().options.getCar(this.selectedIndex).getDurability());
            Vehicle vehicle = RaceGame.getInstance().options.getCar(this.selectedIndex);
            vehicle.prepare();
            vehicle.node.position.set(0.0F, 0.0F, -2.5F);
            vehicle.node.applyTransform();
            vehicle.refresh();
            RaceGame.getInstance().effectLayer.attach(vehicle);
        } else if ((this.isKeyHeld(786432))) {
            RaceGame.getInstance().options.getCar(this.selectedIndex).detach();
            if (this.pendingAction < 0) {
                this.showGarageSpecial(68);
                this.closeGarage((byte) 7);
            } else {
                this.showGarageSpecial(68);
                this.closeGarage((byte) 14);
            }
        } else if ((this.isKeyHeld(196640))) {
            if (this.pendingAction > 0) {
                RaceGame.getInstance().options.currentCar = this.selectedIndex;
                this.findWidget("garage").findWidget("st21").visible = true;
                RaceGame.getInstance().options.save();
            } else if (this.pendingAction == -2) {
                RaceGame.getInstance().options.getCar(this.selectedIndex).detach();
                this.garageIndex = this.selectedIndex;
                this.closeGarage((byte) 10);
            }
        }

        this.camera.rotateBy(this.barMode);
        this.camera.setOffset(this.barStep * MathUtil.cosine(this.barMode));
    }

}
