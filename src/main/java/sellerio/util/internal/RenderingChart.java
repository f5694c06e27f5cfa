/*
 * Applies paired rendering hints to a Graphics2D and ignores any other kind of Graphics.
 */
package sellerio.util.internal;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Vector;

public class RenderingChart{

    public RenderingChart(){
    }

    public static void setRenderingHint(java.awt.Graphics grp, Vector key, Vector value) {
        Graphics2D g2 = null;

        if( grp instanceof Graphics2D ) 
            g2 = (Graphics2D)grp;
        else return;

        // Keys and values pair by position, so value needs at least as many elements as key;
        // entries that are not a RenderingHints.Key are skipped.
        for( int i = 0; i < key.size(); i++ ) {
            if( key.elementAt(i) instanceof RenderingHints.Key ) {
                g2.setRenderingHint((RenderingHints.Key)key.elementAt(i), value.elementAt(i));
            }
        }
    }


}
