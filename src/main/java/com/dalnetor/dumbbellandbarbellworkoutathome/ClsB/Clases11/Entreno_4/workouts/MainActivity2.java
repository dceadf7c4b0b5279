/*
 * Sets up an exercise screen of the Clases11 Entreno_4 routine through ClsM's data() and info()
 * hooks. It supplies the man_m3_1 resources, the ejer2 view id and the Pause_2/Pause_3 neighbours,
 * and shows DialogInfoWeider from info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.Clase11ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity2 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_03, R.id.ejer2, 0);
        // Matches Pause_2's exercise arguments except for the last one, which is 35 here and 60
        // there.
        exercise(R.string.man_m3_1, R.string.Desc_man_m3_1, "man_m3_1.gif", "HApp2x3oACg", R.string.man_m3_1, 35);
        chain(Pause_2.class, Pause_3.class, Clase11ActivityEntreno4.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
