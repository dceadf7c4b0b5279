/*
 * Runs a 60-second countdown that readies the user for the exercise held in the man_m3_6
 * resources, showing that exercise's GIF from assets with a progress bar and a seconds label.
 * Pause and cancel are shared flags (isPaused, isCanceled) that the running timer checks on each
 * tick. Once set, the timer cancels itself and keeps the last tick in timeRemaining. The continue
 * button builds a fresh timer from that value, and onStop/onStart use resumeOnStart to pause and
 * resume around the activity being hidden. When the timer finishes, an optional whistle and spoken
 * name play, MainActivity6 starts and this task's activities are finished. Banner and interstitial
 * ads are shown only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.pause;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.Clase3ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The other screens and helpers take their exercise data from the strings set in onCreate. The
 * timer, the flags and timeRemaining tie the button listeners and lifecycle callbacks together.
 */
public class Pause_6 extends AppCompatActivity {

    /**
     * Name of the private preference file where subscription flags are stored as booleans keyed by
     * item id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to every AdRequest built here as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * ejercicio0Name is spoken when going back and ejercicioName when going forward or finishing.
     * Both are read from the same string resource in onCreate.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;


    /**
     *
     * ADMOB
     */
    private InterstitialAd mInterstitialAd;

    //Ads
    private AdView mBottomBanner;



    /**
     * Countdown length in seconds, and also the divisor base for the progress value.
     */
    private int duration;
    /**
     * Set by every control that leaves or covers the screen. The next timer tick sees it and
     * cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (back, forward, exit dialog), so a pending tick never
     * resumes anything.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran, which is the starting point for the timer the
     * continue button creates. It is 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a timer that was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;


    //Controlar subscripcion
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a flag that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }


    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }



    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.man_m3_6);
        ejercicioName = getResources().getString(R.string.man_m3_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_6);
        // Asset file name. It is also passed to the detail screen, which receives it as the "gif"
        // extra.
        ejercicioGif = "man_m3_6.gif";//Gif file in assets
        ejercicioVideo = "L47_4VQyXho";

        // Get reference of widgets from XML layout
        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        Context context = getApplicationContext();


        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes;
            // The whole GIF is read into a byte array before it is handed to the view.
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
            // Gif not available: the view stays empty
        }

        ImageView ejer6 = (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(context, R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);



        // Final copies so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;
        LinearLayout infoejercicio = (LinearLayout) findViewById(R.id.info);
        infoejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only pauses the timer. Coming back from the detail screen does not resume it:
                // onStop saw isPaused already true, so resumeOnStart stays false and the user must
                // tap continue.
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);

            }
        });


        //Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // get item subscribe from saved preferences
        //-- Enable Bottom Banner ADS based on not having a subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Banner visibility depends only on the monthly flag. When it is true the banner is
            // hidden, whatever the biyearly and yearly flags hold.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {

            // No monthly subscription, so a banner ad is requested.
            setUpBottomBanner();

        }

        TextView pausa = (TextView)findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        /*
         *
         * Entrenamiento
         *
         */

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Fixed at 60 seconds, so the first timer runs for 60000 ms.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the falling progress value drains the bar from the opposite
        // end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialize TTS Manager
        ttsManager = new TTSManager();
        ttsManager.init(this);



