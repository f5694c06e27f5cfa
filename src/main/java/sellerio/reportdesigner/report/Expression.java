/*
 * Evaluates a binary operator over two operand subtrees for one report cell, producing a Double,
 * String or Boolean, or null. The three getValue overloads funnel into the last one. It evaluates
 * the left operand first and short-circuits AND and OR. It then evaluates the right operand,
 * unpacks both values by each operand's datatype code and dispatches on the operator text.
 * Evaluation writes the inherited datatype field, which getDatatype also fills lazily and then
 * returns as a cache, so the type a node reports can change after its first evaluation.
 * setDatatype and setThisDatatype push a type down to the children rather than setting this node's
 * own.
 */
package sellerio.reportdesigner.report;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportTable;

/**
 * A tree node whose value depends on two child operands; operator, left and right must all be set
 * before getValue or toString, since both dereference them without null checks.
 */
public class Expression extends Operand
{
	/**
	 * Matched by exact, case-sensitive equals against +, -, *, /, ==, <>, <=, <, >, >=, AND and
	 * OR.
	 */
	String operator;
	Operand left;
	Operand right;

	/**
	 * Leaves operator and both operands null, so the setters must fill them before the node is
	 * evaluated or printed.
	 */
	public Expression()
	{
	}

	public Expression(String in_operator, Operand in_left, Operand in_right)
	{
		this.operator = in_operator;
		this.left = in_left;
		this.right = in_right;
	}

	public String getOperator()
	{
		return operator;
	}

	public void setOperator(String op)
	{
		this.operator = op;
	}

	public Operand getLeftOperand()
	{
		return left;
	}

	public void setLeftOperand(Operand op)
	{
		this.left = op;
	}

	public Operand getRightOperand()
	{
		return right;
	}

	public void setRightOperand(Operand op)
	{
		this.right = op;
	}

	/**
	 * Delegates with no pre-aggregation or result column vectors and no column data array.
	 */
	public Object getValue(ReportTable t, int row,
			int i_periodnum, int i_periodmode,
			int i_periodcount, int i_periodmodecount,
			Report r, ReportCell c, Object title_object,
			boolean reload_data) throws Exception
	{
		return this.getValue(t, row, i_periodnum, i_periodmode,
				i_periodcount, i_periodmodecount, r, c, title_object, reload_data, null, null);
	}

	/**
	 * Delegates with a null column data array.
	 */
	public Object getValue(ReportTable t, int row,
			int i_periodnum, int i_periodmode,
			int i_periodcount, int i_periodmodecount,
			Report r, ReportCell c, Object title_object,
			boolean reload_data, Vector preAggCol, Vector resultCol) throws Exception
	{
		return this.getValue(t, row, i_periodnum, i_periodmode,
				i_periodcount, i_periodmodecount, r, c, title_object, reload_data, preAggCol, resultCol, null);
	}


