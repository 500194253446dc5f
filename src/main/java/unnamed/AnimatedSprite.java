/*
 * Drives and paints a UI element whose mode comes from its type. Types 1 and 3 step through the
 * image ids in frameIds on a timer and fetch each image from SpriteCache. Type 5 instead passes
 * each tick to one of two children, chosen by visibility. While visible, the element paints its
 * own text, tiled image and colored shape. While hidden, each paint call falls back to the parent
 * class.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite extends UiElement
{
    /**
     * Image for the current frame id, fetched from SpriteCache and tiled by paintImage.
     */
    private Image image2;
    /**
     * Shape color as red, green and blue. It stays null until setColor is called, and paintShape
     * draws nothing while it is null.
     */
    private int[] rgb;
    /**
     * Packed color that paintText sets before drawing the text while visible.
     */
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
    
    public final void advance(final int timeElapsed) {
        switch (this.type) {
            case 1:
            case 3: {
                // The animation runs only while visible and when frameIds[2] is not -1, that is,
                // when a second frame follows slot 1. Slot 0 is never part of the cycle.
                if (this.visible && this.frameIds[2] != -1) {
                    this.frameTimer += timeElapsed;
                    if (this.frameTimer < this.frameInterval) {
                        return;
                    }
                    // Resetting to 0 instead of subtracting the interval discards any overshoot,
                    // so even a very long tick advances only one frame.
                    this.frameTimer = 0;
                    ++this.frameIndex;
                    // Wraps to slot 1 at the array end or at the first -1 id. Example: with
                    // frameIds {a, 10, 11, -1}, index 2 steps to 3, finds -1, returns to 1 and
                    // loads image 10.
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
                    // Type 5 picks child 1 while visible and child 0 while hidden, and records the
                    // pick in frameIndex before forwarding the tick.
                    this.frameIndex = 1;
                    this.getChild(1).advance(timeElapsed);
                    break;
                }
                this.frameIndex = 0;
                this.getChild(0).advance(timeElapsed);
                break;
            }
        }
    }
    
    public final boolean setup(final short[] data) {
        if (!super.setup(data)) {
            return false;
        }
        // Preloads the first animation frame so there is an image to paint before the first frame
        // change.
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
    
    public final void setFrame(final int index, final int id) {
        this.frameIds[index] = (short)id;
        // Slots above 0 hold animation frames and are fetched into image2 at once. Slot 0 goes to
        // setImage instead.
        if (index > 0) {
            this.loadImage(this.frameIds[index]);
            return;
        }
        this.setImage(this.frameIds[index]);
    }
    
    private void loadImage(final int imageId) {
        // Clears the old reference before the fetch so the previous image is not held while
        // getImage runs.
        this.image2 = null;
        this.image2 = SpriteCache.getInstance().getImage(imageId);
    }
    
    public final void setColor(final int red, final int green, final int blue) {
        if (this.rgb == null) {
            this.rgb = new int[3];
        }
        this.rgb[0] = red;
        this.rgb[1] = green;
        this.rgb[2] = blue;
    }
    
    @Override
    public final void paintText(final Graphics graphics) {
        if (this.visible) {
            graphics.setColor(this.color2);
            if (this.text != null) {
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so textX and textY give the top-left
                // corner. When text is null, only the color is set.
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
                int tileWidth;
                int tileHeight;
                int rows;
                int columns;
                // Transforms 0 to 3 keep the image's width and height. Each tile is clamped to the
                // image size and the counts round down, so only whole tiles are drawn. Example: a
                // width of 50 over a 16-pixel image gives 3 columns covering 48 pixels, while a
                // width of 10 gives one tile cropped to 10.
                if (this.align < 4) {
                    tileWidth = ((this.width > this.image2.getWidth()) ? this.image2.getWidth() : this.width);
                    tileHeight = ((this.height > this.image2.getHeight()) ? this.image2.getHeight() : this.height);
                    rows = this.height / tileHeight;
                    columns = this.width / tileWidth;
                }
                else {
                    // rotated transforms swap the image's width and height
                    tileHeight = ((this.width > this.image2.getHeight()) ? this.image2.getHeight() : this.width);
                    tileWidth = ((this.height > this.image2.getWidth()) ? this.image2.getWidth() : this.height);
                    // Here tileWidth and tileHeight are measured in the source image, so on screen
                    // a tile spans tileHeight across and tileWidth down. That is why the counts
                    // here and the steps in the loop swap them.
                    rows = this.height / tileWidth;
                    columns = this.width / tileHeight;
                }
                for (int i = 0; i < rows; ++i) {
                    for (int j = 0; j < columns; ++j) {
                        graphics.drawRegion(this.image2, (int)this.regionX, (int)this.regionY, tileWidth, tileHeight, (int)this.align, (int)this.x + j * ((this.align < 4) ? tileWidth : tileHeight), (int)this.y + i * ((this.align < 4) ? tileHeight : tileWidth), 20);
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
                // Here align picks the shape: 0 is a filled rectangle, 1 a filled rounded
                // rectangle, 2 a rectangle outline and 3 a rounded outline, with arcs of 5. Any
                // other value draws nothing.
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
