/*
 * Supplies the ClsP base with a pause step: view id R.id.ejer17, the barra_m3_17 strings and gif,
 * and links to MainActivity16, MainActivity17 and the Entreno7 routine class.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.Clase10ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_17 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer17, 0);
        // Unlike Pause_16, the first and fifth string ids are both barra_m3_17.
        exercise(R.string.barra_m3_17, R.string.Desc_barra_m3_17, "barra_m3_17.gif", "Ty7tQLXEha4", R.string.barra_m3_17, 60);
        // The two workout classes are numbered one below 17 and equal to 17.
        chain(MainActivity16.class, MainActivity17.class, Clase10ActivityEntreno7.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // info() builds DialogInfoClase9Entreno3 around this activity and keeps no reference to
        // it.
        new DialogInfoClase9Entreno3(this);
    }
}
