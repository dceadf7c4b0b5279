/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title, GIF and images,
 * and counts down 35 seconds with a number and a reversed progress bar. One CountDownTimer field
 * is shared by the start code in onCreate, the resume button and onStop/onStart. Pausing works
 * through the isPaused and isCanceled flags, which make the next tick cancel the timer; the last
 * unpaused tick's remaining time is kept in timeRemaining for resuming. When the countdown ends or
 * the right arrow is pressed it plays cues and moves to P14, and the left arrow moves to P13.
 * Subscription flags in a private preference file decide whether ads are shown, while the default
 * preferences switch voice and whistle cues on or off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.w;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.C5N1E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.DialogInfoClases5Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent15.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {

    /**
     * Default shared preferences, read for the "voz" (spoken cues) and "pito" (whistle) switches;
     * this store is separate from the PREF_FILE store that holds subscription flags.
     */
    private SharedPreferences sharedPref;
    /**
     * Name of the private preference file where subscription flags are kept under the SubsActivity
     * ids.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context is used, so the lookup does not
     * depend on this activity instance.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    private TTSManager ttsManager = null;

    /**
     * Returns false when the key was never stored, so a missing subscription entry counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key,  false);
    }

    /**
     * commit() writes synchronously and returns only after the file is saved, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String key,boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, parsed in onCreate; it is also the base of the progress
     * percentage divisor.
     */
    private int duration;
    private TextView textView;
    /**
     * Set by every control that pauses or leaves the screen; the running timer checks it on its
     * next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another step or exiting, so the timer cancels itself on its next tick
     * instead of updating the views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the resume button starts a new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was still running, so onStart can resume it automatically.
     */
    private boolean resumeOnStart = false;



    private GifImageView gifImageView;

    /**
     * Exercise data filled in onCreate and passed to the detail screen and to the spoken cues.
     */
    String ejercicioName ;
    String ejercicioDesc ;
    String ejercicioGif ;
    String ejercicioVideo ;
    String ejercicioNext ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so rotating the device does not recreate the activity and restart
        // the countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);




        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and flags a pause before opening the info dialog, so the
                // countdown does not keep running behind it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno15 dialog = new DialogInfoClases5Nivel1Entreno15(M13.this);


            }
        });


        //DATOS DEL EJERCICIO

        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc = getResources().getString(R.string.Desc_z83);
        // Asset file name, opened below through getAssets and also passed to the detail screen.
        ejercicioGif ="z83.gif";
        ejercicioVideo="gRpViqO-H6M";
        ejercicioNext = getResources().getString(R.string.z32);


        //IMAGEN SERIE EJERCICIO
        ImageView imageview = findViewById(R.id.image);
        imageview.setImageResource(R.drawable.clases_05);

        //TITULO
        TextView VTitulo = (TextView)findViewById(R.id.titulo);
        VTitulo.setText(ejercicioName);

        //GIF
        gifImageView =  findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before it is handed to the view; on IOException the
        // view stays empty and setup continues.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }



        //IIMAGEN
        ImageView imageV = findViewById(R.id.ejer13);
        imageV.setImageResource(R.drawable.ic_tool_8);



        // Tapping the info area pauses and opens the detail screen with the name, description, GIF
        // name and video id under the keys titulo, desc, gif and video.
        final LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M13.this, DetailActCls.class);
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);
                startActivity(intent);
            }
        });




        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 35 seconds and parsed into duration, so the first countdown runs for 35 * 1000
        // = 35000 ms.
        String timerInicioWeiter ="35";

        duration =Integer.parseInt(timerInicioWeiter);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


        // Only the monthly flag decides the outcome. When it is true the banner is hidden whatever
        // the other two flags hold, and the nested checks only hide it again; when it is false the
        // banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){//checks if subscribed or not
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){//checks if subscribed or not
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){//checks if subscribed or not
                    mBottomBanner.setVisibility(View.GONE);

                }

            }
        }else {
            setUpBottomBanner();
        }


        // Resume button: restarts the GIF, clears both flags and builds a new timer from
        // timeRemaining rather than restarting the cancelled one.
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled= false;


                long millisInFuture = timeRemaining;

                // The old timer is cancelled first, so two timers never tick on the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each 100 ms tick either updates the views or, once a flag is set,
                        // cancels this timer; this is how a pause takes effect.
                        if (!isPaused && !isCanceled) {
                            // Update the timer TextView with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update the progress bar
                            int percentRemaining = 0;

                            // Percentage left: with duration 35 the divisor is 350, so 35000 ms
                            // gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            percentRemaining = (int) (millisUntilFinished  / (duration * 10));

                            progressBar.setProgress(percentRemaining);

                            // Saved only on unpaused ticks, so a later resume starts from the last
                            // time shown.
                            timeRemaining = millisUntilFinished;


                        }
                        else
                        {
                            // Pause the timer
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Shares the finish handler with the first timer, so a resumed countdown
                        // advances to the next step the same way.
                        onCountdownFinish();
                    }
                }.start();




                // Voice cues default to on when the "voz" preference has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_up = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_up);
                }

            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag; the timer stops on its next tick, and timeRemaining
                // keeps the value from the last tick that ran.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_up = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_up);
                }

                isPaused = true;

            }
        });


        // Previous-step arrow: sets both flags so the timer stops, speaks the pause phrase
        // followed by the current exercise name, then opens P13 with no transition animation and
        // finishes this screen.
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause the timer
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_up = getResources().getString(R.string.pausa);
                    String sn_up2 = ejercicioName;
                    ttsManager.initQueue(sn_up +sn_up2);
                }

                Intent anyIntent = new Intent(M13.this, P13.class);
                startActivity(anyIntent);

                overridePendingTransition(0, 0);
                finish();

            }
        });



        // Next-step arrow: behaves like the left arrow but announces ejercicioNext and opens P14,
        // matching what happens when the countdown ends.
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause the timer
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_up = getResources().getString(R.string.pausa);
                    String sn_up2 = ejercicioNext;
                    ttsManager.initQueue(sn_up +sn_up2);
                }

                Intent anyIntent = new Intent(M13.this, P14.class);
                startActivity(anyIntent);

                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Close opens the exit confirmation and pauses. Choosing continue in that dialog does not
        // resume the timer, so the resume button must be pressed.
        final ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareTxt = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(android.content.Intent.EXTRA_TEXT, shareTxt);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Obtain a reference to the progress bar and text view
        progressBar = findViewById(R.id.progressBar);

        // Rotated half a turn, so the bar empties toward the opposite side as its value drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created before onCreate returns, so the click listeners registered above already find it
        // set when they run.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 35 s × 1000 = 35000 ms, ticking every 100 ms.
        long millisInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the timer TextView with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the progress bar
                    int percentRemaining = 0;

                    percentRemaining = (int) (millisUntilFinished  / (duration* 10));

                    progressBar.setProgress(percentRemaining);

                    timeRemaining = millisUntilFinished;


                } else {
                    // Pause the timer
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();



        // Interstitial shown from the exit dialog for users without the monthly flag.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Closing the ad requests a new one, so another ad is loading for the next exit.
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
        gifImageView.startAnimation();

        // Resuming goes through the resume button's click handler, so the new timer is built
        // exactly as a user tap would build it.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; one the user paused stays paused when
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it asks for confirmation and pauses meanwhile.
        new DialogCerrarRutina(M13.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Called when a timer reaches zero: empties the bar, plays the whistle and the spoken cue if
     * enabled (both default to on), then replaces this screen with P14.
     */
    private void onCountdownFinish()
    {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sn_up = getResources().getString(R.string.pausa);
            String sn_up2 = ejercicioNext;
            ttsManager.initQueue(sn_up +sn_up2);
        }

        Intent anyIntent = new Intent(M13.this, P14.class);
        startActivity(anyIntent);
        overridePendingTransition(0,0);
        finish();
    }
    /**
     * Loads the bottom banner and is called only for users without the monthly flag; the listener
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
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

    /**
     * The banner follows the activity lifecycle: it is resumed here, paused in onPause and
     * destroyed in onDestroy.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    /**
     * Starts loading an interstitial; called once from onCreate and again each time an ad is
     * closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }



    /**
     * Builds and shows the exit confirmation as soon as it is constructed; callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it just as the close icon does.
            dialog.setCancelable(true);
            // Transparent window background, so only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Exit opens C5N1E15, shows the interstitial when the monthly flag is false, sets
            // isCanceled so the timer stops ticking, and finishes this screen.
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), C5N1E15.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });
            // Continue only closes the dialog; the timer stays paused until the resume button is
            // pressed.
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


}
