/*
 * A modal dialog that collects values for a query's input parameters, one parameter order at a
 * time. init() builds an EnterInParamPanel for the current order and keeps advancing the order
 * until a panel has parameters or the maximum order is reached; if no panel has any, show becomes
 * false. On OK, the panel's values are appended to a vector, and when ordering is active (order
 * above -1) a new dialog for the next order is built with the same vectors and shown before this
 * one closes and fires "OK". Cancel, closing the window or a failed database connection append
 * TRUE to the isCancelled vector, which the chained dialogs share once OK has created it.
 */
package sellerio.common.paramquery;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

public class EnterInParamDialog extends OurDialog implements ActionListener, WindowListener, IEnterInParamDialog{
	private transient ActionListener listener;
	EnterInParamPanel enterPanel;
	boolean showCancelButton;
	/**
	 * A list rather than a boolean, so a cancel in a later dialog of the chain is also seen by
	 * earlier dialogs that hold the same vector.
	 */
	Vector <Boolean>isCancelled;
	Frame frame;
	Dialog dialog;
	QueryFileInfo fileInfo;
	int order;
	Vector <QueryInParam>queryInParamVec;
	/**
	 * Set to false when no order yields any parameters; the chaining code skips setVisible for
	 * such a dialog.
	 */
	boolean show = true;
	boolean useDefaultValue = true;
	
	public EnterInParamDialog(Frame frame, QueryFileInfo fileInfo, boolean showCancelButton) throws Exception
	{
		super(frame, "Enter Dialog", true);
		this.frame = frame;
		order = -1;
		queryInParamVec = null;
		
		init(fileInfo, showCancelButton);
	}
	
	private void init(QueryFileInfo fileInfo, boolean showCancelButton) throws Exception
	{
		this.fileInfo = fileInfo;
		
		if (fileInfo.getInParam().length > 1) {
			setBorder("Please enter values");
		}
		else {
			setBorder("Please enter value");
		}

		this.showCancelButton = showCancelButton;
		addWindowListener(this);
		
		enterPanel = new EnterInParamPanel(fileInfo, true, true, order, useDefaultValue);
		
		// skip orders that have no parameters
		while(enterPanel.getParameterCount() <= 0 && fileInfo.getMaxParameterOrder() > order) {
			order++;
			enterPanel = new EnterInParamPanel(fileInfo, true, true, order, useDefaultValue);
		}

		if (enterPanel.getParameterCount() <= 0) {
			show = false;
		}
		
		enterPanel.addActionListener(this);
		add("Center", enterPanel);
		setPosition();
	}
	
	private void setPosition()
	{
		pack();
			
		Dimension screensize = getToolkit().getScreenSize();
		Dimension preferredSize = getPreferredSize();
		
		// Width and height are the preferred size plus 30, capped at 90% of the screen. For
		// example, on a 1920x1080 screen with a preferred size of 600x400, the result is min(1728,
		// 630) = 630 by min(972, 430) = 430.
		int width 	= (int)Math.min(screensize.width * 0.9, preferredSize.width + 30);
	    int height = (int)Math.min(screensize.height * 0.9, preferredSize.height + 30);
	    
	    setSize(width, height);
		setLocationRelativeTo(getParent());
	}
	
	public EnterInParamDialog(Frame frame, QueryFileInfo fileInfo, boolean showCancelButton, int order, Vector <QueryInParam>queryInParamVec, Vector <Boolean> isCancelled ) throws Exception
	{
		super(frame, "Enter Dialog", true);
		this.frame = frame;
		this.order = order;
		this.queryInParamVec = queryInParamVec;
		this.isCancelled = isCancelled;
		
		init(fileInfo, showCancelButton);
	}
	
	public EnterInParamDialog(Dialog dialog, QueryFileInfo fileInfo, boolean showCancelButton) throws Exception
	{
		// Uses default values for the parameters unless a caller selects the four-argument form.
		this(dialog, fileInfo, showCancelButton, true);
	}
	
	public EnterInParamDialog(Dialog dialog, QueryFileInfo fileInfo, boolean showCancelButton, boolean useDefaultValue) throws Exception
	{
		super(dialog, "Enter Dialog", true);
		this.dialog = dialog;
		order = -1;
		queryInParamVec = null;
		this.useDefaultValue = useDefaultValue;
		
		init(fileInfo, showCancelButton);
	}
	
	public EnterInParamDialog(Dialog dialog, QueryFileInfo fileInfo, boolean showCancelButton, int order, Vector <QueryInParam>queryInParamVec, Vector <Boolean> isCancelled ) throws Exception
	{
		super(dialog, "Enter Dialog", true);
		this.dialog = dialog;
		this.order = order;
		this.queryInParamVec = queryInParamVec;
		this.isCancelled = isCancelled;
		
		init(fileInfo, showCancelButton);
	}

