/*
 * Configures the menu of stretching routine 2 through one EstMenuActivity super call. It passes
 * the layout, the est1_rutina_2 title and image, the espacio image, the "Rutina2R" prefix and the
 * ten R2R list classes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R2;

import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R2.R.R2R1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R2.R.R2R10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R2.R.R2R2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R2.R.R2R3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R2.R.R2R4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R2.R.R2R5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R2.R.R2R6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R2.R.R2R7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R2.R.R2R8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R2.R.R2R9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.EstMenuActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Stretching routine est1_rutina_2: ten lists, done ticks kept under "Rutina2RN" as its siblings
 * keep theirs.
 */
public class Est1R2Act extends EstMenuActivity {

    public Est1R2Act() {
        // 0 fills the slot where the muscle menus pass a second string id; Android never assigns 0
        // to a resource, so no string is named there. The array keeps R2R1 to R2R10 in order, with
        // R2R3 at index 2.
        super(R.layout.activity_rutinas_1_detalle, R.string.est1_rutina_2, 0,
                R.drawable.est1_rutina_2, R.drawable.espacio, "Rutina2R",
                new Class<?>[]{R2R1.class,
                        R2R2.class,
                        R2R3.class,
                        R2R4.class,
                        R2R5.class,
                        R2R6.class,
                        R2R7.class,
                        R2R8.class,
                        R2R9.class,
                        R2R10.class});
    }
}
