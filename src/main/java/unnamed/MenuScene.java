/*
 * Drives the menu screens of a race scene by polling input masks with isSet, moving one shared
 * cursor with wraparound, repainting named child widgets and then closing the screen with a
 * numeric code or switching the game state. The handlers cover a ready carousel, a three-button
 * game menu, a variant of that menu that steps by two, and a paged tool grid over the catalog;
 * toggleSmsInfo opens and closes a detail list over the car table. selectedIndex is reused by
 * every screen; toggleSmsInfo saves it in savedToolIndex and later restores it. A confirmed
 * purchase in the tool grid sets dirty, and closing either game menu clears it and resets the
 * catalog. The "mb" widget's selected flag is read in most branches: when it is set, input goes to
 * that menu box instead of the screen.
 */
package unnamed;

public final class MenuScene extends RaceScene {

    /**
     * Cursor for whichever screen is handled; each handler wraps it into its own range. It is a
     * byte, so catalog indices above 127 cannot be held.
     */
    private byte selectedIndex;
    /**
     * Read by the ready screen to pick close codes and states; the game menu writes -1 or -2 into
     * it.
     */
    public byte choice;
    public byte mode;
    public byte mode2;
    public byte level = 5;
    public byte stage;
    public byte slot;
    private FreeCamera camera;
    private byte cameraAngle;
    private byte cameraDistance;
    private Carousel dialog;
    private boolean dirty;
    private byte smsInfoMode;
    /**
     * Holds catalog.currentIndex, captured just before a screen is closed with code 8 or 10.
     */
    private byte mode3;
    private byte menuState;
    /**
     * Catalog index of the first entry shown in the tool grid; it moves in steps of rowCount.
     * toggleSmsInfo also zeroes it.
     */
    private int scrollOffset = 0;
    /**
     * Used as the page size of the tool grid: the selection is visible while selectedIndex -
     * scrollOffset is below this value (20).
     */
    private int initialDelay = 20;
    private int rowCount = 5;
    /**
     * Subtracted from catalog.rowCount() to find the start of the last page when the grid scrolls
     * back past zero.
     */
    private int cursorType = 4;
    /**
     * Exclusive upper bound of the tool cells st4..st23; 24 - 4 gives 20 cells, the same as the
     * page size.
     */
    private int slotLimit = 24;
    private byte savedToolIndex;
    /**
     * Car ids (column 0 of carTable) listed by the detail view, sized exactly to the number of
     * matches.
     */
    private short[] cursor;
    private byte slotCount = 6;
    /**
     * Rows indexed by the saved tool index; toggleSmsInfo reads columns 2 and 3 as the tool type
     * and category.
     */
    private short[][] cheatObservMap;
    private byte itemCount = 19;

