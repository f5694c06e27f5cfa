/*
 * Holds a page size, a pagination mode and a paginator position, all null until set, and lets both
 * enum values be read and written as their constant names.
 */
package sellerio.reportdesigner.report;

public class PaginationSettings {
    
    public static enum PaginationMode {
        DISABLED, PAGINATION, SCROLLING, AUTOPAGE
    }
    
    public static enum PaginationPosition {
        TOP, BOTTOM, BOTH
    }
    
    /**
     * Boxed, so it stays null when no size has been set.
     */
    private Integer size;
    private PaginationMode paginationMode;
    private PaginationPosition paginatorPosition;
    
    public Integer getSize() {
        return size;
    }
    public void setSize(Integer size) {
        this.size = size;
    }
    public PaginationMode getPaginationMode() {
        return paginationMode;
    }
    public void setPaginationMode(PaginationMode paginationMode) {
        this.paginationMode = paginationMode;
    }
    public PaginationPosition getPaginatorPosition() {
        return paginatorPosition;
    }
    public void setPaginatorPosition(PaginationPosition paginatorPosition) {
        this.paginatorPosition = paginatorPosition;
    }
    
    /**
     * Returns the constant name, such as SCROLLING, or null when no mode is set, so the value
     * round-trips through setPaginationModeStr.
     */
    public String getPaginationModeStr() {
        return paginationMode == null ? null : paginationMode.name();
    }
    
    /**
     * Enum.valueOf needs the exact, case-sensitive constant name such as "AUTOPAGE"; null throws
     * NullPointerException and an unknown name throws IllegalArgumentException.
     */
    public void setPaginationModeStr(String paginationMode) {
        setPaginationMode(PaginationMode.valueOf(paginationMode));
    }
    
    public String getPaginatorPositionStr() {
        return paginatorPosition == null ? null : paginatorPosition.name();
    }
    
    /**
     * Same rules as setPaginationModeStr: "BOTH" sets BOTH, while "both" throws
     * IllegalArgumentException.
     */
    public void setPaginatorPositionStr(String paginatorPosition) {
        setPaginatorPosition(PaginationPosition.valueOf(paginatorPosition));
    }
}
