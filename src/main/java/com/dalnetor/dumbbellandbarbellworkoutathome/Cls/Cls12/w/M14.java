/*
 * Sets up the fourteenth timed exercise step of the Cls12 run for the ClsM base. It passes the
 * layout and view id, the exercise data and its neighbours, and info() builds the Cls12 info
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.Cl12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.DialogInfoClases12NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 14 of Cls.Cls12 (z70, 40 s), generated from the chain data.
 */
public class M14 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_12, R.id.ejer14, 0);
        // R.string.z71 names the last exercise, which P15 and M15 both show.
        exercise(R.string.z70, R.string.Desc_z70, "z70.gif", "loYlX3awwt0", R.string.z71, 40);
        // P14 leads into this screen and P15, the final get-ready screen, follows it.
        chain(P14.class, P15.class, Cl12Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases12NoEquip(this);
    }
}
