/*
 * Maps AWT fonts to iText BaseFont objects for PDF output, and maps them back. awtToPdf first
 * checks a per-instance cache keyed by font and unicode flag. On a miss it looks up a configured
 * spec under the font name plus style and loads a TrueType, TrueType collection, AFM/PFB or named
 * Type 1 font from it. Without a usable spec it falls back to built-in PDF and CJK fonts, chosen
 * by font name and the user's language, and caches whatever it produces. The private mapTo methods
 * write the shared fontName and encoding fields just before their createFont call, and pdfToAwt
 * picks one of a BaseFont's full names.
 */
package sellerio.common.util.output.pdf;

import java.awt.Font;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.FontMapper;

import sellerio.common.client.FileInfo;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.ReadDataFile;
import sellerio.common.util.internal.UserLanguage;

public class QbFontMapper implements FontMapper {
   /**
    * Configured font specs, possibly null. Keys are an AWT font name plus " PLAIN", " BOLD", "
    * ITALIC" or " BOLDITALIC". Values are a font file or name, optionally followed by "&ENC=..."
    * and "&EMBED=..." tokens.
    */
   Hashtable fontMapping;
   /**
    * Fonts already produced, looked up and filled by font and unicode flag, so each distinct pair
    * is built once per mapper.
    */
   BaseFontHash baseFontHash = new BaseFontHash();
   /**
    * Scratch values written by the private mapTo methods right before they call createFont; they
    * carry no meaning between calls.
    */
   String encoding;
   String fontName;
   
   /**
    * Keeps the given table as is; passing null makes every lookup use the built-in mapping.
    */
   public QbFontMapper(Hashtable fontMapping) {
      this.fontMapping = fontMapping;
   }

   //implementation of FontMapper, maps Java AWT fonts to PDF fonts
   @Override
   public BaseFont awtToPdf(Font font) {
      // Delegates with unicode false, so encodings not set by a spec default to Cp1252.
      return awtToPdf(font, false);
   }

