/*
 * Sets up the last exercise step of the Cls11 run for the ClsM base. It passes the layout and view
 * id, the z34 exercise data and its neighbours, and info() builds the Cls11 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.Cl11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.DialogInfoClases11NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 15 of Cls.Cls11 (z34, 40 s), generated from the chain data.
 */
public class M15 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_11, R.id.ejer15, 0);
        // 0 takes the place of a following exercise's name because nothing comes after z34.
        exercise(R.string.z34, R.string.Desc_z34, "z34.gif", "3HQdnyGzHEU", 0, 40);
        // null as the second class ends the run: only P15 comes before this screen, and Cl11Act is
        // the home.
        chain(P15.class, null, Cl11Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases11NoEquip(this);
    }
}
