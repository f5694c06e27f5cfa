/*
 * Stand-in for JPivot's com.tonbeller.jpivot.xmla.XMLA_Member (an XML/A client of OLAP servers), which no registry serves.
 * No XML/A client is rebuilt here: a member of a dimension.
 */
package com.tonbeller.jpivot.xmla;

import com.tonbeller.jpivot.olap.model.Member;

public interface XMLA_Member extends Member {
	public String getUniqueName();
}
