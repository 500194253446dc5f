/*
 * Runs a shop-style menu: a 24-cell item grid inside the "tool" widget, a confirmation dialog
 * "mb", and a detail list "smsinf" that shows entries from the game's toolData which match the
 * chosen item. handleInput2 routes each input. When itemIndex is 1, the detail list owns input
 * through scrollList. Otherwise, presses or touch rectangles move selected around the grid and
 * refresh its captions, or confirm a purchase from the selected itemTable row. togglePanel opens
 * and closes the detail list, saving and restoring the grid cell through flag. frameCounter is a
 * two-press confirm latch shared by these paths, and handleClick maps dialog touches to
 * pendingMode values.
 */
package unnamed;

public final class GameScreen extends RaceScreen {
    /**
     * Grid cell 0..23 while the detail list is closed; while it is open, an index into
     * matchIndices instead.
     */
    private byte selected;
    /**
     * Chooses the code passed to hideTool when the grid closes: 0 gives 1, any other value gives
     * 14.
     */
    public byte menuState2;
    public byte level;
    private short[] cellSizes = {16, 15};
    private byte speed2;
    /**
     * Starts at 0. togglePanel sets it to itemIndex % 2 + 1, so it goes 0 to 1, 1 to 2 and 2 to 1.
     * The value 1 means the detail list is open.
     */
    private byte itemIndex;
    /**
     * Index in matchIndices of the first of the three visible detail rows. scrollList keeps
     * selected - scrollOffset within 0..2.
     */
    private int scrollOffset;
    /**
     * Grid cell saved by togglePanel when the detail list opens and copied back into selected when
     * it closes. scrollList reads itemTable[flag][3] to know which kind of list is showing.
     */
    private byte flag;
    /**
     * toolData column-0 values of the rows matching the item, rebuilt on every open. It stays null
     * for kinds other than 4 and 5.
     */
    private short[] matchIndices;
    /**
     * One row per grid cell. Columns used here: 1 is the name text id, 2 is the type or amount, 3
     * is the kind, 4 and 5 are two price factors, and 6 is the description text id.
     */
    private short[][] itemTable;
    /**
     * 0 means idle and 1 means a first confirm press has been taken. Every move, close and
     * first-confirm branch requires 0, so a pending confirm freezes navigation.
     */
    public int frameCounter = 0;

