// Stand-in for the JSR-184 M3G renderer (javax.microedition.m3g), which MicroEmulator
// does not provide. Only the members the game calls; it draws nothing (blank 3D view).
package javax.microedition.m3g;

public class Background extends Object3D {
    private boolean colorClear = true;
    private int color;

    public Background() {
    }

    public void setColorClearEnable(boolean enable) {
        colorClear = enable;
    }

    public void setColor(int argb) {
        color = argb;
    }
}
