/*
 * Holds service console connection settings injected from Spring properties and prepares an HTTP
 * client that sends those credentials.
 */
package com.zenletor.deploy.util

import com.zenletor.deploy.Authorization.RestTemplateFactory

import org.springframework.beans.factory.annotation.Value
import org.springframework.http.client.support.BasicAuthenticationInterceptor
import org.springframework.stereotype.Component
import org.springframework.web.client.RestTemplate

@Component
class ArgumentsServiceRestCalls {

	@Value('${serviceConsole.dev.user}')
	private String userName

	@Value('${serviceConsole.dev.pwd}')
	private String pwd

	@Value('${serviceConsole.rest.url.dev}')
	private String baseURL

	@Value('${serviceConsole.rest.service.retrieve}')
	private String retrieveExtension

	@Value('${serviceConsole.rest.service.stop}')
	private String stopExtension

	@Value('${serviceConsole.rest.service.start}')
	private String startExtension


	private Boolean setup = false
	private RestTemplate rt = new RestTemplate()

	/**
	 * Replaces the default RestTemplate with one from the factory. afterPropertiesSet runs before
	 * getObject so the factory has built its template first. The added interceptor then attaches
	 * basic-auth headers from the injected user name and password to each request.
	 */
	private void authSetup(){
		RestTemplateFactory rtf = new RestTemplateFactory()
		rtf.afterPropertiesSet()
		rt = rtf.getObject()
		rt.getInterceptors().add(new BasicAuthenticationInterceptor(userName, pwd))
	}
}
