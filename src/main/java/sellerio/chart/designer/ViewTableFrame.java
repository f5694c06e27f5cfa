package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

import sellerio.chart.Chart;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * <code> ViewTableFrame</code> shows Data Panel of data.
 */
public class ViewTableFrame extends JFrame implements ActionListener {
	/** {@link ChartMain} */
	ChartMain chartMain;

	/**
	 * Construct ViewTableFrame
	 *
	 * @param chartMain the owning ChartMain.
	 * @param title the frame title.
	 * @param chart the chart whose data is shown.
	 */
	public ViewTableFrame(ChartMain chartMain, String title, Chart chart) {
		super(title);
		this.chartMain = chartMain;
		setBackground(Color.lightGray);
		JPanel cop = (JPanel) getContentPane();
		cop.setBorder(new EmptyBorder(10, 10, 5, 10));
		cop.setLayout(new BorderLayout());
		// A second tab for the secondary axis data is added only when the chart shows a second
		// legend.
		if (chart.showLegend2()) {
			JTabbedPane tabPanel = new JTabbedPane();
			tabPanel.add(LanguageEncoder.getText("Primary axis"), new TableResultPanel(chart, chart.mData));
			tabPanel.add(LanguageEncoder.getText("Secondary axis"), new TableResultPanel(chart, chart.mData2));
			cop.add("Center", tabPanel);
		} else {
			cop.add("Center", new TableResultPanel(chart, chart.mData));
		}
		JPanel butpanel = new JPanel();
		butpanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		JButton but;
		but = new JButton(LanguageEncoder.getText("Close"));
		but.addActionListener(this);
		butpanel.add(but);
		cop.add("South", butpanel);
		but.requestFocus();
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		centerFrame();
	}

	/**
	 * Position the frame to the center of the screen.
	 */
	private void centerFrame() {
		pack();
		// The parent of a top-level frame is usually null, which centres the frame on the screen.
		setLocationRelativeTo(getParent());
	}

	/**
	 * Return the preferred size of this frame.
	 */
	@Override
	public Dimension getPreferredSize() {
		return (new Dimension(600, 480));
	}

	/**
	 * Handle ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		close();
	}

	/**
	 * Close the frame.
	 */
	private void close() {
		// The owner's reference is cleared so a new table frame can be opened afterwards.
		chartMain.viewTableFrame = null;
		setVisible(false);
		dispose();
	}
}
