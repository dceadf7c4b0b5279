/*
 * Builds the est3_rutina_3 stretching menu purely from constructor arguments to EstMenuActivity: a
 * layout, the title string, the header drawable, a second drawable, the key prefix "Est3R3R" and
 * the ten list activities. The class has no other code, so any behaviour beyond these values comes
 * from EstMenuActivity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R3;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R3.R.Est3R3R1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R3.R.Est3R3R10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R3.R.Est3R3R2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R3.R.Est3R3R3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R3.R.Est3R3R4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R3.R.Est3R3R5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R3.R.Est3R3R6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R3.R.Est3R3R7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R3.R.Est3R3R8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R3.R.Est3R3R9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstMenuActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Stretching routine est3_rutina_3: ten lists, done ticks kept under "Est3R3RN" as its siblings
 * keep theirs.
 */
public class Est3R3Act extends EstMenuActivity {

    public Est3R3Act() {
        // The array lists the classes in number order, Est3R3R1 first and Est3R3R10 last, unlike
        // the imports, which sort R10 right after R1; the prefix "Est3R3R" matches these class
        // names, so adding or reordering a list means keeping the array and prefix in step.
        super(R.layout.activity_est1_detalle, R.string.est3_rutina_3, 0,
                R.drawable.est3_rutina_3, R.drawable.espacio, "Est3R3R",
                new Class<?>[]{Est3R3R1.class,
                        Est3R3R2.class,
                        Est3R3R3.class,
                        Est3R3R4.class,
                        Est3R3R5.class,
                        Est3R3R6.class,
                        Est3R3R7.class,
                        Est3R3R8.class,
                        Est3R3R9.class,
                        Est3R3R10.class});
    }
}
