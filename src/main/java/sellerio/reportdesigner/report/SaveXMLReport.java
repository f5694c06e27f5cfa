/*
 * Writes a report definition as a single XML document to a DataOutputStream, reading the shared
 * report object field by field. The constructor copies the report, drill-down tree, subreports and
 * flags from another SaveReport. saveToFile rejects a blank name, calls saveData and returns the
 * name with an .xml ending. saveData emits the REPORT root with page and cross-tab attributes,
 * then the drill-down tree and subreports, a full, sample or empty data backup, and a DATASOURCE
 * block chosen by the source type code. It continues with transpose and font mapping, formulas,
 * scripts, column info, layout sections, settings, drill-down nodes and query files, and finally
 * closes the stream. Private helpers write tags, CDATA and column data, and convert drill-down and
 * subreport files whose names lack an .xml ending into XML files, updating the references to them.
 */
package sellerio.reportdesigner.report;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryClassFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.QueryXMLFileInfo;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.IQueryMultiValueInParam;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.EJBInfo;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.common.util.internal.XMLUtil;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.internal.FormatUtil;
import sellerio.reportdesigner.util.internal.ReportUtil;

/**
 * XML Report Save.
 */
public class SaveXMLReport extends SaveReport {
    /**
     * Used for two diagnostics only: a FINE entry when writing database query parameters throws,
     * and a FINEST count of scripts before they are saved.
     */
    private static final Logger LOGGER = Logger.getLogger(SaveXMLReport.class.getName());
    /**
     * XML tag for the save-all-data flag.
     */
    public static final String SAVE_ALL_DATA = "SAVE_ALL_DATA";
    /**
     * Attribute name for showing the row aggregation grand total on the left.
     */
    public static final String SHOW_ROW_AGGREGATION_GRAND_TOTAL_ON_LEFT = "ShowRowAggregationGrandTotalOnLeft";

    /**
     * Constructor.
     * @param saveReport Report object to be saved
     */
    public SaveXMLReport(SaveReport saveReport ) {
        // Copies every piece of save state from the given saver by reference, so the drill-down
        // tree and subreport vector are the same objects; file renaming done while saving is
        // therefore visible through the source saver as well.
        report = saveReport.report;
        createHtml = saveReport.createHtml;
        useSwing = saveReport.useSwing;
        drillDownNode = saveReport.drillDownNode;
        subReports = saveReport.subReports;
        saveAllData = saveReport.saveAllData;
        // Forces XML output for this saver whatever the source saver had set.
        this.createXML = true;
    }

    /**
     * Save report to the specified filename.
     *
     * @param cname XML filename to be saved.
     * @param os Output stream of XML file.
     * @throws Exception While writing error occurred.
     * @return XML filename.
     */
    @Override
    public String saveToFile(String cname, java.io.DataOutputStream os)
    throws Exception {
        // A null name or one made only of spaces is rejected before anything is written to os.
        if (cname == null || cname.trim().equals("")) {
            throw new java.io.IOException(
                "No file name selected !");
        }


        // The whole document goes to os before the name is normalised; the name is never used to
        // open a file here, it is only stored and returned.
        saveData(os);

        // The suffix test ignores case: "report" becomes "report.xml", while "Report.XML" is kept
        // unchanged.
        if (!cname.toUpperCase().endsWith(".XML")) {
            cname = cname + ".xml";
        }
        // The normalised name is kept in fullFilename as well as returned.
        fullFilename = cname;


        return cname;
    }

