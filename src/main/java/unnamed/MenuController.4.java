/*
 * Runs a menu screen made of several panels: a "ready" list, a three-entry "gameMenu", a two-entry
 * variant of that same panel, a scrolling "tool" grid and an "smsinf" detail list. Each handler
 * tests key masks with isPressed, moves selectedIndex with wrap-around, and updates the panel's
 * "ta0" text and highlight. Confirm and back keys close the panel through hideReady, hideGameMenu
 * or hideTool with a byte code, or change the GameProcessor state. While the "mb" widget is
 * active, most navigation is blocked or sent to it instead. toggleSmsInfo must open the detail
 * list before scrollSmsInfo runs, because it builds filteredIds and saves cursor.
 */
package unnamed;

public final class MenuController extends BaseScreen {
	// toggles between 1 (sms info shown) and 2 (hidden)
	private byte cursorMax;
	// selection saved while the sms info panel is open
	private byte cursor;
	/**
	 * Highlighted row of whichever panel is being handled. Every handler shares it, so
	 * toggleSmsInfo saves it in cursor before reusing it and restores it on close.
	 */
	private byte selectedIndex;
	/**
	 * The ready panel's back key reads values 1 to 3 from here, and the side menu's back key tests
	 * whether it is above zero. The game menu sets -1 or -2 before closing with code 8.
	 */
	public byte pendingAction;
	public byte status;
	public static short[] defaultIds = {50, 52, 49};
	/**
	 * handleReadyInput updates its tilt and speed at the end of every call.
	 */
	private Camera camera;
	private byte cursorSpeed;
	private byte cameraTilt;
	private CarList carList;
	/**
	 * Set after a purchase in the tool grid. The back key of either game-menu panel clears it and
	 * calls save.commit(), so the save is written only once, when the menu is left.
	 */
	private boolean changed;
	private byte cursorMin;
	private byte columnCount2 = 3;
	private byte carIndex;
	/**
	 * Indexed by selectedIndex in the ready panel. Index 4 can only be reached when GameProcessor
	 * mode is 1.
	 */
	public short[] readyTextIds = {106, 107, 105, 59, 61};
	/**
	 * First item shown. In the tool grid it moves by columnCount, and in the detail list it moves
	 * by one row of a three-row window.
	 */
	private int scrollIndex = 0;
	/**
	 * 18 visible grid cells, which equals pageSize (3) times columnCount (6), one per widget st4
	 * to st21.
	 */
	private int rowCount = 18;
	private int columnCount = 6;
	private int pageSize = 3;
	/**
	 * Slot widgets are numbered from 4 up to slotCount - 1, so the loops map st4..st21 onto items
	 * scrollIndex + 0 to scrollIndex + 17.
	 */
	private int slotCount = 22;
	/**
	 * Indexed by the tool selection. Column 2 holds a group value compared with records, and
	 * column 3 holds the kind (4 or 5) that picks the filter in toggleSmsInfo.
	 */
	private short[][] cachedRecords;
	/**
	 * Indices into GameProcessor records that match the selected group. They are rebuilt each time
	 * the detail list opens.
	 */
	private short[] filteredIds;

