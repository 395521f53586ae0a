package com.norvarel.open.webcache;

/**
 * H5 离线缓存服务，由 QKServiceManager 按接口名登记。
 */
public interface IH5CacheProvider {
}
