package sellerio.reportdesigner.report;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import sellerio.common.client.FileInfo;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.output.Image;
import sellerio.common.util.output.Rectangle;
import sellerio.common.util.output.pdf.BaseFont;
import sellerio.common.util.output.pdf.PdfContentByte;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.util.internal.BarcodeUtil;

public class PDFReport {

  private static final Logger LOGGER = Logger.getLogger(PDFReport.class
		.getName());

  protected Report report;

  private String fontName = "Times-Roman";

  private String encoding = "Cp1252";

  protected String language = "en";

  protected PdfContentByte[] templates = null;
  
  protected Hashtable<String,String> fontMapping = null;

  BaseFontHash baseFontHash = new BaseFontHash();

  Hashtable<Font, BaseFont> englishFontHash = new Hashtable<Font, BaseFont>();

  Hashtable<Font, BaseFont> japanFontHash = new Hashtable<Font, BaseFont>();

  Hashtable<Font, BaseFont> koreanFontHash = new Hashtable<Font, BaseFont>();

  /**
   * Empty text writes nothing, not even the border.
   */
  protected void writeBarcode(ReportElement elt) throws IOException, Exception {
    if (elt.getText().equals(""))
      return;
    try {
      BufferedImage image;
      image = BarcodeUtil.createBarCodeImage(elt);
      Image img = Image.getInstance(image, Color.white);

      // The image is placed with its lower-left corner at the element's top minus its height,
      // because PDF y grows upward.
      img.setAbsolutePosition(getAbsoluteX(getX(elt)), getAbsoluteY(getY(elt))
          - elt.getHeightToPoints());
      img.scaleAbsolute(elt.getWidthToPoints(), elt.getHeightToPoints());

      // make sure border is not 0
      if (elt.getBorderThickness() != 0) {
        writeBorder(getX(elt), getY(elt), elt.getWidthToPoints(), elt
            .getHeightToPoints(), pixelToPoints(elt.getBorderThickness()), elt
            .getBorderColor(), getBorderStyle(elt));
      }

      // Only the template chosen from the element's x gets the image; an index outside the
      // template array drops it silently.
      int tplIdx = getContentByteIndex(getX(elt));
      if (tplIdx >= 0 && tplIdx < templates.length)
        templates[tplIdx].addImage(img);
    } catch (Exception ex) {
		// The cause is logged only at FINEST, and the rethrown exception does not carry it.
		LOGGER.log(Level.FINEST, "An error ocurred while exporting barcode", ex);
      throw new Exception("An error ocurred while exporting barcode.");
    }
  }

  protected float mapFontSize(int size) {
	return QbUtil.resizeExportFont(size, report.isAdjustFont());
  }
  
  protected float mapFontSize(int size, boolean isAdjustFont) {
	return  QbUtil.resizeExportFont(size, isAdjustFont);
  }

  /**
   * This method returns the y start point of rotated text, considering the
   * alignment and the direction of the rotation.
   */
  private float getRotateTextY(float h, float widthOfText, short align,
      ReportElement elt, float offset, double rotation) {
    float newY = getY(elt);

    switch (align) {
      case 0:
        // Rotations in (-180,0) or beyond 180 are handled as one direction and (0,180) or below
        // -180 as the other; exactly 0 or ±180 falls to the last branch.
        if ((rotation < 0.0 && rotation > -180.0) || rotation > 180.0) {
          newY -= h;
          newY += (h - widthOfText) / 2;
        } else if ((rotation > 0.0 && rotation < 180.0) || rotation < -180.0) {
          newY -= (h - widthOfText) / 2;
        } else {
          newY += (h - widthOfText) / 2;
        }
        break;
      case 2:
        if ((rotation < 0.0 && rotation > -180.0) || rotation > 180.0) {
          newY -= widthOfText;
          newY -= offset;
        } else if ((rotation > 0.0 && rotation < 180.0) || rotation < -180.0) {
          newY -= h;
          newY += widthOfText;
          newY += offset;
        } else {
          newY += h;
          newY -= widthOfText;
          newY -= offset;
        }
        break;
      default:
        if ((rotation < 0.0 && rotation > -180.0) || rotation > 180.0) {
          newY -= h;
          newY += offset;
        } else if ((rotation > 0.0 && rotation < 180.0) || rotation < -180.0) {
          newY -= offset;
        } else {
          newY += offset;
        }

        break;
    }

    // Wrapped text, and any text that is not centered or right aligned, is pulled back inside the
    // element's vertical extent; centered or right-aligned no-wrap text may overflow.
    if (!elt.isNoWrap() || (align != 2 && align != 0)) {
      if (rotation < 0.0 && newY > getY(elt)) {
        newY = getY(elt) + elt.getHeightToPoints();
      } else if (rotation > 0.0 && newY < getY(elt) - elt.getHeightToPoints()) {
        newY = getY(elt);
      }
    }

    return newY;
  }

