/*
 * Modal dialog for the chart's data border: whether it is drawn, its thickness and colour, and for
 * some chart types a black border for white areas. init uses the chart type and dimensionality to
 * decide which controls to add, seeds them from the chart, and calls itemStateChanged once so
 * thickness and colour follow the Draw Border box. actionPerformed either opens the colour chooser
 * for the colour button or, on OK, parses the thickness and writes the settings to the chart.
 * Every source other than the colour button closes the dialog.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.chart.Chart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.ColorButton;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.swing.color.ColorDialog;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * Dialog for setting the data border parameters
 * for the <code>Chart</code> object. The parameters are:
 * <br><blockquote><pre>
 * border (true/false)
 * borderThickness (pixel depth)
 * borderColor
 * </pre></blockquote>
 * @see Chart
 */
public class DataBorderDialog
	extends QbDialog
{
	private final static Logger LOGGER = Logger.getLogger( DataBorderDialog.class.getName() );

	ChartMain chartMain;
	JButton okButton;
	JButton cancelButton;
	JTextField depthField;
	JCheckBox checkDrawBorder;
	/**
	 * Created only for the chart types tested in init, so it can stay null; OK checks for that
	 * before reading it.
	 */
	JCheckBox checkDrawBlkBorderForWhtArea;
	ColorButton colorBut;

/**
 * Creates a <code>DataBorderDialog</code> object.
 * @param parent the parent <code>ChartMain</code> that owns this dialog
 */
public DataBorderDialog(ChartMain parent)
{
	super(parent,LanguageEncoder.getText("Data Border Dialog"),true);
	chartMain=parent;
	init();
}

	private void init()
	{
		JPanel cop=(JPanel)getContentPane();
		cop.setLayout(new BorderLayout());
		setBackground(Color.lightGray);

		JPanel buttonPanel=new JPanel();
		okButton=new JButton(LanguageEncoder.getText("OK" ));
		okButton.addActionListener(this);
		cancelButton=new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		buttonPanel.setLayout(new GridLayout(1,3,5,5));
		buttonPanel.add(new JLabel(""));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		JPanel borderPanel=new BorderPanel(LanguageEncoder.getText("Data Border"));
		borderPanel.setLayout(new GridLayout(0,2,5,5));
		checkDrawBorder=new JCheckBox(LanguageEncoder.getText( "Draw Border" ),chartMain.chart.getDataBorder());
		checkDrawBorder.addItemListener(this);

		int type = chartMain.chart.getChartType();
		// False only for a 2D chart that is circular or of type 8 or 7. In that case Draw Border,
		// thickness and colour are left off the panel, though the checkbox still exists with the
		// chart's current value.
		boolean showBorderOption = 
			! chartMain.chart.is2DimChart() ||
			! (Chart.isCircularChart(type) || type == 8 || type == 7);
		if (showBorderOption)
		{
			borderPanel.add(checkDrawBorder);
			borderPanel.add(new JLabel(""));
		}
		
		// && binds tighter than ||, so this box appears for the listed types on a 2D chart, or
		// whenever showBorderOption is false.
		if (
			( type == 0 ||
			  type == 1 ||
			  type == 4 ||
			  type == 5 ||
			  type == 11 ||
			  type == 9 ||
			  type == 10
			) && chartMain.chart.is2DimChart() || !showBorderOption)
		{
			checkDrawBlkBorderForWhtArea = new JCheckBox(LanguageEncoder.getText( "Black Border For White Area"),chartMain.chart.isDrawBorderForWhiteArea());
			borderPanel.add(checkDrawBlkBorderForWhtArea);
			borderPanel.add(new JLabel(""));
		}		
		depthField=new JTextField(chartMain.chart.getDataBorderThickness()+"");
		colorBut=new ColorButton(LanguageEncoder.getText("Click"));
		setButtonColor(chartMain.chart.getDataBorderColor());

		if (showBorderOption)
		{
			borderPanel.add(new JLabel(LanguageEncoder.getText("Border Thickness")));
			borderPanel.add(depthField);
			borderPanel.add(new JLabel(LanguageEncoder.getText("Border Color")));
			borderPanel.add(colorBut);
			colorBut.addActionListener(this);
		}
		cop.add("Center",borderPanel);
		cop.add("South",buttonPanel);

		pack();
		setSize(getPreferredSize());
		// itemStateChanged ignores its event, so null is accepted here; the call sets the starting
		// enabled state of thickness and colour.
		itemStateChanged(null);
	}

	private Color getButtonColor() {
		// On a Mac the colour is read from the button's foreground, elsewhere from getColor, while
		// setButtonColor always uses setColor.
		if (IOUtil.isMac()) {
			return colorBut.getForeground();
		} else {
			return colorBut.getColor();
		}
	}
	
	private void setButtonColor(Color color) {
		colorBut.setColor(color);
	}
	
public void itemStateChanged(ItemEvent e)
	{
	     colorBut.setEnabled(checkDrawBorder.isSelected());
	     depthField.setEnabled(checkDrawBorder.isSelected());
	}

public void actionPerformed(ActionEvent e){
	    Object target=e.getSource();
		if(target==colorBut)
		{
			Color currentColor=showDialog(chartMain,LanguageEncoder.getText("Set Border Color..."),getButtonColor());
			// A null result from the chooser keeps the current colour, and return keeps the dialog
			// open.
			if(currentColor!=null)
				setButtonColor(currentColor);
			return;
		}
		if(target==okButton)
		{
			int depth;
			try
			{
				// The thickness is parsed even when the border is off. For example "2" passes,
				// while "2.5" or an empty field shows the error and leaves the dialog open.
				depth=Integer.parseInt(depthField.getText());
			}
			catch(Exception ex)
			{
				LOGGER.log(Level.FINEST,"Border Thickness: Integer only!",ex);
				new MessageDialog(chartMain,LanguageEncoder.getText("Error")).show(LanguageEncoder.getText("Border Thickness: Integer only!"));
				return;
			}
			chartMain.chart.setDataBorder(checkDrawBorder.isSelected());
			// Thickness and colour are written only when the border is drawn; otherwise the chart
			// keeps its old values.
			if(checkDrawBorder.isSelected())
			{
				chartMain.chart.setDataBorderThickness(depth);
				chartMain.chart.setDataBorderColor(getButtonColor());
			}
			
			if(checkDrawBlkBorderForWhtArea != null)
				chartMain.chart.setDrawBorderForWhiteArea(checkDrawBlkBorderForWhtArea.isSelected());
        	
			// For charts that are not 2D, ChartMain's frameBorderButton is set to match the Draw
			// Border box.
			if ( ! chartMain.chart.is2DimChart() )
				chartMain.frameBorderButton.setSelected(checkDrawBorder.isSelected());
				
			chartMain.setModified();
			chartMain.chartPanel.repaint();
		}
		// Reached by OK after a successful update and by Cancel.
		dispose();
	}

	private static Color showDialog(ChartMain chartMain,String title, Color initColor)
	{
		return ColorDialog.showDialog(chartMain,title,initColor);
	}
}
