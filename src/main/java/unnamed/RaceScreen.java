/*
 * Runs one race, from setup to payout, as a screen driven by a numeric mode. onData builds the
 * track, the player's kart, randomly chosen opponents, two cameras and the HUD carousels from a
 * byte record. onKey then sends each frame to the handler for the current mode. The handlers hand
 * over to each other through setMode: start countdown and camera fly-around, race loop with lap
 * timing and ranking, finish, ranking list, prize counting, career reward and a random prize draw,
 * plus pause, help and settings overlays. Most timed phases share the inherited cameraOffset
 * counter as a millisecond clock and zero it when they hand over. paint renders the 3D world and
 * HUD, then the mini-map spot or the closing particle overlay; restartRace re-seeds the same
 * objects without reloading them, and onReset releases or hides them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Fog;
import javax.microedition.m3g.Transform;

public class RaceScreen extends RaceScene
{
	
	/**
	 * Sub-step of the start fly-around: 0 before the side view is set up, 1 after it, 2 after the
	 * rear view. restartRace sets it back to 0.
	 */
	private byte phaseStep = 0;
	/**
	 * ChaseCamera wrapped around carA. Its mode is cycled through 0, 1 and 2 during the race; that
	 * value changes the HUD that is drawn and how far ahead the boost focus sits.
	 */
	public ChaseCamera playerCar;
	/**
	 * GameScene whose camera is made active at start and restart, and which is flown around the
	 * kart during the countdown.
	 */
	public GameScene chaseCamera;
	public RacingVehicle carA;
	/**
	 * Sized to opponentCount in onData. onReset releases each entry and leaves null in its slot.
	 */
	public Car[] opponentCars;
	public Track track;
	/**
	 * All four come from Game.carousels. sceneGroup and hudGroup are picked by trackIndex,
	 * hudGroup 13 slots further on; speedGauge is slot 4 and tachGauge slot 12. tachGauge is only
	 * placed, shown and updated when platform is 1.
	 */
	public Carousel sceneGroup, hudGroup, speedGauge, tachGauge;
	public Fog fog;
	/**
	 * Angle given to tachGauge each race frame. It steps towards track.startOffset, and being a
	 * byte it holds −128..127.
	 */
	public byte needleValue;
	
	/**
	 * Milliseconds spent in each lap, one slot per lap of the race, indexed by bestLap while
	 * racing.
	 */
	public int[] lapTimes;
	public int raceTime;
	/**
	 * bestLap holds the number of laps already counted and indexes lapTimes; currentLap is
	 * recomputed from distance each frame. playerPosition is 1-based, and opponentCount + 1 means
	 * last place.
	 */
	public byte lapCount, currentLap, bestLap,
			playerPosition,
			menuIndex,
			raceMode,
			trackIndex,
			carIndex,
			gearIndex,
			weatherIndex,
			difficulty,
			opponentCount;
	/**
	 * One row per opponent plus a last row for the player. During the race column 0 holds the car
	 * index (opponentCount for the player) and column 1 its distance, sorted with the leader
	 * first. onData and restartRace seed column 0 with offsets; updateRace overwrites that column
	 * before updateLeaderboard reads it.
	 */
	public short[][] rankTable;
	/**
	 * Player's spot on the mini map, in pixels relative to the scrolled map region. updateMatchHud
	 * recomputes it and paint draws it.
	 */
	public short mapX, mapY;
	/**
	 * Frame id for the st21 map image, derived from track and gearIndex in updateMatchUi.
	 */
	public int pitTimer;
	/**
	 * Coins won. Set at the finish and counted down into the player's account in
	 * updateResultPhase.
	 */
	public int prizeMoney;
	/**
	 * Step of each result panel: 0 slides in, 1 waits or counts, 2 slides out and hands on to the
	 * next mode.
	 */
	private byte resultStep;
	/**
	 * Set once counting of prizeMoney has started. bonusThreshold is the size of the next counted
	 * chunk and grows by one per frame.
	 */
	private boolean bonusAwarded;
	private int bonusThreshold;
	/**
	 * Result of the prize draw. It holds a part id from partTable, or, when no part is drawn, the
	 * money value from PRIZES; updateGambleResult tells the two apart by checking whether the
	 * value is above 1000.
	 */
	public short wonPartId;
	/**
	 * Loaded on the first frame of mode 12. Once it is non-null, paint draws the particles and
	 * overlay.
	 */
	private Image overlayImage;
	private Image[] particleImages;
	/**
	 * Fifty rows of frame, fall speed, x and y for the closing particles.
	 */
	private int[][] particleData;
	/**
	 * Set when the engine choice changes in the settings overlay, so the settings are saved only
	 * once, on leaving it.
	 */
	private boolean configChanged;
	
	
	
	/**
	 * Tears down what onData built. carA is the racer held by the player profile, so it is only
	 * reset, deactivated and hidden; the cameras, opponents and track are released and their
	 * fields nulled. The carousels are detached from the world.
	 */
	public void onReset()
	{
		if( playerCar != null )
		{
			remove(playerCar);
			playerCar.release(); playerCar = null;
		}
		if( chaseCamera != null )
		{
			remove(chaseCamera);
			chaseCamera.release(); chaseCamera = null;
		}
		if( carA != null )
		{
			// Puts the body upright at the origin and applies it before resetPosition, so the
			// reused kart carries no pose from this race into the next.
			carA.body.up.set(0.0F, 0.0F, 1.0F);
			carA.body.position.set(0.0F, 0.0F, 0.0F);
			carA.body.apply();
			carA.speed = 0.0F;
			carA.moving = false;
			carA.resetPosition();
			carA.setActive(false);
			carA.setInfiniteNitro(false);
			carA.hide();
			carA = null;
		}
		if( opponentCars != null )
		{
			// Loops to opponentCount, which matches the array length set in onData.
			for (int i = 0; i < opponentCount; i++)
			{
				opponentCars[i].body.up.set(0.0F, 0.0F, 1.0F);
				opponentCars[i].body.position.set(0.0F, 0.0F, 0.0F);
				opponentCars[i].body.apply();
				opponentCars[i].speed = 0.0F;
				opponentCars[i].resetPosition();
				opponentCars[i].setActive( false );
				opponentCars[i].hide();
				opponentCars[i].release(); opponentCars[i] = null;
			}
		}
		if( track != null )
		{
			track.dispose(); track = null;
		}
		remove(sceneGroup);
		remove(hudGroup);
		remove(speedGauge);
		remove(tachGauge);
		sceneGroup = null;
		hudGroup = null;
		speedGauge = null;
		particleImages = null;
		overlayImage = null;
		// In debug mode the shared media and input state are also released and reset.
		if( Game.debugMode )
		{
			Media.getInstance().release(); Media.getInstance().reset();
			InputManager.reset();
		}
	}
	
	/**
	 * Builds a race from a byte record. Byte 0 is raceMode, 1 trackIndex, 2 carIndex, 3 gearIndex,
	 * 4 weatherIndex, 5 difficulty, 6 lapCount and 7 opponentCount; bytes 8 and 9 go to
	 * Track.setLayout. The record needs at least ten bytes. The method returns true once world,
	 * cameras and HUD are set up and the screen is in mode 0.
	 */
	public boolean onData(byte[] data)
	{
		resetState();
		raceMode = data[0];
		trackIndex = data[1];
		carIndex = data[2];
		gearIndex = data[3];
		weatherIndex = data[4];
		difficulty = data[5];
		lapCount = data[6];
		opponentCount = data[7];
		track = new Track();
		track.setLayout( trackIndex, gearIndex, weatherIndex, (short) data[8], (short) data[9] );
		
		// The player's kart is the racer held by the player profile. It is linked both ways with
		// the new track and placed on its start lane and start point.
		carA = Game.getInstance().player.getRacer();
		carA.setDifficulty(difficulty);
		carA.track = track;
		track.racer = carA;
		carA.setCurrentNode(track.startLane);
		carA.body.up = track.up;
		carA.body.sync();
		carA.setStart(track.startX, track.startY);
		carA.setDriveState((byte) 0);
		carA.state = 0;
		carA.setActive(true);
			
		// the five karts (ids 5..10) the player is not driving
		int[] candidates = new int[5];
		
		// The player's carId is expected to be one of 5..10, so that exactly five ids are kept.
		for (int i = 0, k = 0; i < 6; i++)
		{
			if(Game.getInstance().player.getRacer().carId != i + 5)
			{
				candidates[k] = i + 5;
				k++;
			}
		}
		// Draws opponentCount distinct ids without replacement. Each pick comes from the first
		// left entries, and the tail is shifted down over it. Example: candidates {5,6,8,9,10}
		// with pick 2 take id 8 and leave {5,6,9,10,10} with left 4. opponentCount must be at most
		// 5.
		int[] opponentIds = new int[opponentCount];
		int left = candidates.length; 
		for (int i = 0; i < opponentCount; i++)
		{
			int pick = randomInt(left);
			opponentIds[i] = candidates[pick];
			for(int k = pick; k < candidates.length-1; k++)
			{
				candidates[k] = candidates[k+1];
			}
			left--;
		}
		
		opponentCars = new Car[opponentCount];
		Lane lane = track.startLane;
		// Each opponent starts one lane further from the start lane than the one before. It
		// follows previous links on a normal track and next links on a reversed one.
		for (int i = 0; i < opponentCars.length; i++)
		{
			// findPartIndex maps the kart id to a kart-table row, choosing at random when that id
			// has more than one row.
			byte kartType = findPartIndex(opponentIds[i]);
			opponentCars[i] = new Car();
			opponentCars[i].setKartType(kartType);
			opponentCars[i].track = track;
			opponentCars[i].setDifficulty(difficulty);
			if( track.isReversed() )
			{
				opponentCars[i].setStartNode(lane.next);
				lane = lane.next;
			}
			else
			{
				opponentCars[i].setStartNode(lane.previous);
				lane = lane.previous;
			}
		}
			
		Game.getInstance().sceneManager.triggerEvent( (byte) 0, -1, true );
		// The player takes the last row; opponents fill the other rows in reverse array order.
		rankTable = new short[opponentCount + 1][2];
		for (int i = 0; i < opponentCount; i++)
		{
			rankTable[i][0] = (short) opponentCars[opponentCount - 1 - i].offset;
			rankTable[i][1] = opponentCars[opponentCount - 1 - i].distance;
		}
		rankTable[opponentCount][0] = (short) carA.offset;
		rankTable[opponentCount][1] = carA.distance;
		sceneGroup = Game.getInstance().carousels[trackIndex];
		hudGroup = Game.getInstance().carousels[trackIndex + 13];
		speedGauge = Game.getInstance().carousels[4];
		tachGauge = Game.getInstance().carousels[12];
		String[][] labels = new String[1][1];
		// Text ids from 147 onwards give one label per track.
		labels[0][0] = Game.getInstance().getText(trackIndex + 147);
		speedGauge.setLabels(labels, 68);
		// Only platform 1 uses tachGauge. It stays hidden until the countdown ends.
		if( Game.getInstance().platform == 1 )
		{
			labels[0][0] = Game.getInstance().getText(166);
			tachGauge.setLabels(labels, 68);
			tachGauge.setVisible(false);
		}
		ItemTable store = ItemTable.getInstance();
		Object[][] rows = null;
		// Label rows for sceneGroup are read as text ids from the 'cwa' record named after the
		// track with suffix 0, then turned into strings.
		if(store.contains( paths[3] + "a" + trackIndex + "0", "cwa" ) )
		{
			rows = store.readRows();
			store.close();
		}
		String[][] names = new String[rows.length][];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = new String[rows[i].length];
			for (int j = 0; j < names[i].length; j++)
			{
				names[i][j] = Game.getInstance().getText((Integer) rows[i][j]);
			}
		}
		short[][][] table = null;
		// A 3D table indexed by track, gearIndex and label row. A 0 entry blanks the first label
		// of that row.
		if(store.contains( paths[3] + "vis", "3d" ) )
		{
			table = store.table3d;
			store.close();
		}
		
		for (int i = 0; i < table[trackIndex][gearIndex].length; i++)
		{
			if (table[trackIndex][gearIndex][i] == 0)
				names[i][0] = null;
		}

		sceneGroup.setLabels(names, 68);
		
		// The same steps for hudGroup, using the track's record with suffix 1.
		if(store.contains( paths[3] + "a" + trackIndex + "1", "cwa" ) )
		{
			rows = store.readRows();
			store.close();
		}
		String[][] names2 = new String[rows.length][];
		for (int i = 0; i < names2.length; i++)
		{
			names2[i] = new String[rows[i].length];
			for (int j = 0; j < names2[i].length; j++)
			{
				names2[i][j] = Game.getInstance().getText((Integer) rows[i][j]);
			}
		}
		hudGroup.setLabels(names2, 64);
		

		// Detail sets both the gauge scale and the far distance for clipping and fog. 0 gives 0.3
		// (far plane 300), 1 gives 0.5 (500), and any other value 1.0 (1000).
		float scale;
		if( Game.getInstance().detail == 0 )
		{
			scale = 0.3f;
		}
		else if( Game.getInstance().detail == 1 )
		{
			scale = 0.5f;
		}
		else
		{
			scale = 1.0f;
		}
		speedGauge.target = carA.getPosition().copy();
		speedGauge.scale.set(scale, scale, scale);
		speedGauge.apply();
		if( Game.getInstance().platform == 1 )
		{
			tachGauge.target = carA.getPosition().copy();
			// tachGauge's target sits 7 units above the kart, and its up vector is the kart's
			// forward vector.
			tachGauge.target.y += 7;
			tachGauge.up = carA.getForward().copy();
			tachGauge.apply();
		}
		
		// Both cameras share a 60-degree field of view, the screen aspect ratio and a near plane
		// of 1; only the far plane follows the detail scale.
		playerCar = new ChaseCamera(carA);
		playerCar.setPerspective2(60f, (float) getScreenWidth() / getScreenHeight(), 1f, 1000f * scale);
		chaseCamera = new GameScene((byte) 0);
		chaseCamera.setPerspective2( 60f, (float)getScreenWidth()/getScreenHeight(), 1f, 1000f * scale );
		// With fog enabled, tracks 0, 1 and 3 each have an even chance of linear fog in their own
		// colour. The fog runs from 200 to the far plane, e.g. 200..300 at detail 0. Other tracks
		// leave sceneGroup's fog as it was.
		if( Game.getInstance().fogSetting == 1 )
		{
			if(fog == null)
				fog = new Fog();
			int open = randomInt(2);
			fog.setMode(Fog.LINEAR);
			fog.setLinear(200, 1000 * scale);
			if( trackIndex == 0 )
			{
				if(open==1)
				{
					fog.setColor(0x99ffff);
					sceneGroup.setFog(fog);
				}
				else 
					sceneGroup.setFog(null);
			}
			else if( trackIndex == 1 )
			{
				if(open==1)
				{
					fog.setColor(0xff9900);
					sceneGroup.setFog(fog);
				}
				else 
					sceneGroup.setFog(null);
			}
			else if( trackIndex == 3 )
			{
				if(open==1)
				{
					fog.setColor(0x000066);
					sceneGroup.setFog(fog);
				}
				else 
					sceneGroup.setFog(null);
			}
		}
		// Everyone starts with the player counted last, until updateRace ranks the cars.
		playerPosition = (byte) (opponentCount + 1);
		lapTimes = new int[lapCount];
		// The GameScene camera starts aimed 20 units ahead of the kart at height 3, with the
		// kart's forward vector as its up vector.
		chaseCamera.target = carA.getPosition().add(carA.getForward().scale(20.0F));
		chaseCamera.target.y = 3;
		chaseCamera.up = carA.getForward().copy();
		chaseCamera.apply();
		Game.getInstance().sceneManager.addRacer(carA);
		
		// playerCar is added here and again when the countdown ends. Opponents are only shown, not
		// added.
		addToWorld((SceneNode) playerCar);
		addToWorld((SceneNode) chaseCamera);
		addToWorld(speedGauge);
		addToWorld(sceneGroup);
		if( Game.getInstance().platform == 1 )
		{
			addToWorld(tachGauge);
		}
		carA.show();
		for (int i = 0; i < opponentCount; i++)
		{
			opponentCars[i].show();
		}
		addToWorld(carA);
		// The GameScene camera renders the countdown. Mode 0 makes the next onKey call
		// beginCountdown.
		world.setActiveCamera(chaseCamera.getCamera());
		setMode((byte) 0);
		Carousel.resetAll();
		updateMatchHud();
		updateMatchUi();
		stopTimer();

		return true;
	}
	
	/**
	 * Puts the match HUD in its start-of-race state: opponent strip, gauge limits (gu3 takes
	 * carA's maximum nitro), hidden boost marks and countdown widgets, the map frame and the
	 * purchase-only buttons.
	 */
	public final void updateMatchUi()
	{
		ElementGroup root = getWidget("match");
		// The strip shifts 16 pixels per opponent.
		root.getChild("st9").setRegionOrigin( 16 * opponentCount, 0 );
		( (Gauge) root.getChild("gu0") ).maxValue = 100;
		( (Gauge) root.getChild("gu1") ).maxValue = 100;
		( (Gauge) root.getChild("gu2") ).maxValue = 100;
		( (Gauge) root.getChild("gu3") ).maxValue = carA.getMaxNitro();
		( (Widget) root.getChild("st13") ).selected = false;
		( (Widget) root.getChild("st14") ).selected = false;
		( (Widget) root.getChild("st15") ).selected = false;
		// Example: track 1 with gearIndex 2 gives 308 + 3 − (3 + 2) = 306. With gearIndex below 3,
		// each track gets three consecutive frames counting down from 311.
		pitTimer = 308 + 3 - ( trackIndex * 3 + gearIndex );
		root.getChild("st21").setFrame( 0, pitTimer );
		( (Widget) root.getChild("st22") ).selected = false;
		( (Widget) root.getChild("st23") ).selected = false;
		root.getChild("st24").setFrame( 0, 329 - 3 );
		// st25 and st26 show only when purchased is 1.
		if( Game.getInstance().purchased == 1 )
		{
			( (Widget) root.getChild("st25") ).selected = true;
			( (Widget) root.getChild("st26") ).selected = true;
		}
		else
		{
			( (Widget) root.getChild("st25") ).selected = false;
			( (Widget) root.getChild("st26") ).selected = false;
		}
		setGroupVisible("match", true);
	}

	/**
	 * Renders in three passes into the target bound by paint. First comes the world through the
	 * active camera, then hudGroup's group and the scene manager's root, each with its own
	 * composite transform. Any exception quietly ends the 3D drawing for the frame; the finally
	 * block still releases the target, so the 2D drawing in paint goes on.
	 */
	public final void renderScene()
	{
		try
		{
			graphics3D.render(world);
			// One Transform is reused for both extra passes; getCompositeTransform fills it each
			// time.
			Transform transform = new Transform();
			hudGroup.group.getCompositeTransform(transform);
			graphics3D.render(hudGroup.group, transform);
			Game.getInstance().sceneManager.root.getCompositeTransform(transform);
			graphics3D.render(Game.getInstance().sceneManager.root,transform);
		}
		catch (Exception e)
		{
			return;
		}
		finally
		{
			graphics3D.releaseTarget();
		}

	}
	/**
	 * The order matters: preview first, then the target is bound before renderScene, then the 2D
	 * HUD is drawn on top. Any extra drawing depends on mode.
	 */
	public void paint(Graphics g)
	{
		drawPreview(g);
		bindRenderTarget(g);
		renderScene();
		drawHud(g);
		
		// In the race, unless playerCar is in mode 2, a 5×5 red dot marks the player at (186 +
		// mapX, 50 + mapY), and nothing else is drawn.
		if( mode == 1 && playerCar.mode != 2 )
		{
			g.setColor(0xff0000);
			// player's spot on the mini map
			g.fillRect( 186 + mapX, mapY + 50, 5, 5 );
			return;
		}
		// Mode 12 draws the falling particles. After 1000 ms it adds the centred overlay image,
		// and after 10000 ms a centred white line of text 245 at y 270.
		if( mode == 12 && overlayImage != null )
		{
			for (int i = 0; i < particleData.length; i++)
			{
				g.drawImage(particleImages[particleData[i][0]], particleData[i][2], particleData[i][3], Graphics.LEFT | Graphics.TOP);
			}
			// Shifting right by one halves the spare space and so centres the image; e.g. a
			// 200-wide image on a 240-wide screen goes at x 20.
			if( cameraOffset > 1000 )
				g.drawImage(overlayImage, (getScreenWidth() - overlayImage.getWidth()) >> 1, (getScreenHeight() - overlayImage.getHeight()) >> 1, Graphics.LEFT | Graphics.TOP);
			
			if( cameraOffset > 10000 )
			{
				g.setColor(0xffffff);
				g.drawString(getString(245), (getScreenWidth() - getFont().stringWidth(getString(245))) >> 1, 270, Graphics.LEFT | Graphics.TOP);
			}
		}
	}
	/**
	 * Per-frame update, called with the elapsed milliseconds. Input is polled first, the handler
	 * for the current mode runs, then the shared work follows. Modes not listed do nothing.
	 */
	public void onKey(int time)
	{
		pollInput();
		
		switch( mode )
		{
			case -1:
				updateTeachPhase(time);
				break;
			case 0:
				beginCountdown();
				updateMatchHud();
				break;
			case 1:
				updateRace(time);
				updateMatchHud();
				break;
			case 2:
				updateLeaderboard(time);
				updateMatchHud();
				break;
			case 3:
				updateStartPhase( time );
				updateMatchHud();
				break;
			case 4:
				updateExportPhase(time);
				break;
			case 5:
				updateResultPhase( time );
				break;
			case 6:
				updateRewardPhase( time );
				break;
			case 7:
				updateGamblePhase( time );
				break;
			case 8:
				updateGambleResult( time );
				break;
			case 9:
				updatePauseMenu();
				break;
			case 10:
				updateFinish( time );
				break;
			case 11:
				updateHelpPage();
				break;
			case 12:
				updateIntroPhase( time );
				break;
			case 13:
				pauseToHelp();
				break;
			case 14:
				handleConfigInput();
				break;
			case 18:
				handleMenuAction();
				break;
			default:
				break;
		}
		// events are frozen while paused or in the teach prompt
		if( mode != 9 && mode != -1 )
			Game.getInstance().sceneManager.updateEvents(time);
		// While boosting with playerCar in mode 1 or 2, the scene manager's focus is set 17 or 16
		// units ahead of the kart at height −2.2.
		if( carA.boosting && playerCar.mode != 0 )
		{
			Game.getInstance().sceneManager.focus = carA.getPosition().add(carA.getForward().scale((float) (18 - playerCar.mode)));
			Game.getInstance().sceneManager.focus.y = -2.2f;
			Game.getInstance().sceneManager.applyAll();
		}
		
		// A key press in this frame marks the game dirty.
		if (InputManager.getInstance().wasPressed(time))
		{
			Game.getInstance().dirty = true;
		}
		// Media is updated every frame, in every mode.
		Media.getInstance().update( time );
	}

	/**
	 * Slides the teach panels in over one second. st0 moves from x 240 to 119 and st1 from −159 to
	 * 0; then cameraOffset is clamped at 1000 and ta0 is shown. Example: at 500 ms st0 is at 240 −
	 * 60 = 180 and st1 at 79 − 159 = −80. Positions use the offset before this frame's time is
	 * added.
	 */
	private void updateTeachPhase(int time)
	{
		ElementGroup root = getWidget("teach");
		root.getChild("st0").setX((short)(240 - 121 * cameraOffset / 1000));
		root.getChild("st1").setX((short)(159 * cameraOffset / 1000-159));
		cameraOffset += time;
		if( cameraOffset > 1000 )
		{
			cameraOffset = 1000;
			
			((Widget) root.getChild("ta0") ).selected = true;
		}
		// The 196640 keys hide the panel and leave for state 10 at any point of the slide.
		if( isSet( 196640 ) )
		{
			root.visible = false;
			Game.getInstance().changeState((byte) 10);
		}
	}
	/**
	 * Puts the same track, kart and opponents back on the grid without rebuilding them. It then
	 * resets camera, scene manager, ranking, lap times and HUD and returns to mode 0, so the
	 * countdown runs again. Unlike onData it also zeroes speed and calls resetPosition on carA.
	 */
	public final void restartRace()
	{
		carA.setDifficulty(difficulty);
		carA.track = track;
		track.racer = carA;
		carA.setCurrentNode(track.startLane);
		carA.body.up = track.up;
		carA.body.sync();
		carA.setStart(track.startX, track.startY);
		carA.setDriveState((byte) 0);
		carA.state = 0;
		carA.speed = 0;
		carA.resetPosition();
		carA.setActive(true);
		carA.moving = false;
		speedGauge.target = carA.getPosition().copy();
		speedGauge.applyAll();
		if(Game.getInstance().platform == 1)
		{
			tachGauge.target = carA.getPosition().copy();
			tachGauge.target.y += 7;
			tachGauge.up = carA.getForward().copy();
			tachGauge.apply();
			// Hidden again until the countdown ends, as at first start.
			tachGauge.setVisible(false);
		}

		Lane lane = track.startLane;
		for (int i = 0; i < opponentCars.length; i++)
		{
			opponentCars[i].track = track;
			opponentCars[i].setDifficulty(difficulty);
			if( track.isReversed() )
			{
				opponentCars[i].setStartNode(lane.next);
				lane = lane.next;
			}
			else
			{
				opponentCars[i].setStartNode(lane.previous);
				lane = lane.previous;
			}
		}

		// Scene manager state from the abandoned race is reset before the ranking is seeded again.
		Game.getInstance().sceneManager.reset();
		rankTable = null;
		rankTable = new short[opponentCount + 1][2];
		for (int i = 0; i < opponentCount; i++)
		{
			rankTable[i][0] = (short)opponentCars[opponentCount-1-i].offset;
			rankTable[i][1] = opponentCars[opponentCount-1-i].distance;
		}
		rankTable[opponentCount][0] = (short) carA.offset;
		rankTable[opponentCount][1] = carA.distance;
		
		playerPosition = (byte) (opponentCount + 1);
		playerCar.setMode((byte) 0);
		chaseCamera.target = carA.getPosition().add(carA.getForward().scale(20.0F));
		chaseCamera.target.y = 3;
		chaseCamera.up = carA.getForward().copy();
		chaseCamera.apply();
		world.setActiveCamera(chaseCamera.getCamera());
		
		setMode((byte) 0);
		
		Carousel.resetAll();
		
		// Both counters must be zero before the countdown, since updateStartPhase uses them to
		// time the fly-around.
		phaseStep = 0;
		cameraOffset = 0;
		currentLap = 0;
		bestLap = 0;
		for( int i = 0; i < lapTimes.length; i++ )
		{
			lapTimes[i] = 0;
		}
		raceTime = 0;
		updateMatchHud();
		updateMatchUi();
	}
	/**
	 * Refreshes the match HUD from race state. When playerCar is in mode 2, only the drive
	 * widget's frame (346 plus driveState) is updated.
	 */
	public final void updateMatchHud()	
	{
		if(playerCar.mode != 2)
		{
			ElementGroup root = getWidget("match");
			if( raceTime == 0 )
				root.getChild("st1").setLabel(289, "0'00\"000", 10, 13);
			else
				root.getChild("st1").setLabel(289, formatTime( raceTime ), 10, 13);
			
			// Lap rows st2..st7 cover up to six laps; rows at or beyond lapCount are hidden.
			// Example: lapCount 3 shows st2..st4 with lapTimes 0..2.
			for (int i = 2; i < 8; i++)
			{
				if( i - 2 < lapCount )
				{
					((Widget) root.getChild("st" + i)).selected = true;
					root.getChild("st" + i).setLabel(288, formatTime( lapTimes[i - 2] ), 8, 11);
				}
				else
				{
					((Widget) root.getChild("st" + i)).selected = false;
				}
			}
			
			// The place strip moves 25 pixels per place, e.g. third place uses x 50.
			root.getChild("st11").setRegionOrigin( 25 * (playerPosition - 1), 0 );
			
			// three nitro bars of 100 each
			if(carA.getNitro() < 100)
			{
				((Gauge) root.getChild("gu0")).setValue(carA.getNitro());
				((Gauge) root.getChild("gu1")).setValue(0);
				((Gauge) root.getChild("gu2")).setValue(0);
				if( carA.boosting )
					((Widget) root.getChild("st13")).selected = true;
				else
					((Widget) root.getChild("st13")).selected = false;
				((Widget) root.getChild("st14")).selected = false;
				((Widget) root.getChild("st15")).selected = false;
			}
			else if(carA.getNitro() < 200)
			{
				((Gauge) root.getChild("gu0")).setValue(100);
				((Gauge) root.getChild("gu1")).setValue(carA.getNitro() - 100);
				((Gauge) root.getChild("gu2")).setValue(0);
				((Widget) root.getChild("st13")).selected = true;
				// Example: nitro 150 fills gu0 to 100 and gu1 to 50, marks st13, and marks st14
				// only while boosting.
				if( carA.boosting )
					((Widget) root.getChild("st14")).selected = true;
				else
					((Widget) root.getChild("st14")).selected = false;
				((Widget) root.getChild("st15")).selected = false;
			}
			else if(carA.getNitro() < 300)
			{
				((Gauge) root.getChild("gu0")).setValue(100);
				((Gauge) root.getChild("gu1")).setValue(100);
				((Gauge) root.getChild("gu2")).setValue(carA.getNitro() - 200);
				((Widget) root.getChild("st13")).selected = true;
				((Widget) root.getChild("st14")).selected = true;
				if( carA.boosting )
					((Widget) root.getChild("st15")).selected = true;
				else
					((Widget) root.getChild("st15")).selected = false;
			}
			else
			{
				((Gauge) root.getChild("gu0")).setValue(100);
				((Gauge) root.getChild("gu1")).setValue(100);
				((Gauge) root.getChild("gu2")).setValue(100);
				((Widget) root.getChild("st13")).selected = true;
				((Widget) root.getChild("st14")).selected = true;
				((Widget) root.getChild("st15")).selected = true;
			}
			// Button 1 is selected while carA.state is 5, button 0 otherwise.
			selectButton("match", (carA.state == 5?1:0) );
			
			
			((Gauge) root.getChild("gu3")).setValue(carA.getSpeed());
			root.getChild("st19").setLabel(273, "" + carA.getSpeed(), 15, 16);
			// World x and z are divided by 16.7 to get map pixels. Once far enough in, the map
			// scrolls so the spot sits 22 pixels from the region's corner. Example: x 500 gives
			// mapX 29, left 7 and a drawn offset of 22; x 200 gives mapX 11, left clamped to 0,
			// and the spot stays at 11.
			mapX = (short) (int) (carA.getPosition().x / 16.7f);
			mapY = (short) (int) (carA.getPosition().z / 16.7f);
			
			// scroll the mini map so the spot stays within 22 pixels of its corner
			int left = mapX - 22;
			int top = mapY - 22;
			if( left < 0 )
				left = 0;
			if( top < 0 )
				top = 0;
			if( mapX - left > 22 )
				mapX = 22;
			else
				mapX -= left;
			if( mapY - top > 22 )
				mapY = 22;
			else
				mapY -= top;
		
			// The map image is shown from (left, top), matching the spot offset computed above.
			root.getChild("st21").setRegionOrigin( left, top );
			return;
		}
		getWidget("drive").getChild("st1").setFrame( 0, 346 + carA.driveState );
	}

	/**
	 * Runs once from mode 0. It shows the countdown node with its first frame and region offsets
	 * and only st0 visible, zeroes cameraOffset and moves to mode 3.
	 */
	public final void beginCountdown()
	{
		ElementGroup root = getWidget("match");
		( (Widget) root.getChild("st22") ).selected = true;
		ElementGroup node = root.getChild("st22").advance( 0 );
		node.getChild("st0").setFrame( 0, 293 + 3 );
		node.getChild("st1").setRegionOrigin( 50, 0 );
		node.getChild("st2").setRegionOrigin( 16 * 2, 0 );
		( (Widget) node.getChild("st0") ).selected = true;
		( (Widget) node.getChild("st1") ).selected = false;
		( (Widget) node.getChild("st2") ).selected = false;
		cameraOffset = 0;
		setMode( (byte) 3 );
	}

	/**
	 * Camera fly-around before the start while the 3, 2, 1 countdown is shown.
	 */
	public final void updateStartPhase(int time)
	{
		// First second: the GameScene camera turns by −time/100 per frame, e.g. −0.5 for a 50 ms
		// frame.
		if( cameraOffset < 1000 )
		{
			chaseCamera.turn(-1f * time / 100);
		}
		else if(cameraOffset < 2000)
		{
			// Second second: on its first frame the target is set 8 units along forward × Y from
			// the kart, at height 2.5, and the camera moves by 1. Later frames move it by −0.4
			// each.
			if(phaseStep == 0)
			{
				Vector3 right = carA.getForward().cross(Vector3.UNIT_Y);
				Vector3 pos = carA.getPosition().add(right.scale(8f));
				Vector3 direction = pos.subtract(carA.getPosition());
				direction.normalize();
				chaseCamera.target = pos;
				chaseCamera.target.y = 2.5f;
				chaseCamera.up = direction;
				chaseCamera.apply();
				chaseCamera.move(1f);
				phaseStep++;
			}
			else
			{
				chaseCamera.move(-0.4f);
			}
		}
		else if(cameraOffset < 3000)
		{
			// Third second: the camera aims at the kart from height 3, with the reversed forward
			// vector as up. It then turns by 1.3 × time/100 and pitches by 0.2 × time/100 each
			// frame.
			if(phaseStep == 1)
			{
				chaseCamera.target = carA.getPosition().copy();
				chaseCamera.target.y = 3; 
				chaseCamera.up = carA.getForward().scale(-1);
				chaseCamera.apply();
				phaseStep++;
			}
			else
			{
				chaseCamera.turn(1.3f *  time / 100);
			}
			chaseCamera.pitch(0.2f *  time / 100);
		}
		
		// Within each second the three countdown widgets show one at a time, at 0–300, 300–400 and
		// 400–500 ms, and all are hidden for the rest of that second. From 500 ms the node
		// switches to frame 297 with offsets 25 and 16, and from 1500 ms to frame 298 with offsets
		// 0.
		ElementGroup root = getWidget("match");
		ElementGroup node = root.getChild("st22").advance( 0 );
		if( cameraOffset < 300 )
		{
			( (Widget) node.getChild("st0") ).selected = true;
			( (Widget) node.getChild("st1") ).selected = false;
			( (Widget) node.getChild("st2") ).selected = false;
		}
		else if( cameraOffset < 400 )
		{
			( (Widget) node.getChild("st0") ).selected = false;
			( (Widget) node.getChild("st1") ).selected = true;
			( (Widget) node.getChild("st2") ).selected = false;
		}
		else if( cameraOffset < 500 )
		{
			( (Widget) node.getChild("st0") ).selected = false;
			( (Widget) node.getChild("st1") ).selected = false;
			( (Widget) node.getChild("st2") ).selected = true;
		}
		else if( cameraOffset < 1000 )
		{
			node.getChild("st0").setFrame( 0, 294 + 3 );
			node.getChild("st1").setRegionOrigin( 50 >> 1, 0 );
			node.getChild("st2").setRegionOrigin( 16 * 2 >> 1, 0 );
			( (Widget) node.getChild("st0") ).selected = false;
			( (Widget) node.getChild("st1") ).selected = false;
			( (Widget) node.getChild("st2") ).selected = false;
		}
		else if( cameraOffset < 1300 )
		{
			( (Widget) node.getChild("st0") ).selected = true;
			( (Widget) node.getChild("st1") ).selected = false;
			( (Widget) node.getChild("st2") ).selected = false;
		}
		else if( cameraOffset < 1400 )
		{
			( (Widget) node.getChild("st0") ).selected = false;
			( (Widget) node.getChild("st1") ).selected = true;
			( (Widget) node.getChild("st2") ).selected = false;
		}
		else if( cameraOffset < 1500 )
		{
			( (Widget) node.getChild("st0") ).selected = false;
			( (Widget) node.getChild("st1") ).selected = false;
			( (Widget) node.getChild("st2") ).selected = true;
		}
		else if( cameraOffset < 2000 )
		{
			node.getChild("st0").setFrame( 0, 294 + 4 );
			node.getChild("st1").setRegionOrigin( 0, 0 );
			node.getChild("st2").setRegionOrigin( 0, 0 );
			( (Widget) node.getChild("st0") ).selected = false;
			( (Widget) node.getChild("st1") ).selected = false;
			( (Widget) node.getChild("st2") ).selected = false;
		}
		else if( cameraOffset < 2300 )
		{
			( (Widget) node.getChild("st0") ).selected = true;
			( (Widget) node.getChild("st1") ).selected = false;
			( (Widget) node.getChild("st2") ).selected = false;
		}
		else if( cameraOffset < 2400 )
		{
			( (Widget) node.getChild("st0") ).selected = false;
			( (Widget) node.getChild("st1") ).selected = true;
			( (Widget) node.getChild("st2") ).selected = false;
		}
		else if( cameraOffset < 2500 )
		{
			( (Widget) node.getChild("st0") ).selected = false;
			( (Widget) node.getChild("st1") ).selected = false;
			( (Widget) node.getChild("st2") ).selected = true;
		}
		else if( cameraOffset < 3000 )
		{
			( (Widget) node.getChild("st0") ).selected = false;
			( (Widget) node.getChild("st1") ).selected = false;
			( (Widget) node.getChild("st2") ).selected = false;
		}
		else
		{
			// After three seconds carA and playerCar join the world and mode 1 takes over.
			addToWorld(carA);
			addToWorld(playerCar);
			setMode( (byte) 1 );
			if(Game.getInstance().platform == 1)
			{
				tachGauge.setVisible(true);
			}
			carA.setActive(false);
			// 隐藏倒计时，显示“开始”文本。
			( (Widget) root.getChild("st22") ).selected = false;
			( (Widget) root.getChild("st23") ).selected = true;
			root.getChild("st23").setFrame( 0, 293 + 2 );
		}
		// cameraOffset grows after the checks, so on entering mode 1 it is at least 3000.
		// updateRace relies on that to keep the start text up for about one more second.
		playerCar.update();
		cameraOffset += time;
	}
	/**
	 * One race frame, in this order: timers, lap records, camera-mode key, car updates, scene
	 * events, gauges, ranking, then the finish check and the pause and nitro-offer keys.
	 */
	private void updateRace(int time)
	{
		// Counts on from the 3000 or more left by updateStartPhase up to 4000, then hides the
		// start text and parks cameraOffset at 0, where this block leaves it.
		if( cameraOffset >= 4000 )
		{
			// 勾掉 “开始”文本。
			( (Widget) getWidget("match").getChild("st23") ).selected = false;
			cameraOffset = 0;
		}
		else if( cameraOffset >= 3000 )
		{
			cameraOffset += time;
		}
		
		// bestLap reaches lapCount only in the frame that ends the race, after this line, so the
		// index stays inside lapTimes.
		lapTimes[bestLap] += time;
		raceTime += time;
		track.update();
		// cycle camera mode
		if( isSet(128) )
		{
			// Sounds 345..350 are played as the camera mode cycles 0 → 1 → 2 → 0.
			for (int i = 0; i < 6; i++)
			{
				Media.getInstance().playSound(345 + i);
			}
			playerCar.setMode( (byte) ( ( playerCar.mode + 1 ) % 3 ) );
		}
		// Laps completed, from distance; e.g. distance 85 with lapLength 40 gives 2.
		currentLap = (byte) (carA.distance / track.lapLength);
		// When a lap finishes, its time is compared with the stored record. bestTimes keeps
		// forward records at gearIndex and reversed ones carTable[trackIndex].length further on;
		// the kart offset for each record sits two lengths further still, and −1 means no record
		// yet. Example: with 3 layouts, reversed layout 1 stores its time at 4 and its offset at
		// 10.
		if( currentLap > bestLap )
		{
			// store the best time of the finished lap
			int record = track.isReversed() ? Game.getInstance().carTable[trackIndex].length + gearIndex : gearIndex;
			if( Game.getInstance().player.bestTimes[trackIndex][record] == -1 || lapTimes[bestLap] < Game.getInstance().player.bestTimes[trackIndex][record] )
			{
				Game.getInstance().player.bestTimes[trackIndex][record] = lapTimes[bestLap];
				Game.getInstance().player.bestTimes[trackIndex][ record + Game.getInstance().carTable[trackIndex].length * 2 ] = carA.offset;
			}
			bestLap = currentLap;
		}
		
		// Opponents update before carA, and all cars before playerCar.
		for (int i = 0; i < opponentCount; i++)
		{
			opponentCars[i].update(time);
		}
		carA.update(time);
		// On track 1, scene event 4 is switched on for the listed segment ranges of each layout
		// and off elsewhere; for layout 0, segments 25..27 are off. While boosting it is off on
		// every track; other tracks do not touch it when not boosting.
		if(!carA.boosting)
		{
			if(trackIndex == 1)
			{
				if(gearIndex == 0)
				{
					if(carA.currentNode.segment <= 24 || carA.currentNode.segment >= 28){
						Game.getInstance().sceneManager.triggerEvent( (byte) 4, -1, true );
					}else{
						Game.getInstance().sceneManager.triggerEvent( (byte) 4, -1, false );
					}
				}
				else if(gearIndex==1)
				{
					if(carA.currentNode.segment>=31 && carA.currentNode.segment<=104){
						Game.getInstance().sceneManager.triggerEvent( (byte) 4, -1, true );
					}else{
						Game.getInstance().sceneManager.triggerEvent( (byte) 4, -1, false );
					}
				}
				else if(gearIndex==2)
				{
					if(carA.currentNode.segment>=42 && carA.currentNode.segment<=115){
						Game.getInstance().sceneManager.triggerEvent( (byte) 4, -1, true );
					}else{
						Game.getInstance().sceneManager.triggerEvent( (byte) 4, -1, false );
					}
				}
			}
		}else{
			Game.getInstance().sceneManager.triggerEvent( (byte) 4, -1, false );
		}
		speedGauge.target = carA.getPosition().copy();
		speedGauge.applyAll();
		// tachGauge follows 7 units above the kart. Its up vector is the current node's center,
		// negated on reversed tracks.
		if(Game.getInstance().platform == 1 && tachGauge != null )
		{
			tachGauge.target = carA.getPosition().copy();
			tachGauge.target.y += 7;
			tachGauge.applyAll();
			if( track.isReversed() )
				tachGauge.up = carA.currentNode.center.scale(-1);
			else
				tachGauge.up = carA.currentNode.center.copy();
			// move the needle towards the track's offset
			if( (track.startOffset >= 0) && (needleValue < track.startOffset) )
				needleValue += 10;
			else if( (track.startOffset <= 0) && needleValue > track.startOffset)
				needleValue -= 10;
			else if( (needleValue) > track.startOffset)
				needleValue--;
			else if( (needleValue) < track.startOffset)
				needleValue++;
			
			tachGauge.setAngle((float) needleValue);
		}
		playerCar.update();
		// This count is replaced by the place found after sorting below.
		playerPosition = 1;
		// Each opponent's finish time is recorded on the first frame its distance equals the full
		// race length. An opponent at or past the player is told it is not lagging, one more than
		// 3 behind is told it is lagging, and one within 3 keeps its flag.
		for (short i = 0; i < opponentCount; i++)
		{
			rankTable[i][0] = i;
			rankTable[i][1] = opponentCars[i].distance;
			if( opponentCars[i].distance == track.lapLength * lapCount && opponentCars[i].arrivalTime == -1 )
			{
				opponentCars[i].arrivalTime = raceTime;
			}
			if(rankTable[i][1] >= carA.distance)
			{
				playerPosition++;
				opponentCars[i].setLagging( false );
			}
			else if( rankTable[i][1] + 3 < carA.distance )
			{
				opponentCars[i].setLagging( true );
			}
		}
		// The player's row uses index opponentCount, so it can be found after sorting.
		rankTable[opponentCount][0] = (short) opponentCount;
		rankTable[opponentCount][1] = carA.distance;
		// sort by distance, ties by distance to the next lane node
		for (int i = 0; i < opponentCount; i++)
		{
			// Exchange sort, leader first: a row swaps with a later row that has more distance. On
			// equal distance, the car farther from its current node's previous node's direction
			// point moves down (the next node's on reversed tracks).
			for(int j = i + 1; j <= opponentCount; j++)
			{
				if(rankTable[i][1] < rankTable[j][1])
				{
					short temp0 = rankTable[i][0];
					short temp1 = rankTable[i][1];
					rankTable[i][0] = rankTable[j][0];
					rankTable[i][1] = rankTable[j][1];
					rankTable[j][0] = temp0;
					rankTable[j][1] = temp1;
				}
				else if(rankTable[i][1] == rankTable[j][1])
				{
					Car carSmallIndex = rankTable[i][0] == opponentCount ? carA : opponentCars[rankTable[i][0]];
					Car carLargeIndex = rankTable[j][0] == opponentCount ? carA : opponentCars[rankTable[j][0]];
					float smallIt;
					float largeIt;
					if( track.isReversed() )
					{
						smallIt = ( carSmallIndex.body.position.subtract( carSmallIndex.currentNode.next.direction ).length() );
						largeIt = ( carLargeIndex.body.position.subtract( carLargeIndex.currentNode.next.direction ).length() );
					}
					else
					{
						smallIt = ( carSmallIndex.body.position.subtract( carSmallIndex.currentNode.previous.direction ).length() );
						largeIt = ( carLargeIndex.body.position.subtract( carLargeIndex.currentNode.previous.direction ).length() );
					}
					if(smallIt > largeIt)
					{
						short temp0 = rankTable[i][0];
						short temp1 = rankTable[i][1];
						rankTable[i][0] = rankTable[j][0];
						rankTable[i][1] = rankTable[j][1];
						rankTable[j][0] = temp0;
						rankTable[j][1] = temp1;
					}
				}
			}
			
		}
		// The player's place is the 1-based row where index opponentCount ended up.
		for (int i = 0; i <= opponentCount; i++)
		{
			if( rankTable[i][0] == opponentCount )
				playerPosition = (byte) (i + 1);
		}
		// The race ends once the player's completed laps reach lapCount: finish sounds play, mode
		// 2 starts, and the score and prize are set.
		if(currentLap==lapCount)
		{
			cameraOffset = 0;
			for (int i = 0; i < 6; i++)
				Media.getInstance().playSound(318 + i);
			setMode((byte) 2);
			if( Game.getInstance().platform == 1 )
			{
				tachGauge.setVisible(false);
			}
			carA.inputMode = 1;
			carA.addScore( Game.getInstance().carTable[trackIndex][gearIndex][4] * lapCount);

			// [冠军、亚军、季军、第 4 名、第 5 名、第 6 名]。
			float[] rank = { 1f, 0.8f, 0.6f, 0.4f, 0.2f, 0.1f };
			// by opponent count
			float[] dsticulty = { 0, 0.2f, 0.4f, 0.6f, 0.8f, 1 };
			// by difficulty
			float[] vstics = { 0.5f, 1, 2};
			{
				// The prize is column 4 × column 5 of the layout row × laps × difficulty factor ×
				// place factor × opponent factor / 100. Example: 10 and 50, 3 laps, difficulty 1,
				// second place and 5 opponents give 1500 × 1 × 0.8 × 1 / 100 = 12. With no
				// opponents the factor and the prize are 0.
				prizeMoney = (int) ( Game.getInstance().carTable[trackIndex][gearIndex][4]
				* Game.getInstance().carTable[trackIndex][gearIndex][5] * lapCount * vstics[difficulty] * rank[playerPosition - 1] * dsticulty[opponentCount] / 100 );
			}
			Game.getInstance().sceneManager.reset();
			if( playerCar.mode == 2 )
				playerCar.setMode( (byte) 0 );
			
			( (Widget) getWidget("match").getChild("st23") ).selected = true;
			// Below third place, outside raceMode 2, the banner uses the same frame 328 that
			// quitting from the pause menu shows.
			if( playerPosition > 3 && raceMode != 2 )
			{
				getWidget("match").getChild("st23").setFrame( 0, 294 + 34 );
			}
			else
			{
				getWidget("match").getChild("st23").setFrame( 0, 293 + 1 );
			}
			getWidget("match").getChild("st24").setFrame( 0, 329 - 2 );
			return;
		}
		// The 131072 keys pause the race: the tip text is refreshed, the first entry is selected
		// and mode 9 begins.
		if( isSet(131072) )
		{
			ElementGroup menu = getWidget("pause");
			menu.getChild("ta0").color = 0xfefefe; 
			menu.getChild("ta0").setText( "%cbd9168" + getString( 7 ) + "：%c\\" + pickTip() );
			menuIndex = 0;
			selectButton("pause", menuIndex);
			setGroupVisible("pause", true);
			setMode( (byte) 9 );
			return;
		}
		// offer infinite nitro
		if ( isSet(786432) && Game.getInstance().purchased == 1 && !Game.getInstance().player.getRacer().infiniteNitro )
		{
			// Mode 18 hands the yes/no box to handleMenuAction. The offer only appears when
			// purchased is 1 and the player's racer lacks infinite nitro.
			setMode((byte) 18);
			showMenu("是否购买无限氮气？", (byte) 1);
		}
	}
	/**
	 * Handles the yes/no box opened from the race in mode 18. While menuState is 1, keys 16400 and
	 * 32832 select its two buttons. Without the 786432 keys, only the 196640 keys act: a confirmed
	 * choice sets up the help group, stores the current mode in nextAction and moves to mode 11.
	 * The 786432 keys, or a choice that is not confirmed, close the box and resume in mode 1.
	 */
	public final void handleMenuAction()
	{
		if(isSet(16400) && (menuState == 1))
		{
			selectButton("mb", 0);
			return;
		}
		if(isSet(32832) && (menuState == 1))
		{
			selectButton("mb", 1);
			return;
		}
		if(!isSet(786432))
		{
			if( !isSet(196640) )
				return;
			// confirmed: show the help pages
			if( isConfirmed() )
			{
				nextAction = mode;
				stage = 7;
				tier= 1;
				goal = 1;
				progress = 0;
				phase = 0;
				ElementGroup root = getWidget("help");
				root.getChild("ta0").color = 0xbd9168;
				
				( (Widget) root.getChild("st2") ).selected = false;
				// The help text joins string 231 with string 239 formatted with tier and goal,
				// both 1 here.
				int[] args = {tier, goal};
				root.getChild("ta0").updateText(getString( 231 ) + formatString(239, args));
				root = getWidget("g2");
				( (Widget) root.getChild("st1") ).selected = false;
				( (Widget) root.getChild("st2") ).selected = false;
				( (Widget) root.getChild("st7") ).selected = true;
				( (Widget) root.getChild("st5") ).selected = true;
				root.getChild("st3").setHeight((short) 28);
				root.getChild("st4").setHeight((short) 28);
				root.getChild("st7").setFrame( 0, 38 + 30 );
				( (Widget) root.getChild("st9") ).selected = false;
				( (Widget) root.getChild("st10") ).selected = false;
				( (Widget) root.getChild("st11") ).selected = false;
				( (Widget) root.getChild("st12") ).selected = false;
				( (Widget) root.getChild("st13") ).selected = false;
				( (Widget) root.getChild("gu0") ).selected = false;
				setGroupVisible("help", true);
				setMode( (byte) 11 );
				hideMenu();
				return;
			}
		}
		hideMenu();
		setMode( (byte) 1 );
	}
	/**
	 * Mode 2: the world, opponents included, keeps running after the finish for three seconds.
	 * Then the ranking list replaces the match HUD and mode 4 begins.
	 */
	private void updateLeaderboard(int time)
	{
		track.update();
		carA.update( time );
		for (int i = 0; i < opponentCount; i++)
		{
			opponentCars[i].update(time);
		}
		speedGauge.target = carA.getPosition().copy();
		speedGauge.apply();
		playerCar.update();
		// after three seconds show the ranking list
		if(cameraOffset > 3000)
		{
			cameraOffset = 0;
			setMode((byte) 4);
			for (int i = 0; i < opponentCount; i++)
			{
				opponentCars[i].hide();
			}
			ElementGroup root = getWidget("rs");
			selectButton("rs", playerPosition - 1 );
			// The list has rows 1..6; rows past opponentCount + 1 are hidden along with their
			// buttons. Example: 3 opponents show rows 1..4.
			for (int i = 1; i < 7; i++)
			{
				if( i > opponentCount + 1 )
				{
					( (Widget) root.getChild("st" + i) ).selected = false;
					( (Widget) root.getChild("bt" + ( i - 1 )) ).selected = false;
					continue;
				}
				else
				{
					( (Widget) root.getChild("st" + i) ).selected = true;
					( (Widget) root.getChild("bt" + ( i - 1 )) ).selected = true;
				}
				
				// Each row's place strip shifts 16 pixels per place.
				root.getChild("st" + i).advance(0).getChild("st0").setRegionOrigin( (i - 1) * 16, 0 );
				
				short k;
				// Row i shows the car at sorted position i − 1. The player's row uses raceTime as
				// its time.
				if( (k = rankTable[i - 1][0]) != opponentCount )
				{
					root.getChild("st" + i).advance(0).getChild("st1").setFrame(0, 94 - opponentCars[k].offset);
					// -1 marks an opponent that has not finished. Its time is then estimated from
					// its gap to the player and its own pace.
					// Example: a gap of 2 and a pace of 43 give raceTime plus 4000 ms.
					if( opponentCars[k].arrivalTime != -1 )
					{
						root.getChild("st" + i).advance(0).getChild("st2").setLabel( 289, formatTime( opponentCars[k].arrivalTime ), 10, 13);
					}
					else
					{
						// estimate the finish time of a car that has not arrived yet
						opponentCars[k].arrivalTime = (int) ( raceTime + ( carA.distance - opponentCars[k].distance ) * 86000 / opponentCars[k].pace );
						root.getChild("st" + i).advance(0).getChild("st2").setLabel( 289, formatTime( opponentCars[k].arrivalTime ), 10, 13);
					}
				}
				else
				{
					root.getChild("st" + i).advance(0).getChild("st1").setFrame( 0, 94 - carA.offset );
					root.getChild("st" + i).advance(0).getChild("st2").setLabel( 289, formatTime( raceTime ), 10, 13);
				}
			}
			setGroupVisible("match", false);
			setGroupVisible("rs", true);
		}
		cameraOffset += time;
	}
	/**
	 * Mode 4 keeps the scene running under the ranking list until the 196640 keys are pressed or 5
	 * seconds pass. Then it fills the reward panel and enters mode 5 with resultStep 0. In
	 * raceMode 1 the panel shows the car, the level strip (15 pixels per levelIndex) and the
	 * player title; other modes show track and layout frames.
	 */
	private void updateExportPhase(int t)
	{
		track.update();
		carA.update( t );
		speedGauge.target = carA.getPosition().copy();
		speedGauge.apply();
		playerCar.update();
		if( isSet(196640) || cameraOffset >= 5000 ) 
		{
			cameraOffset = 0;
			setGroupVisible("rs", false);
			setGroupVisible("exp", true);
			Player player = Game.getInstance().player;
			ElementGroup root = getWidget("exp");
			if(raceMode == 1)
			{
				// Car frames count down from 109 for cars 0..14; later cars share frame 374.
				if(carIndex < 15)
					root.getChild("st1").setFrame( 0, 94 + 15 - carIndex );
				else
				{
					root.getChild("st1").setFrame( 0, 367 + 7 );
				}
				root.getChild("st2").setFrame( 0, 221 + 7 );
				( (Widget) root.getChild("st3") ).selected = true;
				root.getChild("st3").setFrame( 0, 220 + 7 );
				root.getChild("st3").setRegionOrigin( player.levelIndex * 15, 0 );
				ElementGroup node = getWidget("g18");
				node.getChild("st1").color = 0xffffff;
				node.getChild("st1").setText(formatString( 141, getString( 143 ) ) );
				node.getChild("st2").color = 0x66ffff;
				node.getChild("st2").setText( "" + prizeMoney );
				node.getChild("st4").color = 0xffffff;
				node.getChild("st4").setText( formatString( 144, player.title ) );
				( (Gauge) node.getChild("gu0") ).maxValue = player.getMaxCoins();
				( (Gauge) node.getChild("gu0") ).setValue( player.coins );
			}
			else
			{
				// 其他模式奖金乘以 1.5。
				prizeMoney *= 1.5f;
				root.getChild("st1").setFrame( 0, 87 - trackIndex );
				root.getChild("st2").setFrame( 0, 73 - gearIndex );
				( (Widget) root.getChild("st3") ).selected = false;
				ElementGroup node = getWidget("g18");
				node.getChild("st1").color = 0xffffff;
				node.getChild("st1").setText(formatString( 141, getString( 143 ) ) );
				node.getChild("st2").color = 0x66ffff;
				node.getChild("st2").setText( "" + prizeMoney );
				node.getChild("st4").color = 0xffffff;
				node.getChild("st4").setText( formatString( 144, player.title ) );
				( (Gauge) node.getChild("gu0") ).maxValue = player.getMaxCoins();
				( (Gauge) node.getChild("gu0") ).setValue( player.coins );
			}
			setExportPanelVisible(true);
			setMode((byte) 5);
			resultStep = 0;
		}
		cameraOffset += t;
	}
		
	/**
	 * Mode 5 moves the prize panel through resultStep 0 to 2 while the scene keeps running. It
	 * counts prizeMoney into the player's coins, then picks the next screen.
	 */
	private void updateResultPhase( int time )
	{
		cameraOffset += time;
		track.update();
		carA.update(time);
		speedGauge.target = carA.getPosition().copy();
		speedGauge.apply();
		playerCar.update();
		ElementGroup root = getWidget("exp");
		// Step 0 slides st4 from x 220 to 60 over 500 ms, e.g. 140 at 250 ms. cameraOffset is
		// clamped to 500 so the last position is exact.
		if(resultStep == 0)
		{
			// slide the panel in
			if(cameraOffset > 500)
			{
				resultStep++;
				cameraOffset = 500;
			}
			root.getChild("st4").setX( (short) (220 - 160 * cameraOffset / 500) );
			return;
		}
		// Step 2 slides st4 from 80 out to −160 and then picks the next screen. A podium on the
		// final career level opens the gamble panel in mode 6, a career finish below third shows
		// the shop tip in mode −1, and anything else leaves for state 10.
		if( resultStep == 2 )
		{
			// slide the panel out
			root.getChild("st4").setX( (short) (80 - 240 * cameraOffset / 500) );
			if(cameraOffset > 500)
			{
				resultStep = 0;
				cameraOffset = 0;
				// Final level means levelIndex is the last index of bestTimesTable[carIndex].
				if( playerPosition <= 3 && raceMode == 1 && Game.getInstance().player.levelIndex == Game.getInstance().bestTimesTable[carIndex].length - 1 )
				{
					ElementGroup node = getWidget("g18");
					if( carIndex < 15 )
					{
						node.getChild("st5").setFrame( 0, 139 - carIndex );
						node.getChild("st6").color = 0xffffff;
						node.getChild("st6").setText( formatString( 145, getString( 66 + carIndex ) ) );
						node.getChild("st7").setFrame( 0, 318 - Game.getInstance().player.bonusTier );
					}
					else
					{
						node.getChild("st5").setFrame( 0, 367 + 6 );
						node.getChild("st6").color = 0xffffff;
						node.getChild("st6").setText( formatString( 145, getString( 244 ) ) );
						node.getChild("st7").setFrame( 0, 318 - Game.getInstance().player.bonusTier );
					}
					
					setExportPanelVisible( false );
					setGamblePanelVisible( true );
					setMode( (byte) 6 );
					return;
				}
				
				setGroupVisible("exp", false);
				Game.getInstance().dirty = true;
				if( playerPosition > 3 && raceMode == 1 )
				{
					// The teach panels are placed at their start positions (cameraOffset 0) before
					// the group becomes visible.
					ElementGroup root2 = getWidget("teach");
					root2.getChild("ta0").color = 0xbd9168;
					root2.getChild("ta0").updateText("可以去商店挑选一些高级零部件来提高赛车性能，或者购买性能更加出色的赛车进行比赛。");
					( (Widget) root2.getChild("ta0")  ).selected = false;
					
					cameraOffset = 0;
					root2.getChild("st0").setX((short)(240 - 121 * cameraOffset / 1000));
					root2.getChild("st1").setX((short)(159 * cameraOffset / 1000-159));
					
					setGroupVisible("teach", true);
					setMode( (byte) -1 );
					return;
				}
				Game.getInstance().changeState((byte) 10);
				return;
			}
		}
		else if( !isSet(196640) && cameraOffset < 3000 || prizeMoney != 0 )
		{
			// count the prize money into the player's account
			if( (isSet(196640) || cameraOffset >= 3000) && !bonusAwarded )
			{
				// Step 1 stays here while prizeMoney is non-zero, or while neither the 196640 keys
				// nor 3 seconds have come. The first key press or timeout only starts counting,
				// with chunks of 100 for prizes over 500 and 20 otherwise.
				bonusAwarded = true;
				bonusThreshold = prizeMoney > 500 ? 100 : 20;
				return;
			}
			// A key press while counting pays the rest at once and zeroes cameraOffset.
			if( isSet(196640) && prizeMoney > 0 && bonusAwarded )
			{
				Player player = Game.getInstance().player;
				boolean changed = player.gainCoins(prizeMoney);
				prizeMoney = 0;
				cameraOffset = 0;
				ElementGroup node = getWidget("g18");
				if(changed)
				{
					node.getChild("st4").setText( formatString( 144, player.title ) );
					( (Gauge) node.getChild("gu0") ).maxValue = player.getMaxCoins();
				}
				node.getChild("st2").setText( "" + prizeMoney );
				( (Gauge) node.getChild("gu0") ).setValue( player.coins );
				return;
			}
			// Otherwise each frame pays one chunk, and the chunk grows by one. Example: a 600
			// prize pays 100, 101, 102, 103, 104, then the last 90. When gainCoins returns true,
			// the title and gauge limit are refreshed.
			if( bonusAwarded )
			{
				Player player = Game.getInstance().player;
				boolean changed = false;
				if( prizeMoney > bonusThreshold )
				{
					changed = player.gainCoins(bonusThreshold);
					prizeMoney -= bonusThreshold;
					bonusThreshold++;
				}
				else if( prizeMoney > 0 )
				{
					changed = player.gainCoins(prizeMoney);
					prizeMoney = 0;
					cameraOffset = 0;
				}
				ElementGroup node = getWidget("g18");
				if(changed)
				{
					node.getChild("st4").setText( formatString( 144, player.title ) );
					( (Gauge) node.getChild("gu0") ).maxValue = player.getMaxCoins();
				}
				node.getChild("st2").setText( "" + prizeMoney );
				( (Gauge) node.getChild("gu0") ).setValue( player.coins );
			}
		}
		else
		{
			// Once the prize is paid and the 196640 keys or 3 more seconds come, step 2 starts. A
			// podium on the final career level stores the place in bonusTier if it is numerically
			// larger and finishes the level. Otherwise a podium place numerically above bonusTier
			// replaces it.
			cameraOffset = 0;
			resultStep++;
			if( playerPosition <= 3 && raceMode == 1 && Game.getInstance().player.levelIndex == Game.getInstance().bestTimesTable[carIndex].length - 1 )
			{
				if( playerPosition > Game.getInstance().player.bonusTier )
				{
					Game.getInstance().player.bonusTier = playerPosition;
				}
				Game.getInstance().player.finishLevel(carIndex);
				return;
			}
			if( playerPosition <= 3 && playerPosition > Game.getInstance().player.bonusTier )
			{
				Game.getInstance().player.bonusTier = playerPosition;
				return;
			}
		}
		
	}
	
	/**
	 * Mode 6 uses the same slide-in, wait and slide-out steps on st4; the wait ends with the
	 * 196640 keys or after 3 seconds.
	 */
	private void updateRewardPhase( int time )
	{
		cameraOffset += time;
		track.update();
		carA.update( time );
		speedGauge.target = carA.getPosition().copy();
		speedGauge.apply();
		playerCar.update();
		ElementGroup root = getWidget("exp");
		if(resultStep == 0)
		{
			if(cameraOffset > 500)
			{
				resultStep++;
				cameraOffset = 500;
			}
			root.getChild("st4").setX( (short) (220 - 160 * cameraOffset / 500) );
			return;
		}
		else if( resultStep == 2 )
		{
			root.getChild("st4").setX( (short) (80 - 240 * cameraOffset / 500) );
			if(cameraOffset > 500)
			{
				resultStep = 0;
				cameraOffset = 0;
				
				ElementGroup node = getWidget("g18");
				node.getChild("st1").setText( formatString( 141, getString( 142 ) ) );
				Player player = Game.getInstance().player;
				// the prize drops by 20% for each rank below first
				player.pendingPrize *= (1f - 0.20f * ( Game.getInstance().player.bonusTier - 1 ));
				// Example: bonusTier 3 keeps 60%, so 5000 becomes 3000. claimPrize runs after the
				// text shows the reduced amount.
				node.getChild("st2").setText( Game.getInstance().player.pendingPrize + "元" );
				Game.getInstance().player.claimPrize(carIndex);
				
				// Moves on to mode 7 with the result panel shown.
				setGamblePanelVisible(false);
				setResultPanelVisible(true);
				setMode( (byte) 7 );
				return;
			}
		}
		else
		{
			if( isSet(196640) || cameraOffset >= 3000 )
			{
				resultStep++;
				cameraOffset = 0;
			}
		}
	}
	
	/**
	 * Mode 7 uses the same slide steps. When the wait ends, the pending prize is added to the
	 * coins, and for bonusTier 1 a prize is drawn. Sliding out leads to the gamble screen (mode 8)
	 * for bonusTier 1. Otherwise it goes to the closing overlay (mode 12) when the player can
	 * continue and the game is not over, or else clears bonusTier and leaves for state 10.
	 */
	private void updateGamblePhase( int time )
	{
		cameraOffset += time;
		track.update();
		carA.update( time );
		speedGauge.target = carA.getPosition().copy();
		speedGauge.apply();
		playerCar.update();
		ElementGroup root = getWidget("exp");
		if(resultStep == 0)
		{
			if(cameraOffset > 500)
			{
				resultStep++;
				cameraOffset = 500;
			}
			root.getChild("st4").setX( (short) (220 - 160 * cameraOffset / 500) );
			return;
		}
		else if( resultStep == 2 )
		{
			root.getChild("st4").setX( (short) (80 - 240 * cameraOffset / 500) );
			if(cameraOffset > 500)
			{
				resultStep = 0;
				cameraOffset = 0;
				
				setResultPanelVisible(false);
				setGroupVisible("exp", false);
				
				if( Game.getInstance().player.bonusTier == 1 )
				{
					setGroupVisible("gamble", true);
					setMode( (byte) 8 );
					return;
				}
				if( Game.getInstance().player.canContinue() && Game.getInstance().player.gameOver == 0 )
				{
					setMode( (byte) 12 );
					return;
				}
				Game.getInstance().player.bonusTier = 0;
				Game.getInstance().dirty = true;
				Game.getInstance().changeState((byte) 10);
				return;
			}
		}
		else if( isSet(196640) || cameraOffset >= 3000 )
		{
			cameraOffset = 0;
			Game.getInstance().player.addCoins( Game.getInstance().player.pendingPrize );
			Game.getInstance().player.pendingPrize = 0;
			
			resultStep++;
			if( Game.getInstance().player.bonusTier == 1 )
			{
				// 百分比表。
				final byte[][] PROBABILITIES = { { 80, 100, 100, 100, 100 }, { 30, 80, 100, 100, 100 },
						{ 10, 30, 80, 100, 100 }, { 0, 10, 30, 80, 100 }, { 0, 0, 20, 70, 100 } };
				// 金币奖励。
				final short[][] PRIZES = { { 2000, 4000 }, { 8000, 10000 }, { 12000 }, { 16000 }, { 20000 } };
				// Each PROBABILITIES row holds cumulative thresholds per tierLevel for types 1..5.
				// Example: tierLevel 1 and t = 55 give type 2, since 30 ≤ 55 < 80.
				int type = 0;
				int t;
				if( ( t = randomInt(100) ) < PROBABILITIES[Game.getInstance().player.tierLevel][0] )
					type = 1;
				else if( t < PROBABILITIES[Game.getInstance().player.tierLevel][1] )
					type = 2;
				else if( t < PROBABILITIES[Game.getInstance().player.tierLevel][2] )
					type = 3;
				else if( t < PROBABILITIES[Game.getInstance().player.tierLevel][3] )
					type = 4;
				else if( t < PROBABILITIES[Game.getInstance().player.tierLevel][4] )
					type = 5;
				
				// Type 1 draws among parts whose column 4 is 6; other types draw among parts whose
				// column 4 is type or type + 5. r ranges over count + 1 values, so r == count
				// matches nothing and leaves wonPartId at −1; with 4 matching parts that is one
				// chance in 5.
				wonPartId = -1;
				int count = 0;
				switch( type )
				{
					case 1:
					{
						// 宝石。
						for (int i = 0; i < Game.getInstance().partTable.length; i++)
						{
							if(Game.getInstance().partTable[i][4] == 6)
								count++;
						}
						int r = randomInt(count + 1);
						int j = 0;
						for (short i = 0; i < Game.getInstance().partTable.length; i++)
						{
							if(Game.getInstance().partTable[i][4] == 6)
							{
								if(j == r)
								{
									wonPartId = Game.getInstance().partTable[i][0];
									break;
								}
								j++;
							}
						}
						break;
					}
					default:
					{
						for (int i = 0; i < Game.getInstance().partTable.length; i++)
						{
							if(Game.getInstance().partTable[i][4] == type
									|| Game.getInstance().partTable[i][4] == type + 5)
								count++;
						}
						int r = randomInt(count + 1);
						int j = 0;
						for (short i = 0; i < Game.getInstance().partTable.length; i++)
						{
							if(Game.getInstance().partTable[i][4] == type
									|| Game.getInstance().partTable[i][4] == type + 5)
							{
								if(j == r)
								{
									wonPartId = Game.getInstance().partTable[i][0];
									break;
								}
								j++;
							}
						}
						break;
					}
				}
				
				ElementGroup node = getWidget("gamble");
				// no part drawn: award money instead
				if(wonPartId==-1)
				{
					// The money prize is a PRIZES value for the type, kept in wonPartId and paid
					// ten times over; e.g. 2000 pays 20000.
					int pick = randomInt(PRIZES[type - 1].length);
					wonPartId = PRIZES[type - 1][pick];
					Game.getInstance().player.addCoins(wonPartId * 10);
					node.getChild("st8").setFrame(0, -1);
					node.getChild("st9").color = 0xff00ff;
					node.getChild("st9").setText( wonPartId * 10 + "元" );
				}
				else
				{
					Game.getInstance().player.selectGamble(wonPartId);
					node.getChild("st8").setFrame(0, Game.getInstance().partTable[wonPartId][8]);
					node.getChild("st9").setText( "" );
				}
				// The choice buttons are shown, and the reveal widgets stay hidden until
				// updateGambleResult plays them.
				menuIndex = 0;
				( (Widget) node.getChild("st3") ).selected = true;
				( (Widget) node.getChild("st4") ).selected = true;
				( (Widget) node.getChild("st5") ).selected = true;
				( (Widget) node.getChild("st6") ).selected = true;
				( (Widget) node.getChild("bt0") ).selected = true;
				( (Widget) node.getChild("bt1") ).selected = true;
				( (Widget) node.getChild("bt2") ).selected = true;
				( (Widget) node.getChild("st7") ).selected = false;
				( (Widget) node.getChild("st8") ).selected = false;
				( (Widget) node.getChild("st9") ).selected = false;
				selectButton("gamble", menuIndex);
			}
		}
	}
	
	/**
	 * Mode 8: keys 16400 and 32832 cycle menuIndex through 0..2. The first press of the 196640
	 * keys hides the choices and starts the reveal. The next press, while the message box is
	 * hidden, shows what was won. With the box up, the 196640 keys close it and leave for mode 12
	 * or state 10.
	 */
	public void updateGambleResult( int time )
	{
		track.update();
		carA.update( time );
		speedGauge.target = carA.getPosition().copy();
		speedGauge.apply();
		playerCar.update();
		ElementGroup root = getWidget("gamble");
		if( ( (Widget) root.getChild("st7") ).selected )
		{
			// The reveal steps st7 through frames 318 to 323 over 500 ms, since cameraOffset is
			// divided by 100; then the prize widgets are shown.
			root.getChild("st7").setFrame( 0, 318 + cameraOffset / 100 );
			cameraOffset += time;
			if( cameraOffset > 500 )
			{
				cameraOffset = 500;
				( (Widget) root.getChild("st8") ).selected = true;
				( (Widget) root.getChild("st9") ).selected = true;
			}
		}
		
		if( isSet(16400) )
		{
			menuIndex--;
			if( menuIndex < 0 )
				menuIndex = 2;
			selectButton("gamble", menuIndex);
			return;
		}
		if( isSet(32832) )
		{
			menuIndex++;
			if( menuIndex > 2 )
				menuIndex = 0;
			selectButton("gamble", menuIndex);
			return;
		}
		if( isSet(196640) && !( (Widget) getWidget("mb") ).selected )
		{
			if( ( (Widget) root.getChild("st7") ).selected )
			{
				setGroupVisible("gamble", false);
				// ids above 1000 are money prizes
				if(wonPartId > 1000)
				{
					showMenu("获得" + (wonPartId * 10) + "元", (byte) 0);
					return;
				}
				// The message is built from text 17 plus column 2 and from the text id in column
				// 1.
				short type = Game.getInstance().partTable[wonPartId][2];
				showMenu("获得" + getString(17 + type) + "用" + getString(Game.getInstance().partTable[wonPartId][1]), (byte) 0);
				return;
			}
			( (Widget) root.getChild("st3") ).selected = false;
			( (Widget) root.getChild("st4") ).selected = false;
			( (Widget) root.getChild("st5") ).selected = false;
			( (Widget) root.getChild("st6") ).selected = false;
			( (Widget) root.getChild("bt0") ).selected = false;
			( (Widget) root.getChild("bt1") ).selected = false;
			( (Widget) root.getChild("bt2") ).selected = false;
			( (Widget) root.getChild("st7") ).selected = true;
			( (Widget) root.getChild("st8") ).selected = false;
			( (Widget) root.getChild("st9") ).selected = false;
			return;
		}
		if( isSet(196640) )
		{
			hideMenu();
			if( Game.getInstance().player.canContinue() && Game.getInstance().player.gameOver == 0 )
			{
				setMode( (byte) 12 );
				return;
			}
			Game.getInstance().player.bonusTier = 0;
			Game.getInstance().dirty = true;
			Game.getInstance().changeState((byte) 10);
		}
	}

	/**
	 * Mode 12 loads the overlay and 50 particles on its first frame, then moves the particles
	 * every frame. After 10 seconds the key group 1 sets penalty −3 and gameOver 1, clears
	 * bonusTier and leaves for state 10.
	 */
	private void updateIntroPhase( int time )
	{
		track.update();
		carA.update( time );
		speedGauge.target = carA.getPosition().copy();
		speedGauge.apply();
		playerCar.update();
		if(overlayImage == null)
		{
			cameraOffset = 0;
			overlayImage = Media.loadImage("ed");
			particleImages = Media.loadImages("pt", 15);
			particleData = new int[50][4];
			// per particle: frame, speed, x, y
			for (int i = 0; i < particleData.length; i++)
			{
				// Frames start at 0, 5 or 10, the first frame of one of three 5-frame runs among
				// the 15 images. Starting y is −160..159, so particles drift in from above.
				particleData[i][0] = randomInt(3) * 5;
				particleData[i][1] = randomInt(5) + 1;
				particleData[i][2] = randomInt(240);
				particleData[i][3] = randomInt(320) - 160;
			}
		}
		for (int i = 0; i < particleData.length; i++)
		{
			// Frames cycle within their run: starting from 5 they go 6, 7, 8, 9, then 10 wraps
			// back to 5.
			particleData[i][0]++;
			if(particleData[i][0] % 5 == 0)
				particleData[i][0] -= 5;
			// x drifts by −5..4 per frame and y falls by the stored speed. A particle that passes
			// the screen bottom restarts near the top with a faster speed of 10..19.
			particleData[i][2] += -5 + randomInt(10);
			particleData[i][3] += particleData[i][1];
			if(particleData[i][3] > getScreenHeight())
			{
				particleData[i][0] = randomInt(3) * 5;
				particleData[i][1] = randomInt(10) + 10;
				particleData[i][2] = randomInt(240);
				particleData[i][3] = randomInt(20);
			}
		}
		// cameraOffset stops at the first value of 10000 or more; paint reads the same value for
		// the overlay and text.
		if(cameraOffset < 10000)
		{
			cameraOffset += time;
			return;
		}
		if( isSet(1) )
		{
			Game.getInstance().player.penalty = -3;
			Game.getInstance().player.gameOver = 1;
			Game.getInstance().player.bonusTier = 0;
			Game.getInstance().dirty = true;
			Game.getInstance().changeState((byte) 10);
		}
	}
	
	/**
	 * Mode 13: the 786432 keys close help and return to the pause menu.
	 */
	public final void pauseToHelp() 
	{
		if( isSet( 786432 ))
		{
			setGroupVisible("help", false);
			setGroupVisible("pause", true);
			setMode((byte) 9);
		}
	}
	
	/**
	 * Mode 14: keys 16400 and 32832 step the selected engine down or up and refresh its name. The
	 * 786432 keys save once if anything changed, then return to the pause menu.
	 */
	public final void handleConfigInput() 
	{
		if ( isSet( 16400 ))
		{
			configChanged = true;
			Game.getInstance().prevEngine();
			getWidget("config").getChild("st8").setText(getString(MenuScreen.engineIds[Game.getInstance().selectedEngine]));
			return;
		}
		if ( isSet( 32832 ))
		{
			configChanged = true;
			Game.getInstance().nextEngine();
			getWidget("config").getChild("st8").setText(getString(MenuScreen.engineIds[Game.getInstance().selectedEngine]));
			return;
		}
		if( isSet( 786432 ))
		{
			if( configChanged )
			{
				configChanged = false;
				Game.getInstance().saveSettings();
			}
			setGroupVisible("config", false);
			setGroupVisible("pause", true);
			setMode((byte) 9);
		}
	}
	
	/**
	 * Mode 9: keys 4100 and 8448 move through five entries, wrapping between 0 and 4. The 786432
	 * keys close an open yes/no box, or resume the race if none is open. Otherwise the 196640 keys
	 * act on menuIndex; restart and quit first show a box and act on the next press if it is
	 * confirmed.
	 */
	private void updatePauseMenu() 
	{
		if( isSet( 4100 ) )
		{
			menuIndex--;
			if( menuIndex < 0 )
				menuIndex = 4;
			selectButton("pause", menuIndex);
			return;
		}
		if( isSet( 8448 ) )
		{
			menuIndex++;
			if( menuIndex > 4 )
				menuIndex = 0;
			selectButton("pause", menuIndex);
			return;
		}
		
		if( isSet( 786432 ) )
		{
			if( ( (Widget) getWidget("mb") ).selected )
			{
				hideMenu();
				return;
			}
			setGroupVisible("pause", false);
			setMode( (byte) 1 );
		}
		else
		{
			// With the box up (menuState 1), keys 16400 and 32832 pick its two buttons.
			if( isSet( 16400 ) && (menuState == 1) )
			{
				selectButton("mb", 0);
				return;
			}
			if( isSet( 32832 ) && (menuState == 1) )
			{
				selectButton("mb", 1);
				return;
			}
			if( !isSet( 196640 ))
				return;
			
			switch( menuIndex )
			{
				case 0:// continue
				{
					setGroupVisible("pause", false);
					setMode((byte) 1);
				}
				break;
				case 1:// restart
				{
					if( ( (Widget) getWidget("mb") ).selected )
					{
						if( isConfirmed() ) 
						{
							restartRace();
							setGroupVisible("pause", false);
							hideMenu();
						}
						else
						{
							hideMenu();
						}
					}
					else
					{
						showMenu( "重新开始本场比赛？", (byte) 1);
					}
					
				}
				break;
				case 2:// help
				{
					setGroupVisible("pause", false);
					showHelp();
				}
				break;
				case 3:// settings
				{
					setGroupVisible("pause", false);
					showConfig();
				}
				break;
				case 4:// quit the race
				{
					if( ( (Widget) getWidget("mb") ).selected )
					{
						if( isConfirmed() ) 
						{
							// Quitting reuses the finish path: the banner uses the below-third
							// frame, the player is placed last, and mode 10 runs updateFinish for
							// three seconds before state 10.
							cameraOffset = 0;
							if( Game.getInstance().platform == 1 )
							{
								tachGauge.setVisible(false);
							}
							carA.inputMode = 1;
							( (Widget) getWidget("match").getChild("st23") ).selected = true;
							getWidget("match").getChild("st23").setFrame( 0, 294 + 34 );
							Game.getInstance().sceneManager.reset();
							playerPosition = (byte) (opponentCount + 1);
							setMode((byte) 10);
							setGroupVisible("pause", false);
							hideMenu();
						}
						else
						{
							hideMenu();
						}
					}
					else
					{
						showMenu( "退出比赛返回菜单？", (byte) 1);
					}
				}
				break;
				default:
					break;
			}
		}
		// Reached only after the 786432 keys resume the race or an entry is acted on; each early
		// return above skips it.
		clearInput();
	}
	
	/**
	 * Shows help text 225 over the g2 panel with the garage and race widgets hidden. It enters
	 * mode 13, so pauseToHelp handles the way back.
	 */
	public final void showHelp() 
	{
		ElementGroup root = getWidget("help");
		( (Widget) root.getChild("st2") ).selected = false;
		root.getChild("ta0").color = 0xbd9168;
		root.getChild("ta0").updateText(getString( 225 ) );
		
		setHelpText( 191 );
		setHelpButtons(28);
		setRaceHudVisible(false);
		setGarageVisible(false);
		setGroupVisible("help", true);
		setMode((byte) 13);
	}
	
	/**
	 * Hides st2..st13 of the config group, then shows only st2 and st8, with st8 set to the
	 * current engine name, and enters mode 14.
	 */
	public final void showConfig() 
	{
		ElementGroup root = getWidget("config");
		for(int i = 2; i < 14; i++)
		{
			( (Widget) root.getChild("st" + i) ).selected = false;
		}
		
		root.getChild("st2").color = 0xbd9168;
		root.getChild("st8").color = 0xbd9168;
		( (Widget) root.getChild("st2") ).selected = true;
		
		( (Widget) root.getChild("st8") ).selected = true;
		root.getChild("st8").setText(getString(MenuScreen.engineIds[Game.getInstance().selectedEngine]));
		
		
		setHelpText( 192 );
		setHelpButtons(28);
		setRaceHudVisible(false);
		setGarageVisible(false);
		selectButton("config", 0);
		setGroupVisible("config", true);
		setMode((byte) 14);
		
	}
	
	/**
	 * Shows or hides the g2 widgets st9..st13 and gu0 together.
	 */
	private void setGarageVisible( boolean visible )
	{
		ElementGroup root = getWidget("g2");
		( (Widget) root.getChild("st9") ).selected = visible;
		( (Widget) root.getChild("st10") ).selected = visible;
		( (Widget) root.getChild("st11") ).selected = visible;
		( (Widget) root.getChild("st12") ).selected = visible;
		( (Widget) root.getChild("st13") ).selected = visible;
		( (Widget) root.getChild("gu0") ).selected = visible;
	}
	
	private void setRaceHudVisible( boolean visible )
	{
		( (Widget) getWidget("g2").getChild("st5") ).selected = visible;
		( (Widget) getWidget("g2").getChild("st7") ).selected = visible;
	}
	
	private void setHelpText( int id )
	{
		getWidget("g2").getChild("st2").setFrame( 0, id );
	}
	
	private void setHelpButtons( int height )
	{
		getWidget("g2").getChild("st3").setHeight((short) height);
		getWidget("g2").getChild("st4").setHeight((short) height);
	}

	/**
	 * Mode 10 keeps every car moving for three seconds. Then it hides the drive and match HUD,
	 * freezes carA's body and leaves for state 10.
	 */
	public final void updateFinish( int time )
	{
		track.update();
		carA.update( time );
		for (int i = 0; i < opponentCount; i++)
		{
			opponentCars[i].update( time );
		}
		speedGauge.target = carA.getPosition().copy();
		speedGauge.apply();
		playerCar.update();
		if(cameraOffset > 3000)
		{
			setGroupVisible("drive", false);
			setGroupVisible("match", false);
			carA.body.setFrozen(true);
			Game.getInstance().changeState((byte) 10);
		}
		cameraOffset += time;
	}

	/**
	 * Picks a random kart of the given type from the kart table, or -1 if none matches.
	 */
	public static byte findPartIndex( int kartType )
	{
		// weights gives how many kart-table rows each type 5..10 chooses from; type 7 has two.
		// Example: type 7 picks 0 or 1 and returns the first or second row whose column 11 is 7.
		int[] weights = new int[]{1, 1, 2, 1, 1, 1};
		int pick = randomInt(weights[kartType - 5]);
		int seen = 0;
		for( byte j = 0; j < Game.getInstance().kartTable.length; j++ )
		{
			if( Game.getInstance().kartTable[j][11] == kartType )
			{
				if(pick == seen)
					return j;
				seen++;
			}
		}
		return -1;
	}

	/**
	 * Shows or hides the summary widgets of the g18 panel. setResultPanelVisible covers only its
	 * st1 and st2, and setGamblePanelVisible its st5..st7.
	 */
	private void setExportPanelVisible(boolean visible)
	{
		ElementGroup node = getWidget("g18");
		( (Widget) node.getChild("st1") ).selected = visible;
		( (Widget) node.getChild("st2") ).selected = visible;
		( (Widget) node.getChild("st3") ).selected = visible;
		( (Widget) node.getChild("st4") ).selected = visible;
		( (Widget) node.getChild("gu0") ).selected = visible;
	}
	
	private void setGamblePanelVisible(boolean visible)
	{
		ElementGroup node = getWidget("g18");
		( (Widget) node.getChild("st5") ).selected = visible;
		( (Widget) node.getChild("st6") ).selected = visible;
		( (Widget) node.getChild("st7") ).selected = visible;
	}
	
	private void setResultPanelVisible(boolean visible)
	{
		ElementGroup node = getWidget("g18");
		( (Widget) node.getChild("st1") ).selected = visible;
		( (Widget) node.getChild("st2") ).selected = visible;
	}
}
