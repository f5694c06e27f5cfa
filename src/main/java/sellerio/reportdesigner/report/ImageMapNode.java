package sellerio.reportdesigner.report;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sellerio.common.awt.Arc;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;

/**
 * An area of a report page (a rectangle, polygon or arc) that leads somewhere when clicked: a
 * hyperlink, a drill-down report (with the parameter values of the clicked row), or a table of
 * contents bookmark (a page and the height on it). The report viewers look these up under the
 * mouse; the page viewer's files carry them.
 */
public class ImageMapNode extends sellerio.chart.ImageMapNode {

	/**
	 * These values are written as a short after the shape. A reader depends on them, so they must
	 * not be renumbered.
	 */
	private static final int LINK = 0, DRILLDOWN = 1, BOOKMARK = 2;

	private int kind = LINK;

	/* drill-down */
	private transient Report drillReport;
	private byte[] byteArray;
	private Object[] parameters;
	private int drillDownNodeIndex = -1;
	private String parentFile;

	/* bookmark */
	private int pageNumber;
	private int section;
	private double y;

	/** A hyperlink. */
	public ImageMapNode(Object obj, String link, String target, String hint) {
		super(obj, link, target, hint);
	}

	/**
	 * A drill-down link.
	 *
	 * @param drillReport the drill-down report, where it is loaded
	 * @param byteArray the drill-down report's file
	 * @param link the drill-down report's file name
	 * @param name the drill-down node's name, shown as the hint
	 * @param parameters the values that the clicked row gives the drill-down report's parameters
	 * @param drillDownNodeIndex the index of the drill-down node among its parent's children
	 * @param parentFile the file name of the report that holds the link
	 */
	public ImageMapNode(Object obj, Report drillReport, byte[] byteArray, String link, String name,
			Object[] parameters, int drillDownNodeIndex, String parentFile) {
		super(obj, link, null, name);
		this.kind = DRILLDOWN;
		this.drillReport = drillReport;
		this.byteArray = byteArray;
		this.parameters = parameters;
		this.drillDownNodeIndex = drillDownNodeIndex;
		this.parentFile = parentFile;
	}

	/** A table of contents bookmark: the page (of the section) and the height on it, in inches. */
	public ImageMapNode(Object obj, int pageNumber, int section, double y) {
		super(obj, null, null);
		this.kind = BOOKMARK;
		this.pageNumber = pageNumber;
		this.section = section;
		this.y = y;
	}

	public Object getObject() {
		return obj;
	}

	public String getLink() {
		return link;
	}

	public String getTarget() {
		return target;
	}

	public String getHint() {
		return hint;
	}

	public boolean isDrillDownLink() {
		return kind == DRILLDOWN;
	}

	public boolean isBookmark() {
		return kind == BOOKMARK;
	}

	public Report getDrillReport() {
		return drillReport;
	}

	public byte[] getByteArray() {
		return byteArray;
	}

	public Object[] getParameters() {
		return parameters;
	}

	public int getDrillDownNodeIndex() {
		return drillDownNodeIndex;
	}

