/*
 * Pause screen 18. data() passes ClsP the layout, image and view id ejer18, the barra_m3_17
 * exercise data ending in 60, then MainActivity17, MainActivity18 and Clase11ActivityEntreno1,
 * then the close-dialog layout. info() opens the routine's info dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_18 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer18, 0);
        // The first argument is MainActivity18's exercise and the fifth is MainActivity17's. Both
        // are barra_m3_17 here.
        exercise(R.string.barra_m3_17, R.string.Desc_barra_m3_17, "barra_m3_17.gif", "Ty7tQLXEha4", R.string.barra_m3_17, 60);
        chain(MainActivity17.class, MainActivity18.class, Clase11ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno3(this);
    }
}
