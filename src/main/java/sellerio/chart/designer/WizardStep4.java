/*
 * Shows the chart type selector and acts on its buttons. ChartType is both the content and the
 * source of the button events, and the events are told apart by their translated label text. Next
 * opens a preview with the chosen type, style and gauge template, Cancel cancels the wizard, and
 * any other button goes back. Going back either returns control to a calling report or swaps in
 * the previous panel.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

import sellerio.common.swing.PanelAction;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * The 4th step for the designer wizard
 */
public class WizardStep4 extends PanelAction {

    ChartWizard wizard;
    static final int width = 570;
    static final int height = 500;
    ChartType chartType; // chart type
    JPanel prevPanel; // reference to previous wizard step

    public WizardStep4( ChartWizard wizard, JPanel prevPanel ) {
        this.wizard = wizard;
        this.prevPanel = prevPanel;

        setBackground( Color.lightGray );
        setLayout( new BorderLayout() );
        chartType = new ChartType( wizard ); // init chart type selector
        // init receives true when there is somewhere to go back to: a previous panel or a calling
        // report.
        chartType.init( prevPanel != null || wizard.toReport != null );
        chartType.addActionListener( this );
        add( "Center", chartType );
    }

    public Dimension getPreferredSize() {
        return new Dimension( width, height );
    }

    public void actionPerformed( ActionEvent e ) {
        Object target = e.getSource();
        if ( target instanceof JButton ) {
            if ( ( ( JButton ) target ).getText().equals( LanguageEncoder.getText("Next >>")) ) {
                // The 2D and gauge styles are passed as the two-dimensional flag; any other style
                // counts as not 2D.
                wizard.newPreview( chartType.chartType,
                        chartType.chartStyle == ChartType.CHART2D || chartType.chartStyle == ChartType.CHARTGAUGE,
                        chartType.gaugeTemplate );
            }
            else if ( ( ( JButton ) target ).getText().equals( LanguageEncoder.getText("Cancel")) ) {
                wizard.cancel();
            }
            else {
                // When the wizard was opened from a report, going back hides the wizard, marks it
                // cancelled, suppresses the preset manager and lets the report step back instead.
                if ( wizard.toReport != null ) {
                    wizard.setCancelled( true );
                    wizard.setDoNotOpenPresetManager( true );
                    wizard.setVisible( false );
                    wizard.toReport.back();
                }
                else {
                    wizard.swapPanel( this, prevPanel );
                }
            }
        }
    }

}
