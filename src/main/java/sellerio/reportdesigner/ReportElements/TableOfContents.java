/*
 * Keeps the settings of a report's table of contents, builds its list of Bookmark entries and
 * creates the small cells that draw each entry. generatesBookmarks walks the nested group tables
 * of the first table depth first and adds one entry per group, keyed by its path of indexes.
 * addBookmark adds top-level entries by title, and getEntryByTree finds a group's entry again from
 * its path. How an entry looks comes from per-level settings held in parallel vectors that grow on
 * demand and fall back to defaults; levels above 0 take level 0's font, colour and underline
 * unless told otherwise. The formatting methods turn an entry into numbering, title, spacer and
 * page-number cells measured in inches with font metrics, while write, read, writeXML and readXML
 * carry the settings but neither the entries nor the report.
 */
package sellerio.reportdesigner.ReportElements;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.XMLUtil;
import sellerio.reportdesigner.report.LoadXMLReportHelper;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.ReportGraphics;

/**
 * The table of contents of a report: an element of the report header (or of the first table's
 * header) that lists the report's groups, or the cells that carry a bookmark, with the page each
 * starts on. Entries may be numbered (decimal 1.2.3, outline with a style for each level, or
 * bullets), indented by level, and joined to their page number by a spacer.
 * <p>
 * Sizes are in inches.
 */
public class TableOfContents extends ReportCell {

	/**
	 * Name of the XML element. createTableOfContents(Node, int) throws if the node has another
	 * name.
	 */
	public static final String XMLTAG = "TABLEOFCONTENTS";

	/** Number formats: the number shown alone, or followed by "." or ")", or in brackets. */
	public static final String[] NUMBERFORMAT = { "1", "1.", "1)", "(1)" };

	/** Number styles of the outline numbering. */
	public static final String[] STYLEFORMAT = { "1, 2, 3, ...", "A, B, C, ...", "a, b, c, ...",
			"I, II, III, ...", "i, ii, iii, ..." };
	/**
	 * These values index STYLEFORMAT and are what numberStyle holds. inStyle maps each one to its
	 * way of writing a number, and any other value is written as plain digits.
	 */
	public static final int numeric = 0;
	public static final int upper_alphabet = 1;
	public static final int lower_alphabet = 2;
	public static final int upper_roman = 3;
	public static final int lower_roman = 4;

	/** The values that numbering may start at, in each style. */
	public static final String[] numericArray = new String[99];
	/**
	 * Only 26 letters, so a start runs from A to Z, while the numeric and roman lists go up to 99.
	 */
	public static final String[] upperAlphabet = new String[26];
	public static final String[] lowerAlphabet = new String[26];
	public static final String[] upperRoman = new String[99];
	public static final String[] lowerRoman = new String[99];

	/**
	 * Values and digits in matching order, largest first, with the subtractive pairs such as CM
	 * and IV placed between them. toRoman and fromRoman both rely on this order and on the two
	 * arrays having the same length. Both arrays must be declared above the static block, because
	 * that block calls toRoman and static fields are set in text order.
	 */
	private static final int[] ROMAN_VALUES = { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };
	private static final String[] ROMAN_DIGITS = { "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I" };

	static {
		// Entry i holds the number i + 1 in each style, so entry 3 holds 4, IV and iv.
		for (int i = 0; i < 99; i++) {
			numericArray[i] = String.valueOf(i + 1);
			upperRoman[i] = toRoman(i + 1);
			lowerRoman[i] = upperRoman[i].toLowerCase();
		}
		// Letter i is the character 'A' + i, so entry 2 is C.
		for (int i = 0; i < 26; i++) {
			upperAlphabet[i] = String.valueOf((char) ('A' + i));
			lowerAlphabet[i] = String.valueOf((char) ('a' + i));
		}
	}

	/**
	 * Points per inch. Font metrics and indent are measured in points, while cell sizes are in
	 * inches.
	 */
	private static final double INCH = 72.0;

	/**
	 * Neither write nor writeXML saves it. After loading it must be set again with setReport or
	 * generatesBookmarks, and until then getLevels returns 0.
	 */
	private transient Report report;
	/**
	 * Stays null until generatesBookmarks or addBookmark creates it, and it is never saved.
	 */
	private Vector<Bookmark> bookmarks;

	private boolean enabled = true;
	private boolean useGroups = true;
	private boolean showNumbering = true;
	/** 0 decimal, 1 outline, 2 bulleted */
	private short numberingStyle = 0;
	/** indent of each level, in points; 0 for none */
	private short indent = 18;
	private boolean showPageNumber = true;
	private boolean showSpacer = true;
	/** 0 dots, 1 line */
	private short spacerStyle = 0;
	/** 0 left to right, 1 right to left */
	private short layout = 0;
	private boolean modified = false;

