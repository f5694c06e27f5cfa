/*
 * Lets the user edit a dial chart's settings: start and end angles, center radius, border, arrow
 * and full-circle flags, needle style, and one length and thickness per data field. init copies
 * the chart's current values into the widgets. The apply panel copies one length or thickness into
 * every checked field row. Nothing reaches the chart until OK, when setValues parses the fields
 * and writes them back. On success the main window is marked modified, its chart panel repainted
 * and the dialog disposed; a bad number shows an error and keeps the dialog open, and Cancel
 * disposes without writing.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import sellerio.chart.Chart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.swing.SpinBox;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.internal.QbUtil;

public class DialDialog extends QbDialog {
    private static final Logger LOGGER = Logger.getLogger(DialDialog.class.getName());
    JButton okButton,cancelButton, applyRatio,applyThickness;
    Chart chart;
    ChartMain chartMain;
    /**
     * handCheckBox, handRatio and handThickness are parallel arrays with one entry per field name,
     * where index i is row i of the length and thickness grid.
     */
    JCheckBox checkBorder,checkArrow, checkFullCircle,selectAll, handCheckBox[] ;
    JTextField startingAngle,endingAngle,internalRadius,selectedRatio, handRatio[];
    SpinBox handThickness[],selectedThickness;
    JRadioButton stick_Style,pointer_Style,triangularPointer_Style,pointedBlade_Style,roundHeadedBlade_Style;

    public DialDialog(JFrame f,Chart chart) {
	super(f,LanguageEncoder.getText("Dial Chart Options"),true);
	// The owner frame must be a ChartMain or this cast throws ClassCastException; the reference is
	// used on OK to mark the chart modified and repaint it.
	chartMain=(ChartMain) f;
	this.chart=chart;
	init();
    }

    /**
     * Sizes the dialog from its packed preferred size, capping height at 60% of the screen and
     * adding 20 pixels of width only when capped. For example, on a 1080-pixel-high screen a
     * 900-pixel preferred height becomes 648. The dialog is then centered on its owner.
     */
    private void setPosition() {
	pack();
	Dimension sSize=getToolkit().getScreenSize(),dim=getPreferredSize();
	if (dim.height > sSize.height*0.6) {
	    dim.height=(int) (sSize.height*0.6);
	    dim.width+=20;
	}
	setSize(dim);
	setLocationRelativeTo(getParent());
    }

    private void init() {
	setBackground(Color.lightGray);
	// draw options
	BorderPanel anglePanel=new BorderPanel("Draw Options");
	anglePanel.setLayout(new GridLayout(0,2,5,5));
	anglePanel.add(new JLabel(LanguageEncoder.getText("Starting Angle")));
	anglePanel.add(startingAngle=new JTextField(8));
	startingAngle.setText(Double.valueOf(chart.getStartAngleForDial()).toString());
	anglePanel.add(new JLabel(LanguageEncoder.getText("Ending Angle")));
        anglePanel.add(endingAngle=new JTextField(8));
	endingAngle.setText(Double.valueOf(chart.getEndAngleForDial()).toString());
	anglePanel.add(new JLabel(LanguageEncoder.getText("Center Point Radius")));
	anglePanel.add(internalRadius=new JTextField(8));
	internalRadius.setText(Double.valueOf(chart.getRadiusForInternalDial()).toString());
	// other options
	BorderPanel checkPanel=new BorderPanel("Other Options");
	checkPanel.setLayout(new GridLayout(3,1,5,5));
	checkPanel.add(checkBorder=new JCheckBox(LanguageEncoder.getText("Draw Border")));
	checkBorder.setSelected(chart.getDataBorder());
	checkPanel.add(checkArrow=new JCheckBox(LanguageEncoder.getText("Draw Arrow")));
	checkArrow.setSelected(chart.getArrowState());
	checkPanel.add(checkFullCircle=new JCheckBox(LanguageEncoder.getText("Draw Full Circle")));
	checkFullCircle.setSelected(chart.isDrawFullCircleForDial());
	// style options
	JPanel needlePanel=new BorderPanel(LanguageEncoder.getText("Needle Style"));
        needlePanel.setLayout(new GridLayout(5,1,5,5));
        needlePanel.add(pointedBlade_Style=new JRadioButton(LanguageEncoder.getText("Pointed Blade")));
                needlePanel.add(roundHeadedBlade_Style=new JRadioButton(LanguageEncoder.getText("Round Headed Blade")));
	needlePanel.add(triangularPointer_Style=new JRadioButton(LanguageEncoder.getText("Triangular Pointer")));
	needlePanel.add(pointer_Style=new JRadioButton(LanguageEncoder.getText("Pointer")));
    	needlePanel.add(stick_Style=new JRadioButton(LanguageEncoder.getText("Rectangular Pointer")));
        ButtonGroup gb=new ButtonGroup();
        gb.add(pointedBlade_Style);
                gb.add(roundHeadedBlade_Style);
    	gb.add(triangularPointer_Style);
        gb.add(pointer_Style);
        gb.add(stick_Style);
	// needle options: 0 rectangular, 1 pointer, 2 triangular, 3 pointed blade, 4 round headed blade
	switch (chart.getNeedleOption()) {
	case 0 : stick_Style.setSelected(true);break;
	case 1 : pointer_Style.setSelected(true); break;
	case 2 : triangularPointer_Style.setSelected(true); break;
        case 4 : roundHeadedBlade_Style.setSelected(true); break;
        // Code 3 and any unrecognized code land here and select the pointed blade, so the dialog
        // always opens with one style chosen.
        default                     : pointedBlade_Style.setSelected(true);
                                     break;
	}

	// apply panel
	JPanel applyPanel=new BorderPanel(LanguageEncoder.getText("Apply To Selected Item(s)"));
	applyPanel.setLayout(new GridLayout(2,3,5,5));
	applyPanel.add(new JLabel(LanguageEncoder.getText("Length")));
	// The 0.6 length and the thickness of 2 are only fallbacks; when at least one field exists
	// they are replaced below by the first row's values.
	applyPanel.add(selectedRatio=new JTextField("0.6",8));
	applyPanel.add(applyRatio=new JButton(LanguageEncoder.getText("Apply Now")));
	applyPanel.add(new JLabel(LanguageEncoder.getText("Thickness")));
	applyPanel.add(selectedThickness=new SpinBox(1,99));
	applyPanel.add(applyThickness=new JButton(LanguageEncoder.getText("Apply Now")));
	selectedThickness.setValue(2);
	// No row is checked yet, so the apply controls start disabled until itemStateChanged sees a
	// checked row.
	setApplyEnabled(false);
	// main panel for Hand ratio and Hand Thickness
	JPanel mainPanel=new JPanel();
	mainPanel.setLayout(new GridBagLayout());
	GridBagConstraints gc=new GridBagConstraints();
	gc.insets=new Insets(0,1,0,1);
	gc.anchor=GridBagConstraints.LINE_START;
	gc.gridy=0; gc.gridx=0;

	mainPanel.add(selectAll=new JCheckBox(LanguageEncoder.getText("Select All")),gc);
	gc.gridx=1;
	mainPanel.add(new JLabel(LanguageEncoder.getText("Length")),gc);
	gc.gridx=2;
	mainPanel.add(new JLabel(LanguageEncoder.getText("Thickness")),gc);
	// one row of hand ratio and thickness per field
	double handLength[]=chart.getHandLength(); int lineThickness[]=chart.getLineThickess();
	// Field names come from the column mapped by mDataMap[0]. The loop reads handLength and
	// lineThickness at the same indexes, so both arrays must be at least as long as fieldName.
	Object fieldName[]=chart.colData[chart.mDataMap[0]].getFieldName();
	handRatio=new JTextField[fieldName.length]; handThickness=new SpinBox[fieldName.length];
	handCheckBox=new JCheckBox[fieldName.length];
	for (int i=0;i<fieldName.length;i++) {
	    gc.gridy=i+1; gc.gridx=0; gc.weightx=1;
	    mainPanel.add(handCheckBox[i]=new JCheckBox(fieldName[i].toString()),gc);
	    handCheckBox[i].addItemListener(this);

	    gc.gridx=1; gc.weightx=0;
	    mainPanel.add(handRatio[i]=new JTextField(8),gc);
	    // The stored length passes through QbUtil.roundUp before display, and on OK the text is
	    // parsed back with Double.valueOf.
	    handRatio[i].setText(QbUtil.roundUp(Double.valueOf(handLength[i]).doubleValue())+"");

	    gc.gridx=2;
	    mainPanel.add(handThickness[i]=new SpinBox(1,99),gc);
	    handThickness[i].setValue(lineThickness[i]);
	}
	// A blank panel with weighty 1 below the last row takes all the extra vertical space, keeping
	// the rows packed at the top of the scroll pane.
	gc.gridx=0; gc.gridy=fieldName.length+2; gc.weighty=1;
	mainPanel.add(new JPanel(),gc);
	if (fieldName.length>0) {
	    selectedRatio.setText(handRatio[0].getText());
	    selectedThickness.setValue(lineThickness[0]);
	}
	// apply buttons and select all checkbox
	applyThickness.addActionListener(this);
	applyRatio.addActionListener(this);
	selectAll.addItemListener(this);
	// setting the buttonPanel
	JPanel buttonPanel=new JPanel(new FlowLayout(FlowLayout.CENTER));
	okButton=new JButton(LanguageEncoder.getText("OK"));
	okButton.addActionListener(this);
	cancelButton=new JButton(LanguageEncoder.getText("Cancel"));
	cancelButton.addActionListener(this);
	buttonPanel.add(okButton);
	buttonPanel.add(cancelButton);
	// populating dialog
	JPanel cpanel=new JPanel();
	cpanel.setLayout(new BorderLayout());
	cpanel.add("North",anglePanel);
	cpanel.add("Center",needlePanel);
	cpanel.add("South",checkPanel);

	JPanel westPanel=new JPanel(new BorderLayout());
	westPanel.add("North",cpanel);

	JPanel topPanel=new JPanel();
	topPanel.setLayout(new BorderLayout());
	topPanel.add("West",westPanel);

	JScrollPane scrollPane=new JScrollPane(mainPanel);
	JPanel rightPanel=new BorderPanel(LanguageEncoder.getText("Needle Length and Thickness"));
	rightPanel.setLayout(new BorderLayout());
	rightPanel.add("Center",scrollPane);
	rightPanel.add("South",applyPanel);
	topPanel.add("Center",rightPanel);

	Container cop=getContentPane();
	cop.add("Center",topPanel);
	cop.add("South",buttonPanel);
	setPosition();
    }


    /**
     * Returns null on success or a localized error message. Every text field is parsed before any
     * setter runs, so a NumberFormatException from any field leaves the chart untouched. Thickness
     * values come from the SpinBoxes and need no parsing.
     */
    private String setValues() {
	try {
	    double hand[]=new double[handRatio.length];int thick[]=new int[handRatio.length];
	    for (int i=0;i<handRatio.length;i++) {
		hand[i]=Double.valueOf(handRatio[i].getText()).doubleValue();
		thick[i]=handThickness[i].getValue();
	    }
	    double start=Double.valueOf(startingAngle.getText()).doubleValue(), end=Double.valueOf(endingAngle.getText()).doubleValue(),rI=Double.valueOf(internalRadius.getText()).doubleValue();
	    chart.setStartAngleForDial(start);
	    chart.setEndAngleForDial(end);
	    chart.setHandLength(hand);
	    chart.setLineThickess(thick);
	    chart.setDataBorder(checkBorder.isSelected());
	    chart.setArrowState(checkArrow.isSelected());
	    chart.setRadiusForInternalDial(rI);
	    chart.setDrawFullCircleForDial(checkFullCircle.isSelected());
	    // The style buttons share one ButtonGroup and init selects one of them, so one branch
	    // writes the matching needle code.
	    if (stick_Style.isSelected())
		chart.setNeedleOption(0);
	    else if (pointer_Style.isSelected())
		chart.setNeedleOption(1);
	    else if (triangularPointer_Style.isSelected())
		chart.setNeedleOption(2);
	    else if (pointedBlade_Style.isSelected())
		chart.setNeedleOption(3);
            else if (roundHeadedBlade_Style.isSelected())
		chart.setNeedleOption(4);

	    return null;
	} catch (NumberFormatException ex) {
        LOGGER.log(Level.FINEST, "Invalid number", ex);
	    return LanguageEncoder.getText("Invalid number");
	}
    }


    @Override
    public void itemStateChanged(ItemEvent e) {
	// Toggling Select All sets every row box. Each row box that changes state fires its own item
	// event, which reaches the else branch and updates the apply controls, so this branch does not
	// call setApplyEnabled itself.
	if (e.getSource()==selectAll) { // only for select All
	    for (JCheckBox element : handCheckBox) {
            element.setSelected(selectAll.isSelected());
        }
	} else {
	    // Apply controls stay enabled while at least one row is checked; unchecking the last
	    // checked row disables them.
	    boolean isSelected=false;
	    for (JCheckBox element : handCheckBox) {
            if (element.isSelected()) {
                isSelected = true;
                break;
            }
        }
	    setApplyEnabled(isSelected);
	}
    }

    private void setApplyEnabled(boolean state) {
	selectedRatio.setEnabled(state);
	selectedThickness.setEnabled(state);
	applyRatio.setEnabled(state);
	applyThickness.setEnabled(state);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
	Object source=e.getSource();
	if (source==applyThickness) {
	    // Copies go only to checked rows. The length text is copied without validation, and a bad
	    // value is caught when OK runs setValues.
	    for (int i=0;i<handCheckBox.length;i++) {
            if (handCheckBox[i].isSelected()) {
                handThickness[i].setValue(selectedThickness.getValue());
            }
        }
	} else if (source==applyRatio) {
	    for (int i=0;i<handCheckBox.length;i++){
            if (handCheckBox[i].isSelected()) {
                handRatio[i].setText(selectedRatio.getText());
            }
        }
	} else if (source==okButton) {
	    String msg=setValues();
	    if (msg==null) {
		chartMain.setModified();
		chartMain.chartPanel.repaint();
		dispose();
	    } else {
		// The dialog stays open after the message so the user can correct the field and press OK
		// again.
		new MessageDialog(chartMain,LanguageEncoder.getText("Error")).show(msg);
	    }
	} else if (source==cancelButton) {
	    dispose();
	}
    }

}
