/*
 * Runs one timed exercise step of a workout. It shows the exercise name and a GIF loaded from
 * assets, then counts down 40 seconds on a reversed progress bar. When the time runs out it plays
 * a whistle and speaks the exercise name, each only if its preference allows, then opens M4 and
 * closes the task's activities. The flags isPaused and isCanceled are shared by every button, the
 * lifecycle methods and the timer: setting either makes the next tick cancel the timer.
 * timeRemaining keeps the last tick's value so Continue can build a new timer from it. Ads appear
 * only when the monthly subscription flag is not set.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent2.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Spoken names: ejercicio0Name is announced when stepping back to M3, and ejercicioName when
     * moving on to M4 or when the countdown ends.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    /**
     * Asset file name read into the GIF view in onCreate; it, the description and ejercicioVideo
     * are also passed to DetailActCls as extras.
     */
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Default shared preferences, read for the "pito" and "voz" switches that gate the whistle and
     * speech; both count as true when unset. This is a different store from PREF_FILE, which holds
     * the subscription flags.
     */
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // preference keys
    public final static String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; also the base that maps remaining milliseconds onto a 0 to 100
     * progress range.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops ticks while the user may still resume; isCanceled is set when leaving the
     * screen. Either one makes the next tick cancel its timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; Continue restarts from this
     * value, so it stays 0 until the first such tick arrives.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance on every Continue, so other code must go through this field
     * rather than keep its own reference.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it automatically but
     * leaves a pause the user chose in place.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Opens the PREF_FILE store in private mode (0); the subscription flags live here, apart from
     * the default preferences used for sound and speech.
     */
    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref= getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so an unknown subscription counts as not subscribed
     * and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String prefKey) {
        return getPreferenceObject().getBoolean(prefKey, false);
    }


    /**
     * commit writes synchronously, blocking the calling thread until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String prefKey, boolean bValue) {
        getPreferenceEditObject().putBoolean(prefKey, bValue).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases =  findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The GIF and the countdown are paused before the info dialog object is created;
                // the next tick sees isPaused and cancels the timer, and only Continue restarts
                // it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno2 dialogInfoClases = new DialogInfoClases5Nivel3Entreno2(P4.this);
            }
        });



        // Strings are resolved once here; the listeners below read these fields or the final
        // copies made from them.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView titulo =  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView =  findViewById(R.id.gifImageView);
        // If opening or reading the asset throws, the GIF is simply not shown; the timer and
        // buttons below are set up regardless.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Marks this step's icon in red, while slots ejer11 to ejer15 are hidden below.
        ImageView ejerciciosActuales = (ImageView)findViewById(R.id.ejer4);
        ejerciciosActuales.setImageResource(R.drawable.ic_ejercicios);
        ejerciciosActuales.setColorFilter( ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        ImageView ejerciciosImage = (ImageView)findViewById(R.id.image);
        ejerciciosImage.setImageResource(R.drawable.clases_05);

        // Final copies, because the anonymous click listener below captures them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info =  findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent detaILKat = new Intent(P4.this, DetailActCls.class);
                detaILKat.putExtra("titulo", title);
                detaILKat.putExtra("desc", desc);
                detaILKat.putExtra("gif", gif);
                detaILKat.putExtra("video", video);
                startActivity(detaILKat);

            }
        });

        ImageView ejercicio11 = (ImageView)findViewById(R.id.ejer11);
        ejercicio11.setVisibility(View.GONE);

        ImageView ejercicio12 = (ImageView)findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE);

        ImageView ejercicio13 = (ImageView)findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE);

        ImageView ejercicio14 = (ImageView)findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE);

        ImageView ejercicio15 = (ImageView)findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE);

        // Bottom Banner
        mBottomBanner =  findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner is hidden or loaded; the inner checks
        // also end with the banner hidden.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }

        TextView timer =  findViewById(R.id.textPausa);
        timer.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String duration_MST = "40";
        // Duration in seconds, here 40.
        duration = Integer.parseInt(duration_MST);

        progressBar =  findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView =  findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Seconds to milliseconds: 40 * 1000 = 40000, with a tick requested every 100 ms.
        long duration_M = duration * 1000;
        countDownTimer = new CountDownTimer(duration_M, 100) {
            // Progress divides remaining ms by duration * 10, which is 400 for 40 s: 40000 ms
            // gives 100, 20000 gives 50, and 399 gives 0. The displayed seconds are truncated too,
            // so 39950 ms shows 39.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    textView.setText("" + millisUntilFinished / 1000);
                    //Escala el tiempo total en 100
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {cancel();}
            }

            // The whistle and the speech each depend on their own preference. Then this step hands
            // off to M4, and finishAffinity closes this activity and those below it in the task.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = ejercicioName;
                    ttsManager.initQueue(text1);
                }

                progressBar.setProgress(0);
                Intent launchNextActivity = new Intent(P4.this, M4.class);
                startActivity(launchNextActivity);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose =  findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // DialogCerrarRutina shows itself from its constructor, so the reference is not
                // kept; the timer is paused while the confirmation is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown as well; Continue must be pressed afterwards to go
                // on.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                String mylink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, mylink);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }

        });

        ImageView continuar =  findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Announces the resume, then restarts the GIF and clears both flags before the new
                // timer is built, so its first tick is not cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    String text11 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text11);
                }

                gifImageView.startAnimation();
                isPaused=false;
                isCanceled = false;
                // For example, pausing at 23400 ms resumes with a 23400 ms timer whose first
                // progress is 23400 / 400 = 58.
                long time2go = timeRemaining;

                // The old timer is cancelled first so that two timers are not ticking and
                // finishing side by side.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; progress still scales by the full
                // duration, so the bar carries on from where it stopped instead of refilling.
                countDownTimer = new CountDownTimer(time2go, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            textView.setText("" + millisUntilFinished / 1000);
                            //Escala el tiempo total en 100
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {cancel();}
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text1 = ejercicioName;
                            ttsManager.initQueue(text1);
                        }

                        progressBar.setProgress(0);
                        Intent launchNextActivity = new Intent(P4.this, M4.class);
                        startActivity(launchNextActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }


                };
                countDownTimer.start();

            }
        });

        ImageView pausa =  findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Pause only sets the flag; the next tick does the cancel, and timeRemaining keeps
                // the value from the tick before it.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text11 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text11);
                }
            }
        });

        ImageView left =  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so any pending tick cancels this timer, and onStop does not
                // arm resumeOnStart while the next screen opens.
                isPaused=true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = ejercicio0Name;
                    ttsManager.initQueue(text1);
                }

                // Steps back to M3; finish closes only this activity, unlike the finishAffinity
                // used when the countdown ends.
                Intent launchNextActivity = new Intent(P4.this, M3.class);
                startActivity(launchNextActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right =  findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused=true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = ejercicioName;
                    ttsManager.initQueue(text1);
                }

                // Skips ahead to the same next step the countdown would reach, without waiting for
                // it.
                Intent launchNextActivity = new Intent(P4.this, M4.class);
                startActivity(launchNextActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is loaded in advance so it can be shown when the user leaves through
        // the close dialog; after each close the listener loads another.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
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
        gifImageView.startAnimation();
        // onStart also runs on first launch, when resumeOnStart is still false. After a return
        // from the background it simulates a Continue tap, which resumes from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resuming; if the user had already paused
        // or left, nothing is armed and onStart does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it shows the same close confirmation as the close button
        // and pauses.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation from its constructor; callers create it and drop the
     * reference. Dismissing it by its close or continue button, or by back, leaves the countdown
     * paused until Continue is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background drops the default dialog frame behind the layout.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Leaves the routine: closes every activity in the task, opens C5N3E2, and
                    // shows the interstitial unless the monthly flag is set. isCanceled then marks
                    // the countdown as abandoned.
                    finishAffinity();
                    startActivity(new Intent(P4.this.getApplicationContext(), C5N3E2.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                            }

                        }

                    } else {

                        mInterstitialAd.show();
                    }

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



    private void setUpBottomBanner() {

        // Each request registers DEVICE_ID as a test device with the ads library; both listener
        // callbacks are left empty.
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
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
        super.onResume();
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

    private void requestNewInterstitial() {
        // A new request is built each time; this is called from onCreate and again after each
        // interstitial closes.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
