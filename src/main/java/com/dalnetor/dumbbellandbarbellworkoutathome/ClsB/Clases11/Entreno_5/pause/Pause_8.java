/*
 * Runs a 60-second rest countdown that comes before the exercise screen MainActivity8. The screen
 * shows the exercise title and its looping GIF, with buttons to pause, resume, skip forward or
 * back, share, open details and quit. One CountDownTimer at a time writes the seconds left, the
 * progress value and timeRemaining. The buttons and onStop stop it only by setting isPaused or
 * isCanceled, and the running timer cancels itself on its next tick when it sees either flag;
 * Continuar, and onStart after onStop paused the timer, resume by starting a new timer from
 * timeRemaining. When a timer finishes it can whistle and speak the exercise name, then opens
 * MainActivity8 and ends this task's earlier activities. Banner and interstitial ads load unless
 * the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags. It is separate from
     * the default preferences read into sharedPref for the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Exercise texts loaded in onCreate. ejercicio0Name is spoken when going back to MainActivity7
     * and ejercicioName when moving on to MainActivity8; the name, description, GIF asset and
     * video id are handed to the detail screen.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Passed to addTestDevice in both ad requests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress divisor in onTick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the countdown. The running timer checks it on its next
     * tick and cancels itself; only Continuar clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through left, right or Salir. Like isPaused it stops the timer
     * on its next tick, and it also keeps onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished stored by a tick; Continuar restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    /**
     * The timer currently in use; Continuar replaces it after cancelling the previous one.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running countdown, so that the next onStart resumes it.
     */
    private boolean resumeOnStart = false;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private com.google.android.gms.ads.AdView mBottomBanner;



    /**
     * The read and write helpers below both open this same file, so a flag saved through one is
     * seen by the other.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean hasPurchased) {
        getPreferenceEditObject().putBoolean(itemId, hasPurchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Los datos
        ejercicio0Name = getResources().getString(R.string.man_m6_3);
        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        ejercicioGif ="man_m6_3.gif";
        ejercicioVideo = "OARzmxR_B08"; //https://www.youtube.com/watch?v=OARzmxR_B08

        // Ponemos nombre ejercicio a textos
        TextView textTitle = findViewById(R.id.titulo);
        textTitle.setText(ejercicioName);

        // Gif del ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read from assets into memory. If the asset cannot be opened, the
            // exception is swallowed and setup carries on without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //setup stopwatch image button
        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagen para la clase
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_16);

        // Final copies let the anonymous info listener capture the values as they stand at this
        // point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        //boton informacion
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // isPaused is already true when onStop runs for the detail screen, so returning
                // from it does not resume the countdown; the user must press Continuar.
                isPaused = true;

                //codigo para abrir gif + info
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //codigo-start-banner ad mob test
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides. When it is true the banner stays gone whatever the nested
        // biyearly and yearly checks find, and when it is false the banner is requested.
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
        //codigo-end-banner ad mob test

        // Texto Pausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 60 seconds, so millisInFuture below is 60 * 1000 = 60000 ms.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees, which flips the direction in which the bar appears to drain.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millisInFuture = duration * 1000;
        // Ticks come every 100 ms, but the seconds text only changes when millisUntilFinished
        // crosses a whole second.
        final long countDownInterval = 100;

        //boton consejos
        ImageView imageInfo2 = findViewById(R.id.buttonInfoClases);
        imageInfo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // isPaused was set just above, so the countdown stops at its next tick while the
                // tips dialog is open.
                new DialogInfoClase16(Pause_8.this);

            }
        });

        // First countdown, started at once from 60000 ms. Continuar builds a timer with the same
        // logic from timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // if user presses PAUSE button, isPaused = true
                if (isPaused == true || isCanceled == true) {
                    // Pausing works by cancelling on the first tick after a flag is set. The
                    // display keeps its last values, and timeRemaining keeps the point to restart
                    // from.
                    cancel();
                } else {
                    // now, update the countdown text
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Set progress to progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // store current time remaining into variable
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // 'pito' and 'voz' default to true, so the whistle and speech stay on until the
                // settings store false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // When Pause timer finishes, this code will execute
                Intent intent = new Intent(Pause_8.this, MainActivity8.class); // Creamos el Intent, intent es una ACTION TO VIEW
                startActivity(intent);// Iniciamos la nueva actividad
                overridePendingTransition(0, 0);
                // finishAffinity ends this activity and those beneath it in the task with the same
                // affinity, so the new exercise screen has no earlier screens left behind it.
                finishAffinity();

            }
        }.start();

        // OJO, funcion boton cerrar rutina
        ImageView imageClose = findViewById(R.id.buttonClose);
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton compartir
        ImageView imageShare = findViewById(R.id.buttonShare);
        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, url);
                Pause_8.this.startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        // Boton Continuar
        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // set isPaused to false and move on with the program
                isPaused = false;
                isCanceled = false;

                // Start the counter from where we left off
                long millisInFuture = timeRemaining;
                final long countDownInterval = 100;
                // Each tap cancels the running timer and starts another from timeRemaining.
                if (countDownTimer != null) {
                    // Without this, a tap on Continuar while a timer is running would leave two
                    // timers writing the display, and both would open MainActivity8 when they
                    // finish.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the timer built in onCreate, so a change to one
                // needs the same change in the other.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // if user presses PAUSE button, isPaused = true
                        if (isPaused == true || isCanceled == true) {
                            cancel();
                        } else {

                            // now, update the countdown text
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Set progress to progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // store current time remaining into variable
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        // When Pause finishes, this code will execute
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class); // Creamos el Intent, intent es una ACTION TO VIEW
                        startActivity(intent);// Iniciamos la nueva actividad
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        // Boton pausa
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer stops itself on its next tick, about 100 ms
                // later at most.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        // Boton left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set as well as isPaused, so onStop does not arrange a resume for a
                // screen that is finishing.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);

                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class); // Creamos el Intent, intent es una ACTION TO VIEW
                startActivity(intent);// Iniciamos la nueva actividad
                overridePendingTransition(0, 0);
                // Unlike the timer's onFinish, finish() closes only this screen.
                finish();
            }
        });


        // Boton right, hacia adelante
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class); // Creamos el Intent, intent es una ACTION TO VIEW
                startActivity(intent);// Iniciamos la nueva actividad
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //codigo-start-interstitial ad mob test final

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources; the listener and first load follow.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));


        mInterstitialAd.isLoaded();
        // After each interstitial is closed a new one is requested, so an ad can be ready for the
        // next Salir.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first load starts at creation so that an ad can be ready before Salir calls show().
        requestNewInterstitial();

        //codigo-end-interstitial ad mob test final

    }  //Fin Oncreate


    //pone animacion cuando va a hacia atras
    protected void onStart() {
        // This also runs on the first start, when resumeOnStart is false and only the GIF starts.
        super.onStart();
        gifImageView.startAnimation();

        if (resumeOnStart) {
            // The flag is cleared before performClick so the resume happens once. The click goes
            // through the Continuar handler, which also speaks its resume phrase when voice is on.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    //para animacion cuando va hacia atrás
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here. One already paused or cancelled is left alone,
        // so returning to the screen does not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here rather than on its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }


    /**
     * Confirmation dialog for leaving the workout. Each caller sets isPaused right after building
     * it, so the countdown stays stopped while the dialog is up.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog builder = new Dialog(context);
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it just like the close and continue
            // buttons, and the timer stays paused.
            builder.setCancelable(true);

            // A transparent window background lets the custom layout draw its own shape.
            builder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            builder.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Cerrar botón
            ImageView buttonCerrar = builder.findViewById(R.id.buttonCerrar);

            // Salir botón
            Button buttonSalir = builder.findViewById(R.id.buttonSalir);

            //Continuar botón
            Button buttonContinuar = builder.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    builder.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Salir opens the class screen for this workout, shows the interstitial unless
                    // the monthly flag is true, and then marks this screen cancelled and closes
                    // it.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno5.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // isCanceled stops any timer still ticking and keeps onStop from arranging a
                    // resume while the screen finishes.
                    isCanceled = true;

                    builder.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused true, so the countdown resumes only through the
                    // screen's Continuar button.
                    builder.dismiss();
                }
            });


            builder.show();
        }


    }



    @Override
    public void onBackPressed() {
        // Back opens the close confirmation instead of leaving, so back alone does not finish this
        // screen.
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }



    //codigo-start-interstitial ad mob test final
    private void requestNewInterstitial() {
        // Each request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    //codigo-end-interstitial ad mob test final


    //codigo-start-banner ad mob test
    private void setUpBottomBanner() {
        // Built the same way as the interstitial request, with DEVICE_ID as a test device.
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    //codigo-end-banner ad mob test

    //codigo-start-banner ad mob test
    @Override
    public void onResume() {
        super.onResume();
        // The banner view is looked up in onCreate whether or not ads are shown, so these
        // lifecycle calls reach it even when it is hidden.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner with the activity stops its work while the screen is not in the
            // foreground.
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
    //codigo-end-banner ad mob test

}
