package unnamed;
import javax.microedition.lcdui.Image;

public final class CupMenu extends BaseScreen {
    private byte selectedIndex;
    public byte mode;

    public byte cupSlot;

    public byte carId;

    public byte engineLevel;

    public byte brakeLevel;

    public byte damperB = 3;

    public byte initialGrip = 5;

    private Camera camera;
    private Opponent car;
    private MenuItem menuList;
    private byte pendingState;
    private int scrollOffset = 0;

    private byte lastCommand;
    private byte rowCount = 6;
    private byte barWidth = 19;
    private void fillTrackStats() {
        Widget panel = this.getChild("track");
        this.carId = (byte) RaceGame.getInstance().cupData[cupSlot][RaceGame.getInstance().options.trackIndex][0];
        this.engineLevel = (byte) RaceGame.getInstance().cupData[cupSlot][RaceGame.getInstance().options.trackIndex][1];
        this.brakeLevel = (byte) RaceGame.getInstance().cupData[cupSlot][RaceGame.getInstance().options.trackIndex][2];
        this.damperB = (byte) RaceGame.getInstance().cupData[cupSlot][RaceGame.getInstance().options.trackIndex][3];
        this.getChild("g3").getChild("st4").setFrame((short) 3);
        panel.getChild("st1").setPosition(0, 215 + this.mode);
        panel.getChild("st13").drawText(13, new StringBuffer().append(RaceGame.getInstance().trackData[this.mode][this.carId][4]).append("").toString(), 6, 8);
        panel.getChild("st14").setPosition(0, 166 - this.engineLevel);
        panel.getChild("st15").setPosition(0, 164 - this.brakeLevel);
        panel.getChild("st16").drawText(13, new StringBuffer().append("").append(this.damperB).toString(), 6, 8);
        Widget item = panel.getChild("st3").getItem(0);
        this.setRowValue(item, 228);
        panel.getChild("st4").setScroll(RaceGame.getInstance().options.trackIndex * 15, 0);
        panel.getChild("st18").setPosition(0, 256 - (this.mode * 3 + this.carId));
        this.setStatusValue(194);
        this.setLevelLabels(27);
        this.setButtonsEnabled(true);
        this.setSlotsVisible(true);
        this.setScreenVisible("track", true);
    }
    public final void showInfoScreen() {
        Widget panel = this.getChild("info");
        this.camera.setFrustum(60.0F, 1.7F, 1.0F, 500.0F);
        this.setBounds(18, 54, 204, 120);
        Widget item = panel.getChild("st2").getItem(0);
        this.setRowValue(item, 413 - this.selectedIndex);
        panel.getChild("st4").color = 16746496;
        panel.getChild("st5").color = 16746496;
        panel.getChild("st6").color = 16746496;
        this.setScreenState("info", 0);
        ((Button) panel.getChild("bt0")).setAnchor(50, 248, 11);
        int i;
        if (this.records != null && this.records.length > 0) {
            for (i = 7; i < 11; ++i) {
                if (i - 7 + this.scrollOffset < this.records.length) {
                    panel.getChild(new StringBuffer().append("st").append(i).toString()).getItem(0).getChild("st1").color = 14679808;
                    int length = this.records[i - 7 + this.scrollOffset].nickName.length();
                    panel.getChild(new StringBuffer().append("st").append(i).toString()).getItem(0).getChild("st1").setText(this.records[i - 7 + this.scrollOffset].nickName.substring(0, length >= 6 ? 6 : length));
                    panel.getChild(new StringBuffer().append("st").append(i).toString()).getItem(0).getChild("st2").drawText(13, new StringBuffer().append("").append(this.records[i - 7 + this.scrollOffset].score).toString(), 6, 8);
                    panel.getChild(new StringBuffer().append("st").append(i).toString()).getItem(0).getChild("st3").drawText(419, new StringBuffer().append("").append(this.formatNumber(500000 - this.records[i - 7 + this.scrollOffset].score)).toString(), 7, 11);
                } else {
                    panel.getChild(new StringBuffer().append("st").append(i).toString()).getItem(0).getChild("st1").color = 14679808;
                    panel.getChild(new StringBuffer().append("st").append(i).toString()).getItem(0).getChild("st1").setText("");
                    panel.getChild(new StringBuffer().append("st").append(i).toString()).getItem(0).getChild("st2").setImage((Image) null);
                    panel.getChild(new StringBuffer().append("st").append(i).toString()).getItem(0).getChild("st3").setImage((Image) null);
                }
            }
        } else {
            for (i = 7; i < 11; ++i) {
                panel.getChild(new StringBuffer().append("st").append(i).toString()).getItem(0).getChild("st1").color = 14679808;
                panel.getChild(new StringBuffer().append("st").append(i).toString()).getItem(0).getChild("st1").setText("");
                panel.getChild(new StringBuffer().append("st").append(i).toString()).getItem(0).getChild("st2").setImage((Image) null);
                panel.getChild(new StringBuffer().append("st").append(i).toString()).getItem(0).getChild("st3").setImage((Image) null);
            }
        }

        if (this.records != null && this.records.length > 0) {
            String[] s = this.splitData(this.records[this.page].dataValue);
            if (this.car != null) {
                this.car.release();
                this.car = null;
            }

            this.car = new Opponent();
            this.car.modelId = (short)Integer.parseInt(s[1]);
            this.car.setSlot(Integer.parseInt(s[0]));
            this.car.node.transform.translate(0.0F, 0.0F, -2.5F);
            this.car.node.update();
            this.car.update();
            RaceGame.getInstance().effectLayer.add(this.car);
            RaceGame.getInstance().effectLayer.setEffect((byte)0, -1, true);
        } else {
            if (this.car != null) {
                this.car.release();
                this.car = null;
            }

            RaceGame.getInstance().effectLayer.setEffect((byte)0, -1, false);
        }

        this.attachMenu(this.menuList);
    }

