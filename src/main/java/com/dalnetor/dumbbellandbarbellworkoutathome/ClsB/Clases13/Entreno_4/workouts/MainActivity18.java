/*
 * Workout step 18 of the fourth giant-set session. It gives ClsM its screen, exercise and
 * neighbours in data(), and builds the help object in info().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause.Pause_18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity18 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_04, R.id.ejer18, 0);
        // The fifth id moves to man_m7_16, the first exercise of the next group of three, which
        // MainActivity19 sets up.
        exercise(R.string.barra_m7_16, R.string.Desc_barra_m7_16, "barra_m7_16.gif", "_tMmqWRR9jo", R.string.man_m7_16, 35);
        // Pause_19 records the same switch: it passes this step's barra_m7_16 as its fifth id.
        chain(Pause_18.class, Pause_19.class, Clase13ActivityEntreno4.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
