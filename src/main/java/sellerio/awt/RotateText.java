package sellerio.awt;

import java.awt.Component;
import java.awt.Font;

import sellerio.common.util.internal.QbUtil;

/**
 * Text turned to an angle for the charts, placed at (x, y); the rotation of
 * sellerio.miniutil.internal.RotateText does the work. With adjustFont set, the font is resized
 * for the viewer as the charts' straight text is.
 */
public class RotateText extends sellerio.miniutil.internal.RotateText
{
    private boolean adjustFont;

    public RotateText(String text, Component component, int x, int y, double angle,
                      boolean isJ2DRotate, boolean adjustFont)
    {
        super(text, component, angle);
        // If the superclass constructor calls setFont, that call runs before this line and sees
        // adjustFont as false.
        this.adjustFont = adjustFont;
        setPos(x, y);
        setJava2DRotateText(isJ2DRotate);
    }

    public boolean isAdjustFont()
    {
        return adjustFont;
    }

    @Override
    public void setFont(Font font)
    {
        // When adjustFont is set, every font is resized for the viewer before the rotation uses
        // it.
        super.setFont(QbUtil.resizeViewerFont(font, adjustFont));
    }
}
