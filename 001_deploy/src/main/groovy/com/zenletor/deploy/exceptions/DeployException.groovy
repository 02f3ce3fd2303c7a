/*
 * Checked exception that passes its message straight to Exception.
 */
package com.zenletor.deploy.exceptions

class DeployException extends Exception{

    DeployException(String errorMessage) {
        super(errorMessage)
    }
}
