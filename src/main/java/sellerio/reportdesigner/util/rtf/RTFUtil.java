/*
 * Turns stored RTF bytes containing <% formula %> placeholders into a styled document, and then
 * into wrapped, measured rows for drawing. getDocument parses the bytes and stamps each non-empty
 * placeholder with a "Data Format" attribute, taken in order from a format map. getFormatMap reads
 * those attributes back in the same order, so its result can be passed back to getDocument.
 * getFormulatedDocument evaluates each placeholder against a report and replaces it with its
 * formatted value in the placeholder's own style. breakRichText splits that text into style runs
 * and lines that fit a width, which getTotalRowWidth and getXForSingleRow then place horizontally.
 */
package sellerio.reportdesigner.util.rtf;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.rtf.RTFEditorKit;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.report.Formula;
import sellerio.reportdesigner.report.NewFormulaParser;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.ReportGraphics;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.LocaleDateTimeFormat;

/**
 * Has no fields and keeps no state between calls; each method works only from its arguments.
 */
public class RTFUtil {
		
	/**
	 * Returns the parsed document with every closed, non-empty placeholder replaced by its
	 * evaluated and formatted value. Empty placeholders are removed, and null is returned when
	 * parsing fails.
	 */
	public static RTFStyledDocument getFormulatedDocument(byte [] array,Object [] formatMap, Vector<Object[]> formats,Report mainreport,ReportTable tbl) throws Exception
	{		
		RTFStyledDocument document = getDocument(array,formatMap);
		
		if(document!=null)
		{			
			String text  = document.getText( 0,document.getLength());
		
			// beginIndex walks the unchanged text snapshot, while textbeginIndex tracks the same
			// spot in the document as it shrinks or grows through replacements.
			int beginIndex=0, textbeginIndex=0;
			boolean first=true;
									
			while (beginIndex >=0)
			{				
				String cur 	 = "";
				int nextIndex  =  text.indexOf("<%", beginIndex);
				
				if (nextIndex<0) {cur = text.substring(beginIndex);}
				else {cur = text.substring(beginIndex, nextIndex);}
									
				int endIndex = cur.indexOf("%>");
				
				// The first chunk is the text before the first "<%", so it can never hold a
				// formula and only advances the document position.
				if (!first)
				{
					if (endIndex>=0)
					{
						// Converts the "%>" offset from chunk-relative to an index in the snapshot
						// text, so substring(beginIndex, endIndex) is the formula body.
						endIndex = beginIndex + endIndex;																		
						
						String formula = "";
						
						try
						{
							formula = text.substring(beginIndex, endIndex).trim();																	
							
						} 
						catch (Exception exp) {};																							
						
						if (!formula.equals(""))
						{									
							// Read before removal so the inserted value keeps the placeholder's
							// font and the "Data Format" that getDocument stored on it.
							AttributeSet aSet = document.getCharacterElement(textbeginIndex).getAttributes();							
							Object obj = null;
							
							try
							{
								// The formula may refer to formulas of the main report and of any
								// non-null subreport, so all of them are offered to the parser.
								Vector<Vector<Formula>> formulaVec = new Vector<Vector<Formula>>();								
								formulaVec.add(mainreport.formulas);
								
								for(int j=0; mainreport.subReports!=null && j < mainreport.subReports.size(); j++)
								{									
									Report rpt = mainreport.getSubReportArray()[j];
									if(rpt!=null)
										formulaVec.add(rpt.formulas);
								}								
								
								ByteArrayInputStream inputStream = new ByteArrayInputStream(formula.getBytes("UTF-8"));
								InputStreamReader inputStreamReader = new InputStreamReader(inputStream,"UTF-8");
								
								NewFormulaParser parser = new NewFormulaParser(inputStreamReader);						
								Formula form = new Formula(formula, formula);									
								form.setFormula(parser.parse(formulaVec, mainreport.getQueryParameters(), mainreport.getFormulaParameters(), form.getName()));
								
								obj = form.getValue(tbl, 0, 1, 1, 1, 1, mainreport, new ReportCell(), new Object());
								
								// A formula whose span has no "Data Format" or an unknown name
								// gets no matching format, so its raw value is used.
								IFormat format = getFormat((String) aSet.getAttribute("Data Format"),formats);
							
								if (format!=null)
								{	
									// For a date-time format, a mapped SQL type of 9 switches to a
									// time-only instance and 8 to a date-only instance, each
									// keeping the original style.
									if (format instanceof LocaleDateTimeFormat) 
									{
										int datatype = DataType.mapType(form.getSQLType());
																	
										if (datatype == 9)
										{
											format = LocaleDateTimeFormat.getTimeInstance(((LocaleDateTimeFormat) format).getTimeStyle());
										}
										else if (datatype == 8)
										{
											format = LocaleDateTimeFormat.getDateInstance(((LocaleDateTimeFormat) format).getDateStyle());
										}			
									}
									
									obj = format.format(obj);
								}
							}
							catch (Exception exp)
							{
								exp.printStackTrace();
							}
							
							// A failed evaluation or formatting is only printed, so that
							// placeholder becomes whatever value was reached, or an empty string.
							if(obj==null)
								obj="";							
														
							// Removes the body plus the four marker characters. For example, with
							// text "Total: <%a%> kg", textbeginIndex is 7, beginIndex 9 and
							// endIndex 10, so 5 characters "<%a%>" go. Inserting "42" then yields
							// "Total: 42 kg".
							document.remove(textbeginIndex,endIndex-beginIndex+4);
							document.insertString(textbeginIndex,obj.toString(),aSet);
							textbeginIndex += obj.toString().length();
						}	
						else
						{
							document.remove(textbeginIndex,endIndex-beginIndex+4);
						}
						// Skips the rest of the chunk after "%>". In the example this is 9 + 6 -
						// 10 + 9 - 2 = 12, the end of "Total: 42 kg".
						textbeginIndex = textbeginIndex + cur.length() - endIndex + beginIndex - 2;
					}
					else
					{
						textbeginIndex += cur.length();
					}
				}
				else
					textbeginIndex += cur.length();
				
				
				// Moving past the "<%" makes the next chunk begin at the formula body.
				if (nextIndex < 0) beginIndex = -1;
				else beginIndex = nextIndex + 2;
				
				if(first)
				{
					first = false;
				}									
			}					
		}
		
		return document;
	}
	
