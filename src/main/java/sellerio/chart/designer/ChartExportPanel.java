/*
 * Collects the settings for exporting a chart: file name, output format, size and image options.
 * The constructor strips a known extension from the name and fills the format combo from a
 * LinkedHashMap that maps each localized title to its extension. It then selects the second entry.
 * getChoice turns the selected title into a numeric format code, and itemStateChanged uses those
 * codes to enable or disable the data-map, grayscale and transparency checkboxes. processTextField
 * converts a typed size from the display unit into pixels and keeps the last accepted width or
 * height.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.common.swing.PanelAction;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;

/**
 * The panel to choose name, format and size for exporting a chart
 *
 */
public class ChartExportPanel extends PanelAction implements ItemListener
{
    private static final Logger LOGGER = Logger.getLogger(ChartExportPanel.class.getName());

    /**
     * These localized titles serve both as combo labels and as the strings getChoice matches
     * against, so both must use the same constants.
     */
    private static final String PAC = LanguageEncoder.getText("PAC - Chart In Pack Format");
    private static final String PNG = LanguageEncoder.getText("PNG - Portable Network Graphics");
    private static final String TPL = LanguageEncoder.getText("TPL - Chart Template");
    private static final String JPG = LanguageEncoder.getText("JPG - JPEG");
    private static final String BMP = LanguageEncoder.getText("BMP - OS/2 or Windows Bitmap");
    private static final String TXT = LanguageEncoder.getText("TXT - Data Source File");
    private static final String XML = LanguageEncoder.getText("XML - Data Source File");
    private static final String PDF = LanguageEncoder.getText("PDF - ACROBAT");
    private static final String XLS = LanguageEncoder.getText("XLS - MS Excel");
    private static final String SVG = LanguageEncoder.getText("SVG - Scalable Vector Graphics");
    private static final String SWF = LanguageEncoder.getText("SWF - Flash");
    private static final String GIF = LanguageEncoder.getText("GIF - CompuServe");
    private static final String WMF = LanguageEncoder.getText("WMF - Windows Meta File");
    
    public JTextField edTitle;
    JTextField edLocation, chartTitle;
    JCheckBox  chkUpdate, chkTitle, chkRandomLocation, chkSpecificLocation, chkTransparent;
    JCheckBox chkGenerateDataMapFile;
    JCheckBox chkGrayScale;
    JComboBox folderChoice;
    public JTextField twidth, theight;
    JComboBox choiceFormats;
    /**
     * width and height hold the last accepted pixel size; displayUnit 0 means pixels, 1 means
     * inches and any other value means centimetres.
     */
    int width, height, displayUnit;
    /**
     * Insertion order is kept, and each title maps to its extension with a leading dot, e.g. the
     * PNG title to ".png".
     */
    LinkedHashMap<String, String> exportExtensionHashMap = new LinkedHashMap<String, String>();
    
