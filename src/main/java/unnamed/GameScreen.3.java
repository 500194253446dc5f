/*
 * Drives four menu screens (car garage, area choice, cup choice inside an area, and the track
 * screen before a race), one update method per screen, each reacting to a key code or a touch
 * inside an inArea rectangle. The methods share the byte cursor index, which each screen reads
 * against its own table. They also share the message box "mb": when it is visible, the same keys
 * answer the dialog instead of moving the cursor, so most actions take two presses, one to open a
 * dialog and one to read its choice. Screens hand over to each other through hideGarage, hideArea,
 * hideCup and hideTrack with a byte code, and pass area, stage, type, level and speed forward.
 */
package unnamed;

public final class GameScreen extends RaceScreen {
    /**
     * Shared cursor: a car number in the garage, an area number in area choice, and a row of
     * areaData[area] in cup choice, where -1 means the area header has focus. Each screen wraps it
     * against its own table length.
     */
    private byte index;
    /**
     * Progress handed between screens: area and stage select rows of stageData, type holds the
     * entered item id, and level and speed are copied from stageData when a race starts; bestscore
     * is set back to 5 whenever an area changes or a track is confirmed.
     */
    public byte mState, area, type, stage, x1, y1, maxStage, bestscore, level, speed;

    /**
     * Garage animation. The end of every updateGarage call sets it to frame and scales its speed
     * by framerate, whatever the input was.
     */
    private Animator anim;
    private byte framerate, frame;
    /**
     * The car shown in the garage. It is released and set to null before any replacement is built
     * and before the garage is hidden, so only one preview car is held at a time.
     */
    private Car tempCar;
    /**
     * Message box shown on leaving the garage. Whether a dialog is open is read through
     * findWidget("mb").visible and not through this field.
     */
    private MessageBox mb;
    /**
     * Set after a car is bought.
     */
    private boolean setback;
    private int target;
    /**
     * all lists the last cup row even when not every car is owned. exitOnClose makes closing the
     * next dialog leave the current screen (code 103); it is only set when configVersion is 1 and
     * the player cannot afford something.
     */
    private boolean all, exitOnClose;