	/**
	 * Linear search of name/format pairs, where element 0 is the name and element 1 the IFormat.
	 * It returns null when the list is null or nothing matches.
	 */
	private static IFormat getFormat (String name, Vector<Object[]> formats) 
	{
		if (formats ==null) return null;
		
		for (int i=0; i<formats.size(); i++)
		{
			Object[] f = formats.elementAt(i);
			if ( f[0].equals(name))
				return (IFormat) f[1];
		}
		return null;	
	}
	
	/**
	 * Parses RTF bytes and tags each non-empty placeholder, including its markers, with a "Data
	 * Format" attribute. Tags are taken in order from formatMap, and "None" is used when that map
	 * is null, short or holds null.
	 */
	public static RTFStyledDocument getDocument(byte [] array,Object [] formatMap)
	{				
		RTFStyledDocument document = null;
		
		try
		{
			InputStream in = new ByteArrayInputStream(array);									
			document = new RTFStyledDocument();
			RTFEditorKit rtfEditor = new RTFEditorKit();		
			
			try
			{
				rtfEditor.read(in, document, 0);
				
				// Drops the final character of the parsed text. On an empty document this throws,
				// and the catch below turns the result into null.
				document.remove(document.getLength()-1, 1);	
				in.close();
			} 
			catch (Exception exp) 
			{
				document = null;				
			}			
		}
		catch (Exception exp)
		{
			document = null;
		}		
		
		// The document is not changed here, so snapshot indices equal document positions and
		// beginIndex-2 is the "<%" itself.
		try
		{
			if(document!=null)
			{			
				String text  = document.getText(0,document.getLength());			
				int beginIndex=0;
				int formatIndex = 0;
				boolean first=true;
										
				while (beginIndex >=0)
				{				
					String cur 	 = "";
					int nextIndex  =  text.indexOf("<%", beginIndex);
					
					if (nextIndex<0) {cur = text.substring(beginIndex);}
					else {cur = text.substring(beginIndex, nextIndex);}
										
					int endIndex = cur.indexOf("%>");
					
					if (!first)
					{
						if (endIndex>=0)
						{
							endIndex = beginIndex + endIndex;								
							
							String formula = "";
														
							try
							{
								formula = text.substring(beginIndex, endIndex).trim();															
							} 
							catch (Exception exp) {};							
							
							if (!formula.equals(""))
							{									
								SimpleAttributeSet  aSet = new SimpleAttributeSet();	
								
								Object ft = "None";
								
								if(formatMap!=null && formatIndex < formatMap.length && formatMap[formatIndex]!=null)
								{
									ft = formatMap[formatIndex];									
								}
																
								aSet.addAttribute("Data Format",ft);
								// Advances only for non-empty placeholders, which matches the
								// order getFormatMap collects in.
								formatIndex ++;
								// With replace set to false, the attribute is merged into the
								// existing font attributes instead of replacing them.
								document.setCharacterAttributes(beginIndex-2,endIndex-beginIndex+4,aSet,false);
							}							
						}						
					}										
					
					if (nextIndex < 0) beginIndex = -1;
					else beginIndex = nextIndex + 2;
					
					if(first)
						first = false;
				}
			}			
		}
		catch (Exception exp) {};	
		
		return document;
	}
		
