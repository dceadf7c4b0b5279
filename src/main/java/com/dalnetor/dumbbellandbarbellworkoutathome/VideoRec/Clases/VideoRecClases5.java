/*
 * Supplies the VideoRecClases base, through data(), with Cl17Act as the class activity to open and
 * the clases_17 drawable as its header.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.VideoRec.Clases;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls17.Cl17Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Video screen before class 17 (AdapterCls position 16 for non-subscribers).
 */
public class VideoRecClases5 extends VideoRecClases {

    @Override
    protected void data() {
        clase = Cl17Act.class;
        header = R.drawable.clases_17;
    }
}
