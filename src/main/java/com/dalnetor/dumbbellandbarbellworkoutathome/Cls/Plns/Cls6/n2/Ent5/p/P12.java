/*
 * Sets the get-ready pause of Ent5 before its twelfth exercise, z55. It runs 60 seconds on the
 * plain exercise layout, not the tabata one used by the Ent3 and Ent4 pauses.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.Clase6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.DialogInfoClases6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 12 of Cls.Plns.Cls6.n2.Ent5 (z55, 60 s), generated from the chain data.
 */
public class P12 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer12, 0);
        // z33 is row 11, the exercise just before z55.
        exercise(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", R.string.z33, 60);
        // M11 and M12 frame this pause (k = 12).
        chain(M11.class, M12.class, Clase6Nivel2Entreno5.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel2Entreno5(this);
    }
}
