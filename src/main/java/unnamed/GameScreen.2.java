/*
 * Drives several menu screens of the race game: the car garage, the upgrade workshop, the
 * four-option game menu, and the cup and track record cards. Each update method reads key or tap
 * input and moves the shared `selected` index, wrapping at the ends. It then rewrites the labels,
 * icons, gauges and row positions of named widgets from the save data reached through RaceGame's
 * singleton. The fields `selected`, `scrollOffset`, `itemIndex` and `category` are shared by all
 * screens, so each screen reads whatever the last writer left until it sets them itself. A screen
 * is left through a hide call that takes a byte code, and the garage passes the chosen car to the
 * workshop through `auxState`.
 */
package unnamed;

public final class GameScreen extends RaceScreen {

	/**
	 * Values of `itemIndex`. 0 is the category list, 1 is the part list of one category, and 2 is
	 * the timed install that fills gauge gu0.
	 */
	private static final byte UPGRADE_LIST_MODE = 1;
	private static final byte UPGRADE_MODE = 2;	
	/** Índice do elemento atualmente em foco. */
	private byte selected;
	/** Contexto do menu atual; valores positivos e -2 mudam as ações de confirmar e voltar. */
	public byte menuState2;
	public byte level ;
	/**
	 * Updated at the end of every updateGarage and updateUpgrade call, whatever input arrived: its
	 * frame is set to `frame` and its speed to `speed2` scaled by MathUtil.scale(frame).
	 */
	private					Animator				animator;
	private 				byte					speed2;
	private					byte				    frame;
	private 				short[] 				availableItems;
	/** Coordenadas dos botões no menu do jogo. */
	public int[][] buttonRects		= { {88,85,150,85},{245,85,145,85},{408,85,142,85},{88,190,142,85},{245,190,145,85},{408,190,142,85} };
	private 				boolean 				configChanged;
	/** Quantidade de entradas válidas na lista atual. */
	private 				byte 					itemCount;
	/**
	 * Used as the case labels for categories 0 and 1 in the install switch of updateUpgrade.
	 */
	private					final byte 				CHECK_JUMPA = 0;
	private					final byte 				CHECK_JUMPB = 1;
	/** Sub-tela ativa da oficina (0, 1 ou 2). */
	private 				byte 					itemIndex;
	/** Índice do carro escolhido na garagem. */
	private 				byte 					auxState;
	private 				byte 					category;
	/**
	 * Length of an install. It is gu0's maximum, and the install ends once `viewLayer`, which
	 * grows by `dur` each call, goes past it.
	 */
	private static final 	int 					RPM_SPEED = 3000;
	/** IDs das peças da categoria atual. */
	private 				short[] 				itemIds;
	public 					int 					screenState = 0;
	/**
	 * Index of the item in the top visible row, so `selected - scrollOffset` is the on-screen row
	 * that selectTab highlights.
	 */
	private 				int 					scrollOffset;

