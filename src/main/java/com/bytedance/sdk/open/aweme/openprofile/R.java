package com.bytedance.sdk.open.aweme.openprofile;

public final class R {
  private R() {}

  public static final class attr {
    public static int a = 2130968647;
    public static int b = 2130968648;
    public static int c = 2130968665;
    public static int d = 2130968688;
    public static int e = 2130968689;
    public static int f = 2130968690;
    public static int g = 2130968738;
    public static int h = 2130968799;
    public static int i = 2130968800;
    public static int j = 2130968801;
    public static int k = 2130968802;
    public static int l = 2130968803;
    public static int m = 2130968804;
    public static int n = 2130968805;
    public static int o = 2130968806;
    public static int p = 2130968807;
    public static int q = 2130968808;
    public static int r = 2130968809;
    public static int s = 2130968810;
    public static int t = 2130968811;
    public static int u = 2130968812;
    public static int v = 2130968813;
    public static int w = 2130968814;
    public static int x = 2130968815;
    public static int y = 2130968816;
    public static int z = 2130968817;
    public static int A = 2130968818;
    public static int B = 2130968819;
    public static int C = 2130968820;
    public static int D = 2130968821;
    public static int E = 2130968822;
    public static int F = 2130968823;
    public static int G = 2130968824;
    public static int H = 2130968825;
    public static int I = 2130968826;
    public static int J = 2130968827;
    public static int K = 2130968828;
    public static int L = 2130968829;
    public static int M = 2130968830;
    public static int N = 2130968831;
    public static int O = 2130968832;
    public static int P = 2130968833;
    public static int Q = 2130968834;
    public static int R = 2130968835;
    public static int S = 2130968836;
    public static int T = 2130968837;
    public static int U = 2130968838;
    public static int V = 2130968839;
    public static int W = 2130968841;
    public static int X = 2130968842;
    public static int Y = 2130968843;
    public static int Z = 2130968844;
    public static int a0 = 2130968845;
    public static int b0 = 2130968846;
    public static int c0 = 2130968847;
    public static int d0 = 2130968848;
    public static int e0 = 2130968851;
    public static int f0 = 2130968852;
    public static int g0 = 2130968853;
    public static int h0 = 2130968922;
    public static int i0 = 2130968930;
    public static int j0 = 2130968931;

    private attr() {}
  }

  public static final class color {
    public static int a = 2131099677;
    public static int b = 2131099678;
    public static int c = 2131099679;
    public static int d = 2131099680;
    public static int e = 2131099681;
    public static int f = 2131099682;
    public static int g = 2131099683;
    public static int h = 2131099684;
    public static int i = 2131099754;

    private color() {}
  }

  public static final class dimen {
    public static int a = 2131165274;

    private dimen() {}
  }

  public static final class drawable {
    public static int a = 2131230818;
    public static int b = 2131230942;
    public static int c = 2131230960;
    public static int d = 2131230961;
    public static int e = 2131230964;

    private drawable() {}
  }

  public static final class Id {
    public static int a = 2131361866;
    public static int b = 2131361867;
    public static int c = 2131361887;
    public static int d = 2131361891;
    public static int e = 2131361900;
    public static int f = 2131361909;
    public static int g = 2131361913;
    public static int h = 2131361916;
    public static int i = 2131361917;
    public static int j = 2131361920;
    public static int k = 2131361928;
    public static int l = 2131361931;
    public static int m = 2131361933;
    public static int n = 2131361934;
    public static int o = 2131361998;
    public static int p = 2131362004;
    public static int q = 2131362012;
    public static int r = 2131362015;
    public static int s = 2131362037;
    public static int t = 2131362038;
    public static int u = 2131362039;
    public static int v = 2131362040;
    public static int w = 2131362041;
    public static int x = 2131362044;
    public static int y = 2131362053;
    public static int z = 2131362059;
    public static int A = 2131362091;
    public static int B = 2131362092;
    public static int C = 2131362097;
    public static int D = 2131362099;
    public static int E = 2131362100;
    public static int F = 2131362133;
    public static int G = 2131362141;
    public static int H = 2131362142;
    public static int I = 2131362144;
    public static int J = 2131362149;
    public static int K = 2131362162;

    private Id() {}
  }

  public static final class layout {
    public static int a = 2131558434;
    public static int b = 2131558454;
    public static int c = 2131558455;
    public static int d = 2131558456;
    public static int e = 2131558457;
    public static int f = 2131558473;

    private layout() {}
  }

  public static final class string {
    public static int a = 2131820574;
    public static int b = 2131820575;
    public static int c = 2131820576;
    public static int d = 2131820577;
    public static int e = 2131820578;
    public static int f = 2131820579;
    public static int g = 2131820580;
    public static int h = 2131820581;
    public static int i = 2131820582;
    public static int j = 2131820583;
    public static int k = 2131820584;
    public static int l = 2131820585;
    public static int m = 2131820586;
    public static int n = 2131820587;
    public static int o = 2131820588;
    public static int p = 2131820589;
    public static int q = 2131820590;
    public static int r = 2131820591;
    public static int s = 2131820592;
    public static int t = 2131820593;

    private string() {}
  }

  public static final class style {
    public static int a = 2131886511;

    private style() {}
  }

