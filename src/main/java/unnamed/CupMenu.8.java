package unnamed;

public final class CupMenu extends BaseScreen {

    private Camera camera;
    private Opponent car;
    private MenuItem menuList;
    public byte pendingState;
    public byte pendingAction;
    private byte selectedIndex;
    private byte mode;
    public int actionLock = 0;
    public int hoverIndex;
    private byte barMode;
    private byte rowCount = 6;
    private byte barStep;
    private byte rowOffset;
    private byte barWidth = 19;
    private byte colCursor;
    private short[][] cupTable;
    private int scrollOffset = 0;
    private int keyUpMask = 8;

    private void showToolShop() {
        Widget tool;
        (tool = getWidget("tool")).getWidget("st3").visible = false;
        tool.getWidget("sb0").visible = false;
        DataLoader loader;
        // The price table is loaded only once
        if (cupTable == null && (loader = DataLoader.getInstance()).load(new StringBuffer().append(dataPaths[3]).append("sms").toString(), "2d")) {
            cupTable = loader.table;
            loader.release();
        }
        tool.getWidget("st28").color = 16776960;
        tool.getWidget("st30").color = 16776960;
        tool.getWidget("st28").setContent(formatAmount(cupTable[0][1], cupTable[0][2] * 10000));
        tool.getWidget("st30").setContent(new StringBuffer().append(cupTable[0][4] * cupTable[0][5]).append("元").toString());
        tool.getWidget("st31").color = 16777215;
        tool.getWidget("st31").visible = false;
        tool.getWidget("ta0").visible = true;
        tool.getWidget("ta0").color = 12423528;
        int[] priceArgs = {cupTable[0][4], cupTable[0][5]};
        tool.getWidget("ta0")
                .setText(new StringBuffer()
                .append(formatText(cupTable[0][6], new StringBuffer().append(cupTable[0][2] * 10000).append("").toString()))
                .append(formatText(239, priceArgs)).toString());
        for (int i = 8; i < 25; i++) {
            tool.getWidget(new StringBuffer().append("st").append(i).toString()).visible = false;
        }
        tool.getWidget("st25").visible = false;
        tool.getWidget("st26").visible = false;
        tool.getWidget("st27").visible = false;
        tool.getWidget("st29").visible = false;
        selectedIndex = 0;
        setWidgetValue("tool", (int) selectedIndex);
        getWidget("g3").getWidget("st4").visible = false;
        setScoreValue(65);
        setStatusValue(196);
        setLevelLabels(94);
        scrollOffset = 0;
        for (int i = 4; i < keyUpMask; i++) {
            if (scrollOffset + i - 4 >= cupTable.length) {
                tool.getWidget(new StringBuffer().append("st").append(i).toString()).setFrame(0, -1);
            } else if (cupTable[i - 4][0] == 1 && Game.getInstance().options.isActivated()) {
                tool.getWidget(new StringBuffer().append("st").append(i).toString()).setFrame(0, -1);
                tool.getWidget(new StringBuffer().append("st").append(i).toString()).setFrame(1, -1);
                tool.getWidget(new StringBuffer().append("st").append(i).toString()).setFrame(2, -1);
            } else {
                tool.getWidget(new StringBuffer().append("st").append(i).toString()).setFrame(0, cupTable[i - 4][7]);
                if (cupTable[i - 4][0] == 1) {
                    tool.getWidget(new StringBuffer().append("st").append(i).toString()).setFrame(1, cupTable[i - 4][7] + 1);
                    tool.getWidget(new StringBuffer().append("st").append(i).toString()).setFrame(2, cupTable[i - 4][7] + 2);
                }
            }
        }
        tool.getWidget("st32").setFrame(0, 420);
        tool.getWidget("st32").setAnimation((short) 252);
        tool.getWidget("ta0").visible = false;
        tool.getWidget("st32").visible = true;
        setWidgetEnabled("tool", true);
    }

