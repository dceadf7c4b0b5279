/*
 * Runs one timed exercise screen. It shows the exercise name and an animated GIF from assets, and
 * counts down 35 seconds on a circular progress bar and a seconds label. When the count ends it
 * whistles, speaks the next exercise's name and opens Pause_4. The shared flags isPaused and
 * isCanceled are polled on each timer tick to stop the count, and timeRemaining lets the continue
 * button restart from where it stopped. onStop and onStart pause the timer and resume it through
 * the continue button. Ads show only when the subscription flag in a private preferences file is
 * unset.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.Clase9ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Created in onCreate before the first countdown starts, so any click handler or finish
     * callback that speaks can use it.
     */
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;


    /**
     * Reloaded after each close by the listener set in onCreate, so the exit dialog can show a
     * loaded ad again.
     */
    private InterstitialAd mInterstitialAd;

    // Banner
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    /**
     * Default preferences, which hold the "voz" (speech) and "pito" (whistle) switches. Both count
     * as on when the key is missing. They are kept apart from the subscription flags in PREF_FILE.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It also scales the progress bar, so changing it changes both
     * the start time and the progress divisor.
     */
    private int duration;

    /**
     * Polled by onTick: once true, the running timer cancels itself on its next tick instead of at
     * the moment of the click.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through the side buttons or the exit dialog. It stops the timer
     * the same way isPaused does, and it also keeps onStop from arming a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick. The continue button builds a new timer from this
     * value. It is still 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    /**
     * Replaced each time the continue button is pressed; the old instance is cancelled first so
     * two timers never write the same views.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes just the countdowns the
     * user had not paused themselves.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    /**
     * Private preferences file that holds the subscription flags. It is read through the two
     * helpers below, not through sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE,
                Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * A key that has never been saved reads as false, which counts as not subscribed and leads to
     * ads being shown.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        boolean value = getPreferenceObject().getBoolean(item, false);
        return value;
    }

    /**
     * commit writes synchronously, so the flag is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        editor.commit();
    }






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The next exercise's name is spoken by the right button and by onCountdownFinish. The GIF
        // name is an asset path opened just below.
        ejercicioName = this.getResources().getString(R.string.man_m2_1);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";
        ejercicioNext =  this.getResources().getString(R.string.barra_m2_12);

        // foto fondo
        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);

        // Texto fondo y color
        TextView text2 = findViewById(R.id.titulo);
        text2.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read fully into memory before it is handed to the view. If the asset can't be
        // opened, the catch leaves the view without an animation and the rest of the screen still
        // works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(this.ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies, so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Weights
        ((ImageView)findViewById(R.id.ejer3)).setImageResource(R.drawable.ic_tool_8);


        // MODO INFO
        LinearLayout lay = (LinearLayout)findViewById(R.id.info);
        // Opens the detail screen with the same four values. isPaused makes the running timer
        // cancel on its next tick, and the user has to press continue to restart it.
        lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Parar GIF vídeo
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);


            }
        });

        // sharedpreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed string, so duration is 35 and the first timer runs 35 × 1000 = 35000
        // ms.
        String durationString = "35";
        duration = Integer.parseInt(durationString);



        //Botón info
        ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Parar GIF vídeo
                gifImageView.stopAnimation();
                isPaused = true;

                //DIALOGO
                new DialogInfoClase9Entreno6(MainActivity3.this);
            }
        });

        ////////////////////// FULL VERSION FREE
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is set up and loaded only when the monthly flag is unset; otherwise it is
        // hidden.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Cargar Banner si no has comprado la app
            setUpBottomBanner();

        }



        // MODO CONTINUAR
        ((ImageView)findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            // Resumes the count from timeRemaining. onStart also calls this listener through
            // performClick after the app returns from the background.
            @Override
            public void onClick(View view) {

                // Reanudar GIF vídeo
                gifImageView.startAnimation();

                // Empezar con el vídeo
                isPaused = false;
                isCanceled = false;


                // Start the countdown timer from the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms. The tick body matches the first timer in onCreate, so a
                // change to one should be made to the other as well.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished/1000));
                        // Progress is milliseconds left divided by duration × 10. With 35 s that
                        // is 35000 / 350 = 100 at the start, 17500 / 350 = 50 halfway through, and
                        // 0 near the end. The label shows whole seconds rounded down, e.g. 34999 /
                        // 1000 = 34.
                        int progress = (int)(millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Vocalizar el btn
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);

                }

            }
        });

        // MODO PAUSA
        ((ImageView)findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            // Only raises the flag. The timer keeps running until its next tick sees isPaused and
            // cancels itself, so timeRemaining holds the value from that last tick.
            @Override
            public void onClick(View view) {

                // Parar GIF vídeo
                gifImageView.stopAnimation();


                // Vocalizar el btn
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }

                // Parar vídeo
                isPaused = true;

            }
        });



        // BTN izquierda - Pausa activity
        ((ImageView)findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            // Leaves for Pause_3 and speaks the current exercise's name. Both flags are raised so
            // the timer of this finishing screen cancels itself and onStop doesn't arm a resume.
            @Override
            public void onClick(View view) {

                // APP en modo pausa
                isPaused = true;
                isCanceled = true;

                // Vocalizar el btn
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    ttsManager.initQueue(string + ejer);
                }

                // Comenzar activity pausa
                Intent intent1 = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);

                // Parar btn
                finish();
            }
        });


        // BTN Derecha - Pausa activity
        ((ImageView)findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            // Same as the left button, except it leads to Pause_4 and speaks the next exercise's
            // name, as onCountdownFinish does when time runs out.
            @Override
            public void onClick(View view) {

                // APP en modo pausa
                isPaused = true;
                isCanceled = true;

                // Vocalizar el btn
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.pausa);
                    String ejerNext = ejercicioNext;
                    ttsManager.initQueue(string + ejerNext);
                }

                // Comenzar activity pausa
                Intent intent1 = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);

                // Parar btn
                finish();
            }
        });


        // Btn cerrar rutina y volver al inicio
        ((ImageView)findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            // Creating the dialog shows it; the object isn't kept. Closing the dialog without
            // exiting leaves isPaused set, so the count stays stopped until continue is pressed.
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogoCerrar = new DialogCerrarRutina(MainActivity3.this);

                // Parar GIF vídeo
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });




        // Botón Share
        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            // Pauses the count the same way the info buttons do, then offers a plain-text share
            // through the system chooser.
            @Override
            public void onClick(View view) {
                // Parar GIF vídeo
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"; //Link google play
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        // CIRCULO
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the countdown timer
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished/1000));
                int progress = (int)(millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();




        //Interstitial Ad Video
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Requesting a new ad on close keeps one ready for the next time the exit dialog is
        // confirmed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Cargar de nuevo el interstitial al cerrarlo
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();


    }

    // INICIAR ANIMACIÓN EJERCICIO MIENTRAS VA VISIBLE LA ACTIVITY
    @Override
    protected void onStart() {
        // Restarts the GIF each time the screen becomes visible. Resuming the count goes through
        // the continue button, which also speaks its spoken prompt when speech is on.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    //PARAR DE JUGAR VIDEO AL CERRAR LA ACTIVITY
    @Override
    protected void onStop() {
        // Cancels the timer directly here instead of waiting for the next tick, and notes whether
        // it was running so onStart can restart it from timeRemaining.
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    // AL SALIR DEL BTN BACK
    @Override
    public void onBackPressed() {
        // Back does not close the screen; it pauses the count and asks through the exit dialog.
        DialogCerrarRutina dialogoCerrar = new DialogCerrarRutina(this);
        // Parar GIF vídeo
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Runs when the timer ends without having been paused. It plays the whistle and speech
     * according to the preferences, then replaces this screen with Pause_4.
     */
    private void onCountdownFinish() {

        // Reset the progress bar
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // leer en voz alta el ejercicio
        if (sharedPref.getBoolean("voz", true)) {
            String string = getResources().getString(R.string.pausa);
            String ejerNext = ejercicioNext;
            ttsManager.initQueue(string + ejerNext);

        }



        // overridePendingTransition(0, 0) right after startActivity turns off the switch
        // animation, so the move to the pause screen is instant.
        Intent intent3 = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent3);
        overridePendingTransition(0, 0);

        // Parar btn
        finish();
    }

    // cuadro dialogo cerrar rutina
    private class DialogCerrarRutina {
        /**
         * A plain dialog with no title and a transparent window background, so only the custom
         * layout's own shape shows.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back only closes the dialog and leaves the count paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCancelText =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonOkText =  dialog.findViewById(R.id.buttonSalir);
            Button buttonAboutOkText =  dialog.findViewById(R.id.buttonContinuar);

            buttonCancelText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit goes to the workout's start screen and shows the interstitial when the monthly
            // flag is unset. Setting isCanceled before finish keeps the timer stopped and keeps
            // onStop from arming a resume.
            buttonOkText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno6.class));

                    // INTERSTITIAL FREE APP
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        // Mostrar INTERSTITIAL
                        mInterstitialAd.show();
                    }

                    // Parar btn
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonAboutOkText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }



    // Cargar banner
    private void setUpBottomBanner() {
        /*
         * Bottom banner
         */
        AdRequest adRequest= new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The listener's callbacks are empty, so loading has no effect on the rest of the screen.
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

    // Banner
    @Override
    public void onResume() {
        // Forwards the activity's resume to the banner so its own refresh can continue.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }



    @Override
    public void onPause() {
        // Pauses the banner's activity while this screen is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner's resources along with the activity.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    // Interstitial

    private void requestNewInterstitial() {
        // Each call sends a fresh request. It runs once from onCreate and again after each time
        // the ad is closed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mInterstitialAd.loadAd(adRequest);
    }

}
