package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsP;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.Clase8ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class Pause_11 extends ClsP {
    @Override
    protected void data() {
        screen(R.layout.activity_clase_ejercicio_giantset, R.drawable.clases_b_01, R.id.ejer11, 0);
        // The fifth argument, barra_m1_10, is MainActivity10's title. The 10 passed here compares
        // with the 35 that every exercise screen passes.
        exercise(R.string.barra_m1_1, R.string.Desc_barra_m1_1, "barra_m1_1.gif", "0O0t3Ajkv4A", R.string.barra_m1_10, 10);
        // MainActivity10, numbered one below this pause, comes before MainActivity11, which shares
        // its number.
        chain(MainActivity10.class, MainActivity11.class, Clase8ActivityEntreno6.class);
        closeLayout = R.layout.cuadro_dialogo_cerrar_rutina;
    }

    @Override
    protected void info() {
        new DialogInfoGiantSet(this);
    }
}
