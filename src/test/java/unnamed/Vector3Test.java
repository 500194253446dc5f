package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class Vector3Test {
    @Test
    public void rotateTurnsByTheGivenDegrees() {
        Vector3 v = new Vector3(0f, 0f, 2f).rotate(60);
        assertEquals(2f, v.length(), 1e-4f);
        // The angle between the vectors is 60 degrees whichever way it turns.
        assertEquals(Math.cos(Math.toRadians(60)) * 4, v.x * 0f + v.z * 2f, 1e-3);
        assertEquals(0f, v.y, 1e-6f);
        Vector3 back = v.rotate(-60);
        assertEquals(0f, back.x, 1e-3f);
        assertEquals(2f, back.z, 1e-3f);
    }
}
