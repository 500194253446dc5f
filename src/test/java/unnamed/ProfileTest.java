/*
 * Checks that the player profile and the settings survive a restart or fall back to defaults,
 * using the RMS stores race_profile and race_config. The first test edits the live profile through
 * the Emulator reflection helpers, plays the first-run gift prompts, and takes snapshots. It then
 * restarts and compares the reloaded profile and the main-menu labels against those snapshots. The
 * other tests clear the stores, or plant an empty store or a cut record, restart, and expect
 * default values.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 17: the profile (Options, store race_profile) and the settings (RaceGame, store race_config) in RMS. */
public class ProfileTest {
    /**
     * Packs five fields of the car in a slot into one array, so a car can be compared before and
     * after a restart with a single assertArrayEquals.
     */
    private static int[] car(int slot) {
        Object car = call(options(), "getCar", slot);
        return new int[] {getInt(car, "carIndex"), getInt(car, "frontRow"), getInt(car, "frontLeftRow"), getInt(car, "rearRow"), getInt(car, "gripRow")};
    }

    /**
     * Collects column 0 of each item from 0 to itemCount - 1 in order, so the comparison after the
     * restart also checks the item order.
     */
    private static short[] items() {
        int n = getInt(options(), "itemCount");
        short[] ids = new short[n];
        for (int i = 0; i < n; i++) {
            ids[i] = (Short) call(options(), "getItemData", i, 0);
        }
        return ids;
    }

    /**
     * Reads the content text of a named child of the screen's g2 widget; the main-menu test uses
     * it for the gold and level labels.
     */
    private static String label(String name) {
        return (String) get(call(call(screen(), "findWidget", "g2"), "getChild", name), "content");
    }

    @Test
    public void profileSavedDuringPlayIsLoadedAfterARestartAndShownInTheMainMenu() {
        freshStartToMenu();
        Object o = options();
        // Precondition: a profile some way into the game, on its first visit to the main menu.
        set(o, "gold", 12345);
        set(o, "level", 3);
        set(o, "progress", 1500);
        set(o, "progressFlag", (byte) -1);
        ((int[][]) get(o, "cupResults"))[0] = new int[] {2, 1, 1, 0};
        ((int[]) get(o, "prizes"))[0] = 3000;
        ((int[][]) get(o, "bestTimes"))[0][0] = 65432;
        set(call(o, "getCar", 0), "frontRow", (short) 7);
        set(o, "currentCup", (byte) 2);
        set(o, "cupRound", (byte) 1);
        set(o, "bestPosition", (byte) 2);
        set(o, "cash", 5000);
        set(o, "rank", (byte) 3);
        set(o, "firstRun", false);
        // FIRE is pressed while firstRun is still false, so the menu opens in state 1; firstRun is
        // switched on only after this, for the gift prompts that follow.
        key(FIRE);
        assertEquals(1, getInt(screen(), "stateCode"));
        set(o, "firstRun", true);
        // The first-run gifts (a car and three parts), each saved as it is taken; then "no" to fitting them.
        waitFor(new Check() {
            public boolean done() {
                return getInt(screen(), "stateCode") == 20;
            }
        }, 3000);
        // The four FIREs accept the car and the three parts; RIGHT moves to the second answer
        // before the last FIRE.
        for (int k : new int[] {FIRE, FIRE, FIRE, FIRE, RIGHT, FIRE}) {
            sleep(300); // each gift's prompt is shown a frame after the previous one closes
            key(k);
        }
        assertEquals(1, getInt(screen(), "stateCode"));
        int gold = getInt(o, "gold"); // the precondition's 12345 and any trophy's gold (UnlockManager)
        // Snapshots are taken before the restart; trophies is cloned so that later changes to the
        // live array cannot alter the expected value.
        int[] car0 = car(0), car1 = car(1);
        short[] parts = items();
        byte[] trophies = ((byte[]) get(o, "trophies")).clone();
        // The three gifted parts; together with the starting car, the gifted car makes the
        // carCount of 2 checked after the restart.
        assertEquals(3, parts.length);

        restart();
        waitState(5, 15000);
        key('0');
        waitScreen("CupMenu", 15000);
        // The profile is fetched again so the checks read what was loaded after the restart, not
        // the object from before it.
        o = options();
        assertFalse("the gifts were taken", (Boolean) get(o, "firstRun"));
        assertEquals(gold, getInt(o, "gold"));
        assertEquals(3, getInt(o, "level"));
        assertEquals(1500, getInt(o, "progress"));
        assertEquals(2, getInt(o, "carCount"));
        assertArrayEquals(car0, car(0));
        assertArrayEquals(car1, car(1));
        assertArrayEquals(parts, items());
        assertArrayEquals(new int[] {2, 1, 1, 0}, ((int[][]) get(o, "cupResults"))[0]);
        assertEquals(3000, ((int[]) get(o, "prizes"))[0]);
        assertEquals(65432, ((int[][]) get(o, "bestTimes"))[0][0]);
        // Expected order is currentCup, cupRound, bestPosition, cash, rank, progressFlag; the byte
        // -1 stored earlier reads back as -1.
        assertArrayEquals("cup in progress", new int[] {2, 1, 2, 5000, 3, -1}, new int[] {getInt(o, "currentCup"),
                getInt(o, "cupRound"), getInt(o, "bestPosition"), getInt(o, "cash"), getInt(o, "rank"), getInt(o, "progressFlag")});
        assertArrayEquals(trophies, (byte[]) get(o, "trophies"));
        key(FIRE);
        assertEquals("start goes to the main menu, not the first-run tutorial", 1, getInt(screen(), "stateCode"));
        // The gold label holds the plain decimal number, for example "12345" when no trophy paid
        // out.
        assertEquals("" + gold, label("st13"));
        assertEquals("3", label("st10"));
    }

