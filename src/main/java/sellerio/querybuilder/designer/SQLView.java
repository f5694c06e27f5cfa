/*
 * Wraps a syntax-highlighted SQL editor in a scroll pane and tracks two texts. query is the last
 * text set in code, which isModified compares against and resetQuery restores. defaultQuery is
 * kept apart from edits.
 */
package sellerio.querybuilder.designer;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import jsyntaxpane.DefaultSyntaxKit;

public class SQLView extends JScrollPane {
	JEditorPane editor;
	String query;
	String defaultQuery;

	public SQLView(String query){
		this.query = query;
		this.defaultQuery = query;
		init();
	}

	private void init(){
		this.setBackground(Color.white);
		DefaultSyntaxKit.initKit();
		editor = new JEditorPane();	
		getViewport().add(editor);	
		// keep the plain-text font when switching to the SQL syntax kit
		editor.setContentType("text/plain");
		Font f=editor.getFont();
		editor.setContentType("text/sql");
		editor.setFont(f);
		editor.setText(query);
	}
	
	void setQuery(String qry){
		this.query = qry;
		editor.setText(query);
	}

	/**
	 * Moves a lone carriage return that sits before a newline with text in between to just before
	 * that newline, so "a\rb\nc" becomes "ab\r\nc"; adjacent \r\n pairs are left alone.
	 */
	String getQuery(){
		String t = editor.getText();
		int fromIndex = 0;
		int rindex = t.indexOf("\r",fromIndex);
		int nindex = t.indexOf("\n",fromIndex);
		while(rindex > -1 && nindex > -1){
			if(rindex+1 < nindex){
				t = t.substring(0,rindex)+t.substring(rindex+1,nindex)+"\r"+t.substring(nindex);
			}
			fromIndex = nindex+1;
			rindex = t.indexOf("\r",fromIndex);
			nindex = t.indexOf("\n",fromIndex);
		}

		return t;
	}

	boolean isModified(){
		return !query.equals(getQuery());
	}
	
	void resetQuery(){
		editor.setText(query);
	}
	public void setSQLEditable(boolean state){
		editor.setEditable(state);
		if(state == false){
			editor.setComponentPopupMenu(null);
		}		
	}
	String getDefaultSQL(){
		return this.defaultQuery;
	}
	void setDefaultSQL(String sql){
		this.defaultQuery = sql;
	}
}
