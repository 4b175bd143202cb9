/*
 * Lays out a list of styled text runs (SQTextProperty) into wrapped lines and renders them into an
 * ARGB_8888 bitmap, returned as raw pixel bytes. Callers add runs with pushTextInfo, set alignment
 * and line spacing, then call drawTextToImage. That first calls measureText, which sets each run's
 * font metrics and per-character widths and runs drawText without drawing to get the block size.
 * It then builds a canvas and runs drawText again with drawing on; drawText hands each finished
 * line to drawLine. The single shared instance holds the runs, paints, canvas and alignment
 * between calls, and cleanTextProperty empties the run list.
 */
package net.obravel.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class SQTextPaint {

	protected Paint m_paint;
	protected Paint m_strokePaint;
	protected boolean m_bStrokeEnable;
	protected Canvas m_canvas;
	/**
	 * Pixels and size of the last rendered image; m_imageSize is what imageSize() returns.
	 */
	protected byte[] m_imageBytes;
	protected Rect m_imageSize;
	/**
	 * Size from the last measureText call, read by getMeasureWidth and getMeasureHeight; it is
	 * null until measureText has run.
	 */
	protected Rect m_measuerSize;
	protected int m_nLineSpacing;
	
	/**
	 * Runs in draw order; drawText and drawLine walk ranges by each run's index(), so that index
	 * must equal the run's position here.
	 */
	protected ArrayList<SQTextProperty> m_vector = new ArrayList<SQTextProperty>();
	protected  SQVerticalTextAlignment m_verTextAlign = SQVerticalTextAlignment.kSQVerticalTextAlignmentCenter;
	protected SQTextAlignment m_textAlign = SQTextAlignment.kSQTextAlignmentCenter;
	
	private static SQTextPaint s_Instance = null;
	/**
	 * Created on first use; every caller shares the same runs, paints and alignment state.
	 */
	static public SQTextPaint getInstance(){
		if(s_Instance == null)
			s_Instance = new SQTextPaint();
		return s_Instance;
	}
	
	private SQTextPaint(){
		
	}
	
	public SQTextProperty newTextProperty(){
		return new SQTextProperty();
	}
	
	public void setPaint(Paint paint){
		m_paint = paint;
	}
	
	public void setCanvas(Canvas canvas){
		m_canvas = canvas;
	}
	
	public void setLineSpacing(int nLineSpacing){
		m_nLineSpacing = nLineSpacing;
	}
	
	/**
	 * Stamps the run with its list position, which the line ranges in drawText and drawLine rely
	 * on.
	 */
	public void pushTextInfo(SQTextProperty textInfo){
		m_vector.add(textInfo);
		textInfo.setIndex(m_vector.size() - 1);
	}
	
	/**
	 * Alignments, the paint and the last measured size are kept; only runs, image bytes and line
	 * spacing are reset.
	 */
	public void cleanTextProperty(){
		
		for (int i = 0; i < m_vector.size(); i++) {
			SQTextProperty property = m_vector.get(i);
			property.setFontObject(null);
		}
		
		m_vector.clear();
		m_imageBytes = null;
		m_nLineSpacing = 0;
	}
	
	/**
	 * Unlike pushTextInfo this leaves the index untouched, so the run's index must already equal
	 * its new position.
	 */
	void pushTextProperty(SQTextProperty property){
		m_vector.add(property);
	}
	
	void setVertialTextAlignment(SQVerticalTextAlignment eAlign){
		m_verTextAlign = eAlign;
	}
	
	void setTextAlignment(SQTextAlignment eAlign){
		m_textAlign = eAlign;
	}
	
	/**
	 * Codes 0, 1 and 2 map to top, center and bottom; any other value leaves the current alignment
	 * unchanged.
	 */
	void setVertialTextAlignment(int eAlign){
		switch(eAlign){
		case 0:
			m_verTextAlign = SQVerticalTextAlignment.kSQVerticalTextAlignmentTop;
			break;
		case 1:
			m_verTextAlign = SQVerticalTextAlignment.kSQVerticalTextAlignmentCenter;
			break;
		case 2:
			m_verTextAlign = SQVerticalTextAlignment.kSQVerticalTextAlignmentBottom;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Codes 0, 1 and 2 map to left, center and right; any other value keeps the current alignment.
	 */
	void setTextAlignment(int eAlign){
		switch(eAlign){
		case 0:
			m_textAlign = SQTextAlignment.kSQTextAlignmentLeft;
			break;
		case 1:
			m_textAlign = SQTextAlignment.kSQTextAlignmentCenter;
			break;
		case 2:
			m_textAlign = SQTextAlignment.kSQTextAlignmentRight;
			break;
		default:
			break;
		}
	}
	
	public byte[] drawTextToImage(float width, float height){
		// Fractions are dropped, so a width of 99.9 becomes 99.
		Rect drawSize = new Rect(0, 0, (int)width, (int)height);
		return drawTextToImage(drawSize);
	}
	
	public byte[] drawTextToImage(Rect drawSize){
		m_imageBytes = null;
        
    	
    	// The stroke paint is created once and reused; each run's stroke settings are applied to
    	// it in drawLine.
    	if(m_strokePaint == null){
    		m_strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    		m_strokePaint.setStyle(Paint.Style.STROKE);
    	}
        
    	
        float maxWidth = drawSize.width();
        float maxHeight = drawSize.height();
        
        // This also fills each run's per-character widths, which drawText reads. A non-positive
        // width is measured without a wrapping limit.
        Rect size = measureText(drawSize.width() > 0 ? drawSize.width() : -1);
        
        Point start = new Point(); 
        if(drawSize.width() > 0){
        	start.x = 0;
        }else{
        	maxWidth = size.width();
        }
        
        // With a given height the block is placed vertically, e.g. height 100 and text height 40
        // give start.y 30 when centered and 60 at the bottom; without one the image is exactly as
        // tall as the text and starts at 0.
        if(drawSize.height() > 0){
        	switch(m_verTextAlign){
        	case kSQVerticalTextAlignmentTop:
        		start.y = 0;
        		break;
        	case kSQVerticalTextAlignmentCenter:
        		start.y = (drawSize.height() - size.height()) / 2;
        		break;
        	case kSQVerticalTextAlignmentBottom:
        		start.y = (drawSize.height() - size.height());
        		break;
        	default:
        		break;
        	}
        }else{
        	maxHeight = size.height();
        }
        
        
        // If a dimension comes out as 0, for example with no runs and no given size, createBitmap
        // throws IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap((int)maxWidth, (int)maxHeight, Bitmap.Config.ARGB_8888);
        m_canvas = new Canvas(bitmap);
        // Sets the anti-alias flag on every paint used with this canvas.
        m_canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG));
        // Second layout pass, now drawing; the same width gives the same line breaks as the
        // measuring pass.
        drawText(start.y, new Rect(0, 0, (int)maxWidth, (int)maxHeight), true);
        
        // Four bytes per pixel, so a 100 x 30 image fills 12000 bytes.
        byte[] image = new byte[(int)maxWidth * (int)maxHeight * 4];
        ByteBuffer buf = ByteBuffer.wrap(image);
        buf.order(ByteOrder.nativeOrder());
        bitmap.copyPixelsToBuffer(buf);
        m_imageBytes = image;
        
        m_imageSize = new Rect(0, 0, (int)maxWidth, (int)maxHeight);
        
        // drawLine writes to m_canvas, so it has a canvas only during drawTextToImage.
        m_canvas = null;
        
        return image;
	}
	
	public Rect imageSize(){
		return m_imageSize;
	}
	
	/**
	 * One Rect per line piece of the run, added by drawLine during drawing; null when no runs are
	 * present.
	 */
	public ArrayList<Rect> bounds(int index) {
		return m_vector.isEmpty() ? null : m_vector.get(index).bounds();
	}

	
	/**
	 * A negative fwidth becomes a negative rect width, which drawText treats as no wrapping limit.
	 */
	public Rect measureText(float fwidth){
		if(m_paint == null){
			m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}

		prepareMeasureEnviroment();
		
		
		m_measuerSize = drawText(0, new Rect(0, 0, (int)fwidth, -1), false);
		
		
		return m_measuerSize;
	}
	
	public int getMeasureWidth(){
		return m_measuerSize.width();
	}
	
	public int getMeasureHeight(){
		return m_measuerSize.height();
	}
	
	/**
	 * A " Bold" suffix is checked before " Italic", and only one of them applies: "Serif Bold"
	 * gives family "Serif" with BOLD. With no font name the run keeps a null typeface and only the
	 * size is set.
	 */
	public void prepareFont(SQTextProperty textInfo){
		
		String fontName = textInfo.fontName();
		int style = Typeface.NORMAL; 
		if(fontName != null){
			if(fontName.contains(" Bold")){
				style = Typeface.BOLD;
				fontName = fontName.substring(0, fontName.indexOf(" Bold"));
			}else if(fontName.contains(" Italic")){
				style = Typeface.ITALIC;
				fontName = fontName.substring(0, fontName.indexOf(" Italic"));
			}
				
			Typeface f = Typeface.create(fontName, style);
			m_paint.setTypeface(f);
			textInfo.setFontObject(f);
		}    		
		
		m_paint.setTextSize(textInfo.textSize());
		Paint.FontMetrics fm = m_paint.getFontMetrics();
		
		// A node keeps the slot that setNodeInfo gave it.
		if(!textInfo.isNode()){
			// FontMetrics ascent is negative (above the baseline) and descent positive; drawText
			// and drawLine build line heights and boxes from them.
			textInfo.setFontMetrics(fm);
		}
		
		// A text run's metrics and the typeface are stored on the run; the paint's typeface goes
		// back to the default.
		m_paint.setTypeface(null);
	}
	
	void prepareMeasureEnviroment(){
		for(int i = 0; i < m_vector.size(); i++){
			SQTextProperty textInfo = m_vector.get(i);
			
			char[] textArray = textInfo.textCharArray();
			// prepareFont sets the text size that the measurement below uses.
			prepareFont(textInfo);
			// The characters are measured in the run's own font, as drawLine draws them.
			m_paint.setTypeface(textInfo.fontObject());

			int nCharSize = textArray.length;
			for(int j = 0; j < nCharSize; j++){
				// Line breaks get width 0, which makes drawText start a new line there and
				// drawLine skip the character.
				if(textArray[j] == '\n'){
					textInfo.pushCharWidth(0);
				}else{
					float sizeWidth = m_paint.measureText(textArray, j, 1);
					textInfo.pushCharWidth(sizeWidth);
				}
			}
			
		}
		
		m_paint.setTypeface(null);
	}
	
	/**
	 * Breaks the runs into lines greedily, character by character, and returns a rect as wide as
	 * the widest line and as tall as the sum of line heights plus spacing. startY is the offset of
	 * the block's top; lines are drawn only when withDraw is true.
	 */
	public Rect drawText(float startY, Rect drawSize, boolean withDraw){
		// A negative rect width means no limit; Integer.MAX_VALUE stands in for it.
		float maxWidth = drawSize.width() < 0 ? Integer.MAX_VALUE : drawSize.width();
		float pox_x = 0, pox_y = startY;
		Rect size = new Rect();
		
		if(m_vector.isEmpty())
			return size;
		
		SQTextProperty infoBegin = m_vector.get(0);
		// infoBegin and textBegin mark where the pending line starts; lastMaxInfo is the tallest
		// run of the previous line, used for the descent term of the height.
		SQTextProperty lastMaxInfo = infoBegin;
		int textBegin = 0;
		float lineWidth = 0;
		int lineNum = 0;
		for (int infoIndex = 0; infoIndex <= m_vector.size() - 1; infoIndex++) {
			SQTextProperty textInfo = m_vector.get(infoIndex);
			
			int textSize = textInfo.textCharArraySize() - 1;
			for (int textIndex = 0; textIndex <= textSize; textIndex++) {
				float charWidth = textInfo.charWidth(textIndex);
				float preWidth = lineWidth + charWidth;
				// The break comes when the width reaches the limit, not only when it passes it: at
				// 90 with a 10-wide character and a limit of 100, the line breaks before that
				// character.
				boolean newLine = preWidth >= maxWidth;
				
				// if this is the last char of full text
				boolean lastLine = false;
				boolean wrapLast = false;
				// For the last character of all runs: if it fits, or the line is still empty, it
				// closes the final line. Otherwise the line breaks before it, and textIndex then
				// steps back so the loop revisits it as the start of a new line.
				if(textIndex == textSize && infoIndex == (m_vector.size() - 1)){
					if(preWidth <= maxWidth || lineWidth == 0){						
						lineWidth += charWidth;
						lastLine = true;
					}else{	// the last char should be drawn on next line
						wrapLast = true;
					}
					newLine = true;					
				}
				
				if(charWidth == 0)
					newLine = true;
				
				if(newLine){
					if(size.width() < lineWidth){
						// In that exact-fit case the recorded line width is raised to the limit.
						if(lineWidth + charWidth == maxWidth)
							lineWidth = maxWidth;
						size.set(0, 0, (int)lineWidth, size.height());
					}
					
					// get end info
					SQTextProperty infoEnd;
					int textEnd;
					// A line ends just before the current character, or includes it when it closes
					// the text. A break at a run's first character ends the line at the last
					// character of the previous run.
					if(lastLine || textIndex != 0){
						infoEnd = textInfo;
						textEnd = lastLine ? textIndex : textIndex - 1;
					}else{	// handle, when exceed some characters, should draw the preview line with the preview info
						infoEnd = textInfo.index() == 0 ? textInfo : m_vector.get(textInfo.index() - 1);	// handle, when the preview line should draw with the info of its below line.
						textEnd = infoEnd.textCharArraySize() - 1;
					}
					
					// get max value
					SQTextProperty maxInfo = infoBegin;
					int maxLineWidth = 0;
					float maxStrokeWidth = 0;
					for (int i = infoBegin.index(); i <= infoEnd.index(); i++) {
						SQTextProperty info = m_vector.get(i);
						if(maxInfo.textSize() < info.textSize())
							maxInfo = info;
						if(maxLineWidth < info.lineWidth())
							maxLineWidth = info.lineWidth();
						if(maxStrokeWidth < info.strokeWidth())
							maxStrokeWidth = info.strokeWidth();
					}
					
							
					
					// add height
					float lineHeight = (maxInfo.descent() - maxInfo.ascent()) 
							+ (lastMaxInfo.descent() - maxInfo.descent()) + maxLineWidth + 2 * maxStrokeWidth;		
					// With ascent -20, descent 5, line width 1 and stroke 2, a line is 25 + 1 + 4
					// = 30 high, plus the descent difference from the previous line's tallest run.
					// The first line moves pox_y down by -ascent to its baseline. m_nLineSpacing
					// is added to the measured height and to pox_y for each later line.
					if(lineNum == 0){
						size.set(0, 0, size.width(), (int)(size.height() + lineHeight));
						// pox_y becomes the first line's baseline: with startY 0 and ascent -20 it
						// is 20.
						pox_y -= maxInfo.ascent();
					}					
					else{
						size.set(0, 0, size.width(), (int)(size.height() + lineHeight+ m_nLineSpacing));
						pox_y += lineHeight + m_nLineSpacing;
					}
							
					lastMaxInfo = maxInfo;
					
					
					if(withDraw){						
						// set x			
						switch(m_textAlign){
						case kSQTextAlignmentLeft:
							pox_x = 0;
							break;
						case kSQTextAlignmentCenter:
							// Centering rounds up: a 200-wide area and a 150-wide line give x =
							// 25.
							pox_x = (int) Math.ceil((drawSize.width() - lineWidth) / 2);
							break;
						case kSQTextAlignmentRight:
							pox_x = (drawSize.width() - lineWidth);
							break;
						default:
							break;
						}
						
						if(textBegin < 0)
							textBegin = 0;
						
						drawLine(new Point((int)pox_x, (int)pox_y), infoBegin, textBegin, infoEnd, textEnd);
					}
					// The next line starts at the current character, so a zero-width break
					// character sits at its start and drawLine skips it.
					lineWidth = 0;
					textBegin = textIndex;
					infoBegin = textInfo;
					lineNum++;
					if(wrapLast){
						textIndex--;
						continue;
					}
				}
				lineWidth += charWidth;
			}
			
		}
		
		m_paint.setTypeface(null);
		
		return size;
	}
	
	/**
	 * Draws characters from (drawBegin, textBegin) through (drawEnd, textEnd) inclusive, across
	 * every run in between, starting at the baseline point start. It adds one bound per run to
	 * that run's list.
	 */
	protected void drawLine(Point start, SQTextProperty drawBegin, int textBegin, SQTextProperty drawEnd, int textEnd){
		int indexBegin = drawBegin.index();
		int indexEnd = drawEnd.index();
		
		float x = start.x, y = start.y;
		for(int i = indexBegin; i <= indexEnd; i++){
			SQTextProperty textInfo = m_vector.get(i);
			// Paints are set per run because runs differ in size, typeface and colors.
			preparePaintEnviroment(textInfo);
			prepareStrokePaintEnviroment(textInfo);
			char[] text = textInfo.textCharArray();
			boolean strokeEnable = textInfo.strokeEnable();
			int begin, end;
			
			
			// define begin and end of this drawTextProperty
			if(textInfo == drawBegin){
				begin = textBegin;
				
				if(textInfo == drawEnd)
					end = textEnd;
				else
					end = textInfo.textCharArraySize() - 1;
				
			}else if (textInfo == drawEnd) {
				begin = 0;
				end = textEnd;
			}else{
				begin = 0;
				end = textInfo.textCharArraySize() - 1;
			}
			
			// set the draw beginning coordinate.
			float lineStartX = x;
			// Top of the run's box: a baseline of 50 and ascent -20 give 30; the box bottom pushed
			// below is baseline plus descent.
			float lineStartY = y + textInfo.ascent();
			
			// draw the region text
			for(int j = begin; j <= end; j++){
				// zero-width characters (line breaks) are skipped
				if(0 == textInfo.charWidth(j))
					continue;
				
				// Node runs draw nothing but still take up width and get a bound.
				if(!textInfo.isNode()){
					if(strokeEnable){
						// The stroke is drawn first so the fill covers its inner half.
						m_canvas.drawText(text, j, 1, x, y, m_strokePaint);
					}
					
					m_canvas.drawText(text, j, 1, x, y, m_paint);										
				}
							
				x += textInfo.charWidth(j);
			}
			
			// push the bound
			textInfo.pushBound(new Rect((int)lineStartX, (int)lineStartY, (int)x, 
					(int)(textInfo.descent() + lineStartY - textInfo.ascent())));
			
			// draw baseline or deleteline
			drawTextLine(textInfo, lineStartX, lineStartY, x, lineStartY);
				
		}
	}
	
	/**
	 * With both flags on, the underline wins. The line goes at the box bottom (top plus descent
	 * minus ascent) for an underline, or at mid-height for a strike-through, using the run's line
	 * width and color.
	 */
	protected void drawTextLine(SQTextProperty textInfo, float startX, float startY, float stopX, float stopY){
		// draw baseline or deleteline
		if(textInfo.baselineEnable() || textInfo.deleteLineEnable()){
			float theLineY = startY;
			if(textInfo.baselineEnable()){
				theLineY += (textInfo.descent() - textInfo.ascent());
			}			
			else{
				float halfHeight = (textInfo.descent() - textInfo.ascent()) / 2;
				theLineY += halfHeight;
			}
			
			// This changes m_paint; preparePaintEnviroment restores the color for the next run but
			// not the stroke width.
			m_paint.setStrokeWidth(textInfo.lineWidth());
			m_paint.setColor(textInfo.lineColor());
			m_canvas.drawLine(startX, theLineY, stopX, theLineY, m_paint);
		}
	}
	
	protected void prepareStrokePaintEnviroment(SQTextProperty textInfo){
		// Doubled because the inner half of the stroke lies under the fill, leaving a visible
		// outline strokeWidth wide.
		m_strokePaint.setStrokeWidth(textInfo.strokeWidth() * 2);
		m_strokePaint.setTextSize(textInfo.textSize());
		m_strokePaint.setTypeface(textInfo.fontObject());
		m_strokePaint.setColor(textInfo.strokeColor());
	}
	
	protected void preparePaintEnviroment(SQTextProperty textInfo){
		m_paint.setTextSize(textInfo.textSize());
		m_paint.setTypeface(textInfo.fontObject());
		m_paint.setColor(textInfo.textColor());	
	}

}