  /**
   * This method returns a new x which indicates the start point of the a word
   * considering valign.
   */
  private float getRotateTextX(int numberOfLines, float x, float w, int i,
      float charH, float descent, short valign, double rotation) {
    float r = 0;

    switch (valign) {
      case 0:
        if ((rotation > 0.0 && rotation < 180.0) || rotation < -180.0) {
          r = (int) Math.rint((w - numberOfLines * charH) / 2);

          if (r < 0)
            r = 0;

          // Lines are laid out from right to left here, so line 0 is placed furthest from x.
          return x + r + numberOfLines * charH - (i + 1) * charH + descent;
        } else if ((rotation < 0.0 && rotation > -180.0) || rotation > 180.0) {
          r = (int) Math.rint((w - numberOfLines * charH) / 2);

          if (r < 0)
            r = 0;

          // The fixed 6 and 3 point offsets in these branches are added as extra spacing on top of
          // the descent.
          return x + r + i * charH + descent + 6;
        } else {
          r = (int) Math.rint((w - numberOfLines * charH) / 2);

          if (r < 0)
            r = 0;

          return x + r + (i + 1) * charH - descent;
        }
      case 1:
        if ((rotation > 0.0 && rotation < 180.0) || rotation < -180.0) {
          return x + w - (i + 1) * charH + descent;
        } else if ((rotation < 0.0 && rotation > -180.0) || rotation > 180.0) {
          return x + (i + 1) * charH - (2) * descent + 3;
        } else {
          return x + (i + 1) * charH - (2) * descent + 3;
        }
      case 2:
        if ((rotation > 0.0 && rotation < 180.0) || rotation < -180.0) {
          r = numberOfLines * charH;
          if (r < 0)
            r = 0;
          return x + r - (i + 1) * charH + descent;
        } else if ((rotation < 0.0 && rotation > -180.0) || rotation > 180.0) {
          r = w - numberOfLines * charH;

          if (r < 0)
            r = 0;

          return x + r + (i + 1) * charH - 3;
        } else {
          r = w - numberOfLines * charH;

          if (r < 0)
            r = 0;

          return x + r + (i + 1) * charH - 3;
        }
      default:
        return x + (i + 1) * charH - descent;
    }
  }

  /**
   * This method calculates the y value of the baseline of a character,
   * adjusted to the vertical alignment of the box. The parameter i is the
   * index of the current line.
   */
  private float getTextY(int numberOfLines, float y, float h, int i,
      float charH, float descent, short valign) {
    float r = 0;

    switch (valign) {
      case 0:
        // Centering rounds the free space to a whole point; e.g. h=50, 2 lines of charH=12 gives
        // r=13, and line 0's baseline is y-13-12+descent.
        r = (int) Math.rint((h - numberOfLines * charH) / 2);
        if (r < 0)
          r = 0;
        return y - r - (i + 1) * charH + descent;
      case 1:
        return y - (i + 1) * charH + (2) * descent - 3;
      case 2:
        r = h - numberOfLines * charH;
        if (r < 0)
          r = 0;
        // Bottom alignment: r is the empty space under the text block, clamped to 0 so an
        // overflowing block starts at the top edge rather than above the box.
        return y - r - (i + 1) * charH + 3;
      default:
        return y - (i + 1) * charH + descent;
    }
  }

