/*
 * Builds and tears down the menu screens of a race scene: cup list, track and free settings, ready
 * and garage views with a 3D kart, game menu, records, trophies and upgrades. Each setup method
 * fills the children of one named widget group from Game tables and saveData and then makes that
 * group visible. Each close method hides its group, undoes any shared change, and calls
 * setMode(nextMode) last. State is shared across screens: setupTrackScreen loads trackIndex,
 * backInput, mode2 and count, and setupFreeScreen reads them without reloading them. Track, free
 * and garage setup set g3's st4 alignment to 3, and their close methods set it back to 0; ready
 * and garage setup attach the carousel, and their close methods detach it.
 */
package unnamed;

public final class ScreenController extends RaceScene {

	// Fill the cup list, medals and the selected cup's description, then show the cup screen
	private void setupCupScreen() {
		Form cup = this.getWidget("cup");
		int cupCount;
		// The last cup of the chapter stays hidden unless the bonus is unlocked or the screen is
		// animating, so a chapter with 6 cup entries shows only 5 in the normal case.
		if (!Game.getGame().saveData.isBonusUnlocked() && !this.animating) {
			cupCount = Game.getGame().cupData[this.chapterIndex].length - 1;
		} else {
			cupCount = Game.getGame().cupData[this.chapterIndex].length;
		}
		// bt0 is not a cup button: the cups use bt1..bt6, their labels st5..st10 and their medals
		// st11..st16, which is why the indices below are offset by 1, 5 and 11.
		cup.getChild("bt0").delay = 500;
		// Six slots are always walked, and slots past cupCount are hidden so that no child from a
		// larger chapter stays visible.
		for (int i = 0; i < 6; i++) {
			if (i < cupCount) {
				cup.getChild("st" + (5 + i)).setFrame(0, Game.getGame().cupData[this.chapterIndex][i][3]);
				cup.getChild("bt" + (i + 1)).setFrame(0, Game.getGame().cupData[this.chapterIndex][i][4]);
				cup.getChild("bt" + (i + 1)).setFrame(1, Game.getGame().cupData[this.chapterIndex][i][4]);
				cup.getChild("bt" + (i + 1)).setFrame(2, Game.getGame().cupData[this.chapterIndex][i][5]);
				((Item)cup.getChild("st" + (5 + i))).selected = true;
				((Item)cup.getChild("bt" + (i + 1))).selected = true;
				// Only the first non-zero result among indices 1, 2 and 3 picks the medal, so
				// results {_, 0, 2, 1} show frame 376 and not 375; -1 clears the slot when no
				// result is recorded.
				short cupId = Game.getGame().cupData[this.chapterIndex][i][0];
				// Medal frame for the best result reached in this cup
				if (Game.getGame().saveData.cupResults[cupId][1] != 0) {
					cup.getChild("st" + (11 + i)).setFrame(0, 377);
				} else if (Game.getGame().saveData.cupResults[cupId][2] != 0) {
					cup.getChild("st" + (11 + i)).setFrame(0, 376);
				} else if (Game.getGame().saveData.cupResults[cupId][3] != 0) {
					cup.getChild("st" + (11 + i)).setFrame(0, 375);
				} else {
					cup.getChild("st" + (11 + i)).setFrame(0, -1);
				}
				((Item)cup.getChild("st" + (11 + i))).selected = true;
			} else {
				((Item)cup.getChild("st" + (5 + i))).selected = false;
				((Item)cup.getChild("bt" + (i + 1))).selected = false;
				((Item)cup.getChild("st" + (11 + i))).selected = false;
			}
		}
		// The +1 skips bt0, so selectedIndex 0 highlights bt1, the first cup.
		this.selectButton("cup", this.selectedIndex + 1);
		cup.getChild("st1").setFrame(0, 219 + this.chapterIndex);
		// The description depends on two checks: the save has at least the points in field 2, and
		// the cup named by field 7 is cleared. If either fails, the locked text lists both
		// requirements.
		short selectedCup = Game.getGame().cupData[this.chapterIndex][this.selectedIndex][0];
		String text;
		if (Game.getGame().saveData.points >= Game.getGame().cupData[this.chapterIndex][this.selectedIndex][2]
			&& Game.getGame().saveData.isCupCleared(Game.getGame().cupData[this.chapterIndex][this.selectedIndex][7])) {
			// Cup ids below 15 use their own name string (66 + id); the rest use the chapter
			// string 218 + chapterIndex followed by string 244.
			if (selectedCup < 15) {
				// Field 8 adds an extra scaled line only when it is non-zero; both numeric fields
				// are multiplied by 100 before formatting, so a stored 3 prints from 300.
				if (Game.getGame().cupData[this.chapterIndex][this.selectedIndex][8] != 0) {
					// The backslash joins the sections that ta0 shows as separate parts of the
					// text.
					text = this.getString(66 + Game.getGame().cupData[this.chapterIndex][this.selectedIndex][0])
						+ "\\"
						+ this.formatNumber(261, Game.getGame().cupData[this.chapterIndex][this.selectedIndex][8] * 100)
						+ "\\"
						+ this.formatNumber(55, Game.getGame().cupData[this.chapterIndex][this.selectedIndex][1] * 100);
				} else {
					text = this.getString(66 + Game.getGame().cupData[this.chapterIndex][this.selectedIndex][0])
						+ "\\"
						+ this.formatNumber(55, Game.getGame().cupData[this.chapterIndex][this.selectedIndex][1] * 100);
				}
			} else {
				text = this.getString(218 + this.chapterIndex)
					+ this.getString(244)
					+ "\\"
					+ this.formatNumber(261, Game.getGame().cupData[this.chapterIndex][this.selectedIndex][8] * 100)
					+ "\\"
					+ this.formatNumber(55, Game.getGame().cupData[this.chapterIndex][this.selectedIndex][1] * 100);
			}
		} else if (selectedCup < 15) {
			// The locked text fills format 54 with the required points (field 2) and the name of
			// the cup that must be cleared (field 7).
			String[] args = {
				"" + Game.getGame().cupData[this.chapterIndex][this.selectedIndex][2],
				this.getString(66 + Game.getGame().cupData[this.chapterIndex][this.selectedIndex][7]),
			};
			text = this.getString(66 + Game.getGame().cupData[this.chapterIndex][this.selectedIndex][0])
				+ this.getString(99)
				+ "\\"
				+ this.formatArgs(54, args);
		} else {
			String[] args = {
				"" + Game.getGame().cupData[this.chapterIndex][this.selectedIndex][2],
				this.getString(66 + Game.getGame().cupData[this.chapterIndex][this.selectedIndex][7]),
			};
			text = this.getString(218 + this.chapterIndex)
				+ this.getString(244)
				+ this.getString(99)
				+ "\\"
				+ this.formatArgs(54, args);
		}
		cup.getChild("ta0").background = 12423528;
		cup.getChild("ta0").updateText(text);
		// All three states of bt0 get the same bar value, counting down from 87 by chapter, so the
		// button looks the same in every state.
		this.setBarValue(cup.getChild("bt0").getState(0), 87 - this.chapterIndex);
		this.setBarValue(cup.getChild("bt0").getState(1), 87 - this.chapterIndex);
		this.setBarValue(cup.getChild("bt0").getState(2), 87 - this.chapterIndex);
		this.setStat2Value(195);
		this.setStat34Value(94);
		this.setStatValue(68);
		this.setStatusEnabled(true);
		this.setPanelVisible(true);
		this.setGroupVisible("cup", true);
	}

