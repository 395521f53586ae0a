package com.norvarel.framework.core.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 声明一个服务实现：QKServiceManager.get(api) 在没有手动登记时据此找到实现类。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface QkServiceDeclare {
    /**
     * 实现的服务接口
     */
    Class api();

    /**
     * 是否全局只创建一个实例
     */
    boolean singleton() default true;
}
