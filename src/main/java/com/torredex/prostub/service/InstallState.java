/*
 * The three outcomes of the installed-package scan, each with a fixed int code.
 */
package com.torredex.prostub.service;

public enum InstallState {
	
	IS_INSTALLED_AND_LATEST(0),
	IS_INSTALLED_AND_NEEDS_UPDATE(1),
	IS_NOT_INSTALLED(2);
	
	private final int value;
	
	private InstallState(final int value) {
	
		this.value = value;
	}
	
}
