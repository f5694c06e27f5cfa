/*
 * Builds the query designer's menu bar (File with an Export submenu, Edit, View and Query menus)
 * and routes each menu choice to the QueryMain it was built for. Each item's action command is its
 * translated label. actionPerformed therefore identifies a choice by comparing the command against
 * the same LanguageEncoder lookups, and any command it does not match is passed on as a
 * look-and-feel name. The three set...MenuEnabled methods switch which menus are usable for the
 * current mode. They rely on fields that initMenu fills, so they work only after construction.
 */
package sellerio.querybuilder.designer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import sellerio.common.util.internal.LanguageEncoder;

public class QueryMenuBar extends JMenuBar implements ActionListener{
	/**
	 * Stays false while initMenu builds the items, so actionPerformed ignores any event fired
	 * during construction; it becomes true once all four menus exist.
	 */
	private boolean isReady = false;
	private QueryMain queryMain;
	JMenu editMenu;
	JMenu viewMenu;
	/**
	 * Kept as a field because it is the only Query menu item whose enabled state changes with the
	 * mode; it stays null until addQueryMenu runs.
	 */
	JMenuItem extraSQL = null;
	/**
	 * The two checkboxes are fields so actionPerformed can read their selection after a toggle.
	 */
	JCheckBoxMenuItem distinct;
	JCheckBoxMenuItem autoJoin;

	public QueryMenuBar(QueryMain queryMain){
		this.queryMain = queryMain;
		initMenu();
	}

	/**
	 * Design mode: the Edit menu and Extra SQL are usable, page navigation is not.
	 */
	void setDesignMenuEnabled(){
		editMenu.setEnabled(true);
		viewMenu.setEnabled(false);
		extraSQL.setEnabled(true);	
	}

	/**
	 * Disables editing, page navigation and Extra SQL together; the File and Query menus
	 * themselves are never disabled by these methods.
	 */
	void setViewMenuEnabled(){
		editMenu.setEnabled(false);
		viewMenu.setEnabled(false);
		extraSQL.setEnabled(false);
	}

	/**
	 * Preview mode: only page navigation is usable among the three switched parts.
	 */
	void setPreviewMenuEnabled(){
		editMenu.setEnabled(false);
		viewMenu.setEnabled(true);
		extraSQL.setEnabled(false);
	}

	/**
	 * Menus appear left to right in call order, so reordering these calls reorders the bar;
	 * addQueryMenu must run before any set...MenuEnabled call because it sets extraSQL.
	 */
	private void initMenu(){
		isReady = false;
		addFileMenu();
		addEditMenu();
		addViewMenu();
		addQueryMenu();
		isReady = true;
	}

	private void addFileMenu(){
		JMenu fileMenu = new JMenu(LanguageEncoder.getText("File"));
		fileMenu.add(addExportMenu());
		fileMenu.addSeparator();
		fileMenu.add(newMenuItem(LanguageEncoder.getText("Cancel")));
		fileMenu.add(newMenuItem(LanguageEncoder.getText("Save"), KeyEvent.VK_S));
		fileMenu.add(newMenuItem(LanguageEncoder.getText("Done"), KeyEvent.VK_D));
		add(fileMenu);
	}

	private JMenu addExportMenu(){
		JMenu exportMenu = new JMenu(LanguageEncoder.getText("Export"));
		exportMenu.add(newMenuItem(LanguageEncoder.getText("Generate SQL")));		
		exportMenu.add(newMenuItem(LanguageEncoder.getText("Generate CSV")));
		return exportMenu;
	}

	private void addEditMenu(){
		editMenu = new JMenu(LanguageEncoder.getText("Edit"));
		editMenu.add(newMenuItem(LanguageEncoder.getText("Insert Column")));
		editMenu.add(newMenuItem(LanguageEncoder.getText("Insert Row")));
		editMenu.addSeparator();
		editMenu.add(newMenuItem(LanguageEncoder.getText("Delete Column")));
		add(editMenu);
	}