  /**
   * This method returns a suitable X value for text, calculated from the text
   * width and the alignment.
   * 
   * @param elt
   *          the report element
   * @param text
   *          the text to write
   */
  private float getTextX(ReportElement elt, String text, BaseFont b,
      float size, float offset) {
    float x = getX(elt);
    float w = elt.getWidthToPoints();

    float widthOfText = b.getWidthPoint(text, size);

    short align = elt.getAlign();

    // Right-to-left text returns an anchor point without subtracting the measured width, so the
    // switch below is only reached for left-to-right text and its RTL check never matches.
    if (hasRtlChars(text)) {
      switch (align) {
      case 0: // center
    	  return x + w / 2;
      case 2: // right
    	  return x + w - offset;
      default: // left
    	  return x + offset;
      }
    }
    
    switch (align) {
      case 0: // center
        x += ((w - widthOfText) / 2);
        break;
      case 2: // right
        if (hasRtlChars(text))
          x = x + w - offset;
        else
          x = x + w - widthOfText - offset;
        break;
      default: // left
        x += offset;
        break;
    }

    // As for rotated text, only centered or right-aligned no-wrap text may start left of the
    // element; everything else is clamped to its left edge.
    if (x < getX(elt)) {
      if (!elt.isNoWrap() || (align != 2 && align != 0)) {
        x = getX(elt);
      }
    }
    return x;
  }

  
  protected void writeFilledRectangle(float llx, float lly, float urx, float ury, Color color) {
	// The template is picked from the un-translated llx, and the rectangle is then translated to
	// absolute page coordinates.
	int tplIdx = getContentByteIndex(llx);
    if (tplIdx >= 0 && tplIdx < templates.length) {
      Rectangle rect = new Rectangle(getAbsoluteX(llx), getAbsoluteY(lly),
          getAbsoluteX(llx) + Math.abs(urx - llx), getAbsoluteY(ury)); 
      rect.setBorder(0);
      rect.setBackgroundColor(color);
      templates[tplIdx].rectangle(rect);
    }
  }
  
  
  protected void writeRectangle(int contentByteIndex, float llx, float lly, float urx, float ury, float borderWidth, 
		  Color borderColor, int borderStyle) {
	// A null border colour means no border, so nothing is drawn.
	if (borderColor == null)
      return;
    if (contentByteIndex >= 0 && contentByteIndex < templates.length) {
      Rectangle rect = new Rectangle(getAbsoluteX(llx, contentByteIndex), getAbsoluteY(lly),
          getAbsoluteX(llx, contentByteIndex) + Math.abs(urx - llx), getAbsoluteY(ury)); 
      rect.setBorder(borderStyle);
      rect.setBorderWidth(borderWidth);
      rect.setBorderColor(borderColor);
      templates[contentByteIndex].rectangle(rect);
    }
  }
  
  
  private String getAFMBaseName(String afm) {
	  if (afm == null)
	    return null;
	  int index = afm.lastIndexOf('.');
	  if (index > -1) {
	    return (afm.substring(0, index));
	  }
	  return afm;
  }
  
  
  private boolean isTrueTypeFontFile(String name) {
	// ".ttc," must appear after at least one character; a bare ".ttc" is not counted by this test.
	return name.toLowerCase().endsWith(".ttf") || name.toLowerCase().indexOf(".ttc,") > 0;
  }
  
  
  private String getTrueTypeFontName(String name) {
	if (name.toLowerCase().endsWith(".ttc"))
	  return name;
	int index = name.toLowerCase().indexOf(".ttc,");
	// Keeps the name through ".ttc" and drops the ",index" suffix.
	if (index > 0)
	  return(name.substring(0, index + 4));
	return name; 
  }
  
  

