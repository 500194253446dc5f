/*
 * Static helpers shared across the game: the screen size recorded by the canvas, a lazily made
 * font and random source, resource folder paths, and a string table loaded from a script file and
 * read by index. The formatString overloads fill "%s" placeholders in table strings, and setError
 * keeps the latest error message and exception text.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public abstract class Strings {
    /**
     * An index into this array picks a folder; loadStrings always uses index 3, createImage takes
     * the index from its caller.
     */
    public static String[] resourcePaths = {"/Data/m3g/", "/Data/map/", "/Data/quest/", "/Data/script/", "/Data/snd/", "/Data/ui/", "/"};
    private static short screenWidth;
    private static short screenHeight;
    /**
     * Made on first use with face 0, style 0 and size 8, which in MIDP are the system face, plain
     * style and small size.
     */
    private static Font font;
    private static Random random;
    private static String[] texts;
    /**
     * Last message and exception text from setError, in that order.
     */
    private static String[] errorInfo = {"", ""};

    public static final void setScreenSize(short width, short height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static final short getScreenWidth() {
        return screenWidth;
    }

    public static final short getScreenHeight() {
        return screenHeight;
    }

    public static final Font getFont() {
        if (font == null) {
            font = Font.getFont(0, 0, 8);
        }
        return font;
    }

    public static final long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static final int randomInt(int bound) {
        if (random == null) {
            // Seeded with the time of the first call; bound must be positive, as Random.nextInt
            // requires.
            random = new Random(currentTimeMillis());
        }
        return random.nextInt(bound);
    }

    public static final boolean loadStrings(String path) {
        DataLoader t = DataLoader.getInstance();
        Object[][] d = null;
        // On success column 1 of each loaded row becomes a table string, so row i is text i, and
        // the shared loader is reset after the rows are copied out; on failure the old table stays
        // and false is returned.
        if (t.load(new StringBuffer().append(resourcePaths[3]).append(path).toString(), "cwa")) {
            d = t.toArray();
            t.reset();
            texts = new String[d.length];
            for (int i = 0; i < d.length; i++) {
                texts[i] = (String) d[i][1];
            }
            return true;
        }
        return false;
    }

    /**
     * Loads the plain PNG resourcePaths[pathIndex] + name + ".png"; null when it can't be read.
     */
    public static final Image createImage(byte pathIndex, String name) {
        try {
            return Image.createImage(resourcePaths[pathIndex] + name + ".png");
        } catch (Exception ex) {
            setError(ex, resourcePaths[pathIndex] + name + ".png error!!");
        }
        return null;
    }

    public static final int getStringWidth(int index) {
        return measureString(getString(index));
    }

    public static final int measureString(String text) {
        return getFont().stringWidth(text);
    }

    public static final String getString(int index) {
        // Index 0 gives an empty string without touching the table; any other index needs a loaded
        // table that reaches it.
        if (index == 0) {
            return "";
        }
        return texts[index];
    }

    /**
     * Only the first %s is replaced: "Lap %s" with 3 gives "Lap 3". A string without %s comes back
     * unchanged and id 0 gives an empty string.
     */
    public static final String formatString(int id, int value) {
        if (id == 0) {
            return "";
        }
        int index;
        if ((index = getString(id).indexOf("%s")) == -1) {
            return getString(id);
        }
        return new StringBuffer().append(getString(id).substring(0, index)).append(value).append(getString(id).substring(index + 2)).toString();
    }

    public static final String formatString(int id, String value) {
        if (id == 0) {
            return "";
        }
        int index;
        if ((index = getString(id).indexOf("%s")) == -1) {
            return getString(id);
        }
        return new StringBuffer().append(getString(id).substring(0, index)).append(value).append(getString(id).substring(index + 2)).toString();
    }

    /**
     * Each %s in turn takes the next element: "%s of %s" with {2, 5} gives "2 of 5". The array
     * needs at least as many elements as there are placeholders.
     */
    public static final String formatString(int id, int[] values) {
        if (id == 0) {
            return "";
        }
        int index = 0;
        String result = "";
        int pos;
        if ((pos = getString(id).indexOf("%s", 0)) == -1) {
            return getString(id);
        }
        int lastPos = 0;
        while (pos != -1) {
            result = new StringBuffer().append(result).append(getString(id).substring(lastPos, pos)).append(values[index]).toString();
            index++;
            lastPos = pos + 2;
            pos = getString(id).indexOf("%s", lastPos);
        }
        return new StringBuffer().append(result).append(getString(id).substring(lastPos)).toString();
    }

    /**
     * Same walk as the int[] overload, with strings in place of numbers.
     */
    public static final String formatString(int id, String[] values) {
        if (id == 0) {
            return "";
        }
        int index = 0;
        String result = "";
        int pos;
        if ((pos = getString(id).indexOf("%s", 0)) == -1) {
            return getString(id);
        }
        int lastPos = 0;
        while (pos != -1) {
            result = new StringBuffer().append(result).append(getString(id).substring(lastPos, pos)).append(values[index]).toString();
            index++;
            lastPos = pos + 2;
            pos = getString(id).indexOf("%s", lastPos);
        }
        return new StringBuffer().append(result).append(getString(id).substring(lastPos)).toString();
    }

    /**
     * A null message or error is stored as an empty string; a non-null error also has its stack
     * trace printed.
     */
    public static final void setError(Throwable error, String message) {
        if (message != null) {
            errorInfo[0] = message;
        } else {
            errorInfo[0] = "";
        }
        if (error != null) {
            error.printStackTrace();
            errorInfo[1] = error.toString();
        } else {
            errorInfo[1] = "";
        }
    }
}
