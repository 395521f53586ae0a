package com.norvarel.qu.open.provider;

import com.norvarel.bridge.IBridgeProvider;

/**
 * 游戏中心登记的 H5 桥接服务实现
 */
public class BridgeProvider implements IBridgeProvider {
}
