/*
 * Fills in ClsM's data() hook for step 6 of the second workout and opens the workout's info dialog
 * from info(). Apart from its fifth exercise argument, it follows the same pattern as the other
 * steps.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.Clase11ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity6 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer6, 0);
        // The fifth argument, R.string.man_m2_5, is not this exercise's title. It is the title
        // that MainActivity8 of this workout passes first, as shown in that class.
        exercise(R.string.barra_m2_3, R.string.Desc_barra_m2_3, "barra_m2_3.gif", "HTWaWHZBueY", R.string.man_m2_5, 35);
        chain(Pause_6.class, Pause_7.class, Clase11ActivityEntreno2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno2(this);
    }
}
