/*
 * Base state shared by UI elements: a parent link, enabled, visible and selected flags, and size
 * and position.
 */
package unnamed;

public abstract class Widget extends Strings
{
    public Widget parent;
    
    public boolean enabled;
    public boolean visible;
    public boolean selected;
    
    public short width;
    public short height;
    public short x;
    public short y;
    
    public void release() {
        this.parent = null;
    }
    
    /**
     * Ignored while disabled, leaving visible unchanged.
     */
    public void setVisible(final boolean visible) {
        if (!this.enabled) {
            return;
        }
        this.visible = visible;
    }
    
    public void setWidth(final short width) {
        this.width = width;
    }
    
    public void setHeight(final short height) {
        this.height = height;
    }
}
