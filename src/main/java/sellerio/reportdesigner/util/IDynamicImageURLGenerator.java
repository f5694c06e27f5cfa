package sellerio.reportdesigner.util;

/**
 * Gives the URL under which a DHTML export serves an image that it does not write to a file.
 */
public interface IDynamicImageURLGenerator {

	/**
	 * @param imageData the image's bytes
	 * @return the URL of the image
	 */
	public String generateImageURL(byte[] imageData);
}
