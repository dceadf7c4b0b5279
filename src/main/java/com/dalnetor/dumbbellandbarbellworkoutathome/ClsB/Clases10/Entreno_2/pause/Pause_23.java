/*
 * Configures the ClsP step between MainActivity22 and MainActivity23 of Entreno_2. data() supplies
 * layout, exercise, neighbours and close layout to the base class, and info() builds a
 * DialogInfoClase14 for this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.Clase10ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_23 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_14, R.id.ejer23, 0);
        exercise(R.string.barra_m7_12, R.string.Desc_barra_m7_12, "barra_m7_12.gif", "5pr-9FUZFX0", R.string.barra_m7_12, 60);
        // This step links back to MainActivity22, whose own chain names Pause_23 as the step after
        // it. It links forward to MainActivity23, whose chain names Pause_23 as the step before
        // it.
        chain(MainActivity22.class, MainActivity23.class, Clase10ActivityEntreno2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase14(this);
    }
}
