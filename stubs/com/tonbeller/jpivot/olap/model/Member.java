/*
 * Stand-in for JPivot's com.tonbeller.jpivot.olap.model.Member (an XML/A client of OLAP servers), which no registry serves.
 * No XML/A client is rebuilt here: a member of a dimension.
 */
package com.tonbeller.jpivot.olap.model;

public interface Member {
}
