package com.quaveza.gcenter.hotfix.provider;

import com.norvarel.open.webcache.IH5CacheProvider;

/**
 * 游戏中心登记的 H5 缓存服务实现
 */
public class WebCacheProvider implements IH5CacheProvider {
}
