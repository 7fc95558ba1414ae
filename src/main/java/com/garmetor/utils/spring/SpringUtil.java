/*
 * Keeps the Spring context in a static field once the container calls setApplicationContext, so
 * static code can look up beans, the application name and a lazily built load-balanced
 * RestTemplate. Every static method depends on that call having happened first; until then the
 * field is null and each lookup throws NullPointerException.
 */
package com.garmetor.utils.spring;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.cloud.client.loadbalancer.LoadBalancerClient;
import org.springframework.cloud.client.loadbalancer.LoadBalancerInterceptor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Keeps the application context for static lookups.
 */
@Component
public class SpringUtil implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    private static volatile RestTemplate loadBalancedRestTemplate;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        SpringUtil.applicationContext = context;
        // Clearing the cached template makes the next getLoadBalancedRestTemplate build it again,
        // against the LoadBalancerClient of the new context.
        SpringUtil.loadBalancedRestTemplate = null;
    }

    public static <T> T getBean(Class<T> type) {
        return applicationContext.getBean(type);
    }

    public static <T> Map<String, T> getBeansOfType(Class<T> type) {
        return applicationContext.getBeansOfType(type);
    }

    /**
     * spring.application.name
     */
    public static String getApplicationName() {
        // Environment.getProperty returns null when the property is not set.
        return applicationContext.getEnvironment().getProperty("spring.application.name");
    }

    /**
     * A RestTemplate whose "http://service-id/..." urls are resolved through Spring Cloud
     * LoadBalancer.
     */
    public static RestTemplate getLoadBalancedRestTemplate() {
        // This is double-checked locking. The outer check skips the lock once a template exists.
        // The inner check stops two threads that both saw null from building two templates.
        // Because the field is volatile, other threads see the finished template.
        if (loadBalancedRestTemplate == null) {
            synchronized (SpringUtil.class) {
                if (loadBalancedRestTemplate == null) {
                    RestTemplate restTemplate = new RestTemplate();
                    // The interceptor is added before the field is assigned, so no caller ever
                    // gets a template without load balancing. getBean throws if the context has no
                    // LoadBalancerClient bean.
                    restTemplate.getInterceptors().add(new LoadBalancerInterceptor(getBean(LoadBalancerClient.class)));
                    loadBalancedRestTemplate = restTemplate;
                }
            }
        }
        return loadBalancedRestTemplate;
    }
}
