package unnamed;

public final class CupMenu extends MenuScreen {
    // menu rows
    private short[] items;
    private byte selectedIndex, pendingState;
    private int scrollOffset = 0;
    private byte rowCount = 6;

    public byte pendingAction, mode, carId, engineLevel, brakeLevel;
    public byte damperB = 3;
    public byte initialGrip = 5;
    private byte count, colCursor, garageIndex;
    private Actor menuList;
    private boolean actionPending, alertShown;
    private CarModel car;
    private CameraRig camera;
    private byte barStep, barMode;

    /**
     * Handles upgrade menu input and scrolling functionality.
     * Manages item selection, list scrolling and part installation.
     */
    private void handleUpgradeInput(int delta) {
        UiNode root = findWidget("up");
        // Move up
        if (isKeyPressed(16400) && selectedIndex > 0
                && colCursor != 2 && !findWidget("mb").visible) {
            selectedIndex--;

            // Scroll view up if cursor is at top
            if (selectedIndex < scrollOffset)
                scrollOffset--;

            if (colCursor == 0)
                root.findChild("st15").findChild(getString(90 + selectedIndex));
            else if (pendingState > 0) {
                if (selectedIndex - scrollOffset == 0 && scrollOffset >= 1) {
                    scrollOffset--;
                }
                int i = 0;
                root.findChild("st5").setValue(0,
                        RaceGame.getInstance().partData[items[0]][8]);
                for (i++; i < count && i != 5; i++) {
                    root.findChild("st" + (i + 5)).setValue(0,
                            RaceGame.getInstance().options.lookup(items[i + scrollOffset], 8));
                }
                for (; i < 5; i++)
                    root.findChild("st" + (i + 5)).setValue(0, -1);
                if (selectedIndex == 0)
                    showSlotPanel(items[selectedIndex]);
                else
                    showItemStats(items[selectedIndex]);
            } else {
                int i = 0;
                root.findChild("st5").setValue(0,
                        RaceGame.getInstance().options.lookup(items[0 + scrollOffset], 8));
                for (i++; i < count && i != 5; i++) {
                    root.findChild("st" + (i + 5)).setValue(0,
                            RaceGame.getInstance().options.lookup(items[i + scrollOffset], 8));
                }
                for (; i < 5; i++)
                    root.findChild("st" + (i + 5)).setValue(0, -1);
                showItemStats(items[selectedIndex]);
            }
            setSelection("up", selectedIndex - scrollOffset);
        }
        // Move down
        else if (isKeyPressed(32832)
                && selectedIndex < count - 1 && colCursor != 2
                && !findWidget("mb").visible) {
            selectedIndex++;

            // Scroll view down if cursor is at bottom
            if (selectedIndex - scrollOffset == 5)
                scrollOffset++;

            setSelection("up", selectedIndex - scrollOffset);
            if (colCursor == 0)
                root.findChild("st15").findChild(getString(90 + selectedIndex));
            else if (pendingState > 0) {
                int i = 0;
                root.findChild("st5").setValue(0,
                        RaceGame.getInstance().partData[items[0]][8]);
                for (i++; i < count && i != 5; i++) {
                    root.findChild("st" + (i + 5)).setValue(0,
                            RaceGame.getInstance().options.lookup(items[i + scrollOffset], 8));
                }
                for (; i < 5; i++)
                    root.findChild("st" + (i + 5)).setValue(0, -1);
                if (selectedIndex == 0)
                    showSlotPanel(items[selectedIndex]);
                else
                    showItemStats(items[selectedIndex]);
            } else {
                int i = 0;
                root.findChild("st5").setValue(0,
                        RaceGame.getInstance().options.lookup(items[0 + scrollOffset], 8));
                for (i++; i < count && i != 5; i++) {
                    root.findChild("st" + (i + 5)).setValue(0,
                            RaceGame.getInstance().options.lookup(items[i + scrollOffset], 8));
                }
                for (; i < 5; i++)
                    root.findChild("st" + (i + 5)).setValue(0, -1);
                showItemStats(items[selectedIndex]);
            }
        }

        // Back
        else if (isKeyPressed(786432) && !findWidget("mb").visible) {
            // Leave the upgrade screen
            if (colCursor == 0) {
                CarSetup model;
                (model = RaceGame.getInstance().options.findCar(garageIndex)).reset();

                if (pendingAction > 0)
                    closeUp((byte) 14);
                else if (pendingAction == -2)
                    closeUp((byte) 8);

                if (actionPending) {
                    actionPending = false;
                    RaceGame.getInstance().options.save();
                }
            }
            // Item list -> category list
            else if (colCursor == 1) {
                for (int i = 5; i < 9; i++)
                    root.findChild("st" + i).setValue(0, 196 + i);
                root.findChild("st9").setValue(0, -1);
                showItemStats((short) -1);

                root.findChild("ta0").setText(getString(0));
                root.findChild("st15").color = 0xBD9168;
                root.findChild("st15").findChild(getString(90));
                root.findChild("st23").visible = false;

                count = 4;
                colCursor = 0;
                selectedIndex = 0;
                scrollOffset = 0;
                pendingState = 0;
                setSelection("up", (int) selectedIndex);
            }
        }

        // Confirm
        else if (isKeyPressed(196640)) {
            // Category list -> item list
            if (colCursor == 0 && !findWidget("mb").visible) {
                colCursor = 1;
                pendingState = selectedIndex;
                populateList();
                ((ProgressBar) root.findChild("gu0")).maximum = 3000;
                ((ProgressBar) root.findChild("gu0")).setProgress(0);
            }

            // Item list -> start installing
            else if (colCursor == 1 && !findWidget("mb").visible) {

                // Nothing to select
                if (items == null)
                    return;

                if (pendingState > 0 && selectedIndex == 0) {
                    showMessage(getString(257), (byte) 0);
                    return;
                }

                root.findChild("st17").visible = true;
                root.findChild("st18").visible = true;
                root.findChild("st19").visible = true;
                root.findChild("st20").visible = true;
                root.findChild("st21").visible = true;
                root.findChild("st22").visible = true;
                root.findChild("gu0").visible = true;

                progress = 0;
                colCursor = 2;
                actionPending = true;
            }

            // Close the message box and apply the item
            else if (findWidget("mb").visible) {
                dismissPrompt();

                if (pendingState > 0 && selectedIndex == 0)
                    return;
                root.findChild("st17").visible = false;
                root.findChild("st18").visible = false;
                root.findChild("st19").visible = false;
                root.findChild("st20").visible = false;

                CarSetup model = RaceGame.getInstance().options.findCar(garageIndex);

                switch (pendingState) {
                case 0:
                    model.gearing = RaceGame.getInstance().options.lookup(items[selectedIndex], 0);
                    model.commit();
                    RaceGame.getInstance().options.selectCar(items[selectedIndex]);
                    break;
                case 1: {
                    short oldSusp = model.suspension;
                    model.suspension = RaceGame.getInstance().options.lookup(items[selectedIndex], 0);
                    RaceGame.getInstance().options.selectCar(items[selectedIndex]);
                    RaceGame.getInstance().options.applyCar(oldSusp);
                    break;
                }
                case 2: {
                    short oldBrakes = model.brakes;
                    model.brakes = RaceGame.getInstance().options.lookup(items[selectedIndex], 0);
                    RaceGame.getInstance().options.selectCar(items[selectedIndex]);
                    RaceGame.getInstance().options.applyCar(oldBrakes);
                    break;
                }
                case 3: {
                    short oldTires = model.tires;
                    model.tires = RaceGame.getInstance().options.lookup(items[selectedIndex], 0);
                    RaceGame.getInstance().options.selectCar(items[selectedIndex]);
                    RaceGame.getInstance().options.applyCar(oldTires);
                    break;
                }
                default:
                    break;
                }
                populateList();
            }
        }

        if (colCursor == 2) {
            // Set progress bar value
            ((ProgressBar) root.findChild("gu0")).setProgress((int) progress);
            if (progress > 3000) {
                colCursor = 1;

                root.findChild("st21").visible = false;
                root.findChild("st22").visible = false;
                root.findChild("gu0").visible = false;
                showMessage(getString(247), (byte) 0);
            }
            progress += delta;
        }

        camera.setTilt(barMode);
        camera.setZoom(barStep * MathUtil.lookup(barMode));
    }

