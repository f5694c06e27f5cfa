/*
 * Exercises the shared file, browse, spin, calendar and colour widgets the way a user would. Modal
 * dialogs go through showAndDrive: it opens them on the event thread from a helper thread, waits
 * for a JDialog to show, runs the test's actions on it on the event thread and returns what the
 * opening call returned. Widgets that need no dialog are built and clicked inside a single
 * invokeAndWait. find, findAll and button search the component tree recursively, and painted
 * renders a component offscreen to read the colour it really draws.
 */
package sellerio.common.swing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.client.ServerMessage;
import sellerio.common.swing.color.ColorDialog;
import sellerio.common.swing.color.ColorPanel;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * The shared dialogs and widgets as the designers use them: each is opened and driven on the event
 * thread as a user would, and what it returns is checked. Needs a display (CI runs it under Xvfb);
 * without one it is skipped.
 */
class SharedDialogsTest {

	/**
	 * Holds the files that the file and browse dialogs list.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void needsDisplay() {
		// Skips the whole class, rather than failing it, when AWT has no display to open windows
		// on.
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
	}

	/**
	 * Calls open on the event thread, where a modal dialog blocks in setVisible(true), waits for a
	 * dialog to show, runs drive on it as the user, and returns what open returned.
	 */
	private static <T> T showAndDrive(Callable<T> open, Consumer<JDialog> drive) throws Exception {
		// Written on the event thread and read here after the join.
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		// The helper thread blocks in invokeAndWait until the modal dialog closes, which leaves
		// the test thread free to find and drive the dialog.
		Thread t = new Thread(() -> {
			try {
				SwingUtilities.invokeAndWait(() -> {
					try {
						result.set(open.call());
					} catch (Exception e) {
						failure.set(e);
					}
				});
			} catch (Exception e) {
				failure.set(e);
			}
		});
		t.start();
		JDialog dialog = null;
		// Up to 200 polls of 50 ms, about 10 seconds; the last showing JDialog found is the one
		// driven.
		for (int i = 0; i < 200 && dialog == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					dialog = (JDialog) w;
		}
		assertTrue(dialog != null, "the dialog did not open");
		JDialog shown = dialog;
		// drive must close the dialog, by approve, cancel or a button, or the join below times out
		// and the test fails.
		SwingUtilities.invokeAndWait(() -> drive.accept(shown));
		t.join(10000);
		assertTrue(!t.isAlive(), "the dialog did not close");
		// Rethrows what the opening call threw, so the cause shows in the test failure.
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}

	private static <C extends Component> C find(Container c, Class<C> type) {
		List<C> all = findAll(c, type);
		// Returns the first match in depth-first order, or null when there is none.
		return all.isEmpty() ? null : all.get(0);
	}

