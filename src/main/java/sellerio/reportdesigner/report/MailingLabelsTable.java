/*
 * Lays out a columnar table as mailing labels, with the header and footer hidden. By default each
 * report column gets a companion label column whose text is a generated formula: the column's
 * caption followed by " : ". formatLabelColumn doubles report.colInfo, registers the generated
 * formulas in report.formulas, stacks visible label/value pairs vertically, and chains three
 * ColumnWrap objects across header, body and footer. Without label creation, one column is added
 * per existing colInfo entry.
 */
package sellerio.reportdesigner.report;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.util.ColInfo;

public class MailingLabelsTable extends ColumnarTable {

  private static final Logger LOGGER
        = Logger.getLogger(MailingLabelsTable.class.getName());

  public MailingLabelsTable(Report report)
  {
    this(report, true);
  }

  /**
   * When createLabel is false, no label columns or formulas are generated.
   */
  MailingLabelsTable(Report report, boolean createLabel)
  {
    super(report, false);
    getHeader().setVisible(false);
    getFooter().setVisible(false);
    formatColumn(createLabel);
  }

  public MailingLabelsTable(MailingLabelsTable _table)
  {
    super(_table);
  }

  @Override
  public void formatColumn()
  {
    formatColumn(true);
  }

  @Override
  public void formatColumn(boolean createLabel)
  {
    if(createLabel)
      formatLabelColumn();
    else
    {
      for (int i = 0; i < report.colInfo.length; i++)
      {
        ReportColumn rCol = report.createColumn(i, report.colInfo.length);
        rCol.setVisible(report.colInfo[i].isVisible());
        addColumn(rCol);
      }
    }
  }

  //assumption: if column is not visible then corresponding label is also not visible
  private void formatLabelColumn()
  {
    // The old array is kept so entries 0..nCol-1 can be copied back, while entries nCol..2nCol-1
    // hold the labels. For example, 3 columns give 6 slots, and the label for column 1 sits at
    // index 4.
    int nCol = report.colInfo.length;
    ColInfo[] colInfo = report.colInfo;
    report.colInfo = new ColInfo[nCol * 2];
    double y = 0;
    ReportColumn[] cols = new ReportColumn[nCol * 2];

    //Collect the formulas of the report and its subreports for the formula parser
    Vector formulaVec = new Vector();
    // The formulas of the report and of any non-null subreports are passed to the parser as its
    // formula context.
    formulaVec.add(report.formulas);
    for(int j=0; report.subReports != null && j < report.subReports.size(); j++)
    {
      Report rpt = report.getSubReportArray()[j];
      {
        if(rpt != null)
          formulaVec.add(rpt.formulas);
      }
    }

    for (int i = 0; i < nCol; i++)
    {
      report.colInfo[i] = colInfo[i];
      ReportColumn rCol = report.createColumn(i, nCol);
      rCol.setVisible(report.colInfo[i].isVisible());

      //create label

      String text = "\"" + rCol.getText() + " : \"";

      // The text is a quoted string literal, so a caption Name yields the formula "Name : ".
      Formula form = new Formula("ML_Generated_Formula" + i, text);
      report.colInfo[i + nCol] = new ColInfo(form, text, 12);
      report.colInfo[i + nCol].setVisible(report.colInfo[i].isVisible());
      try
      {
      ByteArrayInputStream inputStream = new ByteArrayInputStream(text.getBytes("UTF-8"));
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");

        NewFormulaParser qfp = new NewFormulaParser(inputStreamReader);
        form.setFormula(qfp.parse(formulaVec,null, null , "ML_Generated_Formula" + i));
      }
      catch(Exception ex)
      {
        // A parse failure is only logged at FINEST, and the formula is still appended to
        // report.formulas.
        LOGGER.log(Level.FINEST, "Failed to read formula", ex);
      }
      report.formulas.addElement(form);
      //design label column
      ReportColumn colLbl = report.createColumn(i + nCol, nCol);
      colLbl.setVisible(report.colInfo[i].isVisible());
      // Only visible pairs are placed: the label at x 0 with width 2, the value at x 2. Hidden
      // columns take no vertical space, so y ends as the stacked height.
      if(rCol.isVisible())
      {
        colLbl.setX(0);
        colLbl.setY(y);
        colLbl.setWidth(2);

        rCol.setX(2);
        rCol.setY(y);
        y += rCol.getHeight();
      }
      cols[i] = rCol;
      cols[i + nCol] = colLbl;
    }

    // Value columns are added first, then label columns, matching the colInfo index order.
    for (ReportColumn col : cols)
    {
      addColumn(col);
    }

    setHeight(y);

    //create columnwrap
    ColumnWrap colWrapH = new ColumnWrap(3);
    ColumnWrap colWrap = new ColumnWrap(3);
    ColumnWrap colWrapF = new ColumnWrap(3);

    // The header wrap links to the body wrap, which links to the footer wrap; the body's wrap
    // count is -1.
    colWrapH.setNextLine(colWrap);
    colWrap.setNextLine(colWrapF);
    colWrap.setWrapCount(-1);

    getHeader().addData(colWrapH);
    addImage(colWrap);
    getFooter().addData(colWrapF);

    //set first label description column ( first to start the label) as main colwrap.
    report.setColumnWrap(colWrapH);
  }
}
