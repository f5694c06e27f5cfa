/*
 * Lets a user pick the export format for a scheduled report and, for some formats, set extra
 * export options in a modal dialog. Each display name in exportMapStr is paired by index with a
 * numeric key in exportMap. The panel preselects the schedule's key, and the caller reads the
 * chosen key and the option values through the package-level getters. A nested OptionDialog holds
 * the option widgets. It is built the first time Options is pressed for the current format and
 * dropped when the format changes, so the getters that read its widgets depend on that dialog
 * having been built.
 */
package sellerio.scheduler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.util.IDelimiterConstants;

/**
 * This is the interface that enables the user to pick  
 * various options for report scheduling. 
 * Values are modified on OK and are sent back to this caller.
 */

public class ReportOptionPanel extends JPanel implements ActionListener,ItemListener{

    private JButton optionBut;
    /**
     * Schedule that both this panel and the nested dialog read for initial values. When it is
     * null, nothing is preselected and the dialog widgets keep their defaults.
     */
    private ScheduleObject schObj = null;


	// report type keys, in the same order as exportMapStr
	private int exportMap[] = {
	        4,
			2,
			9,
			17,
			3,
			5,
			13,
			6,
			7,
			8
	 }; 
	             

	 /**
	  * Display names shown in the combo. Index i here names key exportMap[i], so the two arrays
	  * must stay the same length and order.
	  */
	 private String [] exportMapStr = 
	        {
	            "DHTML",
	            "PDF",
	            "XLS",
	            "XLSX",
	            "CSV",
	            "TXT",
	            "RTF",
	            "XML (Data + Format)",
	            "XML (Pure Data)",
	            "XML (Template)"
	     };
	
	        
    boolean isExportToMultiPages = false;
    
    /**
     * When false, init adds only the first six names, DHTML through TXT, so keys later in
     * exportMap can be neither chosen nor preselected.
     */
    boolean showAllExportType = true;
    
    
    JComboBox rptCombo = null;
	JPanel exportOptionPanel = null;
    /**
     * Null until Options is pressed, and null again after every format change. The getters that
     * read its widgets need it set.
     */
    protected OptionDialog optionDialog = null;
	JDialog parent = null;
	/**
	 * Set only by a validated OK in the dialog, and cleared when the format changes.
	 */
	boolean isOptionModified = false;

    /**
      Constructor
      @param parent dialog which utilizes this panel to add options
      @param schObj the schedule whose values are shown initially
     */
    public ReportOptionPanel(JDialog parent, ScheduleObject schObj){
    	this(parent, schObj, true);
    }
    
    public ReportOptionPanel(JDialog parent, ScheduleObject schObj, boolean showAllExportType){
    		this.showAllExportType = showAllExportType;
            this.schObj = schObj;
            this.parent = parent;
            init();
    }

    /**
     * Builds the format combo and the Options button, then preselects the schedule's format.
     */
    void init(){
          setBorder(new TitledBorder(LanguageEncoder.getText("Export Format")));
          setLayout(new BorderLayout());
          rptCombo = new JComboBox();
          int expCount = exportMapStr.length;
          if (!showAllExportType)
        	  	expCount = 6;
          // Names are added by index, so each combo index equals the matching exportMap index.
          for (int i=0; i<expCount; i++) {
        	  	rptCombo.addItem(exportMapStr[i]);
          }
          rptCombo.addItemListener(this);

          optionBut = new JButton("Options...");
          optionBut.addActionListener(this);

          JPanel butPanel = new JPanel();
          butPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
          butPanel.add(optionBut);

          add("Center",rptCombo);
          add("South",butPanel);
          // This runs after the item listener is attached. Preselecting any format other than the
          // first therefore fires itemStateChanged and sets the button's enabled state. Staying on
          // the first entry leaves the button enabled.
          setValues();
    }


    /**
     * Selects the combo entry whose key equals the schedule's report type. Only entries present in
     * the combo are searched, and the loop does not stop at a match, so the last match wins. With
     * no match the first entry stays selected. Example: type 17 matches exportMap[3], which
     * selects XLSX.
     */
    void setValues(){
    	
    	if (schObj == null)
			return;
			
    	for (int i=0; i<rptCombo.getItemCount(); i++){
    		if (schObj.getReportType() == exportMap[i]){
    			rptCombo.setSelectedIndex(i);
    		}
    	}
    }
    
    /**
     * Maps the selected index to its key. For example, index 1 gives 2, the key paired with PDF.
     */
    int getReportType(){
          return exportMap[rptCombo.getSelectedIndex()];
    }
    
