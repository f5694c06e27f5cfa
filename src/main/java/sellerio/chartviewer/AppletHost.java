package sellerio.chartviewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An example host for the viewer applets, as a browser was: the applet named by the first
 * argument is shown in a frame and answers getParameter from the name=value arguments after it;
 * its code and document base are the directory the host runs in. Then init() and start().
 *
 * <pre>
 * mvn -q exec:java -Dexec.mainClass=sellerio.chartviewer.AppletHost \
 *     -Dexec.args="sellerio.chartviewer.Viewer ChartServerUsed=false filename=samples/sales.xml"
 * </pre>
 */
public class AppletHost implements AppletStub, AppletContext {

	private final Map<String, String> parameters = new HashMap<String, String>();
	private final Map<String, InputStream> streams = new HashMap<String, InputStream>();
	private final URL base;
	private final Applet applet;

	AppletHost(Applet applet, String[] args) throws Exception {
		this.applet = applet;
		// Counting starts at 1 because args[0] is the applet class. Every argument must contain
		// '='; without one, substring(0, -1) throws. Only the first '=' splits, so "a=b=c" maps a
		// to "b=c". A repeated name keeps its last value.
		for (int i = 1; i < args.length; i++) {
			int idx = args[i].indexOf('=');
			parameters.put(args[i].substring(0, idx), args[i].substring(idx + 1));
		}
		// A directory URI ends in '/', so relative resource names resolve inside the working
		// directory.
		base = new File(".").getCanonicalFile().toURI().toURL();
	}

	public static void main(String[] args) throws Exception {
		// The applet class needs an accessible no-argument constructor.
		final Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		AppletHost host = new AppletHost(applet, args);
		// The stub is set before init so that getParameter and the bases work inside init.
		applet.setStub(host);

		Frame frame = new Frame(args[0]);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		frame.add("Center", applet);
		// The width and height parameters size the frame (default 640 by 480). A non-numeric value
		// throws NumberFormatException before the frame appears.
		frame.setSize(host.getSize("width", 640), host.getSize("height", 480));
		// init and start both run before the frame becomes visible.
		applet.init();
		applet.start();
		frame.setVisible(true);
	}

	private int getSize(String name, int size) {
		String s = parameters.get(name);
		return s == null ? size : Integer.parseInt(s);
	}

	// ---- AppletStub ----

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return base;
	}

	public URL getCodeBase() {
		return base;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		applet.setSize(width, height);
	}

	// ---- AppletContext: one applet, and no browser to show documents in ----

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		// Only the applet's own name parameter finds it; any other name gives null.
		return name.equals(parameters.get("name")) ? applet : null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.singletonList(applet));
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target) {
		// With no browser, documents are only printed.
		System.out.println("showDocument " + url + " " + target);
	}

	public void showStatus(String status) {
		System.out.println(status);
	}

	public void setStream(String key, InputStream stream) {
		streams.put(key, stream);
	}

	public InputStream getStream(String key) {
		return streams.get(key);
	}

	public Iterator<String> getStreamKeys() {
		return streams.keySet().iterator();
	}
}
