/*
 * Sets up the second timed exercise step of the Cls11 run for the ClsM base. It passes the layout
 * and view id, the exercise data and the screens on either side, and info() builds the Cls11 info
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.Cl11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.DialogInfoClases11NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 2 of Cls.Cls11 (z02, 40 s), generated from the chain data.
 */
public class M2 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_11, R.id.ejer2, 0);
        // R.string.z03 is the name of the exercise that follows z02, which P3 leads into.
        exercise(R.string.z02, R.string.Desc_z02, "z02.gif", "sNKyT22Drak", R.string.z03, 40);
        // P2 comes before and P3 after, so get-ready and exercise screens alternate with matching
        // numbers.
        chain(P2.class, P3.class, Cl11Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases11NoEquip(this);
    }
}