    public ChartExportPanel( String filename, int w, int h, boolean isBackgroundTransparent, int displayunit )
    {
        // Only the case-sensitive endings .tpl, .cht and .pac are cut, by four characters:
        // "sales.pac" becomes "sales", while "sales.png" stays unchanged.
        if(filename.endsWith(".tpl") || filename.endsWith(".cht") || filename.endsWith(".pac"))
        {
            filename = filename.substring(0, filename.length() - 4);
        }
        this.width = w;
        this.height = h;
        displayUnit= displayunit;
        setLayout(new BorderLayout());
        setBackground(Color.lightGray);
        JPanel panel2 = new JPanel();
        panel2.add(new JLabel(LanguageEncoder.getText("Name")));
        panel2.add(edTitle = new JTextField(filename, 40));

        JPanel panel3 = new JPanel();
        panel3.setLayout(new FlowLayout( FlowLayout.LEFT));
        panel3.add(new JLabel(LanguageEncoder.getText("Save as Type")));
        // The combo must exist before initExportOptions, because putExportFormatToExtensionHashMap
        // adds items only when choiceFormats is non-null.
        choiceFormats = new JComboBox<String>();

        initExportOptions();
        // The listener is registered after the items are added, so the selection events from
        // filling the combo cannot reach itemStateChanged before the checkboxes below exist.
        choiceFormats.addItemListener(this);
        panel3.add(choiceFormats);
        
        JPanel panel4 = new JPanel();
        panel4.setLayout(new FlowLayout( FlowLayout.LEFT));
        panel4.add(new JLabel(LanguageEncoder.getText("width")));
        panel4.add(twidth = new JTextField(width + "", 5));
        panel4.add(new JLabel(LanguageEncoder.getText("height")));
        panel4.add(theight = new JTextField(height + "", 5));

        if ( displayUnit == 0 )
            	panel4.add(new JLabel(LanguageEncoder.getText("Pixel")));
        else if( displayUnit == 1 )
        		panel4.add(new JLabel(LanguageEncoder.getText("Inch")));
        else  
        		panel4.add(new JLabel(LanguageEncoder.getText("cm")));
        
        JPanel panel5 = new JPanel();
        panel5.setLayout(new GridLayout(1,-1));
        chkTransparent = new JCheckBox(LanguageEncoder.getText("Set Background Transparent"), isBackgroundTransparent);
        panel5.add(chkTransparent);

        chkGenerateDataMapFile = new JCheckBox(LanguageEncoder.getText("Generate Data Map File"), false);
        panel5.add(chkGenerateDataMapFile);

        chkGrayScale = new JCheckBox(LanguageEncoder.getText("Use Grayscale"), false);
        panel5.add(chkGrayScale);

        JPanel bpanel = new JPanel();
        bpanel.setLayout(new GridLayout(4,1));

        panel2.setAlignmentX(LEFT_ALIGNMENT);
        panel3.setAlignmentX(LEFT_ALIGNMENT);
        panel4.setAlignmentX(LEFT_ALIGNMENT);
        panel5.setAlignmentX(LEFT_ALIGNMENT);
        
        bpanel.add(panel2);
        bpanel.add(panel3);
        bpanel.add(panel4);
        bpanel.add(panel5);

        // Index 1 is the PNG title; selecting it fires itemStateChanged with code 10, which
        // enables data map, grayscale and transparency.
        choiceFormats.setSelectedIndex(1);
        chkTransparent.setEnabled( true );
        add("North", bpanel);
        edTitle.requestFocus();
    }
    
    private void initExportOptions()
    {
        putExportFormatToExtensionHashMap(PAC, "pac");
        putExportFormatToExtensionHashMap(PNG, "png");
        putExportFormatToExtensionHashMap(TPL, "tpl");
        putExportFormatToExtensionHashMap(JPG, "jpg");
        putExportFormatToExtensionHashMap(BMP, "bmp");
        putExportFormatToExtensionHashMap(TXT, "txt");
        putExportFormatToExtensionHashMap(XML, "xml");
        putExportFormatToExtensionHashMap(PDF, "pdf");
        putExportFormatToExtensionHashMap(XLS, "xls");
        putExportFormatToExtensionHashMap(SVG, "svg");
        putExportFormatToExtensionHashMap(SWF, "swf");
        putExportFormatToExtensionHashMap(GIF, "gif");
        try
        {
            // If the class cannot be loaded, Class.forName throws, the exception is logged at FINE
            // and WMF is left out of the list, so getChoice cannot return 8.
            Class<?> objClass = Class.forName("sellerio.util.internal.WMF");
            if(objClass != null)
            {
                putExportFormatToExtensionHashMap(WMF, "wmf");
            }
        } catch(Exception ex)
        {
            LOGGER.log(Level.FINE, "Failed to initialize WMF export format", ex);
        }
    }
    
    private void putExportFormatToExtensionHashMap(String title, String extension)
    {
        // A repeated title keeps its first extension in the map.
        if ( ! exportExtensionHashMap.containsKey(title))
            exportExtensionHashMap.put(title, "."+extension );

        if ( choiceFormats != null )
            choiceFormats.addItem(title);
    }
    
    public String getTitle ()	{ return edTitle.getText();	}
    public void setTitle(String title)
    {
        edTitle.setText(title);
    }

