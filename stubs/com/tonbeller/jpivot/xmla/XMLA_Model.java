/*
 * Stand-in for JPivot's com.tonbeller.jpivot.xmla.XMLA_Model (an XML/A client of OLAP servers), which no registry serves.
 * No XML/A client is rebuilt here: the connection settings of a query; initialize answers
 * that no XML/A client is available, so every XML/A query fails with that message.
 */
package com.tonbeller.jpivot.xmla;

import com.tonbeller.jpivot.olap.model.OlapException;

public class XMLA_Model {
	private String uri;
	private String dataSource;
	private String catalog;
	private String mdxQuery;

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public void setMdxQuery(String mdxQuery) {
		this.mdxQuery = mdxQuery;
	}

	public void initialize() throws OlapException {
		throw new OlapException("No XML/A client is available to query " + uri + " (data source " + dataSource
				+ ", catalog " + catalog + ")");
	}
}
