/*
 * Scans source trees for translatable string literals and writes them to an XML-like language
 * file. The file holds one Product element per configured directory, each containing File elements
 * with CODE and TEXT pairs. main picks the output name and paths, then runs four passes (Java,
 * JSP, JSF, JS). Each pass sets the static key before scanning, because both the file filter
 * accept and the line scanner read it. Each directory gets a fresh instance, so duplicate texts
 * are dropped per product, while menu and toolbar files dedupe per file. All output goes through
 * the shared static writer, and each file's lines are buffered in toFile first.
 */
package sellerio.internationalization;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

public class CreateLanguageXMLFile implements FilenameFilter {

	private static String root = "sellerio";
	
	/**
	 * Java source directories under root, scanned recursively; entries 6 and 8 are replaced for
	 * ERES.
	 */
	private static String[] directory = { "datasourcemanager" + File.separator
			+ "manager", "querybuilder" + File.separator + "designer",
			"common", "chart", "reportdesigner",
			"reportorganizer" + File.separator + "manager",
			"reportorganizer" + File.separator + "menu", "scheduler",
			"dashboard" + File.separator + "viewer" };

	/**
	 * JSP directories, scanned one level deep; every entry is joined to root, so "sellerio" +
	 * separator + ".." names the working directory.
	 */
	private static String[] jspDirectory = { "..", "../qDesigner",
			"../qDesigner2", "../MapBuilder", "../Dashboard",
			"../DashboardBuilder", "../lib/javascript/DataSourceManager",
			"../DHTMLChartViewer", "../DHTMLViewer", "../MenuPage",
			"../build/eres", "../build/edab" };

	private static String[] jsfDirectory = {
			"../build/web-common/qDesigner2/report",
			"../build/web-common/resources/easyReportsComponents",
			"../build/web-common/resources/mapComponents" };

	private static String[] jsDirectory = {
			"../build/web-common/lib/javascript/DataSourceManager/js",
			"../build/web-common/lib/javascript",
			"../build/web-common/qDesigner2/chart/js",
			"../build/web-common/MapBuilder/js",
			"../build/web-common/DashboardBuilder",
			"../build/web-common/lib/javascript/openFileTree",
			"../build/web-common/Dashboard" };

	/**
	 * Product names in the order of directory, jspDirectory, jsfDirectory and jsDirectory laid end
	 * to end (9 + 12 + 3 + 7 = 31 entries); the first JSF directory, for example, takes product[9
	 * + 12] = QUICKDESIGNERREPORTS.
	 */
	private static String[] product = { "DATASOURCEMANAGER", "QUERYBUILDER",
			"ESPRESSMANAGER", "CHARTDESIGNER", "REPORTDESIGNER", "ORGANIZER",
			"MENUPAGE", "SCHEDULER", "DASHBOARDVIEWER", "ERES",
			"QUICKDESIGNER", "QUICKDESIGNERCHART", "MAPS", "DASHBOARDVIEWER",
			"DASHBOARDBUILDER", "DATASOURCEMANAGER", "DHTMLCHARTVIEWER",
			"DHTMLVIEWER", "MENUPAGE", "ERESROOT", "EDABROOT", "QUICKDESIGNERREPORTS", 
			"QUICKDESIGNERREPORTS", "QUICKDESIGNERREPORTS", "DATASOURCEMANAGER", "QDButton", "QDCHATDIALOG", "MAPBUILDER", 
			"DASHBOARDBUILDER", "OPENFILETREE", "DASHBOARD" };

	/**
	 * Uppercased texts, or Vectors of multi-line pieces, already written by this instance; main
	 * creates one instance per directory entry, so duplicates are dropped within one product.
	 */
	private Hashtable languageTable = new Hashtable();

	/**
	 * A fresh table only while scanning a menu bar, toolbar or popup-menu file, so such a file
	 * lists each of its own distinct texts even if the product already has them; null otherwise.
	 */
	private Hashtable menuTable;

	private static PrintWriter writer;

	private final static String JAVA_KEY = "LanguageEncoder.getText";

	private final static String LANGUAGE_ENCODER = "LanguageEncoder";

	private final static String GET_TEXT = ".getText";

	private final static String JSP_KEY = ".getEncodeText";

	private final static String JSF_KEY = ".translate";

	private final static String JS_KEY = ".translate";

