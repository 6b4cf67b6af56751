/*
 * Reports free and total space of internal and external storage in bytes, using StatFs block
 * counts multiplied by block size. RefreshMemoryLimitStatus compares the free space against limits
 * given in MB. It stores the results in public static flags, readable size strings and one
 * notification message for callers to read afterwards. formatSize turns byte counts into short
 * strings with a KB, MB or GB suffix.
 */
package com.welrovo.MoForMobile.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class MemoryStatus {
	/**
	 * This value is returned as the size whenever external storage is not mounted.
	 */
	static final int ERROR = -1;
	
	// Status in boolean
	public static Boolean MemoryLimitReached;
	public static Boolean InternalMemoryLimitReached;
	public static Boolean ExternalMemoryLimitReached;
	
	// Message for use in notifications
	public static String MemoryLimitReachedMessage;
	
	// Formatted status strings for use in a meter, etc...
	public static String InternalMemoryFormattedString;
	public static String ExternalMemoryFormattedString;
		
	public static boolean externalMemoryAvailable() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * Free space is available blocks times block size, both read as long, so large volumes do not
	 * overflow int.
	 */
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
    }

	public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }
	
	public static long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            // The -1 here feeds straight into RefreshMemoryLimitStatus. It also reaches
            // formatSize, which prints it as "-1.0bytes".
            return ERROR;
        }
    }
	
	public static long getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return ERROR;
        }
    }
	
	/**
	 * Converts each limit from MB to bytes, for example 50 becomes 52428800, and then sets each
	 * flag when free space falls below its limit. The flags are reset to false on every call, but
	 * MemoryLimitReachedMessage is not cleared. An earlier message therefore stays when neither
	 * limit is reached now.
	 */
	public static void RefreshMemoryLimitStatus(long internalMemorySizeLimitInMB, long externalMemorySizeLimitInMB) {
		// Translate parameters to sane data
		long internalMemorySizeLimitInBytes = internalMemorySizeLimitInMB * 1024 * 1024;
		long externalMemorySizeLimitInBytes = externalMemorySizeLimitInMB * 1024 * 1024;
		
		// Get memory available
		long availableInternalMemorySize = MemoryStatus.getAvailableInternalMemorySize();;
		long availableExternalMemorySize = MemoryStatus.getAvailableExternalMemorySize();;
		
		InternalMemoryFormattedString = MemoryStatus.formatSize(availableInternalMemorySize);
		ExternalMemoryFormattedString = MemoryStatus.formatSize(availableExternalMemorySize);
		
		InternalMemoryLimitReached = false;
		ExternalMemoryLimitReached = false;
		
		if (availableInternalMemorySize - internalMemorySizeLimitInBytes < 0) {
			MemoryLimitReachedMessage = "Internal memory has reached it's limits. (" + MemoryStatus.formatSize(availableInternalMemorySize) + ")";
			InternalMemoryFormattedString += " - Limit reached!";
			InternalMemoryLimitReached = true;
		}
		
		// When external storage is unmounted its size is -1, so this test is true for any limit of
		// zero or more.
		if (availableExternalMemorySize - externalMemorySizeLimitInBytes < 0) {
			// When both limits are reached, this external message overwrites the internal one set
			// just above.
			MemoryLimitReachedMessage = "External memory has reached it's limits. (" + MemoryStatus.formatSize(availableExternalMemorySize) + ")";
			ExternalMemoryFormattedString += " - Limit reached!";
			ExternalMemoryLimitReached = true;
		}
		
		// if (either internal or external storage are full)
		//   memory limit HAS been reached
		//
		MemoryLimitReached = InternalMemoryLimitReached | ExternalMemoryLimitReached;
		
		return;
	}

	/**
	 * Divides by 1024 at most three times, up to GB. The number is cut to five characters and the
	 * suffix follows with no space. For example, 1536 gives "1.5KB", and 1500000 gives 1.43051…
	 * and so "1.430MB".
	 */
	public static String formatSize(long size) {
        String val = "";
        try
        {
            Double dblVal = new Double( Long.toString(size));
            String suffix = "bytes";

            // The long tmpVal picks the unit, while dblVal carries the fractional value that is
            // shown.
            if (size >= 1024) {
                suffix = "KB";
                long tmpVal = size / 1024;
                dblVal = dblVal / 1024;
                if (tmpVal >= 1024) {
                    suffix = "MB";
                    tmpVal = tmpVal / 1024;
                    dblVal = dblVal / 1024;
                }
                if (tmpVal >= 1024) {
                    suffix = "GB";
                    tmpVal = tmpVal / 1024;
                    dblVal = dblVal / 1024;
                }
            }
            
            val = Double.toString(dblVal);

            if (val.length() > 5) {
                val = val.substring(0, 5);
            }
            val += suffix;
        }
        catch(Exception ex){}
        // When anything in the try throws, the caught exception leaves val as the empty string.
        return val;
    }

}
