/*
 * A dialog that lets the user pick an image by URL or relative path, preview it, choose how it is
 * laid out and give its width and height in inches, pixels or millimeters. The constructor builds
 * the panels, fills them from an existing ReportImage and clicks the list panel's refresh button.
 * Picking a list entry, the refresh button and the Calculate Default Size button all reload the
 * preview and refill the size fields. On OK the input is checked and the dialog is hidden. The
 * caller then reads the image URL, relative path, display option, size and ratio through the
 * getters. Two fields hold state between calls: savedSelectedUnit records which unit the size
 * fields are in, and the setDisplayOption flag stops radio button events from running again while
 * the code changes the buttons itself.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import sellerio.common.client.FileInfo;
import sellerio.common.client.ServerMessage;
import sellerio.common.swing.QbDialog;
import sellerio.common.swing.SmartGridLayout;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.util.internal.ImageData;

/**
 * Serves as its own file filter, list listener, button and combo listener, and checkbox and radio
 * listener, so every UI event is handled by the methods below.
 */
public class BackgroundImageDialog extends QbDialog implements FilenameFilter, ListSelectionListener, ActionListener, ItemListener
 {
	private static final Logger LOGGER = Logger.getLogger(BackgroundImageDialog.class.getName());
	
    private YAImageCanvas imageCanvas;
    private JButton btnOK, btnCancel, defaultSize;
    private ImageListPanel extendchoice;
    private JLabel sizelabel;
    private JRadioButton ch_center, ch_fit, ch_tile;
    private JTextField radiusIncreaseTF;
    private JTextField widthField, heightField;
    private JComboBox unitList;
    private ReportImage image;
    /**
     * Display modes, compared directly with ReportImage.getImageOption() in setValues; NONE stands
     * for an unchecked enable box rather than a layout.
     */
    final static public int CENTER = 0;
    final static public int FIT = 1;
    final static public int TILE = 2;
    final static public int NONE = 3;
    private int display_option = CENTER;
    /**
     * Set only by the three-argument show; windowOpened fills in the size only when it is
     * non-null.
     */
    private URL file_url;
    private JCheckBox enableBGImage;
    /**
     * URL of the image most recently loaded into the preview; getImageURL hands it out only while
     * the enable box is checked.
     */
    URL imageURL;
    /**
     * Set by getURL for paths without a file or http prefix, cleared for absolute ones, and worked
     * out again by checkRelativeURL on OK.
     */
    String relativeURL = null;
    /**
     * Becomes true only when OK closes the dialog, whether or not the background was enabled.
     */
    boolean isModified = false;
    /**
     * False selects the dial mode, which has the ratio field and only the Center radio button.
     */
    boolean isBackgroundImage = true;
    private boolean setDisplayOption = false; // if true, don't perform action when itemStateChanged
    private ReportMain parent;
    /**
     * Always names the unit the text in widthField and heightField is currently in; the combo's
     * own index moves first, and the conversion in actionPerformed uses the pair to know what to
     * convert from.
     */
    private int savedSelectedUnit; // 0 = inch, 1 = pixel, 2 = millimeter
    
    public BackgroundImageDialog( ReportMain parent, ReportImage image, boolean tileOption, String title) {
        super(parent, title, true);
        this.parent = parent;
        this.image = image;
        // The mode comes only from the title: background mode only when the title equals the
        // localized background title, ignoring case.
        isBackgroundImage = title.equalsIgnoreCase(LanguageEncoder.getText("Choose A Background Image"));
        JPanel con = (JPanel) getContentPane();
        con.setBackground(Color.lightGray);
        
        JPanel p = new JPanel();
        p.setBorder(new TitledBorder(LanguageEncoder.getText("Preview")));
        p.setLayout(new BorderLayout());
        p.add("Center",imageCanvas = new YAImageCanvas());
        // A blank text reserves room for the "Size WxH px" line, which later code writes and
        // clears with the same kind of blank string.
        p.add("South",sizelabel = new JLabel("                     "));
        p.setPreferredSize(new Dimension(350, 350));
        
        JPanel p1 = new JPanel();
        p1.setLayout(new FlowLayout(FlowLayout.RIGHT));
        p1.add(btnOK = new JButton(LanguageEncoder.getText("OK")));
        p1.add(btnCancel = new JButton(LanguageEncoder.getText("Cancel")));
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        
        extendchoice = new ImageListPanel( this, parent, LanguageEncoder.getText("Image URL:"));
        extendchoice.setValue("");
        
        JPanel lp = new JPanel();
        lp.setBorder(new TitledBorder(LanguageEncoder.getText("Location")));
        lp.setLayout(new BorderLayout());
        lp.add("Center",extendchoice);
        
        JPanel ep=new JPanel();
        ep.setLayout(new BorderLayout());
        ep.add("Center", enableBGImage = new JCheckBox(LanguageEncoder.getText("Enable Background Image")));
        enableBGImage.addItemListener(this);

        con.add("Center",p);
        JPanel bp = new JPanel();
        bp.setLayout(new BorderLayout());
        bp.add("East",p1);
        
        // Display options
        JPanel op = new JPanel();
        op.setBorder(new TitledBorder(LanguageEncoder.getText("Display Option")));
        op.setLayout(new FlowLayout(FlowLayout.LEFT));
        
        // gauge chart specific: radius ratio of the dial image
        if (!isBackgroundImage) {
			op.add(new JLabel(LanguageEncoder.getText("Radius (1 = 100% of Dial Chart Radius):")));
			radiusIncreaseTF = new JTextField("1");
			radiusIncreaseTF.setPreferredSize(new Dimension(80, 20));
			op.add(radiusIncreaseTF);
        }
        // Image dimension
        JPanel dp = new JPanel();
        dp.setBorder(new TitledBorder(LanguageEncoder.getText("Dimension")));
        // Eight components are added in order: width label, width field, unit combo, blank label,
        // height label, height field, blank label and the default-size button.
        dp.setLayout(new SmartGridLayout(4, 2));
        String emptyStr = "";
        String labelName = LanguageEncoder.getText("Width");
        JLabel label = new JLabel(labelName);
        dp.add(label);
        widthField = new JTextField(10);
        dp.add(widthField);
        //Create a combo box for choosing unit
        String[] unitStrings = { LanguageEncoder.getText( "inch"), LanguageEncoder.getText( "pixel"),LanguageEncoder.getText("millimeter")};
       
        unitList = new JComboBox(unitStrings);
        // Index 0 (inch) matches the starting value of savedSelectedUnit. The listener is added
        // after this call, so this selection runs no conversion.
        unitList.setSelectedIndex(0);
        unitList.addActionListener(this);
        dp.add(unitList);
        
        JLabel label4 = new JLabel(emptyStr);
        dp.add(label4);
        
        labelName = LanguageEncoder.getText("Height");
        label = new JLabel(labelName);
        dp.add(label);
        heightField = new JTextField(10);
        dp.add(heightField);
        
        JLabel label5 = new JLabel(emptyStr);
        dp.add(label5);

        defaultSize = new JButton(LanguageEncoder.getText("Calculate Default Size"));
        defaultSize.addActionListener(this);
        dp.add(defaultSize);
        
        // Fit and Tile are created only in background mode. In dial mode ch_fit and ch_tile stay
        // null, which is why setDisplayOption checks them for null.
        ButtonGroup ckgroup = new ButtonGroup();
        op.add( ch_center = new JRadioButton( LanguageEncoder.getText("Center"), true));
        if ( isBackgroundImage) {
	        op.add( ch_fit = new JRadioButton( LanguageEncoder.getText("Fit"), false));
	        op.add( ch_tile = new JRadioButton( LanguageEncoder.getText("Tile"), false));
        }
        ckgroup.add( ch_center);
        ch_center.addItemListener( this);
        if ( isBackgroundImage) {
	        ckgroup.add( ch_fit);
	        ch_fit.addItemListener( this);
	        ckgroup.add( ch_tile);
	        ch_tile.addItemListener( this);
        }
        // Runs while the enable box is still unchecked, so the input controls start disabled.
        setDisplayOption(display_option);
        
        // With tileOption the enable box and the display options are shown. Without it both stay
        // out of the layout, and the box is forced on instead.
        if (tileOption) {
			con.add("North",ep);

			JPanel mp = new JPanel();
			mp.setLayout(new BorderLayout());
			mp.add("North",lp);

			JPanel dopanel = new JPanel();
			dopanel.setLayout(new BorderLayout());
			dopanel.add("North", dp);
			dopanel.add("Center",op);
			mp.add("Center",dopanel);

			mp.add("South",bp);
			con.add("South",mp);
        } else {
			// Checking the box fires itemStateChanged, which calls setDisplayOption(CENTER) again
			// and so enables the input controls.
			this.enableBGImage.setSelected(true);
			this.defaultSize.setText(LanguageEncoder.getText("Reset to Default"));
			
			JPanel mp=new JPanel();
			mp.setLayout(new BorderLayout());
			mp.add("North",lp);
			mp.add("Center",dp);

			mp.add("South",bp);
			con.add("South",mp);
        }

        // An existing image always starts enabled, which enables the controls the same way.
        if (image != null)
        	this.enableBGImage.setSelected(true);
        
        // set values to components
        setValues(image);
        setPosition();
        // Clicked after setValues, so the refresh sees the path taken from the existing image.
        extendchoice.btnRefresh.doClick();
    }

    /**
     * The title is not the background title, so this constructor always opens the dial mode
     * without the enable box.
     */
    public BackgroundImageDialog( ReportMain parent, ReportImage image) {
    	this( parent, image, false, LanguageEncoder.getText("Insert Image"));
    }
    
    /**
     * Prefers the stored path over the stored URL. If the image has neither, it returns before the
     * size and option fields are touched.
     */
    private void setValues(ReportImage image) {
		if (image == null)
			return;
		
		if (image.getImagePath() != null)
			extendchoice.setValue(image.getImagePath());
		else if (image.getImageURL() == null) {
			return;
		} else {
			extendchoice.setValue(image.getImageURL().toString());
		}
		
		// Width and height are stored in inches, also when the report is in cm. Stored inches are
		// shown in hundredths, then formatted back to two decimals: 1.5 becomes 150 and then "1.50".
		widthField.setText(setFractionDigits((int) Math.round(image.getWidth() * 100.0)));
		heightField.setText(setFractionDigits((int) Math.round(image.getHeight() * 100.0)));
		
    	// Selecting a radio button fires itemStateChanged, which updates display_option. Any
    	// stored option other than FIT or TILE falls back to Center.
    	if (image.getImageOption() == FIT)
    		ch_fit.setSelected(true);
    	else if (image.getImageOption() == TILE)
    		ch_tile.setSelected(true);
    	else 
    		ch_center.setSelected(true);
	}

	/**
	 * pack() comes first so the dialog has its final size before it is centered on the parent.
	 */
	private void setPosition() {
        pack();
		setLocationRelativeTo(getParent());
    }
    
	/**
	 * Sets the list text and imageURL without loading the preview, unlike the three-argument show.
	 */
	public void show(URL file_url)
    {
        imageURL = file_url;
        extendchoice.setValue( file_url.toString());
		super.setVisible(true);
    }

    public void show(URL directory_path, int display_option)
    {
    	show( directory_path, null, display_option);
    }
    
    /**
     * Loads the preview straight from the URL. The enable box is checked only when the mode is not
     * NONE and the image actually loaded.
     */
    public void show(URL directory_path, String relativeURL, int display_option)
    {
    	imageURL = directory_path;
        String directory = directory_path.toString();
        this.file_url = directory_path;
        imageCanvas.setImage(directory_path);
        int index = directory.lastIndexOf( '/');
        enableBGImage.setSelected(display_option != NONE && imageCanvas.getImage() != null);
        
        // The list text and display option are updated only when the URL string contains a '/'.
        if (index != -1)
        {
            String fileName = directory.substring(index + 1);
            
            extendchoice.setValue( directory);
            setDisplayOption(display_option);
        }
		super.setVisible(true);
    }
    

    public void setRatio(double ratio)
    {
        radiusIncreaseTF.setText(""+ratio);
    }

    
    public void addChoice(URL url)
    {
        extendchoice.setValue( url.toString());
    }

    /**
     * The check ignores case because the name is uppercased first: "photo.JpEg" passes,
     * "photo.bmp" does not.
     */
    public boolean accept(File dir, String name)
    {
        String name_upper = name.toUpperCase();
        
        return name_upper.endsWith( ".GIF") ||
        			name_upper.endsWith( ".PNG") ||
               name_upper.endsWith( ".JPG") ||
               name_upper.endsWith( ".JPEG");
    }


    /**
     * Returns null while the enable box is unchecked, even if an image is loaded, so callers can
     * treat null as "no image".
     */
    public URL getImageURL()
    {
        if (imageURL != null && enableBGImage.isSelected())
        {
        	return imageURL;
        }
        else
            return null;
    }

    
    public String getRelativeURL()
    {
        if (relativeURL != null)
            return relativeURL;
        else
            return null;
    }

    /**
     * Parses the list panel text as an absolute URL. Any failure, such as a path with no scheme,
     * returns null and is logged at FINEST.
     */
    public URL getDialogImageURL()
    {
        try {
        	return new URL(extendchoice.getValue());
        } catch (Throwable ex) {
            LOGGER.log(Level.FINEST, "Failed to get image URL", ex);
            return null;
		}
    }
    
    public int getDisplayOption()
    {
        return display_option;
    }
    
    /**
     * Converts the field into the report's unit: centimeters when parent.isCm, otherwise inches.
     * Example: a cm report with the unit on millimeter and "25.4" gives 2.54, and an inch report
     * gives 1.0. Text that is not a number throws from parseDouble; an unknown unit gives -1,
     * which OK rejects as not positive.
     */
    public double getImageWidth()
    {
    	if (parent.isCm) {
    		if ( savedSelectedUnit == 0) { // selected unit is inch... so widthField is in inch
    			return Double.parseDouble( widthField.getText()) * 2.54 ; // cm = inch * 2.54
    		} else if (savedSelectedUnit == 1) { // selected unit is pixel
    			return QbUtil.toInch(Double.parseDouble( widthField.getText())) * 2.54; //inch to cm
    		} else if (savedSelectedUnit == 2) { // selected unit is millimeter
    			return Double.parseDouble( widthField.getText()) / 10; //mm to cm
    		} else 
    			return -1;
    	} else {
	    	if ( savedSelectedUnit == 0) {
	    		return Double.parseDouble( widthField.getText());
	    	} else if (savedSelectedUnit == 1) { // selected unit is pixel
	    		return QbUtil.toInch(Double.parseDouble( widthField.getText()));
	    	} else if (savedSelectedUnit == 2) { // selected unit is millimeter
	    		return Double.parseDouble( widthField.getText()) / 25.4; //mm to inch
	    	} else 
	    		return -1;
    	}
    }
    
    /**
     * Same conversion as getImageWidth, applied to heightField.
     */
    public double getImageHeight()
    {
    	if (parent.isCm) {
    		if ( savedSelectedUnit == 0) {
    			return Double.parseDouble( heightField.getText()) * 2.54; // cm = inch * 2.54
    		} else if (savedSelectedUnit == 1) {
    			return QbUtil.toInch(Double.parseDouble( heightField.getText())) * 2.54 ; // cm = inch * 2.54
    		} else if (savedSelectedUnit == 2) {
    			return Double.parseDouble( heightField.getText()) / 10;
    		} else 
    			return -1;
    	} else {
	    	if ( savedSelectedUnit == 0) {
	    		return Double.parseDouble( heightField.getText());
	    	} else if ( savedSelectedUnit == 1) {
	    		return QbUtil.toInch(Double.parseDouble( heightField.getText()));
	    	} else if ( savedSelectedUnit == 2) { // selected unit is millimeter
	    		return Double.parseDouble( heightField.getText()) / 25.4;
	    	} else 
	    		return -1;
    	}
    }
    
    /**
     * In dial mode every mode except NONE becomes CENTER, so setDisplayOption(TILE) still leaves
     * display_option at 0. The canvas is given the stored field, not the argument.
     */
    private void setDisplayOption(int display_option)
    {
    	if (isBackgroundImage ||
    			display_option == NONE) {
            this.display_option = display_option;
        }
        else {
            this.display_option = 0;
        }
        
		// Stops the setSelected calls below from re-entering setDisplayOption through
		// itemStateChanged.
		this.setDisplayOption = true;

		// use the display_option field here because it could be different from
		// the display_option parameter
    	imageCanvas.setDisplayOption(this.display_option);
    	
        switch (this.display_option) {
        case CENTER:
            ch_center.setSelected(true);
            break;
        case FIT:
        	if (ch_fit != null)
        		ch_fit.setSelected(true);
        	else
        		ch_center.setSelected(true);

            break;
        case TILE:
        	if (ch_tile != null)
        		ch_tile.setSelected(true);
        	else
        		ch_center.setSelected(true);
        	break;
        // NONE unchecks the enable box, so every control below is disabled.
        default: // NONE
        	enableBGImage.setSelected(false);
            break;
        }

        // The null checks skip controls that the current mode did not create, such as
        // radiusIncreaseTF in background mode.
        if (extendchoice != null)
        	extendchoice.setEnabled(enableBGImage.isSelected());
        
        if (ch_center != null)
        	ch_center.setEnabled(enableBGImage.isSelected());
        
        if (ch_fit != null)
        	ch_fit.setEnabled(enableBGImage.isSelected());
        
        if (ch_tile != null)
        	ch_tile.setEnabled(enableBGImage.isSelected());
        
        if (radiusIncreaseTF != null)
        	radiusIncreaseTF.setEnabled(enableBGImage.isSelected());
        
        if (widthField != null)
        	widthField.setEnabled(enableBGImage.isSelected());
        
        if (heightField != null)
        	heightField.setEnabled(enableBGImage.isSelected());
        
        if (unitList != null)
        	unitList.setEnabled(enableBGImage.isSelected());
        
        if (defaultSize != null)
        	defaultSize.setEnabled(enableBGImage.isSelected());

        // Cleared at the end so that later clicks by the user reach itemStateChanged again.
        this.setDisplayOption = false;
    }


    boolean isModified()
    {
        return isModified;
    }
    
    // the bottom label is used to display the image size
    public void windowOpened(WindowEvent e)
    {
        // Runs only after the three-argument show. A new image gets its default size; an existing
        // one gets its stored inch size with the unit reset to inch.
        if (this.file_url != null) {
            Dimension d = ImageData.getSize(imageURL, ServerMessage.getComponent());

            if (d.width != 0) {
                sizelabel.setText(LanguageEncoder.getText("Size") + " "
						+ d.width + "x" + d.height + " "
						+ LanguageEncoder.getText("px"));

				if (image == null) {
                    defaultSize.doClick();
                } else {
            	    widthField.setText(setFractionDigits((int)Math.round(image.getWidth() * 100.0)));
				    heightField.setText(setFractionDigits((int)Math.round(image.getHeight() * 100.0)));
            	    unitList.setSelectedIndex(0);
                }
            }
        }
    }

    /**
     * Handles OK, Cancel, the unit combo and the default-size button. On OK with the box checked,
     * the code reloads the list, then requires a loaded image, a ratio between 0 and 5 in dial
     * mode, a relative path and a positive width and height. It notifies listeners only after all
     * of these pass.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object target = e.getSource();
        if (target == btnOK) {
        	if (!this.enableBGImage.isSelected()) {
				// A disabled background ends with no URL, so getImageURL returns null to the
				// caller.
				this.imageURL = null;
			} else {
        		this.extendchoice.btnRefresh.doClick();
        		if (this.display_option != NONE && this.imageCanvas.getImage() == null) {
        			// prompt user to choose an image
        			String msg = LanguageEncoder.getText("Please choose an image!");
        			new JMessageDialog(this, LanguageEncoder.getText("Error"), msg);
        			return;
        		} 

        		if (!isBackgroundImage) {
					// A ratio that is not a number reads as 1.0 in getRatio and so passes this
					// range check.
					if (this.getRatio() < 0 || this.getRatio() > 5) {
						String msg = LanguageEncoder
								.getText("Gauge radius must be between 0 and 5!");
						new JMessageDialog(this, LanguageEncoder.getText("Error"),
								msg);
						return;
					}
				}

        		if (this.display_option != NONE && !checkRelativeURL()) {
					String msg = LanguageEncoder
							.getText("Cannot use relative path for this directory!");
					new JMessageDialog(this, LanguageEncoder.getText("Error"),
							msg);
					return;
				}
        		
        		// Checked before fireEvent, so listeners are notified only once the size is valid.
        		if (widthField.getText().trim().equals("") || getImageWidth() <= 0) {
        			new JMessageDialog(this, LanguageEncoder
    						.getText("Error"), LanguageEncoder
    						.getText("Please specify the width of this image."));
        			return;
        		}
        		
        		if (heightField.getText().trim().equals("") || getImageHeight() <= 0) {
        			new JMessageDialog(this, LanguageEncoder
    						.getText("Error"), LanguageEncoder
    						.getText("Please specify the height of this image."));
        			return;
        		}
        		// fireEvent runs only when getImageURL is non-null, which needs both a loaded
        		// image and the enable box.
        		if (this.getImageURL() != null) {
					fireEvent(this, 0);
				}
			}

            isModified = true;
            setVisible(false);
        }
        else if (target == btnCancel)
        {
            setVisible(false);
        } else if (target == this.unitList) {
        	// If either field does not parse, the new unit is recorded and the text is kept as it
        	// is.
        	try {
        		Double.parseDouble(widthField.getText());
        		Double.parseDouble(heightField.getText());
        	} catch (NumberFormatException ex) {
        		LOGGER.log(Level.FINEST, "Size not converted: invalid number", ex);
        		savedSelectedUnit = unitList.getSelectedIndex();
        		return;
        	}
        	//UNIT CONVERSION
        	if (unitList.getSelectedIndex() == 2 /*mm*/) {
        		if ( savedSelectedUnit == 0)  { // current unit is inch
        			widthField.setText(setFractionDigits((int)Math.round(QbUtil.toInch(
								QbUtil.toPixel(Double.parseDouble(widthField.getText()))*2540))));
        			heightField.setText(setFractionDigits((int)Math.round(QbUtil.toInch(
								QbUtil.toPixel(Double.parseDouble(heightField.getText()))*2540))));
				} else if ( savedSelectedUnit == 1) { // current unit is pixel
					widthField.setText(setFractionDigits((int)Math.round(QbUtil
							.toInch(Double.parseDouble(widthField.getText()))*(2540))));
					heightField.setText(setFractionDigits((int)Math.round(QbUtil
							.toInch(Double.parseDouble(heightField.getText()))*(2540))));
				}
        	} else if (unitList.getSelectedIndex() == 1 /*pixel*/) {
        		// Pixel values are written as whatever QbUtil.toPixel returns. Millimeters are
        		// divided by 25.4 first to give inches.
        		if ( savedSelectedUnit == 0) { // current unit is inch
	        		widthField.setText(QbUtil.toPixel(
							Double.parseDouble(widthField.getText())) + "");
	        		heightField.setText(QbUtil.toPixel(
							Double.parseDouble(heightField.getText())) + "");
	        	}
				else if (savedSelectedUnit == 2) { // current unit is mm
					widthField.setText(QbUtil.toPixel(
							Double.parseDouble(widthField.getText()) / 25.4) + "");
					heightField.setText(QbUtil.toPixel(
							Double.parseDouble(heightField.getText()) / 25.4) + "");
				}
        	} else { //inch
        		// The inch branches cut the fraction with (int) instead of rounding: "31.5" mm
        		// gives 3150/25.4 = 124.01, then 124, then "1.24".
        		if (savedSelectedUnit == 1) { // current unit is pixel
        			widthField.setText(setFractionDigits((int) (QbUtil.toInch(
							Double.parseDouble(widthField.getText()))*100)));
        			heightField.setText(setFractionDigits((int) (QbUtil.toInch(
							Double.parseDouble(heightField.getText()))*100)));
				} else if (savedSelectedUnit == 2) { // current unit is mm
					widthField.setText(setFractionDigits((int) (Double.parseDouble(widthField.getText())*100/25.4)));
					heightField.setText(setFractionDigits((int) (Double.parseDouble(heightField.getText())*100/25.4)));
				}
        	}
        
        	// Stored after converting, so the next combo change converts from this unit.
        	savedSelectedUnit = unitList.getSelectedIndex();
        } else if (target == this.defaultSize && !this.extendchoice.getValue().trim().equals("")) {
        	try {
				Dimension d = ImageData.getSize(imageURL, ServerMessage .getComponent());
				if (d != null) {
					if (d.getWidth() < 0 || d.getHeight() < 0) {
						throw new Exception("Failed to retrieve image.");
					}
					
					if (unitList.getSelectedIndex() == 0) {
						// Inch results are rounded hundredths: an image 150 inches wide on screen
						// would show as "150.00". Millimeter results use the factor 2540 to give
						// hundredths of a millimeter.
						widthField.setText(setFractionDigits((int)Math.round(QbUtil.toInch(d.width) * 100)));
						heightField.setText(setFractionDigits((int)Math.round(QbUtil.toInch(d.height) * 100)));
					} else if (unitList.getSelectedIndex() == 1) {
						widthField.setText(d.width + "");
						heightField.setText(d.height + "");
					} else if (unitList.getSelectedIndex() == 2) {
						widthField.setText(setFractionDigits((int)Math.round(QbUtil.toInch(d.width) * (2540))));
						heightField.setText(setFractionDigits((int)Math.round(QbUtil.toInch(d.height) * (2540))));
					}
				} else {
					sizelabel.setText("                    ");
					widthField.setText("");
		        	heightField.setText("");
				}
			} catch (Exception ex) {
				LOGGER.log(Level.FINEST, "Failed to calculate default size for this image", ex);
				new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder
						.getText("Failed to calculate default size for this image.")
						+ "\n" + ex.toString());
			}
        }
    }
   
    /**
     * Clears the preview, then loads the list value if it names an image file. It fills the size
     * when there is no existing image or both fields are blank. When changeImageSize is set, it
     * restores the stored size, or the default size if the stored image has no URL. Any exception
     * is logged at WARNING and leaves the preview empty.
     */
    void changeDirectory(boolean changeImageSize)
    {
        imageCanvas.setImage((Image) null);
        sizelabel.setText("                    ");
        try {
            String value = extendchoice.getValue();
            
            if ( value != null)
            {
            	if (QbUtil.isImageFile(value)) {
					sizelabel.setText(LanguageEncoder.getText("Loading..."));
					repaint();
					
					imageURL = getURL(value);
					imageCanvas.setImage( imageURL);
					sizelabel.setText("                    ");
					Dimension d = ImageData.getSize(imageURL, ServerMessage .getComponent());
					if (d.width != 0) {
						sizelabel.setText(LanguageEncoder.getText("Size") + " "
								+ d.width + "x" + d.height + " "
								+ LanguageEncoder.getText("px"));

						if (this.image == null || 
								QbUtil.isNullOrEmpty(this.widthField.getText()) && QbUtil.isNullOrEmpty(this.heightField.getText())) {
							defaultSize.doClick();
						} else if (changeImageSize) {

							// set existing image size
							if (image.getImageURL() != null) {
								this.widthField
										.setText(setFractionDigits((int) Math
												.round(image.getWidth() * 100)));
								this.heightField
										.setText(setFractionDigits((int) Math
												.round(image.getHeight() * 100)));
								// savedSelectedUnit is set to 0 first, so the action that
								// setSelectedIndex fires finds nothing to convert.
								this.savedSelectedUnit = 0;
								this.unitList.setSelectedIndex(0);
							} else {
								defaultSize.doClick();
							}
						}
					}
				}
				else if (!value.endsWith("/"))
                value += "/";
            }

       } catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Cannot change directory", ex);
       }
    }
    
    /**
	 * Gets a URL of an image file.
	 * 
	 * @param fileOrUrl
	 *            a file or URL to tell where the image is stored. This can be an HTTP URL, a file URL or 
	 *            a file path. 
	 */
	private URL getURL(String fileOrUrl) throws MalformedURLException {
		// Strings starting with "file" or "http" in any case count as absolute, and "https" is
		// covered by the http test. Anything else is resolved through FileInfo; non-image paths
		// count as directories and get a trailing separator.
		if (fileOrUrl == null) {
            return null;
		}

		String result = "";
		
		if (fileOrUrl.toLowerCase().startsWith("file")
				|| fileOrUrl.toLowerCase().startsWith("http")) {
			relativeURL = null;
			return new URL(QbUtil.fixUrlString(fileOrUrl));
		} else {
			// a relative URL.
			try {
				relativeURL = fileOrUrl;
                FileInfo f = new FileInfo(fileOrUrl);
                result = f.getAbsolutePath();
                if (!QbUtil.isImageFile(fileOrUrl)) {
					// new directory
					if (!result.endsWith("/") && !result.endsWith("\\")) {
						result += "/";
					}
				}

				result = IOUtil.nameToURL3(result);
				
				return new URL(result);
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Can't get relative URL", ex);
			    // The fallback parses the raw string. For a path with no scheme this throws
			    // MalformedURLException to the caller.
			    return new URL(fileOrUrl);
			}
		}
	}

	
	/**
	 * Turns hundredths into a decimal string. When the last digit is 0, Double.toString drops a
	 * zero, so one is added back: 150 gives "1.5" then "1.50", and 100 gives "1.00". Otherwise the
	 * double is printed as is: 125 gives "1.25" and 5 gives "0.05".
	 */
	private String setFractionDigits(int num){
		String str = Integer.toString(num);
		if (str.endsWith("0")) {
			double result = num / 100.0;
			str = Double.toString(result).concat("0");
		} else {
			double result = num / 100.0;
			str = Double.toString(result);
		}
		return str;
	}

	public void valueChanged(ListSelectionEvent e)
    {
        setImage();
    }

	
	/**
	 * The enable box is checked first, so unchecking it wins over any radio state. The size label
	 * is hidden only while the background is disabled.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (setDisplayOption) {
			return;
		}

		if (!this.enableBGImage.isSelected()) {
			setDisplayOption(NONE);
			this.sizelabel.setVisible(false);
		} else if (ch_center.isSelected()) {
			setDisplayOption(CENTER);
			this.sizelabel.setVisible(true);
		} else if (ch_tile.isSelected()) {
			setDisplayOption(TILE);
			this.sizelabel.setVisible(true);
		} else if (ch_fit.isSelected()) {
			setDisplayOption(FIT);
			this.sizelabel.setVisible(true);
		}
	}
    
    /**
     * Like changeDirectory, but skips the image-file test. When an image exists it always restores
     * the stored inch size.
     */
    private void setImage()
    {
        URL url = getDialogImageURL();
        
        if ( url != null)
        {    
    		sizelabel.setText(LanguageEncoder.getText("Loading..."));
            repaint();
            
            imageCanvas.setImage( url);
			sizelabel.setText("                    ");
            
            Dimension d = ImageData.getSize( url, ServerMessage.getComponent());
            imageURL = url;
            
            if ( d.width != 0)
            {
				sizelabel.setText(LanguageEncoder.getText("Size") + " "
						+ d.width + "x" + d.height + " "
						+ LanguageEncoder.getText("px"));

				if (this.image == null) {
					defaultSize.doClick();
				} else {
					this.widthField
							.setText(setFractionDigits((int) Math
									.round(image.getWidth() * 100)));
					this.heightField
							.setText(setFractionDigits((int) Math
									.round(image.getHeight() * 100)));
					this.savedSelectedUnit = 0;
					this.unitList.setSelectedIndex(0);
				}
            }

        }
    }
    
    /**
	 * determine whether relative URL is used. If relative URL is used, absolute
	 * URL will be converted.
	 */
	private boolean checkRelativeURL() {
		boolean useFileList = true;
		if (this.imageURL != null
				&& (this.imageURL.toString().toUpperCase()
						.startsWith("HTTP://")
						|| this.imageURL.toString().toUpperCase().startsWith(
								"HTTPS://")))
			useFileList = false;

		if (!useFileList) {
			this.relativeURL = null;
			return true;
		} else if (this.relativeURL != null) {
			return true;
		}

		try {
			// Backslashes are turned into forward slashes, and a trailing slash is added, so the
			// prefix test below matches URL-style strings.
			String curLoc = new FileInfo("/").getAbsolutePath().replaceAll("\\\\", "/");
	        
			if (!curLoc.endsWith("/"))
	            curLoc += "/";
	            
			// Uses the frame's own mapping of the location when the frame is a ReportMain that
			// returns one, otherwise IOUtil.nameToURL3.
			if (this.frame instanceof ReportMain
					&& ((ReportMain) this.frame).getURL(curLoc) != null) {
				curLoc = ((ReportMain) this.frame).getURL(curLoc);
			} else
				curLoc = IOUtil.nameToURL3(curLoc);
	        
			String urlStr = this.imageURL.toString().replaceAll("\\\\", "/");

			LOGGER.finest("CUR LOC = " + curLoc);
			LOGGER.finest("URL STR = " + urlStr);
	        
			if (urlStr.startsWith(curLoc)) {
				this.relativeURL = urlStr.substring(curLoc.length());

				return true;
			}
            else if (urlStr.replaceAll("file:/", "").startsWith(curLoc)) {
                this.relativeURL = urlStr.replaceAll("file:/", "").substring(curLoc.length()+1);

                return true;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed to check relative URL", e);
        }

        // No prefix matched, or an exception was logged, so no relative path is kept.
        this.relativeURL = null;
        
        return true;
    }
    
	
    /**
	 * The ratio is related to its dial radius and used to determine a dial's
	 * image.
	 * 
	 */
    public double getRatio() {
        // An empty field also throws NumberFormatException from parseDouble, so it too reads as
        // 1.0.
        String ratio = this.radiusIncreaseTF.getText();

        double result = 0;
        try {
            result = Double.parseDouble(ratio);
        } catch (NumberFormatException e) {
            LOGGER.log(Level.FINE, "Cannot get ratio value: Invalid number, using 1", e);
            result = 1.0;
        }
        return result;
    }
}
