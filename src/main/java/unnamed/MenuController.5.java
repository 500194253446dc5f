/*
 * Runs several menu screens: the shop grid handled by handleToolInput, and builders that fill in
 * and show the settings, help, about, game-menu, area and cover panels. Each screen works through
 * named widgets, found by string id under a panel, and through shared state in the Game singleton
 * and its player. selectedIndex is one cursor shared by the shop, the game menu and the cover.
 * Each builder reads whatever value the last screen left there, and showAreaMenu overwrites it
 * with bestIndex. Shop purchases go through a message box: one confirm press opens it, and the
 * next press buys or cancels.
 */
package unnamed;

/**
 * Most panel helpers below write into the shared "g2" status group, so each screen builder sets
 * that group's frame, offset and visibility before showing its own panel.
 */
public final class MenuController
        extends BaseScreen {

    /**
     * In the shop it runs from 0 to slotCount inclusive and wraps at both ends; the cover and game
     * menu also index their frames and texts with it.
     */
    private byte selectedIndex;
    /**
     * Cleared to 0 each time the game menu is built, so it starts at 0 on every visit.
     */
    public byte pendingAction;
    /**
     * Copied into selectedIndex when the area screen opens, so every area frame and text is
     * derived from it.
     */
    public byte bestIndex;
    /**
     * Text ids for st8 of the settings panel, indexed by Game.labelOption, which must therefore
     * stay within 0 to 3.
     */
    public static short[] configLabelIds = {16, 53, 52, 51};
    /**
     * Text ids for the four two-state settings; each switch value indexes this array, so it must
     * be 0 or 1.
     */
    public static short[] configOptionIds = {16, 15};
    /**
     * Text ids for st11 of the settings panel, indexed by Game.iconOption in 0 to 2.
     */
    public static short[] configIconIds = {50, 52, 49};
    /**
     * Item ids for the first shop slots. An entry becomes -1 once bought, and purchase code then
     * stops treating that slot as a single item. Slots at or past its length are described by
     * cachedRecords instead.
     */
    private short[] itemIds;
    /**
     * Set true after each successful purchase, either a single item or a bundle.
     */
    private boolean changed;
    /**
     * When 1, key 1 and scrolling go to the SMS info view and every other shop key is ignored.
     */
    private byte cursorMax;
    private byte menuRow;
    private byte menuColumn;
    private byte menuPage;
    /**
     * Rebuilt on every refreshCover call: nine frame ids in game mode 1, six otherwise.
     */
    public short[] coverFrames = null;
    private byte menuPageSize = 4;
    /**
     * Set when a purchase fails for lack of money in game mode 1; closing the next message box by
     * cancel or back then leaves the shop with hideTool(103).
     */
    private boolean active;
    /**
     * Rows indexed by shop slot. Column 1 is the text id for st26, 2 a value and 3 its type, 4 and
     * 5 two further values, and 6 the text id for ta0. Column 2 also gives the bundle's slotType.
     */
    private short[][] cachedRecords;
    /**
     * Navigation and back keys act only while it is 0; the confirm key does not check it.
     */
    public int actionState = 0;
    /**
     * Highest shop slot index: the grid has slotCount + 1 = 18 slots, and the wrap arithmetic of
     * all four moves uses that size.
     */
    private byte slotCount = 17;

    // Key handling for the shop ("tool") screen.
    private void handleToolInput(int input) {
        // Toggles the SMS view either when it is already open or, with no message box up and while
        // idle, from a slot in 4 to 17.
        if (isKeyPressed(1)) {
            if (cursorMax == 1 || (!find("mb").visible && selectedIndex >= 4 && selectedIndex <= 17 && actionState == 0)) {
                toggleSmsInfo();
            }
        }
        // While the SMS view is open the key only scrolls it; returning here keeps navigation and
        // purchase keys from acting underneath it.
        if (cursorMax == 1) {
            scrollSmsInfo();
            return;
        }
        // Steps one slot back, wrapping from 0 to slotCount. With a message box open, the key
        // instead moves the box's selection to entry 0.
        if (isKeyPressed(16400) && actionState == 0) {
            if (find("mb").visible) {
                selectItem("mb", 0);
                return;
            }
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = slotCount;
            }
            // Slots past itemIds are filled from cachedRecords rather than showItemInfo. The
            // item-only labels st23, st24, st25 and st27 are hidden, and ta0 is shown for the
            // record text.
            if (selectedIndex >= itemIds.length) {
                Widget panel = find("tool");
                panel.find("st26").color = 16776960;
                panel.find("st28").color = 16776960;
                panel.find("ta0").color = 0xbd9168;
                panel.find("st23").visible = false;
                panel.find("st24").visible = false;
                panel.find("st25").visible = false;
                panel.find("st27").visible = false;
                panel.find("ta0").visible = true;
                // Parameter for formatText. Types 1 to 3 give the value times 10000 as digits, so
                // 50 becomes "500000". Types 4 and 5 look the value up as a text id. Any other
                // type leaves it null.
                String text = null;
                // Slot 3, and any slot with no record row, gets getText(0) in all three labels and
                // no st29.
                if (selectedIndex < cachedRecords.length && selectedIndex != 3) {
                    if ((cachedRecords[selectedIndex][3]) >= 1 && (cachedRecords[selectedIndex][3]) <= 3) {
                        text = (cachedRecords[selectedIndex][2]) * 10000 + "";
                    } else if ((cachedRecords[selectedIndex][3]) == 4 || (cachedRecords[selectedIndex][3]) == 5) {
                        text = getText((cachedRecords[selectedIndex][2]));
                    }
                    panel.find("st26").find(formatText((cachedRecords[selectedIndex][1]), text));
                    // Price label: slots 5 to 11 show 100万, or 70万 with the player's discount, and
                    // slots 12 and up show 200万 or 140万. Slot 4 gets no new price text here.
                    if (selectedIndex < 12 && selectedIndex > 4) {
                        if (Game.getInstance().player.hasDiscount()) {
                            panel.find("st28").find("70万");
                        } else {
                            panel.find("st28").find("100万");
                        }
                    } else if (selectedIndex > 11) {
                        if (Game.getInstance().player.hasDiscount()) {
                            panel.find("st28").find("140万");
                        } else {
                            panel.find("st28").find("200万");
                        }
                    }
                    int[] colorMap = {cachedRecords[selectedIndex][4], cachedRecords[selectedIndex][5]};
                    Object color = null;
                    panel.find("ta0").setText(formatText((cachedRecords[selectedIndex][6]), text));
                    // st29 appears only for slots 4 to 17, the same range in which key 1 can open
                    // the SMS view.
                    if (selectedIndex < 4 || selectedIndex > 17) {
                        panel.find("st29").visible = false;
                    } else {
                        panel.find("st29").visible = true;
                    }
                } else {
                    panel.find("st26").find(getText(0));
                    panel.find("st28").find(getText(0));
                    panel.find("ta0").setText(getText(0));
                    panel.find("st29").visible = false;
                }
            } else {
                // Single-item slots reuse the item info view and never show st29.
                showItemInfo(itemIds[selectedIndex], (byte) 1);
                find("tool").find("st29").visible = false;
            }
            // The new slot is highlighted only after its details are filled.
            selectItem("tool", selectedIndex);
            return;
        }
        // Steps one slot forward, wrapping to 0 after slotCount; the detail filling matches the
        // step-back branch.
        if (isKeyPressed(32832) && actionState == 0) {
            if (find("mb").visible) {
                selectItem("mb", 1);
                return;
            }
            selectedIndex++;
            if (selectedIndex == slotCount + 1) {
                selectedIndex = 0;
            }
            if (selectedIndex >= itemIds.length) {
                Widget panel = find("tool");
                panel.find("st26").color = 16776960;
                panel.find("st28").color = 16776960;
                panel.find("ta0").color = 0xbd9168;
                panel.find("st23").visible = false;
                panel.find("st24").visible = false;
                panel.find("st25").visible = false;
                panel.find("st27").visible = false;
                panel.find("ta0").visible = true;
                String text = null;
                if (selectedIndex < cachedRecords.length && selectedIndex != 3) {
                    if ((cachedRecords[selectedIndex][3]) >= 1 && (cachedRecords[selectedIndex][3]) <= 3) {
                        text = (cachedRecords[selectedIndex][2]) * 10000 + "";
                    } else if ((cachedRecords[selectedIndex][3]) == 4 || (cachedRecords[selectedIndex][3]) == 5) {
                        text = getText((cachedRecords[selectedIndex][2]));
                    }
                    panel.find("st26").find(formatText((cachedRecords[selectedIndex][1]), text));
                    if (selectedIndex < 12 && selectedIndex > 4) {
                        if (Game.getInstance().player.hasDiscount()) {
                            panel.find("st28").find("70万");
                        } else {
                            panel.find("st28").find("100万");
                        }
                    } else if (selectedIndex > 11) {
                        if (Game.getInstance().player.hasDiscount()) {
                            panel.find("st28").find("140万");
                        } else {
                            panel.find("st28").find("200万");
                        }
                    }
                    int[] colorMap = {cachedRecords[selectedIndex][4], cachedRecords[selectedIndex][5]};
                    Object color = null;
                    panel.find("ta0").setText(formatText((cachedRecords[selectedIndex][6]), text));
                    if (selectedIndex < 4 || selectedIndex > 17) {
                        panel.find("st29").visible = false;
                    } else {
                        panel.find("st29").visible = true;
                    }
                } else {
                    panel.find("st26").find(getText(0));
                    panel.find("st28").find(getText(0));
                    panel.find("ta0").setText(getText(0));
                    panel.find("st29").visible = false;
                }
            } else {
                showItemInfo(itemIds[selectedIndex], (byte) 1);
                find("tool").find("st29").visible = false;
            }
            selectItem("tool", selectedIndex);
            return;
        }
        // Jumps six slots back and is ignored while a message box is open. Negative results wrap
        // by adding slotCount + 1, so slot 2 goes to -4 + 18 = 14.
        if (isKeyPressed(4100) && !find("mb").visible && actionState == 0) {
            selectedIndex -= 6;
            if (selectedIndex < 0) {
                selectedIndex += slotCount + 1;
            }
            if (selectedIndex >= itemIds.length) {
                Widget panel = find("tool");
                panel.find("st26").color = 16776960;
                panel.find("st28").color = 16776960;
                panel.find("ta0").color = 0xbd9168;
                panel.find("st23").visible = false;
                panel.find("st24").visible = false;
                panel.find("st25").visible = false;
                panel.find("st27").visible = false;
                panel.find("ta0").visible = true;
                String text = null;
                if (selectedIndex < cachedRecords.length && selectedIndex != 3) {
                    if ((cachedRecords[selectedIndex][3]) >= 1 && (cachedRecords[selectedIndex][3]) <= 3) {
                        text = (cachedRecords[selectedIndex][2]) * 10000 + "";
                    } else if ((cachedRecords[selectedIndex][3]) == 4 || (cachedRecords[selectedIndex][3]) == 5) {
                        text = getText((cachedRecords[selectedIndex][2]));
                    }
                    panel.find("st26").find(formatText((cachedRecords[selectedIndex][1]), text));
                    if (selectedIndex < 12 && selectedIndex > 4) {
                        if (Game.getInstance().player.hasDiscount()) {
                            panel.find("st28").find("70万");
                        } else {
                            panel.find("st28").find("100万");
                        }
                    } else if (selectedIndex > 11) {
                        if (Game.getInstance().player.hasDiscount()) {
                            panel.find("st28").find("140万");
                        } else {
                            panel.find("st28").find("200万");
                        }
                    }
                    int[] colorMap = {cachedRecords[selectedIndex][4], cachedRecords[selectedIndex][5]};
                    Object color = null;
                    panel.find("ta0").setText(formatText((cachedRecords[selectedIndex][6]), text));
                    if (selectedIndex < 4 || selectedIndex > 17) {
                        panel.find("st29").visible = false;
                    } else {
                        panel.find("st29").visible = true;
                    }
                } else {
                    panel.find("st26").find(getText(0));
                    panel.find("st28").find(getText(0));
                    panel.find("ta0").setText(getText(0));
                    panel.find("st29").visible = false;
                }
            } else {
                showItemInfo(itemIds[selectedIndex], (byte) 1);
                find("tool").find("st29").visible = false;
            }
            selectItem("tool", selectedIndex);
            return;
        }
        // Jumps six slots forward, ignored while a message box is open. Results at or past
        // slotCount + 1 wrap, so slot 15 goes to 21 - 18 = 3.
        if (isKeyPressed(8448) && !find("mb").visible && actionState == 0) {
            selectedIndex += 6;
            if (selectedIndex >= slotCount + 1) {
                selectedIndex -= slotCount + 1;
            }
            if (selectedIndex >= itemIds.length) {
                Widget panel = find("tool");
                panel.find("st26").color = 16776960;
                panel.find("st28").color = 16776960;
                panel.find("ta0").color = 0xbd9168;
                panel.find("st23").visible = false;
                panel.find("st24").visible = false;
                panel.find("st25").visible = false;
                panel.find("st27").visible = false;
                panel.find("ta0").visible = true;
                String text = null;
                if (selectedIndex < cachedRecords.length && selectedIndex != 3) {
                    if ((cachedRecords[selectedIndex][3]) >= 1 && (cachedRecords[selectedIndex][3]) <= 3) {
                        text = (cachedRecords[selectedIndex][2]) * 10000 + "";
                    } else if ((cachedRecords[selectedIndex][3]) == 4 || (cachedRecords[selectedIndex][3]) == 5) {
                        text = getText((cachedRecords[selectedIndex][2]));
                    }
                    panel.find("st26").find(formatText((cachedRecords[selectedIndex][1]), text));
                    if (selectedIndex < 12 && selectedIndex > 4) {
                        if (Game.getInstance().player.hasDiscount()) {
                            panel.find("st28").find("70万");
                        } else {
                            panel.find("st28").find("100万");
                        }
                    } else if (selectedIndex > 11) {
                        if (Game.getInstance().player.hasDiscount()) {
                            panel.find("st28").find("140万");
                        } else {
                            panel.find("st28").find("200万");
                        }
                    }
                    int[] colorMap = {cachedRecords[selectedIndex][4], cachedRecords[selectedIndex][5]};
                    Object color = null;
                    panel.find("ta0").setText(formatText((cachedRecords[selectedIndex][6]), text));
                    if (selectedIndex < 4 || selectedIndex > 17) {
                        panel.find("st29").visible = false;
                    } else {
                        panel.find("st29").visible = true;
                    }
                } else {
                    panel.find("st26").find(getText(0));
                    panel.find("st28").find(getText(0));
                    panel.find("ta0").setText(getText(0));
                    panel.find("st29").visible = false;
                }
            } else {
                showItemInfo(itemIds[selectedIndex], (byte) 1);
                find("tool").find("st29").visible = false;
            }
            selectItem("tool", selectedIndex);
            return;
        }
        // Back key. With a message box open, it closes the box and, in game mode 1 after a
        // shortfall, leaves via hideTool(103). Otherwise it clears frames 1 and 2 of st7,
        // refreshes it and leaves via hideTool(15).
        if (isKeyPressed(0xc0000) && actionState == 0) {
            if (find("mb").visible) {
                closeMessageBox();
            }
            else{
                actionState = 0;
                find("tool").find("st7").setFrame(1, -1);
                find("tool").find("st7").setFrame(2, -1);
                find("tool").find("st7").refresh();
                hideTool((byte) 15);
                return;
            }
            actionState = 0;
            if (Game.getInstance().gameMode == 1 && active) {
                hideTool((byte) 103);
                return;
            }
        } else if (isKeyPressed(0x30020)) {
            if(find("mb").visible){
                if(isConfirmSelected()){
                    closeMessageBox();

                    // Single items cost itemTable column 9 times 100 times the price rate,
                    // truncated to int; for example 50 at a rate of 0.7 costs 3500.
                    int price;
                    if (selectedIndex < itemIds.length && itemIds[selectedIndex] != -1) {
                        price = (int) (Game.getInstance().itemTable[itemIds[selectedIndex]][9] * 100 * Game.getInstance().player.getPriceRate());
                    } else {
                        // Bundle slots below 12 cost 1000000 and the rest 2000000, both scaled by
                        // the price rate.
                        if (selectedIndex < 12) {
                            price = (int)(1000000 * Game.getInstance().player.getPriceRate());
                        } else {
                            price = (int) (2000000 * Game.getInstance().player.getPriceRate());
                        }
                    }
                    // Nothing is charged or added unless money covers the full price; otherwise
                    // only text 138 is shown.
                    if (Game.getInstance().player.money >= price) {
                        if (selectedIndex < itemIds.length && itemIds[selectedIndex] != -1) {
                            // Money is taken only after addItem accepts the item, so a refused add
                            // costs nothing and shows text 140.
                            if(Game.getInstance().player.addItem(itemIds[selectedIndex])){
                                Game.getInstance().player.addMoney(-price);
                                setCoinText(Game.getInstance().player.money);
                                // Marks the slot sold and blanks its icon, st4 onward for slots 0
                                // upward, then refreshes the info view with the -1 id.
                                itemIds[selectedIndex] = -1;
                                Widget panel = find("tool");
                                panel.find("st" + (4 + selectedIndex)).setFrame(0, -1);
                                showItemInfo(itemIds[selectedIndex], (byte) 1);
                                showMessage(getText(137), (byte) 0);
                                changed = true;
                            }
                            else{
                                showMessage(getText(140), (byte) 0);
                            }
                        } else {
                            // slotType must be 17 to 23, because limit is indexed by slotType -
                            // 17. The bundle is refused with text 140 when the player's partCount
                            // is above that entry.
                            slotType = cachedRecords[selectedIndex][2];
                            int[] limit = {35, 33, 34, 35, 34, 34, 34};
                            if (Game.getInstance().player.partCount <= limit[slotType - 17]) {
                                Game.getInstance().player.addMoney(-price);
                                setCoinText(Game.getInstance().player.money);
                                // Slots below 12 add every itemTable row whose column 2 plus 17
                                // equals slotType and whose column 3 is 0. Higher slots match
                                // column 4 equal to 5 instead. updateItems runs once, after the
                                // loop.
                                if (selectedIndex < 12) {
                                    for (int i = 0; i < Game.getInstance().itemTable.length; i++) {
                                        if (Game.getInstance().itemTable[i][2] + 17 == slotType && Game.getInstance().itemTable[i][3] == 0) {
                                            Game.getInstance().player.addItem(Game.getInstance().itemTable[i][0]);
                                        }
                                    }
                                    Game.getInstance().player.updateItems();
                                } else {
                                    for (int i = 0; i < Game.getInstance().itemTable.length; i++) {
                                        if (Game.getInstance().itemTable[i][2] + 17 == slotType && Game.getInstance().itemTable[i][4] == 5) {
                                            Game.getInstance().player.addItem(Game.getInstance().itemTable[i][0]);
                                        }
                                    }
                                    Game.getInstance().player.updateItems();
                                }
                                showMessage(getText(137), (byte) 0);
                                changed = true;
                            }
                            else{
                                showMessage(getText(140), (byte) 0);
                            }
                        }
                    }
                    else{
                        // Both modes show text 138. Mode 1 also sets active, so closing this box
                        // exits the shop.
                        if(Game.getInstance().gameMode == 1){
                            active = true;
                            showMessage(getText(138), (byte) 0);
                        }
                        else{
                            showMessage(getText(138), (byte) 0);
                        }
                    }
                }
                else{
                    // Cancel closes the box; in game mode 1 after a shortfall it also leaves the
                    // shop.
                    closeMessageBox();
                    if (Game.getInstance().gameMode == 1 && active) {
                        hideTool((byte) 103);
                        return;
                    }
                }
                return;
            }
            // A single item gets prompt 135 with the text id from its itemTable column 1. Other
            // slots get the paint-pack question for 4 to 10 and the parts-pack question from 11
            // up, and slots below 4 get no prompt.
            if (selectedIndex < itemIds.length && itemIds[selectedIndex] != -1) {
                showMessage(formatText(135, getText(Game.getInstance().itemTable[itemIds[selectedIndex]][1])), (byte) 1);
            } else {
                if (selectedIndex < 11 && selectedIndex > 3) {
                    showMessage("是否购买此涂装包？", (byte) 1);
                } else if (selectedIndex > 10) {
                    showMessage("是否购买此零件包？", (byte) 1);
                }
            }
        }
    }


    /**
     * Shows or hides st1 and st2 of the g2 group together.
     */
    private void setPanelVisible(boolean visible) {
        Widget e = find("g2");
        e.find("st1").visible = visible;
        e.find("st2").visible = visible;
    }

    /**
     * Sets frame 0 of g2's st2; each screen here passes its own value, from 190 to 200.
     */
    private void setTimerValue(int value) {
        find("g2").find("st2").setFrame(0, value);
    }

    /**
     * Moves g2's st3 and st4 by the same offset: 72 for the game menu and 46 for the other screens
     * here.
     */
    private void setRowOffset(int offset) {
        find("g2").find("st3").setOffset((short) offset);
        find("g2").find("st4").setOffset((short) offset);
    }

    /**
     * Writes the level as decimal digits into g2's st10.
     */
    private void setLevelLabel(byte level) {
        find("g2").find("st10").setNumber(12, "" + level, 6, 8);
    }

    /**
     * The shop calls this after each charge, so the shown total follows player.money.
     */
    private void setCoinText(int coins) {
        find("g2").find("st13").setNumber(13, "" + coins, 6, 8);
    }

    /**
     * Fills g2's gauge gu0; the game menu passes experience against getExperienceLimit.
     */
    private void setProgress(int value, int limit) {
        ((Gauge) find("g2").find("gu0")).maxValue = limit;
        ((Gauge) find("g2").find("gu0")).setValue(value);
    }

    /**
     * Shows or hides st9 to st13 and the gauge as one group; the game menu turns it on, while
     * settings, help and about turn it off.
     */
    private void setConfigEnabled(boolean enabled) {
        Widget e = find("g2");
        e.find("st9").visible = enabled;
        e.find("st10").visible = enabled;
        e.find("st11").visible = enabled;
        e.find("st12").visible = enabled;
        e.find("st13").visible = enabled;
        e.find("gu0").visible = enabled;
    }

    private void setQuantity(int quantity) {
        find("g2").find("st7").setFrame(0, quantity);
    }

    /**
     * Of the screens built here, only the game menu shows g2's st5 and st7.
     */
    private void setButtonsEnabled(boolean enabled) {
        find("g2").find("st5").visible = enabled;
        find("g2").find("st7").visible = enabled;
    }

    /**
     * Sets frame 0 of the bar's st1; showAreaMenu passes 87 minus the cursor.
     */
    private void setBarLevel(Widget bar, int level) {
        bar.find("st1").setFrame(0, level);
    }

    /**
     * Picks the frame list by game mode, then shows the frame at selectedIndex, which must be
     * below 9 in mode 1 and below 6 otherwise.
     */
    private void refreshCover() {
        if (Game.getInstance().gameMode == 1) {
            coverFrames = new short[]{333, 419, 418, 417, 334, 335, 336, 395, 337};
        } else {
            coverFrames = new short[]{333, 334, 335, 336, 395, 337};
        }
        // The image is loaded once and kept on Game, so later calls reuse it.
        if (Game.coverImage == null) {
            Game.coverImage = Assets.load("cover");
        }
        find("cover").find("st1").setFrame(0, coverFrames[selectedIndex]);
        showPanel("cover", true);
    }

    /**
     * Resets settings labels st2 to st13 to the default colour and hides bt0 to bt5. It then gives
     * st2 and st8 the other colour and fills each value from the Game options through the id
     * tables above. Selection starts at row 0.
     */
    private void showSettings() {
        setTimerValue(192);
        setRowOffset(46);
        setButtonsEnabled(false);
        setConfigEnabled(false);
        Widget panel = find("config");
        for (int i = 2; i < 14; i++) {
            panel.find("st" + i).color = 0xbd9168;
        }
        for (int i = 0; i < 6; i++) {
            panel.find("bt" + i).visible = false;
        }
        panel.find("st2").color = 16711680;
        panel.find("st8").color = 16711680;
        panel.find("st8").find(getText(configLabelIds[Game.getInstance().labelOption]));
        panel.find("st9").find(getText(configOptionIds[Game.getInstance().firstSwitch]));
        panel.find("st10").find(getText(configOptionIds[Game.getInstance().secondSwitch]));
        panel.find("st11").find(getText(configIconIds[Game.getInstance().iconOption]));
        panel.find("st12").find(getText(configOptionIds[Game.getInstance().thirdSwitch]));
        panel.find("st13").find(getText(configOptionIds[Game.getInstance().fourthSwitch]));
        selectItem("config", 0);
        showPanel("config", true);
    }

    /**
     * Shares the help panel with the about screen; a hidden st2 and frame 191 tell the two apart.
     */
    private void showHelpScreen() {
        Widget panel = find("help");
        panel.find("st2").visible = false;
        panel.find("ta0").color = 0xbd9168;
        panel.find("ta0").setText(getText(225));
        setTimerValue(191);
        setRowOffset(46);
        setButtonsEnabled(false);
        setConfigEnabled(false);
        showPanel("help", true);
    }

    /**
     * Uses the same panel as help, but with st2 shown, frame 190 and fixed text whose pieces are
     * joined with a backslash between them.
     */
    private void showAboutScreen() {
        Widget panel = find("help");
        panel.find("ta0").color = 0xbd9168;
        panel.find("ta0").setText("游戏名称:极速天堂" + "\\发行商：示例公司" + "\\内容提供：示例工作室" + "\\客服电话：000-00000000" + "\\客服EMAIL：" + "\\service@mail.example");
        panel.find("st2").visible = true;
        setTimerValue(190);
        setRowOffset(46);
        setButtonsEnabled(false);
        setConfigEnabled(false);
        showPanel("help", true);
    }

    /**
     * Each button gets frames on its two children. Child 0 gets one st0 frame and an st2 frame.
     * Child 1 gets two st0 frames, the second equal to child 0's, plus its own st2 frame. bt5 is
     * shown only in game mode 1.
     */
    private void showGameMenu() {
        Widget panel = find("gameMenu");
        panel.find("bt0").visible = true;
        panel.find("bt0").getChild(0).find("st0").setFrame(0, 4);
        panel.find("bt0").getChild(0).find("st2").setFrame(0, 23);
        panel.find("bt0").getChild(1).find("st0").setFrame(0, 9);
        panel.find("bt0").getChild(1).find("st0").setFrame(1, 4);
        panel.find("bt0").getChild(1).find("st2").setFrame(0, 18);
        panel.find("bt1").visible = true;
        panel.find("bt1").getChild(0).find("st0").setFrame(0, 3);
        panel.find("bt1").getChild(0).find("st2").setFrame(0, 22);
        panel.find("bt1").getChild(1).find("st0").setFrame(0, 8);
        panel.find("bt1").getChild(1).find("st0").setFrame(1, 3);
        panel.find("bt1").getChild(1).find("st2").setFrame(0, 17);
        panel.find("bt2").visible = true;
        panel.find("bt2").getChild(0).find("st0").setFrame(0, 1);
        panel.find("bt2").getChild(0).find("st2").setFrame(0, 20);
        panel.find("bt2").getChild(1).find("st0").setFrame(0, 6);
        panel.find("bt2").getChild(1).find("st0").setFrame(1, 1);
        panel.find("bt2").getChild(1).find("st2").setFrame(0, 15);
        panel.find("bt3").visible = true;
        panel.find("bt3").getChild(0).find("st0").setFrame(0, 341);
        panel.find("bt3").getChild(0).find("st2").setFrame(0, 343);
        panel.find("bt3").getChild(1).find("st0").setFrame(0, 342);
        panel.find("bt3").getChild(1).find("st0").setFrame(1, 341);
        panel.find("bt3").getChild(1).find("st2").setFrame(0, 167);
        panel.find("bt4").visible = true;
        panel.find("bt4").getChild(0).find("st0").setFrame(0, 2);
        panel.find("bt4").getChild(0).find("st2").setFrame(0, 21);
        panel.find("bt4").getChild(1).find("st0").setFrame(0, 7);
        panel.find("bt4").getChild(1).find("st0").setFrame(1, 2);
        panel.find("bt4").getChild(1).find("st2").setFrame(0, 16);
        if (Game.getInstance().gameMode == 1) {
            panel.find("bt5").visible = true;
            panel.find("bt5").getChild(0).find("st0").setFrame(0, 0);
            panel.find("bt5").getChild(0).find("st2").setFrame(0, 19);
            panel.find("bt5").getChild(1).find("st0").setFrame(0, 5);
            panel.find("bt5").getChild(1).find("st0").setFrame(1, 0);
            panel.find("bt5").getChild(1).find("st2").setFrame(0, 14);
        } else {
            panel.find("bt5").visible = false;
        }
        // Restores the highlight and description at selectedIndex; description ids start at 56, so
        // entry 3 shows text 59.
        selectItem("gameMenu", selectedIndex);
        panel.find("ta0").color = 0xbd9168;
        panel.find("ta0").setText(getText(56 + selectedIndex));
        panel.find("st1").visible = false;
        setTimerValue(200);
        setRowOffset(72);
        setPanelVisible(true);
        setButtonsEnabled(true);
        setConfigEnabled(true);
        // Player stats are written only once a profile is loaded; otherwise those widgets are left
        // as they were.
        if (Game.profileLoaded) {
            setLevelLabel(Game.getInstance().player.level);
            setCoinText(Game.getInstance().player.money);
            setProgress(Game.getInstance().player.experience, Game.getInstance().player.getExperienceLimit());
        }
        pendingAction = 0;
        showPanel("gameMenu", true);
    }

    /**
     * Starts at bestIndex and derives every frame from it: for bestIndex 2 the bar level is 85,
     * st1 shows frame 221, st4 shows frame 224 and the description is text 64.
     */
    private void showAreaMenu() {
        selectedIndex = bestIndex;
        Widget panel = find("area");
        panel.find("st0").getChild(0).find("st4").visible = false;
        setBarLevel(panel.find("st3").getChild(0), 87 - selectedIndex);
        panel.find("st1").setFrame(0, 219 + selectedIndex);
        panel.find("st4").setFrame(0, 226 - selectedIndex);
        panel.find("ta0").color = 0xbd9168;
        panel.find("ta0").setText(getText(62 + selectedIndex));
        setTimerValue(199);
        setRowOffset(46);
        showPanel("area", true);
    }

}
