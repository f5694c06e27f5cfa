/*
 * Lets the user pick one style for every grid (rectangle) or every line in the report design. A
 * scratch ReportGrid or ReportLine is seeded from the report's grid or line setting, and the
 * StyleChooser edits that element. Any click on the chooser ticks the apply checkbox. apply() has
 * the chooser store its selection, reads the style back from the scratch element and writes it to
 * matching elements in the design panels and to the report setting.
 */
package sellerio.reportdesigner.designer.globalformat;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.GuideLine;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.designer.ReportElementPanel;
import sellerio.reportdesigner.designer.ReportMain;
import sellerio.reportdesigner.designer.StyleChooser;

public class GlobalSetLineStylePanel extends JPanel implements IGlobalSet, MouseListener{
    
    private ReportMain reportMain;
    /**
     * Style shown when the panel opens; apply() overwrites it with the chosen style before
     * spreading it.
     */
    private int initStyle;
    /**
     * Scratch element the StyleChooser edits; it is never placed in the report. It stays null for
     * element types other than grid and line.
     */
    private ReportElement element=null;
    private StyleChooser styleChooser=null;
    private JCheckBox apply=null;
    /**
     * Affects only the border and label wording; which elements change depends on elementType.
     */
    private boolean isForGrid=false;
    private int elementType;
    
    public GlobalSetLineStylePanel(ReportMain reportMain, int elementType){
        this(reportMain, elementType, false);
    }
    public GlobalSetLineStylePanel(ReportMain reportMain, int elementType, boolean isForGrid){
        this.reportMain=reportMain;
        this.isForGrid=isForGrid;
        this.elementType=elementType;
        init();
    }
    
    private void init(){
        // element type 1: grid, 2: line
        if (elementType==ReportElement.GRID){
            initStyle=reportMain.report.gridSetting.getGridStyle();
            element=new ReportGrid();
            ((ReportGrid)element).setGridStyle(initStyle);
        }else if (elementType==ReportElement.LINE){
            initStyle=reportMain.report.lineSetting.getLineStyle();
            element=new ReportLine();
            ((ReportLine)element).setLineStyle(initStyle);
        }
        if(isForGrid){
            this.setBorder(new TitledBorder(LanguageEncoder.getText("Rectangle Style ...")));
        }
        else{
            this.setBorder(new TitledBorder(LanguageEncoder.getText("Line Style ...")));
        }
        // The chooser is bound to the scratch element, so the style selected there ends up on that
        // element, not on report content.
        styleChooser=new StyleChooser(reportMain,element);
        JPanel mainPanel=styleChooser;
        
        GridBagLayout glayout = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx=0;
        gbc.gridy=0;
        gbc.anchor=GridBagConstraints.EAST;
        JPanel centerpanel=new JPanel();
        centerpanel.setLayout(glayout);
        JComponent comp;
        if(isForGrid){
            comp= new JLabel(LanguageEncoder.getText("Rectangle Style"));
        }else{
            comp= new JLabel(LanguageEncoder.getText("Line Style"));
        }
        glayout.setConstraints(comp,gbc);
        centerpanel.add(comp);
        
        gbc.gridx=1;
        gbc.gridy=0;
        gbc.anchor=GridBagConstraints.WEST;
        // The chooser is pinned to 82 by 18 pixels so GridBagLayout keeps it compact next to its
        // label.
        mainPanel.setPreferredSize(new Dimension(82, 18));
        mainPanel.setMinimumSize(new Dimension(82, 18));
        mainPanel.setSize(new Dimension(82, 18));
        mainPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        glayout.setConstraints(mainPanel,gbc);
        centerpanel.add(mainPanel);
        
        JPanel p2=new JPanel();
        p2.setLayout(new FlowLayout(FlowLayout.LEFT));
        apply=new JCheckBox(LanguageEncoder.getText("Apply Property"));
        p2.add(apply);
        
        // The listener is on the chooser only; clicks elsewhere on the panel do not tick apply.
        mainPanel.addMouseListener(this);
        
        setLayout(new BorderLayout());
        add(centerpanel,BorderLayout.CENTER);
        add(p2,BorderLayout.SOUTH);
    }
    
