/*
 * Produces the single RestTemplate bean for the application. Spring calls afterPropertiesSet once,
 * which builds the template on the basic-auth request factory, and getObject then hands out that
 * same instance.
 */
package com.zenletor.deploy.Authorization

import org.apache.http.HttpHost
import org.springframework.beans.factory.FactoryBean
import org.springframework.beans.factory.InitializingBean
import org.springframework.stereotype.Component
import org.springframework.web.client.RestTemplate

@Component
class RestTemplateFactory implements FactoryBean<RestTemplate>, InitializingBean {

    private RestTemplate restTemplate

    @Override
    RestTemplate getObject() {
        return restTemplate
    }

    @Override
    Class<RestTemplate> getObjectType() {
        return RestTemplate.class
    }

    @Override
    boolean isSingleton() {
        return true
    }

    @Override
    void afterPropertiesSet() {

        // Host, port and scheme are fixed here, and the cached scheme applies only to requests
        // sent to this host.
        HttpHost host = new HttpHost("localhost", 8082,"http")
        restTemplate = new RestTemplate(
                new HttpComponentsClientHttpRequestFactoryBasicAuth(host))
    }
}
