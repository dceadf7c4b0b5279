/*
 * Describes a routine menu through constructor arguments alone. It hands the EstMenuActivity base
 * a layout, the routine's title and picture, a spacer drawable, a key prefix string and the ten
 * list activities it offers.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R1;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R1.R.Est2R1R1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R1.R.Est2R1R10Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R1.R.Est2R1R2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R1.R.Est2R1R3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R1.R.Est2R1R4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R1.R.Est2R1R5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R1.R.Est2R1R6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R1.R.Est2R1R7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R1.R.Est2R1R8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R1.R.Est2R1R9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstMenuActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Stretching routine est2_rutina_1: ten lists, done ticks kept under "Est2R1RN" as its siblings
 * keep theirs.
 */
public class Est2R1Act extends EstMenuActivity {

    /**
     * The prefix "Est2R1R" differs from Est2R2Act's "Est2R2R" only in its sixth character, so the
     * two menus give the base class distinct prefixes.
     */
    public Est2R1Act() {
        // The array holds the ten list classes in numeric order. Its tenth class,
        // Est2R1R10Activity, carries a suffix the other nine lack, unlike Est2R2R10 in Est2R2Act.
        super(R.layout.activity_est1_detalle, R.string.est2_rutina_1, 0,
                R.drawable.est2_rutina_1, R.drawable.espacio, "Est2R1R",
                new Class<?>[]{Est2R1R1.class,
                        Est2R1R2.class,
                        Est2R1R3.class,
                        Est2R1R4.class,
                        Est2R1R5.class,
                        Est2R1R6.class,
                        Est2R1R7.class,
                        Est2R1R8.class,
                        Est2R1R9.class,
                        Est2R1R10Activity.class});
    }
}
