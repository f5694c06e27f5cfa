/*
 * Models a report grid cell, based on an image element, that can be chained with other grids into
 * a doubly linked cross-section through prev and next. Most setters check whether the grid is
 * isolated: if so, they defer to the superclass; if not, they walk from the head node and write
 * the value into every node of the chain. setNextGrid links two grids, pushes the template down
 * the chain and resets vertical positions. Binary and XML serialization store the grid style,
 * column-width matching and only the previous grid's ID; reading restores that ID as a string and
 * never rebuilds the prev or next references.
 */
package sellerio.reportdesigner.ReportElements;

import java.awt.Color;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.report.LoadXMLReportHelper;

public class ReportGrid extends ReportImage {
	private int gridStyle;

	public final static int SOLID = 1;
	public final static int DOUBLE = 2;
	public final static int DASH = 3;

	/**
	 * Links to the neighbouring grids in the cross-section; both null means the grid stands alone.
	 */
	private ReportGrid prev = null;
	private ReportGrid next = null;
	/**
	 * ID of the previous grid as read from a stream or XML, kept until a live reference replaces
	 * it.
	 */
	private String previousID = null;

	private boolean matchColumnWidths = false;
	public final static String XMLTAG = "REPORTGRID";

	public ReportGrid() {
		super();
		setVAlign((short) 1);
		setWidth(2);
		setHeight(1);
		setBorderThickness(1);
		setBorderColor(Color.darkGray);
		gridStyle = SOLID;
	}

	public ReportGrid next() {
		return next;
	}

	public ReportGrid previous() {
		return prev;

	}

	public void setNext(ReportGrid n) {
		next = n;
	}

	public void setPrevious(ReportGrid p) {
		// A live previous reference supersedes any loaded ID, so the stale ID is cleared.
		previousID = null;
		prev = p;
	}

	public ReportGrid getPrev() {
		return prev;
	}

	public ReportGrid getNext() {
		return next;
	}

	/**
	 * Set the next grid in the cross-section.
	 * @param _grid next grid in cross-section
	 */
	public void setNextGrid(ReportGrid _grid) {
		// The link is two-way, so the caller only needs to call this on the upper grid.
		setNext(_grid);
		_grid.setPrevious(this);

		// applyTemplate would overwrite _grid's height with this grid's, so it is saved first and
		// restored after.
		double h = _grid.getHeight(); // keep the next grid's height across
									  // applyTemplate
		_grid.applyTemplate(this);
		// This grid's height changes only after the template has gone to _grid, so the -1 is never
		// copied down the chain.
		setHeight(-1);
		_grid.setHeight(h);

		_grid.setY(0);

		// The head of the chain keeps its own y; every later node is placed at 0.
		if (previous() != null)
			setY(0);

		// Recursion carries the template on, e.g. A.setNextGrid(B) with B already linked to C
		// gives B A's template, then B.setNextGrid(C) gives C the same values.
		if (_grid.next() != null) {
			// propagate the template down the rest of the cross-section
			_grid.setNextGrid(_grid.next());
		}
	}

	public String getPreviousID() {
		return previousID;
	}

	public boolean isCrossSection() {
		return (next != null || prev != null);
	}

	public void setX(double x) {
		if (next == null && prev == null)
			super.setX(x);
		else {
			// In a chain the fields are written directly on each node, so the superclass setter's
			// logic is skipped for all of them.
			ReportGrid node = getHeadNode();
			while (node != null) {
				node.x = x;
				node = node.next;
			}
		}
	}

	public void setWidth(double width) {
		if (next == null && prev == null)
			super.setWidth(width);
		else {
			ReportGrid node = getHeadNode();
			while (node != null) {
				node.width = width;
				node = node.next;
			}
		}
	}

	public void setBgColor(Color c) {
		if (next == null && prev == null)
			super.setBgColor(c);
		else {
			ReportGrid node = getHeadNode();
			while (node != null) {
				node.bgColor = c;
				node = node.next;
			}
		}
	}

	public void setBorderColor(Color c) {
		if (next == null && prev == null)
			super.setBorderColor(c);
		else {
			ReportGrid node = getHeadNode();
			while (node != null) {
				node.borderColor = c;
				node = node.next;
			}
		}
	}

	public void setBorderThickness(int b) {
		if (next == null && prev == null)
			super.setBorderThickness(b);
		else {
			// Chained grids get each of the four sides set separately rather than one overall
			// thickness.
			ReportGrid node = getHeadNode();
			while (node != null) {
				node.setTopBorder(b);
				node.setBottomBorder(b);
				node.setLeftBorder(b);
				node.setRightBorder(b);
				node = node.next;
			}
		}
	}
	public void setBorderThickness(int borderThickness, BorderSide borderSide) {
		// The side is ignored, so every side gets the same thickness.
		setBorderThickness(borderThickness);
	}

