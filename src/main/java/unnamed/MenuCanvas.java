package unnamed;

public final class MenuCanvas extends GameCanvas {

    private byte selectedIndex;
    public byte mode;
    public byte cupSlot;
    public byte carId;
    public byte engineLevel;
    public byte brakeLevel;
    public byte damperB = 0x3;
    public byte initialGrip = 0x5;
    public byte carIndex;
    public byte itemCost;
    private byte pendingState;
    private boolean garageOpen;
    private byte rowCount = 0x6;
    private boolean alertShown;

    private void handleNavigationKey(int key) {
        if (isKeyPressed(0x1004) && !findNode("mb").locked) {
            selectedIndex -= 3;
            if (selectedIndex < 0) {
                selectedIndex = -1;
            } else {
                short cupType = Game.getInstance().areaData[mode][selectedIndex][0];
                String info;
                if (Game.getInstance().options.level >= Game.getInstance().areaData[mode][selectedIndex][2] && Game.getInstance().options.hasCar(Game.getInstance().areaData[mode][selectedIndex][7])) {
                    if (cupType < 15) {
                        if (Game.getInstance().areaData[mode][selectedIndex][8] != 0) {
                            info = (new StringBuffer()).append(getString(66 + Game.getInstance().areaData[mode][selectedIndex][0])).append("\\").append(formatValue(261, Game.getInstance().areaData[mode][selectedIndex][8] * 100)).append("\\").append(formatValue(55, Game.getInstance().areaData[mode][selectedIndex][1] * 100)).toString();
                        } else {
                            info = (new StringBuffer()).append(getString(66 + Game.getInstance().areaData[mode][selectedIndex][0])).append('\\').append(formatValue(55, Game.getInstance().areaData[mode][selectedIndex][1] * 100)).toString();
                        }
                    } else {
                        info = (new StringBuffer()).append(getString(218 + mode)).append(getString(244)).append("\\").append(formatValue(261, Game.getInstance().areaData[mode][selectedIndex][8] * 100)).append("\\").append(formatValue(55, Game.getInstance().areaData[mode][selectedIndex][1] * 100)).toString();
                    }
                } else if (cupType < 15) {
                    String args[] = new String[2];
                    args[0] = (new StringBuffer()).append("").append(Game.getInstance().areaData[mode][selectedIndex][2]).toString();
                    args[1] = getString(66 + Game.getInstance().areaData[mode][selectedIndex][7]);
                    info = (new StringBuffer()).append(getString(66 + Game.getInstance().areaData[mode][selectedIndex][0])).append(getString(99)).append('\\').append(formatText(54, args)).toString();
                } else {
                    String args[] = new String[2];
                    args[0] = (new StringBuffer()).append("").append(Game.getInstance().areaData[mode][selectedIndex][2]).toString();
                    args[1] = getString(218 + Game.getInstance().areaData[mode][selectedIndex][7] - 15);
                    info = (new StringBuffer()).append(getString(218 + mode)).append(getString(244)).append(getString(99)).append('\\').append(formatText(54, args)).toString();
                }
                findNode("cup").findNode("ta0").setText(info);
            }
            setMenuValue("cup", selectedIndex + 1);
        } else if (isKeyPressed(0x2100) && !findNode("mb").locked) {
            if (selectedIndex < 0) {
                selectedIndex = 0;
            } else {
                selectedIndex += 3;
                if (!Game.getInstance().options.hasLicense() && !garageOpen) {
                    if (selectedIndex >= Game.getInstance().areaData[mode].length - 1) {
                        selectedIndex -= 3;
                    }
                } else if (selectedIndex >= Game.getInstance().areaData[mode].length) {
                    selectedIndex -= 3;
                }
                short cupType = Game.getInstance().areaData[mode][selectedIndex][0];
                String info;
                if (Game.getInstance().options.level >= Game.getInstance().areaData[mode][selectedIndex][2] && Game.getInstance().options.hasCar(Game.getInstance().areaData[mode][selectedIndex][7])) {
                    if (cupType < 15) {
                        if (Game.getInstance().areaData[mode][selectedIndex][8] != 0) {
                            info = (new StringBuffer()).append(getString(66 + Game.getInstance().areaData[mode][selectedIndex][0])).append("\\").append(formatValue(261, Game.getInstance().areaData[mode][selectedIndex][8] * 100)).append("\\").append(formatValue(55, Game.getInstance().areaData[mode][selectedIndex][1] * 100)).toString();
                        } else {
                            info = (new StringBuffer()).append(getString(66 + Game.getInstance().areaData[mode][selectedIndex][0])).append('\\').append(formatValue(55, Game.getInstance().areaData[mode][selectedIndex][1] * 100)).toString();
                        }
                    } else {
                        info = (new StringBuffer()).append(getString(218 + mode)).append(getString(244)).append("\\").append(formatValue(261, Game.getInstance().areaData[mode][selectedIndex][8] * 100)).append("\\").append(formatValue(55, Game.getInstance().areaData[mode][selectedIndex][1] * 100)).toString();
                    }
                } else if (cupType < 15) {
                    String args[] = new String[2];
                    args[0] = (new StringBuffer()).append("").append(Game.getInstance().areaData[mode][selectedIndex][2]).toString();
                    args[1] = getString(66 + Game.getInstance().areaData[mode][selectedIndex][7]);
                    info = (new StringBuffer()).append(getString(66 + Game.getInstance().areaData[mode][selectedIndex][0])).append(getString(99)).append('\\').append(formatText(54, args)).toString();
                } else {
                    String args[] = new String[2];
                    args[0] = (new StringBuffer()).append("").append(Game.getInstance().areaData[mode][selectedIndex][2]).toString();
                    args[1] = getString(218 + Game.getInstance().areaData[mode][selectedIndex][7] - 15);
                    info = (new StringBuffer()).append(getString(218 + mode)).append(getString(244)).append(getString(99)).append('\\').append(formatText(54, args)).toString();
                }
                findNode("cup").findNode("ta0").setText(info);
            }
            setMenuValue("cup", selectedIndex + 1);
        } else if (isKeyPressed(0x4010) && !findNode("mb").locked) {
            if (selectedIndex < 0) {
                mode--;
                if (mode < 0) {
                    mode = 3;
                }
                selectedIndex = 0;
                showCupScreen();
                selectedIndex = -1;
                setMenuValue("cup", selectedIndex + 1);
                return;
            }
            selectedIndex--;
            if (selectedIndex < 0) {
                if (!Game.getInstance().options.hasLicense() && !garageOpen) {
                    selectedIndex = (byte) (Game.getInstance().areaData[mode].length - 1);
                } else {
                    selectedIndex = (byte) Game.getInstance().areaData[mode].length;
                }
                selectedIndex--;
            }
            setMenuValue("cup", selectedIndex + 1);
            short cupType = Game.getInstance().areaData[mode][selectedIndex][0];
            String info;
            if (Game.getInstance().options.level >= Game.getInstance().areaData[mode][selectedIndex][2] && Game.getInstance().options.hasCar(Game.getInstance().areaData[mode][selectedIndex][7])) {
                if (cupType < 15) {
                    if (Game.getInstance().areaData[mode][selectedIndex][8] != 0) {
                        info = (new StringBuffer()).append(getString(66 + Game.getInstance().areaData[mode][selectedIndex][0])).append("\\").append(formatValue(261, Game.getInstance().areaData[mode][selectedIndex][8] * 100)).append("\\").append(formatValue(55, Game.getInstance().areaData[mode][selectedIndex][1] * 100)).toString();
                    } else {
                        info = (new StringBuffer()).append(getString(66 + Game.getInstance().areaData[mode][selectedIndex][0])).append('\\').append(formatValue(55, Game.getInstance().areaData[mode][selectedIndex][1] * 100)).toString();
                    }
                } else {
                    info = (new StringBuffer()).append(getString(218 + mode)).append(getString(244)).append("\\").append(formatValue(261, Game.getInstance().areaData[mode][selectedIndex][8] * 100)).append("\\").append(formatValue(55, Game.getInstance().areaData[mode][selectedIndex][1] * 100)).toString();
                }
            } else if (cupType < 15) {
                String args[] = new String[2];
                args[0] = (new StringBuffer()).append("").append(Game.getInstance().areaData[mode][selectedIndex][2]).toString();
                args[1] = getString(66 + Game.getInstance().areaData[mode][selectedIndex][7]);
                info = (new StringBuffer()).append(getString(66 + Game.getInstance().areaData[mode][selectedIndex][0])).append(getString(99)).append('\\').append(formatText(54, args)).toString();
            } else {
                String args[] = new String[2];
                args[0] = (new StringBuffer()).append("").append(Game.getInstance().areaData[mode][selectedIndex][2]).toString();
                args[1] = getString(218 + Game.getInstance().areaData[mode][selectedIndex][7] - 15);
                info = (new StringBuffer()).append(getString(218 + mode)).append(getString(244)).append(getString(99)).append('\\').append(formatText(54, args)).toString();
            }
            findNode("cup").findNode("ta0").setText(info);
        } else if (isKeyPressed(0x8040) && !findNode("mb").locked) {
            if (selectedIndex < 0) {
                mode++;
                if (mode > 3) {
                    mode = 0;
                }
                selectedIndex = 0;
                showCupScreen();
                selectedIndex = -1;
                setMenuValue("cup", selectedIndex + 1);
                return;
            }
            selectedIndex++;
            if (!Game.getInstance().options.hasLicense() && !garageOpen) {
                if (selectedIndex >= Game.getInstance().areaData[mode].length - 1) {
                    selectedIndex = 0;
                }
            } else if (selectedIndex >= Game.getInstance().areaData[mode].length) {
                selectedIndex = 0;
            }
            setMenuValue("cup", selectedIndex + 1);
            short cupType = Game.getInstance().areaData[mode][selectedIndex][0];
            String info;
            if (Game.getInstance().options.level >= Game.getInstance().areaData[mode][selectedIndex][2] && Game.getInstance().options.hasCar(Game.getInstance().areaData[mode][selectedIndex][7])) {
                if (cupType < 15) {
                    if (Game.getInstance().areaData[mode][selectedIndex][8] != 0) {
                        info = (new StringBuffer()).append(getString(66 + Game.getInstance().areaData[mode][selectedIndex][0])).append("\\").append(formatValue(261, Game.getInstance().areaData[mode][selectedIndex][8] * 100)).append("\\").append(formatValue(55, Game.getInstance().areaData[mode][selectedIndex][1] * 100)).toString();
                    } else {
                        info = (new StringBuffer()).append(getString(66 + Game.getInstance().areaData[mode][selectedIndex][0])).append('\\').append(formatValue(55, Game.getInstance().areaData[mode][selectedIndex][1] * 100)).toString();
                    }
                } else {
                    info = (new StringBuffer()).append(getString(218 + mode)).append(getString(244)).append("\\").append(formatValue(261, Game.getInstance().areaData[mode][selectedIndex][8] * 100)).append("\\").append(formatValue(55, Game.getInstance().areaData[mode][selectedIndex][1] * 100)).toString();
                }
            } else if (cupType < 15) {
                String args[] = new String[2];
                args[0] = (new StringBuffer()).append("").append(Game.getInstance().areaData[mode][selectedIndex][2]).toString();
                args[1] = getString(66 + Game.getInstance().areaData[mode][selectedIndex][7]);
                info = (new StringBuffer()).append(getString(66 + Game.getInstance().areaData[mode][selectedIndex][0])).append(getString(99)).append('\\').append(formatText(54, args)).toString();
            } else {
                String args[] = new String[2];
                args[0] = (new StringBuffer()).append("").append(Game.getInstance().areaData[mode][selectedIndex][2]).toString();
                args[1] = getString(218 + Game.getInstance().areaData[mode][selectedIndex][7] - 15);
                info = (new StringBuffer()).append(getString(218 + mode)).append(getString(244)).append(getString(99)).append('\\').append(formatText(54, args)).toString();
            }
            findNode("cup").findNode("ta0").setText(info);
        } else if (isKeyPressed(0x4010) && command == 1) {
            setMenuValue("mb", 0);
        } else if (isKeyPressed(0x8040) && command == 1) {
            setMenuValue("mb", 1);
        } else if (isKeyPressed(0xc0000)) {
            if (!findNode("mb").locked) {
                closeCup((byte) 5);
            } else {
                resetMenu();
            }
        } else if (isKeyPressed(0x30020) && selectedIndex != -1) {
            if (Game.getInstance().options.level >= Game.getInstance().areaData[mode][selectedIndex][2] && Game.getInstance().options.hasCar(Game.getInstance().areaData[mode][selectedIndex][7])) {
                if ((Game.getInstance().options.carId == -1 || Game.getInstance().options.engineId == -1) && !findNode("mb").locked) {
                    if (Game.getInstance().areaData[mode][selectedIndex][8] == 0) {
                        showMessage(getString(259), (byte) 1);
                    } else {
                        showMessage(formatValue(263, Game.getInstance().areaData[mode][selectedIndex][8] * 100), (byte) 1);
                    }
                    return;
                }
                if (Game.getInstance().options.carId == Game.getInstance().areaData[mode][selectedIndex][0]) {
                    cupSlot = Game.getInstance().options.carId;
                    closeCup((byte) 12);
                    return;
                }
                if (!findNode("mb").locked) {
                    if (Game.getInstance().options.carId < 15) {
                        showMessage(formatText(89, getString(66 + Game.getInstance().options.carId)), (byte) 1);
                    } else {
                        showMessage(formatText(89, getString(244)), (byte) 1);
                    }
                    return;
                }
                if (isConfirmed()) {
                    resetMenu();
                    if (Game.getInstance().options.cash < Game.getInstance().areaData[mode][selectedIndex][8] * 100) {
                        if (Game.getInstance().mode == 1) {
                            alertShown = true;
                        }
                        showMessage(getString(260), (byte) 0);
                        return;
                    }
                    cupSlot = (byte) Game.getInstance().areaData[mode][selectedIndex][0];
                    Game.getInstance().options.carId = cupSlot;
                    Game.getInstance().options.engineId = 0;
                    Game.getInstance().options.tyreId = 0;
                    Game.getInstance().options.price = Game.getInstance().areaData[mode][selectedIndex][1] * 100;
                    Game.getInstance().options.grip = Game.getInstance().areaData[mode][selectedIndex][6];
                    Game.getInstance().options.addCash(-Game.getInstance().areaData[mode][selectedIndex][8] * 100);
                    setGoldText(Game.getInstance().options.cash);
                    closeCup((byte) 12);
                    return;
                }
                if (!isConfirmed()) {
                    resetMenu();
                    if (alertShown) {
                        closeCup((byte) 103);
                    }
                }
            } else {
                if (!findNode("mb").locked) {
                    if (Game.getInstance().options.level < Game.getInstance().areaData[mode][selectedIndex][2]) {
                        showMessage(getString(13), (byte) 0);
                        return;
                    }
                    short cupType;
                    if ((cupType = Game.getInstance().areaData[mode][selectedIndex][0]) < 15) {
                        showMessage(formatText(14, getString(66 + Game.getInstance().areaData[mode][selectedIndex][7])), (byte) 0);
                    } else {
                        showMessage(formatText(14, getString(218 + Game.getInstance().areaData[mode][selectedIndex][7] - 15)), (byte) 0);
                    }
                    return;
                }
                resetMenu();
                if (Game.getInstance().options.level >= Game.getInstance().areaData[mode][selectedIndex][2] && !Game.getInstance().options.hasCar(Game.getInstance().areaData[mode][selectedIndex][7])) {
                    // jump to the cup that has to be won first
                    short requiredCup = Game.getInstance().areaData[mode][selectedIndex][7];
                    for (byte modeIndex = 0; modeIndex < Game.getInstance().areaData.length; modeIndex = (byte) (modeIndex + 1)) {
                        for (byte slotIndex = 0; slotIndex < Game.getInstance().areaData[modeIndex].length; slotIndex = (byte) (slotIndex + 1)) {
                            if (Game.getInstance().areaData[modeIndex][slotIndex][0] != requiredCup) {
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

    private void handleStartKey(int key) {
        if (isKeyPressed(0xc0000)) {
            closeTrack((byte) 11);
        } else if (isKeyPressed(0x30020)) {
            initialGrip = 5;
            carIndex = (byte) Game.getInstance().trackData[mode][carId][2];
            itemCost = (byte) Game.getInstance().trackData[mode][carId][3];
            if (Game.getInstance().options.engineId == 0) {
                closeTrack((byte) 14);
                return;
            }
            setMenuFlag("track", false);
            findNode("g3").findNode("st4").setFrame((short) 0);
            Game.getInstance().setState((byte) 11);
        }
    }

    private void handleOptionKey(int key) {
        if (isKeyPressed(0x1004) && !findNode("mb").locked) {
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = 4;
            }
            setMenuValue("free", (int) selectedIndex);
        } else if (isKeyPressed(0x2100) && !findNode("mb").locked) {
            selectedIndex++;
            if (selectedIndex > 4) {
                selectedIndex = 0;
            }
            setMenuValue("free", (int) selectedIndex);
        } else if (isKeyPressed(0x4010) && !findNode("mb").locked) {
            switch (selectedIndex) {
                case 0:
                    carId--;
                    if (carId < 0) {
                        carId = (byte) (Game.getInstance().trackData[mode].length - 1);
                    }
                    setRowValue(findNode("free").findNode("bt0").getChild(0), Game.getInstance().trackData[mode][carId][1]);
                    setRowValue(findNode("free").findNode("bt0").getChild(1), Game.getInstance().trackData[mode][carId][1]);
                    findNode("free").findNode("st13").setText(13, (new StringBuffer()).append(Game.getInstance().trackData[mode][carId][4]).append("").toString(), 6, 8);
                    findNode("free").findNode("st15").setValue(0, 256 - (mode * 3 + carId));
                    break;

                case 1:
                    engineLevel = (byte) ((engineLevel + 1) % 2);
                    findNode("free").findNode("st7").setValue(0, 166 - engineLevel);
                    break;

                case 2:
                    brakeLevel--;
                    if (brakeLevel < 0) {
                        brakeLevel = 2;
                    }
                    findNode("free").findNode("st8").setValue(0, 164 - brakeLevel);
                    break;

                case 3:
                    damperB--;
                    if (damperB < 1) {
                        damperB = 6;
                    }
                    findNode("free").findNode("st9").setText(13, (new StringBuffer()).append("").append(damperB).toString(), 6, 8);
                    break;

                case 4:
                    initialGrip--;
                    if (initialGrip < 1) {
                        initialGrip = 5;
                    }
                    findNode("free").findNode("st10").setText(13, (new StringBuffer()).append("").append(initialGrip).toString(), 6, 8);
                    break;
            }
        } else if (isKeyPressed(0x8040) && !findNode("mb").locked) {
            switch (selectedIndex) {
                case 0:
                    carId++;
                    if (carId == Game.getInstance().trackData[mode].length) {
                        carId = 0;
                    }
                    setRowValue(findNode("free").findNode("bt0").getChild(0), Game.getInstance().trackData[mode][carId][1]);
                    setRowValue(findNode("free").findNode("bt0").getChild(1), Game.getInstance().trackData[mode][carId][1]);
                    findNode("free").findNode("st13").setText(13, (new StringBuffer()).append(Game.getInstance().trackData[mode][carId][4]).append("").toString(), 6, 8);
                    findNode("free").findNode("st15").setValue(0, 256 - (mode * 3 + carId));
                    break;

                case 1:
                    engineLevel = (byte) ((engineLevel + 1) % 2);
                    findNode("free").findNode("st7").setValue(0, 166 - engineLevel);
                    break;

                case 2:
                    brakeLevel++;
                    if (brakeLevel > 2) {
                        brakeLevel = 0;
                    }
                    findNode("free").findNode("st8").setValue(0, 164 - brakeLevel);
                    break;

                case 3:
                    damperB++;
                    if (damperB > 6) {
                        damperB = 1;
                    }
                    findNode("free").findNode("st9").setText(13, (new StringBuffer()).append("").append(damperB).toString(), 6, 8);
                    break;

                case 4:
                    initialGrip++;
                    if (initialGrip > 5) {
                        initialGrip = 1;
                    }
                    findNode("free").findNode("st10").setText(13, (new StringBuffer()).append("").append(initialGrip).toString(), 6, 8);
                    break;
            }
        } else if (isKeyPressed(0xc0000) && !findNode("mb").locked) {
            closeFree((byte) 5);
        } else if (isKeyPressed(0x30020) && !findNode("mb").locked) {
            if (Game.getInstance().options.hasCar(Game.getInstance().trackData[mode][carId][6])) {
                if (Game.getInstance().options.hasCar(12) || brakeLevel < 2) {
                    carIndex = (byte) Game.getInstance().trackData[mode][carId][2];
                    itemCost = (byte) Game.getInstance().trackData[mode][carId][3];
                    closeFree((byte) 14);
                } else {
                    showMessage(getString(150), (byte) 0);
                }
            } else {
                showMessage(formatText(149, getString(66 + Game.getInstance().trackData[mode][carId][6])), (byte) 0);
            }
        } else if (isKeyPressed(0x30020)) {
            resetMenu();
        }
    }
}
