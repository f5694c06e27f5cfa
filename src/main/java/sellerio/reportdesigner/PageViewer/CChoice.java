package sellerio.reportdesigner.PageViewer;

import java.awt.Choice;

/**
 * Choice of the AWT page viewer's parameter dialog.
 */
public class CChoice extends Choice
{
}
