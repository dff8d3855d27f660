/*
 * Checks how AuthenticationStatus.fromDsmRC groups return codes. Several codes can share a status,
 * as 33 and 42 do for LOCKED, and a code outside every group falls back to UNAUTHENTICATED.
 */
package com.ibm.tsm.gui.authentication;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AuthenticationStatusTest {

	@Test
	void fromDsmRCMapsEachGroupOfCodesAndDefaultsToUnauthenticated() {
		assertEquals(AuthenticationStatus.AUTHENTICATED, AuthenticationStatus.fromDsmRC(0));
		assertEquals(AuthenticationStatus.ACCOUNT_EXPIRED, AuthenticationStatus.fromDsmRC(41));
		assertEquals(AuthenticationStatus.LOCKED, AuthenticationStatus.fromDsmRC(33));
		assertEquals(AuthenticationStatus.LOCKED, AuthenticationStatus.fromDsmRC(42));
		assertEquals(AuthenticationStatus.NETWORK_PROBLEM, AuthenticationStatus.fromDsmRC(40));
		assertEquals(AuthenticationStatus.NETWORK_PROBLEM, AuthenticationStatus.fromDsmRC(205));
		assertEquals(AuthenticationStatus.WRONG_VMRF, AuthenticationStatus.fromDsmRC(500));
		assertEquals(AuthenticationStatus.SSL_CERT_ERROR, AuthenticationStatus.fromDsmRC(216));
		// 35 has no group of its own. 217, right after the certificate code 216, does not fall in
		// that group either.
		assertEquals(AuthenticationStatus.UNAUTHENTICATED, AuthenticationStatus.fromDsmRC(35));
		assertEquals(AuthenticationStatus.UNAUTHENTICATED, AuthenticationStatus.fromDsmRC(217));
	}
}
