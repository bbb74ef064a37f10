package com.baidu.location;

import android.os.Environment;

interface a0 {

        int A = 54;
        /**
         * byte_ and L share the value 1, so code comparing against these constants cannot tell
         * them apart.
         */
        int byte_ = 1;
        int B = 55;
        int C = 51;
        int case_ = 43;
        int char_ = 26;
        int D = 53;
        int do_ = 25;
        int e_3 = 42;
        int E = 13;
        int else_ = 12;
        int f_3 = 52;
        int for_ = 2;
        int F = 12000;
        int g_3 = 110;
        int goto_ = 14;
        int G = 22;
        int h_3 = 31;
        int H = 65;
        int if_ = 203;
        int int_ = 111;
        int J = 207;
        int j_3 = 206;
        int K = 21;
        int k_2 = 3;
        int l_2 = 101;
        int long_ = 202;
        int L = 1;
        int M = 61;
        int m_2 = 57;
        int n = 28;
        int N = 64;
        int d_3 = 0;
        int o_2 = 23;
        int O = 5120;
        int p = 27;
        int P = 205;
        int q_2 = 15;
        int Q = 11;
        int r_2 = 4;
        int s_2 = 63;
        int b = 204;
        int t_2 = 201;
        int u_2 = 62;
        int v_2 = 91;
        int void_ = 24;
        int w_2 = 71;
        int x = 41;
        int y_2 = 81;
        int z_2 = 56;
        int new_ = 208;
        int try_ = 92;
        int c_3 = 209;
        String i = "baidu_location_service";
        String I = Environment.getExternalStorageDirectory().getPath() + "/baidu/tempdata";
}
