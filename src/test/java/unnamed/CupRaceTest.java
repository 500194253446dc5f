/*
 * Runs one cup stage from the title menu to the results with key presses and reflection. It checks
 * that the race took its settings from stage 0 of cupData, forces a first place with finishIn, and
 * steps back to the track screen. It then compares gold and cup progress in memory and in a copy
 * reread from the record store.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.CupRoute.*;
import static unnamed.Emulator.*;

import org.junit.Test;

public class CupRaceTest {
    /** Job 4: area, cup (entry), track, ready, race, results, prize; the cup progress is saved. */
    @Test
    public void cupRaceRunsFromTheAreaToTheResultsAndSavesTheCupProgress() {
        startToMenu();
        Object opt = afterTutorial();
        int gold = getInt(opt, "gold");
        toCupScreen();
        takeCup();
        assertEquals(0, getInt(opt, "currentCup"));
        assertEquals(0, getInt(opt, "cupRound"));
        key(FIRE);
        waitCode("CupMenu", 14, 5000);
        key(FIRE);
        Object race = waitRacing();
        assertEquals(1, getInt(race, "raceType"));
        assertEquals(0, getInt(race, "tier"));
        // Each stage row holds track, direction, level and laps. The race must carry its track,
        // level and laps as carVariant, gearIndex and lapCount.
        short[] stage = ((short[][][]) get(game(), "cupData"))[0][0]; // track, direction, level, laps
        assertEquals(stage[0], getInt(race, "carVariant"));
        assertEquals(stage[2], getInt(race, "gearIndex"));
        assertEquals(stage[3], getInt(race, "lapCount"));

        finishIn(race, 0);
        waitCode("RaceScene", 4, 15000);
        assertEquals(1, getInt(race, "playerPosition"));
        int prize = getInt(race, "prizeMoney");
        // expectedPrize recomputes the payout from the track reward, laps, level, place 1 and
        // field size.
        assertEquals(expectedPrize(race, 1), prize);
        key(FIRE);
        waitCode("RaceScene", 5, 5000);
        sleep(1000);
        key(FIRE);
        key(FIRE);
        waitCode("CupMenu", 12, 15000);

        assertEquals(gold + prize, getInt(opt, "gold"));
        assertEquals(1, getInt(opt, "cupRound"));
        assertEquals(1, getInt(opt, "bestPosition"));
        // savedOptions loads a fresh Options from the record store, so these checks show the
        // progress was written to storage.
        Object saved = savedOptions();
        assertEquals(0, getInt(saved, "currentCup"));
        assertEquals(1, getInt(saved, "cupRound"));
        assertEquals(gold + prize, getInt(saved, "gold"));
    }
}
