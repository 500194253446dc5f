package unnamed;

/**
 * A car on the track: the opponents drive themselves with it, and CarModel2 (the player's car)
 * builds on it. The body is the shared model of the car's class, RaceGame.partModels[carClass]
 * (cars.2d column 11, classes 5..10), so two cars of one class are never shown together.
 * Stats come from cars.2d (columns 2..6) plus the tools.2d rows of the fitted parts (columns 6
 * and 7). The car follows the HexSlot chain of its road: forward toward next, or toward prev on a
 * reversed road. progress counts the cells passed since the road's start cell, so
 * progress / road.lapLength is the lap. Keys reach it through the StateChain the screen forwards.
 */
public class Car extends StateChain {
    /**
     * Top-speed factor of the opponents per difficulty 0..2. On Easy the cars of classes 5..8 stay
     * slower than the starting car even while catching up (x 1.2), so a good driver places top 3.
     */
    private static final float[] LEVEL_FACTORS = {0.6f, 1.0f, 1.1f};

    public Actor actor;
    public Track road;
    public HexSlot slot;

    public float speed;
    public float steerAngle;
    public float maxSpeed;
    public float accel;
    public float brakeForce;
    public float steerRate;
    public float steerMax;

    /**
     * Row in cars.2d.
     */
    public int carIndex;
    /**
     * tools.2d rows of the fitted parts (0 = none).
     */
    public short frontRow;
    public short frontLeftRow;
    public short rearRow;
    public short gripRow;

    /**
     * The driving target (a cell's lane point) and the wanted direction toward it.
     */
    public Vector3 targetPoint;
    public Vector3 lastForward;

    public short progress;
    public short modelId;
    public byte carClass;
    public int price;
    /**
     * Race time in ms at the finish line, -1 while still racing.
     */
    public int finishTime = -1;
    /**
     * Top speed in units per second, for the finish-time estimate of cars still on track.
     */
    public float topSpeed;
    public short grip;
    public boolean brakeLights;
    public boolean locked;
    /**
     * Rubber band: set while the player is more than 3 cells ahead.
     */
    public boolean catchUp;

    public Car() {
    }

    /**
     * Takes the car model of a cars.2d row: class, body, icon, price and base top speed. False for a row that does
     * not exist.
     */
    public boolean prepare(int carRow) {
        short[][] cars = RaceGame.getInstance().carSprites;
        if (cars == null || carRow < 0 || carRow >= cars.length) {
            return false;
        }
        this.carIndex = carRow;
        this.modelId = cars[carRow][0];
        this.price = cars[carRow][7];
        this.carClass = (byte) cars[carRow][11];
        // base top speed (placeOnGrid adds the parts): CarModel2.prepare takes brakeRate from it
        this.maxSpeed = cars[carRow][2] * 0.579f;
        Actor[] models = RaceGame.getInstance().partModels;
        if (models != null && this.carClass >= 0 && this.carClass < models.length && models[this.carClass] != null) {
            this.actor = models[this.carClass];
        } else {
            this.actor = new Actor();
        }
        this.finishTime = -1;
        return true;
    }

    /**
     * Puts the body into the 3D world.
     */
    public final void prepare() {
        BaseScreen.addNode(this.actor);
    }

    /**
     * Takes the body out of the 3D world.
     */
    public final void stop() {
        BaseScreen.removeNode(this.actor);
    }

    public final void release() {
        this.stop();
        this.clearFlags();
        this.targetPoint = null;
    }

    /**
     * Opponent stats for difficulty level 0..2, and a fresh start.
     */
    public void placeOnGrid(byte level) {
        short[] row = RaceGame.getInstance().carSprites[this.carIndex];
        short[][] tools = RaceGame.getInstance().toolSprites;
        this.maxSpeed = (row[2] + 0.1f * tools[this.frontRow][6] + 0.1f * tools[this.frontLeftRow][6]) * 0.579f
                * LEVEL_FACTORS[level];
        this.accel = (row[3] + tools[this.frontLeftRow][7]) * 10.0f / 48.0f;
        this.brakeForce = (row[4] + tools[this.rearRow][6]) * this.accel / -20.0f;
        this.steerRate = (row[5] + tools[this.frontRow][7]) / 10.0f;
        this.steerMax = (row[6] + tools[this.rearRow][7]) / 10.0f;
        this.topSpeed = this.maxSpeed;
        this.speed = 0.0f;
        this.steerAngle = 0.0f;
        this.targetPoint = null;
        this.progress = 0;
        this.finishTime = -1;
        this.catchUp = false;
        this.actor.setVisible(true);
    }

    public void setSegment(HexSlot segment) {
        this.slot = segment;
    }

    /**
     * Puts the car on a start cell, facing the driving direction. progress starts at the number of
     * cells between the road's start cell and this one, so the finish line is the same for all.
     */
    public final void placeAt(HexSlot cell) {
        this.setSegment(cell);
        if (this.road != null && this.road.isReversed()) {
            this.actor.direction = cell.heading.scale(-1.0f);
        } else {
            this.actor.direction = cell.heading.copy();
        }
        this.placeAt(cell.x, cell.z);
        this.lastForward = this.actor.direction.copy();
        this.targetPoint = null;
        if (this.road != null && this.road.startSlot != null && this.road.lapLength > 0) {
            int cells = cell.level - this.road.startSlot.level;
            if (this.road.isReversed()) {
                cells = -cells;
            }
            this.progress = (short) ((cells % this.road.lapLength + this.road.lapLength) % this.road.lapLength);
        }
    }

