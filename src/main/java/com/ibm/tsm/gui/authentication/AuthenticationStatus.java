/*
 * Lists the outcomes of an authentication attempt and maps numeric server API return codes to
 * them.
 */
package com.ibm.tsm.gui.authentication;

public enum AuthenticationStatus {

	AUTHENTICATED,
	ACCOUNT_EXPIRED,
	LDAP_EXPIRE_WARNING,
	UNAUTHENTICATED,
	LOCKED,
	IN_HISTORY,
	NETWORK_PROBLEM,
	WRONG_VMRF,
	IS_STGAGENT,
	NO_TRUSTSTORE,
	NOT_ENOUGH_AUTHORITY,
	SSL_CERT_ERROR,
	OC_CONFIG_INPROGRESS,
	CREDENTIALS_OR_CERTIFICATE_ERROR,
	NEW_PASSWORD_TOO_SHORT,
	UNKNOWN_ERROR;

	// Maps a return code from the server API to a status; unknown codes are UNAUTHENTICATED
	public static AuthenticationStatus fromDsmRC(int rc) {
		// Several codes share one status, for example 30, 39, 40 and 205 all give NETWORK_PROBLEM.
		// Code 35 maps to UNAUTHENTICATED explicitly, which is also the default.
		// OC_CONFIG_INPROGRESS and UNKNOWN_ERROR are never returned by this method.
		AuthenticationStatus result = AuthenticationStatus.UNAUTHENTICATED;

		switch(rc) {
		case 0:
			result = AUTHENTICATED;
			break;
		case 36:
		case 41:
			result = ACCOUNT_EXPIRED;
			break;
		case 43:
			result = LDAP_EXPIRE_WARNING;
			break;
		case 35:
			result = UNAUTHENTICATED;
			break;
		case 33:
		case 42:
			result = LOCKED;
			break;

		case 46:
			result = IN_HISTORY;
			break;

		case 30:
		case 39:
		case 40:
		case 205:
			result = NETWORK_PROBLEM;
			break;

		case 38:
		case 500:
			result = WRONG_VMRF;
			break;

		case 21:
			result = IS_STGAGENT;
			break;

		case 215:
			result = NO_TRUSTSTORE;
			break;

		case 9:
			result = NOT_ENOUGH_AUTHORITY;
			break;
		case 216:
			result = SSL_CERT_ERROR;
			break;

		case 223:
			result = CREDENTIALS_OR_CERTIFICATE_ERROR;
			break;
		case 44:
			result = NEW_PASSWORD_TOO_SHORT;
			break;
		default:
		}

		return result;
	}
}
