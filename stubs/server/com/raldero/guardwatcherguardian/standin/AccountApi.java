package com.raldero.guardwatcherguardian.standin;

/** The server stand-in's member, sign-in and version requests. */
class AccountApi {

	AccountApi(StandInServer server) {
	}
}
