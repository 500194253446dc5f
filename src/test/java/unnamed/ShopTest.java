package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;
import static unnamed.GarageTest.child;
import static unnamed.GarageTest.emptyInventory;
import static unnamed.GarageTest.hubState;
import static unnamed.GarageTest.pick;
import static unnamed.GarageTest.profile;
import static unnamed.GarageTest.prompt;
import static unnamed.GarageTest.text;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 11, the shop: the car dealer, the parts shop and the pack contents, bought with gold; then
 * the refusals (too little gold, a full garage or inventory, a car above the tiers owned). The
 * trophies are all marked won first, so that none pays gold in between.
 */
public class ShopTest {
    @BeforeClass
    public static void toMainMenu() {
        GarageTest.toMainMenu();
        Object o = profile();
        ((int[][]) get(o, "cupResults"))[0][0] = 1; // cup 0 won: the shop is open
        Arrays.fill((byte[]) get(call(type("UnlockManager"), "getInstance"), "done"), (byte) 1);
    }

    @Before
    public void backToMainMenu() {
        for (int i = 0; i < 10 && hubState() != 1; i++) {
            key((Boolean) get(call(screen(), "findWidget", "smsinf"), "selected") ? '0' : RSK);
        }
        Object o = profile();
        while (getInt(o, "carCount") > 1) {
            set(o, "carCount", getInt(o, "carCount") - 1);
        }
        set(o, "currentCar", (byte) 0);
        emptyInventory();
    }

    @Test
    public void carDealerSellsACar() {
        Object o = profile();
        set(o, "gold", 100000);
        openShop(0);
        assertEquals(16, hubState());
        key(RIGHT); // car 1, 3000 gold
        key(FIRE);
        assertNotNull(prompt());
        key(FIRE);
        assertEquals(text(137), prompt());
        assertEquals(2, getInt(o, "carCount"));
        assertEquals(1, getInt(call(o, "getCar", 1), "carIndex"));
        assertEquals(1, getInt(o, "currentCar"));
        assertEquals(100000 - 3000, getInt(o, "gold"));
        keys(FIRE, RSK, RSK);
        assertEquals(1, hubState());
    }

    @Test
    public void partsShopSellsAnOfferAndAPaintPack() {
        Object o = profile();
        set(o, "gold", 2000000);
        openShop(2);
        assertEquals(17, hubState());
        int cell = toOffer();
        short offer = ((short[]) get(screen(), "itemIds"))[cell];
        int price = tool(offer)[9] * 100;
        keys(FIRE, FIRE);
        assertEquals(text(137), prompt());
        assertEquals(2000000 - price, getInt(o, "gold"));
        assertEquals(1, getInt(o, "itemCount"));
        assertEquals(offer, ((Number) call(o, "getItemData", 0, 0)).intValue());
        assertEquals(-1, ((short[]) get(screen(), "itemIds"))[cell]); // sold out
        key(FIRE);
        for (int i = 0; i < cell; i++) {
            key(LEFT);
        }
        key(DOWN); // cell 5: the paint pack of car 0 (its paints are tools 0..4)
        keys(FIRE, FIRE);
        assertEquals(text(137), prompt());
        assertEquals(2000000 - price - 1000000, getInt(o, "gold"));
        assertEquals(6, getInt(o, "itemCount"));
        for (int i = 1; i < 6; i++) {
            assertEquals(i - 1, ((Number) call(o, "getItemData", i, 0)).intValue());
        }
        keys(FIRE, RSK, RSK);
        assertEquals(1, hubState());
    }

