/*
 * Tests the game's start and exit flow by driving it through the shared Emulator helpers. Each
 * test sends keys, waits on state codes or screen classes, and reads fields by name. Most tests
 * begin from freshStartToMenu, so each one starts at the title menu with the game's current
 * screen.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.Test;

/** Jobs 1 and 2: the start chain with the intro demo; pause on hide, resume, exit with confirmation. */
public class StartTest {
    @Test
    public void startsThroughSplashLogoAndCautionToTheTitleMenu() {
        clearStores();
        restart();
        // The start chain must reach states 3, 7 and 5 in this order, with five seconds allowed
        // for each; key 0 then leaves the last one.
        waitState(3, 5000);
        waitState(7, 5000);
        waitState(5, 5000);
        key('0');
        waitScreen("CupMenu", 15000);
        assertEquals(0, getInt(screen(), "stateCode"));
    }

    @Test
    public void introDemoPlaysWhenTurnedOnAndKey0SkipsItToTheTitleMenu() {
        freshStartToMenu();
        // Precondition: the settings saved with the intro row on.
        set(game(), "skipIntro", (byte) 1);
        assertTrue((Boolean) call(game(), "saveSettings"));
        restart();
        waitState(5, 15000);
        key('0');
        waitScreen("MenuScreen", 15000);
        // After 1.5 s the demo must still be showing, so the first key 0 opened it rather than
        // skipping it; the second key 0 skips it.
        sleep(1500);
        assertEquals("the demo still runs", "MenuScreen", screen().getClass().getSimpleName());
        key('0');
        waitScreen("CupMenu", 3000);
        assertEquals(0, getInt(screen(), "stateCode"));
    }

    @Test
    public void hidingTheScreenPausesTheGameAndRskResumesIt() {
        freshStartToMenu();
        call(call(type("GameCanvas"), "getInstance"), "hideNotify");
        assertEquals(2, state());
        key(DOWN);
        // DOWN is sent both while paused and after RSK resumes. The index stays 0 the first time
        // and moves to 1 the second, so only the pause blocked input.
        assertEquals("no menu input while paused", 0, getInt(screen(), "selectedIndex"));
        key(RSK);
        assertEquals(8, state());
        key(DOWN);
        assertEquals(1, getInt(screen(), "selectedIndex"));
    }

    @Test
    public void exitAsksFirstRskStaysAndLskQuits() {
        freshStartToMenu();
        key(UP);
        key(FIRE);
        assertEquals(4, state());
        // RSK on the exit prompt (state 4) goes back to the title menu; FIRE then reopens the
        // prompt, and LSK makes running() turn false.
        key(RSK);
        assertEquals(8, state());
        assertEquals(0, getInt(screen(), "stateCode"));
        key(FIRE);
        assertEquals(4, state());
        key(LSK);
        waitFor(new Check() {
            public boolean done() {
                return !running();
            }
        }, 5000);
    }

    @Test
    public void rskOnTheExitPromptStillResumesAfterAPauseThere() {
        freshStartToMenu();
        key(UP);
        key(FIRE);
        assertEquals(4, state());
        call(call(type("GameCanvas"), "getInstance"), "hideNotify");
        // After a pause on the prompt, the first RSK only resumes and state 4 stays; the second
        // RSK dismisses the prompt.
        key(RSK);
        assertEquals(4, state());
        key(RSK);
        assertEquals(8, state());
    }
}
