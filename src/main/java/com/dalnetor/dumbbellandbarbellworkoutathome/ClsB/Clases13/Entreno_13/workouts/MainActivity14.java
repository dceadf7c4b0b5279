/*
 * Configures the ClsM workout screen tied to ejer14 in Entreno_13. data() passes the layout,
 * image, exercise resources and linked classes to inherited calls, and info() opens the set's
 * dialog with this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.Clase13ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause.Pause_15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity14 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer14, 0);
        // man_m9_3 fills both the first and fifth argument, the same id as MainActivity15's
        // exercise. The value 35 is shared by the workout screens shown.
        exercise(R.string.man_m9_3, R.string.Desc_man_m9_3, "man_m9_3.gif", "zvabFPcYVcs", R.string.man_m9_3, 35);
        // Follows the MainActivityN pattern with Pause_14 and Pause_15, then the Entreno_13 home
        // class.
        chain(Pause_14.class, Pause_15.class, Clase13ActivityEntreno13.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno6(this);
    }
}