	public int getBorder(BorderSide borderSide) {
		// Reports the overall thickness whatever side is asked for.
		return getBorderThickness();
	}

	public void setRoundCornerRadius(int r) {
		if (next == null && prev == null)
			super.setRoundCornerRadius(r);
		else {
			ReportGrid node = getHeadNode();
			while (node != null) {
				node.roundCornerRadius = r;
				node = node.next;
			}
		}
	}

	public void setRoundCornersArray(boolean[] r) {
		if (next == null && prev == null)
			super.setRoundCornersArray(r);
		else {
			ReportGrid node = getHeadNode();
			while (node != null) {
				// The same array instance is stored in every node, so changing it later affects
				// the whole chain.
				node.roundCornersArray = r;
				node = node.next;
			}
		}
	}

	/**
	 * @deprecated
	 */
	public void setBorder(int b) {
		setBorderThickness(b);
	}

	public void setLocked(boolean b) {
		if ((next == null && prev == null))
			super.setLocked(b);
		else {
			ReportGrid node = getHeadNode();
			while (node != null) {
				node.isLocked = b;
				node = node.next;
			}
		}
	}
	/**
	 * Follows prev until it is null; a cycle in the links would make this loop forever.
	 */
	public ReportGrid getHeadNode() {
		ReportGrid node = this;
		while (node.prev != null) {
			node = node.prev;
		}
		return node;
	}

	public int getGridStyle() {
		return gridStyle;
	}

	public void setGridStyle(int style) {
		if (next == null && prev == null)
			gridStyle = style;
		else {
			ReportGrid node = getHeadNode();
			while (node != null) {
				node.gridStyle = style;
				node = node.next;
			}
		}
	}


	public void setSnap(short snap) {
		// Only this node's lock is checked before the value is written across the whole chain.
		if( this.isLocked)
			return;
		if (next == null && prev == null)
			this.snap = snap;
		else {
			ReportGrid node = getHeadNode();
			while (node != null) {
				node.snap = snap;
				node = node.next;
			}
		}
	}

	public void setVSnap(short vsnap) {
		if (this.isLocked)
			return;
		if( next == null && prev == null)
			this.vsnap = vsnap;
		else {
			ReportGrid node = getHeadNode();
			while (node != null) {
				node.vsnap = vsnap;
				node = node.next;
			}
		}
	}

	public boolean isMatchColumnWidths() {
		return matchColumnWidths;
	}
	/**
	 * Unlike the other setters, this flag is set only on this node.
	 */
	public void setMatchColumnWidths(boolean b) {
		matchColumnWidths = b;
	}

	public void copy(ReportGrid _grid) {
		// setGridStyle on the next line reaches across this grid's own chain if it already has
		// one.
		super.copy(_grid);
		setGridStyle(_grid.getGridStyle());

		// copy cross-section pointers
		setNext(_grid.next());
		setPrevious(_grid.previous());
		// setPrevious cleared previousID, so it is rebuilt from the copied neighbour's ID.
		if (previous() != null)
			previousID = previous().getID();
		else
			previousID = null;

		setMatchColumnWidths(_grid.isMatchColumnWidths());
	}
	/**
	 * Same link handling as copy; only the superclass call differs.
	 */
	public void deepCopy(ReportGrid _grid) {
		super.deepCopy(_grid);
		setGridStyle(_grid.getGridStyle());

		// copy cross-section pointers
		setNext(_grid.next());
		setPrevious(_grid.previous());
		if (previous() != null)
			previousID = previous().getID();
		else
			previousID = null;

		setMatchColumnWidths(_grid.isMatchColumnWidths());
	}

	public void applyTemplate(ReportGrid _grid) {
		applyTemplate(_grid, false);
	}

	/**
	 * Grid style and column-width matching follow the template, while prev and next are left
	 * untouched.
	 */
	public void applyTemplate(ReportGrid _grid, boolean applyScript) {
		super.applyTemplate(_grid, applyScript);

		setGridStyle(_grid.getGridStyle());
		setMatchColumnWidths(_grid.isMatchColumnWidths());

		// cross-section pointers are not applied
	}

	public void copyTemplate(ReportGrid _grid) {
		super.copyTemplate(_grid);
		setGridStyle(_grid.getGridStyle());
		setMatchColumnWidths(_grid.isMatchColumnWidths());
	}

