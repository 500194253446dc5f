/*
 * Drives the running game through its hub with key presses and reads or sets its objects by
 * reflection, then checks that the career pages show the profile's cup results, best laps and
 * trophies, and that UnlockManager awards a cleared trophy, pays its gold and shows a popup. The
 * profile and the UnlockManager instance carry over between tests, so backToMainMenu returns to
 * hub state 1 and resets trophies and cup results before each test. Tests that change other
 * profile fields, such as level or finished, set them back themselves. Each test depends on the
 * exact order of its key presses, because every press moves the selection or the screen by one
 * step.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;
import static unnamed.GarageTest.child;
import static unnamed.GarageTest.emptyInventory;
import static unnamed.GarageTest.hubState;
import static unnamed.GarageTest.openGarageMenu;
import static unnamed.GarageTest.pick;
import static unnamed.GarageTest.profile;
import static unnamed.GarageTest.prompt;
import static unnamed.GarageTest.text;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 12, the career pages (cup records, track records, trophies), and job 16, trophies won during
 * play (UnlockManager's rules, its popup and their gold). Every trophy starts as won, so that only
 * the one a test clears can be awarded.
 */
public class CareerTest {
    @BeforeClass
    public static void toMainMenu() {
        GarageTest.toMainMenu();
    }

    @Before
    public void backToMainMenu() {
        // Up to ten soft-key presses back out of any screen an earlier test left open, stopping as
        // soon as the hub reports state 1.
        for (int i = 0; i < 10 && hubState() != 1; i++) {
            key(RSK);
        }
        // Marking every trophy as won lets UnlockManager award only the one a test clears. Zeroing
        // cupResults stops leftover results from meeting a cup rule.
        Arrays.fill(won(), (byte) 1);
        for (int[] cup : (int[][]) get(profile(), "cupResults")) {
            Arrays.fill(cup, 0);
        }
        // A popup from the previous test may still be showing. It leaves after about five seconds,
        // so the 7-second wait lets the next test see a fresh one.
        waitFor(new Check() {
            public boolean done() {
                return !popupShown();
            }
        }, 7000);
    }

    @Test
    public void cupRecordsShowPlacingsAndBestPrize() {
        Object o = profile();
        ((int[][]) get(o, "cupResults"))[1] = new int[] {3, 2, 0, 1};
        ((int[]) get(o, "prizes"))[1] = 12345;
        openCareer(0);
        assertEquals(18, hubState());
        key(RIGHT); // cup 2
        // With cupResults[1] = {3, 2, 0, 1}, widgets st4 to st6 must show entries 1 to 3, that is
        // 2, 0 and 1.
        assertEquals(text(169, "2"), get(child("MRcd", "st4"), "text"));
        assertEquals(text(169, "0"), get(child("MRcd", "st5"), "text"));
        assertEquals(text(169, "1"), get(child("MRcd", "st6"), "text"));
        String record = (String) get(child("MRcd", "ta0"), "text");
        assertTrue(record, record.startsWith(text(67)) && record.contains("12345"));
        keys(RSK, RSK);
        assertEquals(1, hubState());
    }

    @Test
    public void trackRecordsShowBestLapAndItsCar() {
        Object o = profile();
        int[] area1 = ((int[][]) get(o, "bestTimes"))[1];
        // The area's row is split into four equal blocks indexed by track. Block 0 holds the best
        // lap in milliseconds and block 2 the car it was driven with.
        int tracks = area1.length / 4;
        area1[0] = 65432; // best lap of track 0, 1:05.432
        area1[2 * tracks] = 1; // driven with car 1
        openCareer(1);
        assertEquals(19, hubState());
        key(RIGHT); // area 2
        // One RIGHT moves the page to area index 1, whose row was written above.
        assertEquals(1, getInt(screen(), "selectedIndex"));
        assertEquals(call(screen(), "formatTime", 65432), label(1));
        Object row = call(child("TRcd", "st1"), "getChild", 0);
        // Checks the first frame id of row 0's car icon against the car written into block 2.
        assertEquals(93, ((short[]) get(call(row, "getChild", "st4"), "frameIds"))[0]);
        keys(RSK, RSK);
        assertEquals(1, hubState());
    }

    @Test
    public void trophiesPageShowsTheWonTrophiesAndPoints() {
        byte[] done = won();
        // With only trophy 1 won, row 0 must show the not-won text and row 1 the name taken from
        // rules[1][0].
        Arrays.fill(done, (byte) 0);
        done[1] = 1;
        Object unlocks = unlocks();
        short[][] rules = (short[][]) get(unlocks, "rules");
        openCareer(2);
        assertEquals(21, hubState());
        Object row0 = call(child("trophy", "st1"), "getChild", 0);
        Object row1 = call(child("trophy", "st2"), "getChild", 0);
        assertEquals(text(223), get(call(row0, "getChild", "st1"), "text")); // not won: ???
        assertEquals(text(rules[1][0]), get(call(row1, "getChild", "st1"), "text"));
        // The points label is the won points over getTotal, both divided by 10. Only trophy 1
        // counts here, so the left side is rules[1][4] / 10.
        assertEquals(rules[1][4] / 10 + "/" + ((Number) call(unlocks, "getTotal")).intValue() / 10,
                get(child("trophy", "st10"), "content"));
        // DOWN selects the second row, whose goal text must contain rules[1][3] times 100.
        key(DOWN);
        String goal = (String) get(child("trophy", "ta0"), "text");
        assertTrue(goal, goal.contains("" + rules[1][3] * 100));
        // Sets every trophy back to won before leaving the page, so going back to the hub can
        // award nothing.
        Arrays.fill(done, (byte) 1);
        keys(RSK, RSK);
        assertEquals(1, hubState());
    }

