/*
 * Represents a line element, horizontal or vertical, drawn as a thin image with a dark-gray
 * background; its thickness is the width when vertical and the height when horizontal. Vertical
 * lines can be chained into a doubly linked cross section through prev and next. On a chained
 * vertical line, the setters for x, width, background colour, lock and line style start at
 * getHeadNode and set the field on every node, while height stays per node. write and writeXML
 * save only the previous line's ID, and read and readXML restore it as previousID without setting
 * prev.
 */
package sellerio.reportdesigner.ReportElements;

import java.awt.Color;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.report.LoadXMLReportHelper;

/**
 * Represents line elements.
 */
public class ReportLine extends ReportImage implements Serializable
{
	// Line styles
	/** Single thickness solid line (default). */
	public static final int SOLID = 1;
	/** Double thickness solid line. */
	public static final int DOUBLE = 2;
	/** Single thickness dash line. */
	public static final int DASH = 3;
	/**
	 * Picks the thickness dimension: getBorder and setBorderThickness use the width when this is
	 * true and the height when it is false.
	 */
	protected boolean isVertical = false;
	/**
	 * Holds SOLID, DOUBLE or DASH; setLineStyle accepts any int without checking it.
	 */
	private int lineStyle;

	/**
	 * Links of a cross-section chain; a line with either link set counts as a cross section.
	 */
	private ReportLine prev = null;
	private ReportLine next = null;
	/**
	 * ID of the previous line as read from a saved report; setPrevious clears it once a real link
	 * is set.
	 */
	private String previousID = null;
	private boolean matchColumnWidths = false;

	public static final String XMLTAG = "REPORTLINE";

	/**
	 * Creates a ReportLine object (initial width and height are 1 and .03 if
	 * _isVertical is false, and .03 and 1 if it's true, respectively).
	 *
	 * @param _isVertical Use false to make this line Horizontal or true to make
	 * this line Vertical.
	 */
	public ReportLine(boolean _isVertical)
	{
		setVAlign((short) 1);
		lineStyle = SOLID;

		isVertical = _isVertical;
		if (!_isVertical)
		{
			setWidth(1.0);
			setHeight(0.03);
			setBgColor(Color.darkGray);
		}
		else
		{
			setWidth(0.03);
			setHeight(1.0);
			setBgColor(Color.darkGray);
		}
	}

	/**
	 * Leaves every field at its default, so lineStyle stays 0 and no size or colour is set; the
	 * createLine readers use this and then fill the fields from the input.
	 */
	public ReportLine()
	{
	}

	public ReportLine next()
	{
		return next;
	}

	public ReportLine previous()
	{
		return prev;
	}

	public void setNext(ReportLine _line)
	{
		next = _line;
	}

	public void setPrevious(ReportLine _line)
	{
		previousID = null;
		prev = _line;
	}

	/**
	 * Sets the next vertical line in a cross section. The new line takes this
	 * line's template but keeps its own height.
	 * @param _line
	 */
	public void setNextLine(ReportLine _line)
	{
		// Only vertical lines form chains; on a horizontal line the call returns without linking
		// anything.
		if (!isVertical())
			return;

		// Set next node.
		setNext(_line);
		// The link is made before applyTemplate so that, once _line has a prev, its chain-aware
		// setters (such as setWidth) walk from the head and give the template width to every node.
		_line.setPrevious(this);

		// Apply the template, keeping the new line's height.
		double h = _line.getHeight();
		_line.applyTemplate(this);
		setHeight(-1.0);
		// The height saved before the template is put back, so each node keeps its own height.
		_line.setHeight(h);
		_line.setY(0.0);
		if (previous() != null)
			setY(0.0);
		// Re-linking the successor pushes the template one node further down the chain; the
		// recursion ends at the node whose next is null.
		if (_line.next() != null)
			_line.setNextLine(_line.next());
	}

	public String getPreviousID()
	{
		return previousID;
	}

	public void setPreviousID(String _previousID)
	{
		previousID = _previousID;
	}

