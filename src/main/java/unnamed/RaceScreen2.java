/*
 * Runs the tutorial race: onData builds the track, the player's kart, five hidden opponents,
 * gauges, cameras and HUD, then onKey dispatches each tick on the inherited mode to the countdown,
 * driving, hint panel, post-race and prize-menu handlers. The key argument is added to the timers,
 * so it is used as elapsed time per tick. showTeachStep saves the current mode in savedState and
 * switches to mode -1, and updateLeaderboard restores it once the hint is confirmed. teachStep
 * indexes hints and advances either on key input or on distance driven. onReset tears everything
 * down, and hints is not rebuilt by onData.
 */
package unnamed;

import javax.microedition.m3g.Fog;

// 教学赛游戏界面
public final class RaceScreen2 extends BaseScreen {
	// region IMPLEMENTATION
	// teach clause
	private byte teachStep;
	/**
	 * Mode to return to when the hint panel closes; it is written by showTeachStep each time a
	 * hint opens.
	 */
	private byte savedState;
	/**
	 * Hint texts indexed by teachStep from 0 to 8, so teachStep must stay below nine whenever
	 * showTeachStep runs; the %c markers are passed unchanged to setText.
	 */
	private String hints[] = {
			"\u6b22\u8fce\u6765\u5230\u6781\u901f\u5929\u5802\uff0c\u73b0\u5728\u8ba9\u6211\u4eec\u5f00\u59cb\u8fd9\u6bb5\u6fc0\u60c5\u4e4b\u65c5\u5427\u3002",
			"\u8d5b\u8f66\u4f1a\u81ea\u52a8\u884c\u9a76\uff0c\u60a8\u53ea\u9700\u6309%cr4/6\u952e%c\u63a7\u5236\u65b9\u5411\u3002",
			"\u60a8\u7684\u6c2e\u6c14\u69fd\u5df2\u6ee1\u4e00\u683c\uff0c\u6309%cr2\u952e%c\u53ef\u4f7f\u7528\u6c2e\u6c14\uff0c\u8f66\u901f\u4f1a\u6025\u901f\u63d0\u5347\u3002\u6309%cr2\u952e%c\u7ee7\u7eed\u3002",
			"\u6309%cr7\u952e%c\u53ef\u5207\u6362\u89c6\u89d2\uff0c\u6309%cr7\u952e%c\u7ee7\u7eed\uff1b",
			"\u73b0\u5728\u662f\u8f66\u524d\u89c6\u89d2\uff0c\u6309%cr7\u952e%c\u7ee7\u7eed\uff1b",
			"\u73b0\u5728\u662f\u8f66\u5185\u89c6\u89d2\uff0c\u6309%cr7\u952e%c\u7ee7\u7eed\uff1b",
			"\u6559\u5b66\u7ed3\u675f\uff0c\u73b0\u5728\u5c31\u8bf7\u60a8\u5b8c\u6210\u672c\u6b21\u6bd4\u8d5b\u5427\uff0c\u76ee\u6807\u7b2c\u4e00\u540d\u54df\uff0c\u52a0\u6cb9\u3002",
			"\u83b7\u5f97\u51a0\u519b\uff0c\u5c06\u6709\u4e00\u6b21\u62bd\u5956\u673a\u4f1a\uff0c\u8fd0\u6c14\u597d\u5c31\u80fd\u83b7\u5f97\u4ef7\u683c\u6602\u8d35\u7684\u96f6\u90e8\u4ef6\u3002",
			"%cr\u6ce8\u610f\u54e6\uff0c\u676f\u8d5b\u7684\u540d\u6b21\u662f\u6839\u636e\u5206\u7ad9\u8d5b\u7684\u6700\u4f4e\u540d\u6b21\u8ba1\u7b97\u7684\u3002%c" };
	
