/*
 * Runs one timed exercise screen in a workout sequence. It shows an animated GIF from the app
 * assets, counts down 40 seconds on a text readout and a progress bar, and can speak prompts and
 * play a whistle. When time runs out it moves on to P11. The left and right arrows go to P10 or
 * P11 by hand. Pausing is shared through the isPaused and isCanceled flags, which each timer tick
 * checks before it cancels itself. timeRemaining keeps the last running tick so that the continue
 * button can start a new timer from there. The bottom ad banner is hidden when any of three
 * subscription flags in PREF_FILE is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.C4N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.DialogInfoClases4Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the banner ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; // Agregue su DeviceID

    /**
     * Name of the private preferences file that holds the subscription booleans. It is separate
     * from the default preferences in sharedPref, which hold the "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Stays null until near the end of onCreate. The click handlers and onCountdownFinish use it,
     * and those run only after onCreate has returned.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    /**
     * Timers do not stop the moment this is set; the running timer sees it on its next tick,
     * within 100 ms, and cancels itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds seen while the timer was running. It starts at 0 and is
     * only updated by unpaused ticks.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running timer, and cleared by onStart, which then resumes
     * the timer.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the exercise in seconds. It sets the first timer's length and also scales the
     * progress bar.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private TextView textView;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, so the banner is shown.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Encontrar el botón de información por su id
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        // Configurar el OnClickListener
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets the pause flag so the timer halts on its next tick. Only
                // the dialog's constructor is called, and the reference is not kept.
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClases4Nivel1Entreno6 DialogInfoClases4Nivel1Entreno6 = new DialogInfoClases4Nivel1Entreno6(M10.this);
            }
        });

        // Exercise data: display name, description, asset file name of the GIF, a video id passed
        // to the detail screen, and the name of the next exercise used in spoken prompts.
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z33);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_04);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory. If it throws IOException, the screen simply has
            // no animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {
        }

        // These final copies are what the anonymous listener below captures.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView herram = findViewById(R.id.ejer10);
        herram.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent detailActIntent = new Intent(M10.this, DetailActCls.class);
                detailActIntent.putExtra("titulo", titulo1);
                detailActIntent.putExtra("desc", desc);
                detailActIntent.putExtra("gif", gif);
                detailActIntent.putExtra("video", video);
                startActivity(detailActIntent);
            }
        });

        // Default shared preferences, where the "voz" (voice) and "pito" (whistle) switches are
        // read, each defaulting to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds; the first timer lasts 40 × 1000 = 40000 ms.
        duration = Integer.parseInt("40"); //los segundos normales

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        boolean s1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean s2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean s3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        // Any one active subscription hides the banner, and then no ad is requested.
        if(s1 || s2 || s3){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the old timer before replacing it, so two timers never drive the views
                // at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved timeRemaining, not from the full duration. Pressing
                // continue while already running also restarts from the last tick.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Whole seconds, truncated: 39999 ms shows "39".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining milliseconds onto 0–100. With duration 40 the divisor
                            // is 400, so 40000 ms gives 100 and 12300 ms gives 30.
                            int progressInt = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progressInt);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // On a paused or canceled tick the timer stops, and timeRemaining
                            // keeps the value from the previous tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if(sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.sn_weiter); //sn de sonidos
                    ttsManager.initQueue(mText);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets flags and speaks; the timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.sn_pause); //sn de sonidos
                    ttsManager.initQueue(mText);
                }
                isPaused = true;
            }
        });

        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer stops before the screen is left. The
                // prompt speaks this exercise's name.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(mText);
                }
                // Opens the previous screen with no transition animation and closes this one, so
                // it is not kept in the back stack.
                Intent previusIntent = new Intent(M10.this, P10.class);
                startActivity(previusIntent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as the left arrow, but it announces the next exercise and opens P11.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(mText);
                }
                Intent nextIntent = new Intent(M10.this, P11.class);
                startActivity(nextIntent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the quit dialog and pauses both the GIF and the countdown.
                M10.DialogCerrarRutina DialogCerrarRutina = new M10.DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Sends a plain-text store link through the system share chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created after the listeners are attached. No click can be handled before onCreate
        // finishes, so the handlers never see it null.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is int arithmetic, widened afterwards: 40 × 1000 = 40000.
        long durationInMillis = duration * 1000; // Convert seconds to milliseconds
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressInt = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progressInt);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }


        };
        // The countdown starts at once when the screen is created.
        countDownTimer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, so the GIF plays again after returning even if
        // the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic so the timer restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is interrupted, and it is canceled right away instead of waiting
        // for a tick. A timer the user had already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action. super is not called, so the activity is not closed
        // here, only paused behind the dialog.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(M10.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * The constructor builds, wires and shows the dialog; no other method exists.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch also dismisses it, leaving the timer paused.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing only dismisses the dialog; the user must press continue to resume.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops the timer, closes this task's activities down to the root, then opens
                    // C4N1E6.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N1E6.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same as the close icon: the countdown stays paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    /**
     * Called from either timer's onFinish when the time reaches zero. It empties the bar, plays
     * the whistle and announces the next exercise if each is enabled, then replaces this screen
     * with P11.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String mText = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(mText);
        }

        // Inicia la siguiente pantalla
        Intent nextScreenIntent = new Intent(M10.this, P11.class);
        startActivity(nextScreenIntent);
        overridePendingTransition(0,0);
        finish();

    }

    // Bottom Banner
    private void setUpBottomBanner() {
        // --- Carga Anuncio de Publicidad en la App --- //
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // ----- Agregar Listener de Anuncio (vacío) ---- //
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and both callbacks are empty, so loading outcomes
        // are not acted upon.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
            }

            @Override
            public void onAdClosed(){

            }
        });

    }

    // Manejar el ciclo de vida del banner
    @Override
    public void onResume() {
        super.onResume();

        // The banner is also forwarded these calls when it was hidden for subscribers and no ad
        // was loaded.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
