/*
 * Builds muscle 1's menu of stretching routine 1 by handing EstMenuActivity a layout, musculo_1
 * twice, the routine and muscle drawables, the key prefix "R1M1Rutina" and an array of ten list
 * classes. Which list opens at which position rests only on the order of that array.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M1;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M1.R.R10M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M1.R.R1M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M1.R.R2M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M1.R.R3M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M1.R.R4M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M1.R.R5M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M1.R.R6M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M1.R.R7M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M1.R.R8M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M1.R.R9M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstMenuActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Muscle 1 of stretching routine 1 (musculo_1): ten lists, done ticks kept under "R1M1RutinaN" as
 * R1ActM2 keeps them.
 */
public class R1ActM1 extends EstMenuActivity {

    public R1ActM1() {
        // Index 0 holds R1M1 and index 9 holds R10M1. Inserting, dropping or swapping a class
        // changes which activity each position leads to, and the prefix stays the same.
        super(R.layout.activity_rutinas_1_detalle, R.string.musculo_1, R.string.musculo_1,
                R.drawable.est1_rutina_1, R.drawable.musculo1, "R1M1Rutina",
                new Class<?>[]{R1M1.class,
                        R2M1.class,
                        R3M1.class,
                        R4M1.class,
                        R5M1.class,
                        R6M1.class,
                        R7M1.class,
                        R8M1.class,
                        R9M1.class,
                        R10M1.class});
    }
}
