/*
 * Builds the menu screens (main menus, garage, tool and upgrade setup, cup and track views) by
 * configuring child widgets of named panels, then showing that panel. Each show method finds its
 * panel and sets frames, labels and visibility on children addressed as "st", "bt", "gu" or "ta"
 * plus a number. It then sets the timer, row offset and quantity values and calls showPanel last.
 * The screens share selectedIndex, carIndex, bestIndex, classIndex and scrollOffset, so the value
 * one screen leaves is what the next one reads. The garage and upgrade screens also pose the
 * chosen car, set the camera and hand the car to the game's car view.
 */
package unnamed;

// Menu screens: the game menus, garage, tool setup, upgrade, cup and track views, and the upgrade slot lookup.
public final class MenuController extends BaseScreen {

	/**
	 * Row highlighted on the current screen; passed to setSelection and used as a car, stage or
	 * tool index depending on the screen.
	 */
	private byte selectedIndex;
	/**
	 * Chooses the garage variant in showGarage2: -1 gives timer 186 with buttons disabled, -2
	 * gives timer 184 and quantity 69, and any other value gives 183 and 66.
	 */
	public byte pendingAction;
	
	/**
	 * Gets a new perspective each time a car screen opens, so each screen's aspect ratio matches
	 * its own viewport.
	 */
	private Camera camera;
	
	/**
	 * Cup index: the first index into cups and trackRecords, and an offset into frame and text ids
	 * on the cup and track screens.
	 */
	public byte bestIndex;
	
	/**
	 * First index into trackSetups when showTrack reads the current track's row.
	 */
	public byte classIndex;
	
	private byte maxSlots = 4;
	
	/**
	 * Exclusive end of the slot widgets the tool screens fill, so slots run from st4 to st21.
	 */
	private int slotLimit = 22;
	
	/**
	 * Renderer installed with setRenderer whenever a car is posed for display.
	 */
	private CarRenderer carList;

	/**
	 * itemIndex, offsetA and offsetB are loaded by showTrack from columns 0 to 2 of the track
	 * setup row.
	 */
	public byte itemIndex;
	public byte offsetA;
	public byte offsetB;
	
	/**
	 * First list entry shown in slot st4; slot stN shows entry scrollOffset + N - 4, so with 0,
	 * st4 shows entry 0 and st21 shows entry 17.
	 */
	private int scrollOffset = 0;
	
	public byte gearMax = (byte) 3;
	
	/**
	 * Both are set by showUpgrade, to 4 and 0.
	 */
	private byte cursorMin;
	private byte cursorMax;
	


	public static short[] configIconIds = new short[]{50, 52, 49};

	/**
	 * Upgrade table row offered in each tool slot, or -1 for none; built once on the first
	 * showToolSetup and reused afterwards.
	 */
	private short[] itemIds;


	/**
	 * When true, showCup lists every stage of the cup, including the last, even if the player
	 * lacks all stages.
	 */
	private boolean dirty;
	/**
	 * Rows of the "2d" table, loaded at most once by showToolSetup and kept for later visits.
	 */
	private short[][] cachedRecords;

	private byte cursor;

	private byte previousCursor;

	private byte columnCount2 = 3;

	/**
	 * Car shown on the garage and upgrade screens; showGarage2 copies it into selectedIndex.
	 */
	private byte carIndex;
	