	private void handleReadyInput(int key) {
		// Moving back from 0 wraps to the last entry: 4 in mode 1, otherwise 3. So the list has
		// five entries in mode 1 and four otherwise.
		if(isPressed(4100) && !findWidget("mb").active) {
			--selectedIndex;
			if(selectedIndex < 0) {
				if(GameProcessor.getInstance().mode == 1) {
					selectedIndex = 4;
				} else {
					selectedIndex = 3;
				}
			}

			findWidget("ready").findWidget("ta0").setTextId(getTextId(readyTextIds[selectedIndex]));
			setSelection("ready", selectedIndex);
		} else if(isPressed(8448) && !findWidget("mb").active) {
			// Forward wrap, for example mode 0 with selection 3: it becomes 4, which is above
			// lastIndex 3, so it resets to 0.
			++selectedIndex;
			byte lastIndex;
			if(GameProcessor.getInstance().mode == 1) {
				lastIndex = 4;
			} else {
				lastIndex = 3;
			}

			if(selectedIndex > lastIndex) {
				selectedIndex = 0;
			}

			findWidget("ready").findWidget("ta0").setTextId(getTextId(readyTextIds[selectedIndex]));
			setSelection("ready", selectedIndex);
		} else if (isPressed(786432)
                 && !findWidget("mb").active){
			// Only pendingAction 1, 2 or 3 closes the panel. Any other value leaves it open.
			if(pendingAction == 1) {
				hideReady((byte) 12);
			} else if(pendingAction == 2) {
				hideReady((byte) 13);
			} else if(pendingAction == 3) {
				hideReady((byte) 23);
			}
		} else if(isPressed(196640)) {
			if(findWidget("mb").active) {
				clearSelection();
				setCoinText(GameProcessor.getInstance().save.bestLevel);
			} else {
				switch(selectedIndex) {
					case 0:
						setEnabled("ready", false);
						// Entry 0 loads the car list first. If slot 0 is unlocked outside mode 1
						// the panel closes with code 100; otherwise pendingAction picks state 11
						// (for 1 or 2) or 16 (for 3).
						loadCarList(carList);
						if(GameProcessor.getInstance().save.isUnlocked(0) && GameProcessor.getInstance().mode != 1) {
							hideReady((byte) 100);
						} else if(pendingAction == 1 || pendingAction == 2) {
							GameProcessor.getInstance().changeState((byte) 11);
						} else if(pendingAction == 3) {
							GameProcessor.getInstance().changeState((byte) 16);
						}
						break;
					case 1:
						// Entries 1 and 2 both start from the save's last slot before closing,
						// with codes 8 and 10.
						carIndex = GameProcessor.getInstance().save.lastSlot;
						hideReady((byte) 8);
						break;
					case 2:
						carIndex = GameProcessor.getInstance().save.lastSlot;
						hideReady((byte) 10);
						System.out.println(" x = " + x + " y = " + y + " w = " + width + " h = " + height);
						break;
					case 3:
						// Entry 3 requires slot 0 to be unlocked. Otherwise it shows message text
						// 248 and the panel stays open.
						if(GameProcessor.getInstance().save.isUnlocked(0)) {
							hideReady((byte) 15);
						} else {
							showMessage(getTextId(248), (byte) 0);
						}
						break;
					case 4:
						hideReady((byte) 101);
				}
			}
		}

		// Runs after any key, or none: speed is cursorSpeed times MathUtil.angleFor of the current
		// tilt.
		camera.setTilt(cameraTilt);
		camera.setSpeed(cursorSpeed * MathUtil.angleFor(cameraTilt));
	}

	/**
	 * Three entries, 0 to 2. Two different masks move in each direction with the same result, and
	 * an earlier branch wins when a key matches more than one mask.
	 */
	private void handleGameMenuInput(int key) {
		Widget panel = findWidget("gameMenu");
		if(isPressed(16400)) {
			--selectedIndex;
			if(selectedIndex < 0) {
				selectedIndex = 2;
			}

			setSelection("gameMenu", selectedIndex);
			// The hint text id is 103 plus the selection, so entry 2 shows text 105.
			panel.findWidget("ta0").setTextId(getTextId(103 + selectedIndex));
		} else if(isPressed(32832)) {
			++selectedIndex;
			if(selectedIndex == 3) {
				selectedIndex = 0;
			}

			setSelection("gameMenu", selectedIndex);
			panel.findWidget("ta0").setTextId(getTextId(103 + selectedIndex));
		} else if (isPressed(4100)) {
			--selectedIndex;
			if(selectedIndex < 0) {
				selectedIndex = 2;
			}

			setSelection("gameMenu", selectedIndex);
			panel.findWidget("ta0").setTextId(getTextId(103 + selectedIndex));
		} else if (isPressed(8448)) {
			++selectedIndex;
			if(selectedIndex == 3) {
				selectedIndex = 0;
			}

			setSelection("gameMenu", selectedIndex);
			panel.findWidget("ta0").setTextId(getTextId(103 + selectedIndex));
		} else if(isPressed(786432)) {
			hideGameMenu((byte) 1);
			if(changed) {
				changed = false;
				GameProcessor.getInstance().save.commit();
			}
		} else if (isPressed(196640)) {
			// Entries 0 and 2 both close with code 8 from the last slot. They differ only in the
			// pendingAction they leave behind (-1 or -2).
			switch (selectedIndex) {
                case 0:
                    pendingAction = -1;
                    carIndex = GameProcessor.getInstance().save.lastSlot;
                    hideGameMenu((byte) 8);
                    break;
                case 1:
                    hideGameMenu((byte) 9);
                    break;
                case 2:
                    pendingAction = -2;
                    carIndex = GameProcessor.getInstance().save.lastSlot;
                    hideGameMenu((byte) 8);
                    break;
            }
		}

	}

