/*
 * Declares a chart's annotation list, returned as a Vector, with factories taking one or several
 * text lines, optional shapes and colours.
 */
package sellerio.util;

import java.awt.Color;
import java.util.Vector;

/**
 * The annotations of a chart.
 */
public interface IAnnotationSet {
	Vector getAnnotationList();
	IAnnotation newAnnotation(String text);
	IAnnotation newAnnotation(String[] text);
	IAnnotation newAnnotation(String[] text, int[] shape, Color[] color);
	/**
	 * These overloads also take the IReferenceObj that the annotation refers to.
	 */
	IAnnotation newAnnotation(String text, IReferenceObj refObj);
	IAnnotation newAnnotation(String[] text, IReferenceObj refObj);
	IAnnotation newAnnotation(String[] text, int[] shape, Color[] color, IReferenceObj refObj);
	void addAnnotation(IAnnotation anno);
	boolean removeAnnotation(IAnnotation anno);
}
