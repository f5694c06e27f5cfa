package sellerio.chartviewer;

import java.awt.Choice;

/**
 * The choice list of the AWT chart viewer.
 */
public class OurChoice extends Choice
{
}
