/*
 * Modal prompt for a formula that uses a given format, offering a replacement format from a list.
 * The constructor shows the formula read-only, fills a combo box with replacement choices and then
 * shows itself. Because the dialog is modal, the constructor returns only after a button press or
 * the window close hides it. The caller then reads getState, one of the five constants, and
 * getFormatSelection.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import sellerio.common.util.internal.LanguageEncoder;

public class RTFFormatReplacementDialog extends JDialog implements ActionListener
{
	public static final int APPLY = 0;
	public static final int APPLYALL = 1;
	public static final int SKIP = 2;
	public static final int SKIPALL = 3;
	public static final int CANCEL = 4;
	
	private JComboBox formats = null;
	/**
	 * Stays CANCEL if the window is closed without pressing a button, because actionPerformed is
	 * then never called.
	 */
	private int state = CANCEL;
	
	public RTFFormatReplacementDialog( JDialog parent, String fname, String formula, String[] cs )
	{
		super( parent, LanguageEncoder.getText( "Remove Format..." ), true );
		
		setBackground( Color.lightGray );
		setDefaultCloseOperation( DISPOSE_ON_CLOSE );
		
		//mainPanel
		JPanel mainPanel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		mainPanel.setLayout( gbl );
		
		// The list holds "None" first, then each entry of cs other than fname, in order; e.g. cs
		// {"A","B","C"} with fname "B" gives {"None","A","C"}, with "None" taking the slot freed
		// by the skipped name.
		String[] choices = new String[cs.length];
		choices[0] = "None";
		int index = 1;
		for ( int i = 0; i < cs.length; i++ )
		{
			if ( !cs[i].equals( fname ) )
			{
				choices[index] = cs[i];
				index++;
			}			
		}

		
		gbc.gridx = 0; gbc.gridy = 0;
		gbc.weightx = 1.0; gbc.weighty = 0.0;
		gbc.insets = new Insets( 5, 5, 0, 5 );
		gbc.anchor = GridBagConstraints.WEST;
		Component comp = new JLabel( "The following formula uses '" + fname + "':" );
		gbl.setConstraints( comp, gbc );
		mainPanel.add( comp );
		
		gbc.gridy = 1;
		gbc.weighty = 1.0;
		gbc.insets = new Insets( 0, 5, 10, 5 );
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		// Read-only, wrapped view of the formula so the user can see where the format is used.
		comp = new JTextArea( formula, 5, 20 );
		( (JTextArea)comp ).setEditable( false );
		( (JTextArea)comp ).setLineWrap( true );
		gbl.setConstraints( comp, gbc );
		mainPanel.add( comp );
		
		gbc.gridy = 2;
		gbc.weighty = 0.0;
		gbc.insets = new Insets( 10, 5, 0, 5 );
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		comp = new JLabel( "Would you like to choose a new format for this formula?" );
		gbl.setConstraints( comp, gbc );
		mainPanel.add( comp );
		
		gbc.gridy = 3;
		gbc.insets = new Insets( 0, 5, 5, 5 );
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		formats = new JComboBox( choices );
		// Preselects "None", so getFormatSelection returns "None" unless the user picks another
		// entry.
		formats.setSelectedIndex( 0 );
		gbl.setConstraints( formats, gbc );
		mainPanel.add( formats );


		// add mainPanel to content pane
		JPanel contentPane = ( JPanel )this.getContentPane();
		contentPane.setLayout( new BorderLayout() );
		contentPane.add( mainPanel, BorderLayout.CENTER );
		
		//create bottom panel
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout( new FlowLayout() );
		JButton button = new JButton( "Apply" );
		button.setActionCommand( "Apply" );
		button.addActionListener( this );
		bottomPanel.add( button );

		button = new JButton( "Apply All" );
		button.setActionCommand( "Apply All" );
		button.addActionListener( this );
		bottomPanel.add( button );

		button = new JButton( "Skip" );
		button.setActionCommand( "Skip" );
		button.addActionListener( this );
		bottomPanel.add( button );

		button = new JButton( "Skip All" );
		button.setActionCommand( "Skip All" );
		button.addActionListener( this );
		bottomPanel.add( button );

		button = new JButton( "Cancel" );
		button.setActionCommand( "Cancel" );
		button.addActionListener( this );
		bottomPanel.add( button );

		contentPane.add( bottomPanel, BorderLayout.SOUTH );
		
		pack();
		Dimension screensize = getToolkit().getScreenSize();
		int width = getPreferredSize().width;
		int height = getPreferredSize().height;
		// Centres the dialog on the screen using its packed preferred size.
		this.setBounds( ( screensize.width - width ) / 2, ( screensize.height - height ) / 2, width, height );
		// Because the dialog is modal, this call blocks until actionPerformed or the close button
		// hides the dialog.
		setVisible( true );
	}
	
	/**
	 * Returns the selected string, which is "None" or one of the names copied from cs.
	 */
	public String getFormatSelection()
	{
		return ( String )formats.getSelectedItem();
	}
	
	public int getState()
	{
		return state;
	}

	public void actionPerformed( ActionEvent e )
	{
		// Maps each button's action command to its state constant; these strings must match the
		// ones set on the buttons in the constructor.
		String command = e.getActionCommand();
		if ( command.equals( "Apply" ) )
			state = APPLY;
		else if ( command.equals( "Apply All" ) )
			state = APPLYALL;
		else if ( command.equals( "Skip" ) )
			state = SKIP;
		else if ( command.equals( "Skip All" ) )
			state = SKIPALL;
		else if ( command.equals( "Cancel" ) )
			state = CANCEL;	
		
		this.setVisible( false );
		this.dispose();
	}
}
