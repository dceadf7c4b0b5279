/*
 * Supplies the VideoRecClases base, through data(), with Cl23Act as the class activity to open and
 * the clases_23 drawable as its header.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.VideoRec.Clases;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls23.Cl23Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Video screen before class 23 (AdapterCls position 22 for non-subscribers).
 */
public class VideoRecClases8 extends VideoRecClases {

    @Override
    protected void data() {
        clase = Cl23Act.class;
        header = R.drawable.clases_23;
    }
}