  public static final class styleable {
    public static int c = 1;
    public static int d = 2;
    public static int e = 3;
    public static int f = 4;
    public static int g = 5;
    public static int h = 6;
    public static int i = 7;
    public static int j = 8;
    public static int k = 9;
    public static int l = 10;
    public static int m = 11;
    public static int n = 12;
    public static int o = 13;
    public static int p = 14;
    public static int q = 15;
    public static int r = 16;
    public static int s = 17;
    public static int t = 18;
    public static int u = 19;
    public static int v = 20;
    public static int w = 21;
    public static int x = 22;
    public static int y = 23;
    public static int z = 24;
    public static int A = 25;
    public static int B = 26;
    public static int C = 27;
    public static int D = 28;
    public static int E = 29;
    public static int F = 30;
    public static int G = 31;
    public static int H = 32;
    public static int I = 33;
    public static int J = 34;
    public static int K = 35;
    public static int L = 36;
    public static int M = 37;
    public static int N = 38;
    public static int O = 39;
    public static int P = 40;
    public static int Q = 41;
    public static int R = 42;
    public static int S = 43;
    public static int T = 44;
    public static int U = 45;
    public static int V = 46;
    public static int W = 47;
    public static int X = 48;
    public static int Y = 49;
    public static int Z = 50;
    public static int a0 = 51;
    public static int b0 = 52;
    public static int c0 = 53;
    public static int d0 = 54;
    public static int e0 = 55;
    public static int f0 = 56;
    public static int g0 = 57;
    public static int h0 = 58;
    public static int i0 = 59;
    public static int k0 = 0;
    public static int l0 = 1;
    public static int n0 = 0;
    public static int o0 = 1;
    public static int p0 = 2;
    public static int q0 = 3;
    public static int r0 = 4;
    public static int s0 = 5;
    public static int t0 = 6;
    public static int u0 = 7;
    public static int v0 = 8;
    public static int w0 = 9;
    public static int x0 = 10;
    public static int y0 = 11;
    public static int z0 = 12;
    public static int A0 = 13;
    public static int B0 = 14;
    public static int C0 = 15;
    public static int D0 = 16;
    public static int E0 = 17;
    public static int F0 = 18;
    public static int G0 = 19;
    public static int H0 = 20;
    public static int I0 = 21;
    public static int J0 = 22;
    public static int K0 = 23;
    public static int L0 = 24;
    public static int M0 = 25;
    public static int N0 = 26;
    public static int O0 = 27;
    public static int P0 = 28;
    public static int Q0 = 29;
    public static int R0 = 30;
    public static int S0 = 31;
    public static int T0 = 32;
    public static int U0 = 33;
    public static int V0 = 34;
    public static int W0 = 35;
    public static int X0 = 36;
    public static int Y0 = 37;
    public static int Z0 = 38;
    public static int a1 = 39;
    public static int b1 = 40;
    public static int c1 = 41;
    public static int d1 = 42;
    public static int e1 = 43;
    public static int f1 = 44;
    public static int g1 = 45;
    public static int h1 = 46;
    public static int i1 = 47;
    public static int j1 = 48;
    public static int k1 = 49;
    public static int l1 = 50;
    public static int m1 = 51;
    public static int n1 = 52;
    public static int o1 = 53;
    public static int p1 = 54;
    public static int q1 = 55;
    public static int r1 = 56;
    public static int s1 = 57;
    public static int t1 = 58;
    public static int u1 = 59;
    public static int v1 = 60;
    public static int w1 = 61;
    public static int x1 = 62;
    public static int y1 = 63;
    public static int z1 = 64;
    public static int A1 = 65;
    public static int B1 = 66;
    public static int C1 = 67;
    public static int D1 = 68;
    public static int E1 = 69;
    public static int F1 = 70;
    public static int G1 = 71;
    public static int H1 = 72;
    public static int I1 = 73;
    public static int J1 = 74;
    public static int K1 = 75;
    public static int L1 = 76;
    public static int M1 = 77;
    public static int N1 = 78;
    public static int O1 = 79;
    public static int[] P1 = new int[] {16842948};
    public static int Q1 = 0;
    public static int[] R1 = new int[] {2130968852, 2130968853, 2130968922, 2130968930, 2130968931};
    public static int S1 = 0;
    public static int T1 = 1;
    public static int U1 = 2;
    public static int V1 = 3;
    public static int W1 = 4;
    public static int b = 0;
    public static int[] a =
        new int[] {16842948, 16843039, 16843040, 16843071, 16843072, 2130968647, 2130968648, 2130968665, 2130968688, 2130968689, 2130968799, 2130968800, 2130968801, 2130968802, 2130968803, 2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816, 2130968817, 2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130968830, 2130968831, 2130968832, 2130968833, 2130968834, 2130968835, 2130968836, 2130968837,
            2130968838, 2130968839, 2130968841, 2130968842, 2130968843, 2130968844, 2130968845, 2130968846, 2130968847, 2130968848, 2130968851};
    public static int[] j0 = new int[] {2130968690, 2130968738};
    public static int[] m0 =
        new int[] {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968647, 2130968648, 2130968665, 2130968689, 2130968799, 2130968800, 2130968801, 2130968802, 2130968803, 2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968813,
            2130968814, 2130968815, 2130968816, 2130968817, 2130968818, 2130968819, 2130968820, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130968830, 2130968831, 2130968832, 2130968833, 2130968834, 2130968835, 2130968836, 2130968837, 2130968838, 2130968839, 2130968841, 2130968842, 2130968843, 2130968844, 2130968845, 2130968846, 2130968847, 2130968848};

    private styleable() {}
  }
}
