/*
 * Modal dialog for entering an image's width and height in pixels. The constructor copies the
 * starting size, builds a label, a field and a unit label for each dimension with OK and Cancel
 * below, and packs the dialog centred on the parent without showing it. On OK both fields must
 * parse as integers before they replace the stored size and set the modified flag; otherwise an
 * error message is shown and the dialog stays open. Cancel leaves the stored size as passed in, so
 * the getters return the original values.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class RTFImageSizeDialog extends JDialog implements ActionListener
{
	private static final Logger LOGGER = Logger.getLogger(RTFImageSizeDialog.class.getName());
	
	/**
	 * Hold the size passed in until OK succeeds, then the parsed values; the getters return these
	 * fields rather than the field text.
	 */
	private int width;
	private int height;

	private JTextField widthField;
	private JTextField heightField;

	private boolean modified = false;

	public RTFImageSizeDialog( JDialog parent, int width, int height )
	{
		super( parent, LanguageEncoder.getText( "Image Size" ), true );

		this.width = width;
		this.height = height;
		init();
		setPosition();
	}

	private void init()
	{
		setBackground( Color.lightGray );

		// add top panel
		JPanel topPanel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		topPanel.setLayout( gbl );

		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.insets = new Insets( 10, 10, 5, 5 );
		JComponent comp = new JLabel( LanguageEncoder.getText( "Width:" ) );
		gbl.setConstraints( comp, gbc );
		topPanel.add( comp );

		// Only the text fields get horizontal weight and fill, so extra width goes to them while
		// the labels keep their natural size.
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets( 10, 0, 5, 0 );
		widthField = new JTextField( width + "", 10 );
		Dimension d = widthField.getPreferredSize();
		d.setSize( 5, d.getHeight() );
		widthField.setMinimumSize( d );
		gbl.setConstraints( widthField, gbc );
		topPanel.add( widthField );

		gbc.weightx = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets( 10, 5, 5, 10 );
		comp = new JLabel( LanguageEncoder.getText( "pixels" ) );
		gbl.setConstraints( comp, gbc );
		topPanel.add( comp );

		// gridx is left at RELATIVE, so each component follows the previous one in its row, and
		// this second row starts again at the left.
		gbc.gridy = 1;
		gbc.insets = new Insets( 5, 10, 10, 5 );
		comp = new JLabel( LanguageEncoder.getText( "Height:" ) );
		gbl.setConstraints( comp, gbc );
		topPanel.add( comp );

		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets( 5, 0, 10, 0 );
		heightField = new JTextField( height + "", 10 );
		d = heightField.getPreferredSize();
		d.setSize( 5, d.getHeight() );
		heightField.setMinimumSize( d );
		gbl.setConstraints( heightField, gbc );
		topPanel.add( heightField );

		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets( 5, 5, 10, 10 );
		comp = new JLabel( LanguageEncoder.getText( "pixels" ) );
		gbl.setConstraints( comp, gbc );
		topPanel.add( comp );

		// add bottom panel
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout( new FlowLayout( FlowLayout.RIGHT ) );
		comp = new JButton( LanguageEncoder.getText( "OK" ) );
		( ( JButton )comp ).setActionCommand( "OK" );
		bottomPanel.add( comp );
		( ( JButton )comp ).addActionListener( this );
		comp = new JButton( LanguageEncoder.getText( "Cancel" ) );
		( ( JButton )comp ).setActionCommand( "Cancel" );
		bottomPanel.add( comp );
		( ( JButton )comp ).addActionListener( this );

		JPanel contentPane = ( JPanel )getContentPane();
		contentPane.setLayout( new BorderLayout() );
		contentPane.add( topPanel, BorderLayout.CENTER );
		contentPane.add( bottomPanel, BorderLayout.SOUTH );
	}

	private void setPosition()
	{
		pack();
		// Centres the packed dialog over the parent dialog rather than over the screen.
		setLocationRelativeTo( getParent() );
	}

	public void actionPerformed( ActionEvent e )
	{
		String command = e.getActionCommand();
		if ( command.equals( "OK" ) )
		{
			try
			{
				// Both values are parsed before either is stored, so a bad height also leaves the
				// stored width unchanged.
				int w = Integer.parseInt( widthField.getText() );
				int h = Integer.parseInt( heightField.getText() );
				width = w;
				height = h;
				modified = true;
				this.setVisible( false );
				this.dispose();
			}
			catch ( NumberFormatException ex )
			{
				LOGGER.log(Level.FINEST, "Text width and height: Invalid number", ex);
				// The dialog is not closed on a parse failure, which lets the user correct the
				// text.
				new JMessageDialog( this, LanguageEncoder.getText( "Error" ), LanguageEncoder.getText( "Width and height must be integers." ) );
			}
		}
		else
		{
			this.setVisible( false );
			this.dispose();
		}
	}

	public int getImageWidth()
	{
		return width;
	}

	public int getImageHeight()
	{
		return height;
	}

	public boolean isModified()
	{
		return modified;
	}

}
