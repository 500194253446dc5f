/*
 * Runs one race screen as a state machine. loadData builds the track, player car, opponents, HUD
 * panels and two cameras. update then dispatches on stateCode to one handler per state, and paint
 * draws the 3D world plus sprite overlays. A race normally advances 0 → 3 (countdown) → 1 (racing)
 * → 2 (finish) → 4 (results) → 5 (prize counting). After a top-three finish in a cup's last round
 * it continues 6 → 7 → 8 or 12. Pause, help, config and purchase states branch off racing and
 * return to it. stageTimer is a shared millisecond counter that each state resets and reuses, and
 * release undoes loadData.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Fog;
import javax.microedition.m3g.Transform;

/**
 * Inherits from BaseScreen the stateCode/setState machine, the input flags read through
 * commitFlags, isSet and clearFlags, the widget lookup findWidget, the prompt helpers, and the
 * world and graphics3D used by renderScene.
 */
public class RaceScene extends BaseScreen{
    /**
     * Camera wrapped around playerCar that takes over when the countdown ends. Its sceneType
     * cycles 0, 1, 2 on the view toggle in updateRacing. With sceneType 2, updateHud drives the
     * "drive" widget instead of "match", and paint skips the minimap dot.
     */
    public PlayerCar chaseCamera;
    /**
     * Free camera, active from loadData until the countdown ends. loadData and restartRace park it
     * 20 units ahead of the car at height 3, facing the car's forward direction. updateCountdown
     * then moves it through three one-second shots.
     */
    public GameScene orbitCamera;
    /**
     * Player car taken from the options in loadData rather than created here, so release resets
     * and stops it but does not release it.
     */
    public CarModel2 playerCar;
    /**
     * Rival cars, opponentCount of them. An index into this array is also the id stored in column
     * 0 of standings while racing, with opponentCount itself standing for the player.
     */
    public Car[] opponents;
    public Track track;
    /**
     * Scene models borrowed from RaceGame.partModels by index. release detaches them from the
     * scene but does not release them. timerPanel is not added as a node; renderScene draws it on
     * its own.
     */
    public Actor standingsPanel;
    public Actor timerPanel;
    public Actor speedPanel;
    /**
     * Panel that rides 7 units above the car and rolls with the track bank. It joins the scene
     * only when RaceGame.autoSave is 1, and stays hidden until the countdown finishes.
     */
    public Actor rivalPanel;
    public Fog fog;

    /**
     * Current roll of rivalPanel. updateRacing eases it toward track.bank, by 10 per frame while
     * approaching a nonzero bank and by 1 per frame otherwise.
     */
    public byte tiltAngle;
    /**
     * Milliseconds spent on each lap, one entry per lap, with the running lap at lastLapIndex.
     * updateHud shows at most six of them.
     */
    public int[] lapTimes;
    public int elapsedTime;
    /**
     * Laps in the race, from raceData[6]. The race ends once the player's progress reaches
     * lapCount whole lap lengths.
     */
    public byte lapCount;
    /**
     * Completed laps, derived each racing frame from progress / track.lapLength.
     */
    public byte lapIndex;
    /**
     * Lap that is currently accumulating time. It jumps to lapIndex when a lap is completed, after
     * the best-lap check has used the old value.
     */
    public byte lastLapIndex;
    /**
     * 1-based place of the player among opponentCount + 1 cars. It starts last and is recomputed
     * from the sorted standings in every racing frame.
     */
    public byte playerPosition;
    /**
     * Cursor shared by the pause menu (0 to 4) and the gamble choices (0 to 2). Both wrap around
     * at either end.
     */
    public byte rivalMode;
    /**
     * Millisecond counter reused by nearly every state. Each state resets it on entry or exit, so
     * its meaning depends on stateCode.
     */
    public int stageTimer;
    /**
     * 1 selects cup behaviour in the result screens. 2 keeps the winning banner for any place. Any
     * value other than 1 gets the 1.5× single-race prize in updateResults.
     */
    public byte raceType;
    /**
     * Track number from raceData[1]. It selects the part models, the label resources, the fog
     * colour, the best-time row and the prize row in trackData.
     */
    public byte trackIndex;
    public byte tier;
    /**
     * Used alongside trackIndex as the second index into trackData, bestTimes, the visibility
     * table and the minimap frame.
     */
    public byte carVariant;
    public byte colorIndex;
    /**
     * Passed to placeOnGrid for every car, and also used as the index into levelFactors {0.5, 1,
     * 2} when the prize is computed, so it must lie from 0 to 2.
     */
    public byte gearIndex;
    /**
     * Number of rivals, from raceData[7]. The class pool holds five classes, so at most five
     * rivals can be drawn without repeats. The fieldFactors table also covers 0 to 5 rivals.
     */
    public byte opponentCount;
    /**
     * Rows of [car id, progress], one per rival plus a last row for the player. updateRacing fills
     * and sorts these rows every frame, so row i is place i + 1. updateFinish reads them in that
     * order.
     */
    public short[][] standings;
    /**
     * Pixel offset of the player's dot inside the 22-pixel minimap window. updateHud sets it and
     * paint reads it.
     */
    public short minimapX, minimapY;
    /**
     * Frame id of the minimap picture chosen in initMatchHud: 311 minus (trackIndex * 3 +
     * carVariant). For track 1, variant 2 that is 306.
     */
    public int hudY;
    /**
     * Prize computed at the finish line, raised by half in non-cup races, then shown and counted
     * down to zero as updateExperience hands it to options.spend.
     */
    public int prizeMoney;
    /**
     * Counts the one-time camera placements of the countdown (0 → 1 → 2). restartRace must zero it
     * so the shots replay.
     */
    private byte cameraPhase = 0;
    /**
     * Sub-step of the result panels: 0 slides panel st4 in, 1 waits or counts, 2 slides it out and
     * chooses the next state.
     */
    private byte finishPhase;
    /**
     * Set when prize counting starts in updateExperience. After that, each frame transfers part of
     * prizeMoney.
     */
    private boolean prizeAwarded;
    /**
     * Amount moved per frame while counting the prize. It starts at 100 for prizes above 500 or 20
     * otherwise, and grows by 1 after each transfer.
     */
    private int prizeStep;

    /**
     * Gamble result: a tool id taken from toolSprites column 0 when an item was drawn, otherwise a
     * cash value that is paid out times ten.
     */
    public short wonItemId;
    private Image emblemImage;
    private Image[] podiumImages;
    /**
     * Ending-screen confetti. Each particle is [image frame, fall speed, x, y]; updateEnding
     * creates them and paint draws them.
     */
    private int[][] confettiParticles;

    /**
     * Set by any volume change in updateConfig, so settings are saved only once, when the config
     * screen closes with changes pending.
     */
    private boolean configChanged;