  public BaseFont mapToPDFFont(Font font, boolean containsUnicode)
      throws IOException, Exception {
    // Cache hits skip all mapping below; entries are keyed by font and the Unicode flag, so the
    // same font can hold two BaseFonts.
    BaseFont cache = (BaseFont) baseFontHash.get(font, containsUnicode);
    if (cache != null)
      return cache;
    
    // Key format is "<font name> <STYLE>", for example "Arial BOLD"; fontMapping entries must use
    // exactly this form to match.
    String key = font.getName();
    
    if (font.getStyle() == Font.BOLD)
      key += " BOLD";
    else if (font.getStyle() == Font.ITALIC)
      key += " ITALIC";
    else if (font.getStyle() == Font.BOLD+Font.ITALIC)
      key += " BOLDITALIC";
    else
      key += " PLAIN";

    String ttf = null;
    // Identity-H is used whenever the text holds Unicode characters; otherwise a single-byte
    // Cp1252 encoding is used.
    String enc = containsUnicode? "Identity-H": "Cp1252";
    boolean embed = true;

    if (fontMapping != null && fontMapping.containsKey(key)) {
      String fontValue = fontMapping.get(key);
      // A mapping value is either "file" or "file&ENC=x&EMBED=y"; any other token count leaves ttf
      // null and falls through to the language-based fonts.
      StringTokenizer tokens = new StringTokenizer(fontValue, "&");
      Vector<String> vec = new Vector<String>();
      while (tokens.hasMoreTokens())
    	vec.addElement(tokens.nextToken());
      if (vec.size() == 1)
        ttf = vec.elementAt(0);
      else if (vec.size() == 3) {
        ttf = vec.elementAt(0);
        String encStr = vec.elementAt(1);
        String embedStr = vec.elementAt(2);
        if (encStr.startsWith("ENC=")) {
          encStr = encStr.substring(4);
          // An empty ENC= keeps the default encoding chosen above.
          if (!encStr.equals(""))
            enc = encStr;
        }
        if (embedStr.startsWith("EMBED=")) {
          embedStr = embedStr.substring(6);
          if (embedStr.equalsIgnoreCase("FALSE"))
        	embed = false;	
        }
      }
      if (ttf != null) {
        // A mapped name that is neither .ttf nor a ".ttc," collection entry is treated as an AFM
        // file or as a font name to create without embedding.
        if (!isTrueTypeFontFile(ttf)) {
          if (ttf.toLowerCase().endsWith(".afm")) {
        	DataInputStream din = new ReadDataFile().getInputStream(null, ttf);
        	byte[] barray = new byte[din.available()];
        	din.read(barray);
        	din.close();
            byte[] parray = null;
            if ((new FileInfo(getAFMBaseName(ttf)+".pfb")).exists()) {
          	  String pfbName = getAFMBaseName(ttf)+".pfb";
              DataInputStream pin = new ReadDataFile().getInputStream(null, pfbName);
              parray = new byte[pin.available()];
              pin.read(parray);
              pin.close();
            }
            // pfb file missing is okay.
            BaseFont bf = BaseFont.createFont(ttf, enc, embed, true, barray, parray);
            baseFontHash.put(font, bf, containsUnicode);
            return bf;
          }
          BaseFont bf = BaseFont.createFont(ttf, enc, false);
          baseFontHash.put(font, bf, containsUnicode);
          return bf;
        }
        // In this mode the font is created from its path; otherwise the file bytes are read
        // through ReadDataFile and passed in.
        if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
          // For a collection entry such as "x.ttc,1" the existence check uses "x.ttc", while
          // createFont still receives the full name with its index.
          if ((new FileInfo(getTrueTypeFontName(ttf))).exists()) {
            BaseFont bf = BaseFont.createFont(ttf, enc, embed);
            baseFontHash.put(font, bf, containsUnicode);
            return bf;
          }
        } else {
          String fileName = getTrueTypeFontName(ttf);
          if ((new FileInfo(fileName)).exists()) {
        	DataInputStream din = new ReadDataFile().getInputStream(null, fileName);
          	byte[] barray = new byte[din.available()];
          	din.read(barray);
          	din.close();
            BaseFont bf = BaseFont.createFont(ttf, enc, embed, true, barray, null);
            baseFontHash.put(font, bf, containsUnicode);
            return bf;
          } 
        }
      }
    }
    // The English mapping is always computed first and then replaced for ko, ja and zh locales; a
    // missing mapped font file also ends up here.
    BaseFont bfont = mapToEnglishFont(font);
    if (language.equalsIgnoreCase("ko"))
      bfont = mapToKoreanFont(font);
    else if (language.equalsIgnoreCase("ja"))
      bfont = mapToJapaneseFont(font);
    else if (language.startsWith("zh"))
      bfont = mapToChineseFont(font);
    // cache the BaseFont
    baseFontHash.put(font, bfont, containsUnicode);
    return bfont;
  }

  private BaseFont mapToEnglishFont(Font font) throws IOException, Exception {
    // Each per-language mapper keeps its own cache, separate from baseFontHash, so it ignores the
    // Unicode flag.
    BaseFont cache = englishFontHash.get(font);
    if (cache != null)
      return cache;

    // Order matters: "dialoginput" also starts with "dialog", so it is caught here as Helvetica
    // and never reaches the Courier branch.
    if (font.getName().toLowerCase().startsWith("dialog")
        || font.getName().toLowerCase().startsWith("sansserif")) {
      if (font.getStyle() == Font.PLAIN)
        fontName = "Helvetica";
      else if (font.getStyle() == Font.BOLD)
        fontName = "Helvetica-Bold";
      else if (font.getStyle() == Font.ITALIC)
        fontName = "Helvetica-Oblique";
      else if (font.getStyle() == Font.BOLD+Font.ITALIC)
        fontName = "Helvetica-BoldOblique";
      encoding = "Cp1252";
    } else if (font.getName().toLowerCase().startsWith("serif")) {
      if (font.getStyle() == Font.PLAIN)
        fontName = "Times-Roman";
      else if (font.getStyle() == Font.BOLD)
        fontName = "Times-Bold";
      else if (font.getStyle() == Font.ITALIC)
        fontName = "Times-Italic";
      else if (font.getStyle() == Font.BOLD+Font.ITALIC)
        fontName = "Times-BoldItalic";
      encoding = "Cp1252";
    } else if (font.getName().toLowerCase().startsWith("monospaced")
        || font.getName().toLowerCase().startsWith("dialoginput")) {
      if (font.getStyle() == Font.PLAIN)
        fontName = "Courier";
      else if (font.getStyle() == Font.BOLD)
        fontName = "Courier-Bold";
      else if (font.getStyle() == Font.ITALIC)
        fontName = "Courier-Oblique";
      else if (font.getStyle() == Font.BOLD+Font.ITALIC)
        fontName = "Courier-BoldOblique";
      encoding = "Cp1252";
    }
    // chinese
    else if (font.getName().toLowerCase().startsWith("nsimsun")) {
      fontName = "STSong-Light";
      encoding = "UniGB-UCS2-H";
    } else if (font.getName().toLowerCase().startsWith("simsun")) {
      fontName = "MSung-Light";
      encoding = "UniCNS-UCS2-H";
    } else if (font.getName().toLowerCase().startsWith("simhei")) {
      fontName = "MHei-Medium";
      encoding = "UniCNS-UCS2-H";
    } else if (font.getName().toLowerCase().startsWith("ms gothic") || 
		       font.getName().toLowerCase().startsWith("ms pgothic") || 
		       font.getName().toLowerCase().startsWith("ms ui gothic")) {
      fontName = "HeiseiKakuGo-W5";
      encoding = "UniJIS-UCS2-H";
    } else if (font.getName().toLowerCase().startsWith("ms mincho") || 
		       font.getName().toLowerCase().startsWith("ms pmincho")) {
      fontName = "HeiseiMin-W3";
      encoding = "UniJIS-UCS2-HW-H";
    } else if (font.getName().toLowerCase().startsWith("batang") || 
    		   font.getName().toLowerCase().startsWith("dotum") || 
    		   font.getName().toLowerCase().startsWith("gulim") || 
    		   font.getName().toLowerCase().startsWith("gungsuh")) {
      fontName = "HYGoThic-Medium";
      encoding = "UniKS-UCS2-H";
    } else if (font.getName().toLowerCase().startsWith("dotumche") || 
 		       font.getName().toLowerCase().startsWith("batangche") || 
		       font.getName().toLowerCase().startsWith("gulimche") || 
		       font.getName().toLowerCase().startsWith("gungsuhche")) {
   	  fontName = "HYSMyeongJo-Medium";
      encoding = "UniKS-UCS2-H";
		   
    } else {
      // Unknown font names default to the Times family, with style chosen the same way as for
      // serif.
      fontName = "Times-Roman";
      if (font.getStyle() == Font.BOLD)
        fontName = "Times-Bold";
      else if (font.getStyle() == Font.ITALIC)
        fontName = "Times-Italic";
      else if (font.getStyle() == Font.BOLD+Font.ITALIC)
        fontName = "Times-BoldItalic";
      encoding = "Cp1252";
    }

    // fontName and encoding are fields, so each call overwrites the values left by the previous
    // one.
    BaseFont bfont = BaseFont.createFont(fontName, encoding, false);
    englishFontHash.put(font, bfont);
    return bfont;
  }

  

  private BaseFont mapToKoreanFont(Font font) throws IOException,
      Exception {
    BaseFont cache = koreanFontHash.get(font);
    if (cache != null)
      return cache;

    // Korean output uses the same face for every font name; only the style suffix changes.
    if (font.getStyle() == Font.PLAIN)
      fontName = "HYGoThic-Medium";
    else if (font.getStyle() == Font.BOLD)
      fontName = "HYGoThic-Medium,Bold";
    else if (font.getStyle() == Font.ITALIC)
      fontName = "HYGoThic-Medium,Italic";
    else if (font.getStyle() == Font.BOLD+Font.ITALIC)
      fontName = "HYGoThic-Medium,BoldItalic";

    encoding = "UniKS-UCS2-H";

    BaseFont bfont = BaseFont.createFont(fontName, encoding, false);
    koreanFontHash.put(font, bfont);
    return bfont;
  }

  private BaseFont mapToJapaneseFont(Font font) throws IOException,
      Exception {
    BaseFont cache = japanFontHash.get(font);
    if (cache != null)
      return cache;

    if (font.getName().toLowerCase().startsWith("ms gothic") || 
        font.getName().toLowerCase().startsWith("ms pgothic") || 
        font.getName().toLowerCase().startsWith("ms ui gothic")) {
      if (font.getStyle() == Font.PLAIN)
        fontName = "HeiseiKakuGo-W5";
      else if (font.getStyle() == Font.BOLD)
        fontName = "HeiseiKakuGo-W5,Bold";
      else if (font.getStyle() == Font.ITALIC)
        fontName = "HeiseiKakuGo-W5,Italic";
      else if (font.getStyle() == Font.BOLD+Font.ITALIC)
        fontName = "HeiseiKakuGo-W5,BoldItalic";
      encoding = "UniJIS-UCS2-H";
    } else if (font.getName().toLowerCase().startsWith("ms mincho") || 
    	       font.getName().toLowerCase().startsWith("ms pmincho")) {
      if (font.getStyle() == Font.PLAIN)
        fontName = "HeiseiMin-W3";
      else if (font.getStyle() == Font.BOLD)
        fontName = "HeiseiMin-W3,Bold";
      else if (font.getStyle() == Font.ITALIC)
        fontName = "HeiseiMin-W3,Italic";
      else if (font.getStyle() == Font.BOLD+Font.ITALIC)
        fontName = "HeiseiMin-W3,BoldItalic";
      encoding = "UniJIS-UCS2-HW-H";
    } else {
      if (font.getStyle() == Font.PLAIN)
        fontName = "HeiseiKakuGo-W5";
      else if (font.getStyle() == Font.BOLD)
        fontName = "HeiseiKakuGo-W5,Bold";
      else if (font.getStyle() == Font.ITALIC)
        fontName = "HeiseiKakuGo-W5,Italic";
      else if (font.getStyle() == Font.BOLD+Font.ITALIC)
        fontName = "HeiseiKakuGo-W5,BoldItalic";
      encoding = "UniJIS-UCS2-H";
    }

    BaseFont bfont = BaseFont.createFont(fontName, encoding, false);
    japanFontHash.put(font, bfont);
    return bfont;
  }

}