	// interface
	public final boolean onData(byte data[]) {
		// Clears previous race state before the track and karts are rebuilt.
		resetRace();

		// init track
		track = new Track();
		track.init((byte) 0, (byte) 0, (byte) 0, (short) 0, (short) 27);

		// init karts
		carA = GameEngine.instance().world.createKart();
		carA.setSlot((byte) 0);
		carA.track = track;
		// Boost fuel is drained here so that tutorial step 2 can refill it to exactly 100.
		carA.addFuel(-100.0F);
		track.kart = carA;
		carA.startOnLane(track.startLane);
		carA.body.up = track.upVector;
		carA.body.reset();
		carA.setPosition(track.startX, track.startZ);
		carA.setGear((byte) 0);
		carA.stage = 0;
		carA.setReady(true);
		// boostCount is decremented by every showTeachStep call, and updateTeachPhase allows free
		// camera switching only once it is 1 or less, so it works as a countdown of hints shown.
		carA.boostCount = 5;// 固定为5
		GameEngine.instance().hud
				.show((byte) 0, -1, true);
		
		// create other karts
		int others[] = new int[5];	// all the karts except for player's kart
		// mm counts how many model ids, from the range 5 to 10, are kept as opponents.
		int mm = 0;
		for (int i = 0; i < 6; i++) {
			if (GameEngine.instance().world.createKart().modelId != 5 + i)
				others[mm++] = 5 + i;
		}
		// 随机挑选对手顺序
		int number[] = new int[5];	// other karts
		// Fisher-Yates-style draw without replacement: each pass picks a random index among the
		// restNumbers remaining and shifts the tail left over it. With others {5,6,7,8,9} and j=1,
		// number gets 6 and others becomes {5,7,8,9,...}.
		int restNumbers = others.length;
		for (int i = 0; i < number.length; i++) {
			int j = randomInt(restNumbers);
			number[i] = others[j];
			for (int k = j; k < others.length - 1; k++) {
				others[k] = others[k + 1];
			}
			restNumbers--;
		}
		opponentCars = new Kart[number.length];
		// Each opponent takes the lane next to the previous one, stepping through nextLane on
		// reversed tracks and prevLane otherwise, so the five fill consecutive lanes beside the
		// start lane.
		Lane lane = track.startLane;
		for (int i = 0; i < opponentCars.length; i++) {
			byte type = findPartIndex(number[i]);
			opponentCars[i] = new Kart();
			opponentCars[i].setId(type);
			opponentCars[i].track = track;
			opponentCars[i].setSlot((byte) 0);
			if (track.isReversed()) {
				opponentCars[i].attachLane(lane.nextLane);
				lane = lane.nextLane;
			} else {
				opponentCars[i].attachLane(lane.prevLane);
				lane = lane.prevLane;
			}
			// Opponents start hidden and are shown only when tutorial step 6 is confirmed.
			opponentCars[i].body.setVisible(false);
		}

		// init 3d engine
		sceneGroup = GameEngine.instance().groups[0];
		hudGroup = GameEngine.instance().groups[13];
		speedGauge = GameEngine.instance().groups[4];
		tachGauge = GameEngine.instance().groups[12];
		String labels[][] = new String[1][1];
		labels[0][0] = GameEngine.instance().getText(147);
		speedGauge.setLabels(labels, 68);

		if (GameEngine.instance().assistLevel == 1) {
			labels[0][0] = GameEngine.instance().getText(166);
			tachGauge.setLabels(labels, 68);
			tachGauge.setVisible(false);
		}

		DataStore store = DataStore.instance();

		// init text banners
		Object table[][] = null;
		// Table a00 holds text ids, which are resolved through getText into the scene group's
		// label grid.
		if (store.check(prefixes[3] + "a00", "cwa"))
		{
			table = store.readTable();
			store.close();
		}
		String[][] broker = new String[table.length][];
		for (int i = 0; i < broker.length; i++) {
			broker[i] = new String[table[i].length];
			for (int j = 0; j < broker[i].length; j++)
				broker[i][j] = GameEngine.instance().getText(
						((Integer) table[i][j]).intValue());
		}

		// 隐藏不可见的提示栏
		short shapes[][][] = null;
		if (store.check(prefixes[3] + "vis", "3d")) {
			shapes = store.shapes;
			store.close();
		}
		// A zero in the first row of the vis shape data blanks the first label of the matching
		// banner row, which hides that banner.
		for (int i = 0; i < shapes[0][0].length; i++) {
			if (shapes[0][0][i] == 0)
				broker[i][0] = null;
		}

		sceneGroup.setLabels(broker, 68);

		// init text banners
		if (store.check(prefixes[3] + "a01", "cwa"))
		{
			table = store.readTable();
			store.close();
		}
		// The same id-to-text resolution, repeated for the HUD group from table a01.
		broker = new String[table.length][];
		for (int i = 0; i < broker.length; i++) {
			broker[i] = new String[table[i].length];
			for (int j = 0; j < broker[i].length; j++)
				broker[i][j] = GameEngine.instance().getText(
						((Integer) table[i][j]).intValue());
		}
		hudGroup.setLabels(broker, 64);

		// init 3d engine
		float scale;	// 场景缩放，因画质等级而不同
		// 设定缩放大小
		if (GameEngine.instance().graphicsLevel == 0) {
			// Graphics level 0 gives scale 0.3, so the far clip plane and fog end become 300
			// units; level 1 gives 500; any other level gives 1000.
			scale = 0.3f;
		} else if (GameEngine.instance().graphicsLevel == 1) {
			scale = 0.5f;
		} else {
			scale = 1;
		}
		speedGauge.position = carA.getHead().copy();
		speedGauge.scale.set(scale, scale, scale);
		speedGauge.refresh();
		if (GameEngine.instance().assistLevel == 1) {
			tachGauge.position = carA.getHead().copy();
			tachGauge.position.y += 7;
			tachGauge.direction = carA.getForward().copy();
			tachGauge.refresh();
		}

		// player's camera
		playerCar = new ChaseCamera(carA);
		// Both cameras share a 60 degree field of view and the screen's aspect ratio, and their
		// far plane shrinks with the graphics scale.
		playerCar.setPerspective(60.0f, (float) getScreenWidth()
				/ getScreenHeight(), 1.0f, 1000.0f * scale);
		// second camera
		chaseCamera = new FreeCamera((byte) 0);
		chaseCamera.setPerspective(60.0f, (float) getScreenWidth()
				/ getScreenHeight(), 1.0f, 1000.0f * scale);
		// 设置雾化
		if (GameEngine.instance().fogLevel == 1) {
			if (fog == null)
				fog = new Fog();
			fog.setMode(Fog.LINEAR);
			fog.setLinear(200.0f, 1000.0f * scale);
			// Packs RGB 153,255,255 into 0x99FFFF. The fog starts at 200 units, so at scale 0.3 it
			// spans only 200 to 300.
			fog.setColor(153 << 16 | 255 << 8 | 255);
			sceneGroup.setFog(fog);
		}

		// initial race state
		playerPosition = 1;
		// Three laps; lapTimes holds one slot per lap and is indexed by bestLap while driving.
		lapCount = 3;
		lapTimes = new int[lapCount];

		// initial camera group
		chaseCamera.position = carA.getHead().offset(carA.getForward().scale(20.0f));
		chaseCamera.position.y = 3.0f;
		chaseCamera.direction = carA.getForward().copy();
		chaseCamera.refresh();

		// share kart status
		GameEngine.instance().hud.setKart(carA);

		addToWorld(playerCar);
		addToWorld(chaseCamera);
		addToWorld(speedGauge);
		addToWorld(sceneGroup);
		if (GameEngine.instance().assistLevel == 1)
			addToWorld(tachGauge);

		// init widget
		carA.activate();
		for(int i = 0; i < 5; i++)
			opponentCars[i].activate();
		addToWorld(carA);
		world.setActiveCamera(chaseCamera.getCamera());
		// Mode 0 makes the next onKey call start the countdown.
		setMode((byte) 0);
		adLauncher.show();
		updateMatchHud();
		Form widget = getWidget("match");
		widget.getChild("st9")
				.setRegionOrigin(0, 0);
		((Gauge) widget.getChild("gu0")).value = 100;
		((Gauge) widget.getChild("gu1")).value = 100;
		((Gauge) widget.getChild("gu2")).value = 100;
		((Gauge) widget.getChild("gu3")).value = carA.getHealth();
		((Button) widget.getChild("st13")).selected = false;
		((Button) widget.getChild("st14")).selected = false;
		((Button) widget.getChild("st15")).selected = false;
		widget.getChild("st21").setFrame(0, 311);
		((Button) widget.getChild("st22")).selected = false;
		((Button) widget.getChild("st23")).selected = false;
		widget.getChild("st24").setFrame(0, 394);
		((Button) widget.getChild("st25")).selected = false;
		((Button) widget.getChild("st26")).selected = false;
		setGroupVisible("match", true);
		startRace();
		return true;
	}

