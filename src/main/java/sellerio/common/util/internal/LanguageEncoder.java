/*
 * Keeps one active code-to-text translation table in static state and answers lookups from it. The
 * two public loaders reset that state and then parse the file in one of two ways. Names ending in
 * ".xml" go to the four-argument load. Any other file is read as alternating code and text lines.
 * getText reads whatever table is current, and returns the code itself while the default language
 * is on. Each loader replaces languageTables with a fresh map holding one entry, so setEncoding
 * can only find the encoding passed to the most recent load.
 */
package sellerio.common.util.internal;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import sellerio.internationalization.JavaFile;
import sellerio.internationalization.Product;

/**
 * Loads translation tables from plain code/text language files or from XML
 * language files, and looks up the translated text for a code.
 */
public class LanguageEncoder {
	/**
	 * Maps an encoding name to its code-to-text table; rebuilt empty at the start of each load or
	 * loadFromServer call.
	 */
	private static Hashtable<String, Hashtable<String, String>> languageTables;
	/**
	 * The table getText consults; set only after a plain file is fully read, or before the XML
	 * parse so that the parse fills it in place.
	 */
	private static Hashtable<String, String> theTable;
	/**
	 * While true, getText returns every code unchanged; load and loadFromServer clear it before
	 * reading anything.
	 */
	private static boolean useDefaultLanguage = true;
	/**
	 * Matched with startsWith on the untrimmed line, so only a "#" in the first column marks a
	 * comment; "  # note" is read as data.
	 */
	private static final String comment = "#";

	public static void load(String fileName, String enc) throws Exception {
		useDefaultLanguage = false;
		languageTables = new Hashtable<String, Hashtable<String, String>>();
		// The suffix test is case-sensitive, so "lang.XML" is parsed as a plain code/text file. In
		// this branch a failure is printed and not rethrown, and useDefaultLanguage stays false.
		if (fileName.endsWith(".xml")) {
            try {
            	theTable = new Hashtable<String, String>();
                load(fileName, enc, new Vector<Product>(), theTable);
    			languageTables.put(enc, theTable);
            } catch (Exception e) {
            	System.err.println("Failed to load language file.");
                e.printStackTrace();
            }
            return;
        }

		FileInputStream fileInputStream = null;
		InputStreamReader inputStream = null;
		BufferedReader reader = null;

		try {
			fileInputStream = new FileInputStream(fileName);
			inputStream = new InputStreamReader(fileInputStream, enc);
			reader = new BufferedReader(inputStream);
			Hashtable<String, String> table = new Hashtable<String, String>();
			String code = null;
			String text = null;
			while(true) {
				code = reader.readLine();
				// Skips blank lines and comment lines before a code, so entries may be separated
				// by any number of them.
				while(code != null && (code.trim().equals("") || code.startsWith(comment)))
					code = reader.readLine();
				// A trailing backslash joins the next physical line with no separator: "Save \"
				// followed by "As" gives the code "Save As", while "Save\" followed by "As" gives
				// "SaveAs".
				while(code != null && code.endsWith("\\"))
					code = code.substring(0, code.length()-1) + reader.readLine();

				// The text is read with the same skip and join rules, so a pair is simply the next
				// two significant lines, wherever they fall.
				text = reader.readLine();
				while(text != null && (text.trim().equals("") || text.startsWith(comment)))
					text = reader.readLine();
				while(text != null && text.endsWith("\\"))
					text = text.substring(0, text.length()-1) + reader.readLine();

				// A later pair with the same code replaces the earlier one. A final code with no
				// text after it reaches the else branch and is dropped.
				if (code != null && text != null)
					table.put(code, text);
				else {
					// The table is published only on reaching end of input; an exception earlier
					// turns the default language back on and goes to the caller.
					languageTables.put(enc, table);
					theTable = table;
					break;
				}
			}
		} catch (Exception e) {
			useDefaultLanguage = true;
			throw e;
		} finally {
			CloseUtils.close(fileInputStream);
			CloseUtils.close(inputStream);
			CloseUtils.close(reader);
		}

	}