	/**
	 * Main menu with four buttons, each given a page 0 frame and two page 1 frames; lite mode also
	 * hides bt4, bt5 and st1. Widgets are set before showPanel, and the previous selection is
	 * restored after it.
	 */
	private void showMainMenu() {
		Widget wpanel = findPanel("gameMenu");
		wpanel.findChild("bt0").visible = true;
		wpanel.findChild("bt0").getPage(0).findChild("st0").setFrame(0, 155);
		wpanel.findChild("bt0").getPage(0).findChild("st2").setFrame(0, 178);
		wpanel.findChild("bt0").getPage(1).findChild("st0").setFrame(0, 161);
		wpanel.findChild("bt0").getPage(1).findChild("st0").setFrame(1, 155);
		wpanel.findChild("bt0").getPage(1).findChild("st2").setFrame(0, 181);
		wpanel.findChild("bt1").visible = true;
		wpanel.findChild("bt1").getPage(0).findChild("st0").setFrame(0, 154);
		wpanel.findChild("bt1").getPage(0).findChild("st2").setFrame(0, 177);
		wpanel.findChild("bt1").getPage(1).findChild("st0").setFrame(0, 160);
		wpanel.findChild("bt1").getPage(1).findChild("st0").setFrame(1, 154);
		wpanel.findChild("bt1").getPage(1).findChild("st2").setFrame(0, 180);
		wpanel.findChild("bt2").visible = true;
		wpanel.findChild("bt2").getPage(0).findChild("st0").setFrame(0, 153);
		wpanel.findChild("bt2").getPage(0).findChild("st2").setFrame(0, 176);
		wpanel.findChild("bt2").getPage(1).findChild("st0").setFrame(0, 159);
		wpanel.findChild("bt2").getPage(1).findChild("st0").setFrame(1, 153);
		wpanel.findChild("bt2").getPage(1).findChild("st2").setFrame(0, 179);
		wpanel.findChild("bt3").visible = true;
		wpanel.findChild("bt3").getPage(0).findChild("st0").setFrame(0, 386);
		wpanel.findChild("bt3").getPage(0).findChild("st2").setFrame(0, 391);
		wpanel.findChild("bt3").getPage(1).findChild("st0").setFrame(0, 386);
		wpanel.findChild("bt3").getPage(1).findChild("st0").setFrame(1, 387);
		wpanel.findChild("bt3").getPage(1).findChild("st2").setFrame(0, 390);

		if (Game.liteMode) {
			wpanel.findChild("bt4").visible = false;
			wpanel.findChild("bt5").visible = false;
			wpanel.findChild("st1").visible = false;
		}
		wpanel.findChild("ta0").color = 12423528;
		wpanel.findChild("ta0").setText(getText(100));
		setTimerValue(198);
		setRowOffset(72);
		setButtonsEnabled(true);
		showPanel("gameMenu", true);
		setSelection("gameMenu", selectedIndex);
	}

	/**
	 * Second layout of the same gameMenu panel with three buttons, text 103 and timer 197; bt3,
	 * bt4, bt5 and st1 keep whatever state earlier calls gave them.
	 */
	private void showMainMenuAlt() {
		Widget this_ = findPanel("gameMenu");
		this_.findChild("bt0").visible = true;
		this_.findChild("bt0").getPage(0).findChild("st0").setFrame(0, 152);
		this_.findChild("bt0").getPage(0).findChild("st2").setFrame(0, 172);
		this_.findChild("bt0").getPage(1).findChild("st0").setFrame(0, 158);
		this_.findChild("bt0").getPage(1).findChild("st0").setFrame(1, 152);
		this_.findChild("bt0").getPage(1).findChild("st2").setFrame(0, 175);
		this_.findChild("bt1").visible = true;
		this_.findChild("bt1").getPage(0).findChild("st0").setFrame(0, 151);
		this_.findChild("bt1").getPage(0).findChild("st2").setFrame(0, 171);
		this_.findChild("bt1").getPage(1).findChild("st0").setFrame(0, 157);
		this_.findChild("bt1").getPage(1).findChild("st0").setFrame(1, 151);
		this_.findChild("bt1").getPage(1).findChild("st2").setFrame(0, 174);
		this_.findChild("bt2").visible = true;
		this_.findChild("bt2").getPage(0).findChild("st0").setFrame(0, 150);
		this_.findChild("bt2").getPage(0).findChild("st2").setFrame(0, 170);
		this_.findChild("bt2").getPage(1).findChild("st0").setFrame(0, 156);
		this_.findChild("bt2").getPage(1).findChild("st0").setFrame(1, 150);
		this_.findChild("bt2").getPage(1).findChild("st2").setFrame(0, 173);

		this_.findChild("ta0").color = 12423528;
		this_.findChild("ta0").setText(getText(103));
		setTimerValue(197);
		setRowOffset(72);
		setButtonsEnabled(true);
		showPanel("gameMenu", true);
		setSelection("gameMenu", selectedIndex);
	}

