/*
 * Drives a menu screen with four parts: an equipment list on the "up" panel with a detail area
 * beside it, a "tool" detail panel, a scrolling "trophy" list, and the "help" page.
 * refreshFleetPanel asks the game state for the item ids that match activeTab and targetCarIdx. It
 * fills up to five list slots and then passes the item under the cursor to fillFleetPanel or
 * fillFleetDetail. The list code and the trophy scroller share cursorRow and rowOffset, which
 * together select the record shown as highlighted. findBestSlot and hasTier only read game state,
 * except that findBestSlot also writes bestYearIdx2 and clears the pending car and slot.
 */
package unnamed;

/**
 * 菜单界面：装备面板、奖杯列表与帮助页。
 */
public final class MenuController extends BaseScreen {

    /**
     * Selects which set of items is listed. Values 0 to 3 pick the branches in the detail fillers,
     * and values above 0 also switch the first list row to read carData directly.
     */
    private byte activeTab;

    /**
     * Car whose items are listed and whose equipped parts are compared against in fillFleetDetail.
     */
    private byte targetCarIdx;

    /**
     * Row of the cursor inside the visible window, not inside the whole list. The absolute index
     * is rowOffset + cursorRow.
     */
    private byte cursorRow;

    /**
     * Written only by findBestSlot: the trackData row index of the entry it picked.
     */
    public byte bestYearIdx2;

    /**
     * Ids returned by getItemIds for the current tab and car. Null when there are none, and
     * rebuilt on every refreshFleetPanel call.
     */
    private short[] fleetItemIds;

    /**
     * Index of the first list or trophy record shown in the top visible row.
     */
    private int rowOffset = 0;

    /**
     * Holds the length of fleetItemIds, or 0 when that list is null. It caps how many list rows
     * receive a value.
     */
    private byte strColors;

    /**
     * Number of list rows filled from fleetItemIds; slots past this count up to the fifth are set
     * to -1.
     */
    private byte visibleRows = 3;

    /**
     * Height of the trophy window in rows. The wrap limits in scrollTrophies are computed from it.
     */
    private byte trophyRows = 4;

    private byte carSlotCount = 17;

    private void refreshFleetPanel() {
        // Resetting the cursor and offset before the rows are filled means the list always reopens
        // at its first item after a refresh.
        Widget root = findWidget("up");
        fleetItemIds = null;
        fleetItemIds = GameHolder.getGame().state.getItemIds(activeTab, targetCarIdx);
        cursorRow = 0;
        rowOffset = 0;
        // With no ids, all five slots st5 to st9 get -1 and the detail area is cleared through the
        // -1 early return in fillFleetDetail. The ta0 text then comes from textOf(108) in the
        // 0xBD9168 colour.
        if (fleetItemIds == null) {
            strColors = 0;
            for (int i = 0; i < 5; i++) {
                root.findWidget("st" + (i + 5)).setValue(0, -1);
            }
            fillFleetDetail((short) -1);
            root.findWidget("ta0").color = 0xBD9168;
            root.findWidget("ta0").setText(textOf(108));
        } else {
            root.findWidget("ta0").setText(textOf(0));
            // Rows shown equal min(visibleRows, strColors). For example, with visibleRows 3 and
            // two ids, st5 and st6 get values and st7 to st9 get -1.
            strColors = (byte) fleetItemIds.length;
            int i;
            // For tabs above 0, row 0 takes column 8 straight from carData and the other rows go
            // through state.getItemValue. This branch writes row 0 before the length check, so it
            // relies on the list holding at least one id.
            if (activeTab > 0) {
                i = 0;
                // the first row reads the table directly
                root.findWidget("st" + 5 ).setValue(0, GameHolder.getGame().carData[fleetItemIds[0 + rowOffset]][8]);
                i++;
                for (; i < (visibleRows > strColors ? strColors : visibleRows); i++) {
                    root.findWidget("st" + (i + 5) ).setValue(0, GameHolder.getGame().state.getItemValue(fleetItemIds[i + rowOffset], 8));
                }
                for (; i < 5; i++) {
                    root.findWidget("st" + (i + 5) ).setValue(0, -1);
                }
                // The detail for tabs above 0 comes from fillFleetPanel, which shows the item's
                // own stats with no comparison, and st23 is made visible.
                fillFleetPanel(fleetItemIds[cursorRow]);
                root.findWidget("st23").visible = true;
            } else {
                for (i = 0; i < (visibleRows > strColors ? strColors : visibleRows); i++) {
                    root.findWidget("st" + (i + 5) ).setValue(0, GameHolder.getGame().state.getItemValue(fleetItemIds[i + rowOffset], 8));
                }
                for (; i < 5; i++) {
                    root.findWidget("st" + (i + 5) ).setValue(0, -1);
                }
                // Tab 0 uses fillFleetDetail, whose case 0 shows only the tier colour, tier label
                // and the textOf(88) line, and st23 is hidden.
                fillFleetDetail(fleetItemIds[cursorRow]);
                root.findWidget("st23").visible = false;
            }
        }
        // Both branches end here, so the highlight always lands on row 0 after a refresh.
        highlightRow("up", cursorRow);
    }

