/*
 * Configures step 24 of the second workout through ClsM's data() hook and opens
 * DialogInfoClase9Entreno2 from info(). It is the highest-numbered step shown for this workout.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.Clase11ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity24 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer24, 0);
        // Here the fifth argument is 0, where the other steps pass a string resource.
        exercise(R.string.barra_m9_1, R.string.Desc_barra_m9_1, "barra_m9_1.gif", "BcYNMC6P5To", 0, 35);
        // No Pause_25 is named: null stands in the place where the other steps pass the pause
        // numbered one above them.
        chain(Pause_24.class, null, Clase11ActivityEntreno2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno2(this);
    }
}
