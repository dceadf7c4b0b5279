/*
 * Configures the Entreno_12 workout screen bound to R.id.ejer19. data() feeds ClsM the barra_m8_5
 * exercise and its neighbouring pause classes, and info() opens DialogInfoClase9Entreno5.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.Clase13ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity19 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer19, 0);
        // The fifth argument repeats the first, barra_m8_5, which MainActivity20 also shows.
        exercise(R.string.barra_m8_5, R.string.Desc_barra_m8_5, "barra_m8_5.gif", "1mcKbZd7SlA", R.string.barra_m8_5, 35);
        // Pause_19 chains MainActivity18 and this class, so it is shared with the preceding
        // workout screen.
        chain(Pause_19.class, Pause_20.class, Clase13ActivityEntreno12.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno5(this);
    }
}
