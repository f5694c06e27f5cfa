package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.swing.ColorButton;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.TableOfContents;

/**
 * The <code>SelectFontDialog</code> class as a dialog box for selecting font
 * name and color for table of content.
 *
 *
 */
public class SelectFontDialog extends JDialog implements ActionListener, ItemListener {

	private static final Logger LOGGER = Logger.getLogger(SelectFontDialog.class.getName());

	// sources
	TableOfContents toc;

	ReportMain reportMain;

	// miscellaneous
	int level;

	String fontList[];

	String styleList[] = {
			"Plain", "Bold", "Italic", "Bold Italic"
	};

	// UI
	JComboBox levelBox;	// select level

	JComboBox fontNameBox;	// select font name

	JComboBox styleNameBox;	// select font style

	JCheckBox useTopLevelBox;

	JCheckBox underlineBox;	// underline checkbox

	JCheckBox transparentBox;	// transparent checkbox

	JTextField fontSizeField;	// font size

	ColorButton colorButton;	// color button

	JButton applyButton;	// apply button

	JButton closeButton;	// Close button

	Font currentFont;

	Color currentColor;

	boolean isUnderline;

	boolean isTransparent;

	/**
	 * Create SelectFontDialog for the given table of contents.
	 *
	 * @param parent   the ReportMain parent
	 * @param toc      the TableOfContents object
	 */
	public SelectFontDialog(ReportMain parent, TableOfContents toc)
	{
		super(parent, LanguageEncoder.getText("Set Font"), true);

		reportMain = parent;

		this.toc = toc;

		init();

		setPosition();
	}

	/**
	 * Calculate & setup size of dialog box.
	 */
	private void setPosition()
	{
		pack();
		setLocationRelativeTo(getParent());
	}

