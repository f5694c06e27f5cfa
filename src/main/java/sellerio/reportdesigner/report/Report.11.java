package sellerio.reportdesigner.report;

import java.awt.Color;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.util.IAlertable;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.reportdesigner.ReportElements.GuideLine;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IHTMLLinksProvider;
import sellerio.reportdesigner.util.IQueryMultiValueInParam;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.IReportTypeConstants;
import sellerio.reportdesigner.util.internal.FormatUtil;
import sellerio.reportdesigner.util.internal.ReportUtil;

public class Report implements IReportTypeConstants, IReport, IAlertable
{
    private static final Logger LOGGER = Logger.getLogger(Report.class.getName());
    public int reportType = 0;
    public int topN;
    public boolean ascending = true;
    public ColData[] colData;
    public DBInfoBasic dbInfo;
    public XMLFileQueryInfo xmlFileQueryInfo;
    public boolean colDataSorted;
    public ReportCell[] formula = new ReportCell[4];
    public Vector<Formula> formulas = new Vector<Formula>();
    public Vector<Script> scripts = new Vector<Script>();
    public Vector<Parameter> formulaParameters = new Vector<Parameter>();
    public Vector <Parameter>queryParameters = new Vector<Parameter>();

    public Vector<GuideLine> vGuideLines = null;
    public Vector<GuideLine> hGuideLines = null;

    protected QueryFileInfo queryFileInfo;
    boolean isDynamicExport = false;

    private ReportSection pageHeader = new ReportSection("PG_HDR");
    private ReportSection reportHeader = new ReportSection("RPT_HDR");
    private Vector<ReportTable> reportTables = new Vector<ReportTable>();
    private ReportSection reportFooter = new ReportSection("RPT_FTR");
    private ReportSection pageFooter = new ReportSection("PG_FTR");

    private boolean sideBySideLayout = false;
    private boolean alignCrossTabColBkValHori = true;
    private int columnBreakCount = 0;
    private int columnBreakValueCount = 0;
    private String nullDataOption = "Null";
    private boolean isApplyBoundSelected = false;
    private boolean isHttpsDynamicExport = false;
    private IHTMLLinksProvider htmlLinksProvider = null;
    private Hashtable<String, byte[]> drilldownReportHashTable = null;
    private int dbSourceType = -1;
    private byte [][] queryFileBytes = null;
    private Color backgroundColor = null;
    private ReportImage backgroundImage = null;
    private boolean isCopy = false;

    public QueryFileInfo getQueryFileInfo()
    {
        if (dbInfo instanceof QueryFileInfo)
        {
            return (QueryFileInfo)dbInfo;
        }
        return null;
    }

    public void setQueryFileInfo(QueryFileInfo fileInfo)
    {
        queryFileInfo = fileInfo;
    }