    private void showStartScreen() {
        Widget panel = this.getChild("info");
        this.selectedIndex = 4;
        this.lineCount = 4;
        this.page = 0;
        this.getChild("g3").getChild("st4").setFrame((short) 3);
        this.setScoreValue(416);
        this.setScoreValue(416);
        this.setPanelEnabled(true);
        this.setLevelLabels(28);
        Widget item = panel.getChild("st2").getItem(0);
        this.setRowValue(item, 413 - this.selectedIndex);
        panel.getChild("st11").color = 16777215;
        panel.getChild("st11").setText("按0键刷新");
        this.setScreenState("info", this.page);
        ((Button) panel.getChild(new StringBuffer().append("bt").append(this.page).toString())).setAnchor(50, 248, 11);
        this.showInfoScreen();
        this.setStatusValue(414);
        this.setScreenVisible("info", true);
    }

    private void showTrackScreen() {
        if (RaceGame.smallModelSet) {
            this.setCountText(RaceGame.getInstance().options.carCount);
            this.setGoldText(RaceGame.getInstance().options.gold);
            this.setGaugeProgress(RaceGame.getInstance().options.cupProgress, RaceGame.getInstance().options.getProgress());
        }

        Widget panel = this.getChild("track");
        this.mode = 2;
        this.carId = 2;
        this.engineLevel = 0;
        this.brakeLevel = 0;
        this.damperB = 3;
        this.initialGrip = 5;
        this.getChild("g3").getChild("st4").setFrame((short) 3);
        panel.getChild("st1").setPosition(0, 215 + this.mode);
        panel.getChild("st13").drawText(13, new StringBuffer().append(RaceGame.getInstance().trackData[this.mode][this.carId][4]).append("").toString(), 6, 8);
        panel.getChild("st14").setPosition(0, 166 - this.engineLevel);
        panel.getChild("st15").setPosition(0, 417);
        panel.getChild("st16").drawText(13, new StringBuffer().append("").append(this.damperB).toString(), 6, 8);
        Widget item = panel.getChild("st3").getItem(0);
        this.setRowValue(item, 415);
        panel.getChild("st4").visible = false;
        panel.getChild("st18").setPosition(0, 256 - (this.mode * 3 + this.carId));
        panel.getChild("st19").visible = false;
        this.setStatusValue(414);
        this.setLevelLabels(27);
        this.setScoreValue(68);
        this.setPanelEnabled(true);
        this.setButtonsEnabled(true);
        this.setSlotsVisible(true);
        this.setScreenVisible("track", true);
    }