    /**
     * Handles input for the main game menu.
     * Manages navigation between the four menu options.
     */
    private void handleGameMenu(int delta) {
        // Description text ids of the menu items
        short[] options = { 100, 101, 102, 255 };

        // Reference to the main menu UI
        UiNode root = findWidget("gameMenu");

        // Move to previous option (wrap to end if at top)
        if (isKeyPressed(16400)) {
            selectedIndex--;
            if (selectedIndex < 0)
                selectedIndex = 3;

            // Update selection highlight
            setSelection("gameMenu", (int) selectedIndex);

            // Update description text
            root.findChild("ta0").setText(getString(options[selectedIndex]));
        }

        // Move to next option (wrap to beginning if at end)
        else if (isKeyPressed(32832)) {
            selectedIndex++;
            if (selectedIndex == 4)
                selectedIndex = 0;

            // Update selection highlight
            setSelection("gameMenu", (int) selectedIndex);

            // Update description text
            root.findChild("ta0").setText(getString(options[selectedIndex]));
        }

        // Move to previous column with wrapping
        else if (isKeyPressed(4100)) {
            selectedIndex -= 2;
            if (selectedIndex < 0)
                selectedIndex += 4;

            // Update selection highlight
            setSelection("gameMenu", (int) selectedIndex);

            // Update description text
            root.findChild("ta0").setText(getString(options[selectedIndex]));
        }
        // Move to next column with wrapping
        else if (isKeyPressed(8448)) {
            selectedIndex += 2;
            if (selectedIndex > 3)
                selectedIndex -= 4;

            // Update selection highlight
            setSelection("gameMenu", (int) selectedIndex);

            // Update description text
            root.findChild("ta0").setText(getString(options[selectedIndex]));
        }

        // Back button - close main menu
        else if (isKeyPressed(786432))
            closeGameMenu((byte) 1);

        else if (isKeyPressed(196640))
            switch (selectedIndex) {
            case 0:
                closeGameMenu((byte) 18);
                break;
            case 1:
                closeGameMenu((byte) 19);
                break;
            case 2:
                closeGameMenu((byte) 21);
                break;
            case 3:
                closeGameMenu((byte) -1);
                RaceGame.getInstance().setState((byte) 13);
                break;
            default:
                break;
            }
    }