	/**
	 * Garage screen for carIndex: fills the price, the position label and four stat gauges, then
	 * poses the car and starts the car view.
	 */
	private void showGarage2() {
		Widget widget = findPanel("garage");
		widget.findChild("st0").getPage(0).findChild("st0").visible = false;
		widget.findChild("st0").getPage(0).findChild("st1").visible = false;
		widget.findChild("st0").getPage(0).findChild("st2").visible = false;
		widget.findChild("st0").getPage(0).findChild("st3").visible = false;
		
		selectedIndex = carIndex;
		
		// The st21 marker shows only when the displayed car is the player's active car.
		if(selectedIndex==Game.getInstance().player.activeCar){
			widget.findChild("st21").visible=true;
		} else {
			widget.findChild("st21").visible=false;
		}

		if (pendingAction == -1) {
			setTimerValue(186);
			setButtonsEnabled(false);
		} else {
			if (pendingAction == -2) {
				setTimerValue(184);
				setQuantity(69);
			} else {
				setTimerValue(183);
				setQuantity(66);
			}
		}
		// The aspect 1.4173913 equals 163/115, the last two setBounds arguments below.
		camera.setPerspective(60.0F, 1.4173913F, 1.0F, 500.0F);
		setBounds(18, 75, 163, 115);
		CarInstance carInstance = Game.getInstance().player.getCar(selectedIndex);
		// Bar level is 94 minus the model index, so model 0 uses 94 and model 3 uses 91.
		setBarLevel(widget.findChild("st2").getPage(0), 94 - carInstance.modelIndex);
		widget.findChild("st18").setLabel(13, "" + carInstance.price, 6, 8);
		
		// selectedIndex is zero-based, so car 2 of 5 reads "3/5".
		widget.findChild("st20").setLabel(13, (selectedIndex + 1) + "/" + Game.getInstance().player.carCount, 6, 8);
		
		((Gauge) widget.findChild("gu0")).maxValue = 500;
		((Gauge) widget.findChild("gu1")).maxValue = 250;
		((Gauge) widget.findChild("gu2")).maxValue = 40;
		((Gauge) widget.findChild("gu3")).maxValue = 250;
		
		((Gauge) widget.findChild("gu0")).setValue(carInstance.getSpeed());
		((Gauge) widget.findChild("gu1")).setValue(carInstance.getPower());
		((Gauge) widget.findChild("gu2")).setValue(carInstance.getHandling());
		((Gauge) widget.findChild("gu3")).setValue(carInstance.getBraking());
		

		// The index runs 16 to 18 and the name adds 6, so this hides st22, st23 and st24; the next
		// loop shows st16 to st20.
		for (int index = 22 - 6; index < 25 - 6; index++) {
			widget.findChild(new StringBuffer().append("st").append(index+6).toString()).visible = false;
		}

		for (int index = 16; index < 21; index++) {
			widget.findChild(new StringBuffer().append("st").append(index).toString()).visible = true;
		}

		setRowOffset(46);
		// The pose is reset, moved 2.5 units along negative z and updated before prepare; only
		// after that do setRenderer and the car view get the car.
		carInstance.resetPose();
		carInstance.model.transform.translate(0, 0, -2.5F);
		carInstance.model.update();
		carInstance.prepare();
		setRenderer(carList);

		Game.getInstance().carView.setCar(carInstance);
		Game.getInstance().carView.play((byte) 0, -1, true);
		showPanel("garage", true);

	}

	/**
	 * Tool list screen: resets the scroll bar, fills the detail area from the selected entry and
	 * fills slots st4 to st21 with entry icons from column 8.
	 */
	private void showToolPanel() {
		Widget widget = findPanel("tool");

		ListScroll listScroll = (ListScroll) widget.findChild("sb0");
		listScroll.position = 0;

		widget.findChild("st29").visible = false;

		((ProgressWidget) widget.findChild("sb0")).setMaximum(Game.getInstance().player.getItemCount() - 2);
		widget.findChild("st3").visible = true;

		fillToolPanel(Game.getInstance().player.getEntry(selectedIndex, 0), (byte) 3);

		setSelection("tool", selectedIndex);

		findPanel("g3").findChild("st4").visible = false;

		setTimerValue(185);
		setRowOffset(94);

		setQuantity(206);

		// The offset is reset before the slot loop, so the first slot always shows entry 0 on
		// entry.
		scrollOffset = 0;

		for (int index = 4; index < slotLimit; index++) {
			widget.findChild(new StringBuffer().append("st").append(index).toString()).setFrame(0, Game.getInstance().player.getEntry(
					scrollOffset + index - 4, 8));
			// Frames 1 and 2 of every slot are cleared with -1, so only the icon in frame 0 shows.
			widget.findChild(new StringBuffer().append("st").append(index).toString()).setFrame(1, -1);
			widget.findChild(new StringBuffer().append("st").append(index).toString()).setFrame(2, -1);
		}

		for (int index = 8; index < 25; index++) {
			widget.findChild(new StringBuffer().append("st").append(index).toString()).visible = true;

		}

		showPanel("tool", true);

	}
	
