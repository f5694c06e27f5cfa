/*
 * Extends Report, building on an existing Report through the superclass constructor, and records
 * the page and section last browsed; the section is set only at construction.
 */
package sellerio.reportdesigner.report;

public class PaginatedReport extends Report {
    public PaginatedReport(Report report, int lastBrowsePage, int lastBrowseSection) {
        super(report);
        this.lastBrowsePage = lastBrowsePage;
        this.lastBrowseSection = lastBrowseSection;
    }

    public void setLastBrowsePage(int last) {
        this.lastBrowsePage = last;
    }

    /**
     * Writes the same field as setLastBrowsePage, so either setter changes what getLastBrowsePage
     * returns.
     */
    public void setLastPage(int lastPage) {
        this.lastBrowsePage = lastPage;
    }

    public int getLastBrowsePage() {
        return this.lastBrowsePage;
    }

    public int getLastBrowseSection() {
        return this.lastBrowseSection;
    }

    private int lastBrowseSection;
    private int lastBrowsePage;
}
