package com.valdarex.hlc.svc.misc.photo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A very simple {@link View} to draw text with an outline, horizontally and vertically centered.
 * 
 * The text may contain '\n' characters, but no word wrapping is done on any lines.
 */
public final class CkyOutlineTextView extends View {

	// private data
	// ----------------------------------------------------------------------------------------------------------------
	private Rect textBounds;
	private String text;
	private String[] lines;
	
	private TextPaint textPaint; // the primary text painter
	private TextPaint outlinePaint; // the paint for the outline
	
	// metrics for drawing and measuring
	private int lineHeight; // the height of a single line of text
	private int baselineOffset; // the offset to the baseline (the line at the bottom of letters such as 'M')
	private int measuredWidth;
	private int measuredHeight;
	private int startY; // the top of the first line
	private int textX; // the center x position
	private boolean bold; // true if bold text


	// construction
	// ----------------------------------------------------------------------------------------------------------------

	/** Class constructor. */
	public CkyOutlineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBounds();
	}

	/** Class constructor */
	public CkyOutlineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initBounds();
	}

	
	// helper
	// ----------------------------------------------------------------------------------------------------------------
	
	private void initBounds() {
		textBounds = new Rect();
	}

	// draw a single line of text with an outline, drawing the outline paint at several offsets
	private void drawOutlinedLine(Canvas canvas, String line, int x, int y) {
		// the points around the main letter where the outline must be
		int[][] offsets = new int[][] { {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}, {1, 0}, {1, 1} };

		// the paints must be set before calling this method
		if (bold) {
			for (int i = 0; i < offsets.length; i++) {
				// On bold text, after the sixth offset x moves one pixel right, so the last two
				// outline passes and the text draws sit one pixel further over.
				canvas.drawText(line, x + offsets[i][0], y + offsets[i][1], outlinePaint);
				if (i == 5) {
					x++;
				}
			}
			canvas.drawText(line, x, y, textPaint);
			// The second fill, one pixel left, thickens the glyphs to fake bold.
			canvas.drawText(line, x - 1, y, textPaint);
		} 
		else {
			// not bold
			for (int i = 0; i < offsets.length; i++) {
				canvas.drawText(line, x + offsets[i][0], y + offsets[i][1], outlinePaint);
			}
			canvas.drawText(line, x, y, textPaint);
		}
	}


	// methods
	// ----------------------------------------------------------------------------------------------------------------
	
	/**
	 * Set the {@link TextPaint} to draw the text and its outline, and boolean <code>bold</code>
	 * to indicate if bold text should be rendered.
	 * @param textPaint
	 * 		The TextPaint used to draw the text center.
	 * @param outlinePaint
	 * 		The TextPaint used to draw the outline of the text.
	 * @param bold
	 * 		<code>true</code> if the text should be rendered bolded, else <code>false</code>.
	 */
	public void setPaints(TextPaint textPaint, TextPaint outlinePaint, boolean bold) {

		// save the references
		this.textPaint = textPaint;
		this.outlinePaint = outlinePaint;
		this.bold = bold;

		// make the line height the height of "Ig" plus a little spacing
		textPaint.getTextBounds("Ig", 0, 2, textBounds);
		// Line height is 1.2 times the "Ig" bounds, which cover both an ascender and a descender;
		// e.g. a 20px tall bound gives 24px lines.
		lineHeight = (int)(1.2f * textBounds.height());
	}

	/**
	 * Update the layout after text measurements have been changed, e.g. after a new text string has been set,
	 * or after the view has been measured.
	 */
	public void updateLayout() {
		// Nothing is laid out until paints are set and the view has a non-zero measured height, so
		// setText before measuring only stores the lines.
		if ((textPaint != null) && (measuredHeight > 0)) {
			// update the startY to be the point that the text, vertically centered, should start drawing at
			int totalTextHeight = lineHeight;
			if ((text != null) && (lines != null) && (lines.length > 0)) {
				totalTextHeight = lineHeight * lines.length;
			}
			// Centers the text block; e.g. height 100 with three 24px lines gives startY 14. It
			// goes negative when the text is taller than the view.
			startY = (measuredHeight - totalTextHeight) / 2;

			// update the baseline offset so that the text is vertically centered within the line height
			int descent = (int) textPaint.descent();
			// Places the baseline inside each line box, split evenly between the extra line
			// spacing and the descent.
			baselineOffset = (int) (lineHeight - descent - (lineHeight - textPaint.getTextSize()) / 2.0f);
		}
	}


	@Override 
	public void draw(Canvas canvas) {
		// The text is drawn after super.draw, so it lies on top of the background.
		super.draw(canvas);

		// draw the text
		if (lines != null) {
			int y = startY + baselineOffset; 
			for (String line : lines) {
				drawOutlinedLine(canvas, line, textX, y);
				y += lineHeight;
			}
		}
	}
	

	// getters / setters
	// ----------------------------------------------------------------------------------------------------------------
	
	/** @return the text drawn by this view. */
	public String getText() {
		return text;
	}

	/** Set the text to be drawn by this view. */
	public void setText(String text) {
		this.text = text;
		
		// parse the lines
		if (text != null) {
			// split drops trailing empty strings, so trailing newlines add no blank lines.
			lines = text.split("\\n");
		} else {
			lines = null;
		}
		
		updateLayout();
	}
	

	// overrides
	// ----------------------------------------------------------------------------------------------------------------
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {

		// work out how we're going to interpret this measure spec
		int mode = MeasureSpec.getMode(widthSpec);
		int widthSize = 0;
		switch(mode) {
			case MeasureSpec.EXACTLY : // width is fixed
				widthSize = MeasureSpec.getSize(widthSpec);
				break;
			case MeasureSpec.AT_MOST : 
				// width is at most the given size, use it so the text is centred in it
				widthSize = MeasureSpec.getSize(widthSpec);
				break;
			case MeasureSpec.UNSPECIFIED : 
				// width is unspecified, use the given size
				widthSize = MeasureSpec.getSize(widthSpec);
				break;
		}
		
		// work out the height - at most the line height per the text size
		int heightSize = 0;
		mode = MeasureSpec.getMode(heightSpec);
		switch(mode) {
			case MeasureSpec.EXACTLY : // height is fixed
				heightSize = MeasureSpec.getSize(heightSpec);
				break;
			case MeasureSpec.AT_MOST : 
				// An AT_MOST height takes exactly one line height, however many lines the text
				// has.
				heightSize = lineHeight;
				break;
			case MeasureSpec.UNSPECIFIED : 
				heightSize = MeasureSpec.getSize(heightSpec);
				break;
		}

		setMeasuredDimension(widthSize, heightSize);
		
		// Layout and the center x are only recomputed when the measured size changes.
		if ((measuredWidth != widthSize) || (measuredHeight != heightSize)) {
			
			measuredWidth = widthSize;
			measuredHeight = heightSize;

			updateLayout();
			textX = (measuredWidth > 0) ? (measuredWidth / 2) : 0;
		}
	}
}