    String getReportTypeName() {
    		return exportMapStr[rptCombo.getSelectedIndex()];
    }

    boolean isOptionChanged(){
        return isOptionModified;
    }
    /**
      returns if it is exported as multiple pages.
     */
    boolean isExportToMultiPages(){
        return optionDialog.multiPageButton.isSelected();
    }
    
    boolean isMemoryOptimized() {
    		// Constant, since no widget backs this option.
    		return false;
    }
    
    boolean isExportToSingleWPagination() {
    		return optionDialog.singlePageWPagination.isSelected();
    }
    
    boolean isUseInternalStyleSheet(){
    	return optionDialog.chkInternalStyleSheet.isSelected();
    }
    
    boolean isUseExternalStyleSheet() {
		return optionDialog.chkExternalStyleSheet.isSelected();
	}
	
	String getExternalStyleSheetName() {
		return optionDialog.externalStyleSheetField.getText();
	}
    /**
      returns if it is encoded for pdf
     */
    boolean isEncodePDF(){
        return optionDialog.chkEncodePDF.isSelected();
    }


    /**
      returns user password for encoded pdf
     */
    String getPDFUserPassword(){
        return optionDialog.userPassField.getText();
    }

    /**
      returns owner password for encoded pdf
     */
    String getPDFOwnerPassword(){
        return  optionDialog.ownerPassField.getText();
    }

    /**
      return selected index of the delimiter list for CSV or TXT.
     */
    int getTextDelimiter(){
        // The value is an index into IDelimiterConstants.DELIMLIST, not the delimiter itself, and
        // the dialog loads it from the schedule the same way.
        return optionDialog.delimiterList.getSelectedIndex();
    }

	/**
	 * Runs for both the deselected and the selected event of a format change. Each run discards
	 * the dialog and the modified flag, so options built for the old format are not read for the
	 * new one. Options stays enabled only for keys 4, 2, 3 and 5, the formats for which
	 * OptionDialog adds an option group.
	 */
	public void itemStateChanged(ItemEvent e){
		optionDialog = null;
		isOptionModified = false;
		int rptType = getReportType();
		optionBut.setEnabled(rptType == 4 || rptType == 2 ||
				rptType == 3 || rptType == 5);
	}

	public void actionPerformed(ActionEvent e) {
		Object target = e.getSource();
		if (target == optionBut){
			// The dialog is built once per format and reused, so values accepted with OK remain
			// in its fields when it is reopened.
			if (optionDialog == null)
				optionDialog = new OptionDialog(parent, getReportType(), getReportTypeName());
			// The dialog is modal, so this call blocks until OK or Cancel hides it, and the
			// restore below runs only afterwards. After OK the saved values already match the
			// widgets, so restoring changes nothing.
			optionDialog.setVisible(true);
			// Cancel or closing the window puts back the values from before the dialog was opened.
			optionDialog.restoreValues();
		}
	}

	/**
	 * Modal options dialog for one format. Every option widget is built for every format, but only
	 * the group for rptType is placed in the window. The others still hold schedule or default
	 * values, which the outer getters can read. The saved fields keep the last accepted state so
	 * that a cancelled edit can be rolled back.
	 */
	protected class OptionDialog extends JDialog implements ItemListener, ActionListener{

        private int rptType = -1;

		JPanel pdfPassFieldPanel;        
		JPanel externalCSSPanel;

        JButton okButton ;
        JButton cancelButton;

        JRadioButton singlePageButton;
        JRadioButton multiPageButton;
        JRadioButton singlePageWPagination;
        JCheckBox chkInternalStyleSheet = null;
 		JCheckBox chkExternalStyleSheet = null;
	   JTextField externalStyleSheetField = null;
		

        JCheckBox chkEncodePDF ;

        JPasswordField userPassField;
        JPasswordField ownerPassField;

        JComboBox delimiterList;

		// widget values as loaded or last accepted with OK
		private boolean savedSingle, savedMulti, savedPagination, savedInternal, savedExternal, savedEncode;
		private String savedStyleSheet, savedUserPass, savedOwnerPass;
		private int savedDelimiter;

		public OptionDialog(JDialog dialog, int rptType, String typeName){
			// The true argument makes the dialog modal.
			super(dialog, typeName + " " + LanguageEncoder.getText("Options"), true);
			this.rptType = rptType;
			init();
			setPosition();
		}
	
		/**
		 * Packs first so the size is known before the dialog is centred on its owner.
		 */
		void setPosition(){
			pack();
			setLocationRelativeTo(getParent());
		}

