/*
 * Supplies a Spring request factory that runs every request in an HTTP context where a basic-auth
 * scheme is already registered for one host, so the client can send credentials without first
 * waiting for a challenge. The host is fixed when the factory is built.
 */
package com.zenletor.deploy.Authorization

import java.net.URI

import org.apache.http.HttpHost
import org.apache.http.client.AuthCache
import org.apache.http.client.protocol.HttpClientContext
import org.apache.http.impl.auth.BasicScheme
import org.apache.http.impl.client.BasicAuthCache
import org.apache.http.protocol.BasicHttpContext
import org.apache.http.protocol.HttpContext
import org.springframework.http.HttpMethod
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory

class HttpComponentsClientHttpRequestFactoryBasicAuth extends HttpComponentsClientHttpRequestFactory {

    HttpHost host

    public HttpComponentsClientHttpRequestFactoryBasicAuth(HttpHost host) {
        this.host=host
    }

    /**
     * Ignores the method and URI, so every request, whatever its target, gets a new context built
     * the same way.
     */
    @Override
    HttpContext createHttpContext(HttpMethod httpMethod, URI uri) {
        return createHttpContext()
    }

    // Pre-populates the auth cache so basic auth is sent preemptively to the host
    HttpContext createHttpContext() {
        AuthCache authCache = new BasicAuthCache()
        BasicScheme basicAuth = new BasicScheme()
        authCache.put(host, basicAuth)
        BasicHttpContext localcontext = new BasicHttpContext()
        localcontext.setAttribute(HttpClientContext.AUTH_CACHE, authCache)
        return localcontext
    }
}
