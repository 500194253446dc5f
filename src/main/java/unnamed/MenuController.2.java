/*
 * Handles per-frame key input for six menu screens: browsing owned cars in the garage, installing
 * parts, the in-game menu, the MRcd car list, the TRcd track lists, and buying cars. Each handler
 * tests key masks with isKeyPressed, moves selectedIndex and sometimes scrollOffset, redraws named
 * child widgets, and leaves its screen through a hide call with a byte code. selectedIndex and
 * scrollOffset are shared by every screen, and each handler bounds them against its own list. The
 * garage, upgrade and purchase handlers also reapply the camera tilt and distance on each call
 * that reaches their end.
 */
package unnamed;

public final class MenuController extends BaseScreen {
  /**
   * Highlighted entry on the active screen; each handler wraps or clamps it against its own list
   * length.
   */
  private byte selectedIndex;
  /**
   * Sign picks the garage behaviour: exit leaves with code 7 when negative and 14 otherwise;
   * confirm selects the browsed car when positive, opens upgrades when -2, and does nothing for
   * other values.
   */
  public byte pendingAction;
  public byte bestIndex;
  private Camera camera;
  private byte distBase;
  /**
   * The camera distance is distBase times the cosine of this tilt, recomputed at the end of the
   * garage, upgrade and purchase handlers.
   */
  private byte cameraTilt;
  /**
   * Preview car on the purchase screen; each browse step unselects it and builds a new one, so it
   * must be set before the purchase handler runs.
   */
  private Car car;
  private CarRenderer carList;
  /**
   * Set when a part install starts or a car is bought; leaving the upgrade screen from the part
   * types saves the garage and clears it.
   */
  private boolean changed;
  private byte cursorMinVal; // number of entries in the upgrade list
  private byte columnCount2 = 3; // rows visible in the upgrade list
  private byte cursor; // upgrade screen: 0 = part type, 1 = part list, 2 = installing
  /**
   * Garage slot of the car being upgraded, copied from selectedIndex on garage confirm with -2;
   * the upgrade handler reads the car from here because selectedIndex is reused for list rows.
   */
  private byte carIndex;
  private byte anchorIndex; // part type chosen on the upgrade screen
  /**
   * Item ids of the part list, indexed by selectedIndex; when anchorIndex is above 0, entry 0 is
   * drawn in the fixed top row.
   */
  private short[] itemIds2;
  /**
   * List index of the first visible row; the upgrade and TRcd lists read entries at scrollOffset
   * plus the row number.
   */
  private int scrollOffset = 0;
  private byte cycle;
  private byte maxSlots = 4;
  /**
   * Set when a purchase fails for lack of money in mode 1; afterwards, dismissing the message box
   * leaves the garage with code 103.
   */
  private boolean active;

