/*
 * Runs the per-frame driving of one car on top of CarModel. placeOnGrid turns the car and tool
 * tables into handling values and a starting boost pool. updateControls then sends each frame to
 * driveManual (keys, boost, brakes, respawn and a sideways slide when a move is blocked) or
 * driveAuto (follows the HexSlot chain by slot type), chosen by controlMode. The boost pool in
 * boostLevel is filled by addBoost and drained by decayBoost while boostTimer runs; setBraking
 * arms that timer and toggles effects. tryMove decides whether a step is clear, and computeGrip
 * splits speed into drive and slip parts when it is not.
 */
package unnamed;

public final class CarModel2
     extends Car
{
    /**
     * When set, the boost pool is filled to 300 by setAutoBoost, by placeOnGrid and each time a
     * burn expires in decayBoost.
     */
    public boolean autoBoost;

    /**
     * Set to true when a blocked move at positive speed starts the sideways slide in driveManual;
     * this class never clears it.
     */
    public boolean collided;

    public int penalty;

    /**
     * 0 is straight, 1 and 2 are turning with steerAngle still growing, and 3 and 4 are full lock,
     * which drives the jump-turn impulse. setSteerState freezes speed and heading on entering 3 or
     * 4.
     */
    public byte steerState;

    /**
     * 0 routes updateControls to driveManual; any other value routes it to driveAuto.
     */
    public byte controlMode;

    /**
     * Recomputed every manual frame. It is false when the car points the way the road is driven
     * (along the slot heading, or against it on a reversed road); it is true otherwise, including
     * a zero dot product.
     */
    public boolean facingForward;

    /**
     * Reset by prepare and read as a gate: steering works up to 3, boost up to 2, and brake,
     * handbrake and reset only at 0.
     */
    public byte collisionCount;

    /**
     * The boost pool. addBoost caps it at 300. decayBoost can drive it below zero during a burn
     * and clamps it back to 0 only when the burn ends.
     */
    private float boostLevel;

    /**
     * Remaining burn for the current boost. setBraking arms it with at most 100, and decayBoost
     * drains it at the same rate as the pool.
     */
    private float boostTimer;

    /**
     * Set to -maxSpeed by prepare, so it removes maxSpeed of speed per second under the handbrake
     * and while savedSpeed decays.
     */
    private float brakeRate;

    /**
     * Milliseconds of post-reset blinking. A new reset is refused while it is positive.
     */
    private short respawnTimer;

    /**
     * Speed captured on reaching full lock. It drives the sideways jump impulse and decays while
     * no throttle key is held.
     */
    private float savedSpeed;

    /**
     * The last slot of type 6 or below passed through setSegment; a reset puts the car back here.
     */
    private HexSlot nextSegment;

    /**
     * Heading copied on reaching full lock. While savedSpeed is positive, the slide code measures
     * the skid side against it instead of the live heading.
     */
    private Vector3 frozenDir;

    /**
     * True while a boost burn runs: only setBraking changes it, and it also switches effects 2 and
     * 3.
     */
    public boolean brakingActive;

    /**
     * Selects the speed rule in driveManual: 0 reset, 1 drive, 2 boost, 3 brake, 4 handbrake, 5
     * reverse, 6 and 7 jump impulse to either side.
     */
    public byte driveState;

    /**
     * Returns false with nothing changed if the superclass refuses. Otherwise it derives brakeRate
     * from the current maxSpeed and clears the control mode and collision count.
     */
    public final boolean prepare
        (int dt)
    {
        if (!super.prepare(dt))
        {
            return false;
        }

        brakeRate = -maxSpeed;

        controlMode = 0;

        collisionCount = 0;

        return true;
    }

    /**
     * Reads base handling from columns 2 to 6 of this car's carSprites row and adds tool bonuses.
     * Example: base speed 100 with front tools worth 50 and 30 gives (100+5+3)*0.579 = 62.5. A
     * base accel of 40 plus tool 8 gives 48*10/48 = 10. A brake base of 20 plus tool 10 gives
     * 30*10/-20 = -15, a negative per-second change. Steering values are tenths of the table sums.
     */
    public final void placeOnGrid
        (byte gridSlot)
    {
        // set attributes
        maxSpeed = (float)
            RaceGame.getInstance().carSprites[carIndex][2];
        accel = (float)
            RaceGame.getInstance().carSprites[carIndex][3];
        brakeForce = (float)
            RaceGame.getInstance().carSprites[carIndex][4];
        steerRate = (float)
            RaceGame.getInstance().carSprites[carIndex][5];
        steerMax = (float)
            RaceGame.getInstance().carSprites[carIndex][6];

        short[][] tools = RaceGame.getInstance().toolSprites;

        // add attribute bonuses
        maxSpeed = maxSpeed + 0.1f * tools[frontRow][6]
            + 0.1f * tools[frontLeftRow][6];
        maxSpeed *= 0.579f;

        accel += tools[frontLeftRow][7];
        accel *= 10;
        accel /= 48;

        brakeForce += tools[rearRow][6];
        // Brake force scales with the already-converted accel, so this order must stay; the
        // negative divisor makes it reduce speed when added in driveManual.
        brakeForce *= accel;
        brakeForce /= -20;

        steerRate += tools[frontRow][7];
        steerRate /= 10;
        steerMax += tools[rearRow][7];
        steerMax /= 10;

        // clear effects
        RaceGame.getInstance().effectLayer.reset();

        // set AI
        targetPoint = null;
        progress = 0;

        // clear motion
        speed = 0;
        steerAngle = 0;
        brakingActive = false;

        // With autoBoost the add is capped at 300, so the pool is always full. Otherwise grid slot
        // 0 starts with 100 (enough for one boost press), slot 1 with 50 and slot 2 with 0.
        if (autoBoost)
        {
            addBoost(300);
        }
        else
        {
            boostLevel = (2 - gridSlot) * 50;
        }

        // set state
        controlMode = 0;

        // make car visible
        actor.setVisible(true);
    }

    /**
     * Called once per frame with dt in milliseconds; controlMode alone picks manual or automatic
     * driving.
     */
    public final void updateControls
        (int dt)
    {
        if (controlMode == 0)
        {
            driveManual(dt);
        }
        else
        {
            driveAuto(dt);
        }
    }

    public final void refreshGrip()
    {
        applyGrip(RaceGame.getInstance()
            .toolSprites[gripRow][6]);
    }

    /**
     * nextSegment only follows slots of type 6 or below, which driveAuto treats as straight. A
     * reset therefore always lands on such a slot, never on a turning slot.
     */
    public final void setSegment
        (HexSlot segment)
    {
        slot = segment;

        if (slot.type <= 6)
        {
            nextSegment = slot;
        }
    }

    /**
     * Truncates the pool toward zero, so 99.9 reports as 99 even though a boost press needs at
     * least 100.
     */
    public final int getBoostLevel()
    {
        return (int)boostLevel;
    }

    public final void addPenalty
        (int size)
    {
        penalty += size;
    }

    public final float getMaxSpeed()
    {
        return maxSpeed;
    }

    /**
     * Acts only on a change of state, so savedSpeed and frozenDir are captured once on entering 3
     * or 4. They are not refreshed while full lock is held.
     */
    public final void setSteerState
        (byte state)
    {
        // set steering state
        if (steerState != state)
        {
            steerState = state;

            if (steerState > 2)
            {
                // copy state
                savedSpeed = speed;
                frozenDir = actor.direction.copy();
            }
        }
    }

    /**
     * Probes the point lastForward*distance ahead without moving the car, so lastForward must be
     * current before the call. The move is refused if the point leaves the slot bounds or lies
     * within 3 units of a visible opponent on the same level. On contact, both cars take the
     * average speed: 40 and 20 become 30 each.
     */
    public final boolean tryMove
        (float distance)
    {
        int i;

        // hit point
        Vector3 point = actor.position
            .add(lastForward.scale(distance));

        // test floor
        if (!slot.isInsideBounds(point))
        {
            return false;
        }

        // test opponent
        RaceScene rs = (RaceScene)RaceGame
            .getInstance().currentScreen;

        Car[] oc = rs.opponents;

        if (oc != null)
        {
            for (i = 0; i < oc.length; i++)
            {
                if (!oc[i].actor.visible
                    || oc[i].slot.level != slot.level)
                {
                    continue;
                }

                if (oc[i].actor.distanceTo(point) < 3.0f)
                {
                    // bounce
                    speed = (speed + oc[i].speed) / 2.0f;

                    oc[i].speed = speed;

                    return false;
                }
            }
        }

        return true;
    }

    public final void addBoost
        (float value)
    {
        // increase level
        boostLevel += value;

        if (boostLevel > 300.0f)
        {
            boostLevel = 300.0f;
        }
    }

    /**
     * Level and timer drop by the same amount. The burn ends only once the timer falls below zero:
     * the pool is clamped to 0, the burn is switched off, boost state 2 falls back to drive and
     * autoBoost refills. Example: a pool of 150 arms a timer of 100; at 30 per second it ends
     * after about 3.3 s with about 50 left.
     */
    public final void decayBoost
        (float amount)
    {
        // decrease level
        boostLevel -= amount;

        // expire boost
        boostTimer -= amount;

        if (boostTimer < 0.0f)
        {
            boostTimer = 0.0f;

            if (boostLevel < 0.0f)
            {
                boostLevel = 0.0f;
            }
            
            setBraking(false);

            if (driveState == 2)
            {
                driveState = 1;
            }
            
            if (autoBoost)
            {
                boostLevel = 300.0f;
            }
        }
    }

    /**
     * Fills forces with the drive and slip parts of speed and returns the car's forward offset
     * toward a curved slot's centre; driveManual ignores that return value.
     */
    private float computeGrip
        (float[] forces)
    {
        Vector3 forward;
        float f, offset = 0;

        // get forward
        if (slot.type <= 6)
        {
            forward = slot.heading;
        }
        else
        {
            forward = slot.position.subtract(getPosition());

            offset = forward.dot(getForward());

            forward = forward.cross(Vector3.UNIT_Y);
        }

        // adjust factor
        f = forward.dot(getForward());

        // Alignment is floored at 0.7, so drive never drops below 70% of speed. Example: speed 50
        // and f 0.7 give drive 35 and slip about 35.7.
        if (f < 0.7f)
        {
            f = 0.7f;
        }

        // drive
        forces[0] = speed * Math.abs(f);

        // side-slip
        forces[1] = (float)(speed * Math.sqrt((1.0f - f * f)));

        return offset;
    }

    /**
     * Returns early when the state is unchanged, so the timer is not re-armed in the middle of a
     * burn. Starting a burn arms the timer with min(boostLevel, 100), so one burn drains at most
     * 100.
     */
    private void setBraking
        (boolean state)
    {
        if (brakingActive == state)
        {
            return;
        }

        brakingActive = state;

        if (brakingActive)
        {
            if (boostLevel > 100.0f)
            {
                boostTimer = 100;
            }
            else
            {
                boostTimer = boostLevel;
            }
        }

        RaceGame.getInstance().effectLayer
            .setEffect((byte)2, -1, brakingActive);
        RaceGame.getInstance().effectLayer
            .setEffect((byte)3, -1, brakingActive);
    }

    /**
     * Runs in a fixed order each frame: steering keys, throttle keys, reset or respawn blink,
     * turning by steerState, speed by driveState, facing check, then a move or a sideways slide.
     * Each step reads the states set by the steps before it.
     */
    private void driveManual
        (int dt)
    {
        float distance;

        // decrease timers
        commitFlags();

        // Releasing the steer keys centres the wheel immediately.
        if (wasSet(49232))
        {
            steerAngle = 0;
        }
        else if (wasPrevSet(16400) && (collisionCount <= 3))
        {
            if (steerAngle > -steerMax)
            {
                setSteerState((byte)2);

                // dt is capped at 100 ms so a long frame cannot jump far past the limit. Example:
                // steerRate 3 and dt 50 turn 1.5 further. At the limit the state becomes full lock
                // (4 here, 3 on the other side).
                int step = (dt > 100) ? 100 : dt;

                // increase steer
                steerAngle -= steerRate * step
                    / 100.0f;
            }
            else
            {
                setSteerState((byte)4);
            }
        }
        else if (wasPrevSet(32832) && (collisionCount <= 3))
        {
            if (steerAngle < steerMax)
            {
                setSteerState((byte)1);

                int step = (dt > 100) ? 100 : dt;

                // increase steer
                steerAngle += steerRate * step
                    / 100.0f;
            }
            else
            {
                setSteerState((byte)3);
            }
        }
        else
        {
            setSteerState((byte)0);
        }

        // get user input
        if (isSet(4100)
            && (boostLevel >= 100.0f)
                && (collisionCount <= 2))
        {
            driveState = 2;// boost

            setBraking(true);
        }
        else if (wasPrevSet(8448)
            && (collisionCount <= 0))
        {
            setBraking(false);

            // Braking at zero or negative speed turns into reverse.
            if (speed <= 0.0f)
            {
                driveState = 5;// reverse
            }
            else
            {
                driveState = 3;// brake
                
                setBrakeLights(true);
            }
        }
        else if (wasPrevSet(65568)
            && (collisionCount <= 0))
        {
            setBraking(false);

            driveState = 4;// handbrake
            setBrakeLights(true);
        }
        else
        {
            RaceGame.getInstance().effectLayer
                .setEffect((byte)1, -1, false);
            setBrakeLights(false);

            // Drive or boost resumes only after the jump-turn's savedSpeed has decayed; until then
            // driveState keeps its impulse value. Example: maxSpeed 60 and savedSpeed 30 take 0.5
            // s.
            if (savedSpeed <= 0.0f)
            {
                if (brakingActive)
                {
                    driveState = 2;// boost
                }
                else
                {
                    driveState = 1;// drive
                }
            }
            else
            {
                // apply friction
                savedSpeed += brakeRate * dt / 1000.0f;
            }

            // Releasing all keys stops any reverse motion instead of letting it continue.
            if (speed < 0)
            {
                speed = 0;
            }
        }

        // reset
        if (isSet(1)
            && (respawnTimer <= 0) && (collisionCount <= 0))
        {
            setBraking(false);

            if (SpriteCache.getInstance()
                .getSprite("drive").selected)
            {
                respawnTimer = 0;
            }
            else
            {
                // reset timer
                respawnTimer = 3000;
            }

            // calculate distance
            int i = Math.abs(slot.level - nextSegment.level);

            // record penalty
            progress -= i;

            setSegment(nextSegment);

            if (road.isReversed())
            {
                actor.direction = nextSegment.heading.scale(-1.0f);
            }
            else
            {
                actor.direction = nextSegment.heading;
            }

            actor.updateTransform();

            placeAt(nextSegment.x, nextSegment.z);

            driveState = 0;// reset
        }
        else if (respawnTimer > 0)
        {
            // decrease timer
            respawnTimer -= dt;

            // blink while respawning
            if ((respawnTimer / 200) % 2 == 1)
            {
                actor.setVisible(false);
            }
            else
            {
                actor.setVisible(true);
            }
        }

        // Distance uses the speed from before this frame's changes, so the step taken lags the new
        // speed by one frame.
        distance = speed * (float)dt / 1000.0f;

        // turn car
        switch (steerState)
        {
            case 0:
                // straight

                break;

            case 1:
                // In reverse the turn is mirrored so the steering feels natural when backing up.
                if (driveState == 5)
                {
                    actor.turn(-(steerAngle));
                }
                else
                {
                    actor.turn(steerAngle);
                }

                applyTurn();
                break;

            case 2:
                if (driveState == 5)
                {
                    actor.turn(-(steerAngle));
                }
                else
                {
                    actor.turn(steerAngle);
                }

                applyTurn();
                break;

            // At full lock the car spins by steerMax per 100 ms and enters impulse state 6. It
            // stays there while the lock is held, since steerState then does not change.
            case 3:
                if (driveState == 5)
                {
                    actor.turn(-steerRate
                        * dt / 100.0f);
                }
                else
                {
                    // jump turn effect
                    RaceGame.getInstance().effectLayer
                        .setEffect((byte)1, 0, true);

                    // turn
                    actor.turn(steerMax
                        * dt / 100.0f);

                    driveState = 6;// impulse
                }
                break;

            case 4:
                if (driveState == 5)
                {
                    actor.turn(steerRate * dt
                        / 100.0f);
                }
                else
                {
                    // jump turn effect
                    RaceGame.getInstance().effectLayer
                        .setEffect((byte)1, 1, true);

                    // turn
                    actor.turn(-steerMax * dt
                        / 100.0f);

                    driveState = 7;// impulse
                }
                break;
        }

        // update acceleration
        accel = (1.0f - (speed / maxSpeed))
            * RaceGame.getInstance().carSprites[carIndex][3] / 10;

        // change speed
        switch (driveState)
        {
            case 0:
                // stand-still

                speed = 0;
                break;

            case 1:
                // drive

                RaceGame.getInstance().effectLayer
                    .setEffect((byte)6, -1, false);

                // Above maxSpeed (after a boost) speed bleeds off at a tenth of the table value
                // per second instead of rising.
                if (speed < maxSpeed)
                {
                    speed += accel * dt / 1000.0f;
                }
                else
                {
                    speed -= (float)RaceGame.getInstance().carSprites[carIndex][3]
                        * dt / 10000.0f;
                }

                // Normal driving refills the pool by 2 per second.
                addBoost(2.0f * (float)dt / 1000.0f);
                break;

            case 2:
                // boost

                RaceGame.getInstance().effectLayer
                    .setEffect((byte)6, -1, false);

                // Boost adds half the table value per second without any maxSpeed cap, while
                // draining the pool at 30 per second.
                speed += (float)RaceGame.getInstance().carSprites[carIndex][3]
                    * dt / 2000.0f;

                decayBoost(((float)30.0f * (float)dt
                    / 1000.0f));
                break;

            case 3:
                // brake

                if (speed > 0.0f)
                {
                    // brake
                    speed += brakeForce
                        * (float)dt / 1000.0f;

                    if (speed < 0.0f)
                    {
                        speed = 0.0f;
                    }
                }
                break;

            case 4:
                // handbrake

                if (speed > 0.0f)
                {
                    // slide
                    speed += brakeRate
                        * (float)dt / 1000.0f;

                    if (speed < 0.0f)
                    {
                        speed = 0.0f;
                    }
                }
                break;

            case 5:
                // reverse

                speed = -20;
                break;

            case 6:
                // jump turn impulse

                RaceGame.getInstance().effectLayer
                    .setEffect((byte)6, -1, true);

                // calculate direction
                Vector3 side = Vector3.UNIT_Y.cross(actor.direction);
                // Slides sideways along UP crossed with the heading, scaled by the frozen speed
                // and the sine of this frame's lock angle. The slide is skipped if it
                // would leave the slot bounds.
                Vector3 moveDir = actor.position.add(side.scale(savedSpeed
                    * MathUtil.sin(steerMax * dt / 100.0f)
                    * dt / 1000.0f));

                // check against bounds
                if (slot.isInsideBounds(moveDir))
                {
                    actor.position = moveDir;
                }

                // deceleration
                if (speed > maxSpeed)
                {
                    speed -= (float)RaceGame.getInstance().carSprites[carIndex]
                        [3] * dt / 10000.0f;
                }

                // A running burn keeps draining; otherwise the jump turn refills the pool at 10
                // per second.
                if (brakingActive)
                {
                    decayBoost(((float)30.0f * (float)dt
                        / 1000.0f));
                }
                else
                {
                    addBoost(10.0f * (float)dt / 1000.0f);
                }
                break;

            case 7:
                // jump turn impulse

                RaceGame.getInstance().effectLayer
                    .setEffect((byte)6, -1, true);

                // calculate direction
                side = actor.direction.cross(Vector3.UNIT_Y);
                // Same as state 6, but slides toward the opposite side.
                moveDir = actor.position.add(side.scale(savedSpeed
                    * MathUtil.sin(steerMax * dt / 100.0f)
                    * dt / 1000.0f));

                // check against bounds
                if (slot.isInsideBounds(moveDir))
                {
                    actor.position = moveDir;
                }

                // deceleration
                if (speed > maxSpeed)
                {
                    speed -= (float)RaceGame.getInstance().carSprites[carIndex]
                        [3] * dt / 10000.0f;
                }

                if (brakingActive)
                {
                    decayBoost(((float)30.0f * (float)dt
                        / 1000.0f));
                }
                else
                {
                    addBoost(10.0f * (float)dt / 1000.0f);
                }
                break;
        }

        // determine direction
        if (((slot.heading.dot(actor.direction) < 0.0f)
            && road.isReversed()) || ((slot.heading.dot(
                actor.direction) > 0.0f) && !road.isReversed()))
        {
            facingForward = false;
        }
        else
        {
            facingForward = true;
        }

        // tryMove probes along this snapshot, so it must be taken after this frame's turns.
        lastForward = actor.direction;// snapshot direction

        // skid check
        if (tryMove(distance))
        {
            advance(distance);

            // skid result
            RaceGame.getInstance().effectLayer
                .setEffect((byte)5, -1, false);
        }
        else if (speed > 0.0f)
        {
            collided = true;
            setBrakeLights(true);

            float[] forces = new float[2];
            computeGrip(forces);

            speed = forces[0];// forward motion

            // skid
            Vector3 forward = null;

            // Straight slots use the side of the heading; slots of type 7 to 18 point toward the
            // slot centre; slots of type 19 to 30 point away from it.
            if (slot.type <= 6)
            {
                forward = slot.heading;

                forward = forward.cross(Vector3.UNIT_Y);
            }
            else if (slot.type <= 18)
            {
                forward = slot.position
                    .subtract(actor.position);

                forward.normalize();
            }
            else if (slot.type <= 30)
            {
                forward = actor.position
                    .subtract(slot.position);

                forward.normalize();
            }

            float f;

            // determine direction
            if (savedSpeed > 0.0f)
            {
                // jump-turn
                f = frozenDir.dot(forward);
            }
            else
            {
                f = actor.direction.dot(forward);
            }

            int i;

            // The side sign i combines facing, road direction and which way the heading leans, so
            // the car turns and strafes in a consistent direction relative to the edge.
            if (facingForward ^ road.isReversed())
            {
                if (f > 0)
                {
                    i = 1;
                }
                else
                {
                    i = -1;
                }
            }
            else
            {
                if (f > 0)
                {
                    i = -1;
                }
                else
                {
                    i = 1;
                }
            }

            actor.turn(i * steerRate);

            // move car
            Vector3 side = actor.direction.cross(actor.up);
            Vector3 skidDir = actor.position.add(side.scale((i
                * forces[1]) / 10.0f));

            // check against bounds
            if (slot.isInsideBounds(skidDir))
            {
                actor.strafe((i * forces[1]) / 10.0f);
            }

            // set skid sfx

            i = (i == 1)? 1 : 0;

            RaceGame.getInstance().effectLayer
                .setEffect((byte)5, i, true);
        }
    }

    /**
     * Advances slot along the chain once the next slot (or the previous one on a reversed road) is
     * near. It then steers by the type of the slot ahead: 6 or less drives straight, 7 to 12 and
     * 19 to 24 build up steerAngle in opposite directions, and 13 to 18 and 25 to 30 turn by
     * steerMax every frame.
     */
    private void driveAuto
        (int dt)
    {
        // advance to the following slot once reached
        if (road.isReversed())
        {
            if (slot.prev.isNear(actor.position))
            {
                slot = slot.prev;
            }
        }
        else
        {
            if (slot.next.isNear(actor.position))
            {
                slot = slot.next;
            }
        }

        // Same falloff as in driveManual: acceleration reaches zero at maxSpeed.
        accel = (1.0f - (speed / maxSpeed))
            * RaceGame.getInstance().carSprites[carIndex][3] / 10;

        HexSlot segment;

        if (road.isReversed())
        {
            segment = slot.prev;
        }
        else
        {
            segment = slot.next;
        }

        byte type = segment.type;

        if (type <= 6)
        {
            // accelerate

            if (speed < maxSpeed)
            {
                speed += accel * dt / 1000.0f;
            }
            else
            {
                speed -= ((float)RaceGame.getInstance()
                    .carSprites[carIndex][3]) * dt / 10000.0f;
            }

            // remove brake lights
            setBrakeLights(false);

            steerAngle = 0;

            steerState = 0;
        }
        else if (type <= 12)
        {
            // turn

            float turn = steerRate * dt / 100;

            if (road.isReversed())
            {
                turn = -turn;
            }

            steerAngle += turn;

            actor.turn(steerAngle);

            // apply brake lights
            setBrakeLights(true);

            steerState = 1;
        }
        else if (type <= 18)
        {
            // turn-out

            float turn = steerMax * dt / 100;

            if (road.isReversed())
            {
                turn = -turn;
            }

            actor.turn(turn);

            // apply brake lights
            setBrakeLights(true);

            steerState = 3;
        }
        else if (type <= 24)
        {
            // turn

            float turn = steerRate * dt / 100;

            if (!road.isReversed())
            {
                turn = -turn;
            }

            steerAngle += turn;

            actor.turn(steerAngle);

            // apply brake lights
            setBrakeLights(true);

            steerState = 2;
        }
        else if (type <= 30)
        {
            // turn-out

            float turn = steerMax * dt / 100;

            if (road.isReversed())
            {
                turn = -turn;
            }

            actor.turn(-turn);

            // apply brake lights
            setBrakeLights(true);

            steerState = 4;
        }

        applyTurn();

        float distance = speed * dt / 1000.0f;

        advance(distance);

        // A new target is picked when there is none or it is closer than this frame's step, so the
        // car does not overshoot it.
        if ((targetPoint == null)
            || (actor.distanceTo(targetPoint) < distance))
        {
            // choose a new target point
            chooseTarget();
        }

        // lerp direction
        if (!actor.direction.equals(lastForward))
        {
            Vector3 direction = actor.direction.add(lastForward);

            direction.normalize();

            actor.direction = direction;

            actor.updateTransform();
        }
    }

    /**
     * Enabling fills the pool immediately; disabling leaves the current level untouched.
     */
    public final void setAutoBoost
        (boolean state)
    {
        // assign
        autoBoost = state;

        if (autoBoost)
        {
            addBoost(300.0f);
        }
    }
}
