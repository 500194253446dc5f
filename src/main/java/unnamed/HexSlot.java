/*
 * Places one slot of a hex grid in the x/z plane from a row and column. Its type code, 1 to 30,
 * then picks an anchor point, a body rotation, a unit heading and a target point pushed sideways
 * from the anchor. prev and next link slots into a chain, and release frees the chain from this
 * slot onward. isNear and isInsideBounds test points against type-specific shapes, and getBodyX
 * and getBodyZ read the target. Because of that, place must run before getBodyX, getBodyZ or
 * isInsideBounds for types 7 to 30.
 */
package unnamed;

public final class HexSlot extends Strings {
    /**
     * Drawn at the cell centre with the rotation chosen in place; isNear measures from it.
     */
    public Actor body;
    public HexSlot prev;
    /**
     * release follows this link recursively, so the recursion depth equals the number of slots
     * after this one.
     */
    public HexSlot next;
    public byte type;
    public short level;
    /**
     * Fixed at 100 by the constructor; cell spacing, anchor offsets and every distance test scale
     * from it.
     */
    public float size;
    public float x, z;
    /**
     * The type-specific anchor set by place; isInsideBounds for types 7 to 30 measures from here.
     */
    public Vector3 position;
    /**
     * For types 1 to 6 this is the same Vector3 object as position; for the other types it is the
     * anchor shifted sideways.
     */
    public Vector3 target;
    /**
     * A unit vector whose x is the sine and z the cosine of the chosen angle, so angles are
     * measured from +Z toward +X.
     */
    public Vector3 heading;
    private int angle;
    /**
     * cellWidth = 1.5 × size = 150 is the column spacing. cellHeight = size × cos 30 ≈ 86.6 is the
     * spacing between rows of the same parity.
     */
    private float cellWidth;
    private float cellHeight;
    private float halfCellWidth;
    private float halfCellHeight;

    public HexSlot(int type) {
        this.type = (byte) type;
        this.size = 100.0f;
        this.cellWidth = this.size / 2f + this.size;
        this.cellHeight = this.size * MathUtil.cos(30f);
        this.halfCellWidth = this.cellWidth / 2f;
        this.halfCellHeight = this.cellHeight / 2f;
        this.heading = new Vector3();
        this.body = new Actor();
    }

    /**
     * body is set to null afterwards, so the slot cannot be placed or tested again.
     */
    public final void release() {
        prev = null;
        if (next != null) {
            next.release();
            next = null;
        }
        body.release();
        body = null;
    }

