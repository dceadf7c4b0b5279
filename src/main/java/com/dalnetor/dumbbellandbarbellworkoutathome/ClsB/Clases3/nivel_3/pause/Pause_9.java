/*
 * Runs a ten-second "get ready" countdown before the next exercise of a workout sequence, showing
 * that exercise's title and looping GIF, then opens MainActivity9 when the time runs out. The
 * fields isPaused, isCanceled and timeRemaining are shared by the CountDownTimer callbacks, the
 * button listeners and the lifecycle methods. Pause sets a flag, the next tick cancels the timer,
 * and "continue" builds a new timer from the last stored remaining time. onStop and onStart reuse
 * that same pause-and-continue path. Whistle and spoken cues depend on the "pito" and "voz"
 * preferences, and the bottom ad banner is skipped when a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.Clase3ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_3.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for the rest before the ninth exercise. The previous button leads to MainActivity8; the
 * next button and the end of the countdown lead to MainActivity9.
 */
public class Pause_9 extends AppCompatActivity {

    /**
     * Countdown length in seconds. It also scales the progress bar: duration * 10 is the number of
     * milliseconds per progress unit.
     */
    private int duration; // variable para contador
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;

    // para contador
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Read on every tick. When it is true, the running timer cancels itself on its next tick
     * instead of updating the UI.
     */
    private boolean isPaused = false; // variable para indicar si el contador está en pausa
    private boolean isCanceled = false; // variable para indicar si el contador está cancelado
    /**
     * Milliseconds left at the last active tick. It starts at 0 and is the start value for the
     * timer rebuilt by the continue button.
     */
    private long timeRemaining = 0; // variable para almacenar el tiempo restante
    /**
     * Replaced by a new instance each time the continue button runs, so cancel() only reaches the
     * timer built most recently.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Name of the private preferences file that holds the subscription flags, kept apart from the
     * default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Name of the previous exercise, spoken by the previous button.
     */
    String ejercicio0Name;

    /**
     * Returns false when the flag was never stored, so users with no stored subscription are
     * treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subItemId){
        return getPreferenceObject().getBoolean(subItemId,false);
    }

    /**
     * commit() writes the value synchronously before it returns.
     */
    public void saveSubscribeItemValueToPref(String subItemId , boolean value){
        getPreferenceEditObject().putBoolean(subItemId,value).commit();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    //--------------------------------[ INICIO ]--------------------------------//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //-- Bloquear orientacion en vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //-- asignar layout
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // siguiente ejercicio
        ejercicio0Name = getResources().getString(R.string.man_m3_7);
        // The next exercise's data is shown here and also forwarded to the detail screen, the
        // speech engine and MainActivity9's transition.
        ejercicioName = getResources().getString(R.string.man_m3_22);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_22);
        // Asset file name, read from the app's assets folder rather than from the resources.
        ejercicioGif = "man_m3_22.gif";
        ejercicioVideo = "N2RsY3175lM";

        TextView titulo = (TextView) this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory because GifImageView takes a byte array. If the asset
        // cannot be opened, the screen is left without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicio9 = (ImageView) this.findViewById(R.id.ejer9);
        ejercicio9.setImageResource(R.drawable.ic_ejercicios);
        ejercicio9.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageCard = (ImageView) this.findViewById(R.id.image);
        imageCard.setImageResource(R.drawable.clases_b_03);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses both the animation and the countdown. The user has to
        // tap continue afterwards to resume.
        linearLayout.setOnClickListener( new View.OnClickListener() {
                                             @Override
                                             public void onClick(View view) {
                                                 gifImageView.stopAnimation();
                                                 isPaused = true;
                                                 Intent mIntent = new Intent(getApplicationContext(), DetailActCls.class);
                                                 mIntent.putExtra("titulo", titu);
                                                 mIntent.putExtra("desc", des);
                                                 mIntent.putExtra("gif", g);
                                                 mIntent.putExtra("video", v);
                                                 startActivity(mIntent);
                                             }
                                         }
        );

