package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite element that, while visible, draws its own frame image, colour shape or text. While
 * hidden, each paint call falls back to the base element.
 */
public final class AnimatedSprite extends UiElement
{
    private Image image2;
    private int[] rgb;
    public int color2;
    
    public AnimatedSprite()
    {
        this.enabled = true;
    }
    
    @Override
    public final void release()
    {
        this.image2 = null;
        this.rgb = null;
        super.release();
    }
    
    /**
     * Types 1 and 3 step through frameIds from slot 1 onward, and slot 0 is never part of the
     * cycle. Type 5 advances child 1 while visible and child 0 while hidden.
     */
    public final void advance(final int n) {
        switch (this.type) {
            case 1:
            case 3: {
                // A -1 in slot 2 means there is a single frame, so nothing animates.
                if (this.visible && this.frameIds[2] != -1) {
                    this.frameTimer += n;
                    if (this.frameTimer < this.frameInterval) {
                        return;
                    }
                    // Resetting to zero drops any overshoot: with an interval of 100 and a step of
                    // 130, the extra 30 is lost.
                    this.frameTimer = 0;
                    ++this.frameIndex;
                    // Wraps back to slot 1 at the array end or at the first -1, so frameIds {a, b,
                    // c, -1} cycles b, c, b.
                    if (this.frameIndex >= this.frameIds.length || this.frameIds[this.frameIndex] == -1) {
                        this.frameIndex = 1;
                    }
                    this.loadImage(this.frameIds[this.frameIndex]);
                    break;
                }
                break;
            }
            case 5: {
                if (this.visible) {
                    final short n2 = 1;
                    this.frameIndex = n2;
                    this.getChild((int)n2).advance(n);
                    break;
                }
                final short n3 = 0;
                this.frameIndex = n3;
                this.getChild((int)n3).advance(n);
                break;
            }
        }
    }
    
    public final boolean setup(final short[] array) {
        if (!super.setup(array)) {
            return false;
        }
        // Shows the first animation frame at once instead of waiting for the first interval to
        // pass.
        if (this.type == 1 || this.type == 3) {
            this.loadImage(this.frameIds[1]);
        }
        return true;
    }
    
    public final void setVisible(final boolean visible) {
        super.setVisible(visible);
        if (!visible) {
            this.resetFrame();
        }
    }
    
    public final void setFrame(final int n, final int n2) {
        // Slot 0 goes to the base element's image, and any other slot is loaded as this sprite's
        // own frame image.
        this.frameIds[n] = (short)n2;
        if (n > 0) {
            this.loadImage(this.frameIds[n]);
            return;
        }
        this.setImage(this.frameIds[n]);
    }
    
    private void loadImage(final int n) {
        // Drops the old image before fetching, so the two are never both referenced here.
        this.image2 = null;
        this.image2 = SpriteCache.getInstance().getImage(n);
    }
    
    public final void setColor(final int n, final int n2, final int n3) {
        // Components go unchanged to Graphics.setColor(int, int, int) in paintShape. Until this is
        // first called, no shape is drawn.
        if (this.rgb == null) {
            this.rgb = new int[3];
        }
        this.rgb[0] = n;
        this.rgb[1] = n2;
        this.rgb[2] = n3;
    }
    
    @Override
    public final void paintText(final Graphics graphics) {
        if (this.visible) {
            graphics.setColor(this.color2);
            if (this.text != null) {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                graphics.drawString(this.text, (int)this.textX, (int)this.textY, 20);
                return;
            }
        }
        else {
            super.paintText(graphics);
        }
    }
    
    @Override
    public final void paintImage(final Graphics graphics) {
        if (this.visible) {
            if (this.image2 != null) {
                int n;
                int n2;
                int n3;
                int n4;
                // align doubles as the drawRegion transform, and values below 4 keep the image's
                // orientation.
                if (this.align < 4) {
                    // Tiles are clamped to the image size and repeated to fill the element: a
                    // 50-wide element with a 20-wide image draws two columns and leaves 10 pixels
                    // empty.
                    n = ((this.width > this.image2.getWidth()) ? this.image2.getWidth() : this.width);
                    n2 = ((this.height > this.image2.getHeight()) ? this.image2.getHeight() : this.height);
                    n3 = this.height / n2;
                    n4 = this.width / n;
                }
                else {
                    // rotated transforms swap the image's width and height
                    n2 = ((this.width > this.image2.getHeight()) ? this.image2.getHeight() : this.width);
                    n = ((this.height > this.image2.getWidth()) ? this.image2.getWidth() : this.height);
                    n3 = this.height / n;
                    n4 = this.width / n2;
                }
                for (int i = 0; i < n3; ++i) {
                    for (int j = 0; j < n4; ++j) {
                        graphics.drawRegion(this.image2, (int)this.regionX, (int)this.regionY, n, n2, (int)this.align, (int)this.x + j * ((this.align < 4) ? n : n2), (int)this.y + i * ((this.align < 4) ? n2 : n), 20);
                    }
                }
                return;
            }
        }
        else {
            super.paintImage(graphics);
        }
    }
    
    @Override
    public final void paintShape(final Graphics graphics) {
        if (this.visible) {
            if (this.rgb != null) {
                graphics.setColor(this.rgb[0], this.rgb[1], this.rgb[2]);
                // align also picks the shape: 0 filled, 1 filled rounded, 2 outlined, 3 outlined
                // rounded. Any other value draws nothing.
                if (this.align == 0) {
                    graphics.fillRect((int)this.x, (int)this.y, (int)this.width, (int)this.height);
                    return;
                }
                if (this.align == 1) {
                    graphics.fillRoundRect((int)this.x, (int)this.y, (int)this.width, (int)this.height, 5, 5);
                    return;
                }
                if (this.align == 2) {
                    graphics.drawRect((int)this.x, (int)this.y, (int)this.width, (int)this.height);
                    return;
                }
                if (this.align == 3) {
                    graphics.drawRoundRect((int)this.x, (int)this.y, (int)this.width, (int)this.height, 5, 5);
                }
            }
        }
        else {
            super.paintShape(graphics);
        }
    }
}
