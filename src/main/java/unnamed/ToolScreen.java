/*
 * Drives a grid-style tool screen. initPanel loads a two-dimensional short table once through
 * DataStore, caches it in itemTable and fills the "tool" form from row 0. handleInput then reads
 * that cache on each call. It moves selectedIndex around 20 slots, refreshes the text widgets from
 * the chosen row, closes the screen, or starts and finishes a stage by copying row fields into the
 * inherited stage, tier, goal and level fields and calling updateStage. The shared busy flag
 * splits that stage action into two confirm presses and blocks navigation while it is set.
 */
package unnamed;

public final class ToolScreen extends RaceScene {
    /**
     * Cursor over slots 0..lastIndex. Only slot 0, and slot 1 while the player is not ready, show
     * row details; every other slot shows placeholder text.
     */
    private byte selectedIndex;
    public byte choice;
    public byte mode2;
    public byte repeatRate = 5;
    public byte gear;
    private byte fadeLevel;
    private byte garageSlot;
    /**
     * Always 0 here, so the row for each widget in initPanel's loop is the same whether it is
     * counted with or without this offset.
     */
    private int scrollOffset = 0;
    /**
     * With the value 8, initPanel's loop runs i from 4 to 7, which covers widgets st4..st7 and
     * rows 0..3.
     */
    private int pageSize = 8;
    /**
     * Rows as read by this class: column 0 set to 1 marks a three-frame icon, 1 is a format id for
     * st28, 2 is a value that is either scaled by 10000 or used as a string id, 3 is the stage
     * kind, 4 and 5 are multiplied for the price text, 6 is a format id for ta0, and 7 is the base
     * frame.
     */
    private short[][] itemTable;
    /**
     * Set to 0 when idle and 1 after the first confirm of a stage action. The four navigation
     * branches and the close branch run only while this is 0.
     */
    public int busy = 0;
    /**
     * The last slot index; with 19, the cursor wraps over 20 slots.
     */
    private byte lastIndex = 19;

    /**
     * Resets the tool form to slot 0. It hides the side labels and fills the detail widgets and
     * icon frames from the cached table.
     */
    private void initPanel() {
        Form form;
        ((Item) (form = getWidget("tool")).getChild("st3")).selected = false;
        ((Item) form.getChild("sb0")).selected = false;

        // load the item table on first use
        DataStore store;
        // Because of short-circuit evaluation, DataStore is not touched at all once itemTable
        // holds a table. The records reference is taken before release is called.
        if (itemTable == null && (store = DataStore.getInstance()).load(Names[3] + "sms", "2d")) {
            itemTable = store.records;
            store.release();
        }

        form.getChild("st28").color = 0xFFFF00;
        form.getChild("st30").color = 0xFFFF00;
        // Column 2 is scaled by 10000 before formatting, so a stored 5 shows as 50000.
        form.getChild("st28").setText(formatString(itemTable[0][1], itemTable[0][2] * 10000));
        // The price is column 4 times column 5 followed by 元; for example, 2 and 3 give "6元".
        form.getChild("st30").setText("" + (itemTable[0][4] * itemTable[0][5]) + "元");
        form.getChild("st31").color = 0xFFFFFF;
        ((Item) form.getChild("st31")).selected = false;
        ((Item) form.getChild("ta0")).selected = true;
        form.getChild("ta0").color = 0xBD9168;

        int[] stats = new int[]{itemTable[0][4], itemTable[0][5]};
        // Unlike handleInput, the description here also appends format 239 filled with columns 4
        // and 5.
        form.getChild("ta0").updateText(
                formatString(itemTable[0][6], Integer.toString(itemTable[0][2] * 10000))
                        + formatString(239, stats));

        // Clears st8..st24 one by one, then st25, st26, st27 and st29, leaving st28, st30 and st32
        // as the visible detail widgets.
        for (int i = 8; i < 25; i++) {
            ((Item) form.getChild("st" + i)).selected = false;
        }
        ((Item) form.getChild("st25")).selected = false;
        ((Item) form.getChild("st26")).selected = false;
        ((Item) form.getChild("st27")).selected = false;
        ((Item) form.getChild("st29")).selected = false;

        selectedIndex = 0;
        selectButton("tool", selectedIndex);
        ((Item) getWidget("g3").getChild("st4")).selected = false;
        setStatValue(65);
        setStat2Value(196);
        setStat34Value(94);
        scrollOffset = 0;

        // A widget whose row lies past the table end loses frame 0; a table of 2 rows hides frame
        // 0 of st6 and st7. A three-frame row is blanked completely while the player is ready.
        for (int i = 4; i < pageSize; i++) {
            if (scrollOffset + i - 4 >= itemTable.length) {
                form.getChild("st" + i).setFrame(0, -1);
            } else if (itemTable[i - 4][0] == 1 && GameEngine.getInstance().player.isReady()) {
                form.getChild("st" + i).setFrame(0, -1);
                form.getChild("st" + i).setFrame(1, -1);
                form.getChild("st" + i).setFrame(2, -1);
            } else {
                // A three-frame row uses consecutive frames from column 7; a base of 100 gives
                // frames 100, 101 and 102.
                form.getChild("st" + i).setFrame(0, itemTable[i - 4][7]);
                if (itemTable[i - 4][0] == 1) {
                    form.getChild("st" + i).setFrame(1, itemTable[i - 4][7] + 1);
                    form.getChild("st" + i).setFrame(2, itemTable[i - 4][7] + 2);
                }
            }
        }

        // Matches the state handleInput sets for slot 0, so the first view agrees with
        // selectedIndex 0 before any key is pressed.
        form.getChild("st32").setFrame(0, 420);
        form.getChild("st32").setY((short) 252);
        ((Item) form.getChild("ta0")).selected = false;
        ((Item) form.getChild("st32")).selected = true;
        setGroupVisible("tool", true);
    }