	/**
	 * flushInput runs first so that each handler's isSet checks see this tick's input.
	 */
	public final void onKey(int key) {
		flushInput();
		// Modes: 0 countdown, -1 hint panel, 1 tutorial driving, 2 finished, 3 start phase, 8
		// prize menu; mode 4 is set only briefly and has no handler here.
		switch (mode) {
		case 0:
			beginCountdown();
			updateMatchHud();
			break;

		case -1:
			updateLeaderboard(key);
			break;

		case 1:
			updateTeachPhase(key);
			updateMatchHud();
			break;

		case 2:
			updateRace(key);
			updateMatchHud();
			break;

		case 3:
			updateStartPhase(key);
			updateMatchHud();
			break;

		case 8:
			updateGambleResult(key);
			break;
		}

		GameEngine.instance().hud.update(key);

		// While boosting with a non-default camera, the HUD marker is placed ahead of the kart by
		// 18 minus the camera mode, which is 17 units in mode 1 and 16 in mode 2, at a fixed
		// height of -2.2.
		if (carA.boosting && playerCar.cameraMode != 0) {
			GameEngine.instance().hud.marker = carA.getHead().offset(
					carA.getForward().scale(
							(float) (18 - playerCar.cameraMode)));
			GameEngine.instance().hud.marker.y = -2.2f;
			GameEngine.instance().hud.refresh();
		}

		SoundPlayer.instance().update(key);
	}