   //same mapping, with Identity-H as the default encoding when unicode is true
   public BaseFont awtToPdf(Font font, boolean unicode) {
      try {
         BaseFont bfont = null;
         // A cache hit skips the whole lookup; both the configured and the fallback paths store
         // their result here.
         bfont = (BaseFont)baseFontHash.get(font, unicode);
         if (bfont != null)
            return bfont;
         
         // For an AWT font named Arial with style Font.BOLD the key is "Arial BOLD"; any style
         // value other than the three checked combinations gets " PLAIN".
         String key = font.getName();         
         if (font.getStyle() == Font.BOLD)
            key = key + " BOLD";
         else if (font.getStyle() == Font.ITALIC)
            key = key + " ITALIC";
         else if (font.getStyle() == Font.BOLD + Font.ITALIC)
            key = key + " BOLDITALIC";
         else
            key = key + " PLAIN";
         
         // The default encoding; only a non-empty ENC= token in a three-token spec replaces it.
         String enc = unicode ? "Identity-H" : "Cp1252";
         if ((fontMapping != null) && (fontMapping.containsKey(key))) {
            String fontValue = (String)fontMapping.get(key);
            // StringTokenizer skips empty tokens, so "a.ttf&&EMBED=FALSE" yields two tokens; any
            // count other than one or three leaves ttf null, and the call falls through to the
            // built-in mapping.
            StringTokenizer tokens = new StringTokenizer(fontValue, "&");
            Vector vec = new Vector();
            while (tokens.hasMoreTokens()) {
               vec.addElement(tokens.nextToken());
            }
            String ttf = null;
            boolean embed = true;
            
            if (vec.size() == 1) {
               ttf = (String)vec.elementAt(0);
            }
            else if (vec.size() == 3) {
               // For "fonts/arial.ttf&ENC=Identity-H&EMBED=FALSE" this gives ttf fonts/arial.ttf,
               // encoding Identity-H and no embedding; tokens without these prefixes keep the
               // defaults.
               ttf = (String)vec.elementAt(0);
               String encStr = (String)vec.elementAt(1);
               String embedStr = (String)vec.elementAt(2);
               if (encStr.startsWith("ENC=")) {
                  encStr = encStr.substring(4); //because it is the length of "ENC="
                  if (!encStr.equals(""))
                     enc = encStr;
               }
               if (embedStr.startsWith("EMBED=")) {
                  embedStr = embedStr.substring(6); //because it is the length of "EMBED="
                  if (embedStr.equalsIgnoreCase("FALSE"))
                     embed = false;
               }
            }
            
            // A name counts as TrueType only when it ends in .ttf or contains .ttc followed by a
            // comma; anything else goes to the AFM or Type 1 branch.
            if (ttf != null) {
               //for some of fonts, AFM file names are specified
               //instead of TTF names.
               if (!isTrueTypeFontFile(ttf)) {
                  if ((ttf.toLowerCase()).endsWith(".afm")) {
                     //PFB file must be in the same folder, and must have the same file name
                     //for example, in case of Helvetica font
                     //the naming must be like below
                     //hostdata/fonts/helvetica.afm
                     //hostdata/fonts/helvetica.pfb
                     DataInputStream din = new ReadDataFile().getInputStream(ttf);
                     // The whole AFM file is read into memory so createFont builds the font from
                     // bytes rather than from a path.
                     byte[] barray = new byte[din.available()];
                     din.read(barray);
                     din.close();
                     byte[] parray = null;
                     // The PFB is optional; when no file with the same base name exists, parray
                     // stays null and only the AFM bytes are passed.
                     if (new FileInfo(getAFMBaseName(ttf) + ".pfb").exists()) {
                        String pfbName = getAFMBaseName(ttf) + ".pfb";
                        DataInputStream pin = new ReadDataFile().getInputStream(pfbName);
                        parray = new byte[pin.available()];
                        pin.read(parray);
                        pin.close();
                     }
                     // Uses the spec's encoding and embed flag, with iText's font caching turned
                     // on.
                     BaseFont bf = BaseFont.createFont(ttf, enc, embed, true, barray, parray);
                     baseFontHash.put(font, bf, unicode);
                     return bf;
                  }
                  else {//for Type 1 font name
                     // Plain font names are created with embedding off, whatever the EMBED token
                     // says.
                     BaseFont bf = BaseFont.createFont(ttf, enc, false);
                     baseFontHash.put(font, bf, unicode);
                     return bf;
                  }
               }
               else {//for TrueType font name
                  // Outside server mode createFont opens the file from its path; in server mode
                  // the bytes are read through ReadDataFile and handed over instead. In both modes
                  // a missing file leaves the method to the built-in mapping below.
                  if (!ServerMessage.useServer) {
                     // Existence is checked on the collection file, so "fonts/msgothic.ttc,1" is
                     // checked as "fonts/msgothic.ttc", while the full name goes to createFont.
                     if (new FileInfo(getTrueTypeFontName(ttf)).exists()) {
                        BaseFont bf = BaseFont.createFont(ttf, enc, embed);
                        baseFontHash.put(font, bf, unicode);
                        return bf;
                     }
                  }
                  else {
                     String fileName = getTrueTypeFontName(ttf);
                     if (new FileInfo(fileName).exists()) {
                        DataInputStream din = new ReadDataFile().getInputStream(fileName);
                        byte[] barray = new byte[din.available()];
                        din.read(barray);
                        din.close();                     
                        // The name with its ",n" face index is still passed so iText can pick that
                        // face from the collection bytes.
                        BaseFont bf = BaseFont.createFont(ttf, enc, embed, true, barray, null);
                        baseFontHash.put(font, bf, unicode);
                        return bf;
                     }
                  }
               }
            }
         }
         
         
         // Reached when no spec matched or its file was missing. The English mapping is built
         // first and replaced for Korean, Japanese or Chinese users, so an exception in either
         // step makes the whole call return null.
         bfont = mapToEnglishFont(font);
         String language = (new UserLanguage()).getUserLanguage();
         // ko and ja are compared ignoring case, while zh is a case-sensitive prefix, so "zh_TW"
         // and "zh_CN" both pick the Chinese font.
         if (language.equalsIgnoreCase("ko"))
            bfont = mapToKoreanFont(font);
         else if (language.equalsIgnoreCase("ja"))
            bfont = mapToJapaneseFont(font);
         else if (language.startsWith("zh"))
            bfont = mapToChineseFont(font);

         baseFontHash.put(font, bfont, unicode);
         return bfont;
      }
      catch (Exception e) {
         // Any failure, whether reading files or in createFont, surfaces only as a null font, and
         // nothing is cached for it.
         return null;
      }
   }
   
