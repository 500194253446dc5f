package unnamed;

import static org.junit.Assert.*;
import static unnamed.CupRoute.*;
import static unnamed.Emulator.*;

import org.junit.Test;

public class CupPrizeTest {
    /**
     * Job 8: winning the last stage of a cup completes it, pays the cup prize, opens the prize
     * lottery and, when it was the last regular cup still open, the ending.
     */
    @Test
    public void winningTheLastCupStagePaysThePrizeRunsTheLotteryAndTheEnding() {
        startToMenu();
        Object opt = afterTutorial();
        // every regular cup but cup 0 already cleared, so clearing cup 0 finishes the game
        int[][] results = (int[][]) get(opt, "cupResults");
        for (short[][] area : (short[][][]) get(game(), "areaData")) {
            for (int i = 0; i < area.length - 1; i++) {
                if (area[i][0] != 0) {
                    results[area[i][0]][0] = 1;
                }
            }
        }
        toCupScreen();
        takeCup();
        int cash = getInt(opt, "cash");
        Object race = raceLastStage(opt);
        finishIn(race, 0);

        waitCode("RaceScene", 6, 25000); // cup prize
        assertArrayEquals(new int[] {1, 1, 0, 0}, results[0]);
        int gold = getInt(opt, "gold");
        int items = getInt(opt, "itemCount");
        waitCode("RaceScene", 8, 15000); // lottery
        assertEquals(cash, ((int[]) get(opt, "prizes"))[0]);
        int won = getInt(race, "wonItemId");
        if (won > 1000) {
            assertEquals(gold + cash + won * 10, getInt(opt, "gold"));
        } else {
            assertEquals(gold + cash, getInt(opt, "gold"));
            assertEquals(items + 1, getInt(opt, "itemCount"));
        }
        key(RIGHT);
        key(FIRE); // turns the card
        sleep(600);
        key(FIRE); // "获得…"
        assertTrue(prompting());
        key(FIRE);
        waitCode("RaceScene", 12, 5000); // ending
        sleep(10500);
        key('0');
        waitCode("CupMenu", 1, 15000);
        assertEquals(1, getInt(opt, "finished"));
        assertEquals(-1, getInt(opt, "currentCup"));
        assertEquals(1, getInt(savedOptions(), "finished"));
    }
}
