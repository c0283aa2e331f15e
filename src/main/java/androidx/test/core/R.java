package androidx.test.core;

public final class R {

    private R() {}

    
    public static final class id {
        private id() {}

        public static final int view_tree_lifecycle_owner = 0x7f09022e;
    }

    
    public static final class style {
        private style() {}

        public static final int WhiteBackgroundDialogTheme = 0x7f1202da;

        public static final int WhiteBackgroundTheme = 0x7f1202db;
    }
}
