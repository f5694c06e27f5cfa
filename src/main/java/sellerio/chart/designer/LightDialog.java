/*
 * Lets the user edit a 3D chart's ambient color and light intensity with six sliders, and previews
 * each change on the chart. The constructor reads the chart's current ambient and intensity
 * triples into both the sliders and six float fields, which act as a snapshot. Each slider move
 * calls setvalue, which writes all six slider values back to the chart and repaints. OK keeps what
 * is shown and marks the chart modified. Cancel calls restorevalue to push the snapshot back
 * before closing, and the Reset buttons change sliders and snapshot together while leaving the
 * dialog open.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import sellerio.common.swing.ArrowSlideBar;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
 This class implements a dialog to set light properties,
that include ambient color and intensity of 3D Charts.
<br>
 This dialog contains always the latest light properties.  whenever changes are made,
it applies them to the chart and repaints it.
 */

public class LightDialog extends QbDialog
	implements ChangeListener{
	
	ChartMain chartmain;
	
	/**
	 * Ambient sliders run from 0 to 255 per channel and intensity sliders from 0 to 3, as set
	 * below.
	 */
	ArrowSlideBar amb_r, amb_g, amb_b, int_r, int_g, int_b;
	JButton butResetAMB, butResetINT, butCancel, butOK;
	/**
	 * Snapshot used by Cancel: filled from the chart in the constructor and overwritten by the two
	 * Reset buttons.
	 */
	float ambr, ambg, ambb, intr, intg, intb;

	public LightDialog(ChartMain chartmain){
		super(chartmain, LanguageEncoder.getText("Define Lighting Properties..."), true);
		
		this.chartmain = chartmain;
		setBackground(Color.lightGray);
		
		JPanel ambientpanel = new JPanel();
		ambientpanel.setLayout(new GridLayout(3,1));

		
		JPanel RPanel = new BorderPanel();
		RPanel.add("West", new JLabel(LanguageEncoder.getText("R")));
		amb_r = new ArrowSlideBar((double)0, (double)255, true);
		RPanel.add("Center", amb_r);
		ambientpanel.add(RPanel);
		
		JPanel GPanel = new BorderPanel();
		GPanel.add("West", new JLabel(LanguageEncoder.getText("G")));
		amb_g = new ArrowSlideBar((double)0, (double)255, true);
		GPanel.add("Center", amb_g);
		ambientpanel.add(GPanel);

		JPanel BPanel = new BorderPanel();
		BPanel.add("West", new JLabel(LanguageEncoder.getText("B")));
		amb_b = new ArrowSlideBar((double)0, (double)255, true);
		BPanel.add("Center", amb_b);
		ambientpanel.add(BPanel);
		
		amb_r.setPreferredSize(new Dimension(290,20));
		amb_g.setPreferredSize(new Dimension(290,20));
		amb_b.setPreferredSize(new Dimension(290,20));
		amb_r.addChangeListener(this);
		amb_g.addChangeListener(this);
		amb_b.addChangeListener(this);

		JPanel bambient = new BorderPanel(LanguageEncoder.getText("Ambient Color"));
		// One FlowLayout instance is shared by both titled panels, right-aligning each slider
		// group together with its Reset button.
		FlowLayout sharedLayout=new FlowLayout(FlowLayout.RIGHT);
		bambient.setLayout(sharedLayout);
		bambient.add(ambientpanel);
		butResetAMB = new JButton(LanguageEncoder.getText("Reset"));
		Dimension buttDimension = new Dimension(100, 25);
		butResetAMB.setPreferredSize(buttDimension);
		bambient.add(butResetAMB);
		
		JPanel intensitypanel = new JPanel();
		intensitypanel.setLayout(new GridLayout(3,1));

		JPanel RiPanel = new BorderPanel();
		RiPanel.add("West", new JLabel(LanguageEncoder.getText("R")));
		int_r = new ArrowSlideBar((double)0, (double)3, true);
		RiPanel.add("Center", int_r);
		intensitypanel.add(RiPanel);
		
		JPanel GiPanel = new BorderPanel();
		GiPanel.add("West", new JLabel(LanguageEncoder.getText("G")));
		int_g = new ArrowSlideBar((double)0, (double)3, true);
		GiPanel.add("Center", int_g);
		intensitypanel.add(GiPanel);

		JPanel BiPanel = new BorderPanel();
		BiPanel.add("West", new JLabel(LanguageEncoder.getText("B")));
		int_b = new ArrowSlideBar((double)0, (double)3, true);
		BiPanel.add("Center", int_b);
		intensitypanel.add(BiPanel);
		int_r.setPreferredSize(new Dimension(290,20));
		int_g.setPreferredSize(new Dimension(290,20));
		int_b.setPreferredSize(new Dimension(290,20));
		int_r.addChangeListener(this);
		int_g.addChangeListener(this);
		int_b.addChangeListener(this);

		JPanel bintensity = new BorderPanel(LanguageEncoder.getText("Light Intensity"));
		bintensity.setLayout(sharedLayout);
		bintensity.add(intensitypanel);
		butResetINT = new JButton(LanguageEncoder.getText("Reset"));
		butResetINT.setPreferredSize(buttDimension);
		bintensity.add(butResetINT);
		
		JPanel mainPanel = new JPanel(new GridLayout(2,1));
		mainPanel.add(bambient);
		mainPanel.add(bintensity);
		
		JPanel cop = (JPanel)this.getContentPane();
		cop.setLayout(new BorderLayout());

		cop.add("Center", mainPanel);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(butCancel = new JButton(LanguageEncoder.getText("Cancel")));
		buttonPanel.add(butOK = new JButton(LanguageEncoder.getText("OK")));

		butResetAMB.addActionListener(this);
		butResetINT.addActionListener(this);
		butCancel.addActionListener(this);
		butOK.addActionListener(this);
		
		// Index 0, 1 and 2 of each array go to the R, G and B sliders, and each value is stored in
		// the matching snapshot field in the same step.
		float[] f = chartmain.chart.getAmbient();
		amb_r.setFValue(ambr = f[0]);
		amb_g.setFValue(ambg = f[1]);
		amb_b.setFValue(ambb = f[2]);
		f = chartmain.chart.getIntensity();
		int_r.setFValue(intr = f[0]);
		int_g.setFValue(intg = f[1]);
		int_b.setFValue(intb = f[2]);
		cop.add("South", buttonPanel);
	}
	
	public void setVisible(boolean b){
		// Size is reset to 350 by 370 on every show, not only the first one.
		if (b) { setSize(350, 370);}
		super.setVisible(b);
	}

	/**
	 * Reads all six sliders, not just the one that moved. The array f is filled with the ambient
	 * triple for setAmbient, then refilled with the intensity triple for setIntensity, and qbpaint
	 * repaints the chart.
	 */
	private void setvalue(){
		float[] f = new float[3];
		f[0] = amb_r.getFValue();
		f[1] = amb_g.getFValue();
		f[2] = amb_b.getFValue();
		chartmain.chart.setAmbient(f);
		f[0] = int_r.getFValue();
		f[1] = int_g.getFValue();
		f[2] = int_b.getFValue();
		chartmain.chart.setIntensity(f);
		chartmain.qbpaint();
	}
	
	/**
	 * Puts the snapshot back into the sliders and then calls setvalue, so the chart is rewritten
	 * from the sliders rather than from the fields directly.
	 */
	private void restorevalue(){
		amb_r.setFValue(ambr);
		amb_g.setFValue(ambg);
		amb_b.setFValue(ambb);
		int_r.setFValue(intr);
		int_g.setFValue(intg);
		int_b.setFValue(intb);
		setvalue();
	}
	
	/**
	 * Any of the six sliders lands here; the event itself is not inspected.
	 */
	public void stateChanged(ChangeEvent e) {				
		setvalue();
	}

	public void actionPerformed(ActionEvent e) {
		Object target = e.getSource();
		// OK writes nothing, because the chart already holds the slider values from the live
		// updates; it only marks the chart modified before the dispose below.
		if (target == butOK){
			chartmain.setModified();
		} else {
			if (target == butResetAMB){
				// Reset sets ambient to 0,0,0 in both the sliders and the snapshot, then returns
				// so the dialog stays open. A later Cancel therefore restores these reset values,
				// not the ones read at construction.
				amb_r.setFValue(ambr = 0f);
				amb_g.setFValue(ambg = 0f);
				amb_b.setFValue(ambb = 0f);
				return;
			}
			if (target == butResetINT){
				// Intensity reset uses 1.5 per channel, the middle of the 0 to 3 slider range. It
				// likewise updates the snapshot and keeps the dialog open.
				int_r.setFValue(intr = 1.5f);
				int_g.setFValue(intg = 1.5f);
				int_b.setFValue(intb = 1.5f);
				return;
			}
			// Of the four buttons registered here, only Cancel reaches this point; it reverts the
			// sliders and the chart to the snapshot before closing.
			restorevalue();
		}
		dispose();
	}
}