	/* settings of each level; level 0 is the top level */
	private Vector<Short> numberFormat = new Vector<Short>();
	/**
	 * Like numberFormat, each of these vectors is indexed by level. A vector may be shorter than
	 * the number of levels or hold null, and levelValue turns both cases into the getter's
	 * default.
	 */
	private Vector<Short> numberStyle = new Vector<Short>();
	private Vector<Integer> startAt = new Vector<Integer>();
	private Vector<Font> fonts = new Vector<Font>();
	private Vector<Color> fontColors = new Vector<Color>();
	private Vector<Boolean> underlines = new Vector<Boolean>();
	private Vector<Boolean> useTopLevel = new Vector<Boolean>();

	/**
	 * Gives the cell its default text. report stays null until it is set.
	 */
	public TableOfContents() {
		super();
		setText("Table of Contents");
	}

	public TableOfContents(Report report) {
		this();
		this.report = report;
	}

	public Report getReport() {
		return report;
	}

	public void setReport(Report report) {
		this.report = report;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isUseGroups() {
		return useGroups;
	}

	public void setUseGroups(boolean useGroups) {
		this.useGroups = useGroups;
	}

	public boolean isShowNumbering() {
		return showNumbering;
	}

	public void setShowNumbering(boolean showNumbering) {
		this.showNumbering = showNumbering;
	}

	public short getNumberingStyle() {
		return numberingStyle;
	}

	public void setNumberingStyle(short numberingStyle) {
		this.numberingStyle = numberingStyle;
	}

	public short getIndent() {
		return indent;
	}

	public void setIndent(short indent) {
		this.indent = indent;
	}

	public void setIndent(int indent) {
		this.indent = (short) indent;
	}

	public boolean isShowPageNumber() {
		return showPageNumber;
	}

	public void setShowPageNumber(boolean showPageNumber) {
		this.showPageNumber = showPageNumber;
	}

	public boolean isShowSpacer() {
		return showSpacer;
	}

	public void setShowSpacer(boolean showSpacer) {
		this.showSpacer = showSpacer;
	}

	public short getSpacerStyle() {
		return spacerStyle;
	}

	public void setSpacerStyle(short spacerStyle) {
		this.spacerStyle = spacerStyle;
	}

	public short getLayout() {
		return layout;
	}

	public void setLayout(short layout) {
		this.layout = layout;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	// ---------------------------------------------------------------- levels

	/**
	 * The number of group levels of the report: how deep its first table's groups nest.
	 */
	public int getLevels() {
		// Follows only the first sub-table at each depth, so the result is the depth of the first
		// branch. For example, a table whose first group has sub-groups gives 2.
		if (report == null || report.getReportTables() == null || report.getReportTables().isEmpty())
			return 0;
		int levels = 0;
		ReportTable table = report.getReportTables().elementAt(0);
		while (table instanceof ReportTreeTable && ((ReportTreeTable) table).countSubTable() > 0) {
			levels++;
			table = ((ReportTreeTable) table).getSubTable(0);
		}
		return levels;
	}

	/**
	 * Returns dflt for a negative level, a level past the end of the vector or a null slot, so a
	 * level that was never set does not throw.
	 */
	private static <T> T levelValue(Vector<T> values, int level, T dflt) {
		return (level >= 0 && level < values.size() && values.elementAt(level) != null)
				? values.elementAt(level) : dflt;
	}

	private static <T> void setLevelValue(Vector<T> values, int level, T value) {
		// Pads the vector with nulls up to the level. Setting level 3 on an empty vector gives
		// [null, null, null, value], and levels 0 to 2 keep reading their defaults.
		while (values.size() <= level)
			values.addElement(null);
		values.setElementAt(value, level);
	}

	public short getSelectedNumberFormat(int level) {
		// The default 1 selects NUMBERFORMAT[1], "1.", so an unset format writes the second entry
		// as "2.".
		return levelValue(numberFormat, level, (short) 1);
	}

	public void setSelectedNumberFormat(int level, short format) {
		setLevelValue(numberFormat, level, format);
	}

	public short getSelectedNumberStyle(int level) {
		return levelValue(numberStyle, level, (short) numeric);
	}

	public void setSelectedNumberStyle(int level, short style) {
		setLevelValue(numberStyle, level, style);
	}

	/** The number that the level's numbering starts at. */
	public int getStartAt(int level) {
		return levelValue(startAt, level, 1);
	}

	public void setStartAt(int level, int start) {
		setLevelValue(startAt, level, start);
	}

	/**
	 * Sets the start from its text in the level's number style: "3", "C", "c", "III" or "iii".
	 */
	public void setStartAt(int level, String start) {
		// In decimal numbering every level counts in digits, whatever style the level holds, so
		// the text is then read as digits.
		int style = numberingStyle == 0 ? numeric : getSelectedNumberStyle(level);
		int value;
		switch (style) {
		case upper_alphabet:
		case lower_alphabet:
			// Letters count from 1: "C" gives 'C' - 'A' + 1 = 3. Lower case is raised to upper
			// case first.
			value = Character.toUpperCase(start.trim().charAt(0)) - 'A' + 1;
			break;
		case upper_roman:
		case lower_roman:
			// The text is read in upper case, so "iii" and "III" both give 3.
			value = fromRoman(start.trim().toUpperCase());
			break;
		default:
			// Text that is not a number makes parseInt throw NumberFormatException.
			value = Integer.parseInt(start.trim());
		}
		setStartAt(level, value);
	}

	/** Whether the level takes the top level's font. */
	public boolean isUseTopLevel(int level) {
		// Level 0 is the top level itself and always answers false. Other levels answer true until
		// set otherwise, and while true they take font, colour and underline from level 0.
		return level > 0 && levelValue(useTopLevel, level, Boolean.TRUE);
	}

	public void setUseTopLevel(int level, boolean b) {
		setLevelValue(useTopLevel, level, b);
	}

	public Font getFont(int level) {
		if (isUseTopLevel(level))
			level = 0;
		// Falls back to the cell's own font when the level, or level 0 in its place, has none.
		return levelValue(fonts, level, getFont());
	}

	public void setFont(int level, Font font) {
		setLevelValue(fonts, level, font);
	}

	public Color getFontColor(int level) {
		if (isUseTopLevel(level))
			level = 0;
		return levelValue(fontColors, level, getFontColor());
	}

	public void setFontColor(int level, Color color) {
		setLevelValue(fontColors, level, color);
	}

	public boolean isUnderline(int level) {
		if (isUseTopLevel(level))
			level = 0;
		return levelValue(underlines, level, isUnderline());
	}

	public void setUnderline(int level, boolean underline) {
		setLevelValue(underlines, level, underline);
	}

	// ---------------------------------------------------------------- numbers

	public static String getUpperCaseAlphabet(int n) {
		StringBuilder sb = new StringBuilder();
		// Bijective base 26 with A as 1: 1 is A, 26 is Z and 27 is AA. For 27, (27 - 1) % 26 gives
		// A and (27 - 1) / 26 = 1 gives another A. Zero or less gives an empty string.
		for (int v = n; v > 0; v = (v - 1) / 26)
			sb.insert(0, (char) ('A' + (v - 1) % 26));
		return sb.toString();
	}

	public static String getLowerCaseAlphabet(int n) {
		return getUpperCaseAlphabet(n).toLowerCase();
	}

	/** The number in roman numerals, upper case. */
	public static String getRomanNumber(int n) {
		return toRoman(n);
	}

	private static String toRoman(int n) {
		StringBuilder sb = new StringBuilder();
		// Greedy: takes the largest value that fits as many times as it fits. 14 becomes X and
		// then IV, and 0 or less gives an empty string.
		for (int i = 0; i < ROMAN_VALUES.length; i++) {
			while (n >= ROMAN_VALUES[i]) {
				sb.append(ROMAN_DIGITS[i]);
				n -= ROMAN_VALUES[i];
			}
		}
		return sb.toString();
	}

	private static int fromRoman(String s) {
		int value = 0;
		int i = 0;
		// Matches digits from the left in the same descending order. "XIV" adds X at 0 and then IV
		// at 1, giving 14. Text left over after the order has passed adds nothing.
		for (int d = 0; d < ROMAN_DIGITS.length; d++) {
			while (s.startsWith(ROMAN_DIGITS[d], i)) {
				value += ROMAN_VALUES[d];
				i += ROMAN_DIGITS[d].length();
			}
		}
		return value;
	}

	private static String inStyle(int n, int style) {
		switch (style) {
		case upper_alphabet:
			return getUpperCaseAlphabet(n);
		case lower_alphabet:
			return getLowerCaseAlphabet(n);
		case upper_roman:
			return getRomanNumber(n);
		case lower_roman:
			return getRomanNumber(n).toLowerCase();
		default:
			return String.valueOf(n);
		}
	}

	private static String inFormat(String number, int format) {
		// Clamps the format to the range 0 to 3, so a value out of range gives "1" or "(1)"
		// instead of throwing. The number then replaces the pattern's 1, so "3" in "(1)" gives
		// "(3)".
		String pattern = NUMBERFORMAT[Math.max(0, Math.min(NUMBERFORMAT.length - 1, format))];
		return pattern.replace("1", number);
	}

	/**
	 * The entry's numbering: decimal gives the path of numbers ("2.1.3") in the top level's
	 * format; outline gives the entry's own number in its level's style and format; bulleted
	 * gives none.
	 */
	String getNumbering(Bookmark entry) {
		int[] numbers = entry.getNumbers();
		// Returning null here makes getFormattedNumbering return no cell at all.
		if (numberingStyle == 2 || numbers == null)
			return null;
		if (numberingStyle == 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < numbers.length; i++) {
				if (i > 0)
					sb.append('.');
				// Each part is the level's start plus the entry's 0-based position. Numbers {1, 0,
				// 2} with every start at 1 give "2.1.3", and the default format "1." turns that
				// into "2.1.3.".
				sb.append(getStartAt(i) + numbers[i]);
			}
			return inFormat(sb.toString(), getSelectedNumberFormat(0));
		}
		int level = entry.getLevel();
		// Outline numbering uses only the last position, in the entry's own level. Level 1,
		// position 2, start 1, style upper_roman and format "1)" give "III)".
		return inFormat(inStyle(getStartAt(level) + numbers[numbers.length - 1], getSelectedNumberStyle(level)),
				getSelectedNumberFormat(level));
	}

	// ---------------------------------------------------------------- entries

	public Vector<Bookmark> getBookmarks() {
		return bookmarks;
	}

	/**
	 * Builds the entries anew: with groups, one for each group of the report's first table, titled
	 * with the group's value; else none, for the bookmarked cells add theirs while the report is
	 * drawn.
	 */
	public void generatesBookmarks(Report report) {
		this.report = report;
		// Replaces the list on each call, so earlier group entries and cell bookmarks are dropped.
		// Without groups the list stays empty until addBookmark fills it.
		bookmarks = new Vector<Bookmark>();
		if (!useGroups || report.getReportTables() == null || report.getReportTables().isEmpty())
			return;
		ReportTable table = report.getReportTables().elementAt(0);
		// Starts at level 0 with an empty path and key. The table itself gets no entry; only its
		// sub-tables do.
		addGroups(report, table, 0, new int[0], "");
	}

	private void addGroups(Report report, ReportTable table, int level, int[] path, String key) {
		// A table that is not a tree table has no groups, which ends the recursion.
		if (!(table instanceof ReportTreeTable))
			return;
		ReportTreeTable tree = (ReportTreeTable) table;
		for (int i = 0; i < tree.countSubTable(); i++) {
			ReportTable group = tree.getSubTable(i);
			int[] numbers = new int[path.length + 1];
			System.arraycopy(path, 0, numbers, 0, path.length);
			numbers[path.length] = i;
			// Keys join the indexes with '_'. The second group inside the first top group gets key
			// "0_1" and numbers {0, 1}.
			String entryKey = key.length() == 0 ? String.valueOf(i) : key + "_" + i;
			bookmarks.addElement(new Bookmark(groupTitle(report, group, level), entryKey, level, numbers));
			// The group's entry is added before recursing, so the list stays in reading order with
			// each group right before its own sub-groups.
			addGroups(report, group, level + 1, numbers, entryKey);
		}
	}

	/** The value of the group's break column in its first row. */
	private static String groupTitle(Report report, ReportTable group, int level) {
		// Level n takes its title from break column breakColIndex[n]. Levels deeper than the
		// report has break columns get an empty title.
		if (report.breakColIndex == null || level >= report.breakColIndex.length)
			return "";
		for (int j = 0; j < group.getColumnCount(); j++) {
			ReportColumn col = group.getColumn(j);
			if (report.getColInfoIndex(col) == report.breakColIndex[level]) {
				// Uses the group's first row through its index array, or row 0 when the array is
				// null or empty.
				int row = group.indexArray != null && group.indexArray.length > 0 ? group.indexArray[0] : 0;
				try {
					return col.getFormatData(row);
				} catch (Exception ex) {
					// If formatting throws, the raw value is used as text, which is "null" for a
					// null value.
					return String.valueOf(col.getData(row));
				}
			}
		}
		return "";
	}

	/**
	 * The entry of the group at the given path of group indexes (the report's first table's
	 * sub-tables, their sub-tables, ...), or null.
	 */
	public Bookmark getEntryByTree(Vector<Integer> treeStructure) {
		// Rebuilds the key that addGroups gave, so [0, 1] becomes "0_1". Null or empty input, or
		// no entries yet, gives null.
		if (bookmarks == null || treeStructure == null || treeStructure.isEmpty())
			return null;
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < treeStructure.size(); i++) {
			if (i > 0)
				key.append('_');
			key.append(treeStructure.elementAt(i));
		}
		String k = key.toString();
		for (int i = 0; i < bookmarks.size(); i++) {
			if (bookmarks.elementAt(i).getKey().equals(k))
				return bookmarks.elementAt(i);
		}
		return null;
	}

