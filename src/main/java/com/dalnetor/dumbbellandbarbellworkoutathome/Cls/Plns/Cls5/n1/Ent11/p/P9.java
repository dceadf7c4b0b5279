/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF, counts down 45
 * seconds on a label and a progress bar, and then moves on to M9. The flags isPaused and
 * isCanceled are shared by the click handlers, the lifecycle callbacks and the timer callbacks.
 * The timer never pauses in place: it stops itself on its next tick once a flag is set, and
 * resuming builds a new timer from timeRemaining. Left and right arrows jump to M8 or M9. A close
 * dialog leaves for C5N1E11. An ad banner is shown unless the monthly subscription flag is stored
 * as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.C5N1E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.DialogInfoClases5Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent11.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {
    /**
     * Passed to the ad request builder as a registered test device; the value is used only there.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds the subscription flags. The whistle and
     * voice switches are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise. Cleared only by the continue button, so
     * the countdown stays halted until that button is pressed.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving toward M8, toward M9 or through the close dialog. A timer tick that sees it
     * cancels that timer.
     */
    private boolean isCanceled = false;
    /**
     * Updated on each running tick, so it lags the true time by at most the 100 ms tick interval.
     * It becomes the starting length of the timer that the continue button creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so that onStart can resume it
     * automatically.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds. It is also the divisor base for progress, so progress scales to
     * 100 whatever the length.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Title spoken when the left arrow moves back to M8.
     */
    String ejercicio0Name;


    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Missing keys read as false, so a user with no stored flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscriptionId)
    {
        return  getPreferenceObject().getBoolean(subscriptionId, false);
    }
    /**
     * commit writes synchronously on the calling thread; its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String subscriptionId, boolean value)
    {
        getPreferenceEditObject().putBoolean(subscriptionId, value).commit();
    }

    /**
     * Builds the screen, then starts the first 45-second timer immediately, so the countdown
     * begins as soon as the activity is created.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog halts the GIF and the timer, and nothing resumes them
                // when the dialog closes; the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno11(P9.this);
            }
        });
        ejercicio0Name = getResources().getString(R.string.z55);
        ////////////////////////////////////////////////////////PERSONALIZABLE/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the GIF view
        // simply stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}
        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_05);
        // Final copies so the anonymous click listener can capture them for the detail screen
        // extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        ////////////////////////////////////////////////////////PERSONALIZABLE/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides anything. When it is true the banner is hidden, and the
        // nested biyearly and yearly checks only set the same GONE state again. When it is false
        // an ad is loaded, whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true)
        {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true)
            {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true)
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // Default preferences hold the keys pito and voz. Both default to true, so the whistle and
        // the voice are on until the user turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("45");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill from the opposite side, so the draining
        // progress value reads in that direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 45 * 1000 = 45000 ms, ticking every 100 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // A pause is honoured lazily: the first tick after a flag is set cancels this
                // timer without touching the display, and the stored timeRemaining keeps the last
                // running value.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 44999 ms shows as 44 and the label reaches 0
                    // during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is 45 * 10 = 450, so 45000 ms gives 100, 22500 ms gives 50 and 449
                    // ms gives 0, a percentage of the full length.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            // Runs only if the timer was not cancelled first. It plays the whistle and speaks the
            // exercise name according to the preferences, then opens M9.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ////////////////////////////////////////////////////////PERSONALIZABLE/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                    String speak = ejercicioName;
                    ////////////////////////////////////////////////////////PERSONALIZABLE/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                    ttsManager.initQueue(speak);
                }
                progressBar.setProgress(0);
                Intent pasos = new Intent(P9.this, M9.class);
                startActivity(pasos);
                // Zero animations make the switch between exercise screens instant.
                overridePendingTransition( 0, 0);
                // finishAffinity finishes this activity and every activity below it in the task
                // with the same affinity, unlike the arrows, which finish only this one.
                P9.this.finishAffinity();
            }
        }.start();
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button pauses before showing the dialog; dismissing the dialog leaves
                // the countdown halted.
                new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // Continue is both the user's resume button and the path onStart uses to resume after the
        // app returned from the background.
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a fresh timer from the saved remaining time instead of restarting
                // the old one, which is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Duplicates the first timer's callbacks, but starts from timeRemaining. Progress
                // is still divided by the full duration, so with 20000 ms left the bar resumes at
                // 20000 / 450 = 44.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Reads the preferences again when the timer finishes, so a switch changed
                    // during a pause takes effect.
                    public void onFinish() {
                        ////////////////////////////////////////////////////////PERSONALIZABLE/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                        String speak = ejercicioName;
                        ////////////////////////////////////////////////////////PERSONALIZABLE/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(speak);
                        }
                        progressBar.setProgress(0);
                        Intent pasos = new Intent(P9.this, M9.class);
                        startActivity(pasos);
                        overridePendingTransition( 0, 0);
                        P9.this.finishAffinity();
                    }
                }.start();
            }
        });
        // Pause sets only isPaused. The timer then cancels itself on its next tick, and continue
        // restarts it from timeRemaining.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
            }
        });
        // Setting both flags makes the running timer cancel itself on its next tick instead of
        // reaching onFinish and opening M9 a second time after this screen has gone.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ////////////////////////////////////////////////////////PERSONALIZABLE/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                    String speak = ejercicio0Name;
                    ////////////////////////////////////////////////////////PERSONALIZABLE/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                    ttsManager.initQueue(speak);
                }
                // Starts M8 and finishes only this activity, so the activities beneath it in the
                // task remain.
                Intent pasos = new Intent(P9.this, M8.class);
                startActivity(pasos);
                overridePendingTransition( 0, 0);
                P9.this.finish();
            }
        });
        // Skips the rest of the countdown and goes straight to M9, announcing the current exercise
        // name as onFinish would. There is no whistle here.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ////////////////////////////////////////////////////////PERSONALIZABLE/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                    String speak = ejercicioName;
                    ////////////////////////////////////////////////////////PERSONALIZABLE/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                    ttsManager.initQueue(speak);
                }
                Intent pasos = new Intent(P9.this, M9.class);
                startActivity(pasos);
                overridePendingTransition( 0, 0);
                P9.this.finish();
            }
        });
    }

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
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses and offers the same close dialog as the close
     * button.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads a single ad request into the banner. The listener's callbacks are empty, so load and
     * close events have no effect here.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener()
        {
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
     * Builds and shows its dialog entirely in the constructor, so callers create it with new and
     * keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialogo = new Dialog(context);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing back just dismisses it, like the close
            // and continue buttons do, with the countdown still halted.
            dialogo.setCancelable(true);
            dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogo.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialogo.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialogo.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialogo.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo.dismiss();
                }
            });
            // Setting isCanceled stops the timer on its next tick, so it cannot open M9 after the
            // user has left for C5N1E11.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    P9.this.finish();
                    startActivity(new Intent(getApplicationContext(), C5N1E11.class)); ////PERSONALIZABLE
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo.dismiss();
                }
            });
            dialogo.show();
        }
    }
}