    /**
     * 工具面板信息填充。
     * 显示指定物品的详细属性。
     *
     * @param carTypeIdx 数据表索引，为 -1 时只清空面板
     * @param fleetCoded 价格显示方式：1 按汇率显示金额，3 显示除以该值后的数值
     */
    private void fillToolPanel(short carTypeIdx, byte fleetCoded) {
        // Makes st23, st24, st25 and st27 visible, hides ta0, and passes textOf(0) to st23 through
        // st28 before any values. A -1 index therefore leaves the panel in this reset state.
        Widget child;
        (child = findWidget("tool")).findWidget("st23").visible =true;
        child.findWidget("st24").visible =true;
        child.findWidget("st25").visible =true;
        child.findWidget("st27").visible =true;
        child.findWidget("ta0").visible =false;
        child.findWidget("st23").findWidget(textOf(0));
        child.findWidget("st24").findWidget(textOf(0));
        child.findWidget("st25").findWidget(textOf(0));
        child.findWidget("st26").findWidget(textOf(0));
        child.findWidget("st27").findWidget(textOf(0));
        child.findWidget("st28").findWidget(textOf(0));
        if (carTypeIdx == -1) {
            return;
        }
        // The row's column 2 is its tier, column 3 picks the switch case, column 4 its grade, 6
        // and 7 its two stats, 9 its price base, and 1 its name text id.
        short[] val = GameHolder.getGame().carData[carTypeIdx];
        child.findWidget("st23").color = 0xFFFFFF;
        child.findWidget("st24").color = 0xFFFFFF;
        child.findWidget("st25").color = 0xFFFFFF;
        // The st27 colour is 0xFF00 when the item's tier equals the current car's tier, and
        // 0xff0000 otherwise.
        if (val[2] ==  GameHolder.getGame().state.currentCar().tier) {
            child.findWidget("st27").color = 0xFF00;
        } else {
            child.findWidget("st27").color = 0xff0000;
        }
        child.findWidget("st27").findWidget(formatText(85, textOf(17 + val[2])));
        // Five grade colours. Case 0 indexes them with val[4] - 5 and labels val[4] - 4, so it
        // expects grades 5 to 9. The other cases use val[4] - 1 and val[4], so they expect 1 to 5;
        // for example, grade 7 in case 0 and grade 3 elsewhere both give c[2] and label 3.
        int[] c ={0xD1C0A5, 0xB28850, 0xDE6A08, 0xFABE00, 0xFFF100};
        switch (val[3]) {
            case 0:
                child.findWidget("st26").color = c[val[4] - 5];
                child.findWidget("st28").color = c[val[4] - 5];
                child.findWidget("st28").findWidget(formatValue(86, val[4] - 4));

                child.findWidget("st23").findWidget(textOf(0));
                if (fleetCoded == 1) {
                    child.findWidget("st24").findWidget(new StringBuffer().append(
                            (int) (val[9] * 100 * GameHolder.getGame().state.getRate())).append("\u5143").toString());
                } else if (fleetCoded == 3) {
                    child.findWidget("st24").findWidget(formatValue(168, val[9] * 100 / fleetCoded));
                }

                child.findWidget("st25").findWidget(textOf(0));
                break;
            case 1:
                child.findWidget("st26").color = c[val[4] - 1];
                child.findWidget("st28").color = c[val[4] - 1];
                child.findWidget("st28").findWidget(formatValue(86, val[4]));

                // Cases 1 to 3 differ only in the text ids used for val[7] (83, 82 or 84) and
                // val[6] (81, 81 or 87). Case 0 passes textOf(0) to both of these slots.
                child.findWidget("st23").findWidget(formatValue(83, val[7]));
                if (fleetCoded == 1) {
                    child.findWidget("st24").findWidget(new StringBuffer().append(
                            (int) (val[9] * 100 * GameHolder.getGame().state.getRate())).append("\u5143").toString());
                } else if (fleetCoded == 3) {
                    child.findWidget("st24").findWidget(formatValue(168, val[9] * 100 / fleetCoded));
                }

                child.findWidget("st25").findWidget(formatValue(81, val[6]));
                break;
            case 2:
                child.findWidget("st26").color = c[val[4] - 1];
                child.findWidget("st28").color = c[val[4] - 1];
                child.findWidget("st28").findWidget(formatValue(86, val[4]));

                child.findWidget("st23").findWidget(formatValue(82, val[7]));
                if (fleetCoded == 1) {
                    child.findWidget("st24").findWidget(new StringBuffer().append(
                            (int) (val[9] * 100 * GameHolder.getGame().state.getRate())).append("\u5143").toString());
                } else if (fleetCoded == 3) {
                    child.findWidget("st24").findWidget(formatValue(168, val[9] * 100 / fleetCoded));
                }

                child.findWidget("st25").findWidget(formatValue(81, val[6]));
                break;
            case 3:
                child.findWidget("st26").color = c[val[4] - 1];
                child.findWidget("st28").color = c[val[4] - 1];
                child.findWidget("st28").findWidget(formatValue(86, val[4]));

                child.findWidget("st23").findWidget(formatValue(84, val[7]));
                if (fleetCoded == 1) {
                    child.findWidget("st24").findWidget(new StringBuffer().append(
                            (int) (val[9] * 100 * GameHolder.getGame().state.getRate())).append("\u5143").toString());
                } else if (fleetCoded == 3) {
                    child.findWidget("st24").findWidget(formatValue(168, val[9] * 100 / fleetCoded));
                }

                child.findWidget("st25").findWidget(formatValue(87, val[6]));
                break;
            default:
                break;
        }
        // The name text id comes from column 1 for every case, including a val[3] outside 0 to 3.
        child.findWidget("st26").findWidget(textOf(val[1]));
    }

