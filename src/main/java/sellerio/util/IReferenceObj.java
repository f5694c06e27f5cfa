package sellerio.util;

import java.util.Vector;

/**
 * An object of the chart that annotations can be attached to.
 */
public interface IReferenceObj {
	/**
	 * The position that annotations attached to this object are placed against.
	 */
	Position getReferencePosition();
	boolean isVisible();
	Vector<IAnnotation> getAnnotations();
	void addAnnotation(IAnnotation anno);
	boolean removeAnnotation(IAnnotation anno);
}
