/*
 * Builds a modal dialog that pairs each query input parameter with a chart data column of a
 * compatible SQL type, chosen from a combo box that also offers "None". init checks the chart and
 * parameter set, adds one row per parameter filled from getCompatibleColumns, and throws if no
 * parameter has any compatible column. Pressing OK turns the selections into an array of column
 * indices, with -1 for "None", and sets the modified flag. getColInfoIndices hands that array out
 * only while the flag is set.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import sellerio.chart.Chart;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * A dialog window to let the users to define the drilldown parameter mapping i.e. which drilldown
 * paramter maps to which column value.
 */
public class DrillDownColumnMapDialog extends JDialog implements ActionListener
{
	
	private static final Logger LOGGER = Logger.getLogger(DrillDownColumnMapDialog.class.getName());
	
	/**
	 * Set only after OK is pressed with at least one parameter mapped to a column;
	 * getColInfoIndices checks it.
	 */
	private boolean  		modified		= false;
	
	private Chart			chart			= null;
	
	/**
	 * One combo box per parameter, in the same order as the parameter array, so entry i of
	 * colInfo_indices belongs to parameter i.
	 */
	private JComboBox[]		columnChoices	= null;
	private JButton			okButton;
	private JButton			cancelButton;
	
	/**
	 * Filled on OK with each parameter's chosen chart column index, or -1 where "None" was chosen.
	 */
	private int[]			colInfo_indices = null;
	
	public DrillDownColumnMapDialog(JFrame parent, Chart parentChart, QueryInParamSet paramSet)
	throws Exception
	{
		// The second argument makes the dialog modal.
		super(parent, true);
		init(parentChart, paramSet);
	}
	
	public DrillDownColumnMapDialog(JDialog parent, Chart parentChart, QueryInParamSet paramSet)
	throws Exception
	{
		super(parent, true);
		init(parentChart, paramSet);
	}

	private void init(Chart parentChart, QueryInParamSet paramSet)
	throws Exception
	{
		if(parentChart == null)
		{
			throw new Exception(LanguageEncoder.getText("Parent chart not found.\nPlease open a chart and try again."));
		}
	
		// The parameter array is needed to build one row per parameter.
		if(paramSet == null || paramSet.getParameter() == null)
		{
			throw new Exception(LanguageEncoder.getText("Parameters are not properly initialized.\nPlease modify the query and try again."));
		}

		setBackground(Color.lightGray);
		setTitle(LanguageEncoder.getText("Parameter to Column Mapping"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		chart = parentChart;
		QueryInParam[] params = paramSet.getParameter();

		JPanel topPanel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		topPanel.setLayout(gbl);
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.anchor = GridBagConstraints.NORTHWEST;

		// Becomes true once any parameter has at least one compatible column; it is checked after
		// the loop.
		boolean mapToColumn = false;
		columnChoices = new JComboBox[params.length];
		for(int i = 0; i < params.length; i++)
		{
			gbc.gridx = 0;
			gbc.gridy = i;
			QueryInParam currP = params[i];
			Component comp;

			comp = new Label(currP.getPromptName());
			gbl.setConstraints(comp, gbc);
			topPanel.add(comp);

			// A null result means no compatible column, so an empty vector is used instead and
			// "None" can still be added.
			Vector compColumns = getCompatibleColumns(currP.getSqlType(), chart);
			if(compColumns == null)
			{
				compColumns = new Vector();
			}
			else
			{
				mapToColumn = true;
			}
			// "None" always comes last, so a parameter with compatible columns starts with its
			// first column selected; for two columns colA and colB the list is [colA, colB, None]
			// and colA is preselected.
			compColumns.addElement("None");
			columnChoices[i] = new JComboBox(compColumns);
			gbc.gridx = 1;
			gbl.setConstraints(columnChoices[i], gbc);
			topPanel.add(columnChoices[i]);
		}

		// For example, three parameters with no compatible column between them make init throw, so
		// the dialog is never built.
		if(!mapToColumn)
		{
			throw new Exception(LanguageEncoder.getText("Failed to find a compatible column field for any of the parameters.")+ "\n"
				+ LanguageEncoder.getText("As least one parameter must map to a column."));
		}

		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		okButton = new JButton(LanguageEncoder.getText("OK"));
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		bottomPanel.add(okButton);
		bottomPanel.add(cancelButton);

		JPanel contentPanel = (JPanel)getContentPane();
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(topPanel, "Center");
		contentPanel.add(bottomPanel, "South");

		pack();

		Dimension screensize = getToolkit().getScreenSize ();
		int width = getPreferredSize().width;
		int height = getPreferredSize().height;
		// Centres the packed dialog; a 400-pixel-wide dialog on a 1920-pixel screen gets x = (1920
		// - 400) / 2 = 760.
		this.setBounds ((screensize.width -width)/2,(screensize.height-height)/2,width,height);
	}
	
	
	/**
	 * Checks the chart's first dataDim mapped columns through mDataMap. Each match becomes a list
	 * item holding the column name and its colData index. Returns null when nothing matches or
	 * when any step throws.
	 */
	private static Vector getCompatibleColumns(int sqlType, Chart chart)
	{
		try
		{
			Vector ret = new Vector();
			for(int i = 0; i < chart.dataDim; i++)
			{
				if(DataType.isCompatibleSQLTypes(sqlType, chart.colData[chart.mDataMap[i]].getOriginalDataType()))
				{
					ret.addElement(new InternalListItem(chart.colData[chart.mDataMap[i]].getName(), chart.mDataMap[i]));
				}
			}
			// An empty result falls through to the null return, so callers can tell the two cases
			// apart.
			if(ret.size() > 0)
			{
				return ret;
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.FINER, "Failed to get compatible columns", e);
			//ignore, just return null
		}
		return null;
	}

	/**
	*  action performed on the OK or Cancel button
	*/
	public void actionPerformed(ActionEvent e)
	{
		// Cancel skips this block and goes straight to hiding and disposing, so modified stays
		// false.
		if(e.getSource() == okButton)
		{
			boolean mapToColumn = false;
			try
			{
				colInfo_indices = new int[columnChoices.length];
				for(int i = 0; i < columnChoices.length; i++)
				{
					// Column entries are list items and the only other entry is the "None" string.
					if(columnChoices[i].getSelectedItem() instanceof InternalListItem)
					{
						colInfo_indices[i] = ((InternalListItem)columnChoices[i].getSelectedItem()).colInfo_index;
						mapToColumn = true;
					}
					else if(((String)columnChoices[i].getSelectedItem()).equals("None"))
					{
						colInfo_indices[i] = -1;
					}
				}

				if(!mapToColumn)
				{
					new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("At least one parameter must map to a column"));
					return;
				}
				// The mapping is marked as changed only when at least one parameter maps to a
				// column; otherwise the message above is shown and the dialog stays open.
				modified = true;
			}
			catch(Exception ex)
			{
				// After an unexpected error the indices are cleared and modified stays false, but
				// the dialog still closes below.
				LOGGER.log(Level.SEVERE, "Failed to set drilldown column mapping", ex);
				new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("An unexpected error has occured.\nPlease cancel and try again."));
				colInfo_indices = null; 
			}
		}
		setVisible(false);
		dispose();
	}
	
	
	public boolean isModified()
	{
		return modified;
	}
	
	public int[] getColInfoIndices()
	{
		// Returns null unless OK completed with at least one parameter mapped.
		if(!modified)
		{
			return null;
		}
		else
		{
			return colInfo_indices;
		}
	}
}