  private void handleGarageKeys(int keys)
  {
CarInstance carInstance;
// The first two branches mirror each other, moving back or forward with wrap-around; each
// unselects the car being left before the index changes, then redraws stats and puts the newly
// chosen car in the scene.
if(isKeyPressed(20500))
{          
     carInstance = Game.current().garage.getCar(selectedIndex);
     carInstance.unselect();
selectedIndex--;
// A byte decrement from 0 gives -1, caught here; with carCount 3, index 0 becomes 2 and st20 shows
// "3/3".
if (selectedIndex < 0)
	selectedIndex = (byte) (Game.current().garage.carCount - 1);
Widget widget = getWidget("garage");

// st21 is visible only while the browsed car is the garage's current car.
if (selectedIndex == Game.current().garage.currentCar)
	widget.find("st21").visible = true;
else
	widget.find("st21").visible = false;
// Bar level is 94 minus the car's slotHeight.
setBarLevel(widget.find("st2").getChild(0), 94 - Game.current().garage.getCar(selectedIndex).slotHeight);
widget.find("st18").drawText(13, "" + Game.current().garage.getCar(selectedIndex).topSpeed, 6, 8);
widget.find("st20").drawText(13, "" + (selectedIndex + 1) + "/" + Game.current().garage.carCount, 6, 8);
((Gauge) widget.find("gu0")).setValue(Game.current().garage.getCar(selectedIndex).engineStat());
((Gauge) widget.find("gu1")).setValue(Game.current().garage.getCar(selectedIndex).tireStat());
((Gauge) widget.find("gu2")).setValue(Game.current().garage.getCar(selectedIndex).brakeStat());
((Gauge) widget.find("gu3")).setValue(Game.current().garage.getCar(selectedIndex).gearStat());
// The car is fetched again for the new index, then gets its upgrades applied, is moved 2.5 units
// back along z, updated and refreshed before being added to the scene.
carInstance = Game.current().garage.getCar(selectedIndex);
carInstance.applyUpgrades();
carInstance.model.transform.translate(0.0F, 0.0F, -2.5F);
carInstance.model.update();
carInstance.refresh();
Game.current().scene.add(carInstance);

} else if(isKeyPressed(41280))
{
     carInstance = Game.current().garage.getCar(selectedIndex);
     carInstance.unselect();
    
selectedIndex++;
if (selectedIndex >= Game.current().garage.carCount)
	selectedIndex = 0;
Widget widget = getWidget("garage");

if (selectedIndex == Game.current().garage.currentCar)
	widget.find("st21").visible = true;
else
	widget.find("st21").visible = false;
setBarLevel(widget.find("st2").getChild(0), 94 - Game.current().garage.getCar(selectedIndex).slotHeight);
widget.find("st18").drawText(13, "" + Game.current().garage.getCar(selectedIndex).topSpeed, 6, 8);
widget.find("st20").drawText(13, "" + (selectedIndex + 1) + "/" + Game.current().garage.carCount, 6, 8);
((Gauge) widget.find("gu0")).setValue(Game.current().garage.getCar(selectedIndex).engineStat());
((Gauge) widget.find("gu1")).setValue(Game.current().garage.getCar(selectedIndex).tireStat());
((Gauge) widget.find("gu2")).setValue(Game.current().garage.getCar(selectedIndex).brakeStat());
((Gauge) widget.find("gu3")).setValue(Game.current().garage.getCar(selectedIndex).gearStat());
carInstance = Game.current().garage.getCar(selectedIndex);
carInstance.applyUpgrades();
carInstance.model.transform.translate(0.0F, 0.0F, -2.5F);
carInstance.model.update();
carInstance.refresh();
Game.current().scene.add(carInstance);

} else
if(isKeyPressed(786432))
{// Exit
	carInstance = Game.current().garage.getCar(selectedIndex);
	carInstance.unselect();
// Both exits set quantity 68 first; only the exit code depends on pendingAction.
if (pendingAction < 0) {
	setQuantity(68);
	hideGarage((byte) 7);
} else {
	setQuantity(68);
	hideGarage((byte) 14);
}
} else
if(isKeyPressed(196640))
{
	// The browsed car becomes current and the garage is saved at once; with -2 the car is
	// remembered in carIndex and the garage closes with code 10, after which the upgrade handler
	// works on that car.
	if (pendingAction > 0) { // Select the new car
		Game.current().garage.currentCar = selectedIndex;
		getWidget("garage").find("st21").visible = true;
		Game.current().garage.save();
	} else
		if (pendingAction == -2) {
			carInstance = Game.current().garage.getCar(selectedIndex);
			carInstance.unselect();
			carIndex = selectedIndex;
			hideGarage((byte) 10);
		}
}
    
    
     // Runs after every key branch, so the camera keeps following cameraTilt even when no key is
     // pressed.
     camera.setTilt(cameraTilt);
     camera.setDistance(distBase * MathUtil.cosine(cameraTilt));
  }
  
