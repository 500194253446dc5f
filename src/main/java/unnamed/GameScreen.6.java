/*
 * Builds the race game's front-end menu panels ("area", "gameMenu", "garage", "tool", "up", "cup",
 * "track", "free"). Each one fills named child widgets with image indices, text ids, strings and
 * gauge values taken from the RaceGame singleton's save data and data tables. Every show method
 * follows the same order: look up the panel with findWidget, hide the g3 highlight, fill the
 * children, set the inherited bar, level and timer values, then make the panel visible. The fields
 * carry menu state between screens. selected is the tab index given to selectTab, and worldIndex
 * plus the track values stored by showTrack are read again by showCup and showFree. availableItems
 * and itemTable are built on first use and reused on later calls.
 */
package unnamed;

public final class GameScreen extends RaceScreen {

    /**
     * Index of the highlighted entry passed to selectTab. showArea copies worldIndex into it,
     * showGarage2 copies auxState, and showToolList and showUpgrade reset it to 0.
     */
    private byte              selected;

    /**
     * Chooses the garage HUD in showGarage2: -1 and -2 each have their own level and timer values,
     * and any other value takes the default branch.
     */
    public byte               menuState2;
    /**
     * First index into areaData and trackData, and the offset for several image ids (87 -
     * worldIndex, 215 + worldIndex, 219 + worldIndex).
     */
    public byte               worldIndex;
    /**
     * First index into cupData when showTrack loads the current track's row.
     */
    public byte               equippedType;
    /**
     * Columns 0 to 3 of the cupData row are stored in these four fields by showTrack, cast to
     * byte, and reused unchanged by showFree.
     */
    public byte               stageIndex;
    public byte               offsetX;
    public byte               offsetY;
    public byte               maxMenuIndex;
    /**
     * Printed as text in the free panel's st10 child.
     */
    public byte               bestScore;
    public byte               speed;
    private short[]           cellSizes         = {16, 15};
    private byte              speed2;
    private byte              frame;
    /**
     * Shop offer, one slot per shopData row; built on the first showToolList call and kept, so
     * later calls show the same items.
     */
    private short[]           availableItems;
    /**
     * Handed to setMenuPanel by both car-preview screens (garage and upgrade).
     */
    private MessageBox        menuPanel;
    private byte              itemCount;
    private byte              itemIndex;
    private byte              auxState;
    private byte              category;
    /**
     * Offset of the first list row: row widget stN shows item scrollOffset + N - 4, so with offset
     * 0, st4 shows item 0 and st10 shows item 6.
     */
    private int               scrollOffset;
    private byte              flag;
    /**
     * When true, showCup lists every entry of the current area, including the last one that is
     * otherwise hidden.
     */
    private boolean           allUnlocked;
    /**
     * Loaded from RecordStore2 the first time showToolList runs; column 7 of each row fills the
     * lower tool rows.
     */
    private short[][]         itemTable;

    /**
     * Moves st0 and st1 of the g3 group to the same point. Every caller passes y 270 and varies
     * only x.
     */
    private void setBarSize(short x0, short y0) {
        Widget g3 = findWidget("g3");

        g3.child("st0").setX(x0);
        g3.child("st1").setX(x0);
        g3.child("st0").setY(y0);
        g3.child("st1").setY(y0);
    }

    /**
     * Shows or hides g3's st2 child; every screen builder calls this with false before filling its
     * panel.
     */
    private void setHighlight(boolean f0) {
        findWidget("g3").child("st2").visible = f0;
    }

    /**
     * Sets selected to worldIndex so the area tab highlights the current world. The image ids then
     * follow from it: for worldIndex 2 the stage image is 85, st1 gets 221 and st4 gets 224, with
     * text id 64.
     */
    private void showArea() {
        selected = worldIndex;
        Widget ar = findWidget("area");
        setHighlight(false);
        Widget stage = ar.child("st3").child(0);
        setWidgetValue(stage, 87 - selected);
        ar.child("st1").setValue(0, 219 + selected);
        ar.child("st4").setValue(0, 226 - selected);
        ar.child("ta0").color = 12423528;
        ar.child("ta0").setText(getText(62 + selected));
        setBarSize((short) 135, (short) 270);
        setLevelValue(199);
        setBarLevel(30);
        setWidgetVisible("area", true);
    }

