/*
 * Supplies the VideoRecClases base, through data(), with Cl8Act as the class activity to open and
 * the clases_08 drawable as its header.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.VideoRec.Clases;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls8.Cl8Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Video screen before class 8 (AdapterCls position 7 for non-subscribers).
 */
public class VideoRecClases1 extends VideoRecClases {

    @Override
    protected void data() {
        clase = Cl8Act.class;
        header = R.drawable.clases_08;
    }
}
