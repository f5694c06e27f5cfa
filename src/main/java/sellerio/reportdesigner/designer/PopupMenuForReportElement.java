/*
 * Builds the right-click menu for one element in the report designer and carries out what the user
 * picks from it. A build call clears the menu and adds items chosen by the element's runtime type,
 * by the ID of the element held by the panel it was opened in, and by report-wide state such as
 * column wrap, secure mode and the clipboard. Plain items send their untranslated command string
 * to actionPerformed, which forwards the command to ReportMain, the ruler panel or the selected
 * panel. Checkbox items go to itemStateChanged, which writes the new flag onto the element, its
 * ColInfo or the selected object and marks the report modified. The element, panel and checkbox
 * fields are shared between the build and the listeners, so addMenu or addInvisibledMenu must run
 * before the menu is shown.
 */
package sellerio.reportdesigner.designer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.ReportElements.CrossTabReportSection;
import sellerio.reportdesigner.ReportElements.GuideLine;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.util.ColInfo;

/**
 * PopupMenu for report element
 * Apply according to the type of report element
 *
 */
class PopupMenuForReportElement extends JPopupMenu implements ActionListener, ItemListener {
    /**
     * Written to only for a command string that actionPerformed does not recognise.
     */
    private static final Logger LOGGER = Logger.getLogger(PopupMenuForReportElement.class.getName());
    /**
     * The same string is both the translation key for the label and the action command, so
     * itemStateChanged can match it against the constant.
     */
    private static final String AUTO_RESIZE_WIDTH = "Auto Resize Width";
    protected ReportMain reportMain;
    /**
     * The element the menu was last built for; every handler acts on it or on
     * reportMain.selectedObject.
     */
    protected ReportElement reportElement;
    /**
     * False while items are being removed and added, so any event raised during a build reaches
     * the listeners and is ignored; set to true once the menu is complete.
     */
    protected boolean isReady = false;
    /**
     * The panel the menu was opened in. The section checks read the ID of its element, and several
     * ReportMain calls receive it as the target panel.
     */
    protected JPanel parent;
    /**
     * Recreated on each build that needs them; itemStateChanged reads their selection state, so
     * they must belong to the menu currently on screen.
     */
    protected JCheckBoxMenuItem repeatOnEveryPage,
            printOnNewPage, resizeCells, resetPageNumber, newExcelSheet,
            skipFirstValue, fitGroupOnPage,
            skipFirstValueForFitGroup, skipFirstGroupValue,
            lockPosition;
    private JCheckBoxMenuItem wordWrap, resizeToFitContent, autoResizeWidth;
    /**
     * Created whenever addSetSectionStyleMenu runs, but added to the menu only for a section-cell
     * or table-column pairing.
     */
    protected JCheckBoxMenuItem setSectionStyleMenu;
    /**
     * Defaults to true; when false, the Paste item is left out of the menu for ordinary sections.
     */
    protected boolean addPasteOp = true;
    /**
     * -1 marks no click position; Paste uses the stored point only when both coordinates are above
     * zero.
     */
    private int clickX = -1;
    private int clickY = -1;

    /**
     * When true, the Invisible item is left out for the section whose text is "Master Section";
     * when false it is shown for every section.
     */
    boolean editMasterSection = false;

    /**
     * ReportMain instance as parameter
     *
     * @param reportMain param
     */
    public PopupMenuForReportElement(ReportMain reportMain) {
        // Leaves parent null, so the panel-based checks answer false until a build call supplies a
        // panel.
        this.reportMain = reportMain;
    }

    /**
     * Stores the panel at construction time so a later addMenu(elt) can classify sections without
     * passing it again.
     */
    public PopupMenuForReportElement(ReportMain reportMain, JPanel parent) {
        this.parent = parent;
        this.reportMain = reportMain;
    }

    /**
     * call addMenu() method
     *
     * @param elt    is ReportElement to add menu items to
     * @param parent is JPanel to get snap information
     */
    public void addMenu(ReportElement elt, JPanel parent) {
        // The panel has to be stored before the build because the section checks and several menu
        // builders read it.
        this.parent = parent; //set for snap styuff
        addMenu(elt);
    }

    /**
     * Replaces the whole menu with one Visible item for an element that is hidden. Its action
     * restores a column through setColumnVisible and a table element through setSectionVisible.
     */
    public void addInvisibledMenu(ReportElement elt, JPanel parent) {
        this.parent = parent;
        reportElement = elt;
        isReady = false;
        removeAll();
        add(newMenuItem(LanguageEncoder.getText("Visible"),"Visible"));
        isReady = true;
    }

