/*
 * Shows a modal dialog that wraps an EnterInParamPanel, sized by pack and centered on the screen,
 * to collect the values for a query's input parameters. The panel reports its buttons through
 * action commands: "OK" clears the cancelled flag, closes the dialog and notifies listeners added
 * here, while "Cancel" or closing the window sets the flag without notifying. Callers then check
 * isCancelled and read the values through getInParamValue.
 */
package sellerio.chartviewer;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import sellerio.common.paramquery.IEnterInParamDialog;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;

public class EnterInParamDialog extends OurDialog implements IEnterInParamDialog,
	ActionListener, WindowListener{
	
	
	/**
	 * Chain of listeners built by AWTEventMulticaster; it stays null until one is added, which is
	 * why fireEvent checks it.
	 */
	private transient ActionListener listener;
	EnterInParamPanel enterPanel;
	boolean showCancelButton;
	boolean isCancelled = false;
	
	public EnterInParamDialog(Object frame, QueryFileInfo fileInfo, boolean showCancelButton) {
		super(frame, "Enter Dialog", true);
		// The border text depends on the parameter count: two or more parameters give "values",
		// one gives "value".
		if(fileInfo.getInParam().length > 1){
			setBorder("Please enter values");
		}else{
			setBorder("Please enter value");
		}
		
		this.showCancelButton = showCancelButton;
		addWindowListener(this);
		
		try{
			enterPanel = new EnterInParamPanel(fileInfo, true, showCancelButton);
		} catch(Exception e){
			throw new RuntimeException(e);
		}
		
		// enterPanel is never null here, since a failure in its constructor is rethrown above.
		enterPanel.addActionListener(this);
		add("Center", enterPanel);
		
		Dimension screensize = getToolkit().getScreenSize();
		// pack must run before getSize so the centering uses the real size; for example, a
		// 1920-wide screen and a 400-wide dialog give x = 760.
		pack();
		int width = getSize().width;
		int height = getSize().height;
		setBounds( (screensize.width - width)/2, (screensize.height - height)/2, width, height);
	}
	
	public void actionPerformed(ActionEvent e){
		if(e.getActionCommand().equals("OK")){
			isCancelled = false;
			setVisible(false);
			dispose();
			// Only the OK path notifies listeners, and it does so after dispose, so a listener
			// sees isCancelled as false.
			fireEvent(this, 0, e.getActionCommand());
		}else if(e.getActionCommand().equals("Cancel")){
			isCancelled = true;
			setVisible(false);
			dispose();
		}
	}
	
	public boolean isCancelled(){
		return isCancelled;
	}
	
	public QueryInParam[] getInParamValue() {
		return enterPanel.getInParamValue();
	}
	
	public synchronized void addActionListener(ActionListener l){
		listener = AWTEventMulticaster.add(listener, l);
	}
	
	public synchronized void removeActionListener(ActionListener l){
		listener = AWTEventMulticaster.remove(listener, l);
	}
	
	protected final void fireEvent(Component c, int id, String cmd){
		if (listener != null){
			listener.actionPerformed(new ActionEvent(c, id, cmd));
		}
	}
	
	public void windowActivated(WindowEvent e){};
	public void windowClosed(WindowEvent e){};
	/**
	 * Closing the window always sets the cancelled flag, but the dialog closes only when a cancel
	 * button is shown.
	 */
	public void windowClosing(WindowEvent e){
		isCancelled = true;
		if(showCancelButton){
			setVisible(false);
			dispose();
		}
	};
	public void windowDeactivated(WindowEvent e){};
	public void windowDeiconified(WindowEvent e){};
	public void windowIconified(WindowEvent e){};
	public void windowOpened(WindowEvent e){};
	
	public void itemStateChanged(ItemEvent e){};
}
