/*
 * Runs the logic behind several menu panels of a race screen, driven by the RaceGame and
 * InputState singletons. One method picks the highest-ranked playable area for the saved rank, and
 * another scrolls a six-row trophy list that keeps its position in selected and scrollOffset. The
 * others fill upgrade stat comparisons for the car chosen by auxState and category, test whether a
 * car type is unlocked, and prepare the help and tool panels. Each setup method sets its fields
 * before building the label text that reads them, and then makes its panel the visible one.
 */
package unnamed;

    public final class GameScreen extends RaceScreen {
        /**
         * Highlighted row within the visible window: 0 to 5 in the trophy list, and the tab index
         * passed to selectTab for the tool panel.
         */
        private byte selected;
        public byte stageIndex;
        /**
         * Set by findSelectedItem to the areaData row of the area it picks, and left unchanged
         * when no area qualifies.
         */
        public byte worldIndex;
        private Element element;
        private byte itemIndex;
        /**
         * Car index handed to saveData.getCar in showUpgradeInfo.
         */
        private byte auxState;
        /**
         * Picks which branch of showUpgradeInfo runs: 0 uses a different rarity offset, and 1 to 3
         * compare against slotA, slotB and slotC.
         */
        private byte category;
        /**
         * Index of the first trophy row shown, so the highlighted row is rows[scrollOffset +
         * selected].
         */
        private int scrollOffset;
        private byte subState;
        private boolean enabled;
        /**
         * Item records cached after the first successful load in setupToolPanel, so later calls
         * skip the record store.
         */
        private short[][] itemTable;

        /**
         * Scans every areaData entry in row-major order and keeps the last one whose required rank
         * (column 2) is the highest value not above the saved rank. Because the test is maxRank <=
         * value, a later entry ties over an earlier one. For example, with rank 5 and required
         * ranks 1, 3, 3, 7 in order, the second 3 wins. Entries needing rank 0 never match, since
         * maxRank starts at 1. Returns the column and stores the row in worldIndex.
         */
        private byte findSelectedItem() {
            byte area = 0;
            short maxRank = 1;
            Player2 save = RaceGame.getInstance().saveData;

            for (byte r = 0; r < RaceGame.getInstance().areaData.length; r++) {
                for (byte c = 0; c < RaceGame.getInstance().areaData[r].length; c++) {
                    // An entry qualifies only if the player's rank reaches it, it is at least the
                    // best rank found so far, and canPlay accepts its column 7 value.
                    if (save.rank >= RaceGame.getInstance().areaData[r][c][2]
                            && maxRank <= RaceGame.getInstance().areaData[r][c][2]
                            && save.canPlay(RaceGame.getInstance().areaData[r][c][7])) {
                        // The last column of a row is skipped unless hasMoreChoices is true. The
                        // break leaves only the inner loop, so scanning goes on with the next row.
                        if (c == RaceGame.getInstance().areaData[r].length - 1 && !RaceGame.getInstance().saveData.hasMoreChoices()) {
                            break;
                        }

                        worldIndex = r;
                        area = c;
                        maxRank = RaceGame.getInstance().areaData[r][c][2];
                        // Any earlier row and column choice in the save is cleared whenever a new
                        // best area is taken.
                        RaceGame.getInstance().saveData.selectedRow = -1;
                        RaceGame.getInstance().saveData.selectedCol = -1;
                    }
                }
            }

            // Returns 0 when nothing qualified, which cannot be told apart from a real pick in
            // column 0.
            return area;
        }

        /**
         * Handles one frame of trophy-list input: up, down, or close, each from a key or a touch
         * rectangle. Only a move past the window edge changes scrollOffset and redraws all six
         * slots. A move inside the window only changes selected, and every move rebuilds the
         * detail label for the highlighted row.
         */
        private void scrollTrophyList(int direction) {
            // Up: move the selection up, scrolling the list back when at the top
            if (isKeyDown(4100) || isTouched(300, 30, 50, 55)) {
                Widget panel = findWidget("trophy");
                InputState input = InputState.getInstance();

                // Within the window only the highlight moves, and past the top the list shifts
                // back one row.
                if (selected > 0) {
                    selected--;
                } else {
                    scrollOffset--;

                    // Scrolling up from offset 0 wraps to the final window and highlights its last
                    // row. With 10 rows this gives offset 4 and selected 5. The list needs at
                    // least six rows for the six slots to index in range.
                    if (scrollOffset < 0) {
                        scrollOffset = input.rows.length - 6;
                        selected = 5;
                    }

                    // Redraws slots st1 to st6 from rows[scrollOffset + i]. Column 0 is the title
                    // text id and column 4 is the value shown with text 222.
                    for (int i = 0; i < 6; i++) {
                        Widget item = panel.getChild("st" + (i + 1)).getChild(0);

                        // A flag of 1 marks an earned trophy: cell 356, colour 16776960 and its
                        // real title. Other rows get cell 355, colour 0 and the text 223 in place
                        // of the title.
                        if (input.flags[scrollOffset + i] == 1) {
                            item.getChild("st0").setCell(0, 356);
                            item.getChild("st1").color = 16776960;
                            item.getChild("st1").setText(getText(input.rows[scrollOffset + i][0]));
                            item.getChild("st2").color = 16776960;
                            item.getChild("st2").setText(getTextWithValue(222, input.rows[scrollOffset + i][4]));
                        } else {
                            item.getChild("st0").setCell(0, 355);
                            item.getChild("st1").color = 0;
                            item.getChild("st1").setText(getText(223));
                            item.getChild("st2").color = 0;
                            item.getChild("st2").setText(getTextWithValue(222, input.rows[scrollOffset + i][4]));
                        }
                    }

                    ((SliderWidget) panel.getChild("sb0")).scrollPrev();
                }

                String label;
                // Column 1 is the trophy kind. Kind 1 maps column 2 to text 17 onward, kind 6 maps
                // it to text 218 onward, and other kinds show the raw number.
                if (input.rows[scrollOffset + selected][1] == 1) {
                    label = getText(17 + input.rows[scrollOffset + selected][2]);
                } else if (input.rows[scrollOffset + selected][1] == 6) {
                    label = getText(218 + input.rows[scrollOffset + selected][2]);
                } else {
                    label = input.rows[scrollOffset + selected][2] + "";
                }

                // The earned and unearned labels differ only in the %cg and %cr markup around the
                // column 3 value. That value is multiplied by 100, so 3 shows as 300.
                if (input.flags[scrollOffset + selected] == 1) {
                    panel.getChild("ta0").setLabel(formatText(205 + input.rows[scrollOffset + selected][1], label) + "\\" + formatText(224, "%cg" + input.rows[scrollOffset + selected][3] * 100 + "%c"));
                } else {
                    panel.getChild("ta0").setLabel(formatText(205 + input.rows[scrollOffset + selected][1], label) + "\\" + formatText(224, "%cr" + input.rows[scrollOffset + selected][3] * 100 + "%c"));
                }

                selectTab("trophy", selected);
            } else if (isKeyDown(8448) || isTouched(295, 290, 55, 55)) {
                // Down: move the selection down, scrolling the list on and wrapping at the end
                Widget panel = findWidget("trophy");
                InputState input = InputState.getInstance();

                if (selected < 5) {
                    selected++;
                } else {
                    // Scrolling down past the last window wraps to the top. With 10 rows the last
                    // valid offset is 4; one more step gives 5, and 5 + 5 == 10 resets offset and
                    // selection to 0.
                    scrollOffset++;

                    if (scrollOffset + 5 == input.rows.length) {
                        scrollOffset = 0;
                        selected = 0;
                    }

                    for (int i = 0; i < 6; i++) {
                        Widget item = panel.getChild("st" + (i + 1)).getChild(0);

                        if (input.flags[scrollOffset + i] == 1) {
                            item.getChild("st0").setCell(0, 356);
                            item.getChild("st1").color = 16776960;
                            item.getChild("st1").setText(getText(input.rows[scrollOffset + i][0]));
                            item.getChild("st2").color = 16776960;
                            item.getChild("st2").setText(getTextWithValue(222, input.rows[scrollOffset + i][4]));
                        } else {
                            item.getChild("st0").setCell(0, 355);
                            item.getChild("st1").color = 0;
                            item.getChild("st1").setText(getText(223));
                            item.getChild("st2").color = 0;
                            item.getChild("st2").setText(getTextWithValue(222, input.rows[scrollOffset + i][4]));
                        }
                    }

                    ((SliderWidget) panel.getChild("sb0")).scrollNext();
                }

                String label;
                if (input.rows[scrollOffset + selected][1] == 1) {
                    label = getText(17 + input.rows[scrollOffset + selected][2]);
                } else if (input.rows[scrollOffset + selected][1] == 6) {
                    label = getText(218 + input.rows[scrollOffset + selected][2]);
                } else {
                    label = input.rows[scrollOffset + selected][2] + "";
                }

                if (input.flags[scrollOffset + selected] == 1) {
                    panel.getChild("ta0").setLabel(formatText(205 + input.rows[scrollOffset + selected][1], label) + "\\" + formatText(224, "%cg" + input.rows[scrollOffset + selected][3] * 100 + "%c"));
                } else {
                    panel.getChild("ta0").setLabel(formatText(205 + input.rows[scrollOffset + selected][1], label) + "\\" + formatText(224, "%cr" + input.rows[scrollOffset + selected][3] * 100 + "%c"));
                }

                selectTab("trophy", selected);
            } else if (isKeyDown(786432) || isTouched(580, 330, 60, 30)) {
                hideTrophy((byte) 6);
            }
        }

        /**
         * Fills the "up" panel's six text widgets for the item at index. The widgets are blanked
         * with text 0 first, so index -1 leaves an empty panel. For categories 1 to 3, stats 6 and
         * 7 are shown against the matching slot's base values in toolData, as signed differences.
         */
        private void showUpgradeInfo(short index) {
            Widget panel = findWidget("up");
            panel.getChild("st11").setText(getText(0));
            panel.getChild("st12").setText(getText(0));
            panel.getChild("st13").setText(getText(0));
            panel.getChild("st14").setText(getText(0));
            panel.getChild("st15").setText(getText(0));
            panel.getChild("st16").setText(getText(0));

            if (index == -1) {
                return;
            }

            // Colour per rarity level, indexed by stat 4 of the item after an offset that depends
            // on category.
            int[] rarity = {13746341, 11700304, 14576136, 16432640, 16773376};
            Car2 car = RaceGame.getInstance().saveData.getCar(auxState);

            switch (category) {
                case 0:
                    // Category 0 subtracts 5, so stat 4 must be 5 to 9. It shows levels 1 to 5
                    // through text 86 and sets no stat comparison.
                    panel.getChild("st15").color = rarity[RaceGame.getInstance().saveData.getStat(index, 4) - 5];
                    panel.getChild("st16").color = rarity[RaceGame.getInstance().saveData.getStat(index, 4) - 5];
                    panel.getChild("st16").setText(getTextWithValue(86, RaceGame.getInstance().saveData.getStat(index, 4) - 4));
                    panel.getChild("st13").color = 16777215;
                    panel.getChild("st13").setText(getText(88));
                    break;
                case 1:
                    // Categories 1 to 3 subtract 1, so stat 4 must be 1 to 5, and the level is
                    // shown as stored.
                    panel.getChild("st15").color = rarity[RaceGame.getInstance().saveData.getStat(index, 4) - 1];
                    panel.getChild("st16").color = rarity[RaceGame.getInstance().saveData.getStat(index, 4) - 1];
                    panel.getChild("st16").setText(getTextWithValue(86, RaceGame.getInstance().saveData.getStat(index, 4)));
                    panel.getChild("st11").color = 65280;
                    panel.getChild("st13").color = 65280;
                    short climb = RaceGame.getInstance().saveData.getStat(index, 6);
                    short speed = RaceGame.getInstance().saveData.getStat(index, 7);
                    short base1 = RaceGame.getInstance().toolData[car.slotA][6];
                    short base2 = RaceGame.getInstance().toolData[car.slotA][7];
                    panel.getChild("st11").setText(getTextWithValue(83, speed));
                    panel.getChild("st13").setText(getTextWithValue(81, climb));

                    // A gain gets an explicit plus sign and colour 33023. A loss relies on the
                    // negative number's own minus sign: speed 12 on base 10 shows "(+2)", speed 8
                    // shows "(-2)", and an equal value shows "(+0)".
                    if (speed >= base2) {
                        panel.getChild("st12").color = 33023;
                        panel.getChild("st12").setText("(+" + (speed - base2) + ")");
                    } else {
                        panel.getChild("st12").color = 16711680;
                        panel.getChild("st12").setText("(" + (speed - base2) + ")");
                    }

                    if (climb >= base1) {
                        panel.getChild("st14").color = 33023;
                        panel.getChild("st14").setText("(+" + (climb - base1) + ")");
                    } else {
                        panel.getChild("st14").color = 16711680;
                        panel.getChild("st14").setText("(" + (climb - base1) + ")");
                    }
                    break;
                case 2:
                    panel.getChild("st15").color = rarity[RaceGame.getInstance().saveData.getStat(index, 4) - 1];
                    panel.getChild("st16").color = rarity[RaceGame.getInstance().saveData.getStat(index, 4) - 1];
                    panel.getChild("st16").setText(getTextWithValue(86, RaceGame.getInstance().saveData.getStat(index, 4)));
                    panel.getChild("st11").color = 65280;
                    panel.getChild("st13").color = 65280;
                    climb = RaceGame.getInstance().saveData.getStat(index, 6);
                    speed = RaceGame.getInstance().saveData.getStat(index, 7);
                    // Same comparison as category 1, but against the base values of the car's
                    // second slot and with text 82 for the speed line.
                    base1 = RaceGame.getInstance().toolData[car.slotB][6];
                    base2 = RaceGame.getInstance().toolData[car.slotB][7];
                    panel.getChild("st11").setText(getTextWithValue(82, speed));
                    panel.getChild("st13").setText(getTextWithValue(81, climb));

                    if (speed >= base2) {
                        panel.getChild("st12").color = 33023;
                        panel.getChild("st12").setText("(+" + (speed - base2) + ")");
                    } else {
                        panel.getChild("st12").color = 16711680;
                        panel.getChild("st12").setText("(" + (speed - base2) + ")");
                    }

                    if (climb >= base1) {
                        panel.getChild("st14").color = 33023;
                        panel.getChild("st14").setText("(+" + (climb - base1) + ")");
                    } else {
                        panel.getChild("st14").color = 16711680;
                        panel.getChild("st14").setText("(" + (climb - base1) + ")");
                    }
                    break;
                case 3:
                    panel.getChild("st15").color = rarity[RaceGame.getInstance().saveData.getStat(index, 4) - 1];
                    panel.getChild("st16").color = rarity[RaceGame.getInstance().saveData.getStat(index, 4) - 1];
                    panel.getChild("st16").setText(getTextWithValue(86, RaceGame.getInstance().saveData.getStat(index, 4)));
                    panel.getChild("st11").color = 65280;
                    panel.getChild("st13").color = 65280;
                    climb = RaceGame.getInstance().saveData.getStat(index, 6);
                    speed = RaceGame.getInstance().saveData.getStat(index, 7);
                    // Category 3 reads the third slot's base values and uses texts 84 and 87 for
                    // its two lines.
                    base1 = RaceGame.getInstance().toolData[car.slotC][6];
                    base2 = RaceGame.getInstance().toolData[car.slotC][7];
                    panel.getChild("st11").setText(getTextWithValue(84, speed));
                    panel.getChild("st13").setText(getTextWithValue(87, climb));

                    if (speed >= base2) {
                        panel.getChild("st12").color = 33023;
                        panel.getChild("st12").setText("(+" + (speed - base2) + ")");
                    } else {
                        panel.getChild("st12").color = 16711680;
                        panel.getChild("st12").setText("(" + (speed - base2) + ")");
                    }

                    if (climb >= base1) {
                        panel.getChild("st14").color = 33023;
                        panel.getChild("st14").setText("(+" + (climb - base1) + ")");
                    } else {
                        panel.getChild("st14").color = 16711680;
                        panel.getChild("st14").setText("(" + (climb - base1) + ")");
                    }
                    break;
            }

            // The item name from stat 1 is set after the switch, so every category, including 0,
            // shows it in st15.
            panel.getChild("st15").setText(getText(RaceGame.getInstance().saveData.getStat(index, 1)));
        }

        /**
         * Reports whether car type type - 1 is available.
         */
        private boolean isUnlocked(byte type) {
            int kind = type - 1;

            // Types up to 2 (kind below 2, including zero or negative input) are always available
            // without checking the save.
            if (kind < 2) {
                return true;
            }

            // Other types need at least one saved car whose type equals kind. The loop stops at
            // the first match.
            for (int i = 0; i < RaceGame.getInstance().saveData.count; i++) {
                Car2 car = RaceGame.getInstance().saveData.getCar(i);

                if (car.type == kind) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Prepares the help panel, with goal numbers that depend on the auth mode. Modes other
         * than 0 and 1 leave unlockLevel, goalCount and progress as they were. The panel then
         * shows text 230, followed by text 240 or 239 formatted with unlockLevel and goalCount.
         */
        private void setupHelpPage() {
            returnState = menuState;
            eventType = 0;

            if (RaceScreen.getAuthMode() == 1) {
                unlockLevel = 4;
                goalCount = 1;
                progress = 0;
            } else if (RaceScreen.getAuthMode() == 0) {
                unlockLevel = 2;
                goalCount = 2;
                // In mode 0 progress alternates with configBytes[0]: an even byte gives 0 and an
                // odd byte gives 1.
                progress = (byte) (RaceGame.getInstance().configBytes[eventType] % goalCount);
            }

            phase = 0;
            Widget panel = findWidget("help");
            panel.getChild("ta0").color = 12423528;
            int[] fmt = {unlockLevel, goalCount};

            // Text 240 is chosen once progress reaches 1, and text 239 otherwise. Mode 1 always
            // sets progress to 0.
            if (progress >= 1) {
                panel.getChild("ta0").setLabel(getText(230) + formatText(240, fmt));
            } else {
                panel.getChild("ta0").setLabel(getText(230) + formatText(239, fmt));
            }

            setTimerValue(68);
            setBarLevel(28);
            // All other panels and groups are hidden before help is shown, so it appears alone.
            setPanelVisible(false);
            setGroupVisible(false);
            setWidgetVisible("help", true);
        }

        /**
         * Same help panel as setupHelpPage, but with fixed values for event type 2 and no
         * auth-mode check. It also clears enabled, sets carLevel to 200, and always uses texts 234
         * and 239.
         */
        private void setupTutorialHelp() {
            enabled = false;
            returnState = menuState;
            eventType = 2;
            unlockLevel = 2;
            goalCount = 1;
            carLevel = 200;
            progress = 0;
            phase = 0;
            Widget panel = findWidget("help");
            panel.getChild("ta0").color = 12423528;
            int[] fmt = {unlockLevel, goalCount};
            panel.getChild("ta0").setLabel(getText(234) + formatText(239, fmt));
            setHighlight(false);
            setTimerValue(68);
            setBarLevel(28);
            setPanelVisible(false);
            setGroupVisible(false);
            setWidgetVisible("help", true);
        }

        /**
         * Builds the tool panel from itemTable. Row 0 supplies the headline value, the price and
         * the description. Rows 0 to 19 fill slots st4 to st23 before most slots are hidden again,
         * and the method resets itemIndex and scrollOffset to 0.
         */
        private void setupToolPanel() {
            Widget panel = findWidget("tool");
            panel.getChild("sb0").visible = false;
            panel.getChild("st3").visible = false;
            panel.getChild("st35").color = 16777215;
            panel.getChild("st35").visible = false;

            // Load the item table once from its record
            if (itemTable == null) {
                RecordStore2 store = RecordStore2.getInstance();

                // itemTable stays null if verify fails, and the lines below read itemTable[0], so
                // the record must load at least once.
                if (store.verify(resourceNames[3] + "sms", "2d")) {
                    itemTable = store.records;
                    store.close();
                }
            }

            panel.getChild("st32").color = 16776960;
            panel.getChild("st34").color = 16776960;
            panel.getChild("ta0").color = 12423528;
            panel.getChild("st29").visible = false;
            panel.getChild("st30").visible = false;
            panel.getChild("st31").visible = false;
            panel.getChild("st33").visible = false;
            panel.getChild("ta0").visible = true;
            // Column 1 is a text id, and column 2 is a value scaled by 10000, so 3 is shown as
            // 30000.
            panel.getChild("st32").setText(getTextWithValue(itemTable[0][1], itemTable[0][2] * 10000));
            // The price is column 4 times column 5 followed by the currency sign, so 2 and 3 give
            // "6元".
            panel.getChild("st34").setText(itemTable[0][4] * itemTable[0][5] + "元");
            int[] fmt = {itemTable[0][4], itemTable[0][5]};
            panel.getChild("ta0").setLabel(formatText(itemTable[0][6], itemTable[0][2] * 10000 + "") + formatText(239, fmt));
            selectTab("tool", selected);
            setHighlight(false);
            setTimerValue(65);
            setLevelValue(185);
            setBarLevel(72);
            itemIndex = 0;
            scrollOffset = 0;

            // Slot st(i) shows row i - 4, which agrees with the bound check only because
            // scrollOffset was just reset to 0. Slots past the table end get cell -1. A row whose
            // column 0 is 1 uses three consecutive cells starting at column 7, and all three are
            // cleared once saveData.isReady() is true.
            for (int i = 4; i < 24; i++) {
                if (scrollOffset + i - 4 >= itemTable.length) {
                    panel.getChild("st" + i).setCell(0, -1);
                } else if (itemTable[i - 4][0] == 1 && RaceGame.getInstance().saveData.isReady()) {
                    panel.getChild("st" + i).setCell(0, -1);
                    panel.getChild("st" + i).setCell(1, -1);
                    panel.getChild("st" + i).setCell(2, -1);
                } else {
                    panel.getChild("st" + i).setCell(0, itemTable[i - 4][7]);

                    if (itemTable[i - 4][0] == 1) {
                        panel.getChild("st" + i).setCell(1, itemTable[i - 4][7] + 1);
                        panel.getChild("st" + i).setCell(2, itemTable[i - 4][7] + 2);
                    }
                }
            }

            // Hides st8 to st24, so of the slots filled above only st4 to st7 stay visible.
            for (int i = 8; i < 25; i++) {
                panel.getChild("st" + i).visible = false;
            }

            setWidgetVisible("tool", true);
        }
    }
