/*
 * Boots a Spring application that scans all of com.garmetor and wires the library's JVM-wide
 * settings from properties. resourceConfig and areaConfig take the singleton settings objects,
 * attach a store chosen by an example.* property, optionally wrapped in a Redis-backed cache, and
 * return that same instance as a bean. Returning the instance lets @ConfigurationProperties bind
 * garmetor.resource.* and garmetor.area.* onto the objects the library reads.
 * extendMessageConverters puts a fastjson converter carrying the library's serialize filters first
 * in line, so JSON responses pass through them. The system settings bind to a plain bean that a
 * loader lambda hands out.
 */
package com.garmetor.example;

import com.alibaba.fastjson.serializer.SerializeFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.support.config.FastJsonConfig;
import com.alibaba.fastjson.support.spring.FastJsonHttpMessageConverter;
import com.garmetor.serialization.AmountPropertyFilter;
import com.garmetor.serialization.MaskPropertyFilter;
import com.garmetor.utils.area.AreaConfig;
import com.garmetor.utils.area.operator.RPCAreaOperator;
import com.garmetor.utils.area.resolve.AreaPropertyFilter;
import com.garmetor.utils.area.store.AreaCacheStore;
import com.garmetor.utils.area.store.IAreaStore;
import com.garmetor.utils.area.store.RemoteAreaStore;
import com.garmetor.utils.resource.Config;
import com.garmetor.utils.resource.interceptor.ResourceInterceptor;
import com.garmetor.utils.resource.resolve.ResourcePropertyFilter;
import com.garmetor.utils.resource.store.IResourceStore;
import com.garmetor.utils.resource.store.PathSuffixResourceStore;
import com.garmetor.utils.resource.store.RemoteResourceStore;
import com.garmetor.utils.resource.store.ResourceCacheStore;
import com.garmetor.utils.syscontext.BaseSysConf;
import com.garmetor.utils.syscontext.SysConfLoader;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * The example host: what a user's application does to use the library, and no more.
 */
@SpringBootApplication(scanBasePackages = "com.garmetor")
public class ExampleApplication implements WebMvcConfigurer {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /** Binds the resource settings (strategy, url splicing, each strategy's own) from garmetor.resource.* */
    @Bean
    @ConfigurationProperties("garmetor.resource")
    public Config resourceConfig(@Value("${example.interceptors:}") List<Class<? extends ResourceInterceptor>> interceptors,
                                 @Value("${example.resource-store:memory}") String store,
                                 @Value("${example.resource-cache:false}") boolean cache,
                                 StringRedisTemplate redisTemplate) {
        // Returning the singleton rather than a new Config means the property binding applied to
        // this bean changes the very object the library reaches through Config.getInstance().
        Config config = Config.getInstance();
        // Each configured class is created with its no-argument constructor.
        // BeanUtils.instantiateClass throws if a class cannot be instantiated, which fails
        // startup.
        config.setInterceptors(interceptors.stream().map(BeanUtils::instantiateClass).collect(Collectors.toList()));
        // "remote" and "path-suffix" choose those stores. Any other value, including the default
        // "memory", uses MemoryResourceStore.
        IResourceStore resourceStore = "remote".equals(store) ? new RemoteResourceStore()
                : "path-suffix".equals(store) ? new PathSuffixResourceStore() : new MemoryResourceStore();
        // With example.resource-cache=true, the chosen store is wrapped in ResourceCacheStore with
        // the Redis template. The template parameter is required even when caching is off, so a
        // StringRedisTemplate bean must exist for startup.
        config.setResourceStore(cache ? new ResourceCacheStore(resourceStore, redisTemplate) : resourceStore);
        return config;
    }

    @Bean
    @ConfigurationProperties("garmetor.area")
    public AreaConfig areaConfig(@Value("${example.area-store:memory}") String store,
                                 @Value("${example.area-cache:false}") boolean cache, StringRedisTemplate redisTemplate) {
        AreaConfig config = AreaConfig.getInstance();
        // Only "rpc" installs an RPC area operator; any other value sets the operator to null.
        config.setAreaOperator("rpc".equals(store) ? new RPCAreaOperator() : null);
        // "rpc" pairs RemoteAreaStore with the RPC operator; any other value uses MemoryAreaStore.
        IAreaStore areaStore = "rpc".equals(store) ? new RemoteAreaStore() : new MemoryAreaStore();
        config.setAreaStore(cache ? new AreaCacheStore(areaStore, redisTemplate) : areaStore);
        return config;
    }

    /** The system settings, here from example.sys-conf.* */
    @Bean
    @ConfigurationProperties("example.sys-conf")
    public BaseSysConf sysConf() {
        return new BaseSysConf();
    }

    @Bean
    public SysConfLoader sysConfLoader(BaseSysConf sysConf) {
        // Every call returns the same bound bean, so a change to it is seen on the next load.
        return () -> sysConf;
    }

    @Override
    public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
        FastJsonHttpMessageConverter converter = new FastJsonHttpMessageConverter();
        FastJsonConfig fastJsonConfig = new FastJsonConfig();
        // All four filters sit in one config, so each response object passes through amount, mask,
        // resource and area handling inside this single converter.
        fastJsonConfig.setSerializeFilters(new SerializeFilter[]{new AmountPropertyFilter(), new MaskPropertyFilter(),
                new ResourcePropertyFilter(), new AreaPropertyFilter()});
        // With circular-reference detection off, fastjson writes an object that appears more than
        // once in full, instead of as a "$ref" marker.
        fastJsonConfig.setSerializerFeatures(SerializerFeature.DisableCircularReferenceDetect);
        converter.setFastJsonConfig(fastJsonConfig);
        // Index 0 puts this converter ahead of the default JSON converter, so it is picked first.
        // Appending it at the end would let the default converter write responses without these
        // filters.
        converters.add(0, converter);
    }
}
