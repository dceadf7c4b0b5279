/*
 * Configures Entreno_5 workout 23, which repeats MainActivity20's exercise data under its own view
 * id and pauses.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause.Pause_23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity23 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_05, R.id.ejer23, 0);
        // Same six arguments as MainActivity20: man_m8_8 with its description and gif, then
        // man_m8_5 and 35. Editing one without the other makes the two rounds of the cycle differ.
        exercise(R.string.man_m8_8, R.string.Desc_man_m8_8, "man_m8_8.gif", "kGWLLbB3Wy0", R.string.man_m8_5, 35);
        // Pause_23 and Pause_24 follow the number as N and N+1.
        chain(Pause_23.class, Pause_24.class, Clase13ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
