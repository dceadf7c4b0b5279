/*
 * Runs one timed exercise screen of a workout. It shows the exercise title, an animated GIF read
 * from assets and a 35-second countdown as text and a progress bar, with spoken cues and a whistle
 * when the stored sound preferences allow them. The button listeners and the timer callbacks share
 * the isPaused, isCanceled and timeRemaining fields: a paused or cancelled timer stops itself, and
 * the continue button builds a fresh timer from the saved remainder. The arrow buttons and the end
 * of the countdown open Pause_5 or Pause_6 and finish this screen, while the close and back
 * buttons first ask for confirmation in a dialog. A banner ad and an exit interstitial are used
 * unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.Clase11ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private TTSManager ttsManager=null;
    private GifImageView gifImageView;

    /**
     * Set by pause, info, detail, share, close and back. Cleared only by the continue button,
     * which is also reached through onStart.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so any timer still ticking stops instead of reaching
     * onFinish and opening the next screen a second time.
     */
    private boolean isCanceled = false;
    private TextView textView;

    /**
     * Length of the exercise in seconds. It sets the timer length and is also the divisor that
     * maps the remaining milliseconds onto the progress bar.
     */
    private int duration;

    private ProgressBar progressBar;
    /**
     * Last remaining-milliseconds value seen by a tick that was allowed to run. The continue
     * button restarts the countdown from this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the timer was running, so that onStart resumes it automatically. A
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;


    /*
     * ADS
     */

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    /**
     * Mode 0 is Context.MODE_PRIVATE. The subscription flags live in this named file, apart from
     * the default preferences that hold the sound options.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so ads are shown until a subscription flag is
     * saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String item){

        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item,false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value){

        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        // commit writes synchronously on the calling thread. Its boolean result is not checked.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // EJERCICIO NEXT
        ejercicioName = getResources().getString(R.string.barra_m2_3);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_3);
        // File name inside the app's assets folder. It is also passed to the detail screen as the
        // "gif" extra.
        ejercicioGif = "barra_m2_3.gif";
        ejercicioVideo = "HTWaWHZBueY";
        ejercicioNext = getResources().getString(R.string.barra_m2_3);

        ImageView imageView = this.findViewById(R.id.image);


        imageView.setImageResource(R.drawable.clases_b_09);
        TextView textViewTitulo = this.findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);


        gifImageView     = this.findViewById(R.id.gifImageView);

        // Reads the whole asset into memory and hands the bytes to the GIF view. If the asset
        // can't be read, the view stays empty and the rest of setup still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}


        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView3 = this.findViewById(R.id.ejer5);
        imageView3.setImageResource(R.drawable.ic_tool_8);


        LinearLayout linearLayout2 = this.findViewById(R.id.info);

        linearLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is now true, onStop will not arm resumeOnStart. After returning
                // from the detail screen the countdown stays paused until continue is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                MainActivity5.this.startActivity(intent);
            }

        });


        // set the sharedPref object to get the sound options later
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // get the duration time
        String dur = "35";
        // 35 seconds, so the first timer below runs for 35 * 1000 = 35000 ms.
        duration = Integer.parseInt(dur);

        // GIF para informació

        ImageView info = this.findViewById(R.id.buttonInfoClases);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog class builds and shows itself in its constructor, so creating it is
                // enough.
                new DialogInfoClase9Entreno2(MainActivity5.this);

            }
        });


        /*
         * ADS
         */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the stored monthly flag is true, the banner is hidden and no banner ad is
        // requested. Otherwise setUpBottomBanner requests one.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }
        else {

            setUpBottomBanner();

        }

        /*
         * HASTA AQUI ADS
         */


        // EL CONTINUAR CON EL TIEMPO //
        ImageView buttonPlay = this.findViewById(R.id.continuar);
        // Also triggered from onStart through performClick, so the same code resumes after the app
        // returns to the foreground.
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    gifImageView.startAnimation();



                // continue with the old time
                isPaused = false;
                isCanceled = false;


                // The old timer is cancelled first. Otherwise a second press while running would
                // leave two timers ticking, and both would call onCountdownFinish.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long l) {
                        // A paused or cancelled timer calls cancel() on itself at its next tick.
                        if (!isPaused && !isCanceled) {
                            // update the textview
                            textView.setText(String.valueOf(l / 1000));
                            // update the progress
                            int i = (int) (l / (duration * 10));
                            // With duration 35 the divisor is 350, so l = 35000 gives 100 and l =
                            // 17500 gives 50, a 0 to 100 scale. The text shows l / 1000 truncated,
                            // so 34999 ms reads "34".
                            progressBar.setProgress(i);
                            // assign the l to the timer place holder
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // call the on finish method
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // on resume, speak the continue message
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken only when the "voz" preference is on, which is its default.
                    String ejercicioWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioWeiter);
                }
            }
        });

        // The PAUSE Button Listener
        ImageView buttonPause = this.findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    // get the pause text
                    // and speak it
                    String ejercicioSagePause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioSagePause);
                }
                // pause the timer
                isPaused = true;
            }
        });






        // GIF anterior

        ImageView leftImage = this.findViewById(R.id.left);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // isCanceled is set so the old timer, which may still tick after finish(), stops
                // at its next tick rather than reaching onFinish.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String namesEjerciciList = ejercicioName ;
                    // Speaks the pause phrase followed by the current exercise name.
                    ttsManager.initQueue(pausa + namesEjerciciList);
                }

                final Intent mainIntentl = new Intent(MainActivity5.this, Pause_5.class);
                MainActivity5.this.startActivity(mainIntentl);
                // Passing 0, 0 switches screens with no transition animation.
                MainActivity5.this.overridePendingTransition(0, 0);
                finish();

            }
        });

        // El GIF Siguiente
        ImageView rightImage = this.findViewById(R.id.right);
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String namesEjerciciList = ejercicioNext;
                    // Uses ejercicioNext, the same phrase that onCountdownFinish speaks before
                    // opening the same Pause_6 screen.
                    ttsManager.initQueue(pausa + namesEjerciciList);
                }

                final Intent mainIntentr = new Intent(MainActivity5.this, Pause_6.class);
                MainActivity5.this.startActivity(mainIntentr);
                MainActivity5.this.overridePendingTransition(0, 0);
                finish();

            }
        });


        // The CLOSE Button Listener
        ImageView buttonClose = this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pauses. Whether the workout is actually left is decided in the dialog's
                // buttons.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed store-page link as plain text through the system chooser. The
                // countdown stays paused afterwards.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share,"Share with"));
            }
        });



        // initialise all variables and the views
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Created after the listeners are wired up. That is enough, because none of them can run
        // before onCreate returns.
        ttsManager.init(this);

        // create a new countdowntimer
        long time = duration * 1000;
        // First countdown of the exercise, using the same tick logic as the continue button's
        // timer and a 100 ms tick interval.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    // update the textview
                    textView.setText(String.valueOf(l / 1000));
                    // update the progress
                    int i = (int) (l / (duration * 10));
                    progressBar.setProgress(i);
                    // assign the l to the timer place holder
                    timeRemaining = l;
                } else {
                    // The timer was paused or cancelled since the last tick, so it stops itself
                    // and timeRemaining keeps the last shown value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // call the on finish method
                onCountdownFinish();
            }
        };
        // start the timer
        countDownTimer.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();


        // Loads a fresh interstitial each time one is closed, so a later exit has an ad to show.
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
        // Runs on first start too. In that case resumeOnStart is false and only the GIF starts.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so resuming after the app comes back also rebuilds the
            // timer from timeRemaining and speaks the continue phrase.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here and marked for resume. A countdown the user had
        // already paused is left as is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        // stop the animation view
        gifImageView.stopAnimation();


    }


    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly. It shows the confirmation
        // dialog and pauses instead.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }




    /**
     * Reached only from a timer's onFinish, which fires when the countdown runs out without being
     * paused or cancelled.
     */
    private void onCountdownFinish() {
        // set the progress value to 0
        progressBar.setProgress(0);
        // ask about the preferences of playing sound
        if (sharedPref.getBoolean("pito", true)) {
            //play the whistle sound object
            SoundPool.playWhistle(getApplicationContext());
        }

        // Voz
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String namesEjerciciList = ejercicioNext;
            ttsManager.initQueue(pausa + namesEjerciciList);
        }

        final Intent mainIntent = new Intent(MainActivity5.this, Pause_6.class);
        MainActivity5.this.startActivity(mainIntent);
        MainActivity5.this.overridePendingTransition(0, 0);
        // Finishing removes this exercise from the back stack, so Back from Pause_6 does not
        // return to a finished countdown.
        finish();
    }


    private void setUpBottomBanner() {

        // Adds the DEVICE_ID constant to the request as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad events do not change this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();

        // The banner is told about resume, pause and destroy so it can stop and free its work
        // along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Inner class so its button handlers can reach the activity's flags, ads and finish(). Each
     * new instance shows its own dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses it like the close icon, and the countdown
            // stays paused.
            dialog.setCancelable(true);

            Window window = dialog.getWindow();
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the workout screen, then shows the interstitial unless the monthly
                    // flag is true. The nested checks of the other flags do nothing.
                    Intent intent2= new Intent(getApplicationContext(), Clase11ActivityEntreno2.class );
                    startActivity(intent2);

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }

                    }
                    else {



                        mInterstitialAd.show();



                    }
                    // stop the timer
                    isCanceled = true;

                    // Dismissing before finish keeps the dialog from outliving the activity's
                    // window. isCanceled stops any timer that might still tick.
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The countdown resumes only through the continue
                    // button or the next onStart.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }


    }



}
