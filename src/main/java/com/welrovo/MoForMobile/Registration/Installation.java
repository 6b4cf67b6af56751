/*
 * Gives each install a lasting id. On the first call getId writes a random UUID string into a file
 * in the app's files dir, and every call returns that file's text. Synchronizing on the class
 * keeps two first calls from both finding the file absent and writing different ids. Any
 * IOException comes out as a RuntimeException.
 */
package com.welrovo.MoForMobile.Registration;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * The id of this install: a random UUID written once to a file of the app's files dir.
 */
public class Installation {

	private static final String INSTALLATION = "INSTALLATION";

	public synchronized static String getId(Context context) {
		File installation = new File(context.getFilesDir(), INSTALLATION);
		try {
			if (!installation.exists())
				writeInstallationFile(installation);
			return readInstallationFile(installation);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static String readInstallationFile(File installation) throws IOException {
		FileInputStream in = new FileInputStream(installation);
		try {
			// The buffer is sized from the file's length. A UUID string is 36 ASCII characters, so
			// this is 36 bytes in UTF-8.
			byte[] bytes = new byte[(int) installation.length()];
			int read = 0;
			while (read < bytes.length)
				read += in.read(bytes, read, bytes.length - read);
			return new String(bytes, "UTF-8");
		} finally {
			in.close();
		}
	}

	private static void writeInstallationFile(File installation) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		try {
			out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
