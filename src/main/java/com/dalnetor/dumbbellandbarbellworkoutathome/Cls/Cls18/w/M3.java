/*
 * Runs one timed exercise screen. It loads the exercise GIF from assets and starts a 50-second
 * countdown whose ticks update a seconds label and a progress bar. When the countdown finishes, it
 * optionally whistles and speaks the next exercise, then opens P4. The flags isPaused and
 * isCanceled are shared between the buttons, the lifecycle callbacks and the timer callbacks:
 * buttons only set them, and the running timer cancels itself at its next tick. Continue then
 * builds a new timer from timeRemaining. A bottom banner is loaded unless the monthly subscription
 * flag is set, and an interstitial is kept loaded and shown when leaving through the close dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.Cl18Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.DialogInfoClases18NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Shows the whole seconds left, as written by the timer's onTick.
     */
    private TextView textView;
    /**
     * Exercise length in seconds; it sets the first timer's total and is also the divisor that
     * turns remaining milliseconds into progress.
     */
    private int duration;
    private ProgressBar progressBar;

    private GifImageView gifImageView ;
    private InterstitialAd mInterstitialAd;


    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * Set by pause and by every button that leaves or covers the screen; a running timer sees it
     * at its next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for good (left, right, exit); together with isPaused it stops onStop from
     * arming resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was displayed; continue restarts the countdown from
     * this value, and it stays 0 until a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, so onStart restarts it exactly once
     * after the screen returns.
     */
    private boolean resumeOnStart = false;




    // Test device id used for ad requests.
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Preference file holding the subscription flags, opened with mode 0 (private); it is separate
     * from the default preferences that hold the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for a key never saved, so a missing flag counts as not subscribed and ads are
     * shown.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        boolean block_value = getPreferenceObject().getBoolean(item, false);
        return block_value;
    }

    @SuppressWarnings("deprecation")
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes the flag synchronously before returning.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    // ADvertencia de sistema Bottom ad
    private AdView mBottomBanner ;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Exercise name, description, asset GIF name, video id and next exercise name; they are
        // passed to the detail screen and spoken by text-to-speech.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z79);



        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_18);

        TextView nombre = findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        //Asignamos los gifs a los ejercicos
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole asset into memory for the GIF view; on an IOException the view is
            // left empty and the screen continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        // Final copies so the anonymous click listener below can capture them.
        final String title =  ejercicioName ;
        final String description =  ejercicioDesc ;
        final String gif =  ejercicioGif ;
        final String video =  ejercicioVideo ;

        ImageView image1 = findViewById(R.id.ejer3);
        image1.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing before the detail screen opens means onStop will not arm resumeOnStart,
                // so on return the exercise stays paused until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        // LEER voz ON / OFF
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duración del ejercicio tiempo

        String segundos = "50";

        // 50 seconds gives the first timer a total of 50 * 1000 = 50000 ms.
        duration = Integer.parseInt(segundos);




        ImageView MasInfo = findViewById(R.id.buttonInfoClases);


        MasInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;


                new DialogInfoClases18NoEquip(M3.this);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden,
        // otherwise setUpBottomBanner loads an ad into it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }

        }
        else {
            setUpBottomBanner();
        }




        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing both flags first lets the new timer's ticks run instead of cancelling
                // themselves.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false ;

                // Each press builds a new timer from the saved remaining time. The old timer is
                // cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new countdown starts from the saved timeRemaining, not from the full
                // duration, so a paused exercise continues where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    // 100 means, onTick function will be called at every 100
                    // milliseconds
                    @Override
                    public void onTick(long leftTimeInMilliseconds) {
                        if ( isPaused || isCanceled   ) {
                            cancel();
                        } else
                        {
                            textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                            // Scales the remaining milliseconds to 0 to 100: with duration 50 the
                            // divisor is 500, so 50000 ms gives 100 and 25000 ms gives 50.
                            int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = leftTimeInMilliseconds;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Reset the progress, whistle and move to the next exercise
                        onCountdownFinish();
                    }
                }.start();


                // The voice switch defaults to on when it was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    // Hacer algo si se marca Voz ON
                    String weiter = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(weiter);
                }


              }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause only stops the GIF and sets the flag; the timer is cancelled by its own
                // next tick, which keeps timeRemaining at the last shown value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    // Hacer algo si se marca Voz ON
                    String weiter = getResources().getString(R.string.sn_pause);


                    ttsManager.initQueue(weiter);
                }


                // Set after the spoken prompt is queued, so the prompt is not affected by the
                // pause.
                isPaused = true;



            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the old timer at its next tick and keeps onStop from
                // arming a resume for this screen.
                isPaused = true;
                isCanceled = true ;


                if (sharedPref.getBoolean("voz", true)) {
                    final String say = getResources().getString(R.string.pausa);
                    final String desc = ejercicioName;
                    // Hacer algo si se marca Voz ON
                    ttsManager.initQueue(say+desc);
                }

                // Opens the previous screen with no transition animation and finishes this one, so
                // it does not stay on the back stack.
                final Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);

                overridePendingTransition(0,0);

                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same as the left button, but it announces and opens the next exercise.
                isPaused = true;
                isCanceled = true ;

                if (sharedPref.getBoolean("voz", true)) {
                    final String say = getResources().getString(R.string.pausa);
                    final String desc = ejercicioNext;
                    // Hacer algo si se marca Voz ON
                    ttsManager.initQueue(say+desc);
                }

                final Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);

                overridePendingTransition(0,0);

                finish();

            }
        });



        // Botón de cerrar rutina
        ImageView close = findViewById(R.id.buttonClose);

        close.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The constructor builds and shows the confirmation dialog; the returned object is
                // not used afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);

                gifImageView.stopAnimation();


                // Pausing keeps the countdown from finishing behind the dialog; dismissing the
                // dialog does not resume it.
                isPaused = true;

            }
        });


        // Botón de compartir contenido
        ImageView share = findViewById(R.id.buttonShare);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Offers the store link as plain text through the system chooser.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown for the full duration; its tick and finish logic matches the timer built
        // by the continue button.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // 100 means, onTick function will be called at every 100
            // milliseconds
            @Override
            public void onTick(long leftTimeInMilliseconds) {
                if ( isPaused || isCanceled   ) {
                    cancel();
                } else
                {
                    textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                    int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                    progressBar.setProgress(progress);
                    // Saved on every displayed tick so that pause, stop or continue can pick up
                    // from here.
                    timeRemaining = leftTimeInMilliseconds;

                }
            }

            @Override
            public void onFinish() {
                // Reset the progress, whistle and move to the next exercise
                onCountdownFinish();
            }
        }.start();





        // The interstitial is created with the application context and loaded right away, so it
        // can be ready by the time the user leaves through the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each time the ad is closed a new one is requested, so one is loaded ahead for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();  // Load the next interstitial after dismissing the first.
            }
        });

        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();

        // The animation is restarted on every start, because onStop stops it.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue button's handler so the timer is rebuilt from
            // timeRemaining and the resume prompt is spoken, as with a manual press.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a screen that was already
        // paused stays paused when it returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }


    @Override
    public void onBackPressed() {

        // Back is turned into the exit confirmation dialog instead of closing the screen; the
        // countdown is paused while it is shown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M3.this);

        gifImageView.stopAnimation();


        isPaused = true;


    }


    /**
     * Builds and shows the exit confirmation dialog in its constructor, so creating an instance is
     * all a caller needs to do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close icon; in
            // every case the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView closeB = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            closeB.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Only hides the dialog; the exercise stays paused until continue is pressed.
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Opens the class overview screen before the interstitial is shown and this
                    // activity finishes.
                    startActivity(new Intent(getApplicationContext(), Cl18Act.class));

                    // As with the banner, only the monthly flag is decisive: the interstitial is
                    // shown only when it is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }

                    } else {

                        //Intersticial
                        mInterstitialAd.show();

                    }


                    // The running timer will cancel itself at its next tick, and then the dialog is
                    // dismissed and this activity finished.
                    isCanceled = true ;

                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // Dismisses without restarting the countdown, so isPaused remains true.
                    dialog.dismiss();

                }
            });

            // Shown immediately, from inside the constructor.
            dialog.show();


        }


    }


    private void onCountdownFinish() {
        // Clears the bar, since the last tick before the end may have left it above zero.
        progressBar.setProgress(0);


        // The whistle switch, like the voice switch, defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            // Hacer algo si se marca el pito ON
            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) {
            // Hacer algo si se marca Voz ON
            String say = getResources().getString(R.string.pausa);
            String desc = ejercicioNext;
            ttsManager.initQueue(say+desc);
        }


        // The end of the countdown moves on to P4, the same target as the right button, and
        // finishes this screen.
        final Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);

        overridePendingTransition(0,0);

        finish();


    }


    private void setUpBottomBanner() {

        // Each request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd and its callbacks do nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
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



     //Solicitar un nuevo Intersticial
    private void requestNewInterstitial() {
        // Builds a request with the same test device as the banner and loads it into the single
        // interstitial instance.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }


}
