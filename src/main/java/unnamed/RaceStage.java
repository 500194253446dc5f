package unnamed;

import javax.microedition.m3g.Fog;

public final class RaceStage extends BaseScreen2 {
	private String[] teachMessages;
	private byte savedState;
	private byte teachStep;

	public RaceStage() {
		this.teachMessages = new String[]{"欢迎来到极速天堂，现在让我们开始这段激情之旅吧。",
		                                  "赛车会自动行驶，您只需按%cr4/6键%c控制方向。", "您的氮气槽已满一格，按%cr2键%c可使用氮气，车速会急速提升。按%cr2键%c继续。",
		                                  "按%cr7键%c可切换视角，按%cr7键%c继续；", "现在是车前视角，按%cr7键%c继续；", "现在是车内视角，按%cr7键%c继续；",
		                                  "教学结束，现在就请您完成本次比赛吧，目标第一名哟，加油。", "获得冠军，将有一次抽奖机会，运气好就能获得价格昂贵的零部件。",
		                                  "%cr注意哦，杯赛的名次是根据分站赛的最低名次计算的。%c"};
	}

	@Override
	public final void releaseResources() {
		if (this.chaseCamera != null) {
			this.removeFromScene(this.chaseCamera);
			this.chaseCamera.releaseResources();
			this.chaseCamera = null;
		}
		if (this.orbitCamera != null) {
			this.removeFromScene(this.orbitCamera);
			this.orbitCamera.releaseResources();
			this.orbitCamera = null;
		}
		if (this.playerCar != null) {
			this.playerCar.node.up.set(0.0f, 0.0f, 1.0f);
			this.playerCar.node.position.set(0.0f, 0.0f, 0.0f);
			this.playerCar.node.refresh();
			this.playerCar.speed = 0.0f;
			this.playerCar.tutorialStep = 0;
			this.playerCar.node.setVisible(true);
			this.playerCar.resetPhysics();
			this.playerCar.setControllable(false);
			this.playerCar.clearInput();
			this.playerCar.active = false;
			this.playerCar = null;
		}
		if (this.opponents != null) {
			for (int i = 0; i < 5; ++i) {
				this.opponents[i].node.up.set(0.0f, 0.0f, 1.0f);
				this.opponents[i].node.position.set(0.0f, 0.0f, 0.0f);
				this.opponents[i].node.refresh();
				this.opponents[i].speed = 0.0f;
				this.opponents[i].node.setVisible(true);
				this.opponents[i].resetPhysics();
				this.opponents[i].setControllable(false);
				this.opponents[i].clearInput();
				this.opponents[i].refreshView();
				this.opponents[i] = null;
			}
		}
		if (this.track != null) {
			this.track.releaseSlots();
			this.track = null;
		}
		this.removeFromScene(this.standingsPanel);
		this.removeFromScene(this.speedPanel);
		this.standingsPanel = null;
		this.timerPanel = null;
		this.speedPanel = null;
		this.teachMessages = null;
	}

