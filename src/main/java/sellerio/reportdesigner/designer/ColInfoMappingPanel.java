/*
 * Swing wizard step that shows one table row per entry of reportWizard.colInfo and lets the user
 * set each column's visibility and, depending on reportWizard.reportType, master flags, row and
 * column breaks, aggregation and sort order, plus Top N, data-source order, side-by-side and
 * crosstab total options. init builds the table and option panels once, seeding them from defaults
 * chosen by data type or, on a redo, from the current colInfo and report. A custom renderer both
 * draws each cell and records, on every paint, which cells the model lets the user edit, while
 * itemStateChanged keeps related cells and controls consistent during editing. On Done or Next,
 * actionPerformed turns the table rows into cloned ColInfo objects, writes the options back to the
 * shared ReportWizard, builds or reuses a Report, and then either moves to the next panel or
 * finishes the wizard.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.report.Formula;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.ColInfo;

/**
 * Listens to its own four buttons as an ActionListener and, as an ItemListener, to the shared cell
 * editors and option controls; all lasting state is kept in reportWizard, which this panel reads
 * in init and updates in actionPerformed.
 */
public class ColInfoMappingPanel extends JPanel implements ActionListener,ItemListener
{
	private static final Logger LOGGER = Logger.getLogger(ColInfoMappingPanel.class.getName());
    /**
     * Translated labels, looked up once through LanguageEncoder when the class is loaded; some are
     * passed through getText again where they are placed on the panel.
     */
    public static final String ROW_AGGREGATION = LanguageEncoder.getText("Row Aggregation");
    public static final String HIDE = LanguageEncoder.getText("Hide");
    public static final String LEFT = LanguageEncoder.getText("Left");
    public static final String RIGHT = LanguageEncoder.getText("Right");
    public static final String ROW_AGGREGATION_GRAND_TOTAL = LanguageEncoder.getText("Show Column Aggregation Grand Total");
    public static final String RE_ORDER_COLUMNS = LanguageEncoder.getText("Reorder Columns");
    public static final String ROW_AGGREGATION_SUBTOTAL = LanguageEncoder.getText("Column Aggregation Subtotal");
    public static final String HEADER = LanguageEncoder.getText("Header");
    public static final String FOOTER = LanguageEncoder.getText("Footer");
    public static final String VERTICAL = LanguageEncoder.getText("Vertical");
    public static final String HORIZONTAL = LanguageEncoder.getText("Horizontal");
    public static final String ALIGN_COLUMN_BREAK_VALUE = LanguageEncoder.getText("Align Column Break Value");

    private JButton next;
    private JButton cancel;
    private JButton back;
    private JButton done;
    /**
     * Shared wizard state: colInfo, colData, report, reportType and the crosstab options all live
     * here, so the table model is the panel's only other copy of the mapping.
     */
    private ReportWizard reportWizard;
    /**
     * Shown again by Back when not in redo mode; it stays null when the redo constructor is used,
     * because Back then builds a new ReportMapping instead.
     */
    private JPanel prevPanel;
    /**
     * Optional next step; when still null on Next, a PreSelectReportElement is created and kept
     * here, so a later Next from this panel reuses the same instance.
     */
    private JPanel nextPanel;
    private JTable table;
    /**
     * Index into ColInfo.AGGR used as the fallback: getAggrIndex returns it for unknown names and,
     * in crosstabs, for AGGR[0], and the crosstab combo listener replaces a chosen AGGR[0] with
     * it.
     */
    private int defaultAGGR = 7;
    /**
     * Created only for master-details reports; it lists dataName in table row order, so its
     * selected index is also a table row index and a colInfo index.
     */
    private JComboBox primaryKey;

    /**
     * The Top N controls exist only for columnar, summary and master-details reports; for crosstab
     * and mailing labels topN stays null, which later code tests before touching them.
     */
    private JComboBox topNColumn;
	private JComboBox topNOrder;
    /**
     * True when the mapping of an existing report is being reopened: init then seeds cells and
     * options from reportWizard.colInfo and reportWizard.report instead of type-based defaults,
     * and Done compares against them to decide whether anything changed.
     */
    private boolean isRedoDataMappingOp = false;
	/**
	 * Together with redo mode, decides whether the Apply Template and Apply Formula checkboxes are
	 * shown and whether actionPerformed reads them and asks for confirmation.
	 */
	private boolean enableApplyTemplate = false;
    /**
     * Present only for summary reports; isAggCol treats its absence as checked.
     */
    private JCheckBox performAgg;
	/**
	 * Created by createKeepDataSourceOrderPanel for master-details, summary and crosstab reports;
	 * null for columnar and mailing labels.
	 */
	private JCheckBox keepDataSourceOrder;
	private JCheckBox sideBySide;
    private JCheckBox applyTemplate;
    private JCheckBox applyFormula;
	private JCheckBox topN;
    private JCheckBox checkBoxReOrderColumns;
    private JCheckBox showRowAggregationGrandTotal;
    private JRadioButton rowAggregationGrandTotalOnLeft;
    private JRadioButton rowAggregationGrandTotalOnRight;
    private JRadioButton rowAggregationSubtotalHidden;
    private JRadioButton rowAggregationSubtotalOnLeft;
    private JRadioButton rowAggregationSubtotalOnRight;
    private JRadioButton columnAggregationHidden;
    private JRadioButton columnAggregationInHeader;
    private JRadioButton columnAggregationInFooter;
    private JRadioButton alignCrossTabColBkValVert;
    private JRadioButton alignCrossTabColBkValHori;
	private JTextField topNumber;
	/**
	 * Untranslated order names stored as the cell values of crosstab column 7; getOrderIndex and
	 * getOrderText map them to 0, 1 and 2 by exact string match, so all three must stay in step.
	 */
	private String orderText[] = {"not sorted", "ascending", "descending"};
    /**
     * Used for a new report: Back returns to prevPanel and the template checkboxes stay hidden.
     */
    public ColInfoMappingPanel(ReportWizard reportWizard, JPanel prevPanel)
    {
        this(reportWizard, prevPanel, false);
    }

    /**
     * Same as the two-argument form, but can show the Apply Template and Apply Formula checkboxes
     * and their confirmation step.
     */
    public ColInfoMappingPanel(ReportWizard reportWizard, JPanel prevPanel, boolean enableApplyTemplate)
    {
        this.reportWizard = reportWizard;
        this.prevPanel = prevPanel;
		this.enableApplyTemplate = enableApplyTemplate;
        init();
    }

    /**
     * Used when reopening an existing report's mapping; prevPanel is left null because Back builds
     * a fresh ReportMapping in this mode.
     */
    public ColInfoMappingPanel(ReportWizard reportWizard, boolean isReDoDataMappingOp)
    {
        this.reportWizard = reportWizard;
        this.isRedoDataMappingOp = isReDoDataMappingOp;
        init();
    }

