package sellerio.common.swing;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;

/**
 * Panel for displaying a font. See {@link #setNewFont(Font newFont) setNewFont} See {@link #getNewFont() getNewFont}
 */
public class FontPanel extends PanelAction implements ItemListener {
	
	/**
	 * Choice box for font type 
	 */
	JComboBox ftypeChoice;	
	/**
	 * Choice box for font style  
	 */
	JComboBox fstyleChoice;	
	
	/**
	 * Spinner for font size
	 */
	SpinBox fsizeSpinner;

	/**
	 * Spinner to select font angle
	 */
	SpinBox fangleSpinner;

	/**
	 *  Holds list of fonts 
	 */
	String[] fontList;
	/**
	 * Font size of selected font
	 */
	int size = 10;
	/**
	 * Font angle of selected font
	 */
	int angle;
	/**
	 * whether font is being set 
	 */
	boolean settingFont = false;

	int lastTypeIdx = -1;

	int lastStyleIdx = -1;

	/**
	 * Font panel dialog
	 * @param initialFont Font to be displayed
	 */
	public FontPanel(Font initialFont) {
		this(initialFont, 0);
	}

	/**
	 * Font panel dialog
	 * @param initialFont Font
	 * @param angle Angle
	 */
	public FontPanel(Font initialFont, int angle) {
		this.angle = angle;
		if (initialFont != null)
			this.size = initialFont.getSize();
		setLayout(new BorderLayout());
		JPanel fpanel = new JPanel();
		fpanel.setBorder(new TitledBorder(LanguageEncoder.getText("Font")));
		ftypeChoice = new JComboBox();
		fstyleChoice = new JComboBox();
		fontList = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		for (int i = 0; i < fontList.length; i++)
			ftypeChoice.addItem(getDisplayName(fontList[i]));

		
		fstyleChoice.addItem(LanguageEncoder.getText("Plain"));
		fstyleChoice.addItem(LanguageEncoder.getText("Bold"));
		fstyleChoice.addItem(LanguageEncoder.getText("Italic"));
		// The item index is passed straight as the Font style (0 plain, 1 bold, 2 italic, 3 bold
		// and italic), so this order must stay as it is.
		fstyleChoice.addItem(LanguageEncoder.getText("Bolditalic"));// order is important!

		fpanel.setLayout(new BorderLayout(0, 5));

		fpanel.add("North", ftypeChoice);
		fpanel.add("Center", fstyleChoice);
		JPanel gridpanel = new JPanel();
		gridpanel.setLayout(new GridLayout(2, 2, 0, 5));

		gridpanel.add(new JLabel(LanguageEncoder.getText("Size") + " "));
		fsizeSpinner = new SpinBox(4, 500);
		gridpanel.add(fsizeSpinner);
		gridpanel.add(new JLabel(LanguageEncoder.getText("Angle")));
		fangleSpinner = new SpinBox(-360, 360);
		gridpanel.add(fangleSpinner);
		fpanel.add("South", gridpanel);

		add("Center", fpanel);

		// The font is applied before the listeners are added, so building the panel fires no
		// events.
		setFont(initialFont, angle);
		ftypeChoice.addItemListener(this);
		fstyleChoice.addItemListener(this);
		fangleSpinner.addActionListener(this);
		fsizeSpinner.addActionListener(this);
	}

	/**
	 * Set new Font
	 * @param newFont 
	 */
	public void setNewFont(Font newFont) {
		setFont(newFont, 0);
	}

	/**
	 * Set angle
	 * @param angle Angle
	 */
	public void setAngle(int angle) {
		this.angle = angle;
		fangleSpinner.setValue(angle);
	}

	/**
	 * Set enable/disable
	 * @param state boolean
	 */
	public void setEnabled(boolean state) {
		ftypeChoice.setEnabled(state);
		fstyleChoice.setEnabled(state);
		fsizeSpinner.setEnabled(state);
		fangleSpinner.setEnabled(state);
	}

	/**
	 * Set new font and angle
	 * @param f Font
	 * @param angle Angle
	 */
	public void setFont(Font f, int angle) {
		this.angle = angle;
		if (f != null) {
			// While this flag is set, the changes made below to the selections and spinners fire
			// nothing back to the listeners.
			settingFont = true;
			this.size = f.getSize();
			ftypeChoice.setSelectedIndex(getName(f.getName()));
			fstyleChoice.setSelectedIndex(f.getStyle());
			// The indices are saved so that itemStateChanged can ignore events that leave type and
			// style unchanged.
			lastTypeIdx = ftypeChoice.getSelectedIndex();
			lastStyleIdx = fstyleChoice.getSelectedIndex();
			fsizeSpinner.setValue(size);
			settingFont = false;
			setEnabled(true);
		}
		// The angle is applied even when f is null, so that call updates only the angle.
		fangleSpinner.setValue(angle);
	}

	/**
	 * 
	 * @return angle
	 */
	public int getAngle() {
		return angle;
	}

	/**
	 * Builds a new Font from the current selections
	 */
	public Font getNewFont() {
		// fontList and the combo items share indices, which getName keeps by appending to both
		// together.
		return new Font(fontList[ftypeChoice.getSelectedIndex()], fstyleChoice.getSelectedIndex(), size);
	}

	/**
	 * Updates size or angle from the spinners and notifies listeners
	 */
	public void actionPerformed(ActionEvent ae) {
		if (settingFont)
			return;
		if (ae.getSource() == fsizeSpinner) {
			size = fsizeSpinner.getValue();
		} else {
			angle = fangleSpinner.getValue();
		}
		fireEvent(this, 0);
	}

	public void itemStateChanged(ItemEvent ie) {
		if (settingFont)
			return;
		// One combo change can send several item events, for example a deselect and a select;
		// listeners are only told once the selection really differs.
		if (ftypeChoice.getSelectedIndex() == lastTypeIdx
				&& fstyleChoice.getSelectedIndex() == lastStyleIdx)
			return;
		lastTypeIdx = ftypeChoice.getSelectedIndex();
		lastStyleIdx = fstyleChoice.getSelectedIndex();
		fireEvent(this, 0);
	}

	/**
	 * Matches without regard to case and drops anything from the last dot onward, so "Arial.Bold"
	 * looks for "arial".
	 */
	int getName(String n) {
		String str = n.toLowerCase();
		int lastDot = str.lastIndexOf('.');
		if (lastDot > -1)
			str = str.substring(0, lastDot);
		for (int i = 0; i < fontList.length; i++) {
			if (str.equals(fontList[i].toLowerCase()))
				return i;
		}
		// unknown font: append it to the list
		String temp[] = new String[fontList.length + 1];
		for (int i = 0; i < fontList.length; i++)
			temp[i] = fontList[i];
		// The stripped, lower-cased name is what gets stored and later used to build the Font.
		temp[fontList.length] = str;
		ftypeChoice.addItem(getDisplayName(str));
		fontList = temp;
		return temp.length - 1;
	}

	private String getDisplayName(String orgName) {
		// Names longer than 15 characters are cut to 12 plus "...", so each item stays at most 15
		// characters wide.
		if (orgName.length() > 15)
			return orgName.substring(0, 12) + "...";
		return orgName;
	}
}
