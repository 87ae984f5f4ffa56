/*
 * Turns on Spring's @Async handling and registers a thread pool bean that background methods can
 * select by the name notificationExecutor.
 */
package com.valreto.records.async;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
@EnableAsync
public class AsyncConfig {

    @Bean(name = "notificationExecutor")
    public ThreadPoolTaskExecutor notificationExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(2);
        // Threads beyond the two core ones are added only after the task queue, left at its
        // default capacity, is full.
        executor.setMaxPoolSize(4);
        executor.setThreadNamePrefix("notify-");
        return executor;
    }
}
