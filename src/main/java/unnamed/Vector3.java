/*
 * Three-component float vector. add, subtract, scale and cross return new vectors, while set,
 * normalize and setLength change the receiver. setLength both normalizes the receiver and returns
 * a scaled copy. rotate builds on these and the shared UNIT_Y.
 */
package unnamed;

public final class Vector3
{
    public float x;
    public float y;
    public float z;
    
    public Vector3() {
        this.z = 0.0f;
        this.y = 0.0f;
        this.x = 0.0f;
    }
    
    public Vector3(final float x, final float y, final float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final Vector3 copy() {
        return new Vector3(this.x, this.y, this.z);
    }
    
    public final float length() {
        return (float)Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
    }
    
    public final void set(final float x, final float y, final float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    public final Vector3 add(final Vector3 vector3) {
        final Vector3 vector4 = new Vector3();
        vector4.x = this.x + vector3.x;
        vector4.y = this.y + vector3.y;
        vector4.z = this.z + vector3.z;
        return vector4;
    }
    
    public final Vector3 subtract(final Vector3 vector3) {
        final Vector3 vector4 = new Vector3();
        vector4.x = this.x - vector3.x;
        vector4.y = this.y - vector3.y;
        vector4.z = this.z - vector3.z;
        return vector4;
    }
    
    public final Vector3 scale(final float n) {
        final Vector3 vector3 = new Vector3();
        vector3.x = this.x * n;
        vector3.y = this.y * n;
        vector3.z = this.z * n;
        return vector3;
    }
    
    public final float dot(final Vector3 vector3) {
        return this.x * vector3.x + this.y * vector3.y + this.z * vector3.z;
    }
    
    /**
     * The result is normalized, so it is a unit vector unless the inputs are parallel or zero, in
     * which case it stays zero.
     */
    public final Vector3 cross(final Vector3 vector3) {
        final Vector3 vector4 = new Vector3();
        vector4.x = this.y * vector3.z - this.z * vector3.y;
        vector4.y = this.z * vector3.x - this.x * vector3.z;
        vector4.z = this.x * vector3.y - this.y * vector3.x;
        vector4.normalize();
        return vector4;
    }
    
    /**
     * Example: on (3,4,0), setLength(10) leaves the receiver at (0.6,0.8,0) and returns a new
     * (6,8,0). A zero vector stays zero and returns zero.
     */
    public final Vector3 setLength(final float n) {
        this.normalize();
        return this.scale(n);
    }
    
    /**
     * A zero vector is left as is rather than divided by zero, and a length of exactly 1 skips the
     * divisions.
     */
    public final void normalize() {
        final float length = this.length();
        if (length == 0.0f || length == 1.0f) {
            return;
        }
        this.x /= length;
        this.y /= length;
        this.z /= length;
    }
    
    /**
     * Overloads rather than overrides Object.equals, and compares the floats exactly.
     */
    public final boolean equals(final Vector3 vector3) {
        return this.x == vector3.x && this.y == vector3.y && this.z == vector3.z;
    }
    
    public final Vector3 rotate(final int n) {
        // Adds a part perpendicular to UNIT_Y, scaled by length times MathUtil.tan(n), then
        // rescales to the original length. The receiver is unchanged, and a vector along UNIT_Y
        // comes back with the same direction.
        final float length = this.length();
        return this.add(this.cross(Vector3.UNIT_Y).setLength(length * MathUtil.tan(n))).setLength(length);
    }
    
    /**
     * Public and mutable. rotate reads UNIT_Y, so changing its fields changes every later
     * rotation.
     */
    public static final Vector3 UNIT_Y;
    public static final Vector3 UNIT_Z;
    
    static {
        new Vector3(1.0f, 0.0f, 0.0f);
        UNIT_Y = new Vector3(0.0f, 1.0f, 0.0f);
        UNIT_Z = new Vector3(0.0f, 0.0f, 1.0f);
        new Vector3(0.0f, 0.0f, 0.0f);
    }
}
