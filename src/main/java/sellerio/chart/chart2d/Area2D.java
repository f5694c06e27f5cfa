/*
 * Two-dimensional area whose face-list and 3D-preparation hooks do nothing, so only the stored
 * area color carries state.
 */
package sellerio.chart.chart2d;

import java.awt.Color;

import sellerio.chart.Area;

public class Area2D extends Area {
	public Area2D() {
		super();
	}

	public Area2D(java.awt.Color c) {
		super(c);
	}

	public Object getFaceList() {
		return null;
	}

	public Object getFaceList(int fill_type) {
		return null;
	}

	public void prepare3D(Object sp, Area area, Object node) {
	}

	public void setColor(Object space, Color c) {
		areaColor = c;
	}
}
