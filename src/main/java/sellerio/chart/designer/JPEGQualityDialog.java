/*
 * Modal dialog that lets the user choose a JPEG quality between 1 and 99 on a slider and returns
 * the choice as a whole number through getValue once the dialog has closed. The constructor builds
 * the slider panel and the OK and Cancel buttons. actionPerformed copies the slider value only
 * when the event comes from OK, so getValue keeps returning -1 after Cancel.
 */
package sellerio.chart.designer;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import sellerio.common.swing.ArrowSlideBar;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * <p><b>The JPEG Quality Dialog is a modal dialog that allows users to set
 * JPEG Quality</b></p>
 */
public class JPEGQualityDialog extends QbDialog
{
	
	JButton okButton;
	JButton cancelButton;
	ArrowSlideBar jpegQuality;
	/**
	 * Stays -1 unless OK is pressed, so -1 marks a dialog that was closed without OK.
	 */
	int value = -1;

	/**
	 * Constructor
	 */
	public JPEGQualityDialog(JFrame frame) 
	{
		super(frame, LanguageEncoder.getText("JPEG Quality"), true);
		initdialog();
	}


	private void initdialog()
	{
		setBackground(Color.lightGray);
		JPanel mainPanel = new BorderPanel(LanguageEncoder.getText("Set JPEG Quality"));
		mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		mainPanel.add(jpegQuality = new ArrowSlideBar(1.0, 99.0, true));
		// The slider starts at the top of its 1 to 99 range.
		jpegQuality.setDValue(99.0);
		mainPanel.add(new JLabel(LanguageEncoder.getText("best")));
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		buttonPanel.add(okButton);
		
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);
		
		
		JPanel cop = (JPanel)getContentPane();
		cop.add("North", mainPanel);		
		cop.add("South", buttonPanel);

		pack();
		setSize(getPreferredSize());
	}
	
	int getValue()
	{
		return value;
	}


	public void actionPerformed(ActionEvent e)
	{
		
		if( e.getSource() == okButton )
		{
			// The cast truncates the slider's double, so a reading of 57.8 is stored as 57.
			value = (int)jpegQuality.getDValue();
			
			setVisible(false);
			dispose();
			
		} else
		{
			setVisible(false);
			dispose();
		}
		
	}

}