    // Garage: browse, inspect and buy cars.
    private void updateGarage(int input) {
        // Previous car. While a dialog is open, the same key or touch moves the dialog choice to
        // tab 0 instead.
        if (isKeyPressed(16400) || inArea(22, 158, 60, 60)) {
            if (findWidget("mb").visible) {
                selectTab("mb", 0);
            } else {
                // The old car is freed first and a collection is requested, so its resources are
                // gone before the next car loads.
                tempCar.release();
                tempCar = null;
                System.gc();
                // Wraps below zero to the last car, e.g. with 8 cars index 0 becomes 7.
                index--;
                if (index < 0) {
                    index = (byte) (RaceGame.getInstance().carData.length - 1);
                }
                // The order matters: setIndex picks the car, the model is pushed 2.5 back on z and
                // refreshed, then load runs, and only the loaded car is added to effectData.
                tempCar = new Car();
                tempCar.setIndex(index);
                tempCar.model.position.translate(0, 0, -2.5f);
                tempCar.model.refresh();
                tempCar.load();
                RaceGame.getInstance().effectData.add(tempCar);
                Widget garage = findWidget("garage");
                // The st2 bar shows 94 minus the car height, and gauges gu0 to gu3 show parts A to
                // D of the new car.
                setWidgetValue(garage.getChild("st2").getChild(0), 94
                        - tempCar.height);
                ((Gauge) garage.getChild("gu0")).setValue(tempCar
                        .getPartA());
                ((Gauge) garage.getChild("gu1")).setValue(tempCar
                        .getPartB());
                ((Gauge) garage.getChild("gu2")).setValue(tempCar
                        .getPartC());
                ((Gauge) garage.getChild("gu3")).setValue(tempCar
                        .getPartD());
                // The price shown is cost times the save multiplier, truncated to int; e.g. cost
                // 1200 with multiplier 1.5 shows 1800. The purchase check and the deduction below
                // compute the same value and must stay in step with it.
                garage
                        .getChild("st24")
                        .setLabel(
                                26,
                                ""
                                        + (int) (tempCar.cost * RaceGame
                                        .getInstance().saveData
                                        .getMultiplier()), 7, 9);
            }
        } else if (isKeyPressed(32832) || inArea(334, 158, 60, 60)) {
            // Next car, the mirror of the branch above. With a dialog open, the same key or touch
            // moves the choice to tab 1.
            if (findWidget("mb").visible) {
                selectTab("mb", 1);
            } else {
                tempCar.release();
                tempCar = null;
                System.gc();
                index++;
                // index only moves by one, so reaching the length is the only overflow case and it
                // wraps to car 0.
                if (index == RaceGame.getInstance().carData.length) {
                    index = 0;
                }
                tempCar = new Car();
                tempCar.setIndex(index);
                tempCar.model.position.translate(0, 0, -2.5f);
                tempCar.model.refresh();
                tempCar.load();
                RaceGame.getInstance().effectData.add(tempCar);
                Widget garage = findWidget("garage");
                setWidgetValue(garage.getChild("st2").getChild(0), 94
                        - tempCar.height);
                ((Gauge) garage.getChild("gu0")).setValue(tempCar
                        .getPartA());
                ((Gauge) garage.getChild("gu1")).setValue(tempCar
                        .getPartB());
                ((Gauge) garage.getChild("gu2")).setValue(tempCar
                        .getPartC());
                ((Gauge) garage.getChild("gu3")).setValue(tempCar
                        .getPartD());
                garage
                        .getChild("st24")
                        .setLabel(
                                26,
                                ""
                                        + (int) (tempCar.cost * RaceGame
                                        .getInstance().saveData
                                        .getMultiplier()), 7, 9);
            }
        } else if (isKeyPressed(786432) || inArea(560, 300, 80, 60)) {
            // Back. With a dialog open, this only closes it, unless exitOnClose asks to leave the
            // garage with code 103 as well.
            if (findWidget("mb").visible) {
                hideDialog();
                if (exitOnClose) {
                    tempCar.release();
                    tempCar = null;
                    System.gc();
                    hideGarage((byte) 103);
                }
            } else {
                // Three lines, texts 160 to 162, shown in the message box as the garage closes
                // with code 15.
                String[][] str = {{
                        RaceGame.getInstance().getString(160),
                        RaceGame.getInstance().getString(161),
                        RaceGame.getInstance().getString(162)}};
                mb.show(str, 68);
                tempCar.release();
                tempCar = null;
                System.gc();
                hideGarage((byte) 15);
            }
        } else if (isKeyPressed(196640) || inArea(0, 330, 55, 30)) {
            // Confirm has two stages: without a dialog it opens one for the shown car, and with a
            // dialog it acts on the answer.
            if (findWidget("mb").visible) {
                if (isChoiceSelected()) {
                    hideDialog();
                    // Money is checked before buyCar runs, so a failed purchase never touches the
                    // balance; e.g. with price 1800, money 1750 gets text 138.
                    if (RaceGame.getInstance().saveData.money >= (int) (tempCar.cost
                            * RaceGame.getInstance().saveData.getMultiplier())) {
                        // buyCar may refuse even when the money is there. Then text 139 is shown
                        // and nothing is deducted.
                        if (RaceGame.getInstance().saveData.buyCar(index)) {
                            RaceGame.getInstance().saveData.addMoney((int) (-tempCar.cost
                                    * RaceGame.getInstance().saveData.getMultiplier()));
                            // The newest owned slot, carCount - 1, becomes the active car slot
                            // after a purchase.
                            RaceGame.getInstance().saveData.carSlot = (byte) (RaceGame.getInstance().saveData.carCount - 1);
                            setMoneyText(RaceGame.getInstance().saveData.money);
                            showDialog(getText(137), (byte) 0);
                            setback = true;
                        } else {
                            showDialog(getText(139), (byte) 0);
                        }
                    } else {
                        // Under config version 1, lacking money also makes closing the coming
                        // dialog leave the garage.
                        if (RaceGame.getInstance().configVersion == 1) {
                            exitOnClose = true;
                        }
                        // Dialogs of kind 0 only report something; the next confirm lands in the
                        // "no choice" branch below, which closes them and refreshes the money
                        // text.
                        showDialog(getText(138), (byte) 0);
                    }
                } else {
                    // Declined or informational dialog: close it, redraw money, and leave the
                    // garage if exitOnClose was set earlier.
                    hideDialog();
                    setMoneyText(RaceGame.getInstance().saveData.money);
                    if (exitOnClose) {
                        tempCar.release();
                        tempCar = null;
                        System.gc();
                        hideGarage((byte) 103);
                    }
                }
            } else if (!isUnlocked(index)) {
                // Locked car: text 258 names the car from carData[index - 1][1], the entry one
                // below the current one.
                showDialog(formatText(258, getText(RaceGame.getInstance().carData[index - 1][1])), (byte) 0);
            } else {
                // Kind 1 dialog offering the car, with text 135 filled from its draw state. The
                // next confirm reads its answer with isChoiceSelected.
                showDialog(formatText(135, tempCar.getDrawState()), (byte) 1);
            }
        }
        // Runs on every call, not only after input, so the garage animation keeps going while the
        // player is idle.
        anim.setFrame(frame);
        // Playback speed is framerate times MathUtil.scale(frame).
        anim.setSpeed(framerate * MathUtil.scale(frame));
    }

