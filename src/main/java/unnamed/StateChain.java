/*
 * Tracks key state for a chain of elements, each holding at most one child that receives the same
 * presses and releases. Presses and releases collect between calls to commitFlags. Each commit
 * publishes them as a snapshot that isSet, wasSet and wasPrevSet read until the next commit. By
 * default, onEvent and onKey forward to the child. setChild deactivates the old child and
 * activates the new one, clearing their flags.
 */
package unnamed;

public abstract class StateChain extends Strings
{
    public boolean active;
    private StateChain child;
    
    /**
     * Keys held right now: set on press, cleared on release, and never reset by commitFlags.
     */
    private int pendingMask;
    /**
     * Keys pressed since the last commit.
     */
    private int newMask;
    private int newClearMask;   // keys released since the last commit

    /**
     * Copy of pendingMask at the last commit, read by wasPrevSet.
     */
    private int prevMask;
    /**
     * Keys pressed during the last committed interval, read by isSet.
     */
    private int curMask;
    private int prevClearMask;  // keys released as of the last commit
    
    /**
     * Maps a key code to one bit from 1 to 262144, with several pairs of codes sharing a bit.
     * Example: 50 maps to 4. An unlisted code returns 0, so addFlag and removeFlag then change no
     * mask.
     */
    public static int keyToFlag(final int keyCode) {
        switch (keyCode) {
            case 42:
            case 106: {
                return 1024;
            }
            case 48:
            case 109: {
                return 1;
            }
            case 49:
            case 114: {
                return 2;
            }
            case 50:
            case 116: {
                return 4;
            }
            case 51:
            case 121: {
                return 8;
            }
            case 52:
            case 102: {
                return 16;
            }
            case 53:
            case 103: {
                return 32;
            }
            case 54:
            case 104: {
                return 64;
            }
            case 55:
            case 118: {
                return 128;
            }
            case 56:
            case 98: {
                return 256;
            }
            case 57:
            case 110: {
                return 512;
            }
            case 35:
            case 117: {
                return 2048;
            }
            case -1: {
                return 4096;
            }
            case -2: {
                return 8192;
            }
            case -3: {
                return 16384;
            }
            case -4: {
                return 32768;
            }
            case -5: {
                return 65536;
            }
            case -21:
            case -6: {
                return 131072;
            }
            case -22:
            case -7: {
                return 262144;
            }
            default: {
                return 0;
            }
        }
    }
    
    public final boolean isSet(final int mask) {
        return (this.curMask & mask) != 0x0;
    }
    
    public final boolean wasSet(final int mask) {
        return (this.prevClearMask & mask) != 0x0;
    }
    
    public final boolean wasPrevSet(final int mask) {
        return (this.prevMask & mask) != 0x0;
    }
    
    public final void clearFlags() {
        this.pendingMask = 0;
        this.newMask = 0;
        this.newClearMask = 0;
        this.prevMask = 0;
        this.curMask = 0;
        this.prevClearMask = 0;
        if (this.child != null) {
            this.child.clearFlags();
        }
    }
    
    /**
     * A key pressed and released between two commits shows in both isSet and wasSet, while
     * wasPrevSet is false. A key still held shows in wasPrevSet after every later commit but in
     * isSet only after the first. Unlike clearFlags, addFlag and removeFlag, this does not reach
     * the child, which needs its own commit.
     */
    public final void commitFlags() {
        this.prevMask      = this.pendingMask;
        this.curMask       = this.newMask;
        this.prevClearMask = this.newClearMask;

        this.newMask      = 0;
        this.newClearMask = 0;
    }
    
    public final void addFlag(final int keyCode) {
        final int flag = keyToFlag(keyCode);
        this.newMask     |= flag;
        this.pendingMask |= flag;
        
        // Each key goes down the whole chain, so every descendant sees the same input.
        if (this.child != null) {
            this.child.addFlag(keyCode);
        }
    }
    
    public final void removeFlag(final int keyCode) {
        final int flag = keyToFlag(keyCode);
        this.newClearMask |= flag;
        this.pendingMask  &= ~flag;

        if (this.child != null) {
            this.child.removeFlag(keyCode);
        }
    }

    public void onEvent(final int x, final int y) {
        if (this.child != null) {
            this.child.onEvent(x, y);
        }
    }
    
    public void onKey(final int x, final int y) {
        if (this.child != null) {
            this.child.onKey(x, y);
        }
    }
    
    public void setActive(final boolean active) {
        // Clearing first drops any key state left from earlier input, in this element and every
        // element below it.
        this.clearFlags();
        this.active = active;
    }
    
    public final void setChild(final StateChain child) {
        // The old child is deactivated even when the same object is passed again, so setting a
        // child again clears its flags. Passing null only detaches.
        if (this.child != null) {
            this.child.setActive(false);
            this.child = null;
        }
        if (child != null) {
            child.setActive(true);
            this.child = child;
        }
    }
}
