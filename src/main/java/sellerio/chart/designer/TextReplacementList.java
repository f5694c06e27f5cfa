/*
 * Modal list of the text replacements in the chart's value table, with each row shown as
 * "(original)     replacement". setList fills the list once, during construction. Delete and
 * Modify split the selected row back into its two parts at the closing parenthesis and five
 * spaces. Delete records the original in the owning TextPropertiesDialog's deleteList and drops
 * the row; Modify copies both parts into that dialog's two text fields for editing. Close and the
 * window's close box only hide the dialog.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import sellerio.common.util.internal.LanguageEncoder;

public class TextReplacementList extends JDialog implements ActionListener {
    TextPropertiesDialog td;
    JButton closeButton, modButton, undoButton;
    JPanel listPanel;
    JList replaceList;
    Vector<Object> data;
    public TextReplacementList(TextPropertiesDialog td){
	super(td.chartMain, LanguageEncoder.getText("Replaced Text..."), true);
	this.td = td;
	JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	labelPanel.add(new JLabel(LanguageEncoder.getText("(Original Text)     Replaced Text")));
	replaceList = new JList();
	setList();
	setBackground(Color.lightGray);
	JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	buttonPanel.add(modButton = new JButton(LanguageEncoder.getText("Modify")));
	buttonPanel.add(undoButton = new JButton(LanguageEncoder.getText("Delete")));
	buttonPanel.add(closeButton = new JButton(LanguageEncoder.getText("Close")));
	modButton.addActionListener(this);
	undoButton.addActionListener(this);
	closeButton.addActionListener(this);
	JPanel cop = (JPanel)getContentPane();
	cop.setLayout(new BorderLayout());
	cop.add("North", labelPanel);
	cop.add("Center", replaceList);
	cop.add("South", buttonPanel);
	
	addWindowListener(new WindowAdapter(){
	    public void windowClosing(WindowEvent e){
		close();
	    }
	});
	
	pack();
	Dimension dim = getPreferredSize();
	Rectangle tdPos = td.getBounds();
	// Places the dialog 20 pixels to the right of the text dialog and centres it vertically on
	// that dialog; e.g. an owner at y=100 with height 300 and this dialog 200 high gives y=150.
	int x = tdPos.x + tdPos.width + 20;
	int y = tdPos.y + (tdPos.height - dim.height) / 2;
	setBounds(x, y, dim.width, dim.height);
    }

    public void actionPerformed(ActionEvent e) {
	Object target = e.getSource();
	if(target == closeButton){
	    close();
	}else if(target == undoButton){
	    if(replaceList.getSelectedValue() == null){
		return;
	    }
	    // entries are formatted as "(original)     replacement"
	    String text = replaceList.getSelectedValue().toString();
	    text = text.substring(1, text.indexOf(")     "));
	    // The delete list is created lazily, so it stays null until the first deletion.
	    if(td.deleteList == null){
		td.deleteList = new Vector<String>();
	    }
	    td.deleteList.add(text);
	    data.remove(replaceList.getSelectedValue());
	    replaceList.setListData(data);
	}else if(target == modButton){
	    if(replaceList.getSelectedValue() == null){
		return;
	    }
	    String text = replaceList.getSelectedValue().toString();
	    String original = text.substring(1, text.indexOf(")     "));
	    // The separator is six characters long, so for "(abc)     xyz" indexOf gives 4, the
	    // original is "abc", and the replacement starts at index 10, giving "xyz".
	    String replacement = text.substring(text.indexOf(")     ") + 6);
	    td.originalText.setText(original);
	    td.replacingText.setText(replacement);
	}
    }
    public void close(){
	setVisible(false);
    }
    private void setList(){
	if(td.chart.valueTable == null){
	    return;
	}
	Enumeration<String> key = td.chart.valueTable.getUniqueKeyList();
	Enumeration<String> element = td.chart.valueTable.getUniqueElementList();
	if(key == null || element == null){
	    return;
	}
	data = new Vector<Object>();
	// Keys and elements are paired by position, giving one row per key.
	while(key.hasMoreElements()){
	    data.addElement("(" + key.nextElement() + ")     " + element.nextElement());
	}	
	replaceList.setListData(data);
    }
}