  /**
   * Callback method for item state change event
   */
    @Override
    public void itemStateChanged (ItemEvent e)	{
        // Events from the location checkbox only move focus and skip the format-dependent enabling
        // below.
        if (e.getSource() == this.chkSpecificLocation )
        {
            if ( chkSpecificLocation.isSelected() )
  	            edLocation.requestFocus();
            return;
        }
	      
        // Codes 2, 5, 8, 11, 12, 13, 14, 15, 16 and 18 (BMP, TPL, WMF, TXT, XML, PDF, SVG, SWF,
        // PAC, XLS) disable data map and grayscale. Only GIF (1) and PNG (10) allow transparency.
        // For example, JPG (7) enables data map and grayscale but disables transparency.
        int item = getChoice();
        boolean b = item != 2 && item != 5 && item !=8 && item != 11
        && item !=12 && item !=13 && item !=14 && item !=15 && item != 16 && item != 18;
        chkGenerateDataMapFile.setEnabled( b );
        chkGrayScale.setEnabled( b );
    	chkTransparent.setEnabled( item == 1 || item == 10 );
    }

    /**
     * Returns false while chkUpdate is null, as it is unless something assigns it.
     */
    public boolean isUpdateChecked() { return chkUpdate != null && chkUpdate.isSelected(); }
    public boolean isTransparent() { return chkTransparent.isSelected(); }
    public boolean getGenerateDataMapFile()	{
        // A disabled checkbox reports false even when it is checked, so the current format decides
        // the result.
        if ( ! chkGenerateDataMapFile.isEnabled() ) return false;
        return chkGenerateDataMapFile.isSelected();
    }
  
    public boolean getUseGrayScale()	{
        if ( ! chkGrayScale.isEnabled() ) return false;
        return chkGrayScale.isSelected();
    }

    /**
     * Converts the size in the given text field to pixels; an invalid or
     * out of range value restores the previous size.
     */
    public int processTextField( JTextField txt ) {
        int newvalue;
        try {
            double dblvalue = Double.valueOf( txt.getText()).doubleValue();
            // Pixels are truncated. Inches go through QbUtil.toPixel, and centimetres are first
            // divided by 2.54, so "2.54" in cm mode becomes toPixel(1.0).
            if ( displayUnit == 0 )
            		newvalue = (int)dblvalue;
            else if ( displayUnit == 1 )
            		newvalue = QbUtil.toPixel( dblvalue );
            else 
            		newvalue = QbUtil.toPixel( dblvalue/2.54 );
    	  }	catch ( Exception ex ) {
          LOGGER.log(Level.FINEST, "Failed to convert units", ex);
          // On any parse or conversion error, the field text is reset to the stored size for that
          // field.
          txt.setText( Integer.valueOf(( txt == twidth ? width : height )).toString() );
          return( txt == twidth ? width : height );
      }
      // The range 1..10000 is checked after conversion to pixels, e.g. "0" or "20000" in pixel
      // mode restores the previous value.
      if ( newvalue < 1 || newvalue > 10000 ) {
          txt.setText( Integer.valueOf(( txt == twidth ? width : height )).toString() );
          return( txt == twidth ? width : height );
      }
      // Any field other than twidth is treated as height; storing the accepted value makes it the
      // one restored on a later rejection.
      if ( txt == twidth )
          width = newvalue;
      else
          height = newvalue;
      return newvalue;
    }
  
    public final int getChoice() {
    	// Codes are not contiguous: 3, 4, 6, 9 and 17 are never returned, and a title matching no
    	// constant gives -1.
    	String str = choiceFormats.getSelectedItem().toString();
    	if(str.equals(GIF)) {
    		return 1;
    	} else if(str.equals(BMP)) {
    		return 2;
    	} else if(str.equals(TPL)) {
    		return 5;
    	} else if(str.equals(JPG)) {
    		return 7;
    	} else if(str.equals(WMF)) {
    		return 8;
    	} else if(str.equals(PNG)) {
    		return 10;
    	} else if(str.equals(TXT)) {
    		return 11;
    	} else if(str.equals(XML)) {
    		return 12;
    	} else if(str.equals(PDF)) {
		return 13;
	    } else if(str.equals(SVG)) {
		return 14;
	    } else if(str.equals(SWF)) {
		return 15;
	    } else if(str.equals(PAC)) {
		return 16;
	    } else if(str.equals(XLS)) {
		return 18;
	    } else {
    		return -1;
    	}
    }
}
