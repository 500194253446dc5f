// Stand-in for the JSR-184 M3G renderer (javax.microedition.m3g), which MicroEmulator
// does not provide. Only the members the game calls; it draws nothing (blank 3D view).
package javax.microedition.m3g;

public class Fog extends Object3D {
    public static final int LINEAR = 81;

    private int mode = LINEAR;
    private float near;
    private float far = 1.0f;
    private int color;

    public Fog() {
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLinear(float near, float far) {
        this.near = near;
        this.far = far;
    }

    public void setColor(int rgb) {
        this.color = rgb;
    }
}
