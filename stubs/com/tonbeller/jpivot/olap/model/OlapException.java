/*
 * Stand-in for JPivot's com.tonbeller.jpivot.olap.model.OlapException (an XML/A client of OLAP servers), which no registry serves.
 * No XML/A client is rebuilt here: the error an OLAP query reports.
 */
package com.tonbeller.jpivot.olap.model;

public class OlapException extends Exception {
	public OlapException(String message) {
		super(message);
	}
}