    @Test
    public void settingsTakeTheirDefaultsWhenTheStoreIsMissing() {
        freshStartToMenu();
        Object g = game();
        assertEquals("unpaid", 0, getInt(g, "mode"));
        // Expected order is soundFx 1, vibrate 0, graphicsLevel 0, autoSave 0, then the static
        // BaseScreen.viewMode 0, then skipIntro 0.
        assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0},
                new int[] {getInt(g, "soundFx"), getInt(g, "vibrate"), getInt(g, "graphicsLevel"), getInt(g, "autoSave"),
                        getInt(type("BaseScreen"), "viewMode"), getInt(g, "skipIntro")});
        assertArrayEquals(new byte[8], (byte[]) get(g, "settings"));
        // Six cover ids on the title menu means no extra entries were added.
        assertEquals("no online entries on the title menu", 6, ((short[]) get(screen(), "coverIds")).length);
    }

    @Test
    public void aSettingsStoreWithoutItsRecordGivesTheUnpaidDefaults() throws Exception {
        freshStartToMenu();
        clearStores();
        // The store was made but its record never written (saveSettings opens it before writing).
        RecordStore.openRecordStore("race_config", true).closeRecordStore();
        restart();
        waitState(5, 15000);
        key('0');
        waitScreen("CupMenu", 15000);
        assertEquals("unpaid", 0, getInt(game(), "mode"));
        assertArrayEquals(new byte[8], (byte[]) get(game(), "settings"));
    }

    @Test
    public void anUnreadableProfileGivesANewProfile() throws Exception {
        freshStartToMenu();
        clearStores();
        RecordStore store = RecordStore.openRecordStore("race_profile", true);
        byte[] cut = {0, 0, 1, 0, 0, 0, 0, 5}; // gold 256, level 5, then nothing
        store.addRecord(cut, 0, cut.length);
        store.closeRecordStore();
        restart();
        waitState(5, 15000);
        key('0');
        waitScreen("CupMenu", 15000);
        Object o = options();
        // Nothing from the cut record is kept: gold is 0, not 256, and level is 1, not 5.
        assertEquals(0, getInt(o, "gold"));
        assertEquals(1, getInt(o, "level"));
        assertEquals(1, getInt(o, "carCount"));
        assertEquals(0, getInt(o, "itemCount"));
        assertTrue((Boolean) get(o, "firstRun"));
    }
}
