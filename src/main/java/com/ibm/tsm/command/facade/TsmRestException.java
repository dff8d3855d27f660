package com.ibm.tsm.command.facade;

/** A call of the storage-rules REST service that failed. */
public class TsmRestException extends RuntimeException {

	public TsmRestException(String message) {
		super(message);
	}
}
