/*
 * Runs a guided tutorial race. loadData builds the track, the player's car, five hidden opponents,
 * the HUD panels and two cameras. update then dispatches each frame on stateCode. While the car
 * drives in state 1, updateTeach counts laps and fires numbered hints at set progress points.
 * showTeachHint saves the current state and switches to state -1, where updateRanking slides the
 * hint panel in and waits for the key that advances teachStep. Once lapIndex reaches lapCount, the
 * race coasts in state 2 until a prize is granted and revealed in state 8, and confirming the
 * reveal brings back the last two hints before the game leaves with state 10.
 */
package unnamed;

import javax.microedition.m3g.Fog;

public final class RaceStage extends RaceScene {
	/**
	 * Hint texts indexed by teachStep, 0 through 8; showTeachHint shows the entry for the current
	 * step.
	 */
	private String[] teachMessages;
	/**
	 * stateCode captured by showTeachHint so that updateRanking can return to it when a hint is
	 * dismissed.
	 */
	private byte savedState;
	/**
	 * Tutorial progress. It only grows, inside updateRanking, and selects both the message and the
	 * key that dismisses it.
	 */
	private byte teachStep;

	public RaceStage() {
		this.teachMessages = new String[]{"欢迎来到极速天堂，现在让我们开始这段激情之旅吧。",
		                                  "赛车会自动行驶，您只需按%cr4/6键%c控制方向。", "您的氮气槽已满一格，按%cr2键%c可使用氮气，车速会急速提升。按%cr2键%c继续。",
		                                  "按%cr7键%c可切换视角，按%cr7键%c继续；", "现在是车前视角，按%cr7键%c继续；", "现在是车内视角，按%cr7键%c继续；",
		                                  "教学结束，现在就请您完成本次比赛吧，目标第一名哟，加油。", "获得冠军，将有一次抽奖机会，运气好就能获得价格昂贵的零部件。",
		                                  "%cr注意哦，杯赛的名次是根据分站赛的最低名次计算的。%c"};
	}

	@Override
	public final void release() {
		// Each camera is removed from the scene before release() and the field is then cleared, so
		// a second release call skips it.
		if (this.chaseCamera != null) {
			this.removeNode(this.chaseCamera);
			this.chaseCamera.release();
			this.chaseCamera = null;
		}
		if (this.orbitCamera != null) {
			this.removeNode(this.orbitCamera);
			this.orbitCamera.release();
			this.orbitCamera = null;
		}
		// Returns the shared player car to a neutral pose: at the origin, facing +z, stopped,
		// visible, unlocked and inactive. The field is then cleared.
		if (this.playerCar != null) {
			this.playerCar.actor.direction.set(0.0f, 0.0f, 1.0f);
			this.playerCar.actor.position.set(0.0f, 0.0f, 0.0f);
			this.playerCar.actor.updateTransform();
			this.playerCar.speed = 0.0f;
			this.playerCar.collisionCount = 0;
			this.playerCar.actor.setVisible(true);
			this.playerCar.resetPhysics();
			this.playerCar.setLocked(false);
			this.playerCar.clearFlags();
			this.playerCar.stop();
			this.playerCar.active = false;
			this.playerCar = null;
		}
		if (this.opponents != null) {
			// Iterates a fixed count of 5, matching the five opponents created in loadData.
			for (int i = 0; i < 5; ++i) {
				this.opponents[i].actor.direction.set(0.0f, 0.0f, 1.0f);
				this.opponents[i].actor.position.set(0.0f, 0.0f, 0.0f);
				this.opponents[i].actor.updateTransform();
				this.opponents[i].speed = 0.0f;
				this.opponents[i].actor.setVisible(true);
				this.opponents[i].resetPhysics();
				this.opponents[i].setLocked(false);
				this.opponents[i].clearFlags();
				this.opponents[i].release();
				this.opponents[i] = null;
			}
		}
		if (this.track != null) {
			this.track.dispose();
			this.track = null;
		}
		this.removeNode(this.standingsPanel);
		this.removeNode(this.speedPanel);
		this.removeNode(this.rivalPanel);
		this.standingsPanel = null;
		this.timerPanel = null;
		this.speedPanel = null;
		this.teachMessages = null;
	}

