/*
 * A chart-package subclass that passes its color and pattern ID on to the shared QbPattern.
 */
package sellerio.chart;

import java.awt.Color;

/**
 * QbPattern for charts
 */
public class QbPattern extends sellerio.common.util.internal.QbPattern {

  public QbPattern(Color color) {
    super(color);
  }
  public QbPattern(Color color, int patternID) {
    super(color, patternID);
  }
}
