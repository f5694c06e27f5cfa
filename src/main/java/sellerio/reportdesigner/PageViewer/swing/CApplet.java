package sellerio.reportdesigner.PageViewer.swing;

import sellerio.chartviewer.swing.OurApplet;

/**
 * Applet of the Swing page viewer: the chart viewer's Swing applet, whose add calls and
 * setBorderLayout go to the content pane.
 */
public class CApplet extends OurApplet
{
}
