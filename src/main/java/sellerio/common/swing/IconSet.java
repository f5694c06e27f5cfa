/*
 * Loads two icons once into a shared static instance, which is created when the class initialises.
 */
package sellerio.common.swing;

import java.awt.Image;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.IOUtil;

public class IconSet {	
    
    public static IconSet ICON = new IconSet();    
   
    public Image LIGHT;    
    public Image EXCLAIM;
    
    /**
     * Loads the icons from the images path.
     */
    public IconSet() {  	    	
        LIGHT = getImage("lightBulb");        
        EXCLAIM = getImage("exclaim");        
    }    
      
    private Image getImage(String icon)
    {    	
        // ServerMessage.imagesPath must already be set at that point; for example "lightBulb"
        // becomes imagesPath plus "lightBulb.gif".
        String img = ServerMessage.imagesPath+icon+".gif";
        return IOUtil.getImage(img);
    }
}