	private void addViewMenu(){
		viewMenu = new JMenu(LanguageEncoder.getText("View"));
		viewMenu.add(newMenuItem(LanguageEncoder.getText("First Page")));
		viewMenu.add(newMenuItem(LanguageEncoder.getText("Previous Page")));
		viewMenu.add(newMenuItem(LanguageEncoder.getText("Next Page")));
		viewMenu.add(newMenuItem(LanguageEncoder.getText("Last Page")));
		viewMenu.addSeparator();
		viewMenu.add(newMenuItem(LanguageEncoder.getText("Go To...")));
		viewMenu.add(newMenuItem(LanguageEncoder.getText("Display Rows")));
		add(viewMenu);
	}

	private void addQueryMenu(){
		JMenu queryMenu = new JMenu(LanguageEncoder.getText("Query"));
		queryMenu.add(newMenuItem(LanguageEncoder.getText("Database Information")));
		queryMenu.add(newMenuItem(LanguageEncoder.getText("Show Tables")));
		extraSQL = newMenuItem(LanguageEncoder.getText("Extra SQL..."));
		queryMenu.add(extraSQL);
		queryMenu.add(newMenuItem(LanguageEncoder.getText("Table Name Format...")));
		queryMenu.add(newMenuItem(LanguageEncoder.getText("Initialize Parameters...")));
		queryMenu.addSeparator();
		distinct = new JCheckBoxMenuItem(LanguageEncoder.getText("SELECT DISTINCT"), false);
		distinct.addActionListener(this);
		// Action command is the translated label text, which is what actionPerformed compares
		// against.
		distinct.setActionCommand(LanguageEncoder.getText("SELECT DISTINCT"));
		queryMenu.add(distinct);
		queryMenu.addSeparator();
		// Starts from QueryMain's current auto-join state, whereas SELECT DISTINCT always starts
		// unchecked.
		autoJoin = new JCheckBoxMenuItem(LanguageEncoder.getText("Auto Join"), queryMain.isAutoJoinEnabled());
		autoJoin.addActionListener(this);
		autoJoin.setActionCommand(LanguageEncoder.getText("Auto Join"));
		queryMenu.add(autoJoin);
		queryMenu.addSeparator();
		queryMenu.add(newMenuItem(LanguageEncoder.getText("Refresh")));
		add(queryMenu);
	}

	/**
	 * Adds a Ctrl accelerator, so Save with VK_S becomes Ctrl+S; only VK_DELETE is bound with no
	 * modifier.
	 */
	private JMenuItem newMenuItem(String name, int key){
		JMenuItem mi = new JMenuItem(name);
		int modifier = InputEvent.CTRL_MASK;
		if(key == KeyEvent.VK_DELETE){
			modifier = 0;
		}
		mi.setAccelerator(KeyStroke.getKeyStroke(key, modifier));
		mi.addActionListener(this);
		// The command must equal the label passed in, since actionPerformed matches on the
		// translated text.
		mi.setActionCommand(name);
		return mi;
	}

	private JMenuItem newMenuItem(String name){
		JMenuItem mi = new JMenuItem(name);
		mi.addActionListener(this);
		mi.setActionCommand(name);
		return mi;
	}

