/*
 * Stand-in for JPivot's com.tonbeller.jpivot.xmla.XMLA_SOAP (an XML/A client of OLAP servers), which no registry serves.
 * No XML/A client is rebuilt here: the SOAP endpoint of a server.
 */
package com.tonbeller.jpivot.xmla;

public class XMLA_SOAP {
	private String uri;
	private String user;
	private String password;

	public XMLA_SOAP(String uri, String user, String password) {
		this.uri = uri;
		this.user = user;
		this.password = password;
	}
}