    /**
     * Save report data.
     * @param os Output stream of XML file.
     * @throws Exception While writing error occurred.
     */
    @Override
    public void saveData(DataOutput os)
    throws Exception {

        // The DataOutput must actually be a DataOutputStream or this cast throws; the writer uses
        // the same encoding that the XML declaration names, so the bytes match the declared
        // encoding.
        OutputStreamWriter out = new OutputStreamWriter((DataOutputStream)os, ServerMessage.xmlEncoding);
        out.write("<?xml version=\"1.0\" encoding=\"" + ServerMessage.xmlEncoding + "\"?>\n");
        // REPORT attribute names; values is a parallel array filled by index, so a new attribute
        // needs its name appended here and its value set at the same index below.
        String[] names = new String[] {
                                "Name", "Type", "PageWidth", "PageHeight",
                                "TopMargin", "BottomMargin", "LeftMargin",
                                "RightMargin", "SideBySideLayout", "Orientation",
            "CrossTabRowSummaryColumn", "CrossTabFixedField", "CrossTabSummaryColumnToLeft", "CrossTabAggrFormulaIncluded", "PlaceCrossTabFormulaOnHeader", "AlignColBkValColHori", "AddCrossTabSubTotalColumn", SHOW_ROW_AGGREGATION_GRAND_TOTAL_ON_LEFT};
        String[] values = new String[names.length];
        // Index 1 (Type) is filled by the switch further down. Some cross-tab attributes are
        // worded differently from their getters: index 10, CrossTabRowSummaryColumn, takes the
        // row-aggregation grand total flag, and index 16, AddCrossTabSubTotalColumn, takes the
        // row-aggregation subtotal flag.
        values[0] = report.getName();
        values[2] = Double.toString(report.getPageWidth());
        values[3] = Double.toString(report.getPageHeight());
        values[4] = Double.toString(report.getTopMargin());
        values[5] = Double.toString(report.getBottomMargin());
        values[6] = Double.toString(report.getLeftMargin());
        values[7] = Double.toString(report.getRightMargin());
        values[8] = report.isSideBySideLayout() + "";
        // Orientation code 1 is saved as LANDSCAPE; every other code, including 0, is saved as
        // PORTRAIT.
        if (report.getOrientation() == 1) {
            values[9] = "LANDSCAPE";
        }
        else {
            values[9] = "PORTRAIT";
        }
        values[10] = report.isShowRowAggregationGrandTotal() + "";
        // CrossTabFixedField stores the negation of crossTabFreeForm, so a free-form cross tab is
        // saved as "false".
        values[11] = !report.crossTabFreeForm + "";
        values[16] = report.isShowRowAggregationSubtotal() + "";
        values[12] = report.isRowAggregationSubtotalOnLeft() + "";
        values[13] = report.isShowColumnAggregation() + "";
        values[14] = report.isColumnAggregationInHeader() + "";
        values[15] = report.isAlignCrossTabColBkValHori() + "";
        values[17] = report.isRowAggregationGrandTotalOnLeft() + "";
        // Report type codes 0 to 4 map to the text names below; any other code leaves values[1]
        // null.
        switch (report.getReportType()) {
            case 0:
                values[1] = "columnar";
                break;
            case 1:
                values[1] = "summary break";
                break;
            case 2:
                values[1] = "crosstab";
                break;
            case 3:
                values[1] = "master details";
                break;
            case 4:
                values[1] = "mailing labels";
                break;
        }

        // REPORT is opened here and closed only at the very end of this method, so every element
        // written in between is nested inside it.
        openElementTag(out, "REPORT", names, values);
        // The format version is written as a fixed constant, not read from the report.
        openElementTag(out, "VERSION", null, null);
        out.write("7004");
        closeElementTag(out, "VERSION");

        // Each of the three identifiers is optional and written as element text only when it is
        // set.
        if (report.registryID != null) {
            openElementTag(out, "REGISTRYID", null, null);
            out.write(report.registryID);
            closeElementTag(out, "REGISTRYID");
        }

        if (report.dataSourceID != null) {
            openElementTag(out, "DATASOURCEID", null, null);
            out.write(report.dataSourceID);
            closeElementTag(out, "DATASOURCEID");
        }

        if (report.dataSourceLoc != null) {
            openElementTag(out, "DATASOURCELOC", null, null);
            out.write(report.dataSourceLoc);
            closeElementTag(out, "DATASOURCELOC");
        }

        // The background colour is stored as the integer returned by getRGB.
        if (report.getBackgroundColor() != null) {
            out.write("<BACKGROUNDCOLOR>" + report.getBackgroundColor().
                      getRGB() +
                      "</BACKGROUNDCOLOR>\n");
        }
        // The image writes its own XML between the wrapper tags, which are added here.
        if (report.getBackgroundImage() != null) {
            out.write("<BACKGROUNDIMAGE>");
            report.getBackgroundImage().writeXML(out, true);
            out.write("</BACKGROUNDIMAGE>\n");
        }
        // The drill-down tree and the subreports are written before the data backup. Both helpers
        // may convert referenced report files to XML and rename them, so the file names saved here
        // are the converted ones.
        saveTree(out, drillDownNode);
        saveSubReports(out, subReports);


        // A positive original source code takes precedence over sourceData. For example, an
        // original code of 7 with sourceData 0 saves as source 7; an original code of 0 or less
        // falls back to sourceData.
        int sourceData = report.getOriginalSourceData() > 0 ? report.getOriginalSourceData(): report.sourceData;

        // The save-all flag is always written, as element text with no trailing newline.
        out.write(new StringBuilder().append("<").append(SAVE_ALL_DATA).append(">").append(this.saveAllData).append("</").append(SAVE_ALL_DATA).append(">").toString());

        // The data backup is written for every source code except 0. All rows are written when
        // saveAllData is set and saveNoData is not; zero rows when saveNoData is set, whatever
        // saveAllData says; otherwise two rows per column.
        if (sourceData != 0) {
            openElementTag(out, "DATABACKUP", null, null);
            if (this.saveAllData && !this.isSaveNoData()) {
                saveColData(out, report.colData);
            } else if (this.isSaveNoData()){
                saveColData(out, report.colData, 0);
            }
            else {
                saveColData(out, report.colData, 2);
            }

            closeElementTag(out, "DATABACKUP");
        }
        if (sourceData == 1) {
            openElementTag(out, "DATASOURCE", new String[] {"Type"}, new String[] {"database"});
            // A DBInfoBasic built from dbInfo writes the connection info, not dbInfo itself.
            DBInfoBasic dbInfo = report.dbInfo;
            new DBInfoBasic(dbInfo).writeXML(out);
            // Inline parameters are written only when the report has no query file name.
            boolean hasQueryFilename = report.queryFilename != null &&
                    !report.queryFilename.equals("");
            if (!hasQueryFilename) {
                // Parameter XML goes to an in-memory buffer first. failed becomes false only after
                // the parameter loop finishes, and the buffer reaches out only then, so a null
                // parameter array or an exception inside the loop adds no partial parameter XML to
                // the document.
                boolean failed = true;
                ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
                OutputStreamWriter writer = new OutputStreamWriter(bytestream, ServerMessage.xmlEncoding);
                // Only a dbInfo that also implements IQueryFileInfo gets parameters; otherwise
                // failed stays true and DATASOURCE holds only the connection info.
                if (dbInfo instanceof IQueryFileInfo) {
                    try {
                        IQueryInParam[] params = ReportUtil.getInParam(dbInfo);
                        if (params != null) {
                            for (IQueryInParam param : params) {
                                QueryInParam currP = null;
                                boolean multiValue = false;
                                // Each parameter is re-created bound to the query text;
                                // multi-value parameters keep their multi-value type.
                                if(param instanceof IQueryMultiValueInParam){
                                    multiValue=true;
                                    currP = new QueryMultiValueInParam( (IQueryMultiValueInParam) param,dbInfo.getQuery());
                                }else{
                                    currP = new QueryInParam(param,dbInfo.getQuery());
                                }
                                // Values are copied only for a plain report with no drill-down
                                // tree and no subreports; in any other case these setters are
                                // skipped.
                                if (drillDownNode == null && subReports == null) {
                                    // The source parameter's current value becomes both the
                                    // default and the current value; a multi-value parameter also
                                    // takes its full list of values.
                                    currP.setDefaultValue(param.getValue());
                                    // multi-value parameters carry all their values
                                    if(multiValue){
                                        ((QueryMultiValueInParam)currP).setValues(((IQueryMultiValueInParam)param).getValues());
                                    }else{
                                        currP.setValue(param.getValue());
                                    }
                                }
                                currP.writeXML(writer);
                            }
                            // Flushing pushes the writer's pending characters into bytestream; the
                            // copy at the end reads only what has been flushed.
                            writer.flush();
                            failed = false;
                        }
                        // for getting the parameter prompt sequence
                        IQueryInParam[][] parameterInPromptSequence = ReportUtil.getParamInSequence(dbInfo);
                        // Each inner array becomes one PARAM_ORDER group listing parameter names
                        // in prompt order, and null entries are skipped. If an exception occurs
                        // here after the parameter loop has finished, the parameters already
                        // flushed are still copied out.
                        if (parameterInPromptSequence != null) {
                            for (IQueryInParam[]  element : parameterInPromptSequence) {
                                writer.write("<PARAM_ORDER>\n");
                                for (IQueryInParam element2 : element) {
                                    if (element2 != null) {
                                        writer.write("<PARAM_NAME>" + element2.getParamName() + "</PARAM_NAME>\n");
                                    }
                                }
                                writer.write("</PARAM_ORDER>\n");
                            }
                            writer.flush();
                        }
                    }
                    catch (Exception ex) {
                        // The failure is logged at FINE and swallowed, and the save carries on
                        // without the parameter block.
                        LOGGER.log(Level.FINE, "Failed to write parameters", ex);
                    }
                }
                if (!failed) {
                    // The bytes are decoded with the same encoding used to produce them, so the
                    // text reaches out unchanged.
                    out.write(bytestream.toString(ServerMessage.xmlEncoding));
                }
            }

            closeElementTag(out, "DATASOURCE");
        }
        else if (sourceData == 2) {
            // A file source stores only its path, as CDATA-encoded text.
            openElementTag(out, "DATASOURCE", new String[] {"Type"}, new String[] {"file"});
            writeCDATA(out, report.sourceFile);
            closeElementTag(out, "DATASOURCE");
        }
        else if (sourceData == 9){
            // Code 9 aborts the save with a localized message, after the REPORT opening and the
            // earlier elements have already been written to os.
            throw new Exception(LanguageEncoder.getText("Cannot save report with the old SOAP data source. Please update your datasource before saving."));
        }else if (sourceData == 12){
            // The SOAP, Salesforce and Excel sources each write their own info XML inside a typed
            // DATASOURCE.
            openElementTag(out, "DATASOURCE", new String[] {"Type"}, new String[] {"soap"});
            report.soapInfo.writeXML(out);
            closeElementTag(out, "DATASOURCE");
        }
        else if (sourceData == 11){
            openElementTag(out, "DATASOURCE", new String[] {"Type"}, new String[] {"salesforce"});
            report.sfQueryInfo.writeXML(out);
            closeElementTag(out, "DATASOURCE");
        }
        else if (sourceData == 13){
            openElementTag(out, "DATASOURCE", new String[] {"Type"}, new String[] {"excel"});
            report.excelInfo.writeXML(out);
            closeElementTag(out, "DATASOURCE");
        }
        else if (sourceData == 10){
            // An OLAP source is stored entirely as attributes, each value passed through the same
            // attribute encoding as the others.
            openElementTag(out, "DATASOURCE", new String[] {"Type",
            		 "MondrianConnectionString", "MDXQuery",
            		 "XmlaURI", "XmlaDataSource", "XmlaCatalog" },
                    new String[] {"olap", report.mondrianConnectionString, report.MDXQuery,
            		 report.xmlaURI,report.xmlaDataSource,report.xmlaCatalog});
            closeElementTag(out, "DATASOURCE");
        }
        else if (sourceData == 4) {
            openElementTag(out, "DATASOURCE", new String[] {"Type"}, new String[] {"xml"});
            writeCDATA(out, report.sourceFile);
            closeElementTag(out, "DATASOURCE");
        }
        else if (sourceData == 6) {
            // isParameterized is true only when dbInfo is a QueryClassFileInfo.
            boolean state = sourceData == 6 && report.dbInfo != null && report.dbInfo instanceof QueryClassFileInfo;
            openElementTag(out, "DATASOURCE", new String[] {"Type", "isParameterized"}, new String[] {"class", state+""});
            writeCDATA(out, report.sourceFile);
            closeElementTag(out, "DATASOURCE");
        }
        else if (sourceData == 7) {
            openElementTag(out, "DATASOURCE", new String[] {"Type"}, new String[] {"xmlfilequery"});
            XMLFileQueryInfo xmlFileQueryInfo = report.xmlFileQueryInfo;
            XMLFileQueryInfo temp = xmlFileQueryInfo;
            // Only a parameterized XML file query is rebuilt; otherwise temp stays the original
            // info and is written as it is.
            if (report.dbInfo instanceof QueryXMLFileInfo) {
                QueryInParam[] params = xmlFileQueryInfo.getInSet().getParameter();
                QueryInParam[] temp_params = new QueryInParam[params.length];
                // Builds replacement parameters bound to the query condition, with the same
                // value-copy rule as the database branch.
                for (int i = 0; i < params.length; i++) {
                    QueryInParam currP = null;
                    boolean multiValue = false;
                    if(params[i] instanceof IQueryMultiValueInParam){
                        multiValue=true;
                        currP = new QueryMultiValueInParam( (IQueryMultiValueInParam) params[i],xmlFileQueryInfo.getCondition());
                    }else{
                        currP = new QueryInParam(params[i],xmlFileQueryInfo.getCondition());
                    }
                    if (drillDownNode == null && subReports == null) {
                        currP.setDefaultValue(params[i].getValue());
                        // multi-value parameters carry all their values
                        if (multiValue) {
                            ( (QueryMultiValueInParam) currP).setValues( (
                                    (IQueryMultiValueInParam) params[i]).
                                                                        getValues());
                        }
                        else {
                            currP.setValue(params[i].getValue());
                        }
                    }

                    temp_params[i] = currP;
                }
                // for getting the parameter prompt sequence
                IQueryInParam[][] parameterInPromptSequence = ReportUtil.getParamInSequence(report.dbInfo);
                if (parameterInPromptSequence != null) {
                    for (IQueryInParam[]  element : parameterInPromptSequence) {
                        out.write("<PARAM_ORDER>\n");
                        for (IQueryInParam element2 : element) {
                            if (element2 != null) {
                                out.write("<PARAM_NAME>" + element2.getParamName() + "</PARAM_NAME>\n");
                            }
                        }
                        out.write("</PARAM_ORDER>\n");
                    }
                }

                // The new info copies every field of the original but swaps in the rebuilt
                // parameter set, so report.xmlFileQueryInfo itself is left unchanged.
                temp = new XMLFileQueryInfo(xmlFileQueryInfo.getFileName(),
                                            xmlFileQueryInfo.getFieldInfo(), xmlFileQueryInfo.getCondition(),
                        xmlFileQueryInfo.getConditionInfo(), xmlFileQueryInfo.getDTDName(),
                        xmlFileQueryInfo.isVerify(), new QueryInParamSet(temp_params),
                        xmlFileQueryInfo.getDTDTreeFileName()
                        );
            }
            temp.writeXML(out);
            // ISPARAMQUERY records the same instanceof test that decided whether the parameters
            // were rebuilt.
            out.write("<ISPARAMQUERY>"+(report.dbInfo instanceof QueryXMLFileInfo)+"</ISPARAMQUERY>");
            closeElementTag(out, "DATASOURCE");
        }
        else if (sourceData == 5) {
            // An EJB source is encoded as flat attributes. vals must be non-null and hold no null
            // entries, because its length and each entry's class name and toString are taken.
            Object[] vals = report.selectedMethodParamVal;
            int valSize = vals.length;
            Hashtable<String, String> env = report.environment;
            int envsize = 0;
            if (env != null) {
              envsize = env.size();
            }
            // Keys are taken in the Hashtable's enumeration order and each value is looked up by
            // its key, so envKey_n and envValue_n always belong together.
            Object[] envKeys = new Object[envsize];
            String[] envValues = new String[envsize];
            if (env != null) {
                Enumeration<String> e = env.keys();
                int index = 0;
                while (e.hasMoreElements()) {
                    envKeys[index] = e.nextElement();
                    index++;
                }
                for (int i = 0; i < envsize; i++) {
                    envValues[i] = env.get(envKeys[i]);
                }
            }
            // Slot layout: 6 fixed slots, then valSize types, valSize values, envsize keys,
            // envsize values and one envsize slot. For example, valSize 2 and envsize 1 give
            // 6+4+2+1 = 13 slots.
            String[] attrs = new String[6 + valSize * 2 + envsize * 2 + 1];
            String[] paramValues = new String[6 + valSize * 2 + envsize * 2 + 1];
            attrs[0] = "Type"; attrs[1] = "jndiName"; attrs[2] = "homeName"; attrs[3] = "remoteName";
            attrs[4] = "selectedMethodName"; attrs[5] = "paramSize";
            // Attribute numbering starts at 1. With valSize 2, index 6 becomes paramValType_1, and
            // index 8 becomes paramValValue_(8-5-2) = paramValValue_1.
            for (int i = 6; i < 6 + valSize; i++) {
                attrs[i] = "paramValType_" + (i - 5);
            }
            for (int i = 6 + valSize; i < 6 + valSize * 2; i++) {
                attrs[i] = "paramValValue_" + (i - 5 - valSize);
            }
            // Environment attributes use the same one-based numbering. With valSize 2 and envsize
            // 1, index 10 becomes envKey_1 and index 11 becomes envValue_1.
            for (int i = 6 + valSize * 2; i < 6 + valSize * 2 + envsize; i++) {
                attrs[i] = "envKey_" + (i - 5 - valSize * 2);
            }
            for (int i = 6 + valSize * 2 + envsize; i < 6 + valSize * 2 + envsize * 2; i++) {
                attrs[i] = "envValue_" + (i - 5 - valSize * 2 - envsize);
            }
            attrs[6 + valSize * 2 + envsize * 2] = "envsize";
            paramValues[0] = "ejb";
            paramValues[1] = report.jndiName;
            paramValues[2] = report.homeName;
            paramValues[3] = report.remoteName;
            paramValues[4] = report.selectedMethodName;
            paramValues[5] = (Integer.valueOf(valSize)).toString();
            for (int i = 6; i < 6 + valSize; i++) {
                // The type slot holds the runtime class name of each value, and the value slot
                // holds its toString text.
                paramValues[i] = vals[i - 6].getClass().getName();
            }
            for (int i = 6 + valSize; i < 6 + valSize * 2; i++) {
                paramValues[i] = vals[i - 6 - valSize].toString();
            }
            for (int i = 6 + valSize * 2; i < 6 + valSize * 2 + envsize; i++) {
                paramValues[i] = (String)envKeys[i - 6 - valSize * 2];
            }
            for (int i = 6 + valSize * 2 + envsize; i < 6 + valSize * 2 + envsize * 2; i++) {
                paramValues[i] = envValues[i - 6 - valSize * 2 - envsize];
            }
            paramValues[6 + valSize * 2 + envsize * 2] = (Integer.valueOf(envsize)).toString();
            // The EJB DATASOURCE has attributes only and no body.
            openElementTag(out, "DATASOURCE", attrs, paramValues);
            closeElementTag(out, "DATASOURCE");
        }
        else if (sourceData == 3) {
            Object temp;
            // Multiple sources are kept in parallel arrays: sourceType, doTranspose and
            // transposeColList are indexed by the same i as sourceList and must be at least as
            // long.
            for (int i = 0; i < report.sourceList.length; i++) {
                temp = report.sourceList[i];
                // A DBInfoBasic entry is saved as a database source whatever its sourceType. Other
                // entries are chosen by their type code and cast to match: String for 4, 6 and the
                // fallback, XMLFileQueryInfo for 7, and EJBInfo for 5.
                if (temp instanceof DBInfoBasic) {
                    openElementTag(out, "DATASOURCE", new String[] {"Type"}, new String[] {"database"});
                    ((DBInfoBasic) temp).writeXML(out);
                    closeElementTag(out, "DATASOURCE");
                }
                else if (report.sourceType[i] == 4) {
                    openElementTag(out, "DATASOURCE", new String[] {"Type"}, new String[] {"xml"});
                    writeCDATA(out, (String) temp);
                    closeElementTag(out, "DATASOURCE");
                }
                else if (report.sourceType[i] == 6) {
                    openElementTag(out, "DATASOURCE", new String[] {"Type"}, new String[] {"class"});
                    writeCDATA(out, (String) temp);
                    closeElementTag(out, "DATASOURCE");
                }
                else if (report.sourceType[i] == 7) {
                    openElementTag(out, "DATASOURCE", new String[] {"Type"}, new String[] {"xmlfilequery"});
                    XMLFileQueryInfo info = (XMLFileQueryInfo)temp;
                    info.writeXML(out);
                    closeElementTag(out, "DATASOURCE");
                } else if (report.sourceType[i] == 5) {
                    // Uses the same attribute layout and numbering as the single EJB branch above,
                    // with the values read from the EJBInfo.
                    EJBInfo ejbInfo = (EJBInfo) temp;
                    Object[] vals = ejbInfo.getSelectedMethodParamVal();
                    int valSize = vals.length;
                    Hashtable<String, String> env = ejbInfo.getEnvironment();
                    int envsize = 0;
                    if (env != null) {
                        envsize = env.size();
                    }
                    Object[] envKeys = new Object[envsize];
                    String[] envValues = new String[envsize];
                    if (env != null) {
                        Enumeration<String> e = env.keys();
                        int index = 0;
                        while (e.hasMoreElements()) {
                            envKeys[index] = e.nextElement();
                            index++;
                        }
                        for (int k = 0; k < envsize; k++) {
                            envValues[k] = env.get(envKeys[k]);
                        }
                    }
                    String[] attrs = new String[6 + valSize * 2 + envsize * 2 + 1];
                    String[] paramValues = new String[6 + valSize * 2 + envsize * 2 + 1];
                    attrs[0] = "Type"; attrs[1] = "jndiName"; attrs[2] = "homeName"; attrs[3] = "remoteName";
                    attrs[4] = "selectedMethodName"; attrs[5] = "paramSize";
                    for (int k = 6; k < 6 + valSize; k++) {
                        attrs[k] = "paramValType_" + (k - 5);
                    }
                    for (int k = 6 + valSize; k < 6 + valSize * 2; k++) {
                        attrs[k] = "paramValValue_" + (k - 5 - valSize);
                    }
                    for (int k = 6 + valSize * 2; k < 6 + valSize * 2 + envsize; k++) {
                        attrs[k] = "envKey_" + (k - 5 - valSize * 2);
                    }
                    for (int k = 6 + valSize * 2 + envsize; k < 6 + valSize * 2 + envsize * 2; k++) {
                        attrs[k] = "envValue_" + (k - 5 - valSize * 2 - envsize);
                    }
                    attrs[6 + valSize * 2 + envsize * 2] = "envsize";
                    paramValues[0] = "ejb";
                    paramValues[1] = ejbInfo.getJNDIName();
                    paramValues[2] = ejbInfo.getHomeName();
                    paramValues[3] = ejbInfo.getRemoteName();
                    paramValues[4] = ejbInfo.getSelectedMethodName();
                    paramValues[5] = (Integer.valueOf(valSize)).toString();
                    for (int k = 6; k < 6 + valSize; k++) {
                        paramValues[k] = vals[k - 6].getClass().getName();
                    }
                    for (int k = 6 + valSize; k < 6 + valSize * 2; k++) {
                        paramValues[k] = vals[k - 6 - valSize].toString();
                    }
                    for (int k = 6 + valSize * 2; k < 6 + valSize * 2 + envsize; k++) {
                        paramValues[k] = (String)envKeys[k - 6 - valSize * 2];
                    }
                    for (int k = 6 + valSize * 2 + envsize; k < 6 + valSize * 2 + envsize * 2; k++) {
                        paramValues[k] = envValues[k - 6 - valSize * 2 - envsize];
                    }
                    paramValues[6 + valSize * 2 + envsize * 2] = (Integer.valueOf(envsize)).toString();
                    openElementTag(out, "DATASOURCE", attrs, paramValues);
                    closeElementTag(out, "DATASOURCE");
                }
                else {
                    // Any other type code is saved as a file source holding the path string.
                    openElementTag(out, "DATASOURCE", new String[] {"Type"}, new String[] {"file"});
                    writeCDATA(out, (String) temp);
                    closeElementTag(out, "DATASOURCE");
                }
                // Each source is followed by its own MULTI_TRANSPOSE element; its transposeColList
                // entry must be a boolean array, and a null entry gives an empty column list.
                String[] attr = {"transpose", "transposeColumn"};
                String[] vals = {report.doTranspose[i] + "", printArrayIndex( (boolean[]) report.transposeColList[i])};
                openElementTag(out, "MULTI_TRANSPOSE", attr, vals);
                closeElementTag(out, "MULTI_TRANSPOSE");
            }
        }
        else if (sourceData == 0) {
            // Code 0 is saved with type none, and it contains the full in-memory original column
            // data when that data exists.
            openElementTag(out, "DATASOURCE", new String[] {"Type"}, new String[] {"none"});
            // save the original data from an in-memory source
            if(report.originalColDataFromMemSource != null){
                saveColData(out, report.originalColDataFromMemSource);
            }
            closeElementTag(out, "DATASOURCE");
        }
        // A sourceData value not handled by any branch above writes no DATASOURCE element. The
        // report-level transpose flag and its columns are saved next, the columns as
        // space-separated indices.
        String[] attr = {"transpose", "transposeColumn"};
        String[] vals = {report.isTransposed + "", printArrayIndex(report.transposeCol)};
        openElementTag(out, "TRANSPOSE", attr, vals);
        closeElementTag(out, "TRANSPOSE");

        // Keys and values are copied into parallel arrays in the Hashtable's enumeration order; a
        // null map gives size 0.
        Hashtable<String, String> fontMapping = report.getFontMapping();
        int fontMappingSize = 0;
        if (fontMapping != null) {
            fontMappingSize = fontMapping.size();
        }
        Object[] fontMappingKeys = new Object[fontMappingSize];
        String[] fontMappingValues = new String[fontMappingSize];
        if (fontMapping != null) {
            Enumeration<String> e = fontMapping.keys();
            int index = 0;
            while (e.hasMoreElements()) {
                fontMappingKeys[index] = e.nextElement();
                index++;
            }
            for (int i = 0; i < fontMappingSize; i++) {
                fontMappingValues[i] = fontMapping.get(fontMappingKeys[i]);
            }
        }
        // The mapping table is always written and is empty when there is no font mapping.
        out.write("<PDFFONTMAPPINGTABLE>\n");
        for (int i = 0; i < fontMappingSize; i++) {
            String[] paramValues = new String[2];
            paramValues[0] = (String) fontMappingKeys[i];
            paramValues[1] = fontMappingValues[i];
            openElementTag(out, "PDFFONTMAPPING", new String[] {"Key", "Value"}, paramValues);
            closeElementTag(out, "PDFFONTMAPPING");
        }
        out.write("</PDFFONTMAPPINGTABLE>\n");

        // save security query parameter
        Hashtable<String,  QueryInParam[]> securityQueryParameterMap = report.getSecurityQueryParameterMap();
        // Written only for a non-empty map. Level names follow the Hashtable's enumeration order,
        // and a level whose parameter array is null is skipped.
        if(securityQueryParameterMap!=null && securityQueryParameterMap.size()>0){
            out.write("<SECURITY_QUERY_PARAMETER_MAP>\n");
            Enumeration<String> levelNames = securityQueryParameterMap.keys();
            while (levelNames.hasMoreElements()) {
                String levelname = levelNames.nextElement();
                IQueryInParam[] params = securityQueryParameterMap.get(levelname);
                if(params != null){
                    // The level name is XML-encoded because it goes inside an attribute.
                    out.write("<MAPPING LevelName=\""+sellerio.reportdesigner.report.XMLReport.encodeXML(levelname)+"\">\n");
                    for(int i=0; i<params.length; i++){
                        QueryInParam currP=null;
                        if(params[i] instanceof IQueryMultiValueInParam){
                            // Parameters are copied with a null condition, and their values are
                            // always carried over here, unlike in the data source branches, where
                            // drill-down trees and subreports suppress them.
                            currP = new QueryMultiValueInParam( (IQueryMultiValueInParam) params[i],null);
                            // multi-value parameters carry all their values
                            ( (QueryMultiValueInParam) currP).setValues( (
                                    (IQueryMultiValueInParam) params[i]).getValues());
                        }else{
                            currP = new QueryInParam(params[i],null);
                            currP.setValue(params[i].getValue());
                        }
                        // Each parameter is written with its position i within its level.
                        currP.writeXML(out,i);
                    }
                    out.write("</MAPPING>\n");
                }
            }
            out.write("</SECURITY_QUERY_PARAMETER_MAP>\n");
        }

        // Formula parameters write their full XML, while query parameters write only their
        // shared-info form.
        for (int i = 0; i < report.getFormulaParameters().size(); i++) {
            report.getFormulaParameters().elementAt(i).writeXML(out);
        }
        Vector<Parameter> queryParamVec = report.getQueryParameters();
        for (int i = 0; i < queryParamVec.size(); i++) {
            queryParamVec.elementAt(i).writeXMLShareInfo(out);
        }

        // Subreport query limiting and parameter preview flags are written as plain element text.
        out.write("<LIMITSUBREPORTQUERYEXECUTION>" + report.limitSubReportQueryExecution + "</LIMITSUBREPORTQUERYEXECUTION>\n");
        out.write("<ISPREVIEWPARAMETERPROMPT>" + report.isPrevParamPrompt + "</ISPREVIEWPARAMETERPROMPT>\n");
        for (int i = 0; i < report.formulas.size(); i++) {
            report.formulas.elementAt(i).writeXML(out);
        }
        LOGGER.finest("Save scripts: size= "+report.scripts.size());
        for (int i = 0; i < report.scripts.size(); i++) {
            report.scripts.elementAt(i).writeXML(out);
        }
        // colInfo must be non-null; each entry writes its own XML.
        for (ColInfo element : report.colInfo) {
            element.writeXML(out);
        }

        out.write("<TOP_N_REPORT>" + report.getTopN() + "</TOP_N_REPORT>\n");
        out.write("<TOP_N_ORDER>" + report.isAscending() + "</TOP_N_ORDER>\n");
        out.write("<SNAP_TO_GRID>" + report.snapToGrid + "</SNAP_TO_GRID>\n");
        out.write("<GRID_STEP_SIZE>" + report.gridStepSize + "</GRID_STEP_SIZE>\n");
        out.write("<CM_GRID_STEP_SIZE>" + report.cmGridStepSize + "</CM_GRID_STEP_SIZE>\n");
        out.write("<ADJUST_VIEWER_FONT>" + report.isAdjustFont + "</ADJUST_VIEWER_FONT>\n");
        out.write("<KEEP_DATA_SOURCE_ORDER>" + report.isKeepDataSourceOrder() +
                  "</KEEP_DATA_SOURCE_ORDER>\n");
        // Writes one attribute element for every column, including the last one, which the data
        // backup helpers leave out.
        saveColDataAttr(out, report.colData);
        // The column wrap is stored only as a reference to its ID.
        if (report.getColumnWrap() != null) {
            out.write("<COLUMNWRAP_HANDLE ID=\"" +
                      XMLReport.encodeXML(report.getColumnWrap().getID()) + "\" />");
        }

        // write report info
        out.write("<hasTitle>"+report.hasTitle+"</hasTitle>\n");
        // Only the title and the logo file go through CDATA encoding; the flags, positions and
        // formats are written as they are.
        out.write("<hasLogo>"+report.hasLogo+"</hasLogo>\n");
        out.write("<hasPageNumber>"+report.hasPageNumber+"</hasPageNumber>\n");
        out.write("<hasDate>"+report.hasDate+"</hasDate>\n");
        out.write("<reportTitle>"+XMLUtil.encodeCDATA(report.reportTitle)+"</reportTitle>\n");
        out.write("<logofile>"+XMLUtil.encodeCDATA(report.logofile)+"</logofile>\n");
        out.write("<logoPos>"+report.logoPos+"</logoPos>\n");
        out.write("<pageNumberFormat>"+report.pageNumberFormat+"</pageNumberFormat>\n");
        out.write("<pageNumberPos>"+report.pageNumberPos+"</pageNumberPos>\n");
        out.write("<dateFormat>"+report.dateFormat+"</dateFormat>\n");
        out.write("<datePos>"+report.datePos+"</datePos>\n");

        out.write("<reportStyle>"+report.reportStyle+"</reportStyle>\n");

        // Each of these optional names and encodings is written only when it is non-null.
        if(report.getHTMLTitle() != null)
          out.write("<htmlTitle>"+XMLUtil.encodeCDATA(report.getHTMLTitle())+"</htmlTitle>\n");

        if(report.getExternalStyleSheetName() != null)
            out.write("<ExternalStyleSheetName>"+XMLUtil.encodeCDATA(report.getExternalStyleSheetName())+"</ExternalStyleSheetName>\n");

        if(report.getExportEncoding() != null)
            out.write("<ExportEncoding>"+XMLUtil.encodeCDATA(report.getExportEncoding())+"</ExportEncoding>\n");

        if(report.getHTMLCharset() != null)
            out.write("<HTMLCharset>"+XMLUtil.encodeCDATA(report.getHTMLCharset())+"</HTMLCharset>\n");

        if(report.getRTFEncoding() != null)
            out.write("<RTFEncoding>"+XMLUtil.encodeCDATA(report.getRTFEncoding())+"</RTFEncoding>\n");

        // Layout sections follow in a fixed order: page header, report header, one DATATABLE per
        // report table in vector order, report footer and page footer, each written with
        // writeXML(out, true).
        openElementTag(out, "PAGEHEADER", null, null);
        report.getPageHeader().writeXML(out, true);
        closeElementTag(out, "PAGEHEADER");

        openElementTag(out, "REPORTHEADER", null, null);
        report.getReportHeader().writeXML(out, true);
        closeElementTag(out, "REPORTHEADER");

        ReportTable reportTall;
        Vector<ReportTable> vec = report.getReportTables();
        for (int i = 0; i < vec.size(); i++) {
            openElementTag(out, "DATATABLE", null, null);
            reportTall = vec.elementAt(i);
            reportTall.writeXML(out, true);
            closeElementTag(out, "DATATABLE");
        }

        openElementTag(out, "REPORTFOOTER", null, null);
        report.getReportFooter().writeXML(out, true);
        closeElementTag(out, "REPORTFOOTER");

        openElementTag(out, "PAGEFOOTER", null, null);
        report.getPageFooter().writeXML(out, true);
        closeElementTag(out, "PAGEFOOTER");

        // write labelSetting
        openElementTag(out, "LABEL_SETTING", null, null);
        // The settings objects follow in a fixed order, each writing its own XML inside its own
        // wrapper element.
        report.labelSetting.writeXML(out, true);
        closeElementTag(out, "LABEL_SETTING");

        // write chartSetting
        openElementTag(out, "CHART_SETTING", null, null);
        report.chartSetting.writeXML(out, true);
        closeElementTag(out, "CHART_SETTING");

        // write imageSetting
        openElementTag(out, "IMAGE_SETTING", null, null);
        report.imageSetting.writeXML(out, true);
        closeElementTag(out, "IMAGE_SETTING");

        openElementTag(out, "COLUMNHEADER_SETTING", null, null);
        report.columnHeaderSetting.writeXML(out, true);
        closeElementTag(out, "COLUMNHEADER_SETTING");

        // write titleSetting
        openElementTag(out, "REPORT_TITLE", null, null);
        report.titleSetting.writeXML(out, true);
        closeElementTag(out, "REPORT_TITLE");

        // write stringFormulaSetting
        openElementTag(out, "STRING_FORMULA_SETTING", null, null);
        report.stringFormulaSetting.writeXML(out, true);
        closeElementTag(out, "STRING_FORMULA_SETTING");

        // write logicFormulaSetting
        openElementTag(out, "LOGIC_FORMULA_SETTING", null, null);
        report.logicFormulaSetting.writeXML(out, true);
        closeElementTag(out, "LOGIC_FORMULA_SETTING");

        // write numericFormulaSetting
        openElementTag(out, "NUMERIC_FORMULA_SETTING", null, null);
        report.numericFormulaSetting.writeXML(out, true);
        closeElementTag(out, "NUMERIC_FORMULA_SETTING");

        // write timeFormulaSetting
        openElementTag(out, "TIME_FORMULA_SETTING", null, null);
        report.timeFormulaSetting.writeXML(out, true);
        closeElementTag(out, "TIME_FORMULA_SETTING");

        // write stringColumnSetting
        openElementTag(out, "STRING_COLUMN_SETTING", null, null);
        report.stringColumnSetting.writeXML(out, true);
        closeElementTag(out, "STRING_COLUMN_SETTING");

        // write logicColumnSetting
        openElementTag(out, "LOGIC_COLUMN_SETTING", null, null);
        report.logicColumnSetting.writeXML(out, true);
        closeElementTag(out, "LOGIC_COLUMN_SETTING");

        // write numericColumnSetting
        openElementTag(out, "NUMERIC_COLUMN_SETTING", null, null);
        report.numericColumnSetting.writeXML(out, true);
        closeElementTag(out, "NUMERIC_COLUMN_SETTING");

        // write timeColumnSetting
        openElementTag(out, "TIME_COLUMN_SETTING", null, null);
        report.timeColumnSetting.writeXML(out, true);
        closeElementTag(out, "TIME_COLUMN_SETTING");

        // write barcodeColumnSetting
        openElementTag(out, "BARCODE_COLUMN_SETTING", null, null);
        report.barcodeColumnSetting.writeXML(out, true);
        closeElementTag(out, "BARCODE_COLUMN_SETTING");

        // write lineSetting
        openElementTag(out, "LINE_SETTING", null, null);
        report.lineSetting.writeXML(out, true);
        closeElementTag(out, "LINE_SETTING");

        // write gridSetting
        openElementTag(out, "GRID_SETTING", null, null);
        report.gridSetting.writeXML(out, true);
        closeElementTag(out, "GRID_SETTING");

        // last part for saving some trivial information
        out.write("<APPLY_BOUND>" + report.isApplyBoundSelected() + "</APPLY_BOUND>\n");

        // Saves only the direct children of the current node, each without its descendants.
        writeDrillDownNodes(out, report.currentNode);

        // The parent and root nodes are saved as single nodes without children; saveTreeNode may
        // still convert their files to XML.
        if (report.parentNode != null) {
            openElementTag(out, "PARENT_NODE", null, null);
            saveTreeNode(out, report.parentNode, false);
            closeElementTag(out, "PARENT_NODE");
        }

        if (report.rootNode != null) {
            openElementTag(out, "ROOT_NODE", null, null);
            saveTreeNode(out, report.rootNode, false);
            closeElementTag(out, "ROOT_NODE");
        }
        // write Vertical Guide lines and Horizontal Guide lines
        if (report.vGuideLines != null) {
            // Guide lines are stored only by their IDs, one element each.
            for (int i = 0; i < report.vGuideLines.size(); i++) {
                out.write("<VGUIDELINE>" + report.vGuideLines.elementAt(i).
                          getID() +
                          "</VGUIDELINE>\n");
            }
        }
        if (report.hGuideLines != null) {
            for (int i = 0; i < report.hGuideLines.size(); i++) {
                out.write("<HGUIDELINE>" + report.hGuideLines.elementAt(i).
                          getID() +
                          "</HGUIDELINE>\n");
            }
        }
        // The null-data option is CDATA-encoded like the other free-text values.
        out.write("<NULL_DATA_HANDLER>"+XMLUtil.encodeCDATA(report.getNullDataOption())+"</NULL_DATA_HANDLER>\n");
        // save report query files
        String[] value = new String[1]; value[0] = report.getDBSourceType()+"";
        openElementTag(out, "DATASOURCE_DETAIL", new String[]{"Type"}, value);
        // Null entries are skipped but keep their index, so {a, null, c} writes files with
        // OrderIndex 0 and 2.
        byte[][] bytes = report.getQueryFileBytes();
        if(bytes != null){
            for(int i =0;i<bytes.length;i++){
                if(bytes[i] == null) continue;
                value[0] = i+"";
                openElementTag(out, "FILE", new String[]{"OrderIndex"}, value);
                // Each query file's bytes are converted to text and wrapped in a CDATA section.
                out.write("<![CDATA["+IOUtil.bytesToText(bytes[i])+"]]>");
                closeElementTag(out, "FILE");
            }
        }
        closeElementTag(out, "DATASOURCE_DETAIL");

        // Closes the root element opened before VERSION.
        closeElementTag(out, "REPORT");

        // Closing the writer also closes the underlying os, so the caller cannot write anything
        // more to that stream.
        out.flush();
        out.close();
    }



