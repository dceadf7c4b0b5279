/*
 * Runs a timed screen for one superset exercise. It shows the exercise title and an animated GIF
 * read from assets, then counts down 35 seconds, updating a seconds label and a progress bar that
 * empties as time runs out. The handlers that pause, close, share or open details stop the GIF and
 * set isPaused. The running timer sees that flag on its next tick, cancels itself and keeps the
 * last remaining time in timeRemaining, from which Continue builds a fresh timer. When the count
 * ends, a whistle and spoken text follow if the "pito" and "voz" preferences allow, and banner and
 * interstitial ads load unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause.Pause_24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity24 extends AppCompatActivity {


    /**
     * Shown when leaving through the close dialog, and requested again after each close so a later
     * show has an ad loaded.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Passed as a test device to the banner's ad request.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    /* ejercicio actual */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /*obtener el seteo de tiempo ejercicios*/
    private int duration;

    /**
     * Name of the private preferences file holding the subscription flags; the sound and voice
     * options are read from the app's default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that interrupts the exercise and cleared only by Continue; timers check
     * it on each tick instead of being cancelled directly.
     */
    private boolean isPaused = false;
    /**
     * Set when the exercise is left for the pause screen or through the exit button, so any
     * running timer stops on its next tick; Continue clears it as well.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left on the countdown, written on every tick that isn't paused; Continue starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Holds the timer currently running, so Continue and onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    //subscribe variable
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a user with no saved flag counts as
     * unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is stored before the call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    //subscribe variable fin


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //evitar que la pantalla se oriente automaticamente
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        /*TITULO Y GIF*/
        ejercicioName = getResources().getString(R.string.barra_m2_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_4);
        ejercicioGif = "barra_m2_4.gif";
        // Handed on to the details screen under the "video" extra.
        ejercicioVideo = "lnQN-X_h2qE";

        /* colocamos el EJERCICIO PRINCIPAL */
        TextView names = (TextView) findViewById(R.id.titulo);
        names.setText(ejercicioName);
        ImageView lastEx = (ImageView) findViewById(R.id.image);
        lastEx.setImageResource(R.drawable.clases_b_02);


        /*gif*/
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and given to the view as bytes; if opening or
        // reading fails, the exception is ignored and the timer still runs without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Final copies let the click listener below put the values captured here into the Intent.
        final String titulo = ejercicioName;
        final String descripcion = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //pasamos variables a la clase "DetailActCls" por medio de un Intent
        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening details pauses the exercise: the GIF stops, the next tick cancels the
                // countdown, and it resumes only through Continue.
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity24.this);
                isPaused = true;
                //-- run activity
                Intent intent = new Intent(MainActivity24.this, DetailActCls.class);
                intent.putExtra("titulo", titulo );
                intent.putExtra("desc", descripcion );
                intent.putExtra("gif", gif );
                intent.putExtra("video", video );
                //empezamos la siguiente actividad
                startActivity(intent);
            }
        });

        /* colocamos las super series*/
        ImageView lastE = (ImageView) findViewById(R.id.ejer24);
        lastE.setImageResource(R.drawable.ic_tool_8);

        /* preferencia sonidos*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise lasts 35 seconds; the value is multiplied by 1000 for the timer and by 10
        // for the progress divisor.
        duration = Integer.parseInt("35");

        /*INFO SUPERSET*/
        ImageView supersetDialog = (ImageView)findViewById(R.id.buttonInfoClases);
        supersetDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The exercise is paused before the superset info opens, and it stays paused until
                // Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet dialogInfoSuperSet = new DialogInfoSuperSet(MainActivity24.this);
            }
        });

        // Publicidad BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is stored as true, the banner is set
        // to GONE, and the inner biyearly and yearly checks set GONE as well; otherwise
        // setUpBottomBanner requests an ad.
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

        /*BTN CONTINUAR*/
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reads the saved remaining time so the resumed count starts where the last tick
                // left off; if that tick saved 12,400 ms, the label resumes at 12.
                long timeRemaining = MainActivity24.this.timeRemaining;
                // The old timer is cancelled first so that two timers never write to the label and
                // the progress bar at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick logic as the first timer in onCreate, so pausing again works
                // the same way.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // Progress is l divided by duration*10, which is 350 for 35 seconds,
                            // so 35000 ms gives 100, 17500 ms gives 50, and the value falls toward
                            // 0.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            // Almacenamos el tiempo restante
                            MainActivity24.this.timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice prompts default to on when the "voz" key has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    //pasar voz texto
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });



        /*BTN PAUSA*/
        ImageView button = (ImageView)findViewById(R.id.pausa);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause leaves the activity open and only sets the flag; the spoken prompt comes
                // first if voice is on.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    //pasar voz texto
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        /*BTN PAUSA - INICIAR PROGRESS DE AYUDA*/
        ImageView btnleft = (ImageView)findViewById(R.id.left);
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ///aca el fragmento en blanco... pausa

                isPaused = true;
                // Both flags are set so the countdown stops before this activity finishes and
                // hands over to the pause screen.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    //pasar voz texto
                    String text = getResources().getString(R.string.pausa);
                    String exercise = ejercicioName;
                    // The spoken prompt is the pause text followed directly by the exercise name,
                    // with nothing between them.
                    ttsManager.initQueue(text+exercise);
                }

                Intent intent = new Intent(MainActivity24.this,Pause_24.class );
                startActivity(intent);
                // Passing 0, 0 removes the transition animation, so the pause screen replaces this
                // one without a visible switch.
                overridePendingTransition(0,0);
                MainActivity24.this.finish();

            }
        });


        /*BTN CONTINUAR - OCULTAR  BOTON TERMINAR*/
        ImageView exitTrain = (ImageView)findViewById(R.id.right);
        // The button that would end the training is hidden on this screen.
        exitTrain.setVisibility(View.GONE);

        /*BTN CLOSE*/
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing asks for confirmation: the dialog shows itself when constructed, and the
                // exercise is paused while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*SHARE*/
        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent =new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The shared text is the app's store listing link.
                String enlace = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, enlace);
                // Sharing also pauses the exercise; coming back from the chooser doesn't resume
                // the timer.
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the other side as progress drops.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);


        //-- TTS (text to speech)
        ttsManager = new TTSManager();
        // TTS is set up before the timer starts and before any button can be tapped, because the
        // handlers and onCountdownFinish all use ttsManager.
        ttsManager.init(this);




        // A local milliseconds value that shadows the field, so 35 becomes 35000 for the first
        // timer.
        long duration = this.duration * 1000;

        // Created only after progressBar and textView are found, because every tick writes to
        // them.
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long l) {
                // Pausing never stops the timer directly. Pause and close set a flag, and the next
                // tick cancels the timer, so the last saved timeRemaining is where Continue
                // resumes.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    int progress = (int) (l / (MainActivity24.this.duration * 10));
                    progressBar.setProgress(progress);
                    // Almacenamos el tiempo restante
                    timeRemaining = l;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The listener requests another ad after each close; the first request is sent at the end
        // of onCreate.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }//onCREAR



    @Override
    protected void onStart() {
        super.onStart();
        // The GIF runs only while the activity is visible: onStop stops it and onStart restarts
        // it, including right after onCreate.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        /*DIALOG CERRAR ACTIVIDAD - SALIR*/
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero: it empties the bar, replaces the seconds with the end text
     * and stops the GIF, then plays the whistle if "pito" allows and speaks the end text if "voz"
     * allows, both defaulting to on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            //pasar voz texto
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }

    /*DIALOG CERRAR ACTIVIDAD - SALIR*/
    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog; the caller keeps no reference to it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just like the close icon, leaving
            // the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView Cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit starts Clase12ActivityEntreno2, then shows the interstitial unless the
                    // monthly flag is stored.
                    Intent intent = new Intent(getApplicationContext(),Clase12ActivityEntreno2.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        // Code to show ad
                        mInterstitialAd.show();
                    }
                    // Stops the running countdown on its next tick. The dialog is then dismissed
                    // and this activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing alone doesn't resume the exercise; the timer stays stopped until
                    // Continue is pressed on the main screen.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    //TERMINA CUADRO DE DIALOGO - SALIR

    /* Método para recuperar interstitial ad  */
    private void requestNewInterstitial() {
        // Builds a request marked with a test device and loads it into the interstitial.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mInterstitialAd.loadAd(request);
    }

    private AdView mBottomBanner;
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener's callbacks are empty, so loading has no effect beyond showing the banner.
        mBottomBanner.loadAd(request);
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
        // The banner follows the activity's lifecycle: it resumes here, pauses in onPause and is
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
        // Cancelling the timer stops further ticks from reaching the views of a destroyed
        // activity.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /********************** fin Banner */
}
