// Stand-in for the Jimi image library (com.sun.jimi); see Jimi.java.
package com.sun.jimi.core;

/**
 * An image could not be read or written.
 */
public class JimiException extends Exception {

	public JimiException(String message) {
		super(message);
	}
}
