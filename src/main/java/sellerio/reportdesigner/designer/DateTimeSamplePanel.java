/*
 * Wraps a DateTimePanel under a "Format Options" border and shows the inner panel's sample text
 * below it under a "Sample" border. It registers itself as the inner panel's action listener, so
 * each format change rewrites the label, and getFormat passes straight through to the inner panel.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.util.IFormat;

public class DateTimeSamplePanel extends PanelAction {
    DateTimePanel npanel;
    JLabel sampleText;
      
    public DateTimeSamplePanel(JFrame frame,IFormat format,boolean showDate,boolean showTime,boolean showHide)
	{
		this.setLayout(new BorderLayout());
		JPanel opanel = new JPanel();
		opanel.setBorder(new TitledBorder(LanguageEncoder.getText("Format Options")));
		opanel.setLayout(new BorderLayout());
		this.npanel = new DateTimePanel(frame,format,showDate,showTime,showHide);
		this.npanel.addActionListener(this);
		opanel.add("Center",npanel);
		this.add("Center",opanel);
		// The label is filled here from the current state, because any event the inner panel fires
		// while it is being built comes before this listener is added.
		this.sampleText = new JLabel(npanel.getSampleText());
		JPanel bpanel	= new JPanel();	
		bpanel.setBorder(new TitledBorder(LanguageEncoder.getText("Sample")));
		bpanel.setLayout(new BorderLayout());
		bpanel.add("Center",sampleText);
		this.add("South",bpanel);
	}

	public void actionPerformed(ActionEvent e)
{
	sampleText.setText(npanel.getSampleText());
	}  	

public IFormat getFormat()
	{
		return this.npanel.getFormat();
	}
}
