/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animation loaded
 * from assets, then counts 40 seconds down on a progress bar. When the time runs out it plays a
 * whistle and/or speaks the exercise name, starts M6 and finishes this task's activities. The
 * pause, continue, info, share and close controls share the isPaused and isCanceled flags, which
 * the timer checks on every tick; a paused timer cancels itself and keeps its last value in
 * timeRemaining, and Continue builds a new timer from that value. onStop and onStart use
 * resumeOnStart to pause and resume while the screen is hidden, and banner and interstitial ads
 * appear only when a stored subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.C5N3E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.DialogInfoClases5Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {
    /**
     * Created and initialised in onCreate before the timer starts, so every later initQueue call
     * has an initialised manager.
     */
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds, and also the divisor that turns remaining milliseconds
     * into a progress value.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Passed to every banner and interstitial request builder as a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;
    /**
     * Set by every control that leaves or interrupts the exercise; the running timer reads it on
     * each tick and cancels itself once it is true.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen (back, forward, exit), so onStop does not arrange an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value a running tick reported; Continue restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was still running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Spoken when the back arrow opens M5, while ejercicioName is spoken on finish and on the
     * forward arrow.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;

    /**
     * Opens PREF_FILE in mode 0 (private) through the application context, so every caller reads
     * the same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously; its boolean success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the animation and sets isPaused so the timer cancels itself at its next
                // tick while the info dialog is open; only Continue restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno2(P6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        // Asset file name opened below and, together with ejercicioVideo, forwarded to the detail
        // screen.
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";
        //<---------- Nombre Ejercicio ----------->\\
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //<------------ Gif Ejercicio ------------>\\
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into a byte array for GifImageView; on IOException the view stays
        // empty and the screen carries on without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes;
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored){

        }
        //<--------- Indicadores Series --------->\\
        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's non-transparent pixels with the red colour.
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        //<------------ Detalle Ejercicio ------------>\\
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Copied into final locals so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first so the countdown does not keep running behind the detail screen.
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });
        //<------- Ocultar indicadores sobrantes ------->\\
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        // ejer11 to ejer15 are hidden, so this step's layout shows only the remaining indicators.
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        //*********************************************
        //*************  BANNER  **********************
        //*********************************************
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden (the nested checks
        // just hide it again), otherwise the banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }

            }

        } else {
            //if not subscribed


            setUpBottomBanner();
        }

        //*********************************************
        //***********  Progress Timer  ****************
        //*********************************************
        TextView mTextview = (TextView) findViewById(R.id.textPausa);
        mTextview.setText(R.string.preparate);
        // Default preferences hold the "pito" and "voz" switches; both read as true when never
        // set, so the whistle and speech play by default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the countdown runs 40 seconds.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar shrinks from the opposite end as time runs down.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised with this activity before any speech is queued.
        ttsManager.init(this);
        // 40 × 1000 = 40000 ms, the starting length of the first timer.
        long tiempoDescanso = duration * 1000;

        // Total time in milliseconds and 100 as tick interval; the timer starts right away.
        countDownTimer = new CountDownTimer(tiempoDescanso, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds are shown by integer division, e.g. 39900 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10 = 400 maps 40000 ms to 100 and 20000 ms to 50, so
                    // the bar falls from 100 to 0.
                    int intProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(intProgress);
                    // Updated only while running, so after a pause it holds the last value shown
                    // on screen.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Once a pause or cancel flag is set, the next tick stops this timer for good.
                    // Without this, a paused timer would still run down and reach onFinish.
                    cancel();
                }
            }

            //****** Al Acabar el Tiempo *******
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
                // Opens M6 with no transition animation; finishAffinity also finishes the
                // activities below this one in the task, so back from M6 cannot return here.
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //**************************************************
        //************** Botón Cerrar **********************
        //**************************************************
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog opens first and the pause flag follows; the timer stops at its next
                // tick, and closing the dialog leaves it paused until Continue is tapped.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //**************************************************
        //************* Botón Compartir ********************
        //**************************************************
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses so the countdown does not run on while the share chooser is open.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Sent as plain text through a chooser, so the user picks the receiving app.
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //**************************************************
        //************ Botón Continuar *********************
        //**************************************************
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Announces resuming when voice is enabled, before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it again.
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is cancelled; it holds the value of the last tick that
                // ran.
                long tiempo = timeRemaining;
                // Cancels the old timer so two timers never update the same bar or both reach
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; the divisor is still duration ×
                // 10, so the bar continues where it stopped, e.g. 25000 ms gives 62.
                countDownTimer = new CountDownTimer(tiempo, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int intProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(intProgress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    //****** Al Acabar el Tiempo *******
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
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //**************************************************
        //**************** Botón Pausa *********************
        //**************************************************
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sets only isPaused; the running timer sees it on its next tick and cancels, and
                // timeRemaining keeps the value to resume from.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //**************************************************
        //**************** Botón Atrás *********************
        //**************************************************
        ImageView buttonAtras = (ImageView) findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from arranging a resume
                // while the activity is leaving.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Opens M5 without animation; finish closes only this activity, unlike the
                // finishAffinity used when time runs out.
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //**************************************************
        //**************** Botón Adelante ******************
        //**************************************************
        ImageView buttonAdelante = (ImageView) findViewById(R.id.right);
        buttonAdelante.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips the rest of the countdown and opens M6 at once, speaking this exercise's
                // name when voice is on.
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //**************************************************
        //************* Anuncio Intersticial ***************
        //**************************************************
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();



        //**************************************************
        //************** Al cerrar Anuncio *****************
        //**************************************************
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad may be ready by the time the exit button is tapped.
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation every time the activity becomes visible again.
        gifImageView.startAnimation();
        // resumeOnStart is true only if onStop interrupted a running timer; clicking Continue
        // reuses its restart logic, including the spoken cue, from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is interrupted here; if the user had already paused, resumeOnStart
        // stays false and returning does not resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //**************************************************
    //************** Botón Atrás Fisico *****************
    //**************************************************
    public void onBackPressed() {
        // super is not called, so the back key opens the close dialog instead of finishing the
        // activity.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //**************************************************
    //****************** Dialogo Cerrar ****************
    //**************************************************
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it, which leaves the timer
            // paused like the close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes this task's activities, opens C5N3E2, and shows the interstitial
                    // unless the monthly flag is true; the nested checks do not affect the result.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E2.class));
                    // Show Ad if not subscribed
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the screen as cancelled so onStop does not arrange an automatic resume
                    // while it shuts down.
                    isCanceled = true;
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

    //**************************************************
    //****************** BANNER ************************
    //**************************************************
    private void setUpBottomBanner() {
        // Each banner load builds a new request that includes the test device id.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        //***********************************************
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    //**************************************************
    //******************* ADS Resume *******************
    //**************************************************
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the activity's resume to the banner so its ad refresh resumes too.
            mBottomBanner.resume();
        }
    }

    //**************************************************
    //******************** ADS Pause *******************
    //**************************************************
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner together with the activity.
            mBottomBanner.pause();
        }
    }

    //**************************************************
    //******************** ADS Destroy *****************
    //**************************************************
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    //**************************************************
    //************** ADS Intersticial ******************
    //**************************************************
    private void requestNewInterstitial(){
        // Builds a new request for every load, both on first start and after each closed ad.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