    public final void placeAt(float x, float z) {
        this.actor.position = new Vector3(x, 0.0f, z);
        this.actor.updateTransform();
    }

    /**
     * Opponent driving: speeds up to its top speed (a fifth more while catching up), heads for the
     * lane point of the next cell and eases its body toward that heading.
     */
    public void updateControls(int dt) {
        if (this.slot == null) {
            return;
        }
        float top = this.catchUp ? this.maxSpeed * 1.2f : this.maxSpeed;
        if (this.speed < top) {
            this.speed += this.accel * dt / 1000.0f;
            if (this.speed > top) {
                this.speed = top;
            }
        } else if (this.speed > top) {
            this.speed -= this.accel * dt / 1000.0f;
            if (this.speed < top) {
                this.speed = top;
            }
        }
        float distance = this.speed * dt / 1000.0f;
        if (this.targetPoint == null || this.actor.distanceTo(this.targetPoint) < distance) {
            this.chooseTarget();
        }
        if (!this.actor.direction.equals(this.lastForward)) {
            Vector3 direction = this.actor.direction.add(this.lastForward);
            direction.normalize();
            this.actor.direction = direction;
        }
        HexSlot ahead = this.ahead();
        this.setBrakeLights(ahead != null && ahead.type > 6);
        this.applyTurn();
        this.advance(distance);
    }

    /**
     * Moves the body along lastForward and keeps slot and progress in step: entering the cell
     * ahead counts one up, falling back into the cell behind counts one down.
     */
    public final void advance(float distance) {
        if (this.lastForward == null) {
            this.lastForward = this.actor.direction.copy();
        }
        this.actor.position = this.actor.position.add(this.lastForward.scale(distance));
        this.actor.updatePosition();
        if (this.slot == null) {
            return;
        }
        HexSlot ahead = this.ahead();
        HexSlot behind = (this.road != null && this.road.isReversed()) ? this.slot.next : this.slot.prev;
        if (ahead != null && ahead.isNear(this.actor.position)) {
            this.setSegment(ahead);
            this.progress++;
        } else if (behind != null && !this.slot.isNear(this.actor.position) && behind.isNear(this.actor.position)) {
            this.setSegment(behind);
            this.progress--;
        }
    }

    /**
     * Aims at the lane point of the cell ahead.
     */
    public final void chooseTarget() {
        HexSlot ahead = this.ahead();
        if (ahead == null) {
            ahead = this.slot;
        }
        this.targetPoint = new Vector3(ahead.getBodyX(), this.actor.position.y, ahead.getBodyZ());
        Vector3 wanted = this.targetPoint.subtract(this.actor.position);
        wanted.normalize();
        if (wanted.length() != 0.0f) {
            this.lastForward = wanted;
        }
    }

    private HexSlot ahead() {
        if (this.road != null && this.road.isReversed()) {
            return this.slot.prev;
        }
        return this.slot.next;
    }

    /**
     * Applies the new heading to the body.
     */
    public final void applyTurn() {
        this.actor.updateTransform();
    }

    public final void setBrakeLights(boolean on) {
        this.brakeLights = on;
    }

    public final void applyGrip(short grip) {
        this.grip = grip;
    }

    public final Vector3 getPosition() {
        return this.actor.position;
    }

    public final Vector3 getForward() {
        return this.actor.direction;
    }

    /**
     * The current speed, as the HUD shows it.
     */
    public final int getSpeed() {
        return (int) this.speed;
    }

    public final void resetPhysics() {
        this.speed = 0.0f;
        this.steerAngle = 0.0f;
        this.targetPoint = null;
        this.lastForward = this.actor.direction.copy();
        this.setBrakeLights(false);
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public final void setCatchUp(boolean catchUp) {
        this.catchUp = catchUp;
    }

    public final String getName() {
        return getString(RaceGame.getInstance().carSprites[this.carIndex][1]);
    }

    /**
     * Garage stats: the table values with the fitted parts, before the race conversion.
     */
    public final int getTopSpeed() {
        return RaceGame.getInstance().carSprites[this.carIndex][2]
                + (RaceGame.getInstance().toolSprites[this.frontRow][6] + RaceGame.getInstance().toolSprites[this.frontLeftRow][6]) / 10;
    }

    public final int getAcceleration() {
        return RaceGame.getInstance().carSprites[this.carIndex][3] + RaceGame.getInstance().toolSprites[this.frontLeftRow][7];
    }

    public final int getHandling() {
        return RaceGame.getInstance().carSprites[this.carIndex][5] + RaceGame.getInstance().toolSprites[this.frontRow][7];
    }

    public final int getBraking() {
        return RaceGame.getInstance().carSprites[this.carIndex][4] + RaceGame.getInstance().toolSprites[this.rearRow][6];
    }
}