    /**
     * Fills four buttons, bt0 to bt3, each with two child states. In child(1), st1 holds two
     * values: slot 0 is its own image and slot 1 repeats child(0)'s st1 image. It ends by
     * selecting the tab for the current selected value.
     */
    private void showGameMenu2() {
        Widget gameMenu = findWidget("gameMenu");
        gameMenu.child("bt0").visible = true;
        gameMenu.child("bt0").child(0).child("st1").setValue(0, 155);
        gameMenu.child("bt0").child(0).child("st3").setValue(0, 178);
        gameMenu.child("bt0").child(1).child("st1").setValue(0, 161);
        gameMenu.child("bt0").child(1).child("st1").setValue(1, 155);
        gameMenu.child("bt0").child(1).child("st3").setValue(0, 181);
        gameMenu.child("bt1").visible = true;
        gameMenu.child("bt1").child(0).child("st1").setValue(0, 154);
        gameMenu.child("bt1").child(0).child("st3").setValue(0, 177);
        gameMenu.child("bt1").child(1).child("st1").setValue(0, 160);
        gameMenu.child("bt1").child(1).child("st1").setValue(1, 154);
        gameMenu.child("bt1").child(1).child("st3").setValue(0, 180);
        gameMenu.child("bt2").visible = true;
        gameMenu.child("bt2").child(0).child("st1").setValue(0, 153);
        gameMenu.child("bt2").child(0).child("st3").setValue(0, 176);
        gameMenu.child("bt2").child(1).child("st1").setValue(0, 159);
        gameMenu.child("bt2").child(1).child("st1").setValue(1, 153);
        gameMenu.child("bt2").child(1).child("st3").setValue(0, 179);
        gameMenu.child("bt3").visible = true;
        gameMenu.child("bt3").child(0).child("st1").setValue(0, 386);
        gameMenu.child("bt3").child(0).child("st3").setValue(0, 391);
        gameMenu.child("bt3").child(1).child("st1").setValue(0, 386);
        gameMenu.child("bt3").child(1).child("st1").setValue(1, 387);
        gameMenu.child("bt3").child(1).child("st3").setValue(0, 390);
        gameMenu.child("ta0").color = 12423528;
        gameMenu.child("ta0").setText(getText(100));
        setHighlight(false);
        setLevelValue(198);
        setBarLevel(72);
        setHudVisible(true);
        setWidgetVisible("gameMenu", true);
        selectTab("gameMenu", selected);
    }

    /**
     * Same button layout as showGameMenu2 but with only bt0 to bt2 and other image and text ids.
     * bt3 is not touched here, so its visibility stays as it was. It also moves the g3 bar to x
     * 78.
     */
    private void showGameMenuAlt() {
        Widget gameMenu = findWidget("gameMenu");
        gameMenu.child("bt0").visible = true;
        gameMenu.child("bt0").child(0).child("st1").setValue(0, 152);
        gameMenu.child("bt0").child(0).child("st3").setValue(0, 172);
        gameMenu.child("bt0").child(1).child("st1").setValue(0, 158);
        gameMenu.child("bt0").child(1).child("st1").setValue(1, 152);
        gameMenu.child("bt0").child(1).child("st3").setValue(0, 175);
        gameMenu.child("bt1").visible = true;
        gameMenu.child("bt1").child(0).child("st1").setValue(0, 151);
        gameMenu.child("bt1").child(0).child("st3").setValue(0, 171);
        gameMenu.child("bt1").child(1).child("st1").setValue(0, 157);
        gameMenu.child("bt1").child(1).child("st1").setValue(1, 151);
        gameMenu.child("bt1").child(1).child("st3").setValue(0, 174);
        gameMenu.child("bt2").visible = true;
        gameMenu.child("bt2").child(0).child("st1").setValue(0, 150);
        gameMenu.child("bt2").child(0).child("st3").setValue(0, 170);
        gameMenu.child("bt2").child(1).child("st1").setValue(0, 156);
        gameMenu.child("bt2").child(1).child("st1").setValue(1, 150);
        gameMenu.child("bt2").child(1).child("st3").setValue(0, 173);
        gameMenu.child("ta0").color = 12423528;
        gameMenu.child("ta0").setText(getText(103));
        setBarSize((short) 78, (short) 270);
        setHighlight(false);
        setLevelValue(197);
        setBarLevel(72);
        setHudVisible(true);
        setWidgetVisible("gameMenu", true);
        selectTab("gameMenu", selected);
    }

