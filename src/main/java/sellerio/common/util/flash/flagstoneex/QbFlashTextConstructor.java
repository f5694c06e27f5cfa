/*
 * Builds Flash font and text definitions for strings drawn in one AWT font, using the Flagstone
 * transform library. defineText maps each character to an index in two parallel lists, usedChars
 * and usedGlyphs, appending characters it has not seen and fetching their glyphs from the per-font
 * glyph generator. It then builds a text record whose advances and bounds are scaled by fontSize /
 * 1024. defineFont emits every glyph registered so far in that same index order, so it must be
 * called after every defineText call whose characters the font has to contain.
 */
package sellerio.common.util.flash.flagstoneex;

import com.flagstone.transform.FSBounds;
import com.flagstone.transform.FSCharacter;
import com.flagstone.transform.FSColor;
import com.flagstone.transform.FSCoordTransform;
import com.flagstone.transform.FSCurve;
import com.flagstone.transform.FSDefineFont2;
import com.flagstone.transform.FSDefineText2;
import com.flagstone.transform.FSLine;
import com.flagstone.transform.FSShapeStyle;
import com.flagstone.transform.FSText;
import com.flagstone.transform.FSTransformObject;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;

public class QbFlashTextConstructor {

	/**
	 * Font id given to the FSDefineFont2 and also referenced by every FSText record that
	 * defineText builds.
	 */
	private int identifier;
	private Font font;
	
	private int baseline = 0;

	private float ascent = 0;
	private float descent = 0;
	private float leading = 0;


	/**
	 * Integer character codes in order of first use; entry i pairs with usedGlyphs entry i, and i
	 * is the glyph code written into each FSCharacter.
	 */
	private ArrayList usedChars = new ArrayList();
	private ArrayList usedGlyphs= new ArrayList();
	private FlashGlyphGenerator glyphCache;
	
	public QbFlashTextConstructor(int anIdentifier, Font font) {

		this.font = font;
		identifier = anIdentifier;
		glyphCache = FlashGlyphGenerator.getInstance(font);
	}

	/**
	 * Copies each registered glyph's shape, character code, advance (truncated to int) and bounds
	 * into four lists filled in one loop, so position i describes the same glyph in all of them.
	 */
	public FSDefineFont2 defineFont() {

		ArrayList  shapesArray = new ArrayList(usedGlyphs.size());
		ArrayList  codesArray = new ArrayList(usedGlyphs.size());
		ArrayList  advancesArray = new ArrayList(usedGlyphs.size());
		ArrayList  boundsArray = new ArrayList(usedGlyphs.size());

		for (int i = 0; i < usedGlyphs.size(); i++) {

			FlashGlyph glyph = (FlashGlyph) usedGlyphs.get(i);
			shapesArray.add(glyph.getFSShape());
			codesArray.add(usedChars.get(i));
			advancesArray.add(new Integer((int)glyph.getAdvance()));
			boundsArray.add(glyph.getBounds());
		}
		
		FSDefineFont2 fsFont = new FSDefineFont2(identifier, font.getName());
		fsFont.setEncoding(0);
		fsFont.setItalic(font.isItalic());
		fsFont.setBold(font.isBold());
		fsFont.setAscent((int)ascent);
		fsFont.setDescent((int)descent);
		fsFont.setLeading((int)leading);
		
		fsFont.setShapes(shapesArray);
		fsFont.setCodes(codesArray);
		fsFont.setAdvances(advancesArray);
		fsFont.setBounds(boundsArray);
		fsFont.setKernings(new ArrayList());

		return fsFont;
	}

	/**
	 * Builds a text definition for the given string, registering any
	 * characters not yet used with this font.
	 * 
	 * @param anIdentifier
	 *            the identifier of the text definition.
	 * @param text
	 *            the text to display.
	 * @param fontSize
	 *            the font size.
	 * @param aColor
	 *            the color of the text.
	 * @return the text definition.
	 */
	public FSDefineText2 defineText(int anIdentifier, String text, int fontSize, FSColor aColor) {

		FSCoordTransform coordTransform = new FSCoordTransform(0, 0);

		// Glyph units are multiplied by fontSize / 1024; for example fontSize 20 gives 0.01953125,
		// so an advance of 512 becomes 10.
		float scaleFactor = fontSize  / 1024.0f;
		
		// Must run first: it registers new characters, and the record and bounds below look their
		// glyphs up by these indexes.
		int[] charIndexes = getCharIndexesForString(text);
		
		// The record refers to this object's font identifier rather than anIdentifier, starts at x
		// 0 and sits at the rounded scaled baseline.
		FSText textRecord = new FSText(identifier, aColor,
				0, scaleBaseline(scaleFactor), fontSize, getFsCharactersFromIndexes(charIndexes, scaleFactor));

		ArrayList textRecords = new ArrayList();
		textRecords.add(textRecord);

		return new FSDefineText2(anIdentifier, boundsForText(charIndexes, scaleFactor), coordTransform, textRecords);
	}