    /**
     * Handles input for race records menu.
     * Allows viewing records for different modes and tracks.
     */
    private void handleRecordMenu(int delta) {
        // Move up (with wrapping)
        if (isKeyPressed(16400)) {
            selectedIndex--;
            if (selectedIndex < 0)
                selectedIndex = (byte) (RaceGame.getInstance().cupData.length - 1);

            // Update record display
            UiNode root = findWidget("MRcd");
            if (selectedIndex < 15) {
                // Update mode indicator
                root.findChild("st9").setValue(0, 109 - selectedIndex);

                // Update all tier times (indices 4-6)
                for (int i = 4; i < 7; i++) {
                    root.findChild("st" + i)
                            .findChild(formatString(169,
                                    RaceGame.getInstance().options.tierValues[selectedIndex][i - 3]));
                }

                // Update mode name and reward
                String[] args = new String[] { getString(66 + selectedIndex),
                        "" + RaceGame.getInstance().options.prizes[selectedIndex] };
                root.findChild("ta0").findChild(formatMessageArgs(170, args));
            } else {
                // Update track icon indicator
                root.findChild("st9").setValue(0, 374);

                // Update all tier times (indices 4-6)
                for (int i = 4; i < 7; i++) {
                    root.findChild("st" + i)
                            .findChild(formatString(169,
                                    RaceGame.getInstance().options.tierValues[selectedIndex][i - 3]));
                }

                // Update track name and reward
                String[] args = new String[] {
                        new StringBuffer()
                                .append(getString(203 + selectedIndex))
                                .append(getString(244)).toString(),
                        "" + RaceGame.getInstance().options.prizes[selectedIndex] };
                root.findChild("ta0").setText(formatMessageArgs(170, args));
            }
        }
        // Move down (with wrapping)
        else if (isKeyPressed(32832)) {
            selectedIndex++;
            if (selectedIndex == RaceGame.getInstance().cupData.length)
                selectedIndex = 0;

            // Update record display
            UiNode root = findWidget("MRcd");
            if (selectedIndex < 15) {
                // Update mode indicator
                root.findChild("st9").setValue(0, 109 - selectedIndex);

                // Update all tier times (indices 4-6)
                for (int i = 4; i < 7; i++) {
                    root.findChild("st" + i)
                            .findChild(formatString(169,
                                    RaceGame.getInstance().options.tierValues[selectedIndex][i - 3]));
                }

                // Update mode name and reward
                String[] args = new String[] { getString(66 + selectedIndex),
                        "" + RaceGame.getInstance().options.prizes[selectedIndex] };
                root.findChild("ta0").findChild(formatMessageArgs(170, args));
            } else {
                // Update track icon indicator
                root.findChild("st9").setValue(0, 374);

                // Update all tier times (indices 4-6)
                for (int i = 4; i < 7; i++) {
                    root.findChild("st" + i)
                            .findChild(formatString(169,
                                    RaceGame.getInstance().options.tierValues[selectedIndex][i - 3]));
                }

                // Update track name and reward
                String[] args = new String[] {
                        new StringBuffer()
                                .append(getString(203 + selectedIndex))
                                .append(getString(244)).toString(),
                        "" + RaceGame.getInstance().options.prizes[selectedIndex] };
                root.findChild("ta0").setText(formatMessageArgs(170, args));
            }
        }

        // Back button
        else if (isKeyPressed(786432)) {
            closeMRcd((byte) 6);
        }
    }

