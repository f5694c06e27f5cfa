/*
 * A modal dialog for editing a date formula as plain text. Buttons insert keywords, operators,
 * units and bracketed function calls into one text field, at the caret or over the selection. OK
 * parses the field with DateFormulaParser and, only if the parse succeeds, stores the text and
 * sets the modified flag before closing. Cancel closes and leaves both untouched. The constructors
 * do not show the dialog, so callers call setVisible(true), which blocks because the dialog is
 * modal, and then read getText() and isModified().
 */
package sellerio.common.paramquery;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import sellerio.common.formula.DateFormulaParser;
import sellerio.common.formula.Formula;
import sellerio.common.formula.ParseException;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * The dialog is its own listener for every insertion button and for OK and Cancel; only the Clear
 * button has a separate anonymous listener.
 */
public class DateVariableDialog extends JDialog implements ActionListener{

	JButton okButton;
	JButton cancelButton;
	JButton currentDateBtn;
	JButton currentTimeBtn;
	JButton currentDateTimeBtn;
	JButton plusBtn;
	JButton minusBtn;
	JButton yearBtn;
	JButton monthBtn;
	JButton weekBtn;
	JButton dayBtn;
	JButton hourBtn;
	JButton minBtn;
	JButton secBtn;
	
	JButton firstOfYear;
	JButton firstOfQuarter;
	JButton firstOfMonth;
	JButton firstOfWeek;
	JButton lastOfYear;
	JButton lastOfQuarter;
	JButton lastOfMonth;
	JButton lastOfWeek;
	JButton startOfDay;
	JButton endOfDay;

	JTextField tf;

	/**
	 * Holds the text passed in, and is replaced by the field's content only after a successful
	 * parse on OK. After Cancel or a syntax error, getText() still returns the original.
	 */
	String text;

	/**
	 * Becomes true only on a successful OK and is never reset, so it stays false after Cancel,
	 * closing the window or a rejected formula.
	 */
	boolean modified = false;
	
	/**
	 * The two constructors differ only in the parent type; both open the dialog as modal.
	 */
	public DateVariableDialog(Dialog parent, String text){
		super(parent, "Enter Date Variable", true);
		this.text = text;
		// init() must run before setPosition(), because pack() sizes the window from the
		// components that init() adds.
		init();
		setPosition();
	}

	public DateVariableDialog(JDialog parent, String text){
		super(parent, "Enter Date Variable",true);
		this.text = text;
		init();
		setPosition();
	}

	private void setPosition(){
		pack();
		setLocationRelativeTo(getParent());
	}

