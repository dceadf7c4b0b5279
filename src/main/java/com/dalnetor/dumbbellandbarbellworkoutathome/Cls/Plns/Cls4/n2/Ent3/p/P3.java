/*
 * Configures the get-ready step for z78, the third Ent3 exercise, placed between M2 and M3. data()
 * passes fixed values to ClsP, and info() builds the Ent3 info dialog with this activity as
 * Context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.C4N2E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.DialogInfoClases4Nivel2Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 3 of Cls.Plns.Cls4.n2.Ent3 (z78, 10 s), generated from the chain data.
 */
public class P3 extends ClsP {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_tabata, R.drawable.clases_04, R.id.ejer3, 0);
        // The fifth value, z15, is the second overview row, the exercise done before z78. Exercise
        // steps such as M5 put the following exercise in this position instead.
        exercise(R.string.z78, R.string.Desc_z78, "z78.gif", "P4JLDGwpY1w", R.string.z15, 10);
        chain(M2.class, M3.class, C4N2E3.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases4Nivel2Entreno3(this);
    }
}