	/**
	 * Same parsing as the plain-text path of load, but the stream comes from ReadDataFile. An
	 * exception here is not passed to the caller: it only turns the default language back on.
	 */
	public static void loadFromServer(String fileName, String enc)  {
		useDefaultLanguage = false;
		languageTables = new Hashtable<String, Hashtable<String, String>>();
		if (fileName.endsWith(".xml")) {
            try {
            	theTable = new Hashtable<String, String>();
                load(fileName, enc, new Vector<Product>(), theTable);
    			languageTables.put(enc, theTable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

		DataInputStream dis = null;
		InputStreamReader inputStream = null;
		BufferedReader reader = null;
		try {
			ReadDataFile rdf = new ReadDataFile();
			dis = rdf.getInputStream(fileName);
			inputStream = new InputStreamReader(dis, enc);

			reader = new BufferedReader(inputStream);
			Hashtable<String, String> table = new Hashtable<String, String>();
			String code = null;
			String text = null;
			while(true) {
				code = reader.readLine();
				while(code != null && (code.trim().equals("") || code.startsWith(comment)))
					code = reader.readLine();
				while(code != null && code.endsWith("\\"))
					code = code.substring(0, code.length()-1) + reader.readLine();

				text = reader.readLine();
				while(text != null && (text.trim().equals("") || text.startsWith(comment)))
					text = reader.readLine();
				while(text != null && text.endsWith("\\"))
					text = text.substring(0, text.length()-1) + reader.readLine();

				if (code != null && text != null)
					table.put(code, text);
				else {
					languageTables.put(enc, table);
					theTable = table;
					break;
				}
			}
		} catch (Exception e) {
			useDefaultLanguage = true;
		} finally {
			CloseUtils.close(inputStream);
			CloseUtils.close(reader);
		}

	}

	/**
	 * Returns the live table object itself, so entries a caller adds or removes change what
	 * getText returns.
	 */
	public static Hashtable<String, String> getTheTable() {return theTable;}

	public static void setEncoding(String enc) {
		// An encoding that was never loaded leaves theTable null and the default language on.
		theTable = languageTables.get(enc);
		useDefaultLanguage = theTable == null;
	}

	/**
	 * Tries the code as given, then in upper case, then in lower case, then trimmed. For example,
	 * with only "SAVE" loaded, getText("Save") misses and then hits "SAVE". Case changes and
	 * trimming are never combined, so " save " finds only an exact, upper-case, lower-case or
	 * "save" key.
	 */
	public static String getText(String code) {
		if(useDefaultLanguage)
			return code;
		String text = theTable.get(code);
		if (text == null)
			text = theTable.get(code.toUpperCase());
		if (text == null)
			text = theTable.get(code.toLowerCase());
		if (text == null)
			text = theTable.get(code.trim());
		if (text != null)
			return text;
		return code;
	}

	/**
	 * Reads the XML line by line with string searches rather than an XML parser. "<Product" lines
	 * start a Product, and "<File" lines add a JavaFile to the latest Product. Any other line is
	 * taken as a <CODE> line, followed by a <TEXT> line on the next physical line.
	 */
	public static void load(String filename, String enc, Vector<Product> products, Hashtable<String, String> translationTable) throws Exception
    {
    	String original = null;
    	String translation = null;
    	String line = null;
    	Product product = null;
    	JavaFile file = null;

    	ReadDataFile rdf = new ReadDataFile();
		DataInputStream dis = rdf.getInputStream(filename);
		InputStreamReader inputStream = new InputStreamReader (dis, enc);
        BufferedReader reader = new BufferedReader(inputStream);
        int mujIndex = 0;
        while ((line = reader.readLine()) != null)
        {
            // Skips blank lines, "#" lines and lines that start with "</" after trimming. Reaching
            // end of input while skipping ends the whole parse.
            while ((line.trim() == null)||(line.trim().equals(""))||(line.startsWith("#"))||(line.trim().startsWith("</")))
                if ((line = reader.readLine()) == null)
                    return;

        	line = line.trim();
        	if (line.indexOf("<Product")>=0)
            {
        		// Adding 6 steps past `name="`, and the value runs to the next double quote. For
        		// example `<Product name="Core" dir="core">` yields "Core" and "core"; this
        		// requires double quotes with no space around "=".
        		int start = line.indexOf("name=")+6;
        		int end = line.indexOf("\"",start);
        		String prodName = line.substring(start,end);
        		start = line.indexOf("dir=")+5;
        		end = line.indexOf("\"",start);
        		String dir = line.substring(start,end);
        		product = new Product(prodName,dir);
        		products.addElement(product);
        	}
            else if (line.indexOf("<File")>=0)
            {
            	int start = line.indexOf("name=")+6;
        		int end = line.indexOf("\"",start);
        		String fileName = line.substring(start,end);
        		// The check is case-insensitive, but ">0" needs MENUBAR or TOOLBAR after the first
        		// character: "MainMenuBar.java" is MENUBAR, while "MenuBar.java" falls through to
        		// ALL. POPUPMENU must be a prefix.
        		if (fileName.toUpperCase().indexOf("MENUBAR")>0)
        			file = new JavaFile(fileName,"MENUBAR");
        		else if (fileName.toUpperCase().indexOf("TOOLBAR")>0)
            		file = new JavaFile(fileName,"TOOLBAR");
        		else if (fileName.toUpperCase().startsWith("POPUPMENU"))
            		file = new JavaFile(fileName,"POPUPMENU");
        		else
        			file = new JavaFile(fileName,"ALL");
        		product.addFile(file);
            }
            else
            {
            	try
            	{
                    // Counts attempted code/text entries, so the message printed on failure can
                    // point to the entry.
                    mujIndex ++;
                    // Adding 6 skips the "<CODE>" and "<TEXT>" tags. The TEXT line is the very
                    // next raw line: it is not trimmed and is not skipped when blank.
                    int start = line.indexOf("<CODE>")+6;
                    int end = line.indexOf("</CODE>");
                    original = line.substring(start,end);
                    line = reader.readLine();
                    start = line.indexOf("<TEXT>")+6;
                    end = line.indexOf("</TEXT>");
                    translation = line.substring(start,end);
                    // A text identical to its code is left out of the table, since getText already
                    // falls back to the code. The code is still recorded on the current file by
                    // the call below.
                    if (!original.equals(translation))
                    	translationTable.put(original,translation);
                    file.addText(original);
                }
            	catch (Exception e)
            	{
                    // Any failure in this entry is reported with the running count, the current
                    // product and the line, and then parsing goes on with the next line.
                    System.out.println(mujIndex+" - "+product+" - "+line);
            	}
            }
        }
    }
}