	public void actionPerformed(ActionEvent e){
		if(!isReady) return;
		String menuStr = e.getActionCommand();
		try{	
			// Branches are tested in order and the first equal label wins, so two entries that
			// translate to the same text would always run the earlier branch.
			if(menuStr.equals(LanguageEncoder.getText("Done"))){
				queryMain.done();
			}else if(menuStr.equals(LanguageEncoder.getText("Save"))){
				queryMain.fullySave();
			}else if(menuStr.equals(LanguageEncoder.getText("Cancel"))){
				queryMain.cancel();
			}else if(menuStr.equals(LanguageEncoder.getText("Show Tables"))){
				queryMain.showTablesWindow();
			}else if(menuStr.equals(LanguageEncoder.getText("Database Information"))){
				queryMain.aboutDatabase();		
			}else if(menuStr.equals(LanguageEncoder.getText("Insert Column"))){
				queryMain.qbeWindow.designView.insertColumn();
			}else if(menuStr.equals(LanguageEncoder.getText("Insert Row"))){
				queryMain.qbeWindow.designView.insertRow();				
			}else if(menuStr.equals(LanguageEncoder.getText("Delete Column"))){
				queryMain.qbeWindow.designView.deleteColumn();
			}else if(menuStr.equals(LanguageEncoder.getText("Design"))){
				queryMain.qbeWindow.goToPanel(0);
			}else if(menuStr.equals(LanguageEncoder.getText("SQL"))){
				queryMain.qbeWindow.goToPanel(1);				
			}else if(menuStr.equals(LanguageEncoder.getText("Datasheet"))){
				queryMain.qbeWindow.goToPanel(2);
			}else if(menuStr.equals(LanguageEncoder.getText("First Page"))){
				queryMain.qbeWindow.dataSheetView.goToFirstPage();			
			}else if(menuStr.equals(LanguageEncoder.getText("Previous Page"))){
				queryMain.qbeWindow.dataSheetView.goToPreviousPage();			
			}else if(menuStr.equals(LanguageEncoder.getText("Next Page"))){
				queryMain.qbeWindow.dataSheetView.goToNextPage();
			}else if(menuStr.equals(LanguageEncoder.getText("Last Page"))){
				queryMain.qbeWindow.dataSheetView.goToLastPage();
			}else if(menuStr.equals(LanguageEncoder.getText("Generate SQL"))){
				queryMain.export(0, null);
			}else if(menuStr.equals(LanguageEncoder.getText("Generate CSV"))){
				queryMain.export(1, null);
			}else if(menuStr.equals(LanguageEncoder.getText("Initialize Parameters..."))){
				queryMain.showParameters();
			}else if(menuStr.equals(LanguageEncoder.getText("Table Name Format..."))){
				queryMain.selectTableNameFormat();
			}else if(menuStr.equals(LanguageEncoder.getText("Extra SQL..."))){
				queryMain.showSupplementSQL();
			}else if(menuStr.equals(LanguageEncoder.getText("SELECT DISTINCT"))){ 			
				// Swing has already toggled the checkbox when the action fires, so isSelected
				// gives the new state.
				queryMain.setSelectDistinct(distinct.isSelected());
			}else if(menuStr.equals(LanguageEncoder.getText("Auto Join"))){
				queryMain.setAutoJoinEnabled(autoJoin.isSelected());
			}else if(menuStr.equals(LanguageEncoder.getText("Go To..."))){
				// Seeds the dialog with the currently selected row; the datasheet moves only if
				// the dialog reports a changed value once setVisible returns.
				NumericDialog dialog = new NumericDialog(this.queryMain,queryMain.qbeWindow.dataSheetView.getSelectedRow(),LanguageEncoder.getText("Go To ..."),LanguageEncoder.getText("Row Index :"));
        		dialog.setVisible(true);
        		if(dialog.isModified()){
        			queryMain.qbeWindow.dataSheetView.goTo(dialog.getValue());
        		}
				
			}else if(menuStr.equals(LanguageEncoder.getText("Display Rows"))){
				// Same pattern as Go To, seeded with the current number of displayed rows.
				NumericDialog dialog = new NumericDialog(this.queryMain,queryMain.qbeWindow.dataSheetView.getDisplayRow(),LanguageEncoder.getText("Set Display Row ..."),LanguageEncoder.getText("Number Of Display Row :"));
        		dialog.setVisible(true);
        		if(dialog.isModified()){
        			queryMain.qbeWindow.dataSheetView.setDisplayRow(dialog.getValue());
        		}
        		
			}else{
				// Any command not matched above is handed to setLookAndFeel, so a new menu item
				// needs its own branch or it ends up here.
				queryMain.setLookAndFeel(menuStr);	
			}
		}catch(Exception ex){
			// Exceptions from any handler are printed and swallowed, so a failing action does not
			// escape the event dispatch.
			ex.printStackTrace();
		}
	} 
}