	/**
	 * Returns the plain evaluated text, or an empty string on any exception.
	 */
	public static String getFullText(byte [] array, Object [] formatMap, Vector<Object[]> formats,Report report,ReportTable tbl)
	{
		try
		{
			RTFStyledDocument document =  getFormulatedDocument(array, formatMap, formats, report, tbl);
			return document.getText(0,document.getLength());
		}
		catch (Exception e)
		{
			return "";
		}
	}		
	
	/**
	 * Returns rows of segments. A text segment is {line, FontMetrics, Color, Boolean underline},
	 * and an image segment is {Image, Integer width, Integer height, null}. Runs fill the current
	 * row until width is used up.
	 */
	public static Vector<Vector<Object[]>> breakRichText(byte[] array, Object[] formatMap, Vector<Object[]> formats, Report mainreport, ReportTable tbl,
			int width, Graphics graphics, boolean forHTML, ReportGraphics reportGraphics) throws Exception
	{					
		RTFStyledDocument document = getFormulatedDocument(array, formatMap, formats, mainreport, tbl);		
				
		Hashtable<String, FontMetrics> fontTable = new Hashtable<String, FontMetrics>();
		
		if(document.getLength() == 0)
			return new Vector<Vector<Object[]>>();
				
		Vector<Vector<Object[]>> rows = new Vector<Vector<Object[]>>();
		
		AttributeSet attributes = null;
		AttributeSet old_attr = null;
		String runningText = "";
		
		int remainingWidth = width;		
		
		// Runs one step past the last character so that the null attributes there flush the final
		// run.
		for(int i=0;i<=document.getLength();i++)
		{									
			if(i<document.getLength())
			{
					// A tab gets null attributes, which always ends the current run, so each tab
					// becomes its own run.
					if(document.getText(i, 1).equals("\t"))
					{						
						attributes = null;
					}
					else					
						attributes = document.getCharacterElement(i).getAttributes();
			}		
			else
				attributes = null;
			
			if(old_attr==null || attributes==null || !attributes.isEqual(old_attr))
			{
				// When old_attr is null, on the first character, no run has been gathered, so
				// nothing is flushed.
				if(runningText.length()>0 && old_attr!=null)
				{							
					if(StyleConstants.getIcon(old_attr)!=null)
					{
						Icon icon = StyleConstants.getIcon(old_attr);
						
						if(icon instanceof ImageIcon)
						{
							Image image = ((ImageIcon)icon).getImage();						
							Object [] segment = new Object[4];
							int imageWidth = image.getWidth(null);
							segment[0] = image;
							segment[1] = imageWidth;
							segment[2] = image.getHeight(null);
							segment[3] = null;
							
							// An image joins the last row only if it fits in the space left.
							// Otherwise it starts a new row, and an image wider than the row
							// leaves no space.
							if(imageWidth<=remainingWidth && rows.size() > 0)
							{
								@SuppressWarnings("rawtypes")
								Vector row = (Vector)rows.elementAt(rows.size()-1);
								row.addElement(segment);
								remainingWidth = remainingWidth - imageWidth;
							}
							else
							{								
								Vector<Object[]> row = new Vector<Object[]>();
								row.addElement(segment);
								rows.addElement(row);									
								remainingWidth = width - imageWidth;
							}
														
							if(remainingWidth < 0)
								remainingWidth = 0;
						}											
					}
					else
					{								
						// Font.BOLD is 1 and Font.ITALIC is 2, so the additions build the combined
						// style bits.
						int style = Font.PLAIN;
						
						if(StyleConstants.isBold(old_attr))
							style++;
						if(StyleConstants.isItalic(old_attr))
							style = style+2;
						Font font = new Font(StyleConstants.getFontFamily(old_attr), style, StyleConstants.getFontSize(old_attr));
						Color fontColor = StyleConstants.getForeground(old_attr);
						
						boolean underline = StyleConstants.isUnderline(old_attr);
																											
						FontMetrics fontMetrics = fontTable.get(font.getName() + ":" + font.getSize() + ":" + font.getStyle());
										
						if (fontMetrics == null)
						{
						
							String hashString =  font.getFontName() + ":" + font.getSize() + ":" + font.getStyle();
							// When report graphics are given, the font is resized against at most
							// 10 characters of the run, or a fixed sample when the run is empty.
							if (reportGraphics != null)
							{
								String sampleText = runningText;
								if (sampleText.length() > 10)
									sampleText = sampleText.substring(0,10);
								if (sampleText.length() == 0)
									sampleText = "abcdefghimk";
								font = reportGraphics.resizeFont(font, sampleText);
							}							
							
							fontMetrics =graphics.getFontMetrics(font);																				
							fontTable.put(hashString, fontMetrics);
						}
						
						
						// set viewing font size for autoscaling
						
						int resizedFontSize = QbUtil.resizeViewerFont(font.getSize(), mainreport.isAdjustFont());
						// Lines are broken using metrics of the viewer-scaled font, while the
						// segment keeps the unscaled metrics. getTotalRowWidth scales those again
						// when measuring.
						Font resizedViewerFont = new Font(font.getName(), font.getStyle(), resizedFontSize);
						FontMetrics newFM = graphics.getFontMetrics(resizedViewerFont);						
										
												
						@SuppressWarnings("rawtypes")
						Vector vec = ReportGraphics.tokenizer(runningText,newFM,width,remainingWidth,false);
						// tokenizer returns the wrapped lines and the width still free on the last
						// line, which carries into the next run.
						remainingWidth = ((Integer)vec.elementAt(1)).intValue();
						String [] lines = (String [])vec.elementAt(0); 
						
						for(int j=0;j<lines.length;j++)
						{													
							Object [] segment = new Object[4];
							segment[0] = lines[j];
							segment[1] = fontMetrics;
							segment[2] = fontColor;
							segment[3] = Boolean.valueOf(underline);
														
							// The first line continues the current row, and each further line
							// starts a new row.
							if(j==0 && rows.size() > 0)
							{								
								@SuppressWarnings("unchecked")
								Vector<Object[]> row = (Vector)rows.elementAt(rows.size()-1);
								row.addElement(segment);
							}
							else
							{								
								Vector<Object[]> row = new Vector<Object[]>();
								row.addElement(segment);
								
								rows.addElement(row);
							}
						}		
					}
				}										
																
				if(i<document.getLength())
				{					
					if(document.getText(i, 1).equals("\t"))
					{
						// A tab is drawn as seven spaces in a fixed-width size 12 font, keeping
						// only the underline of the original character.
						runningText = "       ";
						attributes = new SimpleAttributeSet();
						
						String fontN = "Monospaced";
						
						if (forHTML)
						{
							fontN = "Courier";
						}
						StyleConstants.setFontFamily((SimpleAttributeSet)attributes, fontN);
						// font size of the font used when a tab is represented
						StyleConstants.setFontSize((SimpleAttributeSet)attributes, 12 );
						
						StyleConstants.setUnderline((SimpleAttributeSet) attributes, StyleConstants.isUnderline(document.getCharacterElement(i).getAttributes()));
						
					}	
					else
					{
						runningText = document.getText(i, 1); 	
					}
				}

				// For a tab this is the synthetic set, which differs from the next character's
				// attributes, so the tab is flushed on its own.
				old_attr = attributes;										
			}
			else
			{
				runningText = runningText + document.getText(i, 1);
			}
			
		}				
				
		return rows;
	}		
	
