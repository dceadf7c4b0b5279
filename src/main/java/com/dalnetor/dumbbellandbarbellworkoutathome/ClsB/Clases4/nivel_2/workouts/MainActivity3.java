/*
 * Runs one timed exercise of a superset workout. The screen shows a looping asset animation and
 * counts down 35 seconds with a progress bar and a seconds label. When the countdown ends it
 * optionally plays a whistle, optionally speaks the next exercise and moves to Pause_4. The pause,
 * continue, left, right, info, share and close controls and the lifecycle callbacks all act
 * through the shared isPaused, isCanceled and timeRemaining fields. Each timer cancels itself on
 * its next tick once either flag is set, and continue starts a new timer from the last recorded
 * remaining time. A bottom banner and an interstitial are used only when the monthly subscription
 * flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Private preferences file holding subscription flags keyed by SKU id. It is separate from the
     * default shared preferences that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both ad requests built below.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Created in onCreate and loaded again after every close. It is shown only from the exit
     * button of the close dialog.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

  private TextView textView;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set in onCreate. It also scales the progress value in both
     * timers' onTick.
     */
    private int duration;

    /**
     * Set by info, pause, share, close, back and onStop. It never stops a timer directly: the next
     * onTick sees it and calls cancel, so the timer stops within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set by left, right and the dialog's exit button, all of which leave this activity. Only
     * continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count reported by a live tick. Continue restarts the countdown from this
     * value, so it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running countdown, so that onStart resumes it once and a
     * pause the user chose survives the trip.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

  private SharedPreferences getPreferenceObject() {
    // Mode 0 is MODE_PRIVATE.
    return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
  }

  private SharedPreferences.Editor getPreferenceEditObject() {
    SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    return pref.edit();
  }

  public boolean getSubscribeItemValueFromPref(String skuId){
    // An unknown SKU id reads as false, which counts as not subscribed.
    return getPreferenceObject().getBoolean(skuId, false);
  }
  public void saveSubscribeItemValueToPref(String skuId, boolean value){
    // commit writes synchronously and returns only after the flag is stored.
    getPreferenceEditObject().putBoolean(skuId, value).commit();
  }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        final String titulo;
        final String desc;
        final String gif;

        // Fixed exercise data for this screen. The gif name is an asset path, and the video string
        // is passed through to the detail screen as it is.
        ejercicioName = getResources().getString(R.string.barra_m7_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_4);
        ejercicioGif = "barra_m7_4.gif";
        ejercicioVideo = "Cav2_2N9-d8";
        ejercicioNext = getResources().getString(R.string.barra_m7_19);
        final int imagenSuperSet = R.drawable.clases_b_04;

        ((ImageView) findViewById(R.id.image)).setImageResource(imagenSuperSet);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        //read asset file
        byte[] bytes = new byte[0];
        try {
            // Reads the whole asset into memory. If it cannot be opened, the catch leaves the view
            // without bytes and the screen still works.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the exercise is shown without its animation
        }

        /**
         * Manage info buttons
         */
        titulo = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView toolImageView = (ImageView)findViewById(R.id.ejer3);
        toolImageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutInfo = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the running timer cancels on its next tick.
        // The user must press continue to resume it.
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        /**
         * End of info
         */

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

       String str_detik = "35";
       // Parses "35" to 35 seconds.
       duration = Integer.parseInt(str_detik);


        //Superset info
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the construction is needed here; the instance is not kept.
                DialogInfoSuperSet cdd = new DialogInfoSuperSet(MainActivity3.this);
            }
        });

        /**
         * Load the bottom banner unless the monthly subscription is active
         */

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner's visibility depends only on the monthly flag. When it is true the banner is
        // hidden, and the inner checks set the same GONE. Otherwise an ad is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
          mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
              mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                  mBottomBanner.setVisibility(View.GONE);
                }
            }

        }else{
            setUpBottomBanner();

        }


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Starts from the time saved by the last tick. For example, a pause at 21,400 ms
                // restarts the timer at 21,400 ms.
                long value = timeRemaining;
                // Cancels the previous timer so that two timers never tick at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(value, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // A flag set after this timer started stops it here, leaving timeRemaining
                        // at the last value written.
                        if(isPaused || isCanceled){
                            cancel();
                        }else{
                            // Integer seconds: 21,400 ms shows "21".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // With duration 35 the divisor is 350. So 35,000 ms gives 100, 17,500
                            // gives 50 and 349 gives 0.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();

                    }
                };

                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_continue = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but click handlers only run after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(sn_continue);
                }
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pausa);
                }
                // Only the flag is set; the timer cancels itself on its next tick.
                isPaused = true;


            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the timer cannot fire onFinish, which would open Pause_4
                // as well.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Announces the current exercise name, matching the move back to Pause_3.
                    ttsManager.initQueue(pausa + next);
                }

                Intent main = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(main);
                // Passing 0, 0 disables the transition animation between the two screens.
                overridePendingTransition(0, 0);
                // Finishing this screen keeps it out of the back stack, so each move goes forward.
                MainActivity3.this.finish();
            }
        });


        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // Announces the next exercise, the same phrase onCountdownFinish speaks.
                    ttsManager.initQueue(pausa + next);
                }

                Intent main = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(main);
                overridePendingTransition(0, 0);
                MainActivity3.this.finish();
            }
        });

        ImageView closeContainer = (ImageView) findViewById(R.id.buttonClose);
        closeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                // The countdown stays paused whether the dialog is dismissed or closed; only
                // continue restarts it.
                isPaused = true;
            }
        });


        ImageView shareContainer = (ImageView) findViewById(R.id.buttonShare);
        shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


         progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end.
        progressBar.setRotation(180);

         textView = (TextView) findViewById(R.id.timer);

         //init text to speech
        ttsManager = new TTSManager();
        // Initialized before the first timer starts, so speech is available to the first finish.
        ttsManager.init(MainActivity3.this);

        // 35 × 1000 = 35,000 ms. The first timer starts from the full length, not from
        // timeRemaining.
        long value = duration * 1000;

        // Same tick and finish logic as the timer built by continue.
        countDownTimer = new CountDownTimer(value, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if(isPaused || isCanceled){
                    cancel();
                }else{
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }
            }
            @Override
            public void onFinish() {

                onCountdownFinish();


            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext() );

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Loads a fresh ad after each close so the next show has one ready.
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
        // The animation is restarted on every start because onStop always stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler. It restarts the animation, clears both flags, builds a
            // new timer from timeRemaining and speaks the continue phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume. One that is already paused or canceled
        // stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for a tick, since ticks are not wanted while the
            // screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same confirmation as the close button and
        // pauses the timer.
        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called by whichever timer reaches zero.
     */
    private void onCountdownFinish(){
       // Clears the bar, because the last tick can leave it above 0.
       progressBar.setProgress(0);

        // "pito" defaults to true, so the whistle plays unless it has been turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }


        // The end of the countdown leads to Pause_4, like the right button.
        Intent main = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(main);
        overridePendingTransition(0, 0);
        MainActivity3.this.finish();

    }



    /**
     * Builds and shows the exit confirmation in its constructor. Callers do not use the instance
     * afterwards.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {

            final Dialog dialog;
            dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog is dismissed by back or an outside touch. The countdown then
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView)dialog.findViewById( R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById( R.id.buttonSalir);

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);




             // The close and continue buttons only dismiss the dialog; neither one restarts the
             // countdown.
             buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Built with the application context, and it returns the user to the level
                    // screen.
                    Intent main = new Intent(getApplicationContext(),
                            Clase4ActivityNivel_2.class);

                    startActivity(main);

                    // The interstitial is shown only when the monthly flag is false. When it is
                    // true, the nested calls only read flags.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {

                        mInterstitialAd.show();
                    }

                    // Stops the running countdown on its next tick. The dialog is then dismissed
                    // and this activity finished.
                    MainActivity3.this.isCanceled = true;
                    dialog.dismiss();
                    finish();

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


    /**
     * Called only when the monthly flag is false, so a subscribed user never sends a banner
     * request.
     */
    private void setUpBottomBanner() {

        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd, and both callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume to the banner so it continues refreshing.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the activity is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }



    /**
     * Builds a new request each time, so every load after a close asks for a fresh ad.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
