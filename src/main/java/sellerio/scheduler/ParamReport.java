/*
 * Wraps a report definition, either passed in or loaded from a file, and turns its prompt
 * parameters into value arrays and encoded name/value strings for the scheduler. The file
 * constructor loads the report read-only and clears the error flag only on success, and
 * isReportCreated reports that flag. getSelectedParam seeds the report's parameters from an
 * earlier row, shows the entry dialog and returns values in the same order as getParamName.
 * getParamList(Object[]) encodes such an array, and getParametersForSecurityLevel copies a
 * security level's preset values into the master query parameters. Apart from isReportCreated, the
 * methods expect report to be non-null.
 */
package sellerio.scheduler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JDialog;

import sellerio.common.formula.Formula;
import sellerio.common.param.Param;
import sellerio.common.param.Parameters;
import sellerio.common.paramquery.EnterParamDialog;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.IQueryMultiValueInParam;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.report.LoadReport;
import sellerio.reportdesigner.report.Report;

public class ParamReport {

    private Report report;
    /**
     * Starts true so that a file constructor returning early, on a null name or a failed load,
     * leaves the object reporting failure; only the successful paths clear it.
     */
    private boolean errorOccur = true;
    private Parameters parameters;

    /**
     * Segment prefixes for the encoded string; one single-value parameter encodes as
     * "&QueryParamName=region&QueryParamSize=1&QueryParamValue=East".
     */
    public static final String QUERY_PARAM_NAME = "&QueryParamName=";
    public static final String QUERY_PARAM_SIZE = "&QueryParamSize=";
    public static final String QUERY_PARAM_VAL = "&QueryParamValue=";
    private PackageDialog pDialog;

    public ParamReport(Report report) {
        this.report = report;
        errorOccur = false;
    }

