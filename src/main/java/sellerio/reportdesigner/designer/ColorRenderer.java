/*
 * Renders combo box entries that hold Color values as a localized color name beside a 20x10 filled
 * swatch. Each distinct value is resolved once and cached in colorTable as a name and icon pair.
 * getColorText compares the value against the standard AWT color constants and falls back to
 * "Custom".
 */
package sellerio.reportdesigner.designer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import sellerio.common.util.internal.LanguageEncoder;

//**************************************************************************
// This is the color renderer
//**************************************************************************

public class ColorRenderer extends BasicComboBoxRenderer
{
  Icon[] icons;
  String[] colors;
  /**
   * Cache keyed by the list value; Color equality compares ARGB, so equal colors from different
   * objects share one entry.
   */
  Hashtable<Object, Object[]> colorTable = new Hashtable<Object, Object[]>();

  public ColorRenderer()
  {
    super();
    // Opaque so the selection background set by the base renderer is actually painted.
    setOpaque(true);
    icons = new Icon[] { new ColorIcon(Color.red), new ColorIcon(Color.blue)} ;
    colors = new String[] {LanguageEncoder.getText("Red"), LanguageEncoder.getText("Blue")};
  }

  public Component getListCellRendererComponent(JList list, Object value, 
      int index, boolean isSelected, boolean cellHasFocus) 
  {
    // The base call sets selection colors and font; text and icon are then replaced from the
    // cache.
    super.getListCellRendererComponent(
      list, value, index, isSelected, cellHasFocus);
 
    Object item[] = colorTable.get(value);

    if(item==null)
    {
      item = new Object[2];
      item[0] = getColorText(value);
      // Assumes every list value is a Color.
      item[1] = new ColorIcon((Color)value);
      colorTable.put(value, item);
    }

    setText((String)item[0]);
    setIcon((Icon)item[1]);
    return this;
  }
 
  private String getColorText(Object color)
  {
    // equals compares packed ARGB: new Color(255, 0, 0) matches Color.red, but a translucent red
    // falls through to "Custom".
    if(Color.black.equals(color))
      return LanguageEncoder.getText("Black");
    else if(Color.blue.equals(color))
      return LanguageEncoder.getText("Blue");
    else if(Color.cyan.equals(color))
      return LanguageEncoder.getText("Cyan");
    else if(Color.darkGray.equals(color))
      return LanguageEncoder.getText("Dark Gray");
    else if(Color.gray.equals(color))
      return LanguageEncoder.getText("Gray");
    else if(Color.green.equals(color))
      return LanguageEncoder.getText("Green");
    else if(Color.lightGray.equals(color))
      return LanguageEncoder.getText("Light Gray");
    else if(Color.magenta.equals(color))
      return LanguageEncoder.getText("Magenta");
    else if(Color.orange.equals(color))
      return LanguageEncoder.getText("Orange");
    else if(Color.pink.equals(color))
      return LanguageEncoder.getText("Pink");
    else if(Color.red.equals(color))
      return LanguageEncoder.getText("Red");
    else if(Color.white.equals(color))
      return LanguageEncoder.getText("White");
    else if(Color.yellow.equals(color))
      return LanguageEncoder.getText("Yellow");
    else
      return LanguageEncoder.getText("Custom");
  }

  /**
   * Fixed 20x10 swatch; the sizes reported match the painted rectangle, so layout reserves exactly
   * the area filled.
   */
  private class ColorIcon implements Icon
  {
    private Color color;
   
    public ColorIcon(Color c)
    {
      color = c;
    }

    public int getIconHeight()
    {
      return 10;
    }

    public int getIconWidth()
    {
      return 20;
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
      g.setColor(color);
      g.fillRect(x, y, 20, 10);
    }
  }
}
