/*
 * A 3D point that also carries integer screen coordinates; the constructor taking a Space
 * registers the new vertex there, while copy builds an unregistered duplicate that keeps the
 * screen position.
 */
package sellerio.chart.chart3d.lib3d;

import sellerio.util.Point_3D;

/**
 * A Vertex is a point in 3D space.
 * 
 */
public class Vertex extends Point_3D {

	
	public int screen_x, screen_y;

	public Vertex() {

	}

	public Vertex(float _x, float _y, float _z) {
		super(_x, _y, _z);
	}

	public Vertex(float _x, float _y, float _z, Space space) {
		super(_x, _y, _z);
		space.addVertex(this);
	}

	public Vertex(Vertex v) {
		super(v);
		screen_x = v.screen_x;
		screen_y = v.screen_y;
	}

	/**
	 * Screen coordinates stay at 0 here, unlike in the Vertex copy constructor.
	 */
	public Vertex(Point_3D p) {
		super(p);
	}

	public Vertex copy() {
		Vertex v = new Vertex(getX(), getY(), getZ());
		v.screen_x = screen_x;
		v.screen_y = screen_y;
		return v;
	}

}
