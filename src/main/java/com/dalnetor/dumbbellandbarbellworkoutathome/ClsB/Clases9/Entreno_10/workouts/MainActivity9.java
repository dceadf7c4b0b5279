/*
 * Configures workout screen 9 of Entreno_10 through the ClsM hooks. data() passes the layout, view
 * id ejer9, exercise and chain, and info() builds the Entreno_10 info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.Clase9ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity9 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer9, 0);
        // Shows barra_m3_10 like MainActivity8, but the fifth argument is barra_m3_15, the
        // exercise MainActivity10 passes first.
        exercise(R.string.barra_m3_10, R.string.Desc_barra_m3_10, "barra_m3_10.gif", "E3_Kr-3FZwE", R.string.barra_m3_15, 35);
        // Pause_9 goes first and Pause_10 second, following the pattern, even though the imports
        // list them in the other order.
        chain(Pause_9.class, Pause_10.class, Clase9ActivityEntreno10.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno10(this);
    }
}