	/**
	 * Field order must match read: style, a double slot, the match flag, then a previous-ID flag
	 * followed by the ID when it is set.
	 */
	public void write(DataOutput out) throws IOException {
		super.write(out);
		out.writeInt(gridStyle);
		// Fills the slot read back as a radius; with version 6601 or above, read discards it.
		out.writeDouble(0.0);
		out.writeBoolean(matchColumnWidths);

		out.writeBoolean(previous() != null);
		if (previous() != null) {
			IOUtil.writeStr(out, previous().getID());
		}

	}

	/**
	 * Passing false lets an enclosing writer supply its own element tag.
	 */
	public void writeXML(Writer out, boolean writeElementTag) throws IOException {
		if (writeElementTag)
			out.write("<" + XMLTAG + ">\n");

		super.writeXML(out,false);
		out.write("<REPORTGRID_GRIDSTYLE>" + gridStyle + "</REPORTGRID_GRIDSTYLE>\n");

		out.write("<REPORTGRID_MATCHCOLUMNWIDTHS>" + matchColumnWidths + "</REPORTGRID_MATCHCOLUMNWIDTHS>\n");


		// A previous grid without an ID writes no previous-ID element.
		if (previous() != null && previous().getID() != null)
			out.write("<REPORTGRID_PREVIOUS_ID>" + previous().getID() + "</REPORTGRID_PREVIOUS_ID>\n");

		if (writeElementTag)
			out.write("</" + XMLTAG + ">\n");
	}
	

	public static ReportGrid createGrid(Node node, int version) throws Exception {
		// The tag name is compared without regard to case.
		if (!node.getNodeName().equalsIgnoreCase(XMLTAG))
			throw new Exception("\'" + XMLTAG + "\' element expected, but found \'" + node.getNodeName() + "\' element.");
		ReportGrid cell = new ReportGrid();
		cell.readXML(node, version);
		return cell;
	}
	public void readXML(Node node, int version) throws Exception {
		super.readXML(node, version);

		// Records whether a grid-style element was seen; without one the element is rejected after
		// the loop.
		boolean check1 = false;

		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node child = nodeList.item(i);

			if (child.getNodeName().equalsIgnoreCase("REPORTGRID_GRIDSTYLE")) {
				setGridStyle(Integer.parseInt(LoadXMLReportHelper.readText(child)));
				check1 = true;
			}

			// A radius element is converted with QbUtil.toPoints, and any positive value rounds
			// all four corners.
			if (child.getNodeName().equalsIgnoreCase("REPORTGRID_RADIUS")) {
				double radius = Double.parseDouble(LoadXMLReportHelper.readText(child));

				setRoundCornerRadius((int) QbUtil.toPoints(radius));
				if (radius>0)
				{
					boolean[] r = { true, true, true, true };
					this.setRoundCornersArray(r);
				}
			} else if (child.getNodeName().equalsIgnoreCase("REPORTGRID_MATCHCOLUMNWIDTHS")) {
				// Assigned directly, so the value is not spread to other grids.
				matchColumnWidths = LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper.readText(child));
			} else if (child.getNodeName().equalsIgnoreCase("REPORTGRID_PREVIOUS_ID")) {
				previousID = LoadXMLReportHelper.readText(child);
			}
		}

		if (!check1) {
			throw new Exception("Missing 'REPORTGRID' attributes.");
		}
	}
	public static ReportGrid createGrid(DataInput in, int version) throws Exception {
		ReportGrid cell = new ReportGrid();
		cell.read(in, version);
		return cell;
	}

	/**
	 * Each field after the style exists only from a given format version onward, so older streams
	 * are read with fewer fields.
	 */
	public void read(DataInput in, int version) throws Exception {
		super.read(in, version);
		int gridStyle = in.readInt();
		setGridStyle(gridStyle);

		// From version 175 a radius double is present; below 6601 it is converted to points, and
		// from 6601 it is read and dropped, e.g. version 200 with 0.5 sets a converted radius and
		// rounds every corner.
		if( version >= 175) {
			double radius = in.readDouble();
			// if it's less version 6601 then we should convert from inches to
			// points
			if (version < 6601) 
			{
				setRoundCornerRadius((int) QbUtil.toPoints(radius));
				if (radius>0)
				{
					boolean[] r = { true, true, true, true };
					this.setRoundCornersArray(r);
				}
			}
		}

		// Streams below version 204 keep matchColumnWidths at false.
		if (version >= 204) 
			matchColumnWidths = in.readBoolean();


		// From version 29 a flag says whether a previous-grid ID follows.
		if (version >= 29) {
			boolean hasPrev = in.readBoolean();
			if (hasPrev) {
				previousID = IOUtil.readStr(in);
			}
		}
	}
}
