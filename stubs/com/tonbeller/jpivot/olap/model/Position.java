/*
 * Stand-in for JPivot's com.tonbeller.jpivot.olap.model.Position (an XML/A client of OLAP servers), which no registry serves.
 * No XML/A client is rebuilt here: a position on an axis of a result, with its members.
 */
package com.tonbeller.jpivot.olap.model;

public interface Position {
	public Member[] getMembers();
}