	/**
	 * Search string for the current pass; static because accept, called from listFiles, must see
	 * the same value the scanner uses.
	 */
	private static String key = JAVA_KEY;

	/**
	 * Lines for the file being scanned, from its File opening tag to its closing tag, written out
	 * by flashToFile.
	 */
	private Vector toFile = new Vector();

	public static void main(String options[]) {

		try {
			String fileNamePrefix = "";
			
			// No arguments: print usage and stop.
			if (options.length == 0){
				printHelp();
				System.exit(0);
			}	
			// Exactly one argument other than ER either selects ERES paths or ends with usage; ER,
			// or two or more arguments, keep the default paths.
			if (options.length == 1 && !options[0].equalsIgnoreCase("ER")){
				if (options[0].equalsIgnoreCase("ERES")) {
					// ERES layout: only the menu and dashboard Java entries change, every web
					// entry is redirected, and the output becomes ERES_Language.xml.
					directory[6] = "../../eres-web/sellerio/reportorganizer/menu";
					directory[8] = "../../eres-web/sellerio/dashboard/viewer";
					jspDirectory[0] = "../../../build/web-common";
					jspDirectory[1] = "../../../build/web-common/qDesigner";
					jspDirectory[2] = "../../../build/web-common/qDesigner2/chart";
					jspDirectory[3] = "../../../build/web-common/MapBuilder";
					jspDirectory[4] = "../../../build/web-common/Dashboard";
					jspDirectory[5] = "../../../build/web-common/DashboardBuilder";
					jspDirectory[6] = "../../../build/web-common/lib/javascript/DataSourceManager";
					jspDirectory[7] = "../../../build/web-common/DHTMLChartViewer";
					jspDirectory[8] = "../../../build/web-common/DHTMLViewer";
					jspDirectory[9] = "../../../build/web-common/MenuPage";
					jspDirectory[10] = "../../../build/eres";
					jspDirectory[11] = "../../../build/edab";
					jsfDirectory[0] = "../../../build/web-common/qDesigner2/report";
					jsfDirectory[1] = "../../../build/web-common/resources/easyReportsComponents";
					jsfDirectory[2] = "../../../build/web-common/resources/mapComponents";
					jsDirectory[0] = "../../../build/web-common/lib/javascript/DataSourceManager/js";
					jsDirectory[1] = "../../../build/web-common/lib/javascript";
					jsDirectory[2] = "../../../build/web-common/qDesigner2/chart/js";
					jsDirectory[3] = "../../../build/web-common/MapBuilder/js";
					jsDirectory[4] = "../../../build/web-common/DashboardBuilder";
					jsDirectory[5] = "../../../build/web-common/javascript/openFileTree";
					jsDirectory[6] = "../../../build/web-common/Dashboard";					
					fileNamePrefix = "ERES_";
				}else{
					printHelp();
					System.exit(0);
				}
			} 
			String xmlFileName = fileNamePrefix + "Language.xml";
			writer = new PrintWriter(new File(xmlFileName));
			
			
			
		} catch (Exception fnfe) {
			System.out.println("Error" + fnfe);
		}
		// Java pass: recursive, matching LanguageEncoder.getText calls.
		key = JAVA_KEY;
		for(int i=0; i < directory.length; i++) {
			writer.println("<Product name=\"" + product[i] + "\" dir=\"" + root + File.separator + directory[i] + "\">");
			File dir = new File(root + File.separator + directory[i]);
			new CreateLanguageXMLFile().buildLanguageFile(dir, true);
			writer.println("</Product>");
		}
		writer.flush();		
		// JSP pass: top-level files only, matching .getEncodeText; the product index continues
		// after the 9 Java entries.
		key = JSP_KEY;
		for(int i=0; i < jspDirectory.length; i++) {
			writer.println("<Product name=\"" + product[i + directory.length] + "\" dir=\"" + root + File.separator + jspDirectory[i] + "\">");
			File dir = new File(root + File.separator + jspDirectory[i]);
			new CreateLanguageXMLFile().buildLanguageFile(dir, false);
			writer.println("</Product>");
		}
		writer.flush();
		// JSF and JS passes share the .translate key, so accept admits both .xhtml and .js files
		// in either pass; the quote character still follows each file's extension.
		key = JSF_KEY;
		for(int i=0; i < jsfDirectory.length; i++) {
			writer.println("<Product name=\"" + product[i + directory.length + jspDirectory.length] + "\" dir=\"" + root + File.separator + jsfDirectory[i] + "\">");
			File dir = new File(root + File.separator + jsfDirectory[i]);
			new CreateLanguageXMLFile().buildLanguageFile(dir, false);
			writer.println("</Product>");
		}	
		writer.flush();
		key = JS_KEY;
		for(int i=0; i < jsDirectory.length; i++) {
			writer.println("<Product name=\"" + product[i + directory.length + jspDirectory.length + jsfDirectory.length] + "\" dir=\"" + root + File.separator + jsDirectory[i] + "\">");
			File dir = new File(root + File.separator + jsDirectory[i]);
			new CreateLanguageXMLFile().buildLanguageFile(dir, false);
			writer.println("</Product>");
		}			
		writer.flush();
		writer.close();
	}

