/*
 * Stand-in for JPivot's com.tonbeller.jpivot.xmla.XMLA_Cell (an XML/A client of OLAP servers), which no registry serves.
 * No XML/A client is rebuilt here: a cell of a result.
 */
package com.tonbeller.jpivot.xmla;

public interface XMLA_Cell {
	public boolean isNull();

	public Object getValue();
}
