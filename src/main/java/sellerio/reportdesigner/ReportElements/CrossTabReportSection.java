/*
 * Copies and lays out the cells of a cross-tab report section, both when a template section is
 * applied and when new columns are inserted. The copy methods take section settings and matching
 * cells from a source section, collect extra cells tied to the inserted columns, style them from
 * templates, and in fixed-field mode run the same copy again for each sub-section. In fixed-field
 * mode, calcRBColumnHeaderWidth sizes row-break headers from the column layout, and
 * repositionCells and its helpers then place the cells row by row. The remaining public methods
 * restyle a fixed-field section from another one or take over its cells.
 */
package sellerio.reportdesigner.ReportElements;

import java.util.Vector;

import sellerio.reportdesigner.util.internal.FormatUtil;

/**
 * Cross-tab variant of ReportSection; the sub-sections built by its copy are
 * CrossTabReportSections too.
 */
public class CrossTabReportSection extends ReportSection {

    public CrossTabReportSection() {
    }

    public CrossTabReportSection(ReportTableElement reporttableelement) {
        super(reporttableelement);
    }

    /**
     * Applies a template section without inserting columns. A columnOffset of 0 and a
     * separatingIndex of -1 keep the column-insertion step of the private copy from running, so
     * only settings, matching cells and sub-sections are taken over. The subreport cells and the
     * sub-section list are captured first, because the copy replaces sectionList, and are handed
     * to copyTemplates afterwards.
     */
    public void copyTemplate(ReportSection reportSection, boolean copyEmptySection, boolean applyScript, Vector columns,
                             int[] fieldsCount, boolean isCrossTabSummaryColToL, boolean isAddCrossTabSubTotalColumn) {
        Vector<ReportCell> oldsubreports = getOldSubReports();
        Vector<ReportSection> oldSectionList = sectionList;
        copy(reportSection, 0, -1, columns, null, true, copyEmptySection, false, applyScript, false, fieldsCount,
                isCrossTabSummaryColToL, isAddCrossTabSubTotalColumn, null, null);
        copyTemplates(oldsubreports, oldSectionList);
    }

    /**
     * Entry point for copying with optional column insertion. It starts the private copy with no
     * pre-collected extra cells, so the extra cells are searched in this section's own data.
     */
    public void copy(ReportSection reportSection, int columnOffset, int separatingIndex, Vector columns,
                     ReportCell[] globalFormatTemplates, boolean isApplyTemplateOp, boolean copyEmptySection,
                     boolean copyGuideLine, boolean applyScript, boolean keepElt, int[] fieldsCount,
                     boolean isCrossTabSubTotalColumnPositionLeft, boolean isAddCrossTabSubTotalColumn,
                     ReportSection parentHeader, Vector newColumns) {
        // When this section is still empty and the source is a fixed-field cross-tab header, this
        // section is first seeded with a copy of the parent header's cells, so the later search
        // for extra cells has those cells to work from.
        if (parentHeader != null && getData().length == 0 && reportSection.isCrossTabFixedFieldHeader()) {
            setData(ReportTable.cloneNewData(parentHeader.getData()));
        }
        copy(null, reportSection, columnOffset, separatingIndex, columns, globalFormatTemplates, isApplyTemplateOp,
                copyEmptySection, copyGuideLine, applyScript, keepElt, fieldsCount,
                isCrossTabSubTotalColumnPositionLeft, isAddCrossTabSubTotalColumn, newColumns);
    }

