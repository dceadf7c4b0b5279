/*
 * Configures the Entreno_4 weider screen for R.id.ejer1 on ClsM. data() supplies the layout,
 * artwork and man_m7_1 exercise data to inherited helpers, and info() builds DialogInfoWeider.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.Clase8ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity1 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_weider, R.drawable.clases_b_08, R.id.ejer1, 0);
        exercise(R.string.man_m7_1, R.string.Desc_man_m7_1, "man_m7_1.gif", "yqgVG9zGJmY", R.string.man_m7_1, 35);
        // null fills the first chain slot, the only such case among the Entreno_4 screens shown;
        // Pause_2 in the second slot is the class MainActivity2 names first.
        chain(null, Pause_2.class, Clase8ActivityEntreno4.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoWeider(this);
    }
}
