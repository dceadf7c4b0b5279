/*
 * Builds the mode 6 home by giving ClsHome a header that differs from mode 5 only in cls1_modo_6,
 * then fifteen exercise rows, then the classes M1 and Cl1Act. Row n carries the values that this
 * mode's screens numbered n pass to exercise(): row 4 is z15, as in M4, and row 5 is z22, as in
 * P5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.Cl1Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M6.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Home of mode 6 of class 1: its exercises, settings and the 10-second start; back goes to where its list was opened.
 * Generated from the chain data.
 */
public class C1ActM6 extends ClsHome {

    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.clases_01, R.string.clases_01, R.string.cls1_modo_6);
        // Rows z15 and z22 repeat the gif names and strings used in C1ActM5. The values are copied
        // per mode, so an edit to one exercise has to be made in both homes and their screens.
        row(R.string.z02, R.string.Desc_z02, "z02.gif", "sNKyT22Drak", 40);
        row(R.string.z03, R.string.Desc_z03, "z03.gif", "x08sjIS7Q-Y", 40);
        row(R.string.z08, R.string.Desc_z08, "z08.gif", "OzBfHyk3uvc", 40);
        row(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", 40);
        row(R.string.z22, R.string.Desc_z22, "z22.gif", "8DfxDglAL5Y", 40);
        row(R.string.z34, R.string.Desc_z34, "z34.gif", "3HQdnyGzHEU", 40);
        row(R.string.z59, R.string.Desc_z59, "z59.gif", "diViHOkOZyg", 40);
        row(R.string.z88, R.string.Desc_z88, "z88.gif", "rOk4p4_Rjdc", 40);
        row(R.string.z89, R.string.Desc_z89, "z89.gif", "io7QFa_4zgk", 40);
        row(R.string.z91, R.string.Desc_z91, "z91.gif", "z53Hkzkpvic", 40);
        row(R.string.z93, R.string.Desc_z93, "z93.gif", "Q2eWSg5oHZw", 40);
        row(R.string.z56, R.string.Desc_z56, "z56.gif", "PefclAK8zFk", 40);
        row(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", 40);
        row(R.string.z101, R.string.Desc_z101, "z101.gif", "zZxMxLtjVgI", 40);
        row(R.string.z105, R.string.Desc_z105, "z105.gif", "Yas0kF33MVE", 40);
        chain(M1.class, Cl1Act.class);
    }
}
