/*
 * Runs a 60-second rest countdown before the next exercise, showing the exercise title, a GIF
 * loaded from assets, a reversed progress bar and a seconds label. A CountDownTimer ticking every
 * 100 ms drives the label and bar. Pausing only sets a flag, and the next tick cancels the timer,
 * so timeRemaining keeps the point to resume from. The continue button builds a fresh timer from
 * timeRemaining, and onStop/onStart reuse that button to resume after the screen comes back. When
 * time runs out, or on skip, it may whistle and speak the exercise name, then opens
 * MainActivity24; the left arrow opens MainActivity23.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.Clase13ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    /**
     * Title, description, asset GIF file name and video id for the exercise shown here; they are
     * passed on to the details screen and spoken by text-to-speech.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken when the left arrow goes back to MainActivity23; here it is set from the same
     * string resource as ejercicioName.
     */
    String ejercicio0Name;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it sets the timer length and also the divisor that turns
     * milliseconds into progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the countdown; running timers check it on each tick and
     * cancel themselves.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so a pending tick cancels and onStop does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; it starts at 0 and only ticks update
     * it, and the continue button restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it stopped a running countdown, so that onStart restarts it.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;


    //Bottom banner ad
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner ad request is built.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";


    //Name of the preferences file
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the "MyPrfDB" file in mode 0, which is Context.MODE_PRIVATE; subscription flags are
     * read from it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an item id that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        SharedPreferences myPrefs = getPreferenceObject();

        return (myPrefs.getBoolean(itemId, false));
    }

    /**
     * commit writes the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean flag) {
        getPreferenceEditObject().putBoolean(itemId, flag).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m3_8);
        ejercicioName = getResources().getString(R.string.barra_m3_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_8);
        ejercicioGif = "barra_m3_8.gif";
        // Video id handed to DetailActCls with the "video" extra.
        ejercicioVideo = "s9szaaMkMdY";

        TextView t;
        t = (TextView) findViewById(R.id.titulo);
        t.setText(ejercicioName);


//gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and given to the view; an IOException is
        // swallowed, so a missing asset just leaves the view blank.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer24 = findViewById(R.id.ejer24);
        ejer24.setImageResource(R.drawable.ic_ejercicios);
        ejer24.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageLogo = findViewById(R.id.image);
        imageLogo.setImageResource(R.drawable.clases_b_09);
        LinearLayout linearInfo;
        // Final copies so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        linearInfo = (LinearLayout) findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the details screen stops the GIF and pauses the countdown; the timer
                // itself stops on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailsScreen = new Intent(Pause_24.this, DetailActCls.class);
                detailsScreen.putExtra("titulo", titulo);
                detailsScreen.putExtra("desc", desc);
                detailsScreen.putExtra("gif", gif);
                detailsScreen.putExtra("video", video);
                Pause_24.this.startActivity(detailsScreen);
            }
        });


//bottom banner ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner is set up; when it is true the banner
        // is hidden, and the nested biyearly and yearly checks only hide it again.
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


        //pause text
        TextView text4 = findViewById(R.id.textPausa);
        // The label above the timer shows the "preparate" string resource.
        text4.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the constant "60", so duration is 60 seconds.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain toward the other end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Initialize TextToSpeech
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Converts to milliseconds in a long: 60 * 1000 = 60000 ms for the first timer.
        long max = duration;
        max = max * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog opens while the countdown is paused, with the GIF stopped.
                new DialogInfoClase9Entreno3(Pause_24.this);
            }
        });

        //Create the Countdown timer
        countDownTimer = new CountDownTimer(max, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing never cancels the timer directly, so the tick does it; timeRemaining
                // keeps the value from the previous tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    //Update TextView with seconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 600, so progress runs from 100 at 60000 ms down
                    // to 0; for example 30000 ms gives 50.
                    int p = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(p);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // "pito" and "voz" default to true, so sound and voice are on unless the setting
                // is saved as false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String resToSpeak = ejercicioName;
                    ttsManager.initQueue(resToSpeak);
                }

                //Clear the progress bar
                progressBar.setProgress(0);

                // Opens the next workout screen with no animation; finishAffinity then finishes
                // this activity and the ones below it in the same task.
                Intent actIntent = new Intent(Pause_24.this, MainActivity24.class);
                Pause_24.this.startActivity(actIntent);
                overridePendingTransition(0, 0);
                Pause_24.this.finishAffinity();
            }
        };

        //Start the countdown timer
        countDownTimer.start();


        //Button events
//Close Button
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close button shows the leave dialog and pauses the countdown at the same time.
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The share text is the store listing link, sent through a chooser as plain text.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(android.content.Intent.createChooser(sendIntent, "Share with"));
            }
        });

//Continue Button
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The voice prompt plays before the timer restarts; onStart also triggers it
                // through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String resToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // The old timer is cancelled first so two timers never tick at once and fight over
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // New timer of timeRemaining ms; the progress formula still uses duration, so the
                // bar resumes where it stopped, for example 25000 ms left resumes at 41.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long time) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            //Update TextView with seconds
                            textView.setText(String.valueOf(time / 1000));
                            int p = (int) (time / (duration * 10));
                            progressBar.setProgress(p);
                            timeRemaining = time;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same end-of-rest steps as the first timer: whistle, speak the exercise
                        // name, clear the bar and move to MainActivity24.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String resToSpeak = ejercicioName;
                            ttsManager.initQueue(resToSpeak);
                        }

                        //Clear the progress bar
                        progressBar.setProgress(0);

                        Intent actIntent = new Intent(Pause_24.this, MainActivity24.class);
                        Pause_24.this.startActivity(actIntent);
                        overridePendingTransition(0, 0);
                        Pause_24.this.finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

//Pause Button
        ImageView imageButtonPause = findViewById(R.id.pausa);
        // Pause only stops the GIF, sets the flag and may speak a prompt; the timer stops on its
        // next tick and the continue button resumes it.
        imageButtonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String resToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(resToSpeak);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any pending tick cancels and onStop does not schedule a
                // resume before finish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String resToSpeak = ejercicio0Name;
                    ttsManager.initQueue(resToSpeak);
                }

                // Goes back to the previous exercise and finishes only this activity, not the
                // whole task.
                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_24.this.finish();
            }
        });

        ImageView imageButtonSkip = findViewById(R.id.right);
        imageButtonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip works like the timer's end but without the whistle, and uses finish instead
                // of finishAffinity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String resToSpeak = ejercicioName;
                    ttsManager.initQueue(resToSpeak);
                }

                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_24.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped.
        gifImageView.startAnimation();
        // The flag is cleared before performClick so a later onStart does not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; if the user had paused it, it
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Method to launch the cuadro_dialogo_cancelar_rutina when pressing back
    @Override
    public void onBackPressed() {
        // Back shows the leave dialog instead of closing, and pauses the countdown.
        new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Custom dialog
    private class DialogCerrarRutina {

        /**
         * Dismissing by the close button, a touch outside or back leaves isPaused true, so the
         * user resumes with the continue button.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog cuadro_dialogo_cancelar_rutina = new Dialog(context);
            cuadro_dialogo_cancelar_rutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            cuadro_dialogo_cancelar_rutina.setCancelable(true);
            cuadro_dialogo_cancelar_rutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cuadro_dialogo_cancelar_rutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Buttons
            ImageView buttonCerrar = cuadro_dialogo_cancelar_rutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = cuadro_dialogo_cancelar_rutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = cuadro_dialogo_cancelar_rutina.findViewById(R.id.buttonContinuar);

            //Button events
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cuadro_dialogo_cancelar_rutina.dismiss();
                }
            });

            //Leave the workout and go back to Clase13ActivityEntreno10
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing, so onStop does not arrange a resume; the
                    // screen is then replaced by Clase13ActivityEntreno10.
                    isCanceled = true;
                    Pause_24.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno10.class));
                }
            });

            //Close the dialog
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cuadro_dialogo_cancelar_rutina.dismiss();
                }
            });
            cuadro_dialogo_cancelar_rutina.show();
        }

    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the bottom banner.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

    /*
    Defines the banner ad listener and sets it on for the AdView object
     */
        mBottomBanner.loadAd(adRequest);
        // The listener overrides only onAdLoaded and onAdClosed, and both are empty.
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

        //Resume bottom banner ad if there is one
        if (mBottomBanner != null) {
            // The banner follows the activity lifecycle: resumed here, paused in onPause and
            // destroyed in onDestroy.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        //Pause bottom banner ad if there is one
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //Release bottom banner ad
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
