package sellerio.reportdesigner.report.excel;

/**
 * A cell that is added to merged Excel rows: the cell, the height of the merged rows at which it
 * starts, and whether it lies beyond the rows of its table.
 */
public class AddableCell {

    /**
     * Fixed at construction; startY and outOfBounds keep Java's defaults, 0.0 and false, until
     * set.
     */
    private final Cell cell;
    private double startY;
    private boolean outOfBounds;

    public AddableCell(final Cell cell) {
        this.cell = cell;
    }

    public Cell getCell() {
        return this.cell;
    }

    public double getStartY() {
        return this.startY;
    }

    public void setStartY(final double startY) {
        this.startY = startY;
    }

    public boolean isOutOfBounds() {
        return this.outOfBounds;
    }

    public void setOutOfBounds(final boolean outOfBounds) {
        this.outOfBounds = outOfBounds;
    }
}
