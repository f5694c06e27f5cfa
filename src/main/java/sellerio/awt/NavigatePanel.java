/*
 * Draws a direction pad of four arrow triangles around a square center button, and turns mouse
 * clicks into numbered events passed to fireEvent. mousePressed hit-tests a click against the same
 * triangle coordinates that paint draws, sets one press flag, repaints and fires the matching
 * PRESS code. mouseReleased clears the first set arrow flag, checked in the order right, left, up,
 * down, and fires its RELEASE code. The center button is a toggle: each click inside it flips
 * center_press. paint and its helpers share the xpoints/ypoints scratch arrays, so each shape's
 * coordinates must be set just before the helper call that reads them.
 */
package sellerio.awt;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;

public class NavigatePanel extends CanvasAction {

	/**
	 * xpoints and ypoints are four-slot scratch buffers shared by paint, drawButton and
	 * drawRectangle; their contents hold only between the assignments before a draw call and that
	 * call.
	 */
	int width, height, xpoints[], ypoints[];
	/**
	 * carray holds per-edge colors for drawButton; slots 0 to n-1 are read, and slot 3 is set only
	 * for the four-sided center button.
	 */
	Color gray80, darkGreen, darkRed, carray[];
	/**
	 * Pixel offset of the shadow bands beside the raised up and left arrows; the down and right
	 * arrows and drawButton use a literal 2 instead, so changing this alone does not move every
	 * offset.
	 */
	static final int DEPTH = 2; 

	/**
	 * Action ids passed to fireEvent: the press codes are 0-4, and each release code is its press
	 * code plus 5.
	 */
	public static final int UP_ARROW_PRESS = 0;
	public static final int DOWN_ARROW_PRESS = 1;
	public static final int LEFT_ARROW_PRESS = 2;
	public static final int RIGHT_ARROW_PRESS = 3;
	public static final int CENTER_PRESS = 4;
	public static final int UP_ARROW_RELEASE = 5;
	public static final int DOWN_ARROW_RELEASE = 6;
	public static final int LEFT_ARROW_RELEASE = 7;
	public static final int RIGHT_ARROW_RELEASE = 8;
	public static final int CENTER_RELEASE = 9;

	/**
	 * mousePressed sets the arrow flags and mouseReleased clears them; center_press flips on each
	 * click inside the center and is never touched by mouseReleased.
	 */
	boolean upArrow_press, downArrow_press, leftArrow_press,
			rightArrow_press, center_press;
	String hintText;
	AppletContext app;

	/**
	 * width and height are the fixed drawing size and also the size reported to layout; the arrays
	 * have four slots because the center button is the largest polygon.
	 */
	public NavigatePanel(int width, int height) {
		this.width = width;
		this.height = height;
		xpoints = new int[4];
		ypoints = new int[4];

		carray = new Color[4];

		gray80 = new Color(80, 80, 80);
		darkGreen = new Color(0, 100, 0);
		darkRed = new Color(100, 0, 0);
	}

