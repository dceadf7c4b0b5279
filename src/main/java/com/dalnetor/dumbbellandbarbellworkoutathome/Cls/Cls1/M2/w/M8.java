/*
 * Feeds ClsM exercise screen eight of Cls1 mode 2, the z08 step between P8 and P9.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Cls1.M2 (z08, 40 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer8, 0);
        // z56 appears because row nine of C1ActM2 repeats z56 after z08 at row eight. The earlier
        // z56 is row three.
        exercise(R.string.z08, R.string.Desc_z08, "z08.gif", "OzBfHyk3uvc", R.string.z56, 40);
        // The order is before, after, home, as in the other screens of this mode.
        chain(P8.class, P9.class, C1ActM2.class);
    }

    @Override
    protected void info() {
        new DC1ActM2(this);
    }
}
