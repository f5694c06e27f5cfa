package sellerio.common.util.internal;

/**
 * A document cell of a report, as its value is saved in a data set: the document's text, or
 * the relative path of the file that holds it.
 */
public interface IReportDocument {
	public String getTextString();

	public void setTextString(String text);

	public String getRelativePath();

	public void setRelativePath(String path);
}