	public void paint(Graphics g) {
		// Worked example with width = height = 150: w2 = 40 (arrow depth), w = 20 (half the arrow
		// width), ww2 = 75, ww3 = 6, w22 = 10, so the up arrow spans x 55..95 and y 0..40.
		int w2 = 4 * width / 15;
		int h2 = 4 * height / 15;
		int w = w2 / 2;
		int h = h2 / 2;

		int ww2 = width / 2;
		int hh2 = height / 2;

		int ww3 = w / 3;
		int hh3 = h / 3;

		int w22 = w / 2;
		int h22 = h / 2;

		// Returns before any off-screen image is allocated when the width-times-height product is
		// zero or negative, e.g. a 0x150 panel.
		if (width * height <= 0)
			return;

		// Everything is drawn into a fresh off-screen image and copied with one drawImage at the
		// end, so the visible area changes in a single step.
		Image offScreenImage = createImage(width, height);
		Graphics backbuffer = offScreenImage.getGraphics();

		backbuffer.setColor(getBackground());
		backbuffer.fillRect(0, 0, width, height);

		// Up arrow: apex at top center, base h2 down and 2*w wide; these are the same vertices
		// that mousePressed tests.
		xpoints[0] = ww2;
		ypoints[0] = 0;
		xpoints[1] = ww2 + w;
		ypoints[1] = h2;
		xpoints[2] = ww2 - w;
		ypoints[2] = h2;

		// Raised look: a light fill, a white left edge, a dark band along the right edge, a gray80
		// band along the base, then a green inner glyph.
		if (!upArrow_press) {
			backbuffer.setColor(Color.lightGray);
			backbuffer.fillPolygon(xpoints, ypoints, 3);

			backbuffer.setColor(Color.white);
			backbuffer.drawLine(xpoints[0], ypoints[0], xpoints[2], ypoints[2]);

			backbuffer.setColor(Color.darkGray);

			xpoints[0] = ww2;
			ypoints[0] = 0;
			xpoints[1] = xpoints[0] + DEPTH;
			ypoints[1] = ypoints[0] + DEPTH;
			xpoints[3] = ww2 + w;
			ypoints[3] = h2;
			xpoints[2] = xpoints[3] + DEPTH;
			ypoints[2] = ypoints[3] + DEPTH;
			backbuffer.fillPolygon(xpoints, ypoints, 4);

			backbuffer.setColor(gray80);

			// Only slots 0 and 1 change; slots 2 and 3 still hold the base-right corner and its
			// DEPTH offset, so this quad runs along the whole base.
			xpoints[0] = ww2 - w;
			ypoints[0] = h2;
			xpoints[1] = xpoints[0] + DEPTH;
			ypoints[1] = ypoints[0] + DEPTH;
			backbuffer.fillPolygon(xpoints, ypoints, 4);

			// Inner glyph apex at 2/3 of h; with h = 20 the apex is at y 13 and the base at y 40 -
			// 6 = 34, 2*w22 = 20 wide.
			xpoints[0] = ww2;
			ypoints[0] = h * 2 / 3;
			xpoints[1] = ww2 + w22;
			ypoints[1] = h2 - hh3;
			xpoints[2] = ww2 - w22;
			ypoints[2] = ypoints[1];

			drawTriangle(backbuffer, xpoints, ypoints, Color.green, Color.white,
					Color.white, darkGreen);
		} else {
			// drawButton reads the triangle still left in slots 0-2 from the assignments above it;
			// carray[i] colors the edge from vertex i to i+1, and the last entry colors the
			// closing edge.
			carray[0] = Color.white;
			carray[1] = Color.darkGray;
			carray[2] = Color.darkGray;
			drawButton(backbuffer, 3, carray);

			xpoints[0] = ww2 + DEPTH;
			ypoints[0] = h * 2 / 3 + DEPTH;
			xpoints[1] = ww2 + w22 + DEPTH;
			ypoints[1] = h2 - hh3 + DEPTH;
			xpoints[2] = ww2 - w22 + DEPTH;
			ypoints[2] = ypoints[1];

			drawTriangle(backbuffer, xpoints, ypoints, Color.red, Color.white,
					Color.white, darkRed);
		}

		xpoints[0] = ww2;
		ypoints[0] = height;
		xpoints[1] = ww2 - w;
		ypoints[1] = height - h2;
		xpoints[2] = ww2 + w;
		ypoints[2] = height - h2;

		if (!downArrow_press) {
			backbuffer.setColor(Color.lightGray);
			backbuffer.fillPolygon(xpoints, ypoints, 3);

			backbuffer.setColor(Color.gray);
			backbuffer.drawLine(xpoints[0], ypoints[0], xpoints[1], ypoints[1]);
			backbuffer.setColor(Color.white);
			backbuffer.drawLine(xpoints[1], ypoints[1], xpoints[2], ypoints[2]);

			// Keeps the apex in slot 0 and moves the base-right corner into slot 1, so the offset
			// quad becomes a band along the right slanted edge.
			xpoints[1] = xpoints[2];
			ypoints[1] = ypoints[2];
			xpoints[2] = xpoints[1] + 2;
			ypoints[2] = ypoints[1] + 2;
			xpoints[3] = xpoints[0] + 2;
			ypoints[3] = ypoints[0] + 2;
			backbuffer.setColor(Color.darkGray);
			backbuffer.fillPolygon(xpoints, ypoints, 4);

			xpoints[0] = ww2;
			ypoints[0] = height - hh3 * 2;
			xpoints[1] = ww2 - w22;
			ypoints[1] = height - h2 + hh3;
			xpoints[2] = ww2 + w22;
			ypoints[2] = ypoints[1];
			drawTriangle(backbuffer, xpoints, ypoints, Color.green, darkGreen,
					darkGreen, Color.white);
		} else {
			carray[0] = Color.darkGray;
			carray[1] = Color.darkGray;
			carray[2] = Color.white;
			drawButton(backbuffer, 3, carray);

			xpoints[0] = ww2 + 2;
			ypoints[0] = height - hh3 * 2 + 2;
			xpoints[1] = ww2 - w22 + 2;
			ypoints[1] = height - h2 + hh3 + 2;
			xpoints[2] = ww2 + w22 + 2;
			ypoints[2] = ypoints[1];
			drawTriangle(backbuffer, xpoints, ypoints, Color.red, darkRed,
					darkRed, Color.white);
		}

		xpoints[0] = 0;
		ypoints[0] = hh2;
		xpoints[1] = w2;
		ypoints[1] = hh2 - h;
		xpoints[2] = w2;
		ypoints[2] = hh2 + h;
		if (!leftArrow_press) {
			backbuffer.setColor(Color.lightGray);
			backbuffer.fillPolygon(xpoints, ypoints, 3);

			backbuffer.setColor(Color.white);
			backbuffer.drawLine(xpoints[0], ypoints[0], xpoints[1], ypoints[1]);

			xpoints[0] = xpoints[2];
			ypoints[0] = ypoints[2];
			xpoints[2] = xpoints[1] + DEPTH;
			ypoints[2] = ypoints[1] + DEPTH;
			xpoints[3] = xpoints[0] + DEPTH;
			ypoints[3] = ypoints[0] + DEPTH;
			backbuffer.setColor(Color.darkGray);
			backbuffer.fillPolygon(xpoints, ypoints, 4);

			xpoints[0] = 0;
			ypoints[0] = hh2;
			xpoints[1] = xpoints[3];
			ypoints[1] = ypoints[3];
			xpoints[2] = xpoints[1] + DEPTH;
			ypoints[2] = ypoints[1] + DEPTH;
			xpoints[3] = xpoints[0] + DEPTH;
			ypoints[3] = ypoints[0] + DEPTH;
			backbuffer.setColor(gray80);
			backbuffer.fillPolygon(xpoints, ypoints, 4);

			xpoints[0] = w * 2 / 3;
			ypoints[0] = hh2;
			xpoints[1] = w2 - ww3;
			ypoints[1] = hh2 - h22;
			xpoints[2] = w2 - ww3;
			ypoints[2] = hh2 + h22;
			drawTriangle(backbuffer, xpoints, ypoints, Color.green, darkGreen,
					Color.white, Color.white);
		} else {
			carray[0] = Color.darkGray;
			carray[1] = Color.white;
			carray[2] = Color.darkGray;
			drawButton(backbuffer, 3, carray);

			xpoints[0] = ww3 * 2 + 2;
			ypoints[0] = hh2 + 2;
			xpoints[1] = w2 - ww3 + 2;
			ypoints[1] = hh2 - h22 + 2;
			xpoints[2] = xpoints[1];
			ypoints[2] = hh2 + h22 + 2;
			drawTriangle(backbuffer, xpoints, ypoints, Color.red, darkRed,
					Color.white, Color.white);
		}

		xpoints[0] = width;
		ypoints[0] = hh2;
		xpoints[1] = width - w2;
		ypoints[1] = hh2 + h;
		xpoints[2] = width - w2;
		ypoints[2] = hh2 - h;
		if (!rightArrow_press) {
			backbuffer.setColor(Color.lightGray);
			backbuffer.fillPolygon(xpoints, ypoints, 3);

			backbuffer.setColor(Color.gray);
			backbuffer.drawLine(xpoints[0], ypoints[0], xpoints[2], ypoints[2]);
			backbuffer.setColor(Color.white);
			backbuffer.drawLine(xpoints[1], ypoints[1], xpoints[2], ypoints[2]);

			// Slots 0 and 1 (tip and lower base corner) stay in place, so the offset quad is a
			// band along the lower slanted edge.
			xpoints[2] = xpoints[1] + 2;
			ypoints[2] = ypoints[1] + 2;
			xpoints[3] = xpoints[0] + 2;
			ypoints[3] = ypoints[0] + 2;
			backbuffer.setColor(Color.darkGray);
			backbuffer.fillPolygon(xpoints, ypoints, 4);

			xpoints[0] = width - ww3 * 2;
			ypoints[0] = hh2;
			xpoints[1] = width - w2 + ww3;
			ypoints[1] = hh2 + h22;
			xpoints[2] = xpoints[1];
			ypoints[2] = hh2 - h22;
			drawTriangle(backbuffer, xpoints, ypoints, Color.green, Color.white,
					darkGreen, darkGreen);
		} else {
			carray[0] = Color.white;
			carray[1] = Color.darkGray;
			carray[2] = Color.darkGray;
			drawButton(backbuffer, 3, carray);

			xpoints[0] = width - ww3 * 2 + 2;
			ypoints[0] = hh2 + 2;
			xpoints[1] = width - w2 + ww3 + 2;
			ypoints[1] = hh2 + h22 + 2;
			xpoints[2] = xpoints[1];
			ypoints[2] = hh2 - h22 + 2;
			drawTriangle(backbuffer, xpoints, ypoints, Color.red, Color.white,
					darkGreen, darkGreen);
		}

		// The vertical offset uses w, not h; mousePressed uses the same offset for the center hit
		// box, so the drawn button and its hit area stay aligned.
		xpoints[0] = ww2 - w;
		ypoints[0] = hh2 - w;

		if (!center_press) {
			backbuffer.setColor(Color.lightGray);
			// Two draw3DRect passes, each shifted one pixel, give a 2-pixel raised border.
			for (int i = 0; i < 2; i++) {
				backbuffer.draw3DRect(xpoints[0], ypoints[0], w2, h2, true);

				xpoints[0]++;
				ypoints[0]++;
			}

			drawRectangle(backbuffer, (width - w) / 2 + 1,
					(height - h) / 2 + 1, w, h, Color.green, darkGreen);
		} else {
			// Fills in the four corners of the w2 x h2 box for drawButton's four-vertex path;
			// carray[3] colors the closing left edge.
			xpoints[1] = xpoints[0] + w2;
			ypoints[1] = ypoints[0];
			xpoints[2] = xpoints[1];
			ypoints[2] = ypoints[0] + h2;
			xpoints[3] = xpoints[0];
			ypoints[3] = ypoints[2];

			carray[0] = Color.darkGray;
			carray[1] = Color.white;
			carray[2] = Color.white;
			carray[3] = Color.darkGray;
			drawButton(backbuffer, 4, carray);

			drawRectangle(backbuffer, ww2 - w22 + 2, hh2 - h22 + 2, w, h,
					Color.red, darkRed);
		}
		g.drawImage(offScreenImage, 0, 0, this);
		// Frees the back-buffer Graphics after its image has been copied; a new image is created
		// on every paint.
		backbuffer.dispose();
	}

