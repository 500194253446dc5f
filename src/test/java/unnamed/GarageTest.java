package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 10, the garage: my cars (choosing the car to race), the parts list and selling, fitting an
 * upgrade; then the rules they rest on. The profile is set through its fields; every path runs
 * through the hub's own screens with key presses and each test ends back on the main menu.
 */
public class GarageTest {
    @BeforeClass
    public static void toMainMenu() {
        startToMenu();
        Object o = profile();
        set(o, "firstRun", false);
        set(o, "progressFlag", (byte) -1);
        key(FIRE);
        assertEquals(1, hubState());
    }

    /** A test that failed half way may have left a page open: back out to the main menu. */
    @Before
    public void backToMainMenu() {
        for (int i = 0; i < 10 && hubState() != 1; i++) {
            key(RSK);
        }
    }

    @Test
    public void myCarsFromTheReadyScreenChoosesTheCarToRace() {
        Object o = profile();
        ((int[][]) get(o, "cupResults"))[0][0] = 1; // cup 0 won: the free race is open
        call(o, "addCar", 1);
        set(o, "currentCar", (byte) 0);
        pick(1); // free race
        key(FIRE);
        assertEquals(5, hubState());
        key(FIRE);
        assertEquals(13, hubState());
        key(FIRE);
        assertEquals(14, hubState());
        pick(1); // change car
        key(FIRE);
        assertEquals(8, hubState());
        key(RIGHT);
        assertEquals(1, getInt(screen(), "selectedIndex"));
        assertFalse((Boolean) get(child("garage", "st21"), "selected"));
        key(FIRE);
        assertEquals(1, getInt(o, "currentCar"));
        assertTrue((Boolean) get(child("garage", "st21"), "selected"));
        keys(RSK, RSK, RSK, RSK); // garage -> ready -> free -> area -> main menu
        assertEquals(1, hubState());
        set(o, "currentCar", (byte) 0);
    }

    @Test
    public void partsListSellsAPartForAThirdOfItsPrice() {
        Object o = profile();
        emptyInventory();
        call(o, "addItem", (short) 30); // engine grade 5 of car 1, price 170 (x100)
        set(o, "gold", 0);
        openGarageMenu(1); // parts
        assertEquals(9, hubState());
        key(LSK);
        assertEquals(text(136, text(33)), prompt());
        key(LSK);
        assertEquals(170 * 100 / 3, getInt(o, "gold"));
        assertEquals(0, getInt(o, "itemCount"));
        keys(RSK, RSK);
        assertEquals(1, hubState());
    }

    @Test
    public void upgradeFitsAPartAndPutsTheOldOneBackInTheInventory() {
        Object o = profile();
        emptyInventory();
        call(o, "addItem", (short) 7); // engine grade 3 of car 0
        Object car = call(o, "getCar", 0);
        assertEquals(5, getInt(car, "frontRow"));
        openGarageMenu(2); // upgrade: pick the car, then the part type
        assertEquals(8, hubState());
        key(FIRE);
        assertEquals(10, hubState());
        key(RIGHT); // engine
        key(FIRE);
        key(RIGHT); // past the fitted engine to the one held
        key(FIRE); // the 3 s fitting bar runs
        waitFor(new Check() {
            public boolean done() {
                return prompt() != null;
            }
        }, 6000);
        assertEquals(text(247), prompt());
        key(FIRE);
        assertEquals(7, getInt(car, "frontRow"));
        assertEquals(1, getInt(o, "itemCount"));
        assertEquals(5, ((Number) call(o, "getItemData", 0, 0)).intValue());
        keys(RSK, RSK, RSK, RSK); // part list -> types -> car -> garage menu -> main menu
        assertEquals(1, hubState());
    }

    // Rules and error paths

    @Test
    public void theFittedPartIsNotFittedAgain() {
        Object o = profile();
        emptyInventory();
        call(o, "addItem", (short) 16); // brakes grade 2 of car 0
        Object car = call(o, "getCar", 0);
        short brakes = ((Number) get(car, "rearRow")).shortValue();
        openGarageMenu(2);
        key(FIRE);
        keys(RIGHT, RIGHT, RIGHT); // brakes
        key(FIRE);
        assertEquals(brakes, ((short[]) get(screen(), "slotIds"))[0]); // the fitted brakes head the list
        key(FIRE);
        assertEquals(text(257), prompt());
        key(FIRE);
        assertEquals(brakes, ((Number) get(car, "rearRow")).shortValue());
        assertEquals(1, getInt(o, "itemCount"));
        keys(RSK, RSK, RSK, RSK);
        assertEquals(1, hubState());
    }

    @Test
    public void fittingAPaintUsesItUp() {
        Object o = profile();
        emptyInventory();
        call(o, "addItem", (short) 3); // paint of car 0
        Object car = call(o, "getCar", 0);
        openGarageMenu(2);
        key(FIRE);
        key(FIRE); // paint
        key(FIRE);
        waitFor(new Check() {
            public boolean done() {
                return prompt() != null;
            }
        }, 6000);
        key(FIRE);
        assertEquals(3, getInt(car, "gripRow"));
        assertEquals(0, getInt(o, "itemCount"));
        keys(RSK, RSK, RSK, RSK);
        assertEquals(1, hubState());
    }

    @Test
    public void partsListMovesUpAndLeftWithFewerThanFiveParts() {
        Object o = profile();
        emptyInventory();
        call(o, "addItem", (short) 2);
        call(o, "addItem", (short) 6);
        openGarageMenu(1);
        key(UP);
        assertEquals(0, getInt(screen(), "selectedIndex"));
        key(RIGHT);
        key(LEFT);
        assertEquals(0, getInt(screen(), "selectedIndex"));
        emptyInventory();
        key(LEFT);
        key(RSK); // the game still answers
        assertEquals(7, hubState());
        key(RSK);
        assertEquals(1, hubState());
    }

    // helpers

    static Object profile() {
        return get(game(), "options");
    }

    static int hubState() {
        return getInt(screen(), "stateCode");
    }

    /** From the main menu, opens the garage menu and then its entry (0 my cars, 1 parts, 2 upgrade). */
    static void openGarageMenu(int entry) {
        assertEquals(1, hubState());
        pick(2);
        key(FIRE);
        assertEquals(7, hubState());
        pick(entry);
        key(FIRE);
    }

    /** Moves the cursor of a menu page right until it stands on the entry. */
    static void pick(int entry) {
        for (int i = 0; i < 8 && getInt(screen(), "selectedIndex") != entry; i++) {
            key(RIGHT);
        }
        assertEquals(entry, getInt(screen(), "selectedIndex"));
    }

    static void emptyInventory() {
        Object o = profile();
        while (getInt(o, "itemCount") > 0) {
            call(o, "removeItem", 0);
        }
    }

    static Object child(String panel, String name) {
        return call(call(screen(), "findWidget", panel), "getChild", name);
    }

    /** The text of the message box, or null when it is not shown. */
    static String prompt() {
        Object mb = call(screen(), "findWidget", "mb");
        return (Boolean) get(mb, "selected") ? (String) get(child("mb", "ta0"), "text") : null;
    }

    /** Text id of chs.cwa, with its first %s replaced as Strings.formatString does. */
    static String text(int id, String... arg) {
        String s = (String) call(type("Strings"), "getString", id);
        return arg.length == 0 ? s : s.replaceFirst("%s", arg[0]);
    }
}
