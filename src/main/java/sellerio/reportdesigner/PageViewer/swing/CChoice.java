package sellerio.reportdesigner.PageViewer.swing;

import sellerio.chartviewer.swing.OurChoice;

/**
 * Choice of the Swing page viewer: a combo box with the AWT Choice calls add, getItem and
 * select.
 */
public class CChoice extends OurChoice
{
}
