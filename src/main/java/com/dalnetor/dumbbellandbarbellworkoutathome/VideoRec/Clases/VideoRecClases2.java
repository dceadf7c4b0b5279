/*
 * Supplies the VideoRecClases base, through data(), with Cl10Act as the class activity to open and
 * the clases_10 drawable as its header.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.VideoRec.Clases;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls10.Cl10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Video screen before class 10 (AdapterCls position 9 for non-subscribers).
 */
public class VideoRecClases2 extends VideoRecClases {

    @Override
    protected void data() {
        clase = Cl10Act.class;
        header = R.drawable.clases_10;
    }
}
