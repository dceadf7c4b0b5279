/*
 * Runs one timed exercise screen: it shows the exercise GIF and title, counts down 35 seconds on a
 * text timer and a progress bar, and then hands off to the next rest screen. Buttons pause,
 * resume, skip back or forward, open the details, share, or quit. Each button and lifecycle
 * callback coordinates through the shared isPaused, isCanceled and timeRemaining fields: the
 * running timer stops itself on its next tick once either flag is set, and resuming rebuilds the
 * timer from timeRemaining. Spoken cues and the end whistle follow the default preferences, while
 * ads are skipped for users with a stored subscription flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.ClaseB_14Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases14.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {
    
    /**
     * Name of the private preference file (mode 0) that holds the subscription flags; the voice
     * and whistle switches are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any subscription id that was never saved, so ads are shown by default.
     */
    public boolean getSubscribeItemValueFromPref(String subId) {
        return getPreferenceObject().getBoolean(subId, false);
    }
    /**
     * commit() writes synchronously, so the value is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String subId, boolean value) {
        getPreferenceEditObject().putBoolean(subId, value).commit();
    }

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it scales both the initial timer (seconds to milliseconds) and
     * the progress calculation.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that should stop the timer; the timer does not stop at once but cancels
     * itself on its next onTick.
     */
    private boolean isPaused = false;
    /**
     * Marks that the user has left this exercise (skip or quit), so onStop must not arrange an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; the continue button restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, and consumed by onStart to resume the
     * countdown automatically.
     */
    private boolean resumeOnStart = false;


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // GIF Gif Image
    private GifImageView gifImageView;




    // admob interstitial
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is locked here, before setContentView builds the layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);




        // Detail Ejercicio
        String  titulo  = getResources().getString(R.string.man_m6_3);
        String  desc    = getResources().getString(R.string.Desc_man_m6_3);
        String  gif     = "man_m6_3.gif";
        String  video   = "OARzmxR_B08";

        // Detail var
        ejercicioName   = titulo;
        ejercicioDesc   = desc;
        ejercicioGif    = gif;
        ejercicioVideo  = video;

        // repos
        ejercicioNext = getResources().getString(R.string.man_m6_3);

        // Image ejercicio
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_14);

        // Title
        TextView textViewTitle = (TextView)findViewById(R.id.titulo);
        textViewTitle.setText(ejercicioName);



        // GifImageView configuration
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);




        // Gif from assets on imageview
        try {
            // The GIF is read whole from the app assets into memory and given to the view as
            // bytes; if the asset cannot be opened the view simply stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}


        // Info ejercicio
        final String finalTitulo = titulo;
        final String finalDesc = desc;
        final String finalGif = gif;
        final String finalVideo = video;

        // Icono del ejercicio actual
        ImageView ejer7;
        ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);



        // imageViewInfo
        LinearLayout info = findViewById(R.id.info);
        // Opening the details pauses the GIF and the timer but never restarts them; because
        // isPaused is set, onStart will not auto-resume either, so the user must press continue on
        // return.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // stop gif
                gifImageView.stopAnimation();
                isPaused = true;


                // ir a Detail
                Intent intentInfo = new Intent(MainActivity7.this, DetailActCls.class);
                intentInfo.putExtra("titulo", finalTitulo);
                intentInfo.putExtra("desc", finalDesc);
                intentInfo.putExtra("gif", finalGif);
                intentInfo.putExtra("video", finalVideo);
                startActivity(intentInfo);
            }
        });


        // Obtener sharedPref
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity7.this);

        // get duration
        String durationString = "35";


        // duration ejercicio
        duration = Integer.parseInt(durationString);


        final ImageView imageViewInfoClase14 = findViewById(R.id.buttonInfoClases);
        imageViewInfoClase14.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // stop gif
                gifImageView.stopAnimation();
                isPaused = true;

                // dialog info clases
                new DialogInfoClase14(MainActivity7.this);

            }
        });




        // admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // admob vars
        boolean state = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean state2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean state3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);


        if (state == true) {
            mBottomBanner.setVisibility(View.GONE);

            if (state2 == true) {
                mBottomBanner.setVisibility(View.GONE);

                if (state3 == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();  // admob include
        }



        // Resume handler, also triggered by onStart through performClick; it clears both flags so
        // the new timer's ticks are not cancelled immediately.
        final ImageView imagenBotonContinuar = (ImageView) findViewById(R.id.continuar);
        imagenBotonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // gifImageView
                gifImageView.startAnimation();

                // pause?
                isPaused = false;
                isCanceled = false;

                // countdown
                long countDownDuration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the initial timer in onCreate; any change to the tick or
                // finish behaviour must be made in both places.
                countDownTimer = new CountDownTimer(countDownDuration, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress counts down from 100: with duration 35, 35000 / 350 = 100,
                            // 17500 / 350 = 50, and 0 at the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();





                // voz (boton continuar)
                if(sharedPref.getBoolean("voz", true)){
                    String phrase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(phrase);
                }

            }
        });

        // Pause only stops the GIF and sets the flag; the timer keeps its last timeRemaining and
        // cancels itself on the next tick.
        ImageView imagenBotonPausa = (ImageView) findViewById(R.id.pausa);
        imagenBotonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // gifImageView
                gifImageView.stopAnimation();

                // voz (boton pausa)
                if(sharedPref.getBoolean("voz", true)){
                    String phrase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(phrase);
                }

                // Set after the voice cue is queued, so the cue plays even though the countdown is
                // stopping.
                isPaused = true;

            }
        });

        ImageView imagenprev = (ImageView) findViewById(R.id.left);
        imagenprev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Both flags are set before leaving, so onStop neither reschedules the timer nor
                // tries to cancel it again.
                isPaused = true;
                isCanceled = true;

                // voz (boton anterior)
                if(sharedPref.getBoolean("voz", true)){
                    String pronunciar_start = getResources().getString(R.string.pausa);
                    String pronunciar_aqui = ejercicioName;
                    ttsManager.initQueue(pronunciar_start + pronunciar_aqui);
                }

                // A zero-duration transition plus finish() replaces this screen with the preceding
                // rest screen rather than stacking it.
                final Intent pausa = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(pausa);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView imagennext = (ImageView) findViewById(R.id.right);
        imagennext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // voz (boton siguiente)
                if(sharedPref.getBoolean("voz", true)){
                    String pronunciar_start = getResources().getString(R.string.pausa);
                    String pronunciar_aqui = ejercicioNext;
                    ttsManager.initQueue(pronunciar_start + pronunciar_aqui);
                }

                // Skipping forward goes to the same rest screen that onCountdownFinish opens.
                final Intent pausa = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(pausa);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Closing pauses the exercise and asks for confirmation through DialogCerrarRutina instead
        // of leaving at once.
        final ImageView bottonCerrar = (ImageView) findViewById(R.id.buttonClose);
        bottonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Dialog cerrar rutina
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);

                // stop gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // button Share app
        final ImageView imageViewShare = findViewById(R.id.buttonShare);
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // stop gif
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        // ProgressBar

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar empty from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // Created here, before the countdown starts; the click listeners above call it only later,
        // when the user acts.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity7.this);



        // countdown
        long countDownDuration = duration * 1000;
        countDownTimer = new CountDownTimer(countDownDuration, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // admob interstitial
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, a new one is requested so another is ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();



    }

    /**
     * Always restarts the GIF; the countdown resumes only if onStop had interrupted a running
     * timer.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared first, and performClick runs the continue handler, so the timer
        // restarts from timeRemaining with the same voice cue as a manual resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * When the screen is hidden while counting, the timer is stopped right away and a resume is
     * scheduled; a screen that was already paused or cancelled stays as it is.
     */
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back behaves like the close button: it pauses and asks for confirmation instead of finishing
     * the activity.
     */
    public void onBackPressed() {

        // Dialog cerrar rutina
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity7.this);

        // stop gif
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Reached only through the timer's onFinish; it resets the bar, plays the optional cues and
     * replaces this screen with the next rest screen.
     */
    private void onCountdownFinish() {

        // progressBar
        progressBar.setProgress(0);

        // pito al terminar
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // voz (descanso + repos)
        if (sharedPref.getBoolean("voz", true)) {
            String pronunciar_start = getResources().getString(R.string.pausa);
            String pronunciar_aqui = ejercicioNext;
            ttsManager.initQueue(pronunciar_start + pronunciar_aqui);
        }

        // show pause 8
        Intent pausa = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(pausa);
        overridePendingTransition(0, 0);

        finish();
    }

    // admob action to banner
    private void setUpBottomBanner() {

        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);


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
     * Banner lifecycle is forwarded to the AdView; the null checks cover a layout without the
     * banner view.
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
     * Constructing this class builds and shows the confirmation dialog at once; the returned
     * object is not kept by the callers.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            // Dialog
            final Dialog dialog = new Dialog(context);

            // Dialog Setup
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it and leaves the
            // exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView crossImageView = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            crossImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Quitting opens the class overview screen before the interstitial is shown
                    // and this activity finishes.
                    startActivity(new Intent(getApplicationContext(), ClaseB_14Activity.class));

                    // show admob interstitial
                    boolean state = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    boolean state2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                    boolean state3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    // As with the banner, only a false monthly flag leads to show(); any true
                    // monthly flag skips the interstitial.
                    if (state == true) {
                        if (state2 == true) {
                            if (state3 == true) {
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // pause rutina
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Continuing only closes the dialog; the exercise stays paused until the continue
            // button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });


            // Dialog show
            dialog.show();
        }
    }

    // admob interstitial
    private void requestNewInterstitial() {

        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(request);
    }


}
