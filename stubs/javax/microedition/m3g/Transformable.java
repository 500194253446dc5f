// Stand-in for the JSR-184 M3G renderer (javax.microedition.m3g), which MicroEmulator
// does not provide. Only the members the game calls; it draws nothing (blank 3D view).
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    final Transform transform = new Transform();
    final float[] translation = new float[3];
    final float[] scale = { 1.0f, 1.0f, 1.0f };

    public void setTransform(Transform t) {
        if (t == null) {
            transform.setIdentity();
        } else {
            transform.set(t);
        }
    }

    public void setTranslation(float tx, float ty, float tz) {
        translation[0] = tx;
        translation[1] = ty;
        translation[2] = tz;
    }

    public void setScale(float sx, float sy, float sz) {
        scale[0] = sx;
        scale[1] = sy;
        scale[2] = sz;
    }

    /** Local matrix: translation * transform * scale (rotation/orientation are not stood in). */
    void getLocal(Transform out) {
        out.setIdentity();
        out.m[3] = translation[0];
        out.m[7] = translation[1];
        out.m[11] = translation[2];
        out.postMultiply(transform);
        Transform s = new Transform();
        s.m[0] = scale[0];
        s.m[5] = scale[1];
        s.m[10] = scale[2];
        out.postMultiply(s);
    }
}
