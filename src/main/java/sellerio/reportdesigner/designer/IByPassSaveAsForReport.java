package sellerio.reportdesigner.designer;

import java.util.Properties;

/**
 * Interface though which the back-end bypasses the save-as UI and directly commits
 * changes to persistent storage
 */
public interface IByPassSaveAsForReport {
    /**
     * Returns the properties to save with, for the report named currentRptName.
     */
    public Properties getSaveAsProperties(String currentRptName);
    /**
     * Returns the file name to save the report under.
     */
    public String getFileName(String currentRptName);
}
