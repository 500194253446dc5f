/*
 * Plays a scripted demo run. loadData builds four Track routes, puts an auto-driven player
 * car on the first and wires a chase camera, info panel and per-route text widgets. update
 * then steps through stages -1, 0 and 2 to 7 on elapsedTime, switching the car's route, the shown
 * rig, panel text and camera mode, and sliding the badge and overlay images. paint draws
 * those images, the scrolling roller strips and the letterbox bars from the same fields. A key
 * press or the end of stage 7 hands off with state 12, and release tears everything down.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuScreen
     extends RaceScene
{
    /**
     * Left edge of the badge image; update slides it across the screen in stages 2, 4 and
     * 6.
     */
    private int badgeX;

    private Image badgeImage;

    /**
     * Left edge of the overlay image, which slides during stage 6.
     */
    private int overlayX;

    private Image overlayImage;

    /**
     * Four routes. Index i matches carRigs[i] and carWheels[i], and the stages switch all three
     * together.
     */
    private Track[] carSetups;

    /**
     * Moves one pixel left per frame and wraps from -41 back to 0, repeating every 40 pixels.
     */
    private int leftScrollX;

    /**
     * Moves one pixel right per frame and wraps from 1 back to -40.
     */
    private int rightScrollX;

    private Image rollerImage;

    /**
     * Height of each letterbox bar and the y of the top roller strip. It starts at half the screen
     * height (fully closed), shrinks to 0 in stage -1 and grows again in stage 7.
     */
    private int tileY;

    private Actor[] carRigs;

    /**
     * Text widgets for each route. The current one is also used as timerPanel.
     */
    private Actor[] carWheels;

    /**
     * Both cameras are detached from the scene and disposed. The player car is set back to forward
     * (0,0,1) at the origin with steering cleared before release, so it goes back in a neutral
     * pose.
     */
    public final void release()
    {
        int i;

        // dispose cameras
        if (chaseCamera != null)
        {
            removeNode(chaseCamera);
            chaseCamera.release();

            chaseCamera = null;
        }

        if (orbitCamera != null)
        {
            removeNode(orbitCamera);
            orbitCamera.release();

            orbitCamera = null;
        }

        // dispose player car
        if (playerCar != null)
        {
            // reset matrix
            i = 0;

            playerCar.actor.direction.set(i, i, 1);
            playerCar.actor.position.set(i, i, i);

            // clear changes
            playerCar.actor.updateTransform();
            playerCar.steerAngle = 0;
            playerCar.applyTurn();

            playerCar.setBrakeLights(false);

            playerCar.release();

            playerCar = null;
        }

        // dispose rendering
        removeNode(carRigs[0]);
        removeNode(carRigs[1]);
        removeNode(carRigs[2]);
        removeNode(carRigs[3]);
        removeNode(speedPanel);

        // dispose vehicles
        for (i = 0; i < 4; i++)
        {
            carSetups[i] = null;

            carRigs[i] = null;

            carWheels[i] = null;
        }

        // dispose assets
        badgeImage = null;

        overlayImage = null;

        rollerImage = null;
    }

    /**
     * Order matters: the scene is cleared first, then routes, car, panel, per-car texts, camera
     * and images are set up, and the intro stage is set last. The car is placed on grid slot 0,
     * given half its maxSpeed and set to controlMode 1, so updateControls drives it with
     * driveAuto.
     */
    public final boolean loadData
        (byte[] raceData)
    {
        // clear scene
        startTimer();

        // initialize race sequences
        carSetups = new Track[4];

        carSetups[0] = new Track();
        carSetups[0].load((byte)0, (byte)1, (byte)0, (short)0, (short)37);

        carSetups[1] = new Track();
        carSetups[1].load((byte)1, (byte)1, (byte)0, (short)11, (short)13);

        carSetups[2] = new Track();
        carSetups[2].load((byte)2, (byte)1, (byte)0, (short)4, (short)37);

        carSetups[3] = new Track();
        carSetups[3].load((byte)3, (byte)1, (byte)0, (short)7, (short)21);

        // assign race track
        track = carSetups[0];

        // select car
        playerCar = RaceGame.getInstance().options.getCar();

        // place on grid
        playerCar.placeOnGrid((byte)0);

        // start engine
        playerCar.speed = playerCar.getMaxSpeed() / 2;

        // assign track
        playerCar.road = carSetups[0];
        // The link runs both ways: the car reads its route, and the route points back to the car.
        playerCar.road.player = playerCar;

        // place on the route start
        playerCar.placeAt(playerCar.road.startSlot);

        playerCar.controlMode = 1;

        // start engine sfx
        RaceGame.getInstance().effectLayer.setEffect((byte)0, -1, true);

        // assign widgets
        speedPanel = RaceGame.getInstance().partModels[4];

        String[][] text = new String[1][1];

        text[0][0] = RaceGame.getInstance().getResourceString(147);

        speedPanel.setLabels(text, 68);

        // assign data
        DataLoader loader = DataLoader.getInstance();

        Object[][] intro = null;

        carRigs = new Actor[4];

        carWheels = new Actor[4];

        short[][][] carsVis = null;

        // Visibility flags for all cars come from one file; carsVis[i][1][j] decides whether text
        // entry j of car i keeps its first line.
        if (loader.load(resourcePaths[3] + "vis", "3d"))
        {
            carsVis = loader.threeD;

            loader.reset();
        }

        // For each car, the body texts come from file a{i}0 and the wheel texts from a{i}1. Both
        // files hold integer resource ids that are resolved to strings here.
        for (int i = 0; i < 4; i++)
        {
            carRigs[i] = RaceGame.getInstance().partModels[i];
            carWheels[i] = RaceGame.getInstance().partModels[13 + i];

            // load text ids
            if (loader.load(resourcePaths[3] + "a" + i + "0", "cwa"))
            {
                intro = loader.toArray();

                loader.reset();
            }

            // resolve texts for the car bodies
            String[][] message1 = new String[intro.length][];

            for (int j = 0; j < message1.length; j++)
            {
                message1[j] = new String[intro[j].length];

                for (int k = 0; k < message1[j].length; k++)
                {
                    message1[j][k] = RaceGame.getInstance()
                        .getResourceString((Integer)intro[j][k]);
                }
            }

            // clear entries flagged as hidden
            for (int j = 0; j < Math.min(carsVis[i][1].length, message1.length); j++)
            {
                // A zero flag clears the entry's first string, hiding that line in the rig's text.
                if (carsVis[i][1][j] == 0)
                {
                    message1[j][0] = null;
                }
            }

            carRigs[i].setLabels(message1, 68);

            // load text ids
            if (loader.load(resourcePaths[3] + "a" + i + "1", "cwa"))
            {
                intro = loader.toArray();

                loader.reset();
            }

            // resolve texts for the car wheels
            String[][] message2 = new String[intro.length][];

            for (int j = 0; j < message2.length; j++)
            {
                message2[j] = new String[intro[j].length];

                for (int k = 0; k < message2[j].length; k++)
                {
                    message2[j][k] = RaceGame.getInstance()
                        .getResourceString((Integer)intro[j][k]);
                }
            }

            carWheels[i].setLabels(message2, 64);
        }

        // scale by graphics level
        float factor = 1.0f;

        // Graphics level 0 gives 0.3 and level 1 gives 0.5; any other level keeps 1. The factor
        // scales the panel and the camera's far plane, e.g. 1000*0.3 = 300.
        if (RaceGame.getInstance().graphicsLevel == 0)
        {
            factor = 0.3f;
        }
        else if (RaceGame.getInstance().graphicsLevel == 1)
        {
            factor = 0.5f;
        }

        // assign target
        speedPanel.position = playerCar.getPosition().copy();

        // set model scale
        speedPanel.scale.set(factor, factor, factor);

        // move model
        speedPanel.updateTransform();

        // get camera
        chaseCamera = new PlayerCar(playerCar);
        chaseCamera.setPerspective2(60.0f, (float)getScreenWidth() / (float)getScreenHeight(),
            1.0f, 1000.0f * factor);
        chaseCamera.position = playerCar.getPosition().copy();

        // Starts the camera 3 units off the car along x; stage -1 later places it properly behind
        // the car.
        chaseCamera.position.x = chaseCamera.position.x + 3;

        // assign car
        RaceGame.getInstance().effectLayer.follow(playerCar);

        Actor.resetAnimations();

        // set splash
        badgeImage = SpriteCache.getInstance().getImage(226);

        overlayImage = null;
        // The badge starts 121 pixels off the left edge.
        badgeX = -121;

        // set roller
        rollerImage = SpriteCache.loadImageFile("roll");
        leftScrollX = 0;
        rightScrollX = -40;
        // Half the screen height, so the letterbox bars start fully closed.
        tileY = getScreenHeight() >> 1;

        // clear timer
        elapsedTime = 0;

        // set panel
        timerPanel = carWheels[0];

        // assign
        addNode(carRigs[0]);
        addNode((SceneNode)chaseCamera);
        addNode(speedPanel);

        world.setActiveCamera(chaseCamera.getCamera());

        // start
        setState((byte)-1);

        stopTimer();

        return true;
    }

    /**
     * Draws the overlay first and the badge over it. Seven roller tiles run across at tileY, with
     * a mirrored, rotated copy placed symmetrically toward the bottom. Black bars are drawn during
     * the intro and after the first second of stage 7; from stage 1 onward string 245 is centred
     * at y 270 instead. Stage 0 draws neither.
     */
    public final void paint
        (Graphics g)
    {
        super.paint(g);

        // draw overlay
        if (overlayImage != null)
        {
            g.drawImage(overlayImage, overlayX, 70, Graphics.TOP | Graphics.LEFT);
        }

        // draw splash
        g.drawImage(badgeImage, badgeX, 94, Graphics.TOP | Graphics.LEFT);

        // draw roller
        for (int i = 0; i < 7; i++)
        {
            g.drawImage(rollerImage, leftScrollX + (rollerImage.getWidth() * i), tileY,
                Graphics.TOP | Graphics.LEFT);
        }

        for (int i = 0; i < 7; i++)
        {
            g.drawRegion(rollerImage,
                0, 0,
                rollerImage.getWidth(), rollerImage.getHeight(),
                Sprite.TRANS_MIRROR_ROT180,
                rightScrollX + (rollerImage.getWidth() * i), (getScreenHeight() - rollerImage.getHeight()) - tileY,
                Graphics.TOP | Graphics.LEFT);
        }

        // letterbox bars
        if ((stateCode == 7) && (elapsedTime > 1000)
            || (stateCode == -1))
        {
            // clear top edge
            g.setColor(0);

            // Each bar is tileY tall, one at the top and one at the bottom edge.
            g.fillRect(0, 0, getScreenWidth(), tileY);

            // clear bottom edge
            g.fillRect(0, getScreenHeight() - tileY, getScreenWidth(), tileY);
        }
        else if (stateCode > 0)
        {
            g.setColor(0x00ffffff);

            g.drawString(getString(245), (getScreenWidth() - getFont().stringWidth(getString(245))) >> 1,
                270, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Advances the demo on elapsedTime, which each stage resets on its transition and which is
     * only added to at the end of the method. Car, panel and camera update only once the intro has
     * finished.
     */
    public final void update
        (int dt)
    {
        // update timers
        commitFlags();

        // update state
        switch (stateCode)
        {
            case -1:
                // tileY is recomputed only in the else branch. Once elapsedTime passes 3000 it
                // turns negative, so the change happens on the following frame.
                if ((elapsedTime > 3000) && (tileY <= 0))
                {
                    // reset
                    elapsedTime = 0;

                    tileY = 0;

                    // set camera mode
                    chaseCamera.setState((byte)1);

                    // update
                    chaseCamera.direction = playerCar.getForward().scale(-1);
                    // target is the reversed heading, so the camera sits 10 units behind the car.
                    chaseCamera.position = playerCar.getPosition().add(chaseCamera.direction.scale(10));

                    // lock-on
                    chaseCamera.updateTransform();

                    // start car
                    playerCar.prepare();

                    // next stop
                    setState((byte)0);
                }
                else
                {
                    // open the letterbox
                    tileY = (getScreenHeight() >> 1) * (3000 - elapsedTime) / 3000;
                }
                break;

            case 0:
                if (elapsedTime >= 4000)
                {
                    // reset
                    elapsedTime = 0;

                    setState((byte)2);
                }
                break;

            case 2:
                if (elapsedTime >= 4000)
                {
                    // reset
                    elapsedTime = 0;

                    // Only one rig is shown at a time: the previous ones are removed before the
                    // new route's rig is added.
                    removeNode(carRigs[0]);
                    addNode(carRigs[1]);

                    // set panel
                    timerPanel = carWheels[1];

                    playerCar.road = carSetups[1];
                    playerCar.road.player = playerCar;

                    // place on the route start
                    playerCar.placeAt(playerCar.road.startSlot);

                    String[][] text = new String[1][1];

                    text[0][0] = RaceGame.getInstance().getResourceString(148);

                    speedPanel.setLabels(text, 68);

                    // set camera mode
                    chaseCamera.setState((byte)2);

                    // update
                    chaseCamera.direction = playerCar.getForward().scale(-1);
                    chaseCamera.position = playerCar.getPosition().add(chaseCamera.direction.scale(10));

                    // lock-on
                    chaseCamera.updateTransform();

                    // next stop
                    setState((byte)3);
                }
                else
                {
                    // Slides the badge right from 0 to 480 over 4 s, e.g. 240 at 2000 ms.
                    badgeX = (480 * elapsedTime / 4000);
                }
                break;

            case 3:
                if (elapsedTime >= 4000)
                {
                    // reset
                    elapsedTime = 0;

                    // set camera mode
                    chaseCamera.setState((byte)0);

                    // swap splash
                    badgeImage = SpriteCache.getInstance().getImage(225);
                    badgeX = 240;

                    // next stop
                    setState((byte)4);
                }
                break;

            case 4:
                if (elapsedTime >= 4000)
                {
                    // reset
                    elapsedTime = 0;

                    removeNode(carRigs[0]);
                    removeNode(carRigs[1]);
                    addNode(carRigs[2]);

                    // set panel
                    timerPanel = carWheels[2];

                    playerCar.road = carSetups[2];
                    playerCar.road.player = playerCar;

                    // place on the route start
                    playerCar.placeAt(playerCar.road.startSlot);

                    String[][] text = new String[1][1];

                    text[0][0] = RaceGame.getInstance().getResourceString(149);

                    speedPanel.setLabels(text, 68);

                    // set camera mode
                    chaseCamera.setState((byte)1);

                    // update
                    chaseCamera.direction = playerCar.getForward().scale(-1);
                    chaseCamera.position = playerCar.getPosition().add(chaseCamera.direction.scale(10));

                    // lock-on
                    chaseCamera.updateTransform();

                    // swap splash
                    badgeImage = SpriteCache.getInstance().getImage(224);
                    badgeX = 240;

                    // show overlay
                    overlayImage = SpriteCache.getInstance().getImage(223);
                    overlayX = -121;

                    // next stop
                    setState((byte)5);
                }
                else
                {
                    // Slides the new badge left from 240 to -240 over 4 s.
                    badgeX = 240 - (480 * elapsedTime / 4000);
                }
                break;

            case 5:
                if (elapsedTime >= 2000)
                {
                    // reset
                    elapsedTime = 0;

                    setState((byte)6);
                }
                break;

            case 6:
                if (elapsedTime >= 6000)
                {
                    // reset
                    elapsedTime = 0;

                    removeNode(carRigs[0]);
                    removeNode(carRigs[1]);
                    removeNode(carRigs[2]);
                    addNode(carRigs[3]);

                    // set panel
                    timerPanel = carWheels[3];

                    playerCar.road = carSetups[3];
                    playerCar.road.player = playerCar;

                    // place on the route start
                    playerCar.placeAt(playerCar.road.startSlot);

                    String[][] text = new String[1][1];

                    text[0][0] = RaceGame.getInstance().getResourceString(150);

                    speedPanel.setLabels(text, 68);

                    // set camera mode
                    chaseCamera.setState((byte)3);

                    // update
                    chaseCamera.direction = playerCar.getForward().scale(-1);
                    chaseCamera.position = playerCar.getPosition().add(chaseCamera.direction.scale(10));

                    // lock-on
                    chaseCamera.updateTransform();

                    // next stop
                    setState((byte)7);
                }
                else
                {
                    // Over 6 s the badge moves left from 240 to -240 while the overlay moves right
                    // from 0 to 480.
                    badgeX = 240 - (480 * elapsedTime / 6000);
                    overlayX = 480 * elapsedTime / 6000;
                }
                break;

            case 7:
                if (elapsedTime > 3500)
                {
                    RaceGame.getInstance().setState((byte)12);
                }
                else
                {
                    if (elapsedTime > 1000)
                    {
                        // close the letterbox
                        tileY = (getScreenHeight() >> 1) * (elapsedTime - 1000) / 2000;
                    }
                }
                break;
        }

        // Skips the rest of the demo from any stage, using the same final camera mode as stage 6
        // before handing off.
        if (isSet(1))
        {
            // set camera mode
            chaseCamera.setState((byte)3);

            RaceGame.getInstance().setState((byte)12);
        }

        // During stage -1 the car, panel and camera stay frozen while the letterbox opens.
        if (stateCode > -1)
        {
            playerCar.updateControls(dt);

            speedPanel.position = playerCar.getPosition().copy();

            speedPanel.updateTransform();

            chaseCamera.update(dt);
        }

        // animate
        findWidget("drive").getChild("st1").setFrame
            (0, 346 + playerCar.steerState);

        // scroll leftside
        leftScrollX--;

        if (leftScrollX < -40)
        {
            leftScrollX = 0;
        }

        // scroll rightside
        rightScrollX++;

        if (rightScrollX > 0)
        {
            rightScrollX = -40;
        }

        RaceGame.getInstance().effectLayer.update(dt);

        // deactivate match
        setSpriteActive("match", false);

        // elapse
        elapsedTime += dt;
    }
}