	/**
	 * Returns the next upgrade of the given kind after the installed one,
	 * or -1 if there is none or the installed one is at its limit.
	 */
	private short findUpgradeSlot(int car, int kind) {
		short[][] configs = Game.getInstance().upgradeTable;
		short result = -1;
		switch (kind) {
		// An upgrade is offered only when the next table row has this kind in column 3 and the
		// installed row's column 4 is below 4.
		case 1:
			if (kind == configs[Game.getInstance().player.getSetup().firstUpgrade + 1][3]
					&& configs[Game.getInstance().player.getSetup().firstUpgrade][4] < 4) {
				result = (short) (Game.getInstance().player.getSetup().firstUpgrade + 1);
			}
			break;
		case 2:
			if (kind == configs[Game.getInstance().player.getSetup().secondUpgrade + 1][3]
					&& configs[Game.getInstance().player.getSetup().secondUpgrade][4] < 4) {
				result = (short) (Game.getInstance().player.getSetup().secondUpgrade + 1);
			}
			break;
		case 3:
			// Only this case checks that a following row exists, so the last table row returns -1
			// instead of reading past the end.
			short tier;
			if ((tier = Game.getInstance().player.getSetup().thirdUpgrade) < configs.length - 1
					&& kind == configs[Game.getInstance().player.getSetup().thirdUpgrade + 1][3]
					&& configs[Game.getInstance().player.getSetup().thirdUpgrade][4] < 4) {
				// Example: installed row 5, row 6 has kind 3 and row 5's column 4 is 2, so 6 is
				// returned.
				result = (short) (Game.getInstance().player.getSetup().thirdUpgrade + 1);
			}
			break;
		}
		
		return result;
	}

	/**
	 * Tool screen entry: picks the offered upgrades once, then fills the slots
	 * with their icons and with the icons of the "2d" table.
	 */
	private void showToolSetup() {
		Widget this_ = findPanel("tool");
		this_.findChild("st3").visible = false;
		this_.findChild("sb0").visible = false;
		this_.findChild("st29").color = 0xffffff;
		this_.findChild("st29").visible = false;
		
		// The offered upgrades are fixed on the first visit; later visits reuse them.
		if(itemIds==null) {
			itemIds = new short[Game.getInstance().upgradeGroups.length];

			// Only the first three groups are filled. Slot 0 first tries the next upgrade of the
			// kind given by option 4, and falls back to pickUpgrade when findUpgradeSlot returns
			// -1.
			for(int i = 0; i < 3; i++) {
				if(i == 0) {
					byte stage = Game.getInstance().player.getSetup().level;
					int category = getOption(4);
					itemIds[i] = this.findUpgradeSlot(stage, category);

					if(itemIds[i] == -1) {
						itemIds[i] = pickUpgrade(Game.getInstance().upgradeGroups[i]);
					}
				} else {
					itemIds[i] = pickUpgrade(Game.getInstance().upgradeGroups[i]);
				}
			}
		}
		
		// The selection returns to the first slot, and its upgrade fills the detail area.
		selectedIndex = 0;
		fillToolPanel(itemIds[selectedIndex], (byte)1);
		setSelection("tool", selectedIndex);
		findPanel("g3").findChild("st4").visible = false;
		
		setCoinText(Game.getInstance().player.coins);
		setQuantity(65);

		setTimerValue(185);
		setRowOffset(94);
		
		setPanelVisible(true);
		setConfigEnabled(true);
		scrollOffset = 0;
		for (int slot = 4; slot < slotLimit; slot ++) {
			// Slots past the end of itemIds, or holding -1, show no icon; the others show column 8
			// of their upgrade table row.
			if (scrollOffset + slot - 4 >= itemIds.length) {
				this_.findChild("st" + slot).setFrame(0, -1);
			} else {
				if (itemIds[scrollOffset + slot - 4] != -1) {
					this_.findChild("st" + slot).setFrame(0, Game.getInstance().upgradeTable[itemIds[scrollOffset + slot - 4]][8]);
				} else {
					this_.findChild("st" + slot).setFrame(0, -1);
				}
			}
			this_.findChild("st" + slot).setFrame(1, -1);
			this_.findChild("st" + slot).setFrame(2, -1);
		}
		
		// load the 2d table once
		TableLoader tableLoader;
		// The load runs only while cachedRecords is null; the rows are kept before release, so
		// later visits skip the load.
		if (cachedRecords == null && (tableLoader = TableLoader.getInstance()).load(resourcePaths[3] + "sms", "2d")) {
			cachedRecords = tableLoader.rows;
			tableLoader.release();
		}
		 
		scrollOffset = 0;
		// This pass starts at st7, so st4 to st6 keep the upgrade icons and st7 onward are
		// overwritten with column 7 of "2d" rows: st7 shows row 3.
		for (int i = 7; i < slotLimit; i ++) {
			if (scrollOffset + i - 4 >= cachedRecords.length) {
				this_.findChild("st" + i).setFrame(0, -1);
			} else {
				this_.findChild("st" + i).setFrame(0, cachedRecords[i - 4][7]);
			}
		}
		
		for(int i = 8; i < 25; ++i) {
			this_.findChild("st" + i).visible = true;
		}
		
		showPanel("tool", true);
	}

