package sellerio.common.swing;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;

import sellerio.common.util.internal.HexColor;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * Panel for user to see the selected color in hex format
 * See {@link #setUpdatedColor(Color) setUpdatedColor}
 * See {@link #getUpdatedColor() getUpdatedColor}
 */
public class HexPanel extends JPanel {
	
	private JTextField txtHexCode;
	private JLabel lHexcode;
	private JLabel message;
	private Color updatedColor;
	private boolean isHexField;
	private String codeText;
	
	public JTextField getTxtHexCode() {
		return txtHexCode;
	}

	public void setTxtHexCode(JTextField txtHexCode) {
		this.txtHexCode = txtHexCode;
	}

	public boolean isHexField() {
		return isHexField;
	}

	public void setIsHexField(boolean isHexField) {
		this.isHexField = isHexField;
	}
	
	/**
	 * Set color to the updatedColor variable
	 * @param c Color
	 */
	public void setUpdatedColor(Color c) {
		updatedColor = c;
	}
	
	/**
	 * Returns updated color
	 * @return Color
	 */
	public Color getUpdatedColor() {
		return updatedColor;
	}
	
	/**
	 * Constructor for HexPanel. 
	 * @param c
	 */
	public HexPanel(Color c) {
		super();
		// establishes layout
		setLayout(new FlowLayout(FlowLayout.LEFT));
	
		// hex code text field
		lHexcode = new JLabel(LanguageEncoder.getText("Hex #"));
		lHexcode.setToolTipText("RRGGBB or RGB, i.e. ffffff or fff");
		add(lHexcode);	
		txtHexCode = new JTextField(7);
		// Room for seven characters, enough for "#RRGGBB" or for a bare six-digit code.
		txtHexCode.setDocument(new JTextFieldLimit(7));
		
		// updatedColor is still null here, so any non-null c fills the field.
		if(c!=null&&!c.equals(getUpdatedColor()))
			updateTxtHexcode(c);
		
		txtHexCode.setToolTipText("RRGGBB or RGB, i.e. ffffff or fff");
		// The listener is added after the first text is set, so that starting value sends no
		// update event.
		txtHexCode.getDocument().addDocumentListener(new MyDocumentListener());
		add(txtHexCode);
		
		message = new JLabel(LanguageEncoder.getText("RRGGBB/RGB"));
		message.setForeground(Color.DARK_GRAY);
		add(message);
		// The flag starts false so updateTxtHexcode can still write the field until the user types
		// in it.
		setIsHexField(false);
		
		// if no color has been set yet, fall back to the initial color
		if(updatedColor == null)
			updatedColor = c;
	}	
	
	/**
	 * Manages all event listeners
	 */
	protected EventListenerList listenerList = new EventListenerList();
	
	/**
	 * Add Hex event listeners
	 * @param listener
	 */
	public void addHexUpdateEventListener(HexUpdateEventListener listener) 
	{
		listenerList.add(HexUpdateEventListener.class, listener);	
	}
	
	/**
	 * Remove Hex event listeners
	 * @param listener
	 */
	public void removeHexUpdateEventListener(HexUpdateEventListener listener)
	{
		listenerList.remove(HexUpdateEventListener.class, listener);
	}
	
	/**
	 * Notifies all registered listeners that the hex code was updated.
	 * See {@link sellerio.common.swing.HexUpdateEvent HexUpdateEvent}
	 * See {@link sellerio.common.swing.HexUpdateEventListener HexUpdateEventListener}
	 * @param evt
	 */
	// when user enters a hex code, the text field sets off an update event
	void fireHexUpdateEvent(HexUpdateEvent evt)
	{				
		// guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// process the listeners first to last, notifying
		// those that are interested in this event
		for (int i = 0; i < listeners.length; i += 2) {
			// EventListenerList stores class and listener in pairs, so the class sits at even
			// slots and the listener right after it.
			if (listeners[i] == HexUpdateEventListener.class) {
				((HexUpdateEventListener) listeners[i + 1]).hexUpdated(evt);
			}
		}
	}
	
	/** Sets the text displayed in the hex code text field to be the hex code of the input Color.
	 * @param c
	 */
	public void updateTxtHexcode(Color c)
	{
		if(c==null) return;		
		// Once the user has typed, code-driven updates no longer overwrite the field.
		if(!isHexField || txtHexCode.getText().equals(codeText))
		{
			// getRGB puts alpha in the top byte, so opaque red gives "ffff0000"; dropping two
			// characters leaves "ff0000". A color with alpha below 0x10 produces only seven
			// digits, so this would cut off a real digit.
			String rgb=Integer.toHexString(c.getRGB());						
			rgb=rgb.substring(2, rgb.length());
			txtHexCode.setText(rgb);
			codeText = rgb;
		}
	}

	
	/** 
	 * Validates the hex text field whenever its document changes.
	 */
	class MyDocumentListener implements DocumentListener
	{		
		/** Calls check when a change occurs to the hex text field's document.
		 * See {@link #check() check}
		 */
		public void insertUpdate(DocumentEvent e) {
			check();
		}
		
		/** Calls check when a change occurs to the hex text field's document.
		 * See {@link #check() check}
		 */
		public void removeUpdate(DocumentEvent e) {
			check();
		}
		
		/** Calls check when a change occurs to the hex text field's document.
		 * See {@link #check() check}
		 */
		public void changedUpdate(DocumentEvent e) {
			check();
		}

		/**
		 * Changes text color to reflect validity of hex code entered in hex text field. Sends an event to fire.
		 * See {@link sellerio.common.swing.HexPanel#fireHexUpdateEvent(HexUpdateEvent) fireHexUpdateEvent}
		 * See {@link sellerio.common.swing.HexUpdateEvent}
		 */
		public void check()
		{	
			// Any change, even one made by updateTxtHexcode itself, sets the flag; later code
			// updates still write over their own text, but not over what the user typed.
			isHexField = true;
			String hexCode = txtHexCode.getText();
			// A leading '#' is added before validating, so "fff" and "#fff" are treated the same
			// way.
			if(!hexCode.startsWith("#"))
				hexCode="#"+hexCode;
			if(HexColor.validate(hexCode))
			{	
				// The stored color changes and listeners are told only for a valid code; an
				// invalid entry keeps the last valid color.
				setUpdatedColor(HexColor.decode(hexCode));
				HexUpdateEvent evt = new HexUpdateEvent(txtHexCode);
				fireHexUpdateEvent(evt);								
				message.setText("RRGGBB/RGB");
				message.setForeground(Color.DARK_GRAY);
				
				txtHexCode.setToolTipText("RRGGBB or RGB, i.e. ffffff or fff");
				lHexcode.setToolTipText("RRGGBB or RGB, i.e. ffffff or fff");
			}
			else
			{	
				//Tooltip messages for txtHexCode
				txtHexCode.setToolTipText("Invalid hex color code. valid format: RRGGBB or RGB." +
						" valid input: 0~9, A~F");
				
				//Tooltip messages for lHexcode
				lHexcode.setToolTipText("Invalid hex color code. valid format: RRGGBB or RGB." +
						" valid input: 0~9, A~F");
				
				message.setText("Invalid");
				//invalid, red
				message.setForeground(Color.RED);	
			}
		}	
	}
}