	/**
	 * Tutorial driving tick: advances timers, karts, gauges and camera, then checks distance
	 * triggers for hints, the finish condition and the abort key.
	 */
	private void updateTeachPhase(int key) {
		// switch teach step
		if (phaseTime >= 3000) {
			Form widget = getWidget("match");
			((Button) widget.getChild("st23")).selected = false;
			// Closing any open hint here resets phaseTime, and showTeachStep resets it again.
			phaseTime = 0;
			showTeachStep();
		}
		// raceTime
		lapTimes[bestLap] += key; // 记录本圈耗时
		// The elapsed time goes to the slot of the furthest lap reached and to the race total.
		raceTime += key; // 记录总耗时
		// shared data
		track.update();
		// update other karts
		for (int i = 0; i < 5; i++)
			opponentCars[i].update(key);
		// player's kart
		if (isSet(128) && carA.boostCount <= 1) {
			// Free camera cycling (0, 1, 2, 0) is allowed only after enough hints have lowered
			// boostCount to 1 or less.
			for (int i = 0; i < 6; i++) {
				SoundPlayer.instance().play(345 + i);
			}
			playerCar.setCameraMode((byte) ((playerCar.cameraMode + 1) % 3));
		}
		// update track status
		currentLap = (byte) (carA.distance / track.lapLength);
		// The lap index is whole track lengths driven, kept as a high-water mark in bestLap.
		if (currentLap > bestLap) {
			bestLap = currentLap;
		}

		carA.update(key);
		speedGauge.position = carA.getHead().copy();
		speedGauge.update();

		// 机械转速指示器
		if (GameEngine.instance().assistLevel == 1) {
			tachGauge.position = carA.getHead().copy();
			tachGauge.position.y += 7;
			tachGauge.update();
			if (track.isReversed()) {// 反转赛道下反向方位
				tachGauge.direction = carA.heading.direction.scale(-1.0f);
			} else {
				tachGauge.direction = carA.heading.direction.copy();
			}
			// 指针逐步逼近目标值
			if (track.targetSpeed >= 0 && needleValue < track.targetSpeed)
				needleValue += 10;
			else if (track.targetSpeed <= 0 && needleValue > track.targetSpeed)
				needleValue -= 10;
			else if (needleValue > track.targetSpeed)
				needleValue--;
			else if (needleValue < track.targetSpeed)
				needleValue++;
			// The needle moves 10 per tick towards a non-negative target from below, or towards a
			// non-positive target from above, and 1 per tick otherwise. For example, with target
			// 50 the needle goes 0, 10, ... 50, but from 55 it steps 54, 53, and so on.
			tachGauge.setNeedle((float) needleValue);
		}

		playerCar.update();

		// 按行驶距离推进教程
		if (teachStep == 2 && carA.distance >= 48) {
			// 氮气加满
			if (carA.getFuel() < 100)
				carA.addFuel(100 - carA.getFuel());
			// Hints 2, 3 and 6 open once the kart passes 48, 80 and 83 distance units; step 2 also
			// tops fuel up to 100 first.
			showTeachStep();
		} else if (teachStep == 3 && carA.distance >= 80) {
			showTeachStep();
		} else if (teachStep == 6 && carA.distance >= 83) {
			showTeachStep();
		}

		// check finish line
		playerPosition = 1;
		// With lapCount 3, the race ends when distance reaches three lap lengths. The player is
		// always placed first, and the race switches to mode 2.
		if (currentLap == lapCount) {
			phaseTime = 0;
			for (int i = 0; i < 6; i++) {
				SoundPlayer.instance().play(318 + i);
			}
			setMode((byte) 2);
			if (GameEngine.instance().assistLevel == 1) {
				tachGauge.setVisible(false);
			}
			// The interior camera, mode 2, is replaced by mode 0 for the finish view.
			carA.placing = 1;
			GameEngine.instance().hud.reset();
			if (playerCar.cameraMode == 2)
				playerCar.setCameraMode((byte) 0);
			
				((Button) getWidget("match").getChild(
						"st23")).selected = true;
				getWidget("match").getChild("st23")
						.setFrame(0, 294);
				getWidget("match").getChild("st24")
						.setFrame(0, 327);
			// Returning here skips the abort check on the finishing tick.
			return;
		}

		// abort teach
		if (isSet(131072)) {
			// Leaving mid-tutorial hides both widget groups and switches to screen 10.
			setGroupVisible("teach", false);
			setGroupVisible("match", false);
			GameEngine.instance().hud.reset();
			GameEngine.instance().setScreen((byte) 10);
		}
	}

