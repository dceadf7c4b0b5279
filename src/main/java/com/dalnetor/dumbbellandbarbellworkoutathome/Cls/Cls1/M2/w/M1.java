/*
 * Feeds ClsM the first exercise screen of Cls1 mode 2, the one C1ActM2 passes first to its
 * chain().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 1 of Cls.Cls1.M2 (z18, 40 s), generated from the chain data.
 */
public class M1 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_01, R.id.ejer1, 0);
        // z34 is the exercise that follows z18 in C1ActM2's row list.
        exercise(R.string.z18, R.string.Desc_z18, "z18.gif", "2lynchmmi9k", R.string.z34, 40);
        // null marks that no screen precedes this one, and P2 comes next.
        chain(null, P2.class, C1ActM2.class);
    }

    @Override
    protected void info() {
        new DC1ActM2(this);
    }
}