	/**
	 * Calls paint directly instead of the default update, which first clears the component; paint
	 * already covers the whole area.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * Shifts the first n vertices by (2,2) in place, so the shared arrays hold the shifted values
	 * afterwards. Each edge is drawn as four lines between the vertex and its (-1,-1) offset,
	 * which makes it 2 pixels thick.
	 */
	void drawButton(Graphics g, int n, Color carray[]) {
		int i;
		for (i = 0; i < n; i++) {
			xpoints[i] += 2;
			ypoints[i] += 2;
		}
		g.setColor(Color.lightGray);
		g.fillPolygon(xpoints, ypoints, n);

		g.setColor(Color.darkGray);
		for (i = 0; i < n - 1; i++) {
			g.setColor(carray[i]);
			g.drawLine(xpoints[i], ypoints[i], xpoints[i + 1], ypoints[i + 1]);
			g.drawLine(xpoints[i] - 1, ypoints[i] - 1, xpoints[i + 1] - 1,
					ypoints[i + 1] - 1);
			g.drawLine(xpoints[i] - 1, ypoints[i] - 1, xpoints[i + 1],
					ypoints[i + 1]);
			g.drawLine(xpoints[i], ypoints[i], xpoints[i + 1] - 1,
					ypoints[i + 1] - 1);
		}
		g.setColor(carray[n - 1]);
		g.drawLine(xpoints[n - 1], ypoints[n - 1], xpoints[0], ypoints[0]);
		g.drawLine(xpoints[n - 1] - 1, ypoints[n - 1] - 1, xpoints[0] - 1,
				ypoints[0] - 1);
		g.drawLine(xpoints[n - 1] - 1, ypoints[n - 1] - 1, xpoints[0],
				ypoints[0]);
		g.drawLine(xpoints[n - 1], ypoints[n - 1], xpoints[0] - 1,
				ypoints[0] - 1);
	}

