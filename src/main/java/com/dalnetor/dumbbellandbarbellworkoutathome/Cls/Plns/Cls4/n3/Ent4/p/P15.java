/*
 * Sets up z55, the eighth and last row of C4N3E4, on the tabata layout at R.id.ejer8. It uses 10
 * seconds, against the 20 of the row.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.C4N3E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.DialogInfoClases4Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Plns.Cls4.n3.Ent4 (z55, 10 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_04, R.id.ejer8, 0);
        // z52 is the row before z55; chain gets M7 and M15 and then the training class. info
        // builds the Entreno4 dialog with this screen as its Context.
        exercise(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", R.string.z52, 10);
        chain(M7.class, M15.class, C4N3E4.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases4Nivel3Entreno4(this);
    }
}