	/**
	 * Left and right cycle through the saved cars with wrap-around. Each move halts the outgoing
	 * car, refills the labels and the four gauges from the new car, and hands the new car to
	 * `effectData`. Confirm either stores the car as the race car or passes it to the workshop,
	 * depending on `menuState2`.
	 */
	private void updateGarage(int keys) {

		if (keyPressed(20500) || tapped(22, 158, 60, 60)) {
			Car2 car = RaceGame.getInstance().saveData.getCar(selected);

			// The car must be halted before the index changes, because after the change
			// getCar(selected) returns the other car.
			car.halt();
			selected--;

			// Wraps below zero to the last car: with 5 cars, moving left from 0 gives 4.
			if (selected < 0) selected = (byte) (RaceGame.getInstance().saveData.carCount - 1);

			Widget garage = findWidget("garage");

			// The st21 marker shows only while the browsed car is the one saved as `selectedCar`.
			if (selected == RaceGame.getInstance().saveData.selectedCar) garage.child("st21").visible = true;
			else garage.child("st21").visible = false;

			// The icon index counts down from 94 by the car's `rowIndex`: rowIndex 2 gives icon
			// 92.
			setIcon(garage.child("st2").child(0), 94 - RaceGame.getInstance().saveData.getCar(selected).rowIndex);
			garage.child("st18").setLabelAt(13, "" + RaceGame.getInstance().saveData.getCar(selected).lapTime, 12, 16);
			// The counter is 1-based: index 0 of 5 cars reads "1/5".
			garage.child("st20").setLabelAt(13, (selected + 1) + "/" + RaceGame.getInstance().saveData.carCount, 12, 16);

			((Gauge)garage.child("gu0")).setValue(RaceGame.getInstance().saveData.getCar(selected).getSpeed());
			((Gauge)garage.child("gu1")).setValue(RaceGame.getInstance().saveData.getCar(selected).getAccel());
			((Gauge)garage.child("gu2")).setValue(RaceGame.getInstance().saveData.getCar(selected).getHandling());
			((Gauge)garage.child("gu3")).setValue(RaceGame.getInstance().saveData.getCar(selected).getBrake());

			// Fetches the newly selected car, whose gear is applied before its node is moved.
			car = RaceGame.getInstance().saveData.getCar(selected);
			car.applyGear();

			// Moves the scene node 2.5 units along negative z, then syncs the actor so the model
			// follows the node before refresh.
			car.actor.node.translate(0.0F,0.0F,-2.5F);
			car.actor.sync();
			car.refresh();
			
			RaceGame.getInstance().effectData.add(car);

		} else if (keyPressed(41280) || tapped(334, 158, 60, 60)) {
			Car2		car;
			
			car = RaceGame.getInstance().saveData.getCar(selected);
			car.halt();
			selected++;
			
			// Wraps past the last car back to 0.
			if (selected >= RaceGame.getInstance().saveData.carCount) selected = 0;
			
			Widget garage = findWidget("garage");
			
			if ( selected == RaceGame.getInstance().saveData.selectedCar ) garage.child("st21").visible = true;
			else garage.child("st21").visible = false;
			
			setIcon(garage.child("st2").child(0), 94 - RaceGame.getInstance().saveData.getCar(selected).rowIndex);
			garage.child("st18").setLabelAt(13, RaceGame.getInstance().saveData.getCar(selected).lapTime + "", 12, 16);
			garage.child("st20").setLabelAt(13, (selected + 1) + "/" + RaceGame.getInstance().saveData.carCount, 12, 16);
			
			((Gauge)garage.child("gu0")).setValue( RaceGame.getInstance().saveData.getCar(selected).getSpeed() );
			((Gauge)garage.child("gu1")).setValue( RaceGame.getInstance().saveData.getCar(selected).getAccel() );
			((Gauge)garage.child("gu2")).setValue( RaceGame.getInstance().saveData.getCar(selected).getHandling() );
			((Gauge)garage.child("gu3")).setValue( RaceGame.getInstance().saveData.getCar(selected).getBrake() );
			
			car = RaceGame.getInstance().saveData.getCar(selected);
			car.applyGear();
			
			car.actor.node.translate(0.0F,0.0F,-2.5F);
			car.actor.sync();
			car.refresh();
			
			RaceGame.getInstance().effectData.add(car);
			
		} else if (keyPressed(786432) || tapped(560, 300, 80, 60)) {
			// Back halts the shown car and sets timer value 68 on both paths. The hide code is 7
			// when `menuState2` is negative and 14 otherwise.
			Car2 car = RaceGame.getInstance().saveData.getCar(selected);
			
			car.halt();
			
			if (menuState2 < 0) {

				setTimerValue(68);
				hideGarage((byte) 7);
			
			} else {

				setTimerValue(68);
				hideGarage((byte) 14);
			}
		} else if (!keyPressed(196640)) {
			if (tapped(0, 330, 55, 30)) {
				// Positive `menuState2` makes the browsed car the race car and saves at once.
				if (menuState2 > 0) {

					RaceGame.getInstance().saveData.selectedCar = selected;
					/**
					 * Carro atual para a corrida
					 */
					findWidget("garage").child("st21").visible = true;
					RaceGame.getInstance().saveData.save();

				} else if (menuState2 == -2) {
					Car2  car = RaceGame.getInstance().saveData.getCar(selected);

					car.halt();
					// `auxState` is the car index that updateUpgrade later halts and fits parts
					// to.
					auxState = selected;
					
					hideGarage((byte) 10);
				}
			}
		} else if (menuState2 > 0) {

			RaceGame.getInstance().saveData.selectedCar = selected;
			/**
			 * Carro atual para a corrida
			 */
			findWidget("garage").child("st21").visible = true;
			RaceGame.getInstance().saveData.save();

		} else if (menuState2 == -2) {

			Car2 car = RaceGame.getInstance().saveData.getCar(selected);

			car.halt();
			auxState = selected;
			
			hideGarage((byte) 10);
		}
		
		// Runs on every call, even with no input.
		animator.setFrame(frame);
		animator.setSpeed(speed2 * MathUtil.scale(frame));
	}

