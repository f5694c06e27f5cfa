/*
 * Declares callbacks for showing, locking and clearing hint text and icon messages, plus two
 * shared icons taken from IconSet.
 */
package sellerio.common.swing;

import java.awt.Image;

public interface CanShowHint
{
	final static Image lightBulb = IconSet.ICON.LIGHT;
	final static Image exclaim = IconSet.ICON.EXCLAIM;

    void clear();

	void clearHint();

	void showHint(String msg);
    
    void lockHint(String msg);

	void unlockHint(String msg);

    void showMessage(Image icon, String msg);
    
    void lockMessage(Image icon, String msg);
	
    void unlockMessage(Image icon, String msg);
    
}
