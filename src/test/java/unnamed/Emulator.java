package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.app.Headless;

/**
 * Test helper: starts the game in MicroEmulator's headless device, as the README's command does
 * on a screen, and reaches its objects. MicroEmulator loads the MIDlet with its own class loader
 * (that is how "".getClass().getResourceAsStream finds /Data), so the game's classes here are
 * not the test's: fields and methods are reached by name.
 */
final class Emulator {
    static final int LSK = -6, RSK = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static ClassLoader loader;
    private static Object canvas;

    private Emulator() {
    }

    /** Starts the MIDlet once per test JVM (each test class runs in its own JVM). */
    static synchronized void start() {
        if (canvas != null) {
            return;
        }
        Headless.main(new String[] {"Game.MIDlet3D"});
        waitFor(new Check() {
            public boolean done() {
                return org.microemu.MIDletBridge.getCurrentMIDlet() != null;
            }
        }, 10000);
        loader = org.microemu.MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        canvas = call(type("GameCanvas"), "getInstance");
    }

    /**
     * Starts the game again in the same emulator, as a user starting it anew: a running game is
     * made to quit first (state 1, so its own thread leaves the loop and quits as after the exit
     * prompt). The emulator's RMS is kept; the game's classes are loaded afresh.
     */
    static synchronized void restart() {
        if (canvas == null) {
            start();
            return;
        }
        final Object old = org.microemu.MIDletBridge.getCurrentMIDlet();
        if (running()) {
            call(game(), "setState", (byte) 1);
        }
        waitFor(new Check() {
            public boolean done() {
                return !running();
            }
        }, 5000);
        sleep(300);
        try {
            Field f = org.microemu.app.Common.class.getDeclaredField("instance");
            f.setAccessible(true);
            ((org.microemu.app.Common) f.get(null)).initMIDlet(true);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        waitFor(new Check() {
            public boolean done() {
                Object m = org.microemu.MIDletBridge.getCurrentMIDlet();
                return m != old && m != null && m.getClass().getName().equals("Game.MIDlet3D");
            }
        }, 10000);
        loader = org.microemu.MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        canvas = call(type("GameCanvas"), "getInstance");
    }

    /** Starts the game afresh on a phone where it never saved (clearStores, restart) up to the title menu. */
    static void freshStartToMenu() {
        clearStores();
        restart();
        waitState(5, 15000);
        key('0');
        waitScreen("CupMenu", 15000);
    }

    /** Deletes every record store of the emulator (open or not), as on a phone where the game never saved. */
    static void clearStores() {
        if (canvas == null) {
            return; // not started yet: the emulator's RMS is empty
        }
        call(org.microemu.MIDletBridge.getRecordStoreManager(), "deleteStores");
    }

    /** True while the game's MIDlet runs (false once it is destroyed). */
    static boolean running() {
        Object m = org.microemu.MIDletBridge.getCurrentMIDlet();
        return m != null && m.getClass().getName().equals("Game.MIDlet3D");
    }

    /** Starts the game and passes the splash, logo and caution screens (key 0). */
    static void startToMenu() {
        start();
        waitState(5, 15000);
        key('0');
        waitScreen("CupMenu", 15000);
    }

    static Class<?> type(String name) {
        try {
            return loader.loadClass(name.indexOf('.') < 0 ? "unnamed." + name : name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Object game() {
        return call(type("RaceGame"), "getInstance");
    }

    static Object screen() {
        return get(game(), "currentScreen");
    }

    static Object options() {
        return get(game(), "options");
    }

    /** The hub's or the race's own state (stateCode of the running screen). */
    static int code() {
        return getInt(screen(), "stateCode");
    }

    static void waitCode(final int code) {
        waitFor(new Check() {
            public boolean done() {
                return code() == code;
            }
        }, 10000);
    }

    /** Moves right to the item of that index and picks it. */
    static void choose(int index) {
        for (int i = 0; i < 10 && getInt(screen(), "selectedIndex") != index; i++) {
            key(RIGHT);
        }
        key(FIRE);
    }

    static int state() {
        return ((Number) get(game(), "screenState")).intValue();
    }

    /** Reads a field, or a dotted path of fields; a Class target reads a static field. */
    static Object get(Object target, String path) {
        Object o = target;
        for (String name : path.split("\\.")) {
            Field f = field(o, name);
            try {
                o = f.get(o instanceof Class ? null : o);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        return o;
    }

    static int getInt(Object target, String path) {
        return ((Number) get(target, path)).intValue();
    }

    static void set(Object target, String name, Object value) {
        Field f = field(target, name);
        try {
            f.set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls the method of that name with as many parameters as values given. */
    static Object call(Object target, String name, Object... args) {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && accepts(m.getParameterTypes(), args)) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target instanceof Class ? null : target, args);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    /** Whether the parameter types can take these values (overloads differ by kind: object, number, boolean). */
    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            Object a = args[i];
            if (t == boolean.class ? !(a instanceof Boolean)
                    : t.isPrimitive() ? !(a instanceof Number || a instanceof Character)
                    : a != null && !t.isInstance(a)) {
                return false;
            }
        }
        return true;
    }

    private static Field field(Object target, String name) {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name + " in " + target);
    }

    /** Presses and releases a key on the game canvas, a few frames apart. */
    static void key(int code) {
        call(canvas, "keyPressed", code);
        sleep(150);
        call(canvas, "keyReleased", code);
        sleep(200);
    }

    static void keys(int... codes) {
        for (int code : codes) {
            key(code);
        }
    }

    /** Presses a key and leaves it down (release it with release). */
    static void press(int code) {
        call(canvas, "keyPressed", code);
    }

    static void release(int code) {
        call(canvas, "keyReleased", code);
    }

    /** Holds a key down for a while. */
    static void hold(int code, long millis) {
        call(canvas, "keyPressed", code);
        sleep(millis);
        call(canvas, "keyReleased", code);
        sleep(100);
    }

    interface Check {
        boolean done();
    }

    static void waitFor(Check check, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!check.done()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(50);
        }
    }

    static void waitState(final int state, long millis) {
        waitFor(new Check() {
            public boolean done() {
                return state() == state;
            }
        }, millis);
    }

    /** Waits until the running screen (RaceGame state 8) is of that class. */
    static void waitScreen(final String simpleName, long millis) {
        waitFor(new Check() {
            public boolean done() {
                Object s = screen();
                return state() == 8 && s != null && s.getClass().getSimpleName().equals(simpleName);
            }
        }, millis);
    }

    /** Waits until the running screen is of that class and in that stateCode. */
    static void waitCode(final String simpleName, final int code, long millis) {
        waitFor(new Check() {
            public boolean done() {
                Object s = screen();
                return state() == 8 && s != null && s.getClass().getSimpleName().equals(simpleName)
                        && ((Number) get(s, "stateCode")).intValue() == code;
            }
        }, millis);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
