/*
 * Modal yes/no prompt over ChartMain that shows a message in a read-only text area; the answer is
 * passed back only through ChartMain's state.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import sellerio.chart.Chart;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class YesNoDialog extends QbDialog
{


Chart chart;
ChartMain chartmain;
JButton yes_button, no_button;
JTextArea ta;

public YesNoDialog( ChartMain frame, String title, String message )
{
	super( frame, title, true );
	
	chartmain = frame;
	JPanel cop;
	JPanel sp;
	
	setBackground(Color.lightGray);
	cop = (JPanel)getContentPane();
	cop.setLayout(new BorderLayout());
		
	ta = new JTextArea(message, 8, 40);
	ta.setEditable( false );

	sp = new JPanel();
	sp.setLayout(new FlowLayout(FlowLayout.RIGHT));

	JPanel borderp = new JPanel();
	borderp.setLayout(new FlowLayout(FlowLayout.CENTER));

	borderp.add( "Center", ta );
	cop.add("Center", borderp );

	yes_button = new JButton( LanguageEncoder.getText("Yes") );
	no_button = new JButton( LanguageEncoder.getText("No") );
	yes_button.addActionListener(this);
	no_button.addActionListener(this);
	sp.add(yes_button);
	sp.add(no_button);

	cop.add("South", sp);
	pack();
	setSize(getPreferredSize());
	no_button.requestFocus();

}

/**
 * Yes only closes the dialog and leaves chartmain.isOkToChange as it was. No, which starts with
 * focus, also sets isOkToChange to false and calls resumeMenuBar before closing.
 */
public void actionPerformed(ActionEvent e)
{
	if (e.getSource() == yes_button) {
	    dispose();
	}
	else
	{
        	chartmain.isOkToChange = false;
		chartmain.resumeMenuBar();
		dispose();
	}
}


}
