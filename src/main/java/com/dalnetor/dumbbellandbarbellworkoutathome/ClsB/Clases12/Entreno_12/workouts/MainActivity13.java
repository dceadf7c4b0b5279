/*
 * Runs one timed exercise screen in a workout sequence. It shows a title and a GIF animation read
 * from assets, counts down 35 seconds with a seconds label and progress bar, and then opens the
 * following pause screen. Buttons and lifecycle callbacks never stop the countdown directly. They
 * set the shared isPaused and isCanceled flags, and the timer cancels itself on its next tick,
 * while continuar builds a new timer from timeRemaining. Whistle and spoken cues depend on the
 * "pito" and "voz" default preferences, and subscription flags in the MyPrfDB file decide whether
 * ads are loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.Clase12ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {
    /**
     * Private preference file holding subscription flags, kept apart from the default preferences
     * read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;
    String ejercicioName ;
    String ejercicioDesc ;
    String ejercicioGif ;
    String ejercicioVideo  ;


    /**
     * Spoken after the pause prefix when moving forward, both from the next button and when the
     * countdown ends.
     */
    String ejercicioNext ;

    /**
     * Read by every onTick; isCanceled additionally marks that the screen is being left, and only
     * continuar clears both flags.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, the starting point for continuar; it stays 0
     * until a tick records a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart can restart it by clicking
     * continuar.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds, also used as the progress divisor: millis / (duration * 10)
     * gives 0 to 100 percent.
     */
    private int duration;
    private TextView textView;

    private ProgressBar progressBar;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, meaning not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }


    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation never recreates the activity and resets the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Text comes from string resources, while the GIF is looked up by this exact asset file
        // name.
        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        ejercicioGif = "man_m6_3.gif";
        // Passed unchanged to the detail screen under the "video" extra.
        ejercicioVideo = "OARzmxR_B08";




        ejercicioNext = getResources().getString(R.string.man_m6_3);


        // IMAGEN DESCRIPCION
        ImageView img = (ImageView) findViewById(R.id.image);

        img.setImageResource(R.drawable.clases_b_09);




        // TITULO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // ANIMATION

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);



        // The whole GIF is read into a byte array because GifImageView takes bytes; if the asset
        // cannot be opened, the view stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the exercise goes on without the animation
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

// HERRAMIENTAS
        ImageView img1 = (ImageView) findViewById(R.id.ejer13);
          img1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        // Pausing before startActivity matters: onStop then sees isPaused already true and does
        // not set resumeOnStart, so after returning the timer waits for continuar.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;


                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);


            }
        });


        // PLAY TRAINING
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds per exercise; parseInt turns the text into 35 and the first timer runs 35000
        // ms.
        String seconds = "35";
        duration = Integer.parseInt(seconds);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id. buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer stops on its next tick and stays stopped until continuar is
                // pressed.
                isPaused = true;

                DialogInfoClase9Entreno4 dialog = new DialogInfoClase9Entreno4(MainActivity13.this);




            }
        });








        //AD MOBS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: set hides the banner, unset loads it; the nested biyearly
        // and yearly checks set the same GONE visibility again.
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




// BOTON CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes from timeRemaining rather than the full duration. Example: paused at 20400 ms
        // left, the new timer runs 20400 ms, shows 20 and sets progress 20400 / 350 = 58. Any
        // existing timer is canceled first so two never tick together.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the timer
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, which is also the longest delay before a pause takes effect.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division floors the label, so 34950 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));


                            // With duration 35 the divisor is 350: 35000 ms gives 100, 17500 ms
                            // gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);




                            // Remember the remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();






                // "voz" defaults to true, so speech plays unless the preference was turned off;
                // ttsManager is created later in onCreate, before any click can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String  DescEje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(DescEje);
                }



            }
        });
// BOTON PAUSA
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the animation stops here; the timer notices isPaused on its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {

                    String  DescEje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(DescEje);
                }


                isPaused = true;


            }
        });
//BOTON ANTERIOR
        ImageView left =  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops any pending tick, and onStop will not mark the timer
                // for resume while the activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {




                    String nextEx = getResources().getString(R.string.pausa);
                    String nextExs = ejercicioName;

                    // The pause prefix and the exercise name are joined with no separator before
                    // being spoken.
                    ttsManager.initQueue(nextEx + nextExs);
                }

                // Goes back to the previous pause screen with no transition animation; finish
                // removes this screen from the back stack.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();

            }


        });

//BOTON SIGIUIENTE
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {



                    String nextEx = getResources().getString(R.string.pausa);
                    String nextExs = ejercicioNext;

                    ttsManager.initQueue(nextEx + nextExs);

                }
                // Same exit path as the countdown end: Pause_14 with no animation, then finish.
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();

            }
        });

//BOTON CERRAR
        ImageView stop = findViewById(R.id.buttonClose);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The constructor builds and shows the close dialog at once, so no reference needs
                // to be kept.
                DialogCerrarRutina dialog = new MainActivity13.DialogCerrarRutina(MainActivity13.this);


                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
// BOTON SHARE
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                // Shares a fixed store address as plain text through the system chooser.
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));



            }
        });







        // Progress bar, label and speech manager are assigned before the first timer starts,
        // because its ticks write to them; rotating the bar 180 degrees makes it drain toward the
        // opposite end.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Example: 35 * 1000 = 35000 ms for the first run.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // The pause button never stops the timer directly; it stops itself on the next
                // tick, up to 100 ms after the flag is set.
                if (isPaused || isCanceled) {
                    cancel();
                } else {


                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);



                    // Remember the remaining time
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // AD INTERSTITIAL !!!!!!

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Ad unit id comes from resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Reloading on close keeps a fresh interstitial available for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });



        // First load happens at startup; the interstitial is shown only from the exit button of
        // the close dialog.
        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts whenever the screen becomes visible, even if the timer is still
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume; a timer the user paused stays paused after
        // returning. Canceling here stops ticks and onFinish while the screen is in the
        // background.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back shows the close dialog instead of leaving, and the timer pauses meanwhile.
        DialogCerrarRutina dialog = new MainActivity13.DialogCerrarRutina(MainActivity13.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * The last tick can leave the bar above zero, so it is reset before the whistle ("pito",
     * default on), the spoken cue, and the move to Pause_14.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String nextEx = getResources().getString(R.string.pausa);
            String nextExs = ejercicioNext;
            ttsManager.initQueue(nextEx + nextExs);
        }

        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);


        finish();




    }


    /**
     * Holds no state: the constructor builds, wires and shows the dialog, and its handlers act on
     * the enclosing activity's flags, ads and lifecycle.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap also dismisses the dialog; as with the close icon and
            // continuar, the timer stays paused until the screen's continuar button is pressed.
            dialog.setCancelable(true);
            // Transparent window background so the rounded shape of the layout shows through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The dialog is dismissed and this activity finished at the end of this
                    // handler.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno12.class));
                    // The interstitial is shown only when the monthly flag is unset; the nested
                    // checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {


                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {


                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // isCanceled is set before finish so no further tick touches the views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    /**
     * The request registers DEVICE_ID as a test device; the listener callbacks are empty.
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
        // Banner pause, resume and destroy follow the activity lifecycle so it does not refresh
        // while the screen is hidden.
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
     * Loads into the single interstitial instance; called at startup and after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
