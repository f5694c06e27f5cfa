/*
 * Styled Swing document that works out each font from the document's style context and then passes
 * it through QbUtil.resizeViewerFont. A flag, true unless a constructor or setAdjustFont sets it,
 * goes along with each such call.
 */
package sellerio.reportdesigner.util.rtf;

import java.awt.Font;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleContext;

import sellerio.common.util.internal.QbUtil;

public class RTFStyledDocument extends DefaultStyledDocument
{
	/**
	 * Passed to QbUtil.resizeViewerFont on every getFont call; a change applies to fonts resolved
	 * after it.
	 */
	private boolean isAdjustFont = true; 
	
	public RTFStyledDocument()
	{
		super();
	}
	
	public RTFStyledDocument(AbstractDocument.Content c, StyleContext styles) {
		super(c, styles);
	}

	public RTFStyledDocument(AbstractDocument.Content c, StyleContext styles, boolean isAdjustFont){
		super(c, styles);
		this.isAdjustFont = isAdjustFont;
	}
	
	public RTFStyledDocument(StyleContext styles) {
		super(styles);
	}
	
	public RTFStyledDocument(StyleContext styles, boolean isAdjustFont)
	{
		super(styles);
		this.isAdjustFont = isAdjustFont;
	}
	
	public void setAdjustFont(boolean state)
	{
		this.isAdjustFont = state;
	}

	@Override
	public Font getFont(AttributeSet attr) {
        // The attribute context is cast to StyleContext, so it has to be one.
        StyleContext styles= (StyleContext)getAttributeContext();
        Font font = styles.getFont(attr);
        return QbUtil.resizeViewerFont(font, isAdjustFont);
      }
}
