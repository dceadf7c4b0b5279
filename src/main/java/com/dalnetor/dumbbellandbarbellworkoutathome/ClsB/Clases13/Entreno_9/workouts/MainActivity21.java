/*
 * Sets up workout step 21 of Entreno_9. data() hands man_m9_10 values to inherited ClsM calls, and
 * info() opens DialogInfoClase9Entreno2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.Clase13ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.pause.Pause_21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.pause.Pause_22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity21 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer21, 0);
        // The title is row 7's man_m9_10, but the fifth argument is barra_m9_1, home row 8, the
        // last row in the list.
        exercise(R.string.man_m9_10, R.string.Desc_man_m9_10, "man_m9_10.gif", "8xUcnn-GH7U", R.string.barra_m9_1, 35);
        // The chain runs Pause_21, Pause_22, then the routine home, as the numbering requires.
        chain(Pause_21.class, Pause_22.class, Clase13ActivityEntreno9.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // The dialog reference is dropped immediately after construction.
        new DialogInfoClase9Entreno2(this);
    }
}
