/*
 * Configures the muscle 4 menu of routine 1 with a single super call to EstMenuActivity. The call
 * passes the layout, musculo_5 as both text values, the est1_rutina_1 and musculo5 images, the
 * "R1M4Rutina" key prefix and ten list classes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M4;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M4.R.R10M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M4.R.R1M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M4.R.R2M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M4.R.R3M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M4.R.R4M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M4.R.R5M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M4.R.R6M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M4.R.R7M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M4.R.R8M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M4.R.R9M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstMenuActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Muscle 4 of stretching routine 1 (musculo_5): ten lists, done ticks kept under "R1M4RutinaN" as
 * R1ActM2 keeps them.
 */
public class R1ActM4 extends EstMenuActivity {

    public R1ActM4() {
        // The array is ordered R1M4 through R10M4, so R7M4 sits at index 6. The call mirrors
        // R1ActM3 except for the strings, the second image and the key prefix, which differ
        // between the two menus.
        super(R.layout.activity_rutinas_1_detalle, R.string.musculo_5, R.string.musculo_5,
                R.drawable.est1_rutina_1, R.drawable.musculo5, "R1M4Rutina",
                new Class<?>[]{R1M4.class,
                        R2M4.class,
                        R3M4.class,
                        R4M4.class,
                        R5M4.class,
                        R6M4.class,
                        R7M4.class,
                        R8M4.class,
                        R9M4.class,
                        R10M4.class});
    }
}
