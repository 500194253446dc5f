package unnamed;

import static org.junit.Assert.*;
import static unnamed.CupRoute.*;
import static unnamed.Emulator.*;
import static unnamed.RaceTest.f;

import org.junit.Test;

public class CupDriveTest {
    /** Heading angle a of (sin a, 0, cos a), in degrees. */
    private static float angle(float x, float z) {
        return (float) Math.toDegrees(Math.atan2(x, z));
    }

    /**
     * Drives the player's car to the finish with keys alone, as a player does: 4 or 6 while the
     * car points off the lane point ahead, 2 on a straight with a full nitro.
     */
    private static void drive(Object car) {
        int held = 0;
        boolean nitro = false;
        while (code() == 1) {
            Object ahead = get(car, "slot.next");
            float x = f(car, "actor.position.x");
            float z = f(car, "actor.position.z");
            if (Math.hypot(f(ahead, "target.x") - x, f(ahead, "target.z") - z) < 80) {
                ahead = get(ahead, "next");
            }
            float off = angle(f(car, "actor.direction.x"), f(car, "actor.direction.z"))
                    - angle(f(ahead, "target.x") - x, f(ahead, "target.z") - z);
            off = (off + 540) % 360 - 180;
            int steer = off > 4 ? '6' : off < -4 ? '4' : 0;
            if (steer != held) {
                if (held != 0) {
                    release(held);
                }
                if (steer != 0) {
                    press(steer);
                }
                held = steer;
            }
            if (nitro) {
                release('2');
                nitro = false;
            } else if (getInt(ahead, "type") <= 6 && getInt(ahead, "next.type") <= 6 && f(car, "boostLevel") >= 100) {
                press('2');
                nitro = true;
            }
            sleep(15);
        }
        if (held != 0) {
            release(held);
        }
    }

    /**
     * Cup 0 is won by play: on Easy, the first stage of cup 0 driven with the starting car by key presses ends
     * in the top 3 and opens the next stage.
     */
    @Test
    public void cupZeroFirstStageDrivenOnEasyEndsInTheTopThree() {
        startToMenu();
        Object opt = afterTutorial();
        toCupScreen();
        takeCup();
        key(FIRE);
        waitCode("CupMenu", 14, 5000);
        key(FIRE);
        Object race = waitRacing();
        assertEquals(0, getInt(race, "gearIndex"));
        drive(get(race, "playerCar"));
        waitCode("RaceScene", 4, 30000);
        assertTrue(getInt(race, "playerPosition") <= 3);
        key(FIRE);
        waitCode("RaceScene", 5, 5000);
        sleep(1000);
        keys(FIRE, FIRE);
        waitCode("CupMenu", 12, 15000);
        assertEquals(1, getInt(opt, "cupRound"));
    }
}