	private void init(){

		JPanel editPanel = new JPanel(new BorderLayout(0,0));
		editPanel.setBorder(new EmptyBorder(0,0,0,0));

		JPanel setDateFormulaPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// The field is 40 columns wide and is prefilled with the incoming text; tf is kept as a
		// field because insertText and the OK branch both read it.
		setDateFormulaPanel.add(tf = new JTextField(text, 40));

		JButton clearButton = new JButton(LanguageEncoder.getText("Clear"));
		clearButton.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				tf.setText("");
				// Focus goes back to the field so the next inserted token lands there rather than
				// on the Clear button.
				tf.requestFocus();
			}

		});
		
		setDateFormulaPanel.add(clearButton);
		
		editPanel.add(setDateFormulaPanel, BorderLayout.NORTH);
		
		// Setting the font is wrapped so that any failure, even an Error, leaves the default font
		// instead of aborting construction.
		try{
			tf.setFont(new Font("Tahoma", Font.PLAIN, 12));
		}catch(java.lang.Throwable th){
		
		}

		JPanel examplePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));	
		examplePanel.add(new JLabel(LanguageEncoder.getText("ex. FirstOfYear(CurrentDate) - 1 WEEK")));
		editPanel.add(examplePanel, BorderLayout.CENTER);

		JPanel firstRowPanel = new JPanel();
		firstRowPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

		firstRowPanel.add(currentDateBtn = new JButton(LanguageEncoder.getText("CurrentDate")));
		currentDateBtn.addActionListener(this);

		firstRowPanel.add(currentTimeBtn = new JButton(LanguageEncoder.getText("CurrentTime")));
		currentTimeBtn.addActionListener(this);

		firstRowPanel.add(currentDateTimeBtn = new JButton(LanguageEncoder.getText("CurrentDateTime")));
		currentDateTimeBtn.addActionListener(this);

		firstRowPanel.add(plusBtn = new JButton(LanguageEncoder.getText("+")));
		plusBtn.addActionListener(this);
		firstRowPanel.add(minusBtn = new JButton(LanguageEncoder.getText("-")));
		minusBtn.addActionListener(this);

		JPanel secondRowPanel = new JPanel();
		secondRowPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		secondRowPanel.add(yearBtn = new JButton(LanguageEncoder.getText("YEAR")));
		yearBtn.addActionListener(this);
		secondRowPanel.add(monthBtn = new JButton(LanguageEncoder.getText("MONTH")));
		monthBtn.addActionListener(this);
		secondRowPanel.add(weekBtn = new JButton(LanguageEncoder.getText("WEEK")));
		weekBtn.addActionListener(this);
		secondRowPanel.add(dayBtn = new JButton(LanguageEncoder.getText("DAY")));
		dayBtn.addActionListener(this);
		secondRowPanel.add(hourBtn = new JButton(LanguageEncoder.getText("HOUR")));
		hourBtn.addActionListener(this);
		secondRowPanel.add(minBtn = new JButton(LanguageEncoder.getText("MINUTE")));
		minBtn.addActionListener(this);
		secondRowPanel.add(secBtn = new JButton(LanguageEncoder.getText("SECOND")));
		secBtn.addActionListener(this);

		JPanel dateFunctionsPanel = new JPanel();
		dateFunctionsPanel.setLayout(new BorderLayout());

		JPanel dateFunctionsFirstRowPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// Button labels come from the same helper as the inserted text, so a label such as
		// "FirstOfYear()" matches exactly what the click inserts.
		dateFunctionsFirstRowPanel.add(firstOfYear = new JButton(addBracketsToFunctionName("FirstOfYear")));
		firstOfYear.addActionListener(this);
		dateFunctionsFirstRowPanel.add(firstOfQuarter = new JButton(addBracketsToFunctionName("FirstOfQuarter")));
		firstOfQuarter.addActionListener(this);
		dateFunctionsFirstRowPanel.add(firstOfMonth = new JButton(addBracketsToFunctionName("FirstOfMonth")));
		firstOfMonth.addActionListener(this);
		dateFunctionsFirstRowPanel.add(firstOfWeek = new JButton(addBracketsToFunctionName("FirstOfWeek")));
		firstOfWeek.addActionListener(this);

		JPanel dateFunctionsSecondRowPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		dateFunctionsSecondRowPanel.add(lastOfYear = new JButton(addBracketsToFunctionName("LastOfYear")));
		lastOfYear.addActionListener(this);
		dateFunctionsSecondRowPanel.add(lastOfQuarter = new JButton(addBracketsToFunctionName("LastOfQuarter")));
		lastOfQuarter.addActionListener(this);
		dateFunctionsSecondRowPanel.add(lastOfMonth = new JButton(addBracketsToFunctionName("LastOfMonth")));
		lastOfMonth.addActionListener(this);
		dateFunctionsSecondRowPanel.add(lastOfWeek = new JButton(addBracketsToFunctionName("LastOfWeek")));
		lastOfWeek.addActionListener(this);

		JPanel dateFunctionsThirdRowPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		dateFunctionsThirdRowPanel.add(startOfDay = new JButton(addBracketsToFunctionName("StartOfDay")));
		startOfDay.addActionListener(this);
		dateFunctionsThirdRowPanel.add(endOfDay = new JButton(addBracketsToFunctionName("EndOfDay")));
		endOfDay.addActionListener(this);
		
		dateFunctionsPanel.add(dateFunctionsFirstRowPanel, BorderLayout.NORTH);
		dateFunctionsPanel.add(dateFunctionsSecondRowPanel, BorderLayout.CENTER);
		dateFunctionsPanel.add(dateFunctionsThirdRowPanel, BorderLayout.SOUTH);
		
		JPanel helpPanel = new JPanel();
		helpPanel.setLayout(new BorderLayout());
		helpPanel.add(firstRowPanel, BorderLayout.NORTH);
		helpPanel.add(secondRowPanel, BorderLayout.CENTER);
		helpPanel.add(dateFunctionsPanel, BorderLayout.SOUTH);

		// A vertical split that is not continuously relaid out, with the edit area on top and all
		// the insertion button rows below.
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, false);
		splitPane.setTopComponent(editPanel);
		splitPane.setBottomComponent(helpPanel);

		JPanel bottomPanel = new JPanel();
		bottomPanel.add(okButton = new JButton(LanguageEncoder.getText("OK")));
		okButton.addActionListener(this);
		bottomPanel.add(cancelButton = new JButton(LanguageEncoder.getText("CANCEL")));
		cancelButton.addActionListener(this);

		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new BorderLayout());
		// The OK and Cancel row sits below the split pane.
		contentPane.add(splitPane, BorderLayout.NORTH);
		contentPane.add(bottomPanel, BorderLayout.SOUTH);
	}

	@Override
	public void actionPerformed(ActionEvent e){
		
		// Each button is matched by identity against the stored fields, so only the components
		// created in init() trigger anything.
		Object btn = e.getSource();
		if(btn == currentDateBtn){
			insertText("CurrentDate");
		}else if(btn == currentTimeBtn){
			insertText("CurrentTime");
		}else if(btn == currentDateTimeBtn){
			insertText("CurrentDateTime");
		}else if(btn == plusBtn){
			insertText("+");
		}else if(btn == minusBtn){
			insertText("-");
		}else if(btn == yearBtn){
			insertText("YEAR");
		}else if(btn == monthBtn){
			insertText("MONTH");
		}else if(btn == weekBtn){
			insertText("WEEK");
		}else if(btn == dayBtn){
			insertText("DAY");
		}else if(btn == hourBtn){
			insertText("HOUR");
		}else if(btn == minBtn){
			insertText("MINUTE");
		}else if(btn == secBtn){
			insertText("SECOND");
		}else if(btn == firstOfYear){
			// Passing true makes insertText step the caret back one place. For example, inserting
			// "FirstOfYear()" into an empty field leaves the caret at 13, which then moves to 12,
			// just before ")".
			insertText(addBracketsToFunctionName("FirstOfYear"), true);
		}else if(btn == firstOfQuarter){
			insertText(addBracketsToFunctionName("FirstOfQuarter"), true);
		}else if(btn == firstOfMonth){
			insertText(addBracketsToFunctionName("FirstOfMonth"), true);
		}else if(btn == firstOfWeek){
			insertText(addBracketsToFunctionName("FirstOfWeek"), true);
		}else if(btn == lastOfYear){
			insertText(addBracketsToFunctionName("LastOfYear"), true);
		}else if(btn == lastOfQuarter){
			insertText(addBracketsToFunctionName("LastOfQuarter"), true);
		}else if(btn == lastOfMonth){
			insertText(addBracketsToFunctionName("LastOfMonth"), true);
		}else if(btn == lastOfWeek){
			insertText(addBracketsToFunctionName("LastOfWeek"), true);
		}else if(btn == startOfDay){
			insertText(addBracketsToFunctionName("StartOfDay"), true);
		}else if(btn == endOfDay){
			insertText(addBracketsToFunctionName("EndOfDay"), true);
		}
		else if(btn == okButton)
		{
			// Parsing serves as the syntax check. On any failure, the method returns early after
			// showing a message, leaving text, modified and the dialog as they were.
			Formula formula = new Formula();
			
            formula.setText(tf.getText());

            try {
            	String _formula = tf.getText();
        		// The text is encoded and then decoded with the same charset, UTF-8, so non-ASCII
        		// characters reach the parser's Reader unchanged.
        		ByteArrayInputStream inputStream = new ByteArrayInputStream(_formula.getBytes("UTF-8"));
        		InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                DateFormulaParser parser = new DateFormulaParser(inputStreamReader);
                formula.setFormula(parser.parse());
            } catch (ParseException ex) {
            	new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Syntax Error:") + ex.getMessage());
                return;
            } catch (Exception ex) {
            	// Other exceptions get the same syntax-error message, so no parse failure escapes
            	// this handler or closes the dialog.
            	new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Syntax Error:") + ex.getMessage());
                return;
            } catch (Error er) {
            	// Errors thrown while parsing are also caught and reported in the same way,
            	// instead of propagating out of the event handler.
            	new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Syntax Error:") + er.getMessage());
                return;
        	}
			
			// The text is read again from the field only after the parse has succeeded.
			text = tf.getText();
			modified = true;
			
			setVisible(false);
			dispose();
		}
		else if(btn == cancelButton)
		{
			// Cancel closes without touching text or modified.
			setVisible(false);
			dispose();
		}
	}
	
	private static String addBracketsToFunctionName(String functionName){
		return functionName + "()";
	}
	
	private void insertText(String newStr){
		insertText(newStr, false);
	}
	
	private void insertText(String newStr, boolean isFunction){
		// A null string inserts nothing, and the caret and focus are left as they were.
		if (newStr == null){ 
			return;
		}
		// replaceSelection overwrites any selected text, or inserts at the caret when nothing is
		// selected, and leaves the caret just after the inserted string.
		tf.replaceSelection(newStr);
		
		// place the caret between the function's brackets
		if(isFunction){
			// This relies on the inserted string ending in ")" and on replaceSelection leaving the
			// caret right after it.
			tf.setCaretPosition(tf.getCaretPosition() - 1);
		}
		
		// Focus is returned to the field, because clicking the button had moved it away.
		tf.requestFocus();
	}

	public String getText(){
		return text;
	}

	public boolean isModified()
	{
		return modified;
	}
}