	/**
	 * Initialize user interface of dialog box.
	 */
	private void init()
	{
		setBackground(Color.lightGray);

		JPanel gridpanel = new JPanel();
		gridpanel.setLayout(new BoxLayout(gridpanel, BoxLayout.Y_AXIS));

		// select level panel
		JPanel levelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		levelPanel.add(new Label(LanguageEncoder.getText("Select a level")));

		String levelNames[] = new String[toc.getLevels()];

		// Index 0 is always the top level, so the array assumes toc.getLevels() is at least 1;
		// with zero levels this line throws.
		levelNames[0] = "Top Level";

		for (int i = 1; i < toc.getLevels(); i++)
		{
			// Entries after the first are shown one-based, so index 1 reads "level 2" and index 2
			// reads "level 3".
			levelNames[i] = "level " + (i + 1);
		}

		levelBox = new JComboBox(levelNames);

		levelBox.addItemListener(this);

		// The listener is already attached, so selecting index 0 here can fire itemStateChanged
		// before the font and color widgets exist; level is set first so the handler and later
		// code agree on level 0.
		level = 0;

		levelBox.setSelectedIndex(level);

		levelPanel.add(levelBox);

		gridpanel.add(levelPanel);

		// use top level panel

		JPanel useTopLevelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		useTopLevelBox = new JCheckBox(LanguageEncoder.getText("Use Top Level"), false);

		// The top level cannot inherit from itself, so the checkbox starts disabled and is enabled
		// only when a lower level is chosen.
		useTopLevelBox.setEnabled(false);
		useTopLevelBox.addItemListener(this);

		useTopLevelPanel.add(useTopLevelBox);

		gridpanel.add(useTopLevelPanel);

		// font panel

		JPanel fontPanel = new JPanel(new BorderLayout());

		fontPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Font")));

		// font upperPanel

		// font upperPanel - font upper left panel(label)
		JPanel upperPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		JPanel labelPanel = new JPanel(new GridLayout(0, 1));

		labelPanel.add(new Label(LanguageEncoder.getText("Name")));

		labelPanel.add(new Label(LanguageEncoder.getText("Style")));

		labelPanel.add(new Label(LanguageEncoder.getText("Size")));

		// font upperPanel - font upper right panel(name, style, size)
		JPanel mainPanel = new JPanel(new GridLayout(0, 1));

		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

		fontList = ge.getAvailableFontFamilyNames();

		mainPanel.add(fontNameBox = new JComboBox(fontList));
		fontNameBox.setMaximumRowCount(6);

		mainPanel.add(styleNameBox = new JComboBox(styleList));

		mainPanel.add(fontSizeField = new JTextField());

		// make upperPanel
		upperPanel.add(labelPanel);
		upperPanel.add(mainPanel);

		// underline
		JPanel lowerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		lowerPanel.add(underlineBox = new JCheckBox(LanguageEncoder.getText("Underline Text")));

		// make font panel
		fontPanel.add(upperPanel, BorderLayout.NORTH);
		fontPanel.add(lowerPanel, BorderLayout.SOUTH);

		gridpanel.add(fontPanel);

		// Must run after fontNameBox, styleNameBox, fontSizeField and underlineBox are built,
		// because setFont writes into all four.
		currentFont = toc.getFont(0);
		isUnderline = toc.isUnderline(0);
		setFont(currentFont, isUnderline);

		// font color panel
		JPanel fontColorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		fontColorPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Font Color")));

		fontColorPanel.add(new Label(LanguageEncoder.getText("Current Color :")));

		fontColorPanel.add(colorButton = new ColorButton(LanguageEncoder.getText("Click")));

		currentColor = toc.getFontColor(0);
		setColor(currentColor);

		// A null color from the table of contents means transparent; the color button is disabled
		// in that state and the checkbox starts ticked.
		isTransparent = (currentColor == null);
		colorButton.setEnabled(!isTransparent);
		colorButton.addActionListener(this);

		fontColorPanel.add(transparentBox = new JCheckBox(LanguageEncoder.getText("Transparent"), isTransparent));
		transparentBox.addItemListener(this);

		// apply button
		gridpanel.add(fontColorPanel);

		JPanel applyPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

		applyPanel.add(applyButton = new JButton(LanguageEncoder.getText("Apply")));

		applyButton.addActionListener(this);

		gridpanel.add(applyPanel);

		// close button
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		buttonPanel.add(closeButton = new JButton(LanguageEncoder.getText("Close")));

		closeButton.addActionListener(this);

		JPanel contentPane = (JPanel) getContentPane();

		contentPane.setLayout(new BorderLayout());

		contentPane.add(gridpanel, BorderLayout.CENTER);

		contentPane.add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Setup current font size and style.
	 *
	 * @param font        the Font object.
	 * @param isUnderline true if font is underline
	 */
	private void setFont(Font font, boolean isUnderline)
	{
		if (font == null)
		{
			return;
		}

		// An unknown font name falls back to index 0, the first installed family, instead of
		// failing.
		fontNameBox.setSelectedIndex(getName(font.getName()));
		// The style index doubles as the combo index: Font.PLAIN 0, BOLD 1, ITALIC 2 and
		// BOLD|ITALIC 3 match the order of styleList.
		styleNameBox.setSelectedIndex(font.getStyle());
		fontSizeField.setText(font.getSize() + "");
		underlineBox.setSelected(isUnderline);
	}

	/**
	 * Retrieving font name index in font name list.
	 *
	 * @param fontName  the input string of font name.
	 *
	 * @return font name list index.
	 */
	private int getName(String fontName)
	{
		// Exact, case-sensitive match against the family names read from the graphics environment.
		for (int i = 0; i < fontList.length; i++)
		{
			if (fontList[i].equals(fontName))
			{
				return i;
			}
		}

		return 0;
	}

	/**
	 * Setup the color button background when the backgrond change.
	 *
	 * @param color  background color.
	 */
	public void setColor(Color color)
	{
		// A null color leaves the button showing whatever color it had before.
		if (color == null)
		{
			return;
		}

		colorButton.setColor(color);
	}

	/**
	 * Handling ItemEvent message from this prompt.
	 *
	 * @param e  item event object.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		Object item = e.getSource();

		if (item == levelBox)
		{
			level = levelBox.getSelectedIndex();

			if (level == 0)
			{
				useTopLevelBox.setEnabled(false);
				useTopLevelBox.setSelected(false);
			}
			else
			{
				useTopLevelBox.setEnabled(true);
				useTopLevelBox.setSelected(toc.isUseTopLevel(level));
			}

			// When a level borrows the top-level settings, the widgets keep showing the values
			// already loaded instead of that level's own font and color.
			if (!toc.isUseTopLevel(level))
			{
				currentFont = toc.getFont(level);

				isUnderline = toc.isUnderline(level);

				currentColor = toc.getFontColor(level);

				setFont(currentFont, isUnderline);

				setColor(currentColor);

				isTransparent = (currentColor == null);
				colorButton.setEnabled(!isTransparent);
				transparentBox.setSelected(isTransparent);
			}
		}
		else if (item == transparentBox)
		{
			// Only the button state changes here; the color stored in the table of contents is
			// updated on Apply.
			isTransparent = transparentBox.isSelected();

			colorButton.setEnabled(!isTransparent);
		}
	}

	/**
	 * Handle User interface events.
	 *
	 * @param e  action event object.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();

		if (source == applyButton)
		{
			// Saved before the size is checked, so this flag is stored even when Apply then stops
			// on an invalid size.
			toc.setUseTopLevel(level, useTopLevelBox.isSelected());

			String name = (String) fontNameBox.getSelectedItem();
			int style = styleNameBox.getSelectedIndex();
			int size = 0;

			try
			{
				size = Integer.parseInt(fontSizeField.getText());
			}
			catch (Exception ex)
			{
				LOGGER.log(Level.FINEST, "Font size: Invalid number", ex);
				new JMessageDialog(this, LanguageEncoder.getText("Error"),
						LanguageEncoder.getText("Font Size : Integer Only!"),
						6);
				return;
			}

			// Accepted sizes run from 3 to 99 inclusive; 2 or 100 brings up the error and nothing
			// else is applied.
			if (size < 3 || size > 99)
			{
				new JMessageDialog(this, LanguageEncoder.getText("Error"),
						LanguageEncoder.getText("Font Size : can't be smaller than 3 or bigger than 99!"),
						6);
				return;
			}

			currentFont = new Font(name, style, size);
			isUnderline = underlineBox.isSelected();

			isTransparent = transparentBox.isSelected();
			currentColor = colorButton.getColor();

			// Transparent is stored as a null color, and the button is reset to light gray so no
			// stale color is shown.
			if (isTransparent)
			{
				colorButton.setColor(Color.lightGray);
				colorButton.setEnabled(!isTransparent);
				currentColor = null;
			}

			toc.setFont(level, currentFont);
			toc.setUnderline(level, isUnderline);
			toc.setFontColor(level, currentColor);
		}
		else if (source == colorButton)
		{
			// With no current color, the picker opens on light gray.
			Color initColor = (currentColor == null) ? Color.lightGray : currentColor;

			currentColor = ColorDialog.showDialog(reportMain, LanguageEncoder.getText("Set Font Color ..."), initColor);
			// The picked color is passed on as returned; only a chosen color goes into the recent list.
			if (currentColor != null)
				reportMain.addRecentColor(currentColor);
			setColor(currentColor);
		}
		else if (source == closeButton)
		{
			setVisible(false);
			dispose();
		}
	}
}