    /**
     * Writes all rows: the column count is length-1, and the row count is the first column's size.
     * A null array or one with fewer than two entries gives 0 columns, so nothing is written.
     */
    private void saveColData(Writer out,
                             ColData[] colData) throws IOException {
        if (colData != null && colData.length > 1) {
            saveColData(out, colData, colData.length - 1,
                        colData[0].getSize());
        }
        else {
            saveColData(out, colData, 0, 0);
        }

    }

    /**
     * The requested row count is capped at the first column's size: asking for 2 rows gives 2 when
     * that column has 100 rows, and 1 when it has one row.
     */
    private void saveColData(Writer out,
            ColData[] colData, int row) throws IOException {
		if (colData != null && colData.length > 1) {
		   saveColData(out, colData, colData.length - 1,
					   colData[0].getSize() >= row? row: colData[0].getSize());
		}
		else {
		   saveColData(out, colData, 0, 0);
		}
	}

    /**
     * Writes the first nCol columns, each limited to nRow rows; with nCol 0 the array is never
     * touched, so a null array is fine here.
     */
    private void saveColData(Writer out,
                             ColData[] colData, int nCol,
                             int nRow) throws IOException {
        for (int i = 0; i < nCol; i++) {
            colData[i].saveXML(out, nRow);
        }
    }

