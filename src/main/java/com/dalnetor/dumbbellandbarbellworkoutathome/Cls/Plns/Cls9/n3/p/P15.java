/*
 * Provides one Cls9 n3 screen's data to ClsP. data() passes view id ejer8, z93 with 20, and the
 * chain M7, M15, C9ActN3. info() opens the level 3 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.C9ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.DialogInfoClases9Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Plns.Cls9.n3 (z93, 20 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_07, R.id.ejer8, 0);
        // z78, the row before z93, fills the fifth slot. 20 is the value every n3 P screen shown
        // passes, while the n3 rows use 40.
        exercise(R.string.z93, R.string.Desc_z93, "z93.gif", "Q2eWSg5oHZw", R.string.z78, 20);
        // M7 and then M15 mean this screen sits between the seventh exercise screen and the last
        // one.
        chain(M7.class, M15.class, C9ActN3.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases9Nivel3(this);
    }
}
