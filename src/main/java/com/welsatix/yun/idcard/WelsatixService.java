/*
 * A single static entry point that starts the reader manager with the application context.
 */
package com.welsatix.yun.idcard;

import android.content.Context;

import com.renletro.reader.ReaderManagerService;

/**
 * 云读卡 SDK 的入口：身份证数据由解码服务器解出，init 以应用上下文启动解码服务器的管理（默认服务器列表、网络监听）
 */
public class WelsatixService {

    public static void init(Context context) {
        // The application context outlives whichever activity or context the caller passes in.
        ReaderManagerService.iniManager(context.getApplicationContext());
    }
}