	/**
	 * Steps of 3 keep the selection on 0 or 3. From 0, moving back gives -3, which wraps to 3;
	 * from 3, moving forward gives 6, which wraps to 0.
	 */
	private void handleSideMenuInput(int key) {
		Widget panel = findWidget("gameMenu");
		if(isPressed(20500)) {
			selectedIndex -= 3;
			if(selectedIndex < 0) {
				selectedIndex = 3;
			}

			setSelection("gameMenu", selectedIndex);
			// selectedIndex >> 1 maps 0 to text 94 and 3 to text 95.
			panel.findWidget("ta0").setTextId(getTextId(94 + (selectedIndex >> 1)));
		} else if (isPressed(41280)) {
			selectedIndex += 3;
			if(selectedIndex > 3) {
				selectedIndex = 0;
			}

			setSelection("gameMenu", selectedIndex);
			panel.findWidget("ta0").setTextId(getTextId(94 + (selectedIndex >> 1)));
		} else if(isPressed(786432)) {
			// A positive pendingAction leaves with code 14 instead of 1.
			if(pendingAction > 0) {
				hideGameMenu((byte) 14);
			} else {
				hideGameMenu((byte) 1);
			}

			if(changed) {
				changed = false;
				GameProcessor.getInstance().save.commit();
			}
		} else if (isPressed(196640)){
			// Only indices 0 and 3 have actions, with codes 16 and 17.
			switch(selectedIndex) {
				case 0:
					hideGameMenu((byte) 16);
					break;
				case 3:
					hideGameMenu((byte) 17);
					break;
			}
		}

	}