	public final boolean loadData(final byte[] array) {
		// Brackets the loading work with stopTimer just before the final return. The method
		// returns true on every path that reaches the end.
		this.startTimer();
		(this.track = new Track()).load((byte) 0, (byte) 0, (byte) 0, (short) 0, (short) 27);
		(this.playerCar = RaceGame.getInstance().options.getCar()).placeOnGrid((byte) 0);
		// The car is linked to the track and the track to the car, so each can reach the other
		// during updates.
		this.playerCar.road = this.track;
		// Lowers boost by 100. Tutorial step 2 later tops it back up to exactly 100.
		this.playerCar.addBoost(-100.0f);
		this.track.player = this.playerCar;
		this.playerCar.setSegment(this.track.startSlot);
		this.playerCar.actor.direction = this.track.startDirection;
		this.playerCar.actor.updateTransform();
		this.playerCar.placeAt(this.track.startX, this.track.startZ);
		this.playerCar.setSteerState((byte) 0);
		this.playerCar.driveState = 0;
		// collisionCount starts at 5 here. Each showTeachHint lowers it by one, and updateTeach
		// allows free camera switching only once it is 1 or less.
		this.playerCar.setLocked(true);
		this.playerCar.collisionCount = 5;
		RaceGame.getInstance().effectLayer.setEffect((byte) 0, -1, true);
		// collect the car ids the player is not driving
		final int[] originals = new int[5];
		// Car ids run from 5 to 10, and the one equal to the player's carClass is skipped. The
		// player's class is expected to be in that range so that exactly five ids remain. For
		// example, carClass 7 gives {5, 6, 8, 9, 10}.
		int i = 0;
		for (int j = 0; j < 6; ++j) {
			if (RaceGame.getInstance().options.getCar().carClass != j + 5) {
				originals[i] = j + 5;
				++i;
			}
		}
		// shuffle them into a random opponent order
		final int[] opponentOrder = new int[5];
		// Draws without repetition. Each pick shifts the later entries left and shrinks length.
		// For example, if randomInt returns 2 on {5, 6, 8, 9, 10}, slot 0 gets 8 and the pool
		// becomes {5, 6, 9, 10} with length 4.
		int length = originals.length;
		for (int k = 0; k < 5; ++k) {
			final int randIdx = randomInt(length);
			opponentOrder[k] = originals[randIdx];
			for (int l = randIdx; l < originals.length - 1; ++l) {
				originals[l] = originals[l + 1];
			}
			--length;
		}
		this.opponents = new Car[5];
		HexSlot startSlot = this.track.startSlot;
		// Opponents take consecutive grid slots from the start slot, stepping through prev on a
		// reversed track and next otherwise. They stay invisible until tutorial step 6 is
		// confirmed.
		for (int index = 0; index < this.opponents.length; ++index) {
			final byte carIndex = pickCarIndex(opponentOrder[index]);
			this.opponents[index] = new Car();
			this.opponents[index].prepare(carIndex);
			this.opponents[index].road = this.track;
			this.opponents[index].placeOnGrid((byte) 0);
			if (this.track.isReversed()) {
				this.opponents[index].placeAt(startSlot.prev);
				startSlot = startSlot.prev;
			} else {
				this.opponents[index].placeAt(startSlot.next);
				startSlot = startSlot.next;
			}
			this.opponents[index].actor.setVisible(false);
		}
		// HUD panels come from the shared partModels array. release removes these nodes from this
		// scene again.
		this.standingsPanel = RaceGame.getInstance().partModels[0];
		this.timerPanel = RaceGame.getInstance().partModels[13];
		this.speedPanel = RaceGame.getInstance().partModels[4];
		this.rivalPanel = RaceGame.getInstance().partModels[12];
		final String[][] panelLabels = new String[1][1];
		panelLabels[0][0] = RaceGame.getInstance().getResourceString(147);
		this.speedPanel.setLabels(panelLabels, 68);
		// The rival panel is labelled, placed and added only when autoSave is 1, and it starts
		// hidden.
		if (RaceGame.getInstance().autoSave == 1) {
			panelLabels[0][0] = RaceGame.getInstance().getResourceString(166);
			this.rivalPanel.setLabels(panelLabels, 68);
			this.rivalPanel.setVisible(false);
		}
		final DataLoader loader = DataLoader.getInstance();
		Object[][] labelIds = null;
		if (loader.load(resourcePaths[3] + "a00", "cwa")) {
			labelIds = loader.toArray();
			loader.reset();
		}
		// Turns the resource ids read from the "a00" table into strings, keeping the same row and
		// column shape.
		final String[][] standingsLabels = new String[labelIds.length][];
		for (int row = 0; row < standingsLabels.length; ++row) {
			standingsLabels[row] = new String[labelIds[row].length];
			for (int col = 0; col < standingsLabels[row].length; ++col) {
				standingsLabels[row][col] = RaceGame.getInstance().getResourceString((Integer) labelIds[row][col]);
			}
		}
		short[][][] visibility = null;
		if (loader.load(resourcePaths[3] + "vis", "3d")) {
			visibility = loader.threeD;
			loader.reset();
		}
		// Rows whose visibility entry is 0 get a null first label.
		for (int row = 0; row < visibility[0][0].length; ++row) {
			if (visibility[0][0][row] == 0) {
				standingsLabels[row][0] = null;
			}
		}
		this.standingsPanel.setLabels(standingsLabels, 68);
		if (loader.load(resourcePaths[3] + "a01", "cwa")) {
			labelIds = loader.toArray();
			loader.reset();
		}
		// Timer labels are built the same way from the "a01" table.
		final String[][] timerLabels = new String[labelIds.length][];
		for (int row = 0; row < timerLabels.length; ++row) {
			timerLabels[row] = new String[labelIds[row].length];
			for (int col = 0; col < timerLabels[row].length; ++col) {
				timerLabels[row][col] = RaceGame.getInstance().getResourceString((Integer) labelIds[row][col]);
			}
		}
		this.timerPanel.setLabels(timerLabels, 64);
		// Scales detail by graphics level: 0.3, 0.5 or 1.0. It sets the speed panel scale and the
		// far clip distance of both cameras, which is factor × 1000. At level 0 that gives a scale
		// of 0.3 and a far plane of 300.
		float factor = 0.0f;
		if (RaceGame.getInstance().graphicsLevel == 0) {
			factor = 0.3f;
		} else if (RaceGame.getInstance().graphicsLevel == 1) {
			factor = 0.5f;
		} else {
			factor = 1.0f;
		}
		this.speedPanel.position = this.playerCar.getPosition().copy();
		this.speedPanel.scale.set(factor, factor, factor);
		this.speedPanel.updateTransform();
		if (RaceGame.getInstance().autoSave == 1) {
			this.rivalPanel.position = this.playerCar.getPosition().copy();
			this.rivalPanel.position.y += 7.0f;
			this.rivalPanel.direction = this.playerCar.getForward().copy();
			this.rivalPanel.updateTransform();
		}
		(this.chaseCamera = new PlayerCar(this.playerCar)).setPerspective2(60.0f, (float) this.getScreenWidth() / this.getScreenHeight(), 1.0f, factor * 1000.0f);
		(this.orbitCamera = new GameScene((byte) 0)).setPerspective2(60.0f, (float) this.getScreenWidth() / this.getScreenHeight(), 1.0f, factor * 1000.0f);
		// Linear fog (81 is Fog.LINEAR in M3G) runs from 200 out to the same far distance as the
		// cameras. Here it is enabled only when the vibrate option is 1.
		if (RaceGame.getInstance().vibrate == 1) {
			if (this.fog == null) {
				this.fog = new Fog();
			}
			this.fog.setMode(81);
			this.fog.setLinear(200.0f, factor * 1000.0f);
			this.fog.setColor(10092543);
			this.standingsPanel.setFog(this.fog);
		}
		// The tutorial race uses three laps, and lapTimes holds one slot per lap.
		this.playerPosition = 1;
		this.lapCount = 3;
		this.lapTimes = new int[this.lapCount];
		// The orbit camera starts 20 units ahead of the car at height 3, facing the car's forward
		// direction. It is the active camera when the race begins.
		this.orbitCamera.position = this.playerCar.getPosition().add(this.playerCar.getForward().scale(20.0f));
		this.orbitCamera.position.y = 3.0f;
		this.orbitCamera.direction = this.playerCar.getForward().copy();
		this.orbitCamera.updateTransform();
		RaceGame.getInstance().effectLayer.follow(this.playerCar);
		this.addNode(this.chaseCamera);
		this.addNode(this.orbitCamera);
		this.addNode(this.speedPanel);
		this.addNode(this.standingsPanel);
		if (RaceGame.getInstance().autoSave == 1) {
			this.addNode(this.rivalPanel);
		}
		this.playerCar.prepare();
		for (int index = 0; index < 5; ++index) {
			this.opponents[index].prepare();
		}
		this.setChild(this.playerCar);
		world.setActiveCamera(this.orbitCamera.getCamera());
		// State 0 routes update to startCountdown.
		this.setState((byte) 0);
		Actor.resetAnimations();
		this.updateHud(0);
		final ElementGroup widget = this.findWidget("match");
		// Resets the match HUD: gauges 0 to 2 are capped at 100, gu3 at the car's maximum speed,
		// and several indicator sprites are deselected.
		widget.getChild("st9").setRegionOrigin(0, 0);
		((Gauge) widget.getChild("gu0")).maxValue = 100;
		((Gauge) widget.getChild("gu1")).maxValue = 100;
		((Gauge) widget.getChild("gu2")).maxValue = 100;
		((Gauge) widget.getChild("gu3")).maxValue = (int) this.playerCar.getMaxSpeed();
		widget.getChild("st13").selected = false;
		widget.getChild("st14").selected = false;
		widget.getChild("st15").selected = false;
		widget.getChild("st21").setFrame(0, 311);
		widget.getChild("st22").selected = false;
		widget.getChild("st23").selected = false;
		widget.getChild("st24").setFrame(0, 394);
		widget.getChild("st25").selected = false;
		widget.getChild("st26").selected = false;
		this.setSpriteActive("match", true);
		this.stopTimer();
		return true;
	}

