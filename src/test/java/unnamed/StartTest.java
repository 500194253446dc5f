package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsThroughSplashLogoAndCautionToTheTitleMenu() {
        start();
        waitState(3, 5000);
        waitState(7, 5000);
        waitState(5, 5000);
        key('0');
        waitScreen("CupMenu", 15000);
        assertEquals(0, getInt(screen(), "stateCode"));
    }
}
