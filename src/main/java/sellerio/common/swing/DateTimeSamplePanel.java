/*
 * Wraps a DateTimePanel in a titled options box and shows a sample label beneath it. This panel
 * listens to the inner one and rewrites the label from getSampleText whenever the format changes.
 * getFormat passes the inner panel's current format through.
 */
package sellerio.common.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.IFormat;

public class DateTimeSamplePanel extends PanelAction
{
    DateTimePanel npanel;
    JLabel sampleText;

    public DateTimeSamplePanel(JFrame frame, IFormat format, boolean showDate, boolean showTime, boolean showHide)
    {
        setLayout(new BorderLayout());

        JPanel opanel = new JPanel();
        opanel.setBorder(new TitledBorder(LanguageEncoder.getText("Format Options")));
        opanel.setLayout(new BorderLayout());
        npanel = new DateTimePanel(frame, format, showDate, showTime, showHide);
        npanel.addActionListener(this);
        opanel.add("Center", npanel);
        add("Center", opanel);

        // The label starts from the format given to the constructor, before any event arrives.
        sampleText = new JLabel(npanel.getSampleText());

        JPanel bpanel = new JPanel();
    	bpanel.setBorder(new TitledBorder(LanguageEncoder.getText("Sample")));
	    bpanel.setLayout(new BorderLayout());
        bpanel.add("Center", sampleText);
        add("South", bpanel);
    }

    public void actionPerformed(ActionEvent e)
    {
        sampleText.setText(npanel.getSampleText());
    }

    public IFormat getFormat()
    {
        return npanel.getFormat();
    }
}
