/*
 * Drives one race car on top of Car, adding nitro, drifting, lane switching and collision
 * handling. restart derives the driving figures from the car's carStats row and the upgradeStats
 * rows for its upgrade levels. update then runs each frame: inputMode 0 sends it to updateManual
 * and any other value to updateAuto. updateManual turns key input into driveState (steering or
 * drift) and state (speed mode), applies turning, speed and nitro changes, then moves forward only
 * if canMove finds the way clear, otherwise slides sideways. addNitro, drainNitro and setBoosting
 * share the gauge and the boost duration.
 */
package unnamed;

public final class RacingVehicle extends Car {

    /**
     * Speed mode read by updateManual's speed switch: 0 stopped, 1 accelerating, 2 boosting, 3
     * braking, 4 decelerating, 5 reversing, 6 and 7 drifting to opposite sides.
     */
    public byte state;
    /**
     * 0 straight, 1 and 2 steering below steerLimit, 3 and 4 at the limit; setDriveState treats
     * values above 2 as the start of a drift.
     */
    public byte driveState;

    public boolean facingForward;

    /**
     * Capped at 300 by addNitro; a boost can only start from 100 or more.
     */
    private float nitroGauge; // amount
    /**
     * Set by setBoosting to the gauge or 100, whichever is smaller, and counted down with the
     * gauge by drainNitro; the boost ends once it drops below zero.
     */
    private float nitroDuration; // remaining duration

    public boolean infiniteNitro;

    public boolean boosting;
    /**
     * Last lane of type 6 or lower given to setCurrentNode; the lane-switch key puts the car back
     * onto it.
     */
    private Lane nextNode;

    /**
     * Per-second speed change used for state 4 and for winding down driftCharge.
     */
    private float brakeRate;
    /**
     * Milliseconds left before another lane switch is allowed; the model blinks while it is
     * positive.
     */
    private short driveCooldown;
    public byte inputMode;

    /**
     * Gates input: steering needs at most 3, boosting at most 2, braking, reversing and lane
     * switching need 0 or less.
     */
    public byte stunLevel;
    public boolean moving;

    public int score;

    private Vector3 savedDirection; // direction when the drift started
    /**
     * Set to the current speed when a drift starts; scales the sideways slide and decays by
     * brakeRate per second while no brake key is held.
     */
    private float driftCharge; // drift directional power

    public RacingVehicle() {
        super();
    }

    @Override
    public final boolean prepare(int id) {
        if (!super.prepare(id)) {
            return false;
        }
        // Taken from maxSpeed as it stands after super.prepare; restart recomputes maxSpeed but
        // never touches brakeRate.
        this.brakeRate = -this.maxSpeed;
        this.inputMode = 0;
        this.stunLevel = 0;
        return true;
    }


    /**
     * Column 2 to 6 of the car's carStats row give the base figures, then columns 6 and 7 of the
     * upgrade rows are added. For example, base maxSpeed 100 with engine and turbo column 6 both
     * 50 gives (100 + 5 + 5) * 0.579 = 63.69.
     */
    public final void restart(byte difficulty) {
        this.maxSpeed = Game.getInstance().carStats[this.carIndex][2];
        this.acceleration = Game.getInstance().carStats[this.carIndex][3];
        this.braking = Game.getInstance().carStats[this.carIndex][4];
        this.turnRate = Game.getInstance().carStats[this.carIndex][5];
        this.steerLimit = Game.getInstance().carStats[this.carIndex][6];

        short[][] carUpgradeTable = Game.getInstance().upgradeStats;
        this.maxSpeed =
                (this.maxSpeed + carUpgradeTable[this.engineLevel][6] * 0.1f + carUpgradeTable[this.turboLevel][6] * 0.1f) *
                0.579f;
        this.acceleration = (this.acceleration + carUpgradeTable[this.turboLevel][7]) * 10.0f / 48.0f;
        // Uses the acceleration just computed on the line above, so this must stay after it; with
        // braking 20, an upgrade of 0 and acceleration 2.5 the result is -2.5, a negative
        // per-second change added to speed in state 3.
        this.braking = (this.braking + carUpgradeTable[this.handlingLevel][6]) * this.acceleration / -20;
        this.turnRate = (this.turnRate + carUpgradeTable[this.engineLevel][7]) / 10;
        this.steerLimit = (this.steerLimit + carUpgradeTable[this.handlingLevel][7]) / 10;

        Game.getInstance().purchaseItems.reset();

        this.target = null;
        this.lanePoints = 0;
        this.speed = 0;
        this.steering = 0;
        this.boosting = false;

        // addNitro clamps, so this fills the gauge to exactly 300.
        if (this.infiniteNitro) {
            this.addNitro(300);
        } else {
            // Difficulty 0 starts with 100, 1 with 50, 2 with 0.
            this.nitroGauge = (2 - difficulty) * 50;
        }
        this.inputMode = 0;
        this.model.setVisible(true);
    }

