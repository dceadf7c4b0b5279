/*
 * Runs one timed exercise screen. It shows the exercise title and a GIF read from assets, then
 * counts down a 10-second timer with a progress bar; when the timer finishes it plays a whistle,
 * speaks the exercise name and starts M6. Handlers never stop the timer directly: they set
 * isPaused or isCanceled, and the running timer cancels itself on its next tick, leaving the last
 * remaining time in timeRemaining. The continue button builds a fresh timer from that value, and
 * onStop and onStart reuse that path to pause and resume when the screen is hidden. Subscription
 * flags in the MyPrfDB preference file decide whether the banner and interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.Clase6Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.DialogInfoClases6Nivel2Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent13.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Private preferences file for subscription flags, kept apart from the default preferences
     * that hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to both ad request builders as a test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Spoken when the left button is pressed; here it is set to the same string as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Timer length in seconds; each tick also divides by it to get the progress percentage.
     */
    private int duration;
    private TTSManager ttsManager =null;
    /**
     * isPaused makes the current timer cancel itself at its next tick while leaving continue able
     * to restart it; isCanceled is set when leaving the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; the continue button restarts the countdown from
     * here.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running timer, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, and the application context is used, so every activity
        // reading this name sees the same file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    // Get from Preferences if sku is subscribed
    public boolean getSubscribeItemValueFromPref(String item) {
        // A key that was never saved reads as false, so the item counts as not subscribed.
        return getPreferenceObject().getBoolean(item, false);
    }

    // Save in Preferences if sku is subscribed
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously on the calling thread, unlike apply.
        getPreferenceEditObject().putBoolean(item, value).commit(); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // INICIO Informacion

        ImageView newButton =  findViewById(R.id.buttonInfoClases);
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    // Stops the animation and sets isPaused so the timer cancels at its next tick;
                    // it stays stopped after the dialog until continue is pressed.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    new DialogInfoClases6Nivel2Entreno13(P6.this); }
            }
        });

        // FIN Informacion

        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // GifImageView takes raw bytes, so the whole asset is read into memory first; if the asset
        // cannot be opened, the view stays empty and setup carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer6);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous listener below capture the values.
        final String temp1 = ejercicioName;
        final String temp2 = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.info);

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // isPaused is set before leaving, so onStop does not arrange a resume and the
                // countdown stays paused on return.
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", temp1);
                intent.putExtra("desc", temp2);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner =  findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // nested checks find, and when it is false the banner ad is loaded even if the biyearly or
        // yearly flag is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            this.setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Turning the bar 180 degrees flips the side it shrinks from as progress falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The text-to-speech manager is set up before any handler can queue speech.
        ttsManager.init(this);

        // 10 seconds times 1000 gives 10000 ms for the first countdown, with 100 passed as the
        // tick interval.
        long tiempo = duration * 1000;

        countDownTimer = new CountDownTimer(tiempo, 100) {
            @Override
            public void onTick(long l) {
                // A paused or cancelled timer cancels itself here, and timeRemaining keeps the
                // value from the previous tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + (l / 1000));
                    // pct is l divided by duration*10, which is 100 for 10 seconds: at l=7350 the
                    // bar shows 73 and the text shows 7350/1000 = 7.
                    int pct = (int) (l / (duration * 10));
                    progressBar.setProgress(pct);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // Both sound settings default to on when they were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so going
                // back from M6 does not return here.
                finishAffinity();

            }
        }.start();

        // INICIO CERRAR

        ImageView newButton8 =  findViewById(R.id.buttonClose);
        newButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {
                    // Shows the confirmation dialog and pauses; closing the dialog without leaving
                    // keeps the timer paused.
                    new DialogCerrarRutina(P6.this);
                    gifImageView.stopAnimation();
                    isPaused = true;

                }
            }
        });

        // FIN CERRAR

        // INICIO COMPARTIR

        ImageView newButton4 =  findViewById(R.id.buttonShare);
        newButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares fixed plain text through the system chooser, with the timer paused first.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // FIN COMPARTIR

        // INICIO CONTINUAR

        ImageView newButton5 =  findViewById(R.id.continuar);
        newButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume phrase if voice is on, then clears both flags so the new
                // timer's ticks are not cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    final String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick, not from the original length. A new timer
                // is needed; any earlier one is cancelled first.
                long tiempo = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same callbacks as the first timer, and the percentage still divides by the full
                // duration, so the bar resumes where it stopped: timeRemaining 4300 starts at 43.
                countDownTimer = new CountDownTimer(tiempo, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + (l / 1000));
                            int pct = (int) (l / (duration * 10));
                            progressBar.setProgress(pct);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String msg = ejercicioName;
                            ttsManager.initQueue(msg);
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

        // FIN CONTINUAR

        // INICIO PAUSA

        ImageView newButton6 =  findViewById(R.id.pausa);
        newButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here; it cancels itself at its next tick and keeps
                // timeRemaining for continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
            }
        });

        // FIN PAUSA

        // INICIO LEFT

        ImageView newButton7 =  findViewById(R.id.left);
        newButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled also stops onStop from arranging a resume; finish removes only this
                // activity, unlike finishAffinity in onFinish.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String msg = ejercicio0Name;
                    ttsManager.initQueue(msg);
                }
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // FIN LEFT

        // INICIO RIGHT

        ImageView newButton9 =  findViewById(R.id.right);
        newButton9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // FIN RIGHT

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        if (!mInterstitialAd.isLoaded()) {}

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Each closed interstitial triggers a new request, so a loaded ad can be ready for
                // the next show.
                requestNewInterstitial();
            }
        });

        // First load happens at creation so an ad may be ready before the exit button is pressed.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the activity becomes visible, including the first start after onCreate,
        // even while the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler, so a resume after onStop goes through the
            // same path as a user resume, speech included.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is recorded; a screen that was already paused or left comes back
        // paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than at the next tick, since the activity is no longer
            // visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the close dialog instead of leaving, and pauses the
        // timer meanwhile.
        new DialogCerrarRutina(P6.this);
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
        // The listener is attached after loadAd and both callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner follows the activity lifecycle through resume, pause and destroy, guarded
        // against a missing view.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


    /**
     * An inner class, so its handlers can reach the activity's preferences, interstitial,
     * isCanceled and finishAffinity; constructing it builds and shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // ColorDrawable(0) is fully transparent, so only the dialog layout is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The X and Continuar buttons only dismiss; the timer stays paused until the screen's
            // continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this task's activities first, then starts Clase6Nivel2Entreno13.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno13.class));
                    // Same monthly-only rule as the banner: the interstitial is shown only when
                    // the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }}
                    } else {
                        mInterstitialAd.show();
                    }
                    // Makes any still-running timer cancel at its next tick, so onFinish cannot
                    // start M6 after leaving.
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

}
