/*
 * Runs a 10-second "get ready" countdown before the next exercise of a superset, showing that
 * exercise's name and looping GIF, then opening MainActivity2 with optional whistle and spoken
 * cues. The timer callbacks, the on-screen buttons and the lifecycle methods share the isPaused,
 * isCanceled and timeRemaining fields. Pausing makes the running timer cancel itself on its next
 * tick, and resuming builds a new timer from timeRemaining. The left and right buttons jump to the
 * previous or next workout screen. Banner and interstitial ads are loaded unless the stored
 * monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Exercise data for this screen, filled once in onCreate: ejercicio0Name is announced when
     * going back, and the others describe the upcoming exercise.
     */
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    String ejercicioName;
    String ejercicio0Name;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It is also the divisor scale for the progress bar, and resumed
     * timers keep using it.
     */
    private int duration;
    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (voice) switches, both
     * treated as on when absent.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * When set, the next timer tick cancels the timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so a running timer stops and onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Milliseconds left at the last processed tick; continuar restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart can resume it.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is private mode; the subscription flags live in this separate file, not the default
     * preferences.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so a fresh install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The superset layout supplies every view looked up below, so setContentView must come
        // first.
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.man_m6_2);
        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        // Asset file name read below and passed to the detail screen; ejercicioVideo is passed
        // along the same way.
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo = "OARzmxR_B08";

        //TOOLBAR
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into memory because the view takes raw bytes. An IOException is
        // swallowed, so a missing asset leaves the view empty and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer2 = (ImageView)findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and alpha but paints it entirely in colorRojo.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_07);

        // Final local copies let the anonymous listener below capture the values as they are at
        // creation.
        final  String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.info);

        // Opening the detail screen pauses the countdown. On return, onStart restarts only the
        // GIF, because isPaused was already true when onStop ran.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //BANNER BOTTOM

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden, whatever the inner
        // checks find. When it is false, the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //TEXTVIEW PAUSA

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //DURACION
        String duracion = "10";
        // 10 seconds, so msDuration below is 10000 ms.
        duration = Integer.parseInt(duracion);

        //PROGESS BAR
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        //ROTAR

        progressBar.setRotation(180);

        //TEXTO

        textView = (TextView) findViewById(R.id.timer);

        //TEXTOVOZ

        ttsManager = new TTSManager();
        // Initialised early so the timer's onFinish and the buttons can queue speech.
        ttsManager.init(this);

        //DURACION MS
        final long msDuration = duration*1000;

        //INFO
        ImageView info = (ImageView)findViewById(R.id.buttonInfoClases);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows itself from its constructor, so the unused reference is enough
                // to display it. The countdown stays paused until continuar is pressed.
                DialogInfoSuperSet Dialog2 = new DialogInfoSuperSet(Pause_2.this);

            }
        });

        //CUENTA ATRAS
        countDownTimer = new CountDownTimer(msDuration,100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused) {
                    if (!isCanceled) {
                        // Integer division truncates: 9950 ms shows 9, and the last second shows
                        // 0.
                        textView.setText(String.valueOf(millisUntilFinished/1000));

                        // Dividing by duration*10 gives the percent left: with duration 10, 7300
                        // ms becomes 7300/100 = 73.
                        int progress = (int) (millisUntilFinished/(duration*10));
                        progressBar.setProgress(progress);

                        // Saved only while running, so a pause keeps the value from the last
                        // running tick for continuar.
                        timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                //PITO
                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());

                }

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);

                }

                progressBar.setProgress(0);

                // Opens the next exercise with no transition animation. finishAffinity then closes
                // this activity and those below it in the task, so back cannot return here.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

