package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Fog;
import javax.microedition.m3g.Transform;

public class RaceScene extends GameCanvas{
    public ChaseCamera chaseCamera;
    public CameraRig orbitCamera;
    public CarModel2 playerCar;
    public CarModel[] opponents;
    public RoadSegment track;
    public Actor standingsPanel;
    public Actor timerPanel;
    public Actor speedPanel;
    public Actor rivalPanel;
    public Fog fog;

    public byte tiltAngle;
    public int[] lapTimes;
    public int elapsedTime;
    public byte lapCount;
    public byte lapIndex;
    public byte lastLapIndex;
    public byte playerPosition;
    public byte rivalMode;
    public int stageTimer;
    public byte raceType;
    public byte trackIndex;
    public byte tier;
    public byte carVariant;
    public byte colorIndex;
    public byte gearIndex;
    public byte opponentCount;
    public short[][] standings;
    public short minimapX, minimapY;
    public int hudY;
    public int prizeMoney;
    private byte cameraPhase = 0;
    private byte finishPhase;
    private boolean prizeAwarded;
    private int prizeStep;

    public short wonItemId;
    private Image emblemImage;
    private Image[] podiumImages;
    private int[][] confettiParticles;

    private boolean configChanged;

    public void releaseResources() {
        if(chaseCamera != null) {
            detach(chaseCamera);
            chaseCamera.dispose();
            chaseCamera = null;
        }
        if(orbitCamera != null) {
            detach(orbitCamera);
            orbitCamera.dispose();
            orbitCamera = null;
        }

        if(playerCar != null) {
            playerCar.body.direction.set(0.0f, 0.0f, 1.0f);
            playerCar.body.position.set(0.0f, 0.0f, 0.0f);
            playerCar.body.updateTransform();
            playerCar.speed = 0.0f;
            playerCar.drifting = false;
            playerCar.resetPhysics();
            playerCar.setLocked(false);
            playerCar.setControlled(false);
            playerCar.stop();
            playerCar = null;
        }
        if(opponents != null) {
            for(int i = 0; i < opponentCount; i++) {
                opponents[i].body.direction.set(0.0f, 0.0f, 1.0f);
                opponents[i].body.position.set(0.0f, 0.0f, 0.0f);
                opponents[i].body.updateTransform();
                opponents[i].speed = 0.0f;
                opponents[i].resetPhysics();
                opponents[i].setLocked(false);
                opponents[i].stop();
                opponents[i].release();

                opponents[i] = null;
            }
        }

        if(track != null) {
            track.dispose();
            track = null;
        }

        detach(standingsPanel);
        detach(timerPanel);
        detach(speedPanel);
        detach(rivalPanel);

        standingsPanel = null;
        timerPanel = null;
        speedPanel = null;
        podiumImages = null;
        emblemImage = null;
        if(RaceGame.smallModelSet) {
            SpriteCache.getInstance().clearImages();
            SpriteCache.getInstance().clearBuffers();
            UnlockManager.reset();
        }
    }

    public boolean loadRace(byte[] raceData) {
        beginLoad();

        raceType = raceData[0];
        trackIndex = raceData[1];
        tier = raceData[2];
        carVariant = raceData[3];
        colorIndex = raceData[4];
        gearIndex = raceData[5];
        lapCount = raceData[6];
        opponentCount = raceData[7];

        track = new RoadSegment();
        track.load(trackIndex, carVariant, colorIndex, (short)raceData[8], (short)raceData[9]);
        playerCar = RaceGame.getInstance().options.getCar();
        playerCar.setLevel(gearIndex);
        playerCar.track = track;
        track.player = playerCar;
        playerCar.setSlot(track.startSlot);
        playerCar.body.direction = track.startDirection;
        playerCar.body.alignToDirection();
        playerCar.setRoute(track.path, track.pathLength);
        playerCar.setDriveState((byte)0);
        playerCar.status = 0;
        playerCar.setLocked(true);
        // opponent classes 5..10, leaving out the player's own class
        int[] opponentPool = new int[5];
        int poolCapacity = 0;
        for(int i = 0; i < 6; i++) {
            if(RaceGame.getInstance().options.getCar().carClass != i + 5) {
                opponentPool[poolCapacity] = i + 5;
                poolCapacity++;
            }
        }
        // draw classes from the pool without repetition
        int[] bagIndex = new int[opponentCount];
        int available = opponentPool.length;
        for(int i = 0; i < opponentCount; i++) {
            int randIdx = random(available);
            bagIndex[i] = opponentPool[randIdx];

            for(int j = randIdx; j < opponentPool.length - 1; j++) {
                opponentPool[j] = opponentPool[j + 1];
            }
            available--;
        }

        opponents = new CarModel[opponentCount];
        HexSlot startSlot = track.startSlot;
        for(int i = 0; i < opponents.length; i++) {
            byte carIndex = pickCarIndex(bagIndex[i]);
            opponents[i] = new CarModel();
            opponents[i].setModel(carIndex);
            opponents[i].track = track;
            opponents[i].setLevel(gearIndex);
            if(track.isReversed()) {
                opponents[i].placeAt(startSlot.next);
                startSlot = startSlot.next;
            } else {
                opponents[i].placeAt(startSlot.previous);
                startSlot = startSlot.previous;
            }
        }

        RaceGame.getInstance().effectLayer.setEffect((byte)0, -1, true);

        standings = new short[opponentCount + 1][2];
        for(int i = 0; i < opponentCount; i++) {
            standings[i][0] = (short)opponents[opponentCount - 1 - i].modelId;
            standings[i][1] = opponents[opponentCount - 1 - i].progress;
        }
        standings[opponentCount][0] = (short)playerCar.modelId;
        standings[opponentCount][1] = playerCar.progress;

        standingsPanel = RaceGame.getInstance().partModels[trackIndex];
        timerPanel = RaceGame.getInstance().partModels[trackIndex + 13];
        speedPanel = RaceGame.getInstance().partModels[4];
        this.rivalPanel = RaceGame.getInstance().partModels[12];

        String[][] _uitexts;

        (_uitexts = new String[1][1])[0][0] = RaceGame.getInstance().getResourceString(trackIndex + 147);
        speedPanel.setLabels(_uitexts, 68);
        if(RaceGame.getInstance().autoSave == 1) {
            _uitexts[0][0] = RaceGame.getInstance().getResourceString(166);
            this.rivalPanel.setLabels(_uitexts, 68);
            this.rivalPanel.setVisible(false);
        }
        DataLoader loader = DataLoader.getInstance();
        Object[][] labels = null;
        if(loader.open(resourcePaths[3] + "a" + trackIndex + "0", "cwa")) {
            labels = loader.readTable();
            loader.close();
        }
        String[][] standingsPices = new String[labels.length][];
        for(int i = 0; i < standingsPices.length; i++) {
            standingsPices[i] = new String[labels[i].length];

            for(int j = 0; j < standingsPices[i].length; j++) {
                standingsPices[i][j] = RaceGame.getInstance().getResourceString((Integer)labels[i][j]);
            }
        }

        short[][][] visibility = null;
        if(loader.open(resourcePaths[3] + "vis", "3d")) {
            visibility = loader.threeD;
            loader.close();
        }
        for(int i = 0; i < visibility[trackIndex][carVariant].length; i++) {
            if(visibility[trackIndex][carVariant][i] == 0) {
                standingsPices[i][0] = null;
            }
        }

        standingsPanel.setLabels(standingsPices, 68);

        if(loader.open(resourcePaths[3] + "a" + trackIndex + "1", "cwa")) {
            labels = loader.readTable();
            loader.close();
        }
        String[][] timerPices;
        timerPices = new String[labels.length][];
        for(int i = 0; i < timerPices.length; i++) {
            timerPices[i] = new String[labels[i].length];

            for(int j = 0; j < timerPices[i].length; j++) {
                timerPices[i][j] = RaceGame.getInstance().getResourceString((Integer)labels[i][j]);
            }
        }

        timerPanel.setLabels(timerPices, 64);

        float factor;
        if(RaceGame.getInstance().graphicsLevel == 0) {
            factor = 0.3f;
        } else if(RaceGame.getInstance().graphicsLevel == 1) {
            factor = 0.5f;
        } else {
            factor = 1.0f;
        }

        speedPanel.position = playerCar.getPosition().copy();
        speedPanel.scale.set(factor, factor, factor);
        speedPanel.updateTransform();

        if(RaceGame.getInstance().autoSave == 1) {
            this.rivalPanel.position = playerCar.getPosition().copy();
            this.rivalPanel.position.y += 7.0f;
            this.rivalPanel.direction = playerCar.getDirection().copy();
            this.rivalPanel.updateTransform();
        }

        chaseCamera = new ChaseCamera(playerCar);
        chaseCamera.setPerspective(60.0f, (float)screenWidth()/screenHeight(), 1.0f, 1000.0f * factor);
        orbitCamera = new CameraRig((byte)0);
        orbitCamera.setPerspective(60.0f, (float)screenWidth()/screenHeight(), 1.0f, 1000.0f * factor);
        if(RaceGame.getInstance().vibrate == 1) {
            if(fog == null) {
                fog = new Fog();
            }

            int _fog = random(2);
            fog.setMode(Fog.LINEAR);
            fog.setLinear(200.0f, 1000.0f * factor);

            if(trackIndex == 0) {
                if(_fog == 1) {
                    fog.setColor(10092543);
                    standingsPanel.setFog(fog);
                } else {
                    standingsPanel.setFog(null);
                }
            } else if(trackIndex == 1) {
                if(_fog == 1) {
                    fog.setColor(16750848);
                    standingsPanel.setFog(fog);
                } else {
                    standingsPanel.setFog(null);
                }
            } else if(trackIndex == 3) {
                if(_fog == 1) {
                    fog.setColor(102);
                    standingsPanel.setFog(fog);
                } else {
                    standingsPanel.setFog(null);
                }
            }
        }

        playerPosition = (byte)(opponentCount + 1);
        lapTimes = new int[lapCount];

        orbitCamera.position = playerCar.getPosition().add(playerCar.getDirection().scale(20.0f));
        orbitCamera.position.y = 3.0f;
        orbitCamera.direction = playerCar.getDirection().copy();
        orbitCamera.updateTransform();

        RaceGame.getInstance().effectLayer.follow(playerCar);
        attach((RenderItem) chaseCamera);
        attach((RenderItem)orbitCamera);
        attach(speedPanel);
        attach(standingsPanel);
        if(RaceGame.getInstance().autoSave == 1) {
            attach(this.rivalPanel);
        }

        playerCar.prepare();
        for(int i = 0; i < opponentCount; i++) {
            opponents[i].prepare();
        }

        attach(playerCar);
        world.setActiveCamera(orbitCamera.getCamera());
        setState((byte) 0);
        Actor.resetAnimations();

        updateHud(0);
        initMatchHud();
        finishLoad();
        return true;
    }

