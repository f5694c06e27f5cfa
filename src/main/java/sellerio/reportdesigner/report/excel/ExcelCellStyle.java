/*
 * Collects the settings of one Excel cell's look through setters. applyTo then copies them onto a
 * fresh workbook style, writing only the settings that were set and leaving the others at the
 * workbook's defaults. Colours go onto XSSF styles as full RGB values, and onto other styles as
 * the palette index that the ExcelReport gives for them. Fonts also come from the ExcelReport,
 * built from font, font colour and underline together. equals and hashCode cover every field, so
 * equal looks meet as one map key.
 */
package sellerio.reportdesigner.report.excel;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.DefaultIndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;

/**
 * The look of an Excel cell of an export: borders, alignment, font, colours, rotation, number
 * format and wrapping. Equal looks share one workbook style (ExcelReport.getCellStyle).
 */
public class ExcelCellStyle {

	/**
	 * A null side means no border is written for it, and that side's colour below is then ignored
	 * even when set.
	 */
	private BorderStyle borderLeft, borderRight, borderTop, borderBottom;
	private Color leftBorderColor, rightBorderColor, topBorderColor, bottomBorderColor;
	private HorizontalAlignment alignment;
	private VerticalAlignment verticalAlignment;
	private Font font;
	private Color fontColor;
	private boolean underline;
	private Color bgColor;
	/**
	 * Zero means no rotation and is never written to the workbook style.
	 */
	private short rotation;
	/**
	 * -1 means no number format was chosen; any index from 0 up is applied.
	 */
	private short dataFormat = -1;
	private boolean wrapText;

	public void setBorderLeft(BorderStyle style) {
		borderLeft = style;
	}

	public void setBorderRight(BorderStyle style) {
		borderRight = style;
	}

	public void setBorderTop(BorderStyle style) {
		borderTop = style;
	}

	public void setBorderBottom(BorderStyle style) {
		borderBottom = style;
	}

	public void setLeftBorderColor(Color color) {
		leftBorderColor = color;
	}

	public void setRightBorderColor(Color color) {
		rightBorderColor = color;
	}

	public void setTopBorderColor(Color color) {
		topBorderColor = color;
	}

	public void setBottomBorderColor(Color color) {
		bottomBorderColor = color;
	}

	public void setAlignment(HorizontalAlignment alignment) {
		this.alignment = alignment;
	}

	public void setVerticalAlignment(VerticalAlignment alignment) {
		this.verticalAlignment = alignment;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public void setFontColor(Color color) {
		this.fontColor = color;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public void setBgColor(Color color) {
		this.bgColor = color;
	}

	/** The rotation of the text, in degrees. */
	public void setRotation(short rotation) {
		this.rotation = rotation;
	}

	/** The index of the workbook's number format. */
	public void setDataFormat(short format) {
		this.dataFormat = format;
	}

	public void setWrapText(boolean wrap) {
		this.wrapText = wrap;
	}

	/** Gives a new workbook style this look. */
	void applyTo(CellStyle style, ExcelReport excel) {
		// Decides once how colours are written: XSSF styles take the colour itself, and other
		// styles take an index from the report's palette.
		boolean xssf = style instanceof XSSFCellStyle;
		if (borderLeft != null) {
			style.setBorderLeft(borderLeft);
			if (leftBorderColor != null) {
				if (xssf)
					((XSSFCellStyle) style).setLeftBorderColor(color(leftBorderColor));
				else
					style.setLeftBorderColor(excel.getColorIndex(leftBorderColor));
			}
		}
		if (borderRight != null) {
			style.setBorderRight(borderRight);
			if (rightBorderColor != null) {
				if (xssf)
					((XSSFCellStyle) style).setRightBorderColor(color(rightBorderColor));
				else
					style.setRightBorderColor(excel.getColorIndex(rightBorderColor));
			}
		}
		if (borderTop != null) {
			style.setBorderTop(borderTop);
			if (topBorderColor != null) {
				if (xssf)
					((XSSFCellStyle) style).setTopBorderColor(color(topBorderColor));
				else
					style.setTopBorderColor(excel.getColorIndex(topBorderColor));
			}
		}
		if (borderBottom != null) {
			style.setBorderBottom(borderBottom);
			if (bottomBorderColor != null) {
				if (xssf)
					((XSSFCellStyle) style).setBottomBorderColor(color(bottomBorderColor));
				else
					style.setBottomBorderColor(excel.getColorIndex(bottomBorderColor));
			}
		}
		if (alignment != null)
			style.setAlignment(alignment);
		if (verticalAlignment != null)
			style.setVerticalAlignment(verticalAlignment);
		// Font colour and underline take effect only together with a font; set without one, they
		// are dropped.
		if (font != null)
			style.setFont(excel.getFont(font, fontColor, underline));
		if (bgColor != null) {
			if (xssf)
				((XSSFCellStyle) style).setFillForegroundColor(color(bgColor));
			else
				style.setFillForegroundColor(excel.getColorIndex(bgColor));
			// The fill colour shows only under a solid pattern, so the pattern is set along with
			// it.
			style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		}
		if (rotation != 0)
			style.setRotation(rotation);
		if (dataFormat >= 0)
			style.setDataFormat(dataFormat);
		// Written unconditionally, so a style without wrapping gets false explicitly instead of
		// relying on the default.
		style.setWrapText(wrapText);
	}

	private static XSSFColor color(Color c) {
		// Each call builds its own indexed colour map for the conversion.
		return new XSSFColor(c, new DefaultIndexedColorMap());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ExcelCellStyle))
			return false;
		ExcelCellStyle s = (ExcelCellStyle) obj;
		// Enum fields compare by identity, colours and font by equals; a null value and a set
		// value never match.
		return borderLeft == s.borderLeft && borderRight == s.borderRight && borderTop == s.borderTop
				&& borderBottom == s.borderBottom && Objects.equals(leftBorderColor, s.leftBorderColor)
				&& Objects.equals(rightBorderColor, s.rightBorderColor)
				&& Objects.equals(topBorderColor, s.topBorderColor)
				&& Objects.equals(bottomBorderColor, s.bottomBorderColor) && alignment == s.alignment
				&& verticalAlignment == s.verticalAlignment && Objects.equals(font, s.font)
				&& Objects.equals(fontColor, s.fontColor) && underline == s.underline
				&& Objects.equals(bgColor, s.bgColor) && rotation == s.rotation && dataFormat == s.dataFormat
				&& wrapText == s.wrapText;
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, so equal looks give equal hashes; a style
		// changed by a setter after being used as a key is no longer found under its old hash.
		return Objects.hash(borderLeft, borderRight, borderTop, borderBottom, leftBorderColor, rightBorderColor,
				topBorderColor, bottomBorderColor, alignment, verticalAlignment, font, fontColor, underline,
				bgColor, rotation, dataFormat, wrapText);
	}
}