	@Override
	public final void update(final int dt) {
		// commitFlags runs before any state handler queries isSet this frame.
		this.commitFlags();
		// Dispatches on the current state: -1 is the hint overlay, 0 is startCountdown, 1 is the
		// tutorial drive, 2 is the post-race coast, 3 is updateCountdown and 8 is the prize
		// reveal. Other codes only update the shared effects.
		switch (this.stateCode) {
			case -1: {
				this.updateRanking(dt);
				break;
			}
			case 0: {
				this.startCountdown(dt);
				this.updateHud(dt);
				break;
			}
			case 1: {
				this.updateTeach(dt);
				this.updateHud(dt);
				break;
			}
			case 2: {
				this.updateRacing(dt);
				this.updateHud(dt);
				break;
			}
			case 3: {
				this.updateCountdown(dt);
				this.updateHud(dt);
				break;
			}
			case 8: {
				this.updateGambleResult(dt);
				break;
			}
		}
		RaceGame.getInstance().effectLayer.update(dt);
		// When braking with sceneType not 0, the effect layer sits (18 − sceneType) units ahead of
		// the car at y = −2.2. For example, sceneType 2 places it 16 units ahead.
		if (this.playerCar.brakingActive && this.chaseCamera.sceneType != 0) {
			RaceGame.getInstance().effectLayer.position = this.playerCar.getPosition().add(this.playerCar.getForward().scale((float)(18 - this.chaseCamera.sceneType)));
			RaceGame.getInstance().effectLayer.position.y = -2.2f;
			RaceGame.getInstance().effectLayer.updatePosition();
		}
		SpriteCache.getInstance().update(dt);
	}

