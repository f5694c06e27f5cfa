package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.swing.SpinBox;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.XMLFileQueryInfo;

/**
 * Modal dialog that lets the user assign each query parameter a prompt order from 1 to the
 * parameter count; parameters sharing a number are prompted together.
 */
public class ConfigParamSequenceDialog extends JDialog implements ActionListener{

    QueryFileInfo queryFileInfo;
    XMLFileQueryInfo queryInfo;
    QueryInParam[] inParam;
    QueryInParam[][] paramInSequence;
    String[] paramName;
    boolean modified;
    
    SpinBox[] order;
    
    JButton okButton,cancelButton;
    
    public final static int DEFAULT_PANEL_WIDTH =220;
    public final static int DEFAULT_PANEL_HEIGHT_PER_PARAM =35;
    
    public ConfigParamSequenceDialog(JDialog dialog,QueryFileInfo queryFileInfo, QueryInParam[] inParam, QueryInParam[][] paramInSequence){
        super(dialog, LanguageEncoder.getText("Config"), true);

        this.queryFileInfo = queryFileInfo;
        this.inParam = inParam;
        this.paramInSequence = paramInSequence;
        
        init();
        
        setPosition();
    }
    
    public ConfigParamSequenceDialog(JDialog dialog,XMLFileQueryInfo queryInfo, QueryInParam[] inParam, QueryInParam[][] paramInSequence){
        super(dialog, LanguageEncoder.getText("Config"), true);

        this.queryInfo = queryInfo;
        this.inParam = inParam;
        this.paramInSequence = paramInSequence;
        
        init();
        
        setPosition();
    }
    
    private void init(){
        setBackground(Color.lightGray);
        JPanel panel =new JPanel();
        panel.setLayout(new java.awt.BorderLayout());
        
        JPanel topPanel =new JPanel();
        topPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Set the order of parameters")));

        // Parameter names come from the query text of whichever source object was supplied; the
        // other field stays null.
        if(queryFileInfo!=null)
            paramName=QueryParser.getAllParameters(queryFileInfo.getQuery());
        else
            paramName=QueryParser.getAllParameters(queryInfo.getCondition());
        int size= paramName.length;
 
		// Panel height grows with the parameter count, e.g. 4 parameters give 4*35 = 140 pixels.
		topPanel.setPreferredSize(new Dimension(DEFAULT_PANEL_WIDTH,size*DEFAULT_PANEL_HEIGHT_PER_PARAM));
        order = new SpinBox[size];
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c  = new GridBagConstraints();
        topPanel.setLayout(gridbag);
        for(int i=0;i<size;i++){
            c.gridwidth =GridBagConstraints.RELATIVE;
            // Each spin box ranges from 1 to the number of parameters, so a single parameter can
            // only be order 1.
            order[i] = new SpinBox(1,size,1);
            order[i].setPreferredSize(new Dimension(50,20));
            gridbag.setConstraints(order[i], c);
            topPanel.add(order[i]);
        
            // Without an earlier sequence every parameter starts at order 1, meaning all are
            // prompted together.
            if(paramInSequence!=null)
                order[i].setValue(getOrder(paramName[i])+1);
            else
                order[i].setValue(1);
            
            c.gridwidth =GridBagConstraints.REMAINDER;
            JLabel label = new JLabel("      "+paramName[i]+"           ");
            gridbag.setConstraints(label, c);
            topPanel.add(label);
        }
        
        JPanel buttonPanel = new JPanel();

        cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
        cancelButton.addActionListener(this);
        okButton = new JButton(LanguageEncoder.getText("OK"));
        okButton.addActionListener(this);
        
        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
        
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        
        panel.add(topPanel,BorderLayout.NORTH);
		panel.add(buttonPanel,BorderLayout.SOUTH);

 		JPanel contentPane = (JPanel)getContentPane();
		contentPane.add(panel);

    }
    
    private void setPosition(){
		pack();
		setLocationRelativeTo(getParent());
    }
    
    public void actionPerformed(ActionEvent e){
		Object source = e.getSource();
		if (source == okButton){
			if(checkForValidParamSequence()){
    	        int size = inParam.length;
        	    // The grid is rebuilt from scratch, so the sequence passed to the constructor is
        	    // replaced, not merged, once OK is accepted.
        	    paramInSequence=new QueryInParam[size][size];
            	
	            int []index = new int[size];
            
		        for(int i=0;i<size;i++){
        		    // Spin values are 1-based, rows of paramInSequence are 0-based: spin value 2
        		    // fills row 1.
        		    int value= order[i].getValue()-1;
		            // A parameter with no existing entry gets an empty-valued one built from the
		            // name parsed at the same position, so inParam is assumed to line up with
		            // paramName.
		            if(inParam[i]==null)inParam[i]=new QueryInParam(paramName[i],"");
        		    // index[value] is the next free column in that row, so parameters with equal
        		    // order fill one row left to right; with size columns a row can hold every
        		    // parameter.
        		    paramInSequence[value][index[value]]=inParam[i];
		            index[value]++;
        		}
    			// Callers read isModified to tell OK from Cancel or closing the window; only this
    			// path sets it.
    			modified =true;
			    setVisible(false);
	    		dispose();
			}
   		}else if (source == cancelButton){
	    	setVisible(false);
    		dispose();
		}
    }
    private boolean checkForValidParamSequence(){
        int maxOrder=0;
        int values[]=new int[order.length];;
        
		for(int i=0;i<order.length;i++){
            values[i]=order[i].getValue();
            if(maxOrder < values[i]) 
                maxOrder=values[i];
        }
        int minOrder=1;
        // Every order from 1 up to the highest chosen must be used by at least one parameter.
        // Orders 1,1,3 fail because 2 is missing; 1,1,2 pass.
        for(int i=minOrder;i<=maxOrder;i++){
            boolean orderFound=false;
            for(int value:values){
                if(value==i){
                    orderFound=true;
                    break;
                }
            }
            if(!orderFound){
				JOptionPane.showMessageDialog(this,
					"Invalid parameter sequence. Parameter order = "+i+ " is not specified. " +
                    "Please specify all parameter orders between minOrder = "+minOrder+" and maxOrder = "+maxOrder+"."
                   );
                   return false;
            }    
        }
        return true;
    }
    
    public boolean isModified(){
		return modified;
    }
    
    public QueryInParam[][] getParameterInPromptSequence(){
		return paramInSequence;
    }

    /**
     * Returns the 0-based row holding the named parameter, or 0 when it is absent, so an unseen
     * parameter starts at order 1.
     */
    private int getOrder(String paramName){
        for(int i=0;i<paramInSequence.length;i++){
            for(int j=0;j<paramInSequence[i].length;j++){
                if(paramInSequence[i][j]!=null && paramInSequence[i][j].getParamName().equals(paramName))
                    return i;
            }
        }
        return 0;
    }

}