	/**
	 * Post-race tick: the world keeps moving for 3000 time units, and then the prize menu opens in
	 * mode 8.
	 */
	private void updateRace(int key) {
		// update shared data
		track.update();
		// update other karts
		for (int i = 0; i < 5; i++)
			opponentCars[i].update(key);
		// player's kart
		carA.update(key);
		speedGauge.position = carA.getHead().copy();
		speedGauge.refresh();
		playerCar.update();

		// phaseTime is incremented after the check, so the menu opens on the first tick after it
		// passes 3000.
		if (phaseTime > 3000) {
			phaseTime = 0;
			setMode((byte) 4);
			setGroupVisible("match", false);
			Form menu = getWidget("gamble");
			short p;
			// In menu worlds the placement index is fixed at 21; otherwise the kart's odds value
			// picks one of seven entries from the table, so odds must lie between 0 and 6.
			if (GameEngine.instance().world.isMenu)
				p = 21;
			else {
				final short odds[] = new short[] { 0, 20, 42, 63, 83, 104,
						125 };
				p = odds[GameEngine.instance().world.createKart().odds];
			}
			GameEngine.instance().world.setPlacement(p);
			menu.getChild("st8").setFrame(0, GameEngine.instance().MULTIPLE_NUMBER[p][8]);
			menu.getChild("st9")
			.setLabel("");
			// The menu cursor starts at the first of three entries, which updateGambleResult wraps
			// between 0 and 2.
			menuIndex = 0;
			((Button) menu.getChild("st3")).selected = true;
			((Button) menu.getChild("st4")).selected = true;
			((Button) menu.getChild("st5")).selected = true;
			((Button) menu.getChild("st6")).selected = true;
			((Button) menu.getChild("bt0")).selected = true;
			((Button) menu.getChild("bt1")).selected = true;
			((Button) menu.getChild("bt2")).selected = true;
			((Button) menu.getChild("st7")).selected = false;
			((Button) menu.getChild("st8")).selected = false;
			((Button) menu.getChild("st9")).selected = false;
			selectButton("gamble", menuIndex);
			setGroupVisible("gamble", true);
			setMode((byte) 8);
		}
		phaseTime += key;
	}
	
