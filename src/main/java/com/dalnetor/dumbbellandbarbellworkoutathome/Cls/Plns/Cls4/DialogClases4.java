/*
 * Shows the level-picker dialog for this workout plan, built and shown entirely inside the
 * constructor, so creating an instance is the whole use. The close icon dismisses it, and each of
 * the three level rows starts its own activity: C4ActN1, C4ActN2 or C4ActN3.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.C4ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.C4ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.C4ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;

public class DialogClases4 {

    /**
     * The context must be an Activity. A Dialog needs one to show its window, and the intents
     * below are started without a new-task flag.
     */
    public DialogClases4(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // A transparent window background lets the rounded or shaped background of the
        // dialog_nivel layout show instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_nivel);

        // All four ids must exist in dialog_nivel. A missing one makes findViewById return null,
        // and the matching setOnClickListener call below then throws.
        ImageView buttonCancelar     = dialog.findViewById(R.id.buttonCerrar);

        LinearLayout levelFacil  = (LinearLayout) dialog.findViewById(R.id.levelFacil);
        LinearLayout levelMedio  = (LinearLayout) dialog.findViewById(R.id.levelMedio);
        LinearLayout levelDificil    = (LinearLayout) dialog.findViewById(R.id.levelDificil);

        buttonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Choosing a level starts the activity but leaves the dialog open. It closes only through
        // the close icon or a cancel, such as the back key.
        levelFacil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, C4ActN1.class);
                context.startActivity(intent);

            }
        });
        levelMedio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, C4ActN2.class);
                context.startActivity(intent);

            }
        });
        levelDificil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, C4ActN3.class);
                context.startActivity(intent);

            }
        });
        // Shown last, so every listener is already attached before the user can touch anything.
        dialog.show();
    }
}
