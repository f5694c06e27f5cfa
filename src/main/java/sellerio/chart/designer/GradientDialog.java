/*
 * Edits a chart gradient through a modal options dialog: the start and end points, a shade or a
 * destination colour, cyclic repetition and, optionally, a 3D shading effect. The constructor
 * builds the controls, then setDialogValues copies the current settings from the IGradientDialog
 * into them. Point fractions become whole percentages, and the sign of the shade picks Brighter or
 * Darker. Item events keep each control enabled only while its option applies, and ticking 3D
 * shading disables every gradient control. OK only hides the dialog, setValues hands it back to
 * the IGradientDialog, and Cancel asks the interface to reset before disposing.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.io.Serializable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.ColorButton;
import sellerio.common.swing.JSwatchChooserPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.swing.SpinBox;
import sellerio.common.swing.color.DefaultHSBChooserPanel;
import sellerio.common.util.internal.LanguageEncoder;

public class GradientDialog extends QbDialog
{

    /**
     * Owner window for the colour chooser and the source of its recent-colour swatches.
     */
    private ChartMain enclosed;
    private JButton okButton,cancelButton;
    ColorButton colorButton;
    /**
     * The point spin boxes show 0–100 percent of the interface's fractional coordinates, while
     * shadeValue holds the shade magnitude from 1 to 10.
     */
    SpinBox startX,startY,endX,endY,shadeValue;
    JRadioButton shading,desColor;
    JComboBox shadeDirection;
    JCheckBox checkCyclic, enable3DShading;
    IGradientDialog interfaceDialog;
    /**
     * Decides only whether the 3D panel is placed in the layout; the enable3DShading checkbox is
     * created and loaded either way.
     */
    boolean enable3DShadingOption = false;

    public GradientDialog(ChartMain enclosed, IGradientDialog interfaceDialog, String title)
    {
        this(enclosed, interfaceDialog, title, false);
    }
    /**
     * The fields must be assigned before init runs, because init ends with setDialogValues, which
     * reads interfaceDialog.
     */
    public GradientDialog(ChartMain enclosed, IGradientDialog interfaceDialog, String title, boolean enable3DShadingOption)
    {
        super(enclosed,title,true);
        this.enclosed = enclosed;
        this.interfaceDialog = interfaceDialog;
        this.enable3DShadingOption = enable3DShadingOption;
        init();
    }


    private void init()
    {
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());
        setBackground(Color.lightGray);
        JPanel buttonPanel = new JPanel();
        okButton = new JButton(LanguageEncoder.getText("OK"));
        okButton.addActionListener(this);
        cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
        cancelButton.addActionListener(this);

        // The empty label fills the first of three equal cells, so OK and Cancel sit in the right
        // two thirds.
        buttonPanel.setLayout(new GridLayout(1,3,5,5));
        buttonPanel.add(new JLabel(""));
        buttonPanel.add( okButton );
        buttonPanel.add( cancelButton );


        JPanel pointsPanel = new BorderPanel("Points");
        // Two rows of three cells: a caption, then an X panel and a Y panel, for the start point
        // and then the end point.
        pointsPanel.setLayout(new GridLayout(2,3,5,5));
        pointsPanel.add(new JLabel(LanguageEncoder.getText("Start Point")));
        JPanel startXPanel = new JPanel();
        startXPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        startXPanel.add(new JLabel("X"));
        startXPanel.add(startX = new SpinBox(0,100));
        startXPanel.add(new JLabel("%"));
        pointsPanel.add(startXPanel);
        JPanel startYPanel = new JPanel();
        startYPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        startYPanel.add(new JLabel("Y"));
        startYPanel.add(startY = new SpinBox(0,100));
        startYPanel.add(new JLabel("%"));
        pointsPanel.add(startYPanel);
        pointsPanel.add(new JLabel(LanguageEncoder.getText("End Point")));
        JPanel endXPanel = new JPanel();
        endXPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        endXPanel.add(new JLabel("X"));
        endXPanel.add(endX = new SpinBox(0,100));
        endXPanel.add(new JLabel("%"));
        pointsPanel.add(endXPanel);
        JPanel endYPanel = new JPanel();
        endYPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        endYPanel.add(new JLabel("Y"));
        endYPanel.add(endY = new SpinBox(0,100));
        endYPanel.add(new JLabel("%"));
        pointsPanel.add(endYPanel);

        JPanel colorPanel = new BorderPanel("Color");
        colorPanel.setLayout(new GridLayout(3,1,0,0));
        shading = new JRadioButton(LanguageEncoder.getText("Shading"));
        desColor = new JRadioButton(LanguageEncoder.getText("Color"));
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(shading);
        buttonGroup.add(desColor);
        JPanel shadePanel = new JPanel();
        shadePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        shadePanel.add(shading);
        // The magnitude only; its sign is carried by the Brighter/Darker combo below.
        shadePanel.add(shadeValue = new SpinBox(1,10));
        shadePanel.add(shadeDirection = new JComboBox());
        shadeDirection.addItem(LanguageEncoder.getText("Brighter"));
        shadeDirection.addItem(LanguageEncoder.getText("Darker"));
        JPanel desColorPanel = new JPanel();
        desColorPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        desColorPanel.add(desColor);
        desColorPanel.add(colorButton=new ColorButton(LanguageEncoder.getText("Change...")));
        colorButton.addActionListener(this);
        shading.addItemListener(this);
        desColor.addItemListener(this);
        colorPanel.add(shadePanel);
        colorPanel.add(desColorPanel);
        JPanel cyclicPanel = new JPanel();
        cyclicPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        cyclicPanel.add(checkCyclic = new JCheckBox(LanguageEncoder.getText("Cyclic")));
        colorPanel.add(cyclicPanel);

        JPanel enable3DPanel = new BorderPanel("3D Shading");
        enable3DPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        enable3DShading = new JCheckBox(LanguageEncoder.getText("Use 3D Shading Effect for 2D bar/ column"));
        enable3DShading.addItemListener(this);
        enable3DPanel.add(enable3DShading);


        BorderPanel gradientPanel = new BorderPanel(LanguageEncoder.getText("Gradient"));
        // Note that this dialog is also being used for 3D shading effect.
        // So please check carefully before changing the title.
        gradientPanel.setLayout(new BorderLayout());
        gradientPanel.add("North", pointsPanel);
        gradientPanel.add("Center", colorPanel);
        // Without the option the checkbox is never shown, but its loaded state still drives
        // enableGradientOptions.
        if (enable3DShadingOption){
            gradientPanel.add("South", enable3DPanel);
        }

        contentPane.add("Center", gradientPanel);
        contentPane.add("South", buttonPanel);
        // Loading runs after every control exists, because it sets and enables all of them; pack
        // then sizes the window.
        setDialogValues();
        pack();
        setSize(getPreferredSize());
    }


    /**
     * Recomputes the enabled states on each radio or checkbox change; only the 3D checkbox can
     * override them all.
     */
    public void itemStateChanged(ItemEvent e)
    {
        Object srcObj = e.getSource();
        shadeValue.setEnabled( shading.isSelected() );
        shadeDirection.setEnabled( shading.isSelected() );
        colorButton.setEnabled( desColor.isSelected() );
        // Only an event from the 3D checkbox toggles the whole gradient group, so clicking a radio
        // button leaves the other controls under the radio rule.
        if (srcObj == enable3DShading){
            enableGradientOptions( !enable3DShading.isSelected() );
        }
    }

    public void setDialogValues()
    {
        // The cast truncates: 0.25 gives 25, but 0.999 gives 99, not 100.
        startX.setValue((int) (interfaceDialog.getGradientStartX()*100.0));
        startY.setValue((int) (interfaceDialog.getGradientStartY()*100.0));
        endX.setValue((int) (interfaceDialog.getGradientEndX()*100.0));
        endY.setValue((int) (interfaceDialog.getGradientEndY()*100.0));
        // A null destination colour means shading mode; any colour selects the Color radio
        // instead.
        if (interfaceDialog.getGradientDesColor() == null)
            shading.setSelected(true);
        else
            desColor.setSelected(true);
        shadeValue.setValue( Math.abs(interfaceDialog.getGradientShade()) );
        // Index 0 is Brighter and index 1 is Darker, so a shade of -3 shows 3 Brighter, 4 shows 4
        // Darker, and 0 counts as Brighter.
        shadeDirection.setSelectedIndex( interfaceDialog.getGradientShade()<= 0 ? 0 : 1 );
        // Light gray fills the colour button when there is no destination colour, so it never
        // starts empty.
        if (interfaceDialog.getGradientDesColor() == null)
            setColor(Color.lightGray);
        else
            setColor(interfaceDialog.getGradientDesColor());
        checkCyclic.setSelected( interfaceDialog.isGradientCyclic() );

        enable3DShading.setSelected( interfaceDialog.is3DShadingEnabled() );

        // updating enabled status
        shadeValue.setEnabled( shading.isSelected() );
        shadeDirection.setEnabled( shading.isSelected() );
        colorButton.setEnabled( desColor.isSelected() );

        // Runs last so that an enabled 3D effect overrides the radio-based states set just above.
        enableGradientOptions( !enable3DShading.isSelected() );
    }

    /**
     * Sets all ten gradient controls to the same state, without regard to which radio button is
     * selected.
     */
    private void enableGradientOptions(boolean enable)
    {
        startX.setEnabled( enable );
        startY.setEnabled( enable );
        endX.setEnabled( enable );
        endY.setEnabled( enable );
        shading.setEnabled( enable );
        desColor.setEnabled( enable );
        shadeValue.setEnabled( enable );
        shadeDirection.setEnabled( enable );
        checkCyclic.setEnabled( enable );
        colorButton.setEnabled( enable );
    }

    /**
     * The dialog passes itself to the interface, which reads whatever control values it needs.
     */
    public void setValues()
    {
        interfaceDialog.setValues(this);
    }


    public void actionPerformed(ActionEvent e)
    {
        // OK hides the dialog without disposing it and without writing any values; setValues does
        // that separately.
        if ( e.getSource() == okButton ){
            setVisible(false);
        }
        else if ( e.getSource() == cancelButton ){
            // Restores the interface's own state before the window is hidden and released.
            interfaceDialog.resetGradientDialog();
            setVisible(false);
            dispose();
        }
        else if ( e.getSource() == colorButton ){
            // Returns null if the chooser closes without OK, and setColor then leaves the button
            // colour unchanged.
            Color currentColor = showDialog(enclosed, LanguageEncoder.getText("Set Color ..."),
                    getButtonColor());
            setColor(currentColor);
            return;
        }
    }

    public void setColor(Color color)
    {
        if (color == null)
            return;
        setButtonColor(color);
    }

    Color getButtonColor()
    {
        return colorButton.getColor();
    }

    private void setButtonColor(Color color)
    {
        colorButton.setColor(color);
    }


    /**
     * Replaces the standard chooser tabs with a swatch panel of the chart's recent colours, an HSB
     * panel and the default chooser's third panel.
     */
    private static JColorChooser getColorChooser(ChartMain chartMain, Color initColor)
    {
        JColorChooser colorChooser = new JColorChooser();
        AbstractColorChooserPanel[] panels = colorChooser.getChooserPanels();

        // Indexing panels[2] requires the default chooser to supply at least three panels.
        AbstractColorChooserPanel[] newPanels = new AbstractColorChooserPanel[] {
                new JSwatchChooserPanel(chartMain.getRecentColorArray()),
                new DefaultHSBChooserPanel(), panels[2] };
        colorChooser.setChooserPanels(newPanels);
        colorChooser.setColor(initColor);

        return colorChooser;
    }

    /**
     * createDialog is modal here, so setVisible blocks until the chooser closes, and only then is
     * the tracker read.
     */
    private static Color showDialog(ChartMain chartMain, String title, Color initColor)
    {
        JColorChooser pane = getColorChooser(chartMain, initColor);

        ColorTracker okTracker = new ColorTracker(pane);
        // Only OK is tracked; with no cancel listener, closing any other way leaves the tracker's
        // colour null.
        JDialog dialog = JColorChooser.createDialog(chartMain,title, true, pane, okTracker, null);

        dialog.setVisible(true);

        return okTracker.getColor();
    }

    /**
     * Records the chooser's colour at the moment OK fires; getColor stays null if OK was never
     * pressed.
     */
    private static class ColorTracker implements ActionListener, Serializable
    {

        JColorChooser chooser;
        Color color;

        public ColorTracker(JColorChooser chooser )
        {
            this.chooser = chooser;
        }

        public void actionPerformed(ActionEvent e)
        {
            color = chooser.getColor();
        }

        public Color getColor()
        {
            return color;
        }
    }
}