    /**
     * Shows the car at index auxState with its stats. Each gauge's value field is first set to a
     * fixed number, and then setValue is given the car's power, handling, speed or braking, so the
     * car's stat is always applied last. The car is then prepared for the 3D preview inside the
     * view rectangle set below.
     */
    private void showGarage2() {
        Widget garage = findWidget("garage");
        selected = auxState;
        setHighlight(false);
        // st21 is shown only when the previewed car index equals saveData.currentTrack.
        if (selected == RaceGame.getInstance().saveData.currentTrack) {
            garage.child("st21").visible = true;
        } else {
            garage.child("st21").visible = false;
        }
        if (menuState2 == -1) {
            setLevelValue(186);
            setHudVisible(false);
        } else if (menuState2 == -2) {
            setLevelValue(184);
            setTimerValue(69);
        } else {
            setLevelValue(183);
            setTimerValue(66);
        }
        Car car0 = RaceGame.getInstance().saveData.getCar(selected);
        Widget car = garage.child("st2").child(0);
        setWidgetValue(car, 94 - car0.frameOffset);
        // The "" prefix turns raceProgress into a String before it is drawn.
        garage.child("st18").drawText(13, new StringBuffer().append("").append(car0.raceProgress).toString(), 12, 16);
        // One-based position label: selected 0 with a trackCount of 5 gives "1/5".
        String title = new StringBuffer().append(selected + 1).append("/").append(RaceGame.getInstance().saveData.trackCount).toString();
        garage.child("st20").drawText(13, title, 12, 16);
        ((Gauge) garage.child("gu0")).value = 500;
        ((Gauge) garage.child("gu1")).value = 250;
        ((Gauge) garage.child("gu2")).value = 40;
        ((Gauge) garage.child("gu3")).value = 250;
        ((Gauge) garage.child("gu0")).setValue(car0.getPower());
        ((Gauge) garage.child("gu1")).setValue(car0.getHandling());
        ((Gauge) garage.child("gu2")).setValue(car0.getSpeed());
        ((Gauge) garage.child("gu3")).setValue(car0.getBraking());
        // Shows st16 to st20 and hides st22 to st24; st21 is left as set above.
        for (int j0 = 16; j0 < 21; j0++) {
            garage.child(new StringBuffer().append("st").append(j0).toString()).visible = true;
        }
        for (int l0 = 22; l0 < 25; l0++) {
            garage.child(new StringBuffer().append("st").append(l0).toString()).visible = false;
        }
        setBarSize((short) 30, (short) 270);
        setBarLevel(68);
        // The engine's position is set before sync() and refresh() so that both calls see the
        // preview position at z -2.5.
        car0.applyGear();
        car0.engine.position.set(0.0F, 0.0F, -2.5F);
        car0.engine.sync();
        car0.refresh();
        setMenuPanel(menuPanel);
        // Preview rectangle in the inherited view fields: x from 33 to 383 and y from 80 to 284.
        viewX = 33;
        viewY = 80;
        viewWidth = 350;
        viewHeight = 204;
        // The effect data is attached to this car before setEffect, so the effect applies to the
        // previewed car.
        RaceGame.getInstance().effectData.attachCar(car0);
        RaceGame.getInstance().effectData.setEffect((byte) 0, -1, true);
        setWidgetVisible("garage", true);
    }