    /**
     * Builds the whole panel at construction. The column count follows the report type: 3 base
     * columns (name, type, visible), 4 for master-details, 6 for summary and 8 for crosstab. Table
     * row i always describes colInfo[i]; rows whose mapping is -1 keep null cells and a null entry
     * in dataName.
     */
    private void init()
    {
        setLayout(new BorderLayout());
        JPanel topPanel = new JPanel();
        topPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Column Information")));
        topPanel.setLayout(new BorderLayout());

        // Both default to row 0 and change only in redo mode, when a primary key or Top N column
        // is found in colInfo.
        int primaryColumn = 0;
		int topNColumnIdx = 0;
        int nCol = 3;
        if (isMasterDetails())
            nCol = 4;
        else if (isSummary())
            nCol = 6;
        else if (isCrossTab())
            nCol = 8;

        Object data[][] = new Object[reportWizard.colInfo.length][nCol];
        String dataName[] = new String[reportWizard.colInfo.length];
        int dataType[] = new int[reportWizard.colInfo.length];
        boolean perform_aggregation = false;

        // -1 means not found; these track candidate defaults: the first and last column that is
        // neither numeric nor date-time, and the last numeric column.
        int firstVarCharCol = -1;
        int lastVarCharCol = -1;
        int lastNumericCol = -1;
        for (int i = 0; i < data.length; i++)
        {
            // A mapping of -1 means the column has no entry in colData, so the row is left empty.
            if (reportWizard.colInfo[i].getMapping() == -1)
                continue;

            // The mapping is an index into reportWizard.colData, the source of the column's name
            // and types.
            ColData tmpCol = reportWizard.colData[reportWizard.colInfo[i].getMapping()];
            data[i][0] = tmpCol.getName();
            dataName[i] = tmpCol.getName();
            // The Data Type cell shows the original type name, while the numeric and date-time
            // checks below use getDataType.
            data[i][1] = DataType.getTypeName(tmpCol.getOriginalDataType());
            dataType[i] = tmpCol.getDataType();

            if (!DataType.isDateTime(dataType[i])
                && !DataType.isNumeric(dataType[i]))
            {
                if (firstVarCharCol == -1)
                    firstVarCharCol = i;
                lastVarCharCol = i;
            }

            // last numeric field is the default column break value
            if (DataType.isNumeric(dataType[i]))
                lastNumericCol = i;
        }

        // A summary needs one default row break; with no text column, row 0 is used.
        if (isSummary() && firstVarCharCol == -1)
            firstVarCharCol = 0;

        // A crosstab needs a row break, a column break and a column break value; missing
        // candidates fall back to the first and last rows.
        if (isCrossTab())
        {
            if (firstVarCharCol == -1)
                firstVarCharCol = 0;
            if (lastNumericCol == -1)
                lastNumericCol = dataName.length - 1;

            // pick a column break that differs from the row break and the column break value
            if (lastVarCharCol == -1 || lastVarCharCol == firstVarCharCol || lastVarCharCol == lastNumericCol)
            {
                for (int i = dataName.length - 1; i >= 0; i--)
                {
                    if (i != firstVarCharCol && i != lastNumericCol)
                        lastVarCharCol = i;
                }
            }

            // Keeps the row break left of the column break. Example: numbers in 0 and 1 and text
            // in 2 give first=2, lastNumeric=1; the loop above sets last=0, and the swap makes row
            // break 0 and column break 2.
            if (lastVarCharCol < firstVarCharCol)
            {
                int tmp = firstVarCharCol;
                firstVarCharCol = lastVarCharCol;
                lastVarCharCol = tmp;
            }
        }

        // Second pass fills the flag, aggregation and order cells now that the defaults are known.
        for (int i = 0; i < data.length; i++)
        {
            if (reportWizard.colInfo[i].getMapping() == -1)
                continue;

            // Visible comes from colInfo on a redo; new mappings start with every mapped column
            // visible.
            if (isRedoDataMappingOp)
                data[i][2] = Boolean.valueOf(reportWizard.colInfo[i].isVisible());
            else
                data[i][2] = Boolean.TRUE;
			
			// Records the table row of the saved Top N column so its combo can be preselected
			// further down.
			if (isRedoDataMappingOp && reportWizard.report.isTopNReport() && reportWizard.colInfo[i].isTopN())
				topNColumnIdx = i;

            if (isMasterDetails())
            {
                if (isRedoDataMappingOp)
                {
                    // On a redo the master flag and primary key come from colInfo; otherwise only
                    // row 0 starts as master.
                    data[i][3] = Boolean.valueOf(reportWizard.colInfo[i].isMaster());
                    if (reportWizard.colInfo[i].isPrimaryKey())
                        primaryColumn = i;
                }
                else
                    data[i][3] = Boolean.valueOf(i == 0);
            }
            else if (isSummary())
            {
                if (isRedoDataMappingOp)
                {
                    // Summary redo: row break, saved aggregation name and repeat flag come from
                    // colInfo; any aggregated column turns the Perform Column Aggregation box on.
                    data[i][3] = Boolean.valueOf(reportWizard.colInfo[i].isRowBreak());
                    data[i][4] = ColInfo.AGGR[reportWizard.colInfo[i].getAggregation()];
                    data[i][5] = Boolean.valueOf(reportWizard.colInfo[i].isRepeatBreakField());
                    if (reportWizard.colInfo[i].isAggregatedColumn())
                        perform_aggregation = true;
                }
                else
                {
                    // Summary default: only firstVarCharCol is a row break and the aggregation
                    // starts at AGGR[0], since getDefaultAggregationType returns 0 outside
                    // crosstabs.
                    data[i][3] = Boolean.valueOf(i == firstVarCharCol);
                    data[i][4] = ColInfo.AGGR[getDefaultAggregationType(dataType[i])];
                    data[i][5] = Boolean.FALSE;
                }
            }
            else if (isCrossTab())
            {
                if (isRedoDataMappingOp)
                {
                    // A saved column that is both row and column break shows only as a column
                    // break, keeping the three flag cells exclusive.
                    data[i][3] = Boolean.valueOf(reportWizard.colInfo[i].isRowBreak() && !reportWizard.colInfo[i].isColumnBreak());
                    data[i][4] = Boolean.valueOf(reportWizard.colInfo[i].isColumnBreak());
                    data[i][5] = Boolean.valueOf(reportWizard.colInfo[i].isColumnBreakValue());
                    data[i][6] = ColInfo.AGGR[reportWizard.colInfo[i].getAggregation()];
                    data[i][7] = getOrderText(reportWizard.colInfo[i].getOrderInfo());
                }
                else
                {
                    // Column 7 (order) is left null here; getOrderIndex maps null to 0, so the
                    // renderer shows "not sorted".
                    data[i][3] = Boolean.valueOf(i == firstVarCharCol);
                    data[i][4] = Boolean.valueOf(i == lastVarCharCol);
                    data[i][5] = Boolean.valueOf(i == lastNumericCol);
                    data[i][6] = ColInfo.AGGR[getDefaultAggregationType(dataType[i])];
                }
            }
        }

        // Header lengths must match nCol for each report type, since the renderer and editors are
        // set for columns 0 to nCol-1.
        String header[] = {LanguageEncoder.getText("Column Name"), LanguageEncoder.getText("Data Type"), LanguageEncoder.getText("Visible")};
        if (isMasterDetails())
            header = new String[] {
                LanguageEncoder.getText("Column Name"), LanguageEncoder.getText("Data Type"), LanguageEncoder.getText("Visible"), LanguageEncoder.getText("Master Field")
            }
            ;
        else if (isSummary())
            header = new String[] {
                LanguageEncoder.getText("Column Name"), LanguageEncoder.getText("Data Type"), LanguageEncoder.getText("Visible"), LanguageEncoder.getText("Row Break"), LanguageEncoder.getText("Aggregation"), LanguageEncoder.getText("Repeat break field")
            }
            ;
        else if (isCrossTab())
            header = new String[] {
                LanguageEncoder.getText("Column Name"), LanguageEncoder.getText("Data Type"), LanguageEncoder.getText("Visible"), LanguageEncoder.getText("Row Break"), LanguageEncoder.getText("Column Break"), LanguageEncoder.getText("Column Break Value"), LanguageEncoder.getText("Aggregation"), LanguageEncoder.getText("Order")
            }
            ;

        // MyTableModel starts with every cell non-editable; the renderer switches cells on as they
        // are painted.
        table = new JTable(new MyTableModel(data, header));
        table.setGridColor(Color.lightGray);
        table.getTableHeader().setReorderingAllowed(false);
        table.setCellSelectionEnabled(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // One editor instance serves all columns of its kind. The checkbox and combo editors also
        // report to itemStateChanged, which is how cell edits reach the cross-cell rules.
        JTextField editableField = new JTextField();
        editableField.setHorizontalAlignment(SwingConstants.LEFT);
        DefaultCellEditor textEditor = new DefaultCellEditor(editableField);
        JTextField nonEditableField = new JTextField();
        nonEditableField.setEditable(false);
        nonEditableField.setHorizontalAlignment(SwingConstants.LEFT);
        DefaultCellEditor labelEditor = new DefaultCellEditor(nonEditableField);
        JCheckBox checkBox = new JCheckBox();
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        DefaultCellEditor checkBoxEditor = new DefaultCellEditor(checkBox);
        checkBox.addItemListener(this);
        JComboBox comboBox = new JComboBox(ColInfo.AGGR);
        DefaultCellEditor comboBoxEditor = new DefaultCellEditor(comboBox);
        comboBox.addItemListener(this);
        JComboBox orderComboBox = new JComboBox(orderText);
        DefaultCellEditor orderComboBoxEditor = new DefaultCellEditor(orderComboBox);
        orderComboBox.addItemListener(this);

        // A single renderer draws every column and, as a side effect, updates which cells are
        // editable.
        MyRenderer myRenderer = new MyRenderer();
        for (int i = 0; i < nCol; i++)
            table.getColumnModel().getColumn(i).setCellRenderer(myRenderer);

        // These editors take effect only where MyTableModel.isCellEditable returns true; columns 0
        // and 1 go through the renderer's label branch, which never marks a cell editable.
        table.getColumnModel().getColumn(0).setCellEditor(textEditor);
        table.getColumnModel().getColumn(1).setCellEditor(labelEditor);
        table.getColumnModel().getColumn(2).setCellEditor(checkBoxEditor);
        table.getColumnModel().getColumn(2).setMinWidth(30);

        if (isMasterDetails())
        {
            table.getColumnModel().getColumn(3).setCellEditor(checkBoxEditor);
        }
        else if (isSummary())
        {
            table.getColumnModel().getColumn(3).setCellEditor(checkBoxEditor);
            table.getColumnModel().getColumn(4).setCellEditor(comboBoxEditor);
            table.getColumnModel().getColumn(5).setCellEditor(checkBoxEditor);
        }
        else if (isCrossTab())
        {
            table.getColumnModel().getColumn(3).setCellEditor(checkBoxEditor);
            table.getColumnModel().getColumn(4).setCellEditor(checkBoxEditor);
            table.getColumnModel().getColumn(5).setCellEditor(checkBoxEditor);
            table.getColumnModel().getColumn(6).setCellEditor(comboBoxEditor);
            table.getColumnModel().getColumn(7).setCellEditor(orderComboBoxEditor);

            table.getColumnModel().getColumn(3).setMinWidth(50);
            table.getColumnModel().getColumn(4).setMinWidth(50);
            table.getColumnModel().getColumn(5).setMinWidth(100);
        }

        JScrollPane scroller = new JScrollPane();
        scroller.getViewport().add(table);
        scroller.getViewport().setBackground(table.getBackground());
        topPanel.add("Center", scroller);

 		// Columnar reports get only the Top N row; the three Top N fields are enabled only while
 		// the box is checked.
 		if (isColumnar())
        {
            JPanel columnarPanel = new JPanel();
            columnarPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
            columnarPanel.add(topN = new JCheckBox(LanguageEncoder.getText("Top N Report"), false));
            topN.addItemListener(this);
            columnarPanel.add(new JLabel(LanguageEncoder.getText("Column")));
            columnarPanel.add(topNColumn = new JComboBox(dataName));
            columnarPanel.add(new JLabel(LanguageEncoder.getText("Number")));
            columnarPanel.add(topNumber = new JTextField(5));
            columnarPanel.add(topNOrder = new JComboBox(new String[]{"Ascending","Descending"}));

            if (isRedoDataMappingOp)
                topN.setSelected(reportWizard.report.isTopNReport());
            topNColumn.setEnabled(topN.isSelected());
            topNumber.setEnabled(topN.isSelected());
            topNOrder.setEnabled(topN.isSelected());
            // The saved count and direction are shown only if the report was already Top N; index
            // 0 of topNOrder means ascending.
            if (topN.isSelected())
            {
                topNColumn.setSelectedIndex(topNColumnIdx);
                topNumber.setText((reportWizard.report.getTopN() + ""));
                topNOrder.setSelectedIndex(reportWizard.report.isAscending() ? 0 : 1);
            }
            topPanel.add("South", columnarPanel);
		}
        else if (isMasterDetails())
        {
            JPanel mdPanel = new JPanel(new BorderLayout());

            JPanel pkPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            pkPanel.add(new JLabel(LanguageEncoder.getText("Primary Key")));
            pkPanel.add(primaryKey = new JComboBox(dataName));
            // The primary-key row is forced to master in the table, matching the renderer, which
            // disables the visible and master cells of that row.
            primaryKey.setSelectedIndex(primaryColumn);
            table.setValueAt(Boolean.TRUE, primaryColumn, 3);
            // The listener is attached after the initial selection, so seeding does not trigger
            // itemStateChanged.
            primaryKey.addItemListener(this);

            JPanel sbsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            // Side-by-side is read back on Done and written to reportWizard.sideBySide.
            sideBySide = new JCheckBox(LanguageEncoder.getText("Side-By-Side Layout"), false);
            if (isRedoDataMappingOp)
                sideBySide.setSelected(reportWizard.sideBySide);
            sbsPanel.add(sideBySide);
			
			// Same Top N controls as the columnar layout, placed below the side-by-side and
			// data-source order rows.
			JPanel topNPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            topNPanel.add(topN = new JCheckBox(LanguageEncoder.getText("Top N Report"), false));
            topN.addItemListener(this);
            topNPanel.add(new JLabel(LanguageEncoder.getText("Column")));
            topNPanel.add(topNColumn = new JComboBox(dataName));
            topNPanel.add(new JLabel(LanguageEncoder.getText("Number")));
            topNPanel.add(topNumber = new JTextField(5));
            topNPanel.add(topNOrder = new JComboBox(new String[]{"Ascending","Descending"}));
            if (isRedoDataMappingOp)
                topN.setSelected(reportWizard.report.isTopNReport());
            topNColumn.setEnabled(topN.isSelected());
            topNumber.setEnabled(topN.isSelected());
            topNOrder.setEnabled(topN.isSelected());
			if (topN.isSelected())
            {
                topNColumn.setSelectedIndex(topNColumnIdx);
                topNumber.setText((reportWizard.report.getTopN() + ""));
                topNOrder.setSelectedIndex(reportWizard.report.isAscending() ? 0 : 1);
            }

            JPanel bottomPanel = new JPanel(new BorderLayout());
            bottomPanel.add("North", pkPanel);
            mdPanel.add("North",sbsPanel);
			mdPanel.add("Center",createKeepDataSourceOrderPanel());
            mdPanel.add("South",topNPanel);
            bottomPanel.add("South",mdPanel);
            topPanel.add("South", bottomPanel);
        }
        else if (isSummary())
        {
            JPanel sbPanel = new JPanel(new BorderLayout());

            JPanel summaryPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            // On a redo the box is checked if any saved column was aggregated; isAggCol reads it
            // on Done.
            summaryPanel.add(performAgg = new JCheckBox(LanguageEncoder.getText("Perform Column Aggregation"), false));
            if (isRedoDataMappingOp)
                performAgg.setSelected(perform_aggregation);
			
			JPanel topNPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            topNPanel.add(topN = new JCheckBox(LanguageEncoder.getText("Top N Report"), false));
            topN.addItemListener(this);
            topNPanel.add(new JLabel(LanguageEncoder.getText("Column")));
            topNPanel.add(topNColumn = new JComboBox(dataName));
            topNPanel.add(new JLabel(LanguageEncoder.getText("Number")));
            topNPanel.add(topNumber = new JTextField(5));
            topNPanel.add(topNOrder = new JComboBox(new String[]{"Ascending","Descending"}));
            if (isRedoDataMappingOp)
                topN.setSelected(reportWizard.report.isTopNReport());
            topNColumn.setEnabled(topN.isSelected());
            topNumber.setEnabled(topN.isSelected());
            topNOrder.setEnabled(topN.isSelected());
            if (topN.isSelected())
            {
                topNColumn.setSelectedIndex(topNColumnIdx);
                topNumber.setText((reportWizard.report.getTopN() + ""));
                topNOrder.setSelectedIndex(reportWizard.report.isAscending() ? 0 : 1);
            }
            sbPanel.add("North",summaryPanel);
			sbPanel.add("Center",createKeepDataSourceOrderPanel());
            sbPanel.add("South", topNPanel);
            topPanel.add("South", sbPanel);
        }
        else if (isCrossTab())
        {
            // Reordering starts checked; on Done it moves row breaks then column breaks to the
            // front of colInfo.
            JPanel reOrderColumns = new JPanel(new FlowLayout(FlowLayout.LEFT));
            reOrderColumns.add(checkBoxReOrderColumns = new JCheckBox(LanguageEncoder.getText(RE_ORDER_COLUMNS), true));
            checkBoxReOrderColumns.addItemListener(this);

            JPanel rowAggregationGrandTotalPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            // Defaults: grand total shown, grand total and subtotal on the right, column
            // aggregation in the footer, break values aligned horizontally.
            showRowAggregationGrandTotal = new JCheckBox(ROW_AGGREGATION_GRAND_TOTAL, true);
            rowAggregationGrandTotalOnLeft = new JRadioButton(LEFT);
            rowAggregationGrandTotalOnRight = new JRadioButton(RIGHT);
            rowAggregationGrandTotalOnRight.setSelected(true);

            rowAggregationGrandTotalPanel.add(showRowAggregationGrandTotal);

            JPanel totalColumnPositionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            totalColumnPositionPanel.add(new JLabel(LanguageEncoder.getText(ROW_AGGREGATION_SUBTOTAL)));
            rowAggregationSubtotalHidden = new JRadioButton(HIDE);
            rowAggregationSubtotalOnLeft = new JRadioButton(LEFT);
            rowAggregationSubtotalOnRight = new JRadioButton(RIGHT);
            rowAggregationSubtotalOnRight.setSelected(true);
            // The ButtonGroups make each set of radio buttons mutually exclusive, so exactly one
            // choice is read on Done.
            ButtonGroup rowSubtotalGroup = new ButtonGroup();
            rowSubtotalGroup.add(rowAggregationSubtotalHidden);
            rowSubtotalGroup.add(rowAggregationSubtotalOnLeft);
            rowSubtotalGroup.add(rowAggregationSubtotalOnRight);

            totalColumnPositionPanel.add(rowAggregationSubtotalHidden);
            totalColumnPositionPanel.add(rowAggregationSubtotalOnLeft);
            totalColumnPositionPanel.add(rowAggregationSubtotalOnRight);

            JPanel formulaPositionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            formulaPositionPanel.add(new JLabel(LanguageEncoder.getText(ROW_AGGREGATION)));
            columnAggregationHidden = new JRadioButton(LanguageEncoder.getText(HIDE));
            columnAggregationInHeader = new JRadioButton(HEADER);
            columnAggregationInFooter = new JRadioButton(FOOTER);
            columnAggregationInFooter.setSelected(true);
            ButtonGroup columnAggregationGroup = new ButtonGroup();
            columnAggregationGroup.add(columnAggregationHidden);
            columnAggregationGroup.add(columnAggregationInHeader);
            columnAggregationGroup.add(columnAggregationInFooter);

            formulaPositionPanel.add(columnAggregationHidden);
            formulaPositionPanel.add(columnAggregationInHeader);
            formulaPositionPanel.add(columnAggregationInFooter);

            JPanel alignColumnBreakValuePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            alignColumnBreakValuePanel.add(new JLabel(ALIGN_COLUMN_BREAK_VALUE));
            alignCrossTabColBkValVert = new JRadioButton(VERTICAL);
            alignCrossTabColBkValHori = new JRadioButton(HORIZONTAL);
            alignCrossTabColBkValHori.setSelected(true);
            ButtonGroup alignGroup = new ButtonGroup();
            alignGroup.add(alignCrossTabColBkValVert);
            alignGroup.add(alignCrossTabColBkValHori);

            alignColumnBreakValuePanel.add(alignCrossTabColBkValVert);
            alignColumnBreakValuePanel.add(alignCrossTabColBkValHori);

            // On a redo the saved crosstab options replace the defaults; the subtotal and column
            // aggregation settings each combine a show flag and a position flag into one of three
            // radio choices.
            if (isRedoDataMappingOp)
            {
                setReOrderColumns();
                setRowAggregationGrandTotal();
                setRowAggregationSubtotal();
                if (reportWizard.isShowColumnAggregation())
                {
                    if (reportWizard.isColumnAggregationInFooter())
                        columnAggregationInFooter.setSelected(true);
                    else
                        columnAggregationInHeader.setSelected(true);
                }
                else
                    columnAggregationHidden.setSelected(true);
                if (reportWizard.isAlignCrossTabColBkValHori())
                    alignCrossTabColBkValHori.setSelected(true);
                else
                    alignCrossTabColBkValVert.setSelected(true);
            }
            JPanel crosstabPanel = new JPanel(new GridLayout(-1, 1));
            crosstabPanel.add(reOrderColumns);
            crosstabPanel.add(rowAggregationGrandTotalPanel);
            crosstabPanel.add(totalColumnPositionPanel);
            crosstabPanel.add(formulaPositionPanel);
            crosstabPanel.add(alignColumnBreakValuePanel);

            JPanel bottomPanel = new JPanel(new BorderLayout());
            bottomPanel.add("North", createKeepDataSourceOrderPanel());
            bottomPanel.add("South", crosstabPanel);
            topPanel.add("South", bottomPanel);
        }

        add("Center", topPanel);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBorder(new EmptyBorder(20, 0, 20, 0));
        // Template application starts checked except for crosstab and master-details reports;
        // Apply Formula is usable only while it is checked.
        applyTemplate = new JCheckBox(LanguageEncoder.getText("Apply Template"), !isCrossTab() && !isMasterDetails());
        applyTemplate.setHorizontalTextPosition(SwingConstants.LEFT);
        applyTemplate.addItemListener(this);
        applyFormula = new JCheckBox(LanguageEncoder.getText("Apply Formula And Script"), false);
        applyFormula.setEnabled(applyTemplate.isSelected());
        applyFormula.setHorizontalTextPosition(SwingConstants.LEFT);

        done = new JButton(LanguageEncoder.getText("Done"));
        next = new JButton(LanguageEncoder.getText("Next >>"));
        cancel = new JButton(LanguageEncoder.getText("Cancel"));
        back = new JButton(LanguageEncoder.getText("<< Back"));

        // The template checkboxes are shown only where actionPerformed reads them, in redo mode or
        // when enableApplyTemplate is set.
        if (isRedoDataMappingOp || enableApplyTemplate)
        {
            buttonPanel.add(applyTemplate);
            buttonPanel.add(applyFormula);
        }

        buttonPanel.add(back);
        buttonPanel.add(cancel);
        buttonPanel.add(done);
        // Next is left off the panel when the predefined-templates step is skipped; mailing labels
        // keep it but disabled.
        if (!reportWizard.reportmain.isSkipPredefinedTemplatesStep())
        	buttonPanel.add(next);

        cancel.addActionListener(this);
        back.addActionListener(this);
        done.addActionListener(this);
        next.addActionListener(this);

        if (isMailingLabels())
            next.setEnabled(false);

        add("South", buttonPanel);
    }

    /**
     * Maps two wizard flags to three radio buttons: hidden when not shown, otherwise left or
     * right.
     */
    private void setRowAggregationSubtotal()
    {
        if (reportWizard.isShowRowAggregationSubtotal())
        {
            if (reportWizard.isRowAggregationSubtotalOnLeft())
                rowAggregationSubtotalOnLeft.setSelected(true);
            else
                rowAggregationSubtotalOnRight.setSelected(true);
        }
        else
            rowAggregationSubtotalHidden.setSelected(true);
    }

    private void setRowAggregationGrandTotal()
    {
        showRowAggregationGrandTotal.setSelected(reportWizard.isShowRowAggregationGrandTotal());
    }

    private void setReOrderColumns()
    {
        checkBoxReOrderColumns.setSelected(reportWizard.isReOrderColumns());
    }

	/**
	 * Builds a fresh checkbox on each call and stores it in keepDataSourceOrder, replacing any
	 * earlier one. It starts checked, or takes the report's setting on a redo; in crosstabs the
	 * label goes on the left.
	 */
	private JPanel createKeepDataSourceOrderPanel()
	{
		JPanel keepPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		keepPanel.add(keepDataSourceOrder = new JCheckBox(LanguageEncoder.getText("Keep Data Source Order"), true));
		keepDataSourceOrder.addItemListener(this);
		if (isRedoDataMappingOp)
			keepDataSourceOrder.setSelected(reportWizard.report.isKeepDataSourceOrder());
		if (isCrossTab())
			keepDataSourceOrder.setHorizontalTextPosition(SwingConstants.LEFT);
		return keepPanel;
	}

    /**
     * Default index into ColInfo.AGGR: 0 outside crosstabs; in crosstabs 1 for numeric columns and
     * 7 for all others.
     */
    private int getDefaultAggregationType(int datatype)
    {
        if (!isCrossTab())
            return 0;

        if (DataType.isNumeric(datatype))
            return 1;
        else
            return 7;
    }

    /**
     * reportType codes used by this class: 0 columnar, 1 summary, 2 crosstab, 3 master-details, 4
     * mailing labels.
     */
    private boolean isColumnar()
    {
        return (reportWizard.reportType == 0);
    }

    private boolean isMailingLabels()
    {
        return (reportWizard.reportType == 4);
    }

    private boolean isSummary()
    {
        return (reportWizard.reportType == 1);
    }

    private boolean isCrossTab()
    {
        return (reportWizard.reportType == 2);
    }

    private boolean isMasterDetails()
    {
        return (reportWizard.reportType == 3);
    }

    /**
     * Dispatches on the event source. topN, keepDataSourceOrder and applyTemplate are JCheckBoxes
     * too, so they must be tested before the generic JCheckBox branch, which handles the table's
     * checkbox editor.
     */
    public void itemStateChanged(ItemEvent e)
    {
		if (e.getSource() == topN)
        {
			topNColumn.setEnabled(topN.isSelected());
                    topNumber.setEnabled(topN.isSelected());
                    topNOrder.setEnabled(topN.isSelected());			
        }
		else if (e.getSource() == keepDataSourceOrder && topN != null)
		{
			topN.setEnabled(!keepDataSourceOrder.isSelected());
			if (keepDataSourceOrder.isSelected())
				topN.setSelected(false);
		}
        else if (e.getSource() == applyTemplate)
        {
			applyFormula.setEnabled(applyTemplate.isSelected());
        }
        else if (e.getSource() instanceof JCheckBox)
        {
        	// If no cell is being edited, row and column stay 0 and none of the column rules below
        	// match.
        	int row = 0;
        	int column = 0;
        	if (table.isEditing())
        	{
        		row = table.getEditingRow();
        		column = table.getEditingColumn();
        	}
            try
            {
                // editCellAt with an invalid cell first stops the edit in progress, which commits
                // the checkbox value to the model before it is read below.
                table.editCellAt(-1, -1);
                table.clearSelection();
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.FINEST, "Cannot reset selection", ex);
            }
            table.repaint();

            // Crosstab row break, column break and break value (columns 3 to 5) exclude each
            // other. Example: checking column 4 clears (4-3+1)%3+3 = 5 and (4-3+2)%3+3 = 3.
            if ((column == 3 || column == 4 || column == 5)
    			&& ((Boolean) table.getValueAt(row, column)).booleanValue()
    			&& isCrossTab())
    		{
    			table.setValueAt(Boolean.FALSE, row, (column -3 + 1) % 3 + 3);
    			table.setValueAt(Boolean.FALSE, row, (column -3 + 2) % 3 + 3);
                table.repaint();
    		}
            // A column break or break value must be visible, so checking either sets Visible;
            // clearing Visible clears all three flag cells.
            if (isCrossTab())
            {
                if (column == 4 || column == 5)
                {
                    boolean check = ( (Boolean) table.getValueAt(row, column)).booleanValue();
                    if (check)
                        table.setValueAt(Boolean.TRUE, row, 2);
                }
                if (column == 2)
                {
                    boolean check = ( (Boolean) table.getValueAt(row, column)).booleanValue();
                    if (!check)
                    {
                        table.setValueAt(Boolean.FALSE, row, 3);
                        table.setValueAt(Boolean.FALSE, row, 4);
                        table.setValueAt(Boolean.FALSE, row, 5);
                    }
                }
                table.repaint();
            }
        }
        else if (e.getSource() instanceof JComboBox && isCrossTab())
        {
        	// Index changes from the order combo (column 7) are ignored.
        	int column = 0;
        	if (table.isEditing())
        	{
        		column = table.getEditingColumn();
        	}
        	if (column == 7)
        	{
        		return;
        	}

            JComboBox combobox = (JComboBox) e.getSource();
            // Only the aggregation combo has AGGR.length items; choosing AGGR[0] in a crosstab is
            // changed to defaultAGGR, matching getAggrIndex.
            if (combobox.getItemCount() == ColInfo.AGGR.length && combobox.getSelectedIndex() == 0)
                combobox.setSelectedIndex(defaultAGGR);
        }
        else if (e.getSource() instanceof JComboBox && isMasterDetails())
        {
            // Commits the pending edit and then marks the newly chosen primary-key row as master;
            // fireTableDataChanged repaints, so the renderer re-evaluates which cells are locked.
            try
            {
                table.editCellAt(-1, -1);
                table.clearSelection();
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.FINEST, "Cannot reset selection", ex);
            }
            // The primary-key row is always marked as master.
            if (e.getSource() == primaryKey && primaryKey.getSelectedIndex() >= 0)
                table.setValueAt(Boolean.TRUE, primaryKey.getSelectedIndex(), 3);
            ( (DefaultTableModel) table.getModel()).fireTableDataChanged();
        }
    }

    /**
     * Without the summary checkbox, as in crosstabs, every non-break column is aggregated.
     */
    private boolean isAggCol()
    {
        if (performAgg == null)
            return true;
        else
            return performAgg.isSelected();
    }

    public void setNextPanel(JPanel nextPanel)
    {
        this.nextPanel = nextPanel;
    }

    /**
     * Cancel, Back, Done and Next all come here. Done and Next validate and apply the mapping; any
     * exception on that path is caught at the end, logged and shown to the user.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object target = e.getSource();
        if (target == cancel)
        {
            reportWizard.cancel();
        }

        if (target == back)
        {
            // In redo mode Back builds a new ReportMapping for the same wizard instead of
            // returning to a stored panel.
            if (isRedoDataMappingOp)
                reportWizard.swapPanel(this, new ReportMapping(reportWizard, isRedoDataMappingOp));
            else
                reportWizard.swapPanel(this, prevPanel);
        }
        else if (target == done || target == next)
        {
            try
            {
				// Asks for confirmation when existing format may be lost: always for Next, and for
				// Done when Apply Template is unchecked.
				if (isRedoDataMappingOp || enableApplyTemplate)
				{
					if (target == next || (!applyTemplate.isSelected()))
					{
						int selection = -1;
						if (target == done && !applyTemplate.isSelected())
						{
							selection = JOptionPane.showConfirmDialog(
								this,
								LanguageEncoder.getText(
									"Format and options will be lost if you choose to not apply template.  Would you like to continue?"),
								LanguageEncoder.getText("Warning!"),
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE);
						}
						else if (target == next)
						{
							selection = JOptionPane.showConfirmDialog(
								this,
								LanguageEncoder.getText(
									"Format and options will be lost.  Would you like to continue?"),
								LanguageEncoder.getText("Warning!"),
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE);
						}
						// showConfirmDialog returns 0 for Yes; No or closing the dialog (-1 when
						// it never ran) stops here before anything is changed.
						if (selection != 0)
						{
							return;
						}
					}
				}
                TableModel model = table.getModel();
                short colBreakValAggr = 7;
                // Works on clones, so reportWizard.colInfo keeps its old values for comparison
                // until it is replaced further down.
                ColInfo newcolInfo[] = new ColInfo[reportWizard.colInfo.length];
                for (int i = 0; i < newcolInfo.length; i++)
                    newcolInfo[i] = (ColInfo) reportWizard.colInfo[i].clone();

                // Assumes model row i matches colInfo[i], as built in init.
                for (int i = 0; i < model.getRowCount(); i++)
                {
                    if (newcolInfo[i].getMapping() == -1)
                        continue;
                    ColData coldata = reportWizard.colData[newcolInfo[i].getMapping()];
                    newcolInfo[i].setDBTableName(coldata.getTableName());
                    newcolInfo[i].setName( (String) model.getValueAt(i, 0));
                    newcolInfo[i].setVisible( ( (Boolean) model.getValueAt(i, 2)).booleanValue());

                    // Columnar and mailing-label reports use none of the break, master or
                    // aggregation flags, so all are cleared.
                    if (isColumnar() || isMailingLabels())
                    {
                        newcolInfo[i].setMaster(false);
                        newcolInfo[i].setRowBreak(false);
                        newcolInfo[i].setColumnBreak(false);
                        newcolInfo[i].setColumnBreakValue(false);
                        newcolInfo[i].setAggregation(false, (short) 0);
                    }
                    else if (isMasterDetails())
                    {
                        newcolInfo[i].setRowBreak(false);
                        newcolInfo[i].setColumnBreak(false);
                        newcolInfo[i].setColumnBreakValue(false);
                        newcolInfo[i].setAggregation(false, (short) 0);
                        newcolInfo[i].setMaster( ( (Boolean) model.getValueAt(i, 3)).booleanValue());
                    }
                    else
                    {
                        // Precedence when reading a row: column break (4), then break value (5),
                        // then row break (3), else a plain column. Breaks and break values take
                        // their aggregation from column 6; only column breaks take the order from
                        // column 7.
                        if (isCrossTab() && ( (Boolean) model.getValueAt(i, 4)).booleanValue())
                        {

                            newcolInfo[i].setColumnBreakValue(false);
                            newcolInfo[i].setRowBreak(false);
                            newcolInfo[i].setColumnBreak(true);

                            colBreakValAggr = (short) getAggrIndex( (String) model.getValueAt(i, 6));
                            newcolInfo[i].setAggregation(colBreakValAggr);
                            newcolInfo[i].setOrderInfo(getOrderIndex( (String) model.getValueAt(i, 7)));

                        }
                        else if (isCrossTab() && ( (Boolean) model.getValueAt(i, 5)).booleanValue())
                        {
                            colBreakValAggr = (short) getAggrIndex( (String) model.getValueAt(i, 6));

                            newcolInfo[i].setColumnBreak(false);
                            newcolInfo[i].setRowBreak(false);
                            newcolInfo[i].setColumnBreakValue(true);
                            newcolInfo[i].setAggregation(colBreakValAggr);
                        }
                        else if ( ( (Boolean) model.getValueAt(i, 3)).booleanValue())
                        {
                            newcolInfo[i].setColumnBreak(false);
                            newcolInfo[i].setColumnBreakValue(false);
                            newcolInfo[i].setRowBreak(true);

                            // Summary row breaks also read the Repeat break field flag from column
                            // 5.
                            if (isSummary())
                            {
                                newcolInfo[i].setRepeatBreakField( ( (Boolean) model.getValueAt(i, 5)).booleanValue());
                            }
                        }
                        else
                        {
                            // Plain columns are aggregated only if isAggCol allows; the
                            // aggregation name is read from column 6 in crosstabs and column 4 in
                            // summaries.
                            newcolInfo[i].setColumnBreak(false);
                            newcolInfo[i].setColumnBreakValue(false);
                            newcolInfo[i].setRowBreak(false);
                            if (isCrossTab())
                                newcolInfo[i].setAggregation(isAggCol(), (short) getAggrIndex( (String) model.getValueAt(i, 6)));
                            else
                                newcolInfo[i].setAggregation(isAggCol(), (short) getAggrIndex( (String) model.getValueAt(i, 4)));
                        }
                    }
                }

                if (isMasterDetails())
                {
                    // The primaryKey combo index doubles as a colInfo index because both follow
                    // table row order.
                    newcolInfo[primaryKey.getSelectedIndex()].setPrimaryKey(true);

                    // Marks the wizard modified when only the side-by-side choice changed on a
                    // redo.
                    if (isRedoDataMappingOp && !reportWizard.isModified() && reportWizard.sideBySide != sideBySide.isSelected())
                        reportWizard.setModified();

                    reportWizard.sideBySide = sideBySide.isSelected();
                }
                boolean crossTabAttrChanged = false;
                if (isCrossTab())
                {
                    // Crosstab settings always mark the report modified and set
                    // crossTabAttrChanged, which skips the redoColInfo shortcut below.
                    if (checkBoxReOrderColumns.isSelected())
                        newcolInfo = reorderColInfoForCrosstabs(newcolInfo);
                    reportWizard.setModified();
                    crossTabAttrChanged = true;
                    reportWizard.setReOrderColumns(checkBoxReOrderColumns.isSelected());
                    reportWizard.setShowRowAggregationGrandTotal(showRowAggregationGrandTotal.isSelected());
                    reportWizard.setShowRowAggregationSubtotal(!rowAggregationSubtotalHidden.isSelected());
                    reportWizard.setRowAggregationSubtotalOnLeft(rowAggregationSubtotalOnLeft.isSelected());
                    reportWizard.setRowAggregationGrandTotalOnLeft(rowAggregationGrandTotalOnLeft.isSelected());
                    reportWizard.setShowColumnAggregation(!columnAggregationHidden.isSelected());
                    reportWizard.setColumnAggregationInFooter(columnAggregationInFooter.isSelected());
                    reportWizard.setAlignCrossTabColBkValHori(alignCrossTabColBkValHori.isSelected());
                }
				// Copied for every report type that has the checkbox, in redo mode or not.
				if (keepDataSourceOrder != null)
					reportWizard.keepDataSourceOrder = keepDataSourceOrder.isSelected();
				
				boolean keepDataSourceOrderChanged = false;
                if (isRedoDataMappingOp)
                {
                    // Any changed ColInfo, compared with equals against the old entry at the same
                    // index, marks the wizard modified.
                    if (!reportWizard.isModified())
                    {
                        for (int i = 0; i < newcolInfo.length; i++)
                        {
                            if (!newcolInfo[i].equals(reportWizard.colInfo[i]))
                            {
                                reportWizard.setModified();
                            }
                        }
						
                    }
					if (topN != null)
					{
						// Clears every column's Top N flag and the report's Top N count; if Top N
						// is still checked, the block further down sets them again.
						for (int i = 0; i < newcolInfo.length; i++)
                        {
							newcolInfo[i].setTopN(false);
							reportWizard.report.setTopN(0);
							reportWizard.setModified();
                        }
					}
					
					// Records a changed data-source order on the report and flags it, which forces
					// a new report below instead of reuse.
					if (keepDataSourceOrder != null && keepDataSourceOrder.isSelected() != reportWizard.report.isKeepDataSourceOrder())
					{
						reportWizard.report.setKeepDataSourceOrder(keepDataSourceOrder.isSelected());
						keepDataSourceOrderChanged = true;
						reportWizard.setModified();
					}
                    // Carries saved query parameters over to the wizard.
                    if (reportWizard.report.getQueryParameters() != null && reportWizard.report.getQueryParameters().size() > 0)
                    {
                        reportWizard.queryParameters = reportWizard.report.getQueryParameters();
                        reportWizard.setModified();
                    }
                }
				// Formula application is kept only together with template application; dropping
				// either marks the report modified.
				if(isRedoDataMappingOp || enableApplyTemplate)
				{
					reportWizard.setApplyTemplate(applyTemplate.isSelected());
					if (applyTemplate.isSelected())
					{
						reportWizard.setApplyFormula(applyFormula.isSelected());
					}
					else
					{
						reportWizard.setApplyFormula(false);
					}
					if (!applyTemplate.isSelected() || !applyFormula.isSelected())
						reportWizard.setModified();
				}
                // The count must parse as an integer above 0, otherwise an error is shown and Done
                // or Next stops. The wizard settings written above are not reverted by that
                // return.
                if (topN != null && topN.isSelected())
                {
					int number = 0;
					try
					{
						number = Integer.parseInt(topNumber.getText());
					}
					catch (NumberFormatException ex)
					{
						LOGGER.log(Level.FINEST, "Top N: Invalid number", ex);
						new JMessageDialog(reportWizard, 
							LanguageEncoder.getText("Error"), 
							LanguageEncoder.getText("Top N number must be an integer greater than 0"));
						return;
					}
					if (number <= 0)
					{
						new JMessageDialog(reportWizard, 
							LanguageEncoder.getText("Error"), 
							LanguageEncoder.getText("Top N number must be an integer greater than 0"));
						return;
					}
                    // The text already parsed successfully above, so this second parse yields the
                    // same value.
                    newcolInfo[topNColumn.getSelectedIndex()].setTopN(true);
                    reportWizard.setTopN(Integer.parseInt(topNumber.getText()));
                    reportWizard.setAscending(topNOrder.getSelectedIndex() == 0);
                    reportWizard.setModified();
                }

                // By default the new ColInfo array replaces the old one; only a non-crosstab redo
                // that does not need a full report redo asks reportWizard.redoColInfo, whose
                // result decides the replacement.
                boolean redoColInfo = true;
                if (!crossTabAttrChanged && isRedoDataMappingOp && !reportWizard.redoReport())
                {
                    redoColInfo = reportWizard.redoColInfo(newcolInfo);
                }
                if (redoColInfo)
                    reportWizard.colInfo = newcolInfo;

                // style stays -1 when there is no previous report; otherwise the old style and
                // preview-edit setting carry over.
                Report report = null;
                int style = -1;
                if (reportWizard.report != null)
                {
                    reportWizard.allowPreviewEdit = reportWizard.report.allowPreviewEdit;
                    style = reportWizard.report.reportStyle;
                }
                // A new report is built when colInfo was replaced, data-source order changed or
                // the report is master-details; otherwise the existing report is reused. Formulas
                // are copied only if applyFormula is set and a previous report exists.
                if (redoColInfo || keepDataSourceOrderChanged || isMasterDetails())
                {
                    report = reportWizard.createReport(style);
                    if (reportWizard.applyFormula && reportWizard.report != null)
                    {
                        Vector<Formula> formulas = reportWizard.report.formulas;
                        report.formulas = formulas;
                    }
                }
                else
                {
                    report = reportWizard.reUseReport();
                    report.reportStyle = style;
                }
                // Copies drill-down names from the old report's first table to columns of the new
                // first table with the same text, ignoring case. Example: old "Sales" with a
                // drill-down name passes it to new "SALES"; a later matching old column overrides
                // an earlier one.
                if (reportWizard.report != null)
                {
                    int tc1 = report.getReportTables().elementAt(0).getColumnCount();
                    int tc2 = reportWizard.report.getReportTables().elementAt(0).getColumnCount();
                    for (int i = 0; i < tc1; i++)
                    {
                        for (int j = 0; j < tc2; j++)
                        {
                            if ( reportWizard.report.getReportTables().elementAt(0).getColumn(j).getDrillDownName() != null &&
                                report.getReportTables().elementAt(0).getColumn(i).getText().equalsIgnoreCase( reportWizard.report.getReportTables().elementAt(0).getColumn(j).getText()))
                            {
                                report.getReportTables().elementAt(0).getColumn(i).setDrillDownName( reportWizard.report.getReportTables().elementAt(0).getColumn(j).getDrillDownName());
                            }
                        }
                    }
                }

                reportWizard.report = report;

                // Next always continues without template application and moves to the next panel.
                if (target == next)
                {
                    reportWizard.applyTemplate = false;
                    if (nextPanel == null)
                        nextPanel = new PreSelectReportElement(reportWizard, this);

                    reportWizard.swapPanel(this, nextPanel);
                }
                else
                {
                    // Done on a redo with nothing changed just closes the wizard.
                    if (isRedoDataMappingOp && !reportWizard.isModified())
                    {
                        LOGGER.finest("Cancel report wizard");
                        reportWizard.cancel();
                        return;
                    }

                    // Redo and data-source updates finish through doneWizard(report); a non-design
                    // view of a fixed-field crosstab is then retrieved again without a data
                    // update.
                    if (isRedoDataMappingOp || (reportWizard instanceof UpdateDataSourceWizard))
                    {
                        reportWizard.doneWizard(report);
                        if (!reportWizard.reportmain.isDesignMode() && reportWizard.reportmain.report.isCrossTabFixedField())
                        {
                            reportWizard.reportmain.do_retrieveWithoutDataUpdate(false);
                        }
                    }
                    else
                    {
                        // A new report is finished, then formatted with its style and its columns
                        // auto-fitted.
                        reportWizard.doneWizard(report, false);
                        reportWizard.formatReport(report.reportStyle);
                        reportWizard.reportmain.autoFitColumns();
                    }
                }
            }
            catch (Exception ex)
            {
                // resetColInfo acts on whatever array reportWizard.colInfo holds now, which is the
                // new one if it was already replaced above.
                LOGGER.log(Level.SEVERE, "Cannot create report", ex);
                resetColInfo();
                String str = LanguageEncoder.getText("Cannot create report!") + " " + ex.getMessage();

                new JMessageDialog(reportWizard, LanguageEncoder.getText("Warning"), str);
            }
        }
    }

    /**
     * Stable partition: row breaks first, then column breaks, then the rest, each group in its
     * original order. Example: A(plain), B(column), C(row), D(row) becomes C, D, B, A, because row
     * breaks insert at numberOfRowBreaks and column breaks at numberOfRowBreaks +
     * numberOfColBreaks.
     */
    private ColInfo[] reorderColInfoForCrosstabs(ColInfo[] newcolInfo) {
        int numberOfRowBreaks = 0;
        int numberOfColBreaks = 0;
        List<ColInfo> colInfos = new ArrayList<ColInfo>();
        for (ColInfo clInfo : newcolInfo) {
            if (clInfo.isRowBreak()) {
                colInfos.add(numberOfRowBreaks, clInfo);
                numberOfRowBreaks++;
            } else if (clInfo.isColumnBreak()) {
                colInfos.add(numberOfRowBreaks + numberOfColBreaks, clInfo);
                numberOfColBreaks++;
            } else {
                colInfos.add(clInfo);
            }
        }

        newcolInfo = colInfos.toArray(new ColInfo[0]);
        return newcolInfo;
    }

    /**
     * Resets each mapped entry in place to its source name, visible, with no master, break or
     * aggregation flags; unmapped entries are skipped.
     */
    private void resetColInfo()
    {
        for (int i = 0; i < reportWizard.colInfo.length; i++)
        {
            ColInfo colinfo = reportWizard.colInfo[i];
            if (colinfo.getMapping() == -1)
                continue;

            colinfo.setName(reportWizard.colData[colinfo.getMapping()].getName());
            colinfo.setMaster(false);
            colinfo.setVisible(true);
            colinfo.setRowBreak(false);
            colinfo.setColumnBreak(false);
            colinfo.setColumnBreakValue(false);
            colinfo.setAggregation(false, (short) 0);
        }
    }

    /**
     * Maps an aggregation name to its ColInfo.AGGR index. In crosstabs AGGR[0] maps to
     * defaultAGGR; a null or unknown name also gets defaultAGGR.
     */
    private int getAggrIndex(String str)
    {
        if (isCrossTab() && ColInfo.AGGR[0].equals(str))
            return defaultAGGR;

        for (int i = 0; i < ColInfo.AGGR.length; i++)
        {
            if (ColInfo.AGGR[i].equals(str))
            {
                return i;
            }
        }
        return defaultAGGR;
    }

    /**
     * Null and "not sorted" give 0, "ascending" gives 1, and any other string gives 2.
     */
    private int getOrderIndex(String str)
    {
        if (str == null || str.equals("not sorted"))
            return 0;
        else if (str.equals("ascending"))
            return 1;
        else
            return 2;
    }

    /**
     * 0 and 1 map to their names; any other value, for example 5, gives "descending".
     */
    private String getOrderText(int i)
    {
        if (i == 0)
            return "not sorted";
        else if (i == 1)
            return "ascending";
        else
            return "descending";
    }

    /**
     * Creates a new component for every cell it paints and, through MyTableModel.setCellEditable,
     * decides whether that cell may be edited.
     */
    private class MyRenderer implements TableCellRenderer
    {
        /**
         * Used only as a source of standard selection and background colors.
         */
        private JTextField text = new JTextField("TEMP");

        /**
         * Only master-details reports lock cells here: the primary-key row's visible and master
         * cells, and the visible cell of any master row. Returns false when the cell is locked.
         */
        private boolean setEnabled(JComponent comp, int row, int col)
        {
            if (isMasterDetails())
            {
                if ( (col == 2 || col == 3) && primaryKey.getSelectedIndex() == row)
                {
                    comp.setEnabled(false);
                    return false;
                }

                if (col == 2 && ( (Boolean) (table.getModel().getValueAt(row, 3))).booleanValue())
                {
                    comp.setEnabled(false);
                    return false;
                }
            }

            return true;
        }

        /**
         * Null values show as the text "null"; in crosstabs column 0 is converted without that
         * check.
         */
        private String getName(Object obj, int col)
        {
            if (isCrossTab() && col == 0)
                return obj.toString();
            if (obj != null)
                return obj.toString();
            else
                return "null";
        }

        /**
         * Dispatches by column: 2, 3 and 5, plus 4 in crosstabs, are checkboxes; 7 is the order
         * combo; 4 in summaries and 6 in crosstabs are aggregation combos; all others are plain
         * labels.
         */
        public Component getTableCellRendererComponent(JTable tbl, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
        {

            if (column == 2 || column == 3 || column == 5 || (column == 4 && isCrossTab()))
            {
                JCheckBox checkBox = new JCheckBox();
                checkBox.setOpaque(true);
                checkBox.setHorizontalAlignment(SwingConstants.CENTER);
                checkBox.setSelected( ( (Boolean) value).booleanValue());
                if (isSelected)
                {
                    checkBox.setBackground(text.getSelectionColor());
                    checkBox.setForeground(text.getSelectedTextColor());
                }
                else
                {
                    checkBox.setBackground(text.getBackground());
                    checkBox.setForeground(text.getForeground());
                }
                // Each paint stores whether this cell may be edited, so editability follows the
                // latest paint.
                if (table.getModel() instanceof MyTableModel)
                    ((MyTableModel) table.getModel()).setCellEditable(setEnabled(checkBox, row, column), row, column);
                else
                    setEnabled(checkBox, row, column);

                return checkBox;
            }
            else if (column == 7)  //order
            {
                JComboBox comboBox = new JComboBox(orderText);
                comboBox.setSelectedIndex(getOrderIndex( (String) value));
                if (isSelected)
                {
                    comboBox.setBackground(text.getSelectionColor());
                    comboBox.setForeground(text.getForeground());
                }
                else
                {
                    comboBox.setBackground(text.getBackground());
                    comboBox.setForeground(text.getForeground());
                }
                boolean enabled = false;
                enabled = ( (Boolean) table.getModel().getValueAt(row, 4)).booleanValue();
                comboBox.setEnabled(enabled);

                if (table.getModel() instanceof MyTableModel)
                {
                    ( (MyTableModel) table.getModel()).setCellEditable(enabled, row, column);
                    if (!setEnabled(comboBox, row, column))
                        ( (MyTableModel) table.getModel()).setCellEditable(false, row, column);
                }
                else
                {
                    setEnabled(comboBox, row, column);
                }
                return comboBox;
            }
            else if (column == 4 || column == 6)  //aggregation
            {
                JComboBox comboBox = new JComboBox(ColInfo.AGGR);
                comboBox.setSelectedIndex(getAggrIndex( (String) value));
                if (isSelected)
                {
                    comboBox.setBackground(text.getSelectionColor());
                    comboBox.setForeground(text.getForeground());
                }
                else
                {
                    comboBox.setBackground(text.getBackground());
                    comboBox.setForeground(text.getForeground());
                }

                boolean enabled = false;
                if (isCrossTab())
                    enabled = !( ( (Boolean) table.getModel().getValueAt(row, 3)).booleanValue() || ( (Boolean) table.getModel().getValueAt(row, 4)).booleanValue());
                else
                    enabled = !( ( (Boolean) table.getModel().getValueAt(row, 3)).booleanValue());
                comboBox.setEnabled(enabled);

                if (table.getModel() instanceof MyTableModel)
                {
                    ( (MyTableModel) table.getModel()).setCellEditable(enabled, row, column);
                    if (!setEnabled(comboBox, row, column))
                        ( (MyTableModel) table.getModel()).setCellEditable(false, row, column);
                }
                else
                {
                    setEnabled(comboBox, row, column);
                }
                return comboBox;
            }
            else
            {
                JLabel label = new JLabel(getName(value, column));
                label.setOpaque(true);
                if (isSelected)
                {
                    label.setBackground(text.getSelectionColor());
                    label.setForeground(text.getSelectedTextColor());
                }
                else
                {
                    label.setBackground(table.getBackground());
                    label.setForeground(table.getForeground());
                }
                return label;
            }
        }
    }

    /**
     * DefaultTableModel whose editability comes from a per-cell map filled by MyRenderer instead
     * of a fixed rule.
     */
    private static class MyTableModel extends DefaultTableModel implements TableModelListener
    {
        private boolean[][] editableMap;

        public MyTableModel(Object[][] data, Object[] columnNames)
        {
            super(data, columnNames);
            // Starts all false, so no cell is editable until painted; the width is read from
            // data[0], so at least one row is needed.
            editableMap = new boolean[data.length][data[0].length];
        }

        public boolean isCellEditable(int row, int column)
        {
            return editableMap[row][column];
        }

        public void setCellEditable(boolean state, int row, int column)
        {
            editableMap[row][column] = state;
        }

        public void tableChanged(TableModelEvent e)
        {}
    }

}
