/*
 * AWT canvas subclass that adds no fields or methods.
 */
package sellerio.reportdesigner.ReportViewer;

import java.awt.Canvas;

public class CCanvas extends Canvas
{
}
