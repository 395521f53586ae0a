/*
 * Holds Alipay merchant settings: partner ID, seller account, merchant private key and the Alipay
 * RSA public key. All four are public static fields without final, so any code can reassign them
 * at run time.
 */
package com.telmenia.pay.alipay;

public final class Keys {
	/**
	 * 合作商户ID。用签约支付宝账号登录ms.alipay.com后，在账户信息页面获取。
	 */
	public static String DEFAULT_PARTNER = "YOUR_PARTNER_ID";

	/**
	 * 收款支付宝账号，一般情况下收款账号就是签约账号。
	 */
	public static String DEFAULT_SELLER = "YOUR_SELLER_ID";

	/**
	 * 商户私钥。
	 * 警告：商家应该在自己的服务器签名，私钥不安全放在团队应用的客户端上
	 */
	public static String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

	/**
	 * 支付宝公钥。无需修改该值
	 */
	public static String RSA_PUBLIC =
			"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCNMKOXy+c1pmldLPuNMK4A3dYG9lWxk31bxmG1 " +
			"7/J7KSmOmOWZbLdjKQRqCVTm/tF1FFXiWqps99LdwQc8JAA3YJDiw4HIEJlsVL49psYzVVG5b0n3 " +
			"7v9Avk1b+Ln4fp7e8PUuCoVfYN7U9ocEEmQJvas4HWjl7OmcaqL4IC/YgQIDAQAB";

}
