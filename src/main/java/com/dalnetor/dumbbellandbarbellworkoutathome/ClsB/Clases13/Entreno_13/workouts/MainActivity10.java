/*
 * Configures one ClsM workout screen of Entreno_13. data() supplies layout, image, view id ejer10,
 * exercise resources with the value 35 and the linked classes, and info() opens the set's
 * information dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.Clase13ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity10 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer10, 0);
        // The first and fifth arguments are both barra_m2_2, the same id MainActivity11's exercise
        // call uses. Workout screens pass 35 where pause screens pass 60.
        exercise(R.string.barra_m2_2, R.string.Desc_barra_m2_2, "barra_m2_2.gif", "MEdbLbPm65E", R.string.barra_m2_2, 35);
        // MainActivityN links Pause_N and Pause_(N+1), here Pause_10 and Pause_11, then the
        // Entreno_13 home class.
        chain(Pause_10.class, Pause_11.class, Clase13ActivityEntreno13.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno6(this);
    }
}
