/*
 * Runs one timed exercise screen: it shows the exercise title, routine image and animated GIF,
 * counts down 35 seconds on a text view and a progress bar, then plays a whistle, speaks a cue and
 * opens the next pause screen. The isPaused and isCanceled flags are shared by every button, the
 * lifecycle methods and the timer callbacks. Buttons set these flags and the running timer cancels
 * itself on its next tick, with timeRemaining keeping the last ticked value so the continue button
 * can start a fresh timer from there. The subscription flags stored in preferences decide whether
 * banner and interstitial ads are loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.Clase12ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each button here only flips the shared flags or navigates; the countdown timer reads the flags
 * on every 100 ms tick, so a pause takes effect within one tick rather than at once.
 */
public class MainActivity7 extends AppCompatActivity {

    //WEIDER______________________________---_____________________________---
    private TTSManager ttsManager = null;
    /**
     * Set once in onCreate to 35; it sizes both the first timer (35000 ms) and the progress
     * divisor used in every tick.
     */
    private int duration; // EN SEGUNDOS
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Checked by the timer on each tick; while true the timer cancels itself instead of updating
     * the screen.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen for another exercise or closing the routine, so a late tick
     * cancels instead of touching the views.
     */
    private boolean isCanceled = false;
    /**
     * Only written inside onTick, so after a pause it holds the last shown value, which the
     * continue button passes to a new timer.
     */
    private long timeRemaining = 0; // Variable para almacenar el tiempo restante cuando se pausa
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was really running, so onStart resumes automatically only
     * what the system stopped, not what the user paused.
     */
    private boolean resumeOnStart = false;


    //NOMBRES
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    //GIF_____________________________---_____________GIF______---_____________________________---
    private GifImageView gifImageView;


    //PREFERENCES_____________________________---_____________PREFERENCES______---
    public static final String PREF_FILE = "MyPrfDB";



    //ADMOB_____________________________---_____________________________---
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Lives in the layout; it is loaded only for users without the monthly subscription flag and
     * receives the activity's resume, pause and destroy calls.
     */
    private AdView mBottomBanner;
    /**
     * Loaded once in onCreate and again after each close, so a loaded ad can be ready when the
     * user exits the routine.
     */
    private InterstitialAd mInterstitialAd;




    //PREFERENCES_____________________________---_____________________________---

    //______________________---_______SHARED_PREFERENCES_______________________---

    private SharedPreferences getPreferenceObject(){
        // Mode 0 is MODE_PRIVATE; this named file holds the subscription flags, separate from the
        // default preferences that hold the voice and whistle settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a user with no stored purchase counts as not
     * subscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String iKey){
        SharedPreferences preference = getPreferenceObject();
        return preference.getBoolean(iKey, false); // default is false
    }
    /**
     * commit writes synchronously, so a read straight after this call already sees the new value.
     */
    public void saveSubscribeItemValueToPref(String iKey, boolean paramValue){
        SharedPreferences.Editor e = getPreferenceEditObject();
        e.putBoolean(iKey,paramValue);
        e.commit();
    }





    @SuppressLint("ResourceType")

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //ORIENTACION VERTTICAL
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //USAR NOMBRE DEL EJERCICIO EN LA STRING DE LOS IDIOMAS______________________
        ejercicioName = getResources().getString(R.string.man_m1_16);
                // The GIF name must match a file in the assets folder, because the loader below
                // opens it by that exact name.
                ejercicioDesc = getResources().getString(R.string.Desc_man_m1_16);
                ejercicioGif = "man_m1_16.gif";
                ejercicioVideo = "9JRRe3zgWZE";
                // ejercicioNext is spoken when moving forward or when the countdown ends; here it
                // reads the same string resource as the title.
                ejercicioNext = getResources().getString(R.string.man_m1_16);


