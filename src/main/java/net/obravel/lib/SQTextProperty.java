/*
 * Holds one styled text run for the layout code: its text, font, colors, stroke and underline or
 * strike-through settings. SQTextPaint fills in the font metrics and one width per character, then
 * reads them back to break lines. While drawing it appends the run's on-image bounds. A run can
 * instead be a node, a blank box of fixed size that takes space without drawing.
 */
package net.obravel.lib;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;

public class SQTextProperty {
	/**
	 * A node counts as a single character of the width given to setNodeInfo and is never drawn.
	 */
	protected boolean m_bIsNode = false;
	
	/**
	 * Must equal the run's position in SQTextPaint's list, since line ranges are walked by index.
	 */
	protected int		m_index;
	
	// string value
	protected String	m_strText;
	
	// string height infomation
	protected float		m_ascent;
	protected float		m_bottom;
	protected float		m_descent;
	protected float		m_top;
	
	// font information
	protected int		m_nTextSize;
	protected String	m_strFontName;
	protected Typeface m_fontObject;
	protected int		m_nTextColor;
	
	// stroke information
	protected boolean m_bStrokeEnable;
	protected float		m_fStrokeWidth;
	protected int		m_nStrokeColor;
	protected int		m_nStrokeSize;
	
	// character width infomation
	protected ArrayList<Float> m_widthList = new ArrayList<Float>();
	
	// format information
	protected int		m_nCharSpace;

	// line infomation
	protected boolean	m_baseLineEnable;
	protected boolean	m_deleteLineEnable;
	protected int		m_nLineWidth = 1;
	protected int		m_nLineColor;
	
	// places information
	protected ArrayList<Rect> m_vectBounds = new ArrayList<Rect>();
	protected Paint m_paint;
	
	
	public String text(){
		return m_strText;
	}
	
	public void setText(String text) {
		m_strText = text;
	}
	
	public int textSize() {
		return m_nTextSize;
	}

	public void setTextSize(int textSize) {
		m_nTextSize = textSize;
	}

	public int charSpace() {
		return m_nCharSpace;
	}

	public void setCharSpace(int charSpace) {
		m_nCharSpace = charSpace;
	}

	public String fontName() {
		return m_strFontName;
	}

	public void setFontName(String fontName) {
		m_strFontName = fontName;
	}

	public int textColor() {
		return m_nTextColor;
	}

	/**
	 * Packs the color as opaque ARGB: (255, 128, 0) gives 0xFFFF8000. Nothing masks the
	 * components, so values above 255 run into the neighbouring bytes.
	 */
	public void setTextColor(int r, int g, int b) {
		m_nTextColor = r << 16;
		m_nTextColor |= g << 8;
		m_nTextColor |= b;
		m_nTextColor |= 0xFF << 24;
	}

	public void pushCharWidth(float width) {
		m_widthList.add(Float.valueOf(width));
	}

	public float charWidth(int index) {
		return m_widthList.get(index);
	}

	public char[] textCharArray(){
		return m_strText.toCharArray();
	}
	
	public int textCharArraySize(){
		// A node reports one character, whatever its text.
		return m_bIsNode ? 1 : m_strText.length();
	}

	public void setIndex(int index) {
		m_index = index;
	}

	public int index() {
		return m_index;
	}
	
	public void setFontMetrics(Paint.FontMetrics fm){
		m_ascent = fm.ascent;
		m_bottom = fm.bottom;
		m_descent= fm.descent;
		m_top = fm.top;
	}
	
	public float ascent(){
		return m_ascent;
	}
	
	public float bottom(){
		return m_bottom;
	}
	
	public float descent(){
		return m_descent;
	}
	
	public float top(){
		return m_top;
	}
	
	public void setBaselineEnable(boolean enable){
		m_baseLineEnable = enable;
	}
	
	public boolean baselineEnable(){
		return m_baseLineEnable;
	}
	
	public void setDeleteLineEnable(boolean enable){
		m_deleteLineEnable = enable;
	}
	
	public boolean deleteLineEnable(){
		return m_deleteLineEnable;
	}
	
	public void setLineWidth(int lineWidth){
		m_nLineWidth = lineWidth;
	}
	
	public int lineWidth(){
		return m_nLineWidth;
	}
	
	public void setLineColor(int r, int g, int b){
		m_nLineColor = r << 16;
		m_nLineColor |= g << 8;
		m_nLineColor |= b;
		m_nLineColor |= 0xFF << 24;
	}
	
	public int lineColor(){
		return m_nLineColor;
	}
	
	public Typeface fontObject() {
		return m_fontObject;
	}
	
	/**
	 * Builds a box height high resting on the baseline (ascent -height, descent 0). Storing width
	 * as the text size lets a wide node count as the largest run when drawText picks a line's
	 * height.
	 */
	public void setNodeInfo(int width, int height){
		m_bIsNode = true;
		
		m_nTextSize = width;
		m_ascent = -height;
		m_descent = 0;
		
		pushCharWidth(width);
		
	}
	
	public boolean isNode(){
		return m_bIsNode;
	}
	
	public void setFontObject(Typeface typeface) {
		m_fontObject = typeface;
	}

	/**
	 * One bound is added per line piece drawn, and they build up across renders.
	 */
	public void pushBound(Rect bound) {
		m_vectBounds.add(bound);
	}

	public ArrayList<Rect> bounds() {
		return m_vectBounds;
	}
	
	public void setStrokeEnable(boolean strokeEnable){
		m_bStrokeEnable = strokeEnable;
	}
	
	public boolean strokeEnable(){
		return m_bStrokeEnable;
	}
	
	public void setStrokeWidth(float strokeWidth){
		m_fStrokeWidth = strokeWidth;
	}
	
	public float strokeWidth(){
		return m_fStrokeWidth;
	}
	
	/**
	 * Packed the same way as setTextColor, fully opaque.
	 */
	public void setStrokeColor(int r, int g, int b){
		m_nStrokeColor = r << 16;
		m_nStrokeColor |= g << 8;
		m_nStrokeColor |= b;
		m_nStrokeColor |= 0xFF << 24;
	}
	
	public int strokeColor(){
		return m_nStrokeColor;
	}
}
