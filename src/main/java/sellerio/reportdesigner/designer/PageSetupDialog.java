/*
 * Modal page-setup dialog that shows the report's page size and margins in inches or centimetres,
 * depending on the main window's isCm flag, and writes validated values back to the report when OK
 * is pressed. The report holds inches, so setField converts to the display unit and
 * actionPerformed converts back. Choosing the other orientation swaps the width and height text,
 * and curOrientation records which orientation those fields currently match. The caller reads
 * isModified() after the dialog closes to learn whether the report changed.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class PageSetupDialog extends JDialog implements ActionListener, ItemListener
{
	
    private static final Logger LOGGER = Logger.getLogger(PageSetupDialog.class.getName());
	JButton okButton,cancelButton;	
	ReportMain reportMain;
	JTextField widthField, heightField;
	JTextField topField, bottomField;
	JTextField leftField, rightField;
	/**
	 * Set only after every check passes on OK, so Cancel or closing the window leaves it false.
	 */
	boolean isModified = false;
	JRadioButton portraitBut, landscapeBut;	
	/**
	 * Cleared while setField selects a radio button in code, so loading the stored orientation
	 * does not swap the stored width and height.
	 */
	boolean isItemListenerEnabled = true;
	/**
	 * Orientation the width and height fields currently match (1 landscape, 0 portrait); it starts
	 * from the report and is written back to it on OK.
	 */
	int curOrientation;
	
	public PageSetupDialog(ReportMain reportMain)
	{
		// The third argument makes the dialog modal, so the caller's setVisible blocks until OK or
		// Cancel hides it.
		super(reportMain,LanguageEncoder.getText("Page Setup ..."),true);
		this.reportMain = reportMain;
		init();
		setPosition();
	}
	
	private void setPosition()
	{
		pack();
		setLocationRelativeTo(getParent());
	}
	
	private void init()
	{
		setBackground(Color.lightGray);

		JPanel orientPanel = new JPanel();
		orientPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Orientation ...")));
		orientPanel.setLayout(new GridLayout(2,0));
		portraitBut = new JRadioButton(LanguageEncoder.getText("Portrait"),true);
		landscapeBut = new JRadioButton(LanguageEncoder.getText("Landscape"),false);
		ButtonGroup bg = new ButtonGroup();
		bg.add(portraitBut);
		bg.add(landscapeBut);
		orientPanel.add(portraitBut);
		orientPanel.add(landscapeBut);
		portraitBut.addItemListener(this);
		landscapeBut.addItemListener(this);


		//Dimension
		JPanel p1 = new JPanel();
		p1.setBorder(new TitledBorder(LanguageEncoder.getText("Dimension ...")));
		p1.setLayout(new BorderLayout());
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new GridLayout(0,1));
		if(!reportMain.isCm){
		labelPanel.add(new JLabel(LanguageEncoder.getText("Page Width (in inches)")));
		labelPanel.add(new JLabel(LanguageEncoder.getText("Page Height (in inches)")));
        }
        else {
		labelPanel.add(new JLabel(LanguageEncoder.getText("Page Width (in cms)")));
		labelPanel.add(new JLabel(LanguageEncoder.getText("Page Height (in cms)")));
        }

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridLayout(0,1));
		mainPanel.add(widthField = new JTextField(5));
		mainPanel.add(heightField = new JTextField(5));
		p1.add("Center",labelPanel);
		p1.add("East",mainPanel);

		//Margins
		JPanel mPanel = new JPanel();
		mPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Margins ...")));
		mPanel.setLayout(new BorderLayout());
		JPanel labelPanel2 = new JPanel();
		labelPanel2.setLayout(new GridLayout(0,1));
		if(!reportMain.isCm){
		labelPanel2.add(new JLabel(LanguageEncoder.getText("Top Margin (in inches)")));
		labelPanel2.add(new JLabel(LanguageEncoder.getText("Bottom Margin (in inches)")));
		labelPanel2.add(new JLabel(LanguageEncoder.getText("Left Margin (in inches)")));
		labelPanel2.add(new JLabel(LanguageEncoder.getText("Right Margin (in inches)")));
        }
        else {
		labelPanel2.add(new JLabel(LanguageEncoder.getText("Top Margin (in cms)")));
		labelPanel2.add(new JLabel(LanguageEncoder.getText("Bottom Margin (in cms)")));
		labelPanel2.add(new JLabel(LanguageEncoder.getText("Left Margin (in cms)")));
		labelPanel2.add(new JLabel(LanguageEncoder.getText("Right Margin (in cms)")));
        }

		JPanel mainPanel2 = new JPanel();
		mainPanel2.setLayout(new GridLayout(0,1));
		mainPanel2.add(topField = new JTextField(5));
		mainPanel2.add(bottomField = new JTextField(5));
		mainPanel2.add(leftField = new JTextField(5));
		mainPanel2.add(rightField = new JTextField(5));
		mPanel.add("Center",labelPanel2);
		mPanel.add("East",mainPanel2);

		//Buttons
		JPanel p2 = new JPanel();
		p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		p2.add(okButton);
		p2.add(cancelButton);

		// This runs after the item listeners are attached, which is why setField has to turn them
		// off around the radio update.
		setField();

		//Main
		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new BorderLayout());
		
		JPanel cPanel = new JPanel();
		cPanel.setLayout(new BorderLayout());
		cPanel.add("North",orientPanel);
		cPanel.add("Center",p1);
		contentPane.add("North",cPanel);
		contentPane.add("Center",mPanel);
		contentPane.add("South",p2);
		pack();
	}
	
	/**
	 * Fills the six fields from the report, scaling to hundredths and rounding so that each value
	 * shows two decimals through setFractionDigits.
	 */
	private void setField()
	{
		if(!reportMain.isCm){
		// Inches are shown as stored, so 8.5 becomes 850 hundredths and the field reads "8.50".
		widthField.setText(setFractionDigits((int)(Math.round(reportMain.report.getPageWidth()*100))) + "");
		heightField.setText(setFractionDigits((int)(Math.round(reportMain.report.getPageHeight()*100))) + "");
		topField.setText(setFractionDigits((int)(Math.round(reportMain.report.getTopMargin()*100))) + "");
		bottomField.setText(setFractionDigits((int)(Math.round(reportMain.report.getBottomMargin()*100))) + "");
		leftField.setText(setFractionDigits((int)(Math.round(reportMain.report.getLeftMargin()*100))) + "");
		rightField.setText(setFractionDigits((int)(Math.round(reportMain.report.getRightMargin()*100))) + "");
        } 
        else {
	   	// Centimetres are inches times 2.54, so 8.5 in gives round(2159.0) = 2159 and the field
	   	// reads "21.59".
	   	widthField.setText(setFractionDigits((int)(Math.round(reportMain.report.getPageWidth()*2.54*100))) + "");
		heightField.setText(setFractionDigits((int)(Math.round(reportMain.report.getPageHeight()*2.54*100))) + "");
		topField.setText(setFractionDigits((int)(Math.round(reportMain.report.getTopMargin()*2.54*100))) + "");
		bottomField.setText(setFractionDigits((int)(Math.round(reportMain.report.getBottomMargin()*2.54*100))) + "");
		leftField.setText(setFractionDigits((int)(Math.round(reportMain.report.getLeftMargin()*2.54*100))) + "");
		rightField.setText(setFractionDigits((int)(Math.round(reportMain.report.getRightMargin()*2.54*100))) + "");
        }
		
		curOrientation = reportMain.report.getOrientation();
		
		// Portrait starts selected, so only a landscape report changes the selection here.
		isItemListenerEnabled = false;
		landscapeBut.setSelected(curOrientation == 1);
		isItemListenerEnabled = true;
	}
	
	boolean isModified()
	{
		return isModified;
	}
	
	public void itemStateChanged(ItemEvent e)
	{	
		// Ignores events raised while setField loads the stored orientation.
		if(!isItemListenerEnabled) return;

		int selectedOrientation = getOrientation();
		// Both buttons report item events when the choice changes, so comparing with
		// curOrientation swaps the fields only once per actual change.
		if(selectedOrientation != curOrientation)
		{
			//Swap width and height
			String tmp = widthField.getText();
			widthField.setText(heightField.getText());
			heightField.setText(tmp);

			curOrientation = selectedOrientation;
		}
	}
	
	// 1 = landscape, 0 = portrait
	private int getOrientation()
	{
		if(landscapeBut.isSelected()) return 1;
		return 0;
	}
	
	/**
	 * OK parses, checks and stores the values; both buttons then hide and dispose the dialog,
	 * except that a failed check returns early and leaves it open for correction.
	 */
	public void actionPerformed(ActionEvent e)
	{		
		if(e.getSource() == okButton)
		{
			double w,h,t,b,l,r;
			try
			{
			    if(!reportMain.isCm){
				w = Double.parseDouble(widthField.getText());
				h = Double.parseDouble(heightField.getText());
				t = Double.parseDouble(topField.getText());
				b = Double.parseDouble(bottomField.getText());
				l = Double.parseDouble(leftField.getText());
				r = Double.parseDouble(rightField.getText());
                } else {
				// Centimetre input is turned back into inches before checking, so every limit
				// below is in inches.
				w = Double.parseDouble(widthField.getText())/2.54;
				h = Double.parseDouble(heightField.getText())/2.54;
				t = Double.parseDouble(topField.getText())/2.54;
				b = Double.parseDouble(bottomField.getText())/2.54;
				l = Double.parseDouble(leftField.getText())/2.54;
				r = Double.parseDouble(rightField.getText())/2.54;
                }
			}catch(NumberFormatException ex) {
                LOGGER.log(Level.FINEST, "Dimensions and margin: Invalid number", ex);
				new JMessageDialog(this,LanguageEncoder.getText("Error"),LanguageEncoder.getText("Dimension & Margin : Numeric Only!"));
				return;
			}
			// Width and height must be positive, while a margin of zero is accepted.
			if(w <= 0 || h <= 0 || t < 0 || b < 0 || l < 0 || r < 0){
				new JMessageDialog(this,LanguageEncoder.getText("Error"),LanguageEncoder.getText("Dimension & Margin : Number must be greater than 0!"));
				return;
		    }
			// The limit applies after conversion, so centimetre input may go up to 254.
			if(w > 100 || h > 100 || t > 100 || b > 100 || l > 100 || r > 100){
				new JMessageDialog(this,LanguageEncoder.getText("Error"),LanguageEncoder.getText("Dimension & Margin : Number must be less than 100 inches/ 254cm!"));
				return;
		    }
			// A margin total equal to the page height still passes; only a larger total is
			// refused.
			if(t+b > h)
			{
				new JMessageDialog(this,LanguageEncoder.getText("Error"),LanguageEncoder.getText("Dimension & Margin : Page height must be greater than top margin and bottom margin together!"));
				return;
			}
			if(r+l > w)
			{
				new JMessageDialog(this,LanguageEncoder.getText("Error"),LanguageEncoder.getText("Dimension & Margin : Page width must be greater than left margin and right margin together!"));
				return;
			}
			// Every check has passed at this point, so all seven report properties are written
			// together.
			reportMain.report.setOrientation(curOrientation);
			reportMain.report.setPageWidth(w);
			reportMain.report.setPageHeight(h);
			reportMain.report.setTopMargin(t);
			reportMain.report.setBottomMargin(b);
			reportMain.report.setLeftMargin(l);
			reportMain.report.setRightMargin(r);
			isModified = true;
		}
		setVisible(false);
		dispose();
	}
    // Turns a value in hundredths into a decimal string, keeping a trailing zero digit
    private String setFractionDigits(int v)
	{
	  String t = Integer.toString(v);
	  // A value ending in 0 loses that digit in Double.toString, so 850 gives "8.5" and one zero
	  // is appended to make "8.50"; 1100 gives "11.0" and becomes "11.00", and 0 becomes "0.00".
	  if (t.endsWith("0")) {
          double d = v/100.0;
      	  t = Double.toString(d).concat("0");
	       return t;
  	  }
	  // Otherwise the hundredths digit is already shown, for example 827 gives "8.27".
	  double d = v/100.0;
  	  t = Double.toString(d);
	  return t;
	}
		
}