	// Load the selected track's settings and show the track screen
	private void setupTrackScreen() {
		Form track = this.getWidget("track");
		// The four bytes of trackcountData[courseIndex][raceIndex] are kept in fields because
		// setupFreeScreen and its widgets reuse them after this screen.
		this.trackIndex = (byte)Game.getGame().trackcountData[this.courseIndex][
			Game.getGame().saveData.raceIndex
		][0];
		this.backInput = (byte)Game.getGame().trackcountData[this.courseIndex][
			Game.getGame().saveData.raceIndex
		][1];
		this.mode2 = (byte)Game.getGame().trackcountData[this.courseIndex][
			Game.getGame().saveData.raceIndex
		][2];
		this.count = (byte)Game.getGame().trackcountData[this.courseIndex][
			Game.getGame().saveData.raceIndex
		][3];

		// Alignment 3 is reset to 0 by closeTrackScreen, so the two must stay paired.
		this.getWidget("g3").getChild("st4").setAlign((short)3);

		track.getChild("st1").setFrame(0, 215 + this.chapterIndex);
		track
			.getChild("st13")
			.setLabel(
				13,
				Game.getGame().carStats[this.chapterIndex][this.trackIndex][4] + "",
				6,
				8
			);

		// Frame numbers count down from the base, so backInput 1 gives frame 165 and mode2 1 gives
		// frame 163.
		track.getChild("st14").setFrame(0, 166 - this.backInput);
		track.getChild("st15").setFrame(0, 164 - this.mode2);
		track.getChild("st16").setLabel(13, "" + this.count, 6, 8);
		this.setBarValue(track.getChild("st3").getState(0), 228);
		// Each race index moves the st4 region 15 units along x, so raceIndex 2 starts at 30.
		track
			.getChild("st4")
			.setRegionOrigin(
				Game.getGame().saveData.raceIndex * 15,
				0
			);
		// Each chapter takes three consecutive slots counting down from 256, so chapter 1, track 2
		// gives 256 - 5 = 251.
		track.getChild("st18").setFrame(0, 256 - (this.chapterIndex * 3 + this.trackIndex));
		this.setStat2Value(194);
		this.setStat34Value(27);
		this.setStatusEnabled(true);
		this.setPanelVisible(true);
		this.setGroupVisible("track", true);
	}