    /**
     * Lists slot values for the selected entry. The sb0 spinner is set to index 0 with a count of
     * levelCount() - 3, so 10 levels give 7 entries. The tool panel is filled from column 0 of the
     * selected item in mode 3.
     */
    private void showToolSlots() {
        Widget tool = findWidget("tool");
        tool.child("st24").visible = true;
        tool.child("st25").visible = true;
        tool.child("st26").visible = true;
        tool.child("st27").visible = true;
        setHighlight(false);
        // st3 is shown again here after showToolList hides it, and sb0 is reset below before the
        // rows are refilled.
        tool.child("st3").visible = true;
        ((SpinnerWidget) tool.child("sb0")).index = 0;
        ((ListBox) tool.child("sb0")).setItemCount(RaceGame.getInstance().saveData.levelCount() - 3);
        tool.child("st35").visible = false;
        fillToolPanel(RaceGame.getInstance().saveData.getItemValue(selected, 0), (byte) 3);
        selectTab("tool", selected);
        setLevelValue(185);
        setBarLevel(72);
        setTimerValue(206);
        scrollOffset = 0;
        // Rows st4 to st27 are each reset, then get column 8 of items 0 to 23 in slot 0 and -1 in
        // slots 1 and 2.
        for (int j2 = 4; j2 < 28; j2++) {
            tool.child(new StringBuffer().append("st").append(j2).toString()).reset();
            tool.child(new StringBuffer().append("st").append(j2).toString()).setValue(0, RaceGame.getInstance().saveData.getItemValue(scrollOffset + j2 - 4, 8));
            tool.child(new StringBuffer().append("st").append(j2).toString()).setValue(1, -1);
            tool.child(new StringBuffer().append("st").append(j2).toString()).setValue(2, -1);
        }
        for (int l2 = 8; l2 < 25; l2++) {
            tool.child(new StringBuffer().append("st").append(l2).toString()).visible = true;
        }
        setWidgetVisible("tool", true);
    }

