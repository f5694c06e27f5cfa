/*
 * Describes a report image by relative path, image URL and database flag, and creates new named
 * instances.
 */
package sellerio.common.util.internal;

import java.net.URL;

public interface IReportImage {
	public IReportImage createReportImage(String name);

	public void setRelativePath(String path);
	public String getRelativePath();
	public void setImageURL(URL imageURL,boolean  DMT);
	public void setImageURL(URL imageURL);
	public void setDBImage(boolean dBImage);

}