    /**
     * Does the actual copy from reportSection into this section. orgNewCells, when not null, are
     * the extra cells to insert, and they replace the search in this section's data; the
     * fixed-field recursion into sub-sections passes them down. Column work only happens when
     * columns is given. With a columnOffset of 0 or a negative separatingIndex, only the settings,
     * cells and sub-sections are copied.
     */
    private void copy(ReportCell[] orgNewCells, ReportSection reportSection, int columnOffset, int separatingIndex,
                      Vector columns, ReportCell[] globalFormatTemplates, boolean isApplyTemplateOp,
                      boolean copyEmptySection, boolean copyGuideLine, boolean applyScript, boolean keepElt,
                      int[] fieldsCount, boolean isCrossTabSubTotalColumnPositionLeft,
                      boolean isAddCrossTabSubTotalColumn, Vector newColumns) {
        // Section-level settings are taken from the source before any cell work.
        superCopy(reportSection);
        setRepeatOnEveryPage(reportSection.isRepeatOnEveryPage());
        setResetPageNumber(reportSection.isResetPageNumber());
        setNewExcelSheet(reportSection.isNewExcelSheet());
        isModified = reportSection.isModified;
        setSectionStyle(reportSection.getSectionStyle());
        ReportSection temp = null;
        boolean isCrossTabFixedField = false;
        // Defaults to 1, so a section without column-break columns counts as having one break
        // value.
        int columnBreakValueCount = 1;
        ReportSection cloneSection = null;
        if (columns != null) {
            // Fixed-field layouts read the break value count from the first row of columns only;
            // other layouts count over all columns.
            isCrossTabFixedField = isCrossTabFixedField(columns);
            if (isCrossTabFixedField) {
                Vector<ReportElement> firstRowOfColumns = getFirstRowOfColumns(columns);
                columnBreakValueCount = getColBreakValueCount(firstRowOfColumns);
                // This section's current cells are snapshotted when it holds fixed-field cells and
                // the source has none. Fixed-field sub-sections further down can get these cells
                // back instead of the source's.
                if (containsFixedFieldCrossTabElement(this) && !containsFixedFieldCrossTabElement(reportSection)) {
                    cloneSection = new ReportSection();
                    cloneSection.setDataForDeepCopy(getData());
                }
            } else {
                columnBreakValueCount = getColBreakValueCount(columns);
            }
        }
        // Column-insertion step. It runs only when columns were inserted at separatingIndex and
        // the source has cells to place them beside.
        if (columnOffset != 0 && separatingIndex >= 0 && columns != null && reportSection.getCellCount() > 0) {
            ReportCell[] newCells = null;
            temp = new CrossTabReportSection();
            // temp keeps a deep copy of the source's cells as they were before adjustColumnIndex
            // and addData change them. It is the style source for fixed-field cells and is written
            // back to the source at the end.
            temp.setDataForDeepCopy(reportSection.getData());
            if (isCrossTabFixedField) {
                // Fixed-field handling stays on only if the source actually had repeat cells, and
                // then the source loses them. Otherwise the mode is switched off for the rest of
                // this call, and this section drops its own repeat cells instead.
                ReportCell[] irCells = reportSection.getDataIgnoreRepeatCells();
                isCrossTabFixedField = reportSection.getData().length != irCells.length;
                if (isCrossTabFixedField) {
                    reportSection.setData(irCells);
                } else {
                    setData(getDataIgnoreRepeatCells());
                }
            }
            // Shifts the column references of the source's cells for the inserted columns. It
            // passes the size of newColumns when that is given, otherwise the size of columns.
            reportSection.adjustColumnIndex(columnOffset, separatingIndex, columns, globalFormatTemplates,
                    newColumns != null ? newColumns.size() : columns.size());
            if (orgNewCells == null) {
                // findExtraCrossTabCells never returns null, so from here on orgNewCells is set
                // whenever this step ran; that also decides the cloneSection check in the
                // sub-section loop.
                orgNewCells = findExtraCrossTabCells(columnOffset, separatingIndex, isCrossTabFixedField);
            }
            if (orgNewCells != null) {
                // Each insertion works on clones, so the same orgNewCells array can be passed down
                // to sub-sections and cloned again there.
                newCells = new ReportCell[orgNewCells.length];
                for (int i = 0; i < orgNewCells.length; i++) {
                    newCells[i] = ReportCell.clone(orgNewCells[i]);
                }
            }
            if (newCells != null) {
                ReportCell columnHeaderSettings = null;
                ReportCell stringFormulaSettings = null;
                ReportCell logicFormulaSettings = null;
                ReportCell numericFormulaSettings = null;
                ReportCell timeFormulaSettings = null;
                // Global templates are read by position: 0 string formula, 1 column header, 2
                // logic formula, 3 numeric formula, 4 time formula. A shorter array leaves the
                // missing ones null.
                if (globalFormatTemplates != null && globalFormatTemplates.length > 0) {
                    stringFormulaSettings = globalFormatTemplates[0];
                }
                if (globalFormatTemplates != null && globalFormatTemplates.length > 1) {
                    columnHeaderSettings = globalFormatTemplates[1];
                }
                if (globalFormatTemplates != null && globalFormatTemplates.length > 2) {
                    logicFormulaSettings = globalFormatTemplates[2];
                }
                if (globalFormatTemplates != null && globalFormatTemplates.length > 3) {
                    numericFormulaSettings = globalFormatTemplates[3];
                }
                if (globalFormatTemplates != null && globalFormatTemplates.length > 4) {
                    timeFormulaSettings = globalFormatTemplates[4];
                }
                // Left edge for the inserted cells: the right edge of the column just before
                // separatingIndex, or 0 when there is no such column. Example: that column at x
                // 100 with width 50 gives 150.
                double supposeXPos = 0.0;
                if (separatingIndex - 1 >= 0 && separatingIndex - 1 < columns.size()) {
                    supposeXPos = ((ReportColumn) columns.elementAt(separatingIndex - 1)).getX()
                            + ((ReportColumn) columns.elementAt(separatingIndex - 1)).getWidth();
                }
                for (ReportCell newCell : newCells) {
                    if (newCell != null) {
                        // x and visibility are saved here and put back after the templates are
                        // applied.
                        double x = newCell.getX();
                        boolean isVisible = newCell.isVisible();
                        // Fixed-field cells take their style from the first cell in the
                        // pre-insertion copy of the source with the same kind and the same break
                        // level or value index. Other cells fall back to that copy's last cell
                        // unless it is a line. The saved x is restored in every case.
                        if (isCrossTabFixedField) {
                            if (newCell instanceof CBColumnHeader) {
                                ((CBColumnHeader) newCell).applyTemplate(temp.getFirstCBColumnHeader(((CBColumnHeader) newCell).getColBreakValueIndex()), true);
                            } else if (newCell instanceof RBColumnHeader) {
                                ReportCell tmpCell = temp.getFirstRBColumnHeader(((RBColumnHeader) newCell).getColBreakLevel());
                                if (tmpCell != null) {
                                    // A row-break template gets the typed applyTemplate overload;
                                    // any other kind of cell found uses the general one.
                                    if (tmpCell instanceof RBColumnHeader) {
                                        ((RBColumnHeader) newCell).applyTemplate((RBColumnHeader) tmpCell, true);
                                    } else {
                                        newCell.applyTemplate(tmpCell, true);
                                    }
                                }
                            } else if (newCell instanceof CBAggrColHeader) {
                                ReportCell tmpCell = temp.getFirstCBAggrColHeader(((CBAggrColHeader) newCell).getColBreakLevel(),
                                        ((CBAggrColHeader) newCell).getColBreakValueIndex());
                                if (tmpCell instanceof CBAggrColHeader) {
                                    ((CBAggrColHeader) newCell).applyTemplate((CBAggrColHeader) tmpCell, true);
                                } else {
                                    newCell.applyTemplate(tmpCell, true);
                                }
                            } else if (newCell instanceof CBColumnFooter) {
                                newCell.applyTemplate(temp.getFirstCBColumnFooter(((CBColumnFooter) newCell).getColBreakValueIndex()), true);
                                newCell.setX(x);
                            } else if (newCell instanceof CBAggrColFooter) {
                                newCell.applyTemplate(temp.getFirstCBAggrColFooter(((CBAggrColFooter) newCell).getColBreakLevel(),
                                        ((CBAggrColFooter) newCell).getColBreakValueIndex()), true);
                            } else if (temp.getCellCount() > 0 && temp.getData(temp.getCellCount() - 1) != null
                                    && !(temp.getData(temp.getCellCount() - 1) instanceof ReportLine)) {
                                newCell.applyTemplate(temp.getData(temp.getCellCount() - 1), true);
                            }
                            newCell.setX(x);
                        } else {
                            // An inserted cell whose ID already exists among the source's cells is
                            // given a new ID through setID against those cells before it is added.
                            if (idExists(newCell.getID(), reportSection.getData())) {
                                newCell.setID(getID(), reportSection.getData());
                            }
                            // The source's last non-line cell is the base style; a matching global
                            // template below then overrides it.
                            if (reportSection.getCellCount() > 0 && reportSection.getData(reportSection.getCellCount() - 1) != null
                                    && !(reportSection.getData(reportSection.getCellCount() - 1) instanceof ReportLine)) {
                                newCell.applyTemplate(reportSection.getData(reportSection.getCellCount() - 1), true);
                            }
                            // The first global template whose kind fits wins: column headers use
                            // the header template, and other cells use the first formula template
                            // whose data format FormatUtil accepts. x still holds the column
                            // offset set by findExtraCrossTabCells, so it becomes offset times
                            // template width plus supposeXPos. Example: offset 2, width 80 and
                            // supposeXPos 150 give x 310.
                            if (newCell instanceof ColumnHeader && columnHeaderSettings != null) {
                                newCell.applyTemplate(columnHeaderSettings, true);
                                x = x * columnHeaderSettings.getWidth() + supposeXPos;
                            } else if (stringFormulaSettings != null && FormatUtil.isFormatAppliabled(newCell.getDataFormat(), stringFormulaSettings.getDataFormat())) {
                                newCell.applyTemplate(stringFormulaSettings, true);
                                x = x * stringFormulaSettings.getWidth() + supposeXPos;
                            } else if (logicFormulaSettings != null && FormatUtil.isFormatAppliabled(newCell.getDataFormat(), logicFormulaSettings.getDataFormat())) {
                                newCell.applyTemplate(logicFormulaSettings, true);
                                x = x * logicFormulaSettings.getWidth() + supposeXPos;
                            } else if (numericFormulaSettings != null && FormatUtil.isFormatAppliabled(newCell.getDataFormat(), numericFormulaSettings.getDataFormat())) {
                                newCell.applyTemplate(numericFormulaSettings, true);
                                x = x * numericFormulaSettings.getWidth() + supposeXPos;
                            } else if (timeFormulaSettings != null && FormatUtil.isFormatAppliabled(newCell.getDataFormat(), timeFormulaSettings.getDataFormat())) {
                                newCell.applyTemplate(timeFormulaSettings, true);
                                x = x * timeFormulaSettings.getWidth() + supposeXPos;
                            }
                            newCell.setX(x);
                        }
                        newCell.setVisible(isVisible);
                        // The new cell goes into the source, and the cell-copy step below then
                        // carries it into this section.
                        reportSection.addData(newCell);
                    }
                }
            }
            // Fixed-field sizing: row-break headers get their widths from the column layout, and
            // column-break headers that fall under zero-width row-break headers are hidden.
            if (isCrossTabFixedField) {
                int[] rowBkIdx;
                // One extra slot is needed when there are several break values, because row-break
                // headers can then sit one level below the last field level.
                if (columnBreakValueCount > 1) {
                    rowBkIdx = new int[fieldsCount.length + 1];
                } else {
                    rowBkIdx = new int[fieldsCount.length];
                }
                for (int i = 0; i < rowBkIdx.length; i++) {
                    rowBkIdx[i] = 0;
                }
                // Headers are processed left to right, so rowBkIdx[level] counts the headers of
                // each level seen so far and tells calcRBColumnHeaderWidth which span to measure.
                ReportElement[] newCellsX = ReportElement.sortElement(newCells, SORT_X, true);
                boolean rbColumnHeaderWidthEqualsToZero = false;
                int rbZeroWidthCt = 0;
                for (int i = 0; i < newCellsX.length; i++) {
                    if (newCellsX[i] instanceof RBColumnHeader) {
                        int rowBkLevel = ((RBColumnHeader) newCellsX[i]).getColBreakLevel();
                        calcRBColumnHeaderWidth((RBColumnHeader) newCellsX[i], newColumns, fieldsCount,
                                isCrossTabSubTotalColumnPositionLeft, isAddCrossTabSubTotalColumn, rowBkIdx[rowBkLevel]);
                        rowBkIdx[rowBkLevel]++;
                        // calcRBColumnHeaderWidth leaves the width at 0 when it finds no visible
                        // columns for the header, for example a last-level header with a single
                        // break value.
                        rbColumnHeaderWidthEqualsToZero = newCellsX[i].getWidth() == 0.0 ? true : false;
                        rbZeroWidthCt += rbColumnHeaderWidthEqualsToZero ? 1 : 0;
                    }
                }
                // Each zero-width row-break header accounts for one column-break header per break
                // value. Example: 2 break values and 3 zero-width headers hide the first 6
                // column-break headers by x position, plus any column-break footers met before
                // that count is reached.
                int totalCBHeader = columnBreakValueCount * rbZeroWidthCt;
                int cnt = 0;
                for (ReportElement element : newCellsX) {
                    if (element instanceof CBColumnHeader) {
                        if (cnt < totalCBHeader) {
                            element.setVisible(false);
                        }
                        cnt++;
                    } else if (cnt < totalCBHeader && element instanceof CBColumnFooter) {
                        element.setVisible(false);
                    }
                }
            }
        }
        // Cells are copied unless this is a template operation on an empty source and empty
        // sections are not to be copied.
        if (!isApplyTemplateOp || copyEmptySection || reportSection.getData() != null && reportSection.getData().length > 0) {
            // For a line-only source with keepElt set, the source's cells are added to the ones
            // already here instead of replacing them.
            if (reportSection.isLineOnly() && keepElt && reportSection.getData() != null && reportSection.getData().length > 0) {
                for (ReportCell cell : reportSection.cells) {
                    addData(cell);
                }
            } else {
                ReportCell[] newCells = reportSection.getData();
                for (int j = 0; j < newCells.length; j++) {
                    ReportCell newCell = newCells[j];
                    // A source cell that matches this section's cell at the same index by both ID
                    // and class is replaced by that existing cell object, restyled from the source
                    // cell, so the object itself stays in place. Unmatched source cells are taken
                    // as they are.
                    if (j < cells.length && cells[j].getID().equals(newCell.getID())
                            && cells[j].getClass().equals(newCell.getClass())) {
                        newCells[j] = cells[j];
                        newCells[j].applyTemplate(newCell);
                        if (newCells[j] instanceof ColumnHeader) {
                            ((ColumnHeader) newCells[j]).isFormula = ((ColumnHeader) newCell).isFormula;
                            newCells[j].setText(newCell.getText());
                            // Column headers keep their hidden state: if copyTemplate makes a
                            // hidden header visible, it is hidden again.
                            boolean visible = newCells[j].isVisible();
                            newCells[j].copyTemplate(newCell);
                            if (!visible && newCells[j].isVisible()) {
                                newCells[j].setVisible(false);
                            }
                        } else if (newCells[j] instanceof RBColumnHeader) {
                            ((RBColumnHeader) newCells[j]).isFormula = ((RBColumnHeader) newCell).isFormula;
                            newCells[j].setScriptObj(newCell.getScriptObj());
                            newCells[j].setScriptName(newCell.getScriptName());
                            newCells[j].setScript(newCell.getScript());
                        } else {
                            newCells[j].setText(newCell.getText());
                            newCells[j].copyTemplate(newCell);
                        }
                    }
                }
                // This section now holds the merged array built on the source's cell array.
                setData(newCells);
                // Template operations clear each cell's security map, and also clear the scripts
                // unless applyScript is set.
                if (isApplyTemplateOp) {
                    for (int i = 0; i < cells.length; i++) {
                        cells[i].securityMap = null;
                        if (!applyScript) {
                            cells[i].setScriptName(null);
                            cells[i].setScriptObj(null);
                            cells[i].setScript(null);
                        }
                    }
                }
            }
        }
        // Sub-sections are rebuilt from the source's sub-sections in their order, and the new list
        // replaces sectionList at the end.
        Vector<ReportSection> newSectionList = new Vector<ReportSection>();
        for (int i = 0; i < reportSection.sectionList.size(); i++) {
            ReportSection subSection = reportSection.sectionList.elementAt(i);
            CrossTabReportSection _subSection = new CrossTabReportSection();
            _subSection.copy(subSection);
            // Same keep rule as for cells. A sub-section that is dropped is replaced by this
            // section's existing sub-section at the same index, if there is one.
            if (!isApplyTemplateOp || copyEmptySection || _subSection.getData() != null && _subSection.getData().length > 0) {
                newSectionList.addElement(_subSection);
                _subSection.parentSection = this;
                if (isApplyTemplateOp && !applyScript) {
                    for (int j = 0; j < _subSection.getCellCount(); j++) {
                        _subSection.getData(j).setScriptName(null);
                        _subSection.getData(j).setScriptObj(null);
                        _subSection.getData(j).setScript(null);
                    }
                }
            } else {
                if (sectionList.size() > i) {
                    newSectionList.addElement(sectionList.elementAt(i));
                }
            }
            // Guide lines are stripped from the new copy even when it was not kept in the list.
            if (!copyGuideLine) {
                _subSection.setData(_subSection.getDataNoGuideLine());
            }
            // In fixed-field mode each new sub-section is copied again through this method, so the
            // inserted columns reach it too; orgSection is a snapshot of its cells that serves as
            // the source.
            if (isCrossTabFixedField) {
                ReportSection orgSection = new ReportSection();
                orgSection.copy(_subSection);
                orgSection.setDataForDeepCopy(_subSection.getData());
                // A fixed-field sub-section gets this section's snapshot cells from cloneSection
                // only when this call did no column insertion, so orgNewCells is still null.
                if (orgNewCells == null && cloneSection != null && containsFixedFieldCrossTabElement(_subSection)) {
                    _subSection.setData(cloneSection.getData());
                }
                // Sub-sections whose ID ends in _FTR or _HDR followed by their index are left out
                // of this recursion.
                if (!orgSection.getID().endsWith("_FTR" + i) && !orgSection.getID().endsWith("_HDR" + i)) {
                    _subSection.copy(orgNewCells, orgSection, columnOffset, separatingIndex, columns,
                            globalFormatTemplates, isApplyTemplateOp, copyEmptySection, copyGuideLine, applyScript,
                            keepElt, fieldsCount, isCrossTabSubTotalColumnPositionLeft, isAddCrossTabSubTotalColumn,
                            newColumns);
                }
            }
        }
        sectionList = newSectionList;
        // The source gets back the cells saved before insertion, which undoes adjustColumnIndex
        // and the cells added to it.
        if (temp != null) {
            reportSection.setData(temp.getData());
        }
        if (!copyGuideLine) {
            setData(getDataNoGuideLine());
        }
        // Final fixed-field pass: lays out this section's rows against the source's rows.
        if (isCrossTabFixedField) {
            repositionCells(reportSection, this, columns, fieldsCount, false, isCrossTabSubTotalColumnPositionLeft,
                    isAddCrossTabSubTotalColumn);
        }
    }