	/**
	 * Tear-down releases cameras, karts and track, and only then detaches the groups. Each step is
	 * null-guarded so that a partly built screen can still be reset.
	 */
	public final void onReset() {
		// player's kart
		if (playerCar != null) {
			removeFromWorld(playerCar);
			playerCar.destroy();
			playerCar = null;
		}
		if (chaseCamera != null) {
			removeFromWorld(chaseCamera);
			chaseCamera.destroy();
			chaseCamera = null;
		}
		if (carA != null) {
			// Restores the player's body orientation, position and visibility to defaults before
			// the kart is cleared and hidden.
			carA.body.up.set(0, 0, 1);
			carA.body.position.set(0, 0, 0);
			carA.body.update();
			carA.speed = 0;
			carA.boostCount = 0;
			carA.body.setVisible(true);
			carA.reset();
			carA.setReady(false);
			carA.clear();
			carA.hide();
			carA.active = false;
			carA = null;
		}
		if (opponentCars != null) {
			for (int i = 0; i < 5; i++) {
				opponentCars[i].body.up.set(0, 0, 1);
				opponentCars[i].body.position.set(0, 0, 0);
				opponentCars[i].body.update();
				opponentCars[i].speed = 0;
				opponentCars[i].body.setVisible(true);
				opponentCars[i].reset();
				opponentCars[i].setReady(false);
				opponentCars[i].clear();
				// Opponents are released and dropped, whereas the player's kart is only hidden and
				// deactivated.
				opponentCars[i].release();
				opponentCars[i] = null;
			}
		}
		// release track
		if (track != null) {
			track.release();
			track = null;
		}
		// remove from 3d engine
		removeFromWorld(sceneGroup);
		removeFromWorld(speedGauge);
		if (GameEngine.instance().assistLevel == 1)
			removeFromWorld(tachGauge);
		sceneGroup = hudGroup = null;
		speedGauge = null;
		// hints is dropped here, and onData does not reassign it.
		hints = null;
	}

	/**
	 * Prize menu tick: the world keeps updating while up and down move a wrapping cursor and
	 * confirm picks the reward.
	 */
	public final void updateGambleResult(int key) {
		// shared data
		track.update();
		// update other karts
		for (int i = 0; i < 5; i++)
			opponentCars[i].update(key);
		// player's kart
		carA.update(key);
		speedGauge.position = carA.getHead().copy();
		speedGauge.refresh();
		playerCar.update();

		Form menu = getWidget("gamble");
		// menu operation
		if (isSet(16400)) {
			// Moving up from 0 wraps to 2, and moving down from 2 wraps to 0.
			menuIndex--;
			if (menuIndex < 0)
				menuIndex = 2;
			selectButton("gamble", menuIndex);
		} else if (isSet(32832)) {
			menuIndex++;
			if (menuIndex > 2)
				menuIndex = 0;
			selectButton("gamble", menuIndex);
		} else if (isSet(196640)) {
			// The first confirm selects st7 and starts its animation; a second confirm, once st7
			// is selected, closes the menu and shows the next hint.
			if (((Button) menu
					.getChild("st7")).selected) {
				setGroupVisible("gamble", false);
				setGroupVisible("match", true);
				showTeachStep();
			} else {
				((Button) menu.getChild("st3")).selected = false;
				((Button) menu.getChild("st4")).selected = false;
				((Button) menu.getChild("st5")).selected = false;
				((Button) menu.getChild("st6")).selected = false;
				((Button) menu.getChild("bt0")).selected = false;
				((Button) menu.getChild("bt1")).selected = false;
				((Button) menu.getChild("bt2")).selected = false;
				((Button) menu.getChild("st7")).selected = true;
				((Button) menu.getChild("st8")).selected = false;
				((Button) menu.getChild("st9")).selected = false;
			}
		}

		// While st7 is selected, frames 318 to 323 play over 600 time units (phaseTime / 100),
		// after which st8 and st9 are marked selected.
		if (((Button) menu.getChild("st7")).selected) {
			if (phaseTime < 600) {
				menu.getChild("st7").setFrame(0,
						318 + (phaseTime / 100));
				phaseTime += key;
				return;
			} else {
				((Button) menu.getChild("st8"))
						.selected = true;
				((Button) menu.getChild("st9"))
						.selected = true;
			}
		}
	}

