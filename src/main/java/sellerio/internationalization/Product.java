/*
 * Groups JavaFile entries under a product name and directory; the file Vector is created on the
 * first addFile, so getFiles returns null before that, and ordering compares names via toString.
 */
package sellerio.internationalization;

import java.util.Vector;

public class Product implements Comparable{
	String name;
	String dir;
	Vector files;

	public Product(String name, String dir){
		this.name = name;
		this.dir = dir;

	}
	
	public String getName(){
		return name;
	}
	
	public String getDir(){
		return dir;
	}
	
	public Vector getFiles(){
		return files;
	}
	
	public void addFile(JavaFile file){
		if (files == null)
			files = new Vector();
		files.addElement(file);
	}

	@Override
	public String toString(){
		return name;
	}

	@Override
	public int compareTo(Object c){
		return this.toString().compareTo(c.toString());
	}
}
