/*
 * Exposes the Clases5 nivel_1 DialogInfoWeider under the Entreno_16 package; it shares the
 * parent's simple name, so the parent must be written fully qualified.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16;

import android.content.Context;

public class DialogInfoWeider extends com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_1.DialogInfoWeider {
    public DialogInfoWeider(Context context) {
        super(context);
    }
}
