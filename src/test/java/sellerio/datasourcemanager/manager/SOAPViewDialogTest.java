/*
 * Drives SOAPViewDialog on the Swing event thread over a view from savedView. That view's data
 * source points to a WSDL file with two parameterless rpc operations, price and stock, and to a
 * schema tree file built from a one-element DTD. Each test turns ServerMessage.useServer off and
 * disposes its dialog and Manager in finally. Windows the dialog opens later are found by polling
 * Window.getWindows() from the test thread every 50 ms, up to 200 times. Every test is skipped on
 * a headless machine.
 */
package sellerio.datasourcemanager.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.SOAPParam;
import sellerio.common.util.internal.DTDUtil;
import sellerio.common.util.internal.IDataInterchange;

/**
 * Editing a saved SOAP view: the dialog opens on a view without parameters, and previewing another
 * name and operation leaves the saved view as it was until OK. Needs a display.
 */
class SOAPViewDialogTest {

	/**
	 * An encoded, rpc-style soap:body with the urn:shop namespace. WSDL puts it in place of each
	 * BODY placeholder, for both input and output of both operations.
	 */
	static final String BODY = "<soap:body use='encoded' namespace='urn:shop'"
			+ " encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'/>";

	/** Two operations without parameters, each answering a string. */
	static final String WSDL = """
			<definitions targetNamespace='urn:shop' xmlns='http://schemas.xmlsoap.org/wsdl/'
			  xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/' xmlns:tns='urn:shop'
			  xmlns:xsd='http://www.w3.org/2001/XMLSchema'>
			 <message name='in'/><message name='out'><part name='result' type='xsd:string'/></message>
			 <portType name='Shop'>
			  <operation name='price'><input message='tns:in'/><output message='tns:out'/></operation>
			  <operation name='stock'><input message='tns:in'/><output message='tns:out'/></operation>
			 </portType>
			 <binding name='ShopBinding' type='tns:Shop'>
			  <soap:binding style='rpc' transport='http://schemas.xmlsoap.org/soap/http'/>
			  <operation name='price'><input>BODY</input><output>BODY</output></operation>
			  <operation name='stock'><input>BODY</input><output>BODY</output></operation>
			 </binding>
			 <service name='ShopService'><port name='ShopSoap' binding='tns:ShopBinding'>
			  <soap:address location='http://127.0.0.1:1/shop'/></port></service>
			</definitions>""".replace("BODY", BODY);