   /**
    * Chooses by case-insensitive name prefix: logical Java families go to the standard Helvetica,
    * Times and Courier faces in Cp1252, and known Chinese, Japanese and Korean family names go to
    * CJK fonts with their CMap encodings, ignoring style. Any other name becomes a Times face.
    * Branches are tested in order, so the first matching prefix wins.
    */
   private BaseFont mapToEnglishFont(Font font) throws Exception {
      if (font.getName().toLowerCase().startsWith(Font.DIALOG.toLowerCase())
             || font.getName().toLowerCase().startsWith(Font.SANS_SERIF.toLowerCase())) {
         if (font.getStyle() == Font.PLAIN) {
            fontName = "Helvetica";
         }
         else if (font.getStyle() == Font.BOLD) {
            fontName = "Helvetica-Bold";
         }
         else if (font.getStyle() == Font.ITALIC) {
            fontName = "Helvetica-Oblique";
         }
         else if (font.getStyle() == (Font.BOLD + Font.ITALIC)) {
            fontName = "Helvetica-BoldOblique";
         }
         encoding = "Cp1252";
      }
      else if (font.getName().toLowerCase().startsWith(Font.SERIF.toLowerCase())) {
         if (font.getStyle() == Font.PLAIN) {
            fontName = "Times-Roman";
         }
         else if (font.getStyle() == Font.BOLD) {
            fontName = "Times-Bold";
         }
         else if (font.getStyle() == Font.ITALIC) {
            fontName = "Times-Italic";
         }
         else if (font.getStyle() == (Font.BOLD + Font.ITALIC)) {
            fontName = "Times-BoldItalic";
         }
         encoding = "Cp1252";
      }
      else if (font.getName().toLowerCase().startsWith(Font.MONOSPACED.toLowerCase())
             || font.getName().toLowerCase().startsWith(Font.DIALOG_INPUT.toLowerCase())) {
         if (font.getStyle() == Font.PLAIN) {
            fontName = "Courier";
         }
         else if (font.getStyle() == Font.BOLD) {
            fontName = "Courier-Bold";
         }
         else if (font.getStyle() == Font.ITALIC) {
            fontName = "Courier-Oblique";
         }
         else if (font.getStyle() == (Font.BOLD + Font.ITALIC)) {
            fontName = "Courier-BoldOblique";
         }
         encoding = "Cp1252";
      }
      //This is added for Chinese
      else if (font.getName().toLowerCase().startsWith("NSimSun".toLowerCase())) {
         fontName = "STSong-Light";
         encoding = "UniGB-UCS2-H";
      }
      else if (font.getName().toLowerCase().startsWith("SimSun".toLowerCase())) {
         fontName = "MSung-Light";
         encoding = "UniCNS-UCS2-H";
      }
      else if (font.getName().toLowerCase().startsWith("SimHei".toLowerCase())) {
         fontName = "MHei-Medium";
         encoding = "UniCNS-UCS2-H";
      }
      //This is added for Japanese
      else if (font.getName().toLowerCase().startsWith("MS Gothic".toLowerCase())
               || font.getName().toLowerCase().startsWith("MS PGothic".toLowerCase())
               || font.getName().toLowerCase().startsWith("MS UI Gothic".toLowerCase())) {
         fontName = "HeiseiKakuGo-W5";
         encoding = "UniJIS-UCS2-H";
      }
      else if (font.getName().toLowerCase().startsWith("MS Mincho".toLowerCase())
               || font.getName().toLowerCase().startsWith("MS PMincho".toLowerCase())) {
         fontName = "HeiseiMin-W3";
         encoding = "UniJIS-UCS2-HW-H";
      }
      //This is added for Korean
      else if (font.getName().toLowerCase().startsWith("Batang".toLowerCase())
               || font.getName().toLowerCase().startsWith("Dotum".toLowerCase())
               || font.getName().toLowerCase().startsWith("Gulim".toLowerCase())
               || font.getName().toLowerCase().startsWith("Gungsuh".toLowerCase())) {
         fontName = "HYGoThic-Medium";
         encoding = "UniKS-UCS2-H";
      }
      else if (font.getName().toLowerCase().startsWith("DotumChe".toLowerCase())
               || font.getName().toLowerCase().startsWith("BatangChe".toLowerCase())
               || font.getName().toLowerCase().startsWith("GulimChe".toLowerCase())
               || font.getName().toLowerCase().startsWith("GungsuhChe".toLowerCase())) {
         fontName = "HYSMyeongJo-Medium";
         encoding = "UniKS-UCS2-H";
      }
      else {
         fontName = "Times-Roman";
         if (font.getStyle() == Font.BOLD) {
            fontName = "Times-Bold";
         }
         else if (font.getStyle() == Font.ITALIC) {
            fontName = "Times-Italic";
         }
         else if (font.getStyle() == (Font.BOLD + Font.ITALIC)) {
            fontName = "Times-BoldItalic";
         }
         encoding = "Cp1252";
      }
      // Built-in fonts are created with embedding off.
      return BaseFont.createFont(fontName, encoding, false);
   }

