/*
 * Configures the Entreno_15 workout class numbered 19, extending ClsM: data() passes constants to
 * inherited methods, and info() constructs a DialogInfoClase9Entreno8 with this instance.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.Clase13ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity19 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer19, 0);
        // Same as MainActivity20's call. Pause_20 repeats it with 60 in place of 35.
        exercise(R.string.barra_m6_9, R.string.Desc_barra_m6_9, "barra_m6_9.gif", "GPAhm5A-am4", R.string.barra_m6_9, 35);
        // Pause_20, named second here, lists this class first in its own chain call, so the two
        // references must change together.
        chain(Pause_19.class, Pause_20.class, Clase13ActivityEntreno15.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno8(this);
    }
}