    /**
     * Tears down what loadData built. The cameras are detached and released. The player car is
     * reset to the origin and stopped but kept. Each opponent is reset, stopped, released and
     * cleared. The track is disposed, and the HUD models are detached. Safe to call with fields
     * already null for the cameras, player, opponents and track.
     */
    public void release() {
        if(chaseCamera != null) {
            removeNode(chaseCamera);
            chaseCamera.release();
            chaseCamera = null;
        }
        if(orbitCamera != null) {
            removeNode(orbitCamera);
            orbitCamera.release();
            orbitCamera = null;
        }

        if(playerCar != null) {
            // Returns the player car to the origin, facing +Z with zero speed, collision and
            // physics cleared, unlocked and without auto boost, so the next race starts from a
            // neutral car.
            playerCar.actor.direction.set(0.0f, 0.0f, 1.0f);
            playerCar.actor.position.set(0.0f, 0.0f, 0.0f);
            playerCar.actor.updateTransform();
            playerCar.speed = 0.0f;
            playerCar.collided = false;
            playerCar.resetPhysics();
            playerCar.setLocked(false);
            playerCar.setAutoBoost(false);
            playerCar.stop();
            playerCar = null;
        }
        if(opponents != null) {
            // Opponents are released here as well as reset, because loadData created them with
            // new.
            for(int i = 0; i < opponentCount; i++) {
                opponents[i].actor.direction.set(0.0f, 0.0f, 1.0f);
                opponents[i].actor.position.set(0.0f, 0.0f, 0.0f);
                opponents[i].actor.updateTransform();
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

        // The panels came from RaceGame.partModels, so they are only removed from this scene.
        removeNode(standingsPanel);
        removeNode(timerPanel);
        removeNode(speedPanel);
        removeNode(rivalPanel);

        standingsPanel = null;
        timerPanel = null;
        speedPanel = null;
        podiumImages = null;
        emblemImage = null;
        // With the small model set, cached sprite images, sprite objects and unlock state are also
        // dropped when the race is left.
        if(RaceGame.smallModelSet) {
            SpriteCache.getInstance().clearImages();
            SpriteCache.getInstance().clearSprites();
            UnlockManager.reset();
        }
    }

    /**
     * Reads a descriptor of at least ten bytes: type, track, tier, carVariant, colour, gearIndex,
     * laps, rival count, and two values passed to Track.load. It then builds the scene in
     * dependency order: track first, then cars placed on it, standings, HUD models and labels,
     * cameras, fog and HUD. It leaves state 0 with orbitCamera active and returns true.
     */
    public boolean loadData(byte[] raceData) {
        // startTimer here and stopTimer at the end bracket the whole load.
        startTimer();

        raceType = raceData[0];
        trackIndex = raceData[1];
        tier = raceData[2];
        carVariant = raceData[3];
        colorIndex = raceData[4];
        gearIndex = raceData[5];
        lapCount = raceData[6];
        opponentCount = raceData[7];

        // The track must exist first, because every car takes its road, start slot and start
        // direction from it.
        track = new Track();
        track.load(trackIndex, carVariant, colorIndex, (short)raceData[8], (short)raceData[9]);
        // The player's car comes from the options. It gets the track as its road, and the track
        // keeps the car as its player.
        playerCar = RaceGame.getInstance().options.getCar();
        playerCar.placeOnGrid(gearIndex);
        playerCar.road = track;
        track.player = playerCar;
        // The player occupies track.startSlot itself at (startX, startZ). The direction is
        // assigned before updateTransform so the car already faces the start direction when
        // placed.
        playerCar.setSegment(track.startSlot);
        playerCar.actor.direction = track.startDirection;
        playerCar.actor.updateTransform();
        playerCar.placeAt(track.startX, track.startZ);
        playerCar.setSteerState((byte)0);
        playerCar.driveState = 0;
        // Locked until updateCountdown reaches 3000 ms and unlocks it.
        playerCar.setLocked(true);
        // opponent classes 5..10, leaving out the player's own class
        int[] opponentPool = new int[5];
        // poolCapacity reaches 5 when the player's class lies in 5..10. For example, class 7 gives
        // the pool {5, 6, 8, 9, 10}.
        int poolCapacity = 0;
        for(int i = 0; i < 6; i++) {
            if(RaceGame.getInstance().options.getCar().carClass != i + 5) {
                opponentPool[poolCapacity] = i + 5;
                poolCapacity++;
            }
        }
        // draw classes from the pool without repetition
        int[] bagIndex = new int[opponentCount];
        // Each draw removes the chosen class by shifting later entries left, and available shrinks
        // so later draws see one entry fewer. For example, pool {5,6,8,9,10} with randIdx 2 takes
        // 8, leaves {5,6,9,10,10}, and the next draw passes 4 to randomInt.
        int available = opponentPool.length;
        for(int i = 0; i < opponentCount; i++) {
            int randIdx = randomInt(available);
            bagIndex[i] = opponentPool[randIdx];

            for(int j = randIdx; j < opponentPool.length - 1; j++) {
                opponentPool[j] = opponentPool[j + 1];
            }
            available--;
        }

        opponents = new Car[opponentCount];
        HexSlot startSlot = track.startSlot;
        // Each rival gets a car model of its drawn class through pickCarIndex. It is placed one
        // slot further from the start: along prev links on reversed tracks, along next links
        // otherwise. The grid therefore fills consecutive slots after the player's.
        for(int i = 0; i < opponents.length; i++) {
            byte carIndex = pickCarIndex(bagIndex[i]);
            opponents[i] = new Car();
            opponents[i].prepare(carIndex);
            opponents[i].road = track;
            opponents[i].placeOnGrid(gearIndex);
            if(track.isReversed()) {
                opponents[i].placeAt(startSlot.prev);
                startSlot = startSlot.prev;
            } else {
                opponents[i].placeAt(startSlot.next);
                startSlot = startSlot.next;
            }
        }

        RaceGame.getInstance().effectLayer.setEffect((byte)0, -1, true);

        // Initial standings list rivals in reverse array order, with the player in the last row.
        // Column 0 holds model ids here; updateRacing later overwrites it with array indices.
        standings = new short[opponentCount + 1][2];
        for(int i = 0; i < opponentCount; i++) {
            standings[i][0] = (short)opponents[opponentCount - 1 - i].modelId;
            standings[i][1] = opponents[opponentCount - 1 - i].progress;
        }
        standings[opponentCount][0] = (short)playerCar.modelId;
        standings[opponentCount][1] = playerCar.progress;

        // Models come from fixed slots in partModels: slot trackIndex for standingsPanel,
        // trackIndex + 13 for timerPanel, and slots 4 and 12 for the other two.
        standingsPanel = RaceGame.getInstance().partModels[trackIndex];
        timerPanel = RaceGame.getInstance().partModels[trackIndex + 13];
        speedPanel = RaceGame.getInstance().partModels[4];
        this.rivalPanel = RaceGame.getInstance().partModels[12];

        String[][] _uitexts;

        (_uitexts = new String[1][1])[0][0] = RaceGame.getInstance().getResourceString(trackIndex + 147);
        // speedPanel gets a single label, resource string trackIndex + 147. The same one-cell
        // table is then refilled with string 166 for rivalPanel.
        speedPanel.setLabels(_uitexts, 68);
        if(RaceGame.getInstance().autoSave == 1) {
            _uitexts[0][0] = RaceGame.getInstance().getResourceString(166);
            this.rivalPanel.setLabels(_uitexts, 68);
            this.rivalPanel.setVisible(false);
        }
        DataLoader loader = DataLoader.getInstance();
        Object[][] labels = null;
        // The label table for standingsPanel comes from "a" + trackIndex + "0" under
        // resourcePaths[3], for example "a20" for track 2. Each cell is an Integer string id,
        // resolved through getResourceString.
        if(loader.load(resourcePaths[3] + "a" + trackIndex + "0", "cwa")) {
            labels = loader.toArray();
            loader.reset();
        }
        String[][] standingsPices = new String[labels.length][];
        for(int i = 0; i < standingsPices.length; i++) {
            standingsPices[i] = new String[labels[i].length];

            for(int j = 0; j < standingsPices[i].length; j++) {
                standingsPices[i][j] = RaceGame.getInstance().getResourceString((Integer)labels[i][j]);
            }
        }

        short[][][] visibility = null;
        // vis is a [track][variant][row] table. A 0 entry clears the first label of that row on
        // standingsPanel for this track and variant.
        if(loader.load(resourcePaths[3] + "vis", "3d")) {
            visibility = loader.threeD;
            loader.reset();
        }
        for(int i = 0; i < visibility[trackIndex][carVariant].length; i++) {
            if(visibility[trackIndex][carVariant][i] == 0) {
                standingsPices[i][0] = null;
            }
        }

        standingsPanel.setLabels(standingsPices, 68);

        // Same lookup for timerPanel, using the "a" + trackIndex + "1" resource. labels is
        // reassigned only when this load succeeds.
        if(loader.load(resourcePaths[3] + "a" + trackIndex + "1", "cwa")) {
            labels = loader.toArray();
            loader.reset();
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
        // graphicsLevel picks a detail factor: 0 gives 0.3, 1 gives 0.5, anything else 1.0. The
        // factor scales speedPanel, the cameras' far plane and the fog end; level 1, for example,
        // puts the far plane at 500.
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
            this.rivalPanel.direction = playerCar.getForward().copy();
            this.rivalPanel.updateTransform();
        }

        // Both cameras share a 60-degree field of view, the screen aspect ratio and a near plane
        // of 1. chaseCamera is built around playerCar.
        chaseCamera = new PlayerCar(playerCar);
        chaseCamera.setPerspective2(60.0f, (float)getScreenWidth()/getScreenHeight(), 1.0f, 1000.0f * factor);
        orbitCamera = new GameScene((byte)0);
        orbitCamera.setPerspective2(60.0f, (float)getScreenWidth()/getScreenHeight(), 1.0f, 1000.0f * factor);
        // Fog applies only when RaceGame.vibrate is 1, and the Fog object is created once and
        // reused by later loads. Tracks 0, 1 and 3 get fog in a track-specific colour when
        // randomInt(2) returns 1, and have it cleared otherwise. Other tracks leave
        // standingsPanel's fog as it was.
        if(RaceGame.getInstance().vibrate == 1) {
            if(fog == null) {
                fog = new Fog();
            }

            int _fog = randomInt(2);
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

        // The player counts as last until the first racing frame ranks the field.
        playerPosition = (byte)(opponentCount + 1);
        lapTimes = new int[lapCount];

        // Intro shot: orbitCamera 20 units ahead of the car at height 3, facing the same way as
        // the car.
        orbitCamera.position = playerCar.getPosition().add(playerCar.getForward().scale(20.0f));
        orbitCamera.position.y = 3.0f;
        orbitCamera.direction = playerCar.getForward().copy();
        orbitCamera.updateTransform();

        RaceGame.getInstance().effectLayer.follow(playerCar);
        // Only the two cameras, speedPanel, standingsPanel and, with autoSave 1, rivalPanel join
        // the scene graph. timerPanel and the effect layer are drawn separately in renderScene.
        addNode((SceneNode) chaseCamera);
        addNode((SceneNode)orbitCamera);
        addNode(speedPanel);
        addNode(standingsPanel);
        if(RaceGame.getInstance().autoSave == 1) {
            addNode(this.rivalPanel);
        }

        // Cars are prepared only after all of them have been positioned on the track.
        playerCar.prepare();
        for(int i = 0; i < opponentCount; i++) {
            opponents[i].prepare();
        }

        setChild(playerCar);
        // The orbit camera stays active for the intro until updateCountdown switches to
        // chaseCamera. State 0 makes the next update run startCountdown.
        world.setActiveCamera(orbitCamera.getCamera());
        setState((byte) 0);
        Actor.resetAnimations();

        updateHud(0);
        initMatchHud();
        stopTimer();
        return true;
    }

    /**
     * Resets the "match" HUD for a new race. It shifts st9's region 16 pixels per rival and sets
     * the three boost gauges to a range of 100 each, with the speed gauge at the car's top speed.
     * It also clears the boost lamps and countdown banners and chooses the minimap frame from the
     * track and variant.
     */
    public void initMatchHud() {
        ElementGroup match = findWidget("match");
        match.getChild("st9").setRegionOrigin(16 * opponentCount, 0);
        ((Gauge)match.getChild("gu0")).maxValue = 100;
        ((Gauge)match.getChild("gu1")).maxValue = 100;
        ((Gauge)match.getChild("gu2")).maxValue = 100;
        ((Gauge)match.getChild("gu3")).maxValue = (int)playerCar.getMaxSpeed();
        // Boost lamps st13 to st15 start off; updateHud lights them as the boost level climbs.
        match.getChild("st13").selected = false;
        match.getChild("st14").selected = false;
        match.getChild("st15").selected = false;
        hudY = 311 - (trackIndex * 3 + carVariant);
        match.getChild("st21").setFrame(0, hudY);
        match.getChild("st22").selected = false;
        match.getChild("st23").selected = false;
        match.getChild("st24").setFrame(0, 326);
        // st25 and st26 are shown only when RaceGame.mode is 1.
        if(RaceGame.getInstance().mode == 1) {
            match.getChild("st25").selected = true;
            match.getChild("st26").selected = true;
        } else {
            match.getChild("st25").selected = false;
            match.getChild("st26").selected = false;
        }

        setSpriteActive("match", true);
    }

    /**
     * Draws the world, then timerPanel's root and the effect layer's root, each with its own
     * composite transform, into the target bound by bindViewport.
     */
    public final void renderScene(Graphics graphics) {
        try {
            graphics3D.render(world);
            // One Transform is reused: each root's composite transform is read into it just before
            // that root is rendered.
            Transform cameraTransform = new Transform();
            timerPanel.root.getCompositeTransform(cameraTransform);
            graphics3D.render(timerPanel.root, cameraTransform);
            RaceGame.getInstance().effectLayer.root.getCompositeTransform(cameraTransform);
            graphics3D.render(RaceGame.getInstance().effectLayer.root, cameraTransform);
        } catch (Exception e) {
            // An exception abandons the rest of the frame. The finally block still releases the
            // graphics target in every case.
            return;
        } finally {
            graphics3D.releaseTarget();
        }
    }

    /**
     * Draws in layers: background image, then the 3D view through bindViewport and renderScene,
     * then sprites. State-specific overlays are drawn last, straight onto graphics.
     */
    public void paint(Graphics graphics) {
        drawImage(graphics);
        bindViewport(graphics);
        renderScene(graphics);
        drawSprites(graphics);

        // While racing in a view other than sceneType 2, a 5×5 red dot marks the player on the
        // minimap at the offset computed in updateHud.
        if(stateCode == 1 && chaseCamera.sceneType != 2) {
            graphics.setColor(16711680);
            graphics.fillRect(186 + minimapX, minimapY + 50, 5, 5);
        } else if(stateCode == 12 && emblemImage != null) {
            for(int i = 0; i < confettiParticles.length; i++) {
                graphics.drawImage(podiumImages[confettiParticles[i][0]],
                    confettiParticles[i][2], confettiParticles[i][3], 20);
            }
            if(stageTimer > 1000) {
                graphics.drawImage(emblemImage,
                    (getScreenWidth() - emblemImage.getWidth()) >> 1,
                    (getScreenHeight() - emblemImage.getHeight()) >> 1, 20);
            }
            if(stageTimer > 10000) {
                graphics.setColor(0xFFFFFF);
                graphics.drawString(getString(245), (getScreenWidth() - getFont().stringWidth(getString(245))) >> 1, 270, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Per-frame entry. Input flags are committed first so every handler's isSet sees this frame's
     * keys. stateCode then selects one handler, and states without a case do nothing here.
     * Effects, the braking effect position, unlocks and the sprite cache are updated afterwards
     * for every state.
     */
    public void update(int dt) {
        commitFlags();

        switch (stateCode) {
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
                handleKeyInput(dt);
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

        // The effect layer freezes while paused (9) and in the tutorial (-1).
        if(stateCode != 9 && stateCode != -1) {
            RaceGame.getInstance().effectLayer.update(dt);
        }
        // While braking in views 1 or 2, the effect sits 18 - sceneType units ahead of the car at
        // height -2.2; in view 1, for example, that is 17 units ahead.
        if(playerCar.brakingActive && chaseCamera.sceneType != 0) {
            RaceGame.getInstance().effectLayer.position = playerCar.getPosition().add(playerCar.getForward().scale((float)(18 - chaseCamera.sceneType)));
            RaceGame.getInstance().effectLayer.position.y = -2.2f;
            RaceGame.getInstance().effectLayer.updatePosition();
        }
        // A true result from the unlock manager asks RaceGame to redraw.
        if(UnlockManager.getInstance().update(dt)) {
            RaceGame.getInstance().needsRefresh = true;
        }

        SpriteCache.getInstance().update(dt);
    }

    /**
     * Puts every car back on the grid and clears laps, times, standings and camera phases without
     * reloading the track or models. It then returns to state 0 so the countdown replays. The
     * pause menu calls it after the player confirms.
     */
    public final void restartRace() {
        playerCar.placeOnGrid(gearIndex);
        playerCar.road = track;
        track.player = playerCar;
        playerCar.setSegment(track.startSlot);
        playerCar.actor.direction = track.startDirection;
        playerCar.actor.updateTransform();
        playerCar.placeAt(track.startX, track.startZ);
        playerCar.setSteerState((byte)0);
        playerCar.driveState = 0;
        playerCar.speed = 0.0f;
        playerCar.resetPhysics();
        playerCar.setLocked(true);
        playerCar.collided = false;
        speedPanel.position = playerCar.getPosition().copy();
        speedPanel.updatePosition();
        if(RaceGame.getInstance().autoSave == 1) {
            rivalPanel.position = playerCar.getPosition().copy();
            rivalPanel.position.y += 7.0f;
            rivalPanel.direction = playerCar.getForward().copy();
            rivalPanel.updateTransform();
            // rivalPanel is hidden again until the countdown ends.
            rivalPanel.setVisible(false);
        }
        HexSlot startSlot = track.startSlot;
        // Rivals refill the grid slots after the start slot in the same order as in loadData.
        for(int i = 0; i < opponents.length; i++) {
            opponents[i].road = track;
            opponents[i].placeOnGrid(gearIndex);
            if(track.isReversed()) {
                opponents[i].placeAt(startSlot.prev);
                startSlot = startSlot.prev;
            } else {
                opponents[i].placeAt(startSlot.next);
                startSlot = startSlot.next;
            }
        }
        RaceGame.getInstance().effectLayer.reset();
        standings = null;
        // A fresh standings array is built in the same layout as in loadData.
        standings = new short[opponentCount + 1][2];
        for(int i = 0; i < opponentCount; i++) {
            standings[i][0] = (short)opponents[opponentCount - 1 - i].modelId;
            standings[i][1] = opponents[opponentCount - 1 - i].progress;
        }
        standings[opponentCount][0] = (short)playerCar.modelId;
        standings[opponentCount][1] = playerCar.progress;

        playerPosition = (byte)(opponentCount + 1);

        // chaseCamera returns to view 0, so updateHud uses the match layout again.
        chaseCamera.setState((byte)0);
        orbitCamera.position = playerCar.getPosition().add(playerCar.getForward().scale(20.0f));
        orbitCamera.position.y = 3.0f;

        orbitCamera.direction = playerCar.getForward().copy();
        orbitCamera.updateTransform();

        world.setActiveCamera(orbitCamera.getCamera());

        setState((byte) 0);
        Actor.resetAnimations();

        // cameraPhase must be zeroed, or the replayed countdown would skip its one-time camera
        // placements.
        cameraPhase = 0;
        stageTimer = 0;
        lapIndex = 0;
        lastLapIndex = 0;
        for(int i = 0; i < lapTimes.length; i++) {
            lapTimes[i] = 0;
        }
        elapsedTime = 0;
        updateHud(0);
        initMatchHud();
    }

    /**
     * Refreshes the HUD from the car and race state each frame. In views 0 and 1 it fills the
     * "match" widget: total time, lap times, place, boost, speed and minimap window. In view 2 it
     * only sets the steering frame of the "drive" widget.
     */
    public void updateHud(int dt) {
        if(chaseCamera.sceneType != 2) {
            ElementGroup match = findWidget("match");
            // A zero elapsed time gets a fixed zero string instead of going through formatTime.
            if(elapsedTime == 0) {
                match.getChild("st1").setLabel(289, "0'00\"000", 10, 13);
            } else {
                match.getChild("st1").setLabel(289, formatTime(elapsedTime), 10, 13);
            }

            // Lap rows st2 to st7 show laps 0 to 5; rows past lapCount are hidden.
            for(int i = 2; i < 8; i++) {
                if(i - 2 < lapCount) {
                    match.getChild("st" + i).selected = true;
                    match.getChild("st" + i).setLabel(288, formatTime(lapTimes[i - 2]), 8, 11);
                } else {
                    match.getChild("st" + i).selected = false;
                }
            }

            // The place strip holds a 25-pixel cell per place; place 3, for example, shifts the
            // region to x 50.
            match.getChild("st11").setRegionOrigin(25 * (playerPosition - 1), 0);
            // Boost from 0 to 300 spreads over three gauges of 100. The lamp for the tier being
            // filled lights only while braking, and lamps for full tiers stay lit. For example,
            // boost 150 gives gauges 100, 50, 0, with st13 on and st14 on only while braking.
            if(playerCar.getBoostLevel() < 100) {
                ((Gauge)match.getChild("gu0")).setValue(playerCar.getBoostLevel());
                ((Gauge)match.getChild("gu1")).setValue(0);
                ((Gauge)match.getChild("gu2")).setValue(0);

                if(playerCar.brakingActive) {
                    match.getChild("st13").selected = true;
                } else {
                    match.getChild("st13").selected = false;
                }
                match.getChild("st14").selected = false;
                match.getChild("st15").selected = false;
            } else if(playerCar.getBoostLevel()  < 200) {
                ((Gauge)match.getChild("gu0")).setValue(100);
                ((Gauge)match.getChild("gu1")).setValue(playerCar.getBoostLevel() - 100);
                ((Gauge)match.getChild("gu2")).setValue(0);

                match.getChild("st13").selected = true;
                if(playerCar.brakingActive) {
                    match.getChild("st14").selected = true;
                } else {
                    match.getChild("st14").selected = false;
                }
                match.getChild("st15").selected = false;
            } else if(playerCar.getBoostLevel() < 300) {
                ((Gauge)match.getChild("gu0")).setValue(100);
                ((Gauge)match.getChild("gu1")).setValue(100);
                ((Gauge)match.getChild("gu2")).setValue(playerCar.getBoostLevel() - 200);

                match.getChild("st13").selected = true;
                match.getChild("st14").selected = true;
                if(playerCar.brakingActive) {
                    match.getChild("st15").selected = true;
                } else {
                    match.getChild("st15").selected = false;
                }
            } else {
                ((Gauge)match.getChild("gu0")).setValue(100);
                ((Gauge)match.getChild("gu1")).setValue(100);
                ((Gauge)match.getChild("gu2")).setValue(100);
                match.getChild("st13").selected = true;
                match.getChild("st14").selected = true;
                match.getChild("st15").selected = true;
            }

            // Button 1 is selected while the car's driveState is 5, button 0 otherwise.
            selectButton("match", playerCar.driveState == 5 ? 1 : 0);
            ((Gauge)match.getChild("gu3")).setValue(playerCar.getSpeed());
            // Speed is shown both on gauge gu3 and as a plain number in st19.
            match.getChild("st19").setLabel(273, new StringBuffer().append("").append(playerCar.getSpeed()).toString(), 15, 16);

            // World x and z are scaled by 1/16.7. The window origin is that value minus 22,
            // clamped at 0, and the dot is the offset inside it. For example, x 500 gives 29,
            // origin 7 and dot 22; x 200 gives 11, origin 0 and dot 11.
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
            match.getChild("st21").setRegionOrigin(mapX, mapY);
        } else {
            // The "drive" widget's frame follows steerState from base frame 346.
            ElementGroup drive = findWidget("drive");
            drive.getChild("st1").setFrame(0, 346 + playerCar.steerState);
        }
    }

    /**
     * Slides tutorial part st0 from x 240 to 119 and st1 from -159 to 0 over one second, then
     * shows text ta0. The position uses stageTimer before this frame's dt is added. Confirm hands
     * control back to RaceGame state 10.
     */
    private void updateTutorial(int dt) {
        ElementGroup teach = findWidget("teach");
        teach.getChild("st0").setX((short)(240 - 121*stageTimer/1000));
        teach.getChild("st1").setX((short)(159*stageTimer/1000 - 159));
        stageTimer += dt;
        if(stageTimer > 1000) {
            stageTimer = 1000;
            teach.getChild("ta0").selected = true;
        }
        if(isSet(196640)) {
            teach.selected = false;
            RaceGame.getInstance().setState((byte)10);
        }
    }

    /**
     * One-shot setup run from state 0. It shows the countdown group with the first beat's frame
     * 296 and region offsets 50 and 32, zeroes stageTimer and moves to state 3.
     */
    public final void startCountdown(int dt) {
        ElementGroup match = findWidget("match");
        match.getChild("st22").selected = true;
        ElementGroup countdown = match.getChild("st22").getChild(0);
        countdown.getChild("st0").setFrame(0, 296);
        countdown.getChild("st1").setRegionOrigin(50, 0);
        countdown.getChild("st2").setRegionOrigin(32, 0);
        countdown.getChild("st0").selected = true;
        countdown.getChild("st1").selected = false;
        countdown.getChild("st2").selected = false;
        stageTimer = 0;
        setState((byte)3);
    }

    /**
     * Plays three one-second beats. Each beat moves the orbit camera and flashes countdown parts.
     * At 3000 ms it hands over to chaseCamera and racing. stageTimer is advanced at the end, so
     * each branch sees the time before this frame's dt.
     */
    public final void updateCountdown(int dt) {
        if(stageTimer < 1000) {
            // First second: the orbit camera turns slowly, by -dt/100 per frame.
            orbitCamera.turn(-1.0f * dt / 100.0F);
        } else if(stageTimer < 2000) {
            if(cameraPhase == 0) {
                // Second second, placed once: the camera sits 8 units to the car's side, using
                // forward crossed with up, at height 2.5. Its direction points from the car toward
                // the camera. It steps +1 once and then -0.4 every frame.
                Vector3 carBack = playerCar.getForward().cross(Vector3.UNIT_Y);
                Vector3 cameraPos = playerCar.getPosition().add(carBack.scale(8.0f));
                Vector3 lookDir = cameraPos.subtract(playerCar.getPosition());
                lookDir.normalize();
                orbitCamera.position = cameraPos;
                orbitCamera.position.y = 2.5f;
                orbitCamera.direction = lookDir;
                orbitCamera.updateTransform();
                orbitCamera.move(1.0f);
                cameraPhase++;
            } else {
                orbitCamera.move(-0.4f);
            }
        } else if(stageTimer < 3000) {
            // Third second, placed once: the camera starts at the car's position at height 3,
            // facing backwards, then turns and pitches a little every frame.
            if(cameraPhase == 1) {
                orbitCamera.position = playerCar.getPosition().copy();
                orbitCamera.position.y = 3.0f;
                orbitCamera.direction = playerCar.getForward().scale(-1.0F);
                orbitCamera.updateTransform();
                cameraPhase++;
            } else {
                orbitCamera.turn(1.3F * dt / 100.0F);
            }
            orbitCamera.pitch(0.2F * (float)dt/100.0F);
        }

        ElementGroup countdown = findWidget("match").getChild("st22").getChild(0);
        // Each beat shows st0 for 300 ms, st1 for 100 ms and st2 for 100 ms. Then it hides all
        // three and loads the next beat's frame (297, then 298) and region offsets until the next
        // second begins.
        if(stageTimer < 300) {
            countdown.getChild("st0").selected = true;
            countdown.getChild("st1").selected = false;
            countdown.getChild("st2").selected = false;
        } else if(stageTimer < 400) {
            countdown.getChild("st0").selected = false;
            countdown.getChild("st1").selected = true;
            countdown.getChild("st2").selected = false;
        } else if(stageTimer < 500) {
            countdown.getChild("st0").selected = false;
            countdown.getChild("st1").selected = false;
            countdown.getChild("st2").selected = true;
        } else if(stageTimer < 1000) {
            countdown.getChild("st0").setFrame(0, 297);
            countdown.getChild("st1").setRegionOrigin(25, 0);
            countdown.getChild("st2").setRegionOrigin(16, 0);
            countdown.getChild("st0").selected = false;
            countdown.getChild("st1").selected = false;
            countdown.getChild("st2").selected = false;
        } else if(stageTimer < 1300) {
            countdown.getChild("st0").selected = true;
            countdown.getChild("st1").selected = false;
            countdown.getChild("st2").selected = false;
        } else if(stageTimer < 1400) {
            countdown.getChild("st0").selected = false;
            countdown.getChild("st1").selected = true;
            countdown.getChild("st2").selected = false;
        } else if(stageTimer < 1500) {
            countdown.getChild("st0").selected = false;
            countdown.getChild("st1").selected = false;
            countdown.getChild("st2").selected = true;
        } else if(stageTimer < 2000) {
            countdown.getChild("st0").setFrame(0, 298);
            countdown.getChild("st1").setRegionOrigin(0, 0);
            countdown.getChild("st2").setRegionOrigin(0, 0);
            countdown.getChild("st0").selected = false;
            countdown.getChild("st1").selected = false;
            countdown.getChild("st2").selected = false;
        } else if(stageTimer < 2300) {
            countdown.getChild("st0").selected = true;
            countdown.getChild("st1").selected = false;
            countdown.getChild("st2").selected = false;
        } else if(stageTimer < 2400) {
            countdown.getChild("st0").selected = false;
            countdown.getChild("st1").selected = true;
            countdown.getChild("st2").selected = false;
        } else if(stageTimer < 2500) {
            countdown.getChild("st0").selected = false;
            countdown.getChild("st1").selected = false;
            countdown.getChild("st2").selected = true;
        } else if(stageTimer < 3000) {
            countdown.getChild("st0").selected = false;
            countdown.getChild("st1").selected = false;
            countdown.getChild("st2").selected = false;
        } else {
            // At 3000 ms the race starts. chaseCamera takes over, the car is unlocked, rivalPanel
            // appears and banner st23 shows frame 295. stageTimer stays at or above 3000, and
            // updateRacing uses that to time the banner.
            ElementGroup match = findWidget("match");
            setChild(playerCar);
            setCamera(chaseCamera);
            setState((byte)1);
            if(RaceGame.getInstance().autoSave == 1) {
                rivalPanel.setVisible(true);
            }
            playerCar.setLocked(false);
            match.getChild("st22").selected = false;
            match.getChild("st23").selected = true;
            match.getChild("st23").setFrame(0, 295);
        }
        // chaseCamera is updated in every countdown frame, not only once it becomes active.
        chaseCamera.update(dt);

        stageTimer += dt;
    }

    /**
     * One racing frame. It updates the banner timer, lap and total times, the track, the view
     * toggle, lap completion and best laps, and drives every car. It also places the HUD panels,
     * ranks the field, and either finishes the race or opens pause or the purchase prompt.
     */
    private void updateRacing(int dt) {
        // Coming from the countdown, stageTimer starts at or above 3000. It counts up to 4000,
        // then hides banner st23 and drops to 0, where it stays for the rest of the race.
        if(stageTimer >= 4000) {
            findWidget("match").getChild("st23").selected = false;
            stageTimer = 0;
        } else if(stageTimer >= 3000) {
            stageTimer += dt;
        }
        // The running lap and the total race time both grow by this frame's dt.
        lapTimes[lastLapIndex] += dt;
        elapsedTime += dt;
        track.update();
        // The view toggle preloads sprite images 345 to 350 before cycling sceneType 0 → 1 → 2 →
        // 0.
        if(isSet(128)) {
            for(int i = 0; i < 6; i++) {
                SpriteCache.getInstance().getImage(345 + i);
            }
            chaseCamera.setState((byte)((chaseCamera.sceneType + 1) % 3));
        }

        // A lap is complete when progress crosses a multiple of lapLength. The lap just finished,
        // lapTimes[lastLapIndex], replaces the stored best when none exists (-1) or when it is
        // faster.
        lapIndex = (byte)(playerCar.progress / track.lapLength);
        if(lapIndex > lastLapIndex) {
            int recordIndex;
            if(track.isReversed()) {
                // Reversed runs keep their records after the forward ones, and the car's model id
                // is stored two row lengths further on. For example, with 3 entries in
                // trackData[trackIndex] and variant 1 reversed, the time goes to index 4 and the
                // model to index 10.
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

        // All rivals are driven before the player each frame.
        for(int i = 0; i < opponentCount; i++) {
            opponents[i].updateControls(dt);
        }
        playerCar.updateControls(dt);

        // Braking always turns effect 4 off via its flag. On track 1 the flag otherwise depends on
        // the slot level range for the variant. Other tracks leave effect 4 unchanged while not
        // braking.
        if(playerCar.brakingActive) {
            RaceGame.getInstance().effectLayer.setEffect((byte)4, -1, false);
        } else if(trackIndex == 1) {
            if(carVariant == 0) {
                if(playerCar.slot.level > 24 && playerCar.slot.level < 28) {
                    RaceGame.getInstance().effectLayer.setEffect((byte)4, -1, false);
                } else {
                    RaceGame.getInstance().effectLayer.setEffect((byte)4, -1, true);
                }
            } else if(carVariant == 1) {
                if(playerCar.slot.level >= 31 && playerCar.slot.level <= 104) {
                    RaceGame.getInstance().effectLayer.setEffect((byte)4, -1, true);
                } else {
                    RaceGame.getInstance().effectLayer.setEffect((byte)4, -1, false);
                }
            } else if(carVariant == 2) {
                if(playerCar.slot.level >= 42 && playerCar.slot.level <= 115) {
                    RaceGame.getInstance().effectLayer.setEffect((byte)4, -1, true);
                } else {
                    RaceGame.getInstance().effectLayer.setEffect((byte)4, -1, false);
                }
            }
        }

        speedPanel.position = playerCar.getPosition().copy();
        speedPanel.updatePosition();
        // rivalPanel follows 7 units above the car. It faces the slot heading, reversed on
        // reversed tracks, and is rolled by tiltAngle.
        if(RaceGame.getInstance().autoSave == 1 && rivalPanel != null) {
            rivalPanel.position = playerCar.getPosition().copy();
            rivalPanel.position.y += 7.0f;
            rivalPanel.updatePosition();
            if(track.isReversed()) {
                rivalPanel.direction = playerCar.slot.heading.scale(-1.0F);
            } else {
                rivalPanel.direction = playerCar.slot.heading.copy();
            }
            // Tilt moves 10 per frame toward a nonzero bank, then settles by 1. For example, bank
            // 25 from 0 goes 10, 20, 30, then 29 … 25; bank -25 goes -10, -20, -30, then back up
            // to -25.
            if(track.bank > 0 && tiltAngle < track.bank) {
                tiltAngle += 10;
            } else if(track.bank < 0 && tiltAngle > track.bank) {
                tiltAngle -= 10;
            } else if(tiltAngle > track.bank) {
                tiltAngle--;
            } else if(tiltAngle < track.bank) {
                tiltAngle++;
            }
            rivalPanel.setRotation((float)tiltAngle);
        }

        chaseCamera.update(dt);
        // The count below starts at 1, but the sorted pass further down sets the final place.
        playerPosition = 1;

        for(short i = 0; i < opponentCount; i++) {
            standings[i][0] = i;
            standings[i][1] = opponents[i].progress;
            // A rival's finish time is stamped in the first frame its progress equals the full
            // race length.
            if(opponents[i].progress == track.lapLength * lapCount && opponents[i].finishTime == -1) {
                opponents[i].finishTime = elapsedTime;
            }

            // Rivals level with or ahead of the player drop catch-up mode. Those more than 3
            // progress units behind enter it, and those in between keep their current mode.
            if(standings[i][1] >= playerCar.progress) {
                playerPosition++;
                opponents[i].setCatchUp(false);
            } else if(standings[i][1] + 3 < playerCar.progress) {
                opponents[i].setCatchUp(true);
            }
        }
        // The player's row uses id opponentCount, which the tie-break and place lookup below rely
        // on.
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
                    Car carI;
                    // Row id opponentCount maps to the player; any other id indexes opponents.
                    if(standings[i][0] == opponentCount) {
                        carI = playerCar;
                    } else {
                        carI = opponents[(int)standings[i][0]];
                    }
                    Car carJ;
                    if(standings[j][0] == opponentCount) {
                        carJ = playerCar;
                    } else {
                        carJ = opponents[(int)standings[j][0]];
                    }
                    float i_dis;
                    float j_dis;
                    if(track.isReversed()) {
                        i_dis = carI.actor.position.subtract(carI.slot.prev.position).length();
                        j_dis = carJ.actor.position.subtract(carJ.slot.prev.position).length();
                    } else {
                        i_dis = carI.actor.position.subtract(carI.slot.next.position).length();
                        j_dis = carJ.actor.position.subtract(carJ.slot.next.position).length();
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
        // The player's place is one more than the index of the row holding id opponentCount.
        for(int i = 0; i <= opponentCount; i++) {
            if(standings[i][0] == opponentCount) {
                playerPosition = (byte)(i + 1);
            }
        }
        // The race ends when the player completes lapCount laps. It preloads images 318 to 323 and
        // moves to state 2 with the player car in controlMode 1. It adds a penalty of trackData
        // value 4 times the laps, computes the prize, resets effects, leaves view 2, and shows the
        // finish banners.
        if(lapIndex == lapCount) {
            stageTimer = 0;
            for(int i = 0; i < 6; i++) {
                SpriteCache.getInstance().getImage(318 + i);
            }
            setState((byte)2);
            if(RaceGame.getInstance().autoSave == 1) {
                rivalPanel.setVisible(false);
            }
            playerCar.controlMode = 1;
            playerCar.addPenalty(RaceGame.getInstance().trackData[trackIndex][carVariant][4] * lapCount);
            // Example: track values 50 and 40, 3 laps, gearIndex 1, 2nd place and 3 rivals give
            // 50·40·3·1.0·0.8·0.6/100 = 28.8, truncated to 28. With no rivals, fieldFactors[0]
            // makes the prize 0.
            float[] levelFactors = {0.5f, 1.0f, 2.0f};
            float[] positionFactors = {1.0f, 0.8f, 0.6f, 0.4f, 0.2f, 0.1f};
            float[] fieldFactors = {0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f};
            // prize scales with the track reward, laps, level, finishing place and field size
            prizeMoney = (int)(RaceGame.getInstance().trackData[trackIndex][carVariant][4] *
                    RaceGame.getInstance().trackData[trackIndex][carVariant][5] *
                    lapCount * levelFactors[(int)gearIndex] * positionFactors[playerPosition - 1] *
                    fieldFactors[(int)opponentCount] / 100.0f);
            RaceGame.getInstance().effectLayer.reset();

            if(chaseCamera.sceneType == 2) {
                chaseCamera.setState((byte)0);
            }

            findWidget("match").getChild("st23").selected = true;
            // Places worse than 3rd get banner frame 328, except in raceType 2; other cases get
            // 294.
            if(playerPosition > 3 && raceType != 2) {
                findWidget("match").getChild("st23").setFrame(0, 328);
            } else {
                findWidget("match").getChild("st23").setFrame(0, 294);
            }

            findWidget("match").getChild("st24").setFrame(0, 327);
        } else {
            // The pause key fills the pause text from string 7 and the next message, resets the
            // menu cursor to 0 and enters state 9.
            if(isSet(131072)) {
                ElementGroup pause = findWidget("pause");
                pause.getChild("ta0").color = 16711422;
                pause.getChild("ta0").setText(new StringBuffer().append("%cbd9168").append(getString(7)).append("：%c\\").append(nextMessage()).toString());
                rivalMode = 0;
                selectButton("pause", (int)rivalMode);
                setSpriteActive("pause", true);
                setState((byte) 9);
            } else if (isSet(786432) && RaceGame.getInstance().mode == 1 && !RaceGame.getInstance().options.getCar().autoBoost) {
                setState((byte) 18);
                showPrompt("是否购买无限氮气？", (byte)1);
            }
        }
    }

    /**
     * Yes/no prompt from the racing state. Left and right move the prompt cursor. Back closes it
     * and resumes racing. Confirm with "yes" prepares the help dialog for action 7 and moves to
     * state 11, which update routes to handleKeyInput. Confirm with "no" resumes racing.
     */
    public final void updatePurchasePrompt() {
        if(isSet(16400) && promptType == 1) {
            selectButton("mb", 0);
        } else if(isSet(32832) && promptType == 1) {
            selectButton("mb", 1);
        } else {
            if(isSet(786432)) {
                hidePrompt();
                setState((byte) 1);
            } else {
                if (isSet(196640)) {
                    if (isPromptConfirmed()) {
                        // The current state is saved in returnState, and the action counters are
                        // reset before the dialog opens.
                        returnState = stateCode;
                        actionType = 7;
                        pendingFlag = 1;
                        targetCount = 1;
                        count = 0;
                        smsStep = 0;
                        ElementGroup help = findWidget("help");
                        help.getChild("ta0").color = 12423528;
                        help.getChild("st2").selected = false;
                        int[] params = {pendingFlag, targetCount};
                        // Dialog text is string 231 followed by string 239, formatted with
                        // pendingFlag and targetCount.
                        help.getChild("ta0").updateText(new StringBuffer().append(getString(231)).append(formatString(239, params)).toString());
                        ElementGroup dialog = findWidget("g2");
                        dialog.getChild("st1").selected = false;
                        dialog.getChild("st2").selected = false;
                        dialog.getChild("st7").selected = true;
                        dialog.getChild("st5").selected = true;
                        dialog.getChild("st3").setY((short) 28);
                        dialog.getChild("st4").setY((short) 28);
                        dialog.getChild("st7").setFrame(0, 68);
                        dialog.getChild("st9").selected = false;
                        dialog.getChild("st10").selected = false;
                        dialog.getChild("st11").selected = false;
                        dialog.getChild("st12").selected = false;
                        dialog.getChild("st13").selected = false;
                        dialog.getChild("gu0").selected = false;
                        setSpriteActive("help", true);
                        setState((byte) 11);
                        hidePrompt();
                    } else {
                        hidePrompt();
                        setState((byte) 1);
                    }
                }
            }
        }
    }

    /**
     * After the finish, all cars keep driving for 3 s. Then the rivals stop, the "rs" results
     * table is filled in place order from standings, and the match HUD is swapped for it in state
     * 4.
     */
    private void updateFinish(int dt) {
        track.update();
        playerCar.updateControls(dt);
        for(int i = 0; i < opponentCount; i++) {
            opponents[i].updateControls(dt);
        }
        speedPanel.position = playerCar.getPosition().copy();
        speedPanel.updateTransform();
        chaseCamera.update(dt);
        if(stageTimer > 3000) {
            stageTimer = 0;
            setState((byte) 4);
            for(int i = 0; i < opponentCount; i++) {
                opponents[i].stop();
            }
            ElementGroup rank = findWidget("rs");
            selectButton("rs", playerPosition - 1);
            // Rows 1 to 6 exist; rows beyond opponentCount + 1 cars are hidden. Row i shows place
            // i through a 16-pixel region step, the car's picture as frame 94 minus its model id,
            // and its time.
            for(int i = 1; i < 7; i++) {
                if(i > opponentCount + 1) {
                    rank.getChild("st" + i).selected = false;
                    rank.getChild("bt" + (i - 1)).selected = false;
                } else {
                    rank.getChild("st" + i).selected = true;
                    rank.getChild("bt" + (i - 1)).selected = true;
                    rank.getChild("st" + i).getChild(0).getChild("st0").setRegionOrigin((i - 1) * 16, 0);
                    short carSlot;
                    if((carSlot = standings[i - 1][0]) != opponentCount) {
                        rank.getChild("st" + i).getChild(0).getChild("st1").setFrame(0, 94 - opponents[(int)carSlot].modelId);
                        // A rival still on track gets an estimate from its gap to the player. For
                        // example, elapsed 90000, gap 4 and topSpeed 200 give 90000 + 4·86000/200
                        // = 91720. The estimate is stored, so later reads reuse it.
                        if(opponents[(int)carSlot].finishTime != -1) {
                            rank.getChild("st" + i).getChild(0).getChild("st2").setLabel(289, formatTime(opponents[(int)carSlot].finishTime), 10, 13);
                        } else {
                            // estimate the time of a car still on track from its gap to the player
                            opponents[(int)carSlot].finishTime = (int)(elapsedTime + (playerCar.progress - opponents[(int)carSlot].progress) * 86000 / opponents[(int)carSlot].topSpeed);
                            rank.getChild("st" + i).getChild(0).getChild("st2").setLabel(289, formatTime(opponents[(int)carSlot].finishTime), 10, 13);
                        }
                    } else {
                        rank.getChild("st" + i).getChild(0).getChild("st1").setFrame(0, 94 - playerCar.modelId);
                        rank.getChild("st" + i).getChild(0).getChild("st2").setLabel(289, formatTime(elapsedTime), 10, 13);
                    }
                }
            }
            setSpriteActive("match", false);
            setSpriteActive("rs", true);
        }

        stageTimer += dt;
    }

    /**
     * Shows results while only the player's car keeps driving. Confirm, or 5 s, switches from "rs"
     * to the "exp" panel. The panel is filled for cup races (raceType 1) or single races, and the
     * game moves to state 5 with finishPhase 0.
     */
    private void updateResults(int dt) {
        track.update();
        playerCar.updateControls(dt);
        speedPanel.position = playerCar.getPosition().copy();
        speedPanel.updateTransform();
        chaseCamera.update(dt);
        if(isSet(196640) || stageTimer >= 5000) {
            stageTimer = 0;
            setSpriteActive("rs", false);
            setSpriteActive("exp", true);

            Options opt = RaceGame.getInstance().options;
            ElementGroup exp = findWidget("exp");
            // Cup races show the tier badge (frame 109 - tier, or 374 from tier 15 up) and round
            // marker st3, offset 15 pixels per cupRound.
            if (raceType == 1) {
                if (tier < 15) {
                    exp.getChild("st1").setFrame(0, 109 - tier);
                } else {
                    exp.getChild("st1").setFrame(0, 374);
                }

                exp.getChild("st2").setFrame(0, 228);
                exp.getChild("st3").selected = true;
                exp.getChild("st3").setFrame(0, 227);
                exp.getChild("st3").setRegionOrigin(opt.cupRound * 15, 0);
                ElementGroup dialog = findWidget("g18");
                dialog.getChild("st1").color = 16777215;
                dialog.getChild("st1").setText(formatString(141, getString(143)));
                dialog.getChild("st2").color = 6750207;
                dialog.getChild("st2").setText(new StringBuffer().append("").append(prizeMoney).toString());
                dialog.getChild("st4").color = 16777215;
                dialog.getChild("st4").setText(formatString(144, opt.level));
                ((Gauge) dialog.getChild("gu0")).maxValue = opt.progressMax();
                ((Gauge) dialog.getChild("gu0")).setValue(opt.progress);
            } else {
                // Non-cup races raise the prize by half before display, so 28, for example,
                // becomes 42.
                prizeMoney = (int)(prizeMoney * 1.5f);
                exp.getChild("st1").setFrame(0, 87 - trackIndex);
                exp.getChild("st2").setFrame(0, 73 - carVariant);
                exp.getChild("st3").selected = false;
                ElementGroup dialog = findWidget("g18");
                dialog.getChild("st1").color = 16777215;
                dialog.getChild("st1").setText(formatString(141, getString(143)));
                dialog.getChild("st2").color = 6750207;
                dialog.getChild("st2").setText(new StringBuffer().append("").append(prizeMoney).toString());
                dialog.getChild("st4").color = 16777215;
                dialog.getChild("st4").setText(formatString(144, opt.level));
                ((Gauge) dialog.getChild("gu0")).maxValue = opt.progressMax();
                ((Gauge) dialog.getChild("gu0")).setValue(opt.progress);
            }

            setExpVisible(true);
            setState((byte) 5);
            finishPhase = 0;
        }

        stageTimer += dt;
    }

    /**
     * Three phases driven by finishPhase. Phase 0 slides st4 from x 220 to 60 over 500 ms. Phase 1
     * pays out prizeMoney. Phase 2 slides st4 from x 80 to -160 and then picks the trophy screen,
     * the tutorial or the exit.
     */
    private void updateExperience(int dt) {
        stageTimer += dt;
        track.update();
        playerCar.updateControls(dt);
        speedPanel.position = playerCar.getPosition().copy();
        speedPanel.updateTransform();
        chaseCamera.update(dt);
        ElementGroup exp = findWidget("exp");
        if (finishPhase == 0) {
            if (stageTimer > 500) {
                finishPhase++;
                stageTimer = 500;
            }

            exp.getChild("st4").setX((short) (220 - 160 * stageTimer / 500));
        } else {
            if (finishPhase == 2) {
                exp.getChild("st4").setX((short) (80 - 240 * stageTimer / 500));
                if (stageTimer > 500) {
                    finishPhase = 0;
                    stageTimer = 0;
                    // Top three in the last round of a cup opens the trophy view in state 6. The
                    // badge is frame 139 - tier, or 373 from tier 15 up, and the place picture is
                    // 318 - bestPosition.
                    if (playerPosition <= 3 && raceType == 1 && RaceGame.getInstance().options.cupRound == RaceGame.getInstance().cupData[tier].length - 1) {
                        ElementGroup dialog = findWidget("g18");
                        if (tier < 15) {
                            dialog.getChild("st5").setFrame(0, 139 - tier);
                            dialog.getChild("st6").color = 16777215;
                            dialog.getChild("st6").setText(formatString(145, getString(66 + tier)));
                            dialog.getChild("st7").setFrame(0, 318 - RaceGame.getInstance().options.bestPosition);
                        } else {
                            dialog.getChild("st5").setFrame(0, 373);
                            dialog.getChild("st6").color = 16777215;
                            dialog.getChild("st6").setText(formatString(145, getString(244)));
                            dialog.getChild("st7").setFrame(0, 318 - RaceGame.getInstance().options.bestPosition);
                        }
                        setExpVisible(false);
                        setTrophyVisible(true);
                        setState((byte) 6);
                    } else {
                        // Otherwise the exp panel closes. A cup race finished outside the top
                        // three shows the tutorial advice panel, reset to its start positions, in
                        // state -1; every other case returns to RaceGame state 10.
                        setSpriteActive("exp", false);
                        RaceGame.getInstance().needsRefresh = true;
                        if (playerPosition > 3 && raceType == 1) {
                            ElementGroup teach = findWidget("teach");
                            teach.getChild("ta0").color = 12423528;
                            teach.getChild("ta0").updateText("可以去商店挑选一些高级零部件来提高赛车性能，或者购买性能更加出色的赛车进行比赛。");
                            teach.getChild("ta0").selected = false;
                            stageTimer = 0;
                            teach.getChild("st0").setX((short) (240 - 121 * stageTimer / 1000));
                            teach.getChild("st1").setX((short) (159 * stageTimer / 1000 - 159));
                            setSpriteActive("teach", true);
                            setState((byte) -1);
                        } else {
                            RaceGame.getInstance().setState((byte) 10);
                        }
                    }
                }
            } else {
                // Stays in the payout step while time and input are still pending or any prize
                // remains. Only when prizeMoney is 0 and confirm or 3 s has passed does it go to
                // phase 2.
                if (!isSet(196640) && stageTimer < 3000 || prizeMoney != 0) {
                    // Confirm, or 3 s, starts counting and picks the step size.
                    if ((isSet(196640) || stageTimer >= 3000) && !prizeAwarded) {
                        prizeAwarded = true;
                        prizeStep = prizeMoney > 500 ? 100 : 20;
                    } else if (isSet(196640) && prizeMoney > 0 && prizeAwarded) {
                        Options options = RaceGame.getInstance().options;
                        boolean gainExp = options.spend(prizeMoney);
                        prizeMoney = 0;
                        stageTimer = 0;
                        ElementGroup dialog = findWidget("g18");
                        if (gainExp) {
                            dialog.getChild("st4").setText(formatString(144, options.level));
                            ((Gauge) dialog.getChild("gu0")).maxValue = options.progressMax();
                        }
                        dialog.getChild("st2").setText(new StringBuffer().append("").append(prizeMoney).toString());
                        ((Gauge) dialog.getChild("gu0")).setValue(options.progress);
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
                            stageTimer = 0;
                        }
                        ElementGroup dialog = findWidget("g18");
                        if (gainExp) {
                            dialog.getChild("st4").setText(formatString(144, options.level));
                            ((Gauge) dialog.getChild("gu0")).maxValue = options.progressMax();
                        }
                        dialog.getChild("st2").setText(new StringBuffer().append("").append(prizeMoney).toString());
                        ((Gauge) dialog.getChild("gu0")).setValue(options.progress);
                    }
                } else {
                    // Leaving the payout records the place. A top-three finish in a cup's final
                    // round also keeps the larger of bestPosition and playerPosition and completes
                    // the cup. Other top-three finishes keep only that larger value.
                    stageTimer = 0;
                    finishPhase++;
                    if (playerPosition <= 3 && raceType == 1 && RaceGame.getInstance().options.cupRound == RaceGame.getInstance().cupData[tier].length - 1) {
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

    /**
     * Trophy view, with the same slide-in and slide-out as updateExperience. Phase 1 waits for
     * confirm or 3 s. When the slide-out ends, the cash reward is scaled by place and shown, the
     * prize for the tier is claimed, and the game moves to state 7.
     */
    private void updatePrize(int dt) {
        stageTimer += dt;
        track.update();
        playerCar.updateControls(dt);
        speedPanel.position = playerCar.getPosition().copy();
        speedPanel.updateTransform();
        chaseCamera.update(dt);

        ElementGroup exp = findWidget("exp");
        if(finishPhase == 0) {
            if(stageTimer > 500) {
                finishPhase++;
                stageTimer = 500;
            }

            exp.getChild("st4").setX((short)(220 - 160*stageTimer/500));
        } else if(finishPhase == 2) {
            exp.getChild("st4").setX((short)(80 - 240*stageTimer/500));
            if(stageTimer > 500) {
                finishPhase = 0;
                stageTimer = 0;
                ElementGroup dialog = findWidget("g18");
                dialog.getChild("st1").setText(formatString(141, getString(142)));

                Options opt = RaceGame.getInstance().options;
                // Each place below first removes 20% of the cash reward; 2nd place, for example,
                // turns 5000 into 4000.
                opt.cash = (int)(opt.cash * (1.0f - 0.2f * (RaceGame.getInstance().options.bestPosition - 1)));
                dialog.getChild("st2").setText(new StringBuffer().append(RaceGame.getInstance().options.cash).append("元").toString());
                RaceGame.getInstance().options.claimPrize(tier);
                setTrophyVisible(false);
                setPrizeVisible(true);
                setState((byte) 7);
            }
        } else if(isSet(196640) || stageTimer >= 3000) {
            finishPhase++;
            stageTimer = 0;
        }
    }

    /**
     * Payout view. Leaving phase 1 moves options.cash into the player's money. A first place also
     * draws the gamble reward. After the slide-out, the game goes to the gamble (state 8), the
     * ending (state 12) when more stages remain unfinished, or back to RaceGame state 10.
     */
    private void updatePayout(int dt) {
        stageTimer += dt;
        track.update();
        playerCar.updateControls(dt);
        speedPanel.position = playerCar.getPosition().copy();
        speedPanel.updateTransform();
        chaseCamera.update(dt);

        ElementGroup exp = findWidget("exp");
        if(finishPhase == 0) {
            if(stageTimer > 500) {
                finishPhase++;
                stageTimer = 500;
            }

            exp.getChild("st4").setX((short)(220 - 160*stageTimer/500));
        } else if(finishPhase == 2) {
            exp.getChild("st4").setX((short)(80 - 240*stageTimer/500));
            if(stageTimer > 500) {
                finishPhase = 0;
                stageTimer = 0;
                setPrizeVisible(false);
                setSpriteActive("exp", false);

                if(RaceGame.getInstance().options.bestPosition == 1) {
                    setSpriteActive("gamble", true);
                    setState((byte) 8);
                } else if(RaceGame.getInstance().options.hasMoreStages() &&
                        RaceGame.getInstance().options.finished == 0) {
                    setState((byte) 12);
                } else {
                    RaceGame.getInstance().options.bestPosition = 0;
                    RaceGame.getInstance().needsRefresh = true;
                    RaceGame.getInstance().setState((byte) 10);
                }
            }
        } else if(isSet(196640) || stageTimer >= 3000) {
            stageTimer = 0;
            RaceGame.getInstance().options.addMoney(RaceGame.getInstance().options.cash);
            RaceGame.getInstance().options.cash = 0;
            finishPhase++;
            if(RaceGame.getInstance().options.bestPosition == 1) {
                // Row options.rank holds cumulative thresholds for a roll of randomInt(100), and
                // the first threshold above the roll picks the column. For example, rank 2 row
                // {10, 30, 80, 100, 100} with roll 45 gives column 3.
                byte[][] probabilities = new byte[][] {{80, 100, 100, 100, 100}, {30, 80, 100, 100, 100}, {10, 30, 80, 100, 100}, {0, 10, 30, 80, 100}, {0, 0, 20, 70, 100}};
                short[][] cash = new short[][] {{2000, 4000}, {8000, 10000}, {12000}, {16000}, {20000}};

                int rand;
                int column = 0;
                if((rand = randomInt(100)) < probabilities[RaceGame.getInstance().options.rank][0]) {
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
                // Column 1 draws among tools with category 6; other columns draw among categories
                // column and column + 5. The tools are counted first, then the randomInt(count +
                // 1)-th match is taken. A roll that matches no tool leaves wonItemId at -1.
                switch (column) {
                    case 1:
                        for(int i = 0; i < RaceGame.getInstance().toolSprites.length; i++) {
                            if(RaceGame.getInstance().toolSprites[i][4] == 6) {
                                maxRand++;
                            }
                        }

                        rand = randomInt(maxRand + 1);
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

                        rand = randomInt(maxRand + 1);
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

                ElementGroup gamble = findWidget("gamble");
                // With no tool drawn, a cash value from the column's list is stored and ten times
                // it is paid; column 2, for example, yields 80000 or 100000. A drawn tool is added
                // to the inventory and its picture shown.
                if(wonItemId == -1) {
                    rand = randomInt(cash[column - 1].length);
                    wonItemId = cash[column - 1][rand];
                    RaceGame.getInstance().options.addMoney((int)wonItemId * 10);
                    gamble.getChild("st8").setFrame(0, -1);
                    gamble.getChild("st9").color = 16711935;
                    gamble.getChild("st9").setText(new StringBuffer().append((int)wonItemId * 10).append("元").toString());
                } else {
                    RaceGame.getInstance().options.addItem(wonItemId);
                    gamble.getChild("st8").setFrame(0, (int)RaceGame.getInstance().toolSprites[wonItemId][8]);
                    gamble.getChild("st9").setText("");
                }

                // The choice buttons and cards are shown and the result parts hidden until the
                // player picks.
                rivalMode = 0;
                gamble.getChild("st3").selected = true;
                gamble.getChild("st4").selected = true;
                gamble.getChild("st5").selected = true;
                gamble.getChild("st6").selected = true;
                gamble.getChild("bt0").selected = true;
                gamble.getChild("bt1").selected = true;
                gamble.getChild("bt2").selected = true;
                gamble.getChild("st7").selected = false;
                gamble.getChild("st8").selected = false;
                gamble.getChild("st9").selected = false;

                selectButton("gamble", (int)rivalMode);
            }
        }
    }

    /**
     * Gamble screen. Left and right move the highlight over three choices. The first confirm hides
     * the choices and starts the reveal, which steps st7 through frames 318 to 323 over 500 ms
     * before showing the result. The reward itself was already fixed in updatePayout.
     */
    public void updateGamble(int dt) {
        track.update();
        playerCar.updateControls(dt);
        speedPanel.position = playerCar.getPosition().copy();
        speedPanel.updateTransform();
        chaseCamera.update(dt);

        ElementGroup gamble = findWidget("gamble");
        // The reveal animation runs only once st7 is visible, with stageTimer clamped at 500.
        if(gamble.getChild("st7").selected) {
            gamble.getChild("st7").setFrame(0, 318 + stageTimer/100);
            stageTimer += dt;

            if(stageTimer > 500) {
                stageTimer = 500;
                gamble.getChild("st8").selected = true;
                gamble.getChild("st9").selected = true;
            }
        }

        if(isSet(16400)) {
            rivalMode--;
            if(rivalMode < 0) {
                rivalMode = 2;
            }

            selectButton("gamble", (int)rivalMode);
        } else if(isSet(32832)) {
            rivalMode++;
            if(rivalMode > 2) {
                rivalMode = 0;
            }

            selectButton("gamble", (int)rivalMode);
        } else if(isSet(196640) && !findWidget("mb").selected) {
            if(gamble.getChild("st7").selected) {
                setSpriteActive("gamble", false);
                // A wonItemId above 1000 is announced as cash of ten times its value. Smaller
                // values are announced by the tool's slot name and its name string.
                if(wonItemId > 1000) {
                    showPrompt(new StringBuffer().append("获得").append((int)wonItemId * 10).append("元").toString(), (byte)0);

                } else {
                    short slot = RaceGame.getInstance().toolSprites[wonItemId][2];
                    showPrompt(new StringBuffer().append("获得").append(getString(17 + slot)).append("用").append(getString(RaceGame.getInstance().toolSprites[wonItemId][1])).toString(), (byte)0);
                }

            } else {
                gamble.getChild("st3").selected = false;
                gamble.getChild("st4").selected = false;
                gamble.getChild("st5").selected = false;
                gamble.getChild("st6").selected = false;
                gamble.getChild("bt0").selected = false;
                gamble.getChild("bt1").selected = false;
                gamble.getChild("bt2").selected = false;
                gamble.getChild("st7").selected = true;
                gamble.getChild("st8").selected = false;
                gamble.getChild("st9").selected = false;

            }
        } else if(isSet(196640)) {
            hidePrompt();
            if(RaceGame.getInstance().options.hasMoreStages() &&
                    RaceGame.getInstance().options.finished == 0) {
                setState((byte) 12);
            } else {
                RaceGame.getInstance().options.bestPosition = 0;
                RaceGame.getInstance().needsRefresh = true;
                RaceGame.getInstance().setState((byte) 10);
            }

        }
    }

    /**
     * Ending screen, while the player car keeps driving. The first frame loads the emblem and 15
     * confetti images and seeds 50 particles above the screen. After 10 s, flag 1 marks progress
     * as finished and returns to RaceGame state 10.
     */
    private void updateEnding(int dt) {
        track.update();
        playerCar.updateControls(dt);
        speedPanel.position = playerCar.getPosition().copy();
        speedPanel.updateTransform();
        chaseCamera.update(dt);

        // emblemImage doubles as the flag that the ending assets are loaded.
        if(emblemImage == null) {
            stageTimer = 0;
            emblemImage = SpriteCache.loadImageFile("ed");
            podiumImages = SpriteCache.loadImageSequence("pt", 15);
            confettiParticles = new int[50][4];
            for(int i = 0; i < confettiParticles.length; i++) {
                confettiParticles[i][0] = randomInt(3) * 5;
                confettiParticles[i][1] = randomInt(5) + 1;
                confettiParticles[i][2] = randomInt(240);
                confettiParticles[i][3] = randomInt(320) - 160;
            }
        }
        // Frames cycle inside groups of five: base 5 shows 5, 6, 7, 8, 9, 5 …, because reaching 10
        // wraps back by 5. Particles drift sideways, fall at their speed, and respawn near the top
        // with speed randomInt(10) + 10.
        for(int i = 0; i < confettiParticles.length; i++) {
            confettiParticles[i][0]++;
            if(confettiParticles[i][0] % 5 == 0) {
                confettiParticles[i][0] -= 5;
            }

            confettiParticles[i][2] += -5 + randomInt(10);
            confettiParticles[i][3] += confettiParticles[i][1];
            if(confettiParticles[i][3] > getScreenHeight()) {
                confettiParticles[i][0] = randomInt(3) * 5;
                confettiParticles[i][1] = randomInt(10) + 10;
                confettiParticles[i][2] = randomInt(240);
                confettiParticles[i][3] = randomInt(20);
            }
        }
        if(stageTimer < 10000) {
            stageTimer += dt;
        } else if(isSet(1)) {
            RaceGame.getInstance().options.progressFlag = -3;
            RaceGame.getInstance().options.finished = 1;
            RaceGame.getInstance().options.bestPosition = 0;
            RaceGame.getInstance().needsRefresh = true;
            RaceGame.getInstance().setState((byte) 10);

        }
    }

    /**
     * The back key closes help and returns to the pause menu.
     */
    public void updateHelpClose() {
        if(isSet(786432)) {
            setSpriteActive("help", false);
            setSpriteActive("pause", true);
            setState((byte) 9);

        }
    }

    /**
     * Left and right step the volume down or up and relabel st8. The back key saves the settings
     * only if something changed, then returns to pause.
     */
    public void updateConfig() {
        if(isSet(16400)) {
            configChanged = true;
            RaceGame.getInstance().decreaseVolume();
            findWidget("config").getChild("st8").setText(getString(CupMenu.configLabelsA[RaceGame.getInstance().volume]));
        } else if(isSet(32832)) {
            configChanged = true;
            RaceGame.getInstance().increaseVolume();
            findWidget("config").getChild("st8").setText(getString(CupMenu.configLabelsA[RaceGame.getInstance().volume]));
        } else if(isSet(786432)) {
            if(configChanged) {
                configChanged = false;
                RaceGame.getInstance().saveSettings();
            }

            setSpriteActive("config", false);
            setSpriteActive("pause", true);
            setState((byte) 9);

        }
    }

    /**
     * Pause menu with five entries, moved by the up and down flags. The back key closes an open
     * prompt first, otherwise it resumes racing. Confirm runs the entry: resume, restart, help,
     * config or quit. Restart and quit first show a yes/no prompt, and a second confirm acts on
     * the answer.
     */
    private void updatePause(int dt) {
        if(isSet(4100)) {
            rivalMode--;
            if(rivalMode < 0) {
                rivalMode = 4;
            }

            selectButton("pause", (int)rivalMode);
        } else if(isSet(8448)) {
            rivalMode++;
            if(rivalMode > 4) {
                rivalMode = 0;
            }

            selectButton("pause", (int)rivalMode);
        } else if(isSet(786432)) {
            if(findWidget("mb").selected) {
                hidePrompt();
                return;
            }

            setSpriteActive("pause", false);
            setState((byte) 1);
            clearFlags();

        } else if(isSet(16400) && promptType == 1) {
            selectButton("mb", 0);
        } else if(isSet(32832) && promptType == 1) {
            selectButton("mb", 1);
        } else if(isSet(196640)) {
            switch(rivalMode) {
                case 0:
                    setSpriteActive("pause", false);
                    setState((byte) 1);
                    break;
                case 1:
                    // The second confirm acts only when the prompt is visible; a "no" answer just
                    // closes it.
                    if(findWidget("mb").selected) {
                        if (isPromptConfirmed()) {
                            restartRace();
                            setSpriteActive("pause", false);
                            hidePrompt();
                        } else {
                            hidePrompt();
                        }
                    } else {
                        showPrompt("重新开始本场比赛？", (byte)1);

                    }
                    break;
                case 2:
                    setSpriteActive("pause", false);
                    showHelp();
                    break;
                case 3:
                    setSpriteActive("pause", false);
                    showConfig();
                    break;
                case 4:
                    // Quitting marks the player last, shows the lost banner and enters this
                    // scene's state 10. updateDriveEnd then lets the cars run 3 s before leaving.
                    if(findWidget("mb").selected) {
                        if (isPromptConfirmed()) {
                            stageTimer = 0;
                            if(RaceGame.getInstance().autoSave == 1) {
                                rivalPanel.setVisible(false);
                            }
                            playerCar.controlMode = 1;
                            findWidget("match").getChild("st23").selected = true;
                            findWidget("match").getChild("st23").setFrame(0, 328);
                            RaceGame.getInstance().effectLayer.reset();
                            playerPosition = (byte)(opponentCount + 1);
                            setState((byte) 10);
                            setSpriteActive("pause", false);
                            hidePrompt();
                        } else {
                            hidePrompt();
                        }
                    } else {
                        showPrompt("退出比赛返回菜单？", (byte)1);

                    }
                    break;
            }

            // Flags are cleared after every confirm so the same press is not handled again.
            clearFlags();

        }
    }

    /**
     * Opens the help text (string 225) in the shared g2 dialog with title frame 191, arrows at y
     * 28, and the buttons and stats hidden, then enters state 13.
     */
    public final void showHelp() {
        ElementGroup help = findWidget("help");
        help.getChild("st2").selected = false;
        help.getChild("ta0").color = 12423528;
        help.getChild("ta0").updateText(getString(225));
        setDialogTitle(191);
        setDialogArrowY(28);
        setDialogButtonsVisible(false);
        setDialogStatsVisible(false);
        setSpriteActive("help", true);
        setState((byte) 13);

    }

    /**
     * Opens the config dialog showing only st2 and the volume label st8, with title frame 192 and
     * cursor 0, then enters state 14.
     */
    public final void showConfig() {
        ElementGroup config = findWidget("config");
        for(int i = 2; i < 14; i++) {
            config.getChild("st" + i).selected = false;
        }
        config.getChild("st2").color = 12423528;
        config.getChild("st8").color = 12423528;
        config.getChild("st2").selected = true;
        config.getChild("st8").selected = true;
        config.getChild("st8").setText(getString(CupMenu.configLabelsA[RaceGame.getInstance().volume]));
        setDialogTitle(192);
        setDialogArrowY(28);
        setDialogButtonsVisible(false);
        setDialogStatsVisible(false);
        selectButton("config", 0);
        setSpriteActive("config", true);
        setState((byte) 14);

    }

    /**
     * Shows or hides the stats rows and gauge of the shared g2 dialog together.
     */
    private void setDialogStatsVisible(boolean visible) {
        ElementGroup dialog = findWidget("g2");
        dialog.getChild("st9").selected = visible;
        dialog.getChild("st10").selected = visible;
        dialog.getChild("st11").selected = visible;
        dialog.getChild("st12").selected = visible;
        dialog.getChild("st13").selected = visible;
        dialog.getChild("gu0").selected = visible;
    }

    /**
     * Shows or hides g2's buttons st5 and st7.
     */
    private void setDialogButtonsVisible(boolean visible) {
        findWidget("g2").getChild("st5").selected = visible;
        findWidget("g2").getChild("st7").selected = visible;
    }

    private void setDialogTitle(int image) {
        findWidget("g2").getChild("st2").setFrame(0, image);
    }

    /**
     * Both dialog arrows share one y position.
     */
    private void setDialogArrowY(int y) {
        findWidget("g2").getChild("st3").setY((short)y);
        findWidget("g2").getChild("st4").setY((short)y);
    }

    /**
     * Lets every car keep driving for 3 s after quitting, then hides the HUD, makes the player car
     * visible and hands control to RaceGame state 10. stageTimer was zeroed when quitting.
     */
    public final void updateDriveEnd(int dt) {
        track.update();
        playerCar.updateControls(dt);
        for(int i = 0; i < opponentCount; i++) {
            opponents[i].updateControls(dt);
        }
        speedPanel.position = playerCar.getPosition().copy();
        speedPanel.updateTransform();
        chaseCamera.update(dt);
        if(stageTimer > 3000) {
            setSpriteActive("drive", false);
            setSpriteActive("match", false);
            playerCar.actor.setVisible(true);
            RaceGame.getInstance().setState((byte)10);

        }

        stageTimer += dt;
    }

    /**
     * Maps a car class (5 to 10) to a carSprites row. startIndex gives how many rows of that class
     * to choose among: two for class 7, one otherwise. The method returns the chosen matching row,
     * or -1 if the table holds fewer matches.
     */
    public final byte pickCarIndex(int carID) {
        int[] startIndex = new int[] {1, 1, 2, 1, 1, 1};
        int actualIndex = randomInt(startIndex[carID - 5]);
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

    /**
     * Shows or hides the prize and level rows of the g18 dialog.
     */
    private void setExpVisible(boolean visible) {
        ElementGroup dialog = findWidget("g18");
        dialog.getChild("st1").selected = visible;
        dialog.getChild("st2").selected = visible;
        dialog.getChild("st3").selected = visible;
        dialog.getChild("st4").selected = visible;
        dialog.getChild("gu0").selected = visible;
    }

    /**
     * Shows or hides the trophy rows st5 to st7 of g18.
     */
    private void setTrophyVisible(boolean visible) {
        ElementGroup dialog = findWidget("g18");
        dialog.getChild("st5").selected = visible;
        dialog.getChild("st6").selected = visible;
        dialog.getChild("st7").selected = visible;
    }

    /**
     * Shares st1 and st2 with the prize rows, reused for the cash reward text.
     */
    private void setPrizeVisible(boolean visible) {
        ElementGroup dialog = findWidget("g18");
        dialog.getChild("st1").selected = visible;
        dialog.getChild("st2").selected = visible;
    }
}
