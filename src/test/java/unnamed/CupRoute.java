package unnamed;

import static unnamed.Emulator.*;

/**
 * Test helper for the cup route of the hub (CupMenu states 0 cover, 1 main menu, 5 area, 11 cup,
 * 12 track, 14 ready) and the race it starts (RaceScene), driven with key presses.
 */
final class CupRoute {
    private CupRoute() {
    }

    /**
     * Sets the profile up as after the first-run tutorial and the gifts of CupMenu state 20
     * (car 1, parts 28, 33 and 38), so the cover's start leads to the main menu. Trophies
     * (UnlockManager, their own job) are paused, so the gold counts only what these jobs pay.
     */
    static Object afterTutorial() {
        Object opt = options();
        call(opt, "addCar", 1);
        call(opt, "addItem", (short) 28);
        call(opt, "addItem", (short) 33);
        call(opt, "addItem", (short) 38);
        set(opt, "firstRun", false);
        set(opt, "isLocked", true);
        return opt;
    }

    static boolean prompting() {
        return (Boolean) get(call(screen(), "findWidget", "mb"), "selected");
    }

    /** Confirms the message boxes the screen shows, one after the other. */
    static void dismissPrompts() {
        sleep(300);
        for (int i = 0; i < 5 && prompting(); i++) {
            key(FIRE);
            sleep(200);
        }
    }

    /** From the title menu: start, cup race, first area; ends on the cup screen (state 11). */
    static void toCupScreen() {
        key(FIRE);
        waitCode("CupMenu", 1, 5000);
        dismissPrompts();
        key(FIRE);
        waitCode("CupMenu", 5, 5000);
        key(FIRE);
        waitCode("CupMenu", 11, 5000);
    }

    /** On the cup screen with a cup chosen: takes it (entry fee prompt, yes) to the track screen. */
    static void takeCup() {
        key(FIRE);
        sleep(200);
        key(FIRE);
        waitCode("CupMenu", 12, 5000);
    }

    /** The race in its driving state (after the countdown). */
    static Object waitRacing() {
        waitCode("RaceScene", 1, 20000);
        return screen();
    }

    /** Starts the last stage of cup 0 from its track screen, as if the earlier ones were won. */
    static Object raceLastStage(Object options) {
        int stages = ((Object[]) ((Object[]) get(game(), "cupData"))[0]).length;
        set(options, "cupRound", (byte) (stages - 1));
        key(FIRE);
        return waitRacing();
    }

    /**
     * Shortens the race: the player's car is put one cell before the finish line with the given
     * number of opponents already past it, so it finishes in place ahead+1.
     */
    static void finishIn(Object race, int ahead) {
        int finish = getInt(race, "track.lapLength") * getInt(race, "lapCount");
        Object[] opponents = (Object[]) get(race, "opponents");
        for (int i = 0; i < opponents.length; i++) {
            set(opponents[i], "progress", (short) (i < ahead ? finish : 0));
        }
        set(get(race, "playerCar"), "progress", (short) (finish - 1));
    }

    /** The prize of a race by the rule: track reward, laps, level, place and field size. */
    static int expectedPrize(Object race, int place) {
        short[] track = ((short[][][]) get(game(), "trackData"))[getInt(race, "trackIndex")][getInt(race, "carVariant")];
        float[] level = {0.5f, 1.0f, 2.0f};
        float[] placeFactor = {1.0f, 0.8f, 0.6f, 0.4f, 0.2f, 0.1f};
        float[] field = {0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f};
        return (int) (track[4] * track[5] * getInt(race, "lapCount") * level[getInt(race, "gearIndex")]
                * placeFactor[place - 1] * field[getInt(race, "opponentCount")] / 100.0f);
    }

    /** A profile as read back from the record store. */
    static Object savedOptions() {
        try {
            Object saved = type("Options").getConstructor().newInstance();
            call(saved, "load");
            return saved;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