	// Build and position the free-mode unlock, count and rank widgets
	private void setupFreeScreen() {
		// Nothing here reloads trackIndex, backInput, mode2 or count, so this screen shows the
		// values last loaded by setupTrackScreen or changed since.
		Form free = this.getWidget("free");
		this.getWidget("g3").getChild("st4").setAlign((short)3);
		free.getChild("st1").setFrame(0, 215 + this.chapterIndex);

		free.getChild("st7").setFrame(0, 166 - this.backInput);
		free.getChild("st8").setFrame(0, 164 - this.mode2);
		free.getChild("st9").setLabel(13, "" + this.count, 6, 8);
		// repeatRate starts at 5 and count at 3 unless a track entry has changed them.
		free.getChild("st10").setLabel(13, "" + this.repeatRate, 6, 8);

		free
			.getChild("st13")
			.setLabel(
				13,
				Game.getGame().carStats[this.chapterIndex][this.trackIndex][4] + "",
				6,
				8
			);
		// Both states of bt0 use field 1 of the car stats for the current chapter and track, so
		// the bar stays the same when the button state changes.
		this.setBarValue(
			free.getChild("bt0").getState(0),
			Game.getGame().carStats[this.chapterIndex][this.trackIndex][1]
		);

		this.setBarValue(
			free.getChild("bt0").getState(1),
			Game.getGame().carStats[this.chapterIndex][this.trackIndex][1]
		);

		this.setStat2Value(194);
		this.setStat34Value(27);
		byte chapter = this.chapterIndex;
		byte trackNumber = this.trackIndex;
		free.getChild("st15").setFrame(0, 256 - (chapter * 3 + trackNumber));
		// Unlike the cup screen there is no +1 offset here, so bt0 is a selectable entry.
		this.selectButton("free", this.selectedIndex);
		this.setGroupVisible("free", true);
	}

