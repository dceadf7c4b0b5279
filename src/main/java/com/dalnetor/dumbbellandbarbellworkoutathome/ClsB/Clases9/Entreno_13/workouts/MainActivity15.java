/*
 * Sets up Entreno_13 workout screen 15 on ClsM, showing man_m3_18 with pauses 15 and 16 and
 * Clase9ActivityEntreno13.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.Clase9ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.pause.Pause_16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity15 extends ClsM {
    @Override
    protected void data() {
        // The layout and image IDs are the ones each workout and pause screen shown here passes.
        // Only ejer15 is specific to this screen.
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer15, 0);
        exercise(R.string.man_m3_18, R.string.Desc_man_m3_18, "man_m3_18.gif", "T7TWaIo9Oxs", R.string.man_m3_18, 35);
        // Pause_15 lists this class second, after MainActivity14.
        chain(Pause_15.class, Pause_16.class, Clase9ActivityEntreno13.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno13(this);
    }
}
