/*
 * Sets up exercise step 13 of Ent14 through the ClsM data and info hooks, and links it to the
 * get-ready screens P13 and P14 and to the overview C5N3E14.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.C5N3E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.DialogInfoClases5Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 13 of Cls.Plns.Cls5.n3.Ent14 (z45, 35 s), generated from the chain data.
 */
public class M13 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_05, R.id.ejer13, 0);
        // The fifth argument, z33, is the exercise that M14 shows. On exercise screens this
        // argument names the exercise that follows.
        exercise(R.string.z45, R.string.Desc_z45, "z45.gif", "Gd_n6VHpwJQ", R.string.z33, 35);
        // The neighbours are ordered with the same-numbered get-ready screen first, then the next
        // one, then the overview. Swapping P13 and P14 would reverse the links.
        chain(P13.class, P14.class, C5N3E14.class);
    }

    @Override
    protected void info() {
        // Builds the Ent14 info dialog, the same one that M11 and M14 build.
        new DialogInfoClases5Nivel3Entreno14(this);
    }
}
