/*
 * Runs one timed exercise screen: it shows the exercise name, an animated GIF and a 20-second
 * countdown, then moves on to P7 when time runs out. onCreate wires the buttons and starts a
 * CountDownTimer. The pause, info, share and close handlers set isPaused instead of cancelling the
 * timer, so the running timer's next onTick sees the flag, cancels itself, and keeps the last
 * remaining time in timeRemaining. The continuar button builds a fresh timer from timeRemaining,
 * and onStop/onStart use resumeOnStart to stop and later restart it the same way. Voice cues and
 * the finish whistle depend on the default preferences "voz" and "pito", while a separate
 * preference file decides whether the bottom banner ad is shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.C5N2E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.DialogInfoClases5Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {

/**contador-regresivo*/
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds; it is also the divisor base for the progress value in
     * both timers.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Checked on every tick: when true, the timer cancels itself on its next tick, about 100 ms
     * later, rather than at the moment the flag is set.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen or quitting the routine; like isPaused, it makes the next tick
     * cancel the timer, but the continuar handler clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continuar handler
     * restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown that was
     * interrupted by the screen going away, not one the user paused.
     */
    private boolean resumeOnStart = false;
/**fin_contador-regresivo*/

/**datos_de_la_actividad*/
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
/**fin_datos_de_la_actividad*/

/**compartir-preferences*/
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Reads a subscription flag from PREF_FILE; a key that was never saved counts as false.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously, so the flag can be read back as soon as this call returns.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    /**fin_compartir-preferences*/

/**inicio delonCreate*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        /**clases0informacion*/

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog's constructor is assumed to show it; the reference is not kept. The
                // timer stays paused until continuar is tapped.
                DialogInfoClases5Nivel2Entreno10 customDialogClaseInfo = new DialogInfoClases5Nivel2Entreno10(M6.this);
            }
        });
        /**fin_clases0informacion*/

        /**datos_de_la_actividad*/
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        // Name of the next exercise, spoken when moving on to P7 either by the right button or
        // when the countdown ends.
        ejercicioNext = getResources().getString(R.string.z102);
        /**fin_datos_de_la_actividad*/

        /**imagenfondo*/
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        /**fin_imagenfondo*/

        /**nombre_del_ejercicio*/
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        /**fin_nombre_del_ejercicio*/

        /**gif_del_ejercicio*/
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the GIF from the app's assets into memory; if the asset can't be read, the
        // exception is ignored and the view stays empty while the rest of the screen works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        /**fin_gif_del_ejercicio*/

        /**descripcionejercicio*/
        final String titulo2     = ejercicioName;
        final String desc2       = ejercicioDesc;
        final String gif2        = ejercicioGif;
        final String video2 = ejercicioVideo;

        /**fin_descripcionejercicio*/

        /**icono_centro*/
        ImageView ejer6 = (ImageView)findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);
        /**fin_icono_centro*/

        /**abrir_nueva_activity_detalles_del ejercicio*/
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown before the detail activity opens, so time does not run
                // while the user reads.
                isPaused = true;
                Intent intent = new Intent(M6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        /**fin_abrir_nueva_activity_detalles_del ejercicio*/

        /**obtener_estado_de_audio*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        /**fin_obtener_estado_de_audio*/

        /**contador_regresivo*/
        duration = Integer.parseInt("20");

        // Assigned before the subscription check so that the lifecycle methods at the end of the
        // class can forward pause/resume/destroy to the same view.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags is enough to hide the banner; only when all
        // three are false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any existing timer first so that two timers never tick at once and
                // overwrite timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, not from duration, so a countdown paused at 12400 ms
                // resumes at 12400 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto the bar: with duration 20 the divisor
                            // is 200, so 20000 ms gives 100 and 10000 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues are on unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });
        /**pausa*/
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the flag and the GIF change here; the timer cancels itself on its next
                // tick, and timeRemaining keeps the value needed by continuar.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });
        /**fin_pausa*/

        /**pasar_al_ejercicio_anterior*/
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel on its next tick instead of
                // finishing and jumping to P7 after this activity has already moved to P6.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(M6.this, P6.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the previous exercise appear
                // instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /**fin_pasar_al_ejercicio_anterior*/

        /**pasar_al_siguiente_ejercicio*/
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same stop sequence as the left button, so the old timer cannot fire
                // onCountdownFinish and open P7 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(M6.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        /**fin_pasar_al_siguiente_ejercicio*/

        /**cerrar_activity*/
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown while the close dialog is up; choosing to continue only
                // closes the dialog, so the user must tap continuar to resume.
                DialogCerrarRutina customDialogClaseInfo = new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        /**fin_cerrar_activity*/

        /**iniciar_el_compartir_fuera de la app*/
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before the system share chooser covers the screen.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        /**fin_iniciar_el_compartir_fuera de la app*/

        /**contador-regresivo*/
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        // Created after the click listeners are set; the listeners only run on user taps, which
        // come after onCreate returns, so they see an initialised manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 seconds times 1000 gives 20000 ms; the multiplication is int arithmetic, which is
        // enough for this range.
        long durationMillis = duration * 1000;

        // Started last, after progressBar and textView are assigned, because onTick writes to
        // both.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Identical to the continuar timer's tick logic; a change to the progress mapping
                // must be made in both places.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        /**fin_contador-regresivo*/
    }


    /**fin delonCreate*/

    /**GIF*/
    @Override
    protected void onStart() {
        // Restarts the GIF every time the screen becomes visible, even if the countdown is still
        // paused.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler so the restart follows the same path as a user tap: it
            // cancels the old timer, clears the flags and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; if the user had already
        // paused, it stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, because no ticks would reach the self-cancel check while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**fin_GIF*/

    public void onBackPressed(){
        // Pressing back does not leave the screen; it pauses the countdown and asks through the
        // close dialog.
        DialogCerrarRutina customDialogClaseInfo = new DialogCerrarRutina(M6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the quit-routine dialog in its constructor, so creating an instance is
     * enough to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            // Must be called before setContentView, or the no-title feature cannot be applied.
            dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer as cancelled so a pending tick stops it rather than leading
                    // to onCountdownFinish.
                    isCanceled = true;
                    // Finishes this activity and those below it in the task, then opens C5N2E10 as
                    // the new screen.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N2E10.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called from either timer's onFinish when time runs out: it empties the bar, plays the
     * whistle unless "pito" is off, announces the next exercise unless "voz" is off, then replaces
     * this screen with P7 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text);
        }
        Intent intent = new Intent(this, P7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }



    /**anuncios*/
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private void setUpBottomBanner() {
        // Marks requests from the device with this identifier as test requests; the request is
        // sent only for users without a subscription.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing the ad has no effect on the countdown.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Guarded against a missing view; the banner still receives pause and resume calls when it
        // was hidden for subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view when the activity is destroyed, for example after finish() in
            // the navigation handlers.
            mBottomBanner.destroy();
        }
    }
    /**fin_anuncios*/
}
