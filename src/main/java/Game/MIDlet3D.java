package Game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet (the JAD/manifest entry class): shows the game canvas, which runs the game thread.
 */
public class MIDlet3D extends MIDlet {
    /**
     * Set by startApp; read where only the class is at hand (GameCanvas.launchAd).
     */
    public static MIDlet3D instance = null;

    private GameCanvas canvas = null;

    public MIDlet3D() {
    }

    /**
     * The first call builds the canvas (which starts the game); later calls, after a pause, show it again.
     */
    protected void startApp() {
        instance = this;
        if (this.canvas == null) {
            this.canvas = GameCanvas.create(this);
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    /**
     * The canvas pauses the game itself in hideNotify.
     */
    protected void pauseApp() {
    }

    /**
     * Public and without a checked exception, as the canvas calls it from package unnamed to quit.
     */
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public Display getDisp() {
        return Display.getDisplay(this);
    }
}
