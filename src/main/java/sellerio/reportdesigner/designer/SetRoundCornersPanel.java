/*
 * Edits a report element's border in a Swing panel: thickness per side, corner radius, which
 * corners are rounded, and border color. It edits either one element (elt) or, when elt is null,
 * the group format held by reportMain.designPanel.rulerPanel. Each constructor loads the starting
 * values into fields, builds the components in init, and then pushes the thicknesses into the text
 * fields. Action, focus-lost and item listeners re-read the edited field into its cached int and
 * repaint the nested preview panel, which draws from those fields. saveChanges writes the values
 * back to the element or the ruler panel.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.swing.ColorButton;
import sellerio.common.swing.JTextFieldLimit;
import sellerio.common.util.internal.Java2DUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.BorderSide;
import sellerio.reportdesigner.ReportElements.ReportElement;

@SuppressWarnings("serial")
public class SetRoundCornersPanel extends JPanel implements ActionListener, ItemListener, FocusListener {

    /**
     * Parse failures are logged at FINEST and preview drawing failures at FINE, so bad input stays
     * silent at default log levels.
     */
    private static final Logger LOGGER = Logger.getLogger(SetRoundCornersPanel.class.getName());
    private ReportMain reportMain;
    /**
     * Null means the panel edits the group format; this choice picks the branch in
     * getBackgroundColor and saveChanges.
     */
    private ReportElement elt;
    private Color borderColor;
    private JTextField roundCornerRadiusField;
    private ColorButton colorButton;
    private boolean isTransparent;
    private boolean showApplyButton;
    private JButton applyButton;
    /**
     * Cached radius, refreshed only by getRoundCornerRadius, which keeps it in the range
     * 0..MAX_RADIUS.
     */
    private int roundCornerRadius;
    /**
     * Corner flags in clockwise order: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left. The
     * array comes from the element or ruler panel, is overwritten in place by getRoundCornersArray
     * and is handed back as-is by saveChanges.
     */
    private boolean roundCornersArray[];
    private RoundRectanglePreviewPanel roundRectanglePreviewPanel;
    private JCheckBox topLeftCorner;
    private JCheckBox topRightCorner;
    private JCheckBox bottomLeftCorner;
    private JCheckBox bottomRightCorner;
    /**
     * Cached per-side thicknesses, read from the text fields by the get*Border methods and written
     * to them by the set*Border methods.
     */
    private int topBorder;
    private int rightBorder;
    private int bottomBorder;
    private int leftBorder;
    /**
     * Common thickness copied to all four sides whenever sides are not set individually.
     */
    private int borderThickness;
    private JTextField topBorderTextField;
    private JTextField rightBorderTextField;
    private JTextField bottomBorderTextField;
    private JTextField leftBorderTextField;
    private JTextField borderThicknessTextField;
    private JCheckBox setThicknessIndividuallyCheckBox;
    /**
     * Upper clamp applied in getRoundCornerRadius.
     */
    private static final int MAX_RADIUS = 99;
    /**
     * Passed to JTextFieldLimit and used as the column count for the numeric fields.
     */
    private static final int MAX_NUMBER_COUNT = 2;
    private static final String PX = " " + LanguageEncoder.getText("px");

    /**
     * The radius and corner array must be loaded before init, because init reads them. The
     * set*Border calls must come after init, because they write into text fields that init
     * creates.
     */
    public SetRoundCornersPanel(ReportMain reportMain) {
        this.reportMain = reportMain;
        elt = null;
        borderColor = reportMain.designPanel.rulerPanel.groupFormatInitBorderColor();
        roundCornerRadius = reportMain.designPanel.rulerPanel.groupFormatInitRoundCornerRadius();
        roundCornersArray = reportMain.designPanel.rulerPanel.groupFormatInitRoundCornersArray();
        init();
        setTopBorder(reportMain.designPanel.rulerPanel.groupFormatInitBorderThickness(BorderSide.TOP));
        setRightBorder(reportMain.designPanel.rulerPanel.groupFormatInitBorderThickness(BorderSide.RIGHT));
        setBottomBorder(reportMain.designPanel.rulerPanel.groupFormatInitBorderThickness(BorderSide.BOTTOM));
        setLeftBorder(reportMain.designPanel.rulerPanel.groupFormatInitBorderThickness(BorderSide.LEFT));
        // Worked example: sides 2,2,2,2 give false, so the common field shows 2 and the side
        // fields are disabled; sides 1,2,1,2 give true.
        boolean setThicknessIndividually = isSetThicknessIndividually();
        setThicknessIndividuallyCheckBox.setSelected(setThicknessIndividually);
        if (!setThicknessIndividually) {
            setBorderThickness(topBorder);
        }
        // When false, this re-reads the common field and copies it to all four sides, which
        // changes nothing here because the common field was just set to topBorder.
        setThicknessIndividually(setThicknessIndividually);
    }

    /**
     * Takes radius, corners and color from the element before init, then loads its four side
     * thicknesses.
     */
    public SetRoundCornersPanel(ReportElement elt, ReportMain reportMain) {
        this.elt = elt;
        this.reportMain = reportMain;
        borderColor = elt.getBorderColor();
        roundCornerRadius = elt.getRoundCornerRadius();
        roundCornersArray = elt.getRoundCornersArray();
        init();
        setBorders(elt);
    }

    /**
     * Selecting the checkbox fires itemStateChanged only when its state actually changes. The
     * explicit setThicknessIndividually call covers the case where the selection is unchanged and
     * no event fires.
     */
    private void setBorders(ReportElement elt) {
        setTopBorder(elt.getTopBorder());
        setRightBorder(elt.getRightBorder());
        setBottomBorder(elt.getBottomBorder());
        setLeftBorder(elt.getLeftBorder());
        if (!isSetThicknessIndividually()) {
            setBorderThickness(topBorder);
        }
        setThicknessIndividuallyCheckBox.setSelected(isSetThicknessIndividually());
        setThicknessIndividually(isSetThicknessIndividually());
    }

    /**
     * Lays out a 3x3 grid with corner checkboxes at the corners, side thickness fields on the
     * edges and the preview in the middle, plus a top strip for radius, common thickness and
     * color. roundCornersArray must hold at least four entries.
     */
    private void init() {
        this.setLayout(new BorderLayout());
        this.setBorder(new TitledBorder(LanguageEncoder.getText("Border / Round Corners")));

        JPanel roundCornersInnerPanel = new JPanel();
        roundCornersInnerPanel.setLayout(new GridBagLayout());
        // Checkbox order matches the array indices, with bottom-right at 2 and bottom-left at 3.
        topLeftCorner = new JCheckBox("", roundCornersArray[0]);
        topLeftCorner.addItemListener(this);
        topRightCorner = new JCheckBox("", roundCornersArray[1]);
        topRightCorner.addItemListener(this);
        bottomRightCorner = new JCheckBox("", roundCornersArray[2]);
        bottomRightCorner.addItemListener(this);
        bottomLeftCorner = new JCheckBox("", roundCornersArray[3]);
        bottomLeftCorner.addItemListener(this);

        topBorderTextField = new JFormattedTextField(NumberFormat.getIntegerInstance());
        topBorderTextField.setDocument(new JTextFieldLimit(MAX_NUMBER_COUNT));
        topBorderTextField.setColumns(2);
        topBorderTextField.addActionListener(this);
        topBorderTextField.addFocusListener(this);
        rightBorderTextField = new JFormattedTextField(NumberFormat.getIntegerInstance());
        rightBorderTextField.setDocument(new JTextFieldLimit(MAX_NUMBER_COUNT));
        rightBorderTextField.setColumns(MAX_NUMBER_COUNT);
        rightBorderTextField.addActionListener(this);
        rightBorderTextField.addFocusListener(this);
        bottomBorderTextField = new JFormattedTextField(NumberFormat.getIntegerInstance());
        bottomBorderTextField.setDocument(new JTextFieldLimit(MAX_NUMBER_COUNT));
        bottomBorderTextField.setColumns(MAX_NUMBER_COUNT);
        bottomBorderTextField.addActionListener(this);
        bottomBorderTextField.addFocusListener(this);
        leftBorderTextField = new JFormattedTextField(NumberFormat.getIntegerInstance());
        leftBorderTextField.setDocument(new JTextFieldLimit(MAX_NUMBER_COUNT));
        leftBorderTextField.setColumns(MAX_NUMBER_COUNT);
        leftBorderTextField.addActionListener(this);
        leftBorderTextField.addFocusListener(this);

        // Each side field is wrapped with its own px label. A fresh JLabel is made every time
        // because a Swing component can have only one parent.
        JLabel pxLabel = new JLabel(PX);
        JPanel pxPanel = new JPanel(new BorderLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        roundCornersInnerPanel.add(topLeftCorner, c);
        c.gridx = 1;
        pxPanel.add(topBorderTextField, BorderLayout.CENTER);
        pxPanel.add(pxLabel, BorderLayout.EAST);
        roundCornersInnerPanel.add(pxPanel, c);
        c.gridx = 2;
        roundCornersInnerPanel.add(topRightCorner, c);
        // Second row: left field, preview, right field.
        c.gridy++;
        c.gridx = 0;
        pxPanel = new JPanel(new BorderLayout());
        pxPanel.add(leftBorderTextField, BorderLayout.CENTER);
        pxLabel = new JLabel(PX);
        pxPanel.add(pxLabel, BorderLayout.EAST);
        roundCornersInnerPanel.add(pxPanel, c);
        c.gridx = 1;
        c.fill = GridBagConstraints.NONE;
        roundRectanglePreviewPanel = new RoundRectanglePreviewPanel();
        // The preview paints using its preferred size rather than its actual size, so this 305x105
        // box is the drawing area.
        Dimension panelSize = new Dimension(305, 105);
        roundRectanglePreviewPanel.setMinimumSize(panelSize);
        roundRectanglePreviewPanel.setPreferredSize(panelSize);

        roundCornersInnerPanel.add(roundRectanglePreviewPanel, c);
        c.gridx = 2;
        pxPanel = new JPanel(new BorderLayout());
        pxPanel.add(rightBorderTextField, BorderLayout.CENTER);
        pxLabel = new JLabel(PX);
        pxPanel.add(pxLabel, BorderLayout.EAST);
        roundCornersInnerPanel.add(pxPanel, c);
        c.gridy++;
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        roundCornersInnerPanel.add(bottomLeftCorner, c);
        c.gridx = 1;
        pxPanel = new JPanel(new BorderLayout());
        pxPanel.add(bottomBorderTextField, BorderLayout.CENTER);
        pxLabel = new JLabel(PX);
        pxPanel.add(pxLabel, BorderLayout.EAST);
        roundCornersInnerPanel.add(pxPanel, c);
        c.gridx = 2;
        roundCornersInnerPanel.add(bottomRightCorner, c);

        JPanel borderColorRadiusPanel = new JPanel();
        borderColorRadiusPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        roundCornerRadiusField = new JFormattedTextField(NumberFormat.getIntegerInstance());
        roundCornerRadiusField.setDocument(new JTextFieldLimit(MAX_NUMBER_COUNT));
        roundCornerRadiusField.setColumns(MAX_NUMBER_COUNT);
        roundCornerRadiusField.setText(roundCornerRadius + "");
        roundCornerRadiusField.addActionListener(this);
        roundCornerRadiusField.addFocusListener(this);

        borderColorRadiusPanel.add(new JLabel(LanguageEncoder.getText("Radius")));
        borderColorRadiusPanel.add(roundCornerRadiusField);
        borderColorRadiusPanel.add(new JLabel("px "));

        // Thickness components
        JPanel borderThicknessPanel = new JPanel();
        borderThicknessPanel.add(new JLabel(LanguageEncoder.getText("Thickness")));
        borderThicknessTextField = new JFormattedTextField(NumberFormat.getIntegerInstance());
        borderThicknessTextField.setDocument(new JTextFieldLimit(MAX_NUMBER_COUNT));
        borderThicknessTextField.setColumns(MAX_NUMBER_COUNT);
        borderThicknessTextField.addActionListener(this);
        borderThicknessTextField.addFocusListener(this);
        borderThicknessPanel.add(borderThicknessTextField);
        borderThicknessPanel.add(new JLabel("px "));
        // All side thicknesses are still 0 here, so the box starts unchecked; the constructors
        // correct it once the real values are loaded.
        setThicknessIndividuallyCheckBox = new JCheckBox(LanguageEncoder.getText("Set Thickness Individually"),
                isSetThicknessIndividually());
        setThicknessIndividuallyCheckBox.addItemListener(this);
        borderThicknessPanel.add(setThicknessIndividuallyCheckBox);
        borderColorRadiusPanel.add(borderThicknessPanel);

        // Border color
        JPanel borderColorPanel = new JPanel();
        borderColorPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        borderColorPanel.add(new JLabel(LanguageEncoder.getText("Color :")));
        borderColorPanel.add(colorButton = new ColorButton(LanguageEncoder.getText("Click")));
        // Null falls back to black before the button is colored.
        borderColor = (borderColor == null) ? new Color(0, 0, 0) : borderColor;
        colorButton.setEnabled(!isTransparent);
        colorButton.addActionListener(this);
        borderColorRadiusPanel.add(borderColorPanel);
        setColor(borderColor);

        // borderColorPanel was already added to borderColorRadiusPanel; adding it here moves it,
        // because Swing removes a component from its previous parent.
        JPanel thicknessBorderPanel = new JPanel(new BorderLayout());
        thicknessBorderPanel.add(BorderLayout.NORTH, borderColorRadiusPanel);
        thicknessBorderPanel.add(BorderLayout.CENTER, borderColorPanel);

        // The Apply button is built only when showApplyButton is true; its clicks go through
        // actionPerformed like any other source.
        if (showApplyButton) {
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
            applyButton = new JButton(LanguageEncoder.getText("Apply"));
            applyButton.addActionListener(this);
            buttonPanel.add(applyButton);
            this.add(BorderLayout.SOUTH, buttonPanel);
        }
        this.add(BorderLayout.NORTH, thicknessBorderPanel);
        this.add(BorderLayout.CENTER, roundCornersInnerPanel);
    }

    /**
     * For the color button, a null result from ColorDialog leaves both the stored color and the
     * button unchanged, because setColor ignores null. Every source then goes through
     * refreshSpecificBorder and a repaint.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == colorButton) {
            final Color initColor = (borderColor == null) ? Color.lightGray : borderColor;
            final Color color = ColorDialog.showDialog(reportMain, LanguageEncoder.getText("Set Border Color..."),
                    initColor);
            if (color != null) {
                borderColor = color;
                reportMain.addRecentColor(color);
            }
            setColor(color);
        }
        // Sources that are not a side or common thickness field, such as the color button or
        // radius field, end up in its final branch, which only re-parses the left field.
        refreshSpecificBorder(e.getSource());
        refreshPreviewPanel();
    }

    /**
     * Corner toggles only repaint, because the preview reads the checkboxes directly through
     * getRoundCornersArray while painting. ItemEvents fire on both select and deselect.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        Object eventSrc = e.getSource();
        if (eventSrc == topLeftCorner || eventSrc == topRightCorner || eventSrc == bottomLeftCorner
                || eventSrc == bottomRightCorner) {
            refreshPreviewPanel();
        } else if (eventSrc == setThicknessIndividuallyCheckBox) {
            setThicknessIndividually(setThicknessIndividuallyCheckBox.isSelected());
            refreshPreviewPanel();
        }
    }

    /**
     * Enables either the four side fields or the common field, never both. On unchecking, the
     * common field is parsed and copied to every side in both text and cache; for example, a
     * common value of "3" makes all four sides 3.
     */
    private void setThicknessIndividually(boolean isChecked) {
        topBorderTextField.setEnabled(isChecked);
        rightBorderTextField.setEnabled(isChecked);
        bottomBorderTextField.setEnabled(isChecked);
        leftBorderTextField.setEnabled(isChecked);
        if (!isChecked) {
            getBorderThickness();
            topBorderTextField.setText(Integer.toString(borderThickness));
            topBorder = borderThickness;
            leftBorderTextField.setText(Integer.toString(borderThickness));
            leftBorder = borderThickness;
            bottomBorderTextField.setText(Integer.toString(borderThickness));
            bottomBorder = borderThickness;
            rightBorderTextField.setText(Integer.toString(borderThickness));
            rightBorder = borderThickness;
        }
        borderThicknessTextField.setEnabled(!isChecked);
    }

    /**
     * Re-parsing the radius also normalizes the field text, for example "-7" becomes 7 and "ab"
     * becomes 0. repaint then triggers the preview's paintComponent.
     */
    public void refreshPreviewPanel() {
        roundCornerRadiusField.setText(Integer.toString(getRoundCornerRadius()));
        this.repaint();
    }

    /**
     * Copies the checkbox states into the shared array in place and returns that same array
     * object.
     */
    private boolean[] getRoundCornersArray() {
        roundCornersArray[0] = topLeftCorner.isSelected();
        roundCornersArray[1] = topRightCorner.isSelected();
        roundCornersArray[2] = bottomRightCorner.isSelected();
        roundCornersArray[3] = bottomLeftCorner.isSelected();
        return roundCornersArray;
    }

    /**
     * Takes the absolute value and clamps to 99; for example 120 becomes 99. Empty or non-numeric
     * text yields 0 but leaves the field text as typed.
     */
    private int getRoundCornerRadius() {
        try {
            roundCornerRadius = Math.abs(Integer.parseInt(roundCornerRadiusField.getText()));
            if (roundCornerRadius > MAX_RADIUS) {
                roundCornerRadius = MAX_RADIUS;
            }
        } catch (NumberFormatException e) {
            LOGGER.log(Level.FINEST, "Round corner radius: Invalid number", e);
            roundCornerRadius = 0;
        }
        return roundCornerRadius;
    }

    private Color getBackgroundColor() {
        return (elt != null) ? elt.getBgColor() : reportMain.designPanel.rulerPanel.groupFormatInitBackgroundColor();
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    /**
     * Intentionally empty; only losing focus commits a value.
     */
    @Override
    public void focusGained(FocusEvent arg0) {
    }

    /**
     * Commits a value typed into a field and left without pressing Enter.
     */
    @Override
    public void focusLost(FocusEvent arg0) {
        refreshSpecificBorder(arg0.getSource());
        refreshPreviewPanel();
    }

    /**
     * The common field pushes its value to all sides. A side field re-parses only itself. Anything
     * else re-parses the left field.
     */
    private void refreshSpecificBorder(Object src) {
        if (src == borderThicknessTextField) {
            setThicknessIndividually(false);
        } else if (src == topBorderTextField) {
            getTopBorder();
        } else if (src == rightBorderTextField) {
            getRightBorder();
        } else if (src == bottomBorderTextField) {
            getBottomBorder();
        } else {
            getLeftBorder();
        }
    }

    /**
     * Radius and corners come from cached fields, which are refreshed only by painting and
     * refreshPreviewPanel. The four side thicknesses are re-parsed from their fields here.
     */
    public void saveChanges() {
        if (elt != null) {
            elt.setRoundCornerRadius(roundCornerRadius);
            elt.setRoundCornersArray(roundCornersArray);
            elt.setBorderThickness(getTopBorder(), getRightBorder(), getBottomBorder(), getLeftBorder());
            elt.setBorderColor(borderColor);
        } else {
            // One call per side, each carrying the same radius and corner array.
            reportMain.designPanel.rulerPanel.groupFormatSetBorderRoundCorners(getTopBorder(), roundCornerRadius,
                    roundCornersArray, false, BorderSide.TOP);
            reportMain.designPanel.rulerPanel.groupFormatSetBorderRoundCorners(getRightBorder(), roundCornerRadius,
                    roundCornersArray, false, BorderSide.RIGHT);
            reportMain.designPanel.rulerPanel.groupFormatSetBorderRoundCorners(getBottomBorder(), roundCornerRadius,
                    roundCornersArray, false, BorderSide.BOTTOM);
            reportMain.designPanel.rulerPanel.groupFormatSetBorderRoundCorners(getLeftBorder(), roundCornerRadius,
                    roundCornersArray, false, BorderSide.LEFT);
            reportMain.designPanel.rulerPanel.groupFormatSetBorderColor(borderColor);
        }
    }

    /**
     * Empty or non-numeric text gives 0 and rewrites the field to "0". Negative input is made
     * positive, for example "-3" becomes 3.
     */
    private int getTopBorder() {
        try {
            topBorder = Math.abs(Integer.parseInt(topBorderTextField.getText()));
        } catch (NumberFormatException e) {
            LOGGER.log(Level.FINEST, "Top Border Thickness: Invalid number, using 0", e);
            setTopBorder(0);
        }
        return topBorder;
    }

    /**
     * Keeps the cache and the field text in step; this needs the field created by init.
     */
    private void setTopBorder(int topBorder) {
        this.topBorder = topBorder;
        topBorderTextField.setText(Integer.toString(topBorder));
    }

    private int getRightBorder() {
        try {
            rightBorder = Math.abs(Integer.parseInt(rightBorderTextField.getText()));
        } catch (NumberFormatException e) {
            LOGGER.log(Level.FINEST, "Right Border Thickness: Invalid number, using 0", e);
            setRightBorder(0);
        }
        return rightBorder;
    }

    private void setRightBorder(int rightBorder) {
        this.rightBorder = rightBorder;
        rightBorderTextField.setText(Integer.toString(rightBorder));
    }

    private int getBottomBorder() {
        try {
            bottomBorder = Math.abs(Integer.parseInt(bottomBorderTextField.getText()));
        } catch (NumberFormatException e) {
            LOGGER.log(Level.FINEST, "Bottom Border Thickness: Invalid number, using 0", e);
            setBottomBorder(0);
        }
        return bottomBorder;
    }

    private void setBottomBorder(int bottomBorder) {
        this.bottomBorder = bottomBorder;
        bottomBorderTextField.setText(Integer.toString(bottomBorder));
    }

    private int getLeftBorder() {
        try {
            leftBorder = Math.abs(Integer.parseInt(leftBorderTextField.getText()));
        } catch (NumberFormatException e) {
            LOGGER.log(Level.FINEST, "Left Border Thickness: Invalid number, using 0", e);
            setLeftBorder(0);
        }
        return leftBorder;
    }

    private void setLeftBorder(int leftBorder) {
        this.leftBorder = leftBorder;
        leftBorderTextField.setText(Integer.toString(leftBorder));
    }

    /**
     * Uses the same parse-and-fallback rule as the side getters, but for the common thickness
     * field.
     */
    private int getBorderThickness() {
        try {
            borderThickness = Math.abs(Integer.parseInt(borderThicknessTextField.getText()));
        } catch (NumberFormatException e) {
            LOGGER.log(Level.FINEST, "Border Thickness: Invalid number, using 0", e);
            setBorderThickness(0);
        }
        return borderThickness;
    }

    private void setBorderThickness(int borderThickness) {
        this.borderThickness = borderThickness;
        borderThicknessTextField.setText(Integer.toString(borderThickness));
    }

    /**
     * True as soon as any side differs; for example 1,1,1,2 gives true and 4,4,4,4 gives false.
     */
    private boolean isSetThicknessIndividually() {
        return !((topBorder == leftBorder) && (leftBorder == bottomBorder) && (bottomBorder == rightBorder));
    }

    /**
     * Null is ignored, so the button keeps its previous color.
     */
    private void setColor(Color color) {
        if (color == null) {
            return;
        }
        colorButton.setColor(color);
    }

    /**
     * Returns null while isTransparent is set, otherwise the last chosen color.
     */
    public Color getBorderColor() {
        return isTransparent ? null : borderColor;
    }

    /**
     * Inner class that paints straight from the outer panel's fields, so every repaint shows the
     * current inputs.
     */
    class RoundRectanglePreviewPanel extends JPanel {

        @Override
        public void paintComponent(Graphics g) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Dimension dim = this.getPreferredSize();
            // Shape is inset by half the left/top thickness and shrunk by the full right/bottom
            // thickness plus 1. For example, left 4, top 2, right 4, bottom 2 in 305x105 give x=2,
            // y=1, w=300, h=102.
            int x = 0 + leftBorder / 2;
            int y = 0 + topBorder / 2;

            float w = (float) dim.getWidth() - rightBorder - 1;
            float h = (float) dim.getHeight() - bottomBorder - 1;
            // Painting re-parses the radius and re-reads the corner checkboxes, which updates
            // roundCornerRadius and roundCornersArray as a side effect.
            int r = getRoundCornerRadius();
            // Any exception from the drawing helper is logged and swallowed, so a failed draw does
            // not break the paint pass.
            try {
                Java2DUtil.drawCellWithRoundCornersBySegments(g2d, Math.round(x), Math.round(y), r,
                        getRoundCornersArray(), w, h, borderColor, getBackgroundColor(), 1, true, true, true,
                        new float[] { topBorder, rightBorder, bottomBorder, leftBorder });
            } catch (Exception e) {
                LOGGER.log(Level.FINE, "Failed to draw cell with round corners", e);
            }
        }
    }
}