    private void fillFleetPanel(short carTypeIdx) {
        // Has no -1 guard, unlike fillFleetDetail and fillToolPanel, so carTypeIdx must be a valid
        // carData row. refreshFleetPanel only calls it with an id from a non-null list.
        Widget fleet;
        (fleet = findWidget("up")).findWidget("st11").findWidget(textOf(0));
        fleet.findWidget("st12").findWidget(textOf(0));
        fleet.findWidget("st13").findWidget(textOf(0));
        fleet.findWidget("st14").findWidget(textOf(0));
        fleet.findWidget("st15").findWidget(textOf(0));
        fleet.findWidget("st16").findWidget(textOf(0));
        int[] c = {0xD1C0A5, 0xB28850, 0xDE6A08, 0xFABE00, 0xFFF100};
        GameHolder.getGame();
        Object o = null;
        short[] val = GameHolder.getGame().carData[carTypeIdx];
        // Tabs 1 to 3 share the grade colour and label logic and differ only in the text ids for
        // the two stats, as in fillToolPanel. Tab 0 falls to default, leaving only the reset text
        // and the name.
        switch (activeTab) {
            case 1:
                fleet.findWidget("st15").color = c[val[4] - 1];
                fleet.findWidget("st16").color = c[val[4] - 1];
                fleet.findWidget("st16").findWidget(formatValue(86, val[4]));

                // 65280 is 0xFF00. Both stat lines get this colour whenever a tab case runs.
                fleet.findWidget("st11").color = 65280;
                fleet.findWidget("st13").color = 65280;
                short kr = val[6];
                short sp = val[7];
                fleet.findWidget("st11").findWidget(formatValue(83, sp));
                fleet.findWidget("st13").findWidget(formatValue(81, kr));
                break;
            case 2:
                fleet.findWidget("st15").color = c[val[4] - 1];
                fleet.findWidget("st16").color = c[val[4] - 1];
                fleet.findWidget("st16").findWidget(formatValue(86, val[4]));

                fleet.findWidget("st11").color = 65280;
                fleet.findWidget("st13").color = 65280;
                kr = val[6];
                sp = val[7];
                fleet.findWidget("st11").findWidget(formatValue(82, sp));
                fleet.findWidget("st13").findWidget(formatValue(81, kr));
                break;
            case 3:
                fleet.findWidget("st15").color = c[val[4] - 1];
                fleet.findWidget("st16").color = c[val[4] - 1];
                fleet.findWidget("st16").findWidget(formatValue(86, val[4]));

                fleet.findWidget("st11").color = 65280;
                fleet.findWidget("st13").color = 65280;
                kr = val[6];
                sp = val[7];
                fleet.findWidget("st11").findWidget(formatValue(84, sp));
                fleet.findWidget("st13").findWidget(formatValue(87, kr));
                break;
            default:
                break;
        }
        // The name comes from the static carData column 1, not from state.getItemValue.
        fleet.findWidget("st15").findWidget(textOf(val[1]));
    }

