/*
 * Configures the class numbered 20 in Entreno_15's pause package as a ClsP subclass: data() hands
 * fixed resource ids, exercise details and neighbouring classes to inherited methods, and info()
 * constructs a DialogInfoClase9Entreno8 with this instance.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.Clase13ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_20 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider_varios_ejercicios, R.drawable.clases_b_09, R.id.ejer20, 0);
        // Matches the exercise call of MainActivity19 and MainActivity20 except the final 60,
        // where those workout classes pass 35.
        exercise(R.string.barra_m6_9, R.string.Desc_barra_m6_9, "barra_m6_9.gif", "GPAhm5A-am4", R.string.barra_m6_9, 60);
        // MainActivity19 lists this class second in its own chain call, so renumbering either
        // class means editing both calls.
        chain(MainActivity19.class, MainActivity20.class, Clase13ActivityEntreno15.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoClase9Entreno8(this);
    }
}