	/**
	 * Returns the "Data Format" of each non-empty placeholder in document order, in the form
	 * getDocument expects as its formatMap. Untagged placeholders give null, and a failure keeps
	 * what was collected so far.
	 */
	public static Object[] getFormatMap(RTFStyledDocument document)
	{
		Vector<Object> formatMap = new Vector<Object>();
		
		try
		{
			if(document!=null)
			{			
				String text  = document.getText(0,document.getLength());			
				int beginIndex=0;
				boolean first=true;
										
				while (beginIndex >=0)
				{				
					String cur 	 = "";
					int nextIndex  =  text.indexOf("<%", beginIndex);
					
					if (nextIndex<0) {cur = text.substring(beginIndex);}
					else {cur = text.substring(beginIndex, nextIndex);}
										
					int endIndex = cur.indexOf("%>");
					
					if (!first)
					{
						if (endIndex>=0)
						{
							endIndex = beginIndex + endIndex;								
							
							String formula = "";
														
							try
							{
								formula = text.substring(beginIndex, endIndex).trim();															
							} 
							catch (Exception exp) {};							
							
							if (!formula.equals(""))
							{									
								// The attribute is read at the "<%" marker, where getDocument
								// starts its tag.
								AttributeSet aSet = document.getCharacterElement(beginIndex-2).getAttributes();
																
								formatMap.addElement(aSet.getAttribute("Data Format"));
							}							
						}						
					}										
					
					if (nextIndex < 0) beginIndex = -1;
					else beginIndex = nextIndex + 2;
					
					if(first)
						first = false;
				}
			}			
		}
		catch (Exception exp) {};	
		
		Object [] ret = new Object[formatMap.size()];
		
		for(int i=0;i<ret.length;i++)
		{
			ret[i] = formatMap.elementAt(i);			
		}
		
		return ret;
	}	
	