    /**
     * 车队面板信息填充。
     * 显示指定物品的属性，以及与当前车辆已装备物品的差值。
     */
    private void fillFleetDetail(short carTypeIdx) {
        // Passes textOf(0) to slots st11 to st16 first, so a -1 index returns with only the reset
        // text and leaves colours from the previous item in place.
        Widget fleet;
        (fleet = findWidget("up")).findWidget("st11").findWidget(textOf(0));
        fleet.findWidget("st12").findWidget(textOf(0));
        fleet.findWidget("st13").findWidget(textOf(0));
        fleet.findWidget("st14").findWidget(textOf(0));
        fleet.findWidget("st15").findWidget(textOf(0));
        fleet.findWidget("st16").findWidget(textOf(0));
        if ( carTypeIdx == -1) {
            return;
        }
        int[] c = {0xD1C0A5, 0xB28850, 0xDE6A08, 0xFABE00, 0xFFF100};
        // The car instance supplies the equipped part ids that each tab compares against:
        // equippedPart1 for tab 1, equippedPart2 for tab 2 and equippedPart3 for tab 3.
        CarInstance car = GameHolder.getGame().state.getCarInstance(targetCarIdx);
        switch (activeTab) {
            case 0:
                // Here the item's values come from state.getItemValue rather than carData
                // directly, while the equipped part's values below are read from carData.
                fleet.findWidget("st15").color = c[GameHolder.getGame().state.getItemValue(carTypeIdx , 4) - 5];
                fleet.findWidget("st16").color = c[GameHolder.getGame().state.getItemValue(carTypeIdx , 4) - 5];
                fleet.findWidget("st16").findWidget(formatValue(86, GameHolder.getGame().state.getItemValue(carTypeIdx , 4) - 4));

                fleet.findWidget("st13").color = 0xFFFFFF;
                fleet.findWidget("st13").findWidget(textOf(88));
                break;
            case 1:
                fleet.findWidget("st15").color = c[GameHolder.getGame().state.getItemValue(carTypeIdx, 4) - 1];
                fleet.findWidget("st16").color = c[GameHolder.getGame().state.getItemValue(carTypeIdx, 4) - 1];
                fleet.findWidget("st16").findWidget(formatValue(86, GameHolder.getGame().state.getItemValue(carTypeIdx, 4)));
                fleet.findWidget("st11").color = 65280;
                fleet.findWidget("st13").color = 65280;
                short kr = GameHolder.getGame().state.getItemValue(carTypeIdx, 6);
                short sp = GameHolder.getGame().state.getItemValue(carTypeIdx, 7);
                // Column 6 is compared with kr and column 7 with sp. The differences go to st14
                // and st12 respectively.
                short a11 = GameHolder.getGame().carData[car.equippedPart1][6];
                short a12 = GameHolder.getGame().carData[car.equippedPart1][7];

                fleet.findWidget("st11").findWidget(formatValue(83, sp));
                fleet.findWidget("st13").findWidget(formatValue(81, kr));
                // A difference of zero or more gets "(+" and colour 0x80FF. A negative one gets
                // "(" and red, and the minus sign comes from the number itself. For example, sp 12
                // against 9 shows "(+3)", and sp 7 shows "(-2)".
                if (sp >= a12) {
                    fleet.findWidget("st12").color = 0x80FF;
                    fleet.findWidget("st12").findWidget(new StringBuffer().append("(+").append(sp - a12).append(")").toString());
                } else {
                    fleet.findWidget("st12").color = 0xff0000;
                    fleet.findWidget("st12").findWidget(new StringBuffer().append("(").append(sp - a12).append(")").toString());
                }
                if (kr >= a11) {
                    fleet.findWidget("st14").color = 0x80FF;
                    fleet.findWidget("st14").findWidget(new StringBuffer( ).append("(+").append(kr - a11).append(")").toString());
                } else {
                    fleet.findWidget("st14").color = 0xff0000;
                    fleet.findWidget("st14").findWidget(new StringBuffer().append("(").append(kr - a11).append(")").toString());
                }
                break;
            case 2:
                fleet.findWidget("st15").color = c[GameHolder.getGame().state.getItemValue(carTypeIdx, 4) - 1];
                fleet.findWidget("st16").color = c[GameHolder.getGame().state.getItemValue(carTypeIdx, 4) - 1];
                fleet.findWidget("st16").findWidget(formatValue(86, GameHolder.getGame().state.getItemValue(carTypeIdx, 4)));
                fleet.findWidget("st11").color = 65280;
                fleet.findWidget("st13").color = 65280;
                kr = GameHolder.getGame().state.getItemValue(carTypeIdx, 6);
                sp = GameHolder.getGame().state.getItemValue(carTypeIdx, 7);
                short b11 = GameHolder.getGame().carData[car.equippedPart2][6];
                short b12 = GameHolder.getGame().carData[car.equippedPart2][7];
                fleet.findWidget("st11").findWidget(formatValue(82, sp));
                fleet.findWidget("st13").findWidget(formatValue(81, kr));
                if (sp >= b12) {
                    fleet.findWidget("st12").color = 0x80FF;
                    fleet.findWidget("st12").findWidget(new StringBuffer().append("(+").append(sp - b12).append(")").toString());
                } else {
                    fleet.findWidget("st12").color = 0xff0000;
                    fleet.findWidget("st12").findWidget(new StringBuffer().append("(").append(sp - b12).append(")").toString());
                }
                if (kr >= b11) {
                    fleet.findWidget("st14").color = 0x80FF;
                    fleet.findWidget("st14").findWidget(new StringBuffer().append("(+").append(kr - b11).append(")").toString());
                } else {
                    fleet.findWidget("st14").color = 0xff0000;
                    fleet.findWidget("st14").findWidget(new StringBuffer().append("(").append(kr - b11).append(")").toString());
                }
                break;
            case 3:
                fleet.findWidget("st15").color = c[GameHolder.getGame().state.getItemValue(carTypeIdx, 4) - 1];
                fleet.findWidget("st16").color = c[GameHolder.getGame().state.getItemValue(carTypeIdx, 4) - 1];
                fleet.findWidget("st16").findWidget(formatValue(86, GameHolder.getGame().state.getItemValue(carTypeIdx, 4)));
                fleet.findWidget("st11").color = 65280;
                fleet.findWidget("st13").color = 65280;
                kr = GameHolder.getGame().state.getItemValue(carTypeIdx, 6);
                sp = GameHolder.getGame().state.getItemValue(carTypeIdx, 7);
                short c11 = GameHolder.getGame().carData[car.equippedPart3][6];
                short c12 = GameHolder.getGame().carData[car.equippedPart3][7];
                fleet.findWidget("st11").findWidget(formatValue(84, sp));
                fleet.findWidget("st13").findWidget(formatValue(87, kr));
                if (sp >= c12) {
                    fleet.findWidget("st12").color = 0x80FF;
                    fleet.findWidget("st12").findWidget(new StringBuffer().append("(+").append(sp - c12).append(")").toString());
                } else {
                    fleet.findWidget("st12").color = 0xff0000;
                    fleet.findWidget("st12").findWidget(new StringBuffer().append("(").append(sp - c12).append(")").toString());
                }
                if (kr >= c11) {
                    fleet.findWidget("st14").color = 0x80FF;
                    fleet.findWidget("st14").findWidget(new StringBuffer().append("(+").append(kr - c11).append(")").toString());
                } else {
                    fleet.findWidget("st14").color = 0xff0000;
                    fleet.findWidget("st14").findWidget(new StringBuffer().append("(").append(kr - c11).append(")").toString());
                }
                break;
            default:
                break;
        }
        // The name text id goes through state.getItemValue column 1 after the switch, so tab 0
        // also gets a name.
        fleet.findWidget("st15").findWidget(textOf(GameHolder.getGame().state.getItemValue(carTypeIdx, 1)));
    }