    private void handleReadyInput() {
        // per entry: icon frame, selected icon frame, preview frame, caption string id
        short[][] frames = new short[][]{{144, 143, 142, 141, 140}, {149, 148, 147, 146, 145}, {169, 168, 173, 167, 14}, {106, 107, 105, 59, 61}};
        // The first three branches only move the carousel while the menu box is closed; the
        // confirm branch checks the box itself.
        if(this.isSet(16400) && !((Widget)this.getWidget("mb")).selected) {
            --this.selectedIndex;
            // Wrap to the last reachable entry: 4 with one player, 3 otherwise, so with two or
            // more players entry 4 is never shown. Example: two players at 0, decrement gives -1,
            // then 3.
            if(this.selectedIndex < 0) {
                if(Game.getInstance().playerCount == 1) {
                    this.selectedIndex = (byte)(frames[1].length - 1);
                } else {
                    this.selectedIndex = (byte)(frames[1].length - 2);
                }
            }

            ElementGroup ready = this.getWidget("ready");
            // The two children of st10 take the normal and selected icon frames of the new entry,
            // st4 the preview and ta0 the caption.
            ready.getChild("st10").getChildAt(0).getChild("st0").setFrame(0, frames[0][this.selectedIndex]);
            ready.getChild("st10").getChildAt(1).getChild("st0").setFrame(0, frames[1][this.selectedIndex]);
            ready.getChild("st7").resetFrame();
            ready.getChild("st10").resetFrame();
            ready.getChild("st4").setFrame(0, frames[2][this.selectedIndex]);
            ready.getChild("ta0").setText(this.getString(frames[3][this.selectedIndex]));
            if(Game.getInstance().playerCount == 1) {
                // One player: st11..st14 show the next four entries modulo 5. Example:
                // selectedIndex 3 gives st11=4, st12=0 (3+2-5), st13=1, st14=2.
                for(int i = 1; i < 5; ++i) {
                    if(this.selectedIndex + i < 5) {
                        ready.getChild("st" + (10 + i)).setFrame(0, frames[0][this.selectedIndex + i]);
                    } else {
                        ready.getChild("st" + (10 + i)).setFrame(0, frames[0][this.selectedIndex + i - 5]);
                    }
                }
            } else {
                // Two or more players: four entries, with st11=+1, st12=+2, st13=-2, st14=-1
                // modulo 4. Since +2 and -2 coincide modulo 4, st12 and st13 always show the same
                // entry; example: index 3 gives st11=0, st12=1, st13=1, st14=2.
                if(this.selectedIndex + 1 < 4) {
                    ready.getChild("st11").setFrame(0, frames[0][this.selectedIndex + 1]);
                } else {
                    ready.getChild("st11").setFrame(0, frames[0][this.selectedIndex - 3]);
                }

                if(this.selectedIndex + 2 < 4) {
                    ready.getChild("st12").setFrame(0, frames[0][this.selectedIndex + 2]);
                } else {
                    ready.getChild("st12").setFrame(0, frames[0][this.selectedIndex - 2]);
                }

                if(this.selectedIndex - 2 >= 0) {
                    ready.getChild("st13").setFrame(0, frames[0][this.selectedIndex - 2]);
                } else {
                    ready.getChild("st13").setFrame(0, frames[0][this.selectedIndex + 2]);
                }

                if(this.selectedIndex - 1 >= 0) {
                    ready.getChild("st14").setFrame(0, frames[0][this.selectedIndex - 1]);
                } else {
                    ready.getChild("st14").setFrame(0, frames[0][this.selectedIndex + 3]);
                }
            }
        } else if(this.isSet(32832) && !((Widget)this.getWidget("mb")).selected) {
            ++this.selectedIndex;
            // Same bound as the decrement wrap: 4 with one player, 3 otherwise; going past it
            // returns to entry 0.
            int maxIndex = Game.getInstance().playerCount == 1 ? frames[1].length - 1 : frames[1].length - 2;
            if(this.selectedIndex > maxIndex) {
                this.selectedIndex = 0;
            }

            ElementGroup ready = this.getWidget("ready");
            ready.getChild("st10").getChildAt(0).getChild("st0").setFrame(0, frames[0][this.selectedIndex]);
            ready.getChild("st10").getChildAt(1).getChild("st0").setFrame(0, frames[1][this.selectedIndex]);
            ready.getChild("st7").resetFrame();
            ready.getChild("st10").resetFrame();
            ready.getChild("st4").setFrame(0, frames[2][this.selectedIndex]);
            ready.getChild("ta0").setText(this.getString(frames[3][this.selectedIndex]));
            if(Game.getInstance().playerCount == 1) {
                for(int i = 1; i < 5; ++i) {
                    if(this.selectedIndex + i < 5) {
                        ready.getChild("st" + (10 + i)).setFrame(0, frames[0][this.selectedIndex + i]);
                    } else {
                        ready.getChild("st" + (10 + i)).setFrame(0, frames[0][this.selectedIndex + i - 5]);
                    }
                }
            } else {
                if(this.selectedIndex + 1 < 4) {
                    ready.getChild("st11").setFrame(0, frames[0][this.selectedIndex + 1]);
                } else {
                    ready.getChild("st11").setFrame(0, frames[0][this.selectedIndex - 3]);
                }

                if(this.selectedIndex + 2 < 4) {
                    ready.getChild("st12").setFrame(0, frames[0][this.selectedIndex + 2]);
                } else {
                    ready.getChild("st12").setFrame(0, frames[0][this.selectedIndex - 2]);
                }

                if(this.selectedIndex - 2 >= 0) {
                    ready.getChild("st13").setFrame(0, frames[0][this.selectedIndex - 2]);
                } else {
                    ready.getChild("st13").setFrame(0, frames[0][this.selectedIndex + 2]);
                }

                if(this.selectedIndex - 1 >= 0) {
                    ready.getChild("st14").setFrame(0, frames[0][this.selectedIndex - 1]);
                } else {
                    ready.getChild("st14").setFrame(0, frames[0][this.selectedIndex + 3]);
                }
            }
        } else if(this.isSet(786432) && !((Widget)this.getWidget("mb")).selected) {
            // Closes the ready screen with a code picked by choice (1 gives 12, 2 gives 13, 3
            // gives 23); any other choice value does nothing.
            if(this.choice == 1) {
                this.closeReadyScreen((byte)12);
            } else if(this.choice == 2) {
                this.closeReadyScreen((byte)13);
            } else if(this.choice == 3) {
                this.closeReadyScreen((byte)23);
            }
        } else if(this.isSet(196640)) {
            // With the menu box open, confirm only dismisses it and refreshes the gold label from
            // the catalog.
            if(((Widget)this.getWidget("mb")).selected) {
                this.closeMenu();
                this.setGoldLabel(Game.getInstance().catalog.gold);
            } else {
                switch(this.selectedIndex) {
                    case 0:
                        // Entry 0 hides the ready group and shows the dialog carousel first. With
                        // catalog entry 0 unlocked and more than one player it closes with 100;
                        // otherwise choice 1 or 2 goes to state 11, choice 3 to state 16, and any
                        // other choice leaves the carousel up.
                        this.setGroupVisible("ready", false);
                        this.showCarousel(this.dialog);
                        if(Game.getInstance().catalog.isUnlocked(0) && Game.getInstance().playerCount != 1) {
                            this.closeReadyScreen((byte)100);
                            break;
                        }
                        if(this.choice != 1 && this.choice != 2) {
                            if(this.choice == 3) {
                                Game.getInstance().setState((byte)16);
                            }
                            break;
                        }
                        Game.getInstance().setState((byte)11);
                        break;
                    case 1:
                        // Entries 1 and 2 both capture the catalog's current index before closing,
                        // with codes 8 and 10.
                        this.mode3 = Game.getInstance().catalog.currentIndex;
                        this.closeReadyScreen((byte)8);
                        break;
                    case 2:
                        this.mode3 = Game.getInstance().catalog.currentIndex;
                        this.closeReadyScreen((byte)10);
                        break;
                    case 3:
                        // Entry 3 needs catalog entry 0 unlocked; otherwise it opens the menu box
                        // with string 248 in type 0 instead of leaving the screen.
                        if(Game.getInstance().catalog.isUnlocked(0)) {
                            this.closeReadyScreen((byte)15);
                            break;
                        }
                        this.showMenu(this.getString(248), (byte)0);
                        break;
                    case 4:
                        this.closeReadyScreen((byte)101);
                        break;
                    default:
                        break;
                }
            }
        }

        // Runs after every branch, including frames with no input, so the camera follows
        // cameraDistance and cameraAngle each call.
        this.camera.setDistance((float)this.cameraDistance);
        this.camera.setHeight(this.cameraAngle * FixedMath.sin(this.cameraDistance));
    }

