/*
 * Runs one timed exercise in a workout sequence: it shows the exercise title, its animated GIF and
 * a 40-second countdown with a progress bar, then moves to the next screen when time runs out. One
 * helper timer at a time drives the countdown, and the shared flags isPaused and isCanceled let
 * any button stop it, because each tick checks them and cancels its own timer. timeRemaining keeps
 * the last ticked value so the continue button can start a fresh timer from it. The bottom banner
 * is loaded, and the interstitial shown on exit, only when the stored monthly subscription flag is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.Clase6Nivel3Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.DialogInfoClases6Nivel3Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent17.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2  extends AppCompatActivity {

    /**
     * Created and initialised in onCreate before any listener or timer callback can queue speech
     * on it.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Set by every control that stops the countdown; the running timer notices it on its next tick
     * and cancels itself rather than being cancelled directly.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through an arrow or the exit dialog, so a timer still ticking
     * after finish() stops at its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the most recent tick; it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop, not the user, paused a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    // ADMOB
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // IN APP SUBS
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

    /**
     * Reads the private subscription-flag file, mode 0, which is separate from the default
     * preferences that hold the "pito" and "voz" sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false for any key never written, so a user with no stored subscription gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog object is the whole action; the countdown is flagged
                // paused first and stays paused until continue is tapped.
                DialogInfoClases6Nivel3Entreno17 dialogInfoClases6Nivel3Entreno17 = new DialogInfoClases6Nivel3Entreno17(P2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // The asset file name doubles as the GIF extra passed to the detail screen below.
        ejercicioGif= "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        ((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory because the view takes a byte array; on an IOException
        // the view gets no bytes and the rest of the screen still sets up.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer2 = ((ImageView) findViewById(R.id.ejer2));
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) but replaces every visible pixel's colour with
        // the red tint.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = ((ImageView) findViewById(R.id.image));
        image.setImageResource(R.drawable.clases_06);

        LinearLayout info = findViewById(R.id.info);
        // Final local copies let the anonymous listener capture the values current at this point.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before leaving means the countdown stops at its next tick instead of
                // finishing while the detail screen is open.
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // ADMOB
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold; otherwise it is loaded.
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


        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is 40, so millisInFuture below is 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // The half-turn rotation draws the bar from the opposite side, so it shrinks toward the
        // other end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // init must run before any initQueue call made by the timer or the buttons.
        ttsManager.init(this);

        final long millisInFuture = duration * 1000;

        // Built with 40000 ms and an interval argument of 100 ms, and started at once, so the
        // countdown begins as soon as the screen is created.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows as 39 and the last partial
                    // second shows 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // duration * 10 is 400, so 40000 ms gives progress 100 and 20000 ms gives 50,
                    // a percentage of the full span.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here, not in the button handlers, keeps timeRemaining at the last
                    // value written while running.
                    cancel();
                }
            }

            public void onFinish() {
                // Both sound settings default to on when the key was never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    // Speaks the title loaded above as the next exercise starts.
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent myIntent = new Intent(P2.this, M2.class);
                P2.this.startActivity(myIntent);
                P2.this.overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the ones beneath it in the task that share
                // its affinity, so back does not return to the finished exercise.
                P2.this.finishAffinity();

            }
        }.start();



        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exit dialog also pauses the countdown; dismissing the dialog does
                // not resume it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown so it does not keep running behind the chooser.
                isPaused = true;

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, url);
                // The chooser lets the user pick any app that accepts plain-text sends.
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Clearing both flags first means the new timer's ticks are not cancelled straight
                // away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarts from the last ticked value; tapping continue while already running
                // simply cancels and restarts from that same point.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer keeps only one timer running, so two timers never
                    // write the display at once.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress still divides by the full duration, so a restart with 15000
                            // ms left shows 15000 / 400 = 37.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Like the first timer, this one checks the "pito" and "voz" preferences.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(P2.this, M2.class);
                        P2.this.startActivity(myIntent);
                        P2.this.overridePendingTransition(0, 0);
                        // Ends the same way as the first timer's finish, so the screen closes the
                        // same way whether or not the countdown was paused along the way.
                        P2.this.finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting the flag alone pauses the countdown; the timer cancels itself on its
                // next tick and timeRemaining keeps the last value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags stop the countdown, since finish() below does not cancel the timer
                // itself.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, whose title is the first string loaded in
                    // onCreate.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent myIntent = new Intent(P2.this, M1.class);
                P2.this.startActivity(myIntent);
                P2.this.overridePendingTransition(0, 0);
                // Only this screen is finished here, unlike the timer's finishAffinity.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping ahead announces this screen's own title, the same text the timer
                    // speaks when it finishes.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent myIntent = new Intent(P2.this, M2.class);
                P2.this.startActivity(myIntent);
                P2.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // ADMOB
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is always requested, but it is shown only from the exit dialog, and
        // only when the monthly flag is false.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests a fresh ad after each one is closed, so another is loading for the next
                // exit.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    // ANIMACION //
    @Override
    protected void onStart() {
        // The GIF restarts on every onStart even if the countdown is paused. A countdown paused by
        // onStop resumes; one the user paused stays paused.
        super.onStart();
        // A countdown paused by onStop resumes through performClick, which runs the continue
        // handler, so it also speaks the resume phrase if voice is on.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resumption; a user pause or
        // cancel is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because no tick may arrive while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /*Antes de Salir*/
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor, so creating an instance is enough to
         * display it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the dialog leaves isPaused true, so the user must tap continue to
                    // restart the countdown.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears this screen and the ones beneath it sharing its affinity, then opens
                    // the routine's overview screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno17.class));

                    // ADMOB
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Shown only when the monthly flag is false, matching the banner check in
                        // onCreate.
                        mInterstitialAd.show();
                    }

                    // Stops any timer still ticking after the screen has been finished.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back opens the exit dialog instead of closing the screen, and
        // the countdown is paused while it is open.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // ADMOB
    private void requestNewInterstitial() {
        // The same DEVICE_ID constant is registered as a test device in both the interstitial and
        // banner requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd is called; both callbacks are empty.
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
        // Forwards the activity lifecycle to the banner; the null checks cover calls made before
        // onCreate has assigned the view.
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
