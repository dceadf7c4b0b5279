/*
 * Workout step 26 of the third giant-set session, the step just before MainActivity27, which
 * closes the sequence. data() hands screen, exercise and neighbours to ClsM, and info() builds the
 * help object.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.Clase13ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause.Pause_26;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause.Pause_27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity26 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_03, R.id.ejer26, 0);
        // The fifth id man_m3_5 is the exercise MainActivity27 sets up as the final step.
        exercise(R.string.man_m3_21, R.string.Desc_man_m3_21, "man_m3_21.gif", "v7aAWNSzuS8", R.string.man_m3_5, 35);
        // Pause_27 is named here as the following pause and by MainActivity27 as its preceding
        // one, so renumbering it touches both steps.
        chain(Pause_26.class, Pause_27.class, Clase13ActivityEntreno3.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