		/**
		 * Copies the schedule's options into the widgets. singlePageButton is not set directly: in
		 * a ButtonGroup, setting a button to false does not deselect it. So with both flags false
		 * the single-page default stays chosen, and with both true the later call, paginated,
		 * wins. The delimiter must be a valid DELIMLIST index or -1, because setSelectedIndex
		 * rejects any other value.
		 */
		void setValues(){
        	
	    	if (schObj == null)
				return;
			multiPageButton.setSelected(schObj.isExportToMultiPages());
			singlePageWPagination.setSelected(schObj.isExportToSingleWPagination());
			chkInternalStyleSheet.setSelected(schObj.isUseInternalStyleSheet());
			chkExternalStyleSheet.setSelected(schObj.isUseExternalStyleSheet());
			externalStyleSheetField.setText(schObj.getExternalStyleSheetName());
			chkEncodePDF.setSelected(schObj.isEncodePDF());
			userPassField.setText(schObj.getPDFUserPassword());
			ownerPassField.setText(schObj.getPDFOwnerPassword());
			delimiterList.setSelectedIndex(schObj.getTextDelimiter());
		}

		/**
		 * Called once after loading and again on each validated OK. This snapshot is what
		 * restoreValues writes back.
		 */
		void saveValues(){
			savedSingle = singlePageButton.isSelected();
			savedMulti = multiPageButton.isSelected();
			savedPagination = singlePageWPagination.isSelected();
			savedInternal = chkInternalStyleSheet.isSelected();
			savedExternal = chkExternalStyleSheet.isSelected();
			savedStyleSheet = externalStyleSheetField.getText();
			savedEncode = chkEncodePDF.isSelected();
			savedUserPass = userPassField.getText();
			savedOwnerPass = ownerPassField.getText();
			savedDelimiter = delimiterList.getSelectedIndex();
		}

		/**
		 * Setting the saved true radio button selects it. The false calls do nothing within the
		 * group, so exactly one button stays selected.
		 */
		void restoreValues(){
			singlePageButton.setSelected(savedSingle);
			multiPageButton.setSelected(savedMulti);
			singlePageWPagination.setSelected(savedPagination);
			chkInternalStyleSheet.setSelected(savedInternal);
			chkExternalStyleSheet.setSelected(savedExternal);
			externalStyleSheetField.setText(savedStyleSheet);
			chkEncodePDF.setSelected(savedEncode);
			userPassField.setText(savedUserPass);
			ownerPassField.setText(savedOwnerPass);
			delimiterList.setSelectedIndex(savedDelimiter);
		}
        
