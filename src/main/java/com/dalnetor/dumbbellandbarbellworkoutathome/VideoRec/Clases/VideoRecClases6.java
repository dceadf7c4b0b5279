/*
 * Supplies the VideoRecClases base, through data(), with Cl19Act as the class activity to open and
 * the clases_19 drawable as its header.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.VideoRec.Clases;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.Cl19Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Video screen before class 19 (AdapterCls position 18 for non-subscribers).
 */
public class VideoRecClases6 extends VideoRecClases {

    @Override
    protected void data() {
        clase = Cl19Act.class;
        header = R.drawable.clases_19;
    }
}
