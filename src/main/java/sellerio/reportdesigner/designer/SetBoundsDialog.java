/*
 * Modal dialog for an element's bounds. SetBoundsPanel sits at the top, and a SetRoundCornersPanel
 * fills the center only when the element supports round corners. OK saves the round corners first,
 * then the bounds, repaints the selected panel, clears dragged objects and closes. Cancel closes
 * without saving. The constructor builds the content, then packs and centers the dialog on its
 * owner.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportElement;

public class SetBoundsDialog extends JDialog implements ActionListener, ItemListener {
    private JButton okButton;
    private JButton cancelButton;
    private ReportElement elt;
    private ReportMain reportMain;
    private SetRoundCornersPanel setRoundCornersPanel;
    private SetBoundsPanel setBoundsPanel;
    boolean groupSelect = false;
    /**
     * Passed unchanged to SetBoundsPanel when the content is built.
     */
    private int row;
    
    public SetBoundsDialog(ReportMain reportMain, ReportElement elt, int row) {
        super(reportMain, LanguageEncoder.getText("Bounds ..."), true);
        this.reportMain = reportMain;
        this.elt = elt;
        this.row = row;
        init();
        setPosition();
    }

    private void setPosition() {
        // Packing before positioning gives the dialog its final size, so centering on the parent
        // uses the real dimensions.
        pack();
        setLocationRelativeTo(getParent());
    }

    private void init() {
        setBackground(Color.lightGray);
        
        setBoundsPanel = new SetBoundsPanel(reportMain, elt, row);
        
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());

        if(ReportElement.doesElementSupportRoundCorners(elt))
		{
        	setRoundCornersPanel = new SetRoundCornersPanel(elt, reportMain);
        	contentPane.add("Center", setRoundCornersPanel);
		}
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        okButton = new JButton(LanguageEncoder.getText("OK"));
        okButton.addActionListener(this);
        cancelButton =new JButton(LanguageEncoder.getText("Cancel"));
        cancelButton.addActionListener(this);
        
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        
        contentPane.add("North",setBoundsPanel);
        contentPane.add("South", buttonPanel);
        pack();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
        	// The round-corners panel stays null for elements without round-corner support, so it
        	// is saved only when it was created.
        	if(setRoundCornersPanel != null)
        		setRoundCornersPanel.saveChanges();
        	setBoundsPanel.saveChanges();
            reportMain.repaintPanel(reportMain.selectedPanel);
            reportMain.clearAllDraggedObjects();
        	setVisible(false);
            // Disposing after hiding releases the dialog's native resources. Each use builds a new
            // dialog.
            dispose();
        } else if (e.getSource() == cancelButton) {
            setVisible(false);
            dispose();
        }
    }

    public void itemStateChanged(ItemEvent e) {
        
    }
}
