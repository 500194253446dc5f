/*
 * Checks the shared loader returned by DataLoader.getInstance against test tables under
 * /Data/script: text tables with the "cwa" extension come back as rows of numbers and strings, and
 * "2d"/"3d" tables come back as nested short arrays. Each test that loads a table reads what it
 * needs before calling reset.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class DataLoaderTest {
    @Test
    public void readsTextTableWithNumbersAndTexts() {
        DataLoader loader = DataLoader.getInstance();
        // load reports success as a boolean, and toArray is read only after it succeeds; the first
        // column of row 1 comes back as an Integer and the second column as the raw format text.
        assertTrue(loader.load("/Data/script/junit", "cwa"));
        Object[][] rows = loader.toArray();
        loader.reset();
        assertEquals(3, rows.length);
        assertEquals(Integer.valueOf(1), rows[1][0]);
        assertEquals("Lap %s of %s", rows[1][1]);
        assertEquals("%s then %s then %s", rows[2][1]);
    }

    @Test
    public void keepsTheLastFieldWhenTheFileEndsWithoutALineBreak() {
        DataLoader loader = DataLoader.getInstance();
        assertTrue(loader.load("/Data/script/junit2", "cwa"));
        Object[][] rows = loader.toArray();
        loader.reset();
        // The last field is still read although no line break follows it, so row 1 has two fields.
        assertEquals(2, rows[1].length);
        assertEquals("One", rows[1][1]);
    }

    @Test
    public void readsTwoAndThreeLevelShortTables() {
        DataLoader loader = DataLoader.getInstance();
        assertTrue(loader.load("/Data/script/junit", "2d"));
        // Values such as -2 and 300 fall outside the byte range, so they show that signed
        // multi-digit numbers are kept as shorts.
        assertArrayEquals(new short[] {1, -2, 300}, loader.twoD[0]);
        assertArrayEquals(new short[] {7}, loader.twoD[1]);
        assertTrue(loader.load("/Data/script/junit", "3d"));
        assertEquals(2, loader.threeD[0].length);
        assertArrayEquals(new short[] {3}, loader.threeD[0][1]);
        assertArrayEquals(new short[] {-4, 5, 6}, loader.threeD[1][0]);
        loader.reset();
    }

    @Test
    public void missingTableFails() {
        // A missing table makes load return false rather than throw, so this test has nothing to
        // reset.
        assertFalse(DataLoader.getInstance().load("/Data/script/none", "2d"));
    }
}