		void init(){
			JPanel contentPane = (JPanel)getContentPane();
			contentPane.setLayout(new BorderLayout());

			singlePageButton = new JRadioButton(LanguageEncoder.getText("Single Page"), true);
			multiPageButton = new JRadioButton(LanguageEncoder.getText("Multi-Page"), false);
			singlePageWPagination = new JRadioButton(LanguageEncoder.getText("Paginated Single Page"), false);
			ButtonGroup group = new ButtonGroup();
			group.add(singlePageButton);
			group.add(multiPageButton);
            group.add(singlePageWPagination);

			JPanel pagePanel = new JPanel();
			pagePanel.setLayout(new BorderLayout());
			pagePanel.add("West", singlePageButton);
			pagePanel.add("East", multiPageButton);
			// The paginated choice is placed only for key 4, although the button exists and is
			// grouped for every format.
			if (rptType == 4)	// For HTML
				pagePanel.add("Center", singlePageWPagination);
			
			JPanel cssOptionPanel = new JPanel(new BorderLayout());
			JPanel cssChkBoxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			chkInternalStyleSheet = new JCheckBox(LanguageEncoder.getText("Use Internal Style Sheet"), false);
	        chkExternalStyleSheet = new JCheckBox(LanguageEncoder.getText("Use External Style Sheet"), false);
			chkExternalStyleSheet.addItemListener(this);
			cssChkBoxPanel.add(chkInternalStyleSheet);
			cssChkBoxPanel.add(chkExternalStyleSheet);
			
			externalCSSPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	        externalCSSPanel.add(new JLabel(LanguageEncoder.getText("External CSS")));
			externalStyleSheetField = new JTextField("", 25);
			externalCSSPanel.add(externalStyleSheetField);
			// Starts hidden because the box is unchecked. The item listener added above reveals it
			// if setValues later checks the box.
			externalCSSPanel.setVisible(chkExternalStyleSheet.isSelected());
			
			cssOptionPanel.add("North", cssChkBoxPanel);
			cssOptionPanel.add("Center", externalCSSPanel);
						
			JPanel pdfOptionPanel = new JPanel();
			chkEncodePDF = new JCheckBox(LanguageEncoder.getText("Encrypt PDF Export"), false);
			pdfOptionPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			// Registered before setValues runs, so loading a schedule with encryption on fires
			// itemStateChanged and shows the password fields that are hidden below.
			chkEncodePDF.addItemListener(this);
			pdfOptionPanel.add(chkEncodePDF);


			pdfPassFieldPanel = new JPanel();
			pdfPassFieldPanel.setLayout(new BorderLayout());

			JPanel userPassPanel = new JPanel();
			userPassPanel.setLayout(new BorderLayout());
			userPassPanel.add("Center", new JLabel(LanguageEncoder.getText("User Password")));
			userPassPanel.add("East", userPassField = new JPasswordField("", 10));

			JPanel ownerPassPanel = new JPanel();
			ownerPassPanel.setLayout(new BorderLayout());
			ownerPassPanel.add("Center", new JLabel(LanguageEncoder.getText("Owner Password")));
			ownerPassPanel.add("East", ownerPassField = new JPasswordField("", 10));

			pdfPassFieldPanel.add("North", userPassPanel);
			pdfPassFieldPanel.add("South", ownerPassPanel);

			JPanel pdfPanel = new JPanel();
			pdfPanel.setLayout(new BorderLayout());
			pdfPanel.add("North", pdfOptionPanel);
			pdfPanel.add("Center", pdfPassFieldPanel);
            
			pdfPassFieldPanel.setVisible(false);
			JPanel delimPanel = new JPanel();
			//Delimiter
			delimiterList = new JComboBox();
			for (String element : IDelimiterConstants.DELIMLIST) {
				delimiterList.addItem(element);
			}
            // Selection changes fire actionPerformed, which returns early for this source so the
            // dialog stays open.
            delimiterList.addActionListener(this);
			
			delimPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			delimPanel.add(new JLabel(LanguageEncoder.getText("Delimiter")));
			delimPanel.add(delimiterList);

			JPanel mainPanel = new JPanel();
			mainPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Options")));
			mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
			// Places the one option group for the format: page and style sheet options for 4,
			// encryption for 2, and the delimiter for 3 and 5.
			if (rptType == 4) {
				mainPanel.add(pagePanel);
				mainPanel.add(cssOptionPanel);
			} else if (rptType == 2)
				mainPanel.add(pdfPanel);
			else if (rptType == 3 || rptType == 5)
				mainPanel.add(delimPanel);
	
	
			JPanel okpanel = new JPanel();
			okpanel.setLayout(new FlowLayout());

			okButton = new JButton(LanguageEncoder.getText("OK"));
			okButton.addActionListener(this);
			okpanel.add(okButton);

			cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
			cancelButton.addActionListener(this);
			okpanel.add(cancelButton);

			contentPane.add("Center", mainPanel);
			contentPane.add("South", okpanel);
			// Loads and then snapshots, so a first Cancel falls back to the schedule's values.
			setValues();
			saveValues();
		}

		/**
		 * Only the two check boxes register this listener, so the cast holds. pack resizes the
		 * window for the fields that were shown or hidden.
		 */
		public void itemStateChanged(ItemEvent e){
			JCheckBox cb = (JCheckBox)e.getItem();
			if ( cb == chkEncodePDF ){
				pdfPassFieldPanel.setVisible(cb.isSelected());
				pack();
			}
			else if ( cb == chkExternalStyleSheet ){
				externalCSSPanel.setVisible(cb.isSelected());
				pack();
			}
		}

		public void actionPerformed(ActionEvent e) {
			Object target = e.getSource();
			if (target == delimiterList)
				return;
			if (target == okButton){
				
				// This check runs for every format, whether or not the box is shown in the window.
				if ( chkExternalStyleSheet.isSelected() ){
					String str = externalStyleSheetField.getText();
					if (str.equals("")) {
						new JMessageDialog(this, LanguageEncoder.getText("Warning"), 
														"Please enter external style sheet name.");
						// Returning keeps the dialog open for correction, with no values saved.
						return;
					}
				}
				
				// Only the user password is required, so an empty owner password passes.
				if ( chkEncodePDF.isSelected() ){
					String str = userPassField.getText();
					if (str.equals("")) {
						new JMessageDialog(this, LanguageEncoder.getText("Warning"), 
														"Please enter user password.");
						return;
					}
				}
				// Only a validated OK marks the options as modified and keeps the values; Cancel
				// just hides the dialog.
				isOptionModified = true;
				saveValues();
			}
			// Every action other than a rejected OK or a change of the delimiter list closes the
			// dialog.
			setVisible(false);
		}
	}
}
