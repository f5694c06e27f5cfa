/*
 * Writes a control range and a floating line through SaveChartToXML's private printElt methods
 * into a string wrapped in one root element. That string is parsed by XMLChart, and each element
 * is read back through its private read method. The asserts check that the range's percentage and
 * gradient flags, and the line's arrow and fill flags, come back as they were set.
 */
package sellerio.chart.xml;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

import sellerio.util.ControlRange;
import sellerio.util.PolyLine;

/** Parts of the XML chart file written by SaveChartToXML and read back by XMLChart. */
class XmlChartRoundTripTest {

	/**
	 * Calls a declared, possibly private, method of the target's own class. getDeclaredMethod does
	 * not search superclasses, and exceptions from the method arrive wrapped in
	 * InvocationTargetException.
	 */
	private static Object invoke(Object target, String name, Class<?>[] types, Object... args) throws Exception {
		Method m = target.getClass().getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(target, args);
	}

	@Test
	void controlRangePercentageAndFloatingLineArrowsReadBack() throws Exception {
		ControlRange range = new ControlRange(10, 20, Color.red, "range", true);
		range.setPercentage(true);
		range.setGradientCyclic(false);
		PolyLine line = new PolyLine();
		line.set(new Vector<Object>().elements(), Color.blue, 2, 0, false, true, true);

		SaveChartToXML save = new SaveChartToXML(null);
		save.out = new StringWriter();
		// The root element gives the two printed elements one parent, so the output parses as a
		// single XML document.
		save.out.write("<Root>");
		invoke(save, "printElt", new Class<?>[] { String.class, ControlRange.class }, "ControlRange", range);
		invoke(save, "printElt", new Class<?>[] { String.class, PolyLine.class }, "FloatingLine", line);
		save.out.write("</Root>");

		XMLChart xml = new XMLChart(new ByteArrayInputStream(save.out.toString().getBytes(StandardCharsets.UTF_8)), null);
		ControlRange readRange = (ControlRange) invoke(xml, "readControlRange", new Class<?>[] { Node.class },
				xml.document.getElementsByTagName("ControlRange").item(0));
		assertTrue(readRange.isPercentage());
		assertFalse(readRange.isGradientCyclic());
		PolyLine readLine = (PolyLine) invoke(xml, "readPolyLine", new Class<?>[] { Node.class },
				xml.document.getElementsByTagName("FloatingLine").item(0));
		assertTrue(readLine.isArrowAtStartPointVisible());
		assertTrue(readLine.isArrowAtEndPointVisible());
		assertFalse(readLine.isFillArea());
	}
}