    /**
     * True when the section has a column-break header or footer or a row-break header. Aggregate
     * headers and footers are not counted, unlike in isCrossTabFixedFieldSection.
     */
    private boolean containsFixedFieldCrossTabElement(ReportSection sec) {
        for (int i = 0; i < sec.getCellCount(); i++) {
            if (sec.getData(i) instanceof CBColumnHeader || sec.getData(i) instanceof CBColumnFooter
                    || sec.getData(i) instanceof RBColumnHeader) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the cells of this section that belong to the inserted columns. It scans from the
     * last cell to the first, so the result is in reverse order. In fixed-field mode every
     * column-break and row-break cell is taken, whatever its formula. Otherwise a cell is taken
     * when its formula, or its formula name when there is no formula, contains col(n) with n in
     * [separatingIndex, separatingIndex + columnOffSet).
     */
    private ReportCell[] findExtraCrossTabCells(int columnOffSet, int separatingIndex, boolean isCrossTabFixedField) {
        ReportCell[] cs = getData();
        if (isCrossTabFixedField) {
            if (cs == null) {
                return new ReportCell[0];
            }
        } else {
            // Nothing is collected without cells or, outside fixed-field mode, when no columns
            // were inserted.
            if (cs == null || columnOffSet <= 0) {
                return new ReportCell[0];
            }
        }
        Vector newCells = new Vector<ReportCell>();
        for (int i = cs.length - 1; i >= 0; i--) {
            if (isCrossTabFixedField && (cs[i] instanceof CBAggrColHeader || cs[i] instanceof CBColumnHeader
                    || cs[i] instanceof RBColumnHeader || cs[i] instanceof CBAggrColFooter
                    || cs[i] instanceof CBColumnFooter)) {
                newCells.addElement(cs[i]);
            }
            String formula = cs[i].getFormula();
            if (formula == null) {
                formula = cs[i].getFormulaName();
            }
            if (formula != null) {
                try {
                    // The col( search ignores case. The text up to the next ) is parsed as a
                    // number, and any failure, such as a missing bracket or a non-number, just
                    // skips the cell.
                    int colindex = formula.toLowerCase().indexOf("col(");
                    if (colindex > -1) {
                        int endindex = formula.indexOf(")", colindex);
                        String indexstring = formula.substring(colindex + 4, endindex);
                        int oldindex = Integer.parseInt(indexstring.trim());
                        if (oldindex >= separatingIndex && oldindex < separatingIndex + columnOffSet
                                && !isCrossTabFixedField) {
                            newCells.addElement(cs[i]);
                            // x is set on the section's own cell to the column's offset from
                            // separatingIndex, and copy later turns that offset into a position.
                            // Example: separatingIndex 3, columnOffSet 2 and col(4) give x 1.
                            cs[i].setX(oldindex - separatingIndex);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        cs = new ReportCell[newCells.size()];
        for (int i = 0; i < cs.length; i++) {
            cs[i] = (ReportCell) newCells.elementAt(i);
        }
        return cs;
    }

    /**
     * Starts the row-by-row layout from the bottom rows of both sections. Rows come from
     * getTextCellForHTML, and columns are reduced to their first row. Nothing happens if either
     * section has no rows.
     */
    public static void repositionCells(ReportSection orgSec, ReportSection sec, Vector cols, int[] fieldsCount,
                                       boolean repositionNestLevelOnly, boolean isCTSummaryColumnToL,
                                       boolean isAddCrossTabSubTotalColumn) {
        Vector orgCellRows = orgSec.getTextCellForHTML();
        Vector cellRows = sec.getTextCellForHTML(true);
        Vector columns = getFirstRowOfColumns(cols);
        if (orgCellRows.size() == 0 || cellRows.size() == 0) {
            return;
        }
        int orgCellRowsID = orgCellRows.size() - 1;
        int cellRowsID = cellRows.size() - 1;
        repositionCells(orgSec, sec, columns, fieldsCount, repositionNestLevelOnly, isCTSummaryColumnToL,
                isAddCrossTabSubTotalColumn, orgCellRows, cellRows, orgCellRowsID, cellRowsID);
    }

    /**
     * Lays out one row pair and then the rows above it. The target row is reordered: cells before
     * the original row's first column-break cell keep their places, then come the target's
     * column-break cells, then its other cells. Unless only nesting levels are repositioned, the
     * column-break row is placed and the method recurses one row up while rows remain. The rows
     * above are then realigned from their first row-break header, but only when this row had no
     * column-break footer.
     */
    public static void repositionCells(ReportSection orgSec, ReportSection sec, Vector columns, int[] fieldsCount,
                                       boolean repositionNestLevelOnly, boolean isCTSummaryColumnToL,
                                       boolean isAddCrossTabSubTotalColumn, Vector orgCellRows, Vector cellRows, int orgCellRowsID,
                                       int cellRowsID) {
        ReportCell[] oCells = (ReportCell[]) orgCellRows.elementAt(orgCellRowsID);
        ReportCell[] rCells = (ReportCell[]) cellRows.elementAt(cellRowsID);
        int k;
        for (k = 0; k < oCells.length; k++) {
            if (oCells[k] instanceof CBAggrColHeader || oCells[k] instanceof CBAggrColFooter
                    || oCells[k] instanceof CBColumnHeader || oCells[k] instanceof CBColumnFooter) {
                break;
            }
        }
        // Original rows without column-break cells are left as they are.
        if (k >= oCells.length) {
            return;
        }
        ReportCell[] newrCells = new ReportCell[rCells.length];
        for (int j = 0; j < k; j++) {
            newrCells[j] = rCells[j];
        }
        Vector<ReportCell> regCells = new Vector<ReportCell>();
        int idx = k;
        boolean isFooterElt = false;
        // isFooterElt records whether any moved column-break cell is a footer.
        for (int j = k; j < rCells.length; j++) {
            if ((rCells[j] instanceof CBAggrColHeader) || (rCells[j] instanceof CBAggrColFooter)
                    || (rCells[j] instanceof CBColumnHeader) || (rCells[j] instanceof CBColumnFooter)) {
                newrCells[idx] = rCells[j];
                if (rCells[j] instanceof CBAggrColFooter || rCells[j] instanceof CBColumnFooter) {
                    isFooterElt = true;
                }
                idx++;
            } else {
                regCells.addElement(rCells[j]);
            }
        }
        for (int j = 0; j < regCells.size(); j++) {
            newrCells[idx] = regCells.elementAt(j);
            idx++;
        }
        if (!repositionNestLevelOnly) {
            // The returned array is not needed, because the positions are set on the shared cell
            // objects.
            repositionColBreakRow(oCells, newrCells, k);
            if (cellRowsID >= 1) {
                repositionCells(orgSec, sec, columns, fieldsCount, repositionNestLevelOnly, isCTSummaryColumnToL,
                        isAddCrossTabSubTotalColumn, orgCellRows, cellRows, orgCellRowsID - 1, cellRowsID - 1);
            }
        }
        if (!isFooterElt) {
            for (int i = cellRowsID - 1; i >= 0; i--) {
                rCells = (ReportCell[]) cellRows.elementAt(i);
                for (int g = 0; g < rCells.length; g++) {
                    if (rCells[g] instanceof RBColumnHeader) {
                        repositionRowBreakRow(rCells, g, columns, fieldsCount, isCTSummaryColumnToL,
                                isAddCrossTabSubTotalColumn);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Finds the left edge of the break area, which is the x of the leftmost column-break or
     * aggregate column, and lays out the row-break labels of the header's level from there.
     */
    private static void repositionRowBreakRow(ReportCell[] rCells, int g, Vector columns, int[] fieldsCount,
                                              boolean isCTSummaryColumnToL, boolean isAddCrossTabSubTotalColumn) {
        int rowBKLevel = ((RBColumnHeader) rCells[g]).getColBreakLevel();
        double startX = 0;
        if (columns == null) {
            return;
        }
        // Columns are copied to an array and sorted by x, so the first break or aggregate column
        // found is the leftmost.
        ReportElement[] cols = new ReportElement[columns.size()];
        for (int j = 0; j < columns.size(); j++) {
            cols[j] = (ReportElement) columns.elementAt(j);
        }
        cols = ReportElement.sortElement(cols, SORT_X, true);
        for (ReportElement col : cols) {
            if ((col instanceof ColumnBreakColumn) || (col instanceof CBAggrColumn)) {
                startX = ((ReportColumn) col).getX();
                break;
            }
        }
        setRowBreakLabelX(0, rowBKLevel, g, startX, rCells, cols, fieldsCount, isCTSummaryColumnToL,
                isAddCrossTabSubTotalColumn);
    }

    /**
     * Recursive layout of row-break labels. It returns {startX, g}, the next free x and the next
     * cell index, so the caller continues after the cells this level placed. Aggregate columns for
     * level L are looked up at aggregate level fieldsCount.length - 1 - L, one per break value;
     * level 0 has none. Subtotal widths are added to a group's first label when subtotals sit on
     * the left and to the last label placed when they sit on the right.
     */
    private static double[] setRowBreakLabelX(int level, int rowBKLevel, int g, double startX, ReportCell[] rCells,
                                              ReportElement[] columns, int[] fieldsCount,
                                              boolean isCrossTabSubTotalColumnPositionLeft,
                                              boolean isAddCrossTabSubTotalColumn) {
        if (fieldsCount == null) {
            return null;
        }
        ReportCell prevCell = null;
        CBAggrColumn[] aggrCol = null;
        if (level != 0) {
            aggrCol = getCBAggrColumns(columns, level, fieldsCount.length);
        }
        RBColumnHeader lastRBColumnHeaderCell = null;
        // The last row-break header marks where trailing non-header cells of the row are placed.
        for (ReportCell rCell : rCells) {
            if (rCell instanceof RBColumnHeader) {
                lastRBColumnHeaderCell = (RBColumnHeader) rCell;
            }
        }
        // Walks the fields at this nesting level. At the target rowBKLevel the labels are placed
        // left to right; at shallower levels the method recurses and carries startX and g forward
        // through the returned pair.
        // The level one past the last field level holds one label under each label of the level
        // above it.
        int levelFieldsCount = level < fieldsCount.length ? fieldsCount[level] : 1;
        // Example: fieldsCount {2, 3} and target level 1 place 2 × 3 = 6 labels. With labels 50
        // wide starting at x 100, one group gets x 100, 150 and 200 and returns 250, plus the
        // widths of any right-side subtotals.
        for (int i = 0; i < levelFieldsCount; i++) {
            if (g < rCells.length) {
                // Left subtotals: the group's first label is widened by each aggregate column and
                // records each width as a breakdown cell.
                if (isAddCrossTabSubTotalColumn && isCrossTabSubTotalColumnPositionLeft && aggrCol != null && i == 0
                        && level != 0) {
                    for (CBAggrColumn element : aggrCol) {
                        rCells[g].setWidth(rCells[g].getWidth() + element.getWidth());
                        if (rCells[g] instanceof RBColumnHeader) {
                            ((RBColumnHeader) rCells[g]).addBreakDownCell(element.getWidth());
                        }
                    }
                }
                if (level == rowBKLevel) {
                    // A non-header cell in the label run is placed right after the last row-break
                    // header instead of taking a label slot, and startX does not advance for it.
                    if (!(rCells[g] instanceof RBColumnHeader) && lastRBColumnHeaderCell != null) {
                        rCells[g].setX(lastRBColumnHeaderCell.getX() + lastRBColumnHeaderCell.getWidth());
                    } else {
                        rCells[g].setX(startX);
                        prevCell = rCells[g];
                        startX += rCells[g].getWidth();
                    }
                    g++;
                    // Once g is past levelFieldsCount, a following non-header cell is also moved
                    // to just after the last row-break header.
                    if (g > levelFieldsCount && g < rCells.length && !(rCells[g] instanceof RBColumnHeader)
                            && lastRBColumnHeaderCell != null) {
                        rCells[g].setX(lastRBColumnHeaderCell.getX() + lastRBColumnHeaderCell.getWidth());
                    }
                } else {
                    // The deeper level places its labels and hands back the updated x and index.
                    // prevCell becomes the last cell it handled, so right-side subtotals widen
                    // that label.
                    double[] val = setRowBreakLabelX(level + 1, rowBKLevel, g, startX, rCells, columns, fieldsCount,
                            isCrossTabSubTotalColumnPositionLeft, isAddCrossTabSubTotalColumn);
                    startX = val[0];
                    g = (int) val[1];
                    prevCell = rCells[g - 1];
                }
            }
        }
        // Right subtotals: startX skips the aggregate columns, and the last label placed at this
        // level is widened to cover them.
        if (isAddCrossTabSubTotalColumn && !isCrossTabSubTotalColumnPositionLeft && aggrCol != null) {
            for (CBAggrColumn element : aggrCol) {
                startX += element.getWidth();
                if (prevCell != null) {
                    prevCell.setWidth(prevCell.getWidth() + element.getWidth());
                    if (prevCell instanceof RBColumnHeader) {
                        ((RBColumnHeader) prevCell).addBreakDownCell(element.getWidth());
                    }
                }
            }
        }
        double[] val = new double[2];
        val[0] = startX;
        val[1] = g;
        // A row that ends in a non-header cell has that cell moved to just after the last
        // row-break header.
        if (!(rCells[rCells.length - 1] instanceof RBColumnHeader)) {
            rCells[rCells.length - 1].setX(lastRBColumnHeaderCell.getX() + lastRBColumnHeaderCell.getWidth());
        }
        return val;
    }

    /**
     * Places the column-break cells of a row edge to edge and shifts the row's other cells by how
     * much wider the column-break run became. The first visible column-break cell starts at the x
     * of the original row's first column-break cell, and the loop stops at the first visible other
     * cell. Example: three new 40-wide cells against two original ones give an offset of 40, so a
     * cell originally at 300 moves to 340.
     */
    private static ReportCell[] repositionColBreakRow(ReportCell[] oCells, ReportCell[] rCells, int stIdx) {
        rCells = rearrangeColumnBreakHeaderFooterCells(oCells, rCells);
        double offset = 0.0D;
        ReportElement curCell = null;
        ReportElement prevCell = null;
        int i = 0;
        for (i = stIdx; i < rCells.length; i++) {
            curCell = rCells[i];
            if (curCell == null || !curCell.isVisible()) {
                continue;
            }
            if ((curCell instanceof CBAggrColHeader) || (curCell instanceof CBAggrColFooter)
                    || (curCell instanceof CBColumnHeader) || (curCell instanceof CBColumnFooter)) {
                if (prevCell != null) {
                    curCell.setX(prevCell.getX() + prevCell.getWidth());
                } else {
                    ReportCell tmpCell = getFirstCell(oCells);
                    if (tmpCell != null) {
                        curCell.setX(tmpCell.getX());
                    }
                }
                offset += curCell.getWidth();
                prevCell = curCell;
            } else {
                break;
            }
        }

        // Original cells are walked in step with the remaining target cells. Column-break widths
        // are taken off the offset, and each other visible original cell gives the x for the next
        // target cell.
        for (int j = stIdx; j < oCells.length; j++) {
            curCell = oCells[j];
            if (curCell == null || !curCell.isVisible()) {
                continue;
            }
            if ((curCell instanceof CBAggrColHeader) || (curCell instanceof CBAggrColFooter)
                    || (curCell instanceof CBColumnHeader) || (curCell instanceof CBColumnFooter)) {
                offset -= curCell.getWidth();
            } else {
                if (i < rCells.length) {
                    rCells[i].setX(curCell.getX() + offset);
                }
                i++;
            }
        }
        return rCells;
    }

    /**
     * Returns the first column-break header or footer of any kind, aggregate or not, or null if
     * there is none.
     */
    private static ReportCell getFirstCell(ReportCell[] oCells) {
        for (ReportCell oCell : oCells) {
            if (oCell instanceof CBAggrColHeader || oCell instanceof CBAggrColFooter
                    || oCell instanceof CBColumnHeader || oCell instanceof CBColumnFooter) {
                return oCell;
            }
        }
        return null;
    }

    /**
     * Reorders a target row to follow the original row, but only when both rows contain a
     * CBColumnHeader or CBColumnFooter. Leading original cells are matched to unused target cells
     * with equal text and class and take the same index. Matching stops at the first original cell
     * without a partner, which includes any CBColumnHeader or CBColumnFooter. The remaining target
     * cells then fill the rest in their own order. rCells is changed, because matched cells are
     * nulled out.
     */
    private static ReportCell[] rearrangeColumnBreakHeaderFooterCells(ReportCell[] oCells, ReportCell[] rCells) {
        boolean foundCBColumnHeader = false;
        for (ReportCell oCell : oCells) {
            if (oCell instanceof CBColumnHeader || oCell instanceof CBColumnFooter) {
                foundCBColumnHeader = true;
                break;
            }
        }
        if (!foundCBColumnHeader) {
            return rCells;
        }
        foundCBColumnHeader = false;
        for (ReportCell rCell : rCells) {
            if (rCell instanceof CBColumnHeader || rCell instanceof CBColumnFooter) {
                foundCBColumnHeader = true;
                break;
            }
        }
        if (!foundCBColumnHeader) {
            return rCells;
        }
        ReportCell[] newCells = new ReportCell[rCells.length];
        int i = 0;
        for (i = 0; i < oCells.length; i++) {
            boolean foundIt = false;
            for (int j = 0; j < rCells.length; j++) {
                if (rCells[j] != null && rCells[j].getText().equals(oCells[i].getText())
                        && !(oCells[i] instanceof CBColumnHeader) && !(oCells[i] instanceof CBColumnFooter)
                        && rCells[j].getClass() == oCells[i].getClass()) {
                    newCells[i] = rCells[j];
                    rCells[j] = null;
                    foundIt = true;
                    break;
                }
            }
            if (!foundIt) {
                break;
            }
        }
        if (i + 1 >= rCells.length && i < newCells.length && newCells[i] != null) {
            return newCells;
        }
        // j is not reset between positions, so each pass moves past nulled cells to the next
        // unused target cell.
        int j = 0;
        for (; i < rCells.length; i++) {
            for (; rCells[j] == null; j++) {
                ;
            }
            newCells[i] = rCells[j];
            rCells[j] = null;
        }
        return newCells;
    }

    /**
     * Returns the aggregate columns of one level, one per break value in order. It returns null
     * when level equals fieldsCountLen or when any break value has no aggregate column. Example:
     * fieldsCountLen 3 and level 1 look up aggregate level 1.
     */
    private static CBAggrColumn[] getCBAggrColumns(ReportElement[] columns, int level, int fieldsCountLen) {
        if (fieldsCountLen == level) {
            return null;
        }
        CBAggrColumn[] aggCols = new CBAggrColumn[getColBreakValueCount(columns)];
        int aggrLvl = fieldsCountLen - 1 - level;
        for (int i = 0; i < aggCols.length; i++) {
            aggCols[i] = getCBAggrColumn(columns, aggrLvl, i);
            if (aggCols[i] == null) {
                return null;
            }
        }
        return aggCols;
    }

    /**
     * Returns the first aggregate column with the given level and break value index, or null.
     */
    private static CBAggrColumn getCBAggrColumn(ReportElement[] columns, int aggrLvl, int colBkValIdx) {
        for (ReportElement column : columns) {
            if (column instanceof CBAggrColumn) {
                CBAggrColumn aggrCol = (CBAggrColumn) column;
                if (aggrCol.getColBreakLevel() != aggrLvl || aggrCol.getColBreakValueIndex() != colBkValIdx) {
                    continue;
                }
                return aggrCol;
            }
        }
        return null;
    }

    /**
     * Unlike containsFixedFieldCrossTabElement, this also counts aggregate headers and footers as
     * fixed-field cells.
     */
    boolean isCrossTabFixedFieldSection(ReportCell[] tempData) {
        for (ReportCell element : tempData) {
            if (element instanceof CBColumnHeader || element instanceof CBColumnFooter
                    || element instanceof RBColumnHeader || element instanceof CBAggrColHeader
                    || element instanceof CBAggrColFooter) {
                return true;
            }
        }
        return false;
    }

    /**
     * The break value count is the highest break value index plus one, so indices 0, 1 and 2 give
     * 3. With no column-break columns the result is 1, and gaps in the indices still count.
     */
    static int getColBreakValueCount(Vector columns) {
        int valCt = 0;
        for (int i = 0; i < columns.size(); i++) {
            if (columns.elementAt(i) instanceof ColumnBreakColumn) {
                int valIdx = ((ColumnBreakColumn) columns.elementAt(i)).getColBreakValueIndex();
                if (valIdx > valCt) {
                    valCt = valIdx;
                }
            }
        }
        return valCt + 1;
    }

    /**
     * Same count as the Vector version, taken over an array.
     */
    private static int getColBreakValueCount(ReportElement[] columns) {
        int valCt = 0;
        for (ReportElement column : columns) {
            if (column instanceof ColumnBreakColumn) {
                int valIdx = ((ColumnBreakColumn) column).getColBreakValueIndex();
                if (valIdx > valCt) {
                    valCt = valIdx;
                }
            }
        }
        return valCt + 1;
    }

    /**
     * Sizes a row-break header to the visible columns under it and records each of their widths as
     * breakdown cells. The span, numOfColumns, is built from the levels below the header. It
     * starts at the break value count when there are several. Each deeper level multiplies by its
     * field count and adds one aggregate column per break value when aggregates exist. Example:
     * fieldsCount {2, 3}, level 0, two break values and aggregates give 2 × 3 + 2 = 8; one break
     * value gives 3 + 1 = 4. rbIdx picks which span the header covers.
     */
    public void calcRBColumnHeaderWidth(RBColumnHeader colHeader, Vector newColumns, int[] fieldsCount,
                                        boolean isCrossTabSubTotalColumnPositionLeft, boolean isAddCrossTabSubTotalColumn, int rbIdx) {
        if (fieldsCount == null) {
            return;
        }
        Vector<Double> cellWidthArray = new Vector<Double>();
        Vector<ReportElement> columns = getFirstRowOfUnsortedColumns(newColumns);
        int colBkValCount = getColBreakValueCount(columns);
        int colBreakLevel = colHeader.getColBreakLevel();
        int numOfColumns = 0;
        // Aggregate columns are treated as present when this section has a CBAggrColHeader at
        // level 0 and break value 0.
        boolean containAggrCol = getFirstCBAggrColHeader(0, 0) instanceof CBAggrColHeader;
        if (colBkValCount > 1) {
            numOfColumns = colBkValCount;
        }
        for (int i = fieldsCount.length - 1; i > colBreakLevel; i--) {
            if (numOfColumns != 0) {
                numOfColumns = numOfColumns * fieldsCount[i] + (containAggrCol ? colBkValCount : 0);
            } else {
                numOfColumns = fieldsCount[i] + (containAggrCol ? 1 : 0);
            }
        }
        double width = 0.0;
        boolean multiColBkVal2ndToLastLevel = colBkValCount > 1 && fieldsCount.length - 1 == colBreakLevel;
        // Headers one level below the last field level, with several break values, span one column
        // per break value, starting at the rbIdx-th break column of break value 0.
        if (colBreakLevel == fieldsCount.length && colBkValCount > 1) {
            int ct = 0;
            for (int i = 0; i < columns.size(); i++) {
                if (columns.elementAt(i) instanceof ColumnBreakColumn
                        && ((ColumnBreakColumn) columns.elementAt(i))
                        .getColBreakValueIndex() == 0) {
                    if (ct >= rbIdx) {
                        // i also advances inside the span loop, so the span covers consecutive
                        // columns; invisible ones are stepped over but add no width.
                        for (int j = 0; j < numOfColumns; j++) {
                            ReportColumn col = (ReportColumn) columns.elementAt(i);
                            if (!col.isVisible()) {
                                ;
                            } else {
                                double twidth = ((ReportColumn) columns.elementAt(i)).getWidth();
                                width = twidth + width;
                                cellWidthArray.add(new Double(twidth));
                            }
                            i++;
                        }
                        break;
                    }
                    ct++;
                }
            }
        } else {
            // Without aggregates, spans sit back to back after the first break column, and header
            // rbIdx starts rbIdx × numOfColumns columns further on. Example: a first break column
            // at index 2, a span of 3 and rbIdx 1 cover indices 5 to 7.
            if (!containAggrCol) {
                for (int i = 0; i < columns.size(); i++) {
                    if (!(columns.elementAt(i) instanceof ColumnBreakColumn)) {
                        continue;
                    }
                    i = i + rbIdx * numOfColumns;
                    // only visible columns contribute to the header width
                    for (int j = 0; j < numOfColumns; j++) {
                        ReportColumn col = (ReportColumn) columns.elementAt(i);
                        if (!col.isVisible()) {
                            ;
                        } else {
                            double twidth = ((ReportColumn) columns.elementAt(i)).getWidth();
                            width = twidth + width;
                            cellWidthArray.add(new Double(twidth));
                        }
                        i++;
                    }
                    colHeader.setWidth(width);
                    colHeader.setBreakDownCells(cellWidthArray);
                    return;
                }
                // With no break column at all, the header stays 0 wide.
                colHeader.setWidth(width);
                colHeader.setBreakDownCells(cellWidthArray);
                return;
            }
            // With aggregates and several break values, a last-level header spans one column per
            // break value from the rbIdx-th break column of value 0, and the widths are stored in
            // reverse order.
            if (multiColBkVal2ndToLastLevel) {
                int ct = 0;
                for (int i = 0; i < columns.size(); i++) {
                    if (columns.elementAt(i) instanceof ColumnBreakColumn && ((ColumnBreakColumn) columns
                            .elementAt(i)).getColBreakValueIndex() == 0) {
                        if (ct >= rbIdx) {
                            for (int j = 0; j < numOfColumns; j++) {
                                ReportColumn col = (ReportColumn) columns.elementAt(i);
                                if (!col.isVisible()) {
                                    ;
                                } else {
                                    double twidth = ((ReportColumn) columns.elementAt(i))
                                            .getWidth();
                                    width = twidth + width;
                                    cellWidthArray.insertElementAt(new Double(twidth), 0);
                                }
                                i++;
                            }
                            break;
                        }
                        ct++;
                    }
                }
            } else {
                // With a subtotal column added, spans are anchored on aggregate columns of level
                // fieldsCount.length - colBreakLevel - 2. Example: three field levels and a header
                // at level 0 use aggregate level 1. Without a subtotal column, this branch leaves
                // the width at 0.
                if (isAddCrossTabSubTotalColumn) {
                    int aggrIdx = fieldsCount.length - colBreakLevel - 2;
                    int ct = 0;
                    // Subtotals on the right: aggregate columns of the last break value are
                    // counted down from the end, so the rbIdx-th one from the left is reached when
                    // the countdown equals rbIdx. The span is the numOfColumns columns ending at
                    // that aggregate column, read backwards and stored left to right.
                    if (!isCrossTabSubTotalColumnPositionLeft) {
                        ct = countAggrColumns(columns, aggrIdx, colBkValCount - 1);
                        for (int i = columns.size() - 1; i >= 0; i--) {
                            if (columns.elementAt(i) instanceof CBAggrColumn
                                    && ((CBAggrColumn) columns.elementAt(i)).getColBreakLevel() == aggrIdx
                                    && ((CBAggrColumn) columns.elementAt(i)).getColBreakValueIndex() == colBkValCount
                                    - 1) {
                                if (--ct == rbIdx) {
                                    int j = 0;
                                    for (; j < numOfColumns && i >= 0; i--, j++) {
                                        ReportColumn col = (ReportColumn) columns.elementAt(i);
                                        if (!col.isVisible()) {
                                            ;
                                        } else {
                                            double totalWidth = columns.elementAt(i).getWidth();
                                            width = totalWidth + width;
                                            cellWidthArray.insertElementAt(new Double(totalWidth), 0);
                                        }
                                    }
                                    colHeader.setWidth(width);
                                    colHeader.setBreakDownCells(cellWidthArray);
                                    return;
                                }
                            }
                        }
                    } else {
                        // Subtotals on the left: the span starts at the rbIdx-th aggregate column
                        // of that level, of any break value, and runs numOfColumns columns to the
                        // right.
                        for (int i = 0; i < columns.size(); i++) {
                            if (columns.elementAt(i) instanceof CBAggrColumn && ((CBAggrColumn) columns
                                    .elementAt(i)).getColBreakLevel() == aggrIdx) {
                                if (ct >= rbIdx) {
                                    for (int j = 0; j < numOfColumns && i < columns.size(); j++, i++) {
                                        ReportColumn col = (ReportColumn) columns.elementAt(i);
                                        if (!col.isVisible()) {
                                            ;
                                        } else {
                                            double totalWidth = columns.elementAt(i).getWidth();
                                            width = totalWidth + width;
                                            cellWidthArray.add(new Double(totalWidth));
                                        }
                                    }
                                    break;
                                }
                                ct++;
                            }
                        }
                    }
                }
            }
        }
        colHeader.setWidth(width);
        colHeader.setBreakDownCells(cellWidthArray);
    }

    /**
     * Restyles this section's cells from a fixed-field template section without changing widths or
     * heights, then takes over the template's image cells and grows the section to fit.
     * Fixed-field cells match their template by kind and by break level or value index; other
     * cells take the template's ordinary cells in order.
     */
    public void applyStyleForFixedFieldSection(ReportSection _section, boolean copyScripts) {
        // j is shared across this section's cells, so each ordinary template cell is matched at
        // most once in this walk, and later cells continue after the last one used.
        int j = 0;
        ReportElement[] tempData = _section.getData();
        // The section height only grows: it starts at the current height and is raised to the
        // largest y + height among the restyled cells.
        double sectionHeight = height;
        for (ReportCell cell : cells) {
            if (!(cell instanceof ReportImage)) {
                if (cell instanceof CBColumnHeader) {
                    ReportCell tplCell = _section.getFirstCBColumnHeader(((CBColumnHeader) cell).getColBreakValueIndex());
                    cell.applyStyleButNotWHCopyScripts(tplCell, copyScripts);
                } else if (cell instanceof RBColumnHeader) {
                    ReportCell tmpCell = _section.getFirstRBColumnHeader(((RBColumnHeader) cell).getColBreakLevel());
                    if (tmpCell != null) {
                        cell.applyStyleButNotWHCopyScripts(tmpCell, copyScripts);
                    }
                } else if (cell instanceof CBAggrColHeader) {
                    ReportCell tmpCell = _section.getFirstCBAggrColHeader(((CBAggrColHeader) cell).getColBreakLevel(),
                            ((CBAggrColHeader) cell).getColBreakValueIndex());
                    if (tmpCell != null) {
                        cell.applyStyleButNotWHCopyScripts(tmpCell, copyScripts);
                    }
                } else if (cell instanceof CBColumnFooter) {
                    ReportCell tmpCell = _section.getFirstCBColumnFooter(((CBColumnFooter) cell).getColBreakValueIndex());
                    if (tmpCell != null) {
                        cell.applyStyleButNotWHCopyScripts(tmpCell, copyScripts);
                    } else {
                        applyStyleFromNonLineAndImageCellFromTheSection(tempData, cell);
                    }
                } else if (!(cell instanceof CBAggrColFooter)) {
                    boolean foundStyle = false;
                    for (; j < tempData.length; j++) {
                        if (!(tempData[j] instanceof CBColumnHeader) && !(tempData[j] instanceof CBColumnFooter)
                                && !(tempData[j] instanceof RBColumnHeader)
                                && !(tempData[j] instanceof CBAggrColHeader)
                                && !(tempData[j] instanceof CBAggrColFooter) && !(tempData[j] instanceof ReportImage)) {
                            // A cell with a formula only takes a template cell with the same
                            // formula. Candidates that do not match are passed over and are not
                            // offered to later cells.
                            if (cell.getFormula() != null && tempData[j] instanceof ReportCell) {
                                if (cell.getFormula().equals(((ReportCell) tempData[j]).getFormula())) {
                                    cell.applyStyleButNotWH(tempData[j]);
                                    foundStyle = true;
                                    j++;
                                    break;
                                }
                                continue;
                            }
                            cell.applyStyleButNotWH(tempData[j]);
                            foundStyle = true;
                            j++;
                            break;
                        }
                    }
                    // Fallback: the first template cell that is neither a line nor an image.
                    if (!foundStyle && tempData.length > 0) {
                        applyStyleFromNonLineAndImageCellFromTheSection(tempData, cell);
                    }
                } else {
                    ReportCell tmpCell = _section.getFirstCBAggrColFooter(((CBAggrColFooter) cell).getColBreakLevel(),
                            ((CBAggrColFooter) cell).getColBreakValueIndex());
                    if (tmpCell != null) {
                        cell.applyStyleButNotWHCopyScripts(tmpCell, copyScripts);
                    } else {
                        applyStyleFromNonLineAndImageCellFromTheSection(tempData, cell);
                    }
                }
                if (cell.getY() + cell.getHeight() > sectionHeight) {
                    sectionHeight = cell.getY() + cell.getHeight();
                }
            }
        }
        for (ReportCell cell : _section.cells) {
            if (cell instanceof ReportImage) {
                // Horizontal lines below the top are moved so their top sits at sectionHeight
                // minus their height, and sectionHeight then grows by that height. Other image
                // cells are added unchanged.
                if (cell instanceof ReportLine && !((ReportLine) cell).isVertical() && cell.getY() > 0) {
                    cell.setY(sectionHeight - cell.getHeight());
                    sectionHeight += cell.getHeight();
                }
                addData(cell);
            }
        }
        setHeight(sectionHeight);
    }

    /**
     * Applies the style, but not the size, of the first element that is neither a line nor an
     * image, and does nothing if there is none.
     */
    private void applyStyleFromNonLineAndImageCellFromTheSection(ReportElement[] tempData, ReportCell cell) {
        for (ReportElement reportElement : tempData) {
            if (!(reportElement instanceof ReportLine) && !(reportElement instanceof ReportImage)) {
                cell.applyStyleButNotWH(reportElement);
                break;
            }
        }
    }

    /**
     * Replaces this section's cells with the source's cells, but only when this section holds a
     * fixed-field cell; otherwise nothing changes.
     */
    public void copyExtraCells(ReportSection reportSection) {
        boolean isFixedFieldCrossTab = false;
        ReportCell[] data = getData();
        for (ReportCell element : data) {
            if (element instanceof CBAggrColFooter || element instanceof CBAggrColHeader
                    || element instanceof CBColumnFooter || element instanceof CBColumnHeader
                    || element instanceof RBColumnHeader) {
                isFixedFieldCrossTab = true;
                break;
            }
        }
        if (!isFixedFieldCrossTab) {
            return;
        }
        setData(reportSection.getData());

    }

}
