/*
 * A file chooser filter that accepts directories, so the user can still browse into them. It also
 * accepts files whose names end with any listed extension, compared case-insensitively. A null
 * list accepts everything.
 */
package sellerio.common.swing;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFilter extends FileFilter
{
    String[] ext;
    public ExtensionFilter(String[] ext)
    {
        this.ext = ext;
    }

    public boolean accept(File file)
    {
        if(file.isDirectory())
        {
            return true;
        }
        if(ext == null || ext.equals("*"))
        {
            return true;
        }
        for(int i = 0; i < ext.length; i++)
        {
            if(file.getName().toUpperCase().endsWith(ext[i].toUpperCase()))
            {
                return true;
            }
        }
        return false;
    }

    public String getDescription()
    {
        String str = "";
        if(ext == null || ext.equals("*"))
        {
            return str + "All Files";
        }
        // Joins the extensions in upper case with ";", so {"jpg", "png"} gives "JPG;PNG".
        for(int i = 0; i < ext.length - 1; i++)
        {
            str += ext[i].toUpperCase() + ";";
        }
        return str += ext[ext.length - 1].toUpperCase();
    }
}
