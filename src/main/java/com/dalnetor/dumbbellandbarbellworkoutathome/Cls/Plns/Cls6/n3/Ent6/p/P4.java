/*
 * Configures a 40-second step for z07, the fourth row of Clase6Nivel3Entreno6, at ejer4, chained
 * between M3 and M4.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.Clase6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.DialogInfoClases6Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent6.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 4 of Cls.Plns.Cls6.n3.Ent6 (z07, 40 s), generated from the chain data.
 */
public class P4 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_06, R.id.ejer4, 0);
        // z63 is the third row, directly before z07; it appears only once in this training.
        exercise(R.string.z07, R.string.Desc_z07, "z07.gif", "HPfyY8XATxo", R.string.z63, 40);
        // M3 fills the first class slot and M4 the second, matching slot ejer4 and the fourth row.
        chain(M3.class, M4.class, Clase6Nivel3Entreno6.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases6Nivel3Entreno6(this);
    }
}
