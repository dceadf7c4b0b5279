/*
 * Sets up one giant-set exercise step of routine seven on the shared ClsM base. data() passes in
 * the layout, image, step id, the exercise resources and the classes this step links to. info()
 * creates the giant-set help dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity4 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_07, R.id.ejer4, 0);
        // The fifth argument, man_m6_7, is not this step's own exercise. It is the exercise that
        // MainActivity8 of this routine passes first.
        exercise(R.string.man_m6_13, R.string.Desc_man_m6_13, "man_m6_13.gif", "eYD9KZj9yP8", R.string.man_m6_7, 35);
        // The step sits between Pause_4 and Pause_5. The third class, Clase13ActivityEntreno7, is
        // the same in every step of this routine shown.
        chain(Pause_4.class, Pause_5.class, Clase13ActivityEntreno7.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        // The dialog is created but never stored in a field here.
        new DialogInfoGiantSet(this);
    }
}
