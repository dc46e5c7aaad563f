package com.dalnevia.vine4j;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2130837559;
    }

    public static final class string {
        public static final int app_name = 2131034129;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099669;
        public static final int AppTheme = 2131099670;
    }
}