    /**
     * Updates track details view with current track information.
     * Shows track stats and leaderboard data.
     */
    private void refreshTrackDetails() {
        UiNode root = findWidget("TRcd");
        setRowValue(root.findChild("st6").childAt(0), 87 - selectedIndex);

        // Update all visible track detail rows
        int i;
        for (i = 0; i < RaceGame.getInstance().trackData[selectedIndex].length; i++) {
            root.findChild("st" + (i + 1)).visible = true;
            UiNode row;
            (row = root.findChild("st" + (i + 1)).childAt(0)).findChild("st1")
                    .setValue(0, 73 - (i + scrollOffset));

            row.findChild("st3").setTextAt(289,
                    formatValue(RaceGame.getInstance().options.priceTable[selectedIndex][i + scrollOffset]),
                    10, 13);
            int enemy;
            if ((enemy = RaceGame.getInstance().options.priceTable[selectedIndex][i + scrollOffset
                    + RaceGame.getInstance().trackData[selectedIndex].length * 2]) != -1)
                row.findChild("st4").setValue(0, 94 - enemy);
            else
                row.findChild("st4").setValue(0, enemy);

            row.findChild("st7").setTextAt(289,
                    formatValue(RaceGame.getInstance().options.priceTable[selectedIndex][i + scrollOffset
                            + RaceGame.getInstance().trackData[selectedIndex].length]),
                    10, 13);
            int car;
            if ((car = RaceGame.getInstance().options.priceTable[selectedIndex][i + scrollOffset
                    + RaceGame.getInstance().trackData[selectedIndex].length * 3]) != -1)
                row.findChild("st8").setValue(0, 94 - car);
            else
                row.findChild("st8").setValue(0, car);
        }

        // Hide the unused fourth row
        if (i == 3)
            root.findChild("st" + (i + 1)).visible = false;
    }