	/**
	 * Returns true if a cross-section is enabled.
	 * In other words, if this ReportLine is part of a least two
	 * ReportLine nodes, this method returns true. Otherwise, it returns false.
	 * @return
	 */
	public boolean isCrossSection()
	{
		// Does not check isVertical; any node with a neighbour reports true.
		return next != null || prev != null;
	}

	@Override
	public int getBorderThickness()
	{
		// The side is ignored, because a line has one thickness on all sides.
		return getBorder(null);
	}

    @Override
    public int getBorder(BorderSide _side)
    {
		// The thickness dimension less 0.02 (2.0 / 100 binds before the subtraction) is converted
		// with QbUtil.toPixel, e.g. a height of 0.03 gives toPixel(0.01).
		int border = 0;
	if (isVertical())
		border = QbUtil.toPixel(getWidth() - 2.0 / 100);
	else
		border = QbUtil.toPixel(getHeight() - 2.0 / 100);

        return border;
    }

	@Override
	public void setBorderThickness(int _newBorder)
	{
		// Adds 2 to the pixel value before converting with QbUtil.toInch; on a chained vertical
		// line, setWidth then applies the result to every node.
		if (isVertical)
                    setWidth(QbUtil.toInch(_newBorder + 2));
		else
                    setHeight(QbUtil.toInch(_newBorder + 2));
	}

	@Override
	@Deprecated
	public void setBorder(int _newBorder)
	{
		setBorderThickness(_newBorder);
	}

	// Helper methods (ensure that if ReportLine objects are linked,
	// operations are applied to all objects that make up this ReportLine).

	@Override
	public void setX(double _newX)
	{
		// On a chained vertical line the x field is written straight onto every node from the
		// head, so all nodes share one x and super.setX is not called.
		if (isVertical && (next != null || prev != null))
		{
			for (ReportLine current = getHeadNode(); current != null; current = current.next)
			{
				current.x = _newX;
			}
		}
		else
			super.setX(_newX);
	}

	@Override
	public void setWidth(double _newWidth)
	{
		if (isVertical && (next != null || prev != null))
		{
			for (ReportLine current = getHeadNode(); current != null; current = current.next)
			{
				current.width = _newWidth;
			}
		}
		else
			super.setWidth(_newWidth);
	}

	@Override
	public void setHeight(double _newHeight)
	{
		// Stored only on this node and without super.setHeight, so chain members keep separate
		// heights.
		height = _newHeight;
	}

    /**
     * @param _x
     * @param _y
     */
    @Override
    public void resize(double _x, double _y)
    {
        if (isLocked())
        {
            return;
        }
        // The grid spacing comes from the metric flag and is used only when snapping.
        double spacing = inchGridSpace;
        if (metric)
        {
            spacing = cmGridSpace;
        }
        // A factor of 1 leaves that axis alone. A vertical line only moves in x and keeps its
        // thickness, while a horizontal line is stretched by super.resize with a y factor of 1.
        if (_x != 1)
        {
            if (isVertical())
            {
                if (isSnapToGrid())
                    setXX(Math.floor((getX() * _x) / spacing) * spacing, true);
                else
                    setXX(getX() * _x, true);
            }
            else
            {
                super.resize(_x, 1);
            }
        }
        
        if (_y != 1)
        {
            if (isVertical())
            {
                // A vertical line is stretched in height by super.resize, while a horizontal line
                // is only moved in y, keeping its thickness.
                super.resize(1, _y);
            }
            else
            {
		if (isSnapToGrid())
			setYY(Math.floor((getY() * _y) / spacing) * spacing, true);
		else
                    setYY(getY() * _y, true);
            }
        }
    }
        
	@Override
	public void setBgColor(Color c)
	{
		if (isVertical && (next != null || prev != null))
		{
			for (ReportLine current = getHeadNode(); current != null; current = current.next)
			{
				current.bgColor = c;
			}
		}
		else
			super.setBgColor(c);
	}

