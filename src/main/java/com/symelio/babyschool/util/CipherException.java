package com.symelio.babyschool.util;

/**
 * Raised when a digest cannot be computed.
 */
public class CipherException extends Exception {
	private static final long serialVersionUID = 1L;

	public CipherException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
