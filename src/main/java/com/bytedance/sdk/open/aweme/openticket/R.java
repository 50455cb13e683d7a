package com.bytedance.sdk.open.aweme.openticket;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int attr1 = 0x7f040114;
        public static int attr2 = 0x7f040115;
        public static int attr3 = 0x7f04015a;
        public static int attr4 = 0x7f040162;
        public static int attr5 = 0x7f040163;

        private attr() {
        }
    }

    public static final class color {
        public static int color1 = 0x7f06001d;
        public static int color2 = 0x7f06001e;
        public static int color3 = 0x7f06001f;
        public static int color4 = 0x7f060020;
        public static int color5 = 0x7f060021;
        public static int color6 = 0x7f060022;
        public static int color7 = 0x7f060023;
        public static int color8 = 0x7f060024;
        public static int color9 = 0x7f06006a;

        private color() {
        }
    }

    public static final class dimen {
        public static int dimen1 = 0x7f07005a;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int drawable1 = 0x7f080062;
        public static int drawable2 = 0x7f0800de;
        public static int drawable3 = 0x7f0800f0;
        public static int drawable4 = 0x7f0800f1;
        public static int drawable5 = 0x7f0800f4;

        private drawable() {
        }
    }

    public static final class Id {
        public static int id1 = 0x7f0a004a;
        public static int id2 = 0x7f0a004b;
        public static int id3 = 0x7f0a005f;
        public static int id4 = 0x7f0a006c;
        public static int id5 = 0x7f0a0075;
        public static int id6 = 0x7f0a0079;
        public static int id7 = 0x7f0a007c;
        public static int id8 = 0x7f0a007d;
        public static int id9 = 0x7f0a0080;
        public static int id10 = 0x7f0a0088;
        public static int id11 = 0x7f0a008d;
        public static int id12 = 0x7f0a008e;
        public static int id13 = 0x7f0a00d4;
        public static int id14 = 0x7f0a00f5;
        public static int id15 = 0x7f0a00f6;
        public static int id16 = 0x7f0a00f7;
        public static int id17 = 0x7f0a0105;
        public static int id18 = 0x7f0a0133;
        public static int id19 = 0x7f0a0134;
        public static int id20 = 0x7f0a015d;
        public static int id21 = 0x7f0a015e;
        public static int id22 = 0x7f0a0160;
        public static int id23 = 0x7f0a0165;

        private Id() {
        }
    }

    public static final class layout {
        public static int layout1 = 0x7f0d0022;
        public static int layout2 = 0x7f0d0036;
        public static int layout3 = 0x7f0d0037;
        public static int layout4 = 0x7f0d0038;
        public static int layout5 = 0x7f0d0039;
        public static int layout6 = 0x7f0d0049;

        private layout() {
        }
    }

    public static final class string {
        public static int string1 = 0x7f11001e;
        public static int string2 = 0x7f11001f;
        public static int string3 = 0x7f110020;
        public static int string4 = 0x7f110021;
        public static int string5 = 0x7f110022;
        public static int string6 = 0x7f110023;
        public static int string7 = 0x7f110024;
        public static int string8 = 0x7f110025;
        public static int string9 = 0x7f110026;
        public static int string10 = 0x7f110027;
        public static int string11 = 0x7f110028;
        public static int string12 = 0x7f110029;
        public static int string13 = 0x7f11002a;
        public static int string14 = 0x7f11002b;
        public static int string15 = 0x7f11002c;
        public static int string16 = 0x7f11002d;
        public static int string17 = 0x7f11002e;
        public static int string18 = 0x7f11002f;
        public static int string19 = 0x7f110030;
        public static int string20 = 0x7f110031;

        private string() {
        }
    }

    public static final class style {
        public static int style1 = 0x7f1201af;

        private style() {
        }
    }

    public static final class styleable {
        public static int index0 = 0;
        public static int index1 = 1;
        public static int index2 = 2;
        public static int index3 = 3;
        public static int index4 = 4;
        public static int[] attrs = {
                0x7f040114, 0x7f040115, 0x7f04015a,
                0x7f040162, 0x7f040163
        };

        private styleable() {
        }
    }
}
