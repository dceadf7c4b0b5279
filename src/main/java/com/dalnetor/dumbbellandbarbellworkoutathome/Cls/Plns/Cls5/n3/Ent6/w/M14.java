/*
 * Runs one timed exercise screen in a workout sequence. onCreate loads the exercise text and an
 * animated GIF from assets, wires the control buttons, and starts a 45-second countdown that
 * updates a label and a progress bar every 100 ms. Pausing is cooperative: buttons, dialogs and
 * onStop set isPaused or isCanceled, the next tick cancels the running timer, and the resume
 * button builds a fresh timer from timeRemaining. When the countdown ends, or the user steps
 * forward or back, it may whistle and speak through TTSManager, then opens the neighbouring screen
 * (P15 or P14) and finishes itself.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.C5N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.DialogInfoClases5Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M14 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Stays null until the end of onCreate; the listeners only run after onCreate returns, so they
     * always see an initialised manager.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and back actions and read by every tick, which cancels
     * its own timer when it sees true.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen; onStop uses it, together with isPaused, to tell a running
     * timer from a stopped one.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left, as recorded by the last tick that ran; the resume button restarts from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the exercise in seconds; the tick code also uses it to scale the progress bar.
     */
    private int duration;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //Get Preference Object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode, so the subscription flags live in a file separate from the
        // default preferences that hold "voz" and "pito".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //Get Preference Edit Object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Get Boolean value from Preference
    public boolean getSubscribeItemValueFromPref(String key)
    {
        // Defaults to false, so a key that was never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    //Save value to Preference
    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        // commit writes synchronously, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    //Variables Ejercicio
    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;
    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GIF stops at once, but the timer only stops on its next tick, when it sees
                // isPaused.
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClases5Nivel3Entreno6 dialog = new DialogInfoClases5Nivel3Entreno6(M14.this);
            }
        });

        //Donde debe ir el ejercicio
        this.ejercicioName = getResources().getString(R.string.z32);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z32);
        this.ejercicioGif = "z32.gif";
        this.ejercicioVideo = "PCZJbQdYpsI";
        this.ejercicioNext = getResources().getString(R.string.z102);
        //Ubicación en el Layout
        ImageView ejercicioPhoto = (ImageView) findViewById(R.id.image);
        TextView ejercicioPrinTitle = (TextView) findViewById(R.id.titulo);
            ejercicioPhoto.setImageResource(R.drawable.clases_05);
            ejercicioPrinTitle.setText(this.ejercicioName);
            //Gif
            gifImageView = (GifImageView)findViewById(R.id.gifImageView);
            try {
                // Reads the whole GIF asset into memory; if it cannot be opened or read, the
                // exception is swallowed and the screen carries on without an animation.
                byte[] bytes = IOUtils.toByteArray(getAssets().open(this.ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException e) { }

        // Copied into locals so the anonymous click listener below can capture them.
        String titu = this.ejercicioName;
        String des = this.ejercicioDesc;
        String g = this.ejercicioGif;
        String v = this.ejercicioVideo;

        //Img Info
        ImageView imgInfo = (ImageView) findViewById(R.id.ejer14);
        imgInfo.setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(M14.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // The voice ("voz") and whistle ("pito") switches come from the default preferences, and
        // both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 45 seconds, which the timer below turns into 45000 ms.
        duration = Integer.parseInt("45");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //--------banner--------
        boolean sub1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // Only the stored monthly flag decides whether the banner is hidden; when it is false, an
        // ad is requested instead.
        if (sub1) {
            mBottomBanner.setVisibility(View.GONE);
            boolean sub6 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (sub6) {
                mBottomBanner.setVisibility(View.GONE);
                boolean sub12 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (sub12) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        ImageView izq = (ImageView) findViewById(R.id.left);
        ImageView der = (ImageView) findViewById(R.id.right);
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last recorded remaining time, for example 30200 ms if the user
                // paused about 30 seconds before the end.
                long remainingTime = timeRemaining;
                // Cancels any timer still alive, so that pressing resume twice does not leave two
                // timers updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration*10 (450) gives a percentage; 45000 ms becomes
                            // 100 and 22500 ms becomes 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Stored only on ticks that run, so after a pause it can be up to one
                            // 100 ms interval behind the real remaining time.
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Speaks the resume phrase unless the "voz" preference has been switched off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        //pausa
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The flag is set after the announcement, and the timer stops on its next tick.
                isPaused = true;
            }
        });

        //izq
        izq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer before this activity
                // finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Speaks the pause phrase followed by the current exercise name.
                    ttsManager.initQueue(text + next);
                }
                Intent startIntent = new Intent(M14.this, P14.class);
                startActivity(startIntent);
                // Passing 0, 0 suppresses the transition animation, and finish removes this screen
                // so Back does not return to it.
                M14.this.overridePendingTransition(0, 0);
                finish();
            }
        });
        //der
        der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(text + next);
                }
                Intent startIntent = new Intent(M14.this, P15.class);
                startActivity(startIntent);
                M14.this.overridePendingTransition(0, 0);
                finish();
            }
        });
        //cerrar
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the object shows the dialog; the timer stays paused afterwards until
                // the user presses resume.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //compartir
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                // Shares a fixed store link as plain text through the system chooser.
                Intent shareIntent =   new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        //TTS Manager
        ttsManager = new TTSManager();
        // Initialised here, after the listeners that use it are set, and before the first timer
        // tick can trigger speech.
        ttsManager.init(this);
        //Timer; progress is the remaining time as a percentage of duration
        long durationMillis = duration * 1000;
        // First run of the countdown: 45000 ms with a 100 ms tick, using the same tick logic as
        // the resume button.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF and resumes a countdown that onStop paused; one the user paused stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's logic, which also restarts the GIF and speaks the resume
            // phrase if voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown, so a timer the user paused or left stays stopped after
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close-routine dialog instead of leaving, and pauses the exercise while
        // the dialog is open.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end of the countdown: the bar is reset to empty, the optional whistle and
     * announcement of the next exercise play, and then P15 replaces this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text + next);
        }
        Intent startIntent = new Intent(M14.this, P15.class);
        startActivity(startIntent);
        M14.this.overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds the ad request with the test device registered, then loads it into the bottom
        // banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        //Loading Ads into the Test banner views
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad load and close events trigger nothing here.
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

        // Forwards the lifecycle to the ad view; the same pattern is used in onPause and
        // onDestroy.
        if (mBottomBanner!= null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!= null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!= null) {
            mBottomBanner.destroy();
        }
    }

    //Dialog Cerrar rutina
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog itself; callers keep no reference to the
         * object.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets Back or a tap outside dismiss the dialog, which, like the
            // close and continue buttons, leaves the timer paused.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView dialogButton = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    // Clears this task's activities and then opens C5N3E6, so the workout sequence
                    // cannot be reached again with Back.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E6.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
