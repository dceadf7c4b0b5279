/*
 * Holds the constants of one ClsP step in Ent8: layout, image, view id, exercise, second name,
 * seconds and the ClsM classes around it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.Clase6Nivel1Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.DialogInfoClases6Nivel1Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 2 of Cls.Plns.Cls6.n1.Ent8 (z15, 35 s), generated from the chain data.
 */
public class P2 extends ClsP {

    @Override
    protected void data() {
        // ejer2 matches z15, the second row, with 9 as in every Ent8 step.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer2, 9);
        // The second name z11 is the row before z15; this class passes 35 seconds, whereas M2 and
        // the home row use 25.
        exercise(R.string.z15, R.string.Desc_z15, "z15.gif", "SzlE8B9SV6U", R.string.z11, 35);
        // Between M1 and M2, and M1 lists this class in its second slot.
        chain(M1.class, M2.class, Clase6Nivel1Entreno8.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel1Entreno8(this);
    }
}