	/**
	 * Sums segment widths. Image segments use their stored pixel width, and text is measured with
	 * the viewer-scaled metrics for the report's font adjustment.
	 */
	public static int getTotalRowWidth(Report report, Graphics graphics, Vector segments)
	{
		int totalWidth = 0;
		
		for(int j = 0; j < segments.size(); j++)
		{
			Object [] seg = (Object [])segments.elementAt(j);
			FontMetrics fontMetrics;
			String text;										
			
			if(seg[0]!=null && seg[0] instanceof Image)
				totalWidth += ((Integer)seg[1]).intValue();
			else
			{
				fontMetrics = QbUtil.getViewerFontMetrics((FontMetrics)seg[1],report.isAdjustFont());
				text = (String)seg[0];
				int totalWidthAdd = (int)fontMetrics.getStringBounds(text,graphics).getWidth();
				totalWidth += totalWidthAdd;
			}
		}	
		
		return totalWidth;
	}
	
	/**
	 * Left alignment returns x without measuring the row. Other modes measure the whole row first.
	 */
	public static int getXForSingleRow(Report report, Graphics graphics, int x, int elementWidth, Vector segments,  int align)
	{
		// align:   1=left, 0=center, 2=right; anything else is treated as left
		
		if (align == 1)
			return x;
		
		int totalWidth = getTotalRowWidth(report, graphics, segments);
		
		// For example, x=10, elementWidth=200 and total 120 give 50 when centered and 90 when
		// right-aligned. A row wider than the element starts left of x.
		if (align == 0)			// Center justify
			return (x + (elementWidth - totalWidth)/2);
		
		if (align == 2)	   // Right justify
		{
			return (x + elementWidth - totalWidth);
		}
		
		return x;
	}
	
	
}
