/*
 * Configures the pause screen between workout steps 21 and 22 through ClsP. data() passes the
 * layout with the ejer22 id, the upcoming exercise and the neighbouring workout steps. info()
 * opens the giant-set dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_22 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_01, R.id.ejer22, 0);
        // man_m1_16 is MainActivity22's exercise and barra_m1_13 is MainActivity21's; Pause_25
        // makes this same call because steps 24 and 25 use the same pair.
        exercise(R.string.man_m1_16, R.string.Desc_man_m1_16, "man_m1_16.gif", "9JRRe3zgWZE", R.string.barra_m1_13, 70);
        chain(MainActivity21.class, MainActivity22.class, Clase12ActivityEntreno1.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