    // Job 16: trophies won during play

    @Test
    public void fittingAGoodPartWinsItsTrophyAndGold() {
        Object o = profile();
        // Item 7 is the only part in the inventory, frontRow 5 is the part being replaced and gold
        // starts at 0, so the trophy is the only source of gold.
        emptyInventory();
        call(o, "addItem", (short) 7); // engine grade 3 of car 0
        Object car = call(o, "getCar", 0);
        set(car, "frontRow", (short) 5);
        set(o, "gold", 0);
        won()[3] = 0; // "Good part": fit a part above grade 2, 30 x 100 gold
        openGarageMenu(2);
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        key(RIGHT);
        key(FIRE);
        waitFor(new Check() {
            public boolean done() {
                return prompt() != null;
            }
        }, 6000);
        key(FIRE);
        // Confirming the prompt fits the part, so frontRow now holds item id 7.
        assertEquals(7, getInt(car, "frontRow"));
        waitFor(new Check() {
            public boolean done() {
                return won()[3] == 1;
            }
        }, 2000);
        // 30 x 100 gold paid on top of the starting 0.
        assertEquals(3000, getInt(o, "gold"));
        assertTrue(popupShown());
        assertEquals(text(178), get(popupRow("st1"), "text"));
        assertEquals("3000", get(popupRow("st2"), "content"));
        // The garage's own gold widget shows the new amount, so the screen refreshed after the
        // award.
        assertEquals("3000", get(call(call(screen(), "findWidget", "g2"), "getChild", "st13"), "content"));
        keys(RSK, RSK, RSK, RSK);
        assertEquals(1, hubState());
    }

    // UnlockManager rules

    @Test
    public void aTrophyPaysOnceAndItsPopupLeavesAfterFiveSeconds() {
        Object o = profile();
        set(o, "gold", 0);
        won()[7] = 0; // "First cup": any cup won in 1st place, 20 x 100 gold
        ((int[][]) get(o, "cupResults"))[4][1] = 1;
        waitFor(new Check() {
            public boolean done() {
                return popupShown();
            }
        }, 2000);
        assertEquals(1, won()[7]);
        assertEquals(2000, getInt(o, "gold"));
        // After three more seconds the popup must still be up, and it must leave within four more,
        // which bounds its lifetime from both sides.
        sleep(3000);
        assertTrue(popupShown());
        Object box = call(get(unlocks(), "panel"), "getChild", "st0"); // held on the 240x320 screen
        // The popup box must sit at y 248 and lie wholly inside the 240x320 screen.
        assertEquals(248, getInt(box, "y"));
        assertTrue(getInt(box, "x") >= 0 && getInt(box, "x") + getInt(box, "width") <= 240);
        assertTrue(getInt(box, "y") + getInt(box, "height") <= 320);
        waitFor(new Check() {
            public boolean done() {
                return !popupShown();
            }
        }, 4000);
        // Half a second after the popup closes, gold is still 2000, so the trophy paid once. The
        // hub is still in state 1, so the popup changed no screen.
        sleep(500);
        assertEquals(2000, getInt(o, "gold"));
        assertEquals(1, hubState());
    }

    @Test
    public void aSecondTrophyWaitsUntilThePopupHasGone() {
        Object o = profile();
        set(o, "gold", 0);
        set(o, "level", 10);
        won()[15] = 0; // "Level 10", 200 x 100
        won()[16] = 0; // "Game finished", 500 x 100
        set(o, "finished", (byte) 1);
        waitFor(new Check() {
            public boolean done() {
                return popupShown();
            }
        }, 2000);
        assertEquals(1, won()[15]);
        // Both trophies qualify at once, but only the first is awarded while its popup shows.
        assertEquals(0, won()[16]);
        assertEquals(20000, getInt(o, "gold"));
        waitFor(new Check() {
            public boolean done() {
                return won()[16] == 1;
            }
        }, 7000);
        // 20000 + 500 x 100 = 70000 once the second trophy pays after the first popup leaves.
        assertEquals(70000, getInt(o, "gold"));
        assertEquals(text(191), get(popupRow("st1"), "text"));
        set(o, "finished", (byte) 0);
        set(o, "level", 1);
    }

    // helpers

    /** From the main menu, opens the career menu and its entry (0 cups, 1 tracks, 2 trophies). */
    static void openCareer(int entry) {
        assertEquals(1, hubState());
        pick(4);
        key(FIRE);
        assertEquals(6, hubState());
        // At most three RIGHT presses step the selection until it equals entry. For entries 0 to 2
        // the loop stops early.
        for (int i = 0; i < 3 && getInt(screen(), "selectedIndex") != entry; i++) {
            key(RIGHT);
        }
        key(FIRE);
    }

    static Object unlocks() {
        // Looks up the UnlockManager instance by type name through reflection.
        return call(type("UnlockManager"), "getInstance");
    }

    static byte[] won() {
        return (byte[]) get(unlocks(), "done");
    }

    static boolean popupShown() {
        // The popup counts as shown while its panel's selected flag is set.
        return (Boolean) get(get(unlocks(), "panel"), "selected");
    }

    static Object popupRow(String name) {
        Object panel = get(unlocks(), "panel");
        // Rows sit under the panel's st0 box, in its first child, looked up by name.
        return call(call(call(panel, "getChild", "st0"), "getChild", 0), "getChild", name);
    }

    /** The best-lap label of the first track row of the track records. */
    static Object label(int column) {
        // Reads the st3 label of row 0 in the given column; the test uses column 1.
        Object row = call(child("TRcd", "st" + column), "getChild", 0);
        return get(call(row, "getChild", "st3"), "content");
    }
}
