/*
 * Entreno_21 pause step 18, linking MainActivity17 and MainActivity18. data() sets its content and
 * info() opens the routine dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.Clase13ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_18 extends ClsP {
    @Override
    protected void data() {
        // The 0 in the last slot is the same in all the step screens.
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer18, 0);
        // man_m9_7 fills both exercise slots and follows the same naming rule for name, Desc_ name
        // and gif as the other steps. The identifier string always travels with the exercise.
        exercise(R.string.man_m9_7, R.string.Desc_man_m9_7, "man_m9_7.gif", "P0K-WxUm-OA", R.string.man_m9_7, 60);
        chain(MainActivity17.class, MainActivity18.class, Clase13ActivityEntreno21.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno14(this);
    }
}