    private void showScoreList() {
        Widget panel = this.getChild("score");
        String[] parts = this.splitFields(scoreData, "|#|", "|");

        int count = parts.length / 2;
        int show = count > 9 ? 9 : count;

        int j;
        for (j = 0; j < show; ++j) {
            panel.getChild(new StringBuffer().append("st").append(j + 5).toString()).visible = true;
        }

        for (j = 0; j < show; ++j) {
            int i = j * 2;
            panel.getChild(new StringBuffer().append("st").append(j + 5).toString()).getItem(0).getChild("st0").drawText(13, new StringBuffer().append("0").append(j + 1).toString(), 6, 8);
            panel.getChild(new StringBuffer().append("st").append(j + 5).toString()).getItem(0).getChild("st1").drawText(13, parts[i], 6, 8);
            panel.getChild(new StringBuffer().append("st").append(j + 5).toString()).getItem(0).getChild("st2").color = 16711935;
            panel.getChild(new StringBuffer().append("st").append(j + 5).toString()).getItem(0).getChild("st2").setText(parts[i + 1]);
        }
    }

    private void showLoadingScore() {
        Widget panel;
        (panel = this.getChild("score")).getChild("st2").color = 16711680;
        panel.getChild("st3").color = 16711680;
        panel.getChild("st4").color = 16711680;
        panel.getChild("st14").setText("数据加载中。。。");
        panel.getChild("st14").color = 16711680;

        int j;
        for (j = 0; j < 9; ++j) {
            panel.getChild(new StringBuffer().append("st").append(j + 5).toString()).visible = false;
        }

        this.setStatusValue(418);
        this.setStatusValue(418);
        this.setLevelLabels(28);
        this.setPanelEnabled(false);
        this.setSlotsVisible(false);
        this.setScreenVisible("score", true);
    }
    private void showFreeScreen() {
        Widget panel = this.getChild("free");
        this.getChild("g3").getChild("st4").setFrame((short) 3);
        panel.getChild("st1").setPosition(0, 215 + this.mode);
        panel.getChild("st7").setPosition(0, 166 - this.engineLevel);
        panel.getChild("st8").setPosition(0, 164 - this.brakeLevel);
        panel.getChild("st9").drawText(13, new StringBuffer().append("").append(this.damperB).toString(), 6, 8);
        panel.getChild("st10").drawText(13, new StringBuffer().append("").append(this.initialGrip).toString(), 6, 8);
        panel.getChild("st13").drawText(13, new StringBuffer().append(RaceGame.getInstance().trackData[this.mode][this.carId][4]).append("").toString(), 6, 8);
        Widget item = panel.getChild("bt0").getItem(0);
        this.setRowValue(item, RaceGame.getInstance().trackData[this.mode][this.carId][1]);
        item = panel.getChild("bt0").getItem(1);
        this.setRowValue(item, RaceGame.getInstance().trackData[this.mode][this.carId][1]);
        this.setStatusValue(194);
        this.setLevelLabels(27);
        panel.getChild("st15").setPosition(0, 256 - (this.mode * 3 + this.carId));
        this.setScreenState("free", (int) this.selectedIndex);
        this.setScreenVisible("free", true);
    }

    private void showReadyScreen() {
        Widget panel = this.getChild("ready");
        if (RaceGame.getInstance().mode == 1) {
            panel.getChild("st10").getItem(0).getChild("st0").setPosition(0, 144);
            panel.getChild("st10").getItem(1).getChild("st0").setPosition(0, 149);
            panel.getChild("st7").hide();
            panel.getChild("st10").hide();
            panel.getChild("st11").setPosition(0, 143);
            panel.getChild("st12").setPosition(0, 142);
            panel.getChild("st13").setPosition(0, 141);
            panel.getChild("st14").setPosition(0, 140);
        } else {
            panel.getChild("st10").getItem(0).getChild("st0").setPosition(0, 144);
            panel.getChild("st10").getItem(1).getChild("st0").setPosition(0, 149);
            panel.getChild("st7").hide();
            panel.getChild("st10").hide();
            panel.getChild("st11").setPosition(0, 143);
            panel.getChild("st12").setPosition(0, 142);
            panel.getChild("st13").setPosition(0, 142);
            panel.getChild("st14").setPosition(0, 141);
        }

        panel.getChild("ta0").color = 12423528;
        panel.getChild("ta0").setLabel(this.getText(106));
        Widget item = panel.getChild("st2").getItem(0);
        this.setRowValue(item, 94 - RaceGame.getInstance().options.getCar().price);
        panel.getChild("st4").setPosition(0, 169);
        this.setStatusValue(193);
        this.setLevelLabels(72);
        this.setButtonsEnabled(true);
        this.setSlotsVisible(true);
        this.selectedIndex = 0;
        Car s;
        (s = RaceGame.getInstance().options.getCar()).prepare();
        s.node.transform.translate(0.0F, 0.0F, -2.5F);
        s.node.update();
        s.update();
        this.attachMenu(this.menuList);
        RaceGame.getInstance().effectLayer.add(s);
        RaceGame.getInstance().effectLayer.setEffect((byte) 0, -1, true);
        this.setScreenVisible("ready", true);
    }