	// Build and position the ready screen and the player's kart
	private void setupReadyScreen() {
		Form ready = this.getWidget("ready");
		Kart kart;
		// The two branches differ only in the st13 and st14 frames (141/140 versus 142/141); every
		// other child is set the same either way.
		if (Game.getGame().m_flag == 1) {
			ready.getChild("st10").getState(0).getChild("st0").setFrame(0, 144);

			ready.getChild("st10").getState(1).getChild("st0").setFrame(0, 149);

			ready.getChild("st7").resetFrame();

			ready.getChild("st10").resetFrame();

			ready.getChild("st11").setFrame(0, 143);
			ready.getChild("st12").setFrame(0, 142);
			ready.getChild("st13").setFrame(0, 141);
			ready.getChild("st14").setFrame(0, 140);
		} else {
			ready.getChild("st10").getState(0).getChild("st0").setFrame(0, 144);

			ready.getChild("st10").getState(1).getChild("st0").setFrame(0, 149);

			ready.getChild("st7").resetFrame();

			ready.getChild("st10").resetFrame();

			ready.getChild("st11").setFrame(0, 143);
			ready.getChild("st12").setFrame(0, 142);
			ready.getChild("st13").setFrame(0, 142);
			ready.getChild("st14").setFrame(0, 141);
		}

		ready.getChild("ta0").background = 12423528;
		ready.getChild("ta0").updateText(this.getString(106));
		// The bar value drops by one for each grid position, so grid position 4 gives 90.
		this.setBarValue(
			ready.getChild("st2").getState(0),
			94 - Game.getGame().saveData.getVehicle().gridPosition
		);
		ready.getChild("st4").setFrame(0, 169);
		this.setStat2Value(193);
		this.setStat34Value(72);
		this.setStatusEnabled(true);
		this.setPanelVisible(true);
		// The selection is reset before the kart is shown, so the carousel starts on its first
		// entry.
		this.selectedIndex = 0;
		kart = Game.getGame().saveData.getVehicle();
		// The transform is set and applied through body.update before reset, so the kart starts
		// from the fixed -2.5 z offset.
		kart.refreshGrip();
		kart.body.transform.setPerspective2(0.0F, 0.0F, -2.5F);
		kart.body.update();
		kart.reset();
		// closeReadyScreen detaches the carousel, stops the kart and turns the view flag back off.
		this.attachCarousel(this.dialog);
		Game.getGame().scene.setVehicle(kart);
		Game.getGame().scene.setView((byte)0, -1, true);
		this.setGroupVisible("ready", true);
	}

	// Build and position the game menu buttons (disabled in lockMode)
	private void setupGameMenu() {
		Form menu = this.getWidget("gameMenu");
		// bt0 and bt2 are always enabled and get their frames for both states; in lockMode bt1,
		// bt3, bt4 and bt5 stay disabled.
		Item cont = (Item)menu.getChild("bt0");
		cont.selected = true;
		cont.getState(0).getChild("st0").setFrame(0, 152);
		cont.getState(0).getChild("st2").setFrame(0, 172);
		cont.getState(1).getChild("st0").setFrame(0, 158);
		cont.getState(1).getChild("st0").setFrame(1, 152);
		cont.getState(1).getChild("st2").setFrame(0, 175);

		Item track = (Item)menu.getChild("bt2");
		track.selected = true;
		track.getState(0).getChild("st0").setFrame(0, 151);
		track.getState(0).getChild("st2").setFrame(0, 171);
		track.getState(1).getChild("st0").setFrame(0, 157);
		track.getState(1).getChild("st0").setFrame(1, 151);
		track.getState(1).getChild("st2").setFrame(0, 174);

		if (Game.lockMode) {
			((Item)menu.getChild("bt1")).selected = false;
			((Item)menu.getChild("bt3")).selected = false;
			((Item)menu.getChild("bt4")).selected = false;
			((Item)menu.getChild("bt5")).selected = false;
		}

		menu.getChild("ta0").background = 12423528;
		menu.getChild("ta0").updateText(this.getString(94));

		// The chapter frame counts down from 226, unlike the cup and track screens, whose frames
		// count up from their own bases.
		Item chapter = (Item)menu.getChild("st1");
		chapter.setFrame(0, 226 - this.chapterIndex);
		chapter.selected = true;

		this.setStat2Value(182);
		this.setStat34Value(72);
		this.setStatValue(68);
		this.setSlotsVisible(true);
		this.setGroupVisible("gameMenu", true);
		// The button is selected after the group is shown, keeping the same order as the other
		// menu screens.
		this.selectButton("gameMenu", this.selectedIndex);
	}