	/**
	 * `itemIndex` picks the mode: 0 lists four categories, 1 lists the parts of `category`, and 2
	 * runs a timed install. Navigation and confirm are ignored while the "mb" message box is
	 * visible. `dur` is the elapsed time added to `viewLayer` during an install.
	 */
	private void updateUpgrade(int dur) {
		
		Widget up = super.findWidget("up");
		
		// Moving up is allowed only in modes 0 and 1, above item 0, and with no message showing.
		if ((keyPressed(4100) || tapped(486, 47, 42, 30))
		&& selected > 0 && itemIndex != GameScreen.UPGRADE_MODE && !super.findWidget("mb").visible) {
			
			selected--;
			// Scrolls up once the selection goes above the top visible row.
			if (selected < scrollOffset) scrollOffset--;
			
			// Mode 0 shows the category name, string 90 plus the index.
			if ( itemIndex == 0x0) up.child("st15").setText( super.getString(90 + selected) );
			else if ( category > 0 ) {
				
				// For categories above 0, the list scrolls one more step so the selection never
				// sits on the top row while earlier items are still scrolled out.
				if ( selected - scrollOffset == 0 && scrollOffset > 0) scrollOffset--;
				
				short x 	= 0;
				// Row st5 always shows entry 0 through `toolData`, so it never scrolls. Rows st6
				// to st9 show scrolled items through upgradeOf(id, 8), and rows past `itemCount`
				// get position -1.
				up.child(new StringBuffer().append("st").append(5 + x).toString()).setPosition(0, RaceGame.getInstance().toolData[itemIds[0]][8]);
				
				for (x++; x < itemCount && x != 5; x++) up.child(new StringBuffer().append("st").append(5 + x).toString()).setPosition(0, RaceGame.getInstance().saveData.upgradeOf(itemIds[x + scrollOffset], 8));
				for (; x < 5; x++) up.child(new StringBuffer().append("st").append(5 + x).toString()).setPosition(0, -1);
				
				// Item 0 of these categories fills the panel with fillUpPanel, and every other
				// item uses showUpgradeInfo.
				if ( selected == 0) fillUpPanel(itemIds[selected]);
				else showUpgradeInfo(itemIds[selected]);
				
			} else {
				
				// Category 0 has no pinned row, so rows st5 to st8 all scroll. The trailing loop
				// still sets st9 to -1.
				short x0 	= 0;
				up.child(new StringBuffer().append("st").append(5 + x0).toString()).setPosition(0, RaceGame.getInstance().saveData.upgradeOf(itemIds[0 + scrollOffset], 8));
				for (x0++; x0 < itemCount && x0 != 4; x0++) up.child(new StringBuffer().append("st").append(5 + x0).toString()).setPosition(0, RaceGame.getInstance().saveData.upgradeOf(itemIds[x0 + scrollOffset], 8));
				for (; x0 < 5; x0++) up.child(new StringBuffer().append("st").append(5 + x0).toString()).setPosition(0, -1);
				
				showUpgradeInfo(itemIds[selected]);
			}
			
			// The highlighted row is relative to the scroll: selected 5 with scrollOffset 2
			// highlights row 3.
			selectTab("up", selected - scrollOffset);
		
		} else if ((keyPressed(8448) || tapped(486, 285, 42, 30))
		&& selected < itemCount - 1 && itemIndex != GameScreen.UPGRADE_MODE && !super.findWidget("mb").visible) {
			
			selected++;
			
			// Scrolls down when the selection reaches the fifth visible row. With scrollOffset 0,
			// moving from 3 to 4 gives a difference of 4, so scrollOffset becomes 1 and row 3 is
			// highlighted.
			if (selected - scrollOffset == 4) scrollOffset++;
			selectTab("up", selected - scrollOffset);
			
			if ( itemIndex == 0 ) up.child("st15").setText( super.getString(90 + selected) );
			else if (category > 0) {
				
				short x 	= 0;
				up.child(new StringBuffer().append("st").append(5 + x).toString()).setPosition(0, RaceGame.getInstance().toolData[itemIds[0]][8]);
				
				for ( ++x; x < itemCount && x != 5; x++ ) up.child(new StringBuffer().append("st").append(5 + x).toString()).setPosition(0, RaceGame.getInstance().saveData.upgradeOf(itemIds[x + scrollOffset], 8));
				for (; x < 5; x++) up.child(new StringBuffer().append("st").append(5 + x).toString()).setPosition(0, -1);
				
				if ( selected == 0 ) fillUpPanel(itemIds[selected]);
				else showUpgradeInfo(itemIds[selected]);

			} else {
				
				short x 	= 0;
				up.child(new StringBuffer().append("st").append(5 + x).toString()).setPosition(0, RaceGame.getInstance().saveData.upgradeOf(itemIds[0 + scrollOffset], 8));
				for (++x; x < itemCount && x != 0x4; x++) up.child(new StringBuffer().append("st").append(5 + x).toString()).setPosition(0, RaceGame.getInstance().saveData.upgradeOf(itemIds[x + scrollOffset], 8));
				for (; x < 5; x++) up.child(new StringBuffer().append("st").append(5 + x).toString()).setPosition(0, -1);
				
				showUpgradeInfo(itemIds[selected]);
			}
			
		} else if ((keyPressed(786432) || tapped(580, 330, 60, 30)) && !super.findWidget("mb").visible) {
			
			// Back in mode 0 leaves the workshop with code 14 or 8, and saves only if an install
			// happened since the last save.
			if ( itemIndex == 0x0 ) {
				
				Car2	car;
				car = RaceGame.getInstance().saveData.getCar( auxState );
				car.halt();
				
				if (menuState2 > 0) hideUp((byte) 14);
				else if (menuState2 == -2) hideUp((byte) 8);
				
				if ( configChanged ) {

					configChanged = false;
					RaceGame.getInstance().saveData.save();
				}
				
			} else if ( itemIndex == 0x1 ) {
				
				// Back in mode 1 moves rows st5 to st8 to positions 201 to 204 and clears st9. It
				// restores the category texts, then returns to mode 0 with four items and the
				// selection reset.
				for (int o = 5; o < 9; o++) up.child(new StringBuffer().append("st").append(o).toString()).setPosition(0, 196 + o);
				up.child("st9").setPosition(0, -1);
				
				showUpgradeInfo((short) - 1);
				up.child("ta0").setLabel(getString(0));
				
				up.child("st15").textColor = 0xbd9168;
				up.child("st15").setText(super.getString(90));
				up.child("st23").visible = false;
				
				itemIndex = 0;
				// This chained assignment zeroes `scrollOffset`, `category` and `selected`.
				selected  = (byte) (scrollOffset = category = 0);
				itemCount = 4;
				
				selectTab("up", 0);
			}
			
		} else if (keyPressed(196640) || tapped(0, 330, 55, 30)) {
			
			// Confirm in mode 0 opens the parts of the selected category, and readies gu0 for an
			// install by setting its maximum to RPM_SPEED and its value to 0.
			if ( itemIndex == 0x0 && !super.findWidget("mb").visible ) {
				
				itemIndex = GameScreen.UPGRADE_LIST_MODE;
				
				category  = selected;
				refreshUpgradeList();
				
				((Gauge)up.child("gu0")).maxValue = RPM_SPEED;
				((Gauge)up.child("gu0")).setValue(0);
				
			} else if (itemIndex == 0x1 && !super.findWidget("mb").visible) {
				
				if( itemIds == null ) return;
				else if ( category > 0 && selected == 0 ) {
					
					showMessage( super.getString(257), (byte) 0 );
					return;
					
				} else {
					up.child("st17").visible = true;
					up.child("st18").visible = true;
					up.child("st19").visible = true;
					up.child("st20").visible = true;
					up.child("st21").visible = true;
					up.child("st22").visible = true;
					
					up.child("gu0").visible = true;
				
					// Resetting `viewLayer` to 0 starts the install timer. `configChanged` makes
					// the next exit from mode 0 save.
					viewLayer = 0;
					itemIndex = GameScreen.UPGRADE_MODE;
					configChanged = true;
				}
			} else if ( findWidget("mb").visible ) {
				
				handleInput();
				if ( category > 0 && selected == 0 ) return;
				
				up.child("st17").visible = false;
				up.child("st18").visible = false;
				up.child("st19").visible = false;
				up.child("st20").visible = false;
				
				Car2	current = RaceGame.getInstance().saveData.getCar( auxState );
				short 	buffer  = 0;
				
				// The category picks the slot: 0 is engine, 1 tires, 2 suspension, 3 brakes. Each
				// slot takes upgradeOf(id, 0) and the new item is marked used. For tires,
				// suspension and brakes, the previous value kept in `buffer` goes to releaseItem.
				switch (category) {

					case CHECK_JUMPA :

						current.engine = RaceGame.getInstance().saveData.upgradeOf( itemIds[selected], 0 );						
						// Only the engine case re-applies the gear after the change.
						current.applyGear();
						
						RaceGame.getInstance().saveData.markUsed( itemIds[selected] );
						break;

					case CHECK_JUMPB :
						
						buffer 		   = current.tires;
						current.tires  = RaceGame.getInstance().saveData.upgradeOf( itemIds[selected], 0 );
						
						RaceGame.getInstance().saveData.markUsed( itemIds[selected] );
						RaceGame.getInstance().saveData.releaseItem(buffer);
						break;

					case 0x2 :
						
						buffer 		   = current.suspension;
						current.suspension = RaceGame.getInstance().saveData.upgradeOf(itemIds[selected], 0);
						
						/**
						 * Marca item usado pelo jogador na oficina
						 */
						RaceGame.getInstance().saveData.markUsed( itemIds[selected] );
						RaceGame.getInstance().saveData.releaseItem(buffer);
						break;

						case 3 :
							buffer = current.brakes;
							current.brakes = RaceGame.getInstance().saveData.upgradeOf(itemIds[selected], 0);
							RaceGame.getInstance().saveData.markUsed(itemIds[selected]);
							RaceGame.getInstance().saveData.releaseItem(buffer);
							break;
				}

				// Rebuilds the list so the rows reflect the newly used and released items.
				refreshUpgradeList();
			}
		}
		
		// While installing, gu0 shows `viewLayer` before this call's `dur` is added. With dur 50,
		// viewLayer reaches 3050 after 61 calls, and the 62nd call ends the install: it goes back
		// to mode 1, hides the gauge rows and shows message 247.
		if ( itemIndex == GameScreen.UPGRADE_MODE ) {	
			
			((Gauge)up.child("gu0")).setValue( (int) viewLayer );
			if (viewLayer > RPM_SPEED) { 
			
				itemIndex = GameScreen.UPGRADE_LIST_MODE;
				
				up.child("st21").visible = false;
				up.child("st22").visible = false;
				up.child("gu0").visible = false;
				
				showMessage( super.getString(247), (byte)  0 );
			}
			
			viewLayer += dur;
		}
		
		animator.setFrame(frame);
		animator.setSpeed(speed2 * MathUtil.scale(frame));
	}