	/**
	 * Grid of save.itemCount items, six per row, 18 visible. Single steps also choose between the
	 * "mb" buttons 0 and 1 while it is open, and row steps are ignored then. Every move ends by
	 * repainting the 18 slots from field 8, filling the detail panel from field 0, highlighting
	 * relative to the window and setting the scrollbar to the row number.
	 */
	private void handleToolListInput(int key) {
		Widget panel = findWidget("tool");
		if(isPressed(16400)) {
			if(findWidget("mb").active) {
				setSelection("mb", 0);
				return;
			}

			--selectedIndex;
			if(selectedIndex < 0) {
				// Stepping back from item 0 wraps to the last item.
				selectedIndex = (byte) (GameProcessor.getInstance().save.itemCount - 1);
			}

			// Shifts the window by whole rows until the selection lies in [scrollIndex,
			// scrollIndex + 18). Going below zero jumps to the start of the last page, (count() -
			// pageSize) rows in.
			while(selectedIndex - scrollIndex >= rowCount || selectedIndex < scrollIndex) {
				scrollIndex -= columnCount;
				if(scrollIndex < 0) {
					scrollIndex = (GameProcessor.getInstance().save.count() - pageSize) * columnCount;
				}
			}

			for(int i = 4; i < slotCount; ++i) {
				panel.findWidget("st" + i).setValue(0, GameProcessor.getInstance().save.getSlot(scrollIndex + i - 4, 8));
			}

			fillToolPanel(GameProcessor.getInstance().save.getSlot(selectedIndex, 0), (byte) 3);
			setSelection("tool", selectedIndex - scrollIndex);
			((ProgressWidget) panel.findWidget("sb0")).index = scrollIndex / 6;
		} else if(isPressed(32832)) {
			if(findWidget("mb").active) {
				setSelection("mb", 1);
				return;
			}

			++selectedIndex;
			if(selectedIndex == GameProcessor.getInstance().save.itemCount) {
				selectedIndex = 0;
			}

			// Example: 30 items, selection 17 to 18, scrollIndex 0. 18 - 0 >= 18, so scrollIndex
			// becomes 6, and the highlight lands at cell 12 with scrollbar index 1.
			while(selectedIndex - scrollIndex >= rowCount || selectedIndex < scrollIndex) {
				scrollIndex += columnCount;
				if(scrollIndex >= GameProcessor.getInstance().save.itemCount) {
					scrollIndex = 0;
				}
			}

			for(int i = 4; i < slotCount; ++i) {
				panel.findWidget("st" + i).setValue(0, GameProcessor.getInstance().save.getSlot(scrollIndex + i - 4, 8));
			}

			fillToolPanel(GameProcessor.getInstance().save.getSlot(selectedIndex, 0), (byte) 3);
			setSelection("tool", selectedIndex - scrollIndex);
			((ProgressWidget) panel.findWidget("sb0")).index = scrollIndex / 6;
		} else if(isPressed(4100) && !findWidget("mb").active) {
			// A row step back wraps by adding itemCount. With 30 items, index 2 becomes -4, then
			// 26.
			selectedIndex = (byte) (selectedIndex - 6);
			if(selectedIndex < 0) {
				selectedIndex = (byte) (selectedIndex + GameProcessor.getInstance().save.itemCount);
			}

			while(selectedIndex - scrollIndex >= rowCount || selectedIndex < scrollIndex) {
				scrollIndex -= columnCount;
				if(scrollIndex < 0) {
					scrollIndex = (GameProcessor.getInstance().save.count() - pageSize) * columnCount;
				}
			}

			for(int i = 4; i < slotCount; ++i) {
				panel.findWidget("st" + i).setValue(0, GameProcessor.getInstance().save.getSlot(scrollIndex + i - 4, 8));
			}

			fillToolPanel(GameProcessor.getInstance().save.getSlot(selectedIndex, 0), (byte) 3);
			setSelection("tool", selectedIndex - scrollIndex);
			((ProgressWidget) panel.findWidget("sb0")).index = scrollIndex / 6;
		} else if(isPressed(8448) && !findWidget("mb").active) {
			// A row step forward wraps by subtracting itemCount. With 30 items, index 27 becomes
			// 33, then 3.
			selectedIndex = (byte) (selectedIndex + 6);
			if(selectedIndex >= GameProcessor.getInstance().save.itemCount) {
				selectedIndex = (byte) (selectedIndex - GameProcessor.getInstance().save.itemCount);
			}

			while(selectedIndex - scrollIndex >= rowCount || selectedIndex < scrollIndex) {
				scrollIndex += columnCount;
				if(scrollIndex >= GameProcessor.getInstance().save.itemCount) {
					scrollIndex = 0;
				}
			}

			for(int i = 4; i < slotCount; ++i) {
				panel.findWidget("st" + i).setValue(0, GameProcessor.getInstance().save.getSlot(scrollIndex + i - 4, 8));
			}

			fillToolPanel(GameProcessor.getInstance().save.getSlot(selectedIndex, 0), (byte) 3);
			setSelection("tool", selectedIndex - scrollIndex);
			((ProgressWidget) panel.findWidget("sb0")).index = scrollIndex / 6;
		} else if(isPressed(786432)) {
			if(findWidget("mb").active) {
				clearSelection();
				return;
			}

			hideTool((byte) 7);
		} else if (isPressed(131072)) {
			if(findWidget("mb").active) {
				if(canAfford()) {
					clearSelection();
					// Integer math on field 9: a value of 6 gives 200, and a value of 1 gives 33.
					GameProcessor.getInstance().save.setCoins(GameProcessor.getInstance().save.getSlot(selectedIndex, 9) * 100 / 3);
					GameProcessor.getInstance().save.setSelected(selectedIndex);
					setCoinText(GameProcessor.getInstance().save.bestLevel);

					for(int i = 4; i < slotCount; ++i) {
						panel.findWidget("st" + i).setValue(0, GameProcessor.getInstance().save.getSlot(scrollIndex + i - 4, 8));
					}

					fillToolPanel(GameProcessor.getInstance().save.getSlot(selectedIndex, 0), (byte) 3);
					// Defers save.commit() until a game-menu panel is left.
					changed = true;
				} else {
					clearSelection();
				}
			} else if(GameProcessor.getInstance().save.getSlot(selectedIndex, 0) != -1) {
				showMessage(lookupText(136, getTextId(GameProcessor.getInstance().save.getSlot(selectedIndex, 1))), (byte) 1);
			}
		}

	}

