/*
 * Holds only a private log tag and a public underscore constant.
 */
package com.download.manager;

/**
 * 
 * @ClassName: DownLoadTask
 * @Description: 下载任务类
 */
public class DownLoadTask {
    private static final String TAG = DownLoadTask.class.getName();

    public static final String Video_Mode_Flag = "_";

}
