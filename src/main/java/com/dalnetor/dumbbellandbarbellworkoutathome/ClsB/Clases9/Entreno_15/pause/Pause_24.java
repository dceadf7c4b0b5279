/*
 * Runs a 60-second countdown screen that shows one exercise's title, looping GIF and prepare text,
 * then whistles, speaks the exercise name and opens MainActivity24 while closing the task below
 * it. Two boolean flags, isPaused and isCanceled, are read or written by the buttons, the exit
 * dialog and the lifecycle callbacks; setting either makes the running timer cancel itself on its
 * next tick, while timeRemaining keeps the last shown time. The continue button is the only path
 * that starts a replacement timer from timeRemaining, and onStop and onStart reuse it by clicking
 * it programmatically. Subscription flags in a private preferences file decide whether an ad
 * banner is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.Clase9ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class  Pause_24 extends AppCompatActivity {

    //////////    ADS       //////////
    private AdView mBottomBanner;
    /**
     * Added as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // Declare the subscribe pref
    public static final String PREF_FILE = "MyPrfDB";
    //////////    SUBSCRIPTIONS       //////////
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to the app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    //////////    SUBSCRIPTIONS       //////////
    //////////    ADS       //////////
    private SharedPreferences sharedPref;
    /**
     * Shown as the title, and spoken when the countdown ends or the right arrow is tapped.
     */
    String ejercicioName;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also sets the progress divisor, so changing it rescales the
     * bar with it.
     */
    private int duration;
    // Inicializo TTS (Text-to-Speech)
    private TTSManager ttsManager = null;


    //GifImageView
    private GifImageView gifImageView;
    /**
     * Asset file name, description and video id passed to the detail screen; set once in onCreate.
     */
    String ejercicioGif,ejercicioDesc,ejercicioVideo,ejercicio0Name;

    /**
     * True while the countdown should not advance; any tick that sees it cancels the timer, and
     * only the continue button's handler clears it.
     */
    private boolean isPaused = false;
    /**
     * Set by the arrow buttons and the exit dialog when leaving the screen; like isPaused, it
     * makes the timer cancel itself on the next tick.
     */
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was still running, so onStart knows to resume
     * automatically; a countdown the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Locking to portrait keeps rotation from recreating the activity, which would run
        // onCreate again and start a fresh 60-second timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is only spoken by the left arrow; here it holds the same string as
        // ejercicioName.
        ejercicio0Name = getResources().getString(R.string.barra_m8_2);
        ejercicioName = getResources().getString(R.string.barra_m8_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_2);
        ejercicioGif = "barra_m8_2.gif";
        ejercicioVideo = "ePEQpEVbALU";


        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The whole GIF asset is read into memory and handed to the view as bytes; if the asset
        // cannot be opened the exception is swallowed and no animation is shown.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer24 = (ImageView)findViewById(R.id.ejer24);
        ejer24.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon's opaque pixels in the red color while keeping its alpha.
        ejer24.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);



        //////////    DETAIL VIEW       //////////
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // The final copies above let this anonymous listener capture the strings. Opening details
        // pauses the countdown, and because isPaused is already true when onStop runs, returning
        // does not auto-resume; the user must tap continue.
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_24.this,DetailActCls.class);
                intent.putExtra("titulo",titulo2);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);

                startActivity(intent);
            }
        });
        //////////    DETAIL VIEW      //////////




       //////////    SUBSCRIPTIONS       //////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The monthly flag alone decides the outcome: when it is set the banner is hidden (the
        // nested checks hide it again), and when it is not set an ad is loaded.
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

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref= PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 60 seconds.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees so the filled part of the bar is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);



        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60,000 ms, computed in int and widened to long.
        final long millisInFuture = duration  * 1000;

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only pauses; nothing here resumes the countdown when the info dialog closes.
                isPaused = true;

                new DialogInfoClase9Entreno5(Pause_24.this);
            }
        });


        // Scheduled with a 100 ms interval. Example at 30,000 ms left: the text shows 30 and
        // progress is 30000 / (60 * 10) = 50, half of the 100 reached at 60,000 ms. Integer
        // division floors, so 59,950 ms shows 59.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisInFuture) {
                // Pausing only sets a flag. The timer sees the flag on its next
                // tick, up to 100 ms later, cancels itself and never reaches onFinish.
                if (!isPaused &&!isCanceled) {
                    textView.setText(String.valueOf(millisInFuture / 1000));
                    int progress = (int) (millisInFuture / (duration * 10));
                    progressBar.setProgress(progress);
                    // Updated only on unpaused ticks, so it holds the time displayed when the
                    // pause took effect.
                    timeRemaining = millisInFuture;
                } else {
                    // If paused or canceled, stop the timer
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // The keys "pito" and "voz" default to true, so whistle and voice stay on unless
                // turned off in the default preferences.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);


                // finishAffinity closes this activity and the ones below it in the task, so going
                // back from the next screen cannot land here.
                Intent ac2 = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(ac2);
                overridePendingTransition(0,0);
                finishAffinity();

            }

        }.start();



        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Dismissing the dialog does not resume the countdown, so continue must be tapped
                // afterwards.
                new DialogCerrarRutina(Pause_24.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });




        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown while the chooser covers the screen; because
                // isPaused is already set, onStop will not schedule an automatic resume.
                isPaused = true;

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });



        //BOTON CONTINUAR
        ImageView boton4 = (ImageView)findViewById(R.id.continuar);
        boton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz",true)) {
                    String texto =getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                // Both flags are cleared before the new timer starts so its ticks run; the old
                // timer is cancelled first so two timers never update the views together.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled =false;

                // Resume from the time remaining when the timer was stopped
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic but starts from timeRemaining,
                // keeping the 60-second scale: resuming at 30,000 ms starts the bar at 50, not
                // 100.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisInFuture) {
                        if (!isPaused &&!isCanceled) {
                            textView.setText(String.valueOf(millisInFuture / 1000));
                            int progress = (int) (millisInFuture / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisInFuture;
                        } else {
                            // If paused or canceled, stop the timer
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }


                        progressBar.setProgress(0);

                        Intent ac2 = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(ac2);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }

                }.start();
            }
        });
        //BOTON PAUSA
        ImageView boton6 = (ImageView)findViewById(R.id.pausa);
        boton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses by flag only; the timer stops itself within one tick and timeRemaining
                // keeps the last value for continue.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String texto =getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }


            }
        });
        //BOTON LEFT
        ImageView boton7 = (ImageView)findViewById(R.id.left);
        boton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags makes the countdown cancel itself instead of reaching
                // onFinish after this screen is left.
                isPaused = true;
                isCanceled =true;

                if (sharedPref.getBoolean("voz",true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                // Goes to MainActivity23 and speaks ejercicio0Name; unlike onFinish it uses
                // finish(), so only this activity is closed.
                Intent ac2 = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(ac2);
                overridePendingTransition(0,0);
                finish();
            }
        });
        //BOTON RIGHT
        ImageView boton8 = (ImageView)findViewById(R.id.right);
        boton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled =true;

                // Skips the rest of the countdown and opens MainActivity24 straight away, closing
                // only this activity.
                if (sharedPref.getBoolean("voz",true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                Intent ac2 = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(ac2);
                overridePendingTransition(0,0);
                finish();
            }
        });



    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on each return to the foreground, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        // performClick runs the continue handler, so a countdown that was running when the screen
        // was hidden resumes from timeRemaining and also speaks the continue prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume; cancel() stops it at once
        // instead of waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses, the same as the close
        // button.
        new DialogCerrarRutina(Pause_24.this);

        // Stop the GIF animation
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /////ADS///////
    // Creating the bottom banner
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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
        // Forwards the activity lifecycle to the ad view: resumed here, paused in onPause and
        // destroyed in onDestroy.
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
     * Builds and shows a title-less dialog with a transparent window background as soon as it is
     * constructed, so callers just create an instance; it writes the enclosing activity's flags
     * and can finish it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back dismiss it, which leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);



            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog; isPaused stays true, so the
                    // countdown waits for the continue button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Disable the timer
                    isCanceled = true;
                    // Finish the current activity and start the new one
                    finish();
                    // This is the only exit from the screen that goes to Clase9ActivityEntreno15
                    // rather than a workout screen.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno15.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