    /**
     * Odd rows shift by half a cell in both x and z, and row / 2 is integer division. For example,
     * row 3, col 2 gives x = 75 + 2 × 150 = 375 and z = 43.3 + 86.6 ≈ 129.9, while row 2, col 0
     * gives x = 0, z ≈ 86.6.
     */
    public final void place(int row, int col) {
        // A quarter of size, 25, used as the step for the anchors of types 7 to 30.
        float hexSize = size / 4f;

        // Calculate cell position with odd row offset
        if (row % 2 == 0) {
            x = col * cellWidth;
            z = (row / 2) * cellHeight;
        } else {
            x = halfCellWidth + col * cellWidth;
            z = halfCellHeight + (row / 2) * cellHeight;
        }

        // Types 1 to 6 anchor at the cell centre. Types 7 to 12, like 19 to 24, anchor about 86.6
        // from the centre; for example, type 7 is offset by 75 in x and 2 × 25 × 0.866 ≈ 43.3 in
        // z, and √(75² + 43.3²) ≈ 86.6. Types 13 to 18, like 25 to 30, anchor 50 from the centre.
        // A type outside 1 to 30 leaves position and angle unchanged.
        switch (type) {
            case 4:
                // Fallthrough
            case 1:
                position = new Vector3(x, 0.0F, z);
                angle = -60;
                break;
            case 5:
                // Fallthrough
            case 2:
                position = new Vector3(x, 0.0F, z);
                angle = 60;
                break;
            case 6:
                // Fallthrough
            case 3:
                position = new Vector3(x, 0.0F, z);
                angle = 0;
                break;
            case 19:
                // Fallthrough
            case 7:
                position = new Vector3(x + hexSize * 3, 0.0F, z - hexSize * MathUtil.cos(30f) * 2);
                angle = 120;
                break;
            case 20:
                // Fallthrough
            case 8:
                position = new Vector3(x + hexSize * 3, 0.0F, z + hexSize * MathUtil.cos(30f) * 2);
                angle = 60;
                break;
            case 21:
                // Fallthrough
            case 9:
                position = new Vector3(x, 0.0F, z + size * MathUtil.cos(30f));
                angle = 0;
                break;
            case 22:
                // Fallthrough
            case 10:
                position = new Vector3(x - hexSize * 3, 0.0F, z + hexSize * MathUtil.cos(30f) * 2);
                angle = -60;
                break;
            case 23:
                // Fallthrough
            case 11:
                position = new Vector3(x - hexSize * 3, 0.0F, z - hexSize * MathUtil.cos(30f) * 2);
                angle = -120;
                break;
            case 24:
                // Fallthrough
            case 12:
                position = new Vector3(x, 0.0F, z - size * MathUtil.cos(30f));
                angle = 180;
                break;
            case 25:
                // Fallthrough
            case 13:
                position = new Vector3(x + hexSize, 0.0F, z - hexSize * MathUtil.cos(30f) * 2);
                angle = 120;
                break;
            case 26:
                // Fallthrough
            case 14:
                position = new Vector3(x + hexSize * 2, 0.0F, z);
                angle = 60;
                break;
            case 27:
                // Fallthrough
            case 15:
                position = new Vector3(x + hexSize, 0.0F, z + hexSize * MathUtil.cos(30f) * 2);
                angle = 0;
                break;
            case 28:
                // Fallthrough
            case 16:
                position = new Vector3(x - hexSize, 0.0F, z + hexSize * MathUtil.cos(30f) * 2);
                angle = -60;
                break;
            case 29:
                // Fallthrough
            case 17:
                position = new Vector3(x - hexSize * 2, 0.0F, z);
                angle = -120;
                break;
            case 30:
                // Fallthrough
            case 18:
                position = new Vector3(x - hexSize, 0.0F, z - hexSize * MathUtil.cos(30f) * 2);
                angle = 180;
                break;
        }

        // Set heading direction based on cell type
        switch (type) {
            case 1:
                // Fallthrough
            case 14:
                // Fallthrough
            case 29:
                // Negative Z
                heading.set(0.0F, 0.0F, -1.0F);
                break;
            case 2:
                // Fallthrough
            case 15:
                // Fallthrough
            case 30:
                // 120 degrees
                heading.set(MathUtil.sin(120f), 0.0F, MathUtil.cos(120f));
                break;
            case 3:
                // Fallthrough
            case 16:
                // Fallthrough
            case 25:
                // 60 degrees
                heading.set(MathUtil.sin(60f), 0.0F, MathUtil.cos(60f));
                break;
            case 4:
                // Fallthrough
            case 17:
                // Fallthrough
            case 26:
                // Positive Z
                heading.set(0.0F, 0.0F, 1.0F);
                break;
            case 5:
                // Fallthrough
            case 18:
                // Fallthrough
            case 27:
                // -60 degrees
                heading.set(MathUtil.sin(300f), 0.0F, MathUtil.cos(300f));
                break;
            case 6:
                // Fallthrough
            case 13:
                // Fallthrough
            case 28:
                // -120 degrees
                heading.set(MathUtil.sin(240f), 0.0F, MathUtil.cos(240f));
                break;
            case 7:
                // Fallthrough
            case 22:
                // 210 degrees
                heading.set(MathUtil.sin(210f), 0.0F, MathUtil.cos(210f));
                break;
            case 8:
                // Fallthrough
            case 23:
                // 150 degrees
                heading.set(MathUtil.sin(150f), 0.0F, MathUtil.cos(150f));
                break;
            case 9:
                // Fallthrough
            case 24:
                // Positive X
                heading.set(1.0F, 0.0F, 0.0F);
                break;
            case 10:
                // Fallthrough
            case 19:
                // 30 degrees
                heading.set(MathUtil.sin(30f), 0.0F, MathUtil.cos(30f));
                break;
            case 11:
                // Fallthrough
            case 20:
                // -30 degrees
                heading.set(MathUtil.sin(330f), 0.0F, MathUtil.cos(330f));
                break;
            case 12:
                // Fallthrough
            case 21:
                // Negative X
                heading.set(-1.0F, 0.0F, 0.0F);
                break;
        }

        // Types 19 to 30 cross in the reverse order, and their headings are also reversed, so the
        // two reversals cancel. Type n and type n + 12 therefore land on the same target. For
        // example, type 9 with heading (1,0,0) and type 21 with (-1,0,0) both get an offset of
        // (0,0,-1) × 75.
        if (type <= 6) {
            target = position;
        } else if (type <= 12) {
            Vector3 up = Vector3.UNIT_Y;
            Vector3 offset = up.cross(heading);  // Cross product for perpendicular offset
            target = position.add(offset.scale(75f));  // +75 units perpendicular offset
        } else if (type <= 18) {
            Vector3 up = Vector3.UNIT_Y;
            Vector3 offset = up.cross(heading);
            target = position.add(offset.scale(25f));  // +25 units perpendicular offset
        } else if (type <= 24) {
            Vector3 offset = heading.cross(Vector3.UNIT_Y);
            target = position.add(offset.scale(75f));  // +75 units in opposite perpendicular direction
        } else if (type <= 30) {
            // Types 25-30: smaller 25-unit offsets
            Vector3 offset = heading.cross(Vector3.UNIT_Y);
            target = position.add(offset.scale(25f));  // +25 units in opposite perpendicular direction
        }

        // The body sits at the cell centre, not at the anchor, and updateTransform runs after both
        // the position and the rotation are set.
        body.position.set(x, 0.0F, z);
        body.setRotation(angle);
        body.updateTransform();
    }

