/*
 * Supplies the VideoRecClases base, through data(), with Cl21Act as the class activity to open and
 * the clases_21 drawable as its header.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.VideoRec.Clases;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.Cl21Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Video screen before class 21 (AdapterCls position 20 for non-subscribers).
 */
public class VideoRecClases7 extends VideoRecClases {

    @Override
    protected void data() {
        clase = Cl21Act.class;
        header = R.drawable.clases_21;
    }
}
