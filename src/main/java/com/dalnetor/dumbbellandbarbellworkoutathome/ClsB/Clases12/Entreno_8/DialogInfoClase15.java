/*
 * Gives Entreno_8 its own DialogInfoClase15 by subclassing the same-named Clases10 dialog. The
 * superclass is written out in full because the simple names clash.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8;

import android.content.Context;

public class DialogInfoClase15 extends com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.DialogInfoClase15 {
    public DialogInfoClase15(Context context) {
        super(context);
    }
}