    /**
     * For each column, Type carries the name of its original data type, and the data format is
     * written inside the element.
     */
    private void saveColDataAttr(Writer out,
                                 ColData[] colData) throws IOException {
        for (ColData cd : colData) {
            String[] names = new String[] {"Type"};
            String[] values = new String[1];
            values[0] = DataType.getTypeName(cd.getOriginalDataType());
            openElementTag(out, "COLUMN_ATTRIBUTE", names, values);
            FormatUtil.writeXMLDataFormat(out, cd.dataFormat);
            closeElementTag(out, "COLUMN_ATTRIBUTE");
        }
    }

    /**
     * A null tree writes no DRILLDOWNTREE element at all.
     */
    private void saveTree(Writer out, DrillDownNode node) throws Exception {
        if (node == null) {
            return;
        }

        openElementTag(out, "DRILLDOWNTREE", null, null);
        saveTreeNode(out, node, true);
        closeElementTag(out, "DRILLDOWNTREE");
    }

    private void saveTreeNode(Writer out, DrillDownNode node,
                              boolean saveChildren) throws Exception {
        // A name that does not end in ".xml" has its last four characters replaced, so "sales.dat"
        // becomes "sales.xml". A non-root node's report is loaded, given its own drill-down tree
        // and subreports, and saved as XML under the new name; a root node is only renamed. The
        // node's file name is changed in place.
        if (!node.getFileName().endsWith(".xml")) {
            if (!node.isRoot()) {
                LoadReport lr = new LoadReport(true);
                Report ddr = lr.loadReportFromFile(node.getFileName());
                SaveReport sr = new SaveReport(ddr);
                sr.setDrillDownNode(lr.getDrillDownNode());
                sr.setSubReports(lr.getSubReports());
                sr.generateXMLFile(true);
                node.setFileName(node.getFileName().substring(0,
                        node.getFileName().length() - 4) + ".xml");
                sr.saveToFile(node.getFileName());
            }
            else {
                node.setFileName(node.getFileName().substring(0,
                        node.getFileName().length() - 4) + ".xml");
            }
        }

        // Name and Filename become attributes, and Filename now carries the XML name.
        openElementTag(out, "DRILLDOWNNODE",
                       new String[] {"Name", "Filename"},
                       new String[] {node.getName(), node.getFileName()});
        // The column mapping must be non-null; each int is written as its own MAPPING element.
        int[] mapping = node.getColumnMapping();
        for (int element : mapping) {
            out.write("<MAPPING>" + element + "</MAPPING>");
        }
        out.write("<CROSSTABDRILLDOWN>" + node.isCrossTabDrillDown() +
                  "</CROSSTABDRILLDOWN>");

        // With saveChildren set, the whole subtree is written depth-first, with nested
        // DRILLDOWNNODE elements.
        if (saveChildren) {
            for (int i = 0; i < node.getChildCount(); i++) {
                saveTreeNode(out, node.getChildAt(i), true);
            }
        }
        closeElementTag(out, "DRILLDOWNNODE");
    }

