/*
 * Checked exception with a message, raised when a deployment fails over its version.
 */
package com.zenletor.deploy.exceptions

class VersionException extends Exception {
	VersionException(String errorMessage) {
		super(errorMessage)
	}
}
