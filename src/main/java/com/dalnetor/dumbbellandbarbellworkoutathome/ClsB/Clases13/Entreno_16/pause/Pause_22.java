/*
 * Defines the Entreno_16 pause class numbered 22 as a ClsP subclass: data() gives constants to
 * inherited methods, and info() constructs a DialogInfoClase9Entreno9 with this instance.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.Clase13ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_16.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_22 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer22, 0);
        // The fifth argument, man_m2_10, is Pause_21's exercise string rather than this class's
        // barra_m2_4. Pause_19 follows the same arrangement.
        exercise(R.string.barra_m2_4, R.string.Desc_barra_m2_4, "barra_m2_4.gif", "lnQN-X_h2qE", R.string.man_m2_10, 60);
        // MainActivity22 comes second here and first in Pause_23's chain call.
        chain(MainActivity21.class, MainActivity22.class, Clase13ActivityEntreno16.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno9(this);
    }
}