    /**
     * A null vector writes nothing and renames nothing.
     */
    private void saveSubReports(Writer out, Vector subreports) throws Exception {
        if (subreports == null) {
            return;
        }
        openElementTag(out, "SUBREPORTVECTOR", null, null);

        // oldnames gets every subreport's name, while newnames is filled only for converted ones
        // and stays null for the others.
        String[] oldnames = new String[subreports.size()];
        String[] newnames = new String[subreports.size()];
        boolean rename = false;

        for (int i = 0; i < subreports.size(); i++) {
            SubReportObject sro = (SubReportObject) subreports.elementAt(i);
            oldnames[i] = sro.getFileName();
            // Same conversion as for drill-down nodes: the last four characters are replaced by
            // ".xml", and the subreport object's file name and text are updated before its own
            // writeXML, so the saved XML already uses the new name.
            if (!sro.getFileName().endsWith(".xml")) {
                rename = true;
                LoadReport lr = new LoadReport(true);
                Report subR = lr.loadReportFromFile(sro.getFileName());
                SaveReport sr = new SaveReport(subR);
                sr.setDrillDownNode(lr.getDrillDownNode());
                sr.setSubReports(lr.getSubReports());
                sr.generateXMLFile(true);
                newnames[i] = sro.getFileName().substring(0,
                        sro.getFileName().length() - 4) + ".xml";
                sro.setFileName(newnames[i]);
                sro.setText(newnames[i]);
                sr.saveToFile(newnames[i]);
            }
            sro.writeXML(out, true);
        }
        closeElementTag(out, "SUBREPORTVECTOR");

        // References are renamed in the report and page headers and footers, in the header and
        // footer of only the first report table, in that table's row-break headers and footers
        // when it is a multi-section table, and in the table itself.
        if (rename) {
            report.getReportHeader().renameSubReportFileNames(oldnames,
                    newnames);
            report.getPageHeader().renameSubReportFileNames(oldnames, newnames);
            report.getPageFooter().renameSubReportFileNames(oldnames, newnames);
            report.getReportFooter().renameSubReportFileNames(oldnames, newnames);
            ReportTable table = report.getReportTables().
                    elementAt(0);
            table.getHeader().renameSubReportFileNames(oldnames, newnames);
            table.getFooter().renameSubReportFileNames(oldnames, newnames);
            if(table instanceof ReportMultiSectionTable){
              ReportMultiSectionTable mtbl = (ReportMultiSectionTable)table;
              for (int i=0;i<mtbl.countRowBreakHeader();i++) {
                mtbl.getRowBreakHeader(i).renameSubReportFileNames(oldnames, newnames);
                mtbl.getRowBreakFooter(i).renameSubReportFileNames(oldnames, newnames);
              }
            }
            table.renameSubReportFileNames(oldnames, newnames);
        }

    }

