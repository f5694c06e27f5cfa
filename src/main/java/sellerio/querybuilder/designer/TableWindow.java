/*
 * Shows a dialog with three tabs listing a database's tables, its views and its saved queries, and
 * passes the picked names back to the owning QueryMain to open them. Construction builds the
 * widgets and starts a ListDriver thread that fetches table and view name streams from the owner's
 * DatabaseInfo. Each stream goes to a PopulateList thread that reads the names, sorts them and
 * appends them to a list model on the event thread. The queries tab is filled at once from the
 * dictionaries field, which showBoth later indexes. The listcount field counts finished loads
 * across these threads, and changing the name format stops the loaders and starts over.
 */
package sellerio.querybuilder.designer;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import sellerio.common.client.ReadDatabase;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.querybuilder.query.DatabaseInfo;

public class TableWindow extends JDialog implements ActionListener {

	QueryMain queryMain;
	private JTabbedPane tabbedPane;
	private JList mTableBox, mViewBox, mBothBox;
	private JButton add, close;
	private final static String TITLE = LanguageEncoder.getText("Database Tables");
	/**
	 * Rows taken from QueryMain; column 0 is the name shown in the queries tab and is passed with
	 * column 1 to showDictionary, so the row order must match the list order.
	 */
	private String[][] dictionaries; 
	/**
	 * Finished or failed list loads since the last reload; at 2 the title is restored.
	 */
	private int listcount = 0;
	/**
	 * Kept at 0, 1 or 2; any other value from the owner, such as 3, is stored as 0.
	 */
	private int tableNameFormat = 0;
	private ListDriver listDriver;
	
	public TableWindow(QueryMain aDialog) throws Exception {
		super(aDialog,TITLE);
		queryMain = aDialog;
		tableNameFormat = aDialog.getTableNameFormat();
		if(tableNameFormat != 1 && tableNameFormat != 2) {
			tableNameFormat = 0;
		}
		init();
		setPosition();
	}

	private void setPosition() {
		pack();
		setLocationRelativeTo(this.getParent());
	}

