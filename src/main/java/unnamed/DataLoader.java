/*
 * Loads bundled resources into memory in three formats: a "cwa" text table parsed into a grid of
 * Integer and String cells, and "2d" or "3d" streams of shorts read into nested short arrays. One
 * shared instance holds each result in its fields, so callers read twoD, threeD or toArray() after
 * load returns true and before the next load or reset. For "cwa", load buffers every byte,
 * parseHeader reads the table size from the first line, and parseTable carries on from the point
 * where the header scan stopped, sharing the pos and lineStart cursors.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class DataLoader extends Strings {
    /**
     * Created on the first getInstance call and then reused, so every load writes into the same
     * fields.
     */
    private static DataLoader instance;
    /**
     * Filled by a "2d" load; a later load of another type leaves it as it was.
     */
    public short[][] twoD;
    public short[][][] threeD;
    /**
     * The whole "cwa" resource plus one appended line feed; parseHeader and parseTable index into
     * it.
     */
    private byte[] rawBytes;
    /**
     * count is the first header number and sizes the outer table dimension; rows is the second and
     * sizes each inner array. pos is the scan cursor and lineStart is the first byte of the field
     * being read.
     */
    private int count, rows, pos, lineStart;
    /**
     * Sized [count][rows]; a cell holds an Integer when its trimmed text parses as a number,
     * otherwise the trimmed String, and stays null when no field reached it.
     */
    private Object[][] table;

    private DataLoader() {
    }

    public static final DataLoader getInstance() {
        if (instance == null) {
            instance = new DataLoader();
        }
        return instance;
    }

    /**
     * Nulls every table cell before dropping the table, and drops all three loaded results, so a
     * following load starts from zeroed cursors and sizes.
     */
    public final void reset() {
        rows = 0;
        count = 0;
        pos = lineStart = 0;
        if (table != null) {
            for (int i = 0; i < table.length; i++) {
                for (int j = 0; j < table[i].length; j++) {
                    table[i][j] = null;
                }
            }
            table = null;
        }
        rawBytes = null;
        twoD = null;
        threeD = null;
    }

    /**
     * Each record is cut at its first null cell and the rest is not copied, even when later cells
     * are set. For example, with rows = 4, a record [7, "a", null, null] becomes an array of
     * length 2.
     */
    public final Object[][] toArray() {
        Object[][] arr = new Object[count][];
        for (int i = 0; i < count; i++) {
            int len = rows;
            for (int j = 0; j < rows; j++) {
                if (table[i][j] == null) {
                    len = j;
                    break;
                }
            }
            arr[i] = new Object[len];
            System.arraycopy(table[i], 0, arr[i], 0, len);
        }
        return arr;
    }

    /**
     * The resource path is name + "." + type, resolved against this class. Any exception,
     * including one from a missing resource, goes to setError and gives false. A type other than
     * the three handled reads nothing and still returns true.
     */
    public final boolean load(String name, String type) {
        if (name == null) {
            return false;
        }

        String resource = name + "." + type;
        InputStream is = null;
        try {
            is = this.getClass().getResourceAsStream(resource);
            if ("cwa".equals(type)) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = is.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                }
                // A line break after the data ends the last line when the file has none, so its last field is kept
                bos.write(10);
                rawBytes = bos.toByteArray();
                // The order is required: parseTable sizes the table from count and rows and starts
                // scanning at the pos and lineStart that parseHeader leaves behind.
                parseHeader();
                parseTable();
            } else if ("2d".equals(type)) {
                short size;
                DataInputStream dis = new DataInputStream(is);
                // The layout is a short giving the number of rows, then for each row a short
                // length followed by that many shorts. For example, the shorts 2, 1, 5, 2, 7, 8
                // give {{5}, {7, 8}}.
                if ((size = dis.readShort()) >= 0) {
                    twoD = new short[size][];
                }
                for (int i = 0; i < twoD.length; i++) {
                    size = dis.readShort();
                    twoD[i] = new short[size];
                    for (int j = 0; j < twoD[i].length; j++) {
                        twoD[i][j] = dis.readShort();
                    }
                }
                dis.close();
            } else if ("3d".equals(type)) {
                short size;
                DataInputStream dis = new DataInputStream(is);
                // Same layout one level deeper: an outer count, then for each entry an inner
                // count, then a length-prefixed run of shorts for each inner entry.
                if ((size = dis.readShort()) >= 0) {
                    threeD = new short[size][][];
                }
                for (int i = 0; i < threeD.length; i++) {
                    size = dis.readShort();
                    threeD[i] = new short[size][];
                    for (int j = 0; j < threeD[i].length; j++) {
                        size = dis.readShort();
                        threeD[i][j] = new short[size];
                        for (int k = 0; k < threeD[i][j].length; k++) {
                            threeD[i][j][k] = dis.readShort();
                        }
                    }
                }
                dis.close();
            }
            return true;
        } catch (Exception ex) {
            setError(ex, resource + " error!!");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    /**
     * Copies the bytes from lineStart up to, but not including, the delimiter at pos. It returns
     * null for an empty field, such as two adjacent commas, which lets callers skip it without
     * moving to the next column.
     */
    private byte[] extractBytes() {
        int len = pos - lineStart;
        if (len <= 0) {
            return null;
        }

        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            b[i] = rawBytes[lineStart + i];
        }
        return b;
    }

    // Reads the leading "count,rows" line
    private void parseHeader() throws UnsupportedEncodingException {
        pos = lineStart = 0;
        while (pos < rawBytes.length) {
            // A comma (byte 44) ends the first header field, which becomes count.
            if (rawBytes[pos] == 44) {
                byte[] chunk;
                if ((chunk = extractBytes()) != null) {
                    String s = new String(chunk, "UTF-8");
                    try {
                        count = Integer.parseInt(s.trim());
                    } catch (NumberFormatException nfe) {
                        // When the trimmed text is not a number, its first character is dropped
                        // and parsing is tried again. A second failure propagates to load, which
                        // reports it and returns false.
                        count = Integer.parseInt(s.trim().substring(1));
                    }
                    lineStart = pos + 1;
                } else {
                    lineStart = pos + 1;
                }
            } else if (rawBytes[pos] == 13 || rawBytes[pos] == 10 || rawBytes[pos] == 59) {
                byte[] chunk;
                if ((chunk = extractBytes()) != null) {
                    rows = Integer.parseInt(new String(chunk, "UTF-8").trim());
                    if (rawBytes[pos] == 59) {
                        while (rawBytes[++pos] != 13 && rawBytes[pos] != 10) {
                        }
                    }
                    // pos stays on the line break, so parseTable reads that byte again. There it
                    // yields an empty field and is passed over.
                    lineStart = pos + 1;
                    break;
                }
                // When the field before the break is empty, the scan stops and rows keeps its
                // current value.
                break;
            }
            pos++;
        }
    }

    /**
     * Splits the remaining bytes into records. A comma stores a field and moves to the next
     * column; a line break or ';' stores the last field and starts the next record. For example,
     * the line "3, abc,7" becomes [3, "abc", 7].
     */
    private void parseTable() throws UnsupportedEncodingException {
        // The data must fit this size. More records than count, or more fields than rows, index
        // past the array, and load then returns false.
        table = new Object[count][rows];
        int row = 0, col = 0;

        while (pos < rawBytes.length) {
            if (rawBytes[pos] == 44) {
                byte[] chunk;
                if ((chunk = extractBytes()) != null) {
                    String s = new String(chunk, "UTF-8");
                    try {
                        table[row][col] = Integer.valueOf(s.trim());
                    } catch (NumberFormatException nfe) {
                        table[row][col] = s.trim();
                    }
                    col++;
                    lineStart = pos + 1;
                } else {
                    lineStart = pos + 1;
                }
            } else if (rawBytes[pos] == 13 || rawBytes[pos] == 10) {
                byte[] chunk;
                if ((chunk = extractBytes()) != null) {
                    String s = new String(chunk, "UTF-8");
                    try {
                        table[row][col] = Integer.valueOf(s.trim());
                    } catch (NumberFormatException nfe) {
                        table[row][col] = s.trim();
                    }
                    col = 0;
                    row++;
                    // A carriage return followed by a line feed counts as one break, so it doesn't
                    // produce an extra empty record.
                    if (rawBytes[pos] == 13 && pos + 1 < rawBytes.length && rawBytes[pos + 1] == 10) {
                        pos++;
                    }
                    lineStart = pos + 1;
                } else {
                    // With an empty field before the break (a blank line, or a line ending in a
                    // comma), neither row nor col changes, so the next line's fields continue the
                    // same record.
                    lineStart = pos + 1;
                }
            } else if (rawBytes[pos] == 59) {
                byte[] chunk;
                if ((chunk = extractBytes()) != null) {
                    String s = new String(chunk, "UTF-8");
                    try {
                        table[row][col] = Integer.valueOf(s.trim());
                    } catch (NumberFormatException nfe) {
                        table[row][col] = s.trim();
                    }
                    col = 0;
                    row++;
                    // Skips the rest of the line after ';'. The line feed that load appends makes
                    // sure this loop finds a break before the end of the array.
                    while (rawBytes[++pos] != 13 && rawBytes[pos] != 10) {
                    }
                    lineStart = pos + 1;
                } else {
                    // When ';' follows an empty field, the rest of the line is skipped but the
                    // record is not advanced.
                    while (rawBytes[++pos] != 13 && rawBytes[pos] != 10) {
                    }
                    lineStart = pos + 1;
                }
            }
            pos++;
        }
    }
}
