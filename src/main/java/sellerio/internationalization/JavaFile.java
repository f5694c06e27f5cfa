/*
 * Records one source file's name, category and a Vector of texts created on the first addText, so
 * getTexts returns null until then; toString and ordering use the name.
 */
package sellerio.internationalization;

import java.util.Vector;

public class JavaFile implements Comparable{
	String name;
	String category;
	Vector original;
	
	public JavaFile(String name, String category) {
		this.name = name;
		this.category = category;
	}
	
	public void addText(String text) {
		if (original == null)
			original = new Vector();
		original.addElement(text);
	}
	
	public String getName() {
		return name;
	}
	
	public String getCategory() {
		return category;
	}
	
	public Vector getTexts() {
		return original;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	/**
	 * Orders by toString, so a JavaFile compares by its name against any object's string form.
	 */
	@Override
	public int compareTo(Object c) {
		return this.toString().compareTo(c.toString());
	}
}