    /**
     * Looks for the upgrade row that follows the car record's current row for the rolled slot. The
     * parameter named selected hides the field, so every comparison here uses the rolled slot.
     * Slot 1 follows record.level, slot 2 follows tier and slot 3 follows index. For example, with
     * slot 1 and level 5, it returns 6 when toolData[6][3] is 1 and toolData[5][4] is below 4. Any
     * slot other than 1, 2 or 3, or a failed test, returns -1.
     */
    private short findNextUpgrade(int group, int selected) {
        short nextIndex = -1;
        short[][] upgradeDB = RaceGame.getInstance().toolData;
        switch (selected) {

            case 1:
                if(selected == upgradeDB[RaceGame.getInstance().saveData.getCarRecord().level+1][3]
                            && upgradeDB[RaceGame.getInstance().saveData.getCarRecord().level][4] < 4){
                    nextIndex = (short)(RaceGame.getInstance().saveData.getCarRecord().level+1);
                }
            break;
            case 2:
                if(selected == upgradeDB[RaceGame.getInstance().saveData.getCarRecord().tier+1][3]
                            && upgradeDB[RaceGame.getInstance().saveData.getCarRecord().tier][4] < 4){
                    nextIndex = (short)(RaceGame.getInstance().saveData.getCarRecord().tier+1);
                }
            break;
            case 3:
                short j0;
                // j0 only holds index for the bound test, so index + 1 stays inside upgradeDB.
                if((j0 = RaceGame.getInstance().saveData.getCarRecord().index) < upgradeDB.length-1){
                    if (selected == upgradeDB[RaceGame.getInstance().saveData.getCarRecord().index+1][3]
                                  && upgradeDB[RaceGame.getInstance().saveData.getCarRecord().index][4] < 4) {
                        nextIndex = (short)(RaceGame.getInstance().saveData.getCarRecord().index+1);
                    }
                }
            break;
            }
        return nextIndex;
    }
    /**
     * Shows the shop list with the spinner and st3 hidden. On first use, slot 0 gets the next
     * upgrade for a rolled slot, falling back to a random item from shopData[0]; slots 1 and 2
     * always get a random pick from their own shopData row. The panel then opens on item 0 in mode
     * 1.
     */
    private void showToolList() {
        Widget toolWidget = findWidget("tool");
        toolWidget.child("sb0").visible = false;
        toolWidget.child("st3").visible = false;
        toolWidget.child("st35").color = 16777215;
        toolWidget.child("st35").visible = false;
        setHighlight(false);
        RecordStore2 store;
        if (availableItems == null) {
            availableItems = new short[(RaceGame.getInstance().shopData).length];
            for (int l3 = 0; l3 < 3; l3++) {
                if (l3 == 0) {
                    int reg = RaceGame.getInstance().saveData.getCarRecord().mode;
                    int l2 = rollSlot(4);
                    availableItems[l3] = findNextUpgrade(reg, l2);
                    if (availableItems[l3] == -1) {
                        availableItems[l3] = pickRandomItem(RaceGame.getInstance().shopData[l3]);
                    }
                } else {
                    availableItems[l3] = pickRandomItem(RaceGame.getInstance().shopData[l3]);
                }
            }

        }
        selected = 0;
        fillToolPanel(availableItems[selected], (byte) 1);
        selectTab("tool", selected);
        setMoneyText(RaceGame.getInstance().saveData.stage);
        setTimerValue(65);
        setLevelValue(185);
        setBarLevel(72);
        setPanelVisible(true);
        setGroupVisible(true);
        itemIndex = 0;
        scrollOffset = 0;
        // Rows st4 to st23 show column 8 of the offered toolData row, or -1 when the slot is past
        // the array end or holds -1.
        for (int j0 = 4; j0 < 24; j0++) {
            if (scrollOffset + j0 - 4 >= availableItems.length) {
                toolWidget.child(new StringBuffer().append("st").append(j0).toString()).setValue(0, -1);
            } else if (availableItems[scrollOffset + j0 - 4] != -1) {
                toolWidget.child(new StringBuffer().append("st").append(j0).toString()).setValue(0, RaceGame.getInstance().toolData[availableItems[scrollOffset + j0 - 4]][8]);
            } else {
                toolWidget.child(new StringBuffer().append("st").append(j0).toString()).setValue(0, -1);
            }
            toolWidget.child(new StringBuffer().append("st").append(j0).toString()).setValue(1, -1);
            toolWidget.child(new StringBuffer().append("st").append(j0).toString()).setValue(2, -1);
        }
        toolWidget.child("st24").visible = false;
        toolWidget.child("st25").visible = false;
        toolWidget.child("st26").visible = false;
        toolWidget.child("st27").visible = false;
        // The table is read only once, and only when verify accepts the named record; after that
        // the stored rows are reused.
        if (itemTable == null) {
            store = RecordStore2.open();
            if (store.verify(new StringBuffer().append(GameScreen.prefixes[3]).append("sms").toString(), "2d")) {
                itemTable = store.records;
            }
            store.close();
        }
        scrollOffset = 0;
        // This loop starts at st7, so rows st4 to st6 keep the shop offers written above while st7
        // to st23 are overwritten with column 7 of itemTable rows 3 to 19.
        for (int j0 = 7; j0 < 24; j0++) {
            if (itemTable == null || scrollOffset + j0 - 4 >= itemTable.length) {
                toolWidget.child(new StringBuffer().append("st").append(j0).toString()).setValue(0, -1);
            } else {
                toolWidget.child(new StringBuffer().append("st").append(j0).toString()).setValue(0, itemTable[j0 - 4][7]);
            }
        }
        for (int j0 = 8; j0 < 25; j0++) {
            toolWidget.child(new StringBuffer().append("st").append(j0).toString()).visible = true;
        }
        setWidgetVisible("tool", true);
    }

