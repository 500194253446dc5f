package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * SMS purchases (job 14): the billing stand-in answers unpaid, so the game stays behind its
 * checks. The tests share one game and run in name order, each going on from the screen the one
 * before left. Where a paid answer is needed, the test plays the billing service
 * (onSmsResult(..., true)).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmsTest {
    @BeforeClass
    public static void startGame() {
        startToMenu();
        Object options = get(game(), "options");
        set(options, "firstRun", false);
        set(options, "progressFlag", (byte) -1);
    }

    private static int selected() {
        return getInt(screen(), "selectedIndex");
    }

    private static boolean shown(String panel) {
        return ((Boolean) get(call(screen(), "findWidget", panel), "selected")).booleanValue();
    }

    private static int gold() {
        return getInt(game(), "options.gold");
    }

    private static void cupZeroCleared(int times) {
        ((int[][]) get(game(), "options.cupResults"))[0][0] = times;
    }

    /** The billing service's answer to the SMS the screen waits for. */
    private static void paidAnswer() {
        set(screen(), "smsStep", (byte) 2);
        call(screen(), "onSmsResult", "1060000000", "", "", true);
    }

    /** Items in the current list: right presses until the cursor comes round again. */
    private static int itemCount() {
        int start = selected();
        int n = 0;
        do {
            key(RIGHT);
            n++;
        } while (selected() != start && n < 10);
        return n;
    }

    private static void toFreeRaceReady() {
        choose(0); // title: start
        choose(1); // main menu: free race
        choose(0); // area 1
        key(FIRE); // track
        assertEquals(14, code());
    }

    @Test
    public void aUnpaidActivationLeavesModeZeroAndGivesNothing() {
        cupZeroCleared(1); // after the first cup, racing needs the activation
        toFreeRaceReady();
        int gold = gold();
        byte sent = ((byte[]) get(game(), "settings"))[0];
        choose(0); // start
        assertEquals(100, code()); // activation page instead of the race
        key(LSK); // buy
        assertEquals(4, getInt(screen(), "smsStep"));
        assertEquals(0, getInt(game(), "mode"));
        assertEquals(gold, gold());
        assertEquals(sent, ((byte[]) get(game(), "settings"))[0]);
        key(LSK);
        assertEquals(14, code());
        assertEquals(8, state());
        // nothing is left waiting for an SMS: hiding the game still pauses it
        call(get(type("GameCanvas"), "instance"), "hideNotify");
        assertEquals(2, state());
        key(RSK);
        assertEquals(8, state());
    }

    @Test
    public void bPurchaseItemsStayHiddenWithoutActivation() {
        assertEquals(14, code());
        assertEquals(4, itemCount()); // ready: no SMS shop item
        keys(RSK, RSK, RSK); // track, area, main menu
        assertEquals(1, code());
        assertEquals(5, itemCount()); // main menu: no SMS shop item
        key(RSK);
        key(FIRE); // back to the title
        assertEquals(0, code());
        assertEquals(6, itemCount()); // title: no online items
        choose(1);
        assertEquals(2, code()); // the second item is settings, not the online challenge
        key(RSK);
        assertEquals(0, code());
    }

    @Test
    public void cPaidAnswersRewardAtTheTargetCountOnly() {
        toFreeRaceReady();
        choose(0);
        assertEquals(100, code());
        int gold = gold();
        key(LSK); // the stand-in answers unpaid; the service's paid answers follow
        paidAnswer();
        assertEquals(0, getInt(game(), "mode")); // 1 of 2 SMS
        assertEquals(gold, gold());
        key(LSK);
        assertEquals(100, code());
        key(LSK);
        paidAnswer();
        assertEquals(1, getInt(game(), "mode")); // 2 of 2: activated
        assertEquals(gold + 500000, gold());
        key(LSK);
        assertEquals(14, code());
        key(FIRE); // the "you got" prompt
        // activated: the SMS shop is on the ready screen; its first row is 100000 gold
        choose(4);
        assertEquals(101, code());
        gold = gold();
        key(LSK);
        key(LSK);
        assertEquals(gold, gold()); // unpaid: no gold, and nothing left waiting
        assertFalse(shown("sms"));
        assertEquals(101, code());
        key(LSK);
        paidAnswer();
        assertEquals(gold + 100000, gold());
        key(LSK);
        assertEquals(101, code());
        key(LSK); // the "done" prompt
        // the second row, the discount card, takes 2 SMS
        key(RIGHT);
        key(LSK);
        paidAnswer();
        key(LSK);
        assertFalse((Boolean) call(get(game(), "options"), "isPremium"));
        key(LSK);
        paidAnswer();
        assertTrue((Boolean) call(get(game(), "options"), "isPremium"));
        key(LSK);
        key(LSK); // the "done" prompt
        assertEquals(101, code());
    }

    @Test
    public void dShortOfGoldOffersTheGoldPageOnlyWhenActivated() {
        Object options = get(game(), "options");
        set(options, "level", 2);
        set(options, "gold", 0);
        ((int[][]) get(options, "cupResults"))[1][0] = 1; // cup 3 (fee 1500) is open
        key(RSK); // SMS shop -> ready
        assertEquals(14, code());
        keys(RSK, RSK, RSK); // free race, area, main menu
        assertEquals(1, code());
        choose(0); // cup race
        choose(0); // area 1
        set(game(), "mode", (byte) 0);
        choose(2); // cup 3: give up the current cup?
        key(FIRE); // yes: not enough gold
        key(FIRE);
        assertEquals(11, code()); // not activated: no gold page
        set(game(), "mode", (byte) 1);
        keys(FIRE, FIRE, FIRE);
        assertEquals(103, code());
        key(LSK);
        key(LSK);
        assertEquals(11, code()); // unpaid: back on the cups, no gold
        assertEquals(0, gold());
        keys(FIRE, FIRE, FIRE);
        assertEquals(103, code());
        key(LSK);
        paidAnswer();
        assertEquals(2000000, gold()); // the page's pack: 200 x 10000
        key(LSK);
        assertEquals(11, code());
    }

    @Test
    public void eNitroPromptOnlyWhenActivatedAndUnpaidGivesNoNitro() {
        set(game(), "mode", (byte) 0);
        cupZeroCleared(0); // the first cup races without activation
        key(RSK); // cups -> area
        assertEquals(5, code());
        choose(0); // area 1
        choose(0); // cup 1: give up the current cup?
        key(FIRE); // yes
        key(FIRE); // track
        key(FIRE); // ready: start
        waitScreen("RaceScene", 20000);
        final Object race = screen();
        waitFor(new Check() {
            public boolean done() {
                return getInt(race, "stateCode") == 1;
            }
        }, 20000);
        Object car = call(get(game(), "options"), "getCar");
        key(RSK);
        assertEquals(1, code()); // not activated: no nitro offer
        set(game(), "mode", (byte) 1);
        key(RSK);
        assertEquals(18, code());
        key(FIRE); // yes
        assertEquals(11, code());
        key(LSK);
        key(LSK);
        assertEquals(1, code());
        assertFalse((Boolean) get(car, "autoBoost"));
        key(RSK);
        key(FIRE);
        key(LSK);
        paidAnswer();
        assertTrue((Boolean) get(car, "autoBoost"));
        key(LSK);
        assertEquals(1, code());
        key(RSK);
        assertEquals(1, code()); // bought: no more offers
    }
}
