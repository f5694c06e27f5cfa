package sellerio.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import sellerio.util.ITextString;
import sellerio.util.Position;

/**
 * PropCString is a string item whose location is given in ratio to 
 *   canvas' width and height.
 *
 */


public class PropCString extends CString implements ITextString {
	/**
	 	Constructor
	 */
	public PropCString( String s, float xprop, float yprop, Font font, Color color, int angle) {
		// The passed Point3D is only a placeholder, because draw overwrites pos from the ratios
		// each time.
		super( s, font, new Point3D(), color, 0, angle );
		this.xprop = xprop;
		this.yprop = yprop;
	}

	/**
	 	Copy constructor
	 */
	public PropCString( ITextString t) {
		set( t );
	}

	/**
  	 *	Sets the attributes of this PropCString to those of t.
  	 */
	public void set( ITextString t) {
		setValue( t.getValue());
		setFont( t.getFont());
		setAngle( t.getAngle());
		setColor( t.getColor());
		setPosition( t.getPosition());
	}

	/**
	 	Draw it at the position given by the ratios of the chart size.
	 */
	public void draw( CGraphics g) {
		Chart c = g.chart;
		// Position is recomputed on every draw from the current chart size. For example, origin
		// 10, width 200 and xprop 0.25 give x = 60.
		pos.x = (int) (c.chartxorigin + c.chartwidth * xprop);
		pos.y = (int) (c.chartyorigin + c.chartheight * (yprop));
		super.draw( g );
	}

	/**
	 	Returns the offset from the positon.
		Not supported
	*/
	public Dimension getOffset() {
		// Offsets have no meaning for ratio positioning, so both accessors always throw.
		throw new IllegalArgumentException("Offsets not supported.");
	}

	/**
	 	Set the offset from the position.
		(cf) Not supported
	*/
	public void setOffset( Dimension offset ) {
		throw new IllegalArgumentException("Offsets not supported.");
	}

	/**
	 	return the position
	*/
	public Position getPosition() {
		// Returns the ratios, not pixels, so the position stays valid when the chart is resized.
		return new Position( xprop, yprop);
	}

	/**
	 	set the position
	*/
	public void setPosition( Position pos) {
		this.xprop = pos.getX();
		this.yprop = pos.getY();
	}

	/**
	 	return true if t is equal to this TextString
	 */
	public boolean equals( ITextString t) {
		// This overload takes ITextString, not Object. The positions compared are ratio pairs.
		if ( t != null &&
			getValue().equals( t.getValue())
			&& getFont().equals( t.getFont())
			&& getAngle() == t.getAngle()
			&& getColor().equals( t.getColor())
			&& getPosition().equals( t.getPosition()) )
		{
			return true;
		} else {
			return false;
		}
	}

	public String toString() {
	  StringBuffer sb = new StringBuffer();
	  sb.append("<< PropCString >>\n");
	  sb.append("parent class: ").append(super.toString());
	  sb.append("xprop\t\t= ").append(xprop).append("\n");
	  sb.append("yprop\t\t= ").append(yprop).append("\n");
	  
	  return sb.toString();
	}
	
	// ratio of position
	public float xprop, yprop;
}
