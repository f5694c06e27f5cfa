/*
 * Tests the language-file tool end to end by starting it in a separate JVM whose working directory
 * is a temporary source root, then reading the XML it writes there. source lays out small Java
 * files under sellerio/<dir>, run launches the tool with this test run's classpath and returns
 * everything it printed, and section cuts one Product element out of the result for the
 * assertions. Each test builds its own tree in a fresh temporary directory, so the tests share no
 * files.
 */
package sellerio.internationalization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the language-file tool as its users do: a java process started in the source root. */
class CreateLanguageXMLFileTest {

	/**
	 * Fresh for each test; it is both the child process's working directory and the root that
	 * source writes under, so the tool's relative paths land here.
	 */
	@TempDir
	Path root;

	private String run(String... args) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The command is this JVM's java binary, -cp with the current classpath, the tool's main
		// class, then the arguments; one argument such as "ER" gives an array of five.
		String[] cmd = new String[args.length + 4];
		cmd[0] = java;
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = CreateLanguageXMLFile.class.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		// Merging stderr into stdout makes help text and stack traces from the tool part of the
		// returned string.
		Process p = new ProcessBuilder(cmd).directory(root.toFile()).redirectErrorStream(true).start();
		// The output is read to end of stream before waiting, so a child that fills its pipe is
		// not left blocked on an unread buffer.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// waitFor returns false if the process is still running after 60 s, which fails the test
		// instead of hanging it.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return out;
	}

	private void source(String dir, String name, String body) throws Exception {
		Path d = root.resolve("sellerio").resolve(dir);
		Files.createDirectories(d);
		// The body is wrapped in a class X block; the assertions check the file name, not this
		// class name.
		Files.writeString(d.resolve(name), "class X {\n" + body + "\n}\n");
	}

	@Test
	void writesTheTextsOfEachProduct() throws Exception {
		// Three calls: a plain text, a concatenation of two literals, and the first text again in
		// lower case; the assertions expect one OPEN CHART code and a SAVE AS code built from the
		// concatenation.
		source("chart", "ChartFrame.java",
				"  String a = LanguageEncoder.getText(\"Open Chart\");\n"
				+ "  String b = LanguageEncoder.getText(\"Save \" + \"As\");\n"
				+ "  String c = LanguageEncoder.getText(\"open chart\");");
		source("chart/sub", "Axis.java", "  String d = LanguageEncoder.getText(\"Axis\");");
		// The same text in another product's directory is still expected under SCHEDULER, so texts
		// are de-duplicated per product, not across products.
		source("scheduler", "Job.java", "  String e = LanguageEncoder.getText(\"Open Chart\");");

		// With "ER" the tool writes Language.xml in its working directory, the temporary root.
		run("ER");

		String xml = Files.readString(root.resolve("Language.xml"));
		String chart = section(xml, "CHARTDESIGNER");
		// The expected dir attribute is built with File.separator, so it matches on whichever
		// platform the test runs.
		assertTrue(chart.contains("dir=\"sellerio" + File.separator + "chart\""));
		assertTrue(chart.contains(" <File name=\"ChartFrame.java\">"));
		// Both CODE and TEXT are upper-cased and written on consecutive lines with a two-space
		// indent.
		assertTrue(chart.contains("  <CODE>OPEN CHART</CODE>\n  <TEXT>OPEN CHART</TEXT>"));
		assertTrue(chart.contains("<CODE>SAVE AS</CODE>"));
		assertTrue(chart.contains("<CODE>AXIS</CODE>"), "subdirectories of a Java tree are scanned");
		// indexOf equals lastIndexOf only when the code occurs exactly once, since an earlier
		// assertion already showed it is present.
		assertEquals(chart.indexOf("<CODE>OPEN CHART</CODE>"), chart.lastIndexOf("<CODE>OPEN CHART</CODE>"),
				"a text is written once a product, whatever its case");
		assertTrue(section(xml, "SCHEDULER").contains("<CODE>OPEN CHART</CODE>"));
		// section asserts that REPORTDESIGNER is written; it must have no File element because no
		// source was placed under its directory.
		assertFalse(section(xml, "REPORTDESIGNER").contains("<File"));
	}

	@Test
	void eresWritesItsOwnFileAndOtherArgumentsOnlyPrintHelp() throws Exception {
		// An unknown argument prints help containing "language encoding" and creates no
		// Language.xml.
		assertTrue(run("XYZ").contains("language encoding"));
		assertFalse(Files.exists(root.resolve("Language.xml")));
		run("ERES");
		assertTrue(Files.exists(root.resolve("ERES_Language.xml")));
	}

	@Test
	void findsEveryCallOnAJspLine() throws Exception {
		// The sellerio directory is created empty; the only source file is the page in qDesigner,
		// which the assertions read under QUICKDESIGNER.
		Files.createDirectories(root.resolve("sellerio"));
		Path d = root.resolve("qDesigner");
		Files.createDirectories(d);
		// Two getEncodeText calls on one line, so a scan that stops at the first match per line
		// would miss CLOSE.
		Files.writeString(d.resolve("page.jsp"),
				"<td><%= enc.getEncodeText(\"Open\") %></td><td><%= enc.getEncodeText(\"Close\") %></td>\n");

		run("ER");

		String jsp = section(Files.readString(root.resolve("Language.xml")), "QUICKDESIGNER");
		assertTrue(jsp.contains("<CODE>OPEN</CODE>"));
		assertTrue(jsp.contains("<CODE>CLOSE</CODE>"), "the second call on the line is read too");
	}

	@Test
	void aFileThatFailsMidScanIsClosedBeforeTheNext() throws Exception {
		source("scheduler", "A.java", "  String a = LanguageEncoder.getText(\"Alpha\");\n"
				+ "  String b = LanguageEncoder.getText(\"Beta");
		source("scheduler", "B.java", "  String c = LanguageEncoder.getText(\"Gamma\");");

		run("ER");

		String scheduler = section(Files.readString(root.resolve("Language.xml")), "SCHEDULER");
		assertTrue(scheduler.contains("<CODE>ALPHA</CODE>"));
		assertTrue(scheduler.contains("<CODE>GAMMA</CODE>"));
		// With limit -1 split keeps trailing empty pieces, so each array length is the tag count
		// plus one; equal lengths mean equal numbers of opening and closing File tags.
		assertEquals(scheduler.split("<File ", -1).length, scheduler.split("</File>", -1).length,
				"every File element is closed");
	}

	/**
	 * Takes the text from the Product start tag to the next </Product>; a missing product fails
	 * the assertion with its name as the message instead of a negative substring index.
	 */
	private static String section(String xml, String product) {
		int start = xml.indexOf("<Product name=\"" + product + "\"");
		assertTrue(start >= 0, product);
		return xml.substring(start, xml.indexOf("</Product>", start));
	}
}
