/*
 * Drives several menu pages of a game screen: a help page, a shop page built from a record table
 * that is loaded once and cached, a loading page, a tabbed list page with a scrolling info list,
 * and a score page. Each update or handle method polls key masks through isKeyPressed, moves a
 * selection index, rewrites the text, frames and visibility of named child widgets, and then calls
 * openPanel so the highlight follows. Shop purchases go through two confirm presses tracked by
 * actionState, and while it is nonzero the navigation keys in handleInput do nothing. handleInput
 * reads cachedRecords with no null check, so it expects initToolPage to have filled the table
 * first.
 */
package unnamed;
import javax.microedition.lcdui.Image;

public final class MenuController extends BaseScreen {
    /**
     * Cursor shared by two pages: in the shop it wraps over cells 0 to slotCount, and in the list
     * page it is a tab index clamped to 0..4.
     */
    private byte selectedIndex;
    /**
     * Picks where the shop's back key goes: 0 leads to exitTo(1) and any other value to
     * exitTo(14). enterInfoPage sets it to 3.
     */
    public byte entryMode;
    public byte bestIndex;
    /**
     * Its angle and distance are set again on every updateList call, from cameraTilt and
     * cursorSpeed.
     */
    private Camera camera;
    private byte cursorSpeed;
    private byte cameraTilt;
    /**
     * Disposed and cleared before the list page is left by either the back or the confirm key.
     */
    private Car car;
    /**
     * Renderer installed by enterInfoPage.
     */
    private CarRenderer carList;
    /**
     * Shown in st30 when shop entry 0 is selected; alternateIcon takes its place for entry 1 while
     * isSmsReady is false.
     */
    private Image shopIcon;
    private Image alternateIcon;
    private byte cursorMax;
    private byte carIndex;
    private byte anchorIndex;
    /**
     * Index of the first visible row. The list page keeps rowIndex - scrollOffset in 0..3, and
     * initToolPage sets it to 0 before the row loop.
     */
    private int scrollOffset = 0;
    /**
     * Exclusive upper bound of the shop row loop, so widgets st4 to st7 show records 0 to 3.
     */
    private int visibleRows = 8;
    private byte cursor;
    private byte pageRows = 4;
    private boolean visited;
    /**
     * Rows are read by column: [0] is compared with 1 to choose a three-layer row, [1] is a label
     * id, [2] a reward value, [3] an item type, [4] and [5] are price factors, [6] is a
     * description id and [7] a base frame.
     */
    private short[][] cachedRecords;
    /**
     * Purchase step flag: 0 means idle, and 1 means the first confirm has called processPurchase
     * and the second is awaited.
     */
    public int actionState = 0;
    /**
     * Highest selectable shop index. The grid wraps over slotCount + 1 = 18 cells.
     */
    private byte slotCount = 17;
    /**
     * Milliseconds or ticks summed from the update argument. On the loading and score pages the
     * back key works only after the total passes 5000.
     */
    public int elapsedTicks;

    /**
     * Fills the purchase fields with fixed values (cost 2, count 1, item 2, reward 200) and clears
     * ratio and offset. It then shows text 234 followed by template 239 filled with cost and
     * count.
     */
    private void initHelpPage() {
        visited = false;
        state = currentState;
        cost = 2;
        count = 1;
        itemId = 2;
        rewardValue = 200;
        ratio = 0;
        offset = 0;
        Widget w = getChild("help");
        w.getChild("ta0").color = 12423528;
        // Order matters: template 239 gets cost first and count second, the same order
        // initToolPage uses with columns [4] and [5].
        int[] args = new int[] { cost, count };
        w.getChild("ta0").setDescription(getString(234) + formatText(239, args));
        setQuantity(68);
        setRowOffset(46);
        setPanelVisible(false);
        setConfigEnabled(false);
        setWidgetVisible("help", true);
    }

