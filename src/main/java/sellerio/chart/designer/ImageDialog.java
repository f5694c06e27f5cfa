/*
 * A modal dialog for choosing an image by URL or relative path, previewing it and picking how it
 * is displayed. The mode is chosen by the title: the background-image title offers Fit, Center and
 * Tile, while any other title offers only Fit plus a radius ratio field, and any option other than
 * NONE is forced to FIT. Callers open it through a show overload, then read getImageURL,
 * getRelativeURL, getDisplayOption, getRatio and isModified after it closes. On OK the preview is
 * reloaded from the typed location, the input is validated, and the dialog hides only if every
 * check passes. Unticking the enable checkbox is stored as display option NONE.
 */
package sellerio.chart.designer;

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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import sellerio.common.client.FileInfo;
import sellerio.common.client.ServerMessage;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.util.internal.ImageData;

@SuppressWarnings("serial")
public class ImageDialog extends QbDialog implements FilenameFilter,
		ListSelectionListener, ActionListener,ItemListener {
	private static final Logger LOGGER = Logger.getLogger(ImageDialog.class.getName());

	
	URL directory;
	YAImageCanvas imageCanvas;
	JButton btnOK, btnCancel;
	ImageListPanel extendchoice;
	
	JLabel sizelabel;

	JScrollPane listPane;
	JRadioButton ch_center,ch_fit;
	JRadioButton ch_tile;
	JTextField radiusIncreaseTF;
	
	/**
	 * Values of display_option; NONE stands for the enable checkbox being unticked.
	 */
	public static final int CENTER = 0;
	public static final int FIT = 1;
	public static final int TILE = 2;
	public static final int NONE = 3;
	
	
	int display_option = CENTER;

	private URL file_url;
	private JCheckBox enableBGImage;
	URL imageURL;
	/**
	 * Set by getURL for locations without a file or http prefix, cleared for absolute ones, and
	 * possibly derived or cleared again by checkRelativeURL.
	 */
	String relativeURL = null;
	/**
	 * Becomes true only after OK passes every check.
	 */
	boolean isModified = false;
	boolean isBackgroundImage = false;
	/**
	 * Guard so that itemStateChanged ignores the item events fired by setDisplayOption's own
	 * setSelected calls.
	 */
	private boolean setDisplayOption = false;;

	public ImageDialog(JFrame frame, boolean enableTile, String title) {
		super(frame, title, true);
		// The one-argument constructor passes exactly this localized text, so it always opens in
		// background-image mode.
		isBackgroundImage = title.equalsIgnoreCase(LanguageEncoder.getText("Choose A Background Image"));
		JPanel wrapper = (JPanel)getContentPane();
		wrapper.setBackground(Color.lightGray);

		JPanel imagePanel = new JPanel();
		imagePanel.setBorder(new TitledBorder(LanguageEncoder.getText("Preview")));
		imagePanel.setLayout(new BorderLayout());
		imagePanel.add("Center", imageCanvas = new YAImageCanvas());
		imagePanel.add("South",sizelabel= new JLabel("                     "));
		
		imagePanel.setPreferredSize(new Dimension(350, 350));

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(btnOK = new JButton(LanguageEncoder
				.getText("OK")));
		buttonPanel.add(btnCancel = new JButton(LanguageEncoder
				.getText("Cancel")));

		btnOK.addActionListener(this);
		btnCancel.addActionListener(this);

		extendchoice = new ImageListPanel(this,frame,
				LanguageEncoder.getText("Image URL:"));

		JPanel lpanel = new JPanel();
		lpanel.setBorder(new TitledBorder(LanguageEncoder.getText("Location")));
		lpanel.setLayout(new BorderLayout());
		lpanel.add("Center", extendchoice);
		
		JPanel epanel = new JPanel();
		epanel.setLayout(new BorderLayout());
		epanel.add("Center",enableBGImage = new JCheckBox(LanguageEncoder.getText("Enable Background Image")));
		
		enableBGImage.addItemListener(this);
		
		wrapper.add("North",epanel);
		wrapper.add("Center", imagePanel);

		JPanel botpanel = new JPanel();
		botpanel.setLayout(new BorderLayout());
		botpanel.add("East", buttonPanel);

		JPanel optionPanel = new JPanel();
		optionPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Display Option")));
		optionPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		// The radius field exists only outside background-image mode; getRatio and setRatio depend
		// on it.
		if(!isBackgroundImage) {
			optionPanel.add(new JLabel(LanguageEncoder.getText("Radius (1 = 100% of Dial Chart Radius):")));
			radiusIncreaseTF = new JTextField("1");
			radiusIncreaseTF.setPreferredSize(new Dimension(80,20));
			optionPanel.add(radiusIncreaseTF);
		}
		
		ButtonGroup ckgroup = new ButtonGroup();
		optionPanel.add(ch_fit = new JRadioButton(LanguageEncoder
				.getText("Fit"), true));
		// ch_center and ch_tile are created only in background-image mode and stay null otherwise.
		if(isBackgroundImage) {
			optionPanel.add(ch_center = new JRadioButton(LanguageEncoder
					.getText("Center"), false));
		optionPanel.add(ch_tile = new JRadioButton(LanguageEncoder
				.getText("Tile"), false));
		}
		ckgroup.add(ch_fit);
		ch_fit.addItemListener(this);
		if(isBackgroundImage) {
			ckgroup.add(ch_center);
			ch_center.addItemListener(this);
			ckgroup.add(ch_tile);
			ch_tile.addItemListener(this);
		}
		// Applies the initial CENTER option; outside background-image mode it becomes FIT. Because
		// the checkbox starts unticked, all controls start disabled.
		setDisplayOption(display_option);
		
		// The display-option panel is only added when enableTile is true.
		if (enableTile) {
			JPanel tpanel = new JPanel();
			tpanel.setLayout(new BorderLayout());
			tpanel.add("North",lpanel);
			tpanel.add("Center", optionPanel);
			tpanel.add("South", botpanel);
			wrapper.add("South", tpanel);
		} else {
			JPanel tpanel = new JPanel();
			tpanel.setLayout(new BorderLayout());
			tpanel.add("Center",lpanel);
			tpanel.add("South", botpanel);
			
			wrapper.add("South", tpanel);
		}

	
		setPosition();
	}

	public ImageDialog(JFrame frame) {
		this(frame, false, LanguageEncoder
				.getText("Choose A Background Image"));
	}

	/**
	 * Packs to preferred sizes, then centres over the owner.
	 */
	private void setPosition() {
		this.pack();
		setLocationRelativeTo(getParent());
	}

	/**
	 * Only records the URL and puts it in the location field; the preview and display option are
	 * left as they are.
	 */
	public void show(URL newDirectory) {
		imageURL = newDirectory;
		extendchoice.setValue(newDirectory.toString());
		super.setVisible(true);
	}

	public void show(URL file_url, int display_option) {

		show(file_url, null, display_option);
	}
	
	/**
	 * The checkbox is ticked only if the option is not NONE and the preview actually loaded. The
	 * location text and display option are applied only when the URL string contains a slash, with
	 * the relativeURL argument shown in preference to the full URL. The argument shadows the field
	 * and is not stored.
	 */
	public void show(URL file_url, String relativeURL, int display_option) {
		
		imageURL = file_url;
		String s = file_url.toString();
		this.file_url = file_url;
		imageCanvas.setImage(file_url);
		int index = s.lastIndexOf('/');
		enableBGImage.setSelected(display_option != NONE && imageCanvas.getImage() != null);
 
		if (index != -1) {
			if (relativeURL != null) {
				extendchoice.setValue(relativeURL);
			} else {
				extendchoice.setValue(s);
			}
			setDisplayOption(display_option);
		}

		super.setVisible(true);
	}

	
	public void setRatio(double r) {
		radiusIncreaseTF.setText(r+"");
	}
	
	public void addChoice(URL s) {
		extendchoice.setValue(s.toString());
	}

	/**
	 * Case-insensitive extension test, so "photo.Jpeg" is accepted and "photo.bmp" is not.
	 */
	public boolean accept(File dir, String name) {
		String filenameUpper = name.toUpperCase();
		return filenameUpper.endsWith(".GIF") || filenameUpper.endsWith(".PNG")
				|| filenameUpper.endsWith(".JPG") || filenameUpper.endsWith(".JPEG");
	}

	public URL getImageURL() {
		if (imageURL != null) {
			return imageURL;
		}
		return null;
	}
	
	public String getRelativeURL() {
		
		if(relativeURL != null) {
			return relativeURL;
		}
		return null;
	}

	/**
	 * Parses the location text as an absolute URL; any failure is logged at FINEST and gives null,
	 * so a scheme-less relative path yields null here.
	 */
	public URL getDialogImageURL() {
		try {
			return new URL(extendchoice.getValue());
		} catch (Throwable t) {
			LOGGER.log(Level.FINEST, "Failed to get image URL", t);
		}
		return null;
	}

	public int getDisplayOption() {
		return display_option;
	}

	/**
	 * Sets the option, the preview mode, the matching radio button and the enabled state of every
	 * control, in that order. For example, TILE outside background-image mode is first turned into
	 * FIT, so ch_fit is selected.
	 */
	private void setDisplayOption(int option) {
		
		// the logic is enableBGImage is equivalent as display_option == NONE, as there is not ENABLE_BACKGROUND_IMAGE position value
		// there only 3 possible values CENTER, FIT, TILE
		
		if(!isBackgroundImage && option !=NONE) option = FIT;
		setDisplayOption = true;
		display_option = option;
		
		imageCanvas.setDisplayOption(option);
		
		switch (option) {
		case CENTER:
			ch_center.setSelected(true);
			break;
		case FIT:
			if (ch_fit != null) {
				ch_fit.setSelected(true);
			} else
				ch_center.setSelected(true);
			break;
		case TILE:
			if (ch_tile != null) {
				ch_tile.setSelected(true);
			} else
				ch_center.setSelected(true);
			break;
		default:
			
			// means enableBGImage was not checked
			
			enableBGImage.setSelected(false);
		
		}
		// Every control is enabled exactly when the checkbox is ticked; the null checks cover the
		// controls that one mode does not create.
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
		
		setDisplayOption = false;
	}

	public boolean isModified() {
		return isModified;
	}

	/**
	 * Shows the pixel size only when a file_url came through the three-argument show; a width of 0
	 * is treated as unknown and leaves the label unchanged.
	 */
	public void windowOpened(WindowEvent windowevent) {
		if (file_url != null) {
			Dimension d = ImageData.getSize(imageURL,
					ServerMessage.getComponent());
			if (d.width != 0) {
				sizelabel.setText(LanguageEncoder.getText("Size")+" " + d.width
						+ "x" + d.height + " "+LanguageEncoder.getText("px"));
			}
		}

	}

	/**
	 * OK reloads from the typed text, then checks in order: an image is required unless the option
	 * is NONE, the ratio must lie in 0..5 inclusive outside background-image mode, and the
	 * relative-path check must pass. Any failure shows an error and keeps the dialog open. A ratio
	 * of 5 passes, and 5.5 is rejected.
	 */
	public void actionPerformed(ActionEvent actionevent) {
		Object target = actionevent.getSource();
		if (target == btnOK) {
			changeDirectory();
			if(display_option != NONE && imageCanvas.getImage() == null) {
				String msg = LanguageEncoder
						.getText("Please choose an image!");
				new JMessageDialog(this, LanguageEncoder
						.getText("Error"), msg);
				return;
			}
			
			if(!isBackgroundImage    && (getRatio() < 0 || getRatio() > 5)) {
				String msg = LanguageEncoder
						.getText("Gauge radius must be between 0 and 5!");
				new JMessageDialog(this, LanguageEncoder
						.getText("Error"), msg);
				return;
			}
			
			if(display_option != NONE && !checkRelativeURL()) {
				String msg = LanguageEncoder
						.getText("Cannot use relative path for this directory!");
				new JMessageDialog(this, LanguageEncoder
						.getText("Error"), msg);
				return;
			}
			
			
			if (getImageURL() != null)
				fireEvent(this, 0);
			isModified = true;
			setVisible(false);
		} else if (target == btnCancel) {
			setVisible(false);
		}
	}

	/**
	 * Clears the preview, then for text that names an image file resolves it through getURL, which
	 * also sets or clears relativeURL, and reloads the preview and size label. An exception is
	 * logged and leaves the preview cleared.
	 */
	void changeDirectory() {
		imageCanvas.setImage((Image) null);
		sizelabel.setText("                    ");
		
		try {
			String s = extendchoice.getValue();
			if (s != null) {
				if (QbUtil.isImageFile(s)) {
					sizelabel.setText(LanguageEncoder.getText("Loading..."));
					repaint();
					
					imageURL = getURL(s);
					imageCanvas.setImage(imageURL);
					sizelabel.setText("                    ");
					
					
					Dimension d = ImageData.getSize(imageURL,
							ServerMessage.getComponent());
					if (d.width != 0) {
						sizelabel.setText(LanguageEncoder.getText("Size")+" " + d.width
								+ "x" + d.height + " "+LanguageEncoder.getText("px"));
					}
				} else if (!s.endsWith("/")) {
					s = s + "/";
				} 		
			}
		} catch (Exception exception) {
			LOGGER.log(Level.WARNING, "Failed to change directory", exception);
		}
	}

	/**
	 * Text not starting with "file" or "http", compared case-insensitively, is treated as
	 * relative. It is remembered in relativeURL and resolved against the applet code base when an
	 * applet exists, otherwise from the FileInfo absolute path. If resolving fails, new URL(s) is
	 * tried instead, which throws MalformedURLException for scheme-less text. Absolute text clears
	 * relativeURL.
	 */
	private URL getURL(String s) throws MalformedURLException {
		if (s == null) return null;
		if (!s.toLowerCase().startsWith("file") && !s.toLowerCase().startsWith("http")) { // for relative path
			try {
				
				relativeURL = s;
				String path = new FileInfo(s).getAbsolutePath();
				 // append a separator when the relative path is not an image file
				if(!s.toLowerCase().endsWith(".gif") && !s.toLowerCase().endsWith(".jpg") && !s.toLowerCase().endsWith(".jpeg") && !s.toLowerCase().endsWith(".png") &&
						!path.endsWith("/") && !path.endsWith("\\")) {
					
					path = path + "/";
				}
				
				return ServerMessage.getApplet() != null ? new URL(IOUtil.getCodeBase(ServerMessage.getApplet()) + s) : new URL(IOUtil.nameToURL3(path));
			}
			// if relative path generate error will send as absolute
			catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Failed to parse relative URL", ex);
				
				return new URL(s);
			}
		} 
		
		// for absolute path
		relativeURL = null;
		return new URL(QbUtil.fixUrlString(s));
	}

	/**
	 * A list selection previews whatever absolute URL is in the location field.
	 */
	public void valueChanged(ListSelectionEvent listselectionevent) {
		setImage();
	}

	/**
	 * Maps the checkbox and radio state to a display option and hides the size label while the
	 * image is disabled; events raised inside setDisplayOption are skipped.
	 */
	public void itemStateChanged(ItemEvent evt) {
	
		if(setDisplayOption) return;
		
		if(!enableBGImage.isSelected()) {
			setDisplayOption(NONE);
			sizelabel.setVisible(false );
		}
		else if(ch_fit.isSelected()) {
			setDisplayOption(FIT);
			sizelabel.setVisible(true );
		}
		else if(ch_center.isSelected()) {
			setDisplayOption(CENTER);
			sizelabel.setVisible(true );
		}
		else if(ch_tile.isSelected()) {
			setDisplayOption(TILE);
			sizelabel.setVisible(true );
		}
		
	}
	
	

	/**
	 * Unlike getDialogImageURL alone, this also stores the parsed URL in imageURL, so OK and the
	 * getters see it.
	 */
	private void setImage() {
		URL url = getDialogImageURL();
		if (url != null) {
			sizelabel.setText(LanguageEncoder.getText("Loading..."));
			repaint();
			imageCanvas.setImage(url);
			sizelabel.setText("                    ");
			Dimension d = ImageData.getSize(url,
					ServerMessage.getComponent());
			
			imageURL = url;
			
			if (d.width != 0) {
				sizelabel.setText(LanguageEncoder.getText("Size")+" " + d.width
						+ "x" + d.height + " "+LanguageEncoder.getText("px"));
			}
		}
	}
	
	/**
	 * The method returns true on every branch; its effect is the value it leaves in relativeURL.
	 * An http or https URL clears relativeURL, and an existing relativeURL is kept. Otherwise the
	 * base folder URL is built with forward slashes and a trailing slash, and a matching prefix is
	 * cut off the image URL. For example, a base of file:/C:/charts/ with an image at
	 * file:/C:/charts/img/a.png gives relativeURL img/a.png.
	 */
	private boolean checkRelativeURL() {
		
		boolean relative = true;
		
		if(imageURL != null) {
			
			if(imageURL.toString().toUpperCase().startsWith("HTTP://") || imageURL.toString().toUpperCase().startsWith("HTTPS://") ) {
				relative = false;
			}
		}
		
		if(!relative) {
			relativeURL = null; 
			return true;
		}
		
		if(relativeURL != null) return true;
		
		try {
			
			String curLoc = new FileInfo("/").getAbsolutePath();
			curLoc = curLoc.replaceAll("\\\\", "/");
			
			if (!curLoc.endsWith("/"))
				curLoc += "/";
			
			
			// Uses the ChartMain owner's mapping of the folder when it has one, and falls back to
			// nameToURL3 otherwise.
			if(frame instanceof ChartMain && ((ChartMain)frame).getURL(curLoc)!= null) {
				curLoc = ((ChartMain)frame).getURL(curLoc);
			}else {
				curLoc = IOUtil.nameToURL3(curLoc);
			}
			
			
			
			String urlStr = imageURL.toString();
			urlStr = urlStr.replaceAll("\\\\", "/");
			
			LOGGER.finest("CUR LOC = " + curLoc);
			LOGGER.finest("URL STR = " + urlStr);

			
			if(urlStr.startsWith(curLoc)) {
			
				relativeURL = urlStr.substring(curLoc.length());
				return true;
			}else if(urlStr.replaceAll("file:/", "").startsWith(curLoc)) { // match again with the file:/ prefix stripped
				relativeURL = urlStr.replaceAll("file:/", "").substring(curLoc.length());
				return true;
			}
		
		
			
		}catch(Exception e) {
			LOGGER.log(Level.WARNING, "Failed to check relative URL", e);
		}
		
		// Reached when neither prefix matches or an exception occurred, so no relative form is
		// kept.
		relativeURL = null;
		
		return true;
	}
	
	/**
	 * Requires non-background mode, where the field exists. Empty or non-numeric text gives 1, so
	 * "abc" yields 1 and "2.5" yields 2.5.
	 */
	public double getRatio() {
		String ratio = radiusIncreaseTF.getText();
		double result = 1;
		try {
			result = Double.parseDouble(ratio);
		}catch(Exception e) {
			LOGGER.log(Level.FINEST, "Failed parsing ratio value, using 1", e);
			result = 1;
		
		}
		
		return result;
	}
}