    public void setNullDataOption(String option, boolean apply)
    {
        nullDataOption = option;
        if (apply)
        {
            try
            {
                FormatUtil.setNumericNULLDataValue(option);
                FormatUtil.setDateTimeNULLDataValue(option);
                FormatUtil.setBooleanNULLDataValue(option);
                FormatUtil.setStringNULLDataValue(option);
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.FINEST, "Failed to set NULL value", ex);
            }
        }
    }

    public String getNullDataOption()
    {
        return nullDataOption;
    }

    public void setIsApplyBoundSelected(boolean select)
    {
        isApplyBoundSelected = select;
    }

    public boolean isApplyBoundSelected()
    {
        return isApplyBoundSelected;
    }

    public boolean isColDataSorted()
    {

        return colDataSorted;
    }

    public void cleanup() throws Throwable
    {
        finalize();
    }

    protected void finalize() throws Throwable
    {
        try
        {
            if (isCopy == false && colData != null)
            {
                for (ColData element : colData)
                {
                    if (element != null)
                        element.cleanup();
                }
            }
            if (isCopy == false && getReportTables().size() > 0)
            {
                try
                {
                    if (getReportTables().elementAt(0) instanceof ReportTreeTable)
                        ((ReportTreeTable)getReportTables().elementAt(0)).cleanup();
                    else
                        ((ReportTable)getReportTables().elementAt(0)).cleanup();
                }
                catch (Exception ex)
                {
                    LOGGER.log(Level.FINEST, "Cannot get report table", ex);
                }
            }
        }
        finally
        {
            super.finalize();
        }
    }

    public boolean isDynamicExport()
    {
        return isDynamicExport || isHttpsDynamicExport;
    }

    public boolean isSideBySideLayout()
    {
        return reportType == 3 && sideBySideLayout;
    }

    public void setSideBySideLayout(boolean layout)
    {
        sideBySideLayout = layout;
    }

    public int getColumnBreakCount()
    {
        return columnBreakCount;
    }

    public int getColumnBreakValueCount()
    {
        return columnBreakValueCount;
    }

    public boolean placeColumnBreakValueVertically()
    {
        return isCrossTabFixedField() && alignCrossTabColBkValHori == false &&
              getColumnBreakValueCount() > 1;
    }

    public IHTMLLinksProvider getHTMLLinksProvider()
    {
        return htmlLinksProvider;
    }

    public void setHTMLLinksProvider(IHTMLLinksProvider provider)
    {
        htmlLinksProvider = provider;
    }

    public Hashtable<String, byte[]> getDrillDownReportHashtable()
    {
        return drilldownReportHashTable;
    }

    public void setDrillDownReportHashtable(Hashtable<String, byte[]> table)
    {
        drilldownReportHashTable = table;
    }

    public void setSubReportParameterMap(String subReport, String[] parameterMap)
    {
        pageHeader.setSubReportParameterMap(subReport, parameterMap);
        reportHeader.setSubReportParameterMap(subReport, parameterMap);
        reportFooter.setSubReportParameterMap(subReport, parameterMap);
        pageFooter.setSubReportParameterMap(subReport, parameterMap);
        for (int i=0; i<reportTables.size(); i++)
        {
            ReportTable tbl = reportTables.elementAt(i);
            tbl.setSubReportParameterMap(subReport, parameterMap);
        }
    }

    public void setChartParameterMap(String chart, String[] parameterMap)
    {
        pageHeader.setChartParameterMap(chart, parameterMap);
        reportHeader.setChartParameterMap(chart, parameterMap);
        reportFooter.setChartParameterMap(chart, parameterMap);
        pageFooter.setChartParameterMap(chart, parameterMap);
        for (int i=0; i<reportTables.size(); i++)
        {
            ReportTable tbl = reportTables.elementAt(i);
            tbl.setChartParameterMap(chart, parameterMap);
        }
    }

    public boolean formulaExists(String name)
    {
        for (int i=0; i<formulas.size(); i++)
        {
            Formula f = formulas.elementAt(i);
            if (f.getName() != null && f.getName().equals(name))
                return true;
        }
        return false;
    }

    public boolean scriptExists(String name)
    {
        for (int i=0; i<scripts.size(); i++)
        {
            Script s = scripts.elementAt(i);
            if (s.getName().equals(name))
                return true;
        }
        return false;
    }

    public XMLFileQueryInfo getXMLFileQueryInfo()
    {
        return xmlFileQueryInfo;
    }

    public void setXMLFileQueryInfo(XMLFileQueryInfo fileQueryInfo)
    {
        xmlFileQueryInfo = fileQueryInfo;
    }

    public int getDBSourceType()
    {
        return dbSourceType;
    }

    public void setDBSourceType(int sourceType)
    {
        dbSourceType = sourceType;
    }

    public byte[][] getQueryFileBytes()
    {
        return queryFileBytes;
    }

    public void setQueryFileBytes(byte[][] fileBytes)
    {
        queryFileBytes = fileBytes;
    }

    public Color getBackgroundColor()
    {
        return backgroundColor;
    }

    public void setBackgroundColor(Color color)
    {
        backgroundColor = color;
    }

    public ReportImage getBackgroundImage()
    {
        return backgroundImage;
    }

    public void setBackgroundImage(ReportImage image)
    {
        backgroundImage = image;
    }

    Vector<Formula> getFormulasWithFixParameters()
    {
        Vector <Formula> res = new Vector<Formula>();
        Vector <Parameter> queryParam = sortParameter(queryParameters);
        Vector <Parameter> formulaParam = sortParameter(formulaParameters);
        for (int i=0; i<formulas.size (); i++)
        {
            res.addElement(cloneFormulaWithFixParameters(formulas.elementAt (i), queryParam, formulaParam));
        }

        return res;
    }

    private Vector<Parameter> sortParameter(Vector<Parameter> params)
    {
        Vector <Parameter> res = new Vector<Parameter>();
        for (int i=0; i<params.size (); i++)
        {
            Parameter param = params.elementAt (i);
            int j = 0;
            for (j=0; j<res.size (); j++)
            {
                Parameter param2 = res.elementAt (j);
                if (param.name.length () > param2.name.length ())
                {
                    break;
                }
            }
            res.insertElementAt (param, j);
        }
        return res;
    }

    public String cloneSQLWithFixParameters (String oldSQL)
    {
        Vector<Parameter> queryParam = sortParameter (queryParameters);
        Vector<Parameter> formulaParam = sortParameter (formulaParameters);
        String text = oldSQL;
        if (queryParam != null)
        {
            for (int i=0; i<queryParam.size (); i++)
            {
                Parameter param = queryParam.elementAt (i);
                text = replaceSQLWithFixParameter (text, param);
            }
        }
        if (formulaParam != null)
        {
            for (int i=0; i<formulaParam.size (); i++)
            {
                Parameter param = formulaParam.elementAt (i);
                text = replaceSQLWithFixParameter (text, param);
            }
        }

        return text;
    }

    private Formula cloneFormulaWithFixParameters(Formula oldFormula,
          Vector<Parameter> queryParam, Vector<Parameter> formulaParam)
    {
        String text = oldFormula.getText();
        if (queryParam != null)
        {
            for (int i=0; i<queryParam.size(); i++)
            {
                Parameter param = queryParam.elementAt(i);
                text = replaceFormulaWithFixParameter(text, param);
            }
        }
        if (formulaParam != null)
        {
            for (int i=0; i<formulaParam.size(); i++)
            {
                Parameter param = formulaParam.elementAt(i);
                text = replaceFormulaWithFixParameter(text, param);
            }
        }

        if (text.equals(oldFormula.getText()))
        {
            return oldFormula;
        }
        return new Formula(oldFormula.getName(), text);
    }

    private String replaceSQLWithFixParameter(String text, Parameter param)
    {
        String key = ":" + param.name;
        Object value = param.value;
        if (value == null)
        {
            value = "";
        }

        // single quotes in the value are doubled so the literal stays closed
        return QbUtil.replace(text, key, "'" + value.toString ().replace("'", "''") + "'");
    }

    private String replaceFormulaWithFixParameter(String text, Parameter param)
    {
        String key = ":" + param.name;
        Object value = param.value;
        if (value == null)
        {
            return text;
        }
        String valStr = value.toString();
        if (value instanceof Date)
        {
            valStr = new SimpleDateFormat("MM/dd/yyyy").format((java.util.Date) value);
        }
        else if (value instanceof Time)
        {
            valStr = new SimpleDateFormat("HH:mm:ss").format((java.util.Date) value);
        }
        else if (value instanceof Timestamp)
        {
            valStr = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format((java.util.Date) value);
        }
        else if (value instanceof String)
        {
            valStr = "\"" + value.toString() + "\"";
        }

        return QbUtil.replace(text, key, valStr);
    }

    public Vector<Parameter> getQueryParams()
    {
		return queryParameters;
    }

    public Vector<Parameter> getQueryParameters()
    {
        Vector <Parameter> temp = new Vector<Parameter>();
        if (dbInfo != null && dbInfo instanceof IQueryFileInfo)
        {
            sellerio.reportdesigner.util.IQueryInParam [] params = ReportUtil.getInParam(dbInfo);
            for (int i=0; i<params.length; i++)
            {
                Parameter param = null;
	    		for(int j=0; queryParameters!=null && j<queryParameters.size(); j++)
                {
					param = queryParameters.elementAt(j);
		    		if(param.getName().equals(params[i].getParamName()) && ((param.isMultiValueParam() && params[i] instanceof IQueryMultiValueInParam) ||
                            (param.isMultiValueParam() == false && (params[i] instanceof IQueryMultiValueInParam) == false)) && DataType.isCompatibleSQLTypes(param.getSQLType(),params[i].getSqlType()))
                    {
						if (params[i] instanceof IQueryMultiValueInParam)
                        {
                            param.setValues (((IQueryMultiValueInParam)params[i]).getValues ());
                        }
                        else
                        {
                            param.setValue(params[i].getValue());
                        }
						break;
		    		}
                    else
                    {
						param = null;
                    }
				}
                if (param == null)
                {
                    param = new Parameter(params[i]);
                }
				temp.addElement(param);
            }
		}
		queryParameters = temp;

		return queryParameters;
    }

    public void setQueryParameters(Vector<Parameter> qparam)
    {
		queryParameters = qparam;
    }

    public Vector<Parameter> getFormulaParameters()
    {
        return formulaParameters;
    }

    public Vector<Parameter> getFormulaParameters(String formulaName)
    {
        Vector <Parameter> vec = new Vector<Parameter>();
        for (int i=0; i<formulaParameters.size(); i++)
        {
            Parameter param = formulaParameters.elementAt(i);
            if (param.isUsedBy(formulaName))
            {
                vec.addElement(param);
            }
        }

        return vec;
    }

    public boolean paramsInitialized()
    {
        for (int i=0; i<formulaParameters.size(); i++)
        {
            Parameter param = formulaParameters.elementAt(i);
            if (param.isInitialized() == false)
            {
                return false;
            }
        }

        return true;
    }

    public void deleteUnInitializedParam()
    {
        for (int i=0; i<formulaParameters.size();)
        {
            Parameter param = formulaParameters.elementAt (i);
            if (param.isInitialized () == false)
            {
                formulaParameters.remove(i);
            }
            else
            {
                i++;
            }
        }
    }

    public void deleteUnUsedParam()
    {
        for (int i=0; i<formulaParameters.size(); )
        {
            Parameter param = formulaParameters.elementAt(i);
            if (param.formulaNames != null && param.formulaNames.size () != 0)
            {
                i++;
            }
            else
            {
                formulaParameters.remove (i);
            }
        }
    }

    public void cloneFormulaParams(Vector<Parameter> formulaParams)
    {
        for (int i=0; i<formulaParameters.size(); i++)
        {
            formulaParams.addElement(Parameter.clone(formulaParameters.elementAt(i)));
        }
    }

    public void addGuideLine(GuideLine gl)
    {
        if (gl.isVertical())
        {
            if (vGuideLines == null)
                vGuideLines = new Vector<GuideLine> ();
            vGuideLines.addElement(gl);
        }
        else
        {
            if (hGuideLines == null)
                hGuideLines = new Vector<GuideLine> ();
            hGuideLines.addElement(gl);
        }
    }

    public void replaceGuideLine(GuideLine old, GuideLine gl)
    {
        if (old.isVertical())
        {
            for(int i=0; i<vGuideLines.size (); i++)
            {
                GuideLine cur = vGuideLines.elementAt (i);
                if (cur == old)
                {
                    vGuideLines.remove(i);
                    vGuideLines.insertElementAt(gl, i);
                }
            }
        }
        else
        {
            for(int i=0; i<hGuideLines.size(); i++)
            {
                GuideLine cur = hGuideLines.elementAt(i);
                if (cur == old)
                {
                    hGuideLines.remove(i);
                    hGuideLines.insertElementAt(gl, i);
                }
            }
        }
    }

    public void removeEltFromGuideLine (ReportElement elt)
    {
        int snap = elt.getSnap ();
        int vsnap = elt.getVSnap ();
        GuideLine gl;

        if (snap > 0 && hGuideLines != null)
        {
            for (int i=0; i<hGuideLines.size();i++)
            {
                gl = hGuideLines.elementAt (i);
                gl.removeElt (elt);
            }
        }
        if (vsnap > 0 && vGuideLines != null)
        {
            for (int i=0; i<vGuideLines.size();i++)
            {
                gl = vGuideLines.elementAt (i);
                gl.removeElt (elt);
            }
        }
    }

    public void removeAllFromGuideLine(GuideLine guideline)
    {
        guideline = (GuideLine) guideline.getHeadNode();
        GuideLine gl;
        if (hGuideLines != null)
        {
            for (int i=0; i<hGuideLines.size(); i++)
            {
                gl = hGuideLines.elementAt (i);
                if (guideline == gl)
                    gl.removeAll ();
            }
        }
        if (vGuideLines != null)
        {
            for (int i=0; i<vGuideLines.size();i++)
            {
                gl = vGuideLines.elementAt (i);
                if (guideline == gl)
                    gl.removeAll ();
            }
        }
    }

    public Vector<GuideLine> getVGuideLines ()
    {
        return this.vGuideLines;
    }

    public Vector<GuideLine> getHGuideLines ()
    {
        return this.hGuideLines;
    }

    public GuideLine getVGuideLine (int index)
    {
        return this.vGuideLines.elementAt(index);
    }

    public GuideLine getHGuideLine (int index)
    {
        return this.hGuideLines.elementAt(index);
    }

    public boolean isAscending()
    {
        return ascending;
    }

    public void setAscending(boolean b)
    {
        this.ascending = b;
    }

    public int getTopN()
    {
        return topN;
    }

    public void setTopN(int n)
    {
        this.topN = n;
    }

    public boolean isTopNReport()
    {
        if (this.topN > 0)
            return true;
        else
            return false;
    }

    void copyFitGroupColInfo(ColInfo[] dest, ColInfo[] source)
    {
        if (dest == null || source == null)
            return;

        int i=0;
        int j=0;

        while(i<dest.length && j<source.length)
        {
            if (dest[i] == null)
            {
                i++;
                continue;
            }

            if (source[j] == null)
            {
                j++;
                continue;
            }

            if (dest[i].isRowBreak() == false && source[j].isRowBreak() == false)
            {
                i++;
                j++;
            }
            else if (dest[i].isRowBreak() && source[j].isRowBreak())
            {
                dest[i].setFitGroupOnPage(source[j].isFitGroupOnPage());
                dest[i].setSkipFirstValueForFitGroup(source[j].skipFirstValueForFitGroup());
                i++;
                j++;
            }
            else if (dest[i].isRowBreak() == false)
            {
                i++;
            }
            else if (source[j].isRowBreak() == false)
            {
                j++;
            }
        }
    }

    private void copyGuideLines(Report _report)
    {
        GuideLine gl;

        this.vGuideLines = new Vector<GuideLine> ();
        if (_report.vGuideLines != null)
        {
            for (int i=0; i<_report.vGuideLines.size(); i++)
            {
                gl = new GuideLine ();
                gl.deepCopy (_report.vGuideLines.elementAt (i));
                this.vGuideLines.addElement (gl);
            }
        }

        this.hGuideLines = new Vector<GuideLine> ();
        if (_report.hGuideLines != null)
        {
            for (int i=0; i<_report.hGuideLines.size(); i++)
            {
                gl = new GuideLine ();
                gl.deepCopy (_report.hGuideLines.elementAt (i));
                this.hGuideLines.addElement (gl);
            }
        }

        reportHeader.copyAllGuideLineElts(this, _report, _report.getReportHeader());
        pageHeader.copyAllGuideLineElts(this, _report, _report.getPageHeader());
        ((ReportTable)getReportTables().elementAt(0)).copyAllGuideLineElts(this, _report, _report.getReportTables().elementAt(0));
        pageFooter.copyAllGuideLineElts(this, _report, _report.getPageFooter());
        reportFooter.copyAllGuideLineElts(this, _report, _report.getReportFooter());
    }

    public void updateFormulas(Vector<Formula> newFormulas)
    {
        if (newFormulas == null)
            return;

        for (int i=0; i<newFormulas.size(); i++)
        {
            Formula formula = newFormulas.elementAt(i);
            if (formula.getName() != null)
            {
                boolean found = false;
                for (int j=0; j<formulas.size(); j++)
                {
                    if (formula.getName().equals(formulas.elementAt(j).getName()))
                    {
                        formulas.setElementAt(formula, j);
                        found = true;
                        break;
                    }
                }
                if (found == false)
                    formulas.addElement(formula);
            }
        }
    }

    public void updateScripts(Vector<Script> newScripts)
    {
        if (newScripts == null)
            return;

        for (int i=0; i<newScripts.size(); i++)
        {
            Script script = newScripts.elementAt(i);
            if (script.getName() != null)
            {
                boolean found = false;
                for (int j=0; j<scripts.size(); j++)
                {
                    if (script.getName().equals(scripts.elementAt(j).getName()))
                    {
                        scripts.setElementAt(script, j);
                        found = true;
                        break;
                    }
                }
                if (found == false)
                    scripts.addElement(script);
            }
        }
    }

    public void updateQueryParameters(Vector<Parameter> newParameters)
    {
        if (newParameters == null)
            return;

        for (int i=0; i<newParameters.size(); i++)
        {
            Parameter parameter = newParameters.elementAt(i);
            if (parameter.getName() != null)
            {
                boolean found = false;
                for (int j=0; j<queryParameters.size(); j++)
                {
                    if (parameter.getName().equals(queryParameters.elementAt(j).getName()))
                    {
                        queryParameters.setElementAt(parameter, j);
                        found = true;
                        break;
                    }
                }
                if (found == false)
                    queryParameters.addElement(parameter);
            }
        }
    }
}