    /**
     * Opens the upgrade panel on its first entry with four categories (itemCount 4). st5 to st8
     * get image ids 201 to 204 (196 + j), and the detail children st17 to st23 and gu0 start
     * hidden. The car at auxState is prepared for preview as in showGarage2, but the view
     * rectangle is not set here, so it keeps the values last assigned.
     */
    private void showUpgrade() {
        selected = 0;
        Widget upgradeWidget = findWidget("up");
        for (int j0 = 5; j0 < 9; j0++) {
            upgradeWidget.child(new StringBuffer().append("st").append(j0).toString()).setValue(0, 196 + j0);
        }
        upgradeWidget.child("st9").setValue(0, -1);
        upgradeWidget.child("st15").color = 12423528;
        upgradeWidget.child("st15").setLabel(getText(90));
        upgradeWidget.child("st17").visible = false;
        upgradeWidget.child("st18").visible = false;
        upgradeWidget.child("st19").visible = false;
        upgradeWidget.child("st20").visible = false;
        upgradeWidget.child("st21").visible = false;
        upgradeWidget.child("st22").visible = false;
        upgradeWidget.child("st22").width = 100;
        upgradeWidget.child("gu0").visible = false;
        upgradeWidget.child("st23").visible = false;
        itemCount = 4;
        itemIndex = 0;
        scrollOffset = 0;
        selectTab("up", selected);
        setBarSize((short) 30, (short) 270);
        setLevelValue(184);
        setBarLevel(72);
        setTimerValue(69);
        Car car0 = RaceGame.getInstance().saveData.getCar(auxState);
        Widget car = upgradeWidget.child("st3").child(0);
        setWidgetValue(car, 94 - car0.frameOffset);
        car0.applyGear();
        car0.engine.position.set(0.0F, 0.0F, -2.5F);
        car0.engine.sync();
        car0.refresh();
        setMenuPanel(menuPanel);
        RaceGame.getInstance().effectData.attachCar(car0);
        RaceGame.getInstance().effectData.setEffect((byte) 0, -1, true);
        upgradeWidget.child("st9").visible = false;
        setWidgetVisible("up", true);
    }