    /**
     * Handles selection of tracks for record viewing.
     * Allows switching between available tracks.
     */
    private void handleTuneSelect(int delta) {
        // Move to previous track (wrap around if needed)
        if (isKeyPressed(16400)) {
            selectedIndex--;
            if (selectedIndex < 0)
                selectedIndex = (byte) (RaceGame.getInstance().trackData.length - 1);
            scrollOffset = 0;
            refreshTrackDetails();
        }

        // Move to next track (wrap around if needed)
        else if (isKeyPressed(32832)) {
            selectedIndex++;
            if (selectedIndex == RaceGame.getInstance().trackData.length)
                selectedIndex = 0;
            scrollOffset = 0;
            refreshTrackDetails();
        }

        // Back button
        else if (isKeyPressed(786432)) {
            closeTRcd((byte) 6);
        }
    }

    /**
     * Handles input for the garage/car management screen.
     * Allows browsing, selecting and purchasing cars.
     */
    private void handleGarageInput(int delta) {
        // Navigate to previous car
        if (isKeyPressed(16400)) {
            if (findWidget("mb").visible) {
                setSelection("mb", 0);

            } else {
                car.release();
                car = null;
                selectedIndex--;
                if (selectedIndex < 0)
                    selectedIndex = (byte) (RaceGame.getInstance().carData.length - 1);

                car = new CarModel();
                car.init(selectedIndex);
                car.model.position.setPosition(0.0F, 0.0F, -2.5F);
                car.model.update();
                car.refresh();
                RaceGame.getInstance().effectLayer.add(car);
                UiNode root = findWidget("garage");
                setRowValue(root.findChild("st2").childAt(0), 94 - car.slot);
                ((ProgressBar) root.findChild("gu0")).setProgress(car.getSpeed());
                ((ProgressBar) root.findChild("gu1")).setProgress(car.getAcceleration());
                ((ProgressBar) root.findChild("gu2")).setProgress(car.getHandling());
                ((ProgressBar) root.findChild("gu3")).setProgress(car.getGrip());
                root.findChild("st24")
                        .setTextAt(
                                26,
                                ""
                                        + ((int) (((CarModel) car).price * RaceGame.getInstance().options
                                        .getPriceMultiplier())),
                                7,
                                9);

            }
        } else if (isKeyPressed(32832)) {
            if (findWidget("mb").visible) {
                setSelection("mb", 1);

            } else {
                // Move to next car
                car.release();
                car = null;
                selectedIndex++;
                if (selectedIndex == RaceGame.getInstance().carData.length)
                    selectedIndex = 0;

                car = new CarModel();
                car.init(selectedIndex);
                car.model.position.setPosition(0.0F, 0.0F, -2.5F);
                car.model.update();
                car.refresh();
                RaceGame.getInstance().effectLayer.add(car);
                UiNode root = findWidget("garage");
                setRowValue(root.findChild("st2").childAt(0), 94 - car.slot);
                ((ProgressBar) root.findChild("gu0")).setProgress(car.getSpeed());
                ((ProgressBar) root.findChild("gu1")).setProgress(car.getAcceleration());
                ((ProgressBar) root.findChild("gu2")).setProgress(car.getHandling());
                ((ProgressBar) root.findChild("gu3")).setProgress(car.getGrip());
                root.findChild("st24")
                        .setTextAt(
                                26,
                                ""
                                        + ((int) (((CarModel) car).price * RaceGame.getInstance().options
                                        .getPriceMultiplier())),
                                7,
                                9);

            }
        }

        // Exit garage
        else if (isKeyPressed(786432)) {
            if (findWidget("mb").visible) {
                dismissPrompt();
                if (alertShown) {
                    car.release();
                    car = null;
                    closeGarage((byte) 103);
                }

            } else {
                String[][] messages = new String[1][];
                String[] entries = new String[3];
                entries[0] = RaceGame.getInstance().getResourceString(160);
                entries[1] = RaceGame.getInstance().getResourceString(161);
                entries[2] = RaceGame.getInstance().getResourceString(162);

                messages[0] = entries;
                menuList.showRows(messages, 68);

                car.release();
                car = null;
                closeGarage((byte) 15);

            }
        }
        // Purchase car
        else if (isKeyPressed(196640)) {
            if (findWidget("mb").visible) {
                if (canAfford()) {
                    dismissPrompt();
                    if (RaceGame.getInstance().options.money >= (int) (((CarModel) car).price * RaceGame.getInstance().options
                            .getPriceMultiplier())) {
                        if (RaceGame.getInstance().options.tryPurchase(selectedIndex)) {
                            RaceGame.getInstance().options
                                    .addMoney((int) (-((CarModel) car).price * RaceGame.getInstance().options
                                            .getPriceMultiplier()));
                            RaceGame.getInstance().options.selectedCar = (byte) (RaceGame.getInstance().options.carCount - 1);
                            setGoldText(RaceGame.getInstance().options.money);

                            showMessage(getString(137), (byte) 0);
                            actionPending = true;
                        } else
                            showMessage(getString(139), (byte) 0);

                    } else {
                        if (RaceGame.getInstance().mode == 1)
                            alertShown = true;

                        showMessage(getString(138), (byte) 0);
                    }
                } else {
                    dismissPrompt();
                    setGoldText(RaceGame.getInstance().options.money);

                    if (alertShown) {
                        car.release();
                        car = null;
                        closeGarage((byte) 103);
                    }

                }
            } else {
                if (!hasTier(selectedIndex))
                    showMessage(formatMessage(258, getString(RaceGame.getInstance().carData[selectedIndex - 1][1])),
                            (byte) 0);

                else
                    showMessage(formatMessage(135, car.getName()), (byte) 1);
            }
        }

        camera.setTilt(barMode);
        camera.setZoom(barStep * MathUtil.lookup(barMode));
    }

