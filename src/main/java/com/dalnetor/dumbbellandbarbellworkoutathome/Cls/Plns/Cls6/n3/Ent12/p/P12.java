/*
 * Sets up one ClsP step of Ent12 for row 12 of the overview, z55.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.Clase6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.DialogInfoClases6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 12 of Cls.Plns.Cls6.n3.Ent12 (z55, 55 s), generated from the chain data.
 */
public class P12 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer12, 0);
        // The fifth argument, z33, is row 11, the exercise before z55. The value 55 is the same on
        // every Ent12 get-ready screen shown.
        exercise(R.string.z55, R.string.Desc_z55, "z55.gif", "yadSyxuu0DA", R.string.z33, 55);
        // Links M11 and M12, numbered on either side of this step.
        chain(M11.class, M12.class, Clase6Nivel3Entreno12.class);
    }

    @Override
    protected void info() {
        // Uses this activity as the Context and keeps no reference.
        new DialogInfoClases6Nivel3Entreno12(this);
    }
}