	/**
	 * Upgrade screen: sets three icons, hides the detail widgets, resets the cursor range and
	 * scroll, and displays carIndex's car like the garage does.
	 */
	private void showUpgrade() {
		Widget widget = findPanel("up");
		
		for(int i = 5; i < 8; ++i) {
			// i runs 5 to 7, giving st5 to st7 frames 201 to 203.
			widget.findChild(new StringBuffer().append("st").append(i).toString()).setFrame(0, 196 + i);
		}
		
		widget.findChild("st0").getPage(0).findChild("st4").visible = false;
		widget.findChild("st15").color = 12423528;
		widget.findChild("st15").findChild(getText(90));

		widget.findChild("st17").visible = false;
		widget.findChild("st18").visible = false;
		widget.findChild("st19").visible = false;
		widget.findChild("st20").visible = false;
		widget.findChild("st21").visible = false;
		widget.findChild("st22").visible = false;
		widget.findChild("st22").duration = 100;
		widget.findChild("gu0").visible = false;
		widget.findChild("st23").visible = false;
		
		cursorMin = 4;
		cursorMax = 0;
		scrollOffset = 0;
		setSelection("up", selectedIndex);
		
		setTimerValue(184);
		setRowOffset(75);
		setQuantity(69);

		CarInstance carInstance = Game.getInstance().player.getCar(carIndex);
		setBarLevel(widget.findChild("st3").getPage(0), 94 - carInstance.modelIndex);
		carInstance.resetPose();
		carInstance.model.transform.translate(0, 0, -2.5F);
		carInstance.model.update();
		carInstance.prepare();
		setRenderer(carList);
		
		Game.getInstance().carView.setCar(carInstance);
		Game.getInstance().carView.play((byte) 0, -1, true);
		
		// The aspect 1.4833333 equals 178/120, the last two setBounds arguments below.
		camera.setPerspective(60.0F, 1.4833333F, 1.0F, 500.0F);
		setBounds(36, 62, 178, 120);
		
		showPanel("up", true);
	}