	public final boolean loadRace(final byte[] array) {
		this.resetRace();
		(this.track = new RoadSegment()).init((byte) 0, (byte) 0, (byte) 0, (short) 0, (short) 27);
		(this.playerCar = Game.getInstance().options.getCarModel()).setState((byte) 0);
		this.playerCar.track = this.track;
		this.playerCar.setNitro(-100.0f);
		this.track.owner = this.playerCar;
		this.playerCar.setStartSlot(this.track.startSlot);
		this.playerCar.node.up = this.track.startPose;
		this.playerCar.node.clearPose();
		this.playerCar.setPosition(this.track.startX, this.track.startZ);
		this.playerCar.setLane((byte) 0);
		this.playerCar.lane = 0;
		this.playerCar.setControllable(true);
		this.playerCar.tutorialStep = 5;
		Game.getInstance().effectLayer.init((byte) 0, -1, true);
		// collect the car ids the player is not driving
		final int[] originals = new int[5];
		int i = 0;
		for (int j = 0; j < 6; ++j) {
			if (Game.getInstance().options.getCarModel().grid != j + 5) {
				originals[i] = j + 5;
				++i;
			}
		}
		// shuffle them into a random opponent order
		final int[] array2 = new int[5];
		int length = originals.length;
		for (int k = 0; k < 5; ++k) {
			final int n = randomIndex(length);
			array2[k] = originals[n];
			for (int l = n; l < originals.length - 1; ++l) {
				originals[l] = originals[l + 1];
			}
			--length;
		}
		this.opponents = new CarModel[5];
		HexSlot startSlot = this.track.startSlot;
		for (int n2 = 0; n2 < this.opponents.length; ++n2) {
			final byte trackEntry = findTrackEntry(array2[n2]);
			this.opponents[n2] = new CarModel();
			this.opponents[n2].setSetup(trackEntry);
			this.opponents[n2].track = this.track;
			this.opponents[n2].setState((byte) 0);
			if (this.track.isReversed()) {
				this.opponents[n2].setSlot(startSlot.prev);
				startSlot = startSlot.prev;
			} else {
				this.opponents[n2].setSlot(startSlot.next);
				startSlot = startSlot.next;
			}
			this.opponents[n2].node.setVisible(false);
		}
		this.standingsPanel = Game.getInstance().partModels[0];
		this.timerPanel = Game.getInstance().partModels[13];
		this.speedPanel = Game.getInstance().partModels[4];
		this.rivalPanel = Game.getInstance().partModels[12];
		final String[][] array3 = new String[1][1];
		array3[0][0] = Game.getInstance().getResourceString(147);
		this.speedPanel.setTable(array3, 68);
		if (Game.getInstance().autoSave == 1) {
			array3[0][0] = Game.getInstance().getResourceString(166);
			this.rivalPanel.setTable(array3, 68);
			this.rivalPanel.setVisible(false);
		}
		final DataLoader instance = DataLoader.getInstance();
		Object[][] array4 = (Object[][]) null;
		if (instance.load(unnamed.BaseScreen2.prefixes[3] + "a00", "cwa")) {
			array4 = instance.toArray();
			instance.reset();
		}
		final String[][] array6 = new String[array4.length][];
		for (int n3 = 0; n3 < array6.length; ++n3) {
			array6[n3] = new String[array4[n3].length];
			for (int n4 = 0; n4 < array6[n3].length; ++n4) {
				array6[n3][n4] = Game.getInstance().getResourceString((Integer) array4[n3][n4]);
			}
		}
		short[][][] array7 = (short[][][]) null;
		if (instance.load(unnamed.BaseScreen2.prefixes[3] + "vis", "3d")) {
			array7 = instance.threeD;
			instance.reset();
		}
		for (int n5 = 0; n5 < array7[0][0].length; ++n5) {
			if (array7[0][0][n5] == 0) {
				array6[n5][0] = null;
			}
		}
		this.standingsPanel.setTable(array6, 68);
		if (instance.load(unnamed.BaseScreen2.prefixes[3] + "a01", "cwa")) {
			array4 = instance.toArray();
			instance.reset();
		}
		final String[][] array10 = new String[array4.length][];
		for (int n6 = 0; n6 < array10.length; ++n6) {
			array10[n6] = new String[array4[n6].length];
			for (int n7 = 0; n7 < array10[n6].length; ++n7) {
				array10[n6][n7] = Game.getInstance().getResourceString((Integer) array4[n6][n7]);
			}
		}
		this.timerPanel.setTable(array10, 64);
		float num = 0.0f;
		if (Game.getInstance().graphicsLevel == 0) {
			num = 0.3f;
		} else if (Game.getInstance().graphicsLevel == 1) {
			num = 0.5f;
		} else {
			num = 1.0f;
		}
		this.speedPanel.transform = this.playerCar.getTransform().copy();
		this.speedPanel.scale.set(num, num, num);
		this.speedPanel.refresh();
		if (Game.getInstance().autoSave == 1) {
			this.rivalPanel.transform = this.playerCar.getTransform().copy();
			this.rivalPanel.transform.offsetY += 7.0f;
			this.rivalPanel.direction = this.playerCar.getDirection().copy();
			this.rivalPanel.refresh();
		}
		(this.chaseCamera = new CameraRig(this.playerCar)).setProjection(60.0f, (float) this.getWidth() / this.getHeight(), 1.0f, num * 1000.0f);
		(this.orbitCamera = new FreeCamera((byte) 0)).setProjection(60.0f, (float) this.getWidth() / this.getHeight(), 1.0f, num * 1000.0f);
		if (Game.getInstance().vibrate == 1) {
			if (BaseScreen2.fog == null) {
				BaseScreen2.fog = new Fog();
			}
			BaseScreen2.fog.setMode(81);
			BaseScreen2.fog.setLinear(200.0f, num * 1000.0f);
			BaseScreen2.fog.setColor(10092543);
			this.standingsPanel.setFog(BaseScreen2.fog);
		}
		this.playerPosition = 1;
		this.lapCount = 3;
		this.lapTimes = new int[this.lapCount];
		this.orbitCamera.transform = this.playerCar.getTransform().translated(this.playerCar.getDirection().scale(20.0f));
		this.orbitCamera.transform.offsetY = 3.0f;
		this.orbitCamera.direction = this.playerCar.getDirection().copy();
		this.orbitCamera.refresh();
		Game.getInstance().effectLayer.addTarget(this.playerCar);
		this.addToScene((SceneObject) this.chaseCamera);
		this.addToScene((SceneObject) this.orbitCamera);
		this.addToScene(this.speedPanel);
		this.addToScene(this.standingsPanel);
		if (Game.getInstance().autoSave == 1) {
			this.addToScene(this.rivalPanel);
		}
		this.playerCar.init();
		for (int n8 = 0; n8 < 5; ++n8) {
			this.opponents[n8].init();
		}
		this.addToScene(this.playerCar);
		BaseScreen2.world.setActiveCamera(this.orbitCamera.getCamera());
		this.setState((byte) 0);
		BaseScreen2.tier.open();
		this.updateMatchUi(0);
		final UiNode widget = this.findWidget("match");
		widget.findWidget("st9").setPosition(0, 0);
		((Widget) widget.findWidget("gu0")).value = 100;
		((Widget) widget.findWidget("gu1")).value = 100;
		((Widget) widget.findWidget("gu2")).value = 100;
		((Widget) widget.findWidget("gu3")).value = this.playerCar.getWonItemId();
		widget.findWidget("st13").visible = false;
		widget.findWidget("st14").visible = false;
		widget.findWidget("st15").visible = false;
		widget.findWidget("st21").setFrame(0, 311);
		widget.findWidget("st22").visible = false;
		widget.findWidget("st23").visible = false;
		widget.findWidget("st24").setFrame(0, 394);
		widget.findWidget("st25").visible = false;
		widget.findWidget("st26").visible = false;
		this.setWidgetVisible("match", true);
		this.showMatchPanel();
		return true;
	}

