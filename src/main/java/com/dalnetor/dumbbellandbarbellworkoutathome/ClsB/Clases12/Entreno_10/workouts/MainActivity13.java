/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from
 * assets, counts down 35 seconds on a text label and a progress bar, and then opens Pause_14.
 * Pausing and leaving are signalled through the shared isPaused and isCanceled flags, which each
 * timer checks on every 100 ms tick and cancels itself on, so a pause takes effect on the next
 * tick. Continuing builds a new timer from timeRemaining, the last value a tick stored. onStop and
 * onStart reuse that path to stop and resume a running countdown automatically. Spoken cues, the
 * whistle and the ads depend on preference flags read from two separate preference stores.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.Clase12ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_10.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it sets both the starting milliseconds and the divisor that
     * scales progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused  = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart resumes it; a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the private store holding the subscription flags, separate from the default
     * preferences that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;



    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String purchaseKey) {
        return getPreferenceObject().getBoolean(purchaseKey, false);
    }

    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String purchaseKey, boolean value) {
        getPreferenceEditObject().putBoolean(purchaseKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Deshabilita la función de cambio de orientación de la pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Aqui asignamos texto a las variables para que sean pasados al widget que abre la información del ejercicio
        ejercicioName = getResources( ).getString(R.string.man_m9_3);

        ejercicioDesc = getResources( ).getString(R.string.Desc_man_m9_3);

        // Asset file name, used both to load the GIF below and as the "gif" extra for the detail
        // screen.
        ejercicioGif = "man_m9_3.gif";

        ejercicioVideo = "zvabFPcYVcs";

        // Text spoken before moving to the next screen; here it is read from the same resource as
        // the title.
        ejercicioNext = getResources( ).getString(R.string.man_m9_3);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);
        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        this.gifImageView = (GifImageView) this.findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
        // while the rest of the screen works.
        try{
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            this.gifImageView.setBytes(bytes);
            this.gifImageView.startAnimation();
        }
        catch (IOException ex){
        }

        // Final copies let the anonymous listener below capture the values as they are at this
        // point.
        final String title_implement = ejercicioName;
        final String desc_implement = ejercicioDesc;
        final String  gif_implement = ejercicioGif;
        final String  video_implement = ejercicioVideo;

        ImageView V_Implement = (ImageView) findViewById(R.id.ejer13);
        V_Implement.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; it does not restart on return until the
        // continue button is pressed.
        info.setOnClickListener(new View.OnClickListener( ) {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);

                // Pasar los datos del intent
                intent.putExtra("titulo", title_implement);
                intent.putExtra("desc", desc_implement);
                intent.putExtra("gif", gif_implement);
                intent.putExtra("video", video_implement);
                startActivity(intent);
            }
        });

        // Voice and whistle settings come from the default preferences and are treated as on when
        // never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        this.duration = Integer.parseInt("35");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener( ) {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sets only the pause flag, so the running timer cancels itself on its next tick
                // and timeRemaining keeps its last value.
                isPaused = true;
                DialogInfoClase9Entreno2 cuadroDialogo = new DialogInfoClase9Entreno2(MainActivity13.this);
            }
        });

        //ADDMOB BANNER CODE
        mBottomBanner = ( AdView ) findViewById ( R.id.av_bottom_banner );
        // Whether the banner is hidden depends on the monthly flag alone; without it,
        // setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // user has purchased premium, do whatever...
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // user has purchased premium, do whatever...
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // user has purchased premium, do whatever...
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar_rutina = (ImageView) findViewById(R.id.continuar);
        continuar_rutina.setOnClickListener(new View.OnClickListener( ) {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copied before the new timer starts, because that timer's ticks overwrite
                // timeRemaining.
                long remaining = timeRemaining;
                // Resuming starts a fresh timer from the last saved remaining time. The old timer
                // is cancelled here first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, so a later pause stops the countdown within one tick and
                // loses at most about 100 ms.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // duration * 10 is 350 for 35 seconds, so 35000 ms gives 100, 17500 ms
                            // gives 50 and values near the end fall to 0.
                            int progresss = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progresss);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                //Esto es para la voz del entrenador
                if(sharedPref.getBoolean("voz", true)){
                    String Wort_sag = getResources( ).getString(R.string.sn_weiter);
                    ttsManager.initQueue(Wort_sag);
                }
            }
        });

        ImageView pausar_rutina = (ImageView) findViewById(R.id.pausa);
        pausar_rutina.setOnClickListener(new View.OnClickListener( ) {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                //Esto es para la voz del entrenador
                if(sharedPref.getBoolean("voz", true)){
                    String string = getResources( ).getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }
                // The flag is set after queuing speech; the timer itself stops only when its next
                // tick sees it.
                isPaused = true;
            }
        });


        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener( ) {
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused stops the timer on its next tick and
                // keeps onStop from arming resumeOnStart.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String pausa = getResources( ).getString(R.string.pausa);
                    String ejercicioNextText  = ejercicioName;
                    // The spoken text joins the pause phrase with the current exercise name, since
                    // this button goes back.
                    ttsManager.initQueue(pausa+ ejercicioNextText);
                }
                // Back leads to Pause_13; finish() removes this screen so it is not returned to,
                // and the zero transition suppresses the animation.
                Intent nextScreen = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips forward to Pause_14, the same screen a finished countdown opens, announcing
        // ejercicioNext instead of the current name.
        ImageView forward = (ImageView) findViewById(R.id.right);
        forward.setOnClickListener(new View.OnClickListener( ) {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String pausa = getResources( ).getString(R.string.pausa);
                    String ejercicioNextText  = ejercicioNext;
                    ttsManager.initQueue(pausa+ ejercicioNextText);
                }
                Intent nextScreen = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(nextScreen);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //*******Boton para cerrar la clases**********/
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener( ) {
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the reference is not used
                // afterwards.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //*******Fin del codigo del Boton para cerrar la clases**********/

        ImageView Share = (ImageView) findViewById(R.id.buttonShare);

        // Sharing pauses the countdown the same way, and the user must press continue afterwards.
        Share.setOnClickListener(view -> {

            gifImageView.stopAnimation();
            isPaused = true;

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(shareIntent, "Share with"));

        });

        this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction as progress falls from
        // 100.
        this.progressBar.setRotation(180);
        this.textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are set, but before any of them can run, so the voice
        // branches always find it initialised.
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        // 35 seconds times 1000 gives 35000 ms for the first countdown.
        long millis = this.duration * 1000;
        // Same tick logic as the continue button's timer; changes to one must be copied to the
        // other to keep pause and progress behaviour the same.
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progresss = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progresss);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //Esto es para AdMob**
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean isLoaded = mInterstitialAd.isLoaded();
        //Esto es para AdMob**

        mInterstitialAd.setAdListener(new AdListener( ) {
            @Override
            public void onAdClosed() {
                // Solicite otro anuncio cuando se cierre el anterior.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.gifImageView.startAnimation();
        // Clearing the flag before the click keeps a later onStart from resuming a second time;
        // the click runs the normal continue path, voice cue included.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is interrupted here; one already paused or cancelled is
        // left alone, so it is not resumed on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        this.gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The system back action opens the close dialog and pauses instead of leaving the screen
        // directly.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs from either timer's onFinish; it sets the bar to 0 because the last tick may have left
     * a small nonzero value.
     */
    private void onCountdownFinish() {
        this.progressBar.setProgress(0);

        //Esto es para el pito
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        //Esto es para la voz del entrenador
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources( ).getString(R.string.pausa);
            String ejercicioNextText = ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNextText);
        }
        // A completed countdown goes to the same Pause_14 screen as the forward button.
        Intent nextScreen = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(nextScreen);
        overridePendingTransition(0, 0);
        finish();
    }

    //ADMOBBANNER CODE
    private void setUpBottomBanner () {
        AdRequest adRequest = new AdRequest.Builder( )
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener( ) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

        });
    }
    //ADMOBBANNER CODE

    @Override
    public void onResume () {
        super.onResume();
        // Each lifecycle override forwards to the banner, with a null check in case the layout
        // lacked the view.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause () {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
    //ADMOBBANNER CODE

    //Esto es para AdMob**
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder( )
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    //Esto es para AdMob**


    //Este es el cuadro de dialogo para cerrar la rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context contexto) {

            final Dialog dialogo = new Dialog(contexto);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes it without any action,
            // leaving the countdown paused.
            dialogo.setCancelable(true);
            dialogo.getWindow( ).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialogo.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogo.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogo.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener( ) {
                @Override
                public void onClick (View view) {
                    dialogo.dismiss();
                }
            });
            // Exit opens Clase12ActivityEntreno10, may show the interstitial, marks the countdown
            // cancelled and finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener( ) {
                @Override
                public void onClick (View view) {
                            //Esto ultimo es para cerrar la rutina
                            Intent myIntent = new Intent(getApplicationContext( ), Clase12ActivityEntreno10.class);
                            startActivity(myIntent);

                            //ADDMOB INTERSTITIAL
                            //Only the monthly subscription suppresses the interstitial
                            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                    getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                                }
                            } else {
                                mInterstitialAd.show();
                            }
                            //ADDMOB INTERSTITIAL
                            isCanceled = true;

                            dialogo.dismiss();
                            finish();
                }
            });
            // Continue only closes the dialog; isPaused stays true, so the countdown resumes only
            // when the continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener( ) {
                @Override
                public void onClick (View view) {
                    dialogo.dismiss();
                }
            });
            dialogo.show();
        }
    }
    //Este es el cuadro de dialogo para cerrar la rutina
}
