/*
 * Panel that edits an Area's appearance code and depth with a radio group and a spin box. The
 * constructor selects the radio matching area.appearance and loads the depth; getArea writes the
 * choices back into the same Area object and returns it. The cut corner option exists only when
 * forLegend is true, so ck_cutCorner is null otherwise.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import sellerio.chart.Area;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.SpinBox;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * Common panel for Area appearance options; the legend variant adds a cut
 * corner option.
 */

public class AreaOptionPanel extends JPanel {

	JRadioButton ck_raise, ck_lower, ck_none, ck_shadow, ck_cutCorner;

	SpinBox spinDepth;
	Area area;

	boolean forLegend = false;

	public AreaOptionPanel(Area area, String title) {
		this(area, title, false);
	}

	public AreaOptionPanel(Area area, String title, boolean forLegend) {
		this.area = area;
		this.forLegend = forLegend;

		JPanel areapanel = new BorderPanel(title);

		ButtonGroup ckg_effect = new ButtonGroup();
		ck_raise = new JRadioButton(LanguageEncoder.getText("Raise"), true);
		ck_lower = new JRadioButton(LanguageEncoder.getText("Lower"), false);
		ck_none = new JRadioButton(LanguageEncoder.getText("None"), false);
		ck_shadow = new JRadioButton(LanguageEncoder.getText("Shadow"), false);
		if (forLegend)
			ck_cutCorner = new JRadioButton(
					LanguageEncoder.getText("Cut Corner"), false);

		ckg_effect.add(ck_raise);
		ckg_effect.add(ck_lower);
		ckg_effect.add(ck_none);
		ckg_effect.add(ck_shadow);
		if (forLegend)
			ckg_effect.add(ck_cutCorner);

		JPanel areapanel1 = new JPanel();
		// Two rows, with the column count computed from the number of buttons and cells filled row
		// by row: the legend variant's five buttons give three columns (raise, shadow, lower / cut
		// corner, none), otherwise there are two columns (raise, shadow / lower, none).
		areapanel1.setLayout(new GridLayout(2, 0));
		areapanel1.add(ck_raise);
		areapanel1.add(ck_shadow);
		areapanel1.add(ck_lower);
		if (forLegend)
			areapanel1.add(ck_cutCorner);
		areapanel1.add(ck_none);

		areapanel.setLayout(new FlowLayout());

		JPanel areapanel2 = new JPanel();
		areapanel2.setLayout(new FlowLayout());
		areapanel2.add(new JLabel(LanguageEncoder.getText("Depth")));
		areapanel2.add(spinDepth = new SpinBox(1, 20));

		areapanel.add(areapanel1);
		areapanel.add(areapanel2);

		// appearance: 1 = raise, 2 = lower, 3 = shadow, 4 = cut corner, 0 = none
		if (area.appearance == 1)
			ck_raise.setSelected(true);
		else if (area.appearance == 2)
			ck_lower.setSelected(true);
		else if (area.appearance == 3)
			ck_shadow.setSelected(true);
		else if (forLegend && area.appearance == 4)
			ck_cutCorner.setSelected(true);
		else
			ck_none.setSelected(true);

		spinDepth.setValue(area.depth);

		this.setLayout(new BorderLayout());
		this.add("Center", areapanel);

	}

	Area getArea() {
		// The first selected button in the order raise, lower, shadow, cut corner wins, and none
		// gives 0; the forLegend test comes first so ck_cutCorner is never read while it is null.
		this.area.appearance = ck_raise.isSelected() ? 1
				: ck_lower.isSelected() ? 2
						: ck_shadow.isSelected()
						? 3
						: forLegend && ck_cutCorner.isSelected()
								? 4 : 0;

		this.area.depth = spinDepth.getValue();
		return area;
	}

	void setEnable(boolean enable) {
		ck_raise.setEnabled(enable);
		ck_lower.setEnabled(enable);
		ck_none.setEnabled(enable);
		ck_shadow.setEnabled(enable);
		// Null check rather than forLegend, since the button exists only for the legend variant.
		if (ck_cutCorner != null)
			ck_cutCorner.setEnabled(enable);
		spinDepth.setEnabled(enable);

	}
}
