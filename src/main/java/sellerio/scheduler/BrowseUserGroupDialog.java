/*
 * Shows a modal dialog where the user picks earlier recipients from a UserGroupPanel and adds them
 * to a RecipientsPanel. The constructor seeds the panel with the package dialog's current
 * recipient addresses, then builds the content and sizes and centres the dialog. Button clicks all
 * go through actionPerformed, which tells Close from Add by the event source.
 */
package sellerio.scheduler;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class BrowseUserGroupDialog extends  JDialog implements ActionListener
{
private Scheduler organizer;
JButton addBut,closeBut;
UserGroupPanel ugPanel;
RecipientsPanel recipientsPanel;
private boolean enableMultiSelection = false;
private Vector previousSelectionList = null;

//------------------Constructor-----------------------------------------
public BrowseUserGroupDialog(Scheduler scheduler,PackageDialog packageDialog,RecipientsPanel prevPanel)
{
// The last argument true makes the dialog modal, so input to the package dialog is blocked until
// this one closes.
super(packageDialog,LanguageEncoder.getText("Previous Emails"),true);

organizer = scheduler;
this.recipientsPanel = prevPanel; //if recipientsPanel is not null, then can select multiple emails;
// Multi-selection is set whether or not prevPanel is null.
this.enableMultiSelection = true;
this.previousSelectionList = packageDialog.collectRecipientEmailAddresses();

init();
// init must run first, because pack sizes the dialog from the components that init adds.
setPosition();
}

void setPosition()
{
pack();
setLocationRelativeTo(getParent());
}

void init()
{
JPanel contentPane=(JPanel)this.getContentPane();
contentPane.setLayout(new BorderLayout());
// The panel gets the addresses already collected, so it can take them into account when showing
// choices.
ugPanel = new UserGroupPanel(enableMultiSelection,previousSelectionList);
ugPanel.setParentDialog(this);
contentPane.add("Center",ugPanel);

JPanel butPanel = new JPanel();
butPanel.setLayout(new GridLayout(1,2,5,5));

addBut = new JButton(LanguageEncoder.getText("Add"));
closeBut = new JButton(LanguageEncoder.getText("Close"));


addBut.addActionListener(this);
closeBut.addActionListener(this);
	
butPanel.add(addBut);
butPanel.add(closeBut);

contentPane.add("South",butPanel);

}



public void actionPerformed(ActionEvent e)
{
Object target = e.getSource();
if(target == closeBut){
	setVisible(false);
	dispose();
}
else if(target == addBut)
{
	if(recipientsPanel != null) //enable mulitple selection
		{ 	Object[] owners = ugPanel.getSelectedObjects();
			// The dialog stays open after adding, so the user can add more selections before
			// closing.
			recipientsPanel.addToAddresses(owners);
			return;
		}
	else //single selection
	{
		Object owner = ugPanel.getSelectedObject();
		if(owner == null)
		{
			// The warning is owned by the scheduler's frame, not by this dialog.
			new JMessageDialog(organizer.getFrame(),LanguageEncoder.getText("Warning"),LanguageEncoder.getText("Please slect a user/ group first"));
			return;
		}	
	}
}

	
}


}//end BrowseUserGroupDialog
