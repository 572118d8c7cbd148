/*
 * Holds 417 int constants valued from 0 to 71, followed by int arrays of much larger numbers, with
 * no methods at all, so every use happens at the caller, which reads a constant or walks or
 * indexes an array. The ID_ fields are compile-time constants that callers copy into their own
 * class files, while the IDS_ arrays are built once, in the order written, when the class is first
 * initialized. Many constants share a value and many arrays share entries at different positions,
 * so neither a number nor an entry identifies a single name.
 */
package app.ui.resources;

/**
 * Being abstract, the class cannot be created with new; since no constructor is written, the
 * compiler supplies a public no-argument one, so only a subclass could be instantiated, but every
 * member is static and is read through the class name without any instance.
 */
public abstract class ResourceIds {
    /**
     * Each ID_ field is a constant variable: the compiler copies its value into every class that
     * reads it, and such a read does not even initialize this class. A changed value here
     * therefore reaches a caller only once that caller is recompiled; until then it keeps the old
     * number, 17 for this field.
     */
    public static final int ID_A0 = 17;
    public static final int ID_A1 = 41;
    public static final int ID_A4 = 9;
    public static final int ID_A7 = 10;
    public static final int ID_A8 = 18;
    /**
     * Equal to ID_A8 just above; ID_B8 and ID_C0 are both 19 and ID_C8 and ID_D0 both 20 in the
     * same way. Two names with one value cannot both be case labels in one switch, because Java
     * rejects duplicate case constants at compile time.
     */
    public static final int ID_B0 = 18;
    /**
     * Zero is held by dozens of names, among them ID_B5, ID_B9, ID_C1, ID_C4 and ID_C6, so code
     * handed a 0 cannot tell which of these names produced it; logic that must tell them apart
     * needs more than the number.
     */
    public static final int ID_B5 = 0;
    public static final int ID_B7 = 11;
    public static final int ID_B8 = 19;
    public static final int ID_B9 = 0;
    public static final int ID_C0 = 19;
    public static final int ID_C1 = 0;
    public static final int ID_C4 = 0;
    public static final int ID_C5 = 1;
    public static final int ID_C6 = 0;
    public static final int ID_C7 = 12;
    public static final int ID_C8 = 20;
    public static final int ID_C9 = 1;
    public static final int ID_D0 = 20;
    public static final int ID_D1 = 1;
    public static final int ID_D4 = 1;
    public static final int ID_D5 = 2;
    public static final int ID_D6 = 1;
    public static final int ID_D7 = 13;
    public static final int ID_D8 = 21;
    public static final int ID_D9 = 2;
    public static final int ID_E0 = 21;
    public static final int ID_E1 = 2;
    public static final int ID_E4 = 2;
    public static final int ID_E5 = 3;
    public static final int ID_E6 = 2;
    public static final int ID_E7 = 14;
    public static final int ID_E8 = 22;
    public static final int ID_F0 = 23;
    public static final int ID_F1 = 3;
    public static final int ID_F2 = 0;
    public static final int ID_F4 = 3;
    public static final int ID_F5 = 4;
    public static final int ID_F6 = 3;
    public static final int ID_F7 = 15;
    public static final int ID_F8 = 23;
    /**
     * ID_G opens a run that climbs by one per letter to ID_Z at 19, with ID_a0 at 20 and ID_b0 at
     * 21 continuing it; every value is written out literally, so inserting a name inside such a
     * run renumbers nothing after it.
     */
    public static final int ID_G = 0;
    public static final int ID_G1 = 4;
    public static final int ID_G2 = 2;
    public static final int ID_G3 = 0;
    public static final int ID_G4 = 4;
    public static final int ID_G6 = 4;
    public static final int ID_G7 = 16;
    public static final int ID_G8 = 24;
    public static final int ID_H = 1;
    public static final int ID_H1 = 5;
    public static final int ID_H2 = 3;
    public static final int ID_H3 = 1;
    public static final int ID_H4 = 5;
    public static final int ID_H6 = 5;
    /**
     * Shares 17 with ID_A0, ID_X, ID_d1 and ID_z8; a map keyed by these numbers, used to get from
     * a value back to a name, would keep only one of those five names for key 17.
     */
    public static final int ID_H7 = 17;
    public static final int ID_H8 = 25;
    public static final int ID_I = 2;
    public static final int ID_I1 = 6;
    public static final int ID_I2 = 4;
    public static final int ID_I3 = 2;
    public static final int ID_I4 = 6;
    public static final int ID_I6 = 6;
    public static final int ID_I7 = 18;
    public static final int ID_I8 = 26;
    public static final int ID_J = 3;
    public static final int ID_J0 = 3;
    public static final int ID_J2 = 5;
    public static final int ID_J3 = 3;
    public static final int ID_J4 = 7;
    public static final int ID_J6 = 7;
    public static final int ID_J7 = 19;
    public static final int ID_J8 = 27;
    public static final int ID_K = 4;
    public static final int ID_K2 = 6;
    public static final int ID_K4 = 8;
    public static final int ID_K6 = 8;
    public static final int ID_K7 = 20;
    public static final int ID_K8 = 28;
    public static final int ID_L = 5;
    public static final int ID_L1 = 0;
    public static final int ID_L4 = 9;
    public static final int ID_L6 = 9;
    public static final int ID_L7 = 21;
    public static final int ID_L8 = 29;
    public static final int ID_M = 6;
    public static final int ID_M0 = 0;
    public static final int ID_M1 = 1;
    public static final int ID_M2 = 0;
    public static final int ID_M3 = 0;
    public static final int ID_M7 = 22;
    public static final int ID_M8 = 30;
    public static final int ID_N = 7;
    public static final int ID_N0 = 1;
    public static final int ID_N2 = 1;
    public static final int ID_N3 = 1;
    public static final int ID_N4 = 0;
    public static final int ID_N7 = 23;
    public static final int ID_N8 = 31;
    public static final int ID_O = 8;
    public static final int ID_O0 = 2;
    public static final int ID_O1 = 0;
    public static final int ID_O3 = 2;
    public static final int ID_O4 = 1;
    public static final int ID_O6 = 2;
    public static final int ID_O7 = 24;
    public static final int ID_O8 = 32;
    public static final int ID_P = 9;
    public static final int ID_P0 = 3;
    public static final int ID_P1 = 1;
    public static final int ID_P2 = 0;
    public static final int ID_P3 = 3;
    public static final int ID_P4 = 2;
    public static final int ID_P6 = 3;
    public static final int ID_P7 = 25;
    public static final int ID_P8 = 33;
    public static final int ID_Q = 10;
    public static final int ID_Q0 = 4;
    public static final int ID_Q1 = 2;
    public static final int ID_Q2 = 1;
    public static final int ID_Q3 = 4;
    public static final int ID_Q4 = 3;
    public static final int ID_Q5 = 0;
    public static final int ID_Q6 = 4;
    /**
     * Ends a climb that starts with ID_A7 at 10 and adds one per letter; the next names ending in
     * 7 start over at ID_S7 with 0, so position in the file says nothing about the size of a
     * value.
     */
    public static final int ID_Q7 = 26;
    public static final int ID_Q8 = 34;
    public static final int ID_R = 11;
    public static final int ID_R0 = 5;
    public static final int ID_R2 = 2;
    public static final int ID_R3 = 5;
    public static final int ID_R4 = 4;
    public static final int ID_R5 = 1;
    public static final int ID_R6 = 5;
    public static final int ID_R8 = 35;
    public static final int ID_S = 12;
    public static final int ID_S0 = 6;
    public static final int ID_S1 = 0;
    public static final int ID_S2 = 3;
    public static final int ID_S4 = 5;
    public static final int ID_S5 = 2;
    public static final int ID_S6 = 6;
    public static final int ID_S7 = 0;
    public static final int ID_S8 = 36;
    public static final int ID_T = 13;
    public static final int ID_T0 = 7;
    public static final int ID_T1 = 1;
    public static final int ID_T2 = 4;
    public static final int ID_T3 = 0;
    public static final int ID_T4 = 6;
    public static final int ID_T5 = 3;
    public static final int ID_T7 = 1;
    public static final int ID_T8 = 37;
    public static final int ID_U = 14;
    public static final int ID_U0 = 8;
    public static final int ID_U1 = 2;
    public static final int ID_U2 = 5;
    public static final int ID_U3 = 1;
    public static final int ID_U4 = 7;
    public static final int ID_U5 = 4;
    public static final int ID_U7 = 2;
    public static final int ID_U8 = 38;
    public static final int ID_V = 15;
    public static final int ID_V0 = 9;
    public static final int ID_V1 = 3;
    public static final int ID_V2 = 6;
    public static final int ID_V3 = 2;
    /**
     * ID_U4 is 7 and this jumps to 11, so 8, 9 and 10 are not reached among the names ending in 4
     * from ID_N4 to ID_W4; ID_Y4 and ID_Z4 then restart at 0 and 1.
     */
    public static final int ID_V4 = 11;
    public static final int ID_V7 = 3;
    public static final int ID_V8 = 39;
    public static final int ID_W = 16;
    public static final int ID_W0 = 10;
    public static final int ID_W1 = 4;
    public static final int ID_W2 = 7;
    public static final int ID_W3 = 3;
    public static final int ID_W4 = 12;
    public static final int ID_W5 = 0;
    public static final int ID_W6 = 0;
    public static final int ID_W7 = 4;
    public static final int ID_W8 = 40;
    public static final int ID_X = 17;
    public static final int ID_X0 = 11;
    public static final int ID_X1 = 5;
    public static final int ID_X2 = 8;
    public static final int ID_X3 = 4;
    public static final int ID_X5 = 1;
    public static final int ID_X6 = 1;
    public static final int ID_X7 = 5;
    public static final int ID_X8 = 41;
    public static final int ID_Y = 18;
    public static final int ID_Y0 = 12;
    public static final int ID_Y1 = 6;
    public static final int ID_Y2 = 9;
    public static final int ID_Y3 = 5;
    public static final int ID_Y4 = 0;
    public static final int ID_Y5 = 2;
    public static final int ID_Y6 = 2;
    public static final int ID_Y7 = 6;
    public static final int ID_Y8 = 42;
    public static final int ID_Z = 19;
    public static final int ID_Z0 = 13;
    public static final int ID_Z1 = 7;
    public static final int ID_Z2 = 10;
    public static final int ID_Z3 = 6;
    public static final int ID_Z4 = 1;
    public static final int ID_Z5 = 3;
    public static final int ID_Z6 = 3;
    public static final int ID_Z7 = 7;
    public static final int ID_Z8 = 43;
    public static final int ID_a0 = 20;
    public static final int ID_a1 = 14;
    public static final int ID_a2 = 8;
    public static final int ID_a3 = 11;
    public static final int ID_a4 = 7;
    public static final int ID_a5 = 2;
    public static final int ID_a6 = 4;
    public static final int ID_a7 = 4;
    public static final int ID_a8 = 8;
    /**
     * Starts a climb of one per letter that reaches 71 at ID_z9, the largest value of any ID_
     * field; the only skip is between ID_p9 at 59 and ID_q9 at 62, so 60 and 61 are held by none
     * of the names ending in 9.
     */
    public static final int ID_a9 = 44;
    public static final int ID_b0 = 21;
    public static final int ID_b1 = 15;
    public static final int ID_b2 = 9;
    public static final int ID_b3 = 12;
    public static final int ID_b4 = 8;
    public static final int ID_b5 = 3;
    public static final int ID_b6 = 5;
    public static final int ID_b7 = 5;
    public static final int ID_b8 = 9;
    public static final int ID_b9 = 45;
    public static final int ID_c1 = 16;
    public static final int ID_c2 = 10;
    public static final int ID_c3 = 15;
    public static final int ID_c4 = 9;
    public static final int ID_c5 = 4;
    public static final int ID_c6 = 6;
    public static final int ID_c7 = 6;
    public static final int ID_c8 = 10;
    public static final int ID_c9 = 46;
    public static final int ID_d1 = 17;
    public static final int ID_d2 = 11;
    public static final int ID_d3 = 16;
    public static final int ID_d4 = 10;
    public static final int ID_d5 = 6;
    public static final int ID_d6 = 7;
    public static final int ID_d7 = 7;
    /**
     * ID_c8 is 10, this is 12 and ID_e8 is 14, so the lowercase names ending in 8 step by two
     * here; ID_g8 and ID_i8 are then both 0, and 11 turns up later at ID_t8.
     */
    public static final int ID_d8 = 12;
    public static final int ID_d9 = 47;
    public static final int ID_e1 = 18;
    public static final int ID_e2 = 12;
    public static final int ID_e4 = 11;
    public static final int ID_e5 = 7;
    public static final int ID_e6 = 8;
    public static final int ID_e7 = 8;
    public static final int ID_e8 = 14;
    public static final int ID_e9 = 48;
    public static final int ID_f0 = 0;
    public static final int ID_f1 = 19;
    public static final int ID_f2 = 13;
    public static final int ID_f3 = 0;
    public static final int ID_f4 = 12;
    public static final int ID_f5 = 8;
    public static final int ID_f6 = 9;
    public static final int ID_f7 = 9;
    public static final int ID_f9 = 49;
    public static final int ID_g0 = 1;
    public static final int ID_g1 = 20;
    public static final int ID_g2 = 14;
    public static final int ID_g4 = 13;
    public static final int ID_g5 = 9;
    public static final int ID_g6 = 10;
    public static final int ID_g8 = 0;
    public static final int ID_g9 = 50;
    public static final int ID_h0 = 2;
    public static final int ID_h1 = 21;
    public static final int ID_h2 = 15;
    public static final int ID_h3 = 9;
    public static final int ID_h4 = 14;
    public static final int ID_h5 = 10;
    public static final int ID_h6 = 11;
    public static final int ID_h9 = 51;
    public static final int ID_i1 = 22;
    public static final int ID_i2 = 16;
    public static final int ID_i3 = 10;
    public static final int ID_i4 = 15;
    public static final int ID_i6 = 12;
    public static final int ID_i8 = 0;
    public static final int ID_i9 = 52;
    public static final int ID_j0 = 0;
    public static final int ID_j1 = 23;
    public static final int ID_j2 = 17;
    public static final int ID_j4 = 16;
    public static final int ID_j6 = 13;
    public static final int ID_j8 = 1;
    public static final int ID_j9 = 53;
    public static final int ID_k0 = 1;
    public static final int ID_k1 = 24;
    public static final int ID_k2 = 18;
    public static final int ID_k4 = 19;
    public static final int ID_k8 = 2;
    public static final int ID_k9 = 54;
    public static final int ID_l = 0;
    public static final int ID_l0 = 2;
    public static final int ID_l1 = 25;
    public static final int ID_l2 = 19;
    public static final int ID_l4 = 20;
    public static final int ID_l5 = 0;
    public static final int ID_l8 = 3;
    public static final int ID_l9 = 55;
    public static final int ID_m = 1;
    public static final int ID_m0 = 3;
    public static final int ID_m1 = 26;
    public static final int ID_m2 = 20;
    public static final int ID_m3 = 0;
    public static final int ID_m4 = 21;
    public static final int ID_m5 = 1;
    public static final int ID_m8 = 4;
    public static final int ID_m9 = 56;
    public static final int ID_n = 2;
    public static final int ID_n0 = 4;
    public static final int ID_n1 = 27;
    public static final int ID_n2 = 21;
    public static final int ID_n3 = 1;
    public static final int ID_n7 = 0;
    public static final int ID_n8 = 5;
    public static final int ID_n9 = 57;
    public static final int ID_o = 3;
    public static final int ID_o0 = 5;
    public static final int ID_o1 = 28;
    public static final int ID_o2 = 22;
    public static final int ID_o3 = 2;
    public static final int ID_o4 = 0;
    public static final int ID_o5 = 0;
    public static final int ID_o8 = 6;
    public static final int ID_o9 = 58;
    public static final int ID_p = 4;
    public static final int ID_p0 = 6;
    public static final int ID_p1 = 29;
    public static final int ID_p2 = 23;
    public static final int ID_p4 = 1;
    public static final int ID_p5 = 1;
    public static final int ID_p8 = 7;
    public static final int ID_p9 = 59;
    public static final int ID_q = 5;
    public static final int ID_q0 = 7;
    public static final int ID_q1 = 30;
    public static final int ID_q4 = 2;
    public static final int ID_q7 = 0;
    public static final int ID_q8 = 8;
    public static final int ID_q9 = 62;
    public static final int ID_r = 6;
    public static final int ID_r0 = 8;
    public static final int ID_r1 = 31;
    public static final int ID_r2 = 0;
    public static final int ID_r4 = 3;
    public static final int ID_r7 = 1;
    public static final int ID_r8 = 9;
    public static final int ID_r9 = 63;
    public static final int ID_s = 7;
    public static final int ID_s0 = 9;
    public static final int ID_s1 = 32;
    public static final int ID_s2 = 1;
    public static final int ID_s5 = 0;
    public static final int ID_s6 = 0;
    public static final int ID_s7 = 2;
    public static final int ID_s8 = 10;
    public static final int ID_s9 = 64;
    public static final int ID_t = 8;
    public static final int ID_t0 = 10;
    public static final int ID_t1 = 33;
    public static final int ID_t4 = 1;
    public static final int ID_t5 = 1;
    public static final int ID_t7 = 3;
    public static final int ID_t8 = 11;
    public static final int ID_t9 = 65;
    public static final int ID_u0 = 11;
    public static final int ID_u1 = 34;
    public static final int ID_u4 = 2;
    public static final int ID_u5 = 2;
    public static final int ID_u7 = 4;
    public static final int ID_u8 = 12;
    public static final int ID_u9 = 66;
    public static final int ID_v0 = 12;
    public static final int ID_v1 = 35;
    public static final int ID_v4 = 3;
    public static final int ID_v7 = 5;
    public static final int ID_v8 = 13;
    public static final int ID_v9 = 67;
    /**
     * ID_w, ID_x and ID_y run 0, 1, 2, while ID_l through ID_t earlier ran 0 to 8, so the
     * single-letter lowercase names form two separate counts that overlap in value.
     */
    public static final int ID_w = 0;
    public static final int ID_w0 = 13;
    public static final int ID_w1 = 36;
    public static final int ID_w4 = 4;
    public static final int ID_w5 = 0;
    public static final int ID_w7 = 6;
    public static final int ID_w8 = 14;
    public static final int ID_w9 = 68;
    public static final int ID_x = 1;
    public static final int ID_x0 = 14;
    public static final int ID_x1 = 37;
    public static final int ID_x4 = 6;
    public static final int ID_x5 = 1;
    public static final int ID_x7 = 7;
    public static final int ID_x8 = 15;
    public static final int ID_x9 = 69;
    public static final int ID_y = 2;
    public static final int ID_y0 = 15;
    /**
     * ID_x1 is 37 and this is 39, so no name ending in 1 holds 38; code that steps through this
     * series one value at a time meets that hole.
     */
    public static final int ID_y1 = 39;
    public static final int ID_y4 = 7;
    public static final int ID_y5 = 2;
    public static final int ID_y6 = 0;
    public static final int ID_y7 = 8;
    public static final int ID_y8 = 16;
    public static final int ID_y9 = 70;
    public static final int ID_z0 = 16;
    public static final int ID_z1 = 40;
    public static final int ID_z4 = 8;
    public static final int ID_z7 = 9;
    public static final int ID_z8 = 17;
    public static final int ID_z9 = 71;
    /**
     * Class initialization fills this and every IDS_ array below in the order written, for example
     * on the first read of any IDS_ field. These 29 entries rise strictly, so valid indexes run 0
     * to 28 and Arrays.binarySearch can locate an entry, while index 29 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] IDS_a = {2130968643, 2130968650, 2130968651, 2130968875, 2130968876, 2130968877, 2130968878, 2130968879, 2130968880, 2130968954, 2130968973, 2130968974, 2130969005, 2130969148, 2130969156, 2130969162, 2130969163, 2130969167, 2130969180, 2130969205, 2130969345, 2130969523, 2130969584, 2130969592, 2130969593, 2130969705, 2130969709, 2130969830, 2130969844};
    /**
     * A one-entry array, so only index 0 is valid. The same value also opens IDS_A2, IDS_C3 and
     * IDS_l6, but each of those is a separate, longer array object, so only their first positions
     * agree with this one.
     */
    public static final int[] IDS_b = {16842931};
    public static final int[] IDS_c = {16843071};
    /**
     * Empty: length is 0, a for-each loop over it runs zero times, and reading index 0 throws.
     * Each new int[0] makes a fresh object, so IDS_d == IDS_z is false, while Arrays.equals on the
     * two is true.
     */
    public static final int[] IDS_d = new int[0];
    /**
     * The first two entries, 2130968643 and 2130968650, are also the first two of IDS_a, but the
     * third differs (2130968792 here, 2130968651 there), so a position that is right in one of
     * these arrays does not carry over to the other.
     */
    public static final int[] IDS_e = {2130968643, 2130968650, 2130968792, 2130969148, 2130969709, 2130969844};
    public static final int[] IDS_f = {2130969032, 2130969187};
    public static final int[] IDS_g = {16842994, 2130968716, 2130968719, 2130969333, 2130969334, 2130969519, 2130969652, 2130969660};
    /**
     * Holds the same six values in the same order as IDS_i7; Arrays.equals(IDS_h, IDS_i7) is true
     * but IDS_h == IDS_i7 is false, and a store into one leaves the other unchanged.
     */
    public static final int[] IDS_h = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] IDS_i = {16842960, 16843161};
    /**
     * 16843161 sits at index 0 here, at index 1 in IDS_i and is the only entry of IDS_j7, so
     * searching for it yields a different position in each of the three arrays.
     */
    public static final int[] IDS_j = {16843161, 16843849, 16843850, 16843851};
    public static final int[] IDS_k = {16842964, 16843919, 16844096, 2130969005, 2130969033, 2130969320, 2130969321, 2130969322, 2130969694};
    /**
     * The four entries rise but are not consecutive: 2130969686 is followed by 2130969690, so past
     * index 1 an entry cannot be worked out as the first value plus its index.
     */
    public static final int[] IDS_u = {2130969685, 2130969686, 2130969690, 2130969691};
    public static final int[] IDS_v = {2130969313, 2130969314, 2130969315};
    public static final int[] IDS_z = new int[0];
    public static final int[] IDS_A = {16843033, 2130969674, 2130969827, 2130969828};
    public static final int[] IDS_B = {16843074, 2130969821, 2130969822, 2130969823};
    public static final int[] IDS_C = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * 22 entries, 16842804 first and then larger values in rising order. 16842804 also opens
     * IDS_C, IDS_A6, IDS_z6 and IDS_A9, yet the entries after it differ, so only index 0 lines up
     * across them.
     */
    public static final int[] IDS_D = {16842804, 2130968637, 2130968638, 2130968639, 2130968640, 2130968641, 2130968986, 2130968987, 2130968988, 2130968989, 2130968991, 2130968992, 2130968993, 2130968994, 2130969009, 2130969072, 2130969119, 2130969128, 2130969244, 2130969325, 2130969754, 2130969803};
    /**
     * Indexes 2 to 14 hold 2130968576 to 2130968588 without a gap, so there an entry equals
     * 2130968574 plus its index; 2130968589 is left out, so index 15 holds 2130968590 and the
     * formula stops working.
     */
    public static final int[] IDS_E = {16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968612, 2130968614, 2130968615, 2130968616, 2130968617, 2130968633, 2130968688, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968721, 2130968722, 2130968745, 2130968756, 2130968805, 2130968806, 2130968807, 2130968809, 2130968810, 2130968811, 2130968812, 2130968837, 2130968839, 2130968861, 2130968890, 2130968970, 2130968971, 2130968972, 2130968976, 2130968981, 2130968998, 2130968999, 2130969002, 2130969003, 2130969004, 2130969162, 2130969178, 2130969329, 2130969330, 2130969331, 2130969332, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969550, 2130969551, 2130969552, 2130969583, 2130969585, 2130969597, 2130969599, 2130969600, 2130969601, 2130969624, 2130969625, 2130969626, 2130969627, 2130969671, 2130969672, 2130969716, 2130969777, 2130969779, 2130969780, 2130969781, 2130969783, 2130969784, 2130969785, 2130969786, 2130969792, 2130969793, 2130969847, 2130969848, 2130969850, 2130969851, 2130969908, 2130969918, 2130969919, 2130969920, 2130969921, 2130969922, 2130969923, 2130969924, 2130969925, 2130969926, 2130969927};
    /**
     * 2130968659 is left out between the runs 2130968654 to 2130968658 and 2130968660 to
     * 2130968668, so index 6 holds 2130968660 rather than the 2130968659 that counting up from
     * index 1 would suggest.
     */
    public static final int[] IDS_F = {2130968644, 2130968654, 2130968655, 2130968656, 2130968657, 2130968658, 2130968660, 2130968661, 2130968662, 2130968663, 2130968664, 2130968665, 2130968666, 2130968667, 2130968668, 2130969164, 2130969165, 2130969404, 2130969529, 2130969532, 2130969906, 2130969907};
    public static final int[] IDS_c0 = {16843065, 2130969153, 2130969181, 2130969447, 2130969645, 2130969647, 2130969859, 2130969862, 2130969867};
    public static final int[] IDS_d0 = {2130968613, 2130968652, 2130969005, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969157, 2130969444, 2130969522, 2130969543, 2130969545, 2130969546, 2130969607};
    public static final int[] IDS_e0 = {16843072, 2130968867, 2130969199};
    /**
     * Indexes 14 to 20 hold exactly the seven entries of IDS_u3 in the same order, so an index
     * into IDS_u3 plus 14 finds the same value here; IDS_u3[3] and IDS_i0[17] are both 2130969543.
     * This array has 24 entries, indexes 0 to 23.
     */
    public static final int[] IDS_i0 = {16843039, 16843040, 16843840, 2130968652, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968683, 2130968684, 2130968685, 2130968686, 2130969143, 2130969352, 2130969353, 2130969354, 2130969543, 2130969545, 2130969546, 2130969549, 2130969632, 2130969640, 2130969644};
    public static final int[] IDS_G0 = {2130968618};
    public static final int[] IDS_H0 = {2130969596, 2130969643};
    /**
     * Starts with 16843071, the only entry of IDS_c, then 16843072, the first entry of IDS_e0; of
     * the 2130968881 to 2130968887 stretch it skips 2130968883 and 2130968886, both of which
     * IDS_M6 holds, so the two arrays disagree in position from there on.
     */
    public static final int[] IDS_I0 = {16843071, 16843072, 2130968732, 2130968733, 2130968734, 2130968736, 2130968737, 2130968738, 2130968881, 2130968882, 2130968884, 2130968885, 2130968887};
    public static final int[] IDS_K0 = {16843016, 2130968742, 2130968743, 2130968744};
    /**
     * 42 entries in rising order; the pair 2130969632, 2130969640, which is the whole of IDS_n5,
     * sits at indexes 37 and 38, directly between 2130969613 and 2130969649.
     */
    public static final int[] IDS_L0 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968748, 2130968749, 2130968753, 2130968754, 2130968757, 2130968758, 2130968759, 2130968761, 2130968762, 2130968763, 2130968764, 2130968765, 2130968766, 2130968767, 2130968772, 2130968773, 2130968774, 2130968776, 2130968785, 2130968786, 2130968787, 2130968788, 2130968789, 2130968790, 2130968791, 2130969021, 2130969154, 2130969168, 2130969172, 2130969613, 2130969632, 2130969640, 2130969649, 2130969794, 2130969804};
    public static final int[] IDS_B1 = {2130968747, 2130968768, 2130968769, 2130968770, 2130969630, 2130969661, 2130969662};
    public static final int[] IDS_J1 = {2130969182, 2130969184, 2130969186};
    public static final int[] IDS_K1 = {2130968781, 2130968784};
    public static final int[] IDS_N1 = {2130968782, 2130969384, 2130969631};
    /**
     * 2130969035 through 2130969042 fill indexes 4 to 11 without a gap, so in that stretch an
     * entry equals 2130969031 plus its index; index 12 breaks the pattern with 2130969057.
     */
    public static final int[] IDS_R1 = {2130968796, 2130968797, 2130968798, 2130968888, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969057, 2130969130, 2130969407, 2130969618, 2130969620, 2130969695, 2130969830, 2130969832, 2130969833, 2130969840, 2130969843, 2130969846};
    public static final int[] IDS_q2 = {2130969257, 2130969258};
    public static final int[] IDS_t2 = {16843173, 16843551, 16844359, 2130968619, 2130969229};
    public static final int[] IDS_u2 = {16843015, 2130968713, 2130968723, 2130968724};
    /**
     * Shares most entries with IDS_y2 but not their positions: the two agree through index 12
     * (16843072), after which IDS_y2 inserts 16843189 and 16843190, so 16843551 is at index 13
     * here and index 15 there. This array also ends with 2130969910, which IDS_y2 lacks, and lacks
     * the 2130968969 that IDS_y2 holds.
     */
    public static final int[] IDS_v2 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968625, 2130968672, 2130968673, 2130968674, 2130968741, 2130968871, 2130968985, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969491, 2130969492, 2130969558, 2130969577, 2130969871, 2130969873, 2130969910};
    /**
     * Unlike IDS_v2 it holds 2130969251 and ends with 2130969312, just past the shared 2130969259
     * to 2130969309 stretch; in both arrays 2130969301 is absent from that stretch, and that value
     * appears in IDS_A2 instead.
     */
    public static final int[] IDS_w2 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130968672, 2130968673, 2130968674, 2130968741, 2130968868, 2130968871, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969251, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969312};
    public static final int[] IDS_x2 = {2130968873, 2130969581};
    public static final int[] IDS_y2 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968625, 2130968672, 2130968673, 2130968674, 2130968741, 2130968871, 2130968969, 2130968985, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969491, 2130969492, 2130969558, 2130969577, 2130969871, 2130969873};
    public static final int[] IDS_z2 = {2130969228, 2130969693};
    public static final int[] IDS_A2 = {16842931, 2130969254, 2130969255, 2130969256, 2130969301, 2130969310, 2130969311};
    public static final int[] IDS_B2 = {2130968632, 2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968955, 2130968956};
    public static final int[] IDS_C2 = {2130968630, 2130968631, 2130968669, 2130968804, 2130968990, 2130969142, 2130969670, 2130969806};
    /**
     * Its one value, 2130969005, also occurs in IDS_a at index 12, IDS_k at index 3 and IDS_d0 at
     * index 2, and in several more arrays, so a value found here says nothing about its position
     * elsewhere.
     */
    public static final int[] IDS_D2 = {2130969005};
    public static final int[] IDS_E2 = {2130968795, 2130969005, 2130969050, 2130969051, 2130969154, 2130969649, 2130969653};
    public static final int[] IDS_L2 = {2130968675, 2130968676};
    public static final int[] IDS_O2 = {16842766, 2130968652, 2130968653, 2130968687, 2130969005, 2130969021, 2130969065, 2130969066, 2130969154, 2130969166, 2130969406, 2130969591, 2130969613, 2130969632, 2130969640, 2130969649, 2130969901};
    /**
     * Its single entry equals IDS_L2[0]; IDS_L2 has a second entry, 2130968676, so reading index 1
     * here throws where the same read on IDS_L2 returns that value.
     */
    public static final int[] IDS_e3 = {2130968675};
    public static final int[] IDS_g3 = {16842927, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969217, 2130969326};
    /**
     * All seven entries are consecutive, so entry i is 2130969120 + i for i from 0 to 6, and a
     * value minus 2130969120 gives back its index; IDS_K3 from 2130969356 and IDS_J5 from
     * 2130969453 follow the same pattern with six entries each.
     */
    public static final int[] IDS_j3 = {2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969125, 2130969126};
    public static final int[] IDS_k3 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969118, 2130969127, 2130969128, 2130969129, 2130969878};
    public static final int[] IDS_l3 = {16843017, 16843264, 2130969132};
    /**
     * IDS_q3 just below is this array without its middle entry, so index 1 gives 16842960 here but
     * 16842961 there, and index 2 is valid only here.
     */
    public static final int[] IDS_p3 = {16842755, 16842960, 16842961};
    public static final int[] IDS_q3 = {16842755, 16842961};
    public static final int[] IDS_r3 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] IDS_s3 = {16843173, 16844052};
    public static final int[] IDS_t3 = {2130968621, 2130968707, 2130968889, 2130968943, 2130969540, 2130969614, 2130969615, 2130969616, 2130969912};
    public static final int[] IDS_u3 = {2130969352, 2130969353, 2130969354, 2130969543, 2130969545, 2130969546, 2130969549};
    /**
     * IDS_G9 equals indexes 1 to 11 of this array, 16843552 through 16843840; this one adds
     * 16843551 before them and six larger entries after them, 18 entries in all.
     */
    public static final int[] IDS_v3 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968947, 2130969138, 2130969491, 2130969493, 2130969871, 2130969873};
    /**
     * Matches IDS_y3 entry for entry through index 15; then this holds 2130969914 to 2130969917
     * and IDS_y3 holds 2130969913 to 2130969916, so 2130969914 is at index 16 here and index 17
     * there, though both arrays have 20 entries.
     */
    public static final int[] IDS_w3 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968947, 2130969138, 2130969491, 2130969493, 2130969871, 2130969873, 2130969914, 2130969915, 2130969916, 2130969917};
    public static final int[] IDS_x3 = {2130968947, 2130968985, 2130969138, 2130969226, 2130969493, 2130969558, 2130969560, 2130969561, 2130969562, 2130969563, 2130969663, 2130969871};
    public static final int[] IDS_y3 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968947, 2130969138, 2130969491, 2130969493, 2130969871, 2130969873, 2130969913, 2130969914, 2130969915, 2130969916};
    public static final int[] IDS_z3 = {2130969138, 2130969493, 2130969494, 2130969495, 2130969533, 2130969535, 2130969536, 2130969875, 2130969876, 2130969877};
    /**
     * Within 2130969259 to 2130969309 this array leaves out both 2130969290 and 2130969301,
     * whereas IDS_v2 leaves out only 2130969301, so from 2130969291 on the values sit one position
     * closer to 2130969259 here than there.
     */
    public static final int[] IDS_A3 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968672, 2130968673, 2130968674, 2130968741, 2130968871, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969405, 2130969409, 2130969446, 2130969450};
    public static final int[] IDS_B3 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968974, 2130968979, 2130969442, 2130969648};
    public static final int[] IDS_C3 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] IDS_D3 = {2130969179, 2130969183};
    public static final int[] IDS_E3 = {16843436, 16843437};
    public static final int[] IDS_F3 = {2130968645, 2130968646, 2130968647, 2130968648};
    public static final int[] IDS_K3 = {2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361};
    public static final int[] IDS_L3 = {16843296, 16843916, 2130969656, 2130969657, 2130969658, 2130969659};
    public static final int[] IDS_S3 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968652, 2130968653, 2130968898, 2130969005, 2130969167, 2130969169, 2130969170, 2130969171, 2130969173, 2130969174, 2130969613, 2130969632, 2130969640, 2130969697, 2130969698, 2130969845};
    public static final int[] IDS_n4 = {16842766, 2130968746, 2130969630, 2130969662};
    /**
     * The last entry, 2130969930, is the largest value in any IDS_ array and only about 16.5
     * million below Integer.MAX_VALUE, so adding two entries overflows int: 2130969928 +
     * 2130969929 wraps to -33027439.
     */
    public static final int[] IDS_s4 = {16843277, 2130968958, 2130968959, 2130968960, 2130968961, 2130969528, 2130969598, 2130969928, 2130969929, 2130969930};
    public static final int[] IDS_B4 = {16843191, 16843192, 16843193, 16843194, 2130969196, 2130969210, 2130969211, 2130969218, 2130969219, 2130969223};
    public static final int[] IDS_M4 = {16843237, 2130968735, 2130968748, 2130968750, 2130968751, 2130968752, 2130968753, 2130969613, 2130969632, 2130969640, 2130969687, 2130969697, 2130969698};
    public static final int[] IDS_X4 = {16843015, 2130968713, 2130968715, 2130968717, 2130968718, 2130968723, 2130968740, 2130968755, 2130969022, 2130969029, 2130969903};
    public static final int[] IDS_i5 = {2130969688, 2130969689};
    public static final int[] IDS_j5 = {2130968975, 2130968977, 2130968978, 2130968980, 2130969245};
    public static final int[] IDS_k5 = {2130968723, 2130969903};
    public static final int[] IDS_n5 = {2130969632, 2130969640};
    public static final int[] IDS_q5 = {2130969809, 2130969810, 2130969811, 2130969863, 2130969864, 2130969865};
    /**
     * Differs from IDS_v5 only at index 0 (16843958 here, 16842804 there); indexes 1 and 2 hold
     * the same two values in both.
     */
    public static final int[] IDS_r5 = {16843958, 16844159, 2130969325};
    public static final int[] IDS_v5 = {16842804, 16844159, 2130969325};
    public static final int[] IDS_z5 = {2130968783, 2130969227};
    public static final int[] IDS_A5 = {2130969346, 2130969348, 2130969522, 2130969706, 2130969831};
    /**
     * Five of these six values also occur in IDS_H5, but 16843232 does not, and IDS_H5 puts
     * 16842754 in front, so 16842766 is index 0 here and index 1 there.
     */
    public static final int[] IDS_G5 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] IDS_H5 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609, 2130968611, 2130968620, 2130968874, 2130969173, 2130969174, 2130969531, 2130969646, 2130969853};
    public static final int[] IDS_I5 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969590, 2130969699};
    public static final int[] IDS_J5 = {2130969453, 2130969454, 2130969455, 2130969456, 2130969457, 2130969458};
    public static final int[] IDS_K5 = {2130968625, 2130968985, 2130969490, 2130969492, 2130969558, 2130969871};
    public static final int[] IDS_L5 = {2130969534, 2130969537};
    public static final int[] IDS_M5 = {2130968628, 2130968944, 2130969251, 2130969459, 2130969491, 2130969650};
    public static final int[] IDS_N5 = {2130968962, 2130969252};
    public static final int[] IDS_O5 = {2130969751, 2130969752, 2130969753};
    public static final int[] IDS_P5 = {16843093, 16843097, 16843173, 2130969351, 2130969632};
    public static final int[] IDS_V5 = {2130968652, 2130969005, 2130969193, 2130969194, 2130969201, 2130969202, 2130969206, 2130969207, 2130969209, 2130969221, 2130969222, 2130969223, 2130969232, 2130969443};
    public static final int[] IDS_k6 = {2130969147, 2130969204, 2130969445, 2130969543, 2130969549};
    /**
     * 35 entries in rising order, valid indexes 0 to 34; 2130969209 to 2130969216 fill indexes 16
     * to 23 without a gap, while IDS_B4 holds only 2130969210 and 2130969211 of that stretch.
     */
    public static final int[] IDS_l6 = {16842931, 16842964, 16842973, 16843039, 2130968690, 2130968977, 2130968978, 2130968996, 2130969005, 2130969147, 2130969194, 2130969198, 2130969200, 2130969201, 2130969202, 2130969203, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969220, 2130969223, 2130969224, 2130969443, 2130969632, 2130969640, 2130969700, 2130969701, 2130969702, 2130969703, 2130969854};
    public static final int[] IDS_m6 = {2130968780, 2130969750};
    public static final int[] IDS_n6 = {2130968982, 2130968983, 2130968984, 2130969323, 2130969401, 2130969408, 2130969496, 2130969526, 2130969538, 2130969855, 2130969856, 2130969857};
    public static final int[] IDS_o6 = {16843126, 16843465, 2130969539};
    public static final int[] IDS_p6 = {2130969684};
    /**
     * Each of these five entries also occurs in IDS_v2, whereas IDS_y2 lacks the last one,
     * 2130969910.
     */
    public static final int[] IDS_q6 = {16842972, 16843551, 2130969290, 2130969491, 2130969910};
    public static final int[] IDS_r6 = {2130969384};
    public static final int[] IDS_t6 = {2130969448, 2130969905};
    public static final int[] IDS_u6 = {2130969542, 2130969548};
    public static final int[] IDS_v6 = {16842948, 16842987, 16842993, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969253, 2130969608, 2130969669, 2130969675};
    public static final int[] IDS_w6 = {2130969188};
    public static final int[] IDS_x6 = {2130968682};
    public static final int[] IDS_z6 = {16842804, 16843087, 16843088, 2130968963, 2130968965, 2130969005, 2130969131, 2130969155, 2130969522, 2130969697, 2130969698, 2130969829};
    public static final int[] IDS_A6 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968623, 2130968624, 2130968636, 2130968785, 2130968866, 2130968964, 2130969144, 2130969147, 2130969155, 2130969175, 2130969250, 2130969594, 2130969595, 2130969621, 2130969622, 2130969623, 2130969704, 2130969713, 2130969902, 2130969911};
    /**
     * 2130968898 is missing between index 4 (2130968897) and index 5 (2130968899), so entry i is
     * 2130968893 + i only up to i = 4 and 2130968894 + i after it; the missing value occurs in
     * IDS_S3.
     */
    public static final int[] IDS_B6 = {2130968893, 2130968894, 2130968895, 2130968896, 2130968897, 2130968899, 2130968900, 2130968901, 2130968902, 2130968903};
    public static final int[] IDS_M6 = {2130968881, 2130968882, 2130968883, 2130968884, 2130968885, 2130968886, 2130968887, 2130969632, 2130969640, 2130969697, 2130969698};
    public static final int[] IDS_N6 = {16843039, 16843040, 16843840, 2130968652, 2130968677, 2130968892, 2130969632, 2130969640};
    /**
     * 25 entries in rising order whose runs have holes: 2130969809 to 2130969811 are held by
     * IDS_q5, 2130969815 to 2130969817 by IDS_l7 and 2130969821 to 2130969823 by IDS_B, and this
     * array holds none of those nine values.
     */
    public static final int[] IDS_T6 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969145, 2130969146, 2130969230, 2130969231, 2130969449, 2130969807, 2130969808, 2130969812, 2130969813, 2130969814, 2130969818, 2130969819, 2130969820, 2130969824, 2130969825, 2130969826, 2130969859, 2130969860, 2130969861, 2130969866};
    public static final int[] IDS_U6 = {2130969665, 2130969666, 2130969667};
    public static final int[] IDS_V6 = {16843039, 2130968610, 2130968626, 2130968649, 2130968652, 2130968653, 2130969005, 2130969402, 2130969632, 2130969640};
    public static final int[] IDS_g7 = {16842930, 16843126, 16843131, 16843362, 2130969584};
    public static final int[] IDS_h7 = {16842960, 2130968872};
    public static final int[] IDS_i7 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] IDS_j7 = {16843161};
    public static final int[] IDS_k7 = {2130968966};
    public static final int[] IDS_l7 = {16843044, 16843045, 16843074, 2130969651, 2130969673, 2130969714, 2130969715, 2130969717, 2130969815, 2130969816, 2130969817, 2130969858, 2130969868, 2130969869};
    /**
     * The one value is also the last entry of IDS_k5 and of IDS_X4, at index 0 here, 1 there and
     * 10 in IDS_X4, so only the value, not its index, matches across the three arrays.
     */
    public static final int[] IDS_m7 = {2130969903};
    public static final int[] IDS_o7 = {16842754, 16842994, 16843087};
    /**
     * The first 22 entries run 2130969718 to 2130969739 without a gap, so entry i is 2130969718 +
     * i for i up to 21; at index 22 that rule would give 2130969740 but the entry is 2130969741,
     * and 2130969743 is skipped as well before index 24 holds 2130969744.
     */
    public static final int[] IDS_p7 = {2130969718, 2130969719, 2130969720, 2130969721, 2130969722, 2130969723, 2130969724, 2130969725, 2130969726, 2130969727, 2130969728, 2130969729, 2130969730, 2130969731, 2130969732, 2130969733, 2130969734, 2130969735, 2130969736, 2130969737, 2130969738, 2130969739, 2130969741, 2130969742, 2130969744, 2130969745, 2130969746};
    public static final int[] IDS_R7 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969119, 2130969128, 2130969754, 2130969803};
    public static final int[] IDS_f8 = {2130969798};
    /**
     * The entries rise strictly from 16842766 to 2130969712, so Arrays.binarySearch returns a
     * correct position on it; the pair 2130969632, 2130969640 appears here adjacent, as it does in
     * IDS_L0.
     */
    public static final int[] IDS_h8 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705, 2130968905, 2130968906, 2130968907, 2130968908, 2130968909, 2130968910, 2130969011, 2130969012, 2130969013, 2130969014, 2130969015, 2130969016, 2130969017, 2130969018, 2130969023, 2130969024, 2130969025, 2130969026, 2130969027, 2130969028, 2130969030, 2130969031, 2130969034, 2130969149, 2130969150, 2130969151, 2130969152, 2130969158, 2130969159, 2130969160, 2130969161, 2130969553, 2130969554, 2130969555, 2130969556, 2130969557, 2130969578, 2130969579, 2130969580, 2130969587, 2130969588, 2130969589, 2130969632, 2130969640, 2130969677, 2130969678, 2130969679, 2130969680, 2130969681, 2130969682, 2130969683, 2130969710, 2130969711, 2130969712};
    public static final int[] IDS_A9 = {16842804, 2130969019, 2130969020};
    /**
     * The six values 2130968875 to 2130968880 appear in the same order as in IDS_a, at indexes 5
     * to 10 here and 3 to 8 there, so the two arrays differ by two positions in that stretch.
     */
    public static final int[] IDS_E9 = {16842927, 16843072, 2130968714, 2130968793, 2130968794, 2130968875, 2130968876, 2130968877, 2130968878, 2130968879, 2130968880, 2130969345, 2130969347, 2130969403, 2130969443, 2130969520, 2130969521, 2130969584, 2130969705, 2130969707, 2130969708, 2130969830, 2130969834, 2130969835, 2130969836, 2130969837, 2130969838, 2130969839, 2130969841, 2130969842};
    public static final int[] IDS_F9 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968652};
    public static final int[] IDS_G9 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840};
    public static final int[] IDS_H9 = {16842960, 2130968642, 2130968869, 2130968870, 2130969000, 2130969252, 2130969488, 2130969558, 2130969676, 2130969870, 2130969872};
    /**
     * 2130968872 at index 0 is also the second entry of IDS_h7; the other four, 2130969603 to
     * 2130969606, are consecutive, so for i from 1 to 4 entry i is 2130969602 + i.
     */
    public static final int[] IDS_I9 = {2130968872, 2130969603, 2130969604, 2130969605, 2130969606};
    public static final int[] IDS_J9 = {16842752, 16842970, 2130969544, 2130969547, 2130969805};
    public static final int[] IDS_K9 = {16842964, 2130968652, 2130968653};
    /**
     * One entry; 16842948 is also index 0 of IDS_v2, IDS_w2, IDS_y2 and IDS_A3, so IDS_L9[0]
     * equals the first entry of each of them.
     */
    public static final int[] IDS_L9 = {16842948};
    /**
     * As with every IDS_ field, final fixes the reference but not the three elements, and all
     * callers share this one array object, so a store into any element is seen by every later
     * reader in the program.
     */
    public static final int[] IDS_M9 = {16842960, 16842994, 16842995};
}
