/*
 * Runs one timed exercise step of a workout sequence. It loads a GIF from the assets, shows the
 * exercise title, and counts 55 seconds down on a text view and a progress bar. When the count
 * ends it whistles and/or speaks, depending on the default preferences, and jumps to M4. Pause,
 * continue, previous, next, share, info and close all act through two shared flags, isPaused and
 * isCanceled, which each timer tick checks. timeRemaining is the point the continue button
 * restarts from, and onStop/onStart reuse that button to suspend and resume when the screen leaves
 * view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.Clase6Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.DialogInfoClases6Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent2.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    /**
     * Set by every control that halts the countdown, and by onStop. The next tick that sees it
     * cancels its own timer. Only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through previous, next or the close dialog's exit button, and cleared by
     * continue. While true, onStop does not arrange an automatic resume.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds. It also serves as the divisor that scales progress into
     * 0 to 100.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Milliseconds left as of the last tick that ran unpaused. It stays 0 until the first such
     * tick, and continue restarts the count from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown the user
     * had not paused.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    /**
     * ejercicio0Name is spoken by the previous button; ejercicioName is the title spoken on finish
     * and by next.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;

    private AdView mBottomBanner;
    /**
     * Registered as the test device on each ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Same file name as the literal the two preference helpers below open.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. The subscription flags live in this file, separate from the
     * default preferences that hold the sound and voice switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a device with no stored flag is treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread, so the value is on disk when this
        // returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno2 dialogInfoClases = new DialogInfoClases6Nivel1Entreno2(P4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        // Passed unchanged to DetailActCls under the "video" extra.
        ejercicioVideo = "qcRAk5ydfu0";

        TextView tit = (TextView) findViewById(R.id.titulo);
        tit.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because GifImageView takes a byte array. If the
            // asset can't be opened, the exception is dropped and the screen runs without the
            // animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView clase6 = findViewById(R.id.ejer4);
        clase6.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints every opaque pixel with colorRojo.
        clase6.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Local finals so the anonymous info listener can capture the values; Java requires
        // captured locals to be effectively final.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        ImageView ej11 = findViewById(R.id.ejer11);
        ej11.setVisibility(View.GONE);
        ImageView ej12 = findViewById(R.id.ejer12);
        ej12.setVisibility(View.GONE);
        ImageView ej13 = findViewById(R.id.ejer13);
        ej13.setVisibility(View.GONE);
        ImageView ej14 = findViewById(R.id.ejer14);
        ej14.setVisibility(View.GONE);
        ImageView ej15 = findViewById(R.id.ejer15);
        ej15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // A true monthly flag hides the banner, and the nested checks only hide it again. Any
        // other state loads a banner ad, so the biyearly and yearly flags alone do not hide it.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textView1 = findViewById(R.id.textPausa);
        textView1.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 55, so the timer below is built for 55 seconds.
        duration = Integer.parseInt("55");

        progressBar =  findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite side as progress
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P4.this);

        // 55 * 1000 = 55000 ms. The product is computed in int, which is ample for this range.
        long millisInFuture = duration * 1000;
        // Ticks every 100 ms, so the label and the bar refresh ten times a second.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && isCanceled !=true) {
                    // Integer division truncates: at 54999 ms the label shows 54.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // duration * 10 = 550, so 55000 ms gives 100, 27500 gives 50 and anything
                    // under 550 gives 0. The value is the percentage of the full duration left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }else {
                    // Cancelling from inside the tick stops this timer without touching
                    // timeRemaining, which keeps the last unpaused value for continue.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // The whistle and voice checks are independent and both default to on when no
                // preference has been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                } if (sharedPref.getBoolean("voz", true)) {
                    String ejerName = ejercicioName;
                    ttsManager.initQueue(ejerName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones beneath it in the task, so M4
                // is left on top alone.
                P4.this.finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog object shows it; no reference is kept. Pausing here means
                // that dismissing the dialog leaves the countdown halted until continue is
                // pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Continuar series
        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume prompt before the timer restarts, if voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(siguiente);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarting from timeRemaining rather than duration is what makes pause and
                // continue resume mid-count.
                long millisInFuture = timeRemaining;

                // Cancels any timer still running, so a repeated tap does not leave two timers
                // updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. Progress still divides by the
                // full duration, so the bar resumes at the matching percentage instead of
                // refilling.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && isCanceled !=true) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejerName = ejercicioName;
                            ttsManager.initQueue(ejerName);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        P4.this.finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only raises the flag; the running timer stops itself on its next tick,
                // within about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

            }
        });

        ImageView buttonPrevious = (ImageView) findViewById(R.id.left);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer on its next tick and keeps onStop from
                // scheduling a resume while the activity is leaving.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejerNombre = ejercicio0Name;
                    ttsManager.initQueue(ejerNombre);
                }

                // Previous uses finish() rather than finishAffinity(), so only this screen is
                // removed from the back stack.
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                P4.this.finish();
            }
        });

        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejerNombre = ejercicioName;
                    ttsManager.initQueue(ejerNombre);
                }

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                P4.this.finish();
            }
        });

        // The interstitial is shown only from the close dialog's exit button, so it is loaded here
        // ahead of time.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after each close so another ad is ready for the next exit.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation on every start, even if the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so resuming also speaks the resume prompt and
            // restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended. A countdown the user paused stays paused after
        // returning, and one cancelled by navigation is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it pauses and asks for confirmation through the
        // close dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Exists only for its constructor, which builds, wires and shows the confirm-close dialog in
     * one step.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap also dismisses it, leaving the workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonCont = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task's activities, then opens the Clase6Nivel1Entreno2 screen.
                    P4.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno2.class));
                    // Only a false monthly flag leads to the interstitial. The nested branch reads
                    // the other flags but acts on neither.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Keeps onStop from scheduling a resume as this activity goes away.
                    isCanceled = true;
                }
            });
            buttonCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue here only closes the dialog; the timer stays paused until the
                    // screen's own continue button is pressed.
                    dialog.dismiss();
                }
            });

            // Mostramos el dialog
            dialog.show();
        }
    }

    /**
     * Loads a banner for the test device and attaches a listener with empty callbacks.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Forwards the lifecycle to the banner. mBottomBanner is assigned in onCreate, and the null
     * check only guards the call.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request on each call because every load, whether first or after a close,
     * needs its own request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