	private void updateTeach(int dt) {
		// stageTimer is not advanced in this method, so this check depends on the value left by
		// earlier states.
		if (this.stageTimer >= 3000) {
			this.findWidget("match").getChild("st23").selected = false;
			this.stageTimer = 0;
			this.showTeachHint();
		}
		// Time accumulates into the highest lap reached so far.
		this.lapTimes[this.lastLapIndex] += dt;
		this.elapsedTime += dt;
		this.track.update();
		for (int i = 0; i < 5; ++i) {
			this.opponents[i].updateControls(dt);
		}
		// Free camera cycling through sceneType 0, 1 and 2 opens only after at least four hints
		// have lowered collisionCount to 1. Images 345 to 350 are requested from SpriteCache
		// first.
		if (this.isSet(128) && this.playerCar.collisionCount <= 1) {
			for (int j = 0; j < 6; ++j) {
				SpriteCache.getInstance().getImage(345 + j);
			}
			this.chaseCamera.setState((byte) ((this.chaseCamera.sceneType + 1) % 3));
		}
		// lapIndex is the number of whole laps in progress. lastLapIndex keeps the maximum seen.
		this.lapIndex = (byte) (this.playerCar.progress / this.track.lapLength);
		if (this.lapIndex > this.lastLapIndex) {
			this.lastLapIndex = this.lapIndex;
		}
		this.playerCar.updateControls(dt);
		this.speedPanel.position = this.playerCar.getPosition().copy();
		this.speedPanel.updateTransform();
		if (RaceGame.getInstance().autoSave == 1) {
			this.rivalPanel.position = this.playerCar.getPosition().copy();
			this.rivalPanel.position.y += 7.0f;
			this.rivalPanel.updateTransform();
			// On a reversed track the rival panel faces opposite to the slot heading.
			if (this.track.isReversed()) {
				this.rivalPanel.direction = this.playerCar.slot.heading.scale(-1.0f);
			} else {
				this.rivalPanel.direction = this.playerCar.slot.heading.copy();
			}
			// ease the panel tilt toward the track's bank value
			if (this.track.bank > 0 && this.tiltAngle < this.track.bank) {
				// With bank 25 and tilt 0, the tilt goes 10, 20, 30 in steps of 10. Once it passes
				// the bank, the later branches step it back by 1 per frame until it reaches 25.
				this.tiltAngle += 10;
			} else if (this.track.bank < 0 && this.tiltAngle > this.track.bank) {
				this.tiltAngle -= 10;
			} else if (this.tiltAngle > this.track.bank) {
				--this.tiltAngle;
			} else if (this.tiltAngle < this.track.bank) {
				++this.tiltAngle;
			}
			this.rivalPanel.setRotation((float) this.tiltAngle);
		}
		this.chaseCamera.update(dt);
		// Progress thresholds trigger the hints for steps 2, 3 and 6. Step 2 first refills boost
		// to 100, so the boost hint always has a full gauge behind it.
		if (this.teachStep == 2 && this.playerCar.progress >= 48) {
			if (this.playerCar.getBoostLevel() < 100) {
				this.playerCar.addBoost(100 - this.playerCar.getBoostLevel());
			}
			this.showTeachHint();
		} else if (this.teachStep == 3 && this.playerCar.progress >= 80) {
			this.showTeachHint();
		} else if (this.teachStep == 6 && this.playerCar.progress >= 83) {
			this.showTeachHint();
		}
		// The player is shown as first throughout the tutorial drive.
		this.playerPosition = 1;
		// Finishing the last lap moves to state 2 and hands control back through controlMode 1. It
		// requests images 318 to 323, which the prize reveal animation uses as frames. The chase
		// camera returns to sceneType 0 if it was at 2.
		if (this.lapIndex == this.lapCount) {
			this.stageTimer = 0;
			for (dt = 0; dt < 6; ++dt) {
				SpriteCache.getInstance().getImage(318 + dt);
			}
			this.setState((byte) 2);
			if (RaceGame.getInstance().autoSave == 1) {
				this.rivalPanel.setVisible(false);
			}
			this.playerCar.controlMode = 1;
			RaceGame.getInstance().effectLayer.reset();
			if (this.chaseCamera.sceneType == 2) {
				this.chaseCamera.setState((byte) 0);
			}
			this.findWidget("match").getChild("st23").selected = true;
			this.findWidget("match").getChild("st23").setFrame(0, 294);
			this.findWidget("match").getChild("st24").setFrame(0, 327);
		} else if (this.isSet(131072)) {
			this.setSpriteActive("teach", false);
			this.setSpriteActive("match", false);
			RaceGame.getInstance().effectLayer.reset();
			RaceGame.getInstance().setState((byte) 10);
		}
	}

