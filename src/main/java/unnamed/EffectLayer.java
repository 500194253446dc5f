package unnamed;

/**
 * The race effects (RaceGame.effectLayer, mesh "eft"): effect ids switched on and off by the cars
 * and screens. 0 = car shown/racing, 1 = drift at full lock, 2 and 3 = nitro burn, 4 = track
 * section effect, 5 = wall scrape, 6 = jump-turn slide. The layer follows one car and is drawn
 * after the world with its own transform. effect.3d holds one entry per effect id.
 */
public final class EffectLayer extends Actor {
    public short[][][] effectData;
    private boolean[] active;
    /**
     * Side of each effect (0 or 1, e.g. the drift or scrape side); -1 in setEffect keeps it.
     */
    private byte[] sides;
    private Car target;
    public boolean enabled;

    public EffectLayer() {
    }

    public final void setEffectData(short[][][] effectData) {
        this.effectData = effectData;
        int count = effectData.length < 7 ? 7 : effectData.length;
        this.active = new boolean[count];
        this.sides = new byte[count];
    }

    public final void setEffect(byte id, int side, boolean on) {
        if (this.active == null || id < 0 || id >= this.active.length) {
            return;
        }
        if (side >= 0) {
            this.sides[id] = (byte) side;
        }
        this.active[id] = on;
    }

    public final boolean isActive(byte id) {
        if (this.active == null || id < 0 || id >= this.active.length) {
            return false;
        }
        return this.active[id];
    }

    public final void reset() {
        if (this.active == null) {
            return;
        }
        for (int i = 0; i < this.active.length; i++) {
            this.active[i] = false;
        }
    }

    /**
     * Keeps the layer on the followed car.
     */
    public final void update(int dt) {
        if (this.target != null && this.target.actor != null) {
            this.position = this.target.getPosition().copy();
            this.direction = this.target.getForward().copy();
            this.updateTransform();
        }
    }

    public final void follow(Car car) {
        this.target = car;
        this.update(0);
    }

    public final void enable() {
        this.enabled = true;
        this.setVisible(true);
    }

    public final void disable() {
        this.enabled = false;
        this.reset();
        this.target = null;
        this.setVisible(false);
    }
}
