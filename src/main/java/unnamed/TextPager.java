/*
 * Wraps a string into rows that fit the view width and paints them in plain, scrolling or paged
 * mode. setText resets state and calls the recursive wrapText, which fills the parallel lines and
 * lineStyles arrays and grows them ten rows at a time. A closed colour tag switches the text to
 * paged mode. setText then picks the mode and scrollOffset from the line count. paint draws plain
 * rows from scrollOffset down, a region of pageImage, or each styled row clipped to the view and
 * shifted up by scrollOffset, which advanceScroll moves when called each frame with the elapsed
 * milliseconds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TextPager extends Widget {
	private short lineSpacing;	// in pixels
    private int[][] lineStyles; //store the style of each divided line [colour][X-offset][Y-offset]   
    private String[] lines;
    /**
     * Number of rows wrapText produced, or -1 when a colour tag was left open.
     */
    public short lineCount;
    /**
     * Index of the first row painted in plain mode; setText resets it to 0.
     */
    private short firstVisibleLine;
    /**
     * In plain mode this is the y of the first row; in the other modes it is how many pixels the
     * content has scrolled up, and it wraps back to 0.
     */
    private int scrollOffset;
    private Image pageImage;
    /**
     * Stays false until 2000 ms have passed since the last setText or resetScroll, so the text
     * holds still before it starts to move.
     */
    private boolean autoScrollArmed;
    /**
     * Full-width punctuation and closing quote marks that wrapText moves onto the end of the
     * previous row so that no row begins with one.
     */
    private static final String[] punctuation = { "\uFF0C", "\u3002", "\uFF1F", "\uFF01", "\uFF1A", "\uFF1B", "\u2019", "\u201D", "\u3001" };
    /**
     * Total pixel height of all rows; only the scroll and paged branch of setText sets it.
     */
    public int contentHeight = 0;

    public TextPager()
    {
        lineSpacing = 1;
        scrollStep = 2;
        scrollInterval = 100;
        autoScrollArmed = false;
        mode = MODE_PLAIN;
    }

    /**
     * Example with the defaults: after the 2000 ms delay, each 100 ms of timeStep moves the text
     * up 2 px until scrollOffset reaches contentHeight.
     */
    public final void advanceScroll(int timeStep)
    {
        if (mode == MODE_PLAIN)
        { return; }

        elapsedTime += timeStep;

        // wait 2 seconds before auto-scrolling starts
        if (autoScrollArmed == false && elapsedTime > 2000)
        {
            // Arming uses up this tick and restarts the timer, so the first step comes one full
            // interval later.
            autoScrollArmed = true;
            elapsedTime = 0;
            return;
        }

        if (autoScrollArmed == false || elapsedTime < scrollInterval)
        { return; }

        elapsedTime = 0;

        // Content no taller than the view never moves.
        if (contentHeight > viewHeight) {
            scrollOffset += scrollStep;
        }

        if (scrollOffset >= contentHeight)
        {
            scrollOffset = 0;
        }
    }


    public final void release()
    { lines = (null); super.release(); }

    /**
     * Restarts the delay and applies the same mode test as setText to choose the starting offset.
     */
    public final void resetScroll()
    {
        elapsedTime = 0;
        autoScrollArmed = false;

        if ((lineCount > visibleLineCount() && mode == MODE_SCROLL)
  			|| mode == MODE_PAGED)
		{ scrollOffset = 0; }
        else
        { scrollOffset = viewY; }
    }


    /**
     * newText must not be null, because equals is called on it. Auto-scroll is disarmed even when
     * the text is unchanged.
     */
    public final void setText(String newText)
    {
        autoScrollArmed = false;

        if (newText.equals(text))
        { return; }

        super.setText(newText);
        pageImage = (null);
        this.firstVisibleLine = 0;

        // Starts with room for ten rows; wrapText and nextLineIndex grow both arrays together.
        lineStyles = new int[10][3];
        lines = new String[10];

        // wrapText may set mode to MODE_PAGED while it runs, so the mode test below sees that
        // change.
        lineCount = wrapText(newText, 0, 0, 0, 0);
        // An empty string still counts as one row. A -1 return leaves mode and scrollOffset as
        // they were.
        if (lineCount == 0 || lineCount == -1)
        { return; }

        // Text that fits in the view drops to plain mode with scrollOffset set to viewY, so the
        // rows start at the top of the view.
        if ((lineCount > visibleLineCount() && mode == MODE_SCROLL)
  			|| mode == MODE_PAGED)
        { scrollOffset = 0;
        	
        	getFont().charWidth(','); 
            // Example: font height 12, spacing 1 and 20 rows give 260 px.
            contentHeight =  (getFont().getHeight() + lineSpacing) * lineCount; 
        	
        }
        else
        { scrollOffset = viewY; mode = MODE_PLAIN; }
    }

    /**
     * Integer division, so a partial row does not count; viewHeight 100 with a 13 px pitch gives
     * 7.
     */
    public final int visibleLineCount()
    { return viewHeight / (getFont().getHeight() + lineSpacing); }

    public final void paint(Graphics g)
    {
        int lineY, lineHeight;

        if (mode == MODE_PLAIN)
        {
            // Draws every row from the top when there are several rows or alignment is 0; a single
            // row with alignment 1 is centred instead.
            if ( (text != null && lines != null && lineCount >= 2) || alignment == 0 )
            {
                for (short i = firstVisibleLine; i < lineCount; i++)
                {
                    // Rows sit one pitch apart from scrollOffset; with a 13 px pitch and
                    // scrollOffset 20, the row three below the first is drawn at y 59.
                    lineY = (scrollOffset) + ((i - firstVisibleLine) * (getFont().getHeight() + lineSpacing));
                    lineHeight = lineY + getFont().getHeight() + lineSpacing;

                    // Stops at the first row whose bottom would pass the bottom of the view.
                    if (lineHeight - viewY > viewHeight)
                    { break; }

                    g.setColor(textColor);
                    if (lines[i] != (null))		// if there's actually any text on the line...
                    { g.drawString(lines[i], viewX, lineY, Graphics.LEFT | Graphics.TOP); }
                } // END for each line of text

            }
            else if ( (text != null && lines != null && alignment == 1))
            {
                g.setColor(textColor);
                // Centres only the first row on the widget's width.
                g.drawString(lines[0], this.getWidth()>>1, scrollOffset, Graphics.HCENTER|Graphics.TOP);
            }

        }
        else	// scrolling or paged mode
        {
            if (pageImage != (null))
            {
                // Near the bottom of the image the source height is cut down so the region stays
                // inside the image.
                if (scrollOffset + viewHeight > pageImage.getHeight())
                { g.drawRegion(pageImage, 0, scrollOffset, viewWidth, pageImage.getHeight() - scrollOffset, Sprite.TRANS_NONE, viewX, viewY, Graphics.LEFT | Graphics.TOP); }
                else
                { g.drawRegion(pageImage, 0, scrollOffset, viewWidth, viewHeight, Sprite.TRANS_NONE, viewX, viewY, Graphics.LEFT | Graphics.TOP); }
            }
            else {
            	//paint paged mode w/ custom char
            	g.setClip(viewX, viewY, viewWidth, viewHeight);
        		
	            // Rows are stored one after another, so the first null ends the run; offsets in
	            // lineStyles are relative to the view origin.
	            for (int i=0; i < lines.length; i++) {
	            	if (lines[i] != null) {
	            		g.setColor(lineStyles[i][0]);
		            	g.drawString(lines[i], viewX+lineStyles[i][1], viewY+lineStyles[i][2]-scrollOffset, Graphics.TOP | Graphics.LEFT);
	            	} else {
	            		break;
	            	}
	            }
	            
	            // Resets the clip to the whole widget for whatever is painted next.
	            g.setClip(0, 0, this.getWidth(), this.getHeight());
            }
        }
    }

    private boolean startsWithPunctuation(String checkStr)
    {
        int punctuationCount = punctuation.length;

        for (int i = 0; i < punctuationCount; i++)
        {
            if (checkStr.startsWith(punctuation[i]))
            {
                return true;
            }
        }

        return false;
    }
    
	/**
	 * Advances to the next row and, when that runs past the end, grows both arrays by ten so they
	 * keep the same length; index 9 in a 10-row array gives 10 with 20 slots.
	 */
	private int nextLineIndex(int lineIndex) {
		lineIndex++;

		if (lineIndex >= lines.length) {
			String newLines[] = new String[lines.length + 10];
			System.arraycopy(lines, 0, newLines, 0, lines.length);
			lines = null;
			lines = newLines;

			int newStyles[][] = new int[lineStyles.length + 10][3];
			System.arraycopy(lineStyles, 0, newStyles, 0, lineStyles.length);
			lineStyles = null;
			lineStyles = newStyles;
		}

		return lineIndex;
	}
    /** Wraps a string of text to within the designated Widget viewport,
     * supporting "\\" line breaks and "%c" colour tags.
     *
     * @param xOffset     how far in from the left to start writing
     * @param yOffset     how far down from the top to start writing
     * @return Returns the number of lines in this string, or -1 if a colour tag is not closed.
     */
    private short wrapText(String thisString, int lineIndex, int lineCount, int xOffset, int yOffset)
    {
        int fittingLength, nextInitPos;
        short lineWidth;
        int i;

        // An empty remainder ends the recursion and counts the current row, so "" alone gives 1.
        if (thisString.length() == 0)
        { return (short) (lineCount + 1); }
        
        // Moves a leading punctuation mark onto the end of the previous row.
        if ( (lineIndex != 0 && startsWithPunctuation(thisString)) )
        {
            lines[lineIndex - 1] = new StringBuffer().append(lines[lineIndex - 1]).append(thisString.substring(0, 1)).toString();
            thisString = thisString.substring(1, thisString.length());
        }

        lineWidth = measureWidth(thisString);

        // Recursive calls pass lineIndex + 1 directly, so the arrays are grown here in the same
        // way nextLineIndex grows them.
        if (lineIndex >= lines.length)
        {
            String newLines[] = new String[lines.length + 10];
            System.arraycopy(lines, 0, newLines, 0, lines.length);
            lines = null;
            lines = newLines;
            
            int newStyles[][] = new int[lineStyles.length + 10][3];
            System.arraycopy(lineStyles, 0, newStyles, 0, lineStyles.length);
            lineStyles = null;
            lineStyles = newStyles;
        }

        // Overflowing text is cut to the prefix that fitLength reports for the width left on this
        // row.
        if (lineWidth > viewWidth - xOffset) // string is wider than viewport, need to wrap the text...
	    {
	        fittingLength = fitLength(thisString, (short) (viewWidth - xOffset));
	        String linesTmp = thisString.substring(0, fittingLength);
	        
	        // A backslash at the end of the prefix is a forced break. It is dropped, and the rest
	        // starts at x 0 one row lower.
	        if (linesTmp.endsWith("\\")) {
	        	lineStyles[lineIndex][0] = textColor;
			    lineStyles[lineIndex][1] = xOffset;
			    lineStyles[lineIndex][2] = yOffset;
			    
			    this.lines[lineIndex] = linesTmp.substring(0, fittingLength - 1); // discard newline char
			    lineCount = wrapText(thisString.substring(fittingLength), lineIndex + 1, lineCount + 1, 0, yOffset + getFont().getHeight() + lineSpacing);
	        }
	        else if(linesTmp.endsWith("%c")) {
	        	// The text before the tag keeps the default colour; the coloured run then starts
	        	// right after it on the same row.
	        	lineStyles[lineIndex][0] = textColor;
			    lineStyles[lineIndex][1] = xOffset;
			    lineStyles[lineIndex][2] = yOffset;
			    
			    this.lines[lineIndex] = linesTmp.substring(0, fittingLength - 2); // discard custom tag
			    
			    xOffset = xOffset + getFont().stringWidth(this.lines[lineIndex]);
			    
			    // If nothing came before the tag, the coloured run reuses this same row slot.
			    if(this.lines[lineIndex].length() > 0) {
			    	lineIndex = this.nextLineIndex(lineIndex);
			    }
			    
			    // The six characters after the tag are first read as hex RGB; "%cFF8800" gives
			    // 0xFF8800 and skips six characters. If the parse fails, a one-letter code is used
			    // instead, and an unknown letter leaves the colour slot as it was.
			    try {
			    	String colorHex = thisString.substring(fittingLength, fittingLength+6);
			    	int color = Integer.parseInt(colorHex, 16);
			    	
			    	lineStyles[lineIndex][0] = color;
			    	lineStyles[lineIndex][1] = xOffset;
			    	lineStyles[lineIndex][2] = yOffset;
			    	
			    	fittingLength += 6;
			    }
			    catch(Exception e) {
			    	String colorCode = thisString.substring(fittingLength, fittingLength+1);
				    switch(colorCode.charAt(0)) {
			    	case 'w':
			    		lineStyles[lineIndex][0] = 0xFEFEFE;
			    		break;
			    	case 'y':
			    		lineStyles[lineIndex][0] = 0xFFFF00;
			    		break;
			    	case 'r':
			    		lineStyles[lineIndex][0] = 0xFF0000;
			    		break;
			    	case 'g':
			    		lineStyles[lineIndex][0] = 0x00FF00;
			    		break;
			    	case 'b':
			    		lineStyles[lineIndex][0] = 0x0000FF;
			    		break;
			    	case 'c':
			    		lineStyles[lineIndex][0] = 0x00FFFF;
			    		break;
			    	case 'p':
			    		lineStyles[lineIndex][0] = 0x8000FF;
			    		break;
			    	case 'd':
			    		lineStyles[lineIndex][0] = 0x000000;
			    		break;
			    	}
			    	
			    	lineStyles[lineIndex][1] = xOffset;
	    			lineStyles[lineIndex][2] = yOffset;
			    	
			    	fittingLength += 1;
			    }
			    
				// The coloured run must end with a second "%c"; otherwise -1 is returned and
				// passed up through every recursive call.
				if((i = thisString.indexOf("%c", fittingLength)) == -1) {
					return -1;
				}
			   
				this.mode = MODE_PAGED; // did we get a second occurence?
		       
				linesTmp = thisString.substring(fittingLength, i); 
				
				// Width left on the row after the previous piece. Example: viewWidth 176, previous
				// x 0 and text width 60 leave 116 px for the coloured run.
				lineWidth = (short) (viewWidth - xOffset);
	            
	            if (getFont().stringWidth(linesTmp) > lineWidth) {
	                // A coloured run too wide for the space is split into rows that start at x 0,
	                // each one pitch lower and keeping the run's colour.
	                while (getFont().stringWidth(linesTmp) > lineWidth) {
	                	fittingLength = fitLength(linesTmp, lineWidth);
		                nextInitPos = fittingLength;
	                	
	                    this.lines[lineIndex] = linesTmp.substring(0, nextInitPos);
	                    linesTmp = linesTmp.substring(nextInitPos);
	                    
	                    lineWidth = viewWidth;
	                    lineIndex = nextLineIndex(lineIndex);
	                    lineCount++;
	                    yOffset += getFont().getHeight() + lineSpacing;
	                    
	                    lineStyles[lineIndex][0] = lineStyles[lineIndex-1][0];
	                    lineStyles[lineIndex][1] = 0;
	                    lineStyles[lineIndex][2] = yOffset;
	                }
	                
	                this.lines[lineIndex] = linesTmp;
	                // Text after the closing tag goes on along the same row, right after the last
	                // coloured piece. lineCount is not raised because the row is not finished.
	                lineCount = wrapText(thisString.substring(i+2), lineIndex + 1, lineCount, getFont().stringWidth(this.lines[lineIndex]), yOffset);
	            }
	            else {
	            	this.lines[lineIndex] = linesTmp;
	            	// The run fitted, so the following text starts after it, counted from the
	            	// tag's own xOffset.
	            	lineCount = wrapText(thisString.substring(i+2), lineIndex + 1, lineCount, xOffset + getFont().stringWidth(this.lines[lineIndex]), yOffset);
	            }
	        }
	        else {
	        	// A plain overflow stores the fitted prefix and carries the remainder to a new
	        	// row.
	        	lineStyles[lineIndex][0] = textColor;
			    lineStyles[lineIndex][1] = xOffset;
			    lineStyles[lineIndex][2] = yOffset;
			    
			    this.lines[lineIndex] = linesTmp.substring(0, fittingLength);
			    lineCount = wrapText(thisString.substring(fittingLength), lineIndex + 1, lineCount + 1, 0, yOffset + getFont().getHeight() + lineSpacing);
	        }
	    }
        else if (lineWidth > 0) 
        {
        	// Even when the text fits, the prefix is checked for a break or a colour tag in the
        	// same way as above.
        	fittingLength = fitLength(thisString, (short) (viewWidth - xOffset));
        	String linesTmp = thisString.substring(0, fittingLength);
        	
        	if (linesTmp.endsWith("\\")) {
        		//normal mode at first
		        lineStyles[lineIndex][0] = textColor;
			    lineStyles[lineIndex][1] = xOffset;
			    lineStyles[lineIndex][2] = yOffset;
			    
        		this.lines[lineIndex] = linesTmp.substring(0, fittingLength - 1); // discard newline char
			    lineCount = wrapText(thisString.substring(fittingLength), lineIndex + 1, lineCount + 1, 0, yOffset + getFont().getHeight() + lineSpacing);
        	}
        	else if(linesTmp.endsWith("%c")) {
        		//normal mode at first
        		lineStyles[lineIndex][0] = textColor;
			    lineStyles[lineIndex][1] = xOffset;
			    lineStyles[lineIndex][2] = yOffset;
			    
			    this.lines[lineIndex] = linesTmp.substring(0, fittingLength - 2); // discard custom tag
			    
			    xOffset = xOffset + getFont().stringWidth(this.lines[lineIndex]);
			    
			    if(this.lines[lineIndex].length() > 0) {
			    	lineIndex = this.nextLineIndex(lineIndex);
			    }
			    
			    try {
			    	String colorHex = thisString.substring(fittingLength, fittingLength+6);
			    	int color = Integer.parseInt(colorHex, 16);
			    	
			    	lineStyles[lineIndex][0] = color;
			    	lineStyles[lineIndex][1] = xOffset;
			    	lineStyles[lineIndex][2] = yOffset;
			    	
			    	fittingLength += 6;
			    }
			    catch(Exception e) {
			    	if (fittingLength >= thisString.length()) {
			    		return -1;
			    	}
			    	String colorCode = thisString.substring(fittingLength, fittingLength+1);
				    switch(colorCode.charAt(0)) {
			    	case 'w':
			    		lineStyles[lineIndex][0] = 0xFEFEFE;
			    		break;
			    	case 'y':
			    		lineStyles[lineIndex][0] = 0xFFFF00;
			    		break;
			    	case 'r':
			    		lineStyles[lineIndex][0] = 0xFF0000;
			    		break;
			    	case 'g':
			    		lineStyles[lineIndex][0] = 0x00FF00;
			    		break;
			    	case 'b':
			    		lineStyles[lineIndex][0] = 0x0000FF;
			    		break;
			    	case 'c':
			    		lineStyles[lineIndex][0] = 0x00FFFF;
			    		break;
			    	case 'p':
			    		lineStyles[lineIndex][0] = 0x8000FF;
			    		break;
			    	case 'd':
			    		lineStyles[lineIndex][0] = 0x000000;
			    		break;
			    	}
			    	
			    	lineStyles[lineIndex][1] = xOffset;
	    			lineStyles[lineIndex][2] = yOffset;
			    	
			    	fittingLength += 1;
			    }
			    
			    if((i = thisString.indexOf("%c", fittingLength)) == -1) {
					return -1;
				}
				    
				this.mode = MODE_PAGED; // did we get a second occurence?
				linesTmp = thisString.substring(fittingLength, i); 
				
				lineWidth = (short) (viewWidth - xOffset);
	            
	            if (getFont().stringWidth(linesTmp) > lineWidth) {
	                while (getFont().stringWidth(linesTmp) > lineWidth) {
	                	fittingLength = fitLength(linesTmp, lineWidth);
		                nextInitPos = fittingLength;
	                	
	                    this.lines[lineIndex] = linesTmp.substring(0, nextInitPos);
	                    linesTmp = linesTmp.substring(nextInitPos);
	                    
	                    lineWidth = viewWidth;
	                    lineIndex = nextLineIndex(lineIndex);
	                    lineCount++;
	                    yOffset += getFont().getHeight() + lineSpacing;
	                    
	                    lineStyles[lineIndex][0] = lineStyles[lineIndex-1][0];
	                    lineStyles[lineIndex][1] = 0;
	                    lineStyles[lineIndex][2] = yOffset;
	                }
	                
	                this.lines[lineIndex] = linesTmp;
	                lineCount = wrapText(thisString.substring(i+2), lineIndex + 1, lineCount, getFont().stringWidth(this.lines[lineIndex]), yOffset);
	            }
	            else {
	            	this.lines[lineIndex] = linesTmp;
	            	lineCount = wrapText(thisString.substring(i+2), lineIndex + 1, lineCount, xOffset + getFont().stringWidth(this.lines[lineIndex]), yOffset);
	            }
			    
        	}
        	else {
        		//normal mode at first
        		lineStyles[lineIndex][0] = textColor;
			    lineStyles[lineIndex][1] = xOffset;
			    lineStyles[lineIndex][2] = yOffset;
			    
        		this.lines[lineIndex] = linesTmp.substring(0, fittingLength);
        		// No +1 here: when the whole remainder fitted, the recursive call gets "" and its
        		// base case counts this row.
        		lineCount = wrapText(thisString.substring(fittingLength), lineIndex + 1, lineCount, 0, yOffset + getFont().getHeight() + lineSpacing);
        	}
        }
        // The count comes back up through each recursive call, or -1 from an open tag.
        return (short) (lineCount);
    }
    
}