//BOTON SALIR
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        // Shows the quit dialog and pauses; choosing to stay leaves the timer paused until
        // continuar.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        // Sharing pauses the countdown first, because the chooser takes the user away from the
        // screen.
        buttonShare.setOnClickListener(new View.OnClickListener( ) {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        // Resumes from timeRemaining. onStart also triggers it through performClick after an
        // interrupted countdown.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                 //VOZ SNWEITER
                 if (sharedPref.getBoolean("voz", true)) {

                     String snweiter = getResources().getString(R.string.sn_weiter);
                     ttsManager.initQueue(snweiter);
                 }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it at once.
                isCanceled = false;

                //DURACION MS
                final long msDuration = timeRemaining;

                //CUENTA ATRAS
                if (countDownTimer != null) {
                    // The old timer is cancelled so that two timers never tick or finish and
                    // navigate at the same time.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(msDuration,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused) {
                            if (!isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished/1000));

                                // Still divides by the original duration, so progress continues on
                                // the same 0–100 scale instead of restarting at full.
                                int progress = (int) (millisUntilFinished/(duration*10));
                                progressBar.setProgress(progress);

                                timeRemaining = millisUntilFinished;
                            } else {
                                cancel();
                            }

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        //VOZ
                        if (sharedPref.getBoolean("pito", true)) {

                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        // Same exit as the first timer: go to MainActivity2 and clear this task's
                        // stack below it.
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only sets the flag; the running timer sees it on its next tick and cancels
                // itself.
                isPaused = true;

                //VOZ SNPAUSE

                if (sharedPref.getBoolean("voz", true)) {

                    String snpause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(snpause);
                }

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set so the running timer stops and onStop does not schedule a
                // resume after this activity is replaced.
                isCanceled = true;

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);

                }

                // Goes back to the previous exercise screen. Unlike onFinish, this only closes
                // this activity.
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Skipping ahead stops this countdown the same way as the left button.
                isCanceled = true;

                //VOZ
                if (sharedPref.getBoolean("voz", true)) {

                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);

                }

                // Same destination as when the countdown finishes, but without the whistle.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //ANUNCIO
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new load, so a later show has a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Loaded up front so an ad can be ready when the quit dialog's exit button shows it.
        requestNewInterstitial();

    }

        @Override
        protected void onStart() {
            super.onStart();
            // This restarts the GIF and resumes a countdown that onStop paused. After returning
            // from the detail screen the countdown stays paused until continuar is pressed.
            gifImageView.startAnimation();
            if (resumeOnStart) {
                resumeOnStart = false;
                findViewById(R.id.continuar).performClick();
            }
        }

        @Override
        protected void onStop() {
            super.onStop();
            // Only a countdown that is actually running is interrupted and marked for resume. A
            // paused or canceled one stays as it is.
            if (!isPaused && !isCanceled) {
                resumeOnStart = true;
                isPaused = true;
                // Cancelled directly, because the timer's own pause check only runs on the next
                // tick.
                countDownTimer.cancel();
            }
            gifImageView.stopAnimation();
        }

    /**
     * super is not called, so back never leaves directly; it pauses and asks through the quit
     * dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds, wires and shows the quit confirmation dialog from its constructor; callers need not
     * keep the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close and continue both just dismiss the dialog, so the countdown remains paused.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled stops this activity's timer on the next tick so onFinish does not
                    // also navigate.
                    Intent intent = new Intent(getApplicationContext(), Clase7ActivityNivel_2.class);
                    // Starts the class overview screen before this one finishes.
                    startActivity(intent);

                    // Only the monthly flag matters here: when it is false the interstitial is
                    // shown, and when it is true nothing else happens.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    // The activity closes after navigating, so back from the overview does not
                    // return to the countdown.
                    finish();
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
     * Builds a request that also marks the listed test device, then starts an asynchronous load
     * into the single interstitial instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The listener's methods are empty, so loading or closing the banner has no further effect.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);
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
        // Each ad lifecycle override checks for null so that a layout without the banner view does
        // not crash.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // The banner is paused here even though the countdown keeps running until onStop.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner releases its resources.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
