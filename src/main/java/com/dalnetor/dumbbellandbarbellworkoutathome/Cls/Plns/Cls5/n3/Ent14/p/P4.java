/*
 * Runs one timed exercise step. It shows the exercise title and a GIF from assets, then counts
 * down 40 seconds on a progress bar and a text timer. At the end it plays a whistle and speaks the
 * exercise name according to the settings, then moves on to M4 and closes the activities below it
 * in the task. The pause, info, share, close and back actions all share one pause flag; the
 * running timer sees that flag on its next tick and stops, keeping the remaining time so the
 * resume button can start a fresh timer from there. onStop and onStart pause a running countdown
 * while the screen is hidden and resume it when it is shown again. A bottom banner and an exit
 * interstitial are shown unless the stored monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.C5N3E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.DialogInfoClases5Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Passed to every ad request below as the test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preference file that holds the subscription flags; it is separate from
     * the default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    ///////// Pref ///////////
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode; each call asks the context for the file again rather than
        // keeping a reference.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a new editor on each call, so the put and the commit in saveSubscribeItemValueToPref
     * must be chained on the same returned object.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Flags default to false, so a missing key counts as not subscribed and keeps ads on.
     */
    public boolean getSubscribeItemValueFromPref(String pref_code) {
        return getPreferenceObject().getBoolean(pref_code, false);
    }

    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String pref_code, boolean isEnable) {
        getPreferenceEditObject().putBoolean(pref_code, isEnable).commit();
    }

    /**
     * Exercise data for this step, set once in onCreate; ejercicio0Name is spoken when the user
     * steps back to M3.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private InterstitialAd mInterstitialAd;

    /**
     * Shared pause flag: set by pause, info, share, close, back and onStop, and cleared only by
     * the resume button; the timer reads it on each tick.
     */
    private boolean isPaused = false;

    /**
     * Set when leaving through left, right or the exit dialog, so that a timer still running stops
     * on its next tick.
     */
    private boolean isCanceled = false;

    private ProgressBar progressBar;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    /**
     * Milliseconds left as of the last tick that ran unpaused; the resume button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it automatically; a
     * countdown the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    /**
     * Length of the step in seconds; it is also the divisor that scales milliseconds to the
     * progress value.
     */
    private int duration;

    private SharedPreferences sharedPref;

    private TextView textView;

    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno14 myDialog = new DialogInfoClases5Nivel3Entreno14(P4.this);
            }
        });

        //Carga del Ejercicio
        ejercicio0Name = getResources().getString(R.string.z51);
        // Both strings come from resources, so they follow the device language.
        ejercicioName = getResources().getString(R.string.z12);
        ejercicioDesc = getResources().getString(R.string.Desc_z12);
        ejercicioGif = "z12.gif";
        ejercicioVideo = "voRLqCVuFsA";




        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory and handed to the GIF view; if it can't be
            // opened the view stays empty and the countdown still starts.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // nothing
        }

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red color.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);


        // Final copies so that the click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The GIF is stopped and the countdown marked paused before the detail screen
                // opens; it resumes only when the user presses continuar.
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other two flags hold, and when it is false the banner is loaded.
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


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Default preferences hold the user settings, pito for the whistle and voz for spoken
        // prompts; both are treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P4.this);

        // Parses to 40, so the step lasts 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar, which starts full and shrinks, drains toward the
        // opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        // Initialised before the timer starts so that the prompts queued on finish or by the
        // buttons have a speaker.
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms in total, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds rounded down; for example, 12345 ms
                    // shows 12.
                    textView.setText("" + String.valueOf(millisUntilFinished / 1000));
                    // millis / (duration × 10) maps the countdown to 100..0: 40000 / 400 = 100 at
                    // the start and 20000 / 400 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved only on unpaused ticks, so after a pause it holds the value from the
                    // last tick before the flag was seen.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing does not stop the timer directly; the timer calls cancel itself on
                    // its next tick, at most 100 ms later, and that tick's time is not saved.
                    cancel();
                }
            }

            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P4.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String txtToSpeech = ejercicioName;
                    ttsManager.initQueue(txtToSpeech);
                }

                progressBar.setProgress(0);

                // The natural end of the step goes to M4 with no animation, and finishAffinity
                // closes this activity and those below it in the task, unlike left and right,
                // which finish only this one.
                Intent i = new Intent(P4.this, M4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();



        //Boton Cerrar dialog
        ImageView buttonClose = (ImageView) this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so creating it is enough; the
                // countdown stays paused while it is open and also after it is dismissed.
                DialogCerrarRutina myDialog = new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BotonCompartir
        ImageView buttonShare = (ImageView)this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // The shared text is a fixed string and carries none of the exercise data.
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //Boton ReanudarEjercicio
        ImageView continuar = (ImageView)this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Speaks the resume prompt before the countdown restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    final String txtToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txtToSpeech);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The previous timer is cancelled first so that it doesn't keep ticking alongside
                // the new one against the same fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The progress formula still divides by the full duration, so the bar continues
                // from where it stopped; for example, 25000 ms left gives 62.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Same finish steps as the first timer: whistle, name, empty bar, M4,
                    // finishAffinity.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(P4.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String txtToSpeech = ejercicioName;
                            ttsManager.initQueue(txtToSpeech);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(P4.this, M4.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        //Boton Pausar Ejercicio
        ImageView pausa = (ImageView)this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only sets the flag; the running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String txtToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txtToSpeech);
                }
            }
        });

        ImageView left = (ImageView)this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer stops at its next tick while this
                // activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces ejercicio0Name before starting M3.
                    final String txtToSpeech = ejercicio0Name;
                    ttsManager.initQueue(txtToSpeech);
                }
                Intent i = new Intent(P4.this, M3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the natural end of the countdown.
                finish();
            }
        });

        ImageView right = (ImageView)this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String txtToSpeech = ejercicioName;
                    ttsManager.initQueue(txtToSpeech);
                }
                Intent i = new Intent(P4.this, M4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Created and loaded as soon as the screen opens, so an ad has time to load before the
        // exit dialog is used.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // Loads the next ad as soon as one is closed, so a later show has content.
                requestNewInterstitial();


            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, including right after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's handler, so the resume prompt, the GIF restart and a new
            // timer from timeRemaining all happen as they would for a tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume; one already paused or cancelled
        // is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than left to the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses, like the close
        // button.
        DialogCerrarRutina myDialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside the dialog or pressing back only dismisses it and
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);


            //Boton cerrar dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });


            //Boton salir dialog
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // finishAffinity closes this activity and those below it before C5N3E14 is
                    // started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E14.class));

                    // As in onCreate, only the monthly flag matters: the interstitial is shown
                    // only when that flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {


                            }
                        }
                    } else {

                        mInterstitialAd.show();

                    }

                    // Marks the countdown cancelled so it stops at its next tick.
                    isCanceled = true;

                }
            });
            //Boton continuar en el dialog
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }


    //InterAd

    private void requestNewInterstitial() {
        // Each request is tagged with DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //BanAd
    private void setUpBottomBanner() {

        AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // test device
                .build();
        mBottomBanner.loadAd(mAdRequest);
        // The listener is set after loadAd, and its callbacks do nothing.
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
        // The banner's lifecycle follows the activity's: resumed here, paused in onPause and
        // destroyed in onDestroy; the null checks skip these calls if findViewById returned no
        // banner view.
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
}
