package unnamed;

import static org.junit.Assert.*;
import static unnamed.CupRoute.*;
import static unnamed.Emulator.*;

import org.junit.Test;

public class CupUnlockTest {
    /**
     * Clearing cup 0 (its last stage in the top 3) opens the cup screen on the next cup, which
     * can then be taken; from then on a race needs the paid activation: unpaid, the ready screen's
     * start leads to the activation page (state 100); paid (set here as the billing service would),
     * the race starts.
     */
    @Test
    public void clearingCupZeroOpensTheNextCupWhoseRaceNeedsTheActivation() {
        startToMenu();
        Object opt = afterTutorial();
        toCupScreen();
        takeCup();
        int cash = getInt(opt, "cash");
        Object race = raceLastStage(opt);
        finishIn(race, 2);
        waitCode("RaceScene", 4, 15000);
        assertEquals(3, getInt(race, "playerPosition"));
        key(FIRE);
        waitCode("RaceScene", 7, 25000); // cup prize, third place: no lottery
        key(FIRE);
        waitCode("CupMenu", 11, 20000);

        assertTrue((Boolean) call(opt, "isUnlocked", 0));
        assertArrayEquals(new int[] {1, 0, 0, 1}, ((int[][]) get(opt, "cupResults"))[0]);
        assertEquals(cash * 3 / 5, ((int[]) get(opt, "prizes"))[0]); // third: 40% off the cup prize
        assertEquals(1, getInt(screen(), "selectedIndex")); // cup 1
        assertEquals(-1, getInt(opt, "currentCup"));
        takeCup();
        assertEquals(1, getInt(opt, "currentCup"));
        key(FIRE);
        waitCode("CupMenu", 14, 5000);
        key(FIRE);
        waitCode("CupMenu", 100, 5000);
        assertEquals(0, getInt(game(), "mode"));

        key(RSK);
        waitCode("CupMenu", 14, 5000);
        set(game(), "mode", (byte) 1);
        key(FIRE);
        waitCode("RaceScene", 3, 20000);
    }
}