	@Override
	public final void updateByState(final int n) {
		this.beginUpdate();
		switch (this.raceState) {
			case -1: {
				this.updateRanking(n);
				break;
			}
			case 0: {
				this.updateCountdown(n);
				this.updateMatchUi(n);
				break;
			}
			case 1: {
				this.updateTeach(n);
				this.updateMatchUi(n);
				break;
			}
			case 2: {
				this.updateRacing(n);
				this.updateMatchUi(n);
				break;
			}
			case 3: {
				this.updateDriving(n);
				this.updateMatchUi(n);
				break;
			}
			case 8: {
				this.updateGambleResult(n);
				break;
			}
		}
		Game.getInstance().effectLayer.advance(n);
		if (this.playerCar.gravity && this.chaseCamera.mode != 0) {
			Game.getInstance().effectLayer.transform = this.playerCar.getTransform().translated(this.playerCar.getDirection().scale((float)(18 - this.chaseCamera.mode)));
			Game.getInstance().effectLayer.transform.offsetY = -2.2f;
			Game.getInstance().effectLayer.refresh();
		}
		SpriteCache.getInstance().update(n);
	}

	private void updateTeach(int state) {
		if (this.stateTime >= 3000) {
			this.findWidget("match").findWidget("st23").visible = false;
			this.stateTime = 0;
			this.showTeachHint();
		}
		this.lapTimes[this.lastLapIndex] += state;
		this.elapsedTime += state;
		this.track.tickSlots();
		for (int i = 0; i < 5; ++i) {
			this.opponents[i].updateCar(state);
		}
		if (this.isKeyDown(128) && this.playerCar.tutorialStep <= 1) {
			for (int j = 0; j < 6; ++j) {
				SpriteCache.getInstance().getImage(345 + j);
			}
			this.chaseCamera.setMode((byte) ((this.chaseCamera.mode + 1) % 3));
		}
		this.lapIndex = (byte) (this.playerCar.lapProgress / this.track.lapLength);
		if (this.lapIndex > this.lastLapIndex) {
			this.lastLapIndex = this.lapIndex;
		}
		this.playerCar.updateCar(state);
		this.speedPanel.transform = this.playerCar.getTransform().copy();
		this.speedPanel.applyTransform();
		if (Game.getInstance().autoSave == 1) {
			this.rivalPanel.transform = this.playerCar.getTransform().copy();
			this.rivalPanel.transform.offsetY += 7.0f;
			this.rivalPanel.applyTransform();
			if (this.track.isReversed()) {
				this.rivalPanel.direction = this.playerCar.currentSlot.tail.scale(-1.0f);
			} else {
				this.rivalPanel.direction = this.playerCar.currentSlot.tail.copy();
			}
			// ease the panel tilt toward the track's bank value
			if (this.track.mode >= 0 && this.tiltAngle < this.track.mode) {
				this.tiltAngle += 10;
			} else if (this.track.mode <= 0 && this.tiltAngle > this.track.mode) {
				this.tiltAngle -= 10;
			} else if (this.tiltAngle > this.track.mode) {
				--this.tiltAngle;
			} else if (this.tiltAngle < this.track.mode) {
				++this.tiltAngle;
			}
			this.rivalPanel.setRotation((float) this.tiltAngle);
		}
		this.chaseCamera.tick(state);
		if (this.teachStep == 2 && this.playerCar.lapProgress >= 48) {
			if (this.playerCar.getNitro() < 100) {
				this.playerCar.setNitro(100 - this.playerCar.getNitro());
			}
			this.showTeachHint();
		} else if (this.teachStep == 3 && this.playerCar.lapProgress >= 80) {
			this.showTeachHint();
		} else if (this.teachStep == 6 && this.playerCar.lapProgress >= 83) {
			this.showTeachHint();
		}
		this.playerPosition = 1;
		if (this.lapIndex == this.lapCount) {
			this.stateTime = 0;
			for (state = 0; state < 6; ++state) {
				SpriteCache.getInstance().getImage(318 + state);
			}
			this.setState((byte) 2);
			if (Game.getInstance().autoSave == 1) {
				this.rivalPanel.setVisible(false);
			}
			this.playerCar.startLap = 1;
			Game.getInstance().effectLayer.clear();
			if (this.chaseCamera.mode == 2) {
				this.chaseCamera.setMode((byte) 0);
			}
			this.findWidget("match").findWidget("st23").visible = true;
			this.findWidget("match").findWidget("st23").setFrame(0, 294);
			this.findWidget("match").findWidget("st24").setFrame(0, 327);
		} else if (this.isKeyDown(131072)) {
			this.setWidgetVisible("teach", false);
			this.setWidgetVisible("match", false);
			Game.getInstance().effectLayer.clear();
			Game.getInstance().setState((byte) 10);
		}
	}

