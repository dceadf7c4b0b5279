/*
 * Runs one timed exercise step: it shows the exercise title and a looping GIF read from assets,
 * counts down 30 seconds with a progress bar and seconds text, and offers pause, resume, previous,
 * next, info, share and close controls. Pausing works through flags: handlers set isPaused or
 * isCanceled, and the next timer tick sees the flag and cancels its own timer, while timeRemaining
 * keeps the last running value so resume can build a fresh timer from it. When the countdown ends
 * it can whistle and speak the exercise name, then opens M5 and finishes the task's stacked
 * activities. onStop pauses a running countdown and onStart replays the resume button, so time
 * does not pass while the screen is hidden. A bottom banner ad is loaded unless the monthly
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.C12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C12.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The timer callbacks, click handlers and lifecycle methods all read and write the same pause
 * fields, so a change to one handler's flags changes how the others behave.
 */
public class P5 extends AppCompatActivity {


    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793"; //DEVICE ID FOR CHACKING ADS
    /**
     * Holds the subscription flags read at startup, keyed by the subscription ids from
     * SubsActivity.
     */
    public static final String PREF_FILE = "MyPrfDB"; // Name of the preference file

    /**
     * ejercicioName is the title, spoken on finish and on next; ejercicio0Name is spoken only when
     * going back to M4; the GIF and video values are also forwarded to the detail screen.
     */
    String ejercicioName,ejercicio0Name,ejercicioDesc,ejercicioGif,ejercicioVideo;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    // TEXT TO SPEACH
    private TTSManager ttsManager = null;
    // PAUSE/CANCEL FLAG
    private boolean isPaused = false;
    /**
     * Set by the arrows and the exit dialog; only the resume button clears it again, and while it
     * is true onStop will not schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick that was not paused; resume starts the new timer
     * from this value, not from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was actually running, so a pause the user chose is not
     * undone when the screen returns.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Default preferences whose "pito" (whistle) and "voz" (voice) keys both default to true when
     * unset.
     */
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    /**
     * Countdown length in seconds; both timers divide by duration * 10 to turn milliseconds into a
     * 0-100 progress value.
     */
    private int duration;


    // GOOLE ADS
    private AdView mBottomBanner;