	/**
	 * Builds the dialog while the lists load in the background, then waits for the driver and
	 * rethrows the first error it recorded, so a failed fetch makes the constructor throw. The
	 * driver waits for its readers only when additional databases exist, so names may still arrive
	 * after this returns.
	 */
	private void init() throws Exception {

		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new BoxLayout(contentPane,BoxLayout.Y_AXIS));

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1,2,5,5));
		// The wait title and cursor stay until the readers reset them.
		setTitle(LanguageEncoder.getText("Retrieving tables..."));
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		add = new JButton(LanguageEncoder.getText("Add"));
		close = new JButton(LanguageEncoder.getText("Close"));
		buttonPanel.add(add);
		buttonPanel.add(close);
		add.addActionListener(this);
		close.addActionListener(this);

		DefaultListModel tmodel = new DefaultListModel();
		DefaultListModel vmodel = new DefaultListModel();

		mTableBox = new JList(tmodel);
		mViewBox = new JList(vmodel);
		
		listDriver = new ListDriver(mTableBox, mViewBox, queryMain.databaseInfo, tableNameFormat);
		// Started before the lists are set up and the layout is sized, so that work overlaps the
		// fetch; the models change only later, on the event thread.
		listDriver.start();
		
		setupList(true);
		setupList(false);

		//Get dictionaries
		dictionaries = queryMain.getDictionaries();
		// Entry i of this list matches row i of dictionaries, which showBoth relies on.
		String[] dList = new String[dictionaries.length];
		for(int i=0; i < dList.length; i++) {
			dList[i] = dictionaries[i][0];
		}
		mBothBox = new JList(dList);
		mBothBox.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Any click count other than one, such as a double click, opens the selection.
				if (e.getClickCount() != 1) showBoth();
			}
		});
		mBothBox.setBackground(Color.white);

		tabbedPane = new JTabbedPane();

		tabbedPane.insertTab(LanguageEncoder.getText("Tables"), null, new JScrollPane(mTableBox), null, 0);
		tabbedPane.insertTab(LanguageEncoder.getText("Views"), null, new JScrollPane(mViewBox), null, 1);
		tabbedPane.insertTab(LanguageEncoder.getText("Queries"), null, new JScrollPane(mBothBox), null, 2);

		contentPane.add(tabbedPane);
		contentPane.add(buttonPanel);

		pack();
		// Widens the tabbed pane by 50 pixels per pass until all tab headers fit on one row; for
		// example a wrapping width of 300 is tried as 350, then 400, until getTabRunCount returns
		// 1.
		while (tabbedPane.getTabRunCount() > 1) {
			Dimension d = tabbedPane.getPreferredSize();
			Dimension newD = new Dimension((int)d.getWidth() + 50, (int)d.getHeight());
			tabbedPane.setPreferredSize(new Dimension((int)d.getWidth() + 50, (int)d.getHeight()));
			tabbedPane.setSize(newD);
			pack();
		}
		listDriver.join();
		if(listDriver.getException() != null) {
			throw listDriver.getException();
		}
	}

	/**
	 * Only the table list is rebuilt: a fresh JList over the same model gets the listener and
	 * background again and replaces the component in tab 0.
	 */
	private void repaintLists() {
		mTableBox = new JList(mTableBox.getModel());
		setupList(true);
		if(tabbedPane != null) {
			tabbedPane.setComponentAt (0, new JScrollPane(mTableBox));
			tabbedPane.repaint();
		}
	}
	
	/**
	 * true sets up the table list and false the view list.
	 */
	private void setupList(boolean state) {
		if(state) {
			mTableBox.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() != 1) showTable();
				}
			});
			mTableBox.setBackground(Color.white);
		} else {
			mViewBox.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() != 1) showView();
				}
			});
			mViewBox.setBackground(Color.white);
		}
	}
	
	/**
	 * Validates the three lists once the dialog has a native peer.
	 */
	public void addNotify() {
		super.addNotify();
		mTableBox.validate();
		mViewBox.validate();
		mBothBox.validate();
	}

	/**
	* Shows a table
	*/
	public void showTable( ) {
		if (mTableBox.isSelectionEmpty()) return;

		// Each selected name is opened in turn through the owner.
		Object [] selectedTables = mTableBox.getSelectedValues();
		for(int i=0; i < selectedTables.length; i++) {
			queryMain.showTable(selectedTables[i].toString());
		}
	}

	/**
	* Shows a view
	*/
	public void showView( ) {
		if (mViewBox.isSelectionEmpty()) return;

		// Views open through the same showTable call as tables.
		Object [] selectedTables = mViewBox.getSelectedValues();
		for(int i=0; i < selectedTables.length; i++) {
			queryMain.showTable(selectedTables[i].toString());
		}
	}
	
	/**
	* Shows a dictionary
	*/
	public void showBoth( ) {
		if (mBothBox.isSelectionEmpty()) return;

		// Indices rather than values, so each pick maps straight to its row in dictionaries.
		int[] selectedTables = mBothBox.getSelectedIndices();
		for(int i=0; i < selectedTables.length; i++) {
			queryMain.showDictionary(dictionaries[selectedTables[i]][0], dictionaries[selectedTables[i]][1]);
		}
	}

	/**
	* Action listener
	*/
	public void actionPerformed(ActionEvent e) {
		Object target = e.getSource();
		// Add shows the wait title and cursor on both windows, opens the selection of the visible
		// tab (0 tables, 1 views, 2 queries), then restores the normal title and cursor of each.
		if(target == add) {
			queryMain.setTitle(QueryMain.WAIT_TITLE);
			queryMain.setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
			this.setTitle(QueryMain.WAIT_TITLE);
			this.setCursor( Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) );
			if ( tabbedPane.getSelectedIndex() == 0 ) showTable();
			else if (tabbedPane.getSelectedIndex() == 1) showView();
			else if (tabbedPane.getSelectedIndex() == 2) showBoth();
			this.setCursor( Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) );
			this.setTitle(TITLE);
			queryMain.setCursor( Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) );
			queryMain.setTitle(queryMain.getQueryTitle());
		} else if ( target == close ) {
			// Close only hides the dialog; the fallback path also clears the owner's reference and
			// disposes it.
			try {
				setVisible(false);
			} catch (Exception ex) {
				System.out.println("CANNOT CLOSE TABLEWINDOW!");
				setVisible(false);
				queryMain.tblWindow = null;
				queryMain = null;
				dispose();
			}
		}
	}

	/**
	 * Changes the table name format and reloads the table and view lists.
	 * @param format the new table name format
	 */
	public void setTableNameFormat(int format) {
		// Values other than 1 or 2 become 0, and 2 becomes 1 when the database type is 9; nothing
		// reloads when the result equals the current format.
		try {
			int newformat = 0;
			if(format == 1 || format == 2) {
				newformat = format;
			}
			if(newformat == 2 && queryMain.getDatabaseType() == 9) {
				newformat = 1;
			}
			if(tableNameFormat != newformat) {
				// The old driver is stopped and its readers joined before the models are cleared,
				// so a stopped reader's pending batch sees its flag and adds nothing.
				listDriver.kill();
				DefaultListModel model = (DefaultListModel) mTableBox.getModel();
				model.clear();
				model = (DefaultListModel) mViewBox.getModel();
				model.clear();
				// The new loads count from zero again.
				listcount = 0;
				listDriver = new ListDriver(mTableBox, mViewBox, queryMain.databaseInfo, newformat);
				listDriver.start();
				tableNameFormat = newformat;
				setTitle(LanguageEncoder.getText("Retrieving tables..."));
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Fetches tables first and views second, each phase in its own try, so a failed table fetch
	 * still lets views load; the first exception is kept for init.
	 */
	private class ListDriver extends Thread {

		private JList table;
		private JList view;
		private DatabaseInfo dbInfo;
		private int format;
		private PopulateList tThread;
		private PopulateList vThread;
		private boolean stop = false;
		private Exception error = null;
		
		public ListDriver(JList tl, JList vl, DatabaseInfo d, int f) {
			table = tl;
			view = vl;
			dbInfo = d;
			format = f;
		}
		
		public void run() {
			
	  try {
	     if(!stop) {
	    	 // Tables, materialized query tables, synonyms and aliases all go into the table list.
	    	 DataInputStream instream = dbInfo.getTableListStream(new String[]{"TABLE", "MATERIALIZED QUERY TABLE", "SYNONYM", "ALIAS"}, format);
	    	 tThread = new PopulateList(table, instream);
	    	 tThread.start();
	    	 //get data from any additional databases
				if(dbInfo.getAdditionalDbSize() > 0) {
					tThread.join();	//Need to wait until we're done with base db list
					DataInputStream[] dis = dbInfo.getAdditionalTableListStream(new String[]{"TABLE", "MATERIALIZED QUERY TABLE", "SYNONYM", "ALIAS"}, format);
					PopulateList[] popList = new PopulateList[dis.length];
					// Each additional stream is read by its own reader and joined before the next
					// starts, so batches reach the list in database order; null streams are
					// skipped.
					for(int i=0; i < dis.length; i++) {
						if(dis[i] != null) {
							popList[i] = new PopulateList(table, dis[i]);
							popList[i].start();
							popList[i].join();
						}
					}
				}
	     }
	} catch (Exception ex) {
	   error = ex;
	   // A failed phase still counts as one load.
	   listcount++;
	}
		    try {
		       if(!stop) {
		      	 DataInputStream instream = dbInfo.getTableListStream(new String[]{"VIEW"}, format);
		      	 vThread = new PopulateList(view, instream);
		      	 vThread.start();
		      	 //get data from any additional databases
					if(dbInfo.getAdditionalDbSize() > 0) {
						vThread.join();	//Need to wait until we're done with base db view list
						DataInputStream[] dis = dbInfo.getAdditionalTableListStream(new String[]{"VIEW"}, format);
						PopulateList[] popList = new PopulateList[dis.length];
						for(int i=0; i < dis.length; i++) {
							if(dis[i] != null) {
								popList[i] = new PopulateList(view, dis[i]);
								popList[i].start();
								popList[i].join();
							}
						}
					}
		       }
		} catch (Exception ex) {
		   // Keeps the table phase's error when there was one.
		   if(error == null) {
		   	error = ex;
		   }
		   listcount++;
		   if (listcount >= 2) {
				setTitle(TITLE);
			}
			setCursor( Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) );
		}
		}
		
		public Exception getException() {
			return error;
		}
		
		/**
		 * Sets the flag checked before each phase and stops the base table and view readers,
		 * waiting for each to end.
		 */
		public void kill() {
			stop = true;
			if(tThread != null) {
				tThread.kill();
				try {
					tThread.join();
				} catch (Exception ex) {
					//ignore
				}
			}
			if(vThread != null) {
				vThread.kill();
				try {
					vThread.join();
				} catch (Exception ex) {
					//ignore
				}
			}
		}
	}
	
	
	/**
	 * Reads names from one stream until it ends, then appends them to the list's model, sorted, in
	 * a single batch.
	 */
	private class PopulateList extends Thread {
		
		private DefaultListModel listModel;
		private DataInputStream instream;
		private boolean stop = false;
		
		public PopulateList(JList list, DataInputStream stream) {
			// The list must use a DefaultListModel or this cast throws.
			listModel = (DefaultListModel) list.getModel();
			instream = stream;
		}
		
		public void run() {
			// Returns before the try, so a missing stream or model adds nothing and is not
			// counted.
			if(listModel == null || instream == null) return;
			Vector<String> results = new Vector<String>();
			try {
				boolean first = true;
				while(true) {
								
					// Checked before each read, so a stop ends reading after the current name.
					if(stop) break;
				
					String tablename = IOUtil.readString(instream, true);

					results.add(tablename);
					
					// The wait cursor ends as soon as the first name arrives.
					if(first) {
						TableWindow.this.setCursor( Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) );
						first = false;
					}
				}
			} catch (EOFException ex) {
				//ignore -- finished reading from stream
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// Runs on every exit, even on error, so names read so far are still listed and the
				// load is always counted. The lists are changed on the event thread; a load stopped
				// by a reload, whose lists were cleared, changes nothing.
				final Vector<String> sorted = ReadDatabase.sortStr(results);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if(stop) return;
						for(int i=0; i < sorted.size(); i++) {
							listModel.addElement(sorted.get(i));
						}
						TableWindow.this.listcount++;
						// Reached by the second finished load of any list and by every later one,
						// each time restoring the title and rebuilding the table list.
						if (listcount >= 2) {
							TableWindow.this.setTitle(TITLE);
							repaintLists();
						}
					}
				});
				TableWindow.this.setCursor( Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR) );
				try {
					instream.close();
				} catch (Exception ex) {
					//ignore
				}
			}
		}
		
		public void kill() {
			stop = true;
		}
		
	}

}