	/**
	 * Cup screen for bestIndex: shows up to six stage buttons with result icons, then a text for
	 * the selected stage that depends on whether the stage is open.
	 */
	private void showCup() {
		Widget cupWidget = findPanel("cup");
		int maxStageIndex;
		
		// The last stage is hidden unless the player has all stages or dirty is set; a six-stage
		// cup then shows five.
		if (Game.getInstance().player.hasAllStages() || dirty) {
			maxStageIndex = Game.getInstance().cups[bestIndex].length;
		} else {
			maxStageIndex = Game.getInstance().cups[bestIndex].length - 1;
		}

		cupWidget.findChild("bt0").duration = 500;
		
		// Stage i uses st(5+i) for its icon from column 3, bt(i+1) for frames from columns 4 and
		// 5, and st(11+i) for its result icon; slots beyond the count are hidden.
		for (int index = 0; index < 6; index++) {
			if (index < maxStageIndex) {
				cupWidget.findChild(new StringBuffer().append("st").append(5 + index).toString())
						.setFrame(0, Game.getInstance().cups[bestIndex][index][3]);
				cupWidget.findChild(new StringBuffer().append("bt").append(index + 1).toString())
						.setFrame(0, Game.getInstance().cups[bestIndex][index][4]);
				cupWidget.findChild(new StringBuffer().append("bt").append(index + 1).toString())
						.setFrame(1, Game.getInstance().cups[bestIndex][index][4]);
				cupWidget.findChild(new StringBuffer().append("bt").append(index + 1).toString())
						.setFrame(2, Game.getInstance().cups[bestIndex][index][5]);
				cupWidget.findChild(new StringBuffer().append("st").append(5 + index).toString()).visible = true;
				cupWidget.findChild(new StringBuffer().append("bt").append(index + 1).toString()).visible = true;

				short stIndex = Game.getInstance().cups[bestIndex][index][0];
				// Column 0 of the stage row indexes stageResults. Columns 1, 2 and 3 are checked
				// in that order, so the first nonzero one picks frame 377, 376 or 375.
				if (Game.getInstance().player.stageResults[stIndex][1] != 0) {
					cupWidget.findChild(new StringBuffer().append("st").append(11 + index).toString()).setFrame(0, 377);
				} else {
					if (Game.getInstance().player.stageResults[stIndex][2] != 0) {
						cupWidget.findChild(new StringBuffer().append("st").append(11 + index).toString()).setFrame(0, 376);
					} else {
						if (Game.getInstance().player.stageResults[stIndex][3] != 0) {
							cupWidget.findChild(new StringBuffer().append("st").append(11 + index).toString()).setFrame(0, 375);
						} else {
							cupWidget.findChild(new StringBuffer().append("st").append(11 + index).toString()).setFrame(0, -1);
						}
					}
				}
				cupWidget.findChild(new StringBuffer().append("st").append(11 + index).toString()).visible = true;
			} else {
				cupWidget.findChild(new StringBuffer().append("st").append(5 + index).toString()).visible = false;
				cupWidget.findChild(new StringBuffer().append("bt").append(index + 1).toString()).visible = false;
				cupWidget.findChild(new StringBuffer().append("st").append(11 + index).toString()).visible = false;
			}
		}
		
		cupWidget.findChild("st0").getPage(0).findChild("st4").visible = false;
		// The selection adds one because stage i sits on button bt(i+1).
		setSelection("cup", selectedIndex + 1);
		cupWidget.findChild("st1").setFrame(0, 219 + bestIndex);
		short currentCarStyle = Game.getInstance().cups[bestIndex][selectedIndex][0];
		String message2;
		// The stage is open when rank reaches column 2 and the stage named in column 7 is cleared;
		// the text parts are joined with backslashes.
		if (Game.getInstance().player.rank >= Game.getInstance().cups[bestIndex][selectedIndex][2]
				&& Game.getInstance().player.hasCleared(Game.getInstance().cups[bestIndex][selectedIndex][7])) {
			// Stage ids below 15 take their name from text 66 plus the id; others use the cup's
			// text 218 + bestIndex followed by text 244. The column 8 part appears only when that
			// value is nonzero, except for ids 15 and up, where it is always shown.
			if (currentCarStyle < 15) {
					if (Game.getInstance().cups[bestIndex][selectedIndex][8] != 0) {
					message2 = getText(66 + Game.getInstance().cups[bestIndex][selectedIndex][0]) + "\\" + formatNumber(261, Game.getInstance().cups[bestIndex][selectedIndex][8] * 100) + "\\" + formatNumber(55, Game.getInstance().cups[bestIndex][selectedIndex][1] * 100);
				} else {
					message2 = getText(66 + Game.getInstance().cups[bestIndex][selectedIndex][0]) + '\\' + formatNumber(55, Game.getInstance().cups[bestIndex][selectedIndex][1] * 100);
				}
			} else {
				message2 = getText(218 + bestIndex) + getText(244) + "\\" + formatNumber(261, Game.getInstance().cups[bestIndex][selectedIndex][8] * 100) + "\\" + formatNumber(55, Game.getInstance().cups[bestIndex][selectedIndex][1] * 100);
			}
		} else {
			// A closed stage shows its name and text 99, then text 54 filled with the required
			// rank and the name of the stage to clear.
			if (currentCarStyle < 15) {
				String[] params = new String[] { new StringBuffer().append("")
						.append(Game.getInstance().cups[bestIndex][selectedIndex][2]).toString(), getText(66 + Game.getInstance().cups[bestIndex][selectedIndex][7])};
				message2 = getText(66 + Game.getInstance().cups[bestIndex][selectedIndex][0]) + getText(99) + '\\' + formatText(54, params);
			} else {
				String[] params = new String[] { new StringBuffer().append("")
						.append(Game.getInstance().cups[bestIndex][selectedIndex][2]).toString(), getText(66 + Game.getInstance().cups[bestIndex][selectedIndex][7])};
				message2 = getText(218 + bestIndex)
						+ getText(244) + getText(99) + '\\' + formatText(54, params);
			}
		}
		
		cupWidget.findChild("ta0").color = 12423528;
		cupWidget.findChild("ta0").setText(message2);
		
		// All three pages of bt0 get the same bar level, 87 minus the cup index.
		setBarLevel(cupWidget.findChild("bt0").getPage(0), 87 - bestIndex);
		setBarLevel(cupWidget.findChild("bt0").getPage(1), 87 - bestIndex);
		setBarLevel(cupWidget.findChild("bt0").getPage(2), 87 - bestIndex);
		
		setTimerValue(195);
		setRowOffset(53);
		setQuantity(68);
		
		setPanelVisible(true);
		setConfigEnabled(true);
		showPanel("cup", true);
		
	}