	/**
	 * cursorMax cycles 0 (initial) to 1, 1 to 2, and 2 to 1, so the first call opens the detail
	 * list and later calls alternate.
	 */
	private void toggleSmsInfo() {
		cursorMax = (byte) (cursorMax % 2 + 1);
		if(cursorMax == 1) {
			// Passes this fixed string to st29 while open; closing passes text 262 instead.
			findWidget("tool").findWidget("st29").findWidget("\u63090\u952e\u5173\u95ed");
			cursor = selectedIndex;
			short group = cachedRecords[cursor][2];
			short kind = cachedRecords[cursor][3];
			byte count = 0;
			filteredIds = null;
			short[][] records = GameProcessor.getInstance().records;
			int i;
			// Two passes, one to count matches and one to fill the array. Kind 4 keeps records
			// whose column 2 plus 17 equals group and whose column 3 is 0; kind 5 requires column
			// 4 to be 5 instead. Any other kind leaves filteredIds null.
			if(kind == 4) {
				for(i = 0; i < records.length; ++i) {
					if(records[i][2] + 17 == group && records[i][3] == 0) {
						++count;
					}
				}

				filteredIds = new short[count];
				count = 0;

				for(i = 0; i < records.length; ++i) {
					if(records[i][2] + 17 == group && records[i][3] == 0) {
						filteredIds[count] = records[i][0];
						++count;
					}
				}
			} else if(kind == 5) {
				for(i = 0; i < records.length; ++i) {
					if(records[i][2] + 17 == group && records[i][4] == 5) {
						++count;
					}
				}

				filteredIds = new short[count];
				count = 0;

				for(i = 0; i < records.length; ++i) {
					if(records[i][2] + 17 == group && records[i][4] == 5) {
						filteredIds[count] = records[i][0];
						++count;
					}
				}
			}

			// Five values assigned to button color and tint. Kind 4 indexes them by column 4 minus
			// 5, so that column must be 5 to 9; kind 5 always uses the last value.
			int[] colors = new int[] {13746341, 11700304, 14576136, 16432640, 16773376};
			selectedIndex = 0;
			Widget panel = findWidget("smsinf");

			int tint;
			// Fills rows st4 to st6 and bt0 to bt2 from the first three matches, so at least three
			// matching records are required.
			for(tint = 0; tint < 3; ++tint) {
				panel.findWidget("st" + (tint + 4)).setValue(0, records[filteredIds[tint]][8]);
				((Button) panel.findWidget("bt" + tint)).setSize(14, 14, 14);
				if(kind == 4) {
					((Button) panel.findWidget("bt" + tint)).color = colors[records[filteredIds[tint]][4] - 5];
					panel.findWidget("bt" + tint).tint = colors[records[filteredIds[tint]][4] - 5];
				} else if(kind == 5) {
					((Button) panel.findWidget("bt" + tint)).color = colors[4];
					panel.findWidget("bt" + tint).tint = colors[4];
				}

				panel.findWidget("bt" + tint).findWidget(getTextId(records[filteredIds[tint]][1]));
			}

			// The window starts at the first match. The tool grid's scrollIndex is overwritten
			// here.
			scrollIndex = 0;
			String info = null;
			if(kind == 4) {
				panel.findWidget("ta0").tint = colors[records[filteredIds[selectedIndex]][4] - 5];
				// The text is the record's text, then text 85 built on group text 17 + column 2
				// between "%cg" and "%c", then "\\", then text 86 with column 4 minus 4.
				info = getTextId(records[filteredIds[selectedIndex]][1]) + "%cg" + lookupText(85, getTextId(17 + records[filteredIds[selectedIndex]][2])) + "%c" + "\\" + getText(86, records[filteredIds[selectedIndex]][4] - 4);
			} else if(kind == 5) {
				panel.findWidget("ta0").tint = colors[4];
				String detail = null;
				switch(records[filteredIds[selectedIndex]][3]) {
					case 1:
						detail = "%cg" + getText(83, records[filteredIds[selectedIndex]][7]) + "%c\\%cg" + getText(81, records[filteredIds[selectedIndex]][6]) + "%c";
						break;
					case 2:
						detail = "%cg" + getText(82, records[filteredIds[selectedIndex]][7]) + "%c\\%cg" + getText(81, records[filteredIds[selectedIndex]][6]) + "%c";
						break;
					case 3:
						detail = "%cg" + getText(84, records[filteredIds[selectedIndex]][7]) + "%c\\%cg" + getText(87, records[filteredIds[selectedIndex]][6]) + "%c";
				}

				info = getTextId(records[filteredIds[selectedIndex]][1]) + "%cg" + lookupText(85, getTextId(17 + records[filteredIds[selectedIndex]][2])) + "%c" + "\\" + detail;
			}

			panel.findWidget("ta0").findWidget(info);
			((ProgressWidget) findWidget("g24").findWidget("sb0")).setCount(filteredIds.length);
			((ProgressWidget) findWidget("g24").findWidget("sb0")).index = selectedIndex;
			setSelection("smsinf", selectedIndex);
		} else {
			// Closing restores the tool selection that was saved when the list opened.
			selectedIndex = cursor;
			findWidget("tool").findWidget("st29").findWidget(getTextId(262));
		}

		// Flips the panel to the opposite of its active flag, which keeps it in step with
		// cursorMax as long as both start closed.
		setEnabled("smsinf", !findWidget("smsinf").active);
	}

