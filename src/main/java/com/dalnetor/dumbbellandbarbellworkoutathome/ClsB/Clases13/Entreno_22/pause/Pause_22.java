/*
 * Supplies the data for the ClsP screen with view id ejer22 in Entreno_22. It passes the
 * barra_m8_2 resources with 60 and links MainActivity21, MainActivity22 and
 * Clase13ActivityEntreno22. info() constructs a DialogInfoClase9Entreno5 with this screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.Clase13ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_22 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer22, 0);
        // barra_m8_2, the last row in Clase13ActivityEntreno22, is shown here, while the fifth
        // argument is barra_m8_5, the row before it.
        exercise(R.string.barra_m8_2, R.string.Desc_barra_m8_2, "barra_m8_2.gif", "ePEQpEVbALU", R.string.barra_m8_5, 60);
        chain(MainActivity21.class, MainActivity22.class, Clase13ActivityEntreno22.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno5(this);
    }
}
