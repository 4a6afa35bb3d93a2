/*
 * Boots the Spring application with asynchronous execution and scheduled tasks turned on. It also
 * registers one MyBatis-Plus interceptor whose pagination inner interceptor serves the page
 * queries behind PageVO.
 */
package com.solmeren.gcpaas;

import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableAsync
@EnableScheduling
@SpringBootApplication
public class GcpaasApplication {

    public static void main(String[] args) {
        SpringApplication.run(GcpaasApplication.class, args);
    }

    /**
     * 分页插件
     */
    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // The pagination inner interceptor adds the limit to page queries and runs the count
        // query, which supplies the total and pages that PageVO copies.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor());
        return interceptor;
    }
}
