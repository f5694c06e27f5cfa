/*
 * Slider for double values stored as integers scaled by 100, so 0.5 maps to 50 and 0.257 truncates
 * to 25, giving back 0.25.
 */
package sellerio.chartviewer.swing;

import javax.swing.JSlider;

public class JDSlider extends JSlider{
	private final static double PRECISION = 100.0;
	public JDSlider(int orientation, double min, double max, double value) {
		super(orientation, (int) (min*PRECISION), (int) (max*PRECISION), (int) (value*PRECISION));
	}
	
	public double getDValue() {
		return 1.0 *  super.getValue()/PRECISION;
	}
	
	public void setDValue(double f) {
		super.setValue((int) (f*PRECISION));
	}
}
