/*
 * A modal Swing dialog that lets the user browse directories reachable through FileInfo and
 * ReadURL, filter them by extension, and pick one or more files, with thumbnail views when it is
 * opened as an image dialog. Construction runs setup or the Dialog constructor, then init to build
 * the controls, then getFileList to fill the list, then setPosition to size the window. Later
 * clicks, Enter in the path field, drive changes and filter changes all lead back to setNewList or
 * getFileList, which replace the list and currentDir together. The separator, the preset directory
 * and the go-up switch are static, so every open dialog shares them. In the ERES and Dashboard
 * modes, a background thread swaps server-made thumbnails into a shared icon cache that the cell
 * renderer reads.
 */
package sellerio.common.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import sellerio.common.client.FileInfo;
import sellerio.common.client.ReadURL;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LCKey;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.ReadDataFile;
import sellerio.reportorganizer.data.FileList;

/**
 * The dialog is its own action, item and list-selection listener, and each handler tells events
 * apart by comparing the event source with its component fields.
 */
public class BrowseDialog extends JDialog implements ActionListener, ItemListener, ListSelectionListener {
	
	private static final Logger LOGGER = Logger.getLogger(BrowseDialog.class.getName());
	/**
	 * Filter labels are tested with endsWith, so any label that ends in this text selects the
	 * supported-types list.
	 */
	public static final String SUPPORTED_TYPES = "Supported Types";
    public static final String ALL_TYPES = "All Types";
	
	/**
	 * Holds plain strings: directory entries end with the separator, and the first entry can be
	 * the go-up marker.
	 */
	private JList filesListBox;
	private String currentDir;
	/**
	 * The single entry "*" means every file; a first entry ending in SUPPORTED_TYPES is replaced
	 * by FileList's supported list in init.
	 */
	private String[] validExtension;
	private JButton goUp, myFilesButton, ok, cancel;
	protected JTextField dirField;
	private String selectedFile = null;
	/**
	 * The result read after the dialog closes: OK fills it with one entry per selected row, a
	 * double-click fills it with one path, and Cancel empties it.
	 */
	private List<String> selectedFiles = new ArrayList<String>();
	private FileInfo fileInfo;
	private JComboBox rootList;
    /**
     * Static, so every dialog shares it. setSeparator stores it with a forward slash only, and
     * GO_UP is always ".." followed by it.
     */
    private static String separator = "/", GO_UP = ".." + separator;
	/**
	 * When false, setNewList only goes to paths that isAllowed places under the preset directory,
	 * and init hides the Drive row.
	 */
	private static boolean isGoUpEnabled = true;
	/**
	 * When set, it replaces the requested start directory in both setup paths and bounds the path
	 * accepted by OK.
	 */
	private static String defaultDir;
	/**
	 * Filled lazily by the first isAllowed call and then reused, so later preset changes do not
	 * reach an instance that has already computed it.
	 */
	private String absDefaultDir;
	private boolean absolutePath = true;
	/**
	 * The start directory after it is resolved, taken before any navigation.
	 */
	public String rootDir;
	
	private JToggleButton smallIcon;
	private JToggleButton mediumIcon;
	private JToggleButton largeIcon;
	/**
	 * Thumbnail boxes are 17x13 for small, 50x50 for medium and 100x100 for large, as used by
	 * getIconWidth, getIconHeight and the renderer.
	 */
	private static final int SMALL_ICON = 0;
	private static final int MEDIUM_ICON = 1;
	private static final int LARGE_ICON = 2;
	private boolean isImageDialog = false;
	private int iconSize = SMALL_ICON;
	
	private JComboBox typeField;
    
    /**
     * Keyed by list entry name, or by resource path for createIcon. It is synchronized because the
     * download thread writes to it while the renderer reads it, and getFileList replaces it for
     * each new listing.
     */
    private Map<String, ImageIcon> icons = Collections.synchronizedMap(new HashMap<String, ImageIcon>());
	
    /**
     * getFileList stops the last thread before it starts a new one, so only one thread feeds the
     * current map.
     */
    private DownloadImagesThread downloadThread;
	private static final String FILE_IMAGE = "browserimages/file.gif";
	private ImageIcon fileImageIcon;
	
	/**
	 * Keeps absolute paths by default, unlike the create factories, whose shorter overloads pass
	 * false.
	 */
	protected BrowseDialog(Frame frame, String curDir, String[] ext) {
		this(frame, curDir, ext, true);
	}

    protected BrowseDialog(Frame frame, String curDir, String[] ext, boolean absolutePath) {
    	this(frame, curDir, ext, absolutePath, false, null);
	}

    private BrowseDialog(Frame frame, String curDir, String[] ext, boolean absolutePath, boolean imageDialog, String selectedFile) {
        super(frame, LanguageEncoder.getText("Browse Dialog"), true);
        setup(curDir, ext, absolutePath, imageDialog, selectedFile);
    }
	
	private BrowseDialog(JDialog parent, String curDir, String[] ext, boolean absolutePath, boolean imageDialog, String selectedFile) {
		super(parent, LanguageEncoder.getText("Browse Dialog"), true);
		setup(curDir, ext, absolutePath, imageDialog, selectedFile);
	}
	
	/**
	 * Every create overload ends in one of the two private constructors, with the missing flags
	 * false and no preselected entry.
	 */
	public static BrowseDialog create(Frame frame, String curDir) {
		return create(frame, curDir, null);
	}

	public static BrowseDialog create(Frame frame, String curDir, String[] ext) {
    	return create(frame, curDir, ext, false, false);
	}

	public static BrowseDialog create(Frame frame, String curDir, String[] ext, boolean absolutePath, boolean imageDialog) {
    	return create(frame, curDir, ext, absolutePath, imageDialog, null);
	}
	
