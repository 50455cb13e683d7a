package com.bytedance.sdk.open.aweme.openprofile.init;

import com.bytedance.sdk.open.aweme.core.api.OpenApiFactoryManager;
import com.bytedance.sdk.open.aweme.openprofile.DouYinProfileApiFactory;

/**
 * 个人页/组件 OpenApi 初始化器
 */
public class ProfileOpenApiInitializer {
    /**
     * 注册个人页 OpenApi 工厂
     */
    public static void register() {
        // Each call registers a new DouYinProfileApiFactory instance; repeated calls are handled by the
        // manager.
        OpenApiFactoryManager.getInst().registerOpenApiFactory(new DouYinProfileApiFactory());
    }
}