    /**
     * Lists the current area's entries, at most six. It shows one fewer than areaData holds unless
     * the save reports unlocked or allUnlocked is set: an area of 4 entries shows 3 while locked,
     * and rows 3 to 5 are hidden. Row k uses st(5+k) for column 3, bt(k+1) for columns 4, 4 and 5,
     * and st(11+k) for a result icon.
     */
    private void showCup() {
        Widget cupWidget = findWidget("cup");
        int itemCount_raw;
        if (RaceGame.getInstance().saveData.isUnlocked() || allUnlocked) {
            itemCount_raw = RaceGame.getInstance().areaData[worldIndex].length;
        } else {
            itemCount_raw = RaceGame.getInstance().areaData[worldIndex].length - 1;
        }
        cupWidget.child("bt0").width = 500;
        for (int k0 = 0; k0 < 6; k0++) {
            if (k0 < itemCount_raw) {
                cupWidget.child(new StringBuffer().append("st").append(5 + k0).toString()).setValue(0, RaceGame.getInstance().areaData[worldIndex][k0][3]);
                cupWidget.child(new StringBuffer().append("bt").append(k0 + 1).toString()).setValue(0, RaceGame.getInstance().areaData[worldIndex][k0][4]);
                cupWidget.child(new StringBuffer().append("bt").append(k0 + 1).toString()).setValue(1, RaceGame.getInstance().areaData[worldIndex][k0][4]);
                cupWidget.child(new StringBuffer().append("bt").append(k0 + 1).toString()).setValue(2, RaceGame.getInstance().areaData[worldIndex][k0][5]);
                cupWidget.child(new StringBuffer().append("st").append(5 + k0).toString()).visible = true;
                cupWidget.child(new StringBuffer().append("bt").append(k0 + 1).toString()).visible = true;
                int k2 = RaceGame.getInstance().areaData[worldIndex][k0][0];
                // The first non-zero flag among columns 1, 2 and 3 of the level's levelFlags row
                // picks the icon (377, 376, 375); none gives -1.
                if (RaceGame.getInstance().saveData.levelFlags[k2][1] != 0) {
                    cupWidget.child(new StringBuffer().append("st").append(11 + k0).toString()).setValue(0, 377);
                } else if (RaceGame.getInstance().saveData.levelFlags[k2][2] != 0) {
                    cupWidget.child(new StringBuffer().append("st").append(11 + k0).toString()).setValue(0, 376);
                } else if (RaceGame.getInstance().saveData.levelFlags[k2][3] != 0) {
                    cupWidget.child(new StringBuffer().append("st").append(11 + k0).toString()).setValue(0, 375);
                } else {
                    cupWidget.child(new StringBuffer().append("st").append(11 + k0).toString()).setValue(0, -1);
                }
                cupWidget.child(new StringBuffer().append("st").append(11 + k0).toString()).visible = true;
            } else {
                cupWidget.child(new StringBuffer().append("st").append(5 + k0).toString()).visible = false;
                cupWidget.child(new StringBuffer().append("bt").append(k0 + 1).toString()).visible = false;
                cupWidget.child(new StringBuffer().append("st").append(11 + k0).toString()).visible = false;
            }
        }
        // Tab 0 of the cup panel is bt0, so entry selected maps to tab selected + 1.
        selectTab("cup", selected + 1);
        cupWidget.child("st1").setValue(0, 219 + worldIndex);
        setHighlight(false);
        String description;
        int j0;
        // The entry is open when coins reach column 2 and the item in column 7 is owned. Open
        // entries show their name and values, and others show the cost and the needed item through
        // text 54.
        if (RaceGame.getInstance().saveData.coins >= RaceGame.getInstance().areaData[worldIndex][selected][2] && RaceGame.getInstance().saveData.hasItem(RaceGame.getInstance().areaData[worldIndex][selected][7])) {
            j0 = RaceGame.getInstance().areaData[worldIndex][selected][0];
            // Kinds below 15 are named by text 66 + kind and add the column 8 value only when it
            // is non-zero. Other kinds use the world name plus text 244 and always add it. Values
            // are multiplied by 100 before formatting, so 3 is passed as 300.
            if (j0 < 15) {
                if (RaceGame.getInstance().areaData[worldIndex][selected][8] != 0) {
                    description = new StringBuffer().append(getText(66 + RaceGame.getInstance().areaData[worldIndex][selected][0])).append("\\").append(formatValue(261, RaceGame.getInstance().areaData[worldIndex][selected][8] * 100)).append("\\").append(formatValue(55, RaceGame.getInstance().areaData[worldIndex][selected][1] * 100)).toString();
                } else {
                    description = new StringBuffer().append(getText(66 + RaceGame.getInstance().areaData[worldIndex][selected][0])).append('\\').append(formatValue(55, RaceGame.getInstance().areaData[worldIndex][selected][1] * 100)).toString();
                }
            } else {
                description = new StringBuffer().append(getText(218 + worldIndex)).append(getText(244)).append("\\").append(formatValue(261, RaceGame.getInstance().areaData[worldIndex][selected][8] * 100)).append("\\").append(formatValue(55, RaceGame.getInstance().areaData[worldIndex][selected][1] * 100)).toString();
            }
        } else {
            j0 = RaceGame.getInstance().areaData[worldIndex][selected][0];
            if (j0 < 15) {
                String[] args0 = {new StringBuffer().append("").append(RaceGame.getInstance().areaData[worldIndex][selected][2]).toString(), getText(66 + RaceGame.getInstance().areaData[worldIndex][selected][7])};
                description = new StringBuffer().append(getText(66 + RaceGame.getInstance().areaData[worldIndex][selected][0])).append(getText(99)).append('\\').append(format(54, args0)).toString();
            } else {
                String[] args0 = {new StringBuffer().append("").append(RaceGame.getInstance().areaData[worldIndex][selected][2]).toString(), getText(66 + RaceGame.getInstance().areaData[worldIndex][selected][7])};
                description = new StringBuffer().append(getText(218 + worldIndex)).append(getText(244)).append(getText(99)).append('\\').append(format(54, args0)).toString();
            }
        }
        cupWidget.child("ta0").color = 12423528;
        cupWidget.child("ta0").setText(description);
        setWidgetValue(cupWidget.child("bt0").child(0), 87 - worldIndex);
        setWidgetValue(cupWidget.child("bt0").child(1), 87 - worldIndex);
        setWidgetValue(cupWidget.child("bt0").child(2), 87 - worldIndex);
        setLevelValue(195);
        setBarLevel(60);
        setTimerValue(68);
        setPanelVisible(true);
        setGroupVisible(true);
        setWidgetVisible("cup", true);
    }