    private byte findBestSlot() {
        // Starts at 1, so any entry whose column 2 is below 1 is never chosen.
        short bestYear = 1;
        byte bestSlot = 0;
        GameState st = GameHolder.getGame().state;
        // Scans every trackData entry. An entry qualifies when money covers its column 2, that
        // value is at least the best so far, and the unlock check on column 7 passes. Because the
        // comparison uses <=, a later entry with an equal value replaces an earlier one.
        for (byte r = 0; r < GameHolder.getGame().trackData.length; r++) {
            for (byte s = 0; s < GameHolder.getGame().trackData[r].length; s++) {
                // For example, with money 500 and column-2 values 100, 300 and 600 across unlocked
                // entries, 600 is too costly and 300 wins.
                if (st.money >= GameHolder.getGame().trackData[r][s][2] && bestYear <= GameHolder.getGame().trackData[r][s][2]) {
                    if (!st.isUnlocked(GameHolder.getGame().trackData[r][s][7]))
                        continue;
                    // the last entry of a row only counts when hasNext() holds
                    if (s != GameHolder.getGame().trackData[r].length - 1 || GameHolder.getGame().state.hasNext()) {
                        bestYearIdx2 = r;
                        bestSlot = s;
                        bestYear = GameHolder.getGame().trackData[r][s][2];
                        // Each accepted candidate also clears pendingCar and pendingSlot to -1, so
                        // they are reset whenever any entry qualifies.
                        GameHolder.getGame().state.pendingCar = -1;
                        GameHolder.getGame().state.pendingSlot = -1;
                    }
                }
            }
        }
        // The row goes to bestYearIdx2 and the slot is returned. If nothing qualifies, the result
        // is 0 and bestYearIdx2 keeps its old value.
        return bestSlot;
    }

