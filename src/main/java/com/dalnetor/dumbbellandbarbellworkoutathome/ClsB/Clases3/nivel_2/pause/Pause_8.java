/*
 * Runs a ten-second rest countdown inside a superset workout, then opens the next exercise screen.
 * onCreate loads the upcoming exercise's name, description and asset GIF, wires the buttons, and
 * starts a CountDownTimer whose ticks update a seconds label and a progress bar and whose finish
 * whistles and/or speaks before moving to MainActivity8. Pausing works through the shared isPaused
 * and isCanceled flags: handlers set them, and the running timer cancels itself on its next tick,
 * while timeRemaining keeps the point to restart from. onStop and onStart use resumeOnStart to
 * halt and restart the count while the activity is hidden. Banner and interstitial ads appear only
 * when no subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    // Contiene el nombre de archivo de nuestras constantes de preferencia compartida.
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds, set to 10 in onCreate; it sizes the timer and is also the divisor
     * that scales the time left into progress-bar units.
     */
    private int duration = 0;
    String ejercicioName;
    /**
     * Spoken when the left button returns to MainActivity7, while ejercicioName is the title and
     * is spoken on finish and on the right button.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that stops the GIF; each timer checks it on every tick and cancels
     * itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen (left, right, dialog exit), so onStop does not arm a
     * restart; continuar resets it together with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Refreshed on every running tick and used by continuar as the new timer length; if continuar
     * runs before any tick has stored a value, the new timer gets 0 milliseconds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, so onStart restarts it once and does
     * not undo a pause the user chose.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is private mode; this store holds only the subscription flags, separate from the
     * default preferences read for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key never written, so a user with no stored purchase is treated as
     * unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        boolean value = pref.getBoolean(item, false);
        return value;
    }


    /**
     * commit writes synchronously and returns whether it succeeded, but that result is dropped
     * here.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);


        // ✅🔥 DATA EJERCICIOS 🔥✅
        ejercicio0Name = getResources().getString(R.string.man_m3_24);
        ejercicioName = getResources().getString(R.string.man_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_15);
        // Read from the app's assets folder below, not from resources.
        ejercicioGif = "man_m3_15.gif";
        ejercicioVideo = "Fw7hQr0gPs0";

        // ✅🔥 ACTIVITY TITLE 🔥✅
        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // ✅🔥 GIF 🔥✅
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened the IOException is swallowed, the GIF view stays empty,
        // and the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // ✅🔥 EJERCICIOS 🔥✅
        final ImageView ejercicios = (ImageView) findViewById(R.id.ejer8);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // ✅🔥 IMAGE 🔥✅
        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        // ✅🔥 INFO 🔥✅
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; it does not resume on return until
        // continuar is tapped, because onStop arms resumeOnStart only while the timer is still
        // running.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_8.this, DetailActCls.class);
                i.putExtra("titulo", titulo0);
                i.putExtra("desc", desc0);
                i.putExtra("gif", gif0);
                i.putExtra("video", video0);
                startActivity(i);
            }
        });

        // ✅🔥 BOTTOM BANNER 🔥✅
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when all three are false
        // is a banner requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
        // ✅🔥 SUPERSET PAUSA 🔥✅
        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) toggles, each treated as
        // on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_8.this);
        String time = "10";
        duration = Integer.parseInt(time);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it fill and drain from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_8.this);
        // 10 seconds times 1000 gives 10000 ms; the product is computed as int and then widened to
        // long.
        long milliseconds = duration * 1000;


        // ✅🔥 BUTTON INFO 🔥✅
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_8.this);
            }
        });

        // ✅🔥 SUPERSET PAUSA 🔥✅
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long timeLeft) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(timeLeft / 1000));
                    // Divides by duration*10 = 100, so 7350 ms left gives progress 73 and the
                    // label reads 7 from 7350/1000.
                    int progress = (int) (timeLeft / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = timeLeft; // Guardar el tiempo restante
                } else {
                    // Cancelling from inside onTick is the only way a pause stops this timer;
                    // timeRemaining keeps the last running tick's value.
                    cancel(); // Cancela el CountDownTimer si isPaused o isCanceled es true
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken name are each gated by their own preference, so
                // either, both or neither may play.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String strText = ejercicioName;
                    ttsManager.initQueue(strText);
                }
                progressBar.setProgress(0);



                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity8 does not return to this rest screen.
                finishAffinity();
            }
        }.start();


        // ✅🔥 BUTTON CLOSE 🔥✅
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses; choosing to stay in the dialog leaves the
                // count paused.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // ✅🔥 BUTTON SHARE 🔥✅
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store link as plain text through the system chooser, pausing the
                // countdown first.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });



        // ✅🔥 BUTTON CONTINUAR 🔥✅
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts the count from timeRemaining by building a fresh timer, since a
                // cancelled one is not restarted; onStart also reaches this handler through
                // performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String strText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(strText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Iniciar un nuevo CountDownTimer con los datos restantes
                long millisInFuture = timeRemaining;
                // Cancels any timer still running so two timers never tick at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long timeLeft) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(timeLeft / 1000));
                            // Still divides by the full duration, so the bar continues from where
                            // it stopped: 4200 ms left shows 42.
                            int progress = (int) (timeLeft / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = timeLeft; // Guardar el tiempo restante
                        } else {
                            cancel(); // Cancela el CountDownTimer si isPaused o isCanceled es true
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String strText2 = ejercicioName;
                            ttsManager.initQueue(strText2);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // ✅🔥 BUTTON PAUSA 🔥✅
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag; the running timer notices on its next tick, within about 100 ms, and
        // cancels itself.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String strText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(strText);
                }
            }
        });


        // ✅🔥 TOOLBAR 🔥✅

        // ✅🔥 BUTTON LEFT 🔥✅
        ImageView left = (ImageView) findViewById(R.id.left);
        // Setting both flags stops the countdown and keeps onStop from arming a restart; finish()
        // leaves earlier activities on the stack, unlike the timer's finishAffinity.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String strText = ejercicio0Name;
                    ttsManager.initQueue(strText);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // ✅🔥 BUTTON RIGHT 🔥✅
        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to MainActivity8.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String strText = ejercicioName;
                    ttsManager.initQueue(strText);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // ADS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Initial load, so an ad may already be ready when the exit dialog shows it.
        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even while the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so resuming after the background also speaks the
            // resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is stopped and marked for restart; an already paused or cancelled
        // one is left as is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    // DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself; callers keep no reference, so each
         * call opens a new dialog.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature((Window.FEATURE_NO_TITLE));
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            // Obtener Control de Buttons
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exits to Clase3ActivityNivel_2, showing the interstitial first to users
                    // without any subscription flag.
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_2.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    } else {
                        // Whether an ad actually appears depends on the earlier load having
                        // finished.
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so onStop, triggered by finish(), does not arm
                    // resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until the screen's continuar
                    // button is tapped.
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }


    @Override
    public void onBackPressed() {
        // Does not call super, so back never leaves directly; it opens the exit dialog and pauses
        // like the close button.
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // ADS
    private void requestNewInterstitial() {
        // Requests built here are tagged with the DEVICE_ID test device; a new request is made
        // after each close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and both callbacks are empty, so load results have
        // no effect here.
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
        // Forwarding resume, pause and destroy keeps the banner's own activity in step with this
        // activity's lifecycle.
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
