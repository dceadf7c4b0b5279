/*
 * Sets Entreno_2 step 24 on ClsM with the man_m2_8 exercise and links to Pause_24 and Pause_25.
 * info shows the giant-set dialog for this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause.Pause_25;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity24 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_02, R.id.ejer24, 0);
        // This call matches MainActivity21 exactly: the title is man_m2_8 and the fifth argument
        // is barra_m2_14, unlike MainActivity23, which repeats man_m2_8.
        exercise(R.string.man_m2_8, R.string.Desc_man_m2_8, "man_m2_8.gif", "UsZvVJwWlQw", R.string.barra_m2_14, 35);
        // Pause_24 is the second class in MainActivity23, which keeps the pair joined.
        chain(Pause_24.class, Pause_25.class, Clase13ActivityEntreno2.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