	private void updateRacing(int dt) {
		this.track.update();
		for (int i = 0; i < 5; ++i) {
			this.opponents[i].updateControls(dt);
		}
		this.playerCar.updateControls(dt);
		this.speedPanel.position = this.playerCar.getPosition().copy();
		this.speedPanel.updateTransform();
		this.chaseCamera.update(dt);
		// The coast after finishing lasts just over 3000 ms. stageTimer is added after this check,
		// so the first pass after the reset already counts dt.
		if (this.stageTimer > 3000) {
			this.stageTimer = 0;
			this.setState((byte) 4);
			this.setSpriteActive("match", false);
			final ElementGroup widget = this.findWidget("gamble");
			short prizeIndex;
			// The prize is item 21 by default, otherwise taken from a table indexed by carIndex;
			// carIndex 2 gives item 42. Its icon comes from column 8 of toolSprites.
			if (RaceGame.getInstance().options.useDefaultPrize) {
				prizeIndex = 21;
			} else {
				prizeIndex = new short[] {0, 20, 42, 63, 83, 104, 125}[RaceGame.getInstance().options.getCar().carIndex];
			}
			RaceGame.getInstance().options.addItem(prizeIndex);
			widget.getChild("st8").setFrame(0, RaceGame.getInstance().toolSprites[prizeIndex][8]);
			widget.getChild("st9").setText("");
			this.rivalMode = 0;
			widget.getChild("st3").selected = true;
			widget.getChild("st4").selected = true;
			widget.getChild("st5").selected = true;
			widget.getChild("st6").selected = true;
			widget.getChild("bt0").selected = true;
			widget.getChild("bt1").selected = true;
			widget.getChild("bt2").selected = true;
			widget.getChild("st7").selected = false;
			widget.getChild("st8").selected = false;
			widget.getChild("st9").selected = false;
			this.selectButton("gamble", this.rivalMode);
			this.setSpriteActive("gamble", true);
			// State 4 is set and immediately replaced by state 8 in the same call.
			this.setState((byte) 8);
		}
		this.stageTimer += dt;
	}

