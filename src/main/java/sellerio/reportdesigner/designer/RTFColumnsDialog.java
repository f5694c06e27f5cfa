/*
 * Modal dialog that lets the user edit a column count and the spacing between columns in inches.
 * The constructor seeds both text fields from the values passed in and centres the dialog on the
 * screen without showing it, so the caller must make it visible. On OK, actionPerformed only
 * validates the text and sets the modified flag. The getters then re-parse the fields, falling
 * back to 1 column and 0.25 inches when the text is invalid. Cancel closes without setting
 * modified, so callers should check isModified before reading the values.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class RTFColumnsDialog extends JDialog implements ActionListener
{
	private static final Logger LOGGER = Logger.getLogger(RTFColumnsDialog.class.getName());
	
	/**
	 * Starting values for the fields; the constructor overwrites them, and they are read only
	 * while init builds the fields.
	 */
	private int columnCount = 1;
	private double colSpacing = 0.25;
	private JTextField countField;
	private JTextField spaceField;
	private boolean modified = false;
	public RTFColumnsDialog(JDialog parent, int colCount, double colspace)
	{
		super(parent, "Columns...", true);
		columnCount = colCount;
		colSpacing = colspace;
		init();
	}
	private void init()
	{
		setBackground(Color.lightGray);
		//Create Top Panel
		JPanel topPanel = new JPanel();
    	GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		topPanel.setLayout(gbl);
		gbc.weightx = 1.0; gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(10, 10, 5, 5);
		JComponent comp = new JLabel(LanguageEncoder.getText("Number of columns (1 - 4):"));
		gbl.setConstraints(comp, gbc);
		topPanel.add(comp);
		gbc.weightx = 20; gbc.gridx = 1;
		gbc.insets = new Insets(10, 5, 5, 10);
		countField = new JTextField(columnCount + "", 10);
		Dimension d = countField.getPreferredSize();
		// Keeps the preferred height but lets the field shrink to 5 pixels wide when the dialog is
		// narrowed.
		d.setSize(5, d.getHeight());
		countField.setMinimumSize(d);
		gbl.setConstraints(countField, gbc);
		topPanel.add(countField);
		gbc.gridy = 1; gbc.gridx = 0; 
		gbc.insets = new Insets(5, 10, 20, 5);
		comp = new JLabel(LanguageEncoder.getText("Spacing between Columns (inches):"));
		gbl.setConstraints(comp, gbc);
		topPanel.add(comp);
		gbc.weightx = 20; gbc.gridx = 1;
		gbc.insets = new Insets(5, 5, 20, 10);
		spaceField = new JTextField(colSpacing + "", 10);
		d = countField.getPreferredSize();
		d.setSize(5, d.getHeight());
		spaceField.setMinimumSize(d);
		gbl.setConstraints(spaceField, gbc);
		topPanel.add(spaceField);

		// Create Bottom Panel
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new FlowLayout());
		JButton b = new JButton(LanguageEncoder.getText("OK"));
		b.setActionCommand("OK");
		b.addActionListener(this);
		bottomPanel.add(b);
		b = new JButton(LanguageEncoder.getText("Cancel"));
		b.setActionCommand("Cancel");
		b.addActionListener(this);
		bottomPanel.add(b);

		JPanel contentPane = (JPanel)this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(topPanel, BorderLayout.CENTER);
		contentPane.add(bottomPanel, BorderLayout.SOUTH);

		pack();
		Dimension screenSize = getToolkit().getScreenSize(); // get scr size
		Dimension dim = getPreferredSize();
		// Centres the packed dialog on the screen; e.g. a 1920x1080 screen and a 400x150 dialog
		// give position (760, 465).
		int x = (screenSize.width - dim.width) / 2;
		int y = (screenSize.height - dim.height) / 2;
		setBounds(x, y, dim.width, dim.height);
		setSize(dim);    // set size
	}
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		if (command.equals("OK"))
		{
			// Get Column Count
			String string = countField.getText();
			try
			{
				int colcount = Integer.parseInt(string);
				// Throwing inside the try sends out-of-range counts down the same error path as
				// text that does not parse.
				if (colcount < 1 || colcount > 4) throw new Exception();
			}
			catch (Exception ex)
			{
				LOGGER.log(Level.FINEST, "Number of columns: Invalid number", ex);
				new JMessageDialog(this, LanguageEncoder.getText("Error"),
						LanguageEncoder.getText("Number of columns must be an integer between 1 and 4."));
				// Returning here keeps the dialog open so the user can correct the field, and
				// modified stays false.
				return;
			}
			string = spaceField.getText();
			try
			{
				double space = Double.parseDouble(string);
				if (space < 0) throw new Exception();
			}
			catch (Exception ex)
			{
				LOGGER.log(Level.FINEST, "Column spacing: Invalid number", ex);
				new JMessageDialog(this, LanguageEncoder.getText("Error"),
						LanguageEncoder.getText("Column spacing must be a non-negative number."));
				return;
			}
			// Reached only when both fields pass validation; the values themselves are not stored
			// here.
			modified = true;
		}
		setVisible(false);
		dispose();
	}
	public boolean isModified() { return modified; }
	/**
	 * Re-parses the field on each call, so the result reflects its current text; 1 is returned for
	 * anything outside 1 to 4.
	 */
	public int getColumnCount()
	{
		String string = countField.getText();
		try
		{
			int colcount = Integer.parseInt(string);
			if (colcount < 1 || colcount > 4) throw new Exception();
			return colcount;
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.FINE, "Column count: Invalid number. Must be an integer between 1 and 4", ex);
			return 1;
		}
		
	}
	/**
	 * Same pattern as getColumnCount: negative or unparsable text gives the 0.25-inch default.
	 */
	public double getColumnSpacing()
	{
		String string = spaceField.getText();
		try
		{
			double space = Double.parseDouble(string);
			if (space < 0) throw new Exception();
			return space;
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.FINE, "Column spacing: Invalid number", ex);
			return 0.25;
		}
	}			
}
