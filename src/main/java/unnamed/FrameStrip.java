/*
 * Draws one image at one of frameCount evenly spaced offsets along the element's height (align 0)
 * or width (align 1), and previous and next step the index with wrap-around. setFrameCount must
 * run before painting, because it sets the step size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FrameStrip extends UiElement {

    public int index;
    private int frameCount;
    private int frameStep;

    /**
     * For example, height 100, image height 20 and 5 frames give a step of 80 / 4 = 20, so the
     * offsets are 0 to 80. A count of 1 clears selected and returns before the division, which
     * would otherwise divide by zero.
     */
    public final void setFrameCount(int count) {
        frameCount = count;
        index = 0;

        if (frameCount == 1) {
            selected = false;
            return;
        }

        selected = true;
        if (align == 0) {
            frameStep = (height - image.getHeight()) / (frameCount - 1);
        } else if (align == 1) {
            frameStep = (width - image.getWidth()) / (frameCount - 1);
        } else {
            frameStep = 0;
        }
    }

    public final void previous() {
        index--;
        if (index < 0) {
            index = frameCount - 1;
        }
    }

    public final void next() {
        index++;
        if (index == frameCount) {
            index = 0;
        }
    }

    public final void paintImage(Graphics graphics) {
        int position;
        if (align == 0) {
            position = y + index * frameStep;
            graphics.drawImage(image, x, position, Graphics.TOP | Graphics.LEFT);
        } else if (align == 1) {
            position = x + index * frameStep;
            graphics.drawImage(image, position, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
