/*
 * Gives Clases3 level 3 its own name for the Entreno_14 DialogInfoGiantSet, forwarding only the
 * context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3;

import android.content.Context;

public class DialogInfoGiantSet extends com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet {
    public DialogInfoGiantSet(Context context) {
        super(context);
    }
}
