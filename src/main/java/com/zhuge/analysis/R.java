package com.zhuge.analysis;

public final class R {

    /**
     * 字符串资源类
     */
    public static final class string {
        /** 应用名 */
        public static final int app_name = 2131034202;
    }
}
