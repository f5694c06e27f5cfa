/*
 * Holds six independent visibility flags, a ruler flag and a label flag for each of the X, Y and S
 * axes. Each flag has a final getter and setter, and setVisible sets them in bulk.
 */
package sellerio.chartviewer.swing;

public class AxisRuler {
	public boolean bXRuler;
	public boolean bYRuler;
	public boolean bSRuler;
	public boolean bXLabel;
	public boolean bYLabel;
	public boolean bSLabel;
	
	public AxisRuler() {
		// A new instance starts with every ruler hidden and every label shown.
		this.setVisible(false,true);
	}
	
	public final boolean isVisibleXRuler() {
		return bXRuler;
	}
	public final void setVisibleXRuler(boolean value) {
		this.bXRuler=value;
	}
	public final boolean isVisibleYRuler() {
		return bYRuler;
	}
	public final void setVisibleYRuler(boolean value) {
		this.bYRuler=value;
	}
	public final boolean isVisibleSRuler() {
		return bSRuler;
	}
	public final void setVisibleSRuler(boolean value) {
		this.bSRuler=value;
	}
	
	public final boolean isVisibleXLabel() {
		return bXLabel;
	}
	public final void setVisibleXLabel(boolean value) {
		this.bXLabel=value;
	}
	public final boolean isVisibleYLabel() {
		return bYLabel;
	}
	public final void setVisibleYLabel(boolean value) {
		this.bYLabel=value;
	}
	public final boolean isVisibleSLabel() {
		return bSLabel;
	}
	public final void setVisibleSLabel(boolean value) {
		this.bSLabel=value;
	}
	
	/**
	 * Copies bRuler to all three ruler flags and bLabel to all three label flags, overwriting any
	 * per-axis values set earlier.
	 */
	public final void setVisible(boolean bRuler,boolean bLabel) {
		bXRuler=bSRuler=bYRuler=bRuler;
		bXLabel=bSLabel=bYLabel=bLabel;
	}

}
