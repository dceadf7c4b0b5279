/*
 * Runs one timed exercise screen of a workout sequence. It shows the exercise title and a looping
 * gif, counts down 50 seconds on a text view and a rotated progress bar, and then moves to the
 * next screen. The countdown is stopped by two flags rather than direct cancellation: the pause,
 * info, share and close handlers and the lifecycle callbacks set isPaused or isCanceled, and the
 * next tick then cancels the timer. timeRemaining keeps the last value so the continue button can
 * rebuild a timer from it. The back and forward buttons, the end of the countdown and the exit
 * dialog each leave by opening another screen and finishing, and subscription flags in a separate
 * preference file decide whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.Cl21Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.DialogInfoClases21NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls21.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * Name of the private preference file that holds the subscription flags. It is separate from
     * the default preferences read into sharedPref for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It also sets the progress divisor, so changing it rescales both
     * the timer and the bar.
     */
    private int duration;

    /**
     * Exercise data filled in onCreate. ejercicioNext is only spoken; the screen actually opened
     * next is always P6.
     */
    String ejercicioName,ejercicioGif,ejercicioDesc,ejercicioVideo,ejercicioNext;
    private TTSManager ttsManager = null;


    //AdMob
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";




    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * Returns false when the key was never saved, so a user with no stored flag is treated as
     * unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject()
                .getBoolean(key, false);

    }

    /**
     * commit writes synchronously on the calling thread, and its boolean success result is
     * ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {

        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Set by pause, info, share and close. The running timer's next tick sees it and cancels
     * itself, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through back, next or exit. Like isPaused, it makes the next tick cancel
     * the timer, and the continue handler clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick, and the value the continue handler starts a
     * fresh timer from. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a countdown that was running. This lets onStart resume that
     * countdown without also resuming one the user paused.
     */
    private boolean resumeOnStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z13);
        ejercicioDesc = getResources().getString(R.string.Desc_z13);
        ejercicioGif = "z13.gif";
        ejercicioVideo = "GdptS7IsEnQ";
        ejercicioNext = getResources().getString(R.string.z14);

        // Effectively final copies, captured by the info click listener and passed on as extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_21);

        TextView tituloView = (TextView) findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for the gif view. On an IOException nothing is shown,
        // and the countdown still starts.
        try {

            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();


        } catch (IOException ex) {
        }


        ImageView imageView2 = (ImageView) findViewById(R.id.ejer5);
        imageView2.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Opens the detail screen for this exercise. Because isPaused is set here, onStop will not
        // flag a resume, so on return the countdown stays paused until the continue button is
        // pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                final Intent intent = new Intent(M5.this, DetailActCls.class);
                intent .putExtra("titulo", titulo);
                intent .putExtra("desc", desc);
                intent .putExtra("gif", gif);
                intent .putExtra("video", video);
                startActivity(intent);
            }
        });



        //Get shared preference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 50 seconds, so the first timer runs for 50,000 ms.
        duration = Integer.parseInt("50");




        /******************************************************************Dialog*************************************************************/

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // The info dialog is built and shown by its constructor, and the countdown stays paused
        // after it closes.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases21NoEquip(M5.this);
            }
        });


        /******************************************************************Banners*************************************************************/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides. When it is true the banner is hidden and the nested
        // checks just hide it again; when it is false the banner is loaded.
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


        /******************************************************************Continuar*************************************************************/
        //continuar
        ImageView resume = (ImageView) findViewById(R.id.continuar);
        // Resumes from timeRemaining by discarding any old timer and starting a new one with the
        // same tick logic as the first. If this runs before any tick has happened, timeRemaining
        // is 0, so the new timer has no time left and goes straight to onCountdownFinish. onStart
        // also runs this handler through performClick.
        resume.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // Uses the same scaling as the first timer, so a resumed countdown
                        // continues from the same bar position.
                        int turnDegreeAsProgress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(turnDegreeAsProgress);
                        timeRemaining = millisUntilFinished;
                    } else {
                        this.cancel();
                    }
                }

                public void onFinish() {

                    M5.this.onCountdownFinish();

                }
            }.start();


            // The voice preference defaults to true, so spoken cues play until the user turns them
            // off.
            if (sharedPref.getBoolean("voz", true)) {
                String final_text = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(final_text);
            }

        }



    });               //FIN continuar

        //Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Unlike back and next, pausing leaves isCanceled false. Only isPaused stops the timer, so
        // the continue button can restart it.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();


                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }

                isPaused = true;
            }
        });




        //Atras
        ImageView backEx = (ImageView) findViewById(R.id.left);
        // Goes to the previous screen, P5. Both flags are set so that the next tick of the running
        // timer cancels it.
        backEx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                     String ejercicio = ejercicioName;
                    ttsManager.initQueue(pausa+ejercicio);
                }

                // overridePendingTransition(0, 0) swaps screens without animation, and finish
                // removes this screen from the back stack.
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });




        //Adelante
        ImageView nextEx = (ImageView) findViewById(R.id.right);
        // Skips ahead to P6, the same screen the countdown opens when it ends, and announces
        // ejercicioNext.
        nextEx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa+ejercicio);
                }


                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        /******************************************************************Dialog*************************************************************/


        //CLOSE
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the local variable is not used
                // afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });





        //SHARE
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the countdown and opens the system chooser to share a plain-text store link.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        /******************************************************************************************************************************/

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);



        // Created after the click listeners are attached but still inside onCreate, so it exists
        // before any handler that speaks can run.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The first countdown, ticking every 100 ms. The text shows whole seconds by integer
        // division, so 49,950 ms displays 49.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 50 the divisor is 500, so 50,000 ms remaining gives progress
                    // 100 and 25,000 ms gives 50.
                    int turnDegreeAsProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(turnDegreeAsProgress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer is stopped from inside its own tick, and timeRemaining keeps the
                    // value from the last unpaused tick.
                    this.cancel();
                }
            }

            public void onFinish() {

                M5.this.onCountdownFinish();

            }
        }.start();



        /******************************************************************AdMob*************************************************************/

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed, a new one is requested, so another load starts for
        // a later show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });

        // Load ads into Interstitial Ads
        requestNewInterstitial();

    }

    /**
     * The gif animates only while the activity is visible. onStop halts it and pauses a running
     * countdown, which onStart then resumes.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // Cleared before performClick so the resume happens only once for each stop and start
            // pair.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is recorded for resume; a paused or cancelled
        // one is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    //Close dialog
    @Override
    public void onBackPressed() {
        // super is not called, so the back key never finishes the activity directly. It pauses and
        // asks through the exit dialog instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The shared end path for every countdown: it resets the progress, plays the optional whistle
     * (the "pito" preference, default true) and the optional spoken cue, then opens P6 without
     * animation and finishes this screen.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicio);
        }

         Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }



    /******************************************************************Banner*************************************************************/

    private void setUpBottomBanner() {


        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device. e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDE0123") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Both listener overrides only call super, so loading and closing the banner trigger
        // nothing in this activity.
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

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // The null check guards against the banner field not being set when the lifecycle forwards
        // pause, resume or destroy to it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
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

    //AdMob Interstitial
    private void requestNewInterstitial() {
        // Built the same way as the banner request, with the test device added. This method is
        // called once from onCreate and again after each interstitial closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }




    /**
     * Builds the exit confirmation dialog in its constructor and shows it. The instance keeps no
     * state, and its callers pause the countdown so it is held while the dialog is open.
     */
    private class DialogCerrarRutina {

        private  DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog can be dismissed without a button. As with the close
            // and continue buttons, that leaves the countdown paused until continue on the main
            // screen is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //CERRAR DIALOG
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //SALIR
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens Cl21Act and finishes this screen. The isCanceled flag set below is what
                    // stops its countdown.
                    startActivity(new Intent(getApplicationContext(), Cl21Act.class));


                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //SHOW ADS
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //CONTINUAR
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog; the exercise countdown is not restarted here.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }



    }








}