        // --------------------------------------------------------------[ADS]
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true; in every other case an ad
        // request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // --------------------------------------------------------------[CONTADOR]
        TextView textPausa = (TextView) this.findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) switches. Both
        // default to true when they are unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The bar is rotated so that, as the progress value falls from 100 toward 0, it empties in
        // the reverse direction.
        progressBar.setRotation(180); // gira la barra de progreso 180°
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_9.this);
        // 10 s * 1000 = 10000 ms as the first timer's length.
        long t = duration * 1000;

        // --------------------------------------------------------------[INFO]
        ImageView ejercicioInfo = (ImageView) this.findViewById(R.id.buttonInfoClases);
        // The constructor call is the whole action; the dialog object is not kept, and the
        // countdown stays paused until continue is pressed.
        ejercicioInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(Pause_9.this);
            }
        });

        // --------------------------------------------------------------[Contador]
        countDownTimer = new CountDownTimer(t, 100) {
            // Ticks arrive every 100 ms. The pause and cancel flags are checked here, so the timer
            // stops one tick after a button sets them.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    // With duration 10 the divisor is 100. For example, 10000 ms gives 100 and
                    // 4300 ms gives 43, so the bar runs from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // calcula el progreso de la barra
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // actualiza el tiempo restante
                } else {
                    // cancel() is called inside the callback, so onFinish never runs for a paused
                    // or cancelled timer and the screen does not move on.
                    this.cancel();
                }
            }

            // Called only when the timer reaches zero without being cancelled: it plays the cues,
            // then moves on to the next exercise.
            public void onFinish() {
                // The whistle and the speech can both play when both preferences are on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = Pause_9.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent elIntent = new Intent(getApplicationContext(), MainActivity9.class);
                startActivity(elIntent);
                overridePendingTransition(0,0);
                // finishAffinity() closes this activity and those below it in the task, so the
                // back button from MainActivity9 does not return here.
                finishAffinity();
            }
        };
        // The first countdown starts immediately when the activity is created.
        countDownTimer.start();

        ImageView cerrarRutina = (ImageView) this.findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the back key, the close button opens the exit dialog and pauses the
                // countdown while it is shown.
                DialogCerrarRutina myDialog = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) this.findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the app's store link as plain text through the system chooser, and pauses
                // the countdown first.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // --------------------------------------------------------------[Continuar]
        ImageView continuar = (ImageView) this.findViewById(R.id.continuar);
        // Resumes after any pause: it clears both flags, restarts the GIF and builds a fresh timer
        // from the time stored at the last active tick. onStart also triggers it through
        // performClick.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pause);
                }
                gifImageView.startAnimation();
                isPaused = false; //restablecer el estado de pausa
                isCanceled = false;
                // For example, if the pause came at 6400 ms, the new timer runs 6400 ms. Its first
                // tick shows 6 and progress 64, so the bar continues where it stopped.
                long t = timeRemaining; // asigna el tiempo restante a t

                // Cancelling first stops an older timer that has not yet seen the pause flag, so
                // no two timers update the views at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, so the end of a resumed
                // countdown also leads to MainActivity9.
                countDownTimer = new CountDownTimer(t, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10)); // calcula el progreso de la barra
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // actualiza el tiempo restante
                        } else {
                            this.cancel();
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioName = Pause_9.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent elIntent = new Intent(getApplicationContext(), MainActivity9.class);
                        startActivity(elIntent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // --------------------------------------------------------------[Pausa]
        ImageView pauseBtn = findViewById(R.id.pausa);
        // Only sets the flag. The timer is actually stopped by its own next tick, and
        // timeRemaining keeps the value from that last active tick.
        pauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String guardar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(guardar);
                }
            }
        });

        // --------------------------------------------------------------[<<]
        ImageView anterior = findViewById(R.id.left);
        // Setting isCanceled as well as isPaused keeps the timer from resuming or finishing while
        // the previous exercise opens.
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true; // para el contador
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName0 = Pause_9.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicioName0);
                }
                Intent elIntent = new Intent(getApplicationContext(), MainActivity8.class);
                startActivity(elIntent);
                overridePendingTransition(0,0);
                // finish() instead of finishAffinity(), so only this screen closes.
                finish();
            }
        });

        // --------------------------------------------------------------[>>]
        ImageView siguiente = findViewById(R.id.right);
        // Skips the rest of the countdown and opens the same next screen that onFinish opens,
        // without the whistle.
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true; // para el contador
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = Pause_9.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent elIntent = new Intent(getApplicationContext(), MainActivity9.class);
                startActivity(elIntent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    //--------------------------------[ INICIO ]--------------------------------//

    @Override
    protected void onStart() {
        // The GIF is restarted on every start, including the first one after onCreate.
        super.onStart();
        gifImageView.startAnimation();
        // Resume only when onStop interrupted a running countdown, not when the user had paused
        // it.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Uses the continue button's listener so the resume logic lives in a single place;
            // this also plays its spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is neither paused nor cancelled is marked for resume. Paused or
        // cancelled states are left for the user to resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because a stopped activity may not get another tick to cancel it.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not close the screen. It opens the exit dialog and pauses the
        // countdown.
        DialogCerrarRutina myDialog = new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner()
    {
        // The request names a test device, so that device receives test ads.
        AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loaded only for users without the monthly subscription flag, because this method is
        // called only from the else branch in onCreate.
        mBottomBanner.loadAd(mAdRequest);

        mBottomBanner.setAdListener(new AdListener(){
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
        // The null check covers cases where onCreate never assigned the banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // The banner is paused and resumed with the activity. The countdown is handled in onStop
        // and onStart instead.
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

    //--------------------------------[ FIN ]--------------------------------//
    //DIALOGO PERSONALIZADO PARA CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog. Callers do not need the reference it
         * returns.
         */
        private DialogCerrarRutina (Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog dismisses it without changing isPaused, so the countdown
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView close1 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit cancels the countdown, closes this screen and opens the level's class screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true; // para el contador
                    // finish() runs before startActivity(); the new activity is still launched
                    // from this context.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_3.class));
                }
            });

            // Continue only closes the dialog. The timer is resumed only by the screen's own
            // continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

}
