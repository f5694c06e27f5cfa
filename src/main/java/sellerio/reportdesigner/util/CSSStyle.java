/*
 * Copies the look of a report element when constructed and compares looks, so that elements that
 * appear alike can share one style sheet class. Size counts toward equality only for rotated
 * elements, and hashCode leaves size out to stay consistent with that. The setters change fields
 * that equals and hashCode use, so a style must not be changed while it serves as a hash key.
 */
package sellerio.reportdesigner.util;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;
import java.util.Objects;

import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;

/**
 * The look of a report element as a DHTML export writes it into a style sheet class. Two
 * elements that look the same give equal styles, so that they share one class.
 */
public class CSSStyle {

	private Font font;
	private Color fontColor;
	private Color bgColor;
	private String styleName;
	private boolean underline;
	private int align;
	private int topBorder, rightBorder, bottomBorder, leftBorder;
	private Color borderColor;
	/**
	 * Taken only from a ReportGrid; every other element keeps 0.
	 */
	private int borderStyle;
	private int rotation;
	private int roundCornerRadius;
	/**
	 * Compared and hashed by content, not by reference.
	 */
	private boolean[] roundCornersArray;
	private double width;
	private double height;

	public CSSStyle(ReportElement elt) {
		font = elt.getFont();
		fontColor = elt.getFontColor();
		bgColor = elt.getBgColor();
		styleName = elt.getStyleName();
		underline = elt.isUnderline();
		align = elt.getAlign();
		topBorder = elt.getTopBorder();
		rightBorder = elt.getRightBorder();
		bottomBorder = elt.getBottomBorder();
		leftBorder = elt.getLeftBorder();
		borderColor = elt.getBorderColor();
		if (elt instanceof ReportGrid)
			borderStyle = ((ReportGrid) elt).getGridStyle();
		// The angle is truncated to whole degrees, so 45.7 and 45.2 both give 45 and count as
		// equal.
		rotation = (int) elt.getRotateAngle();
		roundCornerRadius = elt.getRoundCornerRadius();
		roundCornersArray = elt.getRoundCornersArray();
		width = elt.getWidth();
		height = elt.getHeight();
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Color getFontColor() {
		return fontColor;
	}

	public void setFontColor(Color fontColor) {
		this.fontColor = fontColor;
	}

	public Color getBgColor() {
		return bgColor;
	}

	public void setBgColor(Color bgColor) {
		this.bgColor = bgColor;
	}

	public String getStyleName() {
		return styleName;
	}

	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}

	public boolean isUnderline() {
		return underline;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public int getAlign() {
		return align;
	}

	/** The top border's thickness, which the VML stroke takes. */
	public int getBorder() {
		// Returns the same value as getTopBorder; the other sides are not considered.
		return topBorder;
	}

	public int getTopBorder() {
		return topBorder;
	}

	public int getRightBorder() {
		return rightBorder;
	}

	public int getBottomBorder() {
		return bottomBorder;
	}

	public int getLeftBorder() {
		return leftBorder;
	}

	public boolean hasBorder() {
		// True when any side is thicker than zero; all sides at zero or below mean no border.
		return topBorder > 0 || rightBorder > 0 || bottomBorder > 0 || leftBorder > 0;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public int getBorderStyle() {
		return borderStyle;
	}

	public int getRotation() {
		return rotation;
	}

	public int getRoundCornerRadius() {
		return roundCornerRadius;
	}

	public boolean[] getRoundCornersArray() {
		return roundCornersArray;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof CSSStyle))
			return false;
		CSSStyle s = (CSSStyle) obj;
		// Width and height matter only when rotated: two unrotated styles of widths 100 and 200,
		// alike in everything else, are equal, while at rotation 90 they differ.
		return Objects.equals(font, s.font) && Objects.equals(fontColor, s.fontColor)
				&& Objects.equals(bgColor, s.bgColor) && Objects.equals(styleName, s.styleName)
				&& underline == s.underline && align == s.align && topBorder == s.topBorder
				&& rightBorder == s.rightBorder && bottomBorder == s.bottomBorder
				&& leftBorder == s.leftBorder && Objects.equals(borderColor, s.borderColor)
				&& borderStyle == s.borderStyle && rotation == s.rotation
				&& roundCornerRadius == s.roundCornerRadius
				&& Arrays.equals(roundCornersArray, s.roundCornersArray)
				&& (rotation == 0 || (width == s.width && height == s.height));
	}

	@Override
	public int hashCode() {
		// Width and height are left out because equals ignores them at rotation 0, and hashing
		// them would give equal styles different hashes.
		return Objects.hash(font, fontColor, bgColor, styleName, underline, align, topBorder,
				rightBorder, bottomBorder, leftBorder, borderColor, borderStyle, rotation,
				roundCornerRadius, Arrays.hashCode(roundCornersArray));
	}
}
