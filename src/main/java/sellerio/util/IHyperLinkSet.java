/*
 * Declares a collection of HyperLink objects with add, remove and match, bulk replacement through
 * an Enumeration, and access to the links' hint.
 */
package sellerio.util;

import java.util.Enumeration;

/**
 * The hyperlinks of a chart.
 */
public interface IHyperLinkSet {
	void add(HyperLink l);
	HyperLink match(HyperLink l);
	void remove(HyperLink l);
	void removeAll();
	Enumeration elements();
	void set(Enumeration e);
	IHint gethHint();
}
