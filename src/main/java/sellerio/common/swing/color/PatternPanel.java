/*
 * Shows a PatternPalette above a PatternLabel preview and keeps one current QbPattern. A palette
 * event copies the palette's selected cell into the current pattern and the label, then fires this
 * panel's own event. setPatternColor recolors the palette and moves its selection, changing the
 * current pattern only when asked.
 */
package sellerio.common.swing.color;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

import sellerio.chart.QbPattern;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.PanelAction;
import sellerio.common.util.internal.LanguageEncoder;

public class PatternPanel
    extends PanelAction {
  private QbPattern pattern;
  PatternLabel patternLabel;
  PatternPalette patternPalette;
  Color patternColor = Color.red;

  public PatternPanel(QbPattern pattern, int row, int col) {
    // A null pattern falls back to a red type 0 pattern, so the label always has one to paint.
    if (pattern == null) {
      pattern = new QbPattern(patternColor, 0);
      pattern.getPatternImage();
    }
    this.pattern = pattern;
    patternPalette = new PatternPalette(row, col);
    patternLabel = new PatternLabel(pattern);

    setLayout(new BorderLayout());
    JPanel borderPanel = new BorderPanel(LanguageEncoder.getText("Pattern"));
    borderPanel.setLayout(new BorderLayout());
    borderPanel.add("Center", patternPalette);
    JPanel bottompanel = new JPanel();
    bottompanel.setLayout(new BorderLayout());
    bottompanel.add("West", patternLabel);
    borderPanel.add("South", bottompanel);

    add("Center", borderPanel);
    patternPalette.addActionListener(this);
  }

  public void setPatternLabel(QbPattern pattern) {
    if (pattern == null) {
      return;
    }
    this.pattern = pattern;
    patternLabel.setPattern(pattern);
  }

  public void setPatternColor(Color color) {
    setPatternColor(color, false);
  }

  public void setPatternColor(Color color, boolean repaintLabel) {
    this.patternColor = color;
    patternPalette.setPatternColor(color);
    // A QbPattern argument preselects its own type in the palette; a plain Color selects type 0.
    if (color instanceof QbPattern) {
      patternPalette.setSelect( ( (QbPattern) color).getPatternTypeID());
    }
    else {
      patternPalette.setSelect(0);
    }
    // Without this flag, getPattern still returns the older pattern until the user picks a cell.
    if (repaintLabel) {
      setPatternLabel(patternPalette.getPattern());
    }
  }

  public QbPattern getPattern() {
    return pattern;
  }

  public void actionPerformed(ActionEvent e) {
    pattern = patternPalette.getPattern();
    setPatternLabel(pattern);
    fireEvent(this, 0);
  }
}