   /**
    * Ignores the family name; the style becomes a ",Bold", ",Italic" or ",BoldItalic" suffix on
    * one CJK font name, which iText reads as a style modifier.
    */
   private BaseFont mapToKoreanFont(Font font) throws Exception {
      if (font.getStyle() == Font.PLAIN) {
         fontName = "HYGoThic-Medium";
      }
      else if (font.getStyle() == Font.BOLD) {
         fontName = "HYGoThic-Medium,Bold";
      }
      else if (font.getStyle() == Font.ITALIC) {
         fontName = "HYGoThic-Medium,Italic";
      }
      else if (font.getStyle() == (Font.BOLD + Font.ITALIC)) {
         fontName = "HYGoThic-Medium,BoldItalic";
      }
      encoding = "UniKS-UCS2-H";
      return BaseFont.createFont(fontName, encoding, false);
   }
   
   /**
    * Gothic families and any unmatched name get the HeiseiKakuGo face; Mincho families get
    * HeiseiMin with a different CMap.
    */
   private BaseFont mapToJapaneseFont(Font font) throws Exception {
      if (font.getName().toLowerCase().startsWith("MS Gothic".toLowerCase())
          || font.getName().toLowerCase().startsWith("MS PGothic".toLowerCase())
          || font.getName().toLowerCase().startsWith("MS UI Gothic".toLowerCase())) {
         if (font.getStyle() == Font.PLAIN) {
            fontName = "HeiseiKakuGo-W5";
         }
         else if (font.getStyle() == Font.BOLD) {
            fontName = "HeiseiKakuGo-W5,Bold";
         }
         else if (font.getStyle() == Font.ITALIC) {
            fontName = "HeiseiKakuGo-W5,Italic";
         }
         else if (font.getStyle() == (Font.BOLD + Font.ITALIC)) {
            fontName = "HeiseiKakuGo-W5,BoldItalic";
         }
         encoding = "UniJIS-UCS2-H";
      }
      else if (font.getName().toLowerCase().startsWith("MS Mincho".toLowerCase())
          || font.getName().toLowerCase().startsWith("MS PMincho".toLowerCase())){
         if (font.getStyle() == Font.PLAIN) {
            fontName = "HeiseiMin-W3";
         }
         else if (font.getStyle() == Font.BOLD) {
            fontName = "HeiseiMin-W3,Bold";
         }
         else if (font.getStyle() == Font.ITALIC) {
            fontName = "HeiseiMin-W3,Italic";
         }
         else if (font.getStyle() == (Font.BOLD + Font.ITALIC)) {
            fontName = "HeiseiMin-W3,BoldItalic";
         }
         encoding = "UniJIS-UCS2-HW-H";
      }
      else {
         if (font.getStyle() == Font.PLAIN) {
            fontName = "HeiseiKakuGo-W5";
         }
         else if (font.getStyle() == Font.BOLD) {
            fontName = "HeiseiKakuGo-W5,Bold";
         }
         else if (font.getStyle() == Font.ITALIC) {
            fontName = "HeiseiKakuGo-W5,Italic";
         }
         else if (font.getStyle() == (Font.BOLD + Font.ITALIC)) {
            fontName = "HeiseiKakuGo-W5,BoldItalic";
         }
         encoding = "UniJIS-UCS2-H";
      }
      return BaseFont.createFont(fontName, encoding, false);
   }
   
