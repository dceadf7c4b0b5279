/*
 * Runs one timed exercise of a workout. It shows the exercise title and an animated GIF read from
 * the app's assets, counts down 35 seconds with a number and a progress bar, and then opens the
 * next pause screen. The click handlers, the lifecycle methods and the timer callbacks share the
 * isPaused, isCanceled and timeRemaining fields. A handler pauses the timer by setting a flag, and
 * the timer stops itself on its next tick. Subscription flags in a private preferences file decide
 * whether banner and interstitial ads load. The default preferences switch the spoken cues and the
 * end whistle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity{

    //INTERSTITIAL
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    //DEFINIR SHAREDPREFERENCE
    private SharedPreferences getPreferenceObject()
    {return getApplicationContext().getSharedPreferences(PREF_FILE, 0);}
    //EDITAR SHAREDPREFERENCE
    private SharedPreferences.Editor getPreferenceEditObject()
    {return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();}

    //METODO GUARDAR OBJETOS EN SHAREDPREFERENCE
    public boolean getSubscribeItemValueFromPref(String key)
    { return getPreferenceObject().getBoolean(key, false); }

    /**
     * Gets a fresh editor on each call and writes with commit, which waits for the write to
     * finish; the boolean that commit returns is dropped.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value)
    {  getPreferenceEditObject().putBoolean(key, value).commit();  }

    //BANNER
    private AdView mBottomBanner;
    /**
     * Name of the preferences file that holds the subscription flags, which are read with a
     * default of false; the voice and whistle switches live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice on both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Set by every handler that interrupts or leaves the exercise; a running timer checks it on
     * each tick and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left, by the arrows or by exiting through the close
     * dialog, so a running timer stops even if continue was pressed just before.
     */
    private boolean isCanceled = false;
    /**
     * The last millisecond count a live tick recorded; the continue handler starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart restarts just the timers
     * that the activity stopped itself, and not ones the user had paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the exercise in seconds; it sets the starting time and scales the progress value.
     */
    private int duration;

    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(com.dalnetor.dumbbellandbarbellworkoutathome.R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getString(com.dalnetor.dumbbellandbarbellworkoutathome.R.string.barra_m3_6);
        ejercicioDesc = getString(com.dalnetor.dumbbellandbarbellworkoutathome.R.string.Desc_barra_m3_6);
        ejercicioGif = "barra_m3_6.gif";
        ejercicioVideo = "NIODZmelDQI";
        // Name of the exercise after this one; it is spoken after the pause phrase when the right
        // arrow is pressed or the countdown ends.
        ejercicioNext = getString(com.dalnetor.dumbbellandbarbellworkoutathome.R.string.barra_m3_1);

        ImageView header_cover_image = (ImageView) findViewById(com.dalnetor.dumbbellandbarbellworkoutathome.R.id.image);
        header_cover_image.setImageResource(com.dalnetor.dumbbellandbarbellworkoutathome.R.drawable.clases_b_03);

        //TITULO DEL EJERCICIO EN RUTINA
        TextView titulo = (TextView) findViewById(com.dalnetor.dumbbellandbarbellworkoutathome.R.id.titulo);
        titulo.setText(ejercicioName);

            //EJERCICIOS GIF ANIMADOS
            gifImageView = (GifImageView) findViewById(com.dalnetor.dumbbellandbarbellworkoutathome.R.id.gifImageView);

            //Get Gif image from assets folder
            try {
                // Reads the whole GIF asset into memory before handing it to the view; if the read
                // throws IOException, the catch leaves the view without an animation and setup
                // goes on.
                byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }

        //DETALLE DEL EJERCICIO EN RUTINA
        final String titulo_act = ejercicioName;
        // Final copies so the anonymous click listener below can capture them and pass them to the
        // detail screen as extras.
        final String desc_act = ejercicioDesc;
        final String gif_act = ejercicioGif;
        final String video_act = ejercicioVideo;

        ImageView ej13 = (ImageView) findViewById(com.dalnetor.dumbbellandbarbellworkoutathome.R.id.ejer13);
        ej13.setImageResource(com.dalnetor.dumbbellandbarbellworkoutathome.R.drawable.ic_tool_8);

        LinearLayout info_ejercicio = (LinearLayout) findViewById(com.dalnetor.dumbbellandbarbellworkoutathome.R.id.info);
                info_ejercicio.setOnClickListener(
                        new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                // Opening the detail screen pauses the routine; onStop then sees isPaused already
                // set, so nothing resumes on return until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo_act);
                intent.putExtra("desc", desc_act);
                intent.putExtra("gif", gif_act);
                intent.putExtra("video", video_act);
                startActivity(intent);

            }
        });


        //DIÁLOGO DE INFORMACIÓN DE CLASES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed string, so duration is always 35 here.
        duration = Integer.parseInt("35");

        ImageView infoClases = (ImageView) findViewById(com.dalnetor.dumbbellandbarbellworkoutathome.R.id.buttonInfoClases);
        infoClases.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        gifImageView.stopAnimation();
                        isPaused = true;
                        DialogInfoSuperSet DialogIC = new DialogInfoSuperSet(MainActivity13.this);

                    }
                }
        );

        //BOTTOM BANNER
        mBottomBanner = (AdView) this.findViewById(com.dalnetor.dumbbellandbarbellworkoutathome.R.id.av_bottom_banner);

        // Only the monthly flag decides the result: when it is true the banner is hidden whatever
        // the other flags hold, and when it is false the banner loads.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            // Non-subscribers get an ad request for the banner; subscribers never reach this call,
            // so no request is made for them.
            setUpBottomBanner();
        }

        //CONTINUAR LA RUTINA
        ImageView continuar = (ImageView) findViewById(com.dalnetor.dumbbellandbarbellworkoutathome.R.id.continuar);
        continuar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;

                        // Cancels any timer still alive, so that two timers never tick into the
                        // same text and progress views.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Builds a new timer from timeRemaining, because the old one has cancelled
                        // itself and is not restarted; the tick body matches the one built in
                        // onCreate.
                        countDownTimer = new CountDownTimer(timeRemaining, 100) {

                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    // Scales milliseconds to a 100-step value: with duration 35,
                                    // 35000 / 350 = 100 at the start and 17500 / 350 = 50 halfway
                                    // through.
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millisUntilFinished;
                                } else {
                                    // A tick that finds the routine paused or left stops its own
                                    // timer, so it stops within one tick step after the flag is
                                    // set, and timeRemaining keeps the last live value.
                                    cancel();
                                }
                            }

                            public void onFinish() {
                                onCountdownFinish();
                            }
                        }.start();

                        // The voice setting defaults to on when the key has never been saved.
                        if(sharedPref.getBoolean("voz", true)){

                            String continuar = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(continuar);
                        }

                    }
                }
        );

        //PAUSA LA RUTINA
        ImageView pausar = (ImageView) findViewById(com.dalnetor.dumbbellandbarbellworkoutathome.R.id.pausa);
                 pausar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();

                                        // The pause phrase is spoken only when voice is enabled;
                                        // the animation stops either way.
                                        if(sharedPref.getBoolean("voz", true)){

                                            String pausa = getResources().getString(R.string.sn_pause);

                                            ttsManager.initQueue(pausa);
                                        }

                                      // The timer is not cancelled here; its next tick sees this
                                      // flag and cancels it.
                                      isPaused = true;

                    }
                }
        );

        //IR AL EJERCICIO ANTERIOR
        ImageView left = (ImageView) findViewById(com.dalnetor.dumbbellandbarbellworkoutathome.R.id.left);
                left.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //DETENER EL TEMPORIZADOR
                        isPaused = true;
                        // Both flags are set so that any pending tick cancels the timer before
                        // this screen finishes.
                        isCanceled = true;

                //MOSTRAR LA VENTANA DE PAUSA
                if(sharedPref.getBoolean("voz",true))
                {
                    String ahora_pausa = getResources().getString(R.string.pausa);
                    String exNam = ejercicioName;

                    // Joins the pause phrase with the current exercise's name, because the
                    // previous pause screen leads back to this exercise.
                    ttsManager.initQueue(ahora_pausa + exNam);
                }

                Intent intent;
                // The left arrow goes to Pause_13 and the right arrow to Pause_14; a zero
                // transition makes the swap instant.
                intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Finishing removes this exercise from the back stack, so back from the pause
                // screen does not return here.
                finish();
            }
            }
        );

        //IR SIGUIENTE EJERCICIO
        ImageView right = (ImageView) findViewById(com.dalnetor.dumbbellandbarbellworkoutathome.R.id.right);
                right.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //DETENER EL TEMPORIZADOR
                        isPaused = true;
                        isCanceled = true;

                        //MOSTRAR LA VENTANA DE PAUSA
                        if(sharedPref.getBoolean("voz",true)){
                            String ahora_pausa = getResources().getString(R.string.pausa);
                            String exNam = ejercicioNext;

                            // Joins the pause phrase with the next exercise's name, which is the
                            // same phrase onCountdownFinish speaks.
                            ttsManager.initQueue(ahora_pausa + exNam);
                        }

                        Intent intent;
                        // Same destination as a finished countdown, so skipping ahead and
                        // finishing the timer lead to the same pause screen.
                        intent = new Intent(MainActivity13.this, Pause_14.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finish();


                    }
                }
        );


        //CERRAR LA RUTINA
        ImageView buttonClose = (ImageView) findViewById(com.dalnetor.dumbbellandbarbellworkoutathome.R.id.buttonClose);
        buttonClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The dialog builds and shows itself in its constructor, so creating the
                        // instance is enough.
                        new MainActivity13.DialogCerrarRutina(MainActivity13.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                }
        );

        //COMPARTIR LA APP
        ImageView buttonShare = (ImageView) findViewById(com.dalnetor.dumbbellandbarbellworkoutathome.R.id.buttonShare);
        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        gifImageView.stopAnimation();
                        // Sharing pauses the routine like the other interrupting buttons, and
                        // onStop will not resume it afterwards.
                        isPaused = true;

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share with"));
                    }
                }
        );


        //TEMPORIZADOR DE LA RUTINA
        progressBar = (ProgressBar) findViewById(com.dalnetor.dumbbellandbarbellworkoutathome.R.id.progressBar);
                 // Rotating by 180 degrees flips the bar, so its shrinking fill runs the other way
                 // across the screen.
                 progressBar.setRotation(180);
                 textView = (TextView) findViewById(com.dalnetor.dumbbellandbarbellworkoutathome.R.id.timer);
                 // The text-to-speech manager is created here, after the listeners are attached;
                 // no click can run before onCreate returns, so the handlers always find it set.
                 ttsManager = new TTSManager();
                 ttsManager.init(this);
        // With duration 35 this gives 35000 ms, ticking every 100 ms; the shown number drops by
        // one each whole second because of integer division.
        long totalTime = duration * 1000;
        countDownTimer = new CountDownTimer(totalTime, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());

        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getResources().getString(com.dalnetor.dumbbellandbarbellworkoutathome.R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Reloads after each close, so a fresh interstitial is being fetched for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts now, so an ad can be ready by the time the user leaves through the
        // close dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() { //START ANIMATION
        super.onStart();
        // Also runs on first start, when resumeOnStart is still false and the timer built in
        // onCreate is already running.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Restarts through the continue button's handler, which rebuilds the timer from
            // timeRemaining and speaks the continue phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() { //STOP ANIMATION
        super.onStop();
        // Stops a running timer when the screen leaves view and marks it for automatic restart in
        // onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() { //MOSTRAR DIÁLOGO AL APRETAR VOLVER ATRÁS

        // Back does not leave directly; it opens the close dialog and pauses the routine.
        new MainActivity13.DialogCerrarRutina(MainActivity13.this);
      gifImageView.stopAnimation();
      isPaused = true;
    }

    //DIÁLOGO DE CERRAR LA RUTINA DE EJERCICIO
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog at once; none of its buttons resumes the timer, so the
         * routine stays paused until continue is pressed.
         */
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing back dismisses it like the close icon does,
            // leaving the routine paused.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(com.dalnetor.dumbbellandbarbellworkoutathome.R.layout.cuadro_dialogo_cerrar_rutina);

            android.widget.ImageView buttonCerrar = (android.widget.ImageView) dialog.findViewById(com.dalnetor.dumbbellandbarbellworkoutathome.R.id.buttonCerrar);
            android.widget.Button buttonSalir = (android.widget.Button) dialog.findViewById(com.dalnetor.dumbbellandbarbellworkoutathome.R.id.buttonSalir);
            android.widget.Button buttonContinuar = (android.widget.Button) dialog.findViewById(com.dalnetor.dumbbellandbarbellworkoutathome.R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {

                    // Starts the class list with the application context before this activity
                    // finishes.
                    Intent intent = new Intent(getApplicationContext(), Clase3ActivityNivel_2.class);
                    startActivity(intent);


                    // The interstitial is shown only when the monthly flag is not true. The class
                    // list is started first, and this screen is then finished.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {
                                //DO ONLY WHEN ITEM IS PURCHASED
                            }
                        }
                    }
                    else
                    {
                        mInterstitialAd.show();
                    }
                    // Marks the timer as left, so a tick that arrives before finish completes
                    // cancels it and does not reach onCountdownFinish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    // Only dismisses; the timer stays paused until the continue button on the
                    // screen is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    private void onCountdownFinish() {
        // Clears the bar explicitly, since the last tick can leave a small non-zero value.
        progressBar.setProgress(0);

        // The whistle setting, like the voice setting, defaults to on.
        if(sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)){

                String siguiente = getResources().getString(R.string.pausa);
                String exNext = ejercicioNext;

                ttsManager.initQueue(siguiente + exNext);
        }
            // Moves to the next pause screen and finishes this one, so a finished exercise is not
            // left on the back stack.
            startActivity(new Intent(MainActivity13.this, Pause_14.class));
            overridePendingTransition( 0, 0);
            finish();

    }

    private void setUpBottomBanner() {

        //BOTTOM BANNER;
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Loads the banner only after the subscription check in onCreate found the monthly flag
        // false.
        mBottomBanner.loadAd(adRequest);

        // The listener's callbacks are empty, so ad load and close events change nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Successfully loaded an ad.

            }

            @Override
            public void onAdClosed() {

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded lifecycle events even when it is hidden for subscribers; the
        // null check guards against the view lookup having failed.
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

    //INTERSTIAL
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Each call starts a new fetch; it runs once from onCreate and again each time a shown
        // interstitial is closed.
        mInterstitialAd.loadAd(adRequest);
    }
}
