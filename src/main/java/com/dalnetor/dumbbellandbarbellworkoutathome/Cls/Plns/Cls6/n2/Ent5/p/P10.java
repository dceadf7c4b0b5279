/*
 * Runs one timed exercise in a workout sequence: it shows this exercise's GIF, counts down 60
 * seconds on a text label and a progress bar, then whistles or speaks as the settings allow and
 * jumps to M10; the left and right arrows move straight to M9 or M10. The flags isPaused and
 * isCanceled, together with timeRemaining and countDownTimer, are shared by every handler. A pause
 * only sets a flag, the running timer cancels itself on its next tick, and "continue" builds a
 * fresh timer from timeRemaining. onStop and onStart pause the countdown and resume it through
 * resumeOnStart and a simulated click on the continue button. The banner and interstitial ads are
 * skipped when the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.Clase6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.DialogInfoClases6Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent5.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    /**
     * Private preferences file that holds the subscription flags; the sound settings live in the
     * default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice for both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Length of the exercise in seconds; it sets the timer length and also scales the progress
     * value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that freezes or leaves the exercise; each timer tick checks it and
     * cancels the timer when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving for another screen or exiting; it also keeps onStop from scheduling a
     * resume.
     */
    private boolean isCanceled = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button uses it to
     * start the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart consumes it once.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE , 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE , 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key){
        // A key that was never saved reads as false, so an unknown subscription counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key,false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit() writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locking to portrait stops rotation from recreating the activity and restarting the
        // countdown from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonClases = findViewById(R.id.buttonInfoClases);
        buttonClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the exercise list pauses the countdown; closing that dialog does not
                // resume it, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno5(P10.this);

            }
        });

        // ejercicio0Name is only spoken when the left arrow leads to M9, and ejercicioName is this
        // screen's title, spoken on the way to M10.
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif= "z64.gif";
        // Passed unchanged to DetailActCls as the "video" extra.
        ejercicioVideo = "kJTcAzsC1Go";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A failed asset read is ignored and leaves the main view without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
            }  catch (IOException ex){
            }
        //Tint Ejercicio Icono
        ImageView tintimage6;
        // SRC_IN keeps the icon's shape (its alpha) but replaces all of its colour with red.
        int colorRojo = ContextCompat.getColor (getApplicationContext (), R.color.colorRojo);
        tintimage6 = (ImageView) findViewById(R.id.ejer10);
        tintimage6.setImageResource(R.drawable.ic_ejercicios);
        tintimage6.setColorFilter(colorRojo, PorterDuff.Mode.SRC_IN);

        //Set image
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //Detail Entreno button

        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is paused before the detail screen opens. onStop then sees
                // isPaused and does not set resumeOnStart, so on return the timer stays paused.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);

                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


        // Only the monthly flag decides: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks hide it again. When it is false the banner loads even if the
        // yearly flag is true.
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

        //Texto preparate
        TextView textPreparate = (TextView) findViewById(R.id.textPausa);
        textPreparate.setText(R.string.preparate);

        // The default preferences hold "pito" (whistle) and "voz" (voice); both count as on when
        // the key is absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String time = "60";
        // 60 seconds gives a first timer of 60,000 ms, ticking every 100 ms.
        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn turned 180 degrees, so it fills and drains from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P10.this);

        // Ticks every 100 ms. Pausing or cancelling only sets a flag; the timer cancels itself on
        // its next tick. timeRemaining keeps the value of the last unpaused tick.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisRemaining) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59,950 ms shows as 59.
                    textView.setText(String.valueOf((millisRemaining / 1000)));
                    // millisRemaining / (60 × 10) maps the countdown onto 0–100: 60,000 gives 100,
                    // 23,400 gives 39, and anything under 600 gives 0.
                    int progress = (int) (millisRemaining / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisRemaining;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {

                // At the end of the countdown a whistle and the spoken title are played if
                // enabled, then the bar is reset before M10 takes over.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String titulo = ejercicioName;
                    ttsManager.initQueue(titulo);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from M10 cannot return here.
                finishAffinity();

            }

        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit confirmation opens and the countdown is paused; dismissing the dialog
                // leaves it paused.
                new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses first, and the countdown is not resumed when the chooser returns.
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text message through the system chooser.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The continue button speaks its cue, restarts the GIF and clears both flags so
                // that the new timer's ticks are not cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    String titulo = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(titulo);
                }

                //Start Gif
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: paused at 23,400 ms, the new timer runs 23,400 ms and the bar continues
                // from 39, because duration stays 60.
                long timemilli = timeRemaining;
                // A fresh timer starts from timeRemaining after the earlier one is cancelled.
                // Resuming can repeat up to one 100 ms tick.
                if (countDownTimer != null) {
                    // The old timer must be cancelled; with both flags now cleared, it would
                    // otherwise keep ticking and both timers would open M10.
                    countDownTimer.cancel();
                }
                // This copies the first timer's onTick and onFinish; a change to either timer must
                // be made in both.
                countDownTimer = new CountDownTimer(timemilli, 100) {
                    @Override
                    public void onTick(long millisRemaining) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((millisRemaining / 1000)));
                            int progress = (int) (millisRemaining / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisRemaining;
                        } else {
                            this.cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String titulo = ejercicioName;
                            ttsManager.initQueue(titulo);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause button cancels nothing directly; the next tick, within 100 ms, sees
                // the flag and cancels the timer, and timeRemaining keeps the last value shown.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String titulo = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(titulo);
                }

            }
        });

        ImageView buttonIzquierda = (ImageView) findViewById(R.id.left);
        buttonIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the timer stops and onStop does not schedule a
                // resume. finish() closes only this screen, unlike onFinish's finishAffinity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNamee = ejercicio0Name;
                    ttsManager.initQueue(ejercicioNamee);
                }

                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonDerecha = (ImageView) findViewById(R.id.right);
        buttonDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNamee = ejercicioName;
                    ttsManager.initQueue(ejercicioNamee);
                }

                // This skips ahead to the same M10 as onFinish, but without the whistle and the
                // bar reset.
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is loaded at the end of onCreate and reloaded after every close, so one
        // is ready the next time the exit dialog shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, including the first start after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The simulated click runs the continue handler: it rebuilds the timer from
            // timeRemaining and speaks the continue cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running gets auto-resumed. Example: backgrounded at 41,200 ms,
        // it resumes from 41,200, while a countdown the user had paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly, rather than on the next tick, because the activity
            // is leaving the screen.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Exit confirmation. As an inner class it calls the activity's finishAffinity, startActivity
     * and preference helpers, and reads mInterstitialAd.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "Salir" closes this task stack and reopens Clase6Nivel2Entreno5. As with the
                    // banner, only the monthly flag stops the interstitial; the nested checks
                    // change nothing.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext() , Clase6Nivel2Entreno5.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the routine as cancelled so that onStop, which runs as the activity
                    // leaves, does not schedule a resume.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This only closes the dialog; the countdown stays paused until the main
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never calls super, so it cannot leave directly and always goes through the exit
        // confirmation and a pause.
        new DialogCerrarRutina(P10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called only when the monthly flag is false. Both listener callbacks are empty, so loading
     * results have no effect here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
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
        // The banner is assigned in onCreate, so after that it is non-null; these calls keep the
        // ad view in step with the activity's lifecycle even when the banner is hidden.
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
     * Called at startup and from onAdClosed; each call issues a fresh request with the same test
     * device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