   /**
    * As in the Korean mapping, every family gets one face, with the style as a name suffix.
    */
   private BaseFont mapToChineseFont(Font font) throws Exception {
      if (font.getStyle() == Font.PLAIN) {
         fontName = "MHei-Medium";
      }
      else if (font.getStyle() == Font.BOLD) {
         fontName = "MHei-Medium,Bold";
      }
      else if (font.getStyle() == Font.ITALIC) {
         fontName = "MHei-Medium,Italic";
      }
      else if (font.getStyle() == (Font.BOLD + Font.ITALIC)) {
         fontName = "MHei-Medium,BoldItalic";
      }
      encoding = "UniCNS-UCS2-H";
      return BaseFont.createFont(fontName, encoding, false);
   }
   
   /**
    * Matches "a.ttf" and "msgothic.ttc,0"; the index check needs at least one character before
    * ".ttc,", and a bare "x.ttc" with no index is not matched here.
    */
   private boolean isTrueTypeFontFile(String name) {
      return ((name.toLowerCase().endsWith(".ttf")) || (name.toLowerCase().indexOf(".ttc,") > 0));
   }

   /**
    * Strips a face index: for "fonts/msgothic.ttc,1" the match is at 14 and the result is the
    * first 18 characters, "fonts/msgothic.ttc". Names without ".ttc," come back unchanged.
    */
   private String getTrueTypeFontName(String name) {
      if (name.toLowerCase().endsWith(".ttc"))
         return name;
         
      int index = name.toLowerCase().indexOf(".ttc,");
      if (index > 0) {
         System.out.println(name.substring(0, index+4));
         return name.substring(0, index+4);
      }
      return name;
   }
   
   /**
    * Cuts at the last dot, so "fonts/x.afm" gives "fonts/x" and the caller adds ".pfb"; a name
    * without a dot is returned whole.
    */
   private String getAFMBaseName(String afm) {
      if (afm == null)
         return null;
         
      int index = afm.lastIndexOf('.');
      if (index > -1)
         return afm.substring(0, index);
         
      return afm;
   }

   @Override
   public java.awt.Font pdfToAwt(BaseFont font,int size) {
      String[][] names = font.getFullFontName();
      // With a single row there is nothing to choose.
      if (names.length == 1) {
         return new Font(names[0][3], Font.PLAIN, size);
      }
      String name10 = null;
      String name3x = null;
      // The scan stops at the first row with language 1033. A platform 1, encoding 0 row counts
      // only if it comes before that stop, and the last such row wins. If neither kind appears,
      // the first row's name is used.
      for (int k = 0; k < names.length; k++) {
         String name[] = names[k];
         //prefer the 1033 (English) name, else the platform 1 / encoding 0 name
         if (name[0].equals("1") && name[1].equals("0")) {
            name10 = name[3];
         }
         else if (name[2].equals("1033")) {
            name3x = name[3];
            break;
         }
      }
      String finalName = name3x;
      if (finalName == null)
         finalName = name10;
      if (finalName == null)
         finalName = names[0][3];
      return new Font(finalName, Font.PLAIN, size);
   }
}