	public String getParentFile() {
		return parentFile;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public int getSection() {
		return section;
	}

	public double getY() {
		return y;
	}

	// =======================================================
	// Import/Export Methods
	// =======================================================

	/**
	 * Writes the node for the page viewer.
	 *
	 * @param withDrillData whether a drill-down link carries its report's file
	 * @param report the report that the page belongs to
	 */
	public void write(DataOutputStream out, boolean withDrillData, Report report) throws IOException {
		// Shape tags are 0 for a rectangle, 1 for a polygon and 2 for anything else, which must be
		// an Arc or the cast throws ClassCastException. read mirrors this field order.
		if (obj instanceof Rectangle) {
			Rectangle r = (Rectangle) obj;
			out.writeShort(0);
			out.writeInt(r.x);
			out.writeInt(r.y);
			out.writeInt(r.width);
			out.writeInt(r.height);
		} else if (obj instanceof Polygon) {
			Polygon p = (Polygon) obj;
			out.writeShort(1);
			out.writeInt(p.npoints);
			for (int i = 0; i < p.npoints; i++) {
				out.writeInt(p.xpoints[i]);
				out.writeInt(p.ypoints[i]);
			}
		} else {
			Arc a = (Arc) obj;
			out.writeShort(2);
			out.writeInt(a.x);
			out.writeInt(a.y);
			out.writeInt(a.w);
			out.writeInt(a.h);
			out.writeInt(a.startangle);
			out.writeInt(a.angle);
			out.writeInt(a.arcLen);
		}
		// The kind, link, target and hint come after the shape, then the fields of that kind. read
		// consumes them in exactly this order.
		out.writeShort(kind);
		IOUtil.writeStr(out, link);
		IOUtil.writeStr(out, target);
		IOUtil.writeStr(out, hint);
		if (kind == DRILLDOWN) {
			// A flag tells the reader whether the report file follows. It is written only when
			// asked for and when there is one.
			boolean bytes = withDrillData && byteArray != null;
			out.writeBoolean(bytes);
			if (bytes) {
				out.writeInt(byteArray.length);
				out.write(byteArray);
			}
			// A count of -1 stands for null parameters, which is distinct from 0 for an empty
			// array. read restores null for -1.
			out.writeInt(parameters == null ? -1 : parameters.length);
			for (int i = 0; parameters != null && i < parameters.length; i++)
				writeValue(out, parameters[i]);
			out.writeInt(drillDownNodeIndex);
			IOUtil.writeStr(out, parentFile);
		} else if (kind == BOOKMARK) {
			out.writeInt(pageNumber);
			out.writeInt(section);
			out.writeDouble(y);
		}
	}

	/** Reads a node that write wrote. */
	public static ImageMapNode read(DataInputStream in) throws IOException {
		Object obj;
		short shape = in.readShort();
		if (shape == 0) {
			// Java evaluates arguments left to right, so x, y, width and height are taken in the
			// order write wrote them.
			obj = new Rectangle(in.readInt(), in.readInt(), in.readInt(), in.readInt());
		} else if (shape == 1) {
			Polygon p = new Polygon();
			int n = in.readInt();
			for (int i = 0; i < n; i++)
				p.addPoint(in.readInt(), in.readInt());
			obj = p;
		} else {
			obj = new Arc(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(),
					in.readInt());
		}
		short kind = in.readShort();
		String link = IOUtil.readStr(in);
		String target = IOUtil.readStr(in);
		String hint = IOUtil.readStr(in);
		if (kind == DRILLDOWN) {
			byte[] bytes = null;
			if (in.readBoolean()) {
				bytes = new byte[in.readInt()];
				in.readFully(bytes);
			}
			int n = in.readInt();
			// A negative count gives null parameters and skips the loop.
			Object[] params = n < 0 ? null : new Object[n];
			for (int i = 0; i < n; i++)
				params[i] = readValue(in);
			int index = in.readInt();
			String parent = IOUtil.readStr(in);
			// The loaded Report is never in the stream, so a read drill-down node has a null drill
			// report, and file bytes only if they were written. The target read above is not kept.
			return new ImageMapNode(obj, null, bytes, link, hint, params, index, parent);
		} else if (kind == BOOKMARK) {
			// Left-to-right argument evaluation reads the page number, section and y in the order
			// write wrote them.
			return new ImageMapNode(obj, in.readInt(), in.readInt(), in.readDouble());
		}
		ImageMapNode node = new ImageMapNode(obj, link, target, hint);
		node.hint = hint;
		return node;
	}

	/**
	 * Each value is one tag byte then its data. Timestamp and Time are tested before Date because
	 * both extend java.util.Date.
	 */
	private static void writeValue(DataOutputStream out, Object value) throws IOException {
		if (value == null) {
			out.writeByte(0);
		} else if (value instanceof Number) {
			out.writeByte(1);
			// Numbers go as text and come back through DataType.read.
			IOUtil.writeStr(out, DataType.write(value));
		} else if (value instanceof Boolean) {
			out.writeByte(2);
			out.writeBoolean((Boolean) value);
		} else if (value instanceof java.sql.Timestamp) {
			out.writeByte(3);
			out.writeLong(((java.util.Date) value).getTime());
		} else if (value instanceof java.sql.Time) {
			out.writeByte(4);
			out.writeLong(((java.util.Date) value).getTime());
		} else if (value instanceof java.util.Date) {
			out.writeByte(5);
			out.writeLong(((java.util.Date) value).getTime());
		} else {
			out.writeByte(6);
			// Any other value is written as its toString and reads back as a String.
			IOUtil.writeStr(out, value.toString());
		}
	}

	private static Object readValue(DataInputStream in) throws IOException {
		switch (in.readByte()) {
		case 0:
			return null;
		case 1:
			return DataType.read(IOUtil.readStr(in));
		case 2:
			return in.readBoolean();
		case 3:
			return new java.sql.Timestamp(in.readLong());
		case 4:
			return new java.sql.Time(in.readLong());
		case 5:
			// Tag 5 reads back as java.sql.Date, even when a plain java.util.Date was written.
			return new java.sql.Date(in.readLong());
		// Covers tag 6 and any unknown tag.
		default:
			return IOUtil.readStr(in);
		}
	}
}