	private void updateRacing(int state) {
		this.track.tickSlots();
		for (int i = 0; i < 5; ++i) {
			this.opponents[i].updateCar(state);
		}
		this.playerCar.updateCar(state);
		this.speedPanel.transform = this.playerCar.getTransform().copy();
		this.speedPanel.refresh();
		this.chaseCamera.tick(state);
		if (this.stateTime > 3000) {
			this.stateTime = 0;
			this.setState((byte) 4);
			this.setWidgetVisible("match", false);
			final UiNode widget = this.findWidget("gamble");
			short prizeIndex;
			if (Game.getInstance().options.useDefaultPrize) {
				prizeIndex = 21;
			} else {
				prizeIndex = new short[] {0, 20, 42, 63, 83, 104, 125}[Game.getInstance().options.getCarModel().carClass];
			}
			Game.getInstance().options.setIndex(prizeIndex);
			widget.findWidget("st8").setFrame(0, Game.getInstance().toolSprites[prizeIndex][8]);
			widget.findWidget("st9").setText("");
			this.rivalMode = 0;
			widget.findWidget("st3").visible = true;
			widget.findWidget("st4").visible = true;
			widget.findWidget("st5").visible = true;
			widget.findWidget("st6").visible = true;
			widget.findWidget("bt0").visible = true;
			widget.findWidget("bt1").visible = true;
			widget.findWidget("bt2").visible = true;
			widget.findWidget("st7").visible = false;
			widget.findWidget("st8").visible = false;
			widget.findWidget("st9").visible = false;
			this.setWidgetFocus("gamble", this.rivalMode);
			this.setWidgetVisible("gamble", true);
			this.setState((byte) 8);
		}
		this.stateTime += state;
	}

