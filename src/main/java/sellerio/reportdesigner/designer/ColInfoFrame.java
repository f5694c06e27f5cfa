/*
 * Shows a window listing the columns of the report's first table through a ColInfoResultPanel,
 * with a Close button at the bottom. Both the button and the window's close box go through close,
 * which clears reportMain.colInfoFrame before hiding and disposing, so the owner's reference does
 * not outlive the window.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportTable;

public class ColInfoFrame
    extends JFrame
    implements ActionListener {
  JButton okButton;
  ReportMain reportMain;

  public ColInfoFrame(ReportMain reportMain, String title) {
    super(title);

    this.reportMain = reportMain;
    JPanel contentPane = (JPanel) getContentPane();
    contentPane.setBackground(Color.lightGray);
    contentPane.setLayout(new BorderLayout());

    // Only the first table of the report is listed.
    ReportTable table = reportMain.report.getReportTables().elementAt(0);
    JPanel colInfoPanel = new ColInfoResultPanel(reportMain.report, table);

    contentPane.add("North", new JLabel("  "));
    contentPane.add("Center", colInfoPanel);

    okButton = new JButton(LanguageEncoder.getText("Close"));
    okButton.addActionListener(this);
    contentPane.add("South", okButton);

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close();
      }
    });
    centerFrame();
  }

  private void centerFrame() {

    // Packing first gives the frame its final size before it is positioned.
    pack();
    setLocationRelativeTo(getParent());
  }

  public void actionPerformed(ActionEvent e) {
    close();
  }

  private void close() {
    reportMain.colInfoFrame = null;
    setVisible(false);
    dispose();
  }
}