    /**
     * Each branch tests one key mask and returns, so at most one action happens per call and the
     * order of the tests decides which wins when several keys are down.
     */
    private void handleInput(int key) {
        // While garageSlot is 1, every key goes to the SMS panel and none of the branches below
        // run.
        if (garageSlot == 1) {
            updateSmsPanel();
            return;
        }

        // Steps back one slot. While the "mb" menu is shown, this moves the menu selection to
        // entry 0 instead and leaves the cursor alone.
        if (isKeyDown(16400) && busy == 0) {
            if (((Item) getWidget("mb")).selected) {
                selectButton("mb", 0);
                return;
            }

            selectedIndex--;
            // Wraps from slot 0 to lastIndex: 0 becomes -1 and then 19.
            if (selectedIndex < 0) {
                selectedIndex = lastIndex;
            }

            Form form;
            ((Item) (form = getWidget("tool")).getChild("st32")).selected = false;
            // A slot shows details only if the table has that row and the slot is 0, or is 1 while
            // the player is not ready. Slot 1 with a ready player falls through to the placeholder
            // texts.
            if (selectedIndex < itemTable.length && selectedIndex <= 1
                    && (selectedIndex != 1 || !GameEngine.getInstance().player.isReady())) {
                String label = null;
                // Stage kinds 1..3 show column 2 as a number scaled by 10000, and kinds 4 and 5
                // use it as a string id. Any other kind leaves label null for formatString.
                if (itemTable[selectedIndex][3] >= 1 && itemTable[selectedIndex][3] <= 3) {
                    label = itemTable[selectedIndex][2] * 10000 + "";
                } else if (itemTable[selectedIndex][3] == 4 || itemTable[selectedIndex][3] == 5) {
                    label = getString(itemTable[selectedIndex][2]);
                }

                form.getChild("st28").setText(formatString(itemTable[selectedIndex][1], label));
                form.getChild("st30").setText("" + (itemTable[selectedIndex][4] * itemTable[selectedIndex][5]) + "元");

                int[] stats = new int[]{itemTable[selectedIndex][4], itemTable[selectedIndex][5]};
                form.getChild("ta0").updateText(
                        formatString(itemTable[selectedIndex][6], label));

                // st32 shows frame 420 on slot 0 and frame 421 on slot 1; on other slots it stays
                // hidden.
                if (selectedIndex == 0) {
                    form.getChild("st32").setFrame(0, 420);
                    form.getChild("st32").setY((short) 252);
                    ((Item) form.getChild("ta0")).selected = false;
                    ((Item) form.getChild("st32")).selected = true;
                } else if (selectedIndex == 1 && !GameEngine.getInstance().player.isReady()) {
                    form.getChild("st32").setFrame(0, 421);
                    form.getChild("st32").setY((short) 252);
                    ((Item) form.getChild("ta0")).selected = false;
                    ((Item) form.getChild("st32")).selected = true;
                } else {
                    ((Item) form.getChild("ta0")).selected = false;
                    ((Item) form.getChild("st32")).selected = false;
                }

                if (selectedIndex >= 5 && selectedIndex <= 18) {
                    ((Item) form.getChild("st31")).selected = true;
                } else {
                    ((Item) form.getChild("st31")).selected = false;
                }
            } else {
                // getString(0) is the placeholder for every detail widget when the slot has no row
                // to show.
                form.getChild("st28").setText(getString(0));
                form.getChild("st30").setText(getString(0));
                ((Item) form.getChild("st31")).selected = false;
                form.getChild("ta0").updateText(getString(0));
            }

            selectButton("tool", selectedIndex);
            return;
        }

        // Mirrors the branch above, stepping forward one slot. With the menu shown, it picks entry
        // 1 instead.
        if (isKeyDown(32832) && busy == 0) {
            if (((Item) getWidget("mb")).selected) {
                selectButton("mb", 1);
                return;
            }

            selectedIndex++;
            // Wraps from lastIndex to 0: 19 becomes 20 and then 0.
            if (selectedIndex == lastIndex + 1) {
                selectedIndex = 0;
            }

            Form form;
            ((Item) (form = getWidget("tool")).getChild("st32")).selected = false;
            if (selectedIndex < itemTable.length && selectedIndex <= 1
                    && (selectedIndex != 1 || !GameEngine.getInstance().player.isReady())) {
                String label = null;
                if (itemTable[selectedIndex][3] >= 1 && itemTable[selectedIndex][3] <= 3) {
                    label = itemTable[selectedIndex][2] * 10000 + "";
                } else if (itemTable[selectedIndex][3] == 4 || itemTable[selectedIndex][3] == 5) {
                    label = getString(itemTable[selectedIndex][2]);
                }

                form.getChild("st28").setText(formatString(itemTable[selectedIndex][1], label));
                form.getChild("st30").setText("" + (itemTable[selectedIndex][4] * itemTable[selectedIndex][5]) + "元");

                int[] stats = new int[]{itemTable[selectedIndex][4], itemTable[selectedIndex][5]};
                form.getChild("ta0").updateText(
                        formatString(itemTable[selectedIndex][6], label));

                if (selectedIndex == 0) {
                    form.getChild("st32").setFrame(0, 420);
                    form.getChild("st32").setY((short) 252);
                    ((Item) form.getChild("ta0")).selected = false;
                    ((Item) form.getChild("st32")).selected = true;
                } else if (selectedIndex == 1 && !GameEngine.getInstance().player.isReady()) {
                    form.getChild("st32").setFrame(0, 421);
                    form.getChild("st32").setY((short) 252);
                    ((Item) form.getChild("ta0")).selected = false;
                    ((Item) form.getChild("st32")).selected = true;
                } else {
                    ((Item) form.getChild("ta0")).selected = false;
                    ((Item) form.getChild("st32")).selected = false;
                }

                if (selectedIndex >= 5 && selectedIndex <= 18) {
                    ((Item) form.getChild("st31")).selected = true;
                } else {
                    ((Item) form.getChild("st31")).selected = false;
                }
            } else {
                form.getChild("st28").setText(getString(0));
                form.getChild("st30").setText(getString(0));
                ((Item) form.getChild("st31")).selected = false;
                form.getChild("ta0").updateText(getString(0));
            }

            selectButton("tool", selectedIndex);
            return;
        }

        // Jumps back 5 slots, one grid row, and is ignored while the menu is shown.
        if (isKeyDown(4100) && !((Item) getWidget("mb")).selected && busy == 0) {
            selectedIndex -= 5;
            // Adding 20 restores the range; slot 2 becomes -3 and then 17.
            if (selectedIndex < 0) {
                selectedIndex += lastIndex + 1;
            }

            Form form;
            ((Item) (form = getWidget("tool")).getChild("st32")).selected = false;
            if (selectedIndex < itemTable.length && selectedIndex <= 1
                    && (selectedIndex != 1 || !GameEngine.getInstance().player.isReady())) {
                String label = null;
                if (itemTable[selectedIndex][3] >= 1 && itemTable[selectedIndex][3] <= 3) {
                    label = itemTable[selectedIndex][2] * 10000 + "";
                } else if (itemTable[selectedIndex][3] == 4 || itemTable[selectedIndex][3] == 5) {
                    label = getString(itemTable[selectedIndex][2]);
                }

                form.getChild("st28").setText(formatString(itemTable[selectedIndex][1], label));
                form.getChild("st30").setText("" + (itemTable[selectedIndex][4] * itemTable[selectedIndex][5]) + "元");

                int[] stats = new int[]{itemTable[selectedIndex][4], itemTable[selectedIndex][5]};
                form.getChild("ta0").updateText(
                        formatString(itemTable[selectedIndex][6], label));

                if (selectedIndex == 0) {
                    form.getChild("st32").setFrame(0, 420);
                    form.getChild("st32").setY((short) 252);
                    ((Item) form.getChild("ta0")).selected = false;
                    ((Item) form.getChild("st32")).selected = true;
                } else if (selectedIndex == 1 && !GameEngine.getInstance().player.isReady()) {
                    form.getChild("st32").setFrame(0, 421);
                    form.getChild("st32").setY((short) 252);
                    ((Item) form.getChild("ta0")).selected = false;
                    ((Item) form.getChild("st32")).selected = true;
                } else {
                    ((Item) form.getChild("ta0")).selected = false;
                    ((Item) form.getChild("st32")).selected = false;
                }

                if (selectedIndex >= 5 && selectedIndex <= 18) {
                    ((Item) form.getChild("st31")).selected = true;
                } else {
                    ((Item) form.getChild("st31")).selected = false;
                }
            } else {
                form.getChild("st28").setText(getString(0));
                form.getChild("st30").setText(getString(0));
                ((Item) form.getChild("st31")).selected = false;
                form.getChild("ta0").updateText(getString(0));
            }

            selectButton("tool", selectedIndex);
            return;
        }

        // Jumps forward 5 slots, one grid row, and is ignored while the menu is shown.
        if (isKeyDown(8448) && !((Item) getWidget("mb")).selected && busy == 0) {
            selectedIndex += 5;
            // Subtracting 20 restores the range; slot 17 becomes 22 and then 2.
            if (selectedIndex >= lastIndex + 1) {
                selectedIndex -= lastIndex + 1;
            }

            Form form;
            ((Item) (form = getWidget("tool")).getChild("st32")).selected = false;
            if (selectedIndex < itemTable.length && selectedIndex <= 1
                    && (selectedIndex != 1 || !GameEngine.getInstance().player.isReady())) {
                String label = null;
                if (itemTable[selectedIndex][3] >= 1 && itemTable[selectedIndex][3] <= 3) {
                    label = itemTable[selectedIndex][2] * 10000 + "";
                } else if (itemTable[selectedIndex][3] == 4 || itemTable[selectedIndex][3] == 5) {
                    label = getString(itemTable[selectedIndex][2]);
                }

                form.getChild("st28").setText(formatString(itemTable[selectedIndex][1], label));
                form.getChild("st30").setText("" + (itemTable[selectedIndex][4] * itemTable[selectedIndex][5]) + "元");

                int[] stats = new int[]{itemTable[selectedIndex][4], itemTable[selectedIndex][5]};
                form.getChild("ta0").updateText(
                        formatString(itemTable[selectedIndex][6], label));

                if (selectedIndex == 0) {
                    form.getChild("st32").setFrame(0, 420);
                    form.getChild("st32").setY((short) 252);
                    ((Item) form.getChild("ta0")).selected = false;
                    ((Item) form.getChild("st32")).selected = true;
                } else if (selectedIndex == 1 && !GameEngine.getInstance().player.isReady()) {
                    form.getChild("st32").setFrame(0, 421);
                    form.getChild("st32").setY((short) 252);
                    ((Item) form.getChild("ta0")).selected = false;
                    ((Item) form.getChild("st32")).selected = true;
                } else {
                    ((Item) form.getChild("ta0")).selected = false;
                    ((Item) form.getChild("st32")).selected = false;
                }

                if (selectedIndex >= 5 && selectedIndex <= 18) {
                    ((Item) form.getChild("st31")).selected = true;
                } else {
                    ((Item) form.getChild("st31")).selected = false;
                }
            } else {
                form.getChild("st28").setText(getString(0));
                form.getChild("st30").setText(getString(0));
                ((Item) form.getChild("st31")).selected = false;
                form.getChild("ta0").updateText(getString(0));
            }

            selectButton("tool", selectedIndex);
            return;
        }

        // Close key. st32 is hidden before the menu check, so it is cleared even when an open menu
        // makes this branch return early.
        if (isKeyDown(786432) && busy == 0) {
            ((Item) getWidget("tool").getChild("st32")).selected = false;
            if (((Item) getWidget("mb")).selected) {
                return;
            }

            // The code passed on depends on choice: 0 gives 1, and any other value gives 14.
            if (choice == 0) {
                closeToolScreen((byte) 1);
            } else {
                closeToolScreen((byte) 14);
            }

            Form form;
            (form = getWidget("tool")).getChild("st6").setFrame(1, -1);
            form.getChild("st6").setFrame(2, -1);
            form.getChild("st5").setFrame(1, -1);
            form.getChild("st5").setFrame(2, -1);
            form.getChild("st21").setFrame(1, -1);
            form.getChild("st21").setFrame(2, -1);
            form.getChild("st6").resetFrame();
            form.getChild("st5").resetFrame();
            form.getChild("st21").resetFrame();
            busy = 0;
            return;
        }

        // Confirm key, honoured only on slots 0 and 1. With the menu shown, it closes the menu,
        // clears busy and refreshes the gold label from the player.
        if (isKeyDown(131072) && selectedIndex < 2) {
            if (((Item) getWidget("mb")).selected) {
                hideMenu();
                busy = 0;
                setGoldLabel(GameEngine.getInstance().player.gold);
                return;
            }

            // A slot beyond the table length has no row to act on.
            if (selectedIndex >= itemTable.length || selectedIndex > 1) {
                return;
            }

            // Slot 1 with a ready player is only a cancel path. It does nothing unless an action
            // is in progress; otherwise it blanks slot 1's icon and details, clears busy, hides
            // the "sms" group and shows message 137.
            if (selectedIndex == 1 && GameEngine.getInstance().player.isReady()) {
                if (busy == 0) {
                    return;
                }

                getWidget("tool").getChild("st5").setFrame(0, -1);
                getWidget("tool").getChild("st5").setFrame(1, -1);
                getWidget("tool").getChild("st5").setFrame(2, -1);
                getWidget("g2").getChild("st7").setFrame(0, 65);

                Form form;
                (form = getWidget("tool")).getChild("st26").setText(getString(0));
                form.getChild("st28").setText(getString(0));
                ((Item) form.getChild("st29")).selected = false;
                form.getChild("ta0").updateText(getString(0));
                ((Item) form.getChild("ta0")).selected = false;
                ((Item) getWidget("tool").getChild("st32")).selected = false;
                busy = 0;
                setGroupVisible("sms", false);
                showMenu(getString(137), (byte) 0);
                return;
            }

            // Copies the selected row into inherited fields. The (byte) casts truncate columns 3,
            // 4 and 5 to bytes.
            nextAction = mode;
            stage = (byte) itemTable[selectedIndex][3];
            tier = (byte) itemTable[selectedIndex][4];
            goal = (byte) itemTable[selectedIndex][5];
            level = itemTable[selectedIndex][2];

            // Stage kind 4 checks the player's slots against a limit picked by level - 17, so
            // level must lie in 17..23. For level 19, limits[2] is 34, and more than 34 slots
            // blocks the action.
            if (stage == 4) {
                int[] limits = new int[]{35, 33, 34, 35, 34, 34, 34};
                if (GameEngine.getInstance().player.slots > limits[level - 17]) {
                    // With "sms" selected, the block takes the same cancel path as above;
                    // otherwise it shows a message that the item bar lacks space.
                    if (((Item) getWidget("sms")).selected) {
                        getWidget("g2").getChild("st7").setFrame(0, 65);
                        busy = 0;
                        setGroupVisible("sms", false);
                        showMenu(getString(137), (byte) 0);
                        return;
                    }
                    showMenu("道具栏空间不足！", (byte) 0);
                    return;
                }
            } else if (stage == 5) {
                // Stage kind 5 uses a fixed limit of 37 slots, with the same two outcomes as kind
                // 4.
                if (GameEngine.getInstance().player.slots > 37) {
                    if (((Item) getWidget("sms")).selected) {
                        getWidget("g2").getChild("st7").setFrame(0, 65);
                        busy = 0;
                        setGroupVisible("sms", false);
                        showMenu(getString(137), (byte) 0);
                        return;
                    }
                    showMenu("道具栏空间不足！", (byte) 0);
                    return;
                }
            }

            // The first confirm starts the stage: progress is the stock count for this stage kind
            // modulo goal, so a stock of 7 with a goal of 3 gives 1. A goal of 0 makes % throw
            // ArithmeticException.
            if (busy == 0) {
                phase = 0;
                progress = (byte) (GameEngine.getInstance().player.stock[stage] % goal);
                busy = 1;
                updateStage();
                getWidget("g2").getChild("st7").setFrame(0, -1);
            } else {
                // The second confirm calls updateStage once more and clears busy, which unlocks
                // navigation.
                updateStage();
                busy = 0;
            }
        }
    }
}
