package unnamed;

import static org.junit.Assert.*;
import static unnamed.CupRoute.*;
import static unnamed.Emulator.*;

import org.junit.Test;

public class CupRulesTest {
    private static int selected() {
        return getInt(screen(), "selectedIndex");
    }

    /**
     * The cup screen's entry rules on area 0 (cup i at place i): a cup whose prerequisite cup is
     * not cleared or whose level is not reached stays shut; the entry fee is refused when gold is
     * short and taken when it is not; taking another cup abandons the one in progress.
     */
    @Test
    public void cupEntryKeepsLocksRefusesShortGoldAndAbandonsTheCupInProgress() {
        startToMenu();
        Object opt = afterTutorial();
        short[][] area = ((short[][][]) get(game(), "areaData"))[0];
        set(opt, "level", 2);
        set(opt, "gold", area[2][8] * 100 - 1);
        toCupScreen();
        keys(RIGHT, RIGHT);
        assertEquals(2, selected());

        key(FIRE); // cup 2 needs cup 1 cleared
        assertTrue(prompting());
        key(FIRE);
        assertEquals(1, selected()); // taken to the cup to win first
        assertEquals(-1, getInt(opt, "currentCup"));

        ((int[][]) get(opt, "cupResults"))[1][0] = 1;
        key(RIGHT);
        keys(FIRE, FIRE); // entry fee prompt, yes: too little gold
        assertEquals(11, getInt(screen(), "stateCode"));
        assertTrue(prompting());
        assertEquals(-1, getInt(opt, "currentCup"));
        assertEquals(area[2][8] * 100 - 1, getInt(opt, "gold"));
        key(FIRE);

        key(RIGHT); // cup 3 needs level 3
        assertEquals(3, selected());
        key(FIRE);
        assertTrue(prompting());
        key(FIRE);
        assertEquals(-1, getInt(opt, "currentCup"));

        key(LEFT);
        set(opt, "gold", area[2][8] * 100 + 500);
        takeCup();
        assertEquals(area[2][0], getInt(opt, "currentCup"));
        assertEquals(0, getInt(opt, "cupRound"));
        assertEquals(500, getInt(opt, "gold"));
        assertEquals(area[2][1] * 100, getInt(opt, "cash"));
        assertEquals(area[2][6], getInt(opt, "rank"));

        key(RSK);
        waitCode("CupMenu", 11, 5000);
        keys(LEFT, LEFT);
        assertEquals(0, selected());
        takeCup(); // abandon cup 2 for cup 0 (no fee)
        assertEquals(0, getInt(opt, "currentCup"));
        assertEquals(0, getInt(opt, "cupRound"));
        assertEquals(area[0][1] * 100, getInt(opt, "cash"));
    }
}
