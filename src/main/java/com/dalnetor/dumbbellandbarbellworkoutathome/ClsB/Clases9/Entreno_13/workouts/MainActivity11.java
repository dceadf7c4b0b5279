/*
 * Runs one timed exercise screen of a workout circuit: it shows the exercise's title and animated
 * GIF, counts down 35 seconds on a label and a progress bar, and then moves on to the next rest
 * screen. A single CountDownTimer is shared by the onCreate setup and the continue button, and the
 * flags isPaused, isCanceled and resumeOnStart tell its ticks whether to update the screen or
 * cancel themselves. The pause, detail, share and close controls stop the GIF and set isPaused,
 * while continue (or onStart after a stop) rebuilds the timer from the last remaining time. Spoken
 * cues and the whistle depend on the "voz" and "pito" default preferences, and the stored
 * subscription flags decide whether the banner and the exit interstitial appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.Clase9ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity that owns the timer state, the text-to-speech helper and both ad objects. Every view
 * field it uses is assigned in onCreate before the first countdown starts.
 */
public class MainActivity11 extends AppCompatActivity {

    /**
     * Created once in onCreate and loaded again each time it is closed, so the exit dialog can
     * show it again later.
     */
    private InterstitialAd mInterstitialAd;
    //Banner
    private AdView mBottomBanner;



    /**
     * TTS instance
     */
    private TTSManager ttsManager = null;



    /**
     * Plays the exercise GIF. The pause, detail, share and close actions stop it, and continue and
     * onStart start it again.
     */
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds. It is the divisor of the progress calculation, so a value of
     * zero would make every tick divide by zero.
     */
    private int duration;


    //************* TIMER ********************
    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left, millis / 1000, so 34999 ms shows as 34.
     */
    private TextView textView;
    /**
     * When set, the next tick calls cancel() instead of updating the screen. Pausing therefore
     * freezes the display at the last value written.
     */
    private boolean isPaused = false;
    /**
     * Set by previous, next and exit. Any tick still queued then cancels instead of writing to
     * views of an activity that is finishing.
     */
    private boolean isCanceled = false;
    /**
     * Last tick value stored while the timer was running. Continue starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced on each continue, and the old instance is cancelled first, so only one timer stays
     * active.
     */
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so that onStart continues it
     * automatically.
     */
    private boolean resumeOnStart = false;


    //SP
    private SharedPreferences sharedPref;

    //****************** NEXT/LAST*****************
    String ejercicioName;
    /**
     * Text, GIF asset name and video id are passed to the detail screen as extras.
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken after the pause prompt when the exercise ends or when next is pressed. It is read
     * from the same string resource as the title.
     */
    String ejercicioNext;



    /****************** PREFERENCE *****************/
    public static final String PREF_FILE = "MyPrfDB";

