/*
 * Runs one timed step of a workout: it shows an exercise's title and looping GIF, counts down 40
 * seconds on a text timer and progress bar, then whistles and/or speaks the exercise name and
 * moves on to M12. The fields isPaused and isCanceled are shared by every handler: the info,
 * detail, share, pause, close and skip handlers set them, and each timer tick checks them and
 * cancels itself when either is set, leaving the last remaining time in timeRemaining. The
 * continue button starts a fresh timer from that remaining time, and onStop/onStart use
 * resumeOnStart to pause a running countdown when the screen is left and resume it on return.
 * Banner and interstitial ads are used unless a monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.Clase6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.DialogInfoClases6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P12 extends AppCompatActivity {

    /**
     * Loaded during onCreate and loaded again each time it is closed; shown only from the exit
     * dialog, and only when no monthly subscription flag is stored.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Countdown length in seconds; also the base of the progress value, where duration * 10
     * milliseconds count as one progress step.
     */
    private int duration;

    /**
     * ejercicioName is spoken when the countdown ends or on skipping right; ejercicio0Name is
     * spoken only on skipping left.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;

    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;

    private TTSManager ttsManager = null;

    /**
     * Set by every handler that interrupts the countdown; the running timer checks it on each tick
     * and cancels itself, so stopping happens at the next tick, not at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog; like isPaused, it makes the next
     * tick cancel the timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue builds its new timer from
     * this value. Starts at 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to resume it; a
     * pause made by the user leaves it false.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    /**
     * Private preferences file holding subscription flags keyed by item SKU, kept apart from the
     * default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an SKU that was never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemSKU) {
        return getPreferenceObject().getBoolean(itemSKU, false);
    }

    public void saveSubscribeItemValueToPref(String itemSKU,boolean value) {
        // commit() writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(itemSKU,value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the info dialog pauses the countdown the same way as the other
                // interrupting buttons.
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno22(P12.this);
            }
        });

        //EJERCICIO 0
        ejercicio0Name = this.getResources().getString(R.string.z88);
         //FIN EJERCICIO 0

        //EJERCICIO 1
        ejercicioName = this.getResources().getString(R.string.z93);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z93);
        // The GIF is read from the app's assets by this file name, and the same name is passed on
        // to the detail screen.
        ejercicioGif = "z93.gif";
        ejercicioVideo = "Q2eWSg5oHZw";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The whole asset is read into memory because the view takes a byte array; if opening or
        // reading throws IOException, the catch does nothing and the view is left without an
        // animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer = findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Local final copies captured by the listener below; they hold the values as set at this
        // point.
        final String  title = ejercicioName;
        final String   desc = ejercicioDesc;
        final String   gif = ejercicioGif;
        final String   video = ejercicioVideo;

        LinearLayout clickabletop = findViewById(R.id.info);
        clickabletop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown; since isPaused is already true
                // when onStop runs, it resumes only through the continue button.
                isPaused = true;

                Intent intent = new Intent(P12.this,DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);

            }
        });
        //FIN EJERCICIO 1


        mBottomBanner = findViewById(R.id.av_bottom_banner);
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



        TextView prep = findViewById(R.id.textPausa);
        prep.setText(R.string.preparate);

        // Default preferences hold the sound settings, "pito" for the whistle and "voz" for
        // speech; both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 40-second countdown, so durationMillis below is 40000.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationMillis = duration * 1000;

        // Ticks every 100 ms. Each tick shows whole seconds left and a progress of
        // millisUntilFinished / (duration * 10); with 40 s, 40000 ms gives 100, 20000 gives 50 and
        // 399 gives 0.
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    // Pausing only sets flags, so the timer stops itself here on the first tick
                    // after a pause, and timeRemaining keeps the value from the tick before.
                    cancel();
                }
            }

            public void onFinish() {

                if (sharedPref.getBoolean("pito", true))  {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicioTTS = ejercicioName;
                    ttsManager.initQueue(nombreEjercicioTTS);
                }


                progressBar.setProgress(0);
                // Reached only if no flag was set before the last tick.
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so M12 starts without them behind it; overridePendingTransition(0, 0)
                // drops the switch animation.
                finishAffinity();


            }
        }.start();

        ImageView buttonclose = findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor alone builds and shows the dialog, so the instance is not kept.
                // Because the countdown is paused here, dismissing the dialog leaves it stopped
                // until continue is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P12.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Sharing leaves the countdown paused after returning, as with the detail screen.
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        ImageView buttoncontinuar = findViewById(R.id.continuar);
        buttoncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicioTTS = P12.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nombreEjercicioTTS);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A new timer is needed because the old one cancelled itself; the old one is also
                // cancelled explicitly so it does not keep ticking alongside. Example: paused with
                // 23450 ms left, the new timer runs 23.45 s and its first progress is 23450 / 400
                // = 58, still measured against the full 40 s.
                long durationMillis = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Same ending as the first timer: whistle, speak the exercise name, open M12
                    // and close the activities behind it.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))  {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombreEjercicioTTS = ejercicioName;
                            ttsManager.initQueue(nombreEjercicioTTS);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P12.this, M12.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView buttonpausa = findViewById(R.id.pausa);
        buttonpausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // No timer call is needed here, because the tick handler does the stopping within
                // about 100 ms.
                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicioTTS = P12.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nombreEjercicioTTS);
                }

            }
        });

        ImageView buttonleft = findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so the still-running timer cancels itself on its next tick
                // instead of reaching onFinish after this screen has moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicioTTS = ejercicio0Name;
                    ttsManager.initQueue(nombreEjercicioTTS);
                }

                Intent intent = new Intent(P12.this, M11.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // Unlike the countdown end, this uses finish(), so only this activity closes.
                finish();

            }
        });

        ImageView buttonright = findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nombreEjercicioTTS = ejercicioName;
                    ttsManager.initQueue(nombreEjercicioTTS);
                }

                // Skipping right opens the same M12 that a finished countdown opens, but closes
                // only this activity.
                Intent intent = new Intent(P12.this, M12.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Built with the application context and loaded right away; the listener requests a new ad
        // each time one is closed.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean loaded = mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted, by clicking the continue button in
        // code; this also restarts from timeRemaining and speaks the continue text when voice is
        // on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown paused by the user stays paused across stop and start; only a running one is
        // marked for resume, then paused and its timer cancelled at once.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses the countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner's resume, pause and destroy follow the activity's lifecycle; the null checks
        // skip these calls if the view was not found.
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
     * Creating an instance shows the exit dialog; as an inner class it reaches the activity's
     * fields and methods.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back also dismisses it, like the close and continue buttons, leaving
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttoncerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = dialog.findViewById(R.id.buttonSalir);
            Button buttoncontinuar = dialog.findViewById(R.id.buttonContinuar);

            buttoncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closes the activities with the same affinity and starts
                    // Clase6Nivel2Entreno22 before any ad is shown.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno22.class));


                    // Only the monthly flag matters: when it is true the inner checks take no
                    // action, and when it is false the interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Makes the pending timer cancel itself at its next tick, so it does not reach
                    // onFinish and open M12 after exiting.
                    isCanceled = true;


                }
            });

            buttoncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown stays paused until the screen's
                    // continue button is pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }
}
