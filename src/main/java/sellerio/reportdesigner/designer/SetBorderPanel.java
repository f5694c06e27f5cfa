/*
 * Edits a border's thickness and color, either for one report element or, when built without one,
 * for the ruler panel's group format using its top side as the starting value. Typed thickness is
 * reparsed on Enter, on focus loss and on every getBorderThickness call. The color button opens a
 * color dialog and keeps the pick in borderColor. saveChanges writes both values back to the
 * element or to the group format. When the Apply button is shown, pressing it saves, repaints the
 * ruler panel and marks the report modified; other panels can hear the same field and button
 * events through addListeners.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.NumberFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.swing.ColorButton;
import sellerio.common.swing.JTextFieldLimit;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.BorderSide;
import sellerio.reportdesigner.ReportElements.ReportElement;

public class SetBorderPanel extends JPanel implements ActionListener, FocusListener {
    private static final Logger LOGGER = Logger.getLogger(SetBorderPanel.class.getName());

    private ReportMain reportMain;
    private ReportElement elt;
    private Color borderColor;
    private ColorButton colorButton;
    /**
     * When true, the color button is disabled and getBorderColor returns null instead of the
     * stored color.
     */
    private boolean isTransparent;
    private int borderThickness;
    private JTextField borderThicknessField;
    private boolean showApplyButton;
    private JButton applyButton;

    public SetBorderPanel(ReportMain reportMain, boolean showApplyButton) {
        this.reportMain = reportMain;
        this.showApplyButton = showApplyButton;
        elt = null;
        // Only the top side's thickness seeds the field, so a group format whose sides differ
        // shows the top value alone.
        this.borderThickness = reportMain.designPanel.rulerPanel.groupFormatInitBorderThickness(BorderSide.TOP);
        this.borderColor = reportMain.designPanel.rulerPanel.groupFormatInitBorderColor();
        init();
    }

    public SetBorderPanel(ReportMain reportMain, ReportElement elt, boolean showApplyButton) {
        this.elt = elt;
        this.reportMain = reportMain;
        this.showApplyButton = showApplyButton;
        this.borderColor = elt.getBorderColor();
  		// As with the group format, the element's top side stands in for the whole border when the
  		// field is filled.
  		this.borderThickness = elt.getBorder(BorderSide.TOP);
        init();
    }

    private void init() {
        setLayout(new BorderLayout());
        setBorder(new TitledBorder(LanguageEncoder.getText("Set Border")));

        JPanel thicknessPanel = new JPanel();
        thicknessPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        thicknessPanel.add(new JLabel(LanguageEncoder.getText("Thickness")));
        // The text is parsed by refreshBorderThickness, not read back as a formatted value, so
        // whatever the document accepts is handled there.
        borderThicknessField = new JFormattedTextField(NumberFormat.getIntegerInstance());
        borderThicknessField.setDocument(new JTextFieldLimit(2));
        borderThicknessField.setColumns(2);
        borderThicknessField.setText(borderThickness + "");
        borderThicknessField.addActionListener(this);
        borderThicknessField.addFocusListener(this);
        thicknessPanel.add(borderThicknessField);

        thicknessPanel.add(new JLabel(LanguageEncoder.getText("Current Color :")));
        thicknessPanel.add(colorButton = new ColorButton(LanguageEncoder.getText("Click")));

        // A missing color falls back to black before setColor runs, because setColor skips null
        // and the button would otherwise keep its default.
        borderColor = (borderColor == null) ? new Color(0, 0, 0) : borderColor;
        colorButton.setEnabled(!isTransparent);
        colorButton.addActionListener(this);
        setColor(borderColor);

        if (showApplyButton) {
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
            applyButton = new JButton(LanguageEncoder.getText("Apply"));
            applyButton.addActionListener(this);
            buttonPanel.add(applyButton);
            add("South", buttonPanel);
        }
        
    	add("Center", thicknessPanel);

    }

    public void actionPerformed(ActionEvent e) {
        Object eventSrc = e.getSource();
        // Saving comes before the repaint so the ruler panel draws the new thickness and color.
        if (showApplyButton && eventSrc == applyButton) {
        	saveChanges();
            reportMain.designPanel.rulerPanel.repaintPanel();
            reportMain.setModified();

        } else if (eventSrc == colorButton) {
            final Color initColor = (borderColor == null) ? Color.lightGray : borderColor;

            final Color chosenColor = ColorDialog.showDialog(reportMain, LanguageEncoder.getText("Set Border Color..."),
                    initColor);
            // Only a chosen color is recorded; setColor ignores null, so the button keeps its old
            // color when the dialog is cancelled.
            if (chosenColor != null) {
                borderColor = chosenColor;
                reportMain.addRecentColor(borderColor);
            }

            setColor(borderColor);

        } else {
            // The remaining source registered here is the thickness field's Enter key. It re-reads
            // the color from the button and normalises the typed thickness.
            borderColor = colorButton.getColor();
            refreshBorderThickness();
        }

    }

    public void saveChanges() {
        if (elt != null) {
            elt.setBorderColor(getBorderColor());
            elt.setBorderThickness(getBorderThickness());
        } else {
            reportMain.designPanel.rulerPanel.groupFormatSetBorderThickness(getBorderThickness(), BorderSide.TOP);
            reportMain.designPanel.rulerPanel.groupFormatSetBorderColor(getBorderColor());
        }
    }

    /**
     * Reparses the field first, so a value typed but not yet confirmed by Enter or focus loss is
     * still returned.
     */
    int getBorderThickness() {
        refreshBorderThickness();
        return borderThickness;
    }

    private void refreshBorderThickness() {
        try {
            // Negative input is made positive, so "-3" becomes 3. Empty or non-numeric text throws
            // and falls to 0.
            borderThickness = Math.abs(Integer.parseInt(borderThicknessField.getText()));
        } catch (NumberFormatException e) {
            LOGGER.log(Level.FINEST, "Border thickness: Invalid number, using 0", e);
            borderThickness = 0;
        }
        // Writes the normalised value back, so the field shows "3" for "-3" and "0" for "x".
        borderThicknessField.setText(Integer.toString(borderThickness));
    }

    public Color getBorderColor() {
        return (isTransparent) ? null : borderColor;
    }

    /**
     * The listener is cast to both ActionListener and FocusListener, so a panel that does not
     * implement each throws ClassCastException at the matching cast.
     */
    public void addListeners(JPanel listener) {
        borderThicknessField.addActionListener((ActionListener)listener);
    	colorButton.addActionListener((ActionListener)listener);
        borderThicknessField.addFocusListener((FocusListener)listener);
    }

    /**
     * Null is ignored so the button keeps its previous color.
     */
    private void setColor(Color color) {
        if (color == null) {
            return;
        }
        colorButton.setColor(color);
    } 

    public void focusGained(FocusEvent e) { }

    public void focusLost(FocusEvent e) {
        Object srcObj = e.getSource();
        if (srcObj == borderThicknessField) {
            refreshBorderThickness();
        }
        
    }

}