        /*
         *
         * Dialogo
         *
         */

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(Pause_6.this);

            }
        });

        long Entrenamiento_unit = duration * 1000;
        // Built with a total of duration*1000 ms and an interval of 100 ms, and started at once.
        countDownTimer = new CountDownTimer(Entrenamiento_unit, 100) {

            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                // Pausing works only through this check, so a pause takes effect on the next tick
                // after the flag is set. That tick's time is not stored, and timeRemaining keeps
                // the value from the tick before.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // With duration 60 the divisor is 600, so 60000 ms gives 100, 30000 gives 50
                    // and 599 gives 0. The bar therefore runs from 100 down to 0 over the
                    // countdown.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @SuppressLint("SetTextI18n")
            public void onFinish() {
                // Both the "pito" and "voz" settings default to true when they were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // The zero-duration transition override is applied right after startActivity so
                // the switch has no animation.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);

                Pause_6.this.overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it in the task that share
                // its affinity. The back and forward buttons, by contrast, finish only this one.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the exit dialog also pauses the countdown. If the dialog is simply
                // dismissed, the countdown stays paused until continue is tapped.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text share sent through the system chooser. It pauses the countdown like
                // the other buttons that cover the screen.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        // Resumes from timeRemaining and is also triggered programmatically by onStart. An
        // automatic resume therefore speaks the same "sn_weiter" prompt a tap would.
        ImageView buttoncontinuar = (ImageView) findViewById(R.id.continuar);
        buttoncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Resume timer
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Taken from the last stored tick. For example, if ticks last stored 42350 ms, the
                // new timer runs 42350 ms and shows 42 at once.
                long millisUntilFinished = timeRemaining;
                // Cancelling the old timer first keeps two timers from updating the same views.
                // Without this, an earlier timer still waiting for its next tick would keep
                // running, since both flags were just cleared.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, rebuilt because the helper is
                // started with a fixed total time.
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {

                    @SuppressLint("SetTextI18n")
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @SuppressLint("SetTextI18n")
                    public void onFinish() {
                        // The spoken name is queued here only when the "voz" setting is on.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        Pause_6.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // Pauses the GIF and sets the flag. The timer itself stops on its next tick.
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Cancels the countdown and moves to the previous workout screen, MainActivity5, finishing
        // only this activity.
        ImageView buttonInfoBack = (ImageView) findViewById(R.id.left);
        buttonInfoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused =  true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    // ejercicio0Name holds the same string as ejercicioName here, so back and
                    // forward speak the same name.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);

                Pause_6.this.overridePendingTransition(0, 0);
                Pause_6.this.finish();
            }
        });

        // Skips the rest of the pause and opens MainActivity6 directly. The finish listener does
        // not run, so no whistle plays.
        ImageView buttonInfoForward = (ImageView) findViewById(R.id.right);
        buttonInfoForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);

                Pause_6.this.overridePendingTransition(0, 0);
                Pause_6.this.finish();

            }
        });


        /**
         * Anuncio
         *
         */

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed, the next one is requested so it can load before the
        // exit dialog shows it again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Cargar el siguiente anuncio intersticial
                requestNewInterstitial();
            }


        });

        requestNewInterstitial();

    }//------ Fin oncreeate





    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later start does not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's listener to restart the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was actually running gets marked for automatic resume. A screen the
        // user had already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, because the timer cancels itself only when a tick runs while the
            // activity is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the exit dialog and pauses, the same as the
        // close button.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Anuncio
     */
    private void requestNewInterstitial() {
        // Builds a fresh request each time and loads it into the single interstitial instance
        // created in onCreate.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Bottom Banner Ads Functionalities
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Called only when the monthly flag is false. The listener's callbacks are empty.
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


    //Ads
    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused, resumed and destroyed along with this activity's lifecycle. The
        // null check guards the calls in case the banner view was not found.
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



    /*
     *
     * Cuadro de dialogo
     *
     */

    private class DialogCerrarRutina {

        /**
         * Builds and shows a borderless dialog with a transparent background. It can be cancelled
         * by touching outside or pressing back, which dismisses it and leaves the countdown
         * paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The class list is opened, then the dialog is dismissed and this activity
                    // finished.
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_1.class));

                    /**
                     * Anuncio
                     */

                    //-- Enable ADS based on not having a subscription
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        // The interstitial is shown only without a monthly subscription, the same
                        // rule used for the banner.
                        mInterstitialAd.show();

                    }
                    // Marking the screen canceled keeps any pending tick from updating views
                    // before finish() takes effect.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Closes the dialog but does not resume the countdown. The screen's continue
                    // button does that.
                    dialog.dismiss();

                }
            });


            dialog.show();
            /*
             *
             * Fin Cuadro de dialogo
             *
             */
        }
    }






}
