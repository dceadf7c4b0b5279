/*
 * Sets up the get-ready step that shows exercise 10 of Ent15, and names exercise screens M9 and
 * M10 and the overview as its neighbours.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.C5N3E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.DialogInfoClases5Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Get-ready screen 10 of Cls.Plns.Cls5.n3.Ent15 (z65, 40 s), generated from the chain data.
 */
public class P10 extends ClsP {

    @Override
    protected void data() {
        // R.id.ejer10 matches the class number, and the layout is the same one the Ent15 exercise
        // screens use.
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer10, 0);
        // z65 is row 10 of C5N3E15 and the fifth argument, z64, is row 9. On get-ready screens
        // this argument names the preceding exercise. 40 is used here, against 35 on the exercise
        // screens.
        exercise(R.string.z65, R.string.Desc_z65, "z65.gif", "BCW8kgr8D9c", R.string.z64, 40);
        // Passes M9, the exercise screen one number lower, then M10, the one with this screen's
        // number, then C5N3E15.
        chain(M9.class, M10.class, C5N3E15.class);
    }

    @Override
    protected void info() {
        // Builds the Ent15 info dialog with this activity as its Context.
        new DialogInfoClases5Nivel3Entreno15(this);
    }
}
