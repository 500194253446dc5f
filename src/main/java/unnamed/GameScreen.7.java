/*
 * Builds the game's menu screens on top of BaseScreen by filling named widget trees from data held
 * by the RaceGame singleton. Each show method fills one tree (ready, gameMenu, garage, MRcd, TRcd,
 * trophy) and makes it visible. Each hide method hides its tree, undoes whatever extra state its
 * screen changed, then hands the next state to setMenuState. The selected index and scrollOffset
 * are shared by every list screen, and the techo fields carry the upgrade list's filter and
 * results into the panel fillers. The ready and garage screens add menuPanel and a car to the 3D
 * scene, and their hide methods must take them out again.
 */
package unnamed;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen {

    /**
     * Index of the highlighted entry, passed to selectTab; it also picks the row of
     * mrValues/mrCounts on the MR card and is added to scrollOffset on the trophy screen.
     * showGarage and refreshUpgradeList reset it to 0.
     */
    private byte selected;
    public byte worldIndex;
    public byte currentState;
    public byte level;
    public byte speed;
    public byte selectRat;
    /**
     * Built anew on every showGarage call, so stats and price always come from a fresh model in
     * mode 0.
     */
    private CarModel garageCar;
    /**
     * Added to the scene by showReady and showGarage and removed by hideReady and hideGarage, so
     * those calls must come in pairs.
     */
    private MessageBox menuPanel;
    /**
     * Released by hideCover so the image can be collected once the cover is gone.
     */
    private Image coverImage;
    /**
     * Length of techoItemIds stored as a byte, so it is meaningful only for lists of up to 127
     * items; 0 when the filter returned null.
     */
    private byte techoItemCount;
    /**
     * techoFilter and techoCategory are the two arguments refreshUpgradeList passes to
     * filterItems; a category above 0 also selects fillUpPanel instead of showUpgradeInfo.
     */
    private byte techoFilter;
    private byte techoCategory;
    private short[] techoItemIds;
    /**
     * Index of the first list entry shown in slot 0; list screens add the slot index to it to find
     * the entry.
     */
    private int scrollOffset;
    private byte prevState;
    /**
     * showReady copies entries 0 to 3 into st9 to st12, in order.
     */
    private short[] mrTrackTable = {169, 168, 173, 167, 14};
    public int frameCounter = 0;

    private void showReady() {
        Widget widget = this.findWidget("ready");

        // Values run backwards: st4 gets 144, st5 143, st6 142, st7 141.
        for (int i = 4; i < 8; ++i) {
            widget.findChild("st" + i).setValue(0, 141 + (7 - i));
        }

        // Only configVersion 1 overrides st8 and st13; other versions keep whatever those widgets
        // already hold.
        if (RaceGame.getInstance().configVersion == 1) {
            widget.findChild("st8").setValue(0, 145);
            widget.findChild("st13").setValue(0, 14);
        }

        // i - 9 maps st9..st12 onto table entries 0..3, so st9 gets 169 and st12 gets 167.
        for (int i = 9; i < 13; ++i) {
            widget.findChild("st" + i).setValue(0, this.mrTrackTable[i - 9]);
        }

        widget.findChild("ta0").color = 12423528;
        widget.findChild("ta0").setLabel(this.getText(106));
        // The same 94 - offset form appears in showGarage and showTrCard; for a car offset of 2
        // the widget gets 92.
        this.setWidgetValue(widget.findChild("st2").getChild(0), 94 - RaceGame.getInstance().saveData.getCar().offset);
        this.selectTab("ready", this.selected);
        this.setBarSize((short)30, (short)270);
        this.setLevelValue(193);
        this.setBarLevel(72);
        this.setPanelVisible(true);
        this.setGroupVisible(true);
        SaveData saveData = RaceGame.getInstance().saveData;
        Car car = saveData.getCar();
        // The car is geared, placed at z = -2.5, updated and prepared before effectData attaches
        // it, so it is attached already in place.
        car.applyGear();
        car.node.position.set(0.0F, 0.0F, -2.5F);
        car.node.update();
        car.prepare();
        // hideReady reverses these three steps: it detaches the car, removes menuPanel and hides
        // effect layer 0.
        this.addNode(this.menuPanel);
        RaceGame.getInstance().effectData.attach(car);
        RaceGame.getInstance().effectData.setVisibleLayer((byte)0, -1, true);
        this.setWidgetVisible("ready", true);
    }

    private void showGameMenu3() {
        Widget widget = this.findWidget("gameMenu");
        widget.findChild("bt0").visible = true;
        // Both bt0 and bt3 get the same layout: child 0 takes one value each on st1 and st3, and
        // child 1 takes two values on st1 (slots 0 and 1) plus one on st3.
        widget.findChild("bt0").getChild(0).findChild("st1").setValue(0, 152);
        widget.findChild("bt0").getChild(0).findChild("st3").setValue(0, 172);
        widget.findChild("bt0").getChild(1).findChild("st1").setValue(0, 158);
        widget.findChild("bt0").getChild(1).findChild("st1").setValue(1, 152);
        widget.findChild("bt0").getChild(1).findChild("st3").setValue(0, 175);
        widget.findChild("bt3").visible = true;
        widget.findChild("bt3").getChild(0).findChild("st1").setValue(0, 151);
        widget.findChild("bt3").getChild(0).findChild("st3").setValue(0, 171);
        widget.findChild("bt3").getChild(1).findChild("st1").setValue(0, 157);
        widget.findChild("bt3").getChild(1).findChild("st1").setValue(1, 151);
        widget.findChild("bt3").getChild(1).findChild("st3").setValue(0, 174);

        widget.findChild("ta0").color = 12423528;
        widget.findChild("ta0").setLabel(this.getText(94));
        widget.findChild("st2").setValue(0, 224);
        widget.findChild("st2").visible = true;
        // worldIndex counts down from 226, so world 0 shows 226 and world 1 shows 225.
        widget.findChild("st1").setValue(0, 226 - this.worldIndex);
        widget.findChild("st1").visible = true;
        // Highlight stays off while this menu is open; hideGameMenu turns it back on and hides bt0
        // to bt5 and st2 again.
        this.setHighlight(false);
        this.setLevelValue(182);
        this.setBarLevel(72);
        this.setTimerValue(68);
        this.setHudVisible(true);
        this.setWidgetVisible("gameMenu", true);

        // The tab is selected only after the widget is visible, with the current selected index
        // kept from before.
        this.selectTab("gameMenu", this.selected);
    }

    private void showGarage() {
        Widget widget = this.findWidget("garage");
        widget.findChild("st21").visible = true;
        this.setHighlight(false);
        // Resetting selected here makes the new CarModel start in mode 0.
        this.selected = 0;
        this.garageCar = new CarModel();
        this.garageCar.setMode(this.selected);
        this.garageCar.node.position.set(0.0F, 0.0F, -2.5F);
        this.garageCar.node.update();
        this.garageCar.prepare();
        // menuPanel gets a single row of three labels.
        String[][] items = new String[][]{{
            RaceGame.getInstance().getString(163),
            RaceGame.getInstance().getString(164),
            RaceGame.getInstance().getString(165)
        }};
        this.menuPanel.setItems(items, 68);
        this.addNode(this.menuPanel);
        RaceGame.getInstance().effectData.attach(this.garageCar);
        RaceGame.getInstance().effectData.setVisibleLayer((byte)0, -1, true);
        // Each gauge's maxValue is set before its value, so the stat is shown against a fixed
        // scale (500, 250, 40, 250).
        this.setWidgetValue(widget.findChild("st2").getChild(0), 94 - this.garageCar.offset);
        ((Gauge)widget.findChild("gu0")).maxValue = 500;
        ((Gauge)widget.findChild("gu1")).maxValue = 250;
        ((Gauge)widget.findChild("gu2")).maxValue = 40;
        ((Gauge)widget.findChild("gu3")).maxValue = 250;
        ((Gauge)widget.findChild("gu0")).setValue(this.garageCar.getTopSpeed());
        ((Gauge)widget.findChild("gu1")).setValue(this.garageCar.getAcceleration());
        ((Gauge)widget.findChild("gu2")).setValue(this.garageCar.getHandling());
        ((Gauge)widget.findChild("gu3")).setValue(this.garageCar.getGrip());
        // The price is scaled and truncated to an int: price 1000 at scale 0.8 shows "800".
        widget.findChild("st24").setTextAt(26, (new StringBuffer()).append("").append((int)(this.garageCar.price * RaceGame.getInstance().saveData.getPriceScale())).toString(), 7, 9);

        // This loop also hides st21, overriding the visible flag set at the top of the method;
        // st22 to st24 are then shown.
        for (int i = 16; i < 22; ++i) {
            widget.findChild("st" + i).visible = false;
        }

        for (int i = 22; i < 25; ++i) {
            widget.findChild("st" + i).visible = true;
        }

        this.setMoneyText(RaceGame.getInstance().saveData.money);
        this.setBarSize((short)27, (short)270);
        // Garage view rectangle; hideGarage restores the same size and y but sets viewX to 53
        // instead of 33.
        this.viewX = 33;
        this.viewY = 80;
        this.viewWidth = 350;
        this.viewHeight = 204;
        this.setLevelValue(186);
        this.setBarLevel(27);
        this.setTimerValue(65);
        this.setPanelVisible(true);
        this.setGroupVisible(true);
        this.setWidgetVisible("garage", true);
    }

    private void showMrCard() {
        Widget widget = this.findWidget("MRcd");
        // Slot 0 of st11's child is set to -1 here, not to a car offset.
        this.setWidgetValue(widget.findChild("st11").getChild(0), -1);
        widget.findChild("st12").setValue(0, 109);

        // st7 to st9 show columns 1 to 3 of the selected MR row (i - 6); column 0 is not shown
        // here.
        for (int i = 7; i < 10; ++i) {
            widget.findChild("st" + i).color = 12423528;
            widget.findChild("st" + i).setText(this.getFormatted(169, RaceGame.getInstance().saveData.mrValues[this.selected][i - 6]));
        }

        // Two arguments for text 170: text 66 and the selected row's mrCounts value as a decimal
        // string.
        String[] array = new String[]{this.getText(66), (new StringBuffer()).append("").append(RaceGame.getInstance().saveData.mrCounts[this.selected]).toString()};
        widget.findChild("ta0").color = 12423528;
        widget.findChild("ta0").setText(this.formatText(170, array));
        this.setHighlight(false);
        this.setBarSize((short)78, (short)270);
        this.setLevelValue(189);
        this.setBarLevel(28);
        this.setHudVisible(false);
        this.setWidgetVisible("MRcd", true);
    }

    private void showTrCard() {
        Widget widget = this.findWidget("TRcd");
        this.setWidgetValue(widget.findChild("st6").getChild(0), 87);

        int i;
        // trValues[0] holds four blocks of n entries, where n = trackData[0].length: [i] and [i +
        // n] are formatted as times, [i + 2n] and [i + 3n] are offsets. With n = 3, track 1 reads
        // indices 1, 4, 7 and 10.
        for (i = 0; i < RaceGame.getInstance().trackData[0].length; ++i) {
            widget.findChild("st" + (i + 1)).visible = true;
            Widget widget2 = widget.findChild("st" + (i + 1)).getChild(0);
            // Row labels count down from 73: row 0 shows 73, row 1 shows 72.
            widget2.findChild("st1").setValue(0, 73 - i);
            widget2.findChild("st3").setTextAt(289, this.formatTime(RaceGame.getInstance().saveData.trValues[0][i]), 10, 13);
            int j;
            // -1 marks an empty offset and is passed through unchanged; any other value j is shown
            // as 94 - j, so 5 becomes 89.
            if ((j = RaceGame.getInstance().saveData.trValues[0][i + RaceGame.getInstance().trackData[0].length * 2]) != -1) {
                widget2.findChild("st4").setValue(0, 94 - j);
            } else {
                widget2.findChild("st4").setValue(0, j);
            }

            widget2.findChild("st7").setTextAt(289, this.formatTime(RaceGame.getInstance().saveData.trValues[0][i + RaceGame.getInstance().trackData[0].length]), 10, 13);
            if ((j = RaceGame.getInstance().saveData.trValues[0][i + RaceGame.getInstance().trackData[0].length * 3]) != -1) {
                widget2.findChild("st8").setValue(0, 94 - j);
            } else {
                widget2.findChild("st8").setValue(0, j);
            }
        }

        // After the loop i equals n; with exactly three tracks the fourth row widget, st4, is
        // hidden, so the tree must hold at least n + 1 rows.
        if (i == 3) {
            widget.findChild("st" + (i + 1)).visible = false;
        }

        this.setHighlight(false);
        this.setLevelValue(188);
        this.setBarLevel(30);
        this.setHudVisible(false);
        this.setWidgetVisible("TRcd", true);
    }

    private void showTrophy() {
        InputState inputState = InputState.getInstance();
        // The list always reopens at its top, while selected keeps its previous value.
        this.scrollOffset = 0;
        Widget widget = this.findWidget("trophy");
        SpinnerWidget spinnerWidget = (SpinnerWidget)widget.findChild("sb0");
        spinnerWidget.index = 0;
        ((ListBox)widget.findChild("sb0")).setCount(inputState.trophyRows.length - 5);
        widget.findChild("ta0").color = 12423528;
        // Row layout used here: [0] name text, [1] description text offset from 205, [2]
        // description argument, [3] value scaled by 100, [4] reward argument. A done trophy wraps
        // the value as "%cg…%c", an open one as "%cr…%c"; row[3] = 5 gives "%cg500%c". Only that
        // marker letter differs.
        if (inputState.trophyDone[this.scrollOffset + this.selected] == 1) {
            widget.findChild("ta0").setLabel((new StringBuffer()).append(this.getFormatted(205 + inputState.trophyRows[this.scrollOffset + this.selected][1], inputState.trophyRows[this.scrollOffset + this.selected][2])).append("\\").append(this.formatText(224, (new StringBuffer()).append("%cg").append(inputState.trophyRows[this.scrollOffset + this.selected][3] * 100).append("%c").toString())).toString());
        } else {
            widget.findChild("ta0").setLabel((new StringBuffer()).append(this.getFormatted(205 + inputState.trophyRows[this.scrollOffset + this.selected][1], inputState.trophyRows[this.scrollOffset + this.selected][2])).append("\\").append(this.formatText(224, (new StringBuffer()).append("%cr").append(inputState.trophyRows[this.scrollOffset + this.selected][3] * 100).append("%c").toString())).toString());
        }

        // Both scores are divided by 10 with integer division: 1234 achieved of 2000 shows
        // "123/200".
        widget.findChild("st10").setTextAt(13, (new StringBuffer()).append(inputState.getAchievedScore() / 10).append("/").append(inputState.getTotalScore() / 10).toString(), 12, 16);

        // Six slots, st1 to st6, show rows scrollOffset to scrollOffset + 5. A done row shows its
        // own name with icon value 356; an open row shows text 223 instead with value 355. Both
        // show the reward.
        for (int i = 0; i < 6; ++i) {
            Widget widget3 = widget.findChild("st" + (i + 1)).getChild(0);
            if (inputState.trophyDone[this.scrollOffset + i] == 1) {
                widget3.findChild("st0").setValue(0, 356);
                widget3.findChild("st1").color = 16776960;
                widget3.findChild("st1").setText(this.getText(inputState.trophyRows[this.scrollOffset + i][0]));
                widget3.findChild("st2").color = 16776960;
                widget3.findChild("st2").setText(this.getFormatted(222, inputState.trophyRows[this.scrollOffset + i][4]));
            } else {
                widget3.findChild("st0").setValue(0, 355);
                widget3.findChild("st1").color = 0;
                widget3.findChild("st1").setText(this.getText(223));
                widget3.findChild("st2").color = 0;
                widget3.findChild("st2").setText(this.getFormatted(222, inputState.trophyRows[this.scrollOffset + i][4]));
            }
        }

        this.setHighlight(false);
        this.selectTab("trophy", this.selected);
        this.setLevelValue(187);
        this.setBarLevel(55);
        this.setHudVisible(false);
        this.setWidgetVisible("trophy", true);
    }

    /**
     * Each hide method ends with setMenuState(b), so the next state is applied only after its
     * widget is hidden.
     */
    private void hideCover(byte b) {
        this.coverImage = null;
        this.setWidgetVisible("cover", false);
        this.setMenuState(b);
    }

    private void hideConfig(byte b) {
        this.setWidgetVisible("config", false);
        this.setMenuState(b);
    }

    private void hideHelp(byte b) {
        this.findWidget("help").findChild("st2").visible = false;
        this.setWidgetVisible("help", false);
        this.setMenuState(b);
    }

    private void hideGameMenu(byte b) {
        Widget widget = this.findWidget("gameMenu");

        for (int i = 0; i < 6; ++i) {
            widget.findChild("bt" + i).visible = false;
        }

        this.setHighlight(true);
        widget.findChild("st2").visible = false;
        this.setWidgetVisible("gameMenu", false);
        this.setMenuState(b);
    }

    private void hideArea(byte b) {
        this.setHighlight(true);
        this.setWidgetVisible("area", false);
        this.setMenuState(b);
    }

    private void hideCup(byte b) {
        this.setWidgetVisible("cup", false);
        this.setHighlight(true);
        this.setMenuState(b);
    }

    private void hideTrack(byte b) {
        this.setWidgetVisible("track", false);
        this.setHighlight(true);
        this.setMenuState(b);
    }

    private void hideFree(byte b) {
        this.setWidgetVisible("free", false);
        this.setMenuState(b);
    }

    private void hideReady(byte b) {
        this.setWidgetVisible("ready", false);

        SaveData saveData = RaceGame.getInstance().saveData;
        Car car = saveData.getCar();
        car.detach();
        this.removeNode(this.menuPanel);
        RaceGame.getInstance().effectData.setVisibleLayer((byte)0, -1, false);
        this.setMenuState(b);
    }

    private void hideGarage(byte b) {
        this.setWidgetVisible("garage", false);
        // Restores the HUD and highlight that the garage turned off; the garage car stays attached
        // to effectData, and only menuPanel and layer 0 are removed.
        this.setHudVisible(true);
        this.viewX = 53;
        this.viewY = 80;
        this.viewWidth = 350;
        this.viewHeight = 204;
        this.setHighlight(true);
        this.removeNode(this.menuPanel);
        RaceGame.getInstance().effectData.setVisibleLayer((byte)0, -1, false);
        this.setMenuState(b);
    }

    /**
     * Puts the tool panel back to its default: labels shown, ta0 hidden, slots 1 and 2 of st6, st7
     * and st24 set to -1 before clear(), and the timer set to 68 as on the game menu.
     */
    private void hideTool(byte b) {
        this.setHighlight(true);
        Widget widget = this.findWidget("tool");
        widget.findChild("st29").visible = true;
        widget.findChild("st30").visible = true;
        widget.findChild("st31").visible = true;
        widget.findChild("st33").visible = true;
        widget.findChild("ta0").visible = false;
        widget.findChild("st6").setValue(1, -1);
        widget.findChild("st6").setValue(2, -1);
        widget.findChild("st7").setValue(1, -1);
        widget.findChild("st7").setValue(2, -1);
        widget.findChild("st24").setValue(1, -1);
        widget.findChild("st24").setValue(2, -1);
        widget.findChild("st6").clear();
        widget.findChild("st7").clear();
        widget.findChild("st24").clear();
        this.setTimerValue(68);
        this.setWidgetVisible("tool", false);
        this.setMenuState(b);
    }

    private void hideUp(byte b) {
        this.setWidgetVisible("up", false);
        this.setTimerValue(68);
        this.setMenuState(b);
    }

    private void hideMrCard(byte b) {
        this.setWidgetVisible("MRcd", false);
        this.setMenuState(b);
    }

    private void hideTrCard(byte b) {
        this.setWidgetVisible("TRcd", false);
        this.setMenuState(b);
    }

    private void hideTrophy(byte b) {
        this.setWidgetVisible("trophy", false);
        this.setMenuState(b);
    }

    // Picks a tier from the cumulative weights, then a random tool of that tier; -1 if none.
    private short pickRandomItem(short[] weights) {
        // weights are cumulative thresholds tested against a roll from randomInt(100). With {50,
        // 80, 100} and a roll of 65, index 0 fails (65 ≥ 50) and index 1 matches, so the tier
        // searched is 1 + 2 = 3, matched against column 4 of toolData.
        int roll = this.randomInt(100);

        int i = 0;
        while (i < weights.length) {
            if (roll >= weights[i]) {
                ++i;
                continue;
            }

            // The first pass counts the tools of the chosen tier so that randomInt(count) can pick
            // one of them evenly; the second pass returns the target-th match in table order.
            int count = 0;
            for (int j = 0; j < RaceGame.getInstance().toolData.length; ++j) {
                if (RaceGame.getInstance().toolData[j][4] == i + 2) {
                    ++count;
                }
            }

            int target = this.randomInt(count);
            int idx = 0;
            for (short j = 0; j < RaceGame.getInstance().toolData.length; ++j) {
                if (RaceGame.getInstance().toolData[j][4] == i + 2) {
                    if (idx == target) {
                        return j;
                    }
                    ++idx;
                }
            }
            // Only the first tier whose threshold beats the roll is tried; if no tool returns from
            // it, or the roll reaches every threshold, the result is -1.
            break;
        }

        return -1;
    }

    private void refreshUpgradeList() {
        Widget widget = this.findWidget("up");
        // A new filter always starts the list at entry 0 with slot 0 selected.
        this.techoItemIds = null;
        this.techoItemIds = RaceGame.getInstance().saveData.filterItems(this.techoCategory, this.techoFilter);
        this.selected = 0;
        this.scrollOffset = 0;

        // A null result clears all five slots (st5 to st9) to -1, blanks the info with id -1 and
        // shows text 108 in ta0.
        if (this.techoItemIds == null) {
            this.techoItemCount = 0;

            for (int i = 0; i < 5; ++i) {
                widget.findChild("st" + (i + 5)).setValue(0, -1);
            }

            this.showUpgradeInfo((short) - 1);
            widget.findChild("ta0").color = 12423528;
            widget.findChild("ta0").setLabel(this.getText(108));
            this.selectTab("up", this.selected);
            return;
        }

        widget.findChild("ta0").setLabel(this.getText(0));
        // From here a non-null result is assumed non-empty, since both branches read
        // techoItemIds[selected] with selected = 0.
        this.techoItemCount = (byte) this.techoItemIds.length;
        int i;
        // For categories above 0, slot st5 takes column 8 straight from toolData, while later
        // slots take getUpgradeValue(id, 8) from the save data. At most five slots are filled, and
        // the rest are set to -1.
        if (this.techoCategory > 0) {
            for (i = 0, widget.findChild("st" + (5)).setValue(0, RaceGame.getInstance().toolData[this.techoItemIds[(0 + this.scrollOffset)]][8]), ++i; i < this.techoItemCount && i != (byte) 5; ++i) {
                widget.findChild("st" + (i + 5)).setValue(0, RaceGame.getInstance().saveData.getUpgradeValue(this.techoItemIds[i + this.scrollOffset], 8));
            }

            for (; i < 5; ++i) {
                widget.findChild("st" + (i + 5)).setValue(0, -1);
            }

            // Category lists use fillUpPanel and show st23; category 0 uses showUpgradeInfo and
            // hides st23.
            this.fillUpPanel(this.techoItemIds[this.selected]);
            widget.findChild("st23").visible = true;
        } else {
            for (i = 0; i < this.techoItemCount && i != (byte) 5; ++i) {
                widget.findChild("st" + (i + 5)).setValue(0, RaceGame.getInstance().saveData.getUpgradeValue(this.techoItemIds[i + this.scrollOffset], 8));

            }

            for (; i < 5; ++i) {
                widget.findChild("st" + (i + 5)).setValue(0, -1);
            }

            this.showUpgradeInfo(this.techoItemIds[this.selected]);
            widget.findChild("st23").visible = false;
        }

        this.selectTab("up", this.selected);
    }

    private void fillToolPanel(short toolId, byte mode) {
        Widget widget = this.findWidget("tool");
        widget.findChild("st29").visible = true;
        widget.findChild("st30").visible = true;
        widget.findChild("st31").visible = true;
        widget.findChild("st33").visible = true;
        widget.findChild("ta0").visible = false;
        // Every text field is blanked first, so an id of -1 leaves an empty panel and no field
        // keeps text from the last tool.
        widget.findChild("st29").setText(this.getText(0));
        widget.findChild("st30").setText(this.getText(0));
        widget.findChild("st31").setText(this.getText(0));
        widget.findChild("st32").setText(this.getText(0));
        widget.findChild("st33").setText(this.getText(0));
        widget.findChild("st34").setText(this.getText(0));
        if (toolId == -1) {
            return;
        }

        // Tool row layout used here: [1] name text, [2] car offset it fits, [3] type, [4] tier,
        // [6] and [7] stats, [9] base price.
        short[] tool = RaceGame.getInstance().toolData[toolId];
        widget.findChild("st29").color = 16777215;
        widget.findChild("st30").color = 16777215;
        widget.findChild("st31").color = 16777215;
        // The fit label gets one color when tool[2] equals the current car's offset and another
        // when it does not; its text is 17 + tool[2] wrapped by text 85.
        if (tool[2] == RaceGame.getInstance().saveData.getCar().offset) {
            widget.findChild("st33").color = 65280;
        } else {
            widget.findChild("st33").color = 16711680;
        }

        widget.findChild("st33").setText(this.formatText(85, this.getText(17 + tool[2])));
        // Five tier colors; type 0 expects tier values 5 to 9 and types 1 to 3 expect 1 to 5, so
        // each maps onto indices 0 to 4.
        int[] colors = new int[]{13746341, 11700304, 14576136, 16432640, 16773376};
        switch (tool[3]) {
            case 0:
                // Type 0 tiers are shifted: tool[4] = 6 takes colors[1] and is shown as tier 2.
                // Its st29 and st31 stay blank.
                widget.findChild("st32").color = colors[tool[4] - 5];
                widget.findChild("st34").color = colors[tool[4] - 5];
                widget.findChild("st34").setText(this.getFormatted(86, tool[4] - 4));
                widget.findChild("st29").setText(this.getText(0));
                // Mode 1 shows the price as tool[9] * 100 * priceScale truncated to an int plus a
                // fixed suffix, so 12 at scale 1.0 gives 1200. Mode 3 shows tool[9] * 100 / 3
                // through text 168, so 12 gives 400. Any other mode leaves st30 blank.
                if (mode == 1) {
                    widget.findChild("st30").setText((new StringBuffer()).append((int)(tool[9] * 100 * RaceGame.getInstance().saveData.getPriceScale())).append("元").toString());
                } else if (mode == 3) {
                    widget.findChild("st30").setText(this.getFormatted(168, tool[9] * 100 / mode));
                }

                widget.findChild("st31").setText(this.getText(0));
                break;
            case 1:
                // Types 1 to 3 differ only in which texts wrap tool[7] (83, 82, 84) and tool[6]
                // (81, 81, 87).
                widget.findChild("st32").color = colors[tool[4] - 1];
                widget.findChild("st34").color = colors[tool[4] - 1];
                widget.findChild("st34").setText(this.getFormatted(86, tool[4]));
                widget.findChild("st29").setText(this.getFormatted(83, tool[7]));
                if (mode == 1) {
                    widget.findChild("st30").setText((new StringBuffer()).append((int)(tool[9] * 100 * RaceGame.getInstance().saveData.getPriceScale())).append("元").toString());
                } else if (mode == 3) {
                    widget.findChild("st30").setText(this.getFormatted(168, tool[9] * 100 / mode));
                }

                widget.findChild("st31").setText(this.getFormatted(81, tool[6]));
                break;
            case 2:
                widget.findChild("st32").color = colors[tool[4] - 1];
                widget.findChild("st34").color = colors[tool[4] - 1];
                widget.findChild("st34").setText(this.getFormatted(86, tool[4]));
                widget.findChild("st29").setText(this.getFormatted(82, tool[7]));
                if (mode == 1) {
                    widget.findChild("st30").setText((new StringBuffer()).append((int)(tool[9] * 100 * RaceGame.getInstance().saveData.getPriceScale())).append("元").toString());
                } else if (mode == 3) {
                    widget.findChild("st30").setText(this.getFormatted(168, tool[9] * 100 / mode));
                }

                widget.findChild("st31").setText(this.getFormatted(81, tool[6]));
                break;
            case 3:
                widget.findChild("st32").color = colors[tool[4] - 1];
                widget.findChild("st34").color = colors[tool[4] - 1];
                widget.findChild("st34").setText(this.getFormatted(86, tool[4]));
                widget.findChild("st29").setText(this.getFormatted(84, tool[7]));
                if (mode == 1) {
                    widget.findChild("st30").setText((new StringBuffer()).append((int)(tool[9] * 100 * RaceGame.getInstance().saveData.getPriceScale())).append("元").toString());
                } else if (mode == 3) {
                    widget.findChild("st30").setText(this.getFormatted(168, tool[9] * 100 / mode));
                }

                widget.findChild("st31").setText(this.getFormatted(87, tool[6]));
                break;
            default:
                break;
        }

        // The name is written for every type, including ones the switch ignores.
        widget.findChild("st32").setText(this.getText(tool[1]));
    }

    private void fillUpPanel(short toolId) {
        Widget widget = this.findWidget("up");
        widget.findChild("st11").setText(this.getText(0));
        widget.findChild("st12").setText(this.getText(0));
        widget.findChild("st13").setText(this.getText(0));
        widget.findChild("st14").setText(this.getText(0));
        widget.findChild("st15").setText(this.getText(0));
        widget.findChild("st16").setText(this.getText(0));
        int[] colors = new int[]{13746341, 11700304, 14576136, 16432640, 16773376};
        RaceGame.getInstance();
        Object o = null;
        // The switch uses techoCategory rather than tool[3], so the layout follows the list's
        // category; categories 1 to 3 use the same texts as tool types 1 to 3.
        short[] tool = RaceGame.getInstance().toolData[toolId];
        switch (this.techoCategory) {
            case 1:
                widget.findChild("st15").color = colors[tool[4] - 1];
                widget.findChild("st16").color = colors[tool[4] - 1];
                widget.findChild("st16").setText(this.getFormatted(86, tool[4]));
                widget.findChild("st11").color = 65280;
                widget.findChild("st13").color = 65280;
                short engineHp = tool[6];
                short engineTorque = tool[7];
                // Unlike fillToolPanel, tool[7] goes to st11 and tool[6] to st13, and both take
                // one fixed color whatever the car.
                widget.findChild("st11").setText(this.getFormatted(83, engineTorque));
                widget.findChild("st13").setText(this.getFormatted(81, engineHp));
                break;
            case 2:
                widget.findChild("st15").color = colors[tool[4] - 1];
                widget.findChild("st16").color = colors[tool[4] - 1];
                widget.findChild("st16").setText(this.getFormatted(86, tool[4]));
                widget.findChild("st11").color = 65280;
                widget.findChild("st13").color = 65280;
                short brakeForce = tool[6];
                short brakeTemp = tool[7];
                widget.findChild("st11").setText(this.getFormatted(82, brakeTemp));
                widget.findChild("st13").setText(this.getFormatted(81, brakeForce));
                break;
            case 3:
                widget.findChild("st15").color = colors[tool[4] - 1];
                widget.findChild("st16").color = colors[tool[4] - 1];
                widget.findChild("st16").setText(this.getFormatted(86, tool[4]));
                widget.findChild("st11").color = 65280;
                widget.findChild("st13").color = 65280;
                short suspensionRate = tool[6];
                short suspensionDamping = tool[7];
                widget.findChild("st11").setText(this.getFormatted(84, suspensionDamping));
                widget.findChild("st13").setText(this.getFormatted(87, suspensionRate));
                break;
            default:
                break;
        }

        // Category 0 or any unmatched category shows only the name, with the tier fields left
        // blank.
        widget.findChild("st15").setText(this.getText(tool[1]));
    }
}