	/**
	 * Releases at most one arrow per call and leaves the center toggle alone; it repaints even
	 * when no flag was set.
	 */
	public void mouseReleased(MouseEvent e) {
		if (rightArrow_press) {
			rightArrow_press = false;
			fireEvent(this, RIGHT_ARROW_RELEASE);
		} else if (leftArrow_press) {
			leftArrow_press = false;
			fireEvent(this, LEFT_ARROW_RELEASE);
		} else if (upArrow_press) {
			upArrow_press = false;
			fireEvent(this, UP_ARROW_RELEASE);
		} else if (downArrow_press) {
			downArrow_press = false;
			fireEvent(this, DOWN_ARROW_RELEASE);
		}

		repaint();
	}

	/**
	 * Tests up, down, left, right, then center; the first hit wins and returns, so a click where
	 * shapes overlap goes to the earlier arrow.
	 */
	public void mousePressed(MouseEvent e) {
		int w2 = 4 * width / 15;
		int h2 = 4 * height / 15;
		int w = w2 / 2;
		int h = h2 / 2;

		int x, y;

		int ww2 = width / 2;
		int hh2 = height / 2;

		x = e.getX();
		y = e.getY();

		if (insideTriangle(ww2, 0, ww2 + w, h2, ww2 - w, h2, x, y)) {
			upArrow_press = true;
			repaint();
			fireEvent(this, UP_ARROW_PRESS);
			return;
		} else if (insideTriangle(ww2, height, ww2 - w, height - h2, ww2 + w,
				height - h2, x, y)) {
			downArrow_press = true;
			repaint();
			fireEvent(this, DOWN_ARROW_PRESS);
			return;
		} else if (insideTriangle(0, hh2, w2, hh2 - h, w2, hh2 + h, x, y)) {
			leftArrow_press = true;
			repaint();
			fireEvent(this, LEFT_ARROW_PRESS);
			return;
		} else if (insideTriangle(width, hh2, width - w2, hh2 + h,
				width - w2, hh2 - h, x, y)) {
			rightArrow_press = true;
			repaint();
			fireEvent(this, RIGHT_ARROW_PRESS);
			return;
		} else {
			// Same center box as paint; with width = height = 150 the box starts at 55, and the
			// strict comparisons accept only 55 < x < 95 and 55 < y < 95.
			ww2 = ww2 - w;
			hh2 = hh2 - w;

			if (x > ww2 && x < ww2 + w2 && y > hh2 && y < hh2 + h2) {
				center_press = !center_press;
				repaint();
				fireEvent(this, center_press ? CENTER_PRESS : CENTER_RELEASE);
			}
		}
	}

