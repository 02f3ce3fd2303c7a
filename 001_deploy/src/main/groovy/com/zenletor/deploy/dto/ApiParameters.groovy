/*
 * Holds a service group name, service version and status as plain mutable strings, all set through
 * one constructor, with toString printing each inside single quotes.
 */
package com.zenletor.deploy.dto

class ApiParameters {

    String serviceGroupName
    String serviceVersion
    String status

    ApiParameters(
            String serviceGroupName,
            String serviceVersion,
            String status) {
        this.serviceGroupName = serviceGroupName
        this.serviceVersion = serviceVersion
        this.status = status
    }

    @Override
    String toString() {
        return "ApiParameters{" +
                "serviceGroupName='" + serviceGroupName + '\'' +
                ", serviceVersion='" + serviceVersion + '\'' +
                ", status='" + status + '\'' +
                '}'
    }
}
