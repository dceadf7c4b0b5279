/*
 * Configures Entreno_2 step 26 using the inherited ClsM calls for the screen, the exercise, the
 * chain to Pause_26, Pause_27 and the routine activity, and the close-dialog layout. info opens
 * the giant-set help.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause.Pause_26;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause.Pause_27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity26 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_02, R.id.ejer26, 0);
        // This is the same man_m2_8 call as in MainActivity20 and MainActivity23, with the same
        // resource in the first and fifth positions.
        exercise(R.string.man_m2_8, R.string.Desc_man_m2_8, "man_m2_8.gif", "UsZvVJwWlQw", R.string.man_m2_8, 35);
        // The pause numbers 26 and 27 follow this step's number and the next one, as in the other
        // Entreno_2 workout steps.
        chain(Pause_26.class, Pause_27.class, Clase13ActivityEntreno2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
