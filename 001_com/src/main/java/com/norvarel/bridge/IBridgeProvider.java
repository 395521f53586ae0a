package com.norvarel.bridge;

/**
 * H5 与原生之间的桥接服务，由 QKServiceManager 按接口名登记。
 */
public interface IBridgeProvider {
}
