/*
 * Builds a query file description with one parameter offered as a choice of West and East with no
 * default, gives it to the AWT and the Swing parameter panels, and checks that each shows West
 * selected. The Swing panel's combo box is found by a depth-first search. A third test types
 * comma-separated text into the AWT panel for a multi-value parameter and reads the parameter's
 * values back.
 */
package sellerio.chartviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.sql.Types;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.internal.DBInfoBasic;

/**
 * The parameter panels of the AWT and Swing viewers for a parameter offered as a fixed choice
 * that has no default value: the panel is built and the choice keeps its first entry. Also typed
 * multi-value text, kept as typed. Needs a display; without one it is skipped.
 */
class EnterInParamPanelTest {

	/**
	 * A fresh description is made on each call, so each test gets its own parameter objects.
	 */
	private static QueryFileInfo regionChoiceWithoutDefault() {
		String query = "select product from sales where region = :region";
		QueryInParam region = new QueryInParam(null, "region", "Region", false, null, null, Types.VARCHAR, null, null);
		// Order matters here: West comes first, and it is the entry the panels are expected to
		// show as selected.
		region.setSelectionChoices(new Vector<Object>(Arrays.asList("West", "East")));
		return new QueryFileInfo("", 0, new DBInfoBasic("jdbc:h2:mem:inparampanel", "org.h2.Driver", "sa", "", query),
				new QueryInParamSet(new QueryInParam[] { region }, query));
	}

	@Test
	void awtPanelBuildsForAChoiceWithoutDefault() {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		EnterInParamPanel panel = new EnterInParamPanel(regionChoiceWithoutDefault(), true);
		assertEquals("West", panel.choiceArray[0].getSelectedItem());
	}

	@Test
	void swingPanelBuildsForAChoiceWithoutDefault() {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		sellerio.chartviewer.swing.EnterInParamPanel panel =
				new sellerio.chartviewer.swing.EnterInParamPanel(regionChoiceWithoutDefault(), true);
		assertEquals("West", find(panel, JComboBox.class).getSelectedItem());
	}

	@Test
	void awtPanelKeepsTypedMultiValuesAsTyped() {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		String query = "select product from sales where code in (:codes)";
		QueryInParam codes = new QueryMultiValueInParam(null, "codes", "Codes", false, null, null, Types.VARCHAR, null, null, null);
		EnterInParamPanel panel = new EnterInParamPanel(new QueryFileInfo("", 0,
				new DBInfoBasic("jdbc:h2:mem:inparampanel", "org.h2.Driver", "sa", "", query),
				new QueryInParamSet(new QueryInParam[] { codes }, query)), true);
		// Two values separated by a comma and a space, the second holding slashes. The assert
		// expects both back as the exact typed strings, without the separator.
		panel.textArray[0].setText("7, 2020/01/02");
		QueryInParam[] entered = panel.getQueryInParam();
		assertEquals(Arrays.asList("7", "2020/01/02"), ((QueryMultiValueInParam) entered[0]).getValues());
	}

	/**
	 * Depth-first search that returns the first component of the given type, checking each child
	 * before descending into it. It returns null when no such component is found.
	 */
	private static <C extends Component> C find(Container c, Class<C> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				C found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