  /**
   * Runs a three-stage screen chosen by cursor; dt is added to holdTimer while a part is being
   * installed.
   */
  private void handleUpgradeKeys(int dt) {
Widget widget1;
widget1 = getWidget("up");
// Moving up needs a row above, no install in progress and no message box shown.
if(isKeyPressed(4100) && selectedIndex > 0 && cursor != 2 && !getWidget("mb").visible)
{
	selectedIndex--;
// The view scrolls up when the selection passes above the first visible row.
if (selectedIndex < scrollOffset)
	scrollOffset--;
int i;
// On the part-type stage, rows st5 to st7 are placed at 196 plus row number plus scrollOffset, and
// st15 receives string 90 plus selectedIndex.
if (cursor == 0) { 
	for ( i = 5; i < 8; i++)
		widget1.find(new StringBuffer().append("st").append(i).toString()).setPosition(0, 196 + i + scrollOffset);
	widget1.find("st15").find(getString(90 + selectedIndex));
} else if (anchorIndex > 0) {
	// The top row stays fixed, so when the selection reaches on-screen row 0 while scrolled, the
	// list scrolls one more step.
	if (selectedIndex - scrollOffset == 0 && scrollOffset > 0)
		scrollOffset--;
	i = 0;
	// the first row shows the current part
	widget1.find(new StringBuffer().append("st").append(5).toString()).setPosition(0, Game.current().itemStats[itemIds2[0]][8]);
	i++;
	// The number of rows drawn is the smaller of the visible rows and the list length; with 5
	// entries and 3 rows, st5 to st7 are drawn and st6 and st7 show entries scrollOffset+1 and
	// scrollOffset+2.
	int setcur = columnCount2 > cursorMinVal ? cursorMinVal : columnCount2;
	for ( ; i <setcur; i++)
		widget1.find(new StringBuffer().append("st").append(i + 5).toString()).setPosition(0, Game.current().garage.getPartStat(itemIds2[scrollOffset + i], 8)); 
	// The fixed entry 0 fills the panel with fillUpPanel; every other entry uses fillUpDetail.
	if (selectedIndex == 0)
		fillUpPanel(itemIds2[selectedIndex]);
	else
		fillUpDetail(itemIds2[selectedIndex]);
} else {
	// With anchorIndex 0 every row, st5 included, scrolls with the list.
	i = 0;
	widget1.find(new StringBuffer().append("st").append(5).toString()).setPosition(0, Game.current().garage.getPartStat(itemIds2[scrollOffset + 0], 8));
	i++;
	int setcur = columnCount2 > cursorMinVal ? cursorMinVal : columnCount2;
	for ( ; i < setcur; i++) 
		widget1.find(new StringBuffer().append("st").append(i + 5).toString()).setPosition(0, Game.current().garage.getPartStat(itemIds2[scrollOffset + i], 8));
	fillUpDetail(itemIds2[selectedIndex]);
}
// The highlight takes the on-screen row, not the list index.
setSelected ("up", selectedIndex - scrollOffset);
} else
  if(isKeyPressed(8448) && selectedIndex < cursorMinVal - 1 && cursor != 2 && !getWidget("mb").visible) 
  {
	// Moving down requires selectedIndex below cursorMinVal - 1.
	selectedIndex++;

	// The view scrolls once the selection would land on a fourth visible row: with scrollOffset 0,
	// moving from 2 to 3 gives 3 - 0 == 3, so scrollOffset becomes 1 and row 2 stays highlighted.
	if (selectedIndex - scrollOffset == 3)
		scrollOffset++;

    setSelected ("up", selectedIndex - scrollOffset);

	int i;
	if (cursor == 0) { 
		for ( i = 5; i < 8; i++)
			widget1.find("st" + i).setPosition(0, 196 + i + scrollOffset);
		widget1.find("st15").find(getString(90 + selectedIndex));
	} else if (anchorIndex > 0) {
		i = 0;
widget1.find("st" + 5).setPosition(0, Game.current().itemStats[itemIds2[0]][8]);
		i++;
		int setcur = columnCount2 > cursorMinVal ? cursorMinVal : columnCount2;
		for ( ; i <setcur; i++)
			widget1.find(new StringBuffer().append("st").append(i + 5).toString()).setPosition(0, Game.current().garage.getPartStat(itemIds2[scrollOffset + i], 8)); 
		if (selectedIndex == 0)
			fillUpPanel(itemIds2[selectedIndex]);
		else
			fillUpDetail(itemIds2[selectedIndex]);
	} else {
		i = 0;
widget1.find("st" + 5).setPosition(0, Game.current().garage.getPartStat(itemIds2[scrollOffset + 0], 8));
		i++;
		int setcur = columnCount2 > cursorMinVal ? cursorMinVal : columnCount2;
		for ( ; i < setcur; i++) 
			widget1.find(new StringBuffer().append("st").append(i + 5).toString()).setPosition(0, Game.current().garage.getPartStat(itemIds2[scrollOffset + i], 8));
		fillUpDetail(itemIds2[selectedIndex]);
	}
  } else
  if(isKeyPressed(786432) && !getWidget("mb").visible)
  {
	  // Exit does nothing while cursor is 2.
	  if (cursor == 0) {
        CarInstance carInstance = Game.current().garage.getCar(carIndex);
        carInstance.unselect();

		// Leaving uses code 14 for a positive pendingAction and 8 for -2; other values keep the
		// screen open, but a pending save still happens.
		if (pendingAction > 0) {
			hideUp((byte) 14);
		} else if (pendingAction == -2) {
			hideUp((byte) 8);
		}

		// Save changes made
		if (changed) {
			changed = false;
			Game.current().garage.save();
		}
	} else
	if (cursor == 1) { // Back from the part list to the part types
		int i;
// Going back restores the unscrolled positions 196 plus row number, clears the detail with -1,
// resets the labels and restores the four-entry part-type list at its top.
for ( i = 5; i < 8; i++)
			widget1.find(new StringBuffer().append("st").append(i).toString()).setPosition(0, 196 + i);
		fillUpDetail((short) -1);

		widget1.find("ta0").setLabel(getString(0));
		widget1.find("st15").color = 12423528;
		widget1.find("st15").find(getString(90));

		widget1.find("st23").visible = false;
		cursorMinVal = 4;
		cursor = 0;
		selectedIndex = 0;
		scrollOffset = 0;
		anchorIndex = 0;
		setSelected("up", selectedIndex);
	}
  } else
  if(isKeyPressed(196640))
  {
	  // Records the chosen type in anchorIndex and opens its part list, preparing the gauge with a
	  // 3000 duration and a value of zero.
	  if (cursor == 0 && !getWidget("mb").visible) {
		  cursor = 1;

		anchorIndex = selectedIndex;
		    refreshUpPanel();
		    ((Gauge)widget1.find("gu0")).animDuration = 3000;

			((Gauge)widget1.find("gu0")).setValue(0);


	}
	else
	if (cursor == 1 && !getWidget("mb").visible) {
if (itemIds2 == null)
	return;
// The fixed top row cannot be installed; message 257 is shown instead, and the return also skips
// the install timer and camera update for this frame.
if (anchorIndex > 0 && selectedIndex == 0)
{
	showMessage(getString(257), (byte)0);
	return;
}
	widget1.find("st17").visible = true;
	widget1.find("st18").visible = true;
	widget1.find("st19").visible = true;
	widget1.find("st20").visible = true;
	widget1.find("st21").visible = true;
	widget1.find("st22").visible = true;
	widget1.find("gu0").visible = true;

	// Start installing the chosen part
	holdTimer = 0;
	// Cursor 2 starts the timer below; the part itself is applied only when the completion message
	// is confirmed.
	cursor = 2;
	changed = true;
	} else
	if (getWidget("mb").visible) {
		// This branch either dismisses message 257 or, after an install, applies the part selected
		// in the list.
		hideMessageBox();
if (anchorIndex > 0 && selectedIndex == 0) {
	return;
}
		widget1.find("st17").visible = false;
		widget1.find("st18").visible = false;
		widget1.find("st19").visible = false;
		widget1.find("st20").visible = false;
        CarInstance carInstance = Game.current().garage.getCar(carIndex);
		// Tire, brake and gear store the new level and pass the old level to restockPart; the
		// engine case only unlocks the new part and calls applyUpgrades.
		switch (anchorIndex) { // Part change
			case 0: {
				carInstance.engineLevel = Game.current().garage.getPartStat(itemIds2[selectedIndex], 0);
				carInstance.applyUpgrades();

				Game.current().garage.unlockPart(itemIds2[selectedIndex]);
				break;
			} case 1: {
				short element1d = carInstance.tireLevel;
				carInstance.tireLevel = Game.current().garage.getPartStat(itemIds2[selectedIndex], 0);

				Game.current().garage.unlockPart(itemIds2[selectedIndex]);
				Game.current().garage.restockPart(element1d);
				break;
			} case 2: {
				short element1d = carInstance.brakeLevel;
				carInstance.brakeLevel = Game.current().garage.getPartStat(itemIds2[selectedIndex], 0);

				Game.current().garage.unlockPart(itemIds2[selectedIndex]);
				Game.current().garage.restockPart(element1d);
				break;
			} case 3: {
				short element1d = carInstance.gearLevel;
				carInstance.gearLevel = Game.current().garage.getPartStat(itemIds2[selectedIndex], 0);

				Game.current().garage.unlockPart(itemIds2[selectedIndex]);
				Game.current().garage.restockPart(element1d);
				break;
			}
		}
        refreshUpPanel();
	}
  }
// While the part is being installed
if (cursor == 2) {
((Gauge) widget1.find("gu0")).setValue((int) holdTimer);
// The install ends once holdTimer passes 3000, the gauge's animDuration; with dt 50 that is 3050
// after 61 frames. The increment comes after this check, so the gauge shows the value from before
// this frame's dt.
if (holdTimer > 3000) {
	cursor = 1;

	widget1.find("st21").visible = false;
	widget1.find("st22").visible = false;
	widget1.find("gu0").visible = false;

	// Confirming this message reaches the message-box branch above, which applies the part.
	showMessage(getString(247), (byte)0);
}
holdTimer += dt;
}
  
      camera.setTilt(cameraTilt);
     camera.setDistance(distBase * MathUtil.cosine(cameraTilt));   
  }

/**
 * Four entries whose label string ids are held in dirs; the selection wraps in both directions.
 */
private void handleGameMenuKeys2(int i)
{
	short dirs[] = {100,101,102,255};
	Widget panel = getWidget("gameMenu");

	if(isKeyPressed(16400)) {
		selectedIndex--;
		if (selectedIndex < 0) {
			selectedIndex = (byte) (dirs.length-1);
		}
		setSelected("gameMenu", selectedIndex);
		panel.find("ta0").setLabel(getString(dirs[selectedIndex]));
	} else if(isKeyPressed(32832))  {
		selectedIndex++;
		if (selectedIndex == dirs.length) {
			selectedIndex = 0;
		}
		setSelected("gameMenu", selectedIndex);
		panel.find("ta0").setLabel(getString(dirs[selectedIndex]));
	} else if (isKeyPressed(4100)) {
		// This key changes the selection only on the last entry, moving it to the first.
		if (selectedIndex  == (dirs.length-1)) {
			selectedIndex = 0;
		}
		setSelected("gameMenu", selectedIndex);
		panel.find("ta0").setLabel(getString(dirs[selectedIndex]));
	} else
	if(isKeyPressed(8448)) {
		// Adding 3 and then taking the remainder by 3 maps 0 to 3 and 3 to 0 (6 % 3), and leaves 1
		// and 2 as they are (4 % 3 and 5 % 3), so this key toggles between the first and last
		// entries.
		selectedIndex+=dirs.length-1;
		if (selectedIndex > (dirs.length-1)) {
			selectedIndex %= dirs.length-1;
		}
		setSelected("gameMenu", selectedIndex);
		panel.find("ta0").setLabel(getString(dirs[selectedIndex]));
	} else
	if(isKeyPressed(786432)) { 
		hideGameMenu((byte) 1);
	} else if(isKeyPressed(196640)) { 

		switch (selectedIndex)
		{
			case 0:
				hideGameMenu((byte) 18); 
				break;
			case 1:
				hideGameMenu((byte) 19);
				break;
			case 2:
				hideGameMenu((byte) 21);
				break;
			case 3:
				// The last entry closes the menu with -1 and then switches the game state to 13.
				hideGameMenu((byte) -1);
				Game.current().changeState((byte) 13);
				break;
		}

	}
}

/**
 * Wraps over recordList.length but reads garage.carSpecs and carPrices with the same index, so
 * those arrays need at least that many rows.
 */
private void handleMrcdKeys(int keys) {
     if(isKeyPressed(16400)) { 
	selectedIndex--;
if (selectedIndex < 0)
	selectedIndex = (byte) (Game.current().recordList.length - 1);

Widget widget = getWidget("MRcd");
// Entries below 15 take names from string 66 onward and shift st9 by the index; from 15 on, st9 is
// fixed at 374 and the name is string 203 plus the index followed by string 244.
if (selectedIndex < 15) { 
	widget.find("st9").setPosition(0, 109 - selectedIndex); 

	// st4 to st6 show spec columns 1 to 3 through format 169; column 0 is not shown.
	for (int i = 4; i < 7; i++)
		widget.find("st" + i).find(getFormattedString(169, Game.current().garage.carSpecs[selectedIndex][i - 3])); 

	String[] element1a = {getString(66 + selectedIndex), "" + Game.current().garage.carPrices[selectedIndex]};
	widget.find("ta0").find(formatText(170, element1a));
} else {
	widget.find("st9").setPosition(0, 374); 

	for (int i = 4; i < 7; i++) 
		widget.find("st" + i).find(getFormattedString(169, Game.current().garage.carSpecs[selectedIndex][i - 3])); 

	String[] element1a = {new StringBuffer().append(getString(203 + selectedIndex)).append(getString(244)).toString(), "" + Game.current().garage.carPrices[selectedIndex]};
	widget.find("ta0").setLabel(formatText(170, element1a)); 
}
} else if(isKeyPressed(32832)) { 
	selectedIndex++;
if (selectedIndex == Game.current().recordList.length)
	selectedIndex = 0;
Widget widget = getWidget("MRcd");
if (selectedIndex < 15) { 
	widget.find("st9").setPosition(0, 109 - selectedIndex);

	for (int i = 4; i < 7; i++) 
		widget.find("st" + i).find(getFormattedString(169, Game.current().garage.carSpecs[selectedIndex][i - 3])); 

	String[] element1a = {getString(66 + selectedIndex), "" + Game.current().garage.carPrices[selectedIndex]};
	widget.find("ta0").find(formatText(170, element1a)); 
} else {
	widget.find("st9").setPosition(0, 374); 

	for (int i = 4; i < 7; i++) 
		widget.find("st" + i).find(getFormattedString(169, Game.current().garage.carSpecs[selectedIndex][i - 3])); 

	String[] element1a = {new StringBuffer().append(getString(203 + selectedIndex)).append(getString(244)).toString(), "" + Game.current().garage.carPrices[selectedIndex]};
	widget.find("ta0").setLabel(formatText(170, element1a)); 
}
} else if(isKeyPressed(786432)) { 
	hideMRecord((byte)6);
}
     
  }