    /**
     * Each nested condition is negated, so the chain acts as an else-if ladder tested in this
     * order: decrement, increment, row up, row down, close, confirm. Each step matches either a
     * key mask through isPressed or a screen rectangle through isInArea, and only the first match
     * acts.
     */
    private void handleInput2(int input) {
        // While the detail list is open, grid navigation and confirm are skipped completely.
        if (this.itemIndex == 1) {
            this.scrollList();
            return;
        }
        if (!this.isPressed(16400) && !this.isInArea(85, 145, 75, 85) || this.frameCounter != 0) {
            if (!this.isPressed(32832) && !this.isInArea(480, 145, 80, 85) || this.frameCounter != 0) {
                if (!this.isPressed(4100) && !this.isInArea(300, 30, 50, 55) || this.findWidget("mb").visible || this.frameCounter != 0) {
                    if (!this.isPressed(8448) && !this.isInArea(295, 260, 55, 55) || this.findWidget("mb").visible || this.frameCounter != 0) {
                        if (!this.isPressed(786432) && !this.isInArea(580, 330, 60, 30) || this.frameCounter != 0) {
                            // Confirm reacts only for cells 0 and 1. Presses on higher cells fall
                            // through with no effect.
                            if ((this.isPressed(131072) || this.isInArea(0, 330, 55, 30)) && this.selected < 2) {
                                // If the dialog is showing, confirm only dismisses it. It also
                                // clears the latch and redraws the money text from the save data.
                                if (this.findWidget("mb").visible) {
                                    this.hideDialog();
                                    this.frameCounter = 0;
                                    this.setMoneyText(RaceGame.getInstance().saveData.money);
                                } else {
                                    // Guards the itemTable row reads below. A table shorter than
                                    // the selected cell ends the press here.
                                    if (this.selected >= this.itemTable.length || this.selected == 4) {
                                        return;
                                    }

                                    if (this.selected > 1) {
                                        return;
                                    }

                                    // Cell 1 with space in the save takes its own path. That path
                                    // does nothing until frameCounter is already 1. It then clears
                                    // the st7 values, sets g2's st7, blanks the captions, resets
                                    // the latch and opens dialog text 137.
                                    if (this.selected == 1 && RaceGame.getInstance().saveData.hasSpace()) {
                                        if (this.frameCounter == 0) {
                                            return;
                                        }

                                        this.findWidget("tool").child("st7").setValue(0, -1);
                                        this.findWidget("tool").child("st7").setValue(1, -1);
                                        this.findWidget("tool").child("st7").setValue(2, -1);
                                        this.findWidget("g2").child("st7").setValue(0, 65);
                                        Widget toolWidget;
                                        (toolWidget = this.findWidget("tool")).child("st32").setText(this.getText(0));
                                        toolWidget.child("st34").setText(this.getText(0));
                                        toolWidget.child("ta0").setHint(this.getText(0));
                                        toolWidget.child("st35").visible = false;
                                        this.setScoreValue(67);
                                        this.frameCounter = 0;
                                        this.setWidgetVisible("sms", false);
                                        this.showDialog(getText(137), (byte) 0);
                                    } else {
                                        // Copies the row into the inherited race parameters and
                                        // saves the current menu state as the return point. Column
                                        // 3 is eventType, 4 is unlockLevel, 5 is goalCount and 2
                                        // is carLevel.
                                        this.returnState = this.menuState;
                                        this.eventType = (byte) this.itemTable[this.selected][3];
                                        this.unlockLevel = (byte) this.itemTable[this.selected][4];
                                        this.goalCount = (byte) this.itemTable[this.selected][5];
                                        this.carLevel = this.itemTable[this.selected][2];
                                        // For kind 4, slotNeeds is indexed by carLevel - 17, so
                                        // carLevel must be 17..23. Example: carLevel 18 reads 33,
                                        // and a slotCount of 34 or more blocks the purchase and
                                        // shows a dialog instead.
                                        if (this.eventType == 4) {
                                            int[] slotNeeds = {35, 33, 34, 35, 34, 34, 34};
                                            if (RaceGame.getInstance().saveData.slotCount > slotNeeds[this.carLevel - 17]) {
                                                // When sms is showing, a blocked purchase resets the
                                                // timer and score, hides sms and shows text 137.
                                                // Otherwise it shows the fixed message.
                                                if (this.findWidget("sms").visible) {
                                                    this.setTimerValue(65);
                                                    this.setScoreValue(67);
                                                    this.setWidgetVisible("sms", false);
                                                    this.frameCounter = 0;
                                                    this.showDialog(getText(137), (byte) 0);
                                                } else {
                                                    this.showDialog("\u9053\u5177\u680f\u7a7a\u95f4\u4e0d\u8db3\uff01", (byte) 0);
                                                }

                                                return;
                                            }
                                        } else if (this.eventType == 5 && RaceGame.getInstance().saveData.slotCount > 37) {
                                            if (this.findWidget("sms").visible) {
                                                this.setTimerValue(65);
                                                this.setScoreValue(67);
                                                this.setWidgetVisible("sms", false);
                                                this.frameCounter = 0;
                                                this.showDialog(getText(137), (byte) 0);
                                            } else {
                                                this.showDialog("\u9053\u5177\u680f\u7a7a\u95f4\u4e0d\u8db3\uff01", (byte) 0);
                                            }

                                            return;
                                        }

                                        // The first confirm arms the latch and derives progress as
                                        // configBytes[eventType] % goalCount. Example: 7 % 3 gives
                                        // 1. goalCount must not be 0, because % by zero throws
                                        // ArithmeticException. Confirm is then forwarded to
                                        // handleInput through pendingMode 131072.
                                        if (this.frameCounter == 0) {
                                            this.phase = 0;
                                            this.frameCounter = 1;
                                            this.progress = (byte) (RaceGame.getInstance().configBytes[this.eventType] % this.goalCount);
                                            this.setTimerValue(68);
                                            this.setScoreValue(-1);
                                            this.pendingMode = 131072;
                                            this.handleInput(input);
                                        } else {
                                            this.pendingMode = 131072;
                                            this.handleInput(input);
                                            this.setScoreValue(67);
                                            this.frameCounter = 0;
                                        }
                                    }
                                }
                            }
                        } else if (!this.findWidget("mb").visible) {
                            if (this.menuState2 == 0) {
                                this.hideTool((byte) 1);
                            } else {
                                this.hideTool((byte) 14);
                            }

                            Widget toolWidget;
                            (toolWidget = this.findWidget("tool")).child("st6").setValue(1, -1);
                            toolWidget.child("st6").setValue(2, -1);
                            toolWidget.child("st5").setValue(1, -1);
                            toolWidget.child("st5").setValue(2, -1);
                            toolWidget.child("st24").setValue(1, -1);
                            toolWidget.child("st24").setValue(2, -1);
                            toolWidget.child("st6").refresh();
                            toolWidget.child("st5").refresh();
                            toolWidget.child("st24").refresh();
                            this.frameCounter = 0;
                        }
                    } else {
                        // Move one row down in the 24-cell grid (6 per row), wrapping around
                        this.selected += 6;
                        // The byte never exceeds 29 before wrapping. Example: 20 + 6 gives 26,
                        // which wraps to 2.
                        if (this.selected >= 24) {
                            this.selected -= 24;
                        }

                        Widget toolWidget = this.findWidget("tool");
                        // Full captions appear only for a cell that has an itemTable row, is 0 or
                        // 1, and is not cell 1 while the save has space. Every other cell shows
                        // text 0 in all three fields.
                        if (this.selected < this.itemTable.length && this.selected <= 1 && this.selected != 4 && (this.selected != 1 || !RaceGame.getInstance().saveData.hasSpace())) {
                            String caption = null;
                            // Kinds 1..3 show column 2 times 10000 as digits, so 5 becomes
                            // "50000". Kinds 4 and 5 use column 2 as a text id. Any other kind
                            // passes a null caption to formatName.
                            if (this.itemTable[this.selected][3] >= 1 && this.itemTable[this.selected][3] <= 3) {
                                caption = this.itemTable[this.selected][2] * 10000 + "";
                            } else if (this.itemTable[this.selected][3] == 4 || this.itemTable[this.selected][3] == 5) {
                                caption = this.getText(this.itemTable[this.selected][2]);
                            }

                            toolWidget.child("st32").setText(this.formatName(this.itemTable[this.selected][1], caption));
                            // Shows the product of columns 4 and 5 followed by a fixed suffix.
                            // Example: 2 and 3 give "6" plus the suffix.
                            toolWidget.child("st34").setText(this.itemTable[this.selected][4] * this.itemTable[this.selected][5] + "\u5143");
                            // Both factors also go to text 239, which is appended after the
                            // formatted description from column 6.
                            int[] prices = {this.itemTable[this.selected][4], this.itemTable[this.selected][5]};
                            toolWidget.child("ta0").setHint(this.formatName(this.itemTable[this.selected][6], caption) + this.formatValues(239, prices));
                            // st35 is visible only when the cell falls within 5..18.
                            if (this.selected >= 5 && this.selected <= 18) {
                                toolWidget.child("st35").visible = true;
                            } else {
                                toolWidget.child("st35").visible = false;
                            }
                        } else {
                            toolWidget.child("st32").setText(this.getText(0));
                            toolWidget.child("st34").setText(this.getText(0));
                            toolWidget.child("ta0").setHint(this.getText(0));
                            toolWidget.child("st35").visible = false;
                        }

                        // Moves the highlight in the tool widget to the new cell; this call is the
                        // same for filled and blank cells.
                        this.selectTab("tool", this.selected);
                    }
                } else {
                    // Move one row up in the 24-cell grid (6 per row), wrapping around
                    this.selected -= 6;
                    // Example: 2 - 6 gives -4, which wraps to 20.
                    if (this.selected < 0) {
                        this.selected += 24;
                    }

                    // Same caption refresh as the row-down branch, applied to the new cell.
                    Widget toolWidget = this.findWidget("tool");
                    if (this.selected < this.itemTable.length && this.selected <= 1 && this.selected != 4 && (this.selected != 1 || !RaceGame.getInstance().saveData.hasSpace())) {
                        String caption = null;
                        if (this.itemTable[this.selected][3] >= 1 && this.itemTable[this.selected][3] <= 3) {
                            caption = this.itemTable[this.selected][2] * 10000 + "";
                        } else if (this.itemTable[this.selected][3] == 4 || this.itemTable[this.selected][3] == 5) {
                            caption = this.getText(this.itemTable[this.selected][2]);
                        }

                        toolWidget.child("st32").setText(this.formatName(this.itemTable[this.selected][1], caption));
                        toolWidget.child("st34").setText(this.itemTable[this.selected][4] * this.itemTable[this.selected][5] + "\u5143");
                        int[] prices = {this.itemTable[this.selected][4], this.itemTable[this.selected][5]};
                        toolWidget.child("ta0").setHint(this.formatName(this.itemTable[this.selected][6], caption) + this.formatValues(239, prices));
                        if (this.selected >= 5 && this.selected <= 18) {
                            toolWidget.child("st35").visible = true;
                        } else {
                            toolWidget.child("st35").visible = false;
                        }
                    } else {
                        toolWidget.child("st32").setText(this.getText(0));
                        toolWidget.child("st34").setText(this.getText(0));
                        toolWidget.child("ta0").setHint(this.getText(0));
                        toolWidget.child("st35").visible = false;
                    }

                    this.selectTab("tool", this.selected);
                }
            } else if (this.findWidget("mb").visible) {
                this.selectTab("mb", 1);
            } else {
                ++this.selected;
                // Wraps from the last cell, 23, back to cell 0.
                if (this.selected == 24) {
                    this.selected = 0;
                }

                // Same caption refresh as the row moves.
                Widget toolWidget = this.findWidget("tool");
                if (this.selected < this.itemTable.length && this.selected <= 1 && this.selected != 4 && (this.selected != 1 || !RaceGame.getInstance().saveData.hasSpace())) {
                    String caption = null;
                    if (this.itemTable[this.selected][3] >= 1 && this.itemTable[this.selected][3] <= 3) {
                        caption = this.itemTable[this.selected][2] * 10000 + "";
                    } else if (this.itemTable[this.selected][3] == 4 || this.itemTable[this.selected][3] == 5) {
                        caption = this.getText(this.itemTable[this.selected][2]);
                    }

                    toolWidget.child("st32").setText(this.formatName(this.itemTable[this.selected][1], caption));
                    toolWidget.child("st34").setText(this.itemTable[this.selected][4] * this.itemTable[this.selected][5] + "\u5143");
                    int[] prices = {this.itemTable[this.selected][4], this.itemTable[this.selected][5]};
                    toolWidget.child("ta0").setHint(this.formatName(this.itemTable[this.selected][6], caption) + this.formatValues(239, prices));
                    if (this.selected >= 5 && this.selected <= 18) {
                        toolWidget.child("st35").visible = true;
                    } else {
                        toolWidget.child("st35").visible = false;
                    }
                } else {
                    toolWidget.child("st32").setText(this.getText(0));
                    toolWidget.child("st34").setText(this.getText(0));
                    toolWidget.child("ta0").setHint(this.getText(0));
                    toolWidget.child("st35").visible = false;
                }

                this.selectTab("tool", this.selected);
            }
        } else if (this.findWidget("mb").visible) {
            this.selectTab("mb", 0);
        } else {
            --this.selected;
            // Wraps from cell 0 to the last cell, 23.
            if (this.selected < 0) {
                this.selected = (byte) 23;
            }

            // Same caption refresh as the other moves.
            Widget toolWidget = this.findWidget("tool");
            if (this.selected < this.itemTable.length && this.selected <= 1 && this.selected != 4 && (this.selected != 1 || !RaceGame.getInstance().saveData.hasSpace())) {
                String caption = null;
                if (this.itemTable[this.selected][3] >= 1 && this.itemTable[this.selected][3] <= 3) {
                    caption = this.itemTable[this.selected][2] * 10000 + "";
                } else if (this.itemTable[this.selected][3] == 4 || this.itemTable[this.selected][3] == 5) {
                    caption = this.getText(this.itemTable[this.selected][2]);
                }

                toolWidget.child("st32").setText(this.formatName(this.itemTable[this.selected][1], caption));
                toolWidget.child("st34").setText(this.itemTable[this.selected][4] * this.itemTable[this.selected][5] + "\u5143");
                int[] prices = {this.itemTable[this.selected][4], this.itemTable[this.selected][5]};
                toolWidget.child("ta0").setHint(this.formatName(this.itemTable[this.selected][6], caption) + this.formatValues(239, prices));
                if (this.selected >= 5 && this.selected <= 18) {
                    toolWidget.child("st35").visible = true;
                } else {
                    toolWidget.child("st35").visible = false;
                }
            } else {
                toolWidget.child("st32").setText(this.getText(0));
                toolWidget.child("st34").setText(this.getText(0));
                toolWidget.child("ta0").setHint(this.getText(0));
                toolWidget.child("st35").visible = false;
            }

            this.selectTab("tool", this.selected);
        }
    }