    public static BrowseDialog create(Frame frame, String curDir, 
            String[] ext, boolean absolutePath, boolean imageDialog, String selectedFile) {
    	return new BrowseDialog(frame, curDir, ext, absolutePath, imageDialog, selectedFile);
	}
    
    public static BrowseDialog create(JDialog parent, String curDir) {
		return create(parent, curDir, null);
	}

	public static BrowseDialog create(JDialog parent, String curDir, String[] ext) {
    	return create(parent, curDir, ext, false);
	}

	public static BrowseDialog create(JDialog parent, String curDir, String[] ext, boolean absolutePath) {
    	return create(parent, curDir, ext, absolutePath, false, null);
	}
	
    public static BrowseDialog create(JDialog parent, String curDir, 
            String[] ext, boolean absolutePath, boolean imageDialog, String selectedFile) {
    	return new BrowseDialog(parent, curDir, ext, absolutePath, imageDialog, selectedFile);
	}
    
	/**
	 * Resolves the start directory like setup, but it never enters image mode. It does not add a
	 * trailing separator to the absolute path, and it preselects nothing.
	 */
	protected BrowseDialog(Dialog dialog, String curDir, String[] ext, boolean absolutePath) {
		super(dialog, LanguageEncoder.getText("Browse Dialog"), true);
		this.absolutePath = absolutePath;
		if (ext == null)
			validExtension = new String[] {"*" } ;
		else
			validExtension = ext;
		if (curDir == null)
			currentDir = "";
		else
			currentDir = curDir;
		currentDir = currentDir.replace('\\', '/');
		// The preset directory wins over the requested one entirely.
		if (defaultDir != null)
			currentDir = defaultDir;
		// If FileInfo fails, the exception is dropped and currentDir stays as given. A null
		// fileInfo then makes init fall back to an empty drive combo.
		try
		{
			fileInfo = new FileInfo(currentDir);
			if (absolutePath)
				currentDir = fileInfo.getAbsolutePath();
		}
		catch (Exception ex)
		{
		}
		rootDir = currentDir;
		init();
		setPosition();
	}
    
	/**
	 * The order matters: the fields and the resolved directory must exist before init builds the
	 * controls and lists the directory. The preselection can only run once the list is filled.
	 */
	private void setup(String curDir, String[] ext, boolean absolutePath, boolean imageDialog, String selectedFile) {
		this.absolutePath = absolutePath;
		isImageDialog = imageDialog;
		if (ext == null)
			validExtension = new String[] {"*" } ;
		else
			validExtension = ext;
		if (curDir == null)
			currentDir = "";
		else
			currentDir = curDir;
		// Backslashes become forward slashes before FileInfo sees the path, so separator tests
		// later only need to look for '/'.
		currentDir = currentDir.replace('\\', '/');
		if (defaultDir != null)
			currentDir = defaultDir;
		try
		{
			fileInfo = new FileInfo(currentDir);
			// An absolute directory is normalised and given a trailing slash. For example, C:\data
			// becomes C:/data/.
			if (absolutePath) {
				currentDir = fileInfo.getAbsolutePath();
				if (currentDir != null)
	            	currentDir = currentDir.replace('\\', '/');
				String sep = "/";
	            int index = currentDir.indexOf('\\');
	            if (index > 0)
	            	sep = "\\";
				if (!currentDir.endsWith(sep))
	            	currentDir += sep;
			}
		}
		catch (Exception ex)
		{
		}
		rootDir = currentDir;
		init();
		setPosition();
		// A null selectedFile clears the selection, and listClickedOnce then returns at once on
		// the empty selection.
		filesListBox.setSelectedValue(selectedFile, true);
		// Copies the preselected entry's full path into the path field, as if the user had clicked
		// it.
		listClickedOnce();
	}

	/**
	 * pack runs first so the dialog is laid out. The size is then replaced by a share of the
	 * screen: on a 1920x1080 screen an image dialog gets 960x540 and a normal one 640x360.
	 */
	void setPosition() {
		pack();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Dimension dim = this.getPreferredSize();
		if (isImageDialog) {
			dim.width = screenSize.width / 2;
			dim.height = screenSize.height / 2;
		} else {
			dim.width = screenSize.width / 3;
			dim.height= screenSize.height / 3;
		}
		this.setSize(dim);
		this.setLocationRelativeTo(getParent());
	}

