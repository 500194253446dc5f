/*
 * Shared cache of images and ElementGroup sprites. Each image resource starts with a 4-byte
 * big-endian length followed by that many bytes of image data, and loadImageSequence reads several
 * such blocks back to back from one file. Sprites are built from a 3d short table loaded through
 * DataLoader: all at once, or lazily by name in getSprite when RaceGame.smallModelSet is set;
 * getImage likewise loads lazily in that mode. setActive adds sprites to or removes them from an
 * ordered visible list, and update and draw walk that list.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteCache extends Strings {

    private static SpriteCache instance;
    /**
     * Counts each image read and each sprite name or group set up by loadImages and loadSprites; a
     * failed image read is not counted.
     */
    public short loadedCount;
    /**
     * Filled only when RaceGame.smallModelSet is set; names[i] pairs with data[i].
     */
    public String[] names = null;
    public short[][][] data = null;
    private Image[] images;
    private Hashtable spriteMap;
    /**
     * Paint order for draw; entries come from spriteMap through setActive.
     */
    private Vector visibleSprites;

    private SpriteCache() {
        spriteMap = new Hashtable();
        visibleSprites = new Vector();
        loadedCount = 0;
    }

    public static final SpriteCache getInstance() {
        if (instance == null) {
            instance = new SpriteCache();
        }
        return instance;
    }

    /**
     * Clears the images and releases every sprite, then drops the shared instance, so the next
     * getInstance call builds a fresh one with loadedCount at zero.
     */
    public final void dispose() {
        if (images != null) {
            clearImages();
            images = null;
        }
        instance.clearSprites();
        instance = null;
    }

    /**
     * The array gets count slots even when values is null, so count must be at least
     * values.length. A read that fails is printed, leaves its slot null, and the loop moves on to
     * the next name.
     */
    public final void loadImages(Object[] values, int count) {
        images = new Image[count];

        if (values == null) {
            return;
        }

        for (int i = 0; i < values.length; i++) {
            InputStream stream = null;
            try {
                stream = "".getClass()
                        .getResourceAsStream(resourcePaths[5] + "png/" + values[i]);
                // Four bytes, most significant first, form the block length; for example, 00 00 01
                // 00 gives 256.
                int dataLength = stream.read() & 0xff;
                dataLength <<= 8;
                dataLength |= stream.read() & 0xff;
                dataLength <<= 8;
                dataLength |= stream.read() & 0xff;
                dataLength <<= 8;
                dataLength |= stream.read() & 0xff;
                byte[] buffer = new byte[dataLength];
                // readFully reads exactly dataLength bytes or throws, and the catch below handles
                // that throw.
                new DataInputStream(stream).readFully(buffer);
                images[i] = Image.createImage(buffer, 0, buffer.length);
                loadedCount++;
            } catch (IOException exception) {
                exception.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException closeException) {
                    }
                }
            }
        }
    }

    /**
     * Reads the single image whose file name is RaceGame.indexData[0][index]. It returns null
     * after an IOException.
     */
    public final Image loadImage(int index) {
        Image result = null;
        try {
            InputStream stream = "".getClass()
                    .getResourceAsStream(resourcePaths[5] + "png/" + RaceGame.indexData[0][index]);
            int dataLength = stream.read() & 0xff;
            dataLength <<= 8;
            dataLength |= stream.read() & 0xff;
            dataLength <<= 8;
            dataLength |= stream.read() & 0xff;
            dataLength <<= 8;
            dataLength |= stream.read() & 0xff;
            byte[] buffer = new byte[dataLength];
            new DataInputStream(stream).readFully(buffer);
            result = Image.createImage(buffer, 0, buffer.length);
            stream.close();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Any failure, including running out of memory, is reported through setError and returns null.
     */
    public static final Image loadImageFile(String name) {
        Image result = null;
        InputStream stream = "".getClass()
                .getResourceAsStream(resourcePaths[5] + name + ".png");
        try {
            int dataLength = stream.read() & 0xff;
            dataLength <<= 8;
            dataLength |= stream.read() & 0xff;
            dataLength <<= 8;
            dataLength |= stream.read() & 0xff;
            dataLength <<= 8;
            dataLength |= stream.read() & 0xff;
            byte[] buffer = new byte[dataLength];
            new DataInputStream(stream).readFully(buffer);
            result = Image.createImage(buffer, 0, buffer.length);
            stream.close();
        } catch (OutOfMemoryError error) {
            setError(error, resourcePaths[5] + name + ".png OutOfMemoryError!!");
            return null;
        } catch (Exception exception) {
            setError(exception, resourcePaths[5] + name + ".png error!!");
            return null;
        }
        return result;
    }

    /**
     * The blocks are read in order. Running out of memory gives null; any other failure returns
     * the array filled so far. For example, with imageCount 3 and a failure on the second block,
     * the result is [image, null, null].
     */
    public static final Image[] loadImageSequence(String name, int imageCount) {
        Image[] result = null;
        InputStream stream = "".getClass()
                .getResourceAsStream(resourcePaths[5] + name + ".png");
        int i = 0;
        try {
            result = new Image[imageCount];
            while (i < result.length) {
                int dataLength = stream.read() & 0xff;
                dataLength <<= 8;
                dataLength |= stream.read() & 0xff;
                dataLength <<= 8;
                dataLength |= stream.read() & 0xff;
                dataLength <<= 8;
                dataLength |= stream.read() & 0xff;
                byte[] buffer = new byte[dataLength];
                new DataInputStream(stream).readFully(buffer);
                result[i] = Image.createImage(buffer, 0, buffer.length);
                i++;
            }
            stream.close();
        } catch (OutOfMemoryError error) {
            setError(error, resourcePaths[5] + name + ".png OutOfMemoryError at index " + i);
            return null;
        } catch (Exception exception) {
            setError(exception, resourcePaths[5] + name + ".png error at index " + i);
            return result;
        }
        return result;
    }

    /**
     * If the 3d load fails, data keeps its earlier value. values must hold Strings, and data needs
     * at least values.length entries before any group is built from them.
     */
    public final void loadSprites(String filename, Object[] values) {
        DataLoader dataReader = DataLoader.getInstance();
        if (dataReader.load(resourcePaths[5] + filename, "3d")) {
            data = dataReader.threeD;
        }

        if (RaceGame.smallModelSet) {
            names = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                names[i] = (String) values[i];
                loadedCount++;
            }
        } else {
            for (int i = 0; i < values.length; i++) {
                ElementGroup node = new ElementGroup();
                node.setup(data[i], getScreenWidth(), getScreenHeight());
                putSprite((String) values[i], node);
                loadedCount++;
            }
        }
    }

    /**
     * An id of -1 means no image. Outside small-model mode the slot is returned as it is, which
     * may be null.
     */
    public final Image getImage(int id) {
        if (id == -1) {
            return null;
        }

        if (RaceGame.smallModelSet && images[id] == null) {
            images[id] = loadImage(id);
        }
        return images[id];
    }

    /**
     * Later entries paint after earlier ones, so the last entry ends up on top.
     */
    public final void draw(Graphics graphics) {
        if (visibleSprites != null) {
            for (int i = 0; i < visibleSprites.size(); i++) {
                ElementGroup node = (ElementGroup) visibleSprites.elementAt(i);
                node.paint(graphics);
            }
        }
    }

    public final void update(int deltaTime) {
        if (visibleSprites != null) {
            for (int i = 0; i < visibleSprites.size(); i++) {
                ElementGroup node = (ElementGroup) visibleSprites.elementAt(i);
                node.advance(deltaTime);
            }
        }
    }

    /**
     * Hashtable.put replaces any group already stored under the key without releasing it.
     */
    public final void putSprite(String key, ElementGroup value) {
        spriteMap.put(key, value);
    }

    /**
     * Visible groups are also in the map, so each one is released here before both collections are
     * emptied.
     */
    public final void clearSprites() {
        Enumeration enumeration = spriteMap.elements();
        while (enumeration.hasMoreElements()) {
            ElementGroup node = (ElementGroup) enumeration.nextElement();
            node.release();
        }
        spriteMap.clear();
        visibleSprites.removeAllElements();
    }

    /**
     * On a miss, small-model mode searches names for the first match and builds that group. It
     * then caches the group, so later calls find it in the map. The method returns null for an
     * unknown key or outside that mode.
     */
    public final ElementGroup getSprite(String key) {
        Object value = spriteMap.get(key);
        if (value != null) {
            return (ElementGroup) value;
        }
        if (RaceGame.smallModelSet) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(key)) {
                    ElementGroup node = new ElementGroup();
                    node.setup(data[i], getScreenWidth(), getScreenHeight());
                    putSprite(key, node);
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Keeps the array but empties it; in small-model mode getImage reloads each image on demand.
     */
    public final void clearImages() {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
    }

    /**
     * Nothing happens for an unknown key or when the group is already in the requested state. When
     * the last visible group is loaded and the new one isn't, the new group goes before it. For
     * example, activating B on [A, T], where only T is loaded, gives [A, B, T].
     */
    public final void setActive(String key, boolean active) {
        ElementGroup node = null;
        if (RaceGame.smallModelSet) {
            node = getSprite(key);
        } else {
            node = (ElementGroup) spriteMap.get(key);
        }

        if (node != null && node.selected != active) {
            node.selected = active;
            if (node.selected) {
                // Keep an always-on-top node last
                if (visibleSprites.size() > 0 && !node.loaded
                        && ((ElementGroup) visibleSprites.lastElement()).loaded) {
                    visibleSprites.insertElementAt(node, visibleSprites.size() - 1);
                } else {
                    visibleSprites.addElement(node);
                }
            } else {
                // Removes only the first occurrence of the group.
                visibleSprites.removeElement(node);
            }
        }
    }
}
