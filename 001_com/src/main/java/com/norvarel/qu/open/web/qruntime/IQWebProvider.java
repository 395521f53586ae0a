package com.norvarel.qu.open.web.qruntime;

/**
 * WebView 服务，由 QKServiceManager 按接口名登记。
 */
public interface IQWebProvider {
}