    // Area selection.
    private void updateAreaSelect(int input) {
        // Previous area, from the key, the big left touch zone or the small arrow zone.
        if (isKeyPressed(20500) || inArea(50, 145, 95, 90) || inArea(12, 31, 33, 37)) {
            index--;
            // Wraps to the last area, so with 4 areas index 0 becomes 3.
            if (index < 0) {
                index = (byte) (RaceGame.getInstance().areaData.length - 1);
            }
            Widget area = findWidget("area");
            // Widgets move one step per area: for index 2, st3 gets 85, st1 sits at y 221, st4 at
            // y 224, and the description is text 64.
            setWidgetValue(area.getChild("st3").getChild(0), 87 - index);
            area.getChild("st1").setPosition(0, 219 + index);
            area.getChild("st4").setPosition(0, 226 - index);
            area.getChild("ta0").setText(getText(62 + index));
        } else if (isKeyPressed(41280) || inArea(510, 150, 80, 80) || inArea(133, 31, 33, 37)) {
            index++;
            // Uses >= so an index past the table also falls back to area 0.
            if (index >= RaceGame.getInstance().areaData.length) {
                index = 0;
            }
            Widget area = findWidget("area");
            setWidgetValue(area.getChild("st3").getChild(0), 87 - index);
            area.getChild("st1").setPosition(0, 219 + index);
            area.getChild("st4").setPosition(0, 226 - index);
            area.getChild("ta0").setText(getText(62 + index));
        } else if (isKeyPressed(786432) || inArea(585, 330, 55, 30)) {
            // Back clears mState before hideArea(1), so the next visit starts without a pending
            // mode.
            mState = 0;
            hideArea((byte) 1);
        } else if (isKeyPressed(196640) || inArea(0, 330, 55, 30)) {
            // mState decides what confirm means. In mode 1 the area is simply recorded and the
            // screen closes with code 11. Any mState other than 1 or 2 makes confirm do nothing.
            if (mState == 1) {
                this.area = index;
                hideArea((byte) 11);
                return;
            }
            if (mState == 2) {
                // choosing another area resets the progress within it
                if (this.area != index) {
                    this.area = index;
                    // The chained assignment zeroes stage, x1 and y1 in one step. The area then
                    // restarts with maxStage 3 and bestscore 5.
                    stage = x1 = y1 = 0;
                    maxStage = 3;
                    bestscore = 5;
                }
                // Mode 2 closes with code 13 even when the same area was picked again, and then
                // keeps the old progress.
                hideArea((byte) 13);
            }
        }
    }

