/*
 * Defines workout screen 15 of Entreno_3. Its data() hands ClsM the layout, an exercise and a
 * chain with no second pause, and info() constructs DialogInfoWeider for this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.Clase12ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity15 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_03, R.id.ejer15, 0);
        // 0 fills the fifth slot, where every other shown exercise() call passes a string
        // resource.
        exercise(R.string.barra_m3_12, R.string.Desc_barra_m3_12, "barra_m3_12.gif", "mIqi3sd2oDY", 0, 35);
        // The null second class is unique among the screens shown. Pause_15 points here, and this
        // screen names Pause_15 back.
        chain(Pause_15.class, null, Clase12ActivityEntreno3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
