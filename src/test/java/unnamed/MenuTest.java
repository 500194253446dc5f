/*
 * Drives the title menu of the game running in the emulator, using key presses and fields reached
 * by name through Emulator. Each test begins with freshStartToMenu, so it starts with no saved
 * records on the title menu. stateCode tells which page is open, and a panel's selected flag tells
 * whether it is shown.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Job 3: the title menu (CupMenu state 0): start, settings, help, about, the more-games link. */
public class MenuTest {
    /**
     * Looks up a widget of the current screen by name with findWidget.
     */
    private static Object panel(String name) {
        return call(screen(), "findWidget", name);
    }

    private static boolean shown(String name) {
        return (Boolean) get(panel(name), "selected");
    }

    /**
     * Reads the text of row st + row in the config panel; rows 9 to 12 hold the shown values of
     * the four settings.
     */
    private static String configText(int row) {
        return (String) get(call(panel("config"), "getChild", "st" + row), "text");
    }

    @Test
    public void settingsChangedOnTheSettingsScreenAreKeptAcrossARestart() {
        freshStartToMenu();
        keys(DOWN, FIRE);
        assertEquals(2, getInt(screen(), "stateCode"));
        assertTrue(shown("config"));
        // rows 1-4: sound effects, vibration, graphics level, autosave
        keys(DOWN, RIGHT, DOWN, RIGHT, DOWN, RIGHT, DOWN, RIGHT);
        String[] shownBefore = {configText(9), configText(10), configText(11), configText(12)};
        int[] values = {getInt(game(), "soundFx"), getInt(game(), "vibrate"), getInt(game(), "graphicsLevel"), getInt(game(), "autoSave")};
        assertArrayEquals(new int[] {0, 1, 1, 1}, values);
        key(RSK);
        assertEquals(0, getInt(screen(), "stateCode"));

        // restart keeps the emulator's record stores but reloads the game's classes, so matching
        // values afterwards can only come from what the game saved.
        restart();
        waitState(5, 15000);
        key('0');
        waitScreen("CupMenu", 15000);
        keys(DOWN, FIRE);
        assertEquals(2, getInt(screen(), "stateCode"));
        assertArrayEquals(values, new int[] {getInt(game(), "soundFx"), getInt(game(), "vibrate"), getInt(game(), "graphicsLevel"), getInt(game(), "autoSave")});
        assertArrayEquals(shownBefore, new String[] {configText(9), configText(10), configText(11), configText(12)});
    }

    @Test
    public void helpAndAboutOpenFromTheTitleMenuAndRskReturnsToIt() {
        freshStartToMenu();
        // The third item from Start opens help as stateCode 3.
        keys(DOWN, DOWN, FIRE);
        assertEquals(3, getInt(screen(), "stateCode"));
        assertTrue(shown("help"));
        assertFalse("help text, not the about page", (Boolean) get(call(panel("help"), "getChild", "st2"), "selected"));
        key(RSK);
        assertEquals(0, getInt(screen(), "stateCode"));
        assertFalse(shown("help"));
        assertTrue(shown("cover"));
        // After returning, the cursor is still on help, so one more DOWN reaches about, which is
        // stateCode 4 and shows st2 in the same help panel.
        keys(DOWN, FIRE);
        assertEquals(4, getInt(screen(), "stateCode"));
        assertTrue(shown("help"));
        assertTrue("about page", (Boolean) get(call(panel("help"), "getChild", "st2"), "selected"));
        key(RSK);
        assertEquals(0, getInt(screen(), "stateCode"));
        assertTrue(shown("cover"));
    }

    @Test
    public void moreGamesAsksThePhoneToOpenTheLinkAndClosesTheGame() {
        final Vector<String> messages = new Vector<String>();
        // The listener is added before the game starts, so the emulator's message about the link
        // request cannot be missed.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                messages.add(text);
            }
        });
        freshStartToMenu();
        String link = (String) call(type("BaseScreen"), "getToken");
        // The fifth item is the more-games link; the game must stop running, and the message must
        // name the token from BaseScreen.getToken as the link.
        keys(DOWN, DOWN, DOWN, DOWN, FIRE);
        waitFor(new Check() {
            public boolean done() {
                return !running();
            }
        }, 5000);
        waitFor(new Check() {
            public boolean done() {
                return !messages.isEmpty();
            }
        }, 3000);
        assertTrue(messages.toString(), messages.contains("MIDlet requests that the device handle the following URL: " + link));
    }

    @Test
    public void startOnAFirstRunOpensTheTutorialRace() {
        freshStartToMenu();
        // On a fresh record store firstRun is true, so Start leads to the RaceStage screen instead
        // of the main menu.
        assertTrue((Boolean) get(game(), "options.firstRun"));
        key(FIRE);
        waitScreen("RaceStage", 15000);
    }

    @Test
    public void startForAPlayerPastTheFirstRunOpensTheMainMenu() {
        freshStartToMenu();
        set(get(game(), "options"), "firstRun", false);
        key(FIRE);
        assertEquals(1, getInt(screen(), "stateCode"));
        assertTrue(shown("gameMenu"));
        assertFalse(shown("cover"));
    }
}