    private void showGameMenu() {
        Widget panel;
        (panel = this.getChild("gameMenu")).getChild("bt0").visible = true;
        panel.getChild("bt0").getItem(0).getChild("st0").setPosition(0, 152);
        panel.getChild("bt0").getItem(0).getChild("st2").setPosition(0, 172);
        panel.getChild("bt0").getItem(1).getChild("st0").setPosition(0, 158);
        panel.getChild("bt0").getItem(1).getChild("st0").setPosition(1, 152);
        panel.getChild("bt0").getItem(1).getChild("st2").setPosition(0, 175);
        panel.getChild("bt2").visible = true;
        panel.getChild("bt2").getItem(0).getChild("st0").setPosition(0, 151);
        panel.getChild("bt2").getItem(0).getChild("st2").setPosition(0, 171);
        panel.getChild("bt2").getItem(1).getChild("st0").setPosition(0, 157);
        panel.getChild("bt2").getItem(1).getChild("st0").setPosition(1, 151);
        panel.getChild("bt2").getItem(1).getChild("st2").setPosition(0, 174);
        if (RaceGame.smallModelSet) {
            panel.getChild("bt1").visible = false;
            panel.getChild("bt3").visible = false;
            panel.getChild("bt4").visible = false;
            panel.getChild("bt5").visible = false;
        }

        panel.getChild("ta0").color = 12423528;
        panel.getChild("ta0").setLabel(this.getText(94));
        panel.getChild("st1").setPosition(0, 226 - this.mode);
        panel.getChild("st1").visible = true;
        this.setStatusValue(182);
        this.setLevelLabels(72);
        this.setScoreValue(68);
        this.setPanelEnabled(true);
        this.setScreenVisible("gameMenu", true);
        this.setScreenState("gameMenu", (int) this.selectedIndex);
    }

    private void showGarageScreen() {
        Widget panel;
        (panel = this.getChild("garage")).getChild("st21").visible = true;
        this.getChild("g3").getChild("st4").setFrame((short) 3);
        this.camera.setFrustum(60.0F, 1.7F, 1.0F, 500.0F);
        this.setBounds(18, 54, 204, 120);
        this.selectedIndex = 0;
        this.car = new Opponent();
        this.car.selectCar(this.selectedIndex);
        this.car.node.transform.translate(0.0F, 0.0F, -2.5F);
        this.car.node.update();
        this.car.update();
        String[][] labels = new String[][]{{RaceGame.getInstance().getResourceString(163), RaceGame.getInstance().getResourceString(164), RaceGame.getInstance().getResourceString(165)}};
        this.menuList.setItems(labels, 68);
        this.attachMenu(this.menuList);
        RaceGame.getInstance().effectLayer.add(this.car);
        RaceGame.getInstance().effectLayer.setEffect((byte) 0, -1, true);
        Widget item = panel.getChild("st2").getItem(0);
        this.setRowValue(item, 94 - this.car.rank);
        ((ProgressBar) panel.getChild("gu0")).maximum = 500;
        ((ProgressBar) panel.getChild("gu1")).maximum = 250;
        ((ProgressBar) panel.getChild("gu2")).maximum = 40;
        ((ProgressBar) panel.getChild("gu3")).maximum = 250;
        ((ProgressBar) panel.getChild("gu0")).setValue(this.car.getSpeed());
        ((ProgressBar) panel.getChild("gu1")).setValue(this.car.getHandling());
        ((ProgressBar) panel.getChild("gu2")).setValue(this.car.getAccel());
        ((ProgressBar) panel.getChild("gu3")).setValue(this.car.getBrake());
        panel.getChild("st24").drawText(26, new StringBuffer().append("").append((int) (this.car.cost * RaceGame.getInstance().options.getMultiplier())).toString(), 7, 9);

        int i;
        for (i = 16; i < 22; ++i) {
            panel.getChild(new StringBuffer().append("st").append(i).toString()).visible = false;
        }

        for (i = 22; i < 25; ++i) {
            panel.getChild(new StringBuffer().append("st").append(i).toString()).visible = true;
        }

        this.setGoldText(RaceGame.getInstance().options.gold);
        this.setStatusValue(186);
        this.setLevelLabels(27);
        this.setScoreValue(65);
        this.setButtonsEnabled(true);
        this.setSlotsVisible(true);
        this.setScreenVisible("garage", true);
    }