    public void initMatchHud() {
        UiNode match = getPanel("match");
        match.node("st9").setOffset(16 * opponentCount, 0);
        ((ProgressBar)match.node("gu0")).max = 100;
        ((ProgressBar)match.node("gu1")).max = 100;
        ((ProgressBar)match.node("gu2")).max = 100;
        ((ProgressBar)match.node("gu3")).max = playerCar.getMaxSpeed();
        match.node("st13").visible = false;
        match.node("st14").visible = false;
        match.node("st15").visible = false;
        hudY = 311 - (trackIndex * 3 + carVariant);
        match.node("st21").setImage(0, hudY);
        match.node("st22").visible = false;
        match.node("st23").visible = false;
        match.node("st24").setImage(0, 326);
        if(RaceGame.getInstance().mode == 1) {
            match.node("st25").visible = true;
            match.node("st26").visible = true;
        } else {
            match.node("st25").visible = false;
            match.node("st26").visible = false;
        }

        showPanel("match", true);
    }

    public final void renderScene(Graphics graphics) {
        try {
            g3d.render(world);
            Transform cameraTransform = new Transform();
            timerPanel.node.getCompositeTransform(cameraTransform);
            g3d.render(timerPanel.node, cameraTransform);
            RaceGame.getInstance().effectLayer.node.getCompositeTransform(cameraTransform);
            g3d.render(RaceGame.getInstance().effectLayer.node, cameraTransform);
        } catch (Exception e) {
            return;
        } finally {
            g3d.releaseTarget();
        }
    }