	// true when (x, y) lies on the inner side of all three edges
	final boolean insideTriangle(int x0, int y0, int x1, int y1, int x2,
			int y2, int x, int y) {
		// Each clause compares the two sides of a 2D cross product, edge vector against
		// vertex-to-point vector. This works only for the vertex order used by mousePressed
		// (clockwise on screen, where y grows downward), and a point lying exactly on an edge
		// counts as inside.
		return ((x1 - x0) * (y - y0) >= (y1 - y0) * (x - x0))
				&& ((x2 - x1) * (y - y1) >= (y2 - y1) * (x - x1))
				&& ((x0 - x2) * (y - y2) >= (y0 - y2) * (x - x2));
	}

	/**
	 * c1 colors edge 0→1, c2 colors 1→2 and c3 colors 2→0, so callers choose the highlight and
	 * shadow per edge by the vertex order they pass in.
	 */
	void drawTriangle(Graphics g, int xPoints[], int yPoints[],
			Color background, Color c1, Color c2, Color c3) {

		g.setColor(background);
		g.fillPolygon(xPoints, yPoints, 3);

		g.setColor(c1);
		g.drawLine(xPoints[0], yPoints[0], xPoints[1], yPoints[1]);

		g.setColor(c2);
		g.drawLine(xPoints[1], yPoints[1], xPoints[2], yPoints[2]);

		g.setColor(c3);
		g.drawLine(xPoints[2], yPoints[2], xPoints[0], yPoints[0]);
	}

