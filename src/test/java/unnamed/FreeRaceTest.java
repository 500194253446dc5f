package unnamed;

import static org.junit.Assert.*;
import static unnamed.CupRoute.prompting;
import static unnamed.Emulator.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Free race from the main menu, for a player past the tutorial. Each test goes on from where the
 * one before left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FreeRaceTest {
    @Test
    public void a_freeRaceIsLockedUntilCupZeroIsCleared() {
        startToMenu();
        set(options(), "firstRun", false); // the tutorial and gifts are behind
        key(FIRE); // Start
        waitCode(1);
        for (int i = 0; i < 5 && prompting(); i++) {
            key(FIRE); // the main menu's first-visit notes
        }
        key(RIGHT);
        key(FIRE); // free race
        assertTrue(prompting());
        assertEquals(1, code());
        key(FIRE);
        assertFalse(prompting());
    }

    @Test
    public void b_lockedTrackAndUnpaidStartStayBehindTheirChecks() {
        ((int[][]) get(options(), "cupResults"))[0][0] = 1; // cup 0 cleared
        key(FIRE); // free race
        waitCode(5);
        key(FIRE); // area 0
        waitCode(13);
        short[][][] tracks = (short[][][]) get(game(), "trackData");
        assertFalse((Boolean) call(options(), "isUnlocked", (int) tracks[0][1][6]));
        keys(RIGHT, FIRE); // track 1 needs a cup not yet cleared
        assertTrue(prompting());
        assertEquals(13, code());
        keys(FIRE, LEFT, FIRE); // track 0
        waitCode(14);
        key(FIRE); // start, but the game is not activated (RaceGame.mode 0)
        waitCode(100);
        assertEquals(0, getInt(game(), "mode"));
        key(RSK);
        waitCode(14);
        key(RSK);
        waitCode(13);
        key(RSK);
        waitCode(5);
        key(RSK);
        waitCode(1);
    }

    @Test
    public void c_freeRaceRunsOnTheChosenTrackLapsAndOpponents() {
        key(FIRE); // free race
        waitCode(5);
        key(FIRE); // area 0
        waitCode(13);
        keys(DOWN, DOWN, DOWN, LEFT, LEFT); // laps 3 -> 1
        keys(DOWN, LEFT); // opponents 5 -> 4
        key(FIRE);
        waitCode(14);
        set(game(), "mode", (byte) 1); // activation bought, as the billing service would report
        int gold = getInt(options(), "gold");
        key(FIRE); // start
        waitScreen("RaceScene", 15000);
        Object race = screen();
        assertEquals(2, getInt(race, "raceType"));
        assertEquals(0, getInt(race, "trackIndex"));
        assertEquals(0, getInt(race, "carVariant"));
        assertEquals(1, getInt(race, "lapCount"));
        assertEquals(4, getInt(race, "opponentCount"));
        waitCode(1); // racing after the countdown
        set(get(race, "playerCar"), "progress", (short) (getInt(race, "track.lapLength") - 1));
        waitCode(2); // finished
        for (int i = 0; i < 20 && screen() == race; i++) {
            key(FIRE); // through the results
            sleep(300);
        }
        waitScreen("CupMenu", 15000);
        waitCode(1); // back on the main menu
        assertTrue(getInt(options(), "gold") > gold);
    }

    @Test
    public void d_anotherAreaResetsTheSetUpAndTheSameAreaKeepsIt() {
        key(RIGHT);
        key(FIRE); // free race
        waitCode(5);
        key(FIRE); // area 0
        waitCode(13);
        keys(RIGHT, RIGHT, DOWN, DOWN, DOWN, LEFT, LEFT); // track 2, laps 1
        key(RSK);
        waitCode(5);
        key(FIRE); // area 0 again: the set-up stays
        waitCode(13);
        assertEquals(2, getInt(screen(), "carId"));
        assertEquals(1, getInt(screen(), "damperB"));
        key(RSK);
        waitCode(5);
        keys(RIGHT, FIRE); // area 1: the default set-up
        waitCode(13);
        assertEquals(1, getInt(screen(), "mode"));
        assertEquals(0, getInt(screen(), "carId"));
        assertEquals(3, getInt(screen(), "damperB"));
        assertEquals(5, getInt(screen(), "initialGrip"));
    }
}
