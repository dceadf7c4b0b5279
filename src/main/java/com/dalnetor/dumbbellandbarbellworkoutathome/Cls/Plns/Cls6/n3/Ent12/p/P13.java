/*
 * Sets up one ClsP step of Ent12 for row 13 of the overview, z49.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.Clase6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.DialogInfoClases6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 13 of Cls.Plns.Cls6.n3.Ent12 (z49, 55 s), generated from the chain data.
 */
public class P13 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer13, 0);
        // The fifth argument, z55, is row 12, the exercise before z49.
        exercise(R.string.z49, R.string.Desc_z49, "z49.gif", "P7nsub4t6AE", R.string.z55, 55);
        // Links M12 and M13, numbered on either side of this step.
        chain(M12.class, M13.class, Clase6Nivel3Entreno12.class);
    }

    @Override
    protected void info() {
        // Uses this activity as the Context and keeps no reference.
        new DialogInfoClases6Nivel3Entreno12(this);
    }
}