    private void showMRcdScreen() {
        Widget panel;
        Widget item = (panel = this.getChild("MRcd")).getChild("st8").getItem(0);
        this.setRowValue(item, -1);
        panel.getChild("st9").setPosition(0, 109);

        int i;
        for (i = 4; i < 7; ++i) {
            panel.getChild(new StringBuffer().append("st").append(i).toString()).color = 12423528;
            panel.getChild(new StringBuffer().append("st").append(i).toString()).setText(this.formatValue(169, RaceGame.getInstance().options.statValues[this.selectedIndex][i - 3]));
        }

        String[] args = new String[]{this.getText(66), new StringBuffer().append("").append(RaceGame.getInstance().options.levels[this.selectedIndex]).toString()};
        panel.getChild("ta0").color = 12423528;
        panel.getChild("ta0").setText(this.formatMessage(170, args));
        this.setStatusValue(189);
        this.setLevelLabels(28);
        this.setPanelEnabled(false);
        this.setScreenVisible("MRcd", true);
    }

    private void showTRcdScreen() {
        this.scrollOffset = 0;
        this.refreshTrackDetails();
        this.setStatusValue(188);
        this.setLevelLabels(28);
        this.setPanelEnabled(false);
        this.setScreenVisible("TRcd", true);
    }

    private void showTrophyScreen() {
        UnlockManager achievements = UnlockManager.getInstance();
        this.scrollOffset = 0;
        Widget panel;
        ((ScrollBar) (panel = this.getChild("trophy")).getChild("sb0")).position = 0;
        ((Slider) panel.getChild("sb0")).setValue(achievements.rules.length - 5);
        panel.getChild("ta0").color = 12423528;
        if (achievements.done[this.scrollOffset + this.selectedIndex] == 1) {
            panel.getChild("ta0").setLabel(new StringBuffer().append(this.formatValue(205 + achievements.rules[this.scrollOffset + this.selectedIndex][1], achievements.rules[this.scrollOffset + this.selectedIndex][2])).append("\\").append(this.formatMessageArg(224, new StringBuffer().append("%cg").append(achievements.rules[this.scrollOffset + this.selectedIndex][3] * 100).append("%c").toString())).toString());
        } else {
            panel.getChild("ta0").setLabel(new StringBuffer().append(this.formatValue(205 + achievements.rules[this.scrollOffset + this.selectedIndex][1], achievements.rules[this.scrollOffset + this.selectedIndex][2])).append("\\").append(this.formatMessageArg(224, new StringBuffer().append("%cr").append(achievements.rules[this.scrollOffset + this.selectedIndex][3] * 100).append("%c").toString())).toString());
        }

        panel.getChild("st10").drawText(13, new StringBuffer().append(achievements.getEarnedTotal() / 10).append("/").append(achievements.getTotal() / 10).toString(), 6, 8);

        int i;
        Widget node;
        for (i = 0; i < this.rowCount; ++i) {
            node = panel.getChild(new StringBuffer().append("st").append(i + 1).toString());
            Widget item = node.getItem(0);
            if (achievements.done[this.scrollOffset + i] == 1) {
                item.getChild("st0").setPosition(0, 356);
                item.getChild("st1").color = 16776960;
                item.getChild("st1").setText(this.getText(achievements.rules[this.scrollOffset + i][0]));
                item.getChild("st2").color = 16776960;
                item.getChild("st2").setText(this.formatValue(222, achievements.rules[this.scrollOffset + i][4]));
            } else {
                item.getChild("st0").setPosition(0, 355);
                item.getChild("st1").color = 0;
                item.getChild("st1").setText(this.getText(223));
                item.getChild("st2").color = 0;
                item.getChild("st2").setText(this.formatValue(222, achievements.rules[this.scrollOffset + i][4]));
            }
        }

        this.setScreenState("trophy", (int) this.selectedIndex);
        this.setStatusValue(187);
        this.setLevelLabels(94);
        this.setPanelEnabled(false);
        this.setScreenVisible("trophy", true);
    }