    public final void update(int runTime) {
        if (this.inputMode == 0) this.updateManual(runTime);
        else this.updateAuto(runTime);
    }

    public final void refreshGrip() {
        // Grip comes from column 6 of the upgrade row for the tire level.
        this.setGrip(Game.getInstance().upgradeStats[this.tireLevel][6]);
    }

    /* Sets the Lane of raceTrack on which this Vehicle currently is */
    public final void setCurrentNode(Lane node) {
        this.lane = node;
        // Only lanes of type 6 or lower are remembered as the lane-switch target; other types
        // leave nextNode pointing at the last such lane.
        if (this.lane.type <= 6) {
            nextNode = this.lane;
        }
    }

    /** @return current nitro gauge */
    public final int getNitro() {
        // Truncates, so a gauge of 99.9 reads as 99.
        return (int) nitroGauge;
    }

    public final void addScore(int pointAdd) {
        score += pointAdd;
    }

    public final float getMaxSpeed() {
        return maxSpeed;
    }

    public final void setDriveState(byte state) {
        // Acts only on a change, so driftCharge and savedDirection are captured once when a drift
        // begins, not on every frame the drift is held.
        if (driveState != state) {
            this.driveState = state;
            if (this.driveState > 2) { // This means vehicle started drifting
                this.driftCharge = this.speed;
                savedDirection = model.direction.copy();
            }
        }
    }

