/*
 * Builds the menu screen for stretching routine est2_rutina_3 by passing the shared menu base
 * class a layout, title string, image resources, a key prefix and ten list activities. The class
 * adds no fields or logic of its own, so all behavior comes from EstMenuActivity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R3;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R3.R.Est2R3R1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R3.R.Est2R3R10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R3.R.Est2R3R2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R3.R.Est2R3R3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R3.R.Est2R3R4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R3.R.Est2R3R5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R3.R.Est2R3R6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R3.R.Est2R3R7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R3.R.Est2R3R8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R3.R.Est2R3R9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstMenuActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Stretching routine est2_rutina_3: ten lists, done ticks kept under "Est2R3RN" as its siblings
 * keep theirs.
 */
public class Est2R3Act extends EstMenuActivity {

    public Est2R3Act() {
        // The array runs in numeric order, R1 to R10, although the imports sort R10 after R1.
        // Several entries get their stretches by inheritance: Est2R3R1 and Est2R3R10 extend Est2R4
        // lists, while Est2R3R8 and Est2R3R9 extend Est2R2 lists.
        super(R.layout.activity_est1_detalle, R.string.est2_rutina_3, 0,
                R.drawable.est2_rutina_3, R.drawable.espacio, "Est2R3R",
                new Class<?>[]{Est2R3R1.class,
                        Est2R3R2.class,
                        Est2R3R3.class,
                        Est2R3R4.class,
                        Est2R3R5.class,
                        Est2R3R6.class,
                        Est2R3R7.class,
                        Est2R3R8.class,
                        Est2R3R9.class,
                        Est2R3R10.class});
    }
}