	/**
	 * Both children receive the same arguments, so the row, period and cell context reaches every
	 * leaf of the tree unchanged.
	 */
	public Object getValue(ReportTable t, int row,
			int i_periodnum, int i_periodmode,
			int i_periodcount, int i_periodmodecount,
			Report r, ReportCell c, Object title_object,
			boolean reload_data, Vector preAggCol, Vector resultCol, ColData[] colDataArray) throws Exception
	{
		Object left_obj;
		left_obj = left.getValue(t, row, i_periodnum, i_periodmode,
				i_periodcount, i_periodmodecount, r, c, title_object,
				reload_data, preAggCol, resultCol, colDataArray);
		// The type code comes from the operand, not from the runtime class of left_obj, and it
		// drives every unpacking and operator branch below.
		int ltype = left.getDatatype(r);

		// A false left side of AND or a true left side of OR decides the result, so the right
		// operand is never evaluated and any exception it would throw is avoided; a non-Boolean
		// left side falls through.
		if(operator.equals("AND") && (left_obj instanceof Boolean) &&
			((Boolean)left_obj).booleanValue()==false)
		{
			return Boolean.FALSE;
		}

		if(operator.equals("OR") && (left_obj instanceof Boolean) &&
			((Boolean)left_obj).booleanValue()==true)
		{
			return Boolean.TRUE;
		}

		Object right_obj;
		right_obj = right.getValue(t, row, i_periodnum, i_periodmode,
				i_periodcount, i_periodmodecount, r, c, title_object,
				reload_data, preAggCol, resultCol, colDataArray);
		int rtype = right.getDatatype(r);

		// datatypes: 0 number, 1 string, 2 boolean, 3/4/5 date kinds
		if( !(left_obj==null || right_obj==null) ||
			(operator.equals("==") || operator.equals("<>")) ||
			(operator.equals("+") && ltype==1 && rtype==1))
		{
			Number ltypeNum=null;
			Number rtypeNum=null;
			String ltypeString=null;
			String rtypeString=null;
			Date ltypeDate=null;
			Date rtypeDate=null;
			Boolean ltypeBool=null;
			Boolean rtypeBool=null;

			// An ArraySet contributes only its first element to the typed locals, and a datatype
			// code outside 0 to 5 leaves all four locals null.
			if(left_obj instanceof ArraySet)
			{
				if(ltype==0)
				{
					ltypeNum = (Number)((ArraySet)left_obj).value[0];
				}
				else if(ltype==1)
				{
					ltypeString = (String)((ArraySet)left_obj).value[0];
				}
				else if(ltype==3 || ltype==4 || ltype==5)
				{
					ltypeDate = (Date)((ArraySet)left_obj).value[0];
				}
				else if(ltype==2)
				{
					ltypeBool = (Boolean)((ArraySet)left_obj).value[0];
				}
			}
			else
			{
				if(ltype==0)
				{
					// A number-typed left operand also accepts a String, parsed with
					// Double.valueOf, so "2.5" becomes 2.5 and text that is not a number throws
					// NumberFormatException.
					if( left_obj instanceof String)
					{
						ltypeNum = Double.valueOf((String)left_obj);
					}
					else
					{
						ltypeNum = (Number)left_obj;
					}
				}
				else if(ltype==1)
				{
					ltypeString = (String)left_obj;
				}
				else if(ltype==3 || ltype==4 || ltype==5)
				{
					ltypeDate = (Date)left_obj;
				}
				else if(ltype==2)
				{
					ltypeBool = (Boolean)left_obj;
				}
			}

			if(right_obj instanceof ArraySet)
			{
				if(rtype==0)
				{
					rtypeNum = (Number)((ArraySet)right_obj).value[0];
				}
				else if(rtype==1)
				{
					rtypeString = (String)((ArraySet)right_obj).value[0];
				}
				else if(rtype==3 || rtype==4 || rtype==5)
				{
					rtypeDate = (Date)((ArraySet)right_obj).value[0];
				}
				else if(rtype==2)
				{
					rtypeBool = (Boolean)((ArraySet)right_obj).value[0];
				}
			}
			else
			{
				if(rtype==0)
				{
					rtypeNum = (Number)right_obj;
				}
				else if(rtype==1)
				{
					rtypeString = (String)right_obj;
				}
				else if(rtype==3 || rtype==4 || rtype==5)
				{
					rtypeDate = (Date)right_obj;
				}
				else if(rtype==2)
				{
					rtypeBool = (Boolean)right_obj;
				}
			}


			// Adds only when both type codes are 0; any other mix concatenates the toString forms,
			// e.g. number 3 plus string "x" gives "3x".
			if(operator.equals("+"))
			{
				if(ltype==0 && rtype==0)
				{
					datatype = 0;
					return new Double(ltypeNum.doubleValue()+rtypeNum.doubleValue());				}
				else
				{
					datatype = 1;
					// A null side is dropped from the join, so "ab" + null gives "ab" and null +
					// null gives null.
					if(left_obj==null || right_obj==null)
					{
						if(left_obj==null && right_obj!=null)
						{
							return right_obj.toString();
						}
						else if(left_obj!=null && right_obj==null)
						{
							return left_obj.toString();
						}
						else
						{
							return null;
						}
					}
					return left_obj.toString() + right_obj.toString();
				}
			}
			else if(operator.equals("-"))
			{
				if(ltype==0 && rtype==0)
				{
					datatype = 0;
					return new Double(ltypeNum.doubleValue()-rtypeNum.doubleValue());
				}
				else if( (ltype==3 || ltype==4 || ltype==5)
					&& (rtype==3 || rtype==4 || rtype==5))
				{
					datatype = 0;

					// The gap is turned into whole days on its absolute value, with one hour added
					// before the integer division, and then signed again: 23 hours (82,800,000 ms)
					// counts as 1 day, 25 hours as 1, and -47 hours as -2.
					long millis = ltypeDate.getTime() - rtypeDate.getTime();

					long absMillis = Math.abs(millis);
					int days = (int)Math.floor( (absMillis + 3600000l)/ 86400000l  );

					if(millis < 0)
					{
						days = -1 * days;
					}
					return new Double(days);
				}
				else
				{
					throw new Exception(LanguageEncoder.getText("Operands of \"-\" have to be two numbers or two dates"));
				}
			}
			else if(operator.equals("*"))
			{
				if(ltype==0 && rtype==0)
				{
					datatype = 0;
					return new Double(ltypeNum.doubleValue()*rtypeNum.doubleValue());
				}
				else
				{
					throw new Exception(LanguageEncoder.getText("Operands of \"*\" have to be two numbers"));
				}
			}
			else if(operator.equals("/"))
			{
				if(ltype==0 && rtype==0)
				{
					datatype = 0;
					// Division follows double arithmetic, so a zero divisor gives Infinity or NaN
					// rather than an exception.
					return new Double(ltypeNum.doubleValue()/rtypeNum.doubleValue());
				}
				else
				{
					throw new Exception(LanguageEncoder.getText("Operands of \"/\" have to be two numbers"));
				}
			}
			else if(operator.equals("=="))
			{
				datatype = 2;

				// Two nulls are equal and a single null is unequal, without consulting the type
				// codes.
				if(left_obj==null && right_obj==null)
				{
					return Boolean.TRUE;
				}
				else if(left_obj==null || right_obj==null)
				{
					return Boolean.FALSE;
				}

				// With an ArraySet on one side, the result comes from ArraySet.equals applied to
				// the other side's unpacked typed value.
				if(left_obj instanceof ArraySet)
				{
					if(right_obj instanceof ArraySet)
					{
						return Boolean.valueOf(((ArraySet)left_obj).equals(right_obj));
					}

					if(rtype==0)
					{
						return Boolean.valueOf(((ArraySet)left_obj).equals(rtypeNum));
					}
					else if(rtype==1)
					{
						return Boolean.valueOf(((ArraySet)left_obj).equals(rtypeString));
					}
					else if(rtype==3 || rtype==4 || rtype==5)
					{
						return Boolean.valueOf(((ArraySet)left_obj).equals(rtypeDate));
					}
					else if(rtype==2)
					{
						return Boolean.valueOf(((ArraySet)left_obj).equals(rtypeBool));
					}
				}
				else if(right_obj instanceof ArraySet)
				{
					if(left_obj instanceof ArraySet)
					{
						return Boolean.valueOf(((ArraySet)left_obj).equals(left_obj));
					}

					if(ltype==0)
					{
						return Boolean.valueOf(((ArraySet)right_obj).equals(ltypeNum));
					}
					else if(ltype==1)
					{
						return Boolean.valueOf(((ArraySet)right_obj).equals(ltypeString));
					}
					else if(ltype==3 || ltype==4 || ltype==5)
					{
						return Boolean.valueOf(((ArraySet)right_obj).equals(ltypeDate));
					}
					else if(ltype==2)
					{
						return Boolean.valueOf(((ArraySet)right_obj).equals(ltypeBool));
					}
				}
				else if(ltype==0 && rtype==0)
				{
					// Numbers compare as doubles, so Integer 2 equals Double 2.0; strings and
					// booleans compare by value.
					return Boolean.valueOf(ltypeNum.doubleValue()==rtypeNum.doubleValue());
				}
				else if(ltype==1 && rtype==1)
				{
					return Boolean.valueOf(ltypeString.equals(rtypeString));
				}
				else if(ltype==2 && rtype==2)
				{
					return Boolean.valueOf(ltypeBool.booleanValue()==rtypeBool.booleanValue());
				}
				else if(isDate(ltype) && isDate(rtype))
				{
					if(ltypeDate instanceof Timestamp && !(rtypeDate instanceof Timestamp))
					{
						return Boolean.valueOf(rtypeDate.equals(ltypeDate));
					}
					return Boolean.valueOf(ltypeDate.equals(rtypeDate));
				}
				else
				{
					throw new Exception(LanguageEncoder.getText("Operands of \"==\" have to be of the same datatype"));
				}
			}

			else if(operator.equals("<>"))
			{
				datatype = 2;

				if(left_obj==null && right_obj==null)
				{
					return Boolean.FALSE;
				}
				else if(left_obj==null || right_obj==null)
				{
					return Boolean.TRUE;
				}

				// Unlike ==, an ArraySet here is tested against the other side's raw object rather
				// than its unpacked value.
				if(left_obj instanceof ArraySet)
				{
					return !(((ArraySet)left_obj).equals(right_obj));
				}
				else if(right_obj instanceof ArraySet)
				{
					return !(((ArraySet)right_obj).equals(left_obj));
				}

				if(ltype==0 && rtype==0)
				{
					return Boolean.valueOf(ltypeNum.doubleValue()!=rtypeNum.doubleValue());
				}
				else if(ltype==1 && rtype==1)
				{
					return Boolean.valueOf(!ltypeString.equals(rtypeString));
				}
				else if(ltype==2 && rtype==2)
				{
					return Boolean.valueOf(ltypeBool.booleanValue()!=rtypeBool.booleanValue());
				}
				else if(isDate(ltype) && isDate(rtype))
				{
					if(ltypeDate instanceof Timestamp && !(rtypeDate instanceof Timestamp))
					{
						return Boolean.valueOf(!rtypeDate.equals(ltypeDate));
					}
					return Boolean.valueOf(!ltypeDate.equals(rtypeDate));
				}
				else
				{
					throw new Exception(LanguageEncoder.getText("Operands of \"<>\" have to be of the same datatype"));
				}
			}
			else if(operator.equals("<="))
			{
				datatype = 2;

				if(ltype==0 && rtype==0)
				{
					return Boolean.valueOf(ltypeNum.doubleValue()<=rtypeNum.doubleValue());
				}
				else if(ltype==1 && rtype==1)
				{
					// Strings order by String.compareTo on UTF-16 code units, so "B" sorts before
					// "a" and case matters; booleans have no ordering and reach the exception.
					return Boolean.valueOf(ltypeString.compareTo(rtypeString)<=0);
				}
				else if(isDate(ltype) && isDate(rtype))
				{
					// When the left is a Timestamp and the right a plain Date, the comparison is
					// run from the right side with the operator mirrored, so Timestamp.compareTo
					// is never called with a non-Timestamp argument. The same swap appears in ==,
					// <>, <, > and >=, where Timestamp.equals is false for any plain Date.
					if(ltypeDate instanceof Timestamp && !(rtypeDate instanceof Timestamp))
					{
						return Boolean.valueOf(rtypeDate.compareTo(ltypeDate)>=0);
					}
					return Boolean.valueOf(ltypeDate.compareTo(rtypeDate)<=0);
				}
				else
				{
					throw new Exception(LanguageEncoder.getText("Operands of \"<=\" have to be of the same datatype"));
				}
			}
			else if(operator.equals("<"))
			{
				datatype = 2;

				if(ltype==0 && rtype==0)
				{
					return Boolean.valueOf(ltypeNum.doubleValue()<rtypeNum.doubleValue());
				}
				else if(ltype==1 && rtype==1)
				{
					return Boolean.valueOf(ltypeString.compareTo(rtypeString)<0);
				}
				else if(isDate(ltype) && isDate(rtype))
				{
					if(ltypeDate instanceof Timestamp && !(rtypeDate instanceof Timestamp))
					{
						return Boolean.valueOf(rtypeDate.compareTo(ltypeDate)>0);
					}
					return Boolean.valueOf(ltypeDate.compareTo(rtypeDate)<0);
				}
				else
				{
					throw new Exception(LanguageEncoder.getText("Operands of \"<\" have to be of the same datatype"));
				}
			}
			else if(operator.equals(">"))
			{
				datatype = 2;

				if(ltype==0 && rtype==0)
				{
					return Boolean.valueOf(ltypeNum.doubleValue()>rtypeNum.doubleValue());
				}
				else if(ltype==1 && rtype==1)
				{
					return Boolean.valueOf(ltypeString.compareTo(rtypeString)>0);
				}
				else if(isDate(ltype) && isDate(rtype))
				{
					if(ltypeDate instanceof Timestamp && !(rtypeDate instanceof Timestamp))
					{
						return Boolean.valueOf(rtypeDate.compareTo(ltypeDate)<0);
					}
					return Boolean.valueOf(ltypeDate.compareTo(rtypeDate)>0);
				}
				else
				{
					throw new Exception(LanguageEncoder.getText("Operands of \">\" have to be of the same datatype"));
				}
			}
			else if(operator.equals(">="))
			{
				datatype = 2;

				if(ltype==0 && rtype==0)
				{
					return Boolean.valueOf(ltypeNum.doubleValue()>=rtypeNum.doubleValue());
				}
				else if(ltype==1 && rtype==1)
				{
					return Boolean.valueOf(ltypeString.compareTo(rtypeString)>=0);
				}
				else if(isDate(ltype) && isDate(rtype))
				{
					if(ltypeDate instanceof Timestamp && !(rtypeDate instanceof Timestamp))
					{
						return Boolean.valueOf(rtypeDate.compareTo(ltypeDate)<=0);
					}
					return Boolean.valueOf(ltypeDate.compareTo(rtypeDate)>=0);
				}
				else
				{
					throw new Exception(LanguageEncoder.getText("Operands of \">=\" have to be of the same datatype"));
				}
			}

			else if(operator.equals("AND"))
			{
				// Reaching here with AND means the left side was not a Boolean false, and both
				// type codes must still be 2 or an exception is raised.
				datatype = 2;

				if(ltype==2 && rtype==2)
				{
					return Boolean.valueOf(ltypeBool.booleanValue() &&
							rtypeBool.booleanValue());
				}
				else
				{
					throw new Exception(LanguageEncoder.getText("Boolean value is missing for \"AND\"")	);
				}
			}

			else if(operator.equals("OR"))
			{
				datatype = 2;

				if(ltype==2 && rtype==2)
				{
					return Boolean.valueOf(ltypeBool.booleanValue() ||
							rtypeBool.booleanValue());
				}
				else
				{
					throw new Exception(LanguageEncoder.getText("Boolean value is missing for \"OR\"")	);
				}
			}
			// Reached for any operator text not matched above.
			throw new Exception(LanguageEncoder.getText("Operator not recognized"));
		}
		else if(getDatatype(r)==0)
		{
			return new Double(0);
		}
		else if(getDatatype(r)==1)
		{
			return new String("");
		}
		else if(getDatatype(r)==2)
		{
			return Boolean.FALSE;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Joins without spaces, so operands a and b under + print as a+b, and nested expressions get
	 * no parentheses.
	 */
	public String toString()
	{
		return left.toString() + operator + right.toString();
	}

	/**
	 * A non-negative datatype is a cached result, whether it was set here or by getValue. + and -
	 * take the left operand's type, and the other operators are fixed. An unknown operator leaves
	 * the field as it was and returns it. For date minus date this reports the date code until
	 * getValue stores 0.
	 */
	public int getDatatype(Report r)
	{
		if(datatype>=0)
		{
			return datatype;
		}

		if(operator.equals("+"))
		{
			datatype = left.getDatatype(r);
		}
		else if(operator.equals("-"))
		{
			datatype = left.getDatatype(r);
		}
		else if(operator.equals("*"))
		{
			datatype = 0;
		}
		else if(operator.equals("/"))
		{
			datatype = 0;
		}

		else if(operator.equals("=="))
		{
			datatype = 2;
		}
		else if(operator.equals("<>"))
		{
			datatype = 2;
		}
		else if(operator.equals("<="))
		{
			datatype = 2;
		}
		else if(operator.equals("<"))
		{
			datatype = 2;
		}
		else if(operator.equals(">="))
		{
			datatype = 2;
		}
		else if(operator.equals(">"))
		{
			datatype = 2;
		}
		else if(operator.equals("AND"))
		{
			datatype = 2;
		}
		else if(operator.equals("OR"))
		{
			datatype = 2;
		}
		return datatype;
	}

	/**
	 * Only children that are ScriptReportElement instances receive the type; other children and
	 * this node's own datatype are left as they were.
	 */
	public void setDatatype(int t)
	{
		if(left instanceof ScriptReportElement)
		{
			((ScriptReportElement)left).setThisDataType(t);
		}
		if(right instanceof ScriptReportElement)
		{
			((ScriptReportElement)right).setThisDataType(t);
		}
	}

	/**
	 * Sets the type on both children directly, so both must be non-null; this node's own datatype
	 * is not changed.
	 */
	public void setThisDatatype(int t)
	{
		left.setThisDataType(t);
		right.setThisDataType(t);
	}

}
