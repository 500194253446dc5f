/*
 * Loads the "junit" string table once for the class, then checks lookup by id and how formatString
 * fills %s placeholders.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StringsTest {
    @BeforeClass
    public static void load() {
        assertTrue(Strings.loadStrings("junit"));
    }

    @Test
    public void idsIndexTheTable() {
        assertEquals("", Strings.getString(0));
        // Id 1 holds two %s placeholders, which the formatting tests below rely on.
        assertEquals("Lap %s of %s", Strings.getString(1));
    }

    @Test
    public void singleValueFillsTheFirstPlaceholder() {
        // A single value fills only the first %s, and the second stays literal.
        assertEquals("Lap 3 of %s", Strings.formatString(1, 3));
        assertEquals("Lap x of %s", Strings.formatString(1, "x"));
    }

    @Test
    public void arraysFillPlaceholdersInOrder() {
        assertEquals("Lap 1 of 3", Strings.formatString(1, new int[] {1, 3}));
        assertEquals("1 then 2 then 3", Strings.formatString(2, new int[] {1, 2, 3}));
        assertEquals("a then b then c", Strings.formatString(2, new String[] {"a", "b", "c"}));
    }
}
