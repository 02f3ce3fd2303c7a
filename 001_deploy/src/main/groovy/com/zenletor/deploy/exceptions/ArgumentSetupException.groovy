/*
 * Checked exception whose only state is the supplied error message.
 */
package com.zenletor.deploy.exceptions

class ArgumentSetupException extends Exception {

    ArgumentSetupException(String errorMessage) {
        super(errorMessage)
    }
}
