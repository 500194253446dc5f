package unnamed;

/**
 * One race track: the closed chain of HexSlot cells the cars drive on.
 *
 * Map format: /Data/map/m<area><course>.2d (e.g. m01.2d), a DataLoader "2d" table (big-endian
 * short row count; per row a short length, then the shorts). Row i is cell i in driving order:
 * {type, row, col} with type 1..30 (HexSlot types) and the hex grid row/column given to
 * HexSlot.place. Cell i gets level i, its next is cell i + 1 and the last cell's next is cell 0.
 * Cars driving forward go toward next, on a reversed track toward prev. The number of rows is the
 * number of cells per lap. load's last two arguments (tracks.3d columns 2 and 3) are the index of
 * the start cell when driven forward and when driven reversed.
 */
public final class Track {
    /**
     * The player's car, whose cell sets the bank.
     */
    public Car player;
    public HexSlot startSlot;
    public Vector3 startDirection;
    public float startX;
    public float startZ;
    public short lapLength;
    /**
     * Turn ahead of the player in degrees, + to the right: the navigation arrow leans toward it.
     */
    public byte bank;
    private boolean reversed;
    private HexSlot first;
    private HexSlot last;

    public Track() {
    }

    public final void load(byte area, byte course, byte reversed, short startCell, short reverseStartCell) {
        this.reversed = reversed != 0;
        DataLoader loader = DataLoader.getInstance();
        short[][] cells = null;
        if (loader.load(Strings.resourcePaths[1] + "m" + area + course, "2d")) {
            cells = loader.twoD;
            loader.reset();
        }
        if (cells == null || cells.length == 0) {
            return;
        }
        HexSlot[] chain = new HexSlot[cells.length];
        for (int i = 0; i < cells.length; i++) {
            chain[i] = new HexSlot(cells[i][0]);
            chain[i].level = (short) i;
            chain[i].place(cells[i][1], cells[i][2]);
            if (i > 0) {
                chain[i - 1].next = chain[i];
                chain[i].prev = chain[i - 1];
            }
        }
        this.first = chain[0];
        this.last = chain[chain.length - 1];
        this.last.next = this.first;
        this.first.prev = this.last;
        this.lapLength = (short) chain.length;

        this.startSlot = chain[this.reversed ? reverseStartCell : startCell];
        if (this.reversed) {
            this.startDirection = this.startSlot.heading.scale(-1.0f);
        } else {
            this.startDirection = this.startSlot.heading.copy();
        }
        this.startX = this.startSlot.x;
        this.startZ = this.startSlot.z;
        this.bank = 0;
    }

    public final boolean isReversed() {
        return this.reversed;
    }

    /**
     * Per frame: bank becomes the heading change from the player's cell to the third cell ahead,
     * -90..90 degrees.
     */
    public final void update() {
        if (this.player == null || this.player.slot == null) {
            return;
        }
        HexSlot ahead = this.player.slot;
        for (int i = 0; i < 3; i++) {
            ahead = this.reversed ? ahead.prev : ahead.next;
        }
        float from = angleOf(this.player.slot.heading);
        float to = angleOf(ahead.heading);
        float turn = from - to;
        while (turn > 180.0f) {
            turn -= 360.0f;
        }
        while (turn < -180.0f) {
            turn += 360.0f;
        }
        if (turn > 90.0f) {
            turn = 90.0f;
        } else if (turn < -90.0f) {
            turn = -90.0f;
        }
        this.bank = (byte) turn;
    }

    /**
     * Heading angle a of (sin a, 0, cos a), in degrees.
     */
    private static float angleOf(Vector3 heading) {
        return (float) Math.toDegrees(Math.atan2(heading.x, heading.z));
    }

    /**
     * Opens the loop and releases the cells.
     */
    public final void dispose() {
        if (this.first != null) {
            this.last.next = null;
            this.first.prev = null;
            this.first.release();
        }
        this.first = null;
        this.last = null;
        this.startSlot = null;
        this.player = null;
    }
}