        //IMAGEN RUTINA___________________________---_____IMAGEN RUTINA___________________________---_________
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09 );



        //NOMBRE DE LA RUTINA___________________________---_____NOMBRE DE LA RUTINA___________________________---
        TextView titulo = findViewById(R.id.titulo); // ID DEL TEXTVIEW DEL NOMBRE DE RUTINA
        titulo.setText(ejercicioName); //SE INFLA EL NOMBRE DE CADA EJERCICIO EN TEXTVIEW



        //GIF DEL EJERCICIO___________________________---_____GIF DEL EJERCICIO___________________________---
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory because the GIF view takes raw bytes rather than a
            // stream.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Si no se puede leer el GIF, la pantalla sigue sin animacion
        }



        //IMAGEN EJERCICIO ___________________________---_____IMAGEN EJERCICIO___________________________---
        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);



        //DETALLES___________________________---_____DETALLES___________________________---
        final String title = ejercicioName;
        // Copied into final locals so the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;

        final String gif = ejercicioGif;

        final String video = ejercicioVideo;


        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; since isPaused is already true when
        // onStop runs, onStart will not resume it and the user must press continue on return.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity7.this, DetailActCls.class);
                i.putExtra("titulo",title );
                i.putExtra("desc",desc );
                i.putExtra("gif",gif );
                i.putExtra("video",video );
                startActivity(i);
            }
        });



        //INICIO CON ACTIVIDADES___________________________---_____INICIO CON ACTIVIDADES___________________________---

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds; the timer length (35 * 1000 = 35000 ms) and the progress divisor (35 * 10 =
        // 350) both come from this value.
        duration = Integer.parseInt("35");

        //BUTTON INFO_____________________________________________________________________

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses the timer before constructing the info dialog, so the countdown
        // does not run while it is open.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno5 openDialog = new DialogInfoClase9Entreno5(MainActivity7.this);
            }
        });




        //BOTTOM BANNER_____________________________---_____BOTTOM BANNER____BOTTOM BANNER_____________________________---

        //Add BOTTOM BANNER ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the branch: when it is true the banner is hidden whatever
        // the other two flags hold; when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref((SubsActivity.yearlyId))) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }







        //CONTINUAR___________________________---_____CONTINUAR___________________________---


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes after any pause by replacing the timer rather than restarting the old one, so at
        // most one timer keeps ticking the views.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanuda la cuenta regresiva desde donde se pausó
                if (countDownTimer != null) {
                    // Cancels any timer still referenced so two timers cannot both write
                    // timeRemaining and the progress bar.
                    countDownTimer.cancel();
                }
                // The new timer runs only for what was left; for example a pause shown at 12 s
                // with 12340 ms stored resumes from 12340 ms, not from 35 s.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Both flags were cleared just above, so this timer stops only when a
                        // later button or lifecycle call sets one of them.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same progress formula as the first timer so the bar does not jump on
                            // resume.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Almacena el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues default to on when the "voz" preference has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
            }
        });

        //PAUSAR___________________________---_____PAUSAR___________________________---

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag; the timer notices it on its next tick and cancels itself,
        // leaving timeRemaining at the last shown value.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }

                //si se activa el true se detiene el circulo
                isPaused = true;
            }

        });



        //LEFT ___________________________---_____LEFT ___________________________---
        ImageView btnLeft = (ImageView) findViewById(R.id.left);
        // Goes back to the previous pause screen; isCanceled is set first so a tick that arrives
        // before finish cancels the timer.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //Se pausa el circulito
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String strPausa = getResources().getString(R.string.pausa);

                    // The spoken cue is the localized pause word followed directly by the exercise
                    // name, with no separator added.
                    String str = strPausa + ejercicioName;
                    ttsManager.initQueue(str);
                }

                Intent prev = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(prev);

                // Zero animations make the swap to the pause screen look immediate.
                overridePendingTransition(0, 0);
                finish();
            }
        });



        //RIGHT ___________________________---_____RIGHT ___________________________---
        ImageView btnRight = (ImageView) findViewById(R.id.right);
        // Skips ahead to the following pause screen, the same target the countdown opens when it
        // reaches zero.
        btnRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //se pausa el circulo
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String strPausa = getResources().getString(R.string.pausa);

                    String str = strPausa + ejercicioNext;
                    ttsManager.initQueue(str);
                }

                Intent next = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(next);

                overridePendingTransition(0, 0);
                finish();

            }


        });


        // Closing asks for confirmation first; the timer is paused meanwhile and stays paused if
        // the dialog is dismissed.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogCerrarRutina Dialog = new DialogCerrarRutina (MainActivity7.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });




        //COMPARTIR___________________________---_____COMPARTIR___________________________---


        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the workout before handing a plain-text link to the system share chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);//Application's URL Intent
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });



        //PROGRESSBAR___________________________---_____PROGRESSBAR___________________________---
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties in the opposite direction as the remaining time
        // shrinks.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);



        // Created before the first timer starts, because onCountdownFinish and the button handlers
        // speak through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);



        //DISMINUYE EL CONTEO_____________________________________________________________
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        // The first run of the countdown; continue and the lifecycle methods replace it with new
        // timers later.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {

                // A flag set by any button or by onStop turns the next tick into a cancel, which
                // is how every pause or exit stops this timer.
                if (!isPaused && !isCanceled ) {

                    // Integer division drops the fraction, so 34999 ms shows as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives the remaining time as a percentage of the full duration: 35000 / 350 =
                    // 100 at the start, 17500 / 350 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Almacena el tiempo restante
                }else {
                    cancel();
                }

            }
            // Reached only when the timer runs out without being cancelled.
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();



        // Built on the application context and reloaded from the close listener, so the same
        // object can be shown more than once.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests a fresh ad as soon as the shown one closes.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


    }

    /**
     * Also runs right after onCreate; resumeOnStart is false then, so only the animation is
     * started.
     */
    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so a resume after the app was in the background
            // follows the same path as a user resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * If the timer was running, it is stopped and marked to resume; a timer the user had already
     * paused stays paused.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because no tick may arrive while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }



    /**
     * The back key opens the same confirmation dialog as the close button and pauses the workout
     * meanwhile.
     */
    public void onBackPressed() {

        DialogCerrarRutina Dialog = new DialogCerrarRutina (MainActivity7.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Building one of these builds and shows the dialog at once; callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses it like the cancel and continue buttons,
            // leaving the workout paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Objetos en el view
            ImageView buttonCancel = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Configura OnClickListener para el botón "buttonCancel"
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Configura OnClickListener para el botón "buttonExit"
            buttonExit.setOnClickListener(new View.OnClickListener() {
                // Exits to the routine screen; the interstitial is shown only when the monthly
                // flag is false, matching the banner rule.
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno13.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref((SubsActivity.yearlyId))) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the workout as cancelled before finishing so a pending tick cancels
                    // instead of updating views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Configura OnClickListener para el botón "buttonContinue"
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                // Continue only closes the dialog; the timer resumes when the user presses the
                // continue button on the screen.
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }



     /**
      * Ends the exercise: it clears the bar, plays optional sound and speech, then opens the next
      * pause screen and closes this one.
      */
     private void onCountdownFinish() {
        // Shows an empty bar, since the last tick can leave a value above zero.
        progressBar.setProgress(0);

        //SONIDOPITO___________________________---_____SONIDOPITO___________________________---

        if (sharedPref.getBoolean("pito", true)) {
            // The whistle also defaults to on when the "pito" preference was never saved.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String strPausa = getResources().getString(R.string.pausa);

            String str = strPausa + ejercicioNext;
            ttsManager.initQueue(str);

        }



        // The same pause screen that the right button opens.
        Intent i = new Intent( MainActivity7.this, Pause_8.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();

    }



//ADMOB_____________________________---_____ADMOB__ADMOB__ADMOB__ADMOB_____________________________---

    private void setUpBottomBanner() {
        // Requests from the listed test device are marked as test requests by the ads library.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);



        // Both callbacks are empty, so the listener changes nothing about how the banner behaves.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        // Lets the banner restart its ad refresh when the screen is visible again.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // Lets the banner stop its ad refresh while the screen is not in front.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity goes away.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



    /**
     * Called once from onCreate and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestInter = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequestInter);
    }



}