	/**
	 * A depth-first walk adds each matching component in the order the containers list their
	 * children. The indexes callers pick, such as the first text field or the third combo box,
	 * rely on that order and on the dialog's layout.
	 */
	static <T> List<T> parts(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				parts((Container) child, type, found);
		}
		return found;
	}

	/** The view "Prices" of the operation price, saved under a SOAP data source with the given parameters. */
	static SOAPViewNode savedView(Path dir, SOAPParam[] parameters) throws Exception {
		// The WSDL is written to a file, and its file URI becomes the data source's wsdlUri.
		Path wsdl = Files.writeString(dir.resolve("shop.wsdl"), WSDL);
		String ddt = dir.resolve("shop_Prices.ddt").toString();
		// The schema tree file is built from a DTD that declares only the element result, which is
		// also the view's return parameter name.
		DTDUtil.writeDTDTreeFile(DTDUtil.getDTDFromParser(new ByteArrayInputStream(
				"<!ELEMENT result (#PCDATA)>".getBytes())), ddt, 2);
		SOAPDataSourceNode source = new SOAPDataSourceNode("Shop");
		source.setWsdlURI(wsdl.toUri().toString());
		SOAPViewNode view = new SOAPViewNode("Prices");
		view.setServiceName(new QName("urn:shop", "ShopService"));
		view.setPortName("ShopSoap");
		view.setOperationName("price");
		view.setParameters(parameters);
		view.setReturnParamName("result");
		view.setSchemaTreeFileName(ddt);
		// Adding the view to the source makes view.getParent() return it, which the tests cast to
		// SOAPDataSourceNode.
		source.add(view);
		return view;
	}

	@Test
	void previewLeavesTheSavedView(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		boolean useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
		// An empty parameter array, unlike the null that aViewWithoutParametersOpens passes.
		SOAPViewNode view = savedView(dir, new SOAPParam[0]);
		Manager manager = new Manager((JDialog) null, null, false, false, false, null);
		SOAPViewDialog[] dialog = new SOAPViewDialog[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				// The name field is set to Stock and the third combo box moved to its second
				// entry. The preview button is then clicked through invokeLater, so the click runs
				// after invokeAndWait returns and the test thread is free to look for the preview
				// window.
				dialog[0] = new SOAPViewDialog(manager, (SOAPDataSourceNode) view.getParent(), view);
				Container pane = dialog[0].getContentPane();
				parts(pane, JTextField.class, new ArrayList<>()).get(0).setText("Stock");
				parts(pane, JComboBox.class, new ArrayList<>()).get(2).setSelectedIndex(1);
				// Preview Result, then close the preview
				for (JButton b : parts(pane, JButton.class, new ArrayList<>()))
					if (b.getText().equals("Preview Result"))
						SwingUtilities.invokeLater(b::doClick);
			});
			Window preview = null;
			// If no showing SOAPViewPreview turns up within about 10 seconds, preview stays null
			// and the dispose call below fails the test with a NullPointerException.
			for (int i = 0; i < 200 && preview == null; i++) {
				Thread.sleep(50);
				for (Window w : Window.getWindows())
					if (w instanceof SOAPViewPreview && w.isShowing())
						preview = w;
			}
			SwingUtilities.invokeAndWait(preview::dispose);
			// what the preview leaves on the view stays there when the user cancels
			assertEquals("Prices", view.getName());
			assertEquals("price", view.getOperationName());
		} finally {
			ServerMessage.useServer = useServer;
			// The dialog is null when its constructor threw, and then only the Manager is
			// disposed.
			if (dialog[0] != null)
				SwingUtilities.invokeAndWait(dialog[0]::dispose);
			manager.dispose();
		}
	}

	@Test
	void aFailedSchemaStepKeepsTheViewsName(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		boolean useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
		SOAPViewNode view = savedView(dir, new SOAPParam[0]);
		// With no tree file recorded, OK has to build the schema from the service.
		view.setSchemaTreeFileName(null);
		IDataInterchange host = (IDataInterchange) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IDataInterchange.class },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
		Manager manager = new Manager((JDialog) null, host, false, false, false, null);
		SOAPViewDialog[] dialog = new SOAPViewDialog[1];
		try {
			// The ManagerPane reads and writes a registry file in the temporary directory.
			manager.managerPane = new ManagerPane(manager, dir.resolve("registry.xml").toString(), true, null);
			SwingUtilities.invokeAndWait(() -> {
				dialog[0] = new SOAPViewDialog(manager, (SOAPDataSourceNode) view.getParent(), view);
				Container pane = dialog[0].getContentPane();
				parts(pane, JTextField.class, new ArrayList<>()).get(0).setText("Stock");
				for (JButton b : parts(pane, JButton.class, new ArrayList<>()))
					if (b.getText().equals("OK"))
						SwingUtilities.invokeLater(b::doClick);
			});
			// OK asks the service for a schema, as no tree file is recorded; the user closes its error
			Window builder = null;
			// Any showing JDialog other than the view dialog is taken as the window opened by OK.
			for (int i = 0; i < 200 && builder == null; i++) {
				Thread.sleep(50);
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w != dialog[0] && w.isShowing())
						builder = w;
			}
			SwingUtilities.invokeAndWait(builder::dispose);
			// This empty task runs only after the events queued before it, so the rest of OK's
			// handling has finished before the name is checked.
			SwingUtilities.invokeAndWait(() -> {});
			assertEquals("Prices", view.getName());
		} finally {
			ServerMessage.useServer = useServer;
			if (dialog[0] != null)
				SwingUtilities.invokeAndWait(dialog[0]::dispose);
			manager.dispose();
		}
	}

	@Test
	void aViewWithoutParametersOpens(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		boolean useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
		// as the registry reads back a view of an operation without parameters
		SOAPViewNode view = savedView(dir, null);
		Manager manager = new Manager((JDialog) null, null, false, false, false, null);
		try {
			SwingUtilities.invokeAndWait(() ->
					new SOAPViewDialog(manager, (SOAPDataSourceNode) view.getParent(), view).dispose());
		} finally {
			ServerMessage.useServer = useServer;
			manager.dispose();
		}
	}
}
