/*
 * Builds a drill-down tree of one Region level with three children, under a chart file in a
 * temporary directory. It calls ChartMain's private copyChildNodes on the root and checks that the
 * single level survives with East, West and North in order. Both server flags are saved, changed
 * for the run and restored in finally, and the frame is disposed there.
 */
package sellerio.chart.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.chart.DrillDownNode;
import sellerio.common.client.ServerMessage;

/**
 * ChartMain.copyChildNodes rebuilds the drill-down levels under a renamed chart: every level
 * below keeps all its own levels. Needs a display.
 */
class ChartDesignerCopyDrillTreeTest {

	@Test
	void everyGrandchildIsKept(@TempDir File dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		boolean useServer = ServerMessage.useServer;
		boolean isLoadBalancer = ServerMessage.isLoadBalancer;
		ServerMessage.useServer = false;
		ServerMessage.isLoadBalancer = true;
		AtomicReference<ChartMain> main = new AtomicReference<>();
		try {
			// The frame is built on the event thread; the AtomicReference hands it back to the
			// test thread.
			SwingUtilities.invokeAndWait(() -> main.set(new ChartMain(new ChartPanel(null))));
			DrillDownNode root = new DrillDownNode("sales");
			root.setFileName(new File(dir, "sales.cht").getPath());
			DrillDownNode region = root.createNewChild("Region");
			region.createNewChild("East");
			region.createNewChild("West");
			region.createNewChild("North");

			Method copy = ChartMain.class.getDeclaredMethod("copyChildNodes", DrillDownNode.class);
			copy.setAccessible(true);
			// copyChildNodes is private, so it is called by reflection on that frame.
			copy.invoke(main.get(), root);

			// The region level must stay single and still hold all three grandchildren; losing or
			// reordering any of them fails the list check below.
			assertEquals(1, root.getChildCount());
			List<String> names = new ArrayList<>();
			for (int i = 0; i < root.getChildAt(0).getChildCount(); i++)
				names.add(root.getChildAt(0).getChildAt(i).getName());
			assertEquals(List.of("East", "West", "North"), names);
		} finally {
			ServerMessage.useServer = useServer;
			ServerMessage.isLoadBalancer = isLoadBalancer;
			if (main.get() != null)
				SwingUtilities.invokeAndWait(main.get()::dispose);
		}
	}
}