	/**
	 * Only the "&#47;" entity is turned back into a slash; other entities stay as they are.
	 */
	private String removeEntities(String text) {
		if (text.contains("&#47;"))
			text = text.replace("&#47;", "/");

		return text;
	}

	/**
	 * Returns false for nine login and menu files, matched case-insensitively; only the
	 * missing-literal message is suppressed for them, and other messages still print.
	 */
	private boolean displayError(String fileName) {
		if (fileName.equalsIgnoreCase("OrganizerLogin.java") ||
				fileName.equalsIgnoreCase("ERESManagerLogin.java") ||
				fileName.equalsIgnoreCase("MenuRunArchive.java") ||
				fileName.equalsIgnoreCase("MenuRunArchiveCHT.java") ||
				fileName.equalsIgnoreCase("MenuRunChart.java") ||
				fileName.equalsIgnoreCase("MenuRunReport.java") ||
				fileName.equalsIgnoreCase("MenuRunSchedule.java") ||
				fileName.equalsIgnoreCase("MenuScheduleParam.java") ||
				fileName.equalsIgnoreCase("MenuMainPage.java"))
			return false;
		
		return true;
	}
	
	/**
	 * For a directory, recurses into the children that accept admits, descending into
	 * subdirectories only when resc is set. For a file, reads it line by line, extracts each
	 * quoted argument after the key, uppercases it and buffers a CODE and TEXT pair for each text
	 * not yet seen, then flushes the File element.
	 */
	private void buildLanguageFile(File f, boolean resc) {
		char quotes = '"';
		// XHTML and JavaScript literals are searched between single quotes; all other files use
		// double quotes.
		if (f.getName().endsWith(".xhtml") || f.getName().endsWith(".js"))
			quotes = '\'';
		if (!f.isDirectory()) {
			try {
				// These two files are skipped entirely and get no File element at all.
				if (f.getName().equals("OrganizerLogin.java") ||
						f.getName().equals("ERESManagerLogin.java"))
					return;
				
				menuTable = null;
				Integer count = new Integer(0);
				Integer countAll = new Integer(0);
				// Incremented before the first line is handled, so reported line numbers start at
				// 0.
				Integer lineNumber = new Integer(-1);

				toFile.addElement(" <File name=\"" + f.getName() + "\">");

				// Menu bar, toolbar and popup-menu files get their own dedup table.
				if (f.getName().toUpperCase().endsWith("MENUBAR.JAVA")
						|| f.getName().toUpperCase().endsWith("TOOLBAR.JAVA")
						|| f.getName().toUpperCase().startsWith("POPUPMENUFOR")) {
					menuTable = new Hashtable();
				}
				
				
				BufferedReader reader = new BufferedReader(new FileReader(f));
				String line = reader.readLine();
				int start, end, e, index = 0;
				lineNumber++;
				String kkey;
				while (line != null) {
					index = line.indexOf(key);
					// A call split right after LanguageEncoder continues on the next line with
					// .getText, so that line is searched for GET_TEXT instead.
					if (index == -1 && line.endsWith(LANGUAGE_ENCODER)) {
						line = reader.readLine();
						lineNumber++;
						index = line.indexOf(GET_TEXT);
						kkey = GET_TEXT;
					} else
						kkey = key;
					// Handles each key occurrence on the line; index moves to the next occurrence
					// at the end of each round.
					while(index > 0) {
						start = line.indexOf(quotes, index + 1);
						// No literal after the key: report it, unless displayError suppresses it,
						// and move on to the next key occurrence.
						if (start < 0) {
							if (displayError(f.getName()))
								System.out.println("Error: (" + f.getName() + ":"
										+ lineNumber + ") ; - a string value is not found after " + kkey);
							index = line.indexOf(kkey, index + 1);
							continue;
						}
						end = line.indexOf(quotes, start + 1);
						// An escaped quote does not end the literal: its backslash is removed and
						// the search resumes after it, so "a\"b" yields a"b.
						while (line.charAt(end -1) == '\\') {
							// drop the escaping backslash and look for the real closing quote
							StringBuffer buffer = new StringBuffer(line);
							buffer.deleteCharAt(end-1);
							line = buffer.toString();
							lineNumber++;
							end = line.indexOf(quotes, end);
						}
						// A ')' after the literal means the whole argument is on this line;
						// otherwise the multi-line branch below reads further lines.
						e = line.indexOf(')', end + 1);
						if (e > 0) {
							String text = line.substring(start + 1, end);
							int pluss = line.indexOf('+', end + 1);
							// Literals joined by '+' before the ')' are concatenated, so ("Sa" +
							// "ve") yields Save.
							while (pluss > 0 && pluss < e) {
								start = line.indexOf(quotes, pluss + 1);								
								if(start == -1) {
									System.out.println("Error: (" + f.getName() + ":"
										+ lineNumber + ") - White space in translation, line =" + line);
									break;								
								}
								end = line.indexOf(quotes, start + 1);
								while (line.charAt(end -1) == '\\') {
									StringBuffer buffer = new StringBuffer(line);
									buffer.deleteCharAt(end-1);
									line = buffer.toString();
									lineNumber++;
									end = line.indexOf(quotes, end);
								}
								text += line.substring(start + 1, end);
								pluss = line.indexOf('+', end + 1);
							}
							// Leading or trailing whitespace is reported, but the text is still
							// kept.
							if (checkWhiteSpaceCharacters(text)){
								System.out.println("Error: (" + f.getName() + ":"
										+ lineNumber + ") - White space in translation, line =" + line);
							}
							// Uppercasing makes dedup case-insensitive, and both CODE and TEXT
							// hold the uppercased value.
							text = text.toUpperCase();
							if (menuTable != null) {
								if (!menuTable.containsKey(text)) {
									menuTable.put(text, text);
									toFile.addElement("  <CODE>"
											+ removeEntities(text) + "</CODE>");
									toFile.addElement("  <TEXT>"
											+ removeEntities(text) + "</TEXT>");
									count = new Integer(count.intValue() + 1);
								}
							} else if (!languageTable.containsKey(text)) {
								languageTable.put(text, text);
								toFile.addElement("  <CODE>"
										+ removeEntities(text) + "</CODE>");
								toFile.addElement("  <TEXT>"
										+ removeEntities(text) + "</TEXT>");
								count = new Integer(count.intValue() + 1);
							}
							// countAll counts every single-line occurrence; count counts only the
							// newly written ones.
							countAll = new Integer(countAll.intValue() + 1);
						} else {
							try {
								// Each literal becomes its own uppercased element and the pieces
								// are not joined; the whole Vector is the dedup key, equal to
								// another Vector holding equal pieces in the same order.
								Vector text = new Vector();
								text.addElement(line.substring(start + 1, end).toUpperCase());
								// Appends following lines without a separator and takes the next
								// literal after the previous one, until a ')' follows a literal.
								while (e < 0) {
									line += reader.readLine();
									start = line.indexOf(quotes, end + 1);
									end = line.indexOf(quotes, start + 1);
									while (line.charAt(end -1) == '\\') {
										StringBuffer buffer = new StringBuffer(line);
										buffer.deleteCharAt(end-1);
										line = buffer.toString();
										lineNumber++;
										end = line.indexOf(quotes, end);
									}
									text.addElement(line.substring(start + 1, end).toUpperCase());
									e = line.indexOf(')', end + 1);
								}
								
								// Multi-line texts are not added to count or countAll.
								if (menuTable != null) {
									if (!menuTable.containsKey(text)) {
										menuTable.put(text, text);
										
										for (int i = 0; i < text.size(); i++) {
											if (checkWhiteSpaceCharacters((String)text.elementAt(i))) {
												System.out.println("Error: (" + f.getName() + ":"
														+ lineNumber + ") - White space in translation, line =" + line);
											}
											toFile.addElement("  <CODE>"
													+ removeEntities((String)text.elementAt(i)) + "</CODE>");
											toFile.addElement("  <TEXT>"
													+ removeEntities((String)text.elementAt(i)) + "</TEXT>");
										}
									}
								} else if (!languageTable.containsKey(text)) {
									languageTable.put(text, text);
									
									for (int i = 0; i < text.size(); i++) {
										if (checkWhiteSpaceCharacters((String)text.elementAt(i))) {
											System.out.println("Error: (" + f.getName() + ":"
													+ lineNumber + ") - White space in translation, line =" + line);
										}
										toFile.addElement("  <CODE>"
												+ removeEntities((String)text.elementAt(i)) + "</CODE>");
										toFile.addElement("  <TEXT>"
												+ text.elementAt(i) + "</TEXT>");
									}
								}
							} catch (Exception e1) {
								// The failure is reported, and scanning resumes on the current,
								// possibly extended, line.
								System.out.println("Error: (" + f.getName() + ":"
										+ lineNumber + ") - failed to read multiline translation:" + e1);
								
							}
						}
						// Searching continues after the closing quote so the same call is not
						// matched twice.
						index = line.indexOf(kkey, end + 1);
						if (index == -1) {
							// The line ends with a split call: carry on with .getText on the next
							// line.
							if (line.indexOf(LANGUAGE_ENCODER, end + 1) > -1  &&
									line.endsWith(LANGUAGE_ENCODER)) {
								kkey = GET_TEXT;
								line = reader.readLine();
								lineNumber++;
								index = line.indexOf(kkey);
								continue;

							} else 
								kkey = JAVA_KEY;
						} else if (kkey.equals(GET_TEXT) && line.indexOf(JAVA_KEY, end + 1) > -1){
							kkey = JAVA_KEY;
							index = line.indexOf(JAVA_KEY, end + 1);
						}
					}
					
					line = reader.readLine();
					lineNumber++;
				}

				System.out.println(f.getName() + " Count added: " + count
						+ " Count all: " + countAll);
				reader.close();
				toFile.addElement(" </File>");
				flashToFile();
			} catch (Exception e) {
				// A read or parse failure still writes the closing tag and flushes, so the File
				// element stays closed.
				System.out.println("Error: " + f.getName() + " - " + e);
				toFile.addElement(" </File>");
				flashToFile();
			}
		} else {
			// not a file
			File[] children = f.listFiles(this);
			for (File element : children) {
				if (resc || !element.isDirectory()){
					buildLanguageFile(element, resc);
				}
			}
		}
	}