    /**
     * Builds the menu items according to the type of the given element
     *
     * @param elt is ReportElement to add menu items to
     */
    public void addMenu(ReportElement elt) {
        // Rebuilds the menu from scratch: removeAll drops the items of the previous build, and
        // each branch below adds the set for one element type.
        reportElement = elt;
        isReady = false;
        removeAll();
        // The instanceof chain is tested in order and only the first matching branch runs;
        // ColumnHeader and ReportChartObject are told apart inside the ReportCell and ReportImage
        // branches.
        if (reportElement instanceof ReportSection) {
            // The master section is recognised by its text alone and gets Edit, Background and
            // Border instead of the height, paste and insert items.
            if ("Master Section".equals(reportElement.getText())) {
                add(newMenuItem(LanguageEncoder.getText("Edit"),"Edit")); //end of edit section for Master Section
                addSeparator();
                addBackgroundMenu();
                addBorderMenu();
            } else {
                addBackgroundMenu();
                add(newMenuItem(LanguageEncoder.getText("Section Height"),"Section Height"));

                //begin paste section
                if (addPasteOp) {
                    addSeparator();
                    addPasteOption();
                }
                //end paste section

                //Start of section for regular section
                if (isInsertable()) {
                    addSeparator();
                    add(newMenuItem(LanguageEncoder.getText("Insert Section"),"Insert Section"));

                    // Only a section with a parent section is a sub section and can be removed.
                    if (isSubSection()) {
                        add(newMenuItem(LanguageEncoder.getText("Remove Section"),"Remove Section"));
                    }

                    addSeparator();

                    // For a group header (ID containing "H_SEC") Reset Page Number is built before
                    // Fit Group On Page, because addFitGroupOnPageMenu reads resetPageNumber to
                    // decide whether its own item is enabled.
                    if (isTableSection()) {
                        if (isHeaderSection()) {
                            addRepeatOnEveryPageMenu();
                        }
                        if (isGroupHeaderSection()) {
                            addResetPageNumberMenu();
                            addNewExcelSheetMenu();
                        }
                        if (isHeaderSection()) {
                            addFitGroupOnPageMenu();
                        }
                        addPrintOnNewPageMenu();
                        addSkipFirstValueMenu();
                        if (isGroupHeaderSection()) {
                            addSkipFirstGroupValueMenu();
                        }
                    } else {
                        // Outside tables only the report footer and sub sections get Print On New
                        // Page and New Excel Sheet; the footer is matched by object identity.
                        if (reportElement == reportMain.report.getReportFooter()
                                || isSubSection()
                        ) {
                            addPrintOnNewPageMenu();
                            addNewExcelSheetMenu();
                        }
                    }
                }
            }
            //end of section for regular section
            resizeCells = new JCheckBoxMenuItem(LanguageEncoder.getText("Resize Cells Proportionally"));
            resizeCells.setActionCommand("Resize Cells Proportionally");
            resizeCells.setSelected(((ReportSection) reportElement).isResizeToFitContent());
            resizeCells.addItemListener(this);
            add(resizeCells);
            addSeparator();

            // Invisible is omitted only when both hold: editMasterSection is true and this is the
            // master section.
            if (!editMasterSection ||
                    !"Master Section".equals(reportElement.getText()) //same as above at top
            ) {//end master bypass
                add(newMenuItem(LanguageEncoder.getText("Invisible"),"Invisible"));
                addSeparator();
            }

            add(newMenuItem(LanguageEncoder.getText("HTML Border"),"HTML Border"));
            addSeparator();
            add(newMenuItem(LanguageEncoder.getText("Scripting"),"Scripting"));
            addSeparator();
            add(newMenuItem(LanguageEncoder.getText("Custom ID"),"CustomID"));
            add(newMenuItem(LanguageEncoder.getText("Properties"),"Properties"));
        } else if (reportElement instanceof ReportTable) {
            addBackgroundMenu();
            add(newMenuItem(LanguageEncoder.getText("Section Height"),"Section Height"));

            addSeparator();

            //Start of section for regular section
            resizeCells = new JCheckBoxMenuItem(LanguageEncoder.getText("Resize Cells Proportionally"));
            resizeCells.setActionCommand("Resize Cells Proportionally");
            resizeCells.setSelected(((ReportTable) reportElement).isResizeToFitContent());
            resizeCells.addItemListener(this);
            add(resizeCells);
            //end of section for regular section

            addSeparator();

            add(newMenuItem(LanguageEncoder.getText("Print On New Page"),"Print On New Page"));
            addSeparator();
            add(newMenuItem(LanguageEncoder.getText("Invisible"),"Invisible"));

            addSeparator();
            add(newMenuItem(LanguageEncoder.getText("HTML Border"),"HTML Border"));
            addSeparator();
            add(newMenuItem(LanguageEncoder.getText("Scripting"),"Scripting"));
            addSeparator();
            add(newMenuItem(LanguageEncoder.getText("Custom ID"),"CustomID"));
            add(newMenuItem(LanguageEncoder.getText("Properties"),"Properties"));
        } else if (reportElement instanceof ColumnWrap) {
            add(newMenuItem(LanguageEncoder.getText("Column Wrap"),"Column Wrap"));
            addSeparator();
            add(newMenuItem(LanguageEncoder.getText("Custom ID"),"CustomID"));
            add(newMenuItem(LanguageEncoder.getText("Properties"),"Properties"));
        } else if (reportElement instanceof GuideLine) {
            // Guidelines get only snapping items, picked by orientation; no cut, copy or lock.
            if (((GuideLine) reportElement).isVertical()) {
                addVertSnapMenu();
            } else {
                addHorzSnapMenu();
            }

        } else if (reportElement instanceof ReportLine) {
            // Lock Position comes first for every movable element type; it is disabled while the
            // element is attached to a guideline.
            addLockPositionMenu();
            addLineThicknessMenu();
            addLineStyleMenu();
            addSeparator();
            addCutCopy();
            add(newMenuItem(LanguageEncoder.getText("Scripting"),"Scripting"));
            addSeparator();
            add(newMenuItem(LanguageEncoder.getText("Set Bounds"),"Set Bounds"));
            add(newMenuItem(LanguageEncoder.getText("Set Z-index"),"Set Z-index"));
            addSeparator();
            addCellAppearanceMenu();
            addSeparator();
            add(newMenuItem(LanguageEncoder.getText("Custom ID"),"CustomID"));
            add(newMenuItem(LanguageEncoder.getText("Properties"),"Properties"));

        } else if (reportElement instanceof ReportGrid) {
            // Grid elements get both the Border item and the Border Style item, and the Border
            // Style item goes to the same setLineStyle call as Line Style.
            addLockPositionMenu();
            addBorderMenu();
            addBackgroundMenu();

            addSeparator();
            addCutCopy();
            add(newMenuItem(LanguageEncoder.getText("Scripting"),"Scripting"));
            addSeparator();
            add(newMenuItem(LanguageEncoder.getText("Set Bounds"),"Set Bounds"));
            add(newMenuItem(LanguageEncoder.getText("Set Z-index"),"Set Z-index"));
            addSeparator();
            addBorderStyleMenu();
            addCellAppearanceMenu();
            addSeparator();
            add(newMenuItem(LanguageEncoder.getText("Custom ID"),"CustomID"));
            add(newMenuItem(LanguageEncoder.getText("Properties"),"Properties"));
        } else if (reportElement instanceof ReportImage) {
            addLockPositionMenu();
            addSeparator();
            add(newMenuItem(LanguageEncoder.getText("Scripting"),"Scripting"));
            addSeparator();
            add(newMenuItem(LanguageEncoder.getText("Edit"),"Edit"));
            add(newMenuItem(LanguageEncoder.getText("Edit Attributes"),"Edit Attributes"));
            // Charts are images with one extra item for their export format.
            if (reportElement instanceof ReportChartObject) {
                add(newMenuItem(LanguageEncoder.getText("Export Format"),"Export Format"));
            }
            addSeparator();
            addCutCopy();
            add(newMenuItem(LanguageEncoder.getText("HyperLink"),"HyperLink"));
            add(newMenuItem(LanguageEncoder.getText("Set Z-index"),"Set Z-index"));
            // Security is hidden whenever ReportMain reports secure mode; the same test is
            // repeated in the other branches.
            if (!reportMain.isSecureMode()) {
                add(newMenuItem(LanguageEncoder.getText("Security..."),"Security"));
            }
            addSeparator();
            add(newMenuItem(LanguageEncoder.getText("Custom ID"),"CustomID"));
            add(newMenuItem(LanguageEncoder.getText("Properties"),"Properties"));
        } else if (reportElement instanceof SubReportObject) {
            addLockPositionMenu();
            add(newMenuItem(LanguageEncoder.getText("Edit"),"Edit"));
            addSeparator();
            addCutCopy();
            add(newMenuItem(LanguageEncoder.getText("Set Bounds"),"Set Bounds"));
            add(newMenuItem(LanguageEncoder.getText("Set Z-index"),"Set Z-index"));
            // addResizeToFitContentMenu assigns resizeToFitContent, so it has to run before the
            // page header or footer check disables that item.
            addResizeToFitContentMenu();
            if (isPageHeaderFooterSection()) {
                resizeToFitContent.setEnabled(false);
            }
            // Only sub reports get Auto Resize Width.
            addAutoResizeWidthContentMenu();
            addSeparator();
            if (!reportMain.isSecureMode()) {
                add(newMenuItem(LanguageEncoder.getText("Security..."),"Security"));
            }
            add(newMenuItem(LanguageEncoder.getText("Custom ID"),"CustomID"));
            add(newMenuItem(LanguageEncoder.getText("Properties"),"Properties"));
        } else if (reportElement instanceof ReportRTFObject) {
            // RTF objects get the edit pair and Background but neither Set Bounds nor HyperLink.
            addLockPositionMenu();
            addSeparator();
            add(newMenuItem(LanguageEncoder.getText("Scripting"),"Scripting"));
            addSeparator();
            add(newMenuItem(LanguageEncoder.getText("Edit"),"Edit"));
            add(newMenuItem(LanguageEncoder.getText("Edit Attributes"),"Edit Attributes"));
            addBackgroundMenu();
            addSeparator();
            addCutCopy();
            addResizeToFitContentMenu();
            if (isPageHeaderFooterSection()) {
                resizeToFitContent.setEnabled(false);
            }
            add(newMenuItem(LanguageEncoder.getText("Set Z-index"),"Set Z-index"));
            if (!reportMain.isSecureMode()) {
                add(newMenuItem(LanguageEncoder.getText("Security..."),"Security"));
            }

            addSeparator();
            add(newMenuItem(LanguageEncoder.getText("Custom ID"),"CustomID"));
            add(newMenuItem(LanguageEncoder.getText("Properties"),"Properties"));
        } else if (reportElement instanceof ReportCell) {
            // Cells get the fullest menu: editing, wordwrap, hyperlink, resize, rotation, style
            // and appearance items.
            addLockPositionMenu();

            add(newMenuItem(LanguageEncoder.getText("Edit"),"Edit"));
            add(newMenuItem(LanguageEncoder.getText("Edit Attributes"),"Edit Attributes"));

            // Column headers also offer going back to the original header text through
            // setOriginalColumnHeader(true).
            if (reportElement instanceof ColumnHeader) {
                add(newMenuItem(LanguageEncoder.getText("Original Column Header"),"OriginalColumnHeader"));
            }

            addWordwrapMenu();
            addSeparator();
            addCutCopy();
            add(newMenuItem(LanguageEncoder.getText("HyperLink"),"HyperLink"));
            addResizeToFitContentMenu();
            addRotateMenu();
            // When the cell's SQL type maps to 15 no Scripting item is added; every other mapped
            // type gets one.
            if (DataType.mapType(((ReportCell) reportElement).getSQLType()) == 15) {
                //do nothing
            } else {
                add(newMenuItem(LanguageEncoder.getText("Scripting"),"Scripting"));
            }
            add(newMenuItem(LanguageEncoder.getText("Set Z-index"),"Set Z-index"));
            add(newMenuItem(LanguageEncoder.getText("Set Style Class Name"),"Set Style Class Name"));
            addSetSectionStyleMenu();
            addCellAppearanceMenu();

            if (!reportMain.isSecureMode()) {
                add(newMenuItem(LanguageEncoder.getText("Security..."),"Security"));
            }

            addSeparator();
            add(newMenuItem(LanguageEncoder.getText("Center Across Page"),"Center Across Page"));
            // Select Column and Select Row are left out when the menu was opened from a
            // MasterSectionPanel.
            if (!(parent instanceof MasterSectionPanel)) { //choke on master section panel
                add(newMenuItem(LanguageEncoder.getText("Select Column"),"Select Column"));
                add(newMenuItem(LanguageEncoder.getText("Select Row"),"Select Row"));
                addSeparator();
            }
            add(newMenuItem(LanguageEncoder.getText("Custom ID"),"CustomID"));
            add(newMenuItem(LanguageEncoder.getText("Properties"),"Properties"));
        } else if (reportElement instanceof ReportColumn) {
            // The column's data type is read through its ColInfo index; type 15 gets a reduced
            // menu with no editing, scripting, rotation or style items.
            if (reportMain.report.getDataType(reportMain.report.getColInfoIndex((ReportColumn) reportElement))
                    == 15) {
                addLockPositionMenu();
                add(newMenuItem(LanguageEncoder.getText("Set Z-index"),"Set Z-index"));

                addSeparator();
                addCutCopy();

                add(newMenuItem(LanguageEncoder.getText("Invisible"),"Invisible"));
                addSeparator();
                if (!reportMain.isSecureMode()) {
                    add(newMenuItem(LanguageEncoder.getText("Security..."),"Security"));
                }
                add(newMenuItem(LanguageEncoder.getText("Center Across Page"),"Center Across Page"));
                add(newMenuItem(LanguageEncoder.getText("Custom ID"),"CustomID"));
                add(newMenuItem(LanguageEncoder.getText("Properties"),"Properties"));

            } else {

                addLockPositionMenu();
                // getColInfoIndex can return a negative index, so the index is tested before
                // colInfo is read; Edit appears only for a column that has a formula.
                int colIndex = reportMain.report.getColInfoIndex((ReportColumn) reportElement);
                if (colIndex >= 0 && reportMain.report.colInfo[colIndex].getFormula() != null) {
                    add(newMenuItem(LanguageEncoder.getText("Edit"),"Edit"));
                }
                add(newMenuItem(LanguageEncoder.getText("Edit Attributes"),"Edit Attributes"));
                addSeparator();
                addCutCopy();
                addResizeToFitContentMenu();
                addRotateMenu();
                add(newMenuItem(LanguageEncoder.getText("Scripting"),"Scripting"));
                add(newMenuItem(LanguageEncoder.getText("Set Z-index"),"Set Z-index"));
                add(newMenuItem(LanguageEncoder.getText("Set Style Class Name"),"Set Style Class Name"));
                addSetSectionStyleMenu();
                addCellAppearanceMenu();
                addWordwrapMenu();
                add(newMenuItem(LanguageEncoder.getText("Invisible"),"Invisible"));
                addSeparator();
                if (!reportMain.isSecureMode()) {
                    add(newMenuItem(LanguageEncoder.getText("Security..."),"Security"));
                }
                add(newMenuItem(LanguageEncoder.getText("Center Across Page"),"Center Across Page"));
                if (!(parent instanceof MasterSectionPanel)) { //choke on master section panel
                    add(newMenuItem(LanguageEncoder.getText("Select Column"),"Select Column"));
                    add(newMenuItem(LanguageEncoder.getText("Select Row"),"Select Row"));
                    addSeparator();
                }
                add(newMenuItem(LanguageEncoder.getText("Custom ID"),"CustomID"));
                add(newMenuItem(LanguageEncoder.getText("Properties"),"Properties"));
            }
        }
        // For an element attached to a horizontal or vertical guideline (a snap value above zero)
        // a detach item is added at the end, whichever branch ran.
        if ((elt.getSnap() > 0) || (elt.getVSnap() > 0)) {
            add(newMenuItem(LanguageEncoder.getText("Separate from Guidelines"),"Separate from Guidelines"));
        }
        // Listeners start handling events only from here, after every item has been built and
        // given its starting state.
        isReady = true;
    }