	/**
	 * The entry of a cell's bookmark, added at the top level the first time the title is met.
	 */
	public Bookmark addBookmark(String title) {
		if (bookmarks == null)
			bookmarks = new Vector<Bookmark>();
		// Titles are unique. A later cell with the same title gets the existing entry and shares
		// its page number.
		for (int i = 0; i < bookmarks.size(); i++) {
			if (bookmarks.elementAt(i).getTitle().equals(title))
				return bookmarks.elementAt(i);
		}
		// The key is the title, and the position is the number of entries so far, group entries
		// included. The third entry added gets {2}, which is numbered 3 with a start of 1.
		Bookmark entry = new Bookmark(title, title, 0, new int[] { bookmarks.size() });
		bookmarks.addElement(entry);
		return entry;
	}

	// ---------------------------------------------------------------- drawing

	private static FontMetrics metrics(Font font) {
		// A 1x1 off-screen image supplies font metrics without a display. The graphics is disposed
		// even if getFontMetrics throws, and every call creates a new image.
		BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			return g.getFontMetrics(font);
		} finally {
			g.dispose();
		}
	}

	private static double textWidth(String text, Font font) {
		// Metrics are in points, and dividing by 72 gives inches, so 36 points is 0.5 inch.
		return metrics(font).stringWidth(text) / INCH;
	}

	private static double lineHeight(Font font) {
		return metrics(font).getHeight() / INCH;
	}

	/**
	 * Builds a borderless cell with no background, in the level's font, colour and underline,
	 * linked to the entry and one line high.
	 */
	private ReportCell entryCell(String text, Bookmark entry, double width) {
		int level = entry.getLevel();
		ReportCell cell = new ReportCell(text);
		cell.setFont(getFont(level));
		cell.setFontColor(getFontColor(level));
		cell.setUnderline(isUnderline(level));
		cell.setBorderThickness(0);
		cell.setBgColor(null);
		cell.setEntry(entry);
		cell.setWidth(width);
		cell.setHeight(lineHeight(getFont(level)));
		return cell;
	}

	/** The indent of the entry's level, in inches. */
	public double getIndentInInches(Bookmark entry) {
		// level and indent multiply as ints before the division. Level 2 with the default 18
		// points gives 36 / 72 = 0.5 inch, and level 0 gets no indent.
		return entry.getLevel() * indent / INCH;
	}

	public double getIndentInInches(Bookmark entry, ReportGraphics rg) {
		return getIndentInInches(entry);
	}

	/** The cell of the entry's numbering, or null where a bullet stands for it. */
	public ReportCell getFormattedNumbering(Bookmark entry) {
		String text = getNumbering(entry);
		if (text == null)
			return null;
		// The trailing space is included in the measured width, which leaves a gap between the
		// number and the title.
		text = text + " ";
		return entryCell(text, entry, textWidth(text, getFont(entry.getLevel())));
	}

	public ReportCell getFormattedNumbering(Bookmark entry, ReportGraphics rg) {
		return getFormattedNumbering(entry);
	}

	/** The cell of the entry's page number, aligned right. */
	public ReportCell getFormattedPageNumber(Bookmark entry) {
		String text = String.valueOf(entry.getPageNumber());
		// Measured with one extra digit, so "12" gets the width of "120".
		ReportCell cell = entryCell(text, entry, textWidth(text + "0", getFont(entry.getLevel())));
		cell.setAlign((short) 2);
		return cell;
	}

	public ReportCell getFormattedPageNumber(Bookmark entry, ReportGraphics rg) {
		return getFormattedPageNumber(entry);
	}

	/**
	 * The cell of the entry's title: as wide as its text, at most maxWidth, where it wraps.
	 */
	public ReportCell getFormattedTitle(Bookmark entry, double maxWidth) {
		String title = entry.getTitle() == null ? "" : entry.getTitle();
		Font font = getFont(entry.getLevel());
		// The width is the measured text plus 0.01 inch, cut down to maxWidth. A negative maxWidth
		// counts as 0.
		double width = Math.min(textWidth(title, font) + 0.01, Math.max(maxWidth, 0));
		ReportCell cell = entryCell(title, entry, width);
		cell.setAlign((short) 1);
		// Replaces the one-line height that entryCell set with the height of the wrapped lines.
		cell.setHeight(getEntryHeight(entry, maxWidth));
		return cell;
	}

	public ReportCell getFormattedTitle(Bookmark entry, double maxWidth, ReportGraphics rg) {
		return getFormattedTitle(entry, maxWidth);
	}

	/** The height of the entry: its title's lines when wrapped at maxTitleWidth. */
	public double getEntryHeight(Bookmark entry, double maxTitleWidth) {
		Font font = getFont(entry.getLevel());
		String title = entry.getTitle() == null ? "" : entry.getTitle();
		int lines = 1;
		// A zero or negative width means no wrapping, so the entry has one line.
		if (maxTitleWidth > 0) {
			double lineWidth = 0;
			for (String word : title.split(" ")) {
				double w = textWidth(word + " ", font);
				// A word that does not fit starts a new line unless the current line is empty, so
				// a word wider than the limit still gets a line to itself. With a 1.5 inch limit,
				// words measuring 1.0 and 0.8 inch make two lines.
				if (lineWidth > 0 && lineWidth + w > maxTitleWidth) {
					lines++;
					lineWidth = 0;
				}
				lineWidth += w;
			}
		}
		return lines * lineHeight(font);
	}

	public double getEntryHeight(Bookmark entry, double maxTitleWidth, ReportGraphics rg) {
		return getEntryHeight(entry, maxTitleWidth);
	}

	/** The spacer (dots or a line) that fills the given width before the page number. */
	public ReportCell getSpacer(double width, double height, Bookmark entry) {
		Font font = getFont(entry.getLevel());
		String unit = spacerStyle == 1 ? "_" : ".";
		double unitWidth = textWidth(unit, font);
		// Counts as many whole units as fit: 1.0 inch of dots 0.05 inch wide gives 20. A zero unit
		// width or a negative width gives none.
		int count = unitWidth > 0 ? (int) Math.max(0, Math.floor(width / unitWidth)) : 0;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++)
			sb.append(unit);
		ReportCell cell = entryCell(sb.toString(), entry, Math.max(width, 0));
		cell.setNoWrap(true);
		// Moves the spacer down to the last line of a taller entry, or to 0 if the entry is no
		// taller than one line.
		cell.setY(Math.max(0, height - cell.getHeight()));
		return cell;
	}

	public ReportCell getSpacer(double width, double height, Bookmark entry, ReportGraphics rg) {
		return getSpacer(width, height, entry);
	}

	/** Sets the cell to the entry's height. */
	public void setCellHeight(ReportCell cell, double height, Bookmark entry) {
		// The height never drops below one line of the level's font.
		cell.setHeight(Math.max(height, lineHeight(getFont(entry.getLevel()))));
	}

	// ---------------------------------------------------------------- copy

	public void copy(TableOfContents _toc) {
		super.copy(_toc);
		copySettings(_toc);
	}

	public void deepCopy(TableOfContents _toc) {
		super.deepCopy(_toc);
		copySettings(_toc);
	}

	private void copySettings(TableOfContents _toc) {
		// The report and the entry list are shared with _toc, not copied. The level vectors are
		// new Vectors, so later per-level changes on one object do not reach the other.
		report = _toc.report;
		bookmarks = _toc.bookmarks;
		enabled = _toc.enabled;
		useGroups = _toc.useGroups;
		showNumbering = _toc.showNumbering;
		numberingStyle = _toc.numberingStyle;
		indent = _toc.indent;
		showPageNumber = _toc.showPageNumber;
		showSpacer = _toc.showSpacer;
		spacerStyle = _toc.spacerStyle;
		layout = _toc.layout;
		numberFormat = new Vector<Short>(_toc.numberFormat);
		numberStyle = new Vector<Short>(_toc.numberStyle);
		startAt = new Vector<Integer>(_toc.startAt);
		fonts = new Vector<Font>(_toc.fonts);
		fontColors = new Vector<Color>(_toc.fontColors);
		underlines = new Vector<Boolean>(_toc.underlines);
		useTopLevel = new Vector<Boolean>(_toc.useTopLevel);
	}

	// ---------------------------------------------------------------- import / export

	public void write(DataOutput out) throws IOException {
		out.writeBoolean(enabled);
		out.writeBoolean(useGroups);
		out.writeBoolean(showNumbering);
		out.writeShort(numberingStyle);
		out.writeShort(indent);
		out.writeBoolean(showPageNumber);
		out.writeBoolean(showSpacer);
		out.writeShort(spacerStyle);
		out.writeShort(layout);
		// Writes as many levels as the longest vector has, filling gaps with the getters'
		// defaults, so read finds a complete record for every level.
		int levels = Math.max(Math.max(numberFormat.size(), numberStyle.size()),
				Math.max(startAt.size(), Math.max(fonts.size(), useTopLevel.size())));
		levels = Math.max(levels, Math.max(fontColors.size(), underlines.size()));
		out.writeInt(levels);
		for (int i = 0; i < levels; i++) {
			out.writeShort(getSelectedNumberFormat(i));
			out.writeShort(getSelectedNumberStyle(i));
			out.writeInt(getStartAt(i));
			// Stored as held, with TRUE as the default, rather than through isUseTopLevel, which
			// would report false for level 0.
			out.writeBoolean(levelValue(useTopLevel, i, Boolean.TRUE));
			// A flag comes before each optional font and colour, so read knows whether one
			// follows.
			out.writeBoolean(levelValue(fonts, i, null) != null);
			if (levelValue(fonts, i, null) != null)
				IOUtil.writeFont(out, fonts.elementAt(i));
			out.writeBoolean(levelValue(fontColors, i, null) != null);
			if (levelValue(fontColors, i, null) != null)
				IOUtil.writeColor(out, fontColors.elementAt(i));
			out.writeBoolean(levelValue(underlines, i, Boolean.FALSE));
		}
		// The cell's own data follows the settings. read takes everything back in exactly this
		// order, so a change here must be made in read as well, and streams written in the old
		// order will then be misread.
		super.write(out);
	}

	public void read(DataInput in, int version) throws Exception {
		enabled = in.readBoolean();
		useGroups = in.readBoolean();
		showNumbering = in.readBoolean();
		numberingStyle = in.readShort();
		indent = in.readShort();
		showPageNumber = in.readBoolean();
		showSpacer = in.readBoolean();
		spacerStyle = in.readShort();
		layout = in.readShort();
		// The setters pad the vectors as they go. Format, style, start, top-level and underline
		// end up covering every written level, while fonts and colours only reach the last level
		// that had one.
		int levels = in.readInt();
		for (int i = 0; i < levels; i++) {
			setSelectedNumberFormat(i, in.readShort());
			setSelectedNumberStyle(i, in.readShort());
			setStartAt(i, in.readInt());
			setUseTopLevel(i, in.readBoolean());
			if (in.readBoolean())
				setFont(i, IOUtil.readFont(in));
			if (in.readBoolean())
				setFontColor(i, IOUtil.readColor(in));
			setUnderline(i, in.readBoolean());
		}
		super.read(in, version);
	}

	/**
	 * Reads into a new instance whose per-level vectors start empty.
	 */
	public static TableOfContents createTableOfContents(DataInput in, int version) throws Exception {
		TableOfContents toc = new TableOfContents();
		toc.read(in, version);
		return toc;
	}

	public void writeXML(Writer out, boolean writeElementTag) throws IOException {
		if (writeElementTag)
			out.write("<" + XMLTAG + ">\n");
		out.write("<TOC_ENABLED>" + enabled + "</TOC_ENABLED>\n");
		out.write("<TOC_USEGROUPS>" + useGroups + "</TOC_USEGROUPS>\n");
		out.write("<TOC_SHOWNUMBERING>" + showNumbering + "</TOC_SHOWNUMBERING>\n");
		out.write("<TOC_NUMBERINGSTYLE>" + numberingStyle + "</TOC_NUMBERINGSTYLE>\n");
		out.write("<TOC_INDENT>" + indent + "</TOC_INDENT>\n");
		out.write("<TOC_SHOWPAGENUMBER>" + showPageNumber + "</TOC_SHOWPAGENUMBER>\n");
		out.write("<TOC_SHOWSPACER>" + showSpacer + "</TOC_SHOWSPACER>\n");
		out.write("<TOC_SPACERSTYLE>" + spacerStyle + "</TOC_SPACERSTYLE>\n");
		out.write("<TOC_LAYOUT>" + layout + "</TOC_LAYOUT>\n");
		int levels = Math.max(Math.max(numberFormat.size(), numberStyle.size()),
				Math.max(startAt.size(), Math.max(fonts.size(), useTopLevel.size())));
		levels = Math.max(levels, Math.max(fontColors.size(), underlines.size()));
		for (int i = 0; i < levels; i++) {
			// The font is written as name,style,size and the colour as the signed ARGB int from
			// getRGB. readXML splits and parses these back.
			out.write("<TOC_LEVEL Level=\"" + i + "\" NumberFormat=\"" + getSelectedNumberFormat(i)
					+ "\" NumberStyle=\"" + getSelectedNumberStyle(i) + "\" StartAt=\"" + getStartAt(i)
					+ "\" UseTopLevel=\"" + levelValue(useTopLevel, i, Boolean.TRUE) + "\" Underline=\""
					+ levelValue(underlines, i, Boolean.FALSE) + "\""
					+ (levelValue(fonts, i, null) != null ? " Font=\"" + XMLUtil.encodeXML(fonts.elementAt(i).getName())
							+ "," + fonts.elementAt(i).getStyle() + "," + fonts.elementAt(i).getSize() + "\"" : "")
					+ (levelValue(fontColors, i, null) != null ? " FontColor=\"" + fontColors.elementAt(i).getRGB() + "\"" : "")
					+ " />\n");
		}
		super.writeXML(out, false);
		if (writeElementTag)
			out.write("</" + XMLTAG + ">\n");
	}

	public void readXML(Node node, int version) throws Exception {
		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node child = nodeList.item(i);
			String name = child.getNodeName();
			if (name.equalsIgnoreCase("TOC_LEVEL")) {
				// A missing Level, NumberFormat, NumberStyle or StartAt attribute reads as an
				// empty string and makes the parse throw. Missing booleans read as false.
				org.w3c.dom.Element e = (org.w3c.dom.Element) child;
				int level = Integer.parseInt(e.getAttribute("Level"));
				setSelectedNumberFormat(level, Short.parseShort(e.getAttribute("NumberFormat")));
				setSelectedNumberStyle(level, Short.parseShort(e.getAttribute("NumberStyle")));
				setStartAt(level, Integer.parseInt(e.getAttribute("StartAt")));
				setUseTopLevel(level, Boolean.parseBoolean(e.getAttribute("UseTopLevel")));
				setUnderline(level, Boolean.parseBoolean(e.getAttribute("Underline")));
				if (e.hasAttribute("Font")) {
					String[] f = e.getAttribute("Font").split(",");
					setFont(level, new Font(f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2])));
				}
				if (e.hasAttribute("FontColor"))
					setFontColor(level, new Color(Integer.parseInt(e.getAttribute("FontColor")), true));
				continue;
			}
			// Children whose names do not start with TOC_, such as those of the inherited cell,
			// are skipped here and left for super.readXML.
			if (!name.startsWith("TOC_"))
				continue;
			String text = LoadXMLReportHelper.readText(child).trim();
			if (name.equalsIgnoreCase("TOC_ENABLED"))
				enabled = Boolean.parseBoolean(text);
			else if (name.equalsIgnoreCase("TOC_USEGROUPS"))
				useGroups = Boolean.parseBoolean(text);
			else if (name.equalsIgnoreCase("TOC_SHOWNUMBERING"))
				showNumbering = Boolean.parseBoolean(text);
			else if (name.equalsIgnoreCase("TOC_NUMBERINGSTYLE"))
				numberingStyle = Short.parseShort(text);
			else if (name.equalsIgnoreCase("TOC_INDENT"))
				indent = Short.parseShort(text);
			else if (name.equalsIgnoreCase("TOC_SHOWPAGENUMBER"))
				showPageNumber = Boolean.parseBoolean(text);
			else if (name.equalsIgnoreCase("TOC_SHOWSPACER"))
				showSpacer = Boolean.parseBoolean(text);
			else if (name.equalsIgnoreCase("TOC_SPACERSTYLE"))
				spacerStyle = Short.parseShort(text);
			else if (name.equalsIgnoreCase("TOC_LAYOUT"))
				layout = Short.parseShort(text);
		}
		// Reads the inherited cell data from the children of the same node.
		super.readXML(node, version);
	}

	public static TableOfContents createTableOfContents(Node node, int version) throws Exception {
		// Checks the element name before creating anything, and compares it without regard to
		// case.
		if (!node.getNodeName().equalsIgnoreCase(XMLTAG))
			throw new Exception("'" + XMLTAG + "' element expected, but found '" + node.getNodeName() + "' element.");
		TableOfContents toc = new TableOfContents();
		toc.readXML(node, version);
		return toc;
	}
}
