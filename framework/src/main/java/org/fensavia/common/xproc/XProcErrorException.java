package org.fensavia.common.xproc;

/** A pipeline that ended with an error: its code (where it has one) and message. */
public class XProcErrorException extends RuntimeException {

	private final String code;

	public XProcErrorException(String code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	/** The error code as a Clark name ({namespace}local), or null. */
	public String getCode() {
		return code;
	}
}
