/*
 * Parameter whose formatting, parsing, mapped column and choices all come from a wrapped report
 * formula parameter. It overrides the flag that marks it as a formula parameter.
 */
package sellerio.common.param;

import java.util.Vector;

import sellerio.reportdesigner.report.Parameter;

/**
 *  Parameter backed by a report formula parameter.
 *
 */
public class FormulaParam extends AbstractParam
{
	public FormulaParam(String parent, Parameter parameter)
    {
		super( parent, parameter );
	}

	public boolean isFormulaParam()
    {
		return true;
	}
	
    public String formatDefaultValue()
    {
        return parameter.formatDefaultValue();
    }

    public String formatValue()
    {
        return parameter.formatValue();
    }
	
    public Object makeDefaultValueFromText(String valueText)
    {
    	return parameter.makeDefaultValueFromText(valueText);
    }

    /**
     * The text is parsed by the report parameter's getValueFromText, not by a method named like
     * this one.
     */
    public Object makeValueFromText(String valueText)
    {
    	return parameter.getValueFromText(valueText);
    }

    public int getMapColIdx()
    {
        return parameter.getMapColIdx();
    }
    
    /**
     * Returns a vector of values that a parameter can choose from
     * */
    public Vector getSelectionChoices()
    {
        // A mapped parameter takes its choices from the distinct values of the report column at
        // its mapped index. Otherwise the report parameter supplies them, and null is returned
        // when there is no report parameter.
        if (isMapToColumn()) {
            return getReport().colData[getMapColIdx()].getDistinctValue();
        }
        else if (parameter != null) {
            return parameter.getSelectionChoices();
        }
        else {
            return null;
        }
    }
}
