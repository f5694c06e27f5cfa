/*
 * Option panel with one checkbox that switches high-low-close-open series between plain hi-low
 * bars and candlesticks on the given Chart.
 */
package sellerio.chart.designer;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;

import sellerio.chart.Chart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.util.internal.LanguageEncoder;

public class HLCOPanel extends BorderPanel
{
    Chart chart;
    JCheckBox hlcoCheckbox;
    JButton butOK, butcancel;

    public HLCOPanel( Chart chart )
    {
        super(LanguageEncoder.getText("HLCO Chart Options"));
        this.chart = chart;

        setLayout(new GridLayout(1,1,5,5));

        hlcoCheckbox = new JCheckBox(LanguageEncoder.getText("Show Hi-Low As Candle Stick"),
                chart.getCandleStick());
        add(hlcoCheckbox);
        setSize(getPreferredSize());
    }



    public void setValues()
    {
        // The chart is written only when the choice changed; a chart that is not two-dimensional
        // also gets its surface rebuilt.
        if (chart.getCandleStick() != hlcoCheckbox.isSelected()){
            chart.setCandleStick(hlcoCheckbox.isSelected());
            if (!chart.is2DimChart())
                chart.newSurface();
        }
    }
}