    //Device ID for test
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Subscription flags live in their own "MyPrfDB" file, opened in mode 0 (private). The voice
     * and whistle settings are read from the default preferences instead.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Opens a new editor each time, so every call writes on its own.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A flag that was never saved counts as not subscribed, which is what causes ads to be shown.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);




        // The title, description, GIF asset and video id are fixed here for this screen, and the
        // listeners below copy them into final locals.
        ejercicioName = this.getResources().getString(R.string.man_m3_8);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m3_8);
        ejercicioGif = "man_m3_8.gif";
        ejercicioVideo = "P3wb6cCzHBI";

        // Uses the same resource as the title, so the name announced for the next exercise matches
        // this one.
        ejercicioNext = this.getResources().getString(R.string.man_m3_8);

        //Imagen
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);
        //titulo
        TextView tv = (TextView) findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        // files
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // Reads the whole asset into memory before handing it to the view. If the asset fails
            // to open, the exception is swallowed and the screen runs without an animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }



        // Final copies let the anonymous click listener below capture the values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;



        ImageView image = (ImageView) findViewById(R.id.ejer11);
        image.setImageResource(R.drawable.ic_tool_8);


        //DETAIL ACITIVITY
        LinearLayout detailButton = (LinearLayout) findViewById(R.id.info);
        detailButton.setOnClickListener(new View.OnClickListener() {
            // Sets isPaused before starting the detail screen, so when onStop runs resumeOnStart
            // stays false. The user must press continue after coming back.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this,DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        //SP
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);



        //TEMPORIZADOR
        duration = Integer.parseInt( "35" );
        //Detalle
        ImageView detailButtonClases = (ImageView) findViewById(R.id.buttonInfoClases);
        detailButtonClases.setOnClickListener(new View.OnClickListener() {
            // Builds the info dialog and keeps no reference to it. The timer stays paused until
            // continue is pressed.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno13 cdd = new DialogInfoClase9Entreno13(MainActivity11.this);
            }
        });



        //Banner Ad Show or hide
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //monthly subscription
        if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            //bi Yearly subscription
            if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                //yearly subscription
                if ( getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            //ads
            setUpBottomBanner();
        }


        // IMAGE VIEW BUTTONS LAYOUT
        // ************************************ CONTINUE
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears both flags before building the new timer so that its ticks update the
                // screen. This also restarts the countdown after an exit dialog was dismissed.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Temporizador
                long timeToCount = timeRemaining;
                // Resuming builds a new timer from the last timeRemaining a tick stored, after
                // cancelling the paused timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToCount, 100) {
                    public void onTick(long millis) {
                        if ( !isPaused && !isCanceled) {
                            textView.setText("" + millis / 1000);
                            // Converts the remaining time to a value proportional to it. With
                            // duration 35 the divisor is 350, so 35000 ms gives 100 and 17500 ms
                            // gives 50.
                            int progress = (int) (millis / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millis;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {  onCountdownFinish(); }
                };
                countDownTimer.start();


                //continuar con el temporizador
                if (sharedPref.getBoolean("voz", true) == true) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });




        // ************************************ PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true) == true) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // The timer is not cancelled here. Its next tick sees the flag and cancels itself,
                // and timeRemaining keeps the value from the tick before.
                isPaused = true;
            }
        });


        // ************************************ PREVIOUS
        ImageView previousButton = (ImageView) findViewById(R.id.left);
        previousButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before the transition, so a tick still in flight cancels
                // rather than updating.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String sn_pausen = getResources().getString(R.string.pausa);
                    String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(sn_pausen + ejercicioNombre);
                }

                // Goes back to the rest screen that leads to the previous exercise. finish()
                // removes this screen from the back stack, and overridePendingTransition(0, 0)
                // turns off the animation.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        // ************************************ NEXT
        ImageView nextButton = (ImageView) findViewById(R.id.right);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true) == true) {
                    String sn_pausen = getResources().getString(R.string.pausa);
                    String ejercicioNombre = ejercicioNext;
                    ttsManager.initQueue(sn_pausen + ejercicioNombre);
                }

                // Goes to the same rest screen that onCountdownFinish opens when time runs out.
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        // ************************************ CLOSE
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the exit confirmation and pauses. Dismissing it leaves the timer paused
                // until continue is pressed.
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // ************************************ SHARE
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Shares a plain-text store link through the system chooser, after pausing like
                // the other side actions.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        // Temporizador
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it drains from the mirrored side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        //TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);



        // The first run counts the full duration, 35 × 1000 = 35000 ms. Later runs start from
        // timeRemaining in the continue listener.
        long timeToCount = duration * 1000;
        countDownTimer = new CountDownTimer(timeToCount, 100) {
            public void onTick(long millis) {
                if ( !isPaused && !isCanceled) {
                    textView.setText("" + millis / 1000);
                    int progress = (int)(millis/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millis;
                } else {
                    cancel();
                }
            }
            public void onFinish() { onCountdownFinish(); }
        };
        countDownTimer.start();



        //****************** for interstitialad
        mInterstitialAd = new InterstitialAd( getApplicationContext() );
        mInterstitialAd.setAdUnitId( getResources().getString( R.string.interstitial_ad_unit_id ) );
        mInterstitialAd.isLoaded();
        // Requests a new ad each time one is closed, so one is loaded again for the next exit.
        mInterstitialAd.setAdListener( new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        } );
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        // The flag is cleared before the click, so the resume happens only once per stop.
        // performClick also restarts the GIF and speaks the "continue" phrase when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for resume. A countdown the user had already
        // paused stays paused across the stop.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    //cerrar con boton del telefono
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when the timer ends. It clears the bar, plays the whistle and voice cues when their
     * preferences allow it (both default to on), and then replaces this screen with the Pause_12
     * rest screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        //RING SOUND
        if (sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle( getApplicationContext() );
        }

        //Voz SOUND
        if (sharedPref.getBoolean("voz", true) == true) {
            String sn_pausen = getResources().getString(R.string.pausa);
            String ejercicioNombre = ejercicioNext;
            ttsManager.initQueue(sn_pausen + ejercicioNombre);
        }

        startActivity(new Intent(MainActivity11.this, Pause_12.class));
        overridePendingTransition(0, 0);
        finish();
    }

    //******************* BEGIN BANNER *********************
    private void setUpBottomBanner() {

        // Each banner request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty. The listener is attached after loadAd has been called.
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
        super.onResume();
        // The banner is forwarded the activity's resume, pause and destroy events. The null check
        // covers a layout that has no banner view.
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
    //******************* END BANNER *********************

    //******************* BEGIN INTERSTITIAL *********************
    private void requestNewInterstitial() {
        // Builds a request with the same test device as the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice( DEVICE_ID ).build();
        mInterstitialAd.loadAd( adRequest );
    }
    //******************* END INTERSTITIAL *********************



    //****************** BEGIN CANCEL TIMER and INTER *********************
    private class DialogCerrarRutina {

        /**
         * Builds and shows a transparent, untitled, cancelable dialog. Only the exit button
         * finishes the activity; the close icon and the continue button just dismiss it.
         */
        private DialogCerrarRutina(Context context) {
            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // cerrar dialogo
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Salir de rutina
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the workout's overview screen, shows the interstitial when the monthly
                    // flag is not set, and marks the countdown cancelled before finishing this
                    // activity.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno13.class));
                    // only the monthly subscription decides whether the interstitial is shown
                    if ( getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) {
                        //bi Yearly subscription
                        if ( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //yearly subscription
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

            //CAncelar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the dialog without resuming. The flags set when it opened leave the
                    // timer paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }
    //****************** END CANCEL TIMER and INTER *********************
}
