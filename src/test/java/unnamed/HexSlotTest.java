/*
 * Tests the hex track geometry. Single HexSlot cells of a given type are placed at grid (2, 1),
 * and points around them are checked with isInsideBounds. A Track is loaded into a loop of linked
 * cells, whose links, spacing, start level and start direction are checked.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class HexSlotTest {
    private static HexSlot cell(int type) {
        HexSlot slot = new HexSlot(type);
        slot.place(2, 1);
        return slot;
    }

    /**
     * Builds a point on the ground plane (y = 0) at the given distance from the cell's centre,
     * along the direction; callers pass copies because setLength is applied to the vector handed
     * in.
     */
    private static Vector3 at(HexSlot slot, Vector3 direction, float distance) {
        return new Vector3(slot.x, 0f, slot.z).add(direction.setLength(distance));
    }

    @Test
    public void straightCellKeepsCarsWithinItsWidth() {
        HexSlot straight = cell(4);
        Vector3 side = straight.heading.cross(Vector3.UNIT_Y);
        // A point 40 along the heading and 20 to the side is inside, while 30 to the side is
        // outside, so the half-width lies between 20 and 30.
        assertTrue(straight.isInsideBounds(at(straight, straight.heading.copy(), 40f)));
        assertTrue(straight.isInsideBounds(at(straight, side.copy(), 20f)));
        assertFalse(straight.isInsideBounds(at(straight, side.copy(), 30f)));
    }

    @Test
    public void slantedStraightCellIsTurnedByItsAngle() {
        HexSlot slanted = cell(2);
        Vector3 side = slanted.heading.cross(Vector3.UNIT_Y);
        assertTrue(slanted.isInsideBounds(at(slanted, slanted.heading.copy(), 40f)));
        assertFalse(slanted.isInsideBounds(at(slanted, side.copy(), 30f)));
    }

    @Test
    public void curvedCellIsARingAroundItsCorner() {
        HexSlot curve = cell(7);
        // The cell's own centre counts as inside, but its position point does not, nor does a
        // point 99 away from it in z.
        assertTrue(curve.isInsideBounds(new Vector3(curve.x, 0f, curve.z)));
        assertFalse(curve.isInsideBounds(curve.position.copy()));
        assertFalse(curve.isInsideBounds(curve.position.add(new Vector3(0f, 0f, 99f))));
    }

    @Test
    public void trackLinksItsCellsIntoALoop() {
        Track track = new Track();
        // With the third argument 0 the loop has 8 cells and the start cell's level is 2; with 1,
        // as below, the start level is 6 and the start direction points against the start cell's
        // heading in z.
        track.load((byte) 9, (byte) 9, (byte) 0, (short) 2, (short) 6);
        assertEquals(8, track.lapLength);
        HexSlot slot = track.startSlot;
        assertEquals(2, slot.level);
        for (int i = 0; i < 8; i++) {
            // Each step checks that the two links agree, and after 8 steps the walk must be back
            // at the start cell.
            assertSame(slot, slot.next.prev);
            // Consecutive cells are hex neighbours: 86.6 apart.
            assertEquals(86.6f, new Vector3(slot.x, 0f, slot.z).subtract(new Vector3(slot.next.x, 0f, slot.next.z)).length(), 0.1f);
            slot = slot.next;
        }
        assertSame(track.startSlot, slot);

        Track reversed = new Track();
        reversed.load((byte) 9, (byte) 9, (byte) 1, (short) 2, (short) 6);
        assertEquals(6, reversed.startSlot.level);
        assertEquals(-reversed.startSlot.heading.z, reversed.startDirection.z, 1e-6f);
    }
}
