package unnamed;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

/**
 * A node of the 3D scene: an m3g Group (root) placed by position, facing direction (local +Z),
 * up vector and scale. Headings follow Vector3.rotate: heading (sin a, 0, cos a), and a positive
 * turn of n degrees takes a to a - n. The maths is plain Java, so the race physics can read it
 * without the renderer.
 */
public abstract class SceneNode extends Strings {
    public Group root;
    public Vector3 position;
    public Vector3 direction;
    public Vector3 up;
    public Vector3 scale;
    public boolean visible;

    /**
     * Extra yaw in degrees on top of direction, set by setRotation (hex tiles, navigation arrow).
     */
    private float rotation;

    public SceneNode() {
        this.root = new Group();
        this.position = new Vector3(0.0f, 0.0f, 0.0f);
        this.direction = new Vector3(0.0f, 0.0f, 1.0f);
        this.up = new Vector3(0.0f, 1.0f, 0.0f);
        this.scale = new Vector3(1.0f, 1.0f, 1.0f);
        this.visible = true;
    }

    public final void addNode(Node node) {
        this.root.addChild(node);
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
        this.root.setRenderingEnable(visible);
    }

    /**
     * Rebuilds the whole transform: translation, scale and an orientation whose +Z axis is the
     * direction turned by the extra rotation.
     */
    public final void updateTransform() {
        Vector3 z = rotateAbout(this.direction, this.up, -this.rotation);
        float len = z.length();
        float[] m = new float[16];
        if (len == 0.0f) {
            m[0] = m[5] = m[10] = 1.0f;
        } else {
            z = z.scale(1.0f / len);
            Vector3 x = crossOf(this.up, z);
            float xl = x.length();
            if (xl == 0.0f) {
                x = new Vector3(1.0f, 0.0f, 0.0f);
            } else {
                x = x.scale(1.0f / xl);
            }
            Vector3 y = crossOf(z, x);
            m[0] = x.x; m[1] = y.x; m[2] = z.x;
            m[4] = x.y; m[5] = y.y; m[6] = z.y;
            m[8] = x.z; m[9] = y.z; m[10] = z.z;
        }
        m[15] = 1.0f;
        Transform t = new Transform();
        t.set(m);
        this.root.setTransform(t);
        this.root.setScale(this.scale.x, this.scale.y, this.scale.z);
        this.updatePosition();
    }

    /**
     * Moves the node to position and leaves its orientation as it is.
     */
    public final void updatePosition() {
        this.root.setTranslation(this.position.x, this.position.y, this.position.z);
    }

    /**
     * Yaw about up: +deg turns right (heading angle a to a - deg).
     */
    public final void turn(float deg) {
        this.direction = rotateAbout(this.direction, this.up, -deg);
        this.updateTransform();
    }

    /**
     * Sideways step: position += norm(direction x up) * d, so d > 0 moves to the right.
     */
    public final void strafe(float d) {
        this.position = this.position.add(this.direction.cross(this.up).scale(d));
        this.updateTransform();
    }

    /**
     * Step along the facing direction.
     */
    public final void move(float d) {
        Vector3 dir = this.direction.copy();
        dir.normalize();
        this.position = this.position.add(dir.scale(d));
        this.updateTransform();
    }

    /**
     * Tilts the direction about the side axis (direction x up); +deg raises it.
     */
    public final void pitch(float deg) {
        Vector3 side = this.direction.cross(this.up);
        if (side.length() == 0.0f) {
            return;
        }
        this.direction = rotateAbout(this.direction, side, deg);
        this.updateTransform();
    }

    public final float distanceTo(Vector3 point) {
        return this.position.subtract(point).length();
    }

    public final void setRotation(float deg) {
        this.rotation = deg;
        this.updateTransform();
    }

    /**
     * Takes the node out of the group it hangs in.
     */
    public void release() {
        if (this.root.getParent() instanceof Group) {
            ((Group) this.root.getParent()).removeChild(this.root);
        }
    }

    /**
     * Right-handed cross product (Vector3.cross normalizes and flips the y term).
     */
    private static Vector3 crossOf(Vector3 a, Vector3 b) {
        return new Vector3(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }

    /**
     * Rodrigues rotation of v about axis by deg degrees (right-handed); returns a new vector.
     */
    private static Vector3 rotateAbout(Vector3 v, Vector3 axis, float deg) {
        Vector3 k = axis.copy();
        k.normalize();
        float c = MathUtil.cos(deg);
        float s = MathUtil.sin(deg);
        Vector3 kv = crossOf(k, v);
        float d = k.dot(v) * (1.0f - c);
        return new Vector3(v.x * c + kv.x * s + k.x * d,
                           v.y * c + kv.y * s + k.y * d,
                           v.z * c + kv.z * s + k.z * d);
    }
}
