/*
 * Status bar panel that shows a line of text with an icon and clears the text after a delay. Each
 * message shown restarts an Alarm, which calls onAlarm to empty the label. lockHint cancels that
 * wait and blocks further showText updates until unlockHint is called. The CanShowHint methods set
 * the icon, falling back to lightBulb, and then pass the text to the matching hint method.
 */
package sellerio.chart.designer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.util.logging.Logger;

import javax.swing.JPanel;

import sellerio.common.swing.CanShowHint;

/**
* Standard YA status bar
**/

public class YAStatusBar extends JPanel implements AlarmTarget, CanShowHint {

    private static final Logger LOGGER = Logger.getLogger(YAStatusBar.class.getName());
  
    String label = "";
    Alarm alarm;
    /**
     * Bar height in pixels; the constructor recomputes it from the font and never lets it fall
     * below 20.
     */
    int d_height = 20;
 
    /**
     * While true, showText ignores new text so a locked message stays.
     */
    boolean lock = false;
    Image image;

  /**
  * Construct status bar of single height
  */
  public YAStatusBar() {
	this( false );
  }

  /**
  * Construct status bar
  * @param doubleHeight if true, the bar will be made about twice the 
  * height of the font 
  */
  public YAStatusBar( boolean doubleHeight ) {

	super();

        image = lightBulb;
	alarm = new Alarm( 4000, this ); // time delay 
	alarm.start();

	setLayout( null );

        Font f = new Font( "Default", Font.PLAIN, 12 );
	FontMetrics fm = getFontMetrics( f );

	// With a font height of 15, a single bar gets 15+5=20 and a double bar 15*2+1=31; any result
	// under 20 is raised to 20.
	if ( fm.getHeight() > d_height/2 ) {
	    if ( doubleHeight == true ) {

		d_height = fm.getHeight() * 2 + 1;
	    }
	    else {
		d_height = fm.getHeight() + 5;
	    }
	}

	d_height = ( d_height < 20 ) ? 20 : d_height;
  }

  /**
  * Set the delay before the text disappears - default is 4 seconds
  */
  public void setDelay( long mills ) {
	alarm.setSleepTime( mills );
  }

  public Dimension getPreferredSize() {

	// Takes the parent's full inner width, so the bar must already have a parent when this is
	// called.
	Insets i = getParent().getInsets();

	return new Dimension( getParent().getSize().width - 
			      (i.left + i.right),
		  	      d_height );
  }


  public Dimension getMinimumSize() {
	// Same as the preferred size
	return getPreferredSize();
  }

  public void doLayout() {

	getSize();
	getInsets();


  }

  public void paintComponent( Graphics g ) {
        g.setColor(getBackground());
	// Only the preferred-size area is filled; the text is drawn at x 28 and the icon at 5,3, and
	// only while the label is not empty.
	Dimension dim = getMinimumSize();
        g.fillRect(0, 0, dim.width, dim.height);
        g.setColor(getForeground());
	if( ! label.equals("") )
	{
		g.drawString(label, 28, 15);
        	g.drawImage(image, 5,3, this);
	}
  }

  private void showText( String text ) {

	if ( !lock) {

	    if ( text == null ) {
		text = "";
	    }

	    label = text;

	    // Restarting makes the delay count from the latest message, not the first.
	    alarm.restart();

	    invalidate();
	    repaint();

	}
  }

  public void showHint( String s ) {
	image = lightBulb;
	showText( s );
  }


  public void clearHint() {
	clear();
  }

  public void clear() {
      onAlarm( null );
  }


  public void lockHint( String text ) {
	LOGGER.finest("lockHint");

	lock = true;
	// Cancelling the wait keeps the alarm from clearing the locked text.
	alarm.cancelSleep();

        if ( text == null ) {
	    text = "";
	}
	label = text;

	invalidate();
	repaint();

  }


  public void unlockHint( String text ) {
	lock = false;

	if ( text == null ) {
	    text = "";
	}
	// The new text is stored without restarting the alarm or repainting, so it appears at the next
	// repaint.
	label = text;

  }


// ------------- AlarmTarget interface


  public void onAlarm( Alarm source ) {
	// The source argument is not used, which is why clear can pass null.
	label = "";
  }


// ------------- CanShowHint interface compatiblity


  public void showMessage( Image im, String text ) {

      if ( im != null ) {
          image = im;
      }
      else {
          image = lightBulb;
      }

      showText( text );

  } 


  public void lockMessage( Image im, String text ) {

      if ( im != null ) {
          image = im;
      }
      else {
          image = lightBulb;
      }

      lockHint( text );

  }


  public void unlockMessage( Image im, String text ) {

      if ( im != null ) {
          image = im;
      }
      else {
          image = lightBulb;
      }

      unlockHint( text );

  }


// ------------- Kill thread when done with this component

    public void removeNotify() {

	super.removeNotify();  // let super sort itself out first

	// Stops the alarm started in the constructor once the bar is removed from its container.
	alarm.pleaseStop();

    }

} // YAStatusBar
