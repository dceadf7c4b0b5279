/*
 * Provides Entreno_5 pause 3 as a ClsP subclass. Its data() follows the workout layout of calls
 * but lists workout classes in chain().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_3 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_05, R.id.ejer3, 0);
        // man_m8_13 is the resource MainActivity2 passes last. Pause_9 repeats these exact
        // exercise arguments.
        exercise(R.string.man_m8_13, R.string.Desc_man_m8_13, "man_m8_13.gif", "PvTe4FS6EcA", R.string.man_m8_7, 10);
        // MainActivity2 and MainActivity3 follow this class's number as N−1 and N.
        chain(MainActivity2.class, MainActivity3.class, Clase13ActivityEntreno5.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
