/*
 * Modal dialog that moves the canvas to a page and section typed by the user, prefilled with the
 * current ones. Values are parsed and clamped on OK. Invalid text shows a warning and keeps the
 * dialog open, while Cancel just closes it.
 */
package sellerio.reportdesigner.ReportViewer.swing;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import sellerio.reportdesigner.PageViewer.swing.CButton;
import sellerio.reportdesigner.PageViewer.swing.CDialog;
import sellerio.reportdesigner.PageViewer.swing.CLabel;
import sellerio.reportdesigner.PageViewer.swing.CMessageDialog;
import sellerio.reportdesigner.PageViewer.swing.CPanel;
import sellerio.reportdesigner.PageViewer.swing.CTextField;

public class GoToDialog extends CDialog implements ActionListener 
{
	CTextField pageField;
	CTextField sectionField;

	CButton okButton;
	CButton cancelButton;

	ReportCanvas canvas;	

	public GoToDialog(Object frame, ReportCanvas canvas)
	{
		super(frame, "Go To ...", true);	
		this.canvas=canvas;		
		init();		
		setPosition();
	}

	void setPosition()
    	{
		pack();            
    		setLocationRelativeTo(getParent());
    	}	

	void init()
	{
		setBackground(Color.lightGray);		
		
		CPanel p1=new CPanel();
		p1.setLayout(new FlowLayout(FlowLayout.LEFT));

		
		p1.add(new CLabel(" Page "));
		p1.add(pageField=new CTextField(canvas.getPage()+"", 3));	
		
		// Created even when not shown, so with a single section the OK handler parses its
		// prefilled current section and leaves the section unchanged.
		sectionField=new CTextField(canvas.getSection()+"", 3);
		
		if(canvas.getTotalSections()>1)
		{					
			p1.add(new CLabel(" Section "));	
			p1.add(sectionField);	
		}

		okButton=new CButton("OK");
		okButton.addActionListener(this);
		cancelButton=new CButton("Cancel");
		cancelButton.addActionListener(this);

		CPanel p2=new CPanel();		
		p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
		p2.add(okButton);
		p2.add(cancelButton);
					
		add("Center", p1);
		add("South", p2);

		pack();
	}


	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource()==okButton)
		{			
			int page=canvas.getPage();
			int section=canvas.getSection();

			String msg = null;
			try
			{				
				page=Integer.parseInt(pageField.getText());
				// Out-of-range numbers are clamped rather than rejected: with 10 pages, 0 or -3
				// becomes 1 and 25 becomes 10.
				if(page<=0) page=1;
				if(page>canvas.getTotalPages()) page=canvas.getTotalPages();
			}
			catch(Exception ex)
			{
				msg = "Page Field : Invalid Input!";				
			}	

			try
			{					
				section=Integer.parseInt(sectionField.getText());
				if(section<=0) section=1;
				if(section>canvas.getTotalSections()) section=canvas.getTotalSections();
			}
			catch(Exception ex)
			{				
				// Assigned after the page check, so when both fields are invalid only this section
				// message is shown.
				msg = "Section Field : Invalid Input!";				
			}	
			
			if(msg!=null)
			{
				CMessageDialog.showWarning(this, true, msg);		
				// Returning before dispose keeps the dialog open so the user can correct the
				// input.
				return;
			}
			else
			{
				canvas.setPage(page);
				canvas.setSection(section);			

				canvas.repaint();
			}

		}

		setVisible(false);
		dispose();
	}


}
