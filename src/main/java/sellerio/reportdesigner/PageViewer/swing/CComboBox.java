package sellerio.reportdesigner.PageViewer.swing;

import sellerio.chartviewer.swing.OurChoice;

/**
 * Combo box of the Swing page viewer, with the AWT Choice calls add, getItem and select.
 */
public class CComboBox extends OurChoice
{
}