    private void updateToolShop(int elapsed) {
        if (mode == 1) {
            showSmsInfo();
            return;
        }
        if (isKeyDown(16400) && actionLock == 0) {
            if (getWidget("mb").visible) {
                setWidgetValue("mb", 0);
                return;
            }
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = barWidth;
            }
            Widget tool;
            (tool = getWidget("tool")).getWidget("st32").visible = false;
            if (selectedIndex < cupTable.length && selectedIndex <= 1 && (selectedIndex != 1 || !Game.getInstance().options.isActivated())) {
                String text = null;
                if (cupTable[selectedIndex][3] >= 1 && cupTable[selectedIndex][3] <= 3) {
                    text = new StringBuffer().append(cupTable[selectedIndex][2] * 10000).append("").toString();
                } else if (cupTable[selectedIndex][3] == 4 || cupTable[selectedIndex][3] == 5) {
                    text = formatText(cupTable[selectedIndex][2]);
                }
                tool.getWidget("st28").setContent(formatText(cupTable[selectedIndex][1], text));
                tool.getWidget("st30").setContent(new StringBuffer().append(cupTable[selectedIndex][4] * cupTable[selectedIndex][5]).append("元").toString());
                int[] priceArgs = {cupTable[selectedIndex][4], cupTable[selectedIndex][5]};
                Object o = null;
                tool.getWidget("ta0").setText(formatText(cupTable[selectedIndex][6], text));
                if (selectedIndex == 0) {
                    tool.getWidget("st32").setFrame(0, 420);
                    tool.getWidget("st32").setAnimation((short) 252);
                    tool.getWidget("ta0").visible = false;
                    tool.getWidget("st32").visible = true;
                } else if (selectedIndex == 1 && !Game.getInstance().options.isActivated()) {
                    tool.getWidget("st32").setFrame(0, 421);
                    tool.getWidget("st32").setAnimation((short) 252);
                    tool.getWidget("ta0").visible = false;
                    tool.getWidget("st32").visible = true;
                } else {
                    tool.getWidget("ta0").visible = false;
                    tool.getWidget("st32").visible = false;
                }
                if (selectedIndex >= 5 && selectedIndex <= 18) {
                    tool.getWidget("st31").visible = true;
                } else {
                    tool.getWidget("st31").visible = false;
                }
            } else {
                tool.getWidget("st28").setContent(formatText(0));
                tool.getWidget("st30").setContent(formatText(0));
                tool.getWidget("st31").visible = false;
                tool.getWidget("ta0").setText(formatText(0));
            }
            setWidgetValue("tool", (int) selectedIndex);
            return;
        }
        if (isKeyDown(32832) && actionLock == 0) {
            if (getWidget("mb").visible) {
                setWidgetValue("mb", 1);
                return;
            }
            selectedIndex++;
            if (selectedIndex == barWidth + 1) {
                selectedIndex = 0;
            }
            Widget tool;
            (tool = getWidget("tool")).getWidget("st32").visible = false;
            if (selectedIndex < cupTable.length && selectedIndex <= 1 && (selectedIndex != 1 || !Game.getInstance().options.isActivated())) {
                String text = null;
                if (cupTable[selectedIndex][3] >= 1 && cupTable[selectedIndex][3] <= 3) {
                    text = new StringBuffer().append(cupTable[selectedIndex][2] * 10000).append("").toString();
                } else if (cupTable[selectedIndex][3] == 4 || cupTable[selectedIndex][3] == 5) {
                    text = formatText(cupTable[selectedIndex][2]);
                }
                tool.getWidget("st28").setContent(formatText(cupTable[selectedIndex][1], text));
                tool.getWidget("st30").setContent(new StringBuffer().append(cupTable[selectedIndex][4] * cupTable[selectedIndex][5]).append("元").toString());
                int[] priceArgs = {cupTable[selectedIndex][4], cupTable[selectedIndex][5]};
                Object o = null;
                tool.getWidget("ta0").setText(formatText(cupTable[selectedIndex][6], text));
                if (selectedIndex == 0) {
                    tool.getWidget("st32").setFrame(0, 420);
                    tool.getWidget("st32").setAnimation((short) 252);
                    tool.getWidget("ta0").visible = false;
                    tool.getWidget("st32").visible = true;
                } else if (selectedIndex == 1 && !Game.getInstance().options.isActivated()) {
                    tool.getWidget("st32").setFrame(0, 421);
                    tool.getWidget("st32").setAnimation((short) 252);
                    tool.getWidget("ta0").visible = false;
                    tool.getWidget("st32").visible = true;
                } else {
                    tool.getWidget("ta0").visible = false;
                    tool.getWidget("st32").visible = false;
                }
                if (selectedIndex >= 5 && selectedIndex <= 18) {
                    tool.getWidget("st31").visible = true;
                } else {
                    tool.getWidget("st31").visible = false;
                }
            } else {
                tool.getWidget("st28").setContent(formatText(0));
                tool.getWidget("st30").setContent(formatText(0));
                tool.getWidget("st31").visible = false;
                tool.getWidget("ta0").setText(formatText(0));
            }
            setWidgetValue("tool", (int) selectedIndex);
            return;
        }
        if (isKeyDown(4100) && !getWidget("mb").visible && actionLock == 0) {
            selectedIndex -= 5;
            if (selectedIndex < 0) {
                selectedIndex += barWidth + 1;
            }
            Widget tool;
            (tool = getWidget("tool")).getWidget("st32").visible = false;
            if (selectedIndex < cupTable.length && selectedIndex <= 1 && (selectedIndex != 1 || !Game.getInstance().options.isActivated())) {
                String text = null;
                if (cupTable[selectedIndex][3] >= 1 && cupTable[selectedIndex][3] <= 3) {
                    text = new StringBuffer().append(cupTable[selectedIndex][2] * 10000).append("").toString();
                } else if (cupTable[selectedIndex][3] == 4 || cupTable[selectedIndex][3] == 5) {
                    text = formatText(cupTable[selectedIndex][2]);
                }
                tool.getWidget("st28").setContent(formatText(cupTable[selectedIndex][1], text));
                tool.getWidget("st30").setContent(new StringBuffer().append(cupTable[selectedIndex][4] * cupTable[selectedIndex][5]).append("元").toString());
                int[] priceArgs = {cupTable[selectedIndex][4], cupTable[selectedIndex][5]};
                Object o = null;
                tool.getWidget("ta0").setText(formatText(cupTable[selectedIndex][6], text));
                if (selectedIndex == 0) {
                    tool.getWidget("st32").setFrame(0, 420);
                    tool.getWidget("st32").setAnimation((short) 252);
                    tool.getWidget("ta0").visible = false;
                    tool.getWidget("st32").visible = true;
                } else if (selectedIndex == 1 && !Game.getInstance().options.isActivated()) {
                    tool.getWidget("st32").setFrame(0, 421);
                    tool.getWidget("st32").setAnimation((short) 252);
                    tool.getWidget("ta0").visible = false;
                    tool.getWidget("st32").visible = true;
                } else {
                    tool.getWidget("ta0").visible = false;
                    tool.getWidget("st32").visible = false;
                }
                if (selectedIndex >= 5 && selectedIndex <= 18) {
                    tool.getWidget("st31").visible = true;
                } else {
                    tool.getWidget("st31").visible = false;
                }
            } else {
                tool.getWidget("st28").setContent(formatText(0));
                tool.getWidget("st30").setContent(formatText(0));
                tool.getWidget("st31").visible = false;
                tool.getWidget("ta0").setText(formatText(0));
            }
            setWidgetValue("tool", (int) selectedIndex);
            return;
        }
        if (isKeyDown(8448) && !getWidget("mb").visible && actionLock == 0) {
            selectedIndex += 5;
            if (selectedIndex >= barWidth + 1) {
                selectedIndex -= barWidth + 1;
            }
            Widget tool;
            (tool = getWidget("tool")).getWidget("st32").visible = false;
            if (selectedIndex < cupTable.length && selectedIndex <= 1 && (selectedIndex != 1 || !Game.getInstance().options.isActivated())) {
                String text = null;
                if (cupTable[selectedIndex][3] >= 1 && cupTable[selectedIndex][3] <= 3) {
                    text = new StringBuffer().append(cupTable[selectedIndex][2] * 10000).append("").toString();
                } else if (cupTable[selectedIndex][3] == 4 || cupTable[selectedIndex][3] == 5) {
                    text = formatText(cupTable[selectedIndex][2]);
                }
                tool.getWidget("st28").setContent(formatText(cupTable[selectedIndex][1], text));
                tool.getWidget("st30").setContent(new StringBuffer().append(cupTable[selectedIndex][4] * cupTable[selectedIndex][5]).append("元").toString());
                int[] priceArgs = {cupTable[selectedIndex][4], cupTable[selectedIndex][5]};
                Object o = null;
                tool.getWidget("ta0").setText(formatText(cupTable[selectedIndex][6], text));
                if (selectedIndex == 0) {
                    tool.getWidget("st32").setFrame(0, 420);
                    tool.getWidget("st32").setAnimation((short) 252);
                    tool.getWidget("ta0").visible = false;
                    tool.getWidget("st32").visible = true;
                } else if (selectedIndex == 1 && !Game.getInstance().options.isActivated()) {
                    tool.getWidget("st32").setFrame(0, 421);
                    tool.getWidget("st32").setAnimation((short) 252);
                    tool.getWidget("ta0").visible = false;
                    tool.getWidget("st32").visible = true;
                } else {
                    tool.getWidget("ta0").visible = false;
                    tool.getWidget("st32").visible = false;
                }
                if (selectedIndex >= 5 && selectedIndex <= 18) {
                    tool.getWidget("st31").visible = true;
                } else {
                    tool.getWidget("st31").visible = false;
                }
            } else {
                tool.getWidget("st28").setContent(formatText(0));
                tool.getWidget("st30").setContent(formatText(0));
                tool.getWidget("st31").visible = false;
                tool.getWidget("ta0").setText(formatText(0));
            }
            setWidgetValue("tool", (int) selectedIndex);
            return;
        }
        if (isKeyDown(786432) && actionLock == 0) {
            getWidget("tool").getWidget("st32").visible = false;
            if (getWidget("mb").visible) {
                return;
            }
            if (pendingAction == 0) {
                closeTrack((byte) 1);
            } else {
                closeTrack((byte) 14);
            }
            Widget tool;
            (tool = getWidget("tool")).getWidget("st6").setFrame(1, -1);
            tool.getWidget("st6").setFrame(2, -1);
            tool.getWidget("st5").setFrame(1, -1);
            tool.getWidget("st5").setFrame(2, -1);
            tool.getWidget("st21").setFrame(1, -1);
            tool.getWidget("st21").setFrame(2, -1);
            tool.getWidget("st6").refresh();
            tool.getWidget("st5").refresh();
            tool.getWidget("st21").refresh();
            actionLock = 0;
            return;
        }
        if (isKeyDown(131072) && selectedIndex < 2) {
            if (getWidget("mb").visible) {
                closeMessageBox();
                actionLock = 0;
                setGoldText(Game.getInstance().options.gold);
                return;
            }
            if (selectedIndex >= cupTable.length || selectedIndex > 1) {
                return;
            }
            if (selectedIndex == 1 && Game.getInstance().options.isActivated()) {
                if (actionLock == 0) {
                    return;
                }
                getWidget("tool").getWidget("st5").setFrame(0, -1);
                getWidget("tool").getWidget("st5").setFrame(1, -1);
                getWidget("tool").getWidget("st5").setFrame(2, -1);
                getWidget("g2").getWidget("st7").setFrame(0, 65);
                Widget tool;
                (tool = getWidget("tool")).getWidget("st26").setContent(formatText(0));
                tool.getWidget("st28").setContent(formatText(0));
                tool.getWidget("st29").visible = false;
                tool.getWidget("ta0").setText(formatText(0));
                tool.getWidget("ta0").visible = false;
                getWidget("tool").getWidget("st32").visible = false;
                actionLock = 0;
                setWidgetEnabled("sms", false);
                showMessage(formatText(137), (byte) 0);
                return;
            }
            returnState = currentState;
            itemType = (byte) cupTable[selectedIndex][3];
            itemPrice = (byte) cupTable[selectedIndex][4];
            itemQuantity = (byte) cupTable[selectedIndex][5];
            itemId = cupTable[selectedIndex][2];
            // Refuse the purchase when the item bar has no room left
            if (itemType == 4) {
                int[] maxItems = {35, 33, 34, 35, 34, 34, 34};
                if (Game.getInstance().options.itemCount > maxItems[itemId - 17]) {
                    if (getWidget("sms").visible) {
                        getWidget("g2").getWidget("st7").setFrame(0, 65);
                        actionLock = 0;
                        setWidgetEnabled("sms", false);
                        showMessage(formatText(137), (byte) 0);
                        return;
                    }
                    showMessage("道具栏空间不足！", (byte) 0);
                    return;
                }
            } else if (itemType == 5 && Game.getInstance().options.itemCount > 37) {
                if (getWidget("sms").visible) {
                    getWidget("g2").getWidget("st7").setFrame(0, 65);
                    actionLock = 0;
                    setWidgetEnabled("sms", false);
                    showMessage(formatText(137), (byte) 0);
                    return;
                }
                showMessage("道具栏空间不足！", (byte) 0);
                return;
            }
            // The first press prepares the purchase, the second one completes it
            if (actionLock == 0) {
                sendCount = 0;
                sentIndex = (byte) (Game.getInstance().inventory[itemType] % itemQuantity);
                actionLock = 1;
                processPurchase(elapsed);
                getWidget("g2").getWidget("st7").setFrame(0, -1);
                return;
            }
            processPurchase(elapsed);
            actionLock = 0;
        }
    }

    private void startTrack(byte nextState) {
        setWidgetEnabled("track", false);
        setState(nextState);
    }

    private void updateLoading(int elapsed) {
        if (getWidget("load").visible) {
            hoverIndex += elapsed;
            if (hoverIndex > 5000 && isKeyDown(786432)) {
                hoverIndex = 0;
                setWidgetEnabled("load", false);
            }
        } else {
            if (isKeyDown(786432)) {
                setWidgetEnabled("load", false);
                startTrack((byte) 0);
            } else if (isKeyDown(131072)) {
                showDialog(4, true, "数据加载中……");
            }
        }
        if (refreshPending) {
            startTrack((byte) 23);
            refreshPending = false;
            return;
        }
    }

    private void updateSelection(int elapsed) {
        camera.setDirection(barMode);
        camera.setOffset(barStep * MathUtil.directionOf(barMode));
        if (getWidget("load").visible) {
            return;
        }
        if (isKeyDown(16400)) {
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            scrollOffset = 0;
            listIndex = 0;
            showDialog(selectedIndex, false, "数据更新中……");
        } else {
            if (isKeyDown(32832)) {
                selectedIndex++;
                if (selectedIndex > 4) {
                    selectedIndex = 4;
                }
                scrollOffset = 0;
                listIndex = 0;
                showDialog(selectedIndex, false, "数据更新中……");
            }
        }
        if (isKeyDown(4100)) {
            if (infoEntries != null && infoEntries.length > 0) {
                listIndex--;
                if (listIndex < 0) {
                    listIndex = 0;
                }
                if (listIndex < scrollOffset) {
                    scrollOffset--;
                }
                clearSelection();
                setWidgetValue("info", listIndex - scrollOffset);
                ((Button) getWidget("info").getWidget(new StringBuffer().append("bt").append(listIndex - scrollOffset).toString())).setArea(50, 248, 11);
            }
            return;
        }
        if (isKeyDown(8448)) {
            if (infoEntries != null && infoEntries.length > 0) {
                listIndex++;
                if (listIndex > infoEntries.length - 1) {
                    listIndex = infoEntries.length - 1;
                }
                if (listIndex - scrollOffset >= 4) {
                    scrollOffset++;
                }
                clearSelection();
                setWidgetValue("info", listIndex - scrollOffset);
                ((Button) getWidget("info").getWidget(new StringBuffer().append("bt").append(listIndex - scrollOffset).toString())).setArea(50, 248, 11);
            }
            return;
        }
        if (isKeyDown(1)) {
            showDialog(selectedIndex, true, "数据更新中……");
            return;
        }
        if (isKeyDown(786432)) {
            if (car != null) {
                car.dispose();
                car = null;
            }
            openInfo((byte) 22);
        } else if (isKeyDown(131072) && infoEntries != null && infoEntries.length > 0) {
            if (car != null) {
                car.dispose();
                car = null;
            }
            openInfo((byte) 14);
        }
    }

    private void gotoScore(byte nextState) {
        setWidgetEnabled("score", false);
        setState(nextState);
    }

    private void openInfo(byte nextState) {
        pendingAction = 3;
        scrollOffset = 0;
        refreshPending = false;
        Car playerCar;
        (playerCar = Game.getInstance().options.getCar()).reset();
        setMenuList(menuList);
        Game.getInstance().stage.setState((byte) 0, -1, false);
        setWidgetEnabled("info", false);
        setState(nextState);
    }

    private void updateScore(int elapsed) {
        if (getWidget("score").getWidget("st14").visible) {
            hoverIndex += elapsed;
            if (hoverIndex > 5000 && isKeyDown(786432)) {
                hoverIndex = 0;
                gotoScore((byte) 0);
            }
        }
        if (refreshPending) {
            showScoreList();
            getWidget("score").getWidget("st14").visible = false;
            refreshPending = false;
            return;
        }
        if (!getWidget("score").getWidget("st14").visible) {
            if (isKeyDown(786432)) {
                gotoScore((byte) 0);
            } else if (isKeyDown(131072)) {
                screenManager.enterPage(10);
            }
        }
    }

}