    private void closeCover(byte nextState) {
        this.setScreenVisible("cover", false);
        this.getChild("help").getChild("ta0").setLabel(this.getText(0));
        RaceGame.sharedImage = null;
        this.setState(nextState);
    }

    private void closeConfig(byte nextState) {
        this.setScreenVisible("config", false);
        this.setState(nextState);
    }

    private void closeHelp(byte nextState) {
        this.getChild("help").getChild("st2").visible = false;
        this.setScreenVisible("help", false);
        this.setState(nextState);
    }

    private void closeGameMenu(byte nextState) {
        Widget panel = this.getChild("gameMenu");
        int i;
        for (i = 0; i < 6; ++i) {
            panel.getChild(new StringBuffer().append("bt").append(i).toString()).visible = false;
        }

        panel.getChild("st1").visible = false;
        this.setScreenVisible("gameMenu", false);
        this.setState(nextState);
    }

    private void closeArea(byte nextState) {
        this.setScreenVisible("area", false);
        this.setState(nextState);
    }

    private void closeCup(byte nextState) {
        this.setScreenVisible("cup", false);
        this.setState(nextState);
    }

    private void closeTrack(byte nextState) {
        this.setScreenVisible("track", false);
        this.getChild("g3").getChild("st4").setFrame((short) 0);
        this.setState(nextState);
    }

    private void closeFree(byte nextState) {
        this.setScreenVisible("free", false);
        this.getChild("g3").getChild("st4").setFrame((short) 0);
        this.getChild("g3").clear();
        this.setState(nextState);
    }

    private void closeReady(byte nextState) {
        if (nextState == 23) {
            this.showStartScreen();
        }

        this.setScreenVisible("ready", false);
        Car playerCar;
        (playerCar = RaceGame.getInstance().options.getCar()).release();
        this.detachMenu(this.menuList);
        RaceGame.getInstance().effectLayer.setEffect((byte) 0, -1, false);
        this.setState(nextState);
    }

    private void closeGarage(byte nextState) {
        this.setScreenVisible("garage", false);
        this.getChild("g3").getChild("st4").setFrame((short) 0);
        this.getChild("g3").clear();
        this.setPanelEnabled(true);
        this.detachMenu(this.menuList);
        RaceGame.getInstance().effectLayer.setEffect((byte) 0, -1, false);
        this.setState(nextState);
    }

    private void closeTool(byte nextState) {
        this.getChild("g3").getChild("st4").visible = true;
        Widget panel;
        (panel = this.getChild("tool")).getChild("st25").visible = true;
        panel.getChild("st26").visible = true;
        panel.getChild("st27").visible = true;
        panel.getChild("st29").visible = true;
        panel.getChild("ta0").visible = false;
        this.setScoreValue(68);
        this.setScreenVisible("tool", false);
        this.setState(nextState);
    }

    private void closeUp(byte nextState) {
        this.setScreenVisible("up", false);
        this.setScoreValue(68);
        this.setState(nextState);
    }

    private void closeMRcd(byte nextState) {
        this.setScreenVisible("MRcd", false);
        this.setState(nextState);
    }

    private void closeTRcd(byte nextState) {
        this.setScreenVisible("TRcd", false);
        this.scrollOffset = 0;
        this.setState(nextState);
    }

    private void closeTrophy(byte nextState) {
        this.setScreenVisible("trophy", false);
        this.setState(nextState);
    }

    // Rolls 0..99 against the thresholds; the first threshold above the roll picks tier i + 2,
    // then one entry of that tier is chosen at random. Returns -1 if no threshold matches.
    private short pickWeightedCar(short[] probabilities) {
        int roll = this.getRandom(100);

        for (int i = 0; i < probabilities.length; ++i) {
            if (roll < probabilities[i]) {
                int count = 0;

                int chosen;
                for (chosen = 0; chosen < RaceGame.getInstance().toolSprites.length; ++chosen) {
                    if (RaceGame.getInstance().toolSprites[chosen][4] == i + 2) {
                        ++count;
                    }
                }

                chosen = this.getRandom(count);
                int idx = 0;

                for (short j = 0; j < RaceGame.getInstance().toolSprites.length; ++j) {
                    if (RaceGame.getInstance().toolSprites[j][4] == i + 2) {
                        if (idx == chosen) {
                            return j;
                        }

                        ++idx;
                    }
                }
                break;
            }
        }

        return -1;

    }
}