    /**
     * 滚动奖杯页面。
     * 处理上下移动和详情更新，返回键交给 hideTrophy。
     */
    private void scrollTrophies(int dir) {
        // Only one key is handled per call: each movement branch returns after redrawing. Moving
        // up inside the window only decrements cursorRow; at the top row the window shifts
        // instead.
        if (isKeyPressed(4100) ) {
            Widget tro = findWidget("trophy");
            Trophies info = Trophies.getInstance();
            if (cursorRow > 0) {
                cursorRow--;
            } else {
                // Moving above the first record wraps to the last full window. For example, with
                // 10 records and 4 rows, rowOffset -1 becomes 6 and cursorRow 3, which selects
                // record 9.
                rowOffset--;
                if (rowOffset < 0) {
                    rowOffset = (info.records.length - trophyRows);
                    cursorRow = (byte)(trophyRows - 1);
                }
                // Every visible row is redrawn after a shift. Owned records get value 356, a
                // 0xffff00 colour and their own name text. Unowned records get value 355, colour 0
                // and textOf(223) in place of the name. Both show formatValue(222) of column 4.
                for (int i = 0; i < trophyRows; i++) {
                    Widget child = tro.findWidget("st" + (i + 1) ).getChild(0);
                    if ((info.owned[(rowOffset + i)]) == 1) {
                        child.findWidget("st0").setValue(0 , 356);
                        child.findWidget("st1").color = 0xffff00;
                        child.findWidget("st1").findWidget(textOf(info.records[(rowOffset + i)][0]));
                        child.findWidget("st2").color = 0xffff00;
                        child.findWidget("st2").findWidget(formatValue(222, info.records[(rowOffset + i)][4]));
                    } else {
                        child.findWidget("st0").setValue(0 , 355);
                        child.findWidget("st1").color = 0;
                        child.findWidget("st1").findWidget(textOf(223));
                        child.findWidget("st2").color = 0;
                        child.findWidget("st2").findWidget(formatValue(222, info.records[(rowOffset + i)][4]));
                    }
                }
                ((ProgressWidget)tro.findWidget("sb0")).scrollUp();
            }
            // Column 1 of the selected record sets the detail format. Kind 1 uses textOf(17 +
            // column 2), kind 6 uses textOf(218 + column 2), and any other kind uses the raw
            // number. The detail template is 205 plus the kind.
            String val;
            if (info.records[(rowOffset + cursorRow)][1] == 1) {
                val = textOf(17 + info.records[(rowOffset + cursorRow)][2]);
            } else if (info.records[(rowOffset + cursorRow)][1] == 6) {
                val = textOf(218 + info.records[(rowOffset + cursorRow)][2]);
            } else {
                val = "" + info.records[(rowOffset + cursorRow)][2];
            }
            // The two branches differ only in the marker around column 3 times 100: "%cg" when the
            // record is owned and "%cr" when it is not. The two parts are joined by a backslash.
            if (info.owned[(rowOffset + cursorRow)] == 1) {
                tro.findWidget("ta0").setText(
                        new StringBuffer()
                                .append(
                                        formatText(
                                                205 + info.records[(rowOffset + cursorRow)][1],
                                                val))
                                .append("\\")
                                .append(
                                        formatText(
                                                224,
                                                new StringBuffer()
                                                        .append("%cg")
                                                        .append((info.records[(rowOffset + cursorRow)][3] * 100))
                                                        .append("%c").toString()))
                                .toString());
            } else {
                tro.findWidget("ta0").setText(
                        new StringBuffer()
                                .append(
                                        formatText(
                                                205 + info.records[(rowOffset + cursorRow)][1],
                                                val))
                                .append("\\")
                                .append(
                                        formatText(
                                                224,
                                                new StringBuffer()
                                                        .append("%cr")
                                                        .append((info.records[(rowOffset + cursorRow)][3] * 100))
                                                        .append("%c").toString()))
                                .toString());
            }
            highlightRow("trophy", cursorRow);
            return;
        }
        if (isKeyPressed(8448)) {
            Widget tro = findWidget("trophy");
            Trophies info = Trophies.getInstance();
            // Moving down works the same way in mirror. At the bottom row the window shifts, and
            // once rowOffset + trophyRows - 1 reaches the record count it resets to 0. For
            // example, with 10 records and 4 rows, offset 7 resets, so the last window shown
            // starts at 6.
            if (cursorRow < trophyRows - 1) {
                cursorRow++;
            } else {
                rowOffset++;
                if (rowOffset + trophyRows - 1 == info.records.length) {
                    rowOffset = 0;
                    cursorRow = 0;
                }
                for (int i = 0; i < trophyRows; i++) {
                    Widget child =
                            tro.findWidget("st" + (i + 1) ).getChild(0);
                    if ((info.owned[(rowOffset + i)]) == 1) {
                        child.findWidget("st0").setValue(0 , 356);
                        child.findWidget("st1").color = 0xffff00;
                        child.findWidget("st1").findWidget(textOf(info.records[(rowOffset + i)][0]));
                        child.findWidget("st2").color = 0xffff00;
                        child.findWidget("st2").findWidget(formatValue(222, info.records[(rowOffset + i)][4]));
                    } else {
                        child.findWidget("st0").setValue(0 , 355);
                        child.findWidget("st1").color = 0;
                        child.findWidget("st1").findWidget(textOf(223));
                        child.findWidget("st2").color = 0;
                        child.findWidget("st2").findWidget(formatValue(222, info.records[(rowOffset + i)][4]));
                    }
                }
                ((ProgressWidget)tro.findWidget("sb0")).scrollDown();
            }
            String val;
            if (info.records[(rowOffset + cursorRow)][1] == 1) {
                val = textOf(17 + info.records[(rowOffset + cursorRow)][2]);
            } else if (info.records[(rowOffset + cursorRow)][1] == 6) {
                val = textOf(218 + info.records[(rowOffset + cursorRow)][2]);
            } else {
                val = "" + info.records[(rowOffset + cursorRow)][2];
            }
            if (info.owned[(rowOffset + cursorRow)] == 1) {
                tro.findWidget("ta0").setText(
                        new StringBuffer()
                                .append(
                                        formatText(
                                                205 + info.records[(rowOffset + cursorRow)][1],
                                                val))
                                .append("\\")
                                .append(
                                        formatText(
                                                224,
                                                new StringBuffer()
                                                        .append("%cg")
                                                        .append((info.records[(rowOffset + cursorRow)][3] * 100))
                                                        .append("%c").toString()))
                                .toString());
            } else {
                tro.findWidget("ta0").setText(
                        new StringBuffer()
                                .append(
                                        formatText(
                                                205 + info.records[(rowOffset + cursorRow)][1],
                                                val))
                                .append("\\")
                                .append(
                                        formatText(
                                                224,
                                                new StringBuffer()
                                                        .append("%cr")
                                                        .append((info.records[(rowOffset + cursorRow)][3] * 100))
                                                        .append("%c").toString()))
                                .toString());
            }
            highlightRow("trophy", cursorRow);
            return;
        }
        // This key closes the page through hideTrophy with argument 6 and needs no redraw here.
        if (isKeyPressed(786432)) {
            hideTrophy((byte) 6);
        }
    }

