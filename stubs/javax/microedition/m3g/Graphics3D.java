// Stand-in for the JSR-184 M3G renderer (javax.microedition.m3g), which MicroEmulator
// does not provide. Only the members the game calls; it draws nothing (blank 3D view).
package javax.microedition.m3g;

public class Graphics3D {

    private static Graphics3D instance;
    private Object target;

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
        this.target = target;
    }

    public void bindTarget(Object target, boolean depthBuffer, int hints) {
        this.target = target;
    }

    public void setViewport(int x, int y, int width, int height) {
    }

    public void render(World world) {
    }

    public void render(Node node, Transform transform) {
    }

    public void releaseTarget() {
        target = null;
    }
}
