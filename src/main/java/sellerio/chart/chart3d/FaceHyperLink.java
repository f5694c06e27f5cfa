package sellerio.chart.chart3d;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import sellerio.chart.FaceData;
import sellerio.chart.chart3d.types3d.general3d.SurfaceChart3D;
import sellerio.util.internal.IOUtil;

/**
 * A hyperlink on the faces of a surface chart. It applies to the faces around one grid point, or,
 * with ALLPOINTS as x or z value, along a whole row or column of the surface, or to all of it.
 */
public class FaceHyperLink {

	/** The x or z value that stands for every point of the surface. */
	public static final String ALLPOINTS = "All Points";

	/** The faces that carry this link. */
	public Vector<FaceData> faceDataList = new Vector<FaceData>();

	private String xValue;
	private String zValue;
	private String hyperLink;
	private String target;
	private String hint;

	public FaceHyperLink(String xValue, String zValue, String hyperLink, String target, String hint) {
		setValues(xValue, zValue, hyperLink, target, hint);
	}

	/** Copies the values of a link; the copy carries no faces until it is set on the chart. */
	public FaceHyperLink(FaceHyperLink link) {
		this(link.xValue, link.zValue, link.hyperLink, link.target, link.hint);
	}

	public void setValues(String xValue, String zValue, String hyperLink, String target, String hint) {
		this.xValue = xValue;
		this.zValue = zValue;
		this.hyperLink = hyperLink;
		this.target = target;
		this.hint = hint;
	}

	public String getxValue() {
		return xValue;
	}

	public String getzValue() {
		return zValue;
	}

	public String getHyperLink() {
		return hyperLink;
	}

	public String getTarget() {
		return target;
	}

	public String getHint() {
		return hint;
	}

	/**
	 * The check uses the equals of FaceData, through Vector.contains.
	 */
	public boolean isWithinFaceHyperLink(FaceData faceData) {
		return faceDataList.contains(faceData);
	}

	/** Takes the link off every face that carries it. */
	public void reset() {
		// The faces are cleared before the list is emptied; emptying it first would leave them
		// holding the link.
		for (FaceData faceData : faceDataList)
			faceData.setHyperLink(null, null, null);
		faceDataList.removeAllElements();
	}

	/**
	 * The five strings are written in the order read takes them back; the two must change
	 * together.
	 */
	public void write(DataOutput out) throws IOException {
		IOUtil.writeString(out, xValue);
		IOUtil.writeString(out, zValue);
		IOUtil.writeString(out, hyperLink);
		IOUtil.writeString(out, target);
		IOUtil.writeString(out, hint);
	}

	/**
	 * Reads a link written by write and sets it on the surface chart.
	 * @return the link, or null when it has no address.
	 */
	public static FaceHyperLink read(DataInput in, boolean isUTF, SurfaceChart3D chart) throws IOException {
		String x = IOUtil.readString(in, isUTF);
		String z = IOUtil.readString(in, isUTF);
		String link = IOUtil.readString(in, isUTF);
		String target = IOUtil.readString(in, isUTF);
		String hint = IOUtil.readString(in, isUTF);
		// The chart builds and attaches the link. Its result is cast, so it must be a
		// FaceHyperLink or null.
		return (FaceHyperLink) chart.setSurfaceLink(null, link, target, hint, x, z, -1, -1);
	}

	@Override
	public String toString() {
		// A missing value prints as "null".
		return xValue + ", " + zValue + ": " + hyperLink;
	}
}
