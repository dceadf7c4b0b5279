/*
 * Sets up the fourteenth timed exercise step of the Cls11 run for the ClsM base. It passes the
 * layout and view id, the exercise data and the screens on either side, and info() builds the
 * Cls11 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.Cl11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.DialogInfoClases11NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Exercise screen 14 of Cls.Cls11 (z32, 40 s), generated from the chain data.
 */
public class M14 extends ClsM {

    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio, R.drawable.clases_11, R.id.ejer14, 0);
        // The fifth argument, R.string.z34, names the exercise that comes next, which is the one
        // M15 shows.
        exercise(R.string.z32, R.string.Desc_z32, "z32.gif", "PCZJbQdYpsI", R.string.z34, 40);
        // P14 comes before this screen and P15 after it, with Cl11Act as the class home.
        chain(P14.class, P15.class, Cl11Act.class);
    }

    @Override
    protected void info() {
        new DialogInfoClases11NoEquip(this);
    }
}
