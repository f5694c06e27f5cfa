package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * This class displays a Snap to grid Dialog.
 *
 * @see	javax.swing.JDialog
 * @see	javax.swing.JPanel
 */
public class SnapToGridDialog extends JDialog implements ActionListener,ItemListener
{
	private static final Logger LOGGER = Logger.getLogger(SnapToGridDialog.class.getName());
	ReportMain reportmain;
	JCheckBox snapToGridCB;
	JButton okBtn,cancelBtn;
	JTextField stepSizeTF;
	boolean modified;
	boolean snapToGrid;
	double stepSize;
	/**
	 * The constructor for this class.
	 *
	 * @param reportmain - the frame on which this dialog will be displayed
	 */
	public SnapToGridDialog(ReportMain reportmain)
	{
		// The dialog is modal, so a caller that shows it blocks until OK or Cancel hides it, then
		// reads the results through the getters.
		super(reportmain,LanguageEncoder.getText("Snap To Grid"),true);
		this.reportmain = reportmain;
		init();
		setPosition();
	}

	private void setPosition()
	{
		pack();
		setLocationRelativeTo(getParent());
	}

	/**
	 * This method initializes the process of the snap to Grid prperties dialog
	 * and it places all the components in their respective positon on the dialog
	 */
	private void init()
	{
		setBackground(Color.lightGray);

		JPanel snapPanel = new JPanel();
		snapPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		snapToGridCB = new JCheckBox(LanguageEncoder.getText("Snap To Grid"),reportmain.report.snapToGrid);
		snapToGridCB.addItemListener(this);
		snapPanel.add(snapToGridCB);

		JPanel stepSizePanel = new JPanel();
		stepSizePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		// The field is filled from the inch or centimetre step size depending on the unit
		// ReportMain is using, so the value read on OK is in that same unit.
		if(!reportmain.isCm){
			stepSizePanel.add(new JLabel(LanguageEncoder.getText("Grid Step Size(in inches)")));
			stepSizeTF = new JTextField(reportmain.report.gridStepSize+"",4);
		}else{
			stepSizePanel.add(new JLabel(LanguageEncoder.getText("Grid Step Size(in cms)")));
			stepSizeTF = new JTextField(reportmain.report.cmGridStepSize+"",4);
		}
		// The field starts enabled only when snapping is already on, and itemStateChanged keeps
		// the two in step from then on.
		stepSizeTF.setEnabled(reportmain.report.snapToGrid);

		stepSizePanel.add(stepSizeTF);

		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Snap To Grid")));
		mainPanel.add(snapPanel);
		mainPanel.add(stepSizePanel);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		okBtn = new JButton(LanguageEncoder.getText("OK"));
		cancelBtn = new JButton(LanguageEncoder.getText("Cancel"));
		buttonPanel.add(okBtn);
		buttonPanel.add(cancelBtn);

		okBtn.addActionListener(this);
		cancelBtn.addActionListener(this);

		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add("Center", mainPanel);
		contentPane.add("South", buttonPanel);
	}

	/**
	 * This method is inherited from the ActionlListener interface. This is invoked
	 * when the user clickes on the OK or Cancel buttons
	 * @param e the action event
	 */
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == okBtn)
		{
			try
			{
				// The number is parsed before modified is set, so a non-numeric entry leaves
				// modified false and keeps the dialog open for correction.
				stepSize = Double.parseDouble(stepSizeTF.getText());
				modified = true;
				snapToGrid = snapToGridCB.isSelected();
			}
			catch(NumberFormatException ex)
			{
				LOGGER.log(Level.FINE, "Step size: Invalid number", ex);
				new JMessageDialog(this,LanguageEncoder.getText("Error"),LanguageEncoder.getText("Please input numeric value only!"));
				return;
			}
		}
		// Cancel also comes here; modified keeps its last value, which is false unless OK
		// succeeded earlier.
		setVisible(false);
		dispose();		
	}

	/**
	 * This method is inherited from the ItemListener interface. This is invoked
	 * when the user Selects/Deselects the Snap To Grid Check Box
	 * @param e the item event
	 */
	public void itemStateChanged(ItemEvent e)
	{
		if(e.getSource() == snapToGridCB)
		{
			if(snapToGridCB.isSelected())
			{
				stepSizeTF.setEnabled(true);
			}
			else
			{
				stepSizeTF.setEnabled(false);
			}
		}
	}

	
	/**
	 * This method is used to find wether the properties were modified
	 * @return	the properties were modified or not
	 */
	public boolean isModified()
	{
		return modified;
	}

	/**
	 * Returns wether snap to grid option is selected or not
	 * @return	snap to grid option is selected or not
	 */
	public boolean isSnapToGrid()
	{
		return snapToGrid;
	}

	/**
	 * Gets the step size of the grid
	 * @return	the step size of the grid
	 */
	public double getStepSize()
	{
		return stepSize;
	}
}
