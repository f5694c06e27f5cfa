/*
 * Shows a dialog holding an EnterInParamPanel for the input parameters of a query file and records
 * how it was closed. The panel's OK and Cancel actions come back through actionPerformed, which
 * sets the cancelled flag, disposes the dialog and, for OK only, notifies listeners added with
 * addActionListener; callers then read isCancelled and getInParamValue.
 */
package sellerio.chartviewer.swing;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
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

public class EnterInParamDialog extends OurDialog implements ActionListener, WindowListener, IEnterInParamDialog{
    private transient ActionListener listener;
    EnterInParamPanel enterPanel;
    boolean showCancelButton;
    boolean isCancelled = false;

    public EnterInParamDialog(Object frame, QueryFileInfo fileInfo, boolean showCancelButton){
        super(frame, "Enter Dialog", true);
        setBackground(Color.lightGray);
        // The border text is plural when the query file has more than one input parameter.
        if(fileInfo.getInParam().length > 1)
            setBorder("Please enter values");
        else
            setBorder("Please enter value");
        this.showCancelButton = showCancelButton;
        addWindowListener(this);
        // Any failure building the panel is rethrown unchecked, so construction never finishes
        // without a panel.
        try{
            enterPanel = new EnterInParamPanel(fileInfo, true, showCancelButton);
        } catch(Exception e){
            throw new RuntimeException(e);
        }
        enterPanel.addActionListener(this);
        this.add("Center", enterPanel);

        Dimension screensize = getToolkit().getScreenSize();

        // pack runs before the size is read, so the dialog is centred at its packed size; a 400 by
        // 200 dialog on a 1920 by 1080 screen lands at 760, 440.
        pack();
        int width = getSize().width;
        int height = getSize().height;
        setBounds((screensize.width-width)/2,(screensize.height-height)/2, width, height);
    }
    @Override
    public void actionPerformed(ActionEvent e){
        if(e.getActionCommand().equals("OK")){
            // The flag is cleared and the dialog closed before listeners hear OK, so they see it
            // already disposed.
            isCancelled = false;
            setVisible(false);
            dispose();
            fireEvent(this, 0, e.getActionCommand());
        } else if(e.getActionCommand().equals("Cancel")){
            // Cancel closes the dialog without notifying listeners.
            isCancelled = true;
            setVisible(false);
            dispose();
        }
    }
    @Override
    public boolean isCancelled(){
        return isCancelled;
    }
    @Override
    public QueryInParam[] getInParamValue(){
        return enterPanel.getInParamValue();
    }
    public synchronized void addActionListener(ActionListener l) {
        // Listeners are chained with AWTEventMulticaster; the transient field is left out when the
        // dialog is serialized.
        listener = AWTEventMulticaster.add(listener, l);
    }
    public synchronized void removeActionListener(ActionListener l) {
        listener = AWTEventMulticaster.remove(listener, l);
    }
    protected final void fireEvent(Component c, int id, String cmd) {
        if(listener != null){
            listener.actionPerformed(new ActionEvent(c, id, cmd));
        }
    }
    public void itemStateChanged(ItemEvent ie){
    }
    @Override
    public void windowActivated(WindowEvent we){
    }
    @Override
    public void windowClosed(WindowEvent we){
    }
    @Override
    public void windowClosing(WindowEvent we){
        // Closing the window always counts as a cancel, but the dialog closes itself only when a
        // cancel button is shown.
        isCancelled = true;
        if(showCancelButton){
            setVisible(false);
            dispose();
        }
    }
    @Override
    public void windowDeactivated(WindowEvent we){
    }
    @Override
    public void windowDeiconified(WindowEvent we){
    }
    @Override
    public void windowIconified(WindowEvent we){
    }
    @Override
    public void windowOpened(WindowEvent we){
    }
}
