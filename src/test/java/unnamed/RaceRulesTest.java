package unnamed;

import static org.junit.Assert.*;
import static unnamed.CupRoute.*;
import static unnamed.Emulator.*;

import org.junit.Test;

public class RaceRulesTest {
    private static void setProgress(Object race, int player, int... opponents) {
        Object[] cars = (Object[]) get(race, "opponents");
        for (int i = 0; i < cars.length; i++) {
            set(cars[i], "progress", (short) opponents[i]);
        }
        set(get(race, "playerCar"), "progress", (short) player);
        sleep(200);
    }

    /**
     * Places follow the cells passed, a lap ends every lapLength cells and its time becomes the
     * track's best lap with the car; an opponent keeps the time it reached the finish; the prize
     * follows the place; a cup race placed out of the top 3 shows the hint panel and the stage is
     * raced again.
     */
    @Test
    public void placesLapsPrizeAndACupStageLostOutOfTheTopThree() {
        startToMenu();
        Object opt = afterTutorial();
        toCupScreen();
        takeCup();
        keys(FIRE, FIRE);
        Object race = waitRacing();

        setProgress(race, 10, 15, 14, 2, 2, 2);
        assertEquals(3, getInt(race, "playerPosition"));
        setProgress(race, 12, 2, 2, 2, 2, 2);
        assertEquals(1, getInt(race, "playerPosition"));

        final int lap = getInt(race, "track.lapLength");
        set(get(race, "playerCar"), "progress", (short) (lap - 1));
        waitFor(new Check() {
            public boolean done() {
                return getInt(screen(), "lapIndex") == 1;
            }
        }, 8000);
        int area = getInt(race, "trackIndex");
        int tracks = ((short[][][]) get(game(), "trackData"))[area].length;
        int record = getInt(race, "carVariant") + ((Boolean) call(get(race, "track"), "isReversed") ? tracks : 0);
        int[] best = ((int[][]) get(opt, "bestTimes"))[area];
        int lapTime = ((int[]) get(race, "lapTimes"))[0];
        assertTrue(lapTime > 0);
        assertEquals(lapTime, best[record]);
        assertEquals(getInt(race, "playerCar.modelId"), best[record + 2 * tracks]);

        // An opponent keeps the time at which it first reached the finish.
        final Object rival = ((Object[]) get(race, "opponents"))[0];
        final short finish = (short) (lap * getInt(race, "lapCount"));
        waitFor(new Check() {
            public boolean done() {
                set(rival, "progress", finish);
                sleep(100);
                return getInt(rival, "finishTime") != -1;
            }
        }, 8000);
        int reached = getInt(rival, "finishTime");
        for (int i = 0; i < 3; i++) {
            set(rival, "progress", finish);
            sleep(200);
        }
        assertEquals(reached, getInt(rival, "finishTime"));

        int gold = getInt(opt, "gold");
        finishIn(race, 2);
        waitCode("RaceScene", 4, 15000);
        assertEquals(3, getInt(race, "playerPosition"));
        int prize = getInt(race, "prizeMoney");
        assertEquals(expectedPrize(race, 3), prize);
        key(FIRE);
        waitCode("CupMenu", 12, 20000);
        assertEquals(gold + prize, getInt(opt, "gold"));
        assertEquals(1, getInt(opt, "cupRound"));
        assertEquals(3, getInt(opt, "bestPosition"));

        key(FIRE);
        race = waitRacing();
        short[] stage = ((short[][][]) get(game(), "cupData"))[0][1]; // the cup's second stage
        assertEquals(stage[0], getInt(race, "carVariant"));
        assertEquals(stage[3], getInt(race, "lapCount"));
        finishIn(race, 3);
        waitCode("RaceScene", 4, 15000);
        assertEquals(4, getInt(race, "playerPosition"));
        key(FIRE);
        waitCode("RaceScene", -1, 20000); // the hint panel
        key(FIRE);
        waitCode("CupMenu", 12, 20000);
        assertEquals(1, getInt(opt, "cupRound"));
        assertEquals(3, getInt(opt, "bestPosition"));
    }
}
