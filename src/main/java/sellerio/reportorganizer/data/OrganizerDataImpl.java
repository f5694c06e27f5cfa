package sellerio.reportorganizer.data;

/**
 * Stand-in for the report organizer's data. The organizer is a web application that keeps the
 * published files under its own folder and holds the settings of its quick designer; it is not
 * part of this source. There is no organizer here, so a file is found at the path it is given and
 * no secured parameters are set up.
 */
public class OrganizerDataImpl {

	/**
	 * The place of a file that the organizer publishes: without an organizer, the path given.
	 */
	public static String getPath(String fileName) {
		return fileName;
	}

	/**
	 * The file of the secured parameters of the organizer's quick designer, or null when none is
	 * set up, as without an organizer.
	 */
	public static String getQuickDesignerSecuredParameters() {
		return null;
	}
}