    /**
     * Builds the shop page from the cached record table, showing record 0's label, price and icon.
     * It hides the unused widgets and lays out the frames of rows st4..st7.
     */
    private void initToolPage() {
        Widget w = getChild("tool");
        w.getChild("st3").visible = false;
        w.getChild("sb0").visible = false;
        RecordStore store;
        // The file is read only while the cache is null, so later visits reuse the same rows
        // without reopening the store.
        if (cachedRecords == null && (store = RecordStore.open()).load(resourcePaths[3] + "sms", "2d")) {
            cachedRecords = store.records;
            store.close();
        }
        // Details start on record 0. The price is [4] * [5] with a fixed suffix character; for
        // example [4]=2 and [5]=3 give "6" plus the suffix.
        w.getChild("st26").color = 16776960;
        w.getChild("st28").color = 16776960;
        w.getChild("st26").getChild(formatCost(cachedRecords[0][1],
            cachedRecords[0][2] * 10000));
        w.getChild("st28").getChild(
            (cachedRecords[0][4] * cachedRecords[0][5]) + "\u5143");
        w.getChild("st29").color = 16777215;
        w.getChild("st29").visible = false;
        w.getChild("ta0").visible = true;
        w.getChild("ta0").color = 12423528;
        int[] args = new int[] { cachedRecords[0][4], cachedRecords[0][5] };
        w.getChild("ta0").setDescription(
            formatLabel(cachedRecords[0][6], cachedRecords[0][2]
                * 10000 + "") + formatText(239, args));
        // Widgets st8 to st24 are hidden; only st4..st7 are used as rows below.
        for (int index = 8; index < 25; index++) {
            w.getChild("st" + index).visible = false;
        }
        w.getChild("st23").visible = false;
        w.getChild("st24").visible = false;
        w.getChild("st25").visible = false;
        w.getChild("st27").visible = false;
        // The selection goes back to the first entry so that openPanel highlights cell 0, which
        // matches the details written above.
        selectedIndex = 0;
        openPanel("tool", (int)selectedIndex);
        getChild("g3").getChild("st4").visible = false;
        setQuantity(65);
        setColumnOffset(196);
        setRowOffset(94);
        scrollOffset = 0;
        // Widget st<index> shows record index-4. Rows past the end of the table are cleared with
        // frame -1. A record whose [0] is 1 has all three layers cleared while isSmsReady is true;
        // otherwise it gets the layered frames below.
        for (int index = 4; index < visibleRows; index++) {
            if (scrollOffset + index - 4 >= cachedRecords.length) {
                w.getChild("st" + index).setFrame(0, -1);
            }
            else if (cachedRecords[index - 4][0] == 1 &&
                GameHolder.getGame().state.isSmsReady()) {
                w.getChild("st" + index).setFrame(0, -1);
                w.getChild("st" + index).setFrame(1, -1);
                w.getChild("st" + index).setFrame(2, -1);
            }
            else {
                // Layer 0 always uses the base frame. Records with [0]==1 add layers at base+1 and
                // base+2; for example base 10 gives 10, 11 and 12.
                w.getChild("st" + index).setFrame(0, cachedRecords[index - 4][7]);
                if (cachedRecords[index - 4][0] == 1) {
                    w.getChild("st" + index).setFrame(1, cachedRecords[index - 4][7] +
                        1);
                    w.getChild("st" + index).setFrame(2, cachedRecords[index - 4][7] +
                        2);
                }
            }
        }
        // Entry 0 is selected, so its icon replaces the description text area.
        w.getChild("st30").setImage(shopIcon);
        w.getChild("ta0").visible = false;
        w.getChild("st30").visible = true;
        setWidgetVisible("tool", true);
    }