    /**
     * Handles input for area selection screen.
     * Allows navigation between different areas in the game.
     */
    private void handleAreaInput(int delta) {
        // Navigate to previous area
        if (isKeyPressed(20500)) {

            selectedIndex--;
            if (selectedIndex < 0)
                selectedIndex = (byte) (RaceGame.getInstance().areaData.length - 1);

            // Update area display
            UiNode root = findWidget("area");
            setRowValue(root.findChild("st3").childAt(0), 87 - selectedIndex);
            root.findChild("st1").setValue(0, 219 + selectedIndex);
            root.findChild("st4").setValue(0, 226 - selectedIndex);
            root.findChild("ta0").setText(getString(62 + selectedIndex));
        }

        // Navigate to next area
        else if (isKeyPressed(41280)) {
            // Increment selected area with wrap-around
            selectedIndex++;
            if (selectedIndex >= RaceGame.getInstance().areaData.length)
                selectedIndex = 0;

            // Update area display
            UiNode root = findWidget("area");
            setRowValue(root.findChild("st3").childAt(0), 87 - selectedIndex);
            root.findChild("st1").setValue(0, 219 + selectedIndex);
            root.findChild("st4").setValue(0, 226 - selectedIndex);
            root.findChild("ta0").setText(getString(62 + selectedIndex)); // description
        }

        // Go back to previous screen
        else if (isKeyPressed(786432)) {
            pendingAction = 0;
            closeArea((byte) 1);
        }

        // Select current area
        else if (isKeyPressed(196640)) {
            if (pendingAction == 1) {
                mode = selectedIndex;
                closeArea((byte) 11);

            } else if (pendingAction == 2) {
                // Switching to another area resets the saved progress values
                if (mode != selectedIndex) {
                    mode = selectedIndex;
                    carId = 0;
                    engineLevel = 0;
                    brakeLevel = 0;
                    damperB = 3;
                    initialGrip = 5;
                }
                closeArea((byte) 13);
            }
        }
    }
}