	/**
	 * Track screen: loads the current track's setup row for classIndex into the shared fields,
	 * then shows the record, two offset icons and the gear count.
	 */
	private void showTrack() {
		Widget trackPage = findPanel("track");
		
		itemIndex = (byte) Game.getInstance().trackSetups[classIndex][Game.getInstance().player.currentTrack][0];
		offsetA = (byte) Game.getInstance().trackSetups[classIndex][Game.getInstance().player.currentTrack][1];
		offsetB = (byte) Game.getInstance().trackSetups[classIndex][Game.getInstance().player.currentTrack][2];
		gearMax = (byte) Game.getInstance().trackSetups[classIndex][Game.getInstance().player.currentTrack][3];
		
		for (int index = 0; index < 4; index ++) {
			trackPage.findChild(new StringBuffer().append("st").append(5 + index).toString()).visible = false;
		}
		findPanel("g3").reset();
		
		trackPage.findChild("st1").setFrame(0, 215 + bestIndex);
		// The record label reads column 4 of trackRecords for this cup and item.
		trackPage.findChild("st13").setLabel(13, new StringBuffer().append("").append(Game.getInstance().trackRecords[bestIndex][itemIndex][4]).toString(), 6, 8);
		// The icon frame counts down from the base as the offset grows: offsetA 2 gives 164.
		trackPage.findChild("st14").setFrame(0, 166 - offsetA);
		trackPage.findChild("st15").setFrame(0, 164 - offsetB);
		trackPage.findChild("st16").setLabel(13, new StringBuffer().append("").append(gearMax).toString(), 6, 8);
		setBarLevel(trackPage.findChild("st3").getPage(0), 228);
	
		// Moves st4 15 units per track: track 2 gives 30.
		trackPage.findChild("st4").setOffset(Game.getInstance().player.currentTrack * 15, 0);
		// Each cup has three items: bestIndex 1 and itemIndex 2 give 256 - 5 = 251.
		trackPage.findChild("st18").setFrame(0, 256 - (bestIndex * 3 + itemIndex));
		setTimerValue(194);
		setRowOffset(46);
		setPanelVisible(true);
		setConfigEnabled(true);
		
		showPanel("track", true);
	}

}
