/*
 * Registers a Caffeine-backed cache manager with two named caches, documents and receivers, which
 * share one builder spec.
 */
package com.valreto.records.cache;

import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.concurrent.TimeUnit;

import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cache.caffeine.CaffeineCacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableCaching
public class CacheConfig {

    @Bean
    public CacheManager cacheManager() {

        // The names are passed to the constructor, so the manager is static and does not create
        // caches under any other name.
        CaffeineCacheManager cacheManager =
                new CaffeineCacheManager("documents", "receivers");

        // Each cache holds up to 20000 entries and evicts beyond that. An entry expires ten
        // minutes after it is written, however often it is read, and recordStats keeps hit and
        // miss counts.
        cacheManager.setCaffeine(
                Caffeine.newBuilder()
                        .initialCapacity(200)
                        .maximumSize(20000)
                        .expireAfterWrite(10, TimeUnit.MINUTES)
                        .recordStats()
        );

        return cacheManager;
    }
}