	/**
	 * Moves within filteredIds through a three-row window starting at scrollIndex. All three rows
	 * and the detail text are repainted on every press, even at the ends. The kind is read from
	 * cachedRecords[cursor][3], which is why cursor must still hold the selection saved on open.
	 */
	private void scrollSmsInfo() {
		if(isPressed(4100)) {
			// Stops at the first match. The window scrolls up one row only when the selection
			// passes above its top.
			if(selectedIndex > 0) {
				--selectedIndex;
				if(selectedIndex < scrollIndex) {
					--scrollIndex;
				}
			}

			short[][] records = GameProcessor.getInstance().records;
			int[] colors = new int[] {13746341, 11700304, 14576136, 16432640, 16773376};
			Widget panel = findWidget("smsinf");

			int tint;
			for(tint = 0; tint < 3; ++tint) {
				panel.findWidget("st" + (tint + 4)).setValue(0, records[filteredIds[scrollIndex + tint]][8]);
				((Button) panel.findWidget("bt" + tint)).setSize(14, 14, 14);
				if(cachedRecords[cursor][3] == 4) {
					((Button) panel.findWidget("bt" + tint)).color = colors[records[filteredIds[scrollIndex + tint]][4] - 5];
					panel.findWidget("bt" + tint).tint = colors[records[filteredIds[scrollIndex + tint]][4] - 5];
				} else if(cachedRecords[cursor][3] == 5) {
					((Button) panel.findWidget("bt" + tint)).color = colors[4];
					panel.findWidget("bt" + tint).tint = colors[4];
				}

				panel.findWidget("bt" + tint).findWidget(getTextId(records[filteredIds[scrollIndex + tint]][1]));
			}

			String info = null;
			if(cachedRecords[cursor][3] == 4) {
				panel.findWidget("ta0").tint = colors[records[filteredIds[selectedIndex]][4] - 5];
				info = getTextId(records[filteredIds[selectedIndex]][1]) + "%cg" + lookupText(85, getTextId(17 + records[filteredIds[selectedIndex]][2])) + "%c" + "\\" + getText(86, records[filteredIds[selectedIndex]][4] - 4);
			} else if(cachedRecords[cursor][3] == 5) {
				panel.findWidget("ta0").tint = colors[4];
				String detail = null;

				// Column 3 picks the text pair applied to columns 7 and 6: 83/81, 82/81 or 84/87.
				switch(records[filteredIds[selectedIndex]][3]) {
					case 1:
						detail = "%cg" + getText(83, records[filteredIds[selectedIndex]][7]) + "%c\\%cg" + getText(81, records[filteredIds[selectedIndex]][6]) + "%c";
						break;
					case 2:
						detail = "%cg" + getText(82, records[filteredIds[selectedIndex]][7]) + "%c\\%cg" + getText(81, records[filteredIds[selectedIndex]][6]) + "%c";
						break;
					case 3:
						detail = "%cg" + getText(84, records[filteredIds[selectedIndex]][7]) + "%c\\%cg" + getText(87, records[filteredIds[selectedIndex]][6]) + "%c";
				}

				info = getTextId(records[filteredIds[selectedIndex]][1]) + "%cg" + lookupText(85, getTextId(17 + records[filteredIds[selectedIndex]][2])) + "%c" + "\\" + detail;
			}

			panel.findWidget("ta0").findWidget(info);
			((ProgressWidget) findWidget("g24").findWidget("sb0")).index = selectedIndex;
			setSelection("smsinf", selectedIndex - scrollIndex);
		} else if(isPressed(8448)) {
			// Stops at the last match. Example: with five matches, selection 2 and scrollIndex 0,
			// it moves to 3, and since 3 - 0 >= 3 the window shifts to rows 1 to 3 with the
			// highlight at row 2.
			if(selectedIndex < filteredIds.length - 1) {
				++selectedIndex;
				if(selectedIndex - scrollIndex >= 3) {
					++scrollIndex;
				}
			}

			short[][] records = GameProcessor.getInstance().records;
			int[] colors = new int[]{13746341, 11700304, 14576136, 16432640, 16773376};
			Widget panel = findWidget("smsinf");

			int j;
			for(j = 0; j < 3; ++j) {
				panel.findWidget("st" + (j + 4)).setValue(0, records[filteredIds[scrollIndex + j]][8]);
				((Button) panel.findWidget("bt" + j)).setSize(14, 14, 14);
				if(cachedRecords[cursor][3] == 4) {
					((Button) panel.findWidget("bt" + j)).color = colors[records[filteredIds[scrollIndex + j]][4] - 5];
					panel.findWidget("bt" + j).tint = colors[records[filteredIds[scrollIndex + j]][4] - 5];
				} else if(cachedRecords[cursor][3] == 5) {
					((Button) panel.findWidget("bt" + j)).color = colors[4];
					panel.findWidget("bt" + j).tint = colors[4];
				}

				panel.findWidget("bt" + j).findWidget(getTextId(records[filteredIds[scrollIndex + j]][1]));
			}

			String info = null;
			if(cachedRecords[cursor][3] == 4) {
				panel.findWidget("ta0").tint = colors[records[filteredIds[selectedIndex]][4] - 5];
				info = getTextId(records[filteredIds[selectedIndex]][1]) + "%cg" + lookupText(85, getTextId(17 + records[filteredIds[selectedIndex]][2])) + "%c" + "\\" + getText(86, records[filteredIds[selectedIndex]][4] - 4);
			} else if(cachedRecords[cursor][3] == 5) {
				panel.findWidget("ta0").tint = colors[4];
				String detail = null;

				switch(records[filteredIds[selectedIndex]][3]) {
					case 1:
						detail = "%cg" + getText(83, records[filteredIds[selectedIndex]][7]) + "%c\\%cg" + getText(81, records[filteredIds[selectedIndex]][6]) + "%c";
						break;
					case 2:
						detail = "%cg" + getText(82, records[filteredIds[selectedIndex]][7]) + "%c\\%cg" + getText(81, records[filteredIds[selectedIndex]][6]) + "%c";
						break;
					case 3:
						detail = "%cg" + getText(84, records[filteredIds[selectedIndex]][7]) + "%c\\%cg" + getText(87, records[filteredIds[selectedIndex]][6]) + "%c";
				}

				info = getTextId(records[filteredIds[selectedIndex]][1]) + "%cg" + lookupText(85, getTextId(17 + records[filteredIds[selectedIndex]][2])) + "%c" + "\\" + detail;
			}

			panel.findWidget("ta0").findWidget(info);
			((ProgressWidget) findWidget("g24").findWidget("sb0")).index = selectedIndex;
			setSelection("smsinf", selectedIndex - scrollIndex);
		}

	}

}