	private static <C extends Component> List<C> findAll(Container c, Class<C> type) {
		List<C> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			// Searched even after a match, since a matching component can itself hold further
			// matches.
			if (child instanceof Container)
				found.addAll(findAll((Container) child, type));
		}
		return found;
	}

	private static AbstractButton button(Container c, String text) {
		for (AbstractButton b : findAll(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		// Failing with the label makes a missing or renamed button plain in the test report.
		throw new AssertionError("no button " + text);
	}

	/** The colour that c paints at its middle. */
	private static Color painted(Component c) {
		// The component needs a non-zero size, because BufferedImage refuses a zero width or
		// height; for a 20 by 20 swatch the pixel read is the one at (10, 10).
		BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		c.paint(g);
		g.dispose();
		return new Color(image.getRGB(c.getWidth() / 2, c.getHeight() / 2));
	}

	@Test
	void openFileDialogReturnsTheChosenFileOrNullOnCancel() throws Exception {
		File data = new File(dir.toFile(), "data.xml");
		assertTrue(data.createNewFile());

		String[] chosen = showAndDrive(() -> {
			// The filter is given as an extension list and the dialog starts in the temp
			// directory; approving data.xml must return its absolute path together with that
			// directory.
			OpenFileDialog d = new OpenFileDialog(null, "Open File...", "", new String[] { "XML" }, dir.toString());
			d.setVisible(true);
			return new String[] { d.getSelectedFile(), d.getCurrentDirectory() };
		}, d -> {
			JFileChooser chooser = find(d, JFileChooser.class);
			chooser.setSelectedFile(data);
			chooser.approveSelection();
		});
		assertEquals(data.getAbsolutePath(), chosen[0]);
		assertEquals(dir.toFile().getAbsolutePath(), chosen[1]);

		// a new name typed for the data registry comes back as the name alone, and the user stays
		// in the registry's directory
		String[] named = showAndDrive(() -> {
			// With the two extra false arguments the dialog is expected to return the typed name
			// alone, not a path, and to report the directory it was opened with, even though the
			// chooser has moved to the parent.
			OpenFileDialog d = new OpenFileDialog(null, "New Data Registry", null, new String[] { "XML" },
					dir.toString(), false, false);
			d.setVisible(true);
			return new String[] { d.getSelectedFile(), d.getCurrentDirectory() };
		}, d -> {
			JFileChooser chooser = find(d, JFileChooser.class);
			chooser.changeToParentDirectory();
			// the name typed goes into the directory the chooser shows
			chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), "registry.xml"));
			chooser.approveSelection();
		});
		assertEquals("registry.xml", named[0]);
		assertEquals(dir.toFile().getAbsolutePath(), named[1]);

		assertNull(showAndDrive(() -> {
			// A null filter list is accepted, and cancelling must leave no selected file.
			OpenFileDialog d = new OpenFileDialog(null, "Open File...", "", null, dir.toString());
			d.setVisible(true);
			return d.getSelectedFile();
		}, d -> find(d, JFileChooser.class).cancelSelection()));
	}

	@Test
	void reusedBrowseDialogReturnsNullOnCancel() throws Exception {
		assertTrue(new File(dir.toFile(), "data.xml").createNewFile());
		// The static flag is saved, cleared for this test and restored in finally, so the setting
		// does not leak into other tests in the same JVM.
		boolean useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
		try {
			AtomicReference<BrowseDialog> browse = new AtomicReference<>();
			String picked = showAndDrive(() -> {
				// Kept in the reference so the second round can show the same dialog instance
				// again.
				browse.set(BrowseDialog.create((Frame) null, dir.toString(), null, true, false, "data.xml"));
				browse.get().setVisible(true);
				return browse.get().getSelectedFile(false);
			}, d -> button(d, LanguageEncoder.getText("OK")).doClick());
			// The assertion message shows the returned value when it is null or names another
			// file.
			assertTrue(picked != null && picked.endsWith("data.xml"), picked);
			// Browse again with the same dialog, as HyperLinkDialog does, and cancel
			assertNull(showAndDrive(() -> {
				// On its second showing, after Cancel, the dialog must not return the file chosen
				// in the first round.
				browse.get().setVisible(true);
				return browse.get().getSelectedFile(false);
			}, d -> button(d, LanguageEncoder.getText("Cancel")).doClick()));
		} finally {
			ServerMessage.useServer = useServer;
		}
	}

	@Test
	void spinBoxStepsWithinItsRangeAndTellsItsListener() throws Exception {
		int[] events = new int[1];
		SpinBox[] box = new SpinBox[1];
		SwingUtilities.invokeAndWait(() -> {
			box[0] = new SpinBox(0, 10, 4);
			box[0].addActionListener(e -> events[0]++);
			// The first ArrowButton found is taken as the up arrow; each MOUSE_PRESSED on it is
			// expected to be one step and one action event.
			List<ArrowButton> arrows = findAll(box[0], ArrowButton.class);
			ArrowButton up = arrows.get(0);
			for (int i = 0; i < 3; i++)
				up.dispatchEvent(new MouseEvent(up, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
		});
		// 0, 4, 8, then 12 is held at the maximum
		assertEquals(10, box[0].getValue());
		// Each of the three presses fires once, including the one clamped to 10.
		assertEquals(3, events[0]);

		SwingUtilities.invokeAndWait(() -> {
			JTextField field = find(box[0], JTextField.class);
			// Text below the minimum, committed as Enter would, is expected to be held at 0 with
			// the field rewritten to 0, and to fire one more event for a total of 4.
			field.setText("-5");
			field.postActionEvent();
		});
		assertEquals(0, box[0].getValue());
		assertEquals("0", find(box[0], JTextField.class).getText());
		assertEquals(4, events[0]);
	}

	@Test
	void calendarKeepsTheDayInAShorterMonthAndTakesThePickedDay() throws Exception {
		Calendar[] picked = new Calendar[2];
		SwingUtilities.invokeAndWait(() -> {
			JCalendar calendar = new JCalendar();
			Calendar start = Calendar.getInstance();
			start.clear();
			// 31 January 2024, 09:30, a day number that February does not have.
			start.set(2024, Calendar.JANUARY, 31, 9, 30);
			calendar.setCalendar(start);

			// Selecting index 1 of the first combo box is expected to give February, with the day
			// dropping to 29, the last day of February in leap year 2024, rather than rolling into
			// March.
			find(calendar, JComboBox.class).setSelectedIndex(1);
			picked[0] = calendar.getCalendar();

			// Clicking day 15 must change only the day, keeping the year, the month and the hour
			// 9.
			button(calendar, "15").doClick();
			picked[1] = calendar.getCalendar();
		});
		assertEquals(Calendar.FEBRUARY, picked[0].get(Calendar.MONTH));
		assertEquals(29, picked[0].get(Calendar.DAY_OF_MONTH));
		assertEquals(2024, picked[1].get(Calendar.YEAR));
		assertEquals(Calendar.FEBRUARY, picked[1].get(Calendar.MONTH));
		assertEquals(15, picked[1].get(Calendar.DAY_OF_MONTH));
		assertEquals(9, picked[1].get(Calendar.HOUR_OF_DAY));
	}

	@Test
	void colorDialogReturnsTheColorSetOnItsPagesOrNullOnCancel() throws Exception {
		Color chosen = showAndDrive(() -> ColorDialog.showDialog(null, "Set Font Color ...", Color.lightGray), d -> {
			JTabbedPane pages = find(d, JTabbedPane.class);
			// The third page is selected before the JRGBChooserPanel's first three spin fields are
			// set to 10, 20 and 30, which the assertion reads as red, green and blue.
			pages.setSelectedIndex(2);
			List<JSpinField> rgb = findAll(find(d, JRGBChooserPanel.class), JSpinField.class);
			rgb.get(0).setValue(10);
			rgb.get(1).setValue(20);
			rgb.get(2).setValue(30);
			// The OK label comes from UIManager's ColorChooser.okText, so it matches the current
			// look and feel and locale.
			button(d, javax.swing.UIManager.getString("ColorChooser.okText")).doClick();
		});
		assertEquals(new Color(10, 20, 30), chosen);

		Color hsb = showAndDrive(() -> ColorDialog.showDialog(null, "Color", Color.black), d -> {
			List<JSpinField> fields = findAll(find(d, sellerio.common.swing.color.DefaultHSBChooserPanel.class),
					JSpinField.class);
			// Hue 120 with saturation and brightness 100 is pure green, that is 0, 255, 0.
			fields.get(0).setValue(120);
			fields.get(1).setValue(100);
			fields.get(2).setValue(100);
			button(d, javax.swing.UIManager.getString("ColorChooser.okText")).doClick();
		});
		assertEquals(Color.green, hsb);

		// Cancel must return null, not the starting red.
		assertNull(showAndDrive(() -> ColorDialog.showDialog(null, "Color", Color.red),
				d -> button(d, javax.swing.UIManager.getString("ColorChooser.cancelText")).doClick()));
	}

	@Test
	void paletteSwatchesShowTheirColorAndSetItWhenClicked() throws Exception {
		Color[] seen = new Color[5];
		SwingUtilities.invokeAndWait(() -> {
			ColorPanel panel = new ColorPanel(null, Color.black, 6, 7);
			panel.addActionListener(e -> seen[2] = panel.getColor());
			// Index 21 picks one of the palette's swatch buttons; setSize gives it an area to
			// paint, since it is not laid out in any shown window.
			JButton swatch = findAll(panel, JButton.class).get(21);
			swatch.setSize(20, 20);
			seen[0] = swatch.getBackground();
			seen[1] = painted(swatch);
			swatch.doClick();
		});
		// The swatch must paint its background colour and pass that same colour on to listeners
		// when clicked.
		assertEquals(seen[0], seen[1]);
		assertEquals(seen[0], seen[2]);

		Color chosen = showAndDrive(() -> ColorDialog.showDialog(null, "Color", Color.black), d -> {
			// The same check on the dialog's swatch page, where the clicked swatch's colour must
			// also be what OK returns.
			JButton swatch = findAll(find(d, JSwatchChooserPanel.class), JButton.class).get(50);
			seen[3] = swatch.getBackground();
			seen[4] = painted(swatch);
			swatch.doClick();
			button(d, javax.swing.UIManager.getString("ColorChooser.okText")).doClick();
		});
		assertEquals(seen[3], seen[4]);
		assertEquals(seen[3], chosen);
	}

	@Test
	void hexFieldShowsEachColorSetAndTheSwatchClicked() throws Exception {
		String[] text = new String[3];
		boolean[] fromField = new boolean[1];
		Color[] swatchColor = new Color[1];
		SwingUtilities.invokeAndWait(() -> {
			ColorPanel panel = new ColorPanel(null, Color.black, 6, 7);
			// as the chart designer does, each event reads the hex field's flag and clears it
			panel.addActionListener(e -> {
				fromField[0] = panel.hexPanel.isHexField();
				panel.hexPanel.setIsHexField(false);
			});
			// Each setColor must rewrite the hex field as six lower-case hex digits, so blue,
			// 0x0000ff, reads 0000ff.
			panel.setColor(Color.blue, true);
			text[0] = panel.hexPanel.getTxtHexCode().getText();
			panel.setColor(Color.green, true);
			text[1] = panel.hexPanel.getTxtHexCode().getText();
			JButton swatch = findAll(panel, JButton.class).get(21);
			swatchColor[0] = swatch.getBackground();
			swatch.doClick();
			text[2] = panel.hexPanel.getTxtHexCode().getText();
		});
		assertEquals("0000ff", text[0]);
		assertEquals("00ff00", text[1]);
		// Masking with 0xffffff drops the alpha from the swatch's ARGB value, so the field is
		// expected to read as the same six-digit form.
		assertEquals(String.format("%06x", swatchColor[0].getRGB() & 0xffffff), text[2]);
		// The flag the listener read on the swatch-click event must be true.
		assertTrue(fromField[0]);
	}

	@Test
	void hsbPageKeepsHueAndSaturationWhileTheBrightnessIsZero() throws Exception {
		int[][] values = new int[2][];
		SwingUtilities.invokeAndWait(() -> {
			// A plain JColorChooser with only the HSB page, so the sliders drive its colour
			// directly.
			JColorChooser chooser = new JColorChooser(Color.black);
			sellerio.common.swing.color.DefaultHSBChooserPanel hsb = new sellerio.common.swing.color.DefaultHSBChooserPanel();
			chooser.setChooserPanels(new javax.swing.colorchooser.AbstractColorChooserPanel[] { hsb });
			List<javax.swing.JSlider> sliders = findAll(hsb, javax.swing.JSlider.class);
			sliders.get(0).setValue(120);
			sliders.get(1).setValue(100);
			sliders.get(2).setValue(100);
			// Brightness 0 makes the colour black, from which hue and saturation cannot be
			// recovered; the sliders are expected to keep 120 and 100 anyway.
			sliders.get(2).setValue(0);
			values[0] = new int[] { sliders.get(0).getValue(), sliders.get(1).getValue(), sliders.get(2).getValue() };
			// Raising brightness to 50 gives HSB 120, 100%, 50%, which converts to 0, 128, 0,
			// because 0.5 × 255 + 0.5 = 128 is cut to the int 128.
			sliders.get(2).setValue(50);
			values[1] = new int[] { chooser.getColor().getRed(), chooser.getColor().getGreen(), chooser.getColor().getBlue() };
		});
		assertArrayEquals(new int[] { 120, 100, 0 }, values[0]);
		assertArrayEquals(new int[] { 0, 128, 0 }, values[1]);
	}
}
