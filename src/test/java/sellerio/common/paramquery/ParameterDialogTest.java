/*
 * Runs the real parameter dialog on a background thread, finds it among the open windows, fills
 * its text fields and presses OK on the Swing event thread. It then checks the values stored on
 * the parameters and the rows the chart's DBAccess reads with them. getParameter does not return
 * until the dialog closes, so the calling thread is kept apart from the one that drives the
 * dialog, and the two meet again through join and the AtomicReference holding the result.
 */
package sellerio.common.paramquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.DBInfoBasic;

/**
 * The dialog in which a user of the chart or report API enters the parameters that a query needs
 * and that the program left empty; the values entered run the query. Needs a display (CI runs it
 * under Xvfb); without one it is skipped.
 */
class ParameterDialogTest {
	static final String URL = "jdbc:h2:mem:paramdialog;DB_CLOSE_DELAY=-1";

	@BeforeAll
	static void createDatabase() throws Exception {
		// An assumption failing in BeforeAll skips every test of the class, so the table is never
		// created on a headless machine.
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		// useServer is a static flag shared by every class in the run; turning it off makes the
		// parameter and DBAccess code work against the local database.
		ServerMessage.useServer = false;
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.execute("create table sales(region varchar(10), product varchar(10), sold date)");
			s.execute("insert into sales values ('West', 'pen', DATE '2024-01-05'), ('East', 'ink', DATE '2024-02-10'),"
					+ " ('West', 'pad', DATE '2024-04-20')");
		}
	}

	/**
	 * Depth-first walk that collects every component of the given type in document order; a match
	 * that is itself a container is both added and searched.
	 */
	static <C extends Component> List<C> findAll(Container c, Class<C> type) {
		List<C> found = new ArrayList<C>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(findAll((Container) child, type));
		}
		return found;
	}

	@Test
	void valuesEnteredInTheDialogRunTheQuery() throws Exception {
		String query = "select product from sales where region = :region and sold > :since order by product";
		QueryInParam region = new QueryInParam(null, "region", "Region", false, null, null, Types.VARCHAR, null, null);
		QueryInParam since = new QueryInParam(null, "since", "Since", false, null, null, Types.DATE, null, null);
		QueryFileInfo info = new QueryFileInfo("", 0, new DBInfoBasic(URL, "org.h2.Driver", "sa", "", query),
				new QueryInParamSet(new QueryInParam[] { region, since }, query));

		AtomicReference<Vector<QueryInParamSet>> result = new AtomicReference<Vector<QueryInParamSet>>();
		// The flags passed here open the dialog; the returned vector is kept for the query run
		// below.
		Thread asking = new Thread(() -> result.set(QueryFileInfo.getParameter(info, true, false, true)));
		asking.start();
		JDialog dialog = null;
		// Polls up to 200 times at 50 ms, about ten seconds, for a JDialog that is showing; if
		// several show, the last one in the window list wins.
		for (int i = 0; i < 200 && dialog == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					dialog = (JDialog) w;
		}
		assertTrue(dialog != null, "the dialog did not open");
		JDialog shown = dialog;
		// Swing components may only be touched on the event dispatch thread; invokeAndWait returns
		// once the fields are filled and OK has been dispatched.
		SwingUtilities.invokeAndWait(() -> {
			List<JTextField> fields = findAll(shown, JTextField.class);
			// The fields are taken in parameter order, region then since; the date is typed as
			// text and must come back as a java.sql.Date.
			fields.get(0).setText("West");
			fields.get(1).setText("2024-02-01");
			// These are AWT Buttons, not JButtons; dispatching ACTION_PERFORMED to one runs its
			// listeners as a click would.
			for (Button b : findAll(shown, Button.class))
				if ("OK".equals(b.getLabel()))
					b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
		});
		// Waits at most ten seconds; a thread still alive afterwards means OK did not close the
		// dialog.
		asking.join(10000);
		assertTrue(!asking.isAlive(), "the dialog did not close");
		// The entered values are written onto the parameter objects held by info, not only into
		// the returned vector.
		assertEquals("West", info.getInSet().getParameter("region").getValue());
		assertEquals(Date.valueOf("2024-02-01"), info.getInSet().getParameter("since").getValue());

		// With region West and sold after 2024-02-01, pen (2024-01-05) and the East row drop out,
		// leaving only pad (2024-04-20).
		sellerio.chart.ColData[] cols = sellerio.chart.DBAccess.retrieveResult(new Vector<Object>(result.get()),
				info, false, false, null, null, null);
		assertEquals(Arrays.asList("pad"), Arrays.asList(cols[0].getData(0)));
		assertEquals(1, cols[0].getSize());
	}
}