    /**
     * Mode 0 is private mode; each call looks the preference file up again instead of caching it.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE , 0);

    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref =getApplicationContext().getSharedPreferences(PREF_FILE ,0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId){
        return getPreferenceObject().getBoolean(itemId,false);
    }

    /**
     * commit writes synchronously; its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String itemId , boolean value){
        getPreferenceEditObject().putBoolean(itemId,value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Portrait is forced before the layout is inflated, so the activity is not rebuilt by
        // rotation while the timer runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name= getResources().getString(R.string.est_47);
        ejercicioName= getResources().getString(R.string.est_53);
        ejercicioDesc= getResources().getString(R.string.Desc_est_53);
        ejercicioGif="est_53.gif";
        ejercicioVideo="ln7hxwKSUqw";

        // The shared layout has markers for more exercises than this step uses, so the extra ones
        // are hidden.
        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo=(TextView)findViewById(R.id.titulo);

        titulo.setText(ejercicioName);


        // ANIMACION DEL GIF
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the screen simply shows no animation and the countdown
        // still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
            // Sin gif si no se puede leer el asset
        }
        // BOLITA de la barra de progreso
        ImageView ejer5=findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) and paints every visible pixel red, marking
        // the current position.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_11);

        // OBTENER DATOS PARA DETAIL
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video=ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Opening details pauses by flag only, so onStop later sees isPaused and does not set
        // resumeOnStart; after returning, the timer stays paused until the resume icon is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent myintent = new Intent(P5.this, DetailActCls.class);
                myintent.putExtra("titulo", title);
                myintent.putExtra("desc", description);
                myintent.putExtra("gif", gif);
                myintent.putExtra("video",video);
                startActivity(myintent);
            }
        });



        // PUBLICIDAD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //subscirobe
        boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // Only the monthly flag decides: when it is true the banner is hidden (the nested biyearly
        // and yearly checks set the same GONE state), otherwise setUpBottomBanner requests an ad.
        if (isMonthlySubscribed) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isBiSubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isBiSubscribed) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isYearlySubscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                }

            }


        } else {
            setUpBottomBanner();
        }
        // FIN PUBLICIDAD


        TextView textPausa=findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Thirty seconds, giving a first timer of 30000 ms that ticks every 100 ms.
        duration = Integer.parseInt("30");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Progress falls from 100 to 0, and the 180-degree rotation makes the fill shrink toward
        // the opposite end of the bar.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Inicializamos la voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Cuenta atrás
        countDownTimer = new CountDownTimer((duration * 1000), 100) {

            public void onTick(long millisUntilFinished) {
                // Seconds are shown rounded down, so 29900 ms shows 29; a tick that finds either
                // flag set cancels this timer within about 100 ms of the button press.
                if (!isPaused && !isCanceled) {
                    //If the user is not paused or canceled, the  timer will continue
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Percent of the full duration left: at the start 30000 / 300 = 100, halfway
                    // 15000 / 300 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    //If the user presses pause or cancel, cancel the cuurent timer
                    cancel();
                }

            }

            // Runs only if no tick saw a flag and cancelled first.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String queue = ejercicioName;
                    ttsManager.initQueue(queue);
                }

                progressBar.setProgress(0);

                Intent a = new Intent(P5.this, M5.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so back
                // from M5 does not return to this step or the earlier ones.
                finishAffinity();


            }
        }.start();


        // BOTON CLOSE Saca un Dialog para confirmar si se quiere cerrar la rutina o continuar
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The constructor builds and shows the dialog itself, so the instance is not kept;
                // closing the dialog does not resume the timer.
                new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // BOTON SHARE comparte el enlace de la app
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser, pausing the countdown
                // first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // ------------BOTON ICONO REANUDAR---------------------------
        ImageView continuar =(ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The resume prompt is spoken before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String queue = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(queue);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // The earlier timer is cancelled first, and resuming builds a new one that starts
                // from the saved remaining time rather than from the full duration.
                if (countDownTimer != null) {
                    // The old timer may still be alive if resume is pressed before a tick has seen
                    // the pause flag; cancelling it stops two timers from updating the same views.
                    countDownTimer.cancel();
                }
                // Because progress is still scaled to the full duration, the bar continues from
                // where it stopped: paused at 12000 ms it shows 40 and counts down from there.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // If the user is not paused or canceled, the  timer will continue

                                textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Same scaling as the first timer, so a resumed countdown lines up
                            // with the original one.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }
                    // Same end-of-step sequence as the first timer: optional whistle and voice,
                    // bar reset, then M5 with the earlier activities finished.
                    public void onFinish() {

                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String queue = ejercicioName;
                                ttsManager.initQueue(queue);
                            }



                        progressBar.setProgress(0);
                        Intent a = new Intent(P5.this, M5.class);
                        startActivity(a);
                        overridePendingTransition(0, 0);
                        finishAffinity();


                    }
                }.start();
            }

        });


        // -----------BOTON PAUSA----------------------------------------------------------
        ImageView pausa =(ImageView)findViewById(R.id.pausa);
        // Pause does not cancel the timer directly; the flag makes the next tick cancel it, and
        // timeRemaining keeps the value from the last running tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String queue = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(queue);
                }
            }
        });



        // FLECHA atras  (ejercicio anterior)
        ImageView left =findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop any further tick updates and keep onStop from arranging a resume
                // while this activity closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String queue = ejercicio0Name;
                    ttsManager.initQueue(queue);
                }

                Intent a = new Intent(P5.this,M4.class);

                startActivity(a);
                overridePendingTransition(0, 0);  // quitamos transicion
                // finish() closes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        // FLECHA adelante  (ejercicio siguiente)
        ImageView right=findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead like a finished countdown but without the whistle, and closes only
                // this activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String queue = ejercicioName;
                    ttsManager.initQueue(queue);
                }

                Intent a = new Intent(P5.this,M5.class);

                startActivity(a);
                overridePendingTransition(0, 0);  // quitamos transicion
                finish();
            }
        });


    }

    // FIN ONCREATE




    // Iniciar la animacion del gif al iniciar activity
    @Override
    protected void onStart() {
        // On the first start resumeOnStart is false, so only the animation restarts.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the resume icon reuses its whole handler: the spoken prompt if voice is on,
            // flags cleared, and a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    // Frenar animacion del gif al salir de activity
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; one the user paused or
        // cancelled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it pauses and asks for confirmation through the same dialog
        // as the close button.
        new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Dialog de cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Shows a confirm-exit dialog; the close and continue buttons only dismiss it, leaving the
         * countdown paused.
         */
        private DialogCerrarRutina(final Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside also dismisses the dialog without resuming.
            dialog.setCancelable(true);

            // Fondo para que se vea la imagen redondeada y los bordes blancos
            ColorDrawable cd = new ColorDrawable(0);
            // A color of 0 is fully transparent, so only the dialog layout's own rounded shape
            // shows.
            dialog.getWindow().setBackgroundDrawable(cd);

            // Asignamos el layout
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Obtenemos los elementos
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Setting isCanceled makes any pending tick stop the timer before this
                    // activity closes and C12Act opens.
                    isCanceled = true;
                    finish();
                    Intent a = new Intent(getApplicationContext(),C12Act.class);
                    startActivity(a);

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

    /* Set up Bottom Banner Ad */
    private void setUpBottomBanner() {

        // Builds the request with the test device id and loads it straight into the banner view.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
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
     * The banner is resumed with the activity even when it was hidden for subscribers.
     */
    public void onResume() {
        super.onResume();
        //Resume the banner ads
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pausing the banner here matches the resume above for each foreground cycle.
     */
    public void onPause() {
        super.onPause();
        //Pause the banner ads
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * The banner is released when the activity is destroyed, after any of the finish calls above.
     */
    public void onDestroy() {
        super.onDestroy();
        //Destroy the banner ads
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
