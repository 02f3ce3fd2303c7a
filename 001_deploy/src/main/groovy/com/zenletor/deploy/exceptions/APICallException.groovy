/*
 * Checked exception carrying only the message given to its constructor.
 */
package com.zenletor.deploy.exceptions

class APICallException extends Exception {

    APICallException(String errorMessage) {
        super(errorMessage)
    }
}