    /**
     * Opening counts the matching toolData rows in one pass to size matchIndices, then fills it in
     * a second pass. It draws the first three matches and the details for match 0. Closing
     * restores the grid cell and the tool labels. Each call also flips the visibility of smsinf.
     */
    private void togglePanel() {
        // Example: 0 becomes 1 (open), 1 becomes 2 (closed), and 2 becomes 1 again.
        this.itemIndex = (byte) (this.itemIndex % 2 + 1);
        if (this.itemIndex == 1) {
            this.findWidget("tool").child("st36").visible = false;
            this.findWidget("tool").child("st37").visible = false;
            this.findWidget("tool").child("st35").setText("点击此处关闭");
            this.flag = this.selected;
            // Column 2 of the saved row is compared with toolData column 2 plus 17. Column 3
            // chooses kind 4 or kind 5 matching.
            short itemType = this.itemTable[this.flag][2];
            short itemKind = this.itemTable[this.flag][3];
            byte count = 0;
            this.matchIndices = null;
            short[][] tools = RaceGame.getInstance().toolData;
            int n;
            if (itemKind == 4) {
                for (n = 0; n < tools.length; ++n) {
                    // Kind 4 matches rows with the same type whose column 3 is 0. Example: an
                    // itemType of 19 matches rows with 2 in column 2.
                    if (tools[n][2] + 17 == itemType && tools[n][3] == 0) {
                        ++count;
                    }
                }

                this.matchIndices = new short[count];
                byte pos = 0;

                for (n = 0; n < tools.length; ++n) {
                    if (tools[n][2] + 17 == itemType && tools[n][3] == 0) {
                        // Stores column 0, which later serves as a row index into toolData. Each
                        // stored value must therefore be a valid toolData index.
                        this.matchIndices[pos] = tools[n][0];
                        ++pos;
                    }
                }
            } else if (itemKind == 5) {
                for (n = 0; n < tools.length; ++n) {
                    // Kind 5 matches rows with the same type whose column 4 is 5.
                    if (tools[n][2] + 17 == itemType && tools[n][4] == 5) {
                        ++count;
                    }
                }

                this.matchIndices = new short[count];
                byte pos = 0;

                for (n = 0; n < tools.length; ++n) {
                    if (tools[n][2] + 17 == itemType && tools[n][4] == 5) {
                        this.matchIndices[pos] = tools[n][0];
                        ++pos;
                    }
                }
            }

            // Five color values. Kind 4 picks one by column 4 minus 5, so that column must hold
            // 5..9. Kind 5 always takes the last entry.
            int[] colors2 = {13746341, 11700304, 14576136, 16432640, 16773376};
            // The list starts at match 0. This is why the window below starts at matchIndices[0].
            this.selected = 0;
            Widget infoWidget = this.findWidget("smsinf");

            String caption = null;
            int subKind;
            // Fills the three visible rows st4..st6 and bt0..bt2 from the first three matches.
            // This expects at least three matches, because each index is read without a bound
            // check.
            for(int i = 0; i < 3; ++i) {
                // Each row's value 0 comes from column 8 of its toolData entry.
                infoWidget.child("st" + (i + 4)).setValue(0, tools[this.matchIndices[i]][8]);
                ((LabelWidget)infoWidget.child("bt" + i)).setInsets(14, 14, 14);
                if (itemKind == 4) {
                    ((LabelWidget)infoWidget.child("bt" + i)).value = colors2[tools[this.matchIndices[i]][4] - 5];
                    infoWidget.child("bt" + i).color = colors2[tools[this.matchIndices[i]][4] - 5];
                } else if (itemKind == 5) {
                    ((LabelWidget)infoWidget.child("bt" + i)).value = colors2[4];
                    infoWidget.child("bt" + i).color = colors2[4];
                }

                infoWidget.child("bt" + i).setText(this.getText(tools[this.matchIndices[i]][1]));
            }

            // Resets the window to the top to match selected being 0.
            this.scrollOffset = 0;
            if (itemKind == 4) {
                infoWidget.child("ta0").color = colors2[tools[this.matchIndices[this.selected]][4] - 5];
                // Builds the detail text in three parts. First comes the entry name. Next is the
                // type name (text 17 plus column 2) between %cg and %c markers. After a backslash
                // separator comes text 86 formatted with column 4 minus 4. Example: a column 4 of
                // 6 gives 2.
                caption = this.getText(tools[this.matchIndices[this.selected]][1]) + "%cg" + this.formatName(85, this.getText(17 + tools[this.matchIndices[this.selected]][2])) + "%c" + "\\" + this.formatText(86, tools[this.matchIndices[this.selected]][4] - 4);
            } else if (itemKind == 5) {
                infoWidget.child("ta0").color = colors2[4];
                // Column 3 picks the two effect lines, with columns 7 and 6 as their values. 1
                // uses texts 83 and 81, 2 uses 82 and 81, and 3 uses 84 and 87. Any other value
                // leaves effectText null, and string concatenation turns that into "null".
                subKind = tools[this.matchIndices[this.selected]][3];
                String effectText = null;
                switch(subKind) {
                    case 1:
                        effectText = "%cg" + this.formatText(83, tools[this.matchIndices[this.selected]][7]) + "%c" + "\\" + "%cg" + this.formatText(81, tools[this.matchIndices[this.selected]][6]) + "%c";
                        break;
                    case 2:
                        effectText = "%cg" + this.formatText(82, tools[this.matchIndices[this.selected]][7]) + "%c" + "\\" + "%cg" + this.formatText(81, tools[this.matchIndices[this.selected]][6]) + "%c";
                        break;
                    case 3:
                        effectText = "%cg" + this.formatText(84, tools[this.matchIndices[this.selected]][7]) + "%c" + "\\" + "%cg" + this.formatText(87, tools[this.matchIndices[this.selected]][6]) + "%c";
                }

                caption = this.getText(tools[this.matchIndices[this.selected]][1]) + "%cg" + this.formatName(85, this.getText(17 + tools[this.matchIndices[this.selected]][2])) + "%c" + "\\" + effectText;
            }

            infoWidget.child("ta0").setText(caption);
            ((SliderWidget)this.findWidget("g21").child("sb0")).setCount(this.matchIndices.length);
            ((SliderWidget)this.findWidget("g21").child("sb0")).value = this.selected;
            this.selectTab("smsinf", this.selected);
        } else {
            // Closing puts the grid cell back, shows st36 and st37 again, and restores text 262 on
            // st35.
            this.selected = this.flag;
            this.findWidget("tool").child("st36").visible = true;
            this.findWidget("tool").child("st37").visible = true;
            this.findWidget("tool").child("st35").setText(this.getText(262));
        }

        // Visibility is flipped rather than set. smsinf therefore stays in step with itemIndex
        // only if the two start consistent.
        this.setWidgetVisible("smsinf", !this.findWidget("smsinf").visible);
    }

