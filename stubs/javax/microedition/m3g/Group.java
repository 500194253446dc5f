// Stand-in for the JSR-184 M3G renderer (javax.microedition.m3g), which MicroEmulator
// does not provide. Only the members the game calls; it draws nothing (blank 3D view).
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
    private final Vector children = new Vector();

    public Group() {
    }

    public void addChild(Node child) {
        if (child == null || child == this) {
            throw new IllegalArgumentException();
        }
        if (child.parent == this) {
            return;
        }
        if (child.parent instanceof Group) {
            ((Group) child.parent).removeChild(child);
        }
        children.addElement(child);
        child.parent = this;
    }

    public void removeChild(Node child) {
        if (child != null && children.removeElement(child)) {
            child.parent = null;
        }
    }

    public Node getChild(int index) {
        return (Node) children.elementAt(index);
    }
}
