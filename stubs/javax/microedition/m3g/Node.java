// Stand-in for the JSR-184 M3G renderer (javax.microedition.m3g), which MicroEmulator
// does not provide. Only the members the game calls; it draws nothing (blank 3D view).
package javax.microedition.m3g;

public abstract class Node extends Transformable {
    Node parent;
    private boolean renderingEnabled = true;

    public Node getParent() {
        return parent;
    }

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    /** Product of the local transforms from the root down to this node. */
    public boolean getCompositeTransform(Transform out) {
        Transform local = new Transform();
        getLocal(local);
        if (parent == null) {
            out.set(local);
        } else {
            parent.getCompositeTransform(out);
            out.postMultiply(local);
        }
        return true;
    }
}
