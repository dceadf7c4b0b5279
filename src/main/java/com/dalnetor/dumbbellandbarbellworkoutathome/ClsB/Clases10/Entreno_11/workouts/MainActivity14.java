/*
 * Describes one exercise screen of the routine, placed between Pause_14 and Pause_15. It gives the
 * inherited ClsM code the layout, picture, exercise text, media names and links.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.Clase10ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity14 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer14, 0);
        // The first and fifth arguments name the same exercise here. MainActivity15 repeats this
        // exercise but passes a different fifth name.
        exercise(R.string.barra_m3_20, R.string.Desc_barra_m3_20, "barra_m3_20.gif", "1FDYUAsPMV8", R.string.barra_m3_20, 35);
        // Pause_15 follows this screen and also comes before MainActivity15, whose first link is
        // Pause_15.
        chain(Pause_14.class, Pause_15.class, Clase10ActivityEntreno11.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno7(this);
    }
}
