// Stand-in for the JSR-184 M3G renderer (javax.microedition.m3g), which MicroEmulator
// does not provide. Only the members the game calls; it draws nothing (blank 3D view).
package javax.microedition.m3g;

public class Camera extends Node {
    private final float[] params = new float[4];

    public Camera() {
    }

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        params[0] = fovy;
        params[1] = aspectRatio;
        params[2] = near;
        params[3] = far;
    }
}
