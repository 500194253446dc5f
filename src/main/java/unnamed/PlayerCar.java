/*
 * Keeps an object placed relative to a tracked Car. It sits along the car's reversed forward
 * vector at a distance of offset, raised by height. setState picks one of four modes (0 to 3),
 * sets offset and height, and toggles the player car's visibility and the "match" and "drive"
 * sprite sets. update then repositions the object each frame according to the stored mode. Mode 0
 * is smoothed and speed-dependent, modes 1 and 2 are rigid, and mode 3 drifts steadily away.
 */
package unnamed;

public final class PlayerCar extends Scene {
    /* @type {Car} */
    private Car track;

    /**
     * Distance along the reversed forward vector. Negative values put the object ahead of the car.
     */
    private float offset;
    /**
     * Vertical lift added after every placement, including after any jitter.
     */
    private float height;

    /**
     * Despite its name, holds the direction from before this update, used only by modes 0 and 3.
     */
    private Vector3 previousPosition;

    /**
     * setState(0) has to run before the position is computed, because it supplies offset 13 and
     * height 5.
     */
    public PlayerCar(Car track) {
        this.track = track;
        this.setState((byte) 0);
        this.direction = this.track.getForward().scale(-1);
        this.position = this.track.getPosition().add(this.direction.scale(this.offset));
        this.position.y += this.height;
        this.updateTransform();
    }

    public final void update(int delta) {
        // Dispatches on the mode stored by setState; any value other than 0 to 3 leaves the object
        // where it is.
        switch (this.sceneType) {
            case 0: {
                previousPosition = this.direction;

                float v0;

                // Distance is the smaller of 11 + 0.05 × speed and offset. At speed 20 that gives
                // 12 (under 13); at speed 60 it gives 14, which is capped to 13.
                if ((v0 = 11f + 0.05f * this.track.getSpeed()) > this.offset) {
                    v0 = this.offset;
                }

                this.direction = this.track.getForward().scale(-1);

                // An unchanged heading places directly. Otherwise the sum of the old and new
                // directions, normalized, is used, so each turn is only half-followed per update.
                if (previousPosition.equals(this.direction)) {
                    this.position = this.track.getPosition().add(this.direction.scale(v0));
                } else {
                    /* 插值并重新规范化 */
                    Vector3 v1 = previousPosition.add(this.direction);
                    v1.normalize();

                    this.position = this.track.getPosition().add(v1.scale(v0));
                    this.direction = v1;
                }

                /* 尝试加速提升 */
                if (RaceGame.getInstance().effectLayer.isActive((byte) 3)) {
                    // While effect 3 is active, offset grows by 0.2 per update until it reaches
                    // 16, and the position is jittered by tenths of a unit.
                    if (this.offset < 16) {
                        this.offset += 0.2f;
                    }

                    this.position.x = this.position.x + ((randomInt(7) - 3) / 10.0f);
                    this.position.y = this.position.y + ((randomInt(5) - 2) / 10.0f);
                } else {
                    // Once the effect ends, offset shrinks by 0.1 per update back toward 13.
                    if (this.offset > 13) {
                        this.offset -= 0.1f;
                    }
                }

                this.position.y += this.height;

                updateTransform();

                checkPosition();

                break;
            }
            // Modes 1 and 2 snap to the fixed offset with no smoothing or speed term, jittering
            // slightly more widely during effect 3.
            case 1: {
                this.direction = this.track.getForward().scale(-1);

                this.position = this.track.getPosition().add(this.direction.scale(this.offset));

                /* 尝试加速提升 */
                if (RaceGame.getInstance().effectLayer.isActive((byte) 3)) {
                    this.position.x = this.position.x + ((randomInt(9) - 4) / 10.0f);
                    this.position.y = this.position.y + ((randomInt(7) - 3) / 10.0f);
                }

                this.position.y += this.height;

                updateTransform();

                checkPosition();

                break;
            }
            case 2: {
                this.direction = this.track.getForward().scale(-1);

                this.position = this.track.getPosition().add(this.direction.scale(this.offset));

                /* 尝试加速提升 */
                if (RaceGame.getInstance().effectLayer.isActive((byte) 3)) {

                    this.position.x = this.position.x + ((randomInt(9) - 4) / 10.0f);
                    this.position.y = this.position.y + ((randomInt(7) - 3) / 10.0f);
                }

                this.position.y += this.height;

                updateTransform();

                checkPosition();

                break;
            }
            // Same heading smoothing as mode 0, but with the full offset and no speed cap or
            // effect handling.
            case 3: {
                previousPosition = this.direction;

                this.direction = this.track.getForward().scale(-1);

                if (previousPosition.equals(this.direction)) {
                    this.position = this.track.getPosition().add(this.direction.scale(this.offset));
                } else {
                    /* 插值并重新规范化 */
                    Vector3 v1 = previousPosition.add(this.direction);
                    v1.normalize();

                    this.position = this.track.getPosition().add(v1.scale(this.offset));
                    this.direction = v1;
                }

                // Distance grows by one unit per update, so starting from 13 it reaches 23 after
                // ten updates.
                this.offset += 1;

                this.position.y += this.height;

                updateTransform();

                checkPosition();

                break;
            }
        }
    }

    public final void setState(byte state) {
        if (state == 0 || state == 3) {
            this.offset = 13;
            this.height = 5;

            ((RaceScene) RaceGame.getInstance().currentScreen).playerCar.actor.setVisible(true);

            SpriteCache.getInstance().setActive("match", true);
            SpriteCache.getInstance().setActive("drive", false);
        } else {
            // Modes 1 and 2 are placed immediately, so the first frame is not drawn at the old
            // spot. Modes 0 and 3 wait for the next update.
            if (state == 1) {
                this.offset = -5;
                this.height = 3;

                this.direction = this.track.getForward().scale(-1);

                this.position = this.track.getPosition().add(this.direction.scale(this.offset));
                this.position.y += this.height;

                updateTransform();

                checkPosition();

                ((RaceScene) RaceGame.getInstance().currentScreen).playerCar.actor.setVisible(true);

                SpriteCache.getInstance().setActive("match", true);
                SpriteCache.getInstance().setActive("drive", false);
            } else {
                // Mode 2 hides the player car's actor and swaps the active sprite set from "match"
                // to "drive".
                if (state == 2) {
                    this.offset = -3;
                    this.height = 2;

                    this.direction = this.track.getForward().scale(-1);

                    this.position = this.track.getPosition().add(this.direction.scale(this.offset));
                    this.position.y += this.height;

                    updateTransform();

                    checkPosition();

                    ((RaceScene) RaceGame.getInstance().currentScreen).playerCar.actor.setVisible(false);

                    SpriteCache.getInstance().setActive("match", false);
                    SpriteCache.getInstance().setActive("drive", true);
                }
            }
        }

        // The mode is stored last, after the placements above have used the new offset and height.
        this.sceneType = state;
    }

    /**
     * Follow-up check after placing the camera; the camera needs none.
     */
    private void checkPosition() {
    }
}
