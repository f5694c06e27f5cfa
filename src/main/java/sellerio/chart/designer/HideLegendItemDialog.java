/*
 * Modal dialog that lets the user hide or show legend entries for up to three data columns of the
 * chart. The constructor picks the columns from the chart's data map and combo settings, then
 * builds one LegendItemPanel per column, using tabs when there is more than one. It snapshots each
 * column's legend state so undoHide can restore it. OK writes every panel back to the chart and
 * repaints, and the icon buttons select all or no items in the visible list.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import sellerio.chart.Chart;
import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.OurPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;

public class HideLegendItemDialog extends QbDialog
{
    Chart chart;
    /**
     * Chart column indices whose legends are edited; -1 means the slot is unused.
     */
    int col1,col2,col3;
    /**
     * Legend states captured at construction, restored by undoHide.
     */
    boolean[] col1Save;
    boolean[] col2Save;
    boolean[] col3Save;

    LegendItemPanel p1, p2, p3;
    JButton  butcancel, butOK;
    ChartMain chartmain;
    JButton allButton,noneButton;
    JTabbedPane tabpanel;

    public HideLegendItemDialog(ChartMain chartmain,String title)
    {
        super( chartmain, title, true);
        setBackground(Color.lightGray);
        
        this.chart = chartmain.chart;
        this.chartmain = chartmain;
        col3 = -1;
        col2  = -1;
        col1 = -1;
        // With one data dimension, or with two and no stacking, col1 is mDataMap[0], while a
        // stacked two-dimensional chart uses mDataMap[1].
        switch (chart.dataDim){
            case 1:
                col1 = chart.mDataMap[0];
                break;
            case 2:
                 if (chart.isStackType())
                    col1 = chart.mDataMap[1];
                else
                    col1 = chart.mDataMap[0];
                break;
            // Any other dimension count edits two columns, mDataMap[0] and mDataMap[2].
            default:
                 col1 = chart.mDataMap[0];
                 col2 = chart.mDataMap[2];
        }
        // With combo type 3, valid sub-value and combo-series settings and an unprocessed chart,
        // the combo series fills the next free slot: col2 if unset, otherwise col3.
        if (chart.getComboType() == 3 && chart.getSubValueMap() >= 0 &&
            chart.getComboSeries() >= 0 && !chart.processedChart){
            if (col2 < 0)
                col2 = chart.getComboSeries();
            else
                col3 = chart.getComboSeries();
        }
        // Without a first column the dialog gets no content, and setVisible(true) then refuses to
        // show it.
        if (col1< 0)
            return;
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout( new BorderLayout());
        contentPane.setPreferredSize(new Dimension(180,180));
        p1 = new LegendItemPanel(chart.colData[col1]);
        JScrollPane sp1 = new JScrollPane(p1);
        allButton = new JButton();
        allButton.setToolTipText("Select All");
        noneButton = new JButton();
        allButton.setToolTipText("Select None");
        OurPanel selectionPanel =  makeSelectionPanel();
       // Tabs are added in the order col1, col2, col3, so the selected tab index maps to p1, p2 or
       // p3.
       if (col2 >= 0){
           p2 = new LegendItemPanel(chart.colData[col2]);
           JScrollPane sp2 = new JScrollPane(p2);
           tabpanel = new JTabbedPane();
           tabpanel.add(chart.colData[col1].getName(),sp1);
           tabpanel.add(chart.colData[col2].getName(),sp2);
           if (col3 >= 0){
                p3 = new LegendItemPanel(chart.colData[col3]);
                JScrollPane sp3 = new JScrollPane(p3);
                tabpanel.add(chart.colData[col3].getName(),sp3);
           }
           contentPane.add("Center",tabpanel);
       }
       else
            contentPane.add("Center",sp1);
       JPanel buttonPanel = new JPanel();
       buttonPanel.setLayout(new FlowLayout( FlowLayout.RIGHT ));
       butcancel = new JButton( LanguageEncoder.getText("Cancel"));
       butOK = new JButton( LanguageEncoder.getText("OK"));
       butcancel.addActionListener( this );
       butOK.addActionListener( this );
       buttonPanel.add( butOK );
       buttonPanel.add( butcancel );
       contentPane.add("South",buttonPanel);
       contentPane.add("North",selectionPanel);
       // Snapshots are taken only for columns in use, so undoHide skips absent slots.
       if (col1>=0)
            col1Save = chart.getLegendItems(col1);
       if (col2>=0)
            col2Save = chart.getLegendItems(col2);
       if (col3>=0)
            col3Save = chart.getLegendItems(col3);
    }

    /**
     * Showing packs the dialog first, or does nothing when col1 is unset; hiding always passes
     * through.
     */
    public void setVisible(boolean b)
    {
        if (b){
            if (col1>=0)
                pack();
            else
                return;
        }
       super.setVisible(b);
    }
    
    public void actionPerformed( ActionEvent e )
    {
        if( e.getSource() == butOK ){
            // Legend values are written only for columns in use, then the chart panel repaints
            // once.
            if (col1>=0){
                chart.setLegendItems(col1,p1.getValues());
                if (col2>=0){
                    chart.setLegendItems(col2,p2.getValues());
                    if (col3>=0)
                        chart.setLegendItems(col3,p3.getValues());
                }
                chartmain.chartPanel.paint();
            }
            dispose();
        }
        if( e.getSource() == butcancel )
            dispose();
        // With a single column the whole list in p1 is selected; with tabs, only the list in the
        // visible tab.
        if (e.getSource() == allButton){
            if (col1 >= 0){
                if (col2 < 0)
                    p1.list.setSelectionInterval(0,p1.list.getModel().getSize()-1);
            }
            if (col2 >= 0){
                // Any tab index other than 0 or 1 is taken as the third tab.
                if (tabpanel.getSelectedIndex() == 0)
                    p1.list.setSelectionInterval(0,p1.list.getModel().getSize()-1);
                else if  (tabpanel.getSelectedIndex() == 1)
                    p2.list.setSelectionInterval(0,p2.list.getModel().getSize()-1);
                else
                    p3.list.setSelectionInterval(0,p3.list.getModel().getSize()-1);
            }
        }
        else if (e.getSource() == noneButton){
            if (col1 >= 0){
                if (col2 < 0)
                    p1.list.clearSelection();
            }
            if (col2 >= 0){
                if (tabpanel.getSelectedIndex() == 0)
                    p1.list.clearSelection();
                else if  (tabpanel.getSelectedIndex() == 1)
                    p2.list.clearSelection();
                else
                    p3.list.clearSelection();
            }
        }
    }
    
    /**
     * Puts back the legend states captured when the dialog was built, for each column that had a
     * snapshot.
     */
    void undoHide()
    {
        if (col1Save != null)
            chart.setLegendItems(col1,col1Save);
        if (col2Save != null)
            chart.setLegendItems(col2,col2Save);
        if (col3Save != null)
            chart.setLegendItems(col3,col3Save);
    }
    
    /**
     * Builds borderless, unfilled icon buttons from the images folder and assigns them to
     * allButton and noneButton, so the action handler compares against these instances.
     */
    private OurPanel makeSelectionPanel()
    {
       OurPanel selectionPanel =  new OurPanel(new FlowLayout(FlowLayout.RIGHT));
       String allStr = ServerMessage.imagesPath + "selectAll.png";
        String noneStr = ServerMessage.imagesPath + "unselectAll.png";
        selectionPanel.add(allButton=new JButton(IOUtil.getImageIcon(allStr)));
        selectionPanel.add(noneButton=new JButton(IOUtil.getImageIcon(noneStr)));
        allButton.setBorder(BorderFactory.createEmptyBorder());
        allButton.setContentAreaFilled(false);
        allButton.addActionListener(this);
        noneButton.setBorder(BorderFactory.createEmptyBorder());
        noneButton.setContentAreaFilled(false);
        noneButton.addActionListener(this);
        selectionPanel.add(allButton);
        selectionPanel.add(noneButton);
        return selectionPanel;
    }
    
    /**
     * Reads a classpath resource fully into memory and builds an icon from its bytes, returning
     * null if the resource is absent or a read fails.
     */
    ImageIcon getImage(String path)
    {
        InputStream input = getClass().getResourceAsStream(path);
        if (input == null)
            return null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int bytesRead=0;
        try {
            // Copies at most 1024 bytes per read until read reports -1 at the end of the stream.
            while (true){
                bytesRead = input.read(buffer);
                if (bytesRead != -1){
                    output.write(buffer, 0, bytesRead);
                }
                if (bytesRead == -1)
                    break;
            }
            input.close();
        }
        catch(IOException ex){
            try{
                ex.printStackTrace();
                input.close();
            }
            catch(IOException ex2){
                ex2.printStackTrace();
            }            
            return null;
        }
        return new ImageIcon(Toolkit.getDefaultToolkit().createImage(output.toByteArray()));
    }
}
