/*
 * Builds the report designer's formatting toolbar. It shows the selected element's font and
 * alignment and sends the user's edits to ReportMain. The constructor builds a font-family combo,
 * a size spinner, toggle buttons and action buttons, and registers this object as listener for all
 * of them, each button with its own action command. setObject and setGroupObject copy format state
 * into the controls with setSelectingObject raised, so itemStateChanged ignores those changes
 * instead of writing them back. Both listener methods call createBackupReport before applying an
 * edit, and a font-face choice is resolved through fontList, whose indices match the combo's.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.MalformedURLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

import sellerio.common.client.ServerMessage;
import sellerio.common.swing.SpinBox;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportTableElement;

public class DesignToolBar2 extends JToolBar implements ActionListener, ItemListener {
	private static final Logger LOGGER = Logger.getLogger(DesignToolBar2.class.getName());

	private ReportMain reportMain;

	private JComboBox fontFaceBox;
	private SpinBox fontSizeBox;
	
	private JToggleButton boldBt;
	private JToggleButton italicBt;
	private JToggleButton underlineBt;
	private JToggleButton hAlignLeftBt;
	private JToggleButton hAlignCenterBt;
	private JToggleButton hAlignRightBt;
	private JButton editBt;
	private JButton dataFormatBt;
	private JButton scriptingBt;
	private JButton fontColorBt;
	private JButton bgColorBt;
	private JButton borderBt;
	private JButton dualColorsBt;
	private JButton boundsBt;
	private JButton pageSetupBt;
	private JButton previewDisplayRowsBt;

	/**
	 * System font family names, in the same order as the combo's display names, so a combo index
	 * is also an index here; both getName and itemStateChanged depend on that.
	 */
	private String[] fontList;
	private ButtonGroup horizAlign = new ButtonGroup();
	/**
	 * Raised while setObject or setGroupObject copies element state into the controls;
	 * itemStateChanged returns at once while it is true, so those updates do not trigger an edit
	 * and a backup.
	 */
	private boolean setSelectingObject = false;

	public DesignToolBar2(ReportMain reportMain) {
		setFloatable(false);

		this.reportMain = reportMain;
		setBorder(new TitledBorder(""));
		
		fontList = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        String[] displayFontName = new String[fontList.length];
        for (int i=0; i<fontList.length; i++) {
        	displayFontName[i] = getDisplayName(fontList[i]);
        }
		fontFaceBox = new JComboBox(displayFontName);
		// The first face is selected before the item listener is attached, so this initial
		// selection never reaches itemStateChanged or the report.
		fontFaceBox.setSelectedIndex(0);
		fontFaceBox.addItemListener(this);
		
		fontSizeBox = new SpinBox(3, 99);
		// With no report loaded, font adjustment counts as on, and the 12-point default goes
		// through QbUtil.getAdjustedFont on that basis.
		boolean isAdjustFont = reportMain.report==null ? true : reportMain.report.isAdjustFont();
		fontSizeBox.setValue(QbUtil.getAdjustedFont(12, isAdjustFont));
		fontSizeBox.addActionListener(this);
		
		JPanel fontPanel = new JPanel(new BorderLayout());
		fontPanel.add(fontFaceBox, "Center");
		fontPanel.add(fontSizeBox, "East");
		// Equal maximum and minimum sizes fix the font panel at 228 by 35 pixels, so the toolbar
		// neither stretches nor squeezes the combo and spinner.
		fontPanel.setMaximumSize(new Dimension(228, 35));
		fontPanel.setMinimumSize(new Dimension(228, 35));
		add(fontPanel);
		addSeparator();
		
		addNewButton(boldBt = new JToggleButton(), LanguageEncoder.getText("Bold"), "BOLD", "BoldIcon.png");
		addNewButton(italicBt = new JToggleButton(), LanguageEncoder.getText("Italic"), "ITALIC", "ItalicIcon.png");
		addNewButton(underlineBt = new JToggleButton(), LanguageEncoder.getText("Underline"), "UNDERLINE", "UnderlineIcon.png");
		addNewButton(hAlignLeftBt = new JToggleButton(), LanguageEncoder.getText("Horizontal Align Left"), "H_ALIGN_LEFT", "LeftAlignIcon.png");
		addNewButton(hAlignCenterBt = new JToggleButton(), LanguageEncoder.getText("Horizontal Align Center"), "H_ALIGN_CENTER", "CenterAlignIcon.png");
		addNewButton(hAlignRightBt = new JToggleButton(), LanguageEncoder.getText("Horizontal Align Right"), "H_ALIGN_RIGHT", "RightAlignIcon.png");
		// One ButtonGroup makes the three alignment toggles mutually exclusive when clicked.
		horizAlign.add(hAlignLeftBt);
		horizAlign.add(hAlignCenterBt);
		horizAlign.add(hAlignRightBt);
		addSeparator();
		
		addNewButton(editBt = new JButton(), LanguageEncoder.getText("Edit Selected Object"), "EDIT", "EditIcon.png");
		addNewButton(dataFormatBt = new JButton(), LanguageEncoder.getText("Data Format"), "DATA_FORMAT", "DataFormatIcon.png");
		addNewButton(scriptingBt = new JButton(), LanguageEncoder.getText("Scripting"), "SCRIPTING", "ScriptingIcon.png");
		addNewButton(fontColorBt = new JButton(), LanguageEncoder.getText("Font Style and Size"), "FONT STYLE AND SIZE", "FontColorIcon.png");
		addNewButton(bgColorBt = new JButton(), LanguageEncoder.getText("Background Color"), "BG_COLOR", "BackgroundColorIcon.png");
		addNewButton(borderBt = new JButton(), LanguageEncoder.getText("Border"), "BORDER", "BorderIcon.png");
		addNewButton(dualColorsBt = new JButton(), LanguageEncoder.getText("Dual Colors"), "DUAL_COLORS", "DualColorsIcon.png");
		addNewButton(boundsBt = new JButton(), LanguageEncoder.getText("Bounds"), "BOUNDS", "BoundsIcon.png");
		addSeparator();
		
		addNewButton(pageSetupBt = new JButton(), LanguageEncoder.getText("Page Setup"), "PAGE_SETUP", "PageSetupIcon.png");
		addNewButton(previewDisplayRowsBt = new JButton(), LanguageEncoder.getText("Preview Display Options"), "PREVIEW_DISPLAY_OPTIONS", "PreviewOptionsIcon.png");
	}

	/**
	 * Names over 20 characters become their first 17 characters plus "...", 20 in total; a
	 * 25-character name loses its last 8. Only the display is shortened, and fontList keeps the
	 * full name for the report.
	 */
	private String getDisplayName(String orgName) {
		if (orgName.length()>20) {
			return orgName.substring(0, 17)+"...";
		} else {
			return orgName;
		}		
	}

	private void setIcon(AbstractButton button, String img) throws MalformedURLException {
		button.setIcon(IOUtil.getImageIcon(img));
	}
	
	/**
	 * Prefixes the icon file with the shared report image path before loading it; a failed load is
	 * logged and the button is still added, only without an icon. The action command set here is
	 * the string actionPerformed dispatches on.
	 */
	private void addNewButton(JButton newBtn, String tip, String command, String img) {
		img = ServerMessage.reportImagesPath+img;
		try {
			setIcon(newBtn, img);
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "Error loading image icon ["+img, e);
		}
		add(newBtn);
		newBtn.setToolTipText(tip);
		newBtn.setMargin(new Insets(0,0,0,0));
		newBtn.addActionListener(this);
		newBtn.setActionCommand(command);
	}

	/**
	 * Same steps as the JButton overload, for the toggle buttons; a click still reaches
	 * actionPerformed, which reads isSelected after the toggle has flipped.
	 */
	private void addNewButton(JToggleButton newBtn, String tip, String command, String img) {
		img = ServerMessage.reportImagesPath+img;
		try {
			setIcon(newBtn, img);
		} catch(Exception e) {
			LOGGER.log(Level.WARNING, "Error loading image icon ["+img, e);
		}
		add(newBtn);
		newBtn.setToolTipText(tip);
		newBtn.setMargin(new Insets(0,0,0,0));
		newBtn.addActionListener(this);
		newBtn.setActionCommand(command);
	}

	/**
	 * Enables or disables each control one by one; super is not called, so the toolbar's own
	 * enabled flag is left unchanged.
	 */
	public void setEnabled(boolean b) {
		fontFaceBox.setEnabled(b);
		fontSizeBox.setEnabled(b);
		boldBt.setEnabled(b);
		italicBt.setEnabled(b);
		underlineBt.setEnabled(b);
		hAlignLeftBt.setEnabled(b);
		hAlignCenterBt.setEnabled(b);
		hAlignRightBt.setEnabled(b);
		editBt.setEnabled(b);
		dataFormatBt.setEnabled(b);
		scriptingBt.setEnabled(b);
		fontColorBt.setEnabled(b);
		bgColorBt.setEnabled(b);
		borderBt.setEnabled(b);
		dualColorsBt.setEnabled(b);
		boundsBt.setEnabled(b);
		pageSetupBt.setEnabled(b);
		previewDisplayRowsBt.setEnabled(b);
	}

	/**
	 * elt must not be null, since its reference font and alignment are read directly; every
	 * control update below happens with setSelectingObject raised.
	 */
	public void setObject(ReportElement elt) {
		setSelectingObject = true;
		if (elt instanceof ReportImage || elt instanceof ReportTableElement) {
			resetObject();
		}
		Font font = elt.getRefFont();
		setFontFace(font);
		fontSizeBox.setValue(font.getSize());
		boldBt.setSelected(font.isBold());
		italicBt.setSelected(font.isItalic());
		underlineBt.setSelected(elt.isUnderline());
		// alignment codes: 1 = left, 0 = center, 2 = right
		hAlignLeftBt.setSelected(elt.getAlign()==1);
		hAlignCenterBt.setSelected(elt.getAlign()==0);
		hAlignRightBt.setSelected(elt.getAlign()==2);
  		setSelectingObject = false;
	}

    /**
     * Loads group formatting from the design panel's ruler panel. A non-null Font takes priority
     * for face, size, bold and italic; otherwise the separate values are used, where a null name
     * keeps the current face and a size of -1 keeps the current size. Underline and alignment
     * always come from their own getters, coded as in setObject.
     */
    public void setGroupObject() {
        setSelectingObject = true;
  		Font font = reportMain.designPanel.rulerPanel.groupFormatInitFont();
  		String fontName = reportMain.designPanel.rulerPanel.groupFormatInitFontName();
  		boolean fontItalic = reportMain.designPanel.rulerPanel.groupFormatInitFontItalic();
  		boolean fontBold = reportMain.designPanel.rulerPanel.groupFormatInitFontBold();
  		int fontSize = reportMain.designPanel.rulerPanel.groupFormatInitFontSize();
        int align = reportMain.designPanel.rulerPanel.groupFormatInitHAlignment();
        boolean underline = reportMain.designPanel.rulerPanel.groupFormatInitFontUnderline();
		
    	if(font != null) {
			setFontFace(font);
			fontSizeBox.setValue(font.getSize());
			boldBt.setSelected(font.isBold());
			italicBt.setSelected(font.isItalic());
    	} else {
			if (fontName != null) {
				// getName falls back to index 0 when the name is not an installed family, so an
				// unknown group font shows the first system family.
				fontFaceBox.setSelectedIndex(getName(fontName));
			}
			if (fontSize != -1 ) {
				fontSizeBox.setValue(fontSize);
			}
			boldBt.setSelected(fontBold);
			italicBt.setSelected(fontItalic);
    	}
		
		underlineBt.setSelected(underline);
		hAlignLeftBt.setSelected(align==1);
		hAlignCenterBt.setSelected(align==0);
		hAlignRightBt.setSelected(align==2);
		setSelectingObject = false;
    }
  
	
	public void resetObject() {
		boldBt.setSelected(false);
		italicBt.setSelected(false);
		underlineBt.setSelected(false);
		hAlignLeftBt.setSelected(false);
		hAlignCenterBt.setSelected(false);
		hAlignRightBt.setSelected(false);
	}

	/**
	 * A null font is ignored. This method does not raise setSelectingObject, so when called on its
	 * own, a change of index reaches itemStateChanged and is applied to the report.
	 */
	public void setFontFace(Font font) {
		if (font==null) return;
		fontFaceBox.setSelectedIndex(getName(font.getName()));
	}
	
	/**
	 * Finds a font name in fontList ignoring case, after cutting everything from the last dot on;
	 * "Arial.Bold" becomes "arial" and matches the "Arial" entry. Without a match it returns 0, so
	 * the first system family is selected.
	 */
	private int getName(String name) {
		name = name.toLowerCase();
		int lastDot = name.lastIndexOf('.');
		if (lastDot>-1) {
			name = name.substring(0, lastDot);
		}
		for (int i=0; i<fontList.length; i++) {
			if (name.equals(fontList[i].toLowerCase())) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Turns on design mode and backs up the report before every edit, then dispatches. The spinner
	 * is matched by source and everything else by the command strings given in the constructor.
	 * Alignment uses the same codes setObject reads: 1 left, 0 center, 2 right. An unrecognised
	 * command is only logged, after the backup has already been made.
	 */
	public void actionPerformed(ActionEvent e) {
		reportMain.isDesignMode = true;
		String command = e.getActionCommand();
		reportMain.createBackupReport();
		if (e.getSource()==fontSizeBox) {
			reportMain.setEltFontSize(fontSizeBox.getValue());
		} else if (command.equals("BOLD")) {
			reportMain.setEltFontBold(boldBt.isSelected());
		} else if (command.equals("ITALIC")) {
			reportMain.setEltFontItalic(italicBt.isSelected());
		} else if (command.equals("UNDERLINE")) {
			reportMain.setEltUnderline(underlineBt.isSelected());
		} else if (command.equals("H_ALIGN_LEFT")) {
			reportMain.setEltAlign((short) 1);
		} else if (command.equals("H_ALIGN_CENTER")) {    
			reportMain.setEltAlign((short) 0);
		} else if (command.equals("H_ALIGN_RIGHT")) {
			reportMain.setEltAlign((short) 2);
		} else if (command.equals("EDIT")) {
			reportMain.setEltText();
		} else if (command.equals("DATA_FORMAT")) {
			reportMain.setEltFormat();
		} else if (command.equals("SCRIPTING")) {
			reportMain.setEltScript();
		} else if (command.equals("FONT STYLE AND SIZE")) {
			reportMain.setEltFont();
		} else if (command.equals("BG_COLOR")) {
			reportMain.setEltBackgroundColor();
		} else if (command.equals("BORDER")) {
			reportMain.setEltBorder();
		} else if (command.equals("DUAL_COLORS")) {
			reportMain.setEltDualColors();
		} else if (command.equals("BOUNDS")) {
			reportMain.setEltBounds();
		} else if (command.equals("PAGE_SETUP")) {			
			reportMain.pageSetup();
		} else if (command.equals("PREVIEW_DISPLAY_OPTIONS")) {
			reportMain.setPreviewDataOptions();
		} else {
			LOGGER.warning("Unknown command: " + command);
		}
	}
	
   /**
    * Only SELECTED events act. A combo change also fires a DESELECTED event for the previous item,
    * and skipping it means one face change gives one backup and one update. The combo index leads
    * back to the full, untruncated family name in fontList.
    */
   public void itemStateChanged(ItemEvent e) {
   	if (setSelectingObject) return;
		Object obj = e.getSource();
        if (e.getStateChange()==ItemEvent.SELECTED) {
        	reportMain.createBackupReport();
			if (obj == fontFaceBox) {
				reportMain.setEltFontFace(fontList[fontFaceBox.getSelectedIndex()]);
			}
        }
	}
}
