package sellerio.reportdesigner.PageViewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;

import org.junit.jupiter.api.Test;

import sellerio.common.client.ServerMessage;

/** The AWT page viewer's popup Output menu asks its canvas for the format its item names. */
class PageViewerOutputMenuTest {

	private static MenuItem item(Menu menu, String label) {
		for (int i = 0; i < menu.getItemCount(); i++) {
			if (label.equals(menu.getItem(i).getLabel())) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError(label);
	}

	@Test
	void theXlsxItemAsksForFormat17() {
		// The -1 stays if export is never called, so the assertion then fails on a value no format
		// uses.
		int[] format = { -1 };
		ReportCanvas canvas = new ReportCanvas(new ReportInfo("none", 1, 1)) {
			@Override
			void export(int f, boolean exportToMultiPages, boolean paginatedSinglePage) {
				format[0] = f;
			}
		};
		canvas.sortMenuVisible = false; // the page has no columns to sort
		// The flag is set here but not restored.
		ServerMessage.useServer = true; // the Output menu is offered with a server
		PopupMenuForReport popup = new PopupMenuForReport(canvas);
		// The path is Output, then Server, then the item. item() fails with the missing label if
		// the menu changes.
		MenuItem xlsx = item((Menu) item((Menu) item(popup, "Output"), "Server"), "Generate Excel 2007 (XLSX)");
		// The event carries the item as its source along with its action command, as a menu click
		// delivers it.
		popup.actionPerformed(new ActionEvent(xlsx, ActionEvent.ACTION_PERFORMED, xlsx.getActionCommand()));
		assertEquals(17, format[0]);
	}
}
