package com.norvarel.framework.update;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static final int fake_ic_launcher = 2131230841;

        private drawable() {
        }
    }
}
