package sellerio.common.util.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** A view onto the tail of a root data set, copied. */
class DataSetREFTest {

	@Test
	void aCopyHoldsTheElementsOfTheView() {
		DataSetMEM root = new DataSetMEM();
		root.addElement("before");
		DataSetREF view = new DataSetREF(root);
		view.addElement("a");
		view.addElement("b");
		DataSetREF copy = new DataSetREF(view);
		assertEquals(2, copy.size());
		assertEquals("b", copy.elementAt(1));
	}
}
