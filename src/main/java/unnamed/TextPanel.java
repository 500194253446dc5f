/*
 * Lays a string out to the panel's width and draws it either as static rows or as a scrolling
 * block. setText runs the recursive layoutText, which cuts the text into slots, each a piece with
 * its own colour and x and y offset, wraps at the width, breaks rows at backslashes, gives %c
 * colour runs their own slots and returns the row count. A colour run selects the scrolling
 * MODE_REVERSE; otherwise setText picks the static MODE_LOOP unless the text overflows while in
 * MODE_RESTART. advance then moves scrollOffset over time and paintText draws as the mode
 * requires.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextPanel extends UiElement {
    /**
     * Extra pixels between rows; one row takes font height plus this.
     */
    private short lineSpacing;
    /**
     * Per slot: colour, x offset from the panel's x, y offset from its y. Only the scrolling draw
     * reads these; the static draw places slots by index.
     */
    private int[][] runColors;
    /**
     * Text of each slot: for plain text a slot is one row, but a row holding a colour run spans
     * several slots sharing one y.
     */
    private String[] lines;
    private short lineCount;
    private short firstLine;
    /**
     * In MODE_LOOP the absolute screen y of the first row; in the scrolling modes the pixels the
     * content is moved up.
     */
    private int scrollOffset;
    private Image buffer;
    private boolean autoScroll;
    /**
     * Marks that must not begin a row; layoutText moves one of them to the end of the slot before.
     */
    private static final String[] punctuation = {"\uff0c", "\u3002", "\uff1f", "\uff01", "\uff1a", "\uff1b", "\u2019", "\u201d", "\u3001"};
	/**
	 * (font height + lineSpacing) * lineCount, set only on the scrolling path of setText.
	 */
	public int totalHeight = 0;

    public TextPanel() {
        this.lineSpacing = 1;
        // animFlag serves as the scroll step in pixels and frameInterval as the ms between steps.
        this.animFlag = 2;
        this.frameInterval = 100;
        this.autoScroll = false;
        super.playMode = MODE_LOOP;
    }

    /**
     * Static text never scrolls. Otherwise deltas add up until they pass 2000 ms, then every 100
     * ms the content moves up 2 px while it is taller than the panel, wrapping to the top once the
     * offset reaches totalHeight. E.g. totalHeight 150 in a 60 px panel takes 75 steps, about 7.5
     * s per cycle.
     */
    public final void advance(int delta) {
        if (super.playMode == MODE_LOOP) {
            return;
        }
        this.frameTimer += delta;
        if (!this.autoScroll && this.frameTimer > 2000) {
            this.autoScroll = true;
            this.frameTimer = 0;
        } else if (this.autoScroll && this.frameTimer >= this.frameInterval) {
            this.frameTimer = 0;
            if (this.totalHeight > this.height) {
                this.scrollOffset += this.animFlag;
            }
            if (this.scrollOffset >= this.totalHeight) {
                this.scrollOffset = 0;
            }
        }
    }

    public final void release() {
        this.lines = null;
        super.release();
    }

    /**
     * Returns the panel to its state right after setText: scrolling held again, offset at the top
     * for scrolling modes, or at y for static text.
     */
    public final void resetFrame() {
        this.frameTimer = 0;
        this.autoScroll = false;
        if ((this.lineCount > getVisibleLines() && super.playMode == MODE_RESTART) || super.playMode == MODE_REVERSE) {
            this.scrollOffset = 0;
        } else {
            this.scrollOffset = this.y;
        }
    }

    public final void setText(String newText) {
        // Cleared even when the text is unchanged, so advance goes back to its hold without a new
        // layout.
        this.autoScroll = false;
        if (newText.equals(this.text)) {
            return;
        }
        super.setText(newText);
        this.buffer = null;
        this.firstLine = 0;
        // Fresh slot arrays of 10; layoutText grows both by 10 whenever a slot index reaches their
        // length.
        this.runColors = new int[10][3];
        this.lines = new String[10];
        this.lineCount = layoutText(newText, 0, 0, 0, 0);
        // A count of 0, or -1 for a colour marker with nothing after it or no closing %c, leaves
        // scrollOffset and playMode as they were.
        if (this.lineCount != 0) {
			if (this.lineCount == -1) {
				return;
			}
		} else {
			return;
		}
        // playMode here is what layoutText left, so any colour run takes the scrolling path; plain
        // text scrolls only with more rows than fit while the panel is already in MODE_RESTART.
        if ((this.lineCount > getVisibleLines() && super.playMode == MODE_RESTART) || super.playMode == MODE_REVERSE) {
            this.scrollOffset = 0;
            getFont().charWidth(',');
            // E.g. 10 rows with a 14 px font: (14 + 1) * 10 = 150.
            this.totalHeight = (getFont().getHeight() + this.lineSpacing) * this.lineCount;
        } else {
            this.scrollOffset = this.y;
            // Later setText calls see MODE_LOOP too, and advance leaves this text alone.
            super.playMode = MODE_LOOP;
        }
    }

	/**
	 * Rows that fit the height, rounded down: 60 px with a 14 px font gives 60 / 15 = 4.
	 */
	private int getVisibleLines() {
		return this.height / (getFont().getHeight() + this.lineSpacing);
	}

	public final void paintText(Graphics graphics) {
		if (super.playMode == MODE_LOOP) {
			// Multi-row text, or any text when align is 0, is drawn row by row at anchor 20 (TOP |
			// LEFT); a single row with align 1 is centred on the screen with anchor 17 (TOP |
			// HCENTER).
			if ((this.text != null && this.lines != null && this.lineCount >= 2) || this.align == 0) {
				for (short index = this.firstLine; index < this.lineCount; index++) {
					int lineY;
					int lineBottom;
					// Stops at the first row whose bottom passes the panel: with y 100, height 60
					// and 15 px rows, row 3 ends at 60 and is drawn, row 4 would end at 75, so
					// four rows show.
					if ((lineBottom = (lineY = this.scrollOffset + (index - this.firstLine) * (getFont().getHeight() + this.lineSpacing)) + getFont().getHeight() + this.lineSpacing) - this.y > this.height) {
						break;
					}
					graphics.setColor(this.color);
					if (this.lines[index] != null) {
						graphics.drawString(this.lines[index], this.x, lineY, 20);
					}
				}
				return;
			}
			if (this.text != null && this.lines != null && this.lines[0] != null && this.align == 1) {
				graphics.setColor(this.color);
				graphics.drawString(this.lines[0], getScreenWidth() >> 1, this.scrollOffset, 17);
				return;
			}
		} else {
			if (this.buffer != null) {
				if (this.scrollOffset + this.height > this.buffer.getHeight()) {
					graphics.drawRegion(this.buffer, 0, this.scrollOffset, this.width, this.buffer.getHeight() - this.scrollOffset, 0, this.x, this.y, 20);
					return;
				}
				graphics.drawRegion(this.buffer, 0, this.scrollOffset, this.width, this.height, 0, this.x, this.y, 20);
				return;
			}
			// Scrolling draw: clip to the panel, draw each slot in its own colour at its stored
			// offsets moved up by scrollOffset, stop at the first empty slot, then reset the clip
			// to the whole screen.
			graphics.setClip(this.x, this.y, this.width, this.height);
			int lineIndex = 0;
			while (lineIndex < this.lines.length && this.lines[lineIndex] != null) {
				graphics.setColor(this.runColors[lineIndex][0]);
				graphics.drawString(this.lines[lineIndex], this.x + this.runColors[lineIndex][1], this.y + this.runColors[lineIndex][2] - this.scrollOffset, 20);
				lineIndex++;
			}
			graphics.setClip(0, 0, getScreenWidth(), getScreenHeight());
		}
	}

    private static boolean startsWithPunctuation(String text) {
        for (int i = 0; i < punctuation.length; i++) {
			if (text.startsWith(punctuation[i])) {
				return true;
			}
		}
        return false;
    }

    // "\\" ends a line; "%c" opens a coloured run (six hex digits or a colour letter) closed by the next "%c".
    private short layoutText(String text, int line, int count, int xOffset, int yOffset) {
        // Lays text out from slot line onward, with count rows already finished and the current
        // row starting at xOffset, yOffset inside the panel; returns the total row count or -1.
        // Each call fills slots for the front of the text and recurses on the rest.
        if (text.length() == 0) {
            // The row the text ends on is counted here, which is why the fitting-text path passes
            // count on unchanged.
            return (short) (count + 1);
        }
        // Leading full-width punctuation is moved onto the previous line.
        if (line != 0 && startsWithPunctuation(text)) {
            StringBuffer sb = new StringBuffer();
            String[] lineArray = this.lines;
            int i = line - 1;
            lineArray[i] = sb.append(lineArray[i]).append(text.substring(0, 1)).toString();
            text = text.substring(1, text.length());
        }
        short textWidth = measureWidth(text);
        // Both slot arrays grow together by 10 so line stays a valid index into each.
        if (line >= this.lines.length) {
            String[] newLines = new String[this.lines.length + 10];
            System.arraycopy(this.lines, 0, newLines, 0, this.lines.length);
            this.lines = null;
            this.lines = newLines;
            int[][] newColors = new int[this.runColors.length + 10][3];
            System.arraycopy(this.runColors, 0, newColors, 0, this.runColors.length);
            this.runColors = (int[][]) null;
            this.runColors = newColors;
        }
        int fitEnd;
        String fitStr;
        // Wider than what is left of the row: keep the part that fits and wrap the rest.
        if (textWidth > this.width - xOffset) {
            fitEnd = fitChars(text, (short) (this.width - xOffset));
            fitStr = text.substring(0, fitEnd);
            // A trailing backslash ends the row: it is dropped, and the rest starts a new row at x
            // 0, one row height lower, with this row counted.
            if (fitStr.endsWith("\\")) {
                this.runColors[line][0] = this.color;
                this.runColors[line][1] = xOffset;
                this.runColors[line][2] = yOffset;
                this.lines[line] = fitStr.substring(0, fitEnd - 1);
                count = layoutText(text.substring(fitEnd), line + 1, count + 1, 0, yOffset + getFont().getHeight() + this.lineSpacing);
            } else if (fitStr.endsWith("%c")) {
                this.runColors[line][0] = this.color;
                this.runColors[line][1] = xOffset;
                this.runColors[line][2] = yOffset;
                this.lines[line] = fitStr.substring(0, fitEnd - 2);
                int roleX = xOffset + getFont().stringWidth(this.lines[line]);
                // An empty prefix means %c began the remaining text, so the run reuses this slot.
                if (this.lines[line].length() > 0) {
                    line = nextLine(line);
                }
                try {
                    // Six characters after %c are tried as a hex colour first; if they don't parse
                    // or fewer remain, the single character after %c picks a fixed colour, and any
                    // other letter leaves the slot's colour as it was.
                    String hexStr = text.substring(fitEnd, fitEnd + 6);
                    this.runColors[line][0] = Integer.parseInt(hexStr, 16);
                    this.runColors[line][1] = roleX;
                    this.runColors[line][2] = yOffset;
                    fitEnd += 6;
                } catch (Exception e) {
                    String colorStr = text.substring(fitEnd, fitEnd + 1);
                    switch (colorStr.charAt(0)) {
                        case 'b':
                            this.runColors[line][0] = 255;
                            break;
                        case 'c':
                            this.runColors[line][0] = 65535;
                            break;
                        case 'd':
                            this.runColors[line][0] = 0;
                            break;
                        case 'g':
                            this.runColors[line][0] = 65280;
                            break;
                        case 'p':
                            this.runColors[line][0] = 8388863;
                            break;
                        case 'r':
                            this.runColors[line][0] = 16711680;
                            break;
                        case 'w':
                            this.runColors[line][0] = 16711422;
                            break;
                        case 'y':
                            this.runColors[line][0] = 16776960;
                            break;
                    }
                    this.runColors[line][1] = roleX;
                    this.runColors[line][2] = yOffset;
                    fitEnd++;
                }
                int delimIdx;
                if ((delimIdx = text.indexOf("%c", fitEnd)) == -1) {
                    return -1;
                }
                // Any colour run puts the panel into the scrolling mode, whose draw uses the
                // per-slot colours and offsets.
                super.playMode = MODE_REVERSE;
                String roleName = text.substring(fitEnd, delimIdx);
                // Width left on the row from the run's start x; row 0 gets the full width.
                short maxWidth = line == 0 ? this.width : (short) (this.width - roleX);
                // A run too wide for its space is cut into pieces: each fills a slot, the rest
                // moves to a new slot at x 0 on the next row in the run colour, and each new row
                // is counted.
                if (getFont().stringWidth(roleName) > maxWidth) {
                    while (getFont().stringWidth(roleName) > maxWidth) {
                        fitEnd = fitChars(roleName, maxWidth);
                        this.lines[line] = roleName.substring(0, fitEnd);
                        roleName = roleName.substring(fitEnd);
                        maxWidth = this.width;
                        line = nextLine(line);
                        count++;
                        yOffset += getFont().getHeight() + this.lineSpacing;
                        this.runColors[line][0] = this.runColors[line - 1][0];
                        this.runColors[line][1] = 0;
                        this.runColors[line][2] = yOffset;
                    }
                    this.lines[line] = roleName;
                    // Layout carries on in the next slot on the run's last row, right after its
                    // last piece.
                    count = layoutText(text.substring(delimIdx + 2), line + 1, count, getFont().stringWidth(this.lines[line]), yOffset);
                } else {
                    this.lines[line] = roleName;
                    count = layoutText(text.substring(delimIdx + 2), line + 1, count, roleX + getFont().stringWidth(this.lines[line]), yOffset);
                }
            } else {
                // Plain wrap: the fitting part fills this row and the rest starts the next row at
                // x 0, with this row counted.
                this.runColors[line][0] = this.color;
                this.runColors[line][1] = xOffset;
                this.runColors[line][2] = yOffset;
                this.lines[line] = fitStr.substring(0, fitEnd);
                count = layoutText(text.substring(fitEnd), line + 1, count + 1, 0, yOffset + getFont().getHeight() + this.lineSpacing);
            }
        } else if (textWidth > 0) {
            fitEnd = fitChars(text, (short) (this.width - xOffset));
            fitStr = text.substring(0, fitEnd);
            if (fitStr.endsWith("\\")) {
                this.runColors[line][0] = this.color;
                this.runColors[line][1] = xOffset;
                this.runColors[line][2] = yOffset;
                this.lines[line] = fitStr.substring(0, fitEnd - 1);
                count = layoutText(text.substring(fitEnd), line + 1, count + 1, 0, yOffset + getFont().getHeight() + this.lineSpacing);
            } else if (fitStr.endsWith("%c")) {
                this.runColors[line][0] = this.color;
                this.runColors[line][1] = xOffset;
                this.runColors[line][2] = yOffset;
                this.lines[line] = fitStr.substring(0, fitEnd - 2);
                int roleX = xOffset + getFont().stringWidth(this.lines[line]);
                if (this.lines[line].length() > 0) {
                    line = nextLine(line);
                }
                try {
                    String hexStr = text.substring(fitEnd, fitEnd + 6);
                    this.runColors[line][0] = Integer.parseInt(hexStr, 16);
                    this.runColors[line][1] = roleX;
                    this.runColors[line][2] = yOffset;
                    fitEnd += 6;
                } catch (Exception e) {
                    // A %c at the very end of the text, with nothing after it, gives -1.
                    if (fitEnd >= text.length()) {
                        return -1;
                    }
                    String colorStr = text.substring(fitEnd, fitEnd + 1);
                    switch (colorStr.charAt(0)) {
                        case 'b':
                            this.runColors[line][0] = 255;
                            break;
                        case 'c':
                            this.runColors[line][0] = 65535;
                            break;
                        case 'd':
                            this.runColors[line][0] = 0;
                            break;
                        case 'g':
                            this.runColors[line][0] = 65280;
                            break;
                        case 'p':
                            this.runColors[line][0] = 8388863;
                            break;
                        case 'r':
                            this.runColors[line][0] = 16711680;
                            break;
                        case 'w':
                            this.runColors[line][0] = 16711422;
                            break;
                        case 'y':
                            this.runColors[line][0] = 16776960;
                            break;
                    }
                    this.runColors[line][1] = roleX;
                    this.runColors[line][2] = yOffset;
                    fitEnd++;
                }
                int delimIdx;
                if ((delimIdx = text.indexOf("%c", fitEnd)) == -1) {
                    return -1;
                }
                super.playMode = MODE_REVERSE;
                String roleName = text.substring(fitEnd, delimIdx);
                short maxWidth = line == 0 ? this.width : (short) (this.width - roleX);
                if (getFont().stringWidth(roleName) > maxWidth) {
                    while (getFont().stringWidth(roleName) > maxWidth) {
                        fitEnd = fitChars(roleName, maxWidth);
                        this.lines[line] = roleName.substring(0, fitEnd);
                        roleName = roleName.substring(fitEnd);
                        maxWidth = this.width;
                        line = nextLine(line);
                        count++;
                        yOffset += getFont().getHeight() + this.lineSpacing;
                        this.runColors[line][0] = this.runColors[line - 1][0];
                        this.runColors[line][1] = 0;
                        this.runColors[line][2] = yOffset;
                    }
                    this.lines[line] = roleName;
                    count = layoutText(text.substring(delimIdx + 2), line + 1, count, getFont().stringWidth(this.lines[line]), yOffset);
                } else {
                    this.lines[line] = roleName;
                    count = layoutText(text.substring(delimIdx + 2), line + 1, count, roleX + getFont().stringWidth(this.lines[line]), yOffset);
                }
            } else {
                this.runColors[line][0] = this.color;
                this.runColors[line][1] = xOffset;
                this.runColors[line][2] = yOffset;
                this.lines[line] = fitStr.substring(0, fitEnd);
                // When the rest is empty the base case counts this row, so "AB" alone lays out as
                // one row.
                count = layoutText(text.substring(fitEnd), line + 1, count, 0, yOffset + getFont().getHeight() + this.lineSpacing);
            }
        }
        return (short) count;
    }

    /**
     * Steps to the next slot, growing both arrays by 10 when it passes their end, so callers can
     * index the returned slot at once.
     */
    private int nextLine(int line) {
        line++;
        if (line >= this.lines.length) {
            String[] newLines = new String[this.lines.length + 10];
            System.arraycopy(this.lines, 0, newLines, 0, this.lines.length);
            this.lines = null;
            this.lines = newLines;
            int[][] newColors = new int[this.runColors.length + 10][3];
            System.arraycopy(this.runColors, 0, newColors, 0, this.runColors.length);
            this.runColors = (int[][]) null;
            this.runColors = newColors;
        }
        return line;
    }
}