    /**
     * True when the point lies strictly within size / 2 = 50 of the body.
     */
    public final boolean isNear(Vector3 pos) {
        if (body.distanceTo(pos) * 2.0F < size) {
            return true;
        }
        return false;
    }

    /**
     * f is 25. Types 1 and 4 test a strip |pos.x − x| < 23.5 with no z limit. Types 2, 3, 5 and 6
     * apply the same strip after rotating the point about the body. Types 7 to 12 and 19 to 24
     * require a distance from the anchor between 51.5 and 98.5. Types 13 to 18 and 25 to 30
     * require a distance between 1.5 and 48.5. Any other type returns true.
     */
    public final boolean isInsideBounds(Vector3 pos) {
        float f = size / 4f;

        switch (type) {
            // Check the X range directly
            case 1:
                // Fallthrough
            case 4: {
                if (pos.x < x + f - 1.5f && pos.x > x - f + 1.5f) return true;
                else return false;
            }

            // Rotate the offset from the body position by -60 degrees, then check the X range
            case 2:
                // Fallthrough
            case 5: {
                Vector3 localPos = pos.subtract(body.position);
                Vector3 rotDir = localPos.rotate(-60);
                Vector3 worldPos = body.position.add(rotDir);
                if (worldPos.x < x + f - 1.5f && worldPos.x > x - f + 1.5f) return true;
                else return false;
            }

            // Rotate the offset from the body position by 60 degrees, then check the X range
            case 3:
                // Fallthrough
            case 6: {
                Vector3 localPos = pos.subtract(body.position);
                Vector3 rotDir = localPos.rotate(60);
                Vector3 worldPos = body.position.add(rotDir);
                if (worldPos.x < x + f - 1.5f && worldPos.x > x - f + 1.5f) return true;
                else return false;
            }

            // Distance from the position point must lie between 2f and size
            case 7:
                // Fallthrough
            case 19:
                // Fallthrough
            case 8:
                // Fallthrough
            case 20:
                // Fallthrough
            case 9:
                // Fallthrough
            case 21:
                // Fallthrough
            case 10:
                // Fallthrough
            case 22:
                // Fallthrough
            case 11:
                // Fallthrough
            case 23:
                // Fallthrough
            case 12:
                // Fallthrough
            case 24: {
                float dist = pos.subtract(position).length();
                if (dist > f * 2 + 1.5f && dist < size - 1.5f) return true;
                else return false;
            }

            // Distance from the position point must lie below 2f
            case 13:
                // Fallthrough
            case 25:
                // Fallthrough
            case 14:
                // Fallthrough
            case 26:
                // Fallthrough
            case 15:
                // Fallthrough
            case 27:
                // Fallthrough
            case 16:
                // Fallthrough
            case 28:
                // Fallthrough
            case 17:
                // Fallthrough
            case 29:
                // Fallthrough
            case 18:
                // Fallthrough
            case 30: {
                float dist = pos.subtract(position).length();
                if (dist > 1.5f && dist < f * 2 - 1.5f) return true;
                else return false;
            }
        }
        return true;
    }

    // Getters
    public final float getBodyX() {
        return target.x;
    }
    public final float getBodyZ() {
        return target.z;
    }
}
