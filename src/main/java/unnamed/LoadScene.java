/*
 * Intro sequence that drives the player car automatically over four preset tracks while timed
 * title images slide across the screen and striped bands frame it. onPacket builds the tracks, the
 * car in on-track mode, the camera and per-track sprites whose texts come from the record store.
 * onKey steps a phase machine on totalTime through -1, 0, 2, 3, 4, 5, 6 and 7, switching track,
 * sprite and camera at set steps, and paintScene draws the scene and then the overlays. A tap, key
 * 1 or the end of phase 7 switches the game to state 12; collectGarbage releases the camera, car,
 * sprites and images.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadScene extends RaceScreen2
{
        /**
         * One Track per leg of the intro; index i pairs with the sprite tracks[i].
         */
        private Track parts[];
        private Engine tracks[];
        private Image titleImage;
        private Image overlayImage;
        private Image rollImage;
        /**
         * Height of each black letterbox bar and offset of the band rows; half the screen height
         * covers the whole screen.
         */
        private int rollY;
        private int titleX;
        private int overlayX;
        private int rollX;
        /**
         * Offset of the lower band row, which scrolls opposite to rollX.
         */
        private int scrollX;

        public final void collectGarbage()
	{
		if (matchCamera != null)
		{
			removeNode(matchCamera);
			matchCamera.dispose();
			matchCamera = null;
		}

		if (chaseCamera != null)
		{
			removeNode(chaseCamera);
			chaseCamera.dispose();
			chaseCamera = null;
		}

		if (playerCar != null)
		{
			// The car actor is put back at the origin facing +z with steering cleared before the
			// car is released.
			playerCar.actor.forward.set(0.0F, 0.0F, 1.0F);
			playerCar.actor.position.set(0.0F, 0.0F, 0.0F);
			playerCar.actor.reset();
			playerCar.steering = 0.0F;
			playerCar.setEngaged(false);
			playerCar.refresh();
			playerCar.release();
			playerCar = null;
		}

		removeSprite(tracks[0]);
		removeSprite(tracks[1]);
		removeSprite(tracks[2]);
		removeSprite(tracks[3]);

		for (int i = 0; i < 4; i++)
		{
			parts[i] = null;
			tracks[i] = null;
		}
		titleImage = null;
		overlayImage = null;
		rollImage = null;
	}

	public final boolean onPacket(byte[] info)
	{
		resetScene();

		parts = new Track[4];

		parts[0] = new Track();
		// The first leg; the car starts on it.
		parts[0].setup((byte) 0, (byte) 1, (byte) 0, (short) 0, (short) 37);
		parts[1] = new Track();
		parts[1].setup((byte) 1, (byte) 1, (byte) 0, (short) 11, (short) 13);
		parts[2] = new Track();
		parts[2].setup((byte) 2, (byte) 1, (byte) 0, (short) 4, (short) 37);
		parts[3] = new Track();
		parts[3].setup((byte) 3, (byte) 1, (byte) 0, (short) 7, (short) 21);

		track = parts[0];
		playerCar = RaceGame.getInstance().saveData.createCar();
		playerCar.reset((byte) 0);
		// getSpeed returns the top speed, so the car starts at half of it.
		playerCar.speed = (playerCar.getSpeed() / 2.0F);

		playerCar.track = parts[0];
		playerCar.track.car = playerCar;
		playerCar.placeOnTrack(playerCar.track.startIndex);
		// Any nonzero speedMode makes update run Car2.updateOnTrack, so the car drives itself.
		playerCar.speedMode = 1;

		RaceGame.getInstance().effectData.play((byte) 0, -1, true);

		try
		{
			// If loading fails, only the stack trace is printed and skyImage stays as it was.
			skyImage = Image.createImage(ImageLoader.paths[5] + "sky_0" + ".png");
                } catch (IOException e) {
                        e.printStackTrace();
		}

		RecordStore2 rStore = RecordStore2.getInstance();

		Object[][] entries = (Object[][])null;
		tracks = new Engine[4];
		short[][][] visibleTextInfo = (short[][][])null;

		if (rStore.openSection(prefixes[3] + "vis", "3d"))
		{
			visibleTextInfo = rStore.visData;
			rStore.close();
		}
		for (int i = 0; i < 4; i++)
		{
			this.tracks[i] = RaceGame.getInstance().loadedSprites[i];

			// Each track's table holds integer string ids, turned into text below; an entry
			// flagged 0 in the visibility data loses its first text.
			if (rStore.openSection(new StringBuffer().append(prefixes[3]).append("a").append(i).append("0").toString(), "cwa"))
			{
				entries = rStore.readTable();
				rStore.close();
			}

			String[][] texts = new String[entries.length][];
			for (int j = 0; j < texts.length; j++)
			{
				texts[j] = new String[entries[j].length];
				for (int k = 0; k < texts[j].length; k++)
				{
					texts[j][k] = RaceGame.getInstance().getString(((Integer)entries[j][k]).intValue());
				}
			}

			for (int j = 0; j < visibleTextInfo[i][2].length; j++)
			{
				if (visibleTextInfo[i][1][j] == 0)
				{
					texts[j][0] = null;
				}
			}

			this.tracks[i].setTexts(texts, 68);
		}

		float farClip;
		// optionE 0 sets the far plane at 300 units, 1 at 500, anything else at 1000.
		if (RaceGame.getInstance().optionE == 0)
			farClip = 0.3F;
		else if (RaceGame.getInstance().optionE == 1)
			farClip = 0.5F;
		else {
			farClip = 1.0F;
                }

		matchCamera = new PlayerCar(playerCar);
		matchCamera.setLens(60.0F, (float) getWidth() / getHeight(), 1.0F, 1000.0F * farClip);
		matchCamera.position = playerCar.getTarget().copy();
		// The camera starts 3 units above the car's target point.
		matchCamera.position.y += 3;

		RaceGame.getInstance().effectData.attach(playerCar);
		Engine.clearInputs();

		titleImage = AssetManager.getInstance().loadImage(226);
		overlayImage = null;

		// Starts off the left edge until phase 2 slides it across.
		titleX = -121;

		rollImage = AssetManager.loadImage("roll");

		rollX = 0;
		scrollX = -40;
		// Both bars start at half height, so the screen begins fully covered.
		rollY = getHeight() >> 1;
		totalTime = 0;

		addSprite(tracks[0]);
		addNode(matchCamera);

		world.setActiveCamera(matchCamera.getCamera());

		setPhase((byte) -1);

		buildHud();

		return true;
	}

	public final void paintScene(Graphics canvas)
	{
		super.paintScene(canvas);

		// Anchor 20 is Graphics.TOP | Graphics.LEFT.
		if (overlayImage != null)
			canvas.drawImage(overlayImage, overlayX, 110, 20);

		canvas.drawImage(titleImage, titleX, 134, 20);

		for (int i = 0; i < 17; i++)
		{
			canvas.drawImage(rollImage, rollX + rollImage.getWidth() * i, rollY, 20);
		}

		for (int i = 0; i < 17; i++)
		{
			// Transform 1 is Sprite.TRANS_MIRROR_ROT180, so the lower band is the upper one
			// flipped vertically.
			canvas.drawRegion(rollImage, 0, 0, rollImage.getWidth(), rollImage.getHeight(), 1, scrollX + rollImage.getWidth() * i, getHeight() - rollImage.getHeight() - rollY, 20);
		}

		// Bars are filled only while closing in phase -1 or opening late in phase 7, covering the
		// screen outside the bands.
		if (((phase == 7) && (totalTime > 1000)) || (phase == -1))
		{
			canvas.setColor(0);
			canvas.fillRect(0, 0, getWidth(), rollY);
			canvas.fillRect(0, getHeight() - rollY, getWidth(), rollY);
		}
		else if (phase > 0)
		{
			canvas.setColor(16777215);
			// Subtraction binds tighter than the shift, so this centres the text: width 640 and
			// text width 200 give x 220.
			canvas.drawString(getText(245), getWidth() - getFont().stringWidth(getText(245)) >> 1, 280, 20);
		}
	}

	public final void onKey(int dt)
	{
		readInput();

		switch (phase)
		{
		case -1:
			// Once 3000 ms pass and the bars are gone, the camera sits 10 units behind the car,
			// along its reversed heading, and the car halts.
			if ((totalTime > 3000) && (rollY <= 0))
			{
				totalTime = 0;
				rollY = 0;
				matchCamera.setState((byte) 1);
				matchCamera.lookDir = playerCar.getHeading().scale(-1);
				matchCamera.position = playerCar.getTarget().plus(matchCamera.lookDir.scaled(10));
				matchCamera.lookAt();
				playerCar.halt();
				setPhase((byte) 0);
			}
			else
			{
				// The bars shrink linearly: with height 360 at 1500 ms, rollY is 180 * 1500 / 3000
				// = 90.
				rollY = (getHeight() >> 1) * (3000 - totalTime) / 3000;
			}
			break;
		case 0:
			if (totalTime >= 4000)
			{
				totalTime = 0;
				setPhase((byte) 2);
			}
			break;
		case 2:
			if (totalTime >= 4000)
			{
				totalTime = 0;
				removeSprite(tracks[0]);
				addSprite(tracks[1]);

				playerCar.track = parts[1];
				playerCar.track.car = playerCar;
				playerCar.placeOnTrack(playerCar.track.startIndex);

				matchCamera.setState((byte) 1);
				matchCamera.lookDir = playerCar.getHeading().scale(-1);
				matchCamera.position = playerCar.getTarget().plus(matchCamera.lookDir.scaled(10));
				matchCamera.lookAt();

				setPhase((byte) 3);
			}
			else
			{
				// Sweeps the title from 0 to 1280 over 4000 ms, so it is at 640 after 2000 ms.
				titleX = (totalTime * 1280 / 4000);
			}
			break;
		case 3:
			if (totalTime >= 4000)
			{
				totalTime = 0;
				matchCamera.setState((byte) 0);

				titleImage = AssetManager.getInstance().loadImage(225);
				titleX = 640;

				setPhase((byte) 4);
			}
			break;
		case 4:
			if (totalTime >= 4000)
			{
				totalTime = 0;
				removeSprite(tracks[0]);
				removeSprite(tracks[1]);
				addSprite(tracks[2]);

				playerCar.track = parts[2];
				playerCar.track.car = playerCar;
				playerCar.placeOnTrack(playerCar.track.startIndex);

				matchCamera.setState((byte) 1);
				matchCamera.lookDir = playerCar.getHeading().scale(-1);
				matchCamera.position = playerCar.getTarget().plus(matchCamera.lookDir.scaled(10));
				matchCamera.lookAt();

				titleImage = AssetManager.getInstance().loadImage(224);
				overlayImage = AssetManager.getInstance().loadImage(223);
				titleX = 640;
				overlayX = -121;

				setPhase((byte) 5);
			}
			else
			{
				// Sweeps the new title from 640 back to -640 over the 4000 ms.
				titleX = (640 - totalTime * 1280 / 4000);
			}
			break;
		case 5:
			if (totalTime >= 2000)
			{
				totalTime = 0;
				setPhase((byte) 6);
			}
			break;
		case 6:
			if (totalTime >= 6000)
			{
				totalTime = 0;
				removeSprite(tracks[0]);
				removeSprite(tracks[1]);
				removeSprite(tracks[2]);
				addSprite(tracks[3]);

				playerCar.track = parts[3];
				playerCar.track.car = playerCar;
				playerCar.placeOnTrack(playerCar.track.startIndex);

				matchCamera.setState((byte) 3);
				matchCamera.lookDir = playerCar.getHeading().scale(-1);
				matchCamera.position = playerCar.getTarget().plus(matchCamera.lookDir.scaled(10));
				matchCamera.lookAt();

				setPhase((byte) 7);
			}
			else
			{
				// Over 6000 ms the title moves right to left while the overlay moves left to
				// right, e.g. 640 and 0 at the start.
				titleX = (640 - totalTime * 1280 / 6000);
				overlayX = (totalTime * 1280 / 6000);
			}
			break;
		case 7:
			if (totalTime > 3500)
				RaceGame.getInstance().setState((byte) 12);
			else if (totalTime > 1000)
				rollY = (getHeight() >> 1) * (totalTime - 1000) / 2000;
			break;
		}

		// The touch area spans the full 640 by 360 screen, so any touch skips the intro.
		if ((isTapped(1)) || (touchedIn(0, 0, 640, 360)))
		{
			matchCamera.setState((byte) 3);
			RaceGame.getInstance().setState((byte) 12);
		}

		// The car and camera stay frozen until the opening bars have cleared.
		if (phase > -1)
		{
			playerCar.update(dt);
			matchCamera.update(dt);
		}

		getSprite("drive").setAnimation("st1").setPosition(0, 346 + playerCar.steerMode);

		// Both band rows shift one pixel per frame in opposite directions and wrap every 40
		// pixels, so their speed depends on frame rate, not dt.
		rollX -= 1;
		if (rollX < -40)
			rollX = 0;
		scrollX += 1;
		if (scrollX > 0)
			scrollX = -40;

		RaceGame.getInstance().effectData.update(dt);

		playAnimation("match", false);

		// Added last, so the phase checks above see the time before this frame.
		totalTime += dt;
	}
}
