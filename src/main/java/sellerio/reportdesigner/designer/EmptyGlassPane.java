package sellerio.reportdesigner.designer;

import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;

/**
 * Transparent glass pane laid over the report designer while a chart editor is open: it draws
 * nothing and takes the mouse and key events, so the report cannot be edited meanwhile.
 */
public class EmptyGlassPane extends JComponent {

	public EmptyGlassPane() {
		setOpaque(false);
		// Empty adapters still count as listeners, so mouse events stop at this pane instead of
		// reaching the components below.
		MouseAdapter swallow = new MouseAdapter() {
		};
		addMouseListener(swallow);
		addMouseMotionListener(swallow);
		addMouseWheelListener(swallow);
		addKeyListener(new KeyAdapter() {
		});
	}
}
