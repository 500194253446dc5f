package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A new player's first steps, in the order the game takes them on a fresh profile: the tutorial
 * race from the title menu's Start, the first-run gifts it leads to, then the tutorial replayed
 * from the career page. Each test goes on from where the one before left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialTest {
    /** Waits for the tutorial's hint of that step to be on screen (RaceStage state -1). */
    private static void waitHint(final int step) {
        waitFor(new Check() {
            public boolean done() {
                return code() == -1 && getInt(screen(), "teachStep") == step;
            }
        }, 10000);
    }

    /** Shortens the race: the car is one cell short of the given progress. */
    private static void driveTo(int progress) {
        set(get(screen(), "playerCar"), "progress", (short) (progress - 1));
    }

    private static short[] items() {
        short[] all = (short[]) get(options(), "items");
        short[] held = new short[getInt(options(), "itemCount")];
        System.arraycopy(all, 0, held, 0, held.length);
        return held;
    }

    private static void dismissPrompts() {
        for (int i = 0; i < 5 && (Boolean) get(call(screen(), "findWidget", "mb"), "selected"); i++) {
            key(FIRE);
        }
    }

    /**
     * Plays the tutorial race from its countdown to the prize draw, with each hint's own key;
     * the race is shortened by moving the car's progress on to the next hint's cell.
     */
    private static void playToThePrizeDraw() {
        waitScreen("RaceStage", 10000);
        waitHint(0); // welcome, after the countdown
        key(FIRE);
        waitHint(1); // steer with 4/6
        key(LEFT);
        waitCode(1);
        driveTo(48);
        waitHint(2); // nitro with 2: the tank is filled for it
        assertEquals(100, ((Number) call(get(screen(), "playerCar"), "getBoostLevel")).intValue());
        key('2');
        waitCode(1);
        driveTo(80);
        waitHint(3); // views with 7: three presses, one per view
        key('7');
        waitHint(4);
        assertEquals(1, getInt(screen(), "chaseCamera.sceneType"));
        key('7');
        waitHint(5);
        key('7');
        waitCode(1);
        assertEquals(0, getInt(screen(), "chaseCamera.sceneType"));
        driveTo(83);
        waitHint(6); // now win the race
        key(FIRE);
        waitCode(1);
        driveTo(3 * getInt(screen(), "track.lapLength"));
        waitCode(8); // finished: the prize draw
    }

    /** Draws the prize, then reads the last two hints (7, 8), which leave the race. */
    private static void drawAndLeave() {
        key(FIRE);
        sleep(900);
        key(FIRE);
        waitHint(7);
        key(FIRE);
        waitHint(8);
        key(FIRE);
        waitScreen("CupMenu", 15000);
    }

    @Test
    public void a_firstRunStartPlaysTheTutorialRaceWithItsHints() {
        startToMenu();
        assertTrue((Boolean) get(options(), "firstRun"));
        key(FIRE); // Start
        playToThePrizeDraw();
        // the first run's prize is the part made for the player's car
        int car = getInt(call(options(), "getCar", 0), "carIndex");
        short prize = new short[] {0, 20, 42, 63, 83, 104, 125}[car];
        assertArrayEquals(new short[] {prize}, items());
        drawAndLeave();
        waitCode(20); // the gift screen
    }

    @Test
    public void b_firstRunGiftsLandInTheGarageAndInventory() {
        short prize = items()[0];
        waitFor(new Check() {
            public boolean done() {
                return getInt(options(), "carCount") == 2;
            }
        }, 5000);
        assertEquals(1, getInt(call(options(), "getCar", 1), "carIndex"));
        keys(FIRE, FIRE, FIRE, FIRE); // tools 28, 33, 38, then the question
        assertEquals(20, code());
        keys(RIGHT, FIRE); // "no": to the main menu
        waitCode(1);
        assertFalse((Boolean) get(options(), "firstRun"));
        assertEquals(0, getInt(options(), "currentCar"));
        // the tutorial's prize stays beside the gifts, and all of it is saved: a restart
        // neither replays the first-run tutorial nor gives the gifts again
        assertArrayEquals(new short[] {prize, 28, 33, 38}, items());
        Object saved;
        try {
            saved = type("Options").newInstance();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        call(saved, "load");
        assertFalse((Boolean) get(saved, "firstRun"));
        assertEquals(2, getInt(saved, "carCount"));
        assertEquals(4, getInt(saved, "itemCount"));
    }

    @Test
    public void c_careerPageReplaysTheTutorial() {
        dismissPrompts();
        key(RSK); // back to the title menu
        key(FIRE);
        waitCode(0);
        key(FIRE); // Start: no tutorial now, the main menu
        waitCode(1);
        dismissPrompts();
        keys(DOWN, DOWN); // career
        key(FIRE);
        waitCode(6);
        key(LEFT); // replay the tutorial
        key(FIRE);
        waitScreen("RaceStage", 10000);
        waitHint(0);
        key(FIRE);
        waitHint(1);
        key(LEFT);
        waitCode(1);
        key(LSK); // leave it: back to the career page
        waitScreen("CupMenu", 15000);
        waitCode(6);
    }

    @Test
    public void d_aReplayedTutorialWinsTheFixedPrizePart() {
        int held = getInt(options(), "itemCount");
        key(LEFT); // replay the tutorial
        key(FIRE);
        playToThePrizeDraw();
        assertEquals(held + 1, getInt(options(), "itemCount"));
        assertEquals(21, items()[held]);
        drawAndLeave();
        waitCode(6); // back on the career page
    }
}