    private boolean hasTier(byte tier) {
        int wanted;
        // Tiers up to 2 always pass, because wanted is then below 2.
        if ((wanted = tier - 1) < 2) {
            return true;
        }
        // Otherwise the method needs at least one owned car whose tier equals tier - 1. For
        // example, tier 4 passes only if some car instance has tier 3. With carCount 0 it returns
        // false.
        for (int i = 0; i < GameHolder.getGame().state.carCount; i++) {
            CarInstance ci;
            if ((ci = GameHolder.getGame().state.getCarInstance(i)).tier == wanted) {
                return true;
            }
        }
        return false;
    }

    private void showHelp() {
        // Every call restarts at helpIndex 0, and the current defaultPage is stored in savedPage
        // first.
        savedPage = defaultPage;
        helpIndex = 0;
        // Platform code 1 gives selectedFleet 4, pageCount 1 and bestYearIdx 0. Code 0 gives 2, 2
        // and order[0] % 2. Any other code leaves these three fields with their previous values.
        if (BaseScreen.platformCode() == 1) {
            selectedFleet = 4;
            pageCount = 1;
            bestYearIdx = 0;
        } else if (BaseScreen.platformCode() == 0) {
            selectedFleet = 2;
            pageCount = 2;
            bestYearIdx = (byte) (GameHolder.getGame().order[helpIndex] % pageCount);
        }
        bestSlotIdx = 0;
        Widget hp;
        (hp = findWidget("help")).findWidget("ta0").color = 0xBD9168;
        // Both numbers are passed as template arguments. A bestYearIdx of 1 or more selects
        // template 240, and otherwise 239, appended after textOf(230).
        int[] s = new int[2];
        s[0] = selectedFleet;
        s[1] = pageCount;
        if (bestYearIdx >= 1) {
            hp.findWidget("ta0").setText(new StringBuffer().append(textOf(230)).append(formatTextArgs(240, s)).toString());
        } else {
            hp.findWidget("ta0").setText(new StringBuffer().append(textOf(230)).append(formatTextArgs(239, s)).toString());
        }
        // The help text is set before showPanel, and the other panel and config flags are turned
        // off before the help panel is shown.
        setQuantity(68);
        setRowOffset(46);
        setPanelVisible(false);
        setConfigEnabled(false);
        showPanel("help", true);
    }
}
