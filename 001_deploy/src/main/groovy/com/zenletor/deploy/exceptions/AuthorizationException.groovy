/*
 * Checked exception; callers must declare or catch it, message only.
 */
package com.zenletor.deploy.exceptions

class AuthorizationException extends Exception {

    AuthorizationException(String errorMessage) {
        super(errorMessage)
    }
}
