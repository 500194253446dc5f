package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Online items of the title menu (job 15) through the QQForum stand-in, which answers from the
 * records it holds. They need an activated game (mode 1): the test sets that state, as a paid
 * activation would. The tests share one game and run in name order, each starting on the title.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {
    @BeforeClass
    public static void startActivated() {
        startToMenu();
        Object options = get(game(), "options");
        set(options, "firstRun", false);
        set(options, "progressFlag", (byte) -1);
        set(game(), "mode", (byte) 1);
        choose(1); // settings; back shows the title again, now with the online items
        key(RSK);
        assertEquals(0, code());
    }

    private static Object widget(String panel, String... path) {
        Object w = call(screen(), "findWidget", panel);
        for (String name : path) {
            w = call(w, "getChild", name);
        }
        return w;
    }

    private static String text(Object element) {
        return (String) get(element, "text");
    }

    private static Object[] players() {
        return (Object[]) get(type("BaseScreen"), "playersInfo");
    }

    @Test
    public void aChallengeRaceAgainstAPlayerFromTheList() {
        choose(1); // online challenge
        assertEquals(22, code());
        key(LSK); // load the player list
        assertEquals(23, code());
        assertFalse((Boolean) get(widget("load"), "selected"));
        Object row = call(widget("info", "st7"), "getChild", 0);
        assertEquals(get(players()[0], "nickName"), text(call(row, "getChild", "st1")));
        key(LSK); // challenge the player
        assertEquals(14, code());
        choose(0); // ready: start
        waitScreen("RaceScene", 20000);
        final Object race = screen();
        assertEquals(3, getInt(race, "raceType"));
        waitFor(new Check() {
            public boolean done() {
                return getInt(race, "stateCode") == 1;
            }
        }, 20000);
        set(get(race, "playerCar"), "progress", (short) (getInt(race, "track.lapLength") * getInt(race, "lapCount")));
        waitFor(new Check() {
            public boolean done() {
                if (screen() == race) {
                    key(FIRE);
                }
                return state() == 8 && screen() != race;
            }
        }, 30000);
        assertEquals("CupMenu", screen().getClass().getSimpleName());
        assertEquals(23, code()); // back on the player list
        key(RSK);
        assertEquals(22, code());
        key(RSK);
        assertEquals(0, code());
    }

    @Test
    public void bRankingListsTheHeldRecordsAndOpensTheForum() {
        choose(3); // ranking
        assertEquals(24, code());
        sleep(300);
        Object first = call(widget("score", "st5"), "getChild", 0);
        assertTrue((Boolean) get(widget("score", "st5"), "selected"));
        assertEquals(get(players()[0], "nickName"), text(call(first, "getChild", "st2")));
        Object canvas = call(type("GameCanvas"), "getInstance");
        Object display = call(get(canvas, "midlet"), "getDisp");
        key(LSK); // forum: its page covers the game, which pauses
        final Object forum = call(display, "getCurrent");
        assertNotSame(canvas, forum);
        assertEquals(2, state());
        Object back = ((java.util.Vector<?>) call(forum, "getCommands")).elementAt(0);
        call(call(forum, "getCommandListener"), "commandAction", back, forum);
        final Object game = canvas, screens = display;
        waitFor(new Check() {
            public boolean done() {
                return call(screens, "getCurrent") == game;
            }
        }, 5000);
        key(RSK); // resume
        assertEquals(8, state());
        assertEquals(24, code());
        key(RSK);
        assertEquals(0, code());
    }
}
