/*
 * AWT Choice drop-down subclass that adds no fields or methods.
 */
package sellerio.reportdesigner.ReportViewer;

import java.awt.Choice;

public class CComboBox extends Choice
{
}
