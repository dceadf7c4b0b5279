/*
 * Supplies the VideoRecClases base, through data(), with Cl13Act as the class activity to open and
 * the clases_13 drawable as its header.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.VideoRec.Clases;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls13.Cl13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Video screen before class 13 (AdapterCls position 12 for non-subscribers).
 */
public class VideoRecClases3 extends VideoRecClases {

    @Override
    protected void data() {
        clase = Cl13Act.class;
        header = R.drawable.clases_13;
    }
}
