/*
 * Stand-in for JPivot's com.tonbeller.jpivot.xmla.XMLA_Result (an XML/A client of OLAP servers), which no registry serves.
 * No XML/A client is rebuilt here: the result of a query, which only an initialized model
 * gives.
 */
package com.tonbeller.jpivot.xmla;

import java.util.List;

import com.tonbeller.jpivot.olap.model.Axis;
import com.tonbeller.jpivot.olap.model.OlapException;

public class XMLA_Result {
	private Axis[] axes;
	private List cells;

	public XMLA_Result(XMLA_Model model, XMLA_SOAP soap, String catalog, String mdxQuery) throws OlapException {
		model.initialize();
	}

	public Axis[] getAxes() {
		return axes;
	}

	public List getCells() {
		return cells;
	}
}
