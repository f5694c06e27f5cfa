/*
 * Checked exception signalling a lack of permission to use a data source; the no-argument form
 * uses a localized default message.
 */
package sellerio.common.util;

import sellerio.common.util.internal.LanguageEncoder;

public class SecuredParameterException extends Exception {
	
	public SecuredParameterException() {
		super(LanguageEncoder.getText("You don't have permissions to use this data source."));
	}
		
	public SecuredParameterException(String message) {
		super(message);
	}
}
