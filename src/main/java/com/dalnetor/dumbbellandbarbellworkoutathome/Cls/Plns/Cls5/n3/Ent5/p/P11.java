/*
 * Gives ClsP the data of the get-ready step for z33, between M10 and M11 of training 5, with the
 * training's info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.C5N3E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.DialogInfoClases5Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent5.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 11 of Cls.Plns.Cls5.n3.Ent5 (z33, 50 s), generated from the chain data.
 */
public class P11 extends ClsP {

    @Override
    protected void data() {
        // Training 5's screens use activity_clase_ejercicio, not the tabata layout used in
        // trainings 3 and 4.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer11, 0);
        // z64 is M10's exercise, the one just done; 50 here matches the exercise time, not the 10
        // used in training 4.
        exercise(R.string.z33, R.string.Desc_z33, "z33.gif", "R4repvKqAmw", R.string.z64, 50);
        chain(M10.class, M11.class, C5N3E5.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases5Nivel3Entreno5(this);
    }
}
