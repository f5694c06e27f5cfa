/*
 * Declares a Vector-style list of a chart's ControlRange objects, plus one thickness setting for
 * the whole set.
 */
package sellerio.util;

/**
 * The control ranges of a chart.
 */
public interface IControlRangeSet {
	int size();
	int indexOf(ControlRange c);
	void addElement(ControlRange c);
	ControlRange elementAt(int i);
	void insertElementAt(ControlRange c, int i);
	void removeAllElements();
	void removeElement(ControlRange c);
	void removeElementAt(int i);
	int getThickness();
	void setThickness(int t);
}
