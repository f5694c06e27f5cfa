package sellerio.reportdesigner.ReportElements;

/**
 * An entry of a table of contents: a group of the report (when the table of contents uses groups)
 * or a cell with a bookmark, with the page and the height on it where the entry is drawn.
 */
public class Bookmark {

	private String title;
	private String key;
	private int level;
	private int[] numbers;
	/**
	 * Pages and sections count from 1; a new bookmark points at page 1 of section 1 until
	 * setPageNumber runs.
	 */
	private int pageNumber = 1;
	/**
	 * There is no setter, so the section stays 1 for every bookmark.
	 */
	private int section = 1;
	private double yPos;

	/**
	 * @param title the text shown in the table of contents
	 * @param key the entry's anchor: its path in the group tree, or its title
	 * @param level 0 for the top groups, 1 for their sub-groups, ...
	 * @param numbers the entry's position among its siblings at each level, from 0
	 */
	public Bookmark(String title, String key, int level, int[] numbers) {
		this.title = title;
		this.key = key;
		this.level = level;
		// numbers is kept, not copied, and getNumbers returns that same array.
		this.numbers = numbers;
	}

	public String getTitle() {
		return title;
	}

	public String getKey() {
		return key;
	}

	public int getLevel() {
		return level;
	}

	/** The position among its siblings at each level up to its own, counted from 0. */
	public int[] getNumbers() {
		return numbers;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	/** The report section that the page number counts in. */
	public int getSection() {
		return section;
	}

	public double getYPos() {
		return yPos;
	}

	public void setYPos(double yPos) {
		this.yPos = yPos;
	}

	/**
	 * Returns the title, so Swing lists and trees that hold bookmarks show it.
	 */
	@Override
	public String toString() {
		return title;
	}
}
