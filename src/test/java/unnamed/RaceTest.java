/*
 * Drives a cup race end to end through the emulator: driving controls, camera views, laps and the
 * finish, then the pause menu. The two tests share one game through the static started flag. The
 * first startRace call walks from the title through the tutorial and cup selection; later calls
 * begin from the track screen (CupMenu state 12). Each test ends by waiting for CupMenu state 12,
 * so either test can run first and still leave the game where the next startRace expects it.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.CupRoute.*;
import static unnamed.Emulator.*;

import org.junit.Test;

public class RaceTest {
    /**
     * Set by the first startRace call and never reset, so the menu walk happens once per test run.
     */
    private static boolean started;

    /** Starts a cup race: the first time from the title menu, then from the track screen the last race left. */
    private static Object startRace() {
        if (!started) {
            started = true;
            startToMenu();
            afterTutorial();
            toCupScreen();
            takeCup();
        }
        waitCode("CupMenu", 12, 20000);
        key(FIRE);
        // Only when cupRound is 0, an extra CupMenu state 14 appears and needs its own FIRE.
        if (getInt(options(), "cupRound") == 0) {
            waitCode("CupMenu", 14, 5000);
            key(FIRE);
        }
        // State 3 is the countdown; the driving test checks that the car is still held in place
        // here.
        waitCode("RaceScene", 3, 20000);
        return screen();
    }

    /**
     * Reads any numeric field as a float, whether it is stored as a float, short or int.
     */
    static float f(Object o, String field) {
        return ((Number) get(o, field)).floatValue();
    }

    /** Job 6: countdown, steering, nitro, brake, reset to the track, camera views, laps, finish. */
    @Test
    public void drivingThroughCountdownSteerNitroBrakeResetCamerasAndLapsToTheFinish() {
        Object race = startRace();
        Object car = get(race, "playerCar");
        assertEquals(0f, f(car, "speed"), 0f); // held on the grid during the countdown
        waitRacing();
        sleep(500);
        assertTrue(f(car, "speed") > 0);

        press(LEFT);
        sleep(300);
        assertTrue(f(car, "steerAngle") < 0);
        release(LEFT);
        press(RIGHT);
        sleep(600);
        assertTrue(f(car, "steerAngle") > 0);
        release(RIGHT);
        sleep(800);
        assertEquals(1, getInt(car, "driveState")); // the full-lock turn's sideways impulse is over

        // UP is only expected to start the boost once boostLevel has reached at least 100.
        float boost = f(car, "boostLevel");
        assertTrue(boost >= 100);
        press(UP);
        sleep(300);
        assertEquals(2, getInt(car, "driveState")); // boost
        assertTrue((Boolean) get(car, "brakingActive")); // the nitro burn (named so in CarModel2)
        release(UP);
        assertTrue(f(car, "boostLevel") < boost);

        // The pause lets the speed build up again after the boost, so the drop caused by braking
        // can be measured.
        sleep(1500);
        float speed = f(car, "speed");
        press(DOWN);
        sleep(300);
        assertEquals(3, getInt(car, "driveState"));
        assertTrue(f(car, "speed") < speed);
        release(DOWN);
        sleep(1000);
        speed = f(car, "speed");
        press(FIRE);
        sleep(300);
        assertEquals(4, getInt(car, "driveState")); // handbrake
        assertTrue(f(car, "speed") < speed);
        release(FIRE);

        // Moving the car 200 units along x takes it off the road; key '0' puts it back near its
        // slot and starts respawnTimer.
        Object position = get(car, "actor.position");
        set(position, "x", f(position, "x") + 200f); // off the road
        assertFalse((Boolean) call(get(car, "slot"), "isNear", position));
        key('0');
        assertTrue((Boolean) call(get(car, "slot"), "isNear", get(car, "actor.position")));
        assertTrue(getInt(car, "respawnTimer") > 0);

        // Key '7' cycles sceneType 0 → 1 → 2 → 0, and the drive widget is selected while sceneType
        // is 2.
        Object camera = get(race, "chaseCamera");
        key('7');
        assertEquals(1, getInt(camera, "sceneType"));
        key('7');
        assertEquals(2, getInt(camera, "sceneType"));
        assertTrue((Boolean) get(call(race, "findWidget", "drive"), "selected")); // in-car view
        key('7');
        assertEquals(0, getInt(camera, "sceneType"));

        // Progress one cell short of a full lap, so the next step crosses the line and lapIndex
        // becomes 1.
        int lap = getInt(race, "track.lapLength");
        set(car, "progress", (short) (lap - 1));
        waitFor(new Check() {
            public boolean done() {
                return getInt(screen(), "lapIndex") == 1;
            }
        }, 8000);
        assertTrue(((int[]) get(race, "lapTimes"))[0] > 0);

        // The argument is one less than the place reached: 0 gives 1st here, and in RaceRulesTest
        // 2 gives 3rd.
        finishIn(race, 0);
        waitCode("RaceScene", 2, 10000);
        assertEquals(1, getInt(race, "playerPosition"));
        waitCode("RaceScene", 4, 10000); // results list
        key(FIRE);
        waitCode("CupMenu", 12, 20000);
    }

    /**
     * True when the named widget group is currently selected, that is, shown.
     */
    private static boolean shown(Object race, String group) {
        return (Boolean) get(call(race, "findWidget", group), "selected");
    }

    /** Job 7: the race pause menu: resume, restart, help, music volume, quit to the hub. */
    @Test
    public void pauseMenuResumesRestartsShowsHelpSetsTheVolumeAndQuits() {
        Object race = startRace();
        waitRacing();
        sleep(1000);
        key(LSK);
        assertEquals(9, getInt(race, "stateCode"));
        assertTrue(shown(race, "pause"));
        int time = getInt(race, "elapsedTime");
        sleep(500);
        // The elapsed time stays the same over 500 ms, which shows the pause stops the race clock.
        assertEquals(time, getInt(race, "elapsedTime")); // the race stands still
        key(FIRE); // resume
        assertEquals(1, getInt(race, "stateCode"));
        assertFalse(shown(race, "pause"));

        // The second pause entry asks for confirmation; after it, state 3 and elapsedTime 0 show
        // the race has restarted.
        key(LSK);
        key(DOWN);
        key(FIRE);
        assertTrue(prompting()); // restart?
        key(FIRE);
        waitCode("RaceScene", 3, 2000); // the countdown again
        assertEquals(0, getInt(race, "elapsedTime"));

        waitRacing();
        key(LSK);
        keys(DOWN, DOWN, FIRE);
        assertEquals(13, getInt(race, "stateCode"));
        assertTrue(shown(race, "help"));
        key(RSK);
        assertEquals(9, getInt(race, "stateCode"));
        keys(DOWN, FIRE);
        assertEquals(14, getInt(race, "stateCode"));
        int volume = getInt(game(), "volume");
        key(RIGHT);
        // The volume wraps through four levels, so from level 3 RIGHT gives 0.
        assertEquals((volume + 1) % 4, getInt(game(), "volume"));
        key(RSK);
        waitCode("RaceScene", 9, 10000); // the game thread may still be restarting the music

        // Quitting must return to the hub without moving the cup on, so the round is recorded
        // before quitting.
        int round = getInt(options(), "cupRound");
        keys(DOWN, FIRE);
        assertTrue(prompting()); // quit?
        key(FIRE);
        assertEquals(10, getInt(race, "stateCode"));
        waitCode("CupMenu", 12, 10000);
        assertEquals(round, getInt(options(), "cupRound"));
    }
}
