/*
 * Modal dialog that shows a column description, editable with OK and Cancel when edit is true, or
 * read-only with OK alone otherwise. Because it is modal, the caller's setVisible(true) returns
 * only after a button hides it. The caller then reads isModified and getDescription. A null alias
 * gives a default title, a null description an empty text area, and the window is sized to its
 * content and centered on the screen.
 */
package sellerio.querybuilder.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

import sellerio.common.swing.UndoTextArea;
import sellerio.common.util.internal.LanguageEncoder;

public class ColumnDescriptionDialog extends JDialog implements ActionListener {
  private UndoTextArea textArea=null;
  private JButton okButton;
  private JButton cancelButton;
  /**
   * Set only by the buttons; closing the window another way leaves the last value, false at first.
   */
  private boolean modified=false;
  
  /** Constructor */
  public ColumnDescriptionDialog(JDialog parent,String alias,String description,boolean edit){
    super(parent, true);
    
    setBackground(Color.lightGray);
    if (alias==null) alias="Column Description";    
    setTitle(alias);
    JPanel bpanel=(JPanel) this.getContentPane();
    bpanel.setLayout(new BorderLayout());
    if (description==null) description="";
    textArea=new UndoTextArea(description);
    JScrollPane scrollPane=new JScrollPane(textArea);
    scrollPane.setPreferredSize(new Dimension(400,200));
    Border border=new CompoundBorder(new TitledBorder(LanguageEncoder.getText("Description")),new BevelBorder(BevelBorder.LOWERED));
    scrollPane.setBorder(border);
    bpanel.add(scrollPane,BorderLayout.CENTER);
    JPanel okpanel=new JPanel();
    okpanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		okButton = new JButton(LanguageEncoder.getText("OK"));
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		okpanel.add(okButton);
    if (edit) {
      okpanel.add(cancelButton);
      textArea.setEditable(true);
    } else {
      textArea.setEditable(false);
    }
		bpanel.add(okpanel,BorderLayout.SOUTH);
    pack();
    Dimension screenSize=getToolkit().getScreenSize();
    Dimension dim=getPreferredSize();
    int x=(screenSize.width - dim.width) / 2;
    int y=(screenSize.height - dim.height) / 2;
    setBounds(x, y, dim.width, dim.height);
    setSize(dim);
  }
	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource()==cancelButton) {
			modified=false;
			setVisible(false);
		} else if (e.getSource()==okButton) {
		  // OK counts as a change even if the text was not edited, so callers take getDescription
		  // whenever this is true.
		  modified=true;
			setVisible(false);
		}
	}
	
	public boolean isModified() {
	  return modified;
	}
	
	/**
	 * Returns the current text even after Cancel, so callers check isModified first.
	 */
	public String getDescription() {
	  return this.textArea.getText();
	}
}
