/*
 * Workout screen 23, showing barra_m3_8. data() supplies ClsM with the layout, image and view id
 * ejer23, the exercise data ending in 35, the linked classes and the close-dialog layout. info()
 * shows DialogInfoClase9Entreno3.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause.Pause_23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity23 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer23, 0);
        exercise(R.string.barra_m3_8, R.string.Desc_barra_m3_8, "barra_m3_8.gif", "s9szaaMkMdY", R.string.barra_m3_8, 35);
        chain(Pause_23.class, Pause_24.class, Clase11ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // The dialog object is not kept, so any effect it has comes from its constructor.
        new DialogInfoClase9Entreno3(this);
    }
}