	/**
	 * A two-by-two grid of four options. Left and right move by one and up and down move by two,
	 * all wrapping within 0 to 3. Each move relabels ta0 with the option's string.
	 */
	private void 	updateGameMenu( int keys ) {
		
		/**
		 * Opções String para cada botão
		 */
		short[] options = new short[4];
		
		// String ids for ta0's label, indexed by the focused option.
		options[0]  = 100;
		options[1]  = 101;
		options[2]  = 102;
		options[3]  = 255;
		
		Widget def     = super.findWidget("gameMenu");

		// The outer test covers the whole grid, from 88,85 to 550,275. Inside it, the first button
		// rectangle hit sets the focus.
		if ( tappedIn( 88, 85, 462, 190 ) )
		{				
			for ( int i=0; i < buttonRects.length-2; i++ ) {
			
				if ( tappedIn( buttonRects[i][0], buttonRects[i][1], buttonRects[i][2], buttonRects[i][3] ) )
				{
					selected = (byte) i;
					super.selectTab("gameMenu", (int)selected);
					def.child("ta0").setLabel( super.getString(options[selected]) );
					break;
				}
			}	
		}
		
		if ( keyPressed(16400) )
		{
			selected--;
			if (selected < 0) selected = 3;
			super.selectTab("gameMenu", (int)selected);
			def
			.child("ta0").setLabel( super.getString(options[selected]) );
		}
		else if (keyPressed( 32832 ))
		{
			selected++;
			if (selected == 4) selected = 0;
			super.selectTab("gameMenu", (int)selected);
			def
			.child("ta0").setLabel( super.getString(options[selected]) );
		}
		else if ( keyPressed(4100) )
		{
			// Moving up wraps modulo 4: from 1, subtracting 2 gives -1, which becomes 3.
			selected-=2;
			if (selected < 0) selected+=4;
			super.selectTab("gameMenu", (int)selected);
			def
			.child("ta0").setLabel( super.getString(options[selected]) );
		}
		else if ( keyPressed(8448) )
		{	
			// Moving down wraps the same way: from 3, adding 2 gives 5, which becomes 1.
			selected+=2;
			if (selected > 3) selected-=4;
			super.selectTab("gameMenu", (int)selected);
			def.   
			child("ta0").setLabel( super.getString(options[selected]) );
		}
		else if ( keyPressed(786432) || tapped(585, 330, 55, 30) )
		{	
			hideGameMenu((byte) 1);
		}
		else if ( keyPressed(196640) || tapped(0, 330, 55, 30) )
		{
			switch (selected) 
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
					// The last option hides the menu with -1 and then sets game state 13 directly.
					hideGameMenu((byte) -1);
					RaceGame.getInstance().setState((byte) 13);
					break;
			}
		}
	}

	/**
	 * Cycles through one card per `cupData` entry, wrapping at both ends. Entries below 15 show
	 * three stat rows and name string 66 plus the index. Later entries use fixed icon position 374
	 * and name string 203 plus the index, followed by string 244. ta0 shows the name and
	 * `trackTimes` through format 170.
	 */
	private void 	updateMachineRecord( int keys ) {
		
		if ( keyPressed(16400) || tapped(18, 44, 21, 25) )
		{
			selected--;
			if (selected < 0) selected = (byte) (RaceGame.getInstance().cupData.length - 1);
			
			Widget 	def 	= super.findWidget("MRcd");
			
			if ( selected < 15 ) {
				// The icon position counts down from 109 by the index.
				def.child("st12").setPosition(0, 109 - selected);
				for (int x=7; x < 10; x++)
					def.child(new StringBuffer().append("st").append(x).toString()).setText(formatPair(169, RaceGame.getInstance().saveData.statData[selected][x-6]));
				
				String[] buffer = { getString(66 + selected), "" + RaceGame.getInstance().saveData.trackTimes[selected] };
				def.child("ta0").setText( formatText(170, buffer) );
				
			} else {
				def.child("st12").setPosition(0, 374);				
				// Rows st7 to st9 read stat columns 1 to 3.
				for (int x=7; x < 10; x++)
					def.child(new StringBuffer().append("st").append(x).toString()).setText(formatPair(169, RaceGame.getInstance().saveData.statData[selected][x-6]));
				
				String[] buffer = { getString(203 + selected) + getString(244), "" + RaceGame.getInstance().saveData.trackTimes[selected] };
				def.child("ta0").setLabel( formatText(170, buffer) );
			}
			
		} else if (keyPressed( 32832 ) || tapped(138, 44, 21, 25)) {
			
			selected++;
			if (selected == RaceGame.getInstance().cupData.length) selected = 0;
			
			Widget 	def 	= super.findWidget("MRcd");
			
			if ( selected < 15 ) {
			
				def.child("st12").setPosition(0, 109 - selected);
				for (int x=7; x < 10; x++)
					def.child(new StringBuffer().append("st").append(x).toString()).setText(formatPair(169, RaceGame.getInstance().saveData.statData[selected][x-6]));
				
				String[] buffer = { getString(66 + selected), RaceGame.getInstance().saveData.trackTimes[selected] + "" };
				def.child("ta0").setText( formatText(170, buffer) );
				
			} else {
				
				def.child("st12").setPosition(0, 374);				
				for (int x=7; x < 10; x++)
					def.child(new StringBuffer().append("st").append(x).toString()).setText(formatPair(169, RaceGame.getInstance().saveData.statData[selected][x-6]));
				
				String[] buffer = { getString(203 + selected)+ getString(244), RaceGame.getInstance().saveData.trackTimes[selected] + "" };
				def.child("ta0").setLabel( formatText(170, buffer) );
			}
			
		} else if (keyPressed(786432) || tapped(580, 330, 60, 30)) {
			
			// Back closes the card with code 6.
			hideMrCard((byte) 6);
		}
	}

	/**
	 * Cycles through tracks with wrap-around and shows one row per entry of trackData[selected].
	 * The track's upgradeData row holds four blocks of n values each: times for st3, times for
	 * st7, then values for st4 and st8. With n = 3, entry x = 1 reads indexes 1, 4, 7 and 10.
	 */
	private void 	updateTrackRecord( int keys ) {
		
		if ( keyPressed(16400) || tapped(18, 44, 21, 25) )
		{
			selected--;
			if (selected < 0) selected = (byte) (RaceGame.getInstance().trackData.length - 1);
			
			Widget 	def 	= super.findWidget("TRcd");
			// The track icon counts down from 87 by the track index.
			setIcon(def 			   .child("st6")
			   				   .child(0),
			   				   87 - selected);
			
			int 	x;
			for (x = 0; x < RaceGame.getInstance().trackData[selected].length; x++)
			{			
				def.   		   child(new StringBuffer().append("st").append(x + 1).toString()).visible = true;
				Widget s 	= def.child(new StringBuffer().append("st").append(x + 1).toString())
									 .child(0);
				s.child("st1")
				 .setPosition(0, 73 - x);
				s.child("st3").
				  setLabelAt(
						   289, 
						   formatTime( RaceGame.getInstance().saveData.upgradeData[selected][x] ), 
						   10, 
						   13
						   );
				int 	y;
				// A value of -1 is passed through as position -1; any other value y is shown at 94
				// - y.
				if ( (y = RaceGame.getInstance().saveData.upgradeData[selected][x + (RaceGame.getInstance().trackData[selected].length * 2)]) != -1)
					s.child("st4").
					 setPosition(0, 94 - y);
				else s.child("st4" ).
					   setPosition(0, y);
				
				s.child("st7").
				 setLabelAt(
						   289, 
						   formatTime( RaceGame.getInstance().saveData.upgradeData[selected][x + RaceGame.getInstance().trackData[selected].length] ),
						   10, 
						   13
						   );
				if ( (y = RaceGame.getInstance().saveData.upgradeData[selected][x + (RaceGame.getInstance().trackData[selected].length * 3)]) != -1)
					s.child("st8" ).
					 setPosition(0, 94 - y);
				else s.child("st8" ).
					   setPosition(0, y);
			}
			
			// When a track has exactly three entries, row st4 is hidden after the loop.
			if (x == 3) def.child(new StringBuffer().append("st").append(x + 1 ).toString()).visible = false;
			
		} else if (keyPressed( 32832 ) || tapped(138, 44, 21, 25)) {
			selected++;
			if (selected == RaceGame.getInstance().trackData.length) selected = 0;
			
			Widget 	def 	= super.findWidget("TRcd");
			setIcon(def 			   .child("st6").
			   				   child(0),
			   				   87 - selected);
	
			int 	x;
			// Same fill as the left branch, for the track after the wrap.
			for (x = 0; x < RaceGame.getInstance().trackData[selected].length; x++)
			{
				def.   		   child(new StringBuffer().append("st").append(x + 1).toString()).visible = true;
				Widget s 	= def.child(new StringBuffer().append("st").append(x + 1).toString())
									 .child(0);
				
				s.child("st1")
				 .setPosition(0, 73 - x);
				
				s.child("st3").
				  setLabelAt(
						   289, 
						   formatTime(RaceGame.getInstance().saveData.upgradeData[selected][x]),
						   10,
						   13
						   );
				int 	y;
				if ( (y = RaceGame.getInstance().saveData.upgradeData[selected][x + (RaceGame.getInstance().trackData[selected].length * 2)]) != -1)
					s.child("st4" ).
					 setPosition(0, 94 - y);
				else s.child("st4" ).
					   setPosition(0, y);
				
				s.child("st7" ).
				 setLabelAt(
						   289, 
						   formatTime( RaceGame.getInstance().saveData.upgradeData[selected][x + RaceGame.getInstance().trackData[selected].length] ),
						   10, 
						   13
						   );
				if ( (y = RaceGame.getInstance().saveData.upgradeData[selected][x + (RaceGame.getInstance().trackData[selected].length * 3)]) != -1)
					s.child("st8" ).
					 setPosition(0, 94 - y);
				else s.child("st8" ).
					   setPosition(0, y);
			}
			
			if ( x == 3 ) def.child(new StringBuffer().append("st").append(x + 1).toString()).visible = false;
			
		} else if (keyPressed(786432) || tapped(580, 330, 60, 30)) {
			
			// Back closes the card with code 6.
			hideTrCard((byte) 6);
		}
	}

}