    /**
     * True when the panel's element ID starts with "TBL" and the section is not a sub section; for
     * example "TBL0_HDR" gives true for the table's own header and false for a section inserted
     * beneath it.
     */
    private boolean isTableSection() {
        if (parent instanceof ReportElementPanel
                && ((ReportElementPanel) parent).getElement().getID().startsWith("TBL")) {
            if (isSubSection()) { //if this is a sub section then it is a regular section
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares by identity with the report's page header and footer objects, so a section with the
     * same text but a different object still counts as insertable.
     */
    private boolean isInsertable() {
        if (reportElement == reportMain.report.getPageHeader()) {
            return false;
        }
        if (reportElement == reportMain.report.getPageFooter()) {
            return false;
        }
        return true;
    }

    /**
     * A section counts as a sub section when it has a parent section; any other element type gives
     * false.
     */
    private boolean isSubSection() {
        if (reportElement instanceof ReportSection) {
            return ((ReportSection) reportElement).getParentSection() != null;
        } else {
            return false;
        }
    }

    /**
     * Matches any ID containing "HDR" or "H_SEC", so "PG_HDR" would also match; addMenu calls it
     * only after isTableSection has required the "TBL" prefix.
     */
    private boolean isHeaderSection() {
        if (parent instanceof ReportElementPanel &&
                ((((ReportElementPanel) parent).getElement().getID().indexOf("HDR") >= 0)
                        || (((ReportElementPanel) parent).getElement().getID().indexOf("H_SEC") >= 0)
                )
                ) {
            if (isSubSection()) { //if this is a sub section then it is a regular section
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires "H_SEC", so every group header section is also a header section for
     * isHeaderSection.
     */
    private boolean isGroupHeaderSection() {
        if (parent instanceof ReportElementPanel) {
            ReportElementPanel elementPanel = (ReportElementPanel) parent;
            if ((elementPanel.getElement().getID().indexOf("H_SEC") >= 0)) {
                if (isSubSection()) { //if this is a sub section then it is a regular section
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Exact ID match on the page header and footer panels; used to disable Resize To Fit Content
     * for sub reports and RTF objects placed there.
     */
    private boolean isPageHeaderFooterSection() {
        if (parent instanceof ReportElementPanel) {
            ReportElementPanel elementPanel = (ReportElementPanel) parent;
            if (elementPanel.getElement().getID().equals("PG_HDR")
                    || elementPanel.getElement().getID().equals("PG_FTR")
                    ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Package-private, like the other small item builders, so code in the same package can reuse
     * them.
     */
    void addBackgroundMenu() {
        JMenuItem bgColorMenuItem = new JMenuItem(LanguageEncoder.getText("Background Color"));
        bgColorMenuItem.setActionCommand("Background Color");
        bgColorMenuItem.addActionListener(this);
        add(bgColorMenuItem);
    }

    /**
     * Cut and Copy are offered only when no selection in a visible panel holds a guideline and at
     * most one panel has anything selected. For example, one selected cell in each of two panels
     * makes the count 2, which disables both items; once disabled, nothing in the loop enables
     * them again.
     */
    private void addCutCopy() {
        boolean enable = true;
        int countPanelWithSelectedObj = 0;
        Vector<JPanel> panels = reportMain.designPanel.rulerPanel.getVisiblePanel();
        for (Object obj : panels) {
            if (obj instanceof ReportElementPanel) {
                ReportElementPanel p = (ReportElementPanel) obj;
                for (Object aP : p.groupFormat) {
                    if (aP instanceof GuideLine) {
                        enable = false;
                    }
                }
                // A panel counts once no matter how many of its elements are in groupFormat.
                if (p.groupFormat.size() != 0) {
                    countPanelWithSelectedObj++;
                }
            }
            if (countPanelWithSelectedObj > 1) {
                enable = false;
            }
        }
        if (enable) {
            add(newMenuItem(LanguageEncoder.getText("Cut"),"Cut"));
            add(newMenuItem(LanguageEncoder.getText("Copy"),"Copy"));
            // The separator is added only together with the two items, so no empty gap is left
            // when they are hidden.
            addSeparator();
        }
    }

    /**
     * Paste is always added for ordinary sections but is enabled only while the ruler panel's
     * clipboard holds at least one entry.
     */
    private void addPasteOption() {
        JMenuItem paste = newMenuItem(LanguageEncoder.getText("Paste"),"Paste");
        if (reportMain.designPanel.rulerPanel.clipBoard.size() == 0) {
            paste.setEnabled(false);
        } else {
            paste.setEnabled(true);
        }
        add(paste);
    }

    void addBorderMenu() {
        add(newMenuItem(LanguageEncoder.getText("Border"),"Border"));
    }

    private void addSetSectionStyleMenu() {
        setSectionStyleMenu = new JCheckBoxMenuItem(LanguageEncoder.getText("Set Attributes as Section Style"));
        setSectionStyleMenu.setActionCommand("Set Section Style");

        // Without a ReportElementPanel there is no container to ask, so the checkbox is created
        // but never added.
        if (!(parent instanceof ReportElementPanel)) {
            return;
        }
        boolean selected = false;
        ReportElement elt = ((ReportElementPanel) parent).getElement();
        // Only two pairings apply: a cell inside a section or a column inside a table. The
        // checkbox shows whether the container already uses this element's attributes as its
        // section style.
        if (elt instanceof ReportSection && reportElement instanceof ReportCell) {
            selected = ((ReportSection) (elt)).isSectionStyle((ReportCell) (reportElement));
            setSectionStyleMenu.setSelected(selected);
            setSectionStyleMenu.addItemListener(this);
            add(setSectionStyleMenu);
        } else if (elt instanceof ReportTable && reportElement instanceof ReportColumn) {
            selected = ((ReportTable) (elt)).isSectionStyle((ReportColumn) (reportElement));
            setSectionStyleMenu.setSelected(selected);
            setSectionStyleMenu.addItemListener(this);
            add(setSectionStyleMenu);
        }
    }

    /**
     * Casts to ReportSection, so it must only be called for section elements.
     */
    private void addRepeatOnEveryPageMenu() {
        repeatOnEveryPage = new JCheckBoxMenuItem(LanguageEncoder.getText("Repeat On Every Page"));
        repeatOnEveryPage.setActionCommand("Repeat On Every Page");
        repeatOnEveryPage.setSelected(((ReportSection) reportElement).isRepeatOnEveryPage());
        repeatOnEveryPage.addItemListener(this);

        //Disabled when the report uses column wrap
        if (reportMain.report.getColumnWrap() != null) {
            // With column wrap active, only the "TBL0_HDR" section keeps this option enabled;
            // every other header shows its stored value but cannot be changed.
            if (!reportElement.getID().equals("TBL0_HDR")) {
                repeatOnEveryPage.setEnabled(false);
            }
        }
        add(repeatOnEveryPage);
    }

    private void addResetPageNumberMenu() {
        resetPageNumber = new JCheckBoxMenuItem(LanguageEncoder.getText("Reset Page Number"));
        resetPageNumber.setActionCommand("Reset Page Number");
        resetPageNumber.setSelected(((ReportSection) reportElement).isResetPageNumber());
        resetPageNumber.addItemListener(this);

        //Disabled when the report uses column wrap
        if (reportMain.report.getColumnWrap() != null) {
            // Column wrap disables the item after its stored state is shown, so the user still
            // sees the current setting.
            resetPageNumber.setEnabled(false);
        }
        add(resetPageNumber);
    }

    private void addNewExcelSheetMenu() {
        newExcelSheet = new JCheckBoxMenuItem(LanguageEncoder.getText("New Excel Sheet"));
        newExcelSheet.setActionCommand("New Excel Sheet");
        newExcelSheet.setSelected(((ReportSection) reportElement).isNewExcelSheet());
        newExcelSheet.addItemListener(this);

        //Disabled when the report uses column wrap
        if (reportMain.report.getColumnWrap() != null) {
            newExcelSheet.setEnabled(false);
        }
        add(newExcelSheet);
    }

    private void addPrintOnNewPageMenu() {
        printOnNewPage = new JCheckBoxMenuItem(LanguageEncoder.getText("Print On New Page"));
        printOnNewPage.setActionCommand("Print On New Page");
        // Cast to ReportTableElement, which covers both sections and tables; the listener is
        // attached after the state is set.
        printOnNewPage.setSelected(((ReportTableElement) reportElement).isPrintOnNewPage());

        //Disabled when the report uses column wrap
        if (reportMain.report.getColumnWrap() != null) {
            printOnNewPage.setEnabled(false);
        }
        printOnNewPage.addItemListener(this);
        add(printOnNewPage);
    }

    private void addSkipFirstValueMenu() {
        skipFirstValue = new JCheckBoxMenuItem(LanguageEncoder.getText("Skip First Value"));
        skipFirstValue.setActionCommand("Skip First Value");
        // Enabled only while Print On New Page is on. When disabled the item is shown unchecked
        // whatever the stored flag, because the stored value is read only in the enabled case.
        skipFirstValue.setEnabled(((ReportTableElement) reportElement).isPrintOnNewPage());
        skipFirstValue.setSelected(false);
        if (skipFirstValue.isEnabled()) {
            skipFirstValue.setSelected(((ReportTableElement) reportElement).isSkipFirstValue());
        }
        skipFirstValue.addItemListener(this);
        add(skipFirstValue);
    }

    private void addSkipFirstGroupValueMenu() {
        skipFirstGroupValue = new JCheckBoxMenuItem(LanguageEncoder.getText("Skip First Group Value"));
        skipFirstGroupValue.setActionCommand("Skip First Group Value");
        // Follows the same rule as Skip First Value, and column wrap additionally disables it
        // after its state has been set.
        skipFirstGroupValue.setEnabled(((ReportTableElement) reportElement).isPrintOnNewPage());
        skipFirstGroupValue.setSelected(false);
        if (skipFirstGroupValue.isEnabled()) {
            skipFirstGroupValue.setSelected(((ReportTableElement) reportElement).isSkipFirstGroupValue());
        }
        skipFirstGroupValue.addItemListener(this);

        //Disabled when the report uses column wrap
        if (reportMain.report.getColumnWrap() != null) {
            skipFirstGroupValue.setEnabled(false);
        }

        add(skipFirstGroupValue);
    }

    private void addFitGroupOnPageMenu() {
        // Both items are built only when ReportMain finds a ColInfo for the section; without one,
        // fitGroupOnPage keeps its earlier value or null, which the listeners test for.
        ColInfo colInfo = reportMain.findMatchingColInfo(reportElement);
        if (colInfo != null) {
            addSeparator();
            fitGroupOnPage = new JCheckBoxMenuItem(LanguageEncoder.getText("Fit Group On Page"));
            fitGroupOnPage.setActionCommand("Fit Group On Page");
            fitGroupOnPage.setSelected(colInfo.isFitGroupOnPage());
            fitGroupOnPage.addItemListener(this);
            add(fitGroupOnPage);
            // Fit Group On Page is disabled while Reset Page Number is checked; it relies on
            // resetPageNumber having been built earlier in the same pass.
            fitGroupOnPage.setEnabled(resetPageNumber.isSelected() != true);  //disable on reset page number
            skipFirstValueForFitGroup = new JCheckBoxMenuItem(LanguageEncoder.getText("Skip First Value"));
            // The skip option is meaningful only while Fit Group On Page is on; otherwise it is
            // disabled and left unchecked.
            if (colInfo.isFitGroupOnPage()) {
                skipFirstValueForFitGroup.setSelected(colInfo.skipFirstValueForFitGroup());
            } else {
                skipFirstValueForFitGroup.setEnabled(false);
            }
            skipFirstValueForFitGroup.setActionCommand("Skip First Value For Fit Group");
            skipFirstValueForFitGroup.addItemListener(this);
            add(skipFirstValueForFitGroup);

            //Disabled when the report uses column wrap
            if (reportMain.report.getColumnWrap() != null) {
                // Column wrap overrides the earlier enable decisions for both items.
                fitGroupOnPage.setEnabled(false);
                skipFirstValueForFitGroup.setEnabled(false);
            }

            addSeparator();
        }
    }

    private void addVertSnapMenu() {
        // "In range" items use the Snap All commands, which the ruler panel runs for every element
        // in range; the second submenu uses the plain commands that act on the selected elements.
        JMenu snapMenu1 = new JMenu(LanguageEncoder.getText("Snap Elements In Range"));
        snapMenu1.add(newMenuItem(LanguageEncoder.getText("Left"),"Snap All Left"));
        snapMenu1.add(newMenuItem(LanguageEncoder.getText("Midline"),"Snap All Midline V"));
        snapMenu1.add(newMenuItem(LanguageEncoder.getText("Right"),"Snap All Right"));


        JMenu snapMenu2 = new JMenu(LanguageEncoder.getText("Snap Selected Elements"));
        snapMenu2.add(newMenuItem(LanguageEncoder.getText("Left"),"Snap Left"));
        snapMenu2.add(newMenuItem(LanguageEncoder.getText("Midline"),"Snap Midline V"));
        snapMenu2.add(newMenuItem(LanguageEncoder.getText("Right"),"Snap Right"));

        // The item listeners on the submenus are guarded by isReady like every other source.
        snapMenu1.addItemListener(this);
        snapMenu2.addItemListener(this);

        add(snapMenu1);
        add(snapMenu2);

        // Separate All detaches every element from this guideline; Delete Guideline removes the
        // guideline itself through deleteElt.
        add(newMenuItem(LanguageEncoder.getText("Separate All"),"Separate All"));
        add(newMenuItem(LanguageEncoder.getText("Delete"),"Delete Guideline"));
    }

    private void addHorzSnapMenu() {
        // Horizontal snaps are carried out by the selected section panel, not the ruler panel used
        // for vertical snaps.
        JMenu snapMenu1 = new JMenu(LanguageEncoder.getText("Snap Elements In Range"));
        snapMenu1.add(newMenuItem(LanguageEncoder.getText("Top"),"Snap All Top"));
        snapMenu1.add(newMenuItem(LanguageEncoder.getText("Midline"),"Snap All Midline H"));
        snapMenu1.add(newMenuItem(LanguageEncoder.getText("Bottom"),"Snap All Bottom"));


        JMenu snapMenu2 = new JMenu(LanguageEncoder.getText("Snap Selected Elements"));
        snapMenu2.add(newMenuItem(LanguageEncoder.getText("Top"),"Snap Top"));
        snapMenu2.add(newMenuItem(LanguageEncoder.getText("Midline"),"Snap Midline H"));
        snapMenu2.add(newMenuItem(LanguageEncoder.getText("Bottom"),"Snap Bottom"));

        snapMenu1.addItemListener(this);
        snapMenu2.addItemListener(this);

        add(snapMenu1);
        add(snapMenu2);

        add(newMenuItem(LanguageEncoder.getText("Separate All"),"Separate All"));
        add(newMenuItem(LanguageEncoder.getText("Delete"),"Delete Guideline"));
    }

    void addLineThicknessMenu() {
        add(newMenuItem(LanguageEncoder.getText("Line Color & Thickness"),"Line Color & Thickness"));
    }

    void addLineStyleMenu() {
        add(newMenuItem(LanguageEncoder.getText("Line Style"),"Line Style"));
    }

    void addBorderStyleMenu() {
        add(newMenuItem(LanguageEncoder.getText("Border Style"),"Border Style"));
    }

    /**
     * Copy stores this element in ReportMain; Paste is disabled until some element has been stored
     * that way.
     */
    private void addCellAppearanceMenu() {
        JMenu cellAppearanceMenu = new JMenu(LanguageEncoder.getText("Element Appearance"));
        cellAppearanceMenu.add(newMenuItem(LanguageEncoder.getText("Copy"),"Copy Element Appearance"));
        JMenuItem mi = newMenuItem(LanguageEncoder.getText("Paste"),"Paste Element Appearance");
        cellAppearanceMenu.add(mi);

        if (reportMain.getCopiedElement() == null) {
            mi.setEnabled(false);
        }
        add(cellAppearanceMenu);
    }

    /**
     * The three choices are separate checkboxes whose ticks come from reportMain.selectedObject,
     * not from reportElement; each change reaches itemStateChanged, which sets the angle to 0, 90
     * or -90.
     */
    private void addRotateMenu() {
        JMenu rotateMenu = new JMenu(LanguageEncoder.getText("Rotate"));
        JCheckBoxMenuItem none = new JCheckBoxMenuItem(LanguageEncoder.getText("None"));
        none.setActionCommand("None");
        JCheckBoxMenuItem clockwise = new JCheckBoxMenuItem(LanguageEncoder.getText("Clockwise"));
        clockwise.setActionCommand("Clockwise");
        JCheckBoxMenuItem counter = new JCheckBoxMenuItem(LanguageEncoder.getText("CounterClockwise"));
        counter.setActionCommand("CounterClockwise");
        ReportElement selectedObject = reportMain.selectedObject;
        if (selectedObject != null) {
            none.setSelected(selectedObject.getRotateAngle() == ReportElement.ROTATE_NONE);
            clockwise.setSelected(selectedObject.getRotateAngle() == ReportElement.ROTATE_CLOCKWISE);
            counter.setSelected(selectedObject.getRotateAngle() == ReportElement.ROTATE_COUNTERCLOCKWISE);
        }
        none.addItemListener(this);
        clockwise.addItemListener(this);
        counter.addItemListener(this);
        rotateMenu.add(none);
        rotateMenu.add(clockwise);
        rotateMenu.add(counter);
        add(rotateMenu);
    }

    private void addLockPositionMenu() {
        lockPosition = new JCheckBoxMenuItem(LanguageEncoder.getText("Lock Position"));
        lockPosition.setActionCommand("Lock Position");
        // A guideline-attached element (snap or vertical snap not zero) shows the item disabled
        // and unchecked, whatever its lock flag.
        if (reportElement.getSnap() == 0 && reportElement.getVSnap() == 0) {
            lockPosition.setEnabled(true);
            lockPosition.setSelected(reportElement.isLocked());
        } else {
            lockPosition.setEnabled(false);
        }
        lockPosition.addItemListener(this);
        add(lockPosition);
    }

    private void addWordwrapMenu() {
        wordWrap = new JCheckBoxMenuItem(LanguageEncoder.getText("Wordwrap"));
        wordWrap.setActionCommand("Wordwrap");
        ReportElement selectedObject = reportMain.selectedObject;
        if (selectedObject != null) {
            // The menu shows the inverse of the element's no-wrap flag, and itemStateChanged
            // inverts it again when writing back.
            wordWrap.setSelected(!(selectedObject.isNoWrap()));
        }
        wordWrap.addItemListener(this);
        add(wordWrap);
    }

    private void addResizeToFitContentMenu() {
        resizeToFitContent = new JCheckBoxMenuItem(LanguageEncoder.getText("Resize To Fit Content"));
        resizeToFitContent.setActionCommand("Resize To Fit Content");
        ReportElement selectedObject = reportMain.selectedObject;
        if (selectedObject != null) {
            // State comes from the selected object; if nothing is selected the item starts
            // unchecked.
            resizeToFitContent.setSelected(selectedObject.isResizeToFitContent());
        }
        resizeToFitContent.addItemListener(this);
        add(resizeToFitContent);
    }

    private void addAutoResizeWidthContentMenu() {
        autoResizeWidth = new JCheckBoxMenuItem(LanguageEncoder.getText(AUTO_RESIZE_WIDTH));
        autoResizeWidth.setActionCommand(AUTO_RESIZE_WIDTH);
        ReportElement selectedObject = reportMain.selectedObject;
        // Only a SubReportObject carries the resize-width flag, so for other selected objects the
        // item starts unchecked.
        if (selectedObject != null && (selectedObject instanceof SubReportObject)) {
            autoResizeWidth.setSelected(((SubReportObject) selectedObject).isResizeWidth());
        }
        autoResizeWidth.addItemListener(this);
        add(autoResizeWidth);
    }

    /**
     * The label is translated, but the command keeps the untranslated key, so the string
     * comparisons in actionPerformed work in every language.
     */
    JMenuItem newMenuItem(String s, String command) {
        JMenuItem m = new JMenuItem(s);
        m.setActionCommand(command);
        m.addActionListener(this);
        return m;
    }

    /**
     * Unlike newMenuItem, this registers an ItemListener, so a radio item's changes go to
     * itemStateChanged.
     */
    JRadioButtonMenuItem newRadioButtonMenuItem(String s, String command) {
        JRadioButtonMenuItem m = new JRadioButtonMenuItem(s);
        m.setActionCommand(command);
        m.addItemListener(this);
        return m;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Ignores events raised while a build is still running.
        if (!isReady) {
            return;
        }

        // A backup is taken before every command, even one that is later rejected or unknown, so
        // each menu action can be undone as a unit.
        reportMain.createBackupReport();
        String cmd = e.getActionCommand();

        if (cmd.equals("Set Z-index")) {
            reportMain.setEltZIndex();
        } else if (cmd.equals("Section Height")) {
            reportMain.setEltHeight();
        } else if (cmd.equals("Set Style Class Name")) {
            reportMain.setEltStyleClassName();
        } else if (cmd.equals("Background Color")) {
            reportMain.setEltBackgroundColor();
        } else if (cmd.equals("Line Color & Thickness")) {
            reportMain.setEltLineThickness();
        } else if (cmd.equals("Line Style")) {
            reportMain.setLineStyle(parent);
        } else if (cmd.equals("Border Style")) {
            reportMain.setLineStyle(parent);
        } else if (cmd.equals("Edit")) {
            // Only Edit turns the Undo item on in the menu bar from here.
            reportMain.setEltText(parent);
            reportMain.menuBar.setUndoEnabled(true);
        } else if (cmd.equals("OriginalColumnHeader")) {
            reportMain.setOriginalColumnHeader(true);
        } else if (cmd.equals("Scripting")) {
            reportMain.setEltScript();
        } else if (cmd.equals("HTML Border")) {
            // The cast covers sections and tables, the two element types that get this item.
            reportMain.setHTMLBorder((ReportTableElement) reportElement);
        } else if (cmd.equals("Print On New Page")) {
            reportMain.setPrintOnNewPage((ReportTable) reportElement);
        } else if (cmd.equals("Border")) {
            reportMain.setEltBorder();
        } else if (cmd.equals("Invisible")) {
            reportMain.setEltVisible(false);
        } else if (cmd.equals("Visible")) {
            // Both tests are made independently, so an element that is both a column and a table
            // element would get both calls.
            if (reportElement instanceof ReportColumn) {
                reportMain.setColumnVisible(reportElement, true, parent, 0, null);
            }
            if (reportElement instanceof ReportTableElement) {
                reportMain.setSectionVisible(true, (ReportTableElement) reportElement);
            }
        } else if (cmd.equals("Select Column")) {
            reportMain.selectColumn(reportElement, parent);
        } else if (cmd.equals("Select Row")) {
            reportMain.selectRow(reportElement, parent);
        } else if (cmd.equals("Set Bounds")) {
            reportMain.setEltBounds();
        } else if (cmd.equals("Column Wrap")) {
            reportMain.setColumnWrapInfo();
        } else if (cmd.equals("Security")) {
            reportMain.setEltSecurity();
        } else if (cmd.equals("CustomID")) {
            reportMain.setEltCustomID();
        } else if (cmd.equals("Properties")) {
            reportMain.getEltProperties();
        } else if (cmd.equals("Edit Attributes")) {
            reportMain.editEltAttributes();
        } else if (cmd.equals("Export Format")) {
            reportMain.setEltImageOptions();
        } else if (cmd.equals("HyperLink")) {
            reportMain.setEltWebLink();
        } else if (cmd.equals("Insert Section")) {
            reportMain.addSubSection();
        } else if (cmd.equals("Remove Section")) {
            reportMain.removeSubSection();
        } else if (cmd.equals("Cut")) {
            reportMain.designPanel.rulerPanel.cutToClipBoard();
        } else if (cmd.equals("Copy")) {
            reportMain.designPanel.rulerPanel.copyToClipBoard();
        } else if (cmd.equals("Paste")) {

            // Pasting is refused when the target panel's element is a crosstab section, or is a
            // table in a crosstab report, unless ReportMain allows crosstab element moves.
            if (((reportMain.selectedPanel.getElement()) instanceof CrossTabReportSection || ((reportMain.selectedPanel.getElement()) instanceof ReportTable && reportMain.report.isCrossTab()))
                    && (reportMain.isAllowCrosstabElementMove() == false)) {
                new JMessageDialog(reportMain, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("You cannot insert element to CrossTab report section!"));
                return;
            } else {
                // The click point overrides the paste position only when both coordinates are
                // above zero; otherwise the ruler panel keeps its current pasteX and pasteY.
                if (clickX > 0 && clickY > 0) {
                    reportMain.designPanel.rulerPanel.pasteX = clickX;
                    reportMain.designPanel.rulerPanel.pasteY = clickY;
                }
                reportMain.designPanel.rulerPanel.pasteFromClipBoard(reportMain.selectedPanel);
            }
        } else if (cmd.equals("Snap Left")) {
            // Vertical snaps go through the ruler panel and horizontal snaps through the selected
            // section panel, matching how the guideline menus were split.
            reportMain.designPanel.rulerPanel.snapLeft(reportElement);
        } else if (cmd.equals("Snap Midline V")) {
            reportMain.designPanel.rulerPanel.snapMidlineV(reportElement);
        } else if (cmd.equals("Snap Right")) {
            reportMain.designPanel.rulerPanel.snapRight(reportElement);
        } else if (cmd.equals("Snap Top")) {
            reportMain.selectedPanel.snapTop(reportElement);
        } else if (cmd.equals("Snap Midline H")) {
            reportMain.selectedPanel.snapMidlineH(reportElement);
        } else if (cmd.equals("Snap Bottom")) {
            reportMain.selectedPanel.snapBottom(reportElement);
        } else if (cmd.equals("Separate from Guidelines")) {
            reportMain.report.removeEltFromGuideLine(reportElement);
        } else if (cmd.equals("Snap All Left")) {
            reportMain.designPanel.rulerPanel.snapAllLeft(reportElement);
        } else if (cmd.equals("Snap All Midline V")) {
            reportMain.designPanel.rulerPanel.snapAllMidlineV(reportElement);
        } else if (cmd.equals("Snap All Right")) {
            reportMain.designPanel.rulerPanel.snapAllRight(reportElement);
        } else if (cmd.equals("Snap All Top")) {
            reportMain.selectedPanel.snapAllTop(reportElement);
        } else if (cmd.equals("Snap All Midline H")) {
            reportMain.selectedPanel.snapAllMidlineH(reportElement);
        } else if (cmd.equals("Snap All Bottom")) {
            reportMain.selectedPanel.snapAllBottom(reportElement);
        } else if (cmd.equals("Separate All")) {
            // The cast holds because Separate All is only built into the guideline menus.
            reportMain.report.removeAllFromGuideLine((GuideLine) reportElement);
        } else if (cmd.equals("Delete Guideline")) {
            reportMain.deleteElt(reportElement, null, true);
        } else if (cmd.equals("Copy Element Appearance")) {
            reportMain.setCopiedElement(reportElement);
        } else if (cmd.equals("Paste Element Appearance")) {
            reportMain.pasteElementAppearance(reportElement);
        } else if (cmd.equals("Center Across Page")) {
            // Passes alignment 0 to the ruler panel's group alignment for the current selection.
            reportMain.designPanel.rulerPanel.setGroupAlignment((short) 0); // alignment zero
        } else {
            LOGGER.warning("Invalid action: " + cmd);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Swing reports both checking and unchecking, so each branch writes the checkbox's current
        // state instead of assuming a direction.
        if (!isReady) return;
        // The source is cast to JMenuItem; every item registered as an ItemListener in this class
        // is a menu item or menu.
        JMenuItem target = (JMenuItem) e.getSource();
        String cmd = target.getActionCommand();
        if (cmd.equals("Repeat On Every Page")) {
            ((ReportSection) reportElement).setRepeatOnEveryPage(repeatOnEveryPage.isSelected());
            reportMain.setModified();
        } else if (cmd.equals("Lock Position")) {
            reportElement.setLocked(lockPosition.isSelected());
            reportMain.setModified();
        } else if (cmd.equals("Wordwrap")) {
            // Wordwrap is written to reportMain.selectedObject, not to reportElement, matching
            // where addWordwrapMenu read its state.
            reportMain.selectedObject.setNoWrap(!wordWrap.isSelected());
            reportMain.setModified();
        } else if (cmd.equals("None")) {
            // The three rotation angles are 0, 90 and -90 degrees.
            reportMain.setEltRotate(0.0);
            reportMain.setModified();
        } else if (cmd.equals("Clockwise")) {
            reportMain.setEltRotate(90.0);
            reportMain.setModified();
        } else if (cmd.equals("CounterClockwise")) {
            reportMain.setEltRotate(-90.0);
            reportMain.setModified();
        } else if (cmd.equals("Resize To Fit Content")) {
            reportMain.selectedObject.setResizeToFitContent(resizeToFitContent.isSelected());
            reportMain.setModified();
        } else if (cmd.equals(AUTO_RESIZE_WIDTH)) {
            // The type check mirrors addAutoResizeWidthContentMenu; for any other selected object
            // nothing is changed or marked modified.
            if (reportMain.selectedObject != null && (reportMain.selectedObject instanceof SubReportObject)) {
                ((SubReportObject) reportMain.selectedObject).setResizeWidth(autoResizeWidth.isSelected());
                reportMain.setModified();
            }
        } else if (cmd.equals("Reset Page Number")) {
            // "Fit Group On Page" is switched off whenever "Reset Page Number" changes, in either
            // direction. fitGroupOnPage is only built when a matching ColInfo exists; without one
            // there is nothing to switch off.
            if (fitGroupOnPage != null) {
                fitGroupOnPage.setSelected(false);
            }
            ((ReportSection) reportElement).setResetPageNumber(resetPageNumber.isSelected());
            reportMain.setModified();
        } else if (cmd.equals("New Excel Sheet")) {
            ((ReportSection) reportElement).setNewExcelSheet(newExcelSheet.isSelected());
            reportMain.setModified();
        } else if (cmd.equals("Print On New Page")) {
            ((ReportTableElement) reportElement).setPrintOnNewPage(printOnNewPage.isSelected());
            // Turning Print On New Page off also clears both skip flags, since the skip items are
            // enabled only while it is on; turning it on leaves the skip flags as they were.
            if (printOnNewPage.isSelected() == false) {
                ((ReportTableElement) reportElement).setSkipFirstGroupValue(false);
                ((ReportTableElement) reportElement).setSkipFirstValue(false);
            }

            reportMain.setModified();
        } else if (cmd.equals("Skip First Value")) {
            ((ReportTableElement) reportElement).setSkipFirstValue(skipFirstValue.isSelected());
            reportMain.setModified();
        } else if (cmd.equals("Skip First Group Value")) {
            ((ReportTableElement) reportElement).setSkipFirstGroupValue(skipFirstGroupValue.isSelected());
            reportMain.setModified();
        } else if (cmd.equals("Fit Group On Page")) {
            // The ColInfo is looked up again at event time instead of being kept from the build,
            // and nothing is written if the lookup fails or the checkbox was never built.
            ColInfo colInfo = reportMain.findMatchingColInfo(reportElement);
            if (colInfo != null && fitGroupOnPage != null) {
                colInfo.setFitGroupOnPage(fitGroupOnPage.isSelected());
                reportMain.setModified();
            }
        } else if (cmd.equals("Skip First Value For Fit Group")) {
            ColInfo colInfo = reportMain.findMatchingColInfo(reportElement);
            if (colInfo != null && skipFirstValueForFitGroup != null) {
                colInfo.setSkipFirstValueForFitGroup(skipFirstValueForFitGroup.isSelected());
                reportMain.setModified();
            }
        } else if (cmd.equals("Resize Cells Proportionally")) {
            // This applies to the section or table the menu was built for, not to the selected
            // object.
            reportElement.setResizeToFitContent(resizeCells.isSelected());
            reportMain.setModified();

        } else if (cmd.equals("Set Section Style")) {
            // The state change is handed to ReportMain along with the panel, cast to
            // ReportElementPanel; this branch does not call setModified itself.
            reportMain.setSectionStyle((ReportElementPanel) parent, reportElement, setSectionStyleMenu.isSelected());
        }

    }

    /**
     * Takes effect on the next build of a section menu; the current items are not changed.
     */
    public void setAddPasteOp(boolean b) {
        addPasteOp = b;
    }

    /**
     * Stores the point where the menu was opened so that a later Paste places the content there.
     */
    public void setClickLocation(int x, int y) {
        clickX = x;
        clickY = y;
    }
}
