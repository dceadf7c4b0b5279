package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsHome;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.RutEst;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C8.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Overview of stretch class 8 (row 8 of AdaptadorEstClases): its 7 stretches, then M1; close and
 * back return to RutEst. Title and subtitle as the row shows them (est_clases_08).
 */
public class C8Act extends ClsHome {
    @Override
    protected void data() {
        screen(R.layout.activity_clase, R.drawable.est_clases_08, R.string.est_clases_08, R.string.Desc_est_clases_08);
        row(R.string.est_15, R.string.Desc_est_15, "est_15.gif", "nbjVR-l42RY", 25);
        row(R.string.est_16, R.string.Desc_est_16, "est_16.gif", "odv9Dx2dkv0", 25);
        row(R.string.est_17, R.string.Desc_est_17, "est_17.gif", "F1190s7XwEc", 25);
        row(R.string.est_18, R.string.Desc_est_18, "est_18.gif", "pkzm1ktbjrc", 25);
        row(R.string.est_52, R.string.Desc_est_52, "est_52.gif", "1IJZq3W32Dw", 25);
        row(R.string.est_53, R.string.Desc_est_53, "est_53.gif", "ln7hxwKSUqw", 25);
        row(R.string.est_54, R.string.Desc_est_54, "est_54.gif", "Xwr91DKy9-k", 25);
        chain(M1.class, RutEst.class);
    }
}
