/*
 * Sets up the last get-ready step of Ent15, showing exercise 15 and linking exercise screens M14
 * and M15 with the overview.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.C5N3E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.DialogInfoClases5Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 15 of Cls.Plns.Cls5.n3.Ent15 (z38, 40 s), generated from the chain data.
 */
public class P15 extends ClsP {

    @Override
    protected void data() {
        // R.id.ejer15 matches the class number and the fifteenth row.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer15, 0);
        // z38 is row 15 of C5N3E15 and z32 is row 14. Row 3 also holds z38, which is why P3 passes
        // the same name, description and GIF.
        exercise(R.string.z38, R.string.Desc_z38, "z38.gif", "8XToAM3I8YE", R.string.z32, 40);
        // M14 names P15 as its next get-ready screen, and M15 names it as its own, so all three
        // classes must stay consistent.
        chain(M14.class, M15.class, C5N3E15.class);
    }

    @Override
    protected void info() {
        // Builds the Ent15 info dialog with this activity as its Context.
        new DialogInfoClases5Nivel3Entreno15(this);
    }
}
