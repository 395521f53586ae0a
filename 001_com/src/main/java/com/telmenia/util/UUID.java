/*
 * Supplies device identifiers and keeps each one in a static field after it is first found.
 * getUUID returns a per-install id: the first time it reads the INSTALLATION file under
 * Util.getSavePath, or if that file is missing takes GCSdkTools.getTUid, falling back to a random
 * "install-" value, and writes it there. getIDFA joins md5 forms of IMEI and Android id below API
 * 29; from API 29 it returns the OAID that initMiitSdk stores. readCPUSerial scans the output of
 * /proc/cpuinfo.
 */
package com.telmenia.util;

import android.content.Context;
import android.os.Build;

import com.norvarel.open.manager.JFIdentifierManager;
import com.quaveza.gcenter.base.utils.GCSdkTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.RandomAccessFile;

public class UUID {
	private final static String INSTALLATION = "INSTALLATION";

	/**
	 * Once set, later getUUID calls in this process return it without touching the file.
	 */
	private static String sID = null;
	private static String gImei = null;
	private static String gOaid = null;

	public static String getUUID(Context context) {
		if (sID == null) {
			String savePath = Util.getSavePath(context);

			File installation = new File(savePath, INSTALLATION);

			try {
				if (!installation.exists()) {
					String udid = getUDID(context);

					if (udid == null || udid.isEmpty()) {
						udid = getRandomUUID();
						sID = udid;
					}
					else {
						sID = udid;
					}

					// The chosen value is written, so the next launch takes the read branch and a
					// random fallback stays the same across launches.
					writeInstallationFile(installation, udid);
				} else {
					sID = readInstallationFile(installation);
				}

			} catch (Exception e) {
				// I/O failures reach the caller as an unchecked exception, not as a null id.
				throw new RuntimeException(e);
			}
		}
		return sID;
	}

	public static String getUDID(Context context) {
		return GCSdkTools.getTUid();
	}

	public static String getIDFA(Context context) {
		if (Build.VERSION.SDK_INT < 29) {
			if (gImei == null) {
				String imei = Util.getIMEI(context);
				String android_id = Util.getAndroidId(context);

				// A missing part becomes the literal "null", so the result always has two fields,
				// e.g. no IMEI and Android id "abc" gives "null|" plus Util.md5 of "abc".
				if (imei == null || imei.isEmpty())
					imei = "null";
				else
					imei = Util.md5(imei);

				if (android_id == null || android_id.isEmpty())
					android_id = "null";
				else
					android_id = Util.md5(android_id);

				gImei = imei + "|" + android_id;
			}

			return gImei;
		} else {
			// Stays null until initMiitSdk has run.
			return gOaid;
		}
	}

	public static void initMiitSdk(Context context) {
		gOaid = JFIdentifierManager.getInstance().getOaid();
	}

	private static String readInstallationFile(File installation)
			throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");

		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();

		return new String(bytes);
	}

	private static void writeInstallationFile(File installation, String udid)
			throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		out.write(udid.getBytes());
		out.close();
	}

	private static String getRandomUUID() {
		return "install-" + java.util.UUID.randomUUID().toString();
	}

	private static final String CPU_CMD = "cat /proc/cpuinfo";
	private static final String KEY_WORD = "Serial";

	//读取cpu处理器的序列号
	public static String readCPUSerial() {
		String serialNumber = "";

		int lineCount = 1;
		String strLine = "";

		try {
			Process process = Runtime.getRuntime().exec(CPU_CMD);
			InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
			LineNumberReader lineNumberReader = new LineNumberReader(inputStreamReader);

			// Reads at most 999 lines, stopping earlier at end of output or at the first line
			// containing Serial.
			while (lineCount < 1000) {
				strLine = lineNumberReader.readLine();
				if (strLine != null) {
					if (strLine.contains(KEY_WORD)) {
						// Takes the text after the first colon; with no colon indexOf gives -1, so
						// index 0 keeps the whole line, trimmed.
						int index = strLine.indexOf(":") + 1;
						serialNumber = strLine.substring(index, strLine.length()).trim();
						break;
					}
				} else {
					break;
				}

				lineCount++;
			}
			lineNumberReader.close();
			process.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Empty when no Serial line is found or the command throws IOException.
		return serialNumber;
	}
}