    /**
     * Loads the current track row from cupData[equippedType][selectedIndex] into stageIndex,
     * offsetX, offsetY and maxMenuIndex, then draws them.
     */
    private void showTrack() {
        Widget trackWidget = findWidget("track");
        stageIndex = (byte)RaceGame.getInstance().cupData[equippedType][RaceGame.getInstance().saveData.selectedIndex][0];
        offsetX = (byte)RaceGame.getInstance().cupData[equippedType][RaceGame.getInstance().saveData.selectedIndex][1];
        offsetY = (byte)RaceGame.getInstance().cupData[equippedType][RaceGame.getInstance().saveData.selectedIndex][2];
        maxMenuIndex = (byte)RaceGame.getInstance().cupData[equippedType][RaceGame.getInstance().saveData.selectedIndex][3];
        trackWidget.child("st1").setValue(0, 215 + worldIndex);
        trackWidget.child("st13").drawText(13, new StringBuffer().append(RaceGame.getInstance().trackData[worldIndex][stageIndex][4]).append("").toString(), 12, 16);
        trackWidget.child("st14").setValue(0, 166 - offsetX);
        trackWidget.child("st15").setValue(0, 164 - offsetY);
        trackWidget.child("st16").drawText(13, new StringBuffer().append("").append(maxMenuIndex).toString(), 12, 16);
        setWidgetValue(trackWidget.child("st3").child(0), 228);
        // The marker moves 15 pixels per selected index, so index 3 places it at x 45.
        trackWidget.child("st4").setPosition(RaceGame.getInstance().saveData.selectedIndex * 15, 0);
        // The image id counts three stages per world: world 1, stage 2 gives 256 - 5 = 251, and
        // showFree uses the same formula for st15.
        trackWidget.child("st18").setValue(0, 256 - (worldIndex * 3 + stageIndex));
        setHighlight(false);
        setBarSize((short) 27, (short) 270);
        setLevelValue(194);
        setBarLevel(27);
        setPanelVisible(true);
        setGroupVisible(true);
        setWidgetVisible("track", true);
    }

    /**
     * Free-run panel built from the values showTrack stored, so those fields must already describe
     * the wanted track. Both bt0 children get column 1 of the track's trackData row, and the best
     * score is drawn as text.
     */
    private void showFree() {
        Widget freeWidget = findWidget("free");
        freeWidget.child("st1").setValue(0, 215 + worldIndex);
        freeWidget.child("st7").setValue(0, 166 - offsetX);
        freeWidget.child("st8").setValue(0, 164 - offsetY);
        freeWidget.child("st9").drawText(13, new StringBuffer().append("").append(maxMenuIndex).toString(), 12, 16);
        freeWidget.child("st10").drawText(13, new StringBuffer().append("").append(bestScore).toString(), 12, 16);
        freeWidget.child("st13").drawText(13, new StringBuffer().append(RaceGame.getInstance().trackData[worldIndex][stageIndex][4]).append("").toString(), 12, 16);
        setWidgetValue(freeWidget.child("bt0").child(0), (RaceGame.getInstance().trackData[worldIndex][stageIndex][1]));
        setWidgetValue(freeWidget.child("bt0").child(1), (RaceGame.getInstance().trackData[worldIndex][stageIndex][1]));
        setBarSize((short) 50, (short) 270);
        setLevelValue(194);
        setBarLevel(27);
        freeWidget.child("st15").setValue(0, 256 - (worldIndex * 3 + stageIndex));
        selectTab("free", selected);
        setWidgetVisible("free", true);
    }


}
