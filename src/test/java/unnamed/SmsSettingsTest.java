package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The activation (RaceGame.mode) and the SMS counts live in the "race_config" store. A store the
 * game cannot read must not count as a paid activation.
 */
public class SmsSettingsTest {
    @Test
    public void aCutSettingsRecordLeavesTheGameUnactivated() throws Exception {
        start();
        // a record cut after its first byte, the activation flag set
        RecordStore store = RecordStore.openRecordStore("race_config", true);
        store.addRecord(new byte[] {1}, 0, 1);
        store.closeRecordStore();
        waitState(5, 15000);
        key('0');
        waitFor(new Check() {
            public boolean done() {
                return state() == 8 && screen() != null;
            }
        }, 15000);
        if (screen().getClass().getSimpleName().equals("MenuScreen")) {
            key('0'); // skips the intro
        }
        waitScreen("CupMenu", 15000);
        assertEquals(0, getInt(game(), "mode"));
        Object options = get(game(), "options");
        set(options, "firstRun", false);
        set(options, "progressFlag", (byte) -1);
        ((int[][]) get(options, "cupResults"))[0][0] = 1;
        choose(0); // title: start
        choose(1); // free race
        choose(0); // area 1
        key(FIRE); // track
        choose(0); // ready: start
        assertEquals(100, getInt(screen(), "stateCode")); // activation page, which reads the SMS counts
        key(LSK);
        key(LSK);
        assertEquals(14, getInt(screen(), "stateCode"));
        assertEquals(0, getInt(game(), "mode"));
    }
}
