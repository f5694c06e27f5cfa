/*
 * Runs a query and shows only the first value of each result row in a read-only, single-column
 * table headed by colname. The window is non-modal, has a 120 by 400 scroll area and is centred on
 * the screen; errors from the query reach the caller.
 */
package sellerio.querybuilder.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.querybuilder.query.DatabaseInfo;

public class ViewColumnDialog extends JDialog {

  public ViewColumnDialog(
					JDialog parent,
	  				DatabaseInfo dbInfo,
					String query,
					String colname
  ) throws Exception{
    super(parent, false );

    setTitle( LanguageEncoder.getText("View Column"));

    Vector data = dbInfo.excuteQuery(query, 0, -1);
    // Walks backwards so removals do not shift rows not yet visited; non-Vector entries are
    // removed and each row is cut to its first value.
    for(int i=data.size()-1;i>=0;i--){
      Object temp = data.elementAt(i);
      if(temp instanceof Vector){
        Vector vect = (Vector)temp;
        while(vect.size() > 1)
          vect.removeElementAt( vect.size()-1);
      }else
        data.removeElementAt(i);
    }
    JTable table = new JTable( data.size(), 1);

    table.setGridColor( Color.lightGray);
    // Disabled so the cells cannot be edited.
    table.setEnabled( false );

	Vector header = new Vector();
	header.addElement( colname );

    ((DefaultTableModel)table.getModel()).setDataVector( data, header);

    setBackground( Color.lightGray);
    setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE);

  	JPanel bpanel = (JPanel)getContentPane();
				bpanel.setLayout( new BorderLayout());

    JScrollPane tablePanel = new JScrollPane();
		tablePanel.getViewport().add( table);
		Dimension d = tablePanel.getPreferredSize();
		tablePanel.setPreferredSize( new Dimension( 120, 400 ));

		bpanel.add( tablePanel, BorderLayout.CENTER);


    pack();

    Dimension screenSize = getToolkit().getScreenSize();
    d = getPreferredSize();

    // Centres on the screen; a 1920x1080 screen and a 140x440 dialog give x=890 and y=320.
    int x = (screenSize.width - (int)d.getWidth())/2;
    int y = (screenSize.height - (int)d.getHeight())/2;
    setBounds( x,y,(int)d.getWidth(),(int)d.getHeight());
    setSize( d );


  }
}