    /**
     * Moves through the shop grid and runs purchases. Each navigation key moves selectedIndex,
     * refreshes the detail widgets for the new cell and calls openPanel. The back key leaves the
     * page, and the confirm key starts or completes a purchase through actionState.
     */
    private void handleInput(int playerIndex) {
        // When cursorMax is 1, input goes only to scrollSmsInfo and the grid does not move.
        if (cursorMax == 1) {
            scrollSmsInfo();
            return;
        }

        // Key mask 16400 steps back one cell. While the "mb" dialog is shown, this key selects the
        // dialog's option 0 instead, and the opposite key selects option 1.
        if (isKeyPressed(16400) && actionState == 0) {
            if (getChild("mb").visible) {
                openPanel("mb", 0);
                return;
            }
            // Stepping below 0 wraps to slotCount, the last cell.
            --selectedIndex;
            if (selectedIndex < (byte)0) {
                selectedIndex = slotCount;
            }
            Widget w = getChild("tool");
            w.getChild("st30").visible = false;
            if (selectedIndex >= cachedRecords.length ||
                selectedIndex > (byte)1 ||
                selectedIndex == (byte)1 &&
                GameHolder.getGame().state.isSmsReady()) {
                w.getChild("st26").getChild(getString(0));
                w.getChild("st28").getChild(getString(0));
                w.getChild("st29").visible = false;
                w.getChild("ta0").setDescription(getString(0));
            }
            else {
                String costStr = null;
                // Builds the reward text from the item type. Types 1..3 give [2] * 10000 as a
                // number, so [2]=5 gives "50000". Types 4 and 5 use [2] as a text id. Any other
                // type leaves costStr null.
                if (cachedRecords[selectedIndex][3] >= 1 &&
                    cachedRecords[selectedIndex][3] <= 3) {
                    costStr = cachedRecords[selectedIndex][2] * 10000 +
                        "";
                }
                else if (cachedRecords[selectedIndex][3] == 4 ||
                    cachedRecords[selectedIndex][3] == 5) {
                    costStr = getString(cachedRecords[selectedIndex][2]);
                }
                w.getChild("st26").getChild(formatLabel(cachedRecords[
                    selectedIndex][1], costStr));
                w.getChild("st28").getChild(
                    (cachedRecords[selectedIndex][4] *
                     cachedRecords[selectedIndex][5]) + "\u5143");
                int[] priceArgs = {
                    cachedRecords[selectedIndex][4],
                    cachedRecords[selectedIndex][5]
                };
                Object note = null;
                w.getChild("ta0").setDescription(formatLabel(cachedRecords[
                    selectedIndex][6], costStr));
                // Cell 0 shows shopIcon, and cell 1 shows alternateIcon only while isSmsReady is
                // false. In both cases the icon replaces the description area.
                if (selectedIndex == (byte)0) {
                    w.getChild("st30").setImage(shopIcon);
                    w.getChild("ta0").visible = false;
                    w.getChild("st30").visible = true;
                }
                else if (selectedIndex == (byte)1 &&
                    !GameHolder.getGame().state.isSmsReady()) {
                    w.getChild("st30").setImage(alternateIcon);
                    w.getChild("ta0").visible = false;
                    w.getChild("st30").visible = true;
                }
                else {
                    w.getChild("ta0").visible = false;
                    w.getChild("st30").visible = false;
                }
                if (selectedIndex >= (byte)4 &&
                    selectedIndex <= (byte)17) {
                    w.getChild("st29").visible = true;
                }
                else {
                    w.getChild("st29").visible = false;
                }
            }
            openPanel("tool", (int)selectedIndex);
        }
        else if (isKeyPressed(32832) && actionState == 0) {
            // Key mask 32832 steps forward one cell and wraps from 18 to 0. The detail refresh
            // that follows is the same as in the previous branch.
            if (getChild("mb").visible) {
                openPanel("mb", 1);
                return;
            }
            ++selectedIndex;
            if (selectedIndex == slotCount + 1) {
                selectedIndex = 0;
            }
            Widget w = getChild("tool");
            w.getChild("st30").visible = false;
            if (selectedIndex >= cachedRecords.length ||
                selectedIndex > (byte)1 ||
                selectedIndex == (byte)1 &&
                GameHolder.getGame().state.isSmsReady()) {
                w.getChild("st26").getChild(getString(0));
                w.getChild("st28").getChild(getString(0));
                w.getChild("st29").visible = false;
                w.getChild("ta0").setDescription(getString(0));
            }
            else {
                String costStr = null;
                if (cachedRecords[selectedIndex][3] >= 1 &&
                    cachedRecords[selectedIndex][3] <= 3) {
                    costStr = cachedRecords[selectedIndex][2] * 10000 +
                        "";
                }
                else if (cachedRecords[selectedIndex][3] == 4 ||
                    cachedRecords[selectedIndex][3] == 5) {
                    costStr = getString(cachedRecords[selectedIndex][2]);
                }
                w.getChild("st26").getChild(formatLabel(cachedRecords[
                    selectedIndex][1], costStr));
                w.getChild("st28").getChild(
                    (cachedRecords[selectedIndex][4] *
                     cachedRecords[selectedIndex][5]) + "\u5143");
                int[] priceArgs = {
                    cachedRecords[selectedIndex][4],
                    cachedRecords[selectedIndex][5]
                };
                Object note = null;
                w.getChild("ta0").setDescription(formatLabel(cachedRecords[
                    selectedIndex][6], costStr));
                if (selectedIndex == (byte)0) {
                    w.getChild("st30").setImage(shopIcon);
                    w.getChild("ta0").visible = false;
                    w.getChild("st30").visible = true;
                }
                else if (selectedIndex == (byte)1 &&
                    !GameHolder.getGame().state.isSmsReady()) {
                    w.getChild("st30").setImage(alternateIcon);
                    w.getChild("ta0").visible = false;
                    w.getChild("st30").visible = true;
                }
                else {
                    w.getChild("ta0").visible = false;
                    w.getChild("st30").visible = false;
                }
                if (selectedIndex >= (byte)4 &&
                    selectedIndex <= (byte)17) {
                    w.getChild("st29").visible = true;
                }
                else {
                    w.getChild("st29").visible = false;
                }
            }
            openPanel("tool", (int)selectedIndex);
        }
        else if (isKeyPressed(4100) && !getChild("mb").visible &&
            actionState == 0) {
            // Key mask 4100 moves back by a row of 6. A negative result wraps by adding 18, so
            // cell 2 becomes -4 and then 14. The refresh below matches the single-step branches.
            selectedIndex -= 6;
            if (selectedIndex < (byte)0) {
                selectedIndex += slotCount + 1;
            }
            Widget w = getChild("tool");
            w.getChild("st30").visible = false;
            if (selectedIndex >= cachedRecords.length ||
                selectedIndex > (byte)1 ||
                selectedIndex == (byte)1 &&
                GameHolder.getGame().state.isSmsReady()) {
                w.getChild("st26").getChild(getString(0));
                w.getChild("st28").getChild(getString(0));
                w.getChild("st29").visible = false;
                w.getChild("ta0").setDescription(getString(0));
            }
            else {
                String costStr = null;
                if (cachedRecords[selectedIndex][3] >= 1 &&
                    cachedRecords[selectedIndex][3] <= 3) {
                    costStr = cachedRecords[selectedIndex][2] * 10000 +
                        "";
                }
                else if (cachedRecords[selectedIndex][3] == 4 ||
                    cachedRecords[selectedIndex][3] == 5) {
                    costStr = getString(cachedRecords[selectedIndex][2]);
                }
                w.getChild("st26").getChild(formatLabel(cachedRecords[
                    selectedIndex][1], costStr));
                w.getChild("st28").getChild(
                    (cachedRecords[selectedIndex][4] *
                     cachedRecords[selectedIndex][5]) + "\u5143");
                int[] priceArgs = {
                    cachedRecords[selectedIndex][4],
                    cachedRecords[selectedIndex][5]
                };
                Object note = null;
                w.getChild("ta0").setDescription(formatLabel(cachedRecords[
                    selectedIndex][6], costStr));
                if (selectedIndex == (byte)0) {
                    w.getChild("st30").setImage(shopIcon);
                    w.getChild("ta0").visible = false;
                    w.getChild("st30").visible = true;
                }
                else if (selectedIndex == (byte)1 &&
                    !GameHolder.getGame().state.isSmsReady()) {
                    w.getChild("st30").setImage(alternateIcon);
                    w.getChild("ta0").visible = false;
                    w.getChild("st30").visible = true;
                }
                else {
                    w.getChild("ta0").visible = false;
                    w.getChild("st30").visible = false;
                }
                if (selectedIndex >= (byte)4 &&
                    selectedIndex <= (byte)17) {
                    w.getChild("st29").visible = true;
                }
                else {
                    w.getChild("st29").visible = false;
                }
            }
            openPanel("tool", (int)selectedIndex);
        }
        else if (isKeyPressed(8448) && !getChild("mb").visible &&
            actionState == 0) {
            // Key mask 8448 moves forward by 6 and wraps by subtracting 18, so cell 15 becomes 21
            // and then 3.
            selectedIndex += 6;
            if (selectedIndex >= slotCount + 1) {
                selectedIndex -= slotCount + 1;
            }
            Widget w = getChild("tool");
            w.getChild("st30").visible = false;
            if (selectedIndex >= cachedRecords.length ||
                selectedIndex > (byte)1 ||
                selectedIndex == (byte)1 &&
                GameHolder.getGame().state.isSmsReady()) {
                w.getChild("st26").getChild(getString(0));
                w.getChild("st28").getChild(getString(0));
                w.getChild("st29").visible = false;
                w.getChild("ta0").setDescription(getString(0));
            }
            else {
                String costStr = null;
                if (cachedRecords[selectedIndex][3] >= 1 &&
                    cachedRecords[selectedIndex][3] <= 3) {
                    costStr = cachedRecords[selectedIndex][2] * 10000 +
                        "";
                }
                else if (cachedRecords[selectedIndex][3] == 4 ||
                    cachedRecords[selectedIndex][3] == 5) {
                    costStr = getString(cachedRecords[selectedIndex][2]);
                }
                w.getChild("st26").getChild(formatLabel(cachedRecords[
                    selectedIndex][1], costStr));
                w.getChild("st28").getChild(
                    (cachedRecords[selectedIndex][4] *
                     cachedRecords[selectedIndex][5]) + "\u5143");
                int[] priceArgs = {
                    cachedRecords[selectedIndex][4],
                    cachedRecords[selectedIndex][5]
                };
                Object note = null;
                w.getChild("ta0").setDescription(formatLabel(cachedRecords[
                    selectedIndex][6], costStr));
                if (selectedIndex == (byte)0) {
                    w.getChild("st30").setImage(shopIcon);
                    w.getChild("ta0").visible = false;
                    w.getChild("st30").visible = true;
                }
                else if (selectedIndex == (byte)1 &&
                    !GameHolder.getGame().state.isSmsReady()) {
                    w.getChild("st30").setImage(alternateIcon);
                    w.getChild("ta0").visible = false;
                    w.getChild("st30").visible = true;
                }
                else {
                    w.getChild("ta0").visible = false;
                    w.getChild("st30").visible = false;
                }
                if (selectedIndex >= (byte)4 &&
                    selectedIndex <= (byte)17) {
                    w.getChild("st29").visible = true;
                }
                else {
                    w.getChild("st29").visible = false;
                }
            }
            openPanel("tool", (int)selectedIndex);
        }
        else if (isKeyPressed(786432) && actionState == 0) {
            getChild("tool").getChild("st30").visible = false;
            if (getChild("mb").visible) {
                return;
            }
            if (entryMode == 0) {
                exitTo((byte)1);
            }
            else {
                exitTo((byte)14);
            }
            Widget w = getChild("tool");
            w.getChild("st6").setFrame(1, -1);
            w.getChild("st6").setFrame(2, -1);
            w.getChild("st5").setFrame(1, -1);
            w.getChild("st5").setFrame(2, -1);
            w.getChild("st21").setFrame(1, -1);
            w.getChild("st21").setFrame(2, -1);
            w.getChild("st6").resetAnim();
            w.getChild("st5").resetAnim();
            w.getChild("st21").resetAnim();
            actionState = 0;
        }
        else if (isKeyPressed(131072) && selectedIndex < (byte)2) {
            if (getChild("mb").visible) {
                closeDialog();
                actionState = 0;
                applyLevel(GameHolder.getGame().state.level);
                return;
            }
            if (selectedIndex >= cachedRecords.length) {
                return;
            }
            // With cell 1 and isSmsReady set, a first confirm does nothing. A confirm while a
            // purchase is pending cancels it: it clears the st5 layers, resets g2/st7 to frame 65,
            // blanks the details, hides "sms" and shows message 137.
            if (selectedIndex == (byte)1 &&
                GameHolder.getGame().state.isSmsReady()) {
                if (actionState == 0) {
                    return;
                }
                getChild("tool").getChild("st5").setFrame(0, -1);
                getChild("tool").getChild("st5").setFrame(1, -1);
                getChild("tool").getChild("st5").setFrame(2, -1);
                getChild("g2").getChild("st7").setFrame(0, 65);
                Widget w = getChild("tool");
                w.getChild("st26").getChild(getString(0));
                w.getChild("st28").getChild(getString(0));
                w.getChild("st29").visible = false;
                w.getChild("ta0").setDescription(getString(0));
                w.getChild("ta0").visible = false;
                getChild("tool").getChild("st30").visible = false;
                actionState = 0;
                setWidgetVisible("sms", false);
                showMessage(getString(137), (byte)0);
                return;
            }
            // Copies the selected record into the shared purchase fields: type from [3], cost from
            // [4], count from [5] and reward from [2]. The first three are narrowed to byte.
            state = currentState;
            itemId = (byte) cachedRecords[selectedIndex][3];
            cost = (byte) cachedRecords[selectedIndex][4];
            count = (byte) cachedRecords[selectedIndex][5];
            rewardValue = cachedRecords[selectedIndex][2];
            // Inventory check before buying. Type 4 compares items with the limit for its reward
            // value, so reward 19 uses limit 32. Type 5 uses a fixed limit of 35. Exceeding the
            // limit stops the purchase.
            if (itemId == 4) {
                // inventory limits, indexed by reward value starting at 17
                int[] limits = {
                    33,
                    31,
                    32,
                    33,
                    32,
                    32,
                    32
                };
                // If the sms panel is already open, it is closed, the step is reset and message
                // 137 is shown. Otherwise a fixed inventory-full message is shown.
                if (GameHolder.getGame().state.items >
                    limits[rewardValue - 17]) {
                    if (getChild("sms").visible) {
                        getChild("g2").getChild("st7").setFrame(0, 65);
                        actionState = 0;
                        setWidgetVisible("sms", false);
                        showMessage(getString(137), (byte)0);
                        return;
                    }
                    showMessage("道具栏空间不足！", (byte)0);
                    return;
                }
            }
            else if (itemId == 5 &&
                GameHolder.getGame().state.items > 35) {
                if (getChild("sms").visible) {
                    getChild("g2").getChild("st7").setFrame(0, 65);
                    actionState = 0;
                    setWidgetVisible("sms", false);
                    showMessage(getString(137), (byte)0);
                    return;
                }
                showMessage("道具栏空间不足！", (byte)0);
                return;
            }
            // First confirm: sets ratio to values[itemId] modulo count (values 7 and count 3 give
            // 1), marks step 1, runs processPurchase and clears the g2/st7 frame. The second
            // confirm runs processPurchase again and returns to idle.
            if (actionState == 0) {
                offset = 0;
                ratio = (byte) (GameHolder.getGame().values[itemId] %
                                 count);
                actionState = 1;
                processPurchase(playerIndex);
                getChild("g2").getChild("st7").setFrame(0, -1);
            }
            else {
                processPurchase(playerIndex);
                actionState = 0;
            }
        }
    }

