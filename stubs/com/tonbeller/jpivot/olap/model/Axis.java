/*
 * Stand-in for JPivot's com.tonbeller.jpivot.olap.model.Axis (an XML/A client of OLAP servers), which no registry serves.
 * No XML/A client is rebuilt here: an axis of a result, with its positions.
 */
package com.tonbeller.jpivot.olap.model;

import java.util.List;

public interface Axis {
	public List getPositions();
}
