/*
 * Gives level 3 screens a local name for the Clases13 giant set dialog; it only forwards the
 * context.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3;

import android.content.Context;

public class DialogInfoGiantSet extends com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet {
    public DialogInfoGiantSet(Context context) {
        super(context);
    }
}