	/**
	 * Overwrites all four slots of xpoints/ypoints; the top and left edges are drawn in c1, the
	 * right and bottom edges in white.
	 */
	void drawRectangle(Graphics g, int x, int y, int w, int h,
			Color background, Color c1) {
		g.setColor(background);

		xpoints[0] = x;
		ypoints[0] = y;
		xpoints[1] = xpoints[0] + w;
		ypoints[1] = ypoints[0];
		xpoints[2] = xpoints[0] + w;
		ypoints[2] = ypoints[0] + h;
		xpoints[3] = xpoints[0];
		ypoints[3] = ypoints[0] + h;
		g.fillPolygon(xpoints, ypoints, 4);

		g.setColor(c1);
		g.drawLine(xpoints[0], ypoints[0], xpoints[1], ypoints[1]);
		g.setColor(Color.white);
		g.drawLine(xpoints[1], ypoints[1], xpoints[2], ypoints[2]);
		g.setColor(Color.white);
		g.drawLine(xpoints[2], ypoints[2], xpoints[3], ypoints[3]);
		g.setColor(c1);
		g.drawLine(xpoints[0], ypoints[0], xpoints[3], ypoints[3]);
	}

	/**
	 * Both the minimum and the preferred size are the size given at construction, so layout gets a
	 * fixed size.
	 */
	public Dimension getMinimumSize() {
		return new Dimension(width, height);
	}

	public Dimension getPreferredSize() {
		return getMinimumSize();
	}

	public void mouseEntered(MouseEvent e) {
		// The hint is shown only after setHint has given an applet context; mouseExited clears the
		// status line with an empty string.
		if (app != null)
			app.showStatus(hintText);
	}

	public void mouseExited(MouseEvent e) {
		if (app != null)
			app.showStatus("");
	}

	public void setHint(AppletContext app, String hintText) {
		this.hintText = hintText;
		this.app = app;
	}
}
