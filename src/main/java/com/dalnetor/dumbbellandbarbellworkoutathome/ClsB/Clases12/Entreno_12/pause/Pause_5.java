/*
 * Runs the 60-second rest screen before the next exercise. It shows that exercise's name and
 * looping GIF, then counts down with a number and a progress bar. At the end it can whistle and
 * speak the exercise name, then opens MainActivity5 and closes the task's earlier activities. The
 * listeners and lifecycle methods share the countdown state through isPaused, isCanceled and
 * timeRemaining. Interrupting buttons set isPaused, the running timer cancels itself on its next
 * tick, and Continue builds a new timer from timeRemaining. A bottom ad banner is loaded unless
 * the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.Clase12ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("VisibleForTests")
public class Pause_5 extends AppCompatActivity {

    /* -------------------- Bottom Banner Ad -------------------*/
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /* -------------------- Shared Pref -------------------*/
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens the MyPrfDB file in private mode (0), which holds subscription flags keyed by product
     * id; this is a different store from the default preferences in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Each call opens a fresh editor on the same file, so edits only persist once that editor is
     * committed.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when nothing is stored for the product id, so a user with no recorded
     * subscription is treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(productId, false);
    }
    /**
     * commit writes synchronously on the calling thread, so the value is on disk when this
     * returns.
     */
    @SuppressWarnings("unused")
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(productId, value);
        edit.commit();
    }

    /* -------------------- Info activo -------------------*/
    private boolean isPaused = false;
    /**
     * Set when this screen is being left for good (previous, next, or exit from the close dialog);
     * Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; Continue restarts from this value and
     * ticks after a pause do not overwrite it.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance on every Continue press, after the previous one is cancelled.
     */
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when a countdown was actually running, so onStart resumes it
     * automatically but leaves a user pause in place.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; it sets the timer length and also scales the progress value.
     */
    private int duration;
    /**
     * Default preferences holding the "pito" (whistle) and "voz" (voice) switches, both treated as
     * on when absent.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    /**
     * Spoken by the previous button; ejercicioName is spoken when moving on to the next screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    /**
     * Builds the whole screen. It loads the exercise text and GIF, decides on the banner, starts
     * text-to-speech and the first countdown, and attaches the button listeners that drive the
     * pause flags.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        /*-------------------------GIF and VIDEO---------------------------------*/
        ejercicio0Name = this.getResources().getString(R.string.man_m7_15);
        // Both names are read from the same string resource here, so previous and next announce
        // the same exercise.
        ejercicioName = this.getResources().getString( R.string.man_m7_15);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m7_15);
        // The GIF name is a path inside the assets folder; the video id is only forwarded to the
        // detail screen.
        ejercicioGif = "man_m7_15.gif";
        ejercicioVideo = "WjL79fO2YF4";

        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        TextView titulo_secc = findViewById(R.id.titulo);
        titulo_secc.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF into a byte array. If the asset can't be opened, the IOException is
        // swallowed and setBytes and startAnimation are skipped.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView cerrar = findViewById(R.id.ejer5);
        cerrar.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (alpha) and replaces its colour with the red resource.
        cerrar.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        LinearLayout envio_info = findViewById(R.id.info);
        // Values captured by the anonymous click listener below.
        String finalTitulo = titulo;
        String finalDesc = desc;
        String finalGif = gif;
        String finalVideo = video;
        envio_info.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sets isPaused so the countdown cancels itself on its next tick. Because
                        // isPaused is set, onStop won't arm resumeOnStart, so the rest stays
                        // paused after returning from the detail screen until Continue is pressed.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                        intent.putExtra("titulo", finalTitulo);
                        intent.putExtra("desc", finalDesc);
                        intent.putExtra("gif", finalGif);
                        intent.putExtra("video", finalVideo);
                        startActivity(intent);
                    }
                }
        );
        //////////////*GOOGLE ADS*//////////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true the banner is hidden and the nested
        // biyearly and yearly checks only hide it again; when it is false the ad loads whatever
        // the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { mBottomBanner.setVisibility(View.GONE); if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { mBottomBanner.setVisibility(View.GONE); }}
        } else {
            setUpBottomBanner();
        }
        ///////////////////FIN GOOGLE ADS///////////////////

        final TextView txtPausa = findViewById(R.id.textPausa);
        txtPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The engine is bound to this activity and reused for all spoken prompts on the screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        // 60 * 1000 = 60000 ms, ticking every 100 ms, so about ten ticks per second.
        final long millisInFuture = duration * 1000;
        final long countDownInterval = 100;
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog also pauses the countdown; only Continue restarts it.
                new DialogInfoClase9Entreno4(Pause_5.this);
            }
        });
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                // The timer is not stopped from outside. Each tick checks the flags and cancels
                // the timer, and a paused tick leaves timeRemaining untouched.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59999 ms shows "59" and 999 ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 600, giving remaining percent: 60000 gives 100,
                    // 30000 gives 50, 59999 gives 99.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Runs only if no tick cancelled the timer. It whistles and speaks when enabled, then
            // empties the bar and opens MainActivity5 with no transition. finishAffinity then
            // closes this activity and those below it in the task, so back does not return here.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String name=ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //BOTON CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the quit confirmation and pauses the countdown. Dismissing the dialog leaves it
        // paused.
        buttonClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new DialogCerrarRutina(Pause_5.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                }
        );
        //BOTON COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pauses first so the countdown does not run out while the share chooser
                        // is open.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share with"));
                    }
                }
        );

        //BOTON CONTINUAR
        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Announces the resume when voice is on, before the timer restarts.
                        if (sharedPref.getBoolean("voz", true)) {
                            String mediaText= getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(mediaText);
                        }
                        gifImageView.startAnimation();
                        // Both flags must be cleared, or the new timer would cancel itself on its
                        // first tick.
                        isPaused = false;
                        isCanceled = false;
                        // Resuming always cancels the earlier timer and starts a fresh one from the
                        // last remaining time.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Restarts from the last recorded tick. A press while the timer is still
                        // running also cancels it and restarts from timeRemaining.
                        countDownTimer = new CountDownTimer(timeRemaining, countDownInterval) {
                            public void onTick(long millisUntilFinished) {
                                if (isPaused || isCanceled) {
                                    cancel();
                                } else {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    // The scale is still the full 60 s, not the resumed length:
                                    // resuming at 30000 ms shows 50, not 100.
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                }
                            }

                            // Same end-of-rest sequence as the first timer.
                            public void onFinish() {
                                    if (sharedPref.getBoolean("pito", true)) {
                                        SoundPool.playWhistle(getApplicationContext());
                                    }
                                    if (sharedPref.getBoolean("voz", true)) {
                                        String name=ejercicioName;
                                        ttsManager.initQueue(name);
                                    }
                                    progressBar.setProgress(0);
                                    Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                                    startActivity(intent);
                                    overridePendingTransition(0,0);
                                    finishAffinity();
                            }
                        }.start();
                    }
                }
        );

        //BOTON PAUSA
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only stops the GIF and sets the flag; the timer cancels itself on its
                        // next tick.
                        gifImageView.stopAnimation();
                        isPaused = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String mediaText = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(mediaText);
                        }
                    }
                }
        );

        //BOTON ANTERIOR
        ImageView buttonAnterior = findViewById(R.id.left);
        buttonAnterior.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Setting both flags stops the timer and keeps onStop from arming
                        // resumeOnStart while the screen goes away.
                        isPaused = true;
                        isCanceled = true;
                        if (sharedPref.getBoolean("voz", true)) {
                            String name=ejercicio0Name;
                            ttsManager.initQueue(name);
                        }
                        // Goes back to MainActivity4 and finishes only this activity, unlike the
                        // timer's finishAffinity.
                        Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finish();
                    }
                }
        );

        //BOTON SIGUIENTE
        ImageView buttonSiguiente = findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Skips the rest of the pause and moves straight on to MainActivity5 with
                        // the same announcement as a finished countdown.
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String name=ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finish();
                    }
                }
        );
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler, which also speaks the resume prompt when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Acts only while a countdown is running, so a user pause or cancel is not turned into an
        // automatic resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back opens the quit confirmation instead of leaving, and pauses the countdown like the
        // close button.
        new Pause_5.DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    // BOTTOM
    private void setUpBottomBanner() {
        // The request carries DEVICE_ID as a test device; the load and close callbacks below are
        // empty.
        AdRequest adRequest;
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate, so the null checks only guard the lifecycle
        // forwarding to the banner.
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
    ///////////////////////// DIALOGS /////////////////////////
    //*************************************************************** Cerrar rutina
    @SuppressLint("NewApi")
    private class DialogCerrarRutina {
        /**
         * Constructing this inner class shows the dialog at once, and its buttons reach the
         * activity's fields and methods directly.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button cerrarRutina = dialog.findViewById(R.id.buttonSalir);
            Button submit = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only dismisses, leaving the countdown paused as the caller set it.
                            dialog.dismiss();
                        }
                    }
            );

            cerrarRutina.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isCanceled stops any timer tick, then this screen closes and the
                            // workout's Clase12ActivityEntreno12 screen is started.
                            isCanceled = true;
                            finish();
                            startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno12.class));
                        }
                    }
            );
            submit.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismisses without resuming, so the user must press Continue to
                            // restart the countdown.
                            dialog.dismiss();
                        }
                    }
            );
            dialog.show();
        }
    }
    //*********************************************************** Fin dialogs ***************************************************
}
