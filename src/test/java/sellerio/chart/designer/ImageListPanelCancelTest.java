/*
 * Checks that ImageListPanel's private loadFile returns null when the file chooser answers cancel
 * while a file is still selected in it. The method is reached by reflection, and the server switch
 * is turned off for the test and restored in finally.
 */
package sellerio.chart.designer;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.Method;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;

import sellerio.common.client.ServerMessage;

/** Cancelling the local image chooser picks no image, even when the chooser still holds an earlier one. */
class ImageListPanelCancelTest {

	@Test
	void cancelReturnsNothing() throws Exception {
		boolean useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
		try {
			ImageListPanel panel = new ImageListPanel(null, null, null);
			panel.fileChooser = new JFileChooser() {
				@Override
				public int showDialog(Component parent, String approveButtonText) {
					return CANCEL_OPTION;
				}
			};
			// The earlier selection makes sure that a null result comes from the cancel answer and
			// not from an empty chooser.
			panel.fileChooser.setSelectedFile(new File("backgroundImages/earlier.png"));
			Method loadFile = ImageListPanel.class.getDeclaredMethod("loadFile");
			loadFile.setAccessible(true);
			assertNull(loadFile.invoke(panel));
		} finally {
			ServerMessage.useServer = useServer;
		}
	}
}
