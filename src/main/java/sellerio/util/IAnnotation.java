/*
 * Declares an annotation that is both text and plot element: one value or several, visibility, a
 * reference object, a relative position and x and y shifts.
 */
package sellerio.util;

public interface IAnnotation extends IText, IPlot { 

	String getValue();
	void setValue(String text);
	
	String[] getValues();
	void setValues(String[] values);
	
    void setVisible(boolean visible);
    boolean isVisible();
    
    IReferenceObj getReferenceObject();
    void setReferenceObject(IReferenceObj refObj);
    
    Point_2D getRelativePosition();
    void setRelativePosition(Point_2D pnt);
    
    int getxShift();
    void setxShift(int pos);
    
    int getyShift ();
    void setyShift(int pos);
}
