/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name and its
 * animated GIF, counts down 60 seconds on a text label and a progress bar, then opens M4. Every
 * button and lifecycle callback shares the isPaused/isCanceled flags. The running timer checks
 * them on each tick and cancels itself, while timeRemaining keeps the last ticked value so the
 * continue button can start a fresh timer from there. onStop pauses a running countdown and
 * onStart resumes it. The banner is set up and the interstitial is shown only when the monthly
 * subscription flag stored in PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.Clase6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.DialogInfoClases6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Exercise data filled in onCreate: ejercicioGif names an asset file, ejercicioVideo is passed
     * to DetailActCls, and ejercicio0Name is spoken when the left button opens M3.
     */
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicio0Name;

    private SharedPreferences sharedPref;

    /**
     * isPaused stops the countdown at its next tick but lets continue restart it; isCanceled is
     * set when the screen is being left, and onStop checks both before deciding whether to resume
     * later.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Holds the millisUntilFinished of the last tick that was not paused, so it is never above
     * duration * 1000; the continue button starts its new timer from this value.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was still running, so onStart resumes a timer the
     * system stopped and leaves alone one the user paused.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    /**
     * Subscription flags live in this preferences file, separate from the default preferences that
     * hold the sound settings read into sharedPref.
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
     * Returns false for a key that was never saved, so a user with no stored flag is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String purchaseValueKey) {
        return getPreferenceObject().getBoolean(purchaseValueKey, false);
    }
    /**
     * commit writes to disk synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String purchaseValueKey, boolean newValue){
        getPreferenceEditObject().putBoolean(purchaseValueKey, newValue).commit();
    }

    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stopping the GIF and setting isPaused before the info dialog opens freezes the
                // countdown at its next tick; it restarts only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno5(P4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // IOUtils reads the whole asset into memory because GifImageView takes raw bytes; on
            // an IOException the view gets no frames and the rest of onCreate still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer= (ImageView) findViewById(R.id.ejer4);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener can capture them.
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String g=ejercicioGif;
        final String v=ejercicioVideo;

        LinearLayout info= (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActCls receives the title, description, GIF asset name and video id as
                // string extras under these four keys.
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        /* ------------------------------------- Banner ----------------------------------------- */

        mBottomBanner = findViewById(R.id.av_bottom_banner);


        // The banner is hidden when the monthly flag is true, and the nested biyearly and yearly
        // checks only hide it again; when the monthly flag is false the banner loads whatever the
        // other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }


        /* ------------------------------------- Cuenta ----------------------------------------- */

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Duration is in seconds; 60 gives a 60000 ms countdown below.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink from the opposite side as its value falls
        // with the remaining time.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // The speech manager is created before the timer starts so onFinish and the buttons can
        // queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(P4.this);

        // Uses the app's own CountDownTimer helper, with a 60000 ms total and a 100 ms interval.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing relies on this self-cancel: a button only sets a flag, the next tick
                // stops the timer, and timeRemaining keeps the value from the tick before.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the seconds, for example 59950 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // duration * 10 is 600 ms per progress unit, so 60000 ms gives 100, 30000 ms
                    // gives 50 and anything under 600 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both the whistle ("pito") and speech ("voz") settings default to true when the
                // user never changed them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and those below it with the same affinity in
                // the task, so Back from M4 does not return to this countdown.
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        /* ------------------------------------- Botones ----------------------------------------------- */

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button opens the exit confirmation and freezes the countdown;
                // dismissing the dialog does not restart it.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing also pauses the countdown, which stays paused when the user returns
                // until continue is pressed.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        /* ------------------------------------- Botones ----------------------------------------------- */

        ImageView Continuar = (ImageView) findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue speaks the sn_weiter phrase when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The field is read into a local before the old timer is cancelled; for example a
                // pause at 42300 ms restarts showing 42 with progress 70.
                long timeRemaining = P4.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the timer in onCreate, but it writes through
                // P4.this.timeRemaining because the local variable shadows the field.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            P4.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView Pausa = (ImageView) findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag; the timer stops itself at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        /* ------------------------------------- Siguiente ejercicio ----------------------------------------------- */

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes any tick that arrives before finish cancel the timer,
                // and keeps onStop from scheduling a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }

                // Opens M3 with no transition animation and closes only this activity through
                // finish(), unlike the countdown's end, which uses finishAffinity.
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping ahead speaks the current ejercicioName and opens M4, the same screen
                // the countdown opens when it ends.
                isPaused = true;
                isCanceled = true;

                if (P4.this.sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    P4.this.ttsManager.initQueue(toSpeak);
                }

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        /* ------------------------------------- Anuncio completo ----------------------------------------------- */

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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

        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue listener, so a resume after onStop also speaks the
            // sn_weiter phrase when voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; one already paused or cancelled is left as it
        // is and resumeOnStart stays false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit confirmation instead of leaving the screen, and freezes the
        // countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // sets up the AdView
    private void setUpBottomBanner() {
        String ad = "899ABEC6DA55F3824DEA401D5FBA9793";
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(ad).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Null checks guard the banner lifecycle calls; the view is normally assigned in onCreate
        // whether or not it is later hidden.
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
     * Called once from onCreate and again from onAdClosed, so after each display a new
     * interstitial is requested for the next exit.
     */
    private void requestNewInterstitial() {
        String ad = "899ABEC6DA55F3824DEA401D5FBA9793";
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(ad).build();
        mInterstitialAd.loadAd(adRequest);
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Building an instance shows the dialog; callers keep no reference, and its buttons act on the
     * enclosing activity's state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina (final Context contexto) {
            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the dialog_cerrar_rutina layout's own
            // drawing show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; the countdown stays
            // paused until the screen's continue button is tapped.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this activity and those below it with the same affinity, then starts
                    // Clase6Nivel2Entreno5 from the application context.
                    finishAffinity();

                    Intent mainMenu = new Intent(getApplicationContext(), Clase6Nivel2Entreno5.class);
                    startActivity(mainMenu);

                    // The interstitial is shown only when the monthly flag is false; the biyearly
                    // and yearly reads change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // Marking the countdown cancelled keeps onStop from setting resumeOnStart as
                    // this activity goes away.
                    isCanceled = true;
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
