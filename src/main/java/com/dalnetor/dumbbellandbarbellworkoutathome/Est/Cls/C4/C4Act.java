package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.RutEst;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C4.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Overview of stretch class 4 (row 4 of AdaptadorEstClases): its 7 stretches, then M1; close and
 * back return to RutEst. Title and subtitle as the row shows them (est_clases_04).
 */
public class C4Act extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.est_clases_04, R.string.est_clases_04, R.string.Desc_est_clases_04);
        row(R.string.est_70, R.string.Desc_est_70, "est_70.gif", "5TSZyxa5C6E", 25);
        row(R.string.est_71, R.string.Desc_est_71, "est_71.gif", "iGh0VLj7-vk", 25);
        row(R.string.est_52, R.string.Desc_est_52, "est_52.gif", "1IJZq3W32Dw", 25);
        row(R.string.est_48, R.string.Desc_est_48, "est_48.gif", "mAmGvYBPGTQ", 25);
        row(R.string.est_35, R.string.Desc_est_35, "est_35.gif", "U01a8u2M8yw", 25);
        row(R.string.est_36, R.string.Desc_est_36, "est_36.gif", "MtL6d-DBt28", 25);
        row(R.string.est_21, R.string.Desc_est_21, "est_21.gif", "nUxyg0ewsiE", 25);
        chain(M1.class, RutEst.class);
    }
}