	// Build and position the garage, gauges and part selector
	private void setupGarageScreen() {
		Form garage = this.getWidget("garage");
		Item part = (Item)garage.getChild("st21");
		part.selected = true;

		this.getWidget("g3").getChild("st4").setAlign((short)3);
		// The garage uses its own camera perspective and screen bounds for the kart preview.
		this.camera.setPerspective(60.0F, 1.7F, 1.0F, 500.0F);
		this.setBounds(18, 54, 204, 120);

		// selectedIndex is set to 0 before loadModel, so the garage always opens on the first
		// model.
		this.selectedIndex = 0;
		this.car = new GarageKart();

		this.car.loadModel(this.selectedIndex);
		this.car.body.transform.setPerspective2(0.0F, 0.0F, -2.5F);
		this.car.body.update();
		this.car.reset();

		// The carousel gets one row of three strings (163 to 165) with the value 68 passed
		// alongside them.
		String[][] dlg = new String[][] {
			{
				Game.getGame().getString(163),
				Game.getGame().getString(164),
				Game.getGame().getString(165),
			},
		};
		this.dialog.setItems(dlg, 68);

		this.attachCarousel(this.dialog);
		Game.getGame().scene.setVehicle(this.car);
		Game.getGame().scene.setView((byte)0, -1, true);

		this.setBarValue(garage.getChild("st2").getState(0), 94 - this.car.gridPosition);

		Gauge gu0 = (Gauge)garage.getChild("gu0");
		Gauge gu1 = (Gauge)garage.getChild("gu1");
		Gauge gu2 = (Gauge)garage.getChild("gu2");
		Gauge gu3 = (Gauge)garage.getChild("gu3");
		// Each gauge gets its own full-scale value: 500 for top speed, 250 for acceleration, 40
		// for handling and 250 for braking.
		gu0.fullValue = 500;
		gu1.fullValue = 250;
		gu2.fullValue = 40;
		gu3.fullValue = 250;
		gu0.setValue(this.car.getTopSpeed());
		gu1.setValue(this.car.getAcceleration());
		gu2.setValue(this.car.getHandling());
		gu3.setValue(this.car.getBraking());

		// The shown price is the car's price times the save's price factor, and the (int) cast
		// drops any fraction, so 999 × 0.5 shows 499.
		garage.getChild("st24").setLabel(
			26,
			"" + (int)(this.car.price * Game.getGame().saveData.getPriceFactor()),
			7,
			9
		);

		// st16..st21 are hidden and st22..st24 are shown, so the part widgets end up in this fixed
		// on/off pattern whatever state they were left in.
		for (int i = 16; i < 22; i++) {
			Item slot = (Item)garage.getChild("st" + i);
			slot.selected = false;
		}

		for (int i = 22; i < 25; i++) {
			Item slot = (Item)garage.getChild("st" + i);
			slot.selected = true;
		}

		// The gold label is set from the save each time the garage opens, so it matches
		// saveData.gold at that moment.
		this.setGoldLabel(Game.getGame().saveData.gold);
		this.setStat2Value(186);
		this.setStat34Value(27);
		this.setStatValue(65);
		this.setStatusEnabled(true);
		this.setPanelVisible(true);
		this.setGroupVisible("garage", true);
	}

	// Show the results and score of the selected cup
	private void setupRecordScreen() {
		Form record = this.getWidget("MRcd");
		// -1 is passed as the bar value for st8's first state.
		this.setBarValue(record.getChild("st8").getState(0), -1);
		record.getChild("st9").setFrame(0, 109);
		// st4..st6 map to result indices 1..3 through i - 3, so st4 shows
		// cupResults[selectedIndex][1]; here selectedIndex is used directly as the cup index.
		for (int i = 4; i < 7; i++) {
			record.getChild("st" + i).background = 12423528;
			record.getChild("st" + i).setText(
				this.formatNumber(169, Game.getGame().saveData.cupResults[this.selectedIndex][i - 3])
			);
		}
		// Format 170 receives string 66 and the stored score of the cup at selectedIndex.
		String[] args = {
			this.getString(66),
			"" + Game.getGame().saveData.cupScores[this.selectedIndex],
		};
		record.getChild("ta0").background = 12423528;
		record.getChild("ta0").setText(this.formatArgs(170, args));
		this.setStat2Value(189);
		this.setStat34Value(28);
		this.setSlotsVisible(false);
		this.setGroupVisible("MRcd", true);
	}

	private void setupTimeRecordScreen() {
		// The offset is reset before fillTimeRecords so the list is filled from its first entry.
		this.sortOrderIndex = 0;
		this.fillTimeRecords();
		this.setStat2Value(188);
		this.setStat34Value(28);
		this.setSlotsVisible(false);
		this.setGroupVisible("TRcd", true);
	}