	public final void updateGambleResult(int rivalMode) {
		this.track.tickSlots();
		for (int i = 0; i < 5; ++i) {
			this.opponents[i].updateCar(rivalMode);
		}
		this.playerCar.updateCar(rivalMode);
		this.speedPanel.transform = this.playerCar.getTransform().copy();
		this.speedPanel.refresh();
		this.chaseCamera.tick(rivalMode);
		final UiNode widget = this.findWidget("gamble");
		if (this.isKeyDown(16400)) {
			--this.rivalMode;
			if (this.rivalMode < 0) {
				this.rivalMode = 2;
			}
			this.setWidgetFocus("gamble", this.rivalMode);
		} else if (this.isKeyDown(32832)) {
			++this.rivalMode;
			if (this.rivalMode > 2) {
				this.rivalMode = 0;
			}
			this.setWidgetFocus("gamble", this.rivalMode);
		} else if (this.isKeyDown(196640)) {
			if (widget.findWidget("st7").visible) {
				this.setWidgetVisible("gamble", false);
				this.setWidgetVisible("match", true);
				this.showTeachHint();
			} else {
				widget.findWidget("st3").visible = false;
				widget.findWidget("st4").visible = false;
				widget.findWidget("st5").visible = false;
				widget.findWidget("st6").visible = false;
				widget.findWidget("bt0").visible = false;
				widget.findWidget("bt1").visible = false;
				widget.findWidget("bt2").visible = false;
				widget.findWidget("st7").visible = true;
				widget.findWidget("st8").visible = false;
				widget.findWidget("st9").visible = false;
			}
		}
		if (widget.findWidget("st7").visible) {
			if (this.stateTime < 600) {
				widget.findWidget("st7").setFrame(0, 318 + this.stateTime / 100);
				this.stateTime += rivalMode;
			} else {
				widget.findWidget("st8").visible = true;
				widget.findWidget("st9").visible = true;
			}
		}
	}

	private void showTeachHint() {
		this.savedState = this.raceState;
		if (this.playerCar.tutorialStep > 0) {
			final CarModel playerCar = this.playerCar;
			--playerCar.tutorialStep;
		}
		final UiNode widget = this.findWidget("teach");
		widget.findWidget("ta0").color = 12423528;
		widget.findWidget("ta0").setMessage(this.teachMessages[this.teachStep]);
		widget.findWidget("ta0").visible = false;
		this.stateTime = 0;
		widget.findWidget("st0").setWidth((short) (240 - 121 * this.stateTime / 1000));
		widget.findWidget("st1").setWidth((short) (159 * this.stateTime / 1000 - 159));
		this.setWidgetVisible("teach", true);
		this.setState((byte) (-1));
	}

	private void updateRanking(int n) {
		for (int i = 0; i < 5; ++i) {
			this.opponents[i].updateCar(n);
		}
		final UiNode widget = this.findWidget("teach");
		widget.findWidget("st0").setWidth((short) (240 - 121 * this.stateTime / 1000));
		widget.findWidget("st1").setWidth((short) (159 * this.stateTime / 1000 - 159));
		this.stateTime += n;
		if (this.stateTime > 1000) {
			this.stateTime = 1000;
			widget.findWidget("ta0").visible = true;
		}
		switch (this.teachStep) {
			case 0: {
				if (this.isKeyDown(65568)) {
					++this.teachStep;
					this.setWidgetVisible("teach", false);
					this.setState(this.savedState);
					this.showTeachHint();
					break;
				}
				break;
			}
			case 1: {
				if (this.isKeyDown(49232)) {
					++this.teachStep;
					this.setWidgetVisible("teach", false);
					this.setState(this.savedState);
					break;
				}
				break;
			}
			case 2: {
				if (this.isKeyDown(4100)) {
					++this.teachStep;
					this.setWidgetVisible("teach", false);
					this.setState(this.savedState);
					break;
				}
				break;
			}
			case 3:
			case 4:
			case 5: {
				if (this.isKeyDown(128)) {
					this.setWidgetVisible("teach", false);
					this.chaseCamera.setMode((byte) ((this.chaseCamera.mode + 1) % 3));
					if (this.chaseCamera.mode == 0) {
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
				if (this.isKeyDown(196640)) {
					for (int j = 0; j < this.opponents.length; ++j) {
						this.opponents[j].node.setVisible(true);
					}
					++this.teachStep;
					this.setWidgetVisible("teach", false);
					this.setState(this.savedState);
					break;
				}
				break;
			}
			case 7: {
				if (this.isKeyDown(196640)) {
					++this.teachStep;
					this.setWidgetVisible("teach", false);
					this.showTeachHint();
					break;
				}
				break;
			}
			case 8: {
				if (this.isKeyDown(196640)) {
					this.setWidgetVisible("teach", false);
					this.setWidgetVisible("match", false);
					Game.getInstance().setState((byte) 10);
					break;
				}
				break;
			}
		}
	}
}