    /**
     * For a null node nothing is written, not even the empty wrapper element.
     */
    private void writeDrillDownNodes(Writer out, DrillDownNode node) throws Exception {
        if (node != null) {
            openElementTag(out, "CHILD_DRILLDOWNNODES", null, null);
            for (int i = 0; i < node.getChildCount(); i++) {
                saveTreeNode(out, node.getChildAt(i), false);
            }
            closeElementTag(out, "CHILD_DRILLDOWNNODES");
        }
    }

    /**
     * A null tag writes nothing. The tag is trimmed. Attributes are added only when both arrays
     * are non-null and the same length; otherwise the bare tag is written. Each attribute is
     * followed by a space, giving for example <DATASOURCE Type="file" >, and no newline follows
     * the tag.
     */
    private void openElementTag(Writer out, String tag, String[] names,
                                String[] values) throws IOException {
        if (tag == null) {
            return;
        }

        StringBuffer strBuf = new StringBuffer();
        strBuf.append("<").append(tag.trim());
        if (names != null && values != null &&
            names.length == values.length) {
            for (int i = 0; i < names.length; i++) {
                strBuf.append(" ").append(names[i]).append("=\"").append(
                        sellerio.reportdesigner.report.XMLReport.encodeXML(
                                values[i])).append("\" ");
            }
        }
        strBuf.append(">");

        out.write(strBuf.toString());
    }

    /**
     * A null name writes nothing; otherwise the trimmed name is closed and followed by a newline.
     */
    private void closeElementTag(Writer out, String name) throws IOException {
        if (name == null) {
            return;
        }

        out.write("</" + name.trim() + ">\n");
    }

    /**
     * The text is passed through XMLUtil.encodeCDATA before it is written.
     */
    private static void writeCDATA(Writer out, String text) throws IOException {
        out.write(XMLUtil.encodeCDATA(text));
    }

    /**
     * Lists the indices of the true entries, separated by spaces, and returns an empty string for
     * a null array. Index 0 has no leading space, but every other index does: {true, false, true}
     * gives "0 2" and {false, true} gives " 1".
     */
    private String printArrayIndex(boolean[] array) {
        if (array == null) {
            return "";
        }

        StringBuffer strBuf = new StringBuffer();
        for (int i = 0; i < array.length; i++) {
            if (array[i]) {
                if (i == 0) {
                    strBuf.append(i);
                }
                else {
                    strBuf.append(" ").append(i);
                }
            }
        }

        return strBuf.toString();
    }


}
