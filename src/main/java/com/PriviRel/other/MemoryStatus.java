/*
 * Reports free external storage in kilobytes, or 0 when that storage is not mounted.
 */
package com.PriviRel.other;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space on external storage, in kilobytes.
 */
public class MemoryStatus {

    public static long getAvailableExternalMemorySize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Integer division truncates: 1,536,500 bytes gives 1500.
        return stat.getAvailableBytes() / 1024;
    }
}
