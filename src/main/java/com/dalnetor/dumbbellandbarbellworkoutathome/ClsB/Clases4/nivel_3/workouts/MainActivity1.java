/*
 * Runs one timed exercise screen of a giant-set workout. It shows the exercise's looping GIF from
 * assets, counts down 35 seconds on a text view and a progress bar, and when the count ends it
 * whistles, speaks the next exercise and hands over to Pause_2. Pausing works through the shared
 * isPaused and isCanceled flags, which each tick checks so that the running timer cancels itself.
 * timeRemaining keeps the last tick so the continue button can start a fresh timer from there.
 * onStop and onStart use resumeOnStart to pause and later resume only a countdown that was
 * running, and ads load only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_3.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {
    /**
     * Filled from millisUntilFinished: it reads 100 at the start of a 35 s run and is set to 0
     * when the run ends.
     */
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Set by the pause, detail, info, share, close, back and exit actions, and checked on each
     * timer tick, so the timer stops at its next tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the exercise (exit icon, skip, dialog exit) and cleared only by the
     * continue button. Either flag also keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while unpaused; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicioNext;

    private InterstitialAd mInterstitialAd;

    /**
     * Subscription flags live in the PREF_FILE store, apart from the default preferences that hold
     * the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a device with no stored purchase counts as unsubscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }


    public void saveSubscribeItemValueToPref(String productId, boolean isSubscribed) {
        // commit() writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(productId, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking portrait means a rotation does not recreate the activity, which would run
        // onCreate again and start a new full-length countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        // Asset file name, read into memory below and also passed to the detail screen.
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";
        ejercicioNext = getResources().getString(R.string.man_m7_7);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //---------------------------ANIMACION-----------------------------------------

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into a byte array because GifImageView takes its frames from
            // bytes.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the screen works without the animation
        }
        //--------------------------end-ANIMACION----------------------------------------

        //-------------------------------INSTRUCCIONES HACIA DETALLE---------------------------
        final String title = ejercicioName;
        // Final copies let the anonymous listener below capture the values.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout detalle = findViewById(R.id.info);
        detalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set. Opening DetailActCls triggers onStop, which finds isPaused
                // already true and so leaves resumeOnStart false, and the timer stays paused on
                // return until continue is tapped.
                isPaused = true;

                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //------------------------end--INSTRUCCIONES HACIA DETALLE--------------------------------

        //---------------------------------CONFIGURACION SHARED PREFERENCE----------------------------

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String arg_duration = "35";
        // Duration in seconds: 35 gives durationL = 35000 ms and a progress divisor of 35 * 10 =
        // 350.
        duration = Integer.parseInt(arg_duration);

        ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;


                new DialogInfoGiantSet(MainActivity1.this);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the branch. True hides the banner without loading an ad,
        // false loads one, and the nested biyearly and yearly checks set the same GONE state.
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

        ImageView continueche = (ImageView) findViewById(R.id.continuar);
        continueche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any existing timer is cancelled first so two timers never tick together, and the
                // new one starts from the last saved remaining time.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A paused or cancelled state stops this timer at its next tick without
                        // updating timeRemaining, so the value kept is the one from the previous
                        // tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division floors the seconds, so 34999 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With 35 s, 17500 ms left gives 17500 / 350 = 50, half of the 100
                            // shown at the start.
                            int x = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(x);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts count as on when the voz key was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the timer cancels itself on its next tick, within
                // 100 ms.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;

            }
        });


        ImageView salir = (ImageView) findViewById(R.id.left);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The exit icon cancels as well as pauses. The dialog's own dismiss buttons do not
                // resume, so the timer stays stopped until continue is tapped, which clears both
                // flags.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView saltar = (ImageView) findViewById(R.id.right);
        saltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping announces the next exercise and opens Pause_2 like a finished
                // countdown, but without the whistle and without finishing this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioCompleto = pausa + ejercicioNext;
                    ttsManager.initQueue(ejercicioCompleto);
                }


                Intent intentH = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intentH);
                overridePendingTransition(0, 0);

            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the exit icon, the close button sets only isPaused, so isCanceled keeps
                // its previous value.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });


        //---------------------------------FIN CONFIGURACION SHARED PREFERENCE----------------------------


        //---------------------------------CONFIGURACION DEL CONTADOR---------------------------------------

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Spin the progress bar
        progressBar.setRotation(180);

        // progressBar and textView are assigned only here, after the click listeners. The
        // listeners read them only when clicked, and the first timer is created after these
        // assignments.
        textView = (TextView) findViewById(R.id.timer);

        // Voice prompts need ttsManager, so it is created here, before the first countdown can
        // finish or any button can be tapped.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationL = duration * 1000;

        // The first countdown starts straight from onCreate at the full duration and ticks every
        // 100 ms, using the same tick logic as the timer the continue button builds.
        countDownTimer = new CountDownTimer(durationL, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int x = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(x);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //---------------------------------FIN CONFIGURACION DEL CONTADOR----------------------------------------


        //---------------------------------ANUNCIOS----------------------------------------

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Closing an interstitial at once requests the next one, so a fresh ad is loading for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        requestNewInterstitial();

        //---------------------------------END ANUNCIOS----------------------------------------


    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, the first included, even while the countdown
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing the continue button's handler makes an automatic resume follow the same path
            // as a tap, spoken prompt included.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume; a pause or cancel the user made
        // is kept as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the exit dialog.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();

        isPaused = true;
    }


    /**
     * Ends the exercise. It resets the bar, plays the whistle if pito is on (default true), speaks
     * pausa followed by the next exercise name if voz is on, then opens Pause_2 without a
     * transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String ejercicioCompleto = pause + ejercicioNext;
            ttsManager.initQueue(ejercicioCompleto);
        }

        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finish() removes this screen, so going back from Pause_2 does not return to it.
        finish();
    }

    //----------------------------------CONFIG ADS------------------------------------

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Loads a banner ad tagged with DEVICE_ID; it is called only when the monthly flag is false.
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

    @Override
    public void onResume() {
        super.onResume();

        // The banner is paused, resumed and destroyed with the activity even when a subscription
        // has hidden it.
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
     * A fresh request is built on each call, once from onCreate and again after each interstitial
     * closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    //------------------------------------END CONFIG ADS------------------------------------------------------------


    //----------------cuadro de dialogo-------------------------------------------------------


    private class DialogCerrarRutina {

        /**
         * Constructing this object builds and shows the dialog; callers keep no reference to it.
         */
        private DialogCerrarRutina(final Context context) {


            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Being cancelable lets back or a tap outside dismiss the dialog, which, like the X
            // and continue buttons, leaves the countdown paused.
            dialog.setCancelable(true);

            // A transparent window background leaves only the layout's own shape visible, without
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the level screen, shows the interstitial unless the monthly flag
                    // is true, marks the run cancelled and finishes this activity.
                    Intent intent = new Intent(getApplicationContext(), Clase4ActivityNivel_3.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;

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
//--------------------------------------END CUADRO DE DIALOGO---------------------------------------


}
