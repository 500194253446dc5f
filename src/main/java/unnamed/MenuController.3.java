/*
 * Handles key input for the race setup menus built on the "area", "cup", "track" and "free"
 * widgets, plus the shared "mb" message dialog. Each handler checks key masks in a fixed order,
 * acts on the first one pressed and returns. Confirm or back leaves a screen through a hide method
 * whose byte argument picks the next step; the track screen can also change the game state
 * directly. The cursor is shared by all handlers, and the public byte fields gather the chosen
 * area, car, track and race options. Cup and track facts come from Game.getInstance().cupData and
 * trackData, indexed by area, then entry, then column, and are checked against the player profile.
 */
package unnamed;

public final class MenuController
extends BaseScreen {
    /**
     * Shared by every handler, so its range depends on the screen: an area index in
     * handleAreaKeys, -1 up to the visible cup count minus one in handleCupKeys, and a row from 0
     * to 4 in handleFreeKeys.
     */
    private byte cursor;
    /**
     * Chooses what confirm does in handleAreaKeys: 1 stores the area and goes to step 11, 2 goes
     * to step 13, and back resets it to 0.
     */
    public byte raceMode;
    public byte area;
    public byte selectedCar;
    public byte trackIndex;
    public byte trackDirection;
    public byte difficulty;
    /**
     * Kept in the range 1 to 6 by the wraparound in handleFreeKeys. It returns to 3 when the area
     * changes in race mode 2.
     */
    public byte opponentCount = 3;
    /**
     * Kept in the range 1 to 5 by handleFreeKeys. handleTrackKeys forces it back to 5 on confirm.
     */
    public byte lapCount = 5;
    public byte trackLayout;
    public byte trackTheme;
    private byte menuStep;
    private byte menuPage;
    /**
     * When this is false and the profile is not fully unlocked, the last entry of cupData[area] is
     * left out of cup navigation.
     */
    private boolean showAllCups;
    /**
     * Set when a purchase fails for lack of money while storeMode is 1. After that, declining the
     * dialog leaves through hideCup(103).
     */
    private boolean offerPurchase;

    /**
     * The cursor walks the first dimension of cupData, which holds one row per area, and wraps at
     * both ends; with 4 areas, pressing up at 0 gives 3. Both movement branches then refresh the
     * same widgets so the display follows the cursor.
     */
    private void handleAreaKeys(int n) {
        if (this.isKeyPressed(20500)) {
            this.cursor = (byte)(this.cursor - 1);
            if (this.cursor < 0) {
                this.cursor = (byte)(Game.getInstance().cupData.length - 1);
            }
            Widget widget = this.getWidget("area");
            // Widget values are offset by the cursor. For cursor 2 the bar level is 85, st1 shows
            // text 221, st4 shows text 224 and ta0 shows text 64.
            this.setBarLevel(widget.getChild("st3").getChildAt(0), 87 - this.cursor);
            widget.getChild("st1").setTextId(0, 219 + this.cursor);
            widget.getChild("st4").setTextId(0, 226 - this.cursor);
            widget.getChild("ta0").setContent(this.getText(62 + this.cursor));
            return;
        }
        if (this.isKeyPressed(41280)) {
            this.cursor = (byte)(this.cursor + 1);
            if (this.cursor >= Game.getInstance().cupData.length) {
                this.cursor = 0;
            }
            Widget widget = this.getWidget("area");
            this.setBarLevel(widget.getChild("st3").getChildAt(0), 87 - this.cursor);
            widget.getChild("st1").setTextId(0, 219 + this.cursor);
            widget.getChild("st4").setTextId(0, 226 - this.cursor);
            widget.getChild("ta0").setContent(this.getText(62 + this.cursor));
            return;
        }
        // Back clears the race mode and hands control to step 1.
        if (this.isKeyPressed(786432)) {
            this.raceMode = 0;
            this.hideArea((byte)1);
            return;
        }
        if (this.isKeyPressed(196640)) {
            // Only modes 1 and 2 react to confirm, so any other mode ignores the key.
            if (this.raceMode == 1) {
                this.area = this.cursor;
                this.hideArea((byte)11);
                return;
            }
            if (this.raceMode == 2) {
                // The free-race options go back to their defaults only when a different area is
                // chosen. Returning to the same area keeps the earlier settings.
                if (this.area != this.cursor) {
                    this.area = this.cursor;
                    this.trackIndex = 0;
                    this.trackDirection = 0;
                    this.difficulty = 0;
                    this.opponentCount = 3;
                    this.lapCount = 5;
                }
                this.hideArea((byte)13);
            }
        }
    }

    /**
     * The cup list is a grid three entries wide: up and down move the cursor by 3, left and right
     * by 1. Every move rebuilds the ta0 text for the highlighted cup, and movement is ignored
     * while the "mb" dialog is shown. Confirm works in two presses. The first press opens a
     * dialog, and the second, made while it is visible, acts on the dialog's answer.
     */
    private void handleCupKeys(int n) {
        if (this.isKeyPressed(4100) && !this.getWidget("mb").visible) {
            // Any underflow clamps to -1 instead of wrapping. For example, cursor 1 becomes -2,
            // which is clamped to -1.
            this.cursor = (byte)(this.cursor - 3);
            if (this.cursor < 0) {
                // -1 selects the header row of the cup list
                this.cursor = (byte)-1;
            } else {
                // A cup is open when the profile level reaches column 2 and column 7 is unlocked.
                // Open cups show the car name (text 66 plus column 0), or the area name plus text
                // 244 when column 0 is 15 or more. They then show column 8 times 100 as a cost,
                // but only when it is nonzero for a car below 15, and column 1 times 100 as a
                // prize. Locked cups instead show the required level and the name of the required
                // unlock, joined with text 99.
                short car = Game.getInstance().cupData[this.area][this.cursor][0];
                String info;
                if (Game.getInstance().profile.level >= Game.getInstance().cupData[this.area][this.cursor][2] && Game.getInstance().profile.hasUnlocked(Game.getInstance().cupData[this.area][this.cursor][7])) {
                    if (car < 15) {
                        if (Game.getInstance().cupData[this.area][this.cursor][8] != 0) {
                            info = this.getText(66 + Game.getInstance().cupData[this.area][this.cursor][0]) + "\\" + this.formatValue(261, Game.getInstance().cupData[this.area][this.cursor][8] * 100) + "\\" + this.formatValue(55, Game.getInstance().cupData[this.area][this.cursor][1] * 100);
                        } else {
                            info = this.getText(66 + Game.getInstance().cupData[this.area][this.cursor][0]) + "\\" + this.formatValue(55, Game.getInstance().cupData[this.area][this.cursor][1] * 100);
                        }
                    } else {
                        info = this.getText(218 + this.area) + this.getText(244) + "\\" + this.formatValue(261, Game.getInstance().cupData[this.area][this.cursor][8] * 100) + "\\" + this.formatValue(55, Game.getInstance().cupData[this.area][this.cursor][1] * 100);
                    }
                } else if (car < 15) {
                    String[] args = new String[]{"" + Game.getInstance().cupData[this.area][this.cursor][2], this.getText(66 + Game.getInstance().cupData[this.area][this.cursor][7])};
                    info = this.getText(66 + Game.getInstance().cupData[this.area][this.cursor][0]) + this.getText(99) + "\\" + this.formatArgs(54, args);
                } else {
                    String[] args = new String[]{"" + Game.getInstance().cupData[this.area][this.cursor][2], this.getText(218 + Game.getInstance().cupData[this.area][this.cursor][7] - 15)};
                    info = this.getText(218 + this.area) + this.getText(244) + this.getText(99) + "\\" + this.formatArgs(54, args);
                }
                this.getWidget("cup").getChild("ta0").setContent(info);
            }
            // The selection index is the cursor plus one, so the header at -1 maps to index 0 and
            // the first cup to 1.
            this.setSelection("cup", this.cursor + 1);
            return;
        }
        if (this.isKeyPressed(8448) && !this.getWidget("mb").visible) {
            // Stepping down from the header goes to the first cup without rebuilding the ta0 text.
            if (this.cursor < 0) {
                this.cursor = 0;
            } else {
                this.cursor = (byte)(this.cursor + 3);
                // If a move of 3 overshoots, it is undone, so the cursor stays in the bottom row.
                // For example, with 8 entries and the last one hidden, cupCount is 7: cursor 5
                // becomes 8, which is at least 7, so it goes back to 5.
                int cupCount = Game.getInstance().profile.isAllUnlocked() || this.showAllCups ? Game.getInstance().cupData[this.area].length : Game.getInstance().cupData[this.area].length - 1;
                if (this.cursor >= cupCount) {
                    this.cursor = (byte)(this.cursor - 3);
                }
                short car = Game.getInstance().cupData[this.area][this.cursor][0];
                String info;
                if (Game.getInstance().profile.level >= Game.getInstance().cupData[this.area][this.cursor][2] && Game.getInstance().profile.hasUnlocked(Game.getInstance().cupData[this.area][this.cursor][7])) {
                    if (car < 15) {
                        if (Game.getInstance().cupData[this.area][this.cursor][8] != 0) {
                            info = this.getText(66 + Game.getInstance().cupData[this.area][this.cursor][0]) + "\\" + this.formatValue(261, Game.getInstance().cupData[this.area][this.cursor][8] * 100) + "\\" + this.formatValue(55, Game.getInstance().cupData[this.area][this.cursor][1] * 100);
                        } else {
                            info = this.getText(66 + Game.getInstance().cupData[this.area][this.cursor][0]) + "\\" + this.formatValue(55, Game.getInstance().cupData[this.area][this.cursor][1] * 100);
                        }
                    } else {
                        info = this.getText(218 + this.area) + this.getText(244) + "\\" + this.formatValue(261, Game.getInstance().cupData[this.area][this.cursor][8] * 100) + "\\" + this.formatValue(55, Game.getInstance().cupData[this.area][this.cursor][1] * 100);
                    }
                } else if (car < 15) {
                    String[] args = new String[]{"" + Game.getInstance().cupData[this.area][this.cursor][2], this.getText(66 + Game.getInstance().cupData[this.area][this.cursor][7])};
                    info = this.getText(66 + Game.getInstance().cupData[this.area][this.cursor][0]) + this.getText(99) + "\\" + this.formatArgs(54, args);
                } else {
                    String[] args = new String[]{"" + Game.getInstance().cupData[this.area][this.cursor][2], this.getText(218 + Game.getInstance().cupData[this.area][this.cursor][7] - 15)};
                    info = this.getText(218 + this.area) + this.getText(244) + this.getText(99) + "\\" + this.formatArgs(54, args);
                }
                this.getWidget("cup").getChild("ta0").setContent(info);
            }
            this.setSelection("cup", this.cursor + 1);
            return;
        }
        if (this.isKeyPressed(16400) && !this.getWidget("mb").visible) {
            if (this.cursor < 0) {
                // On the header, left and right change the area, wrapping through 0 to 3. showCup
                // runs with cursor 0, and then the header is selected again.
                this.area = (byte)(this.area - 1);
                if (this.area < 0) {
                    this.area = (byte)3;
                }
                this.cursor = 0;
                this.showCup();
                this.cursor = -1;
                this.setSelection("cup", this.cursor + 1);
                return;
            }
            this.cursor = (byte)(this.cursor - 1);
            // Moving left past the first cup wraps to the last visible one, so the hidden final
            // entry is skipped.
            if (this.cursor < 0) {
                int cupCount = Game.getInstance().profile.isAllUnlocked() || this.showAllCups ? Game.getInstance().cupData[this.area].length : Game.getInstance().cupData[this.area].length - 1;
                this.cursor = (byte)(cupCount - 1);
            }
            this.setSelection("cup", this.cursor + 1);
            short car = Game.getInstance().cupData[this.area][this.cursor][0];
            String info;
            if (Game.getInstance().profile.level >= Game.getInstance().cupData[this.area][this.cursor][2] && Game.getInstance().profile.hasUnlocked(Game.getInstance().cupData[this.area][this.cursor][7])) {
                if (car < 15) {
                    if (Game.getInstance().cupData[this.area][this.cursor][8] != 0) {
                        info = this.getText(66 + Game.getInstance().cupData[this.area][this.cursor][0]) + "\\" + this.formatValue(261, Game.getInstance().cupData[this.area][this.cursor][8] * 100) + "\\" + this.formatValue(55, Game.getInstance().cupData[this.area][this.cursor][1] * 100);
                    } else {
                        info = this.getText(66 + Game.getInstance().cupData[this.area][this.cursor][0]) + "\\" + this.formatValue(55, Game.getInstance().cupData[this.area][this.cursor][1] * 100);
                    }
                } else {
                    info = this.getText(218 + this.area) + this.getText(244) + "\\" + this.formatValue(261, Game.getInstance().cupData[this.area][this.cursor][8] * 100) + "\\" + this.formatValue(55, Game.getInstance().cupData[this.area][this.cursor][1] * 100);
                }
            } else if (car < 15) {
                String[] args = new String[]{"" + Game.getInstance().cupData[this.area][this.cursor][2], this.getText(66 + Game.getInstance().cupData[this.area][this.cursor][7])};
                info = this.getText(66 + Game.getInstance().cupData[this.area][this.cursor][0]) + this.getText(99) + "\\" + this.formatArgs(54, args);
            } else {
                String[] args = new String[]{"" + Game.getInstance().cupData[this.area][this.cursor][2], this.getText(218 + Game.getInstance().cupData[this.area][this.cursor][7] - 15)};
                info = this.getText(218 + this.area) + this.getText(244) + this.getText(99) + "\\" + this.formatArgs(54, args);
            }
            this.getWidget("cup").getChild("ta0").setContent(info);
            return;
        }
        if (this.isKeyPressed(32832) && !this.getWidget("mb").visible) {
            if (this.cursor < 0) {
                // This mirrors the left case, with the area wrapping from 3 back to 0.
                this.area = (byte)(this.area + 1);
                if (this.area > 3) {
                    this.area = 0;
                }
                this.cursor = 0;
                this.showCup();
                this.cursor = -1;
                this.setSelection("cup", this.cursor + 1);
                return;
            }
            this.cursor = (byte)(this.cursor + 1);
            int cupCount = Game.getInstance().profile.isAllUnlocked() || this.showAllCups ? Game.getInstance().cupData[this.area].length : Game.getInstance().cupData[this.area].length - 1;
            // Moving right past the last visible cup wraps to the first.
            if (this.cursor >= cupCount) {
                this.cursor = 0;
            }
            this.setSelection("cup", this.cursor + 1);
            short car = Game.getInstance().cupData[this.area][this.cursor][0];
            String info;
            if (Game.getInstance().profile.level >= Game.getInstance().cupData[this.area][this.cursor][2] && Game.getInstance().profile.hasUnlocked(Game.getInstance().cupData[this.area][this.cursor][7])) {
                if (car < 15) {
                    if (Game.getInstance().cupData[this.area][this.cursor][8] != 0) {
                        info = this.getText(66 + Game.getInstance().cupData[this.area][this.cursor][0]) + "\\" + this.formatValue(261, Game.getInstance().cupData[this.area][this.cursor][8] * 100) + "\\" + this.formatValue(55, Game.getInstance().cupData[this.area][this.cursor][1] * 100);
                    } else {
                        info = this.getText(66 + Game.getInstance().cupData[this.area][this.cursor][0]) + "\\" + this.formatValue(55, Game.getInstance().cupData[this.area][this.cursor][1] * 100);
                    }
                } else {
                    info = this.getText(218 + this.area) + this.getText(244) + "\\" + this.formatValue(261, Game.getInstance().cupData[this.area][this.cursor][8] * 100) + "\\" + this.formatValue(55, Game.getInstance().cupData[this.area][this.cursor][1] * 100);
                }
            } else if (car < 15) {
                String[] args = new String[]{"" + Game.getInstance().cupData[this.area][this.cursor][2], this.getText(66 + Game.getInstance().cupData[this.area][this.cursor][7])};
                info = this.getText(66 + Game.getInstance().cupData[this.area][this.cursor][0]) + this.getText(99) + "\\" + this.formatArgs(54, args);
            } else {
                String[] args = new String[]{"" + Game.getInstance().cupData[this.area][this.cursor][2], this.getText(218 + Game.getInstance().cupData[this.area][this.cursor][7] - 15)};
                info = this.getText(218 + this.area) + this.getText(244) + this.getText(99) + "\\" + this.formatArgs(54, args);
            }
            this.getWidget("cup").getChild("ta0").setContent(info);
            return;
        }
        if (this.isKeyPressed(16400) && key == 1) {
            this.setSelection("mb", 0);
            return;
        }
        if (this.isKeyPressed(32832) && key == 1) {
            this.setSelection("mb", 1);
            return;
        }
        // Back closes the dialog if it is open. Otherwise it leaves the cup screen for step 5.
        if (this.isKeyPressed(786432)) {
            if (!this.getWidget("mb").visible) {
                this.hideCup((byte)5);
                return;
            }
            this.closeMessage();
            return;
        }
        // Confirm does nothing while the header is selected.
        if (this.isKeyPressed(196640) && this.cursor != -1) {
            if (Game.getInstance().profile.level >= Game.getInstance().cupData[this.area][this.cursor][2] && Game.getInstance().profile.hasUnlocked(Game.getInstance().cupData[this.area][this.cursor][7])) {
                // With no current car or race index, the first press shows the cost dialog: text
                // 259 when column 8 is 0, otherwise text 263 with the cost. The next press finds
                // the dialog visible, skips this branch and reaches the purchase below.
                if ((Game.getInstance().profile.carId == -1 || Game.getInstance().profile.raceIndex == -1) && !this.getWidget("mb").visible) {
                    if (Game.getInstance().cupData[this.area][this.cursor][8] == 0) {
                        this.showMessage(this.getText(259), (byte)1);
                        return;
                    }
                    this.showMessage(this.formatValue(263, Game.getInstance().cupData[this.area][this.cursor][8] * 100), (byte)1);
                    return;
                }
                // If the profile already has this cup's car, play continues to step 12 with no
                // charge and the profile is left unchanged.
                if (Game.getInstance().profile.carId == Game.getInstance().cupData[this.area][this.cursor][0]) {
                    this.selectedCar = Game.getInstance().profile.carId;
                    this.hideCup((byte)12);
                    return;
                }
                // If a different car is active, the first press names that car (by car name, or by
                // text 244 when its id is 15 or more). A confirmed answer on the next press buys
                // the new cup.
                if (!this.getWidget("mb").visible) {
                    if (Game.getInstance().profile.carId < 15) {
                        this.showMessage(this.formatArg(89, this.getText(66 + Game.getInstance().profile.carId)), (byte)1);
                        return;
                    }
                    this.showMessage(this.formatArg(89, this.getText(244)), (byte)1);
                    return;
                }
                if (this.isConfirmed()) {
                    this.closeMessage();
                    // Money is compared with column 8 times 100. For example, a value of 5 needs
                    // at least 500.
                    if (Game.getInstance().profile.money < Game.getInstance().cupData[this.area][this.cursor][8] * 100) {
                        if (Game.getInstance().storeMode == 1) {
                            this.offerPurchase = true;
                        }
                        this.showMessage(this.getText(260), (byte)0);
                        return;
                    }
                    // Committing the purchase sets the car, resets the race index and points,
                    // stores the prize and column 6, deducts the cost and refreshes the coin
                    // display before moving to step 12.
                    this.selectedCar = (byte)Game.getInstance().cupData[this.area][this.cursor][0];
                    Game.getInstance().profile.carId = this.selectedCar;
                    Game.getInstance().profile.raceIndex = 0;
                    Game.getInstance().profile.cupPoints = 0;
                    Game.getInstance().profile.cupPrize = Game.getInstance().cupData[this.area][this.cursor][1] * 100;
                    Game.getInstance().profile.cupSetting = Game.getInstance().cupData[this.area][this.cursor][6];
                    Game.getInstance().profile.addMoney(-Game.getInstance().cupData[this.area][this.cursor][8] * 100);
                    this.setCoinText(Game.getInstance().profile.money);
                    this.hideCup((byte)12);
                    return;
                }
                // Declining just closes the dialog, unless an earlier lack of money set
                // offerPurchase.
                if (!this.isConfirmed()) {
                    this.closeMessage();
                    if (this.offerPurchase) {
                        this.hideCup((byte)103);
                        return;
                    }
                }
            } else {
                // For a locked cup, the first press explains why. Text 13 is shown when the level
                // is too low; otherwise text 14 is shown with the name of the required unlock,
                // taken from text 218 plus the value minus 15 when the value is 15 or more.
                if (!this.getWidget("mb").visible) {
                    if (Game.getInstance().profile.level < Game.getInstance().cupData[this.area][this.cursor][2]) {
                        this.showMessage(this.getText(13), (byte)0);
                        return;
                    }
                    short car = Game.getInstance().cupData[this.area][this.cursor][0];
                    if (car < 15) {
                        this.showMessage(this.formatArg(14, this.getText(66 + Game.getInstance().cupData[this.area][this.cursor][7])), (byte)0);
                    } else {
                        this.showMessage(this.formatArg(14, this.getText(218 + Game.getInstance().cupData[this.area][this.cursor][7] - 15)), (byte)0);
                    }
                    return;
                }
                this.closeMessage();
                // If the level is too low, the dialog just closes. The search runs only when the
                // level is met but the unlock in column 7 is missing, and it matches that value
                // against column 0 of every cup.
                if (Game.getInstance().profile.level >= Game.getInstance().cupData[this.area][this.cursor][2] && !Game.getInstance().profile.hasUnlocked(Game.getInstance().cupData[this.area][this.cursor][7])) {
                    // jump to the cup that unlocks the selected one
                    short required = Game.getInstance().cupData[this.area][this.cursor][7];
                    search:
                    for (byte group = 0; group < Game.getInstance().cupData.length; group++) {
                        for (byte index = 0; index < Game.getInstance().cupData[group].length; index++) {
                            if (Game.getInstance().cupData[group][index][0] == required) {
                                this.area = group;
                                this.cursor = index;
                                this.showCup();
                                // This break leaves both loops, so area and cursor stay on the
                                // first match.
                                break search;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Back returns to step 11. Confirm takes the layout and theme from trackData columns 2 and 3
     * and resets laps to 5.
     */
    private void handleTrackKeys(int n) {
        if (this.isKeyPressed(786432)) {
            this.hideTrack((byte)11);
            return;
        }
        if (this.isKeyPressed(196640)) {
            this.lapCount = 5;
            this.trackLayout = (byte)Game.getInstance().trackData[this.area][this.trackIndex][2];
            this.trackTheme = (byte)Game.getInstance().trackData[this.area][this.trackIndex][3];
            // When the race index is 0, control goes through hideTrack to step 14. Otherwise the
            // track widget is hidden and the game state changes to 11 directly.
            if (Game.getInstance().profile.raceIndex == 0) {
                this.hideTrack((byte)14);
                return;
            }
            this.setVisible("track", false);
            Game.getInstance().changeState((byte)11);
        }
    }

    /**
     * The cursor picks one of five rows: track, direction, difficulty, opponents and laps. Left
     * and right change that row's value with wraparound, and up and down also wrap between 0 and
     * 4. All of these are ignored while the "mb" dialog is visible.
     */
    private void handleFreeKeys(int n) {
        if (this.isKeyPressed(4100) && !this.getWidget("mb").visible) {
            this.cursor = (byte)(this.cursor - 1);
            if (this.cursor < 0) {
                this.cursor = (byte)4;
            }
            this.setSelection("free", (int)this.cursor);
            return;
        }
        if (this.isKeyPressed(8448) && !this.getWidget("mb").visible) {
            this.cursor = (byte)(this.cursor + 1);
            if (this.cursor > 4) {
                this.cursor = 0;
            }
            this.setSelection("free", (int)this.cursor);
            return;
        }
        if (this.isKeyPressed(16400) && !this.getWidget("mb").visible) {
            switch (this.cursor) {
                case 0: {
                    // The track index wraps within trackData[area]. Both bars show column 1 and
                    // st13 shows column 4. st15 uses text 256 minus (area times 3 plus track); for
                    // area 1 and track 2 this is 256 - 5 = 251.
                    this.trackIndex = (byte)(this.trackIndex - 1);
                    if (this.trackIndex < 0) {
                        this.trackIndex = (byte)(Game.getInstance().trackData[this.area].length - 1);
                    }
                    this.setBarLevel(this.getWidget("free").getChild("bt0").getChildAt(0), Game.getInstance().trackData[this.area][this.trackIndex][1]);
                    this.setBarLevel(this.getWidget("free").getChild("bt0").getChildAt(1), Game.getInstance().trackData[this.area][this.trackIndex][1]);
                    this.getWidget("free").getChild("st13").setText(13, Game.getInstance().trackData[this.area][this.trackIndex][4] + "", 6, 8);
                    this.getWidget("free").getChild("st15").setTextId(0, 256 - (this.area * 3 + this.trackIndex));
                    return;
                }
                case 1: {
                    // The direction only toggles between 0 and 1, so left and right have the same
                    // effect. The label is text 166 or text 165.
                    this.trackDirection = (byte)((this.trackDirection + 1) % 2);
                    this.getWidget("free").getChild("st7").setTextId(0, 166 - this.trackDirection);
                    return;
                }
                case 2: {
                    // Difficulty cycles from 0 to 2, and its label is text 164 minus the
                    // difficulty.
                    this.difficulty = (byte)(this.difficulty - 1);
                    if (this.difficulty < 0) {
                        this.difficulty = (byte)2;
                    }
                    this.getWidget("free").getChild("st8").setTextId(0, 164 - this.difficulty);
                    return;
                }
                case 3: {
                    // Going down from 1 wraps to 6.
                    this.opponentCount = (byte)(this.opponentCount - 1);
                    if (this.opponentCount < 1) {
                        this.opponentCount = (byte)6;
                    }
                    this.getWidget("free").getChild("st9").setText(13, "" + this.opponentCount, 6, 8);
                    return;
                }
                case 4: {
                    // Going down from 1 wraps to 5.
                    this.lapCount = (byte)(this.lapCount - 1);
                    if (this.lapCount < 1) {
                        this.lapCount = (byte)5;
                    }
                    this.getWidget("free").getChild("st10").setText(13, "" + this.lapCount, 6, 8);
                    return;
                }
            }
            // A cursor value outside 0 to 4 consumes the key without changing anything.
            return;
        }
        if (this.isKeyPressed(32832) && !this.getWidget("mb").visible) {
            switch (this.cursor) {
                case 0: {
                    this.trackIndex = (byte)(this.trackIndex + 1);
                    // Reaching the table length resets the index to 0, which keeps it a valid row
                    // of trackData[area].
                    if (this.trackIndex == Game.getInstance().trackData[this.area].length) {
                        this.trackIndex = 0;
                    }
                    this.setBarLevel(this.getWidget("free").getChild("bt0").getChildAt(0), Game.getInstance().trackData[this.area][this.trackIndex][1]);
                    this.setBarLevel(this.getWidget("free").getChild("bt0").getChildAt(1), Game.getInstance().trackData[this.area][this.trackIndex][1]);
                    this.getWidget("free").getChild("st13").setText(13, Game.getInstance().trackData[this.area][this.trackIndex][4] + "", 6, 8);
                    this.getWidget("free").getChild("st15").setTextId(0, 256 - (this.area * 3 + this.trackIndex));
                    return;
                }
                case 1: {
                    this.trackDirection = (byte)((this.trackDirection + 1) % 2);
                    this.getWidget("free").getChild("st7").setTextId(0, 166 - this.trackDirection);
                    return;
                }
                case 2: {
                    this.difficulty = (byte)(this.difficulty + 1);
                    if (this.difficulty > 2) {
                        this.difficulty = 0;
                    }
                    this.getWidget("free").getChild("st8").setTextId(0, 164 - this.difficulty);
                    return;
                }
                case 3: {
                    this.opponentCount = (byte)(this.opponentCount + 1);
                    if (this.opponentCount > 6) {
                        this.opponentCount = 1;
                    }
                    this.getWidget("free").getChild("st9").setText(13, "" + this.opponentCount, 6, 8);
                    return;
                }
                case 4: {
                    this.lapCount = (byte)(this.lapCount + 1);
                    if (this.lapCount > 5) {
                        this.lapCount = 1;
                    }
                    this.getWidget("free").getChild("st10").setText(13, "" + this.lapCount, 6, 8);
                    return;
                }
            }
            return;
        }
        if (this.isKeyPressed(786432) && !this.getWidget("mb").visible) {
            this.hideFree((byte)5);
            return;
        }
        // The track needs its column 6 unlocked. Difficulty 2 also needs unlock 12. When either
        // check fails, a dialog is shown (text 150 or text 149) instead of leaving the screen.
        if (this.isKeyPressed(196640) && !this.getWidget("mb").visible) {
            if (Game.getInstance().profile.hasUnlocked(Game.getInstance().trackData[this.area][this.trackIndex][6])) {
                if (!Game.getInstance().profile.hasUnlocked(12) && this.difficulty >= 2) {
                    this.showMessage(this.getText(150), (byte)0);
                    return;
                }
                this.trackLayout = (byte)Game.getInstance().trackData[this.area][this.trackIndex][2];
                this.trackTheme = (byte)Game.getInstance().trackData[this.area][this.trackIndex][3];
                this.hideFree((byte)14);
                return;
            }
            this.showMessage(this.formatArg(149, this.getText(66 + Game.getInstance().trackData[this.area][this.trackIndex][6])), (byte)0);
            return;
        }
        // This is reached only while the dialog is visible, because the branch above requires it
        // hidden, so confirm here just dismisses the message. Back does nothing while the dialog
        // is shown.
        if (this.isKeyPressed(196640)) {
            this.closeMessage();
        }
    }
}
