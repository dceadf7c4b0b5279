/*
 * Feeds ClsM's screen(), exercise() and chain() the data for exercise screen eight of Cls1 mode 1,
 * and opens DC1ActM1 from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.C1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.DC1ActM1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M1.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 8 of Cls.Cls1.M1 (z37, 40 s), generated from the chain data.
 */
public class M8 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer8, 0);
        // z37 is this screen's exercise. z40 is a second exercise name passed after the text key,
        // and 40 is the seconds value.
        exercise(R.string.z37, R.string.Desc_z37, "z37.gif", "rOmAC7jScvU", R.string.z40, 40);
        // The argument order is the screen before (P8), the screen after (P9), then the mode home
        // C1ActM1.
        chain(P8.class, P9.class, C1ActM1.class);
    }

    @Override
    protected void info() {
        new DC1ActM1(this);
    }
}
