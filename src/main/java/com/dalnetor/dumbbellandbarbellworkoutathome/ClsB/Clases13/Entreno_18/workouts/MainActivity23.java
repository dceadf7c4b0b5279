/*
 * Configures exercise step 23 of Entreno_18, placed between Pause_23 and Pause_24. data() passes
 * ClsM its layout, image, id, exercise and neighbours, and info() opens the Entreno_18 info
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.Clase13ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause.Pause_23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity23 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer23, 0);
        // This call is identical to MainActivity22's, including the fifth resource.
        // MainActivity24, which follows by way of Pause_24, shows barra_m9_12 as well.
        exercise(R.string.barra_m9_12, R.string.Desc_barra_m9_12, "barra_m9_12.gif", "UpeQDYAVK2s", R.string.barra_m9_12, 35);
        chain(Pause_23.class, Pause_24.class, Clase13ActivityEntreno18.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno11(this);
    }
}