    @Test
    public void partsPackListsAndAddsJustItsThreeParts() {
        Object o = profile();
        set(o, "gold", 5000000);
        openShop(2);
        keys(DOWN, DOWN, RIGHT, RIGHT); // cell 12: the parts pack of car 0
        assertEquals(12, getInt(screen(), "selectedIndex"));
        key('0');
        assertTrue((Boolean) get(call(screen(), "findWidget", "smsinf"), "selected"));
        // just the grade 5 engine, turbo and brakes of car 0, each with its name and stats
        short[] contents = (short[]) get(screen(), "rewardIds");
        assertEquals("[9, 14, 19]", Arrays.toString(contents));
        assertEquals(text(tool(contents[0])[1]), get(child("smsinf", "bt0"), "text"));
        for (int i = 0; i < 3; i++) {
            assertEquals(i, getInt(screen(), "selectedIndex"));
            String info = (String) get(child("smsinf", "ta0"), "text");
            assertTrue(info, info.startsWith(text(tool(contents[i])[1])) && !info.contains("null"));
            key(DOWN);
        }
        key('0');
        assertFalse((Boolean) get(call(screen(), "findWidget", "smsinf"), "selected"));
        assertEquals(12, getInt(screen(), "selectedIndex"));
        assertEquals(5000000, getInt(o, "gold"));
        assertEquals(0, getInt(o, "itemCount"));
        keys(FIRE, FIRE); // buys the pack: it adds those three
        assertEquals(text(137), prompt());
        assertEquals(5000000 - 2000000, getInt(o, "gold"));
        assertEquals(3, getInt(o, "itemCount"));
        for (int i = 0; i < 3; i++) {
            assertEquals(contents[i], ((Number) call(o, "getItemData", i, 0)).intValue());
        }
        keys(FIRE, RSK, RSK);
        assertEquals(1, hubState());
    }

    // Refusals

    @Test
    public void carDealerRefusesWithoutGoldRoomOrTheTierBelow() {
        Object o = profile();
        set(o, "gold", 2999);
        openShop(0);
        key(RIGHT); // car 1, 3000 gold
        keys(FIRE, FIRE);
        assertEquals(text(138), prompt());
        assertEquals(1, getInt(o, "carCount"));
        assertEquals(2999, getInt(o, "gold"));
        key(FIRE);

        set(o, "gold", 100000);
        while (getInt(o, "carCount") < 10) {
            call(o, "addCar", 0);
        }
        keys(FIRE, FIRE);
        assertEquals(text(139), prompt());
        assertEquals(10, getInt(o, "carCount"));
        assertEquals(100000, getInt(o, "gold"));
        key(FIRE);

        keys(RIGHT, RIGHT); // car 3 needs car 2 in the garage
        key(FIRE);
        assertEquals(text(258, text(((short[]) ((Object[]) get(game(), "carSprites"))[2])[1])), prompt());
        key(FIRE);
        assertEquals(100000, getInt(o, "gold"));
        keys(RSK, RSK);
        assertEquals(1, hubState());
    }

    @Test
    public void partsShopRefusesWithoutGoldOrRoom() {
        Object o = profile();
        set(o, "gold", 0);
        openShop(2);
        int cell = toOffer();
        keys(FIRE, FIRE);
        assertEquals(text(138), prompt());
        assertEquals(0, getInt(o, "itemCount"));
        key(FIRE);

        set(o, "gold", 5000000);
        while ((Boolean) call(o, "addItem", (short) 1)) {
            // fill the 40 places
        }
        keys(FIRE, FIRE);
        assertEquals(text(140), prompt());
        key(FIRE);

        call(o, "removeItem", 0);
        call(o, "removeItem", 0);
        call(o, "removeItem", 0);
        call(o, "removeItem", 0); // 36 parts: a pack of car 0 has no room above 35
        for (int i = 0; i < cell; i++) {
            key(LEFT);
        }
        key(DOWN);
        keys(FIRE, FIRE);
        assertEquals(text(140), prompt());
        assertEquals(36, getInt(o, "itemCount"));
        assertEquals(5000000, getInt(o, "gold"));
        keys(FIRE, RSK, RSK);
        assertEquals(1, hubState());
    }

    // helpers

    /** From the main menu, opens the shop menu and then its entry (0 car dealer, 2 parts shop). */
    static void openShop(int entry) {
        assertEquals(1, hubState());
        pick(3);
        key(FIRE);
        assertEquals(15, hubState());
        for (int i = 0; i < 2 && getInt(screen(), "selectedIndex") != entry; i++) {
            key(RIGHT);
        }
        key(FIRE);
    }

    static short[] tool(int row) {
        return (short[]) ((Object[]) get(game(), "toolSprites"))[row];
    }

    /** Moves right to the first of the 3 offer cells still holding a part; returns the cell. */
    static int toOffer() {
        short[] offers = (short[]) get(screen(), "itemIds");
        int cell = 0;
        while (offers[cell] == -1) {
            cell++;
        }
        for (int i = 0; i < cell; i++) {
            key(RIGHT);
        }
        assertEquals(cell, getInt(screen(), "selectedIndex"));
        return cell;
    }
}
