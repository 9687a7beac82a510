package com.o360.sastplugin.utility;

/**
 * Checked exception that carries only a message.
 */
public class Offensive360Exception extends Exception {
	private static final long serialVersionUID = 1L;
	// Constructor that accepts a message
	public Offensive360Exception(String message) {
		super(message);
	}
}
