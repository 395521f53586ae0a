package com.norvarel.framework.core.security;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5工具
 */
public class MD5Utils {

    /**
     * @return 文件内容的md5（小写十六进制），读取失败返回空字符串
     */
    public static String getFileMd5(String path) {
        // Never returns null. A null path or any read error gives "".
        if (path == null) {
            return "";
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            // Reads in 8 KiB chunks, so a large file is never held in memory at once.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps leading zeros, so byte 0x0a becomes "0a" and the result is always 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
