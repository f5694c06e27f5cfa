/*
 * Adjusts fonts before use: names on a blocked list are swapped for Arial, keeping style and size.
 * On Java 1.4 or 1.5 only, bold is dropped from any font not on the list of names known to support
 * styles. Matching everywhere is by exact, case-sensitive name.
 */
package sellerio.common.util.flash;

import java.awt.Font;

public class FontMapping {

   private static String defaultFont = "Arial";
   /**
    * Names on both lists, such as Marlett or Symbol, are rejected by the blocked list first, so
    * their entries here are never reached.
    */
   private static String[] supportedStyleFont = new String[] {
      "Agency FB",
      "Arial",
      "Arial Narrow",
      "Bell MT",

      "Berlin Sans FB",
      "Berlin Sans FB Demi",
      "Bitstream Vera Sans Mono",
      "Bodoni MT",
      "Bodoni MT Condensed",
      "Bodoni MT Poster Compressed",
      "Book Antiqua",
      "Bookman Old Style",
      "Bookshelf Symbol 7",
      "Calibri",
      "Californian FB",
      "Calisto MT",
      "Cambria",
      "Candara",
      "Century Gothic",
      "Century Schoolbook",
      "Chiller",

      "Comic Sans MS",
      "Consolas",
      "Constantia",
      "Corbel",
      "Courier New",
      "Dialog",
      "DialogInput",
      "Estrangelo Edessa",
      "Garamond",
      "Gautami",
      "Georgia",

      "Gill Sans MT",
      "Gill Sans MT Condensed",
      "Gill Sans MT Ext Condensed Bold",
      "Goudy Old Style",
      "Haettenschweiler",
      "Juice ITC",
      "Kartika",
      "Latha",
      "Lucida Bright",

      "Lucida Fax",
      "Lucida Sans",
      "Lucida Sans Typewriter",
      "Magneto",
      "Mangal",

      "Marlett",

      "Mistral",
      "Monospaced",
      "MS Outlook",
      "MS Reference Specialty",
      "MV Boli",
      "Niagara Engraved",
      "Niagara Solid",
      "Onyx",
      "Palatino Linotype",
      "Perpetua",
      "Perpetua Titling MT",
      "Playbill",
      "Pristina",
      "Raavi",
      "Rockwell",
      "Rockwell Condensed",
      "SansSerif",
      "Segoe UI",
      "Serif",
      "Shruti",
      "SimSun-PUA",
      "Symbol",
      "Tahoma",
      "Times New Roman",
      "Trebuchet MS",
      "Tunga",
      "Tw Cen MT",
      "Tw Cen MT Condensed",
      "Verdana",
      "Vrinda",
      "Webdings",
      "Wingdings",
      "Wingdings 2",
      "Wingdings 3"

   };

   /**
    * Exact names only: "Wingdings 2" is not blocked, though "Wingdings" is.
    */
   private static String[] unSupportedFont = new String[] { "Free 3 of 9",
                                                     "Bookshelf Symbol1",
                                                     "Bookshelf Symbol2",
                                                     "Bookshelf Symbol3",
                                                     "Marlett",
                                                     "Monotype Sorts",
                                                     "MS Outlook",
                                                     "Symbol",
                                                     "Webdings",
                                                     "Wingdings"
                                                    };

   /**
    * A null or unknown name returns true, since no entry equals it.
    */
   public static boolean isSupportedFont(String fontName){
      for(String element:unSupportedFont)
        if(element.equals(fontName))
            return false;
      return true;
   }

   /**
    * Replaces unsupported fonts with the default font and, on Java 1.4/1.5,
    * drops bold from fonts not listed as supporting styles.
    */
   static Font mapFont(Font font) {

      final String fontName = font.getName();
      if (!isSupportedFont(fontName)) {
          // Example: bold 12-point Webdings becomes bold 12-point Arial.
          return new Font(defaultFont, font.getStyle(), font.getSize());
      }

      // Non-bold fonts need no style change, so they return unchanged before the version check.
      if(!font.isBold()) return font;

      // Any java.version not starting with "1.4" or "1.5" returns the font as is.
      String version = System.getProperty("java.version");
      if (!(version.startsWith("1.4") ||
            version.startsWith("1.5"))) {
         return font;
      }

      // Keeps italic while dropping bold: a bold-italic font becomes italic only.
      int style = font.isItalic() ? Font.ITALIC : Font.PLAIN;
      for(String element:supportedStyleFont){
         if(element.equals(fontName))
            return font;
      }
      return new Font(fontName, style, font.getSize());
   }

}
