/*
 * Static helpers shared across the SDK. They cover device identifiers and carrier detection
 * (cached in static fields), network and IP queries, MD5/SHA-1 hashing and Triple DES encoding,
 * lazily parsed XML resource configs, SharedPreferences storage, save-path selection, order-number
 * parsing, a JSON HTTP POST and clipboard access. The identifier getters cache on first call, and
 * initDeviceData fills the Android ID, IMEI and operator caches up front. A value read without the
 * needed permission is cached as empty or unknown. Each of the three XML maps is parsed once on
 * first lookup and then served from memory, and httpPost builds a fresh client through
 * getNewHttpClient and the nested socket factory for every request.
 */
package com.telmenia.util;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.telmenia.config.OperatorConfig;
import com.telmenia.demo.R;
import com.telmenia.pay.PayAgent;
import com.telmenia.pay.sms.SmspayAgent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Util {
    /**
     * Tag name to element text from R.xml.config; stays null until getConfigWithKeyparseXml first
     * runs, and after that it is never rebuilt, even if parsing stopped partway.
     */
    private static Map<String, Object> configMap;

    /**
     * Same scheme as configMap but filled from R.xml.sdk_config by getSDKConfigForKey.
     */
    private static Map<String, Object> sdkConfigMap;

    /**
     * Keyed by the first attribute of each info element; every value is a Map<String, String> with
     * "title" and "content" keys, stored as Object and cast back in getPermissionInfo.
     */
    private static Map<String, Object> permissionConfigMap;

    /**
     * Identifier caches share one rule: null means not yet read, and "" means the read was skipped
     * for lack of permission. Because of that, an empty result is never retried, while a null
     * returned by the platform is re-queried on the next call.
     */
    private static String gImei;

    private static String gAndroidId;

    private static String gImsi;

    private static String gMac;

    /**
     * -1 marks "not yet computed"; getOperator replaces it on first call, so any other value is
     * returned as is.
     */
    private static int gOperator = -1;

    /**
     * Used as the CBC initialization vector in encode; Triple DES has an 8-byte block, so this
     * string must stay exactly 8 ASCII bytes or cipher.init rejects it.
     */
    private static final String iv = "01234567";

    /**
     * Charset for the plaintext bytes in encode only; the key bytes use the platform default.
     */
    private static final String encoding = "utf-8";

    /**
     * Directory name shared by getSavePath and readFromSD, so files written under one path can be
     * found by the other when both resolve to external storage.
     */
    private static final String gSaveDataDir = ".phase10_secure";

    /**
     * Held in memory only: 0 until setChannelID is called and lost when the process ends.
     */
    private static int CHANNEL;

    /**
     * Warms three of the caches; IMSI and MAC are not included and are read lazily on their first
     * getter call.
     */
    public static void initDeviceData(Context context) {
        getAndroidId(context);
        getIMEI(context);
        getOperator(context);
    }

    public static byte[] bmpToByteArray(final Bitmap bmp,
            final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // JPEG at quality 80, so the result is lossy and any alpha channel is dropped.
        bmp.compress(CompressFormat.JPEG, 80, output);
        // Recycling after compress is fine because the bytes are already in the stream, but the
        // caller must not touch bmp afterwards when needRecycle is true.
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getOperator(Context context) {
        // Cached result, including OPERATOR_UNKNOWN, so later permission grants do not change the
        // answer within the process.
        if (gOperator != -1)
            return gOperator;


        // Stored before the permission check so that every early return below also leaves a cached
        // value.
        gOperator = OperatorConfig.OPERATOR_UNKNOWN;
        boolean isGranted = PermissionUtils.getPhonePermissionIsGranted(context);
        Log.i("Util", "isGranted=" + isGranted);
        // On API 23 and later both PermissionUtils and the platform must report the phone
        // permission missing before giving up; below 23 the check is skipped entirely.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isGranted) {
            if(ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return gOperator;
            }
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator is matched by exact string equality against fixed code lists; a string in
        // none of the lists keeps OPERATOR_UNKNOWN and falls through to the IMSI check.
        String operatorString = telephonyManager.getSimOperator();
        if (operatorString != null && operatorString.length() > 0) {
            if (operatorString.equals("46000") || operatorString.equals("46002")
                    || operatorString.equals("46007") || operatorString.equals("898600")) {
                gOperator = OperatorConfig.OPERATOR_YIDONG;
            } else if (operatorString.equals("46001") || operatorString.equals("46006")) {
                gOperator = OperatorConfig.OPERATOR_LIANTONG;
            } else if (operatorString.equals("46003") || operatorString.equals("46005")) {
                gOperator = OperatorConfig.OPERATOR_DIANXIN;
            }
        }

        // Fallback: the IMSI is matched by prefix rather than equality, since it carries extra
        // digits after the operator code. Any exception from the read is swallowed and leaves
        // UNKNOWN.
        if (gOperator == OperatorConfig.OPERATOR_UNKNOWN){
            try{
                String imsi =  telephonyManager.getSubscriberId();
                if (imsi != null)
                {
                    if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
                        gOperator = OperatorConfig.OPERATOR_YIDONG;
                    } else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
                        gOperator = OperatorConfig.OPERATOR_LIANTONG;
                    } else if (imsi.startsWith("46003") || imsi.startsWith("46005")) {
                        gOperator = OperatorConfig.OPERATOR_DIANXIN;
                    }
                }
            }
            catch (Exception e){}
        }


        return gOperator;
    }

    /**
     * Returns false without the network-state permission; otherwise true as soon as any network
     * reports CONNECTED, so mobile and Wi-Fi count alike.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo[] info = cm.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only for SIM_STATE_READY; absent, locked or unknown SIM states and any exception give
     * false.
     */
    public static boolean canUseSim(Context context) {
        boolean result = false;
        try {
            TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            result = TelephonyManager.SIM_STATE_READY == mgr.getSimState();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    public static String getIMEI(Context context) {
        if (gImei != null)
            return gImei;

        // Set to "" before the permission check so that a call without permission caches the empty
        // string.
        gImei = "";
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return gImei;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // When there is no device ID, ANDROID_ID is used instead, so callers cannot tell from the
        // value which source it came from.
        if (tm.getDeviceId() != null) {
            gImei = tm.getDeviceId();
        } else {
            gImei = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        }

        return gImei;
    }

    public static String getAndroidId(Context context) {
        if (gAndroidId != null)
            return gAndroidId;

        // Gated on READ_PHONE_STATE like the other identifiers; without it "" is cached and
        // returned from then on.
        gAndroidId = "";
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return gAndroidId;
        }
        gAndroidId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        return gAndroidId;
    }

    public static String getIMSI(Context context) {
        if (gImsi != null)
            return gImsi;

        gImsi = "";
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return gImsi;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSubscriberId may return null (for example with no SIM), which is cached as null and
        // therefore re-queried on the next call.
        gImsi = tm.getSubscriberId();
        return gImsi;

    }

    public static String getMAC(Context context) {
        if (gMac != null)
            return gMac;

        gMac = "";
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            return gMac;
        }
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        gMac = wifi.getConnectionInfo().getMacAddress();
        // Colons are stripped, for example "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; a null
        // address is returned as null and retried next time.
        if (gMac != null && gMac.length() > 0) {
            gMac = gMac.replace(":", "");
        }

        return gMac;
    }

    /**
     * Returns the IPv4 address as twelve digits with no separators, each octet zero-padded to
     * three, or "" if nothing is found. Wi-Fi is tried first; otherwise the first non-loopback
     * interface address is used.
     */
    public static String getIP(Context context) {
        /* 获取手机连接的wifi网络信息 */
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            // 检查wifi是否开启
            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiinfo.getIpAddress();
            /* 格式化IP Adress */
            StringBuffer sb = new StringBuffer();

            for(int i=0; i<4; i++){
                int value = (ipAddress >> i*8) & 0xff;
                if(value < 100) // pad to three digits with a leading 0
                    sb.append(0);

                if(value < 10) // pad to three digits with a second leading 0
                    sb.append(0);

                sb.append(value);
            }
            return sb.toString();
        }
        // 负责处理系统底层的网络事宜
        try {
            // Non-Wi-Fi path: interfaces and their addresses are walked in enumeration order, and
            // the first non-loopback address wins. SocketException falls through to "".
            Enumeration<NetworkInterface> enNetI = NetworkInterface
                    .getNetworkInterfaces();
            while (enNetI.hasMoreElements()) {
                NetworkInterface netI = enNetI.nextElement();
                // 通过枚举的遍历取出每个接口
                Enumeration<InetAddress> enumInetAddress = netI
                        .getInetAddresses();
                while (enumInetAddress.hasMoreElements()) {
                    InetAddress inetAddress = enumInetAddress.nextElement();
                    // 如果ip不是回环地址
                    if (!inetAddress.isLoopbackAddress()) {
                        // 格式化IP Adress
                        String[] sarr = inetAddress.getHostAddress().split("\\.");
                        StringBuffer sb = new StringBuffer();
                        for (String str : sarr) {
                            int len = str.length();
                            // 使用循环使每一段数字长度为3，不足的在前面补零
                            for (int i = len; i < 3; i++) {
                                sb.append(0);
                            }
                            sb.append(str);
                        }
                        return sb.toString();
                    }
                }
            }
        } catch (SocketException e) {
        }

        return "";
    }

    public static String getIPAds(Context context) {
        // 获取手机连接的wifi网络信息
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            // 检查wifi是否开启
            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiinfo.getIpAddress();
            return intToIp(ipAddress);
        } else {
            // With Wi-Fi off the enumerated address is computed but not used; the fixed string is
            // returned.
            getLocalIpAddress();
            return "192.168.1.1";
        }
    }

    /**
     * Byte 0 (lowest) is the first octet, matching the byte order of WifiInfo.getIpAddress.
     */
    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

    /**
     * Returns the textual form of the first non-loopback address in enumeration order; this may be
     * IPv4 or IPv6. Returns null if there is none or the enumeration fails.
     */
    public static String getLocalIpAddress() {
        try {
            // 通过枚举取出所有网络接口
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                // 通过枚举取出所有ip
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // 如果ip不是回环地址
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

    /**
     * Lowercase 32-character hex MD5 of the UTF-8 bytes; a null string throws
     * NullPointerException.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(
                    string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch(UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Pads bytes below 0x10 with a leading zero so that each byte contributes exactly two
            // characters, for example 0x0a gives "0a" rather than "a".
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Lowercase 40-character hex SHA-1 of the string in the platform default charset. Null or
     * empty input, or any failure, returns null.
     */
    public static String sha1(String input) {
        char[] hexChars;
        if ((input == null) || (input.length() == 0))
            return null;
        char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        try {
            MessageDigest digest = MessageDigest
                    .getInstance("SHA1");
            digest.update(input.getBytes());
            byte[] hash = digest.digest();
            int length = hash.length;
            hexChars = new char[length * 2];
            int pos = 0;
            for (int index = 0; index < length; ++index) {
                // The byte is sign-extended into an int, so the high nibble must be masked after
                // the shift. For byte 0xFF the value is -1, -1 >>> 4 & 0xF is 15 and -1 & 0xF is
                // 15, so the output is "ff". Shift binds tighter than &.
                int value = hash[index];
                int next = pos + 1;
                // pos advances by two per byte: the high nibble goes to hexChars[pos] and the low
                // nibble to hexChars[pos + 1].
                hexChars[pos] = hexDigits[(0xF & value >>> 4)];
                pos = next + 1;
                hexChars[next] = hexDigits[(value & 0xF)];
            }
            return new String(hexChars);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 3des加密
     */
    public static String encode(String text, String key)
            throws Exception {
        // The key's default-charset bytes must be at least 24 long; DESedeKeySpec uses the first
        // 24 and throws InvalidKeyException for shorter keys, and the exception propagates to the
        // caller.
        DESedeKeySpec keyspec = new DESedeKeySpec(key.getBytes());
        SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
        SecretKey desKey = keyfactory.generateSecret(keyspec);
        Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
        IvParameterSpec desIV = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, desKey, desIV);
        // PKCS5 padding rounds up to the 8-byte block, and a full extra block is added on exact
        // multiples. For example, 10 bytes of text become 16 cipher bytes, and 8 bytes become 16.
        byte[] result = cipher.doFinal(text.getBytes(encoding));
        // Flag 0 is Base64.DEFAULT, which wraps lines at 76 characters and ends with a newline, so
        // the result can contain line breaks.
        return new String(Base64.encode(result,0));
    }

    /**
     * Lazily parses R.xml.config into configMap on first call and returns the text for key, or
     * null when the key is absent.
     */
    public static String getConfigWithKeyparseXml(Context context, String key) {
        if (configMap == null) {
            XmlResourceParser xmlParser = context.getResources().getXml(R.xml.config);
            try {
                if (xmlParser == null)
                    return null;

                configMap = new HashMap<String, Object>();
                int event = xmlParser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            // Every start tag other than root becomes an entry, so a repeated tag
                            // name keeps only its last value.
                            if (!xmlParser.getName().equals("root")) {
                                String name = xmlParser.getName();
                                // nextText leaves the parser on the matching END_TAG and throws
                                // XmlPullParserException if the element has child elements. In
                                // that case the map keeps the entries read so far and is never
                                // re-parsed.
                                String value = xmlParser.nextText();
                                configMap.put(name, value);
                            }
                            break;
                        default:
                            break;
                    }
                    event = xmlParser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (configMap != null && configMap.get(key) != null) {
            return configMap.get(key).toString();
        }

        return null;
    }

    /**
     * Resolves a config value, with two keys overridden in code; an empty or null result from the
     * XML gives defValue.
     */
    public static String getConfigStringForKey(Context context, String key,
                                               String defValue) {
        if (key == null || key.equals("")) {
            return defValue;
        }
        // When the payment agent reports SMS pay disabled, "false" is returned regardless of the
        // XML; when enabled, the lookup continues to the XML below.
        if (key.equals("enableSMSPay")) {
            boolean enabled = PayAgent.enableSMSPay();
            if (!enabled) {
                return "false";
            }
        } else if (key.equals("defaultPayType")) {
            // This key never reads the XML; the value always comes from SmspayAgent.
            int mDefaultPayType = SmspayAgent.getDefaultPayType();
            Log.i("UMENGCONFIG", "DefaultPayType: " + mDefaultPayType);
            return String.valueOf(mDefaultPayType);
        }

        String value = getConfigWithKeyparseXml(context, key);
        if (value == null || value.equals("")) {
            return defValue;
        }
        return value;
    }

    /**
     * Same lazy parse as getConfigWithKeyparseXml but over R.xml.sdk_config; returns "" rather
     * than null for a missing key, and null only if the resource parser is null.
     */
    public static String getSDKConfigForKey(Context context,String key){
        if (sdkConfigMap == null) {
            XmlResourceParser xmlParser = context.getResources().getXml(R.xml.sdk_config);
            try {
                if (xmlParser == null)
                    return null;

                sdkConfigMap = new HashMap<String, Object>();
                int event = xmlParser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            if (!xmlParser.getName().equals("root")) {
                                String name = xmlParser.getName();
                                String value = xmlParser.nextText();
                                sdkConfigMap.put(name, value);
                            }
                            break;
                        default:
                            break;
                    }
                    event = xmlParser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (sdkConfigMap != null && sdkConfigMap.get(key) != null) {
            return sdkConfigMap.get(key).toString();
        }

        return "";
    }

    /**
     * Parses R.xml.permission_config once and returns the title/content map for key, or null when
     * there is no entry.
     */
    public static Map<String, String> getPermissionInfo(Context context, String key) {
        if (permissionConfigMap == null) {
            XmlResourceParser xmlParser = context.getResources().getXml(R.xml.permission_config);
            try {
                if (xmlParser == null)
                    return null;

                permissionConfigMap = new HashMap<String, Object>();
                int event = xmlParser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            if(xmlParser.getName().equals("info")) {
                                // Attributes are read by position, so each info element must list
                                // its name, title and content attributes in that order.
                                String name = xmlParser.getAttributeValue(0);
                                String title = xmlParser.getAttributeValue(1);
                                String content = xmlParser.getAttributeValue(2);
                                Map<String, String> infoMap = new HashMap<>();
                                infoMap.put("title", title);
                                infoMap.put("content", content);
                                permissionConfigMap.put(name, infoMap);
                            }
                            break;
                        default:
                            break;
                    }
                    event = xmlParser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Map<String, String> resultMap = null;
        if (permissionConfigMap != null && permissionConfigMap.get(key) != null) {
            // The cast is unchecked but holds, because only maps of strings are put into
            // permissionConfigMap.
            resultMap = (Map<String, String>) permissionConfigMap.get(key);
        }

        return resultMap;
    }

    /**
     * Reads from the private "PackageInfo" preferences file, which setPackageInfoStringForKey
     * writes to.
     */
    public static String getPackageInfoStringForKey(Context context,
                                                    String key, String defaultValue) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                "PackageInfo", Activity.MODE_PRIVATE);
        return mSharedPreferences.getString(key, defaultValue);

    }

    public static boolean setPackageInfoStringForKey(Context context,
                                                     String key, String value) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(
                "PackageInfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread; its boolean result is not used, and
        // true is returned in all cases.
        editor.commit();
        return true;
    }

    /**
     * Returns true only when the package manager knows packageName; null or empty input gives
     * false without a lookup.
     */
    public static boolean isAppExsit(Context context, String packageName) {
        if (context == null || packageName == null || packageName.equals(""))
            return false;

        try {
            context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    public static String getResolution(Context context) {
        if (context == null)
            return null;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Requires an Activity; any other Context throws ClassCastException at the cast above. The
        // result reads like "1080*1920", width first.
        return dm.widthPixels+"*"+dm.heightPixels;
    }

    /**
     * Chooses a directory for saved data, creates it if needed, and returns it with a trailing
     * separator.
     */
    public static String getSavePath(Context ctx ) {
        String savePath;
        String state = Environment.getExternalStorageState();

        // UUID_PREFIX from sdk_config adds one more level: prefix "abc" yields
        // ".../.phase10_secure/abc/", and an empty prefix yields ".../.phase10_secure/".
        String savePrefix = getSDKConfigForKey(ctx,"UUID_PREFIX");
        if(savePrefix != null && savePrefix.length() > 0){
            savePrefix = savePrefix + File.separator;
        } else {
            savePrefix = "";
        }

        boolean isGranted = PermissionUtils.getStoragePermissionIsGranted(ctx);
        // From API 29, or without storage permission, the app-specific external files directory is
        // used, which needs no permission.
        if(Build.VERSION.SDK_INT >= 29 || !isGranted) { // 安卓10及以上系统，或未获得权限
            savePath = ctx.getExternalFilesDir("") + File.separator +
                    gSaveDataDir + File.separator + savePrefix;
        } else {
            // With permission and external storage mounted (read-only included), the shared
            // external storage root is used; otherwise the app's internal files directory.
            if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                //外部存储可用
                savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                        gSaveDataDir + File.separator + savePrefix;
            } else {
                //外部存储不可用
                savePath = ctx.getFilesDir() + File.separator +
                        gSaveDataDir + File.separator + savePrefix;
            }
        }
        Log.i("Util", "version=" + Build.VERSION.SDK_INT + ", isGranted=" + isGranted + ", savePath=" + savePath);
        if (savePath != null && !savePath.isEmpty()) {
            File file = new File(savePath);
            if (!file.exists()) {
                if(!file.mkdirs()) {
                    // If the directory cannot be created, the path falls back to the internal
                    // files root itself, without the data directory or prefix.
                    savePath = ctx.getFilesDir() + File.separator;
                }
            }
        }
        return savePath;
    }

    private static String readTxtFile(InputStream is) {
        if (is == null)
            return null;

        InputStreamReader inputReader = new InputStreamReader(is);
        BufferedReader bufferReader = new BufferedReader(inputReader);

        String line = "";
        StringBuffer result = new StringBuffer("");

        try {
            // A newline is appended after every line, the last included, so "a\nb" comes back as
            // "a\nb\n". An IOException returns what was read so far.
            while ((line = bufferReader.readLine()) != null) {
                result.append(line);
                result.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    public static void setChannelID(int ch) {
        CHANNEL = ch;
    }

    /**
     * The context only guards against null (which gives 0); the value is whatever setChannelID
     * last stored.
     */
    public static int getChannelID(Context context) {
        if (context == null)
            return 0;
        return CHANNEL;
    }

    public static String getAppName(Context ctx) {
        return ctx.getString(R.string.app_name);
    }

    public static String getUUID(Context context) {
        return UUID.getUUID(context);
    }

    public static char getRandomString() {

        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        // Returns one character drawn uniformly from the 62 letters and digits, using a new Random
        // on each call.
        return str.charAt(new Random().nextInt(str.length()));
    }

    /**
     * Turns an order number into "appid|channelid|subspid". Exactly 16 characters uses fixed
     * positions; otherwise an underscore-separated form is required, and anything else returns
     * null.
     */
    public static String formatOrderNum(String ordernum) {
        if (ordernum == null || ordernum.equals(""))
            return null;

        String spid = null;

        if (ordernum.length() == 16)
            spid = parse16OrderNum(ordernum);
        else {
            if (ordernum.contains("_"))
                spid = parseNormalOrderNum(ordernum);
        }

        return spid;
    }

    private static String parse16OrderNum(String ordernum) {
        if (ordernum == null || ordernum.equals(""))
            return null;

        String spid = null;
        try {
            // Index ranges are end-exclusive. For "ABCDEFGHIJKLMNOP", subspid is "BC", appid is
            // "GHIJKLM" and channelid is "O", giving "GHIJKLM|O|BC".
            String subspid = ordernum.substring(1, 3);
            String appid = ordernum.substring(6, 13);
            String channelid = ordernum.substring(14, 15);

            spid = appid + "|" + channelid + "|" + subspid;
        } catch (IndexOutOfBoundsException e) {
            spid = null;
            e.printStackTrace();
        }

        return spid;
    }

    private static String parseNormalOrderNum(String ordernum) {
        if (ordernum == null || ordernum.equals(""))
            return null;

        String spid = null;
        try {
            // Field 0 is ignored. "X_S_A_C" gives "A|C|S"; fewer than four fields throws
            // ArrayIndexOutOfBoundsException, which is caught and returns null.
            String[] strsp = ordernum.split("_");
            String subspid = strsp[1];
            String appid = strsp[2];
            String channelid = strsp[3];

            spid = appid + "|" + channelid + "|" + subspid;
        } catch (Exception e) {
            e.printStackTrace();
            spid = null;
        }

        return spid;
    }

    /**
     * POSTs paramJson as a JSON body and returns the raw response bytes. A null or empty url, any
     * status other than 200 (other 2xx codes included) and any exception all return null.
     */
    public static byte[] httpPost(String url, String paramJson) {
        if (url == null || url.length() == 0)
            return null;

        // A new client and connection manager are built for each call, so no connections are
        // reused across requests.
        HttpClient mClient = getNewHttpClient();

        HttpPost mHttpPost = new HttpPost(url);
        byte[] byteResult = null;
        try {
            StringEntity se = new StringEntity(paramJson);
            mHttpPost.setEntity(se);
            mHttpPost.setHeader("Accept", "application/json");
            mHttpPost.setHeader("Content-type", "application/json");

            HttpResponse response = mClient.execute(mHttpPost);
            int code = response.getStatusLine().getStatusCode();
            if (code != 200) {
                return null;
            }

            byteResult = EntityUtils.toByteArray(response.getEntity());

        } catch (Exception e) {
            e.printStackTrace();
            byteResult = null;
        }
        return byteResult;
    }

    private static HttpClient getNewHttpClient() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());
            // An empty key store loaded from nothing; it only satisfies the SSLSocketFactory
            // constructor, because the sockets themselves come from the subclass's SSLContext.
            trustStore.load(null, null);

            SSLSocketFactory sf = new SSLSocketFactoryEx(trustStore);

            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            // http maps to port 80 with plain sockets and https to port 443 with the custom
            // factory.
            registry.register(new Scheme("https", sf, 443));
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(
                    params, registry);
            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // On any setup failure a default client is returned, so httpPost always gets a usable
            // client.
            return new DefaultHttpClient();
        }
    }

    /**
     * Routes both socket-creation paths through an SSLContext set up with the platform default key
     * and trust managers.
     */
    private static class SSLSocketFactoryEx extends SSLSocketFactory {

        /**
         * Field initializers run after super(truststore), so the context exists before init is
         * called in the constructor.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public SSLSocketFactoryEx(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // use the platform's default trust managers
            sslContext.init(null, null, null);
        }

        /**
         * Layers TLS over an already connected socket, for example one opened through a proxy.
         */
        @Override
        public Socket createSocket(Socket socket, String host,
                                   int port, boolean autoClose)
                throws IOException, UnknownHostException {
            return sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }

    /**
     * Returns the configured serviceCall value, or the built-in number when the config gives
     * nothing.
     */
    public static String getServiceCall(Context context) {
        String srvc = getConfigStringForKey(context, "serviceCall", "");
        if (srvc == null || srvc.isEmpty()) {
            srvc = "400-000-0000";
        }

        return srvc;
    }

    public static String getVersion(Context ctx) {
        try {
            if (ctx == null
                    || ctx.getPackageManager() == null
                    || ctx.getPackageName() == null
                    || ctx.getPackageName().equals(""))
                return "";

            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // Returns the manifest versionName, or "" when the context, package manager or package
            // name is missing or the lookup fails.
            return pi != null && pi.versionName != null ? pi.versionName : "";
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getAppIcon(Context ctx) {
        return 0;
    }

    /**
     * Reads the whole named file from the data directory on external storage and decodes it with
     * the platform default charset. Returns "" if storage is not mounted, the file does not exist,
     * or reading fails.
     */
    public static String readFromSD(String fileName) {
        String SDState = Environment.getExternalStorageState();
        String Result = "";
        if (Environment.MEDIA_MOUNTED.equals(SDState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(SDState)) {
            //可以读取sd卡资源
            FileInputStream inputStream = null;
            // The file is copied in chunks of up to 512 bytes into a growing buffer, so file size
            // is limited only by memory.
            byte[] buffer = new byte[512]; //缓冲区
            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + gSaveDataDir + File.separator;
            try {
                // The directory is created if missing, even though only reading follows; mkdir
                // creates a single level and its result is ignored.
                File pathFile = new File(filePath);
                if (!pathFile.exists()) {
                    pathFile.mkdir();
                }

                filePath = filePath + fileName;
                File file = new File(filePath);
                if (file.exists()) {
                    inputStream = new FileInputStream(file);
                    ByteArrayOutputStream output = new ByteArrayOutputStream(); //动态字节输出流
                    while (true) {
                        int numBytesRead = inputStream.read(buffer);
                        if (numBytesRead == -1) {
                            break;
                        }
                        output.write(buffer, 0, numBytesRead);
                    }
                    output.flush();
                    byte[] bytes = output.toByteArray();
                    inputStream.close();
                    output.close();
                    Result = new String(bytes);
                    return Result;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return Result;
    }

    public static boolean copyString(Activity activity, String str) {
        final String fStr = str;
        final Context fContext = activity;
        // The clipboard is set on the UI thread, and true is returned at once, before the runnable
        // has run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager)fContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData cd = ClipData.newPlainText("copy",fStr);
                cm.setPrimaryClip(cd);
            }
        });
        return true;
    }

    public static String getPasteString(Context context) {
        String paste = "";
        ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        if(cm.hasPrimaryClip()){
            ClipData clipData = cm.getPrimaryClip();
            int count = clipData.getItemCount();
            for(int i=0; i < count; i++){
                ClipData.Item item = clipData.getItemAt(i);
                // Every clip item is coerced to text and concatenated with no separator; "" when
                // there is no primary clip.
                CharSequence str= item.coerceToText(context);
                paste =paste+str;
            }
        }
        return paste;
    }
}
