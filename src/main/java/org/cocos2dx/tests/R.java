package org.cocos2dx.tests;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int translucent_background=0x7f020001;
        public static final int transparent_background=0x7f020002;
    }
	public static final class id {
		public static final int button1=0x7f060003;
		public static final int editText1 = 0x7f060002;
		public static final int hidecontainer=0x7f060001;
		public static final int test_demo_gl_surfaceview=0x7f060000;
	}

	public static final class layout {
		public static final int test_demo=0x7f030000;
	}

	public static final class string {
		public static final int app_name=0x7f050000;
		public static final int hide_me=0x7f050001;
	}

	public static final class raw {
		public static final int elderen=0x7f040000;
	}
}
