/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, then counts down 45 seconds with a progress bar and a seconds
 * label. When the countdown ends it plays a whistle, announces the next exercise by text-to-speech
 * and opens P10. The countdown state is shared through isPaused, isCanceled and timeRemaining:
 * each tick checks the flags and stops its own timer once either is set, and the continue button
 * starts a new timer from timeRemaining. Left and right jump to P9 or P10, and the close button or
 * Back opens a dialog that can leave the routine. Ads load only when the monthly subscription flag
 * in MyPrfDB is not true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.C4N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.DialogInfoClases4Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set once in onCreate; ejercicioName and ejercicioNext are also spoken when the screen
     * changes.
     */
    String ejercicioNext, ejercicioDesc, ejercicioVideo, ejercicioName, ejercicioGif;
    /**
     * Length of the exercise in seconds; it sets the first timer's length and the divisor that
     * turns milliseconds into progress.
     */
    private int duration;

    /**
     * Default app preferences, read for the "voz" (speech) and "pito" (whistle) switches, both
     * treated as on when absent.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Set by pause, the info and detail buttons, the close dialog and onStop; a running timer
     * checks it on every tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so a tick still pending from the old timer stops it instead of
     * updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;


    /**
     * Added as a test device to both the banner and interstitial ad requests.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Name of the preferences file that holds the subscription flags, separate from the default
     * preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /** The view to show the ad. */
    private AdView mBottomBanner;
    /** The interstitial ad. */
    private InterstitialAd mInterstitialAd;


    /* Preference */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an id that was never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }

    /**
     * commit() writes to storage synchronously before returning.
     */
    public void saveSubscribeItemValueToPref( String id, boolean value) {
        getPreferenceEditObject().putBoolean(id, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation does not recreate the activity and restart the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView i = (ImageView) findViewById(R.id.buttonInfoClases);
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stopping the animation and raising isPaused before the info dialog freezes the
                // screen; the timer ends itself at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases4Nivel2Entreno5 mydialog = new DialogInfoClases4Nivel2Entreno5(M9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z64);

        ImageView imageFondo = (ImageView) findViewById(R.id.image);
        imageFondo.setImageResource(R.drawable.clases_04);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF is read into a byte array and handed to the view; on IOException the view
        // stays without an animation.
        try{
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex) {
        }


        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // Exercise detail button
        ImageView imageEjer = (ImageView) findViewById(R.id.ejer9);
        imageEjer.setImageResource(R.drawable.ic_tool_8);
        LinearLayout clickEjer = (LinearLayout) findViewById(R.id.info);
        clickEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with the exercise data under the keys titulo, desc, gif
                // and video.
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });



        // get instance of preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 45 seconds, so the timer below runs for 45 * 1000 = 45000 ms.
        duration = Integer.parseInt("45");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // A true monthly flag hides the banner; the nested checks only hide it again. Any other
        // case loads a banner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            //continue only when first condition is true
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                //continue only when prior conditions are true
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }




        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        ImageView continuar = (ImageView) findViewById(R.id.continuar);


        // Pause the button functioning: continuar & pausa
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // resume timer using `timeRemaining`
                if (countDownTimer != null) {
                    // The old timer is cancelled first so two timers never both update the label
                    // and progress bar.
                    countDownTimer.cancel();
                }
                // Resumes from the last recorded tick. For example, pausing with 30200 ms left
                // starts a new 30200 ms timer that ticks every 100 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // For duration 45 the divisor is 450, so 45000 ms gives 100, 22500 ms
                            // gives 50 and anything under 450 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            // Saved on each running tick so a later pause or stop can resume from
                            // here.
                            timeRemaining = millisUntilFinished;

                        } else {
                            this.cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                // Speech is on unless "voz" is stored as false.
                if (sharedPref.getBoolean("voz", true)){
                    String datatoSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(datatoSpeak);
                }

            }
        });

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Pause does not cancel the timer directly. It sets isPaused, and the next tick,
                // within about 100 ms, cancels the timer and leaves timeRemaining at its last
                // running value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)){
                    String datatoSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(datatoSpeak);
                }
                isPaused = true;

            }
        });



        ImageView left = (ImageView) findViewById(R.id.left);
        // this is an action for button: BACK!
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stop the running timer immediately
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String datatoSpeak = getResources().getString(R.string.pausa) + ejercicioName ;
                    ttsManager.initQueue(datatoSpeak);
                }

                // Opens the previous exercise screen with no transition animation and finishes
                // this one, so it does not stay on the back stack.
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // this is an action for button: NEXT!
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String datatoSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(datatoSpeak);
                }

                // Skips to the next exercise the same way the finished countdown does, but without
                // the whistle.
                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });




        // buttonClose for Cerrar
        ImageView x = (ImageView) findViewById(R.id.buttonClose);
        x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog shows itself from its constructor, so the reference is not needed
                // afterwards.
                DialogCerrarRutina mydialog = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        // buttonShare for sharing the app link
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                String getS = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getS);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains toward the opposite end as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // initialize tts
        ttsManager = new TTSManager();
        // Created after the listeners that use it were registered; clicks arrive only after
        // onCreate returns, so it exists by then.
        ttsManager.init(M9.this);

        // create the timer
        long delay = duration * 1000;
        // First run of the countdown: 45000 ms at 100 ms ticks, with the same tick logic as the
        // continue button.
        countDownTimer = new CountDownTimer(delay, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division rounds down, so 44999 ms shows as 44.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // Create an ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Create an ad listener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A fresh ad is requested after each close so a later show() has one ready.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();



    }

    /**
     * Class for dialog
     */
    private class DialogCerrarRutina {

        /**
         * Builds and shows a confirm-exit dialog. Its close and continue buttons only dismiss it,
         * and the countdown stays paused until the continue button on the screen is used.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the dialog layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);



            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // close the previous screens after closed the explanation screen
                    finishAffinity();
                    Context context = getApplicationContext();
                    Intent intent = new Intent(context, C4N2E5.class);
                    startActivity(intent);

                    /* Ad and Tools */

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        //continue only when first condition is true
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        // show when done with each exercise
                        mInterstitialAd.show();
                    }

                    // Makes sure any remaining tick cancels the timer while the activity closes.
                    isCanceled = true;


                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }





    @Override
    protected void onStart() {
        super.onStart();
        // The animation is restarted each time the screen becomes visible, because onStop stops
        // it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic, which restarts the timer from timeRemaining and
            // speaks the resume message.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running gets marked for resume; one the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here instead of waiting for a tick, because the screen is no
            // longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the close dialog instead of finishing the activity, and pauses the countdown.
        DialogCerrarRutina mydialog = new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void onCountdownFinish() {
        // The last tick can fire with some milliseconds still left, so the bar is cleared
        // explicitly at the end.
        progressBar.setProgress(0);

        // Whistle plays unless "pito" is stored as false.
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)){
            String datatoSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(datatoSpeak);
        }

        // Moves on to the next exercise screen and finishes this one, as the right button does.
        Intent intent = new Intent(M9.this, P10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();


    }

    private void setUpBottomBanner() {
        // Builds a banner request that registers DEVICE_ID as a test device and loads it into the
        // bottom banner view.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                return;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner. It is null only when onCreate did not
        // assign it.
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
     * Loads the interstitial in the background; show() in the exit dialog uses whatever has loaded
     * by then.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


}
