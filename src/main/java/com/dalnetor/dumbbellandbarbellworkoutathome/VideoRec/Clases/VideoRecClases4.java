/*
 * Supplies the VideoRecClases base, through data(), with Cl15Act as the class activity to open and
 * the clases_15 drawable as its header.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.VideoRec.Clases;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.Cl15Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Video screen before class 15 (AdapterCls position 14 for non-subscribers).
 */
public class VideoRecClases4 extends VideoRecClases {

    @Override
    protected void data() {
        clase = Cl15Act.class;
        header = R.drawable.clases_15;
    }
}
