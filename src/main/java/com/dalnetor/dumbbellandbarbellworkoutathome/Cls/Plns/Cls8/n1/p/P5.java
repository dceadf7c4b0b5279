/*
 * Runs one timed exercise screen. It shows the exercise title and an animated GIF from assets,
 * then counts 60 seconds down on a text view and a progress bar. At zero it plays a whistle and
 * speaks the exercise name, each behind a preference that defaults to on, and then opens M5. The
 * isPaused and isCanceled flags are shared by the timer callbacks, the buttons and the lifecycle
 * methods: either one makes the running timer cancel itself on its next tick, and the continue
 * button builds a fresh timer from timeRemaining. onStop pauses a running count and onStart
 * resumes it by clicking continue, while the close button and the back key open an exit dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.C8ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.DialogInfoClases8Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; every spoken cue (resume, pause, exercise names) goes
     * through its initQueue.
     */
    private TTSManager ttsManager = null;
    String ejercicioName;
    /**
     * Set by every pause path (pause, info, details, share, close, back, onStop); only the
     * continue button clears it, so closing the exit dialog leaves the count paused.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (left, right, exit), so a tick that is still queued cancels
     * instead of updating the views.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining-millisecond value a tick stored; continue restarts from here, so a paused
     * count resumes where the display stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, telling onStart to resume it automatically.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Whole countdown in seconds; it sets the initial timer length and is the divisor that turns
     * remaining milliseconds into progress.
     */
    private int duration;
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Passed to the ad request builder in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    /**
     * Name of the private preferences file holding subscription flags, opened in mode 0 (private)
     * by both helpers below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key never stored, so without a saved subscription the banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(String ITEM_NAME){
        return getPreferenceObject().getBoolean(ITEM_NAME, false);
    }
    /**
     * commit() writes synchronously, so the flag is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String ITEM_NAME, boolean status){
        getPreferenceEditObject().putBoolean(ITEM_NAME,status).commit();
    }

    /**
     * Builds the whole screen, wires all buttons and starts the first countdown. The later
     * listeners depend on fields assigned here (gifImageView, sharedPref, ttsManager,
     * countDownTimer), so those assignments have to run first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Pauses the GIF and the count before handing this activity to DialogInfoClases8Nivel1.
        final ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases8Nivel1 dialogInfoActR = new DialogInfoClases8Nivel1(P5.this);
            }
        });

        // ejercicio0Name is what the left button announces, and ejercicioName is shown as the
        // title and announced at the end and by the right button.
        ejercicio0Name = this.getResources().getString(R.string.z44);
        ejercicioName = this.getResources().getString(R.string.z23);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into memory with IOUtils and hands the bytes to the GIF view; if
        // the asset can't be opened, the exception is ignored and the view stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Tints the fifth step marker red with SRC_IN, which keeps the icon's shape but replaces
        // its colours.
        final ImageView imageInfo5 = findViewById(R.id.ejer5);
        imageInfo5.setImageResource(R.drawable.ic_ejercicios);
        imageInfo5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imageInfo = findViewById(R.id.image);
        imageInfo.setImageResource(R.drawable.clases_07);

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        final LinearLayout details = findViewById(R.id.info);
        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends all four exercise values to DetailActCls as extras under the keys
                // "titulo", "desc", "gif" and "video".
                Intent detailsIntent = new Intent(P5.this, DetailActCls.class);
                detailsIntent.putExtra("titulo", title);
                detailsIntent.putExtra("desc", description);
                detailsIntent.putExtra("gif", gifName);
                detailsIntent.putExtra("video", videoId);
                startActivity(detailsIntent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches read below;
        // these are separate from the PREF_FILE subscription store.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P5.this);

        // Fixed at "60", so duration is always 60 seconds.
        String prefSeconds="60";
        duration = Integer.parseInt(prefSeconds);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar visually fills from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(P5.this);


        // 60 * 1000 = 60000 ms, computed in int before widening, which fits easily; the 100 ms
        // step updates the display ten times a second.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long l) {
                // Pausing never cancels the timer directly: the next tick sees a flag and cancels
                // it, so at most one more step passes and timeRemaining keeps the last shown
                // value.
                if(!isPaused && !isCanceled){
                    // Integer division truncates, so 59950 ms shows as 59.
                    textView.setText(String.valueOf(l/1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cues default to on when the preference was never saved.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true) ) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // finishAffinity also closes the activities below this one in the task, unlike
                // finish() in the left and right handlers, so the back stack doesn't hold the
                // earlier screens.
                Intent clase3 = new Intent(P5.this, M5.class);
                startActivity(clase3);
                P5.this.overridePendingTransition(0, 0);
                P5.this.finishAffinity();
            }
        }.start();

        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses, then offers a fixed text link through the system chooser.
        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String app_url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, app_url);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Resumes the count and is also triggered from onStart. It cancels any old timer before
        // replacing it, so two timers never tick together. The replacement's callbacks repeat the
        // first timer's display, progress and finish logic exactly.
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true) ) {
                    String text = P5.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If continue is pressed before any tick has run, timeRemaining is still 0 and the
                // new timer starts with no time left.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long l) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(l/1000));
                            // Progress still divides by the full duration, not by the resumed
                            // length, so the bar continues from its paused position.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true) ) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent clase3 = new Intent(P5.this, M5.class);
                        startActivity(clase3);
                        P5.this.overridePendingTransition(0, 0);
                        P5.this.finishAffinity();
                    }
                }.start();
            }
        });

        // Only sets the flag; the timer stops itself on its next tick.
        final ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true) ) {
                    String text = P5.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Sets both flags first so the pending tick cancels the timer, then announces
        // ejercicio0Name and moves to M4 without a transition animation.
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true) ) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent clase3 = new Intent(P5.this, M4.class);
                startActivity(clase3);
                P5.this.overridePendingTransition(0, 0);
                P5.this.finish();
            }
        });

        // Skips ahead to M5 the same way the natural finish does, but without the whistle and
        // using finish() rather than finishAffinity().
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true) ) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent clase5 = new Intent(P5.this, M5.class);
                startActivity(clase5);
                P5.this.overridePendingTransition(0, 0);
                P5.this.finish();
            }
        });
    }

    /**
     * The GIF restarts on every start. The countdown resumes only if onStop paused it, and it does
     * so through the continue button's listener so the voice cue and timer rebuild follow one
     * path.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is marked for automatic resume; one the user already paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back behaviour with the exit dialog and pauses the count, so back never
     * leaves the screen directly.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The listener callbacks are empty, so loading or closing an ad triggers nothing else here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    /**
     * onResume, onPause and onDestroy forward the activity lifecycle to the banner view; the null
     * checks guard the case where the view wasn't found.
     */
    @Override
    public void onResume() {
        super.onResume();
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
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit confirmation. Both the dismiss icon and the continue button only close the dialog and
     * leave the count paused; only the exit button leaves the screen.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog_cerrar_rutina = new Dialog(context);
            dialog_cerrar_rutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back also dismisses it with the same effect as the
            // dismiss icon.
            dialog_cerrar_rutina.setCancelable(true);
            dialog_cerrar_rutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog_cerrar_rutina.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView dialogCerrar = dialog_cerrar_rutina.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog_cerrar_rutina.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog_cerrar_rutina.findViewById(R.id.buttonContinuar);

            dialogCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        dialog_cerrar_rutina.dismiss();
                }
            });

            // Sets isCanceled before finishing so any queued tick cancels rather than updating
            // views, then opens C8ActN1.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    P5.this.finish();
                    startActivity(new Intent(getApplicationContext(), C8ActN1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_cerrar_rutina.dismiss();
                }
            });
            dialog_cerrar_rutina.show();
        }

    }
}
