package sellerio.reportdesigner.PageViewer.swing;

import javax.swing.JPanel;

/**
 * Drawing surface of the Swing page viewer: a lightweight panel, so that it scrolls inside a
 * Swing scroll pane.
 */
public class CCanvas extends JPanel
{
}