	/**
	 * Builds every control, connects this as the listener and fills the list with the first
	 * listing. It must run after currentDir, fileInfo and validExtension are set.
	 */
	void init() {
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dirField = new JTextField(currentDir);
		dirField.addActionListener(this);
		try
		{
			String absDir = fileInfo.getAbsolutePath();
			rootList = new JComboBox(fileInfo.listRoots());
			// Picks the first root that is a case-insensitive prefix of the absolute start
			// directory.
			if (rootList.getItemCount() > 0) {
				for (int i = 0; i < rootList.getItemCount(); i++)
					if (absDir.toLowerCase().startsWith(((String)rootList.getItemAt(i)).toLowerCase())) {
						rootList.setSelectedIndex(i);
						break;
					}
			}
		}
		catch (Exception ex)
		{
			if (rootList == null)
				rootList = new JComboBox();
		}
		// The listener is attached only after the initial root is selected, so that selection does
		// not start a navigation.
		rootList.addActionListener(this);
		
		addNewButton(goUp = new JButton(), LanguageEncoder.getText("Go Up"), "NEW", "goUp.gif");
		
		myFilesButton = new JButton(LanguageEncoder.getText("My Files"));
		myFilesButton.addActionListener(this);
		
		addNewButton(smallIcon = new JToggleButton(), LanguageEncoder.getText("Small Icon"), "NEW", "listIcon.gif");
		addNewButton(mediumIcon = new JToggleButton(), LanguageEncoder.getText("Medium Icon"), "NEW", "thumbIcon.gif");
		addNewButton(largeIcon = new JToggleButton(), LanguageEncoder.getText("Large Icon"), "NEW", "largeIcon.gif");
		smallIcon.addItemListener(this);
		mediumIcon.addItemListener(this);
		largeIcon.addItemListener(this);
		// The group keeps the three view toggles exclusive, and each change reaches
		// itemStateChanged.
		ButtonGroup bg = new ButtonGroup();
		bg.add(smallIcon);
		bg.add(mediumIcon);
		bg.add(largeIcon);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		putButtonsIntoPanel(buttonPanel);
		filesListBox = new JList();
		filesListBox.setLayoutOrientation(JList.VERTICAL);
		setSeparator();
		// A single click fills the path field. A double click opens a directory, or accepts a file
		// and closes the dialog.
		filesListBox.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 1)
					listClickedOnce();
				else if (e.getClickCount() == 2)
					listClickedTwice();
			}
		});
		filesListBox.setCellRenderer(new BrowseItemCellRenderer());
		filesListBox.setBackground(Color.white);
		// Multiple selection is what lets OK return several files; image dialogs allow one.
		filesListBox.setSelectionMode(isImageDialog?ListSelectionModel.SINGLE_SELECTION:ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		filesListBox.getSelectionModel().addListSelectionListener(this);
		JScrollPane scrollPane = new JScrollPane(filesListBox);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		JPanel contentPane = (JPanel)this.getContentPane();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout());
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add("Center", scrollPane);
		JPanel bottomLeftPanel = new JPanel();
		// With -1 rows and one column, the left labels and right combos stack row by row and stay
		// aligned.
		bottomLeftPanel.setLayout(new GridLayout(-1, 1, 5, 5));
		bottomLeftPanel.add(new JLabel(LanguageEncoder.getText("Files Of Type")));
		JPanel bottomRightPanel = new JPanel();
		bottomRightPanel.setLayout(new GridLayout(-1, 1, 0, 5));
		typeField = new JComboBox();
		typeField.setEditable(false);
		// init reads validExtension[0], so ext must hold at least one entry. For example
		// {"txt","csv"} gives the single item "(*.txt, *.csv)", and {"*"} gives "(*)".
		String extensionStr = validExtension[0];
		if(extensionStr.endsWith(SUPPORTED_TYPES)) {
            validExtension = FileList.getSupportedFileTypes();
            typeField.addItem(extensionStr);
            typeField.addItem(ALL_TYPES);
		} else {
			if(!extensionStr.equals("*")) {
				extensionStr = "*." + extensionStr;
			}
			for (int i = 1; i< validExtension.length; i++) {
				extensionStr += ", *." + validExtension[i];
			}
			extensionStr = "(" + extensionStr + ")";
			typeField.addItem(extensionStr);
		}
		typeField.addItemListener(this);
		bottomRightPanel.add(typeField);
		// The Drive row appears only with absolute paths and free navigation.
		if (absolutePath && isGoUpEnabled){
			bottomLeftPanel.add(new JLabel(LanguageEncoder.getText("Drive")));
			bottomRightPanel.add(rootList);
		}
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BorderLayout());
		bottomPanel.setBorder(new EmptyBorder(5, 0, 5, 0));
		bottomPanel.add("West", bottomLeftPanel);
		bottomPanel.add("Center", bottomRightPanel);
		mainPanel.add("South", bottomPanel);
		contentPane.add("Center", mainPanel);
		JPanel dirSlot = new JPanel();
		dirSlot.setBorder(new EmptyBorder(3, 3, 3, 3));
		dirSlot.setLayout(new BorderLayout());
		dirSlot.add("West", new JLabel(LanguageEncoder.getText("Path")));
		dirSlot.add("Center", dirField);
		
		JPanel sizePanel = new JPanel();
		sizePanel.setLayout(new GridLayout(1, -1, 0, 0));
		sizePanel.add(goUp);
		// The My Files shortcut is shown only in the ERES and Dashboard modes, and only when the
		// user's folder exists.
		if((LCKey.isERES() || LCKey.isDashboard()) && userFileFolderExists()) {
			sizePanel.add(myFilesButton);
		}
		dirSlot.add("East", sizePanel);

		// Image dialogs start in the large view. Selecting the toggle in setIcon fires
		// itemStateChanged, which also sets the 110x120 fixed cell size.
		if (isImageDialog) {
			sizePanel.add(smallIcon);
			sizePanel.add(mediumIcon);
			sizePanel.add(largeIcon);
			iconSize = LARGE_ICON;
			setIcon();
		}
		
		contentPane.add("North", dirSlot); 
		contentPane.add("Center", mainPanel); 
		contentPane.add("South", buttonPanel); 
		// The first listing. If it fails, the list stays empty and currentDir keeps the resolved
		// start directory.
		getFileList(currentDir, validExtension);
	}

	/**
	 * A hook for subclasses. actionPerformed only recognises the ok and cancel fields, so a
	 * replacement row must use them to close the dialog the usual way.
	 */
	protected void putButtonsIntoPanel(JPanel panel) {
		ok = new JButton(LanguageEncoder.getText("OK"));
		cancel = new JButton(LanguageEncoder.getText("Cancel"));
		ok.addActionListener(this);
		cancel.addActionListener(this);
		panel.add(ok);
		panel.add(cancel);
	}
	
	/**
	 * HORIZONTAL_WRAP with a visible row count of -1 lets the cells flow in rows that fill the
	 * list's width.
	 */
	void setIcon() {
		switch (iconSize) {
			case SMALL_ICON: {
				smallIcon.setSelected(true);
				filesListBox.setLayoutOrientation(JList.VERTICAL);
				break;
			}
			case MEDIUM_ICON: {
				mediumIcon.setSelected(true);
				filesListBox.setLayoutOrientation(JList.HORIZONTAL_WRAP);
				filesListBox.setVisibleRowCount(-1);
				break;
			}
			case LARGE_ICON: {
				largeIcon.setSelected(true);
				filesListBox.setLayoutOrientation(JList.HORIZONTAL_WRAP);
				filesListBox.setVisibleRowCount(-1);
				break;
			}
		}
	}
	
	/**
	 * The image is loaded from browserimages at its natural size. If loading fails, the button
	 * keeps only its tooltip.
	 */
	private void addNewButton(AbstractButton newBtn, String tip, String command, String img) {
		img = "browserimages/" + img;
		try {
			ImageIcon image = createIcon(img, -1, -1);
			newBtn.setIcon(image);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Failed to load image.", e);
		}
		this.add(newBtn);
		newBtn.setToolTipText(tip);
		newBtn.setMargin(new Insets(0, 0, 0, 0));
		newBtn.addActionListener(this);
		newBtn.setActionCommand(command);
	}

	/**
	 * Every selection change, including a programmatic one, is mirrored into the path field.
	 */
	public void valueChanged(ListSelectionEvent e) {
			listClickedOnce();
	}
	
	public void addNotify() {
		super.addNotify();
		filesListBox.validate();
	}
	
	/**
	 * Takes the separator from the last character of the first entry when it is a slash or
	 * backslash, and always stores it as '/'. It then rebuilds GO_UP and the go-up button state.
	 */
	private void setSeparator() {
		if (filesListBox.getModel().getSize() > 0) {
			final int len = getItem(0).length() - 1;
            if (len < 0) { return; }
			String tmp = getItem(0).substring(len);
            if (tmp.equals("/") || tmp.equals("\\"))
            {
                separator = tmp.replace('\\', '/');
            	GO_UP = ".." + separator;
            	setupGoUpButton();
            }
		}
	}
	
	/**
	 * Strips the last path segment. "C:/data/reports" and "C:/data/reports/" both give "C:/data/",
	 * while "data/" gives "". An empty path or one already ending in "../" climbs with another
	 * marker, so "" gives "../".
	 */
	private String getParent(String curDir) {
		String temp;
		if (curDir.trim().equals("") || curDir.trim().endsWith(GO_UP))
			temp = curDir + GO_UP;
		else {
			if (!curDir.endsWith(separator))
				curDir += separator;
			int sep2 = curDir.lastIndexOf(separator);
			int sep1 = curDir.lastIndexOf(separator, sep2 - 1);
			if (sep1 == -1)
				temp = "";
			else
				temp = curDir.substring(0, sep1 + 1);
		}
		return temp;
	}
	
	private int getItemCount() {
		return filesListBox.getModel().getSize();
	}
	
	private String getItem(int i) {
		return (String) filesListBox.getModel().getElementAt(i);
	}
	
	private void goUpOneLevel() {
		setNewList(getParent(currentDir), true);
	}
	
	/**
	 * Does nothing when no organisation user name is known. Otherwise it opens UserFiles/<name>/
	 * and writes that path into the path field.
	 */
	private void goToMyFilesFolder() {
		if(ServerMessage.getOrgUserName() != null) {
			goUp.setEnabled(true);
			setNewList("UserFiles/" + ServerMessage.getOrgUserName() + "/", true);
		}
	}
	
	/**
	 * Any exception while checking counts as a missing folder.
	 */
	private boolean userFileFolderExists() {
		FileInfo fileInfo = new FileInfo("UserFiles/" + ServerMessage.getOrgUserName());
		try {
            return fileInfo.exists();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed to check userfile folder.", e);
        }
        return false;
	}

	public String getSelectedFile() {
        return getSelectedFile(true);
	}

    /**
     * The first entry of selectedFiles wins and is also written back into selectedFile. Only
     * absolute paths are made relative, against FileInfo("") or, if that fails, against
     * ServerMessage.getPath(""). If QbUtil gives no relative form, the absolute path is returned.
     */
    public String getSelectedFile(boolean returnRelative) {
		if (selectedFiles != null && selectedFiles.size() > 0)
			selectedFile = selectedFiles.get(0);
		if (selectedFile != null && returnRelative && new File(selectedFile).isAbsolute()) {
			String relativeTo = null;
			try {
				relativeTo = new FileInfo("").getAbsolutePath();
			} catch (Exception e) {
                LOGGER.log(Level.FINE, "Browse Dialog - Failed to get an absolute path from FileInfo.", e);
				relativeTo = ServerMessage.getPath("");
			}
			String val = QbUtil.createRelativePath(selectedFile, relativeTo);
			if (val != null) {
				return val;
			}
		}
        return selectedFile;
	}
	
	public String getCurrentDirectory() {
		return currentDir;
	}

	/**
	 * Only stores the value; it neither relists nor updates the path field.
	 */
	public void setCurrentDirectory(String dir) {
		this.currentDir = dir;
	}

	/**
	 * Entries ending in "../" are ignored, and so are directories, since temp stays null for them.
	 * A file is joined to currentDir with exactly one separator, so "C:/data" and "a.txt" give
	 * "C:/data/a.txt".
	 */
	public void listClickedOnce() {
		if (filesListBox.isSelectionEmpty())
			return;
		String file = (String) filesListBox.getSelectedValue();
		if (file == null || file.replace('\\', '/').endsWith("../"))
			return;
        file = file.replace('\\', '/');
		String temp = null;
		if (file.equals(GO_UP))
			temp = currentDir;
		else if (!file.endsWith(separator))
			if (currentDir.equals("") || currentDir.endsWith(separator))
				temp = currentDir;
			else
				temp = currentDir + separator;
		if (temp != null)
			dirField.setText(temp + file);
	}

	/**
	 * The go-up marker climbs one level, and a directory such as "sub/" under "C:/data/" opens
	 * "C:/data/sub/". A file becomes the single result, and the dialog closes.
	 */
	public void listClickedTwice() {
		if (filesListBox.isSelectionEmpty())
			return;
		String file = (String) filesListBox.getSelectedValue();
		if (file == null)
			return;
        file = file.replace('\\', '/');
		if (file.equals(GO_UP)) {
			goUpOneLevel();
			return;	
		}
		String temp;
		if (currentDir.equals("") || currentDir.endsWith(separator))
			temp = currentDir + file;
		else
			temp = currentDir + separator + file;
		if (!file.endsWith(separator)) {
			dirField.setText(temp);
			selectedFiles.clear();
			selectedFiles.add(dirField.getText());
			selectedFile = dirField.getText();
			this.setVisible(false);
			this.dispose();
		} else
			setNewList(temp, true);
	}

	/**
	 * A case-insensitive extension test for JPG, JPEG, GIF, PNG and BMP.
	 */
	boolean isImage(String link) {
		if (link == null)
			return false;
		String tmp = link.toUpperCase();
		if (tmp.endsWith(".JPG") || tmp.endsWith(".JPEG")|| tmp.endsWith(".GIF") || tmp.endsWith(".PNG") || tmp.endsWith(".BMP"))
			return true;
		return false;
	}
	
	/**
	 * Joins currentDir and a name so exactly one separator lies between them.
	 */
	String createLink(String file) {
		if (currentDir.equals("") || currentDir.endsWith(separator))
			return currentDir + file;
		else
			return currentDir + separator + file;
	}
	
    /**
     * A cached icon is returned as it is. In the server modes, a URL to ImageResizeServlet is
     * built from the absolute path, and only an exception while building it falls through to a
     * local read. Names without '/' are resolved against currentDir. Neither result is stored in
     * icons here, and an unreadable image gives null.
     */
    ImageIcon getIconPath(String link, int w, int h, boolean keepRatio) {
    	if (icons.containsKey(link))
    		return icons.get(link);
    	else {
    		if (LCKey.isERES() || LCKey.isDashboard()) {
    			try {
    				URL imageUrl = new URL(ServerMessage.getConnectServlet() + ServerMessage.getServletContext() + "/ImageResizeServlet?"
    					+ "file=" + QbUtil.urlEncode(getAbsolutePath(link.contains("/")?link:createLink(link))) 
    					+ "&width=" + w + "&height=" + h + "&absolutePath=" + true);
                    return new ImageIcon(imageUrl);
    			} catch (Exception e) {
                    LOGGER.log(Level.FINE, "Failed to read image.", e);
                }
    		}
	    	try {
				BufferedImage src = ImageIO.read(new ReadDataFile().getInputStream(link.contains("/")?link:createLink(link)));
				if (src == null)
					return null;
				return new ImageIcon(resizeImage(src, w, h, keepRatio));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
    	}
		return null;
	}
	
	/**
	 * A width or height of zero or less returns the source unchanged; createIcon uses -1 to load
	 * images at natural size. With keepRatio, the smaller scale wins, so 200x100 into 100x100
	 * draws at 100x50 in the top-left.
	 */
	Image resizeImage(Image src, int w, int h, boolean keepRatio) {
		if (w <= 0 || h <= 0)
			return src;
		double xScale = (double)w/(double)src.getWidth(null);
		double yScale = (double)h/(double)src.getHeight(null);
		if (keepRatio) {
			if (xScale < yScale)
				yScale = xScale;
			else
				xScale = yScale;
		}
		// Without a graphics configuration, for example before the dialog is displayable, the
		// image is returned unscaled.
		GraphicsConfiguration config = getGraphicsConfiguration();
		if (config == null)
			return src;
		BufferedImage buff = config.createCompatibleImage(w, h, Transparency.BITMASK);
		Graphics2D g = (Graphics2D)buff.getGraphics();
		AffineTransform trans;
		// An image that already fits is not enlarged. It is centred across the box and sits on its
		// bottom edge, so 40x30 in 100x100 is drawn at x=30, y=70.
		if (xScale >= 1 && yScale >= 1) {
			int x = (w - src.getWidth(null))/2;
			int y = h - src.getHeight(null);
			trans = new AffineTransform(1, 0, 0, 1, x, y);
		} else
			trans = AffineTransform.getScaleInstance(xScale, yScale);
		g.drawImage(src, trans, null);
		return buff;
	}
	
	/**
	 * Always keeps the aspect ratio; the renderer calls getIconPath directly when it wants
	 * stretching.
	 */
	ImageIcon createIcon(String link, int w, int h) {
		return getIconPath(link, w, h, true);
	}
	
	/**
	 * setText picks which control shows the new path: true writes the path field, false selects it
	 * in the drive combo. getFileList resets the cursor on every return, so only the isAllowed
	 * rejection resets it here.
	 */
	private void setNewList(String temp, boolean setText) {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		if (!isGoUpEnabled && !isAllowed(temp)) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			 return;
		}
		if (!getFileList(temp, validExtension)) {
			if (setText)
				dirField.setText(temp);
			else
				rootList.setSelectedItem(temp);
			return;
		}
		// For a path typed into the field, the field's text is used. It holds any UserFiles path
		// that getFileList redirected to.
		currentDir = setText?temp:dirField.getText();
		currentDir = currentDir.replace('\\', '/');
		if (setText)
			dirField.setText(temp);
		else
			rootList.setSelectedItem(temp);
		filesListBox.clearSelection();
		filesListBox.validate();
	}
	
	/**
	 * The path must exist, and its absolute form must contain the absolute preset directory
	 * anywhere in it. Any exception counts as not allowed.
	 */
	private boolean isAllowed(String temp) {
		try {
            FileInfo fileInfo = new FileInfo(temp);
            if (!fileInfo.exists()) {
                return false;
            }
            String tempFile = fileInfo.getAbsolutePath();
            if (absDefaultDir == null) {
                FileInfo fileInfo2 = new FileInfo(defaultDir);
            	absDefaultDir = fileInfo2.getAbsolutePath();
            }
            return tempFile.indexOf(absDefaultDir) >= 0;
        } catch (Exception ex) {
        	return false;
        }
	}
	
	/**
	 * Returns true only when the directory gives a non-empty listing. Only then does it commit
	 * currentDir, rebuild the icon cache, restart the thumbnail thread and update the go-up
	 * button. Callers use a false result to keep the previous directory.
	 */
	private boolean getFileList(String dirName, String[] validExtension) {
		String 	absDirName, userFilesDir;
		String[] filenameList, tempList;
		
		absDirName = getAbsolutePath(dirName);
		userFilesDir = getAbsolutePath("UserFiles/");
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// A non-admin who reaches inside UserFiles, but not UserFiles itself or their own folder,
		// is redirected to the UserFiles listing. The path is relative when absolutePath is off.
		if (!ServerMessage.isAdmin() && absDirName.startsWith(userFilesDir)
				&& !absDirName.equals(userFilesDir) 
				&& !absDirName.startsWith(userFilesDir + ServerMessage.getOrgUserName() + separator)) {
			if (!absolutePath)
				userFilesDir = "UserFiles/";
			currentDir = userFilesDir;
			dirField.setText(userFilesDir);
			return getFileList(userFilesDir, validExtension);		
		}
		
		try {
			filenameList = ReadURL.getFilename(absDirName, validExtension, defaultDir, isGoUpEnabled);
		} catch (Exception ex) {
			// The permission failure is found by its message text in the exception, and only that
			// case shows a dialog.
			if (ex.toString().indexOf("You don't currently have permission to access this folder.") >= 0) {
				final String msg = LanguageEncoder.getText("You don't currently have permission to access this folder.");
				new JMessageDialog(this, LanguageEncoder.getText("Error"), msg, 6);
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				return false;
			}
            ex.printStackTrace();
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return false;
		}
		
		if (filenameList == null || filenameList.length == 0) {
			// setListData is given an empty array here, and the method reports failure so
			// callers keep the previous directory.
			filesListBox.setListData(filenameList == null ? new String[0] : filenameList);
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			return false;
		}
		
		currentDir = dirName;
		// At the empty top level, the first entry of the listing is dropped.
		if (currentDir.trim().equals("")) {
			int len = filenameList.length;
			tempList = new String[len - 1];
			System.arraycopy(filenameList, 1, tempList, 0, len - 1);
			filenameList = tempList;
		}
		
		// For a non-admin at the top of UserFiles, only the first entry and the user's own folder
		// are kept. So ["../", "u1/", "u2/"] becomes ["../", "<own name>/"], or just ["../"] when
		// that folder does not exist.
		if (absDirName.equals(userFilesDir) && !ServerMessage.isAdmin() && filenameList.length > 0) {
			if (userFileFolderExists()) {
				tempList = new String[2];
				tempList[0] = filenameList[0];
				tempList[1] = ServerMessage.getOrgUserName() + "/";
				filenameList = tempList;
			} else {
				tempList = new String[1];
				tempList[0] = filenameList[0];
				filenameList = tempList;
			}
		}
		
		// The old thread must stop before the cache field is swapped. It reads the field on each
		// write, so otherwise it would put old thumbnails into the new map.
		if (downloadThread != null)
			downloadThread.stopThread();
		
		icons = Collections.synchronizedMap(new HashMap<String, ImageIcon>());
		if (fileImageIcon == null)
			fileImageIcon = createIcon(FILE_IMAGE, -1, -1);
		// In the server modes each image first gets the generic file icon as a placeholder; the
		// download thread iterates exactly these keys and swaps in the real thumbnails.
		for (String fname : filenameList) {
			if (isImage(fname) && (LCKey.isERES() || LCKey.isDashboard()))
				icons.put(fname, fileImageIcon);				
		}
		
		// The placeholders are stored before the list is filled. The first paint then finds them
		// in the cache instead of loading each image synchronously in the renderer.
		filesListBox.setListData(filenameList);
		if (LCKey.isERES() || LCKey.isDashboard()) {
			downloadThread = new DownloadImagesThread();
			downloadThread.start();
		}
		// Enabled when the list is empty or begins with the go-up marker.
		setupGoUpButton();
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		return true;		
	}
	
	private void setupGoUpButton() {
		if (getItemCount() > 0 && !getItem(0).replace('\\', '/').equals(GO_UP))
			goUp.setEnabled(false);
		else
			goUp.setEnabled(true);
	}
	
	/**
	 * Relists currentDir with the current filter and ignores whether that worked.
	 */
	public void refreshFileList() {
		getFileList(currentDir, validExtension);
	}
	
	/**
	 * Static and based on the shared separator, so the result always ends in '/'; C:\data becomes
	 * C:/data/. If FileInfo fails, it returns "".
	 */
	public static String getAbsolutePath(String path) {
		String absPath="";
		FileInfo userFilesInfo = new FileInfo(path);
		try {
			absPath = (userFilesInfo.getAbsolutePath()).replace('\\', '/') + separator;
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "Browse Dialog - Failed to get an absolute path from FileInfo.", e);
		}
		return absPath;
	}
	
	/**
	 * Fetches resized thumbnails for the listed images from the server and repaints their cells.
	 */
	public class DownloadImagesThread extends Thread {

        /**
         * Checked once per image, after its download, so stopping takes effect once the image in
         * flight is done.
         */
        private boolean continueDownloadThreadExecution = true;
        
        public void stopThread() {
            continueDownloadThreadExecution = false;
        }

        /**
         * Requests each cached image name at the current icon size. It stores the result and
         * repaints only the cell whose entry matches that name.
         */
        public void run() {

            URL imageUrl = null;
            
            for (String key : icons.keySet()) {
            	try {
                    imageUrl = new URL(ServerMessage.getConnectServlet() + ServerMessage.getServletContext()
                		+ "/ImageResizeServlet?file=" + QbUtil.urlEncode(getAbsolutePath(createLink(key)))
                        + "&width=" + getIconWidth() + "&height=" + getIconHeight()
                        + "&absolutePath=" + true);
                } catch (MalformedURLException e) {
                    LOGGER.log(Level.WARNING, "Browse Dialog - Cannot read an imageUrl - " + imageUrl, e);
                }
            	
            	Image image = null;
            	
            	try {
            		image = ImageIO.read(imageUrl);
            	} catch (IOException e) {
            		LOGGER.log(Level.WARNING, "Browse Dialog - Cannot read an imageUrl - " + imageUrl, e);
            	}
            	
        		if(!continueDownloadThreadExecution){
        			return;
        		}
            	
            	if (image != null) {
            		icons.put(key, new ImageIcon(image));
            		
            		for (int index = 0; index < filesListBox.getModel().getSize(); index++) {
            			String element = ((String) filesListBox.getModel().getElementAt(index));
            			
            			if (element.equals(key)) {
            				filesListBox.repaint(filesListBox.getCellBounds(index, index));
            				break;
            			}
            		}
            	}
            }
        }
    }
	
	/**
	 * Filter changes react only to SELECTED events. Toggle events are handled by reading the
	 * current toggle states, so the deselect and select events of one click leave the same result.
	 */
	public void itemStateChanged(ItemEvent e) {
		if(e.getSource() == typeField && e.getStateChange() == ItemEvent.SELECTED) {
			String fileTypes = (String)typeField.getSelectedItem();
			
			if (fileTypes.endsWith(SUPPORTED_TYPES)) {
				validExtension = FileList.getSupportedFileTypes();
				this.getFileList(currentDir, validExtension);
			} else if (fileTypes.equals(ALL_TYPES)) {
				validExtension = new String[] {"*"};
				this.getFileList(currentDir, validExtension);
			} else {
				// Any other label relists with the current validExtension unchanged.
				this.refreshFileList();
			}
			return;
		}
		if (smallIcon.isSelected()) {
			iconSize = SMALL_ICON;
			filesListBox.setLayoutOrientation(JList.VERTICAL);
		}
		if (mediumIcon.isSelected()) {
			iconSize = MEDIUM_ICON;
			filesListBox.setLayoutOrientation(JList.HORIZONTAL_WRAP);
			filesListBox.setVisibleRowCount(-1);
		}
		if (largeIcon.isSelected()) {
			iconSize = LARGE_ICON;
			filesListBox.setLayoutOrientation(JList.HORIZONTAL_WRAP);
			filesListBox.setVisibleRowCount(-1);
		}
		// Fixed cells are 10 px wider and 20 px taller than the icon box: 110x120 for 100x100 and
		// 60x70 for 50x50. A value of -1 lets JList measure the small view from the renderer.
		if (iconSize == LARGE_ICON) {
			filesListBox.setFixedCellWidth(110);
			filesListBox.setFixedCellHeight(120);
		} else if (iconSize == MEDIUM_ICON) {
			filesListBox.setFixedCellWidth(60);
			filesListBox.setFixedCellHeight(70);
		} else {
			filesListBox.setFixedCellWidth(-1);
			filesListBox.setFixedCellHeight(-1);
		}
		filesListBox.validate();
		filesListBox.repaint();
		filesListBox.clearSelection();
		filesListBox.validate();
	}
	                      
	/**
	 * Cancel empties the result, and OK builds it from the selected rows.
	 */
	public void actionPerformed(ActionEvent e) {
		Object target = e.getSource();
		if (target == cancel) {
			selectedFiles.clear();
			selectedFile = null;
			this.setVisible(false);
			this.dispose();
		} else if (target == goUp) { 
			goUpOneLevel();
		} else if (target == myFilesButton) {
			goToMyFilesFolder();
		} else if (target == ok) {
			String fileName = dirField.getText();
			// With a preset directory, the absolute OK path must start with it, so /srv/other/x is
			// refused under the preset /srv/files.
			if (defaultDir != null) {
				String absFileName, absDefault;
				try {
					absFileName = new FileInfo(fileName).getAbsolutePath();
				} catch (Exception ex) {
					LOGGER.log(Level.WARNING, "Failed to get absolute path", ex);
					absFileName = fileName;
				}
				absFileName = absFileName.replace('\\', '/');
				try {
					absDefault = new FileInfo(defaultDir).getAbsolutePath().replace('\\', '/');
				} catch (Exception ex) {
					absDefault = defaultDir.replace('\\', '/');
				}
				// The OK path must start with the preset directory, compared as absolute paths with
				// backslashes normalised on both sides.
				if (absFileName.indexOf(absDefault) != 0){
					new JMessageDialog(this, LanguageEncoder.getText("Error"), 
							"The file path is out side of the preset browse bound");
					return;
				}
			}
			selectedFiles.clear();
			
			int[] selectedIndices = filesListBox.getSelectedIndices();
			// The folder is the path field up to its last slash. Text such as "C:/data/a.txt" with
			// a.txt and b.txt selected gives "C:/data/a.txt" and "C:/data/b.txt". A field with no
			// slash gives bare names, and with nothing selected the folder itself is returned.
			String folder = dirField.getText().replace('\\', '/');
			if (!folder.endsWith("/") && folder.lastIndexOf("/") != -1) {
				folder = folder.substring(0, folder.lastIndexOf("/") + 1);
			} else if (folder.lastIndexOf("/") == -1) {
				folder = "";
			}
			
			for (int index : selectedIndices) {
				selectedFiles.add(folder + getItem(index));
			}
			if (selectedFiles.isEmpty()) {
				selectedFiles.add(folder);
			}
			
			this.setVisible(false);
			this.dispose();
		} else if (target == dirField) {
			// Enter in the path field navigates to the typed path, and the drive combo is updated
			// on success.
			setNewList(dirField.getText(), false);
		} else if (target == rootList) {
			setNewList((String)rootList.getSelectedItem(), true);
			dirField.setText(dirField.getText().replace('\\', '/'));
		}
	}

	/**
	 * Returns the live list itself. It is empty after Cancel, and it can name directories when
	 * directory rows were selected.
	 */
	public List<String> getSelectedFiles() {
		return selectedFiles;
	}

	/**
	 * Together with getIconHeight, it sets the size of the thumbnails requested from the server,
	 * matching the renderer's boxes.
	 */
	public int getIconWidth() {
		int w;
		if (iconSize == MEDIUM_ICON)
			w = 50;
		else if (iconSize == LARGE_ICON)
			w = 100;
		else
			w = 17;
		return w;
	}
	
	public int getIconHeight() {
		int h;
		if (iconSize == MEDIUM_ICON)
			h = 50;
		else if (iconSize == LARGE_ICON)
			h = 100;
		else
			h = 13;
		return h;
	}

	/**
	 * One JLabel is reused to paint every cell. In image dialogs, it starts from the larger folder
	 * and file images.
	 */
	class BrowseItemCellRenderer extends JLabel implements ListCellRenderer {
		private static final long serialVersionUID = -724502884100464552L;
		ImageIcon dirIcon, fileIcon;
		String dir = "browserimages/TreeClosed.gif", file = "browserimages/file.gif";
		
		BrowseItemCellRenderer() {
			if (isImageDialog) {
				dir = "browserimages/TreeClosed_100.gif";
				file = "browserimages/file_100.gif";
			}
			dirIcon = createIcon(dir, -1, -1);
			fileIcon = createIcon(file, -1, -1);
		}
		
		/**
		 * Rebuilt only when the size changes. resizeImage returns exactly w by h, so the rebuilt
		 * icon is reused until the view size changes again.
		 */
		ImageIcon getDirIcon(int w, int h) {
			if (dirIcon == null || dirIcon.getIconWidth() != w || dirIcon.getIconHeight() != h)
				dirIcon = createIcon(dir, w, h);
			return dirIcon;
		}
		
		ImageIcon getFileIcon(int w, int h) {
			if (fileIcon == null || fileIcon.getIconWidth() != w || fileIcon.getIconHeight() != h)
				fileIcon = createIcon(file, w, h);
			return fileIcon;
		}

		/**
		 * Directories are recognised by their trailing separator, so "sub/" is shown as "sub" with
		 * the folder icon. Images are stretched to the box, unless the cache already holds a
		 * placeholder or a downloaded thumbnail.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean celHasFocus) {
			int w = 17, h = 13;
			ImageIcon icon;
			if (iconSize == MEDIUM_ICON) {
				w = 50; 
				h = 50;
			} else if (iconSize == LARGE_ICON) {
				w = 100; 
				h = 100;
			}
			String val = ((String)value).replace('\\', '/');
			icon = null;
			if (val.endsWith(separator)) 
				setIcon(getDirIcon(w, h));
	        else if (isImage(val)) {
	        	icon = getIconPath(val, w, h, false);
	        	if (icon != null)
	        		setIcon(icon);
	        	else
	        		setIcon(getFileIcon(w, h));
	        }
	        else
	            setIcon(getFileIcon(w, h));
			// Selected cells borrow the look-and-feel selection colours of a fresh text field.
			if (isSelected) {
				JTextField label = new JTextField("TEMP");
				setForeground(label.getSelectedTextColor());
				setBackground(label.getSelectionColor());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			String displayText = val;
			if (displayText.endsWith(separator))
				displayText = displayText.substring(0, displayText.length() - 1);
			setText(displayText);
			if (iconSize == SMALL_ICON) {
				setVerticalTextPosition(CENTER);
				setHorizontalTextPosition(RIGHT);
				setHorizontalAlignment(LEFT);
				setSize(w + 50, h);
			} else {
				setVerticalTextPosition(JLabel.BOTTOM);
				setHorizontalTextPosition(JLabel.CENTER);
				setHorizontalAlignment(JLabel.CENTER);
				setSize(w + 10, h + 20);
			}
			return this;
		}

		/**
		 * Must report opaque, or the selection background would not be painted.
		 */
		public boolean isOpaque() {
			return true;
		}
	}
	
	/**
	 * Static. Dialogs created afterwards start there, and the OK check of every open dialog uses
	 * it; null removes the bound.
	 */
	public static void setPresetDirectory(String dir) {
		defaultDir = dir;
	}
	
	public static String getPresetDirectory() {
		return defaultDir;
	}
	
	/**
	 * Static. It affects the navigation checks of every dialog, and the Drive row of dialogs built
	 * afterwards.
	 */
	public static void setGoUpEnabled(boolean enabled) {
		isGoUpEnabled = enabled;
	}
	
	public static boolean isGoUpEnabled() {
		return isGoUpEnabled;
	}
}