	/**
	 * Opens the hint for the current teachStep and pauses normal updates by switching to mode -1,
	 * saving the mode it replaces.
	 */
	private void showTeachStep() {
		savedState = mode;
		// Every hint shown costs one boostCount, and the count never falls below zero.
		if (carA.boostCount > 0)
			carA.boostCount--;

		Form teach = getWidget("teach");
		teach.getChild("ta0").color = 0xbd9168;
		teach.getChild("ta0")
				.setText(hints[teachStep]);
		((Button) teach.getChild("ta0")).selected = false;
		// Resetting phaseTime before positioning means the slide-in starts at st0 x=240 and st1
		// x=-159.
		phaseTime = 0;
		teach.getChild("st0").setX(
				(short) (240 - 121 * phaseTime / 1000));
		teach.getChild("st1").setX(
				(short) (159 * phaseTime / 1000 - 159));
		setGroupVisible("teach", true);
		setMode((byte) -1);
	}

	/**
	 * Hint panel tick: only opponents move. The two pieces slide in over 1000 time units, and the
	 * key checks depend on teachStep.
	 */
	private void updateLeaderboard(int key) {
		// update other karts
		for (int i = 0; i < 5; i++)
			opponentCars[i].update(key);
		// texts
		Form teach = getWidget("teach");
		teach.getChild("st0").setX(
				(short) (240 - 121 * phaseTime / 1000));
		teach.getChild("st1").setX(
				(short) (159 * phaseTime / 1000 - 159));
		phaseTime += key;
		// phaseTime is capped at 1000, so the pieces stop at st0 x=119 and st1 x=0, and ta0 is
		// then marked selected.
		if (phaseTime > 1000) {
			phaseTime = 1000;
			((Button) teach.getChild("ta0")).selected = true;
		}

		// key check
		switch (teachStep) {
		// Step 0 leads straight into hint 1, while steps 1 and 2 resume driving until a distance
		// trigger opens the next hint.
		case 0:
			if (isSet(65568)) {
				teachStep++;
				setGroupVisible("teach", false);
				setMode(savedState);
				showTeachStep();
			}
			break;

		case 1:
			if (isSet(49232))
			{
				teachStep++;
				setGroupVisible("teach", false);
				setMode(savedState);
			}
			break;

		case 2:
			if (isSet(4100))
			{
				teachStep++;
				setGroupVisible("teach", false);
				setMode(savedState);
			}
			break;

		case 3:
		case 4:
		case 5:
			// Steps 3 to 5 each cycle the camera. Starting from mode 0, two presses show hints 4
			// and 5, and the third press returns to mode 0 and resumes driving at step 6.
			if (isSet(128)) {
				setGroupVisible("teach", false);
				playerCar.setCameraMode((byte) ((playerCar.cameraMode + 1) % 3));
				if (playerCar.cameraMode == 0) {
					teachStep++;
					setMode(savedState);
				} else {
					teachStep++;
					setMode(savedState);
					showTeachStep();
				}
			}
			break;

		case 6:
			// Confirming step 6 reveals the opponents for the actual race.
			if (isSet(196640)) {
				for (int i = 0; i < opponentCars.length; i++)
					opponentCars[i].body.setVisible(true);
				teachStep++;
				setGroupVisible("teach", false);
				setMode(savedState);
			}
			break;

		case 7:
			// Steps 7 and 8 are shown one after the other, and confirming step 8 leaves for screen
			// 10.
			if (isSet(196640)) {
				teachStep++;
				setGroupVisible("teach", false);
				showTeachStep();
			}
			break;

		case 8:
			if (isSet(196640)) {
				setGroupVisible("teach", false);
				setGroupVisible("match", false);
				GameEngine.instance().setScreen((byte) 10);
			}
			break;
		}
	}

	// endregion
}