	public final void updateGambleResult(int dt) {
		this.track.update();
		for (int i = 0; i < 5; ++i) {
			this.opponents[i].updateControls(dt);
		}
		this.playerCar.updateControls(dt);
		this.speedPanel.position = this.playerCar.getPosition().copy();
		this.speedPanel.updateTransform();
		this.chaseCamera.update(dt);
		final ElementGroup widget = this.findWidget("gamble");
		// rivalMode cycles through 0, 1 and 2 with wrap-around. Moving down from 0 gives 2, and
		// moving up from 2 gives 0.
		if (this.isSet(16400)) {
			--this.rivalMode;
			if (this.rivalMode < 0) {
				this.rivalMode = 2;
			}
			this.selectButton("gamble", this.rivalMode);
		} else if (this.isSet(32832)) {
			++this.rivalMode;
			if (this.rivalMode > 2) {
				this.rivalMode = 0;
			}
			this.selectButton("gamble", this.rivalMode);
		} else if (this.isSet(196640)) {
			// The first confirmation hides the choice widgets and starts the reveal through st7. A
			// confirmation after that closes the gamble panel and shows the next hint.
			if (widget.getChild("st7").selected) {
				this.setSpriteActive("gamble", false);
				this.setSpriteActive("match", true);
				this.showTeachHint();
			} else {
				widget.getChild("st3").selected = false;
				widget.getChild("st4").selected = false;
				widget.getChild("st5").selected = false;
				widget.getChild("st6").selected = false;
				widget.getChild("bt0").selected = false;
				widget.getChild("bt1").selected = false;
				widget.getChild("bt2").selected = false;
				widget.getChild("st7").selected = true;
				widget.getChild("st8").selected = false;
				widget.getChild("st9").selected = false;
			}
		}
		// The reveal runs for 600 ms, showing frame 318 + stageTimer/100. At 250 ms that is frame
		// 320. After that, st8 and st9 are shown.
		if (widget.getChild("st7").selected) {
			if (this.stageTimer < 600) {
				widget.getChild("st7").setFrame(0, 318 + this.stageTimer / 100);
				this.stageTimer += dt;
			} else {
				widget.getChild("st8").selected = true;
				widget.getChild("st9").selected = true;
			}
		}
	}

