/*
 * Runs one timed exercise step of a workout. It shows the step's title, an animated GIF read from
 * assets and a 50-second countdown, then starts M9 when the countdown ends. Pausing works through
 * the shared flags isPaused and isCanceled: every pause or leave action sets them, and the running
 * timer cancels itself on its next tick. Resuming builds a new timer from timeRemaining. onStop
 * and onStart pair up through resumeOnStart, so a countdown that was running when the screen was
 * hidden resumes when it returns. A bottom banner ad loads unless the stored monthly subscription
 * flag is set, and the whistle and voice cues follow the 'pito' and 'voz' settings.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.C5N2E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.DialogInfoClases5Nivel2Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent9.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device, so requests from that device are marked
     * as test requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Step length in whole seconds. Both timers also use it as the divisor base for the progress
     * bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause or leave action and cleared only by the continue button. Each timer
     * checks it on every tick and cancels itself while it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the step is left for another screen, so the countdown stays stopped and onStop does
     * not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, and the starting point for the timer
     * the continue button builds. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, and consumed by onStart, which clears it
     * before resuming.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is private mode. This store holds the subscription flags and is separate from the
     * default preferences read into sharedPref.
     */
    private android.content.SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private android.content.SharedPreferences.Editor getPreferenceEditObject(){
        android.content.SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never written reads as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String yearlyid) {
        return getPreferenceObject().getBoolean(yearlyid,false);
    }
    /**
     * commit writes synchronously on the calling thread, and its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String Id, boolean val) {
        getPreferenceEditObject().putBoolean(Id, val).commit();
    }

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView btn_info_clases = findViewById(R.id.buttonInfoClases);
        btn_info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the countdown, and it stays paused until the
                // continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel2Entreno9 dialog = new DialogInfoClases5Nivel2Entreno9(P9.this);

            }
        });

        // ejercicio0Name is spoken by the previous-step button. ejercicioName is the title and is
        // also spoken on skip and when time runs out.
        ejercicio0Name= getResources().getString(R.string.z37);
        ejercicioName= getResources().getString(R.string.z32);
        ejercicioDesc= getResources().getString(R.string.Desc_z32);
        // Asset file name, opened below for the GIF and also passed to the detail screen.
        ejercicioGif="z32.gif";
        ejercicioVideo="PCZJbQdYpsI";


        // The icons ejer11 through ejer15 are hidden, and ejer9 is tinted further down.
        ejer11=findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12=findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13=findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14=findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15=findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);



        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] gifBytes = null;
        try {
            // Reads the whole asset into memory because setBytes takes a byte array. If the asset
            // can't be opened or read, the view shows nothing and setup continues.
            InputStream inputStream = getAssets().open(ejercicioGif);
            gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo.
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageViewEjercicio = findViewById(R.id.image);
        imageViewEjercicio.setImageResource(R.drawable.clases_05);

        // Effectively final locals, so the click listener captures the values as they are at this
        // point.
        String itemTitulo = ejercicioName;
        String itemDesc = ejercicioDesc;
        String itemGif = ejercicioGif;
        String itemVideo = ejercicioVideo;
        final  LinearLayout linearLayoutItemClick = findViewById(R.id.info);
        linearLayoutItemClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning from the detail screen does not resume the countdown. onStop finds
                // isPaused already set, so resumeOnStart stays false.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", itemTitulo);
                intent.putExtra("desc", itemDesc);
                intent.putExtra("gif", itemGif);
                intent.putExtra("video", itemVideo);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Without a stored monthly flag the else branch loads an ad; with it, the banner is
        // hidden.
        boolean isSubscribedMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(isSubscribedMonthly)
        {
            // Its subscribed monthly
            mBottomBanner.setVisibility(View.GONE);
            boolean isSubscribedBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(isSubscribedBiyearly)
            {
                // Its subscribed biyearly
                mBottomBanner.setVisibility(View.GONE);
                boolean isSubscribedYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(isSubscribedYearly)
                {
                    // Its subscribed Yearly
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        // The 'pito' and 'voz' settings come from the app's default preferences, and both read as
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationStr = "50";
        // Parses to 50, so timerDuration below is 50 * 1000 = 50000 ms, with a tick every 100 ms.
        duration = Integer.parseInt(durationStr);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors it, so its filled part shrinks toward the other end
        // as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Set up once here. Every spoken cue below goes through initQueue.
        ttsManager.init(this);

        long timerDuration = duration * 1000;

        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // cancel() runs from inside the tick once either flag is set, so a pause takes
                // hold at the next tick. timeRemaining keeps the value from the last unpaused
                // tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds rounded down, so 49950 ms shows 49.
                    textView.setText("" + millisUntilFinished / 1000);
                    // The divisor duration*10 = 500 turns milliseconds into a percentage of the
                    // step: 50000/500 = 100, 25000/500 = 50 and 400/500 = 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // The last tick can leave a small value, so the bar is cleared explicitly at the
                // end.
                progressBar.setProgress(0);
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity finishes this activity and those below it in the same task, so
                // finished step screens are not left on the back stack.
                finishAffinity();
            }
        };

        // Starts right away, so the countdown runs from onCreate without waiting for the user.
        countDownTimer.start();


        ImageView btnClose = findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it, so the countdown stays
                // paused until the screen's continue button is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through a chooser, and the countdown is still
                // paused when the user comes back.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView btnContinue = findViewById(R.id.continuar);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String text = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Clearing both flags before the new timer starts keeps its first tick from
                // cancelling it.
                gifImageView.startAnimation();
                isPaused = false; // Reanudar el temporizador
                isCanceled = false;
                long remainingTime = timeRemaining; // Obtener el tiempo restante

                // Inicializar un nuevo temporizador con el tiempo restante
                if (countDownTimer != null) {
                    // The old timer is cancelled first so it cannot keep ticking and finishing
                    // alongside the new one.
                    countDownTimer.cancel();
                }
                // Counts from the saved value. For example, paused at 31200 ms, the new timer
                // starts at 31200 and the bar resumes at 31200/500 = 62.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // duration is still 50, so progress stays a percentage of the full
                            // step, not of the resumed part.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualizar el tiempo restante
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The screen stays open, and the flag stops the timer at its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String text = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView btnAnterior = findViewById(R.id.left);
        btnAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the countdown and keeps onStop from scheduling a resume
                // while this screen finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish() closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView btnSiguiente = findViewById(R.id.right);
        btnSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips the rest of the countdown and goes to M9, the same as when time runs out
                // but without the whistle.
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue handler, so it also speaks the resume cue when
            // voice is on and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked to resume; a paused or left step stays as
        // it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the close prompt and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the prompt in its constructor, so creating an instance is all a caller
     * needs to do; the dialog keeps its own listeners.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context contex) {
            Dialog dialog = new Dialog(contex);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it. Like the two dismiss buttons, that leaves the
            // countdown paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any pending tick cancel the timer and stops onStop from
                    // scheduling a resume while the screen closes and C5N2E9 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N2E9.class));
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


    private void setUpBottomBanner() {
        // Only non-subscribers reach this, from the else branch of the monthly check in onCreate.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        // The AdView is looked up even for subscribers, where it is hidden but still gets these
        // pause, resume and destroy calls.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