	// Show the trophy rows, the selected trophy's description and the earned total
	private void setupTrophyScreen() {
		Trophies trophies = Trophies.getInstance();
		// With the offset at 0, the selected trophy is entries[selectedIndex] and the rows start
		// at entries[0].
		this.sortOrderIndex = 0;
		Form trophy = this.getWidget("trophy");
		((Scrollable)trophy.getChild("sb0")).position = 0;
		((ScrollBar)trophy.getChild("sb0")).setRange(trophies.entries.length - 5);
		trophy.getChild("ta0").background = 12423528;
		// Unlocked and locked trophies share the same text; only the colour marker around the
		// points value changes, "%cg" when unlocked and "%cr" when locked, and the value is
		// multiplied by 100.
		if (trophies.unlocked[this.sortOrderIndex + this.selectedIndex] == 1) {
			trophy.getChild("ta0").updateText(
				this.formatNumber(
					205 + trophies.entries[this.sortOrderIndex + this.selectedIndex][1],
					trophies.entries[this.sortOrderIndex + this.selectedIndex][2]
				)
					+ "\\"
					+ this.formatText(
						224,
						"%cg" + trophies.entries[this.sortOrderIndex + this.selectedIndex][3] * 100 + "%c"
					)
			);
		} else {
			trophy.getChild("ta0").updateText(
				this.formatNumber(
					205 + trophies.entries[this.sortOrderIndex + this.selectedIndex][1],
					trophies.entries[this.sortOrderIndex + this.selectedIndex][2]
				)
					+ "\\"
					+ this.formatText(
						224,
						"%cr" + trophies.entries[this.sortOrderIndex + this.selectedIndex][3] * 100 + "%c"
					)
			);
		}
		// Both totals are divided by 10 with integer division, so 255 earned of 600 shows "25/60".
		trophy.getChild("st10").setLabel(
			13,
			trophies.getEarnedPoints() / 10 + "/" + trophies.getTotalPoints() / 10,
			6,
			8
		);
		// Rows read entries[sortOrderIndex + i]; locked rows show string 223 in place of the
		// trophy's name but still show its formatted field 4.
		for (int i = 0; i < this.visibleRowCount; i++) {
			Form row = trophy.getChild("st" + (i + 1)).getState(0);
			if (trophies.unlocked[this.sortOrderIndex + i] == 1) {
				row.getChild("st0").setFrame(0, 356);
				row.getChild("st1").background = 16776960;
				row.getChild("st1").setText(this.getString(trophies.entries[this.sortOrderIndex + i][0]));
				row.getChild("st2").background = 16776960;
				row.getChild("st2").setText(this.formatNumber(222, trophies.entries[this.sortOrderIndex + i][4]));
			} else {
				row.getChild("st0").setFrame(0, 355);
				row.getChild("st1").background = 0;
				row.getChild("st1").setText(this.getString(223));
				row.getChild("st2").background = 0;
				row.getChild("st2").setText(this.formatNumber(222, trophies.entries[this.sortOrderIndex + i][4]));
			}
		}
		this.selectButton("trophy", this.selectedIndex);
		this.setStat2Value(187);
		this.setStat34Value(94);
		this.setSlotsVisible(false);
		this.setGroupVisible("trophy", true);
	}

	private void closeCoverScreen(byte nextMode) {
		this.setGroupVisible("cover", false);
		// The help text is reset to string 0 and the pending cover is cleared before the mode
		// changes, so the next screen does not see them.
		this.getWidget("help").getChild("ta0").updateText(this.getString(0));
		Game.pendingCover = null;
		this.setMode(nextMode);
	}

	private void closeConfigScreen(byte nextMode) {
		this.setGroupVisible("config", false);
		this.setMode(nextMode);
	}

	private void closeHelpScreen(byte nextMode) {
		Form help = this.getWidget("help");
		((Item)help.getChild("st2")).selected = false;
		this.setGroupVisible("help", false);
		this.setMode(nextMode);
	}

	// Reset clicked state and hide the game menu group
	private void closeGameMenu(byte nextMode) {
		Form menu = this.getWidget("gameMenu");
		// All six buttons and the chapter label are deselected, undoing both setupGameMenu's
		// selections and the lockMode ones.
		for (int i = 0; i < 6; i++) {
			((Item)menu.getChild("bt" + i)).selected = false;
		}
		((Item)menu.getChild("st1")).selected = false;
		this.setGroupVisible("gameMenu", false);
		this.setMode(nextMode);
	}

	private void closeAreaScreen(byte nextMode) {
		this.setGroupVisible("area", false);
		this.setMode(nextMode);
	}

