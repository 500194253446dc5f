/*
 * Runs the game on one full-screen canvas: the constructor records the screen size in Strings,
 * makes the shared RaceGame the active input target and starts a thread that ticks and repaints it
 * roughly every 66 ms while its screenState stays above 1. Key and pointer events go to the active
 * target. When the loop ends, normally or through an exception, the target is cleared and the
 * MIDlet destroyed. create builds the canvas on its first call and returns that same one
 * afterwards; getInstance gives null until then.
 */
package unnamed;

import Game.MIDlet3D;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    private static GameCanvas instance = null;
    
    private Thread thread;
    MIDlet3D midlet;
    private StateChain currentScreen;
    private RaceGame game;
    private long frameTime;
    /**
     * Milliseconds since the previous frame start, handed to tick.
     */
    private short frameCount;
    private short frameDelay;
    public boolean adShown;

    public static GameCanvas create(MIDlet3D midlet) {
        if (instance == null) {
            instance = new GameCanvas(midlet);
        }
        return instance;
    }

    public static GameCanvas getInstance() {
        return instance;
    }

    private GameCanvas(MIDlet3D midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        this.frameDelay = 66;
        this.game = RaceGame.getInstance();
        // From here on Strings.getScreenWidth and getScreenHeight return the canvas size instead
        // of 0.
        Strings.setScreenSize((short) getWidth(), (short) getHeight());
        setScreen(this.game);
        this.thread = new Thread(this);
        this.thread.start();
    }

    public final void openUrl(String url) {
        // The MIDlet is destroyed whether or not the platform request succeeds.
        try {
            this.midlet.platformRequest(url);
            this.midlet.destroyApp(true);
        } catch (Exception e) {
            this.midlet.destroyApp(true);
            e.printStackTrace();
        }
    }

    private void setScreen(StateChain screen) {
        // Passing null only clears the target, after which key and pointer events are dropped.
        if (this.currentScreen != null) {
            this.currentScreen.setActive(false);
            this.currentScreen = null;
        }
        if (screen != null) {
            screen.setActive(true);
            this.currentScreen = screen;
        }
    }

    public final void run() {
        this.frameTime = Strings.currentTimeMillis();
        try {
            while (this.game.screenState > 1) {
                // E.g. frames begun at 1000 and 1070 ms give a delta of 70.
                this.frameCount = (short) (int) (Strings.currentTimeMillis() - this.frameTime);
                this.frameTime = Strings.currentTimeMillis();
                this.game.tick(this.frameCount);
                repaint();
                long elapsed;
                // Sleeps only the unused part of the 66 ms frame: if tick and repaint took 20 ms
                // it sleeps 46; a longer frame goes straight on.
                if ((elapsed = Strings.currentTimeMillis() - this.frameTime) < this.frameDelay) {
                    Thread.sleep(this.frameDelay - elapsed);
                }
            }
        } catch (Exception e) {
            Exception e2 = e;
            e.printStackTrace();
        }
        setScreen(null);
        this.midlet.destroyApp(true);
    }

    public final void paint(Graphics graphics) {
        if (this.game.screenState > 1) {
            this.game.render(graphics);
        }
    }

    /**
     * Pausing on hide is skipped while BaseScreen.sendingSms is set.
     */
    public final void hideNotify() {
        if (!BaseScreen.sendingSms) {
            this.game.pause();
        }
    }

    public final void keyPressed(int keyCode) {
        if (this.currentScreen != null) {
            this.currentScreen.addFlag(keyCode);
        }
    }

    public final void keyReleased(int keyCode) {
        if (this.currentScreen != null) {
            this.currentScreen.removeFlag(keyCode);
        }
    }

    public final void pointerPressed(int x, int y) {
        // Presses go to onEvent and releases to onKey; drags are ignored.
        if (this.currentScreen != null) {
            this.currentScreen.onEvent(x, y);
        }
    }

    public final void pointerReleased(int x, int y) {
        if (this.currentScreen != null) {
            this.currentScreen.onKey(x, y);
        }
    }

    public final void pointerDragged(int x, int y) {
    }

    public final boolean launchAd(String appId, String title, String slot, String label, String token, int index, int action) {
        // slot is passed before title, the reverse of this method's parameter order; action only
        // decides whether the report below is sent.
        this.adShown = AdLauncher.launch(MIDlet3D.instance, this, appId, slot, title, label, token, index);
        if (this.adShown) {
            switch (action) {
                case 1:
                case 3:
                    AdLauncher.report(label, 0);
                    break;
            }
        }
        return this.adShown;
    }
}