    // Cup selection within the chosen area; index -1 means the area header is focused.
    private void updateCupSelect(int input) {
        // Up moves one row of three cups, and is ignored while a dialog is open.
        if (isKeyPressed(4100) && !findWidget("mb").visible) {
            // Any result below zero, e.g. 1 - 3 = -2, goes to the header (-1), which has no info
            // text.
            index -= 3;
            if (index < 0) {
                index = -1;
            } else {
                // Row layout as read here: [0] item id, [1] target (times 100), [2] required
                // level, [6] target type, [7] id of the cup to clear first, [8] entry fee (times
                // 100).
                short item = RaceGame.getInstance().areaData[this.area][index][0];
                String info;
                // A cup is open only when the save level reaches [2] and cup [7] is cleared; the
                // same test guards entering it on confirm.
                if (RaceGame.getInstance().saveData.level >= RaceGame.getInstance().areaData[this.area][index][2]
                        && RaceGame.getInstance().saveData
                        .hasCleared(RaceGame.getInstance().areaData[this.area][index][7])) {
                    // Items below 15 take their name from text 66 + id. Higher ids use the area
                    // text 218 + area plus text 244.
                    if (item < 15) {
                        // A nonzero fee adds a fee line (text 261 with fee times 100) before the
                        // target line (text 55 with target times 100); e.g. fee 3 shows 300.
                        if (RaceGame.getInstance().areaData[this.area][index][8] != 0) {
                            info = getText(66
                                    + RaceGame.getInstance().areaData[this.area][index][0])
                                    + "\\"
                                    + formatValue(
                                    261,
                                    RaceGame.getInstance().areaData[this.area][index][8] * 100)
                                    + "\\"
                                    + formatValue(55, RaceGame.getInstance().areaData[this.area][index][1] * 100);
                        } else {
                            info = getText(66
                                    + RaceGame.getInstance().areaData[this.area][index][0])
                                    + '\\'
                                    + formatValue(55, RaceGame.getInstance().areaData[this.area][index][1] * 100);
                        }
                    } else {
                        info = getText(218 + this.area)
                                + getText(244)
                                + "\\"
                                + formatValue(
                                261,
                                RaceGame.getInstance().areaData[this.area][index][8] * 100)
                                + "\\"
                                + formatValue(55, RaceGame.getInstance().areaData[this.area][index][1] * 100);
                    }
                } else if (item < 15) {
                    // Locked rows show the name plus text 99, and message 54 filled with the
                    // required level and the name of the cup to clear first.
                    String[] str = {
                            "" + RaceGame.getInstance().areaData[this.area][index][2],
                            getText(66 + RaceGame.getInstance().areaData[this.area][index][7])};
                    info = getText(66
                            + RaceGame.getInstance().areaData[this.area][index][0])
                            + getText(99)
                            + '\\'
                            + formatMessage(54, str);
                } else {
                    // Prerequisite ids of 15 and above map to area texts, e.g. [7] = 17 gives text
                    // 220.
                    String[] str = {
                            "" + RaceGame.getInstance().areaData[this.area][index][2],
                            getText(218 + RaceGame.getInstance().areaData[this.area][index][7] - 15)};
                    info = getText(218 + this.area)
                            + getText(244)
                            + getText(99)
                            + '\\'
                            + formatMessage(54, str);
                }
                findWidget("cup").getChild("ta0").setText(info);
            }
            // Tab 0 is the header, so row n is tab n + 1.
            selectTab("cup", index + 1);
        } else if (isKeyPressed(8448) && !findWidget("mb").visible) {
            // Down from the header lands on row 0 without updating the info text.
            if (index < 0) {
                index = 0;
            } else {
                index += 3;
                int length;
                // The last row counts only once every car is owned or all is set. Otherwise the
                // visible length is one less.
                if (RaceGame.getInstance().saveData.hasAllCars()
                        || all) {
                    length = RaceGame.getInstance().areaData[this.area].length;
                } else {
                    length = RaceGame.getInstance().areaData[this.area].length - 1;
                }
                // A move past the end is undone. With 6 visible rows, index 4 + 3 = 7 returns to
                // 4.
                if (index >= length) {
                    index -= 3;
                }
                short item = RaceGame.getInstance().areaData[this.area][index][0];
                String info;
                if (RaceGame.getInstance().saveData.level >= RaceGame.getInstance().areaData[this.area][index][2]
                        && RaceGame.getInstance().saveData
                        .hasCleared(RaceGame.getInstance().areaData[this.area][index][7])) {
                    if (item < 15) {
                        if (RaceGame.getInstance().areaData[this.area][index][8] != 0) {
                            info = getText(66
                                    + RaceGame.getInstance().areaData[this.area][index][0])
                                    + "\\"
                                    + formatValue(
                                    261,
                                    RaceGame.getInstance().areaData[this.area][index][8] * 100)
                                    + "\\"
                                    + formatValue(55, RaceGame.getInstance().areaData[this.area][index][1] * 100);
                        } else {
                            info = getText(66
                                    + RaceGame.getInstance().areaData[this.area][index][0])
                                    + '\\'
                                    + formatValue(55, RaceGame.getInstance().areaData[this.area][index][1] * 100);
                        }
                    } else {
                        info = getText(218 + this.area)
                                + getText(244)
                                + "\\"
                                + formatValue(
                                261,
                                RaceGame.getInstance().areaData[this.area][index][8] * 100)
                                + "\\"
                                + formatValue(55, RaceGame.getInstance().areaData[this.area][index][1] * 100);
                    }
                } else if (item < 15) {
                    String[] str = {
                            "" + RaceGame.getInstance().areaData[this.area][index][2],
                            getText(66 + RaceGame.getInstance().areaData[this.area][index][7])};
                    info = getText(66
                            + RaceGame.getInstance().areaData[this.area][index][0])
                            + getText(99)
                            + '\\'
                            + formatMessage(54, str);
                } else {
                    String[] str = {
                            "" + RaceGame.getInstance().areaData[this.area][index][2],
                            getText(218 + RaceGame.getInstance().areaData[this.area][index][7] - 15)};
                    info = getText(218 + this.area)
                            + getText(244)
                            + getText(99)
                            + '\\'
                            + formatMessage(54, str);
                }
                findWidget("cup").getChild("ta0").setText(info);
            }
            selectTab("cup", index + 1);
        } else if ((isKeyPressed(16400) || inArea(50, 145, 85, 90)) && !findWidget("mb").visible) {
            // Left on the header switches area, with a fixed wrap over areas 0 to 3. Inside the
            // grid it steps to the previous cup.
            if (index < 0) {
                area--;
                if (area < 0) {
                    area = 3;
                }
                // showCup runs with index 0, and header focus (-1) is restored only afterwards.
                index = 0;
                showCup();
                index = -1;
                selectTab("cup", index + 1);
                return;
            }
            index--;
            if (index < 0) {
                int length;
                if (RaceGame.getInstance().saveData.hasAllCars()
                        || all) {
                    length = RaceGame.getInstance().areaData[this.area].length;
                } else {
                    length = RaceGame.getInstance().areaData[this.area].length - 1;
                }
                // Stepping left from row 0 wraps to the last visible row, which depends on the
                // same length rule as moving down.
                index = (byte) (length - 1);
            }
            // Here the tab is selected before the info text is rebuilt, unlike up and down.
            selectTab("cup", index + 1);
            short item = RaceGame.getInstance().areaData[this.area][index][0];
            String info;
            if (RaceGame.getInstance().saveData.level >= RaceGame.getInstance().areaData[this.area][index][2]
                    && RaceGame.getInstance().saveData
                    .hasCleared(RaceGame.getInstance().areaData[this.area][index][7])) {
                if (item < 15) {
                    if (RaceGame.getInstance().areaData[this.area][index][8] != 0) {
                        info = getText(66
                                + RaceGame.getInstance().areaData[this.area][index][0])
                                + "\\"
                                + formatValue(
                                261,
                                RaceGame.getInstance().areaData[this.area][index][8] * 100)
                                + "\\"
                                + formatValue(55, RaceGame.getInstance().areaData[this.area][index][1] * 100);
                    } else {
                        info = getText(66
                                + RaceGame.getInstance().areaData[this.area][index][0])
                                + '\\'
                                + formatValue(55, RaceGame.getInstance().areaData[this.area][index][1] * 100);
                    }
                } else {
                    info = getText(218 + this.area)
                            + getText(244)
                            + "\\"
                            + formatValue(
                            261,
                            RaceGame.getInstance().areaData[this.area][index][8] * 100)
                            + "\\"
                            + formatValue(55, RaceGame.getInstance().areaData[this.area][index][1] * 100);
                }
            } else if (item < 15) {
                String[] str = {
                        "" + RaceGame.getInstance().areaData[this.area][index][2],
                        getText(66 + RaceGame.getInstance().areaData[this.area][index][7])};
                info = getText(66
                        + RaceGame.getInstance().areaData[this.area][index][0])
                        + getText(99)
                        + '\\'
                        + formatMessage(54, str);
            } else {
                String[] str = {
                        "" + RaceGame.getInstance().areaData[this.area][index][2],
                        getText(218 + RaceGame.getInstance().areaData[this.area][index][7] - 15)};
                info = getText(218 + this.area)
                        + getText(244)
                        + getText(99)
                        + '\\'
                        + formatMessage(54, str);
            }
            findWidget("cup").getChild("ta0").setText(info);
        } else if ((isKeyPressed(32832) || inArea(510, 150, 80, 80)) && !findWidget("mb").visible) {
            // Right on the header moves to the next area, wrapping 3 back to 0.
            if (index < 0) {
                area++;
                if (area > 3) {
                    area = 0;
                }
                index = 0;
                showCup();
                index = -1;
                selectTab("cup", index + 1);
                return;
            }
            index++;
            int length;
            if (RaceGame.getInstance().saveData.hasAllCars()
                    || all) {
                length = RaceGame.getInstance().areaData[this.area].length;
            } else {
                length = RaceGame.getInstance().areaData[this.area].length - 1;
            }
            // Stepping right past the last visible row wraps to row 0.
            if (index >= length) {
                index = 0;
            }
            selectTab("cup", index + 1);
            short item = RaceGame.getInstance().areaData[this.area][index][0];
            String info;
            if (RaceGame.getInstance().saveData.level >= RaceGame.getInstance().areaData[this.area][index][2]
                    && RaceGame.getInstance().saveData
                    .hasCleared(RaceGame.getInstance().areaData[this.area][index][7])) {
                if (item < 15) {
                    if (RaceGame.getInstance().areaData[this.area][index][8] != 0) {
                        info = getText(66
                                + RaceGame.getInstance().areaData[this.area][index][0])
                                + "\\"
                                + formatValue(
                                261,
                                RaceGame.getInstance().areaData[this.area][index][8] * 100)
                                + "\\"
                                + formatValue(55, RaceGame.getInstance().areaData[this.area][index][1] * 100);
                    } else {
                        info = getText(66
                                + RaceGame.getInstance().areaData[this.area][index][0])
                                + '\\'
                                + formatValue(55, RaceGame.getInstance().areaData[this.area][index][1] * 100);
                    }
                } else {
                    info = getText(218 + this.area)
                            + getText(244)
                            + "\\"
                            + formatValue(
                            261,
                            RaceGame.getInstance().areaData[this.area][index][8] * 100)
                            + "\\"
                            + formatValue(55, RaceGame.getInstance().areaData[this.area][index][1] * 100);
                }
            } else if (item < 15) {
                String[] str = {
                        "" + RaceGame.getInstance().areaData[this.area][index][2],
                        getText(66 + RaceGame.getInstance().areaData[this.area][index][7])};
                info = getText(66
                        + RaceGame.getInstance().areaData[this.area][index][0])
                        + getText(99)
                        + '\\'
                        + formatMessage(54, str);
            } else {
                String[] str = {
                        "" + RaceGame.getInstance().areaData[this.area][index][2],
                        getText(218 + RaceGame.getInstance().areaData[this.area][index][7] - 15)};
                info = getText(218 + this.area)
                        + getText(244)
                        + getText(99)
                        + '\\'
                        + formatMessage(54, str);
            }
            findWidget("cup").getChild("ta0").setText(info);
        } else if (isKeyPressed(16400) && getDialogState() == 1) {
            selectTab("mb", 0);
        } else if (isKeyPressed(32832) && getDialogState() == 1) {
            selectTab("mb", 1);
        } else if (isKeyPressed(786432) || inArea(585, 330, 55, 30)) {
            // Back closes an open dialog first. Only when none is open does it leave with code 5.
            if (!findWidget("mb").visible) {
                hideCup((byte) 5);
            } else {
                hideDialog();
            }
        } else if ((isKeyPressed(196640) || inArea(0, 330, 55, 30)) && index != -1) {
            // Confirm does nothing on the header (index -1).
            if (RaceGame.getInstance().saveData.level >= RaceGame.getInstance().areaData[this.area][index][2]
                    && RaceGame.getInstance().saveData
                    .hasCleared(RaceGame.getInstance().areaData[this.area][index][7])) {
                // With no car or slot equipped, the first confirm asks to enter the cup. It shows
                // text 259 for a free cup, or text 263 with the fee times 100.
                if ((RaceGame.getInstance().saveData.equippedCar == -1 || RaceGame.getInstance().saveData.equippedSlot == -1)
                        && !findWidget("mb").visible) {
                    if (RaceGame.getInstance().areaData[this.area][index][8] == 0) {
                        showDialog(getText(259), (byte) 1);
                        return;
                    }
                    showDialog(
                            formatValue(
                                    263,
                                    RaceGame.getInstance().areaData[this.area][index][8] * 100),
                            (byte) 1);
                    return;
                }
                // The cup already entered is resumed without paying again, closing with code 12.
                if (RaceGame.getInstance().saveData.equippedCar == RaceGame.getInstance().areaData[this.area][index][0]) {
                    type = RaceGame.getInstance().saveData.equippedCar;
                    hideCup((byte) 12);
                    return;
                }
                if (!findWidget("mb").visible) {
                    // Another cup is active: text 89 names it, by text 66 + id below 15 or text
                    // 244 otherwise, before switching.
                    if (RaceGame.getInstance().saveData.equippedCar < 15) {
                        showDialog(
                                formatText(
                                        89,
                                        getText(66 + RaceGame.getInstance().saveData.equippedCar)),
                                (byte) 1);
                        return;
                    }
                    showDialog(formatText(89, getText(244)), (byte) 1);
                    return;
                }
                // Accepted switch or entry: the fee is paid only if money covers fee times 100,
                // e.g. fee 5 needs at least 500.
                if (isChoiceSelected()) {
                    hideDialog();
                    if (RaceGame.getInstance().saveData.money < RaceGame.getInstance().areaData[this.area][index][8] * 100) {
                        if (RaceGame.getInstance().configVersion == 1) {
                            exitOnClose = true;
                        }
                        showDialog(getText(260), (byte) 0);
                        return;
                    }
                    // Entering records the item as type and as equippedCar, sets the slot to 0,
                    // clears bestScore, and stores target value and type from [1] and [6].
                    type = (byte) RaceGame.getInstance().areaData[this.area][index][0];
                    RaceGame.getInstance().saveData.equippedCar = type;
                    RaceGame.getInstance().saveData.equippedSlot = 0;
                    RaceGame.getInstance().saveData.bestScore = 0;
                    RaceGame.getInstance().saveData.targetValue = RaceGame.getInstance().areaData[this.area][index][1] * 100;
                    RaceGame.getInstance().saveData.targetType = RaceGame.getInstance().areaData[this.area][index][6];
                    // The fee is deducted only after all entry fields are set, and the money text
                    // is redrawn before closing with code 12.
                    RaceGame.getInstance().saveData.addMoney(-RaceGame.getInstance().areaData[this.area][index][8] * 100);
                    setMoneyText(RaceGame.getInstance().saveData.money);
                    hideCup((byte) 12);
                    return;
                }
                // Declined: close the dialog, and leave the screen only if an earlier shortage
                // under config version 1 set exitOnClose.
                if (!isChoiceSelected()) {
                    hideDialog();
                    if (exitOnClose) {
                        hideCup((byte) 103);
                    }
                }
            } else {
                if (!findWidget("mb").visible) {
                    // The level requirement is reported first (text 13). Only a missing
                    // prerequisite gets text 14 naming that cup.
                    if (RaceGame.getInstance().saveData.level < RaceGame.getInstance().areaData[this.area][index][2]) {
                        showDialog(getText(13), (byte) 0);
                        return;
                    }
                    short item;
                    if ((item = RaceGame.getInstance().areaData[this.area][index][0]) < 15) {
                        showDialog(
                                formatText(
                                        14,
                                        getText(66 + RaceGame.getInstance().areaData[this.area][index][7])),
                                (byte) 0);
                    } else {
                        showDialog(
                                formatText(
                                        14,
                                        getText(218 + RaceGame.getInstance().areaData[this.area][index][7] - 15)),
                                (byte) 0);
                    }
                    return;
                }
                // The second confirm on a locked cup closes the report.
                hideDialog();
                // jump to the cup that has to be cleared first
                if (RaceGame.getInstance().saveData.level >= RaceGame.getInstance().areaData[this.area][index][2]
                        && !RaceGame.getInstance().saveData
                        .hasCleared(RaceGame.getInstance().areaData[this.area][index][7])) {
                    // Searches every area for the row whose item id equals the prerequisite, then
                    // moves area and index there.
                    short cup = RaceGame.getInstance().areaData[this.area][index][7];
                    for (byte a = 0; a < RaceGame.getInstance().areaData.length; a++) {
                        for (byte b = 0; b < RaceGame.getInstance().areaData[a].length; b++) {
                            if (RaceGame.getInstance().areaData[a][b][0] == cup) {
                                area = a;
                                index = b;
                                showCup();
                                // break leaves only the inner loop, so the scan goes on through
                                // later areas after a match.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    // Track screen: back or start the race.
    private void updateTrack(int input) {
        // Back returns to cup choice through code 11.
        if (isKeyPressed(786432) || inArea(580, 330, 60, 30)) {
            hideTrack((byte) 11);
        } else if (isKeyPressed(196640) || inArea(0, 330, 55, 30)) {
            // Each start resets bestscore to 5 and copies level and speed from columns 2 and 3 of
            // stageData[area][stage].
            bestscore = 5;
            level = (byte) RaceGame.getInstance().stageData[area][stage][2];
            speed = (byte) RaceGame.getInstance().stageData[area][stage][3];
            // Slot 0, set when a cup is entered, closes the track screen with code 14 instead of
            // starting the race directly.
            if (RaceGame.getInstance().saveData.equippedSlot == 0) {
                hideTrack((byte) 14);
                return;
            }
            // Otherwise the track widget is hidden before the game switches to state 11, so the
            // menu is not left showing.
            setWidgetVisible("track", false);
            RaceGame.getInstance().setState((byte) 11);
        }
    }
}