	@Override
	public void setBorderColor(Color _color)
	{
		// The line is painted with its background colour, so the border colour is redirected there
		// and, for a chain, reaches every node.
		setBgColor(_color);
	}

	/**
	 * Locks or unlocks all lines of a cross section together.
	 * @param _lock
	 */
	@Override
	public void setLocked(boolean _lock)
	{
		if (isVertical && (next != null || prev != null))
		{     // For cross sections (block method, all together).
			for (ReportLine current = getHeadNode(); current != null; current = current.next)
			{
				current.isLocked = _lock;
			}
		}
		else
			super.setLocked(_lock);
	}

	/**
	 * A line with a width or height of zero is not visible.
	 * @return
	 */
	@Override
	public boolean isVisible()
	{
		// A zero width or height always hides the line; otherwise super decides.
		if (!(width == 0 || height == 0))
			return super.isVisible();
		return false;
	}

	/**
	 * Returns the first line of the linked chain this line belongs to.
	 * @return
	 */
	public ReportLine getHeadNode()
	{
		ReportLine current = this;
		
		// Follows prev links until a node has none; the chain must not loop back on itself.
		while (current.prev != null)
		{
			current = current.prev;
		}
		return current;
	}
	// Accessor methods.

	public boolean isVertical()
	{
		return isVertical;
	}

	public void setVertical(boolean _isVertical)
	{
		isVertical = _isVertical;
	}

	public int getLineStyle()
	{
		return lineStyle;
	}

	public void setLineStyle(int _lineStyle)
	{
		if (isVertical && (next != null || prev != null))
		{
			// If cross section is enabled, update all nodes.
			for (ReportLine current = getHeadNode(); current != null; current = current.next)
			{
				current.lineStyle = _lineStyle;
			}
		}
		else
			lineStyle = _lineStyle;
	}

	/**
	 * Used only if cross-section is applied.
	 * @return
	 */
	public boolean isMatchColumnWidths()
	{
		return matchColumnWidths;
	}

	public void setMatchColumnWidths(boolean _matchColumnWidths)
	{
		matchColumnWidths = _matchColumnWidths;
	}
	// Write methods

	@Override
	public void write(DataOutput _dataOutput) throws IOException
	{
		// The field order here must match read: super fields, vertical flag, matchColumnWidths,
		// style, then a has-previous flag followed by the previous line's ID.
		super.write(_dataOutput);
		_dataOutput.writeBoolean(isVertical);
		_dataOutput.writeBoolean(matchColumnWidths);
		_dataOutput.writeInt(lineStyle);
		_dataOutput.writeBoolean(previous() != null);
		if (previous() != null)
			IOUtil.writeStr(_dataOutput, previous().getID());
	}

	@Override
	public void writeXML(Writer _writer, boolean _writeTag) throws IOException
	{
		if (_writeTag)
			_writer.write("<" + XMLTAG + ">\n");

		super.writeXML(_writer, false);
		_writer.write("<REPORTLINE_VERTICAL>" + isVertical + "</REPORTLINE_VERTICAL>\n");
		_writer.write("<REPORTLINE_MATCHCOLUMNWIDTHS>" + matchColumnWidths +
				"</REPORTLINE_MATCHCOLUMNWIDTHS>\n");
		_writer.write("<REPORTLINE_LINESTYLE>" + lineStyle + "</REPORTLINE_LINESTYLE>\n");
		// The tag is left out when there is no previous line or it has no ID.
		if (previous() != null && previous().getID() != null)
			_writer.write("<REPORTLINE_PREVIOUS_ID>" + previous().getID() + "</REPORTLINE_PREVIOUS_ID>\n");
		if (_writeTag)
			_writer.write("</" + XMLTAG + ">\n");
	}

	public static ReportLine createLine(Node node, int version) throws Exception
	{
		// The element name is compared without regard to case.
		if (!node.getNodeName().equalsIgnoreCase(XMLTAG))
		{
			throw new Exception("'" + XMLTAG + "' element expected, but found '" +
					node.getNodeName() + "' element.");
		}
		ReportLine cell = new ReportLine();
		cell.readXML(node, version);
		return cell;
	}