	/**
	 * Traces each glyph outline in unscaled units, offset by the summed advances of the glyphs
	 * before it, and widens a box around every pen position reached. The box is then scaled and
	 * shifted down by the scaled baseline. An empty string reaches no points, so x stays 0 and y
	 * is only the baseline offset.
	 */
	private FSBounds boundsForText(int[] charIndexes, float scaleFactor) {
	
	  int minX = 0;
	  int maxX = 0;
	  int minY = 0;
	  int maxY = 0;
	  boolean any = false;
	  int advance = 0;

	  for (int i = 0; i < charIndexes.length; i++) {
	    
	    FlashGlyph glyph = (FlashGlyph)usedGlyphs.get(charIndexes[i]);
	    
	    ArrayList objects = glyph.getFSShape().getObjects();
	    
	    int xpos = advance;
	    int ypos = 0;
	    
	    for (Iterator it=objects.iterator();it.hasNext();) {
	      FSTransformObject curOb = (FSTransformObject)it.next();
	      
		      if (curOb instanceof FSShapeStyle) {
		        FSShapeStyle style = (FSShapeStyle)curOb;
		        
		        // Style moves are absolute within the glyph, so the glyph's start offset is added
		        // instead of accumulating.
		        xpos = advance+style.getMoveX();  
		        ypos = style.getMoveY();
	      } else if (curOb instanceof FSLine) {
	        FSLine line = (FSLine)curOb;
	        xpos += line.getX();
	        ypos += line.getY();
	      } else if ((Object)curOb instanceof FSCurve) {
	        FSCurve curve = (FSCurve)(Object)curOb;
	        // Control and anchor offsets are both relative, so their sum is the curve end point;
	        // only that end point widens the box, not the control point.
	        xpos += (curve.getControlX() + curve.getAnchorX());
	        ypos += (curve.getControlY() + curve.getAnchorY());
	      }
	      if (any) {
	        minX = Math.min(minX, xpos);
	        maxX = Math.max(maxX, xpos);
	        minY = Math.min(minY, ypos);
	        maxY = Math.max(maxY, ypos);
	       } else {
	        maxX = minX = xpos;
	        maxY = minY = ypos;
	        any = true;
	       }	      	     
	    }
	    // Compound assignment truncates the float sum back to int, so 0 plus an advance of 512.7
	    // leaves 512.
	    advance += glyph.getAdvance();
	 }
	
	  // Scaling truncates toward zero, so the box can shrink by up to one unit on each side.
	  minX = (int)((float)minX * scaleFactor);
	  maxX = (int)((float)maxX * scaleFactor);
	  minY = (int)((float)minY * scaleFactor) + scaleBaseline(scaleFactor);
	  maxY = (int)((float)maxY * scaleFactor) + scaleBaseline(scaleFactor);
	  
	  return new FSBounds(minX, minY, maxX, maxY);
	  
  }

  private ArrayList getFsCharactersFromIndexes(int[] charIndexes, float scaleFactor) {
	  
	  ArrayList characters = new ArrayList(charIndexes.length);
	  
	  for (int i = 0; i < charIndexes.length; i++) {
		  
		  FlashGlyph glyph = (FlashGlyph)usedGlyphs.get(charIndexes[i]);
		  
		  // The scaled advance is truncated: 600 units at 0.01953125 gives 11.71875, stored as 11.
		  characters.add(new FSCharacter(charIndexes[i], (int)(glyph.getAdvance() * scaleFactor)));
	  }
	  
	  return characters;
  }

  /**
   * Linear search per character; a repeat reuses its first index, so "hello" gives 0, 1, 2, 2, 3.
   * New entries go into both lists together to keep them parallel. An empty string gives an empty
   * array.
   */
  private int[] getCharIndexesForString(String aString) {
	  
	  int[] result = new int[aString.length()];
	  
	  for (int i = 0; i < aString.length(); i++) {
		  
		  // Boxed so indexOf matches the stored Integers with equals.
		  Integer c = (int)aString.charAt(i);
		  
		  int idx = usedChars.indexOf(c);
		  
		  if (idx >= 0) {
			  
			  result[i] = idx;
		  } else {
			  usedChars.add(c);
			  usedGlyphs.add(glyphCache.getGlyphForCharacter(c));
			  result[i] = usedChars.size()-1;
		  }
	  }
	  
	  return result;
  }

  private int scaleBaseline(float scaleFactor) {
	  int newBaseline = (int)(baseline * scaleFactor);
	  
	  // An exact multiple still moves up a full step: 0 becomes 20, 37 becomes 40 and 40 becomes
	  // 60.
	  newBaseline += 20 - (newBaseline % 20); //Round up to the next multiple of 20
	  
	  return newBaseline;
  }
}
