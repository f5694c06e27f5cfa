package sellerio.reportdesigner.lang;

/**
 * An expression node that exposes its formula text and the SQL type that text evaluates to.
 */
public interface IObject {

	public String getFormula();

	public int getSQLType();
	
}// end of interface