    /**
     * Sets the style on every ReportGrid found in the design panels, then records it as the
     * report-wide grid setting.
     */
    public void setGridStyle(int style){
        int size=reportMain.designPanel.rulerPanel.panelList.size();
        Vector<ReportElement> temp=new Vector<ReportElement>();
        // As in the other global panels, the last entry of panelList is not visited.
        for(int i=0;i<size-1;i++){
            ReportElementPanel elt=(ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
            // Section panels are searched through their data cells, table panels through their
            // image array. temp is replaced on each pass, so only the current panel's matches are
            // styled.
            if(elt.isReportSection()){
                ReportElement relt=elt.getElement();
                ReportCell[] rc=((ReportSection)relt).getData();
                temp=ReportElement.findSpecificElements(rc, "ReportGrid");
            }else{
                ReportTable rt=elt.getOriginalReportTable();
                ReportImage ri[]=rt.getImage();
                temp=ReportElement.findSpecificElements(ri, "ReportGrid");
            }
            
            for(int j=0;j<temp.size();j++){
                ReportElement t=temp.elementAt(j);
                if(t instanceof ReportGrid){
                    ((ReportGrid)t).setGridStyle(style);
                }
            }
        }
        reportMain.report.gridSetting.setGridStyle(style);
    }
    
    public void setLineStyle(int style){
        int size=reportMain.designPanel.rulerPanel.panelList.size();
        Vector<ReportElement> temp=new Vector<ReportElement>();
        for(int i=0;i<size-1;i++){
            ReportElementPanel elt=(ReportElementPanel)reportMain.designPanel.rulerPanel.panelList.elementAt(i);
            if(elt.isReportSection()){
                ReportElement relt=elt.getElement();
                ReportCell[] rc=((ReportSection)relt).getData();
                temp=ReportElement.findSpecificElements(rc, "ReportLine");
            }else{
                ReportTable rt=elt.getOriginalReportTable();
                ReportImage ri[]=rt.getImage();
                temp=ReportElement.findSpecificElements(ri, "ReportLine");
            }
            
            for(int j=0;j<temp.size();j++){
                ReportElement t=temp.elementAt(j);
                // Guide lines are ReportLine instances too but are excluded, so they keep their
                // own style.
                if(t instanceof ReportLine  && !(t instanceof GuideLine)){
                    ((ReportLine)t).setLineStyle(style);
                }
            }
        }
        
        // Stored as the report's line setting, the value the next panel opens with.
        reportMain.report.lineSetting.setLineStyle(style);
    }    

    public void verify() throws Exception{
        
        
        
    }
    /**
     * setStyle() runs first so that the scratch element holds the chooser's selection before the
     * style is read back.
     */
    public void apply () throws Exception{
        if(!apply.isSelected()) return;
        styleChooser.setStyle();
        if(elementType==ReportElement.GRID){
            initStyle=((ReportGrid)element).getGridStyle();
        }else if (elementType==ReportElement.LINE){
            initStyle=((ReportLine)element).getLineStyle();
        }
        
        
        // Grid styles go to grids and the grid setting; line styles go to non-guide lines and the
        // line setting.
        if(elementType==ReportElement.GRID){
            setGridStyle(initStyle);
        }else if(elementType==ReportElement.LINE){
            setLineStyle(initStyle);
        }
    }
 
    /**
     * Any click on the chooser is taken as intent to change the style.
     */
    public void mouseClicked(MouseEvent e){
        apply.setSelected(true);
    }
    /**
     * The remaining MouseListener callbacks are required by the interface but do nothing.
     */
    public void mouseEntered(MouseEvent e){}
    public void mouseExited(MouseEvent e){}
    public void mousePressed(MouseEvent e){}
    public void mouseReleased(MouseEvent e){}

    
    
    
}