    /**
     * Hides the track widget before switching to the given state, so it is not left visible in the
     * next page.
     */
    private void enterTrackPage(byte b1) {
        setWidgetVisible("track", false);
        setState(b1);
    }

    /**
     * While the load widget is visible, elapsed time builds up, and the back key dismisses it only
     * after more than 5000. With it hidden, back goes to state 0 and confirm requests progress 4.
     */
    private void updateLoading(int n) {
        if (getChild("load").visible) {
            elapsedTicks += n;
            if (elapsedTicks > 5000 && isKeyPressed(786432)) {
                elapsedTicks = 0;
                setWidgetVisible("load", false);
            }
        }
        else if (isKeyPressed(786432)) {
            setWidgetVisible("load", false);
            enterTrackPage((byte) 0);
        }
        else if (isKeyPressed(131072)) {
            showProgress(4, true, "数据加载中……");
        }
        // Checked after the keys on every call, so a pending reset sends the page to state 23 even
        // if a key was also handled this frame.
        if (pendingReset) {
            enterTrackPage((byte) 23);
            pendingReset = false;
        }
    }

    /**
     * Updates the camera first, so it moves even while the load overlay blocks input. The distance
     * is cursorSpeed times MathUtil.sin(cameraTilt).
     */
    private void updateList(int n) {
        camera.setAngle(cameraTilt);
        camera.setDistance(cursorSpeed * MathUtil.sin(cameraTilt));
        if (getChild("load").visible) {
            return;
        }
        // Tab keys clamp the index to 0..4 with no wrap. Changing tab resets the scroll and row
        // position and requests fresh data for the tab.
        if (isKeyPressed(16400)) {
            selectedIndex--;
            if (selectedIndex < 0) {
                selectedIndex = (byte)0;
            }
            scrollOffset = 0;
            rowIndex = 0;
            showProgress(selectedIndex, false,
                "\u6570\u636e\u66f4\u65b0\u4e2d\u2026\u2026");
        }
        else if (isKeyPressed(32832)) {
            selectedIndex++;
            if (selectedIndex > 4) {
                selectedIndex = (byte)4;
            }
            scrollOffset = 0;
            rowIndex = 0;
            showProgress(selectedIndex, false,
                "\u6570\u636e\u66f4\u65b0\u4e2d\u2026\u2026");
        }
        // The row keys form a separate if-chain from the tab keys, so a tab key and a row key
        // pressed in the same frame both take effect.
        if (isKeyPressed(4100)) {
            if (infoList != null && infoList.length > 0) {
                rowIndex--;
                if (rowIndex < 0) {
                    rowIndex = 0;
                }
                if (rowIndex < scrollOffset) {
                    // Scrolls up once the selected row moves above the first visible row, which
                    // keeps the visible index rowIndex - scrollOffset at 0 or more.
                    scrollOffset--;
                }
                refreshInfo();
                openPanel("info", rowIndex - scrollOffset);
                ((Button) getChild("info").getChild("bt" + (rowIndex -
                    scrollOffset))).setHighlight(50, 248, 11);
            }
        }
        else if (isKeyPressed(8448)) {
            // Moving down clamps at the last entry and scrolls once the visible index reaches 4.
            // For example, with rowIndex 3 and scroll 0, pressing down gives row 4 and scroll 1,
            // and the highlight stays on button bt3.
            if (infoList != null && infoList.length > 0) {
                rowIndex++;
                if (rowIndex > infoList.length - 1) {
                    rowIndex = infoList.length - 1;
                }
                if (rowIndex - scrollOffset >= 4) {
                    scrollOffset++;
                }
                refreshInfo();
                openPanel("info", rowIndex - scrollOffset);
                ((Button) getChild("info").getChild("bt" + (rowIndex -
                    scrollOffset))).setHighlight(50, 248, 11);
            }
        }
        else if (isKeyPressed(1)) {
            // Key mask 1 requests the current tab's data again without moving the cursor.
            showProgress(selectedIndex, true, "\u6570\u636e\u66f4\u65b0\u4e2d\u2026\u2026");
        }
        else if (isKeyPressed(786432)) {
            // Back leaves to state 22 and releases the car first.
            if (car != null) {
                car.dispose();
                car = null;
            }
            enterInfoPage((byte)22);
        }
        else if (isKeyPressed(131072) && infoList != null &&
            infoList.length > 0) {
            // Confirm goes to state 14, and only when the list has at least one entry.
            if (car != null) {
                car.dispose();
                car = null;
            }
            enterInfoPage((byte)14);
        }
    }

