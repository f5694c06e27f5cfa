/*
 * Lets the user mark which result columns to transpose and checks the choice before closing. init
 * lists every column except the last, each with its name, the type name of its original data type
 * and a checkbox. On OK, actionPerformed copies the checkboxes into transposeCol and rejects the
 * selection unless at least one column is chosen and all chosen columns share one getDataType
 * value. getTransposeColumn is read after the modal dialog closes and returns null after Cancel or
 * a rejected OK.
 */
package sellerio.reportdesigner.designer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.report.ColData;

public class TransposeColumnDialog extends QbDialog{
    JCheckBox[] checkbox;
    JButton okButton;
    JButton cancelButton;
    ColData[] colData;
    /**
     * Null until an OK passes validation; afterwards indexed like checkbox, one entry per column
     * except the last.
     */
    boolean[] transposeCol;
    JFrame frame;

    public TransposeColumnDialog(JFrame frame,ColData[] colData){
        super(frame,LanguageEncoder.getText("Transpose Column Options"),true);
        this.frame=frame;
        this.colData=colData;
        init();
    }

    private void init(){
	setBackground(Color.lightGray);
	JPanel mainPanel=new JPanel();
	mainPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Select Transpose Column")));
	mainPanel.setLayout(new GridLayout(0,3,5,5));
	// One checkbox per column excluding the last, so a three-column result offers two rows.
	checkbox = new JCheckBox[colData.length-1];
	for(int i=0;i<checkbox.length;i++){
	    mainPanel.add(new JLabel(colData[i].getName().trim()));
	    mainPanel.add(new JLabel(DataType.getTypeName(colData[i].getOriginalDataType())));
	    checkbox[i] = new JCheckBox(LanguageEncoder.getText("Transpose"), false);
	    mainPanel.add(checkbox[i]);
	}
	JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        okButton=new JButton(LanguageEncoder.getText("OK"));
        okButton.addActionListener(this);
	cancelButton=new JButton(LanguageEncoder.getText("Cancel"));
	cancelButton.addActionListener(this);
	buttonPanel.add(okButton);
	buttonPanel.add(cancelButton);

	JScrollPane pane = new JScrollPane();
	pane.getViewport().add(mainPanel);
	JPanel cop=(JPanel)getContentPane();
	cop.add("Center", pane);
	cop.add("South", buttonPanel);
	pack();
	// The fixed size replaces the packed size, and the scroll pane handles long column lists.
	setSize(new Dimension(450, 300));
    }

    boolean[] getTransposeColumn(){
	return transposeCol;
    }

    public void actionPerformed(ActionEvent e){
	Object source = e.getSource();
	if(source==okButton){
	    transposeCol=new boolean[checkbox.length];
	    // -5 marks that no transposed column has been seen yet
	    int dataType = -5;
	    for(int i=0;i<checkbox.length;i++){
		transposeCol[i]=checkbox[i].isSelected();
		// For example, if A and B are integer columns and C is a string column, checking A and C
		// sets dataType from A, and the mismatch at C rejects the selection.
		if(transposeCol[i]){
		    if(dataType==-5)
			dataType = colData[i].getDataType();
		    else if(dataType!=colData[i].getDataType()){
			transposeCol = null;
			new MessageDialog(frame, LanguageEncoder.getText("Error")).show(LanguageEncoder.getText("All transpose columns require same data type!"));
			// Returning before dispose keeps the dialog open so the user can correct the
			// selection.
			return;
		    }
		}
	    }
	    if(dataType==-5){
		transposeCol = null;
		new MessageDialog(frame, LanguageEncoder.getText("Error")).show(LanguageEncoder.getText("Please select the column that you want to transpose!"));
		return;
	    }
	}
	// Cancel, and any OK that passed validation, closes the dialog here.
	dispose();
    }
}
