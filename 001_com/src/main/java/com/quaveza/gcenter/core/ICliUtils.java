package com.quaveza.gcenter.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * 壳使用的文件工具：计算流的 md5、复制流。
 */
public class ICliUtils {

    private static final int BUFFER_SIZE = 8192;

    /**
     * 计算流中从 offset 开始 length 个字节的 md5(小写十六进制)；length 为 -1 时读到流末尾。
     * 读取失败返回空字符串。流在返回前关闭。
     */
    public static String streamMD5(InputStream in, long offset, long length) {
        if (in == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            long skipped = 0;
            while (skipped < offset) {
                // skip may move fewer bytes than asked, so it loops; 0 or less means the stream
                // ended before offset, and no hash of the wrong bytes is returned.
                long n = in.skip(offset - skipped);
                if (n <= 0) {
                    return "";
                }
                skipped += n;
            }
            byte[] buffer = new byte[BUFFER_SIZE];
            long remaining = length;
            // A negative length reads to the end; a length of 0 digests no bytes at all.
            while (length < 0 || remaining > 0) {
                // The cast cannot overflow: the value is at most BUFFER_SIZE, 8192.
                int want = length < 0 ? buffer.length : (int) Math.min(buffer.length, remaining);
                int read = in.read(buffer, 0, want);
                // If the stream ends before length bytes, the hash covers only what was read, with
                // no error.
                if (read < 0) {
                    break;
                }
                digest.update(buffer, 0, read);
                remaining -= read;
            }
            byte[] md5 = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : md5) {
                // Each byte becomes two lowercase hex digits: 16 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 把输入流全部写入输出流，输入流读完后关闭；输出流由调用方关闭。
     */
    public static void CopyIToO(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            // in is closed even when a write throws; out stays open either way.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