    /**
     * A name without a known extension gets ".rpt" appended, so "sales" loads "sales.rpt", while
     * names ending in .rpt, .xml, .qrp or .pak are used as given.
     */
    ParamReport(String file, PackageDialog packageDialog) {

        if (file == null) {
            return;
        }

        if (!file.endsWith(".rpt") && !file.endsWith(".xml") && !file.endsWith(".qrp") && !file.endsWith(".pak")) {
            file += ".rpt";
        }

        //create report and load from file
        LoadReport readfile = new LoadReport();
        readfile.readOnly = true;
        readfile.setBackupDataUsed(true);
        // Set before loading so that the error dialog below has its owner.
        pDialog = packageDialog;
        try {
            report = readfile.loadReportFromFile(file, null, null, true, false);
        } catch (Exception ex) {
            // An exception is handled like a null result, so both lead to the same error dialog
            // and a failed state.
            ex.printStackTrace();
            report = null;
        }

        if (report == null) {
            new JMessageDialog(pDialog, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Cannot create report!\n"));
            return;
        }

        errorOccur = false;
    }

    boolean isReportCreated() {
        return (errorOccur == false);
    }

    /**
     * If a non-empty security level yields a full value array, no prompting is needed and false is
     * returned; otherwise the answer comes from isParamReport().
     */
    public boolean isParamReport(String secLevel) {
        return (!(secLevel == null || secLevel.equals("")) && this.getParametersForSecurityLevel(secLevel) != null) ? false : isParamReport();
    }
    
    /**
     * True only when the report's current node has children and the type is 2, 4 or 6.
     */
    boolean promptServletPortDialog(int rptType) {
        return (report.currentNode.getChildCount() > 0
                && (rptType == 4 || rptType == 2 || rptType == 6));
    }

    /**
     * True when either the query parameter list or the formula parameter list is non-null and
     * non-empty.
     */
    boolean isParamReport() {
        return !(report.getQueryParameters() == null || report.getQueryParameters().size() == 0)
                || !(report.getFormulaParameters() == null || report.getFormulaParameters().size() == 0);
    }
    
    boolean containsPromptParam() {
        return report.getParametersInSequence().size() > 0 ? true : false;
    }

    String[] getSecurityLevels() {
        return report.getSecurityLevels();
    }

    String getSecurityLevel() {
        return report.getPreviewSecurityLevel();
    }

    void setSecurityLevel(String sl) {
        report.setPreviewSecurityLevel(sl);
    }

    /**
     * Encodes the query file's parameters as name and value segments without size segments, and
     * returns "" when there is no parameter vector.
     */
    String getParamList() {
        String str = "";

        Vector vec = QueryFileInfo.getParameter(report.getQueryFileInfo());

        if (vec == null) {
            return str;
        }

        // Only the first parameter set is read; any further sets are ignored.
        QueryInParamSet set = (QueryInParamSet) vec.elementAt(0);
        IQueryInParam[] ip = set.getParameter();

        for (IQueryInParam element : ip) {
            str += QUERY_PARAM_NAME + element.getParamName() + QUERY_PARAM_VAL + toString(element);
        }

        return str;
    }
    
    String toString(IQueryInParam inparam) {
        Object value = inparam.getValue();
        // The cast assumes that each in-parameter passed here is a QueryInParam.
        String dateFormat = ((QueryInParam)inparam).getDateFormat();
        return toString(value, dateFormat);
    }
    
    /**
     * A Date is formatted with the parameter's pattern when one is given, so "yyyy-MM-dd" yields
     * year-month-day text; other values, and dates without a pattern, use toString().
     */
    String toString(Object value, String dateFormat) {
        if (!(value instanceof Date)) {
            return value.toString();
        }

        if (dateFormat != null) {
            SimpleDateFormat df = new SimpleDateFormat(dateFormat);
            return df.format((Date) value);
        }
        
        return value.toString();
    }

    /**
     * params must be index-aligned with getParameters, as getSelectedParam returns them; a
     * multi-value entry with values a and b encodes as
     * "&QueryParamName=x&QueryParamSize=2&QueryParamValue=a&QueryParamValue=b".
     */
    String getParamList(Object[] params) {
        
        // The estimate of 128 characters per parameter only sizes the buffer at the start; it
        // grows as needed.
        StringBuffer str = new StringBuffer(params.length * 128);	//initial capacity

        Parameters parameters = getParameters(this.report);

        for (int i = 0; i < parameters.size(); i++) {
            Param p = parameters.get(i);
            str.append(QUERY_PARAM_NAME);
            str.append(p.name());

            if (p.multiValue()) {
                // A multi-value parameter expects a Vector at the same index, and any other type
                // fails the cast.
                Vector values = (Vector) params[i];
                
                int size = values.size();

                str.append(QUERY_PARAM_SIZE);
                str.append(size);
                
                Iterator it = values.iterator();
                while(it.hasNext()) {
                	str.append(QUERY_PARAM_VAL);
                	str.append(toString(it.next(), p.getDateFormat()));
                }
                
            } else {
                // Single values still get a size segment of 1, so every parameter has the same
                // name, size and values layout.
                str.append(QUERY_PARAM_SIZE);
                str.append("1");
                str.append(QUERY_PARAM_VAL);
                str.append(toString(params[i], p.getDateFormat()));
            }
        }

        return str.toString();
    }

    /**
     * Header names in the same order as the values from getSelectedParam, so table columns and row
     * entries line up.
     */
    String[] getParamName() {
        Parameters allPromptParams = getParameters(this.report);

        String[] paramName = new String[allPromptParams.size()];

        for (int i = 0; i < allPromptParams.size(); i++) {
            paramName[i] = allPromptParams.get(i).name();
        }

        return paramName;
    }

    Object[] getSelectedParam(JDialog dialog) {
        return getSelectedParam(dialog, null);

    }

    /**
     * When data is given, it is an earlier row aligned with the parameters and is written into
     * them before the dialog opens; multi-value and formula-backed parameters take an entry only
     * if it has the matching type, and otherwise keep their current value.
     */
    Object[] getSelectedParam(JDialog dialog, Object[] data) {

        EnterParamDialog enterDialog = null;
        
        Parameters allPromptParams = getParameters(this.report);

        if (data != null) {
            for (int i = 0; i < allPromptParams.size(); i++) {

                Param param = allPromptParams.get(i);

                if (param.multiValue()) {
                    if (data[i] instanceof Vector) {
                        param.setValues((Vector) data[i]);
                    }
                } else if (param.getValueVariable() != null) {
                    if (data[i] instanceof Formula) {
                        param.setValueVariable((Formula) data[i]);
                    }
                } else {
                    param.setValue(data[i]);
                }
            }
        }

        // The dialog is shown only when the report has prompt parameters; a cancel returns null,
        // which callers treat as no new row.
        if (allPromptParams.size() > 0) {
            enterDialog = new EnterParamDialog(dialog, report, null, report.getFormulaParameters(), -1, true, null, null, data == null);
            enterDialog.setVisible(true);
            if (enterDialog.isCancelled()) {
                return null;
            }
        }

        if (enterDialog != null) {
            // From here on, values are read from the dialog's parameter set instead of the
            // report's.
            allPromptParams = enterDialog.getParameterValue();
        }

        Object[] values = new Object[allPromptParams.size()];

        for (int i = 0; i < allPromptParams.size(); i++) {
            Param param = allPromptParams.get(i);

            if (param.multiValue()) {
                values[i] = param.getValues();

                if (values[i] == null) {
                    new JMessageDialog(dialog, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Please select value(s) for multi parameter field!\n"));
                    // A multi-value parameter with nothing selected shows an error, then restarts
                    // the whole prompt without the earlier data and returns that call's result.
                    return this.getSelectedParam(dialog);
                }
            } else if (param.getValueVariable() != null) {
                System.out.println("ParamReport: " + param.getValueVariable());
                // A formula-backed parameter contributes the Formula object itself, not an
                // evaluated value.
                values[i] = param.getValueVariable();
            } else {
                values[i] = param.getValue();
            }
        }

        return values;
    }
    
    
    /**
     * Gets query parameter values for the supplied security level.
     * The security level parameters are linked to the master set of parameters
     * and their values are copied into the master set.
     * 
     * @param securityLevel the security to use
     * 
     * @return the array of parameter values to use for the security level parameters,
     * or null if there are no security level parameters or some of them have no value.
     * @see Parameters
     */
    public Object[] getParametersForSecurityLevel(String securityLevel) {
    	
    	QueryInParam[] masterParams = null;
    	IQueryInParam[] securityParams = null;
    	Vector unselectedParameters = null;
    	Object[] selectedValues = null;
    	Object selectedValue = null;
    	
        // Needs a security level, a security parameter map and query file info as dbInfo; if any
        // is missing, the method falls through to null.
        if (securityLevel != null && report.getSecurityQueryParameterMap() != null) {
        	if(report.dbInfo != null && report.dbInfo instanceof QueryFileInfo) {
        		//get master set of parameters
        		masterParams = ((QueryFileInfo)report.dbInfo).getInSet().getParameter();
        		
                //this should link them
                securityParams = QueryParser
                        .verifyParameters(masterParams, (IQueryInParam[]) report.getSecurityQueryParameterMap().get(securityLevel));
                
                unselectedParameters = new Vector();
                selectedValues = new Object[masterParams.length];
                
                if(securityParams != null) {

                	// Assumes the linked security parameters are indexed like the master ones;
                	// each security value is copied into the master parameter, and multi-value
                	// parameters copy their Vector.
                	for(int i=0;i<masterParams.length;i++) {
                		selectedValue = null;
                		
						if (masterParams[i] instanceof QueryMultiValueInParam) {
							selectedValue = ((IQueryMultiValueInParam)securityParams[i]).getValues();
							((QueryMultiValueInParam)masterParams[i]).setValues((Vector)selectedValue);
						} else {
                			selectedValue = securityParams[i].getValue();
    						masterParams[i].setValue(selectedValue);
						}
                		
                		// A null value marks the master parameter as unselected.
                		if(selectedValue == null) {
                			unselectedParameters.addElement(masterParams[i]);
                		}
                		
                		selectedValues[i] = selectedValue;
                	}
                	
                	// The array is returned only when every master parameter got a value, so three
                	// parameters that are all set give an array of three values.
                	if(unselectedParameters.size() <= 0) {
                		return selectedValues;
                	}

                    QueryInParam[] unselectedParams = new QueryInParam[unselectedParameters.size()];
                    
                    for(int i=0;i<unselectedParams.length;i++) {
                        unselectedParams[i] = (QueryInParam)unselectedParameters.elementAt(i);
                    }
                            
                    QueryFileInfo reportqfi = (QueryFileInfo) report.dbInfo;
                    
                    if(reportqfi.isUseJNDIDataSource()) {
                        new DBInfoBasic(reportqfi.getJNDIName(),reportqfi.getQuery(),reportqfi.getEnvProperties());
                    } else {
                    	new DBInfoBasic(reportqfi.getURLString(),reportqfi.getDriverName(), reportqfi.getUserID(), reportqfi.getPassword(), reportqfi.getQuery());
                    }
                }
        	}
        	
        }
        
    	// Reached whenever a prerequisite is missing or any value is unset, so callers see null in
    	// both cases.
    	return null;
    }

    /**
     * Also stores the sequence in the parameters field, replacing it on each call, so every caller
     * works on the report's current list.
     */
    private Parameters getParameters(Report report) {
        parameters = report.getParametersInSequence();
        return parameters;
    }
}
