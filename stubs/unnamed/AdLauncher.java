/*
 * Stand-in for the ad launcher library, which cannot be had: no ad is shown, launch reports
 * failure and report does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import Game.MIDlet3D;

public final class AdLauncher {
    private AdLauncher() {
    }

    public static boolean launch(MIDlet3D midlet, Canvas canvas, String appId, String title, String slot,
            String label, String token, int index) {
        return false;
    }

    public static void report(String label, int action) {
    }
}
