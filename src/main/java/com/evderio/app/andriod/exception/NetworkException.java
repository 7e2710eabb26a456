/*
 * An unchecked exception that adds nothing to RuntimeException.
 */
package com.evderio.app.andriod.exception;

public class NetworkException extends RuntimeException {
	
	private static final long serialVersionUID = -5691910809975873613L;

}