	public void actionPerformed(ActionEvent e) 
	{	
		if(e.getActionCommand().equals("OK")) {
			if (queryInParamVec == null) {
				queryInParamVec = new Vector <QueryInParam>();
			}

			if (isCancelled == null) {
				isCancelled = new Vector <Boolean>();
			}

			// The panel's values are re-read on every pass; a null array adds nothing.
			for(int i = 0; enterPanel.getInParamValue()!=null && i < enterPanel.getInParamValue().length; i++) {
				queryInParamVec.add(enterPanel.getInParamValue()[i]);
			}
			
			// chain a dialog for the next parameter order
			if (order > -1 && fileInfo.getMaxParameterOrder() > order) {
				try {
					EnterInParamDialog newDialog;
					// The next dialog's parent is the original frame if there is one, then the
					// original dialog, and otherwise this dialog itself.
					if(this.frame != null) {
						newDialog = new EnterInParamDialog(frame, fileInfo, true, order + 1, queryInParamVec, isCancelled);
					} else if (this.dialog != null) {
						newDialog = new EnterInParamDialog(dialog, fileInfo, true, order + 1, queryInParamVec, isCancelled);
					} else {
						newDialog = new EnterInParamDialog(this, fileInfo, true, order + 1, queryInParamVec, isCancelled);
					}
					
					if (newDialog.show) {
						// setVisible blocks because the dialog is modal, so the rest of the chain
						// completes before this dialog closes and fires its event.
						newDialog.setVisible(true);
					}
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
				
			}
			
			setVisible(false);
			dispose();
			// Listeners are notified only on OK, after the dialog has been disposed; Cancel fires
			// nothing.
			fireEvent(this,0,e.getActionCommand());
		} 
		else if(e.getActionCommand().equals("Cancel")) {
			if (isCancelled == null) {
				isCancelled = new Vector();
			}
			
			isCancelled.addElement(Boolean.TRUE);
			
			setVisible(false);
			dispose();
		}
	}
	
	/**
	 * It will return true if user has pressed Cancel button.
	 */
	public boolean isCancelled()
	{
		// A null vector means no dialog has recorded a cancel.
		if(isCancelled == null)	
			return false;
		
		for(int i = 0; i < isCancelled.size(); i++)
		{
			if(isCancelled.elementAt(i).booleanValue())
				return true;
		}
			
		return false;
	}

	public QueryInParam[] getInParamValue() 
	{
		// Once the vector exists, it holds the values gathered across the whole chain; before
		// that, only the current panel's values are returned.
		if (queryInParamVec != null) {
			QueryInParam[] inParam = new QueryInParam[queryInParamVec.size()];
			for (int i = 0; i < inParam.length; i++) {
				inParam[i] = queryInParamVec.elementAt(i);
			}
			return inParam;
		}
		else {
			return enterPanel.getInParamValue();
		}
	}

	public synchronized void addActionListener(ActionListener l)
	{
        // AWTEventMulticaster chains any number of listeners into the one field, and fireEvent
        // calls all of them.
        listener = AWTEventMulticaster.add(listener, l);
    }

    public synchronized void removeActionListener(ActionListener l)
	{
    	listener = AWTEventMulticaster.remove(listener, l);
    }

    protected final void fireEvent(Component c, int id, String cmd)
    {
    	if (listener != null)
    		listener.actionPerformed(new ActionEvent(c, id, cmd));
    }

	public void setVisible(boolean b)
	{
		// Showing a dialog whose panel failed to connect to the database records a cancel. It then
		// either returns without showing or, when no Cancel button is allowed, throws
		// IllegalArgumentException("CANCEL") to the caller.
		if(enterPanel !=null && b && enterPanel.isFailToConnectToDatabase())
		{
			if (isCancelled == null)
				isCancelled = new Vector();
				
			isCancelled.addElement(Boolean.TRUE);
			
			if(showCancelButton)
				return;
			else
				throw new IllegalArgumentException("CANCEL");
		}
		else
			super.setVisible(b);
	}
		
	public void windowActivated(WindowEvent e) 
	{
	}

	public void windowClosed(WindowEvent e) 
	{
	
	}

	public void windowClosing(WindowEvent e) 
	{
		// Closing the window is treated as a cancel, with the same effect as the Cancel button.
		if (isCancelled == null) {
			isCancelled = new Vector();
		}
		
		isCancelled.addElement(Boolean.TRUE);
		
		setVisible(false);
		dispose();
	}

	public void windowDeactivated(WindowEvent e) 
	{
	
	}

	public void windowDeiconified(WindowEvent e) 
	{
	
	}

	public void windowIconified(WindowEvent e) 
	{
	
	}

	public void windowOpened(WindowEvent e) 
	{
		
	}
}