  private void refreshTrcdList() {
Widget widget1;
widget1 = getWidget("TRcd");
// Draws two rows for list selectedIndex starting at scrollOffset, with the bar level at 87 minus
// selectedIndex.
setBarLevel(widget1.find("st6").getChild(0), 87 - selectedIndex);
int i;
for (i = 0; i < 2; i++) { // Turn on 2 rows of data
	widget1.find("st" + (i + 1)).visible = true;
    Widget widget2 = widget1.find("st" + (i + 1)).getChild(0);
	widget2.find("st1").setPosition(0, 73 - (i + scrollOffset));
	// Each trackRecords row holds four blocks of n = trackList[selectedIndex].length: names for
	// st3 and st7 in blocks 0 and 1, values for st4 and st8 in blocks 2 and 3; with n 5 and
	// scrollOffset 1, row 0 reads entries 1, 11, 6 and 16.
	widget2.find("st3").drawText(289, getTrackName(Game.current().garage.trackRecords[(int)selectedIndex][i + scrollOffset]), 10, 13);
	int i2;
	// A value of -1 is passed on unchanged; any other value becomes 94 minus the value.
	if ((i2 = Game.current().garage.trackRecords[(int) selectedIndex][i + scrollOffset + Game.current().trackList[selectedIndex].length * 2]) != -1)
		widget2.find("st4").setPosition(0, 94 - i2);
	else
		widget2.find("st4").setPosition(0, i2);

	widget2.find("st7").drawText(289, getTrackName(Game.current().garage.trackRecords[(int)selectedIndex][i + scrollOffset + Game.current().trackList[selectedIndex].length]), 10, 13);
	if ((i2 = Game.current().garage.trackRecords[(int)selectedIndex][i + scrollOffset + Game.current().trackList[selectedIndex].length * 3]) != -1)
		widget2.find("st8").setPosition(0, 94 - i2);
	else
		widget2.find("st8").setPosition(0, i2);
}

widget1.find("st3").visible = false;
widget1.find("st4").visible = false;
}

private void handleTrcdKeys(int keys) { // Track records
     if(isKeyPressed(16400)) { 
selectedIndex--;
if (selectedIndex < 0)
selectedIndex = (byte) (Game.current().trackList.length - 1);
// Switching lists resets the scroll and scrollbar, and the scrollbar range is set to the list
// length minus one.
scrollOffset = 0;
refreshTrcdList();
((ScrollBar) getWidget("TRcd").find("sb0")).value = 0;
((ProgressWidget) getWidget("TRcd").find("sb0")).setValue(Game.current().trackList[selectedIndex].length - 1);
} else if(isKeyPressed(32832)) {
selectedIndex++;
if (selectedIndex == Game.current().trackList.length)
	selectedIndex = 0;

scrollOffset = 0;
refreshTrcdList();
((ScrollBar) getWidget("TRcd").find("sb0")).value = 0;
((ProgressWidget) getWidget("TRcd").find("sb0")).setValue(Game.current().trackList[selectedIndex].length - 1);
} else
if(isKeyPressed(4100)) { 
scrollOffset--;
if (scrollOffset < 0)
	scrollOffset = 0;
refreshTrcdList();
((ProgressWidget) getWidget("TRcd").find("sb0")).cursor = scrollOffset;
} else
if(isKeyPressed(8448)) { 
scrollOffset++;
// The clamp is length - 2 so that both rows show entries; with n 5 the largest offset is 3,
// showing entries 3 and 4.
if (scrollOffset > Game.current().trackList[selectedIndex].length - 2)
	scrollOffset = Game.current().trackList[selectedIndex].length - 2;
refreshTrcdList();
((ProgressWidget) getWidget("TRcd").find("sb0")).cursor = scrollOffset;
} else
if(isKeyPressed(786432)) {
hideTRecord((byte)6);
}
     
  }
  