    /**
     * Three buttons, indices 0..2; ta0 always shows string 103 + index, so index 0 shows 103 and
     * index 2 shows 105.
     */
    private void handleGameMenuInput() {
        ElementGroup gameMenu = this.getWidget("gameMenu");
        if(this.isSet(16400)) {
            --this.selectedIndex;
            if(this.selectedIndex < 0) {
                this.selectedIndex = 2;
            }

            this.selectButton("gameMenu", (int)this.selectedIndex);
            gameMenu.getChild("ta0").setText(this.getString(103 + this.selectedIndex));
            return;
        }
        if(this.isSet(32832)) {
            ++this.selectedIndex;
            if(this.selectedIndex == 3) {
                this.selectedIndex = 0;
            }

            this.selectButton("gameMenu", (int)this.selectedIndex);
            gameMenu.getChild("ta0").setText(this.getString(103 + this.selectedIndex));
            return;
        }
        // Mask 4100 jumps to the other end: from 0 to 2, and from 1 or 2 to 0.
        if(this.isSet(4100)) {
            if(this.selectedIndex == 0) {
                this.selectedIndex = 2;
            } else {
                this.selectedIndex = 0;
            }

            this.selectButton("gameMenu", (int)this.selectedIndex);
            gameMenu.getChild("ta0").setText(this.getString(103 + this.selectedIndex));
            return;
        }
        // Mask 8448 mirrors it: from 2 to 0, and from 0 or 1 to 2.
        if(this.isSet(8448)) {
            if(this.selectedIndex == 2) {
                this.selectedIndex = 0;
            } else {
                this.selectedIndex = 2;
            }

            this.selectButton("gameMenu", (int)this.selectedIndex);
            gameMenu.getChild("ta0").setText(this.getString(103 + this.selectedIndex));
            return;
        }
        // Closing with code 1 also clears a pending purchase: if dirty is set, the flag drops and
        // the catalog is reset.
        if(this.isSet(786432)) {
            this.closeGameMenu((byte)1);
            if(this.dirty) {
                this.dirty = false;
                Game.getInstance().catalog.reset();
                return;
            }
        } else if(this.isSet(196640)) {
            // Buttons 0 and 2 both close with code 8 and capture the current catalog index; they
            // differ only in the choice value left behind (-1 or -2).
            switch(this.selectedIndex) {
                case 0:
                    this.choice = -1;
                    this.mode3 = Game.getInstance().catalog.currentIndex;
                    this.closeGameMenu((byte)8);
                    return;
                case 1:
                    this.closeGameMenu((byte)9);
                    return;
                case 2:
                    this.choice = -2;
                    this.mode3 = Game.getInstance().catalog.currentIndex;
                    this.closeGameMenu((byte)8);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Steps by two, so from index 0 or 2 only those two are reached; ta0 shows string 94 + index/2
     * (index 0 gives 94, index 2 gives 95).
     */
    private void handleGameMenuPaged() {
        ElementGroup gameMenu = this.getWidget("gameMenu");
        if(this.isSet(20500)) {
            // From 0, subtracting 2 gives -2, which wraps to 2.
            this.selectedIndex -= 2;
            if(this.selectedIndex < 0) {
                this.selectedIndex = 2;
            }

            this.selectButton("gameMenu", (int)this.selectedIndex);
            gameMenu.getChild("ta0").setText(this.getString(94 + (this.selectedIndex >> 1)));
            return;
        }
        if(this.isSet(41280)) {
            // From 2, adding 2 gives 4, which wraps to 0.
            this.selectedIndex += 2;
            if(this.selectedIndex > 2) {
                this.selectedIndex = 0;
            }

            this.selectButton("gameMenu", (int)this.selectedIndex);
            gameMenu.getChild("ta0").setText(this.getString(94 + (this.selectedIndex >> 1)));
            return;
        }
        if(this.isSet(786432)) {
            // Close code 14 when choice is positive, else 1; a dirty catalog is reset in either
            // case.
            if(this.choice > 0) {
                this.closeGameMenu((byte)14);
            } else {
                this.closeGameMenu((byte)1);
            }

            if(this.dirty) {
                this.dirty = false;
                Game.getInstance().catalog.reset();
                return;
            }
        } else if(this.isSet(196640)) {
            // Index 0 closes with 16 and index 2 with 17; index 1 is ignored here.
            switch(this.selectedIndex) {
                case 0:
                    this.closeGameMenu((byte)16);
                    return;
                case 2:
                    this.closeGameMenu((byte)17);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The grid shows 20 catalog entries in rows of five. Single steps move the selection by one,
     * the second pair of masks by a row of five; scrollOffset then moves by whole rows until the
     * selection lies in [scrollOffset, scrollOffset + 20).
     */
    private void handleToolInput() {
        ElementGroup tool = this.getWidget("tool");
        if(this.isSet(16400)) {
            // With the menu box open, this mask moves its highlight to button 0 instead of the
            // grid.
            if(((Widget)this.getWidget("mb")).selected) {
                this.selectButton("mb", 0);
                return;
            }
            --this.selectedIndex;
            if(this.selectedIndex < 0) {
                // Wraps from the first catalog entry to the last (count - 1).
                this.selectedIndex = (byte)(Game.getInstance().catalog.count - 1);
            }

            // scroll the visible page until the selection is inside it
            while(this.selectedIndex - this.scrollOffset >= this.initialDelay || this.selectedIndex < this.scrollOffset) {
                // Scrolling back past zero jumps to the last page start, (catalog.rowCount() - 4)
                // * 5. Example: if rowCount() returns 6, the offset becomes 10.
                this.scrollOffset -= this.rowCount;
                if(this.scrollOffset < 0) {
                    this.scrollOffset = (Game.getInstance().catalog.rowCount() - this.cursorType) * this.rowCount;
                }
            }

            // Cell st(i) shows column 8 of entry scrollOffset + i - 4, so st4..st23 cover the 20
            // visible entries.
            for(int i = 4; i < this.slotLimit; ++i) {
                tool.getChild("st" + i).setFrame(0, Game.getInstance().catalog.getValue(this.scrollOffset + i - 4, 8));
            }

            // The side panel is rebuilt from column 0 of the selected entry; the grid highlight
            // uses the on-page position, 0..19.
            this.fillToolPanel(Game.getInstance().catalog.getValue(this.selectedIndex, 0), (byte)3);
            this.selectButton("tool", this.selectedIndex - this.scrollOffset);
            ((ScrollBar)tool.getChild("sb0")).position = this.scrollOffset / 5;
            return;
        }
        if(this.isSet(32832)) {
            if(((Widget)this.getWidget("mb")).selected) {
                // With the menu box open, this mask moves its highlight to button 1.
                this.selectButton("mb", 1);
                return;
            }
            ++this.selectedIndex;
            if(this.selectedIndex == Game.getInstance().catalog.count) {
                this.selectedIndex = 0;
            }

            while(this.selectedIndex - this.scrollOffset >= this.initialDelay || this.selectedIndex < this.scrollOffset) {
                // Scrolls forward one row at a time and returns to 0 once the offset reaches
                // count. Example: count 23, offset 0, selection 22: 22 >= 20, so offset becomes 5
                // and 17 is in range.
                this.scrollOffset += this.rowCount;
                if(this.scrollOffset >= Game.getInstance().catalog.count) {
                    this.scrollOffset = 0;
                }
            }

            for(int i = 4; i < this.slotLimit; ++i) {
                tool.getChild("st" + i).setFrame(0, Game.getInstance().catalog.getValue(this.scrollOffset + i - 4, 8));
            }

            this.fillToolPanel(Game.getInstance().catalog.getValue(this.selectedIndex, 0), (byte)3);
            this.selectButton("tool", this.selectedIndex - this.scrollOffset);
            ((ScrollBar)tool.getChild("sb0")).position = this.scrollOffset / 5;
            return;
        }
        if(this.isSet(4100) && !((Widget)this.getWidget("mb")).selected) {
            // Moves up one row; negative results wrap by adding count. Example: count 23, index 2
            // gives -3, then 20.
            this.selectedIndex -= 5;
            if(this.selectedIndex < 0) {
                this.selectedIndex += Game.getInstance().catalog.count;
            }

            while(this.selectedIndex - this.scrollOffset >= this.initialDelay || this.selectedIndex < this.scrollOffset) {
                this.scrollOffset -= this.rowCount;
                if(this.scrollOffset < 0) {
                    this.scrollOffset = (Game.getInstance().catalog.rowCount() - this.cursorType) * this.rowCount;
                }
            }

            for(int i = 4; i < this.slotLimit; ++i) {
                tool.getChild("st" + i).setFrame(0, Game.getInstance().catalog.getValue(this.scrollOffset + i - 4, 8));
            }

            this.fillToolPanel(Game.getInstance().catalog.getValue(this.selectedIndex, 0), (byte)3);
            this.selectButton("tool", this.selectedIndex - this.scrollOffset);
            ((ScrollBar)tool.getChild("sb0")).position = this.scrollOffset / 5;
            return;
        }
        if(this.isSet(8448) && !((Widget)this.getWidget("mb")).selected) {
            // Moves down one row; results past the end wrap by subtracting count. Example: count
            // 23, index 21 gives 26, then 3.
            this.selectedIndex += 5;
            if(this.selectedIndex >= Game.getInstance().catalog.count) {
                this.selectedIndex -= Game.getInstance().catalog.count;
            }

            while(this.selectedIndex - this.scrollOffset >= this.initialDelay || this.selectedIndex < this.scrollOffset) {
                this.scrollOffset += this.rowCount;
                if(this.scrollOffset >= Game.getInstance().catalog.count) {
                    this.scrollOffset = 0;
                }
            }

            for(int i = 4; i < this.slotLimit; ++i) {
                tool.getChild("st" + i).setFrame(0, Game.getInstance().catalog.getValue(this.scrollOffset + i - 4, 8));
            }

            this.fillToolPanel(Game.getInstance().catalog.getValue(this.selectedIndex, 0), (byte)3);
            this.selectButton("tool", this.selectedIndex - this.scrollOffset);
            ((ScrollBar)tool.getChild("sb0")).position = this.scrollOffset / 5;
            return;
        }
        // Dismisses the menu box if open, otherwise closes the tool screen with code 7.
        if(this.isSet(786432)) {
            if(((Widget)this.getWidget("mb")).selected) {
                this.closeMenu();
                return;
            }
            this.closeToolScreen((byte)7);
            return;
        }
        if(this.isSet(131072)) {
            if(((Widget)this.getWidget("mb")).selected) {
                // A confirmed purchase sets gold to column 9 of the entry times 100 / 3 with
                // integer division (30 gives 1000, 10 gives 333), makes that entry current,
                // repaints label, cells and panel, and sets dirty so closing the game menu resets
                // the catalog.
                if(this.isConfirmed()) {
                    this.closeMenu();
                    Game.getInstance().catalog.setGold(Game.getInstance().catalog.getValue(this.selectedIndex, 9) * 100 / 3);
                    Game.getInstance().catalog.setCurrentIndex(this.selectedIndex);
                    this.setGoldLabel(Game.getInstance().catalog.gold);
                    for(int i = 4; i < this.slotLimit; ++i) {
                        tool.getChild("st" + i).setFrame(0, Game.getInstance().catalog.getValue(this.scrollOffset + i - 4, 8));
                    }

                    this.fillToolPanel(Game.getInstance().catalog.getValue(this.selectedIndex, 0), (byte)3);
                    this.dirty = true;
                    return;
                }
                this.closeMenu();
                return;
            }
            // With the box closed, a confirm prompt opens only for entries whose column 0 is not
            // -1; it formats string 136 with the entry name from column 1.
            if(Game.getInstance().catalog.getValue(this.selectedIndex, 0) != -1) {
                this.showMenu(this.formatString(136, this.getString(Game.getInstance().catalog.getValue(this.selectedIndex, 1))), (byte)1);
            }
        }
    }

    private void toggleSmsInfo() {
        // Cycles 0 to 1, 1 to 2, 2 to 1; mode 1 opens the detail view and mode 2 closes it.
        this.smsInfoMode = (byte)(this.smsInfoMode % 2 + 1);
        if(this.smsInfoMode == 1) {
            this.getWidget("tool").getChild("st31").setCaption("\u63090\u952e\u5173\u95ed");
            // The tool grid cursor is kept here because the detail view reuses selectedIndex from
            // 0.
            this.savedToolIndex = this.selectedIndex;
            short toolType = this.cheatObservMap[this.savedToolIndex][2];
            short category = this.cheatObservMap[this.savedToolIndex][3];
            byte matchCount = 0;
            this.cursor = null;
            short[][] cars = Game.getInstance().carTable;
            // Two passes over carTable, one counting and one filling, so cursor is sized exactly.
            // Category 4 matches cars whose column 2 + 17 equals the tool type and whose column 3
            // is 0; category 5 needs column 4 equal to 5 instead. Other categories leave cursor
            // null.
            if(category == 4) {
                for(int i = 0; i < cars.length; ++i) {
                    if(cars[i][2] + 17 == toolType && cars[i][3] == 0) {
                        ++matchCount;
                    }
                }

                this.cursor = new short[matchCount];
                byte index = 0;
                for(int i = 0; i < cars.length; ++i) {
                    if(cars[i][2] + 17 == toolType && cars[i][3] == 0) {
                        this.cursor[index] = cars[i][0];
                        ++index;
                    }
                }
            } else if(category == 5) {
                for(int i = 0; i < cars.length; ++i) {
                    if(cars[i][2] + 17 == toolType && cars[i][4] == 5) {
                        ++matchCount;
                    }
                }

                this.cursor = new short[matchCount];
                byte index = 0;
                for(int i = 0; i < cars.length; ++i) {
                    if(cars[i][2] + 17 == toolType && cars[i][4] == 5) {
                        this.cursor[index] = cars[i][0];
                        ++index;
                    }
                }
            }

            // Category 4 picks a color by column 4 - 5, so column 4 values 5..9 map onto these
            // five entries; category 5 always takes the last one.
            int[] colors = new int[]{13746341, 11700304, 14576136, 16432640, 16773376};
            this.selectedIndex = 0;
            ElementGroup smsInfo = this.getWidget("smsinf");

            // Fills the first three rows: frame from car column 8, a fixed base color, the table
            // colors, and the car name from column 1.
            for(int i = 0; i < 3; ++i) {
                smsInfo.getChild("st" + (i + 4)).setFrame(0, cars[this.cursor[i]][8]);
                ((Button)smsInfo.getChild("bt" + i)).setColor(14, 14, 14);
                if(category == 4) {
                    ((Button)smsInfo.getChild("bt" + i)).color2 = colors[cars[this.cursor[i]][4] - 5];
                    smsInfo.getChild("bt" + i).color = colors[cars[this.cursor[i]][4] - 5];
                } else if(category == 5) {
                    ((Button)smsInfo.getChild("bt" + i)).color2 = colors[4];
                    smsInfo.getChild("bt" + i).color = colors[4];
                }

                smsInfo.getChild("bt" + i).setCaption(this.getString(cars[this.cursor[i]][1]));
            }

            // scrollOffset is shared with the tool grid and restarts at 0 for the detail list.
            this.scrollOffset = 0;
            String text = null;
            if(category == 4) {
                smsInfo.getChild("ta0").color = colors[cars[this.cursor[this.selectedIndex]][4] - 5];
                // Category 4 text joins the car name, string 85 formatted with type name 17 +
                // column 2, and string 86 with column 4 - 4; example: column 4 value 7 gives 3.
                text = this.getString(cars[this.cursor[this.selectedIndex]][1]) + "%cg" + this.formatString(85, this.getString(17 + cars[this.cursor[this.selectedIndex]][2])) + "%c" + "\\" + this.formatNumber(86, cars[this.cursor[this.selectedIndex]][4] - 4);
            } else if(category == 5) {
                smsInfo.getChild("ta0").color = colors[4];
                String stats = null;
                // Category 5 stats depend on car column 3: 1 uses strings 83 and 81, 2 uses 82 and
                // 81, 3 uses 84 and 87, each formatting columns 7 and 6.
                switch(cars[this.cursor[this.selectedIndex]][3]) {
                    case 1:
                        stats = "%cg" + this.formatNumber(83, cars[this.cursor[this.selectedIndex]][7]) + "%c\\%cg" + this.formatNumber(81, cars[this.cursor[this.selectedIndex]][6]) + "%c";
                        break;
                    case 2:
                        stats = "%cg" + this.formatNumber(82, cars[this.cursor[this.selectedIndex]][7]) + "%c\\%cg" + this.formatNumber(81, cars[this.cursor[this.selectedIndex]][6]) + "%c";
                        break;
                    case 3:
                        stats = "%cg" + this.formatNumber(84, cars[this.cursor[this.selectedIndex]][7]) + "%c\\%cg" + this.formatNumber(87, cars[this.cursor[this.selectedIndex]][6]) + "%c";
                        break;
                    default:
                        break;
                }

                text = this.getString(cars[this.cursor[this.selectedIndex]][1]) + "%cg" + this.formatString(85, this.getString(17 + cars[this.cursor[this.selectedIndex]][2])) + "%c" + "\\" + stats;
            }

            smsInfo.getChild("ta0").setCaption(text);
            ((ScrollBar)this.getWidget("g21").getChild("sb0")).setCount(this.cursor.length);
            ((ScrollBar)this.getWidget("g21").getChild("sb0")).position = this.selectedIndex;
            // Highlights the first row; the g21 scroll bar is sized to the match count and placed
            // at 0.
            this.selectButton("smsinf", (int)this.selectedIndex);
        } else {
            // Closing restores the tool grid cursor and puts caption string 262 back on st31.
            this.selectedIndex = this.savedToolIndex;
            this.getWidget("tool").getChild("st31").setCaption(this.getString(262));
        }

        // The detail group's visibility is set from the inverse of its own selected flag.
        this.setGroupVisible("smsinf", !((Widget)this.getWidget("smsinf")).selected);
    }
}
