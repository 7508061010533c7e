/*
 * Writes info-level messages under one fixed tag to the Android log, but only while
 * Configurations.IS_DEBUGGING is true.
 */
package com.zalvarel.goonj.refactor.utils;

import android.util.Log;

import com.zalvarel.goonj.refactor.config.Configurations;

public class Logger {

    private final String TAG = "goonj_refactor";

    public void printConsoleLog(String msg){
        if( Configurations.IS_DEBUGGING ) {
            Log.i( TAG , msg );
        }
    }
}
