package com.norvarel.framework.keepalive.jfkeepalive;

public class KeepAliveStub {
}