  /**
   * Lets the player browse every catalogue car as a freshly built preview, buy one through a
   * message box, or leave.
   */
  private void handlePurchaseKeys(int keys) {
if(isKeyPressed(16400)) 
{

	// While a message box is shown, this key and the next one select box option 0 or 1 instead of
	// browsing.
	if (!getWidget("mb").visible) {
        car.unselect();
        car = null;
    
		selectedIndex--;
		if (selectedIndex < 0)
			selectedIndex = (byte) (Game.current().carEntries.length - 1);
        // The preview is built from the catalogue index, placed 2.5 units back and added to the
        // scene, as in the garage.
        car = new Car();
        car.init(selectedIndex);
        car.model.transform.translate(0, 0, -2.5f);
        car.model.update();
        car.refresh();
		Game.current().scene.add(car);
Widget scr = getWidget("garage");

	setBarLevel(scr.find ("st2").getChild (0), 94 - car.slotHeight);
	((Gauge)scr.find("gu0")).setValue(car.engineStat());
	((Gauge)scr.find("gu1")).setValue(car.tireStat());
	((Gauge)scr.find("gu2")).setValue(car.brakeStat());
	((Gauge)scr.find("gu3")).setValue(car.gearStat());
	// The price shown is priceMultiplier times priceFactor, cut to an int, which is the same
	// amount charged at confirm.
	scr.find("st24").drawText(
    26, 
    ""+(int)(((Car)car).priceMultiplier * 
    Game.current().garage.priceFactor()), 7, 9);
	} else {
		setSelected("mb", 0);
		}

} else if(isKeyPressed(32832)) {
	if (!getWidget("mb").visible) {
    car.unselect();
        car = null;
        
		selectedIndex++;
		if (selectedIndex == Game.current().carEntries.length)
			selectedIndex = 0;
        car = new Car();
        car.init(selectedIndex);
        car.model.transform.translate(0, 0, -2.5f);
        car.model.update();
        car.refresh();
		Game.current().scene.add(car);
Widget scr = getWidget("garage");

	setBarLevel(scr.find ("st2").getChild (0), 94 - car.slotHeight);
	((Gauge)scr.find("gu0")).setValue(car.engineStat());
	((Gauge)scr.find("gu1")).setValue(car.tireStat());
	((Gauge)scr.find("gu2")).setValue(car.brakeStat());
	((Gauge)scr.find("gu3")).setValue(car.gearStat());
	scr.find("st24").drawText(
    26, 
    ""+(int)(((Car)car).priceMultiplier * 
    Game.current().garage.priceFactor()), 7, 9);
	} else {
		setSelected("mb", 1);
		}
} else if(isKeyPressed(786432)) { // Exit
	if (!getWidget("mb").visible) {
		String[][] ttemp = {{Game.current().getText(160),
			Game.current().getText(161),
			Game.current().getText(162)
}};
// Shows three text strings with 68 before the preview is dropped and the screen closes with code
// 15.
carList.show(ttemp, (int) 68);

        car.unselect();
        car = null;
hideGarage((byte)15);
	} else {
		hideMessageBox();
		if (active) {
            car.unselect();
            car = null;
            hideGarage((byte) 103);
		}
	}

} else if(isKeyPressed(196640)) { 
	if (getWidget("mb").visible) {
		// canAfford() picks the branch; inside it, money is still compared with the price before
		// buying.
		if (canAfford()) {
			hideMessageBox();
			if (Game.current().garage.money >= (int)(((Car)car).priceMultiplier * Game.current().garage.priceFactor())) {
				if (Game.current().garage.buyCar(selectedIndex)) {
					Game.current().garage.addMoney((int)(-((Car)car).priceMultiplier * Game.current().garage.priceFactor()));
					
					// The current car is set to the last slot, carCount - 1.
					Game.current().garage.currentCar = (byte)(Game.current().garage.carCount-1);
					setCoinText (Game.current().garage.money);
					showMessage(getString(137), (byte)0);

					changed = true;
				} else
					showMessage(getString(139), (byte)0);
			} else {
				// In mode 1 a failed purchase sets active, so the next dismissal of the message
				// box closes the garage with code 103.
				if (Game.current().mode == 1) {
					active = true;
				}
				showMessage(getString(138), (byte)0);
			}
		} else {
			hideMessageBox();
			setCoinText (Game.current().garage.money);
			if (active) {
                car.unselect();
                car = null;
                hideGarage((byte) 103);
			}
		}
	} else {
		// Without the tier, message 258 names the string of carEntries[selectedIndex - 1];
		// otherwise a type 1 box shows message 135 with the car's name, and the confirm branch
		// above then handles it.
		if (!hasTier(selectedIndex))
            showMessage(formatText(258, getString(Game.current().carEntries[selectedIndex - 1][1])), (byte)0);
		else
			showMessage(formatText(135, car.getName()), (byte)1);
	}

}

// Reapplied on every call, so the preview camera follows cameraTilt.
camera.setTilt(cameraTilt);
camera.setDistance(distBase * MathUtil.cosine(cameraTilt));
}

}
