/*
 * Shows a 60-second rest countdown before the next exercise, with a title, a looping GIF read from
 * assets and an ad banner for users without a subscription. A CountDownTimer ticking every 100 ms
 * updates the seconds text and a progress bar and records the remaining time. When it runs out, it
 * whistles and speaks the exercise name according to the "pito" and "voz" settings, then opens
 * MainActivity6. Every control works through the shared isPaused and isCanceled flags: pausing
 * controls set isPaused so the timer cancels itself, and the continue control replaces the timer
 * with a new one started from timeRemaining. onStop and onStart reuse that path to halt and resume
 * a running countdown, and the close dialog or the back key pause it and can leave to the class
 * screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.Clase9ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Rest length in whole seconds; it is also the base of the divisor that turns remaining
     * milliseconds into a progress value.
     */
    private int duration;
    /**
     * Set by any control that stops the countdown; the running timer sees it on its next tick and
     * cancels itself, and only the continue control clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is left for good (previous, next or exit), so onStop does not arrange a
     * resume.
     */
    private boolean isCanceled = false;
    String ejercicioName;
    String ejercicio0Name;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    /**
     * Milliseconds left at the latest uncancelled tick; the continue control starts its new timer
     * from this value, so it is at most one 100 ms tick out of date.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only while a countdown halted by onStop is waiting for onStart to restart it.
     */
    private boolean resumeOnStart = false;

   //Muestra si ya se ha comprado algún plan
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in their own private file (mode 0), apart from the default
     * preferences that hold the sound switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An id never stored reads as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    /**
     * commit writes synchronously, so the flag is stored before the call returns.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //aqui metodos que se ejecutaran al iniciar el activity
        ejercicio0Name = getResources().getString(R.string.man_m7_15);
        ejercicioName = getResources().getString(R.string.man_m7_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_15);
        // The GIF is an asset file name: it is read as bytes below and also passed to the detail
        // screen.
        ejercicioGif = "man_m7_15.gif";
        ejercicioVideo = "WjL79fO2YF4";

        TextView tituloTopBar = findViewById(R.id.titulo);
        tituloTopBar.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;
        // The whole asset is read into memory before playback; a read failure is ignored, so the
        // screen still opens without the animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //pintar el numero del ejercicio
        ImageView ejer = findViewById(R.id.ejer6);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenTopBar = findViewById(R.id.image);
        imagenTopBar.setImageResource( R.drawable.clases_b_09);


        //Aqui abro el detalle cuando hago click
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; because isPaused is already true when
        // onStop runs, coming back leaves it paused until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });


        //para que no se muestre el ad bottom si has comprado alguna memebresia---//
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Any one of the three stored subscription flags hides the banner; an ad is requested only
        // when all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);}
        else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);}
        else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);}
        else{
            setUpBottomBanner();
        }


        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText( R.string.preparate);

        // Default preferences hold the "pito" and "voz" switches that gate the whistle and the
        // spoken text, each read with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_6.this);

        //my countdowntimer code
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the side from which its progress is drawn.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_6.this);
        // 60 s becomes 60000 ms; the timer below starts at once and calls onTick every 100 ms
        // until it runs out or cancels itself.
        long duration_time = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown the same way; nothing here resumes it when
                // the dialog closes.
                new DialogInfoClase9Entreno4(Pause_6.this);
            }
        });

        //My CountDownTimer
        countDownTimer = new CountDownTimer(duration_time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick, every 100 ms, checks the flags and cancels the timer, so a pause
                // takes effect within one tick.
                if (isPaused || isCanceled) {
                    //cancel the timer
                    cancel();
                } else {
                    //Display the remaining seconds to app interface
                    //1 second = 1000 milliseconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the remaining time in hundredths of the full length, ms / (60 *
                    // 10): 60000 ms gives 100, 30000 gives 50 and 599 gives 0.
                    int value = (int) (millisUntilFinished / (duration * 10));
                    //Set progress to progress bar
                    progressBar.setProgress(value);

                    // Recorded only on ticks that were not cancelled, so after a pause it holds
                    // the value last shown on screen.
                    timeRemaining = millisUntilFinished;

                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String speakTest = ejercicioName;
                    // Announces the same name shown in the title, as the right control does when
                    // skipping ahead.
                    ttsManager.initQueue(speakTest);
                }

                //reset progress bar
                progressBar.setProgress(0);



                //carga el siguiente ejercicio
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities beneath it in the
                // task that share its affinity, so back from the next exercise cannot return here.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The dialog is shown by its constructor; pausing here stops the timer while the
                // user decides.
                DialogCerrarRutina dialog = new DialogCerrarRutina( Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // This path also runs when onStart performs a click, so the resume cue is spoken
                // after returning to the app as well.
                if (sharedPref.getBoolean("voz", true)) {
                    String speakTest = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speakTest);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                Pause_6.this.isPaused = false;
                isCanceled=false;

                //cuenta atrás restante
                long timeLeft = timeRemaining;
                // With the flags cleared, an old timer that is still running (continue pressed
                // without a pause) would keep ticking, and both timers would reach onFinish and
                // open the next screen twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from timeRemaining;
                // progress still divides by the full 60 s, so a countdown paused at 45000 ms
                // resumes at 75.
                countDownTimer = new CountDownTimer(timeLeft, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            //cancel the timer
                            cancel();
                        } else {
                            //Display the remaining seconds to app interface
                            //1 second = 1000 milliseconds
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int value = (int) (millisUntilFinished / (duration * 10));
                            //Set progress to progress bar
                            progressBar.setProgress(value);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {


                        // Like the first timer, the resumed countdown follows the "pito" and "voz"
                        // settings when it ends.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speakTest = ejercicioName;
                            ttsManager.initQueue(speakTest);
                        }

                        //reset progress bar
                        progressBar.setProgress(0);




                        //carga el siguiente ejercicio
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();


                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag is set; the timer stops on its next tick and timeRemaining keeps
                // the last shown value for continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakTest = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speakTest);
                }

            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // isCanceled is set as well as isPaused so that onStop, which runs once the new
                // screen covers this one, does not arrange a resume.
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakTest = ejercicio0Name;
                    ttsManager.initQueue(speakTest);
                }
                // Goes back to MainActivity5 and, unlike the end of the countdown, closes only
                // this screen with finish().
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speakTest = ejercicioName;
                    ttsManager.initQueue(speakTest);
                }
                // Skips the rest of the countdown and opens MainActivity6 at once, without the
                // whistle.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is created here but is shown only from the exit dialog, and only to
        // users without a subscription.
        mInterstitialAd.setAdUnitId(
                getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each close loads a fresh ad, so a later show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows visibility; a running countdown is paused while the screen is
        // stopped and resumes here.
        gifImageView.startAnimation();
        // On the first start the flag is false, so only a countdown halted by onStop is resumed;
        // the simulated click reuses the whole continue path, including its spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user had already paused or left is not touched, so it stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly: it pauses the countdown and asks through the close dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina( Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }



    /**
     * Builds and shows the dialog in its constructor, so creating an instance is all a caller
     * does; callers pause the countdown themselves.
     */
    private class DialogCerrarRutina {

        //Este metodo muestra el cuadro de dialogo
        private DialogCerrarRutina(Context context) {

            final Dialog ventana = new Dialog(context);
            ventana.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press also dismisses it; like the close and continue buttons,
            // this leaves the countdown paused until the continue control is used.
            ventana.setCancelable(true);
            ventana.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ventana.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar;
            Button buttonSalir;
            Button buttonContinuar;
            {
                buttonCerrar = (ImageView) ventana.findViewById(R.id.buttonCerrar);
                buttonSalir = (Button) ventana.findViewById(R.id.buttonSalir);
                buttonContinuar = (Button) ventana.findViewById(R.id.buttonContinuar);
            }

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ventana.dismiss();

                }
            });

            // Exiting opens the class screen, shows the interstitial only when all three
            // subscription flags are false, marks the countdown cancelled so onStop will not
            // resume it, and closes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno16.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){}
                    else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){}
                    else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){}
                    else{mInterstitialAd.show();}

                    isCanceled = true;
                    ventana.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ventana.dismiss();
                }
            });


            ventana.show();
        }
    }

    //intersticial- metodos o clases.---------------
    // Request a new interstitial ad.
    private void requestNewInterstitial() {


        //metodo para que app este en modo de desarrollo cuando la probamos, de manera que no se tenga que verificar en google play console
        AdRequest request = new AdRequest.Builder()
                // Este es el codigo de identificador de tu dispositivo. La podras ver en Log.cat.



                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")

                .build();

        // Loading is asynchronous; the test-device entry in the request marks that device to
        // receive test ads.
        mInterstitialAd.loadAd(request);

    }


    /**
     * Called only when no subscription flag is set; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")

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
        // The banner is assigned in onCreate whether shown or hidden, so it receives resume, pause
        // and destroy calls in both cases.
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

}