    /** Checks whether the vehicle would be within the bounds of its current Lane by moving 'speed' forward,
    without running into a visible opponent on the same lane. */
    private boolean canMove(float speed) {
        // Projects along heading, which updateManual sets to the model direction just before
        // calling this.
        Vector3 nextPosition = model.position.add(heading.scale(speed));
        if (!lane.isInside(nextPosition)) {
            return false;
        }
        Car[] opponents = ((RaceScreen) Game.getInstance().screen).opponentCars;
        if (opponents != null) {
            for (int i = 0; i < opponents.length; ++i) {
                if (opponents[i].model.visible) { // collision should be done on only visible cars
                    // A visible opponent on the same lane index within 3 units blocks the move.
                    // Both cars take their average speed as a side effect, e.g. 40 and 20 become
                    // 30 each, and the loop stops at the first hit.
                    if (opponents[i].lane.index == this.lane.index
                            && opponents[i].model.distanceTo(nextPosition) < 3.0f) {
                        float averageSpeed = (this.speed + opponents[i].speed) / 2;
                        this.speed = averageSpeed;
                        opponents[i].speed = averageSpeed;
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** add more nitro to nitroGauge */
    public final void addNitro(float nitro) {
        this.nitroGauge += nitro;
        // For example 290 plus 20 ends at 300.
        if (nitroGauge > 300) {
            nitroGauge = 300;
        }
    }

    private void drainNitro(float nitro) {
        // Gauge and duration fall together. A boost started from a gauge of 150 has a duration of
        // 100, runs out after about 3.3 s at 30 per second, and leaves about 50 in the gauge.
        this.nitroGauge -= nitro;
        this.nitroDuration -= nitro;
        if (nitroDuration < 0) {
            nitroDuration = 0;
            if (nitroGauge < 0) {
                nitroGauge = 0;
            }
            setBoosting(false);
            // Falling back from boost to plain acceleration; other states are left alone.
            if (state == 2) {
                state = 1;
            }

            // Infinite nitro refills only when a boost ends, so the gauge still drops during the
            // boost.
            if (this.infiniteNitro) {
                this.nitroGauge = 300;
            }
        }
    }

    /** Splits the current speed into a forward and a sideways part relative to the lane.
    @return on curved lanes, the offset towards the lane centre along the vehicle direction; otherwise 0. */
    private float computeVelocity(float[] newVelocity) {
        Vector3 comp;
        float lateral = 0;
        if (lane.type <= 6) {
            // Straight lanes use their own direction as reference; on curves the vector to the
            // lane centre is crossed with up to get the tangent.
            comp = lane.direction;
        } else {
            comp = lane.center.subtract(this.getPosition());
            lateral = comp.dot(this.getDirection());
            comp =
                    comp.cross(Vector3.UNIT_Y);
        }
        float right = comp.dot(getDirection());
        // right is the dot product of the reference with the car direction, floored at 0.7. For
        // example, 0.6 becomes 0.7, so speed 30 splits into 21 forward and about 21.4 sideways.
        if (right < 0.7f) {
            right = 0.7f;
        }
        newVelocity[0] = speed * Math.abs(right);
        newVelocity[1] = (float) (speed * Math.sqrt(1 - (right * right)));
        return lateral;
    }

    private void setBoosting(boolean boosting) {
        // Ignoring repeats keeps nitroDuration from being reset on every frame the boost is held.
        if (this.boosting == boosting)
            return;

        this.boosting = boosting;
        if (this.boosting) {
            if (this.nitroGauge > 100) {
                this.nitroDuration = 100;
            } else {
                this.nitroDuration = this.nitroGauge;
            }
        }
        Game.getInstance().purchaseItems.setEffect((byte) 2, -1, boosting);
        Game.getInstance().purchaseItems.setEffect((byte) 3, -1, boosting);
    }

    /** Handles manual input: steering, nitro, braking, lane switching and the resulting movement. */
    private void updateManual(int runTime) {
        readInput();

        /* steering */
        if (areKeysDown(49232)) {
            steering = 0;
        } else if (isKeyDown(16400) && stunLevel <= 3) {
            // Steering may overshoot -steerLimit by one step; once past it, the next frame reports
            // the drift state 4 instead.
            if (steering > -steerLimit) {
                setDriveState((byte) 2);
                // The step is capped at 100 ms worth, so a 160 ms frame changes steering by
                // turnRate, the same as a 100 ms frame.
                int turnTime = runTime > 100 ? 100 : runTime;
                steering -= turnRate * turnTime / 100;
            } else {
                setDriveState((byte) 4);
            }
        } else if (isKeyDown(32832) && stunLevel <= 3) {
            if (steering < steerLimit) {
                setDriveState((byte) 1);
                int turnTime = runTime > 100 ? 100 : runTime;
                steering += turnRate * turnTime / 100;
            } else {
                setDriveState((byte) 3);
            }
        } else {
            setDriveState((byte) 0);
        }

        /* input trigger */
        if (isKeyPressed(4100)
                && nitroGauge >= 100
                && stunLevel <=2) {
            state = 2;
            setBoosting(true);
        } else if (isKeyDown(8448) && stunLevel <= 0) { // need to stop
            setBoosting(false);
            // Zero or negative speed turns the stop key into reverse; positive speed brakes
            // instead.
            if (speed <= 0) { // reverse
                state = 5;
            } else {
                state = 3;
                setSkidding(true);
            }
        } else if (isKeyDown(65568)
                && stunLevel <= 0) { // brake
            setBoosting(false);
            state = 4; // brake the car
            setSkidding(true);
        } else { // neither pressed = accelerating
            Game.getInstance().purchaseItems.setEffect((byte) 1, -1, false);
            setSkidding(false);
            // While driftCharge is positive, state keeps its drift value and the charge decays.
            // For example, with brakeRate -60 and a 50 ms frame it loses 3 per frame; only at zero
            // or below does state return to 1 or 2.
            if (driftCharge <= 0) {
                if(boosting){
                    state = 2;
                }else{
                    state = 1;
                }
            } else {
                driftCharge += brakeRate * runTime / 1000;
            }
            if (speed < 0) {
                speed = 0;
            }
        }

        // A switch costs lanePoints equal to the index gap, so moving from index 3 to 1 costs 2.
        // The cooldown is 3000 ms unless the "drive" widget is selected. State 0 zeroes the speed
        // further down.
        if (isKeyPressed(1) && driveCooldown <= 0 && stunLevel <= 0) { // switch to the target Lane
            setBoosting(false);
            if (((Widget) AudioManager.getInstance().getWidget("drive")).selected){
                driveCooldown = 0;
            }else {
                driveCooldown = 3000;
            }
            int laneGap = Math.abs(lane.index - nextNode.index);
            this.lanePoints -= laneGap;
            setCurrentNode(nextNode);
            // On a reversed route the car is pointed against the lane direction.
            model.direction = route.isReversed() ? this.nextNode.direction.scale(-1) : this.nextNode.direction;
            model.updateTransform();
            setSegment(nextNode.start, nextNode.end);
            state = 0;
        } else if (driveCooldown > 0) { // blink while the lane switch cools down
            driveCooldown -= runTime;
            // Toggles every 200 ms: 2900 gives 14, so visible, and 2700 gives 13, so hidden. Once
            // the cooldown is negative the remainder is never 1, so the car ends visible.
            if ((driveCooldown / 200) % 2 == 1) {
                model.setVisible(false); // flick
            } else {
                model.setVisible(true);
            }
        }

        /* move and turn data */
        float deltaSpeed = speed * runTime / 1000;

        // Steering states turn by the accumulated steering, mirrored while reversing. Limit states
        // rotate at the steerLimit rate and switch state to drift 6 or 7, overriding the state
        // chosen from the input above.
        switch (driveState) {
            case 1:
                if (state == 5) {
                    model.turn(-steering); // reverse steering
                } else {
                    model.turn(steering); // regular turn input
                }
                updateTilt(); // tilt
                break;
            case 2:
                if (state == 5) {
                    model.turn(-steering); // reverse steering
                } else {
                    model.turn(steering); // regular turn input
                }
                updateTilt(); // tilt
                break;
            case 3:
                if (state == 5) {
                    model.turn(-turnRate * runTime / 100); // reverse direction
                } else {
                    Game.getInstance().purchaseItems.setEffect((byte) 1, 0, true);
                    model.turn(steerLimit * runTime / 100); // shift into drift direction
                    state = 6;
                }
                break;
            case 4:
                if (state == 5) {
                    model.turn(turnRate * runTime / 100); // reverse direction
                } else {
                    Game.getInstance().purchaseItems.setEffect((byte) 1, 1, true);
                    model.turn(-steerLimit * runTime / 100); // shift into drift direction
                    state = 7;
                }
                break;
        }

        // Acceleration falls linearly with speed. For example, with a base of 20 it is 2 at
        // standstill, 1 at half maxSpeed, and zero or negative at or above maxSpeed.
        acceleration = (1 - speed / maxSpeed) * Game.getInstance().carStats[carIndex][3] / 10; // acceleration changes when speed changes

        switch (state) {
            case 0:
                // State 0 is only set by a lane switch, which stops the car dead; reverse always
                // holds speed at -20.
                speed = 0;
                break;
            case 5:
                speed = -20;
                break;
            case 1: // accelerating
                Game.getInstance().purchaseItems.setEffect((byte) 6, -1, false);
                // raise the vehicle speed to max or maintain the max speed
                if (speed < maxSpeed) {
                    speed += acceleration * runTime / 1000;
                } else {
                    // Above max speed the car eases down by a tenth of the base acceleration per
                    // second.
                    speed -= Game.getInstance().carStats[carIndex][3] * runTime / 10000.0f;
                }
                // Plain acceleration earns 2 nitro per second.
                addNitro(2.0f * runTime / 1000.0f);
                break;
            case 2: // nitro boost
                Game.getInstance().purchaseItems.setEffect((byte) 6, -1, false);
                // Boost adds half the base acceleration per second with no cap at maxSpeed and
                // drains 30 nitro per second.
                speed += Game.getInstance().carStats[carIndex][3] * runTime / 2000.0f;
                drainNitro(30.0f * runTime / 1000.0f);
                break;
            case 3: // braking
                if (speed > 0) {
                    speed += braking * runTime / 1000;
                    if (speed < 0) {
                        speed = 0;
                    }
                }
                break;
            case 4: // decelerating
                if (speed > 0) {
                    speed += brakeRate * runTime / 1000;
                    if (speed < 0) {
                        speed = 0;
                    }
                }
                break;
            case 6: { // drifting
                Game.getInstance().purchaseItems.setEffect((byte) 6, -1, true);
                // UNIT_Y crossed with the direction here, and the direction crossed with UNIT_Y in
                // case 7, so the two drift states slide to opposite sides.
                Vector3 crossWidth = Vector3.UNIT_Y.cross(model.direction);

                float slide = (float) driftCharge * MathUtil.curve(steerLimit * runTime / 100);
                Vector3 slidPosition = model.position.add(crossWidth.scale(slide * runTime / 1000));

                // A slide that would leave the lane is skipped for the frame rather than
                // shortened.
                if (lane.isInside(slidPosition)) { // only slide while staying inside the lane
                    model.position = slidPosition;
                }

                if (speed > (maxSpeed)) { // slow down above max speed
                    speed -= Game.getInstance().carStats[carIndex][3] * runTime / 10000.0f;
                }
                if (boosting) {
                    drainNitro(30.0f * runTime / 1000.0f);
                } else {
                    // Drifting without boost earns 10 nitro per second, five times the rate of
                    // plain acceleration.
                    addNitro(10.0f * runTime / 1000.0f); // drifting refills the nitro
                }
                break;
            }
            case 7: {
                Game.getInstance().purchaseItems.setEffect((byte) 6, -1, true);
                Vector3 crossWidth = model.direction.cross(Vector3.UNIT_Y);

                float slide =
                        (float) driftCharge *
                        MathUtil.curve(steerLimit * runTime / 100);
                Vector3 slidPosition = model.position.add(crossWidth.scale(slide * runTime / 1000));

                if (lane.isInside(slidPosition)) { // only slide while staying inside the lane
                    model.position = slidPosition;
                }

                if (speed > (maxSpeed)) { // slow down above max speed
                    speed -= Game.getInstance().carStats[carIndex][3] * runTime / 10000.0f;
                }
                if (boosting) {
                    drainNitro(30.0f * runTime / 1000.0f);
                } else {
                    addNitro(10.0f * runTime / 1000.0f); // drifting refills the nitro
                }
                break;
            }
        }

        // whether the car faces the driving direction of the lane
        float right = lane.direction.dot(model.direction);
        // facingForward is derived from the sign of this dot product against route.isReversed and
        // later picks the slide side.
        if (route.isReversed() && right < 0) {
            facingForward = false;
        } else if (!route.isReversed() && right > 0) {
            facingForward = false;
        } else {
            facingForward = true;
        }
        // Must be set before canMove, which projects along heading.
        heading = model.direction;

        /* MOVE AND TURN */
        if (this.canMove(deltaSpeed)) {
            moveForward(deltaSpeed); // forward move
            Game.getInstance().purchaseItems.setEffect((byte) 5, -1, false);
        } else if (speed > 0) {
            moving = true;
            setSkidding(true);
            // slide back if the way ahead is blocked
            float newVelocity[] = new float[2]; // forward and sideways parts of the speed
            this.computeVelocity(newVelocity);
            float wheelSpin = 0;
            speed = newVelocity[0];
            Vector3 laneVector = null;
            if (lane.type <= 6) {
                laneVector = lane.direction.cross(Vector3.UNIT_Y);
            } else if (lane.type <= 18) {
                laneVector = lane.center.subtract(model.position); // turning left
                laneVector.normalize();
            } else if (lane.type <= 30) {
                laneVector = model.position.subtract(lane.center); // turning right
                laneVector.normalize();
            }
            // During a drift, the direction saved at the drift's start decides the side instead of
            // the current direction.
            float direction = driftCharge > 0 ? savedDirection.dot(laneVector) : model.direction.dot(laneVector); // previous direction is taken into account
            // The XOR of facingForward and route.isReversed decides whether a positive projection
            // maps to +1 or -1.
            int diff = facingForward ^ route.isReversed() ? (direction > 0 ? 1 : -1) : (direction > 0 ? -1 : 1);
            // always turn the steering to direction of back move
            model.turn(diff * turnRate);
            Vector3 sideVector = model.direction.cross(model.up); // sideways direction
            // sliding
            Vector3 newPosition = model.position.add(sideVector.scale(diff * newVelocity[1] / 10));
            if (lane.isInside(newPosition)) { // only slide while staying inside the lane
                model.strafe(diff * newVelocity[1] / 10);
            }
            // The effect's second argument is 1 for a slide with diff +1 and 0 otherwise.
            Game.getInstance().purchaseItems.setEffect((byte) 5, (diff == 1 ? 1 : 0), true);
        }
    }

    /** Automatic driving: follows the shape of the lanes ahead and moves towards the current target. */
    private void updateAuto(int runTime) {
        // Advances at most one lane per frame, and only once the position lies inside the next
        // lane, or the previous one on a reversed route.
        if (route.isReversed()) {
            if (lane.previous.contains(model.position)) {
                lane = lane.previous;
            }
        } else {
            if (lane.next.contains(model.position)) {
                lane = lane.next;
            }
        }

        acceleration = (1 - speed / maxSpeed) * Game.getInstance().carStats[carIndex][3] / 10; // acceleration changes when speed changes

        Lane nextLane = route.isReversed() ? lane.previous : lane.next;
        // Lane types ahead choose the behaviour: 6 or lower accelerates straight; 7 to 12 and 19
        // to 24 build steering gradually in opposite directions; 13 to 18 and 25 to 30 turn at the
        // steerLimit rate. A reversed route flips each sign.
        if (nextLane.type <= 6) { // straight lane ahead
            if (speed < maxSpeed) { // increase to maximum speed
                speed += acceleration * runTime / 1000;
            } else { // ease down above max speed
                speed -= Game.getInstance().carStats[carIndex][3] * runTime / 10000.0f;
            }
            setSkidding(false);
            steering = 0;
            driveState = 0;
        } else if (nextLane.type <= 12) {
            steering += route.isReversed() ? -turnRate * runTime / 100 : turnRate * runTime / 100;
            model.turn(steering);
            setSkidding(true);
            driveState = 1;
        } else if (nextLane.type <= 18) {
            model.turn(route.isReversed() ? -steerLimit * runTime / 100 : steerLimit * runTime / 100);
            setSkidding(true);
            driveState = 3;
        } else if (nextLane.type <= 24) {
            steering += route.isReversed() ? turnRate * runTime / 100 : -turnRate * runTime / 100;
            model.turn(steering);
            setSkidding(true);
            driveState = 2;
        } else if (nextLane.type <= 30) {
            model.turn(route.isReversed() ? steerLimit * runTime / 100 : -steerLimit * runTime / 100);
            setSkidding(true);
            driveState = 4;
        }
        updateTilt();

        // Here the speed has already been updated this frame, unlike in updateManual.
        float deltaSpeed = speed * runTime / 1000;
        moveForward(deltaSpeed);

        // A target closer than this frame's travel counts as reached, so the car does not
        // overshoot it before picking the next one.
        if (target == null || model.distanceTo(target) < deltaSpeed) { // no target or target reached: pick the next one
            nextTarget();
        }
        // Blends the direction halfway toward heading each frame; for example, perpendicular unit
        // vectors yield a direction at 45 degrees between them.
        if (!model.direction.equals(heading)) {
            Vector3 newGazing = model.direction.add(heading);
            newGazing.normalize();
            model.direction = newGazing;
            model.updateTransform();
        }
    }

    public final void setInfiniteNitro(boolean infiniteNitro) {
        // Turning infinite nitro off leaves the current gauge as it is.
        this.infiniteNitro = infiniteNitro;
        if (this.infiniteNitro) {
            this.addNitro(300);
        }
    }

}
