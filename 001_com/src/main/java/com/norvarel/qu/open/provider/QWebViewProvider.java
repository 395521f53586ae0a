package com.norvarel.qu.open.provider;

import com.norvarel.qu.open.web.qruntime.IQWebProvider;

/**
 * 游戏中心登记的 WebView 服务实现
 */
public class QWebViewProvider implements IQWebProvider {
}
