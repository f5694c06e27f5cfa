/*
 * Modal dialog that edits the chart's data refresh schedule: an interval split into hour, minute
 * and second spin boxes, plus a check box that disables the scheduler. The constructor splits the
 * chart's refreshInterval, held in milliseconds, into the three fields. OK recombines them and
 * writes the interval back. The check box writes disableSchedule to the chart at once through
 * setState.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.swing.SpinBox;
import sellerio.common.util.internal.LanguageEncoder;

public class ScheduleDialog extends QbDialog {
	
	SpinBox spinhour;
	SpinBox spinminute;
	SpinBox spinsecond;
	JCheckBox chkbox;
	JButton okButton;
	JButton cancelButton;
	ChartMain chartmain;
	boolean isListenerEnabled = true;

	public ScheduleDialog(ChartMain frame,String title) {
		super(frame,title,true);
		this.setBackground(Color.lightGray);
		chartmain = frame;
		spinhour = new SpinBox(0,240);
		spinminute = new SpinBox(0,60);
		spinsecond = new SpinBox(0,60);
		chkbox = new JCheckBox(LanguageEncoder.getText("Disable Scheduler"));
		chkbox.addItemListener(this);
		JPanel paneltime = new JPanel();
		JPanel panelbutton = new JPanel();
		paneltime.setLayout(new GridLayout(2,3));
		panelbutton.setLayout(new FlowLayout(FlowLayout.RIGHT));
		paneltime.add(new JLabel(LanguageEncoder.getText("hour")));
		paneltime.add(new JLabel(LanguageEncoder.getText("minute")));
		paneltime.add(new JLabel(LanguageEncoder.getText("second")));
		paneltime.add(spinhour);
		paneltime.add(spinminute);
		paneltime.add(spinsecond);
		JPanel centerpanel = new BorderPanel(LanguageEncoder.getText("Interval between data refresh"));
		centerpanel.setLayout(new BorderLayout());
		JPanel spanel = new JPanel();
		spanel.add("West",paneltime);
		spanel.add("Center",new JLabel("   "));
		centerpanel.add("North",spanel);
		centerpanel.add("South",chkbox);
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		panelbutton.add(okButton);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		panelbutton.add(cancelButton);
		JPanel cop = (JPanel)this.getContentPane();
		cop.setLayout(new BorderLayout());
		cop.add("Center",centerpanel);
		cop.add("South", panelbutton);
		setSize(250,200);
		spinsecond.requestFocus();
		// Example: 3723000 ms gives 3723 s, so hour is 1, minute is (3723-3600)/60 = 2 and second
		// is 3723%60 = 3.
		long interval = chartmain.chart.refreshInterval/1000;
		long hour = interval/3600;
		spinhour.setValue((int)hour);
		spinminute.setValue((int)((interval-hour*3600)/60));
		spinsecond.setValue((int)(interval%60));
		setState(chartmain.chart.disableSchedule);		
	}

	/**
	 * Sets the check box, the chart flag and the spin boxes' enabled state together. The guard
	 * flag makes the item event fired by chkbox.setSelected return at once instead of re-entering.
	 */
	private void setState(boolean disable) {
		if(!isListenerEnabled)
			return;
		isListenerEnabled = false;
		chkbox.setSelected(disable);
		chartmain.chart.disableSchedule = disable;
		boolean b = !disable;
		spinhour.setEnabled(b);
		spinminute.setEnabled(b);
		spinsecond.setEnabled(b);
		isListenerEnabled = true;
	}

	public void setVisible(boolean b) {
		// Packing on show replaces the fixed 250 by 200 size set in the constructor with the
		// layout's preferred size.
		if(b)
			this.pack();
		super.setVisible(b);
	}
	
	public void itemStateChanged(ItemEvent e) {
		setState(chkbox.isSelected());	
	}

	public void actionPerformed(ActionEvent e) {
		// Every action closes and disposes the dialog, and only OK stores the interval. Cancel
		// keeps the old interval, but not an earlier check box change, which setState has already
		// written.
		this.setVisible(false);
		this.dispose();
		if(e.getSource()==okButton){
			// This is the inverse of the constructor's split: 1 h 2 min 3 s gives
			// ((1*60+2)*60+3)*1000 = 3723000 ms.
			chartmain.chart.refreshInterval = ((spinhour.getValue()*60+spinminute.getValue())*60+spinsecond.getValue())*1000;
		}
	}
	

}
