/*
 * Offers five radio buttons for how a true/false value is shown, such as T/F or Yes/No, and
 * reports the choice as "L" followed by the button index. Any selection change is passed on
 * through fireEvent.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;

public class LogicalPanel extends PanelAction implements ItemListener {
    ButtonGroup     group;
    JRadioButton[]  boxes;
    static final String[] formatSpec = {
    "T/F", "True/False", "Yes/No", "Y/N", "1/0" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$


    public LogicalPanel() {
        setLayout(new GridLayout(2, 3));
        addCheckBox(this);
    }


    /**
     * Puts the same five buttons in a titled five-row panel instead of the plain 2 by 3 grid.
     */
    public LogicalPanel(boolean needBorder) {
        setLayout(new BorderLayout());
        JPanel bpanel = new JPanel();
        bpanel.setBorder(new TitledBorder(LanguageEncoder.getText("Logical Format")));
        bpanel.setLayout(new GridLayout(5, 1));
        addCheckBox(bpanel);
        add("Center", bpanel); //$NON-NLS-1$
    } //surround with JPanel


    private void addCheckBox(JPanel panel) {
        boxes = new JRadioButton[5];
        group = new ButtonGroup();

        for (int i = 0; i < 5; i++) {
            panel.add(boxes[i] = new JRadioButton(formatSpec[i], (i == 0)? true:false));
            group.add(boxes[i]);
            boxes[i].addItemListener(this);
        }
    }


    public void itemStateChanged(ItemEvent e) {
        // One click in a button group deselects one button and selects another, so a single choice
        // can fire this twice.
        fireEvent(this, 0); // Item Checked
    }


    private String formatValue(String value) {
        // Splits the chosen label at its slash: with Yes/No, a value starting with t or T gives
        // Yes and anything else gives No. value must be non-empty.
        String format = boxes[getFormatInt()].getText();

        if (Character.toUpperCase(value.charAt(0)) == 'T') {
            return format.substring(0, format.indexOf('/'));
        } else {
            return format.substring(format.indexOf('/')+1);
        }
    }


    public String getSampleText() {
        return formatValue("T");
    }


    public void setFormat(String format) {
        // Drops the first character and parses the rest, so "L3" selects Y/N; the index must be 0
        // to 4.
        setFormat(Integer.parseInt(format.substring(1)));
    }
    

    public void setFormat(int format) {
        boxes[format].setSelected(true);
    }


    public String getFormatString() {
        return "L" + getFormatInt(); //$NON-NLS-1$
    }


    public int getFormatInt() {
        int i;

        // Button 0 starts selected in the group, so this finds an index from 0 to 4.
        for (i = 0; i < boxes.length && !boxes[i].isSelected(); i++);
        return i;
    }
}