	/**
	 * Writes the buffered File element only when it holds more than its opening and closing tags,
	 * so a file with no texts (2 lines) leaves nothing; the buffer is then emptied.
	 */
	private void flashToFile() {
		if (toFile.size() > 2)
			for (int i = 0; i < toFile.size(); i++) {
				writer.println((String) toFile.elementAt(i));
			}

		toFile.removeAllElements();
		toFile = new Vector();
	}

	@Override
	public boolean accept(java.io.File direc, String name) {
		// Accepts a name by extension according to the current static key; directories pass in
		// every pass except JSP.
		if (key.equals(JAVA_KEY) && name.endsWith(".java"))
			return true;
		if (key.equals(JSP_KEY) && name.endsWith(".jsp"))
			return true;
		if (key.equals(JSF_KEY) && name.endsWith(".xhtml"))
			return true;
		if (key.equals(JS_KEY) && name.endsWith(".js"))
			return true;
		if (!key.equals(JSP_KEY) && new File(direc, name).isDirectory())
			return true;

		return false;
	}
	
	/**
	 * Shown by main when called with no arguments or with one argument other than ER or ERES.
	 */
	public static void printHelp(){
		System.out.println("This program is used to generate the XML file");
		System.out.println("for language encoding.");
		System.out.println("-- If you want to generate the file for ER or EC");
		System.out.println("    Please add argument \"ER\"");
		System.out.println("-- If you want to generate the file for ERES");
		System.out.println("    Please add arguemtn \"ERES\"");
		System.out.println("Calling without argument is regarded as \"ER\"");
	}

	/**
	 * True when the string starts or ends with whitespace: " OK" and "OK " match, "O K" and the
	 * empty string do not.
	 */
	private boolean checkWhiteSpaceCharacters(String string){
		String beginingRegExp = "(^\\s+)(.*)(\\s*)";
		String endRegExp = ".*\\s$";
		return (string.matches(beginingRegExp) || string.matches(endRegExp));
	}
	
}
