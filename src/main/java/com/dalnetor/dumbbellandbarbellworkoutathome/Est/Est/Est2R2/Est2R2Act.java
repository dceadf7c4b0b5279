/*
 * Describes the est2_rutina_2 menu solely through its constructor. It hands the EstMenuActivity
 * base the detail layout that Est2R1Act also uses, this routine's title and picture, a spacer
 * drawable, the "Est2R2R" prefix and ten list classes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R2;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R2.R.Est2R2R1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R2.R.Est2R2R10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R2.R.Est2R2R2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R2.R.Est2R2R3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R2.R.Est2R2R4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R2.R.Est2R2R5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R2.R.Est2R2R6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R2.R.Est2R2R7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R2.R.Est2R2R8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R2.R.Est2R2R9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstMenuActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Stretching routine est2_rutina_2: ten lists, done ticks kept under "Est2R2RN" as its siblings
 * keep theirs.
 */
public class Est2R2Act extends EstMenuActivity {

    /**
     * Keeps the third argument of 0 that Est2R1Act also passes.
     */
    public Est2R2Act() {
        // Uses the same layout and argument shape as Est2R1Act, with every routine id and the
        // prefix moved from 1 to 2. Here the tenth class is Est2R2R10, named like the nine before
        // it.
        super(R.layout.activity_est1_detalle, R.string.est2_rutina_2, 0,
                R.drawable.est2_rutina_2, R.drawable.espacio, "Est2R2R",
                new Class<?>[]{Est2R2R1.class,
                        Est2R2R2.class,
                        Est2R2R3.class,
                        Est2R2R4.class,
                        Est2R2R5.class,
                        Est2R2R6.class,
                        Est2R2R7.class,
                        Est2R2R8.class,
                        Est2R2R9.class,
                        Est2R2R10.class});
    }
}