	// Hide the cup screen group
	private void closeCupScreen(byte nextMode) {
		this.setGroupVisible("cup", false);
		this.setMode(nextMode);
	}

	// Hide the track screen group and reset the g3 alignment
	private void closeTrackScreen(byte nextMode) {
		this.setGroupVisible("track", false);
		// This undoes the alignment 3 set by setupTrackScreen.
		this.getWidget("g3").getChild("st4").setAlign((short)0);
		this.setMode(nextMode);
	}

	// Hide the free screen group and reset the g3 widgets
	private void closeFreeScreen(byte nextMode) {
		this.setGroupVisible("free", false);
		this.getWidget("g3").getChild("st4").setAlign((short)0);
		// The free and garage screens also reset g3's frame, which the track screen does not.
		this.getWidget("g3").resetFrame();
		this.setMode(nextMode);
	}

	// Hide the ready screen, stop the kart and detach the carousel
	private void closeReadyScreen(byte nextMode) {
		this.setGroupVisible("ready", false);
		// The vehicle is fetched again from saveData, the same source setupReadyScreen used, so
		// the kart that was shown is the one stopped.
		Kart kart = Game.getGame().saveData.getVehicle();
		kart.stop();
		this.detachCarousel(this.dialog);
		Game.getGame().scene.setView((byte)0, -1, false);
		this.setMode(nextMode);
	}

	// Hide garage group and reset view
	private void closeGarageScreen(byte nextMode) {
		this.setGroupVisible("garage", false);
		this.getWidget("g3").getChild("st4").setAlign((short)0);
		this.getWidget("g3").resetFrame();
		// Slots are shown again and the carousel detached, undoing setupGarageScreen before the
		// next mode is set.
		this.setSlotsVisible(true);
		this.detachCarousel(this.dialog);
		Game.getGame().scene.setView((byte)0, -1, false);
		this.setMode(nextMode);
	}

	// Hide tool tray and reset widget selection
	private void closeToolScreen(byte nextMode) {
		((Item)this.getWidget("g3").getChild("st4")).selected = true;
		// st25, st26, st27 and st29 are selected and ta0 is deselected before the tool group is
		// hidden.
		Form tool = this.getWidget("tool");
		((Item)tool.getChild("st25")).selected = true;
		((Item)tool.getChild("st26")).selected = true;
		((Item)tool.getChild("st27")).selected = true;
		((Item)tool.getChild("st29")).selected = true;
		((Item)tool.getChild("ta0")).selected = false;
		this.setStatValue(68);
		this.setGroupVisible("tool", false);
		this.setMode(nextMode);
	}

	// Hide upgrade group and reset status
	private void closeUpgradeScreen(byte nextMode) {
		this.setGroupVisible("up", false);
		this.setStatValue(68);
		this.setMode(nextMode);
	}

	// Hide the MRcd record screen group
	private void closeRecordScreen(byte nextMode) {
		this.setGroupVisible("MRcd", false);
		this.setMode(nextMode);
	}

	// Hide time-record screen group
	private void closeTimeRecordScreen(byte nextMode) {
		this.setGroupVisible("TRcd", false);
		// The list offset is cleared so the screen opens at the top next time.
		this.sortOrderIndex = 0;
		this.setMode(nextMode);
	}

	// Hide trophy screen group
	private void closeTrophyScreen(byte nextMode) {
		this.setGroupVisible("trophy", false);
		this.setMode(nextMode);
	}

	// Pick a random car from the tier chosen by a percentile roll against the thresholds
	private static short pickRandomCar(short[] thresholds) {
		// The roll is checked against each threshold in order, and the first threshold above it
		// picks the tier; with {50, 80, 100} and a roll of 65 the tier is 1. Tier t selects cars
		// whose field 4 equals t + 2.
		int roll = randomInt(100);
		int tier = 0;

		while (tier < thresholds.length) {
			if (roll >= thresholds[tier]) {
				++tier;
				continue;
			}
			// The first pass counts the cars in the tier, and the second walks them again and
			// returns the one at the random position among them.
			int matches = 0;

			for (int i = 0; i < Game.getGame().carData.length; ++i) {
				if (Game.getGame().carData[i][4] == tier + 2) {
					++matches;
				}
			}

			int pick = randomInt(matches);
			int seen = 0;

			for (short car = 0; car < Game.getGame().carData.length; ++car) {
				if (Game.getGame().carData[car][4] == tier + 2) {
					if (seen == pick) {
						return car;
					}
					++seen;
				}
			}
			break;
		}
		// -1 is returned when the roll is not below any threshold, including when the array is
		// empty.
		return -1;
	}

