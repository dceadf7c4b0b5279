/*
 * Configures the menu for muscle 3 of routine 1 through one super call. It hands EstMenuActivity a
 * layout, the musculo_12 string twice, two images, the "R1M3Rutina" key prefix and the ten list
 * classes, and adds no methods or fields of its own.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M3;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M3.R.R10M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M3.R.R1M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M3.R.R2M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M3.R.R3M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M3.R.R4M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M3.R.R5M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M3.R.R6M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M3.R.R7M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M3.R.R8M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M3.R.R9M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstMenuActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Muscle 3 of stretching routine 1 (musculo_12): ten lists, done ticks kept under "R1M3RutinaN" as
 * R1ActM2 keeps them.
 */
public class R1ActM3 extends EstMenuActivity {

    public R1ActM3() {
        // Class objects go in rather than instances, so no list screen is built here. The array
        // runs R1M3 to R10M3 in order, so index 0 is list 1 and index 5 is R6M3.
        super(R.layout.activity_rutinas_1_detalle, R.string.musculo_12, R.string.musculo_12,
                R.drawable.est1_rutina_1, R.drawable.musculo3, "R1M3Rutina",
                new Class<?>[]{R1M3.class,
                        R2M3.class,
                        R3M3.class,
                        R4M3.class,
                        R5M3.class,
                        R6M3.class,
                        R7M3.class,
                        R8M3.class,
                        R9M3.class,
                        R10M3.class});
    }
}
