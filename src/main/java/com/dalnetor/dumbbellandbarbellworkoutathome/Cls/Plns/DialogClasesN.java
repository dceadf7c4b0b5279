/*
 * Builds and shows a plan's level picker as soon as it is constructed: the dialog inflates the
 * given layout, the close icon dismisses it, and each of the three level rows starts the activity
 * class passed for it (easy n1, medium n2, hard n3). Subclasses only pass their classes to a
 * constructor; tapping a level starts its activity without dismissing the dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Level picker of a plan, written after Cls8.DialogClases8: a close button and three level rows,
 * each opening its own activity. DialogClasesK of plans 5, 6, 7 and 9 give only their levels;
 * ClsB's DialogClases1, 2, 4 and 6 give theirs with the layout cuadro_dialogo_tipo_rutina.
 */
public class DialogClasesN {

    protected DialogClasesN(final Context context, final Class<?> n1, final Class<?> n2, final Class<?> n3) {
        // Callers that give no layout get R.layout.dialog_nivel.
        this(context, R.layout.dialog_nivel, n1, n2, n3);
    }

    protected DialogClasesN(final Context context, int layout, final Class<?> n1, final Class<?> n2, final Class<?> n3) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so back or a tap outside also closes it, like the close icon.
        dialog.setCancelable(true);
        // A transparent window background leaves only the layout's own background visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(layout);

        // The layout must define all four of these ids, or the setOnClickListener calls below
        // fail.
        ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
        LinearLayout levelFacil = dialog.findViewById(R.id.levelFacil);
        LinearLayout levelMedio = dialog.findViewById(R.id.levelMedio);
        LinearLayout levelDificil = dialog.findViewById(R.id.levelDificil);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        levelFacil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, n1);
                context.startActivity(intent);
            }
        });
        levelMedio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, n2);
                context.startActivity(intent);
            }
        });
        levelDificil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, n3);
                context.startActivity(intent);
            }
        });
        // Showing here means constructing the object is enough; no caller keeps a reference.
        dialog.show();
    }
}
