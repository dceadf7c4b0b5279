/*
 * Runs one timed exercise step of a workout. It shows the exercise title and a GIF loaded from
 * assets, counts down 55 seconds on a label and a progress bar, then plays a whistle or speaks
 * (per the user's settings) and opens the next step, M8. Pause, continue, the info screens, share
 * and the exit dialog all coordinate through two shared flags, isPaused and isCanceled, which
 * every countdown tick checks before updating. They also share timeRemaining, from which a fresh
 * timer is built on resume. onStop and onStart use resumeOnStart to halt a running count while the
 * screen is hidden and restart it on return, and ads appear only when no subscription flag is set
 * in the PREF_FILE store.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.C5N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.DialogInfoClases5Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    /**
     * Default preferences holding the user toggles: "pito" gates the whistle and "voz" gates
     * speech, and both read as true when never saved.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private TextView textView;
    /**
     * Step length in seconds; also the base of the progress math, where millis / (duration * 10)
     * maps the full length to 100.
     */
    private int duration;
    private ProgressBar progressBar;

    String ejercicioDesc, ejercicioName, ejercicioGif, ejercicioVideo, ejercicio0Name;

    private GifImageView gifImageView;

    /**
     * isPaused makes the next tick cancel the timer until continue builds a new one; isCanceled is
     * set when the step is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Remaining milliseconds recorded by the last tick that updated the display; continue restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it halted a running count, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;



    /**
     * Private store for subscription flags, separate from the default preferences that hold the
     * sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private InterstitialAd mInterstitialAd;

    private com.google.android.gms.ads.AdView mBottomBanner;

    /**
     * Both helpers open the same private PREF_FILE store through the application context.
     */
    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE,
                Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext()
                .getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for any item never saved, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String item) {

        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(final String item, boolean flag) {

        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, flag);
        editor.commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the animation and sets isPaused, so the countdown cancels itself on its
                // next tick while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno5(P8.this);
            }
        });



        // ejercicio0Name is spoken when going back to the previous step; ejercicioName is the
        // title, the phrase spoken on moving forward, and the detail screen's title.
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory because the view takes raw bytes; on IOException
        // the view stays blank and the step still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it entirely in colorRojo.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);



        // Final copies taken here are what the anonymous click listener captures and sends to the
        // detail screen.
        final String titulo_f = ejercicioName;
        final String desc_f = ejercicioDesc;
        final String gif_f = ejercicioGif;
        final String video_f = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo_f);
                intent.putExtra("desc", desc_f);
                intent.putExtra("gif", gif_f);
                intent.putExtra("video", video_f);
                startActivity(intent);

            }
        });



        //banner
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

            // Any one of the three subscription flags hides the banner; a banner ad is requested
            // only when all three are false.
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                setUpBottomBanner();
            }



        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("55");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws the shrinking progress value from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);



        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The int product is widened to long: 55 * 1000 = 55000 ms, ticking every 100 ms.
        long totalDurationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(totalDurationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer directly; the timer cancels itself on the first
                // tick that sees either flag set.
                if (isPaused || isCanceled) {
                    cancel(); // Cancel the timer if paused
                } else {
                    // Worked example: with 27500 ms left the label shows 27 and the progress is
                    // 27500 / 550 = 50.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int elapsedTime = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(elapsedTime);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Whistle and speech are each gated by their own setting, then the bar is cleared and
            // M8 opens with no transition animation.
            public void onFinish() {

                if (sharedPref.getBoolean("pito",true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz",true)) {
                    String textSpeak = ejercicioName;
                    ttsManager.initQueue(textSpeak);
                }
                progressBar.setProgress(0);
                // Declaramos un intent
                Intent intent = new Intent(P8.this, M8.class);
                // Iniciamos la nueva activity
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task, so Back from M8 does not return to earlier steps.
                finishAffinity();

            }
        };
        countDownTimer.start();



        //Buttons
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(P8.this);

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

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String strAppLink="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, strAppLink);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView butonCont = (ImageView) findViewById(R.id.continuar);
        butonCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Announces the resume, then clears both flags before the new timer starts, so its
                // first tick is not cancelled at once.
                if (sharedPref.getBoolean("voz",true)) {
                    String textSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textSpeak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The new timer runs only the remaining time, but progress still divides by
                // duration * 10, so the bar continues from where it stopped: 27500 ms left still
                // gives 50.
                long totalDurationMillis = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the old timer so it does not keep running alongside the new one.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalDurationMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // Cancel the timer if paused
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int elapsedTime = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(elapsedTime);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito",true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textSpeak = ejercicioName;
                            ttsManager.initQueue(textSpeak);
                        }
                        progressBar.setProgress(0);

                        // Creamos una instancia del segundo activity
                        Intent intent = new Intent(P8.this, M8.class);
                        // Iniciamos la nueva activity
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only sets the flag; timeRemaining keeps the last tick's value for continue to
                // resume from.
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String textSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textSpeak);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags stop the running timer on its next tick, and with isPaused set onStop
                // will not schedule a resume for this closing screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String textSpeak = ejercicio0Name;
                    ttsManager.initQueue(textSpeak);
                }

                // Opens the previous step M7; finish() closes only this activity, unlike the
                // countdown's finishAffinity.
                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the rest of this step and opens M8 early, speaking ejercicioName if voice
                // is on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String textSpeak = ejercicioName;
                    ttsManager.initQueue(textSpeak);
                }

                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed a new one is loaded, so a later exit can show a
        // fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here, so an ad may be ready by the time the exit dialog is used.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible; when resumeOnStart is set it is
        // cleared first, then the continue button is clicked in code, which speaks the resume
        // phrase if voice is on and rebuilds the timer from timeRemaining.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is halted here; a count the user paused, or a step being left,
        // stays as it is, so returning will not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it opens the exit dialog and pauses. Dismissing the dialog
     * leaves the count paused until continue is pressed.
     */
    public void onBackPressed(){
        new DialogCerrarRutina(P8.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor; the instance itself is not kept.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on Back or an outside touch, just like its
            // close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCont = (Button) dialog.findViewById(R.id.buttonContinuar);



            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes this workout's activities down the task and opens C5N2E5; the
                    // interstitial is shown only when no subscription flag is set.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E5.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the step as left, so any still-running timer stops itself on its next
                    // tick and onStop schedules no resume.
                    isCanceled = true;
                }
            });

            buttonCont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }


    /**
     * Both ad requests register DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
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

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Forwards the activity lifecycle to the banner so its ad work pauses while hidden; the null
     * check covers a layout without the banner view.
     */
    @Override
    public void onResume() {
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

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }





}
