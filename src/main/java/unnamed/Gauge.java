package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Bar control ("gu" rows, class 3): the row's image or shape is drawn clipped to the part
 * value / maxValue of its width. Callers set maxValue first, then the value.
 */
public final class Gauge extends UiElement {

    public int maxValue = 100;// 满值
    private int value;// 当前值

    public final void setValue(int v) {
        // Kept inside 0..maxValue, so a nitro segment fed nitro - 100 shows empty or full.
        if (v < 0) v = 0;
        if (v > maxValue) v = maxValue;
        value = v;
    }

    public final void paintImage(Graphics g) {
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, fillWidth(), height);
        super.paintImage(g);
        g.setClip(cx, cy, cw, ch);
    }

    public final void paintShape(Graphics g) {
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, fillWidth(), height);
        super.paintShape(g);
        g.setClip(cx, cy, cw, ch);
    }

    // 按当前值计算填充宽度：宽100，满值500，值250时为50
    private int fillWidth() {
        if (maxValue <= 0) return 0;
        return width * value / maxValue;
    }
}