    public void paintOverlay(Graphics graphics) {
        paintBackground(graphics);
        paintPanels(graphics);
        renderScene(graphics);
        paintForeground(graphics);

        if(state == 1 && chaseCamera.mode != 2) {
            graphics.setColor(16711680);
            graphics.fillRect(186 + minimapX, minimapY + 50, 5, 5);
        } else if(state == 12 && emblemImage != null) {
            for(int i = 0; i < confettiParticles.length; i++) {
                graphics.drawImage(podiumImages[confettiParticles[i][0]],
                    confettiParticles[i][2], confettiParticles[i][3], 20);
            }
            if(timer > 1000) {
                graphics.drawImage(emblemImage,
                    (screenWidth() - emblemImage.getWidth()) >> 1,
                    (screenHeight() - emblemImage.getHeight()) >> 1, 20);
            }
            if(timer > 10000) {
                graphics.setColor(0xFFFFFF);
                graphics.drawString(getText(245), (screenWidth() - getFont().stringWidth(getText(245))) >> 1, 270, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public void updateByState(int dt) {
        pollInput();

        switch (state) {
            case -1:
                updateTutorial(dt);
                break;
            case 0:
                startCountdown(dt);
                updateHud(dt);
                break;
            case 1:
                updateRacing(dt);
                updateHud(dt);
                break;
            case 2:
                updateFinish(dt);
                updateHud(dt);
                break;
            case 3:
                updateCountdown(dt);
                updateHud(dt);
                break;
            case 4:
                updateResults(dt);
                break;
            case 5:
                updateExperience(dt);
                break;
            case 6:
                updatePrize(dt);
                break;
            case 7:
                updatePayout(dt);
                break;
            case 8:
                updateGamble(dt);
                break;
            case 9:
                updatePause(dt);
                break;
            case 10:
                updateDriveEnd(dt);
                break;
            case 11:
                updateHelp(dt);
                break;
            case 12:
                updateEnding(dt);
                break;
            case 13:
                updateHelpClose();
                break;
            case 14:
                updateConfig();
                break;
            case 18:
                updatePurchasePrompt();
                break;
        }

        if(state != 9 && state != -1) {
            RaceGame.getInstance().effectLayer.update(dt);
        }
        if(playerCar.nitroActive && chaseCamera.mode != 0) {
            RaceGame.getInstance().effectLayer.position = playerCar.getPosition().add(playerCar.getDirection().scale((float)(18 - chaseCamera.mode)));
            RaceGame.getInstance().effectLayer.position.y = -2.2f;
            RaceGame.getInstance().effectLayer.updatePosition();
        }
        if(UnlockManager.getInstance().update(dt)) {
            RaceGame.getInstance().needsRefresh = true;
        }

        SpriteCache.getInstance().update(dt);
    }

    public final void restartRace() {
        playerCar.setLevel(gearIndex);
        playerCar.track = track;
        track.player = playerCar;
        playerCar.setSlot(track.startSlot);
        playerCar.body.direction = track.startDirection;
        playerCar.body.alignToDirection();
        playerCar.setRoute(track.path, track.pathLength);
        playerCar.setDriveState((byte)0);
        playerCar.status = 0;
        playerCar.speed = 0.0f;
        playerCar.resetPhysics();
        playerCar.setLocked(true);
        playerCar.drifting = false;
        speedPanel.position = playerCar.getPosition().copy();
        speedPanel.updatePosition();
        if(RaceGame.getInstance().autoSave == 1) {
            rivalPanel.position = playerCar.getPosition().copy();
            rivalPanel.position.y += 7.0f;
            rivalPanel.direction = playerCar.getDirection().copy();
            rivalPanel.updateTransform();
            rivalPanel.setVisible(false);
        }
        HexSlot startSlot = track.startSlot;
        for(int i = 0; i < opponents.length; i++) {
            opponents[i].track = track;
            opponents[i].setLevel(gearIndex);
            if(track.isReversed()) {
                opponents[i].placeAt(startSlot.next);
                startSlot = startSlot.next;
            } else {
                opponents[i].placeAt(startSlot.previous);
                startSlot = startSlot.previous;
            }
        }
        RaceGame.getInstance().effectLayer.reset();
        standings = null;
        standings = new short[opponentCount + 1][2];
        for(int i = 0; i < opponentCount; i++) {
            standings[i][0] = (short)opponents[opponentCount - 1 - i].modelId;
            standings[i][1] = opponents[opponentCount - 1 - i].progress;
        }
        standings[opponentCount][0] = (short)playerCar.modelId;
        standings[opponentCount][1] = playerCar.progress;

        playerPosition = (byte)(opponentCount + 1);

        chaseCamera.setMode((byte)0);
        orbitCamera.position = playerCar.getPosition().add(playerCar.getDirection().scale(20.0f));
        orbitCamera.position.y = 3.0f;

        orbitCamera.direction = playerCar.getDirection().copy();
        orbitCamera.updateTransform();

        world.setActiveCamera(orbitCamera.getCamera());

        setState((byte) 0);
        Actor.resetAnimations();

        cameraPhase = 0;
        timer = 0;
        lapIndex = 0;
        lastLapIndex = 0;
        for(int i = 0; i < lapTimes.length; i++) {
            lapTimes[i] = 0;
        }
        elapsedTime = 0;
        updateHud(0);
        initMatchHud();
    }

    public void updateHud(int dt) {
        if(chaseCamera.mode != 2) {
            UiNode match = getPanel("match");
            if(elapsedTime == 0) {
                match.node("st1").setNumberText(289, "0'00\"000", 10, 13);
            } else {
                match.node("st1").setNumberText(289, formatTime(elapsedTime), 10, 13);
            }

            for(int i = 2; i < 8; i++) {
                if(i - 2 < lapCount) {
                    match.node("st" + i).visible = true;
                    match.node("st" + i).setNumberText(288, formatTime(lapTimes[i - 2]), 8, 11);
                } else {
                    match.node("st" + i).visible = false;
                }
            }

            match.node("st11").setOffset(25 * (playerPosition - 1), 0);
            if(playerCar.getNitro() < 100) {
                ((ProgressBar)match.node("gu0")).setValue(playerCar.getNitro());
                ((ProgressBar)match.node("gu1")).setValue(0);
                ((ProgressBar)match.node("gu2")).setValue(0);

                if(playerCar.nitroActive) {
                    match.node("st13").visible = true;
                } else {
                    match.node("st13").visible = false;
                }
                match.node("st14").visible = false;
                match.node("st15").visible = false;
            } else if(playerCar.getNitro()  < 200) {
                ((ProgressBar)match.node("gu0")).setValue(100);
                ((ProgressBar)match.node("gu1")).setValue(playerCar.getNitro() - 100);
                ((ProgressBar)match.node("gu2")).setValue(0);

                match.node("st13").visible = true;
                if(playerCar.nitroActive) {
                    match.node("st14").visible = true;
                } else {
                    match.node("st14").visible = false;
                }
                match.node("st15").visible = false;
            } else if(playerCar.getNitro() < 300) {
                ((ProgressBar)match.node("gu0")).setValue(100);
                ((ProgressBar)match.node("gu1")).setValue(100);
                ((ProgressBar)match.node("gu2")).setValue(playerCar.getNitro() - 200);

                match.node("st13").visible = true;
                match.node("st14").visible = true;
                if(playerCar.nitroActive) {
                    match.node("st15").visible = true;
                } else {
                    match.node("st15").visible = false;
                }
            } else {
                ((ProgressBar)match.node("gu0")).setValue(100);
                ((ProgressBar)match.node("gu1")).setValue(100);
                ((ProgressBar)match.node("gu2")).setValue(100);
                match.node("st13").visible = true;
                match.node("st14").visible = true;
                match.node("st15").visible = true;
            }

            selectOption("match", playerCar.status == 5 ? 1 : 0);
            ((ProgressBar)match.node("gu3")).setValue(playerCar.getSpeed());
            match.node("st19").setNumberText(273, new StringBuffer().append("").append(playerCar.getSpeed()).toString(), 15, 16);

            minimapX = (short)(int)(playerCar.getPosition().x / 16.7f);
            minimapY = (short)(int)(playerCar.getPosition().z / 16.7f);
            int mapX = minimapX - 22;
            int mapY = minimapY - 22;
            if(mapX < 0) mapX = 0;
            if(mapY < 0) mapY = 0;
            if(minimapX - mapX > 22) {
                minimapX = 22;
            } else {
                minimapX -= mapX;
            }

            if(minimapY - mapY > 22) {
                minimapY = 22;
            } else {
                minimapY -= mapY;
            }
            match.node("st21").setOffset(mapX, mapY);
        } else {
            UiNode drive = getPanel("drive");
            drive.node("st1").setImage(0, 346 + playerCar.gear);
        }
    }

    private void updateTutorial(int dt) {
        UiNode teach = getPanel("teach");
        teach.node("st0").setX((short)(240 - 121*timer/1000));
        teach.node("st1").setX((short)(159*timer/1000 - 159));
        timer += dt;
        if(timer > 1000) {
            timer = 1000;
            teach.node("ta0").visible = true;
        }
        if(isKeyPressed(196640)) {
            teach.visible = false;
            RaceGame.getInstance().switchScreen((byte)10);
        }
    }

    public final void startCountdown(int dt) {
        UiNode match = getPanel("match");
        match.node("st22").visible = true;
        UiNode countdown = match.node("st22").child(0);
        countdown.node("st0").setImage(0, 296);
        countdown.node("st1").setOffset(50, 0);
        countdown.node("st2").setOffset(32, 0);
        countdown.node("st0").visible = true;
        countdown.node("st1").visible = false;
        countdown.node("st2").visible = false;
        timer = 0;
        setState((byte)3);
    }

    public final void updateCountdown(int dt) {
        if(timer < 1000) {
            orbitCamera.orbit(-1.0f * dt / 100.0F);
        } else if(timer < 2000) {
            if(cameraPhase == 0) {
                Vector3 carBack = playerCar.getDirection().cross(Vector3.UP);
                Vector3 cameraPos = playerCar.getPosition().add(carBack.scale(8.0f));
                Vector3 lookDir = cameraPos.subtract(playerCar.getPosition());
                lookDir.normalize();
                orbitCamera.position = cameraPos;
                orbitCamera.position.y = 2.5f;
                orbitCamera.direction = lookDir;
                orbitCamera.updateTransform();
                orbitCamera.zoom(1.0f);
                cameraPhase++;
            } else {
                orbitCamera.zoom(-0.4f);
            }
        } else if(timer < 3000) {
            if(cameraPhase == 1) {
                orbitCamera.position = playerCar.getPosition().copy();
                orbitCamera.position.y = 3.0f;
                orbitCamera.direction = playerCar.getDirection().scale(-1.0F);
                orbitCamera.updateTransform();
                cameraPhase++;
            } else {
                orbitCamera.orbit(1.3F * dt / 100.0F);
            }
            orbitCamera.raise(0.2F * (float)dt/100.0F);
        }

        UiNode countdown = getPanel("match").node("st22").child(0);
        if(timer < 300) {
            countdown.node("st0").visible = true;
            countdown.node("st1").visible = false;
            countdown.node("st2").visible = false;
        } else if(timer < 400) {
            countdown.node("st0").visible = false;
            countdown.node("st1").visible = true;
            countdown.node("st2").visible = false;
        } else if(timer < 500) {
            countdown.node("st0").visible = false;
            countdown.node("st1").visible = false;
            countdown.node("st2").visible = true;
        } else if(timer < 1000) {
            countdown.node("st0").setImage(0, 297);
            countdown.node("st1").setOffset(25, 0);
            countdown.node("st2").setOffset(16, 0);
            countdown.node("st0").visible = false;
            countdown.node("st1").visible = false;
            countdown.node("st2").visible = false;
        } else if(timer < 1300) {
            countdown.node("st0").visible = true;
            countdown.node("st1").visible = false;
            countdown.node("st2").visible = false;
        } else if(timer < 1400) {
            countdown.node("st0").visible = false;
            countdown.node("st1").visible = true;
            countdown.node("st2").visible = false;
        } else if(timer < 1500) {
            countdown.node("st0").visible = false;
            countdown.node("st1").visible = false;
            countdown.node("st2").visible = true;
        } else if(timer < 2000) {
            countdown.node("st0").setImage(0, 298);
            countdown.node("st1").setOffset(0, 0);
            countdown.node("st2").setOffset(0, 0);
            countdown.node("st0").visible = false;
            countdown.node("st1").visible = false;
            countdown.node("st2").visible = false;
        } else if(timer < 2300) {
            countdown.node("st0").visible = true;
            countdown.node("st1").visible = false;
            countdown.node("st2").visible = false;
        } else if(timer < 2400) {
            countdown.node("st0").visible = false;
            countdown.node("st1").visible = true;
            countdown.node("st2").visible = false;
        } else if(timer < 2500) {
            countdown.node("st0").visible = false;
            countdown.node("st1").visible = false;
            countdown.node("st2").visible = true;
        } else if(timer < 3000) {
            countdown.node("st0").visible = false;
            countdown.node("st1").visible = false;
            countdown.node("st2").visible = false;
        } else {
            UiNode match = getPanel("match");
            attach(playerCar);
            attach(chaseCamera);
            setState((byte)1);
            if(RaceGame.getInstance().autoSave == 1) {
                rivalPanel.setVisible(true);
            }
            playerCar.setLocked(false);
            match.node("st22").visible = false;
            match.node("st23").visible = true;
            match.node("st23").setImage(0, 295);
        }
        chaseCamera.update(dt);

        timer += dt;
    }

    private void updateRacing(int dt) {
        if(timer >= 4000) {
            getPanel("match").node("st23").visible = false;
            timer = 0;
        } else if(timer >= 3000) {
            timer += dt;
        }
        lapTimes[lastLapIndex] += dt;
        elapsedTime += dt;
        track.update();
        if(isKeyPressed(128)) {
            for(int i = 0; i < 6; i++) {
                SpriteCache.getInstance().unload(345 + i);
            }
            chaseCamera.setMode((byte)((chaseCamera.mode + 1) % 3));
        }

        lapIndex = (byte)(playerCar.progress / track.lapLength);
        if(lapIndex > lastLapIndex) {
            int recordIndex;
            if(track.isReversed()) {
                recordIndex = RaceGame.getInstance().trackData[trackIndex].length + (int)carVariant;
            } else {
                recordIndex = ((int)carVariant);
            }

            if(RaceGame.getInstance().options.bestTimes[trackIndex][recordIndex] == -1 || lapTimes[(int)lastLapIndex] < RaceGame.getInstance().options.bestTimes[trackIndex][recordIndex]) {
                RaceGame.getInstance().options.bestTimes[trackIndex][recordIndex] = lapTimes[(int)lastLapIndex];
                RaceGame.getInstance().options.bestTimes[trackIndex][recordIndex + RaceGame.getInstance().trackData[trackIndex].length * 2] = playerCar.modelId;
            }
            lastLapIndex = (byte)lapIndex;
        }

        for(int i = 0; i < opponentCount; i++) {
            opponents[i].update(dt);
        }
        playerCar.update(dt);

        if(playerCar.nitroActive) {
            RaceGame.getInstance().effectLayer.setEffect((byte)4, -1, false);
        } else if(trackIndex == 1) {
            if(carVariant == 0) {
                if(playerCar.currentSlot.index > 24 && playerCar.currentSlot.index < 28) {
                    RaceGame.getInstance().effectLayer.setEffect((byte)4, -1, false);
                } else {
                    RaceGame.getInstance().effectLayer.setEffect((byte)4, -1, true);
                }
            } else if(carVariant == 1) {
                if(playerCar.currentSlot.index >= 31 && playerCar.currentSlot.index <= 104) {
                    RaceGame.getInstance().effectLayer.setEffect((byte)4, -1, true);
                } else {
                    RaceGame.getInstance().effectLayer.setEffect((byte)4, -1, false);
                }
            } else if(carVariant == 2) {
                if(playerCar.currentSlot.index >= 42 && playerCar.currentSlot.index <= 115) {
                    RaceGame.getInstance().effectLayer.setEffect((byte)4, -1, true);
                } else {
                    RaceGame.getInstance().effectLayer.setEffect((byte)4, -1, false);
                }
            }
        }

        speedPanel.position = playerCar.getPosition().copy();
        speedPanel.updatePosition();
        if(RaceGame.getInstance().autoSave == 1 && rivalPanel != null) {
            rivalPanel.position = playerCar.getPosition().copy();
            rivalPanel.position.y += 7.0f;
            rivalPanel.updatePosition();
            if(track.isReversed()) {
                rivalPanel.direction = playerCar.currentSlot.tangent.scale(-1.0F);
            } else {
                rivalPanel.direction = playerCar.currentSlot.tangent.copy();
            }
            if(track.bank >= 0 && tiltAngle < track.bank) {
                tiltAngle += 10;
            } else if(track.bank <= 0 && tiltAngle > track.bank) {
                tiltAngle -= 10;
            } else if(tiltAngle > track.bank) {
                tiltAngle--;
            } else if(tiltAngle < track.bank) {
                tiltAngle++;
            }
            rivalPanel.setTilt((float)tiltAngle);
        }

        chaseCamera.update(dt);
        playerPosition = 1;

        for(short i = 0; i < opponentCount; i++) {
            standings[i][0] = i;
            standings[i][1] = opponents[i].progress;
            if(opponents[i].progress == track.lapLength * lapCount) {
                opponents[i].finishTime = elapsedTime;
            }

            if(standings[i][1] >= playerCar.progress) {
                playerPosition++;
                opponents[i].setCatchUp(false);
            } else if(standings[i][1] + 3 < playerCar.progress) {
                opponents[i].setCatchUp(true);
            }
        }
        standings[opponentCount][0] = opponentCount;
        standings[opponentCount][1] = playerCar.progress;
        // sort by progress; on a tie the car farther from its next slot goes behind
        for(int i = 0; i < opponentCount; i++) {
            for(int j = i + 1; j <= opponentCount; j++) {
                if(standings[i][1] < standings[j][1]) {
                    short mapIndex = standings[i][0];
                    short distTravelled = standings[i][1];
                    standings[i][0] = standings[j][0];
                    standings[i][1] = standings[j][1];
                    standings[j][0] = mapIndex;
                    standings[j][1] = distTravelled;
                } else if(standings[i][1] == standings[j][1]) {
                    CarModel carI;
                    if(standings[i][0] == opponentCount) {
                        carI = playerCar;
                    } else {
                        carI = opponents[(int)standings[i][0]];
                    }
                    CarModel carJ;
                    if(standings[j][0] == opponentCount) {
                        carJ = playerCar;
                    } else {
                        carJ = opponents[(int)standings[j][0]];
                    }
                    float i_dis;
                    float j_dis;
                    if(track.isReversed()) {
                        i_dis = carI.body.position.subtract(carI.currentSlot.next.position).length();
                        j_dis = carJ.body.position.subtract(carJ.currentSlot.next.position).length();
                    } else {
                        i_dis = carI.body.position.subtract(carI.currentSlot.previous.position).length();
                        j_dis = carJ.body.position.subtract(carJ.currentSlot.previous.position).length();
                    }
                    if(i_dis > j_dis) {
                        short mapIndex = standings[i][0];
                        short distTravelled = standings[i][1];
                        standings[i][0] = standings[j][0];
                        standings[i][1] = standings[j][1];
                        standings[j][0] = mapIndex;
                        standings[j][1] = distTravelled;
                    }
                }
            }
        }
        for(int i = 0; i <= opponentCount; i++) {
            if(standings[i][0] == opponentCount) {
                playerPosition = (byte)(i + 1);
            }
        }
        if(lapIndex == lapCount) {
            timer = 0;
            for(int i = 0; i < 6; i++) {
                SpriteCache.getInstance().unload(318 + i);
            }
            setState((byte)2);
            if(RaceGame.getInstance().autoSave == 1) {
                rivalPanel.setVisible(false);
            }
            playerCar.finishState = 1;
            playerCar.setCoastDistance(RaceGame.getInstance().trackData[trackIndex][carVariant][4] * lapCount);
            float[] levelFactors = {0.5f, 1.0f, 2.0f};
            float[] positionFactors = {1.0f, 0.8f, 0.6f, 0.4f, 0.2f, 0.1f};
            float[] fieldFactors = {0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f};
            // prize scales with the track reward, laps, level, finishing place and field size
            prizeMoney = (int)(RaceGame.getInstance().trackData[trackIndex][carVariant][4] *
                    RaceGame.getInstance().trackData[trackIndex][carVariant][5] *
                    lapCount * levelFactors[(int)gearIndex] * positionFactors[playerPosition - 1] *
                    fieldFactors[(int)opponentCount] / 100.0f);
            RaceGame.getInstance().effectLayer.reset();

            if(chaseCamera.mode == 2) {
                chaseCamera.setMode((byte)0);
            }

            getPanel("match").node("st23").visible = true;
            if(playerPosition > 3 && raceType != 2) {
                getPanel("match").node("st23").setImage(0, 328);
            } else {
                getPanel("match").node("st23").setImage(0, 294);
            }

            getPanel("match").node("st24").setImage(0, 327);
        } else {
            if(isKeyPressed(131072)) {
                UiNode pause = getPanel("pause");
                pause.node("ta0").color = 16711422;
                pause.node("ta0").node(new StringBuffer().append("%cbd9168").append(getText(7)).append("：%c\\").append(getStatusText()).toString());
                rivalMode = 0;
                selectOption("pause", (int)rivalMode);
                showPanel("pause", true);
                setState((byte) 9);
            } else if (isKeyPressed(786432) && RaceGame.getInstance().mode == 1 && !RaceGame.getInstance().options.getCar().unlimitedNitro) {
                setState((byte) 18);
                showMessage("是否购买无限氮气？", (byte)1);
            }
        }
    }

    public final void updatePurchasePrompt() {
        if(isKeyPressed(16400) && messageButtons == 1) {
            selectOption("mb", 0);
        } else if(isKeyPressed(32832) && messageButtons == 1) {
            selectOption("mb", 1);
        } else {
            if(isKeyPressed(786432)) {
                closeMessage();
                setState((byte) 1);
            } else {
                if (isKeyPressed(196640)) {
                    if (isConfirmed()) {
                        returnState = state;
                        helpTopic = 7;
                        helpPage = 1;
                        helpPageCount = 1;
                        scrollX = 0;
                        scrollY = 0;
                        UiNode help = getPanel("help");
                        help.node("ta0").color = 12423528;
                        help.node("st2").visible = false;
                        int[] params = {helpPage, helpPageCount};
                        help.node("ta0").setWrappedText(new StringBuffer().append(getText(231)).append(formatArgs(239, params)).toString());
                        UiNode dialog = getPanel("g2");
                        dialog.node("st1").visible = false;
                        dialog.node("st2").visible = false;
                        dialog.node("st7").visible = true;
                        dialog.node("st5").visible = true;
                        dialog.node("st3").setY((short) 28);
                        dialog.node("st4").setY((short) 28);
                        dialog.node("st7").setImage(0, 68);
                        dialog.node("st9").visible = false;
                        dialog.node("st10").visible = false;
                        dialog.node("st11").visible = false;
                        dialog.node("st12").visible = false;
                        dialog.node("st13").visible = false;
                        dialog.node("gu0").visible = false;
                        showPanel("help", true);
                        setState((byte) 11);
                        closeMessage();
                    } else {
                        closeMessage();
                        setState((byte) 1);
                    }
                }
            }
        }
    }

    private void updateFinish(int dt) {
        track.update();
        playerCar.update(dt);
        for(int i = 0; i < opponentCount; i++) {
            opponents[i].update(dt);
        }
        speedPanel.position = playerCar.getPosition().copy();
        speedPanel.updateTransform();
        chaseCamera.update(dt);
        if(timer > 3000) {
            timer = 0;
            setState((byte) 4);
            for(int i = 0; i < opponentCount; i++) {
                opponents[i].stop();
            }
            UiNode rank = getPanel("rs");
            selectOption("rs", playerPosition - 1);
            for(int i = 1; i < 7; i++) {
                if(i > opponentCount + 1) {
                    rank.node("st" + i).visible = false;
                    rank.node("bt" + (i - 1)).visible = false;
                } else {
                    rank.node("st" + i).visible = true;
                    rank.node("bt" + (i - 1)).visible = true;
                    rank.node("st" + i).child(0).node("st0").setOffset((i - 1) * 16, 0);
                    short carSlot;
                    if((carSlot = standings[i - 1][0]) != opponentCount) {
                        rank.node("st" + i).child(0).node("st1").setImage(0, 94 - opponents[(int)carSlot].modelId);
                        if(opponents[(int)carSlot].finishTime != -1) {
                            rank.node("st" + i).child(0).node("st2").setNumberText(289, formatTime(opponents[(int)carSlot].finishTime), 10, 13);
                        } else {
                            // estimate the time of a car still on track from its gap to the player
                            opponents[(int)carSlot].finishTime = (int)(elapsedTime + (playerCar.progress - opponents[(int)carSlot].progress) * 86000 / opponents[standings[playerPosition][0]].topSpeed);
                            rank.node("st" + i).child(0).node("st2").setNumberText(289, formatTime(opponents[(int)carSlot].finishTime), 10, 13);
                        }
                    } else {
                        rank.node("st" + i).child(0).node("st1").setImage(0, 94 - playerCar.modelId);
                        rank.node("st" + i).child(0).node("st2").setNumberText(289, formatTime(elapsedTime), 10, 13);
                    }
                }
            }
            showPanel("match", false);
            showPanel("rs", true);
        }

        timer += dt;
    }

    private void updateResults(int dt) {
        track.update();
        playerCar.update(dt);
        speedPanel.position = playerCar.getPosition().copy();
        speedPanel.updateTransform();
        chaseCamera.update(dt);
        if(isKeyPressed(196640) || timer >= 5000) {
            timer = 0;
            showPanel("rs", false);
            showPanel("exp", true);

            Options opt = RaceGame.getInstance().options;
            UiNode exp = getPanel("exp");
            if (raceType == 1) {
                if (tier < 15) {
                    exp.node("st1").setImage(0, 109 - tier);
                } else {
                    exp.node("st1").setImage(0, 374);
                }

                exp.node("st2").setImage(0, 228);
                exp.node("st3").visible = true;
                exp.node("st3").setImage(0, 227);
                exp.node("st3").setOffset(opt.stage * 15, 0);
                UiNode dialog = getPanel("g18");
                dialog.node("st1").color = 16777215;
                dialog.node("st1").node(format(141, getText(143)));
                dialog.node("st2").color = 6750207;
                dialog.node("st2").node(new StringBuffer().append("").append(prizeMoney).toString());
                dialog.node("st4").color = 16777215;
                dialog.node("st4").node(formatValue(144, opt.playerName));
                ((ProgressBar) dialog.node("gu0")).max = opt.getGaugeMax();
                ((ProgressBar) dialog.node("gu0")).setValue(opt.progress);
            } else {
                prizeMoney = (int)(prizeMoney * 1.5f);
                exp.node("st1").setImage(0, 87 - trackIndex);
                exp.node("st2").setImage(0, 73 - carVariant);
                exp.node("st3").visible = false;
                UiNode dialog = getPanel("g18");
                dialog.node("st1").color = 16777215;
                dialog.node("st1").node(format(141, getText(143)));
                dialog.node("st2").color = 6750207;
                dialog.node("st2").node(new StringBuffer().append("").append(prizeMoney).toString());
                dialog.node("st4").color = 16777215;
                dialog.node("st4").node(formatValue(144, opt.playerName));
                ((ProgressBar) dialog.node("gu0")).max = opt.getGaugeMax();
                ((ProgressBar) dialog.node("gu0")).setValue(opt.progress);
            }

            setExpVisible(true);
            setState((byte) 5);
            finishPhase = 0;
        }

        timer += dt;
    }

    private void updateExperience(int dt) {
        timer += dt;
        track.update();
        playerCar.update(dt);
        speedPanel.position = playerCar.getPosition().copy();
        speedPanel.updateTransform();
        chaseCamera.update(dt);
        UiNode exp = getPanel("exp");
        if (finishPhase == 0) {
            if (timer > 500) {
                finishPhase++;
                timer = 500;
            }

            exp.node("st4").setX((short) (220 - 160 * timer / 500));
        } else {
            if (finishPhase == 2) {
                exp.node("st4").setX((short) (80 - 240 * timer / 500));
                if (timer > 500) {
                    finishPhase = 0;
                    timer = 0;
                    if (playerPosition <= 3 && raceType == 1 && RaceGame.getInstance().options.stage == RaceGame.getInstance().cupData[tier].length - 1) {
                        UiNode dialog = getPanel("g18");
                        if (tier < 15) {
                            dialog.node("st5").setImage(0, 139 - tier);
                            dialog.node("st6").color = 16777215;
                            dialog.node("st6").node(format(145, getText(66 + tier)));
                            dialog.node("st7").setImage(0, 318 - RaceGame.getInstance().options.bestPosition);
                        } else {
                            dialog.node("st5").setImage(0, 373);
                            dialog.node("st6").color = 16777215;
                            dialog.node("st6").node(format(145, getText(244)));
                            dialog.node("st7").setImage(0, 318 - RaceGame.getInstance().options.bestPosition);
                        }
                        setExpVisible(false);
                        setTrophyVisible(true);
                        setState((byte) 6);
                    } else {
                        showPanel("exp", false);
                        RaceGame.getInstance().needsRefresh = true;
                        if (playerPosition > 3 && raceType == 1) {
                            UiNode teach = getPanel("teach");
                            teach.node("ta0").color = 12423528;
                            teach.node("ta0").setWrappedText("可以去商店挑选一些高级零部件来提高赛车性能，或者购买性能更加出色的赛车进行比赛。");
                            teach.node("ta0").visible = false;
                            timer = 0;
                            teach.node("st0").setX((short) (240 - 121 * timer / 1000));
                            teach.node("st1").setX((short) (159 * timer / 1000 - 159));
                            showPanel("teach", true);
                            setState((byte) -1);
                        } else {
                            RaceGame.getInstance().switchScreen((byte) 10);
                        }
                    }
                }
            } else {
                if (!isKeyPressed(196640) && timer < 3000 || prizeMoney != 0) {
                    if ((isKeyPressed(196640) || timer >= 3000) && !prizeAwarded) {
                        prizeAwarded = true;
                        prizeStep = prizeMoney > 500 ? 100 : 20;
                    } else if (isKeyPressed(196640) && prizeMoney > 0 && prizeAwarded) {
                        Options options = RaceGame.getInstance().options;
                        boolean gainExp = options.spend(prizeMoney);
                        prizeMoney = 0;
                        timer = 0;
                        UiNode dialog = getPanel("g18");
                        if (gainExp) {
                            dialog.node("st4").node(formatValue(144, options.playerName));
                            ((ProgressBar) dialog.node("gu0")).max = options.getGaugeMax();
                        }
                        dialog.node("st2").node(new StringBuffer().append("").append(prizeMoney).toString());
                        ((ProgressBar) dialog.node("gu0")).setValue(options.progress);
                    } else if (prizeAwarded) {
                        Options options = RaceGame.getInstance().options;
                        boolean gainExp = false;
                        if (prizeMoney > prizeStep) {
                            gainExp = options.spend(prizeStep);
                            prizeMoney -= prizeStep;
                            prizeStep++;
                        } else if (prizeMoney > 0) {
                            gainExp = options.spend(prizeMoney);
                            prizeMoney = 0;
                            timer = 0;
                        }
                        UiNode dialog = getPanel("g18");
                        if (gainExp) {
                            dialog.node("st4").node(formatValue(144, options.playerName));
                            ((ProgressBar) dialog.node("gu0")).max = options.getGaugeMax();
                        }
                        dialog.node("st2").node(new StringBuffer().append("").append(prizeMoney).toString());
                        ((ProgressBar) dialog.node("gu0")).setValue(options.progress);
                    }
                } else {
                    timer = 0;
                    finishPhase++;
                    if (playerPosition <= 3 && raceType == 1 && RaceGame.getInstance().options.stage == RaceGame.getInstance().cupData[tier].length - 1) {
                        if (playerPosition > RaceGame.getInstance().options.bestPosition) {
                            RaceGame.getInstance().options.bestPosition = playerPosition;
                        }
                        RaceGame.getInstance().options.completeCup(tier);
                    } else if (playerPosition <= 3 && playerPosition > RaceGame.getInstance().options.bestPosition) {
                        RaceGame.getInstance().options.bestPosition = playerPosition;
                    }
                }

            }
        }
    }

    private void updatePrize(int dt) {
        timer += dt;
        track.update();
        playerCar.update(dt);
        speedPanel.position = playerCar.getPosition().copy();
        speedPanel.updateTransform();
        chaseCamera.update(dt);

        UiNode exp = getPanel("exp");
        if(finishPhase == 0) {
            if(timer > 500) {
                finishPhase++;
                timer = 500;
            }

            exp.node("st4").setX((short)(220 - 160*timer/500));
        } else if(finishPhase == 2) {
            exp.node("st4").setX((short)(80 - 240*timer/500));
            if(timer > 500) {
                finishPhase = 0;
                timer = 0;
                UiNode dialog = getPanel("g18");
                dialog.node("st1").node(format(141, getText(142)));

                Options opt = RaceGame.getInstance().options;
                opt.cash = (int)(opt.cash * (1.0f - 0.2f * (RaceGame.getInstance().options.bestPosition - 1)));
                dialog.node("st2").node(new StringBuffer().append(RaceGame.getInstance().options.cash).append("元").toString());
                RaceGame.getInstance().options.claimPrize(tier);
                setTrophyVisible(false);
                setPrizeVisible(true);
                setState((byte) 7);
            }
        } else if(isKeyPressed(196640) || timer >= 3000) {
            finishPhase++;
            timer = 0;
        }
    }

    private void updatePayout(int dt) {
        timer += dt;
        track.update();
        playerCar.update(dt);
        speedPanel.position = playerCar.getPosition().copy();
        speedPanel.updateTransform();
        chaseCamera.update(dt);

        UiNode exp = getPanel("exp");
        if(finishPhase == 0) {
            if(timer > 500) {
                finishPhase++;
                timer = 500;
            }

            exp.node("st4").setX((short)(220 - 160*timer/500));
        } else if(finishPhase == 2) {
            exp.node("st4").setX((short)(80 - 240*timer/500));
            if(timer > 500) {
                finishPhase = 0;
                timer = 0;
                setPrizeVisible(false);
                showPanel("exp", false);

                if(RaceGame.getInstance().options.bestPosition == 1) {
                    showPanel("gamble", true);
                    setState((byte) 8);
                } else if(RaceGame.getInstance().options.hasMoreStages() &&
                        RaceGame.getInstance().options.finished == 0) {
                    setState((byte) 12);
                } else {
                    RaceGame.getInstance().options.bestPosition = 0;
                    RaceGame.getInstance().needsRefresh = true;
                    RaceGame.getInstance().switchScreen((byte) 10);
                }
            }
        } else if(isKeyPressed(196640) || timer >= 3000) {
            timer = 0;
            RaceGame.getInstance().options.addMoney(RaceGame.getInstance().options.cash);
            RaceGame.getInstance().options.cash = 0;
            finishPhase++;
            if(RaceGame.getInstance().options.bestPosition == 1) {
                byte[][] probabilities = new byte[][] {{80, 100, 100, 100, 100}, {30, 80, 100, 100, 100}, {10, 30, 80, 100, 100}, {0, 10, 30, 80, 100}, {0, 0, 20, 70, 100}};
                short[][] cash = new short[][] {{2000, 4000}, {8000, 10000}, {12000}, {16000}, {20000}};

                int rand;
                int column = 0;
                if((rand = random(100)) < probabilities[RaceGame.getInstance().options.rank][0]) {
                    column = 1;
                } else if(rand < probabilities[RaceGame.getInstance().options.rank][1]) {
                    column = 2;
                } else if(rand < probabilities[RaceGame.getInstance().options.rank][2]) {
                    column = 3;
                } else if(rand < probabilities[RaceGame.getInstance().options.rank][3]) {
                    column = 4;
                } else if(rand < probabilities[RaceGame.getInstance().options.rank][4]) {
                    column = 5;
                }

                wonItemId = -1;
                int maxRand = 0;
                switch (column) {
                    case 1:
                        for(int i = 0; i < RaceGame.getInstance().toolSprites.length; i++) {
                            if(RaceGame.getInstance().toolSprites[i][4] == 6) {
                                maxRand++;
                            }
                        }

                        rand = random(maxRand + 1);
                        maxRand = 0;
                        for(short i = 0; i < RaceGame.getInstance().toolSprites.length; i++) {
                            if(RaceGame.getInstance().toolSprites[i][4] == 6) {
                                if(maxRand == rand) {
                                    wonItemId = RaceGame.getInstance().toolSprites[i][0];
                                    break;
                                }
                                maxRand++;
                            }
                        }
                        break;
                    default:
                        for(int i = 0; i < RaceGame.getInstance().toolSprites.length; i++) {
                            if(RaceGame.getInstance().toolSprites[i][4] == column || RaceGame.getInstance().toolSprites[i][4] == column + 5) {
                                maxRand++;
                            }
                        }

                        rand = random(maxRand + 1);
                        maxRand = 0;
                        for(short i = 0; i < RaceGame.getInstance().toolSprites.length; i++) {
                            if(RaceGame.getInstance().toolSprites[i][4] == column || RaceGame.getInstance().toolSprites[i][4] == column + 5) {
                                if(maxRand == rand) {
                                    wonItemId = RaceGame.getInstance().toolSprites[i][0];
                                    break;
                                }
                                maxRand++;
                            }
                        }
                        break;
                }

                UiNode gamble = getPanel("gamble");
                if(wonItemId == -1) {
                    rand = random(cash[column - 1].length);
                    wonItemId = cash[column - 1][rand];
                    RaceGame.getInstance().options.addMoney((int)wonItemId * 10);
                    gamble.node("st8").setImage(0, -1);
                    gamble.node("st9").color = 16711935;
                    gamble.node("st9").node(new StringBuffer().append((int)wonItemId * 10).append("元").toString());
                } else {
                    RaceGame.getInstance().options.selectItem(wonItemId);
                    gamble.node("st8").setImage(0, (int)RaceGame.getInstance().toolSprites[wonItemId][8]);
                    gamble.node("st9").node("");
                }

                rivalMode = 0;
                gamble.node("st3").visible = true;
                gamble.node("st4").visible = true;
                gamble.node("st5").visible = true;
                gamble.node("st6").visible = true;
                gamble.node("bt0").visible = true;
                gamble.node("bt1").visible = true;
                gamble.node("bt2").visible = true;
                gamble.node("st7").visible = false;
                gamble.node("st8").visible = false;
                gamble.node("st9").visible = false;

                selectOption("gamble", (int)rivalMode);
            }
        }
    }

    public void updateGamble(int dt) {
        track.update();
        playerCar.update(dt);
        speedPanel.position = playerCar.getPosition().copy();
        speedPanel.updateTransform();
        chaseCamera.update(dt);

        UiNode gamble = getPanel("gamble");
        if(gamble.node("st7").visible) {
            gamble.node("st7").setImage(0, 318 + timer/100);
            timer += dt;

            if(timer > 500) {
                timer = 500;
                gamble.node("st8").visible = true;
                gamble.node("st9").visible = true;
            }
        }

        if(isKeyPressed(16400)) {
            rivalMode--;
            if(rivalMode < 0) {
                rivalMode = 2;
            }

            selectOption("gamble", (int)rivalMode);
        } else if(isKeyPressed(32832)) {
            rivalMode++;
            if(rivalMode > 2) {
                rivalMode = 0;
            }

            selectOption("gamble", (int)rivalMode);
        } else if(isKeyPressed(196640) && !getPanel("mb").visible) {
            if(gamble.node("st7").visible) {
                showPanel("gamble", false);
                if(wonItemId > 1000) {
                    showMessage(new StringBuffer().append("获得").append((int)wonItemId * 10).append("元").toString(), (byte)0);

                } else {
                    short slot = RaceGame.getInstance().toolSprites[wonItemId][2];
                    showMessage(new StringBuffer().append("获得").append(getText(17 + slot)).append("用").append(getText(RaceGame.getInstance().toolSprites[wonItemId][1])).toString(), (byte)0);
                }

            } else {
                gamble.node("st3").visible = false;
                gamble.node("st4").visible = false;
                gamble.node("st5").visible = false;
                gamble.node("st6").visible = false;
                gamble.node("bt0").visible = false;
                gamble.node("bt1").visible = false;
                gamble.node("bt2").visible = false;
                gamble.node("st7").visible = true;
                gamble.node("st8").visible = false;
                gamble.node("st9").visible = false;

            }
        } else if(isKeyPressed(196640)) {
            closeMessage();
            if(RaceGame.getInstance().options.hasMoreStages() &&
                    RaceGame.getInstance().options.finished == 0) {
                setState((byte) 12);
            } else {
                RaceGame.getInstance().options.bestPosition = 0;
                RaceGame.getInstance().needsRefresh = true;
                RaceGame.getInstance().switchScreen((byte) 10);
            }

        }
    }

    private void updateEnding(int dt) {
        track.update();
        playerCar.update(dt);
        speedPanel.position = playerCar.getPosition().copy();
        speedPanel.updateTransform();
        chaseCamera.update(dt);

        if(emblemImage == null) {
            timer = 0;
            emblemImage = SpriteCache.loadImageFile("ed");
            podiumImages = SpriteCache.loadImageSequence("pt", 15);
            confettiParticles = new int[50][4];
            for(int i = 0; i < confettiParticles.length; i++) {
                confettiParticles[i][0] = random(3) * 5;
                confettiParticles[i][1] = random(5) + 1;
                confettiParticles[i][2] = random(240);
                confettiParticles[i][3] = random(320) - 160;
            }
        }
        for(int i = 0; i < confettiParticles.length; i++) {
            confettiParticles[i][0]++;
            if(confettiParticles[i][0] % 5 == 0) {
                confettiParticles[i][0] -= 5;
            }

            confettiParticles[i][2] += -5 + random(10);
            confettiParticles[i][3] += confettiParticles[i][1];
            if(confettiParticles[i][3] > screenHeight()) {
                confettiParticles[i][0] = random(3) * 5;
                confettiParticles[i][1] = random(10) + 10;
                confettiParticles[i][2] = random(240);
                confettiParticles[i][3] = random(20);
            }
        }
        if(timer < 10000) {
            timer += dt;
        } else if(isKeyPressed(1)) {
            RaceGame.getInstance().options.pendingAction = -3;
            RaceGame.getInstance().options.finished = 1;
            RaceGame.getInstance().options.bestPosition = 0;
            RaceGame.getInstance().needsRefresh = true;
            RaceGame.getInstance().switchScreen((byte) 10);

        }
    }

    public void updateHelpClose() {
        if(isKeyPressed(786432)) {
            showPanel("help", false);
            showPanel("pause", true);
            setState((byte) 9);

        }
    }

    public void updateConfig() {
        if(isKeyPressed(16400)) {
            configChanged = true;
            RaceGame.getInstance().decreaseVolume();
            getPanel("config").node("st8").node(getText(CupMenu.configLabelsA[RaceGame.getInstance().volume]));
        } else if(isKeyPressed(32832)) {
            configChanged = true;
            RaceGame.getInstance().increaseVolume();
            getPanel("config").node("st8").node(getText(CupMenu.configLabelsA[RaceGame.getInstance().volume]));
        } else if(isKeyPressed(786432)) {
            if(configChanged) {
                configChanged = false;
                RaceGame.getInstance().saveSettings();
            }

            showPanel("config", false);
            showPanel("pause", true);
            setState((byte) 9);

        }
    }

    private void updatePause(int dt) {
        if(isKeyPressed(4100)) {
            rivalMode--;
            if(rivalMode < 0) {
                rivalMode = 4;
            }

            selectOption("pause", (int)rivalMode);
        } else if(isKeyPressed(8448)) {
            rivalMode++;
            if(rivalMode > 4) {
                rivalMode = 0;
            }

            selectOption("pause", (int)rivalMode);
        } else if(isKeyPressed(786432)) {
            if(getPanel("mb").visible) {
                closeMessage();
                return;
            }

            showPanel("pause", false);
            setState((byte) 1);
            clearInput();

        } else if(isKeyPressed(16400) && messageButtons == 1) {
            selectOption("mb", 0);
        } else if(isKeyPressed(32832) && messageButtons == 1) {
            selectOption("mb", 1);
        } else if(isKeyPressed(196640)) {
            switch(rivalMode) {
                case 0:
                    showPanel("pause", false);
                    setState((byte) 1);
                    break;
                case 1:
                    if(getPanel("mb").visible) {
                        if (isConfirmed()) {
                            restartRace();
                            showPanel("pause", false);
                            closeMessage();
                        } else {
                            closeMessage();
                        }
                    } else {
                        showMessage("重新开始本场比赛？", (byte)1);

                    }
                    break;
                case 2:
                    showPanel("pause", false);
                    showHelp();
                    break;
                case 3:
                    showPanel("pause", false);
                    showConfig();
                    break;
                case 4:
                    if(getPanel("mb").visible) {
                        if (isConfirmed()) {
                            timer = 0;
                            if(RaceGame.getInstance().autoSave == 1) {
                                rivalPanel.setVisible(false);
                            }
                            playerCar.finishState = 1;
                            getPanel("match").node("st23").visible = true;
                            getPanel("match").node("st23").setImage(0, 328);
                            RaceGame.getInstance().effectLayer.reset();
                            playerPosition = (byte)(opponentCount + 1);
                            setState((byte) 10);
                            showPanel("pause", false);
                            closeMessage();
                        } else {
                            closeMessage();
                        }
                    } else {
                        showMessage("退出比赛返回菜单？", (byte)1);

                    }
                    break;
            }

            clearInput();

        }
    }

    public final void showHelp() {
        UiNode help = getPanel("help");
        help.node("st2").visible = false;
        help.node("ta0").color = 12423528;
        help.node("ta0").setWrappedText(getText(225));
        setDialogTitle(191);
        setDialogArrowY(28);
        setDialogButtonsVisible(false);
        setDialogStatsVisible(false);
        showPanel("help", true);
        setState((byte) 13);

    }

    public final void showConfig() {
        UiNode config = getPanel("config");
        for(int i = 2; i < 14; i++) {
            config.node("st" + i).visible = false;
        }
        config.node("st2").color = 12423528;
        config.node("st8").color = 12423528;
        config.node("st2").visible = true;
        config.node("st8").visible = true;
        config.node("st8").node(getText(CupMenu.configLabelsA[RaceGame.getInstance().volume]));
        setDialogTitle(192);
        setDialogArrowY(28);
        setDialogButtonsVisible(false);
        setDialogStatsVisible(false);
        selectOption("config", 0);
        showPanel("config", true);
        setState((byte) 14);

    }

    private void setDialogStatsVisible(boolean visible) {
        UiNode dialog = getPanel("g2");
        dialog.node("st9").visible = visible;
        dialog.node("st10").visible = visible;
        dialog.node("st11").visible = visible;
        dialog.node("st12").visible = visible;
        dialog.node("st13").visible = visible;
        dialog.node("gu0").visible = visible;
    }

    private void setDialogButtonsVisible(boolean visible) {
        getPanel("g2").node("st5").visible = visible;
        getPanel("g2").node("st7").visible = visible;
    }

    private void setDialogTitle(int image) {
        getPanel("g2").node("st2").setImage(0, image);
    }

    private void setDialogArrowY(int y) {
        getPanel("g2").node("st3").setY((short)y);
        getPanel("g2").node("st4").setY((short)y);
    }

    public final void updateDriveEnd(int dt) {
        track.update();
        playerCar.update(dt);
        for(int i = 0; i < opponentCount; i++) {
            opponents[i].update(dt);
        }
        speedPanel.position = playerCar.getPosition().copy();
        speedPanel.updateTransform();
        chaseCamera.update(dt);
        if(timer > 3000) {
            showPanel("drive", false);
            showPanel("match", false);
            playerCar.body.setVisible(true);
            RaceGame.getInstance().switchScreen((byte)10);

        }

        timer += dt;
    }

    public final byte pickCarIndex(int carID) {
        int[] startIndex = new int[] {1, 1, 2, 1, 1, 1};
        int actualIndex = random(startIndex[carID - 5]);
        int length = 0;
        for(byte i = 0; i < RaceGame.getInstance().carSprites.length; i++) {
            if(RaceGame.getInstance().carSprites[i][11] == carID) {
                if(actualIndex == length) {
                    return i;
                }
                length++;
            }
        }
        return -1;
    }

    private void setExpVisible(boolean visible) {
        UiNode dialog = getPanel("g18");
        dialog.node("st1").visible = visible;
        dialog.node("st2").visible = visible;
        dialog.node("st3").visible = visible;
        dialog.node("st4").visible = visible;
        dialog.node("gu0").visible = visible;
    }

    private void setTrophyVisible(boolean visible) {
        UiNode dialog = getPanel("g18");
        dialog.node("st5").visible = visible;
        dialog.node("st6").visible = visible;
        dialog.node("st7").visible = visible;
    }

    private void setPrizeVisible(boolean visible) {
        UiNode dialog = getPanel("g18");
        dialog.node("st1").visible = visible;
        dialog.node("st2").visible = visible;
    }
}
