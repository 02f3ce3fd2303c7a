/*
 * Packs the stored credentials, service, version and environment into a fixed six-slot string
 * array for positional use.
 */
package com.zenletor.deploy.dto

class Arguments {

    String username
    String password
    String service
    String version
    String environment

    public String[] setUpArguments() throws Exception {

        String[] args = new String[6]

        args[0] = username
        args[1] = password
        args[2] = service

        // dev environments take the version in slot 3, all others in slot 4
        if (environment.toLowerCase().contains("dev")) {
            args[3] = version
            // The unused slot gets an empty string, never null.
            args[4] = ""
        } else {
            args[3] = ""
            args[4] = version
        }

        args[5] = environment

        return args
    }
}
