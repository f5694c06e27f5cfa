/*
 * Modal dialog that edits a chart image's export settings. The constructor copies the current
 * values from a ReportImage into fields, init builds controls seeded from those fields, and only
 * pressing OK copies the control states back. Cancel closes the dialog and leaves the fields as
 * loaded, so the caller can read the package getters after the dialog closes either way. Image
 * formats travel as integer codes, which getImageMap and getPdfImageMap translate from the radio
 * buttons. The animation checkbox switches the frame spin boxes on and off through
 * itemStateChanged.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import sellerio.common.swing.SpinBox;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportImage;

public class ImageOptionDialog extends JDialog implements ActionListener, ItemListener {

    // GUI components
    private JButton ok, cancel;
    private JCheckBox transparentGIF, generateMapFile, animatedBut;
    private JSlider jpegSlider, pngSlider;
    private JRadioButton isGIF, isPNG, isJPEG, isFLASH;
    private JRadioButton exportPNG, exportSVG;
    /**
     * Frame count and frame rate inputs, enabled only while the animation checkbox is selected.
     */
    SpinBox noOfFrame, frameRate;
    boolean isGIFTransparent;

    boolean isExportMapFile = false;
    int flashFrameCount = 12;
    float flashFrameRate = 20.0f;
    /**
     * Defaults used when no chart is passed; jpegQuality also seeds the 0 to 100 slider.
     */
    int jpegQuality = 99, pngCompression = 0;
    // image type codes: 1 = GIF, 7 = JPEG, 10 = PNG, 14 = SVG, 15 = FLASH
    int imageType = 7, pdfImageType = 10;
    /**
     * Lookup table for getPNGMap, which returns the index where a value sits: 3 gives 0, 0 gives
     * 1, 2 gives 2.
     */
    int[] pngMap = {3, 0, 2};

    public ImageOptionDialog(ReportMain parent, ReportImage chart) {
        super(parent, LanguageEncoder.getText("Chart Export Format"), true);
        // A null chart keeps the field defaults above, so JPEG (7) is chosen for HTML and PNG (10)
        // for PDF.
        if (chart != null) {
            jpegQuality = chart.getJPEGQuality();
            pngCompression = chart.getPNGCompression();
            isGIFTransparent = chart.isGIFTransparent();
            flashFrameCount = chart.getFlashFrameCount();
            flashFrameRate = chart.getFlashFrameRate();
            imageType = chart.getImageType();
            pdfImageType = chart.getPdfImageType();
            // Only a ReportChartObject carries the map-file flag; other images keep false.
            if (chart instanceof ReportChartObject) {
                isExportMapFile = ((ReportChartObject) chart).isExportMapFile();
            }
        }
        // init must run first, because pack in setPosition sizes the window from the components
        // that init adds.
        init();
        setPosition();
    }

    private void setPosition() {

        pack();
        setLocationRelativeTo(getParent());
    }

    private void init() {
        JPanel imgPanel, pdfImagePanel, mapPanel, jpegPanel, gifPanel, buttonPanel, mainPanel, flashPanel, animatePanel;

        imgPanel = new JPanel();
        imgPanel.setBorder(new TitledBorder(LanguageEncoder.getText("HTML/DHTML Image Type")));
        imgPanel.setLayout(new BorderLayout());
        // A button starts selected only when imageType equals its code. An unknown code leaves
        // none selected, and getImageMap then reports 7.
        isJPEG = new JRadioButton("JPEG", imageType == 7);
        isGIF = new JRadioButton("GIF", imageType == 1);
        isPNG = new JRadioButton("PNG", imageType == 10);
        isFLASH = new JRadioButton("FLASH", imageType == 15);
        ButtonGroup b = new ButtonGroup();
        b.add(isJPEG);
        b.add(isGIF);
        b.add(isPNG);
        b.add(isFLASH);
        imgPanel.setLayout(new GridLayout(1, 3, 5, 5));
        imgPanel.add(isJPEG);
        imgPanel.add(isGIF);
        imgPanel.add(isPNG);
        imgPanel.add(isFLASH);
        //pdf images option
        pdfImagePanel = new JPanel();
        pdfImagePanel.setBorder(new TitledBorder(LanguageEncoder.getText("PDF Image Type")));
        pdfImagePanel.setLayout(new BorderLayout());

        // An unknown pdfImageType leaves both buttons unselected, and getPdfImageMap then reports
        // 14.
        exportPNG = new JRadioButton("PNG", pdfImageType == 10);
        exportSVG = new JRadioButton("SVG", pdfImageType == 14);
        ButtonGroup g = new ButtonGroup();
        g.add(exportPNG);
        g.add(exportSVG);
        pdfImagePanel.setLayout(new GridLayout(1, 2, 5, 5));
        pdfImagePanel.add(exportPNG);
        pdfImagePanel.add(exportSVG);

        //pdf images options end
        mapPanel = new JPanel();
        mapPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Image Map")));
        mapPanel.setLayout(new BorderLayout());
        generateMapFile = new JCheckBox(LanguageEncoder.getText("Generate Map File"), isExportMapFile);
        mapPanel.add("Center", generateMapFile);

        jpegPanel = new JPanel();
        jpegPanel.setBorder(new TitledBorder(LanguageEncoder.getText("JPEG Quality")));
        jpegPanel.setLayout(new BorderLayout());
        // Horizontal slider (orientation 0) from 0 to 100, starting at the stored quality.
        jpegSlider = new JSlider(0, 0, 100, jpegQuality);
        jpegSlider.setMajorTickSpacing(25);
        jpegSlider.setMinorTickSpacing(5);
        jpegSlider.setPaintTicks(true);
        jpegSlider.setPaintLabels(true);
        jpegSlider.setValue(jpegQuality);
        jpegPanel.add("Center", jpegSlider);

        gifPanel = new JPanel();
        gifPanel.setBorder(new TitledBorder(LanguageEncoder.getText("GIF/PNG Transparency")));
        gifPanel.setLayout(new BorderLayout());

        transparentGIF = new JCheckBox(LanguageEncoder.getText("Set Background Transparent"), isGIFTransparent);
        gifPanel.add("Center", transparentGIF);


        flashPanel = new JPanel();
        flashPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Flash Option")));
        flashPanel.setLayout(new BorderLayout());

        animatePanel = new JPanel();
        animatePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        // Animation starts checked only when the stored frame count is above 1. When the box is
        // unchecked, getFlashFrameCount reports 1.
        animatePanel.add(animatedBut = new JCheckBox(LanguageEncoder.getText("Enable Animation"), flashFrameCount > 1 ? true : false));

        animatedBut.addItemListener(this);
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayout(2, 2, 5, 5));

        mainPanel.add(new JLabel(LanguageEncoder.getText("Frame Count")));
        mainPanel.add(noOfFrame = new SpinBox(2, 50));

        // A stored count of 1 means no animation, so the spinner shows 12 instead of 1.
        if (flashFrameCount != 1) {
            noOfFrame.setValue(flashFrameCount);
        } else {
            noOfFrame.setValue(12);
        }

        mainPanel.add(new JLabel(LanguageEncoder.getText("Frame Rate")));

        mainPanel.add(frameRate = new SpinBox(1, 99));

        // The cast drops the fraction, so a stored rate of 20.5 shows as 20.
        frameRate.setValue((int) flashFrameRate);
        flashPanel.add("North", animatePanel);
        flashPanel.add("Center", mainPanel);

        buttonPanel = new JPanel();
        buttonPanel.setBorder(
                new EmptyBorder(20, 0, 20, 0));
        buttonPanel.setLayout(
                new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        ok = new JButton(LanguageEncoder.getText("OK"));
        cancel = new JButton(LanguageEncoder.getText("Cancel"));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(ok);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(cancel);
        buttonPanel.add(Box.createHorizontalGlue());
        ok.addActionListener(this);
        cancel.addActionListener(this);

        JPanel optionPanel = new JPanel();
        optionPanel.setLayout(new GridLayout(2, 2, 0, 0));
        optionPanel.add(jpegPanel);
        optionPanel.add(gifPanel);
        optionPanel.add(flashPanel);


        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        contentPane.add(imgPanel);
        contentPane.add(optionPanel);
        contentPane.add(mapPanel);
        contentPane.add(buttonPanel);

        // Called with null to match the spin boxes' enabled state to the initial checkbox value;
        // the event argument is never read.
        itemStateChanged(null);
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Only animatedBut registers this listener, so every call reflects that checkbox.
        noOfFrame.setEnabled(animatedBut.isSelected());
        frameRate.setEnabled(animatedBut.isSelected());
    }

    int getImageType() {
        return imageType;
    }

    int getPdfImageType() {
        return pdfImageType;
    }

    int getJPEGQuality() {
        return jpegQuality;
    }

    int getPNGCompression() {
        // Returns 0 whatever pngCompression holds.
        return 0;
    }

    boolean isGIFTransparent() {
        return isGIFTransparent;
    }

    boolean isExportMapFile() {
        return isExportMapFile;
    }

    int getFlashFrameCount() {
        // With animation off this reports 1, even though OK stored the spinner value in
        // flashFrameCount.
        return animatedBut.isSelected() ? flashFrameCount : 1;
    }

    float getFlashFrameRate() {
        return flashFrameRate;
    }

    /**
     * Scans pngMap and returns the matching index, so 2 gives 2 and 3 gives 0; a value not in the
     * table gives 1.
     */
    public int getPNGMap(int pngComp) {
        for (int i = 0; i < pngMap.length; i++) {
            if (pngMap[i] == pngComp) {
                return i;
            }
        }
        return 1;
    }

    /**
     * Checks GIF, PNG and FLASH in turn; JPEG or no selection falls through to 7.
     */
    public int getImageMap() {

        if (isGIF.isSelected()) {
            return 1;
        } else if (isPNG.isSelected()) {
            return 10;
        } else if (isFLASH.isSelected()) {
            return 15;
        } else {
            return 7;
        }
    }

    public int getPdfImageMap() {
        // PNG gives 10; anything else, including no selection, gives 14.
        if (exportPNG.isSelected()) {
            return 10;
        } else {
            return 14;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Both buttons share this listener, so the event source picks the branch; other sources do
        // nothing.
        Object target = e.getSource();

        if (target == cancel) {
            setVisible(false);
            dispose();
        } else if (target == ok) {
            // Copies every control into the fields the getters read; until this runs, the getters
            // return the values loaded in the constructor.
            isExportMapFile = generateMapFile.isSelected();
            imageType = getImageMap();
            pdfImageType = getPdfImageMap();
            isGIFTransparent = transparentGIF.isSelected();
            jpegQuality = jpegSlider.getValue();
            flashFrameCount = noOfFrame.getValue();
            // The spinner's int widens to float, so 25 becomes 25.0.
            flashFrameRate = frameRate.getValue();
            pngCompression = 0;

            setVisible(false);
            dispose();
        }
    }
}
