/*
 * Entreno_7 step between Pause_22 and Pause_23, with the same exercise arguments as MainActivity19
 * and MainActivity25.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsM;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause.Pause_22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause.Pause_23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class MainActivity22 extends ClsM {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_07, R.id.ejer22, 0);
        // man_m6_9, passed fifth, is the first id of MainActivity23. A man_m6_6, man_m6_9,
        // man_m6_5 run therefore starts here, as it did at MainActivity19.
        exercise(R.string.man_m6_6, R.string.Desc_man_m6_6, "man_m6_6.gif", "ydrrNlJvLlM", R.string.man_m6_9, 35);
        chain(Pause_22.class, Pause_23.class, Clase13ActivityEntreno7.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
