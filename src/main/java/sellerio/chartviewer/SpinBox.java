/*
 * An integer spinner made of a text field with up and down arrow buttons, which keeps value within
 * minvalue..maxvalue. Arrow clicks move the value by step. Enter or loss of focus parses the typed
 * text instead. Changes go through setValue, which clamps the value and rewrites the text, and
 * then fireEvent(this,0) notifies listeners. When digit is positive, the shown text is left-padded
 * with zeros to that many characters.
 */
package sellerio.chartviewer;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import sellerio.awt.ArrowButton;

public class SpinBox extends PanelAction{
	protected int minvalue,maxvalue,value;
	protected int step;
	protected OurTextField textfield;
	protected ArrowButton upbutton,downbutton;
	
	protected int digit=-1;
	
	public SpinBox(int minvalue,int maxvalue){
		this(minvalue,maxvalue,1);
	}
	public SpinBox(int min,int max,int step){
		this(min,max,step,-1);
	}
	public SpinBox(int minvalue,int maxvalue,int step,
					int digit){
		super();
		// Reversed bounds are swapped, and the spinner starts at the lower bound.
		value=this.minvalue=Math.min(minvalue,maxvalue);
		this.maxvalue=Math.max(minvalue,maxvalue);
		this.digit=digit;
		this.step=step;
		upbutton=new ArrowButton(0);
		downbutton=new ArrowButton(1);
		setLayout(new BorderLayout());
		Panel arrpanel=new Panel();
		arrpanel.setLayout(new GridLayout(2,1));
		arrpanel.add(upbutton);
		arrpanel.add(downbutton);
		// The field width fits the longer bound, e.g. -150 and 20 give max(4, 2) = 4 columns.
		textfield=new OurTextField(Math.max(
						   getMaxDigits(minvalue),getMaxDigits(maxvalue)));
		setTextValue(value);
		textfield.setEditable(true);
		upbutton.addActionListener(this);
		downbutton.addActionListener(this);
		textfield.addActionListener(this);
		textfield.addFocusListener(this);
		add("Center",textfield);
		add("East",arrpanel);

	}
	public final void addLabel(String label){
		add("West",new Label(label));
	}
	/**
	 * Unlike the constructor, this does not reorder min and max; the current value is re-clamped
	 * into the new range.
	 */
	public final void setRange(int min,int max,int step){
		this.step=step;
		maxvalue=max;
		minvalue=min;
		setValue(value);
	}
	protected final int getMaxDigits(int x){
		if(x==0) return 1;
		int sign=0;
		if(x<0){
			sign=1;
			x*=-1;
		}
		// Example: 999 gives floor(2.9996) + 1 = 3 digits, 1000 gives 4, and -5 gives 1 + 1 sign =
		// 2.
		return (int)Math.floor(Math.log10((double)x))+1+sign;
	}
	/**
	 * return : true if set exactly
	 **/
	public final boolean setValue(int value){
		// Example: with range 0..10, setValue(15) stores 10 and returns false.
		int newVal=value;
		if(value<minvalue)
			this.value=minvalue;
		else if(value>maxvalue)
			this.value=maxvalue;
		else
			this.value=value;
		setTextValue(this.value);
		return newVal==this.value;
	}
	public final int getValue(){
		return value;
	}
	public void actionPerformed(ActionEvent e){
		Object target=e.getSource();
		if(target==textfield){
			trySetValue();
		}
		else{
			if(target==upbutton)
				value+=step;
			else
				value-=step;
			// Arrow steps may overshoot a bound; setValue clamps, and the event fires even when
			// the value ends up unchanged.
			setValue(value);
			fireEvent(this,0);
		}
	}
	protected final void trySetValue(){
		int newvalue;
		try{
			newvalue=Integer.valueOf(textfield.getText()).intValue();
		}
		catch(Exception ex){
			setTextValue(value);
			return;
		}
		// Text that parses to the current value fires no event and is left as typed.
		if(value!=newvalue){
			setValue(newvalue);
			fireEvent(this,0);
		}
	}
	public void focusLost(FocusEvent e){
		trySetValue();
	}
	public final void setDigit(int i){
		digit=i;
	}
	private final void setTextValue(int i){
		String value=String.valueOf(i);
		if(digit>0){
			// Example: digit 3 and value 7 give "007"; values already at least digit characters
			// long are shown unchanged.
			int len=digit-value.length();
			if(len>0){
				textfield.setText(pad('0',len)+value);
				return;
			}
		}
		textfield.setText(value);
	}
	private final static String pad(char c,int n){
		char[] buf=new char[n];
		for(int i=0;i<n;i++)
			buf[i]=c;
		return new String(buf);
	}
	public final String getText(){
		return textfield.getText();
	}
	/**
	 * Editing of the text field follows the enabled state as well.
	 */
	public final void setEnabled(boolean state){
		textfield.setEditable(state);
		super.setEnabled(state);
	}
}
