/*
 * Configures the Ent6 step between M13 and M14. It hands the screen, exercise and neighbour data
 * to ClsP and opens the Ent6 info dialog when info() is called.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.C5N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.DialogInfoClases5Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 14 of Cls.Plns.Cls5.n2.Ent6 (z32, 40 s), generated from the chain data.
 */
public class P14 extends ClsP {

    @Override
    protected void data() {
        // ejer14 is the same view id that M14 passes, because both screens are for the fourteenth
        // exercise.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer14, 0);
        // Passes the same z32 name, GIF, token and 40 seconds as M14. z28 fills the slot where P13
        // puts its predecessor's exercise.
        exercise(R.string.z32, R.string.Desc_z32, "z32.gif", "PCZJbQdYpsI", R.string.z28, 40);
        // M13 is the neighbour before this screen and M14 the one after it.
        chain(M13.class, M14.class, C5N2E6.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel2Entreno6(this);
    }
}