    /**
     * Moves through the open detail list. Up and down clamp at the ends rather than wrapping. The
     * window scrolls one row whenever the selection leaves it, and then the same rows and details
     * as in togglePanel are redrawn. Any other input changes nothing, and frameCounter is not
     * checked here.
     */
    private void scrollList() {
        if (!this.isPressed(4100) && !this.isInArea(300, 30, 50, 55)) {
            if (this.isPressed(8448) || this.isInArea(295, 260, 55, 55)) {
                // Example: with 5 matches, offset 0 and selected 2, selected becomes 3. Since 3 -
                // 0 is 3, the offset becomes 1, so rows show matches 1..3 and row 2 is
                // highlighted.
                if (this.selected < this.matchIndices.length - 1) {
                    ++this.selected;
                    if (this.selected - this.scrollOffset >= 3) {
                        ++this.scrollOffset;
                    }
                }

                // The redraw below mirrors togglePanel, but rows start at scrollOffset and the
                // kind comes from itemTable[flag][3].
                short[][] tools = RaceGame.getInstance().toolData;
                int[] colors = {13746341, 11700304, 14576136, 16432640, 16773376};
                Widget infoWidget = this.findWidget("smsinf");

                String caption = null;
                int subKind;
                for(int i = 0; i < 3; ++i) {
                    // scrollOffset + 2 stays below the match count only when there are at least
                    // three matches.
                    infoWidget.child("st" + (i + 4)).setValue(0, tools[this.matchIndices[this.scrollOffset + i]][8]);
                    ((LabelWidget)infoWidget.child("bt" + i)).setInsets(14, 14, 14);
                    if (this.itemTable[this.flag][3] == 4) {
                        ((LabelWidget) infoWidget.child("bt" + i)).value = colors[tools[this.matchIndices[this.scrollOffset + i]][4] - 5];
                        infoWidget.child("bt" + i).color = colors[tools[this.matchIndices[this.scrollOffset + i]][4] - 5];
                    } else if (this.itemTable[this.flag][3] == 5) {
                        ((LabelWidget) infoWidget.child("bt" + i)).value = colors[4];
                        infoWidget.child("bt" + i).color = colors[4];
                    }

                    infoWidget.child("bt" + i).setText(this.getText(tools[this.matchIndices[this.scrollOffset + i]][1]));
                }

                if (this.itemTable[this.flag][3] == 4) {
                    infoWidget.child("ta0").color = colors[tools[this.matchIndices[this.selected]][4] - 5];
                    caption = this.getText(tools[this.matchIndices[this.selected]][1]) + "%cg" + this.formatName(85, this.getText(17 + tools[this.matchIndices[this.selected]][2])) + "%c" + "\\" + this.formatText(86, tools[this.matchIndices[this.selected]][4] - 4);
                } else if (this.itemTable[this.flag][3] == 5) {
                    infoWidget.child("ta0").color = colors[4];
                    subKind = tools[this.matchIndices[this.selected]][3];
                    String effectText = null;
                    switch(subKind) {
                        case 1:
                            effectText = "%cg" + this.formatText(83, tools[this.matchIndices[this.selected]][7]) + "%c" + "\\" + "%cg" + this.formatText(81, tools[this.matchIndices[this.selected]][6]) + "%c";
                            break;
                        case 2:
                            effectText = "%cg" + this.formatText(82, tools[this.matchIndices[this.selected]][7]) + "%c" + "\\" + "%cg" + this.formatText(81, tools[this.matchIndices[this.selected]][6]) + "%c";
                            break;
                        case 3:
                            effectText = "%cg" + this.formatText(84, tools[this.matchIndices[this.selected]][7]) + "%c" + "\\" + "%cg" + this.formatText(87, tools[this.matchIndices[this.selected]][6]) + "%c";
                    }

                    caption = this.getText(tools[this.matchIndices[this.selected]][1]) + "%cg" + this.formatName(85, this.getText(17 + tools[this.matchIndices[this.selected]][2])) + "%c" + "\\" + effectText;
                }

                // Shows the built caption in ta0; it stays null when the kind is neither 4 nor 5.
                infoWidget.child("ta0").setText(caption);
                ((SliderWidget)this.findWidget("g21").child("sb0")).value = this.selected;
                // The highlight index is relative to the visible window, so it is always 0..2.
                this.selectTab("smsinf", this.selected - this.scrollOffset);
            }
        } else {
            // Example: selected 1 with offset 1 becomes 0, which is below the offset, so the
            // offset drops to 0.
            if (this.selected > 0) {
                --this.selected;
                if (this.selected < this.scrollOffset) {
                    --this.scrollOffset;
                }
            }

            // Same redraw as the down branch, using the updated offset and selection.
            short[][] tools = RaceGame.getInstance().toolData;
            int[] colors = {13746341, 11700304, 14576136, 16432640, 16773376};
            Widget infoWidget = this.findWidget("smsinf");

            String caption = null;
            int subKind;
            // Refills the three rows from the current window start, exactly as in the down branch.
            for(int i = 0; i < 3; ++i) {
                infoWidget.child("st" + (i + 4)).setValue(0, tools[this.matchIndices[this.scrollOffset + i]][8]);
                ((LabelWidget)infoWidget.child("bt" + i)).setInsets(14, 14, 14);
                if (this.itemTable[this.flag][3] == 4) {
                    ((LabelWidget) infoWidget.child("bt" + i)).value = colors[tools[this.matchIndices[this.scrollOffset + i]][4] - 5];
                    infoWidget.child("bt" + i).color = colors[tools[this.matchIndices[this.scrollOffset + i]][4] - 5];
                } else if (this.itemTable[this.flag][3] == 5) {
                    ((LabelWidget) infoWidget.child("bt" + i)).value = colors[4];
                    infoWidget.child("bt" + i).color = colors[4];
                }

                infoWidget.child("bt" + i).setText(this.getText(tools[this.matchIndices[this.scrollOffset + i]][1]));
            }

            if (this.itemTable[this.flag][3] == 4) {
                infoWidget.child("ta0").color = colors[tools[this.matchIndices[this.selected]][4] - 5];
                caption = this.getText(tools[this.matchIndices[this.selected]][1]) + "%cg" + this.formatName(85, this.getText(17 + tools[this.matchIndices[this.selected]][2])) + "%c" + "\\" + this.formatText(86, tools[this.matchIndices[this.selected]][4] - 4);
            } else if (this.itemTable[this.flag][3] == 5) {
                infoWidget.child("ta0").color = colors[4];
                subKind = tools[this.matchIndices[this.selected]][3];
                String effectText = null;
                switch(subKind) {
                    case 1:
                        effectText = "%cg" + this.formatText(83, tools[this.matchIndices[this.selected]][7]) + "%c" + "\\" + "%cg" + this.formatText(81, tools[this.matchIndices[this.selected]][6]) + "%c";
                        break;
                    case 2:
                        effectText = "%cg" + this.formatText(82, tools[this.matchIndices[this.selected]][7]) + "%c" + "\\" + "%cg" + this.formatText(81, tools[this.matchIndices[this.selected]][6]) + "%c";
                        break;
                    case 3:
                        effectText = "%cg" + this.formatText(84, tools[this.matchIndices[this.selected]][7]) + "%c" + "\\" + "%cg" + this.formatText(87, tools[this.matchIndices[this.selected]][6]) + "%c";
                }

                caption = this.getText(tools[this.matchIndices[this.selected]][1]) + "%cg" + this.formatName(85, this.getText(17 + tools[this.matchIndices[this.selected]][2])) + "%c" + "\\" + effectText;
            }

            // Shows the built caption in ta0; the slider and the window-relative highlight follow
            // below.
            infoWidget.child("ta0").setText(caption);
            ((SliderWidget)this.findWidget("g21").child("sb0")).value = this.selected;
            this.selectTab("smsinf", this.selected - this.scrollOffset);
        }
    }

    /**
     * Turns touches on an open dialog into pendingMode codes. 131072 is the confirm key mask used
     * by handleInput2, and 262144 is one bit of the close mask 786432. A dialogState of -1 means
     * no dialog is open, so every touch is ignored.
     */
    private void handleClick() {
        if (RaceScreen.dialogState != -1) {
            // State 0 has a single button, and touching it confirms.
            if (RaceScreen.dialogState == 0 && this.isInArea(280, 215, 80, 35)) {
                this.pendingMode = 131072;
            } else if (RaceScreen.dialogState == 1) {
                // In state 1, the left rectangle confirms if isChoiceSelected returns true.
                // Otherwise it moves the dialog choice to 0.
                if (this.isInArea(240, 215, 37, 28)) {
                    if (super.isChoiceSelected()) {
                        this.pendingMode = 131072;
                    } else {
                        this.selectTab("mb", 0);
                    }
                } else if (this.isInArea(360, 215, 40, 28)) {
                    if (super.isChoiceSelected()) {
                        this.selectTab("mb", 1);
                    } else {
                        this.pendingMode = 262144;
                    }
                }
            }
        }

    }
}