	// Fill the upgrade list from the sorted indices and show the matching panel
	private void setupUpgradeScreen() {
		Form upgrade = this.getWidget("up");

		this.sortOrder = null;
		// getSortedIndices takes pendingSlot and garageIndex; a null result means there is nothing
		// to list.
		this.sortOrder = Game.getGame().saveData.getSortedIndices(
			this.pendingSlot,
			this.garageIndex
		);
		this.selectedIndex = 0;
		this.sortOrderIndex = 0;

		if (this.sortOrder == null) {
			// fadeStep holds the list length, and 0 marks the empty case, where all five rows are
			// blanked and message 108 is shown.
			this.fadeStep = 0;
			for (int i = 0; i < 5; i++) {
				upgrade.getChild("st" + (i + 5)).setFrame(0, -1);
			}
			this.fillDetailPanel((short)-1);
			upgrade.getChild("ta0").background = 12423528;
			upgrade.getChild("ta0").updateText(this.getString(108));
		} else {
			upgrade.getChild("ta0").updateText(this.getString(0));

			this.fadeStep = (byte)this.sortOrder.length;

			// When pendingSlot is positive, the first row uses carData field 8 directly and the
			// rest use the save's upgrade level; the upgrade panel and st23 are shown in place of
			// the detail panel.
			if (this.pendingSlot > 0) {
				int row = 0;

				upgrade.getChild("st" + 5).setFrame(0, Game.getGame().carData[this.sortOrder[0]][8]);

				// At most five rows are filled, so a list of 8 shows entries 0 to 4; the loop
				// after it blanks any rows the list did not reach.
				for (row = 1; row < this.fadeStep && row != 5; ++row) {
					upgrade.getChild("st" + (row + 5)).setFrame(
						0,
						Game.getGame().saveData.getUpgradeLevel(
							this.sortOrder[row],
							8
						)
					);
				}

				while (row < 5) {
					upgrade.getChild("st" + (row + 5)).setFrame(0, -1);
					++row;
				}

				this.fillUpgradePanel(this.sortOrder[this.selectedIndex]);
				((Item)upgrade.getChild("st23")).selected = true;
			} else {
				int row = 0;

				// A list of 3 fills rows st5..st7, and the next loop blanks st8 and st9.
				while (row < this.fadeStep && row != 5) {
					upgrade.getChild("st" + (row + 5)).setFrame(
						0,
						Game.getGame().saveData.getUpgradeLevel(
							this.sortOrder[row],
							8
						)
					);
					++row;
				}

				while (row < 5) {
					upgrade.getChild("st" + (row + 5)).setFrame(0, -1);
					++row;
				}

				this.fillDetailPanel(this.sortOrder[this.selectedIndex]);
				((Item)upgrade.getChild("st23")).selected = false;
			}
		}

		// selectedIndex was reset to 0 above, so the first row is always selected.
		this.selectButton("up", this.selectedIndex);
	}

	private FreeCamera camera;

	private byte nextMode;

	private GarageKart car;

	private Carousel dialog;
	/**
	 * Number of entries in sortOrder as a byte, or 0 when there is nothing to list.
	 */
	private byte fadeStep;
	private byte garageSlot;
	private byte garageIndex;
	private byte pendingSlot;
	private short[] sortOrder;
	/**
	 * Offset into the trophy or time-record list; setup and close reset it to 0.
	 */
	private int sortOrderIndex = 0;

	/**
	 * When true, the cup screen also shows the last cup of the chapter.
	 */
	private boolean animating;
	// Number of trophy rows shown at once
	private byte visibleRowCount = 6;
	private byte selectedIndex;

	public byte chapterIndex;
	public byte courseIndex;
	public byte trackIndex;
	public byte mode2;

	public byte backInput;
	/**
	 * Free-screen values; count is overwritten from the track table by setupTrackScreen, while
	 * repeatRate keeps its value here.
	 */
	public byte count = 3;
	public byte repeatRate = 5;
	public byte mode;
}
