/*
 * Reuses the Clases10.Entreno_3 DialogInfoClase16 under this package, adding only a constructor
 * that forwards the context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9;

import android.content.Context;

public class DialogInfoClase16 extends com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.DialogInfoClase16 {
    public DialogInfoClase16(Context context) {
        super(context);
    }
}
