/*
 * Holds an array for the report script language, either as plain elements filled from a Vector,
 * copied from an initial snapshot or set by index, or as a live view of one property of a script
 * report element. When scriptRptElt is set, getValue evaluates that element and then rebuilds
 * value from the property chosen by name, returning this so callers read the result through
 * getElement and size. getDatatype reports the type code matching each property name. equals
 * compares element by element with another ArraySet, or the first element against a single scalar.
 */
package sellerio.reportdesigner.report;

import java.awt.Color;
import java.awt.Font;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportTable;

public class ArraySet extends Operand{
	String name;
	/**
	 * Current elements; null until set, grown by setElement, and replaced by a new array each time
	 * getValue handles a named element property.
	 */
	Object[] value;
	/**
	 * Snapshot kept by setInitValue so that init can rebuild value from it.
	 */
	Object[] initValue;
	/**
	 * Elements held as operands rather than plain values, read only through getOperandElement and
	 * operandSize and kept apart from value.
	 */
	Vector operandValue;
	
	/**
	 * When non-null, getValue fills value from the property of this element selected by name.
	 */
	ScriptReportElement scriptRptElt;

	public ArraySet(String name,int datatype) {
		this.name = name;
		this.datatype = datatype;
	}
	public ArraySet(Vector vec) {
		value = vec.toArray();
	}
	/**
	 * The vector reference is kept in operandValue only when operand is true; otherwise the new
	 * object holds no elements at all.
	 */
	public ArraySet(Vector vec, boolean operand) {
		if(operand) operandValue = vec;
	}
	public ArraySet(String name,ScriptReportElement scriptRptElt) {
		this.name = name;
		this.scriptRptElt = scriptRptElt;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public void setValue(Vector vec) {
		value = vec.toArray();
	}
	public void setInitValue(Vector vec) {
		initValue = vec.toArray();
	}
	
	/**
	 * Copies initValue into a fresh array, so later setElement calls change value but leave
	 * initValue intact; with no initValue, value stays as it was.
	 */
	public void init() {
		if (initValue != null) {
			value = new Object[initValue.length];
			for (int i = 0; i < initValue.length; i++) value[i] = initValue[i];
		}
	}
	/**
	 * No bounds or null check here: an index at or past size(), or a null value array, throws.
	 */
	public Object getElement(int index) {
		return value[index];
	}
	/**
	 * Grows to index*2+1 slots whenever index lies outside the array, copying old entries across;
	 * for example, setting index 4 on a 3-slot array gives 9 slots, with slots 3 and 5 to 8 null,
	 * so size() counts those trailing nulls.
	 */
	public void setElement(int index, Object theValue) {
		if (value == null) {
			value = new Object[index * 2 + 1];
		} else {
			if (index >= value.length) {
				Object[] newValue = new Object[index * 2 + 1];
				for (int i = 0; i < value.length; i++) newValue[i] = value[i];
				value = newValue;
			}
		}
		value[index] = theValue;
	}
	/**
	 * Assumes each stored element is an Operand; anything else fails the cast.
	 */
	public Operand getOperandElement(int index) {
		return (Operand)operandValue.elementAt(index);
	}
	/**
	 * These shorter overloads pass false and nulls down to the full form.
	 */
	public Object getValue(ReportTable table, int index, int page, int section,
		int totalpages, int totalsections, Report report, ReportCell cell, 
		Object dataobj) throws Exception {
		return getValue(table,index,page,section,
			totalpages,totalsections,report,cell,dataobj,false,null,null);
	}
	public Object getValue(ReportTable table, int index, int page, int section,
		int totalpages, int totalsections, Report report, ReportCell cell, 
		Object dataobj, boolean secondRound) throws Exception {
		return getValue(table,index,page,section,
			totalpages,totalsections,report,cell,dataobj,secondRound,null,null);
	}
	public Object getValue(ReportTable table, int index, int page, int section,
		int totalpages, int totalsections, Report report, ReportCell cell, 
		Object dataobj, boolean secondRound, Vector preAggCol, 
		Vector resultCol) throws Exception {
		return getValue(table,index,page,section,
			totalpages,totalsections,report,cell,dataobj,secondRound,
			preAggCol,resultCol,null);
	}	
	/**
	 * Without scriptRptElt nothing is recalculated and this is returned unchanged. Otherwise the
	 * element is evaluated first, with every argument passed through, so that its report element
	 * is up to date before the property named (case-insensitive) is read into a new value array.
	 */
	public Object getValue(ReportTable table, int index, int page, int section,
		int totalpages, int totalsections, Report report, ReportCell cell, 
		Object dataobj, boolean secondRound, Vector preAggCol, 
		Vector resultCol, ColData[] colData
	) throws Exception {
		
		if (scriptRptElt != null) {
			if (name.equalsIgnoreCase("value")) {
				this.value = new Object[1];
				Object object = scriptRptElt.getValue(table,index,page,section,
					totalpages,totalsections,report,cell,dataobj,secondRound,
					preAggCol, resultCol,colData);
				// Each listed datatype branch stores the result the same way; a code other than 0
				// to 3 leaves the single slot null.
				if (scriptRptElt.getDatatype(report) == 0) {
					this.value[0] = object;
				} else if (scriptRptElt.getDatatype(report) == 1) {
					this.value[0] = object;
				} else if (scriptRptElt.getDatatype(report) == 3) {
					this.value[0] = object;
				} else if (scriptRptElt.getDatatype(report) == 2) {
					this.value[0] = object;
				}
			} else if (name.equalsIgnoreCase("bgcolor")) {
				// Colours become red, green and blue as doubles from 0 to 255; a null colour
				// leaves all three slots null.
				this.value = new Object[3];
				scriptRptElt.getValue(table,index,page,section,
					totalpages,totalsections,report,cell,dataobj,secondRound,
					preAggCol, resultCol,colData);
				Color c = scriptRptElt.getReportElement().getBgColor();
				if (c != null) {
					this.value[0] = (double)c.getRed();
					this.value[1] = (double)c.getGreen();
					this.value[2] = (double)c.getBlue();
				}
			} else if (name.equalsIgnoreCase("fontcolor")) {
				this.value = new Object[3];
				scriptRptElt.getValue(table,index,page,section,
					totalpages,totalsections,report,cell,dataobj,secondRound,
					preAggCol, resultCol,colData);
				Color c = scriptRptElt.getReportElement().getFontColor();
				if (c != null) {
					this.value[0] = (double)c.getRed();
					this.value[1] = (double)c.getGreen();
					this.value[2] = (double)c.getBlue();
				}
			} else if (name.equalsIgnoreCase("font")) {
				this.value = new Object[3];
				scriptRptElt.getValue(table,index,page,section,
					totalpages,totalsections,report,cell,dataobj,secondRound,
					preAggCol, resultCol,colData);
				// Font yields three slots: font name, a style word from getFontStyle, and point
				// size as a double.
				Font f = null;
				f = scriptRptElt.getReportElement().getRefFont();
				this.value[0] = f.getFontName();
				this.value[1] = getFontStyle(f.getStyle());
				this.value[2] = (double)f.getSize();
			} else if (name.equalsIgnoreCase("align")) {
				this.value = new Object[1];
				scriptRptElt.getValue(table,index,page,section,
					totalpages,totalsections,report,cell,dataobj,secondRound,
					preAggCol, resultCol,colData);
				// The alignment code becomes a word through getAlignString, so for example 1 gives
				// LEFT.
				short align = scriptRptElt.getReportElement().getAlign();
				this.value[0] = getAlignString(align);
			} else if (name.equalsIgnoreCase("valign")) {
				this.value = new Object[1];
				scriptRptElt.getValue(table,index,page,section,
					totalpages,totalsections,report,cell,dataobj,secondRound,
					preAggCol, resultCol,colData);
				short align = scriptRptElt.getReportElement().getVAlign();
				this.value[0] = getVAlignString(align);
			} else if (name.equalsIgnoreCase("bordercolor")) {
				this.value = new Object[3];
				scriptRptElt.getValue(table,index,page,section,
					totalpages,totalsections,report,cell,dataobj,secondRound,
					preAggCol, resultCol,colData);
				Color c = scriptRptElt.getReportElement().getBorderColor();
				if (c != null) {
					this.value[0] = (double)c.getRed();
					this.value[1] = (double)c.getGreen();
					this.value[2] = (double)c.getBlue();
				}
			} else if (name.equalsIgnoreCase("borderthickness")) {
				this.value = new Object[1];
				scriptRptElt.getValue(table,index,page,section,
					totalpages,totalsections,report,cell,dataobj,secondRound,
					preAggCol, resultCol,colData);
				int border = scriptRptElt.getReportElement().getBorderThickness();
				this.value[0] = (double)border;
			} else if (name.equalsIgnoreCase("hyperlink")) {
				// Three slots hold link, hint and target, as the report element returns them.
				this.value = new Object[3];
				scriptRptElt.getValue(table,index,page,section,
					totalpages,totalsections,report,cell,dataobj,secondRound,
					preAggCol, resultCol,colData);
				this.value[0] = scriptRptElt.getReportElement().getLink();
				this.value[1] = scriptRptElt.getReportElement().getHint();
				this.value[2] = scriptRptElt.getReportElement().getTarget();
			} else if (name.equalsIgnoreCase("BOOKMARK")) {
				this.value = new Object[1];
				scriptRptElt.getValue(table,index,page,section,
					totalpages,totalsections,report,cell,dataobj,secondRound,
					preAggCol, resultCol,colData);
				this.value[0] = scriptRptElt.getReportElement().getBookmark();
			} else if (name.equalsIgnoreCase("XPOSITION")) {
				this.value = new Object[1];
				scriptRptElt.getValue(table,index,page,section,
					totalpages,totalsections,report,cell,dataobj,secondRound,
					preAggCol, resultCol,colData);
				double x = scriptRptElt.getReportElement().getX();
				this.value[0] = x;
			} else if (name.equalsIgnoreCase("YPOSITION")) {
				this.value = new Object[1];
				scriptRptElt.getValue(table,index,page,section,
					totalpages,totalsections,report,cell,dataobj,secondRound,
					preAggCol, resultCol,colData);
				double y = scriptRptElt.getReportElement().getY();
				this.value[0] = y;
			} else if (name.equalsIgnoreCase("WIDTH")) {
				this.value = new Object[1];
				scriptRptElt.getValue(table,index,page,section,
					totalpages,totalsections,report,cell,dataobj,secondRound,
					preAggCol, resultCol,colData);
				double width = scriptRptElt.getReportElement().getWidth();
				this.value[0] = width;
			} else if (name.equalsIgnoreCase("HEIGHT")) {
				this.value = new Object[1];
				scriptRptElt.getValue(table,index,page,section,
					totalpages,totalsections,report,cell,dataobj,secondRound,
					preAggCol, resultCol,colData);
				double height = scriptRptElt.getReportElement().getHeight();
				this.value[0] = height;
			} else if (name.equalsIgnoreCase("VISIBLE")) {
				this.value = new Object[1];
				scriptRptElt.getValue(table,index,page,section,
					totalpages,totalsections,report,cell,dataobj,secondRound,
					preAggCol, resultCol,colData);
				// Only a ReportColumn carries visibility here; any other element reports true.
				boolean visible = true;
				if(scriptRptElt.getReportElement() instanceof ReportColumn) {
					visible = ((ReportColumn)scriptRptElt.getReportElement()).isVisible();
				}
				this.value[0] = visible;
			}
		}
		// A name matching no branch leaves value as it was before the call.
		return this;
	}

	/**
	 * An array that was never filled reports 0.
	 */
	public int size() {
		if (value == null) return 0;
		return value.length;
	}
	public int operandSize() {
		if (operandValue == null) return 0;
		return operandValue.size();
	}
	/**
	 * 0 maps to RIGHT, 1 to LEFT, and any other code to CENTER.
	 */
	private String getAlignString(short align) {
		switch (align) {
			case 0:
				return "RIGHT";
			case 1:
				return "LEFT";
			default:
				return "CENTER";
		}
	}
	/**
	 * 1 maps to TOP, 2 to BOTTOM, and any other code to MIDDLE.
	 */
	private String getVAlignString(short align) {
		switch (align) {
			case 1:
				return "TOP";
			case 2:
				return "BOTTOM";
			default:
				return "MIDDLE";
		}
	}
	/**
	 * Compares against each style constant exactly, so any style that is not plain, bold or italic
	 * alone, such as bold plus italic, becomes BOLDITALIC.
	 */
	private String getFontStyle(int style) {
		if (style == Font.PLAIN) return "PLAIN";
		else if (style == Font.BOLD) return "BOLD";
		else if (style == Font.ITALIC) return "ITALIC";
		else return "BOLDITALIC";
	}

	/**
	 * Against another ArraySet, each element of this array must match the same index in the other,
	 * which may be longer, since only its size being at least value.length is checked. Numbers
	 * compare by double value, so Integer 2 equals Double 2.0; strings, booleans and dates compare
	 * by value, and mixed or other types count as unequal.
	 */
	public boolean equals(Object object) {
		

		if (object instanceof ArraySet) {
			if (((ArraySet)object).size() < value.length) return false;
			for (int i = 0; i < value.length; i++) {
				Object obj1 = value[i];
				Object obj2 = ((ArraySet)object).getElement(i);
	
				// Two nulls at the same index count as a match.
				if (obj1 == null && obj2 == null) continue;
				else if (obj1 == null && obj2 != null) return false;
				else if (obj2 == null && obj1 != null) return false;
				else if (obj1 instanceof Number && obj2 instanceof Number) {
					if (((Number)obj1).doubleValue() != ((Number)obj2).doubleValue()) return false;
				}
				else if (obj1 instanceof String && obj2 instanceof String) {
					if (!((String)obj1).equals(obj2)) return false;
				}
				else if (obj1 instanceof Boolean && obj2 instanceof Boolean) {
					if (((Boolean)obj1).booleanValue() != ((Boolean)obj2).booleanValue()) return false;
				}
				else if ((obj1 instanceof Date && obj2 instanceof Date) ||
					(obj1 instanceof Time && obj2 instanceof Time) ||
					(obj1 instanceof Timestamp && obj2 instanceof Timestamp)) {
	
					if (((Date)obj1).equals(obj2)) ;
					else return false;
				}
				else return false;
			}
		} else {
			// For a non-ArraySet argument, only the first element is compared, by the same rules,
			// and any further elements are ignored.
			Object obj1 = value[0];
			if (obj1 instanceof Number && object instanceof Number) {
				if (((Number)obj1).doubleValue() != ((Number)object).doubleValue()) return false;
			}
			else if (obj1 instanceof String && object instanceof String) {
				if (!((String)obj1).equals(object)) return false;
			}
			else if (obj1 instanceof Boolean && object instanceof Boolean) {
				if (((Boolean)obj1).booleanValue() != ((Boolean)object).booleanValue()) return false;
			}
			else if ((obj1 instanceof Date && object instanceof Date) ||
				(obj1 instanceof Time && object instanceof Time) ||
				(obj1 instanceof Timestamp && object instanceof Timestamp)) {
				if (((Date)obj1).equals(object)) ;
				else return false;
			}
			else return false;
		}

		return true;
	}

	/**
	 * A name takes priority, so a named array prints its name; otherwise the elements are joined
	 * with commas, for example [1.0,2.0].
	 */
	public String toString() {
		if (name != null) return name;
		if (value == null || value.length == 0) return "[]";
		String s = "[";
		for (int i = 0; i < value.length - 1; i++) {
			s += value[i] + ",";
		}
		s += value[value.length - 1];
		s += "]";
		return s;
	}
	
	/**
	 * An unnamed array reports its stored datatype. A named one reports by property: value defers
	 * to the element, numeric properties give 0, visible gives 2, and text or multi-part
	 * properties give -1; unknown names fall back to datatype.
	 */
	public int getDatatype(Report report){
		
		if (name == null) return datatype;
		if (name.equalsIgnoreCase("value")) {
			return scriptRptElt.getDatatype(report);
		} else if (name.equalsIgnoreCase("bgcolor")) {
			return -1;
		} else if (name.equalsIgnoreCase("fontcolor")) {
			return -1;
		} else if (name.equalsIgnoreCase("font")) {
			return -1;
		} else if (name.equalsIgnoreCase("align")) {
			return -1;
		} else if (name.equalsIgnoreCase("valign")) {
			return -1;
		} else if (name.equalsIgnoreCase("bordercolor")) {
			return -1;
		} else if (name.equalsIgnoreCase("borderthickness")) {
			return 0;
		} else if (name.equalsIgnoreCase("hyperlink")) {
			return -1;
		} else if (name.equalsIgnoreCase("bookmark")) {
			return -1;
		} else if (name.equalsIgnoreCase("xposition")) {
			return 0;
		} else if (name.equalsIgnoreCase("yposition")) {
			return 0;
		} else if (name.equalsIgnoreCase("width")) {
			return 0;
		} else if (name.equalsIgnoreCase("height")) {
			return 0;
		} else if (name.equalsIgnoreCase("visible")) {
			return 2;
		}
		
		return datatype;
	}

}