    /**
     * Hides the score widget before the state change.
     */
    private void enterScorePage(byte b1) {
        setWidgetVisible("score", false);
        setState(b1);
    }

    /**
     * Sets entryMode to 3, so a later back from the shop goes to state 14. Also resets the scroll
     * and pending flag, resets the player's car instance, switches the renderer to carList and
     * starts audio track 0 before changing state.
     */
    private void enterInfoPage(byte b1) {
        entryMode = 3;
        scrollOffset = 0;
        pendingReset = false;
        CarInstance carInstance;
        (carInstance = GameHolder.getGame().state.getCarInstance()).reset();
        setRenderer(carList);
        GameHolder.getGame().audio.play((byte)0, -1, false);
        setWidgetVisible("info", false);
        setState(b1);
    }

    /**
     * While st14 is visible, elapsed time builds up, and back leaves to state 0 only after more
     * than 5000. A pending reset shows the results and hides st14. After that, back leaves to
     * state 0 and confirm opens page 10.
     */
    private void updateScore(int n) {
        if (getChild("score").getChild("st14").visible) {
            elapsedTicks += n;
            if (elapsedTicks > 5000 && isKeyPressed(786432)) {
                elapsedTicks = 0;
                enterScorePage((byte)0);
            }
        }
        if (pendingReset) {
            showResults();
            getChild("score").getChild("st14").visible = false;
            pendingReset = false;
        }
        else if (!getChild("score").getChild("st14").visible) {
            if (isKeyPressed(786432)) {
                enterScorePage((byte)0);
                return;
            }
            if (isKeyPressed(131072)) {
                screenManager.enterPage(10);
            }
        }
    }
}