	private void showTeachHint() {
		// The state saved here is restored when the hint is dismissed. Cases 0, 7 and 8 in
		// updateRanking chain straight into another hint or exit instead.
		this.savedState = this.stateCode;
		if (this.playerCar.collisionCount > 0) {
			--this.playerCar.collisionCount;
		}
		final ElementGroup widget = this.findWidget("teach");
		widget.getChild("ta0").color = 12423528;
		widget.getChild("ta0").updateText(this.teachMessages[this.teachStep]);
		widget.getChild("ta0").selected = false;
		// With the timer at 0, st0 starts at x = 240 and st1 at x = −159. updateRanking slides
		// them to 119 and 0 over 1000 ms.
		this.stageTimer = 0;
		widget.getChild("st0").setX((short) (240 - 121 * this.stageTimer / 1000));
		widget.getChild("st1").setX((short) (159 * this.stageTimer / 1000 - 159));
		this.setSpriteActive("teach", true);
		this.setState((byte) (-1));
	}

	private void updateRanking(int dt) {
		// Only the opponents keep driving while a hint is shown. The track, the player car and the
		// camera are not updated.
		for (int i = 0; i < 5; ++i) {
			this.opponents[i].updateControls(dt);
		}
		final ElementGroup widget = this.findWidget("teach");
		// At 500 ms st0 is at 240 − 60 = 180 and st1 at 79 − 159 = −80, using integer division.
		// The timer is capped at 1000, and the text becomes visible at that point.
		widget.getChild("st0").setX((short) (240 - 121 * this.stageTimer / 1000));
		widget.getChild("st1").setX((short) (159 * this.stageTimer / 1000 - 159));
		this.stageTimer += dt;
		if (this.stageTimer > 1000) {
			this.stageTimer = 1000;
			widget.getChild("ta0").selected = true;
		}
		// Each step waits for its own key set. Steps 0 and 7 chain straight into the next hint,
		// while steps 1, 2 and 6 resume the saved state.
		switch (this.teachStep) {
			case 0: {
				if (this.isSet(65568)) {
					++this.teachStep;
					this.setSpriteActive("teach", false);
					this.setState(this.savedState);
					this.showTeachHint();
					break;
				}
				break;
			}
			case 1: {
				if (this.isSet(49232)) {
					++this.teachStep;
					this.setSpriteActive("teach", false);
					this.setState(this.savedState);
					break;
				}
				break;
			}
			case 2: {
				if (this.isSet(4100)) {
					++this.teachStep;
					this.setSpriteActive("teach", false);
					this.setState(this.savedState);
					break;
				}
				break;
			}
			case 3:
			case 4:
			// Steps 3 to 5 each switch the camera once. The hint chain continues until sceneType
			// reads 0 again, which lets the driving resume.
			case 5: {
				if (this.isSet(128)) {
					this.setSpriteActive("teach", false);
					this.chaseCamera.setState((byte) ((this.chaseCamera.sceneType + 1) % 3));
					if (this.chaseCamera.sceneType == 0) {
						++this.teachStep;
						this.setState(this.savedState);
					} else {
						++this.teachStep;
						this.setState(this.savedState);
						this.showTeachHint();
					}
					break;
				}
				break;
			}
			case 6: {
				// Confirming step 6 reveals the opponents that have been driving hidden since
				// loadData.
				if (this.isSet(196640)) {
					for (int j = 0; j < this.opponents.length; ++j) {
						this.opponents[j].actor.setVisible(true);
					}
					++this.teachStep;
					this.setSpriteActive("teach", false);
					this.setState(this.savedState);
					break;
				}
				break;
			}
			case 7: {
				if (this.isSet(196640)) {
					++this.teachStep;
					this.setSpriteActive("teach", false);
					this.showTeachHint();
					break;
				}
				break;
			}
			case 8: {
				// The last hint ends the tutorial by hiding both panels and switching the game to
				// state 10.
				if (this.isSet(196640)) {
					this.setSpriteActive("teach", false);
					this.setSpriteActive("match", false);
					RaceGame.getInstance().setState((byte) 10);
					break;
				}
				break;
			}
		}
	}
}