	@Override
	public void readXML(Node node, int version) throws Exception
	{
		super.readXML(node, version);
		// check1 and check2 record REPORTLINE_VERTICAL and REPORTLINE_LINESTYLE, the only required
		// children; the match flag and previous ID are optional.
		boolean check2 = false, check1 = false;
		Node child;
		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++)
		{
			child = nodeList.item(i);
			if (child.getNodeName().equalsIgnoreCase("REPORTLINE_VERTICAL"))
			{
				isVertical = LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper.readText(child));
				check1 = true;
			}
			else if (child.getNodeName().equalsIgnoreCase("REPORTLINE_MATCHCOLUMNWIDTHS"))
			{
				matchColumnWidths = LoadXMLReportHelper.parseBoolean(LoadXMLReportHelper.readText(child));
			}
			else if (child.getNodeName().equalsIgnoreCase("REPORTLINE_LINESTYLE"))
			{
				lineStyle = Integer.parseInt(LoadXMLReportHelper.readText(child));
				check2 = true;
			}
			else if (child.getNodeName().equalsIgnoreCase("REPORTLINE_PREVIOUS_ID"))
			{
				previousID = LoadXMLReportHelper.readText(child);
			}
		}
		if (!(check1 && check2))
			throw new Exception("Missing 'REPORTLINE' attributes.");
	}

	public void copy(ReportLine _source)
	{
		super.copy(_source);
		setMatchColumnWidths(_source.isMatchColumnWidths());
		setLineStyle(_source.getLineStyle());
		setVertical(_source.isVertical());
		// This line takes the source's next and prev, but the neighbours still point at the
		// source; previousID is reset from the new prev because setPrevious cleared it.
		setNext(_source.next());
		setPrevious(_source.previous());
		if (previous() != null)
			previousID = previous().getID();
	}

	public void deepCopy(ReportLine _source)
	{
		super.deepCopy(_source);
		setMatchColumnWidths(_source.isMatchColumnWidths());
		setLineStyle(_source.getLineStyle());
		setVertical(_source.isVertical());
		setNext(_source.next());
		setPrevious(_source.previous());
		if (previous() != null)
			previousID = previous().getID();
	}

	public void applyTemplate(ReportLine _source)
	{
                applyTemplate(_source, false);
	}
        
        public void applyTemplate(ReportLine _source, boolean isTemplateElement)
        {
                super.applyTemplate(_source, isTemplateElement);
		setLineStyle(_source.getLineStyle());
		setVertical(_source.isVertical());
		setMatchColumnWidths(_source.isMatchColumnWidths());
		// The template also sets the width, i.e. the thickness of a vertical line, and on a chain
		// every node's width; the height is not copied.
		setWidth(_source.getWidth());
	}

	public void copyTemplate(ReportLine _source)
	{
		// Like applyTemplate but without copying the width.
		super.copyTemplate(_source);
		setLineStyle(_source.getLineStyle());
		setVertical(_source.isVertical());
		setMatchColumnWidths(_source.isMatchColumnWidths());
	}

	public static ReportLine createLine(DataInput dataInput, int version) throws Exception
	{
		ReportLine cell = new ReportLine();
		cell.read(dataInput, version);
		return cell;
	}

	@Override
	public void read(DataInput _dataInput, int _version) throws Exception
	{
		super.read(_dataInput, _version);
		isVertical = _dataInput.readBoolean();

		// Older streams lack fields: matchColumnWidths comes from version 204 on, and the
		// has-previous flag from version 29 on, read only then because && short-circuits.
		if (_version >= 204)
		{
			matchColumnWidths = _dataInput.readBoolean();
		}
		lineStyle = _dataInput.readInt();
		if (_version >= 29 && _dataInput.readBoolean())
			previousID = IOUtil.readStr(_dataInput);

		// A previous ID equal to this line's own ID is dropped, so a line never names itself as
		// its predecessor.
		if (previousID != null && previousID.equals(getID()))
			previousID = null;
	}
}
