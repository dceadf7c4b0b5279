/*
 * Runs one timed exercise screen: it shows the exercise title, a GIF read from assets and a
 * 35-second countdown that updates a seconds label and a progress bar. The countdown and the click
 * handlers share the isPaused, isCanceled and timeRemaining fields. Pause, info, share and exit
 * set isPaused, so the timer cancels itself on its next tick, and resume builds a new timer from
 * the last recorded timeRemaining. When the countdown ends, or forward is pressed, the screen may
 * whistle and speak, then replaces itself with Pause_4, while back goes to Pause_3. Banner and
 * interstitial ads are used unless one of three subscription flags is stored in preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.workouts;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.Clase10ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    /**
     * Registered as a test device on both the banner and interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Checked on every tick: while either flag is true the running timer cancels itself instead of
     * updating the screen. isCanceled also marks that the screen is leaving, so onStop does not
     * plan a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, recorded on each running tick; resume starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a running countdown was interrupted, so onStart can resume it
     * without a click.
     */
    private boolean resumeOnStart = false;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 opens the preference file as private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never written reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        // These fields must be set before imagen, gif and info run, because those methods read
        // them.
        ejercicioName= getResources().getString(R.string.man_m8_1);
        ejercicioDesc= getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif="man_m8_1.gif";
        ejercicioVideo="pepNEunDZx4";
        ejercicioNext= getResources().getString(R.string.man_m8_1);

        imagen();
        gif();
        info();

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration in seconds; the timer runs for duration * 1000 ms, and progress divides by
        // duration * 10.
        duration = Integer.parseInt("35");

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and marks the countdown paused, so the next tick cancels the timer
                // while the info dialog is up.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider dialogoInfo = new DialogInfoWeider(MainActivity3.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // A banner is loaded only when none of the monthly, biyearly or yearly flags is true; any
        // one of them hides it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        ImageView buttonResume = (ImageView) findViewById(R.id.continuar);
        buttonResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Takes a snapshot of the field; the local name shadows the field inside this
                // handler.
                long timeRemaining = MainActivity3.this.timeRemaining;
                // Any earlier timer is cancelled so that two timers never write to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto 0 to 100: with duration 35, 35000 ms
                            // gives 35000 / 350 = 100 and 17500 ms gives 50.
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity3.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        MainActivity3.this.onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The "voz" preference defaults to true, so speech stays on unless it has been
                // turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = MainActivity3.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = MainActivity3.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only sets the flag; the timer cancels itself on its next tick, and resume
                // continues from the value recorded on the last running tick.
                isPaused = true;
            }
        });

        ImageView buttonBack = (ImageView) findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer and stops onStop from planning a resume for
                // this finishing screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = MainActivity3.this.getResources().getString(R.string.pausa);
                    String ejer=ejercicioName;
                    // Speaks the pause phrase followed by the current exercise name.
                    ttsManager.initQueue(text+ejer);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                MainActivity3.this.startActivity(intent);
                // Zero animation ids switch screens without a transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonForward = (ImageView) findViewById(R.id.right);
        buttonForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the screen the same way onCountdownFinish does, but without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = MainActivity3.this.getResources().getString(R.string.pausa);
                    String ejer=ejercicioNext;
                    ttsManager.initQueue(text+ejer);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                MainActivity3.this.startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonExit = (ImageView) findViewById(R.id.buttonClose);
        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the exit dialog pauses the countdown; neither dismiss button in that
                // dialog resumes it.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, and it stays paused until the resume button is
                // pressed.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as it drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the handlers above are attached; they read ttsManager only when clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 35 this gives 35000 ms.
        long timeRemaining = duration *1000;

        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    MainActivity3.this.timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                MainActivity3.this.onCountdownFinish();
            }
        };

        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new load, so another ad can be ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts when the screen becomes visible. A countdown paused by onStop resumes
        // through the resume button below; one the user paused waits for that button.
        gifImageView.startAnimation();
        // The flag is cleared first; performClick then runs the resume handler, which resets both
        // pause flags and starts a new timer.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown; one already paused or cancelled is left as it is, and
        // resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Does not call super: system back opens the exit dialog and pauses instead of closing the
     * screen.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogo = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reads the whole asset named by ejercicioGif into memory and hands the bytes to the GIF view.
     */
    private void gif(){
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

    }

    /**
     * Fills the header image and puts the exercise name in the title.
     */
    private void imagen(){
        final ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_05);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
    }

    private void info(){
        // Final copies are captured by the click listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView imagen2 = (ImageView) findViewById(R.id.ejer3);
        imagen2.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout)findViewById(R.id.info);

        // Opening the detail screen marks the countdown paused, so onStop plans no resume and the
        // user must press resume on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                // DetailActCls receives the exercise under the keys titulo, desc, gif and video.
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                MainActivity3.this.startActivity(intent);
            }
        });
    }

    /**
     * Called from onFinish of either timer: it empties the bar, plays the whistle if "pito" is on,
     * speaks the next exercise if "voz" is on, then replaces this screen with Pause_4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = MainActivity3.this.getResources().getString(R.string.pausa);
            String ejer=ejercicioNext;
            ttsManager.initQueue(text+ejer);
        }
        Intent intent = new Intent(MainActivity3.this , Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private AdView mBottomBanner;
    /**
     * Loads one banner request with the test device added; the listener overrides only call the
     * superclass methods.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner field is set in onCreate; these lifecycle methods forward resume, pause and
        // destroy to it.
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

    private InterstitialAd mInterstitialAd;

    /**
     * The constructor builds and shows the exit dialog at once. Close and continue only dismiss it
     * and leave the countdown paused. Exit opens Clase10ActivityEntreno16, shows the interstitial
     * to users without a subscription flag, marks the countdown cancelled and finishes this
     * screen.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also dismisses the dialog without
            // resuming.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salida = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salida.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno16.class));
                    // Subscribers of any plan get no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    }else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    }else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    }else{
                        mInterstitialAd.show();
                    }
                    // Marked cancelled before finish, so onStop does not plan a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    /**
     * Builds a request with the test device and loads it into the shared interstitial; it is
     * called once from onCreate and again after each ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
