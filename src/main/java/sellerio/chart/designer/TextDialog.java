/*
 * Modal editor for one chart text annotation, used both to create a new one (anno null) and to
 * edit an existing one that may be tied to a reference object. The constructor builds the form
 * from the annotation's text, background, border, 3D area and gradient settings, then snapshots
 * those control values so isChanged can compare them when OK is pressed. OK runs setStates only
 * when something differs, and an empty trimmed text removes the annotation instead. A new
 * annotation with no reference object, or with the chart as its reference, is not added directly:
 * the dialog hides and switches the chart panel into click-to-place mode. The variable and
 * gradient helper dialogs are opened from here and held in fields until reset.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import sellerio.chart.Area;
import sellerio.chart.CAnnotation;
import sellerio.chart.Chart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.swing.UndoTextArea;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.IReferenceObj;
import sellerio.util.Point_2D;
import sellerio.util.Position;

public class TextDialog extends QbDialog implements IVariableDialogOwner,IGradientDialog {
    /**
     * Static, so it outlives this dialog: getInitPosition stores the new annotation and its pixel
     * size here just before switching the chart panel into placement mode.
     */
    static CAnnotation saveAnno;
    static int saveAnnoHeight,saveAnnoWidth;
    ChartMain chartMain;
    Chart chart; 
    CAnnotation anno; 
    /**
     * Object the annotation should be attached to; it may be null or the Chart itself, and
     * setStates may replace it.
     */
    IReferenceObj refObj;

    UndoTextArea textArea;
    AreaOptionPanel areaPanel;
    JCheckBox ck_background, ck_border, ck_attach;
    JButton variableButton, okButton, cancelButton;
    VariableDialog variableDialog;


    //for checking changes
    String text;
    /**
     * Snapshot of the form taken by saveStates and compared field by field in isChanged.
     */
    boolean showBackground, showBorder, raise, lower, shadow, none, attach;

    public TextDialog(ChartMain chartMain, CAnnotation anno,
        IReferenceObj refObj) {

        super(chartMain, LanguageEncoder.getText("Define Text..."), true);

        this.chartMain = chartMain;
        this.chart = chartMain.chartPanel.chart;
        this.anno = anno;
        this.refObj = refObj;


        //create dialog
        init();
        pack();
        setSize(getPreferredSize());
    }

    private void init() {
        setBackground(Color.lightGray);

        JPanel mainPanel = new JPanel(new BorderLayout());

        //text area
        JPanel textPanel = new BorderPanel(LanguageEncoder.getText("Text"));
        textPanel.setLayout(new BorderLayout());

        // A new annotation starts with placeholder text; an existing one shows its original value
        // rather than a substituted one.
        textArea = new UndoTextArea
            (anno == null ? LanguageEncoder.getText("New Text") : anno.getOriginalValue(), 5, 20);

        JScrollPane scrollPane = new JScrollPane(textArea);
        textPanel.add("Center", scrollPane);

        mainPanel.add("North", textPanel);

        //bottom control panel
        JPanel bottomPanel= new JPanel(new BorderLayout());

        //display parameter panel
        JPanel displayPanel = new BorderPanel(LanguageEncoder.getText("Display"));

        ck_background = new JCheckBox(LanguageEncoder.getText("Background"));
        ck_background.setSelected(anno == null ? false : anno.area.drawArea);

        ck_border = new JCheckBox(LanguageEncoder.getText("Border"));
        ck_border.setSelected(anno == null ? false : anno.framearea.drawBorder);

        displayPanel.setLayout(new GridLayout(2, 1));
        displayPanel.add(ck_border);

        displayPanel.add(ck_background);
        bottomPanel.add("West", displayPanel);

        //area
        Area tempArea = null;
        // A new annotation gets a fresh chart Area with drawing on and a light gray fill; the 3D
        // panel edits this Area and setStates later assigns it to the annotation.
        if (anno == null) {
            tempArea = chart.newArea();
            tempArea.drawArea = true;
            tempArea.areaColor = Color.lightGray;
        }
        else {
            tempArea = anno.area;
        }
        areaPanel = new AreaOptionPanel(tempArea, LanguageEncoder.getText("3D Effect"));

        bottomPanel.add("East", areaPanel);

        // Gradient
        BorderPanel gradientPanel = new BorderPanel(LanguageEncoder.getText("Gradient"));
        gradientPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        // The gradient checkbox starts from the Area the 3D panel edits, so for a new annotation
        // it reflects the fresh Area's setting.
        enableGradient = new JCheckBox(LanguageEncoder.getText("Enable Gradient"), areaPanel.area.isGradientEnabled());
        gradientOption = new JButton(LanguageEncoder.getText("Customize..."));
        // Both the gradient checkbox and the background checkbox report here, so itemStateChanged
        // keeps the gradient controls in step with them.
        enableGradient.addItemListener(this);
        gradientOption.setEnabled(enableGradient.isSelected());

        gradientPanel.add(enableGradient);
        gradientPanel.add(gradientOption);        
        gradientOption.addActionListener(this);
        

        //attach
        JPanel attachPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // The label reads "selected object" when either the existing annotation's reference or the
        // passed refObj is something other than the chart; otherwise it reads "chart".
        if ( (anno != null && anno.getReferenceObject() != null &&
            !(anno.getReferenceObject() instanceof Chart))
            || (refObj != null && !(refObj instanceof Chart))) {

            ck_attach = new JCheckBox(LanguageEncoder.getText("Attach to selected object"));
        }
        else {
            ck_attach = new JCheckBox(LanguageEncoder.getText("Attach to chart"));
        }
        // Checked when a reference object was passed in or the existing annotation already has
        // one.
        ck_attach.setSelected(refObj != null ||
            (anno != null && anno.getReferenceObject() != null));

        attachPanel.add(ck_attach);

        ck_background.addItemListener(this);
        
        JPanel subPanel = new JPanel();
        subPanel.setLayout(new BorderLayout());
        subPanel.add("Center", gradientPanel);
        subPanel.add("South", attachPanel);
        
        bottomPanel.add("South", subPanel);

        //button panel
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        //variable button
        buttonPanel.add(variableButton = new JButton(LanguageEncoder.getText("Variables...")));
        variableButton.addActionListener(this);

        //ok button
        buttonPanel.add(okButton = new JButton (LanguageEncoder.getText("OK")));
        okButton.addActionListener(this);

        //cancel button
        buttonPanel.add(cancelButton = new JButton(LanguageEncoder.getText("Cancel")));
        cancelButton.addActionListener(this);

        mainPanel.add("North", textPanel);
        mainPanel.add("Center", bottomPanel);
        mainPanel.add("South", buttonPanel);
        
        //save states
        saveStates();

        JPanel cop = (JPanel)getContentPane();
        cop.add("Center", mainPanel);
        
        // Called once to set the initial enabled state; passing null is fine since the handler
        // ignores its event.
        itemStateChanged(null);
    }

    public ChartMain getChartMain() {
        return chartMain;
    }

    public void resetVariableDialog() {
        variableDialog = null;
    }

    /**
     * Replaces the current selection, or inserts at the caret, with the variable dialog's chosen
     * string, adding a trailing space when the next character exists and is not a space. Example:
     * text "abc", caret at 1, chosen "X": char 'b' follows, so "X " is inserted, giving "aX bc".
     */
    public void insertSelectedString() {
        String newStr = variableDialog.getSelectedString();

        String str = textArea.getText();
        int selStart = textArea.getSelectionStart();
        int selEnd = textArea.getSelectionEnd();

        if (selStart != selEnd) {
            if (str.length() > selEnd && str.charAt(selEnd) != ' ') {
                newStr = newStr + " ";
            }

            textArea.replaceRange(newStr, selStart, selEnd);
        }
        else {
            int pos = textArea.getCaretPosition();

            if (str.length() > pos && str.charAt(pos) != ' ') {
                newStr = newStr + " ";
            }

            textArea.insert(newStr, pos);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
    	enableGradient.setEnabled(ck_background.isSelected());
    	gradientOption.setEnabled(ck_background.isSelected() && enableGradient.isSelected());
    }
    
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        if (source == variableButton) {
            // Only one variable dialog is kept; a second click brings the existing one forward
            // until resetVariableDialog clears the field.
            if (variableDialog == null) {
                variableDialog = new VariableDialog(this);
                variableDialog.setVisible(true);
            }
            else {
                variableDialog.toFront();
            }
        }
        else if (e.getSource()==gradientOption) {
        	// Created on first use and reused afterwards, so settings made in it persist until
        	// resetGradientDialog clears the field.
        	if (gradientDialog==null) {
        		gradientDialog=new GradientDialog(chartMain,this, "Gradient Options");
        	}
        	gradientDialog.setVisible(true);
        }
        else if (source == okButton) {
            // Changes are applied only when isChanged finds a difference; the variable dialog is
            // closed either way.
            if (isChanged()) {
                setStates();
            }

            if (variableDialog != null) {
                variableDialog.close();
            }

            close();
        }
        else if (source == cancelButton) {
            if (variableDialog != null) {
                variableDialog.close();
            }

            close();
        }
    }

    private void close() {
        setVisible(false);
        dispose();
    }

    private void saveStates() {
        text = textArea.getText();
        showBackground = ck_background.isSelected();
        showBorder = ck_border.isSelected();
        raise = areaPanel.ck_raise.isSelected();
        lower = areaPanel.ck_lower.isSelected();
        shadow = areaPanel.ck_shadow.isSelected();
        none = areaPanel.ck_none.isSelected();
        depth = areaPanel.spinDepth.getValue();
        attach = ck_attach.isSelected();
        isGradientOn=areaPanel.area.isGradientEnabled();
        gradientStartX=areaPanel.area.getGradientStartX();
    	gradientStartY=areaPanel.area.getGradientStartY();
    	gradientEndX=areaPanel.area.getGradientEndX();
    	gradientEndY=areaPanel.area.getGradientEndY();
    	desColor=areaPanel.area.getGradientDesColor();
    	shade=areaPanel.area.getGradientShade();
    	gradientCyclic=areaPanel.area.isGradientCyclic();
    }

    private boolean isChanged() {
        
    	// A new annotation always counts as changed. Gradient state is compared against the
    	// effective value, checked and enabled, so unticking the background also counts as turning
    	// the gradient off.
    	boolean isChanged=
    		anno == null || !text.equals(textArea.getText()) ||
     		showBackground != ck_background.isSelected() ||
     		showBorder != ck_border.isSelected() ||
     		raise != areaPanel.ck_raise.isSelected() ||
     		lower != areaPanel.ck_lower.isSelected() ||
     		shadow != areaPanel.ck_shadow.isSelected() ||
     		none != areaPanel.ck_none.isSelected() ||
     		depth != areaPanel.spinDepth.getValue() ||
     		attach != ck_attach.isSelected() ||
     		isGradientOn!=(enableGradient.isSelected()&&enableGradient.isEnabled());
    	
        if (isChanged){
            return true;
        } else {
        	// With no basic change, the gradient dialog's controls (if it was ever opened) are
        	// compared with the snapshot. The shade is signed: value 30 with direction index 0
        	// becomes -30; when shading is off the shade is taken as 0 and the chosen colour is
        	// used.
        	if (gradientDialog!=null){
        		int tmp_gShade=0;
        		Color tmp_desColor=null;
        		if (gradientDialog.shading.isSelected()) {
        			tmp_gShade=gradientDialog.shadeValue.getValue()*(gradientDialog.shadeDirection.getSelectedIndex()==0?-1:1);
        		}
        		else {
        			tmp_desColor=gradientDialog.getButtonColor();
        		}
        		return (
        			!text.equals(textArea.getText()) ||
        			gradientStartX != gradientDialog.startX.getValue() ||
        			gradientStartY != gradientDialog.startY.getValue() ||
        			gradientEndX != gradientDialog.endX.getValue() ||
        			gradientEndY != gradientDialog.endY.getValue() ||
        			desColor != tmp_desColor ||
        			shade != tmp_gShade ||
        			gradientCyclic != gradientDialog.checkCyclic.isSelected());
        	}
        	else		
        		return false;
        	
        }
    }

    /**
     * Stores the annotation and its size in pixels, e.g. relative height 0.1 in a 400-pixel-high
     * window gives 40, then hides the dialog without disposing it while the user clicks a
     * position.
     */
    private void getInitPosition() {
        chartMain.statusBar.showHint(LanguageEncoder.getText("Press left mouse button to set initial position"));
        saveAnno = anno;
        saveAnnoHeight = (int)(anno.getRelativeHeight() * chart.winHeight);
        saveAnnoWidth = (int)(anno.getRelativeWidth() * chart.winWidth);
        // mode 3: place the new annotation with the next mouse click
        chartMain.chartPanel.setMode(3);
        chartMain.chartPanel.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        setVisible(false);
    }

    /**
     * Applies the form to the annotation: handles deletion, attach or detach with position
     * re-basing, creation or update, area and gradient settings, then either placement mode or add
     * and repaint.
     */
    private void setStates() {
        String text = textArea.getText().trim();

        // Empty text deletes an existing annotation from its reference object or from the chart;
        // for a new one nothing is created. The chart is marked modified and repainted in both
        // cases.
        if (text.equals("")) {
            if (anno != null) {
                IReferenceObj temp = anno.getReferenceObject();
                if (temp != null) {
                    temp.removeAnnotation(anno);
                }
                else {
                    chart.removeAnnotation(anno);
                }
            }

            chartMain.setModified();
            chartMain.qbpaint();

            return;
        }

        // Detaching moves an attached annotation onto the chart, and its absolute position is
        // stored as its relative position so it stays where it was.
        if (! ck_attach.isSelected()) {
            if (anno != null) {
                IReferenceObj temp = anno.getReferenceObject();
                if (temp != null) {
                    Position annoPos = anno.getPosition();
                    temp.removeAnnotation(anno);
                    chart.addAnnotation(anno);
                    anno.setRelativePosition
                        (new Point_2D(annoPos.getX(), annoPos.getY()));
                }
            }

            refObj = null;
        }
        else {
            if (anno != null){
                // Attaching with no target and no current reference falls back to the chart.
                if (refObj == null && anno.getReferenceObject() == null) {
                    refObj = chart;
                }

                IReferenceObj temp = anno.getReferenceObject();
                // Only a currently unattached annotation is re-based: its position becomes an
                // offset from the reference position. Example: annotation at (120, 80) and
                // reference at (100, 50) gives (20, 30). The chart itself is not sent
                // addAnnotation here.
                if (temp == null) {
                    Position annoPos = anno.getPosition();
                    Position refPos = refObj.getReferencePosition();

                    if (!(refObj instanceof Chart)) {
                        refObj.addAnnotation(anno);
                    }

                    anno.setRelativePosition
                        (new Point_2D(annoPos.getX() - refPos.getX(),
                        annoPos.getY() - refPos.getY()));
                }
            }

            // An existing annotation that is already attached keeps its current reference when no
            // new target was given.
            if (anno != null && refObj == null) {
                refObj = anno.getReferenceObject();
            }
        }

        boolean createAnno = false; //whether to create a new annotation
        if (anno == null) {
            anno = new CAnnotation(chart, refObj, text);
            createAnno = true;
        }
        else {
            anno.setReferenceObject(refObj);
            anno.setValue(text);
        }

        // The area edited in the 3D panel replaces the annotation's area, so gradient settings
        // below are written onto that object.
        anno.area = areaPanel.getArea();

        anno.setBackgroundVisible(ck_background.isSelected());
        anno.setBorderVisible(ck_border.isSelected());
        
        // The gradient checkbox is enabled only while a background is shown, so with no background
        // the gradient is turned off regardless of its tick.
        if (enableGradient.isEnabled())
        	anno.area.setGradientEnabled(enableGradient.isSelected());
        else
        	anno.area.setGradientEnabled(false);
        
        // Runs after anno is set, so a new annotation can also receive the customized gradient
        // values.
        if (gradientDialog!=null){
        	gradientDialog.setValues();
        }
       
        // A new chart-level annotation goes to placement mode instead of being added here, and
        // this branch does not mark the chart modified; any other new annotation is added to its
        // reference object or the chart.
        if (createAnno && (refObj == null || refObj == chart)) {
            getInitPosition();
        }
        else {
            if (createAnno) {
                if (refObj != null) {
                    refObj.addAnnotation(anno);
                }
                else {
                    chart.addAnnotation(anno);
                }
            }

            //set modified flag
            chartMain.setModified();
            chartMain.qbpaint();
        }
    }
    
    
	//--------------------------------------------------------------
	//                 Gradient Related Methods
	//--------------------------------------------------------------
    JCheckBox enableGradient;
    /**
     * Opens the gradient dialog; enabled only while both the background and gradient boxes are
     * checked.
     */
    JButton gradientOption;
    GradientDialog gradientDialog;
    
    // for tracking changes 
    int depth;
    /**
     * Gradient snapshot taken by saveStates and compared in isChanged.
     */
    double gradientStartX;
    double gradientStartY;
    double gradientEndX;
    double gradientEndY;
    Color desColor;
    int shade;
    boolean gradientCyclic;
    boolean isGradientOn;

    public void resetGradientDialog() {
        gradientDialog = null;
    }
    
    /**
     * These getters give the existing annotation's gradient settings, or defaults when none exists
     * yet: start 0,0, end 100,100, no colour, shade -2, not cyclic.
     */
    public double getGradientStartX(){
    	return (anno==null)?0:anno.area.getGradientStartX();
    }
    
    public double getGradientStartY(){
    	return (anno==null)?0:anno.area.getGradientStartY();
    }
    
    public double getGradientEndX(){
    	return (anno==null)?100:anno.area.getGradientEndX();
    }
    
    public double getGradientEndY(){
    	return (anno==null)?100:anno.area.getGradientEndY();
    }
    
    public Color getGradientDesColor(){
    	return (anno==null)?null:anno.area.getGradientDesColor();
    }
    
    public int getGradientShade(){
    	return (anno==null)?-2:anno.area.getGradientShade();
    }
    
    public boolean isGradientCyclic(){
    	return (anno==null)?false:anno.area.isGradientCyclic();
    }
	
	public boolean isGradientEnabled(){
		return false;
	}
	public boolean is3DShadingEnabled(){
		return false;
	}
	
	 /**
	  * Writes the gradient dialog's values into the annotation's area, so anno must be non-null.
	  * Positions are divided by 100, e.g. 50 becomes 0.5. With shading selected the signed shade
	  * is stored and the colour cleared; otherwise the button colour is stored.
	  */
	 public void setValues(GradientDialog gDialog){
        anno.area.setGradientStartX(gDialog.startX.getValue()/100.0);
    	anno.area.setGradientStartY(gDialog.startY.getValue()/100.0);
    	anno.area.setGradientEndX(gDialog.endX.getValue()/100.0);
    	anno.area.setGradientEndY(gDialog.endY.getValue()/100.0);
    	if (gDialog.shading.isSelected()) {
    		anno.area.setGradientShade(gDialog.shadeValue.getValue()*(gDialog.shadeDirection.getSelectedIndex()==0?-1:1));
    		anno.area.setGradientDesColor(null);
    	}
    	else {
    		anno.area.setGradientDesColor(gDialog.getButtonColor());
    	}
    	anno.area.setGradientCyclic(gDialog.checkCyclic.isSelected());
    	anno.area.setGradientStartX(gDialog.startX.getValue()/100.0);
    	anno.area.setGradientStartY(gDialog.startY.getValue()/100.0);
    	anno.area.setGradientEndX(gDialog.endX.getValue()/100.0);
    	anno.area.setGradientEndY(gDialog.endY.getValue()/100.0);
    	if (gDialog.shading.isSelected()) {
    		anno.area.setGradientShade(gDialog.shadeValue.getValue()*(gDialog.shadeDirection.getSelectedIndex()==0?-1:1));
    		anno.area.setGradientDesColor(null);
    	}
    	else {
    		anno.area.setGradientDesColor(gDialog.getButtonColor());
    	}
    	anno.area.setGradientCyclic(gDialog.checkCyclic.isSelected());
	}
}
